package melrofen.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Sdat is a keyed data store kept in three files:
 * an index file (.sdx), a data file (.sdd) and a saved key hash (.sdh).
 * <p>
 * Updates append new records; replaced and deleted records are flagged
 * inactive and dropped by compress(). When constructed with a backup path,
 * the index and data files are restored from the backup files if the
 * previous session was not closed (the "_open" marker file still exists).
 * <p>
 * <pre>
 * functional: implementation
 * open:      open indx and data files as RandomAccessFile
 * close:     close rafs, save key hash
 * update:    writes data record; writes indx record; adds to hashtable
 * get:       reads hashtable; seeks indx record; reads indx record;
 *              seeks data entry pointer; reads data record;
 *              returns data as String
 * delete:    reads hashtable; seeks indx record;
 *              writes false to indx/data record flag;
 *              keeps the key in the hashtable for isDeleted and unDelete
 * isDeleted: reads hashtable; seeks indx record; reads indx record;
 *              returns true if record deleted
 * compress:  rewrites indx/data files without inactive records
 * setLg(Log) sets a logger for error writing
 * updateFile: stores the contents of a file as data.
 *
 * physical: layout of idx and data table files
 * ---------------------------------------------
 *  idx: ( each idx record is xlen bytes long, padded with spaces.)
 * |  active flag boolean              | false when deleted
 * |  data pointer long                | seek pointer to data entry
 * |  key                              | UTF String
 *  data:
 * |  active flag boolean              | false when deleted or replaced
 * |  key                              | UTF String
 * |  data length                      | int
 * |  data                             | bytes
 * ---------------------------------------------
 * java: Sdat data = new Sdat(String dname, int xlen, boolean write);
 * </pre>
 */
public class Sdat {
  boolean write = true;
  boolean open = false;
  /**
   * Set by process or procCmp on failure; the public methods then call reset() and retry once.
   */
  boolean reset = false;
  /**
   * Cleared by any error; copyb() does nothing while it is false.
   */
  boolean ok = true;
  boolean ini = false;
  int xlen = 120; // index record length
  long thold = 0; // compress when a file grows beyond this length
  long hold = 0; // amount added to the file length to get thold
  long mtc = 0;
  String dname = null;
  String dath = null;
  String datx = null;
  String datf = null;
  String cdatx = null;
  String cdatf = null;
  /**
   * Maps each key to the byte offset, as an Integer, of its latest index record. Deleted keys stay
   * in it until compress.
   */
  Hashtable keyH = null;
  RandomAccessFile indxF = null;
  RandomAccessFile dataF = null;
  Util iUtil = new Util();
  Txt tX = new Txt();
  Io iO = new Io();
  Rfile rF = new Rfile();
  Log lG = null;
  /**
   * Holds xlen spaces after init(), used to pad index records.
   */
  byte[] pd = new byte[0];

  /**
   * constructor. */
  public Sdat() {
  }

  /**
   * constructor.
   * @param dname base path of the database files
   * @param xlen length of an index record.
   * @param write false when db is read only.
   */
  public Sdat(String dname, int xlen, boolean write) {
    dath = dname + ".sdh"; // hash table file extension
    datx = dname + ".sdx"; // indx file extension
    datf = dname + ".sdd"; // data file extension
    iUtil.separatePath(dname);
    this.dname = iUtil.fileName;
    this.xlen = xlen;
    this.write = write;
    init();
  }

  /**
   * constructor.
   * @param dname base path of the database files
   * @param xlen length of an index record.
   * @param write false when db is read only.
   * use this constructor when using the copyb() backup method.
   * @param cdname is the base path for the copy backup files.
   */
  public Sdat(String dname, int xlen, boolean write, String cdname) {
    dath = dname + ".sdh"; // hash table file extension
    datx = dname + ".sdx"; // indx file extension
    datf = dname + ".sdd"; // data file extension
    cdatx = cdname + ".sdx"; // indx file extension
    cdatf = cdname + ".sdd"; // data file extension
    iUtil.separatePath(dname);
    this.dname = iUtil.fileName;
    this.xlen = xlen;
    this.write = write;
    init();
  }

  /**
   * constructor.
   * @param dname base path of the database files
   * @param write false when db is read only.
   * xlen is determined by searching the index file for a 1 or 0 byte from offset 16
   */
  public Sdat(String dname, boolean write) {
    dath = dname + ".sdh"; // hash table file extension
    datx = dname + ".sdx"; // indx file extension
    datf = dname + ".sdd"; // data file extension
    iUtil.separatePath(dname);
    this.dname = iUtil.fileName;
    this.write = write;
    // These locals shadow the fields ok and pd. The field pd stays empty until init() sizes it to
    // xlen.
    boolean ok = false;
    File cfile = new File(datx);
    if (cfile.isFile()) {
      // Offset 16 is past the flag, data pointer and UTF length of the first index record (bytes 0
      // to 10). The first 0 or 1 byte found after it is taken as the active flag of the second
      // record, and its offset as the record length. Padding bytes are spaces (32), so they never
      // match. A length detected this way is never below 16.
      byte[] pd = Base64.readBytes(cfile);
      // set x len
      for (int i = 16; i < pd.length; i++) {
        int ich = pd[i] & 0xFF;
        if (ich == 1 || ich == 0) {
          xlen = i;
          ok = true;
          i = pd.length; // break out of for loop
        }
      }
      // With a single index record no second flag is found, so the whole file length becomes the
      // record length. An empty or absent index file leaves the default of 120.
      if (ok == false && pd.length > 0) {
        xlen = pd.length;
      }
    }
    init();
  }

  /**
   * constructor.
   * @param dname base path of the database files
   * @param write false when db is read only.
   * @param cdname is the backup/copy files base path.
   * xlen is determined by searching the index file for a 1 or 0 byte from offset 16
   */
  public Sdat(String dname, boolean write, String cdname) {
    dath = dname + ".sdh"; // hash table file extension
    datx = dname + ".sdx"; // indx file extension
    datf = dname + ".sdd"; // data file extension
    cdatx = cdname + ".sdx"; // indx file extension
    cdatf = cdname + ".sdd"; // data file extension
    iUtil.separatePath(dname);
    this.dname = iUtil.fileName;
    this.write = write;
    boolean ok = false;
    File cfile = new File(datx);
    if (cfile.isFile()) {
      // Same record length detection as in Sdat(String, boolean).
      byte[] pd = Base64.readBytes(cfile);
      // set x len
      for (int i = 16; i < pd.length; i++) {
        int ich = pd[i] & 0xFF;
        if (ich == 1 || ich == 0) {
          xlen = i;
          ok = true;
          i = pd.length; // break out of for loop
        }
      }
      if (ok == false && pd.length > 0) {
        xlen = pd.length;
      }
    }
    init();
  }

  /**
   * joins a String array to a string separated by chr.
   */
  public String appnd(String[] sts, char chr) {
    String s0 = "";
    // An empty array throws on sts[0], so "" is returned.
    try {
      s0 = sts[0];
      for (int i = 1; i < sts.length; i++) {
        s0 = s0 + chr + sts[i];
      }
    } catch (Exception e) {
    }
    return s0;
  }

  /**
   * closes the database and removes its files.
   */
  public void clear() {
    process(false, false, null, null, false, false, false, null, 2);
  }

  private void clearb() {
    File cfile = new File(dath);
    iUtil.rmFile(cfile);
    cfile = new File(datx);
    iUtil.rmFile(cfile);
    cfile = new File(datf);
    iUtil.rmFile(cfile);
  }

  /**
   * close database closeb() method.
   */
  public void close() {
    if (open) {
      process(false, false, null, null, false, false, false, null, 1);
    }
  }

  /**
   * The files are synced and closed and keyH saved before the _open marker is removed. An
   * interruption before that point leaves the marker, and the next open restores from the backup.
   */
  private void closeb() {
    open = false;
    try {
      try {
        indxF.length();
        indxF.getFD().sync();
      } catch (Exception sync0) {
      }
      indxF.close();
    } catch (Exception e1) {
    }
    try {
      try {
        dataF.length();
        dataF.getFD().sync();
      } catch (Exception sync0) {
      }
      dataF.close();
    } catch (Exception e1) {
    }
    saveb();
    try {
      if (write && datf != null) {
        String dstr = datf + "_open";
        File ofile = new File(dstr);
        iUtil.rmFile(ofile);
      }
    } catch (Exception e) {
    }
  }

  /**
   * compresses the database, dropping inactive records.
   * sets reset on error.
   */
  public void compress() {
    // sort move over deleted data idx and datf
    if (write == false) {
      return;
    }
    // Threshold 0 makes process compress whenever either file is non-empty.
    thold = 0; // always compress
    process(false, false, null, null, true, false, false, null, 0);
  }

  /**
   * compresses the database when a file is longer than the threshold.
   * @param thold amount added to the file length after a compress to get the next threshold
   * sets reset on error.
   */
  public void compress(long thold) {
    // sort move over deleted data idx and datf
    if (write == false) {
      return;
    }
    // The parameter thold is stored in hold, and the field this.thold is seeded only when it is 0.
    // Later calls keep the threshold set after the last compress. For example, compress(500000) on
    // a new database compresses once a file passes 500000 bytes. After that it waits until a file
    // is 500000 bytes longer than it was after that compress.
    hold = thold;
    try {
      if (this.thold == 0) {
        this.thold = hold;
      }
    } catch (Exception e1) {
    }
    process(false, false, null, null, true, false, false, null, 0);
  }

