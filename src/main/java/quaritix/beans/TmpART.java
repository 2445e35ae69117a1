/*
 * Serializable holder of seven values, four ints and three Strings, each with a getter and setter.
 * An instance is either built empty and filled by setters or filled at once by the seven-argument
 * constructor.
 */
package quaritix.beans;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TmpART implements Serializable {

	private static final long serialVersionUID = 1L;
	private int iInd;
	private String cTip;
	private int iLin;
	private String cArt;
	private int iPres;
	private String cDes;
	private int iSul;

	/**
	 * Leaves the four ints at 0 and the three Strings null.
	 */
	public TmpART() {

	}

	/**
	 * Arguments follow declaration order. Four are int and three are String, so two same-typed
	 * arguments can be swapped with no compile error.
	 */
	public TmpART(int iInd, String cTip, int iLin, String cArt, int iPres,
			String cDes, int iSul) {
		this.iInd = iInd;
		this.cTip = cTip;
		this.iLin = iLin;
		this.cArt = cArt;
		this.iPres = iPres;
		this.cDes = cDes;
		this.iSul = iSul;
	}

	public int getiInd() {
		return iInd;
	}

	public void setiInd(int iInd) {
		this.iInd = iInd;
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

}
