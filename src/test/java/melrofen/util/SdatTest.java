/*
 * Checks the Sdat key/value store: replace, delete, undelete, sizes and non-ASCII values across
 * close and reopen. It also checks recovery when the saved key hash (.sdh) is stale or deleted, a
 * key too long for its index record, and that a cleared store is not refilled from its backup. Its
 * main program is run in-process with System.out captured: with a table and keysize it prints the
 * store, and with an output path it writes the store sorted by key.
 */
package melrofen.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Sdat store and its program, which prints it or writes it sorted to a file. */
class SdatTest {
  @TempDir File dir;

  /**
   * Swaps System.out for a buffer while Sdat.main runs and restores it even if main throws.
   */
  static String main(String... args) {
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      Sdat.main(args);
    } finally {
      System.setOut(old);
    }
    return buf.toString();
  }

  @Test
  void programPrintsAndWritesSortedStore() throws Exception {
    String db = new File(dir, "fruit").getPath();
    // The 120 is the keysize, as the program's usage text names its second argument.
    Sdat s = new Sdat(db, 120, true);
    s.update("pear", "green");
    s.update("apple", "red");
    s.update("kiwi", "brown");
    s.update("fig", "purple");
    s.update("apple", "yellow"); // replaced
    s.delete("kiwi");
    assertEquals(3, s.size("")); // the replaced key counts once
    s.close();

    // Printed entries carry :key: and :dat: prefixes; deleted and replaced values must not show.
    String out = main(db, "120");
    assertTrue(out.contains(":key:apple") && out.contains(":dat:yellow") && out.contains(":key:fig"), out);
    assertFalse(out.contains("kiwi") || out.contains(":dat:red"), out);

    File sorted = new File(dir, "sorted.txt");
    main(db, "120", sorted.getPath());
    // Sorted output alternates k: and d: lines by key order; carriage returns are removed so the
    // check holds whatever line ending is used.
    assertEquals("k:apple\nd:yellow\nk:fig\nd:purple\nk:pear\nd:green\n",
        Files.readString(sorted.toPath()).replace("\r", ""));
    assertFalse(String.join(",", dir.list()).contains("sbdisp_")); // the sort store is removed
  }

  @Test
  void keyMismatchRepairLeavesTheCallersFileAlone() throws Exception {
    String db = new File(dir, "db").getPath();
    Sdat s = new Sdat(db, 120, true);
    s.update("k1", "one");
    s.update("k2", "two");
    s.close();
    // Keys mapped to 120 and 0 swap the two records, so the hash disagrees with the index.
    Hashtable stale = new Hashtable(); // saved key hash pointing at each other's index records
    stale.put("k1", Integer.valueOf(120));
    stale.put("k2", Integer.valueOf(0));
    new Io().setObjectFile(db + ".sdh", stale);
    File in = new File(dir, "in.txt");
    Files.writeString(in.toPath(), "new data");

    s = new Sdat(db, 120, true);
    s.updateFile("k1", in.getPath());
    // The input file must be read, not moved or rewritten, during the repair.
    assertEquals("new data", Files.readString(in.toPath()));
    assertEquals("new data", s.get("k1"));
    // k2 keeps its value, so the repair touched only the updated key.
    assertEquals("two", s.get("k2"));
    s.close();
  }

  @Test
  void deletedKeyCanBeCheckedAndRestored() throws Exception {
    String db = new File(dir, "del").getPath();
    Sdat s = new Sdat(db, 120, true);
    s.update("a", "one");
    s.update("b", "two");
    s.delete("a");
    assertTrue(s.isDeleted("a"));
    assertNull(s.get("a"));
    assertEquals("[b]", s.getKeys("").toString());
    assertTrue(s.unDelete("a"));
    assertEquals("one", s.get("a"));
    s.delete("b");
    s.close();
    // Deletion state is saved, so b can be restored after reopening.
    s = new Sdat(db, 120, true); // a later session
    assertTrue(s.isDeleted("b"));
    assertTrue(s.unDelete("b"));
    assertEquals("two", s.get("b"));
    assertEquals(2, s.size(""));
    s.close();
  }

  @Test
  void keyTooLongForTheIndexLeavesTheStoreWhole() throws Exception {
    String db = new File(dir, "short").getPath();
    // A keysize of 30, shorter than the 34-character key used next.
    Sdat s = new Sdat(db, 30, true);
    s.update("k1", "one");
    s.update("a-key-longer-than-the-index-record", "x");
    s.update("k2", "two");
    // The long key is not stored, and the keys on either side remain readable and counted.
    assertNull(s.get("a-key-longer-than-the-index-record"));
    assertEquals(2, s.size(""));
    s.close();
    // Removing the hash forces a rebuild from the index on the next open.
    new File(db + ".sdh").delete(); // the key hash is rebuilt from the index
    s = new Sdat(db, 30, true);
    assertEquals("one", s.get("k1"));
    assertEquals("two", s.get("k2"));
    s.close();
  }

  @Test
  void clearedStoreIsNotRestoredFromItsBackup() throws Exception {
    String db = new File(dir, "live").getPath();
    String bak = new File(dir, "bak").getPath();
    Sdat s = new Sdat(db, 120, true, bak);
    s.update("k", "v");
    // copy(false) writes the backup before the store is cleared.
    s.copy(false);
    s.clear();
    s = new Sdat(db, 120, true, bak);
    assertNull(s.get("k"));
    s.close();
  }

  @Test
  void valuesKeepTheirCharacters() throws Exception {
    String db = new File(dir, "text").getPath();
    Sdat s = new Sdat(db, 120, true);
    // Non-ASCII characters must read back unchanged both in the same session and after reopening.
    s.update("k", "Grüße, 10 €");
    s.update("n", "plain");
    assertEquals("Grüße, 10 €", s.get("k"));
    s.close();
    s = new Sdat(db, 120, true);
    assertEquals("Grüße, 10 €", s.get("k"));
    assertEquals("plain", s.get("n"));
    s.close();
  }

  @Test
  void programWithoutArgumentsShowsUsage() {
    assertTrue(main().contains("usage: table keysize"));
  }
}