  /**
   * compresses the database when a file is longer than the threshold.
   * @param thold amount added to the file length after a compress to get the next threshold
   * @param inFileName file used to stage entry data during the compress
   * sets reset on error.
   */
  public void compress(long thold, String inFileName) {
    // sort move over deleted data idx and datf
    if (write == false) {
      return;
    }
    hold = thold;
    try {
      if (this.thold == 0) {
        this.thold = hold;
      }
    } catch (Exception e1) {
    }
    process(false, false, null, null, true, false, false, inFileName, 0);
  }

  /**
   * compresses the database when a file is longer than the threshold.
   * @param inFileName file used to stage entry data during the compress
   * sets reset on error.
   */
  public void compress(String inFileName) {
    // sort move over deleted data idx and datf
    if (write == false) {
      return;
    }
    process(false, false, null, null, true, false, false, inFileName, 0);
  }

  /**
   * copy the database.
   * copies the index and data files to the backup files;
   * addNew true copies to the backup names ending in _new.
   */
  public void copy(boolean addNew) {
    if (addNew == false) {
      process(false, false, null, null, false, false, false, null, 3);
    }
    if (addNew == true) {
      process(false, false, null, null, false, false, false, null, 4);
    }
  }

  /**
   * copyb()
   */
  private void copyb(boolean addNew) {
    // copies datx&datf to cdatx&cdatf
    // writes to a _rename file, then renames it to the backup name
    boolean test = true;
    // Runs only with a backup path and while ok, so no backup is taken once an error has been
    // recorded.
    if (cdatf != null && ok) {
      RandomAccessFile ras = null;
      RandomAccessFile raso = null;
      long curs = 0;
      // Pass 0 copies the index file, pass 1 the data file.
      for (int m = 0; m < 2; m++) {
        try {
          ras = null;
          String astr = null;
          String bstr = null;
          if (m == 0) {
            ras = indxF;
            astr = datx;
            bstr = cdatx;
          } else {
            ras = dataF;
            astr = datf;
            bstr = cdatf;
          }
          int i = 0;
          curs = 0;
          long spos = 0;
          byte[] buf = new byte[65536];
          if (addNew) {
            bstr = bstr + "_new";
          }
          raso = null;
          File test1 = new File(astr);
          if (test1.canRead() == false) {
            tX.text("Sdat.copy cannot read:" + astr, true, null);
            // An unreadable source ends the whole copy, so the data file is not copied when the
            // index file cannot be read.
            return;
          }
          String rstr = bstr + "_rename";
          File tfile = new File(rstr);
          File cfile = new File(bstr);
          // The current position is saved and restored after the copy, because the copy seeks the
          // same RandomAccessFile that entry operations use.
          try {
            try {
              ras.length();
              ras.getFD().sync();
            } catch (Exception sync0) {
            }
            // get current position
            curs = ras.getFilePointer();
            if (tfile.exists()) {
              iUtil.rmFile(tfile);
            }
            raso = rF.getRaf(rstr, true);
            spos = 0;
            long omax = ras.length(); // read this amount
            ras.seek(0);
            // Copies in 64 KiB blocks, and the last block takes the remaining omax - spos bytes.
            // For example, 150000 bytes copy as 65536, 65536 and 18928.
            while (spos < omax) {
              if (omax - spos > 65536) {
                i = 65536;
                spos = spos + i;
                ras.readFully(buf);
                raso.write(buf, 0, i);
              } else {
                i = (int) (omax - spos); // read i amount
                ras.readFully(buf, 0, i);
                raso.write(buf, 0, i);
                spos = omax;
              }
            }
            try {
              raso.length();
              raso.getFD().sync();
            } catch (Exception sync0) {
            }
            raso.close();
            test = true;
          } catch (Exception e5) {
            tX.text("Sdat.copy a:" + e5.toString(), true, null);
            test = false;
            try {
              try {
                raso.length();
                raso.getFD().sync();
              } catch (Exception sync0) {
              }
              raso.close();
            } catch (Exception e6) {
              tX.text("Sdat.copy b:" + e6.toString(), true, null);
            }
          }
          // The backup name is replaced only after the _rename file has been written completely,
          // so a failed copy leaves the previous backup.
          if (test) {
            if (cfile.exists()) {
              iUtil.rmFile(cfile);
            }
            boolean test2 = tfile.renameTo(cfile);
            // When the rename fails, the _rename file is copied to the backup name instead.
            if (test2 == false) {
              iUtil.copyFile(tfile.getPath(), bstr, false, true);
            }
          }
          try {
            ras.seek(curs);
          } catch (Exception e6) {
            tX.text("Sdat.copy c:" + e6.toString(), true, null);
          }
        } catch (Exception e7) {
          tX.text("Sdat.copy e:" + e7.toString(), true, null);
          try {
            try {
              raso.length();
              raso.getFD().sync();
            } catch (Exception sync0) {
            }
            raso.close();
          } catch (Exception e8) {
          }
          try {
            ras.seek(curs);
          } catch (Exception e9) {
          }
        }
      }
    }
  }

  /**
   * copy the database.
   * copies to the backup names ending in _new.
   */
  public void copyNew() {
    copy(true);
  }

  /**
   * delete database record.
   * @param key key of entry to delete. The record stays in the files flagged as deleted.
   * On error the database is compressed and the delete is retried.
   */
  public boolean delete(String key) {
    if (write == false) {
      return false;
    }
    // Returns true when the key is in keyH. The record stays in both files with its flags false
    // until compress().
    String rstr = process(false, false, key, null, false, false, false, null, 0);
    if (reset) {
      reset();
      rstr = process(false, false, key, null, false, false, false, null, 0);
    }
    boolean rbln = false;
    if (rstr != null && rstr.equals("1")) {
      rbln = true;
    }
    return rbln;
  }

  /**
   * display to stdout the contents of the database.
   */
  public void display() {
    display(null, false);
  }

  /**
   * display to stdout or to a file.
   * @param oName  output file name or null
   * @param sort true to sort the keys
   */
  public void display(String oName, boolean sort) {
    int optf = 1;
    if (oName != null && oName.length() != 0) {
      optf = 2;
    }
    FileVect fv = null;
    String kstr = "";
    String dstr = "";
    try {
      // show all data
      fv = new FileVect();
      String pname = iUtil.getParentPath(dath);
      pname = pname + "sbdisp_" + Long.toString(System.currentTimeMillis());
      // Column optr - 1 receives the output lines: column 1 when unsorted, or column 3 when
      // sorted, since getKeysSort uses columns 1 and 2.
      int optr = 2;
      if (sort) {
        optr = 4;
      }
      fv.create(pname, optr);
      if (sort) {
        getKeysSort("", fv);
      } else {
        getKeys("", fv);
      }
      int scnt = fv.size(0);
      for (int i = 0; i < scnt; i++) {
        // Each value is read with get(), so a key deleted in between shows as null.
        kstr = fv.readString(i, 0);
        // get value
        dstr = get(kstr);
        if (optf == 2) {
          fv.write("k:" + kstr, optr - 1);
          fv.write("d:" + dstr, optr - 1);
        } else {
          tX.text("c" + Integer.toString(i) + ":key:" + kstr, true, null);
          tX.text("c" + Integer.toString(i) + ":dat:" + dstr, true, null);
        }
      }
      if (optf == 2) {
        Io dO = new Io();
        dO.writeFileBuffered(oName, fv, optr - 1, true);
      }
    } catch (Exception e) {
    }
    if (fv != null) {
      fv.clear();
    }
  }

  /**
   * get database value.
   * get data from database. Returns null on not found.
   * @key key for data
   */
  public String get(String key) {
    // Returns null for a missing or deleted key.
    String rstr = process(false, true, key, null, false, false, false, null, 0);
    if (reset) {
      reset();
      rstr = process(false, true, key, null, false, false, false, null, 0);
    }
    return rstr;
  }

  /**
   * get database value.
   * saves data from database to outFileName. Returns true when saved.
   * @key key for data
   */
  public boolean get(String key, String outFileName) {
    String rstr = process(false, true, key, null, false, false, false, outFileName, 0);
    if (reset) {
      reset();
      rstr = process(false, true, key, null, false, false, false, outFileName, 0);
    }
    boolean rbln = false;
    if (rstr != null && rstr.equals("1")) {
      rbln = true;
    }
    return rbln;
  }

  /**
   * get keys.
   * get database keys that have count of fields separated by separator
   */
  public Vector getKeys(char separator, int count) {
    Vector ve = new Vector();
    // keyH also holds deleted keys, so each candidate is checked with isDeleted, one index read
    // per key.
    for (Enumeration e = keyH.keys(); e.hasMoreElements(); ) {
      String keyst = (String) e.nextElement();
      String[] sts = iUtil.stringToArray(keyst, separator, 0, false);
      if (sts.length == count) {
        boolean test = isDeleted(keyst);
        if (test == false) {
          ve.addElement(keyst);
        }
      }
    }
    return ve;
  }

