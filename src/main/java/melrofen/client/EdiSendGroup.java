/*
 * Tracks one session or node that observes EdiSendListenNotify events. When an event matches, it
 * sets callServer and collects queue names in callQnameV. The notifier's version field selects the
 * payload layout: below 1 it is a String array [session, queue]; otherwise it is a Vector
 * [session, Boolean listen, queue, node as text]. clear resets every field and drops msg and
 * callQnameV.
 */
package melrofen.client;

import melrofen.util.Copy;
import melrofen.util.Txt;
import melrofen.util.Util;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class EdiSendGroup implements Observer
{
  /**
   * The constructor keeps only the last four characters of the millisecond clock, e.g. a value
   * ending in 0427 becomes "0427".
   */
  public String cln = (new Long(System.currentTimeMillis())).toString();
  public EdiSendMsg msg = null;
  public boolean listen     = false;
  public boolean callServer = false;
  /**
   * Set to false only by clear; update does not read it.
   */
  public boolean active     = true;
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
  public EdiSendGroup()
  {
    super();
    cln = cln.substring(cln.length()-4, cln.length());
  }

  /**
   * Drains msg by reading text until none is available, then nulls the vector; a later matching
   * update would then fail and be reported through update's catch.
   */
  public void clear() {
    cln = null;
    if ( msg != null )
    {
       while( msg.isTextAvailable() )
       {
         msg.getMsgText();
       }
    }
    msg = null;
    listen     = false;
    callServer = false;
    active     = false;
    verbose    = false;
    node         = 0;
    version      = 0;
    listenPort   = "";
    listenAddr   = "";
    session      = "";
    sorig        = "";
    sdest        = "";
    iUtil        = new Util();
    tX           = new Txt();
    for( int x = 0; x < callQnameV.size(); ++x )
    {
      callQnameV.setElementAt( null, x );
    }
    callQnameV = null;
  }

  public void update(Observable o, Object arg)
  {
    try
    {                    
      // An observable that is not an EdiSendListenNotify throws ClassCastException, which the
      // catch below prints.
      if((((EdiSendListenNotify)o).version < 1))
      {
        String[] rval = (new Copy().arrayCopy((String[])arg));        
        // Version 0 matches on the session string; an empty queue name still sets callServer but
        // adds nothing.
        if(rval[0].equals(session))
        {
          callServer = true;
          if(!rval[1].equals(""))
          {
            callQnameV.addElement(rval[1]);
          }
        }  
      }
      else
      {
        Vector rval = (Vector)arg;        
        String    rsession = (String)  rval.elementAt( 0 );
        boolean   rlisten  = ((Boolean)rval.elementAt( 1 )).booleanValue();
        String    rqueue   = (String)  rval.elementAt( 2 );
        // The node arrives as text; a non-numeric value throws NumberFormatException into the
        // catch.
        int       rnode    = Integer.parseInt( (String)rval.elementAt( 3 ) );
        // Newer payloads match on node only; each match appends, so a repeated queue name is
        // stored again.
        if ( rnode == node ) 
        {
          callServer = true;
          if(rlisten && (rqueue.length() > 0))
          {
            callQnameV.addElement(rqueue);
          }
        }          
      }
    }
    catch( Exception ex )
    {
      tX.text( "no version to read in update:"+ex.toString(), true, null );
    }
  }
}
