/*
 * Runs the EdiSend client end to end against a server process started once for the class, each run
 * in a child JVM in its own temp folder. The checks cover exit codes, output, the files the server
 * stores per ibox, and local archive, error and receive folders. A partners file on the server
 * lets batch and mail tests provoke a refused send. Cases cover single, wildcard and batch sends,
 * splitting a large file into pieces, and receives that write a file, run a command or load a Java
 * receiver class. The rest cover EBCDIC conversion, alias and copy destinations, falling back to
 * another host, error mail to a GreenMail SMTP server on a dynamic port, and argument errors that
 * end before connecting.
 */
package melrofen.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.internet.MimeMessage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/**
 * EdiSend end to end over loopback against the stand-in server (stubs/seim), each run in a JVM
 * of its own as from the command line (the client calls System.exit).
 */
class EdiSendTest {

  @TempDir
  static Path tmp;
  static Path store;
  static Process server;
  static int port;
  /**
   * A dynamic port keeps the SMTP server from clashing with other listeners; the mail test passes
   * it to the client in -m.
   */
  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

  @BeforeAll
  static void startServer() throws Exception {
    store = Files.createDirectories(tmp.resolve("store"));
    // The tests expect BA to BNO and M1 to M2 to be refused with a no partnership message, while
    // senders not named here, such as S1, send freely.
    Files.write(store.resolve("partners"), "BA=BOK\nM1=M3\n".getBytes());
    Object[] s = Seim.start(store);
    server = (Process) s[0];
    port = (Integer) s[1];
  }

  @AfterAll
  static void stopServer() throws Exception {
    server.destroy();
    server.waitFor();
  }

  /** Run EdiSend in dir with -h127.0.0.1 -t<port> -pmelrofen and args: {exit code, output}. */
  static String[] edisendCp(Path dir, String extraCp, String... args) throws Exception {
    List<String> cmd = new ArrayList<String>(Arrays.asList(Seim.JAVA, "-cp", extraCp == null ? Seim.CP : extraCp + File.pathSeparator + Seim.CP,
        "melrofen.client.EdiSend", "-h127.0.0.1", "-t" + port));
    cmd.addAll(Arrays.asList(args));
    // Output is read to its end before waitFor so the child cannot block on a full pipe; the read
    // returns only when the child closes its output.
    Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertTrue(p.waitFor(180, TimeUnit.SECONDS));
    return new String[] {Integer.toString(p.exitValue()), out};
  }

  static String[] edisend(Path dir, String... args) throws Exception {
    return edisendCp(dir, null, args);
  }

  /** The files waiting on the server for ibox (<store>/<ibox>/<queue id>/<name>), oldest first. */
  static List<Path> stored(String ibox) {
    return Seim.stored(store, ibox);
  }

  static String names(List<Path> l) {
    String[] n = new String[l.size()];
    for (int i = 0; i < n.length; i++) {
      n[i] = l.get(i).getFileName().toString();
    }
    // Sorting keeps the comparison independent of the order the file system lists entries in.
    Arrays.sort(n);
    return Arrays.toString(n);
  }

  static String list(Path d) {
    String[] n = d.toFile().list();
    Arrays.sort(n);
    return Arrays.toString(n);
  }

  /**
   * The receiver ID is padded to 15 characters and ctrl fills both nine-digit control numbers,
   * e.g. 5 gives 000000005; without -d the client is expected to take the destination ibox from
   * this receiver field.
   */
  static byte[] x12(String receiver, int ctrl) {
    return String.format("ISA*00*          *00*          *ZZ*%-15s*ZZ*%-15s*240101*1200*U*00401*%09d*0*T*>~"
        + "GS*PO*SENDERAPP*RECEIVERAPP*20240101*1200*1*X*004010~ST*850*0001~BEG*00*SA*PO12345**20240101~"
        + "SE*3*0001~GE*1*1~IEA*1*%09d~\n", "SENDERID", receiver, ctrl, ctrl).getBytes();
  }

  Path dir(String name) throws Exception {
    return Files.createDirectories(tmp.resolve(name));
  }

  void ok(String[] r) {
    assertEquals("0", r[0], r[1]);
  }

  @Test
  void singleSendStoresTheFileAndLogsIt() throws Exception {
    Path d = dir("single");
    Files.write(d.resolve("x.edi"), "hello edi\nline 2\n".getBytes());
    // -l writes a send log line with file name, queue id, sender, destination and result under a
    // folder it creates.
    ok(edisend(d, "-pmelrofen", "-oS1", "-dS2", "-fx.edi", "-llogs/send.log"));
    List<Path> s = stored("S2");
    assertEquals(1, s.size());
    assertEquals("x.edi", s.get(0).getFileName().toString());
    assertArrayEquals(Files.readAllBytes(d.resolve("x.edi")), Files.readAllBytes(s.get(0)));
    String log = Files.readString(d.resolve("logs/send.log"));
    // The queue id in the log is the name of the stored file's parent folder.
    assertTrue(log.contains("Send:x.edi:" + s.get(0).getParent().getFileName() + ":S1:S2:stored x.edi"), log);
  }

