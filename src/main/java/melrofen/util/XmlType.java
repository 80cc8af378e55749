/*
 * Shared constants for XML item types, plus byte tables used when handling markup; implementers
 * inherit them unqualified, together with Ascii's constants. The int codes split in two. Values 0
 * to 14 name an item kind in the low four bits. Values 16, 32, 64 and 128 are group flags ORed on
 * top, as the isData methods do with DATA. The String tables and their _-prefixed byte twins share
 * indexes, so a code can be turned into a name in either form.
 */
package melrofen.util;

public interface XmlType extends Ascii {
    /**
     * Kind codes are not listed in numeric order; BGL, ENL, BGE and ENE take 11 to 14.
     */
    public int       PRT    = 0;
    public int       DCT    = 1;
    public int       BGT    = 2;
    public int       ATT    = 3;
    public int       BGL    = 11;
    public int       BGE    = 13;
    public int       ELM    = 4;
    public int       DAT    = 5;
    public int       ATR    = 6;
    public int       PRC    = 7;
    public int       DOC    = 8;
    public int       TXT    = 9;
    public int       ENT    = 10;
    public int       ENL    = 12;
    public int       ENE    = 14;
    /**
     * Each flag is one bit above the kind nibble, so typ & 15 recovers the kind and typ & DATA
     * tests the group.
     */
    public int       DOCT   = 16;
    public int       TAGT   = 32;
    public int       DATA   = 64;
    public int       ENDT   = 128;
    /**
     * Indexed by flag >> 4: 16 maps to 1, 32 to 2, 64 to 4 and 128 to 8, and every other slot is
     * blank.
     */
    public String[]  xgrp   = {"", "DOCT", "TAGT", "", "DATA", "", "", "",
                    "ENDT", "", "", "", ""};
    /**
     * Indexed directly by kind code from 0 to 12, with BGL at 11 and ENL at 12; there is no slot
     * for 13 or 14.
     */
    public String[]  xtyp   = {"PRT", "DCT", "BGT", "ATT", "ELM", "DAT", "ATR",
                    "PRC", "DOC", "TXT", "ENT", "BGL", "ENL"};
    /**
     * Interface fields are implicitly public, static and final, but final fixes only the
     * reference, so any code can still change the contents of these arrays.
     */
    public byte[]    _xml   = {120, 109, 108};
    public byte[]    _rn    = {13, 10};
    public byte[]    _n_    = new byte[0];
    public byte[]    _DOCT  = {68, 79, 67, 84};
    public byte[]    _TAGT  = {84, 65, 71, 84};
    public byte[]    _DATA  = {68, 65, 84, 65};
    public byte[]    _ENDT  = {69, 78, 68, 84};
    /**
     * Parallel to xgrp, with the shared zero-length array _n_ wherever xgrp is blank.
     */
    public byte[][]  _xgrp  = {_n_, _DOCT, _TAGT, _n_, _DATA, _n_, _n_, _n_,
                    _ENDT, _n_, _n_, _n_, _n_};
    public byte[]    _PRT   = {80, 82, 84};
    public byte[]    _DCT   = {68, 67, 84};
    public byte[]    _BGT   = {66, 71, 84};
    public byte[]    _ATT   = {65, 84, 84};
    public byte[]    _ELM   = {69, 76, 77};
    public byte[]    _DAT   = {68, 65, 84};
    public byte[]    _ATR   = {65, 84, 82};
    public byte[]    _PRC   = {80, 82, 67};
    public byte[]    _DOC   = {68, 79, 67};
    public byte[]    _TXT   = {84, 88, 84};
    public byte[]    _ENT   = {69, 78, 84};
    public byte[]    _BGL   = {66, 71, 76};
    public byte[]    _ENL   = {69, 78, 76};
    /**
     * Parallel to xtyp, entry for entry, covering the same 13 codes.
     */
    public byte[][]  _xtyp  = {_PRT, _DCT, _BGT, _ATT, _ELM, _DAT, _ATR, _PRC,
                    _DOC, _TXT, _ENT, _BGL, _ENL};
    public byte[]    _EAN   = {38, 97, 109, 112, 59};
    public byte[]    _ELT   = {38, 108, 116, 59};
    public byte[]    _EGT   = {38, 103, 116, 59};
    public byte[]    _EQT   = {38, 113, 117, 111, 116, 59};
    public byte[]    _EAP   = {38, 97, 112, 111, 115, 59};
    public byte[]    _COPY  = {95, 67, 111, 112, 121, 114, 105, 103, 104, 116,
                    95};
    public byte[]    _ECOPY = {38, 99, 111, 112, 121, 59};
    public byte[]    _ENBSP = {38, 110, 98, 115, 112, 59};
    public byte[]    _QTS   = {34, 39};
    public byte      _bgt   = 62;
    public byte      _blb   = 91;
    /**
     * Both are taken from Ascii rather than written out here.
     */
    public byte[]    _lt    = Ascii._LT;
    public byte[]    _gt    = Ascii._GT;
    public byte[]    _cd    = {93, 93, 62};
    public byte[]    _ct    = {91, 62};
    public byte[]    _cm    = {45, 45, 62};
    public byte[]    _pr    = {63, 62};
    public byte[]    _cde   = {60, 33, 91, 67, 68, 65, 84, 65, 91};
    public byte[]    _cdt   = {60, 33, 68, 79, 67, 84, 89, 80, 69};
    public byte[]    _ccm   = {60, 33, 45, 45};
    public byte[]    _cpr   = {60, 63};
    public byte[]    _clv   = {32, 47, 62};
    public byte[]    _eqt   = {61, 34};
    public byte[]    _META_ = {77, 69, 84, 65};
    /**
     * Holds one array whose bytes equal those of _META below, though the two are separate array
     * objects.
     */
    public byte[][]  _xs    = {_META_};
    public byte[]    _AREA  = {65, 82, 69, 65};
    public byte[]    _BASE  = {66, 65, 83, 69};
    public byte[]    _BASEFONT = {66, 65, 83, 69, 70, 79, 78, 84};
    public byte[]    _BR_   = {66, 82};
    public byte[]    _COL   = {67, 79, 76};
    public byte[]    _FRAME = {70, 82, 65, 77, 69};
    public byte[]    _HR_   = {72, 82};
    public byte[]    _IMG   = {73, 77, 71};
    public byte[]    _INPUT = {73, 78, 80, 85, 84};
    public byte[]    _LINK  = {76, 73, 78, 75};
    public byte[]    _META  = {77, 69, 84, 65};
    public byte[]    _PARAM = {80, 65, 82, 65, 77};
    /**
     * Groups twelve of the preceding arrays into one lookup table; _he below groups six more in
     * the same way.
     */
    public byte[][]  _hs    = {_AREA, _BASE, _BASEFONT, _BR_, _COL, _FRAME,
                    _HR_, _IMG, _INPUT, _LINK, _META, _PARAM};
    public byte[]    _COLGROUP = {67, 79, 76, 71, 82, 79, 85, 80};
    public byte[]    _DL_   = {68, 76};
    public byte[]    _DD_   = {68, 68};
    public byte[]    _DT_   = {68, 84};
    public byte[]    _OPTION = {79, 80, 84, 73, 79, 78};
    public byte[]    _P_    = {80};
    public byte[][]  _he    = {_COLGROUP, _DL_, _DD_, _DT_, _OPTION, _P_};
    public byte[]    utf    = {38, 35, 120};

}
