package melrofen.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * File vector: n numbered lists of byte records kept in files.
 * List k keeps its records in <base>_vct<k> and their index in <base>_idx<k>
 * (an int with the number of lists, then offset and length of each record).
 * The index is held in memory and written back by close(); clear() deletes the files.
 * Typed records (int, String, String[]) are encoded one by one, so a list may mix them.
 */
public class FileVect
{
  String base = "";
  long[][] offs = new long[0][];
  int[][] lens = new int[0][];
  int[] cnt = new int[0];
  RandomAccessFile[] raf = new RandomAccessFile[0];
  int nopen = 0;
  Txt tX = new Txt();

  public boolean create(String base, int n)
  {
    return open(base, n, true);
  }

  /** opens the lists of base, emptied when clear or when not there yet */
  public boolean open(String s, int n, boolean clear)
  {
    base = s;
    offs = new long[n][];
    lens = new int[n][];
    cnt = new int[n];
    raf = new RandomAccessFile[n];
    nopen = 0;
    try {
      for (int k = 0; k < n; k++) {
        File fi = new File(base + "_idx" + k);
        offs[k] = new long[16];
        lens[k] = new int[16];
        // The old data file goes with the index, so no bytes of an earlier run stay behind the new
        // offsets.
        if (clear || !fi.isFile()) {
          new File(base + "_vct" + k).delete();
          writeIdx(k);
        } else {
          DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fi)));
          in.readInt();
          // The header int is skipped; the record count comes from the file size at 12 bytes a
          // record, so a 40-byte index holds 3.
          int c = (int) ((fi.length() - 4) / 12);
          // 16 spare slots, so the next writes need not grow the arrays.
          offs[k] = new long[c + 16];
          lens[k] = new int[c + 16];
          for (cnt[k] = 0; cnt[k] < c; cnt[k]++) {
            offs[k][cnt[k]] = in.readLong();
            lens[k][cnt[k]] = in.readInt();
          }
          in.close();
        }
      }
      return true;
    } catch (Exception e) {
      tX.text("FileVect.open: " + base + " " + e.toString(), true, null);
      return false;
    }
  }

  private void writeIdx(int k) throws Exception
  {
    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(base + "_idx" + k)));
    // The header is the number of lists, not the record count of list k; open does not use it.
    out.writeInt(offs.length);
    for (int i = 0; i < cnt[k]; i++) {
      out.writeLong(offs[k][i]);
      out.writeInt(lens[k][i]);
    }
    out.close();
  }

  private RandomAccessFile data(int s) throws Exception
  {
    if (raf[s] == null) {
      // At most 32 data files stay open; past that all are closed and each reopens on its next
      // use.
      if (nopen >= 32) {
        closeData();
      }
      raf[s] = new RandomAccessFile(base + "_vct" + s, "rw");
      nopen++;
    }
    return raf[s];
  }

  private void closeData()
  {
    for (int k = 0; k < raf.length; k++) {
      try {
        if (raf[k] != null) {
          raf[k].close();
        }
      } catch (Exception e) {
      }
      raf[k] = null;
    }
    nopen = 0;
  }

  /** appends b[off..off+len) as the next record of list s */
  public int write(byte[] b, int off, int len, int s)
  {
    try {
      RandomAccessFile r = data(s);
      // Records are only appended, so the offset is the file length before the write.
      long p = r.length();
      r.seek(p);
      r.write(b, off, len);
      // A full index doubles; capacity starts at 16 in open, so it never doubles from zero.
      if (cnt[s] == offs[s].length) {
        long[] o = new long[cnt[s] * 2];
        int[] l = new int[cnt[s] * 2];
        System.arraycopy(offs[s], 0, o, 0, cnt[s]);
        System.arraycopy(lens[s], 0, l, 0, cnt[s]);
        offs[s] = o;
        lens[s] = l;
      }
      offs[s][cnt[s]] = p;
      lens[s][cnt[s]] = len;
      cnt[s]++;
      return len;
    } catch (Exception e) {
      tX.text("FileVect.write: " + base + " " + e.toString(), true, null);
      return -1;
    }
  }

  public int write(String str, int s)
  {
    byte[] b = str.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    return write(b, 0, b.length, s);
  }

  public int writeInt(int v, int s)
  {
    // Big-endian, the order readInt expects from DataInputStream.
    byte[] b = { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
    return write(b, 0, 4, s);
  }

  /** a String[] record: the count, then the length and UTF-8 bytes of each item */
  public int writeArray(String[] a, int s)
  {
    try {
      String[] a0 = new Copy().arrayCopy(a);
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bo);
      out.writeInt(a0.length);
      for (int i = 0; i < a0.length; i++) {
        byte[] b = a0[i].getBytes(java.nio.charset.StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
      }
      out.close();
      byte[] b = bo.toByteArray();
      return write(b, 0, b.length, s);
    } catch (Exception e) {
      return -1;
    }
  }

  /** the bytes of record i of list s (empty when there is none) */
  public byte[] read(int i, int s)
  {
    try {
      // Past the end gives an empty record; a negative i throws inside the try and gives the same.
      if (i >= cnt[s]) {
        return new byte[0];
      }
      byte[] b = new byte[lens[s][i]];
      RandomAccessFile r = data(s);
      r.seek(offs[s][i]);
      r.readFully(b);
      return b;
    } catch (Exception e) {
      return new byte[0];
    }
  }

  public int readInt(int i, int s)
  {
    try {
      return new DataInputStream(new ByteArrayInputStream(read(i, s))).readInt();
    } catch (Exception e) {
      // Also -1 when the record is shorter than 4 bytes, so a stored -1 looks like a missing
      // record.
      return -1;
    }
  }

  public String readString(int i, int s)
  {
    return new String(read(i, s), java.nio.charset.StandardCharsets.UTF_8);
  }

  public String[] readArray(int i, int s)
  {
    try {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(read(i, s)));
      // Layout of writeArray: the count, then the length and bytes of each item; a record too
      // short for it gives an empty array.
      String[] a = new String[in.readInt()];
      for (int k = 0; k < a.length; k++) {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        a[k] = new String(b, java.nio.charset.StandardCharsets.UTF_8);
      }
      return a;
    } catch (Exception e) {
      return new String[0];
    }
  }

  /** number of lists */
  public int size()
  {
    return cnt.length;
  }

  /** number of records of list s */
  public int size(int s)
  {
    return cnt[s];
  }

  /** removes record i of list s; later records move down one place */
  public void delete(int i, int s)
  {
    // Only the index entry goes; the bytes stay in the data file until compress. i must be below
    // size(s), or arraycopy throws.
    System.arraycopy(offs[s], i + 1, offs[s], i, cnt[s] - i - 1);
    System.arraycopy(lens[s], i + 1, lens[s], i, cnt[s] - i - 1);
    cnt[s]--;
  }

  /** rewrites the data file of list s with its remaining records only */
  public void compress(int s)
  {
    try {
      RandomAccessFile r = data(s);
      // Records are copied in index order into base+"c_vct"+s, packed from offset 0.
      RandomAccessFile t = new RandomAccessFile(base + "c_vct" + s, "rw");
      t.setLength(0);
      long[] o = new long[offs[s].length]; // the new offsets, taken over once the new file is in place
      for (int i = 0; i < cnt[s]; i++) {
        byte[] b = new byte[lens[s][i]];
        r.seek(offs[s][i]);
        r.readFully(b);
        // Lengths stay valid; only the offsets change.
        o[i] = t.getFilePointer();
        t.write(b);
      }
      t.close();
      // The old handle is closed and dropped so the next data(s) opens the renamed file; nopen
      // keeps the open-file count right.
      r.close();
      raf[s] = null;
      nopen--;
      File f = new File(base + "_vct" + s);
      f.delete();
      new File(base + "c_vct" + s).renameTo(f);
      // offs is taken over only after the rename; on an exception the old offsets stay.
      offs[s] = o;
    } catch (Exception e) {
      tX.text("FileVect.compress: " + base + " " + e.toString(), true, null);
    }
  }

  /** writes the indexes and closes the files, keeping them for a later open */
  public void close()
  {
    // The data files are closed before the indexes are written.
    closeData();
    try {
      for (int k = 0; k < cnt.length; k++) {
        writeIdx(k);
      }
    } catch (Exception e) {
      tX.text("FileVect.close: " + base + " " + e.toString(), true, null);
    }
    // With cnt empty, size() is 0 and the lists need open again before use.
    cnt = new int[0];
  }

  /** closes the files and deletes them */
  public void clear()
  {
    closeData();
    for (int k = 0; k < cnt.length; k++) {
      new File(base + "_idx" + k).delete();
      new File(base + "_vct" + k).delete();
    }
    cnt = new int[0];
  }

  public String getName()
  {
    return base;
  }
}
