/*
 * Byte-array form of the message holder: it keeps tag, value, count and type code as bytes and
 * compares tags against names obtained from an Xml object. A switchable case-insensitive mode is
 * included. As in the String form, a missing level becomes one plus the number of '!' bytes in the
 * tag, and this object is passed to the Xml lookup. Byte comparison goes through the Array helper
 * in iAr. Getters and setters route arrays through Copy.arrayCopy.
 */
package melrofen.util;

/**
 * Implementing XmlType lets DATA, ATT and PRC be used below without qualification.
 */
public class XmlMsgB implements XmlType {

    public byte[][][] last;
    /**
     * Set through setNocase; false by default, so comparisons are exact until it is changed.
     */
    boolean    nocase = false;
    byte[]     tag    = new byte[0];
    byte[]     val    = new byte[0];
    int        cnt    = 0;
    int        typ    = -1;
    Array      iAr    = new Array();


    public XmlMsgB() {
        last = initLast();
    }

    public boolean compareBase(
                               Xml xml,
                               int l,
                               int m,
                               byte[] tag) {
        // Example: the tag bytes of "a!b" with l = 0 give level 2; any l of 1 or more is used
        // unchanged.
        if(l < 1) {
            // each '!' in the tag raises the level by one
            l = 1;
            for(int i = 0; i < tag.length; i++) {
                if(tag[i] == '!') {
                    l++;
                }
            }
        }
        byte[] bas = xml.getBase(this, l, m);
        // nocase decides which iAr comparison runs; both receive the name returned for this level
        // and the caller's tag.
        return(nocase ? iAr.isEqualIgnoreCase(bas, tag) : iAr.isEqual(bas,
                tag));
    }

    public boolean compareBase(
                               Xml xml,
                               int l,
                               byte[] tag) {
        return(compareBase(xml, l, 0, tag));
    }

    public boolean compareBase(
                               Xml xml,
                               byte[] tag) {
        return(compareBase(xml, 0, 0, tag));
    }

    public boolean compareBaseEnd(
                                  Xml xml,
                                  int l,
                                  int m,
                                  byte[] tag) {
        // Compared with the same nocase choice as compareBase.
        byte[] elm = getBaseEnd(xml, l, m, tag);
        return(nocase ? iAr.isEqualIgnoreCase(elm, tag) : iAr.isEqual(elm,
                tag));
    }

    public boolean compareBaseEnd(
                                  Xml xml,
                                  int l,
                                  byte[] tag) {
        return(compareBaseEnd(xml, l, 0, tag));
    }

    public boolean compareBaseEnd(
                                  Xml xml,
                                  byte[] tag) {
        return(compareBaseEnd(xml, 0, 0, tag));
    }

    public byte[] getBaseEnd(
                             Xml xml,
                             int l,
                             int m,
                             byte[] tag) {
        // The tag supplies only the '!' count; an l of 1 or more skips counting entirely.
        if(l < 1) {
            l = 1;
            for(int i = 0; i < tag.length; i++) {
                if(tag[i] == '!') {
                    l++;
                }
            }
        }
        return(new Copy().arrayCopy(xml.getBaseEnd(this, l, m)));
    }

    public byte[] getBaseEnd(
                             Xml xml,
                             byte[] tag) {
        return(getBaseEnd(xml, 0, 0, tag));
    }

    public int getCnt() {
        return cnt;
    }

    public byte[] getTag() {
        return new Copy().arrayCopy(tag);
    }

    public int getTyp() {
        return typ;
    }

    public byte[] getVal() {
        return new Copy().arrayCopy(val);
    }

    /**
     * Builds a new outer array on each call: length one, its only element a zero-length byte[][].
     */
    public byte[][][] initLast() {
        byte last[][][] = { new byte[0][]};
        return(last);
    }

    public boolean isData(boolean all) {
        boolean rc = true;
        // Bit 64 must be set. With all false, the kind in the low four bits must also be 4 to 6,
        // so typ 70 (kind 6) passes and typ 66 (kind 2) fails.
        if((typ & DATA) == 0) {
            rc = false;
        }
        else {
            if(all) {
                rc = true;
            }
            else {
                int t = typ & 15;
                if(t <= ATT || t >= PRC) {
                    rc = false;
                }
            }
        }
        return(rc);
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public void setNocase(boolean val) {
        nocase = val;
    }

    public void setTag(byte[] val) {
        tag = new Copy().arrayCopy(val);
    }

    public void setTyp(int typ) {
        this.typ = typ;
    }

    public void setVal(byte[] val) {
        this.val = new Copy().arrayCopy(val);
    }

}
