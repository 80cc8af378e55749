/*
 * Sends one text message by SMTP over a plain socket, or writes the same message to a local file,
 * with an optional file as an inline body or a MIME attachment. A caller first runs setParms to
 * reset every option field and fill it from a command-line array, then copies tfile into otfile,
 * then runs sendMail and finally closeAll. The constructors and main all run that sequence.
 * sendMail streams each protocol line through writePs, and reads replies through sendline and
 * readline. Along the way the shared flags abort and good record whether any step was rejected and
 * whether the server accepted the data.
 */
package melrofen.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class MailTxt
{
	String serverHostName = "127.0.0.1";
	String mailer = "GAP 0.9.8i";
	boolean open = false;
	/**
	 * When true, the message is written to mfile instead of a socket, and no SMTP commands or
	 * replies are exchanged.
	 */
	boolean tofile = false;
	int smtpPort = 25;
	Socket socket;
	InputStream is = null;
	BufferedOutputStream ps;
	BufferedReader dis;
	String NL = "\r\n";
	String comment = "";
	String from = "";
	String tfile = "";
	String subject = "";
	String to = "";
	String shost = "";
	String fname = "";
	String mid = "";
	/**
	 * Caller-supplied message id core from the -r option; when set, it replaces the generated
	 * timestamp-based id.
	 */
	String cmid = "";
	String err = "";
	String mfile = "";
	boolean atch = false;
	boolean inc = false;
	boolean prb = false;
	boolean cmt = false;
	boolean debug = false;
	boolean verbose = false;
	boolean good = false;
	/**
	 * Set by sendline when any reply line starts with '5'. Each later SMTP step in sendMail is
	 * skipped once it is set, and only startSend clears it.
	 */
	boolean abort = false;
	boolean rmf = false;
	/**
	 * Path given by the options, kept so the -e erase step removes the user's file even after
	 * tfile points at a temporary base64 copy or a caller-given name.
	 */
	String otfile = "";
	String df = null;
	Util iUtil = new Util();
	Txt tX = new Txt();
	String text = "";
	/**
	 * Holds a transcript of sent ('>') and received ('<') lines when debug is set; setParms
	 * creates it.
	 */
	ByteArrayOutputStream bs = null;

	public MailTxt()
	{
	}

	/**
	 * Parses the copied arguments and, if they are valid, sends at once and reports any failure as
	 * text.
	 */
	public MailTxt(String[] cmd)
	{
		Copy tCopy = new Copy();
		cmd = tCopy.arrayCopy(cmd);
		if (setParms(cmd))
		{
			otfile = tfile;
			sendMail();
			closeAll();
			if (!good)
			{
				if (err.length() > 0)
				{
					tX.text(err, true, null);
				}
				tX.text("Error sending mail as requested", true, null);
			}
		}
	}

	public MailTxt(String[] cmd, String text)
	{
		this.text = text;
		Copy tCopy = new Copy();
		cmd = tCopy.arrayCopy(cmd);
		if (setParms(cmd))
		{
			otfile = tfile;
			sendMail();
			closeAll();
			if (!good)
			{
				if (err.length() > 0)
				{
					tX.text(err, true, null);
				}
				tX.text("Error sending mail as requested", true, null);
			}
		}
	}

	/**
	 * Joins the text lines into one CSV string with setCsv; sendMail later splits it back into
	 * lines to form the comment body.
	 */
	public MailTxt(String[] cmd, String[] text, Util iUtil)
	{
		Util tUtil = new Util();
		this.text = tUtil.setCsv(text);
		Copy tCopy = new Copy();
		cmd = tCopy.arrayCopy(cmd);
		if (setParms(cmd))
		{
			otfile = tfile;
			sendMail();
			closeAll();
			if (!good)
			{
				if (err.length() > 0)
				{
					tX.text(err, true, null);
				}
				tX.text("Error sending mail as requested", true, null);
			}
		}
	}

	public MailTxt(String[] cmd, String[] text, Util iUtil, String fn)
	{
		Util tUtil = new Util();
		this.text = tUtil.setCsv(text);
		Copy tCopy = new Copy();
		cmd = tCopy.arrayCopy(cmd);
		if (setParms(cmd))
		{
			otfile = tfile;
			// Only the file that is read and sent changes to fn; otfile keeps the parsed path, so
			// -e deletes that file rather than fn.
			tfile = fn;
			sendMail();
			closeAll();
			if (!good)
			{
				if (err.length() > 0)
				{
					tX.text(err, true, null);
				}
				tX.text("Error sending mail as requested", true, null);
			}
		}
	}

	/**
	 * Marks the send as good only when the first reply line's first token is "250" and at least
	 * one more token follows it, because the loop body runs only when parts has two or more
	 * entries.
	 */
	public void checkAccept(String[] replies)
	{
		if (replies.length > 0)
		{
			String parts[] = iUtil.stringToArray(replies[0], ' ', '"', 0, true);
			if (parts[0].equals("250"))
			{
				for (int i = 1; i < parts.length; i++)
				{
					good = true;
				}
			}
		}
	}

	/**
	 * In file mode only ps holds a stream, since is stays null there, so each close is guarded
	 * separately and its failure is ignored.
	 */
	public void closeAll()
	{
		if (tofile)
		{
			try
			{
				is.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				ps.close();
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			Io tIo = new Io();
			tIo.closeSocket(socket, is, ps, false);
		}
		try
		{
			if (dis != null)
			{
				dis.close();
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			if (bs != null)
			{
				bs.close();
			}
		}
		catch (Exception e)
		{
		}
	}

	public String getDate()
	{
		// Formats the time in RFC 5322 style with a US locale, so day and month names stay in
		// English whatever the default locale is.
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date());
	}

	/**
	 * Joins random integers below 100000000 as decimal text until it reaches at least 26 digits,
	 * then reads that text as hexadecimal. For example, a 30-digit hex string drops its first
	 * character and keeps characters 1 to 23, which gives 23 characters.
	 */
	public String getID()
	{
		String bigNum = "";
		Double numd = 0.00;
		String bigVal = "";
		while (bigNum.length() < 26)
		{
			numd = Math.random() * 100000000;
			bigNum += (new Integer(numd.intValue())).toString();
		}
		BigInteger bigInt = new BigInteger(bigNum);
		bigVal = bigInt.toString(16);
		int maxlength = 24;
		if (bigVal.length() < 24)
		{
			maxlength = bigVal.length();
		}
		bigVal = bigVal.substring(1, maxlength);
		return (bigVal);
	}

	public String getMID()
	{
		return (mid);
	}

	public boolean isSent()
	{
		return (good);
	}

	/**
	 * Exits with status 1 on bad options or a failed send, so the process status tells the shell
	 * whether the send worked.
	 */
	public static void main(String cmd[])
	{
		boolean parmStatus = false;
		MailTxt msg = new MailTxt();
		parmStatus = msg.setParms(cmd);
		if (parmStatus)
		{
			msg.otfile = msg.tfile;
			msg.sendMail();
			msg.closeAll();
			if (!msg.good)
			{
				msg.tX.text("Error sending as requested", true, null);
				System.exit(1);
			}
		}
		else
		{
			System.exit(1);
		}
	}

	/**
	 * Collects one SMTP reply, which may span several lines. A line whose fourth character is '-'
	 * continues the reply, and any other line ends it. If the stream ends first, found becomes
	 * false and returnline is left null.
	 */
	public String[] readline() throws IOException
	{
		String tmpLine = "";
		String returnline[] = null;
		Vector<String> returnVec = new Vector<String>();
		boolean more = true;
		boolean found = true;
		while (more)
		{
			tmpLine = dis.readLine();
			if (tmpLine != null)
			{
				if ((tmpLine.length() > 3) && (tmpLine.charAt(3) == '-'))
				{
					returnVec.addElement(tmpLine);
				}
				else
				{
					returnVec.addElement(tmpLine);
					more = false;
				}
			}
			else
			{
				more = false;
				found = false;
			}
		}
		if (found)
		{
			returnline = new String[returnVec.size()];
			for (int dumpCnt = 0; dumpCnt < returnVec.size(); dumpCnt++)
			{
				returnline[dumpCnt] = returnVec.elementAt(dumpCnt);
				tX.text("<" + returnline[dumpCnt], verbose, null);
				if (debug)
				{
					String dumpline = "<" + returnline[dumpCnt] + "\n";
					byte sB[] = dumpline.getBytes();
					bs.write(new Copy().arrayCopy(sB), 0, sB.length);
				}
			}
		}
		Copy tCopy = new Copy();
		returnline = tCopy.arrayCopy(returnline);
		return (returnline);
	}

	/**
	 * Sends one command and waits for its complete reply under a 10-second read timeout.
	 */
	public String[] sendline(String sndline) throws IOException
	{
		socket.setSoTimeout(10000);
		tX.text(">" + sndline, verbose, null);
		writePs(sndline);
		Copy tCopy = new Copy();
		String replies[] = tCopy.arrayCopy(readline());
		if (replies != null)
		{
			for (int i = 0; i < replies.length; i++)
			{
				// A 5xx reply is a permanent rejection, so it stops the remaining steps of the
				// message.
				if ((replies[i].length() > 0) && (replies[i].charAt(0) == '5'))
				{
					abort = true;
				}
			}
		}
		return (tCopy.arrayCopy(replies));
	}

	public void sendMail()
	{
		// With no recipient there is nothing to send, so the message text is cleared and the
		// method returns while good still holds its previous value.
		String stmp[] = iUtil.stringToArray(to, ',', '"', 0, false);
		if (stmp.length < 1)
		{
			text = "";
			return;
		}
		tX.text("sendMail fname:" + fname, verbose, null);
		Copy tCopy = null;
		// Only the base name goes into the MIME name and filename parameters, so a directory path
		// in -n or tfile is never sent.
		iUtil.separatePath(fname);
		fname = iUtil.fileName;
		tX.text("sendMail shost:" + shost, verbose, null);
		if (!shost.equals(""))
		{
			serverHostName = shost;
		}
		tX.text("sendMail serverHostName:" + serverHostName + " smtpPort:" + smtpPort, verbose, null);
		try
		{
			if (!tofile)
			{
				socket = new Socket(serverHostName, smtpPort);
				socket.setSoLinger(true, 10);
				socket.setSoTimeout(60000);
			}
		}
		catch (Exception e)
		{
			tX.text("MailTxt.sendMail socket open e1: " + e.toString(), true, null);
			good = false;
			err = "Connection failed: " + serverHostName + " " + smtpPort;
			text = "";
			return;
		}
		String boundary = "";
		String[] prbOther =
			{
					"application/octet-stream;", "base64", "attachment;" };
		String[] prbOther2 =
			{
					"text/plain; charset=us-ascii;", "7bit", "inline;" };
		String inStr = "";
		BufferedReader diskIn = null;
		boolean txtb = true;
		char encB[] = null;
		Base64 enc = new Base64();
		try
		{
			// A path that is not a regular file turns off attach, inline and prebuilt modes, and
			// the message is then sent with only its comment text.
			File tF = new File(tfile);
			if (!tF.isFile())
			{
				atch = false;
				inc = false;
				prb = false;
			}
			if (atch || inc)
			{
				boundary = getID();
				tX.text("sendMail tfile:" + tfile, verbose, null);
				tCopy = new Copy();
				byte sB[] = tCopy.arrayCopy(Base64.readBytes(tF));
				// Scans the bytes until the first one that is not text. Printable ASCII passes,
				// and so do control bytes 7 to 15, 26 and 27; any other byte below 32 or above 127
				// marks the file as binary.
				for (int i = 0; (i < sB.length) && txtb; i++)
				{
					int mybyte = (sB[i] & 0xff);
					if ((mybyte > 31) && (mybyte < 128))
					{
					}
					else
					{
						if ((mybyte < 7) || ((mybyte > 15) && (mybyte < 26)) || ((mybyte > 27) && (mybyte < 32)) || (mybyte > 127))
						{
							txtb = false;
						}
					}
				}
				if (!txtb)
				{
					// binary content: send a base64 encoded temporary copy as attachment
					atch = true;
					inc = false;
					// The temporary copy is named from the boundary id, so parallel sends get
					// different names. It is deleted at the end because txtb is false.
					String fname2 = "m_" + boundary;

					iUtil.copyFile(tfile, fname2);
					tfile = fname2;
					encB = tCopy.arrayCopy(enc.encode(sB));
					// Base64 text is written with 72 characters per line, so the attachment is
					// read back line by line like any text file.
					Base64.writeChars(new File(fname2), encB, 72);
				}
				else
				{
					// A text file travels as a 7bit text/plain inline part instead of a base64
					// attachment.
					prbOther = prbOther2;
				}
			}
			if (atch || inc || prb)
			{
				diskIn = new BufferedReader(new FileReader(tfile));
			}
		}
		catch (Exception e)
		{
			tX.text("MailTxt.sendMail unable to open file e2: " + e.toString() + " " + tfile, true, null);
			text = "";
			return;
		}
		try
		{
			OutputStream tmpf2 = null;
			String replies[] = null;
			tX.text("sendMail from:" + from + " to:" + to, verbose, null);
			if (!tofile)
			{
				ps = new BufferedOutputStream(new DataOutputStream(socket.getOutputStream()));
				is = socket.getInputStream();
				dis = new BufferedReader(new InputStreamReader(is));
			}
			else
			{
				FileOutputStream tmpf = new FileOutputStream(mfile);
				tmpf2 = tmpf;
				ps = new BufferedOutputStream(new DataOutputStream(tmpf));
			}
			open = true;
			// The domain after '@' in the sender address is used as the HELO argument.
			String tmp[] = iUtil.stringToArray(from, '@', '"', 2, true);
			String domain = tmp[1];
			iUtil.stringToArray(to, '@', '"', 2, true);
			tX.text("sendMail domain:" + domain, verbose, null);
			if (!tofile)
			{
				socket.setSoTimeout(20000);
			}
			if (!tofile)
			{
				// Reads the server greeting before anything else is sent.
				readline();
				replies = sendline("HELO " + domain);
			}
			Thread.sleep(200);
			if (!tofile)
			{
				socket.setSoTimeout(10000);
			}
			if (!abort)
			{
				if (!tofile)
				{
					replies = sendline("MAIL FROM:<" + from + ">");
				}
				if (!abort)
				{
					if (!tofile)
					{
						for (int s = 0; s < stmp.length; s++)
						{
							replies = sendline("RCPT TO:<" + stmp[s] + ">");
						}
					}
					if (!abort)
					{
						if (!tofile)
						{
							replies = sendline("DATA");
						}
						if (!abort)
						{
							// Sets mid here, so getMID returns the id of the last message after
							// sendMail finishes.
							if (cmid.length() > 0)
							{
								mid = "<" + cmid + "-" + from + ">";
							}
							else
							{
								mid = setMID(from);
							}
							writePs("Message-ID: " + mid);
							writePs("Date: " + getDate());
							writePs("From: " + from);
							writePs("To: " + to);
							writePs("X-Mailer: " + mailer);
							writePs("Subject: " + subject);
							if (atch || prb)
							{
								writePs("MIME-Version: 1.0");
							}
							if (atch)
							{
								writePs("Content-Type: multipart/mixed;");
								// The header declares the boundary with 12 dashes. Each part
								// separator below adds the required two leading dashes, which
								// gives 14.
								writePs(" boundary=\"------------" + boundary + "\"");
								writePs("");
								writePs("This is a multi-part message in MIME format.");
								writePs("--------------" + boundary);
								writePs("Content-Type: text/plain; charset=us-ascii");
								writePs("Content-Transfer-Encoding: 7bit");
								writePs("");
								Thread.sleep(50);
							}
							// In inline mode the comment and text lines come before the file's own
							// lines. In attachment mode they fill the first text/plain part.
							if ((atch || inc) && cmt)
							{
								if (inc)
								{
									writePs("");
								}
								if (comment.length() > 0)
								{
									inStr = comment;
									inStr = setDot(inStr);
									writePs(inStr);
								}
								String cmtstr[][] = new String[1][];
								iUtil.getCsv(text, cmtstr);
								for (int i2 = 0; i2 < cmtstr[0].length; i2++)
								{
									inStr = cmtstr[0][i2];
									inStr = setDot(inStr);
									writePs(inStr);
								}
								Thread.sleep(50);
							}
							if (atch)
							{
								writePs("");
								writePs("");
								writePs("--------------" + boundary);
								writePs("Content-Type: " + prbOther[0]);
								writePs(" name=\"" + fname + "\"");
								writePs("Content-Transfer-Encoding: " + prbOther[1]);
								writePs("Content-Disposition: " + prbOther[2]);
								writePs(" filename=\"" + fname + "\"");
								Thread.sleep(50);
							}
							// A prebuilt file supplies its own remaining headers, so the blank
							// line that ends the header block is left to it.
							if (!prb)
							{
								writePs("");
							}
							if (atch || inc || prb)
							{
								// Each line is dot-stuffed so that a line holding only "." inside
								// the file cannot end the DATA section early.
								while ((inStr = diskIn.readLine()) != null)
								{
									inStr = setDot(inStr);
									writePs(inStr);
								}
								diskIn.close();
								diskIn = null;
							}
							else if (cmt)
							{
								if (comment.length() > 0)
								{
									inStr = comment;
									inStr = setDot(inStr);
									writePs(inStr);
								}
								String cmtstr[][] = new String[1][];
								iUtil.getCsv(text, cmtstr);
								for (int i2 = 0; i2 < cmtstr[0].length; i2++)
								{
									inStr = cmtstr[0][i2];
									inStr = setDot(inStr);
									writePs(inStr);
								}
							}
							if (atch)
							{
								writePs("--------------" + boundary + "--");
							}
							// Writing NL through writePs gives two CRLFs, so the body ends with a
							// blank line before the terminating dot.
							writePs(NL);
							Thread.sleep(100);
							if (!tofile)
							{
								// The lone dot ends DATA, and the server's reply to it decides
								// good. QUIT is then sent without reading the reply.
								replies = sendline(".");
								checkAccept(replies);
								writePs("QUIT");
							}
							else
							{
								// In file mode the dot line is written for the file's later use,
								// and the message counts as sent at once.
								writePs(".");
								good = true;
							}
						}
					}
				}
			}
			try
			{
				if (tmpf2 != null)
				{
					tmpf2.flush();
				}
			}
			catch (Exception e)
			{
			}
			try
			{
				ps.flush();
			}
			catch (Exception e)
			{
			}
		}
		catch (Exception e)
		{
			tX.text("MailTxt.sendMail " + e.toString(), true, null);
			good = false;
		}
		try
		{
			if (diskIn != null)
			{
				diskIn.close();
			}
		}
		catch (Exception e)
		{
		}
		// txtb becomes false only in the binary branch, where tfile was replaced by the temporary
		// base64 copy, so only that copy is deleted.
		if (!txtb)
		{
			File tF = new File(tfile);
			iUtil.rmFile(tF);
		}
		// The user's original file is erased only after an accepted send, so a failed send leaves
		// it in place for a retry.
		if (good)
		{
			if (rmf)
			{
				if (otfile != null)
				{
					File tF = new File(otfile);
					iUtil.rmFile(tF);
				}
			}
		}
		if (debug)
		{
			if (df != null)
			{
				if (df.length() > 1)
				{
					try
					{
						Copy tCopy2 = new Copy();
						byte cB[] = tCopy2.arrayCopy(bs.toByteArray());
						File dF = new File(df);
						Base64.writeBytes(dF, cB);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		// Clearing text means a second sendMail on the same object sends no stale comment lines
		// unless text is set again.
		text = "";
	}

	/**
	 * Doubles a leading dot so that SMTP's end-of-data rule does not truncate the message; for
	 * example, ".end" is sent as "..end".
	 */
	public String setDot(String inStr)
	{
		if (inStr.length() > 0)
		{
			if (inStr.charAt(0) == '.')
			{
				inStr = "." + inStr;
			}
		}
		return (inStr);
	}

	/**
	 * Builds an id from a yyMMddHHmmss stamp, the first six characters of getID and the sender
	 * address, for example <240101120000-a1b2c3.user@host>.
	 */
	public String setMID(String fromAdd)
	{
		DateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		mid = sdf.format(new Date()) + "-" + getID().substring(0, 6);
		mid = "<" + mid + "." + fromAdd + ">";
		return (mid);
	}

	/**
	 * Every option field is reset first, so reusing the object never keeps flags from an earlier
	 * command. It returns false when the options are invalid or the -i file is diverted instead of
	 * sent.
	 */
	public boolean setParms(String[] cmd)
	{
		boolean retval = true;
		Parameters tCmd = new Parameters();
		Character[] myCmd = new Character[40];
		String[] myPar = new String[40];
		int i = tCmd.getParms(cmd, myCmd, myPar);
		boolean renameFlag = false;
		boolean randomFlag = false;
		String encodePrefix = "";
		String encodeSdat = "";
		comment = "";
		from = "";
		tfile = "";
		subject = "No subject";
		to = "";
		shost = "";
		fname = "";
		mid = "";
		cmid = "";
		atch = false;
		inc = false;
		prb = false;
		cmt = false;
		debug = false;
		verbose = false;
		rmf = false;
		String usage = "usage : -f{from} -t{to} [-m{text file attachment} or -i{text file inline} or -p{prebuilt attachment}]\r\n";
		usage += "-s{subject} -c{comment} -h{sendmail host} [-n(filename)] [-e{erase attachment file}]";
		// Text given to a constructor counts as a comment even without -c.
		if (text.length() > 0)
		{
			cmt = true;
		}
		if (i < 0)
		{
			retval = false;
			tX.text(usage, true, null);
		}
		else
		{
			for (int j = 0; j < i; j++)
			{
				switch (myCmd[j])
				{
					case 'm':
						atch = true;
						tfile = myPar[j];
						break;
					case 'p':
						prb = true;
						tfile = myPar[j];
						break;
					case 's':
						subject = myPar[j];
						break;
					case 'f':
						from = myPar[j];
						break;
					case 't':
						to = myPar[j];
						break;
					case 'c':
						cmt = true;
						comment = myPar[j];
						break;
					case 'v':
						verbose = true;
						break;
					case 'r':
						cmid = myPar[j];
						break;
					case 'a':
						try
						{
							smtpPort = new Integer(myPar[j]).intValue();
						}
						catch (Exception e)
						{
						}
						break;
					case 'h':
						shost = myPar[j];
						break;
					case 'n':
						fname = myPar[j];
						break;
					case 'e':
						rmf = true;
						break;
					case 'x':
						tofile = true;
						mfile = myPar[j];
						break;
					case 'd':
						df = myPar[j];
						debug = true;
						break;
					case 'i':
						// The -i value has up to three comma fields: the file, a rename prefix and
						// a store name. The last two are taken only when they are longer than one
						// character.
						String[] iArray = iUtil.stringToArray(myPar[j], ',', 3, true);
						if (iArray[0].length() > 0)
						{
							inc = true;
							tfile = iArray[0];
						}
						if (iArray[1].length() > 1)
						{
							renameFlag = true;
							encodePrefix = iArray[1];
						}
						if (iArray[2].length() > 1)
						{
							randomFlag = true;
							encodeSdat = iArray[2];
						}
						break;
					default:
						tX.text(usage, true, null);
						return (false);
				}
			}
			try
			{
				if (renameFlag)
				{
					// When a rename prefix is given, the whole file is read so it can be checked
					// before anything is sent.
					byte[] b = Base64.readBytes(new File(tfile));
					if (randomFlag)
					{
						// a repeat from the same IP within a minute is rejected
						Sdat iSdat = new Sdat(encodeSdat, true);
						Boolean goodFlag = true;
						Vector<String> v = new Vector<String>();
						Io iIo = new Io();
						iIo.readInput(b, v);
						if (v.size() > 0)
						{
							String macline = v.elementAt(0);
							int j = macline.indexOf("IP:");
							if (j > -1)
							{
								// Skips "IP:" plus one more separator character, so the key is the
								// text that follows, such as an address after "IP: ".
								macline = macline.substring(j + 4, macline.length());
								long dnow = System.currentTimeMillis();
								String tmps = iSdat.get(macline);
								if (tmps != null)
								{
									long then = (new Long(tmps)).longValue();
									long tslong = 60000;
									// A stored time less than 60000 ms old marks a repeat. The new
									// time is stored in either case, so each try starts a new
									// minute.
									if ((dnow - then) < tslong)
									{
										goodFlag = false;
									}
								}
								tmps = Long.toString(dnow);
								iSdat.update(macline, tmps);
							}
						}
						iSdat.close();
						// When goodFlag is false, no link search runs and i still holds the option
						// count from getParms, which is not negative, so the file is renamed below
						// and not sent.
						if (goodFlag)
						{
							byte[] byt = "http://".getBytes();
							Array iArray2 = new Array();
							i = iArray2.indexOf(b, byt);
							if (i < 0)
							{
								byte[] byt2 = "https://".getBytes();
								i = iArray2.indexOf(b, byt2);
							}
						}
					}    
					else
					{
						Array iArray2 = new Array();
						byte[] byt = "http://".getBytes();
						i = iArray2.indexOf(b, byt);
						if (i < 0)
						{
							byte[] byt2 = "https://".getBytes();
							i = iArray2.indexOf(b, byt2);
						}
					}
					// A found link, or a repeat, renames the file to prefix plus a millisecond
					// timestamp and stops the send by returning false.
					if (i > -1)
					{
						iUtil.renameFile(new File(tfile), encodePrefix + "." + Long.toString(System.currentTimeMillis()));
						return (false);
					}
				}
			   // A host such as "host:2525" is split into host and port, and that port overrides
			   // -a. A colon at position 0 is not split.
			   if (shost.indexOf(":") > 0)
				{
					String port = shost.substring(shost.indexOf(":") + 1, shost.length());
					try
					{
						smtpPort = (new Integer(port)).intValue();
					}
					catch (Exception es)
					{
						tX.text("smtpPort:" + es.toString(), true, null);
					}
					shost = shost.substring(0, shost.indexOf(":"));
				}
				// Without -n the attachment is named after the file path, and sendMail later
				// reduces that to its base name.
				if (fname.length() < 1)
				{
					fname = tfile;
				}
				if (debug)
				{
					bs = new ByteArrayOutputStream();
				}
			}
			catch (Exception es)
			{
				tX.text("MailTxt.setParms e: " + es.toString(), true, null);
				retval = false;
			}
		}
		return (retval);
	}

	/**
	 * Sends a separate message to each recipient in turn, restoring the shared text and file
	 * before each one because sendMail clears text and may change tfile.
	 */
	public void startSend()
	{
		String stmp[] = iUtil.stringToArray(to, ',', '"', 0, false);
		String txt = text;
		String tf = tfile;
		boolean rm = rmf;
		boolean sent = stmp.length > 0;
		for (int s = 0; s < stmp.length; s++)
		{
			to = stmp[s];
			text = txt;
			tfile = tf;
			// Erasing is allowed only on the last recipient and only if every earlier send
			// succeeded, so the file survives any failure.
			rmf = rm && sent && s == stmp.length - 1;
			abort = false;
			good = false;
			sendMail();
			closeAll();
			sent = sent && good;
		}
		good = sent;
	}

	/**
	 * Each line is ended with CRLF and flushed at once, so the server sees each command before the
	 * matching reply is read.
	 */
	public void writePs(String aString) throws IOException
	{
		String bufferStr = aString + NL;
		byte sB[] = bufferStr.getBytes();
		Copy tCopy = new Copy();
		ps.write(tCopy.arrayCopy(sB), 0, sB.length);
		ps.flush();
		if (debug)
		{
			bs.write('>');
			bs.write(new Copy().arrayCopy(sB), 0, sB.length);
		}
	}

	public void z()
	{
	}
}
