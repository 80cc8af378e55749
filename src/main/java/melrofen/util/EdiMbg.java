package melrofen.util;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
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
        String fileStr = inpath + infilename;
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
        String c = fileStr + tempext;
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

      String in = inpath + infilename + tempext;
      String out = inpath + infilename;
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
            byte[][] bptnr = new Copy().arrayCopy(getMsgPartner(buff6, false, true));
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

            String fn = new String(bptnr[1]) + "_" + new String(bptnr[3]) + ".seq";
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
            String padSeq = iUtil.padInt(sseq, padby);
            if(bg)
            {
              IA5s[7] = sseq.getBytes();
            }
            else
            {
              IA5s[13] = padSeq.getBytes();
            }
            IB5s[6] = sseq.getBytes();
            IA95s[2] = sseq.getBytes();
            if(bg)
            {
              IB95s[1] = sseq.getBytes();
            }
            else
            {
              IB95s[2] = padSeq.getBytes();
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
        iUtil.renameFile(new File(in), outpath + infilename);
        iUtil.rmFile(new File(out));
      }
      else
      {
        iUtil.renameFile(new File(out), outpath + infilename);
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

        String fn = new String(bptnr[1]) + "_" + new String(bptnr[3]) + ".seq";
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
        String padSeq = iUtil.padInt(sseq, padby);

        unba[11] = padSeq.getBytes(); // set seq;
        unzt[2] = padSeq.getBytes(); // set seq 2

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
    byte[] delims =
    {
      94, 0, 0, 0, 0
    };
    byte elemSep = 94;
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
        elemSep = (bptnr[5].length > 0) ? bptnr[5][0] : 94;
        delims[1] = (bptnr[8].length > 0) ? bptnr[8][0] : 0;
        delims[2] = (bptnr[8].length > 1) ? bptnr[8][1] : 0;
        delims[0] = elemSep;
        delims[3] = delims[0];
        delims[4] = delims[1];
      }
    }
    catch(Exception e)
    {
    }
    return new Copy().arrayCopy(delims);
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
  
  public byte[] getEdiFiles(MemFile raf, Vector[] vis, int n) {
    byte[] msg=new byte[0];
    try {
      if (n>vis[1].size()/2) return new byte[0];
      int p=(n-1)*2;
      int a=((Integer)vis[1].elementAt(p++)).intValue();
      msg=new byte[((Integer)vis[1].elementAt(p++)).intValue()-a+1];
      // end offset is inclusive
      raf.seek(a);
      raf.readFully(msg);
    } catch (Exception f) {
      msg=new byte[0];
    }
    Copy cpy=new Copy();
    msg=cpy.arrayCopy(msg);
    cpy=null;
    return msg;
  }
  
  public Vector[] getEdiFiles(String root) {
    Vector[] vis=new Vector[5];
    vis[0]=new Vector();
    vis[1]=new Vector();
    vis[2]=new Vector();
    vis[3]=new Vector();
    vis[4]=new Vector();
    RandomAccessFile raf=null;
    Rfile rf=new Rfile();
    try {
      File f=new File(root);
      if (!f.isFile()) {
        tX.text("getEdiFiles file not found "+root, true, null);
        return vis;
      }
      raf=rf.getRaf(root, false);
      int len=(int)raf.length();
      int hlen=300;
      if (len<hlen) hlen=len;

      boolean inMsg=false;
      boolean warn=false;
      boolean lf=false;
      boolean isUnb=false;
      int off=0;
      int rsPos=0;
      byte[] ext=null;
      byte[] eofG=null;
      byte[] dollar={(byte)36};
      byte[] lTag=new byte[0];
      byte[] it1=new byte[0];
      byte[] crLf=new byte[0];
      int a2=0;
      boolean afterIt=false;
      int tt=len;
      if (tt>8096) tt=8096;
      byte[] msg=new byte[tt];
      raf.readFully(msg);
      
      FileTypes ft=new FileTypes(root,root);
      if (ft.getTypeName().equals("XML")) {
        try {
          len=(int)raf.length();
          raf.getFD().sync();
        } catch (Exception e) {}
        raf.close();
        return vis;
      }
      
      byte[][] ediVals=this.getMsgPartner(msg,false,true);
      boolean isUNA=(ediVals[11].length>10);
      
      int hoff=0;
      int a=0;
      int ai=len;
      if (ai>8096) ai=8096;
      int os=0;
      int i=0;
      int extraBytes=0;
      int loops=0;
      for (;i<len;i++) {
        if (loops++>15000) {
          loops=0;
          Thread.sleep(20);
        }
        a2=i;
        a=a+a2-os;
        os=a2;
        if ((msg.length-a)<256&&ai<len) {
          // slide the read window, keeping 160 bytes of context
          int na=len-ai;
          if (na>8096) na=8096;
          hoff=hoff+a-160;
          byte[] mb=new byte[na+160];
          ai=hoff+mb.length;
          if ((len-ai)<8097) {
            mb=new byte[na+160+len-ai];
            ai=len;
          }
          raf.seek(hoff);
          raf.readFully(mb);
          msg=mb;
          a=160;
          mb=null;
        }
        if ((len-i)<hlen) hlen=len-i;
        if (!inMsg) {
          //outside an envelope
          if (msg[a]!=32) extraBytes++;
          lTag=new byte[0];
          isUnb=false;
          if (isUNA) {
            //if found stuff write it, set msgProcessing
            addMbg(warn,raf,off,i,vis[0]);
            vis[1].addElement(new Integer(i));
            warn=false;
            ext=new byte[]{0,0,0};
            eofG=ediVals[6];
            if (eofG.length>0&&!isRs(eofG[eofG.length-1])) trs=eofG;
            vis[4].addElement(new Integer(ediVals[9][0]));
            inMsg=true;
            afterIt=false;
          }
          //interchange header?
          if (msg[a]==73) {
            byte[] mb=null;
            if (iAr.isEqual(msg,a,3,IH,0)&&
                    ((a==0)||(isRs(msg[a-1])||afterIt))) {
              vis[2].addElement(new Integer(i));
              addMbg(warn,raf,off,i,vis[0]);
              off=i;
              afterIt=false;
              warn=true;
              mb=new Copy().arrayCopy(msg,a,hlen);
              byte[][] ediValues=this.getMsgPartner(mb,false,true);
              byte[] rs=ediValues[5];
              eofG=ediValues[6];
              byte[][] bvs=iAr.arrayToArrays(mb,rs[0],13,true);
              it1=iAr.append(IT,bvs[11],ediValues[5]);
            } else if (iAr.isEqual(msg,a,3,IA,0)&&
                    (a!=0&&isRs(msg[a-1]))) {
              addMbg(warn,raf,off,i,vis[0]);
              off=i;
              afterIt=false;
              warn=true;
            } else if (iAr.isEqual(msg,a,3,IT,0)&&
                    ((it1.length > 3 &&
                    iAr.isEqual(msg,a,it1.length,it1,0))||
                    (a!=0&&isRs(msg[a-1])))) {
              addMbg(warn,raf,off,i,vis[0]);
              off=i;
              afterIt=true;
              warn=true;
            }
            if (iAr.isEqual(msg,a,3,ISA,0)&&
                    isTag(msg,a,len,3,false,inMsg,isUnb,lTag)) {
              addMbg(warn,raf,off,i,vis[0]);
              vis[1].addElement(new Integer(i));
              warn=false;
              mb=new Copy().arrayCopy(msg,a,hlen);
              byte[][] ediValues=this.getMsgPartner(mb,false,true);
              ext=iAr.append(IEA,ediValues[5]);
              eofG=ediValues[6];
              if (eofG.length > 0 && !isRs(eofG[eofG.length-1])) trs=eofG;
              vis[4].addElement(new Integer(ediValues[9][0]));
              inMsg=true; //in msg now
              afterIt=false;
            } else if (iAr.isEqual(msg,a,3,ICS,0)&&
                    isTag(msg,a,len,3,false,inMsg,isUnb,lTag)) {
              addMbg(warn,raf,off,i,vis[0]);
              vis[1].addElement(new Integer(i));
              warn=false;
              mb=new Copy().arrayCopy(msg,a,hlen);
              byte[][] ediValues=this.getMsgPartner(mb,false,true);
              ext=iAr.append(ICE,ediValues[5]);
              eofG=ediValues[6];
              vis[4].addElement(new Integer(ediValues[9][0]));
              inMsg=true; //in msg now
              afterIt=false;
            }
            mb=null;
          }
          if (!inMsg&&msg[a]==66&&
                  iAr.isEqual(msg,a,2,EdiTag.BG,0)&&
                  isTag(msg,a,len,2,false,inMsg,isUnb,lTag)) {
            byte[] mb=null;
            addMbg(warn,raf,off,i,vis[0]);
            vis[1].addElement(new Integer(i));
            warn=false;
            mb=new Copy().arrayCopy(msg,a,hlen);
            byte[][] ediValues=this.getMsgPartner(mb,false,true);
            ext=iAr.append(EdiTag.EG,ediValues[5]);
            eofG=ediValues[6];
            if (eofG.length > 0 && !isRs(eofG[eofG.length-1])) trs=eofG;
            vis[4].addElement(new Integer(ediValues[9][0]));
            inMsg=true; //in msg now
            mb=null;
            afterIt=false;
          }
          if (!inMsg&&msg[a]==83&&
                  iAr.isEqual(msg,a,4,STX,0)&&
                  isTag(msg,a,len,4,false,inMsg,false,lTag)) {
            byte[] mb=null;
            ext=EdiTag.END;
            addMbg(warn,raf,off,i,vis[0]);
            vis[1].addElement(new Integer(i));
            warn=false;
            mb=new Copy().arrayCopy(msg,a,hlen);
            byte[][] ediValues=this.getMsgPartner(mb,false,true);
            eofG=ediValues[6];
            vis[4].addElement(new Integer(ediValues[9][0]));
            inMsg=true; //in msg now
            mb=null;
            afterIt=false;
          }
          if (!inMsg&&msg[a]==85) {
            //UNA or UNB interchange header?
            if (iAr.isEqual(msg,a,3,UNA,0)||iAr.isEqual(msg,a,3,UNB,0)&&
                    (isTag(msg,a,len,3,false,inMsg,true,lTag))
                    ) {
              byte[] mb=null;
              addMbg(warn,raf,off,i,vis[0]);
              vis[1].addElement(new Integer(i));
              warn=false;
              isUnb=true;
              mb=new Copy().arrayCopy(msg,a,hlen);
              byte[][] ediValues=this.getMsgPartner(mb,false,true);
              ext=iAr.append(UNZ,ediValues[5]);
              eofG=ediValues[6];
              if (eofG.length > 0 && !isRs(eofG[eofG.length-1],isUnb)) trs=eofG;
              vis[4].addElement(new Integer(ediValues[9][0]));
              inMsg=true; //in msg now
              mb=null;
              afterIt=false;
            } else {
              byte b=10;
              if (a>0) b=msg[a-1];
              if (b==(byte)32) b=(byte)10;
              if (iAr.isEqual(msg,a,3,UNB,0)&&isRs(b,isUnb)) {
                byte[] mb=null;
                addMbg(warn,raf,off,i,vis[0]);
                vis[1].addElement(new Integer(i));
                warn=false;
                isUnb=false;
                mb=new Copy().arrayCopy(msg,a,hlen);
                byte[][] ediValues=this.getMsgPartner(mb,false,true);
                ext=EdiTag.UNZ;
                vis[4].addElement(new Integer(ediValues[9][0]));
                eofG=new byte[1];
                eofG[0]=0;
                trs=eofG;
                afterIt=false;
                String crs=null;
                if (ediValues[7].length!=0) {
                  // segment length is given: jump ahead until the UNZ trailer
                  crs=new String(ediValues[7]);
                  int c=(new Integer(crs)).intValue();
                  boolean more=true;
                  while (more) {
                    if (msg.length-a>c) { // if remaining buffer
                      i=i+c;
                      a2=i;
                      a=a+a2-os;
                      os=a2;
                      if ((msg.length-a)<256&&ai<len) {
                        int na=len-ai;
                        if (na>8096) na=8096;
                        hoff=hoff+a-160;
                        byte[] mb2=new byte[na+160];
                        ai=hoff+mb2.length;
                        if ((len-ai)<8097) {
                          mb2=new byte[na+160+len-ai];
                          ai=len;
                        }
                        raf.seek(hoff);
                        raf.readFully(mb2);
                        msg=mb2;
                        a=160;
                        mb2=null;
                      }
                      if ((len-i)<hlen) hlen=len-i;
                      if (msg.length-a>3&&
                              iAr.isEqual(msg,a,3,UNZ,0)) {
                        more=false;
                        vis[1].addElement(new Integer(i+c-1));
                      }
                    } else more=false;
                  }
                  i--;
                } else {
                  eofG=ediValues[6];
                  inMsg=true; //in msg now
                }
              }
            }
          }
          if (!inMsg&&msg[a]==71) {
            //GS
            if (iAr.isEqual(msg,a,7,GES,0)) {
              byte[] mb=null;
              addMbg(warn,raf,off,i,vis[0]);
              vis[1].addElement(new Integer(i));
              warn=false;
              isUnb=false;
              mb=new Copy().arrayCopy(msg,a,hlen);
              byte[][] ediValues=this.getMsgPartner(mb,false,true);
              ext=GEE;
              eofG=ediValues[6];
              if (eofG.length > 0 && !isRs(eofG[eofG.length-1],isUnb)) trs=eofG;
              vis[4].addElement(new Integer(ediValues[9][0]));
              inMsg=true;
              mb=null;
              afterIt=false;
            }
            if (iAr.isEqual(msg,a,2,GS,0)&&
                    isTag(msg,a,len,2,false,inMsg,isUnb,lTag)) {
              byte[] mb=null;
              addMbg(warn,raf,off,i,vis[0]);
              vis[1].addElement(new Integer(i));
              warn=false;
              mb=new Copy().arrayCopy(msg,a,hlen);
              byte[][] ediValues=this.getMsgPartner(mb,false,true);
              ext=iAr.append(EdiTag.GE,ediValues[5]);
              eofG=ediValues[6];
              if (eofG.length > 0 && !isRs(eofG[eofG.length-1])) trs=eofG;
              vis[4].addElement(new Integer(ediValues[9][0]));
              inMsg=true; //in msg now
              mb=null;
              afterIt=false;
            }
          }
          if (!inMsg&&msg[a]==67&&
                  iAr.isEqual(msg,a,3,CLM,0)) {
            byte[] mb=null;
            addMbg(warn,raf,off,i,vis[0]);
            vis[1].addElement(new Integer(i));
            warn=false;
            isUnb=false;
            mb=new Copy().arrayCopy(msg,a,hlen);
            byte[][] ediValues=this.getMsgPartner(mb,false,true);
            ext=EdiTag.EOM;
            eofG=ediValues[6];
            if (eofG.length > 0 && !isRs(eofG[eofG.length-1],isUnb)) trs=eofG;
            vis[4].addElement(new Integer(ediValues[9][0]));
            inMsg=true;
            mb=null;
            afterIt=false;
            lTag=ext;
          }
          if (!inMsg&&msg[a]==35&&
                  a+39<msg.length&&
                  msg[a+38]==47) {
            byte[] mb=null;
            addMbg(warn,raf,off,i,vis[0]);
            vis[1].addElement(new Integer(i));
            warn=false;
            isUnb=false;
            mb=new Copy().arrayCopy(msg,a,hlen);
            byte[][] ediValues=this.getMsgPartner(mb,false,true);
            ext=dollar;
            eofG=ediValues[6];
            if (eofG.length > 0 && !isRs(eofG[eofG.length-1],isUnb)) trs=eofG;
            vis[4].addElement(new Integer(ediValues[9][0]));
            inMsg=true;
            mb=null;
            afterIt=false;
          }
          if (!inMsg&&(msg[a]==86||msg[a]==65)) {
            byte[] mb=null;
            byte b=10;
            if (a>0) b=msg[a-1];
            if (b==(byte)32) b=(byte)10;
            
            if (((iAr.isEqual(msg,a,7,VS,0))||
                    iAr.isEqual(msg,a,3,ACR,0))&&
                    (isRs(b,isUnb))) {
              boolean noUNT=false;
              if (iAr.isEqual(msg,a,3,ACR,0)) noUNT=true;
              addMbg(warn,raf,off,i,vis[0]);
              vis[1].addElement(new Integer(i));
              warn=false;
              isUnb=false;
              mb=new Copy().arrayCopy(msg,a,hlen);
              byte[][] ediValues=this.getMsgPartner(mb,false,true);
              ext=VE;
              if (noUNT) ext=ZCR;
              vis[4].addElement(new Integer(ediValues[9][0]));
              eofG=new byte[1];
              eofG[0]=0;
              trs=eofG;
              afterIt=false;
              String crs=null;
              if (ediValues[7].length!=0) {
                // segment length is given: jump ahead until the trailer
                crs=new String(ediValues[7]);
                int c=(new Integer(crs)).intValue();
                boolean more=true;
                while (more) {
                  if (msg.length-a>c) { // if remaining buffer
                    i=i+c;
                    a2=i;
                    a=a+a2-os;
                    os=a2;
                    if ((msg.length-a)<256&&ai<len) {
                      int na=len-ai;
                      if (na>8096) na=8096;
                      hoff=hoff+a-160;
                      byte[] mb2=new byte[na+160];
                      ai=hoff+mb2.length;
                      if ((len-ai)<8097) {
                        mb2=new byte[na+160+len-ai];
                        ai=len;
                      }
                      raf.seek(hoff);
                      raf.readFully(mb2);
                      msg=mb2;
                      a=160;
                      mb2=null;
                    }
                    if ((len-i)<hlen) hlen=len-i;
                    if (noUNT&&msg.length-a>3&&
                            iAr.isEqual(msg,a,3,ZCR,0)) {
                      more=false;
                      vis[1].addElement(new Integer(i+c-1));
                    }
                    if (!noUNT&&msg.length-a>7&&
                            iAr.isEqual(msg,a,7,VE,0)) {
                      more=false;
                      vis[1].addElement(new Integer(i+c-1));
                    }
                  } else more=false;
                }
                i--;
              } else {
                eofG=ediValues[6];
                inMsg=true; //in msg now
              }
            }
          }
          
          if (warn) extraBytes=0;
        } else {
          if (extraBytes>30&&vis[3].size()<5)
                  vis[3].addElement("File "+root+" has extra bytes: "
                  +(new Integer(extraBytes)).toString());
          extraBytes=0;
          // remember whether line breaks are used beside the terminator
          if (msg[a]==10&&eofG[0]!=10) lf=true;
          else if (msg[a]==13&&eofG[0]!=13&&eofG[0]!=10) lf=true;
          if (msg[a]!=eofG[0]&&i+1!=len||isUnb&&isEsc(msg,a,(byte)63)) {
            if ((msg[a]=='I'||
                    msg[a]=='E'||
                    msg[a]=='U'||
                    msg[a]=='G'||
                    msg[a]=='Z'||
                    msg[a]=='V'||
                    msg[a]=='$'
                    )&&
                    iAr.isEqual(msg,a,ext.length,ext,0)) {
              //trailer found? then mark break
              int offs=1;
              if (ext==EdiTag.END||ext==dollar||ext==EdiTag.EOM)
                offs=0;
              if (ext==EdiTag.GEE) offs=-4;
              if (ext==EdiTag.ZCR) offs=-4;
              if (ext==EdiTag.VE) offs=0;
              // only blanks (and line breaks) since the last terminator?
              boolean nonl=true;
              if (a-rsPos>1) {
                rsPos++;
                for (int c=0;c<a-rsPos&&nonl;c++) {
                  if (lf) {
                    if ((msg[rsPos+c]!=32)&(msg[rsPos+c]!=13)&&msg[rsPos+c]!=10) nonl=false;
                  } else if (msg[rsPos+c]!=32) nonl=false;
                }
              } else nonl=false;
              if ((msg[a-1]==eofG[0]||nonl)&&
                      isTag(msg,a,len, ext.length-offs,nonl,
                      inMsg,isUnb,lTag)) {
                int at=a;
                while ((a<msg.length)&&inMsg) {
                  if (!isUNA&&(msg[a]==eofG[0]||(a+1==msg.length))) {
                    rsPos=a;
                    trs=null;
                    vis[1].addElement(new Integer(i));
                    inMsg=false;
                  }
                  a++;
                  i++;
                }
                a=at;
                i--;
              }
            }
          } else {
            //eof
            rsPos=a;
            if (crLf.length==0&&msg[a]==eofG[0]&&a>1) {
              byte[] rb="\r\n".getBytes();
              byte[] rb2=new Copy().arrayCopy(msg,a-1,2);
              if (iAr.indexOf(rb2, rb) > -1) {
                crLf=new Copy().arrayCopy(rb);
              } else {
                rb="\n".getBytes();
                rb2=new Copy().arrayCopy(msg,a,1);
                if (iAr.indexOf(rb2, rb) > -1) {
                  crLf=new Copy().arrayCopy(rb);
                }
              }
            }
          }
        }
      }
      if (isUNA) {
        vis[1].addElement(new Integer(a2));
      }
      if (warn) extraBytes=0;
      if (extraBytes>30&&vis[3].size()<5)
              vis[3].addElement("File "+root+" has extra bytes: "
              +(new Integer(extraBytes)).toString());
      int i22=(vis[1].size())%2;
      if (vis[1].size()>0&&i22>0) {
        i--;
        vis[1].addElement(new Integer(i));
        vis[3].addElement("File "+root+" missing trailer");
      }
      // append the line break if the file does not end with one
      if (!warn&&crLf.length>0) {
        byte[] rb=rf.read(raf, (int)raf.length()-crLf.length, crLf.length);
        int ip;
        ip=-1;
        if (rb!=null) ip=iAr.indexOf(rb,crLf);
        if (ip<0) {
          rf.writeRfile(raf, crLf, false);
          len=(int)raf.length();
          vis[1].setElementAt(new Integer(len-1),
                  (vis[1].size()-1));
        }
      }
      addMbg(warn,raf,off,a2,vis[0]);
    } catch (Exception e) {
    }
    try {
      if (raf!=null) rf.closeRfile(raf, root);
    } catch (Exception e) {
    }
    raf=null;
    rf=null;
    return vis;
  }
  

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
      boolean isUnb = false;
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
          isUnb = false;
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
            if(iAr.isEqual(bb,eIx1,3,ISA,0) && isTag(bb,eIx1,fileLen,3,false,haveMessage,isUnb,delDot)) {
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
            else if(iAr.isEqual(bb,eIx1,3,ICS,0) && isTag(bb,eIx1,fileLen,3,false,haveMessage,isUnb,delDot)) {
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
              if(isTag(bb,eIx1,fileLen,2,false,haveMessage,isUnb,delDot)) {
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
              openMessage = false; isUnb = true;
              arrM = getMsgPartner(new Copy().arrayCopy(bb,eIx1,mLine),false,true);
              trBl = iAr.append(UNZ,arrM[5]);
              keyMessage = arrM[5];
              cNeedLn = arrM[6];
              if(cNeedLn.length > 0 && !isRs(cNeedLn[cNeedLn.length-1],isUnb)) trs = cNeedLn;
              msgs[4].addElement(new Integer(arrM[9][0]));
              haveMessage = true;
              lastIt = false;
            }
            else {
              byte tstR = '\n';
              if(eIx1 > 0) tstR = bb[eIx1-1];
              if(tstR == ' ') tstR = '\n';
              if(iAr.isEqual(bb,eIx1,3,UNB,0) && isRs(tstR,isUnb)) {
                addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
                msgs[1].addElement(new Integer(sIx1));
                openMessage = false; isUnb = false;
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
              openMessage = false; isUnb = false;
              arrM = getMsgPartner(new Copy().arrayCopy(bb,eIx1,mLine),false,true);
              trBl = GEE;
              keyMessage = new byte[0];
              cNeedLn = arrM[6];
              if(cNeedLn.length > 0 && !isRs(cNeedLn[cNeedLn.length-1],isUnb)) trs = cNeedLn;
              msgs[4].addElement(new Integer(arrM[9][0]));
              haveMessage = true;
              lastIt = false;
            }
            if(iAr.isEqual(bb,eIx1,2,GS,0)) {
              if(isTag(bb,eIx1,fileLen,2,false,haveMessage,isUnb,delDot)) {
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
              openMessage = false; isUnb = false;
              arrM = getMsgPartner(new Copy().arrayCopy(bb,eIx1,mLine),false,true);
              trBl = EOM;
              keyMessage = new byte[0];
              cNeedLn = arrM[6];
              if(cNeedLn.length > 0 && !isRs(cNeedLn[cNeedLn.length-1],isUnb)) trs = cNeedLn;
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
              openMessage = false; isUnb = false;
              arrM = getMsgPartner(new Copy().arrayCopy(bb,eIx1,mLine),false,true);

              trBl = seg;
              keyMessage = arrM[5];
              cNeedLn = arrM[6];
              if(cNeedLn.length > 0 && !isRs(cNeedLn[cNeedLn.length-1],isUnb)) trs = cNeedLn;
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
            if((iAr.isEqual(bb,eIx1,7,VS,0) || iAr.isEqual(bb,eIx1,3,ACR,0)) && isRs(tstR,isUnb)) {
              boolean acr = false;
              if(iAr.isEqual(bb,eIx1,3,ACR,0)) acr = true;

              addMbg(openMessage,mf,mbgStart,sIx1,msgs[0]);
              msgs[1].addElement(new Integer(sIx1));
              openMessage = false; isUnb = false;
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


          if((bb[eIx1] != cNeedLn[0] && (sIx1+1) != fileLen) || (isUnb && this.isEsc(bb,eIx1,(byte) 63))) {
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
                if((bb[eIx1-1] == cNeedLn[0] || dotnl) && isTag(bb,eIx1,fileLen,trBl.length-trPlus,dotnl,haveMessage,isUnb,delDot)) {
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


  /*
   * Copy the records of one entry of the index to a file and return the head of them
   * @param ediPath file path for edi file
   * @param inMbgs open fileVECT for index file in mbg
   * @param n 1-based number of the entry in the index
   * @param getStartPath path for results
   * @return bytes of the first records copied
   */
  public byte[] getEdiFilesTop(String ediPath, FileVect inMbgs, int n,
                                 String getStartPath) {
    byte          readBuffer[]     = new byte[0];
    byte[]        returnArray      = new byte[0];
    Rfile         eRafs            = new Rfile();
    Rfile         getStartRafs     = new Rfile();
    RandomAccessFile eDiRaf           = null;
    RandomAccessFile getStartP        = null;
    try {
      if (n > (inMbgs.size(1)/2)) {
        return new byte[0];
      }
      File dumFile = new File(ediPath);
      if (!dumFile.isFile()) {
        tX.text("getEdiFilesTop file not found " +ediPath, true, null);
        return new byte[0];
      }
      n--;
      n *= 2;
      // each entry holds a start and an end record number
      int   start = inMbgs.readInt(n++, 1);
      int   end   =inMbgs.readInt(n++, 1)+1;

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
  public Vector[] getEdiRecs(String filePath, boolean trim) {
    return (getEdiRecs(filePath, trim, false));
  }
  /*
   * Method to get all edi recs of a file
   * @param filePath  path to file
   */
  public Vector[] getEdiRecs(String filePath, boolean trim, boolean findLocs) {
    byte                 contects[]        = new byte[0];
    DataInputStream      dis               = null;
    FileInputStream      fis               = null;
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
        fis = new FileInputStream(filePath);
        dis = new java.io.DataInputStream(new BufferedInputStream(fis));
        contects = new byte[amt];
        dis.readFully(contects);
        dis.close();
      }
    }

    catch (Exception e) {
      try {
         dis.close();
      }
      catch (Exception ex3) {
      }
    }
    if (delBlk) {
       iUtil.rmFile(new File(path));
    }
    return getEdiRecs(contects, trim, findLocs);
  }



/**
* EdiMbg - class to parse EDI records separating message groups.
*/
/**
* Segment terminator found in the data when it is not a record separator, null once a record is written.
*/

/**
* parse EDI data into record and location data
* @param zData is EDI data to be parsed
* @param trim is whether we should remove carriage returns and linefeeds
* @param findLocs is whether to record the locations of group and message tags
* @return array of Vectors with the following
* <br>0 Vector message group data
* <br>1 Vector record numbers of interchange starts and ends
* <br>2 Vector &lt;bytes&gt; tokenized records
* <br>3 to 6 Vector message and group locations
* <br>7 Vector positions of IH tags
* <br>8 Vector warnings
* <br>9 Vector partner values
*/
public Vector [] getEdiRecs(byte [] zData, boolean trim, boolean findLocs) {
    Vector results[]=new Vector[10];
    results[0]=new Vector();
    results[1]=new Vector();
    results[2]=new Vector();
    results[3]=new Vector();
    results[4]=new Vector();
    results[5]=new Vector();
    results[6]=new Vector();
    results[7]=new Vector();
    results[8]=new Vector();
    results[9]=new Vector();
    try {
        int len=zData.length;
        if(len<10)return results;

        FileTypes fT=new FileTypes();
        // Return if data is XML
        boolean isXmlData=(fT.isXml(zData,true));
        if(isXmlData)return results;

        byte [] data;
        if(trim) {
            data=zData;
            zData=new byte[len];
            int zindex=0;
            for(int i=0;i<zData.length;i++) {
                if(data[i]==10 || data[i]==13)continue;
                zData[zindex++]=data[i];
            }
            len=zindex;
        }
        data=zData;
        zData=new byte[len];
        int zindex=0;
        for(int i=0;i<zData.length;i++) {
            if(data[i]== -38)data[i]=10;
            zData[zindex++]=data[i];
        }
        data=zData;

        // LOOK FOR RECORDS IN EDI
        int max=300;
        int size=zindex;
        if(size<max)max=size;

        boolean maybeTag=false;
        boolean crlf=false;
        boolean un=false;
        boolean maybeMbg=false;
        boolean maybeEs=false;
        int recCount=0;
        int mbgRec=0;
        int lastNum=0;
        int lastTag=0;
        int tagRec=0;
        int esRec=0;
        int extraBytes=0;

        int cc=0;
        byte[] tag=null;
        byte[] sep=null;
        byte[] crlfs=null;
        byte[] dollarEnd={'$'};
        byte[] prevTag=new byte[0];
        byte[] ttag=new byte[0];
        byte[][] partner=getMsgPartner(data,false,true);
        boolean gePseudoX12=partner[11].length>10;
        int loops=0;
        for(int num=0;num<size;num++) {

            // pause briefly now and then on large data
            if(loops++>15000) {
                loops=0;
                Thread.sleep(20);
            }

            lastNum=num;
            // shrink the copy window near the end of the data
            if(size-num<max)max=size-num;

            // look for the start of an interchange
            if(!maybeTag) {
                if(data[num]!=32)extraBytes++;
                prevTag=new byte[0];
                un=false;
                if(gePseudoX12) {
                    // partner data found for the whole payload: use it for every interchange
                    addMbg(maybeMbg, data, mbgRec, num,results[0]);
                    results[1].addElement(new Integer(recCount));
                    maybeMbg=false;

                    tag=new byte[]{0,0,0};
                    sep=partner[5];
                    crlfs=partner[6];
                    if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)]))trs=crlfs;
                    results[9].addElement(new Integer(partner[9][0]));
                    tagRec=num;
                    maybeTag=true;
                    lastTag=0;
                }
                else if(data[num]=='I') {
                    if(iAr.isEqual(data,num,3/*len*/,IH,0) && (num==0 || isRs(data[num-1]) || lastTag!=0)) {
                        results[7].addElement(new Integer(num));
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        mbgRec=num;
                        lastTag=0;
                        maybeMbg=true;
                        byte[] iTag = new Copy().arrayCopy(data, num, max);
                        byte[][] mbg=getMsgPartner(iTag,false,true);
                        sep=mbg[5];
                        crlfs=mbg[6];
                        byte [][] sRec=iAr.arrayToArrays(iTag,sep[0],13,true);
                        // trailer tag carrying the reference of this IH
                        ttag=iAr.append(IT,sRec[11],mbg[5]);
                    }
                    else if(iAr.isEqual(data,num,3/*len*/,IA,0) && num!=0 && isRs(data[num-1])) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        mbgRec=num;
                        lastTag=0;
                        maybeMbg=true;
                    }
                    else
                    if(iAr.isEqual(data,num,3,IT,0)) {
                        int ttagLen=ttag.length;
                        if(ttagLen>3&&iAr.isEqual(data,num,ttagLen,ttag,0) || num!=0 && isRs(data[num-1])) {
                            addMbg(maybeMbg, data, mbgRec, num,results[0]);
                            mbgRec=num;
                            lastTag=1;
                            maybeMbg=true;
                        }
                    }
                    if(iAr.isEqual(data,num,3,ISA,0) && isTag(data,num,size, 3, false, maybeTag,un,prevTag)) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;

                        byte[] tmpTag = new Copy().arrayCopy(data, num, max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=iAr.append(IEA, mbg[5]);
                        sep=mbg[5];
                        crlfs=mbg[6];
                        if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)]))trs=crlfs;
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                    else if(iAr.isEqual(data,num,3,ICS,0) && isTag(data,num,size, 3, false, maybeTag,un,prevTag)) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;

                        byte[] tmpTag = new Copy().arrayCopy(data, num, max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=iAr.append(ICE, mbg[5]);
                        sep=mbg[5];
                        crlfs=mbg[6];
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                }
                if(maybeTag) {}
                else if(data[num]=='B'){
                    if(iAr.isEqual(data,num,2,BG,0) && isTag(data,num,size, 2,false, maybeTag,un,prevTag)) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;

                        byte[] tmpTag = new Copy().arrayCopy(data, num, max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=iAr.append(EG, mbg[5]);
                        sep=mbg[5];
                        crlfs=mbg[6];
                        if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)]))trs=crlfs;
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                }
                if(maybeTag) {}
                else if(data[num]=='S'){
                    if(iAr.isEqual(data,num,4,STX,0) && isTag(data,num,size, 4, false, maybeTag,false,prevTag)) {
                        tag=END;
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;

                        byte[] tmpTag = new Copy().arrayCopy(data, num, max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        sep=mbg[5];
                        crlfs=mbg[6];
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                }
                if(maybeTag) {}
                else if(data[num]=='U') {
                    if(iAr.isEqual(data,num,3,UNA,0)||(iAr.isEqual(data,num,3,UNB,0)&&isTag(data,num,size, 3, false, maybeTag,true,prevTag))) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;
                        un=true;
                        byte[] tmpTag = new Copy().arrayCopy(data, num, max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=iAr.append(UNZ, mbg[5]);
                        sep=mbg[5];
                        crlfs=mbg[6];
                        if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)],un))trs=crlfs;
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                    else { // Try to find fixed length UNB records.
                        byte prevCrlf=10;
                        if(num>0)prevCrlf=data[num-1];
                        if(prevCrlf==32)prevCrlf=10;
                        if(iUtil.isEqual(data,num,3,UNB,0,3)&& isRs(prevCrlf,un)) {
                            addMbg(maybeMbg, data, mbgRec, num,results[0]);
                            results[1].addElement(new Integer(recCount));
                            maybeMbg=false;
                            un=false;

                            byte[] tmpTag = new Copy().arrayCopy(data, num, max); // use this to get sub segment
                            byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                            tag=UNZ;
                            sep=mbg[5];
                            results[9].addElement(new Integer(mbg[9][0]));
                            crlfs=new byte [1];crlfs[0]=0;
                            trs=crlfs;
                            tagRec=num;
                            lastTag=0;

                            // Split the data into records of the given fixed length.
                            if(mbg[7].length!=0) {
                                int recSize=new Integer(new String(mbg[7])).intValue();
                                boolean first=true;
                                while(first) {
                                    if(data.length-num>recSize) {
                                        results[2].addElement(new Copy().arrayCopy(data,num,recSize));
                                        recCount++;
                                        num+=recSize;
                                        if(data.length-num>3&&iAr.isEqual(data,num,3,UNZ,0)) {
                                            first=false;
                                            results[2].addElement(new Copy().arrayCopy(data,num,recSize));
                                            results[1].addElement(new Integer(recCount++));
                                        }
                                    }
                                    else first=false;
                                }
                                tagRec=num+1;
                                num--;
                            }
                            else {
                                crlfs=mbg[6];
                                maybeTag=true;
                            }
                        }
                    }
                }
                if(maybeTag) {}
                else if(data[num]=='G') {
                    if(iAr.isEqual(data,num,7,GES,0)) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;
                        un=false;

                        byte[] tmpTag = new Copy().arrayCopy(data,num,max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=GEE;
                        sep=new byte[0];  // the separator is looked for in a later record
                        crlfs=mbg[6];
                        if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)],un))trs=crlfs;
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                    if(iAr.isEqual(data,num,2,GS,0) && isTag(data,num,size, 2, false, maybeTag,un,prevTag)) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;

                        byte[] tmpTag = new Copy().arrayCopy(data,num,max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=iAr.append(GE, mbg[5]);
                        sep=mbg[5];
                        crlfs=mbg[6];
                        if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)]))trs=crlfs;
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                }
                if(maybeTag) {}
                else if(data[num]=='C') {
                    if(iAr.isEqual(data,num,3,CLM,0)) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;
                        un=false;

                        byte[] tmpTag = new Copy().arrayCopy(data,num,max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=EOM;
                        sep=new byte[0];
                        crlfs=mbg[6];
                        if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)],un))trs=crlfs;
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                        prevTag=tag;
                    }
                }

                if(maybeTag) {}
                else if(data[num]=='#') {
                    if(num+39<data.length && data[num+38]==47) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;
                        un=false;

                        byte[] tmpTag = new Copy().arrayCopy(data,num,max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=dollarEnd;
                        sep=mbg[5];
                        crlfs=mbg[6];
                        if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)],un))trs=crlfs;
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                }
                if(maybeTag) {}
                else if(data[num]=='V'||data[num]=='A') {
                    byte prevCrlf=10;
                    if(num>0)prevCrlf=data[num-1];
                    if(prevCrlf==32)prevCrlf=10;
                    if((iAr.isEqual(data,num,7,VS,0) || iUtil.isEqual(data,num,3,ACR,0,3) ) && isRs(prevCrlf,un)) {
                        maybeEs=iAr.isEqual(data,num,3,ACR,0);
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        String vsType=new String(data,num+13,2);
                        esRec=recCount;
                        results[3].addElement(new Integer(recCount));
                        results[3].addElement(vsType);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;
                        un=false;

                        byte[] tmpTag = new Copy().arrayCopy(data,num,max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=maybeEs?ZCR:VE;
                        sep=mbg[5];
                        results[9].addElement(new Integer(mbg[9][0]));
                        crlfs=new byte [1];crlfs[0]=0;
                        trs=crlfs;
                        tagRec=num;
                        lastTag=0;

                        // Split the data into records of the given fixed length.
                        if(mbg[7].length!=0) {
                            int recSize=new Integer(new String(mbg[7])).intValue();
                            boolean first=true;
                            while(first) {
                                if(data.length-num>recSize) {
                                    results[2].addElement(new Copy().arrayCopy(data,num,recSize));
                                    recCount++;
                                    num+=recSize;
                                    if(maybeEs && data.length-num>3 && iAr.isEqual(data,num,3,ZCR,0)) {
                                        String sTmp=Integer.toString(recCount-esRec+1);
                                        results[4].addElement(new Integer(recCount));
                                        results[4].addElement(sTmp);
                                        first=false;
                                        results[2].addElement(new Copy().arrayCopy(data,num,recSize));
                                        results[1].addElement(new Integer(recCount++));
                                    }
                                    if(!maybeEs && data.length-num>7 && iAr.isEqual(data,num,7,VE,0)) {
                                        first=false;
                                        results[2].addElement(new Copy().arrayCopy(data,num,recSize));
                                        results[1].addElement(new Integer(recCount++));
                                    }
                                }
                                else first=false;
                            }
                            tagRec=num+1;
                            num--;
                        }
                        else {
                            crlfs=mbg[6];
                            maybeTag=true;
                        }
                    }
                }
                if(maybeMbg)extraBytes=0;
            }
            // END OF IF NO MESSAGE TAGS YET.
            else {

                // is data over 30 bytes without tag?
                if(extraBytes>30 && results[8].size()<5)
                    results[8].addElement("File has extra bytes: " + new Integer(extraBytes).toString());

                extraBytes=0;
                if(data[num]==10 && crlfs[0]!=10)crlf=true;
                else if(data[num]==13 && crlfs[0]!=13 && crlfs[0]!=10)crlf=true;

                // INSIDE A SEGMENT: LOOK FOR THE TRAILER TAG
                if(data[num]!=crlfs[0] && num+1!=size || un && isEsc(data,num,(byte)'?')) {

                    // verify if the trailer tag starts here.
                    if( ((data[num]=='I' || data[num]=='E' || data[num]=='U' || data[num]=='G' || data[num]=='Z' || data[num]=='V' || data[num]=='$') && iAr.isEqual(data,num,tag.length,tag,0))) {

                        int tagOffset=1;
                        if(tag==END || tag==dollarEnd || tag==EOM)tagOffset=0;
                        if(tag==GEE)tagOffset=-4;
                        if(tag==ZCR)tagOffset=-4;
                        if(tag==VE)tagOffset=0;

                        // char before we are checking is the record separator OR blank line.
                        boolean blank=true;
                        if(num-cc>1) {
                            cc++;
                            for(int j=0;j<num-cc && blank;j++) {
                                if(crlf&(data[cc+j]!=32&data[cc+j]!=13)&data[cc+j]!=10)
                                    blank=false;
                                else if(!crlf&(data[cc+j]!=32))blank=false;
                            }
                        }
                        else blank=false;

                        if(data[num-1]==crlfs[0] || blank) {
                            // IF TAG LENGTH RIGHT THEN IT IS END OF TAG
                            if( isTag(data,num,size, tag.length-tagOffset,blank, maybeTag,un,prevTag)) {

                                // write the trailer record at the next terminator
                                for(;num<size && maybeTag;num++) {
                                    if(!gePseudoX12 && (data[num]==crlfs[0]||num+1==size)) {
                                        cc=num;
                                        results[1].addElement(new Integer(recCount));
                                        trs=null;
                                        if(crlf) {
                                            byte[] text=new byte[(num-tagRec+1)];
                                            int x=0;
                                            for(int j=0;j<text.length;j++) {
                                                if(data[tagRec+j]!=10 && data[tagRec+j]!=13)
                                                    text[x++]=data[tagRec+j];
                                            }
                                            results[2].addElement(new Copy().arrayCopy(text,0,x));
                                        }
                                        else {
                                            results[2].addElement(new Copy().arrayCopy(data,tagRec,num-tagRec+1));
                                            int lLast=results[2].size()-1;
                                            byte[] text=(byte[])results[2].elementAt(lLast);
                                            if(text.length>3&&iAr.isEqual(text,0,3,ZCR,0)) {
                                                String sTmp=Integer.toString(lLast-esRec+1);
                                                results[4].addElement(new Integer(lLast));
                                                results[4].addElement(sTmp);
                                            }
                                            // give the last record the same line ending as the one before it
                                            if(!maybeMbg&&num+1==size&&results[2].size()>1) {
                                                byte[] lLastBytes=(byte[])results[2].elementAt(results[2].size()-2);
                                                byte[] currentBytes=(byte[])results[2].elementAt(results[2].size()-1);
                                                byte[] lCrlfs="\r\n".getBytes();
                                                if(iAr.indexOf(lLastBytes,lCrlfs)>-1) {
                                                    if(iAr.indexOf(currentBytes,lCrlfs)<0) {
                                                        byte[] appendedBytes=iAr.append(currentBytes,lCrlfs);
                                                        results[2].setElementAt(new Copy().arrayCopy(appendedBytes),results[2].size()-1);
                                                    }
                                                }
                                                else {
                                                    lCrlfs="\n".getBytes();
                                                    if(iAr.indexOf(lLastBytes,lCrlfs)>-1 && iAr.indexOf(currentBytes,lCrlfs)<0) {
                                                        byte[] appendedBytes=iAr.append(currentBytes,lCrlfs);
                                                        results[2].setElementAt(new Copy().arrayCopy(appendedBytes),results[2].size()-1);
                                                    }
                                                }
                                            }
                                        }
                                        recCount++;
                                        tagRec=num+1;
                                        maybeTag=false;
                                    }
                                }
                                num--;
                            }
                        }
                    }
                }
                else {
                    cc=num;

                    // ADD BYTES TO NEXT RECORD AT THE SEGMENT TERMINATOR
                    if(crlf) {
                        byte[] text=new byte[(num-tagRec+1)];
                        int x=0;
                        for(int j=0;j<text.length;j++) {
                            if(data[tagRec+j]!=10 && data[tagRec+j]!=13)
                                text[x++]=data[tagRec+j];
                        }
                        results[2].addElement(new Copy().arrayCopy(text,0,x));
                    }

                    else {
                        results[2].addElement(new Copy().arrayCopy(data,tagRec,num-tagRec+1));
                    }

                    if(findLocs) {
                        if(sep.length==0) {
                            if(results[2].size()==2) {
                                byte[][] mbg=getMsgPartner((byte[])results[2].elementAt(1),false,false);
                                sep=new Copy().arrayCopy(mbg[5]);
                            }
                        }
                        byte[] useStuff = new Copy().arrayCopy((byte[])results[2].elementAt(recCount));
                        if(!maybeEs) {
                            if(!un) {
                                setLoc(un,GS,useStuff,sep,recCount,results,5);
                                setLoc(un,GE,useStuff,sep,recCount,results,6);
                                setLoc(un,ST,useStuff,sep,recCount,results,3);
                                setLoc(un,SE,useStuff,sep,recCount,results,4);
                                byte[] ta1Tag=iAr.append(TA1,sep);
                                if(iAr.isEqual(useStuff,0,4,ta1Tag,0)) {
                                    byte[][] sRec=iAr.arrayToArrays(ta1Tag,sep[0],6,true);
                                    sRec[1]=TA1;
                                    byte[] loc=iAr.setCsv(sRec,sep[0]);
                                    setLoc(un,TA1,loc,sep,recCount,results,3);
                                    sRec[1]=Ascii.__1;
                                    loc=iAr.setCsv(sRec,sep[0]);
                                    setLoc(un,TA1,loc,sep,recCount,results,4);
                                }
                            }
                            else {
                                setLoc(un,UNG,useStuff,sep,recCount,results,5);
                                setLoc(un,UNE,useStuff,sep,recCount,results,6);
                                setLoc(un,UNH,useStuff,sep,recCount,results,3);
                                setLoc(un,UNT,useStuff,sep,recCount,results,4);
                            }
                        }
                    }
                    recCount++;

                    // keep record start after the terminator
                    tagRec=num+1;
                }
            }
            // END IF ALREADY FOUND MESSAGE TAG
        }
        // END FOR #
        if(gePseudoX12)results[1].addElement(new Integer(recCount-1));
        if(maybeMbg)extraBytes=0;

        // is data over 30 bytes without tag?
        if(extraBytes>30 && results[8].size()<5)
            results[8].addElement("File has extra bytes: " + new Integer(extraBytes).toString());
        if(--recCount>0)
            if(results[1].size() % 2 > 0)results[1].addElement(new Integer(recCount));
        addMbg(maybeMbg, data, mbgRec, lastNum,results[0]);
        return results;
    }
    catch (Exception ex) {
        String sTmp="";
        try {
            int num=zData.length>128?128:zData.length;
            sTmp=new String(zData,0,num);
        }
        catch(Exception ex1) {}
        tX.text("getEdiRecs:"+sTmp+":"+ex.toString(), true,null);
    }
    return results;
} /*getEdiRecs*/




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
        if ((notTag2>30) && (vFv.size(8)<5)) {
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
                      byte[] prev = vFv.read(vFv.size(2)-1, 2);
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
    if ((notTag2>30) && (vFv.size(8)<5)) {
      vFv.write("File has extra bytes: "+Integer.toString(notTag2), 8);
    }
    if (--cnt>0) {
      if ((vFv.size(1)%2)>0) vFv.writeInt(cnt, 1);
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


/**
Edi, interchange, functional group, message segment and data element
*/


/**
get record end: CR then LF (CRLF), or a single record separator
	@param arr
	@return
*/
public byte[] getEnd(byte[] arr)
{
byte[] ret=new byte[0];
byte[] endRec=new byte[0];
byte[] endRec1=new byte[0];
byte[] endRec2=new byte[0];
try
    {
    if (arr.length>2)
        endRec2=new Copy().arrayCopy(arr,2,1);
    if (arr.length>1)
        endRec1=new Copy().arrayCopy(arr,1,1);
    if (arr.length>0)
        endRec=new Copy().arrayCopy(arr,0,1);
    // CR LF pair, else a single record separator
    if (endRec2.length>0&&endRec2[0]==10&&endRec1[0]==13)
        ret=endRec2;
    else if (endRec1.length>0&&endRec1[0]==10&&endRec[0]==13)
        ret=endRec1;
    else if (endRec1.length>0&&isRs(endRec1[0]))
        ret=endRec1;
    else if (endRec.length>0&&isRs(endRec[0]))
        ret=endRec;
    }
	catch (Exception e)
	{ }
return new Copy().arrayCopy(ret);
}


/**
get record separator: from end record, else before a segment terminator,
else at end of a record, else anywhere in a record
	@param arrs records
	@param sa segment terminators
	@param from first record
	@param to end of records, exclusive
	@param eofRecog passed to isRs
	@param endRec end record
	@return record separator, LF if none found
*/
public byte[] getEnd(byte[][] arrs,byte[][] sa,int from,int to,boolean eofRecog,byte[] endRec)
{
byte[] rsArr={ 10 };
boolean notFnd=true;
byte[] tmp={ 0 };
// end record, from the right
if (notFnd)
    if (endRec.length>0)
        for (int i=endRec.length;i>0&&notFnd;i--)
            {
            tmp[0]=endRec[i-1];
            if (isRs(tmp[0],eofRecog))
                {
                notFnd=false;
                rsArr=tmp;
                }
            }
// segment terminators
if (notFnd)
    for (int i=0;i<sa.length&&notFnd;i++)
        for (int j=from;(j<to)&&notFnd;j++)
            if (arrs[j].length>sa[i].length)
                if (iAr.endsWith(arrs[j],sa[i]))
                    {
                    tmp[0]=arrs[j][arrs[j].length-sa[i].length-1];
                    if (isRs(tmp[0],eofRecog))
                        {
                        notFnd=false;
                        rsArr=tmp;
                        }
                    }
// last char of each record
if (notFnd)
    for (int j=from;(j<to)&&notFnd;j++)
    if (arrs[j].length>0)
        {
        tmp[0]=arrs[j][arrs[j].length-1];
        if (isRs(tmp[0],eofRecog))
            {
            notFnd=false;
            rsArr=tmp;
            }
        }
// any char of each record, from the right
if (notFnd)
    for (int j=from;(j<to)&&notFnd;j++)
    for (int i=arrs[j].length;i>0&&notFnd;i--)
        {
        tmp[0]=arrs[j][i-1];
        if (isRs(tmp[0],eofRecog))
            {
            notFnd=false;
            rsArr=tmp;
            }
        }
return new Copy().arrayCopy(rsArr);
}


/**
count interchange envelopes in file
	@param fnam
	@return
*/
public int getEnvCount(String fnam)
{
return getEdiRecs(fnam,false)[1].size()/2;
}


/**
read edi file and get its segment records
	@param fnam edi file
	@return
*/
public Vector[] getFilesRecSt(String fnam)
{
DataInputStream dis=null;
byte[] ln=new byte[0];
String tmpFnam="";
boolean rmd=false;
try
    {
    if (!new File(fnam).isFile())
        {
        tX.text("getEdiRecsSt file not found "+fnam,true,null);
        Vector[] vv=new Vector[10];
        vv[0]=new Vector<String>();vv[1]=new Vector<String>();vv[2]=new Vector<String>();
        vv[3]=new Vector<String>();vv[4]=new Vector<String>();vv[5]=new Vector<String>();
        vv[6]=new Vector<String>();vv[7]=new Vector<String>();vv[8]=new Vector<String>();
        vv[9]=new Vector<String>();
        return vv;
		} 
    if (!new FileTypes(fnam,fnam).getTypeName().equals("XML"))
    	{
        // remove blanks at end of line
        tmpFnam=fnam+"_blk";
		rmd=rmBlk(fnam,tmpFnam);
    	if (rmd)
    		fnam=tmpFnam;
    	// read file
		int l=(int)new File(fnam).length();
		FileInputStream fis=new FileInputStream(fnam);
    	dis=new DataInputStream(new BufferedInputStream(fis));
    	ln=new byte[l];
    	dis.readFully(ln);
    	dis.close();
    	}
    }
catch (Exception e)
    {
    try
        {dis.close();}
    catch (Exception e1)
        { }
    }
if (rmd)
    iUtil.rmFile(new File(tmpFnam));
return getFilesRecSt(ln);
}


/**
write the segment records of an edi file to fv, one group per interchange
	@param fNam edi file
	@param fv output records
*/
public void getFilesRecSt(String fNam,FileVect fv)
{
String tm=Long.toString(System.currentTimeMillis());
getFilesRecSt(fNam,null,null,null,fv,fNam+"_"+tm);
}


/**
write the segment records of an edi file to fvSt, one group per interchange
	@param fNam edi file
	@param fvSt output records
	@param fv passed on
*/
public void getFilesRecSt(String fNam,FileVect fvSt,FileVect fv)
{
String tm=Long.toString(System.currentTimeMillis());
getFilesRecSt(fNam,null,null,null,fvSt,fNam+"_"+tm,fv);
}


/**
write the segment records of an edi file to fv, one group per interchange,
with ISA rebuilt and partner ids changed by the trans file
	@param fnam edi file
	@param oTrnsNam trans file name
	@param outEdiVers00 new ISA12 version
	@param repSep4Isa11 new ISA11 repetition separator
	@param fv output records
	@param tmp prefix of temporary file names
*/
public void getFilesRecSt(String fnam,String oTrnsNam,
						  String outEdiVers00,String repSep4Isa11,
						  FileVect fv,String tmp)
{
boolean b=false;
Trans trns=null;
try
	{
    if (oTrnsNam!=null)
        if (oTrnsNam.length()>0)
            { 
            trns=new Trans(oTrnsNam);
		    b=true;
		    }
	}
catch (Exception e)
	{ }
FileVect fvRec=new FileVect();
FileVect fvst=new FileVect();
try
	{
	if (!new File(fnam).isFile())
		{
		tX.text("getEdiRecsSt file not found "+fnam,true,null);
		if (trns!=null)
			trns.close();
		return;
		}
	iUtil.separatePath(fnam);
	// get all records
	fvst.create(fnam+"_"+Long.toString(System.currentTimeMillis())+"_fvf",10);
	getEdiRecsFv(fnam,false,true,fvst);
	int gpCnt=fvst.size(1)/2;
	int ri=0;
	fv.create(tmp+"_"+Long.toString(System.currentTimeMillis()),gpCnt);
	fvRec.create(tmp+"_"+Long.toString(System.currentTimeMillis())+"fvrst",gpCnt);
	// copy the records of each group
	for (int i=0;i<gpCnt;i++)
		{
		int si=fvst.readInt(ri++,1);
		int ei=fvst.readInt(ri++,1)+1;
		int ri1=0;
		byte[] bl=new byte[0];
		while (si<ei)
			{
			// pause now and then
			if (ri1++>300)
				{ ri1=0;Thread.sleep(20);}
			bl=fvst.read(si,2);
			++si;
	        if (bl==null)
	            {tX.text("getFilesRecSt bl ==null"+Integer.toString(si),true,null);tX.text("getFilesRecSt"+fnam,true,null);}
			if (bl.length>2)
				fvRec.write(bl,0,bl.length,i);
			}
		}
	// rewrite the records of each group with their record end
	for (int x=0;x<gpCnt;x++)
		{
		byte fieldSep=42;
		boolean noEof=false;
		int partnerFound=0;
		boolean isChsid=false;
		boolean isIsa=false;
		byte[] senderId=new byte[0];
		byte[] receiverId=new byte[0];
		byte[] recEnd=new byte[0];
		int gsIndex=-1;
		int isaEndLen=1;
		boolean isaEndFixed=false;
		boolean chgVers=false;
		String newVers="";
        int ri1=0;
		for (int z=0;z<fvRec.size(x);z++)
			{
            if (ri1++>300)
				{ ri1=0;Thread.sleep(50);}
			byte[] endRs={13,10};
			byte[] endCr={13};
			byte[] endLf={10};
			int endLen=1;
			byte[] ln=fvRec.read(z,x);
			if (ln.length>0)
				{
				// partner and separators from the first records
				if (z<3)
					{
					ByteArrayOutputStream baos=new ByteArrayOutputStream();
					int zl=(z+2<fvRec.size(x))?z+3:z+1;
					for (int zz=z;zz<zl;zz++)
						{
						byte[] bs=fvRec.read(zz,x);
						if (b && partnerFound==0 && zz+1<zl
						&& (iAr.isSubEqual(ISA,bs)||iAr.isSubEqual(BG,bs)))
							{
							byte[] gsl=fvRec.read(zz+1,x);
							if (iAr.isSubEqual(GS,gsl))
								{
								byte[][] groupBits=iAr.arrayToArrays(gsl,fieldSep,12,true);
								senderId=groupBits[2];
								receiverId=groupBits[3];
								partnerFound=1;
								gsIndex=zz+1;
								}
							}
						if (bs==null)
							{tX.text("getFilesRecSt f ==null"+Integer.toString(zz),true,null);tX.text("getFilesRecSt"+fnam,true,null);}
						baos.write(bs,0,bs.length);
						}
					byte[][] partner=getMsgPartner(baos.toByteArray(),false,false);
					baos.close();
					if (partner[5].length>0)
						{
						fieldSep=partner[5][0];
						}
					if (partner[7].length>0)
						noEof=true;
					if (chgVers && iAr.isSubEqual(GS,ln))
						{
						byte[][] gsElements=iAr.arrayToArrays(ln,fieldSep,9,true);
						// GS08: new version number, rest of the element kept
						byte[] iMc=iAr.makeN(gsElements[8]);
						byte[] iMcD=iAr.subarray(gsElements[8], iMc.length,gsElements[8].length);
						if (newVers.length()==6)
							gsElements[8]=iAr.append(newVers.getBytes(),iMcD);
						else
							gsElements[8]=iAr.append((newVers+"0").getBytes(),iMcD);
						ln=iAr.appnd(gsElements,fieldSep);
						}
		
					if (b && partner[1].length>0)
						{
						String[] ret;
						// change GS ids
						if (gsIndex>-1)
							{
							byte[] gsl=fvRec.read(gsIndex,x);
							byte[][] gsb=iAr.arrayToArrays(gsl,fieldSep,9,true);
							String sendArrGs=new String(partner[1])+"_"+new String(senderId);
							String recArrGs=new String(partner[3])+"_"+new String(receiverId);
							ret=trns.getTrans("chggs",sendArrGs,recArrGs);
							if (ret.length>3)
								{
								gsb[2]=ret[2].getBytes();
								gsb[3]=ret[3].getBytes();
								byte[] gsa=iAr.appnd(gsb,fieldSep);
								if (gsa==null)
									{tX.text("getFilesRecSt stgb ==null"+sendArrGs+":"+recArrGs,true,null);tX.text("getFilesRecSt"+fnam,true,null);}
								fvRec.write(gsa,0,gsa.length,x);
								}
							}
						ret=new String[0];
						if (partnerFound!=0 && (iAr.isSubEqual(ISA,ln)||iAr.isSubEqual(BG,ln)))
							{
							ret=trns.getTrans("gs-chgid",new String(partner[1]),new String(partner[3]));
							if (ret.length>3)
								{
								ret[2]=new String(senderId);
								ret[3]=new String(receiverId);
								}
							}
						if (ret.length==0)
							ret=trns.getTrans("chgid",new String(partner[1]),new String(partner[3]));
						if (ret.length==0)
							{
							ret=trns.getTrans("chsid",new String(partner[1]),new String(partner[3]));
							if (ret.length>3)
								{
								isChsid=true;
								}
							}
							
						if (ret.length>3 && (!iAr.isSubEqual(GS,ln)||!isChsid))
							{
							byte[][] bs=new byte[6][];
							if (ret[4].length()>0)
								bs[0]=ret[4].getBytes();
							else
								bs[0]=partner[0];
							bs[1]=ret[2].getBytes();
							if (ret[5].length()>0)
								bs[2]=ret[5].getBytes();
							else
								bs[2]=partner[2];
							bs[3]=ret[3].getBytes();
							bs[4]=ret[6].getBytes();
							bs[5]=ret[7].getBytes();
		
							byte[][] ba=new byte[2][];
							ba[0]=ln;
							if (setPartner(ba,bs))
								ln=ba[1];
							if (gsIndex>-1)
								{
								byte[] gsl=fvRec.read(gsIndex,x);
								byte[][] gsb=iAr.arrayToArrays(gsl, fieldSep, 9, true);
								if (bs[4].length>0)
									{
									gsb[2]=ret[6].getBytes();
									gsb[3]=ret[7].getBytes();
									byte[] gsa=iAr.appnd(gsb,fieldSep);
									fvRec.write(gsa,0,gsa.length,x);
									}
								}
							}
						}
					}
				// length of the record end
				if (noEof)
					endLen=0;
				else
					{
					if (ln.length>1 && ln[ln.length-2]==13)
						endLen=2;
					else if (ln[ln.length-1]==13)
						endRs=endCr;
					else if (ln[ln.length-1]==10)
						endRs=endLf;
					else
						endRs=new byte[0];
					if (endRs.length==0)
						{
						byte last=ln[ln.length-1];
						}
					else if (ln.length>endRs.length)
						{
						byte last=ln[ln.length-endRs.length-1];
						if (iAr.isEqual(ln,0,3,ISA,0) && ln[3]==fieldSep)
							{
							byte b2=ln[ln.length-endRs.length-1];
							byte b3=ln[ln.length-endRs.length-2];
							byte b4=ln[ln.length-endRs.length-3];
							if (b2==fieldSep)
								endLen--;
							else if (b3!=fieldSep && b4==fieldSep)
								endLen++;
							isaEndLen=endLen;
							isaEndFixed=true;
							}
						if (!isaEndFixed && isRs(last,false) && last!=fieldSep)
							endLen++;
						}
					}
				if (isaEndFixed)
					endLen=isaEndLen;
				if (recEnd.length==0)
					recEnd=new Copy().arrayCopy(ln,ln.length-endLen,endLen);
				// ISA: rebuild with fixed width elements
				if (iAr.isEqual(ln,0,3,ISA,0) && ln[3]==fieldSep)
					{
					isIsa=true;
					try
						{
						byte[] sepA={fieldSep};
						byte[] zeros={'0','0'};
						byte[] repSep={'U'};
						byte[] vers={'0','0','4','0','1'};
						byte[] ack={'0'};
						byte[] usage={'P'};
						byte[] pipe={'|'};
						byte[] lBrace={'{'};
						byte[] rBrace={'}'};
						byte[] rBracket={']'};
						byte[] caret={'^'};
						byte[] tilde={'~'};
						byte[] greaterTh={'>'};
						recEnd=new Copy().arrayCopy(ln,ln.length-endLen,endLen);
						byte[][] groupBits=iAr.arrayToArrays(new Copy().arrayCopy(ln,0,ln.length-endLen),fieldSep,20,true);
						String oldVers=new String(groupBits[12]);
						if (outEdiVers00!=null && outEdiVers00.length()>0)
							groupBits[12]=outEdiVers00.getBytes();
						// 0nnn0 becomes 00nnn
						if (groupBits[12].length==5 && (groupBits[12][0]&0xff)==48 && (groupBits[12][1]&0xff)>48
						&& (groupBits[12][1]&0xff)<58 && (groupBits[12][4]&0xff)==48)
							{
							groupBits[12][4]=groupBits[12][3];
							groupBits[12][3]=groupBits[12][2];
							groupBits[12][2]=groupBits[12][1];
							groupBits[12][1]=48;
							}
						String curVers=new String(groupBits[12]);
						if (outEdiVers00!=null && outEdiVers00.length()>0 && !oldVers.equals(curVers))
							{
							chgVers=true;
							newVers=curVers;
							}
						try
							{
							// component separator not in use elsewhere
							if (groupBits[16].length!=1)
								{
								if (fieldSep!=94 && iAr.indexOf(recEnd,caret)<0)
									groupBits[16]=caret;
								else if (fieldSep!=126 && iAr.indexOf(recEnd,tilde)<0)
									groupBits[16]=tilde;
								else if (fieldSep!=62 && iAr.indexOf(recEnd,greaterTh)<0)
									groupBits[16]=greaterTh;
								}
							int versNo=Integer.parseInt(new String(iUtil.unPadNum(groupBits[12])));
							// repetition separator from version 00406
							if (groupBits[12].length==5 && versNo>405)
								{
								if (fieldSep!=124 && groupBits[16][0]!=124 && iAr.indexOf(recEnd,pipe)<0)
									repSep=pipe;
								else if (fieldSep!=125 && groupBits[16][0]!=125 && iAr.indexOf(recEnd,rBrace)<0)
									repSep=rBrace;
								else if (fieldSep!=93 && groupBits[16][0]!=93 && iAr.indexOf(recEnd,rBracket)<0)
									repSep=rBracket;
								else if (fieldSep!=123 && groupBits[16][0]!=123 && iAr.indexOf(recEnd,lBrace)<0)
									repSep=lBrace;
								}
							}
						catch (Exception e)
							{ }
						if (repSep4Isa11!=null && repSep4Isa11.length()>0)
							repSep=repSep4Isa11.getBytes();
						byte[] isa=iAr.append(ISA,sepA,groupBits[1].length!=2?zeros:groupBits[1]);
						isa=iAr.append(isa,sepA,iAr.padArray(groupBits[2],10));
						isa=iAr.append(isa,sepA,groupBits[3].length!=2?zeros:groupBits[3]);
						isa=iAr.append(isa,sepA,iAr.padArray(groupBits[4],10));
						isa=iAr.append(isa,sepA,iAr.padArray(groupBits[5],2));
						isa=iAr.append(isa,sepA,iAr.padArray(iUtil.trim(groupBits[6]),15));
						isa=iAr.append(isa,sepA,iAr.padArray(groupBits[7],2));
						isa=iAr.append(isa,sepA,iAr.padArray(iUtil.trim(groupBits[8]),15));
						isa=iAr.append(isa,sepA,groupBits[9].length!=6?getDate("yyMMdd").getBytes():groupBits[9]);
						isa=iAr.append(isa,sepA,groupBits[10].length!=4?getDate("HHmm").getBytes():groupBits[10]);
						isa=iAr.append(isa,sepA,repSep);
						isa=iAr.append(isa,sepA,groupBits[12].length!=5?vers:groupBits[12]);
						isa=iAr.append(isa,sepA,groupBits[13]);
						isa=iAr.append(isa,sepA,
								groupBits[14].length==1&&(groupBits[14][0]=='0'||groupBits[14][0]=='1')?groupBits[14]:ack);
						isa=iAr.append(isa,sepA,
								groupBits[15].length==1
								&&(groupBits[15][0]=='I'||groupBits[15][0]=='P'||groupBits[15][0]=='T')?groupBits[15]:usage);
						byte[] isaEnd=iAr.append(groupBits[16],recEnd);
						ln=iAr.append(isa,sepA,isaEnd);
						}
					catch (Exception e)
						{ }
					}
				if (endLen>0 && recEnd.length>0)
					{
					if (endLen>recEnd.length)
						endLen=recEnd.length;
					if (recEnd[endLen-1]==ln[ln.length-1])
						{
						if (ln==null)
		                    {tX.text("getFilesRecSt A ln ==null",true,null);tX.text("getFilesRecSt"+fnam,true,null);}
						byte[] rec=new Copy().arrayCopy(ln,0,ln.length-endLen);
						if (isIsa)
							rec=trim(rec,fieldSep);
						fv.write(rec,0,rec.length,x);
						}
					else
						{
						if (ln==null)
		                    {tX.text("getFilesRecSt B ln ==null",true,null);tX.text("getFilesRecSt"+fnam,true,null);}
						byte[] rec=new Copy().arrayCopy(ln,0,ln.length);
						if (isIsa)
							rec=trim(rec,fieldSep);
						fv.write(rec,0,rec.length,x);
						}
					if (recEnd==null)
	                    {tX.text("getFilesRecSt stm ==null",true,null);tX.text("getFilesRecSt"+fnam,true,null);}
					fv.write(recEnd,0,recEnd.length,x);
					}
				else
					{
					if (ln==null)
	                    {tX.text("getFilesRecSt C ln ==null",true,null);tX.text("getFilesRecSt "+fnam,true,null);}
					byte[] rec=new Copy().arrayCopy(ln,0,ln.length-endLen);
					if (isIsa)
						rec=trim(rec,fieldSep);
					fv.write(rec,0,rec.length,x);
					if (ln==null)
	                    {tX.text("getFilesRecSt E ln == null",true,null);tX.text("getFilesRecSt "+fnam,true,null);}
					fv.write(ln,ln.length-endLen,endLen,x);
					}
				}
			}
		}
	}
catch (Exception e1)
	{ tX.text("getFilesRecSt : "+e1.toString(),true,null);}
try
    {fvst.clear();} 
catch (Exception e)
    { tX.text("getFilesRecSt clear : "+e.toString(),true,null);}
try
    {fvRec.clear();} 
catch (Exception e)
    { tX.text("getFilesRecSt clear2 : "+e.toString(),true,null);}
if (trns!=null)
	trns.close();
}


	/**
	 * Splits the interchanges of an EDI file into ISA / GS / BG ... records,
	 * optionally replacing partner ids, the ISA version and the repetition separator.
	 * @param inputFile EDI file to read
	 * @param transFile translation table for partner ids, may be empty
	 * @param vG ISA version to set, may be empty
	 * @param repSeparator ISA repetition separator to set, may be empty
	 * @param st receives the records, one group per interchange
	 * @param key1 name of the record store
	 * @param fileVect receives the record positions
	 */

  public void getFilesRecSt(String inputFile, String transFile,String vG, String repSeparator, FileVect st,
                              String key1, FileVect fileVect ){

    Trans t=null;
    boolean useTrans=false;
    try {
      if (transFile!=null && transFile.length()>0) {
        t= new Trans(transFile);
        useTrans=true;
      }
    } catch (Exception ex) { }
	
    FileVect fvSt;
    fvSt= new FileVect();

	try {
		File ff= new File(inputFile);
		if (!ff.isFile()) {
			tX.text("getEdiRecsSt file not found " + inputFile,true,null);
			if (t!=null) t.close();
			return;
		}

        iUtil.separatePath(inputFile);

		String fvName=inputFile + "_fvf";
		fileVect.create(fvName,10);

		getEdiRecsFv(inputFile,false,true,fileVect);

		int total = fileVect.size(1);
		int j= total / 2;
		int iPos= 0;
		st.create(key1,j);
		fvSt.create(key1 + "fvrst",j);
  			for (int i=0; i < j; i++) {
  				int iGs=fileVect.readInt(iPos++,1);
  				int iGe=fileVect.readInt(iPos++,1) + 1;
                int ij=0;
                while (iGs< iGe) {
                    if (ij++ > 300) {
                        ij=0;
                        Thread.sleep(20);
                    }
                    byte[] bt = fileVect.read(iGs++, 2);
                    if (bt.length > 2) {
                        fvSt.write(bt,0,bt.length,i);
                    }
                    }
			}
  		Copy cO= new Copy();
        for (int i=0; i < j; i++) {
            byte sep = (byte) 42;
            boolean isIsa=false, gsChange=false,fixISA=false;
            boolean noEof = false;
            byte[] senderId = new byte[0];
            byte[] receiverId = new byte[0];
            // line terminator of the interchange
            byte[] recEnd = new byte[0];
            int indexG = -1;
            int isaEndLen = 1;
            boolean bFindTail=false;
            boolean gsFound=false;
            String newVers="";
          	int ij=0;
        	for (int k=0; k < fvSt.size(i); k++) {
                    if (ij++ > 300) {
                        ij=0;
                        Thread.sleep(50);
                    }
        		byte[] bt1 = {(byte) 13, (byte) 10};
        		byte[] bt3 = {(byte) 13};
        		byte[] bt2N = {(byte) 10};
        		int un=1;
  		        byte[] btZ = fvSt.read(k, i);
  				if (btZ.length > 0) {
                    if (k < 3 ) {
                        ByteArrayOutputStream bAr = new ByteArrayOutputStream();
                        int kl;
                        if (k + 2 < fvSt.size(i)) {
                            kl=k + 3;
                        } else kl=k + 1;

                        for (int l=k; l < kl; l++) {
                            byte[] btl= fvSt.read(l,i);
                            if (useTrans && !gsFound && l+1 < kl &&
                                (iAr.isSubEqual(ISA,btl) || iAr.isSubEqual(BG,btl)) ) {
                                byte[] btg= fvSt.read(l+1,i);
                                if (iAr.isSubEqual(GS,btg)) {
                                  byte[][] bbp =
                                  iAr.arrayToArrays(btg, sep, 12, true);
                                  senderId = bbp[2];
                                  receiverId = bbp[3];
                                  gsFound=true;
                                  indexG=l+1;
                                }
                            }
                            bAr.write(btl,0,btl.length);
                        }
                        byte[][] bp3 =
                        getMsgPartner(bAr.toByteArray(),
                                      false,false);
                          bAr.close();
                        if (bp3[5].length > 0) sep = bp3[5][0];
                        if (bp3[7].length > 0) noEof = true;
                        if (gsChange && iAr.isSubEqual(GS,btZ)) {
                            // GS08 carries the version
                            int ifix=8;   
                            byte[][] fd= iAr.arrayToArrays(btZ, sep, ifix+1, true);
                            byte[] bx= iAr.makeN(fd[ifix]);
                            byte[] bz= iAr.subarray(fd[ifix],bx.length,fd[ifix].length);
                            if (newVers.length() == 6) fd[ifix]= iAr.append(newVers.getBytes(), bz);
                            else fd[ifix]= iAr.append((newVers + "0").getBytes(), bz);
                         btZ= iAr.appnd(fd, sep);
                        }
                        if (useTrans && bp3[1].length >0) {
                            if (indexG > -1) {
                                byte[] btg= fvSt.read(indexG,i);
                                byte[][] btgA= iAr.arrayToArrays(btg, sep, 9, true);
                                String[] zT = t.getTrans("chggs",
                                                         new String(bp3[1]) + "_" +
                                                         new String(senderId),
                                                         new String(bp3[3]) + "_" +
                                                         new String(receiverId));
                                if (zT.length>3) {
                                    btgA[2]=zT[2].getBytes();
                                    btgA[3]=zT[3].getBytes();
                                    btg= iAr.appnd(btgA,sep);
                                    fvSt.write(btg,0,btg.length,i);
                                }
                                
                            }

                            String[] zz = new String[0];
                            if (gsFound &&
                                (iAr.isSubEqual(ISA, btZ) ||
                                 iAr.isSubEqual(BG, btZ))) {
                                
                          zz = t.getTrans("gs-chgid", new String(bp3[1]),
                                                new String(bp3[3]));
                                if (zz.length > 3) {
                                    zz[2]=new String(senderId);
                                    zz[3]=new String(receiverId);
                                }
                            }
                            
                            if (zz.length == 0)
                            zz = t.getTrans("chgid", new String(bp3[1]),
                                                    new String(bp3[3]));
                            if (zz.length==0) {
                                zz = t.getTrans("chsid", new String(bp3[1]),
                                                    new String(bp3[3]));
                                if (zz.length>3) fixISA=true;
                            }
                            if (zz.length > 3 &&
                                ! (iAr.isSubEqual(GS, btZ) && fixISA)) {
                                
                                byte[][] b =
                                new byte[2][];
                                byte[][] bb = new byte[6][];
                                bb[0] =zz[4].length()>0?zz[4].getBytes(): bp3[0];
                                bb[1] = zz[2].getBytes();
                                bb[2] =zz[5].length()>0?zz[5].getBytes(): bp3[2]; 
                                bb[3] = zz[3].getBytes();
                                bb[4] = zz[6].getBytes();
                                bb[5] = zz[7].getBytes();
                                b[0] =btZ;
                                if (setPartner(b,bb))
                                btZ = b[1];
                                
                                if (indexG > -1) {
                                    byte[] btg= fvSt.read(indexG,i);
                                    byte[][] btgA= iAr.arrayToArrays(btg, sep, 9, true);
                                    if (bb[4].length>0) {
                                        btgA[2]=zz[6].getBytes();
                                        btgA[3]=zz[7].getBytes();
                                        btg= iAr.appnd(btgA,sep);
                                        fvSt.write(btg,0,btg.length,i);
                                    }
                                }
                                
                            }
                        }
                    }
				if (noEof) {
						un= 0; 
					}
					else {
						if (btZ.length > 1 &&
						    btZ[btZ.length - 2] == (byte) 13)
							un = 2;
						else if (btZ[btZ.length - 1] == (byte) 13)
							bt1 = bt3;
						else if (btZ[btZ.length - 1] == (byte) 10)
							bt1 = bt2N;
						else bt1 = new byte[0];
							if (bt1.length == 0) {
                                byte b3 = btZ[btZ.length - 1];
                            }
                            else if (btZ.length > bt1.length) {
                                byte b3 = btZ[btZ.length - bt1.length - 1];
                            if (iAr.isEqual(btZ,0,3, ISA,0) && btZ[3]==sep) {
                                byte bNew = btZ[btZ.length - bt1.length - 1];
                                byte bOld = btZ[btZ.length - bt1.length - 2];
                                byte bNew2 = btZ[btZ.length - bt1.length - 3];
                                if (bNew == sep) {
                                    un--;
                                }  else if (bOld != sep && bNew2==sep ) {
                                    un ++;
                                }
                                isaEndLen=un;
                                bFindTail=true;
                            }
                                
                                if (!bFindTail) {
                                    if (isRs(b3,false) && b3 != sep)
                                        un= un + 1;
                                }
                            }
                        
					}
                
                if (bFindTail) un=isaEndLen;
				
				if (recEnd.length == 0)
					recEnd = cO.arrayCopy(btZ,btZ.length -
							un,un);
                if (iAr.isEqual(btZ,0,3, ISA,0)  && btZ[3]==sep) {
                    isIsa= true;    
                try {    
                    byte[] btt = { sep };
                    byte[] btBC={(byte) 48, (byte) 48};
                    byte[] repSep={(byte) 85};
                    byte[] btI={(byte) 48, (byte) 48, (byte) 52, (byte) 48, (byte) 49};
                    byte[] btice={(byte) 48};
                    byte[] btNew={(byte) 80};
                    byte[] btfxS= {(byte) 124}; 
                    byte[] btfxS1= {(byte) 123}; 
                    byte[] btfxS2= {(byte) 125}; 
                    byte[] btfxS3= {(byte) 93}; 
                    byte[] btfxS4= {(byte) 94}; 
                    byte[] btfxS5= {(byte) 126}; 
                    byte[] btfxS6= {(byte) 62}; 
                    recEnd = cO.arrayCopy(btZ, btZ.length - un, un);
 					byte[][] bb1 =
 							iAr.arrayToArrays(cO.arrayCopy(btZ,0,btZ.length - un),
 								sep, 20, true);
                    String vXX= new String(bb1[12]);
 					if (vG != null && vG.length() > 0)
 						bb1[12] = vG.getBytes();
                    // shifted version number, e.g. 04010 -> 00401
                    if (bb1[12].length == 5 && (0xFF & bb1[12][0])== 48 && (0xFF & bb1[12][1]) >48 && (0xFF & bb1[12][1]) < 58 && (0xFF & bb1[12][4])== 48) {
                        bb1[12][4]=bb1[12][3];
                        bb1[12][3]=bb1[12][2];
                        bb1[12][2]=bb1[12][1];
                        bb1[12][1]=(byte) 48;
                    }
                        String vX= new String(bb1[12]);
 					if (vG != null && vG.length() > 0 && !vXX.equals(vX)) {
                        gsChange= true;
                        newVers= vX;
                    }
                    try {
                        if (bb1[16].length !=1) { // no component separator: ^ ~ >
                            if (sep !=(byte) 94 &&  iAr.indexOf(recEnd,btfxS4) < 0) bb1[16]= btfxS4;
                            else if (sep !=(byte) 126 && iAr.indexOf(recEnd,btfxS5) < 0) bb1[16]= btfxS5;
                            else if (sep !=(byte) 62 && iAr.indexOf(recEnd,btfxS6) < 0) bb1[16]= btfxS6;
                        } 
                            int iN= (new Integer(new String(this.iUtil.unPadNum(bb1[12])))).intValue();
                            if (bb1[12].length==5 && iN>405) {
// repetition separator: | 124 } 125 ] 93 { 123
                                if (sep !=(byte) 124 && bb1[16][0] !=(byte) 124 && iAr.indexOf(recEnd,btfxS) < 0) {
                                    repSep=btfxS;
                                }
                                else if (sep !=(byte) 125 && bb1[16][0] !=(byte) 125 && iAr.indexOf(recEnd,btfxS2) < 0) repSep=btfxS2;
                                else if (sep !=(byte) 93 && bb1[16][0] !=(byte) 93 && iAr.indexOf(recEnd,btfxS3) < 0) repSep=btfxS3;
                                else if (sep !=(byte) 123 && bb1[16][0] !=(byte) 123 && iAr.indexOf(recEnd,btfxS1) < 0) repSep=btfxS1;
                            }
                    } catch (Exception ex2) { }
                        if (null != repSeparator && repSeparator.length() >0) repSep=repSeparator.getBytes();
                   byte[] bx1= iAr.append(ISA, btt, (bb1[1].length != 2 ? btBC : bb1[1]));
                   bx1=iAr.append(bx1, btt, iAr.padArray(bb1[2],10));
                   bx1=iAr.append(bx1, btt, (bb1[3].length != 2 ? btBC : bb1[3]));
                   bx1=iAr.append(bx1, btt, iAr.padArray(bb1[4],10));
                   bx1=iAr.append(bx1, btt, iAr.padArray(bb1[5],2));
                   bx1=iAr.append(bx1, btt, iAr.padArray(iUtil.trim(bb1[6]),15));
                   bx1=iAr.append(bx1, btt, iAr.padArray(bb1[7],2));
                   bx1=iAr.append(bx1, btt, iAr.padArray(iUtil.trim(bb1[8]),15));
                   bx1=iAr.append(bx1, btt,
                                    (bb1[9].length != 6 ? getDate("yyMMdd").getBytes() : bb1[9]));
                   bx1=iAr.append(bx1, btt, (bb1[10].length !=4 ? getDate("HHmm").getBytes() : bb1[10]));
                   bx1=iAr.append(bx1, btt, repSep);
                   bx1=iAr.append(bx1, btt,
                                    (bb1[12].length != 5 ? btI : bb1[12]));   
                   bx1=iAr.append(bx1, btt, bb1[13]);
                   bx1=iAr.append(bx1, btt, (bb1[14].length == 1 && (bb1[14][0] == (byte) '0' || bb1[14][0] == (byte) '1') ? bb1[14] :
                              btice));
                   bx1=iAr.append(bx1, btt, (bb1[15].length == 1 && (bb1[15][0] == (byte) 'I' /* 73*/  || bb1[15][0] == 80 /* P*/ || bb1[15][0] == 84  /* T*/) ?
                              bb1[15] : btNew));
                   btZ= iAr.append(bx1, btt, iAr.append(bb1[16],recEnd));
                } catch (Exception ex3) {  }
                }

 				if (un > 0 && recEnd.length > 0) {
							if (un > recEnd.length)
								un = recEnd.length;
							if (recEnd[un-1] == btZ[btZ.length-1]) {
 								byte[] bZ2 = cO.arrayCopy(btZ, 0, btZ.length - un);
                                if (isIsa) bZ2= trim(bZ2,sep);
								st.write(bZ2,0,bZ2.length,i);
							}
							else {
 								byte[] bZ2 = cO.arrayCopy(btZ, 0,btZ.length);
                                if (isIsa) bZ2= trim(bZ2,sep);  
								st.write(bZ2,0,bZ2.length,i);
				}
               st.write(recEnd,0,recEnd.length,i);
				}
				else {
  						byte[] bZ2 = cO.arrayCopy(btZ, 0, btZ.length - un);
                        if (isIsa) bZ2= trim(bZ2,sep);
						st.write(bZ2,0,bZ2.length,i);
                        st.write(btZ, btZ.length - un, un, i);
	   		}
	            }
	        }
      }
    } catch (Exception eZ) { tX.text("getFilesRecSt:" + eZ.toString(),true,null); }
    try {
        fvSt.clear();
    } catch (Exception cl) { tX.text("getFilesRecSt clear2:" + cl.toString(),true,null); }
	if (t!=null) t.close();
    
  }

    public Vector[] getFilesRecSt(byte[] inputFile) {
    return getFilesRecSt(inputFile, null, null, null);
  }


    // Splits the input into per-interchange records, applies partner id substitutions from opTranslations,
    // normalises the ISA header (optionally forcing its version and ISA11 value) and separates each record from its terminator
    public Vector[] getFilesRecSt(byte[] pBuf, String opTranslations, String pVersion, String pRepSep) { 
	Trans tTran = null;
	boolean useTrans = false;

	try {
	    if (null!=opTranslations && opTranslations.length() > 0) {
		tTran=new Trans(opTranslations);
		useTrans=true;
	    }
	} catch (Exception e) {
	}

	Vector [] vis = null;

	try {
	    Vector [] v1 = getEdiRecs(pBuf, false, false);
	    int rCnt = v1[1].size() / 2;
	    int count = 0;
	    vis=new Vector[rCnt];
	    
	    for (int j = 0; j < rCnt; j++) {
		Vector vx=new Vector();
		int first = ((Integer) v1[1].elementAt(count++)).intValue();
		int last = ((Integer) v1[1].elementAt(count++)).intValue()+1;
		int sleep = 0;
		
		while (first < last) {
		    if (sleep++ > 300) {
			sleep=0;
			Thread.sleep(20);
		    }

		    byte [] bi=(new Copy()).arrayCopy((byte[]) v1[2].elementAt(first++));

		    if (bi.length>2) {
			vx.addElement(bi);
		    }
		}

		vis[j] = vx;
	    }

	    // Second pass: rewrite headers and split every record from its line terminator
	    for (int La =0; La < rCnt; La++) {
		Vector pX = vis[La];
		Vector vRecs = new Vector();
		byte delimi = '*';
		boolean noEof = false;
		boolean transNeedGs = false;
		boolean gsSP = false;
		boolean isIsa = false;
		byte [] gsSi = new byte[0];
		byte [] gsNi = new byte[0];
		byte [] trailer = new byte[0];
		int gsLine = -1;
		int delmlen = 1;
		int delmLenSet = 0;
		boolean fnew = false;
		String newVers = "";
		int xSlp = 0;

		for (int iAx = 0;iAx < pX.size(); iAx++) {
		    if (xSlp++ > 300) {
			xSlp = 0;
			Thread.sleep(50);
		    }

		    byte [] dlm={((byte) 0x0d),((byte) 0x0a)};
		    byte [] d13={((byte) 0x0d)};
		    byte [] d10={((byte) 0x0a)};
		    int dlmLen=1;
		    byte [] bi = (new Copy()).arrayCopy((byte[]) pX.elementAt(iAx));

		    if (bi.length > 0) {
			if (iAx < 3) {
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    int last = (iAx + 2) < pX.size() ? iAx + 3 : iAx + 1;

			    for (int xm = iAx; xm < last; xm++) {
				byte [] tlrBi = (new Copy()).arrayCopy((byte[]) pX.elementAt(xm));

				if (useTrans && !transNeedGs && xm + 1 < last && (iAr.isSubEqual(ISA, tlrBi) || iAr.isSubEqual(BG, tlrBi))) {
				    byte [] b = (new Copy()).arrayCopy((byte[]) pX.elementAt(xm+1));

				    if (iAr.isSubEqual(GS, b)) {
					byte[][] bgi = iAr.arrayToArrays(b, delimi, 12, true);
					gsSi = bgi[2];
					gsNi = bgi[3];
					transNeedGs = true;
					gsLine = xm+1;
				    }
				}

				baos.write(tlrBi, 0, tlrBi.length);
			    }

			    byte [][] info = getMsgPartner(baos.toByteArray(), false, false);
			    baos.close();

			    if (info[5].length > 0) {
				delimi = info[5][0];
			    }

			    if (info[7].length > 0) {
				noEof = true;
			    }

			    if (fnew && iAr.isSubEqual(GS, bi)) { // GS version change
				byte [][] gsI = iAr.arrayToArrays(bi, delimi, 9, true);
				byte [] dB = iAr.makeN(gsI[8]);
				byte [] bXi = iAr.subarray(gsI[8], dB.length, gsI[8].length);

				if (newVers.length() == 6) {
				    gsI[8] = iAr.append(newVers.getBytes(), bXi);
				} else {
				    gsI[8] = iAr.append((newVers + "0").getBytes(), bXi);
				}

				bi = iAr.appnd(gsI, delimi);
			    }

			    if (useTrans && info[1].length > 0) {
				if (gsLine > -1) {
				    byte [] bgc = (new Copy()).arrayCopy((byte[]) pX.elementAt(gsLine));
				    byte [][] gsI = iAr.arrayToArrays(bgc, delimi, 9, true);
				    String [] tChg = tTran.getTrans("chggs", new String(info[1]) + "_" + new String(gsSi),
								    new String(info[3]) + "_" + new String(gsNi));

				    if (!(tChg.length < 4)) {
					gsI[2] = tChg[2].getBytes();
					gsI[3] = tChg[3].getBytes();
					pX.setElementAt(iAr.appnd(gsI, delimi), gsLine);
				    }
				}

				String [] tChgID = new String[0];

				if (transNeedGs && (iAr.isSubEqual(ISA, bi) || iAr.isSubEqual(BG, bi))) {
				    tChgID = tTran.getTrans("gs-chgid", new String(info[1]), new String(info[3]));

				    if (!(tChgID.length < 4)) {
					tChgID[2] = new String(gsSi);
					tChgID[3] = new String(gsNi);
				    }
				}

				if (tChgID.length == 0) {
				    tChgID = tTran.getTrans("chgid", new String(info[1]), new String(info[3]));
				}

				if (tChgID.length == 0) {
				    tChgID = tTran.getTrans("chsid", new String(info[1]), new String(info[3]));

				    if (!(tChgID.length < 4)) {
					gsSP = true;
				    }
				}

				if (!(tChgID.length < 4) && !(iAr.isSubEqual(GS, bi) && gsSP)) {
				    byte [][] subId = new byte[6][];
				    subId[0] = (tChgID[4].length() > 0) ? tChgID[4].getBytes() : info[0];
				    subId[1] = tChgID[2].getBytes();
				    subId[2] = (tChgID[5].length() > 0) ? tChgID[5].getBytes() : info[2];
				    subId[3] = tChgID[3].getBytes();
				    subId[4] = tChgID[6].getBytes();
				    subId[5] = tChgID[7].getBytes();

				    byte[][] bayTrn = new byte[2][];
				    bayTrn[0] = bi;

				    if (setPartner(bayTrn, (new Copy()).arrayCopy(subId))) {
					bi = bayTrn[1];
				    }

				    if (gsLine > -1) {
					byte [] bgc = (new Copy()).arrayCopy((byte[]) pX.elementAt(gsLine));
					byte [][] gsI = iAr.arrayToArrays(bgc, delimi, 9, true);

					if (subId[4].length > 0) {
					    gsI[2] = tChgID[6].getBytes();
					    gsI[3] = tChgID[7].getBytes();
					    pX.setElementAt(iAr.appnd(gsI, delimi), gsLine);
					}
				    }
				}
			    }
			}

			if (noEof) {
			    dlmLen=0;
			} else {
			    if (bi.length > 1 && bi[bi.length-2]==0x0d) {
				dlmLen=2;
			    } else if (bi[bi.length-1]==0x0d) {
				dlm = d13;
			    } else if (bi[bi.length-1]==0x0a) {
				dlm = d10;
			    } else {
				dlm = new byte[0];
			    }

			    if (dlm.length == 0) {
				byte b1 = bi[bi.length-1];
			    } else {
				if (bi.length > dlm.length) {
				    byte b3 = bi[bi.length - dlm.length - 1];
	
				    if (iAr.isEqual(bi, 0, 3, ISA, 0) && bi[3] == delimi) {
					byte b1 = bi[bi.length - dlm.length - 1];
					byte b2 = bi[bi.length - dlm.length - 2];
					byte b5 = bi[bi.length - dlm.length - 3];
	
					if (b1 == delimi) {
					    dlmLen--;
					} else if (b2 != delimi && b5 == delimi) {
					    dlmLen++;
					}

					delmlen = dlmLen;
					delmLenSet = 1;
				    }
	
				    if (delmLenSet == 0 && isRs(b3, false)) {
					if (b3 != delimi) {
					    dlmLen++;
					}
				    }
				}
			    }
			}

			if (delmLenSet != 0) {
			    dlmLen = delmlen;
			}

			if (trailer.length == 0) {
			    trailer = (new Copy()).arrayCopy(bi, bi.length-dlmLen, dlmLen);
			}

			if (iAr.isEqual(bi, 0, 3, ISA, 0) && bi[3] == delimi) {
			    isIsa = true;

			    try {
				byte delim[] = {delimi};
				byte zeros[] = {0x30, 0x30};
				byte repSep[] = {'U'};
				byte vers[] = {0x30, 0x30, 0x34, 0x30, 0x31};
				byte ack[] = {'0'};
				byte usage[] = {'P'};
				byte pipe[] = {'|'};
				byte lBrace[] = {'{'};
				byte rBrace[] = {'}'};
				byte rBracket[] = {']'};
				byte caret[] = {'^'};
				byte tilde[] = {'~'};
				byte greaterTh[] = {'>'};

				trailer = (new Copy()).arrayCopy(bi, bi.length-dlmLen, dlmLen);

				byte [] pr = (new Copy()).arrayCopy(bi, 0, bi.length-dlmLen);
				byte [][] b = iAr.arrayToArrays(pr, delimi, 20, true);
				String vPrev = new String(b[12]);

				if (pVersion != null && pVersion.length() > 0) {
				    b[12]=pVersion.getBytes();
				}

				if (b[12].length==5 && (b[12][0]&0xff)=='0' 
				    && ((b[12][1]&0xff)>'0' && (b[12][1]&0xff)<='9') && (b[12][4]&0xff)=='0') {
				    b[12][4]=b[12][3];
				    b[12][3]=b[12][2];
				    b[12][2]=b[12][1];
				    b[12][1]='0';
				}

				String vNew = new String(b[12]);

				if (pVersion != null && pVersion.length() > 0 && !vPrev.equals(vNew)) {
				    fnew = true;
				    newVers = vNew;
				}

				try {
				    if (b[16].length!=1) {
					if (delimi != '^' && iAr.indexOf(trailer, caret) < 0) {
					    b[16] = caret;
					} else if (delimi != '~' && iAr.indexOf(trailer, tilde) < 0) {
					    b[16] = tilde;
					} else if (delimi != '>' && iAr.indexOf(trailer, greaterTh) < 0) {
					    b[16] = greaterTh;
					}
				    }

				    int iZ = new Integer(new String(iUtil.unPadNum(b[12]))).intValue();

				    if (b[12].length==5 && iZ>405) {
					if (delimi != '|' && b[16][0] != '|' && iAr.indexOf(trailer, pipe) < 0) {
					    repSep = pipe;
					} else if (delimi != '}' && b[16][0] != '}' && iAr.indexOf(trailer, rBrace) < 0) {
					    repSep = rBrace;
					} else if (delimi != ']' && b[16][0] != ']' && iAr.indexOf(trailer, rBracket) < 0) {
					    repSep = rBracket;
					} else if (delimi != '{' && b[16][0] != '{' && iAr.indexOf(trailer, lBrace) < 0) {
					    repSep = lBrace;
					}
				    }
				} catch (Exception e) {
				}

				if (null!=pRepSep && pRepSep.length()>0) {
				    repSep = pRepSep.getBytes();
				}

				byte [] hdr = iAr.append(ISA, delim, (b[1].length!=2) ? zeros : b[1]);
				hdr = iAr.append(hdr, delim, iAr.padArray(b[2],10));
				hdr = iAr.append(hdr, delim, (b[3].length!=2) ? zeros : b[3]);
				hdr = iAr.append(hdr, delim, iAr.padArray(b[4],10));
				hdr = iAr.append(hdr, delim, iAr.padArray(b[5],2));
				hdr = iAr.append(hdr, delim, iAr.padArray(iUtil.trim(b[6]),15));
				hdr = iAr.append(hdr, delim, iAr.padArray(b[7],2));
				hdr = iAr.append(hdr, delim, iAr.padArray(iUtil.trim(b[8]),15));
				hdr = iAr.append(hdr, delim,
						(b[9].length!=6) ? getDate("yyMMdd").getBytes() : b[9]);
				hdr = iAr.append(hdr, delim,
						(b[10].length!=4) ? getDate("HHmm").getBytes() : b[10]);
				hdr = iAr.append(hdr, delim, repSep);
				hdr = iAr.append(hdr, delim, (b[12].length != 5) ? vers : b[12]);
				hdr = iAr.append(hdr, delim, b[13]);
				hdr = iAr.append(hdr, delim,
						(!(b[14].length != 1
						   || (b[14][0] != (byte) '0'
						       && b[14][0] != (byte) '1'
						       ))
						) ? b[14] : ack);
				hdr = iAr.append(hdr, delim,
						(!(b[15].length != 1
						   || (b[15][0] != (byte) 'I'
						       && b[15][0] != (byte) 'P'
						       && b[15][0] != (byte) 'T'
						       ))
						) ? b[15] : usage);
				byte [] tail = iAr.append(b[16], trailer);
				bi = iAr.append(hdr, delim, tail);
			    } catch (Exception e) {
			    }
			}

			if (dlmLen > 0 && trailer.length > 0) {
			    if (dlmLen > trailer.length) {
				dlmLen = trailer.length;
			    }

			    if (trailer[dlmLen-1]==bi[bi.length-1]) {
				byte[] by=(new Copy()).arrayCopy(bi, 0, bi.length-dlmLen);

				if (isIsa) {
				    by = trim(by, delimi);
				}

				vRecs.addElement((new Copy()).arrayCopy(by));
			    } else {
				byte[] by=(new Copy()).arrayCopy(bi, 0, bi.length);

				if (isIsa) {
				    by = trim(by, delimi);
				}

				vRecs.addElement((new Copy()).arrayCopy(by));
			    }

			    vRecs.addElement(trailer); // add trailer byte array
			} else {
			    byte[] by = (new Copy()).arrayCopy(bi, 0, bi.length-dlmLen);

			    if (isIsa) {
				by = trim(by, delimi);
			    }

			    vRecs.addElement((new Copy()).arrayCopy(by));
			    vRecs.addElement((new Copy()).arrayCopy(bi, bi.length-dlmLen, dlmLen)); // add trailer byte array
			}
		    }
		}

		vis[La] = vRecs; // replace raw records
	    }
	} catch (Exception e) {
	}

	if (null!=tTran) {
	    tTran.close();
	}	

	return(vis);
    }

    public String [] getMatch(String filePath, String transFile, String transGroup, String msgType, String defaultKey) {
	return getMatch(filePath, filePath, transFile, transGroup, msgType, defaultKey);
    }



	public String[] getMatch(String filePath, String dataType, String transFile, String transGroup, String msgType, String defaultKey) {

		if (dataType == null || dataType.length() == 0) dataType = filePath;

		boolean isNoTrans = true;
		byte[] byte01 = null;
		Io ioLocal = null;
		if (iOinit != null) {
			ioLocal = iOinit;
		} else {
			ioLocal = new Io();
			if (seq_dir.length() > 0) ioLocal.initSeq(seq_dir, seq_file, seq_prop);
		}
		String[] par = iUtil.initStr(11);
		par[9] = defaultKey;
		par[10] = "0";

		if (transFile != null && transFile.length() > 0 && new File(transFile).isFile() && new File(filePath).isFile()) {
			byte01 = readTop(filePath);
			FileTypes fType = new FileTypes(filePath, dataType);
			String typeName = fType.getTypeName();

			if (fType.getTypeNumber() > 9 && fType.getTypeNumber() < 20) {

				isNoTrans = true;
				Trans iTrans = new Trans(transFile);
				String[] getParts = null;
				if (iTrans != null) {
					if (defaultKey.length() > 0) {
						getParts = iTrans.getTrans(transGroup, typeName, defaultKey);
						if (getParts.length > 0) {
							getParts = iUtil.setArray(getParts, 9, false);
							// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
							par[0] = getParts[2];
							par[1] = getParts[3];
							par[2] = getParts[4];
							par[4] = getParts[5];
							par[5] = getParts[6];
							par[6] = getParts[7];
							if (getParts[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getParts[8]);
							isNoTrans = false;
						}
					}
					if (isNoTrans) {
						getParts = iTrans.getTrans(transGroup, typeName);
						if (getParts.length > 0) {
							getParts = iUtil.setArray(getParts, 8, false);
							par[0] = getParts[1];
							par[1] = getParts[2];
							par[2] = getParts[3];
							par[4] = getParts[4];
							par[5] = getParts[5];
							par[6] = getParts[6];
							if (getParts[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getParts[7]);
							isNoTrans = false;
						}
					}
					iTrans.close();
				}
				if (isNoTrans) {
					return null;
				}
				return new Copy().arrayCopy(par);

			} else if (byte01.length > 0) {

				Trans iTrans = new Trans(transFile);
				if (typeName.equals("XML")) {
					String[][] xmlType1 = new String[1][];
					xmlType1[0] = new String[0];

					iTrans.getTransLst(msgType, xmlType1);

					String[][] inRoot = new String[1][];
					getMsgPartnerXml(filePath, xmlType1, inRoot);
					String[] r = null;
					if (inRoot[0].length > 0) {
						r = new Copy().arrayCopy(inRoot[0]);
					}
					if (r != null && r.length > 4) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						r = iUtil.setArray(r, 9, false);
						par[0] = r[2];
						par[1] = r[3];
						par[2] = r[4];
						par[3] = r[1];
						par[4] = r[5];
						par[5] = r[6];
						par[6] = r[7];
						if (r[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, r[8]);
						isNoTrans = false;
					}
					// try next
					// default key, then "default"
					if (isNoTrans && defaultKey.length() > 0) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						String[] getTry = iTrans.getTrans(msgType + "-def", defaultKey);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 8, false);
							par[0] = getTry[1];
							par[1] = getTry[2];
							par[2] = getTry[3];
							par[4] = getTry[4];
							par[5] = getTry[5];
							par[6] = getTry[6];
							if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
							isNoTrans = false;
						}
					}
					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						String[] getTry = iTrans.getTrans(msgType + "-def", "default");
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 8, false);
							par[0] = getTry[1];
							par[1] = getTry[2];
							par[2] = getTry[3];
							par[4] = getTry[4];
							par[5] = getTry[5];
							par[6] = getTry[6];
							if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
							isNoTrans = false;
						}
					}

				} else {
					String[] mTag = getPartnerType(byte01);

					par[8] = mTag[1];
					par[9] = mTag[3];

					String[] miniTag = iUtil.subArray(mTag, 0, 9);
					miniTag[5] = "";
					miniTag[6] = "";

					miniTag[7] = mTag[10];
					miniTag[8] = mTag[10];

					par[3] = iUtil.appnd(miniTag, "^");

					String[] getTry = iTrans.getTrans(transGroup, mTag[1] + "_" + mTag[10], mTag[3] + "_" + mTag[9]);
					if (getTry.length > 0) {
						getTry = iUtil.setArray(getTry, 9, false);
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						par[0] = getTry[2];
						par[1] = getTry[3];
						par[2] = getTry[4];
						par[4] = getTry[5];
						par[5] = getTry[6];
						par[6] = getTry[7];
						if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
						par[10] = mTag[9];
						isNoTrans = false;
					}
					// try next
					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						getTry = iTrans.getTrans(transGroup, mTag[1] + "_" + mTag[10], mTag[3]);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 9, false);
							par[0] = getTry[2];
							par[1] = getTry[3];
							par[2] = getTry[4];
							par[4] = getTry[5];
							par[5] = getTry[6];
							par[6] = getTry[7];
							if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
							isNoTrans = false;
						}
					}

					// try next
					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						String[][] transLst = new String[1][];
						iTrans.getTransLst(transGroup, mTag[1] + "_" + mTag[10], mTag[3] + "_" + mTag[9], transLst);
						if (transLst[0].length > 0) {
							String[] oneLine = iUtil.getCsv(transLst[0][0]);
							getTry = iUtil.setArray(oneLine, 9, false);
							par[0] = getTry[2];
							par[1] = getTry[3];
							par[2] = getTry[4];
							par[4] = getTry[5];
							par[5] = getTry[6];
							par[6] = getTry[7];
							if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
							isNoTrans = false;
							par[10] = mTag[9];
						}
					}

					// try next
					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						String[][] transLst = new String[1][];
						iTrans.getTransLst(transGroup, mTag[1] + "_" + mTag[10], mTag[3], transLst);
						if (transLst[0].length > 0) {
							String[] oneLine = iUtil.getCsv(transLst[0][0]);
							getTry = iUtil.setArray(oneLine, 9, false);
							par[0] = getTry[2];
							par[1] = getTry[3];
							par[2] = getTry[4];
							par[4] = getTry[5];
							par[5] = getTry[6];
							par[6] = getTry[7];
							if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
							isNoTrans = false;
						}
					}

					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						getTry = iTrans.getTrans(transGroup, mTag[1] + "_" + mTag[10]);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 8, false);
							par[0] = getTry[1];
							par[1] = getTry[2];
							par[2] = getTry[3];
							par[4] = getTry[4];
							par[5] = getTry[5];
							par[6] = getTry[6];
							if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
							isNoTrans = false;
						}
					}

					// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
					if (isNoTrans) {
						String[][] transLst = new String[1][];
						iTrans.getTransLst(transGroup, mTag[1] + "_" + mTag[10], transLst);
						if (transLst[0].length > 0) {
							String[] oneLine = iUtil.getCsv(transLst[0][0]);
							getTry = iUtil.setArray(oneLine, 9, false);
							par[0] = getTry[2];
							par[1] = getTry[3];
							par[2] = getTry[4];
							par[4] = getTry[5];
							par[5] = getTry[6];
							par[6] = getTry[7];
							if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
							isNoTrans = false;
						}
					}
					// try next
					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						getTry = iTrans.getTrans(transGroup, mTag[1], mTag[3] + "_" + mTag[9]);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 9, false);
							par[0] = getTry[2];
							par[1] = getTry[3];
							par[2] = getTry[4];
							par[4] = getTry[5];
							par[5] = getTry[6];
							par[6] = getTry[7];
							if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
							isNoTrans = false;
							par[10] = mTag[9];
						}
					}
					// try next
					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						getTry = iTrans.getTrans(transGroup, mTag[1], mTag[3]);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 9, false);
							par[0] = getTry[2];
							par[1] = getTry[3];
							par[2] = getTry[4];
							par[4] = getTry[5];
							par[5] = getTry[6];
							par[6] = getTry[7];
							if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
							isNoTrans = false;
						}
					}

					// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
					if (isNoTrans) {
						getTry = iTrans.getTrans(transGroup, mTag[1]);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 8, false);
							par[0] = getTry[1];
							par[1] = getTry[2];
							par[2] = getTry[3];
							par[4] = getTry[4];
							par[5] = getTry[5];
							par[6] = getTry[6];
							if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
							isNoTrans = false;
						}
					}

					// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
					if (isNoTrans) {
						getTry = iTrans.getTrans(transGroup, mTag[3]);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 8, false);
							par[0] = getTry[1];
							par[1] = getTry[2];
							par[2] = getTry[3];
							par[4] = getTry[4];
							par[5] = getTry[5];
							par[6] = getTry[6];
							if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
							isNoTrans = false;
						}
					}

					if (isNoTrans && mTag[12].length() > 0) {
						// getgs try
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						getTry = iTrans.getTrans(transGroup + "-gs", mTag[12] + "_" + mTag[10], mTag[13]);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 9, false);
							par[0] = getTry[2];
							par[1] = getTry[3];
							par[2] = getTry[4];
							par[4] = getTry[5];
							par[5] = getTry[6];
							par[6] = getTry[7];
							if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
							isNoTrans = false;
						}

						if (isNoTrans) {
							// getgs try
							// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
							getTry = iTrans.getTrans(transGroup + "-gs", mTag[12] + "_" + mTag[10]);
							if (getTry.length > 0) {
								getTry = iUtil.setArray(getTry, 8, false);
								par[0] = getTry[1];
								par[1] = getTry[2];
								par[2] = getTry[3];
								par[4] = getTry[4];
								par[5] = getTry[5];
								par[6] = getTry[6];
								if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
								isNoTrans = false;
							}
						}
						if (isNoTrans) {
							// getgs try
							// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
							getTry = iTrans.getTrans(transGroup + "-gs", mTag[12], mTag[13]);
							if (getTry.length > 0) {
								getTry = iUtil.setArray(getTry, 9, false);
								par[0] = getTry[2];
								par[1] = getTry[3];
								par[2] = getTry[4];
								par[4] = getTry[5];
								par[5] = getTry[6];
								par[6] = getTry[7];
								if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
								isNoTrans = false;
							}
						}
						if (isNoTrans) {
							// getgs try
							// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
							getTry = iTrans.getTrans(transGroup + "-gs", mTag[12]);
							if (getTry.length > 0) {
								getTry = iUtil.setArray(getTry, 8, false);
								par[0] = getTry[1];
								par[1] = getTry[2];
								par[2] = getTry[3];
								par[4] = getTry[4];
								par[5] = getTry[5];
								par[6] = getTry[6];
								if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
								isNoTrans = false;
							}
						}
						if (isNoTrans) {
							// getgs try
							// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
							getTry = iTrans.getTrans(transGroup + "-gs", mTag[13]);
							if (getTry.length > 0) {
								getTry = iUtil.setArray(getTry, 8, false);
								par[0] = getTry[1];
								par[1] = getTry[2];
								par[2] = getTry[3];
								par[4] = getTry[4];
								par[5] = getTry[5];
								par[6] = getTry[6];
								if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
								isNoTrans = false;
							}
						}
					} // default gs

					if (isNoTrans) {
						getTry = iTrans.getTrans(transGroup + "-def", "default_" + mTag[10]);
						if (getTry.length > 0) {
						getTry = iUtil.setArray(getTry, 8, false);
						par[0] = getTry[1];
						par[1] = getTry[2];
						par[2] = getTry[3];
						par[4] = getTry[4];
						par[5] = getTry[5];
						par[6] = getTry[6];
						if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
						isNoTrans = false;
						}
					}
					if (isNoTrans && defaultKey.length() > 0) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						getTry = iTrans.getTrans(transGroup + "-def", defaultKey);
						if (getTry.length > 0) {
						getTry = iUtil.setArray(getTry, 8, false);
						par[0] = getTry[1];
						par[1] = getTry[2];
						par[2] = getTry[3];
						par[4] = getTry[4];
						par[5] = getTry[5];
						par[6] = getTry[6];
						if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
						isNoTrans = false;
						}
					}
					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						getTry = iTrans.getTrans(transGroup + "-def", "default");
						if (getTry.length > 0) {
						getTry = iUtil.setArray(getTry, 8, false);
						par[0] = getTry[1];
						par[1] = getTry[2];
						par[2] = getTry[3];
						par[4] = getTry[4];
						par[5] = getTry[5];
						par[6] = getTry[6];
						if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
						isNoTrans = false;
						}
					}
				}
				if (iTrans != null) iTrans.close();

			}
		}

		if (isNoTrans) {
			return null;
		}

		return new Copy().arrayCopy(par);
	}


	public	String[] getMatch(String pathIn,String fileIn,String pathType,String EDI_PARTNER,String EDI_XML,String EDI_DEF,Mt iMt){
		if(fileIn == null || fileIn.length() == 0) fileIn = pathIn;
		boolean def = true;
		byte[] b = null;
		String[] strArray = null;
		Io iOinit = null;
		if(this.iOinit != null){
			iOinit = this.iOinit;
		}else{
			iOinit = new Io();
			if(seq_dir.length() > 0) iOinit.initSeq(seq_dir, seq_file, seq_prop);
		}

		strArray = iUtil.initStr(11);
		strArray[9] = EDI_DEF;
		strArray[10] = "0";
		int transIndex = iMt.setTrans(pathType);

		try{

			if(pathType != null && pathType.length() > 0
			&& (new File(pathType)).isFile() 
			&& (new File(pathIn)).isFile()){

				b = readTop(pathIn);
				FileTypes iFP = new FileTypes(pathIn, fileIn);
				String edi = iFP.getTypeName();
				int edinum = iFP.getTypeNumber();

				if(edinum > 9 && edinum < 20) {
					
					def = true;

					if(transIndex>-1){
						if(EDI_DEF.length() > 0){
							String[] strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, edi, EDI_DEF);

							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);

								def = false;

							}
						}
	
						if(def){
							String[] strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, edi);

							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);

								def = false;

							}
						}
					}

					iMt.closeTrans(transIndex);
					if(def){
						return null;
					}else{
						return (new Copy()).arrayCopy(strArray);
					}

				}else if(b.length > 0 && transIndex>-1){
					
					if (edi.equals("XML")) {
						String[][] Clist = new String[1][];
						Clist[0] = new String[0];
						String lstC = iMt.getTransLstC(transIndex,EDI_XML);
						Clist[0] = (new Copy()).arrayCopy(iUtil.setClistc(lstC));

						String[] strArrayh = null;
						String[][] partnerXml = new String[1][];
						getMsgPartnerXml(pathIn,Clist,partnerXml);
						if(partnerXml[0].length>0){
							strArrayh = (new Copy()).arrayCopy(partnerXml[0]);
						}

						if(strArrayh != null && strArrayh.length > 4){
							String[] strArray2 = iUtil.setArray(strArrayh, 9, false);
	
							strArray[0] = strArray2[2];
							strArray[1] = strArray2[3];
							strArray[2] = strArray2[4];
							strArray[3] = strArray2[1];
							strArray[4] = strArray2[5];
							strArray[5] = strArray2[6];
							strArray[6] = strArray2[7];
							if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
							def = false;

						}

						if(def && EDI_DEF.length() > 0){
							String[] strArray1 = iMt.getTrans(transIndex, EDI_XML + "-def", EDI_DEF);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
								def = false;

							}
						}

						if(def){
							String[] strArray1 = iMt.getTrans(transIndex, EDI_XML + "-def", "default");
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
								def = false;

							}
						}

					}else{
						String[] strArrayh = getPartnerType(b);
						String[] strArray1 = null;

						strArray[8] = strArrayh[1];
						strArray[9] = strArrayh[3];
						(new StringBuffer("1:")).append(strArrayh[1]).append(" 3:").append(strArrayh[3]).append(" 9:").append(strArrayh[9]).append(" 10:").append(strArrayh[10]).toString();

						String typeKey = strArrayh[1] + "_" + strArrayh[10];
						String partnerKey = strArrayh[3] + "_" + strArrayh[9];

						strArray1 = iUtil.subArray(strArrayh, 0, 9);
						strArray1[5] = "";
						strArray1[6] = "";
						strArray1[7] = strArrayh[10];
						strArray1[8] = strArrayh[10];
						strArray[3] = iUtil.appnd(strArray1,"^");

						// lookups run from the most to the least specific key until one matches
						strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, typeKey, partnerKey);
						if(strArray1.length > 0){
							String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
							strArray[0] = strArray2[2];
							strArray[1] = strArray2[3];
							strArray[2] = strArray2[4];
							strArray[4] = strArray2[5];
							strArray[5] = strArray2[6];
							strArray[6] = strArray2[7];
							if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
							strArray[10] = strArrayh[9];
	
							def = false;
						}
	
						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, typeKey, strArrayh[3]);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
								def = false;
	
							}
						}

						if(def){
							String[][] Clist = new String[1][];
							String lstC = iMt.getTransLstC(transIndex, EDI_PARTNER, typeKey, partnerKey);
							Clist[0] = (new Copy()).arrayCopy(iUtil.setClistc(lstC));

							if(Clist[0].length > 0){
								strArray1 = iUtil.getCsv(Clist[0][0]);

								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
								strArray[10] = strArrayh[9];
	
								def = false;
							}
						}
	
						if(def){
							String[][] Clist = new String[1][];
	
							String lstC = iMt.getTransLstC(transIndex, EDI_PARTNER, typeKey, strArrayh[3]);
							Clist[0] = (new Copy()).arrayCopy(iUtil.setClistc(lstC));
	
							if(Clist[0].length > 0){
								strArray1 = iUtil.getCsv(Clist[0][0]);

								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
	
								def = false;
							}
						}

						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, typeKey);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
								def = false;
							}
						}

						if(def){
							String[][] Clist = new String[1][];

							String lstC = iMt.getTransLstC(transIndex, EDI_PARTNER, typeKey);
							Clist[0] = (new Copy()).arrayCopy(iUtil.setClistc(lstC));

							if(Clist[0].length > 0){
								strArray1 = iUtil.getCsv(Clist[0][0]);

								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
	
								def = false;
							}
						}
	
						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, strArrayh[1], partnerKey);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
								strArray[10] = strArrayh[9];
	
								def = false;
							}
						}

						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, strArrayh[1], strArrayh[3]);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
	
								def = false;
							}
						}
	
						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, strArrayh[1]);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
	
								def = false;
							}
						}
	
						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, strArrayh[3]);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
	
								def = false;
							}
						}
	
						if(def && (strArrayh[12].length() > 0)){ // GS group lookups
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-gs", strArrayh[12] + "_" + strArrayh[10], strArrayh[13]);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
	
								def = false;
							}

							if(def ){
								strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-gs", strArrayh[12] + "_" + strArrayh[10]);
								if(strArray1.length > 0){
									String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
									strArray[0] = strArray2[1];
									strArray[1] = strArray2[2];
									strArray[2] = strArray2[3];
									strArray[4] = strArray2[4];
									strArray[5] = strArray2[5];
									strArray[6] = strArray2[6];
									if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
	
									def = false;
								}
							}
	
							if(def){
								strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-gs", strArrayh[12], strArrayh[13]);
								if(strArray1.length > 0){
									String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
									strArray[0] = strArray2[2];
									strArray[1] = strArray2[3];
									strArray[2] = strArray2[4];
									strArray[4] = strArray2[5];
									strArray[5] = strArray2[6];
									strArray[6] = strArray2[7];
									if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
									def = false;
								}
							}
	
							if(def){
								strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-gs", strArrayh[12]);
								if(strArray1.length > 0){
									String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
									strArray[0] = strArray2[1];
									strArray[1] = strArray2[2];
									strArray[2] = strArray2[3];
									strArray[4] = strArray2[4];
									strArray[5] = strArray2[5];
									strArray[6] = strArray2[6];
									if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
	
									def = false;
								}
							}
	
							if(def){
								strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-gs", strArrayh[13]);
								if(strArray1.length > 0){
									String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
									strArray[0] = strArray2[1];
									strArray[1] = strArray2[2];
									strArray[2] = strArray2[3];
									strArray[4] = strArray2[4];
									strArray[5] = strArray2[5];
									strArray[6] = strArray2[6];
									if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
	
									def = false;
								}
							}
						}

						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-def", "default_" + strArrayh[10]);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
								def = false;
							}
						}
	
						if(def && EDI_DEF.length() > 0){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-def", EDI_DEF);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
								def = false;
	
							}
						}
	
						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-def", "default");
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
								def = false;
	
							}
						}
					}
				}
			}
		}catch(Exception ex){}

		iMt.closeTrans(transIndex);
		if(def){
			return null;
		}else{
			return (new Copy()).arrayCopy(strArray);
		}

	}

	public String[] getMsgCtrlXml(String[] str_array0){

		String[] rtnArray = {"",""};
		String trans_id = "";
		String[] strArray = null;
		String sndId = "";
		String recId = "";
		String delId = "";
		String ordId = "";
		String invId = "";
		String biId = "";
		if (str_array0 != null && str_array0[3].length() > 0){

			strArray = iUtil.stringToArray(str_array0[3],'^',18,true);
			for(int i=2;i < strArray.length;i += 3){
				if(strArray[i].equals("S")){
					sndId = strArray[i-1];
				}else if(strArray[i].equals("R")){
					recId = strArray[i-1];
				}else if(strArray[i].equals("D")){
					delId = strArray[i-1];
				}else if(strArray[i].equals("C")){
					ordId = strArray[i-1];
				}else if(strArray[i].equals("O")){
					invId = strArray[i-1];
				}else if(strArray[i].length() > 1){
					biId = strArray[i];
				}
			}

			trans_id = sndId;
			if(recId.length()>0){
				if(trans_id.length()>0){
					trans_id = trans_id + "_";
				}
				trans_id = trans_id + recId;
			}

			if(biId.length()>0){
				if(trans_id.length()>0){
					trans_id = trans_id + "_";
				}
				trans_id = trans_id + biId;
			}else if(delId.length()>0){
				if(trans_id.length()>0){
					trans_id = trans_id + "_";
				}
				trans_id = trans_id + delId;
			}else if(invId.length()>0){
				if(trans_id.length()>0){
					trans_id = trans_id + "_";
				}
				trans_id = trans_id + invId;
			}

			rtnArray[0] = ordId;
			rtnArray[1] = trans_id;
		}

		return (new Copy()).arrayCopy(rtnArray);
	}


  public byte[][] getMsgPartner(byte[] iMessage, boolean iConvert, boolean aIsGetEnd)
  {
/*
[0] sender qualifier
[1] senderId
[2] receiver qualifier
[3] receiverId
[4] doc number
[5] seperator
[6] end seg
[7] SoE ack code or position string
[8] sub-element separator
[9] Test message flag
[10] Message format
[11] Message Type
[12] Interchange ID
[13] Interchange Version
[14] Received Date
[15] Delimiters
[16] Message size
[17] Version code
[18] Release code
*/

    byte[] iHold = new byte[0];
    byte[] iSenderQualifier = new byte[0];
    byte[] iSenderId = new byte[0];
    byte[] iReceiverQualifier = new byte[0];
    byte[] iReceiverId = new byte[0];
    byte[] iDocNumber = new byte[0];
    byte[] iTextDuplicate = new byte[0];
    byte[] iFunction = new byte[0];
    byte[] i9 = new byte[0];
    byte[] iEdiSerName = new byte[0];
    byte[] iTest = new byte[] { 0x30 };
    byte[][] iRetVal = iAr.getDbArray(19);
    byte[] iSeg = new byte[0];
    byte[] iEdiSeg = new byte[0];
    byte[] iSep = new byte[0];
    byte[] iDelimiters = new byte[0];
    byte[] iSizeAr = new byte[0];
    byte[] iVersion = new byte[0];
    byte[] iRelease = new byte[0];

    int iMaxLen = 300;
    int iPos = 0;
    int iStripDashes = 1;

    try
    {
      iMaxLen = iMessage.length;
      if(iMaxLen > 300 ) { iMaxLen = 300; }
      if(iMaxLen < 20) { return(new Copy().arrayCopy(iRetVal)); }
      if(iConvert) { iMessage = iUtil.etoaConv(iMessage,iMaxLen); iMaxLen = iMessage.length; }
      if(iMaxLen < 8) { return(new Copy().arrayCopy(iRetVal)); }

      iSeg = new Copy().arrayCopy(iMessage,0,iMaxLen);

// find new line
      int iCr = iAr.indexOf(iMessage,Ascii._NL);

// ANSI X12 interchange header (ISA)
      if(iAr.isSubEqual(ISA,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(ISA);
        iSep = new Copy().arrayCopy(iSeg,3,1);
        byte[][] iMap = iAr.arrayToArrays(iSeg,iSep[0],20,true);

        iSenderQualifier = iMap[5];
        iSenderId = iMap[6];
        iReceiverQualifier = iMap[7];
        iReceiverId = iMap[8];
        iVersion = iMap[9];
        iRelease = iMap[10];
        iDocNumber = iMap[13];

        i9 = iMap[15];
        if(iMap[16].length > 0)
        {
          iFunction = new Copy().arrayCopy(iMap[16],0,1);
          if(iMap[11].length != 0)
          {
            iFunction = iAr.append(iFunction,new Copy().arrayCopy(iMap[11],0,1));
          }
        }
        if((i9.length > 0) && (i9[0] == 0x54)) { iTest[0] = 0x31; } // "T"

        if(aIsGetEnd)
        {
//          handle files without records
            int iO = iMap[16].length;
            byte[] iEndSq = { 0x0A, 0x47, 0x53 };
            if((iO > 3) && (iAr.isEqual(iMap[16],(iO - 3), 3, iEndSq,0)))
            {
              iEdiSeg = new byte[1]; iEdiSeg[0] = 0x0A;
            } else {
              byte[] iEnd = setEnd(iMap[16], 0x20,1,6);
              iO = iAr.indexOf(iEnd,GS);
              if(iO > 0)
              {
                iEdiSeg = new Copy().arrayCopy(iEnd,(iO-1),1);
              }
              if(iEdiSeg.length == 0)
              {
                byte[] iT1 = { 0x54, 0x41, 0x31 };
                byte[] iT3 = { 0x54, 0x41, 0x33 };
                iEdiSeg = getEnd(iMap,new byte[][] { GS, ST, IEA, ISB, ISE, iT1, iT3},14,20,false,iEnd);
              }
            }
        }

// find size seg and value
        byte[] iS = new byte[] { 0x47, 0x53, iSep[0] };
        int iI = iAr.indexOf(iSeg,iS,100);
        if(iI > 128)
        {
          boolean isS = true;
          for(int iA = 110; iA < 125; iA++)
          {
            if(iSeg[iA] != 0x20) { isS = false; }
          }
          if(isS)  { iSizeAr = Integer.toString(iI).getBytes(); }
        }
      } else
// BG header
      if(iAr.isSubEqual(BG,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(BG);
        iSep = new Copy().arrayCopy(iSeg,2,1);
        byte[][] iMap = iAr.arrayToArrays(iSeg,iSep[0],11,true);
        iSenderId = iMap[3];
        iReceiverId = iMap[4];
        iDocNumber = iMap[7];

        if(aIsGetEnd)
        {
          int iO = iMap[6].length;
          if((iO > 0) && (iMap[6][iO-1] == 0x0A))
          {
            iEdiSeg = new byte[1]; iEdiSeg[0] = 0x0A;
          } else {

            int iNonNum = 0;
            boolean isDigits = true;
            for(int iA = 0; iA < iMap[7].length; iA++)
            {
              if(isDigits && !iUtil.isDigit(iMap[7][iA]))
              {
                isDigits = false;
                if(iA > 0) { iNonNum = iA+6; }
              }
            }

// handle files without records
            iO = iMap[7].length;

            byte[] iEndSq = { 0x0A, 0x47, 0x53 };
            if((iO > 3) && (iAr.isEqual(iMap[7],(iO - 3), 3, iEndSq,0)))
            {
              iEdiSeg = new byte[1]; iEdiSeg[0] = 0x0A;
            } else {
              iEdiSeg = setEnd(iMap[7], 0x20,5,iNonNum);
              iO = iAr.indexOf(iEdiSeg,GS);
              if(iO > 0)
              {
                iEdiSeg = new Copy().arrayCopy(iEdiSeg,(iO-1),1);
              } else {
                byte[] iD2 = new byte[] { 0x24 };
                iEdiSeg = getEnd(iMap,new byte[][] { GS, ST, EG, iD2 },6,11,false,iEdiSeg);
              }
            }
          }

        }
      } else
// STX header
      if(iAr.isSubEqual(STX,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(STX);
        iSep = new byte [] { 0x2B }; // +
        byte[][] iMap = iAr.arrayToArrays(iSeg,iSep[0],20,true);
        byte[] i1Str = new Copy().arrayCopy(iMap[1]);
        byte[] i2Str = new Copy().arrayCopy(iMap[2]);
        iDocNumber = new Copy().arrayCopy(iMap[4]);

        byte[][] i1Par = iAr.arrayToArrays(i1Str, (byte)0x3A , 1,true);
        iSenderId = new Copy().arrayCopy(i1Par[0]);

        byte[][] i2Par = iAr.arrayToArrays(i2Str, (byte)0x3A , 1,true);
        iReceiverId = new Copy().arrayCopy(i2Par[0]);

        byte[][] i4Par = iAr.arrayToArrays(iSeg, (byte)0x27 , 2,true);
        byte[] iS1 = new byte[] { 0x27 };
        byte[][] iSP = new byte[2][];

        iSP[0] = iS1;
        iSP[1] = i4Par[1];
        iAr.append(iSP);

        byte[] iB = new byte[] { 0x42, 0x41, 0x54 };
        byte[] iM = new byte[] { 0x4D, 0x48, 0x44 };
        iFunction = new byte[1]; iFunction[0] = 0x3A; // colon
        byte[] iS3 = new byte[] { 0x27 };
        byte[] iS4 = iSep;

        iDelimiters = new byte [] { iS3[0], iS4[0],iFunction[0], 0x3f };
        byte[] iE = new byte[] { 0x3D };
        byte[] iEr = new byte[] { 0x2B };
        byte[][] iR = getEdifactArrays(iAr.replace(iSeg, iE,iEr), true, 15,iDelimiters);

        if(aIsGetEnd)
        {
          iEdiSeg = getEnd(iR,new byte[][] { iB, iM },4,15, true, new byte[0]);
        }
        if(iEdiSeg.length == 0) { iEdiSeg = new byte[1]; iEdiSeg[0] = iS3[0]; }
      } else
// ICS header with fixed positions
      if((iMaxLen > 69) && (iAr.isSubEqual(ICS,iSeg)))
      {
        iEdiSerName = new Copy().arrayCopy(ICS);
        iSep = new byte [] { 0x2A }; // *
        iSenderQualifier = new Copy().arrayCopy(iSeg, 31, 2);
        iSenderId = new Copy().arrayCopy(iSeg, 33, 15);
        iReceiverQualifier = new Copy().arrayCopy(iSeg, 14, 2);
        iReceiverId = new Copy().arrayCopy(iSeg, 16, 15);
        iDocNumber = new Copy().arrayCopy(iSeg, 59, 8);

        if(aIsGetEnd)
        {
          iEdiSeg =  getEnd(new Copy().arrayCopy(iSeg,67,2));
        }
      } else
// header starting with '#' and '/' at position 38
      if((iMaxLen > 39) && ((35 == iSeg[0]) && ( 0x2f == iSeg[38])) &&
          ((iCr < 0) || (iCr > 39)))
      {
        iSep = new byte [] { 0x2A }; // *
        iSenderId = new Copy().arrayCopy(iSeg, 1, 8);
        iReceiverId = new Copy().arrayCopy(iSeg, 30, 8);
        iDocNumber = new Copy().arrayCopy(iSeg, 9, 4);
        if(aIsGetEnd)
        {
          int i = (iMaxLen < 42) ? iMaxLen : 42;
          iEdiSeg =  getEnd(new Copy().arrayCopy(iSeg,39,i-39));

          int i2 = (iMaxLen < 48) ? iMaxLen : 48;
          byte[] iEdiSegTemp =  new Copy().arrayCopy(iSeg,39,i2-39);
          byte[] iD2 = new byte[] {0x24};
          byte[][] iE = { ICS,GS,ST,iD2 };

          boolean isD3 = true;
          for(int iA = 0; iA < iE.length-1; iA++)
          {
            if(isD3)
            {
              int iCrFt = iAr.indexOf(iEdiSegTemp,iE[iA]);
              if( iCrFt > -1)
              {
                isD3 = false;
                iSep  = new Copy().arrayCopy(iEdiSegTemp,(iCrFt+iE[iA].length),1);
                if(iCrFt > 0 )
                {
                  iEdiSeg = new Copy().arrayCopy(iEdiSegTemp,(iCrFt-1),1);
                }
              }
            }
          }
        }
      } else
// EDIFACT UNA / UNB
      if(iAr.isSubEqual(UNA,iSeg) || iAr.isSubEqual(UNB,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(UNB);
        iSep = new byte [] { 0x2B }; // +
        iFunction = new byte [] { 0x3A }; // colon
        byte[] iS4 = new byte [] { 0x3F }; //  question mark
        byte iTag = 0x27;
        if(iAr.isSubEqual(UNA,iSeg))
        {
          iSep[0] = iSeg[4];
          iFunction[0] = iSeg[3];
          byte i4 = iSeg[6];
          if(i4 != 0x20) { iS4[0] = i4; }

          byte i1 = iSeg[8];
          if(!iUtil.isLetterOrDigit(i1) && (i1 != 0x0A) && (i1 != 0x0D)) { iTag = i1; }

          int iUnb = iAr.indexOf(iSeg,UNB);
          if(iUnb > 0) { iSeg = new Copy().arrayCopy(iSeg, iUnb,iSeg.length - iUnb); }
        }

        iDelimiters = new byte [] { iTag, iSep[0],iFunction[0], iS4[0] };
        byte[][] iR =  getEdifactArrays( iSeg,false, 15, iDelimiters) ;

        iSenderId = getEdifactPart( iR[2], 1,iDelimiters) ;
        iSenderQualifier = getEdifactPart( iR[2], 2,iDelimiters) ;
        iReceiverId = getEdifactPart( iR[3] , 1, iDelimiters) ;
        iReceiverQualifier = getEdifactPart( iR[3] , 2, iDelimiters) ;
        iVersion = getEdifactPart( iR[4] , 1, iDelimiters) ;
        iRelease = getEdifactPart( iR[4] , 2, iDelimiters) ;
        iDocNumber = getEdifactPart( iR[5] , 1, iDelimiters) ;

        i9 =  getEdifactPart( iR[11],1,iDelimiters);
        if((i9.length > 0) && (i9[0] == 0x31)) { iTest[0] = 0x31; } // "1"

// for getting w\ ALL fields defaults
        iR =  getEdifactArrays( iSeg,true, 15, iDelimiters) ;

        iStripDashes = 0;

        if(aIsGetEnd) { iEdiSeg = getEnd( iR,new byte[][] { UNG, UNH, UNZ}, 4, 15, true, new byte[0]) ; }
        if(iEdiSeg.length == 0) { iEdiSeg = new byte[1]; iEdiSeg[0] = 0x27; }
      } else
// find IH
      if(iAr.isSubEqual(IH,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(IH);
        iSep = new Copy().arrayCopy(iSeg,2,1);

        byte[][] iMap = iAr.arrayToArrays(iSeg,iSep[0],13,true);

        iSenderQualifier = iMap[4];
        iSenderId = iMap[5];
        iReceiverQualifier = iMap[6];
        iReceiverId = iMap[7];
        iDocNumber = iMap[11];
        if(aIsGetEnd)
        {
// try to get end too /read thru to tilda
          byte[] i2 = iMap[12];
          byte[] i1 = new byte[1]; i1[0] = 0x7e;
          int i3 = iAr.indexOf(i2,i1);
          if(i3> -1) { iEdiSeg =  getEnd(new Copy().arrayCopy(i2,i3,i2.length-i3)); }
        }
      } else
// find GES
      if(iAr.isSubEqual(GES,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(GES);
        iSenderQualifier = new Copy().arrayCopy(iSeg, 12, 2);
        iSenderId = new Copy().arrayCopy(iSeg, 14, 15);
        iReceiverQualifier = new Copy().arrayCopy(iSeg, 29, 2);
        iReceiverId = new Copy().arrayCopy(iSeg, 31, 15);
        iDocNumber = new Copy().arrayCopy(iSeg, 56, 9);

        int i =  (iMaxLen < 83) ? iMaxLen : 83;
        iHold = new Copy().arrayCopy(iSeg,66,i-66);
        int i2 = 0;
        boolean isD = true;
        while((i2 < iHold.length) && isD)
        {
          if(!iUtil.isLetterOrDigit(iHold[i2]))
          {
            isD = false;
          } else i2++;
        }
        isD = true;
        while((i2 < iHold.length) && isD)
        {
          if(iHold[i2] != 0x20)
          {
            isD = false;
          } else i2++;
        }
        iEdiSeg =  getEnd(new Copy().arrayCopy(iSeg,66+i2,i-66-i2));
      } else
// find GS
      if(iAr.isSubEqual(GS,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(GS);
        iSep = new Copy().arrayCopy(iSeg,2,1);
        byte[][] iMap = iAr.arrayToArrays(iSeg,iSep[0],12,true);
        iSenderId = iMap[2];
        iReceiverId = iMap[3];
        iDocNumber = iMap[6];
        if(aIsGetEnd)
        {
          iEdiSeg = setEnd(iMap[8], 0x20,6,11);
          int iO = iAr.indexOf(iEdiSeg,ST);
          if(iO > 0)
          {
            iEdiSeg = new Copy().arrayCopy(iEdiSeg,(iO-1),1);
          } else
          {
            iEdiSeg = getEnd(iMap,new byte[][] { ST, GE }, 6,11,false,iEdiSeg);
          }
        }
      } else
// find CLM
      if(iAr.isSubEqual(CLM,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(CLM);

        iSenderId = new Copy().arrayCopy(iSeg,7,4);
        iReceiverId = new Copy().arrayCopy(iSeg,12,9);
        int i =  (iMaxLen < 35) ? iMaxLen : 35;

        iDocNumber = new Copy().arrayCopy(iSeg,22,13);

        i =  (iMaxLen < 83) ? iMaxLen : 83;
        iHold = new Copy().arrayCopy(iSeg,34,i-34);
        int i2 = 0;
        boolean isD = true;
        while((i2 < iHold.length) && isD)
        {
          if(!iUtil.isLetterOrDigit(iHold[i2]))
          {
            isD = false;
          } else i2++;
        }
        isD = true;
        while((i2 < iHold.length) && isD)
        {
          if(iHold[i2] != 0x20)
          {
            isD = false;
          } else i2++;
        }
// adjust 1 for Ry
        iEdiSeg =  getEnd(new Copy().arrayCopy(iSeg,35+i2,i-35-i2));
      } else
// find ACR
      if(iAr.isSubEqual(ACR,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(ACR);
        iMaxLen = iSeg.length;

        byte[] iCbp = { 0x43, 0x42, 0x50 };

        if((iMaxLen > 14) && (iSeg[14] == 0x49)) // Eye 'I'
        {
          if(iMaxLen > 6)
          {
            iSenderId = new Copy().arrayCopy(iSeg,3,4);
          } else iSenderId = new byte[0];
          iReceiverId = new Copy().arrayCopy(iCbp,0,3);
        } else {
          if(iMaxLen > 6)
          {
            iReceiverId = new Copy().arrayCopy(iSeg,3,4);
          } else iReceiverId = new byte[0];
          iSenderId = new Copy().arrayCopy(iCbp,0,3);
        }

        iVersion = (iMaxLen > 31) ? new Copy().arrayCopy(iSeg,15,6) : new byte[0];
        iRelease = (iMaxLen > 31) ? new Copy().arrayCopy(iSeg,21,6) : new byte[0];
        iDocNumber = (iMaxLen > 31) ? new Copy().arrayCopy(iSeg,27,5) : new byte[0];
        int iC = iAr.indexOf(iSeg,Ascii._NL,0);
        byte[] iZ = new byte[] {0x38,0x30};
        if( iC > 0) { iZ[1] = 0x31; }
        iTextDuplicate = iZ;

        byte[] iC2 = new byte[] {0x0A};
        byte[] iCM = new byte[] {0x4D,0x30,0x31};
        byte[] iCR2 = new byte[] {0x52,0x30,0x34};
        byte[] iCW = new byte[] {0x57,0x30,0x31};
        iC = iAr.indexOf(iSeg,iC2);
        if(iC > 0) { iC++; }
        if(iC < 0) { iC = iAr.indexOf(iSeg,iCM,15); }
        if(iC < 0) { iC = iAr.indexOf(iSeg,iCR2,15); }
        if(iC < 0) { iC = iAr.indexOf(iSeg,iCW,15); }
        if(iC < 0) { iC = iAr.indexOf(iSeg,ZCR,15); }
        if(iC> -1)
        {
          byte[] iChar = new Copy().arrayCopy(iSeg,(iC -1),1);
          if((iChar[0] == 0x0A) || (iChar[0] == 0x0D))
          {
            iTextDuplicate = new byte[0];
            iEdiSeg = iChar;
          } else
          {
            iTextDuplicate = new byte[1]; iTextDuplicate = Integer.toString(iC).getBytes();
          }

// build the reference from two parts of the message
          if((iDocNumber.length == 0) && ( iMaxLen > (iC+50)))
          {
            byte[][] iB = new byte[2][];
            iB[0] = new Copy().arrayCopy(iSeg,(iC+34),5);
            iB[1] = new Copy().arrayCopy(iSeg,(iC+44),6);
            iDocNumber = iAr.append(iB);
          }
          iStripDashes = 0;
        }
      } else
// find VS
      if(iAr.isSubEqual(VS,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(VS);
        iSenderId = new Copy().arrayCopy(iSeg,23,10);
        iReceiverId = new Copy().arrayCopy(iSeg,33,10);
        iDocNumber = new Copy().arrayCopy(iSeg,43,5);
// find end of msg
        byte[] iV = new byte[] {0x56,0x34,0x39,0x35};
        int i2 = iAr.indexOf(iSeg,iV,3);
        if(i2 > -1)
        {
          if(iSeg[i2-1] == 0x20)
          {
            iTextDuplicate = new byte[1]; iTextDuplicate = Integer.toString(i2).getBytes();
          } else {
            iEdiSeg =  new Copy().arrayCopy(iSeg,(i2-2),1);
          }
        }
      } else
// find SEIM
      if(iAr.isSubEqual(SEIM,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(SEIM);
        
        iSep =  new Copy().arrayCopy(iSeg,5,1);
        byte[][] iMap = iAr.arrayToArrays(iSeg,iSep[0],5,true);

        iSenderId = iMap[2];
        iReceiverId = iMap[3];
        iEdiSeg = new byte[1]; iEdiSeg = new byte[] { 0x0A };

        iDocNumber = new byte[1]; iDocNumber = new byte[] { 0x30 };

      } else {
        Io iIo = new Io();
        Vector iMsg = new Vector();
        iIo.readInput(iSeg,iMsg);
        if(iMsg.size() > 1)
        {
          iHold = ((String)iMsg.elementAt(0)).getBytes();
          if((iHold.length > 0))
          {
// find separator
            byte iSept = 0;
            int iC = iHold.length;
            if(iC > 15) { iC = 15; }
            for(int iA= 0; (iA < iC) && (iSept == 0) ; iA++)
            {
              if(iHold[iA] == 0x2c)
              {
                iSept = iHold[iA];
              }
            }
            if(iSept != 0)
            {
              byte[][] iMap = iAr.arrayToArrays(iHold,iSept,0,true);
              if(iMap.length > 3)
              {
                if((iMap[1].length > 0) || (iMap[2].length > 0))
                {
                  iEdiSerName = new Copy().arrayCopy(iHold);
                  iSenderId = iMap[1];
                  iReceiverId = iMap[2];
                  iSep = new byte [] { iSept };
                  iEdiSeg = new byte[] { 0x0A };
                }
              }
            }
          }
        }
      }
// strip padding and dashes from the document number
      if((iStripDashes != 0) && ((iSenderId.length > 0) || (iReceiverId.length > 0)))
      {
        byte[] iC = new byte[] {0x2D};
        iDocNumber = iUtil.stripByte((iUtil.unPadDec(iUtil.unPadNum(iDocNumber))),iC);
      }
    }
    catch(Exception e) {
      return(new Copy().arrayCopy(iRetVal));
    };


// return iphSDH
    try
    {
      iRetVal[0] = iUtil.trim(iSenderQualifier);
      iRetVal[1] = iUtil.trim(iSenderId);
      iRetVal[2] = iUtil.trim(iReceiverQualifier);
      iRetVal[3] = iUtil.trim(iReceiverId);
      iRetVal[4] = iUtil.trim(iDocNumber);
      iRetVal[5] = iSep;
      iRetVal[6] = iEdiSeg;
      iRetVal[7] = iTextDuplicate;
      iRetVal[8] = iFunction;
      iRetVal[9] = iTest;
      iRetVal[11] = iEdiSerName;
      iRetVal[15] = iDelimiters;
      iRetVal[16] = iSizeAr;
      iRetVal[17] = iVersion;
      iRetVal[18] = iRelease;
    } catch(Exception e) {
      return(new Copy().arrayCopy(iRetVal));
    };

    return(new Copy().arrayCopy(iRetVal));
  }

/**
EDI delimiter recognition and message partner tools.
*/
 

public void getMsgPartnerXml(String fullFileName, String[][] partners, String[][] val)
	{
	if (partners[0] == null)
		partners[0] = new String[0];
	if (val[0] == null)
		val[0] = new String[0];
	Xml x = new Xml();
  XmlMsg xm = new XmlMsg();
  int startCount = xm.getCnt();
	
  File testThis = new File(fullFileName);
  if (!testThis.isFile())
    {
    tX.text("getMsgPartnerXml file not found " + fullFileName, true, null);
    return;
    }

	int it = 0;
	int key = 0;
  boolean flag = true;
  String baseElem  = null;
	boolean found = false;
  Copy cx = new Copy();
  Vector ref = x.getElemRefs(fullFileName);
	for (int j = 0; j < partners[0].length && !found; j++) 
		{
		String[][] triplet = new String[1][];
		iUtil.getCsv(partners[0][j],triplet);
		String[] xs = cx.arrayCopy(triplet[0]);
		String[] partnerVal = iUtil.stringToArray(xs[1],'^',0,true);
		String[] nVal = iUtil.setArray(partnerVal,3*(partnerVal.length/3),true);
		int gc = 0;
		int matchcount = 0;
		int findCount = 0;
		for (int k = 1; k < 3*(partnerVal.length/3); k = k + 3) 
			{
			if (nVal[k].length() > 0)
				findCount++;
			}
    it = 0;
		try
			{
      xm.setCnt(startCount);
      flag = true;
      while (it < 200 && flag)
				{
        key = x.readElem(ref,xm);
        if (key > -1 )
        	{
          if (key == 6 || key == 4)
          	{
            boolean doThis = true;
            int offSet = 0;
            for (int l = 0; l < partnerVal.length/3 && doThis; l++) 
              {
              offSet = 3*l;
              if (xm.compareBaseEnd(x,nVal[offSet]))
              	{
                doThis = false;
              	baseElem = xm.getVal();
                if (nVal[offSet+1].equals("*"))
                	{
                  nVal[offSet+1] = baseElem;
                  matchcount += 1;
                  gc += 1;
                	}
                else if (nVal[offSet+1].length() > 0)
                  {
      			  	if (nVal[offSet+1].equalsIgnoreCase(baseElem))
                		{
                    matchcount += 1;
                    gc += 1;
                  	}
                	else
                  	flag = false;
                  }
                else
                  {
                	nVal[offSet+1] = baseElem;
                  gc += 1;
                  }
                }
              }  
          	}
          if (gc == partnerVal.length/3)
            {
            flag = false;
            if (matchcount == findCount)
              { 
              xs[1] = iUtil.appnd(nVal,"^");
              found = true;
              val[0] = new Copy().arrayCopy(xs);
              }
           }
       	}	// if key > -1
        else 
          flag = false;
        it++;
       	} // while it < 200 ...
      }	// try 
    catch(Exception e0) 
      {
      }
		}	// for each partner array entries of partnerVal
	}
public int getPad(byte[] spaceEtc)
	{
  int sp = ' ';
  int tb = 0x09;
  int cr = 0x0d;
  int lf = 0x0a;
	int count = 0;
	boolean space = true;
	for (int j = 0; j < spaceEtc.length && space;j++)
		{
		if (spaceEtc[j] != sp && spaceEtc[j] != tb && spaceEtc[j] != cr && spaceEtc[j] != lf)
			{
			space = false;
			}
		else
			count += 1;
		}
	return count;
	}
public String[] getPartner(byte[] rec, boolean corrupt, boolean wide)
	{
  byte[][] segPartner = getMsgPartner(rec,corrupt,wide);
	String[] retPartner = new String[segPartner.length];
  for (int l = 0; l < segPartner.length; l++)
    retPartner[l] = new String(segPartner[l]);
	return new Copy().arrayCopy(retPartner);
	}
public String[] getPartnerType(byte[] rec)
	{
	String[][] hdr = new String[1][];
	return getPartnerType(rec,hdr);
	}
public String[] getPartnerType(byte[] rec, String[][] hdr)
	{
  Ebcdic ex = new Ebcdic();
	int stop = (rec.length > 300 ? 300 : rec.length);
  byte[] interNal = new Copy().arrayCopy(rec,0,stop);
  byte[][] segPartner = getMsgPartner(interNal,ex.isEbcdic(interNal),true);  //  / just the header
	String[] retPartner = new String[segPartner.length];
  for (int l = 0; l < segPartner.length; l++)
    retPartner[l] = new String(segPartner[l]);  
	char segSep = '*';
	try
		{
		segSep = retPartner[5].charAt(0);
		}
	catch (Exception e0)
		{
		segSep = '*';
		}
  retPartner[10] = "";
	try
		{
		if (retPartner[6].length() > 0)
			{
			byte[] addTermChar = retPartner[6].getBytes();
			if (addTermChar != null)
				{
				int el = addTermChar[retPartner[6].length()-1];
				byte[] nc = {(byte)el}; 
				interNal[interNal.length-1] = nc[0];
				}	 
    	Vector[] edir = getEdiRecs(interNal,false,true);
			if (edir[3].size() > 0)
  			retPartner[10] = (String)edir[3].elementAt(1);
			if (edir[2].size() > 1)
				{
    		byte[] line = new Copy().arrayCopy((byte[])edir[2].elementAt(1));
        if (hdr == null || hdr.length == 0)
					hdr = new String[1][];
				hdr[0] = new Copy().arrayCopy(iUtil.stringToArray(new String(line),segSep,9,true));
      	byte[][] segDetail = getMsgPartner(line,ex.isEbcdic(interNal),false);  //  / just lines with the delimiter
				retPartner[12] = new String(segDetail[1]);
				retPartner[13] = new String(segDetail[3]);
				retPartner[14] = new String(segDetail[4]);
				}
			}
		}
	catch (Exception e0)
		{
		;
		}
	return new Copy().arrayCopy(retPartner);
	}
public String getSegTerm(byte[] rec)
	{
  String segTerm = "\r\n";
  FileTypes ft = new FileTypes();
	if (ft.isX12(rec))
    {
    byte[][] ediPartner = getMsgPartner(rec,false,true);
    String ediDel = new String(ediPartner[8]);
    String seSearch = "";
    if (ediDel.length() > 0)
    	seSearch = ediDel.substring(0,1);
    byte[][] hdr = iAr.arrayToArrays(rec,ediPartner[5][0],0,true);
		int indexOfPrefix = iAr.indexOf(hdr[16], ediPartner[6]);
  	byte[] rb = iAr.subarray(hdr[16],1,indexOfPrefix+1);
    
  	segTerm = "";

		for (int j = 0; j < rb.length; j++)
			{
			int v = 0x000000ff & (int)rb[j];
  		String iS = Integer.toString(v);
			String comma = (j > 0 ? "," : "");
			segTerm = segTerm + comma + iS;
			}
    }
	return segTerm;
	}
public String[] getXmlMatch(String[] msgMatch)
	{
	String[] xmlMatch = {"","","","","","",};
	if (msgMatch != null && msgMatch[3].length() > 0)
   	{ 
		// triplets: the third entry names the role of the value before it
		String[] override = iUtil.stringToArray(msgMatch[3],'^',18,true);
		for (int j = 2; j < override.length; j += 3) 
			{
			if (override[j].equals("S"))
					xmlMatch[0] = override[j-1];
			else if (override[j].equals("R"))
				xmlMatch[1] = override[j-1];
			else if (override[j].equals("D"))
				xmlMatch[2] = override[j-1];
			else if (override[j].equals("C"))
				xmlMatch[3] = override[j-1];
			else if (override[j].equals("O"))
				xmlMatch[4] = override[j-1];
			else if (override[j].length() > 1)
				xmlMatch[5] = override[j];
			} // for all triplets in match
		} // if msgMatch contains triplet overrides
	return new Copy().arrayCopy(xmlMatch);
	}
public String[] getXmlTypes(String fullFileName, String transFile, String msgType)
	{
  String caller = "edi";
	String returnKey = ""; 
	String[] msgMatch = getMatch(fullFileName,transFile,caller,msgType,returnKey);
	return getXmlMatch(msgMatch);
	}
public void init()
	{ 
	}
public void initSeq(Io io)
	{
	iOinit = io;
	}
public boolean isDelim(byte b, boolean xmlMode)
	{
	boolean nBr = false;
	int v = b & 0xff;
	switch(v)
		{ 
		case 0x27:
			if (!xmlMode)
				nBr = true;
		break;
		case 0x5e:		// alternative terminator
		case 0x7e:
		case 0xa5:
		case 0x2b:
		case 0x2a:
			nBr = true;
		break;		
		case 0x3A:
			if (!xmlMode)
				nBr = true;
		break;
		case 0x3D:
		case 0x3F:
		break;
		default:
      if (v > 0x7F)
				nBr = true;
      else if (v > 0 && v < '\n')	
				nBr = true;
      else if (v > '\n' && v < '\r')	
				nBr = true;
      else if (v > '\r' && v < 0x1b)	
				nBr = true;
      else if (v > 0x1b && v < ' ')	
				nBr = true;
      else if (v > ' ' && v < '0')	
				nBr = true;
      else if (v > ':' && v < 'A')	
				nBr = true;
      else if (v > 'Z' && v < 'a')	
				nBr = true;
      else if (v > 'z' && v < '~')	
				nBr = true;
			else if (v > 127 && v < 255)
				nBr = true;
		}
	return nBr;
	}
public boolean isEsc(byte[] rec, int idx, byte BEsc)
	{
	boolean bEsc = false;
	if (idx > rec.length-1) return bEsc;
	boolean slash = true;
	do
		{
		 if (idx > 0 && rec[idx-1] == BEsc) 
			{
			idx--;
			bEsc = bEsc ? false : true;
			}
		 else
		 	slash = false;
		}
	while (slash);
	return bEsc;
	}
public boolean isRs(byte b)
	{
	return isRs(b,false);
	}
public boolean isRs(byte b, boolean xmlMode)
	{
	boolean nBr = false;
  if (trs != null && trs[trs.length-1] == b)
		return true;
	
	int v = b & 0xff;
	switch(v)
		{ 
		case 0x20:
		case 0x24:
		case 0x3D:
		case 0x3F:
		case 0x2d:
			break;
		case 0x0a:
		case 0x0d:
		case 0x27:
		case 0x2a:
		case 0x60:
		case 0x5e:		// alternative terminator
		case 0x7e:
		case 0x85:
		case 0xda:
			nBr = true;
		break;
		case 0x3A:
			if (!xmlMode)
				nBr = true;
		break;
		default:
      if (v > 0x7F)
				nBr = true;
      else if (v > 0 && v < '\'')	
				nBr = true;
      else if (v > '9' && v < 'A')	
				nBr = true;
      else if (v > 'Z' && v < 'a')	
				nBr = true;
      else if (v > 'z' && v < '~')	
				nBr = true;
			else if (v > 127 && v < 255)
				nBr = true;
		}
	return nBr;
	}
public boolean isRsSpc(byte b, boolean xmlMode)
	{
	boolean nBr = false;
  if (trs != null && trs[trs.length-1] == b)
		return true;
	
	int v = b & 0xff;
	switch (v & 0xff)
		{ 
		case 0x0a:		// SYMBOL_NL= 0x0a,
		case 0x0d:		// SYMBOL_CR= 0x0d,
		case 0x1f:		// SYMBOL_US= 0x1f,
		case 0x85:		// SYMBOL_CNL= 0x85,
		case 0x1e:		// SYMBOL_RS= 0x1e,
		case 0x09:		// SYMBOL_TB= 0x09,
			nBr = true;
		break;
		case 0x1d:		// SYMBOL_GS= 0x1d,
		case 0x1c:		// SYMBOL_FS= 0x1c;
		case 0x2a:
		case 0x27:
		case 0x5e:		// alternative terminator
		case 0x7e:
			nBr = true;
		break;
		case 0x3A:
			if (!xmlMode)
				nBr = true;
		break;
		}
	return nBr;
	}
public boolean isSpecial(byte b)
	{
	boolean spc = false;
	int v = b & 0xff;
	switch(v)
		{ 
		case 0x60:
		case 0x27:
		case 0x3a:
			spc = true;
		break;
		default:
      if (v > ' ' && v < '#')	
				spc = true;
			else
      if (v > '$' && v < '0')	
				spc = true;
      else
      if (v > '9' && v < 'A')	
				spc = true;
      else
      if (v > 'Z' && v < 'a')	
				spc = true;
      else 
      if (v > 'z' && v < 127)	
				spc = true;
		}
	return spc;
	}
public boolean isTag(byte[] segRec, int jj, int nc, int k, boolean prev, boolean ack, boolean xmlMode, byte[] tag)
	{
	boolean nBr = false;
	byte bef = 0x00; 
	byte bx = 0x00; 
	byte chr = 0x00; 
	if (jj > 0) bef = segRec[jj - 1] ;
	if (k == 4)
		{
		bx = segRec[jj + k - 1];
		chr = (bx == '=' ? (byte)'^' : bx);
		}
	else if (jj + k - 1 < nc)
		chr = segRec[jj + k] ;
	else 
		return nBr;
	if (k == 1 && segRec[jj] == '$')
		{
		if (iUtil.isDigit(segRec[jj + 1]))
			chr = '*';
		}
	if (k == 3 && tag.length > 2)
		{
		if (iAr.isEqual(segRec,jj,3,tag,0))
			chr = '*';
		}
	if (k == 7)
		{
		chr = '*';
		}
	if ((jj == 0 || isRs(bef,xmlMode) || (prev && bef == ' ')) && isDelim(chr,xmlMode) && bef != chr)
		nBr =true;
	else if (!ack && 
		(isDelim(chr,xmlMode) && isRs(bef,xmlMode)))
		nBr = true;
	if (jj != 0 && bef == ' ' && isDelim(chr,xmlMode))
		{
		int bytesIn = 160;
		byte[][] msgPartner = null;
		byte[] tmp = new Copy().arrayCopy(segRec,jj, bytesIn);
		msgPartner = getMsgPartner(tmp,false,true);  //  / just the header
		if (msgPartner[5].length > 0 && msgPartner[6].length > 0)
			{
			nBr = true;
			}
		}
	return nBr;
	}
public boolean isTest(String fullFileName)
	{
	boolean flag = false;
	byte[][] msgPartner = null;
	byte[] top = new byte[512];
	top = readTop(fullFileName);
  msgPartner = getMsgPartner(top,false,true);  //  / just the header
	if (msgPartner[9].length > 0)
		if (msgPartner[9][0] == '1')
			flag = true;
  return flag;
	}
public void ln(FileVect fv, int stream, byte[] line, byte[] identifyAs, boolean nl)
	{
	fv.write(line,0,line.length,stream);
	int len = 0;
	if (nl)
		len += 1;
	if (identifyAs.length > 0 && identifyAs[identifyAs.length-1] == 0x0a)
		len = 0;
	byte[] lf = new byte[identifyAs.length + len];
	for (int i = 0; i < identifyAs.length; i++)
		{
		lf[i] = identifyAs[i];
		}
	if (nl && len > 0)
		lf[lf.length-1] = (byte)0x0a;
	fv.write(lf,0,lf.length,stream);
	}
public void ln(Vector v, byte[] line, byte[] identifyAs, boolean nl)
	{
	v.addElement(new Copy().arrayCopy(line));
	int len = 0;
	if (nl)
		len += 1;
	if (identifyAs.length > 0 && identifyAs[identifyAs.length-1] == 0x0a)
		len = 0;
	byte[] lf = new byte[identifyAs.length + len];
	for (int i = 0; i < identifyAs.length; i++)
		{
		lf[i] = identifyAs[i];
		}
	if (nl && len > 0)
		lf[lf.length-1] = (byte)0x0a;
	v.addElement(new Copy().arrayCopy(lf));
	}
public void ln(Vector v, byte[][] lineLeg, byte glue, byte[] identifyAs, boolean nl)
	{
	try
		{
		byte[] len = {};
		byte[] delim = {glue};
		byte[] line = {};
		for (int j = 0; j < lineLeg.length-1; j++) 
			line = iAr.append(line,lineLeg[j],delim);
		line = iAr.append(line,lineLeg[lineLeg.length-1],len);
		ln(v,line,identifyAs,nl); 
		}
	catch(Exception e) {;}
	}
public void lnPad(Vector v, byte[] line, byte[] identifyAs, boolean nl, int maxLen)
	{
	byte[] base = new Copy().arrayCopy(line);
	if (maxLen == 0)
		v.addElement(new Copy().arrayCopy(line));
	int len = 0;
	if (nl)
		len += 1;
	if (identifyAs.length > 0 && identifyAs[identifyAs.length-1] == 0x0a)
		len = 0;
	byte[] lf = new byte[identifyAs.length + len];
	for (int i = 0; i < identifyAs.length; i++)
		{
		lf[i] = identifyAs[i];
		}
	if (nl && len > 0)
		lf[lf.length-1] = (byte)0x0a;
	int bs = 0x000000ff;
  ByteArrayOutputStream out = new ByteArrayOutputStream();
	if (maxLen > 0)
		{	
		int currLen = base.length + lf.length ;
		if (currLen > maxLen)
			{
			int truncChar = currLen - maxLen;
			for (int j = 0; j < base.length - truncChar; j++) 
				out.write(bs & base[j]);
			
			base = out.toByteArray();
			v.addElement(new Copy().arrayCopy(base));
			}
		else
			{
			v.addElement(new Copy().arrayCopy(base));
  		for (int j = 0; j < lf.length; j++) 
				out.write(bs & lf[j]);
  		for (int j = currLen; j < maxLen; j++) 
				out.write(' ');
			lf = out.toByteArray();
			}
	  }
  try { out.close(); } 
  catch(Exception e) {;}
	v.addElement(new Copy().arrayCopy(lf));
	}
public byte[] readTop(String fullFileName)
	{
	byte[] top = {};
	DataInputStream iX = null;
	FileInputStream xfs = null;
	try
		{
	  File testThis = new File(fullFileName);
	  if (!testThis.isFile())
 	   	{
 	   	tX.text("readTop file not found " + fullFileName, true, null);
  		return new byte[0];
	    }
  
  	File f = new File(fullFileName);
		if (f.length() > 2)
      {
      int k = 0;
      if (f.length() > 512)
        k = 512;
      else
        k = (int) f.length(); // truncate
      	
      xfs = new FileInputStream(fullFileName);
			iX = new DataInputStream( new BufferedInputStream(xfs));
	    top = new byte[k];
  	 	iX.readFully(top);
	  	}
		}
	catch(Exception e)  
		{
		;
		}
		try
      {
      if (iX!= null) iX.close();}catch(Exception e){;}try{if (xfs!= null) xfs.close();}catch(Exception e){;}
	return new Copy().arrayCopy(top);
	}
public boolean rmBlk(String ediRec, String ediRecOut)
	{
	boolean blks = false;
 
	String[] partnerParams = getPartner(readTop(ediRec),false,true);
	int p = 16;
	if (partnerParams[p].length() > 0)
		{
		int possibleBlocks = 0;
		possibleBlocks = new Integer(new String(partnerParams[p])).intValue();

		if (possibleBlocks > 0)
			{
			trimBlk(ediRec,ediRecOut,possibleBlocks);
    	File f = new File(ediRecOut);
   	 	if (f.isFile())
      	{
      	if (f.length() > 0)
        	blks = true;
      	else 
	    		iUtil.rmFile(new File (ediRecOut)); 
				}
			}
		}
	return blks; 
	}

/** Edi counter control class, provides clean up of Edi counters. */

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
            aBad[1].addElement(tmpMark + ":" + new String(setRec(start, dels, new byte[0])));
            start[13] = iUtil.padInt(ic, 9).getBytes();

            byte[][] x = start;
            if (start.length > 17) {
              byte[][] al = new byte[17][];
              for (int v2 = 0; v2 < 17; v2++)
                al[v2] = start[v2];
              start = al;
            }

            if (start[16].length == 0) {
              if (dels[0] == (byte)(0x7d)) {
                start[16] = iAr.append(lbr, x[x.length - 1]);
              } else {
                start[16] = iAr.append(rbr, x[x.length - 1]);
              }
            }
          } else if (iAr.isSubEqual(EdiTag.BG, hed)) {
            isGs = true;
            ic++;
            start = iAr.arrayToArrays(hed, dels[0], 8, true);
            String tmpMark = iUtil.padInt(ic, 1);
            aBad[1].addElement(tmpMark + ":" + new String(setRec(start, dels, new byte[0])));
            start[7] = iUtil.padInt(ic, 5).getBytes();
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
                aBad[1].addElement(tmpMark + ":" + new String(setRec(start, dels, new byte[0])));
                start[6] = tmpMark.getBytes();
                recs.addElement(setRec(start, dels, tail));
              } else if (iAr.isSubEqual(ktag, hed)) {
                gt++;
                start = iAr.arrayToArrays(hed, dels[0], 3, true);
                if (start[2].length == 0)
                  start[2] = iUtil.padInt(gt, 4).getBytes();
                recs.addElement(setRec(start, dels, tail));
              } else if (iAr.isSubEqual(ke, hed)) {
                start = iAr.arrayToArrays(hed, dels[0], 3, true);
                if (start[2].length == 0)
                  start[2] = iUtil.padInt(gt, 4).getBytes();
                recs.addElement(setRec(start, dels, tail));
              } else if (iAr.isSubEqual(kge, hed)) {
                start = iAr.arrayToArrays(hed, dels[0], 3, true);
                start[1] = iUtil.padInt(gt, 1).getBytes();
                start[2] = iUtil.padInt(gc, 1).getBytes();
                recs.addElement(setRec(start, dels, tail));
              } else if (iAr.isSubEqual(ket, hed)) {
                start = iAr.arrayToArrays(hed, dels[0], 5, true);
                start[1] = iUtil.padInt(ic, 5).getBytes();
                start[2] = iUtil.padInt(tt, 1).getBytes();
                start[3] = iUtil.padInt(gt, 1).getBytes();
                start[4] = iUtil.padInt(i / 2, 1).getBytes();
                recs.addElement(setRec(start, dels, tail));
              } else if (iAr.isSubEqual(ketIEA, hed)) {
                start = iAr.arrayToArrays(hed, dels[0], 3, true);
                start[1] = iUtil.padInt(tt, 1).getBytes();
                start[2] = iUtil.padInt(ic, 9).getBytes();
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
      byte[] b = iAr.append(subDelim, aNew, subDelim);
      int i = iAr.indexOf(data, b, --pos);
      int k = i + aNew.length + 1;

      byte[] data1 = new Copy().arrayCopy(data, 0, i + 1);
      byte[] data2 = new Copy().arrayCopy(data, k, data.length - k);
      return iAr.append(data1, aDelim, data2);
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
                             String isaVers,
                             String isaRepSep,
                             Vector eVec) {
    String[] files = new String[] {inputFileName, outputFileName, mailSep,
        isaVers, isaRepSep};
    byte[][] terms = new byte[][] { new Copy().arrayCopy(data),
        new Copy().arrayCopy(byteEnv),
        new Copy().arrayCopy(byteEnv1)};
    return new Copy().arrayCopy(setFileSt(files, terms, isDataOutput, eVec));
  }

  public boolean[] setFileSt(String[] files, byte[][] terms, boolean
      isDataOutput, Vector eVec) {
    String fnin = files[0];
    EdiRefs ediRefs = null;
    File inFile = new File(fnin);
    if (inFile.length() > 300000L) {
      return setFileStFv(new Copy().arrayCopy(files),
                         new Copy().arrayCopy(terms), isDataOutput, eVec, null,
                         ediRefs);
    } else {
      return setFileSt(new Copy().arrayCopy(files),
                       new Copy().arrayCopy(terms), isDataOutput, eVec, null,
                       null);
    }
  }

//____________________________________________________________performs file actions
//____________________________________________________ setFileSt
public boolean[] setFileSt(String[] iFiles, byte[][] iRec,
    boolean aAck, Vector aFiles, FileVect aFv,
    EdiRefs aEr){
  String i0File=iFiles[0];
  String i1Out=iFiles[1];
  String i2Trans=iFiles[2];
  String i3Vers=iFiles[3];
  String i4RepSep=iFiles[4];
  boolean[] i0Ok={false,false};
  int wType=new FileTypes(i0File,i0File).getTypeNumber();
  if (wType>8 && wType<20)return new Copy().arrayCopy(i0Ok);
  String[] wTp={""};
  byte[][] wR=new Copy().arrayCopy(iRec);
  byte[] wRecTrm=new Copy().arrayCopy(wR[0]);
  byte[] wElmTrm=new Copy().arrayCopy(wR[1]);
  byte[] wRecBase=new Copy().arrayCopy(wR[2]);
  Trans wT=null;
  if (i2Trans!=null && i2Trans.length()==0)i2Trans=null;
  boolean wAck=wRecBase.length>0;
  boolean wTrans=i2Trans==null?false:true;
  boolean wVect=aFv==null?false:true;
  byte[] wSegTerm,wElmTerm;
  wSegTerm=new Copy().arrayCopy(wRecTrm);
  wElmTerm=new Copy().arrayCopy(wElmTrm);
  byte[] wTransB=new byte[0];
  byte[] wAckB=new Copy().arrayCopy(wRecBase);
  String i5Blk=i0File+"_blk";
  boolean wBlk=rmBlk(i0File,i5Blk);
  if (wBlk)i0File=i5Blk;
  String[][] wLinks=null;
  boolean wRead=true;
  Hashtable wH=null;
  if (wVect){
    wType=new FileTypes(i0File,i0File).getTypeNumber();
    byte[] wB=readTop(i0File);
    wRead=wB.length>5;
    if (wRead){
      if (wType<3){wRead=true;}
      else {wRead=false;i0Ok[0]=true;}
    }
    if (!wRead){
      if (wBlk)iUtil.rmFile(new File(i5Blk) );
      if (wT!=null){
        wT.close();wT=null;
      }
      return new Copy().arrayCopy(i0Ok);
    }
    wH=new Hashtable();
  }
  int wFl=1;
  if (aFiles==null)wTrans=false;
  if (wTrans){
    wT=new Trans(i2Trans);
    wLinks=new String[1][];
    wT.getTransLst("copy_edi", wLinks);
    if (wT!=null){wT.close();wT=null;}
    if (wLinks.length==0)wTrans=false;
  }
  Vector[] wSet=getEdiFiles(i0File);
  int wF=wSet[1].size()/2;
  iUtil.rmFile(new File(i1Out) );
  FileOutputStream fOutputStream = null;
  DataOutputStream dOS = null;
  int wNChar='_';
  int wL=1;
// a single null byte means no segment terminator
  if (wSegTerm.length==1 && wSegTerm[0]==0){
     wSegTerm=new byte[0];
     wL=0;
  }
  byte[] wSegTrm=new Copy().arrayCopy(wSegTerm);
  byte[] wElmTrm0=new Copy().arrayCopy(wElmTerm);
// array of base characters
  byte[] wBase=iAr.setArray(wAckB,2,true);
  try{
    if (wSet[4].size()>0){
      int wX=((Integer)wSet[4].elementAt(0)).intValue();
      if (wX=='1')i0Ok[1]=true;
    }
    if (!wVect){
      fOutputStream = new FileOutputStream(i1Out);
      dOS = new DataOutputStream(new BufferedOutputStream(fOutputStream));
    }
    for (int cFf=0;cFf<wF;cFf++){
      byte[] wEnv=getEdiFiles(i0File,wSet,cFf+1);
      String[] wSi=null;
      if (wTrans || wVect)wSi=getPartnerType(wEnv);
      boolean wP=true;
      if (wVect){
        if (wSi[4].length()>0){
          wTp[0]=wSi[4];
          String[] wV={wTp[0],"","","",wTp[0]};
          String wKy=wTp[0];
          Object i0Obj=wH.get(wKy);
          if (i0Obj==null){
            wH.put(wKy ,new Integer(1) );
            aFv.writeArray(new Copy().arrayCopy(wV),0);
          }
        }
        if (wSi[14].length()>0){
          String[] wV={wSi[14],"","","",wSi[14]};
          String wKy=wSi[14];
          Object i0Obj=wH.get(wKy);
          if (i0Obj==null){
            wH.put(wKy ,new Integer(1) );
            aFv.writeArray(new Copy().arrayCopy(wV),0);
          }
        }
      }
      if (wP){
        Vector[] wEnvLs=getFilesRecSt
                        (wEnv,i2Trans,i3Vers,i4RepSep);
        byte[] wSgT=new Copy().arrayCopy(wSegTrm);
        byte[] wElT=new Copy().arrayCopy(wElmTrm0);
        for (int cFl=0;cFl<wEnvLs.length;cFl++){
          boolean wCv=wAck;
          Vector wV=wEnvLs[cFl];
          Vector wF0=new Vector();
          if (wSgT.length==0){
            if (wV.size()>1){
              byte[] wR0=(byte[])wV.elementAt(1);
              if (wL==1)wSgT=new Copy().arrayCopy(wR0);
            }
            else if (wL==1){
              wSgT=setSegTerm("126");
            }
          }
          if (wElT.length==0){
            if (wV.size()>1){
              byte[] wR0=(byte[])wV.elementAt(1);
              wElT=new Copy().arrayCopy(wR0);
            }
            else {
              wElT=setSegTerm("39");
            }
          }
          byte[] wDel=getDelRecSt(wV);
// delimiters used when the segments are made printable
          byte[] wDe=new byte[0];
          if (wElT.length>0){
            wDe=iAr.append(wDe,wDel[0],wDel[1]);
            wDe=iAr.append(wDe,(byte)39,(byte)43);
            wDe=iAr.append(wDe,(byte)58,(byte)63);
          }
          byte[] wBf=new byte[0];
          if (wCv){
            if (wDel[0]==wNChar  || wDel[1]==wNChar  ||
                wBase[0]==wNChar ||  wBase[1]==wNChar  ){
              wNChar=32;
            }
            if (wDel[0]!=wBase[0]){
              wBf=iAr.append(wBf,wBase[0],(byte)wNChar);
              wBf=iAr.append(wBf,wDel[0],wBase[0] );
              wDel[0]=wBase[0];
            }
            if (wBase[1]==0 || wBase[1]==wDel[1]){
              wBase[1]=wDel[1];
            }
            else{
              wBf=iAr.append(wBf,wBase[1],(byte)wNChar);
               wDel[1]=wBase[1];
            }
          }
// change segment term if it is what will be used as field sep
          if (wSgT.length>0){
            if (wDel[0]==wSgT[0] ||
                wDel[1]==wSgT[0]
               ){
              if (wDel[0]==94 || wDel[1]==94)wSgT[0]=126;
              else wSgT[0]=94;
            }
          }
// process by segment
          boolean wAcr=false;
          boolean wBgm=false;
          boolean wUnb=false;
          boolean wDoIsa=false;
          boolean wBatch=false;
          int wNum=0;
          byte[] wAcrMsg=null;
          byte wAcrXtra=0;
          for (int cF2=0;cF2<wV.size();cF2++){
            if (wNum++>500){
              wNum=0;Thread.sleep(20);}
            byte[] wR0=(byte[])wV.elementAt(cF2++);
// get copy of segment
            wR0=new Copy().arrayCopy(wR0);
// is ISA or UNA
            if (cF2==1){
              wTransB=new byte[0];
              if (wR0.length>2){
                if (iAr.isSubEqual(ISA,wR0)){
                  wDoIsa=true;
                }
                else if (iAr.isSubEqual(BG,wR0)){
                  wDoIsa=true;
                  wBgm=true;
                }
                else if (iAr.isSubEqual(ACR,wR0)){
                  wAcr=true;
                }
                if (wDoIsa){
                   byte[][] wIs=getMsgPartner(wR0,false,false);
                   if (wIs[5].length>0){
                     wAcrXtra=wIs[5][0];
                     wAcrMsg=new byte[3];
                     wAcrMsg[0]=(byte)89;
                     wAcrMsg[1]=(byte)51;
                     wAcrMsg[2]=wAcrXtra;
                   }
                 }
              }
              if (wElT.length>0 && wR0.length>2){
                if (iAr.isSubEqual(UNA,wR0)){
                  wUnb=true;
                }
                else if (iAr.isSubEqual(UNB,wR0)){
                  wUnb=true;
                }
              }
              if (!wUnb && wV.size()>1){
                byte[] wR1=(byte[])wV.elementAt(1);
                wR1=new Copy().arrayCopy(wR1);
                if (wSgT.length>0 && wR1.length>0 && wR1[0]!=wSgT[0]) {
                  wBf=iAr.append(wBf,wSgT[0],(byte)wNChar);
                }
                if (!wCv){
                  wBatch=true;
                }
                wCv=true;
              }
            }
            if (wCv){
              if (wUnb){
                wR0=iUtil.setPrintable
                     (wR0,0,wR0.length,wDe,new byte[0],wBatch);
              }
              else{
                wR0=iUtil.setPrintable
                       (wR0,0,wR0.length,wDel,wBf,wBatch);
              }
              if (cF2==1 && wDoIsa && wBase[1]!=0 && !wBgm){
                wTransB=new byte[1];
                wTransB[0]=wR0[wR0.length-1];
              }
            }
            if (wTransB.length>0){
               wR0=iAr.replace(wR0,wTransB[0],wBase[1]);}
            if (aAck && !wDoIsa){
// keep the segment's own terminator
              byte[] wR1=(byte[])wV.elementAt(cF2);
              wR1=new Copy().arrayCopy(wR1);
              if (!wAcr && !iAr.isSubEqual(UNA,wR0)){
                wR0=iUtil.trim(wR0);
              }
              else if (wAcr){
                wR0=iAr.padArray(wR0,80);
              }
              ln(wF0,wR0,wR1,false);
            }
            else{
              if (wAcr || iAr.isSubEqual(UNA,wR0)){
               if(wAcr){
                  wR0=iAr.padArray(wR0,80);
                }
              }
              else if (wAcrMsg!=null){
                if (iAr.isSubEqual(wAcrMsg,wR0)){
                  byte[][] wI=iAr.arrayToArrays
                                    (wR0,wAcrXtra,1,true);
                  if (wI.length==6 &&
                     wI[5].length>0 &&
                     wI[5].length<6){
                    wI[5]=iAr.padArray(wI[5],6);
                    wR0=iAr.setCsv(wI,wAcrXtra);
                  }
                }
                else{
                  wR0=iUtil.trim(wR0);
                }
              }
              else{
                wR0=iUtil.trim(wR0);
              }
              if (wElT.length>0 && wUnb)ln(wF0,wR0,wElT,false);
              else ln(wF0,wR0,wSgT,false);
            }
          }
// print segment
          int wNum2=0;
          for (int cF3=0;cF3<wF0.size();cF3++){
            if (wNum2++>500){
              wNum2=0;Thread.sleep(20);
            }
            byte[] wR0=(byte[])wF0.elementAt(cF3);
            if (!wVect){
              dOS.write(wR0,0,wR0.length);
            }
            if (wVect && (cF3%2==0) ){
              if (wUnb){
                aEr.delim(wSi[5],wSi[8],new String(wSgT));
                aEr.getRefsEbc(wSi[10],wR0,aFv);
              }
              else{
                try {aEr.delim(wSi[5],wSi[8],new String(wSgT)); }
                catch (Exception wX){tX.text
                             ("setFileStFv 10:"+wX.toString(),true,null);}
                aEr.getRefs(wSi[10],wR0,aFv,wAcr);
              }
            }
          }
// write a copy of the segments for each matching trans link
          if (wTrans && wF0.size()>2){
            for (int cLinks=0;cLinks<wLinks[0].length ;cLinks++ ){
              String[][] wArrayS=new String[1][];
              iUtil.getCsv(wLinks[0][cLinks],wArrayS);
              wArrayS[0]=(new Copy()).arrayCopy(wArrayS[0]);
              if (!wArrayS[0][1].equals(wSi[1]))continue;
              if (!wArrayS[0][2].equals(wSi[3]))continue;
              if (wArrayS[0][3].length()>0){
                if (!wArrayS[0][3].equals(wSi[10]))continue;
              }
              int wIst=4;
              for (int cCsv=wIst;cCsv<wArrayS[0].length;cCsv++){
                byte[] wV0=(new Copy()).arrayCopy((byte[])wF0.elementAt(0));
                byte[] wV1=(new Copy()).arrayCopy((byte[])wF0.elementAt(1));
                byte[] wV2=(new Copy()).arrayCopy((byte[])wF0.elementAt(2));
                String[] wLocs=iUtil.stringToArray(wArrayS[0][cCsv],'!',6,true);
                boolean wLoc1=wLocs[0].length()>0?true:wLocs[1].length()>0?true:false;
                boolean wLoc2=wLocs[2].length()>0?true:wLocs[3].length()>0?true:false;
                if (!(wLoc1||wLoc2))continue;
                byte[][] wLocB=iAr.getArrays(wLocs);
                byte[][] wArg=new byte[2][];
                wArg[0]=wV0;
                boolean wLanded=setPartner(wArg,wLocB);
                if (wLanded)wV0=wArg[1];
                wArg[0]=wV2;
                wLocB[1]=wLocB[4];wLocB[3]=wLocB[5];
                wLanded=setPartner(wArg,wLocB);
                if (wLanded)wV2=wArg[1];
// open file with filename
                FileOutputStream fx=null;
                DataOutputStream dx=null;
                String wF1=i1Out+"_"+Integer.toString(wFl++);
                aFiles.addElement(wF1);
                try {
                  fx=new FileOutputStream(wF1);
                  dx=new DataOutputStream(
                       new BufferedOutputStream(fx));
                  dx.write(wV0,0,wV0.length);
                  dx.write(wV1,0,wV1.length);
                  dx.write(wV2,0,wV2.length);
                  for (int cX=3;cX<wF0.size();cX++){
                    byte[] wRow=(byte[])wF0.elementAt(cX);
                    dx.write(wRow,0,wRow.length);
                  }
                  dx.flush();
                  dx.close();
                }
                catch (Exception Ignore){}
                try{
                  if (dx!=null){
                    dx.flush();
                    dx.close();
                  }
                }
                catch (Exception Ignore){}
                try{if (fx!=null)fx.close();}
                catch (Exception Ignore){}
              }
            }
          }
        }
      }
    }
    i0Ok[0]=true;
  }
  catch(Exception wX) {
    i0Ok[0]=false;
    tX.text("setFileSt A:"+wX.toString(),true,null);
  }
  try{fOutputStream.flush();}
  catch (Exception Ignore){}
  try {dOS.flush();dOS.close();}
  catch (Exception Ignore){}
  try {fOutputStream.close();}
  catch (Exception Ignore){}
// delete files
  if (wBlk)
    iUtil.rmFile(new File(i5Blk) );
  if (wT!=null)wT.close();
  return new Copy().arrayCopy(i0Ok);
}
//____________________________________________________

//This class has ISA grouping methods
  //Splits a large EDI file into its separate interchanges and writes them to the destination file.
  //If infoSt is supplied nothing is written there, the reference information is collected into infoSt instead.
  public boolean[] setFileStFv(String[] tmpArr0, byte[][] arrRecSt, boolean passThrough, java.util.Vector outputFiles, FileVect infoSt, EdiRefs iRef) {
    String inputFileName = tmpArr0[0];
    Trans iTrans = null;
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
    String isaVers = tmpArr0[3];
    String isaRepSep = tmpArr0[4];
    String[] docNr = {""};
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
        if (iTrans != null) {
          iTrans.close();
          iTrans = null;
        }
        return (new Copy()).arrayCopy(result);
      }
      hsAlrdyDn = new Hashtable<>();
    }
    int newVectCnt = 1;
    if (outputFiles == null)
      ediTrans = false;
    if (ediTrans) {
      iTrans = new Trans(ediTransName);
      ediTrmArr = new String[1][];
      iTrans.getTransLst("copy_edi", ediTrmArr);
      if (iTrans != null) {
        iTrans.close();
        iTrans = null;
      }
      if (ediTrmArr.length == 0)
        ediTrans = false;
    }
    byte[] tmpArr = null;
    FileVect iFileVect = new FileVect();
    //read EDI segments into A FileVect instead of memory arrays
    iUtil.separatePath(inputFileName);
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
      if (iFileVect.size(9) > 0 && iFileVect.readInt(0, 9) == '1')
        result[1] = true;
      if (!infoWrite) {
        fOut = new FileOutputStream(destFileName);
        dOut = new DataOutputStream(new BufferedOutputStream(fOut));
      }
      for (int ff = 0; ff < filesToDo; ) {
        String smallFileName = inputFileName + "_temp_" + Integer.toString(ff);
        tmpArr = getEdiFilesTop(inputFileName, iFileVect, ++ff, smallFileName);
        String[] partInfo;
        if (!ediTrans && !infoWrite)
          partInfo = null;
        else
          partInfo = getPartnerType(tmpArr);
        boolean procesSplit = true;
        if (infoWrite) {
          if (partInfo[4].length() > 0) {
            docNr[0] = partInfo[4];
            String[] tmpArr2 = {docNr[0], "", "", "", docNr[0]};
            String tmpStA = docNr[0];
            Integer tmpHsInt = (Integer) hsAlrdyDn.get(tmpStA);
            if (tmpHsInt == null) {
              hsAlrdyDn.put(tmpStA, new Integer(1));
              infoSt.writeArray(new Copy().arrayCopy(tmpArr2), 0);
            }
          }
          if (partInfo[14].length() > 0) {
            String[] tmpArr2 = {partInfo[14], "", "", "", partInfo[14]};
            String tmpStA = partInfo[14];
            Integer tmpHsInt = (Integer) hsAlrdyDn.get(tmpStA);
            if (tmpHsInt == null) {
              hsAlrdyDn.put(tmpStA, new Integer(1));
              infoSt.writeArray(new Copy().arrayCopy(tmpArr2), 0);
            }
          }
        } //if infoWrite
        if (procesSplit) {
          FileVect groupIsa = new FileVect();
          getFilesRecSt(smallFileName, ediTransName, isaVers, isaRepSep, groupIsa, destFileName + "_fvst");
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
            boolean doIsa = false;
            boolean isAcr = false;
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
                    doIsa = true;
                  else {
                    if (iAr.isSubEqual(BG, tmpArr)) {
                      doIsa = true;
                      useLocalRecSep2 = false;
                    }
                    else {
                      if (iAr.isSubEqual(ACR, tmpArr)) {
                        isAcr = true;
                      }
                    }
                  }
                  if (doIsa) {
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
                if (ll == 1 && doIsa && lastISAnw[1] != 0 && useLocalRecSep2) {
                  segMarkOrg = new byte[1];
                  segMarkOrg[0] = tmpArr[tmpArr.length - 1];
                }
              }	//if bCsvIsa
              if (segMarkOrg.length > 0) {
                tmpArr = iAr.replace(tmpArr, segMarkOrg[0], lastISAnw[1]);
              }
              if (passThrough && !doIsa) {
                //pass-through keeps the terminator record that follows each segment
                byte[] nxtrec = groupIsa.read(ll++, gg);
                if (!isAcr && !iAr.isSubEqual(UNA, tmpArr))
                  tmpArr = iUtil.trim(tmpArr);
                else if (isAcr) {
                  tmpArr = iAr.padArray(tmpArr, 80);
                }
                ln(eRecFil, 0, tmpArr, nxtrec, false);
                continue;
              } //if pass-through
              ll++;
              if (!isAcr && !iAr.isSubEqual(UNA, tmpArr)) {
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
              else if (isAcr) {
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
                  iRef.delim(partInfo[5], partInfo[8], new String(localSegTerm));
                  iRef.getRefsEbc(partInfo[10], tmpArr, infoSt);
                }
                else {
                  try {
                    iRef.delim(partInfo[5], partInfo[8], new String(localSegTerm));
                  }
                  catch (Exception e) {tX.text("setFileStFv 10:" + e.toString(), true, null);}
                  iRef.getRefs(partInfo[10], tmpArr, infoSt, isAcr);
                }
              }
            }
            if (ediTrans && eRecFil.size(0) > 2) {
              for (int tl = 0; tl < ediTrmArr[0].length; tl++) {
                String[][] tmpSt = new String[1][];
                iUtil.getCsv(ediTrmArr[0][tl], tmpSt);
                String[] ediTrmArrStr = (new Copy()).arrayCopy(tmpSt[0]);
                if (ediTrmArrStr[1].equals(partInfo[1])
                        && ediTrmArrStr[2].equals(partInfo[3])
                        && (ediTrmArrStr[3].length() == 0 || ediTrmArrStr[3].equals(partInfo[10]))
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
                } // if(ediTrmArrStr[1].equals(partInfo[1]) ..and some other things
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
    if (iTrans != null) {
      iTrans.close();
      iTrans = null;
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
	
	 /** Split in memory messages with multiple transactions on partner delimiters to separate files.
	 {@pdoc}
	 * @param aPara 0=inputFile, 1=outputFile, 2=transFile, 3=startPartner, 4=endPartner
	 * @param aPartnerDel 0=segment delimiters, 1=element delimiters, 2=escape delimiters
	 * @param aKeepLineEnd keep the original line ends of segments outside an ISA or BG interchange
	 * @param aOutPutFiles receives the names of the extra files written per partner
	 * @param aPartnerVect all partners
	 * @param aRefs reference class
	 *@return 0=status, 1=flag taken from the segment groups */
	public boolean[] setFileStMem(String[] aPara, byte[][] aPartnerDel, boolean aKeepLineEnd, Vector aOutPutFiles, FileVect aPartnerVect, EdiRefs aRefs) {
		String iInFile = aPara[0];
		String iOutFile = aPara[1];
		String iTransFileName = aPara[2];
		String iStartPartner = aPara[3];
		String iEndPartner = aPara[4];
		boolean[] rc = new boolean[] { false,false};
		int iFileType = new FileTypes(iInFile,iInFile).getTypeNumber();
		if ( iFileType > 8 && iFileType < 20 )
			return new Copy().arrayCopy(rc); // file types that are not split
		String[] iPartnerFile = new String[1];
		iPartnerFile[0] = "";
		byte[][] iCharDel = new Copy().arrayCopy(aPartnerDel);
		byte[] fieldDelSeg = new Copy().arrayCopy(iCharDel[0]);
		byte[] fieldDelElm = new Copy().arrayCopy(iCharDel[1]);
		byte[] delCsvRecEsc = new Copy().arrayCopy(iCharDel[2]); // use an escape sequence
		Trans iTrans = null;
		if ( iTransFileName != null && iTransFileName.length() == 0 ) iTransFileName = null;
		boolean rmE = false;
		if ( delCsvRecEsc.length > 0 ) rmE = true;
		boolean hasTrans = true;
		if ( iTransFileName == null ) hasTrans = false;
		boolean hasPart = true;
		if ( aPartnerVect == null ) hasPart = false;

		byte[] del1 = new Copy().arrayCopy(fieldDelSeg);
		byte[] del2 = new Copy().arrayCopy(fieldDelElm);
		byte[] rs = new byte[0]; // character of the first segment to replace
		byte[] cs = new Copy().arrayCopy(delCsvRecEsc);
		//Reposition the data without spaces
		String idFName = iInFile + "_blk";
		boolean rmBlk = rmBlk(iInFile,idFName);
		if ( rmBlk == true ) iInFile = idFName;
		String[][] tmpTransLst = null;
		Hashtable pa = null; // Partners
		if ( hasPart == true ) {
			iFileType = new FileTypes(iInFile,iInFile).getTypeNumber();
			byte[] zz = readTop(iInFile);
			boolean canSplit = false;
			if ( zz.length > 5 ) {
				if ( iFileType < 3 ) {
					canSplit = true;
				} else {
					rc[0] = true; // done
				}
			}
			if ( canSplit == false ) {
				if ( rmBlk == true ) iUtil.rmFile(new File(idFName));
				if ( iTrans != null ) {
					iTrans.close();
					iTrans = null;
				}
				return new Copy().arrayCopy(rc); // nothing to split
			}
			pa = new Hashtable();
		}
		int partCnt = 1;
		if ( aOutPutFiles == null ) hasTrans = false;
		if ( hasTrans == true ) {
			iTrans = new Trans(iTransFileName);
			tmpTransLst = new String[1][];
			iTrans.getTransLst("copy_edi",tmpTransLst);
			if ( iTrans != null ) {
				iTrans.close();
				iTrans = null;
			}
			if ( tmpTransLst.length == 0 ) hasTrans = false;
		}
		MemFile mf = new MemFile(iInFile,"r");
		Vector[] segGroup = getEdiFilesMem(mf);
		int segGs = segGroup[1].size()/2;
		iUtil.rmFile(new File(iOutFile));
		FileOutputStream fOS = null;
		DataOutputStream dOS = null;
		int oFs = 95; // underscore
		int xOut = 1; // segment delimiter may be guessed
		if ( del1.length == 1 && del1[0] == 0 ) {
			del1 = new byte[0];
			xOut = 0;
		}
		byte[] del1_ = new Copy().arrayCopy(del1);
		byte[] del2_ = new Copy().arrayCopy(del2);
		byte[] del_ = null;
		del_ = iAr.setArray(cs,2,true);
		try {
			int recNum = 0;
			Thread.sleep(40);
			
			if ( segGroup[4].size() > 0 )
				if (((Integer)segGroup[4].elementAt(0)).intValue() == '1')
					rc[1] = true;
			
			if ( hasPart == false ) {
			  fOS = new FileOutputStream(iOutFile);
			  dOS = new DataOutputStream(new BufferedOutputStream(fOS));
			}
			while ( recNum < segGs ) { // one loop for one segment group
				recNum++;
				byte[] rec = getEdiFiles(mf,segGroup,recNum);
				String[] partInfo = null;
				if ( hasTrans == false && hasPart == false )
					partInfo = null;
				else
					partInfo = getPartnerType(rec);
				boolean ok = true;
				if ( hasPart == true ) {
					if ( partInfo[4].length() > 0 ) {
						iPartnerFile[0] = partInfo[4];
						String[] ol0 = new String[] {iPartnerFile[0],"","","",iPartnerFile[0]};
						String px = iPartnerFile[0];
						Object oo = pa.get(px);
						if (oo == null) {
							pa.put(px,Integer.valueOf(1));
							aPartnerVect.writeArray(new Copy().arrayCopy(ol0),0);
						}
					}
					// not required if already outputted
					if ( partInfo[14].length() > 0 ) {
						String[] ol0 = new String[] {partInfo[14],"","","",partInfo[14]};
						String px = partInfo[14];
						Object oo = pa.get(px);
						if (oo == null) {
							pa.put(px,Integer.valueOf(1));
							aPartnerVect.writeArray(new Copy().arrayCopy(ol0),0);
						}
					}
				}
				if (ok) {
					Vector[]fNew = getFilesRecSt(rec,iTransFileName,iStartPartner,iEndPartner);
					byte[] del1__ = new Copy().arrayCopy(del1_);
					byte[] del2__ = new Copy().arrayCopy(del2_);
					for ( int i=0;i<fNew.length;i++) {
						boolean serv = rmE;
						Vector<byte[]>fNEnter = fNew[i];
						Vector<byte[]>outVect = new Vector();
						if ( del1__.length == 0 ) {// guess delimiter from the second segment
							if ( fNEnter.size() > 1) {
								if ( xOut == 1 ) {
									byte[] segElm = fNEnter.elementAt(1);
									del1__ = new Copy().arrayCopy(segElm);
								}
							} else
								if ( xOut == 1 ) del1__ = setSegTerm("126");
						}
						if ( del2__.length == 0 ){
							if ( fNEnter.size() > 1 ) {
								byte[] segElm = fNEnter.elementAt(1);
								del2__ = new Copy().arrayCopy(segElm);
							} else
								del2__ = setSegTerm("39");
						}
						byte[] fDelArr = getDelRecSt(fNEnter);
						byte[] ext = new byte[0];
						if ( del2__.length > 0 ) {
							ext = iAr.append(ext,fDelArr[0],fDelArr[1]);
							ext = iAr.append(ext,(byte)0x27,(byte)0x2b);// quote, plus
							ext = iAr.append(ext,(byte)0x3A,(byte)0x3F);// colon, question mark
						}
						byte[] bb = new byte[0];
						if ( serv == true ) {
							if ( fDelArr[0] == oFs || fDelArr[1] == oFs || del_[0] == oFs || del_[1] == oFs ) oFs = 32;
							if ( fDelArr[0] != del_[0] ) {
								bb = iAr.append(bb,del_[0], (byte)oFs);
								bb = iAr.append(bb,fDelArr[0],del_[0]);
								//adapt the delimiters
								fDelArr[0] = del_[0];
							}
							if ( del_[1] != 0 && del_[1] != fDelArr[1] ) {
								bb = iAr.append(bb,del_[1], (byte)oFs);
								fDelArr[1] = del_[1];
							} else
								del_[1] = fDelArr[1];
						} // serv
						// move the segment terminator away from the record delimiters
						if ( del1__.length > 0 && ( fDelArr[0] == del1__[0] || fDelArr[1] == del1__[0] ) ) {
							if ( fDelArr[0] != 0x5E && fDelArr[1] != 0x5E )
								del1__[0] = (byte)0x5E;
							else
								del1__[0] = (byte)0x7E;
						}
						int goIn = 0; boolean isAck = false; int goNoSplit = 0;
						int edi = 0;
						boolean isFirstRec = false;
						int bbI = 0;
						byte[] lastL = null;
						byte lastRec = 0;
						int k = 0;
						while ( k < fNEnter.size() ) {
							if ( bbI++ > 500 ) {
								bbI = 0;
								Thread.sleep(20);
							}
							byte[] segElm = new Copy().arrayCopy(fNEnter.elementAt(k++));
							if ( k == 1 ) {
								rs = new byte[0];
								if ( segElm.length > 2) {
									if ( iAr.isSubEqual(EdiTag.ISA, segElm) ) {
										goIn = 1;
									} else if ( iAr.isSubEqual(EdiTag.BG,segElm) ) {
										goIn = 1;
										goNoSplit = 1;
									} else if ( iAr.isSubEqual(EdiTag.ACR,segElm) ) {
										isAck = true;
									}
									if ( goIn == 1 ) {
										byte[][] partF = getMsgPartner(segElm,false,false);
										if ( partF[5].length > 0 ) {
											lastRec = partF[5][0];
											lastL = new byte[3];
											lastL[0] = (byte)0x59;lastL[1] = (byte)0x33;
											lastL[2] = lastRec;
										}
									}
								}
								if ( del2__.length > 0 && segElm.length > 2 ) {
									if (iAr.isSubEqual(EdiTag.UNA, segElm) == true ) {
										edi = 1;
									} else if (iAr.isSubEqual(EdiTag.UNB, segElm) == true ) {
										edi = 1;
									}
								}
								if ( edi == 0 && fNEnter.size() > 1 ) {
									byte[] segElm1 = new Copy().arrayCopy(fNEnter.elementAt(1));
									if ( del1__.length > 0 && segElm1.length > 0 && segElm1[0] != del1__[0] )
										bb = iAr.append(bb,del1__[0], (byte)oFs);
									if ( serv == false )
										isFirstRec = true;
									serv = true;
								}
							} // k==1
							if ( serv == true ) {
								if ( edi == 1 ) {
									segElm = iUtil.setPrintable(segElm,0,segElm.length,ext, new byte[0],isFirstRec);
								} else {
									boolean tst = isFirstRec;
									segElm = iUtil.setPrintable(segElm,0,segElm.length,fDelArr, bb,isFirstRec);
									isFirstRec = tst;
								}
								if ( k == 1 && goIn == 1 && del_[1] != 0 && goNoSplit == 0 ) {
									rs = new byte[1];
									rs[0] = segElm[segElm.length-1];
								}
							}
							if ( rs.length > 0 ) segElm = iAr.replace(segElm,rs[0],del_[1]);
							if ( aKeepLineEnd && goIn == 0 ) {
								byte[] segElm1 = new Copy().arrayCopy(fNEnter.elementAt(k++));
								if ( !isAck && !iAr.isSubEqual(EdiTag.UNA, segElm) ) {
									segElm = iUtil.trim(segElm);
								} else if ( isAck ) {
									segElm = iAr.padArray(segElm,80);
								}
								ln(outVect,segElm,segElm1,false);
								continue;
							}
							k++; // skip the original line end
							if ( !isAck && !iAr.isSubEqual(EdiTag.UNA, segElm) ) {
								if (lastL != null){
									if ( iAr.isSubEqual(lastL,segElm) ) {
										byte[][] fXX = iAr.arrayToArrays(segElm,lastRec,1,true);
										if ( fXX.length == 6 && fXX[5].length > 0 && fXX[5].length <6) {
											fXX[5] = iAr.padArray(fXX[5],6);
											segElm = iAr.setCsv(fXX,lastRec);
										}
									} else
										segElm = iUtil.trim(segElm);
								} else
									segElm = iUtil.trim(segElm);
							} else if ( isAck ) {
								segElm = iAr.padArray(segElm,80);
							}
							if ( del2__.length > 0 && edi == 1 ) {
								ln(outVect,segElm,del2__,false);
								continue;
							}
							ln(outVect,segElm,del1__,false);
						} // segElm
						int bI = 0;
						// write records
						for ( int j = 0; j < outVect.size(); j++) {
							if ( bI++ > 500 ) {
								bI = 0;
								Thread.sleep(20);
							}
							byte[] o = (byte[])outVect.elementAt(j);
							if ( hasPart == false ) {
								dOS.write(o, 0, o.length);
							}
							if ( hasPart == true ) {
								if ( (j % 2) == 0 )
								if ( edi == 1 ) {
									aRefs.delim(partInfo[5],partInfo[8],new String(del1__));
									aRefs.getRefsEbc(partInfo[10],o, aPartnerVect);
								} else {
									try {aRefs.delim(partInfo[5],partInfo[8],new String(del1__)); }
									catch ( Exception e ) { tX.text("setFileStFv 10:"+e.toString(), true, null); };
									aRefs.getRefs(partInfo[10],o,aPartnerVect,isAck);
								}
							}
						}
						if (  hasTrans == true ) {
							if ( outVect.size() <=2  ) continue;
							for (int n=0; n<tmpTransLst[0].length;n++) {
								String[][] csvR = new String[1][];
								iUtil.getCsv(tmpTransLst[0][n],csvR);
								String[] csv = new Copy().arrayCopy(csvR[0]);
								if ( csv[1].equals(partInfo[1]) == true) {
									if ( csv[2].equals(partInfo[3]) == true) {
										// secPartnerID
										if ( csv[3].length() == 0 || csv[3].equals(partInfo[10]) == true) {
											for( int m = 4; m < csv.length; m++) {
												boolean boP = false;
												byte[] start = new Copy().arrayCopy(outVect.elementAt(0));
												byte[] mid = new Copy().arrayCopy(outVect.elementAt(1));
												byte[] end = new Copy().arrayCopy(outVect.elementAt(2));
												String[] outTrans = iUtil.stringToArray(csv[m],'!',6,true);
												if ( outTrans[0].length() > 0 || outTrans[1].length() > 0 ||
														outTrans[2].length() > 0 || outTrans[3].length() > 0 ) {
													byte[][] xx = iAr.getArrays(outTrans);
													byte[][] oo = new byte[2][];
													oo[0] = start;
													boP = setPartner(oo, xx);
													if ( boP == true ) start = oo[1];
													oo[0] = end;
													xx[1] = xx[4]; xx[3] = xx[5];
													boP = setPartner(oo, xx);
													if ( boP == true ) end = oo[1];
													String pName = iOutFile+"_"+Integer.toString(partCnt++);
													aOutPutFiles.addElement(pName);
													FileOutputStream pOS = null;
													DataOutputStream pDOS = null;
													try {
														pOS = new FileOutputStream(pName);
														pDOS = new DataOutputStream(new BufferedOutputStream(pOS));
														pDOS.write(start,0, start.length);
														pDOS.write(mid,0, mid.length);
														pDOS.write(end,0, end.length);
														for ( int l=3; l<outVect.size();l++) {
															byte[] ol = (byte[])outVect.elementAt(l);
															pDOS.write(ol,0, ol.length);
														}
														pDOS.flush();
														pDOS.close();
													} catch (Exception eX) {
													}
													try { if ( pDOS != null ) { pDOS.flush(); pDOS.close(); } } catch (Exception eX) { }
													try { if ( pOS != null ) pOS.close(); } catch (Exception eX) { }
												}
											} // length
										}
									}
								}
							}
						} //hasTrans
					} // forvector
				} // ok
			} // rec
			rc[0] = true; // done
		} catch ( Exception e  ) {
			rc[0] = false;
			tX.text("setFileStMem:"+e.toString(), true, null);
		}
	  try { if((fOS != null))  fOS.flush(); }   catch ( Exception eXC ) { }
	  try { if((dOS != null)) { dOS.flush();  dOS.close();} }   catch ( Exception eXC ) { }
	  try { if((fOS != null)) fOS.close(); }    catch ( Exception eXC ) { }
		if ( rmBlk == true ) iUtil.rmFile(new File(idFName));
		mf.close(false);
		if ( iTrans != null ) iTrans.close();
		return new Copy().arrayCopy(rc);
	}

	/** Copy the segments of the input file to the output file with the given line end.
	{@pdoc}
	 * @param  aInFile inFile
	 * @param  aOutFile outFile
	 * @param  aCharConv line end byte; 13 replaces CR and NL of the original line end by one CR */
	public boolean setFileStNL(String aInFile, String aOutFile, byte aCharConv) {
		boolean rc = false;
		int iFileType = new FileTypes(aInFile,aInFile).getTypeNumber();
		if ( iFileType > 3 && iFileType < 20 ) return rc;
		//Reposition the data without spaces
		String idFName = aInFile+"_blk";
		boolean rmBlk = rmBlk(aInFile,idFName);
		if ( rmBlk == true ) aInFile = idFName;
		Vector[] gr = getEdiFiles(aInFile);
		int iV = gr[1].size()/2;
		iUtil.rmFile(new File(aOutFile));
		DataOutputStream dOS = null;
		try {
			OutputStream fOS = new FileOutputStream(aOutFile);
			dOS = new DataOutputStream(new BufferedOutputStream(fOS));
			int i = 0;
			while ( i < iV ) {
				i++;
				Vector[] rec  = getFilesRecSt(getEdiFiles(aInFile,gr,i));
				byte[] del = new byte[1];
				if ( aCharConv > 0 ) del[0] = aCharConv;
				byte[] delVal_ = del;
				for ( int j=0;j<rec.length;j++) {
					Vector<byte[]>group1 = rec[j];
					Vector<byte[]>outVect = new Vector();
					int q = 0;
					int k = 0;
					while ( k < group1.size() ) {
						if ( q++ > 500 ) {
							q = 0;
							Thread.sleep(20);
						}
						byte[] segElm = new Copy().arrayCopy(group1.elementAt(k++));
						byte[] ol = new Copy().arrayCopy(group1.elementAt(k++));
						if ( ol.length == 0 ) {
							ol = delVal_;
						} else {
							if ( !iAr.isSubEqual(EdiTag.UNA, segElm) ) {
								segElm = iUtil.trim(segElm);
							}
							if ( aCharConv != 13 && aCharConv != 10 ) {
								if ( ol[0] == 0x0D || ol[0] == 0x0A ) {
									ol = iAr.append(del,ol);
								}
							} else if ( aCharConv == 13 ) {
								byte[] rs = new byte[3];
								int i1 = 0;
								for ( int i2 = 0; i2<ol.length;i2++) {
									if ( ol[i2] != 0x0A && ol[i2] != 0x0D )
										rs[i1++] = ol[i2];
								}
								rs[i1++] = 0x0D;
								ol = new byte[i1];
								for ( int i2 = 0; i2<i1;i2++) ol[i2] = rs[i2];
							}
						}
						ln(outVect,segElm,ol,true);
					}// in the group
					int count = 0;
					for ( int l = 0; l < outVect.size(); l++) {
						if ( count++ > 500 ) {
							count = 0;
							Thread.sleep(20);
						}
						byte[] o = outVect.elementAt(l);
						dOS.write(o, 0, o.length);
					}
				} // record of a segment group
			}
			dOS.flush();
			fOS.flush();
			dOS.close();
			rc = true; // done
		} catch ( Exception e  ) {
			tX.text("setFileStNL:"+e.toString(), true, null);
			try { dOS.close(); }
			catch ( Exception eXC ) { }
		}
		if ( rmBlk == true ) iUtil.rmFile(new File(idFName));
		return rc;
	}

	/** Same as the five-argument form with the last flag false.
	{@pdoc}
	 * @return writes a file and returns true  */
	public boolean setFileStOne(String aInFile, String aOutFile, byte aCharConv, byte[][] aPartnerDel) {
		 return setFileStOne(aInFile, aOutFile, aCharConv, aPartnerDel,false);
	}


  /**
  * write out the edi of src unravelled into dest, one segment per record.
  * The record separator found on the first segment is kept unless it is
  * listed in sepa[0]; then sep is used, switched to '^' or '~' when the
  * delimiters of the edi already use it. Records without separator get sep.
  * File types 4 to 19 are not written. An error message is printed on
  * consol.
  * @param src  - file name of the edi to write out
  * @param dest - file name of an output file to be generated
  * @param sep  - default record separator, '^' when less than 1
  * @param sepa - sepa[0] holds the separators not to be kept
  * @param rmLf - when true a CR LF record separator is kept as found
  * @return boolean success
  */
  public boolean setFileStOne( String src, String dest, byte sep,
                               byte[][] sepa, boolean rmLf ) {
    boolean isOk=false;
    int fType=new FileTypes(src,src).getTypeNumber();
    if( fType>3 && fType<20 ) return isOk;

    boolean isFirstRec=true;
    String s="";
    int mbgTyp=1;
    String blk=src+"_blk";
    boolean isBlk=rmBlk(src,blk);
    if( isBlk ) src=blk;
    byte[] lfBa=new byte[0]; byte[][] sepA=new Copy().arrayCopy(sepa);

    Vector[] fNsA=getEdiFiles( src );
    int fCnt=fNsA[mbgTyp].size()/2;
    iUtil.rmFile(new File(dest));
    DataOutputStream outD=null;
    try{
      OutputStream outS=new FileOutputStream(dest);
      outD=new DataOutputStream(new BufferedOutputStream(outS));
      int msgC=0;
      while( msgC++<fCnt ) {
        Vector[] rsA=getFilesRecSt( getEdiFiles( src, fNsA, msgC ) );
        byte[] newSepBa=new byte[1];
        if( sep<1 ) sep='^';
        newSepBa[0]=sep;
        for( int i1=0,s1=rsA.length;i1<s1; i1++ ) {
          byte[] figBa;
          Vector rsVe=rsA[i1];
          Vector<byte[]> mbgVec=new Vector<byte[]>();
          // element and record delimiter in use
          byte[] delRecSt=getDelRecSt( rsVe );
          byte delRecSepDts=delRecSt[0];
          byte delRecSep=delRecSt[1];
          if( isFirstRec && (delRecSepDts==sep || delRecSep==sep) ) {
            if( (delRecSepDts==(byte)'^') || (delRecSep==(byte)'^') ) {
              sep='~'; newSepBa[0]=sep; // special
            }else{
              sep='^'; newSepBa[0]=sep; // normal
            }
          }
          int nC=0;
          for( int i2=0,s2=rsVe.size(); i2<s2; i2++ ) {
            if( nC++>500 ) { nC=0; Thread.sleep( 20L ); }
            // data element followed by its record separator
            byte[] dta=new Copy().arrayCopy( (byte[])rsVe.elementAt(i2++) );
            byte[] recSep=new Copy().arrayCopy( (byte[])rsVe.elementAt(i2) );
            if( recSep.length==0 ) {
              figBa=newSepBa;
            }else{
              if( !iAr.isSubEqual( UNA, dta ) ) dta=iUtil.trim(dta);
              // only first format line
              if( isFirstRec ) {
                isFirstRec=false;
                byte[] ba=new byte[1];
                ba[0]=recSep[0];
                if( rmLf && recSep.length>1
                           && recSep[0]==13
                           && recSep[1]==10 )
                  lfBa=recSep;
                if( recSep.length>1
                    && recSep[0]==13 )
                  ba[0]=recSep[1];

                if( sepA[0]==null ) sepA[0]=new byte[0];
                for( int i3=0,s3=sepA[0].length;i3<s3; i3++ )
                  if( ba[0]==sepA[0][i3] ) ba=newSepBa;

                sepA[0]=ba;
              }
              figBa=(lfBa.length>0)?lfBa:sepA[0]; // preset or copy
            }
            ln( mbgVec, dta, figBa, false ); // unravel 1 file
          }
          nC=0;
          for( int i=0,n=mbgVec.size();i<n; i++ ) {
            if( nC++>500 ) { nC=0; Thread.sleep( 20L ); }
            byte[] outBa=(byte[])mbgVec.elementAt(i);
            outD.write( outBa, 0, outBa.length );
          }
        }
      }
      outD.flush(); outS.flush(); outD.close();
      isOk=true;
    }catch( Exception ex ) {
      s="setFileStOne:"+ex.toString();
      tX.text( s, true, null );
      try{ outD.close(); }catch( Exception ez ){}
    }
    if( isBlk ) iUtil.rmFile( new File( blk ) );
    return isOk;
  }

  /**
  * write out the edi of src unravelled into dest, each record padded by
  * lnPad. File types 4 to 19 are not written. An error message is printed
  * on consol.
  * @param src  - file name of the edi to write out
  * @param dest - file name of an output file to be generated
  * @param sepa - record separator, its first byte switched to '^' or '~'
  *               when the delimiters of the edi already use it
  * @param ackflg - keep the record separators found unless the edi starts
  *               with ISA or BG
  * @param sepb - record separator used when the edi starts with UNA or UNB
  * @param ofs  - passed on to lnPad
  * @return boolean success, false when sepa and sepb are both empty
  */
  public boolean setFileStPad( String src, String dest, byte[] sepa,
                               boolean ackflg, byte[] sepb, int ofs ) {
    boolean isOk=false;
    int fType=new FileTypes(src,src).getTypeNumber();
    if( fType>3 && fType<20 ) return isOk;
    String s="";
    int mbgTyp=1;
    byte[] sepA=new Copy().arrayCopy(sepa);
    byte[] sepB=new Copy().arrayCopy(sepb);

    Vector[] fNsA=getEdiFiles( src );
    int fCnt=fNsA[mbgTyp].size()/2;
    iUtil.rmFile(new File(dest));
    DataOutputStream outD=null;
    try{
      OutputStream outS=new FileOutputStream(dest);
      outD=new DataOutputStream(new BufferedOutputStream(outS));
      int msgC=0;
      while( msgC++<fCnt ) {
        Vector[] rsA=getFilesRecSt( getEdiFiles( src, fNsA, msgC ) );
        if( sepA.length<1 && sepB.length<1 ) { outD.close(); return false; }
        byte[] newSepBa=sepA;
        for( int i1=0,s1=rsA.length;i1<s1; i1++ ) {
          Vector rsVe=rsA[i1];
          Vector<byte[]> mbgVec=new Vector<byte[]>();
          // element and record delimiter in use
          byte[] delRecSt=getDelRecSt( rsVe );
          byte delRecSepDts=delRecSt[0];
          byte delRecSep=delRecSt[1];
          if( newSepBa.length>0
              && (delRecSepDts==newSepBa[0] || delRecSep==newSepBa[0]) ) {
            if( (delRecSepDts==(byte)'^') || (delRecSep==(byte)'^') ) {
              sepA[0]='~'; newSepBa=sepA; // special
            }else{
              sepA[0]='^'; newSepBa=sepA; // normal
            }
          }
          int nC=0;
          boolean isSeg=false, isUn=false;
          for( int i2=0,s2=rsVe.size(); i2<s2; ) {
            if( nC++>500 ) { nC=0; Thread.sleep( 20L ); }
            // data element followed by its record separator
            byte[] dta=new Copy().arrayCopy((byte[])rsVe.elementAt(i2++));
            if( i2==1 && ackflg && dta.length>2 ) {
              if( iAr.isSubEqual( ISA, dta ) ) isSeg=true;
              else if( iAr.isSubEqual( BG, dta ) ) isSeg=true;
            }
            if( i2==1 && sepB.length>0 && dta.length>2 ) {
              if( iAr.isSubEqual( UNA, dta ) ) isUn=true;
              else if( iAr.isSubEqual( UNB, dta ) ) isUn=true;
            }
            if( ackflg && !isSeg ) {
              byte[] figBa=new Copy().arrayCopy((byte[])rsVe.elementAt(i2++));
              if( !iAr.isSubEqual( UNA, dta ) ) dta=iUtil.trim(dta);
              lnPad( mbgVec, dta, figBa, false, ofs ); // unravelled 1 file
              continue;
            }
            i2++;
            if( !iAr.isSubEqual( UNA, dta ) ) dta=iUtil.trim(dta);
            if( sepB.length>0 && isUn )
               lnPad( mbgVec, dta, sepB, false, ofs );
            else
               lnPad( mbgVec, dta, newSepBa, false, ofs ); // unravelled 1
          }
          nC=0;
          for( int i=0,n=mbgVec.size();i<n; i++ ) {
            if( nC++>500 ) { nC=0; Thread.sleep( 20L ); }
            byte[] outBa=(byte[])mbgVec.elementAt(i);
            outD.write( outBa, 0, outBa.length );
          }
        }
      }
      outD.flush(); outS.flush(); outD.close();
      isOk=true;
    }catch( Exception ex ) {
      isOk=false;
      s="setFileSt:"+ex.toString();
      tX.text( s, true, null );
      try{ outD.close(); }catch( Exception ez ){}
    }
    return isOk;
  }

  /**
  * write out the edi of src unravelled into dest without line feeds.
  * @param src  - file name of the edi to write out
  * @param dest - file name of an output file to be generated
  * @param sep  - default record separator
  * @return boolean success
  */
  public boolean setFileStRmNL( String src, String dest, byte sep ) {
    byte[][] sepa=new byte[1][];
    return setFileStRmNL( src, dest, sep, sepa );
  }

  /**
  * write out the edi of src unravelled into dest without line feeds.
  * The record separator of the first segment, CR and LF removed, is kept
  * when it equals sep or is a record separator, otherwise sep is used.
  * File types 4 to 19 are not written. An error message is printed on
  * consol.
  * @param src  - file name of the edi to write out
  * @param dest - file name of an output file to be generated
  * @param sep  - default separator, '^' when less than 1, CR or LF
  * @param sepa - copied, sepa[0] receives the separator in use
  * @return boolean success
  */
  public boolean setFileStRmNL( String src, String dest, byte sep,
                                byte[][] sepa ) {
    boolean isOk=false;
    int fType=new FileTypes(src,src).getTypeNumber();
    if( fType>3 && fType<20 ) return isOk;

    boolean isFirstRec=true;
    String s="";
    int mbgTyp=1;
    String blk=src+"_blk";
    boolean isBlk=rmBlk(src,blk);
    if( isBlk ) src=blk;
    byte[][] sepA=new Copy().arrayCopy(sepa);

    Vector[] fNsA=getEdiFiles( src );
    int fCnt=fNsA[mbgTyp].size()/2;
    iUtil.rmFile(new File(dest));
    DataOutputStream outD=null;
    try{
      OutputStream outS=new FileOutputStream(dest);
      outD=new DataOutputStream(new BufferedOutputStream(outS));
      int msgC=0;
      while( msgC++<fCnt ) {
        Vector[] rsA=getFilesRecSt( getEdiFiles( src, fNsA, msgC ) );
        byte[] newSepBa=new byte[1];
        if( sep<1 ) sep='^';
        if( sep==13 ) sep='^';
        if( sep==10 ) sep='^';
        newSepBa[0]=sep;
        for( int i1=0,s1=rsA.length;i1<s1; i1++ ) {
          Vector rsVe=rsA[i1];
          Vector<byte[]> mbgVec=new Vector<byte[]>();
          // element and record delimiter in use
          byte[] delRecSt=getDelRecSt( rsVe );
          byte delRecSepDts=delRecSt[0];
          byte delRecSep=delRecSt[1];
          if( isFirstRec && (delRecSepDts==sep || delRecSep==sep) ) {
            if( (delRecSepDts==(byte)'^') || (delRecSep==(byte)'^') ) {
              sep='~'; newSepBa[0]=sep; // special
            }else{
              sep='^'; newSepBa[0]=sep; // normal
            }
          }
          int nC=0;
          for( int i2=0,s2=rsVe.size(); i2<s2; i2++ ) {
            if( nC++>500 ) { nC=0; Thread.sleep( 20L ); }
            // data element followed by its record separator
            byte[] dta=new Copy().arrayCopy( (byte[])rsVe.elementAt(i2++) );
            byte[] figBa=new Copy().arrayCopy((byte[])rsVe.elementAt(i2)); // sepRec
            if( !iAr.isSubEqual( UNA, dta ) ) dta=iUtil.trim(dta);
            // only first format line
            if( isFirstRec ) {
              isFirstRec=false;
              int ii=0;
              byte ba[] = new byte[3];
              for( int i3=0,s3=figBa.length;i3<s3; i3++ ) {
                if( figBa[i3]==10 ) continue;
                if( figBa[i3]!=13 ) ba[ii++]=figBa[i3]; // rm CR
              }
              if( ii==0 ) ba[ii++]=(byte)'~';
              byte b2[] = new byte[ii];
              for( int i3=0,s3=b2.length;i3<s3; i3++ ) b2[i3]=ba[i3];
              if( b2[0]!=sep && !isRs(b2[0]) )
                b2=newSepBa;
              sepA[0]=b2;
            }
            ln( mbgVec, dta, sepA[0], false ); // unravelled 1 file
          }
          nC=0;
          for( int i=0,n=mbgVec.size();i<n; i++ ) {
            if( nC++>500 ) { nC=0; Thread.sleep( 20L ); }
            byte[] outBa=(byte[])mbgVec.elementAt(i);
            outD.write( outBa, 0, outBa.length );
          }
        }
      }
      outD.flush(); outS.flush(); outD.close();
      isOk=true;
    }catch( Exception ex ) {
      isOk=false;
      s="setFileStNL:"+ex.toString();
      tX.text( s, true, null );
      try{ outD.close(); }catch( Exception ez ){}
    }
    if( isBlk ) iUtil.rmFile( new File( blk ) );
    return isOk;
  }

  /**
  * split the edi named in the first element of grpStA[0] into groups and
  * write each group to a file named src_n_grp, whose name is added to
  * grpStA[0]. grpStA[2] receives the group tags found.
  * @param grpStA typical first element holds file names, third receives
  *               the group tags
  * @param cntStA counts passed on to setCounts
  */
  public void setGroups( Vector[] grpStA, int[] cntStA ) {
    if( grpStA==null ) return;
    if( cntStA==null ) return;
    if( grpStA.length<3 ) return;
    if( cntStA.length<2 ) return;

    String srcS=(String)grpStA[0].elementAt(0);
    int fType=new FileTypes(srcS,srcS).getTypeNumber();
    if( fType>3 && fType<20 ) return;

    Vector typeVe=new Vector(); typeVe.addElement("");
    grpStA[2]=typeVe;

    Vector[] tAr=getEdiRecs( srcS, false, false );
    int tCnt=tAr[1].size() /2;
    int serV=0;
    if( tCnt==0 ) return;
    byte[][] fnt0Ba=new byte[tCnt][];
    for( int t0=0; t0<tCnt; t0++ ) {
      ByteArrayOutputStream byteO=null;
      try{
        byteO=new ByteArrayOutputStream();
        int offS=((Integer)tAr[1].elementAt(serV++)).intValue();
        int off=((Integer)tAr[1].elementAt(serV++)).intValue()+1;
        int nn=0;
        while( offS<off ) {
          if( nn++>500 ) { nn=0; Thread.sleep( 20L ); }
          byte[] byteA=new Copy().arrayCopy((byte[])tAr[2].elementAt(offS++));
          if( byteA.length>2 ) // don't write <CR>
            byteO.write( byteA, 0, byteA.length );
        }
        fnt0Ba[t0]=byteO.toByteArray(); byteO.close();
      }catch( Exception ex ) { try{ byteO.close(); }catch( Exception ez ){} return; }
    }

    Vector const1Ve=new Vector();
    for( int t0=0; t0<tCnt; t0++ ) {
      Vector[] tAr0=getEdiRecs( fnt0Ba[t0], false, true );
      int tCnt0=tAr0[5].size() /2;
      if( tCnt0>=2 ) {
        int serV0=0;
        byte[] rplBa, rpeBa;
        for( int i=0;i<tCnt0; i++ ) {
          ByteArrayOutputStream byteO0=null;
          try{
            byteO0=new ByteArrayOutputStream();
            int offS=((Integer)tAr0[5].elementAt(serV0)).intValue();
            int off=((Integer)tAr0[6].elementAt(serV0)).intValue()+1;
            serV0+=2;
            // first record as header
            rplBa=new Copy().arrayCopy((byte[])tAr0[2].elementAt(0));
            byteO0.write( rplBa, 0, rplBa.length );
            int nn0=0;
            while( offS<off ) {
              if( nn0++>500 ) { nn0=0; Thread.sleep( 20L ); }
              byte[] byteA=new Copy().arrayCopy((byte[])tAr0[2].elementAt(offS++));
              if( byteA.length>2 ) // don't write <CR>
                byteO0.write( byteA, 0, byteA.length );
            }
            // last record as trailer
            rpeBa=new Copy().arrayCopy( (byte[])tAr0[2].elementAt(tAr0[2].size()-1) );
            byteO0.write( rpeBa, 0, rpeBa.length );
            const1Ve.addElement( byteO0.toByteArray() ); byteO0.close();
          }catch( Exception ex ) { try{ byteO0.close(); }catch( Exception ez ){} return; }
        }
      }else{
        const1Ve.addElement(fnt0Ba[t0]);
      }
    }
    Vector constVe=new Vector();
    for( int t0=0; t0<const1Ve.size(); t0++ ) {
      Vector[] tAr0=getEdiRecs( new Copy().arrayCopy((byte[])const1Ve.elementAt(t0)),
                                false, true );
      int tCnt0=tAr0[3].size() /2;
      // number the distinct group tags
      Hashtable tagNums=new Hashtable();
      int cnt=0;
      for( int i=0,i0=1;i<tCnt0; i++,i0+=2 ) {
        String xst=(String)tAr0[3].elementAt(i0);
        Integer xtg=new Integer(xst.hashCode());
        Integer numI=(Integer)tagNums.get(xtg);
        if( numI == null ) {
          tagNums.put( xtg, new Integer(cnt++));
          typeVe.addElement(xst);
        }
      }
      ByteArrayOutputStream[] arrBat=new ByteArrayOutputStream[cnt];
      if( cnt>=2 ) {
        for( int i=0;i<arrBat.length; i++ ) {
          arrBat[i]=new ByteArrayOutputStream();
          byte[] mbgB=new Copy().arrayCopy( (byte[])tAr0[2].elementAt(0) );
          arrBat[i].write( mbgB, 0, mbgB.length );
          if( tAr0[5].size()>0 ) {
            byte[] mbg1B=new Copy().arrayCopy( (byte[])tAr0[2].elementAt(1) );
            arrBat[i].write( mbg1B, 0, mbg1B.length );
          }
        }
        int serV0=0;
        for( int i=0;i<tCnt0; i++ ) {
          try{
            int offS=((Integer)tAr0[3].elementAt(serV0)).intValue();
            int off=((Integer)tAr0[4].elementAt(serV0++)).intValue()+1;
            String xst=(String)tAr0[3].elementAt(serV0++);
            Integer xtg=new Integer(xst.hashCode());
            int xin=((Integer)tagNums.get(xtg)).intValue();

            int nn0=0;
            while( offS<off ) {
              if( nn0++>500 ) { nn0=0; Thread.sleep( 20L ); }
              byte[] byteA=new Copy().arrayCopy((byte[])tAr0[2].elementAt(offS++));
              if( byteA.length>2 ) { // don't write <CR>
                arrBat[xin].write( byteA, 0, byteA.length );
              }
            }
          }catch( Exception ex ) { return; }
        }
        for( int i=0;i<arrBat.length; i++ ) {
          if( tAr0[5].size()>0 ) {
            byte[] mbg22B=new Copy().arrayCopy( (byte[])tAr0[2].elementAt(tAr0[2].size()-2) );
            arrBat[i].write( mbg22B, 0, mbg22B.length );
          }
          byte[] mbg2B=new Copy().arrayCopy( (byte[])tAr0[2].elementAt(tAr0[2].size()-1) );
          arrBat[i].write( mbg2B, 0, mbg2B.length );
          constVe.addElement(new Copy().arrayCopy(arrBat[i].toByteArray()));
          try{ arrBat[i].close(); }catch( Exception ez ){}
        }
      }else{
        constVe.addElement(new Copy().arrayCopy((byte[])const1Ve.elementAt(t0)));
      }
    }

    for( int t=0; t<constVe.size(); t++ ) {
      Rfile rAcc=new Rfile();
      RandomAccessFile fil0=null;
      String dr0=srcS+"_"+(new Integer(t+1)).toString()+"_grp";
      boolean isOk=true;
      try{
        fil0=rAcc.getRaf(dr0,true);
        byte[] rslBa=setCounts( new Copy().arrayCopy( (byte[])constVe.elementAt(t) ),
                                grpStA, cntStA );
        fil0.write( rslBa, 0, rslBa.length );
        try{ fil0.length(); fil0.getFD().sync(); }catch(Exception e){}
        fil0.close(); grpStA[0].addElement(dr0);
      }catch( Exception ex ) {
        isOk=false;
      }
      if( fil0 != null ) rAcc.closeRfile( fil0, dr0 );
      if( !isOk ) return;
    }
    grpStA[2]=typeVe;
  }

  /**
  * adds the position and the content found by setLoc to results[vCnt].
  * @param grpSt    - take the content from the third element
  * @param segTg    - addressed seg tag, case sensitive
  * @param rec      - record to test
  * @param segTgRec - element separator, empty when records have none
  * @param pos      - record order
  * @param results  - receives position and content
  * @param vCnt     - index into results
   */
  public void setLoc( boolean grpSt, byte[] segTg, byte[] rec, byte[] segTgRec,
                      int pos, Vector[] results, int vCnt ) {
    int[] posA=new int[1];
    String rVt=setLoc( grpSt, segTg, rec, segTgRec, pos, posA );
    if( rVt==null ) return;
    results[vCnt].addElement( new Integer( posA[0] ) );
    results[vCnt].addElement( rVt );
  }

  /**
  * writes the position and the content found by setLoc to fv.
  * @param grpSt    - take the content from the third element
  * @param segTg    - addressed seg tag, case sensitive
  * @param rec      - record to test
  * @param segTgRec - element separator, empty when records have none
  * @param pos      - record order
  * @param fv       - receives position and content
  * @param offs     - offset into fv
  */
  public void setLoc( boolean grpSt, byte[] segTg, byte[] rec, byte[] segTgRec,
                      int pos, FileVect fv, int offs ) {
    int[] posA=new int[1];
    String rVt=setLoc( grpSt, segTg, rec, segTgRec, pos, posA );
    if( rVt==null ) return;
    fv.writeInt(posA[0],offs);
    fv.write(rVt,offs);
  }

  /**
  * returns the content of a record starting with the seg tag.
  * @param grpSt - take the content from the third element
  * @param segTg - addressed seg tag 'case sensitive'
  * @param rec   - record to test
  * @param sRec  - element separator, empty when records have none
  * @param pos   - record order
  * @param posA  - posA[0] receives pos when found
  * @return content found or null when the record does not match
   */
  public String setLoc( boolean grpSt, byte[] segTg, byte[] rec, byte[] sRec,
                        int pos, int[] posA ) {
    int aOfs=segTg.length;
    boolean ackflg=false;
    boolean isSepLess=false;
    if( sRec.length==0 ) {
      isSepLess=true;
      if( iAr.isEqual(rec,0,aOfs,ACR,0) ) ackflg=true;
      else if( iAr.isEqual(rec,0,aOfs,ZCR,0) ) ackflg=true;
    }
    if( !iAr.isEqual(rec,0,aOfs,segTg,0) ) return null;
    else if( !isSepLess && rec[aOfs]!=sRec[0] ) return null;
    String segS="";
    if( ackflg ) {
      if( rec.length>14 ) segS=new String( rec, 13, 2 );
    }else if( isSepLess ) {
      segS=new String(segTg);
    }else{
      byte[][] rB6=iAr.arrayToArrays( rec, sRec[0], aOfs, true );
      String[] srA=iAr.getStrings( rB6 );
      segS=srA[1];
      if( grpSt ) {
        String str=iUtil.stringToArray( srA[2], ':', 1, true )[0];
        segS=iUtil.stringToArray( str, '\'', 1, true )[0];
      }
    }
    posA[0]=pos;                                    // out
    return segS;
  }

  public void setIo( Io io ) { }


    public boolean setPartner (byte[][] wrk, byte[][] part) {
        byte[] senderQual=new Copy().arrayCopy(part[0]);
        byte[] senderId=new Copy().arrayCopy(part[1]);
        byte[] recipientQualifier=new Copy().arrayCopy(part[2]);
        byte[] recipientId=new Copy().arrayCopy(part[3]);
        byte[] appInterchSenderId=new Copy().arrayCopy(part.length>4 && part[4].length>0?part[4]:senderId);
        byte[] appInterchRecipientId=new Copy().arrayCopy(part.length>5 && part[5].length>0?part[5]:recipientId);
        byte[] elemSep=new byte[1];
        byte[] partSep=new byte[] {':'};
        boolean isOk=false;
        int minLen=wrk[0].length;
        minLen=(minLen>160?160:minLen);
        for (int i=0;i<minLen;i++) {if (wrk[0][i]==0) {minLen=-1;}}
        if (minLen <0) {return isOk;}
        byte[] s1=new Copy().arrayCopy(wrk[0],0,minLen);
        try  {
            if (iAr.isSubEqual(EdiTag.ISA,s1)) {
                elemSep=new Copy().arrayCopy(s1,3,1);
                byte[][] aElem=iAr.arrayToArrays(s1,elemSep[0],17,true);
                if (senderQual.length>0) {
                    s1=setElem(s1,elemSep,aElem[5],iAr.padArray(senderQual,2),aElem,5);
                    aElem=iAr.arrayToArrays(s1,elemSep[0],17,true);
                }
                if (senderId.length>0) {
                    s1=setElem(s1,elemSep,aElem[6],iAr.padArray(senderId,15),aElem,6);
                    aElem=iAr.arrayToArrays(s1,elemSep[0],17,true);
                }
                if (recipientQualifier.length>0) {
                    s1=setElem(s1,elemSep,aElem[7],iAr.padArray(recipientQualifier,2),aElem,7);
                    aElem=iAr.arrayToArrays(s1,elemSep[0],17,true);
                }
                if (recipientId.length>0) {
                    s1=setElem(s1,elemSep,aElem[8],iAr.padArray(recipientId,15),aElem,8);
                }
                isOk=true;
            } 
            else if (iAr.isSubEqual(EdiTag.BG,s1)) {
                elemSep=new Copy().arrayCopy(s1,2,1);
                byte[][] aElem=iAr.arrayToArrays(s1,elemSep[0],8,true);
                if (senderId.length>0) {
                    s1=setElem(s1,elemSep,aElem[3],senderId,aElem,3);
                    aElem=iAr.arrayToArrays(s1,elemSep[0],8,true);
                }
                if (recipientId.length>0) {
                    s1=setElem(s1,elemSep,aElem[4],recipientId,aElem,4);
                }
                isOk=true;
            } 
            else if (iAr.isSubEqual(EdiTag.STX,s1)) {
                elemSep[0]=(byte)'+';
                byte[][] aElem=iAr.arrayToArrays(s1,elemSep[0],3,true);
                byte[] q={(byte)'\'',(byte)'+',(byte)':',(byte)'?',};
                byte[] oneS=getEdifactPart(aElem[1],1,q);
                byte[] twoS=getEdifactPart(aElem[2],1,q);
                byte[] oneN=getEdifactPart(aElem[1],2,q);
                byte[] twoN=getEdifactPart(aElem[2],2,q);
                oneS=(oneN.length>0?iAr.append(oneS,partSep,oneN):oneS);
                twoS=(twoN.length>0?iAr.append(twoS,partSep,twoN):twoS);
                senderId=(senderQual.length>0?iAr.append(senderId,partSep,senderQual):senderId);
                recipientId=(recipientQualifier.length>0?iAr.append(recipientId,partSep,recipientQualifier):recipientId);
                if (senderId.length>0) {
                    s1=setElem(s1,elemSep,oneS,senderId,aElem,1);
                    aElem=iAr.arrayToArrays(s1,elemSep[0],3,true);
                }
                if (recipientId.length>0) {
                    s1=setElem(s1,elemSep,twoS,recipientId,aElem,2);
                }
                isOk=true;
            } 
            else if (minLen>69 && iAr.isSubEqual(EdiTag.ICS,s1)) {
                if (senderQual.length==0) {senderQual=new Copy().arrayCopy(s1,31,2);}
                if (senderId.length==0) {senderId=new Copy().arrayCopy(s1,33,15);}
                if (recipientQualifier.length==0) {recipientQualifier=new Copy().arrayCopy(s1,14,2);}
                if (recipientId.length==0) {recipientId=new Copy().arrayCopy(s1,16,15);}
                byte[] sOne=new Copy().arrayCopy(s1,0,14);
                byte[] sTwo=new Copy().arrayCopy(s1,48,s1.length-48);
                s1=iAr.append(sOne,iAr.padArray(recipientQualifier,2),iAr.padArray(recipientId,15));
                s1=iAr.append(s1,iAr.padArray(senderQual,2),iAr.padArray(senderId,15));
                s1=iAr.append(s1,sTwo);
                isOk=true;
            }   
            else if (minLen>39 && 35==(s1[0])) {
                if (senderId.length==0) {senderId=new Copy().arrayCopy(s1,1,8);}
                if (recipientId.length==0) {recipientId=new Copy().arrayCopy(s1,30,8);}
                byte[] sOne=new Copy().arrayCopy(s1,0,1);
                byte[] sTwo=new Copy().arrayCopy(s1,9,21);
                byte[] sThree=new Copy().arrayCopy(s1,38,s1.length-38);
                s1=iAr.append(sOne,iAr.padArray(senderId,8),sTwo);
                s1=iAr.append(s1,iAr.padArray(recipientId,8),sThree);
                isOk=true;
            }   
            else if (iAr.isSubEqual(EdiTag.UNA,s1) || iAr.isSubEqual(EdiTag.UNB,s1)) {
                elemSep[0]=(byte)'+';
                // separators announced in UNA are only used to parse the UNB segment
                byte[] compSep=new byte[] {(byte)':'};
                byte[] decSep=new byte[] {(byte)'?'};
                byte[] aUnb=s1;
                if (iAr.isSubEqual(EdiTag.UNA,s1)) {
                    elemSep[0]=s1[4];
                    compSep[0]=s1[3];
                    decSep[0]=s1[6];
                    int unbPos=iAr.indexOf(s1,EdiTag.UNB);
                    if (unbPos>0) {
                        aUnb=new Copy().arrayCopy(s1,unbPos,s1.length-unbPos);
                    }
                }
                byte[] q={(byte)'\'',elemSep[0],compSep[0],decSep[0],};
                byte[][] aElem=getEdifactArrays(aUnb,true,15,q);
                byte[] sdelQual=getEdifactPart(aElem[2],1,q);
                byte[] sdelId=getEdifactPart(aElem[2],2,q);
                byte[] recQual=getEdifactPart(aElem[3],1,q);
                byte[] recId=getEdifactPart(aElem[3],2,q);
                sdelQual=(sdelId.length>0?iAr.append(sdelQual,partSep,sdelId):sdelQual);
                recQual=(recId.length>0?iAr.append(recQual,partSep,recId):recQual);
                senderId=(senderQual.length>0?iAr.append(senderId,partSep,senderQual):senderId);
                recipientId=(recipientQualifier.length>0?iAr.append(recipientId,partSep,recipientQualifier):recipientId);
                if (senderId.length>0) {
                    s1=setElem(s1,elemSep,sdelQual,senderId,aElem,2);
                    aElem=getEdifactArrays(aUnb,true,15,q);
                }
                if (recipientId.length>0) {
                    s1=setElem(s1,elemSep,recQual,recipientId,aElem,3);
                }
                isOk=true;
            }
            else if (iAr.isSubEqual(EdiTag.GS,s1)) {
                elemSep=new Copy().arrayCopy(s1,2,1);
                byte[][] aElem=iAr.arrayToArrays(s1,elemSep[0],9,true);
                if (senderId.length>0) {
                    s1=setElem(s1,elemSep,aElem[2],appInterchSenderId,aElem,2);
                    aElem=iAr.arrayToArrays(s1,elemSep[0],9,true);
                }
                if (recipientId.length>0) {
                    s1=setElem(s1,elemSep,aElem[3],appInterchRecipientId,aElem,3);
                }
                isOk=true;
            } 
            else if (iAr.isSubEqual(EdiTag.CLM,s1)) {
                if (senderId.length==0) {senderId=new Copy().arrayCopy(s1,7,4);}
                if (recipientId.length==0) {recipientId=new Copy().arrayCopy(s1,12,9);}
                byte[] sOne=new Copy().arrayCopy(s1,0,7);
                byte[] sTwo=new Copy().arrayCopy(s1,11,1);
                byte[] sThree=new Copy().arrayCopy(s1,21,s1.length-21);
                s1=iAr.append(sOne,iAr.padArray(senderId,4),sTwo);
                s1=iAr.append(s1,iAr.padArray(recipientId,9),sThree);
                isOk=true;
            }   
        } catch (Exception ee) { isOk=false;}
        if (isOk) {wrk[1]=new Copy().arrayCopy(s1);}
        return isOk;
    }
    public byte[] setRec (byte[][] msgArray, byte[] tsep, byte[] msgEnd) {
        byte[] mesgOut=new byte[0];
        try {
            int i=0;
            for (;i<msgArray.length-1;i++) {
                mesgOut=iAr.append(mesgOut,msgArray[i], tsep);
            }
            mesgOut=iAr.append(mesgOut,msgArray[i], msgEnd);
        } catch (Exception e) {}
        return new Copy().arrayCopy(mesgOut);
    }  
    public byte[] setSegTerm (String st) {
        String[] sa = iUtil.stringToArray(st,',',0,false);
        byte[] bte = new byte[sa.length];
        for (int i=0; i<sa.length; i++) {
            bte[i]=126;
            try {bte[i]=(byte) (new Integer(sa[i]).intValue()&0xFF);} 
            catch (Exception e) {}
        }
        return new Copy().arrayCopy(bte);
    }

    public void sortCtrl (String tdir, String pat, String[] ext, int sizeLimit, FileVect out) {
        Io io=new Io();
        IoFile ioF = null;String s1=null;
        String dir=tdir;
        String pattern= pat;
        int siLimit=sizeLimit;
        if (sizeLimit<1) {siLimit=2200;}
        final String tmpFile=tdir+Long.toString(System.currentTimeMillis())+"_z_plst";
        Vector tmpFiles = new Vector();
        try {
            String[] fM = {"_pack","_plst","_idx","_vct"};
            ext=iUtil.append(ext, fM);
            String[] params = {pattern, tmpFile, null};
            int[] params1 = {-1,       0,        -1,                -1};
            boolean[] params2 = {true, true, false};
            iUtil.getFiles(dir, params, ext, params1, params2, null);
            File fi=new File(tmpFile);
            if (fi!=null && fi.isFile() && fi.length()>0) {
                long[] offs = io.getOffL(tmpFile);
                ioF= io.openIoFile(tmpFile);
                int pt=0;
                Vector vvt = new Vector();
                // split the file list into chunks of at most siLimit entries
                while ((s1=io.readLineFile(ioF, offs)) != null) {
                    if (null!=s1 && s1.length()>0) {
                        vvt.addElement(s1);
                        if (vvt.size()== siLimit) {
                            String s2 = dir+"z"+Long.toString(System.currentTimeMillis())+"_"+Integer.toString(pt++)+"_z_plst";
                            tmpFiles.addElement(s2);
                            io.writeInputFile(s2, vvt);
                            vvt=new Vector();
                        }
                    }
                }                     
                if (vvt.size()>0) {
                    String s2 = dir+"z"+Long.toString(System.currentTimeMillis())+"_"+Integer.toString(pt++)+"_z_plst";
                    tmpFiles.addElement(s2);
                    io.writeInputFile(s2, vvt);
                    vvt=new Vector();
                }
            }
        } catch (Exception e){} 
        try {if (ioF!=null) {ioF.close();}} catch (Exception e) {} 
        iUtil.rmFile(new File (tmpFile));
        for (int pt=0; pt< tmpFiles.size(); pt++ ) {
            String ss=(String) tmpFiles.elementAt(pt);
            Vector v = new Vector();
            io.readInputFile(ss, v);
            iUtil.rmFile (new File(ss));
            boolean error=false;

            new FileTypes();
            Vector vs=new Vector();
            Vector vi=new Vector(); 
            Vector vo=new Vector();
            FileTypes ft = new FileTypes();
            try {
                for (int pz=0;pz<v.size();pz++) {
                    s1=(String)v.elementAt(pz);
                    String pfName=dir+s1;
                    boolean ctrlFile=false;
                    ft.getType(pfName,pfName);
                    int typeNum=ft.getTypeNumber();

                    if (typeNum>9 && typeNum<20) {ctrlFile=true;}
                    if (ctrlFile) {
                        int[] ia={0,pz};
                        vs.addElement(new Copy().arrayCopy(ia));
                        vi.addElement(s1);
                        continue;
                    }
                    int fLen=(int) (new File(pfName)).length();
                    int fltd=fLen;
                    byte[] b=new byte [(fltd>300?300:fltd)];
                    Rfile rf=new Rfile ();
                    RandomAccessFile ra=null;
                    try {
                        ra=rf.getRaf(pfName,false);
                        ra.readFully(b);
                    } catch (Exception e) {}  
                    finally {if (ra!=null) {rf.closeRfile(ra,pfName);}  
                    }
                    String[] temp=getPartner (b,false,false);
                    String sCntrlNr=temp[4];
                    int cntrlNrI=0;
                    try {
                        if (sCntrlNr.length()>0) {cntrlNrI=new Integer(iUtil.unPadNum(sCntrlNr)).intValue();}
                    }
                    catch (Exception e) {cntrlNrI=0;}
                    int[] ia={cntrlNrI,pz};
                    vs.addElement(new Copy().arrayCopy(ia));
                    vi.addElement(s1);
                }
                // order the entries by ascending control number
                int smallPz=0;
                for(;vs.size()>0;) {
                    smallPz=0;
                    int minCtrlNr=((int[])vs.elementAt(smallPz))[0];
                    for(int i=1;i<vs.size();i++) {
                        int e2=((int[])vs.elementAt(i))[0];
                        if (e2<minCtrlNr) {
                            smallPz=i;
                            minCtrlNr=e2;
                        }
                    }
                    vo.addElement(new Copy().arrayCopy(((int[])vs.elementAt(smallPz))));
                    vs.removeElementAt(smallPz);    
                }
            } catch (Exception e) {
                error=true;
                tX.text("EdiMbg.sortCtrl ee:"+e.toString(),true,null);
            }
            if (0==vi.size() || error) {
                for (int pz=0;pz<v.size();pz++) { 
                    s1=(String)v.elementAt(pz);
                    out.write(s1,0);
                }
            }
            else {
                for (int pz=0;pz<vo.size();pz++) { 
                    int pnr=((int [])vo.elementAt(pz))[1];
                    s1=(String)vi.elementAt(pnr);
                    out.write(s1,0);
                }
            }
        }
    }


    public void sortCtrl (String tdir, String pat, String[] ext, int sizeLimit, Vector v) {
        Vector files=new Vector();
        iUtil.getFiles(tdir, pat, ext, sizeLimit, false, files);
        
        if (files.size()==0) {
            v.setSize(0);
            v.trimToSize();
            return;
        }       
        
        boolean error=false;

        new FileTypes();
        Vector vs=new Vector();
        Vector vi=new Vector(); 
        Vector vo=new Vector();
        FileTypes ft = new FileTypes();
        String s1=null;
        try {
            for (int pz=0;pz<files.size();pz++) {
                s1=(String)files.elementAt(pz);
                String pfName=tdir+s1;
                boolean ctrlFile=false;
                ft.getType(pfName,pfName);
                int typeNum=ft.getTypeNumber();

                if (typeNum>9 && typeNum<20) {ctrlFile=true;}
                if (ctrlFile) {
                    int[] ia={0,pz};
                    vs.addElement(new Copy().arrayCopy(ia));
                    vi.addElement(s1);
                    continue;
                }
                int fLen=(int) (new File(pfName)).length();
                int fltd=fLen;
                byte[] b=new byte [(fltd>300?300:fltd)];
                Rfile rf=new Rfile ();
                RandomAccessFile ra=null;
                try {
                    ra=rf.getRaf(pfName,false);
                    ra.readFully(b);
                } catch (Exception e) {}  
                finally {if (ra!=null) {rf.closeRfile(ra,pfName);}  
                }

                String[] temp=getPartner (b,false,false);
                String sCntrlNr=temp[4];
                int cntrlNrI=0;
                try {if (sCntrlNr.length()>0) {cntrlNrI=new Integer(iUtil.unPadNum(sCntrlNr)).intValue();}}
                catch (Exception e) {cntrlNrI=0;}
                int[] ia={cntrlNrI,pz};
                vs.addElement(new Copy().arrayCopy(ia));
                vi.addElement(s1);
            }
            
            // order the entries by ascending control number
            int smallPz=0;
            for(;vs.size()>0;) {
            smallPz=0;
                int minCtrlNr=((int[])vs.elementAt(smallPz))[0];
                for(int i=1;i<vs.size();i++) {
                    int e2=((int[])vs.elementAt(i))[0];
                    if (e2<minCtrlNr) {
                        smallPz=i;
                        minCtrlNr=e2;
                    }
                }
                vo.addElement(new Copy().arrayCopy(((int[])vs.elementAt(smallPz))));
                vs.removeElementAt(smallPz);            
            }
        } catch (Exception e) {
            error=true;
            tX.text("EdiMbg.sortCtrl ee:"+e.toString(),true,null);
        }
        v.setSize(0);
        if (0==vi.size() || error) {
            for (int pz=0;pz<files.size();pz++) {v.addElement(((String)files.elementAt(pz)));}
        }
        else {
            for (int pz=0;pz<vo.size();pz++) {
                int pnr=((int [])vo.elementAt(pz))[1];
                v.addElement(((String)vi.elementAt(pnr)));
            }
        }
        v.trimToSize();
    }
    public void sortCtrl (String tdir, String pat, String[] ext, Vector v) { 
        sortCtrl(tdir, pat, ext, 2200, v);
    }

//
//	File: EdiMbg.java
// 
 
//
//	Split message batch into one file per message
// 
public Vector splitMbg(String xpath, boolean oSplit)
{
 Vector v = new Vector();
 v.addElement(new Boolean(false));
 v.addElement(new Boolean(false));
 v.addElement(null);
 v.addElement(new Integer(0));
 v.addElement("");
 try
 {
  iUtil.separatePath(xpath);
  String curPath = iUtil.filePath;
  boolean hasMsgFile = false;

  Vector[] vv = getEdiRecs(xpath, oSplit);
  byte[][] byv = null;
  if (vv[0].size() > 0)
  {
   hasMsgFile = true;
   ByteArrayOutputStream bbb = new ByteArrayOutputStream();
   
   int jj = 1;
   if (vv[0].size() > 2) jj = 3; // more than 2 rows: use the first 3

   for (int j = 0; j < jj; ++j)
   {
    byte[] byt = (byte[])vv[0].elementAt(j);
	byt = new Copy().arrayCopy(byt);

    bbb.write(byt,0,byt.length);
   }
   byv = getMsgPartner(bbb.toByteArray(), false, false);
   bbb.close();
  }
  v.setElementAt(new Boolean(hasMsgFile),0);

  boolean hasMsg = false;
  if (vv[0].size() > 2) hasMsg = true;
  v.setElementAt(new Boolean(hasMsg),1);
  v.setElementAt(vv[0],2);

  int subCnt = vv[1].size() / 2;
  v.setElementAt(new Integer(subCnt),3);

  for (int i = 0, kk = 0, k = 0; k < subCnt; ++k)
  {
   // make file for each
   int ki = ((Integer)vv[1].elementAt(i++)).intValue();
   int kf = ((Integer)vv[1].elementAt(i++)).intValue();
   kf += 1;

   byte[] byz = (byte[])vv[2].elementAt(ki++);
   byz = new Copy().arrayCopy(byz);

   String sx = null;
 
   ByteArrayOutputStream bbb = new ByteArrayOutputStream();

   int ki2 = ki;
   if ((ki+1) < kf) ki2 = ki+2;  // include the next two rows when available
   for (int l = ki - 1; l < ki2; ++l)
   {
    byte[] byt = (byte[])vv[2].elementAt(l);
	byt = new Copy().arrayCopy(byt);
    bbb.write(byt,0,byt.length);
   }
   byte[][] byp;
   if (hasMsgFile == false)
   {
    byv = getMsgPartner(bbb.toByteArray(), false, false);
    byp = byv;
   }
   else
   {
    byp = getMsgPartner(bbb.toByteArray(), false, false);
   }
   bbb.close();

   sx = new String(byv[4]);
   sx = iUtil.stripChar(sx, '.');
   sx = iUtil.stripChar(sx,' ');
   sx = iUtil.stripChar(sx,'_');

   sx = "m"+sx+"_"+iUtil.padInt((kk+1), 3)+".dat";

   String outFile = curPath+sx;

   Rfile rf = new Rfile();
   RandomAccessFile outRaf = null;

   try
   {
    outRaf = rf.getRaf(outFile, true);
    outRaf.write(byz, 0, byz.length);

    int l = 0;
    while (ki < kf)
    {
     if (l++ > 500)
	 {
	  l = 0;
      Thread.sleep(20);
	 }

     byte[] byt = (byte[])vv[2].elementAt(ki++);
	 byt = new Copy().arrayCopy(byt);

	 outRaf.write(byt,0,byt.length);
    }
   }
   catch (Exception e) {;}
   if (outRaf != null) rf.closeRfile(outRaf, outFile);

   v.addElement(outFile);
   v.addElement("||"+(new String(byp[0]))+"|"+(new String(byp[1]))+"|"+(new String(byp[2]))+"|"+(new String(byp[3]))+"|"+(new String(byp[4])));

   ++kk;

  }
  
 }
 catch (Exception e) {tX.text("splitMbg:"+e.toString(), true, null);}

 return v;

}
//
//	Strip cr/nl
// 
public void stripCrNl(String tfn, boolean oStripNl)
{
 DataInputStream  dis = null;
 BufferedOutputStream bos = null;
 try
 {
  File fx = new File(tfn);
  int slen = (int)fx.length();

  FileInputStream fis = null;
  fis = new FileInputStream(tfn);
  dis = new DataInputStream(new BufferedInputStream(fis));
  
  byte[] byt = new byte[slen];
  dis.readFully(byt); // read all into byt
  dis.close();
  dis = null;

  byte[] bt2 = new byte[byt.length];

  int ocnt = 0;
  int icc = 0;

  for (int i = 0; i < bt2.length; ++i)
  {
   if (icc++ > 15000)
   {
	icc = 0;
    Thread.sleep(20);  // give others a break
   }

   if (oStripNl)
   {
    if (byt[i] != (byte)13 && byt[i] != (byte)10) bt2[ocnt++] = byt[i];
   }
   else
   {
    if (byt[i] != (byte)13)
	{
     bt2[ocnt++] = byt[i];
	}
	else
	{
     if ((i+1) < bt2.length)
	 {
	  if (byt[i+1] == (byte)10) ++i;  // skip the following newline
	 }
    }
   }
  }
  byt = null;
  fis = null;

  OutputStream fos = new FileOutputStream(tfn);
  bos = new BufferedOutputStream(fos);
  bos.write(bt2, 0, ocnt);
  bos.flush();
  fos.flush();
  bos.close();
 }
 catch (Exception se)
 {
  try { dis.close(); } catch (Exception e) {;}
  try { bos.close(); } catch (Exception e) {;}
 }
}
//
//	Trim
// 
public String trim(String s, char c)
{
 if (s == null) s = "";

 int si = s.length();

 if (si > 0)
 {
  int kk = si;

  while (kk > 0)
  {
   if (s.charAt(kk-1) != c) break;
   --kk;
  }
  if (kk < s.length())
  {
   s = s.substring(0,kk);
  } 
 }
 return s;
}
//
//	Trim
// 
public byte[] trim(byte[] ba, byte c)
{
 byte[] bb = new byte[0];
 
 if (ba == null) ba = new byte[0];
 
 int si = ba.length;

 if (si > 0)
 {
  int kk = si;

  while (kk > 0)
  {
   if (ba[kk-1] != c) break;
   --kk;
  }
  
  bb = new byte[kk];

  for (int i = 0; i < kk; ++i)
  {
   bb[i] = ba[i];
  }
 }
 return new Copy().arrayCopy(bb);
}
//
//	Trim block
// 
public void trimBlk(String tfn, String outFile, int blkSize)
{
 Rfile rf = new Rfile();
 RandomAccessFile inRaf = null;
 RandomAccessFile outRaf = null;
 try
 {
  byte[] byt = null;

  inRaf = rf.openRfile(tfn);
  outRaf = rf.openRfile(outFile);
 
  while ((byt = rf.read(inRaf, blkSize)) != null)
  {
   byt = iAr.trim(byt);

   rf.writeRfile(outRaf, byt, true);

  }
 }
 catch (Exception e) {;}
 if (inRaf != null) rf.closeRfile(inRaf);
 if (outRaf != null) rf.closeRfile(outRaf);
}
//end of class
}
