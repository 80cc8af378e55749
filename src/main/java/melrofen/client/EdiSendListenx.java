/*
 * Opens a listen port for one EdiSendGroup, a UDP socket or a TCP server socket depending on udb,
 * and publishes the resulting port, address, session and listen state on the group and on the
 * EdiSendListenNotify. P is a keepalive loop: it sends "poll" to the UDP socket's own address
 * every five minutes and runs checkRun every 10 seconds. checkRun stops the listener once the
 * notifier stops listening or has no live groups left. Notify decodes one received notification,
 * from a datagram or a TCP stream, hands it to the notifier to broadcast to observing groups, and
 * then closes what it was given. stopRun sends "stop" to the UDP socket and sets the flag that
 * ends P.
 */
package melrofen.client;

import melrofen.util.Array;
import melrofen.util.Copy;
import melrofen.util.Io;
import melrofen.util.Mt;
import melrofen.util.Util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Object for constantly running listener (receiver)
 */
public class EdiSendListenx {
	String cln = (new Long(System.currentTimeMillis())).toString();

	Mt iMt = null;
	public boolean udb = true;
	int version = 110;
	protected DatagramSocket cbSocket = null;
	public boolean stopRun = false;
	private ServerSocket sSocket = null;
	private Socket cSocket = null;
	EdiSendGroup eGroup;
	EdiSendListenNotify eNotify;
	InetAddress iaddr = null;
	int iport = 2181;
	Array iAr = new Array();

	public EdiSendListenx(EdiSendGroup eGroup, EdiSendListenNotify eNotify,
			boolean myUdb, InetAddress iaddr, int iport, Mt iMt) {
		// Keeps the last four digits of the millisecond timestamp, e.g. "...98765" becomes "8765".
		cln = cln.substring(cln.length() - 4, cln.length());
		this.udb = myUdb;
		
		boolean ok = true;
		this.eGroup = eGroup;
		this.eNotify = eNotify;
		this.iaddr = iaddr;
		this.iport = iport;
		this.iMt = iMt;

		// A port of "0" or "-0" turns listening off for the group and returns before the
		// notifier's port, address and listen fields are set; only the session is copied.
		if (eGroup.listenPort.equals("0") || eGroup.listenPort.equals("-0")) {
			eGroup.listenPort = "";
			eGroup.listenAddr = "";
			eGroup.listen = false;
			eNotify.session = eGroup.session;
			return;
		}

		if (ok) {
			try {
				InetAddress lAddr = null;
				try {
					// An empty address uses Io's local host; a failed lookup clears the group's
					// address and leaves lAddr null, so the bind covers all local addresses.
					if (!eGroup.listenAddr.equals("")) {
						lAddr = InetAddress.getByName(eGroup.listenAddr);
					} else {
						lAddr = (new Io()).getLocalHost();
					}
				} catch (Exception ex) {
					eGroup.listenAddr = "";
				}

				// An empty port binds port 0 so the system picks one; the real number is written
				// back to the group below.
				if (!eGroup.listenPort.equals("")) {
					if (udb) {
						if (lAddr != null) {
							cbSocket = new DatagramSocket(new Integer(
									eGroup.listenPort).intValue(), lAddr);
						} else {
							cbSocket = new DatagramSocket(new Integer(
									eGroup.listenPort).intValue());
						}
					} else {
						sSocket = getServerSocket(eGroup.listenPort, 3, lAddr);
					}
				} else {
					if (udb) {
						if (lAddr != null) {
							cbSocket = new DatagramSocket(0, lAddr);
						} else {
							cbSocket = new DatagramSocket(0);
						}
					} else {
						sSocket = getServerSocket("0", 3, lAddr);
					}
				}

				// getServerSocket returns null when every attempt failed; the port then becomes
				// "-0", so a later construction with this group skips opening.
				if (cbSocket == null && sSocket == null) {
					setError("Unable to open listen port: "
							+ eGroup.listenAddr + " " + eGroup.listenPort, eGroup);
					ok = false;
					eGroup.listenPort = "-0";
					eGroup.listenAddr = "";
					eGroup.listen = false;
				}
			} catch (Exception e) {
				// Besides the message, setError makes the notifier mark every group as not
				// listening.
				setError("Unable to open listen port: " + eGroup.listenAddr
						+ " " + eGroup.listenPort, eGroup);
				sSocket = null;
				cbSocket = null;
				ok = false;
				eGroup.listenPort = "-0";
				eGroup.listenAddr = "";
				eGroup.listen = false;
			}

			if (ok) {
				if (udb) {
					// The bound port replaces the requested one, e.g. "" becomes the system's
					// choice such as "50321".
					eGroup.listenPort = (new Integer(cbSocket.getLocalPort()))
							.toString();
				} else {
					eGroup.listenPort = (new Integer(sSocket.getLocalPort()))
							.toString();
				}
				eGroup.listen = true;
				if (eGroup.verbose)	eGroup.msg.setMsgText("local: " + eGroup.listenPort);
			}
		}
		// The session is rebuilt only when an address is known, as listenAddr, sorig and sdest
		// joined by "+".
		if (eGroup.listenAddr.length() > 0) {
			eGroup.session = eGroup.listenAddr + "+" + eGroup.sorig + "+"
					+ eGroup.sdest;
		}
		// Copies the outcome to the shared notifier, failure values such as "-0" and false
		// included.
		eNotify.listenPort = eGroup.listenPort;
		eNotify.listenAddr = eGroup.listenAddr;
		eNotify.session = eGroup.session;
		eNotify.listen = eGroup.listen;
	}

