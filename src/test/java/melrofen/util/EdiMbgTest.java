/*
 * Exercises EdiMbg on the shared X12 and EDIFACT samples. It covers reading partners, splitting
 * batches, envelope record indexes and counts, and partner rewriting. It also covers control
 * numbering with per-partner sequence files, segment-terminator rewriting, collecting references,
 * translation-file matching, XML partner lookup, and empty, binary and plain-text input. Results
 * are checked by position in the arrays and vectors that EdiMbg returns. The join helpers flatten
 * a vector or FileVect list into one "|"-separated string, so a whole list is compared in one
 * assertion. Each test works inside its own temporary directory.
 */
package melrofen.util;

import static melrofen.util.EdiSamples.EDIFACT;
import static melrofen.util.EdiSamples.X12;
import static melrofen.util.EdiSamples.read;
import static melrofen.util.EdiSamples.write;
import static melrofen.util.EdiSamples.x12;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The EDI library jobs of EdiMbg on small X12 and EDIFACT files, its mended slips and its error paths. */
class EdiMbgTest {
  @TempDir File dir;
  EdiMbg e = new EdiMbg();
  /**
   * Three empty delimiter arrays; with them setFileSt writes its input back unchanged, as the
   * large-file check shows.
   */
  byte[][] noDelims = {new byte[0], new byte[0], new byte[0]};

  /**
   * Keeps the first n fields so assertions ignore trailing ones.
   */
  static String[] head(String[] a, int n) {
    return Arrays.copyOf(a, n);
  }

