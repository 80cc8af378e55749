/*
 * Carries the settings of one send request as plain properties for the Emsg interface: queue
 * names, file names, origin and destination, process commands and flags. It also holds a bounded
 * first-in-first-out queue of message text. Text enters through setMsgText and leaves through
 * getMsgText. Both go through the synchronized processMsgText, which keeps textAvailable in step;
 * the other properties are read and written without locking. closeAll sets msgText to null, so the
 * text methods must not be used afterwards.
 */
package melrofen.client;

import melrofen.util.Emsg;
import melrofen.util.MailQue;
import melrofen.util.Mt;

import java.util.Vector;

public class EdiSendEMsg implements  Emsg {

  private   String        qname            = "";
  private   String        rqname           = "";
  private   String        inboundFilename  = "";
  private   String        returnFilename   = "";
  private   String        originalFilename = "";
  private   String        origin           = "";
  private   String        destination      = "";
  private   String        orig             = "";
  private   String        pas              = "";
  private   String        process          = "";
  private   String        parameters       = "";
  private   String        dProcess         = "";
  private   String        dProcessParameters= "";
  /**
   * Unlike the other strings, starts as null, so getLog returns null until setLog is called.
   */
  private   String        log              = null;
  private   boolean       verbose          = false;
  private   boolean       fileReturned     = false;
  private   boolean       fileRequired     = false;
  /**
   * True while msgText holds unread text; processMsgText maintains it, but setIsTextAvailable can
   * overwrite it directly.
   */
  public    boolean       textAvailable    = false;
  String                  seqfile          = ""; 
  /**
   * Holds Strings, oldest first; processMsgText removes from index 0 and appends at the end.
   */
  public    Vector        msgText          = new Vector();
  public    boolean       callback         = false;
  String                  clst             = "";
  /**
   * Stays -1 until setMtTrans is called.
   */
  int                     tc               = -1;
  Mt                      iMt              = null;
  MailQue                 mQ               = null;
  
  public EdiSendEMsg() {
  }
  
  /**
   * Empties the text queue and drops the Mt and MailQue references; the object is not meant for
   * further text use after this.
   */
  public void closeAll() {        
    msgText.removeAllElements();
    msgText = null;   
    iMt = null;  
    mQ = null;    
  }

  /**
   * The alias is stored in clst.
   */
  public String getAliasD()
  {
    return clst;
  }

  public String getDestination()
  {
    return this.destination;
  }

  public String getDProcess()
  {
    return this.dProcess;
  }

  public String getDProcessParameters()
  {
    return this.dProcessParameters;
  }

  public String getInboundFilename()
  {
    return this.inboundFilename;
  }

  public String getLog()
  {
    return this.log;
  }

  public MailQue getMq()
  {
    return this.mQ;
  }

  /**
   * Returns the oldest queued text, or "" when the queue is empty, never null.
   */
  public String getMsgText()
  {
     return processMsgText( true,"");
  }

  public Mt getMt()
  {
    return this.iMt;
  }

  public int getMtTrans()
  {
    return this.tc;
  }

  public String getOrig()
  {
    return this.orig;
  }

  public String getOrigin()
  {
    return this.origin;
  }

  public String getOriginalFilename()
  {
    return this.originalFilename;
  }

  public String getParameters()
  {
    return this.parameters;
  }

  public String getPas()
  {
    return this.pas;
  }

  public String getProcess()
  {
    return this.process;
  }

  public String getQname()
  {
    return this.qname;
  }

  public String getReturnFilename()
  {
    return this.returnFilename;
  }

  public String getRqname()
  {
    return this.rqname;
  }
  
  public String getSeqFile() {
    return seqfile;
  }

  public boolean getVerbose()
  {
    return this.verbose;
  }

  public boolean isCallback()
  {
    return this.callback;
  }

  public boolean isFileRequired()
  {
    return this.fileRequired;
  }

  public boolean isFileReturned()
  {
    return this.fileReturned;
  }

  public boolean isTextAvailable()
  {
    return this.textAvailable;
  }

  // toclient: take the oldest queued text; otherwise queue ntext, dropping the
  // 50 oldest entries once more than 400 are waiting
  private synchronized String processMsgText(boolean toclient, String ntext) {
    // Stays null on the queueing path, so setMsgText has no result to pass on.
    String rtn = null;
    if(toclient) {
      try {
        rtn = "";
        if(msgText.size() > 0) {
          rtn = (String)msgText.elementAt(0);
          msgText.removeElementAt(0);  
       } 
      } catch(Exception e) {}
      // Also clears the flag when the queue was already empty before the read.
      if(msgText.isEmpty()) {
        textAvailable = false;
      }  
    } else {
      // The trim happens only above 400 entries, so the queue peaks at 401: the next add removes
      // 50 to leave 351, then appends to give 352.
      if(msgText.size() > 400) {
        int idx = 0;
        for(idx = 0; idx < 50; ++idx) {
          msgText.removeElementAt(0);
        }
      }
      msgText.addElement(ntext);
      textAvailable = true;
    }
    return rtn;
  }
  
  public void setAliasD(String name)
  {
    this.clst = name;
  }

  public void setCallback(boolean callback)
  {
    this.callback = callback;
  }

  public void setDestination(String destination)
  {
    this.destination = destination;
  }

  public void setDProcess(String process)
  {
    this.dProcess = process;
  }

  public void setDProcessParameters(String parameters)
  {
    this.dProcessParameters = parameters;
  }

  public void setFileRequired(boolean fileRequired)
  {
    this.fileRequired = fileRequired;
  }

  public void setFileReturned(boolean fileReturned)
  {
    this.fileReturned = fileReturned;
  }

  public void setInboundFilename(String ifile)
  {
    this.inboundFilename = ifile;
  }

  /**
   * Changes only the flag, without the lock processMsgText takes and without touching msgText.
   */
  public void setIsTextAvailable(boolean textAvailable)
  {
    this.textAvailable = textAvailable;
  }

  public void setLog(String log)
  {
    this.log = log;
  }

  public void setMq(MailQue mQ)
  {
    this.mQ = mQ;
  }

  /**
   * Each call appends one entry, possibly discarding the 50 oldest first.
   */
  public void setMsgText( String msgtxt ) {
    processMsgText( false,msgtxt);
  }

  public void setMt( Mt imt ) {
    this.iMt = imt;
  }

  public void setMtTrans( int tc ) {
    this.tc = tc;
  }

  public void setOrig(String orig)
  {
    this.orig = orig;
  }

  public void setOrigin(String origin)
  {
    this.origin = origin;
  }

  public void setOriginalFilename(String origFile)
  {
    this.originalFilename = origFile;
  }

  public void setParameters(String parameters)
  {
    this.parameters = parameters;
  }

  public void setPas(String pas)
  {
    this.pas = pas;
  }

  public void setProcess(String process)
  {
    this.process = process;
  }

  public void setQname(String qname)
  {
    this.qname = qname;
  }

  public void setReturnFilename(String returnFilename)
  {
    this.returnFilename = returnFilename;
  }

  public void setRqname(String qname)
  {
    this.rqname = qname;
  }

  public void setSeqFile( String sfile ) {
    this.seqfile = sfile;
  }

  public void setVerbose(boolean setVerbose)
  {
    this.verbose = setVerbose;
  }



}
