package melrofen.util;

import java.io.PrintStream;

/**
 * Print stream over an ArrayFileOutputStream, set as System.out/err by IoCap; flushes at each line.
 */
public class PStream extends PrintStream
{
  public PStream(ArrayFileOutputStream out)
  {
    super(out, true);
  }
}