  @Test
  void wildcardSendSendsEachFile() throws Exception {
    Path d = dir("wild");
    Files.createDirectories(d.resolve("w"));
    for (int i = 1; i <= 3; i++) {
      Files.write(d.resolve("w/f" + i + ".edi"), ("file " + i).getBytes());
    }
    Files.write(d.resolve("w/other.txt"), "not sent".getBytes());
    // Only names matching *.edi are sent, so other.txt stays behind.
    ok(edisend(d, "-pmelrofen", "-oW1", "-dW2", "-fw/*.edi"));
    assertEquals("[f1.edi, f2.edi, f3.edi]", names(stored("W2")));
  }

  @Test
  void batchSendArchivesSentFilesAndMovesARefusedOneToTheErrorFolder() throws Exception {
    Path d = dir("batch");
    Files.createDirectories(d.resolve("snd"));
    Files.write(d.resolve("snd/a.x12"), x12("BOK", 1));
    Files.write(d.resolve("snd/b.x12"), x12("BOK", 2));
    Files.write(d.resolve("snd/c.x12"), x12("BNO", 3));
    // -jsnd,err names the send and error folders and -karc the archive; the two BOK files are
    // stored and archived, the BNO file lands in err with a failure suffix, and snd ends empty.
    String[] r = edisend(d, "-pmelrofen", "-oBA", "-jsnd,err", "-karc", "-f*", "-a0", "-v");
    assertTrue(r[1].contains("no partnership BA to BNO"), r[1]);
    assertEquals(2, stored("BOK").size());
    assertEquals(0, stored("BNO").size());
    assertEquals("[a.x12, b.x12]", list(d.resolve("arc")));
    assertEquals("[c.x12_failedpartnership]", list(d.resolve("err")));
    assertEquals("[]", list(d.resolve("snd")));
  }

  @Test
  void extentsAreRebuiltOnTheServer() throws Exception {
    Path d = dir("extent");
    Files.createDirectories(d.resolve("snd"));
    // 2,600,000 random bytes with -x1 are expected to go out as three pieces, and the server must
    // rebuild one file equal to the input byte for byte.
    byte[] big = new byte[2_600_000];
    // A fixed seed makes the content the same on every run.
    new Random(7).nextBytes(big);
    Files.write(d.resolve("snd/big.dat"), big);
    String[] r = edisend(d, "-pmelrofen", "-oE1", "-dE2", "-jsnd", "-karc", "-f*", "-x1", "-a0", "-v");
    ok(r);
    assertTrue(r[1].contains("piece 1 of 3 of big.dat"), r[1]);
    List<Path> s = stored("E2");
    assertEquals(1, s.size());
    assertArrayEquals(big, Files.readAllBytes(s.get(0)));
    assertEquals("[]", list(d.resolve("snd")));
    assertArrayEquals(big, Files.readAllBytes(d.resolve("arc/big.dat")));
  }

  @Test
  void singleReceiveWritesFileR() throws Exception {
    Path d = dir("recv");
    Files.write(d.resolve("x.edi"), "for R2\n".getBytes());
    ok(edisend(d, "-pmelrofen", "-oR1", "-dR2", "-fx.edi"));
    ok(edisend(d, "-pmelrofen", "-oR2", "-r", "-fout.edi"));
    // The received file goes to the -f name with _R appended, and the server no longer holds it.
    assertEquals("for R2\n", Files.readString(d.resolve("out.edi_R")));
    assertEquals(0, stored("R2").size());
  }

  @Test
  void batchReceiveGetsEveryWaitingFile() throws Exception {
    Path d = dir("brecv");
    Files.createDirectories(d.resolve("w"));
    for (int i = 1; i <= 3; i++) {
      Files.write(d.resolve("w/g" + i + ".edi"), ("file " + i).getBytes());
    }
    ok(edisend(d, "-pmelrofen", "-oK1", "-dK2", "-fw/*.edi"));
    // Batch receive into -kin writes each waiting file under its own name.
    ok(edisend(d, "-pmelrofen", "-oK2", "-r", "-kin", "-a0"));
    for (int i = 1; i <= 3; i++) {
      assertEquals("file " + i, Files.readString(d.resolve("in/g" + i + ".edi")));
    }
    assertEquals(0, stored("K2").size());
  }