  /**
   * get keys.
   * @param pref key prefix, case insensitive
   */
  public Vector getKeys(String pref) {
    String spref = iUtil.textToUpper(pref);
    Vector ve = new Vector();
    for (Enumeration e = keyH.keys(); e.hasMoreElements(); ) {
      String keyst = (String) e.nextElement();
      // The prefix match is case-insensitive through textToUpper, unlike size(), which compares
      // its prefix as given.
      if (iUtil.textToUpper(keyst).indexOf(spref) == 0) {
        if (!isDeleted(keyst)) {
          ve.addElement(keyst);
        }
      }
    }
    return ve;
  }

  /**
   * @param pref key prefix, case insensitive
   * @param count is starting count of arr array
   * @param resort true to sort after adding to arr
   * @param arr is String[1] type dynamic array.
   * appends keys beginning with pref to arr
   * returns size of arr.
   */
  public int getKeys(String pref, int count, boolean resort, String[][] arr) {
    String spref = iUtil.textToUpper(pref);
    // da can hold keyH.size() matches, the most the loop can find.
    String[] da = new String[keyH.size()];
    int daCount = 0;
    for (Enumeration e = keyH.keys(); e.hasMoreElements() && daCount < da.length; ) {
      String keyst = (String) e.nextElement();
      if (iUtil.textToUpper(keyst).indexOf(spref) == 0) {
        if (!isDeleted(keyst)) {
          da[daCount++] = keyst;
        }
      }
    }
    // as holds the count entries already in arr[0], followed by the new matches, each as a
    // one-column row for sortArrayM.
    String[][] as = new String[count + daCount][];
    for (int i = 0; i < as.length; i++) {
      as[i] = new String[1];
    }
    int j = 0;
    if (count > 0) {
      for (j = 0; j < count; j++) {
        as[j][0] = arr[0][j];
      }
    }
    j = count;
    for (int i = 0; i < daCount; i++) {
      String[] ass = { da[i] };
      as[j++] = ass;
    }
    // arr[0] is replaced by a new array of j entries, so the caller reads the result through arr.
    arr[0] = new String[j];
    if (resort) {
      int[] ai = { 0 };
      boolean[] ab = { false };
      int[] bi = new int[j];
      // Sorts by column 0 as text; bi receives the row indexes of as in sorted order.
      sortArrayM(as, ai, ab, bi);
      for (int i = 0; i < bi.length; i++) {
        arr[0][i] = as[bi[i]][0];
      }
      return j;
    }
    for (int i = 0; i < j; i++) {
      arr[0][i] = as[i][0];
    }
    return j;
  }

  /**
   * get keys.
   * appends keys of prefix to FileVect s
   */
  public void getKeys(String pref, FileVect fv) {
    String spref = iUtil.textToUpper(pref);
    for (Enumeration e = keyH.keys(); e.hasMoreElements(); ) {
      String keyst = (String) e.nextElement();
      if (iUtil.textToUpper(keyst).indexOf(spref) == 0) {
        if (!isDeleted(keyst)) {
          fv.write(keyst, 0);
        }
      }
    }
  }

  /**
   * get keys.
   * appends keys starting with pref and containing keyX after it to FileVect s
   */
  public void getKeys(String pref, String keyX, FileVect fv) {
    String spref = iUtil.textToUpper(pref);
    String s2 = iUtil.textToUpper(keyX);
    for (Enumeration e = keyH.keys(); e.hasMoreElements(); ) {
      String keyst = (String) e.nextElement();
      String s1 = iUtil.textToUpper(keyst);
      int n0 = s1.indexOf(spref);
      int n1 = s1.indexOf(s2);
      // The key must start with pref, and its first occurrence of keyX must come after position 0.
      if (n0 == 0 && n1 > 0) {
        if (!isDeleted(keyst)) {
          fv.write(keyst, 0);
        }
      }
    }
  }

  /**
   * get keys.
   * appends keys starting with pref and containing keyX after it to Vector s
   */
  public void getKeys(String pref, String keyX, Vector ve) {
    String spref = iUtil.textToUpper(pref);
    String s2 = iUtil.textToUpper(keyX);
    for (Enumeration e = keyH.keys(); e.hasMoreElements(); ) {
      String keyst = (String) e.nextElement();
      String s1 = iUtil.textToUpper(keyst);
      int n0 = s1.indexOf(spref);
      int n1 = s1.indexOf(s2);
      if (n0 == 0 && n1 > 0) {
        if (isDeleted(keyst) == false) {
          ve.addElement(keyst);
        }
      }
    }
  }

  /**
   * get keys.
   * appends keys of prefix to Vector s
   */
  public void getKeys(String pref, Vector ve) {
    String spref = iUtil.textToUpper(pref);
    for (Enumeration e = keyH.keys(); e.hasMoreElements(); ) {
      String keyst = (String) e.nextElement();
      if (iUtil.textToUpper(keyst).indexOf(spref) == 0) {
        if (!isDeleted(keyst)) {
          ve.addElement(keyst);
        }
      }
    }
  }

  /**
   * @param pref key prefix, case insensitive
   * get the number of keys with pref
   * returns int scnt = size.
   */
  public int getKeysCount(String pref) {
    int scnt = 0;
    String spref = iUtil.textToUpper(pref);
    for (Enumeration e = keyH.keys(); e.hasMoreElements(); ) {
      String keyst = (String) e.nextElement();
      if (iUtil.textToUpper(keyst).indexOf(spref) == 0) {
        if (!isDeleted(keyst)) {
          scnt++;
        }
      }
    }
    return scnt;
  }

  /**
   * get keys ending with pref.
   */
  public Vector getKeysEnd(String pref) {
    String spref = iUtil.textToUpper(pref);
    Vector ve = new Vector();
    for (Enumeration e = keyH.keys(); e.hasMoreElements(); ) {
      String keyst = (String) e.nextElement();
      int indx = iUtil.textToUpper(keyst).indexOf(spref);
      int diff = keyst.length() - spref.length();
      if (indx > -1 && diff == indx) {
        if (!isDeleted(keyst)) {
          ve.addElement(keyst);
        }
      }
    }
    return ve;
  }

  /**
   * get keys sorted.
   */
  public void getKeysSort(String pref, FileVect fv) {
    String spref = iUtil.textToUpper(pref);
    for (Enumeration e = keyH.keys(); e.hasMoreElements(); ) {
      String keyst = (String) e.nextElement();
      if (iUtil.textToUpper(keyst).indexOf(spref) == 0) {
        if (!isDeleted(keyst)) {
          // Each key goes to column 1 as a one-element row. sortArray writes the sorted rows to
          // column 2, and their first elements are then appended to column 0.
          fv.writeArray(new String[] { keyst }, 1);
        }
      }
    }
    String pname = iUtil.getParentPath(dath);
    sortArray(fv, new int[] { 0 }, 1, 2, pname);
    for (int i = 0; i < fv.size(2); i++) {
      fv.write(fv.readArray(i, 2)[0], 0);
    }
  }

