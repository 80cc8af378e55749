package melrofen.util;

import java.util.Hashtable;

/**
 * EdiRefs - collects the business references (order, invoice numbers ...) of EDI segments.
 * The reference list is a translation file (Trans syntax) read through Mt, one row per
 * message type and segment tag, followed by the element positions ("3", or "2:1" for
 * element 2 component 1) that hold a reference, e.g.
 *   tr2="ref","850","BEG","3"
 *   tr2="ref","ORDERS","BGM","2"
 * Each reference found is written once to list 0 of the caller's FileVect as
 * {value, message type, segment tag, position, value}.
 */
public class EdiRefs
{
  Mt       mt       = null;
  int      handle   = -1;
  byte     elemSep  = '*';
  byte     compSep  = ':';
  byte     release  = 0;
  Hashtable found   = new Hashtable();
  Util     iUtil    = new Util();

  public EdiRefs(String refList, String tmpDb, boolean keep, Mt mt)
  {
    this.mt = mt == null ? new Mt() : mt;
    handle = this.mt.setTrans(refList);
  }

  /** separators of the segments that follow (element, component; the terminator is not needed) */
  public void delim(String elem, String comp, String segTerm)
  {
    if (elem != null && elem.length() > 0) elemSep = (byte) elem.charAt(0);
    if (comp != null && comp.length() > 0) compSep = (byte) comp.charAt(0);
  }

  /** references of an X12 (or other) segment; isAck: a fixed-length record padded with blanks */
  public void getRefs(String msgType, byte[] seg, FileVect out, boolean isAck)
  {
    release = 0;
    if (isAck) seg = new Array().trim(seg);
    refs(msgType, seg, out);
  }

  /** references of an EDIFACT segment ('?' releases a separator) */
  public void getRefsEbc(String msgType, byte[] seg, FileVect out)
  {
    release = '?';
    refs(msgType, seg, out);
  }

  void refs(String msgType, byte[] seg, FileVect out)
  {
    if (handle < 0 || out == null) return;
    String[][] elems = split(seg);
    if (elems.length == 0) return;
    String tag = elems[0][0];
    String[] row = mt.getTrans(handle, "ref", msgType, tag);
    for (int i = 2; i < row.length; i++)
    {
      String[] pos = iUtil.stringToArray(row[i], ':', 2, true);
      try
      {
        int e = Integer.parseInt(pos[0].trim());
        int c = pos[1].trim().length() > 0 ? Integer.parseInt(pos[1].trim()) - 1 : -1;
        if (e >= elems.length) continue;
        String v = c < 0 ? join(elems[e]) : (c < elems[e].length ? elems[e][c] : "");
        v = v.trim();
        if (v.length() == 0 || found.get(v) != null) continue;
        String[] rec = {v, msgType, tag, row[i], v};
        found.put(v, rec);
        out.writeArray(rec, 0);
      }
      catch (NumberFormatException ex) {}
    }
  }

  /** elements of the segment, each split into its components, release characters removed */
  String[][] split(byte[] seg)
  {
    java.util.Vector elems = new java.util.Vector();
    java.util.Vector comps = new java.util.Vector();
    StringBuffer cur = new StringBuffer();
    for (int i = 0; i <= seg.length; i++)
    {
      if (i < seg.length && release != 0 && seg[i] == release && i + 1 < seg.length)
      {
        cur.append((char) (seg[++i] & 0xff));
        continue;
      }
      if (i == seg.length || seg[i] == elemSep || seg[i] == compSep)
      {
        comps.addElement(cur.toString());
        cur.setLength(0);
        if (i == seg.length || seg[i] == elemSep)
        {
          String[] c = new String[comps.size()];
          comps.copyInto(c);
          elems.addElement(c);
          comps.removeAllElements();
        }
      }
      else cur.append((char) (seg[i] & 0xff));
    }
    String[][] out = new String[elems.size()][];
    elems.copyInto(out);
    return out;
  }

  String join(String[] comps)
  {
    return iUtil.appnd(comps, String.valueOf((char) compSep));
  }

  public void close()
  {
    if (handle >= 0) mt.closeTrans(handle);
    handle = -1;
  }
}
