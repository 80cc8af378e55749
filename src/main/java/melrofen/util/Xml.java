package melrofen.util;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Xml - reads an XML file as a list of element references in document order, and hands them
 * one by one to an XmlMsg: each element (type ELM, value = its own text, trimmed) followed by
 * its attributes (type ATR, the attribute name as the last path component). The path of an
 * entry is the list of element names from the root; getBase/getBaseEnd join parts of it with '!'.
 */
public class Xml implements XmlType
{
  Txt tX = new Txt();

  public Xml() {}

  /** the entries of the file: Object[] {Integer type, String[] path, String value}; empty on error */
  public Vector getElemRefs(String file)
  {
    Vector refs = new Vector();
    try
    {
      Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new java.io.File(file)).getDocumentElement();
      addElem(root, new String[0], refs);
    }
    catch (Exception e)
    {
      tX.text("Xml getElemRefs " + file + ": " + e.toString(), true, null);
    }
    return refs;
  }

  void addElem(Node n, String[] parent, Vector refs)
  {
    String[] path = new Copy().arrayCopy(parent, parent.length + 1);
    path[parent.length] = n.getNodeName();
    StringBuffer text = new StringBuffer();
    NodeList kids = n.getChildNodes();
    for (int i = 0; i < kids.getLength(); i++)
    {
      short t = kids.item(i).getNodeType();
      if (t == Node.TEXT_NODE || t == Node.CDATA_SECTION_NODE) text.append(kids.item(i).getNodeValue());
    }
    refs.addElement(new Object[] {new Integer(ELM), path, text.toString().trim()});
    NamedNodeMap atts = n.getAttributes();
    for (int i = 0; atts != null && i < atts.getLength(); i++)
    {
      Attr a = (Attr) atts.item(i);
      String[] ap = new Copy().arrayCopy(path, path.length + 1);
      ap[path.length] = a.getName();
      refs.addElement(new Object[] {new Integer(ATR), ap, a.getValue()});
    }
    for (int i = 0; i < kids.getLength(); i++)
    {
      if (kids.item(i).getNodeType() == Node.ELEMENT_NODE) addElem(kids.item(i), path, refs);
    }
  }

  /** put entry m.getCnt() into m and step on; returns its type, -1 after the last */
  public int readElem(Vector refs, XmlMsg m)
  {
    int i = m.getCnt();
    if (i < 0 || i >= refs.size()) return -1;
    Object[] r = (Object[]) refs.elementAt(i);
    String[] path = (String[]) r[1];
    m.setTyp(((Integer) r[0]).intValue());
    m.setTag(path[path.length - 1]);
    m.setVal((String) r[2]);
    m.last[0] = new Copy().arrayCopy(path);
    m.setCnt(i + 1);
    return m.getTyp();
  }

  /** level path components from the root, skipping the first m, joined with '!' */
  public String getBase(XmlMsg msg, int level, int m)
  {
    return new String(join(getArrays(msg.last[0]), m, level));
  }

  /** the last level path components (m more left out at the end), joined with '!' */
  public String getBaseEnd(XmlMsg msg, int level, int m)
  {
    byte[][] p = getArrays(msg.last[0]);
    return new String(join(p, p.length - m - level, level));
  }

  public byte[] getBase(XmlMsgB msg, int level, int m)
  {
    return join(msg.last[0], m, level);
  }

  public byte[] getBaseEnd(XmlMsgB msg, int level, int m)
  {
    byte[][] p = msg.last[0] == null ? new byte[0][] : msg.last[0];
    return join(p, p.length - m - level, level);
  }

  byte[][] getArrays(String[] s)
  {
    return new Array().getArrays(s == null ? new String[0] : s);
  }

  byte[] join(byte[][] p, int from, int n)
  {
    if (p == null) p = new byte[0][];
    if (from < 0)
    {
      n += from;
      from = 0;
    }
    if (from + n > p.length) n = p.length - from;
    if (n <= 0) return new byte[0];
    return new Array().appnd(new Copy().arrayCopy(p, from, n), (byte) '!');
  }
}
