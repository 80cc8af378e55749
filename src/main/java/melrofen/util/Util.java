package melrofen.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Byte constants used here without a prefix, such as CR, NL, SP, PD, MI and _0, come from Ascii.
 * The instance keeps state between calls in filePath, fileName, filePathIsRoot and dest_rename.
 */
public class Util implements Ascii {

  /** Constructor */
  public Util() {}

  Txt tX = new Txt();

  /**
   * Static lookup tables filled on first use by intBtoS16 and intStoB16, shared by all instances.
   */
  static byte[] btoc = new byte[0];
  static byte[] ctob = new byte[0];

  /**
   * Padding source for padStr and padStrRgt, which add it 20 chars at a time and then cut to
   * length.
   */
  static String sP = "                    ";

  String EOL = File.separator.equals("/") ? "\n" : "\r\n";  // line end chosen from the file separator

  boolean dest_rename = false;  //set once a rename in copyFile() failed, then temp files go next to the target

  Random rand = new Random();

  Ebcdic eBc = null;

  public String filePath = null;  //path part set by separatePath(String)
  public String fileName = null;  //name part set by separatePath(String)

  public boolean filePathIsRoot = false;

  /**
  * append() joins two string arrays
  *
  * example: {"d"} and {"o","g"} give {"d","o","g"}
  * String[] out = util.append(new String[]{"d"},new String[]{"o","g"});
  * @param string arrays 1,2
  * @return the joined array
  */
  public String[] append(String[] sAr1, String[] sAr2) {
    String[] sAll = initStr(sAr1.length + sAr2.length);
    int all_i = 0;
    for(int i = 0; i < sAr1.length; i++) {
      sAll[all_i++] = sAr1[i];
    }
    for(int i = 0; i < sAr2.length; i++) {
      sAll[all_i++] = sAr2[i];
    }
    return new Copy().arrayCopy(sAll);
  }

  /**
  * appendFile() appends the source file to the target and removes the source
  *
  * @param string source file path
  * @param string target file path
  */
  public boolean appendFile(String sSrc, String sTrgt) {

    // Both flags are true: bMove makes the byte copy append at the end of the target, and bDelFrom
    // removes the source afterwards.
    return copyFile(sSrc,sTrgt,true,true,0,0);

  }

  /**
  * appnd() joins an array into a single string with separators
  *
  * @param array
  * @param string separator
  */
  public String appnd(int[] iA, String sSep) {
    String[] sA = new String[iA.length];
    for(int i = 0; i < iA.length; i++){
      sA[i] = Integer.toString(iA[i]);
    }
    return appnd(sA,sSep);
  }
  // join string array into string using separator
  public String appnd(String[] sA, String sSep) {
    // Null or empty input gives "". {"a","b"} with "-" gives "a-b".
    String sOut = "";
    try {
      if(sA != null && sA.length > 0) {
        sOut = sA[0];
        for(int i = 1; i < sA.length; i++) {
          sOut = sOut + sSep + sA[i];
        }
      }
    } catch(Exception e) {}
    return sOut;
  }

  /**
  * atoeConv() convert ascii array to ebcdic array
  * @param byte array
  * @param array size
  */
  public byte[] atoeConv(byte[] bAr, int iLen) {
    if(eBc == null){ eBc = new Ebcdic(); }
    return eBc.atoeConv(bAr, iLen);
  }

  /**
  * checkStop() polls for a stop marker file, deletes it and returns true once it appears
  * @param sStp file marker path
  * @param iSecs seconds
  * @param bSlow wait about iSecs seconds in total instead of iSecs * 3 sleeps of 20 seconds
  */
  public boolean checkStop(String sStp, int iSecs, boolean bSlow) {
    boolean bStp = false;

    if (iSecs < 1) { iSecs = 1; }

    try{

     // Fast mode looks iSecs * 3 times with a 20 second sleep after each look. Slow mode sleeps at
     // most 20 seconds per pass and jumps i by the seconds slept. For example, iSecs 50 sleeps 20,
     // 20 and then 10 seconds, with three looks.
     int iCsec = 20000, iCall = 1;
     if (bSlow) {
       if (iSecs < 3){ iSecs = 3; }
       iCsec = iSecs > 20 ? 20 * 1000 : iSecs * 1000;  //cannot sleep more than 20 secs/call
       iCall = iSecs > 20 ? 19 : iSecs - 1;
     }

     iSecs = bSlow ? iSecs : iSecs * 3;

      for(int i = 0; (i < iSecs && bStp == false); i++) {
        File f = new File(sStp);
        // The marker is deleted as soon as it is seen, so one marker stops one waiter. The sleep
        // after the look still runs before the method returns.
        if (f.isFile()) { rmFile(f); bStp = true; }
        f = null;
        Thread.sleep(iCsec);
        if (bSlow) {
          i = i + iCall;
          if (i + iCall + 1 > iSecs && iSecs - i - 1 > 0) {
            iCall = iSecs - i - 1;
            iCsec = iCall * 1000;  //one single sleep call for the rest
          }
        }
      }
    } catch (Exception ex) {
      // An interrupt or any other failure ends the wait and returns whether the marker was seen
      // before it.
      tX.text(ex.toString(),true,null);
    }

    return bStp;

  }

  /**
  * ckDigit() mod 11 check digit of 4 letters and 6 digits, a remainder of 10 counts as 0
  * negative results mark a malformed input
  */
  public int ckDigit(String s10) {
    // Only the first 10 chars after trimming are used; longer input is not rejected.
    s10 = s10.trim();
    if (s10.length() < 10) { return -1; }
    if (! isLetter(s10.substring(0,4))) { return -2; }
    if (! isDigit(s10.substring(4,10))) { return -3; }
    int iWht[] =  {10,12,13,14,15,16,17,18,19,20,21,23,24,25,26,27,28,29,30,31,32,34,35,36,37,38};
    int jWht[] = {1,2,4,8,16,32,64,128,256,512};
    int kSum,lSum;
    int aNum[] = new int[10];
    byte bB[] = s10.getBytes();
    kSum = 0; lSum = 0;
    try{
      // Letters are looked up in iWht by their distance from 'A', digits count by their value, and
      // position n is weighted by 2 to the n. For example, "AAAA000000" gives 10 * (1+2+4+8) =
      // 150, and 150 % 11 = 7. A lower case letter passes isLetter but falls outside iWht and ends
      // as -4.
      for(int ii=0; ii < 4; ii++) { aNum[ii] = iWht[bB[ii]-65]; }
      for(int ii=4; ii < 10; ii++) { aNum[ii] = bB[ii]-48; }
      for(int ii=0; ii < 10; ii++) { lSum = aNum[ii] * jWht[ii]; kSum = kSum + lSum; }
    } catch (Exception ex) { return -4; }
    int ll = kSum % 11;
    return ll == 10 ? 0 : ll;
  }

  /**
  * copyBigFile() copies a file in 16k chunks through buffered streams
  */
  public boolean copyBigFile(String sFrom, String sTo) {

    FileInputStream fIn; BufferedInputStream bIn;
    FileOutputStream fOu; BufferedOutputStream bOu;
    fIn = null; bIn = null; fOu = null; bOu = null; boolean bOk = false;

    try {

      long lFlen;
      File fIl = new File(sFrom);

      // Only the length the source has at this point is copied, and an existing target is removed
      // first.
      if (fIl.isFile()) {
        lFlen = fIl.length();
      } else {
        return false;
      }

      File f = new File(sTo);
      if (f.isFile()) { rmFile(f); }

      fIn = new FileInputStream(sFrom);
      bIn = new BufferedInputStream(fIn);
      fOu = new FileOutputStream(sTo);
      bOu = new BufferedOutputStream(fOu);

      int iBlen = 16384, iBuf = 0;
      long lBct = 0;
      byte[] bB = new byte[iBlen];

      while(lBct < lFlen) {
        // Each read asks for at most what is left, so the last chunk is short.
        iBlen = 16384; if (lFlen - lBct < iBlen) { iBlen = (int) (lFlen - lBct); }
        iBuf = bIn.read(bB,0,iBlen); lBct = lBct + iBuf; bOu.write(bB,0,iBuf);
      }

      bOu.flush(); fOu.flush(); bOk = true;

    } catch (Exception ex) {
    }

    try { if (fIn != null) { fIn.getFD().sync(); } } catch (Exception ex) { }
    try { if (bIn != null) { bIn.close(); } } catch (Exception ex) { }
    try { if (fIn != null) { fIn.close(); } } catch (Exception ex) { }
    try { if (bOu != null) { bOu.close(); } } catch (Exception ex) { }
    try { if (fOu != null) { fOu.close(); } } catch (Exception ex) { }

    return bOk;

  }

  /**
  * copyFile() copies using string file paths
  * if the buffered write fails it copies to a _rename file that is then renamed to the target
  *
  * @param string source file path
  * @param string target file path
  */
  public boolean copyFile(String sSrc, String sTrgt) {
    return copyFile(sSrc,sTrgt,false,false);
  }
  //copies iLen bytes from offset lOset (all when iLen < 1), returns bytes copied or -1
  public long copyFile(String sFrom, String sTo, boolean bAppend, long lOset, int iLen) {

    long lRet = -1;
    byte[] bB = new byte[65535];  //how many bytes to copy at a time
    int iBlen = bB.length;

    File fIl = new File(sFrom);
    // A missing or unreadable source returns -1 before the target is opened.
    if (! fIl.canRead()){ return lRet; }  //doesnt exist permissions etc

    Rfile rR = new Rfile();
    RandomAccessFile rInF = null, rOutF = null;

    // open the files
    try {

      fIl = new File(sTo);

      rInF = rR.getRaf(sFrom,false);  //Read file
      rOutF = rR.getRaf(sTo,true);  //Write file

      long lLen = rInF.length();
      // iLen below 1 means the whole file from offset 0. The count is then cut to what is left
      // after the offset: length 100, offset 90 and iLen 20 copy 10 bytes. An offset past the end
      // copies nothing and returns 0.
      if (iLen < 1) { iLen = (int) lLen; lOset = 0; }
      if (lOset > lLen) { lOset = lLen; }
      if ((lOset + iLen) >= lLen) { iLen = (int) (lLen - lOset); }
      long lCnt = iLen;

      //position
      rInF.seek(lOset);

      //append at end of file
      if (bAppend) {  rOutF.seek(rOutF.length()); }

      //copy the loop
      lRet = 0;  //how much transferred
      // Each pass reads at most 65535 bytes and never more than is left, so the loop ends on the
      // exact count.
      while (lRet < lCnt) {
        int iBrd = 0;
        if (lCnt - lRet > iBlen) {
          iBrd = rInF.read(bB,0,iBlen);
          lRet = lRet + iBrd;
          rOutF.write(bB,0,iBrd);
        } else {
          iBrd = rInF.read(bB,0,(int) (lCnt - lRet));
          lRet = lRet + iBrd;
          rOutF.write(bB,0,iBrd);
        }
      }

    } catch (Exception ex) {
      System.out.println("Util.copyFile:"+sFrom+":"+sTo+":"+ex.toString()+":"+ new Date());
      lRet = -1;
    }

    // close the files
    try { rOutF.getFD().sync(); } catch (Exception ex) { }
    rR.closeRfile(rInF,sFrom);
    rR.closeRfile(rOutF,sTo);

    return lRet;

  }

  //used by copy, move and rename below
  public boolean copyFile(String sFrom, String sTo, boolean bMove, boolean bDelFrom) {

    // The buffered write through Io is tried first. It counts as done as soon as the target file
    // exists, whatever its size, and only when it fails does the byte copy with a temp file run.
    if (! bMove) {

      boolean bBuf = false;

      separatePath(sTo);
      String sTop = filePath; String sFn = fileName;
      sTop = mkdirs(sTop);
      Io io = new Io();
      io.writeFileBuffered(sFrom,sTop+sFn);
      File fX = new File(sTop+sFn);
      if (fX.isFile()) { bBuf = true; }
      if (bBuf) {
        if (bDelFrom) { rmFile(new File(sFrom)); }
        return bBuf;
      }
      System.out.println("copyFile Buffered did not work: "+ sFrom +" "+ sTo);
    }

    return copyFile(sFrom,sTo,bMove,bDelFrom,0,0);
  }

  //copy and move files
  public boolean copyFile(String sFrom, String sTo, boolean bMove, boolean bDelFrom, long lOset, int iLen) {

    boolean bRet = false, bUs = true;

    String sToN = mkpath(sTo);  //make the directory and parts if needed

    // A copy onto itself returns false before any temp file is made, since removing the target
    // would also remove the source.
    if (isSameFile(sFrom, sToN)) { return bRet; }

    File f = null;
    String sTmp = sToN;
    // Without bMove the bytes go to a _rename file first. It sits next to the source until one
    // rename has failed on this instance, and next to the target after that. An old _rename file
    // is removed before the copy.
    if (! bMove) {
      if (dest_rename) {
        sTmp = sToN + "_rename";
      } else {
        sTmp = sFrom + "_rename";
      }
      f = new File(sTmp); if (f.exists()) { rmFile(f); }
    }

    // Also passes bMove on as the append flag of the byte copy. A move therefore appends to an
    // existing target directly instead of going through a _rename file, and appendFile relies on
    // this.
    long lCpy = copyFile(sFrom, sTmp, bMove, lOset, iLen);

    if (lCpy < 0) { return bRet; }

    if (! bMove) {
      File fX = new File(sToN); //target
      if (fX.exists()) {
        if (! rmFile(fX)) { return false; }
      }

      // The target was removed above, so the rename lands on a free name. When renameTo fails,
      // dest_rename stays set for the rest of this instance's life, and the temp file is copied
      // over byte by byte and then removed.
      if (! f.renameTo(fX)) {
        dest_rename = true;
        lCpy = copyFile(sTmp, sToN, false, 0, 0);
        if (lCpy < 0) { bUs = false; } else { if (f.exists()) { rmFile(f); } }
      } else { bUs = true; }
    }

    // The source is removed only when the copy or rename worked. For the same file on both sides,
    // or a failed byte copy, false is returned and the source is kept.
    if (bUs && bDelFrom) { rmFile(new File(sFrom)); }

    return bUs;

  }

  /**
  * etoaConv() convert ebcdic array to ascii array
  * @param byte array
  * @param array size
  */
  public byte[] etoaConv(byte[] bAr, int iLen) {
    if(eBc == null){ eBc = new Ebcdic(); }
    return eBc.etoaConv(bAr, iLen);
  }

  /**
  * firstToUpper() uppercase first char
  * @param string
  */
  public String firstToUpper(String s) {
    Locale l = new Locale("en", "us");
    // s must hold at least one char. The fixed English locale keeps the result independent of the
    // default locale.
    String sOut = s.substring(0,1).toUpperCase(l);
    sOut = sOut + s.substring(1,s.length());
    return sOut;
  }

