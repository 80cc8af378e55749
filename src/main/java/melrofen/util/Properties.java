/*
 * Reads and rewrites simple "name=value#remark" property files, one entry per line, with lines
 * starting with "#" or "REM " treated as remarks. openPropFile opens a file into eMf, which
 * getText and setPairsCsv then read in 4096-byte chunks and split into lines, and closePropFile
 * releases it. getRem and getLine split one line into name, value and remark, setPair applies the
 * optional name filter in lmt, and setLine joins the parts back into a line. setVars ties these
 * together: it reads the current pairs, drops those matching the new entries and rewrites the file
 * through updatePropFile, which moves all remark lines to the top of the file.
 */
package melrofen.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Vector;

public class Properties
{
 Txt tX;

 /**
  * When false, names are lowercased before getVars and setVars compare them, so "Port" and "port"
  * match.
  */
 boolean usecase = false; /* false=case insensitive */
 /**
  * File opened by openPropFile; getLength, getText and setPairsCsv read from it, so one of the
  * open calls must come first.
  */
 MemFile eMf = null;
 Util iUtil = null;
 /**
  * Only whether a name is a key matters: setPair skips names that are absent, but the values are
  * cast to Integer. closePropFile resets it to null, so a limit lasts only until the next close.
  */
 Hashtable lmt = null; /* limits for what setPair returns */
 /**
  * Name of the file most recently opened by openPropFile.
  */
 String pname = "";

 public Properties()
  {
   tX = new Txt();
   iUtil = new Util();
  }

 public Properties(Util util)
  {
   tX = new Txt();
   iUtil = util;
  }

 public Properties(boolean usecase)
  {
   tX = new Txt();
   this.usecase = usecase;
   iUtil = new Util();
  }

 /**
  * Besides closing eMf, this drops any limit set by setLimit.
  */
 public void closePropFile()
  {
   if (eMf!=null)
    {
     eMf.close(false);
     eMf = null;
    }
   lmt = null;
  }

 /**
  * Tries aName first and falls back to bName only when the first attempt returns false and bName
  * is non-empty.
  */
 public boolean createPropFile(String aName,String bName,String txt[])
  {
   boolean retval = false;
   try
    {
     retval = createPropFile(aName,txt);
     if (retval==false && (bName!=null && bName.length()>0))
      {
       retval = createPropFile(bName,txt);
      }
    }
   catch (Exception e)
    { }
   return retval;
  }

 /**
  * Writes a new file whose lines are the given texts, each prefixed with "# ", followed by one
  * blank line. An existing file is never overwritten, and in that case the result is false.
  */
 private boolean createPropFile(String fName,String txt[])
  {
   BufferedWriter bw = null;
   boolean retval = false;

   try
    {
     File aF = new File(fName);
     if (aF.isFile()==false)
      {
       bw = new BufferedWriter(new FileWriter(fName));

       String ays = "";
       for (int j=0;j<txt.length;j++)
        {
         ays = "# " + txt[j];
         bw.write(ays,0,ays.length());
         bw.newLine();
        }
       bw.newLine();
       bw.close();

       /* does file exist and able to write? */
       aF = new File(fName);
       // Success means the file exists afterwards and is writable, not merely that the writes did
       // not throw.
       if (aF.isFile()==true && aF.canWrite()==true)
        retval=true;
      }
    }
   catch (Exception e)
    {
     try
      {
       bw.close();
      }
     catch (Exception ee)
      { }
    }
   return retval;
  }

 /**
  * Returns 0 when no file is open, because the exception from the null eMf is swallowed.
  */
 public long getLength()
  {
   long retval = 0;
   try
    {
     retval = eMf.length();
    }
   catch (Exception e)
    { }
   return retval;
  }

 /**
  * Only the first three of the six slots are filled by getLine; the rest stay "".
  */
 public String[] getLine(String text)
  {
   String retval[] = {"","","","","",""};
   getLine(text,retval);
   Copy iC = new Copy();
   String yval[] = iC.arrayCopy(retval);
   return yval;
  }

