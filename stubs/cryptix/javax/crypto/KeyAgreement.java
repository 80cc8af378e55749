package cryptix.javax.crypto;

import java.security.GeneralSecurityException;
import java.security.Key;

/**
 * Stand-in for cryptix.javax.crypto.KeyAgreement: hands on to the JDK's javax.crypto.KeyAgreement
 * (the cryptix DH keys are JDK DH keys, see interfaces/).
 */
public class KeyAgreement {
  private final javax.crypto.KeyAgreement jdk;

  private KeyAgreement(javax.crypto.KeyAgreement jdk) {
    this.jdk = jdk;
  }

  public static KeyAgreement getInstance(String algorithm) throws GeneralSecurityException {
    return new KeyAgreement(javax.crypto.KeyAgreement.getInstance(algorithm, "SunJCE"));
  }

  public void init(Key key) throws GeneralSecurityException {
    jdk.init(key);
  }

  public void doPhase(Key key, boolean lastPhase) throws GeneralSecurityException {
    jdk.doPhase(key, lastPhase);
  }

  public byte[] generateSecret() {
    return jdk.generateSecret();
  }
}