  /**
  * getArray() used to copy section of array
  * @param source array
  * @param start byte position
  * @param size
  */
  public byte[] getArray(byte[] bS, int iFm, int iLn) {
    byte[] b = new byte[iLn];
    for(int i=0; i < iLn; i++) { b[i] = bS[iFm+i]; }
    return new Copy().arrayCopy(b);
  }

  /**
  * getBytes() bytes in code page 437, default charset when that is not available
  */
  public byte[] getBytes(String sIn) {
    try{
    // Cp437 is not required on every runtime; when it is missing, the default charset is used.
    byte[] bAr = sIn.getBytes("Cp437");
    return bAr;
    }catch(Exception ex){
    return new Copy().arrayCopy(sIn.getBytes());
    }
  }

  /**
  * getCrnl() line separator of the running system
  */
  public String getCrnl() {
    return System.getProperties().getProperty("line.separator");
  }

  /** getCsv() method split csv return string array
  * @param sLin in string
  * @return sOut out array
  */
  public String[] getCsv(String sLin) {
    String[][] sOu = new String[1][];
    getCsv(sLin,sOu);
    return new Copy().arrayCopy(sOu[0]);
  }
  public String[] getCsv(String sLin, String sSep) {
    String[][] sOu = new String[1][];
    getCsv(sLin,sSep,sOu);
    return new Copy().arrayCopy(sOu[0]);
  }
  public void getCsv(String sLin, String sSep, String[][] sOu) {
    // Only the first char of sSep is used. The quote char is '"' and empty items are kept.
    char cSep = sSep.charAt(0);
    sOu[0] = new Copy().arrayCopy(stringToArray(sLin,cSep,'"',0,true));
  }
  public void getCsv(String sLin, String[][] sOu) {
    sOu[0] = new Copy().arrayCopy(stringToArray(sLin,',','"',0,true));
  }

  /**
  * getDouble() used to convert strings into a double
  * @param string of numbers
  */
  public double getDouble(String sD) {
    double dRel = 0.0;
    try {
    sD = unPadNum(sD);
    // Text without digits gives 0.0, since unPadNum turns it into "0".
    if (sD.length() > 0) { dRel = new Double(sD).doubleValue(); }
    } catch(Exception e) { }
    return dRel;
  }

  /** getEq() splits an id into 4 letter prefix, 6 digit number and check digit, returned as array
  * when prefix and check are empty the prefix is taken from the letters before the first digit of the number
  * a missing check digit is calculated, with bLs it stays empty when it cannot be calculated
  * @param typ in prefix string
  * @param prt in number string
  * @param chk in check digit string
  * @return out string array
  */
  public String[] getEq(String typ, String eq, String chk) { return getEq(typ,eq,chk,false); }
  public String[] getEq(String typ, String prt, String chk, boolean bLs) {

    String sTyp = textToUpper(typ.trim());
    String sPrt = textToUpper(prt.trim());
    String sChk = textToUpper(chk.trim());

    try{
      // Leading letters are split off prt only when typ and chk are both empty before trimming.
      // "ABCD-1234567" has its first digit at 5, giving prefix "ABCD" once the dash is removed and
      // number "1234567". A first digit at position 0 or beyond 5 leaves prt whole.
      if (typ.length() == 0 && chk.length() == 0) {
        int iDsh = -1; byte[] b = prt.getBytes();
        for(int ii=0; ii < b.length && iDsh < 0; ii++) { if (isDigit(b[ii])) { iDsh = ii; } }
        if (iDsh > 0) { if (iDsh < 6) { sTyp = textToUpper(prt.substring(0,iDsh)); sTyp = stripChar(sTyp,'-'); sPrt = prt.substring(iDsh,prt.length()); } }
      }

      if (sPrt.length() > 0) {
        // A 7 char number with a given check digit is cut to 6, so a check digit inside the number
        // never overrides chk.
        if (sPrt.length() == 7 && sChk.length() == 1) {
          sPrt = sPrt.substring(0,6);
        }
        // For 11 or more chars, a digit at position 10 becomes the check digit unless chk was
        // given, and the number is cut to 10.
        if (sPrt.length() > 10) { if (isDigit(sPrt.substring(10,11))) { sChk = sChk.length() == 0 ? sPrt.substring(10,11) : sChk; } sPrt = sPrt.substring(0,10); }

        // A 10 char number with no prefix is read as 4 letters followed by 6 digits.
        if (sPrt.length() == 10 && sTyp.length() == 0) { sTyp = sPrt.substring(0,4); sPrt = sPrt.substring(4,10); }

        if (sChk.length() == 0) {
          // With no check given, a digit in 7th place is taken as the check, so "1234567" yields
          // number "123456" and check "7".
          if (sPrt.length() == 7 && isDigit(sPrt.substring(6,7))) {  //7th digit is the check digit
            sChk = sPrt.length() == 7 ? sPrt.substring(6,7) : "";
            sPrt = sPrt.length() == 7 ? sPrt.substring(0,6) : sPrt;
          }
          if (sChk.length() == 0) {
            int iCk = ckDigit(sTyp+sPrt);
            // Without bLs, a failed calculation (any negative ckDigit result) is stored as "0".
            // With bLs the check stays empty.
            if (! bLs || iCk >= 0) { sChk = Integer.toString(iCk < 0 ? 0 : iCk); }
          }
        }
      }

    } catch (Exception e) { }

    String[] sOut = new String[3];
    sOut[0] = sTyp.trim(); sOut[1] = sPrt.trim(); sOut[2] = sChk.trim();

    return new Copy().arrayCopy(sOut);

  }

  /** getFiles() returns a file listing in a Vector, or writes it to a list file when one is given
  * @param sPath in path to list
  * @param sFiltr in name filter
  * @return Vector of names
  */
  public Vector getFiles(String sPath, String sFiltr) {
    return getFiles(sPath,sFiltr,null,0,false,0,true,0,null,false,false,-1);
  }
  public Vector getFiles(String sPath, String sFiltr, String[] cOut, int iCt, boolean bDirXt) {
    Vector files = new Vector();
    getFiles(sPath,sFiltr,cOut,iCt,bDirXt,files);
    return files;
  }
  /**
   * Packs the loose arguments into the array form. Slot 1 of the string array is the list file for
   * the worker, slot 0 of the int array its sort setting, and slot 3 of the boolean array counts
   * only.
   */
  public Vector getFiles(String sPath, String sFiltr,String[] cOut,int iCt,boolean bDirXt, int iSzXt,boolean bRwXt,int iSe,String sCts,boolean bIcs,boolean bNfs,int iMx) {

    String[] sOx = new String[3]; sOx[0] = sFiltr; sOx[1] = sCts;

    boolean[] bX = new boolean[4]; bX[0] = bRwXt; bX[1] = bDirXt; bX[2] = bIcs; bX[3] = bNfs;
    int[] iX = new int[5]; iX[0] = iCt; iX[1] = iSzXt; iX[2] = iSe; iX[3] = iMx;
    Vector v = new Vector(); getFiles(sPath,new Copy().arrayCopy(sOx),cOut != null ? new Copy().arrayCopy(cOut) : null,new Copy().arrayCopy(iX),new Copy().arrayCopy(bX),v);
    return v;

  }
  public void getFiles(String sPath, String sFiltr, String[] cOut, int iCt, boolean bDirXt, Vector v) {
    int iSzXt = 0;
    boolean bRwXt = true;
    int iSe = 0;
    int iMx = -1;
    String sCts = null;
    boolean bIcs = false;
    boolean bNfs = false;

    String[] sOx = new String[3]; sOx[0] = sFiltr; sOx[1] = sCts;

    boolean[] bX = new boolean[4]; bX[0] = bRwXt; bX[1] = bDirXt; bX[2] = bIcs; bX[3] = bNfs;
    int[] iX = new int[5]; iX[0] = iCt; iX[1] = iSzXt; iX[2] = iSe; iX[3] = iMx;
    getFiles(sPath,new Copy().arrayCopy(sOx),cOut != null ? new Copy().arrayCopy(cOut) : null,new Copy().arrayCopy(iX),new Copy().arrayCopy(bX),v);
  }
  public Vector getFiles(String sPath, String[] sFilts, String[] cOut, int[] iC, boolean[] bXfpb) {
    Vector v = new Vector();
    getFiles(sPath,sFilts,cOut,iC,bXfpb,v);
    return v;
  }
  public void getFiles(String sPath, String[] sFilts, String[] cOut, int[] iC, boolean[] bXfpb, Vector v) {

    String[] sX = new String[4];
    sX[0] = sFilts[0];  //name filter
    // A null or empty list file keeps the names in v. A path sends them to that file, which is
    // deleted first.
    sX[1] = sFilts[1];  //list file
    sX[2] = sFilts[2];
    sX[3] = sPath;

    int[] iC0 = new Copy().arrayCopy(iC,5);
    int iSrt = iC0[0];
    String sF = sFilts[1];

    // Counts only means no names, just match count, total length and, in memory, the directory
    // count, stored as strings in that order.
    boolean bCounts = bXfpb.length > 3 ? bXfpb[3] : false; //counts only

    if (v == null) { v = new Vector(); }
    // The Vector passed in is emptied first. Null is allowed when the list goes to a file; a local
    // Vector is then used internally.
    v.setSize(0);

    FileOutputStream fOx = null;  BufferedOutputStream bOx = null;

    // NameFilter gets 2100 in slot 0 for any iSrt from 0 to 2100, iSrt itself otherwise, and 0
    // once names go to a list file.
    int iKeep = iSrt <= 2100 && iSrt >= 0 ? 2100 : iSrt;

    try{

    if(sF != null && sF.length() > 0) {   //list goes to file so large counts dont go into memory
      // When the list file cannot be created, sF becomes null and the listing falls back to the
      // Vector.
      try {
        rmFile(new File(sF));
        fOx = new FileOutputStream(sF);
        bOx = new BufferedOutputStream(fOx);
        iKeep = 0;
      } catch (Exception ex) { sF = null; try { if (bOx != null) { bOx.close(); } } catch (Exception ix) { } try { if (fOx != null) { fOx.close(); } } catch (Exception ix) { } bOx = null; }
    }

      Io io = new Io();

      iC0[0] = iKeep;
      NameFilter nf = new NameFilter(new Copy().arrayCopy(sX),cOut == null ? null : new Copy().arrayCopy(cOut),new Copy().arrayCopy(iC0),new Copy().arrayCopy(bXfpb),bOx);
      String[] sNames = new File(sPath).list(nf);

      if(bOx != null) { bOx.flush(); }

      int iM = nf.getMatchCount();
      int iDr = nf.getMatchDirs();
      long lSz = nf.getMatchLength();

      // File.list returns null for a missing or unreadable directory. Only an empty path gets the
      // retry on the current directory; any other failure ends as an empty listing.
      if(sNames == null && sPath.length() == 0) {
        sNames = new File(".").list(nf);  //empty path lists the current directory
        iM = nf.getMatchCount(); iDr = nf.getMatchDirs(); lSz = nf.getMatchLength();
      }
      if(sNames == null) {
        sNames = new String[0];
      }

      int iMax = sNames.length;
      if(! bCounts) { for(int isv = 0; isv < iMax; isv++) { v.addElement(sNames[isv]); } }

      sNames = null;
      if(bOx != null) {
        try { if (bOx != null) { bOx.close(); } } catch (Exception ex) { } try { if (fOx != null) { fOx.close(); } } catch (Exception ex) { } bOx = null;
        // Counts with a list file write match count and total length to the file, without the
        // directory count the in-memory branch adds.
        if (bCounts) {
          v.addElement(Integer.toString(iM)); v.addElement(Long.toString(lSz));
          io.writeInputFile(sF,v); v.setSize(0); v.trimToSize();
        } else {
          // Below 10000 matches the file is read back, sorted with iSrt and written again. At
          // 10000 or more it is only rewritten when iSrt is positive, through the reading overload
          // that takes iSrt.
          if(iM < 10000) {
            io.readInputFile(sF,v); io.sortNames(v,iSrt); io.writeInputFile(sF,v); v.setSize(0); v.trimToSize();
          } else {
            if (iSrt > 0) { io.readInputFile(sF,iSrt,v); io.writeInputFile(sF,v); v.setSize(0); v.trimToSize(); }
          }
        }
      } else {
        if (bCounts) {
          v.addElement(Integer.toString(iM)); v.addElement(Long.toString(lSz)); v.addElement(Integer.toString(iDr));
        } else {
          // In-memory lists of 10000 matches or more keep the order File.list gave.
          if(iM < 10000) { io.sortNames(v,iSrt); }
        }
      }

    } catch (Exception ex) {
      tX.text("getFiles:"+ex.toString(),true,null);
    }

    try { if (bOx != null) { bOx.close(); } } catch (Exception ex) { } try { if (fOx != null) { fOx.close(); } } catch (Exception ex) { } bOx = null;
  }

  /** getFilesAll() returns the full file listing in memory
  * @param sPath in path to list
  * @param sFiltr in name filter
  * @return Vector of names
  */
  public Vector getFilesAll(String sPath, String sFiltr) {
    String sCts = null; int iCt = 0; int iSzXt = 0; boolean bDirXt = false; int iSe = -1;
    int iMx = -1; String[] cOut = null; boolean bIcs = false; boolean bNfs = false;
    String[] sOx = new String[3]; sOx[0] = sFiltr; sOx[1] = sCts;
    boolean bRwXt = true;
    boolean[] bX = new boolean[4]; bX[0] = bRwXt; bX[1] = bDirXt; bX[2] = bIcs; bX[3] = bNfs;
    int[] iX = new int[4]; iX[0] = iCt; iX[1] = iSzXt; iX[2] = iSe; iX[3] = iMx;
    Vector v = new Vector(); getFiles(sPath,new Copy().arrayCopy(sOx),cOut != null ? new Copy().arrayCopy(cOut) : null,new Copy().arrayCopy(iX),new Copy().arrayCopy(bX),v);
    return v;
  }

  /** getFilesCounts() loads file count, total length and directory count into lOutr[0..2]
  * @param sPath in path to list
  */
  public void getFilesCounts(String sPath, String sFilt, long[] lOutr) {
    // bNfs true makes this a counts query, so v holds match count, total length and directory
    // count as strings.
    Vector v = getFiles(sPath,sFilt,null,-1,false,0,true,0,null,false,true,-1);
    try{
      if(lOutr == null || lOutr.length < 3) {
        lOutr = new long[3];
      }
      if(v.size() > 1) {
        lOutr[0] = (new Long((String)v.elementAt(0))).longValue();
        lOutr[1] = (new Long((String)v.elementAt(1))).longValue();
        lOutr[2] = (new Long((String)v.elementAt(2))).longValue();
      }
    } catch (Exception ex) { }
    v = null;
  }