 /**
  * Splits a line into retval[0] name, retval[1] value and retval[2] remark. For example, size=10 #
  * max gives "size", "10" and "max", while name = "a#b" # note gives "name", "\"a#b\"" and "note",
  * because a quoted value may contain "#".
  */
 public void getLine(String text,String retval[])
  {
   String atext = text;
   String ctext = "";

   int ix = -1;
   int jx = atext.length();
   // Finds the first "=" that comes before any "#"; setting i to jx ends the loop early.
   for (int i=0;i<jx;i++)
    {
     char achar = atext.charAt(i);
     if (achar=='=')
      {
       ix = i;
       i = jx;
      }
     else if (achar=='#')
      {
       i = jx;
      }
    }

   // With no "=", retval[0] keeps whatever the caller put there, and the whole line is parsed as
   // value and remark.
   if (ix>-1)
    {
     retval[0] = atext.substring(0,ix).trim();
     atext = atext.substring(ix+1,jx);
    }

   /* find the comment position if there is one */

   jx = atext.length();
   boolean found = false;
   // The value counts as quoted only when its first non-space character is a double quote.
   for (int i=0;i<jx;i++)
    {
     char achar = atext.charAt(i);
     if (achar!=' ')
      {
       if (achar=='"')
        found = true;
       i = jx;
      }
    }

   String parse[] = {"",""};
   if (found==true)
    {
     /* parsing for quoted string */

     /* look bakwards for quote */
     int saveq = jx;
     found = false;
     // Scans from the end. Once a "#" has been seen, the next quote to the left, if it is not the
     // opening quote, is taken as the closing quote. In ` "a#b" # note` the "#" before "note" is
     // seen first, so the quote after b closes the value.
     for (int i=saveq-1;i>-1;i--)
      {
       char achar = atext.charAt(i);
       if (achar=='#')
        found = true;
       else if (achar=='"' && found==true && i>atext.indexOf('"'))
        {
         saveq = i;
         i = -1;
        }
      }

     if (found==true && saveq<jx)
      {
       /* there is a comment */
       parse[0] = atext.substring(0,saveq+1);
       // The remark starts after the first "#" following the closing quote, so a "#" inside the
       // quotes stays in the value.
       parse[1] = atext.substring(atext.indexOf('#',saveq)+1,jx);
      }
     else
      {
       /* no comment */
       parse[0] = atext;
      }
    }
   else
    {
     /* parsing out the comment */

     int savex = atext.indexOf("#");
     // Unquoted values end at the first "#", e.g. ` 10 # max` gives value " 10 " and remark " max
     // " before trimming.
     if (savex>-1)
      {
       parse[0] = atext.substring(0,savex);
       parse[1] = atext.substring(savex+1,jx);
      }
     else
      {
       parse[0] = atext;
      }
    }

   atext = parse[0].trim();
   ctext = parse[1].trim();

   retval[1] = atext;
   retval[2] = ctext;
  }

 /**
  * Sets retval[2] to the remark marker found ("#", "REM " or ""). For a remark, retval[0] is ""
  * and retval[1] is the trimmed text after the marker; otherwise retval[0] is the original line
  * and retval[1] is "".
  */
 public void getRem(String text,String retval[])
  {
   String atext = text;

   boolean isrem = true;
   String ay1 = "#";
   atext = atext.trim();
   int temp = atext.indexOf(ay1);
   if (temp==0)
    {
     isrem = false;
     retval[0] = "";
     retval[1] = atext.substring(1,atext.length()).trim();
    }

   if (isrem==true)
    {
     ay1 = "REM ";
     // The "REM " test runs on the text after iUtil.textToUpper, and the marker includes the
     // space, so "REMARK" alone is not a remark.
     temp = iUtil.textToUpper(atext).indexOf(ay1);
     if (temp == 0)
      {
       isrem = false;
       retval[0] = "";
       retval[1] = atext.substring(temp+4,atext.length()).trim();
      }
    }

   // Blank lines also land here, with retval[0] as the empty or blank original text, which callers
   // treat as "not an entry".
   if (isrem==true)
    {
     ay1 = "";
     retval[0] = text;
     retval[1] = "";
    }

   retval[2] = ay1;
  }

