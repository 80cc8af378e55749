package melrofen.util;

import cryptix.javax.crypto.Cipher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * File and socket helpers: text files as Vectors of lines, sequence-number files, serialized
 * object files, packs, and the framing of the Seim transfer protocol.
 *
 * Framing (see Qm for the 32-byte header):
 *   typed message  int versionType + short payload length + payload
 *   versionType    version<<24 | secVer<<16 | type<<8 | flag; type 0 = a 32-byte block
 *                  (header, error header, or login request with flag 128)
 *   encrypted data AES-CBC with PKCS#5 padding in one stream: len plain bytes take (len/16+1)*16 bytes
 *                  on the wire; the header keeps the plain length.
 * Sequence file: one number per line, counter i on line i.
 * Pack ("?SEIM:"): a first line "?SEIM:<count>:<sender>:<receiver>:", then per file a line
 * "<length>:<name>" followed by length bytes.
 * setUniqueName pattern: '*' = the file name, a run of '#' = the next sequence number padded to the
 * run's width (no '#': "_" and the number are appended).
 */
public class Io
{
  Util iUtil = null;
  Txt tX = new Txt();
  String seqFile = null;
  static long lastName = 0;

  public Io()
  {
  }

  public Io(Util u)
  {
    iUtil = u;
  }

  Util util()
  {
    if (iUtil == null) {
      iUtil = new Util();
    }
    return iUtil;
  }

  static String withSep(String d)
  {
    // An empty path stays empty, meaning the working directory for relative names; a trailing '/'
    // counts as a separator on any platform.
    if (d.length() > 0 && !d.endsWith("/") && !d.endsWith(File.separator)) {
      return d + File.separator;
    }
    return d;
  }

  // ---------------------------------------------------------------- base, sequence, names

  /** {dir, dir+sub+file when that file exists, else ""}; a null dir is the working directory. */
  public String[] initBase(String dir, String file, String sub)
  {
    if (dir == null) {
      dir = pwd();
    }
    dir = withSep(dir);
    // sub must not be null; "" means no sub folder.
    String f = dir + (sub.length() > 0 ? withSep(sub) : "") + file;
    return new String[] {dir, new File(f).isFile() ? f : ""};
  }

  /** Open (or create) the sequence file dir+sub+file: {its folder, its path or "" when it cannot be made}. */
  public String[] initSeq(String dir, String file, String sub)
  {
    String d = withSep(dir) + (sub.length() > 0 ? withSep(sub) : "");
    seqFile = d + file;
    try {
      if (d.length() > 0) {
        new File(d).mkdirs();
      }
      File f = new File(seqFile);
      if (!f.isFile()) {
        // An empty new file reads every counter as 0.
        new FileOutputStream(f).close();
      }
    } catch (Exception e) {
      // With seqFile null, getSeq returns 0, setSeq does nothing and setUniqueName uses the clock.
      seqFile = null;
      return new String[] {d, ""};
    }
    return new String[] {d, seqFile};
  }

  public String[] initSeq(String dir, String file)
  {
    return initSeq(dir, file, "");
  }

  public int getSeq(int i)
  {
    if (seqFile == null) {
      return 0;
    }
    Vector v = new Vector();
    readInputFile(seqFile, v);
    if (i < v.size()) {
      try {
        // A missing line, or one that is not a number, reads as 0.
        return Integer.parseInt(((String) v.elementAt(i)).trim());
      } catch (Exception e) {
      }
    }
    return 0;
  }

  public void setSeq(int i, int n)
  {
    if (seqFile == null) {
      return;
    }
    Vector v = new Vector();
    readInputFile(seqFile, v);
    // Missing lines are padded with "0" so counter i stays on line i; the whole file is rewritten
    // each time.
    while (v.size() <= i) {
      v.addElement("0");
    }
    v.setElementAt(Integer.toString(n), i);
    writeInputFile(seqFile, v);
  }

