/*
 * Runs one SndEdisend client on an Mt worker. Each constructor except the String one creates an
 * EdiSendMsg and attaches a listener; the String one leaves msg null. runEdiSend registers the
 * client on the Mt. If this object created the Mt itself, it then waits for the client, ends it
 * and ends the Mt.
 */
package melrofen.client;

import melrofen.util.Mt;
import melrofen.util.Util;

public class EdiSend
{
  boolean console = true;
  boolean runmt = false;
  public EdiSendMsg msg = null;
  public Mt iMt = null;
  public SndEdisend client = null;
  public EdiSend() {
    msg = new EdiSendMsg();
    msg.setNotify(new EdiSendListenNotify());
  }

  public EdiSend( boolean doConsole ) {
    console = doConsole;
    msg = new EdiSendMsg();
    msg.setNotify(new EdiSendListenNotify());
  }
  
  public EdiSend( boolean doConsole, EdiSendListenNotify nty, Mt mt) {
    console = doConsole;
    iMt = mt;
    msg = new EdiSendMsg();
    if ( nty == null ) {
       msg.setNotify(new EdiSendListenNotify());
    } else {
      msg.setNotify(nty);
    }
  }
  
    public EdiSend( boolean doConsole, Mt mt) {
    console = doConsole;
    iMt = mt;
    msg = new EdiSendMsg();
    msg.setNotify(new EdiSendListenNotify());
  }
  
  /**
   * msg stays null here and is handed to SndEdisend as such by runEdiSend.
   */
  public EdiSend( boolean doConsole, String dummy2dropOut) {
    console = doConsole;
  }
  
  public EdiSendMsg getMsg() {
    return msg;
  }
  
  public static void main( String[] cmdline ) {
    EdiSend thisClient = new EdiSend();
    String[] command = cmdline;
    // A single argument is broken into command words by stringToArrayCmd; two or more are used
    // unchanged.
    if(cmdline.length == 1) {
      command = new Util().stringToArrayCmd(cmdline[0],true);
    } 
    thisClient.runEdiSend( command );
  }

  public void runEdiSend( String[] cmdline ) {
    runEdiSend( cmdline, null);
  }

  public void runEdiSend( String[] cmdline, RecNotice notice ) {
    // runmt becomes true only when this object creates the Mt; a caller-supplied Mt leaves start
    // and shutdown to the caller, and runEdiSend returns right after registering.
    if ( iMt == null ) {
      iMt = new Mt();
      runmt = true;
    }
    client = new SndEdisend( cmdline, console, msg, notice, iMt, runmt);
    String[] empty = {""};
    // Registers the client with "run" and "end" as method names and a single empty argument.
    iMt.add(client, "run", "end", empty);
    if(runmt) {
      // Exceptions from the wait or from shutdown are discarded.
      try {
        if ( client != null ) {
          // wait for the client to finish, at most 4500 polls of 200 ms
          Thread.sleep(120);
          for( int idx=0; client.running && idx<4500; idx++ ) {
            Thread.sleep(200);
          }
          // Called even if the client is still running after the poll limit, about 900 seconds.
          client.end();
        }
        iMt.end();
      } catch( Exception e ) { }
    }
    return;
  }


}
