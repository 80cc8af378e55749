package melrofen.util;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

//This class has ISA grouping methods
public class EdiMbg implements EdiTag, XmlType {
  Util iUtil = null;
  Txt tX = new Txt();
  Array iAr = new Array();
  //Splits a large EDI file into its separate interchanges and writes them to the destination file.
  //If infoSt is supplied nothing is written there, the reference information is collected into infoSt instead.
  public boolean[] setFileStFv(String[] tmpArr0, byte[][] arrRecSt, boolean passThrough, java.util.Vector outputFiles, FileVect infoSt, EdiRefs iRef) {
    String inputFileName = tmpArr0[0];
    Trans mmRead = null;
    if (new File(inputFileName).length() < 600001)
      return setFileStMem(tmpArr0, arrRecSt, passThrough, outputFiles, infoSt, iRef);
    boolean[] result = {false, false};
    FileTypes checkType = new FileTypes(inputFileName, inputFileName);
    int myTypeNumber = checkType.getTypeNumber();
    if (myTypeNumber > 8 && myTypeNumber < 20)
      return (new Copy()).arrayCopy(result);
    readTop(inputFileName);
    String newFileName = inputFileName + "_blk";
    boolean blankLines = rmBlk(inputFileName, newFileName);
    if (blankLines)
      inputFileName = newFileName;
    String destFileName = tmpArr0[1];
    String ediTransName = tmpArr0[2];
    String who1 = tmpArr0[3];
    String who2 = tmpArr0[4];
    String[] rostId = {""};
    byte[][] recSt = (new Copy()).arrayCopy(arrRecSt);
    byte[] segTerm = (new Copy()).arrayCopy(recSt[0]);
    byte[] lastISAlst = (new Copy()).arrayCopy(recSt[1]);
    byte[] mgBt = (new Copy()).arrayCopy(recSt[2]);
    if (ediTransName != null && ediTransName.length() == 0) //an empty name is treated like null
      ediTransName = null;
    boolean bCsv = mgBt.length > 0;
    boolean ediTrans = ediTransName != null;
    boolean infoWrite = infoSt != null;
    byte[] lastISA = (new Copy()).arrayCopy(segTerm);
    byte[] recSep1 = (new Copy()).arrayCopy(lastISAlst);
    byte[] segMarkOrg = new byte[0];
    byte[] mgArr = (new Copy()).arrayCopy(mgBt);
    String[][] ediTrmArr = null; //in case not doing ediTrans
    Hashtable<String,Integer> hsAlrdyDn = null;
    if (infoWrite) {
      int tmpNumber = (new FileTypes(inputFileName, inputFileName)).getTypeNumber();
      byte[] topArr = readTop(inputFileName);
      boolean topHasCode = false;
      if (topArr.length > 5) {
        if (tmpNumber < 3)
          topHasCode = true;
        else {
          result[0] = true;
        }
      }
      if (!topHasCode) {
        if (blankLines)
          iUtil.rmFile(new File(newFileName));
        if (mmRead != null) {
          mmRead.close();
          mmRead = null;
        }
        return (new Copy()).arrayCopy(result);
      }
      hsAlrdyDn = new Hashtable<>();
    }
    int newVectCnt = 1;
    if (outputFiles == null)
      ediTrans = false;
    if (ediTrans) {
      mmRead = new Trans(ediTransName);
      ediTrmArr = new String[1][];
      mmRead.getTransLst("copy_edi", ediTrmArr);
      if (mmRead != null) {
        mmRead.close();
        mmRead = null;
      }
      if (ediTrmArr.length == 0)
        ediTrans = false;
    }
    byte[] tmpArr = null;
    FileVect iFileVect = new FileVect();
    //read EDI segments into A FileVect instead of memory arrays
    iUtil.separatePath(inputFileName);
    String filePath = iUtil.filePath;
    String fileName = iUtil.fileName;
    String iTempFileName = inputFileName + "_fvst";
    iFileVect.create(iTempFileName, 10);
    getEdiRecsFv(inputFileName, false, true, iFileVect);
    int filesToDo = iFileVect.size(1) / 2;
    iUtil.rmFile(new File(destFileName));
    FileOutputStream fOut = null;
    DataOutputStream dOut = null;
    byte delRec = 95;
    boolean blankSegDel = false;
    if (lastISA.length == 1 && lastISA[0] == 0) {
      lastISA = new byte[0];
      blankSegDel = true;
    }
    byte[] segTermsav = (new Copy()).arrayCopy(lastISA);
    byte[] recSep1sav = (new Copy()).arrayCopy(recSep1);
    byte[] lastISAnw = iAr.setArray(mgArr, 2, true);
    FileVect eRecFil = new FileVect();
    String iTempFileName2 = destFileName + "fvst2";
    eRecFil.create(iTempFileName2, 1);
    try {
      if (iFileVect.size(4) > 0 && iFileVect.readInt(0, 4) == 1)
        result[1] = true;
      if (!infoWrite) {
        fOut = new FileOutputStream(destFileName);
        dOut = new DataOutputStream(new BufferedOutputStream(fOut));
      }
      for (int ff = 0; ff < filesToDo; ) {
        String smallFileName = inputFileName + "_temp_" + Integer.toString(ff);
        tmpArr = getEdiFilesTop(inputFileName, iFileVect, ++ff, smallFileName);
        String[] rostType;
        if (!ediTrans && !infoWrite)
          rostType = null;
        else
          rostType = getPartnerType(tmpArr);
        boolean procesSplit = true;
        if (infoWrite) {
          if (rostType[4].length() > 0) {
            rostId[0] = rostType[4];
            String[] tmpArr2 = {rostId[0], "", "", "", rostId[0]};
            String tmpStA = rostId[0];
            Integer tmpHsInt = (Integer) hsAlrdyDn.get(tmpStA);
            if (tmpHsInt == null) {
              hsAlrdyDn.put(tmpStA, new Integer(1));
              infoSt.writeArray(new Copy().arrayCopy(tmpArr2), 0);
            }
          }
          if (rostType[14].length() > 0) {
            String[] tmpArr2 = {rostType[14], "", "", "", rostType[14]};
            String tmpStA = rostType[14];
            Integer tmpHsInt = (Integer) hsAlrdyDn.get(tmpStA);
            if (tmpHsInt == null) {
              hsAlrdyDn.put(tmpStA, new Integer(1));
              infoSt.writeArray(new Copy().arrayCopy(tmpArr2), 0);
            }
          }
        } //if infoWrite
        if (procesSplit) {
          FileVect groupIsa = new FileVect();
          getFilesRecSt(smallFileName, ediTransName, who1, who2, groupIsa, destFileName + "_fvst");
          iUtil.rmFile(new File(smallFileName)); //remove the segmented temp file
          byte[] localSegTerm = (new Copy()).arrayCopy(segTermsav);
          byte[] localLastISA = (new Copy()).arrayCopy(recSep1sav);
          for (int gg = 0; gg < groupIsa.size(); gg++) {
            boolean bCsvIsa = bCsv;
            eRecFil.clear();
            String iTempFileName3 = destFileName + "fv2";
            eRecFil.create(iTempFileName3, 1);
            if (localSegTerm.length == 0) {
              int tmpMstr = groupIsa.size(gg);
              if (tmpMstr > 1) {
                if (!blankSegDel)
                  localSegTerm = groupIsa.read(1, gg);
              }
              else {
                if (!blankSegDel) {
                  localSegTerm = setSegTerm("126");
                }
              }
            } //if localSegTerm.length==0
            if (localLastISA.length == 0) {
              int tmpMstr = groupIsa.size(gg);
              if (tmpMstr > 1)
                localLastISA = groupIsa.read(1, gg);
              else
                localLastISA = setSegTerm("39");
            }
            Vector tmpHead = new Vector();
            int tmpNum = groupIsa.size(gg);
            if (tmpNum > 5)
              tmpNum = 5;
            for (int mm = 0; mm < tmpNum; mm++)
              tmpHead.addElement(groupIsa.read(mm, gg));
            byte[] tmpDelim = getDelRecSt(tmpHead);
            byte[] lastISAlstOr2 = new byte[0];
            if (localLastISA.length > 0) {
              lastISAlstOr2 = iAr.append(lastISAlstOr2, tmpDelim[0], tmpDelim[1]);
              lastISAlstOr2 = iAr.append(lastISAlstOr2, (byte) 39, (byte) 43);
              lastISAlstOr2 = iAr.append(lastISAlstOr2, (byte) 58, (byte) 63);
            }
            byte[] lastISAlstNew = new byte[0];
            if (bCsvIsa) {
              if (tmpDelim[0] == delRec || tmpDelim[1] == delRec || lastISAnw[0] == delRec || lastISAnw[1] == delRec)
                delRec = 32;
              if (tmpDelim[0] != lastISAnw[0]) {
                lastISAlstNew = iAr.append(lastISAlstNew, lastISAnw[0], delRec);
                lastISAlstNew = iAr.append(lastISAlstNew, tmpDelim[0], lastISAnw[0]);
                tmpDelim[0] = lastISAnw[1];
              }
              if (lastISAnw[1] == 0 || lastISAnw[1] == tmpDelim[1]) {
                lastISAnw[1] = tmpDelim[1];
              }
              else {
                lastISAlstNew = iAr.append(lastISAlstNew, lastISAnw[1], delRec);
                tmpDelim[1] = lastISAnw[1];
              }
            } //if bCsvIsa
            if (localSegTerm.length > 0 && (tmpDelim[0] == localSegTerm[0] || tmpDelim[1] == localSegTerm[0])) {
              if (tmpDelim[0] != 94 && tmpDelim[1] != 94)
                localSegTerm[0] = 94;
              else
                localSegTerm[0] = 126;
            }
            boolean from220 = false;
            boolean iUna = false;
            boolean useLocalRecSep2 = true; //false for a BG interchange
            boolean localRecSep2 = false;
            boolean newCsv = false;
            int cntLocal = 0;
            byte[] localRecSep0 = null;
            byte recSep0ByteOnly = 0;
            int ll = 0;
            while (ll < groupIsa.size(gg)) {
              if (cntLocal++ > 300) {
                cntLocal = 0;
                Thread.sleep(20);
              }
              tmpArr = groupIsa.read(ll++, gg);
              if (ll == 1) {
                segMarkOrg = new byte[0];
                if (tmpArr.length > 2) {
                  if (iAr.isSubEqual(ISA, tmpArr))
                    from220 = true;
                  else {
                    if (iAr.isSubEqual(BG, tmpArr)) {
                      from220 = true;
                      useLocalRecSep2 = false;
                    }
                    else {
                      if (iAr.isSubEqual(ACR, tmpArr)) {
                        iUna = true;
                      }
                    }
                  }
                  if (from220) {
                    byte[][] tmpArr2 = getMsgPartner(tmpArr, false, false);
                    if (tmpArr2[5].length > 0) {
                      recSep0ByteOnly = tmpArr2[5][0];
                      localRecSep0 = new byte[3];
                      localRecSep0[0] = 89;  //'Y' ascii
                      localRecSep0[1] = 51; //3 ascii
                      localRecSep0[2] = recSep0ByteOnly;
                    }
                  }
                } //if tmpArr.length>2
                if (localLastISA.length > 0 && tmpArr.length > 2) {
                  if (iAr.isSubEqual(UNA, tmpArr))
                    localRecSep2 = true;
                  else if (iAr.isSubEqual(UNB, tmpArr))
                    localRecSep2 = true;
                }
                if (localRecSep2 || groupIsa.size(gg) <= 1) {
                  ;
                }
                else {
                  byte[] tmpArr2 = groupIsa.read(1, gg);
                  if (localSegTerm.length > 0 && tmpArr2.length > 0 && (tmpArr2.length > 0 && tmpArr2[0] != localSegTerm[0])) {
                    lastISAlstNew = iAr.append(lastISAlstNew, localSegTerm[0], delRec);
                  }
                  if (!bCsvIsa)
                    newCsv = true;
                  bCsvIsa = true;
                }
              } //if ll==1
              if (bCsvIsa) {
                if (localRecSep2) {
                  tmpArr = iUtil.setPrintable(tmpArr, 0, tmpArr.length, lastISAlstOr2, new byte[0], newCsv);
                }
                else {
                  boolean newCsvSav = newCsv;
                  tmpArr = iUtil.setPrintable(tmpArr, 0, tmpArr.length, tmpDelim, lastISAlstNew, newCsv);
                  newCsv = newCsvSav;
                }
                if (ll == 1 && from220 && lastISAnw[1] != 0 && useLocalRecSep2) {
                  segMarkOrg = new byte[1];
                  segMarkOrg[0] = tmpArr[tmpArr.length - 1];
                }
              }	//if bCsvIsa
              if (segMarkOrg.length > 0) {
                tmpArr = iAr.replace(tmpArr, segMarkOrg[0], lastISAnw[1]);
              }
              if (passThrough && !from220) {
                //pass-through keeps the terminator record that follows each segment
                byte[] nxtrec = groupIsa.read(ll++, gg);
                if (!iUna && !iAr.isSubEqual(UNA, tmpArr))
                  tmpArr = iUtil.trim(tmpArr);
                else if (iUna) {
                  tmpArr = iAr.padArray(tmpArr, 80);
                }
                ln(eRecFil, 0, tmpArr, nxtrec, false);
                continue;
              } //if pass-through
              ll++;
              if (!iUna && !iAr.isSubEqual(UNA, tmpArr)) {
                //don't trim EDIFACT UNA character sequence
                if (localRecSep0 != null) {
                  if (iAr.isSubEqual(localRecSep0, tmpArr)) {
                    byte[][] tmpArr2 = iAr.arrayToArrays(tmpArr, recSep0ByteOnly, 1, true);
                    if (tmpArr2.length == 6) {
                      if (tmpArr2[5].length > 0 && tmpArr2[5].length < 6) {
                        tmpArr2[5] = iAr.padArray(tmpArr2[5], 6);
                        tmpArr = iAr.setCsv(tmpArr2, recSep0ByteOnly);
                      }
                    }
                  }
                  else
                    tmpArr = iUtil.trim(tmpArr);
                }
                else
                  tmpArr = iUtil.trim(tmpArr);
              }
              else if (iUna) {
                tmpArr = iAr.padArray(tmpArr, 80);
              }
              if (localLastISA.length > 0 && localRecSep2) {
                ln(eRecFil, 0, tmpArr, localLastISA, false);
              }
              else {
                ln(eRecFil, 0, tmpArr, localSegTerm, false);
              }
            } //while ll<groupIsa.size(gg)
            cntLocal = 0;
            for (int rr = 0; rr < eRecFil.size(0); rr++) {
              if (cntLocal++ > 300) {
                cntLocal = 0;
                Thread.sleep(20);
              }
              tmpArr = eRecFil.read(rr, 0);
              if (!infoWrite)
                dOut.write(tmpArr, 0, tmpArr.length);
              if (infoWrite && rr % 2 == 0) {
                if (localRecSep2) {
                  iRef.delim(rostType[5], rostType[8], new String(localSegTerm));
                  iRef.getRefsEbc(rostType[10], tmpArr, infoSt);
                }
                else {
                  try {
                    iRef.delim(rostType[5], rostType[8], new String(localSegTerm));
                  }
                  catch (Exception e) {tX.text("setFileStFv 10:" + e.toString(), true, null);}
                  iRef.getRefs(rostType[10], tmpArr, infoSt, iUna);
                }
              }
            }
            if (ediTrans && eRecFil.size(0) > 2) {
              for (int tl = 0; tl < ediTrmArr[0].length; tl++) {
                String[][] tmpSt = new String[1][];
                iUtil.getCsv(ediTrmArr[0][tl], tmpSt);
                String[] ediTrmArrStr = (new Copy()).arrayCopy(tmpSt[0]);
                if (ediTrmArrStr[1].equals(rostType[1])
                        && ediTrmArrStr[2].equals(rostType[3])
                        && (ediTrmArrStr[3].length() == 0 || ediTrmArrStr[3].equals(rostType[10]))
                        ) {
                  for (int tm = 4; tm < ediTrmArrStr.length; tm++) {
                    tmpArr = eRecFil.read(0, 0);
                    byte[] isArrSegs2 = eRecFil.read(1, 0);
                    byte[] isArrSegs3 = eRecFil.read(2, 0);
                    String[] tmpFrom = iUtil.stringToArray(ediTrmArrStr[tm], '!', 6, true);
                    if ((tmpFrom[0].length() > 0 || tmpFrom[1].length() > 0) ||
                            (tmpFrom[2].length() > 0 || tmpFrom[3].length() > 0)
                            ) {
                      byte[][] tmpArr3 = iAr.getArrays(tmpFrom);
                      byte[][] tmpArr2 = new byte[2][];
                      tmpArr2[0] = tmpArr;
                      if (this.setPartner(tmpArr2, tmpArr3))
                        tmpArr = tmpArr2[1];
                      tmpArr2[0] = isArrSegs3;
                      tmpArr3[1] = tmpArr3[4];
                      tmpArr3[3] = tmpArr3[5];
                      if (this.setPartner(tmpArr2, tmpArr3))
                        isArrSegs3 = tmpArr2[1];
                      String newFilePath = destFileName + "_" + Integer.toString(newVectCnt++);
                      outputFiles.addElement(newFilePath);
                      FileOutputStream fOut2 = null;
                      DataOutputStream dOut2 = null;
                      try {
                        fOut2 = new FileOutputStream(newFilePath);
                        dOut2 = new DataOutputStream(new BufferedOutputStream(fOut2));
                        dOut2.write(tmpArr, 0, tmpArr.length);
                        dOut2.write(isArrSegs2, 0, isArrSegs2.length);
                        dOut2.write(isArrSegs3, 0, isArrSegs3.length);
                        for (int um = 3; um < eRecFil.size(0); um++) {
                          byte[] tmpArr7 = eRecFil.read(um, 0);
                          dOut2.write(tmpArr7, 0, tmpArr7.length);
                        }
                      }
                      catch (Exception e2) {}
                      try {
                        if (dOut2 != null) {
                          dOut2.flush();
                          dOut2.close();
                        }
                      }
                      catch (Exception e3) {}
                      try {
                        if (fOut2 != null)
                          fOut2.close();
                      }
                      catch (Exception eF2) {}
                    }//if(tmpFrom[0].length()>0 
                  } //for tm<ediTrmArrStr.length
                } // if(ediTrmArrStr[1].equals(rostType[1]) ..and some other things
              } //for
            } //if(ediTrans
          } //for gg<groupIsa.size()
          groupIsa.clear();
        } //procesSplit
        else {
          iUtil.rmFile(new File(smallFileName));
        }
      } //for ff<filesToDo
      result[0] = true;
    }
    catch (Exception e) {
      result[0] = false;
      tX.text("setFileStFv B:" + e.toString(), true, null);
    }
    try {
      if (fOut != null)
        fOut.flush();
    }
    catch (Exception eF) {}
    try {
      if (dOut != null) {
        dOut.flush();
        dOut.close();
      }
    }
    catch (Exception eF2) {}
    try {
      if (fOut != null)
        fOut.close();
    }
    catch (Exception eF3) {}
    try {
      iFileVect.clear();
    }
    catch (Exception e) {
      tX.text("setFileStFv B clear:" + e.toString(), true, null);
    }
    try {
      eRecFil.clear();
    }
    catch (Exception e) {
      tX.text("setFileStFv B clear:" + e.toString(), true, null);
    }
    if (blankLines)
      iUtil.rmFile(new File(newFileName));
    if (mmRead != null) {
      mmRead.close();
      mmRead = null;
    }
    return (new Copy()).arrayCopy(result);
  }
  //Opens the EdiRefs under ediout/ when reference information is collected, then splits the file
  public boolean[] setFileStFv(String[] tmpArr0, byte[][] arrRecSt, boolean passThrough, java.util.Vector outputFiles, FileVect infoSt, Mt mt) {
    EdiRefs iRef = null;
    if (infoSt != null) {
      String refDir = iUtil.mkdirs(iUtil.mkpath("ediout/"));
      String refLstPath = refDir + "edi_ref.lst";
      String tmpFilePath = refDir + "edi_ref_db";
      iRef = new EdiRefs(refLstPath, tmpFilePath, false, mt);
    }
    boolean[] result = setFileStFv(tmpArr0, arrRecSt, passThrough, outputFiles, infoSt, iRef);
    if (iRef != null)
      iRef.close();
    return (new Copy()).arrayCopy(result);
  }
}
