/*
 * Moves files between local directories and a remote server over a TCP socket, either sending (one
 * file, a wildcard set, or a polled batch directory) or receiving into a local directory. run()
 * first calls setParms to turn the command-line options into the many instance fields, then starts
 * helper threads through iMt and loops: it picks a file (nextSend, setSendFile, mkExtent), calls
 * session(), which retries outFile() and sendHeader(), and then waits a polling interval scaled by
 * plrate and recent failures. sendHeader() resolves origin and destination, connects or reuses the
 * open socket, writes a 32-byte head and a 24-field body, streams the file, and blocks on the
 * isDone pipe until the RecEdisend reader reports a 4-byte status. Methods pass state through
 * shared fields such as fname, bsnm, size, good and onLine; usage() clears good, and most later
 * steps run only while good stays true. Optional key exchange (sendGetK, outHeadUsek) and
 * password-derived login keys (zsec) wrap the same flow.
 */
package melrofen.client;

import melrofen.util.Array;
import melrofen.util.Ascii;
import melrofen.util.Copy;
import melrofen.util.Ctrl;
import melrofen.util.Ebcdic;
import melrofen.util.EdiMbg;
import melrofen.util.EdiSecure;
import melrofen.util.FileTypes;
import melrofen.util.FileVect;
import melrofen.util.HdWait;
import melrofen.util.Io;
import melrofen.util.Log;
import melrofen.util.MailQue;
import melrofen.util.Mt;
import melrofen.util.PRZ24;
import melrofen.util.Parameters;
import melrofen.util.Proc;
import melrofen.util.Qm;
import melrofen.util.Rfile;
import melrofen.util.Txt;
import melrofen.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class SndEdisend implements HdWait, Ascii {

/**
 * Shared with the listener thread and the notify object: it carries the session text, listen port
 * and address, verbose flag, node number and the callQnameV queue of pending server calls, and
 * run() clears it on exit.
 */
EdiSendGroup eGroup = new EdiSendGroup();
EdiSendListenNotify eNotify = null;
/**
 * Current time in milliseconds as text; the constructor keeps only its last four digits, e.g.
 * 1718000001234 becomes 1234.
 */
public String cln = new Long(System.currentTimeMillis()).toString();
RecNotice cproc = null;
/**
 * Thread runner used to start helper objects through add(object, run, end, args) and to look up
 * alias translations; the constructor creates one when the caller passes none.
 */
Mt iMt = null;

boolean runmt = false;
/**
 * True when the constructor had to create its own Mt, so run() ends that Mt when it finishes.
 */
boolean runmts = false;
/**
 * Handles from iMt.setTrans for the -A alias directory file (tc) and the -d alias file (tca); -1
 * means none is open, and run() closes both on exit.
 */
int tc = -1;
int tca = -1;
/**
 * Comma-separated host list and a matching comma-separated list of last-success times in
 * milliseconds, refreshed through iMt.hproc; sendHeader picks its host from these.
 */
String hlist = "";
String tlist = "";

FileClearer fClr = null;
ProcQueue qProc = null;

String[] largs;
String[] base = null;
/**
 * Pending base names for the plain send path; nextSend() takes the head and rebuilds the list from
 * the directory when fewer than ten remain.
 */
Vector flst = new Vector();
/**
 * Failure code read by setArc: 11 to 14 pick an error suffix for the archived file, and sendHeader
 * archives a failed send only when the code is above 10.
 */
int errno = 0;

/**
 * Protocol level, overridable by the fifth -t field; below 105 the header body is padded to 992
 * bytes and connections are not kept open for more files, below 108 the listener keepalive is off,
 * and below 110 socket timeouts are longer.
 */
public int version = 110;
public int headType = 0;
public boolean vax = false;
/**
 * Set by a seventh -t field of f: lets plrate go below 3 and resets the error counters before each
 * polling wait.
 */
boolean xf = false;
/**
 * Password-derived login mode, turned on by -z or by finding an origin .zky file under the base
 * directory; sendHeader then sends a login head and a proof in place of the plain password.
 */
boolean zsec = false;
boolean wait = false;
boolean lgn = false;
boolean mnote = false;
boolean xname = false;
/**
 * Cleared by n in the second -a field; sendHeader starts its archive flag from it and removes sent
 * extent pieces only while it is true.
 */
boolean narc = true;
/**
 * When true, file lists come from eMbg.sortCtrl; a ninth -t field of 1 switches to plain
 * iUtil.getFiles listing.
 */
boolean ctrlsort = true;
public boolean running = true;

/**
 * Elapsed milliseconds since a fixed base value, as text; -o prefixes the origin to it, and
 * outFile uses it in generated receive file names.
 */
String bt = Long.toString(System.currentTimeMillis()-1403033653930L);
String lgno = "";
String log = "";
String lgnp = "";
String edir = "";

boolean console = true;
boolean debug = false;
public boolean moreFiles = false;
boolean stop = false;
public boolean onLine = false;
/**
 * Set once a socket is opened so endConnection knows there is one to close.
 */
public boolean olb = false;
/**
 * True when the next sendHeader starts a new connection; it stays false while a kept-open
 * connection is reused for more files.
 */
boolean first = true;
/**
 * Shared success flag for the current step; usage() clears it, and most steps in run, session and
 * sendHeader run only while it holds.
 */
boolean good = true;
/**
 * Assured mode: set by -a with at most 5 retries, by -n, or from msg in batch; run() forces it on
 * in batch after saving the original as assuredCopy.
 */
boolean assured = false;
boolean receive = false;
/**
 * Callback mode from a second -c field; calltry (field value t) switches the callback send request
 * code from mscc to msct.
 */
boolean callback = false;
boolean calltry = false;
/**
 * Raised just before sendHeader starts waiting on the reader pipe, and read through getDoneSend.
 */
boolean doneSend = false;

boolean read = false;
/**
 * Set through setRecfil when a file arrived in the current session; it decides whether the
 * received file is combined, dispatched or logged.
 */
boolean recfil = false;
/**
 * True when -f named the file explicitly; batch mode clears it, and outFile clears it when it
 * generates a receive name.
 */
boolean rname = false;
/**
 * ebcout converts outgoing EBCDIC files to ASCII, ebcin is the inbound flag, ebcauto detects
 * EBCDIC per file, and ebcdic holds the decision for the current file.
 */
boolean ebcout = false;
boolean ebcin = false;
boolean ebcauto = false;
boolean ebcdic = false;
boolean batch = false;
/**
 * Set by -n or setNb: the batch loop stops after one pass and moreFiles is forced off so the
 * connection closes.
 */
boolean nobatch = false;
/**
 * Extent mode from -x: large files are split into extsz-megabyte pieces that each carry a
 * checksum, index, count and offset.
 */
boolean extent = false;
/**
 * Destination lookup modes chosen by -d: a (alias table), c (alias table plus copy list), e (match
 * file with copies), b (destination and copies listed inline).
 */
boolean ali = false;
boolean cpy = false;
boolean mve = false;
boolean bat = false;
/**
 * From a third -k field of 1: archiving moves files with moveFile in place of renameFile.
 */
boolean mvf = false;
/**
 * Set when -h lists more than the main host; the host list is then fixed and setHost does nothing.
 */
boolean hardaddr = false;
boolean minverbose = false;

String stopf = "";
String alias = null;
String ebcmap = null;
/**
 * Default server port, replaced by the first -t field.
 */
String port = "2181";
String fname = null;
String fxname = null;
String cqname = null;
String rqname = "";
String bsnm = null;
String efnm = null;
String secf = null;
String filfilt = null;

/**
 * Index into the host list of the next host to try; sendHeader wraps it to zero at the end of the
 * list.
 */
int chost = 0;
String host = null;
String hst = null;
String[] althost = new String[0];
String altht = "";
String lock = "";

String param = null;
String dparam = null;
String prc = null;
String sub = null;
String pas = null;
String zfi = null;
/**
 * Challenge bytes used by the zsec login proof; sendHeader waits for the wait flag before using
 * them.
 */
byte[] chlng = null;
/**
 * zpas is the key for the login proof and content, ziv the matching IV, and zv the stored list of
 * triples (origin, key bytes, IV) kept in the file zfi.
 */
byte[] zpas = new byte[0];
byte[] ziv = new byte[0];
Vector zv = null;

String tname = null;
String path = null;
String spoolp = null;
String spoolf = null;

String logno = null;
String elog = null;
String oorig = null;
String orig = null;
String odest = null;
String ddest = null;
String eorig = null;
String edest = null;
String dest = null;
String rprc = null;
String rproc = null;
public String sendPath = null;
public String recvPath = null;
public String rplyPath = null;
String retMessage = "";
String dproc = null;
String msgTop = null;
String edictrl = null;
String emto = null;
String emfr = null;
String emsmtp = null;
Vector emv = new Vector();
Date edt = null;
int emd = 0;

/**
 * Twelve-byte process name field, space-filled before prc is copied in.
 */
byte[] proc = new byte[12];
/**
 * Four-byte request code placed in the head, chosen in sendHeader from receive, callback, calltry
 * and moreFiles.
 */
byte[] resp = new byte[4];
byte[] rhd = new byte[0];
/**
 * Extent state for the current file: crc of the file actually sent, ext the 1-based piece index (0
 * for an unsplit file), extct the piece count and offset the piece's byte position in the whole
 * file; extsz is the piece size in megabytes.
 */
public long crc = 0;
public int extsz = 0;
public int ext = 0;
public int extct = 0;
public long offset = 0;

/**
 * Byte count streamed for the current file, which is the encrypted length in secure mode; decFlen
 * keeps the length before encryption.
 */
long size;
long decFlen = 0;
int ct;
/**
 * Length of the file name sent in the header: fxname when set, else tname.
 */
int nsize;
/**
 * Extra attempts in session(); its loop runs retry + 1 times, e.g. 3 gives four tries.
 */
int retry = 0;
/**
 * Connect attempts per sendHeader; -a with a retry count above 5 drops it to 1.
 */
int connect_try = 5;
/**
 * Polling rate factor; run() clamps it to 1 to 225 (3 minimum unless xf) and scales its wait loops
 * by it.
 */
private int plrate = 225;
/**
 * Readiness wait passed to isFileReady; setParms moves a defined send plrate below 4 into it.
 */
private int fwait = 0;

File outFile;

public DataInputStream  inStream = null;
public BufferedOutputStream outStream = null;

public Socket cSocket;

String lh = "";
String lp = "";
String rh = "";
String rp = "";

RecEdisend recEdisend = null;
EdiSendMsg msg = null;
/**
 * Pipe pair shared with the RecEdisend reader: sendHeader writes go or er into startRead and reads
 * the 4-byte outcome from isDone.
 */
PipedInputStream isDone = null;
PipedOutputStream startRead = null;
SecureRandom sr = null;

Util iUtil = new Util();
Txt tX = new Txt();
FileTypes iFt = new FileTypes();
Io iO = new Io(iUtil);
EdiMbg eMbg = new EdiMbg(iUtil);
Ebcdic eBcd = new Ebcdic();
/**
 * lG is the main log from the first -l field and lGc the second log from its second field;
 * writeLog(s, 1) and writeLog(s, 2) pick between them.
 */
Log lG = null;
Log lGc = null;
Ctrl iCtrl = null;
/**
 * Alias directory list read from the -A file; setParms translates -j and -k directories through
 * it, and sendHeader passes it to eMsg.
 */
String clst = "";
String alias_sub = "";
String aliasd = "";
/**
 * callQ marks that this session answers a queued server call; callQname is the queue name placed
 * in header field 4 in place of cqname.
 */
boolean callQ = false;
String callQname = "";
String listenAddr = "";
String localAddr = "";

EdiSendEMsg eMsg = null;
EdiSecure ediSec = null;
boolean secure = false;
boolean firstSec = false;
/**
 * Secure header version; setParms accepts only 1 when secure mode is on.
 */
public int secVer = 0;
/**
 * Key size for secure mode; setParms accepts only sizes ediSec.isSecure allows.
 */
int encSize = 0;
public String secPath = "";
String secFile = "";
int fdays = 0;
/**
 * Persisted key record with ten entries: 0 origin, 1 destination, 2 type (0 receive, 1 send), 3
 * key size used, 4 and 5 the stored exchange keys, 6 the session key, 7 expiry time in
 * milliseconds, 8 random seed bytes, 9 the sec text.
 */
private Vector secV = null;
private String sec = "";
/**
 * K is the session key; iK and iV are the per-file key and IV that setSendFile encrypts with and
 * outHeadUsek sends inside the header.
 */
private byte[] K = new byte[0];
private byte[] iK = new byte[0];
private byte[] iV = new byte[0];
Array iAr = new Array();

//----------------------------------------------------------

public SndEdisend() {}

/**
 * Keeps a copy of the arguments for run(), which parses them; the message object is also given to
 * eGroup so helper threads report through it. When no Mt is given, a private one is created and
 * runmts marks that run() must end it.
 */
public SndEdisend(final String[] args, final boolean console, EdiSendMsg msg, RecNotice cproc, Mt iMt, boolean runmt) {
    cln = cln.substring(cln.length()-4,cln.length());
    largs = new Copy().arrayCopy(args);
    this.console = console;
    this.msg = msg;
    eGroup.msg = this.msg;
    this.cproc = cproc;
    this.iMt = iMt;
    this.runmt = runmt;
    if (this.iMt == null) {
        this.iMt = new Mt();
        runmts = true;
    }
}

/**
 * Appends one received extent file spath into rpath + fin + _u at byte offset offs and deletes
 * spath afterwards; when rct equals rext (the last piece) the temporary file is renamed to rpath +
 * fin and true is returned. Earlier pieces return false, so a true result means the whole file has
 * been rebuilt under its real name.
 */
public boolean combine(final String spath, final String fin, final String rpath, final int rext, final int rct, final long offs) {

    boolean isDone = false;
    final int minBuffSize = 16384;
    final byte[] inbuff = new byte[minBuffSize];
    long tc = 0;
    long fc = 0;
    int fi = 0;
    FileInputStream fInput = null;
    DataInputStream iFile = null;
    Rfile iRfile = new Rfile();
    RandomAccessFile raf = null;
    String fout = rpath + fin + "_u";
    int buffSize = minBuffSize;

    // Both names must resolve inside rpath, so a name such as ../x is refused before anything is
    // written or deleted.
    if (!isInside(rpath, fin) || !isInside(rpath, fin + "_u"))
        return isDone;

    try {

        fInput = new FileInputStream(spath);
        iFile = new DataInputStream(new BufferedInputStream(fInput));
        raf = iRfile.getRaf(fout, true);
        // Each piece lands at its own position, e.g. piece 2 of 20-megabyte extents at 20971520.
        raf.seek(offs);

        fc=0;
        // The length is measured once; the loop copies exactly that many bytes in chunks of at
        // most 16384, e.g. 40000 bytes as 16384, 16384 and 7232.
        tc = new File(spath).length();

        while (fc < tc) {
            buffSize = minBuffSize;

            if ((tc-fc) < buffSize)
                buffSize = (int)(tc-fc);

            fi = iFile.read(inbuff, 0, buffSize);

            fc+=fi;

            raf.write(inbuff, 0, fi);
        }

        iRfile.closeRfile(raf, fout);
        raf = null;
        iFile.close();
        iFile = null;
        fInput.close();
        fInput = null;

        // Only the final piece renames the temporary file to its real name.
        if (rct == rext) {
            iUtil.renameFile(new File(fout), rpath + fin);
            isDone = true;
        }

        // The piece file is removed once its bytes are copied, whether or not it was the last.
        iUtil.removeFile(spath);

    } catch (Exception ex) {
        usage("combine failure: " + ex.toString(), true);
    }

    // Also reached after an exception, so streams still open are closed here.
    if (raf != null)
      iRfile.closeRfile(raf, fout);

    try {
        if (iFile != null)
            iFile.close();
    } catch (Exception exf) {}

    try {
        if (fInput != null)
            fInput.close();
    } catch (Exception exf) {}


    return isDone;
}

/**
 * Returns true when dir + name, after canonicalizing, lies below dir, found by walking up the
 * resolved parents until one equals the base. dir is joined by plain concatenation, so it must end
 * with a separator or be empty, which stands for the working directory. Example: dir /in/ and name
 * ../x resolve to /x, whose only parent is /, so the result is false. A canonicalization failure
 * also gives false.
 */
private boolean isInside(final String dir, final String name) {
    try {
        File baseDir = new File(dir.length() > 0 ? dir : ".").getCanonicalFile();
        File f = new File(dir + name).getCanonicalFile();
        for (File p = f.getParentFile(); p != null; p = p.getParentFile()) {
            if (p.equals(baseDir))
                return true;
        }
    } catch (IOException ex) {}
    return false;
}

/**
 * Decrypts file iname into oname through ediSec, passing copies so the callee cannot alter the
 * caller's key and IV arrays.
 */
Vector decFile(String iname, byte[] K, byte[] iv3, String oname) {

    return ediSec.decData(iname, new Copy().arrayCopy(K), new Copy().arrayCopy(iv3), oname);
}


/**
 * Converts the current file fname from EBCDIC to ASCII into sendPath + bsnm + _ebcx, sets efnm,
 * size and decFlen for the converted file, and returns the path to send. If the text starts with a
 * quoted line whose closing quote lies past column 80 and is followed by CR, every line is
 * rewritten without quotes and the first four lines become msgTop. On an exception the converted
 * path is still returned.
 */
public String ebcAsci(final String bsnm) {

    Ebcdic eBcd = new Ebcdic(iUtil);
    String inf = fname;
    int cto = 0;
    String ofile = null;

    try {

        efnm = sendPath + bsnm + "_ebcx";
        inf = efnm;

        size = eBcd.toAsci(fname, efnm, ebcmap);
        decFlen = size;
        // isOutFile also clears good through usage when the converted file is missing.
        good = isOutFile(efnm);

        if (good) {
            byte[] inbuff = new Copy().arrayCopy(eMbg.readTop(inf));
            // Fewer than six bytes at the top leaves the file as converted.
            if (inbuff.length > 5) {
                String top = new String(inbuff);

                // a quoted control line at the top is stripped of its quotes
                if (top.charAt(0) == '"') {
                    cto = top.indexOf("\"",1);
                    // Keeping cto below length minus 3 keeps charAt(cto + 1) inside the bytes
                    // read.
                    if (cto > 80 && cto < inbuff.length-3) {
                        if (top.charAt(cto+1) == '\r') {
                            Vector v = new Vector();
                            iO.readInputFile(inf, v);
                            String snd1 = "";
                            // A single-line file is left as converted; only multi-line files are
                            // rewritten.
                            if (v.size() > 1) {
                                msgTop = "";
                                for (int k1 = 0; k1 < v.size(); k1++) {
                                    snd1 = ((String)v.elementAt(k1)).replace('"',' ').trim();
                                    if (k1 < 4)
                                        msgTop = msgTop + snd1 + "\r\n";
                                    v.setElementAt(snd1,k1);
                                }
                                // A top longer than 512 characters is cut to its first 500.
                                if (msgTop.length() > 512) msgTop = msgTop.substring(0,500);
                                ofile = inf + "_out";
                                iO.writeInputFile(ofile, v);
                                File fo = new File(ofile);
                                // The rewritten file replaces the converted one only when it is
                                // non-empty, and the sizes then follow the rewritten length.
                                if (fo.isFile() && fo.length() > 0) {
                                    decFlen = fo.length();
                                    size = decFlen;
                                    iUtil.renameFile(fo,inf);
                                }
                                return inf;
                            }
                        }
                    }
                }
            }
        }
    } catch (Exception ex) {}

    return inf;
}

/**
   *  Requests the send loop to stop.
   */
public boolean end() {
    msg.setStopEdiSend();
    return true;
}

/**
 * Ends or keeps the current connection depending on moreFiles: with more files the socket stays
 * open and first becomes false so the next sendHeader reuses it; otherwise onLine is cleared and
 * the socket closed. isFlush pushes pending output first, and flag also stops the RecEdisend
 * reader and closes its pipes, so the next connection creates a new reader and pipe pair.
 */
public void endConnection(final boolean isFlush, final boolean flag, final boolean showException) {

   if (isFlush) {
       try {
           // For a final flush, SO_LINGER of 10 seconds lets queued data reach the peer on close,
           // and a 10 ms read timeout keeps later reads from blocking.
           if (!moreFiles) {
               cSocket.setSoLinger(true,10);
               cSocket.setSoTimeout(10);
           }
           outStream.flush();
           outStream.flush();
       } catch (Exception exf) {
          // A failed flush means the connection cannot be reused, so the block below closes it.
          moreFiles = false;
       }
   }

   first = false;
   if (!moreFiles) {
         onLine = false;
         first = true;
         // olb guards against closing when no socket was opened and is cleared so a second call
         // does nothing.
         if (olb) {
             olb = false;
             iO.closeSocket(cSocket, inStream, outStream, showException);
         }

         if (flag) {
             try {
                 if (recEdisend != null) recEdisend.setStop(true);
             } catch (Exception exawx) {}
             try {
                 isDone.close();
             } catch (Exception exf) {}
             try {
                 startRead.close();
             } catch (Exception exf) {}
             recEdisend = null;
         }
   }

}

public boolean getDoneSend() {return doneSend;}

/**
 * Reads a server error message: buff is a 32-byte head whose last four bytes are e, r, o, r. Byte
 * 0 below 105 marks the older layout, with a one-byte header length at 16 and a fixed 992-byte
 * body; otherwise bytes 16-17 and 18-19 hold the header and body lengths. The body is read from
 * inStream, split at zero bytes, and the eleventh field is returned; other input gives an empty
 * string.
 */
public String getError(final byte[] buff) {
    String err = "";
    boolean isError = false;
    ByteArrayOutputStream iBout = null;
    DataOutputStream iDout = null;

    try {

        isError = buff.length == 32
          && buff[28] == 'e'
          && buff[29] == 'r'
          && buff[30] == 'o'
          && buff[31] == 'r';

        if (isError) {
            int j = 0;
            int addLen = 11;
            int hl = 0;
            int gl = 0;

            j = 0xff & buff[0];

            if (j < 105) {
               hl = 0xff & buff[16];
               gl = 992;
            } else {
               hl = (buff[16] << 8) + (0xff & buff[17]);
               gl = (buff[18] << 8) + (0xff & buff[19]);
            }

            // At least eleven fields must be declared before the body is read.
            if (hl > addLen-1) {
                iBout = new ByteArrayOutputStream();
                iDout = new DataOutputStream(iBout);

                if (iO.readStream(inStream, iDout, gl, addLen-1, false, false)) {
                     byte[] bb = iBout.toByteArray();
                     int kz = -1;
                     int jz = 0;
                     String uts = "";
                     // zero separated fields, the eleventh holds the message
                     for (int x = 0; x < addLen; x++) {
                         jz = ++kz;
                         while (kz < gl && bb[kz] != 0)
                             kz++;

                         // Each field runs from after the previous zero byte up to the next zero
                         // or the body end; e.g. bytes a 0 b 0 give fields a and b.
                         uts = iUtil.getUtfData(bb, jz, kz - jz);

                         if (uts.length() > 0) {
                               switch (x) {
                                  case 10:
                                    err = uts;
                                    break;
                               }
                         }
                     }

                }
            }
        }
    } catch (Exception ex) {}

    try {
        if (iBout != null)
            iBout.close();
    } catch (Exception exf) {}

    try {
        if (iDout != null)
            iDout.close();
    } catch (Exception exf) {}

    return err;
}

/**
 * Returns up to the first 256 bytes of xefnm as text with a newline inserted after each run of 80
 * characters without one. A file under 10 bytes, a zero byte in that span, or a read failure gives
 * an empty string; setSendFile uses the result as msgTop before encrypting.
 */
public String getMsgTop(final String xefnm) {

    String msgTop = "";
    int get = 256;
    DataInputStream iFile = null;

    try {

        File fsize = new File(xefnm);

        if (fsize.length() < 10)
            return msgTop;

        if (fsize.length() > 256)
            get = 256;
        else
            get = (int)fsize.length();

        FileInputStream fInput = new FileInputStream(xefnm);
        iFile = new DataInputStream(new BufferedInputStream(fInput));

        byte[] inbuff = new byte[get];
        int i = iFile.read(inbuff);

        iFile.close();

        if (i > -1) {
            // room for the line breaks added every 80 characters
            byte[] b = new byte[get + get / 80 + 1];
            int x = 0;
            int n = 0;
            for (int k = 0; k < i; k++) {
                b[x++] = inbuff[k];
                n++;
                // n counts characters since the last newline, so existing line breaks restart the
                // count.
                if (inbuff[k] == NL) n = 0;
                if (n > 79 && x < i-1) {
                    n = 0;
                    b[x++] = NL;
                }
            }
            // A zero byte marks binary content, which yields an empty top.
            boolean isText = true;
            for (int k = 0; k < x && isText; k++)
                if (b[k] == 0x00)
                    isText = false;

            if (isText)
                msgTop = iUtil.getUtfData(b, 0, x);
        }

    } catch (Exception e) {
        try {
            iFile.close();
        } catch (Exception exf) {}
    }

    return msgTop;
}

/**
 * Reads up to the first 300 bytes of path and asks eMbg to extract the partner fields, treating
 * them as EBCDIC when outgoing conversion is on or, with auto-detection, when they look like
 * EBCDIC. sendHeader reads index 1 as origin, 3 as destination and 4 as control text. After a read
 * failure the five-entry result holds nulls.
 */
public String[] getPartner(final String path) {
    String[] pr = new String[5];
    boolean isEbc = false;
    DataInputStream iFile = null;

    try {

        long len = new File(path).length();
        int t = 300;
        if (len < 300) t = (int)len;
        byte[] inbuff = new byte[t];

        FileInputStream fInput = new FileInputStream(path);
        iFile = new DataInputStream(new BufferedInputStream(fInput));
        iFile.read(inbuff);
        iFile.close();

        isEbc = ebcout;
        if (ebcauto)
            isEbc = eBcd.isEbcdic(inbuff);

        pr = new Copy().arrayCopy(eMbg.getPartner(inbuff, isEbc, false));

    } catch (Exception e) {
      try {
        iFile.close();
      } catch (Exception exf) {}
    }

    return new Copy().arrayCopy(pr);
}

public boolean getRname() {return rname;}

/**
 * Builds the help text from the Mt version and notice strings; setParms shows it for unparsable or
 * unknown options.
 */
public String getUsage() {
    return "GAP "
      + iMt.gver
      + " usage: java melrofen.client.EdiSend [-v]\n"
      + "      -h{host} -p[process][,destination process]\n"
      + "      -o{local ibox} [-w{password}] [-d{remote ibox} or {a,alias file}]\n"
      + "      [-b(base install dir)][-g(seim stop file)]"
      + "      [-f{file}] [-r(receive mode)[[j,]process (FILE)]]\n"
      + "      [-j{batch send path}[,error path]]\n"
      + "      [-k{batch archive/receive path}[,days][,move]]\n"
      + "      [-x{extent size}] [-e(ebcdic)[srb]]\n"
      + "      [-i{process parameters}] [-a[retries]] -l{log path}\n"
      + "      [-m(error){smtp host[:port]},{email from/to},[to[,to,...]]]\n"
      + "      [-t{[Seim port][,local port][,local address][,poll rate]}]\n"
      + "      " + iMt.cpyrght;
}

/**
 * Loads the stored zsec key list from path, or returns null when the file is absent or cannot be
 * read.
 */
public Vector getZp(final String path) {
    Vector v = null;

    try {
        File iFile = new File(path);
        if (iFile.isFile())
            v = (Vector)iO.getObjectFile(path, 1);
    } catch (Exception ex) {
        tX.text("getZp:" + path + ":" + ex.toString(),true,null);
    }

    return v;
}

/**
 * Decodes a secured header block: the first 6 bytes must give head type 13, then two
 * short-length-prefixed blocks are handed with K to ediSec.decData. The decrypted bytes hold a
 * 32-byte head followed by three short-length-prefixed fields, returned as four arrays. A wrong
 * type returns null after reporting through msg, and an exception discards the partial result.
 */
byte[][] inHeadData(final byte[] data, final byte[] K) {
    byte[][] rv = null;
    byte[][] head = null;
    short sLen = 0;
    InputStream iBin = null;
    DataInputStream iDin = null;
    int htype = 0;

    try {

        iBin = new ByteArrayInputStream(data);
        iDin = new DataInputStream(iBin);

        byte[] hdk = new byte[6];
        iDin.read(hdk,0,6);
        htype = iO.getHeadType(hdk);

        if (htype != 13) {
            msg.setMsgText("Invalid header:" + htype);
            try {
                iBin.close();
            } catch (Exception exf) {}
            try {
                iDin.close();
            } catch (Exception exf) {}
            return rv;
        }

        byte[][] x = new byte[2][];

        sLen = iDin.readShort();
        x[0] = new byte[sLen];
        iDin.read(x[0],0,sLen);
        sLen = iDin.readShort();
        x[1] = new byte[sLen];
        iDin.read(x[1],0,sLen);

        byte[] dec = new Copy().arrayCopy(ediSec.decData(K, x[0], x[1]));

        // The decrypted bytes replace the outer stream, so the closes at the end release the inner
        // streams.
        iBin = new ByteArrayInputStream(dec);
        iDin = new DataInputStream(iBin);

        head = new byte[4][];

        head[0] = new byte[32];
        iDin.read(head[0],0,32);

        sLen = iDin.readShort();
        head[1] = new byte[sLen];
        iDin.read(head[1],0,sLen);
        sLen = iDin.readShort();
        head[2] = new byte[sLen];
        iDin.read(head[2],0,sLen);

        sLen = iDin.readShort();
        head[3] = new byte[sLen];
        iDin.read(head[3],0,sLen);

    } catch (Exception e) {
        head = null;
    }

    try {
        iBin.close();
    } catch (Exception exf) {}
    try {
        iDin.close();
    } catch (Exception exf) {}

    return new Copy().arrayCopy(head);
}

/**
 * Reads a header from inStream and, when the first byte of its first part is positive, decodes its
 * second part with the current session key K; otherwise the result stays empty.
 */
public byte[][] inHeadUsek(final EdiSendMsg msg) {
    byte[][] head = null;
    byte[][] buff = null;

    try {
        buff = new Copy().arrayCopy(iO.recvHeader(inStream, true, 0, version));

        if (buff[0][0] > 0)
            head = new Copy().arrayCopy(inHeadData(buff[1], K));

    } catch (Exception ex) {msg.setMsgText("usek:" + ex.toString());}

    return new Copy().arrayCopy(head);
}

/**
 * Loads the session key K and the sec text from secV as a side effect, then reports whether a new
 * key exchange is needed: the stored key is usable only when its recorded size (entry 3) equals n
 * and its expiry (entry 7) is still in the future. Any failure reading secV counts as expired, so
 * sendGetK runs.
 */
public boolean isExpire(final int n) {

    boolean isE = true;

    try {
        int nc = ((Integer)secV.elementAt(3)).intValue();
        K = new Copy().arrayCopy((byte[])secV.elementAt(6));
        long lt = ((Long)secV.elementAt(7)).longValue();
        sec = (String)secV.elementAt(9);
        if (nc == n && lt > System.currentTimeMillis())
            isE = false;
    } catch (Exception ex) {
        writeLog(new StringBuffer("isExpire:").append(ex.toString()).toString());
    }

    return isE;
}

/**
 * Checks that path exists and becomes readable within about 1.1 seconds (11 checks 100 ms apart);
 * otherwise it reports through usage, which clears good, and returns false. A SecurityException
 * returns false without a message.
 */
public boolean isOutFile(final String path) {

    Date d = new Date();
    iUtil.separatePath(path);
    String xpath = iUtil.filePath;
    String xfile = iUtil.fileName;
    boolean isf = false;

    try {
        File iFile = new File(path);
        isf = iFile.exists();
        if (isf) {
            int n = 0;
            // wait a little while for the file to become readable
            for (n = 0; !iFile.canRead() && n < 11; n++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException iex) {}
            }
            // n reaches 11 only when the file never became readable in the loop.
            if (n > 10) isf = false;
        }
    } catch (SecurityException ex) {
        return false;
    }

    if (!isf) {
        usage("error: file does not exist:" + xpath + xfile + ":::::" + d, true);
        return false;
    }

    return true;
}