  /** getFilesDirs() recursively writes the sub directories of sPath to rBufr, one per line
  *
  * @param rBufr output stream
  * @param sPath path to read directories from
  * @param sLst prefix of the temporary list files
  * @param iRcv depth limit, 0 or less for no limit
  * @param cDirNames directory names to write, null for all
  * @param cExcl names passed to the listing filter
  */
  public void getFilesDirs(BufferedOutputStream rBufr, String sPath, String sLst, int[] iCou, Io io, int iRcv, int iDep,String[] cDirNames,String[] cExcl) {

    String sFilt="*", sDest=null; int iMax=-1; boolean bNoDirs=false;
    // Each call takes the next number from iCou, so nested calls write to different list files
    // under the same prefix. Each call's file is removed when that call ends.
    String sCts = null, sFs = "_"+Integer.toString(++iCou[0])+"_d_ebcx";

    sDest = sLst+ sFs; boolean bCounts=false; int iLmax=-1; boolean bFiles=false; boolean bIcs=true; int iSech=-1;
    String sFilts[] = new String[3]; sFilts[0]=sFilt; sFilts[1]=sDest; sFilts[2]=sCts;
    int[] iCo = new int[4]; iCo[0] = iMax; iCo[1] = 0; iCo[2] = iLmax; iCo[3] = iSech;
    boolean[] bX = new boolean[4]; bX[0] = bFiles; bX[1] = bNoDirs; bX[2] = bIcs; bX[3] = bCounts;
    getFiles(sPath,new Copy().arrayCopy(sFilts),cExcl == null ? null : new Copy().arrayCopy(cExcl),new Copy().arrayCopy(iCo),new Copy().arrayCopy(bX),null);

    try {
      Thread.sleep(4);

      int cnt=0, iCnt=32*1024, iAr = 0, iAx = 0;
      String sDir = "";
      byte[] b = new byte[iCnt];
      boolean bLine = false;

      FileBuffer rBufs = new FileBuffer();
      if (rBufs.init(sDest,65536,160,256)) {
      while((iAr=rBufs.setRead()) > -1) {  //-1 at end of file

        byte bAr = rBufs.buf[iAr];
        // A line ends at CR or at LF. An LF right after a CR in the buffer is skipped, so CRLF
        // ends one line. A line of 32k chars without an end is cut there.
        if(bAr == CR || bAr == NL ) {
          if(bAr == CR) {
            // sDir is the listed name under sPath with a separator on end, the form the recursive
            // call expects as its path.
            bLine = true; sDir = sPath+new String(b,0,iAx)+File.separator;iAx = 0;
          } else {
            if(iAr == 0 || rBufs.buf[iAr-1] != CR) { bLine = true; sDir = sPath+new String(b,0,iAx)+File.separator;iAx = 0; }
          }
        } else {
          b[iAx++] = bAr;
          if(iAx == iCnt) { bLine = true; sDir = sPath+new String(b,0,iAx)+File.separator;iAx = 0; }
        }

        if(bLine) {
          bLine = false;
          if(cDirNames == null) {
            byte[] bC = (sDir + EOL).getBytes();
            rBufr.write(bC,0,bC.length);
          } else {
            // sDir ends with a separator and empty items are kept, so the second to last item is
            // the directory's own name.
            String[] sParts = stringToArray(sDir,File.separatorChar,0,true);
            String sFsub = sParts[sParts.length-2]; boolean bSeek = true;
            for(int ize = 0; ize < cDirNames.length && bSeek; ize++) {
              if(sFsub.equals(cDirNames[ize])) { bSeek=false;
                byte[] bC = (sDir + EOL).getBytes();
                rBufr.write(bC,0,bC.length);
              }
            }
          }

          // iRcv above 0 stops recursion below that depth. iDep counts from 1 at the top call made
          // by getFilesRecursive.
          boolean bC = true; if (iRcv > 0) { if (iDep + 1 > iRcv) { bC = false; } }
          if (bC) {
            getFilesDirs(rBufr,sDir,sLst,iCou,io,iRcv,iDep+1,cDirNames,cExcl);
          }
          if (cnt++ > 400) { cnt = 0; Thread.sleep(20); }
        }
      }

      // The last name in the list file may have no line end; it is handled the same way here.
      if(iAx > 0) {
        sDir = sPath+new String(b,0,iAx)+File.separator;iAx = 0;
        if(cDirNames == null) {
          byte[] bC = (sDir + EOL).getBytes();
          rBufr.write(bC,0,bC.length);
        } else {
          String[] sParts = stringToArray(sDir,File.separatorChar,0,true);
          String sFsub = sParts[sParts.length-2]; boolean bSeek = true;
          for(int ize = 0; ize < cDirNames.length && bSeek; ize++) {
            if(sFsub.equals(cDirNames[ize])) { bSeek=false;
              byte[] bC = (sDir + EOL).getBytes();
              rBufr.write(bC,0,bC.length);
            }
          }
        }

        boolean bC = true; if (iRcv > 0) { if (iDep + 1 > iRcv) { bC = false; } }
        if (bC) {
          getFilesDirs(rBufr,sDir,sLst,iCou,io,iRcv,iDep+1,cDirNames,cExcl);
        }
      }

      }
        rBufs.close();
    } catch (Exception e) {
    }

    File f = new File(sDest); rmFile(f);

  }

  //one level of sub directories
  public Vector getFilesDirs(String sPath) {
    String sFilt="*", sDest=null; String[] cExcl=null; int iMax=0; int iDays=0; boolean bNoDirs=false;
    boolean bCounts=false; int iLmax=0; boolean bFiles=false; boolean bIcs=true; int iSech=-1;
    String sCts = null;
    String sFilts[] = new String[3]; sFilts[0]=sFilt; sFilts[1]=sDest; sFilts[2]=sCts;
    int[] iCo = new int[4]; iCo[0] = iMax; iCo[1] = iDays; iCo[2] = iLmax; iCo[3] = iSech;
    boolean[] bX = new boolean[4]; bX[0] = bFiles; bX[1] = bNoDirs; bX[2] = bIcs; bX[3] = bCounts;
    Vector v = new Vector(); getFiles(sPath,new Copy().arrayCopy(sFilts),cExcl == null ? null : new Copy().arrayCopy(cExcl),new Copy().arrayCopy(iCo),new Copy().arrayCopy(bX),v);
    return v;
  }

  /** getFilesList() writes the files of sPath, with path, to rBufr one per line
  *
  * @param rBufr output stream
  * @param sPath path to read files from
  * @param sLst prefix of the temporary list file
  */
  public void getFilesList(BufferedOutputStream rBufr, String sPath, String sLst,int[] iCou,Io io,int iDays,String[] cExcl) {
    getFilesList(rBufr,sPath, sLst,iCou,io,iDays,cExcl,"*");
  }
  public void getFilesList(BufferedOutputStream rBufr, String sPath, String sLst,int[] iCou,Io io,int iDays,String[] cExcl,String sFilt) {

    String sDest=null; boolean bNoDirs=false;
    String sCts = null, sFs = "_"+Integer.toString(++iCou[0])+"_f_ebcx";
    boolean bIcs=false; boolean bFiles=true; boolean bCounts=false; int iSech=-1; int iLmax=-1;
    sDest = sLst + sFs;
    String sFilts[] = new String[3]; sFilts[0]=sFilt; sFilts[1]=sDest; sFilts[2]=sCts;
    int[] iCo = new int[4]; iCo[0] = iSech; iCo[1] = iDays; iCo[2] = iLmax; iCo[3] = iSech;
    boolean[] bX = new boolean[4]; bX[0] = bFiles; bX[1] = bNoDirs; bX[2] = bIcs; bX[3] = bCounts;
    getFiles(sPath,new Copy().arrayCopy(sFilts),cExcl == null ? null : new Copy().arrayCopy(cExcl),new Copy().arrayCopy(iCo),new Copy().arrayCopy(bX),null);

    InputStreamReader fIn = null; BufferedReader bIn = null;
    try {
      int iCnt = 0;
      Thread.sleep(4);
      fIn = new FileReader(sDest); bIn = new BufferedReader(fIn,16384);
      String sLin;
      while ((sLin = bIn.readLine()) != null) {

        // Each line is a name inside sPath, so sPath must already end with a separator.
        byte[] bC = (sPath + sLin + EOL).getBytes();
        rBufr.write(bC,0,bC.length);

        if (iCnt++ > 400) { iCnt = 0; rBufr.flush(); }

      }

    } catch (Exception e) {
    }

    try{ bIn.close(); } catch (Exception e) {}
    try{ fIn.close(); } catch (Exception e) {}
    File f = new File(sDest); rmFile(f);

  }

  /** getFilesRecursive() writes the directories below sPath and their files to rBufr
  *
  * @param sPath root path
  * @param bWrote when true the directory lines are not written
  * @param bFWrt when true the files are not listed
  * @param rBufr output stream
  * @param sRel where the temporary list files go, null for sPath
  * @param iSizr directory depth limit
  * @param cDirNames directory names to write, null for all
  * @param iRcv passed to the file listing
  * @param cExcl names passed to the file listing filter
  * @param cDirExcl names passed to the directory listing filter
  * @param sFilt file name filter
  */
  public void getFilesRecursive(String sPath, boolean bWrote, boolean bFWrt, BufferedOutputStream rBufr, String sRel, int iSizr, String[] cDirNames, int iRcv, String[] cExcl, String[] cDirExcl) {
    getFilesRecursive(sPath, bWrote, bFWrt, rBufr, sRel, iSizr, cDirNames, iRcv, cExcl, cDirExcl, "*");
  }
  public void getFilesRecursive(String sPath, boolean bWrote, boolean bFWrt, BufferedOutputStream rBufr, String sRel, int iSizr, String[] cDirNames, int iRcv, String[] cExcl, String[] cDirExcl, String sFilt) {

    FileOutputStream fOut = null; BufferedOutputStream bOut = null; String sDset = null;
    try {

      // Separators are made native and one is added on end, since the lists build child paths by
      // plain concatenation.
      sPath = setPath(sPath); if(sPath.length() > 0 && sPath.charAt(sPath.length()-1) != File.separatorChar) { sPath = sPath + File.separator; }

      String sRel0 = sPath; if(sRel != null) { sRel0 = sRel; }

      // Temp list files are named from the current millis, go under sRel (or sPath when sRel is
      // null), and are removed at the end, also after a failure.
      String sFs = "list_"+Long.toString(System.currentTimeMillis());
      String sDest = sRel0+ sFs;  //prefix of the list files
      int[] iCou = new int[1]; iCou[0] = 0;

      sDset = sDest + "_d_ebcx";
      File fX = new File( sDset ); rmFile(fX);
      fOut = new FileOutputStream(sDset);
      bOut = new BufferedOutputStream(fOut);
      Io io = new Io();

      // The root itself is the first line of the directory list, but only when no directory names
      // are given.
      if (cDirNames == null && new File(sPath).isDirectory()) {
        byte[] bC = (sPath + EOL).getBytes();
        bOut.write(bC,0,bC.length);
      }

      // With iSizr 1 and files wanted, only the root is listed and its sub directories are not
      // walked.
      if (iSizr != 1 || bFWrt) {
        getFilesDirs(bOut,sPath,sDest,iCou,io,iSizr,1,cDirNames,cDirExcl);
      }

      try { bOut.flush(); } catch (Exception e) {}
      try { bOut.close(); } catch (Exception e) {}
      try { fOut.close(); } catch (Exception e) {}

      //read the directory list back
      long[] lOff = io.getOffL(sDset); IoFile iFl = io.openIoFile(sDset); String sLin = null;
      while ((sLin = io.readLineFile(iFl,lOff)) != null){
        if (sLin.length() > 0) {

          if (! bWrote) {
            byte[] bC = (sLin + EOL).getBytes();
            rBufr.write(bC,0,bC.length);
          }

          if (! bFWrt) {
            getFilesList(rBufr,sLin, sDest,iCou,io,iRcv,cExcl,sFilt);
          }

        }
      }
      if (iFl != null) { iFl.close(); }

      File f = new File(sDset); rmFile(f);

    } catch (Exception e) {
    }

    if (sDset != null) { rmFile(new File(sDset)); }

  }

  /** getFloat() used to convert strings into a float
  * @param string of numbers
  */
  public float getFloat(String sF) {
    float fRel = 0f;
    try {
    sF = unPadNum(sF);
    if (sF.length() > 0) { fRel = (new Float(sF)).floatValue(); }
    } catch (Exception e) { }
    return fRel;
  }

  /** getGuid() returns 32 random upper case hex digits in GUID layout 8-4-4-4-12
  */
  public String getGuid() {
    byte[] buf = new byte[16];
    rand.nextBytes(buf);
    // BigInteger.toString(16) drops leading zeros, so the length varies. Appending "a" and
    // doubling guarantees at least 32 chars before the string is cut into the layout. The "a"
    // lands inside the first 32 only when the number has fewer than 32 hex digits.
    BigInteger bigInteger = new BigInteger(256, rand);
    String sRet = bigInteger.toString(16) + "a";
    while (sRet.length() < 32) { sRet = sRet + sRet;  }
    sRet = textToUpper(sRet);
    sRet = sRet.substring(0,8) + "-"+ sRet.substring(8,12) + "-"+ sRet.substring(12,16) + "-"+ sRet.substring(16,20) + "-"+ sRet.substring(20,32);
    return sRet;
  }

  /**
  * getInt() used to convert strings into an integer
  * @param string of numbers
  */
  public int getInt(String sI) {
    int iRel = 0;
    try {
    // Anything after a '.' is dropped without rounding, so "12.9" gives 12. Unparseable or
    // overflowing text gives 0.
    sI = unPadNum(sI); int ii = sI.indexOf(".");
    if (ii > -1) { sI = sI.substring(0,ii); }
    if (sI.length() > 0) { iRel = (new Integer(sI)).intValue(); }
    } catch (Exception e) { }
    return iRel;
  }

  /**
  * getLong() used to convert strings into a long
  * @param string of numbers
  */
  public long getLong(String sL) {
    long lRel = 0;
    try {
    // Same rules as getInt within the long range.
    sL = unPadNum(sL); int ii = sL.indexOf(".");
    if (ii > -1) { sL = sL.substring(0,ii); }
    if (sL.length() > 0) { lRel = (new Long(sL)).longValue(); }
    } catch (Exception e) { }
    return lRel;
  }

