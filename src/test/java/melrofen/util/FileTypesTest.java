/*
 * Checks that one reused FileTypes instance types each file from its own bytes. After each getType
 * call, getTypeName and getTypeNumber must report the same result, so nothing from one file may
 * carry over to the next. The checks cover EDI, text, magic-number, HTML and XML content, and
 * isZip calls made between typings.
 */
package melrofen.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FileTypes typing a sequence of files with one instance, as SndEdisend and sortCtrl use it. */
class FileTypesTest {
  @TempDir File dir;

  String file(String name, byte[] data) throws Exception {
    File f = new File(dir, name);
    Files.write(f.toPath(), data);
    return f.getPath();
  }

  @Test
  void oneInstanceTypesEachFileByItsOwnBytes() throws Exception {
    byte[] gif = new byte[64];
    System.arraycopy("GIF89a".getBytes(), 0, gif, 0, 6);
    // Filler after the six-byte GIF header, so the file holds more than just its magic.
    for (int i = 6; i < gif.length; i++) gif[i] = (byte) (i * 7);
    String[] files = {
      file("a.dat", EdiSamples.X12.getBytes()),
      file("b.dat", EdiSamples.EDIFACT.getBytes()),
      file("c.txt", "plain text, no EDI at all\n".getBytes()),
      file("picture", gif),          // no extension: typed by its magic only (and isPdf ran first)
      file("d.dat", EdiSamples.X12.getBytes())};
    // Expected names and numbers pair with files by index; X12 comes first and last, so typing
    // must return to X12 after three other types have been seen.
    String[] want = {"X12", "EDIFACT", "TXT", "GIF", "X12"};
    int[] num = {0, 2, 3, 17, 0};
    FileTypes ft = new FileTypes();
    for (int i = 0; i < files.length; i++) {
      // The path goes in as both arguments, and also as the failure message so a failing case
      // names its file.
      assertEquals(num[i], ft.getType(files[i], files[i]), files[i]);
      assertEquals(want[i], ft.getTypeName());
      assertEquals(num[i], ft.getTypeNumber());
    }
  }

  @Test
  void htmlIsTypedBeforeTheLenientXmlCheck() throws Exception {
    String html = "<!DOCTYPE html>\n<html><head><title>t</title></head><body>x</body></html>\n";
    String[] files = {
      file("page.html", html.getBytes()),
      file("page", html.getBytes()),
      file("o.xml", "<?xml version=\"1.0\"?>\n<order><id>1</id></order>\n".getBytes()),
      file("p.xml", "<order>\n <id>1</id>\n</order>\n".getBytes())};
    // The HTML page is typed 5 with or without its extension; XML with a declaration gives 7, and
    // a bare element tree gives 8.
    int[] num = {5, 5, 7, 8};
    FileTypes ft = new FileTypes();
    for (int i = 0; i < files.length; i++) assertEquals(num[i], ft.getType(files[i], files[i]), files[i]);
    // Only the last file's name is checked: type 8 still reports the name XML.
    assertEquals("XML", ft.getTypeName());
  }

  @Test
  void zipCheckKeepsNoBytesForTheNextFile() throws Exception {
    byte[] zip = new byte[64];
    System.arraycopy("PK\3\4".getBytes(), 0, zip, 0, 4);
    String z = file("a.zip", zip);
    String x12 = file("e.dat", EdiSamples.X12.getBytes());
    FileTypes ft = new FileTypes();
    // isZip is called on zip, X12, zip in turn; if it kept its bytes, the following getType on the
    // X12 file would see the zip header instead.
    assertTrue(ft.isZip(z));
    assertFalse(ft.isZip(x12));
    assertTrue(ft.isZip(z));
    assertEquals(0, ft.getType(x12, x12)); // typed by its own bytes, not by the zip's
  }
}
