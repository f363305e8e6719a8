/*
 * Holds one record of nine values: an id, a date string, weight and temperature as floats, two
 * integer intensities, a second date string, a health code string and an integer feeling code,
 * each with a getter and setter. The only constructor takes all nine, and copyEntry rebuilds a
 * second Entry from the getters, so the copy's fields can be reassigned through its setters
 * without touching the original.
 */
package com.brasalia;

public class Entry {

	/**
	 * The constructor assigns all nine fields, so these initial values are replaced before any
	 * caller can read them.
	 */
	private int _id = -1;
	private String strDate = null;
	private float weight = (float) 0.0;
	private float temperature = (float) 0.0;
	private int mns_intensity = -1;
	private int ovl_prs = -1;
	private String lastSexDate = null;
	private String codeHealth = "000000000000000000000000000";
	private int codeFeeling = 0;
	
	// constructor
	public Entry(int id, String date, float aWeight, float aTemperature, int intensity_mns, int intensity_ovl, 
			String aLastSexDate, String anHealth, int aFeeling){
		this._id = id;
		this.strDate = date;
		this.weight = aWeight;
		this.temperature = aTemperature;
		this.mns_intensity = intensity_mns;
		this.ovl_prs = intensity_ovl;
		this.lastSexDate = aLastSexDate;
		this.codeHealth = anHealth;
		this.codeFeeling = aFeeling;
	}
	
	/**
	 * Passes each getter's value in the constructor's parameter order. The date and health strings
	 * are the same String objects as in the original, but Java Strings are immutable, so a setter
	 * on either entry only replaces that entry's reference.
	 */
	public Entry copyEntry() {
		return new Entry(getId(), getDate(), getWeight(), getTemperature(), getMnsIntensity(), getOvlIntensity(), 
				getLastSexDate(), getCodeHealth(), getCodeFeeling());
	}

	public int getId(){
		return this._id;
	}
	
	public void setId(int anId){
		this._id = anId;
	}

	public String getDate(){
		return this.strDate;
	}

	public void setDate(String aDate){
		this.strDate = aDate;
	}
	
	public float getWeight(){
		return this.weight;
	}
	
	public void setWeight(float aWeight){
		this.weight = aWeight;
	}
	
	public float getTemperature(){
		return this.temperature;	
	}
	
	public void setTemperature(float aTemperature){
		this.temperature = aTemperature;	
	}
	
	public int getMnsIntensity(){
		return this.mns_intensity;
	}
	
	public void setMnsIntensity(int aMnsIntensity){
		this.mns_intensity = aMnsIntensity;
	}
	
	/**
	 * Backed by the ovl_prs field, which the constructor fills from its intensity_ovl parameter.
	 */
	public int getOvlIntensity(){
		return this.ovl_prs;
	}
	
	public void setOvlIntensity(int aOvlIntensity){
		this.ovl_prs = aOvlIntensity;
	}
	
	public String getLastSexDate(){
		return this.lastSexDate;
	}
	
	public void setLastSexDate(String theLastSexDate){
		this.lastSexDate = theLastSexDate;
	}
	
	public String getCodeHealth(){
		return this.codeHealth;
	}
	
	public void setCodeHealth(String aCodeHealth){
		this.codeHealth = aCodeHealth;
	}
	
	public int getCodeFeeling(){
		return this.codeFeeling;
	}
	
	public void setCodeFeeling(int aCodeFeeling){
		this.codeFeeling = aCodeFeeling;
	}
}
