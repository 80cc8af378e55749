/*
 * Starts one server process for the whole class over a temp store with a password file, then
 * drives the EdiSend client in child JVMs and checks the server's store, key file and log, and the
 * client's key files. Login-key tests run send and receive with -w and -z and compare the key the
 * client keeps with the one the server holds after each login. Listener tests either start a batch
 * client that listens and wait for the server log to show its address, or build EdiSendListen,
 * EdiSendListenC and EdiSendListenCx objects in this JVM on an Mt and register them with a
 * hand-built receive request. Helpers poll with short sleeps up to a deadline because client,
 * server and listeners run concurrently.
 */
package melrofen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import melrofen.util.Io;
import melrofen.util.Mt;
import melrofen.util.Qm;
import melrofen.util.Util;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * EdiSend's login-key mode (-z), listening batch receive, end-to-end callback (-c) and the
 * collecting listener EdiSendListenC over loopback against the stand-in server (stubs/seim);
 * the client runs in a JVM of its own as from the command line (it calls System.exit).
 */
class EdiSendKeyListenTest {

  @TempDir
  static Path tmp;
  static Path store;
  static Process server;
  static int port;

  @BeforeAll
  static void startServer() throws Exception {
    store = Files.createDirectories(tmp.resolve("store"));
    // Passwords for KA and KB; the tests expect the -w value to be checked against this file, so a
    // wrong one makes the login fail.
    Files.write(store.resolve("passwords"), "KA=secret\nKB=other\n".getBytes());
    // Seim.start returns {Process, Integer port}; the port is what every client run gets through
    // -t.
    Object[] s = Seim.start(store);
    server = (Process) s[0];
    port = (Integer) s[1];
  }

  @AfterAll
  static void stopServer() throws Exception {
    server.destroy();
    // The wait is bounded so a server that ignores destroy cannot hang the test run.
    server.waitFor(20, TimeUnit.SECONDS);
  }

  /** Start EdiSend in dir with -h127.0.0.1 -pmelrofen and args (add -t<port> yourself), output to dir/out.txt. */
  static Process start(Path dir, String extraCp, String... args) throws Exception {
    // extraCp goes before Seim.CP so compiled receiver classes are visible to the client; stderr
    // and stdout both go to dir/out.txt, which edisend reads after the process ends.
    List<String> cmd = new ArrayList<String>(Arrays.asList(Seim.JAVA, "-cp", extraCp == null ? Seim.CP : extraCp + File.pathSeparator + Seim.CP,
        "melrofen.client.EdiSend", "-h127.0.0.1", "-pmelrofen"));
    cmd.addAll(Arrays.asList(args));
    return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
        .redirectOutput(dir.resolve("out.txt").toFile()).start();
  }

  /** Run EdiSend with -t<port> to its end: {exit code, output}. */
  static String[] edisend(Path dir, String... args) throws Exception {
    // Prepends -t<port> so callers pass only the options of their own case.
    String[] a = new String[args.length + 1];
    a[0] = "-t" + port;
    System.arraycopy(args, 0, a, 1, args.length);
    Process p = start(dir, null, a);
    try {
      // The wait sits in the try so destroy runs even when the assertion fails; exitValue below is
      // only reached once the process has ended.
      assertTrue(p.waitFor(120, TimeUnit.SECONDS));
    } finally {
      p.destroy();
    }
    return new String[] {Integer.toString(p.exitValue()), Files.readString(dir.resolve("out.txt"))};
  }

  /** End a batch client. */
  static void stop(Process p) throws Exception {
    p.destroy();
    assertTrue(p.waitFor(20, TimeUnit.SECONDS));
  }

  /** Wait up to sec seconds for the server log to hold s. */
  static boolean logged(String s, int sec) throws Exception {
    // sec*10 tries 100 ms apart give about sec seconds, e.g. 30 gives 300 reads of server.log.
    for (int i = 0; i < sec * 10; i++) {
      if (Files.readString(store.resolve("server.log")).contains(s)) {
        return true;
      }
      Thread.sleep(100);
    }
    return false;
  }

