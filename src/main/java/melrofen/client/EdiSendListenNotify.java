/*
 * Keeps a list of EdiSendGroup objects that are also its observers, and broadcasts notifications
 * to them. Every public method except isListen calls the synchronized proc with one flag set, so
 * list changes and broadcasts never interleave. proc tests the flags in a fixed order and acts on
 * the first one set. The removal paths clear each group and unregister it as an observer, while
 * setErr marks every non-null group as not listening.
 */
package melrofen.client;

import java.util.Observable;
import java.util.Vector;

/**
 * Called to set port for listen and notify groups.
 */
public class EdiSendListenNotify extends Observable {
	/**
	 * Counts additions only; removals never lower it, so addGroup's return is not the list size.
	 */
	private int count = 0;
	public int version = 0;
	public boolean listen = false;
	public String listenPort = "";
	public String listenAddr = "";
	public String localAddr = "";
	public String session = "";
	Vector vGroups = new Vector();
	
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
	
	/**
	 * Depends on the list, not on the listen field.
	 */
	public boolean isListen() {
		return vGroups.size() > 0;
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
			// Walks backwards so removals do not shift entries not yet visited; null entries and
			// groups whose active is false are dropped, and the remaining count is returned.
			for (int i = vGroups.size() - 1; i > -1; i--) {
				if (vGroups.elementAt(i) == null) {
					vGroups.removeElementAt(i);
				} else {
					EdiSendGroup eGroupEx = (EdiSendGroup) vGroups.elementAt(i);
					if (!eGroupEx.active) {
						eGroupEx.clear();
						vGroups.removeElementAt(vGroups.indexOf(eGroupEx));
						this.deleteObserver(eGroupEx);
					}
				}
			}
			return vGroups.size();
		}	

		if (stat) {
			for (int i = vGroups.size() - 1; i > -1; i--) {
				// Groups whose msg reports it is not running are cleared and removed; the
				// remaining count is returned.
				if ( !((EdiSendGroup)vGroups.elementAt(i)).msg.isRunning ) {
					EdiSendGroup eGroupEx = (EdiSendGroup) vGroups.elementAt(i);
					eGroupEx.clear();
					vGroups.removeElementAt(vGroups.indexOf(eGroupEx));
					this.deleteObserver(eGroupEx);
				}
			}
			return vGroups.size();
		}
		if (notifyI) {
			version = 0;
			// Observable delivers nothing unless setChanged comes first; version 0 tells observers
			// that the argument is the String array.
			setChanged();
			notifyObservers(ss);
			return 0;
		}
		if (notifyG) {
			// Version 1 marks the four-element Vector argument: s1, b boxed as a Boolean, s2, s3.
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
			// A new group takes the notifier's current listen state.
			eg.listen = this.listen;
			vGroups.addElement(eg);
			this.addObserver(eg);
			return count;
		}

		if (delGroup) {
			// eg must be in the list, since indexOf gives -1 otherwise.
			eg.clear();
			vGroups.removeElementAt(vGroups.indexOf(eg));
			this.deleteObserver(eg);
			return 0;
		}

		if (onErr) {
			// Null entries are skipped; every other group stops listening and has callServer set.
			for (int i = vGroups.size() - 1; i > -1; i--) {
				if (vGroups.elementAt(i) == null) {
				} else {
					((EdiSendGroup) vGroups.elementAt(i)).listen = false;
					((EdiSendGroup) vGroups.elementAt(i)).callServer = true;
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
