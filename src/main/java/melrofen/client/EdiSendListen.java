/*
 * Opens a listen endpoint for an EdiSendGroup and dispatches each incoming call to a handler. When
 * udb is true it binds a DatagramSocket; otherwise it binds a ServerSocket. It binds to the
 * configured address and port, or to a port the OS picks. The constructor writes the bound port,
 * address, session and listen flag into both the group and eNotify, which run(), checkRun() and
 * Notify then read. run() loops until stopRun is set. A "poll" datagram is answered by sending a
 * poll to iaddr:iport, and a "stop" datagram only wakes the loop. Any other datagram, or an
 * accepted TCP connection, is handed to a new Notify registered with iMt. Poller sends a poll to
 * the own socket every 300 seconds and calls checkRun each second. endListen unblocks receive() by
 * sending a datagram to cbSocket itself.
 */
package melrofen.client;

import melrofen.util.Array;
import melrofen.util.Copy;
import melrofen.util.Io;
import melrofen.util.Mt;
import melrofen.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class EdiSendListen
{
	/**
	 * Holds the current time in milliseconds as a decimal string. The constructor trims it to its
	 * last four digits, so a value ending in ...1234 becomes "1234".
	 */
	String cln = new Long(System.currentTimeMillis()).toString();
	Mt iMt = null;
  /**
   * True selects datagram mode (cbSocket). False selects TCP mode (sSocket and an accepted
   * cSocket).
   */
  public boolean udb = true;
  /**
   * Passed to io.recvHdInput when Notify reads a TCP header.
   */
  int version = 110;
	protected DatagramSocket cbSocket = null;
  public volatile boolean stopRun = false;
	private ServerSocket sSocket = null;
	private Socket cSocket = null;
	EdiSendGroup eGroup;
	EdiSendListenNotify eNotify;
	InetAddress iaddr = null;
	/**
	 * Together with iaddr, this is where run() sends its poll replies. The constructor always
	 * replaces this default.
	 */
	int iport = 2181;
	/**
	 * Used to pad messages into 256-byte datagrams and to compare the first four received bytes
	 * with "poll" or "stop".
	 */
	Array iAr = new Array();
	public EdiSendListen(EdiSendGroup eGroup, EdiSendListenNotify eNotify, boolean udb, InetAddress iaddr, int iport, Mt iMt)
	{
		this.cln = this.cln.substring(this.cln.length()-4,this.cln.length());
		this.udb = udb;
		boolean ok = true;
		this.eGroup = eGroup;
		this.eNotify = eNotify;
		this.iaddr = iaddr;
		this.iport = iport;
		this.iMt = iMt;
		
		// A port of "0" or "-0" means do not listen. Only the session is copied into eNotify here,
		// so eNotify's listenPort, listenAddr and listen keep their previous values.
		if (eGroup.listenPort.equals("0") || eGroup.listenPort.equals("-0"))
		{
			eGroup.listenPort = "";
			eGroup.listenAddr = "";
      eGroup.listen = false;
			eNotify.session = eGroup.session;
			return;
		}
		if (ok)
		{
			try
			{
        // An explicit listenAddr wins over iMt.getInet(). If lookup fails, listenAddr is cleared
        // and address stays null, so the socket binds to the wildcard address.
        String inet = iMt.getInet();
        InetAddress address = null;
        try
        {
          if (!eGroup.listenAddr.equals(""))
          {
            address = InetAddress.getByName(eGroup.listenAddr);
          }
          else
          {
            address = InetAddress.getByName(inet);
          }
        }
        catch (Exception e){eGroup.listenAddr = "";}

        // A non-empty port is parsed as an integer. Non-numeric text throws, and the catch below
        // reports it. An empty port binds port 0, so the OS assigns one.
        if (!eGroup.listenPort.equals(""))
        {
          if (udb) {
            if (address != null)
              cbSocket = new DatagramSocket(
                    new Integer(eGroup.listenPort).intValue(), address);
            else
              cbSocket = new DatagramSocket(
                    new Integer(eGroup.listenPort).intValue());
          }
          else
            sSocket = getServerSocket(eGroup.listenPort, 3, address);
        }
        else
        {
          if (udb)
          {
            if (address != null)
              cbSocket = new DatagramSocket(0, address);
            else
              cbSocket = new DatagramSocket(0);
          }
          else
            sSocket = getServerSocket("0", 3, address);
        }
				// Failure stores "-0" as the port, so a later constructor call with this group
				// takes the no-listen branch above.
				if (cbSocket == null && sSocket == null)
				{
					setError("Unable to open listen port: " + eGroup.listenAddr + " "
							+ eGroup.listenPort, eGroup);
					ok = false;
					eGroup.listenPort =  "-0";
					eGroup.listenAddr = "";
          eGroup.listen = false;
				}
			}
			catch (Exception e)
			{
				setError("Unable to open listen port: " + eGroup.listenAddr + " "
						+ eGroup.listenPort, eGroup);
        sSocket = null;
        cbSocket = null;
        ok = false;
				eGroup.listenPort = "-0";
				eGroup.listenAddr = "";
        eGroup.listen = false;
			}
			// Writes back the port actually bound. For example, a requested "" or "0" may come
			// back as "51234".
			if (ok)
      {
        if (udb)
          eGroup.listenPort = new Integer(cbSocket.getLocalPort()).toString();
        else
          eGroup.listenPort = new Integer(sSocket.getLocalPort()).toString();
        eGroup.listen = true;
        if (eGroup.verbose)
				  eGroup.msg.setMsgText("local: " + eGroup.listenPort);
      }
		}
    // The session is rebuilt from the address, sorig and sdest only when an address is set.
    // Otherwise the group's existing session is kept.
    if (eGroup.listenAddr.length() > 0)
      eGroup.session = eGroup.listenAddr + "+" + eGroup.sorig + "+" + eGroup.sdest;
    // Mirrors the group state into eNotify, which run() and Notify read.
    eNotify.listenPort = eGroup.listenPort;
    eNotify.listenAddr = eGroup.listenAddr;
    eNotify.session = eGroup.session;
    eNotify.listen = eGroup.listen;
	}

	/**
	 * Stops the listener when it is not listening, or when clearInactive() or check() returns less
	 * than 1. Both calls run even if the first already triggered a stop. Exceptions are ignored.
	 */
	public void checkRun()
	{
		try
		{
			if (eNotify.listen)
			{
				int errs = eNotify.clearInactive();
				if (errs < 1)
					stopRun();
				errs = eNotify.check();
				if (errs < 1)
					stopRun();
			}
			else
			{
				stopRun();
			}
		}
		catch (Exception e){}
	}

	public boolean end()
	{
		// The flag is set first, then the stop datagram wakes a receive() that may be blocked.
		stopRun = true;
		endListen("stop");
		return true;
	}

	/**
	 * Sends msg as a 256-byte datagram from a fresh unbound socket to cbSocket's own local address
	 * and port. It depends on cbSocket, so it only reaches a listener in datagram mode. Any
	 * failure, including a message longer than 256 bytes, is swallowed.
	 */
	public void endListen(String msg)
	{
		DatagramSocket socket = null;
		try
		{
			byte[] bytes1 = msg.getBytes();
			byte[] bytes2 = new byte[256 - bytes1.length];
			bytes2 = iAr.append(bytes1, bytes2);
			InetAddress addr = null;
			int iPort = 0;
			DatagramPacket packet = null;
			addr = cbSocket.getLocalAddress();
			iPort = cbSocket.getLocalPort();
			packet = new DatagramPacket(bytes2, 256, addr, iPort);
			socket = new DatagramSocket();
			socket.send(packet);		
		}
		catch (Exception e){}
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (Exception e) {}
	}

	/**
	 * Makes up to times attempts with a backlog of 3, sleeping 200 ms after each failure. With
	 * times = 3 this is at most three attempts and about 600 ms of sleeping. It returns null when
	 * every attempt fails.
	 */
	public ServerSocket getServerSocket(String listenPort, int times, InetAddress address)
		throws IOException
	{
    ServerSocket socket = null;
    boolean ok = false;
    int cnt = 0;
		while (cnt < times && !ok)
		{
			try
			{
        if (address != null)
          socket = new ServerSocket(new Integer(listenPort).intValue(), 3, address);
        else
          socket = new ServerSocket(new Integer(listenPort).intValue(), 3);
        ok = true;
			}
			catch (Exception e1)
			{
				try
				{
					Thread.sleep(200);
				}
				catch (Exception e2) {}
			}
			cnt = cnt + 1;
		}
		return socket;
	}

	public void run()
	{
    int del = 0;
    boolean rc = false;
    InputStream isock = null;
    DataInputStream indata = null;
    DatagramPacket packet = null;
		Util util = new Util();
    // Returns at once if the constructor did not end up listening.
    if (!eNotify.listen)
      return;
    Poller poller = new Poller();
    String[]args = {""};
    iMt.add(poller,"run","end", args);
		byte[] poll = "poll".getBytes();
		byte[] stop = "stop".getBytes();
		while (!stopRun)
		{
      try
      {
        if (udb)
        {
          // Allocates a fresh buffer and packet on each pass, because the packet may be handed to
          // a Notify and must not be overwritten by the next receive.
          byte[] bytes1 = new byte[256];
  				packet = new DatagramPacket(bytes1, 256);
          cbSocket.receive(packet);
          // A poll (including the Poller's own self-poll) is forwarded as a 256-byte poll datagram
          // to iaddr:iport.
          if (iAr.isEqual(bytes1, 0, 4, poll, 0))
          {
            try
            {
              byte[] bytes2 = new byte[256 - poll.length];
              bytes2 = iAr.append(poll, bytes2);
              bytes2 = (new Copy()).arrayCopy(bytes2);
              DatagramPacket out = new DatagramPacket(bytes2, 256, iaddr, iport);
              cbSocket.send(out);
            }
            catch (Exception e) {}
          }
          else
          {
            // "stop" leaves rc false, so the loop only re-runs checkRun and re-tests stopRun.
            if (!iAr.isEqual(bytes1, 0, 4, stop, 0))
              rc = true;
          }
          checkRun();
        }
        else
        {
          // The 8 s accept timeout makes the loop re-examine stopRun and call checkRun at least
          // every 8 seconds while no call arrives.
          while (!rc && !stopRun)
          {
            try
            {
              sSocket.setSoTimeout(8000);
              cSocket = sSocket.accept();
              rc = true;
            }
            catch (InterruptedIOException e) {}
            catch (SocketException e) {}
            checkRun();
          }
        }
      }
      catch (Exception e1)
      {
				// setError also closes sSocket and cSocket. The pause of 10 units keeps a
				// persistent failure from spinning.
				setError("Accept failed on port: " + eNotify.listenPort, eGroup);
				del = 10;
				util.pause(del);
      }
			if (rc && !stopRun)
			{
        eNotify.listen = true;
				try
				{
          // In TCP mode the accepted socket's stream is wrapped here. Ownership of socket and
          // streams then passes to the Notify.
          if (!udb)
          {
					  isock = cSocket.getInputStream();
					  indata = new DataInputStream(new BufferedInputStream(isock));
          }
				}
				catch (IOException e)
				{
					setError("Read failed on port: " + eNotify.listenPort, eGroup);
					rc = false;
					del = 10;
					util.pause(del);
				}
				if (rc)
				{
					if (eGroup.verbose)
						eGroup.msg.setMsgText("accepting call on " + eNotify.listenPort);
          Notify notify = null;
          // A datagram Notify gets only the packet. A TCP Notify gets the socket and both streams.
          if (udb)
          {
					  notify = new Notify(null, null, null, eGroup, eNotify, this, packet);
          }
          else
          {
					  notify = new Notify(cSocket, isock, indata, eGroup, eNotify, this, null);
          }
					String[]args2 = {""};
					iMt.add(notify,"run","end", args2);
				}
        else
        {
          // A stream that could not be set up is closed here, because no Notify will own it.
          try
          {
            if (indata != null)
            {
              indata.close();
              indata = null;
            }
          }
          catch (Exception e) {}
          try
          {
            if (isock != null)
            {
              isock.close();
              isock = null;
            }
          }
          catch (Exception e) {}
        }
			}
      // The reference is dropped without closing, since the Notify now owns the socket. rc is
      // cleared so each round starts fresh.
      cSocket = null;
      rc = false;
		}
    // Final cleanup after the loop. Each close has its own try, so one failure does not skip the
    // rest.
    try
    {
      if (indata != null)
      {
        indata.close();
        indata = null;
      }
    }
    catch (Exception e){}

    try
    {
      if (isock != null)
      {
        isock.close();
        isock = null;
      }
    }
    catch (Exception e){}

    try
    {
      try
      { cSocket.close(); }
      catch (Exception e){}
      try
      { sSocket.close(); }
      catch (Exception e){}
      try
      { cbSocket.close(); }
      catch (Exception e){}
    }
    catch (Exception e)
    {
      del = 10;
      util.pause(del);
    }
	}
	public boolean run(String arg)
	{
		run();
		return true;
	}


	/**
	 * Shows text1 via the group's msg, marks an error on eNotify, and closes both TCP sockets.
	 */
	public void setError(String text1, EdiSendGroup eGroup)
	{
		eGroup.msg.setMsgText(text1);
		eNotify.setErr();
    try
    { cSocket.close(); }
    catch (Exception e){}
    try
    { sSocket.close(); }
    catch (Exception e){}
	}
	/**
	 * Sends "stop" before setting the flag, so a blocked receive() wakes and then sees stopRun.
	 */
	public void stopRun()
	{
    try
    { endListen("stop"); }
    catch (Exception e) {}
		stopRun = true;
	}

  // sends a poll to the own listen socket every 300 seconds until stopped
  public class Poller
  {
    public void run()
    {
		  String smsg = "poll";
      String stmsg = "stop";
      try
      {
         // Polls once immediately, then every 300 one-second sleeps. Calling checkRun each second
         // lets an inactive eNotify stop the listener within about a second.
         endListen(smsg);
         int sec = 0;
         while (!stopRun)
         {
           sec = 0;
           while (sec < 300 && !stopRun)
           {
             Thread.sleep(1000);
             checkRun();
             sec = sec + 1;
           }
           if (!stopRun)
             endListen(smsg);
         }
      }
      catch (Exception e)  {}
      try
      {
        // A final "stop" is sent however the loop ended, so run() leaves its blocking receive.
        endListen(stmsg);
      }
      catch (Exception e)  {}
    }
	  public boolean run(String arg)
	  {
		  run();
		  return true;
	  }
    public boolean end()
    {
      stopRun = true;
      endListen("stop");
      return true;
    }
  }

  /**
   * Handles one received call, either a datagram packet or an accepted socket with its streams.
   */
  public class Notify
  {
    Socket cSocket = null;
    InputStream is = null;
    DataInputStream inStream = null;
	  EdiSendListen eListen = null;
	  EdiSendGroup eGroup = null;
	  EdiSendListenNotify eNotify = null;
    DatagramPacket packet = null;
    public Notify(Socket cSocket, InputStream is, DataInputStream inStream , EdiSendGroup eGroup,
                EdiSendListenNotify eNotify, EdiSendListen eListen, DatagramPacket packet)
    {
      this.cSocket = cSocket;
      this.is = is;
      this.inStream = inStream;
      this.eGroup = eGroup;
      this.eNotify = eNotify;
      this.eListen = eListen;
      this.packet = packet;
      // Copies the listener's current listen flag back into the group.
      this.eGroup.listen = this.eNotify.listen;
    }
    public void run()
    {
      boolean udb = true;
      DataInputStream indata = null;
      InputStream isock = null;
      ByteArrayInputStream iis[] = new ByteArrayInputStream[1];
			try
			{
        // The mode is decided by whether a socket was supplied, not by the outer udb field.
        if (cSocket != null)
          udb = false;
				Util util = new Util();
				Io io = new Io(util);
				byte[] recvData = null;
				byte[] buf = null;
				// Groups below version 107 send plain text. It is read through io.recvData, split
				// on spaces by util.stringToArray, and passed to notifyGroup as an array.
				if (eGroup.version < 107)
				{
					recvData = io.recvData(inStream, 128, 30);
					String str = new String(recvData);
					String list[] = util.stringToArray(str, ' ', 2, true);
					list = (new Copy()).arrayCopy(list);
					eNotify.notifyGroup(list);
				}
				else
				{
          if (udb)
          {
            byte[] bytes2 = null;
            bytes2 = new byte[256];
            // Only the first packet.getLength() bytes of the copied data are read.
            bytes2 = (new Copy()).arrayCopy(packet.getData());
            isock = new ByteArrayInputStream(bytes2, 0, packet.getLength());
            indata = new DataInputStream(isock);
          }
          else
            indata = io.recvHdInput(inStream, iis, EdiSendListen.this.version);
					// When no header input could be built, the held streams are closed and the
					// method returns before the shared cleanup below.
					if (indata == null)
					{
            try
            {
              isock.close();
            }
            catch (Exception e){}
            try
            {
              if (iis[0] != null)
                iis[0].close();
            }
            catch (Exception e){}
            try
            {
              if (inStream != null)
              {
                inStream.close();
                inStream = null;
              }
            }
            catch (Exception e){}
            try
            {
              if (is != null)
              {
                is.close();
                is = null;
              }
            }
            catch (Exception e){}
						return;
					}
					// Reads a 6-byte header, and only header type 4 is decoded; other types are
					// dropped. The type 4 layout is: short n plus n name bytes, short flag, short
					// m plus m version bytes, then short k plus k payload bytes.
					recvData = new byte[6];
					indata.read(recvData, 0, 6);
					buf = recvData;
					if (io.getHeadType(buf) == 4)
					{
						int sh1 = indata.readShort();
						byte[] sbytes = new byte[sh1];
						indata.read(sbytes, 0, sh1);
						int tflag = indata.readShort();
						int dlng = indata.readShort();
						byte[] vbytes = new byte[dlng];
						indata.read(vbytes, 0, dlng);
						int sh3 = indata.readShort();
						recvData = new byte[sh3];
						indata.read(recvData, 0, sh3);
						buf = recvData;
            boolean rflag = false;
            // Any flag above 0 (for example 1) gives rflag true. A value of 0 or less gives false.
            if (tflag > 0) rflag = true;
            String sname = util.getUtfData(sbytes);
            String sfversion = util.getUtfData(vbytes);
						eNotify.notifyGroup(sname, rflag, sfversion, new String(buf));
					}
				}
			}
			catch (Exception e)
			{
      }
      try
      {
        // The socket is closed only when the outer listener is in TCP mode.
        if (!EdiSendListen.this.udb)
          cSocket.close();
      }
      catch (Exception e){}
      try
      {
        if (iis[0] != null)
          iis[0].close();
      }
      catch (Exception e){}
      try
      {
        if (indata != null)
          indata.close();
      }
      catch (Exception e){}
      try
      {
        if (isock != null)
          isock.close();
      }
      catch (Exception e){}
      try
      {
        if (inStream != null)
        {
          inStream.close();
          inStream = null;
        }
      }
      catch (Exception e){}
      try
      {
        if (is != null)
        {
          is.close();
          is = null;
        }
      }
      catch (Exception e){}            
    }
	  public boolean run(String arg)
	  {
		  run();
		  return true;
	  }
    /**
     * Ending one Notify stops the whole listener, not just this call.
     */
    public boolean end()
    {
      stopRun = true;
      endListen("stop");
      return true;
    }
  }

}
