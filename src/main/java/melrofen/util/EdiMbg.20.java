package melrofen.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

//
//	File: EdiMbg.java
// 
public class EdiMbg implements EdiTag, XmlType
{
 Util    iUtil = null;
 Txt     tX    = new Txt();
 Array   iAr   = new Array();
 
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
} //end of class
