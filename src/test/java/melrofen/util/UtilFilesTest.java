/*
 * Checks Util's file listing (wildcards, excluded name endings, optional directories, counts),
 * copyBigFile, and several string helpers. Also checks Io rejecting a truncated pack and a header
 * unit cut by a socket timeout, and the FileBuffer trace program. Copy's nested-array copies are
 * checked to turn null inner entries into empty values while the sources keep their nulls. Rfile
 * is checked reading a file into a FileVect and writing it back byte for byte.
 */
package melrofen.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Util file lists through NameFilter, Util's copy and string helpers, Io's packs and units, and the FileBuffer trace program. */
class UtilFilesTest {
  @TempDir File dir;
  Util u = new Util();

  @Test
  void getFilesListsWithWildcardAndExcludedEnding() throws Exception {
    for (String n : new String[] {"b.edi", "a.edi", "c.txt", "x.edi_ebcx", "st_idx0", "st_vct0"}) {
      Files.writeString(new File(dir, n).toPath(), "data");
    }
    new File(dir, "sub.edi").mkdir();
    String path = dir.getPath() + File.separator;
    // The last argument true leaves out directories; x.edi_ebcx is dropped by its excluded ending,
    // and the result is sorted.
    Vector v = u.getFiles(path, "*.edi*", new String[] {"_ebcx"}, 0, true);
    assertEquals("[a.edi, b.edi]", v.toString());
    // With false the directory sub.edi is listed; st_idx0 and st_vct0 are left out by the _idx and
    // _vct entries.
    v = u.getFiles(path, "*", new String[] {"_idx", "_vct"}, 0, false);
    assertEquals("[a.edi, b.edi, c.txt, sub.edi, x.edi_ebcx]", v.toString());
    long[] counts = new long[3];
    u.getFilesCounts(path, "*.edi", counts); // files, their length, directories
    // Two .edi files of 4 bytes each make 8, plus the one sub.edi directory.
    assertArrayEquals(new long[] {2, 8, 1}, counts);
  }

  @Test
  void copyBigFileLeavesTheCopy() throws Exception {
    byte[] data = new byte[50000];
    // A nonzero last byte shows the copy reaches the end of the file.
    data[49999] = 9;
    File from = new File(dir, "big");
    File to = new File(dir, "big.copy");
    Files.write(from.toPath(), data);
    // An existing target must be replaced, leaving only the copied bytes.
    Files.writeString(to.toPath(), "old");
    assertTrue(u.copyBigFile(from.getPath(), to.getPath()));
    assertArrayEquals(data, Files.readAllBytes(to.toPath()));
  }

  @Test
  void stripByteTrimsAndPadFloatKeepsOnePoint() {
    // Byte 13 is removed from inside the string, and true also trims the outer spaces.
    assertArrayEquals(new String[] {"ab"}, u.stripByte(new String[] {" a\rb "}, new byte[] {13}, true));
    assertArrayEquals(new String[] {" ab "}, u.stripByte(new String[] {" a\rb "}, new byte[] {13}, false));
    assertEquals(".50", u.padFloatPrcsn(".5", 2));
    assertEquals("3.10", u.padFloatPrcsn("3.1", 2));
  }

  @Test
  void setClistcKeepsTheLastLine() {
    assertArrayEquals(new String[] {"l1", "l2"}, u.setClistc("l1\nl2"));
    // A trailing newline adds no empty last element.
    assertArrayEquals(new String[] {"l1", "l2"}, u.setClistc("l1\nl2\n"));
  }

  @Test
  void getEqTakesALowerCasePrefix() {
    assertArrayEquals(new String[] {"CSQU", "305438", "3"}, u.getEq("", "csqu305438", ""));
    // A lower-case prefix is upper-cased, so both inputs give the same three parts.
    assertArrayEquals(new String[] {"CSQU", "305438", "3"}, u.getEq("", "CSQU305438", ""));
  }

  @Test
  void getPackLeavesNoPartOfACutPack() throws Exception {
    File pack = new File(dir, "p.pk");
    // The second entry declares 3 bytes but only "ab" follows, so the pack is cut short.
    Files.writeString(pack.toPath(), "?SEIM:2:A:B:\n5:one.txt\nhello3:two.txt\nab");
    File out = new File(dir, "out");
    out.mkdir();
    assertEquals(0, new Io().getPack(dir.getPath() + File.separator, "p.pk", out.getPath() + File.separator, "p", null).size());
    // The complete first entry is not written either: a cut pack yields no files.
    assertEquals(0, out.list().length);
  }

