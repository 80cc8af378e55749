package seim;

import melrofen.util.EdiSecure;
import melrofen.util.Io;
import melrofen.util.PRZ24;
import melrofen.util.Qm;
import melrofen.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Stand-in for "Seim", the remote store-and-forward server of the melrofen client EdiSend
 * (the real server is not part of this project). It speaks the client's protocol (see
 * melrofen.util.Qm and Io): a 32-byte header, a field block, the data, a reply of the same
 * shape, then the type-3 "done" exchange.
 *
 *   java -cp target/melrofen-1.0.jar seim.SeimServer <port> <store folder>
 *
 * Store: <store>/<ibox>/<queue id>/<name> holds a file waiting for <ibox>, <store>/<ibox>/<queue id>.info
 * its sender, parameters and process. Extents are put together in <store>/.extents/ and move to the
 * destination ibox once every piece has come with the right CRC-24.
 * Optional checks for the iboxes listed in <store>/passwords (ibox=password; another password gives
 * error 11) and <store>/partners (orig=dest1,dest2,...; a destination not listed gives error 12).
 * Without a local ibox the answer is error 13, without a remote ibox for a send error 14.
 * Copies: each ibox of request field 22 (comma-separated) gets the stored file as well, with the same
 * sender, parameters and process, under a queue id of its own, and its notice.
 * UDP datagrams to the same port (the client's "poll") are read and ignored.
 *
 * Login-key mode (request field 23 set): a login request (a 32-byte block with 128 in byte 3) gets a
 * type-5 reply with a 16-byte challenge; field 3 must be hex(AES-CBC(key, challenge, password)) with the
 * password of <store>/passwords and the key of <store>/keys (ibox=hex key; first use: the password bytes
 * repeated to 32 bytes). The data comes AES-CBC encrypted with that key and IV = field 23 and is stored
 * decrypted. Each good exchange hands a new key back (reply field 23 = IV, 24 = the new key encrypted with
 * the old one); reply data is encrypted with the new key; the new key is kept once the client's "done" came.
 *
 * Notices: the last receive request of an ibox with a listen port (field 9) registers its listener
 * (address = first part of the session field 7, port 9, node 14). When a file is stored for that ibox a
 * type-4 notice (session, flag 1, queue id, node) goes to the listener: a UDP datagram, or over TCP for
 * clients of version < 108 and callback clients (mrcc, mrcr).
 * Callback: a file delivered for mrcc is answered with code mrcc, so the client keeps the connection and
 * sends the answer of its process with mrcr; that answer is stored for the sender of the delivered file.
 */
public class SeimServer
{
  File store;
  Io io = new Io();
  Util util = new Util();
  EdiSecure sec = new EdiSecure();
  SecureRandom rnd = new SecureRandom();
  DatagramSocket udp = null;
  Hashtable listeners = new Hashtable();
  long lastId = 0;
  static final Object LOCK = new Object();

  /** What one connection remembers: its challenge, the proof checked with it, the sender of a callback file. */
  static class Conn
  {
    byte[] chlng = null;
    String proof = null;
    String sender = "";
    InetAddress peer = null;
  }

  public SeimServer(String dir)
  {
    store = new File(dir);
    store.mkdirs();
  }

  public static void main(String[] a) throws Exception
  {
    if (a.length < 2) {
      System.out.println("usage: java seim.SeimServer <port> <store folder>");
      return;
    }
    int port = Integer.parseInt(a[0]);
    final SeimServer s = new SeimServer(a[1]);
    final DatagramSocket udp = new DatagramSocket(port);
    s.udp = udp;
    Thread t = new Thread() {
      public void run() {
        byte[] b = new byte[256];
        while (true) {
          try {
            udp.receive(new DatagramPacket(b, b.length));
          } catch (IOException e) {
            return;
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
    ServerSocket ss = new ServerSocket(port);
    System.out.println("seim stand-in on port " + port + ", store " + s.store.getAbsolutePath());
    while (true) {
      final Socket c = ss.accept();
      new Thread() {
        public void run() {
          s.serve(c);
        }
      }.start();
    }
  }

  /** One connection: read units until the client closes. */
  public void serve(Socket c)
  {
    try {
      DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
      BufferedOutputStream out = new BufferedOutputStream(c.getOutputStream());
      Conn cn = new Conn();
      cn.peer = c.getInetAddress();
      while (true) {
        byte[] u = io.recvHeader(in, true, 0, 110)[1];
        int type = io.getHeadType(u);
        if (type == 0 && (u[3] & 0xff) == 128) {
          cn.chlng = new byte[16];
          rnd.nextBytes(cn.chlng);
          cn.proof = null;
          DataOutputStream d = new DataOutputStream(out);
          d.writeInt(io.setVersionType(u[0] & 0xff, 0, 5));
          d.writeShort(2 + cn.chlng.length);
          d.writeShort(cn.chlng.length);
          d.write(cn.chlng);
          d.flush();
        } else if (type == 0) {
          Qm q = new Qm();
          q.setHead(u);
          request(q, in, out, cn);
        } else if (type == 3) {
          sendDone(out, u[0] & 0xff);
        }
      }
    } catch (Exception e) {
      if (!(e instanceof EOFException)) {
        log("connection ended: " + e.toString());
      }
    }
    io.closeSocket(c, null, null, false);
  }

  /** A header has been read: read its fields and data, then answer. */
  void request(Qm q, DataInputStream in, BufferedOutputStream out, Conn cn) throws Exception
  {
    int[] hi = q.getHeadi();
    int version = hi[0];
    String code = new String(q.getHeads()[1]);
    byte[] blk = new byte[hi[4]];
    in.readFully(blk);
    q.initM(Math.max(hi[2], 26));
    q.setMstring(blk);
    String[] f = q.getM();
    long len = q.getHeadl();
    boolean send = code.equals("rreq") || code.equals("msnd") || code.equals("mscc") || code.equals("msct") || code.equals("mrcr");
    if (code.equals("mrcr") && cn.sender.length() > 0) {
      f[6] = cn.sender;
    }
    listen(f, code, version, cn.peer);

    String pw = config("passwords").getProperty(f[5]);
    boolean login = f[23].length() > 0;
    byte[] key = null;
    boolean proofOk = false;
    if (login && pw != null) {
      key = key(f[5], pw);
      if (cn.chlng != null && f[3].length() > 0 && !f[3].equals(cn.proof)) {
        byte[] p = sec.decData(key, cn.chlng, util.intStoB16(f[3]));
        if (p != null && Arrays.equals(p, util.setUtfData(pw))) {
          cn.proof = f[3];
        }
      }
      proofOk = f[3].equals(cn.proof);
    }

    File tmp = new File(store, ".tmp");
    tmp.mkdirs();
    tmp = File.createTempFile("data", ".tmp", tmp);
    long[] crc = new long[1];
    DataOutputStream fo = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
    boolean ok;
    if (login && len > 0 && proofOk) {
      ok = io.readStream(in, fo, len, 330, false, false, null, crc, sec, util.intStoB16(f[23]), key, null);
    } else {
      ok = io.readStream(in, fo, login && len > 0 ? (len / 16 + 1) * 16 : len, 330, false, false, null, crc, null, null, null, null);
    }
    fo.close();
    if (!ok) {
      tmp.delete();
      throw new IOException("data cut short");
    }

    String err = null;
    int errno = 0;
    if (f[5].length() == 0) {
      errno = 13;
      err = "Local iBox (Origin) is required";
    } else if (send && f[6].length() == 0) {
      errno = 14;
      err = "Remote iBox (Destination) is required";
    } else if (login ? !proofOk : pw != null && !pw.equals(f[3])) {
      errno = 11;
      err = "login failed for " + f[5];
    } else if (send && !partners(f[5], f[6])) {
      errno = 12;
      err = "no partnership " + f[5] + " to " + f[6];
    }
    if (err != null) {
      tmp.delete();
      log("refused " + code + " " + f[5] + "->" + f[6] + " " + f[0] + ": " + err);
      String[] r = reply(f);
      r[10] = err;
      r[21] = Integer.toString(errno);
      answer(out, version, "eror", r, null, null);
      endFile(in, out, version, send && !code.equals("mrcr"));
      return;
    }
    byte[][] nk = null;
    if (login) {
      nk = new byte[][] {new byte[32], sec.getIv(), key};
      rnd.nextBytes(nk[0]);
    }
    if (send) {
      receiveFile(in, out, version, code, f, tmp, crc[0], nk);
    } else {
      tmp.delete();
      deliver(in, out, version, code, f, nk, cn);
    }
  }

  /** The key held for ibox: from <store>/keys, else the password bytes repeated to 32 bytes. */
  byte[] key(String ibox, String pw)
  {
    synchronized (LOCK) {
      String k = config("keys").getProperty(ibox);
      if (k != null) {
        return util.intStoB16(k);
      }
    }
    byte[] p = util.setUtfData(pw);
    byte[] k = new byte[32];
    for (int i = 0; i < k.length; i++) {
      k[i] = p[i % p.length];
    }
    return k;
  }

  /** Reply fields 23 and 24 for a new key nk = {new key, iv, old key}. */
  void newKey(String[] r, byte[][] nk)
  {
    if (nk != null) {
      r[23] = util.intBtoS16(nk[1]);
      r[24] = util.intBtoS16(sec.encData(nk[2], nk[1], nk[0]));
    }
  }

  /** Keep the new key of ibox once the client has taken it. */
  void keepKey(String ibox, byte[][] nk) throws IOException
  {
    if (nk != null) {
      synchronized (LOCK) {
        Properties p = config("keys");
        p.setProperty(ibox, util.intBtoS16(nk[0]));
        FileOutputStream o = new FileOutputStream(new File(store, "keys"));
        p.store(o, "seim login keys");
        o.close();
      }
    }
  }

  /** Remember (or forget) the listener of the ibox of a receive request. */
  void listen(String[] f, String code, int version, InetAddress peer)
  {
    boolean recv = code.equals("recv") || code.equals("mrcv") || code.equals("mrcc") || code.equals("mrcr");
    if (!recv || f[5].length() == 0) {
      return;
    }
    if (num(f[9]) <= 0) {
      listeners.remove(f[5]);
      return;
    }
    int c = f[7].indexOf('+');
    String host = c > 0 ? f[7].substring(0, c) : peer.getHostAddress();
    boolean tcp = version < 108 || code.equals("mrcc") || code.equals("mrcr");
    String[] l = new String[] {host, f[9], f[7], f[14], Integer.toString(version), tcp ? "t" : "u"};
    Object o = listeners.put(f[5], l);
    if (o == null || !Arrays.equals((String[]) o, l)) {
      log(f[5] + " listens at " + host + ":" + f[9] + (tcp ? " tcp" : " udp"));
    }
  }

  /** Tell the listener of ibox, if any, that the file with queue id has come. */
  void notice(String ibox, String id)
  {
    String[] l = (String[]) listeners.get(ibox);
    if (l == null) {
      return;
    }
    int version = (int) num(l[4]);
    try {
      InetAddress a = InetAddress.getByName(l[0]);
      int port = (int) num(l[1]);
      byte[] b;
      if (version < 107) {
        byte[] t = (l[2] + " " + id).getBytes();
        b = new byte[128];
        Arrays.fill(b, (byte) 32);
        System.arraycopy(t, 0, b, 0, Math.min(t.length, b.length));
      } else {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        byte[] se = util.setUtfData(l[2]);
        byte[] qu = util.setUtfData(id);
        byte[] no = util.setUtfData(l[3]);
        d.writeInt(io.setVersionType(version, 0, 4));
        d.writeShort(8 + se.length + qu.length + no.length);
        d.writeShort(se.length);
        d.write(se);
        d.writeShort(1);
        d.writeShort(qu.length);
        d.write(qu);
        d.writeShort(no.length);
        d.write(no);
        d.flush();
        b = bo.toByteArray();
      }
      if (l[5].equals("u")) {
        udp.send(new DatagramPacket(b, b.length, a, port));
      } else {
        Socket s = new Socket();
        s.connect(new java.net.InetSocketAddress(a, port), 5000);
        s.getOutputStream().write(b);
        s.getOutputStream().flush();
        s.close();
      }
      log("notice " + ibox + " " + id + " to " + l[0] + ":" + l[1] + (l[5].equals("u") ? " udp" : " tcp"));
    } catch (Exception e) {
      log("notice " + ibox + " failed: " + e.toString());
    }
  }

  /** Store a sent file (or a piece of one) for the destination ibox. */
  void receiveFile(DataInputStream in, BufferedOutputStream out, int version, String code, String[] f, File tmp, long crc,
                   byte[][] nk) throws Exception
  {
    String[] r = reply(f);
    String id = "";
    String name = new File(f[0]).getName();
    int ext = (int) num(f[18]);
    int extct = (int) num(f[19]);
    if (f[16].length() > 0 && ext > 0 && extct > 0) {
      String base = new File(f[16]).getName();
      if (num(f[17]) != crc) {
        tmp.delete();
        log("crc error " + name + ": " + crc + " not " + f[17]);
        r[10] = "crc error in " + name;
        answer(out, version, "eror", r, null, null);
        endFile(in, out, version, !code.equals("mrcr"));
        return;
      }
      id = putExtent(f, base, tmp, ext, extct);
      r[4] = id;
      r[10] = id.length() > 0 ? "stored " + base + " for " + f[6] + " as " + id : "piece " + ext + " of " + extct + " of " + base;
      log(f[5] + "->" + f[6] + " " + name + ": " + r[10]);
    } else {
      id = put(f, name, tmp);
      r[4] = id;
      r[10] = "stored " + name + " for " + f[6] + " as " + id;
      log(f[5] + "->" + f[6] + ": " + r[10]);
    }
    Vector got = id.length() > 0 ? copies(f, id) : new Vector();
    r[12] = name;
    newKey(r, nk);
    answer(out, version, code.equals("msnd") ? "msnd" : "done", r, null, nk);
    if (endFile(in, out, version, !code.equals("mrcr"))) {
      keepKey(f[5], nk);
    }
    for (int i = 0; i < got.size(); i++) {
      String[] g = (String[]) got.elementAt(i);
      notice(g[0], g[1]);
    }
  }

  /** Store the file of queue id of the destination also for each ibox of field 22; {ibox, queue id} of the destination and each copy. */
  Vector copies(String[] f, String id) throws IOException
  {
    Vector v = new Vector();
    v.addElement(new String[] {f[6], id});
    String[] c = f[22].split(",");
    synchronized (LOCK) {
      File dir = new File(store, f[6]);
      String name = load(new File(dir, id + ".info")).getProperty("name");
      for (int i = 0; i < c.length; i++) {
        String[] g = (String[]) f.clone();
        g[6] = c[i].trim();
        if (g[6].length() > 0) {
          File tmp = File.createTempFile("data", ".tmp", new File(store, ".tmp"));
          util.copyFile(new File(new File(dir, id), name).getPath(), tmp.getPath());
          String cid = put(g, name, tmp);
          v.addElement(new String[] {g[6], cid});
          log(f[5] + "->" + g[6] + ": copy of " + name + " as " + cid);
        }
      }
    }
    return v;
  }

  /** Hand the oldest file waiting for the origin ibox (field 5) to the client. */
  void deliver(DataInputStream in, BufferedOutputStream out, int version, String code, String[] f, byte[][] nk, Conn cn)
    throws Exception
  {
    String[] r = reply(f);
    newKey(r, nk);
    Vector w = waiting(f[5], f[6], f[4]);
    if (w.size() == 0) {
      r[10] = "no files for " + f[5];
      answer(out, version, "done", r, null, nk);
      if (endFile(in, out, version, false)) {
        keepKey(f[5], nk);
      }
      return;
    }
    String id = (String) w.elementAt(0);
    File dir = new File(store, f[5]);
    Properties p = load(new File(dir, id + ".info"));
    File data = new File(new File(dir, id), p.getProperty("name"));
    PRZ24 c = new PRZ24();
    byte[] b = java.nio.file.Files.readAllBytes(data.toPath());
    c.update(b, 0, b.length);
    r[0] = p.getProperty("name");
    r[1] = p.getProperty("params", "");
    r[4] = id;
    r[5] = p.getProperty("orig", "");
    r[6] = f[5];
    r[10] = "delivered " + r[0] + " from " + r[5];
    r[11] = p.getProperty("dproc", "");
    r[12] = r[0];
    r[17] = Long.toString(c.getValue());
    boolean more = (w.size() > 1 && code.equals("mrcv")) || code.equals("mrcc");
    cn.sender = code.equals("mrcc") ? r[5] : "";
    answer(out, version, more ? code : "done", r, b, nk);
    if (endFile(in, out, version, false)) {
      keepKey(f[5], nk);
      synchronized (LOCK) {
        new File(dir, id + ".info").delete();
        data.delete();
        new File(dir, id).delete();
      }
      log(f[5] + " received " + r[0] + " (" + id + ")");
    }
  }

  /** Queue ids waiting for ibox, oldest first, from sender (if given) or with queue id q (if given). */
  Vector waiting(String ibox, String sender, String q)
  {
    Vector v = new Vector();
    String[] l = new File(store, ibox).list();
    if (l == null) {
      return v;
    }
    Arrays.sort(l);
    for (int i = 0; i < l.length; i++) {
      if (l[i].endsWith(".info")) {
        String id = l[i].substring(0, l[i].length() - 5);
        Properties p = load(new File(new File(store, ibox), l[i]));
        if ((sender.length() == 0 || sender.equals(p.getProperty("orig"))) && (q.length() == 0 || q.equals(id))) {
          v.addElement(id);
        }
      }
    }
    return v;
  }

  /** Move tmp to <dest>/<id>/<name> and write its .info; the queue id. */
  String put(String[] f, String name, File tmp) throws IOException
  {
    synchronized (LOCK) {
      String id = nextId();
      File dir = new File(new File(store, f[6]), id);
      dir.mkdirs();
      if (!tmp.renameTo(new File(dir, name))) {
        throw new IOException("cannot store " + name);
      }
      Properties p = new Properties();
      p.setProperty("name", name);
      p.setProperty("orig", f[5]);
      p.setProperty("params", f[1]);
      p.setProperty("dproc", f[11]);
      FileOutputStream o = new FileOutputStream(new File(new File(store, f[6]), id + ".info"));
      p.store(o, "seim queue entry");
      o.close();
      return id;
    }
  }

  /** Write a piece at its offset; when every piece is in, store the whole file and give its queue id, else "". */
  String putExtent(String[] f, String base, File tmp, int ext, int extct) throws IOException
  {
    synchronized (LOCK) {
      File dir = new File(new File(store, ".extents"), f[6]);
      dir.mkdirs();
      File part = new File(dir, f[5] + "_" + base);
      File got = new File(dir, f[5] + "_" + base + ".got");
      RandomAccessFile raf = new RandomAccessFile(part, "rw");
      raf.seek(num(f[20]));
      raf.write(java.nio.file.Files.readAllBytes(tmp.toPath()));
      raf.close();
      tmp.delete();
      Vector v = new Vector();
      if (got.isFile()) {
        io.readInputFile(got.getPath(), v);
      }
      if (!v.contains(Integer.toString(ext))) {
        v.addElement(Integer.toString(ext));
      }
      io.writeInputFile(got.getPath(), v);
      if (v.size() < extct) {
        return "";
      }
      got.delete();
      return put(f, base, part);
    }
  }

  /** Read the client's type-3 "done" and, after a send, answer it; true when it came. */
  boolean endFile(DataInputStream in, BufferedOutputStream out, int version, boolean send) throws IOException
  {
    if (version < 105) {
      return true;
    }
    if (version < 107) {
      byte[] b = new byte[16];
      in.readFully(b);
      return new String(b, 0, 4).equals("done");
    }
    byte[] u = io.recvHeader(in, true, 0, version)[1];
    boolean done = io.getHeadType(u) == 3 && u.length >= 12 && new String(u, 8, 4).equals("done");
    if (done && send) {
      sendDone(out, version);
    }
    return done;
  }

  void sendDone(BufferedOutputStream out, int version) throws IOException
  {
    DataOutputStream d = new DataOutputStream(out);
    d.writeInt(io.setVersionType(version, 0, 3));
    d.writeShort(6);
    d.writeShort(4);
    d.write("done".getBytes());
    d.flush();
  }

  /** Send a reply header, its fields and data (encrypted with the new key of nk = {new key, iv, old key}). */
  void answer(BufferedOutputStream out, int version, String code, String[] r, byte[] data, byte[][] nk) throws Exception
  {
    Qm q = new Qm(r.length);
    q.setM(r);
    byte[] blk = q.getMbyte();
    if (version < 105) {
      blk = Arrays.copyOf(blk, 992);
    }
    out.write(q.setHead(version, "seim", r.length, blk.length, data == null ? 0 : data.length, 0, code.getBytes()));
    out.write(blk);
    if (data != null && nk != null) {
      io.writeStream(new DataInputStream(new ByteArrayInputStream(data)), out, data.length, sec, nk[1], nk[0], null, null, 0);
    } else if (data != null) {
      out.write(data);
    }
    out.flush();
  }

  /** Reply fields with the request's origin, destination and session (never empty). */
  String[] reply(String[] f)
  {
    String[] r = new String[26];
    Arrays.fill(r, "");
    r[5] = f[5];
    r[6] = f[6];
    r[7] = f[7].length() > 0 ? f[7] : "seim+" + f[5];
    r[17] = "0";
    r[21] = "0";
    return r;
  }

  /** True unless the partners file lists orig without dest. */
  boolean partners(String orig, String dest)
  {
    String l = config("partners").getProperty(orig);
    if (l == null) {
      return true;
    }
    String[] d = l.split(",");
    for (int i = 0; i < d.length; i++) {
      if (d[i].trim().equals(dest)) {
        return true;
      }
    }
    return false;
  }

  Properties config(String name)
  {
    return load(new File(store, name));
  }

  Properties load(File f)
  {
    Properties p = new Properties();
    try {
      FileInputStream i = new FileInputStream(f);
      p.load(i);
      i.close();
    } catch (IOException e) {
    }
    return p;
  }

  String nextId()
  {
    lastId = Math.max(lastId + 1, System.currentTimeMillis());
    return Long.toString(lastId);
  }

  static long num(String s)
  {
    try {
      return Long.parseLong(s.trim());
    } catch (Exception e) {
      return 0;
    }
  }

  void log(String s)
  {
    System.out.println(s);
  }
}
