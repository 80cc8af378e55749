package melrofen.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Proc.runRcmd runs an OS command through the shell and collects its output in a ListVect. */
class ProcTest {
  @TempDir File dir;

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
    new Proc().runRcmd(new String[] {"echo", "first", "second"}, lv, true, 10);
    String out = lines(lv);
    assertTrue(out.contains("\nfirst second\n"), out);
    lv.clear();
  }
}