  @Test
  void oldProtocolReceiveOfAnEmptyFileLeavesTheWorkingFolderAlone() throws Exception {
    Path d = dir("oldempty");
    Files.createDirectories(d.resolve("w"));
    Files.write(d.resolve("w/notes.txt"), new byte[0]);
    Files.write(d.resolve("notes.txt"), "my notes".getBytes());
    ok(edisend(d, "-pmelrofen", "-oOE1", "-dOE2", "-fw/notes.txt"));
    // The fifth part of -t, 104, is expected to select the older protocol; receiving the empty
    // notes.txt must neither overwrite the same name in the working folder nor create
    // in/notes.txt.
    ok(edisend(d, "-pmelrofen", "-oOE2", "-r", "-kin", "-a0", "-t" + port + ",,,,104"));
    assertEquals("my notes", Files.readString(d.resolve("notes.txt")));
    assertFalse(Files.exists(d.resolve("in/notes.txt")));
    assertEquals(0, stored("OE2").size());
  }

  @Test
  void receiveRunsACommandOnTheFile() throws Exception {
    Path d = dir("rcmd");
    Files.write(d.resolve("x.edi"), "command input\n".getBytes());
    ok(edisend(d, "-pmelrofen", "-oC1", "-dC2", "-fx.edi"));
    // FILE in the -r command is expected to become the received file's path; the test polls
    // because the copy may appear after the client returns.
    ok(edisend(d, "-pmelrofen", "-oC2", "-rcp FILE " + d.resolve("copy.txt"), "-kin", "-a0"));
    for (int i = 0; i < 50 && !Files.exists(d.resolve("copy.txt")); i++) {
      Thread.sleep(100);
    }
    assertEquals("command input\n", Files.readString(d.resolve("copy.txt")));
  }

  @Test
  void receiveRunsTheCommandOnAFileWhoseServerNameHasAFolder() throws Exception {
    Path d = dir("rfolder");
    // Puts a file straight into the server store, with an info file whose name holds a folder
    // part, so the command must get a working path despite the slash.
    Files.write(Files.createDirectories(store.resolve("RF2/1/keep")).resolve("f.edi"), "folder name\n".getBytes());
    Files.write(store.resolve("RF2/1.info"), "name=keep/f.edi\norig=RF1\n".getBytes());
    ok(edisend(d, "-pmelrofen", "-oRF2", "-rcp FILE " + d.resolve("copy.txt"), "-kin", "-a0"));
    for (int i = 0; i < 50 && !Files.exists(d.resolve("copy.txt")); i++) {
      Thread.sleep(100);
    }
    assertEquals("folder name\n", Files.readString(d.resolve("copy.txt")));
  }

  @Test
  void receiveRunsAJavaReceiverClass() throws Exception {
    Path d = dir("rjava");
    // A receiver class in the same form as the callback test's; it copies the received file to the
    // last argument, kept.txt.
    Path src = Files.createDirectories(d.resolve("src/efclient/receiver/req")).resolve("Keep.java");
    Files.writeString(src, "package efclient.receiver.req;\n"
        + "public class Keep {\n"
        + "  public Keep(String[] a, melrofen.client.EdiSendEMsg e) throws Exception {\n"
        + "    java.nio.file.Files.copy(java.nio.file.Paths.get(a[0]), java.nio.file.Paths.get(a[a.length - 1]));\n"
        + "  }\n"
        + "}\n");
    Path cls = Files.createDirectories(d.resolve("cls"));
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", Seim.CP, "-d", cls.toString(), src.toString()));
    Files.write(d.resolve("x.edi"), "java input\n".getBytes());
    ok(edisend(d, "-pmelrofen", "-oJ1", "-dJ2", "-fx.edi"));
    // -rj,keep <path> is expected to load the Keep class and pass the path after the received
    // file's name.
    ok(edisendCp(d, cls.toString(), "-pmelrofen", "-oJ2", "-rj,keep " + d.resolve("kept.txt"), "-kin", "-a0"));
    for (int i = 0; i < 50 && !Files.exists(d.resolve("kept.txt")); i++) {
      Thread.sleep(100);
    }
    assertEquals("java input\n", Files.readString(d.resolve("kept.txt")));
  }

  @Test
  void ebcdicIsSentAsAsciiAndReceivedAsEbcdic() throws Exception {
    Path d = dir("ebcdic");
    String text = "UNB+UNOA:1+SENDER+RECEIVER+240101:1200+1'UNH+1+ORDERS:D:96A:UN'UNT+2+1'UNZ+1+1'";
    // Bytes in an EBCDIC charset; -e on send stores plain text on the server, and -e on receive
    // must give back the same EBCDIC bytes.
    byte[] ebc = text.getBytes("IBM037");
    Files.write(d.resolve("e.edi"), ebc);
    ok(edisend(d, "-pmelrofen", "-oX1", "-dX2", "-fe.edi", "-e"));
    assertEquals(text, Files.readString(stored("X2").get(0)));
    ok(edisend(d, "-pmelrofen", "-oX2", "-r", "-fback.edi", "-e"));
    assertArrayEquals(ebc, Files.readAllBytes(d.resolve("back.edi_R")));
  }

