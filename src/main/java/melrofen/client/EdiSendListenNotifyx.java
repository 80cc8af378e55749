/*
 * Has the same public methods as the group notifier, but proc ignores all of its arguments and
 * returns 0. So no group is ever stored or added as an observer, notifications reach no one, and
 * setErr changes nothing. addGroup, check and clear all return 0.
 */
package melrofen.client;

import java.util.Observable;
import java.util.Vector;

/**
 * Called to set port for listen and notify groups.
 */
public class EdiSendListenNotifyx extends Observable {
	private int count = 0;
	public int version = 0;
	public boolean listen = false;
	public String listenPort = "";
	public String listenAddr = "";
	public String localAddr = "";
	public String session = "";
	Vector vGroups = new Vector();
	
	public EdiSendListenNotifyx() {
	}

	public int addGroup(EdiSendGroup eGroup) {
		return proc(true, false, false, false, false, false, false, eGroup, null, null, false, null, null);
	}
	
	public int check() {
		return proc(false, false, true, false, false, false, false, null, null, null, false, null, null);
	}

	public int clear() {
		return proc(false, false, false, true, false, false, false, null, null, null, false, null, null);
	}
	
	public void deleteGroup(EdiSendGroup eGroup) {
		proc(false, true, false, false, false, false, false, eGroup, null, null, false, null, null);
	}
	
	public boolean isListen() {
		// count is never changed, so this always returns false.
		return count > 0;
	}
		
	public void notifyGroup(String s1, boolean b, String s2, String s3) {
		proc(false, false, false, false, false, true, false, null, null, s1, b, s2, s3);
	}

	public void notifyGroup(String[] strings) {
		proc(false, false, false, false, true, false, false, null, strings, null, false, null, null);
	}

	synchronized public int proc(
		boolean addGroup, boolean delGroup, boolean stat, boolean clearInact, 
		boolean notifyI, boolean notifyG, boolean onErr, 
		EdiSendGroup eg, String[] ss, String s1, boolean b, String s2, String s3) {
		// Every combination of arguments ends here with 0.
		return 0;
	}
	
	public void setErr() {
		proc(false, false, false, false, false, false, true, null, null, null, false, null, null);	
	}
}
