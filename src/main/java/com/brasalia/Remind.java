/*
 * Holds a reminder: an int id, a date string, its text and a long reminder id. The stored text may
 * carry a trailing part that begins with beforeIdReminder, and getRemind returns only what
 * precedes the first occurrence of that marker.
 */
package com.brasalia;

public class Remind {

	private int _id = -1;
	private String strDate = null;
	private String strRemind = null;
	private long idReminder = -1;
	static String beforeIdReminder = "*\u2022*";
	static String afterIdReminder = "*\u00B0*";

	// constructor
	public Remind(int id, String date, String remind, long anIdReminder){
		this._id = id;
		this.strDate = date;
		this.strRemind = remind;
		this.idReminder = anIdReminder;
	}

	public int getId(){
		return this._id;
	}

	public void setId(int id){
		this._id = id;
	}

	public String getDate(){
		return this.strDate;
	}

	public void setDate(String aDate){
		this.strDate = aDate;
	}

	public String getRemind(){
		String strClearRemind = this.strRemind;
		// When the marker starts the text, the result is an empty string; text without the marker
		// is returned whole.
		if (-1 != strClearRemind.indexOf(beforeIdReminder)) //if there is an id of a reminder, then remove it
			strClearRemind = strClearRemind.substring(0, strClearRemind.indexOf(beforeIdReminder));
		return strClearRemind;
	}

	public void setRemind(String aRemind){
		this.strRemind = aRemind;
	}

	public long getIdReminder(){
		return this.idReminder ;
	}

	public void setIdReminder(long id){
		this.idReminder = id;
	}
}