  public String getParentPath() {  return getParentPath(""); } // parent of the working directory, with separator on end
  public String getParentPath(String sPth) {  //parent directory with separator on end, keeps a drive letter
    String sDrv = "";
    // The drive letter is set aside while the path is resolved, and it is put back on the result
    // unless the parent already has one.
    if (sPth.length() > 1) { if (sPth.charAt(1) == ':') { sDrv=sPth.substring(0,2); sPth=sPth.substring(2,sPth.length()); } }
    String sAbs = new File(sPth).getAbsolutePath();
    String sOs = File.separator;
    sPth = new File(sAbs).getParent();
    if (sPth != null) { if (sPth.equals(sAbs.substring(0,sAbs.length()-1))) {  sPth = new File(sPth).getParent(); } }
    // With no parent, as at a root, the result is just the drive and a separator.
    if (sPth == null) { return sDrv + sOs; }
    if (sPth.length() > 1) { if (sPth.charAt(1) == ':') { sDrv = ""; } }
    if (sPth.length() > 0) { if (sPth.charAt(sPth.length()-1) == File.separatorChar) { return sDrv + sPth; } }
    return sDrv+sPth+sOs;
  }
  public String getParentPath(String sExt, boolean bXo) {  //parent path plus sExt, separator added when bXo
    String sOs = File.separator;
    String sPth = getParentPath(); sPth = sPth + sExt;
    if (bXo) { sPth = sPth + sOs; }
    return sPth;
  }

  /**
  * getUtfData() convert UTF8 byte[] to string
  * @param byte array
  */
  public String getUtfData(byte[] b) { String sRet = "";
  try{ sRet = new String(b,"UTF8"); }catch(Exception e){}
  return sRet; }
  public String getUtfData(byte[] b, int off, int len) { String sRet = "";
  try{ sRet = new String(b,off,len,"UTF8"); }catch(Exception e){}
  return sRet; }

  public String[] initStr(int iSiz) { String[] cOut = new String[iSiz]; for(int i=0;i<iSiz;i++) { cOut[i] = ""; }  return new Copy().arrayCopy(cOut); }
  public String[][] initStrArray(int iM, int iN) { String[][] cOut = new String[iM][]; for(int i=0;i<iM;i++) { cOut[i] = initStr(iN); } return new Copy().arrayCopy(cOut); }

  /**
  * intBtoS16() bytes to lower case hex string
  * 0xff -> "ff"
  * @param byte array
  * @return string
  */
  public String intBtoS16(byte[] b)
  {
    byte[] cToB = new byte[b.length*2];
    String sRet = "";

    // The digit table is static and filled on first use, so all instances share it.
    if (btoc.length == 0)
    {
      btoc = new byte[16];
      btoc[0] = (byte) '0'; btoc[1] = (byte) '1'; btoc[2] = (byte) '2'; btoc[3] = (byte) '3';
      btoc[4] = (byte) '4'; btoc[5] = (byte) '5'; btoc[6] = (byte) '6'; btoc[7] = (byte) '7';
      btoc[8] = (byte) '8'; btoc[9] = (byte) '9'; btoc[10]= (byte)'a';  btoc[11]= (byte) 'b';
      btoc[12]= (byte) 'c'; btoc[13]= (byte) 'd'; btoc[14]= (byte) 'e'; btoc[15]= (byte) 'f';
    }

    int jte = 0;
    for (int i = 0; i < b.length; i++) {
        // The byte is widened to int with its sign before the shift, so the mask is what keeps
        // only the high nibble: 0xAB gives 'a' then 'b'.
        int iHi = (b[i] >>> 4) & 0x0f;
        int iLo = b[i] & 0x0f;
        cToB[jte++] = btoc[iHi];
        cToB[jte++] = btoc[iLo];
    }

    try{
    sRet = new String(cToB,"UTF8");
    } catch(Exception e) {}
    return sRet;
  }

  /**
  * intStoB16() lower case hex string to bytes
  * "ff" -> 0xff
  * @param string
  * @return byte array
  */
  public byte[] intStoB16(String sIn) {
    byte[] bIn = null;
    byte[] bRet;

    try{ bIn = sIn.getBytes("UTF8"); } catch(Exception e){}

    bRet = new byte[bIn.length/2];

    if(ctob.length == 0) {
      ctob = new byte[103];
      ctob[48] = 0x00; ctob[49] = 0x01; ctob[50] = 0x02; ctob[51] = 0x03;
      ctob[52] = 0x04; ctob[53] = 0x05; ctob[54] = 0x06; ctob[55] = 0x07;
      ctob[56] = 0x08; ctob[57] = 0x09; ctob[97] = 0x0a; ctob[98] = 0x0b;
      ctob[99] = 0x0c; ctob[100] = 0x0d; ctob[101] = 0x0e; ctob[102] = 0x0f;
    }

    byte b1=0x00; byte b2=0x00; int jte=0;
    for(int i=0; i < bIn.length; ) {
      // Two chars make one byte, high nibble first, so "1f" gives 31.
      b1 = ctob[bIn[i++]];
      b2 = ctob[bIn[i++]];
      bRet[jte++] = (byte) ((b1 << 4) | b2);
    }

    return new Copy().arrayCopy(bRet);
  }

  /**
  * isAltChar() return if bC is in byte array
  * @param byte
  * @param byte array to check
  */
  public boolean isAltChar(byte bC, byte[] bAr) {
    boolean bRet = false;
    if (bAr == null) { return bRet; }
    try {
      for (int i = 0; i < bAr.length && bRet == false; i++) {
        if (bAr[i] == bC) { bRet = true; }
      }
    } catch (Exception ex) {
    }
    return bRet;
  }

  /**
  * isDigit() return if byte is an ascii digit
  * @param byte
  */
  public boolean isDigit(byte bD) {
    int iT = -1;
    iT = 255 & bD;
    if(iT > 47 && iT < 58) { return true; }
    return false;
  }
  public boolean isDigit(String sD) {
    boolean bD = true;
    byte[] b = sD.getBytes();
    for(int ii=0; ii < b.length && bD; ii++) {
      if (! isDigit(b[ii]) ) { bD = false; }
    }
    return bD;
  }

  /**
  * isEqual() tell if bytes all equal, sizes must match
  * @param byteArray
  * @param offset
  * @param size
  * @param byteArray2
  * @param offset2
  * @param size2
  */
  public boolean isEqual(byte[] bSrc, int iOfs, int iLen, byte[] bTrg, int iOft, int iLen1) {

    boolean bEq = false;

    // Lengths must match, and an empty source never equals anything, not even another empty array.
    if (iLen == iLen1 && bSrc.length >= 1) {
      bEq = true;
      for(int i=iOfs, ii=iOft, iT = (i + iLen); i < iT && bEq; ) {
        if (bSrc[i++] != bTrg[ii++]) { bEq = false; }
      }
    }

    return bEq;

  }
  public boolean isEqual(byte[] bSrc, byte[] bTrg) {
    return isEqual(bSrc,0,bSrc.length,bTrg,0,bTrg.length);
  }

  /**
  * isFileReady() waits for a file to become writeable
  * @param sFile
  */
  public boolean isFileReady(String sFile) {
    return isFileReady(sFile,3);
  }
  public boolean isFileReady(String sFile, int iSecs) {

    boolean bBfr = false, bStp = false;

    try {

    iSecs = iSecs > 5 ? 5 : iSecs; int iW = 0;
    // Fewer seconds means more tries. iSecs below 1 tries 21 times with only 30 ms between, 1 or 2
    // tries 6 times, 3 tries twice, and 4 or 5 tries once. Values above 5 are cut to 5, and each
    // try first sleeps iSecs * 950 ms.
    if (iSecs < 1) { iW = 21; } else { if (iSecs < 3) { iW = 6; } else { if (iSecs < 4) { iW = 2; } else { if (iSecs < 6) { iW = 1; } } } }

      File f = new File(sFile);
      if (f.isFile()) {
        int i = 0;
        while (i < iW && bStp == false) {
          i++; if (iSecs > 0) { Thread.sleep(iSecs*950); }  //delay
          if (f.canWrite()) { bStp = true; } else { Thread.sleep(30); }
        }
        // True when the file became writeable or all tries ran out. False only when the path is
        // not a file or a sleep failed.
        if (i == iW || bStp) { bBfr = true; }
      }
      f = null;

    } catch (Exception ex) { }

    return bBfr;

  }

  /**
  * isFileWriteable() waits up to iSecs seconds for a file to become writeable
  * @param sFile
  */
  public boolean isFileWriteable(String sFile, int iSecs) {

    boolean bBfr = false, bStp = false;

    try {

      File f = new File(sFile);
      if (f.isFile()) {
        // Zero or negative iSecs gets 3 tries. Each failed try waits 950 ms, so the whole wait is
        // about iSecs seconds.
        for(int i = 0, iT = iSecs < 1 ? 3 : iSecs; i < iT && bStp == false; ) {
          i++; if (f.canWrite()) { bStp = true; bBfr = true; } else { Thread.sleep(950); }
        }
      }
      f = null;

    } catch (Exception ex) { }

    return bBfr;

  }

  /**
  * isIpMatch() true when the address, or its network with trailing parts set to 0, is a key of the table
  * @param hIpl allowed addresses
  * @param sIP address to check
  */
  public boolean isIpMatch(Hashtable hIpl, String sIP) {

    if (hIpl == null || hIpl.size() == 0) { return false; }

    String[] sIPl = stringToArray(sIP,'.',4,true);
    for(int id=0; id < sIPl.length; id++) { sIPl[id] = Integer.toString(getInt(sIPl[id])); sIP = appnd(sIPl,"."); }

    boolean bOk = false;

    try {
      Long lr = null;
      lr = (Long)hIpl.get(sIP);
      // The network keys are tried next, most specific first: a.b.c.0, then a.b.0.0, then a.0.0.0.
      // A matching key whose value is not a Long makes the lookup fail and returns false.
      if (lr == null) {
        sIPl = stringToArray(sIP,'.',4,true);
        lr = (Long)hIpl.get(sIPl[0]+"."+sIPl[1]+"."+sIPl[2]+"."+"0");
        if (lr == null) {
          lr = (Long)hIpl.get(sIPl[0]+"."+sIPl[1]+"."+"0"+"."+"0");
          if (lr == null) {
            lr = (Long)hIpl.get(sIPl[0]+"."+"0"+"."+"0"+"."+"0");
          }
        }
      }
      if(lr != null) {
        bOk = true;
      }

    } catch (Exception ex) { }

    return bOk;

  }

  public boolean isIpMatch(Vector v, String sIp) {
    if (v == null || v.size() == 0) { return false; }
    // All entries share one timestamp value; only their presence as keys is used.
    Hashtable ht = new Hashtable(); Long lv = new Long(System.currentTimeMillis());
    for (int i = 0; i < v.size(); i++) {
      try{ ht.put((String)v.elementAt(i),lv); }catch(Exception e){ }
    }
    boolean bRet = isIpMatch(ht,sIp);
    ht = null; lv = null;
    return bRet;
  }

  /**
  * isLetter() return if byte is an ascii letter
  * @param byte to test
  */
  public boolean isLetter(byte bC) {
    int iT = 255 & bC;
    if(iT > 64 && iT < 91) {  return true; }
    if(iT > 96 && iT < 123) {  return true; }
    return false;
  }
  public boolean isLetter(String sAlp) {
    boolean bAlp = true;
    byte[] b = sAlp.getBytes();
    for(int ii=0; ii < b.length && bAlp; ii++) {
      if (! isLetter(b[ii]) ) { bAlp = false; }
    }
    return bAlp;
  }

  /**
  * isLetterOrDigit() return if byte is an ascii letter or digit
  * @param byte to test
  */
  public boolean isLetterOrDigit(byte bC) {
    if (isDigit(bC)) { return true; }
    if (isLetter(bC)) { return true; }
    return false;
  }

  public boolean isSameFile(String sFrom, String sTo) {
    boolean bSame = true;
    if (sFrom.equals(sTo)) { return bSame; }
    Io io = new Io(); String sPwd = io.pwd();
    String[] sOx = new String[2];
    // A path without a directory part is taken relative to the working directory before comparing.
    separatePath(sFrom,sOx); if (sOx[0].length() == 0) { sOx[0] = sPwd; } String sFromPath = sOx[0]+sOx[1];
    separatePath(sTo,sOx); if (sOx[0].length() == 0) { sOx[0] = sPwd; } String sToPath = sOx[0]+sOx[1];

    String sPwdDrv = ""; if (sPwd.length() > 1) { if (sPwd.charAt(1) == ':') { sPwdDrv = sPwd.substring(0,2); } }
    String sFromDrv = ""; if (sFromPath.length() > 1) { if (sFromPath.charAt(1) == ':') { sFromDrv = sFromPath.substring(0,2); } }
    String sToDrv = ""; if (sToPath.length() > 1) { if (sToPath.charAt(1) == ':') { sToDrv = sToPath.substring(0,2); } }
    // When either side has a drive letter and the working directory has one too, the side without
    // a drive gets the working drive.
    if ((sFromDrv.length() > 0 || sToDrv.length() > 0) && sPwdDrv.length() > 0) {
      if (sFromDrv.length() == 0) { sFromPath = sPwdDrv+sFromPath; }
      if (sToDrv.length() == 0) { sToPath = sPwdDrv+sToPath; }
    }

    if (sFromPath.equals(sToPath)) { return bSame; }
    bSame = false;
    // Paths equal only when case is ignored are the same file only if both exist with the same
    // length and the same first 256 bytes. Any read failure leaves false.
    if (! textToUpper(sFromPath).equals(textToUpper(sToPath))) { return bSame; }

    //paths differ only in case, compare length and first bytes
    FileInputStream fIn = null, fIx = null; long l1=0,lF=0;
    try {
    File fFrom = new File(sFromPath), fTo = new File(sToPath);

    if (! fFrom.isFile()) { return bSame; }
    if (! fTo.isFile()) { return bSame; }

    lF = fFrom.length(); if (lF != fTo.length()) { return bSame; }
    l1 = 256; if (lF < l1) { l1 = lF; }

    fIn = new FileInputStream(fFrom);
    fIx = new FileInputStream(fTo);

    byte[] bFrom = new byte[(int) l1];
    byte[] bTo = new byte[(int) l1];
    fIn.read(bFrom);
    fIx.read(bTo);

    Array a = new Array();
    bSame = a.isEqual(bFrom,bTo);

    } catch (Exception ex) { }

    if (fIn != null) { try { fIn.close(); } catch (Exception ex) { } }
    if (fIx != null) { try { fIx.close(); } catch (Exception ex) { } }

    return bSame;
  }

  /**
  * makeA() strip out non letters
  * @param string
  * @param allowed chars
  */
  public String makeA(String sA) { return makeA(sA,null); }
  public String makeA(String sA, byte[] bAlw) {
    if (sA == null || sA.length() == 0) { return ""; }
    StringBuffer sBuf = new StringBuffer();
    byte[] b = sA.getBytes();
    for(int ii = 0; ii < b.length; ii++) {
      if (isLetter(b[ii]) || isAltChar(b[ii],bAlw)) { sBuf.append(new String(b,ii,1)); }
    }
    return sBuf.toString();
  }
  public String[] makeA(String[] sA) {
    if (sA == null) { sA = new String[0]; }
    String[] sOu = new String[sA.length];
    for(int ii = 0; ii < sA.length; ii++) {
      sOu[ii] = makeA(sA[ii],null);
    }
    return new Copy().arrayCopy(sOu);
  }