  /**
   * inits database.
   * opens the index and data files, restoring them from the backup files
   * when the previous session was not closed, and loads the key hash.
   */
  public void init() {
    // datf is null only after the no-argument constructor; open stays false, so process() refuses
    // every call.
    if (datf == null) {
      ok = false;
      tX.text("++++ERROR++++ use data constructor for this class", true, null);
      return;
    }
    ini = true;
    ok = true;
    // pd must match xlen, so the constructor sets xlen before calling init().
    pd = new byte[xlen];
    File cfile = new File(dath);
    File xfile = new File(datx);
    File dfile = new File(datf);
    if (write) {
    }
    try {
      String cstr = "";
      if (write && cdatf != null) {
        cstr = datf + "_open";
        File cpfile = new File(cstr);
        // The _open marker survived, so the last write session did not reach close(). The index
        // and data files are replaced by the backup copies, and the saved key hash is removed so
        // it is rebuilt from the restored index.
        if (cpfile.isFile()) {
          // previous session was not closed, restore from backup
          File bxfile = new File(cdatx);
          File bdfile = new File(cdatf);
          if (bxfile.isFile() && bdfile.isFile()) {
            iUtil.copyFile(cdatx, datx);
            iUtil.copyFile(cdatf, datf);
            xfile = new File(datx);
            dfile = new File(datf);
            if (cfile.isFile()) {
              iUtil.rmFile(cfile);
            }
            cfile = new File(dath);
            xfile = new File(datx);
            dfile = new File(datf);
          }
        } else {
          File bxfile = new File(cdatx);
          File bdfile = new File(cdatf);
          File nxfile = new File(datx);
          File ndfile = new File(datf);
          if (nxfile.isFile() && ndfile.isFile()) {
            // An existing backup is kept. The backup is seeded from the current files only when
            // neither backup file exists.
            if (bxfile.isFile()) {
            } else if (bdfile.isFile()) {
            } else {
              // copy datx & datf to the backup names
              iUtil.copyFile(datx, cdatx);
              iUtil.copyFile(datf, cdatf);
            }
          }
        }
        FileOutputStream opFs = null;
        BufferedOutputStream opFsb = null;
        try {
          // The marker is written after any restore and removed by closeb() as its last step, so
          // it marks a write session that has not been closed.
          opFs = new FileOutputStream(cstr);
          opFsb = new BufferedOutputStream(opFs);
          byte[] bout = "open".getBytes();
          opFsb.write(bout, 0, bout.length);
          opFsb.flush();
          ok = true;
        } catch (Exception eopf0) {
        }
        try {
          opFs.close();
        } catch (Exception eopf1) {
        }
        try {
          opFsb.close();
        } catch (Exception eopf2) {
        }
      }
    } catch (Exception e) {
      ok = false;
      writeLog("++++ERROR++++ using backup:" + Boolean.toString(open) + ":" + datx + ":" + e.toString());
    }
    try {
      // In read-only mode a missing file is not opened, so indxF or dataF stays null instead of a
      // file being created.
      if (write || xfile.isFile()) {
        indxF = rF.getRaf(datx, write);
        if (indxF == null) {
          ok = false;
          writeLog("++++ERROR++++ unable to create:" + datx);
        }
      }
    } catch (Exception e1) {
      ok = false;
      writeLog("++++ERROR++++ unable to create:" + datx + ":" + e1.toString());
    }
    try {
      if (write || dfile.isFile()) {
        dataF = rF.getRaf(datf, write);
        if (dataF == null) {
          ok = false;
          writeLog("++++ERROR++++ unable to create:" + datf);
        }
      }
    } catch (Exception e2) {
      ok = false;
      writeLog("++++ERROR++++ unable to create:" + datf + ":" + e2.toString());
    }
    // keyH is taken from the saved .sdh file when present. In write mode that file is then
    // deleted, so a session ending without close() leaves none, and the next open rebuilds keyH
    // from the index.
    if (cfile.isFile()) {
      try {
        keyH = (Hashtable) iO.getObjectFile(dath, 2);
        if (write) {
          // clean up key file if open in write mode
          iUtil.rmFile(cfile);
        }
      } catch (Exception e3) {
        writeLog("++++ERROR++++ unable to read Key Hash:" + dath + ":" + e3.toString());
        // rebuild the key hash from the index file
        setHashb();
        // setHashb always assigns a new Hashtable first, so keyH is not null here.
        if (keyH.size() > 0) {
          writeLog("fixed Key Hash" + e3.toString());
        }
      }
    } else if (xfile.isFile() && dfile.isFile()) {
      setHashb();
    } else {
      keyH = new Hashtable();
    }
    // pd holds xlen spaces that process and procCmp copy after each index record as padding.
    for (int i = 0; i < pd.length; i++) {
      pd[i] = (byte) 32;
    }
    open = true;
  }

  /**
   * key checks, and returns true if deleted.
   */
  public boolean isDeleted(String key) {
    String rstr = process(false, false, key, null, false, true, false, null, 0);
    if (reset) {
      reset();
      rstr = process(false, false, key, null, false, true, false, null, 0);
    }
    boolean rbln = false;
    if (rstr != null && rstr.equals("1")) {
      rbln = true;
    }
    return rbln;
  }


  /**
   * key checks, returns true if keyH contains key.
   */
  public boolean isKey(String key) {
    boolean rbln = false;
    // keyH keeps deleted keys, so this also returns true for a deleted entry. It reads keyH
    // directly, not through process.
    Integer isp = (Integer) keyH.get(key);
    if (isp != null) {
      rbln = true;
    }
    return rbln;
  }

  /**
   * displays the contents of a database.
   * @param args path, index record length, optional output file
   */
  public static void main(String[] args) {
    try {
      // args[1] must be the index record length the files were written with. The database is
      // opened read-only.
      int xlen = Integer.parseInt(args[1]);
      Sdat sB = new Sdat(args[0], xlen, false);
      if (args.length > 2) {
        sB.display(args[2], true);
      } else {
        sB.display();
      }
      sB.close();
    } catch (Exception e) {
      new Txt().text("error:" + e.toString(), true, null);
      new Txt().text("usage: table keysize(120, 70, 110...) [output file]", true, null);
    }
  }

  /**
   * compresses the index and data files, keeping only active records.
   * @param inFileName file used to stage entry data, or null to copy in memory.
   */
  private synchronized String procCmp(String inFileName) {
    // /sort move over deleted data idx and datf
    boolean incl = false;
    if (inFileName != null) {
      incl = true;
    }
    int p = 0;
    int bufmax = 256 * 1024;
    String rstr = "0";
    ByteArrayOutputStream baos = null;
    DataOutputStream dous = null;
    RandomAccessFile raf = null;
    RandomAccessFile rfd = null;
    String dstr = "";
    String dstrd = "";
    String kstr = "";
    String gstr = "";
    try {
      Vector svt = new Vector(); // positions of superseded entries
      Hashtable sht = new Hashtable(); // key to new index and data positions
      File rtabf = null;
      File rtabd = null;
      // Leftover _t files from an earlier run are removed before new ones are created.
      rtabf = new File(datx + "_t");
      rtabd = new File(datf + "_t");
      if (rtabf.isFile()) {
        iUtil.rmFile(rtabf);
      }
      if (rtabd.isFile()) {
        iUtil.rmFile(rtabd);
      }
      dstr = datx + "_t";
      dstrd = datf + "_t";
      raf = rF.getRaf(dstr, true);
      rfd = rF.getRaf(dstrd, true);
      long lindx = 0;
      dataF.seek(0);
      baos = new ByteArrayOutputStream();
      dous = new DataOutputStream(baos);
      try {
        dataF.length();
        dataF.getFD().sync();
      } catch (Exception sync0) {
      }
      // Reads every data record in file order from the start of the data file. Only active records
      // are copied to the _t files.
      while (lindx < dataF.length()) {
        boolean active = dataF.readBoolean();
        kstr = dataF.readUTF();
        int dlen = dataF.readInt();
        byte[] dby = new byte[0];
        // The data bytes are read even for inactive records, since reading them moves the file
        // pointer to the next record. With inFileName the bytes pass through that file in blocks
        // of bufmax (256 KiB) instead of one array of dlen bytes.
        if (incl) {
          dby = new byte[bufmax];
          RandomAccessFile nraf = rF.getRaf(inFileName, true);
          int poss = 0;
          while (poss < dlen) {
            if (dlen - poss > bufmax) {
              poss = poss + bufmax;
              dataF.readFully(dby);
              nraf.write(dby, 0, bufmax);
            } else {
              dataF.readFully(dby, 0, dlen - poss); // read i amount
              nraf.write(dby, 0, dlen - poss);
              poss = dlen;
            }
          }
          try {
            nraf.length();
            nraf.getFD().sync();
          } catch (Exception sync0) {
          }
          nraf.close();
        } else {
          dby = new byte[dlen];
          dataF.readFully(dby);
        }
        if (active) {
          baos.reset();
          // copies the active record to the new data file
          long lrat = rfd.getFilePointer();
          dous.writeBoolean(true);
          dous.writeUTF(kstr);
          dous.writeInt(dlen);
          if (incl == false) {
            // needs the bytes appended here
            dous.write(dby);
          }
          byte[] ba = baos.toByteArray();
          rfd.write(ba);
          baos.reset();
          if (incl) {
            // copy the staged data block by block
            RandomAccessFile nraf = rF.getRaf(inFileName, true);
            dby = new byte[bufmax];
            int poss = 0;
            while (poss < dlen) {
              if (dlen - poss > bufmax) {
                poss = poss + bufmax;
                nraf.readFully(dby);
                rfd.write(dby, 0, bufmax);
              } else {
                nraf.readFully(dby, 0, dlen - poss); // read i amount
                rfd.write(dby, 0, dlen - poss);
                poss = dlen;
              }
            }
            nraf.close();
          }
          baos.reset();
          dous.writeBoolean(true);
          dous.writeLong(lrat);
          dous.writeUTF(kstr);
          ba = baos.toByteArray();
          // If the same key appears active more than once, the later copy wins. The earlier index
          // and data positions go to svt and are flagged inactive after the loop.
          long[] ast = (long[]) sht.get(kstr);
          if (ast != null) {
            // an earlier entry with the same key is superseded
            svt.addElement(new Copy().arrayCopy(ast));
            sht.remove(kstr);
          }
          long lndx = raf.getFilePointer();
          long[] pos = { lndx, lrat };
          sht.put(kstr, pos);
          raf.write(ba);
          // Pads to xlen with spaces, keeping every new index record exactly xlen bytes long.
          raf.write(pd, 0, pd.length - ba.length);
        }
        lindx = dataF.getFilePointer();
      }
      try {
        dous.close();
        dous = null;
        baos.close();
        baos = null;
      } catch (Exception clsbaos) {
      }
      // Superseded copies stay in the new files flagged inactive, so they are dropped only by the
      // next compress.
      for (int l = 0; l < svt.size(); l++) {
        long[] nda = (long[]) svt.elementAt(l);
        // mark superseded entries deleted
        raf.seek(nda[0]);
        raf.writeBoolean(false);
        rfd.seek(nda[1]);
        rfd.writeBoolean(false);
      }
      try {
        raf.length();
        raf.getFD().sync();
      } catch (Exception sync0) {
      }
      try {
        rfd.length();
        rfd.getFD().sync();
      } catch (Exception sync0) {
      }
      raf.close();
      raf = null;
      rfd.close();
      rfd = null;
      try {
        indxF.length();
        indxF.getFD().sync();
      } catch (Exception sync0) {
      }
      indxF.close();
      try {
        dataF.length();
        dataF.getFD().sync();
      } catch (Exception sync0) {
      }
      dataF.close();
      // The old files were closed above, before they are removed and the _t files renamed in their
      // place. indxF and dataF are then reopened on the new files.
      File cfile = new File(datx);
      File dfile = new File(datf);
      iUtil.rmFile(cfile); // removes file
      iUtil.rmFile(dfile); // removes file
      iUtil.renameFile(rtabf, datx);
      iUtil.renameFile(rtabd, datf);
      indxF = rF.getRaf(datx, true);
      dataF = rF.getRaf(datf, true);
      // adds hold val if set to thold
      if (hold > 0) {
        // The next threshold is hold plus the longer file after compress. For example, hold
        // 1000000 with a 300000-byte data file and a 12000-byte index gives thold 1300000.
        long lrb = dataF.length();
        long lia = indxF.length();
        if (lrb > lia) {
          thold = hold + lrb;
        } else {
          thold = hold + lia;
        }
      }
      // Every index position changed, so keyH is rebuilt from the new index; setHashb also saves
      // it to the .sdh file in write mode. Deleted keys are gone from keyH afterwards, so unDelete
      // no longer finds them.
      setHashb();
    } catch (Exception e) {
      // On error reset is set and the _t files are removed. The original files are removed only
      // after both _t files have been written and closed.
      reset = true;
      if (gstr.length() > 0) {
        writeLog(gstr);
      }
      ok = false;
      writeLog("key:" + kstr + " error:" + p + " " + datf);
      if (keyH == null) {
        writeLog("keyH: null");
      } else {
        writeLog("keyH:" + keyH);
      }
      if (indxF == null) {
        writeLog("indxF: null");
      } else {
        writeLog("indxF:" + indxF);
      }
      if (dataF == null) {
        writeLog("dataF: null");
      } else {
        writeLog("dataF:" + dataF);
      }
      writeLog("++++ERROR++++ process() Sdat error:" + e.toString());
      Io dO = new Io();
      dO.printTrc("trc_" + kstr + " " + Long.toString(System.currentTimeMillis()) + ".txt");
      try {
        if (raf != null) {
          try {
            raf.length();
            raf.getFD().sync();
          } catch (Exception sync0) {
          }
          raf.close(); // just in case
          File tfile = new File(dstr);
          iUtil.rmFile(tfile);
        }
      } catch (Exception e5) {
      }
      try {
        if (rfd != null) {
          try {
            rfd.length();
            rfd.getFD().sync();
          } catch (Exception sync0) {
          }
          rfd.close(); // just in case
          File tfile = new File(dstrd);
          iUtil.rmFile(tfile);
        }
      } catch (Exception e5) {
      }
    }
    try {
      if (dous != null) {
        dous.close();
      }
    } catch (Exception e) {
    }
    try {
      if (baos != null) {
        baos.close();
      }
    } catch (Exception e) {
    }
    return rstr;
  }