 /**
  * Returns every non-empty line of the file as a raw String, opening aName with afname as fallback
  * and closing the file again afterwards. Any earlier open file is closed first, which also clears
  * the limit.
  */
 public Vector getText(String fname,String afname)
  {
   Vector ay1Vx = new Vector();
   try
    {
     closePropFile();
     boolean isgood = openPropFile(fname,afname);

     if (isgood==true)
      {
       try
        {
         int srcbuf = 4096;
         int begx = 0;
         int temp = 0;
         byte buf[] = new byte[srcbuf];
         String ays = "";

         /* read file */
         temp = (int) eMf.length();
         int ix = 0;
         int vbyte = 0;
         // Reads the file in chunks of at most srcbuf bytes. For example, a 5000-byte file is read
         // as 4096 bytes and then 904 bytes.
         for (ix = 0;ix<temp;ix+=vbyte)
          {
           if ((srcbuf < temp - ix))
            vbyte = srcbuf;
           else
            vbyte = temp - ix;
           eMf.readFully(buf,0,vbyte);

           /* parse file data into records */
           for (int i=0;i<vbyte;i++)
            {
             // A byte ends a line if it is CR or LF, or if it is the last byte of the file.
             if (buf[i]!=10 && buf[i]!=13 && ix+i+1!=temp)
              {
               /* end of buffer inside a line: keep the partial line */
               if (i + 1 == vbyte)
                {
                 // A line cut by the chunk boundary is carried in ays and completed with the next
                 // chunk.
                 String tbuf = new String(buf,begx,vbyte-begx);
                 ays = ays + tbuf;
                }
              }
             else
              {
               int endx = i;
               // At end of file the last byte belongs to the line; a CR or LF does not. A CR LF
               // pair yields an empty second line, which the length check below skips.
               if (buf[i]!=10 && buf[i]!=13)
                endx = i + 1;
               if (endx - begx > 0)
                {
                 String tbuf = new String(buf,begx,endx-begx);
                 ays = ays + tbuf;
                }
               if (ays.length()>0)
                {
                 ay1Vx.addElement(ays);
                }
               ays = "";
               begx = i + 1;
              }
            }
           // Each new chunk starts filling buf from index 0.
           begx = 0;
          }
         // Holds any leftover text after the loop so that it is not lost.
         if (ays.length()>0)
          {
           ay1Vx.addElement(ays);
          }
        }
       catch (Exception ee)
        {
         String msg = "Properties.getText ee:" + ee.toString();
         tX.text(msg,true,null);
        }
       closePropFile();
      }
    }
   catch (Exception e)
    {
     String msg = "Properties.getText:" + e.toString();
     tX.text(msg,true,null);
    }

   return ay1Vx;
  }

 /**
  * Returns one Vector per requested name, in the order of tsv, each holding the CSV fields of
  * every line with that name: name, value, remark, byte offset and line length. Only fname is
  * tried, with no fallback.
  */
 public Vector[] getVars(String fname,String tsv[])
  {
   String ays = "";
   Vector retval[] = new Vector[tsv.length];
   for (int i=0;i<tsv.length;i++)
   retval[i] = new Vector();

   // Lowercases the caller's tsv array in place.
   if (usecase==false)
    for (int i=0;i<tsv.length;i++)
     tsv[i] = iUtil.textToLower(tsv[i]);

   boolean isgood = openPropFile(fname,"");
   if (isgood==true)
    {
     try
      {
       /* extract the selected values from props file */

       Vector plx = new Vector();
       // No limit bypass and no quote stripping, so the names are filtered by lmt if a limit is
       // set.
       setPairsCsv(false,false,plx);
       for (int i=0;i<plx.size();i++)
        {
         /* csv field 0              <--colname */
         /*     field 1              <--vals */
         /*     field 2              <--rem */
         /*     field 3              <--record offset in file */
         /*     field 4              <--record length */

         String aline = (String) plx.elementAt(i);
         String[][] acsv = new String[1][];
         iUtil.getCsv(aline,acsv);
         ays = acsv[0][0];
         if (usecase==false) ays = iUtil.textToLower(acsv[0][0]);

         for (int j=0;j<tsv.length;j++)
          {
           if (ays.equals(tsv[j])==true)
            {
             Copy cC = new Copy();
             String ayb[] = cC.arrayCopy(acsv[0]);
             retval[j].addElement(ayb);
            }
          }
        }
      }
     catch (Exception ee)
      {
       ays = "getVars e:" + ee.toString();
       tX.text(ays,true,null);
      }
     closePropFile();
    }
   return retval;
  }

