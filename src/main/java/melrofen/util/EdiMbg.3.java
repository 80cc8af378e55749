package melrofen.util;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

public class EdiMbg implements EdiTag,XmlType {
  Txt tX = new Txt();
  Array iAr = new Array();
  public byte[] trs = null;

  public byte[] getEdiFiles(String filename,Vector vct[], int msg) {
    byte[] mask = new byte[0];
    int sIx = 0;
    int eIx = 0;
    int ix;

    Rfile rf = new Rfile();
    RandomAccessFile raf = null;

    try {
      if(msg > vct[1].size()/2) return new byte[0];

      File thisfile = new File(filename);
      if(!thisfile.isFile()) {
        tX.text("getEdiFiles file not found " + filename,true,null);
        return new byte[0];
      }

      ix = msg - 1; ix = ix * 2;
      sIx = ((Integer) vct[1].elementAt(ix++)).intValue();
      eIx = ((Integer) vct[1].elementAt(ix++)).intValue();

      raf = rf.getRaf(filename,false);

      mask = new byte[(eIx - sIx) + 1];
      raf.seek(sIx);
      raf.readFully(mask);

    } catch (Exception e) {
      mask = new byte[0];
    }

    try {
      if(raf != null) rf.closeRfile(raf,filename);
    } catch (Exception ef) {
    }

    mask = new Copy().arrayCopy(mask);
    return mask;
  }