  /**
   * process database entries.
   * @param inFileName is name of file to load from or save to.
   * @param xtr selects a file operation instead of an entry operation when > 0.
   */
  private synchronized String process(boolean isAdd, boolean isGet, String key, String addVal, boolean doCompress,
                                      boolean isCheckDeleted, boolean newDeleted, String inFileName, int xtr) {
    String rtr = "";
    // Calls after close() or clear() end here because resetb() clears open. They return an empty
    // string, not null.
    if (open == false) {
      writeLog("Sdat process() called on unopen db:" + datf);
      return rtr;
    }
    // File operations go through this synchronized method so they cannot interleave with entry
    // reads and writes on the same RandomAccessFile objects.
    if (xtr > 0) {
      if (xtr == 1) { // close
        closeb();
        resetb();
      }
      if (xtr == 2) { // clear
        closeb(); // removes the open marker while write is still set
        write = false;
        clearb();
        resetb();
      }
      if (xtr == 3) { // copy
        copyb(false);
      }
      if (xtr == 4) { // copy new
        copyb(true);
      }
      if (xtr == 5) { // save
        saveb();
      }
      if (xtr == 6) {
        rtr = sizeb(key);
      }
      if (xtr == 7) {
        setHashb();
      }
      return rtr;
    }
    boolean incl = false;
    // Cleared at the start of every entry operation, so reset reports only an error from this
    // call.
    reset = false;
    String rstr = null; // when null return do nothing
    if (inFileName != null) {
      incl = true;
    }
    int p = 0;
    int bufmax = 256 * 1024;
    // A read-only database opened without an index file has no indxF. get returns null and the
    // other operations return "0".
    if (indxF == null) {
      if (isGet) {
        return rstr;
      }
      return "0";
    }
    ByteArrayOutputStream baos = null;
    DataOutputStream dous = null;
    byte[] ba = new byte[xlen];
    InputStream bais = null;
    DataInputStream dis = null;
    RandomAccessFile raf = null;
    RandomAccessFile rfd = null;
    String dstr = "";
    String dstrd = "";
    RandomAccessFile alF = null;
    String gstr = "";
    try {
      if (doCompress == false) {
        p = 1;
        String keyst = key;
        if (keyH == null) {
          setHashb();
        }
        p = 101;
        Integer isp = (Integer) keyH.get(keyst);
        // For a key not in keyH the position stays at the end of the index, where an add appends.
        // Index positions are held as int, so offsets above Integer.MAX_VALUE cannot be addressed.
        int poso = (int) indxF.length(); // new points to EOF
        long locb = dataF.length();
        long lstb = 0;
        boolean active = true;
        boolean test = false;
        p = 2;
        if (isp != null) {
          p = 201;
          // ByteArrayInputStream reads straight from ba, so dis returns the bytes that readFully
          // puts into ba below.
          bais = new ByteArrayInputStream(ba);
          dis = new DataInputStream(bais);
          p = 202;
          poso = isp.intValue();
          p = 203;
          indxF.seek(poso);
          p = 204;
          indxF.readFully(ba);
          p = 205;
          active = dis.readBoolean();
          p = 206;
          lstb = dis.readLong();
          p = 207;
          String ckey = dis.readUTF();
          p = 208;
          test = true;
          try {
            dis.close();
            dis = null;
            bais.close();
            bais = null;
          } catch (Exception e0) {
          }
          p = 209;
          // The index record at the hashed position holds another key, so keyH and the index
          // disagree. procCmp rebuilds both files and keyH, then the key is looked up once more; a
          // second miss returns null.
          if (ckey.equals(key) == false) {
            p = 210;
            reset = true;
            ok = false;
            writeLog("++++ERROR++++ process() Sdat failed key match 1:" + key);
            // rebuild the files and key hash, then look the key up again
            procCmp(null);
            isp = (Integer) keyH.get(keyst);
            poso = (int) indxF.length(); // new points to EOF
            locb = dataF.length();
            lstb = 0;
            active = true;
            test = false;
            boolean fnd = false;
            if (isp != null) {
              bais = new ByteArrayInputStream(ba);
              dis = new DataInputStream(bais);
              poso = isp.intValue();
              indxF.seek(poso);
              indxF.readFully(ba);
              active = dis.readBoolean();
              lstb = dis.readLong();
              String nkey = dis.readUTF();
              if (nkey.equals(key)) {
                writeLog("++++FIXED++++ process() Sdat failed key match 1:" + key);
                fnd = true;
              } else {
                writeLog("++++FIXED failed++++ process() Sdat failed key match 1:" + key);
              }
              test = true;
              try {
                dis.close();
                dis = null;
                bais.close();
                bais = null;
              } catch (Exception e0) {
              }
            } else {
              writeLog("++++FIXED not found++++ process() Sdat failed key match 1:" + key);
            }
            if (fnd == false) {
              return rstr;
            }
          }
          p = 211;
          dataF.seek(lstb);
          p = 212;
          dataF.readBoolean();
          p = 213;
          String dkey = dataF.readUTF();
          p = 214;
          // The data pointer must lead to a record with the same key. Otherwise reset is set and
          // null returned, and the public callers then compress and retry.
          if (dkey.equals(key) == false) {
            reset = true;
            ok = false;
            writeLog("++++ERROR++++ process() Sdat failed key match 2:" + key);
            return rstr;
          }
        }
        p = 3;
        // A key absent from keyH keeps active true, so it is reported as not deleted.
        if (isCheckDeleted) {
          rstr = "0";
          if (active == false) {
            rstr = "1";
          }
          return rstr;
        }
        // Delete and undelete return "1" whenever the key is in keyH, even when the entry was
        // already in the requested state.
        if (isGet == false && isAdd == false) {
          rstr = "0";
          if (test) {
            rstr = "1";
          }
        }
        p = 4;
        // With a file name, the result becomes "1" only after the value has been written to that
        // file.
        if (incl) {
          rstr = "0";
        }
        if (isGet == false) { // get is false
          if (isAdd) {
            // writes key and stores value str in data string
            baos = new ByteArrayOutputStream();
            // writeUTF puts a 2-byte length before the key bytes. With xlen 120 a key may
            // therefore take at most 109 encoded bytes: 2 + 109 + 9 (flag and long) = 120. A
            // longer key is logged and nothing is written.
            new DataOutputStream(baos).writeUTF(key);
            if (baos.size() + 9 > xlen) { // flag, data pointer and key must fit the index record
              writeLog("++++ERROR++++ process() Sdat key too long for index record length " + xlen + ":" + key);
              return rstr;
            }
            if (incl) {
              alF = rF.getRaf(inFileName, true);
            }
            baos = new ByteArrayOutputStream();
            dous = new DataOutputStream(baos);
            gstr = "Sdat.process add new entry len:" + Long.toString(locb) + " key:" + new String(key);
            p = 5;
            // The data record is appended before the index record that points at it. A written
            // index record therefore never refers to data that is not yet in the file.
            dataF.seek(locb); // puts curs at EOF
            p = 51;
            dous.writeBoolean(true); // active flag
            p = 52;
            dous.writeUTF(key);
            p = 53;
            int vlen = 0;
            if (incl) {
              vlen = (int) alF.length();
            } else {
              vlen = addVal.getBytes().length; // bytes in the charset get decodes with
            }
            p = 54;
            dous.writeInt(vlen); // a data length
            p = 55;
            if (incl == false) {
              dous.write(addVal.getBytes());
            }
            p = 56;
            byte[] rec = baos.toByteArray();
            p = 57;
            baos.reset();
            p = 58;
            dataF.write(rec);
            p = 59;
            if (incl) {
              byte[] da = new byte[bufmax];
              long oposz = vlen;
              long poss = 0;
              int i = 0;
              p = 500;
              while (poss < oposz) {
                p = 501;
                if (oposz - poss > bufmax) {
                  i = bufmax;
                  poss = poss + i;
                  p = 502;
                  alF.readFully(da);
                  p = 503;
                  dataF.write(da, 0, i);
                } else {
                  p = 504;
                  i = (int) (oposz - poss); // read i amount
                  alF.readFully(da, 0, i);
                  p = 505;
                  dataF.write(da, 0, i);
                  poss = oposz;
                }
                p = 506;
              }
              alF.close();
            }
            p = 6;
            // Flags the replaced index record inactive. The new index record is always appended at
            // the end, never written in place.
            if (test) { indxF.seek(poso); indxF.writeBoolean(false); }
            poso = (int) indxF.length();
            indxF.seek(poso);
            dous.writeBoolean(true);
            dous.writeLong(locb);
            dous.writeUTF(key);
            rec = baos.toByteArray();
            indxF.write(rec);
            // Pads the index record with spaces to exactly xlen bytes, so index offsets stay
            // multiples of xlen. For a key "abc" the record is 1 + 8 + 5 = 14 bytes, followed by
            // 106 bytes of padding when xlen is 120.
            indxF.write(pd, 0, pd.length - rec.length);
            p = 7;
            isp = new Integer(poso);
            if (test) {
              keyH.remove(keyst);
            }
            keyH.put(keyst, isp);
            // if key was found and over written the old is toggled
            if (test) {
              // The replaced data record is flagged inactive only after keyH points at the new
              // index record; compress() later drops it.
              dataF.seek(lstb);
              dataF.writeBoolean(false);
            }
            try {
              dous.close();
              dous = null;
              baos.close();
              baos = null;
            } catch (Exception ebc1) {
            }
            p = 8;
          } else if (test) { // add is false
            p = 9;
            if (newDeleted) { // undelete
              indxF.seek(poso);
              indxF.writeBoolean(true);
              dataF.seek(lstb);
              dataF.writeBoolean(true);
            } else { // the key stays in keyH: isDeleted and unDelete look it up there
              indxF.seek(poso);
              indxF.writeBoolean(false);
              dataF.seek(lstb);
              dataF.writeBoolean(false);
            }
            p = 10;
          }
        } else {
          // get returns data as string or saves it to a file
          if (test) {
            p = 11;
            // A deleted entry is still found in keyH but returns null here, the same as a missing
            // key.
            if (active) {
              p = 12;
              dataF.seek(lstb);
              dataF.readBoolean();
              dataF.readUTF();
              int dlen = dataF.readInt();
              if (incl) {
                RandomAccessFile nraf = rF.getRaf(inFileName, true);
                byte[] dby = new byte[bufmax];
                int poss = 0;
                while (poss < dlen) {
                  if (dlen - poss > bufmax) {
                    poss = poss + bufmax;
                    dataF.readFully(dby);
                    nraf.write(dby, 0, bufmax);
                  } else {
                    dataF.readFully(dby, 0, dlen - poss); // read i amount
                    nraf.write(dby, 0, dlen - poss);
                    poss = dlen;
                  }
                }
                nraf.close();
                rstr = "1";
              } else {
                byte[] dby = new byte[dlen];
                dataF.readFully(dby);
                // Decoded with the platform default charset, the same one update() encodes with
                // through getBytes().
                rstr = new String(dby);
              }
              p = 13;
            }
          }
        }
      } else {
        p = 14;
        // Compresses only when a file is longer than thold. With thold 0 any non-empty file
        // qualifies, and two empty files are left alone.
        if (dataF.length() > thold || indxF.length() > thold) {
          procCmp(inFileName);
        }
      }
    } catch (Exception e) {
      String estr = e.toString();
      // Any failure sets reset and clears ok. Public methods that see reset run reset(), which
      // compresses, and then retry the call once.
      reset = true;
      if (gstr.length() > 0) {
        writeLog(gstr);
      }
      ok = false;
      writeLog("key:" + key + " error:" + p + " " + datf + " " + estr);
      if (keyH == null) {
        writeLog("keyH: null");
      } else {
        writeLog("keyH:" + keyH);
      }
      if (indxF == null) {
        writeLog("indxF: null");
      } else {
        writeLog("indxF:" + indxF);
      }
      if (dataF == null) {
        writeLog("dataF: null");
      } else {
        writeLog("dataF:" + dataF);
      }
      writeLog("++++ERROR++++ process() Sdat error:" + estr);
      Io dO = new Io();
      dO.printTrc("trc_" + key + " " + Long.toString(System.currentTimeMillis()) + ".txt");
      try {
        if (raf != null) {
          try {
            raf.length();
            raf.getFD().sync();
          } catch (Exception sync0) {
          }
          raf.close(); // just in case
          File tfile = new File(dstr);
          iUtil.rmFile(tfile);
        }
      } catch (Exception e5) {
      }
      try {
        if (rfd != null) {
          try {
            rfd.length();
            rfd.getFD().sync();
          } catch (Exception sync0) {
          }
          rfd.close(); // just in case
          File tfile = new File(dstrd);
          iUtil.rmFile(tfile);
        }
      } catch (Exception e5) {
      }
    }
    try {
      if (dous != null) {
        dous.close();
      }
    } catch (Exception e) {
    }
    try {
      if (baos != null) {
        baos.close();
      }
    } catch (Exception e) {
    }
    try {
      if (dis != null) {
        dis.close();
      }
    } catch (Exception ebc2) {
    }
    try {
      if (bais != null) {
        bais.close();
      }
    } catch (Exception ebc3) {
    }
    // Both files are synced after every call, so each update or delete is flushed before the
    // method returns.
    try {
      indxF.length();
      indxF.getFD().sync();
    } catch (Exception sync0) {
    }
    try {
      dataF.length();
      dataF.getFD().sync();
    } catch (Exception sync0) {
    }
    return rstr;
  }