 /**
  * Opens aName, or bName when aName is not a file. If bName is given and also missing, returns
  * false without creating anything.
  */
 public boolean openPropFile(String aName,String bName)
  {
   boolean retval = false;
   try
    {
     /* could not open file, create it if possible */
     String fName = aName;
     File aF = new File(fName);
     if (aF.isFile()==false)
      {
       if (bName!=null && bName.length()>0)
        {
         fName = bName;
         aF = new File(fName);
         if (aF.isFile()==false) return retval;
        }
      }

     // Reached only when no fallback name was given: creates the parent directories and an empty
     // file named aName.
     if (aF.isFile()==false)
      {
       Io iIo = new Io();
       String aya = "";
       String ayb = "";
       iUtil.separatePath(aName);
       aya = iUtil.filePath;
       ayb = iUtil.fileName;
       aya = iUtil.mkdirs(aya);
       aName = aya + ayb;
       iIo.touch(aName);
      }

     /* try to open file multiple times */
     for (int i=0;i<15 && retval==false;i++)
      {
       // Waits up to 15 tries, 100 ms apart (about 1.5 seconds), for the file to become readable
       // before giving up.
       if (aF.canRead())
        {
         /* file exists */
         eMf = new MemFile(fName);
         pname = fName;
         retval = true;
        }
       else
        {
         Thread.sleep(100);
        }
      }
    }
   catch (Exception e)
    {
     String msg = "openPropFile OPEN e: " + aName + " " + e.toString();
     System.out.println(msg);
    }

   return retval;
  }

 /**
  * Falls back to bName only when saving to aName fails and bName is non-empty.
  */
 public boolean savePropFile(String aName,String bName,Vector v)
  {
   boolean retval = false;
   try
    {
     retval = savePropFile(aName,v);
     if (retval==false && (bName!=null && bName.length()>0))
      {
       retval = savePropFile(bName,v);
      }
    }
   catch (Exception e)
    { }
   return retval;
  }

 /**
  * Replaces an existing, writable file with the trimmed Strings in v, one per line. A missing file
  * is not created, and the result is false.
  */
 private boolean savePropFile(String fName,Vector v)
  {
   BufferedWriter bw = null;
   boolean retval = false;

   closePropFile();
   try
    {
     /* delete the props file before rewriting it */

     File aF = new File(fName);
     if (aF.isFile()==true && aF.canWrite()==true)
      {
       iUtil.rmFile(aF);

       bw = new BufferedWriter(new FileWriter(fName));

       String ays = "";
       for (int j=0;j<v.size();j++)
        {
         ays = (String) v.elementAt(j);
         ays = ays.trim();
         bw.write(ays,0,ays.length());
         bw.newLine();
        }
       bw.close();

       /* does file exist and able to write? */
       aF = new File(fName);
       if (aF.isFile()==true && aF.canWrite()==true)
        retval=true;
      }
    }
   catch (Exception e)
    {
     try
      {
       bw.close();
      }
     catch (Exception ee)
      { }
    }
   return retval;
  }

 /**
  * The limit holds until the next closePropFile call, so it must be set after any call that closes
  * the file.
  */
 public void setLimit(Hashtable amt)
  {
   lmt = amt;
  }

