/*
 * Passes each call to a JDK cipher, built from the transformation renamed to JDK names.
 */
package cryptix.javax.crypto;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import javax.crypto.spec.SecretKeySpec;

import cryptix.javax.crypto.spec.IvParameterSpec;

/**
 * Stand-in for cryptix.javax.crypto.Cipher: hands on to the JDK's javax.crypto.Cipher
 * ("Rijndael/CBC/PKCS#5" is AES/CBC/PKCS5Padding). update never returns null.
 */
public class Cipher {
  public static final int ENCRYPT_MODE = javax.crypto.Cipher.ENCRYPT_MODE;
  public static final int DECRYPT_MODE = javax.crypto.Cipher.DECRYPT_MODE;

  private final javax.crypto.Cipher jdk;

  private Cipher(javax.crypto.Cipher jdk) {
    this.jdk = jdk;
  }

  // The provider name is not needed: the JDK's own AES does the work.
  public static Cipher getInstance(String transformation, String provider) throws GeneralSecurityException {
    String t = transformation.replace("Rijndael", "AES").replace("PKCS#5", "PKCS5Padding");
    // The provider is ignored here, unlike JCE's getInstance, which throws for an uninstalled
    // provider.
    return new Cipher(javax.crypto.Cipher.getInstance(t));
  }

  public void init(int mode, Key key, IvParameterSpec iv) throws GeneralSecurityException {
    jdk.init(mode, new SecretKeySpec(key.getEncoded(), "AES"), iv);
  }

  public void init(int mode, Key key, IvParameterSpec iv, SecureRandom random) throws GeneralSecurityException {
    jdk.init(mode, new SecretKeySpec(key.getEncoded(), "AES"), iv, random);
  }

  public byte[] update(byte[] in) {
    return update(in, 0, in.length);
  }

  public byte[] update(byte[] in, int off, int len) {
    byte[] out = jdk.update(in, off, len);
    return out == null ? new byte[0] : out;
  }

  public byte[] doFinal(byte[] in) throws GeneralSecurityException {
    return jdk.doFinal(in);
  }

  public byte[] doFinal(byte[] in, int off, int len) throws GeneralSecurityException {
    return jdk.doFinal(in, off, len);
  }

  public int getBlockSize() {
    return jdk.getBlockSize();
  }

  // The JDK cipher, for the cipher streams.
  javax.crypto.Cipher jdk() {
    return jdk;
  }
}
