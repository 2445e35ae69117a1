/*
 * Carries six values, two ints, two strings and two floats, as a serializable bean, declared
 * identically to AlmaWW in fields, constructors and accessor names.
 */
package quaritix.beans;

import java.io.Serializable;

public class Almacen implements Serializable {

	private int _id;
	private String cCodigo;
	private int iPrese;
	private String cDos;
	private float dCan;
	private float dUnd;
	
	/**
	 * Pinned to 1 so serialized instances stay readable when the class is rebuilt with compatible
	 * fields.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Leaves _id and iPrese at 0, dCan and dUnd at 0.0 and both strings null.
	 */
	public Almacen(){
		
	}
	
	public Almacen(int _id, String cCodigo, int iPrese, String cDos, float dCan, float dUnd) {
		this._id = _id;
		this.cCodigo = cCodigo;
		this.iPrese = iPrese;
		this.cDos = cDos;
		this.dCan = dCan;
		this.dUnd = dUnd;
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
		this.cCodigo = cCodigo;
	}

	public int getiPrese() {
		return iPrese;
	}

	public void setiPrese(int iPrese) {
		this.iPrese = iPrese;
	}

	public String getcDos() {
		return cDos;
	}

	public void setcDos(String cDos) {
		this.cDos = cDos;
	}

	public float getdCan() {
		return dCan;
	}

	public void setdCan(float dCan) {
		this.dCan = dCan;
	}

	public float getdUnd() {
		return dUnd;
	}

	public void setdUnd(float dUnd) {
		this.dUnd = dUnd;
	}

	

}