  @Test
  void recvHeaderFailsOnAUnitCutByATimeout() throws Exception {
    // Reads see a timeout, the first 4 bytes, another timeout and then 28 bytes.
    Object[] parts = {null, new byte[] {110, 0, 0, 0}, null, new byte[28]}; // null: the socket times out
    InputStream in = new InputStream() {
      int k = 0, pos = 0;
      public int read() throws IOException {
        byte[] b = new byte[1];
        // The single-byte read goes through the array read, so timeouts apply to it too.
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
      }
      public int read(byte[] b, int off, int len) throws IOException {
        if (k == parts.length) return -1;
        // Each null entry throws once and is then passed, as a socket read timing out would.
        if (parts[k] == null) { k++; throw new SocketTimeoutException(); }
        byte[] p = (byte[]) parts[k];
        int n = Math.min(len, p.length - pos);
        System.arraycopy(p, pos, b, off, n);
        if ((pos += n) == p.length) { k++; pos = 0; }
        return n;
      }
    };
    DataInputStream din = new DataInputStream(in);
    Io io = new Io();
    assertEquals(0, io.recvHeader(din, true, 0, 110)[0][0]); // nothing came yet
    // The second call gets the first 4 bytes and then a timeout in mid-unit, which must fail
    // rather than return a partial header.
    assertThrows(IOException.class, () -> io.recvHeader(din, true, 0, 110));
  }

  @Test
  void fileBufferTracesAFile() throws Exception {
    File f = new File(dir, "t.txt");
    Files.writeString(f.toPath(), "ab\r\ncd\nef");
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      FileBuffer.main(new String[] {f.getPath()});
    } finally {
      System.setOut(old);
    }
    String out = buf.toString();
    // Each traced byte shows a position counter and its character, with the carriage return shown
    // as (13).
    assertTrue(out.contains("k:1:c:0:0:a") && out.contains("k:3:c:2:0:(13)") && out.contains("k:9:c:8:0:f"), out);
    assertTrue(out.contains("lnA:ab") && out.contains("lnB:cd") && out.contains("lnD:ef"), out);
  }

  @Test
  void copiesOfNestedArraysLeaveTheSourceAlone() {
    Copy c = new Copy();
    // Each overload gets a fresh source, so a copy that wrote back into its input would be caught
    // by the null checks at the end.
    String[][][] s = {{{"a", null}}, {{"a", null}}, {{"a", null}}};
    assertArrayEquals(new String[] {"a", ""}, c.arrayCopy(s[0])[0]);
    assertArrayEquals(new String[] {"a", ""}, c.arrayCopy(s[1], 2)[0]);
    assertArrayEquals(new String[] {"a", ""}, c.arrayCopy(s[2], 0, 1)[0]);
    int[][][][] i = {{{{1}, null}}, {{{1}, null}}};
    assertEquals(0, c.arrayCopy(i[0])[0][1].length);
    assertEquals(0, c.arrayCopy(i[1], 2)[0][1].length);
    long[][][][] l = {{{{1}, null}}, {{{1}, null}}};
    assertEquals(0, c.arrayCopy(l[0])[0][1].length);
    assertEquals(0, c.arrayCopy(l[1], 2)[0][1].length);
    for (int k = 0; k < 3; k++) assertNull(s[k][0][1], "String[][] overload " + k);
    for (int k = 0; k < 2; k++) {
      assertNull(i[k][0][1], "int[][][] overload " + k);
      assertNull(l[k][0][1], "long[][][] overload " + k);
    }
  }

  @Test
  void rfileWritesLinesBackByteForByte() throws Exception {
    // ISO-8859-1 stores ü and ß as single bytes, so any re-encoding would change the output.
    byte[] text = "grüße\nzwei\n".getBytes(StandardCharsets.ISO_8859_1);
    File in = new File(dir, "in.txt");
    File out = new File(dir, "out.txt");
    Files.write(in.toPath(), text);
    Rfile rf = new Rfile();
    RandomAccessFile w = rf.getRaf(out.getPath(), true);
    RandomAccessFile r = rf.getRaf(in.getPath(), false); // a read-only file on the same Rfile
    FileVect fv = new FileVect();
    fv.create(new File(dir, "lines").getPath(), 1);
    rf.read(r, fv, 0);
    // The lines collected in list 0 are written back through the writable file.
    rf.write(w, fv, 0, 0, 10);
    rf.closeRfile(w);
    rf.closeRfile(r);
    // clear removes the FileVect's own files from the temp directory.
    fv.clear();
    assertArrayEquals(text, Files.readAllBytes(out.toPath()));
  }
}