/**
 * Finds the key record file secPath + origin + _ + destination + _rsec (receive) or _ssec (send),
 * using the origin again when there is no destination; e.g. origin A with no destination on a send
 * gives A_A_ssec. A missing file is probed by creating and deleting it, then a fresh ten-entry
 * record is built in memory and firstSec is set; it is saved only after a key exchange succeeds.
 * An existing file must be writable and is loaded, seeding the random source from entry 8.
 */
private boolean loadSecure() {

    File iFile = null;
    boolean isk = false;
    byte[] key = null;

    secV = new Vector(10);

    String co = oorig;
    String ca = odest;

    if (odest.equals(""))
        ca = co;

    int type = receive ? 0 : 1;

    String ext = receive ? "_rsec" : "_ssec";

    secFile = new StringBuffer(String.valueOf(secPath))
        .append(co)
        .append("_")
        .append(ca)
        .append(ext)
        .toString();

    iFile = new File(secFile);

    boolean isF = false;
    boolean isCw = false;

    try {

        if (iFile.isFile()) {
            isCw = iFile.canWrite();
            isF = true;
        } else {
            try {
                // Creating and closing the file shows the location is writable before the file is
                // removed again.
                RandomAccessFile randomAccessFile = new Rfile().getRaf(secFile, true);
                try {
                   randomAccessFile.length();
                   randomAccessFile.getFD().sync();
                } catch (Exception exf) {}
                randomAccessFile.close();

                iUtil.rmFile( iFile );
                firstSec = true;
                secV.addElement(co);
                secV.addElement(ca);
                secV.addElement(new Integer(type));
                secV.addElement(new Integer(0));
                key = new Copy().arrayCopy(ediSec.textStoB16(pas, 256));
                secV.addElement(new Copy().arrayCopy(key));
                secV.addElement(new Copy().arrayCopy(key));
                secV.addElement("");
                secV.addElement(new Long(0l));
                ediSec.initRand();
                // The new record has the password-derived key in both key slots, zero expiry, and
                // a random seed of the larger of 160 and encSize.
                secV.addElement(ediSec.getRand(160>encSize?160:encSize));
                secV.addElement("");
                isCw = true;
                isk = true;

            } catch (Exception e) {
                usage("cannot create random sec file " + secFile, true);
                return false;
            }
        }

    } catch (SecurityException ex) {
        usage("Security Exception for sec file " + secFile + "  " + ex, true);
        return false;
    }

    // For a new record nothing is read; the in-memory record built above is used.
    if (!firstSec) {
        if (!isCw) {
            usage("cannot access sec file " + secFile, true);
           return false;
        }

        if (isF) {
          try {
              secV = (Vector)iO.getObjectFile(secFile, 1);
              ediSec.initRand(new Copy().arrayCopy((byte[])secV.elementAt(8)));
              isk = true;

          } catch (Exception e) {
              usage("cannot read sec file " + secFile,true);
              return false;
          }
        }
    }

    return isk;
}

/**
 * Mails the given lines only when -m gave an SMTP host, sender and recipients; without -m emsmtp
 * stays null and nothing is sent. Sender and recipient list go out joined as one comma-separated
 * address argument.
 */
public void mailNotice(final String subject, final Vector mailInfo) {

    int n = 0;
    String[] m = new String[mailInfo.size()];

    for (n = 0; n < mailInfo.size(); n++)
        m[n] = (String)mailInfo.elementAt(n);

    if (emsmtp == null) return;

    if (!emsmtp.equals("") && !emfr.equals("") && !emto.equals(""))
        new MailQue("snd_mail" + File.separator).sendMail(emfr + "," + emto, emsmtp, subject, new Copy().arrayCopy(m));

}

/**
 * Splits sendPath + fn into extsz-megabyte pieces named fn + _index + _count + _extm, the index
 * zero-padded to the count's width, and returns three arrays: names as pairs (full path, base
 * name), 1-based piece numbers and byte offsets. Example: a 45 MB file with extsz 20 gives pieces
 * _1_3_extm to _3_3_extm at offsets 0, 20971520 and 41943040. A file needing only one piece is not
 * copied: extct becomes 0 and the single entry names the original file with piece 0 and offset 0.
 */
public Vector mkExtent(final String fn) {

    Vector v = new Vector();
    DataInputStream iFilen = null;
    DataOutputStream iFile = null;
    int bSize = 32768;
    int nx = 0;

    try {

        long sz1 = extsz * 1048576L;
        long tc = 0;
        long fc = 0;
        long fj = 0;
        int fi = 0;

        File iFilex = new File(sendPath + fn);

        tc = iFilex.length();

        // Rounding up: any remainder adds one more piece.
        extct = (int)(tc / sz1);
        if ((tc % sz1) > 0) extct++;

        String[] names = new String[extct*2];
        int[] item = new int[extct];
        long[] offs = new long[extct];

        if (extct > 1) {

            FileInputStream fInput = new FileInputStream(sendPath + fn);
            iFilen = new DataInputStream(new BufferedInputStream(fInput));

            byte[] inbuff = new byte[bSize];

            for (int n = 0; n < extct; n++) {

              String ix = iUtil.padInt(n + 1, new Integer(extct).toString().length());
              String ext = "_" + ix + "_" + extct + "_extm";
              FileOutputStream fOutput = new FileOutputStream(sendPath + fn + ext);
              iFile = new DataOutputStream(new BufferedOutputStream(fOutput));

              names[nx++] = sendPath + fn + ext;
              names[nx++] = fn + ext;
              item[n] = n+1;
              offs[n] = fj;

              fc = 0;
              // Each piece stops at sz1 bytes or at the end of the file, whichever comes first.
              while (fc < sz1 && fj < tc) {
                  int rSize = bSize;

                  if ((sz1-fc) < rSize)
                      rSize = (int)(sz1-fc);

                  if ((tc-fj) < rSize)
                      rSize = (int)(tc-fj);

                  fi = iFilen.read(inbuff, 0, rSize);

                  fc+=fi;
                  fj+=fi;

                  iFile.write(inbuff, 0, fi);
              }
              iFile.close();
            }
            iFilen.close();

          } else {
            extct = 0;
            names[0] = sendPath + fn;
            names[1] = fn;
            item[0] = 0;
            offs[0] = 0;
          }
          v.addElement ( new Copy().arrayCopy(names) );
          v.addElement ( new Copy().arrayCopy(item) );
          v.addElement ( new Copy().arrayCopy(offs) );

    } catch (Exception ex) {
        // On failure the streams are closed and the vector is returned without entries, since the
        // arrays are only added at the end.
        try {
            iFile.close();
        } catch (Exception exf) {}
        try {
            iFilen.close();
        } catch (Exception exf) {}
    }

    return v;
}

/**
 * Advances to the next file on the plain send path: when fewer than ten names remain, flst is
 * rebuilt from the directory listing, skipping working files with the listed suffixes; then the
 * first name becomes bsnm and fname and is prepared by setSendFile. Returns true when names remain
 * after the one taken; with none, fname becomes empty, which callers treat as nothing to send.
 */
