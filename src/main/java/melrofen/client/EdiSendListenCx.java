/*
 * Opens a UDP socket and, when it binds to a real port, hands an R to iMt; R's run calls runC,
 * which receives on that socket in a loop. runC first hands a P to iMt. P sends "poll" to the
 * socket's own address every five minutes, and runC answers each such poll by sending a 256-byte
 * poll to iaddr:iport from the listening socket. Other packets raise the data flag and, when they
 * carry a type-4 header, add their UTF string to the shared sesv vector. stopRun sends "stop" to
 * the socket to wake a blocked receive and then sets stopRun, which ends both loops; the receive
 * loop then closes the socket.
 */
package melrofen.client;

import melrofen.util.Array;
import melrofen.util.Copy;
import melrofen.util.Io;
import melrofen.util.Mt;
import melrofen.util.Txt;
import melrofen.util.Util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

/**
 * EDI object for constantly running listener (receiver) for server.
 */
public class EdiSendListenCx {
	Mt iMt = null;

	/**
	 * Set only when the constructor bound a port above zero; isListen reports it.
	 */
	boolean listen = false;
	/**
	 * Raised for each packet that is neither poll nor stop, and cleared when read through
	 * data(true).
	 */
	boolean data = false;
	InetAddress iaddr = null;
	int iport = 0;
	String la = "";
	String lp = "";
	String session = "";
	/**
	 * Collects session ids parsed from incoming packets; when null they are dropped.
	 */
	Vector sesv = null;
	protected DatagramSocket cbSocket = null;
	/**
	 * Checked by runC and P between blocking steps; stopRun sets it only after sending the stop
	 * packet.
	 */
	public boolean stopRun = false;
	Txt tX = new Txt();
	Array iAr = new Array();

	public EdiSendListenCx(String localAddress, String myPort,
			InetAddress inetAddr, int port, Vector sesv, Mt iMt) {
		this.iaddr = inetAddr;
		this.iport = port;
		this.iMt = iMt;
		this.sesv = sesv;

		// don't open socket in client.
		if (myPort.equals("0") || myPort.equals("-0")) {
			// A port of "0" or "-0" ends here with cbSocket null and listen false, so no listener
			// is started.
			return;
		}

		InetAddress lAddr = null;
		int lPort = 0;
		try {
			try {
				// An empty address uses Io's local host; a failed lookup clears localAddress and
				// leaves lAddr null, so the socket binds on all local addresses.
				if (!localAddress.equals("")) {
					lAddr = InetAddress.getByName(localAddress);
				} else {
					lAddr = (new Io()).getLocalHost();
				}
			} catch (Exception ex) {
				localAddress = "";
			}

			// An empty port binds port 0 so the system picks a free one, which is read back below.
			if (!myPort.equals("")) {
				if (lAddr != null) {
					cbSocket = new DatagramSocket(new Integer(myPort)
							.intValue(), lAddr);
				} else {
					cbSocket = new DatagramSocket(
							new Integer(myPort).intValue());
				}
			} else {
				if (lAddr != null) {
					cbSocket = new DatagramSocket(0, lAddr);
				} else {
					cbSocket = new DatagramSocket(0);
				}
			}

			if (cbSocket == null) {
				return;
			}
			// Reading back gives the real values after an ephemeral port or wildcard bind.
			lAddr = cbSocket.getLocalAddress();
			lPort = cbSocket.getLocalPort();
		} catch (Exception e) {
			// Any bind failure, such as a taken port or a non-numeric myPort, leaves listen false
			// and starts nothing.
			return;
		}

		String lPorts = Integer.toString(lPort);
		// this is a listener.
		if (lPort > 0) {
			listen = true;
			// la keeps the caller's string, which is empty when none was given or the lookup
			// failed, while session uses the bound host address.
			la = localAddress;
			lp = lPorts;
			session = lAddr.getHostAddress() + "+SEIM+";
			R r = new R();
			String[] ia = { "" };
			// R is handed to iMt together with the names of its run and end methods.
			iMt.add(r, "run", "end", ia);
		}
	}

