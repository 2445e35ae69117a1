/*
 * Wraps six values, two ints, two strings and two floats, in a serializable bean; Almacen declares
 * the same fields and accessors with identical names and types.
 */
package quaritix.beans;

import java.io.Serializable;

public class AlmaWW implements Serializable {

	private int _id;
	private String cCodigo;
	private int iPrese;
	private String cDos;
	private float dCan;
	private float dUnd;
	
	private static final long serialVersionUID = 1L;
	
	public AlmaWW(){
		
	}
	
	/**
	 * Assigns the arguments straight to the fields; dCan and dUnd are independent and no relation
	 * between them is enforced.
	 */
	public AlmaWW(int _id, String cCodigo, int iPrese, String cDos, float dCan, float dUnd) {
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
