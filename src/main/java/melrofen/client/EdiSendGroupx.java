/*
 * Same public state as EdiSendGroup, but update discards every notification, so callServer and
 * callQnameV only change when other code sets them.
 */
package melrofen.client;

import melrofen.util.Txt;
import melrofen.util.Util;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class EdiSendGroupx implements Observer
{
  /**
   * The constructor trims this to the last four characters of the millisecond clock; unlike
   * EdiSendGroup the field is package-private.
   */
  String cln = (new Long(System.currentTimeMillis())).toString();
  public EdiSendMsg msg = null;
  public boolean listen     = false;
  public boolean callServer = false;
  public boolean verbose    = false;
  public int        node         = 0;
  public int      version      = 0;
  public String   listenPort   = "";
  public String   listenAddr   = "";
  public String   session      = "";
  public String   sorig        = "";
  public String   sdest        = "";
  Util iUtil = new Util();
  Txt tX = new Txt();
  Vector callQnameV = new Vector();
  public EdiSendGroupx()
  {
    super();
    cln = cln.substring(cln.length()-4, cln.length());
  }

  // ignores all notifications
  public void update(Observable o, Object arg)
  {
  }
}
