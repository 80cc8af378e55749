package melrofen.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

public class EdiMbg implements EdiTag, XmlType {
  Util   iUtil = null;
  Txt    tX  = new Txt();
  Array  iAr = new Array();

  /*
   * Copy the records of one entry of the index to a file and return the head of them
   * @param ediPath file path for edi file
   * @param inMbgs open fileVECT for index file in mbg
   * @param bufferE 1-based number of the entry in the index
   * @param getStartPath path for results
   * @return bytes of the first records copied
   */
  public byte[] getEdiFilesTop(String ediPath, FileVect inMbgs, int bufferE,
                                 String getStartPath) {
    byte          readBuffer[]     = new byte[0];
    byte[]        returnArray      = new byte[0];
    Rfile         eRafs            = new Rfile();
    Rfile         getStartRafs     = new Rfile();
    RandomAccessFile eDiRaf           = null;
    RandomAccessFile getStartP        = null;
    try {
      if (bufferE > (inMbgs.size(1)/2)) {
        return new byte[0];
      }
      File dumFile = new File(ediPath);
      if (!dumFile.isFile()) {
        tX.text("getEdiFilesTop file not found " +ediPath, true, null);
        return new byte[0];
      }
      bufferE--;
      bufferE *= 2;
      // each entry holds a start and an end record number
      int   start = inMbgs.readInt(bufferE++, 1);
      int   end   =inMbgs.readInt(bufferE++, 1)+1;

      eDiRaf = eRafs.getRaf(ediPath, false);
      getStartP =  getStartRafs.getRaf(getStartPath, true);
      int ii=0;
      int counter = 0;

      while (start < end) {
        if(counter++>200) {
           counter = 0;
           Thread.sleep(20);
        }
        readBuffer = inMbgs.read(start++, 2);
        getStartP.write(readBuffer, 0, readBuffer.length);
        if(ii++<5)  returnArray = iAr.append(returnArray, readBuffer);
      }

    }
    catch (Exception ioe) {
      returnArray = new byte[0];
     }
    try {
      if (eDiRaf != null) eRafs.closeRfile(eDiRaf, ediPath);
    }
    catch (Exception ioe) {
    }
    try {
      if (getStartP != null) getStartRafs.closeRfile(getStartP, getStartPath);
    }
    catch (Exception ioe) {
    }

    Copy cP = new Copy();
    return cP.arrayCopy(returnArray);
  }


  /*
   * Method to get all edi recs of a file
   * @param filePath  path to file
   */
  public Vector[] getEdiRecs(String filePath, boolean extendv) {
    return (getEdiRecs(filePath, extendv, false));
  }
  /*
   * Method to get all edi recs of a file
   * @param filePath  path to file
   */
  public Vector[] getEdiRecs(String filePath, boolean extendv, boolean hexRsx) {
    byte                 contects[]        = new byte[0];
    DataInputStream      inputry           = null;
    FileInputStream      filey             = null;
    String               path              = "";
    boolean              delBlk            = false;
    java.io.File         dumFile;

    try {
        dumFile = new File(filePath);
        if (!dumFile.isFile()) {
          tX.text("getEdiRecs file not found " +filePath, true, null);
          Vector[] returnVector = new Vector[10];
          returnVector[0] = new Vector();
          returnVector[1] = new Vector();
          returnVector[2] = new Vector();
          returnVector[3] = new Vector();
          returnVector[4] = new Vector();
          returnVector[5] = new Vector();
          returnVector[6] = new Vector();
          returnVector[7] = new Vector();
          returnVector[8] = new Vector();
          returnVector[9] = new Vector();
          return returnVector;
        }
      iUtil.separatePath(filePath);

      FileTypes fT = new FileTypes(filePath, iUtil.fileName);
      int tN = fT.getTypeNumber();
      if (tN < 5) { // read from a copy without blocks when one was made
        path = filePath + "_blk";
        delBlk = rmBlk(filePath, path);
        if (delBlk) {
          filePath = path;
        }
        int amt  = (int) (new File(filePath)).length();
        Object fileReadart = null;
        filey = new FileInputStream(filePath);
        inputry = new java.io.DataInputStream(new BufferedInputStream(filey));
        contects = new byte[amt];
        inputry.readFully(contects);
        inputry.close();
      }
    }

    catch (Exception e) {
      try {
         inputry.close();
      }
      catch (Exception ex3) {
      }
    }
    if (delBlk) {
       iUtil.rmFile(new File(path));
    }
    return getEdiRecs(contects, extendv, hexRsx);
  }


}
