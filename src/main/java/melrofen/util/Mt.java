package melrofen.util;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Vector;

/**
 * Thread manager: runs tasks in threads of their own, ends them, keeps
 * the translation tables open by handle, the alternative host list and
 * the version strings for the usage banner.
 */
public class Mt
{
  /**
   * Shown with cpyrght in the usage banner.
   */
  public String gver = "1.0";
  public String cpyrght = "melrofen EDI transfer client";
  boolean debug = false;
  Vector tasks = new Vector();   // Object task, String end method name
  Vector trans = new Vector();   // Trans by handle, null when closed
  String[] hlast = {"", ""};     // hosts and times last given to hproc
  Txt tX = new Txt();

  public Mt()
  {
  }

  /**
   * Start task.runName(args[0]) in a new thread and remember task for end() while it runs.
   */
  public void add(final Object task, final String runName, String endName, final String[] args)
  {
    // One array per call, so removeElement in the finally below matches this entry by identity,
    // never another task's entry with the same contents.
    final Object[] entry = {task, endName};
    synchronized (tasks) {
      tasks.addElement(entry);
    }
    Thread t = new Thread() {
      public void run() {
        try {
          // The run method must be public and take exactly one String. A missing method or an
          // exception from inside it is only logged, and the entry is still removed.
          Method m = task.getClass().getMethod(runName, new Class[] {String.class});
          // Only args[0] is passed on; null or empty args give "".
          m.invoke(task, new Object[] {args != null && args.length > 0 ? args[0] : ""});
        } catch (Exception e) {
          tX.text("Mt " + runName + ": " + e.toString(), true, null);
        } finally {
          synchronized (tasks) {
            tasks.removeElement(entry);
          }
        }
      }
    };
    t.start();
  }

  /**
   * Call the end method of every task added.
   */
  public void end()
  {
    Vector v = null;
    synchronized (tasks) {
      // Copy and clear under the lock, then call the end methods outside it. A task thread's
      // finally takes this lock, so an end method that waits for its thread would deadlock if the
      // lock were held. Tasks added after the copy are not ended.
      v = (Vector) tasks.clone();
      tasks.removeAllElements();
    }
    for (int i = 0; i < v.size(); i++) {
      Object[] o = (Object[]) v.elementAt(i);
      try {
        // End methods take no arguments. Failures are skipped, and logged only with debug on.
        o[0].getClass().getMethod((String) o[1], new Class[0]).invoke(o[0], new Object[0]);
      } catch (Exception e) {
        if (debug) tX.text("Mt end: " + e.toString(), true, null);
      }
    }
  }

  public String getInet()
  {
    try {
      return InetAddress.getLocalHost().getHostAddress();
    } catch (Exception e) {
      // Used when the local host name cannot be resolved.
      return "127.0.0.1";
    }
  }

  public void setDebug(boolean debug)
  {
    this.debug = debug;
  }

  /**
   * Alternative hosts and their last success times (ms), kept in the
   * properties file baseFile as hosts="h1,h2" and htimes="t1,t2".
   * With hosts "" the stored values are returned in out[0], or without
   * that file the hosts and times last given.
   */
  public void hproc(String baseFile, String hosts, String times, String[][] out)
  {
    Properties p = new Properties();
    boolean isFile = baseFile != null && baseFile.length() > 0 && new File(baseFile).isFile();
    if (hosts == null || hosts.length() == 0) {
      // A copy, so the caller cannot change hlast through out[0].
      out[0] = isFile ? new String[] {"", ""} : hlast.clone();
      if (isFile) {
        // Only the first value of each key is used; a missing key leaves "".
        Vector[] v = p.getVars(baseFile, new String[] {"hosts", "htimes"});
        for (int i = 0; i < 2; i++)
          if (v[i].size() > 0) out[0][i] = ((String[]) v[i].elementAt(0))[1];
      }
      return;
    }
    // One time per host. Extra times are dropped, and missing or empty ones become "0". For
    // example, hosts "a,b,c" with times "5" give "5,0,0".
    int n = new Util().stringToArray(hosts, ',', 0, false).length;
    String[] t = new Util().stringToArray(times == null ? "" : times, ',', 0, false);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < n; i++) {
      if (i > 0) sb.append(",");
      sb.append(i < t.length && t[i].length() > 0 ? t[i] : "0");
    }
    out[0] = new String[] {hosts, sb.toString()};
    // Remembered even when the file is written, so later calls without a file still get the last
    // hosts.
    hlast = out[0].clone();
    if (isFile)
      p.setVars(baseFile, new String[][] {{"hosts", hosts}, {"htimes", out[0][1]}});
  }

  /**
   * Open a translation table; each call gets a handle of its own.
   */
  public synchronized int setTrans(String file)
  {
    if (file == null || file.length() == 0 || !new File(file).isFile()) return -1;
    // Reuses the first closed slot. A closed handle number can be given out again, so an old
    // handle may then reach another table.
    int h = trans.indexOf(null);
    if (h < 0) {
      trans.addElement(new Trans(file));
      return trans.size() - 1;
    }
    trans.setElementAt(new Trans(file), h);
    return h;
  }

  Trans trans(int h)
  {
    // An out-of-range or closed handle gives a Trans("") instead of null, so the getters below
    // never dereference null.
    Trans t = h < 0 || h >= trans.size() ? null : (Trans) trans.elementAt(h);
    return t == null ? new Trans("") : t;
  }

  public String[] getTrans(int h, String tag, String a)
  {
    return trans(h).getTrans(tag, a);
  }

  public String[] getTrans(int h, String tag, String a, String b)
  {
    return trans(h).getTrans(tag, a, b);
  }

  public String getTransLstC(int h, String tag)
  {
    return trans(h).getTransLstC(tag);
  }

  public String getTransLstC(int h, String tag, String a)
  {
    return trans(h).getTransLstC(tag, a);
  }

  public String getTransLstC(int h, String tag, String a, String b)
  {
    return trans(h).getTransLstC(tag, a, b);
  }

  /**
   * Synchronized with setTrans, so a slot cannot be reused while it is being closed.
   */
  public synchronized void closeTrans(int h)
  {
    if (h < 0 || h >= trans.size() || trans.elementAt(h) == null) return;
    ((Trans) trans.elementAt(h)).close();
    trans.setElementAt(null, h);
  }
}
