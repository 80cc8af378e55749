package melrofen.util;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Vector;

/** Edi counter control class, provides clean up of Edi counters. */
public class EdiMbg implements EdiTag, XmlType {
  Util iUtil = null;
  Array iAr = new Array();

  public byte[] setCounts(byte[] aData, Vector[] aBad, int[] aCounts) {
    byte[] data = new Copy().arrayCopy(aData);

    int ic = aCounts[0];
    int gc = aCounts[1];

    ByteArrayOutputStream bsin = null;
    try {
      Vector[] files = getFilesRecSt(data);
      Vector recs = new Vector();
      for (int v1 = 0; v1 < files.length; v1++) {
        Vector files1 = files[v1];
        byte[] dels = new byte[1];
        int i = 0; // index
        int tt = 0; // groups
        int gt = 0; // transaction sets
        boolean isGs = false;
        if (files1.size() > 1) {
          dels[0] = getDelRecSt(files1)[0];
          byte[] t1 = new Copy().arrayCopy((byte[])files1.elementAt(i++));
          byte[] t2 = new Copy().arrayCopy((byte[])files1.elementAt(i++));

          byte[] tail = t2;
          byte[] hed = t1;
          byte[][] start = null;
          byte[] rbr = new byte[] {(byte)(0x7d)};
          byte[] lbr = new byte[] {(byte)(0x7b)};

          byte[] ks={(byte)(0x47), (byte)(0x53), dels[0]};
          byte[] ktag={(byte)(0x53), (byte)(0x54), dels[0]};
          byte[] ke={(byte)(0x53), (byte)(0x45), dels[0]};
          byte[] kge={(byte)(0x47), (byte)(0x45), dels[0]};
          byte[] ket={(byte)(0x45), (byte)(0x47), dels[0]};
          byte[] ketIEA={(byte)(0x49), (byte)(0x45),
            (byte)(0x41), dels[0]};

          if (iAr.isSubEqual(EdiTag.ISA, hed)) {
            isGs = true;
            ic++;
            start = iAr.arrayToArrays(hed, dels[0], 17, true);
            String tmpMark = iUtil.padInt(ic, 1);
            aBad[1].addElement(new StringBuffer(String.valueOf(tmpMark)).append(":").
                append(new String(setRec(start, dels, new byte[0]))).toString()
                );
            start[13] = (byte[])iUtil.padInt(ic, 9).getBytes();

            byte[][] x = start;
            if (start.length > 17) {
              byte[][] al = new byte[17][];
              for (int v2 = 0; v2 < 17; v2++)
                al[v2] = start[v2];
              start = al;
            }

            if (start[16].length == 0) {
              if (dels[0] == (byte)(0x7d)) {
                start[16] = (byte[])iAr.append(lbr, x[x.length - 1]);
              } else {
                start[16] = (byte[])iAr.append(rbr, x[x.length - 1]);
              }
            }
          } else if (iAr.isSubEqual(EdiTag.BG, hed)) {
            isGs = true;
            ic++;
            start = iAr.arrayToArrays(hed, dels[0], 8, true);
            String tmpMark = iUtil.padInt(ic, 1);
            aBad[1].addElement(new StringBuffer(String.valueOf(tmpMark)).append(":").
                append(new String(setRec(start, dels, new byte[0]))).toString()
                );
            start[7] = (byte[])iUtil.padInt(ic, 5).getBytes();
          } else {
            recs.addElement(new Copy().arrayCopy(t1));
            recs.addElement(new Copy().arrayCopy(t2));
          }
          if (isGs == true) {
            recs.addElement(setRec(start, dels, tail));
          }

          while (i < files1.size()) {
            t1 = new Copy().arrayCopy((byte[])files1.elementAt(i++));
            t2 = new Copy().arrayCopy((byte[])files1.elementAt(i++));
            tail = t2;
            hed = t1;

            if (isGs == true) {
              if (iAr.isSubEqual(ks, hed)) {
                tt++;
                gc++;
                start = iAr.arrayToArrays(hed, dels[0], 9, true);
                String tmpMark = iUtil.padInt(gc, 1);
                aBad[1].addElement(new StringBuffer(String.valueOf(tmpMark)).append(":").
                    append(new String(setRec(start, dels, new byte[0]))).toString()
                    );
                start[6] = (byte[])tmpMark.getBytes();
                recs.addElement(setRec(start, dels, tail));
              } else if (iAr.isSubEqual(ktag, hed)) {
                gt++;
                start = iAr.arrayToArrays(hed, dels[0], 3, true);
                if (start[2].length == 0)
                  start[2] = (byte[])iUtil.padInt(gt, 4).getBytes();
                recs.addElement(setRec(start, dels, tail));
              } else if (iAr.isSubEqual(ke, hed)) {
                start = iAr.arrayToArrays(hed, dels[0], 3, true);
                if (start[2].length == 0)
                  start[2] = (byte[])iUtil.padInt(gt, 4).getBytes();
                recs.addElement(setRec(start, dels, tail));
              } else if (iAr.isSubEqual(kge, hed)) {
                start = iAr.arrayToArrays(hed, dels[0], 3, true);
                start[1] = (byte[])iUtil.padInt(gt, 1).getBytes();
                start[2] = (byte[])iUtil.padInt(gc, 1).getBytes();
                recs.addElement(setRec(start, dels, tail));
              } else if (iAr.isSubEqual(ket, hed)) {
                start = iAr.arrayToArrays(hed, dels[0], 5, true);
                start[1] = (byte[])iUtil.padInt(ic, 5).getBytes();
                start[2] = (byte[])iUtil.padInt(tt, 1).getBytes();
                start[3] = (byte[])iUtil.padInt(gt, 1).getBytes();
                start[4] = (byte[])iUtil.padInt(i / 2, 1).getBytes();
                recs.addElement(setRec(start, dels, tail));
              } else if (iAr.isSubEqual(ketIEA, hed)) {
                start = iAr.arrayToArrays(hed, dels[0], 3, true);
                start[1] = (byte[])iUtil.padInt(tt, 1).getBytes();
                start[2] = (byte[])iUtil.padInt(ic, 9).getBytes();
                recs.addElement(setRec(start, dels, tail));
              } else {
                recs.addElement(new Copy().arrayCopy(t1));
                recs.addElement(new Copy().arrayCopy(t2));
              }
            } else {
              recs.addElement(new Copy().arrayCopy(t1));
              recs.addElement(new Copy().arrayCopy(t2));
            }
          }
        }
      }

      if (recs.size() > 0) {
        bsin = new ByteArrayOutputStream();
        byte[] b;
        for (int v1 = 0; v1 < recs.size(); v1++) {
          b = new Copy().arrayCopy((byte[])recs.elementAt(v1));
          bsin.write(b, 0, b.length);
        }
        data = bsin.toByteArray();
      }
    } catch (Exception e) {}
    try {
      if (bsin != null)
        bsin.close();
    } catch (Exception e) {}

    aCounts[0] = ic;
    aCounts[1] = gc;
    return new Copy().arrayCopy(data);
  }

