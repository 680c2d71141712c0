package com.elravex.linkmng.data;

import java.util.ArrayList;

/**
 * The link task being edited: its row id, -1 until the row exists, and its alarm list.
 */
public class LinkPage_Entity {
	private int nLinkpageID = -1;
	private ArrayList<AlarmItem> alarmlist;

	public int getnLinkpageID() {
		return nLinkpageID;
	}

	public void setnLinkpageID(int nLinkpageID) {
		this.nLinkpageID = nLinkpageID;
	}

	public ArrayList<AlarmItem> getAlarmlist() {
		return alarmlist;
	}

	/** Keeps the given list itself, so later changes to it are seen here. */
	public void setAlarmllist(ArrayList<AlarmItem> alarmlist) {
		this.alarmlist = alarmlist;
	}
}
