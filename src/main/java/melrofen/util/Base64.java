package melrofen.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/**
 * Base64 encoding and the whole-file helpers of MailTxt and Sdat; hands on to java.util.Base64.
 */
public class Base64
{
  public static char[] encode(byte[] data)
  {
    // Standard alphabet with '=' padding and no line breaks; writeChars splits the result into
    // lines.
    return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
  }

  /** the bytes of the file, empty when it cannot be read */
  public static byte[] readBytes(File file)
  {
    try {
      return Files.readAllBytes(file.toPath());
    } catch (Exception e) {
      new Txt().text("Base64.readBytes: " + e.toString(), true, null);
      // An unreadable file and an empty file both give an empty array; only the Txt message tells
      // them apart.
      return new byte[0];
    }
  }

  public static void writeBytes(File file, byte[] data)
  {
    try {
      Files.write(file.toPath(), data);
    } catch (Exception e) {
      new Txt().text("Base64.writeBytes: " + e.toString(), true, null);
    }
  }

  /** writes the characters in lines of lineLen, each ended by CR LF */
  public static void writeChars(File file, char[] data, int lineLen)
  {
    try {
      BufferedWriter out = new BufferedWriter(new FileWriter(file));
      try {
        // lineLen must be positive, or i never advances. The last line may be shorter, and empty
        // data writes no line at all.
        for (int i = 0; i < data.length; i += lineLen) {
          out.write(data, i, Math.min(lineLen, data.length - i));
          out.write("\r\n");
        }
      } finally {
        out.close();
      }
    } catch (Exception e) {
      new Txt().text("Base64.writeChars: " + e.toString(), true, null);
    }
  }
}
