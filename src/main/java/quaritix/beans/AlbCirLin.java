/*
 * Repeats five fields of AlbCirCab by name and type (_id, cCodigo, iEje, iTer, dNum) and adds six
 * more, kept as a serializable bean filled either through setters after the empty constructor or
 * all at once through the full constructor.
 */
package quaritix.beans;

import java.io.Serializable;

public class AlbCirLin implements Serializable {

	/**
	 * Declared first but passed last to the full constructor, so field order and argument order
	 * differ for this value.
	 */
	private String cCheck;
	private int _id;
	private String cCodigo;
	private int iEje;
	private int iTer; // identificacion del terminal
	private float dNum;
	private String cArticulo;
	private int iPress; // presentacion
	private String cDesc;
	private float dCarga;
	private String cCRE;
	
	private static final long serialVersionUID = 1L;

	/**
	 * Every field keeps its default: zero for the numbers, null for the strings.
	 */
	public AlbCirLin(){
		
	}
	
	// cCheck is accepted and stored
	public AlbCirLin(int _id, String cCodigo, int iEje, int iTer, float dNum, String cArticulo, int iPress, String cDesc, float dCarga, String cCRE, String cCheck) {
		this._id = _id;
		this.cCodigo = cCodigo;
		this.iEje = iEje;
		this.iTer = iTer;
		this.dNum = dNum;
		this.cArticulo = cArticulo;
		this.iPress = iPress;
		this.cDesc = cDesc;
		this.dCarga = dCarga;
		this.cCRE = cCRE;
		// Positional callers must supply cCheck as the eleventh argument; swapping it with cCRE
		// still compiles because both are String.
		this.cCheck = cCheck;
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

	public String getcArticulo() {
		return cArticulo;
	}

	public void setcArticulo(String cArticulo) {
		this.cArticulo = cArticulo;
	}

	public int getiPress() {
		return iPress;
	}

	public void setiPress(int iPress) {
		this.iPress = iPress;
	}

	public String getcDesc() {
		return cDesc;
	}

	public void setcDesc(String cDesc) {
		this.cDesc = cDesc;
	}

	public float getdCarga() {
		return dCarga;
	}

	public void setdCarga(float dCarga) {
		this.dCarga = dCarga;
	}
	
	public String getcCRE() {
		return cCRE;
	}

	public void setcCRE(String cCRE) {
		this.cCRE = cCRE;
	}
	/**
	 * Returns null unless set through setcCheck or the full constructor.
	 */
	public String getcCheck() {
		return cCheck;
	}

	public void setcCheck(String cCheck) {
		this.cCheck = cCheck;
	}
}
