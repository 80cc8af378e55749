/*
 * Runs melrofen.client.Reset as a separate Java process. Each run writes the given text to its
 * standard input and captures its merged output and exit code. The tests check that an ibox entry
 * is removed from a key file, and check the messages for a missing ibox, a missing file and an
 * unreadable file. Key files are written and read back through SndEdisend.setZp and getZp, with
 * each entry taking three vector elements: the name, a 32-byte array and a 16-byte array.
 */
package melrofen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResetTest {
  @TempDir File dir;

  /**
   * Uses the running JVM and classpath, so Reset and the test classes are found. The result is the
   * whole output followed by "exit N", which lets tests check the last thing printed.
   */
  static String reset(String input, String... args) throws Exception {
    String[] cmd = new String[args.length + 4];
    cmd[0] = System.getProperty("java.home") + "/bin/java";
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = "melrofen.client.Reset";
    System.arraycopy(args, 0, cmd, 4, args.length);
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // Closing the stream signals end of input, so a read past the given text ends instead of
    // waiting.
    try (OutputStream in = p.getOutputStream()) {
      in.write(input.getBytes());
    }
    // All output is read before waitFor, so the child is not left blocked on a full pipe.
    return new String(p.getInputStream().readAllBytes()) + "exit " + p.waitFor();
  }

  @Test
  void removesTheEntryOfTheIbox() throws Exception {
    String keys = new File(dir, "k.zky").getPath();
    Vector v = new Vector();
    // Two entries of three elements each make a six-element list.
    for (String box : new String[] {"BOXA", "BOXB"}) {
      v.addElement(box);
      v.addElement(new byte[32]);
      v.addElement(new byte[16]);
    }
    new SndEdisend().setZp(keys, v);
    String out = reset("q\n", "-oBOXA", "-z" + keys);
    assertTrue(out.contains("removing: 1"), out);
    Vector left = new SndEdisend().getZp(keys);
    // After BOXA goes, three elements remain: BOXB and its two arrays.
    assertEquals(3, left.size());
    assertEquals("BOXB", left.elementAt(0));
    // Empty input plus an ibox that is not present must still reach the prompt and then end, not
    // wait.
    assertTrue(reset("", "-oNONE", "-z" + keys).contains("Enter Number"), "ends at the end of input");
  }

  @Test
  void aKeyFileThatCannotBeReadFailsTheRun() throws Exception {
    File keys = new File(dir, "t.zky");
    Files.write(keys.toPath(), "not a key list\n".getBytes());
    String out = reset("q\n", "-oBOXA", "-z" + keys);
    assertTrue(out.contains("cannot be read") && out.endsWith("exit 1"), out);
  }

  @Test
  void reportsMissingIboxAndMissingFile() throws Exception {
    assertTrue(reset("q\n", "-z" + new File(dir, "k.zky")).contains("iBox is required"));
    assertTrue(reset("q\n", "-oBOXA", "-z" + new File(dir, "none.zky")).contains("not found"));
  }
}
