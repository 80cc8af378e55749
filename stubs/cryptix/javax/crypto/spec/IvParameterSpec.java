package cryptix.javax.crypto.spec;

/**
 * Stand-in for cryptix.javax.crypto.spec.IvParameterSpec: is the JDK's javax.crypto.spec.IvParameterSpec.
 */
public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec {
  public IvParameterSpec(byte[] iv) {
    super(iv);
  }
}