  /**
   * Byte arrays are decoded with the default charset and anything else goes through
   * String.valueOf. Every element is followed by '|', so an empty vector gives "".
   */
  static String join(Vector v) {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < v.size(); i++) {
      Object o = v.elementAt(i);
      s.append(o instanceof byte[] ? new String((byte[]) o) : String.valueOf(o)).append('|');
    }
    return s.toString();
  }

  /**
   * Reads the int entries of one FileVect list in order, each followed by '|'.
   */
  static String join(FileVect fv, int list) {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < fv.size(list); i++) s.append(fv.readInt(i, list)).append('|');
    return s.toString();
  }

  @Test
  void partnersOfX12AndEdifact() throws Exception {
    String[] p = e.getPartner(X12.getBytes(), false, false);
    assertArrayEquals(new String[] {"ZZ", "SENDERID", "ZZ", "RECEIVERID", "1", "*"}, head(p, 6));
    assertEquals("1", p[9]); // ISA15 T
    assertEquals("240101", p[17]);
    // getPartnerType puts the transaction type at index 10 and the GS application sender and
    // receiver at 12 and 13.
    String[] t = e.getPartnerType(X12.getBytes());
    assertEquals("850", t[10]);
    assertEquals("SENDERAPP", t[12]);
    assertEquals("RECEIVERAPP", t[13]);
    // the same interchange in EBCDIC is recognised and read (Ebcdic.isEbcdic, Util.etoaConv)
    assertEquals("SENDERID", e.getPartnerType(X12.getBytes("IBM037"))[1]);

    // getMsgPartner returns byte arrays. For this sample, indexes 5 and 6 hold the element
    // separator and segment terminator, and index 15 holds four of the UNA service characters.
    byte[][] m = e.getMsgPartner(EDIFACT.getBytes(), false, true);
    String[] want = {"ZZ", "SENDER", "ZZ", "RECEIVER", "1", "+", "'"};
    for (int i = 0; i < want.length; i++) assertEquals(want[i], new String(m[i]), "partner " + i);
    assertEquals("0", new String(m[9]));
    assertEquals("UNB", new String(m[11]));
    assertEquals("'+:?", new String(m[15]));
    assertEquals("ORDERS", e.getPartnerType(EDIFACT.getBytes())[10]);
  }

  @Test
  void splitMbgWritesOneFilePerInterchange() throws Exception {
    // The replacement ids keep the same length, trailing space included, so the ISA stays fixed
    // width.
    String second = X12.replace("000000001", "000000002").replace("SENDERID ", "SENDERI2 ");
    String batch = write(dir, "split/batch.dat", X12 + second);
    // splitMbg puts the wrapper flag at index 0 and the interchange count at 3. From index 5 on
    // come pairs of output file path and partner string, and the files are written beside the
    // input.
    Vector v = e.splitMbg(batch, false);
    assertEquals(Boolean.FALSE, v.elementAt(0)); // no wrapper
    assertEquals(2, v.elementAt(3));
    String d = new File(dir, "split").getPath() + File.separator;
    assertEquals(d + "m1_001.dat", v.elementAt(5));
    // Two empty fields, then qualifiers and ids, then the control number without leading zeros:
    // "000000001" becomes "1".
    assertEquals("||ZZ|SENDERID|ZZ|RECEIVERID|1", v.elementAt(6));
    assertEquals(d + "m2_002.dat", v.elementAt(7));
    assertEquals("||ZZ|SENDERI2|ZZ|RECEIVERID|2", v.elementAt(8));
    assertEquals(X12, read(d + "m1_001.dat"));
    assertEquals(second, read(d + "m2_002.dat"));
  }

  @Test
  void envelopeRecordsAndCounts() throws Exception {
    // The seven-segment sample has its interchange start and end at segment indexes 0 and 6. r[3]
    // holds the ST index and type, r[4] the SE index and its count, r[5] the GS index and
    // functional id, and r[6] the GE index and count.
    Vector[] r = e.getEdiRecs(X12.getBytes(), false, true);
    assertEquals("0|6|", join(r[1]));
    assertEquals(7, r[2].size());
    assertEquals("ST*850*0001~", new String((byte[]) r[2].elementAt(2)));
    assertEquals("2|850|", join(r[3]));
    assertEquals("4|3|", join(r[4]));
    assertEquals("1|PO|", join(r[5]));
    assertEquals("5|1|", join(r[6]));
    assertEquals("49|", join(r[9]));

    // Each segment and its terminator are separate elements, UNA included. That makes seven
    // segments into 14 elements.
    Vector[] g = e.getFilesRecSt(write(dir, "e.edi", EDIFACT));
    assertEquals(1, g.length);
    assertEquals("UNA:+.? |'|UNB+UNOA:2+SENDER:ZZ+RECEIVER:ZZ+240101:1200+1|'|UNH+1+ORDERS:D:96A:UN|'|", 
        join(new Vector(g[0].subList(0, 6))));
    assertEquals(14, g[0].size());

    // The first interchange has one message and seven segments; the second has two messages and
    // ten segments, giving 17 segments in all.
    String two = X12 + x12("000000002", 2, true);
    Vector[] bad = {new Vector(), new Vector(), new Vector()};
    int[] counts = {5, 7};
    // setCounts numbers each interchange from counts: the ISA gets counts[0]+1 and the GS gets
    // counts[1]+1. So {5,7} yields 6 and 8, then 7 and 9. The last numbers used, {7,9}, are
    // written back into counts.
    String[] seg = new String(e.setCounts(two.getBytes(), bad, counts)).split("~");
    assertEquals(17, seg.length);
    assertEquals("000000006", seg[0].split("\\*")[13]);
    assertEquals("8", seg[1].split("\\*")[6]);
    assertEquals("GE*1*8", seg[5]);
    assertEquals("IEA*1*000000006", seg[6]);
    assertEquals("000000007", seg[7].split("\\*")[13]);
    assertEquals("9", seg[8].split("\\*")[6]);
    assertEquals("GE*2*9", seg[15]);
    assertEquals("IEA*1*000000007", seg[16]);
    assertArrayEquals(new int[] {7, 9}, counts);
    assertTrue(((String) bad[1].elementAt(0)).startsWith("6:ISA*"));
  }

  @Test
  void partnerRewrite() throws Exception {
    // setPartner reads wrk[0] and leaves the rewritten segment in wrk[1]. The new ids are padded
    // to the 15-character ISA fields, as the expected string shows.
    byte[][] wrk = {EdiSamples.ISA.getBytes(), null};
    byte[][] part = {"01".getBytes(), "NEWSENDER".getBytes(), "08".getBytes(), "NEWRECV".getBytes()};
    assertTrue(e.setPartner(wrk, part));
    assertEquals(EdiSamples.ISA.replace("ZZ*SENDERID       *ZZ*RECEIVERID     ", "01*NEWSENDER      *08*NEWRECV        "),
        new String(wrk[1]));

    // The chgid line matches the old sender and receiver ids and supplies new ids, qualifiers and
    // GS ids. getFilesRecSt applies them while reading and leaves body segments as they were.
    String trans = write(dir, "trans.lst",
        "tr2=\"chgid\",\"SENDERID\",\"RECEIVERID\",\"NEWSND\",\"NEWRCV\",\"01\",\"08\",\"NEWGSS\",\"NEWGSR\"\n");
    Vector g = e.getFilesRecSt(X12.getBytes(), trans, "", "")[0];
    assertTrue(new String((byte[]) g.elementAt(0)).contains("*01*NEWSND         *08*NEWRCV         *"));
    assertEquals("GS*PO*NEWGSS*NEWGSR*20240101*1200*1*X*004010", new String((byte[]) g.elementAt(2)));
    // Segments and terminators alternate, so index 6 is the fourth segment, BEG.
    assertEquals("BEG*00*SA*PO12345**20240101", new String((byte[]) g.elementAt(6)));
  }

  @Test
  void controlNumbering() throws Exception {
    // ctrl moves every file from in to out, leaving in empty. It keeps a control number per sender
    // and receiver in seq/<sender>_<receiver>.seq, so the second run gets one more than the first.
    String in = new File(dir, "in").getPath() + File.separator;
    String out = new File(dir, "out").getPath() + File.separator;
    String seq = new File(dir, "seq").getPath() + File.separator;
    new File(out).mkdirs();
    int first = 0;
    for (int run = 0; run < 2; run++) {
      write(dir, "in/a.x12", X12);
      String sep = run == 0 ? "+" : "*"; // the second run's UNA sets its own element separator
      String edifact = EDIFACT.replace("+", sep);
      write(dir, "in/b.edi", edifact);
      e.ctrl(in, "*", out, seq, "", "", "");
      assertEquals(0, new File(in).list().length);
      String x = read(out + "a.x12");
      // The sample ISA without its terminator is 105 characters, and element 13 is its control
      // number.
      String[] isa = x.substring(0, 105).split("\\*");
      int n = Integer.parseInt(isa[13]);
      if (run == 0) first = n;
      assertEquals(first + run, n);
      assertTrue(x.endsWith("GE*1*" + n + "~IEA*1*" + isa[13] + "~"), x);
      assertTrue(x.contains("*1200*" + n + "*X*004010~ST*850*0001~"), x);
      // EDIFACT references are ten digits with leading zeros: run 0 gives "0000000001" and run 1
      // gives "0000000002".
      String ref = String.format("%010d", run + 1);
      assertEquals(edifact.replace("1200" + sep + "1'", "1200" + sep + ref + "'")
          .replace("UNZ" + sep + "1" + sep + "1'", "UNZ" + sep + "1" + sep + ref + "'"), read(out + "b.edi"));
    }
    assertTrue(new File(seq + "SENDERID_RECEIVERID.seq").isFile());
    assertTrue(new File(seq + "SENDER_RECEIVER.seq").isFile());

    // sortCtrl orders files by ISA control number: 3, 5, 7 gives f2, f3, f1.
    write(dir, "sort/f1.x12", X12.replace("000000001", "000000007"));
    write(dir, "sort/f2.x12", X12.replace("000000001", "000000003"));
    write(dir, "sort/f3.x12", X12.replace("000000001", "000000005"));
    Vector sorted = new Vector();
    e.sortCtrl(new File(dir, "sort").getPath() + File.separator, "*", new String[0], sorted);
    assertEquals("f2.x12|f3.x12|f1.x12|", join(sorted));
  }

  @Test
  void fileSplitting() throws Exception {
    String in = write(dir, "fs/in.x12", X12);
    // setSegTerm turns decimal byte codes into the terminator, here '~' then CR and LF. Every
    // segment is then written with that terminator.
    assertTrue(e.setFileSt(in, in + ".nl", e.setSegTerm("126,13,10")));
    assertEquals(X12.replace("~", "~\r\n"), read(in + ".nl"));

    // With 39 as the terminator, every '~' becomes an apostrophe.
    boolean[] b = e.setFileStMem(new String[] {in, in + ".mem", "", "", ""},
        new byte[][] {e.setSegTerm("39"), new byte[0], new byte[0]}, false, new Vector(), null, null);
    assertTrue(b[0]);
    assertEquals(X12.replace("~", "'"), read(in + ".mem"));

    String lines = write(dir, "fs/lines.x12", X12.replace("~", "~\r\n"));
    // Both methods drop the line breaks after terminators, giving back the one-line sample.
    assertTrue(e.setFileStOne(lines, lines + ".one", (byte) '^', new byte[][] {new byte[0]}));
    assertEquals(X12, read(lines + ".one"));
    assertTrue(e.setFileStRmNL(lines, lines + ".rm", (byte) '^'));
    assertEquals(X12, read(lines + ".rm"));

    // over 600000 bytes: setFileSt goes through the FileVect implementation
    String big = bigX12();
    String bigIn = write(dir, "fs/big.x12", big);
    b = e.setFileSt(new String[] {bigIn, bigIn + ".out", "", "", ""}, noDelims, false, new Vector());
    assertTrue(b[0]);
    assertTrue(b[1]); // test interchange
    assertEquals(big, read(bigIn + ".out"));
  }

  /**
   * Pads each BEG with 8000 'A's and adds messages until the text passes 610000 characters. GE
   * then carries the message count n, and the IEA closes control number 1.
   */
  static String bigX12() {
    StringBuffer s = new StringBuffer(EdiSamples.ISA + "GS*PO*SENDERAPP*RECEIVERAPP*20240101*1200*1*X*004010~");
    char[] pad = new char[8000];
    Arrays.fill(pad, 'A');
    int n = 0;
    while (s.length() < 610000) {
      n++;
      s.append("ST*850*" + n + "~BEG*00*SA*PO" + n + "**20240101*" + new String(pad) + "~SE*3*" + n + "~");
    }
    return s.append("GE*" + n + "*1~IEA*1*000000001~").toString();
  }

  @Test
  void referencesCollectedInsteadOfWritten() throws Exception {
    // Each line names a transaction type, a segment and an element position whose value is
    // collected.
    String refs = write(dir, "edi_ref.lst", "tr2=\"ref\",\"850\",\"BEG\",\"3\"\ntr2=\"ref\",\"ORDERS\",\"BGM\",\"2\"\n");
    String[] files = {write(dir, "r.x12", X12), write(dir, "r.edi", EDIFACT)};
    String[] types = {"850|BEG|3", "ORDERS|BGM|2"};
    for (int i = 0; i < files.length; i++) {
      FileVect fv = new FileVect();
      fv.create(new File(dir, "refs").getPath(), 1);
      EdiRefs er = new EdiRefs(refs, new File(dir, "edi_ref_db").getPath(), false, new Mt());
      // With a FileVect and EdiRefs, setFileStFv records references instead of writing the output
      // file.
      assertTrue(e.setFileStFv(new String[] {files[i], files[i] + ".out", "", "", ""}, noDelims, false,
          new Vector(), fv, er)[0]);
      er.close();
      assertFalse(new File(files[i] + ".out").exists());
      assertArrayEquals(new String[] {"1", "", "", "", "1"}, fv.readArray(0, 0)); // the control number
      // Row 1 holds the reference, its type, segment and position, and the reference again.
      assertEquals("PO12345|" + types[i] + "|PO12345", String.join("|", fv.readArray(1, 0)));
      assertEquals(2, fv.size(0));
      // Clearing the list lets the next file start from an empty one.
      fv.clear();
    }
  }

  @Test
  void getMatchAgainstATranslationFile() throws Exception {
    // The tr2 line matches the X12 sample by sender_type and receiver_control. The EDIFACT sample
    // finds no tr2 match and gets the tr1 default.
    String trans = write(dir, "match.lst",
        "tr2=\"copyedi\",\"SENDERID_850\",\"RECEIVERID_1\",\"TRANSNAME\",\"PARTNER\",\"PARTREF\",\"SNDR\",\"RCVR\",\"ENC\",\"\"\n"
        + "tr1=\"copyedi-def\",\"default\",\"DEFTRANS\",\"DEFPARTNER\",\"DEFREF\",\"S\",\"R\",\"E\",\"\"\n");
    String x = write(dir, "m.x12", X12);
    String ed = write(dir, "m.edi", EDIFACT);
    assertArrayEquals(new String[] {"TRANSNAME", "PARTNER", "PARTREF", "ZZ^SENDERID^ZZ^RECEIVERID^1^^^850^850", "SNDR",
        "RCVR", "ENC", "", "SENDERID", "RECEIVERID", "1"}, e.getMatch(x, x, trans, "copyedi", "copyxml", ""));
    assertArrayEquals(new String[] {"DEFTRANS", "DEFPARTNER", "DEFREF", "ZZ^SENDER^ZZ^RECEIVER^1^^^ORDERS^ORDERS", "S",
        "R", "E", "", "SENDER", "RECEIVER", "0"}, e.getMatch(ed, ed, trans, "copyedi", "copyxml", ""));

    // through Mt, as SndEdisend calls it while it keeps its own handle on the same file open
    Mt mt = new Mt();
    // The handle opened here stays usable after getMatch has read the same file through mt.
    int h = mt.setTrans(trans);
    assertEquals("PARTNER", e.getMatch(x, x, trans, "copyedi", "copyxml", "", mt)[1]);
    assertEquals("TRANSNAME", mt.getTrans(h, "copyedi", "SENDERID_850", "RECEIVERID_1")[2]);
    mt.closeTrans(h);
  }

  @Test
  void partnersOfAnXmlFile() throws Exception {
    String xml = write(dir, "o.xml", "<?xml version=\"1.0\"?>\n<Order>\n <Header>\n  <Sender id=\"S1\">ACME</Sender>\n"
        + "  <Receiver>SHOP</Receiver>\n  <OrderNo>PO9</OrderNo>\n </Header>\n</Order>\n");
    // Each spec is a name and then groups of path, value and tag. A "*" or empty value is filled
    // from the document. Spec a fails on the sender value, so b is returned; c is not used
    // although it would also match.
    String[][] partners = {{"\"a\",\"Header!Sender^OTHER^S^Receiver^*^R\"",       // sender does not match
        "\"b\",\"Header!Sender^ACME^S^Header!Receiver^*^R^OrderNo^^O\"", "\"c\",\"Sender!id^S1^S\""}};
    String[][] val = new String[1][];
    e.getMsgPartnerXml(xml, partners, val);
    assertArrayEquals(new String[] {"b", "Header!Sender^ACME^S^Header!Receiver^SHOP^R^OrderNo^PO9^O"}, val[0]);
    partners[0] = new String[] {"\"c\",\"Sender!id^S1^S^Receiver^^R\""};  // an attribute
    e.getMsgPartnerXml(xml, partners, val);
    assertArrayEquals(new String[] {"c", "Sender!id^S1^S^Receiver^SHOP^R"}, val[0]);
  }

  // ---- mended slips

  @Test
  void icsPartnerRewriteKeepsSenderAndReceiverApart() {
    // In this fixed-width segment the receiver comes before the sender, yet getPartner still
    // returns the sender first.
    String ics = "ICS           RQRECEIVER       SQSENDER                    00000001~~~~~~~~~~~~~~";
    byte[][] wrk = {ics.getBytes(), null};
    // Empty parts leave every field as it was; a new sender alone changes only the sender fields.
    assertTrue(e.setPartner(wrk, new byte[][] {new byte[0], new byte[0], new byte[0], new byte[0]}));
    assertEquals(ics, new String(wrk[1]));
    assertArrayEquals(new String[] {"SQ", "SENDER", "RQ", "RECEIVER"}, head(e.getPartner(wrk[1], false, false), 4));
    assertTrue(e.setPartner(wrk, new byte[][] {"S2".getBytes(), "NEWS".getBytes(), new byte[0], new byte[0]}));
    assertArrayEquals(new String[] {"S2", "NEWS", "RQ", "RECEIVER"}, head(e.getPartner(wrk[1], false, false), 4));
  }

  @Test
  void testFlagReportedBySetFileSt() throws Exception {
    String in = write(dir, "t.x12", X12);
    // The second flag reports a test interchange; changing ISA15 from T to P clears it.
    boolean[] b = e.setFileSt(new String[] {in, in + ".1", "", "", ""}, noDelims, false, new Vector());
    assertArrayEquals(new boolean[] {true, true}, b);
    b = e.setFileStMem(new String[] {in, in + ".2", "", "", ""}, noDelims, false, new Vector(), null, null);
    assertArrayEquals(new boolean[] {true, true}, b);
    String prod = write(dir, "p.x12", X12.replace("*0*T*", "*0*P*"));
    assertFalse(e.setFileSt(new String[] {prod, prod + ".1", "", "", ""}, noDelims, false, new Vector())[1]);
  }

  @Test
  void interchangeStartEndPairs() throws Exception {
    // Two whole interchanges give pairs 0,6 and 7,13. Without an IEA the end is the last segment,
    // index 8 of nine, and the nine segments with their terminators give 18 elements.
    String two = x12("000000001", 1, true) + x12("000000002", 1, true);
    String noIea = x12("000000001", 2, false);
    assertEquals("0|6|7|13|", join(e.getEdiRecs(two.getBytes(), false, true)[1]));
    assertEquals("0|8|", join(e.getEdiRecs(noIea.getBytes(), false, true)[1]));
    String f = write(dir, "noiea.x12", noIea);
    assertEquals(1, e.getEnvCount(f));
    assertEquals(18, e.getFilesRecSt(f)[0].size());

    String[] files = {write(dir, "two.x12", two), f};
    String[] want = {"0|6|7|13|", "0|8|"};
    for (int i = 0; i < files.length; i++) {
      FileVect fv = new FileVect();
      fv.create(new File(dir, "fv").getPath(), 10);
      e.getEdiRecsFv(files[i], false, true, fv);
      assertEquals(want[i], join(fv, 1));
      fv.clear();
    }
  }

  @Test
  void extraBytesWarnedAfterManyMessages() throws Exception {
    String junk = "THIS IS TEXT WITHOUT ANY SEGMENT TAG IN IT AT ALL ";
    // Two stretches of untagged text: r[3] holds four messages as index and type pairs, and r[8]
    // gets two warnings.
    String data = x12("000000001", 3, true) + junk + x12("000000002", 1, true) + junk;
    Vector[] r = e.getEdiRecs(data.getBytes(), false, true);
    assertEquals(8, r[3].size());
    assertEquals(2, r[8].size());
    assertTrue(((String) r[8].elementAt(0)).startsWith("File has extra bytes: "));
    FileVect fv = new FileVect();
    fv.create(new File(dir, "fv").getPath(), 10);
    e.getEdiRecsFv(write(dir, "w.x12", data), false, true, fv);
    assertEquals(2, fv.size(8));
    fv.clear();
  }

  // ---- error paths

  @Test
  void emptyAndNonEdiFiles() throws Exception {
    byte[] bin = new byte[600];
    // A fixed seed keeps the binary file the same on every run.
    new java.util.Random(1).nextBytes(bin);
    String empty = write(dir, "empty.x12", "");
    String binary = write(dir, "bin.x12", new String(bin, "ISO-8859-1"));
    String text = write(dir, "text.x12", "Dear customer, this is a plain letter and not an EDI interchange.\n");
    // For every file there are no segments, no interchanges, an empty sender and no match.
    for (String f : new String[] {empty, binary, text}) {
      assertEquals(0, e.getEdiRecs(f, false)[2].size(), f);
      assertEquals(0, e.getFilesRecSt(f).length, f);
      assertEquals(0, e.getEnvCount(f), f);
      assertEquals("", e.getPartner(e.readTop(f), false, false)[1], f);
      assertNull(e.getMatch(f, f, write(dir, "none.lst", ""), "copyedi", "copyxml", ""), f);
    }
    assertEquals(0, e.readTop(empty).length);
    assertTrue(((String) e.getEdiRecs(text, false)[8].elementAt(0)).startsWith("File has extra bytes: "));
    // binary data is refused and nothing written
    assertArrayEquals(new boolean[] {false, false},
        e.setFileSt(new String[] {binary, binary + ".out", "", "", ""}, noDelims, false, new Vector()));
    assertFalse(new File(binary + ".out").exists());
    FileVect fv = new FileVect();
    fv.create(new File(dir, "fv").getPath(), 10);
    e.getEdiRecsFv(binary, false, true, fv);
    assertEquals(0, fv.size(2));
    fv.clear();
    assertEquals(0, e.readTop(new File(dir, "missing").getPath()).length);
  }
}