  /**
  * makeAN() strip out non letters and non digits
  * @param string
  * @param allowed chars
  */
  public String makeAN(String sA) { return makeAN(sA,null); }
  public String makeAN(String sA, byte[] bAlw) {
    if (sA == null || sA.length() == 0) { return ""; }
    StringBuffer sBuf = new StringBuffer();
    byte[] b = sA.getBytes();
    for(int ii = 0; ii < b.length; ii++) {
      if (isLetterOrDigit(b[ii]) || isAltChar(b[ii],bAlw)) { sBuf.append(new String(b,ii,1)); }
    }
    return sBuf.toString();
  }
  public String[] makeAN(String[] sA) {
    if (sA == null) { sA = new String[0]; }
    String[] sOu = new String[sA.length];
    for(int ii = 0; ii < sA.length; ii++) {
      sOu[ii] = makeAN(sA[ii],null);
    }
    return new Copy().arrayCopy(sOu);
  }

  /**
  * makeN() strip out non digits
  * @param string
  * @param allowed chars
  */
  public String makeN(String sN) { return makeN(sN,null); }
  public String makeN(String sN, byte[] bAlw) {
    if (sN == null || sN.length() == 0) {
      return "";
    } else {
      StringBuffer sBuf = new StringBuffer();
      byte[] b = sN.getBytes();
      for(int ii = 0; ii < b.length; ii++) {
        if (isDigit(b[ii]) || isAltChar(b[ii],bAlw)) { sBuf.append(new String(b,ii,1)); }
      }
      return sBuf.toString();
    }
  }
  public String[] makeN(String[] sN) {
    if (sN == null) { sN = new String[0]; }
    String[] sOu = new String[sN.length];
    for(int ii = 0; ii < sN.length; ii++) {
      sOu[ii] = makeN(sN[ii],null);
    }
    return new Copy().arrayCopy(sOu);
  }

  /**
  * makeX() keep only printable ascii
  */
  public String makeX(String sX) {
    if (sX == null || sX.length() == 0) { return ""; }
    StringBuffer sBuf = new StringBuffer();
    byte[] b = sX.getBytes(); int iT = 0;
    for(int ii = 0; ii < b.length; ii++) {
      iT = 255 & b[ii];
      if (iT > 31 && iT < 127) { sBuf.append(new String(b,ii,1)); }
    }
    return sBuf.toString();
  }

  /**
  * mkdirs() make directory and parents, returns the directory with separator on end
  * @param string
  */
  public String mkdirs(String sF) {

    if (sF == null || sF.length() == 0) { return ""; }

    sF = setPath(sF);

    // Everything from a '*' on is dropped, so a wildcard path creates only its fixed directory
    // part.
    int ii = sF.indexOf("*");
    if (ii > -1) { sF = sF.substring(0,ii); }

    char cS = File.separatorChar;
    String sS = File.separator;

    if (sF.charAt(sF.length()-1) != cS) { sF = sF + sS; }

    // A path holding two backslashes in a row is returned as it is, with no directories made.
    if (sF.indexOf("\\\\") < 0) {  //skip network paths

    String[] sDirs = new String[200]; separatePath(sF,sDirs); sF = sDirs[0];

    int iCnt = stringToArray(sF,cS,0,true, sDirs);

    String sDir = "";
    for (int ckDir = 0; ckDir < iCnt; ckDir++) {
      if (sDirs[ckDir].length() > 0) {
        if (ckDir > 0) { sDir = sDir + sS; }
        sDir = sDir + sDirs[ckDir];
        File f = new File(sDir);
        if (! f.isDirectory()) {
          boolean bDic = false;
          // Each missing level gets up to 5 tries, with 20 ms after each and a further 200 ms
          // after a failure.
          for(int i=0;i<5&& ! bDic; i++) {
            bDic = f.mkdirs();
            try{ Thread.sleep(20); if (! bDic) { System.out.println("failed creating dir: "+ sDir); Thread.sleep(200); } }catch(Exception e){}
          }
        }
        sF = sDir + sS;
      }
    }

    }

    return sF;

  }

  public String mkparent(String sF) {
    String[] sCfd = new String[2];
    separatePath(sF, sCfd);
    String sOut = mkpath(getParentPath(sCfd[0]));
    sCfd = null;
    return sOut;
  }

  /**
  * mkpath() makes the directories of a file path and returns the path
  *
  * @param string
  */
  public String mkpath(String sF)
  {
    if (sF == null || sF.length() == 0) { return ""; }
    sF = setPath(sF);
    String[] sDirs = new String[2]; separatePath(sF,sDirs); String sFl = sDirs[0], sFn = sDirs[1];
    if (sFl.indexOf("\\\\") < 0) {  //skip network paths
    char cS = File.separatorChar;
    String sS = File.separator;
    sDirs = stringToArray(sFl,cS,0,true);
    String sDir = ""; for (int i = 0; i < sDirs.length; i++) {
      if (sDirs[i].length() > 0) {
        if (i > 0) { sDir = sDir + sS; }
        sDir = sDir + sDirs[i];
        File f = new File(sDir);
        if (! f.isDirectory()) {
          f.mkdirs();
        }
        sFl = sDir + sS;
      }
    }
    sDirs = null;
    }
    // The directories are made but not checked; the file name is appended back unchanged.
    sF = sFl + sFn;
    return sF;
  }

  public boolean moveFile(String sFrom, String sTo) {

    boolean bMoved = false;
    separatePath(sTo);
    String sTop = filePath; String sFn = fileName;
    sTop = mkdirs(sTop);
    Io io = new Io();
    io.writeFileBuffered(sFrom,sTop+sFn);
    File fX = new File(sTop+sFn);
    // Success is judged only by the target existing, and then the source is removed. Otherwise the
    // byte copy with a temp file takes over and also removes the source.
    if (fX.isFile()) { bMoved = true; rmFile(new File(sFrom)); }
    if (! bMoved) {
      System.out.println("moveFile Buffered did not work: "+ sFrom +" "+ sTo);
      return copyFile(sFrom,sTo,false,true,0,0);
    }
    return bMoved;

  }

  /**
   * Cuts or zero-fills to iChk decimals without rounding. "1.2345" with 2 gives "1.23", "5" with 2
   * gives "5.00", and iChk 0 drops the point.
   */
  public String padFloatPrcsn(String sF, int iChk) {
    sF = unPadNum(sF);
    int iT = sF.indexOf(".");
    if (iT < 0) { sF = sF + "."; iT = sF.length()-1; }
    if (iChk == 0) { return sF.substring(0,iT); }
    iT = iT + 1; while(sF.length() < iT+iChk) { sF = sF + "0"; }
    return sF.substring(0,iT+iChk);
  }

  /**
   * Left-fills with zeros to iLim, so 42 with 5 gives "00042". A longer number is kept whole.
   */
  public String padInt(int iS, int iLim) {
    String sInt = "";
    for(int i=0; i < iLim; i++) { sInt = sInt + "0"; }
    try{
      String sNum = new Integer(iS).toString();
      if (sNum.length() < iLim) { sInt = sInt.substring(0,iLim-sNum.length()) + sNum; } else { sInt = sNum; }
    } catch (Exception e) { }
    return sInt;
  }
  /**
   * Unlike the int form, a longer value is cut to its first iLim chars, so "123456" with 4 gives
   * "1234".
   */
  public String padInt(String sS, int iLim) {
    String sInt = "";
    for(int i=0; i < iLim; i++) { sInt = sInt + "0"; }
    sS = unPadNum(sS);
    try{
      if (sS.length() < iLim) { sInt = sInt.substring(0,iLim-sS.length()) + sS; } else { sInt = sS.substring(0,iLim); }
    } catch (Exception e) { }
    return sInt;
  }
  public byte[] padInt(byte[] bS, int iLim) {
    byte[] bInt = new byte[iLim];
    byte[] bX = unPadNum(bS);
    int iL = 0;
    // As in the String form, digits beyond iLim are dropped from the end.
    iL = bX.length > iLim ? iLim : bX.length;  //chops excess digits
    int iT = iLim - iL; int iM = 0;
    for(iM = 0; iM < iT; iM++) { bInt[iM] = (byte) '0'; }
    for(iM = 0; iM < iL; iM++) { bInt[iT++] = bX[iM]; }
    bX = null;
    return new Copy().arrayCopy(bInt);
  }

  public String padLong(long lS, int iLim) {
    String sInt = "";
    for(int i=0; i < iLim; i++) { sInt = sInt + "0"; }
    try{
      String sNum = new Long(lS).toString();
      if (sNum.length() < iLim) { sInt = sInt.substring(0,iLim-sNum.length()) + sNum; } else { sInt = sNum; }
    } catch (Exception e) { }
    return sInt;
  }

  /**
   * Pads with spaces or cuts on the right; the result is always exactly iLen chars.
   */
  public String padStr(String sData,int iLen)
  {
    if (sData.length() > iLen) { return sData.substring(0,iLen); }
    while(sData.length() < iLen) { sData = sData + sP ; }
    return sData.substring(0,iLen);
  }
  /**
   * Pads on the left and keeps the last iLen chars, so "abcdef" with 3 gives "def".
   */
  public String padStrRgt(String sData,int iLen)
  {
    if (sData.length() > iLen) { return sData.substring(sData.length()-iLen,sData.length()); }
    while(sData.length() < iLen) { sData = sP + sData; }
    return sData.substring(sData.length()-iLen,sData.length());
  }

  /**
  * pause() sleeps about iSecs seconds, 1 to 120
  * @param iSecs
  */
  public void pause(int iSecs) {
    try{ if (iSecs < 1) { iSecs = 1; } if (iSecs > 120) { iSecs = 120; }
        for(int i=0;i< iSecs; i++) { Thread.sleep(998); }
    } catch (Exception e) { }
  }

  /**
  * pauseMin() sleeps about iMins minutes, 1 to 60
  * @param iMins
  */
  public void pauseMin(int iMins) {
    try{ if (iMins < 1) { iMins = 1; } if (iMins > 60) { iMins = 60; }
         for(int i=0;i< iMins; i++) { Thread.sleep(59000); }
   } catch (Exception e) { }
  }

  public void removeFile(String sFname) {
    rmFile(new File(sFname));
  }
  //renames, falls back to moveFile when the rename did not work
  public boolean renameFile(File fXx,String sTo) {
    String sFrom = fXx.getAbsolutePath();
    String sToN = mkpath(sTo);
    if (isSameFile(sFrom,sToN)) { return false; }
    File fOut = new File(sToN);
    // An existing target is removed first. If it survives, false is returned and nothing is moved.
    if (fOut.exists()) { rmFile(fOut); if (fOut.exists()) { return false; } }
    // An empty source is never renamed and goes to moveFile instead. A rename counts as done once
    // the source path is gone.
    if (fXx.length() > 0) { fXx.renameTo(fOut); if (! new File(sFrom).exists()) { return true; } }
     return moveFile(sFrom,sToN);
  }

  public boolean rmFile(File fR) {

    if (fR == null) { return false; }
    // Anything that is not a regular file, such as a directory or a missing path, counts as
    // removed.
    if (! fR.isFile()) { return true; }
    boolean bD = false;
    // i is raised twice on each failed try, so there are at most 8 delete tries with 50 ms between
    // them.
    for(int i=0;i<16&& ! bD; i++) {
      try{ bD = fR.delete();
      } catch (Exception e) { }
      if (! bD) { try { Thread.sleep(50); i++; } catch (Exception e) {} }
    }
    if (fR.exists()) {
      try {
          System.out.println("problem removing file: "+ fR.getAbsolutePath());
      } catch (Exception e) {
          System.out.println("problem removing file: "+ fR);
      }
      try{ fR.delete(); }catch(Exception e){}
    }
    if(! bD) { return false; }
    return true;
  }

  //removes matching files below sPath, with bDirs also the empty directories, logs to tX when given
  public void rmRecursive(String sPath, String sFilt, boolean bDirs) { rmRecursive(sPath,sFilt,bDirs,null); }
  public void rmRecursive(String sPath, String sFilt, boolean bDirs, Txt tX) {
    boolean bLog = (tX == null ? false : true); EdiMbg emg = null; if (bLog) { emg = new EdiMbg(); }
    NameFilter nf = new NameFilter();
    FileOutputStream fOx = null;  BufferedOutputStream bOx = null;
    InputStreamReader fIn = null; BufferedReader bIn = null;
    String sLst = null; int iSech = -1;
    try {
        sLst = sPath+ "clear"+"_"+ Long.toString(System.currentTimeMillis())+ "_lst_ebcx";
        fOx = new FileOutputStream(sLst); bOx = new BufferedOutputStream(fOx);
        // The first pass writes only file paths. The two name arrays go to the file and directory
        // listing filters.
        getFilesRecursive(sPath, true, false, bOx, sPath,0, null,iSech,new String[]{"_ebcx","_idx","_vct","_plst","_rename"},new String[]{"properties","jbin","java","bin","svc","xmc","Melrofen"});
        try{ bOx.close(); } catch (Exception e) {}
        try{ fOx.close(); } catch (Exception e) {}
        bOx = null;
      fIn = new FileReader(sLst); bIn = new BufferedReader(fIn,16384);
      String sLin = null; int iCnt = 0;
      while ((sLin = bIn.readLine())!=null) {
        if (sLin.length() > 0) {
          separatePath(sLin);
          // Only the name part of each path is matched against sFilt.
          if (nf.match(fileName,sFilt,true)) {
            File fR = new File(sLin);
            if (fR.isFile()) {
              if (bLog) {
                long lTym = new File(sLin).lastModified();
                String s0 = emg.getDate(lTym,"MM/dd/yyyy HH:mm");
                tX.text("rm0 "+ s0 +" "+ sLin,true,null);
              }
              rmFile(fR);
            }
            if (iCnt++ > 400) { iCnt = 0; Thread.sleep(20); }
          }
        }
      }
    } catch (Exception ex) { System.out.println("rmRecursive files:"+ex); }
    try{ bIn.close(); } catch (Exception e) {}
    try{ fIn.close(); } catch (Exception e) {}
    bIn = null; fIn = null;
    if (sLst != null) { File fCn = new File(sLst); rmFile(fCn);  }
    if (bDirs) {
      sLst = null;
      try {
        sLst = sPath+ "clear"+"_"+ Long.toString(System.currentTimeMillis())+ "_lst_ebcx";
        fOx = new FileOutputStream(sLst); bOx = new BufferedOutputStream(fOx);
        // The second pass lists only directories, with the root first and each parent before its
        // children.
        getFilesRecursive(sPath, false, true, bOx, sPath,0, null,iSech,new String[]{"_ebcx","_idx","_vct","_plst","_rename"},new String[]{"properties","jbin","java","bin","svc","xmc","Melrofen"});
        try{ bOx.close(); } catch (Exception e) {}
        try{ fOx.close(); } catch (Exception e) {}
        bOx = null;
        fIn = new FileReader(sLst); bIn = new BufferedReader(fIn,16384);
        String sLin = null; int iCnt = 0;
        while ((sLin = bIn.readLine())!=null) {
          if (sLin.length() > 0 && new File(sLin).isDirectory()) {
            // bNfs true makes this a counts query: index 0 holds files and index 2 directories.
            Vector v = getFiles(sLin, "*", null, 0,false,0,false,-1,null,false,true,-1);
            // A directory goes only with no files and no sub directories. Parents come before
            // their children in the list, so a parent emptied during this pass stays until the
            // next call.
            if(getInt((String) v.elementAt(0)) + getInt((String) v.elementAt(2)) == 0) {  //no files and no sub directories
              if (bDirs) {
                if (bLog) {
                  long lTym = new File(sLin).lastModified();
                  String s0 = emg.getDate(lTym,"MM/dd/yyyy HH:mm");
                  tX.text("rd0 "+ s0 +" "+ sLin,true,null);
                }
                // Appending a dummy name and taking the parent strips the trailing separator,
                // giving the directory itself for File.delete.
                File fR = new File((new File(sLin+"xxxx")).getParent());
                fR.delete();
              }
              if (iCnt++ > 400) { iCnt = 0; Thread.sleep(20); }
            }
          }
        }
      } catch (Exception ex) { System.out.println("rmRecursive dirs:"+ex); }
      try{ bIn.close(); } catch (Exception e) {}
      try{ fIn.close(); } catch (Exception e) {}
      if (bOx != null) {
        try{ bOx.close(); } catch (Exception e) {}
        try{ fOx.close(); } catch (Exception e) {}
      }
      if (sLst != null) { File fCn = new File(sLst); rmFile(fCn); }
    }
  }

