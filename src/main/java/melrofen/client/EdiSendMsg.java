/*
 * Holds the shared state of one send or listen run: run and stop flags, transfer counters,
 * listener address, port and session, and a bounded queue of message lines. Producers queue lines
 * with setMsgText, and consumers drain them oldest first with getMsgText while isTextAvailable is
 * true. Both paths go through one synchronized method, so the queue and its flag change together
 * across threads. In console mode each queued line is printed at once through Txt.
 */
package melrofen.client;

import melrofen.util.Emsg;
import melrofen.util.Txt;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
* main/commandline version
*
* stores info about EdiSend object and gui
*
*/
public class EdiSendMsg implements Emsg
{
   private boolean verbose = false;
   public boolean isRunning = true;
   public boolean stopEdiSend = false;
   private boolean textAvailable = false;
   private boolean assured = false;
   private boolean console = false;
   private boolean receive = false;
   // cmdline client
   private boolean cmd_cli = false;
   private boolean snd_cli = false;

   /**
    * Starts at 1, and init sets it back to 1.
    */
   private int return_value = 1;
   private int files_sent = 0;
   private int plrate = 0;
   private long flen = 0;
   private String listenAddr = "";
   private String listenPort = "";
   private String session = "";

   // for listener
   private String returnFilename = null;
   
   public Vector msgText = null;
   
   private EdiSendListenNotify eNotify = null;
   private SndEdisend edis = null;

   Txt tX = new Txt();

public EdiSendMsg() 
{ 
   super();
   msgText = new Vector();
}

public boolean getCmdCli() {
   return cmd_cli;
}
public SndEdisend getEdis() {
   return edis;
}
public int getFilesSent() {
   return files_sent;
}
public long getFlen() {
   return flen;
}
public String getListenAddr() {
   return listenAddr;
}
public String getListenPort() {
   return listenPort;     
}   
public String getMsgText() {
   return processMsgText(true, "");
}
public EdiSendListenNotify getNotify() {
   return eNotify;
}
public int getPlrate() {
   return plrate;
}
/** 
* for receiving edisend listener
*/
public String getReturnFilename() {
   return returnFilename;
}
public int getReturn_value() {
   return return_value;
}

public String getSession() {
   return session;
}
public boolean getSndCli() {
   return snd_cli;
}
public boolean getVerbose() {
   return verbose;
}
/**
 * Resets the run flags, return value, length and queue, but keeps verbose, assured, the cli flags,
 * plrate, addresses, session, files sent and the notifier.
 */
public void init() {
   isRunning = true;
   stopEdiSend = false;    
   textAvailable = false;
   console = false;
   receive = false;
   return_value = 1;
   flen = 0;
   msgText = new Vector();
}
public boolean isAssured() {
   return assured;
}
public boolean isPlrate() {
   // True only after setPlrate received a positive value.
   return ((plrate > 0) ? true : false);
}
public boolean isRecieve() {
   return receive;
}
public boolean isSent() {
   return false;
}
public boolean isTextAvailable() {
   return textAvailable;
}
/**
* Reads (and removes) the oldest queued message when read is true,
* otherwise queues Text; in console mode the queue is printed at once.
*/
private synchronized String processMsgText(boolean read, String Text)
{
   if (read)
   {
      try 
      { 
         // On an empty queue, firstElement throws NoSuchElementException, which is swallowed, so
         // Text keeps the value passed in; getMsgText passes "", so an empty queue yields "".
         Text = (String)msgText.firstElement(); 
         msgText.removeElementAt(0);
      }
      catch (NoSuchElementException exN) { }
      catch (ArrayIndexOutOfBoundsException exA) {   }
      
      // textAvailable is cleared only when this read leaves the queue empty.
      if (msgText.isEmpty())
         textAvailable = false;

      return Text;
   }  // end if read

   // Empty strings are not queued and leave textAvailable unchanged.
   if (Text.length() > 0)
   {
      // Once more than 400 entries are held, the 50 oldest are dropped before adding; for example,
      // 401 entries become 351, then 352 after the add.
      if (msgText.size() > 400)
      {  // then strip first 50 lines
         for (int i=0; i < 50; i++)
            msgText.removeElementAt(0);
      }
      msgText.addElement(Text);
      textAvailable = true;
   }   
   
   if (console)
   {
      // Drains by re-entering through getMsgText; the monitor is reentrant, so this thread takes
      // the lock again, and the loop ends when the read that empties the queue clears
      // textAvailable.
      while (textAvailable)
         tX.text(getMsgText(), true, null);
      return null;
   }
   return null;
}
public void setAssured(boolean assured) {
   this.assured = assured;
}
public void setCmdCli(boolean cmd_cli) {
   this.cmd_cli = cmd_cli;
}
public void setConsole(boolean console) {
   this.console = console;
}
public void setEdis(SndEdisend edis) {
   this.edis = edis;
}
/**
 * Adds count to the running total rather than replacing it, and init does not reset it.
 */
public void setFilesSent(int count) {
   files_sent += count;
}
public void setFlen(long flen) {
   this.flen = flen;
}
public void setListenAddr(String listenAddr) {
   this.listenAddr = listenAddr;
}
public void setListenPort(String listenPort) {
   this.listenPort = listenPort;
}
public void setMsgText(String s)
{
   processMsgText(false, s);
}
public void setNotify(EdiSendListenNotify noti) {
   // Only the first non-null notifier is kept, and later calls are ignored.
   if (eNotify == null)
      eNotify = noti;
}
public void setPlrate(int plrate) {
   // Zero or negative rates are ignored, leaving the previous rate in place.
   if (plrate > 0)
      this.plrate = plrate;
}
public void setReceive(boolean receive) {
   this.receive = receive;
}
/**
* only used by listener for transfer to 
* opt file
*/
public void setReturnFilename(String returnFilename) {
   this.returnFilename = returnFilename;
}
public void setReturn_value(int v)
{
   return_value = v;
}
public void setSession(String session) {
   this.session = session;
}
public void setSndCli(boolean snd_cli) {
   this.snd_cli = snd_cli;
}
public void setStopEdiSend()
{
   stopEdiSend = true;
}
public void setVerbose(boolean verbose) {
   this.verbose = verbose;
}

}
