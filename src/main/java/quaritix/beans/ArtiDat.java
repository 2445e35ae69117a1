/*
 * Serializable record pairing a code and an int with a date string and five float amounts, each
 * reached through a plain getter and setter. These getters return cCodigo and cFecha exactly as
 * stored, so either may be null.
 */
package quaritix.beans;

import java.io.Serializable;

public class ArtiDat implements Serializable {
	private static final long serialVersionUID = 1L;
	private int _id;
	private String cCodigo;
	private int iPrese;
	/**
	 * Kept as text; nothing here parses or validates its format.
	 */
	private String cFecha;
	private float dPreU;
	private float dPreC;
	private float dCan;
	private float dUnd;
	private float dPreP;

	public ArtiDat(){
	}

	/**
	 * Sets all nine fields including _id, whereas the no-arg form leaves the floats at 0.0 and the
	 * strings null.
	 */
	public ArtiDat(int _id, String cCodigo, int iPrese, String cFecha, float dPreU, float dPreC,
			float dCan, float dUnd, float dPreP) {
		this._id = _id;
		this.cCodigo = cCodigo;
		this.iPrese = iPrese;
		this.cFecha = cFecha;
		this.dPreU = dPreU;
		this.dPreC = dPreC;
		this.dCan= dCan;
		this.dUnd= dUnd;
		this.dPreP= dPreP;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getcCodigo() {
		return cCodigo;
	}

	public void setcCodigo(String cCodigo) {
		this.cCodigo= cCodigo;
	}

	public int getiPrese() {
		return iPrese;
	}

	public void setiPrese(int iPrese) {
		this.iPrese = iPrese;
	}

	public String getcFecha() {
		return cFecha;
	}

	public void setcFecha(String cFecha){
		this.cFecha = cFecha;
	}

	public float getdPreU(){
		return dPreU;
	}

	public void setdPreU(float dPreU){
		this.dPreU = dPreU;
	}

	public float getdPreC(){
		return dPreC;
	}

	public void setdPreC(float dPreC){
		this.dPreC = dPreC;
	}

	public float getdCan(){
		return dCan;
	}

	public void setdCan(float dCan){
		this.dCan = dCan;
	}

	public float getdUnd(){
		return dUnd;
	}

	public void setdUnd(float dUnd){
		this.dUnd = dUnd;
	}

	public float getdPreP(){
		return dPreP;
	}

	public void setdPreP(float dPreP){
		this.dPreP = dPreP;
	}	
}
