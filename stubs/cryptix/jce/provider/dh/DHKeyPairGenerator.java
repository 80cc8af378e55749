/*
 * Key generation is done by the JDK's SunJCE DH generator, named fixed in the constructor, and
 * each generated key is wrapped so it carries the cryptix DH key interfaces while its getters read
 * through to the JDK key.
 */
package cryptix.jce.provider.dh;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.spec.DHParameterSpec;

import cryptix.javax.crypto.interfaces.DHPrivateKey;
import cryptix.javax.crypto.interfaces.DHPublicKey;

/**
 * Stand-in for cryptix.jce.provider.dh.DHKeyPairGenerator: hands on to the JDK's DH KeyPairGenerator (SunJCE)
 * and gives the keys as the cryptix DH key types.
 */
public class DHKeyPairGenerator extends KeyPairGenerator {
  private final KeyPairGenerator jdk;

  public DHKeyPairGenerator() throws GeneralSecurityException {
    super("DH");
    jdk = KeyPairGenerator.getInstance("DH", "SunJCE");
  }

  public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
    jdk.initialize(params, random);
  }

  public KeyPair generateKeyPair() {
    KeyPair kp = jdk.generateKeyPair();
    return new KeyPair(new PubKey((javax.crypto.interfaces.DHPublicKey) kp.getPublic()),
            new PrivKey((javax.crypto.interfaces.DHPrivateKey) kp.getPrivate()));
  }

  /** What both key types hand on to the JDK's key. */
  static class JdkKey<K extends javax.crypto.interfaces.DHKey & java.security.Key> {
    final K k;

    JdkKey(K k) {
      this.k = k;
    }

    public DHParameterSpec getParams() {
      return k.getParams();
    }

    public String getAlgorithm() {
      return k.getAlgorithm();
    }

    public String getFormat() {
      return k.getFormat();
    }

    public byte[] getEncoded() {
      return k.getEncoded();
    }
  }

  static class PrivKey extends JdkKey<javax.crypto.interfaces.DHPrivateKey> implements DHPrivateKey {
    PrivKey(javax.crypto.interfaces.DHPrivateKey k) {
      super(k);
    }

    public BigInteger getX() {
      return k.getX();
    }
  }

  static class PubKey extends JdkKey<javax.crypto.interfaces.DHPublicKey> implements DHPublicKey {
    PubKey(javax.crypto.interfaces.DHPublicKey k) {
      super(k);
    }

    public BigInteger getY() {
      return k.getY();
    }
  }
}