  public Vector[] getEdiFilesMem(MemFile mf) {
    Vector msgs[] = new Vector[5];
    msgs[0] = new Vector();
    msgs[1] = new Vector(); // message start/end
    msgs[2] = new Vector(); // partner start
    msgs[3] = new Vector(); // messages
    msgs[4] = new Vector(); // kind of identifier

    try {
      int bSize = 8192;
      int rSize = 8096;
      int fileLen;
      int mLine = 300;
      int sIx = 0;
      int eIx = 0;
      int bufEnd;
      int lastPos = 0;
      int mbgStart = 0;
      int tmpStart = 0;
      int trPlus = 0;
      int extraBytes = 0;
      int iCnt = 0;

      byte[] memf;
      byte[] bb;
      byte[] blk;
      byte[][] arrM;
      byte[] keyMessage = null;
      byte[] cNeedLn = null;
      byte[] delDot = new byte[0];
      byte[] seg = new byte[] {'$'};
      byte[] trBl = null;
      byte[] itag = new byte[0];
      byte[] crLf = new byte[0];

      boolean haveMessage = false;
      boolean openMessage = false;
      boolean lnBreak = false;
      boolean noReverseRf = false;
      boolean haveVersatile = false;
      boolean lastIt = false;

      mf.seek(0);
      fileLen = (int) mf.length();
      if(fileLen > bSize) blk = new byte[bSize];
      else blk = new byte[fileLen];

      if(fileLen < mLine) mLine = fileLen;

// read the first block to detect the partner format
      bufEnd = fileLen > rSize ? rSize : fileLen;
      bb = new byte[bufEnd];
      mf.readFully(bb);
      byte[][] arr = getMsgPartner(bb,false,true);
      if(arr[11].length > 10) haveVersatile = true;
      int eIx1 = 0;
      int sIx1;
      for(sIx1 = 0; sIx1 < fileLen; sIx1++) {
        if(iCnt++ > 15000) {
          iCnt = 0;
          Thread.sleep(20L);
        }
        eIx = sIx1;
        eIx1 = eIx1+sIx1-lastPos;
        lastPos = sIx1;
        // slide the read window through the file
        if((bb.length - eIx1) < 256 && bufEnd < fileLen) {
          int segl = fileLen-bufEnd > rSize ? rSize : fileLen-bufEnd;
          sIx += eIx1-160;
          memf = new byte[segl + 160];
          bufEnd = sIx + memf.length;
          if(fileLen - bufEnd < rSize+1) {
            segl = segl + 160 + fileLen - bufEnd;
            memf = new byte[segl];
            bufEnd = fileLen;
          }
          mf.seek(sIx);
          mf.readFully(memf);
          bb = memf;
          eIx1 = 160;
        }
        if(fileLen - sIx1 < mLine) mLine = fileLen - sIx1;
        if(haveMessage == false) {
          if(bb[eIx1] != ' ') extraBytes++;
          delDot = new byte[0];
          noReverseRf = false;
          if(haveVersatile) {
            addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
            msgs[1].addElement(new Integer(sIx1));
            openMessage = false;
            trBl = new byte[] {0,0,0};
            keyMessage = arr[5];
            cNeedLn = arr[6];
            if(cNeedLn.length > 0 && !isRs(cNeedLn[cNeedLn.length-1])) trs = cNeedLn;
            msgs[4].addElement(new Integer(arr[9][0]));
            haveMessage = true;
            lastIt = false;
          }

          if(bb[eIx1] == 'I') {
// Informs
            if(iAr.isEqual(bb,eIx1,3,IH,0) && (eIx1 == 0 || isRs(bb[eIx1-1]) || lastIt)) {
              msgs[2].addElement(new Integer(sIx1));
              addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
              mbgStart = sIx1;
              lastIt = false;
              openMessage = true;
              byte[] hdr = new Copy().arrayCopy(bb,eIx1,mLine);
              arrM = getMsgPartner(hdr,false,true);
              keyMessage = arrM[5];
              cNeedLn = arrM[6];
              byte[][] arrP = iAr.arrayToArrays(hdr,keyMessage[0],13,true);
              itag = iAr.append(IT,arrP[11],arrM[5]);
            }
            else if(iAr.isEqual(bb,eIx1,3,IA,0)) {
              if(eIx1 != 0 && isRs(bb[eIx1-1])) {
                addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
                mbgStart = sIx1;
                lastIt = false;
                openMessage = true;
              }
            }
            else if(iAr.isEqual(bb,eIx1,3,IT,0)) {
              boolean ittag = false;
              int sitlen = itag.length;
              if(sitlen > 3 && iAr.isEqual(bb,eIx1,sitlen,itag,0)) ittag = true;
              if(eIx1 != 0 && isRs(bb[eIx1-1])) ittag = true;

              if(ittag) {
                addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
                mbgStart = sIx1;
                lastIt = true;
                openMessage = true;
              }

            }
// Informs
            if(iAr.isEqual(bb,eIx1,3,ISA,0) && isTag(bb,eIx1,fileLen,3,false,haveMessage,noReverseRf,delDot)) {
              addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
              msgs[1].addElement(new Integer(sIx1));
              openMessage = false;
              arrM = getMsgPartner(new Copy().arrayCopy(bb,eIx1,mLine),false,true);
              trBl = iAr.append(IEA,arrM[5]);
              keyMessage = arrM[5];
              cNeedLn = arrM[6];
              if(cNeedLn.length > 0 && !isRs(cNeedLn[cNeedLn.length-1])) trs = cNeedLn;
              msgs[4].addElement(new Integer(arrM[9][0]));
              haveMessage = true;
              lastIt = false;
            }
            else if(iAr.isEqual(bb,eIx1,3,ICS,0) && isTag(bb,eIx1,fileLen,3,false,haveMessage,noReverseRf,delDot)) {
              addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
              msgs[1].addElement(new Integer(sIx1));
              openMessage = false;
              arrM = getMsgPartner(new Copy().arrayCopy(bb,eIx1,mLine),false,true);
              trBl = iAr.append(ICE,arrM[5]);
              keyMessage = arrM[5];
              cNeedLn = arrM[6];
              msgs[4].addElement(new Integer(arrM[9][0]));
              haveMessage = true;
              lastIt = false;
            }
          }
// BG/EG message group
          if(haveMessage == false && bb[eIx1] == 'B') {
            if(iAr.isEqual(bb,eIx1,2,BG,0)) {
              if(isTag(bb,eIx1,fileLen,2,false,haveMessage,noReverseRf,delDot)) {
                addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
                msgs[1].addElement(new Integer(sIx1));
                openMessage = false;
                arrM = getMsgPartner(new Copy().arrayCopy(bb,eIx1,mLine),false,true);
                trBl = iAr.append(EG,arrM[5]);
                keyMessage = arrM[5];
                cNeedLn = arrM[6];
                if(cNeedLn.length > 0 && !isRs(cNeedLn[cNeedLn.length-1])) trs = cNeedLn;
                msgs[4].addElement(new Integer(arrM[9][0]));
                haveMessage = true;
                lastIt = false;
              }
            }
          }
// STX file element
          if(haveMessage == false && bb[eIx1] == 'S') {
            if(iAr.isEqual(bb,eIx1,4,STX,0)) {
              if(isTag(bb,eIx1,fileLen,4,false,haveMessage,false,delDot)) {
                trBl = END;
                addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
                msgs[1].addElement(new Integer(sIx1));
                openMessage = false;
                arrM = getMsgPartner(new Copy().arrayCopy(bb,eIx1,mLine),false,true);
                keyMessage = arrM[5];
                cNeedLn = arrM[6];
                msgs[4].addElement(new Integer(arrM[9][0]));
                haveMessage = true;
                lastIt = false;
              }
            }
          }
// UNA/UNB interchange
          if(haveMessage == false && bb[eIx1] == 'U') {
            if(iAr.isEqual(bb,eIx1,3,UNA,0) || iAr.isEqual(bb,eIx1,3,UNB,0) && isTag(bb,eIx1,fileLen,3,false,haveMessage,true,delDot)) {
              addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
              msgs[1].addElement(new Integer(sIx1));
              openMessage = false; noReverseRf = true;
              arrM = getMsgPartner(new Copy().arrayCopy(bb,eIx1,mLine),false,true);
              trBl = iAr.append(UNZ,arrM[5]);
              keyMessage = arrM[5];
              cNeedLn = arrM[6];
              if(cNeedLn.length > 0 && !isRs(cNeedLn[cNeedLn.length-1],noReverseRf)) trs = cNeedLn;
              msgs[4].addElement(new Integer(arrM[9][0]));
              haveMessage = true;
              lastIt = false;
            }
            else {
              byte tstR = '\n';
              if(eIx1 > 0) tstR = bb[eIx1-1];
              if(tstR == ' ') tstR = '\n';
              if(iAr.isEqual(bb,eIx1,3,UNB,0) && isRs(tstR,noReverseRf)) {
                addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
                msgs[1].addElement(new Integer(sIx1));
                openMessage = false; noReverseRf = false;
                arrM = getMsgPartner(new Copy().arrayCopy(bb,eIx1,mLine),false,true);
                trBl = UNZ;
                keyMessage = arrM[5];
                msgs[4].addElement(new Integer(arrM[9][0]));
                cNeedLn = new byte[] {0};
                trs = cNeedLn;

                lastIt = false;
                if(arrM[7].length != 0) {
                  // fixed length records: jump from record to record up to the trailer
                  int mcount = new Integer(new String(arrM[7])).intValue();

                  boolean doit = true;
                  while(doit) {
                    if((bb.length-eIx1) > mcount) {
                      sIx1 = sIx1+mcount;
                      eIx = sIx1;
                      eIx1 = eIx1+sIx1-lastPos;
                      lastPos = sIx1;
                      if((bb.length - eIx1) < 256 && bufEnd < fileLen) {
                        int segl = (fileLen-bufEnd > rSize) ? rSize : fileLen-bufEnd;
                        sIx += eIx1-160;
                        memf = new byte[segl + 160];
                        bufEnd = sIx + memf.length;
                        if(fileLen - bufEnd < rSize+1) {
                          segl = segl + 160 + fileLen - bufEnd;
                          memf = new byte[segl];
                          bufEnd = fileLen;
                        }
                        mf.seek(sIx);
                        mf.readFully(memf);
                        bb = memf;
                        eIx1 = 160;
                      }
                      if(fileLen - sIx1 < mLine) mLine = fileLen - sIx1;

                      if((bb.length-eIx1) > 3 && iAr.isEqual(bb,eIx1,3,UNZ,0)) {
                        doit = false;
                        msgs[1].addElement(new Integer(sIx1+mcount-1));
                      }
                    }
                    else doit = false;
                  }

                  sIx1--;
                }
                else {
                  cNeedLn = arrM[6];
                  haveMessage = true;
                }

              }
            }
          }
// GES/GS group
          if(haveMessage == false && bb[eIx1] == 'G') {
            if(iAr.isEqual(bb,eIx1,7,GES,0)) {
              addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
              msgs[1].addElement(new Integer(sIx1));
              openMessage = false; noReverseRf = false;
              arrM = getMsgPartner(new Copy().arrayCopy(bb,eIx1,mLine),false,true);
              trBl = GEE;
              keyMessage = new byte[0];
              cNeedLn = arrM[6];
              if(cNeedLn.length > 0 && !isRs(cNeedLn[cNeedLn.length-1],noReverseRf)) trs = cNeedLn;
              msgs[4].addElement(new Integer(arrM[9][0]));
              haveMessage = true;
              lastIt = false;
            }
            if(iAr.isEqual(bb,eIx1,2,GS,0)) {
              if(isTag(bb,eIx1,fileLen,2,false,haveMessage,noReverseRf,delDot)) {
                addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
                msgs[1].addElement(new Integer(sIx1));
                openMessage = false;
                arrM = getMsgPartner(new Copy().arrayCopy(bb,eIx1,mLine),false,true);
                trBl = iAr.append(GE,arrM[5]);
                keyMessage = arrM[5];
                cNeedLn = arrM[6];
                if(cNeedLn.length > 0 && !isRs(cNeedLn[cNeedLn.length-1])) trs = cNeedLn;
                msgs[4].addElement(new Integer(arrM[9][0]));

                haveMessage = true;
                lastIt = false;
              }
            }
          }
// CLM file
          if(haveMessage == false && bb[eIx1] == 'C') {
            if(iAr.isEqual(bb,eIx1,3,CLM,0)) {
              addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
              msgs[1].addElement(new Integer(sIx1));
              openMessage = false; noReverseRf = false;
              arrM = getMsgPartner(new Copy().arrayCopy(bb,eIx1,mLine),false,true);
              trBl = EOM;
              keyMessage = new byte[0];
              cNeedLn = arrM[6];
              if(cNeedLn.length > 0 && !isRs(cNeedLn[cNeedLn.length-1],noReverseRf)) trs = cNeedLn;
              msgs[4].addElement(new Integer(arrM[9][0]));
              haveMessage = true;
              lastIt = false;
              delDot = trBl;
            }
          }
// '#' header file
          if(haveMessage == false && bb[eIx1] == '#') {
            if((eIx1+39) < bb.length && bb[eIx1+38] == '/') {
              addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
              msgs[1].addElement(new Integer(sIx1));
              openMessage = false; noReverseRf = false;
              arrM = getMsgPartner(new Copy().arrayCopy(bb,eIx1,mLine),false,true);

              trBl = seg;
              keyMessage = arrM[5];
              cNeedLn = arrM[6];
              if(cNeedLn.length > 0 && !isRs(cNeedLn[cNeedLn.length-1],noReverseRf)) trs = cNeedLn;
              msgs[4].addElement(new Integer(arrM[9][0]));
              haveMessage = true;
              lastIt = false;
            }
          }
// VS/ACR file
          if(haveMessage == false && (bb[eIx1] == 'V' || bb[eIx1] == 'A')) {

            byte tstR = '\n';
            if(eIx1 > 0) tstR = bb[eIx1-1];
            if(tstR == ' ') tstR = '\n';
            if((iAr.isEqual(bb,eIx1,7,VS,0) || iAr.isEqual(bb,eIx1,3,ACR,0)) && isRs(tstR,noReverseRf)) {
              boolean acr = false;
              if(iAr.isEqual(bb,eIx1,3,ACR,0)) acr = true;

              addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
              msgs[1].addElement(new Integer(sIx1));
              openMessage = false; noReverseRf = false;
              arrM = getMsgPartner(new Copy().arrayCopy(bb,eIx1,mLine),false,true);
              trBl = acr ? ZCR:VE;
              keyMessage = arrM[5];
              msgs[4].addElement(new Integer(arrM[9][0]));
              cNeedLn = new byte[] {0};
              trs = cNeedLn;

              lastIt = false;
              if(arrM[7].length != 0) {
                // fixed length records: jump from record to record up to the trailer
                int mcount = new Integer(new String(arrM[7])).intValue();

                boolean doit = true;
                while(doit) {
                  if((bb.length-eIx1) > mcount) {
                    sIx1 = sIx1+mcount;
                    eIx = sIx1;
                    eIx1 = eIx1+sIx1-lastPos;
                    lastPos = sIx1;
                    if((bb.length - eIx1) < 256 && bufEnd < fileLen) {
                      int segl = (fileLen-bufEnd > rSize) ? rSize : fileLen-bufEnd;
                      sIx += eIx1-160;
                      memf = new byte[segl + 160];
                      bufEnd = sIx + memf.length;
                      if(fileLen - bufEnd < rSize+1) {
                        segl = segl + 160 + fileLen - bufEnd;
                        memf = new byte[segl];
                        bufEnd = fileLen;
                      }
                      mf.seek(sIx);
                      mf.readFully(memf);
                      bb = memf;
                      eIx1 = 160;
                    }
                    if(fileLen - sIx1 < mLine) mLine = fileLen - sIx1;

                    if(acr && (bb.length-eIx1) > 3 && iAr.isEqual(bb,eIx1,3,ZCR,0)) {
                      doit = false;
                      msgs[1].addElement(new Integer(sIx1+mcount-1));
                    }
                    if(!acr && (bb.length-eIx1) > 7 && iAr.isEqual(bb,eIx1,7,VE,0)) {
                      doit = false;
                      msgs[1].addElement(new Integer(sIx1+mcount-1));
                    }
                  }
                  else doit = false;
                }
                sIx1--;
              }
              else {
                cNeedLn = arrM[6];
                haveMessage = true;
              }
            }

          }
          if(openMessage) extraBytes = 0;
        }
        else {
          if(extraBytes > 30 && msgs[3].size() < 5) msgs[3].addElement("File memfile has extra bytes: " + new Integer(extraBytes).toString());
          extraBytes = 0;

          if(bb[eIx1] == '\n' && cNeedLn[0] != '\n') lnBreak = true;
          else if(bb[eIx1] == '\r' && cNeedLn[0] != '\r' && cNeedLn[0] != '\n') lnBreak = true;


          if((bb[eIx1] != cNeedLn[0] && (sIx1+1) != fileLen) || (noReverseRf && this.isEsc(bb,eIx1,(byte) 63))) {
            if(bb[eIx1] == 'I' || bb[eIx1] == 'E' || bb[eIx1] == 'U' || bb[eIx1] == 'G' || bb[eIx1] == 'Z' || bb[eIx1] == 'V' || bb[eIx1] == '$') {
              if(iAr.isEqual(bb,eIx1,trBl.length,trBl,0)) {
                trPlus = 1;
                if(trBl == END) trPlus = 0;
                if(trBl == seg) trPlus = 0;
                if(trBl == EOM) trPlus = 0;
                if(trBl == GEE) trPlus = -4;
                if(trBl == ZCR) trPlus = -4;
                if(trBl == VE) trPlus = 0;
                boolean dotnl = true;
                if(eIx1-tmpStart > 1) {
                  tmpStart++;
                  for(int i = 0; i < eIx1-tmpStart && dotnl; i++) {
                    if(lnBreak) {
                      if(bb[tmpStart+i] != ' ' & bb[tmpStart+i] != '\r' & bb[tmpStart+i] != '\n') dotnl = false;
                    }
                    else if(bb[tmpStart+i] != ' ') dotnl = false;
                  }
                }
                else dotnl = false;
                if((bb[eIx1-1] == cNeedLn[0] || dotnl) && isTag(bb,eIx1,fileLen,trBl.length-trPlus,dotnl,haveMessage,noReverseRf,delDot)) {
                  int bIx = eIx1;
                  while(eIx1 < bb.length && haveMessage) {
                    if(haveVersatile == false && (bb[eIx1] == cNeedLn[0] || (eIx1+1) == bb.length)) {
                      tmpStart = eIx1;
                      trs = null;
                      msgs[1].addElement(new Integer(sIx1));
                      haveMessage = false;
                    }
                    eIx1++; sIx1++;
                  }
                  eIx1 = bIx;
                  sIx1--;
                }
              }
            }
          }
          else {
            tmpStart = eIx1;
            if(crLf.length == 0 && bb[eIx1] == cNeedLn[0] && eIx1 > 1) {
              byte[] crlf = "\r\n".getBytes();
              byte[] cc = new Copy().arrayCopy(bb,eIx1-1,2);
              if(iAr.indexOf(cc,crlf) > -1) crLf = new Copy().arrayCopy(crlf);
              else {
                byte[] lf = "\n".getBytes();
                cc = new Copy().arrayCopy(bb,eIx1,1);
                if(iAr.indexOf(cc,lf) > -1) crLf = new Copy().arrayCopy(lf);
              }
            }
          }
        }
      }

      if(haveVersatile) msgs[1].addElement(new Integer(eIx));
      if(openMessage) extraBytes = 0;
      if(extraBytes > 30 && msgs[3].size() < 5) msgs[3].addElement("File memfile has extra bytes: " + new Integer(extraBytes).toString());

      if(msgs[1].size() > 0 && msgs[1].size() % 2 > 0) {
        msgs[1].addElement(new Integer(sIx1-1));
        msgs[3].addElement("File memfile missing trailer");
      }

      // terminate the file with the detected line end if it is missing
      if(openMessage == false && crLf.length > 0) {
        mf.seek(((int) mf.length()) - crLf.length);
        memf = new byte[crLf.length];
        int readcount = mf.read(memf);
        int ix = -1;
        if(readcount > 0) ix = iAr.indexOf(memf,crLf);
        if(ix < 0) {
          mf.write(crLf);
          eIx1 = (int) mf.length();
          msgs[1].setElementAt(new Integer(eIx1-1),msgs[1].size()-1);
          mf.save();
        }
      }

      addMbg(openMessage,mf,mbgStart,eIx,msgs[0]);
    }
    catch(Exception e) {
      System.out.println("getEdiFilesMem ee " + e);
    }

    mf.seek(0);
    return msgs;
  }

}