  /** Output name from a pattern (see the class comment); the number comes from the sequence file, else the clock. */
  public String setUniqueName(String path, String type, String pattern)
  {
    long n;
    if (seqFile != null) {
      n = getSeq(0) + 1;
      setSeq(0, (int) n);
    } else {
      synchronized (Io.class) {
        // Static and synchronized, so within this JVM each number is above the last, even for two
        // calls in the same millisecond.
        n = lastName = Math.max(lastName + 1, System.currentTimeMillis());
      }
    }
    // Only the last path element is used, taken from type when it is given, else from path.
    String name = new File(type == null || type.length() == 0 ? path : type).getName();
    StringBuffer sb = new StringBuffer();
    boolean num = false;
    int i = 0;
    while (i < pattern.length()) {
      char c = pattern.charAt(i);
      if (c == '*') {
        sb.append(name);
        i++;
      } else if (c == '#') {
        int w = 0;
        while (i < pattern.length() && pattern.charAt(i) == '#') {
          w++;
          i++;
        }
        String s = Long.toString(n);
        // Padded to the run's width but never cut: "*_###.txt" with name "a.dat" and n 7 gives
        // "a.dat_007.txt"; "##" with n 1234 gives "1234".
        while (s.length() < w) {
          s = "0" + s;
        }
        sb.append(s);
        num = true;
      } else {
        sb.append(c);
        i++;
      }
    }
    if (!num) {
      // With no '#', pattern "out" and n 5 give "out_5".
      sb.append("_").append(n);
    }
    return sb.toString();
  }

  /** {installation dir, properties sub dir} from -Dmelrofen.home, or {"",""}. */
  public String[] initVars()
  {
    String h = System.getProperty("melrofen.home", "");
    if (h.length() == 0) {
      return new String[] {"", ""};
    }
    return new String[] {withSep(h), "properties" + File.separator};
  }

  public String pwd()
  {
    return withSep(new File("").getAbsolutePath());
  }

  public InetAddress getLocalHost() throws IOException
  {
    return InetAddress.getLocalHost();
  }

  // ---------------------------------------------------------------- text files

  /** Split bytes into lines without their line ends. */
  public void readInput(byte[] b, Vector v)
  {
    int start = 0;
    // i runs up to b.length, so a last line without '\n' is still taken.
    for (int i = 0; i <= b.length; i++) {
      if (i == b.length || b[i] == '\n') {
        int e = i;
        // A CR before the '\n' is dropped, so CR LF and LF files read the same.
        if (e > start && b[e - 1] == '\r') {
          e--;
        }
        // The empty piece after a final '\n' is skipped: "a\nb\n" gives "a","b", while "a\n\nb"
        // gives "a","","b". Bytes decode with the platform charset.
        if (i < b.length || e > start) {
          v.addElement(new String(b, start, e - start));
        }
        start = i + 1;
      }
    }
  }

  public void readInputFile(String f, Vector v)
  {
    readInputFile(f, -1, v);
  }

  /** The first max lines of f (all when max < 0) appended to v. */
  public void readInputFile(String f, int max, Vector v)
  {
    try {
      Vector all = new Vector();
      // The whole file is read into memory; on failure v stays as it was and the error is logged.
      readInput(java.nio.file.Files.readAllBytes(new File(f).toPath()), all);
      for (int i = 0; i < all.size() && (max < 0 || i < max); i++) {
        v.addElement(all.elementAt(i));
      }
    } catch (Exception e) {
      tX.text("readInputFile: " + f + " " + e.toString(), true, null);
    }
  }

  /** Each line of f as bytes into stream s of fv. */
  public void readInputFileBytes(String f, FileVect fv, int s)
  {
    Vector v = new Vector();
    readInputFile(f, v);
    for (int i = 0; i < v.size(); i++) {
      byte[] b = ((String) v.elementAt(i)).getBytes();
      fv.write(b, 0, b.length, s);
    }
  }

  public void writeInputFile(String f, Vector v)
  {
    String eol = System.getProperty("line.separator");
    try {
      OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
      try {
        for (int i = 0; i < v.size(); i++) {
          Object o = v.elementAt(i);
          // byte[] elements are written as they are, others as text in the platform charset;
          // readInput reads back both LF and CR LF line ends.
          byte[] b = o instanceof byte[] ? (byte[]) o : String.valueOf(o).getBytes();
          out.write(b);
          out.write(eol.getBytes());
        }
      } finally {
        out.close();
      }
    } catch (Exception e) {
      tX.text("writeInputFile: " + f + " " + e.toString(), true, null);
    }
  }

