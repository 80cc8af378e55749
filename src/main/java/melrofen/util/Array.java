package melrofen.util;

import java.io.ByteArrayOutputStream;

/**
 * Array - byte array helpers for the EDI classes: join, split, search, compare, pad.
 */
public class Array
{
  public Array() {}

  /** a followed by the two bytes x and y */
  public byte[] append(byte[] a, byte x, byte y)
  {
    return append(a, new byte[] {x, y});
  }

  /** a followed by b */
  public byte[] append(byte[] a, byte[] b)
  {
    return append(new byte[][] {a, b});
  }

  /** a, b and c one after the other */
  public byte[] append(byte[] a, byte[] b, byte[] c)
  {
    return append(new byte[][] {a, b, c});
  }

  /** all parts one after the other */
  public byte[] append(byte[][] parts)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < parts.length; i++)
    {
      if (parts[i] != null) out.write(parts[i], 0, parts[i].length);
    }
    return out.toByteArray();
  }

  /** the parts joined with sep between them */
  public byte[] appnd(byte[][] parts, byte sep)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < parts.length; i++)
    {
      if (i > 0) out.write(sep);
      if (parts[i] != null) out.write(parts[i], 0, parts[i].length);
    }
    return out.toByteArray();
  }

  /**
   * Split data on every sep. The result has at least minCount entries (empty ones added at the end);
   * keepEmpty keeps the empty fields between two separators.
   */
  public byte[][] arrayToArrays(byte[] data, byte sep, int minCount, boolean keepEmpty)
  {
    java.util.Vector v = new java.util.Vector();
    int start = 0;
    for (int i = 0; i <= data.length; i++)
    {
      if (i == data.length || data[i] == sep)
      {
        if (i == data.length && i == start && (i == 0 || !keepEmpty)) break;
        if (i > start || keepEmpty) v.addElement(new Copy().arrayCopy(data, start, i - start));
        start = i + 1;
      }
    }
    int n = v.size() > minCount ? v.size() : minCount;
    byte[][] out = new byte[n][];
    for (int i = 0; i < n; i++)
    {
      out[i] = i < v.size() ? (byte[]) v.elementAt(i) : new byte[0];
    }
    return out;
  }

  /** true if a ends with s */
  public boolean endsWith(byte[] a, byte[] s)
  {
    return isEqual(a, a.length - s.length, s.length, s, 0);
  }

  /** each String as its bytes */
  public byte[][] getArrays(String[] s)
  {
    byte[][] out = new byte[s.length][];
    for (int i = 0; i < s.length; i++) out[i] = s[i] == null ? new byte[0] : s[i].getBytes();
    return out;
  }

  /** n empty arrays */
  public byte[][] getDbArray(int n)
  {
    return initArray(n);
  }

  /** each array as a String */
  public String[] getStrings(byte[][] b)
  {
    String[] out = new String[b.length];
    for (int i = 0; i < b.length; i++) out[i] = b[i] == null ? "" : new String(b[i]);
    return out;
  }

  /** first position of b in a, -1 if absent */
  public int indexOf(byte[] a, byte[] b)
  {
    return indexOf(a, b, 0);
  }

  /** first position of b in a at or after from, -1 if absent */
  public int indexOf(byte[] a, byte[] b, int from)
  {
    if (from < 0) from = 0;
    for (int i = from; i + b.length <= a.length; i++)
    {
      if (isEqual(a, i, b.length, b, 0)) return i;
    }
    return -1;
  }

  /** n empty arrays */
  public byte[][] initArray(int n)
  {
    byte[][] out = new byte[n][];
    for (int i = 0; i < n; i++) out[i] = new byte[0];
    return out;
  }

  /** same length and content */
  public boolean isEqual(byte[] a, byte[] b)
  {
    return a.length == b.length && isEqual(a, 0, a.length, b, 0);
  }

  /** a[aOff..aOff+len) equals b[bOff..bOff+len); false when a range runs past an end */
  public boolean isEqual(byte[] a, int aOff, int len, byte[] b, int bOff)
  {
    if (a == null || b == null || aOff < 0 || bOff < 0 || len < 0) return false;
    if (aOff + len > a.length || bOff + len > b.length) return false;
    for (int i = 0; i < len; i++)
    {
      if (a[aOff + i] != b[bOff + i]) return false;
    }
    return true;
  }

  /** same length and content, letters compared without case */
  public boolean isEqualIgnoreCase(byte[] a, byte[] b)
  {
    return a.length == b.length && new String(a).equalsIgnoreCase(new String(b));
  }

  /** true if data starts with prefix */
  public boolean isSubEqual(byte[] prefix, byte[] data)
  {
    return isEqual(prefix, 0, prefix.length, data, 0);
  }

  /** last position of b in a, -1 if absent */
  public int lastIndexOf(byte[] a, byte[] b)
  {
    for (int i = a.length - b.length; i >= 0; i--)
    {
      if (isEqual(a, i, b.length, b, 0)) return i;
    }
    return -1;
  }

  /** the leading run of digits of a */
  public byte[] makeN(byte[] a)
  {
    int i = 0;
    while (i < a.length && a[i] >= '0' && a[i] <= '9') i++;
    return new Copy().arrayCopy(a, 0, i);
  }

  /** a right-padded with blanks to len (a longer array is returned as it is) */
  public byte[] padArray(byte[] a, int len)
  {
    if (a.length >= len) return new Copy().arrayCopy(a);
    byte[] out = new byte[len];
    System.arraycopy(a, 0, out, 0, a.length);
    for (int i = a.length; i < len; i++) out[i] = ' ';
    return out;
  }

  /** a copy of a with every byte from replaced by to */
  public byte[] replace(byte[] a, byte from, byte to)
  {
    byte[] out = new Copy().arrayCopy(a);
    for (int i = 0; i < out.length; i++)
    {
      if (out[i] == from) out[i] = to;
    }
    return out;
  }

  /** a copy of a with every occurrence of from replaced by to */
  public byte[] replace(byte[] a, byte[] from, byte[] to)
  {
    if (from.length == 0) return new Copy().arrayCopy(a);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int i = 0;
    while (i < a.length)
    {
      if (isEqual(a, i, from.length, from, 0))
      {
        out.write(to, 0, to.length);
        i += from.length;
      }
      else out.write(a[i++]);
    }
    return out.toByteArray();
  }

  /** a copy of a of exactly len bytes, cut or (when pad) filled with zero bytes */
  public byte[] setArray(byte[] a, int len, boolean pad)
  {
    if (!pad && a.length < len) len = a.length;
    byte[] out = new byte[len];
    System.arraycopy(a, 0, out, 0, a.length < len ? a.length : len);
    return out;
  }

  /** the fields joined with sep (a record rebuilt from its fields) */
  public byte[] setCsv(byte[][] fields, byte sep)
  {
    return appnd(fields, sep);
  }

  /** a[from..to) */
  public byte[] subarray(byte[] a, int from, int to)
  {
    if (to > a.length) to = a.length;
    if (from < 0) from = 0;
    if (to <= from) return new byte[0];
    return new Copy().arrayCopy(a, from, to - from);
  }

  /** upper-case the letters of a in place */
  public void textToUpper(byte[] a)
  {
    for (int i = 0; i < a.length; i++)
    {
      if (a[i] >= 'a' && a[i] <= 'z') a[i] = (byte) (a[i] - 32);
    }
  }

  /** a without its trailing blanks */
  public byte[] trim(byte[] a)
  {
    int n = a.length;
    while (n > 0 && a[n - 1] == ' ') n--;
    return new Copy().arrayCopy(a, 0, n);
  }
}
