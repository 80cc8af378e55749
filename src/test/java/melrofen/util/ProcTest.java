/*
 * Checks Proc running shell commands and argument arrays, collecting output into a ListVect
 * between start and end marker lines. Also checks that runRproc keeps a process's normal output
 * when it writes much to standard error. Further checks compile three small classes into a jar at
 * run time and load them through runJar, runJarEfcBin and runMethod.
 */
package melrofen.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import melrofen.client.EdiSendMsg;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Proc.runRcmd runs an OS command through the shell and collects its output in a ListVect; Proc runs classes from jars. */
class ProcTest {
  @TempDir File dir;

  /**
   * Joins every entry of list 0 as text, one per line, so assertions can search for whole lines.
   */
  static String lines(ListVect lv) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < lv.size(0); i++) {
      s.append(new String(lv.read(i, 0))).append('\n');
    }
    return s.toString();
  }

  @Test
  void runRcmdCollectsOutputAndErrors() {
    ListVect lv = new ListVect();
    lv.create(new File(dir, "out").getPath(), 1);
    // The sleep separates the two echoes, and the second goes to standard error; both must reach
    // the list.
    new Proc().runRcmd("echo one; sleep 0.3; echo two 1>&2", lv, true, 10);
    String out = lines(lv);
    assertTrue(out.contains("Proc.runRcmd start") && out.contains("\none\n") && out.contains("\ntwo\n")
        && out.contains("Proc.runRcmd end"), out);
    lv.clear();
  }

  @Test
  void runRcmdPassesEveryArgumentOfAnArray() {
    ListVect lv = new ListVect();
    lv.create(new File(dir, "arr").getPath(), 1);
    // The array form must pass each element as its own argument, giving one line with both words.
    new Proc().runRcmd(new String[] {"echo", "first", "second"}, lv, true, 10);
    String out = lines(lv);
    assertTrue(out.contains("\nfirst second\n"), out);
    lv.clear();
  }

  @Test
  void runRprocKeepsOutputOfProcessWithMuchErrorOutput() {
    Vector v = new Vector();
    // Thirty thousand lines on standard error, enough to fill a pipe buffer; the "done" line must
    // still come through as element 1 of three.
    new Proc().runRproc(new String[] {"sh", "-c", "seq 1 30000 1>&2; echo done"}, true, null, null, true, 5, v);
    assertEquals(3, v.size());
    assertEquals("done", new String((byte[]) v.elementAt(1)));
  }

  @Test
  void runsJarClassesWithoutDefaultConstructorOnce() throws Exception {
    // A class with only a private constructor, one in efclient.bin taking arguments and an
    // EdiSendMsg, and one counting its instances.
    String[][] src = {
        {"demo/Main1", "package demo; public class Main1 { private Main1() {}"
            + " public static void main(String[] a) { System.setProperty(\"proc.main1\", a[0]); } }"},
        {"efclient/bin/Two", "package efclient.bin; public class Two {"
            + " public Two(String[] a, melrofen.client.EdiSendMsg m) { System.setProperty(\"proc.two\", a[0] + a[1]); } }"},
        {"demo/Count", "package demo; public class Count { static int made; public Count() { made++; }"
            + " public Boolean once(String s) { return made == 1; } }"}};
    String jar = new File(dir, "p.jar").getPath();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      for (String[] c : src) {
        File f = new File(dir, c[0] + ".java");
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), c[1]);
        // Compiled with the test class path so EdiSendMsg resolves.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), f.getPath());
        // Entry names mirror the package directories, so the jar loads each class by its full
        // name.
        out.putNextEntry(new JarEntry(c[0] + ".class"));
        out.write(Files.readAllBytes(new File(dir, c[0] + ".class").toPath()));
      }
    }
    // Main1 cannot be constructed, so success shows runJar calls its static main.
    assertTrue(new Proc().runJar("demo.Main1", new String[] {jar}, new String[] {"m"}));
    assertEquals("m", System.getProperty("proc.main1"));
    // "Two" is given without a package, and the class runs from efclient.bin; its constructor
    // joins the two arguments into "cmdp".
    assertTrue(new Proc().runJarEfcBin("Two", new String[] {jar}, "cmd", "p", new EdiSendMsg(), false));
    assertEquals("cmdp", System.getProperty("proc.two"));
    // once returns true only while exactly one Count exists, so both results true show runMethod
    // made the instance once.
    assertArrayEquals(new boolean[] {true, true}, new Proc().runMethod("demo.Count", "once", new String[] {jar}, new String[] {"x"}));
  }
}
