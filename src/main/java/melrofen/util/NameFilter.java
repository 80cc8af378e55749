package melrofen.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FilenameFilter;

/**
 * File name filter of Util.getFiles: names matching a wildcard (* and ?), not ending in an excluded
 * ending (trailing digits aside, so <base>_idx0 ends in _idx), older than a number of days if asked.
 * Counts the matching files, their length and the matching directories; keeps at most a number of
 * names in the listing, or writes them one a line to a list stream.
 */
public class NameFilter implements FilenameFilter
{
  String pattern = "*";
  String[] excl = new String[0];
  int max = -1;
  int days = 0;
  boolean files = true;
  boolean noDirs = false;
  boolean ignoreCase = false;
  BufferedOutputStream listOut = null;
  int count = 0;
  int dirs = 0;
  int kept = 0;
  long length = 0;
  String EOL = File.separator.equals("/") ? "\n" : "\r\n";

  public NameFilter()
  {
  }

  /**
   * @param sX [0] name pattern, [1] list file, [2] unused, [3] directory
   * @param excludeEndings name endings to leave out, or null
   * @param iC [0] most names kept in the listing (negative: all), [1] minimum age in days (0: any)
   * @param flags [0] files wanted, [1] directories left out, [2] ignore case
   * @param out where the matching names go, one a line, or null
   */
  public NameFilter(String[] sX, String[] excludeEndings, int[] iC, boolean[] flags, BufferedOutputStream out)
  {
    if (sX[0] != null && sX[0].length() > 0) {
      pattern = sX[0];
    }
    if (excludeEndings != null) {
      excl = excludeEndings;
    }
    max = iC[0];
    days = iC[1];
    files = flags[0];
    noDirs = flags[1];
    ignoreCase = flags[2];
    listOut = out;
  }

  public boolean accept(File dir, String name)
  {
    if (!match(name, pattern, ignoreCase)) {
      return false;
    }
    String s = name;
    while (s.length() > 0 && Character.isDigit(s.charAt(s.length() - 1))) {
      s = s.substring(0, s.length() - 1);
    }
    for (int i = 0; i < excl.length; i++) {
      if (excl[i].length() > 0 && s.endsWith(excl[i])) {
        return false;
      }
    }
    File f = new File(dir, name);
    if (days > 0 && System.currentTimeMillis() - f.lastModified() < days * 86400000L) {
      return false;
    }
    boolean isDir = f.isDirectory();
    if (isDir) {
      dirs++;
    } else {
      count++;
      length += f.length();
    }
    if (isDir ? noDirs : !files) {
      return false;
    }
    if (listOut != null) {
      try {
        listOut.write((name + EOL).getBytes());
      } catch (Exception e) {
      }
    }
    if (max >= 0 && kept >= max) {
      return false;
    }
    kept++;
    return true;
  }

  /** wildcard match: * any run of characters, ? one character */
  public boolean match(String name, String pat, boolean ignoreCase)
  {
    if (pat == null || pat.length() == 0) {
      pat = "*";
    }
    if (ignoreCase) {
      name = name.toUpperCase();
      pat = pat.toUpperCase();
    }
    int n = 0, p = 0, starP = -1, starN = 0;
    while (n < name.length()) {
      if (p < pat.length() && (pat.charAt(p) == '?' || pat.charAt(p) == name.charAt(n))) {
        n++;
        p++;
      } else if (p < pat.length() && pat.charAt(p) == '*') {
        starP = p++;
        starN = n;
      } else if (starP >= 0) {
        p = starP + 1;
        n = ++starN;
      } else {
        return false;
      }
    }
    while (p < pat.length() && pat.charAt(p) == '*') {
      p++;
    }
    return p == pat.length();
  }

  public int getMatchCount()
  {
    return count;
  }

  public int getMatchDirs()
  {
    return dirs;
  }

  public long getMatchLength()
  {
    return length;
  }
}
