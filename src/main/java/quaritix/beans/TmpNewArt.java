/*
 * Holds one row in a mutable Serializable bean: an int index and type code, a type text, a
 * description, two String codes, three more ints, and a quantity and price as floats. Values are
 * read and written only through the getters and setters.
 */
package quaritix.beans;

import java.io.Serializable;

public class TmpNewArt implements Serializable
{
	/**
	 * Fixed at 1L. Changing it stops copies serialized earlier from loading.
	 */
	private static final long serialVersionUID = 1L;

	private int iInd;
	/**
	 * iTip and cTip are separate fields that nothing here keeps in step. Setting one leaves the
	 * other as it was.
	 */
	private int iTip;
    private String cTip;
    private String cDes;
    private String cCla;
	private String cArt;
	private int iPres;
	private int iLin;
	private int iSul;
	private float dCan;
	/**
	 * The price is a float. For example, 19.99f is held as 19.9899997711..., so round it before
	 * displaying or comparing.
	 */
	private float dPrecio;

	/**
	 * Leaves the ints and floats at 0 and the Strings null.
	 */
	public TmpNewArt(){ } // Constructor vacío.

	//Constructor11
	public TmpNewArt(int iInd, int iTip, String cTip, String cDes, String cCla, String cArt, int iPres, int iLin, int iSul, float dCan, float dPrecio) {
		// Each argument goes to the field of the same name. iPres, iLin and iSul are adjacent ints
		// that a caller could swap without a compile error.
		this.iInd = iInd;
		this.iTip = iTip;
		this.cTip = cTip;
		this.cDes = cDes;
		this.cCla = cCla;
		this.cArt = cArt;
		this.iPres = iPres;
		this.iLin = iLin;
		this.iSul = iSul;
		this.dCan = dCan;
		this.dPrecio = dPrecio;
	}
	
	public int getiInd() {
		return iInd;
	}

	public void setiInd(int iInd) {
		this.iInd = iInd;
	}

	public int getiTip() {
		return iTip;
	}

	public void setiTip(int iTip) {
		this.iTip = iTip;
	}

	public String getcTip() {
		return cTip;
	}

	public void setcTip(String cTip) {
		this.cTip = cTip;
	}

	public String getcDes() {
		return cDes;
	}

	public void setcDes(String cDes) {
		this.cDes = cDes;
	}

	public String getcCla() {
		return cCla;
	}

	public void setcCla(String cCla) {
		this.cCla = cCla;
	}

	public String getcArt() {
		return cArt;
	}

	public void setcArt(String cArt) {
		this.cArt = cArt;
	}

	public int getiPres() {
		return iPres;
	}

	public void setiPres(int iPres) {
		this.iPres = iPres;
	}

	public int getiLin() {
		return iLin;
	}

	public void setiLin(int iLin) {
		this.iLin = iLin;
	}

	public int getiSul() {
		return iSul;
	}

	public void setiSul(int iSul) {
		this.iSul = iSul;
	}
    
	public float getdCan() {
		return dCan;
	}

	public void setdCan(float dCan) {
		this.dCan = dCan;
	}

	public float getdPrecio() {
		return dPrecio;
	}

	public void setdPrecio(float dPrecio) {
		this.dPrecio = dPrecio;
	}
}
