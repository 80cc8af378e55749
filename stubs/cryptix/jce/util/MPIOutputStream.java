package cryptix.jce.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Stand-in for cryptix.jce.util.MPIOutputStream: writes a BigInteger as an OpenPGP MPI (2-byte bit count, then
 * the magnitude, big-endian) to the JDK OutputStream it wraps.
 */
public class MPIOutputStream extends FilterOutputStream {
  public MPIOutputStream(OutputStream out) {
    super(out);
  }

  public void write(BigInteger n) throws IOException {
    int bits = n.bitLength();
    byte[] b = n.toByteArray();
    int len = (bits + 7) / 8;
    out.write(bits >> 8);
    out.write(bits);
    out.write(b, b.length - len, len);
  }
}