  /**
   * compresses the database after an error set the reset flag.
   */
  public void reset() {
    // Acts only when the last operation failed. After compressing, thold is set to hold, replacing
    // the value procCmp computed.
    if (reset) {
      reset = false;
      compress();
      thold = hold;
    }
  }

  private void resetb() {
    write = false;
    open = false;
    reset = false;
    xlen = 120;
    thold = 0;
    hold = 0;
    mtc = 0;
    dname = null;
    dath = null;
    datx = null;
    datf = null;
    cdatx = null;
    cdatf = null;
    keyH = null;
    indxF = null;
    dataF = null;
    pd = new byte[0];
  }

  /**
   * save the database files.
   * saves hashtable to file
   */
  public void save() {
    process(false, false, null, null, false, false, false, null, 5);
  }

  /**
   * called from process().
   */
  private void saveb() {
    try {
      // Read-only sessions never write the .sdh file.
      if (write) {
        iO.setObjectFile(dath, keyH);
      }
    } catch (Exception efo1) {
    }
  }

  /**
   * sets new keyH hash from indx file records.
   */
  public void setHash() {
    process(false, false, null, null, false, false, false, null, 7);
  }


  /**
   * sets new keyH hash from indx file records.
   */
  private void setHashb() {
    boolean ok = true;
    keyH = new Hashtable();
    int spos = 0;
    ByteArrayInputStream bais = null;
    DataInputStream dis = null;
    try {
      byte[] buf = new byte[xlen];
      bais = new ByteArrayInputStream(buf);
      dis = new DataInputStream(bais);
      try {
        indxF.length();
        indxF.getFD().sync();
      } catch (Exception sync0) {
      }
      indxF.seek(0);
      // Every index record is entered, deleted ones too. A key with several records ends at the
      // last one, the latest written. Positions are byte offsets, multiples of xlen.
      while (spos < indxF.length()) {
        // Rewinds the stream over buf, which readFully refills on each pass.
        bais.reset();
        indxF.readFully(buf);
        dis.readBoolean();
        dis.readLong();
        String key = null;
        key = dis.readUTF();
        Integer isp = new Integer(spos);
        keyH.put(key, isp);
        spos = spos + buf.length;
      }
      try {
        dis.close();
        dis = null;
        bais.close();
        bais = null;
      } catch (Exception e0) {
      }
    } catch (Exception e) {
      ok = false;
      writeLog("++++ERROR++++ setHash() unable to write Key Hash:" + dath + ":" + e.toString());
    }
    try {
      if (dis != null) {
        dis.close();
      }
    } catch (Exception ebc1) {
    }
    try {
      if (bais != null) {
        bais.close();
      }
    } catch (Exception ebc2) {
    }
    // A partly read key hash is not saved over the .sdh file.
    if (ok) {
      saveb();
    }
  }