public boolean nextSend() {
    boolean isMore = false;
    int i = 0;

    try {

        // The list is rebuilt from scratch rather than topped up.
        if (flst.size() < 10) {
            String[] sfilt = new String[5];
            i = 0;
            sfilt[i++] = "_ebcx";
            sfilt[i++] = "_encx";
            sfilt[i++] = "_idx";
            sfilt[i++] = "_vct";
            sfilt[i++] = "_detail";
            flst = new Vector();
            if (ctrlsort)
                  eMbg.sortCtrl(sendPath, filfilt, sfilt, flst);
            else {
                flst.setSize(0);
                flst.trimToSize();
                // At most 2000 names are listed.
                iUtil.getFiles(sendPath, filfilt, sfilt, 2000, true, flst);
            }
        }

        if (flst.size() > 0) {
            bsnm = (String)flst.firstElement();
            fname = sendPath + bsnm;
            setSendFile(bsnm);
            flst.removeElementAt(0);
            if (flst.size() > 0) isMore = true;
        } else
            fname = "";

    } catch (Exception ex) {

    }

    return isMore;
}

/**
 * Lists up to tot ready file names into v1 for the queued secure or extent send path, first
 * removing empty files; in extent mode _extm piece files are excluded too so pieces are not split
 * again. isMore[0] is set when more than one name came back.
 */
public void nextSend(final int tot, final boolean[] isMore, final Vector v1) {

    String[] sfilt = null;

    if (extent)
        sfilt = new String[] {"_ebcx","_encx","_extm","_idx","_vct","_detail"};
    else
        sfilt = new String[] {"_ebcx","_encx","_idx","_vct","_detail"};

    iO.clearEmpty(sendPath, filfilt, sfilt);
    v1.setSize(0);
    v1.trimToSize();

    if (ctrlsort)
          eMbg.sortCtrl(sendPath, filfilt, sfilt, tot, v1);
    else
          iUtil.getFiles(sendPath, filfilt, sfilt, tot, true, v1);

    if (v1.size() > 1) isMore[0] = true;

}

/**
 * Fixes the local file name before a transfer: in receive mode it takes a name the server
 * returned, or, when separatePath finds no file part, generates edi + bt + _ + elapsed
 * milliseconds under recvPath (batch with no path) or the given path. It then sets path, tname and
 * a default recvPath and rejects root paths and directories through usage. For sends, and receives
 * with a returned name, the file must exist and be readable.
 */
public void outFile() {

    boolean isOut = false;

    path = "";

    try {

      if (outFile.isDirectory())
          usage(fname + " :is a directory", true);

    } catch (Exception ex) {    }

    if (receive) {
      if (eMsg.isFileReturned())
          fname = eMsg.getReturnFilename();
      if (!iUtil.separatePath(fname)) {
          rname = false;
          String bt1 = Long.toString(System.currentTimeMillis() - 1403033653930L);
          if (batch && iUtil.filePath.equals(""))
              fname = recvPath + "edi" + bt + "_" + bt1;
          else
              fname = iUtil.filePath + "edi" + bt + "_" + bt1;
          // On a reused callback receive connection the generated file is created empty straight
          // away.
          if (!first && callback && receive) {
              RandomAccessFile raf = null;
              Rfile iRfile = new Rfile();

              try {
                  raf = iRfile.getRaf(fname, true);
              } catch (Exception ex) {}
              iRfile.closeRfile(raf, fname);
          }
      }
    }

    isOut = iUtil.separatePath(fname);
    iUtil.separatePath(fname);
    path = iUtil.filePath;
    // An unset receive path falls back to the file's own directory.
    if (recvPath.equals("")) recvPath = path;
    tname = iUtil.fileName;

    if (iUtil.filePathIsRoot) {
        if (lG != null) lG.close();
        lG = null;
        usage("file cannot be in root directory", true);
    }

    if (!isOut) {
        if (lG != null) lG.close();
        lG = null;
        usage("File cannot be a directory " + fname, true);
        return;
    }

    outFile = new File(fname);

    // A receive with no returned file name has nothing on disk to check yet.
    if (receive) {
        if (!eMsg.isFileReturned())
            return;
    }

    boolean isf = false;

    try {
        isf = outFile.exists();
        if (isf) isf = outFile.canRead();

    } catch (SecurityException ex) {
        if (lG != null) lG.close();
        lG = null;
        usage("Security Exception for file " + fname + "  " + ex, true);
        return;
    }

    if (!isf) {
        if (lG != null) lG.close();
        lG = null;
        usage("file " + fname + " does not exists ", true);
    }
}

/**
 * Sends a header under the session key and rotates that key: the plaintext holds a new key nK, the
 * 32-byte head, the dLen-byte header body, then iV and iK, each length-prefixed, encrypted with K
 * and a fresh IV. The frame is an int of version and type 2, a short total length, then the sec
 * text bytes, the IV and the ciphertext, each with a short length. Only when the server answers
 * acpt is nK saved as the new session key in secV entry 6.
 */
private boolean outHeadUsek(final byte[] head, final int dLen, final byte[] sData) {
    ByteArrayOutputStream oBout = null;
    DataOutputStream oDout = null;
    InputStream iBin = null;
    FilterInputStream iDin = null;

    good = false;

    try {

        byte[] sec16 = new Copy().arrayCopy(iUtil.intStoB16(sec));
        byte[] iv = new Copy().arrayCopy(ediSec.getIv());
        byte[] nK = new Copy().arrayCopy(ediSec.getKey(encSize));

        oBout = new ByteArrayOutputStream();
        oDout = new DataOutputStream(oBout);

        short n2 = (short)nK.length;
        oDout.writeShort(n2);
        oDout.write(nK,0,n2);

        oDout.write(head,0,32);
        n2 = (short)dLen;
        oDout.writeShort(n2);
        oDout.write(sData,0,n2);

        n2 = (short)iV.length;
        oDout.writeShort(n2);
        if (n2 > 0) oDout.write(iV,0,n2);

        n2 = (short)iK.length;
        oDout.writeShort(n2);
        if (n2 > 0) oDout.write(iK,0,n2);

        byte[] inp = oBout.toByteArray();

        byte[] enc = new Copy().arrayCopy(ediSec.encData(K, iv, inp));

        oBout = new ByteArrayOutputStream();
        oDout = new DataOutputStream(oBout);
        n2 = 0;

        oDout.writeInt(iO.setVersionType(version, secVer, 2));

        // The 6 counts the three short length fields, e.g. 8 + 16 + 1088 + 6 = 1118.
        n2 = (short)(sec16.length + iv.length + enc.length + 6);
        oDout.writeShort(n2);

        n2 = (short)sec16.length;
        oDout.writeShort(n2);
        oDout.write(sec16,0,n2);
        n2 = (short)iv.length;
        oDout.writeShort(n2);
        oDout.write(iv,0,n2);
        n2 = (short)enc.length;
        oDout.writeShort(n2);
        oDout.write(enc,0,n2);

        inp = oBout.toByteArray();

        // Servers below 110 get six minutes instead of one to answer.
        int wait = 60000;
        if (version < 110) wait = 360000;
        cSocket.setSoTimeout(wait);

        outStream.write(inp, 0, oDout.size());
        outStream.flush();
        outStream.flush();

        byte[] inp1 = new Copy().arrayCopy(recvGoAhead());

        byte[] snd = {'a','c','p','t'};

        // good stays false unless the key was accepted and the record saved.
        if (iAr.isSubEqual(snd, inp1)) {
            secV.setElementAt(new Copy().arrayCopy(nK), 6);
            good = saveSecure(secV);
        }

    } catch (Exception ex) {
        writeLog("usek:" + ex.toString());
    }

    try {
         oBout.close();
    } catch (Exception exf) {}

    try {
         oDout.close();
    } catch (Exception exf) {}

    try {
         iBin.close();
    } catch (Exception exf) {}

    try {
         iDin.close();
    } catch (Exception exf) {}

    return good;
}

/**
 * Reads one framed reply and returns the challenge bytes of a type 5 reply (short length then
 * bytes); a type 0 reply has its error text passed to msg, and anything else or a read failure
 * gives an empty array. The one-element array lets recvHdInput hand back the underlying byte
 * stream so it can be closed here.
 */
public byte[] recvChlng() {
    byte[] chlng = new byte[0];
    byte[] buff = null;
    ByteArrayInputStream iBin1 = null;
    DataInputStream iDin1 = null;
    ByteArrayInputStream[] iBin = new ByteArrayInputStream[1];
    iBin[0] = iBin1;

    try {

       iDin1 = iO.recvHdInput(inStream, iBin, version);

       if (iDin1 != null) {
            buff = new byte[6];
            iDin1.read(buff, 0, 6);

            int htype = iO.getHeadType(buff);

            if (htype == 0) {
                byte[] err = new byte[32];
                for (int j = 0; j < 6; j++) err[j] = buff[j];
                // The 6 type bytes already read are copied into a 32-byte head and the other 26
                // read after them, so getError sees the whole head.
                iDin1.read(err,6,26);
                String serr = getError(err);
                if(serr.length()>0)
                    msg.setMsgText(serr);
            }
            if (htype == 5) {
                short n = iDin1.readShort();
                buff = new byte[n];
                iDin1.read(buff,0,n);
                chlng = buff;
            }
       }

    } catch (Exception exz) {}

    try {
        if (iBin[0] != null)
             iBin[0].close();
    } catch (Exception exf) {}
    try {
        if (iDin1 != null)
            iDin1.close();
    } catch (Exception exf) {}
    return new Copy().arrayCopy(chlng);
}

/**
 * Same framing as recvChlng, but returns the reply text of a type 3 go-ahead, such as acpt, or an
 * empty array.
 */
public byte[] recvGoAhead() {
    byte[] sReply = new byte[0];
    byte[] buff = null;
    ByteArrayInputStream iBin1 = null;
    DataInputStream iDin1 = null;
    ByteArrayInputStream[] iBin = new ByteArrayInputStream[1];
    iBin[0] = iBin1;

    try {

       iDin1 = iO.recvHdInput(inStream, iBin, version);

       if (iDin1 != null) {
            buff = new byte[6];
            iDin1.read(buff, 0, 6);

            int htype = iO.getHeadType(buff);

            if (htype == 0) {
                byte[] err = new byte[32];
                for (int j = 0; j < 6; j++) err[j] = buff[j];
                iDin1.read(err,6,26);
                String serr = getError(err);
                if(serr.length()>0)
                    msg.setMsgText(serr);
            }
            if (htype == 3) {
                short n = iDin1.readShort();
                buff = new byte[n];
                iDin1.read(buff,0,n);
                sReply = buff;
            }
       }

    } catch (Exception exz) {}

    try {
        if (iBin[0] != null)
             iBin[0].close();
    } catch (Exception exf) {}
    try {
        if (iDin1 != null)
            iDin1.close();
    } catch (Exception exf) {}

    return new Copy().arrayCopy(sReply);
}

/**
 * Clears per-file extent state so a plain send does not carry the previous file's piece numbers or
 * checksum.
 */
public void resetCrc() {
    bsnm = "";
    crc = 0l;
    ext = 0;
    extct = 0;
    offset = 0l;
}

