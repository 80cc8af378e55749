package melrofen.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
Queues mail as files in a directory and sends them.

Each queued file holds the csv mail arguments in its first line and one
additional recipient per following line.
When pool is set, queued mail is not sent right away but by the queue thread.

mqueue interface--
	mq = new MailQue();
	mq.setPool(true);
	mq.sendMail("file.txt","from,to","host:25","subject",recipients,"",false);
	mq.send(args,recipients);

*/
public class MailQue {
	Mt iMt = null;
	boolean runmt = false;
	boolean stop = false;
	boolean running = false;
	boolean wait = false;
	boolean pool = false;
	boolean debug = false;
	boolean unique = false;
	boolean now = false;
	long ltime = System.currentTimeMillis();
	long qtime = System.currentTimeMillis();
	String queDir = "mailq/";
	String fileDir = "mailf/";
	String dbf = "";
	String qname = "iqu";
 	Hashtable unqh = new Hashtable();
 	Util iUtil = new Util();
	Io iO = new Io();
/**
 * Constructor for MailQue class
 */
public MailQue()  {
	super();
	queDir = iUtil.mkdirs(iUtil.setPath(queDir));
	fileDir = iUtil.mkdirs(iUtil.setPath(fileDir));
	iMt = new Mt();
	runmt = true;
}
/**
 * Constructor for MailQue class
 */
public MailQue(String dir)  {
	super();
	// A null or empty dir falls back to "mailq/".
	if (dir == null) dir = queDir; if (dir.length() == 0) dir = queDir;
	iUtil.separatePath(iUtil.setPath(dir));
	queDir = iUtil.mkdirs(iUtil.filePath);
	// The file directory is created under the queue directory.
	fileDir = iUtil.mkdirs(iUtil.setPath(queDir+fileDir));
	iMt = new Mt();
	runmt = true;
}
/**
 * Constructor for MailQue class
 */
public MailQue(String dir,Mt iMt)  {
	super();
	if (dir == null) dir = queDir; if (dir.length() == 0) dir = queDir;
	iUtil.separatePath(iUtil.setPath(dir));
	queDir = iUtil.mkdirs(iUtil.filePath);
	fileDir = iUtil.mkdirs(iUtil.setPath(queDir+fileDir));
	this.iMt = iMt;
}
/**
Add mail to pool
	filePath is file contents to send #: e.g. error.txt
	fromTo is from and to #: e.g. root@localhost,root@localhost
	hostPort is host and port #: e.g. localhost:25
	subject is subject #: e.g. Sample File
	csvRecipients additional recipients # e.g. root@localhost
	attachName is attachment name #: e.g. error1.txt
	inline is flag to embed or attach file #: e.g. false
	removeSource is flag to delete filePath after it is copied to the queue
	if attachName is null then the name of filePath is used
*/
public void addPoolMail(String filePath,String fromTo,String hostPort,String subject,String csvRecipients,String attachName,boolean inline,boolean removeSource) {
	String[][] cs = new String[1][];
	iUtil.getCsv(csvRecipients,cs);
  try {
	// Without both addresses and a host, nothing is queued. A null here is caught and printed.
	if (fromTo.length() > 0 && hostPort.length() > 0) {
		// Five arguments cover from, to, subject, host and port. With a copied file this becomes 6
		// when inline (-i) or 7 when attached (-n name and -m file). If the file is missing or the
		// copy fails, it stays 5 and the mail goes out without a file.
		int idx = 5; String attach = ""; String afile = filePath; //from,to host,port
		if (filePath != null) {
			iUtil.separatePath(filePath); attach = iUtil.fileName;
			try {
				File f = new File(filePath);
				// Only a writable regular file is copied into fileDir. The queue then refers to
				// that copy, so the caller's file can change or be removed afterwards.
				if (f.isFile() && f.canWrite() && iUtil.copyFile(filePath,fileDir+attach)) {
					idx = (inline) ? 6 : 7; filePath = fileDir+attach;
				} else {
					filePath = null;
				}
			} catch (Exception e) { filePath = null; }
		}
		// A null attachName falls back to the source file name, which is empty when no file was
		// given.
		if (attachName == null) attachName = attach;
		iUtil.separatePath(attachName); String fileName = iUtil.fileName;
		
		// Without a comma after the first character, the whole value is used as both from and to.
		int q = fromTo.indexOf(",");
		String fromAdr = (q > 0) ? fromTo.substring(0,q).trim() : fromTo;
		String toAdr = (q > 0) ? fromTo.substring(q+1,fromTo.length()).trim() : fromTo;
		q = hostPort.indexOf(":");
		String host = (q > 0) ? hostPort.substring(0,q).trim() : hostPort;
		// Without a colon the port defaults to 25.
		String port = (q > 0) ? hostPort.substring(q+1,hostPort.length()).trim() : "25";
		boolean sendit = true;
		// The dedup key is built from capped parts. For example, to "root@localhost", subject
		// "Sample File", first recipient "root@localhost" and file "error.txt" give "root:Sample
		// File:root@localhost:error.txt". The parts are capped at 10, 20, 20 and 20 characters,
		// and the whole key at 60.
		if (unique) {
			// skip mail already queued in the last 15 minutes with the same key
			String target = ""; if (cs[0].length > 0) target = cs[0][0];
			q = toAdr.indexOf("@"); String tar1 = (q > 0) ? toAdr.substring(0,q).trim() : toAdr; if (tar1.length() > 10) tar1 = tar1.substring(0,10).trim();
			String sub1 = subject; if (subject.length() > 20) sub1 = subject.substring(0,20).trim();
			String key = tar1 +":"+ sub1;
			target = (target.length() > 20) ? target.substring(0,20).trim() : target;
			key = key +":"+ target;
			String att1 = attach; if (attach.length() > 20) att1 = attach.substring(0,20).trim();
			key = key +":"+ att1;
			if (key.length() > 60) key = key.substring(0,60).trim();
			long utime = System.currentTimeMillis();
			// Old keys are purged at most every 4 minutes (240000 ms). A key older than 15 minutes
			// still blocks until the next purge, so duplicates are held back for 15 to about 19
			// minutes.
			if ((utime-ltime) > 240000) {
				ltime = utime;
				Enumeration keys = unqh.keys();
				while (keys.hasMoreElements()) {
					String b1 = (String)keys.nextElement();
					if ((utime-(Long)unqh.get(b1)) > (60000*15)) unqh.remove(b1);
				}
			}
			sendit = false;
			if (unqh.get(key) == null) {
				unqh.put(key,new Long(utime));
				sendit = true;
			}
		}
		if (sendit) {
			String[] pArgs = new String[idx]; pArgs[0] = "-f"+fromAdr; pArgs[1] = "-t"+toAdr; pArgs[2] = "-s"+subject;
			pArgs[3] = "-h"+host; pArgs[4] = "-a"+port; 
			if (idx == 6) pArgs[5] = "-i"+filePath;
			if (idx == 7) { pArgs[5] = "-n"+fileName; pArgs[6] = "-m"+filePath; }
			// -e is added only when the file was copied into fileDir. removeSource deletes the
			// caller's original only in that case.
			if (filePath != null) {
				if (removeSource) iUtil.rmFile(new File(afile));
				// pArgs must hold idx+1 entries before -e is stored at idx.
				pArgs = iUtil.setArray(pArgs,idx+1,false);
				pArgs[idx++] = "-e";
			}
			if (debug) {
				pArgs = iUtil.setArray(pArgs,idx+2,false);
				pArgs[idx++] = "-d"+dbf; pArgs[idx++] = "-v";
			}
			String timel = Long.toString(System.currentTimeMillis());
			// The name must match the "addP*."+qname pattern that run scans. It is unique only per
			// millisecond.
			String queFile = queDir + "addP"+timel+"."+qname;
			String csvArgs = iUtil.setCsv(pArgs);
			Vector v1 = new Vector(); v1.addElement(csvArgs);
			for (int i1 = 0; i1 < cs[0].length; i1++) v1.addElement(cs[0][i1]);
			iO.writeInputFile(queFile,v1);
			// Called inline while running is false, run makes a single pass and sends on the
			// caller's thread. The pass counters start past their limits, so both pending and
			// failed files are handled at once.
			if (!running && !pool && !stop) run();
		}
	}
	// The pause keeps the next call on this thread from getting the same millisecond file name.
	Thread.sleep(10);
  } catch (Exception e) {
  	System.out.println("MailQue.addPoolMail e: "+e);
  }
}
/**
 * Stops the queue loop.
 */
public boolean end() {
	running = false; stop = true;
	return true;
}
/**
 * Sends one queued mail; returns false if it failed or the queue is stopped.
 */
public synchronized boolean process(String queDir,String item,String csvi) {
	boolean returnValue = true;
	String[][] cs = new String[1][];
	iUtil.getCsv(item,cs);
	String[] items = new Copy().arrayCopy(cs[0]);
	String[][] args = new String[1][];
	iUtil.getCsv(csvi,args);
	// Once stopped, every remaining item returns false. In the main scan this renames those files
	// as failed.
	if (stop) return false;
	MailTxt im = new MailTxt(new Copy().arrayCopy(items),new Copy().arrayCopy(args[0]),iUtil);
	if (!im.good) returnValue = false;
	return returnValue;
}
/**
 * Sends queued files and retries failed ones until the queue is stopped.
 */
public void run() {
	boolean loop = true;
	// The loop sleeps 20 ms per turn. New files are scanned about every 501 turns (about 10 s),
	// failed files about every 4001 turns (about 80 s), plus the time spent sending.
	int sq = 500; int sqf = 4000;
	// stopQue polls wait to know when this loop has finished.
	wait = running;
	while (loop && !stop) {
		// When running is false, this is the only pass.
		loop = running;
		sq++; sqf++;
	  try {
			// now forces a scan on the next turn and is cleared once used.
			if (sq > 500 || now) {
			sq = 0; now = false;
			String partName = "addP*."+qname;
			Vector listPart = new Vector();
			iUtil.getFiles(queDir,partName,null,50,false,listPart);
			for (int j = 0; j < listPart.size(); j++) {
				String item = (String)listPart.elementAt(j);
				if (item.length() > 0) {
					item = queDir + item;
					Vector v1 = new Vector();
					iO.readInputFile(item,v1);
					if (v1.size() > 0) {
						String str = (String)v1.elementAt(0);
						// The first line is the csv mail arguments. Every later line is one
						// recipient.
						String[] args = new String[v1.size()-1];
						for (int i = 0; i < args.length; i++) {
							args[i] = (String)v1.elementAt(1+i);
						}
						String csv = iUtil.setCsv(args);
						if (process(queDir,str,csv)) {
							File f = new File(item);
							iUtil.rmFile(f);
						} else {
							File f = new File(item);
							String timel = Long.toString(System.currentTimeMillis());
							// The failure time is put into the name. Retries read it back and
							// never rename, so the retry window is measured from the first
							// failure.
							String queFile1 = item +"_"+timel+"_failed";
							iUtil.renameFile(f,queFile1);
						}
					}
				}
			}
		}
	  } catch (Exception e1) { System.out.println("MailQue.run e1: "+e1); }
	  try {
		if (sqf > 4000) {
			sqf = 0;
			String partName = "addP*."+qname+"_*_failed";
			Vector listPart = new Vector();
			iUtil.getFiles(queDir,partName,null,50,false,listPart);
			for (int j = 0; j < listPart.size() && !stop; j++) {
				String item = (String)listPart.elementAt(j);
				if (item.length() > 0) {
					// retry between 15 and 60 minutes after failing, drop after 2 hours
					String[] is = iUtil.stringToArray(item,'_',3,true);
					long utime = System.currentTimeMillis();
					long otime = iUtil.getLong(is[is.length-2]);
					boolean retry = false; boolean hold = false;
					// Retries run between 15 and 60 minutes after the failure, at each failed-file
					// scan. From 60 to 120 minutes nothing is tried. After 120 minutes one last
					// attempt is made, and the file is deleted either way.
					if ((utime-otime) > (60000*15) && (utime-otime) < (60000*60)) retry = true;
					if ((utime-otime) > (60000*120)) { retry = true; hold = true; }
					if (retry) {
						item = queDir + item;
						Vector v1 = new Vector();
						iO.readInputFile(item,v1);
						if (v1.size() > 0 && !stop) {
							String str = (String)v1.elementAt(0);
							String[] args = new String[v1.size()-1];
							for (int i = 0; i < args.length; i++) args[i] = (String)v1.elementAt(1+i);
							String csv = iUtil.setCsv(args);
							if (process(queDir,str,csv)) {
								File f = new File(item);
								iUtil.rmFile(f);
							} else if (hold) {
								File f = new File(item);
								iUtil.rmFile(f);
							}
						}
					}
				}
			}
		}
	  } catch (Exception e1) { System.out.println("MailQue.run e2: "+e1); }
		try { Thread.sleep(20); } catch (Exception et) {}
		if (stop) loop = false;
	}
	running = false; wait = false;
}
/**
 * Runs the queue loop until it is stopped.
 */
public boolean run(String dummy) {
        // Setting running keeps the loop going until end() or stopQue().
        running = true; run();
        return true;
}

/**
Queues mail given as csv parameters, with the lines of offTo as csv in v2; see send(String[],Vector).
*/
public boolean send(String args,String v2) {
	boolean returnValue = true;
	String[][] cs = new String[1][];
	iUtil.getCsv(args,cs);
	Vector offTo = new Vector();
	// A null v2 adds no recipients.
	String[] lines = (v2 == null) ? new String[0] : iUtil.getCsv(v2);
	for (int i = 0; i < lines.length; i++) offTo.addElement(lines[i]);
	send(cs[0],offTo);
	return returnValue;
}
/**
Queues mail for the mail-server defined in parameters
	-c additional recipient
	-t to
	-f from
	-s subject #: e.g. Test email subject.
	-h host
	-a port #: e.g. 25
	-m mail file #: e.g. sample.txt
	-p mail file #: e.g. sample.txt
	-i inline file
	-e - delete file
offTo holds further recipients
*/
public boolean send(String[] args,Vector offTo) {
	boolean returnValue = true;
	Parameters bp = new Parameters();
	Character[] ch = new Character[40];
	String[] sv = new String[40];
	int count = bp.getParms(args,ch,sv);
	int intPort = 25; String intCc = ""; String intFrom = ""; String ifileName = ""; 
	String intTo = ""; String intHost = ""; boolean inline = false; boolean removeSource = false;
	String subject = "No subject";
	for (int i = 0; i < count; i++) {
		char cp = ch[i]; String sp = sv[i];
		switch (cp) {
			// A non-numeric port leaves the default of 25.
			case 'a': try { intPort = (new Integer(sp)).intValue(); } catch (Exception e) {} break;
			case 'c': intCc = sp; break;
			case 'f': intFrom = sp; break;
			case 't': intTo = sp; break;
			case 's': subject = sp; break;
			case 'h': intHost = sp; break;
			case 'm': ifileName = sp; break;
			case 'p': ifileName = sp; break;
			case 'i': inline = true; ifileName = sp; break;
			case 'e': removeSource = true; break;
		}
	}
	// With no from address only to is passed, and addPoolMail then uses it for both.
	String sendToFrom = intTo; if (intFrom.length() > 0 && intTo.length() > 0) sendToFrom = intFrom +","+ intTo;
	// Port 25 is left out because addPoolMail defaults to it.
	String sendToFromHost = intHost; if (intHost.length() > 0 && intPort != 25) sendToFromHost = intHost +":"+ Integer.toString(intPort);
	// The -c recipient is placed before the offTo recipients.
	int ii = 0; if (intCc.length() > 0) ii++;
	String[] target = new String[offTo.size()+ii];
	if (intCc.length() > 0) target[0] = intCc;
	for (int i = 0; i < offTo.size(); i++) target[i+ii] = (String)offTo.elementAt(i);
	addPoolMail(ifileName,sendToFrom,sendToFromHost,subject,iUtil.setCsv(target),"",inline,removeSource);
	return returnValue;
}
/**
parm subject is subject #: e.g. Sample File
parm recipients additional recipients # e.g. root@localhost
parm attachName is attachment name #: e.g. error1.txt
parm inline is flag to embed or attach file #: e.g. false
	file must exist or it is sent without file
*/
public void sendMail(String ifileName,String fromAdr,String toAdr,String subject,String csvRecipients,String attachName,boolean inline) {
	addPoolMail(ifileName,fromAdr,toAdr,subject,csvRecipients,attachName,inline,false);
}
/**
parm subject is subject #: e.g. Sample File
parm recipients additional recipients # e.g. root@localhost
parm attachName is attachment name #: e.g. error1.txt
parm inline is flag to embed or attach file #: e.g. false
	file must exist or it is sent without file
*/
public void sendMail(String ifileName,String fromAdr,String toAdr,String subject,String csvRecipients,String attachName,boolean inline,boolean removeSource) {
	addPoolMail(ifileName,fromAdr,toAdr,subject,csvRecipients,attachName,inline,removeSource);
}
/**
parm subject is subject #: e.g. Sample File
parm v1 additional recipients # e.g. root@localhost
parm attachName is attachment name #: e.g. error1.txt
parm inline is flag to embed or attach file #: e.g. false
	file must exist or it is sent without file
*/
public void sendMail(String ifileName,String fromAdr,String toAdr,String subject,Vector v1,String attachName,boolean inline) {
	String[] recipients = new String[v1.size()];
	for (int i = 0; i < v1.size(); i++) recipients[i] = (String)v1.elementAt(i);
	addPoolMail(ifileName,fromAdr,toAdr,subject,iUtil.setCsv(recipients),attachName,inline,false);
}
/**
parm subject is subject #: e.g. Sample File
parm v1 additional recipients # e.g. root@localhost
parm attachName is attachment name #: e.g. error1.txt
parm inline is flag to embed or attach file #: e.g. false
	file must exist or it is sent without file
*/
public void sendMail(String ifileName,String fromAdr,String toAdr,String subject,Vector v1,String attachName,boolean inline,boolean removeSource) {
	String[] recipients = new String[v1.size()];
	for (int i = 0; i < v1.size(); i++) recipients[i] = (String)v1.elementAt(i);
	addPoolMail(ifileName,fromAdr,toAdr,subject,iUtil.setCsv(recipients),attachName,inline,removeSource);
}
/**
parm subject is subject #: e.g. Sample File
parm recipients additional recipients # e.g. root@localhost
parm attachName is attachment name #: e.g. error1.txt
parm inline is flag to embed or attach file #: e.g. false
	file must exist or it is sent without file
*/
public void sendMail(String ifileName,String fromAdr,String toAdr,String subject,String[] recipients,String attachName,boolean inline) {
	addPoolMail(ifileName,fromAdr,toAdr,subject,iUtil.setCsv(recipients),attachName,inline,false);
}
/**
parm subject is subject #: e.g. Sample File
parm recipients additional recipients # e.g. root@localhost
parm attachName is attachment name #: e.g. error1.txt
parm inline is flag to embed or attach file #: e.g. false
	file must exist or it is sent without file
*/
public void sendMail(String ifileName,String fromAdr,String toAdr,String subject,String[] recipients,String attachName,boolean inline,boolean removeSource) {
	addPoolMail(ifileName,fromAdr,toAdr,subject,iUtil.setCsv(recipients),attachName,inline,removeSource);
}
/**
 * Queues mail without a file.
 */
public void sendMail(String fromAdr,String toAdr,String subject,Vector v1) {
	String ifileName = null;
	String[] recipients = new String[v1.size()];
	for (int i = 0; i < v1.size(); i++) recipients[i] = (String)v1.elementAt(i);
	addPoolMail(ifileName,fromAdr,toAdr,subject,iUtil.setCsv(recipients),null,false,false);
}
/**
 * Queues mail without a file.
 */
public void sendMail(String fromAdr,String toAdr,String subject,String[] recipients) {
	addPoolMail(null,fromAdr,toAdr,subject,iUtil.setCsv(recipients),null,false,false);
}
public void setNow(boolean now) {
	this.now = now;
}
public void setPool(boolean pool) {
	this.pool = pool;
}
public void startQue() {
	startQue(unique,qname);
}
/**
 * Starts the queue loop in the Mt thread pool.
 */
public void startQue(boolean unique,String qname) {
	this.unique = unique; 
	this.qname = qname;
	String[] dnames = new String[] {""};
	// "run" and "end" name this class's run(String) and end() methods. The single empty string
	// matches run(String)'s one parameter.
	iMt.add(this,"run","end",dnames);
}
/**
 * Stops the queue and waits up to two minutes for the loop to finish.
 */
public void stopQue() {
	end();
	// 1200 checks of 100 ms each wait up to 120 s.
	int x1 = 0; while (x1 < 1200 && wait) {
                        try { Thread.sleep(100); } catch (Exception e) {}
                        x1++;
	}
	// runmt is set only by constructors that create their own Mt, so an Mt passed in is left
	// running.
	if (runmt) iMt.end();
}
}
