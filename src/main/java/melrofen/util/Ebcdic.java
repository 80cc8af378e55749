package melrofen.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;

/**
 * Ebcdic - EBCDIC detection and EBCDIC/ASCII conversion. The default code page is IBM037
 * (java.nio.charset "IBM037", US/Canada); its 256 bytes map one to one onto ISO-8859-1.
 * A map file given to toAsci overrides single bytes, one pair of hex values a line: "ebcdic ascii".
 */
public class Ebcdic
{
  static byte[] e2a = null;
  static byte[] a2e = null;
  Util iUtil = null;
  Txt tX = new Txt();

  public Ebcdic()
  {
    initTables();
  }

  public Ebcdic(Util util)
  {
    iUtil = util;
    initTables();
  }

  /**
   * Builds the shared tables once for all instances; synchronized so concurrent constructors build
   * them only once.
   */
  static synchronized void initTables()
  {
    if (e2a != null) return;
    byte[] all = new byte[256];
    for (int i = 0; i < 256; i++) all[i] = (byte) i;
    try
    {
      // Decoding every byte as IBM037 and encoding the result as ISO-8859-1 gives the ASCII byte
      // of each EBCDIC byte, e.g. 0xC1 becomes 0x41 ('A') and 0x40 becomes 0x20.
      e2a = new String(all, "IBM037").getBytes("ISO-8859-1");
    }
    catch (java.io.UnsupportedEncodingException e)
    {
      throw new RuntimeException("IBM037 code page not available");
    }
    a2e = new byte[256];
    // The inverse fills all 256 entries only because the mapping is one to one.
    for (int i = 0; i < 256; i++) a2e[e2a[i] & 0xff] = (byte) i;
  }

  /** first len bytes of b converted from ASCII to EBCDIC */
  public byte[] atoeConv(byte[] b, int len)
  {
    return conv(b, len, a2e);
  }

  /** first len bytes of b converted from EBCDIC to ASCII */
  public byte[] etoaConv(byte[] b, int len)
  {
    return conv(b, len, e2a);
  }

  byte[] conv(byte[] b, int len, byte[] table)
  {
    if (len > b.length) len = b.length;
    byte[] out = new byte[len];
    // The & 0xff turns bytes 0x80..0xFF into indexes 128..255 instead of negative ones.
    for (int i = 0; i < len; i++) out[i] = table[b[i] & 0xff];
    return out;
  }

  /**
   * True when the bytes look like EBCDIC text: more than half of them are EBCDIC letters,
   * digits or blanks (all of which are outside the ASCII printable range, except the blank 0x40).
   */
  public boolean isEbcdic(byte[] b)
  {
    int n = 0;
    for (int i = 0; i < b.length; i++)
    {
      int c = b[i] & 0xff;
      if (c == 0x40 || (c >= 0x81 && c <= 0x89) || (c >= 0x91 && c <= 0x99) || (c >= 0xa2 && c <= 0xa9)
          || (c >= 0xc1 && c <= 0xc9) || (c >= 0xd1 && c <= 0xd9) || (c >= 0xe2 && c <= 0xe9)
          || (c >= 0xf0 && c <= 0xf9)) n++;
    }
    // A strict majority is needed: 6 hits in 10 bytes count, 5 do not. An empty array is never
    // EBCDIC.
    return b.length > 0 && n * 2 > b.length;
  }

  /** isEbcdic on the first 512 bytes of a file (false if it cannot be read) */
  public boolean isEbcdic(String file)
  {
    return isEbcdic(new FileTypes().readTop(file));
  }

  /**
   * Convert the EBCDIC file in to the ASCII file out, with the default code page or with it
   * changed by mapFile ("" or null: none). Returns the number of bytes written, -1 on failure.
   */
  public long toAsci(String in, String out, String mapFile)
  {
    byte[] table = new Copy().arrayCopy(e2a);
    long count = 0;
    BufferedInputStream is = null;
    BufferedOutputStream os = null;
    try
    {
      if (mapFile != null && mapFile.length() > 0)
      {
        BufferedReader r = new BufferedReader(new FileReader(mapFile));
        try
        {
          String line;
          while ((line = r.readLine()) != null)
          {
            String[] p = line.trim().split("[\\s,=]+");
            // Fields split on blanks, commas or '='. Empty lines, lines starting with '#' and
            // lines with one field are skipped. "C1 41" maps 0xC1 to 0x41; a field that is not hex
            // ends the call with -1.
            if (p.length < 2 || p[0].length() == 0 || p[0].startsWith("#")) continue;
            table[Integer.parseInt(p[0], 16) & 0xff] = (byte) Integer.parseInt(p[1], 16);
          }
        }
        finally
        {
          r.close();
        }
      }
      is = new BufferedInputStream(new FileInputStream(in));
      os = new BufferedOutputStream(new FileOutputStream(out));
      byte[] b = new byte[8192];
      int n;
      while ((n = is.read(b)) > 0)
      {
        os.write(conv(b, n, table), 0, n);
        count += n;
      }
    }
    catch (Exception e)
    {
      tX.text("Ebcdic toAsci: " + e.toString(), true, null);
      count = -1;
    }
    // Closing flushes the buffered output, so a failed close also reports -1.
    try
    {
      if (is != null) is.close();
      if (os != null) os.close();
    }
    catch (Exception e)
    {
      count = -1;
    }
    return count;
  }
}
