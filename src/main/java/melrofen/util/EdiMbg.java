package melrofen.util;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Uses Util as helper and extends nothing. This class is responsible for
 * parsing required edi objects out of edi content which has these edi objects.
 */
public class EdiMbg
implements EdiTag, XmlType
{
  Util   iUtil        = null;
  Txt    tX           = new Txt();
  Array  iAr          = new Array();
  Io     iOinit       = null;
  String seq_dir      = "";
  String seq_file     = "";
  String seq_prop     = "";
  public byte[] trs   = null;

  public EdiMbg()
  {
    iUtil = new Util();
  }

  public EdiMbg(Util util)
  {
    iUtil = new Util();
  }

  public void addMbg(boolean on, MemFile raf, int pos1, int pos2,
    Vector bgRecSt)
  {
    if(!on)
    {
      return;
    }
    try
    {
      long pos = raf.getFilePointer();
      try
      {
        raf.seek(pos1);
        byte[] bytes = new byte[pos2 - pos1]; // read in single bg only;
        raf.readFully(bytes);
        addMbg(on, bytes, 0, bytes.length, bgRecSt);
      }
      catch(Exception e)
      {
      }
      raf.seek(pos);
    }
    catch(Exception e)
    {
    }
  }

  public void addMbg(boolean on, RandomAccessFile raf, int pos1, int pos2,
    FileVect fv, int mode)
  {
    if(!on)
    {
      return;
    }
    try
    {
      long pos = raf.getFilePointer();
      try
      {
        raf.seek(pos1);
        byte[] bytes = new byte[pos2 - pos1]; // read in single bg only;
        raf.readFully(bytes);
        addMbg(on, bytes, 0, bytes.length, fv, mode);
      }
      catch(Exception e)
      {
      }
      raf.seek(pos);
    }
    catch(Exception e)
    {
    }
  }

  public void addMbg(boolean on, RandomAccessFile raf, int pos1, int pos2,
    Vector bgRecSt)
  {
    if(!on)
    {
      return;
    }
    try
    {
      long pos = raf.getFilePointer();
      try
      {
        raf.seek(pos1);
        byte[] bytes = new byte[pos2 - pos1]; // read in single bg only;
        raf.readFully(bytes);
        addMbg(on, bytes, 0, bytes.length, bgRecSt);
      }
      catch(Exception e)
      {
      }
      raf.seek(pos);
    }
    catch(Exception e)
    {
    }
  }

  public byte[] addMbg(boolean on, byte[] bytes, int beg, int end)
  {
    if(!on)
    {
      return null;
    }
    byte[] msg = new Copy().arrayCopy(bytes, beg, end - beg);
    byte[][] arrays = iAr.arrayToArrays(msg, (byte) 126, 2, true);
    byte[] cpy;
    try
    {
      byte[] la = new byte[1];
      la[0] = 126;
      cpy = iAr.append(arrays[0], la);
      byte[] msg2 = new byte[cpy.length];
      int indx = 0;
      for(int j = 0; j < msg2.length; j++)
      {
        if((cpy[j] == 10) || (cpy[j] == 13))
        {
          continue;
        }
        msg2[indx] = cpy[j];
        indx++;
      }
      if(indx < msg2.length)
      {
        cpy = new byte[indx];
        for(int j = 0; j < indx; j++)
        {
          cpy[j] = msg2[j];
        }
      }
    }
    catch(Exception e)
    {
      cpy = new byte[0];
    }
    return new Copy().arrayCopy(cpy);
  }

  public void addMbg(boolean on, byte[] bytes, int pos1, int pos2,
    FileVect fv, int mode)
  {
    if(!on)
    {
      return;
    }
    byte[] msg = addMbg(on, bytes, pos1, pos2);
    if(msg == null)
    {
      return;
    }
    fv.write(msg, 0, msg.length, mode);
  }

  public void addMbg(boolean on, byte[] bytes, int pos1, int pos2,
    Vector bgRecSt)
  {
    if(!on)
    {
      return;
    }
    byte[] msg = addMbg(on, bytes, pos1, pos2);
    if(msg == null)
    {
      return;
    }
    bgRecSt.addElement(new Copy().arrayCopy(msg));
  }

  public void ctrl(String inpath, String inwild, String outpath,
    String seqPath, String keyWord, String segTerm, String elemTerm)
  {
    // if segment/elem separator passed in, clean each file with the
    // segment/elem/rep chars before processing it

    boolean clean = false;
    String el = ""; // rep char;
    if((segTerm.length() > 0) || (elemTerm.length() > 0))
    {
      clean = true;
      // check for rep as well...
      int j = segTerm.indexOf("d"); // rep char;
      if(j > 0)
      {
        String tem = segTerm;
        segTerm = tem.substring(0, j).trim();
        el = tem.substring(j + 1, tem.length()).trim();
      }
    }

    Io io = new Io();
    String tempext = "_temp";
    String renameext = "_rename";
    String[] ext =
    {
      tempext, "_partnernotsetup", renameext
    };
    Vector files = iUtil.getFiles(inpath, inwild, ext, 0, true);
    for(int i = 0; i < files.size(); i++)
    {
      String infilename = (String) files.elementAt(i);
      boolean moved = false; // indicator;

      if(clean)
      {
        String fileStr = new StringBuffer(String.valueOf(inpath)).append(infilename).toString();
        boolean remove = false;
        String t16 = null;
        String t17 = null;
        if(segTerm.length() == 0)
        {
          segTerm = getSegTerm(readTop(fileStr));
        }
        if(elemTerm.length() == 0)
        {
          elemTerm = "39";
        }

        byte[] bsegTerm = setSegTerm(segTerm);
        byte[] belemTerm = setSegTerm(elemTerm);
        byte[] bel = setSegTerm(el);
        byte[][] bkeys =
        {
          bsegTerm, belemTerm, bel
        };
        String c = new StringBuffer(fileStr).append(tempext).toString();
        setFileSt(new String[]
        {
          fileStr, c, keyWord, t16, t17
        }, bkeys, remove, null);
        File testFile = new File(c);
        if(testFile.exists() && (testFile.length() > 0))
        {
          iUtil.rmFile(new File(fileStr));
          iUtil.renameFile(testFile, fileStr);
        }
        else
        {
          iUtil.rmFile(testFile);
        }
      }

      String in = new StringBuffer(String.valueOf(inpath)).append(infilename).append(tempext).toString();
      String out = new StringBuffer(String.valueOf(inpath)).append(infilename).toString();
      try
      {
        byte[] buff6 = readTop(out);
        boolean edi = new FileTypes().isEdifact(buff6);
        Vector[] arrays = getFilesRecSt(out);
        Vector inRecSt = arrays[0];

        if(edi)
        {
          moved = ctrlEdf(inRecSt, buff6, seqPath, in);
        }
        else
        {
          if(inRecSt.size() > 8)
          {
            byte[] bv = buff6;
            byte[][] bptnr = new Copy().arrayCopy(getMsgPartner(bv, false, true));
            boolean bg = iAr.isEqual(bptnr[11], BG);
            byte[] IA5 = new Copy().arrayCopy((byte[]) inRecSt.elementAt(0));
            byte[] IB5 = new Copy().arrayCopy((byte[]) inRecSt.elementAt(2));
            byte[] IA95 = new Copy().arrayCopy((byte[]) inRecSt.elementAt(inRecSt.size() - 4));
            byte[] IB95 = new Copy().arrayCopy((byte[]) inRecSt.elementAt(inRecSt.size() - 2));
            byte delim = bptnr[5][0];
            int sz95s = bg ? 8 : 17;
            int szb95 = bg ? 5 : 3;
            byte[][] IA5s = iAr.arrayToArrays(IA5, delim, sz95s, true);
            byte[][] IB5s = iAr.arrayToArrays(IB5, delim, 9, true);
            byte[][] IA95s = iAr.arrayToArrays(IA95, delim, 3, true);
            byte[][] IB95s = iAr.arrayToArrays(IB95, delim, szb95, true);
            int seq = 0;
            String ss = "0";

            String fn = new StringBuffer(new String(bptnr[1])).append(
              "_").append(new String(bptnr[3])).append(".seq").toString();
            String prop = "";
            io.initSeq(seqPath, fn, prop);
            seq = io.getSeq(0);
            if(seq > 999999998)
            {
              seq = 0;
            }
            seq = (seq == 0) ? 1 : seq;
            String sseq = new Integer(++seq).toString();
            io.setSeq(0, seq);
            int padby = 9;
            String padure = iUtil.padInt(sseq, padby);
            if(bg)
            {
              IA5s[7] = sseq.getBytes();
            }
            else
            {
              IA5s[13] = padure.getBytes();
            }
            IB5s[6] = sseq.getBytes();
            IA95s[2] = sseq.getBytes();
            if(bg)
            {
              IB95s[1] = sseq.getBytes();
            }
            else
            {
              IB95s[2] = padure.getBytes();
            }

            iUtil.rmFile(new File(in));
            Rfile rfile = new Rfile();
            RandomAccessFile raf = null;
            try
            {
              raf = rfile.getRaf(in, true);
              byte[] txtDelRecSt = new Copy().arrayCopy((byte[]) inRecSt.elementAt(1));

              byte[] append = iAr.appnd(IA5s, delim);
              append = iAr.append(append, txtDelRecSt);
              raf.write(append, 0, append.length);

              byte[] IB5b = iAr.appnd(IB5s, delim);
              IB5b = iAr.append(IB5b, txtDelRecSt);
              raf.write(IB5b, 0, IB5b.length);

              int len = inRecSt.size() - 4; // here we snip off top/end;
              for(int l = 4; l < len; l++)
              {
                byte[] rec =
                  new Copy().arrayCopy((byte[]) inRecSt.elementAt(l));
                raf.write(rec, 0, rec.length);
              }

              byte[] IA95b = iAr.appnd(IA95s, delim);
              IA95b = iAr.append(IA95b, txtDelRecSt);
              raf.write(IA95b, 0, IA95b.length);

              byte[] IB95b = iAr.appnd(IB95s, delim);
              IB95b = iAr.append(IB95b, txtDelRecSt);
              raf.write(IB95b, 0, IB95b.length);
              moved = true;
            }
            catch(Exception exx)
            {
            }
            try
            {
              if(raf != null)
              {
                rfile.closeRfile(raf, in);
              }
            }
            catch(Exception e4)
            {
            }
          }
        }
      }
      catch(Exception booo)
      {
      }

      if(moved)
      {
        iUtil.renameFile(new File(in), new StringBuffer(String.valueOf(outpath)).append(
          infilename).toString());
        iUtil.rmFile(new File(out));
      }
      else
      {
        iUtil.renameFile(new File(out), new StringBuffer(String.valueOf(outpath)).append(
          infilename).toString());
      }
    }
  }

  public boolean ctrlEdf(Vector fileRecSt, byte[] buff, String seqPath,
    String filename)
  {
    boolean processed = false;
    Io io = new Io();
    try
    {
      EdfRecs tk = new EdfRecs();

      if(fileRecSt.size() > 6)
      {
        byte[][] bptnr = new Copy().arrayCopy(getMsgPartner(buff, false, true));
        byte[] ud =
          new Copy().arrayCopy((byte[]) fileRecSt.elementAt(0));
        byte[] una = null;
        boolean hasUna = iAr.isSubEqual(UNA, ud);
        byte[] delims =
        {
          39, 43, 58, 63
        };
        if(hasUna)
        {
          byte[][] delimsBB = tk.getUnaB(ud);
          delims[0] = delimsBB[1][0];
          delims[1] = delimsBB[2][0];
          delims[2] = delimsBB[3][0];
          delims[3] = delimsBB[4][0];
        }
        if(hasUna)
        {
          una = new Copy().arrayCopy((byte[]) fileRecSt.elementAt(2));
        }
        byte[] unz =
          new Copy().arrayCopy((byte[]) fileRecSt.elementAt(fileRecSt.size() - 2));

        byte delim = bptnr[5][0];
        byte[][] unbh = null;
        byte[][] unba = null; // header split up;
        byte[][] unzt = null; // trailer split up;
        int[] szRecs;
        szRecs = tk.getUnb();

        if(hasUna)
        {
          unba = tk.recGetB(una, szRecs);
        }
        else
        {
          unba = tk.recGetB(ud, szRecs);
        }

        unzt = tk.recGetB(unz, tk.getUnz());

        int seq = 0;
        String ss = "0";

        String fn = new StringBuffer(new String(bptnr[1])).append(
          "_").append(new String(bptnr[3])).append(".seq").toString();
        String prop = "";

        io.initSeq(seqPath, fn, prop);
        int SEQ = io.getSeq(0);
        if(SEQ > 999999998)
        {
          SEQ = 0;
        }
        seq = SEQ;
        seq = (seq == 0) ? 1 : seq;
        String sseq = new Integer(seq++).toString();
        io.setSeq(0, seq);
        int padby = 10;
        String padure = iUtil.padInt(sseq, padby);

        unba[11] = padure.getBytes(); // set seq;
        unzt[2] = padure.getBytes(); // set seq 2

        iUtil.rmFile(new File(filename));
        Rfile rfile = new Rfile();
        RandomAccessFile raf = null;
        try
        {
          raf = rfile.getRaf(filename, true);
          byte[] txtDelRecSt = new Copy().arrayCopy((byte[]) fileRecSt.elementAt(1));

          if(hasUna)
          {
            byte[] b = iAr.append(ud, txtDelRecSt);
            raf.write(b, 0, b.length);
          }

          int[] szZ = tk.getUnb();
          byte[][] utt = new Copy().arrayCopy(unba, 1, unba.length - 1);
          byte[] b = tk.recSet(UNB, utt, szZ);
          raf.write(b, 0, b.length);
          int start = 4;
          if(!hasUna)
          {
            start = 2;
          }
          int len = fileRecSt.size() - 2; // here we snip off UNZ;
          for(int l = start; l < len; l++)
          {
            byte[] rec = new Copy().arrayCopy((byte[]) fileRecSt.elementAt(l));
            raf.write(rec, 0, rec.length);
          }
          int[] szu95 = tk.getUnz();
          utt = new Copy().arrayCopy(unzt, 1, unzt.length - 1);
          b = tk.recSet(UNZ, utt, szu95);
          raf.write(b, 0, b.length);
          processed = true;
        }
        catch(Exception exx)
        {
        }
        try
        {
          if(raf != null)
          {
            rfile.closeRfile(raf, filename);
          }
        }
        catch(Exception e4)
        {
        }
      }
    }
    catch(Exception e)
    {
      System.out.println("ctrlEdf: " + e);
    }
    return processed;
  }

  public String formatDate(String inDate, String inDateFormat,
    String outDateFormat)
  {
    String outDate = "";
    if(inDate.length() < inDateFormat.length())
    {
      return inDate;
    }
    try
    {
      SimpleDateFormat sdf = new SimpleDateFormat(inDateFormat);
      Date d = sdf.parse(inDate, new ParsePosition(0));
      sdf = new SimpleDateFormat(outDateFormat);
      outDate = sdf.format(d);
    }
    catch(Exception ieee)
    {
    }
    return outDate;
  }

  public String getDate(int inc, String format)
  {
    long dayinmillis = 86400000;
    long now = System.currentTimeMillis();
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    return sdf.format(new Date(now + (inc * dayinmillis)));
  }

  public String getDate(long time, String format)
  {
    String date = "";
    try
    {
      date = new SimpleDateFormat(format).format(new Date(time));
    }
    catch(Exception e)
    {
    }
    return date;
  }

  public String getDate(String format)
  {
    String date = "";
    try
    {
      date = new SimpleDateFormat(format).format(new Date());
    }
    catch(Exception e)
    {
    }
    return date;
  }

  public String getDate(String format, String timezone)
  {
    String s = "";
    try
    {
      DateFormat df = new SimpleDateFormat(format);
      df.setTimeZone(TimeZone.getTimeZone(timezone));
      s = df.format(new Date());
    }
    catch(Exception e)
    {
      s = getDate(format);
    }
    return s;
  }

  public long getDateLong(String inDate, String format)
  {
    long datelong = 0;
    if(inDate.length() < format.length())
    {
      return datelong;
    }
    try
    {
      SimpleDateFormat sdf = new SimpleDateFormat(format);
      Date d = sdf.parse(inDate, new ParsePosition(0));
      datelong = d.getTime();
    }
    catch(Exception ieee)
    {
    }
    return datelong;
  }

  public int getDay(long time, int inc, String[] dayofweek)
  {
    if(dayofweek == null || dayofweek.length < 1)
    {
      dayofweek = new String[1];
    }
    long dayinmillis = 86400000;
    SimpleDateFormat sdf = new SimpleDateFormat("EEEEE");
    String day = sdf.format(new Date(time + (inc * dayinmillis)));
    String days = "SuMoTuWeThFrSa";
    int[] values =
    {
      0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6
    };
    int indx = days.indexOf(day.substring(0, 2));
    dayofweek[0] = day;
    return values[indx];
  }

  public int getDayOfWeek()
  {
    long now = System.currentTimeMillis();
    return getDay(now, 0, null);
  }

  public String getDayOfWeekName()
  {
    long now = System.currentTimeMillis();
    String[] dayofweek = new String[1];
    getDay(now, 0, dayofweek);
    return dayofweek[0];
  }

  public byte[] getDelRecSt(Vector fileRecSt)
  {
    byte[] april =
    {
      94, 0, 0, 0, 0
    };
    byte ditt = 94;
    try
    {
      if(fileRecSt.size() > 0)
      {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] ud;
        int indx = (2 < fileRecSt.size()) ? 3 : 1;
        for(int j = 0; j < indx; j++)
        {
          ud = (byte[]) fileRecSt.elementAt(j);
          bo.write(ud, 0, ud.length);
        }
        byte[][] bptnr = getMsgPartner(bo.toByteArray(), false, true);
        bo.close();
        bo = null;
        ditt = (bptnr[5].length > 0) ? bptnr[5][0] : 94;
        april[1] = (bptnr[8].length > 0) ? bptnr[8][0] : 0;
        april[2] = (bptnr[8].length > 1) ? bptnr[8][1] : 0;
        april[0] = ditt;
        april[3] = april[0];
        april[4] = april[1];
      }
    }
    catch(Exception e)
    {
    }
    return new Copy().arrayCopy(april);
  }

  public String getEdfSegTerm(byte[] buff6)
  {
    String segs = "";
    if(new FileTypes().isEdifact(buff6))
    {
      byte[][] bptnr = getMsgPartner(buff6, false, true);
      if(bptnr[6].length > 0)
      {
        byte[] segTerm = new byte[1];
        segTerm[0] = bptnr[6][0];
        int indx = iAr.indexOf(buff6, segTerm);
        byte[] topy = new Copy().arrayCopy(buff6, 0, indx + 1);
        segTerm[0] = bptnr[5][0];
        int hq = iAr.lastIndexOf(topy, segTerm);
        byte[] isan = new Copy().arrayCopy(topy, hq + 1, indx - hq);
        boolean f = true;
        int nt = 0;
        // space, dash, comma
        byte[] diter =
        {
          32, 45, 44
        };
        for(int k = 0; (k < isan.length) && f; k++)
        {
          if(!iUtil.isLetterOrDigit(isan[k]) && !iUtil.isAltChar(isan[k], diter))
          {
            f = false;
            break;
          }
          nt++;
        }
        int t = 0;
        for(int k = nt; k < isan.length; k++, t++)
        {
          String j = Integer.toString(0xff & isan[k]);
          segs += ((t > 0) ? "," : "") + j;
        }
        bptnr = null;
      }
    }
    return segs;
  }

  public String[] getEdifactArray(byte[] buff6, boolean edf,
    int mayBeRequired)
  {
    byte defdel = (byte) 0x27; // def edf delimiter
    byte defdelsub = (byte) 0x2B;
    byte defdelsub2 = (byte) 0x3A;
    byte defdelsub3 = (byte) 0x3F;
    byte[] delim =
    {
      defdel, defdelsub, defdelsub2, defdelsub3
    };
    byte[][] barr = getEdifactArrays(buff6, edf, mayBeRequired, delim);
    String[] s = new String[barr.length];
    for(int j = 0; j < barr.length; j++)
    {
      s[j] = new String(barr[j]);
    }
    return new Copy().arrayCopy(s);
  }

  public byte[][] getEdifactArrays(byte[] buff6, boolean edf,
    int mayBeRequired, byte[] delim)
  {
    byte[][] ret = new byte[mayBeRequired][];
    try
    {
      Vector vr = new Vector();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      boolean cont = true;
      for(int j = 0; (j < buff6.length) && cont; j++)
      {
        if((buff6[j] != delim[0]) && (buff6[j] != delim[1]))
        {
          // do nothing yet..
          baos.write(buff6[j]);
        }
        else
        {
          if(buff6[j] == delim[0] && edf)
          {
            baos.write(buff6[j]);
            continue;
          }
          else if((j > 0) && isEsc(buff6, j, delim[3]))
          {
            baos.write(buff6[j]);
            continue;
          }
          byte[] bt = baos.toByteArray();
          baos.close();
          baos = null;
          vr.addElement(bt);
          if((mayBeRequired > 0) && (vr.size() == mayBeRequired))
          {
            cont = false;
          }
          baos = new ByteArrayOutputStream(); // re-set
          if((buff6[j] == delim[0]) && !edf)
          {
            cont = false;
          }
        }
      }
      if(baos.size() > 0)
      {
        vr.addElement(baos.toByteArray());
      }

      try
      {
        baos.close();
        baos = null;
      }
      catch(Exception be6)
      {
      }
      ;
      int sz = vr.size();
      for(int k = sz; k < mayBeRequired; k++)
      {
        vr.addElement(new byte[0]);
      }
      ret = new byte[vr.size()][];
      for(int k = 0; k < vr.size(); k++)
      {
        byte[] b = (byte[]) vr.elementAt(k);
        ret[k] = new Copy().arrayCopy(b);
      }
      vr = null;
    }
    catch(Exception es)
    {
      for(int k = 0; k < mayBeRequired; k++)
      {
        ret[k] = new byte[0]; // just set to not null.
      }
    }
    return new Copy().arrayCopy(ret);
  }

  public String getEdifactPart(String source, int j)
  {
    byte defdel = (byte) 0x27; // def edf delimiter
    byte defdelsub = (byte) 0x2B;
    byte defdelsub2 = (byte) 0x3A;
    byte defdelsub3 = (byte) 0x3F;
    byte[] delim =
    {
      defdel, defdelsub, defdelsub2, defdelsub3
    };
    byte[] bb = iUtil.getBytes(source);
    return new String(getEdifactPart(bb, j, delim));
  }

  public byte[] getEdifactPart(byte[] buff6, int j, byte[] delim)
  {
    return new Copy().arrayCopy(getEdifactParts(buff6, j, delim)[j - 1]);
  }

  public String[] getEdifactParts(String source, int mayBeRequired)
  {
    byte defdel = (byte) 0x27; // def edf delimiter
    byte defdelsub = (byte) 0x2B;
    byte defdelsub2 = (byte) 0x3A;
    byte defdelsub3 = (byte) 0x3F;
    byte[] delim =
    {
      defdel, defdelsub, defdelsub2, defdelsub3
    };
    String[] s = iUtil.initStr(mayBeRequired);
    byte[] bb = iUtil.getBytes(source);
    byte[][] barr = getEdifactParts(bb, mayBeRequired, delim);
    // in case returned array was not filled
    int m = (barr.length < mayBeRequired) ? barr.length : mayBeRequired;
    for(int j = 0; j < m; j++)
    {
      s[j] = new String(barr[j]);
    }
    return new Copy().arrayCopy(s);
  }

  public byte[][] getEdifactParts(byte[] buff6, int mayBeRequired,
    byte[] delim)
  {
    byte[] buff = buff6;
    byte[][] ret = iAr.initArray(mayBeRequired);
    try
    {
      Vector vr = new Vector();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      boolean cont = true;
      for(int j = 0; (j < buff.length) && cont; j++)
      {
        if((buff[j] != delim[0]) && (buff[j] != delim[1])
            && (buff[j] != delim[2]) && (buff[j] != delim[3]))
        {
          // do nothing yet..
          baos.write(buff[j]);
        }
        else if((j == 0) && (buff[j] == delim[3]))
        {
          continue;
        }
        else
        {
          if((j > 0) && isEsc(buff, j, delim[3]))
          {
            baos.write(buff[j]);
            continue;
          }
          else if(((buff[j] == delim[2]) || (j > 0))
              && (buff[j] != delim[3]))
          {
            byte[] bt = baos.toByteArray();
            baos.close();
            baos = null;
            vr.addElement(bt);
            baos = new ByteArrayOutputStream(); // re-set
            if((buff[j] == delim[0]) || (buff[j] == delim[1]))
            {
              cont = false;
            }
          } // could be remote possibility of j set at 0 and char is really
          // delim[0]
          else if(j == 0)
          {
            cont = false;
          }
        }
      }

      if(baos.size() > 0)
      {
        vr.addElement(baos.toByteArray());
      }
      try
      {
        baos.close();
        baos = null;
      }
      catch(Exception be6)
      {
      }
      ;
      if(mayBeRequired > vr.size())
      {
        mayBeRequired = vr.size();
      }
      for(int k = 0; k < mayBeRequired; k++)
      {
        byte[] b = (byte[]) vr.elementAt(k);
        ret[k] = new Copy().arrayCopy(b);
      }
      vr = null;
    }
    catch(Exception es)
    {
    }
    return new Copy().arrayCopy(ret);
  }
}
