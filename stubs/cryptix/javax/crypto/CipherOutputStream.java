package cryptix.javax.crypto;

import java.io.OutputStream;

/**
 * Stand-in for cryptix.javax.crypto.CipherOutputStream: hands on to the JDK's javax.crypto.CipherOutputStream.
 */
public class CipherOutputStream extends javax.crypto.CipherOutputStream {
  public CipherOutputStream(OutputStream out, Cipher c) {
    super(out, c.jdk());
  }
}
