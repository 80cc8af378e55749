/*
 * Checks Trans lookups over a properties-style file whose rows are labelled tr1 (one key) or tr2
 * (two keys) with quoted, delimited fields. It covers case-insensitive matches, the DEFAULT
 * fallback row, list output and in-memory updates. Properties is checked for replacing rows by key
 * columns, reading named values, setPairs with a limit table, and splitting a line into name,
 * value and comment.
 */
package melrofen.util;

import static melrofen.util.EdiSamples.read;
import static melrofen.util.EdiSamples.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Translation tables (Trans) and the properties file behind them (Properties): lookups, updates, mended slips. */
class TransPropertiesTest {
  @TempDir File dir;

  /**
   * Rows come back longer than their data, so only the first n entries are compared.
   */
  static String[] head(String[] a, int n) {
    return java.util.Arrays.copyOf(a, n);
  }

  @Test
  void lookupsAndUpdates() throws Exception {
    String f = write(dir, "t.lst", "# routes\ntr1=\"ship\",\"A\",\"AVAL\"\ntr1=\"ship\",\"DEFAULT\",\"DEF\"\n"
        + "tr2=\"route\",\"S1\",\"R1\",\"HUB1\"\n");
    Trans t = new Trans(f);
    // Lower-case a finds the A row, so lookup ignores case.
    assertArrayEquals(new String[] {"A", "AVAL"}, head(t.getTrans("ship", "a"), 2));
    // A key with no row falls back to the DEFAULT row of the same table.
    assertArrayEquals(new String[] {"DEFAULT", "DEF"}, head(t.getTrans("ship", "zz"), 2));
    assertArrayEquals(new String[] {"S1", "R1", "HUB1"}, head(t.getTrans("route", "s1", "r1"), 3));
    // Two-key lookups have no default, so a miss gives an empty array.
    assertEquals(0, t.getTrans("route", "s1", "r2").length);
    // Each row is padded to ten fields: ship, A and AVAL followed by seven empty fields.
    assertEquals("ship,A,AVAL,,,,,,,\nship,DEFAULT,DEF,,,,,,,\n", t.getTransLstC("ship"));

    // replace the row keyed ship,A and read it back through a new table
    new Properties().setVars(f, new String[][] {{"tr1", "\"ship\",\"A\",\"NEWA\""}}, new int[] {0, 1}, ",", false, false);
    assertEquals("# routes\n\ntr1=\"ship\",\"DEFAULT\",\"DEF\"\ntr2=\"route\",\"S1\",\"R1\",\"HUB1\"\ntr1=\"ship\",\"A\",\"NEWA\"\n",
        read(f));
    assertArrayEquals(new String[] {"A", "NEWA"}, head(new Trans(f).getTrans("ship", "A"), 2));
    Vector[] v = new Properties().getVars(f, new String[] {"tr2"});
    // Entry 1 of each returned pair is the raw value with its quotes.
    assertEquals("\"route\",\"S1\",\"R1\",\"HUB1\"", ((String[]) v[0].elementAt(0))[1]);
  }

  @Test
  void defaultRowWithAnotherDelimiter() throws Exception {
    String f = write(dir, "t.lst", "tr1=\"ship\";\"DEFAULT\";\"DEFVAL\"\ntr1=\"ship\";\"A\";\"AVAL\"\n");
    // With ; as delimiter the DEFAULT row is still only a fallback, even when it comes first.
    Trans t = new Trans(f, ';');
    assertArrayEquals(new String[] {"A", "AVAL"}, head(t.getTrans("ship", "A"), 2));
    assertArrayEquals(new String[] {"DEFAULT", "DEFVAL"}, head(t.getTrans("ship", "B"), 2));
  }

  @Test
  void listUsesTheTablesOwnLabels() throws Exception {
    String f = write(dir, "t.lst", "t1=\"ship\",\"A\",\"AVAL\"\nt2=\"ship\",\"A\",\"B\",\"ABVAL\"\n"
        + "tr2=\"ship\",\"X\",\"Y\",\"XYVAL\"\n");
    // Only the t1 and t2 labels are read, so the tr2 row is absent; the two-key row joins its keys
    // as A@B and pads to nine fields.
    assertEquals("ship,A,AVAL,,,,,,,\nship,A@B,ABVAL,,,,,,\n", new Trans(f, "t1", "t2").getTransLstC("ship"));
  }

  @Test
  void listsFollowAnUpdate() throws Exception {
    String f = write(dir, "t.lst", "tr1=\"ship\",\"A\",\"AVAL\"\n");
    Trans t = new Trans(f);
    assertEquals("ship,A,AVAL,,,,,,,\n", t.getTransLstC("ship"));
    t.update("ship", "A", new String[] {"NEWA"}, false);
    // The list reflects the update without reloading the file.
    assertTrue(t.getTransLstC("ship").startsWith("ship,A,NEWA,"), t.getTransLstC("ship"));
  }

  @Test
  void setPairsTakesItsArguments() throws Exception {
    String f = write(dir, "p.lst", "name=\"hello world\"\nother=\"x\"\n");
    Hashtable only = new Hashtable();
    only.put("name", Integer.valueOf(1));
    // Round 0 is expected to give name with its quotes and then an empty pair; round 1 gives both
    // names with quotes removed.
    String[][] want = {{"name", "\"hello world\""}, {"", ""}, {"name", "hello world"}, {"other", "x"}};
    int k = 0;
    for (int round = 0; round < 2; round++) {
      Properties p = new Properties();
      p.openPropFile(f, "");
      p.setLimit(only);
      Vector v = round == 0 ? p.setPairs(false, false) : p.setPairs(true, true); // keep all, strip quotes
      p.closePropFile();
      for (int i = 0; i < 2; i++) assertArrayEquals(want[k++], head((String[]) v.elementAt(i), 2));
    }
  }

  @Test
  void propertiesLineKeepsHashSignInQuotedValue() {
    Properties p = new Properties();
    // getLine gives name, value and comment; a # inside quotes stays in the value, and the text
    // after an outer # becomes the comment.
    assertArrayEquals(new String[] {"pw", "\"a#b\"", ""}, head(p.getLine("pw=\"a#b\""), 3));
    assertArrayEquals(new String[] {"pw", "\"a#b\"", "note"}, head(p.getLine("pw=\"a#b\" # note"), 3));
    assertArrayEquals(new String[] {"x", "\"v\"", "say \"hi\""}, head(p.getLine("x=\"v\"# say \"hi\""), 3));
  }
}
