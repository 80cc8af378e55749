/*
 * Holds one parsed item's tag text, value, count and type code, and checks a tag against the names
 * an Xml object reports for it. The compare methods and getBaseEnd work out a level from the tag
 * when none is given. They then pass this message, the level and the extra index m to the Xml
 * lookup. Shorter overloads fill the missing level and m with 0.
 */
package melrofen.util;

public class XmlMsg {

  /**
   * One row, whose inner array starts as null.
   */
  public String[][] last = new String[1][];
  String tag = "";
  String val = "";
  int    cnt = 0;
  int    typ = -1;

  public XmlMsg() {
    super();
  }

  public boolean compareBase(Xml xml, int l, int m, String tag) {
    // A level below 1, including negatives, is derived instead: 1 plus the number of '!'
    // characters, so "!!a" gives level 3.
    if(l < 1) {
      // each '!' in the tag raises the level by one
      l = 1;
      int n = tag.length();
      for(int i = 0;i < n;i++) {
        if(tag.charAt(i) == '!') l++;
      }
    }
    String elm = xml.getBase(this, l, m);
    // String comparison here ignores case, so "Item" and "ITEM" match.
    return(elm.equalsIgnoreCase(tag));
  }

  public boolean compareBase(Xml xml, int l, String tag) {
    return(compareBase(xml, l, 0, tag));
  }

  public boolean compareBase(Xml xml, String tag) {
    return(compareBase(xml, 0, 0, tag));
  }

  /**
   * Uses the same level rule as compareBase, applied inside getBaseEnd.
   */
  public boolean compareBaseEnd(Xml xml, int l, int m, String tag) {
    String elm = getBaseEnd(xml, l, m, tag);
    return(elm.equalsIgnoreCase(tag));
  }

  public boolean compareBaseEnd(Xml xml, int l, String tag) {
    return(compareBaseEnd(xml, l, 0, tag));
  }

  public boolean compareBaseEnd(Xml xml, String tag) {
    return(compareBaseEnd(xml, 0, 0, tag));
  }

  /**
   * The tag is read only to count '!' characters; it is not passed on to the Xml call.
   */
  public String getBaseEnd(Xml xml, int l, int m, String tag) {
    if(l < 1) {
      l = 1;
      int n = tag.length();
      for(int i = 0;i < n;i++) {
        if(tag.charAt(i) == '!') l++;
      } //for
    }
    return(xml.getBaseEnd(this, l, m));
  }

  public String getBaseEnd(Xml xml, String tag) {
    return(getBaseEnd(xml, 0, 0, tag));
  }

  public int getCnt() {
    return cnt;
  }

  public String getTag() {
    return tag;
  }

  public int getTyp() {
    return typ;
  }

  public String getVal() {
    return val;
  }

  /**
   * Data requires the DATA bit (64) in typ. Unless all is true, the low four bits must also lie
   * strictly between ATT and PRC, that is 4, 5 or 6. Example: typ 69 gives kind 5 and true; typ 71
   * gives kind 7 and false. The starting typ of -1 has every bit set, so it counts as data only
   * when all is true.
   */
  public boolean isData(boolean all) {
    boolean rc = true;
    if((typ&XmlType.DATA) == 0) rc = false;
    else {
      if(all) rc = true;
      else {
        int t = typ&15;
        if(t <= XmlType.ATT || t >= XmlType.PRC) rc = false;
      }
    }
    return(rc);
  }

  public void setCnt(int cnt) {
    this.cnt = cnt;
  }

  public void setTag(String val) {
    tag = val;
  }

  public void setTyp(int typ) {
    this.typ = typ;
  }

  public void setVal(String val) {
    this.val = val;
  }

}