  @Test
  void aliasFileGivesTheRemoteIbox() throws Exception {
    Path d = dir("alias");
    // The alias line ties receiver RECV9 to ibox AL2, so with -da,alias.txt the file lands in AL2
    // and nothing reaches RECV9.
    Files.writeString(d.resolve("alias.txt"), "tr1=\"alias\",\"RECV9\",\"AL2\"\n");
    Files.write(d.resolve("al.x12"), x12("RECV9", 5));
    ok(edisend(d, "-pmelrofen", "-oAL1", "-da,alias.txt", "-fal.x12"));
    assertEquals(1, stored("AL2").size());
    assertEquals(0, stored("RECV9").size());
  }

  @Test
  void batchAliasCopiesReachEveryIbox() throws Exception {
    Path d = dir("copies");
    Files.write(d.resolve("x.edi"), "copied\n".getBytes());
    // -db lists several iboxes, each of which gets a copy; CP3 then receives its copy to show the
    // copies are complete.
    ok(edisend(d, "-pmelrofen", "-oCP1", "-db,CP2,CP3,CP4", "-fx.edi"));
    assertEquals(1, stored("CP2").size());
    assertEquals(1, stored("CP4").size());
    ok(edisend(d, "-pmelrofen", "-oCP3", "-r", "-fcopy.edi"));
    assertEquals("copied\n", Files.readString(d.resolve("copy.edi_R")));
  }

  @Test
  void otherHostIsTriedWithoutSeimDat() throws Exception {
    Path d = dir("hosts");
    Files.write(d.resolve("x.edi"), "other host\n".getBytes());
    // The first host cannot resolve, so the client must go on to localhost, and it must not write
    // properties/seim.dat along the way.
    ok(edisend(d, "-pmelrofen", "-oH0", "-dH1", "-fx.edi", "-hnosuch.invalid,localhost"));
    assertFalse(Files.exists(d.resolve("properties/seim.dat")));
    assertEquals(1, stored("H1").size());
  }

  @Test
  void errorMailGoesToTheSmtpServer() throws Exception {
    Path d = dir("mail");
    Files.write(d.resolve("x.edi"), "mail\n".getBytes());
    // -m gives host:port, sender and recipient of the error mail; the refused M1 to M2 send makes
    // the exit code 1 and puts the refusal into the mail body.
    String[] r = edisend(d, "-pmelrofen", "-oM1", "-dM2", "-fx.edi", "-m127.0.0.1:" + mail.getSmtp().getPort() + ",seim@here,ops@there");
    assertEquals("1", r[0], r[1]);
    assertTrue(mail.waitForIncomingEmail(20000, 1));
    MimeMessage m = mail.getReceivedMessages()[0];
    assertEquals("Seim Client error", m.getSubject());
    assertEquals("ops@there", m.getAllRecipients()[0].toString());
    assertTrue(GreenMailUtil.getBody(m).contains("no partnership M1 to M2"), GreenMailUtil.getBody(m));
  }

  @Test
  void serverDownFailsTheSend() throws Exception {
    Path d = dir("down");
    Files.write(d.resolve("x.edi"), "x\n".getBytes());
    int free;
    // A port bound and released at once is very likely free, so nothing listens there and the
    // client's connect fails.
    try (ServerSocket s = new ServerSocket(0)) {
      free = s.getLocalPort();
    }
    String[] r = edisend(d, "-pmelrofen", "-oD1", "-dD2", "-fx.edi", "-t" + free, "-v");
    assertEquals("1", r[0], r[1]);
    assertTrue(r[1].contains("connect delay 127.0.0.1"), r[1]);
  }

  @Test
  void missingProcessGivesTheUsageError() throws Exception {
    // No -p is given, so the usage error about host and process is expected.
    String[] r = edisend(dir("usage"), "-oU1", "-dU2", "-fx.edi");
    assertTrue(r[1].contains("error: (-h) (-p) host and process are required"), r[1]);
  }

  @Test
  void receiveWithoutLocalIboxStopsBeforeConnecting() throws Exception {
    long t = System.currentTimeMillis();
    // -r without -o; the check must come before any connect, shown by the missing connecting line
    // and a run under 30 s.
    String[] r = edisend(dir("noorig"), "-pmelrofen", "-r", "-v");
    assertTrue(r[1].contains("Local iBox (Origin) is required for receiving"), r[1]);
    assertFalse(r[1].contains("connecting to"), r[1]);
    assertTrue(System.currentTimeMillis() - t < 30000);
  }
}
