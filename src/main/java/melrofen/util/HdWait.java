/*
 * Single-method callback contract; the implementer decides what sendWait's boolean result means.
 */
package melrofen.util;

public interface HdWait {
	public boolean sendWait();
}