  /**
   * sets a log to append errors to.
   */
  public void setLg(Log lG) {
    this.lG = lG;
  }

  /**
   * number of active records whose key starts with pref.
   */
  public int size(String pref) {
    int rtr = 0;
    String s2 = process(false, false, pref, null, false, false, false, null, 6);
    Integer sint = new Integer(s2);
    rtr = sint.intValue();
    return rtr;
  }

  private String sizeb(String pref) {
    int spos = 0;
    int scnt = 0;
    ByteArrayInputStream bais = null;
    DataInputStream dis = null;
    try {
      byte[] buf = new byte[xlen];
      bais = new ByteArrayInputStream(buf);
      dis = new DataInputStream(bais);
      try {
        indxF.length();
        indxF.getFD().sync();
      } catch (Exception sync0) {
      }
      indxF.seek(0);
      while (spos < indxF.length()) {
        bais.reset();
        indxF.readFully(buf);
        boolean active = dis.readBoolean();
        dis.readLong();
        String key = dis.readUTF();
        boolean ctst = true;
        // Counts active index records. The prefix is case-sensitive, and a null or empty prefix
        // counts all. A replaced record is flagged false, so each key counts once.
        if (pref != null && pref.length() > 0) {
          if (key.indexOf(pref) != 0) {
            ctst = false;
          }
        }
        if (active == true && ctst) {
          scnt++;
        }
        spos = spos + buf.length;
      }
      try {
        dis.close();
        dis = null;
        bais.close();
        bais = null;
      } catch (Exception e0) {
      }
    } catch (Exception e) {
      ok = false;
      writeLog("++++ERROR++++ size() unable to read indxF:" + dath + ":" + e.toString());
    }
    try {
      if (dis != null) {
        dis.close();
      }
    } catch (Exception ebc1) {
    }
    try {
      if (bais != null) {
        bais.close();
      }
    } catch (Exception ebc2) {
    }
    return Integer.toString(scnt);
  }

  /**
   * sort by sort indexes.
   */
  public void sort(Vector sv1, char splitIn, int[] sndx, Vector[] sv2) {
    sort(sv1, splitIn, sndx, null, sv2);
  }

  /**
   * sort by sort indexes. and boolean array
   * (if boolean true then N else A)
   */
  public void sort(Vector sv1, char splitIn, int[] sndx, boolean[] sndxi, Vector[] sv2) {
    // Each string is split on splitIn, sorted by the columns in sndx and joined again. sv1 is left
    // empty, and the results are appended to sv2[0].
    Vector st = new Vector();
    int st1Size = sv1.size();
    for (int i = 0; i < st1Size; i++) {
      String rsbytes = (String) sv1.elementAt(i);
      String[] sbytes = iUtil.stringToArray(rsbytes, splitIn, 0, true);
      st.addElement(new Copy().arrayCopy(sbytes));
    }
    sv1.setSize(0);
    Vector[] sta = new Vector[1];
    sta[0] = new Vector();
    sortArray(st, sndx, sndxi, sta);
    int stSize = sta[0].size();
    for (int i = 0; i < stSize; i++) {
      String[] sts = (String[]) sta[0].elementAt(i);
      String sbytes = appnd(sts, splitIn);
      sv2[0].addElement(sbytes);
    }
    sta[0] = null;
  }

  /**
   * sort FileVect to using column defined with sndx
   * @param fvel is source, sorted rows are appended to column tcol
   * @param sndx is array of sort columns
   * @param xcol column to read rows from
   * @param tcol column to write sorted rows to
   * @param destDir unused
   */
  public void sortArray(FileVect fvel, int[] sndx, int xcol, int tcol, String destDir) {
    if (fvel == null) {
      tX.text("sortArray fv null, not sorted", true, null);
      return;
    }
    if (fvel.size() < xcol + 1) {
      tX.text("sortArray sort in index:" + xcol + " is greater than fv size:" + fvel.size() + " " + fvel.getName(), true,
              null);
      return;
    }
    if (fvel.size() < tcol + 1) {
      tX.text("sortArray sort out index:" + tcol + " is greater than fv size:" + fvel.size() + " " + fvel.getName(), true,
              null);
      return;
    }
    try {
      Vector elist = new Vector();
      Vector slist = new Vector();
      // get column count
      int scolm = 0;
      for (int i = 0; i < sndx.length; i++) {
        if (scolm < sndx[i]) {
          scolm = sndx[i];
        }
      }
      scolm++;
      // prep array
      int scnt = fvel.size(xcol);
      // build 16 character padded sort keys
      String spc = "                ";
      // Each sort column is padded or cut to 16 characters and the pieces are joined, so only the
      // first 16 characters of a column count. For example, "ab" becomes "ab" followed by 14
      // spaces. Keys compare as text, so "10" sorts before "9".
      String sstr = "";
      for (int i = 0; i < scnt; i++) {
        String[] epe = fvel.readArray(i, xcol);
        // Rows shorter than the highest sort column + 1 go through setArray with that length, so
        // every sndx index can be read.
        if (epe.length < scolm) {
          epe = iUtil.setArray(epe, scolm, false);
        }
        sstr = epe[sndx[0]] + spc;
        sstr = sstr.substring(0, 16);
        for (int j = 1; j < sndx.length; j++) {
          sstr = sstr + ((epe[sndx[j]]) + spc).substring(0, 16);
        }
        String[] ae = { Integer.toString(i), sstr };
        elist.addElement(new Copy().arrayCopy(ae));
      }
      // insert each entry before the first entry not lower than it
      boolean pb = false;
      for (int i = 0; i < scnt; i++) {
        String[] didx = (String[]) elist.elementAt(0);
        elist.removeElementAt(0);
        pb = true;
        int pi = 0;
        int slstSize = slist.size();
        for (int j = 0; j < slstSize && pb; j++) {
          String[] sidx = (String[]) slist.elementAt(j);
          String s1 = didx[1]; // dsort key
          String s2 = sidx[1]; // destination sort index
          // An equal key is inserted ahead of the earlier one, so equal rows come out in reverse
          // input order.
          if (s1.compareTo(s2) < 0) {
            pi = j;
            pb = false;
          } else if (s1.compareTo(s2) == 0) {
            pi = j;
            pb = false;
          } else {
            pb = true;
          }
        }
        if (pb || pi == slist.size()) {
          slist.addElement(new Copy().arrayCopy(didx));
        } else {
          slist.insertElementAt(new Copy().arrayCopy(didx), pi);
        }
      }
      // write sorted rows
      int slstSize = slist.size();
      for (int i = 0; i < slstSize; i++) {
        String[] stridx = (String[]) slist.elementAt(i);
        // Rows are read again from xcol by their original index and appended to tcol.
        int ival = new Integer(stridx[0]).intValue();
        String[] epe = fvel.readArray(ival, xcol);
        fvel.writeArray(epe, tcol);
      }
    } catch (Exception e) {
      tX.text("sortArray : " + fvel.getName() + " " + e.toString(), true, null);
    }
  }

  /**
   * sort Vector.
   * uses sndx to sort the vector.
   */
  public void sortArray(Vector st1, int[] sndx, Vector[] sta) {
    sortArray(st1, sndx, null, sta, false);
  }

  /**
   * sort Vector using array sndx.
   * addFirst true keeps the first row in front.
   */
  public void sortArray(Vector st1, int[] sndx, Vector[] sta, boolean addFirst) {
    sortArray(st1, sndx, null, sta, addFirst);
  }

  /**
   * sort Vector using array sndx or boolean sndxi.
   * (if boolean true then N else A)
   */
  public void sortArray(Vector st1, int[] sndx, boolean[] sndxi, Vector[] sta) {
    sortArray(st1, sndx, sndxi, sta, false);
  }

