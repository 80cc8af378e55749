package melrofen.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * MemFile - a whole file held in memory, read and written like a RandomAccessFile;
 * save() writes it back (not in "r" mode, where writes stay in memory).
 */
public class MemFile
{
  String  name     = null;
  boolean readOnly = false;
  byte[]  buf      = new byte[0];
  int     len      = 0;
  int     pos      = 0;

  /** open for reading and writing (a missing or unreadable file starts empty) */
  public MemFile(String file)
  {
    this(file, "rw");
  }

  /** open with mode "r" (read only) or "rw" */
  public MemFile(String file, String mode)
  {
    name = file;
    readOnly = mode.equals("r");
    File f = new File(file);
    if (!f.isFile()) return;
    try
    {
      buf = java.nio.file.Files.readAllBytes(f.toPath());
      len = buf.length;
    }
    catch (IOException e)
    {
      new Txt().text("MemFile " + file + ": " + e.toString(), true, null);
    }
  }

  public long length()
  {
    return len;
  }

  public long getFilePointer()
  {
    return pos;
  }

  public void seek(long p)
  {
    pos = (int) p;
  }

  /** read up to b.length bytes; -1 at the end of the file */
  public int read(byte[] b)
  {
    if (pos >= len) return b.length == 0 ? 0 : -1;
    int n = len - pos < b.length ? len - pos : b.length;
    System.arraycopy(buf, pos, b, 0, n);
    pos += n;
    return n;
  }

  public void readFully(byte[] b) throws IOException
  {
    readFully(b, 0, b.length);
  }

  public void readFully(byte[] b, int off, int n) throws IOException
  {
    if (pos + n > len) throw new EOFException(name);
    System.arraycopy(buf, pos, b, off, n);
    pos += n;
  }

  /** write b at the file pointer, growing the file when needed */
  public void write(byte[] b)
  {
    if (pos + b.length > buf.length)
    {
      byte[] nb = new byte[(pos + b.length) * 2];
      System.arraycopy(buf, 0, nb, 0, len);
      buf = nb;
    }
    System.arraycopy(b, 0, buf, pos, b.length);
    pos += b.length;
    if (pos > len) len = pos;
  }

  /** write the content back to the file */
  public void save() throws IOException
  {
    if (readOnly) return;
    FileOutputStream out = new FileOutputStream(name);
    try
    {
      out.write(buf, 0, len);
    }
    finally
    {
      out.close();
    }
  }

  public void close(boolean save)
  {
    try
    {
      if (save) save();
    }
    catch (IOException e)
    {
      new Txt().text("MemFile " + name + ": " + e.toString(), true, null);
    }
    buf = new byte[0];
    len = 0;
    pos = 0;
  }
}
