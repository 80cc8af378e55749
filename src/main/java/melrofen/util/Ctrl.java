/*
 * Declares two lookups that take the same access-control string: one returns a single string, the
 * other an array.
 */
package melrofen.util;

public interface Ctrl {
	String getCtrl(String accessControl);
	String[] getCtrlName(String accessControl);
}
