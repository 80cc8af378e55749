/*
 * Builds the X12 and EDIFACT sample interchanges, each carrying one purchase-order message, that
 * the EDI tests read and rewrite. Files are written and read as ISO-8859-1, so each character maps
 * to exactly one byte both ways and binary data passes through unchanged.
 */
package melrofen.util;

import java.io.File;
import java.nio.file.Files;

/** Small X12 and EDIFACT interchanges for the EDI library tests (shared/notes/edimbg.md §4). */
class EdiSamples {
  static final String ISA =
      "ISA*00*          *00*          *ZZ*SENDERID       *ZZ*RECEIVERID     *240101*1200*U*00401*000000001*0*T*>~";
  static final String X12 = ISA
      + "GS*PO*SENDERAPP*RECEIVERAPP*20240101*1200*1*X*004010~ST*850*0001~BEG*00*SA*PO12345**20240101~"
      + "SE*3*0001~GE*1*1~IEA*1*000000001~";
  static final String EDIFACT = "UNA:+.? 'UNB+UNOA:2+SENDER:ZZ+RECEIVER:ZZ+240101:1200+1'UNH+1+ORDERS:D:96A:UN'"
      + "BGM+220+PO12345+9'DTM+137:20240101:102'UNT+4+1'UNZ+1+1'";

  /** an X12 interchange with control number ctl and n messages, with or without its IEA */
  static String x12(String ctl, int n, boolean iea) {
    // ctl should be nine characters so the ISA keeps its fixed width.
    StringBuffer s = new StringBuffer(ISA.replace("000000001", ctl));
    s.append("GS*PO*SENDERAPP*RECEIVERAPP*20240101*1200*1*X*004010~");
    for (int i = 1; i <= n; i++) s.append("ST*850*000" + i + "~BEG*00*SA*PO" + i + "**20240101~SE*3*000" + i + "~");
    // GE carries the message count n; without the IEA the interchange is left open.
    s.append("GE*" + n + "*1~");
    if (iea) s.append("IEA*1*" + ctl + "~");
    return s.toString();
  }

  static String write(File dir, String name, String data) throws Exception {
    File f = new File(dir, name);
    // Parent directories are created so names like "split/batch.dat" work.
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), data.getBytes("ISO-8859-1"));
    return f.getPath();
  }

  static String read(String file) throws Exception {
    return new String(Files.readAllBytes(new File(file).toPath()), "ISO-8859-1");
  }
}
