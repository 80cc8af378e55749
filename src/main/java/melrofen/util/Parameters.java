package melrofen.util;

import java.util.Vector;

/**
 * Command line options: each item is [-]xVALUE, the option letter x and its value (which may be empty).
 */
public class Parameters
{
  Util iUtil = null;

  public Parameters()
  {
  }

  public Parameters(Util u)
  {
    iUtil = u;
  }

  /** alternating Character letter and String value, in order; null on an empty list or an empty item */
  public Vector getParms(String[] args)
  {
    if (args == null || args.length == 0) {
      return null;
    }
    Vector v = new Vector();
    for (int i = 0; i < args.length; i++) {
      String a = args[i];
      if (a != null && a.startsWith("-")) {
        a = a.substring(1);
      }
      if (a == null || a.length() == 0) {
        return null;
      }
      v.addElement(Character.valueOf(a.charAt(0)));
      v.addElement(a.substring(1));
    }
    return v;
  }

  /** fills flags and values; returns the count, or -1 on bad input */
  public int getParms(String[] args, Character[] flags, String[] values)
  {
    Vector v = getParms(args);
    if (v == null || v.size() / 2 > flags.length) {
      return -1;
    }
    for (int i = 0; i < v.size() / 2; i++) {
      flags[i] = (Character) v.elementAt(2 * i);
      values[i] = (String) v.elementAt(2 * i + 1);
    }
    return v.size() / 2;
  }
}
