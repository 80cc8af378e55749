package melrofen.util;

import java.io.RandomAccessFile;

/**
 * Sliding window over a file. buf starts at file position dlen and is refilled as reading nears
 * its end, keeping backlen bytes behind the current byte.
 */
public class FileBuffer {

  Txt tX = new Txt();
  Rfile rfi = new Rfile();

  String name = "";

  RandomAccessFile src = null;
  boolean open = false;

  long rl = 0;   // read length
  long len = 0;   // file length
  long lx = 0;   // last requested position read index

  public byte[] buf = new byte[0];
  /**
   * read() only sets this on a refill, to the old cpos minus backlen. Callers clear it.
   */
  public int rpos = 0;   // release buf[0 .. rpos-1] for GC

  long dlen = 0;   //    "absolute" position for src.read() seek
  int cpos = 0;   // current position in buf[]  for temp use
  long off = 0;
  long ox = 0;   // current buf[] offset "absolute" file position

  int buflen = 0; // read ahead for tx processing
  int backlen = 0; // keep about this much as we leave current buf

  int readahead = 0; // trigger temp buf[] expansion

  public FileBuffer() { // default init()
    buflen = 8096;
    backlen = 160;
    readahead = 256;
  }

  public void close() {

    if (!open)
      return;

    try {
      src.close();
    } catch (Exception e1) {
    }
    open = false;
  }

  /**
   * Always restarts at file position 0. An empty file opens with a zero-length buf, and setRead
   * then returns -1 at once.
   */
  public boolean init(String name) {
    this.name = name; // save name

    close(); // just in case, make sure that earlier init() closed

    // retry opening the file up to 12 times
    int loop = 0;
    // Each failure sleeps 60 ms, so a file that never opens costs about 720 ms before false is
    // returned.
    for ( ; loop < 12 && !open; ++loop) {
      int ok = 0;
      try {
        src = rfi.getRaf(name,false);
        ++ok; // src was opened and must be closed on failure

        len = src.length();
        rl = (len > buflen) ? buflen : len; // read length
        buf = new byte[(int) rl];

        src.readFully(buf);

        lx = 0;
        dlen = 0;
        cpos = 0; // buf[0] is stuffed
        off = rl; // stuffed up to this file position
        ox = 0; // buf[0] is (long)0
        open = true;

        if (loop > 0) {
          tX.text("FileBuffer.init OK: " + Integer.toString(loop) + " " + name, true, null);
        }

      } catch (Exception ce) {
        tX.text("FileBuffer.open: " + Integer.toString(loop) + " " + ce.toString(), true, null);
        try {
          if (ok > 0)
            src.close();
        } catch (Exception ce1) {
        }
        try {
          Thread.sleep(60);
        } catch (Exception ce2) {
        }
      }
    }
    return open;
  }

  /**
   * Sizes are stored first because init(name) uses buflen for the first fill.
   */
  public boolean init(String file, int buflen, int backlen, int readahead) {
    this.buflen = buflen;
    this.backlen = backlen;
    this.readahead = readahead;
    return init(file);
  }

