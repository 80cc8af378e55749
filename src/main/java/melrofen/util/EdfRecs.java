package melrofen.util;

import java.io.ByteArrayOutputStream;

/**
 * EdfRecs - layout of the EDIFACT UNA, UNB and UNZ records: split a UNB/UNZ into a flat array
 * (tag, then every component of every element) and build the record back, with the default
 * delimiters + : ? ' or those of the UNA last read by getUnaB.
 */
public class EdfRecs
{
  byte ELEM = '+';
  byte COMP = ':';
  byte REL  = '?';
  byte TERM = '\'';

  /** components of each UNB element: S001, S002, S003, S004, 0020, S005, 0026, 0029, 0031, 0032, 0035 */
  static final int[] UNB_LAYOUT = {2, 3, 3, 2, 1, 2, 1, 1, 1, 1, 1};
  /** components of each UNZ element: 0036 count, 0020 control reference */
  static final int[] UNZ_LAYOUT = {1, 1};

  public EdfRecs() {}

  public int[] getUnb()
  {
    return new Copy().arrayCopy(UNB_LAYOUT);
  }

  public int[] getUnz()
  {
    return new Copy().arrayCopy(UNZ_LAYOUT);
  }

  /**
   * The delimiters of a UNA record ("UNA:+.? '", the terminator may be missing):
   * [0] "UNA", [1] segment terminator, [2] element separator, [3] component separator,
   * [4] release character, [5] decimal mark.
   */
  public byte[][] getUnaB(byte[] una)
  {
    byte[][] d = {{'U', 'N', 'A'}, {TERM}, {ELEM}, {COMP}, {REL}, {'.'}};
    if (una.length > 3) d[3][0] = una[3];
    if (una.length > 4) d[2][0] = una[4];
    if (una.length > 5) d[5][0] = una[5];
    if (una.length > 6 && una[6] != ' ') d[4][0] = una[6];
    if (una.length > 8) d[1][0] = una[8];
    TERM = d[1][0];
    ELEM = d[2][0];
    COMP = d[3][0];
    REL = d[4][0];
    return d;
  }

  /**
   * Split a record (without its terminator) into [0] the tag and then the components of its
   * elements, one slot per component of the layout. Components beyond the layout stay in the
   * element's last slot, elements beyond it in the last slot, with their separators.
   */
  public byte[][] recGetB(byte[] rec, int[] layout)
  {
    int total = 1;
    for (int i = 0; i < layout.length; i++) total += layout[i];
    byte[][] out = new Array().initArray(total);
    int elem = -1;   // -1: the tag
    int comp = 0;
    int slot = 0;
    ByteArrayOutputStream cur = new ByteArrayOutputStream();
    for (int i = 0; i <= rec.length; i++)
    {
      byte b = i < rec.length ? rec[i] : ELEM;
      boolean end = i == rec.length;
      if (!end && b == REL && i + 1 < rec.length)
      {
        cur.write(b);
        cur.write(rec[++i]);
        continue;
      }
      boolean lastSlot = elem >= layout.length - 1 && comp >= layout[layout.length - 1] - 1;
      if (end || (b == ELEM && !lastSlot) || (b == COMP && elem >= 0 && comp < layout[elem] - 1))
      {
        out[slot] = cur.toByteArray();
        cur.reset();
        if (b == COMP && !end)
        {
          comp++;
          slot++;
        }
        else
        {
          elem++;
          if (elem >= layout.length) break;
          comp = 0;
          slot = 1;
          for (int k = 0; k < elem; k++) slot += layout[k];
        }
      }
      else cur.write(b);
    }
    return out;
  }

  /** Build tag + elements (components from the flat fields, as laid out) + terminator. */
  public byte[] recSet(byte[] tag, byte[][] fields, int[] layout)
  {
    byte[][] elems = new byte[layout.length][];
    int f = 0;
    Array ar = new Array();
    for (int e = 0; e < layout.length; e++)
    {
      int n = layout[e];
      while (n > 0 && (f + n - 1 >= fields.length || fields[f + n - 1].length == 0)) n--;
      byte[][] comps = new byte[n][];
      for (int c = 0; c < n; c++) comps[c] = fields[f + c];
      elems[e] = ar.appnd(comps, COMP);
      f += layout[e];
    }
    int n = elems.length;
    while (n > 0 && elems[n - 1].length == 0) n--;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(tag, 0, tag.length);
    for (int e = 0; e < n; e++)
    {
      out.write(ELEM);
      out.write(elems[e], 0, elems[e].length);
    }
    out.write(TERM);
    return out.toByteArray();
  }
}
