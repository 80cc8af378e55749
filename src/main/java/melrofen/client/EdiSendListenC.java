/*
 * Opens a UDP callback socket on an address and port (or an OS-assigned port) and, once bound,
 * starts a Runner through iMt that executes runC. runC loops until stopRun is set. A "poll"
 * datagram is answered with a poll to iaddr:iport, and "stop" only wakes the loop. Any other
 * datagram sets the data flag, and if its header is type 4 its UTF name field is appended to sesv.
 * Poller sends a poll to the own socket every 300 seconds. end and stopRun set the flag and send
 * "stop" to unblock receive(). The getters expose the bound address, port, listen flag and a
 * session string built from the local host address.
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
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

public class EdiSendListenC
{
	Mt iMt = null;
	/**
	 * Becomes true only when a socket was bound to a port above 0.
	 */
	boolean listen = false;
	/**
	 * Set for every datagram that is neither poll nor stop. It is read and cleared through
	 * data(true).
	 */
	boolean data = false;
	InetAddress iaddr = null;
	int iport = 0;
	String la = "";
	String lp = "";
	String session = "";
  /**
   * Collects decoded session strings from callers. It may be null, in which case they are
   * discarded.
   */
  Vector sesv = null;
	protected DatagramSocket cbSocket = null;
  public boolean stopRun = false;
	Txt tX = new Txt();
	Array iAr = new Array();
	// CLIENT CALLBACK CONSTRUCTOR
	public EdiSendListenC(String la, String lp, InetAddress iaddr, int iport, Vector sesv, Mt iMt)
	{
		this.iaddr = iaddr;
		this.iport = iport;
		this.iMt = iMt;
    this.sesv = sesv;
    // do not listen on port 0 or -0
		if (lp.equals("0") || lp.equals("-0"))
		{
			// Port "0" or "-0" leaves listen false and la, lp and session empty, and no Runner is
			// started.
			;
		}
    // open a listen port on the listen address and port;
    // received session strings are collected in sesv
    else
		{
      String inet = iMt.getInet();
      InetAddress address = null;
		
			try
			{
        // use the supplied listen address, if it is known to dns
        try
        {
          if (!la.equals(""))
          {
            address = InetAddress.getByName(la);
          }
          else
          {
            address = InetAddress.getByName(inet);
          }
        }
        // silently default to wildcard IP address
        catch (Exception e){la = "";}
        // get a DatagramSocket for the specified ip address
        // and port
        if (!lp.equals(""))
        {
          if (address != null)
            cbSocket = new DatagramSocket(
                    new Integer(lp).intValue(), address);
          else
            cbSocket = new DatagramSocket(
                    new Integer(lp).intValue());
        }
        // get a datagram socket using an anonymous port
        // dynamically assigned by the os
        else
        {
          if (address != null)
            cbSocket = new DatagramSocket(0, address);
          else
            cbSocket = new DatagramSocket(0);
        }
				if (cbSocket == null)
				{
          return;
				}
			}
			catch (Exception e)
			{
        return;
			}
      // The Runner is started only after a successful bind, so runC always has a socket.
      InetAddress ia = cbSocket.getLocalAddress();
      int iPort = cbSocket.getLocalPort();
      String str = Integer.toString(iPort);
      if (iPort > 0)
      {
			  this.listen = true;
        this.la = la;
			  this.lp = str;
        session = ia.getHostAddress() + "+" + "SEIM" + "+";
        String[]args2 = {""};
        Runner r = new Runner();
        iMt.add(r,"run","end", args2);
      }
      return;
		}
	}

	/**
	 * Passing false sets the flag and returns true. Passing true returns the flag and clears it,
	 * so two sets followed by two gets yield true then false. It is synchronized so runC and a
	 * reader do not interleave.
	 */
	public synchronized boolean data(boolean get)
	{
		if (!get)
		{
			data = true;
			return data;
		}
		boolean iset = data;
		data = false;
		return iset;
	}
	
	public boolean end()
	{
		stopRun = true;
		endListen("stop");
		return true;
	}

	/**
	 * Sends msg, padded to a 256-byte datagram, from a throwaway socket to cbSocket's own address
	 * and port. Failures are ignored.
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
      DatagramPacket out = null;
      addr = cbSocket.getLocalAddress();
      iPort = cbSocket.getLocalPort();
      out = new DatagramPacket(bytes2, 256, addr, iPort);
      socket = new DatagramSocket();
      socket.send(out);
 		}
		catch (Exception e){}
    try
    {
      if (socket != null)
        socket.close();
    }
    catch (Exception e) {}
	}
	
	public String getListenAddr()
	{
		return la;
	}

	public String getListenPort()
	{
		return lp;
	}
	
	public String getSession()
	{
		return session;
	}

	public boolean isListen()
	{
		return listen;
	}
	
	public void runC()
	{
    int del = 0;
    boolean rc = false;
    InputStream isock = null;
    DataInputStream indata = null;
    DatagramPacket packet = null;
		Util util = new Util();
    Poller poller = new Poller();
    String[]args = {""};
    iMt.add(poller,"run","end", args);
		byte[] poll = "poll".getBytes();
		byte[] stop = "stop".getBytes();
		while (!stopRun)
		{
      try
      {
        // Allocates a new buffer for each datagram, so a short packet never sees bytes left over
        // from the previous one.
        byte[] bytes1 = new byte[256];
        packet = new DatagramPacket(bytes1, 256);
        cbSocket.receive(packet);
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
          // The data flag is raised before parsing, so it is set even when the header is not type
          // 4 or parsing fails.
          if (!iAr.isEqual(bytes1, 0, 4, stop, 0))
          {
            rc = true;
				    data(false);
				    Util util1 = new Util();
				    Io io = new Io();
				    byte[] recvData = null;
				    byte[] buf = null;
            byte[] bytes2 = null;
            bytes2 = (new Copy()).arrayCopy(packet.getData());
            isock = new ByteArrayInputStream(bytes2, 0, packet.getLength());
            indata = new DataInputStream(isock);
				    recvData = new byte[6];
				    indata.read(recvData, 0, 6);
				    buf = recvData;
				    if (io.getHeadType(buf) == 4)
				    {
					    // Type 4 here carries a single field: a short length followed by that many
					    // bytes, decoded as UTF into sesv.
					    int sh1 = indata.readShort();
					    recvData = new byte[sh1];
					    indata.read(recvData, 0, sh1);
					    buf = recvData;
              String sd = util1.getUtfData(buf);
              if (sesv != null)
                sesv.addElement(sd);
            }
            try
            {
              if (indata != null)
                indata.close();
            }
            catch (Exception e) {}
            try
            {
              if (isock != null)
                isock.close();
            }
            catch (Exception e) {}
          }
        }
      }
      catch (Exception e)
      {
        // Logs the error through tX and pauses 10 units, so repeated failures do not spin.
        tX.text("EdiSendListenC.run connect:" + e.toString(), true, null);
        del = 10;
        util.pause(del);
      }
			// After a processed datagram the flag is set again, and rc is cleared so each datagram
			// is judged on its own.
			if (rc && !stopRun)
			{
				if (rc)
        {
					data(false);
				}
			}
      rc = false;
		}
    // Closes the callback socket once the loop ends.
    try
    {
      cbSocket.close();
    }
    catch (Exception e) {}
	}
	public boolean runC(String arg)
	{
		runC();
		return true;
	}

	/**
	 * Sends "stop" before setting the flag, so a blocked receive() wakes and sees stopRun.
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
    /**
     * Unlike the poller in EdiSendListen, it only sleeps and does no activity check.
     */
    public void run()
    {
		  String smsg = "poll";
      String stmsg = "stop";
      try
      {
         endListen(smsg);
         int sec = 0;
         while (!stopRun)
         {
           sec = 0;
           while (sec < 300 && !stopRun)
           {
             Thread.sleep(1000);
             sec = sec + 1;
           }
           if (!stopRun)
             endListen(smsg);
         }
      }
      catch (Exception e) {}
      try
      {
        // A final "stop" is sent however the loop ended, so runC leaves its blocking receive.
        endListen(stmsg);
      }
      catch (Exception e) {}
    }
	  public boolean run(String arg)
	  {
		  run();
		  return true;
	  }
    public boolean end()
    {
      endListen("stop");
      stopRun = true;
      return true;
    }
  }

  /**
   * Wraps runC behind the "run" and "end" names that the constructor registers with iMt.
   */
  public class Runner
  {
	  public void run()
	  {
      runC();
	  }
	  public boolean run(String arg)
	  {
		  run();
		  return true;
	  }
    public boolean end()
    {
      endListen("stop");
      stopRun = true;
      return true;
    }
  }

}
