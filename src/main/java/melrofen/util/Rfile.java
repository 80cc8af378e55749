/*
 * Opens files as RandomAccessFile through getRaf, reads them line by line into a FileVect or
 * ListVect, appends lines or bytes at the end of the file, and closes them with a sync. The rw
 * field is shared state across every file this instance opens: it turns true on the first
 * read-write open and stays true. Until then all write methods return without writing. Writes
 * always seek to the file's length, so they append no matter where an earlier read left the
 * pointer.
 */
package melrofen.util;

import java.io.File;
import java.io.RandomAccessFile;

public class Rfile
  {
  boolean rw=false;  // true once a file was opened read-write
  Txt tX=new Txt();
  
  /**
   * Platform line separator. Its bytes, taken in the default charset, are appended after each line
   * written with a newline.
   */
  String crlf=System.getProperties().getProperty("line.separator");
  
  byte[] cl=crlf.getBytes();

  public Rfile()
    {
    }
    
  public void closeRfile(RandomAccessFile raf)
    {
    closeRfile(raf,"");
    }

  /**
   * The sync runs only after a read-write open. Its failures are ignored so the close still runs.
   */
  public void closeRfile(RandomAccessFile raf,String id)
    {
    try
      {
      try
        {
        if (rw)
          {
          raf.length();
          raf.getFD().sync();
          }
        }
      catch (Exception ee)
        {
        //nothing if we cant sync the file (dont throw an alarm)
        }
      raf.close();
      }
    catch (Exception e)
      {
      tX.text("RandomAccessFile.closeRfile e:"+e.toString()+" "+System.currentTimeMillis()+" "+id,true,null);
      }
    // Runs even when the first block threw before reaching close. After a successful close, a
    // second close has no effect, as for any Closeable.
    try
      {
      raf.close();
      }
    catch (Exception e)
      {
      tX.text("RandomAccessFile.closeRfile e2:"+e.toString()+" "+System.currentTimeMillis()+" "+id,true,null);
      }
    }
    
    
  /**
   * Makes up to 12 attempts, sleeping 60 ms after each failed one, and returns null if all fail.
   * An attempt fails when the constructor throws, or when the file does not exist afterwards.
   */
  public RandomAccessFile getRaf(String fName,boolean isRw)
    {
    Util util=new Util();
    fName=util.setPath(fName);
    fName=util.mkpath(fName);
    RandomAccessFile raf=null;
    File f=new File(fName);
    boolean error=true;
    String errorMess="";
    String mode="rw";
    // Any mode but "r" creates a missing file; "r" throws instead, and the message is kept in
    // errorMess.
    if (!isRw)
      mode="r";
    if (isRw)
      rw=true;  // a read-only open keeps the writes to the files opened read-write
    int q;
    // retry up to 12 times until the file is opened and exists
    for (q=0;(q<12 && error);++q)
      {
      try
        {
        raf = new RandomAccessFile (fName, mode);
        try
          {
          raf.length();
          raf.getFD().sync();
          }
        catch (Exception ee)
          {
          //nothing if we cant sync the file (dont throw an alarm)
          }
        if (f.exists())
          {
          error=false;
          }
        else
          {
          try
            {
            if (raf!=null)
              raf.close();
            }
          catch (Exception ee)
            {
            }
          raf=null;
          }
        }
      catch (Exception e)
        {
        errorMess=e.toString();
        try
          {
          if (raf!=null)
            raf.close();
          }
        catch (Exception ee)
          {
          }
        raf=null;
        }
      if (raf==null)
        {
        try
          {
          Thread.sleep(60);
          }
        catch (Exception e)
          {
          }
        }
      }//for
    // q counts the attempts made. Success on the first try leaves q at 1 and nothing is passed to
    // tX.text. Success on the second try gives q=2, and all 12 failing gives q=12.
    if (q>1)
      tX.text("Rfile.getRaf:"+Integer.toString(q)+" "+fName+" mode:"+mode+" "+errorMess,true,null);
    return raf;
    }


  public RandomAccessFile openRfile(String fName)
    {
    RandomAccessFile raf=null;
    try
      {
      raf = getRaf (fName,true);
      }
    catch (Exception e)
      {
      }
    try
      {
      // If getRaf returned null, this seek throws, the message is printed, and null is returned.
      raf.seek(0);
      }
    catch (Exception e)
      {
      System.out.println ("problem A RandomAccessFile open: "+fName);
      }
    return raf;
    }
    

  /**
   * Only the exact string "r" opens read-only, so "rw" or "w" both open read-write.
   */
  public RandomAccessFile openRfile(String fName,String openMode)
    {
    boolean isRw=true;
    if (openMode.equals("r"))
      isRw=false;
    RandomAccessFile raf=null;
    try
      {
      raf = getRaf (fName,isRw);
      }
    catch (Exception e)
      {
      }
    try
      {
      raf.seek(0);
      }
    catch (Exception e)
      {
      System.out.println ("problem RandomAccessFile open: "+fName);
      }
    return raf;
    }

  /**
   * Reads from the current file pointer. Returns null at or past the end of the file.
   */
  public byte[] read(RandomAccessFile raf,int howMany)
    {
    byte[] data=null;
    try
      {
      long p=raf.getFilePointer();
      data=read(raf,p,howMany);
      }
    catch (Exception e)
      {
      }
    if (data==null)
      return data;
    return new Copy().arrayCopy(data);
    }
    

  public byte[] read(RandomAccessFile raf,long filePointer,int howMany)
    {
    byte[] data=null;
    try
      {
      long fFileLength=raf.length();
      if (filePointer>=fFileLength)
      	{
        return data;
  	  	}
      // Clamps the count to the bytes that are left. Length 100, pointer 90, howMany 20 gives
      // 110>=100, so 10 bytes are read.
      if ((filePointer+howMany)>=fFileLength)
  	  	{
  	  	howMany=(int)(fFileLength-filePointer);
  	  	}
      data= new byte[howMany];
      raf.seek(filePointer);
      raf.readFully(data,0,data.length);
      }
    catch (Exception e)
      {
      data=null;  // no partly read buffer
      }
    if (data==null)
      return data;
    return new Copy().arrayCopy(data);
    }
 
 
 
        
  /**
   * Seeks to 0 so the whole file is read whatever the pointer was. An exception ends reading, and
   * lines already passed to vect stay there.
   */
  public void read(RandomAccessFile raf,FileVect vect,int list)
    {
    try
      {
      raf.seek(0);

      String line;
      String lastChar="";
      while ((line = raf.readLine()) != null)
        {
        int len=line.length();
        if (len>0)
          {
          // strip trailing CR/LF characters
          lastChar = line.substring(len-1,len);
          // Removes every trailing CR or LF left on the line. "ab\r" becomes "ab"; a line of only
          // "\r" becomes empty and is still written.
          while ((lastChar.equals("\r")) || (lastChar.equals("\n")))
            {
            --len;
            line = (line.substring(0,len));
            if (len>0)
              lastChar = line.substring(len-1,len);
            else
              lastChar="";
            }
          }
        vect.write(line,list);
        }
      }
    catch (Exception e)
      {
      }
    }  
  public void read(RandomAccessFile raf,ListVect vect,int list)
    {
    try
      {
      raf.seek(0);

      String line;
      String lastChar="";
      while ((line = raf.readLine()) != null) 
        {
        int len=line.length();
        if (len>0)
          {
          // strip trailing CR/LF characters
          lastChar = line.substring(len-1,len);
          while ((lastChar.equals("\r")) || (lastChar.equals("\n")))
            {
            --len;
            line = (line.substring(0,len));
            if (len>0)
              lastChar = line.substring(len-1,len);
            else
              lastChar="";
            }
          }
        vect.write(line,list);
        }
      }
    catch (Exception e)
      {
      }
    }
 
  /**
   * Here len is an exclusive end index capped at vect.size(list). With size 5, from 2 and len 10,
   * entries 2, 3 and 4 are appended.
   */
  public void write(RandomAccessFile raf,FileVect vect,int list,int from,int len)
    {
    if (!rw)
      return  ;
     
     
    try
      {
      if (vect.size(list)<len)len=vect.size(list);
      for (int d=from;d<len;++d)
        {
        writeRfile(raf,vect.readString(d,list));
        }
      }
    catch (Exception e)
      {
      }
    }

  public void write(RandomAccessFile raf,ListVect vect,int list,int from,int len)
    {
    if (!rw)
      return  ;
     
     
    try
      {
      if (vect.size(list)<len)len=vect.size(list);
      for (int d=from;d<len;++d)
        {
        writeRfile(raf,vect.readString(d,list));
        }
      }
    catch (Exception e)
      {
      }
    }
    
    
  public void writeRfile(RandomAccessFile raf,String line)
    {
    if (!rw)
      return  ;
    // RandomAccessFile.readLine turns each byte into one char, so ISO-8859-1 writes read back the
    // same chars.
    writeRfile(raf,line.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1),true);  // one byte a char, as readLine reads them
    }

  public void writeRfile(RandomAccessFile raf,String line,boolean addNewLine)
    {
    if (!rw)
      return  ;
    writeRfile(raf,line.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1),addNewLine);
    }
 
  public void writeRfile(RandomAccessFile raf,byte[] data,boolean addNewLine)
    {
    if (!rw)
      return  ;
    try
      {
      // Seeking to the length appends and leaves the pointer at the new end. Exceptions are
      // dropped, so a failed write gives no signal.
      raf.seek(raf.length());
      raf.write(data);
      if (addNewLine)
        raf.write(cl);
      }
    catch (Exception e)
      {
      }
    } 
     

  }// end class