  // splits "dir/name.txt" into "dir/" and "name.txt", sets filePath and fileName
  public boolean separatePath(String sPath) {
    // Results go into the public fields of this instance and are overwritten by the next call,
    // including calls made inside copyFile, moveFile and rmRecursive.
    String[] sOx = new String[2]; boolean bY = separatePath(sPath, sOx); filePath = sOx[0]; fileName = sOx[1];
    sOx = null; return bY;
  }
  //an existing directory without wildcard gets a separator on end, so its name part is empty
  public boolean separatePath(String sPath, String[] sOx) {
    // Both parts and filePathIsRoot are reset on every call, so nothing carries over from an
    // earlier call.
    sOx[0] = ""; sOx[1] = ""; filePathIsRoot = false;
    boolean bOK = false;
    if (sPath.equals("")) { return bOK; }

      if (new File(sPath).isDirectory() && sPath.indexOf("*") < 0) {
        int i = sPath.length();
        if (i > 0) {
          i--;
        }
        String sPath0 = "";
        if (sPath.length() > 0) {
          if (sPath.charAt(i) == File.separatorChar) { // slash on end
            sPath0 = sPath;
          }
          else { sPath0 = sPath + File.separator; }
        }
        sPath = sPath0;
      }

    // A separator after position 0 splits there. A separator right after ':' marks the root of a
    // drive.
    if (sPath.lastIndexOf(File.separatorChar) > 0) {
      int i = sPath.lastIndexOf(File.separatorChar);
      sOx[0] = sPath.substring(0, i + 1);
      sOx[1] = sPath.substring(i + 1);
      if (sPath.substring(i - 1, i).equals(":")) {
        filePathIsRoot = true;
      }
    }
    else if (sPath.substring(0, 1).equals(File.separator)) { // slash on front
       // A path whose only separator is in front is split into the root and the rest.
       sOx[0] = File.separator;
       sOx[1] = sPath.substring(1);
       filePathIsRoot = true;
    }
    else {
    // Without any separator, a ':' splits a drive from the name.
    if (sPath.lastIndexOf(":") > 0) {  // drive letter
      int i = sPath.lastIndexOf(":");
      sOx[0] = sPath.substring(0, i + 1);
      sOx[1] = sPath.substring(i + 1);
    }
    else if (sPath.substring(0, 1).equals(":")) {
       sOx[0] = sPath.substring(0);
       sOx[1] = sPath.substring(1);
    }
    else { sOx[1] = sPath; } // file name only
    }

    sPath = null;
    // False when no name part is left: empty input, an existing directory, or a path ending in a
    // separator.
    if (sOx[1].equals("")) {
      return bOK;
    }
    bOK = true;
    return bOK;

  }
  //like separatePath, returns drive, directory and name in sOx[0..2]
  public boolean separatePathFull(String sPath, String[] sOx) {
    boolean bOK = separatePath(sPath, sOx);
    String sDir = sOx[0]; sPath = sOx[1]; setPathd(sDir,sOx); sOx[2] = sPath;
    return bOK;
  }

  public void setTextToUpper(String[] cOut, int[] iCls) {
    int iM = cOut.length;
    for(int i = 0; i < iCls.length; i++) {
      int ii = iCls[i];
      if(iM > ii) { cOut[ii] = textToUpper(cOut[ii]); }
    }
  }

  /** setArray() method returns initialized array of at least iM size
  * @param cInr
  * @param iM
  */
  public String[] setArray(String[] cInr, int iM) { return new Copy().arrayCopy(setArray(cInr,iM,false)); }
  public String[] setArray(String[] cInr, int iM, boolean bX) {
    // Without bX the result grows to the input length; with bX it is exactly iM long and longer
    // input is cut. Null items become empty strings.
    if(! bX) { if (cInr.length > iM)  { iM = cInr.length; } }
    String[] cOut = initStr(iM); int iSz = 0;
    iSz = cInr.length > iM ? iM : cInr.length;
    for(int i=0;i<iSz;i++) { if(cInr[i] != null) { cOut[i] = cInr[i]; } }
    return new Copy().arrayCopy(cOut);
  }

  /** setArray() method returns arrays of exactly iM size
  * @param cInr
  * @param iM
  */
  public String[][] setArray(String[][] cInr, int iM) {
    String[][] cOut = new String[cInr.length][];
    for(int i=0;i<cInr.length;i++) { cOut[i] = setArray(cInr[i],iM,true); }
    return new Copy().arrayCopy(cOut);
  }

  // setArrayLn return string delimited by cSep, cSep inside later items is replaced by cAlt
  public String setArrayLn(String[] cInr, char cSep, char cAlt) {
    String sOut = "";  if (cInr.length > 0) { sOut = cInr[0]; }
    String sSep = (new Character(cSep)).toString();
    for(int i = 1; i < cInr.length; i++) {
       // Later items are also trimmed; the first item is taken unchanged.
       sOut = sOut + sSep + cInr[i].trim().replace(cSep,cAlt);
    }
    return sOut;
  }

  /**
  * setClistc() method split text to lines
  * @param String sLin text
  */
  public String[] setClistc(String sLin) {
    String[] cOut = new String[0];

    if (sLin == null || sLin.length() == 0) { return cOut; }
    if (! sLin.endsWith("\n")) { sLin = sLin + "\n"; }  //the last line need not end with a line feed

    // Counts the LFs first to size the array, then cuts between them, so "a\n\nb" gives
    // {"a","","b"}. CRs stay in the lines.
    int iTl = 0; int iLt = sLin.indexOf("\n"); if (iLt < 0) { iLt = sLin.length(); }
    while(iLt > -1) { iTl++; iLt = sLin.indexOf("\n",iLt+1); }
    cOut = new String[iTl];
    int iSt = 0; iTl = 0; iLt = sLin.indexOf("\n"); if (iLt < 0) { iLt = sLin.length(); }
    while(iLt > -1) { cOut[iTl++] = sLin.substring(iSt, iLt); iSt = iLt+1; iLt = sLin.indexOf("\n",iLt+1); }
    if (iTl == 0) { return cOut; }
    return new Copy().arrayCopy(cOut,iTl);

  }

  /** setCsv() return csv line, carriage returns dropped and line feeds made '|'
  * @param string array sNm
  */
  public String setCsv(String[] sNm) { return setCsv(sNm,","); }
  public String setCsv(String[] sNm,String sSep) {
    StringBuffer sOut = new StringBuffer();
    try{
    sNm = stripByte(sNm,_CR);
    for(int i=0; i<sNm.length; i++) { byte[] b = sNm[i].getBytes();
    // LFs become '|' so each value stays on one line. Each item is then quoted as setQuote
    // decides.
    for(int ii=0; ii<b.length; ii++) { if(b[ii] == NL) { b[ii] = '|'; } } sNm[i] = new String(b); }
    if(sNm.length > 0) { sOut.append(setQuote(sNm[0],sSep)); }
    for(int i=1; i< sNm.length; i++ ) { sOut.append(sSep);  sOut.append(setQuote(sNm[i],sSep)); }
    }catch(Exception e){ }
    return sOut.toString();
  }

  public String setDrive(String sPth) {  //adds the drive letter of the parent path when missing
    if (sPth.length() > 1) { if (sPth.charAt(1) == ':') { return sPth; } }
    String sPth0 = getParentPath(); if (sPth0.length() > 1) { if (sPth0.charAt(1) == ':') { sPth = sPth0.substring(0,2)+sPth; } }
    return sPth;
  }

  public byte[] setIp(String s) {
    // Parts are normalized as in isIpMatch, and each is kept to its low 8 bits: "10.1" gives bytes
    // 10, 1, 0, 0, and a part of 300 gives 44.
    String[] sS = stringToArray(s,'.',4,true);
    for(int i=0;i<sS.length;i++) { sS[i] = Integer.toString(getInt(sS[i])); s = appnd(sS,"."); }
    byte[] b = new byte[sS.length];
    try{ for(int i=0;i<b.length;i++) { b[i] = (byte) (new Integer(sS[i]).intValue() & 255); } }catch(Exception e) { }
    return new Copy().arrayCopy(b);
  }

  public String setPath(String sPath) { //uses the separators of the running system, keeps a drive letter
    String sDrv = "", sPth = "";
    if (sPath.indexOf(":") == 1) { sDrv = sPath.substring(0,2); sPath=sPath.substring(2,sPath.length()); }
    if (File.separator.equals("/")) { sPth = sPath.replace('\\','/'); } else { sPth = sPath.replace('/','\\'); }
    return sDrv + sPth;
  }
  public void setPathd(String sPath,String[] sMore) {  //like setPath, drive in sMore[0] and path in sMore[1]
    sMore[0] = ""; sMore[1] = "";
    if (sPath.indexOf(":") == 1) { sMore[0] = sPath.substring(0,2); sPath=sPath.substring(2,sPath.length()); }
    if (File.separator.equals("/")) { sMore[1] = sPath.replace('\\','/'); } else { sMore[1] = sPath.replace('/','\\'); }
  }

  public String setPrintable(String s) {
    try{
      byte[] b = s.getBytes();
      b = setPrintable(b,0,b.length,new byte[0],new byte[0],false);
      return new String(b);
    } catch (Exception e) { }
    return s;
  }

  public byte[] setPrintable(byte[] bX, int iFm, int iLen) {
    return setPrintable(bX,iFm,iLen,new byte[0],new byte[0],false);
  }
  //drops unprintable bytes except those in bXwy, bXwyRep holds pairs of byte and replacement
  public byte[] setPrintable(byte[] bX, int iFm, int iLen, byte[] bXwy, byte[] bXwyRep, boolean bXnxp) {
    byte[] bXwyE = new Copy().arrayCopy(bXwyRep);
    int iBuf = iLen;
    byte[] bT = new byte[iBuf]; int iCnt = 0; byte bC; int iXx; boolean bXE;
    if (iBuf > 5 && bXwy != null && bXwy.length > 0) {  //no replacing on an N9 segment with the first allowed char as separator
      String sSep = new String(bXwy,0,1);
      if ((new String(bX,iFm,3)).equals("N9"+sSep)) { bXwyE = new byte[0]; }
    }
    for(int i = 0; i < iBuf; i++) {
      bC = bX[i+iFm]; iXx = 255 & bC; bXE = false;
      // bXwyRep is read in pairs, and the loop steps by two: the byte to find is at the even index
      // and its replacement right after it. A replaced byte is kept even when it is not printable.
      for(int ie = 0; ie < bXwyE.length && ! bXE; ie++) {
        ie++; if (bC == bXwyE[ie-1]) { bXE = true; iXx = 255 & bXwyE[ie]; bC = bXwyE[ie]; }
      }
      // Bytes outside 32..126 survive only when listed in bXwy; bXnxp keeps every byte.
      if (! bXnxp && ! (iXx > 31 && iXx < 127) && ! bXE) {
        for(int za = 0; za < bXwy.length; za++) {
          if (bC == bXwy[za]) { bT[iCnt++] = bC; }
        }
      } else {
        bT[iCnt++] = bC;
      }
    }

    // The output is never longer than iLen bytes.
    if (iCnt == iBuf) { return new Copy().arrayCopy(bT); }
    byte[] bE = new byte[iCnt];
    for(int i = 0; i < iCnt; i++) { bE[i] = bT[i]; }
    return new Copy().arrayCopy(bE);

  }

  public void setPrintable(String[] s, String[] sOut) {
    String[] sOl = new Copy().arrayCopy(s);
    for(int i=0;i<sOl.length;i++) {
      sOut[i] = setPrintable(sOl[i]);
    }
  }

  // doubles quotes and puts quotes around when the value has quotes or the separator
  public String setQuote(String sQfn) { return setQuote(sQfn,","); }
  public String setQuote(String sQfn, String sSep) {
    String sOut = sQfn;
    if (sQfn.length() < 1) { return sOut; }

    byte[] bQc = sQfn.getBytes(); int iQct = 0;
    // Every quote is doubled first, so a"b becomes "a""b" including the outer quotes. The
    // separator test runs on the trimmed value, so a space or tab separator at either end does not
    // cause quoting.
    for (int ii = 0; ii < bQc.length; ii++) { if (bQc[ii] == '"') { iQct++; } }
    if (iQct > 0) {
      byte[] bQt = new byte[bQc.length+iQct]; int iQt=0;
      for(int i = 0; i < bQc.length; i++){
        bQt[iQt++] = bQc[i]; if (bQc[i] == '"') { bQt[iQt++] = bQc[i]; }
      }
      sOut = new String(bQt);
    }

    if(sOut.indexOf("\"") > -1 || sOut.trim().indexOf(sSep) > -1) { sOut = "\""+ sOut +"\""; }
    return sOut;
  }

