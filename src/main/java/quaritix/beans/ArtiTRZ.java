/*
 * Serializable record of a code and an int, two string fields, and a pair of ints iClas and iOrd,
 * with a plain getter and setter for each.
 */
package quaritix.beans;

import java.io.Serializable;

public class ArtiTRZ implements Serializable {
	private static final long serialVersionUID = 1L;
	private int _id;
	private String cCodigo;
	private int iPrese;
	private String cObli;
	private String cPide;
	/**
	 * Nothing here checks that iOrd values are unique or contiguous within one iClas value;
	 * callers must keep that themselves.
	 */
	private int iClas;
	private int iOrd; //Orden dentro de esa clasificación

	public ArtiTRZ(){
	}

	public ArtiTRZ(int _id, String cCodigo, int iPrese, String cObli, String cPide, int iClas, int iOrd) {
		this._id = _id;
		this.cCodigo = cCodigo;
		this.iPrese = iPrese;
		this.cObli = cObli;
		this.cPide = cPide;
		this.iClas = iClas;
		this.iOrd = iOrd;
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

	public String getcObli() {
		return cObli;
	}

	public void setcObli(String cObli){
		this.cObli = cObli;
	}

	public String getcPide() {
		return cPide;
	}

	public void setcPide(String cPide){
		this.cPide = cPide;
	}

	public int getiClas() {
		return iClas;
	}

	public void setiClas(int iClas){
		this.iClas = iClas;
	}

	public int getiOrd() {
		return iOrd;
	}

	public void setiOrd(int iOrd){
		this.iOrd = iOrd;
	}

	/**
	 * Static accessor that only returns the constant 1L and carries no per-instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
