/*
 * Groups nine values, ints, floats and strings, into a serializable bean that can be built empty
 * and filled by setters or built in one call with every field; no method reads or combines more
 * than one field.
 */
package quaritix.beans;

import java.io.Serializable;

public class AlbCirCab implements Serializable {

	private int _id;
	private String cCodigo;
	private int iEje;
	private int iTer; // identificacion del terminal
	/**
	 * Stored as float, so whole numbers above 16,777,216 are not all representable and nearby
	 * values can collapse to the same number.
	 */
	private float dNum;
	private String cSWOpen;	
	private int iVeh;
	private String cFec;
	private float dKm;
	
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves the ints and floats at zero and the strings null until setters run.
	 */
	public AlbCirCab(){
		
	}
	
	/**
	 * Argument order matches field declaration order.
	 */
	public AlbCirCab(int _id, String cCodigo, int iEje, int iTer, float dNum, String cSWOpen, int iVeh, String cFec, float dKm) {
		this._id = _id;
		this.cCodigo = cCodigo;
		this.iEje = iEje;
		this.iTer = iTer;
		this.dNum = dNum;
		this.cSWOpen = cSWOpen;
		this.iVeh = iVeh;
		this.cFec = cFec;
		this.dKm = dKm;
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

	public int getiEje() {
		return iEje;
	}

	public void setiEje(int iEje) {
		this.iEje = iEje;
	}

	public int getiTer() {
		return iTer;
	}

	public void setiTer(int iTer) {
		this.iTer = iTer;
	}

	public float getdNum() {
		return dNum;
	}

	public void setdNum(float dNum) {
		this.dNum = dNum;
	}

	public String getcSWOpen() {
		return cSWOpen;
	}

	public void setcSWOpen(String cSWOpen) {
		this.cSWOpen = cSWOpen;
	}

	public int getiVeh() {
		return iVeh;
	}

	public void setiVeh(int iVeh) {
		this.iVeh = iVeh;
	}

	public String getcFec() {
		return cFec;
	}

	public void setcFec(String cFec) {
		this.cFec = cFec;
	}

	public float getdKm() {
		return dKm;
	}

	public void setdKm(float dKm) {
		this.dKm = dKm;
	}
}