  /** Recompile escapible arrays for EDIFACT records. */
  public void setEdifactArrays(String[] aRec, byte[] aDel) {
    try {
      byte[][] recs = iAr.getArrays(aRec);
      setEdifactArrays(recs, aDel);
      String[] rec1 = iAr.getStrings(recs);
      for (int v = 0; v < aRec.length; v++) {
        aRec[v] = rec1[v];
      }
    } catch (Exception e) {}
  }

  public void setEdifactArrays(byte[][] aRec, byte[] aDel) {
    try {
      for (int v1 = 0; v1 < aRec.length; v1++) {
        byte[] rc = new byte[2 * aRec[v1].length];
        int pos = 0;
        for (int v2 = 0; v2 < aRec[v1].length; v2++) {
          for (int v3 = 0; v3 < 4; v3++) {
            if (aRec[v1][v2] == aDel[v3]) {
              v3 = 4;
              rc[pos++] = aDel[3];
            }
          }
          rc[pos++] = aRec[v1][v2];
        }
        aRec[v1] = new Copy().arrayCopy(rc, 0, pos);
      }
    } catch (Exception e) {}
  }

  public byte[] setElem(byte[] data, byte[] subDelim, byte[] aNew, byte[]
      aDelim, byte[][] arrs, int j) {
    try {
      int pos = 0;
      for (int v = 0; v < j; v++) {
        pos += arrs[v].length + 1;
      }
      byte[] b = (byte[])iAr.append(subDelim, aNew, subDelim);
      int i = iAr.indexOf(data, b, --pos);
      int k = i + aNew.length + 1;

      byte[] data1 = new Copy().arrayCopy(data, 0, i + 1);
      byte[] data2 = new Copy().arrayCopy(data, k, data.length - k);
      return (byte[])iAr.append(data1, aDelim, data2);
    } catch (Exception e) {}
    return new Copy().arrayCopy(data);
  }