 /**
  * Inverse of getLine: {"port","80","default"} gives "port=80#default". With an empty name the "="
  * is left out, and an empty remark adds no "#".
  */
 public String setLine(String text[])
  {
   String retval = "";
   if (text.length>0)
    retval = text[0].trim();
   if (text.length>1)
    if (retval.length()>0)
     retval = retval + "=";
   if (text.length>1)
    retval = retval + text[1];
   if (text.length>2)
    if (text[2].length()>0)
     retval = retval + "#" + text[2].trim();
   return retval;
  }

 /**
  * Returns an empty array for remark lines, blank lines and filtered-out names; otherwise returns
  * name, value and remark in the first three of six slots.
  */
 public String[] setPair(String text,boolean noffblank,boolean stripquotes)
  {
   String retval[] = {};
   try
    {
     /* put in array notation */
     String atext[] = new String[3];
     getRem(text,atext);

     // getRem leaves slot 0 empty for remark and blank lines, so only entry lines go on.
     if (atext[0].trim().length()>0)
      {
       /* is a props entry */
       String aVx[] = {"","",""};
       getLine(text,aVx);

       /* check if entry should be retval */
       boolean isok = false;
       if (aVx[0].length()>0)
        {
         isok = true;
         // The lmt lookup uses the name exactly as parsed, without any lowercasing.
         if (lmt!=null)
          {
           Integer me = (Integer) lmt.get(aVx[0]);
           if (me==null) isok = false;
          }
        }

       // noffblank keeps the line even when it has no name or is outside the limit.
       if (isok || noffblank)
        {
         retval = new String[6];
         atext[0] = aVx[0];
         atext[1] = aVx[1];
         if (stripquotes)
          atext[1] = iUtil.stripQt(aVx[1],0);
         atext[2] = aVx[2];

         retval[0] = atext[0];
         retval[1] = atext[1];
         retval[2] = atext[2];
        }
      }
    }
   catch (Exception e)
    { }
   Copy aC = new Copy();
   String yval[] = aC.arrayCopy(retval);
   return yval;
  }

 /**
  * Same rules as the array form, but writes into the caller's retval and leaves it unchanged when
  * the line is rejected.
  */
 public void setPair(String text,boolean noffblank,boolean stripquotes,String retval[])
  {
   String atext = "";
   try
    {
     /* put in array notation */
     String btext[] = {"","","","","",""};
     getRem(text,btext);

     if (btext[0].trim().length()>0)
      {
       /* is a props entry */
       String aVx[] = {"","","","","",""};
       getLine(text,aVx);

       /* check if entry should be retval */
       boolean isok = false;
       if (aVx[0].length()>0)
        {
         isok = true;
         if (lmt!=null)
          {
           Integer me = (Integer) lmt.get(aVx[0]);
           if (me==null) isok = false;
          }
        }

       if (isok==true || noffblank==true)
        {
         atext = aVx[0];
         retval[0] = atext;
         atext = aVx[1];
         if (stripquotes==true)
          atext = iUtil.stripQt(aVx[1],0);
         retval[1] = atext;
         atext = aVx[2];
         retval[2] = atext;
        }
      }
    }
   catch (Exception e)
    { }
  }

 public Vector setPairs()
  {
   return setPairs(false,false);
  }

 public Vector setPairs(boolean noffblank)
  {
   return setPairs(noffblank,false);
  }

 /**
  * Converts each CSV record from setPairsCsv back into a field array, so each element is a
  * String[] of name, value, remark, offset and length.
  */
 public Vector setPairs(boolean noffblank,boolean stripquotes)
  {
   Vector plx = new Vector();
   Vector vlx = new Vector();
   setPairsCsv(noffblank,stripquotes,vlx);
   for (int i=0;i<vlx.size();i++)
    {
     String ays = (String) vlx.elementAt(i);
     String[][] aV = new String[1][];
     iUtil.getCsv(ays,aV);
     String ayb[] = new Copy().arrayCopy(aV[0]);
     plx.addElement(ayb);
    }
   return plx;
  }