  public static void main(String[] args) { // test routine

    FileBuffer fb = new FileBuffer();

    try {
      if (fb.init(args[0], 1024, 160, 256)) {

        int c = 0;

        int tc = 0;
        byte[] ch0 = new byte[1];

        int ot = 32768;
        byte[] tbuf0 = new byte[ot];
        int ot0 = 0; // init trace len

        String s = "";

        int last = 0;
        for ( ; (c = fb.setRead()) > -1; ) {

          if (fb.rpos > 0) { // test release to GC
            int lo = last;
            last = fb.rpos;
            fb.tX.text("orig last:" + Integer.toString(lo) + " last:" + Integer.toString(last)
                + " rpos:" + Integer.toString(fb.rpos), true, null);
            fb.rpos = 0;
          }

          ch0[0] = fb.buf[c]; // for test only, fb.buf is global

          int i = ch0[0] & 0xFF;
          if (i >= 0x20 && i <= 0x7e)
            s = new String(ch0); // valid char
          else s = "(" + Integer.toString(i) + ")";
          fb.tX.text("k:" + Integer.toString(++tc) + ":c:" + Integer.toString(c) + ":" + Integer.toString(fb.rpos) + ":" + s,true, null);

          if (fb.buf[c] == '\r') { // optional, '\n' may follow also
            fb.tX.text("lnA:" + new String(tbuf0, 0, ot0), true, null);
            ot0 = 0;
          } else if (fb.buf[c] == '\n') {
            // The c != 0 test keeps buf[c - 1] in range. After a refill the prior byte is still
            // present because backlen bytes are kept.
            if (c != 0 && fb.buf[c - 1] == '\r') {
              // line was already ended by the preceding '\r'
            } else {
              fb.tX.text("lnB:" + new String(tbuf0, 0, ot0), true, null);
              ot0 = 0;
            }
          } else { // buf not EOL
            tbuf0[ot0++] = fb.buf[c];
            // Lines longer than 32768 bytes are emitted in chunks.
            if (ot0 == ot) {
              fb.tX.text("lnC:" + new String(tbuf0, 0, ot0), true, null);
              ot0 = 0;
            }
          }
        } // ch=read() loop

        if (ot0 > 0) { // unfinished dangle
          fb.tX.text("lnD:" + new String(tbuf0, 0, ot0),true, null);
        }
      }

    } catch (Exception eE1) {
    }
    fb.close();
  }

  public boolean read() {

    boolean res = false;
    try {

      // lx - ox is the bytes consumed since the last call, so cpos tracks file position ox. The
      // first call leaves cpos at 0.
      cpos += (lx - ox);
      ox = lx; // update buffer file position

      // check if buffer is too small or too much getting in the front
      if (buf.length - cpos < readahead && off < len) {

        rl = (len - off > buflen) ? buflen : len - off; // never readFully() past EOF

        // The new buf[0] lies backlen bytes before the current byte, which needs cpos >= backlen.
        dlen += cpos - backlen; // cur abs-pos minus back length

        byte[] tmp; // need tmp to sync off to actual bytes stuffed

        tmp = new byte[(int) (rl + backlen)];
        off = dlen + tmp.length; // increase by actual attempted length

        // Example with len 10000, buflen 8096, backlen 160, readahead 256: refill at cpos 7841
        // gives dlen 7681, rl 1904, off 9745. With 255 bytes left, tmp grows to 2319 = len - dlen.
        if (len - off < buflen + 1) { // last fill-up
          tmp = new byte[(int) (rl + backlen + len - off)];
          off = len; // all done with this file; view rest through buf[]
        }

        src.seek(dlen);
        src.readFully(tmp);

        buf = tmp; // buf[] gets leftover backlen + new data

        rpos = cpos - backlen; // release for GC
        // The current byte now sits at buf[backlen], e.g. file position 7841 at buf[160].
        cpos = backlen;

      }
      // Any exception skips this, so setRead returns -1.
      ++lx;
      res = true;
    } catch (Exception e2) {
      tX.text("FileBuffer.read:" + e2.toString(), true, null);
    }
    return res;
  }

  /**
   * Returns the buf index of the next byte, or -1 at end of file or on failure. buf may be
   * replaced on any call, so index the current buf, not a saved reference.
   */
  public int setRead() {
    int res = -1;
    if (lx < len) {
      if (read())
        res = cpos;
    }
    return res;
  }

  // test routine

  public void test(String file) {

    if (init(file, 1024, 160, 256)) {

      int c = 0; // buf[c]
      int tc = 0; // spew trace count
      int ot = 4096;
      byte[] tbuf = new byte[ot];
      int tb = 0; // tb beg

      while ((c = setRead()) > -1) {

        tX.text("c:" + Integer.toString(c) + " tc:" + Integer.toString(tc), true, null);
        if (c < tc) { // out of sync,
          tX.text("++A+" + new String(tbuf, 0, tc),true, null); // wrap it
          tb = c;
          tc = 1;
        }

        tX.text("lc:" + Integer.toString(tb) + " c:" + Integer.toString(c),true, null);

        System.arraycopy(buf, tb, tbuf, 0, c - tb + 1);
        ++tc;

      }

      tX.text("++B+" + new String(tbuf, 0, tc),true, null); // wrap it
      close();
    }
    return;
  }
}
