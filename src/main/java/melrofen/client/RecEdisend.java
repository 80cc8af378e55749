/*
 * Receives files from a server for a SndEdisend. receive reads a header and message fields from
 * the sender's socket stream, or in secure mode gets them from the sender after a pipe signal,
 * then writes the body to the local file named by rname, checks an optional crc and acknowledges
 * the server. Most state lives in the shared SndEdisend (socket, streams, version, moreFiles,
 * zpas, crc and the doneSend, wait and callServer flags), and receive both reads and updates it.
 * Unless stopped, each receive ends by writing a four-byte status, returnGo or failMsg, to the
 * pipe the sender reads. Call the constructor, setRname and setEMsg before run, which repeats
 * receive while the response asks for more files; end or setStop make both return at their next
 * check.
 */
package melrofen.client;

import melrofen.util.Array;
import melrofen.util.Ascii;
import melrofen.util.Copy;
import melrofen.util.Io;
import melrofen.util.Qm;
import melrofen.util.Txt;
import melrofen.util.Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * The NL and SP constants used when splitting server text and padding the acknowledgement header
 * come in through the Ascii interface.
 */
public class RecEdisend implements Ascii {

  /**
   * Holds the current time in milliseconds as text. The constructor keeps only its last four
   * digits, so a value ending in 12345 becomes "2345".
   */
  public String cln = new Long(System.currentTimeMillis()).toString();
  Txt          tX = new Txt();
  String       pcln = "";

  boolean      stop = false;             // interrupt processing
  /**
   * The four-byte reply code chosen by receive. run compares it with returnGo and receives again
   * while it differs.
   */
  byte[]       response = new byte[4];   // server response
  String       rname;                    // receive file name
  /**
   * Any failed step sets this false. Later steps in receive are skipped, and run's loop stops.
   */
  boolean      good = true;              // false halts the receive
  boolean      verbose;                  // print process message
  private String session = null;         // receive session number
  /**
   * The protocol version parsed from the current file's header (headi[0]). It is separate from
   * eSend.version, which sets the timeouts and decides whether run opens the file.
   */
  int          version = 0;              // server protocol version
  DataOutputStream     des = null;        // file stream for received files
  PipedOutputStream   beDone = null;      // connect to the sending thread
  PipedInputStream  beginRead = null;     // transfers to receive thread so that it's ready to receive
  SndEdisend          eSend = null;       // calling object
  EdiSendMsg            msg = null;       // msg display
  Util               iUtil = new Util();  // Util functions
  Io                     iO = new Io();
  EdiSendEMsg           eMsg = null;      // running message
  Array                 iAr = new Array();

  /**
   * Cross-connects the pipes. Bytes written to beDone are read by the caller from inPipe, and
   * beginRead reads what the caller writes to outPipe. A connect failure goes to usage, which
   * marks good false.
   */
  public RecEdisend(PipedInputStream inPipe, PipedOutputStream outPipe, 
	                boolean verbose, SndEdisend eSend) {
    // Needs at least four characters, which a millisecond timestamp always has.
    cln = cln.substring(cln.length()-4,cln.length());
	pcln = eSend.cln;
    good = true;
    this.verbose = verbose;
	this.eSend = eSend;		  	                  // calling program
    msg = eSend.msg;                          // running message
    try {
      beDone = new PipedOutputStream(inPipe);
      beginRead = new PipedInputStream(outPipe);
    } catch (IOException e) {
      usage("Unable to open socket connection");
    }
  }

  /**
   * Closes the file and pipe streams, ignoring close errors, and drops every helper reference.
   * Call it only once the object is finished, because receive and run use iO, iAr, iUtil and tX
   * without null checks.
   */
  public void clear() {
    cln = null;
	tX = null;
    pcln = null;
    stop = false;             // interrupt processing
    response = null;          // server response
    rname = null;             // receive file name
    good = true;
    verbose = false;          // print process message
    session = null;         // receive session number
    if (des != null) {
	  try { des.close(); }
	  catch(Exception e) {}
    }
	des = null;        // file stream for received files
	if (beDone != null ) {
	  try { beDone.close(); }
	  catch(Exception e) {}
	}
	beDone = null;      // connect to the sending thread
	if (beginRead != null) {
	  try { beginRead.close(); }
	  catch(Exception e) {}
	}
	beginRead = null;     // transfers to receive thread so that it's ready to receive
	eSend = null; 	      // calling program
    msg = null;   // msg display
    iUtil = null; // Util functions
    iO = null;
    eMsg = null;  // running message
    iAr = null;
  }
    