	/**
	 * Called to check whether listening should go on.
	 */
	public void checkRun() {
		try {
			// clearInactive drops null and inactive groups, then check drops groups whose msg
			// stopped running; with groups left stopRun is reset to false, otherwise the listener
			// is stopped.
			if (eNotify.listen) {
				if (eNotify.clearInactive() < 1) {
					stopRun();
				}
				if (eNotify.check() < 1) {
					stopRun();
				} else {
					stopRun = false;
				}
			} else {
				stopRun();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Called to end and exit.
	 */
	public boolean end() {
		return true;
	}

	/**
	 * Called to end listen.
	 */
	public void endListen(byte[] strb) {
		// Pads strb with zeros to 256 bytes and sends it from a throwaway UDP socket to cbSocket's
		// own address; in TCP mode cbSocket is null and the resulting exception is swallowed, as
		// it is for a strb longer than 256.
		DatagramSocket sndDataSocket = null;
		try {
			byte[] iStr = new byte[256 - strb.length];
			byte[] buf = iAr.append(strb, iStr);

			DatagramPacket p = new DatagramPacket(buf, 256, cbSocket
					.getLocalAddress(), cbSocket.getLocalPort());

			sndDataSocket = new DatagramSocket();

			sndDataSocket.send(p);
		} catch (Exception e) {
		}
		try {
			if (sndDataSocket != null) {
				sndDataSocket.close();
			}
		} catch (Exception ec) {
		}
	}

	/**
	 * Called to get serverSocket.
	 */
	public ServerSocket getServerSocket(String sport, int times,
			InetAddress iaddr) throws IOException {
		boolean ok = false;
		ServerSocket s = null;
		// Makes times-1 attempts with a backlog of 3, sleeping 200 ms after each failure; with
		// times 3 that is two tries, and s stays null if both fail. A non-numeric sport fails
		// every attempt.
		for (int i = 0; i < times - 1 && !ok; i++) {
			try {
				if (iaddr != null) {
					s = new ServerSocket(new Integer(sport).intValue(), 3,
							iaddr);
				} else {
					s = new ServerSocket(new Integer(sport).intValue(), 3);
				}
				ok = true;
			} catch (Exception e) {
			} // error. try again

			if (!ok) {
				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}
			}

		}
		return s;
	}

	/**
	 * Receive notification run.
	 */
	public void run() {
	}

	/**
	 * Entry for thread runner
	 */
	public boolean run(String s) {
		run();
		return true;
	}

	/**
	 * Called to set error condition with eGroup that failed.
	 */
	public void setError(String errMsg, EdiSendGroup eGroup) {
		// setErr marks every group in the notifier as not listening; both closes are attempted
		// even on a null socket, and the exception is ignored.
		eGroup.msg.setMsgText(errMsg);
		eNotify.setErr();
		try {
			cSocket.close();
		} catch (Exception ex1) {
		}
		try {
			sSocket.close();
		} catch (Exception ex1) {
		}
	}


	/**
	 * Stop thread.
	 */
	public void stopRun() {
		try {
			// The stop packet goes to the UDP socket; the flag then ends P's loop at its next
			// check.
			byte[] strb = "stop".getBytes();
			endListen(strb);
		} catch (Exception e) {
		}
		this.stopRun = true;
	}

	/**
	 * Send poll message keep udb connects open.
	 */
	public class P {
		public P() {
		}

		/**
		 * Sends polls and checks the groups until stopped, then a stop message.
		 */
		public void run() {
			// Sends a poll at once, then runs checkRun after each 10-second sleep and sends
			// another poll after every 30 sleeps (five minutes); checkRun can set stopRun, which
			// ends the loop, and a "stop" packet is then sent.
			byte[] bStr = "poll".getBytes();
			byte[] strb = "stop".getBytes();
			try {
				byte[] iBuf = new Copy().arrayCopy(bStr);
				endListen(iBuf);
				while (!stopRun) {
					int i = 0;
					while (i < 30 && !stopRun) {
						i++;
						Thread.sleep(10000);
						checkRun();
					}
					if (!stopRun) {
						iBuf = new Copy().arrayCopy(bStr);
						endListen(iBuf);
					}
				}
			} catch (Exception e) {
			}

			try {
				byte[] iBuf = new Copy().arrayCopy(strb);
				endListen(iBuf);
			} catch (Exception e) {
			}

		}

		/**
		 * Entry for thread runner
		 */
		public boolean run(String s) {
			run();
			return true;
		}

		/**
		 * Called to end and exit.
		 */
		public boolean end() {
			return true;
		}
	}

	/**
	 * Called to process a received notification.
	 */
	public class Notify {
		Socket cSocket = null;
		InputStream is = null;
		DataInputStream inStream = null;
		EdiSendListen eListen = null;
		EdiSendGroup eGroup = null;
		EdiSendListenNotify eNotify = null;

		DatagramPacket p = null;

		public Notify(Socket cSocket, InputStream is, DataInputStream inStream,
				EdiSendGroup eGroup, EdiSendListenNotify eNotify,
				EdiSendListen eListen, DatagramPacket p) {
			this.cSocket = cSocket;
			this.is = is;
			this.inStream = inStream;
			this.eGroup = eGroup;
			this.eNotify = eNotify;
			this.eListen = eListen;
			this.p = p;
			// The group takes the notifier's listen state when this job is created.
			eGroup.listen = eNotify.listen;
		}

		/**
		 * Called to process thread
		 */
		public void run() {

			InputStream iIS = null;
			DataInputStream iDIS = null;
			ByteArrayInputStream[] iBAIS = { null };
			try {
				boolean udb = true;
				// A Notify without a socket is a UDP job that works on p.
				if (this.cSocket != null)
					udb = false;

				Util u = new Util();
				Io i = new Io(u);
				// Groups below version 107 send a text header: up to 128 bytes are read by
				// recvData, turned into a String, split by stringToArray with a space separator
				// and a limit of 2, and broadcast as a String array.
				if (eGroup.version < 107) {
					byte[] hdb = i.recvData(this.inStream, 128, 30);
					String s = new String(hdb);
					String[] ss = u.stringToArray(s, ' ', 2, true);
					eNotify.notifyGroup(new Copy().arrayCopy(ss));
				} else {
					if (udb) {
						// Packet is processed on receive thread...
						byte[] b = new Copy().arrayCopy(p.getData());
						// Only p.getLength() bytes of the copied buffer are read.
						iIS = new ByteArrayInputStream(b, 0, p.getLength());
						iDIS = new DataInputStream(iIS);
					} else {
						// TCP reads go through recvHdInput with the listener's version field, not
						// the group's; a null result closes the streams and returns.
						iDIS = i.recvHdInput(inStream, iBAIS, version);
					}
					if (iDIS == null) {
						try {
							if (iIS != null)
								iIS.close();
						} catch (Exception e) {
						}
						try {
							if (iBAIS[0] != null)
								iBAIS[0].close();
						} catch (Exception e) {
						}
						try {
							if (this.inStream != null) {
								this.inStream.close();
								this.inStream = null;
							}
						} catch (Exception e) {
						}
						try {
							if (this.is != null) {
								this.is.close();
								this.is = null;
							}
						} catch (Exception e) {
						}
						return;
					}

					byte[] hdb = new byte[6];
					iDIS.read(hdb, 0, 6);
					// A type-4 body holds a short length and UTF origName, a short err, a short
					// length and UTF extName, then a short length and the message bytes, which are
					// decoded with the platform charset.
					if (i.getHeadType(hdb) == 4) {
						short dlen = iDIS.readShort();
						byte[] b = new byte[dlen];
						iDIS.read(b, 0, dlen);
						String origName = u.getUtfData(b);
						short err = iDIS.readShort();
						short flen = iDIS.readShort();
						b = new byte[flen];
						iDIS.read(b, 0, flen);
						String extName = u.getUtfData(b);

						dlen = iDIS.readShort();
						b = new byte[dlen];
						iDIS.read(b, 0, dlen);

						boolean isErr = false;
						// Only a positive err counts as an error; 0 or a negative value gives
						// false.
						if (err > 0) {
							isErr = true;
						}
						String msgTxt = new String(b);
						// The notifier sets version 1 and broadcasts origName, isErr, extName and
						// the message to every observing group.
						eNotify.notifyGroup(origName, isErr, extName, msgTxt);
					}
				}
			} catch (Exception e) {
			}

			try {
				// udb here is the listener's field, because the local flag ended with the try
				// block; when that field is true, cSocket is not closed.
				if (!udb) {
					cSocket.close();
				}
			} catch (Exception ec) {
			}

			try {
				if (iBAIS[0] != null)
					iBAIS[0].close();
			} catch (Exception e) {
			}
			try {
				if (iDIS != null)
					iDIS.close();
			} catch (Exception e) {
			}

			try {
				if (iIS != null)
					iIS.close();
			} catch (Exception e) {
			}

			// The fields are nulled after closing so a repeated run skips them.
			try {
				if (this.inStream != null) {
					this.inStream.close();
					this.inStream = null;
				}
			} catch (Exception e) {
			}
			try {
				if (this.is != null) {
					this.is.close();
					this.is = null;
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Called to process thread
		 */
		public boolean run(String sa) {
			run();
			return true;
		}

		/**
		 * Called to end and exit.
		 */
		public boolean end() {
			return true;
		}
	}
}