  /**
   * sort Vector using array sndx or boolean sndxi.
   * (if boolean true then N else A), addFirst true keeps the first row in front.
   */
  public void sortArray(Vector st1, int[] sndx, boolean[] sndxi, Vector[] sta, boolean addFirst) {
    // st1 is consumed: rows are taken from its front and it is left empty. Sorted rows are added
    // to sta[0], among any rows it already holds.
    if (st1.size() == 0) {
      return;
    }
    String[] es0 = new Copy().arrayCopy((String[]) st1.elementAt(0));
    // With addFirst the first row stays out of the sort and is put back at the front of sta[0],
    // for example a header row.
    if (addFirst) {
      st1.removeElementAt(0);
    }
    // get column count
    int scolm = 0;
    for (int i = 0; i < sndx.length; i++) {
      if (scolm < sndx[i]) {
        scolm = sndx[i];
      }
    }
    if (sndxi == null) {
      sndxi = new boolean[sndx.length];
    }
    scolm++;
    int scnt = st1.size();
    boolean pb = false; // true while searching for the insert position
    for (int i = 0; i < scnt; i++) {
      String[] di = (String[]) st1.elementAt(0);
      st1.removeElementAt(0);
      String[] didx = iUtil.setArray(di, scolm, false);
      pb = true;
      boolean lower = false;
      int pi = -1;
      for (int j = 0; j < sta[0].size() && pb; j++) {
        String[] sidxs = (String[]) sta[0].elementAt(j);
        String[] sidx = iUtil.setArray(sidxs, scolm, false);
        boolean same = true;
        for (int k = 0; k < sndx.length && same; k++) {
          int ncpr = 0;
          // When sndxi[k] is true the column is compared as an int through getInt; otherwise it is
          // compared as text.
          if (sndxi[k]) {
            int ndat1 = iUtil.getInt(didx[sndx[k]]); // dsort key
            int ndat2 = iUtil.getInt(sidx[sndx[k]]); // destination sort index
            if (ndat1 < ndat2) {
              ncpr = -1;
            } else if (ndat1 > ndat2) {
              ncpr = 1;
            }
          } else {
            ncpr = didx[sndx[k]].compareTo(sidx[sndx[k]]);
          }
          if (ncpr < 0) {
            pi = j;
            lower = true;
            same = false;
          } else if (ncpr == 0) {
            pi = j;
          } else {
            same = false;
          }
        }
        // The row goes before the first row it is lower than, or equal to on all sort columns;
        // otherwise it is appended.
        if (lower || same) {
          pb = false;
        }
      }
      if (pb == false && pi != sta[0].size()) {
        // add at pos pi
        sta[0].insertElementAt(new Copy().arrayCopy(didx), pi);
      } else {
        sta[0].addElement(new Copy().arrayCopy(didx));
      }
    }
    st1.setSize(0);
    if (addFirst) {
      sta[0].insertElementAt(new Copy().arrayCopy(es0), 0);
    }
  }

  /**
   * sort String array uses (sndx).
   */
  public String[][] sortArray(String[][] st1, int[] sndx) {
    Vector st3 = new Vector(); // final data
    for (int i = 0; i < st1.length; i++) {
      st3.addElement(new Copy().arrayCopy(st1[i]));
    }
    Vector[] sta = new Vector[1];
    sta[0] = new Vector();
    sortArray(st3, sndx, sta);
    String[][] ast3 = new String[sta[0].size()][];
    for (int i = 0; i < ast3.length; i++) {
      ast3[i] = new Copy().arrayCopy((String[]) sta[0].elementAt(i));
    }
    sta[0] = null;
    return new Copy().arrayCopy(ast3);
  }

  /**
   * sort Vector using array sndx (if bool sndxi true then is N else A).
   * returns sorted indx array aai.
   */
  public void sortArrayM(Vector st1, int[] sndx, boolean[] sndxi, int[] aai) {
    if (st1.size() == 0) {
      return;
    }
    if (aai.length == 0) {
      return;
    }
    // get column count
    int scolm = 0;
    for (int i = 0; i < sndx.length; i++) {
      if (scolm < sndx[i]) {
        scolm = sndx[i];
      }
    }
    if (sndxi == null) {
      sndxi = new boolean[sndx.length];
    }
    scolm++;
    // Rows are not moved. aai receives row indexes in sorted order and must hold at least
    // st1.size() entries; pt counts the indexes placed so far.
    int scnt = st1.size();
    boolean pb = false; // true while searching for the insert position
    int k, pi=0, pt=0;
    for (int i = 0; i < scnt; i++) {
      String[] sidxs = (String[]) st1.elementAt(i);
      String[] sidx = iUtil.setArray(sidxs, scolm, false);
      pb = true;
      boolean lower = false;
      pi = -1;
      for (int j = 0; j < pt && pb; j++) {
        String[] didxs = (String[]) st1.elementAt(aai[j]);
        String[] didx = iUtil.setArray(didxs, scolm, false);
        boolean same = true;
        for (k = 0; k < sndx.length && same; k++) {
          int ncpr = 0;
          if (sndxi[k]) {
            int ndat1 = iUtil.getInt(sidx[sndx[k]]); // dsort key
            int ndat2 = iUtil.getInt(didx[sndx[k]]); // destination sort index
            if (ndat1 < ndat2) {
              ncpr = -1;
            } else if (ndat1 > ndat2) {
              ncpr = 1;
            }
          } else {
            ncpr = sidx[sndx[k]].compareTo(didx[sndx[k]]);
          }
          if (ncpr < 0) {
            pi = j;
            lower = true;
            same = false;
          } else if (ncpr == 0) {
            pi = j;
          } else {
            same = false;
          }
        }
        if (lower || same) {
          pb = false;
        }
      }
      // Inserting at pi shifts aai[pi..pt-1] one place right to open the slot.
      if (pb == false && pi != pt) {
        // add at pos pi
        // shift index right from pt to pi
        for (k = pt; k > pi; k--) aai[k] = aai[k-1];
        aai[pi]=i;
        pt++;
      } else {
        aai[pt++] = i;
      }
    }
  }

  /**
   * sort String[][] array using array sndx.
   * returns sorted indx array aai.
   */
  public void sortArrayM(String[][] st1, int[] sndx, boolean[] sndxi, int[] aai) {
    if (st1==null || st1.length==0) return;
    if (aai.length == 0) return;
    // get column count
    int scolm = 0;
    for (int i = 0; i < sndx.length; i++) if (scolm < sndx[i]) scolm = sndx[i];
    if (sndxi == null) sndxi = new boolean[sndx.length];
    scolm++;
    // load array
    boolean pb = false; // true while searching for the insert position
    int k, pi=0, pt=0;
    int ial=aai.length;
    int ipl=st1.length;
    // When aai is shorter than st1, only the first aai.length rows are sorted. For example, 10
    // rows with an aai of length 4 sort rows 0 to 3.
    if (ial>0 && ial<ipl) ipl=ial;
    String sidxs[][] = new String[ipl][];
    for (int i = 0; i < ipl; i++) sidxs[i] = iUtil.setArray(st1[i], scolm, false);
    // sort
    for (int i = 0; i < ipl; i++) {
      String[] sidx = sidxs[i];
      pb = true;
      boolean lower = false;
      pi = -1;
      for (int j = 0; j < pt && pb; j++) {
        String[] didx = iUtil.setArray(sidxs[aai[j]], scolm, false);
        boolean same = true;
        for (k = 0; k < sndx.length && same; k++) {
          int ncpr = 0;
          if (sndxi[k]) {
            int ndat1 = iUtil.getInt(sidx[sndx[k]]); // dsort key
            int ndat2 = iUtil.getInt(didx[sndx[k]]); // destination sort index
            if (ndat1 < ndat2) {
              ncpr = -1;
            } else if (ndat1 > ndat2) {
              ncpr = 1;
            }
          } else {
            ncpr = sidx[sndx[k]].compareTo(didx[sndx[k]]);
          }
          if (ncpr < 0) {
            pi = j;
            lower = true;
            same = false;
          } else if (ncpr == 0) {
            pi = j;
          } else {
            same = false;
          }
        }
        if (lower || same) {
          pb = false;
        }
      }
      if (pb == false && pi != pt) {
        // add at pos pi
        // shift index right from pt to pi
        for (k = pt; k > pi; k--) aai[k] = aai[k-1];
        aai[pi]=i;
        pt++;
      } else {
        aai[pt++] = i;
      }
    }
  }

  /**
   * restores a deleted database record.
   */
  public boolean unDelete(String key) {
    if (write == false) {
      return false;
    }
    // Works only while the deleted record is still in the files; compress drops it and its key.
    String rstr = process(false, false, key, null, false, false, true, null, 0);
    if (reset) {
      reset();
      rstr = process(false, false, key, null, false, false, true, null, 0);
    }
    boolean rbln = false;
    if (rstr != null && rstr.equals("1")) {
      rbln = true;
    }
    return rbln;
  }

  /**
   * save database entry.
   */
  public void update(String key, String data) {
    if (write == false) {
      return;
    }
    // A key too long for the index record is logged and skipped, and update reports nothing.
    process(true, false, key, data, false, false, false, null, 0);
    if (reset) {
      reset();
      process(true, false, key, data, false, false, false, null, 0);
    }
  }

  /**
   * save database entry from the contents of inFileName.
   */
  public void updateFile(String key, String inFileName) {
    if (write == false) {
      return;
    }
    // The value length is the file length as an int, so the file must be under Integer.MAX_VALUE
    // bytes.
    process(true, false, key, "", false, false, false, inFileName, 0);
    if (reset) {
      reset();
      process(true, false, key, "", false, false, false, inFileName, 0);
    }
  }

  /**
   * write a log message.
   */
  public void writeLog(String msg) {
    // Without a Log set, messages go to Txt with the current date.
    if (lG != null) {
      lG.writeLog("Sdat: " + msg);
    } else {
      tX.text("Sdat: " + msg + " " + new Date(), true, null);
    }
  }

  public void z() {
  }
}
