package melrofen.util;
import java.io.File;
import java.io.RandomAccessFile;

public class EdiMbg implements EdiTag, XmlType {

  Util iUtil           = null;
  Txt tX              = new Txt();
  Array iAr            = new Array();

  public byte[] trs = null;

  /**
   * Divides an EDI file into segment records stored in vFv.
   * Optionally adds loop locations.
   */
public void getEdiRecsFv(String fIn, boolean skipCrlf, boolean addLoc, melrofen.util.FileVect vFv) {
  if (!(new File(fIn)).isFile()) {
    tX.text("getEdiRecsFv file not found "+fIn,true,null);
    return;
  }
  iUtil.separatePath(fIn);
  int type = new FileTypes(fIn,iUtil.fileName).getTypeNumber();
  if ((type>2) && (type!=4) && (type!=7) && (type!=8)) return; //not edi data
  Rfile r             = new Rfile();
  RandomAccessFile rA = null;
  RandomAccessFile nA = null; //new raf to replace fIn

  String newFile = fIn+"_recs_temp";
  byte[] bfr     = new byte[0];
  try {
    //copy fIn to the temp file, optionally without CR and LF
    byte[] cBfr = new byte[65536];
    rA        = r.getRaf(fIn, false);
    nA        = r.getRaf(newFile, true);
    long len  = rA.length();
    rA.seek(0);
    long remain = 0;
    while (remain<len) {
      int len1 = 65536;
      if ((len-remain)>65536) {
        remain += 65536;
        rA.readFully(cBfr);
      }
      else {
        len1 = (int)(len-remain);
        rA.readFully(cBfr,0,len1);
        remain = len;
      }
      byte[] b1 = new byte[len1];
      int len2  =0;
      for (int i=0; i<b1.length; i++) $C: {
        if (cBfr[i]==-38) cBfr[i]=10;
        if (skipCrlf) {
          if ((cBfr[i]==10)||(cBfr[i]==13)) break $C;
        }
        b1[len2] = cBfr[i];
        len2++;
      }
      nA.write(b1, 0, len2);
    }
    r.closeRfile(rA, fIn);
    r.closeRfile(nA, newFile);
    nA          = null;
    rA          = new Rfile().getRaf(newFile, false);
    int total   = (int)rA.length();
    int rLen    = (total>8192)? 8192:total; //end of the buffered part of the file
    bfr         = new byte[rLen];
    rA.readFully(bfr);
    if (total<10) {
      if (rA!=null) r.closeRfile(rA, newFile);
      iUtil.removeFile(newFile);
      return;
    }
    if ((type==7) || (type==8)) {
      if (rA!=null) r.closeRfile(rA, newFile);
      iUtil.removeFile(newFile);
      return;
    }
    int base     = 0; //file offset of bfr
    int pos      = 0; //index in bfr
    int lastPos  = 0;
    int max      = 300;
    if (total<max) max=total;
    boolean isIn    = false;
    boolean inIt    = false;
    boolean crlf    = false;
    boolean unb     = false;
    boolean ack     = false;
    boolean itSeen  = false;
    int itStart     = 0;
    int lock        = 0; //start of the current record
    int last        = 0;
    int cnt         = 0;
    int vsCnt       = 0;
    int endPos      = 0;
    //count of not valid tag characters in feed
    int notTag2     = 0;
    byte[] eof      = null;
    byte[] delim    = null;
    byte[] term     = null;
    byte[] dlr      = {36};
    byte[] prevTag  = new byte[0];
    byte[] it       = new byte[0];
    byte[][] mbg  = this.getMsgPartner(bfr, false, true);
    boolean hasEnv = false;
    if (mbg[11].length>10) hasEnv = true;
    int doit = 0;

    for (int i=0; i<total; i++) {
      if (doit++>15000) {
        doit = 0;
        Thread.sleep(20);
      }
      endPos  = i;
      pos     = pos+i-lastPos;
      lastPos = i;
      //read the next part of the file, keeping 160 bytes before pos
      if ((bfr.length-pos<256)&&(rLen<total)){
        int mbl = (total-rLen>8096)? 8096:total-rLen;
        base = base+pos-160;
        byte b1[] = new byte[mbl+160];
        rLen = base+b1.length;
        if ((total-rLen)<8097) {
          b1 = new byte[mbl+160+total-rLen];
          rLen = total;
        }
        rA.seek(base);
        rA.readFully(b1);
        bfr = new Copy().arrayCopy(b1);
        pos = 160;
      }
      if ((total-i)<max) max=total-i;
      if (!isIn) {
        if (bfr[pos]!=32) notTag2++;
        prevTag  = new byte[0];
        unb      = false;
        if (hasEnv) {
          addMbg(inIt, rA, itStart, i, vFv, 0);
          vFv.writeInt(cnt, 1); //header
          inIt    = false;
          eof     = new byte[]{0, 0, 0};
          delim   = mbg[5];
          term    = mbg[6];
          if ((term.length>0) && !isRs(term[term.length-1])) trs = term;
          vFv.writeInt(mbg[9][0], 9);
          lock    = i;
          isIn    = true;
          itSeen  = false;
        }
        else {
          if (bfr[pos]==73) {
            if (iAr.isEqual(bfr, pos, 3, EdiTag.IH, 0) &&
                      ((pos==0) || isRs(bfr[pos-1]) || itSeen)) {
               vFv.writeInt(i, 7);
               addMbg(inIt, rA, itStart, i, vFv, 0);
               itStart = i;
               itSeen  = false;
               inIt    = true;
               byte[] b2 = new Copy().arrayCopy(bfr, pos, max);
               byte[][] part = getMsgPartner(b2, false, true);
               delim   = part[5];
               term    = part[6];
               byte[][] fields = iAr.arrayToArrays(b2, delim[0], 13, true);
               it      = iAr.append(EdiTag.IT, fields[11], part[5]);
            }
            else if (iAr.isEqual(bfr, pos, 3, EdiTag.IA, 0) &&
                        (pos!=0) && isRs(bfr[pos-1])) {
               addMbg(inIt, rA, itStart, i, vFv, 0);
               itStart = i;
               itSeen  = false;
               inIt    = true;
            }
            else if (iAr.isEqual(bfr, pos, 3, EdiTag.IT, 0)) {
               int tLen   = it.length;
               if (((tLen>3) && iAr.isEqual(bfr, pos, tLen, it, 0)) || ((pos!=0) && isRs(bfr[pos-1]))) {
                 addMbg(inIt, rA, itStart, i, vFv, 0);
                 itStart = i;
                 itSeen  = true;
                 inIt    = true;
               }
            }
            if (iAr.isEqual(bfr, pos, 3, EdiTag.ISA, 0) &&
                isTag(bfr, pos, total, 3, false, isIn, unb, prevTag)) {
              addMbg(inIt, rA, itStart, i, vFv, 0);
              vFv.writeInt(cnt, 1); //header
              inIt  = false;
              byte[][] part = getMsgPartner(new Copy().arrayCopy(bfr, pos, max), false, true);
              eof   = iAr.append(EdiTag.IEA, part[5]);
              delim = part[5];
              term  = part[6];
              if ((term.length>0) && !isRs(term[term.length-1])) trs = term;
              vFv.writeInt(part[9][0], 9);
              lock  = i;
              isIn  = true;
              itSeen = false;
            }
            else if (iAr.isEqual(bfr, pos, 3, EdiTag.ICS, 0) &&
                     isTag(bfr, pos, total, 3, false, isIn, unb, prevTag)) {
              addMbg(inIt, rA, itStart, i, vFv, 0);
              vFv.writeInt(cnt, 1); //header
              inIt  = false;
              byte[][] part = getMsgPartner(new Copy().arrayCopy(bfr, pos, max), false, true);
              eof   = iAr.append(EdiTag.ICE, part[5]);
              delim = part[5];
              term  = part[6];
              vFv.writeInt(part[9][0], 9);
              lock  = i;
              isIn  = true;
              itSeen = false;
            }
          }
          if (!isIn && (bfr[pos]==66) && iAr.isEqual(bfr, pos, 2, EdiTag.BG, 0) &&
              isTag(bfr, pos, total, 2, false, isIn, unb, prevTag)) {
            addMbg(inIt, rA, itStart, i, vFv, 0);
            vFv.writeInt(cnt, 1); //header
            inIt  = false;
            byte[][] part = getMsgPartner(new Copy().arrayCopy(bfr, pos, max), false, true);
            eof   = iAr.append(EdiTag.EG, part[5]);
            delim = part[5];
            term  = part[6];
            if ((term.length>0) && !isRs(term[term.length-1])) trs = term;
            vFv.writeInt(part[9][0], 9);
            lock  = i;
            isIn  = true;
            itSeen = false;
          }
          if (!isIn && (bfr[pos]==83) && iAr.isEqual(bfr, pos, 4, EdiTag.STX, 0) &&
              isTag(bfr, pos, total, 4, false, isIn, false, prevTag)) {
            eof   = EdiTag.END;
            addMbg(inIt, rA, itStart, i, vFv, 0);
            vFv.writeInt(cnt, 1); //header
            inIt  = false;
            byte[][] part = getMsgPartner(new Copy().arrayCopy(bfr, pos, max), false, true);
            delim = part[5];
            term  = part[6];
            vFv.writeInt(part[9][0], 9);
            lock  = i;
            isIn  = true;
            itSeen = false;
          }
          if (!isIn && (bfr[pos]==85)) {
            if (!iAr.isEqual(bfr, pos, 3, EdiTag.UNA, 0) && (!iAr.isEqual(bfr, pos, 3, EdiTag.UNB, 0) ||
                !isTag(bfr, pos, total, 3, false, isIn, true, prevTag))) {
              byte chk = 10;
              if (pos>0) chk = bfr[pos-1];
              if (chk==32) chk = 10;
              if (iAr.isEqual(bfr, pos, 3, EdiTag.UNB, 0) && isRs(chk, unb)) {
                addMbg(inIt, rA, itStart, i, vFv, 0);
                vFv.writeInt(cnt, 1); //header
                inIt  = false;
                unb   = false;
                byte[][] part = getMsgPartner(new Copy().arrayCopy(bfr, pos, max), false, true);
                eof   = EdiTag.UNZ;
                delim = part[5];
                vFv.writeInt(part[9][0], 9);
                term  = new byte[1];
                term[0] = 0;
                trs   = term;
                lock  = i;
                itSeen = false;
                if (part[7].length!=0) {
                  //fixed length records
                  int recLen = Integer.parseInt(new String(part[7]));
                  boolean more = true;
                  while (more) {
                    if (bfr.length-pos>recLen) {
                      byte[] b2 = new Copy().arrayCopy(bfr, pos, recLen);
                      vFv.write(b2, 0, b2.length, 2);
                      cnt++;
                      i += recLen;
                      endPos  = i;
                      pos     = pos+i-lastPos;
                      lastPos = i;
                      if ((bfr.length-pos<256)&&(rLen<total)){
                        int mbl = (total-rLen>8096)? 8096:total-rLen;
                        base = base+pos-160;
                        byte b3[] = new byte[mbl+160];
                        rLen = base+b3.length;
                        if ((total-rLen)<8097) {
                          b3 = new byte[mbl+160+total-rLen];
                          rLen = total;
                        }
                        rA.seek(base);
                        rA.readFully(b3);
                        bfr = new Copy().arrayCopy(b3);
                        pos = 160;
                      }
                      if ((total-i)<max) max=total-i;
                      if ((bfr.length-pos>3) && iAr.isEqual(bfr, pos, 3, EdiTag.UNZ, 0)) {
                        more = false;
                        byte[] b3 = new Copy().arrayCopy(bfr, pos, recLen);
                        vFv.write(b3, 0, b3.length, 2);
                        vFv.writeInt(cnt++, 1);
                      }
                      continue;
                    }
                    more = false;
                  }
                  lock = i+1;
                  i--;
                }
                else {
                  term = part[6];
                  isIn = true;
                }
              }
            }
            else {
              addMbg(inIt, rA, itStart, i, vFv, 0);
              vFv.writeInt(cnt, 1); //header
              inIt  = false;
              unb   = true;
              byte[][] part = getMsgPartner(new Copy().arrayCopy(bfr, pos, max), false, true);
              eof   = iAr.append(EdiTag.UNZ, part[5]);
              delim = part[5];
              term  = part[6];
              if ((term.length>0) && !isRs(term[term.length-1], unb)) trs = term;
              vFv.writeInt(part[9][0], 9);
              lock  = i;
              isIn  = true;
              itSeen = false;
            }
          }
          if (!isIn && (bfr[pos]==71)) {
            if (iAr.isEqual(bfr, pos, 7, EdiTag.GES, 0)) {
              addMbg(inIt, rA, itStart, i, vFv, 0);
              vFv.writeInt(cnt, 1); //header
              inIt  = false;
              unb   = false;
              byte[][] part = getMsgPartner(new Copy().arrayCopy(bfr, pos, max), false, true);
              eof   = EdiTag.GEE;
              delim = new byte[0];
              term  = part[6];
              if ((term.length>0) && !isRs(term[term.length-1], unb)) trs = term;
              vFv.writeInt(part[9][0], 9);
              lock  = i;
              isIn  = true;
              itSeen = false;
            }
            if (iAr.isEqual(bfr, pos, 2, EdiTag.GS, 0) &&
                isTag(bfr, pos, total, 2, false, isIn, unb, prevTag)) {
              addMbg(inIt, rA, itStart, i, vFv, 0);
              vFv.writeInt(cnt, 1); //header
              inIt  = false;
              byte[][] part = getMsgPartner(new Copy().arrayCopy(bfr, pos, max), false, true);
              eof   = iAr.append(EdiTag.GE, part[5]);
              delim = part[5];
              term  = part[6];
              if ((term.length>0) && !isRs(term[term.length-1])) trs = term;
              vFv.writeInt(part[9][0], 9);
              lock  = i;
              isIn  = true;
              itSeen = false;
            }
          }
          if (!isIn && (bfr[pos]==67) && iAr.isEqual(bfr, pos, 3, EdiTag.CLM, 0)) {
            addMbg(inIt, rA, itStart, i, vFv, 0);
            vFv.writeInt(cnt, 1); //header
            inIt  = false;
            unb   = false;
            byte[][] part = getMsgPartner(new Copy().arrayCopy(bfr, pos, max), false, true);
            eof   = EdiTag.EOM;
            delim = new byte[0];
            term  = part[6];
            if ((term.length>0) && !isRs(term[term.length-1], unb)) trs = term;
            vFv.writeInt(part[9][0], 9);
            lock  = i;
            isIn  = true;
            itSeen = false;
            prevTag = eof;
          }
          if (!isIn && (bfr[pos]==35) && ((pos+39)<bfr.length) && (bfr[pos+38]==47)) {
            addMbg(inIt, rA, itStart, i, vFv, 0);
            vFv.writeInt(cnt, 1); //header
            inIt  = false;
            unb   = false;
            byte[][] part = getMsgPartner(new Copy().arrayCopy(bfr, pos, max), false, true);
            eof   = dlr;
            delim = part[5];
            term  = part[6];
            if ((term.length>0) && !isRs(term[term.length-1], unb)) trs = term;
            vFv.writeInt(part[9][0], 9);
            lock  = i;
            isIn  = true;
            itSeen = false;
          }
          if (!isIn && ((bfr[pos]==86)||(bfr[pos]==65))) {
            byte chk = 10;
            if (pos>0) chk = bfr[pos-1];
            if (chk==32) chk = 10;
            if ((iAr.isEqual(bfr, pos, 7, EdiTag.VS, 0) || iAr.isEqual(bfr, pos, 3, EdiTag.ACR, 0)) &&
                isRs(chk, unb)) {
              ack       = iAr.isEqual(bfr, pos, 3, EdiTag.ACR, 0);
              addMbg(inIt, rA, itStart, i, vFv, 0);
              String dat3 = new String(bfr,pos+13,2);
              vsCnt       = cnt;
              vFv.writeInt(cnt, 3);
              vFv.write(dat3, 3);
              vFv.writeInt(cnt, 1); //header
              inIt  = false;
              unb   = false;
              byte[][] part = getMsgPartner(new Copy().arrayCopy(bfr, pos, max), false, true);
              eof   = ack ? EdiTag.ZCR : EdiTag.VE;
              delim = part[5];
              vFv.writeInt(part[9][0], 9);
              term  = new byte[1];
              term[0] = 0;
              trs   = term;
              lock  = i;
              itSeen = false;
              if (part[7].length!=0) {
                //fixed length records
                int recLen = Integer.parseInt(new String(part[7]));
                boolean more = true;
                while (more) {
                  if (bfr.length-pos>recLen) {
                    byte[] b2 = new Copy().arrayCopy(bfr, pos, recLen);
                    vFv.write(b2, 0, b2.length, 2);
                    cnt++;
                    i += recLen;
                    endPos  = i;
                    pos     = pos+i-lastPos;
                    lastPos = i;
                    if ((bfr.length-pos<256)&&(rLen<total)){
                      int mbl = (total-rLen>8096)? 8096:total-rLen;
                      base = base+pos-160;
                      byte b3[] = new byte[mbl+160];
                      rLen = base+b3.length;
                      if ((total-rLen)<8097) {
                        b3 = new byte[mbl+160+total-rLen];
                        rLen = total;
                      }
                      rA.seek(base);
                      rA.readFully(b3);
                      bfr = new Copy().arrayCopy(b3);
                      pos = 160;
                    }
                    if ((total-i)<max) max=total-i;
                    if (ack && (bfr.length-pos>3) && iAr.isEqual(bfr, pos, 3, EdiTag.ZCR, 0)) {
                      String tag3 = Integer.toString((cnt-vsCnt)+1);
                      vFv.writeInt(cnt, 4);
                      vFv.write(tag3, 4);
                      more = false;
                      byte[] b3 = new Copy().arrayCopy(bfr, pos, recLen);
                      vFv.write(b3, 0, b3.length, 2);
                      vFv.writeInt(cnt++, 1);
                    }
                    if (!ack && (bfr.length-pos>7) && iAr.isEqual(bfr, pos, 7, EdiTag.VE, 0)) {
                      more = false;
                      byte[] b3 = new Copy().arrayCopy(bfr, pos, recLen);
                      vFv.write(b3, 0, b3.length, 2);
                      vFv.writeInt(cnt++, 1);
                    }
                    continue;
                  }
                  more = false;
                }
                lock = i+1;
                i--;
              }
              else {
                term = part[6];
                isIn = true;
              }
            }
          }
        }
        if (inIt) notTag2=0;
      }
      else {
        if ((notTag2>30) && (vFv.size(3)<5)) {
          vFv.write("File has extra bytes: "+Integer.toString(notTag2), 8);
        }
        notTag2 = 0;
        if ((bfr[pos]==10) && (term[0]!=10)) crlf=true;
        else if ((bfr[pos]==13) && (term[0]!=13) && (term[0]!=10)) crlf=true;
        if (((bfr[pos]!=term[0]) && ((i+1)!=total)) || (unb && isEsc(bfr, pos, (byte)63))) {
          if (((bfr[pos]==73)||(bfr[pos]==69)||(bfr[pos]==85)||
               (bfr[pos]==71)||(bfr[pos]==90)||(bfr[pos]==86)||
               (bfr[pos]==36)) && iAr.isEqual(bfr, pos, eof.length, eof, 0)) {

             int off = 1; //1 for non-tag trailers
             if ((eof==EdiTag.END) || (eof==dlr) || (eof==EdiTag.EOM)) off=0;
             if (eof==EdiTag.GEE) off=-4;
             if (eof==EdiTag.ZCR) off=-4;
             if (eof==EdiTag.VE)  off=0;

             //true if only blanks lie between the last record and the trailer
             boolean cru = true;
             if ((pos-last)>1) {
               last++;
               for (int j=0; (j<(pos-last))&&cru; j++) {
                 if (crlf) {
                   if ((bfr[last+j]!=32) && (bfr[last+j]!=13) && (bfr[last+j]!=10)) cru=false;
                 }
                 else if (bfr[last+j]!=32) cru=false;
               }
             }
             else cru = false;
            if (((bfr[pos-1]==term[0])||cru) && isTag(bfr, pos, total, eof.length-off, cru, isIn, unb, prevTag)) {
              int k = pos;
              while ((pos<bfr.length) && isIn) {
                if (!hasEnv && ((bfr[pos]==term[0])||((pos+1)==bfr.length))) {
                  last=pos;
                  vFv.writeInt(cnt, 1);
                  trs=null;

                  if (crlf) {
                    int cnt3 = 0;
                    byte[] b2 = new byte[(i-lock)+1];
                    byte[] b3 = new byte[(i-lock)+1];
                    rA.seek(lock);
                    rA.readFully(b3);
                    for (int j=0; j<b2.length;j++) $INT:{
                      int val = b3[j];
                      if ((val==10)||(val==13)) break $INT;
                      b2[cnt3] = b3[j];
                      cnt3++;
                    }
                    byte[] b4 = new Copy().arrayCopy(b2,0,cnt3);
                    vFv.write(b4, 0, b4.length, 2);
                  }
                  else {
                    rA.seek(lock);
                    byte[] b2 = new byte[(i-lock)+1];
                    rA.readFully(b2);
                    int cnt3 = vFv.size(2);
                    if ((b2.length>3) && iAr.isEqual(b2, 0, 3, EdiTag.ZCR, 0)) {
                       String tag3 = Integer.toString((cnt3-vsCnt)+1);
                       vFv.writeInt(cnt3, 4);
                       vFv.write(tag3, 4);
                    }
                    //give the last record the line end of the record before it
                    if (!inIt && ((pos+1)==bfr.length) && (vFv.size(2)>0)) {
                      byte[] prev = (byte[])vFv.read(vFv.size(2)-1, 2);
                      byte[] b3 = new Copy().arrayCopy(b2);
                      String lf = "\r\n";
                      byte[] last3 = lf.getBytes();
                      if (iAr.indexOf(prev,last3)>-1) {
                        if (iAr.indexOf(b3,last3)<0) {
                          b2 = iAr.append(b3, last3);
                        }
                      }
                      else {
                        lf = "\n";
                        last3 = lf.getBytes();
                        if ((iAr.indexOf(prev,last3)>-1) && (iAr.indexOf(b3,last3)<0)) {
                          b2 = iAr.append(b3, last3);
                        }
                      }
                    }
                    vFv.write(b2, 0, b2.length, 2);
                  }
                  cnt++;
                  lock   = i+1;
                  isIn   = false;
                }
                pos++;i++;
              }
              pos = k;
              i--;
            }
          }
        }
        else {
          last = pos;
          if (crlf) {
            int cnt3 = 0;
            byte[] b2 = new byte[(i-lock)+1];
            byte[] b3 = new byte[(i-lock)+1];
            rA.seek(lock);
            rA.readFully(b3);
            for (int j=0; j<b2.length;j++) $INT:{
              int val = b3[j];
              if ((val==10)||(val==13)) break $INT;
              b2[cnt3] = b3[j];
              cnt3++;
            }
            byte[] b4 = new Copy().arrayCopy(b2,0,cnt3);
            vFv.write(b4, 0, b4.length, 2);
          }
          else {
            rA.seek(lock);
            byte[] b2 = new byte[(i-lock)+1];
            rA.readFully(b2);
            vFv.write(b2, 0, b2.length, 2);
          }

          if (addLoc) {
            if ((delim.length==0) && (vFv.size(2)==2)) {
              byte[][] part = getMsgPartner(vFv.read(1, 2), false, false);
              delim = new Copy().arrayCopy(part[5]);
            }
            byte[] ray = vFv.read(cnt, 2);
            if (!ack) {
              if (!unb) {
                setLoc(unb, EdiTag.GS, ray, delim, cnt, vFv, 5);
                setLoc(unb, EdiTag.GE, ray, delim, cnt, vFv, 6);
                setLoc(unb, EdiTag.ST, ray, delim, cnt, vFv, 3);
                setLoc(unb, EdiTag.SE, ray, delim, cnt, vFv, 4);
                byte[] bTag = iAr.append(EdiTag.TA1,delim);
                if (iAr.isEqual(ray, 0, 4, bTag, 0)) {
                  byte[][] array = iAr.arrayToArrays(bTag, delim[0], 6, true);
                  array[1] = EdiTag.TA1;
                  byte[] b1 = iAr.setCsv(array, delim[0]);
                  setLoc(unb, EdiTag.TA1, b1, delim, cnt, vFv, 3);
                  array[1] = Ascii.__1;
                  byte[] b2 = iAr.setCsv(array, delim[0]);
                  setLoc(unb, EdiTag.TA1, b2, delim, cnt, vFv, 4);
                }
              }
              else {
                setLoc(unb, EdiTag.UNG, ray, delim, cnt, vFv, 5);
                setLoc(unb, EdiTag.UNE, ray, delim, cnt, vFv, 6);
                setLoc(unb, EdiTag.UNH, ray, delim, cnt, vFv, 3);
                setLoc(unb, EdiTag.UNT, ray, delim, cnt, vFv, 4);
              }
            }
          }
          cnt++;
          lock   = i+1;
        }
      }
    }
    if (hasEnv) vFv.writeInt(cnt-1, 1); //header
    if (inIt) notTag2 = 0;
    if ((notTag2>30) && (vFv.size(3)<5)) {
      vFv.write("File has extra bytes: "+Integer.toString(notTag2), 8);
    }
    if (--cnt>0) {
      if ((cnt%2)>0) vFv.writeInt(cnt, 1);
    }
    addMbg(inIt, rA, itStart, endPos, vFv, 0);
  }
  catch (Exception e) {
    String errTxt = "";
    try {
      int len = (bfr.length>128)? 128:bfr.length;
      errTxt = new String(bfr,0,len);
    }
    catch (Exception k){}
    tX.text("getEdiRecsFv:"+errTxt+":"+e.toString(),true,null);
  }
  if (rA!=null) r.closeRfile(rA, fIn);
  if (nA!=null) r.closeRfile(nA, newFile);
  iUtil.removeFile(newFile);
}

}
