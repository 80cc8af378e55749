package cryptix.javax.crypto.spec;

import java.math.BigInteger;

/**
 * Stand-in for cryptix.javax.crypto.spec.DHParameterSpec: is the JDK's javax.crypto.spec.DHParameterSpec
 * (getP, getG, getL).
 */
public class DHParameterSpec extends javax.crypto.spec.DHParameterSpec {
  public DHParameterSpec(BigInteger p, BigInteger g) {
    super(p, g);
  }
}