	/**
	 * Called by receiver to set or get data flag if true.
	 */
	synchronized public boolean data(boolean get) {
		// With get false the flag is set and true is returned; with get true the current flag is
		// returned and cleared, so each raise is reported once.
		boolean ret = false;
		if (!get) {
			data = true;
			ret = data;
		} else {
			ret = data;
			data = false;
		}
		return ret;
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
		// Pads strb with zeros to exactly 256 bytes and sends it from a throwaway socket to
		// cbSocket's own address and port, so runC receives it; strb must be at most 256 bytes,
		// and any failure, a null cbSocket included, is swallowed.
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
	 * Called to get listen addr.
	 */
	public String getListenAddr() {
		return this.la;
	}

	/**
	 * Called to get listen port.
	 */
	public String getListenPort() {
		return this.lp;
	}

	/**
	 * Called to get session.
	 */
	public String getSession() {
		return this.session;
	}

	public boolean isListen() {
		return listen;
	}

	/**
	 * Receive notification run.
	 */
	public void runC() {
		// The poll sender is handed to iMt when receiving begins.
		boolean data = false;
		Util u = new Util();
		P m = new P();
		String[] ia = { "" };
		iMt.add(m, "run", "end", ia);
		byte[] bStr = "poll".getBytes();
		byte[] aStr = "stop".getBytes();
		while (!this.stopRun) {
			try {
				byte[] iBuf = new byte[256];
				DatagramPacket p = new DatagramPacket(iBuf, 256);

				cbSocket.receive(p);
				// A leading "poll" is P's self-sent keepalive; it is answered with a zero-padded
				// 256-byte poll to iaddr:iport.
				if (iAr.isEqual(iBuf, 0, 4, bStr, 0)) {
					try {
						byte[] iStr2 = new byte[256 - bStr.length];
						byte[] buf = new Copy().arrayCopy(iAr.append(bStr,
								iStr2));
						DatagramPacket tp = new DatagramPacket(buf, 256, iaddr,
								iport);
						cbSocket.send(tp);
					} catch (Exception e) {
					}
				} else if (iAr.isEqual(iBuf, 0, 4, aStr, 0)) {
					// we stop
				} else {
					// Any other packet raises the data flag and is parsed over only its received
					// length: a 6-byte header, then, for head type 4, a short length and that many
					// UTF bytes giving a session id.
					data = true;
					data(false);
					u = new Util();
					Io i = new Io();
					byte[] dt = null;
					// Packet is processed on receive thread...
					// msg from peer to wake up session!
					byte[] b = new Copy().arrayCopy(p.getData());
					ByteArrayInputStream iBAIStm = new ByteArrayInputStream(b,
							0, p.getLength());
					DataInputStream iDIStm = new DataInputStream(iBAIStm);
					byte[] hdb = new byte[6];
					iDIStm.read(hdb, 0, 6);
					if (i.getHeadType(hdb) == 4) {
						short dlen = iDIStm.readShort();
						// The length must fit what is left, e.g. a 256-byte packet leaves 248
						// bytes after header and length, so a dlen of 300 or -1 is skipped.
						if (dlen >= 0 && dlen <= iDIStm.available()) {
							dt = new byte[dlen];
							iDIStm.readFully(dt, 0, dlen);
							String sid = u.getUtfData(dt);
							if (sesv != null) {
								sesv.addElement(sid);
							}
						}
					}
					try {
						if (iDIStm != null) {
							iDIStm.close();
						}
					} catch (Exception e) {
					}
					try {
						if (iBAIStm != null) {
							iBAIStm.close();
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				// Receive and parse errors are logged, then a short pause precedes the next
				// attempt.
				tX.text("EdiSendListenC.run connect:" + e.toString(), true, null);
				u.pause(10);
			}
			// For a data packet seen before a stop, the shared flag is raised again; the local
			// copy is then reset for the next pass.
			if (data) {
				if (!stopRun) {
					if (data) {
						data(false);
					}
				}
			}
			data = false;
		}
		try {
			// Reached once stopRun is seen, after a stop packet has unblocked receive.
			cbSocket.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Entry for thread runner
	 */
	public boolean runC(String s) {
		runC();
		return true;
	}

	/**
	 * Stop thread.
	 */
	public void stopRun() {
		// The stop packet unblocks a receive waiting in runC so that its loop can see stopRun.
		try {
			byte[] strb = "stop".getBytes();
			endListen(strb);
		} catch (Exception e) {
		}
		this.stopRun = true;
	}

	/**
	 * Called to start the listener
	 */
	public class R {
		public R() {
		}

		/**
		 * Called to process thread
		 */
		public void run() {
			// Stays in the receive loop until stopRun is set.
			runC();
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

	/**
	 * Send poll message keep udb connects open.
	 */
	public class P {
		public P() {
		}

		/**
		 * Sends polls until stopped, then a stop message.
		 */
		public void run() {
			// Sends one poll at once, then another after every 30 sleeps of 10 seconds (five
			// minutes), checking stopRun after each sleep; on stop or interruption a final "stop"
			// packet goes to the listener.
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
}