  /** Sort ascending; keep the first n when n > 0. */
  public void sortNames(Vector v, int n)
  {
    // The elements must be mutually comparable, e.g. all Strings.
    Collections.sort(v);
    if (n > 0 && v.size() > n) {
      v.setSize(n);
    }
  }

  public String trimEol(String s)
  {
    int e = s.length();
    while (e > 0 && (s.charAt(e - 1) == '\n' || s.charAt(e - 1) == '\r')) {
      e--;
    }
    return s.substring(0, e);
  }

  public byte[] trimEol(byte[] b)
  {
    int e = b.length;
    while (e > 0 && (b[e - 1] == '\n' || b[e - 1] == '\r')) {
      e--;
    }
    return new Copy().arrayCopy(b, 0, e);
  }

  /** {read position, file length} for readLineFile. */
  public long[] getOffL(String f)
  {
    // off[0] is the read position and off[1] the limit; readLineFile moves off[0] forward.
    return new long[] {0, new File(f).length()};
  }

  public IoFile openIoFile(String f)
  {
    IoFile i = new IoFile();
    i.open(f);
    return i;
  }

  /** The next line (without its line end), or null at the end. */
  public String readLineFile(IoFile f, long[] off)
  {
    if (f == null || f.getDi() == null || off[0] >= off[1]) {
      return null;
    }
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try {
      DataInputStream in = f.getDi();
      while (off[0] < off[1]) {
        int c = in.read();
        if (c < 0) {
          // At the end of the stream or on a read error off[0] jumps to the limit, so the next
          // call returns null; a last line without '\n' is still returned.
          off[0] = off[1];
          break;
        }
        off[0]++;
        if (c == '\n') {
          break;
        }
        b.write(c);
      }
    } catch (IOException e) {
      off[0] = off[1];
    }
    return trimEol(new String(b.toByteArray()));
  }

  public void touch(String f)
  {
    try {
      File fl = new File(f);
      if (fl.isFile()) {
        fl.setLastModified(System.currentTimeMillis());
      } else {
        new FileOutputStream(fl).close();
      }
    } catch (Exception e) {
      tX.text("touch: " + f + " " + e.toString(), true, null);
    }
  }

  /** Buffered copy of from to to. */
  public boolean writeFileBuffered(String from, String to)
  {
    try {
      InputStream in = new BufferedInputStream(new FileInputStream(from));
      OutputStream out = null;
      byte[] b = new byte[32768];
      int n;
      try {
        out = new BufferedOutputStream(new FileOutputStream(to));
        while ((n = in.read(b)) > 0) {
          out.write(b, 0, n);
        }
      } finally {
        in.close();
        if (out != null) {
          out.close();
        }
      }
      return true;
    } catch (Exception e) {
      // The target is deleted only when the source exists, so a missing source leaves an existing
      // target alone while a half-written copy is removed.
      if (new File(from).isFile()) {
        new File(to).delete();
      }
      return false;
    }
  }