 /**
  * Splits the open file into lines as getText does and appends one CSV record per non-empty line:
  * setPair's name, value and remark, then the line's starting byte offset and its length. A
  * rejected line keeps the initial empty fields.
  */
 public void setPairsCsv(boolean noffblank,boolean stripquotes,Vector csv)
  {
   String atext = "";
   try
    {
     int srcbuf = 4096;
     int begx = 0;
     int lineloc = 0;
     int temp = 0;
     byte buf[] = new byte[srcbuf];
     String ays = "";

     temp = (int) eMf.length();
     int ix = 0;
     int vbyte = 0;
     for (ix = 0;ix<temp;ix+=vbyte)
      {
       if (srcbuf < temp - ix)
        vbyte = srcbuf;
       else
        vbyte = temp - ix;
       eMf.readFully(buf,0,vbyte);
       for (int i=0;i<vbyte;i++)
        {
         if (buf[i]!=10 && buf[i]!=13 && ix+i+1!=temp)
          {
           /* end of buffer inside a line: keep the partial line */
           if (i + 1 == vbyte)
            {
             String tbuf = new String(buf,begx,vbyte-begx);
             ays = ays + tbuf;
            }
          }
         else
          {
           int endx = i;
           if (buf[i]!=10 && buf[i]!=13)
            endx = i + 1;
           if (endx - begx > 0)
            {
             String tbuf = new String(buf,begx,endx-begx);
             ays = ays + tbuf;
            }
           if (ays.length()>0)
            {
             atext = ays;
             String btext[] = {"","","","","",""};
             // btext starts as six empty strings, so the length test below is true for every line.
             setPair(atext,noffblank,stripquotes,btext);
             if (btext.length>0)
              {
               String aVx[] = new String[btext.length];
               for (int j=0;j<btext.length;j++)
               aVx[j] = btext[j];
                aVx[3] = Integer.toString(lineloc);
                aVx[4] = Integer.toString(atext.length());
                csv.addElement(iUtil.setCsv(aVx));
              }
            }
           ays = "";
           begx = i + 1;
           // Offset of the next line. For "a=1\nb=2" the newline is at byte 3, so "b=2" is
           // recorded with offset 4 and length 3.
           lineloc = ix+i+1;
          }
        }
       begx = 0;
      }
     // The final line is handled here when the file does not end with a newline.
     if (ays.length()>0)
      {
       atext = ays;
       String btext[] = {"","","","","",""};
       setPair(atext,noffblank,stripquotes,btext);
       if (btext.length>0)
        {
         String aVx[] = new String[btext.length];
         for (int j=0;j<btext.length;j++)
         aVx[j] = btext[j];
          aVx[3] = Integer.toString(lineloc);
          aVx[4] = Integer.toString(atext.length());
          csv.addElement(iUtil.setCsv(aVx));
        }
      }
    }
   catch (Exception ee)
    {
     String msg = "Properties.setPairs:" + ee.toString();
     tX.text(msg,true,null);
    }
  }

 /**
  * Plain form: no qualifiers, so entries match on name alone; existing entries with those names
  * are replaced, and "^" is the separator that goes unused.
  */
 public void setVars(String fname,String tsv[][])
  {
   /* cname="value"#remarks */
   int aiStar[] = {};
   String bStar = "^";
   setVars(fname,tsv,aiStar,bStar,false,false);
  }