/** Runs the send or receive loop configured by the command line arguments. */
public void run() {
    // blk records how far setup got; the outer catch logs it with the exception.
    int blk = 0;
    try {

    boolean isMore = true;
    boolean assuredCopy = false;
    boolean isrc = false;
    StopWatcher sw = null;
    blk = 1;

    int pollWait = 200;
    int errCnt = 0;
    blk = 2;

    setParms(largs);
    blk = 3;

    // Example: a poll rate of 300 becomes 225, 2 becomes 3 unless xf is set, 0 becomes 1; a rate
    // held in msg overrides all of these.
    if (plrate > 225) plrate = 225;
    if (plrate < 3 && !xf) plrate = 3;
    if (plrate < 1) plrate = 1;
    if (msg.isPlrate()) plrate = msg.getPlrate();
    // The configured rate is kept so plrate can drop to 1 after a successful transfer and return
    // to it after five idle passes.
    int finalPlrate = plrate;
    int plrateNormal = 1;
    int idleCnt = 0;

    EdiSendListen eL = null;
    String[] arg = null;

    String date = new EdiMbg(iUtil).getDate("yyMMdd");
    String inet = iMt.getInet();
    blk = 31;

    if (debug)
        iMt.setDebug(debug);

    blk = 32;
    chost = 0;
    // Flushes messages queued during parsing into the dated error log.
    setElog(date);

    // The session text joins the address from iMt with origin and destination by +, e.g. host+A+B.
    eGroup.sorig = iUtil.makeAN(oorig);
    eGroup.sdest = iUtil.makeAN(odest);

    eGroup.session = inet + "+" + eGroup.sorig + "+" + eGroup.sdest;

    blk = 4;

    msg.setEdis(this);

    if (good) {

        if (good && secure) {
            // A failed load reports through usage, so good stays false and the loops below are
            // skipped.
            good = loadSecure();

            if (!good)
               usage("cannot load security file: " + secFile, true);
        }

        msg.setReceive(receive);
        blk = 5;

        // Batch always runs assured; when assured was requested explicitly (assuredCopy) no
        // listener is started and the loop stops after the first idle pass or failure.
        if (good && batch) {
            assuredCopy = assured;
            assured = true;
            if (assuredCopy) eGroup.listen = false;
        }

        blk = 6;

        if (good && eGroup.listen) {

            eNotify = msg.getNotify();
            boolean rN = true;

            // An existing listener is reused: its session and listen settings replace eGroup's and
            // no new listener thread starts.
            if (eNotify.isListen()) {
                  rN = false;
                  eGroup.session = eNotify.session;
                  eGroup.listenPort = eNotify.listenPort;
                  eGroup.listenAddr = eNotify.listenAddr;
            }

            eGroup.node = eNotify.addGroup(eGroup);
            msg.setNotify(eNotify);

            if (rN) {
                boolean ska = true;
                // Keepalive on the listener is off for servers below 108 and in callback mode.
                if (version < 108 || callback) ska = false;

                eL = new EdiSendListen(eGroup, eNotify, ska, InetAddress.getByName(host), new Integer(port), iMt);
                arg = new String[] {""};
                iMt.add(eL, "run", "end", arg);
            }
        } else {
            eGroup.session = msg.getSession();
            eGroup.listenPort = msg.getListenPort();
            eGroup.listenAddr = msg.getListenAddr();
        }

        blk = 7;
        int errCntPlrate = 0;

        // A process queue starts for good non-callback receives and also whenever a reply path is
        // set, since && binds tighter than ||.
        if (good && receive && !callback || rplyPath.length() > 0) {
            qProc = new ProcQueue(this);
            arg = new String[] {""};
            iMt.add(qProc, "run", "end", arg);
        }

        blk = 8;

        if (good && batch) {
            blk = 9;
            sw = new StopWatcher();
            arg = new String[] {""};
            iMt.add(sw, "run", "end", arg);
            // Old archived files are purged only on the sending side and only when -k gave a day
            // count.
            if (!receive && fdays > 0) {
                fClr = new FileClearer();
                arg = new String[] {""};
                iMt.add(fClr, "run", "end", arg);
            }

            // From version 105 the connection is kept open for more files by default.
            if (version >= 105) moreFiles = true;
            else moreFiles = false;

            blk = 10;
            Vector vx1 = null;

            while (!msg.stopEdiSend) {
                  try {

                      blk = 11;
                      good = true;

                      // Each pass while offline starts as a new connection.
                      if (!onLine) first = true;

                      if (!receive) {
                            // Plain sends pick one file per pass; secure or extent sends build the
                            // vx1 queue of 13-entry records, but only while offline, so nothing is
                            // prepared in the middle of a connection.
                            if (!secure && !extent) {
                                resetCrc();
                                isMore = nextSend();
                                if (version >= 105) moreFiles = isMore;
                            } else {

                               if (!onLine) {
                                   if (vx1 == null) vx1 = new Vector();
                                   if (vx1.size() < 1) {
                                      boolean[] isMore1 = new boolean[1];
                                      isMore1[0] = false;
                                      Vector v1 = new Vector();
                                      nextSend(10,isMore1,v1);
                                      if (extent) {
                                         for (int k = 0; k < v1.size() && good; k++) {
                                             bsnm = (String)v1.elementAt(k);
                                             // Each listed file is split, and every piece gets its
                                             // own record with the original name kept in bsnm,
                                             // which sendHeader places in header field 16.
                                             Vector ev = mkExtent(bsnm);
                                             String[] names = new Copy().arrayCopy((String[])ev.elementAt(0));
                                             int[] item = new Copy().arrayCopy((int[])ev.elementAt(1));
                                             long[] offs = new Copy().arrayCopy((long[])ev.elementAt(2));
                                             int nx = 0;
                                             for (int e = 0; e < item.length; e++) {
                                                 fname = names[nx++];
                                                 setSendFile(names[nx++]);

                                                 vx1.addElement (new Long(size));
                                                 vx1.addElement (new Long(decFlen));
                                                 vx1.addElement (efnm);
                                                 vx1.addElement (secf);
                                                 vx1.addElement (fname);
                                                 vx1.addElement (msgTop);
                                                 vx1.addElement (new Copy().arrayCopy(iV));
                                                 vx1.addElement (new Copy().arrayCopy(iK));
                                                 vx1.addElement (bsnm);
                                                 vx1.addElement (new Long(crc));
                                                 vx1.addElement (new Integer(item[e]));
                                                 vx1.addElement (new Integer(extct));
                                                 vx1.addElement (new Long(offs[e]));
                                             }
                                         }
                                      } else {
                                         for (int k = 0; k < v1.size() && good; k++) {
                                           bsnm = (String)v1.elementAt(k);
                                           fname = sendPath + bsnm;
                                           setSendFile(bsnm);

                                           // Record layout (13 entries): size, decFlen, efnm,
                                           // secf, fname, msgTop, iV, iK, bsnm, crc, piece number,
                                           // piece count, offset; whole files use zeros for the
                                           // last four.
                                           vx1.addElement (new Long(size));
                                           vx1.addElement (new Long(decFlen));
                                           vx1.addElement (efnm);
                                           vx1.addElement (secf);
                                           vx1.addElement (fname);
                                           vx1.addElement (msgTop);
                                           vx1.addElement (new Copy().arrayCopy(iV));
                                           vx1.addElement (new Copy().arrayCopy(iK));
                                           vx1.addElement (bsnm);
                                           vx1.addElement (new Long(0l));
                                           vx1.addElement (new Integer(0));
                                           vx1.addElement (new Integer(0));
                                           vx1.addElement (new Long(0l));

                                         }
                                      }
                                   }
                               }

                               // each queued file takes 13 entries
                               if (vx1.size() > 13)
                                   moreFiles = true;
                               else
                                   moreFiles = false;

                               fname = "";
                               // The head record is unpacked into the fields sendHeader reads; it
                               // stays queued until its send succeeds.
                               if (vx1.size() > 0) {
                                   size = ((Long)vx1.elementAt(0)).longValue();
                                   decFlen = ((Long)vx1.elementAt(1)).longValue();
                                   efnm = (String)vx1.elementAt(2);
                                   secf = (String)vx1.elementAt(3);
                                   fname = (String)vx1.elementAt(4);
                                   msgTop = (String)vx1.elementAt(5);
                                   iV = new Copy().arrayCopy((byte[])vx1.elementAt(6));
                                   iK = new Copy().arrayCopy((byte[])vx1.elementAt(7));
                                   bsnm = (String)vx1.elementAt(8);
                                   crc = ((Long)vx1.elementAt(9)).longValue();
                                   ext = ((Integer)vx1.elementAt(10)).intValue();
                                   extct = ((Integer)vx1.elementAt(11)).intValue();
                                   offset = ((Long)vx1.elementAt(12)).longValue();
                               }
                            }

                            isMore = false;
                            if (!fname.equals("")) {
                                session();
                                if (good) {
                                    // Success resets the rate to 1 and the idle count, and marks
                                    // more work so the loop does not wait.
                                    plrate = plrateNormal;
                                    idleCnt = 0;
                                    isMore = true;
                                    if (vx1 != null && vx1.size() > 0) {
                                        // Only a successful send drops its 13 entries, so a failed
                                        // record is tried again on the next pass.
                                        for (int k = 0; k < 13; k++) {
                                            if (vx1.size() > 0)
                                                vx1.removeElementAt(0);
                                        }
                                    }
                                }
                            } else {
                                if (++idleCnt > 4) {
                                    plrate = finalPlrate;
                                    idleCnt = 0;
                                }
                                // The assured single pass ends once nothing is left to send.
                                if (assuredCopy) msg.stopEdiSend = true;
                            }

                            if (nobatch) msg.stopEdiSend = true;

                            if (assuredCopy && !good) msg.stopEdiSend = true;
                        } else {
                            isMore = false;
                            // Each receive pass asks the server once; recfil tells whether a file
                            // arrived.
                            if (version >= 105) moreFiles = true;
                            else moreFiles = false;
                            eGroup.callServer = false;

                            resetCrc();
                            session();

                            if (good && recfil) {
                                isrc = true;
                                idleCnt = 0;
                                if (moreFiles)
                                    isMore = true;

                            } else if (++idleCnt > 4) {
                                plrate = finalPlrate;
                                idleCnt = 0;
                            }

                            if (!recfil && assuredCopy) msg.stopEdiSend = true;
                            if (nobatch) msg.stopEdiSend = true;
                        }
                  } catch (Exception ex) {

                      // An exception ends the connection and is reported; the pause keeps a
                      // repeating failure from looping tightly.
                      moreFiles = false;
                      endConnection(false,true,true);

                      usage("general run failure: " + ex.toString(), false);

                      iUtil.pause(10);
                  }

                  try {

                      // errCnt scales the long waits and errCntPlrate the short retries; both
                      // reset on success.
                      if (!good) {
                            ++errCnt;
                            ++errCntPlrate;
                      } else {
                          errCnt = 0;
                          errCntPlrate = 0;
                      }

                      // Waiting happens only when nothing more is pending, no stop or server call
                      // was requested, and the run is not in assured single-pass mode.
                      if (!isMore && !msg.stopEdiSend && !eGroup.callServer && !assuredCopy) {
                            setElog(date);
                            Thread.sleep(100);
                            setHost();

                            try {

                                if (eGroup.listen && !msg.stopEdiSend) {

                                    if (xf && !msg.stopEdiSend) {
                                        errCnt = 0;
                                        errCntPlrate = 0;
                                    }

                                    // For the first three failed passes the wait is short: up to
                                    // 50 × 200 ms = 10 seconds, cut short by a server call or
                                    // stop.
                                    if (errCntPlrate >= 1 && (errCntPlrate <= 3 || msg.stopEdiSend)) {
                                        for (int n = 0; n < 50 && !eGroup.callServer && !msg.stopEdiSend; n++)
                                            Thread.sleep(200);
                                    } else {
                                        errCntPlrate = 0;

                                        // The normal wait loops pollWait times at 250 ms, 500 ms
                                        // after 6 errors and 1 s after 12, so the first wait, with
                                        // pollWait 200, lasts about 50 seconds.
                                        for (int n = 0; n < pollWait && !eGroup.callServer && !msg.stopEdiSend; n++) {
                                            if (errCnt < 6 && !msg.stopEdiSend)
                                                Thread.sleep(250);
                                            else if (errCnt < 12 && !msg.stopEdiSend)
                                                Thread.sleep(500);
                                            else if (!msg.stopEdiSend)
                                                Thread.sleep(1000);
                                        }

                                        // Example: plrate 20 gives 20 × 912 / 4 = 4560 steps,
                                        // about 19 minutes at 250 ms; plrate 1 gives 228 steps,
                                        // about 57 seconds.
                                        pollWait = ( plrate * 912 ) / 4;
                                    }

                                    // A queued server call, or callback mode, flags the next
                                    // session to answer it, using the queue head as the name.
                                    if (eGroup.callQnameV.size() > 0) {
                                         writeLog("run callV 1");
                                         callQ = true;
                                         callQname = (String)eGroup.callQnameV.firstElement();
                                    } else if (callback) {
                                         callQname = "";
                                         writeLog("run callV 2");
                                         callQ = true;
                                    }

                                } else if (receive && !msg.stopEdiSend) {
                                    msg.setMsgText("receive polling");

                                    if (xf && !msg.stopEdiSend) {
                                        errCnt = 0;
                                        errCntPlrate = 0;
                                    }

                                    // Receive polling without a listener: under 5 errors a rate
                                    // above 20 waits 1200 s and a lower one plrate × 60 s (e.g. 3
                                    // gives 180 s); after more errors the two cases swap.
                                    if (errCnt < 5 && !msg.stopEdiSend) {
                                        if (plrate > 20 && !msg.stopEdiSend) {

                                             for (int n = 0; n < 1200 && !msg.stopEdiSend; n++)
                                                 Thread.sleep(1000);

                                        } else {

                                             int pw = ( plrate * 60 );
                                             for (int n = 0; n < pw && !msg.stopEdiSend; n++)
                                                 Thread.sleep(1000);
                                        }

                                    } else if (!msg.stopEdiSend) {
                                        if (plrate < 20 && !msg.stopEdiSend) {

                                             for (int n = 0; n < 1200 && !msg.stopEdiSend; n++)
                                                 Thread.sleep(1000);
                                        } else if (!msg.stopEdiSend) {
                                             int pw = ( plrate * 60 );
                                             for (int n = 0; n < pw && !msg.stopEdiSend; n++)
                                                 Thread.sleep(1000);
                                        }
                                    }
                                } else if (xf && !msg.stopEdiSend) {
                                    errCnt = 0;
                                    errCntPlrate = 0;
                                    for (int n = 0; n < 10 && !msg.stopEdiSend; n++)
                                        Thread.sleep(1000);
                                } else if (errCnt < 4 && !msg.stopEdiSend) {
                                    // Plain send polling: 25 s while errors are under 4, then the
                                    // connection is closed and each wait is 600 s up to 20 errors,
                                    // after which the count resets with a 10 s wait.
                                    for (int n = 0; n < 25 && !msg.stopEdiSend; n++)
                                        Thread.sleep(1000);
                                } else if (errCnt < 20 && !msg.stopEdiSend) {
                                    endConnection(false, true, true);
                                    for (int n = 0; n < 600 && !msg.stopEdiSend; n++)
                                        Thread.sleep(1000);
                                } else if (!msg.stopEdiSend) {
                                    errCnt = 0;
                                    for (int n = 0; n < 10 && !msg.stopEdiSend; n++)
                                        Thread.sleep(1000);
                                }

                                // After a wait the next pass again assumes the connection may be
                                // kept.
                                if (version >= 105) moreFiles = true;
                                else moreFiles = false;

                                } catch (Exception e) {
                                  iUtil.pause(10);
                                }
                      }
                  } catch (Exception ex) {
                      moreFiles = false;
                      endConnection(false, true, true);
                      usage("general batch failure: " + ex.toString(), false);

                      iUtil.pause(10);
                  }

                  // Logs are flushed after every pass so entries survive a crash mid-run.
                  if (lG != null) lG.flushLog();

                  if (lGc != null) lGc.flushLog();
            }
        }

        // Single-run mode: a wildcard -f sends every matching file in turn; a plain name is sent
        // once after waiting for it to be ready and converting EBCDIC when configured.
        if (good && !batch && !msg.stopEdiSend) {
            if (!receive) {
                if (filfilt.indexOf("*") > -1) {
                    nextSend();
                    while (good && fname.length() > 0) {
                          resetCrc();
                          session();
                          if (flst.size() > 0) {
                              bsnm = (String)flst.firstElement();
                              fname = sendPath + bsnm;
                              setSendFile(bsnm);
                              flst.removeElementAt(0);
                          } else
                              fname = "";
                    }
                } else {
                      // This path does not go through setSendFile, so readiness, size and
                      // conversion are handled here.
                      iUtil.isFileReady(fname, fwait);
                      size = new File(fname).length();
                      decFlen = size;
                      ebcdic = ebcout;
                      if (ebcauto) ebcdic = eBcd.isEbcdic(fname);
                      if (ebcdic) {
                          iUtil.separatePath(fname);
                          ebcAsci(iUtil.fileName);
                      }
                      session();
                  }
            } else {
                session();
            }
        }

        if (qProc != null) qProc.stop();
        if (sw != null) sw.stop();
        if (fClr != null) fClr.stop();

        // Embedded callers get a return value instead of an exit: 0 normally, 35 when a receive
        // got no file, and 1 on failure, set last so it wins.
        if (!console) {
            msg.setReturn_value(0);

            if (receive && isrc) msg.setReturnFilename(tname);
            if (receive && !isrc) msg.setReturn_value(35);
            if (!good) msg.setReturn_value(1);

        } else {
            // From the command line a failure closes the connection and the logs and exits the JVM
            // with status 1.
            if (!good) {
                try {

                    if (onLine) {
                      moreFiles = false;
                      endConnection(true,true,true);
                    }

                    if (lG != null)
                        lG.close();

                    if (lGc != null)
                        lGc.close();

                } catch (Exception ex) {}

                System.exit(1);
            }
        }

        if (eGroup.listen) {
            msg.isRunning = false;
            eGroup.active = false;

            if (eL != null)
                eL.endListen("stop");
        }

        try {
          // The dated error log gets the return code and is renamed to the plain elog name.
          if (elog.length() > 0) {
              msg.setMsgText("return code:" + Integer.toString(msg.getReturn_value()));
              setElog(date);
              iUtil.renameFile(new File(elog + date), elog);
          }
        } catch (Exception ex) {}
    }

    if (onLine) {
      moreFiles = false;
      endConnection(true,true,true);
    }

    // Host times learned during the run are written back through setHost unless the host list is
    // fixed.
    if (hlist.length() > 0 && !hardaddr) setHost();

    } catch (Exception ex) {
        tX.text("SndEdisend.run ex:" + blk + " " + ex.toString(),true,null);
    }

    // Alias translations opened by setParms are closed once the run ends.
    if (tc > -1) {
        iMt.closeTrans(tc);
        tc = -1;
    }

    if (tca > -1) {
        iMt.closeTrans(tca);
        tca = -1;
    }

    eGroup.active = false;
    eGroup.clear();

    ediSec = null;

    if (eMsg != null) eMsg.closeAll();
    if (lG != null) lG.close();
    if (lGc != null) lGc.close();
    msg.isRunning = false;
    // Tells a reader still running to stop.
    if (recEdisend != null) recEdisend.stop = true;
    running = false;

    // Only a private Mt created by the constructor is ended here.
    if (runmts) iMt.end();

}

public boolean run(final String a) {
    run();
    return true;
}

/**
 * Hands a received or reply file to its process. procx holds receive process, send process, their
 * two parameter strings, the directory, the file name and the queued path, in that order. A
 * receive process starting with j, runs a named in-JVM receiver; any other receive process gets
 * the file renamed back to dir + name and run as an external process; with only a send process a
 * sender request runs. A failed request renames the file back and adds the message to the mail
 * list.
 */
public boolean runProc(final String[] procx, final EdiSendEMsg e) {
    boolean good = true;
    String repro = procx[0];
    String senpro = procx[1];
    String repar = procx[2];
    String senpar = procx[3];
    String rpath = procx[4];
    String fn = procx[5];
    String snd = procx[6];

    try {
        if (repro.length() > 0) {
            String efc = "";

            if (repro.length() > 1)
                efc = iUtil.textToLower(repro.substring(0,2));

            // Example: j,order x with parameters p gives process Order and parameters " x p", the
            // words after the first being moved in front.
            if (efc.equals("j,")) {
                String[] b = new Copy().arrayCopy(iUtil.stringToArray(repro.substring(2), ' ', 1, false));

                efc = iUtil.firstToUpper(iUtil.textToLower(b[0]));
                String rest = "";
                if (b.length > 1) rest = repro.substring(2 + efc.length());
                repar = rest + " " + repar;
                e.setProcess(efc);
                e.setParameters(repar);

                good = new Proc(iMt).runEfcReceiverReq(efc, snd, repar, e);

            } else {
                // This branch leaves good true, so the failure handling below applies only to the
                // request paths.
                iUtil.renameFile(new File(snd),rpath + fn);
                new Proc(iMt).runRproc(repro,rpath + fn,repar);
            }
            if (!good) {
                iUtil.renameFile(new File(snd),rpath + fn);

                String fmsg = "Failed java process:efclient.receiver.req." + efc + " " + fn + " " + repar;

                msg.setMsgText(fmsg);
                emv.addElement(fmsg);
            }
        } else if (senpro.length() > 0) {
            good = new Proc(iMt).runEfcSenderReq(senpro, snd, senpar, e);

            if (!good) {
                iUtil.renameFile(new File(snd),rpath + fn);

                String fmsg = "Failed java process:efclient.sender.req." + senpro + " " + fn + " " + senpar;

                msg.setMsgText(fmsg);
                emv.addElement(fmsg);
            }
        }

    } catch (Exception ex) {
        good = false;
    }

    return good;
}


/**
 * Writes the key record to secFile through iO.setObjectFile and returns whether that succeeded.
 */
public boolean saveSecure(final Vector v) {

    return iO.setObjectFile(secFile, v);
}

/**
 * Negotiates a new session key of size nc over the open socket. It reloads the key record, sends a
 * type 1 request, reads a type 10 reply with a lifetime and three numbers, derives K and a public
 * value from them, and sends a type 11 frame with that value, a fresh IV and an encrypted block
 * holding origin, destination, type, a digest of the IV with stored key 4, and a new key K1. The
 * type 12 answer is accepted when its digest matches stored key 4 or 5; after acpt go-aheads both
 * ways the record is updated and saved.
 */
private boolean sendGetK(final int nc) {
    ByteArrayOutputStream oBout = null;
    DataOutputStream oDout = null;
    byte[] head = null;
    byte[] buff = null;
    int htype = 0;

    DataInputStream iDin1 = null;
    ByteArrayInputStream[] iBin2 = new ByteArrayInputStream[1];

    // good stays false unless the whole exchange completes and the record is saved.
    good = false;

    if (eGroup.verbose) msg.setMsgText("Initializing keys...");

    loadSecure();

    try {

        oBout = new ByteArrayOutputStream();
        oDout = new DataOutputStream(oBout);
        oDout.writeInt(iO.setVersionType(version, secVer, 1));

        // Body length 2 for the single short carrying nc.
        short n2 = (short)2;
        oDout.writeShort(n2);
        n2 = (short)nc;
        oDout.writeShort(n2);

        head = oBout.toByteArray();

        int wait = 60000;
        if (version < 110) wait = 360000;
        cSocket.setSoTimeout(wait);

        outStream.write(head, 0, oDout.size());
        outStream.flush();
        outStream.flush();

        iDin1 = iO.recvHdInput(inStream, iBin2, version);

        if (iDin1 != null) {
            buff = new byte[6];
            iDin1.read(buff, 0, 6);

            htype = iO.getHeadType(buff);

            if (htype != 10) {
               msg.setMsgText("Invalid header:" + htype);
               return false;
            }

            // lt is the key lifetime in milliseconds, added to the current time for the stored
            // expiry.
            long lt = iDin1.readLong();

            n2 = iDin1.readShort();
            byte[] x1 = new byte[n2];
            iDin1.read(x1,0,n2);
            n2 = iDin1.readShort();
            byte[] y1 = new byte[n2];
            iDin1.read(y1,0,n2);
            n2 = iDin1.readShort();
            byte[] z1 = new byte[n2];
            iDin1.read(z1,0,n2);

            BigInteger a = new BigInteger(x1);
            BigInteger s = new BigInteger(y1);
            BigInteger p = new BigInteger(z1);
            Vector pairV = ediSec.getKeyPairVec(a,s);
            BigInteger xV = (BigInteger)pairV.elementAt(0);
            BigInteger xA = (BigInteger)pairV.elementAt(1);

            K = ediSec.getKey(xV, p, a, s, nc);

            byte[] yA = xA.toByteArray();

            String sn1 = (String)secV.elementAt(0);
            String sn2 = (String)secV.elementAt(1);
            int snc = ((Integer)secV.elementAt(2)).intValue();
            byte[] iev3A = new Copy().arrayCopy((byte[])secV.elementAt(4));
            byte[] iev3B = new Copy().arrayCopy((byte[])secV.elementAt(5));

            byte[] iv2 = new Copy().arrayCopy(ediSec.getIv());
            byte[] iv4 = new Copy().arrayCopy(ediSec.getDigestIvBytes(iv2, iev3A));

            byte[] K1 = new Copy().arrayCopy(ediSec.getKey(256));

            ByteArrayOutputStream hBout = new ByteArrayOutputStream();
            DataOutputStream hDout = new DataOutputStream(hBout);
            byte[] byteSn1 = iUtil.setUtfData(sn1);
            n2 = (short)byteSn1.length;
            hDout.writeShort(n2);
            hDout.write(byteSn1,0,n2);
            byte[] byteSn2 = iUtil.setUtfData(sn2);
            n2 = (short)byteSn2.length;
            hDout.writeShort(n2);
            hDout.write(byteSn2,0,n2);
            hDout.writeByte((byte)snc);
            n2 = (short)iv4.length;
            hDout.writeShort(n2);
            hDout.write(iv4,0,n2);
            n2 = (short)K1.length;
            hDout.writeShort(n2);
            hDout.write(K1,0,n2);

            byte[] hdr = hBout.toByteArray();

            hdr = ediSec.encData(new Copy().arrayCopy(K), new Copy().arrayCopy(iv2), hdr);

            oBout = new ByteArrayOutputStream();
            oDout = new DataOutputStream(oBout);
            oDout.writeInt(iO.setVersionType(version, secVer, 11));
            // The total counts the three parts plus 6 for their short length fields.
            n2 = (short)(yA.length + iv2.length + hdr.length + 6);
            oDout.writeShort(n2);
            n2 = (short)yA.length;
            oDout.writeShort(n2);
            oDout.write(yA,0,n2);
            n2 = (short)iv2.length;
            oDout.writeShort(n2);
            oDout.write(iv2,0,n2);
            n2 = (short)hdr.length;
            oDout.writeShort(n2);
            oDout.write(hdr,0,n2);

            head = oBout.toByteArray();

            wait = 60000;
            if (version < 110)
                wait = 360000;
            cSocket.setSoTimeout(wait);
            outStream.write(head, 0, oDout.size());
            outStream.flush();
            outStream.flush();

            try {
               iDin1.close();
            } catch (Exception exf) {}

            try {
                 iBin2[0].close();
            } catch (Exception exf) {}

            iDin1 = iO.recvHdInput(inStream, iBin2, version);

            if (iDin1 == null) return false;

            buff = new byte[6];
            iDin1.read(buff, 0, 6);

            htype = iO.getHeadType(buff);

            if (htype == 0) {
                byte[] err = new byte[32];
                for (int j = 0; j < 6; j++) err[j] = buff[j];
                iDin1.read(err,6,26);
                String serr = getError(err);
                if(serr.length()>0) {
                    msg.setMsgText(serr);
                    return false;
                }
            }

            if (htype != 12) {
               msg.setMsgText("Invalid header:" + htype);
               return false;
            }

            n2 = iDin1.readShort();
            byte[] x2 = new byte[n2];
            iDin1.read(x2,0,n2);
            n2 = iDin1.readShort();
            byte[] y2 = new byte[n2];
            iDin1.read(y2,0,n2);
            n2 = iDin1.readShort();
            byte[] z2 = new byte[n2];
            iDin1.read(z2,0,n2);

            boolean isMatch = false;
            boolean isEA = false;

            // isEA records that the match was against key 4, which decides what goes into slot 5
            // below.
            if (ediSec.isEqual(z2, ediSec.getDigestIvBytes(new Copy().arrayCopy(y2), new Copy().arrayCopy(iev3A)))) {
                isEA = true;
                isMatch = true;
            } else if (ediSec.isEqual(z2, ediSec.getDigestIvBytes(new Copy().arrayCopy(y2), new Copy().arrayCopy(iev3B)))) {
                isMatch = true;
            }

            if (isMatch) {
                byte[] snd = {'a','c','p','t'};
                if (sendGoAhead(snd)) {
                    byte[] buff1 = new Copy().arrayCopy(recvGoAhead());
                    if (iAr.isSubEqual(snd, buff1)) {

                        sec = iUtil.intBtoS16(x2);
                        secV.setElementAt(new Integer(nc), 3);
                        secV.setElementAt(new Copy().arrayCopy(K1), 4);
                        // The first exchange stores K1 in both slots; later ones keep whichever
                        // old key matched as slot 5.
                        if (firstSec)
                            secV.setElementAt(new Copy().arrayCopy(K1), 5);
                        else
                              if (isEA)
                                  secV.setElementAt(new Copy().arrayCopy(iev3A), 5);
                              else
                                  secV.setElementAt(new Copy().arrayCopy(iev3B), 5);

                        secV.setElementAt(new Copy().arrayCopy(K), 6);
                        // Expiry is now plus the server-given lifetime.
                        secV.setElementAt(new Long(lt + System.currentTimeMillis()), 7);
                        secV.setElementAt(sec, 9);

                        good = saveSecure(secV);

                        if (eGroup.verbose) msg.setMsgText("...Done");

                        firstSec = false;
                    }
                }
            }
        }

    } catch (Exception ex) {
        writeLog("getk " + ex.toString());
        return false;
    }

    try {
        oBout.close();
    } catch (Exception exf) {}
    try {
        oDout.close();
    } catch (Exception exf) {}
    try {
        if (iBin2[0] != null)
             iBin2[0].close();
    } catch (Exception exf) {}


    return good;
}

