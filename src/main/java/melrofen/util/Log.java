/*
 * Appends time-stamped lines to the file dir+name, buffering them until flushLog or close; the
 * methods synchronize on the instance, so lines and the shared formatter stay whole across
 * threads.
 */
package melrofen.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log file dir+name: writeLog appends a line with the time in front, flushLog writes it out.
 */
public class Log
{
  BufferedWriter out = null;
  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  Txt tX = new Txt();

  public Log(String dir, String name)
  {
    try {
      // dir and name are joined as they are, so dir needs its own trailing separator; true appends
      // rather than overwrites.
      out = new BufferedWriter(new FileWriter(dir + name, true));
    } catch (Exception e) {
      tX.text("Log: " + dir + name + " " + e.toString(), true, null);
    }
  }

  public synchronized void writeLog(String s)
  {
    try {
      // When opening failed, out is null and the caught exception makes this a no-op.
      out.write(sdf.format(new Date()) + " " + s);
      out.newLine();
    } catch (Exception e) {
    }
  }

  public synchronized void flushLog()
  {
    try {
      out.flush();
    } catch (Exception e) {
    }
  }

  public synchronized void close()
  {
    try {
      out.close();
    } catch (Exception e) {
    }
  }
}