 /**
  * Each tsv entry is {name, value, remark}. An existing line is replaced when its name, plus the
  * value fields picked by aiStar, equals those of a new entry. unique keeps existing lines, and
  * unset only removes them. The file is then rewritten with no fallback name.
  */
 public void setVars(String fname,String tsv[][],int aiStar[],String bstar,boolean unique,boolean unset)
  {
   String ays = "";
   String aya[] = {};
   String ayb[] = {};
   String tsvc[][] = new Copy().arrayCopy(tsv);
   Vector wvx = null;

   try
    {
     /* make array of stars to parse out qualifiers in tsvc */

     int maxi = 0;
     // maxi is one more than the largest qualifier index, e.g. aiStar {0,2} gives 3, and 1 when
     // aiStar is empty.
     for (int i=0;i<aiStar.length;i++)
      {
       if (aiStar[i] > maxi)
        maxi = aiStar[i];
      }
     maxi = maxi + 1;

     aya = new String[tsvc.length];

     for (int i=0;i<tsvc.length;i++)
      {
       String atsv[] = tsvc[i];
       // The value is broken into fields by iUtil.stringToArray, using bstar's first character and
       // the quote character. The match key is the name plus "|" and each chosen field, so aiStar
       // {1} on {"host","a^b"} gives "host|b" if the value splits into "a" and "b".
       String tsve[] = iUtil.stringToArray(atsv[1],bstar.charAt(0),'"',maxi,true);
       String tsvx = atsv[0];
       if (usecase==false)
        tsvx = iUtil.textToLower(atsv[0]);
       for (int j=0;j<aiStar.length;j++)
        {
         if (usecase==true)
          tsvx = tsvx + "|" + tsve[aiStar[j]];
         else
          tsvx = tsvx + "|" + iUtil.textToLower(tsve[aiStar[j]]);
        }
       aya[i] = tsvx;
      }

      wvx = new Vector();
      boolean isgood = openPropFile(fname,"");
      if (isgood==true)
       {
        try
         {
          // setPairs reads with the current limit, so lines outside it are absent from wvx and are
          // lost on rewrite.
          wvx = setPairs();

          /* remove entries matching the new keys unless unique; */
          /*   always when unset is true */

          if (unique==false || unset==true)
           {
            ays = "";
            // Walks backwards so that removing element j does not shift the elements still to be
            // checked.
            for (int j=wvx.size();j>0;)
             {
              j = j - 1;
              ayb = (String[]) wvx.elementAt(j);
              Copy cC = new Copy();
              ayb = cC.arrayCopy(ayb);

              String ayc[] = iUtil.stringToArray(ayb[1],bstar.charAt(0),'"',maxi,true);
              String tsvx = ayb[0];
              if (usecase==false)
               tsvx = iUtil.textToLower(ayb[0]);
              for (int i=0;i<aiStar.length;i++)
               {
                if (usecase==true)
                 tsvx = tsvx + "|" +  ayc[aiStar[i]];
                else
                 tsvx = tsvx + "|" +  iUtil.textToLower(ayc[aiStar[i]]);
               }
              for (int i=0;i<aya.length;i++)
               {
                ays = aya[i];
                if (tsvx.equals(ays))
                 {
                  wvx.setElementAt(null,j);
                  wvx.removeElementAt(j);
                  i = aya.length;
                 }
               }
             }
           }
         }
        catch (Exception eee)
         {
          tX.text("Properties.setVars eee:" + eee.toString(),true,null);
         }
        closePropFile();
       }

       // New entries go after the surviving ones, which is where the rewrite places them.
       if (unset==false)
        {
         /* add */
         for (int i=0;i<tsvc.length;i++)
          {
           Copy yC = new Copy();
           wvx.addElement(yC.arrayCopy(tsvc[i]));
          }
        }
        /* flush record to file */
        updatePropFile(fname,null,wvx,null,null,false);
   }
   catch (Exception ee)
    {
     tX.text("Properties.setVars " + ee.toString(),true,null);
    }
  }

 /**
  * Falls back to bName only when the rewrite of aName fails and bName is non-empty.
  */
 public boolean updatePropFile(String aName,String bName,Vector akVec,Vector aVec,Vector bVec,boolean doflush)
  {
   boolean retval = false;
   try
    {
     retval = updatePropFile(aName,akVec,aVec,bVec,doflush);
     if (retval==false && (bName!=null && bName.length()>0))
      {
       retval = updatePropFile(bName,akVec,aVec,bVec,doflush);
      }
    }
   catch (Exception e)
    { }
   return retval;
  }