/**
 * Sends a type 3 status frame: int version and type, a short total of the status length plus 2,
 * then the short status length and its bytes; for acpt that is 6, then 4, then a c p t. Returns
 * false if writing fails.
 */
public boolean sendGoAhead(final byte[] stat) {

    ByteArrayOutputStream oBout = null;
    DataOutputStream oDout = null;

    try {

        oBout = new ByteArrayOutputStream();
        oDout = new DataOutputStream(oBout);

        oDout.writeInt(iO.setVersionType(version, secVer, 3));
        short n2 = (short)stat.length;
        n2+=2;
        oDout.writeShort(n2);

        n2 = (short)stat.length;
        oDout.writeShort(n2);
        oDout.write(stat,0,n2);

        byte[] b = oBout.toByteArray();

        int wait = 60000;
        if (version < 110) wait = 360000;
        cSocket.setSoTimeout(wait);

        outStream.write(b, 0, oDout.size());
        outStream.flush();
        outStream.flush();

    } catch (Exception ex) { return false;}

    try {
        oBout.close();
    } catch (Exception exf) {}
    try {
        oDout.close();
    } catch (Exception exf) {}

    return true;
}

/**
 * Runs one transfer on the current or a new connection: resolves origin and destination, connects,
 * refreshes keys or logs in when configured, opens the source, starts the reply reader, writes the
 * 32-byte head and 24-field body, streams the file, then waits for the reader's status and
 * archives, combines, dispatches or logs the result. Each failure path reports through usage,
 * which clears good, closes what it opened and returns.
 */
public void sendHeader() {
    int i = 0;
    boolean isAc = false;
    boolean isEbc = false;
    boolean isSuccess = true;
    // arc starts from narc and is cleared for extent pieces, which are not archived one by one;
    // isFinal is false for every piece but the last.
    boolean arc = narc;
    boolean isFinal = true;
    String snd = "";
    String top = "";
    String zvKey = "";
    String tpas = pas;
    String cpyDest = "";

    byte[] go = {'g','o'};
    byte[] er = {'e','r'};
    byte[] acpt = {'a','c','p','t'};
    byte[] work = {'w','o','r','k'};
    byte[] fail = {'f','a','i','l'};
    byte[] recv = {'r','e','c','v'};
    byte[] recc = {'m','r','c','v'};
    byte[] reccc = {'m','r','c','c'};
    byte[] recr = {'m','r','c','r'};
    byte[] scc = {'m','s','c','c'};
    byte[] sct = {'m','s','c','t'};
    byte[] ndta = {'m','s','n','d'};
    byte[] scrq = {'r','r','e','q'};
    // ziv is cleared per call so only a zsec key set up in this call fills header field 23.
    ziv = new byte[0];
    // Fixed header body size for servers below 105; from 105 the actual length is sent.
    int hdrUninc = 992;

    byte[] stat = new byte[4];

    DataOutputStream oDout = null;
    ByteArrayOutputStream oBout = new ByteArrayOutputStream();
    DataInputStream iFil = null;
    String[] arg = null;

    recfil = false;
    // The original local name is kept for the log line, since tname changes when extents are
    // combined.
    String tname1 = tname;

    // orig and dest restart from the -o and -d values on each call; the partner lookup below fills
    // any that are empty.
    dproc = rproc;
    orig = oorig;
    dest = odest;

    try {

        if (ebcdic) isEbc = true;

        // Whole files and first pieces resolve partners afresh; later pieces reuse what the first
        // piece stored in eorig and edest.
        if (ext < 2) {
            eorig = "";
            edest = "";
        }

        if (ext > 0) {
            arc = false;
            if (ext != extct) isFinal = false;
        }

        if (receive) {
            // From version 105 a receive needs a local origin.
            if (orig.equals("") && version >= 105) {
                usage("Error: Local iBox (Origin) is required for receiving", true);
                return;
            }
        } else {

            edictrl = "";

            // The optional -q control class supplies the control text; with xname it also gives a
            // prefix, and the sent name becomes prefix + _ + tname unless tname already starts
            // with the prefix (ignoring case), e.g. PO and inv.txt give PO_inv.txt while po1.txt
            // is kept.
            if (iCtrl != null) {
                fxname = "";
                try {
                    if (xname) {
                        String[] cn = new Copy().arrayCopy(iCtrl.getCtrlName(fname));
                        edictrl = cn[0];
                        if (cn[1].length() > 0) {
                            if (this.tname.length() < cn[1].length() || !this.tname.substring(0,cn[1].length()).equalsIgnoreCase(cn[1]))
                                fxname = cn[1] + "_" + this.tname;
                        }
                    } else
                        edictrl = iCtrl.getCtrl(fname);
                } catch (Exception exf) {}
            }

            if (odest.equals("") || oorig.equals("")) {
                String[] p = null;
                boolean isAv = false;
                String ftype = "";

                // Files whose type number is 10 to 19 take partners from the -o and -d values and
                // the typed alias tables; other files are parsed for partner fields from their top
                // or from msgTop.
                if (!isEbc) {
                      iFt.getType(fname, fname);
                      int tn = iFt.getTypeNumber();
                      if (tn > 9 && tn < 20) {
                           isAv = true;
                           ftype = iFt.getTypeName();
                           p = iUtil.initStr(17);
                           p[1] = oorig;
                           p[3] = odest;
                      }
                }

                if (!isAv) {
                    if (msgTop.equals(""))
                        p = getPartner(fname);
                    else
                        p = eMbg.getPartner(msgTop.getBytes(), false, false);
                }

                if (edictrl.length() < 1)
                    edictrl = p[4];

                if (oorig.equals("")) orig = p[1];
                if (odest.equals("")) {
                    // Alias lookups fall back step by step: for typed files (type, origin), then
                    // type, then default; for others (origin, destination), then destination, then
                    // the group-level pair read from the file top.
                    if (ali && tca > -1) {
                        if (isAv) {
                            if (p[3].length() == 0) {
                                String[] gt = new Copy().arrayCopy(iMt.getTrans(tca, "alias_type", ftype, p[1]));
                                if (gt.length > 2 && gt[2].length() > 0) {
                                     p[1] = gt[1];
                                     p[3] = gt[2];
                                     orig = p[1];
                                } else {
                                    gt = new Copy().arrayCopy(iMt.getTrans(tca, "alias_type", ftype));
                                    if (gt.length > 1 && gt[1].length() > 0) {
                                         p[1] = gt[1];
                                         p[3] = gt[2];
                                         orig = p[1];
                                    } else {
                                        gt = new Copy().arrayCopy(iMt.getTrans(tca, "alias_type", "default"));
                                        if (gt.length > 1 && gt[1].length() > 0) {
                                             p[1] = gt[1];
                                             p[3] = gt[2];
                                             orig = p[1];
                                        }
                                    }
                                }
                            }
                        } else {
                            String[] gt = new Copy().arrayCopy(iMt.getTrans(tca, "alias", p[1], p[3]));
                            if (gt.length > 2 && gt[2].length() > 0) {
                                p[3] = gt[2];
                            } else {
                                gt = new Copy().arrayCopy(iMt.getTrans(tca, "alias", p[3]));
                                if (gt.length > 1 && gt[1].length() > 0) {
                                     p[3] = gt[1];
                                } else {
                                    try {
                                        if (msgTop.equals(""))
                                            p = eMbg.getPartnerType(eMbg.readTop(isEbc?efnm:fname));
                                        else
                                            p = eMbg.getPartnerType(msgTop.getBytes());
                                        gt = new Copy().arrayCopy(iMt.getTrans(tca, "alias-gs", p[12], p[13]));
                                        if (gt.length > 2 && gt[2].length() > 0) {
                                             p[3] = gt[2];
                                        } else {
                                            gt = new Copy().arrayCopy(iMt.getTrans(tca, "alias-gs", p[13]));
                                            if (gt.length > 1 && gt[1].length() > 0) {
                                                p[3] = gt[1];
                                            }
                                        }
                                    } catch (Exception exa) {}
                                }
                            }
                        }
                    }
                    // Copy mode collects extra destinations from the copy table into a
                    // comma-separated cpyDest; a fixed -d c destination overrides the main one.
                    if (cpy && tca > -1) {
                           String[] gt = new Copy().arrayCopy(iMt.getTrans(tca, "copy", p[3]));
                           if (ddest.length() > 0)
                                 p[3] = ddest;
                           if (gt.length > 1)
                               cpyDest = gt[1];
                           for (int n = 2; n < gt.length; n++) {
                               if (gt[n].length() > 0)
                                   cpyDest = cpyDest + "," + gt[n];
                           }
                    }

                    // Match mode reads copies from eMbg.getMatch, turning ! separators into
                    // commas.
                    if (mve) {
                        if (ddest.length() > 0)
                            p[3] = ddest;
                        String[] f = new Copy().arrayCopy(eMbg.getMatch(fname, fname, alias, "copyedi", "copyxml", ddest, iMt));
                        if (f != null) {
                            if (f.length > 2 && f[2].length() > 0) {
                                cpyDest = f[2].replace('!',',');
                            }
                        }
                    }

                    // Inline mode takes destination and copies straight from the -d b list, e.g.
                    // X,Y,Z gives destination X and copies Y,Z.
                    if (bat) {
                        String[] q = new Copy().arrayCopy(iUtil.stringToArray(alias, ',', '"', 1, false));
                        p[3] = q[0];
                        if (q.length > 1) cpyDest = q[1];
                        for (int n = 2; n < q.length; n++) {
                            if (q[n].length() > 0)
                                cpyDest = cpyDest + "," + q[n];
                        }
                    }

                    dest = p[3];
                }
            }

            if (ext == 1) {
                eorig = orig;
                edest = dest;
            }
            if (ext > 1) {
                orig = eorig;
                dest = edest;
            }

            // From version 105 a missing origin (errno 13) or destination (errno 14) fails the
            // send; in batch the last piece goes to the error directory with a matching suffix.
            if (orig.equals("") && version >= 105) {
                usage("Error: Local iBox (Origin) is required for sending " + fname, true);
                good = false;
                try {
                    errno = 13;
                    if (batch && isFinal) setArc(fname, bsnm, sendPath, recvPath, arc, false);
                } catch (Exception exara) {}
                try {
                     oDout.close();
                } catch (Exception exf) {}
                try {
                     oBout.close();
                } catch (Exception exf) {}
                if (isEbc) new File(efnm).delete();
                return;
            }

            if (dest.equals("") && version >= 105) {
                usage("Error: Remote iBox (Destination) is required for sending " + fname, true);
                good = false;
                try {
                    errno = 14;
                    if (batch && isFinal) setArc(fname, bsnm, sendPath, recvPath, arc, false);
                } catch (Exception exara) {}
                try {
                     oDout.close();
                } catch (Exception exf) {}
                try {
                     oBout.close();
                } catch (Exception exf) {}
                return;
            }
        }

        // Offline, a host is picked, connected and its streams opened; online, the open socket is
        // reused.
        if (!onLine) {

            hst = host;

            lgn = false;
            lgnp = "";
            lgno = "";
            first = true;

            // New pipes for the reader thread started below on this connection.
            isDone = new PipedInputStream();
            startRead = new PipedOutputStream();

            boolean connected = false;
            boolean isLive = false;
            int offs = -1;

            String[] hp = iUtil.stringToArray(hlist, ',', 0, true);
            String[] tm = iUtil.stringToArray(tlist, ',', 0, true);

            long[] tl = new long[tm.length];
            for (int x = 0; x < tm.length; x++)
                tl[x] = iUtil.getLong(tm[x]);

            chost = 0;

            // prefer a host that answered in the last eight minutes
            if (hp.length > 0) {
                // A host that answered within 480000 ms (8 minutes) is tried first; with several,
                // the last one in the list wins.
                for (i = 0; i < tl.length; i++) {
                    if (tl[i] > System.currentTimeMillis() - 480000) {
                        chost = i;
                        isLive = true;
                        offs = i;
                    }
                }
            }

            // The first attempt without a live host uses the -h host; later attempts rotate
            // through the list and wrap, e.g. hosts a,b,c with chost 2 try c, then a.
            for (int x = 0; x < connect_try && !connected; x++) {
                boolean isNxt = false;
                if (isLive || (x > 0 && hp.length > 0)) {
                    isLive = false;
                    if (chost == hp.length)
                        chost = 0;
                    hst = hp[chost];
                    isNxt = true;
                    chost++;
                }

                try {
                    cSocket = null;

                    try {
                       // A -u or listen address binds the local side; if that fails the plain
                       // connect below is used.
                       if (localAddr.length() > 0) {
                           if (!minverbose)
                               msg.setMsgText("connecting to:" + hst);
                           cSocket = new Socket(hst, new Integer(port).intValue(), InetAddress.getByName(localAddr), 0);

                       }
                    } catch (Exception e) {
                        if (eGroup.verbose) msg.setMsgText(e.toString() + " " + localAddr);
                        cSocket = null;
                    }

                    if (cSocket == null) {
                        if (!minverbose)
                              msg.setMsgText("connecting to:" + hst);

                        cSocket = new Socket(hst, new Integer(port).intValue());
                    }

                    olb = true;
                    cSocket.setSoLinger(true,10);

                    // Reads wait one minute, or 330 seconds for servers below 110.
                    int wait = 60000;
                    if (version < 110) wait = 330000;
                    cSocket.setSoTimeout(wait);

                    // When a rotated host connected and none was live, its time is stamped and the
                    // lists republished through setHosts so later calls prefer it.
                    if (isNxt && offs < 0) {
                        tl[chost-1] = System.currentTimeMillis();
                        tlist = Long.toString(tl[0]);
                        for (int k = 1; k < tl.length; k++)
                            tlist = tlist + "," + Long.toString(tl[k]);
                        setHosts(hlist);
                        hp = iUtil.stringToArray(hlist, ',', 0, true);
                        tm = iUtil.stringToArray(tlist, ',', 0, true);
                        tl = new long[tm.length];
                        for (int y = 0; y < tm.length; y++)
                              tl[y] = iUtil.getLong(tm[y]);
                    }

                    connected = true;
                } catch (Exception ex) {
                    iUtil.pause(1);
                }
            }

            // emd marks a connection failure for the mail throttling in session.
            if (!connected) {
                emd = 1;
                moreFiles = false;
                usage("connect delay " + hst, true);

                try {
                     oDout.close();
                } catch (Exception exf) {}
                try {
                     oBout.close();
                } catch (Exception exf) {}
                return;
            }

            try {
                outStream = new BufferedOutputStream(cSocket.getOutputStream());
                inStream = new DataInputStream(cSocket.getInputStream());
            } catch (IOException ie1) {
                emd = 1;
                moreFiles = false;
                usage("socket open delay", false);

                try {
                     oDout.close();
                } catch (Exception exf) {}
                try {
                     oBout.close();
                } catch (Exception exf) {}
                return;
            }

        } else {
            first = false;
        }

        // isAc means this side sends file data: every send, and callback receives after the first
        // exchange.
        if (!receive || (callback && !first))
            isAc = true;

        try {
              oDout = new DataOutputStream(oBout);
        } catch (Exception e) {
            emd = 1;
            moreFiles = false;
            endConnection(false, true, true);
            usage("header stream open delay", false);

            try {
                 oBout.close();
            } catch (Exception exf) {}
            try {
                 oDout.close();
            } catch (Exception exf) {}
            return;
        }

        onLine = true;

        // An expired or missing session key forces a key exchange on this connection before the
        // header.
        if (secure) {
            if (isExpire(encSize))
                good = sendGetK(encSize);
            if (!good) {
                moreFiles = false;
                endConnection(false, true, true);
                usage("unable to get secure key", true);

                try {
                     oBout.close();
                } catch (Exception exf) {}
                try {
                     oDout.close();
                } catch (Exception exf) {}
                return;
            }
        }

        // zsec key setup: the key file is loaded, or created empty when missing, and searched for
        // an entry for the origin.
        if (!secure && zfi.length() > 0) {
            File iFilez = new File(zfi);

            if (iFilez.isFile()) {
                   zv = getZp(zfi);
            } else {
                   RandomAccessFile raf = null;
                   Rfile iRfile = new Rfile();

                   try {

                    raf = iRfile.getRaf(zfi, true);

                    iUtil.rmFile( iFilez );
                    zv = new Vector();

                   } catch (Exception e) {}

                   iRfile.closeRfile(raf, zfi);
            }

            if (zfi.length() > 0) {
                   zv = getZp(zfi);
                   if (zv == null) {
                      zv = new Vector();
                      setZp(zfi, zv);
                      zv = getZp(zfi);
                   }
                   if (zv != null) {
                         zvKey = orig;
                         byte[] zpass = new byte[0];
                         // entries are stored as key, password bytes, iv
                         for (int z = 0; z < zv.size() && zpass.length == 0; z+=3) {
                             if ( ((String)zv.elementAt(z)).equals(zvKey) ) {
                                 zpass = new Copy().arrayCopy((byte[])zv.elementAt(z+1));
                                 ziv = new Copy().arrayCopy((byte[])zv.elementAt(z+2));
                             }
                         }
                         // Without a stored entry the key is the password bytes repeated to
                         // getEncSz()/8 bytes, e.g. 128 bits and abc give abcabcabcabcabca, with a
                         // fresh IV.
                         if (zpass.length == 0) {
                             zpass = new byte[ediSec.getEncSz()/8];
                             zpas = iUtil.setUtfData(tpas);
                             int p = 0;
                             for (int z = 0; z < zpass.length; z++) {
                                   zpass[z] = zpas[p++];
                                   if (p == zpas.length) p = 0;
                             }
                             ziv = new Copy().arrayCopy(ediSec.getIv());
                         }
                         // The random source is seeded from the IV and then overwrites it, so the
                         // IV used here differs from the stored one.
                         sr = new SecureRandom(ziv);
                         sr.nextBytes(ziv);
                         zpas = zpass;
                   } else
                         zsec = false;
            } else
                   zsec = false;
        }

        try {

            // Secure sends read the encrypted secf file; others read efnm (original, spooled or
            // converted) and clear secf so cleanup skips it.
            if (isAc) {
                if (callback) {
                    iUtil.separatePath(fname);
                    setSendFile(iUtil.fileName);
                }
                i = 1;
                if (secure) {
                     FileInputStream fInput = new FileInputStream(secf);
                     iFil = new DataInputStream(new BufferedInputStream(fInput));
                     i = 0;
                }
                if (i == 1) {
                     secf = null;
                     FileInputStream fInput = new FileInputStream(efnm);
                     iFil = new DataInputStream(new BufferedInputStream(fInput));
                }
            } else
                size = 0;

            // The server's reply goes in the reply directory under the base name, else next to the
            // sent file, both with _R added.
            if (rplyPath.length() > 0)
                snd = rplyPath + bsnm + "_R";
            else
                snd = fname + "_R";

            doneSend = false;
            eMsg.setCallback(callback);
            eMsg.setProcess(rprc);
            // One reader thread per connection; later files on a kept connection only update its
            // reply name.
            if (first) {
                recEdisend = new RecEdisend(isDone, startRead, eGroup.verbose, this);
                recEdisend.rname = snd;

                recEdisend.eMsg = eMsg;
                arg = new String[] {""};
                iMt.add(recEdisend, "run", "end", arg);
            }

            recEdisend.rname = snd;

            top = msgTop;

            // zsec login happens once per connection and origin: a type 128 head with 28 zero
            // bytes asks for a challenge, then the proof replaces the password in header field 3,
            // and a cached proof (lgnp) is reused while lgn holds for the same origin.
            if (zsec) {
                  wait = false;
                  if (!orig.equals(lgno)) {
                      lgn = false;
                      lgnp = "";
                  }
                  lgno = "";
                  if (!lgn) {

                      oDout.writeInt(iO.setVersionType(version, 0, 0, 128));
                      oDout.write(new byte[28],0,28);
                      byte[] b128 = oBout.toByteArray();
                      int wait1 = 30000;
                      if (version < 110) wait1 = 60000;
                      cSocket.setSoTimeout(wait1);
                      outStream.write(b128, 0, 32);
                      outStream.flush();
                      outStream.flush();
                      wait1 = 60000;
                      if (version < 110) wait1 = 360000;
                      cSocket.setSoTimeout(wait1);
                      oDout.close();
                      oBout.close();
                      oBout = new ByteArrayOutputStream();
                      oDout = new DataOutputStream(oBout);
                      // The wait loop below allows 300 checks 100 ms apart, about 30 seconds, for
                      // wait to be raised outside this method.
                      int n = 0;
                      // wait for the challenge
                      while (!wait && n++ < 300)
                          Thread.sleep(100);

                      byte[] proof;
                      // With a key IV the proof is the password encrypted under zpas with the
                      // challenge, and a non-empty msgTop is encrypted under a random IV and sent
                      // as IV,ciphertext text; without one the proof is a 160-bit digest of
                      // challenge and password.
                      if (ziv.length > 0) {

                          proof = new Copy().arrayCopy(ediSec.encData(new Copy().arrayCopy(zpas), new Copy().arrayCopy(chlng), iUtil.setUtfData(tpas), sr));

                          if (msgTop.length() > 0) {
                              byte[] mg = new byte[ziv.length];
                              sr.nextBytes(mg);
                              byte[] ov = new Copy().arrayCopy(ediSec.encData(new Copy().arrayCopy(zpas), new Copy().arrayCopy(mg), iUtil.setUtfData(msgTop), sr));
                              top = iUtil.intBtoS16(mg) + "," + iUtil.intBtoS16(ov);
                          }
                      } else
                          proof = new Copy().arrayCopy(ediSec.getDigestIvBytes(new Copy().arrayCopy(chlng), iUtil.setUtfData(tpas), 160));
                      tpas = iUtil.intBtoS16(proof);
                      lgnp = tpas;
                  } else
                        tpas = lgnp;
            }

        } catch (Exception exl) {
            try {
                 moreFiles = false;
                 endConnection(false, true, true);
                 if (isEbc)
                      new File(efnm).delete();
                 if (secf != null)
                      new File(secf).delete();

                 if (isAc)
                      iFil.close();
            } catch (Exception exf) {}

            usage("unable to open file " + fname, true);

            try {
                 oBout.close();
            } catch (Exception exf) {}
            try {
                 oDout.close();
            } catch (Exception exf) {}
            return;
        }

        // A missing socket, or a missing source when data must be sent, aborts the transfer.
        if (cSocket == null || (iFil == null && isAc)) {
            try {

                 moreFiles = false;
                 endConnection(false, true, true);
                 if (isEbc)
                     new File(efnm).delete();
                 if (secf != null)
                     new File(secf).delete();

                 if (isAc)
                     iFil.close();

                 usage("send socket is null or source is null", false);

            } catch (Exception exf) {}

            usage("closing all", false);

            try {
                 oBout.close();
            } catch (Exception exf) {}
            try {
                 oDout.close();
            } catch (Exception exf) {}
            return;
        }

        nsize = fxname.length() > 0 ? fxname.length() : tname.length();

        if (nobatch) moreFiles = false;

        // Request code: recv for a final receive, mrcv when more may follow, mrcc or mrcr for
        // first or later callback receives, mscc or msct for callback sends without or with
        // calltry, msnd for a send with more files, rreq for a single send.
        if(receive && !moreFiles && !callback)
            resp = new Copy().arrayCopy(recv);
        else if(receive && !callback)
            resp = new Copy().arrayCopy(recc);
        else if(receive && first)
            resp = new Copy().arrayCopy(reccc);
        else if(receive)
            resp = new Copy().arrayCopy(recr);
        else if(callback && !calltry)
            resp = new Copy().arrayCopy(scc);
        else if(callback)
            resp = new Copy().arrayCopy(sct);
        else if(moreFiles)
            resp = new Copy().arrayCopy(ndta);
        else
            resp = new Copy().arrayCopy(scrq);

        for (int x = 0; x < 12; x++) proc[x] = SP;
        iUtil.setUtfData(proc,-1,prc);

        eMsg.setOrig(orig);
        eMsg.setPas(pas);

        // 24-field body: 0 sent name, 1 parameters, 2 login name, 3 password or proof, 4 queue, 5
        // origin, 6 destination, 7 session, 8 listen address, 9 listen port, 11 destination
        // process (sends), 12 top text, 13 plain size, 14 node, 15 control, 16 base name, 17 crc,
        // 18 to 20 piece, count and offset, 22 copies, 23 IV text.
        ct = 24;
        Qm q = new Qm(ct);
        String[] m = new Copy().arrayCopy(q.getM());
        m[0] = fxname.length() > 0 ? fxname : this.tname;
        m[1] = param;
        m[2] = sub;
        m[3] = tpas;
        m[4] = callQname.equals("")?cqname:callQname;
        m[5] = orig;
        m[6] = dest;
        m[7] = eGroup.session;
        m[8] = listenAddr;
        m[9] = eGroup.listenPort;
        if (!receive) m[11] = dproc;
        dproc = "";
        m[12] = top;
        m[13] = Long.toString(decFlen);
        m[14] = Integer.toString(eGroup.node);
        m[15] = edictrl;
        // The base name is sent only when it differs from the file name, as for extent pieces.
        if (bsnm.equals(tname)) bsnm = "";
        m[16] = bsnm;
        m[17] = Long.toString(crc);
        m[18] = Integer.toString(ext);
        m[19] = Integer.toString(extct);
        m[20] = Long.toString(offset);
        m[22] = cpyDest;
        // Field 23 carries the IV when data follows, otherwise a single @ byte.
        if (ziv.length > 0) {
            byte[] zb = {'@'};
            if (size > 0)
                zb = new Copy().arrayCopy(ziv);
            m[23] = iUtil.intBtoS16(zb);
        }

        q.setM(new Copy().arrayCopy(m));
        byte[] b = new Copy().arrayCopy(q.getMbyte());

        // Extent fields are cleared once placed in the header, so the next file starts as a whole
        // file.
        ext = 0;
        extct = 0;
        offset = 0;

        // Servers below 105 expect the body padded to 992 bytes; newer ones get its actual length.
        if (version < 105) {
            b = new Copy().arrayCopy(iAr.padArray(b, hdrUninc));
        } else hdrUninc = b.length;

        try {
            byte[] head = new Copy().arrayCopy(q.setHead(version, prc, ct, hdrUninc, size, nsize, new Copy().arrayCopy(resp)));

            // Secure mode wraps head and body in outHeadUsek and waits for acpt; otherwise the
            // 32-byte head is written under a short timeout and the body under the normal one.
            if (secure) {
                good = outHeadUsek(head, hdrUninc, new Copy().arrayCopy(b));
                if (good) {
                      byte[] inp1 = new Copy().arrayCopy(recvGoAhead());

                      good = iAr.isSubEqual(acpt, inp1);
                }
            } else {
                  int wait1 = 30000;
                  if (version < 110) wait1 = 180000;
                  cSocket.setSoTimeout(wait1);
                  outStream.write(head, 0, 32);
                  wait1 = 60000;
                  if (version < 110) wait1 = 360000;
                  cSocket.setSoTimeout(wait1);
                  outStream.write(b, 0, hdrUninc);
            }

            oDout.close();
            oBout.close();

            if (good) {
                  outStream.flush();
                  outStream.flush();
            }

            // File bytes are streamed with writeStream, encrypted with the zsec key and IV when a
            // login IV exists.
            if (good) {
                if (zsec && ziv.length > 0)
                    iO.writeStream(iFil, outStream, size, ediSec, new Copy().arrayCopy(ziv), new Copy().arrayCopy(zpas), sr, cSocket, 60000);
                else
                    iO.writeStream(iFil, outStream, size, null, null, null, sr, cSocket, 60000);
            }

            if (good && size > 0) {
                outStream.flush();
                outStream.flush();
            }

        } catch (Exception exl) {
           try {
                moreFiles = false;
                endConnection(false, true, true);
                if (isEbc)
                     new File(efnm).delete();
                if (secf != null)
                     new File(secf).delete();
                if (isAc)
                    iFil.close();
           } catch (Exception exfx) {}

           // Failed sends are archived to the error directory only for errno above 10, set through
           // setErrno.
           try {
               if (!receive && batch && isFinal && errno > 10)
                   setArc(fname,bsnm,sendPath,recvPath,arc,false);
           } catch (Exception exara) {}

           String sErr = "sending failure " + hst + "/" + orig + "/" + dest;

           if (receive)
              sErr = sErr + " during receive:";
           else
              sErr = sErr + ":";

           usage(sErr + exl, false);

           try {
                oBout.close();
           } catch (Exception exf) {}
           try {
                oDout.close();
           } catch (Exception exf) {}

           return;
        }

        try {

            // In secure mode the reader is sent go after an accepted header and er otherwise.
            if (secure) {
                if (good)
                      startRead.write(go,0,2);
                else
                      startRead.write(er,0,2);
            }

            if (isAc)
                iFil.close();

            startRead.flush();

            doneSend = true;

            // The reader reports work while busy; this loop reads 4 bytes every 30 ms until
            // another status, such as fail, arrives.
            do {
                isDone.read(stat,0,4);
                Thread.sleep(30);
            } while (iAr.isSubEqual(work, stat));

            // A failed exchange drops the cached login so the next connection logs in again, and
            // removes the partial reply file.
            if (iAr.isSubEqual(fail, stat)) {
                  lgn = false;
                  lgno = "";
                  lgnp = "";
                  moreFiles = false;
                  iUtil.removeFile(snd);
                  String sErr = "receive failure " + hst + "/" + orig + "/" + dest;
                  if (!receive)
                      sErr = sErr + " during send:";
                  else
                      sErr = sErr + ":";
                  usage(sErr, false);
            } else if (zsec)  {
                  lgn = true;
                  lgno = orig;
            }

            // After the transfer the IV is advanced and stored with the key under the origin,
            // adding an entry when none exists.
            if (ziv.length > 0) {
                  zv = getZp(zfi);
                  if (zv == null) {
                      zv = new Vector();
                      setZp(zfi, zv);
                      zv = getZp(zfi);
                  }
                  if (zv != null) {
                        sr.nextBytes(ziv);
                        boolean zFound = false;
                        for (int z = 0; z < zv.size() && zFound == false; z+=3) {
                              if ( ((String)zv.elementAt(z)).equals(zvKey) ) {
                                  zv.setElementAt(new Copy().arrayCopy(zpas), z+1);
                                  zv.setElementAt(new Copy().arrayCopy(ziv), z+2);
                                  zFound = true;
                              }
                        }

                        if (!zFound) {
                             zv.addElement(zvKey);
                             zv.addElement(new Copy().arrayCopy(zpas));
                             zv.addElement(new Copy().arrayCopy(ziv));
                        }

                        setZp(zfi, zv);
                  }
            }

            // Batch sends archive the last piece on success, or move it to the error directory for
            // codes above 10.
            if (!receive && batch && isFinal && (good || errno > 10))
                 setArc(fname,bsnm,sendPath,recvPath,arc,good);

            // arc differs from narc only for extent pieces, so this removes each piece after it is
            // sent.
            if (!receive && good && !arc && this.narc)
                iUtil.removeFile(fname);

            if (receive && callback && first) eMsg.setFileRequired(true);
            else eMsg.setFileRequired(false);

            // A received extent piece is appended into its original file; tname becomes the
            // original name once the last piece completes it.
            if (good && recfil && ext > 0) {
                isSuccess = isInside(recvPath, tname)
                    && combine(recvPath + tname, bsnm, recvPath, ext, extct, offset);
                if (isSuccess) tname = bsnm;
            }

            // A received file is handled only if its name stays inside the reply or receive
            // directory: with a process configured it is renamed to the queued name and passed to
            // runProc (callback), the cproc notice or the process queue; without one, a packed
            // file is unpacked and removed.
            if (isSuccess && good && recfil) {
                if (log.length() > 0) eMsg.setLog(log);
                String rdir = rplyPath.length() > 0 ? rplyPath : recvPath;
                if (!isInside(rdir, tname)) {
                    usage("invalid received file name " + tname, true);
                } else if (rprc.length() > 0 || dproc.length() > 0 || cproc != null) {

                    eMsg.setAliasD(clst);
                    String[] a = new String[] {rprc,dproc,param,dparam,rdir,tname,rdir + eMsg.getQname()};
                    iUtil.renameFile( new File(rdir + tname), a[6]);
                    eMsg.setInboundFilename(rdir + tname);
                    eMsg.setOriginalFilename(tname);
                    if (callback)
                        runProc(new Copy().arrayCopy(a),eMsg);
                    else if (cproc != null)
                        try {
                            cproc.notice(new Copy().arrayCopy(a), eMsg);
                        } catch (Exception ex) {
                            usage("receive notice failure: " + ex.toString(), true);
                        }
                    else
                        qProc.addProc(new Copy().arrayCopy(a), eMsg);

                } else {
                    if (iO.isPack(rdir + tname)) {
                        Vector v = iO.getPack(rdir, tname, rdir, eMsg.getOriginalFilename(), log);
                        if (v.size() > 0) {
                            iUtil.rmFile((new File(rdir + tname)));
                        }
                    }
                }
            }

        } catch (InterruptedIOException ie1) {
            emd = 1;
            moreFiles = false;
            usage("receive timeout failure: ", true);
        } catch (Exception ex) { moreFiles = false;}

        // After a first successful callback exchange the connection stays open; a served queued
        // call is removed and the next one, if any, is flagged for an immediate call.
        if (first && callback && good) {
            moreFiles = true;
        } else if (callQ) {
            moreFiles = false;
            callQ = false;
            if (!callQname.equals(""))
                  eGroup.callQnameV.removeElementAt(0);
            callQname = "";
            if (good &&  eGroup.callQnameV.size() > 0) {
                 callQname = (String)eGroup.callQnameV.firstElement();
                 eGroup.callServer = true;
                 callQ = true;
            }
        }

        // The socket is now closed or kept according to moreFiles.
        endConnection(true,true,true);

        if (recfil || !receive) {

            try {
                // Log line: direction and name, then log number, origin, destination, server
                // message and request name, joined by colons.
                String slg = receive ? "Receive:" + tname : "Send:" + tname1;
                slg = slg + ":" + logno + ":" + orig + ":" + dest + ":" + retMessage + ":" + rqname;

                if (log.length() > 0 && good)
                    writeLog(slg);

                if (mnote && good) {
                    Vector v = new Vector();
                    v.addElement(slg);
                    mailNotice("Seim delivered", v);
                }

            } catch (Exception sender) { }

        }

        // A queue name is used for one successful transfer only.
        if (good)
            cqname = "";

        if (isEbc)
              new File(efnm).delete();

        // A failed secure transfer sets the stored expiry to 0, forcing a key exchange next time.
        if (secure && !good) {
            loadSecure();
            secV.setElementAt(new Long(0l), 7);
            saveSecure(secV);
        }

        if (secf != null)
            new File(secf).delete();

        // The spool copy made by setSendFile is removed after each transfer.
        if (spoolf.length() > 0) new File(spoolf).delete();

    } catch (Exception ex) {
        moreFiles = false;
        endConnection(false, true, true);

        usage("general failure: " + ex.toString(), false);

        iUtil.pause(10);
    }

    try {
        oBout.close();
    } catch (Exception exf) {}

    try {
        oDout.close();
    } catch (Exception exf) {}

}

