/*
 * Checks mail sending against an in-process GreenMail SMTP server on a free port, and against
 * small hand-written SMTP servers on raw sockets that refuse some or all commands. MailTxt is
 * driven both as a separate program, checked by exit code and output, and in-process through
 * setParms and startSend. MailQue is checked for queueing, CSV-encoded arguments, and resending a
 * mail left as a failed file. The GreenMail extension is static, so each test reads its received
 * messages.
 */
package melrofen.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.BodyPart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/** MailTxt sending over SMTP as its program does, and MailQue queueing and sending through it. */
class MailTest {
  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());
  @TempDir File dir;

  String port() {
    // The server port is chosen at run time, so each call reads it back for the -a option.
    return Integer.toString(mail.getSmtp().getPort());
  }

  /** runs the MailTxt program in its own JVM (it calls System.exit on failure) */
  static String[] mailTxt(String... args) throws Exception {
    // Five fixed entries (java binary, timezone, -cp, class path, main class) precede the program
    // arguments.
    String[] cmd = new String[args.length + 5];
    cmd[0] = System.getProperty("java.home") + "/bin/java";
    // A timezone differing from most hosts makes the Date-header check at the end catch a sent
    // date stamped in the wrong zone.
    cmd[1] = "-Duser.timezone=Asia/Tokyo";
    cmd[2] = "-cp";
    cmd[3] = System.getProperty("java.class.path");
    cmd[4] = "melrofen.util.MailTxt";
    System.arraycopy(args, 0, cmd, 5, args.length);
    // Standard error is merged in so error and usage messages appear in the returned output.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // Output is read fully before waitFor so the child cannot block on a full pipe.
    String out = new String(p.getInputStream().readAllBytes());
    return new String[] {Integer.toString(p.waitFor()), out};
  }

  @Test
  void sendsTextMailAndBinaryAttachment() throws Exception {
    File text = new File(dir, "note.txt");
    // A line starting with a dot checks that the body survives SMTP dot-stuffing intact.
    Files.writeString(text.toPath(), "Hello there\r\n.dot line\r\n");
    String[] r = mailTxt("-fme@here.org", "-tyou@there.org", "-sPlain", "-h127.0.0.1", "-a" + port(),
        "-i" + text.getPath());
    assertEquals("0", r[0], r[1]);
    byte[] bin = new byte[3000];
    for (int i = 0; i < bin.length; i++) {
      bin[i] = (byte) (i * 7);
    }
    File data = new File(dir, "data.bin");
    Files.write(data.toPath(), bin);
    // Two recipients, a binary attachment given with -m and named with -n, and -e to erase the
    // file afterwards.
    r = mailTxt("-fme@here.org", "-tyou@there.org,two@there.org", "-sBinary", "-h127.0.0.1", "-a" + port(),
        "-m" + data.getPath(), "-ndata.bin", "-e");
    assertEquals("0", r[0], r[1]);

    MimeMessage[] got = mail.getReceivedMessages();
    // Three messages: one from the first send and one per recipient of the second.
    assertEquals(3, got.length);
    assertEquals("Plain", got[0].getSubject());
    String body = GreenMailUtil.getBody(got[0]);
    assertTrue(body.contains("Hello there") && body.contains("\r\n.dot line"), body);
    // The Date header must lie within 120000 ms (two minutes) of now; the header text is the
    // failure message.
    assertTrue(Math.abs(got[0].getSentDate().getTime() - System.currentTimeMillis()) < 120000,
        got[0].getHeader("Date")[0]);
    MimeMultipart mp = (MimeMultipart) got[1].getContent();
    // The attachment is found by its disposition rather than by its position in the multipart.
    BodyPart att = null;
    for (int i = 0; i < mp.getCount(); i++) {
      if (Part.ATTACHMENT.equalsIgnoreCase(mp.getBodyPart(i).getDisposition())) {
        att = mp.getBodyPart(i);
      }
    }
    assertEquals("data.bin", att.getFileName());
    assertArrayEquals(bin, att.getInputStream().readAllBytes());
    assertTrue(text.isFile());
    assertFalse(data.isFile()); // -e erased it after the send
  }

  @Test
  void startSendMailsAttachmentToEachRecipient() throws Exception {
    byte[] bin = new byte[500];
    for (int i = 0; i < bin.length; i++) {
      bin[i] = (byte) (i * 3);
    }
    File data = new File(dir, "each.bin");
    Files.write(data.toPath(), bin);
    MailTxt m = new MailTxt();
    assertTrue(m.setParms(new String[] {"-fme@here.org", "-tone@there.org,two@there.org", "-sEach", "-h127.0.0.1",
        "-a" + port(), "-m" + data.getPath(), "-e"}));
    // startSend is called directly here, so the test copies tfile into otfile itself.
    m.otfile = m.tfile;
    m.startSend();
    assertTrue(m.isSent());
    MimeMessage[] got = mail.getReceivedMessages();
    // Two messages, one for each listed recipient, each carrying the attachment as body part 1.
    assertEquals(2, got.length);
    for (MimeMessage g : got) {
      assertArrayEquals(bin, ((MimeMultipart) g.getContent()).getBodyPart(1).getInputStream().readAllBytes());
    }
    assertFalse(data.isFile()); // -e erased it after the last send
  }

  @Test
  void startSendGoesOnAfterARefusedRecipientAndReportsIt() throws Exception {
    // A one-element array, so the anonymous server thread can update the count the test reads.
    int[] mails = {0};
    try (ServerSocket ss = new ServerSocket(0)) {
      new Thread() { // refuses the recipient bad@there.org, takes every other mail
        public void run() {
          try {
            while (true) {
              try (Socket s = ss.accept()) {
                OutputStream o = s.getOutputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                o.write("220 picky\r\n".getBytes());
                // Serves commands until QUIT or end of stream; every command gets 250 except a
                // RCPT for the bad address, which gets 550.
                for (String l = in.readLine(); l != null && !l.equals("QUIT"); l = in.readLine()) {
                  if (l.equals("DATA")) {
                    o.write("354 go\r\n".getBytes());
                    // Swallows message lines up to the lone dot; the count goes up, and 273 then
                    // sends the final reply for the message.
                    while (!in.readLine().equals(".")) {
                    }
                    mails[0]++;
                  }
                  o.write((l.startsWith("RCPT TO:<bad") ? "550 no\r\n" : "250 ok\r\n").getBytes());
                }
              }
            }
          } catch (Exception e) {
          }
        }
      }.start();
      // The refused address comes first and then last, so the good recipient must be served
      // whichever way round they are listed.
      for (String to : new String[] {"bad@there.org,good@there.org", "good@there.org,bad@there.org"}) {
        MailTxt m = new MailTxt();
        m.setParms(new String[] {"-fme@here.org", "-t" + to, "-sPicky", "-h127.0.0.1", "-a" + ss.getLocalPort()});
        m.startSend();
        // isSent is false because one recipient was refused, even though the other mail went out.
        assertFalse(m.isSent(), to);
      }
      // Two mails, one to the good recipient in each run.
      assertEquals(2, mails[0]);
    }
  }

  @Test
  void refusedMailAndBadOptionExitWithError() throws Exception {
    try (ServerSocket ss = new ServerSocket(0)) {
      new Thread() { // answers 550 to every command
        public void run() {
          // Accepts a single connection and answers 550 to every line after the greeting.
          try (Socket s = ss.accept()) {
            OutputStream o = s.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            o.write("220 refuser\r\n".getBytes());
            while (in.readLine() != null) {
              o.write("550 refused\r\n".getBytes());
            }
          } catch (Exception e) {
          }
        }
      }.start();
      String[] r = mailTxt("-fme@here.org", "-tyou@there.org", "-sNo", "-h127.0.0.1", "-a" + ss.getLocalPort(),
          "-chello");
      // Exit code 1 with the error message when the server refuses.
      assertEquals("1", r[0]);
      assertTrue(r[1].contains("Error sending as requested"), r[1]);
    }
    // An unknown -q option also exits 1, after printing the usage text.
    String[] r = mailTxt("-fme@here.org", "-q");
    assertEquals("1", r[0]);
    assertTrue(r[1].contains("usage"), r[1]);
  }

  @Test
  void mailQueSendsQueuedMailAsTask() throws Exception {
    // The queue directory is given with a trailing separator.
    MailQue q = new MailQue(dir.getPath() + File.separator);
    q.setPool(true);
    q.startQue(false, "iqu");
    // The first argument carries sender and recipient joined by a comma; the second is host and
    // port.
    q.sendMail("me@here.org,you@there.org", "127.0.0.1:" + port(), "Queued", new String[] {"queued text"});
    q.setNow(true);
    // Waits up to 10 s for the one queued message to reach the server.
    assertTrue(mail.waitForIncomingEmail(10000, 1));
    q.stopQue();
    assertEquals("Queued", mail.getReceivedMessages()[0].getSubject());
    assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[0]).contains("queued text"));
  }

  @Test
  void mailQueSendsCsvArgumentsWithTheirLines() throws Exception {
    Util u = new Util();
    // setCsv packs the option list and the body lines each into one string for send.
    new MailQue(dir.getPath() + File.separator).send(u.setCsv(new String[] {"-fme@here.org", "-tyou@there.org",
        "-sCsv", "-h127.0.0.1", "-a" + port()}), u.setCsv(new String[] {"first line", "second line"}));
    assertEquals(1, mail.getReceivedMessages().length);
    String body = GreenMailUtil.getBody(mail.getReceivedMessages()[0]);
    assertTrue(body.contains("first line") && body.contains("second line"), body);
  }

  @Test
  void mailQueRetriesFailedMail() throws Exception {
    String args = new Util().setCsv(new String[] {"-fme@here.org", "-tyou@there.org", "-sRetried", "-h127.0.0.1",
        "-a" + port()});
    // A failed-mail file stamped 20 minutes in the past, named like a queue entry with a _failed
    // ending.
    File failed = new File(dir, "addP1.iqu_" + (System.currentTimeMillis() - 20 * 60000) + "_failed");
    // File layout: the CSV arguments on the first line, the body lines after.
    Files.writeString(failed.toPath(), args + "\nretried text\n");
    new MailQue(dir.getPath() + File.separator).sendMail("me@here.org,you@there.org", "127.0.0.1:" + port(), "New",
        new String[] {"new text"});
    // Sending a new mail also resends the failed one, which arrives second, and its file is then
    // removed.
    assertEquals(2, mail.getReceivedMessages().length);
    assertEquals("Retried", mail.getReceivedMessages()[1].getSubject());
    assertFalse(failed.exists());
  }
}
