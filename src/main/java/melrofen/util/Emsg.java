/*
 * Declares only abstract methods for getting and setting message text, checking text availability,
 * and toggling verbose mode.
 */
package melrofen.util;

public interface Emsg {

  public String getMsgText();

  public boolean isTextAvailable();

  public void setMsgText(String text);
  
  public void setVerbose(boolean onoff);
}
