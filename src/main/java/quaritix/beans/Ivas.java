/*
 * Holds an int code, two floats and a date string as a serializable bean with plain accessors.
 */
package quaritix.beans;

import java.io.Serializable;

public class Ivas implements Serializable{
	private static final long serialVersionUID = 1L;
	private int iCod;
	private float dVal;
	private float dRec;
	private String cFec ;
	
	public Ivas() {
		
	}
	
	public Ivas(int iCod, float dVal, float dRec, String cFec) {
		this.iCod = iCod;
		this.dVal = dVal;
		this.dRec = dRec;
		this.cFec = cFec;
	}
	
	// Getters and setters
		
	public int getCod() {
		return iCod;
	}


	public void setCod(int iCod) {
		this.iCod = iCod;
	}


	public float getVal() {
		return dVal;
	}


	/**
	 * Takes a boxed Float that is unboxed into the primitive field, so passing null throws
	 * NullPointerException; setRec behaves the same.
	 */
	public void setVal(Float dVal) {
		this.dVal = dVal;
	}
	
	public float getRec() {
		return dRec;
	}


	public void setRec(Float dRec) {
		this.dRec = dRec;
	}


	public String getFec() {
		return cFec;
	}


	public void setFec(String cFec) {
		this.cFec = cFec;
	}

}