  /**
   * Only raises the stop flag. receive and run poll it between steps and return early, so an
   * in-progress stream read still finishes first.
   */
  public boolean end () {
    stop = true;
    return(true);
  }

  /**
   * Reverses the order of the four bytes starting at position, in place. For example, bytes
   * 1,2,3,4 become 4,3,2,1. The temporary copy is needed because swapping directly would overwrite
   * bytes not yet moved. position+3 must be inside the array.
   */
  public void flipInt(byte[] a, int position) {
    byte[] b = new byte[4];
    b[0] = a[position+3];
    b[1] = a[position+2];
    b[2] = a[position+1];
    b[3] = a[position];
    for (int i = 0; i < 4; i++) {
      a[position + i] = b[i];
    }
  }

  /**
   * Wraps the named file in a buffered DataOutputStream stored in des. On any Throwable it reports
   * through usage, which writes failMsg to the sender and clears good, and it returns false.
   */
  public boolean openRfile(String rname) {
    boolean ret = false;
    try {
      des = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rname)));
      ret = true;
    } catch(Throwable e) {
      usage("unable to open file "+rname);
    }
    return(ret);
  }

  /**
   * Handles one file from the server: header, message fields, body, crc check, acknowledgement,
   * renaming, and a final status written to beDone. lastFile is a local copy; the message type can
   * change it, and it decides whether the connection is ended afterwards.
   */
  public void receive(boolean lastFile) {
    int htype = 0;                     // header received flag
    int nb = 0;                        // no body flag
    int err = 0;                       // error flag
    int lthr = 0;                      // message length
    // returnGo is the success code, used as the reply to the server, as the status on the pipe and
    // as the value run tests response against.
    byte[] returnGo ={100,111,110,101};
    // In secure mode the sender writes one of these two-byte codes into the pipe before receive
    // may read the header.
    byte[] goAhead ={(byte)103,(byte)111};
    byte[] error ={(byte)101,(byte)114};
                                       // failed receive
    byte[] failMsg = {(byte)102,(byte)97,(byte)105,(byte)108};
                                       // more files
    byte[] messageMan = {(byte)109,(byte)111,(byte)114,(byte)101};
                                       // error reported by the server
    byte[] messageErr = {(byte)101,(byte)114,(byte)111,(byte)114};
                                       // message from main process: received
    byte[] messageRcv = {(byte)109,(byte)114,(byte)99,(byte)118};
                                       // message from main process: no body
    byte[] messageRnb = {(byte)109,(byte)114,(byte)110,(byte)98};
                                       // message from main process: send
    byte[] messageSnd = {(byte)109,(byte)115,(byte)110,(byte)100};
                                       // message from main process: call client
    byte[] messageRcc = {(byte)109,(byte)114,(byte)99,(byte)99};
    // zpas and zsec start empty, so a zero length later means the message fields did not supply
    // them.
    byte[] zpas = new byte[0];
    byte[] zsec = new byte[0];
    byte[] zhd = new byte[0];          // header read, then message read
    byte[] encBuf = null;
    byte[] encKey = null;
    byte[] iv = new byte[0];
    String encFile = "";
    byte[] headBuf = new byte[12];
    byte[] rhtp = new byte[4];        // return type
    long   rlen = 0;                   // size of file returned
    long[]  crc = null;                 // crc sum for return
    int  nfield = 0;                   // number of fields
    int  chhot = 0;
    int  nofix = 0;
    String proc = "";
	String recName = "";               // received file name
    String qname = "";                 // queue name
    String orig = "";                  // originating node
    String dest = "";                  // destination
	// Reset so that a missing field 7 leaves it empty, which then sets eGroup.callServer when
	// eSend.receive holds.
	session = "";
    eSend.retMessage = "";
	eSend.setErrno(0);
	eSend.setRqname("");
    Qm  qm = null;                     // parsing read data
    ByteArrayOutputStream bab = null;
    DataOutputStream daout = null;
    try {
	/*
     * read the header and the message fields sent by the server
	*/
    if (good && !stop) {
      // Protocol versions below 110 wait 360000 ms (six minutes) for the header; newer ones wait
      // 60000 ms.
      if (eSend.version < 110) { eSend.cSocket.setSoTimeout(360000); }
      else { eSend.cSocket.setSoTimeout(60000); }
      if (!eSend.secure) {
	    // Sleeps in 100 ms steps while the sender holds both zsec and wait. Then, if zsec is set
	    // and lgn is not, it reads a challenge into eSend.chlng before any header.
	    while (eSend.zsec && eSend.wait && !stop) {
          Thread.sleep(100);
	    }
        if (eSend.zsec && !eSend.lgn) {
          eSend.chlng = new Copy().arrayCopy(eSend.recvChlng());
        }
        eSend.wait = true;
	    // Polls recvHeader until a header flag (hdr[0][0] > 0) appears, the sender sets doneSend,
	    // or stop is raised. It breaks at once when hdr[1] carries bytes. With no flag it sleeps
	    // 20 ms before trying again.
	    while (!eSend.doneSend && htype == 0 && !stop) {
           byte[][] hdr = new Copy().arrayCopy(iO.recvHeader(eSend.inStream, true, 0,
  	                 eSend.version));
           if (hdr[0][0] > 0) {
	         htype = 1; 
	       } else {  
	         htype = 0;
	       }
           if (hdr[1] == null) { zhd = new byte[0]; }
	       else {
	         zhd = new Copy().arrayCopy(hdr[1]);
	       }
	       if (zhd.length > 0) { break; }
	       if (htype == 0) { Thread.sleep(20); }	   
        }
		// Cleared so the next receive polls again.
		eSend.doneSend = false;
	    // The loop can end without a header flag, for example when doneSend was already set. In
	    // that case the header is read one more time.
	    if (htype == 0 && good) {   // no header flag yet, read the header once more
           byte[][] hdr = new Copy().arrayCopy(iO.recvHeader(eSend.inStream, true, 0,
  	                 eSend.version));
           if (hdr[1] == null) { zhd = new byte[0]; }
	       else {
	         zhd = new Copy().arrayCopy(hdr[1]);
	       }
        }
      } else {  // secure receive
         // Waits for the sender's two-byte signal. On goAhead, inHeadUsek must return at least
         // four arrays: the header, the encrypted message fields, the key and the iv. The body is
         // then written to rname plus "_enc" and decrypted later. On error the sender's stored
         // header rhd is used. Anything else fails the receive.
         byte[] secm = new byte[2];
         beginRead.read(secm, 0, 2);
         if (iAr.isSubEqual(goAhead, secm)) {
           byte[][] usek = new Copy().arrayCopy(eSend.inHeadUsek(msg));
           if ((usek != null) && (usek.length > 3)) {
             nb = 1;
             zhd = new Copy().arrayCopy(usek[0]);
             encBuf = new Copy().arrayCopy(usek[1]);
             encKey = new Copy().arrayCopy(usek[2]);
             iv = new Copy().arrayCopy(usek[3]);
		     encFile = rname + "_enc";
           } else { good = false; }
         } else if (iAr.isSubEqual(error, secm)) {
           zhd = new Copy().arrayCopy(eSend.rhd);
	     } else { good = false; }
      }
	  // The default reply is messageMan while more files are expected, which keeps run looping.
	  // The message type checked below may switch it to returnGo.
	  if (eSend.moreFiles) { response = new Copy().arrayCopy(messageMan); }
   	  else  { response = new Copy().arrayCopy(returnGo); }
	  if (stop) { 
        bab = null;
        daout = null;
        return; 
	  }

	  if (good) {
		if (!eSend.secure && zhd==null) { zhd = new byte[0]; }
        qm = new Qm();
        // setHead parses the header. heads[1] is the message type, headi[0] the version, headi[1]
        // the header type, headi[2] the field count and headi[4] the length of the message fields,
        // and getHeadl gives the file size.
        good = qm.setHead(new Copy().arrayCopy(zhd));
        if (good) {
          byte[][] heads = new Copy().arrayCopy(qm.getHeads());
          int[] headi = new Copy().arrayCopy(qm.getHeadi());
          rlen = qm.getHeadl();
          headBuf = new Copy().arrayCopy(heads[0]);
          rhtp = new Copy().arrayCopy(heads[1]);
          version = headi[0];
          eSend.headType = headi[1];
	      nfield = headi[2];
		  lthr = headi[4];
	    }
      }

		if (stop) {
		  bab=null;
		  daout=null;
		  return;
        }
      
      if (good) {
        // An error type sets err, which later forces failMsg to the sender even when every read
        // succeeded.
        if (iAr.isSubEqual(messageErr, rhtp)) {
		   err = 1;
		}
	    // While more files are expected, the rcv and rcc types keep the sequence going and clear
	    // lastFile. The snd type changes nothing. The rnb type answers with returnGo and sets
	    // eSend's nb flag. Any other type ends the sequence. Outside a multi-file sequence, every
	    // file is the last.
	    if (eSend.moreFiles) {
	      if (iAr.isSubEqual(messageRcv, rhtp)){
	          eSend.moreFiles = true;
	          lastFile = false;
	      } else if (iAr.isSubEqual(messageSnd, rhtp)) {
		  } else if (iAr.isSubEqual(messageRcc, rhtp)) {
	   	        eSend.moreFiles = true;
	            lastFile = false;
	      } else if (iAr.isSubEqual(messageRnb, rhtp)) {
		     response = new Copy().arrayCopy(returnGo);
        	 eSend.setNb(true);
	      } else {
	        response = new Copy().arrayCopy(returnGo);
            eSend.moreFiles = false;
	        lastFile = true;
	      }
        } else {
	      response = new Copy().arrayCopy(returnGo);
		  lastFile = true;
	    }

          // The secure header already delivered the message fields in encBuf. Otherwise exactly
          // lthr bytes are read from the socket into memory.
          if ((nb != 0) && eSend.secure) {
              zhd = new Copy().arrayCopy(encBuf);
          } else {
            	bab=new ByteArrayOutputStream(lthr);
             	daout=new DataOutputStream(bab);
                good = iO.readStream(eSend.inStream,daout,lthr,300,false,false);
		    	if (stop) {
			  	  bab.close();  
			  	  daout.close();
			  	  bab=null;     
			  	  daout=null;
			  	  return;
              	}
                if (good) { zhd = bab.toByteArray(); }
          }
          if (good) {
         	  // The field string is split into nfield parts, and each index is read only when
         	  // nfield exceeds it, so a short message leaves the later values at their defaults.
         	  qm.initM(nfield);
         	  qm.setMstring(new Copy().arrayCopy(zhd));

           	  String[] parts = new Copy().arrayCopy(qm.getM());
          
           	  if (nfield > 0 && parts[0].length() > 0) { 
             	recName = parts[0];
				// Dots are replaced for vax targets. For example, a.b.c becomes a_b_c.
				if (eSend.vax) { recName = recName.replace('.','_'); }
				eMsg.setOriginalFilename(recName);
           	  }
           	  if (nfield > 1 && parts[1].length() > 0) { 
				eSend.setDParam(parts[1]); 
				eMsg.setDProcessParameters(parts[1]);
	       	  }
           	  if (nfield > 2 && parts[2].length() > 0) { proc = parts[2]; }
           	  // When both are non-empty, part 3 overrides part 2.
           	  if (nfield > 3 && parts[3].length() > 0) { proc = parts[3]; }
           	  if (nfield > 4 && parts[4].length() > 0) { 
             	qname = parts[4]; 
		     	eMsg.setQname(qname);
           	  }
           	  if (nfield > 5 && parts[5].length() > 0) {      // originating node
             	orig = parts[5]; 
		     	eMsg.setOrigin(orig);
	       	  }
           	  if (nfield > 6 && parts[6].length() > 0) { 
             	dest = parts[6]; 
		     	eMsg.setDestination(dest);
           	  }
           	  if (nfield > 7 && parts[7].length() > 0) { session = parts[7]; }
           	  // Only the lengths of parts 8 and 9 are kept.
           	  if (nfield > 8) { chhot = parts[8].length(); } 
           	  if (nfield > 9) { nofix = parts[9].length(); }
           	  // The server text is split at NL. Each line is shown unless minverbose is set, and
           	  // the first line becomes retMessage. For example, "ok" NL "next" shows two lines and
           	  // stores "ok".
           	  if (nfield > 10 && parts[10].length() > 0) {
             	String[] tar;
				byte[] sep = { NL };
             	tar = iUtil.stringToArray(parts[10],sep);
             	int tarl = tar.length;
             	for (int i=0;i<tarl;i++) {
				  if (!eSend.minverbose) { msg.setMsgText(tar[i]); }
             	}
             	if (tarl > 0) { eSend.retMessage = tar[0]; }   // server message
           	  }
           	  if (nfield > 11 && parts[11].length() > 0) { 
				eSend.setDproc(parts[11]); 
				eMsg.setDProcess(parts[11]);
           	  }
           	  if (nfield > 12 && parts[12].length() > 0) { 
                 eMsg.setRqname(parts[12].trim());   // request file name
                 eSend.setRqname(parts[12].trim());   // request file name
	       	  }
           	  if (nfield > 13) { int nLen = parts[13].length(); }
           	  if (nfield > 14) { int nLen = parts[14].length(); }
           	  if (nfield > 15) { int nLen = parts[15].length(); }
           	  if (nfield > 16 && parts[16].length() > 0) { 
                 eSend.bsnm = parts[16].trim();
           	  }
           	  if (nfield > 17 && parts[17].length() > 0) { 
                 // The expected crc. When it is positive, the body read fills crc[0], and the two
                 // are compared after the read.
                 eSend.crc = iUtil.getLong(parts[17]);
           	  }
           	  if (nfield > 18 && parts[18].length() > 0) { 
                 eSend.ext = iUtil.getInt(parts[18]);
           	  }
           	  if (nfield > 19 && parts[19].length() > 0) { 
                 eSend.extct = iUtil.getInt(parts[19]);
           	  }
           	  if (nfield > 20 && parts[20].length() > 0) { 
                eSend.offset = iUtil.getLong(parts[20]);
           	  }
           	  if (nfield > 21 && parts[21].length() > 0) { 
                 int errno = iUtil.getInt(parts[21]);
				 eSend.setErrno(errno);
           	  }
           	  if (nfield > 22) { int nLen = parts[22].length(); }
           	  // intStoB16 converts the text to bytes. A parse error is only logged, which leaves
           	  // the array empty.
           	  if (nfield > 23 && parts[23].length() > 0) { 
				 try {
               	   zsec = new Copy().arrayCopy(iUtil.intStoB16(parts[23]));
				 } catch (Exception e) {
					tX.text("rec ziv:"+e.toString(),true,null);
				 }
           	  }
           	  if (nfield > 24 && parts[24].length() > 0) { 
			     try {
               	   zpas = new Copy().arrayCopy(iUtil.intStoB16(parts[24]));
				 } catch (Exception e) {
					tX.text("rec zpas:"+e.toString(),true,null);
				 }
           	  }
           	  // The host list from the server is applied only when hardaddr is off.
           	  if (nfield > 25 && parts[25].length() > 0 && !eSend.hardaddr) {
               	eSend.setHosts(parts[25]);
           	  }
		  }


	      if (stop) {
			if (bab != null) { bab.close(); } bab=null;
		  	if (daout != null) { daout.close(); } daout=null;
		  	return;
          }

	      if (session.equals("") && eSend.receive) {
   		    eSend.eGroup.callServer = true;
	      }
	
		  // The body read allows 330000 ms (five and a half minutes) on versions below 110 and
		  // 60000 ms otherwise.
		  if (eSend.version < 110) { eSend.cSocket.setSoTimeout(330000); }
		  else { eSend.cSocket.setSoTimeout(60000); }
	
	      if (stop) {
			 if (bab != null) { bab.close(); } bab=null;
		  	 if (daout != null) { daout.close(); } daout=null;
		  	 return;
          }
	      eMsg.setInboundFilename(rname);
          // With a zsec value, a missing zpas reuses the stored eSend.zpas. A supplied one is
          // decrypted with ediSec.decData using the stored zpas and zsec. The result is stored
          // back only after a successful file.
          if (zsec.length > 0) {
             if (zpas.length == 0) {
		       zpas = new Copy().arrayCopy(eSend.zpas);
           	 } else {
		   	   zpas = new Copy().arrayCopy(eSend.ediSec.decData(new Copy().arrayCopy(eSend.zpas),new Copy().arrayCopy(zsec),new Copy().arrayCopy(zpas),eSend.sr));
             }
          }
	     /*
	      * receive the file data
	      */
           if (rlen > 0) {
              if (verbose) { msg.setMsgText("receive started"); }
			  // For versions 105 and up the file is opened here, with the encrypted name in secure
			  // mode. Older versions had it opened by run before receive.
			  if (eSend.version >= 105) {
                 if (eSend.secure) { good = openRfile(encFile); } 
		         else { good = openRfile(rname); }
              }
              // The crc slot exists only when a crc is expected, so the later check never reads it
              // otherwise.
              if (eSend.crc > 0) {
				crc = new long[1];
			  }

              if (good && rlen > 0) {
			   	 // When zsec is present, the body is decrypted while it is read, using ediSec,
			   	 // zsec, zpas and sr. Otherwise it is copied as it arrives.
			   	 if (zsec.length > 0) { 
                	 good = iO.readStream(eSend.inStream,des,rlen,
                                                      330,eSend.ebcin,
 												      false,
  												      null,
												      crc,
												      eSend.ediSec,
				 									  new Copy().arrayCopy(zsec),
				 									  new Copy().arrayCopy(zpas),
    	        	                                  eSend.sr);
	      		} else {
                	 good = iO.readStream(eSend.inStream,des,rlen,
                                                  330,eSend.ebcin,
 												  false,
  												  null,
												  crc,
												  null,
				 								  null,
				 								  null,
    	    		                              null);
                }
               }

	      if (stop) {
		    if (bab != null) { bab.close(); } bab=null;
		    if (daout != null) { daout.close(); } daout=null;
		    return;
          }

	      if (good && eSend.crc > 0 && crc[0]!=eSend.crc) {
		   good = false;
		   eSend.msg.setMsgText("Failed crc:receive "+recName);
	      }
		} 
      }
    }
  } catch (Exception e) {
    // Any exception closes the buffers and the file, clears callServer, and reports failMsg to the
    // sender before returning.
    try { bab.close(); } 		catch(Exception e2) {}
    try { daout.close(); } 		catch(Exception e2) {}
    try { des.close(); } 		catch(Exception e2) {}
    good = false;
    if (verbose) { tX.text("Connection closed",true,null); }
    try {
       good = false;
  	   eSend.eGroup.callServer = false;
       beDone.write(new Copy().arrayCopy(failMsg), 0, 4);
       iUtil.pause(10);
    } catch (Exception e2) {}
    bab = null;
    daout = null;
    return;
  }

		try { bab.close(); } 		catch(Exception e) {}
		bab=null;
		try { daout.close(); }  	catch(Exception e) {}
		daout=null;
	   try { 
		// close the received file
          if (rlen > 0 || eSend.version < 105) {
		    des.flush();
            des.close();
	      }
	      if (stop) {
		       return;
          }

		  // For versions 105 to 106 the reply is a fixed 16-byte block: returnGo in bytes 0 to 3,
		  // NL at 4, SP from 5 to 13, and NL at 14 and 15. From version 107 on, a secure body is
		  // first decrypted from encFile into rname with encKey and iv, encFile is deleted and
		  // rlen becomes the decrypted size. Then the go-ahead is sent, and outside receive mode
		  // the server's reply must equal returnGo.
		  if (good && version>=105) {
              byte[] header;
              if (version < 107) {
                 header = new byte[16];
                 System.arraycopy(returnGo, 0, header, 0, returnGo.length);
                 int pos = returnGo.length;
                 header[pos++] = NL;
                 for (int i=pos; i<14; i++) { header[i] = SP; }
                 for (int i=14; i<16; i++) { header[i] = NL; }
                 eSend.outStream.write(header,0,16);
                 eSend.outStream.flush();
	          } else {
                 if (rlen > 0 && eSend.secure) {
                    good = ((Boolean)eSend.decFile(encFile,new Copy().arrayCopy(encKey),new Copy().arrayCopy(iv),rname).elementAt(0)).booleanValue();
                    if (good) { iUtil.removeFile(encFile); rlen = (new File(rname)).length(); }
                 }
                 if (good) { good = eSend.sendGoAhead(new Copy().arrayCopy(returnGo)); }
                 if (good && !eSend.receive) {
                   byte[] rba = new Copy().arrayCopy(eSend.recvGoAhead());
		           good = iAr.isSubEqual(returnGo, rba);
			     }
			  }
		  }
	      // The key state is kept for the next file only after a successful transfer.
	      if (good && zsec.length > 0) { 
				eSend.zpas = new Copy().arrayCopy(zpas);
		  }

		  // After the last file or any failure, the connection is ended and moreFiles cleared.
		  if (lastFile || !good) {
		    eSend.moreFiles = false;
		    eSend.endConnection(false,false,false);
          }

	      if (stop) {
		        return;
          }

          if (!recName.equals("")){
            eSend.setRecfil(true);
          }
          // Without a server file name, an empty or old-protocol body leaves an empty target name,
          // and otherwise the local name rname is used.
          if (recName.equals("") && (rlen <=0 || version < 105)) { 
              eSend.setTname(recName); 
		  } else if (recName.equals("")) { 
		      recName = rname; 
          } else {
		      // separatePath leaves its results in iUtil.fileName and iUtil.filePath, so inbf must
		      // be saved before the second call. filePath then holds rname's directory. The local
		      // name is kept when getRname is set, the names already match, separatePath returned
		      // false, or inbf is not a bare file name.
		      boolean inbcmd = iUtil.separatePath(recName);
		      String inbf = iUtil.fileName;
		      iUtil.separatePath(rname);
		      if (eSend.getRname() || iUtil.fileName.equals(inbf) || !inbcmd || !isFileName(inbf)) {
                  recName = rname;
	          } else {
                  boolean move = false;
		          File fFile = new File(rname);
		          String toFile = iUtil.filePath + inbf; 
		          // The file is moved into rname's directory under the server's name, and recName
		          // becomes that bare name even when the move fails.
		          move = iUtil.renameFile(fFile,toFile);
			      if (move) { eMsg.setInboundFilename(iUtil.filePath+inbf); }
			      recName = inbf;
	          }
	      }

	      if (stop) {
		     return;
          }

	      if (rlen > 0) { eSend.setRecfil(true); }
	      else if (eSend.receive && version < 105) {
		     iUtil.separatePath(rname);
		     iUtil.removeFile(iUtil.filePath + new File(recName).getName());
	      }

	      if (recName.length()>0) { eSend.setTname(recName); }
	      if (qname.length()>0) { eSend.setLogno(qname); }
	      if (orig.length()>0) { eSend.setOrig(orig); }
	      if (dest.length()>0) { eSend.setDest(dest); }

	      if (verbose) { msg.setMsgText("size of return "+rlen); }
	      // A failure message type from version 105 on marks the transfer failed.
	      if (version >= 105 && iAr.isSubEqual(failMsg, rhtp)) { good = false; }
          if (stop) {
		       return;
          }
 
	      msg.setFlen(rlen);
          // This is the final status the sender reads from its pipe: failMsg when any step failed
          // or the server reported an error, and returnGo otherwise.
          if (!good || err != 0) {
		     eSend.eGroup.callServer = false;
             beDone.write(new Copy().arrayCopy(failMsg), 0, 4);
          } else {
             beDone.write(new Copy().arrayCopy(returnGo), 0, 4);
          }
        } catch (Exception e) {
		  // An exception during the finish closes the file, clears callServer and reports failMsg.
		  try {
		      des.close(); 
          } catch(Exception e2) {}
		  if (verbose) { tX.text("Connection reset",true,null); }
		  try {
		    good = false;
		    eSend.eGroup.callServer = false;
            beDone.write(new Copy().arrayCopy(failMsg), 0, 4);
            iUtil.pause(10);
          } catch (Exception e2) {}
        }
}

  /**
   * Repeats receive while good, stop and the message window's stopEdiSend allow it. Old protocols
   * open rname before each pass. With no socket, or if the file failed to open, the connection is
   * ended first. The loop continues while response differs from returnGo (the multi-file code) and
   * breaks otherwise. An exception reports failMsg, ends the connection and returns, which skips
   * the closing of streams below.
   */
  public void run() {
    byte[] returnGo ={100,111,110,101};
                                       // failed receive
    byte[] failMsg = {(byte)102,(byte)97,(byte)105,(byte)108};
    while (good && !stop && !eSend.msg.stopEdiSend) {
	  try { 
      response = new Copy().arrayCopy(returnGo);
      if (eSend.version < 105 && !stop) {
        good = openRfile(rname);
      }
      // end the connection when there is no socket or the file did not open
      if (eSend.cSocket == null || !good) {
	        try {
              eSend.moreFiles = false;
	          eSend.endConnection(false,false,true);
            } catch (Exception e) {
              usage("closing all");
              return;
            }
      }
      if (!eSend.moreFiles) { receive(true); }
      else { receive(false); }
      // keep receiving until the response is done
      if (!iAr.isEqual(response, returnGo)) { continue; }

       } catch (Exception e) {   
         try {
  		     good = false;
		     eSend.eGroup.callServer = false;
             beDone.write(new Copy().arrayCopy(failMsg), 0, 4);
             beDone.flush();
             eSend.moreFiles = false;
	         eSend.endConnection(false,false,true);
             iUtil.pause(10);
           } catch (Exception e2) {}
		   return;
	    }
	    break;
      }
      response = null;
      try {
        des.close();
      } catch (Exception e) {}
      try {
        beDone.close();
	   } catch (Exception e) {}
      try {
        beginRead.close();
	   } catch (Exception ex) {}
      des = null;
      beDone = null;
      beginRead = null;
      eSend = null;
      msg = null;
      eMsg = null;
    }
  
  /**
   * Ignores f and always returns true once run ends.
   */
  public boolean run(String f) {
    run();
    return(true);
  }

  /**
   * Accepts only a non-empty name with no directory part that is not "." or "..". For example,
   * "a.txt" passes, while "dir/a.txt" fails because getName returns "a.txt".
   */
  private boolean isFileName(String name) {
    return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
           && new File(name).getName().equals(name);
  }

  /**
   * receive calls eMsg's setters with no null check, so set it before run; a missing eMsg
   * otherwise sends receive down its failure path.
   */
  public void setEMsg(EdiSendEMsg eMsg) {
    this.eMsg = eMsg;
  }

  /**
   * The local path the body is written to. In secure mode the path plus "_enc" holds the encrypted
   * data until it is decrypted.
   */
  public void setRname(String rname) {
    this.rname = rname;
  }
  
  public void setStop(boolean stop) {
    this.stop = stop;
  }
  
  /**
   * Shows the text, sends failMsg to the sender ignoring write errors, and marks the receive
   * failed.
   */
  public void usage(String t) {
    byte[] failMsg = {(byte)102,(byte)97,(byte)105,(byte)108};
    msg.setMsgText(t);
    try { beDone.write(new Copy().arrayCopy(failMsg), 0, 4); }
    catch (IOException e) {}
    good = false;
  }
  
}
