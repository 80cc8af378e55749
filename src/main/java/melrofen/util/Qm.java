package melrofen.util;

/**
 * Request and reply header of the Seim transfer protocol (32 bytes) and its field block.
 *
 * Header layout (big-endian):
 *   0      version (unsigned byte)
 *   1-3    0, so that Io.getHeadType gives type 0 for every 32-byte block
 *          (a login request is the same block with 128 in byte 3, see Io.setVersionType)
 *   4-15   process name, UTF-8, padded with spaces
 *   16-17  number of fields (version < 105: byte 16 only)
 *   18-19  length of the field block
 *   20-27  length of the data that follows the field block (long)
 *   28-31  code: rreq, msnd, recv, mrcv, mrcc, mrcr, mscc, msct; replies done, eror, fail, ...
 * Field block: each field in UTF-8 followed by one 0 byte (version < 105: padded with 0 to 992 bytes).
 */
public class Qm
{
  String[] m = new String[0];
  int version = 0;
  int type = 0;
  int flag = 0;
  int nfield = 0;
  int blockLen = 0;
  long dataLen = 0;
  byte[] proc = new byte[12];
  byte[] code = new byte[4];

  public Qm()
  {
  }

  public Qm(int n)
  {
    initM(n);
  }

  public void initM(int n)
  {
    m = new String[n];
    for (int i = 0; i < n; i++) {
      m[i] = "";
    }
  }

  public String[] getM()
  {
    return m;
  }

  public void setM(String[] s)
  {
    m = new String[s.length];
    for (int i = 0; i < s.length; i++) {
      m[i] = s[i] == null ? "" : s[i];
    }
  }

  /** The field block: each field in UTF-8 and a 0 byte. */
  public byte[] getMbyte()
  {
    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
    for (int i = 0; i < m.length; i++) {
      byte[] f = new Util().setUtfData(m[i] == null ? "" : m[i]);
      b.write(f, 0, f.length);
      b.write(0);
    }
    return b.toByteArray();
  }

  /** Split a field block into the fields set up by initM; missing fields stay "". */
  public void setMstring(byte[] b)
  {
    Util u = new Util();
    int k = 0;
    int start = 0;
    for (int i = 0; i <= b.length && k < m.length; i++) {
      if (i == b.length || b[i] == 0) {
        if (i == b.length && i == start) {
          break;
        }
        m[k++] = u.getUtfData(b, start, i - start);
        start = i + 1;
      }
    }
  }

  /** Build the 32-byte header. nameLen is not sent. */
  public byte[] setHead(int version, String prc, int nfield, int blockLen, long dataLen, int nameLen, byte[] code)
  {
    byte[] h = new byte[32];
    h[0] = (byte) version;
    for (int i = 4; i < 16; i++) {
      h[i] = 32;
    }
    byte[] p = new Util().setUtfData(prc == null ? "" : prc);
    for (int i = 0; i < p.length && i < 12; i++) {
      h[4 + i] = p[i];
    }
    if (version < 105) {
      h[16] = (byte) nfield;
    } else {
      h[16] = (byte) (nfield >> 8);
      h[17] = (byte) nfield;
    }
    h[18] = (byte) (blockLen >> 8);
    h[19] = (byte) blockLen;
    for (int i = 0; i < 8; i++) {
      h[20 + i] = (byte) (dataLen >> (56 - 8 * i));
    }
    for (int i = 0; i < 4 && i < code.length; i++) {
      h[28 + i] = code[i];
    }
    setHead(h);
    return h;
  }

  /** Read a 32-byte header; false when b is not one. */
  public boolean setHead(byte[] b)
  {
    if (b == null || b.length != 32 || b[2] != 0) {
      return false;
    }
    version = b[0] & 0xff;
    type = b[2] & 0xff;
    flag = b[3] & 0xff;
    if (version < 105) {
      nfield = b[16] & 0xff;
    } else {
      nfield = ((b[16] & 0xff) << 8) | (b[17] & 0xff);
    }
    blockLen = ((b[18] & 0xff) << 8) | (b[19] & 0xff);
    dataLen = 0;
    for (int i = 20; i < 28; i++) {
      dataLen = (dataLen << 8) | (b[i] & 0xff);
    }
    proc = new Copy().arrayCopy(b, 4, 12);
    code = new Copy().arrayCopy(b, 28, 4);
    return true;
  }

  /** {process name (12 bytes), code (4 bytes)} */
  public byte[][] getHeads()
  {
    return new byte[][] {proc, code};
  }

  /** {version, type, number of fields, flag, field block length} */
  public int[] getHeadi()
  {
    return new int[] {version, type, nfield, flag, blockLen};
  }

  public long getHeadl()
  {
    return dataLen;
  }
}