  public byte[] setEnd(byte[] data, int dif, int i, int len) {
    byte[] data1 = new Copy().arrayCopy(data);
    int l = data1.length;
    if (data1.length > len) {
      l = data1.length;
      for (int v1 = i; v1 < data1.length; v1++) {
        if (data1[v1] == dif) {
        } else {
          l = v1 + 5;
          v1 = data1.length;
        }
      }
      if (l > data1.length) {
        l = data1.length;
      }
      data1 = new Copy().arrayCopy(data1, 0, l);
    }
    return new Copy().arrayCopy(data1);
  }

  public boolean setFileSt(String inputFileName,
                           String outputFileName,
                           byte[] data) {
    return setFileSt(inputFileName, outputFileName, data, false, new byte[0],
                     new byte[0], null);
  }

  public boolean setFileSt(String inputFileName,
                           String outputFileName,
                           byte[] data,
                           boolean isDataOutput,
                           byte[] byteEnv) {
    return setFileSt(
        new String[] {inputFileName, outputFileName, null, null, null},
        new byte[][] { new Copy().arrayCopy(data),
                      new Copy().arrayCopy(byteEnv),
                      new byte[0]},
        isDataOutput, null)[0];
  }

  public boolean setFileSt(String inputFileName,
                           String outputFileName,
                           byte[] data,
                           boolean isDataOutput,
                           byte[] byteEnv, byte[] byteEnv1, String mailSep) {
    return setFileSt(
        new String[] {inputFileName, outputFileName, mailSep, null, null},
        new byte[][] { new Copy().arrayCopy(data),
                      new Copy().arrayCopy(byteEnv),
                      new Copy().arrayCopy(byteEnv1)},
        isDataOutput, null)[0];
  }

  public boolean[] setFileSt(String inputFileName,
                             String outputFileName,
                             byte[] data,
                             boolean isDataOutput,
                             byte[] byteEnv, byte[] byteEnv1, String mailSep,
                             String nisd,
                             String sdnd,
                             Vector eVec) {
    String[] abst = new String[] {inputFileName, outputFileName, mailSep,
        nisd, sdnd};
    byte[][] doab = new byte[][] { new Copy().arrayCopy(data),
        new Copy().arrayCopy(byteEnv),
        new Copy().arrayCopy(byteEnv1)};
    return new Copy().arrayCopy(setFileSt(abst, doab, isDataOutput, eVec));
  }

  public boolean[] setFileSt(String[] varargs, byte[][] doab, boolean
      isDataOutput, Vector eVec) {
    String fnin = varargs[0];
    EdiRefs ediRefs = null;
    File varargs0 = new File(fnin);
    if (varargs0.length() > 300000L) {
      return setFileStFv(new Copy().arrayCopy(varargs),
                         new Copy().arrayCopy(doab), isDataOutput, eVec, null,
                         ediRefs);
    } else {
      return setFileSt(new Copy().arrayCopy(varargs),
                       new Copy().arrayCopy(doab), isDataOutput, eVec, null,
                       null);
    }
  }

}