 /**
  * Rewrites an existing file in this order: its remark lines, an optional blank line, aVec, the
  * key lines built by setLine from akVec, bVec, and then the last remark marker when doflush is
  * set. Earlier entry lines and blank lines are not kept.
  */
 private boolean updatePropFile(String fName,Vector akVec,Vector aVec,Vector bVec,boolean doflush)
  {
   BufferedReader br = null;
   BufferedWriter bw = null;
   boolean retval = false;
   Vector hVx = new Vector();

   closePropFile();
   try
    {
     /* retrieve header info */

     File aF = new File(fName);
     if (aF.isFile()==true && aF.canRead()==true)
      {
       br = new BufferedReader(new FileReader(fName));

       String ays = "";
       String ayb = "";
       while ((ays = br.readLine())!=null)
        {
         String aVx[] = new String[6];
         getRem(ays,aVx);
         // Only remark lines with text are kept, stored as marker plus text, e.g. "# note"; they
         // are moved to the top wherever they were.
         if (aVx[1].trim().equals("")==false && aVx[0].trim().equals(""))
          {
           ayb = aVx[2];
           hVx.addElement(ayb.trim() + " " + aVx[1]);
          }
        }

       br.close();
       br = null;

       aF = new File(fName);
       if (aF.isFile()==true && aF.canWrite()==true)
        {
         /* archive, then rewrite the props file */

         File arcF = new File(fName);
         // The original is renamed to fName_tmparc so that it can be restored if the new file is
         // not left writable.
         iUtil.renameFile(arcF,fName + "_tmparc");
         bw = new BufferedWriter(new FileWriter(fName));

         /* flush only leading hVx vector information */
         for (int i=0;i<hVx.size();i++)
          {
           ays = (String) hVx.elementAt(i);
           ays = ays.trim();
           bw.write(ays,0,ays.length());
           bw.newLine();
          }

         // doflush also adds a blank line after each key line.
         if (doflush==true) bw.newLine();

         /* flush leading header with desription information */
         if (aVec!=null)
          for (int j=0;j<aVec.size();j++)
           {
            ays = (String) aVec.elementAt(j);
            ays = ays.trim();
            bw.write(ays,0,ays.length());
            bw.newLine();
           }

         /* flush keys and related values */
         Copy aC = new Copy();
         if (akVec!=null)
          for (int j=0;j<akVec.size();j++)
           {
            String aaya[] = aC.arrayCopy((String[]) akVec.elementAt(j));
            ays = setLine(aaya);
            bw.write(ays,0,ays.length());
            bw.newLine();
            if (doflush==true) bw.newLine();
           }

         /* flush trailing values */
         if (bVec!=null)
          for (int j=0;j<bVec.size();j++)
           {
            ays = (String) bVec.elementAt(j);
            ays = ays.trim();
            bw.write(ays,0,ays.length());
            bw.newLine();
           }

         // ayb holds the marker of the last remark read, e.g. "#", so this writes that marker
         // alone on the last line.
         if (doflush==true && ayb.length()>0)
          {
           bw.write(ayb,0,ayb.length());
           bw.newLine();
          }

         /* cleanup */
         bw.flush();
         bw.close();
         bw = null;

         /* does file exist and able to write? */
         aF = new File(fName);
         // The archive is deleted on success; otherwise it is renamed back over fName.
         if (aF.isFile()==true && aF.canWrite()==true)
          {
           retval = true;
           File rF = new File(fName + "_tmparc");
           iUtil.rmFile(rF);
          }
         else
          {
           File arcF2 = new File(fName + "_tmparc");
           iUtil.renameFile(arcF2,fName);
          }
        }
      }
    }
   catch (Exception ee)
    { }

   // Cleanup runs after any exception, so readers and writers opened before a failure are still
   // closed.
   try
    {
     if (br!=null)
      br.close();
    }
   catch (Exception eee)
    { }

   try
    {
     if (bw!=null)
      bw.flush();
    }
   catch (Exception eee)
    { }

   try
    {
     if (bw!=null)
      bw.close();
    }
   catch (Exception eee)
    { }

   return retval;
  }
}
