/*
 * Checks that a ListVect saved through close can be reopened, extended and closed again without
 * losing its data, and that clear deletes every file it made. Also checks that IoCap, once
 * started, redirects System.out into a dated log that is appended to, and restores the original
 * stream on stopOut.
 */
package melrofen.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ListVect kept in a FileVect across close and reopen; IoCap capturing System.out into a dated log. */
class ListVectIoCapTest {
  @TempDir File dir;

  @Test
  void listVectSurvivesCloseAndReopen() {
    String base = new File(dir, "lv").getPath();
    ListVect lv = new ListVect();
    lv.create(base, 2);
    // Three hundred blocks of 4000 bytes make 1,200,000 bytes in list 0.
    byte[] block = new byte[4000];
    for (int i = 0; i < 300; i++) { // over 1 MB: list 0 spills blocks to the FileVect
      // The first byte numbers the block so reads can check order; it wraps as a byte, so block
      // 299 holds (byte) 299.
      block[0] = (byte) i;
      lv.write(block, 0, block.length, 0);
    }
    lv.write("text", 1);
    lv.writeInt(7, 1);
    lv.writeArray(new String[] {"a", "b"}, 1);
    lv.close();
    assertTrue(new File(base + "_idx0").length() > 0);

    // Each round appends one string to list 1, which after both rounds holds text, 7, the array,
    // more0 and more1 at indexes 0 to 4.
    for (int round = 0; round < 2; round++) { // reopen, add, close again: the saved state is replaced
      lv = new ListVect();
      lv.open(base, 2);
      lv.write("more" + round, 1);
      lv.close();
    }
    lv = new ListVect();
    lv.open(base, 2);
    assertEquals(300, lv.size(0));
    assertEquals((byte) 5, lv.read(5, 0)[0]);
    assertEquals((byte) 299 , lv.read(299, 0)[0]);
    assertEquals(4000, lv.read(150, 0).length);
    assertEquals("text", lv.readString(0, 1));
    assertEquals(7, lv.readInt(1, 1));
    assertArrayEquals(new String[] {"a", "b"}, lv.readArray(2, 1));
    assertEquals("more1", lv.readString(4, 1));
    lv.clear();
    // clear must delete the index and data files, leaving the temp directory empty.
    assertEquals(0, dir.list().length);
  }

  @Test
  void ioCapAppendsToTheDatedLog() throws Exception {
    // Log name is the prefix, an underscore and today's date as yyMMdd, matching what IoCap is
    // expected to open.
    File log = new File(dir, "cap_" + new SimpleDateFormat("yyMMdd").format(new Date()) + ".log");
    Files.writeString(log.toPath(), "earlier run\n");
    PrintStream old = System.out;
    IoCap cap = new IoCap();
    Vector lines = new Vector();
    cap.startOutByteArray(dir.getPath(), "cap", false, false, lines);
    // Waits up to 100 × 50 ms = 5 s for System.out to be replaced, since the capture may start on
    // another thread.
    for (int i = 0; i < 100 && System.out == old; i++) {
      Thread.sleep(50);
    }
    System.out.println("captured line");
    cap.stopOut();
    assertTrue(System.out == old);
    // The earlier line stays in front, showing the log is appended to rather than overwritten.
    assertEquals("earlier run\ncaptured line\n", Files.readString(log.toPath()));
    assertTrue(lines.contains("captured line\n"), lines.toString());
  }
}