/**
 * Sends a type 4 frame with zero body length on the open socket; returns false if writing fails.
 */
public boolean sendWait() {
    boolean isSent = true;
    ByteArrayOutputStream oBout = null;
    DataOutputStream oDout = null;


    try {
        oBout = new ByteArrayOutputStream();
        oDout = new DataOutputStream(oBout);
        byte[] head = null;

        oDout.writeInt(iO.setVersionType(version, secVer, 4));
        oDout.writeShort(0);
        head = oBout.toByteArray();

        int wait = 60000;
        if (version < 110) wait = 120000;
        cSocket.setSoTimeout(wait);

        outStream.write(head, 0, oDout.size());
        outStream.flush();
        outStream.flush();

    } catch (Exception ex) {
          isSent = false;
    }

    try {
        oBout.close();
    } catch (Exception exf) {}
    try {
        oDout.close();
    } catch (Exception exf) {}

    return isSent;
}

/**
 * Runs one transfer with retries: each attempt calls outFile then sendHeader, and a good attempt
 * ends the loop and records the file name in msg. Afterwards it reports the outcome and, on
 * failure, mails the collected errors, except that connection failures (emd) are mailed only after
 * three hours of failing and not when the failing began in the first seven days of the month.
 */
public void session() {
    good = true;
    // edt keeps the start of a run of connection failures; it moves on only after emd is cleared.
    if (emd < 1) edt = new Date();

    try {

        // A callback connection keeps its message object after the first exchange.
        if ((callback && first) || !callback) {
             eMsg = new EdiSendEMsg();
             eMsg.setMt(iMt);
        }

        if (recEdisend != null) recEdisend.setEMsg(eMsg);

        // i starts at -1 so the loop runs retry + 1 times; setting i to retry ends it after a
        // success.
        for (int i = -1; i < retry && !msg.stopEdiSend; i++) {
            emv = new Vector();

            if (!good) {
                if (eGroup.verbose) msg.setMsgText("Waiting to try again");
                // A pause separates retries after a failed attempt.
                iUtil.pause(40);
            }

            good = true;

            if (good && !receive)
               msg.setMsgText("Sending: " + fname);

            if (good) outFile();

            if (good) sendHeader();

            if (good) {
                i = retry;
                msg.setReturnFilename(tname);
            }
        }
    } catch (Exception ex) {

        moreFiles = false;
        endConnection(false, true, true);

        usage("general session failure: " + ex.toString(), false);

          iUtil.pause(10);
    }

    // A receive that got no file removes the name it had prepared.
    if (receive && !recfil)
        new File(tname).delete();
    else if (good) {
        if (receive) {
            msg.setMsgText("Received file: " + msg.getReturnFilename());
            msg.setMsgText(eMbg.getDate("yyyyMMdd.HHmmss") + " " + logno + " " + rqname);
        } else {
            msg.setFilesSent(1);
            msg.setMsgText("Sent: " + fname);
            msg.setMsgText(eMbg.getDate("yyyyMMdd.HHmmss") + " " + logno + " " + rqname);
        }
    } else {
        if (!retMessage.equals(""))
            emv.addElement(retMessage);
        emv.addElement(eMbg.getDate("yyyyMMdd.HHmmss"));
        if (assured)
            new File(tname).delete();
    }

    if (good && emd > 0) {
        emd = 0;
        emv = new Vector();
    }

    if (emd > 0) {

       long diff = new Date().getTime() - edt.getTime();
       // Format F gives the day of the week in the month, 1 for days 1 to 7; e.g. failures that
       // started on the 3rd are not mailed while that failure run lasts.
       DateFormat df = new SimpleDateFormat("F");
       int d = new Integer(df.format(edt)).intValue();

       // mail connection errors only after three hours, except in the first week of the month
       if (diff < 1000*60*60*3 || d == 1)
           emv = new Vector();

    }

    if (emv.size() > 0) {
        mailNotice("Seim Client error", emv);
        emv = new Vector();
    }


}