  /** The files waiting on the server for ibox. */
  static List<Path> stored(String ibox) {
    return Seim.stored(store, ibox);
  }

  /** The key the server holds for ibox. */
  static String serverKey(String ibox) throws Exception {
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream(store.resolve("keys").toFile())) {
      p.load(in);
    }
    return p.getProperty(ibox);
  }

  /** The key a client key file holds for ibox, in hex. */
  static String clientKey(Path keyFile, String ibox) throws Exception {
    // The key file is a Vector read in groups of three, the ibox name first and its key bytes
    // second; the key is returned in hex so it compares with the string serverKey reads.
    Vector v = (Vector) new Io().getObjectFile(keyFile.toString(), 1);
    for (int i = 0; i < v.size(); i += 3) {
      if (v.elementAt(i).equals(ibox)) {
        return new Util().intBtoS16((byte[]) v.elementAt(i + 1));
      }
    }
    return null;
  }

  Path dir(String name) throws Exception {
    return Files.createDirectories(tmp.resolve(name));
  }

  void ok(String[] r) {
    // The client output is the assertion message, so a failing run shows what the client printed.
    assertEquals("0", r[0], r[1]);
  }

  @Test
  void loginKeySendWithKeyFileStoresPlainDataAndKeepsTheNewKey() throws Exception {
    Path d = dir("zsend");
    Files.write(d.resolve("a.edi"), "first secret file\n".getBytes());
    // keys.zky does not exist yet in the fresh folder; after the login the test expects it to hold
    // the same key the server stored for KA.
    ok(edisend(d, "-oKA", "-dKD", "-fa.edi", "-wsecret", "-zkeys.zky"));
    assertEquals("first secret file\n", Files.readString(stored("KD").get(0)));
    String k1 = clientKey(d.resolve("keys.zky"), "KA");
    assertEquals(serverKey("KA"), k1);

    Files.write(d.resolve("b.edi"), "second one".getBytes());
    ok(edisend(d, "-oKA", "-dKD", "-fb.edi", "-wsecret", "-zkeys.zky"));
    assertEquals(2, stored("KD").size());
    assertEquals(serverKey("KA"), clientKey(d.resolve("keys.zky"), "KA"));
    // The second login replaces the server's key, so the first key differs from the current one
    // while the client file has followed it.
    assertNotEquals(k1, serverKey("KA"));

    // With -v the failure text appears in the output; the stored count stays 2, so nothing was
    // sent after the failed login.
    String[] r = edisend(d, "-oKA", "-dKD", "-fb.edi", "-wwrong", "-zkeys.zky", "-v");
    assertEquals("1", r[0], r[1]);
    assertTrue(r[1].contains("login failed for KA"), r[1]);
    assertEquals(2, stored("KD").size());
  }

  @Test
  void loginKeyReceiveWithTheBaseKeyFileDecryptsTheData() throws Exception {
    Path d = dir("zrecv");
    Files.write(d.resolve("c.edi"), "for KB only\n".getBytes());
    ok(edisend(d, "-oKC", "-dKB", "-fc.edi"));
    // An empty Vector file at b/properties/KB.zky is the key file that -z with no name and -bb are
    // expected to use; after the receive it holds the server's key for KB.
    Path kf = Files.createDirectories(d.resolve("b/properties")).resolve("KB.zky");
    new Io().setObjectFile(kf.toString(), new Vector());
    ok(edisend(d, "-oKB", "-dKC", "-r", "-fin.edi", "-wother", "-z", "-bb"));
    // A single receive writes to the -f name with _R appended.
    assertEquals("for KB only\n", Files.readString(d.resolve("in.edi_R")));
    assertEquals(serverKey("KB"), clientKey(kf, "KB"));
  }

  @Test
  void listeningBatchReceiveGetsTheFileAtOnce() throws Exception {
    Path d = dir("listen");
    // The third part of -t gives the listen address; -kin is the folder received files are written
    // to.
    Process p = start(d, null, "-t" + port + ",,127.0.0.1", "-oLB", "-r", "-kin");
    try {
      // The listener must be registered before the send, or the notice could arrive with nobody
      // listening, so the test waits for this log line.
      assertTrue(logged("LB listens at 127.0.0.1:", 30));
      Files.write(d.resolve("n.edi"), "notice me".getBytes());
      ok(edisend(d, "-oLA", "-dLB", "-fn.edi"));
      long t = System.currentTimeMillis();
      // Polls up to 20 s because the batch client writes the file only after the server's notice
      // reaches it.
      while (!Files.exists(d.resolve("in/n.edi")) && System.currentTimeMillis() - t < 20000) {
        Thread.sleep(100);
      }
      assertEquals("notice me", Files.readString(d.resolve("in/n.edi")));
      // The file is already there, so the notice line must be logged and one second is enough.
      assertTrue(logged("notice LB", 1));
    } finally {
      stop(p);
    }
  }

  @Test
  void endStopsTheListenerOfARunningGroup() throws Exception {
    Mt mt = new Mt();
    EdiSendListenNotify n = new EdiSendListenNotify();
    EdiSendGroup g = new EdiSendGroup();
    g.msg = new EdiSendMsg();
    g.listenAddr = "127.0.0.1";
    n.addGroup(g);
    // A UDP socket on loopback takes the place of the server side that the listener's poller talks
    // to.
    DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    EdiSendListen l = new EdiSendListen(g, n, true, peer.getLocalAddress(), peer.getLocalPort(), mt);
    // Registers l with Mt under the names of its run and end methods and one empty argument.
    mt.add(l, "run", "end", new String[] {""});
    try {
      peer.setSoTimeout(20000);
      peer.receive(new DatagramPacket(new byte[256], 256)); // the listener hands on its poller's first poll
      l.end();
      // Up to 100 checks 100 ms apart wait for the listener thread to close its callback socket
      // after end.
      for (int i = 0; i < 100 && !l.cbSocket.isClosed(); i++) {
        Thread.sleep(100);
      }
      assertTrue(l.cbSocket.isClosed(), "the listener still runs");
    } finally {
      // Runs even when the assertion fails: the group is marked inactive and stopRun and close
      // release the sockets.
      g.active = false;
      l.stopRun();
      peer.close();
    }
  }

  @Test
  void callbackReturnsTheAnswerOfTheProcessToTheSender() throws Exception {
    Path d = dir("callback");
    Path src = Files.createDirectories(d.resolve("src/efclient/receiver/req")).resolve("Answer.java");
    Files.writeString(src, "package efclient.receiver.req;\n"
        + "public class Answer {\n"
        + "  public Answer(String[] a, melrofen.client.EdiSendEMsg e) throws Exception {\n"
        + "    java.nio.file.Path out = java.nio.file.Paths.get(a[0] + \".ans\");\n"
        + "    java.nio.file.Files.writeString(out, \"answer to \" + java.nio.file.Files.readString(java.nio.file.Paths.get(a[0])));\n"
        + "    e.setReturnFilename(out.toString());\n"
        + "    e.setFileReturned(true);\n"
        + "  }\n"
        + "}\n");
    Path cls = Files.createDirectories(d.resolve("cls"));
    // Compiled against Seim.CP so EdiSendEMsg resolves; 0 means javac succeeded.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", Seim.CP, "-d", cls.toString(), src.toString()));
    Files.write(d.resolve("req.edi"), "request 1".getBytes());
    ok(edisend(d, "-oCA", "-dCB", "-freq.edi"));
    // -c turns on the callback, and -rj,answer names the receiver class; the test expects the
    // answer to be sent back and stored for CA, which the CB->CA log line shows.
    Process p = start(d, cls.toString(), "-t" + port + ",,127.0.0.1", "-oCB", "-rj,answer", "-kin", "-c127.0.0.1,x",
        "-lcb.log");
    try {
      assertTrue(logged("CB->CA: stored", 30));
    } finally {
      stop(p);
    }
    // CA then receives the answer like any other waiting file.
    ok(edisend(d, "-oCA", "-r", "-fans.edi"));
    assertEquals("answer to request 1", Files.readString(d.resolve("ans.edi_R")));
  }

  @Test
  void collectingListenersGetTheNoticeInTheirVector() throws Exception {
    Path d = dir("listenc");
    Mt mt = new Mt();
    InetAddress lo = InetAddress.getByName("127.0.0.1");
    Vector sc = new Vector();
    Vector scx = new Vector();
    // Both collecting listeners are set up against the server port with the vectors they are
    // expected to fill with their session when a notice arrives.
    EdiSendListenC c = new EdiSendListenC("127.0.0.1", "", lo, port, sc, mt);
    EdiSendListenCx cx = new EdiSendListenCx("127.0.0.1", "", lo, port, scx, mt);
    try {
      // Registration tells the server each listener's session and port; without it no notice would
      // reach them.
      register("NC", c.getSession(), c.getListenPort());
      register("NCX", cx.getSession(), cx.getListenPort());
      Files.write(d.resolve("x.edi"), "x".getBytes());
      ok(edisend(d, "-oNA", "-dNC", "-fx.edi"));
      ok(edisend(d, "-oNA", "-dNCX", "-fx.edi"));
      // Waits until each vector has an element or about 10 s have passed.
      for (int i = 0; i < 100 && (sc.isEmpty() || scx.isEmpty()); i++) {
        Thread.sleep(100);
      }
      assertEquals(c.getSession(), sc.firstElement());
      assertEquals(cx.getSession(), scx.firstElement());
    } finally {
      c.stopRun();
      cx.stopRun();
    }
  }

  /** A receive request for ibox that tells the server where its listener is (fields 7, 9, 14), as a collecting program sends it. */
  static void register(String ibox, String session, String listenPort) throws Exception {
    Io io = new Io();
    try (Socket s = new Socket("127.0.0.1", port)) {
      DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
      BufferedOutputStream out = new BufferedOutputStream(s.getOutputStream());
      // 24 fields, all "" from initM; only fields 5, 7, 9 and 14 are set below.
      Qm q = new Qm(24);
      String[] m = q.getM();
      m[5] = ibox;
      m[7] = session;
      m[9] = listenPort;
      m[14] = "1";
      q.setM(m);
      byte[] b = q.getMbyte();
      // Header at version 110, so the field count takes two bytes, with the block length, no data
      // after the fields, and the code recv; the nameLen argument is not sent.
      out.write(q.setHead(110, "melrofen", 24, b.length, 0, 0, "recv".getBytes()));
      out.write(b);
      out.flush();
      Qm r = new Qm();
      // The test expects element 1 of recvHeader's result to be a valid 32-byte reply header;
      // setHead returns false for anything else.
      assertTrue(r.setHead(io.recvHeader(in, true, 0, 110)[1]));
      // Reads and discards the reply's field block, whose length is getHeadi()[4].
      assertTrue(io.readStream(in, new DataOutputStream(new ByteArrayOutputStream()), r.getHeadi()[4], 10, false, false));
      DataOutputStream o = new DataOutputStream(out);
      // A closing header written by hand: an int from setVersionType for version 110, two shorts,
      // then the four bytes of done.
      o.writeInt(io.setVersionType(110, 0, 3));
      o.writeShort(6);
      o.writeShort(4);
      o.write("done".getBytes());
      o.flush();
    }
    // The server's log line confirms the registration with the given port.
    assertTrue(logged(ibox + " listens at 127.0.0.1:" + listenPort + " udp", 10));
  }
}
