package cryptix.jce.provider;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/**
 * Stand-in for cryptix.jce.provider.CryptixCrypto: a Provider of that name whose SHA-1/256/384/512 hand on to
 * the JDK's (provider SUN) and whose KeyPairGenerator.DH is the stand-in DHKeyPairGenerator.
 */
public class CryptixCrypto extends Provider {
  public CryptixCrypto() {
    super("CryptixCrypto", "1.0", "Stand-in for Cryptix: the JDK's SHA and DH");
    put("KeyPairGenerator.DH", "cryptix.jce.provider.dh.DHKeyPairGenerator");
    String[] mds = {"SHA-1", "SHA-256", "SHA-384", "SHA-512"};
    for (int i = 0; i < mds.length; i++) {
      putService(new Service(this, "MessageDigest", mds[i], MessageDigest.class.getName(), null, null) {
        public Object newInstance(Object unused) throws NoSuchAlgorithmException {
          try {
            return MessageDigest.getInstance(getAlgorithm(), "SUN");
          } catch (GeneralSecurityException e) {
            throw new NoSuchAlgorithmException(e.toString());
          }
        }
      });
    }
  }
}