/**
 * Moves a processed file out of the send directory: on success to xrp under its own name, on
 * failure to the error directory with a suffix from errno 11 to 14, while other codes or no error
 * directory do nothing. The source is fn itself when isArc, else xsp + snm. The file named by
 * tname, when it exists with data, is moved the same way. mvf picks moveFile over renameFile, and
 * failures to move are reported through usage.
 */
public void setArc(String fn, String snm, String xsp, String xrp, boolean isArc, boolean isGood) throws Exception {
    String fnCopy = "";
    File iFile = null;
    String fnArc = "";

    try {

        String ext = "";

        if (!isGood) {
            if (edir.length() == 0)
                return;
            if (errno == 11 )
                ext = "_failedlogin";
            else if (errno == 12 )
                ext = "_failedpartnership";
            else if (errno == 13 )
                ext = "_localiboxrequired";
            else if (errno == 14 )
                ext = "_remoteiboxrequired";
            else
                return;
        }

        if (isArc) {
           iFile = new File(fn);
           fnCopy = fn;
           iUtil.separatePath(fn);
        }
        else {
           iFile = new File(xsp + snm);
           fnCopy = xsp + snm;
           iUtil.separatePath(xsp + snm);
        }

        String arcName = iUtil.fileName;
        fnArc = xrp + arcName;

        if (!isGood) {
            iUtil.separatePath(edir);
            fnArc = iUtil.filePath + arcName + ext;
        }

        // Empty files are not moved.
        if (iFile.length() > 0 && (mvf ? !iUtil.moveFile(fnCopy, fnArc) : !iUtil.renameFile(iFile,fnArc)) )
            usage("Unable to archive file err 1:" + fnCopy + " to: " + fnArc,true);

        if (!tname.equals("")) {
              snm = tname;
              iFile = new File(tname);
              if (iFile.isFile() && iFile.length() > 0) {
                  iUtil.separatePath(tname);

                  fn = iUtil.fileName;
                  fnArc = xrp + fn;
                  if (!isGood) {
                      iUtil.separatePath(edir);
                      fnArc = iUtil.filePath + fn + ext;
                  }

                  if ( mvf ? !iUtil.moveFile(snm, fnArc) : !iUtil.renameFile(iFile,fnArc) )
                      usage("Unable to archive file err 2:" + snm + " to: " + fnArc,true);
              }
        }

    } catch (Exception ex) {
        throw ex;
    }
}

/**
 * Computes the PRZ24 checksum of fn into crc, reading 4096 bytes at a time up to the length
 * measured at the start; on any failure crc becomes 0.
 */
public void setCrc(String fn) {

    DataInputStream iFile = null;

    try {

        byte[] inbuff = new byte[4096];
        long tc = 0;
        long fj = 0;
        int fi = 0;

        PRZ24 crc24 = new PRZ24();
        FileInputStream fInput = new FileInputStream(fn);
        iFile = new DataInputStream(new BufferedInputStream(fInput));

        tc = new File(fn).length();

        while (fj < tc) {

              fi = iFile.read(inbuff);
              fj+=fi;

              crc24.update(new Copy().arrayCopy(inbuff),0,fi);
        }

        iFile.close();

        crc = crc24.getValue();

    } catch (Exception ex) {
        try {
            iFile.close();
        } catch (Exception exf) {}
        crc = 0l;
    }
}

public void setDest(String s) {
    dest=s;
}

public void setDParam(String s) {
    dparam = s;
}

public void setDproc(String s) {
   dproc = s;
}

/**
 * Appends every queued msg text line to elog + d (the date) with the platform line end, and does
 * nothing without a -v error log. A write failure turns the error log off by clearing elog.
 */
public void setElog(final String d) {

    if (elog == null || elog.length() == 0) return;
    RandomAccessFile raf = null;
    Rfile iRfile = new Rfile();

    try {
        byte[] b = null;
        String sl = "";

        if (msg.isTextAvailable()) {
            String crnl = iUtil.getCrnl();
            raf = iRfile.getRaf(elog + d, true);
            raf.seek(raf.length());

            while (msg.isTextAvailable()) {
                sl = msg.getMsgText();

                b = (sl + crnl).getBytes();

                raf.write(b, 0, b.length);
            }
        }
    } catch (Exception e) {
        elog = "";
        tX.text("setElog():" + e.toString(),true,null);
    }

    if (raf != null)
        iRfile.closeRfile(raf, elog + d);
}

public void setErrno(int i) {
    errno = i;
}

/**
 * Refreshes hlist and tlist from the base file through iMt.hproc, unless -h fixed the host list.
 */
public void setHost() {

    if (hardaddr) return;

    String[][] h = new String[1][];
    h[0] = new String[2];
    iMt.hproc(base[1], hlist, tlist, h);
    hlist = h[0][0];
    tlist = h[0][1];
}

/**
 * Merges host list h with the current times through iMt.hproc and stores the resulting lists.
 */
public void setHosts(final String h) {

    String[][] hst = new String[1][];
    hst[0] = new String[2];
    iMt.hproc(base[1], h, tlist, hst);
    hlist = hst[0][0];
    tlist = hst[0][1];
}

public void setLogno(final String s) {
    logno = s;
}

public void setMsgTop(final String s) {
    msgTop = s;
}

public void setNb(final boolean b) {
    nobatch = b;
}

public void setOrig(final String s) {
    orig = s;
}

/**
 * Turns the option list into fields and checks it. Options arrive from Parameters as alternating
 * letter and value entries. A first pass handles only -A so the alias directory list exists before
 * path options are translated; the second pass handles the rest, and unknown letters print the
 * help text. Afterwards logs are opened, the base properties file located and option combinations
 * checked; each failed check calls usage, which clears good so run() does nothing.
 */
public void setParms(final String[] args) {

    Parameters iParm = new Parameters(iUtil);
    Vector iVect = null;
    String value = "";
    int nto = 0;
    char k = 0;
    int i = 0;
    int j = 0;

    try {
        iVect = (Vector)iParm.getParms(args).clone();
    } catch (Exception ex) {}

    if (iVect == null) {
        usage(getUsage(), true);
        return;
    }

    boolean procSet = false;
    boolean plrateDefined = false;
    boolean makes = false;
    String pDir = "";
    String pSub = "properties";

    // Defaults for every string option, so later checks can test for empty strings.
    zsec = false;
    wait = false;
    mnote = false;
    xname = false;
    narc = true;
    alias = "";
    ebcmap = "";
    fname = "";
    fxname = "";
    cqname = "";
    host = "";
    String hostsArg = "";
    param = "";
    prc = "";
    sub = "";
    msgTop = "";
    pas = "";
    rproc = "";
    logno = "";
    oorig = "";
    odest = "";
    ddest = "";
    eorig = "";
    edest = "";
    rprc = "";
    eGroup.listenAddr = "";
    eGroup.listenPort = "";
    sendPath = "";
    recvPath = "";
    rplyPath = "";
    secPath = "";
    dparam = "";
    edictrl = "";
    bsnm = "";
    spoolp = "";
    spoolf = "";
    elog = "";
    zfi = "";
    log = "";
    String alog = "";

    String pFile = "seim.dat";
    String[][] acl = new String[1][];
    acl[0] = new String[0];

    nto = iVect.size();

    // the alias directory list is needed before the path options are read
    i = 0;
    while (i < nto) {
        k = ((Character)iVect.elementAt(i++)).charValue();
        value = (String)iVect.elementAt(i++);

        // Only the first -A is read; its value gives a subdirectory name and an alias file, whose
        // alias list becomes acl.
        if (k == 'A') {
              String[] e = iUtil.stringToArray(value, ',', 2, true);
              alias_sub = e[0];
              aliasd = e[1];
              if (aliasd.length() > 0 && new File(aliasd).isFile()) {
                  if (tc > -1) iMt.closeTrans(tc);
                  tc = iMt.setTrans(aliasd);
                  clst = iMt.getTransLstC(tc, "alias", alias_sub);
                  acl[0] = new Copy().arrayCopy( iUtil.setClistc(clst));
              }
              i = nto;
        }
    }

    i = 0;
    while (i < nto) {
        k = ((Character)iVect.elementAt(i++)).charValue();
        value = (String)iVect.elementAt(i++);

        switch(k) {
            case 'h' :
                // A second host after a comma fixes the list; everything after the first comma
                // becomes the host list passed to setHosts.
                String[] h = iUtil.stringToArray(value, ',', 1, false);
                if (h.length > 0) host = h[0];
                if (h.length > 1) {
                    hardaddr = true;
                    if (h[1].length() > 1)
                        hostsArg = value.substring(value.indexOf(",")+1,value.length());
                }
            if (eGroup.verbose) msg.setMsgText("host: " + host);
            break;

            case 'p' :
                // -p gives process, destination process and top text; an empty process name gets a
                // fixed default.
                String[] p = iUtil.stringToArray(value, ',', 3, true);
                prc = p[0];
                rproc = p[1];
                msgTop = p[2];
                procSet = true;
                if (prc.equals("")) prc = "melrofen";
                if (eGroup.verbose) msg.setMsgText("process: " + value);
            break;

            case 'o' :
                oorig = value;
                // The origin is prefixed to bt, so generated receive names include it.
                bt = oorig + bt;
                if (eGroup.verbose) msg.setMsgText("local ibox: " + oorig);
            break;

            case 'd' :
                // A value whose second character is a comma selects a lookup mode; anything else
                // is the destination itself.
                if (value.length() > 2 && value.charAt(1) == ',') {

                    if (value.charAt(0) == 'a') {
                        alias = value.substring(2,value.length());
                        ali = true;
                    }
                    // c and e also accept a fixed destination after the alias file, e.g.
                    // c,aliases.txt,X.
                    if (value.charAt(0) == 'c') {
                        alias = value.substring(2,value.length());
                        String[] a = iUtil.stringToArray(alias, ',', 2, true);
                        if (a[1].length() > 0) {
                            alias = a[0];
                            ddest = a[1];
                        }
                        cpy = true;
                    }
                    if (value.charAt(0) == 'e') {
                        alias = value.substring(2,value.length());
                        String[] a = iUtil.stringToArray(alias, ',', 2, true);
                        if (a[1].length() > 0) {
                            alias = a[0];
                            ddest = a[1];
                        }
                        mve = true;
                    }

                    if (value.charAt(0) == 'b') {
                        alias = value.substring(2,value.length());
                        bat = true;
                    }

                } else
                    odest = value;
            if (eGroup.verbose) msg.setMsgText("remote ibox: " + odest);
            break;

            case 'e' :
                // -e a detects EBCDIC per file, s turns off inbound and r outbound conversion; the
                // second field names a character map.
                ebcout = ebcin = true;

                String[] ebcs = iUtil.stringToArray(value, ',', 2, true);

                String sd = ebcs[0];
                if (sd.equals("a")) ebcauto = true;
                if (sd.equals("s")) ebcin = false;
                if (sd.equals("r")) ebcout = false;

                ebcmap = ebcs[1];
                if (eGroup.verbose) msg.setMsgText("ascii out: " + ebcout + " ebcdic in: " + ebcin);
            break;

            case 'c' :
                // -c gives a listen address; any second field turns on callback, and t also sets
                // calltry.
                String[] c = iUtil.stringToArray(value, ',', 2, true);
                listenAddr =  c[0];
                if (c[1].length() > 0) {
                    callback = true;
                    if (c[1].equals("t")) calltry = true;
                }
                if (eGroup.verbose) msg.setMsgText("callback: " + value + " " + odest);
            break;

            case 'g' :
                // -g names a stop file; its directory is created and an old stop file removed, so
                // StopWatcher does not stop the run at once.
                stopf = value;
                if (stopf.length() > 0) {
                    stopf = iUtil.setPath(stopf);
                    iUtil.separatePath(stopf);
                    iUtil.mkdirs(iUtil.filePath);
                }
                File sf = new File(stopf);
                if (sf.isFile()) iUtil.rmFile(sf);
            break;

			case 'f' :
          fname = value;
          efnm = fname;
          rname = true;
          if (eGroup.verbose) msg.setMsgText("file/file name filters: " + fname);
        break;

        case 'j' :

            // -j gives send, error and reply directories, each translated through acl, given a
            // trailing separator and created.
            batch = true;
            String[] dr = iUtil.stringToArray(value, ',', 3, true);
            sendPath = iUtil.tranDir(dr[0], acl);
            if (sendPath.length() > 0) {
                if (sendPath.charAt(sendPath.length()-1) != File.separatorChar)
                    sendPath = sendPath + File.separator;
                iUtil.separatePath(sendPath);
                sendPath = iUtil.mkdirs(iUtil.filePath);
            }

            if (dr[1].length() > 0) {
                edir = iUtil.tranDir(dr[1], acl);
                if (edir.length() > 0) {
                    if (edir.charAt(edir.length()-1) != File.separatorChar)
                         edir = edir + File.separator;
                    iUtil.separatePath(edir);
                    edir = iUtil.mkdirs(iUtil.filePath);
                }
            }

            if (dr[2].length() > 0) {
                rplyPath = iUtil.tranDir(dr[2], acl);
                if (rplyPath.length() > 0) {
                    if (rplyPath.charAt(rplyPath.length()-1) != File.separatorChar)
                        rplyPath = rplyPath + File.separator;
                    iUtil.separatePath(rplyPath);
                    rplyPath = iUtil.mkdirs(iUtil.filePath);
                }
            }

            if (eGroup.verbose) msg.setMsgText("send path: " + sendPath);

        break;

        case 'k' :
            batch = true;

            // -k gives the archive or receive directory, the days before archived files are
            // purged, and 1 to move instead of rename.
            String[] a1 = iUtil.stringToArray(value, ',', 3, true);
            recvPath = iUtil.tranDir(a1[0], acl);

            if (recvPath.length() > 0) {
                if (recvPath.charAt(recvPath.length()-1) != File.separatorChar)
                    recvPath = recvPath + File.separator;
                iUtil.separatePath(recvPath);
                recvPath = iUtil.mkdirs(iUtil.filePath);
            }

            fdays = iUtil.getInt(a1[1]);
            if (a1[2].trim().equals("1")) mvf = true;
            if (eGroup.verbose) msg.setMsgText("receive/archive: " + recvPath);

        break;

        case 'b' :

            // -b gives the base directory, a properties subdirectory (default properties) and the
            // properties file name.
            String[] base1 = iUtil.stringToArray(value, ',', 3, true);
            pDir = iUtil.setPath(base1[0]);

            if (pDir.length() > 0) {
                if (pDir.charAt(pDir.length()-1) != File.separatorChar) pDir = pDir + File.separator;
                iUtil.separatePath(pDir);
                pDir = iUtil.mkdirs(iUtil.filePath);
            }

            if (base1[1].length() > 0) {
                pSub = iUtil.setPath(base1[1]);
                iUtil.mkdirs(pDir + pSub);
            } else iUtil.mkdirs(pDir + "properties");

            if (base1[2].length() > 0) pFile = base1[2];

        break;

        case 't' :
            // -t fields: 0 server port, 1 listen port, 2 listen address, 3 poll rate, 4 protocol
            // version, 6 mode (1 sets vax, f sets xf), 7 spool directory, 8 set to 1 for plain
            // listing.
            String[] t = iUtil.stringToArray(value, ',', 9, true);
            if (t[0].length() > 0) port = t[0];
            if (t[1].length() > 0) eGroup.listenPort = t[1];
            if (t[2].length() > 0) eGroup.listenAddr = t[2];
            if (t[3].length() > 0) {
                plrate = iUtil.getInt(t[3]);
                plrateDefined = true;
            }
            if (t[4].length() > 0) version = iUtil.getInt(t[4]);
            if (t[6].trim().equals("1")) vax = true;
            if (t[6].trim().equals("f")) xf = true;

            if (t[7].length() > 0) spoolp = t[7];
            if (t[8].trim().equals("1")) ctrlsort = false;
            if (eGroup.verbose) msg.setMsgText("port: " + port + " listen " + eGroup.listenPort + " addr " + eGroup.listenAddr);
        break;

        case 'u' :
          localAddr = value;
        break;

        case 'r' :
            rprc = value;
            receive = true;
        break;

        case 'w' :
            pas = value;
        break;

        case 'y' :
            sub = value;
            if (eGroup.verbose) msg.setMsgText("login name: " + sub);
        break;

        case 'x' :
            // -x turns on extents, with an optional piece size in megabytes.
            String[] x = iUtil.stringToArray(value, ',', 1, true);
            extent = true;
            if (x[0].length() > 0) extsz = iUtil.getInt(x[0]);
            if (eGroup.verbose) msg.setMsgText("extension: " + x[0]);
        break;

        case 'i' :
            param = value;
            if (eGroup.verbose) msg.setMsgText("paramaters: " + param);
        break;

        case 'a' :

            // -a: a retry count up to 5 turns on assured mode; above 5 means one connection
            // attempt and no retries. n in the second field stops archiving, f in the third
            // creates missing directories.
            String[] r = iUtil.stringToArray(value, ',', 3, true);
            retry = iUtil.getInt(r[0]);

            if (retry > 5) {
                connect_try = 1;
                retry = 0;
            } else
                assured = true;

            if (r[1].equalsIgnoreCase("n")) narc = false;
            if (r[2].equalsIgnoreCase("f")) makes = true;
            if (eGroup.verbose) msg.setMsgText("retries: " + retry);

        break;


        case 'l' :
            String[] l = iUtil.stringToArray(value, ',', 2, true);
            log = l[0];
            alog = l[1];
            if (eGroup.verbose) msg.setMsgText("log: " + value);
        break;

			case 'q' :
        // -q: queue name, then the name of a Ctrl class in a fixed package, built with the third
        // field as its single string argument when given; n in the fourth field turns on name
        // prefixes.
        String[] g = iUtil.stringToArray(value, ',', 4, true);
        if (g[0].length() > 0) cqname = g[0];
        try {
		        if (g[1].length() > 0) {
                if ( g[2].length() > 0 ) {
                    Class[] arg = new Class[1];
                    arg[0] = g[2].getClass();

                    iCtrl = (Ctrl)Class.forName("efclient.bin." + g[1]).getConstructor(arg).newInstance(new Object[] {g[2]});
                  } else
                    iCtrl = (Ctrl)Class.forName("efclient.bin." + g[1]).getConstructor().newInstance();
                  if (g[3].equals("n")) xname = true;
              }
		        } catch (Exception ecl) {
              if (eGroup.verbose) msg.setMsgText(ecl.toString());
          }
        break;

        case 'm' :

          // -m: an optional leading n turns on success notices, then come SMTP host, sender,
          // recipients (defaulting to the sender) and further recipients, joined by commas.
          String[] email1 = iUtil.stringToArray(value, ',', 4, true);

          j = 0;

          if (email1[0].equalsIgnoreCase("n")) {
              mnote = true;
              j = 1;
          }

          emsmtp = email1[j];
          emfr = email1[j+1];
          emto = email1[j+2].length() == 0 ? email1[j+1] : email1[j+2];
          for (int n = j+3; n < email1.length; n++)
              emto = emto + "," + email1[n];

          if (eGroup.verbose) msg.setMsgText("mail: " + emsmtp + " " + emfr + " " + emto);
          break;

        // -n gives the sent name and makes the run a single assured pass.
        case 'n' :
            fxname = value;
            nobatch = assured = true;
            if (eGroup.verbose) msg.setMsgText("no batch");
        break;

        // -v: d for debug, 1 for embedded (non-console) use, 9 for minimal messages; a second
        // field names the error log, removed if it already exists.
        case 'v' :
          eGroup.verbose = true;
          try {

              if (value.length() > 0) {

                  String[] ext1 = iUtil.stringToArray(value, ',', 2, true);

                  if (ext1[0].equals("d")) debug = true;
                  if (ext1[0].equals("1")) console = false;
                  if (ext1[0].equals("9")) {
                      eGroup.verbose = false;
                      minverbose = true;
                  }
                  elog = ext1[1];
                  if (elog.length() > 0 && new File(elog).isFile())
                      iUtil.rmFile(new File(elog));
              }
           } catch (Exception ex) {}

        break;

        // -z names the zsec key file.
        case 'z' :
            zfi = value;
            zsec = true;
            ediSec = new EdiSecure();
            msg.setMsgText("login zsec: " + value);
        break;

        case 'A' :
        break;

			default :
                usage(getUsage(), true);
                return;
        }

    }

    if (log.length() > 0) {

          log = iUtil.setPath(log);
          iUtil.separatePath(log);
          String path = iUtil.filePath;
          String fn = iUtil.fileName;
          String p = iUtil.mkdirs(path);

          lG = new Log(p, fn);
    }

    if (alog.length() > 0) {

          String al = iUtil.setPath(alog);
          iUtil.separatePath(al);
          String path = iUtil.filePath;
          String fn = iUtil.fileName;
          String p = iUtil.mkdirs(path);

          lGc = new Log(p, fn);
    }

    if (spoolp.length() > 0) {

        spoolp = iUtil.setPath(spoolp);
        if (spoolp.charAt(spoolp.length()-1) != File.separatorChar)
            spoolp = spoolp + File.separator;
        iUtil.separatePath(spoolp);
        spoolp = iUtil.mkdirs(iUtil.filePath);
    }

    // Batch without -a takes assured mode from the caller.
    if (batch && !assured)
        assured = msg.isAssured();

    // The base properties file is looked for in the -b directory, then in the directory from
    // iO.initVars, then in the working directory, which gets a properties subdirectory unless its
    // path contains forward or prop past its first character.
    String pPath = "";
    if (pDir.length() > 0) {
        if (pSub.length() > 0)
            pPath = iUtil.mkdirs(pDir + pSub + "/") + pFile;
        else
            pPath = iUtil.mkdirs(pDir) + pFile;
    } else {
        String[] var = iO.initVars();
        String vDir = var[0] + var[1];
        if (vDir.length() > 0)
            pPath = vDir + pFile;
        else {
            String wDir = iO.pwd();
            int l = wDir.indexOf("forward");
            int m = wDir.indexOf("prop");
            if (l <= 0 && m <= 0)
                pPath = iUtil.mkdirs(wDir + "properties/") + pFile;
            else
                pPath = wDir + pFile;
        }
    }

    if (pPath.length() > 0) {
        iUtil.separatePath(pPath);
        String bDir = iUtil.filePath;
        String bFile = iUtil.fileName;
        base = iO.initBase(bDir, bFile, "");

        eMbg.initSeq(iO);
    } else
        base = iO.initBase(null, pFile, "");

    if (hostsArg.length() > 0) {
        setHosts(hostsArg);
    }

    if (eGroup.verbose)
        msg.setMsgText("base: " + base[0]);

    if (console && eGroup.verbose)
        msg.setConsole(true);

    msg.setMsgText("");

    if (callback) {
        if (log.length() == 0) {
            usage("error: log path is needed for call back", true);
            return;
        }
        iUtil.separatePath(log);
    }

    // Secure mode needs a key directory, taken from the log path when none is set.
    if (secure) {
        if (log.length() < 1 && secPath.length() < 1) {
            usage("error: security path is needed for security", true);
            return;
        }

        if (secPath.length() < 1)
            secPath = log;
        iUtil.separatePath(secPath);

    }

    // Extents default to 20-megabyte pieces.
    if (extent && extsz == 0) extsz = 20;

    if (secure) {
        if (iUtil.filePathIsRoot) {
            usage("error: log path cannot be the root directory", true);
            return;
        }
        secPath = iUtil.filePath;
        ediSec = new EdiSecure();

        if (!ediSec.isSecure(encSize)) {
            usage("error: secure size must be 128 or 192 or 256:" + encSize, true);
            return;
        }

        if (secVer != 1) {
            usage("error: secure version must be 1", true);
            return;
        }

        if (oorig.equals("")) {
            usage("error: -o origin required for security", true);
            return;
        }
    }

    eGroup.version = version;

    if (host == "" || !procSet) {
          usage("error: (-h) (-p) host and process are required", true);
          return;
    }

    if (log.length() > 0) {
        iUtil.separatePath(log);
        if (iUtil.fileName.equals("")) {
            usage("error: log file name is missing", true);
            return;
        }

        if (iUtil.filePathIsRoot) {
            usage("error: log path can not be root", true);
            return;
        }
    }

    // With only a receive directory the run receives; a reply directory always means sending.
    if (sendPath.length() == 0 && recvPath.length() != 0)
          receive = true;

    if (rplyPath.length() > 0)
         receive = false;

    if (!receive) {

        // Send poll rate: a defined rate below 4 becomes the file readiness wait with rate 10; no
        // defined rate gives 20.
        if (plrateDefined) {
            if (plrate < 4) {
                fwait = plrate;
                plrate = 10;
            }
        } else plrate = 20;

        // A wildcard name without -j splits into send directory and filter.
        if (fname.indexOf("*") > -1) {
            iUtil.separatePath(fname);
            if (sendPath.length() == 0) {
                fname = iUtil.fileName;
                sendPath = iUtil.filePath;
                iUtil.separatePath(sendPath);
                sendPath = iUtil.mkdirs(iUtil.filePath);
            }
        }

        filfilt = fname;

        if (fname == "" && !batch) {
            usage("error: (-f) file is required for send", true);
            return;
        }

        if (fname == "" && batch) {
            usage("error: (-f) file name filters are required for  batch send", true);
            return;
        }

        if (sendPath == "" && recvPath == "" && batch) {
            usage("error: (-j) (-k) send path and archive path are required for batch send", true);
            return;
        }

        // Batch directories must be non-root directories; with f in -a they are created first.
        if (batch) {
            rname = false;

            if (makes) sendPath = iUtil.mkdirs(sendPath);

            if (iUtil.separatePath(sendPath) || iUtil.filePath.equals(""))
                usage("error: send path is not a directory", true);
            if (iUtil.filePathIsRoot)
                usage("error: send path can not be root", true);
            sendPath = iUtil.filePath;

            if (makes) recvPath = iUtil.mkdirs(recvPath);

            if (iUtil.separatePath(recvPath) || iUtil.filePath.equals(""))
                usage("error: archive path is not a directory", true);

            if (iUtil.filePathIsRoot)
                usage("error: archive path can not be root", true);

            recvPath = iUtil.filePath;
        }

        if (rplyPath.length() > 0) {
            if (makes) rplyPath = iUtil.mkdirs(rplyPath);

            if (iUtil.separatePath(rplyPath) || iUtil.filePath.equals(""))
                usage("error: reply path is not a directory", true);

            rplyPath = iUtil.filePath;
        }

    }

    // A listen address must resolve and becomes the local bind address when -u gave none.
    if (!eGroup.listenAddr.equals("")) {
        try {
            if ( InetAddress.getByName(eGroup.listenAddr) != null ) {
                if ( localAddr.length() == 0 ) localAddr = eGroup.listenAddr;
            } else
                usage("error: (-t) local loopback address is not supported", true);
        } catch (Exception e) {
            usage("error: (-t) local address is invalid " + eGroup.listenAddr, true);
        }
    }

    if (receive) {
          ebcout = false;

          // An assured batch receive uses listen port 0.
          if (!nobatch && assured) eGroup.listenPort = "0";

          if (recvPath == "" && batch) {
              usage("error: (-k) receive path is required for batch receive", true);
              return;
          }
          if (batch) {
              eGroup.listen = true;
              if (makes) recvPath = iUtil.mkdirs(recvPath);

              if (iUtil.separatePath(recvPath) || iUtil.filePath.equals(""))
                  usage("error: receive path is not a directory", true);
              if (iUtil.filePathIsRoot)
                  usage("error: receive path can not be root", true);
              recvPath = iUtil.filePath;
          }
          // Callback mode needs batch receive and a receive process.
          if (callback) {
              if (!batch) {
                    usage("error: (-c) end to end callback mode is only for batch receive", true);
                    return;
              }
              if (rprc.equals("")) {
                  usage("error: (-c) end to end callback requires a receive process", true);
                  return;
              }
          }
    }

    if (extent && !batch && !receive) {
        usage("error: -k and -j required for extents", true);
        return;
    }

    if (extent && callback ) {
        usage("error: callback mode is not allowed for extents", true);
        return;
    }

    // Alias and copy modes need an existing alias file, opened as translation tca.
    if (ali || cpy) {
        if (!new File(alias).isFile()) {
            usage("error: (-d{a or c},) alias file not found:" + alias, true);
            return;
        }
        if (tca > -1) iMt.closeTrans(tca);
        tca = iMt.setTrans(alias);
    }

    // Without -z, an origin .zky file found under the base directory turns on zsec and raises
    // wait.
    if (zsec && zfi.length() == 0) {

        String[] b = new Copy().arrayCopy(iO.initBase(base[0], iUtil.makeAN(oorig) + ".zky", ""));
        if (b[1].length() > 0) {
            if (debug) tX.text("b[1]" + b[1],true,null);
            zfi = b[1];
            zsec = true;
            wait = true;
            ediSec = new EdiSecure();

        } else
            zsec = false;
    }

    // With an alias directory file, the host name is translated through it.
    if (aliasd.length() > 0 && new File(aliasd).isFile())
        host = tranAddr("host", host);

    // Initial host and time lists are loaded from the base file.
    String[][] h = new String[1][];
    h[0] = new String[2];
    iMt.hproc(base[1], "", "", h);
    hlist = h[0][0];
    tlist = h[0][1];

  }

