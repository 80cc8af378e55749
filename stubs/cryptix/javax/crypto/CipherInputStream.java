package cryptix.javax.crypto;

import java.io.InputStream;

/**
 * Stand-in for cryptix.javax.crypto.CipherInputStream: hands on to the JDK's javax.crypto.CipherInputStream.
 */
public class CipherInputStream extends javax.crypto.CipherInputStream {
  public CipherInputStream(InputStream in, Cipher c) {
    super(in, c.jdk());
  }
}
