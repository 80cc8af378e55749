package melrofen.util;

/**
 * Message output for all classes: prints a message line when asked to show it.
 */
public class Txt
{
  public void text(String msg, boolean show, Object unused)
  {
    if (show)
      System.out.println(msg);
  }
}