public void setRecfil(final boolean b) {
    recfil = b;
}

public void setRqname(final String s) {
   rqname = s;
}

/**
 * Prepares fname for sending: waits until it is ready, optionally copies it to the spool directory
 * and sends the copy, records size and decFlen, converts EBCDIC, and in secure mode encrypts it
 * into sendPath + bsnm + _encx with a fresh per-file key and IV, size then becoming the encrypted
 * length. In extent mode crc is the checksum of the file actually sent; otherwise crc is 0.
 * Failures clear good.
 */
public void setSendFile(final String bsnm) {
    DataInputStream iFile = null;
    byte[] inbuff = new byte[4096];
    long tc = 0;
    long fj = 0;
    int fi = 0;

    String sfn = fname;
    efnm = fname;
    secf = "";

    try {

        iUtil.isFileReady(fname, fwait);

        spoolf = "";
        if (spoolp.length() > 0) {
            iUtil.separatePath(fname);
            spoolf = spoolp + iUtil.fileName;
            // If the spool copy fails, the original file is sent.
            if (iUtil.copyFile(fname,spoolf)) {
                efnm = spoolf;
                sfn = spoolf;
            } else
               spoolf = "";
        }

        size = decFlen = new File(efnm).length();
        ebcdic = ebcout;
        if(ebcauto)
           ebcdic = eBcd.isEbcdic(fname);

        if (ebcdic)
              sfn = ebcAsci(bsnm);

        // msgTop is read from the plain file before it is encrypted.
        if (good && secure) {

             msgTop = getMsgTop(efnm);

                iV = new Copy().arrayCopy(ediSec.getIv());
                iK = new Copy().arrayCopy(ediSec.getKey(encSize));
                secf = sendPath + bsnm + "_encx";
                sfn = secf;

                Vector dv = ediSec.encData(efnm, secf, new Copy().arrayCopy(iV), new Copy().arrayCopy(iK));
                if (((Boolean)dv.elementAt(0)).booleanValue() == false) {
                    good = false;
                    return;
                }

                size = ((Long)dv.elementAt(1)).longValue();
                good = isOutFile(secf);
        }

        // The checksum covers sfn, the converted or encrypted file when one was made.
        if (good && extent) {
            PRZ24 crc24 = new PRZ24();
            FileInputStream fInput1 = new FileInputStream(sfn);
            iFile = new DataInputStream(new BufferedInputStream(fInput1));

            tc = new File(sfn).length();

            while (fj < tc) {

                fi = iFile.read(inbuff);
                fj+=fi;

                crc24.update(new Copy().arrayCopy(inbuff),0,fi);
            }

            iFile.close();

            crc = crc24.getValue();
            return;
        }

        crc = 0;

    } catch (Exception ex) {
        try{
            iFile.close();
        } catch (Exception exf) {}
        good = false;
    }
}

public void setTname(final String s) {
   tname = s;
}

/**
 * Saves the zsec key list to path; a failure is printed with the list size instead of being
 * thrown.
 */
public void setZp(final String path, final Vector zp) {

    try {
        iO.setObjectFile(path, zp);
    } catch (Exception ex) {
        tX.text("setZp:" + path + ":" + ex.toString(),true,null);
		if (zp == null)
            tX.text("setZp v is null",true,null);
		if (zp != null)
            tX.text("setZp v:" + Integer.toString(zp.size()),true,null);
	}

}

/**
 * Translates b through the alias directory table under key s1, returning b unchanged when no table
 * is open or no third column is found.
 */
public String tranAddr( String s1, String b) {
    if (tc < 0) return b;
    String[] trc = iMt.getTrans(tc, "alias", s1, b);
    if (trc.length > 2) b = trc[2];
    return b;
}

/**
 * Reports a failure: the message with local address, origin and time goes to msg when eAdd and
 * always to the mail list emv, the main log gets the bare message, and good is cleared, which is
 * how most methods here signal failure.
 */
public void usage(final String s, final boolean eAdd) {

    String t = s+":"+localAddr+":"+(orig == null ? "" : orig)+":"+eMbg.getDate("yyyyMMdd.HHmmss");
    if (console) msg.setConsole(true);

    if (eAdd)
        msg.setMsgText(t);
    emv.addElement(t);

    iUtil.getCrnl();

    good = false;
    if (lG != null) lG.writeLog(s);

}

/**
 * Writes to the main log and flushes it.
 */
public void writeLog(final String s) {
    writeLog(s, 1);
}

/** Writes to the main log (1) or the second log (2). */
protected synchronized void writeLog(final String s, final int index) {
    if (index == 1 && lG != null) {
        lG.writeLog(s);
        lG.flushLog();
    }
    if (index == 2 && lGc != null) {
        lGc.writeLog(s);
        lGc.flushLog();
    }
}

/**
 * Runs received-file processes in order on its own thread: addProc stores each argument array as
 * one CSV line followed by its message object, and run() takes pairs off the front, calls runProc,
 * then closes the message. stop() waits until the queue is empty, then drops it and ends the loop.
 */
public class ProcQueue implements Runnable {

    boolean cont = true;
    Vector v = new Vector();
    SndEdisend p = null;

    public ProcQueue(final SndEdisend p) {
        this.p = p;
    }

    public boolean end() {
        stop();

        return true;
    }

    public void run() {
        try {

            Thread.sleep(50);

            // The loop keeps going while entries remain, even after cont is cleared.
            while (cont || v.size() > 0) {

                 // entries come in pairs of csv line and message
                 while (v.size() > 1) {

                     String s = (String)v.elementAt(0);
                     String[][] g = new String[1][];

                     iUtil.getCsv(s, g);

                     EdiSendEMsg e = null;
                     if (v.size() > 1) {
                         e = (EdiSendEMsg)v.elementAt(1);
                         v.removeElementAt(0);
                         v.removeElementAt(0);
                     }

                     // The CSV line is parsed back into the argument array runProc expects.
                     if (g != null) p.runProc(g[0], e);
                     e.closeAll();
                 }

                 if (cont)
                    Thread.sleep(50);
            }
       } catch (Exception exf) {}

       v = null;
    }

    public boolean run(final String s) {
        run();
        return true;
    }

    public void stop() {
        try {
             // Waiting for the queue to drain lets queued files be processed before the loop ends.
             while (v != null && v.size() > 0)
                 Thread.sleep(50);
          } catch (Exception exf) {}
          v = null;
          cont = false;
    }

    public void addProc(final String[] a, final EdiSendEMsg e) {
        v.addElement(iUtil.setCsv(a));
        v.addElement(e);
    }

}

/**
 * Purges the archive directory on its own thread, started only for batch sends with a day count:
 * every 360 seconds (1800 × 200 ms) it has getFiles write a list of recvPath files matching the
 * send filter, with fdays among the options, then reads the names back and deletes each one.
 * stop() clears cont and waits until run has finished.
 */
public class FileClearer implements Runnable {

    volatile boolean cont = true;
    volatile boolean more = false;

    public void run() {

        if (fdays < 1) return;

        try {
            more = true;
            Thread.sleep(600);

            while (cont) {
                // The list file name includes the current time so each pass uses a fresh file.
                String lstf = "seimarcf" + System.currentTimeMillis() + ".lst";
                String[] s = new String[] {filfilt,lstf,null};
                String[] sfilt = new String[] {"_idx","_vct"};
                int[] ni = new int[] {-1,fdays,0,-1};
                boolean[] bo = new boolean[] {true,true,false};
                iUtil.getFiles(recvPath,s,sfilt,ni,bo,null);

                FileVect vect1 = null;
                String fn = "";

                try {

                    vect1 = new FileVect();
                    vect1.create("seim_" + Long.toString(System.currentTimeMillis()) + "_arcf_ebcx", 1);

                    iO.readInputFileBytes(lstf,vect1,0);

                    for (int x = 0; x < vect1.size(0); x++) {
                        fn = new String(vect1.read(x, 0));
                        if (fn.length() > 0)
                            iUtil.rmFile(new File(recvPath + fn));
                    }
                } catch (Exception ex) {}

                iUtil.rmFile(new File(lstf));
                vect1.clear();

                // The sleep is split into 200 ms steps so stop() takes effect quickly.
                for (int x = 0; x < 1800 && cont; x++)
                    Thread.sleep(200);
            }
        } catch (Exception exf) {}
        more = false;
    }

    public boolean run(final String s) {
        run();
        return true;
    }

    public boolean end() {
        stop();

        return true;
    }

    public void stop() {
        cont = false;
        try {
            while (more) Thread.sleep(50);
        } catch (Exception exf) {}
    }

}

/**
 * Stops the batch loop when the -g stop file appears: every 12 seconds (60 × 200 ms) it checks for
 * the file and, on finding it, removes it and sets msg.stopEdiSend. Without a stop file the loop
 * never runs. stop() waits until run has returned.
 */
public class StopWatcher {

    volatile boolean cont = true;
    volatile boolean more = false;

    public void run() {

        if (stopf.length() == 0) cont = false ;

        try {
            more = true;

            while (cont && !msg.stopEdiSend) {

                for (int x = 0; x < 60 && cont; x++) {
                      if (x == 0) {
                            File iStop = new File(stopf);
                            if (iStop.isFile()) {
                                iUtil.rmFile(iStop);
                                msg.stopEdiSend = true;
                                cont = false;
                            }
                      }
                      if (!msg.stopEdiSend) Thread.sleep(200);
                }
            }
        } catch (Exception exf) {}
        more = false;
    }

    public boolean run(final String s) {
        run();
        return true;
    }

    public boolean end() {
        stop();

        return true;
    }

    public void stop() {
        cont = false;
        try {
            while (more) Thread.sleep(50);
        } catch (Exception exf) {}
    }

}



}