  /** The string records of stream s of fv as lines of f; a new file when replace, else appended. */
  public boolean writeFileBuffered(String f, FileVect fv, int s, boolean replace)
  {
    String eol = System.getProperty("line.separator");
    try {
      // With replace false the file is opened for appending.
      OutputStream out = new BufferedOutputStream(new FileOutputStream(f, !replace));
      try {
        int n = fv.size(s);
        for (int i = 0; i < n; i++) {
          out.write((fv.readString(i, s) + eol).getBytes());
        }
      } finally {
        out.close();
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /** Stack traces of all threads into f. */
  public void printTrc(String f)
  {
    try {
      PrintStream p = new PrintStream(new FileOutputStream(f));
      Iterator it = Thread.getAllStackTraces().entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry e = (Map.Entry) it.next();
        p.println(((Thread) e.getKey()).toString());
        StackTraceElement[] st = (StackTraceElement[]) e.getValue();
        for (int i = 0; i < st.length; i++) {
          p.println("  at " + st[i].toString());
        }
      }
      p.close();
    } catch (Exception e) {
    }
  }

  /** Delete the zero-length files of dir that match filter (skipping names with the given suffixes). */
  public void clearEmpty(String dir, String filter, String[] skip)
  {
    Vector v = util().getFiles(dir, filter, skip, 0, true);
    for (int i = 0; i < v.size(); i++) {
      // dir is joined to the names as it is, so it must end with a separator or be "".
      File f = new File(dir + (String) v.elementAt(i));
      if (f.isFile() && f.length() == 0) {
        f.delete();
      }
    }
  }

  /** Delete the files base_<ext>* of dir for each ext. */
  public void clearExt(String dir, String base, String[] ext)
  {
    String[] l = new File(dir.length() > 0 ? dir : ".").list();
    if (l == null) {
      return;
    }
    for (int i = 0; i < l.length; i++) {
      for (int j = 0; j < ext.length; j++) {
        // Prefix match: ext "vct" removes base_vct0 and base_vct12, the data files of a FileVect
        // named base.
        if (l[i].startsWith(base + "_" + ext[j])) {
          new File(dir + l[i]).delete();
        }
      }
    }
  }

  // ---------------------------------------------------------------- object files, packs

  /** Read a serialized object (Vector, Hashtable) from f. */
  public Object getObjectFile(String f, int mode) throws Exception
  {
    ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)));
    try {
      return in.readObject();
    } finally {
      in.close();
    }
  }

  /** Write o serialized to f; true when written. */
  public boolean setObjectFile(String f, Object o)
  {
    try {
      ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
      try {
        out.writeObject(o);
      } finally {
        out.close();
      }
      return true;
    } catch (Exception e) {
      tX.text("setObjectFile: " + f + " " + e.toString(), true, null);
      return false;
    }
  }

  public boolean isPack(String f)
  {
    byte[] b = new byte[6];
    try {
      DataInputStream in = new DataInputStream(new FileInputStream(f));
      try {
        // A file shorter than 6 bytes throws here and is not a pack.
        in.readFully(b);
      } finally {
        in.close();
      }
    } catch (Exception e) {
      return false;
    }
    return new String(b).equals("?SEIM:");
  }

  /** Unpack dir+name into outDir; the names written, or an empty Vector. */
  public Vector getPack(String dir, String name, String outDir, String origName, String log)
  {
    Vector v = new Vector();
    try {
      DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(dir + name)));
      try {
        // The header splits on ':' into five fields; field 1 is the file count.
        String[] h = util().stringToArray(readLine(in), ':', 5, true);
        int n = Integer.parseInt(h[1].trim());
        for (int i = 0; i < n; i++) {
          String l = readLine(in);
          int c = l.indexOf(':');
          long len = Long.parseLong(l.substring(0, c));
          // Only the last element of the entry name is kept, so each file lands directly in
          // outDir; an empty name becomes origName_1, origName_2, ... by position.
          String fn = new File(l.substring(c + 1)).getName();
          if (fn.length() == 0) {
            fn = origName + "_" + (i + 1);
          }
          OutputStream out = new BufferedOutputStream(new FileOutputStream(outDir + fn));
          // The name is listed before its bytes are copied, so a partly written file is deleted on
          // failure too.
          v.addElement(fn);
          try {
            byte[] b = new byte[32768];
            while (len > 0) {
              int k = in.read(b, 0, (int) Math.min(b.length, len));
              if (k < 0) {
                // Each entry must supply its full length; a short pack aborts the whole unpack.
                throw new EOFException(fn);
              }
              out.write(b, 0, k);
              len -= k;
            }
          } finally {
            out.close();
          }
        }
      } finally {
        in.close();
      }
    } catch (Exception e) {
      tX.text("getPack: " + dir + name + " " + e.toString(), true, null);
      // On any failure every file written so far is deleted and an empty Vector is returned.
      for (int i = 0; i < v.size(); i++) {
        new File(outDir + (String) v.elementAt(i)).delete();
      }
      v = new Vector();
    }
    return v;
  }

  String readLine(DataInputStream in) throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int c;
    // Every header and entry line must end with '\n'; reaching the end first throws.
    while ((c = in.read()) != '\n') {
      if (c < 0) {
        throw new EOFException();
      }
      b.write(c);
    }
    return trimEol(new String(b.toByteArray()));
  }

  // ---------------------------------------------------------------- transfer protocol

  public int setVersionType(int version, int secVer, int type)
  {
    return setVersionType(version, secVer, type, 0);
  }

  public int setVersionType(int version, int secVer, int type, int flag)
  {
    // Each field keeps 8 bits: version 2, secVer 1, type 3, flag 0 give 0x02010300, sent
    // big-endian as the bytes 02 01 03 00.
    return ((version & 0xff) << 24) | ((secVer & 0xff) << 16) | ((type & 0xff) << 8) | (flag & 0xff);
  }

  /** 0 for a 32-byte block, else the type of the typed message. */
  public int getHeadType(byte[] b)
  {
    // Byte 2 of the big-endian versionType is the type.
    return b[2] & 0xff;
  }

  /** Read n bytes into b; the count read, less than n at the end of the stream or after timeoutSec seconds without data. */
  int readFull(InputStream in, byte[] b, int off, int n, int timeoutSec) throws IOException
  {
    long last = System.currentTimeMillis();
    int got = 0;
    while (got < n) {
      int k;
      try {
        k = in.read(b, off + got, n - got);
      } catch (SocketTimeoutException e) {
        // A socket timeout is retried until timeoutSec seconds pass since the last data; with 0
        // the first timeout ends the read.
        if (System.currentTimeMillis() - last >= timeoutSec * 1000L) {
          break;
        }
        continue;
      }
      if (k < 0) {
        break;
      }
      got += k;
      last = System.currentTimeMillis();
    }
    return got;
  }

  /** One unit off the stream: a 32-byte block, or a typed message with its prefix. */
  byte[] readUnit(DataInputStream in) throws IOException
  {
    byte[] p = new byte[6];
    // The first byte is read plainly, so a timeout before any data reaches the caller as
    // SocketTimeoutException, which recvHeader reports as nothing received.
    p[0] = in.readByte();
    if (readFull(in, p, 1, 5, 0) < 5) {   // once a unit has begun, a timeout cuts it short
      throw new EOFException();
    }
    // Type 0 takes 26 more bytes to make 32; otherwise bytes 4 and 5 are an unsigned length up to
    // 65535, e.g. 01 00 gives 256 payload bytes, 262 in all.
    int n = getHeadType(p) == 0 ? 26 : ((p[4] & 0xff) << 8) | (p[5] & 0xff);
    byte[] b = new byte[6 + n];
    System.arraycopy(p, 0, b, 0, 6);
    if (readFull(in, b, 6, n, 0) < n) {
      throw new EOFException();
    }
    return b;
  }

  /** One unit in memory, prefix included; its stream is also left in hold[0]. Null on failure. */
  public DataInputStream recvHdInput(DataInputStream in, ByteArrayInputStream[] hold, int version)
  {
    try {
      // hold needs at least one element; any failure, a timeout included, gives null.
      hold[0] = new ByteArrayInputStream(readUnit(in));
      return new DataInputStream(hold[0]);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Wait for one unit: {{1}, unit}, or {{0}, {}} when the socket timed out before anything came.
   * Throws at the end of the stream, or when the socket times out within a unit.
   */
  public byte[][] recvHeader(DataInputStream in, boolean wait, int x, int version) throws IOException
  {
    try {
      return new byte[][] {{1}, readUnit(in)};
    } catch (SocketTimeoutException e) {
      return new byte[][] {{0}, new byte[0]};
    }
  }

  /** Exactly len bytes, or what came before the end or a timeout. */
  public byte[] recvData(DataInputStream in, int len, int timeoutSec)
  {
    byte[] b = new byte[len];
    int got = 0;
    try {
      got = readFull(in, b, 0, len, timeoutSec);
    } catch (IOException e) {
    }
    // Errors are swallowed; a result shorter than len means the end or a timeout came first.
    return new Copy().arrayCopy(b, 0, got);
  }

  /** Copy exactly len bytes from in to out; false on a short read or timeoutSec seconds without data. */
  public boolean readStream(DataInputStream in, DataOutputStream out, int len, int timeoutSec, boolean toEbcdic, boolean b6)
  {
    return readStream(in, out, len, timeoutSec, toEbcdic, b6, null, null, null, null, null, null);
  }

  /**
   * Copy len plain bytes of data from in to out: decrypted with key/iv when sec is given
   * ((len/16+1)*16 bytes on the wire), CRC-24 of the plain data into crc[0] when crc is given,
   * then ASCII to EBCDIC when toEbcdic.
   */
  public boolean readStream(DataInputStream in, DataOutputStream out, long len, int timeoutSec, boolean toEbcdic, boolean b6,
                            Object waiter, long[] crc, EdiSecure sec, byte[] iv, byte[] key, SecureRandom sr)
  {
    try {
      Cipher c = null;
      long wire = len;
      if (sec != null) {
        c = sr == null ? sec.initAes(sec.getAes(), key, iv, false) : sec.initAes(sec.getAes(), key, iv, false, sr);
        // PKCS#5 always adds 1 to 16 bytes: len 30 takes 32 bytes on the wire, len 32 takes 48,
        // len 0 takes 16.
        wire = (len / 16 + 1) * 16;
      }
      PRZ24 p24 = new PRZ24();
      byte[] b = new byte[32768];
      long done = 0;
      while (done < wire) {
        int n = (int) Math.min(b.length, wire - done);
        if (readFull(in, b, 0, n, timeoutSec) < n) {
          return false;
        }
        done += n;
        byte[] p = b;
        int pl = n;
        if (c != null) {
          // update may hold back a block and return null, and then nothing is written for that
          // chunk. doFinal on the last chunk checks and strips the padding; bad padding throws and
          // gives false.
          p = done < wire ? c.update(b, 0, n) : c.doFinal(b, 0, n);
          pl = p == null ? 0 : p.length;
        }
        if (pl > 0) {
          if (crc != null) {
            // The CRC covers the plain data before the EBCDIC conversion.
            p24.update(p, 0, pl);
          }
          if (toEbcdic) {
            p = util().atoeConv(new Copy().arrayCopy(p, 0, pl), pl);
          }
          out.write(p, 0, pl);
        }
      }
      if (crc != null) {
        crc[0] = p24.getValue();
      }
      out.flush();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /** Copy len bytes from in to the socket stream, encrypted with key/iv when sec is given. Throws on failure. */
  public boolean writeStream(DataInputStream in, BufferedOutputStream out, long len, EdiSecure sec, byte[] iv, byte[] key,
                             SecureRandom sr, Socket s, int timeoutMs) throws Exception
  {
    // For a zero or negative length nothing is sent and no cipher is set up.
    if (len <= 0) {
      return true;
    }
    if (s != null) {
      // SO_TIMEOUT governs later reads on s, not these writes.
      s.setSoTimeout(timeoutMs);
    }
    Cipher c = null;
    if (sec != null) {
      c = sr == null ? sec.initAes(sec.getAes(), key, iv, true) : sec.initAes(sec.getAes(), key, iv, true, sr);
    }
    byte[] b = new byte[32768];
    long done = 0;
    while (done < len) {
      int n = (int) Math.min(b.length, len - done);
      // A source shorter than len throws EOFException.
      in.readFully(b, 0, n);
      done += n;
      if (c == null) {
        out.write(b, 0, n);
      } else {
        // doFinal on the last chunk adds the padding, so (len/16+1)*16 bytes go out, the count
        // readStream reads.
        byte[] e = done < len ? c.update(b, 0, n) : c.doFinal(b, 0, n);
        if (e != null) {
          out.write(e, 0, e.length);
        }
      }
    }
    out.flush();
    return true;
  }

  /** Flush and close the output, close the input and the socket. */
  public void closeSocket(Socket s, InputStream in, BufferedOutputStream out, boolean show)
  {
    // Each close has its own try so one failure does not stop the others; the flush comes first so
    // buffered data goes out before the socket closes.
    try {
      if (out != null) {
        out.flush();
        out.close();
      }
    } catch (Exception e) {
      tX.text("closeSocket: " + e.toString(), show, null);
    }
    try {
      if (in != null) {
        in.close();
      }
    } catch (Exception e) {
      tX.text("closeSocket: " + e.toString(), show, null);
    }
    try {
      if (s != null) {
        s.close();
      }
    } catch (Exception e) {
      tX.text("closeSocket: " + e.toString(), show, null);
    }
  }
}