  /** setWords() splits text into words on spaces, quotes and tabs count as spaces
  * @param String sDta text
  * @return String[] array of words
  */
  public String[] setWords(String sDta) {
    if (sDta == null) { sDta = "";  }
    String[] sOut = stringToArray(sDta.replace('"',' ').replace('\t',' '),' ',0,false);
    return new Copy().arrayCopy(sOut);
  }

  /** setStringArray() method splits text into chunks of iSiz chars
  * @param String sSumm text
  * @param int iSiz chunk size, 10 when less than 1
  * @param boolean bTrm when true runs of spaces become one space
  * @return String[] array
  */
  public String[] setStringArray(String sSumm, int iSiz, boolean bTrm) {
    String[] sOut = new String[1];
    if(sSumm == null || sSumm.length() == 0) { sOut[0] = ""; return sOut; }
    if(iSiz < 1) { iSiz = 10; }
    sSumm = sSumm.trim();
    // Empty items are kept only when bTrm is false, which is how bTrm folds runs of spaces into
    // one: "a  b" becomes "a b".
    String[] sNs = stringToArray(sSumm,' ',1,! bTrm);
    sSumm = sNs[0];
    for(int i=1;i<sNs.length;i++) {
      sSumm = sSumm + " " + sNs[i];
    }
    if(sSumm.length() == 0) {
      sOut[0] = ""; return sOut;
    }
    int iFr = 0, il=0, iArSz = 0;
    // Chunks are iSiz long with a shorter last one, so "abcdefghij" with 4 gives "abcd", "efgh"
    // and "ij".
    iArSz = sSumm.length() % iSiz > 0 ? (sSumm.length() / iSiz) + 1 : (sSumm.length() / iSiz);
    sOut = new String[iArSz]; iArSz--;
    for (int ib=0; ib < iArSz; ib++) { il = iFr+iSiz; sOut[ib] = sSumm.substring(iFr,il); iFr = il; }
    sOut[sOut.length-1] = sSumm.substring(iFr,sSumm.length());
    return new Copy().arrayCopy(sOut);
  }
  public String[] setStringArray(String[] sSumm, int iSiz, boolean bTrm) {
    String[] sOut = new String[1];
    if(sSumm == null || sSumm.length == 0) { sOut[0] = ""; return sOut; }
    String sSmm = sSumm[0];
    // Items are joined with one space.
    for(int i=1;i<sSumm.length;i++) {
      sSmm = sSmm + " " + sSumm[i];
    }
    return new Copy().arrayCopy(setStringArray(sSmm,iSiz,bTrm));
  }

  /** setStringArrayWrap() method wraps text at word boundaries, words longer than the width are cut
  * @param String sSumm text
  * @param int iWith column width, 10 when less than 1
  * @param boolean bTrm when true runs of spaces become one space
  * @return String[] array
  */
  public String[] setStringArrayWrap(String sSumm, int iWith, boolean bTrm) {
    String[] sOut = new String[1]; sOut[0] = "";
    if(sSumm == null || sSumm.length() == 0) { return sOut; }
    if(iWith < 1) { iWith = 10; }
    sSumm = sSumm.trim();
    String[] sNs = stringToArray(sSumm,' ',1,! bTrm);
    String sLine = ""; Vector vLines = new Vector(); String sTry="";
    try{
      for(int i=0;i<sNs.length;i++) {
        // A line longer than the width, which only a single long word makes, is cut into
        // width-sized pieces before the next word is tried.
        while (sLine.length() > iWith) { vLines.addElement(sLine.substring(0,iWith)); sLine = sLine.substring(iWith,sLine.length()); }
        if (sLine.length() > 0) {
          // When the next word does not fit, the line is stored and i steps back so the same word
          // starts the next line. "aa bbb cccc" with width 6 gives "aa bbb" and "cccc".
          sTry = sLine + " " + sNs[i]; if (sTry.length() > iWith) { vLines.addElement(sLine); sLine = ""; --i; } else { sLine = sTry; }
        } else {
          sLine = sNs[i];
        }
      }
    }catch(Exception ex){ }
    while (sLine.length() > iWith) { vLines.addElement(sLine.substring(0,iWith)); sLine = sLine.substring(iWith,sLine.length()); }
    if (sLine.length() > 0) { vLines.addElement(sLine); }
    if (vLines.size() == 0)  { return sOut; }
    sOut = new String[vLines.size()];
    for(int i=0; i<vLines.size(); i++) { sOut[i] = (String) vLines.elementAt(i); }
    return new Copy().arrayCopy(sOut);
  }
  public String[] setStringArrayWrap(String[] sSumm, int iWith, boolean bTrm) {
    String[] sOut = new String[1];
    if(sSumm == null || sSumm.length == 0) { sOut[0] = ""; return sOut; }
    String sSmm = sSumm[0];
    for(int i=1;i<sSumm.length;i++) {
      // Unlike setStringArray, items are joined here with no space between them.
      sSmm = sSmm + sSumm[i];
    }
    return new Copy().arrayCopy(setStringArrayWrap(sSmm,iWith,bTrm));
  }

  /**
  * setUtfData() convert string to UTF8 bytes
  * @param String sDat
  * @return Byte array
  */
  public byte[] setUtfData(String sDat) {
    byte[] bX = new byte[0];
    try{ bX = sDat.getBytes("UTF8"); } catch(Exception ex) { }
    return new Copy().arrayCopy(bX);
  }
  //writes the UTF8 bytes after position iMov, nulls become spaces, returns the end position
  public int setUtfData(byte[] bful, int iMov, String sDat) {
    int i = 0;
    try{
      byte[] bX = sDat.getBytes("UTF8");
      // Writing starts at iMov + 1: iMov 4 with "ab" fills positions 5 and 6 and returns 7.
      i = ++iMov;
      for(; i<iMov+bX.length; i++) { bful[i]=bX[i-iMov]; if (bful[i]==0) { bful[i] = (byte) ' '; }  }
      return i;
    } catch(Exception ex) { }
    return i;
  }

  /** stringArrayCopy() returns a copy
  * @param String[] sInd not null
  * @return String[]
  */
  public String[] stringArrayCopy(String[] sInd) {
    String[] sOut = new Copy().arrayCopy(sInd);
    sInd = null; return sOut;
  }

  /** stringToArray() splits on cDelm, items starting with cDalt are quoted and may hold cDelm,
  * doubled cDalt inside a quoted item gives one
  * @param sTxt in string to walk
  * @param cDelm in delimiter
  * @param cDalt in quote char
  * @param iCols minimum number of items
  * @param bNull keep empty items
  * @return items
  */
  public String[] stringToArray(String sTxt, char cDelm, char cDalt, int iCols, boolean bNull) {
    // The same char as delimiter and quote means no quoting, so the plain split is used.
    if (cDelm == cDalt) { return stringToArray(sTxt,cDelm,iCols,bNull); }
    boolean bInz = false, bAlt = false; int iSt = 0;
    Vector vItems = new Vector();
    int iTxt = sTxt.length();
    char[] cTxtd = new char[iTxt];
    sTxt.getChars(0, iTxt, cTxtd, 0);
    int iAlt = 2; boolean bQuote = false; int iNr = 0;
    for(int iLy = 0; iLy < iTxt; iLy++) {
      if(bInz == false) {
        bInz = true;
        if (cTxtd[iLy] == cDalt) { iAlt = 1; bAlt = true; }
        else if (cTxtd[iLy] == cDelm) { bInz = false; if (bNull) { vItems.addElement(""); } iSt = iLy+1; }
        if (iLy+1 == iTxt) {
          if (cTxtd[iLy] == cDelm) {
            if (bNull) { vItems.addElement(""); }
          } else {
            vItems.addElement(new String(cTxtd, iLy, 1));
          }
        }
      } else {
        if(cTxtd[iLy] == cDalt && bAlt) { if (iAlt == 2) { iAlt = 1; } else { iAlt = 2; } }
        if(cTxtd[iLy] == cDelm && bAlt || iLy+1 == iTxt && bAlt) {
          if(iAlt == 2) { bInz = false; bAlt = false;

            //copy the quoted item without its outer quotes, doubled quotes become one
            char[] cBuf = new char[iLy-iSt]; int ij = 0; bQuote = false; iNr = 0; if(cTxtd[iLy] == cDelm) { iNr = 1; }
            for(int iWrk = 1; iWrk < iLy-iSt-iNr; iWrk++) {
              if(cTxtd[iSt+iWrk] == cDalt) { if (bQuote) { cBuf[ij++] = cTxtd[iSt+iWrk]; bQuote = false; } else { bQuote = true; } } else { cBuf[ij++] = cTxtd[iSt+iWrk]; }
            }
            vItems.addElement(new String(cBuf, 0, ij)); iSt = iLy+1; cBuf = null;

            if (iLy+1 == iTxt && cTxtd[iLy] == cDelm) { if (bNull) { vItems.addElement(""); } }
          }
        } else { if (cTxtd[iLy] == cDelm) { vItems.addElement(new String(cTxtd, iSt, iLy-iSt)); iSt = iLy+1; bInz = false;
           if (iLy+1 == iTxt && cTxtd[iLy] == cDelm) { if (bNull) { vItems.addElement(""); } }}
        else { if (iLy+1 == iTxt) { vItems.addElement(new String(cTxtd, iSt, iLy - iSt + 1)); }} }
      }
    }

    String[] sOu = null;
    int iMax = vItems.size();
    // Padded to iCols with empty strings, the same way as the plain split.
    if(iCols > iMax) { sOu = new String[iCols]; } else { sOu = new String[iMax]; }
    for(int i = 0; i < iMax; i++) { sOu[i] = (String) vItems.elementAt(i); }
    for(int ia = iMax; ia < iCols; ia++) { sOu[ia] = ""; } vItems = null;
    return new Copy().arrayCopy(sOu);
  }
  //with bEli quote chars inside quoted items are doubled first, then split as above
  public String[] stringToArray(String sTxt, char cDelm, char cDalt, int iCols, boolean bNull, boolean bEli) {
    if(! bEli) { return stringToArray(sTxt,cDelm,cDalt,iCols,bNull); }
    boolean bInz = false, bAlt = false; int iDel = -1;
    int iTxt = sTxt.length();
    char[] cTxtd = new char[iTxt];
    sTxt.getChars(0, iTxt, cTxtd, 0);
    int iQts = 0;
    for(int iKnt = sTxt.indexOf(cDalt); iKnt > -1; iKnt = sTxt.indexOf(cDalt,iKnt+1)) { iQts++; }

    char[] cBuf = new char[iTxt+iQts];

    int ic = 0;

    for(int iLy = 0; iLy < iTxt; iLy++) {

      if(! bInz && cTxtd[iLy] == cDelm) { bInz = true; iDel = iLy; }
      else if(iLy == iDel+1 && cTxtd[iLy] == cDalt) { bAlt = true; }  //quote opening an item
      else if(bAlt && cTxtd[iLy] == cDalt && iTxt > iLy+1 && cTxtd[iLy+1] != cDelm) { cBuf[ic++] = cTxtd[iLy]; }
      else if((bAlt && cTxtd[iLy] == cDalt || ! bAlt) && iTxt > iLy+1 && cTxtd[iLy+1] == cDelm) { bInz = false; bAlt = false; }
      cBuf[ic++] = cTxtd[iLy];

    }

    String sDta = new String(cBuf, 0, ic);
    cBuf = null;
    String[] sOu = stringToArray(sDta,cDelm,cDalt,iCols,bNull);
    sDta = null;

    return new Copy().arrayCopy(sOu);

  }

  /** stringToArray() splits on cDelm
  * @param sTxt in string to walk
  * @param cDelm in delimiter
  * @param iCols minimum number of items
  * @param bNull keep empty items
  * @return items
  */
  public String[] stringToArray(String sTxt, char cDelm, int iCols, boolean bNull) {
    boolean bInz = false; int iSt = 0;
    Vector vItems = new Vector();
    int iTxt = sTxt.length();
    char[] cTxtd = new char[iTxt];
    sTxt.getChars(0, iTxt, cTxtd, 0);
    for(int iLy = 0; iLy < iTxt; iLy++) {
      if(bInz == false) {
        bInz = true;
        // A leading or doubled delimiter gives an empty item only with bNull: ",a" gives {"","a"},
        // or {"a"} without bNull.
        if (cTxtd[iLy] == cDelm)       { bInz = false; if (bNull) { vItems.addElement(""); } iSt = iLy+1; }
        if (iLy+1 == iTxt) {
          // A delimiter at the very end adds a trailing empty item only with bNull.
          if (cTxtd[iLy] == cDelm) {
            if (bNull) { vItems.addElement(""); }
          } else { vItems.addElement(new String(cTxtd, iLy, 1)); }
        }
      } else {
        if (cTxtd[iLy] == cDelm) { vItems.addElement(new String(cTxtd, iSt, iLy-iSt)); iSt = iLy+1;
          bInz = false; if (iLy+1 == iTxt && cTxtd[iLy] == cDelm) { if (bNull) { vItems.addElement(""); } }}
        else { if (iLy+1 == iTxt) { vItems.addElement(new String(cTxtd, iSt, iLy - iSt + 1)); }}
      }
    }

    String[] sOu = null;
    int iMax = vItems.size();
    // Items missing up to iCols are empty strings, so "a,b" with iCols 4 gives {"a","b","",""}.
    if(iCols > iMax) { sOu = new String[iCols]; } else { sOu = new String[iMax]; }
    for(int i = 0; i < iMax; i++) { sOu[i] = (String) vItems.elementAt(i); }
    for(int ia = iMax; ia < iCols; ia++) { sOu[ia] = ""; } vItems = null;
    return new Copy().arrayCopy(sOu);
  }
  //splits into sOU, returns the item count or iCols when larger
  public int stringToArray(String sTxt, char cDelm, int iCols, boolean bNull,String[] sOU) {
    boolean bInz = false; int iSt = 0, iNg = 0;
    Vector vItems = new Vector();
    int iTxt = sTxt.length();
    char[] cTxtd = new char[iTxt];
    sTxt.getChars(0, iTxt, cTxtd, 0);
    for(int iLy = 0; iLy < iTxt; iLy++) {
      if(bInz == false) { bInz = true;
        if (cTxtd[iLy] == cDelm)       { bInz = false; if (bNull) { vItems.addElement(""); } iSt = iLy+1; }
        if (iLy+1 == iTxt) {
          if (cTxtd[iLy] == cDelm) {
            if (bNull) { vItems.addElement(""); }
          } else { vItems.addElement(new String(cTxtd, iLy, 1)); }
        }
      } else {
        if (cTxtd[iLy] == cDelm) { vItems.addElement(new String(cTxtd, iSt, iLy-iSt)); iSt = iLy+1; bInz = false;
          if (iLy+1 == iTxt && cTxtd[iLy] == cDelm) { if (bNull) { vItems.addElement(""); } }}
        else { if (iLy+1 == iTxt) { vItems.addElement(new String(cTxtd, iSt, iLy - iSt + 1)); }}
      }
    }
    int iMax = vItems.size();
    if(iCols > iMax) { iNg = iCols; } else { iNg = iMax; }
    for(int i = 0; i < iMax; i++) { sOU[i] = (String) vItems.elementAt(i); }
    for(int ia = iMax; ia < iCols; ia++) { sOU[ia] = ""; } vItems = null;
    return iNg;
  }

