/*
 * ByteArrayOutputStream that doesn't keep what is written: each write is passed through its
 * buffer, which is then reset, and is appended to the end of a file through a RandomAccessFile.
 * When a Vector is supplied, the same bytes are also collected into strings that are added to it.
 * The constructors swallow any failure to open the file, so raf can be null, and writes then only
 * feed the Vector. close syncs and closes the file, adds any partial line and zeroes the byte
 * count.
 */
package melrofen.util;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

public class ArrayFileOutputStream extends ByteArrayOutputStream {

  boolean lineMode=false;
  String fileName="arrayfile.out";
  RandomAccessFile raf=null;
  Rfile rfile=null;
  Vector lines=null;
  /**
   * Bytes written to the file since construction; lines-only writes are not counted.
   */
  long size=0;
  ByteArrayOutputStream lineBuffer=new ByteArrayOutputStream();

  public ArrayFileOutputStream() {
    super();
    try {
      rfile=new Rfile();
      raf=rfile.getRaf(fileName,true);
      // Seeking to the current length makes writes append to existing content.
      raf.seek(raf.length());
    } catch( Exception e ) {
    }
  }
  public ArrayFileOutputStream( int size ) {
    super(size);
    try {
      rfile=new Rfile();
      raf=rfile.getRaf(fileName,true);
      raf.seek(raf.length());
    } catch( Exception e ) {
    }
  }
  public ArrayFileOutputStream( String file ) {
    super();
    fileName=file;
    try {
      rfile=new Rfile();
      raf=rfile.getRaf(file,true);
      raf.seek(raf.length());
    } catch( Exception e ) {
    }
  }
  public ArrayFileOutputStream( String file, Vector lines ) {
    super();
    fileName=file;
    try {
      rfile=new Rfile();
      raf=rfile.getRaf(file,true);
      raf.seek(raf.length());
      // Line mode is turned on only if opening the file succeeded, because an exception skips this
      // step.
      if( lines != null ) {
        lineMode=true;
        this.lines=lines;
      }
    } catch( Exception e ) {
    }
  }
  public void close() {
    try {
      if( raf != null ) {
        try {
          raf.length();
          raf.getFD().sync();
          Thread.sleep(5);
        } catch( Exception e ) {
        }
        // The file is closed even if the sync above failed.
        rfile.closeRfile(raf,fileName);
      }
    } catch( Exception e ) {
    }
    try {
      if( lineBuffer != null ) {
        // Adds any unterminated tail as a final string so nothing collected is lost.
        if( lineMode && lineBuffer.size() > 0 ) { lines.addElement( new String(lineBuffer.toByteArray()) ); lineBuffer.reset(); }
        lineBuffer.close();
      }
    } catch( Exception e ) {
    }
    try {
      super.close();
    } catch( Exception e2 ) {
    }
    size=0;
  }
  public void flush() {
    try {
      // When raf is null the NullPointerException is caught, so flush does nothing.
      raf.getFD().sync();
    } catch( Exception e ) {
    }
  }
  public String getFile() {
    if(raf == null){
      return null;
    } else {
      return fileName;
    }
  }
  public long length() {
    return size;
  }
  public synchronized void write(int b){
    super.write(b);
    byte[] data=super.toByteArray();
    super.reset();
    try {
      if(lineMode) {
        lineBuffer.write(data,0,data.length);
        if((b&0xff)==10||lineBuffer.size()>256){ lines.addElement( new String(lineBuffer.toByteArray()) ); lineBuffer.reset(); }
      }
      if(raf != null){
        raf.write(data);
        size++;
      }
    } catch(Exception e){
    }
  }
  public synchronized void write(byte[] b, int off, int len){
    super.write( b, off, len );
    byte[] data=super.toByteArray();
    super.reset();
    try {
      if(lineMode && data.length > 0) {
        lineBuffer.write(data,0,data.length);
        // A string is added only when the chunk's last byte is a newline or the buffer exceeds 256
        // bytes; a newline inside a chunk doesn't split it.
        if((data[data.length-1]&0xff)==10||lineBuffer.size()>256){
          byte[] line=lineBuffer.toByteArray();
          lineBuffer.reset();
          lines.addElement( new String(line) );
        }
      }
      if(raf != null){
        raf.write(data);
        size+=data.length;
      }
    } catch(Exception e){
    }
  }
}
