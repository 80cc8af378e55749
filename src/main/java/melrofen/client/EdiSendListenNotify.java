package melrofen.client;

import java.util.Observable;
import java.util.Vector;

/**
 * Called to set port for listen and notify groups.
 */
public class EdiSendListenNotify extends Observable {
	private int count = 0;
	public int version = 0;
	public boolean listen = false;
	public String listenPort = "";
	public String listenAddr = "";
	public String localAddr = "";
	public String session = "";
	Vector vx = new Vector();
	
	public EdiSendListenNotify() {
	}

	public int addGroup(EdiSendGroup eGroup) {
		return proc(true, false, false, false, false, false, false, eGroup, null, null, false, null, null);
	}

	public int check() {
		return proc(false, false, true, false, false, false, false, null, null, null, false, null, null);
	}

	public int clearInactive() {
		return proc(false, false, false, true, false, false, false, null, null, null, false, null, null);
	}

	public void deleteGroup(EdiSendGroup eGroup) {
		proc(false, true, false, false, false, false, false, eGroup, null, null, false, null, null);
	}
	
	public boolean isListen() {
		return vx.size() > 0;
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
		
		if (clearInact) {
			for (int i = vx.size() - 1; i > -1; i--) {
				if (vx.elementAt(i) == null) {
					vx.removeElementAt(i);
				} else {
					EdiSendGroup eGroupEx = (EdiSendGroup) vx.elementAt(i);
					if (!eGroupEx.active) {
						eGroupEx.clear();
						vx.removeElementAt(vx.indexOf(eGroupEx));
						this.deleteObserver(eGroupEx);
					}
				}
			}
			return vx.size();
		}	

		if (stat) {
			for (int i = vx.size() - 1; i > -1; i--) {
				if ( !((EdiSendGroup)vx.elementAt(i)).msg.isRunning ) {
					EdiSendGroup eGroupEx = (EdiSendGroup) vx.elementAt(i);
					eGroupEx.clear();
					vx.removeElementAt(vx.indexOf(eGroupEx));
					this.deleteObserver(eGroupEx);
				}
			}
			return vx.size();
		}
		if (notifyI) {
			version = 0;
			setChanged();
			notifyObservers(ss);
			return 0;
		}
		if (notifyG) {
			version = 1;
			Vector v = new Vector(4);
			v.addElement(s1);
			v.addElement(new Boolean(b));
			v.addElement(s2);
			v.addElement(s3);
			setChanged();
			notifyObservers(v);
			return 0;
		}
		if (addGroup) {
			count++;
			eg.listen = this.listen;
			vx.addElement(eg);
			this.addObserver(eg);
			return count;
		}

		if (delGroup) {
			eg.clear();
			vx.removeElementAt(vx.indexOf(eg));
			this.deleteObserver(eg);
			return 0;
		}

		if (onErr) {
			for (int i = vx.size() - 1; i > -1; i--) {
				if (vx.elementAt(i) == null) {
				} else {
					((EdiSendGroup) vx.elementAt(i)).listen = false;
					((EdiSendGroup) vx.elementAt(i)).callServer = true;
				}
			}
			this.listen = false;
			System.out.println("EdiSendListenNotify error, setting all to not listen");
			return 0;
		}
		return 0;
	}
	
	public void setErr() {
		proc(false, false, false, false, false, false, true, null, null, null, false, null, null);	
	}
}