  public String[] stringToArray(String sTxt, byte[] bDel) {  //splits on any of the bytes, no empty items
    StringTokenizer sTk = new StringTokenizer(sTxt,new String(bDel));

    int iTk = sTk.countTokens();
    String[] sTks = new String[iTk];
    for(int iT = 0; iT < iTk; iT++) {
      sTks[iT] = sTk.nextToken();
    }

    return new Copy().arrayCopy(sTks);
  }

  /** stringToArrayCmd() splits a command line on '-' outside of quotes
  * @param sTxt in string to walk
  * @param bTrmQt strip the quotes around an item
  * @return items
  */
  public String[] stringToArrayCmd(String sTxt, boolean bTrmQt) {

    char cDelm = '-';
    boolean bInz = false; int iSt = 0;
    Vector vItems = new Vector();
    int iTxt = sTxt.length();
    char[] cTxtd = new char[iTxt];
    sTxt.getChars(0, iTxt, cTxtd, 0);
    int iAlt = 2;
    for(int iLy = 0; iLy < iTxt; iLy++) {

      // Every '"' toggles the quoted state, so a '-' inside quotes does not split. "-a x -b" gives
      // {"a x ","b"}: the leading '-' makes no empty item, and spaces stay unless bTrmQt trims
      // them.
      if(cTxtd[iLy] == '"') { if (iAlt == 2) { iAlt = 1; } else { iAlt = 2; } }

      if(bInz == false) {
        bInz = true;
        if (cTxtd[iLy] == cDelm) {
          bInz = false; iSt = iLy+1;
        }
        if (iLy+1 == iTxt && cTxtd[iLy] != cDelm) {
          String s = new String(cTxtd, iLy, 1);
          if (bTrmQt) { s = stripQt(s,1); }
          vItems.addElement(s);
        }
      } else {

        if (cTxtd[iLy] == cDelm && iAlt == 2) {
          String s = new String(cTxtd, iSt, iLy-iSt);
          if (bTrmQt) { s = stripQt(s,1); }
          vItems.addElement(s);
          iSt = iLy+1;
          bInz = false;
        } else {
        if (iLy+1 == iTxt) {
          String s = new String(cTxtd, iSt, iLy - iSt + 1);
          if (bTrmQt) { s = stripQt(s,1); }
          vItems.addElement(s);
        }}
      }
    }

    String[] sOu = null;
    int iMax = vItems.size();
    sOu = new String[iMax];
    for(int i = 0; i < iMax; i++) { sOu[i] = (String) vItems.elementAt(i); }
    vItems = null;
    return new Copy().arrayCopy(sOu);
  }

  public byte[] stripByte(byte[] bB, byte[] bX) {
    byte[] bAr = new byte[bB.length]; int iBu = -1;
    for (int ii = 0; ii < bB.length; ii++) {
      boolean b = true;
      for (int ie = 0; ie < bX.length && b; ie++) {
        if (bB[ii] == bX[ie]) { b = false; }
      }
      if (b) { bAr[++iBu] = bB[ii]; }
    }
    return new Copy().arrayCopy(bAr,0,++iBu);
  }

  public String[] stripByte(String[] sB, byte[] bX)  {
    return new Copy().arrayCopy(stripByte(sB,bX,false));
  }
  public String[] stripByte(String[] sB, byte[] bX, boolean bTrm)  {
    Array a = new Array();
    byte[][] bBl = a.getArrays(sB);
    byte[][] bP = new byte[bBl.length][];
    stripByte(bBl,bX,bTrm,bP);
    String[] sPl = a.getStrings(bP);
    return new Copy().arrayCopy(sPl);
  }

  public byte[][] stripByte(byte[][] bB, byte[] bX) {
    if (bB == null) { return new byte[0][]; }
    byte[][] bAr = new byte[bB.length][];
    stripByte(bB,bX,bAr);
    return new Copy().arrayCopy(bAr);
  }
  public void stripByte(byte[][] bB, byte[] bX, boolean bTrm, byte[][] bAr) {
    for (int i = 0; i < bB.length; i++) {
      byte[] bR = stripByte(bB[i],bX); bAr[i] = new Copy().arrayCopy(bR);
      if(bTrm) { bR = trim(bR); bAr[i] = new Copy().arrayCopy(bR); }
    }
  }
  public void stripByte(byte[][] bB, byte[] bX, byte[][] bAr) {
    stripByte(bB,bX,false,bAr);
  }

  public String stripChar(String sB, char cS)  {
    char[] cB = new char[sB.length()]; int ix = -1;
    for (int ii = 0; ii < sB.length(); ii++) { if (sB.charAt(ii) != cS) { cB[++ix] = sB.charAt(ii); } }
    return new String(cB,0,++ix);
  }

  //removes the quote at iIx and the last char when both are quotes
  public String stripQt(String sStq, int iIx) {
    String sOut = sStq.trim();
    int iLast = sOut.length() - 1;
    // Needs at least iIx + 2 chars after trimming. With iIx 1, a"bc" becomes abc. The result is
    // always trimmed.
    if (iLast < 1+iIx) { return sOut; }
    String sQt = "\"";
    if (sOut.substring(iIx,iIx+1).equals(sQt)) {
      if (sOut.substring(iLast,iLast+1).equals(sQt)) {
        sOut = sOut.substring(0,iIx)+ sOut.substring(iIx+1,iLast);
      }
    }
    return sOut;
  }

  public String[] subArray(String[] cDez,int iFm, int iSiz) {
    String[] cX = initStr(iSiz);
    int iLmt = 0;
    // The result is always iSiz long, filled with empty strings where cDez runs out.
    iLmt = cDez.length - iFm > iSiz ? iSiz : cDez.length-iFm;
    for(int ic=0,io=iFm;ic<iLmt;ic++,io++) { cX[ic] = cDez[io]; }
    return new Copy().arrayCopy(cX);
  }

  /**
  * textToLower() return lowercase string
  * @param sThis in string
  * @return lower case
  */
  public String textToLower(String sThis) { return sThis.toLowerCase(new Locale("en", "us")); }

  /**
  * textToUpper() return uppercase string
  * @param sThis in string
  * @return upper case
  */
  public String textToUpper(String sThis) {  return sThis.toUpperCase(new Locale("en", "us")); }

  /**
  * tranDir() translates the directory of a path by the first matching csv rule in sRep[0]
  * @param String sPath, path of file to translate
  * @param String[][] sRep, rules as csv lines
  * @return String translated directory
  */
  public String tranDir(String sPath, String[][] sRep) {
    String[][] sReps = new String[1][];
    sReps[0] = new String[2];
    tranDird(sPath,sRep,sReps);
    return sReps[0][0]+sReps[0][1];
  }
  public void tranDird(String sPath, String[][] sRep, String[][] sOut) {
    if (sRep == null) { sRep = new String[1][]; }
    if (sRep[0] == null) { sRep[0] = new String[0]; }
    String sRoot = File.separator; boolean bUx = sRoot.equals("/");
    setPathd(sPath,sOut[0]);
    if (bUx) { sOut[0][0] = ""; }  //no drive letters with / separators
    // An empty path leaves both parts empty.
    if (sOut[0][1].length() < 1) { return; }
    char cS = File.separatorChar;
    String sS = File.separator;
    // A separator is added before splitting, so the whole of sPath is taken as the directory, not
    // just its parent: "/in/sub" becomes "/in/sub/".
    if (sOut[0][1].charAt(sOut[0][1].length()-1) != cS) { sOut[0][1] = sOut[0][1] + sS; }
    String[] sDirs = new String[2]; separatePath(sOut[0][1],sDirs); sOut[0][1] = sDirs[0];

    if (sRep[0].length == 0) { return; }
    boolean bCnt=true;
    for(int ie = 0; ie < sRep[0].length && bCnt; ie++) {
      String[][] sCsv = new String[1][]; getCsv(sRep[0][ie],sCsv);
      String[] sRule = new Copy().arrayCopy(sCsv[0]);
      if (sRule != null && sRule.length > 2) { //source dir in item 2, or after '@' in item 1, target follows it
        String sXmit = sRule[2]; int iCl = 3; if (sRule[1].indexOf("@") > -1) { iCl = 2; sXmit = stringToArray(sRule[1],'@',2,true)[1]; }
        String sSrcDir = setPath(sXmit);
        int iEln = sSrcDir.length();
        // The first rule whose source directory is a case-sensitive prefix wins. Rule
        // "x,y,/in/,/out/" turns "/in/sub/" into "/out/sub/". With '@' in item 1, the source
        // follows the '@' and the target is item 2.
        if (iCl < sRule.length && sOut[0][1].length() >= iEln && sSrcDir.equals(sOut[0][1].substring(0,iEln))) {
          bCnt = false; String sNewDir = sRule[iCl]+sOut[0][1].substring(iEln,sOut[0][1].length());
          String[] sNew = new String[2]; setPathd(sNewDir,sNew);
          if (bUx) { sNew[0] = ""; sOut[0][0] = sNew[0]; } else { sOut[0][0] = sNew[0]; } sOut[0][1] = sNew[1];
        }
      }
    }

  }

  //trims spaces, tabs, carriage returns and line feeds
  public String trim(String sX) {
    String sTrmd = ""; char[] cDs = sX.toCharArray();
    int iSp = 32, iTb = 9;
    int iCr = 13, iLf = 10;
    try{
    int i = 0, iE = cDs.length;
    // Strips only spaces, tabs, CR and LF, not other control chars. All-blank input gives "".
    while (i < iE&& (cDs[i] == iSp || cDs[i] == iTb || cDs[i] == iCr || cDs[i] == iLf)) { i++; }
    if (i == iE) { return sTrmd; }
    while        (cDs[iE-1]== iSp || cDs[iE-1]== iTb || cDs[iE-1]== iCr || cDs[iE-1]== iLf) { iE--;}
    sTrmd = sX.substring(i,iE);
    }catch(Exception ex){ tX.text("trim:"+ex.toString(),true,null); }
    return sTrmd;
  }

  public byte[] trim(byte[] bX) {
    byte[] bXT = new Copy().arrayCopy(bX);
    try{
      int i = 0, iE = bX.length;
      while (i < iE&& (bX[i] == SP || bX[i] == TB || bX[i] == CR || bX[i] == NL)) { i++; }
      if (i == iE) { return new byte[0]; } iE--;
      while        (bX[iE] == SP || bX[iE] == TB || bX[iE] == CR || bX[iE] == NL) { iE--; } iE++;
      if (i > 0 || iE < bX.length) { bXT = new byte[iE-i]; int i2=0; for(int iz=i; iz < iE; ) { bXT[i2++] = bX[iz++]; } }
    }catch(Exception ex) { tX.text("trim:"+ex.toString(),true,null); }

    return new Copy().arrayCopy(bXT);
  }

  public void trim(String[] sX) {
    // Each string goes through the byte trim and is rebuilt with the default charset.
    for (int i = 0; i < sX.length; i++) { sX[i] = new String(trim(sX[i].getBytes())); }
  }

  public void trim(byte[][] bX) {
    for (int i = 0; i < bX.length; i++) { bX[i] = new Copy().arrayCopy(trim(bX[i])); }
  }

  public String unPadDec(String sN) {
    return new String(unPadDec(sN.getBytes()));
  }
  public byte[] unPadDec(byte[] bN) { //number without the decimal point
    // The point is removed, not rounded away: "12.50" gives "1250", and "-0.00" collapses to "0".
    bN = stripByte(unPadNum(bN),new byte[]{PD});
    boolean bDec = true;
    for (int i = 0; i < bN.length && bDec; i++) {
      if (bN[i] != _0 && bN[i] != MI) { bDec = false; }
    }
    if (bDec) {  //only zeros and signs
      bN = new byte[1]; bN[0] = _0;
    }
    return new Copy().arrayCopy(bN);
  }

  public String unPadNum(String sN) {
    return new String(unPadNum(sN.getBytes()));
  }
  //keeps the first number in the bytes, without leading zeros, '+' and ','; "0" when there is none
  public byte[] unPadNum(byte[] bN) {
    Array a = new Array();
    // For example, " +1,234.50abc" loses '+' and ',' to become "1234.50abc", which is cut to
    // "1234.50". "007" gives "7", "-.5" keeps "-.5", "12." gives "12", and text with no digit
    // gives "0".
    bN = stripByte(trim(bN),new byte[]{PL,CO});
    int iI = bN.length; boolean bAll = true;
    boolean bNeg = false;
    for (int i = 0; i < iI && bAll; i++) {
      if (isDigit(bN[i])) { bAll = false;
        // Only the two chars before the first digit are looked at, so a '-' farther away is lost:
        // "- 5" gives "5".
        if (i > 0)      { if (bN[i-1] == PD || bN[i-1] == MI) {  //keep a leading '.' and note a '-'
        if (bN[i-1] == MI) { bNeg = true; } else { if (--i > 0) { if (bN[i-1] == PD || bN[i-1] == MI) {
        if (bN[i-1] == MI) { bNeg = true; } else { --i; }}}
        }}}
        bN = new Copy().arrayCopy(bN,i,iI-i);
      }
    }
    if (bAll) { byte[] bnr = new byte[1]; bnr[0] = _0; return new Copy().arrayCopy(bnr); }
    //cut at the first char that is not a digit or the first '.'
    iI = bN.length; bAll = true;
    boolean bDc = true;
    for (int i = 0; i < iI && bAll; i++) {
      // A second '.' or any other non digit ends the number, so "1.2.3" gives "1.2".
      if (! isDigit(bN[i]) && bN[i] != PD || bN[i] == PD && bDc == false) { bAll = false; bN = new Copy().arrayCopy(bN,0,i); }
      else { if (bN[i] == PD) { bDc = false; } }
    }

    //drop leading zeros, one before the decimal point stays
    iI = bN.length; bAll = true;
    for (int i = 0; i < iI && bAll; i++) {
      // "0.5" keeps its zero, and a value of only zeros such as "000" is left unchanged.
      if(bN[i] != _0 || (i+1 < iI && bN[i+1] == PD)) { bAll=false; bN = new Copy().arrayCopy(bN,i,bN.length-i); }
    }

    if (bNeg)      { bN = a.append(new byte[]{'-'}, bN); }
    if (bN[bN.length-1] == PD) { bN = new Copy().arrayCopy(bN,0,bN.length-1); }
    return new Copy().arrayCopy(bN);
  }
}
