/*
 * Holds the values of one EnvaseLin record as private fields, each read and written through a
 * plain get/set pair with no checks or conversion. No constructor is declared, so an instance
 * starts with ints at 0, floats at 0.0f and Strings null, and is then filled one setter at a time.
 * The only shared state is the static serialVersionUID, which belongs to the class rather than to
 * any instance.
 */
package quaritix.beans;

public class EnvaseLin {

	private int iLev_Ind;
	/**
	 * Static and not final, so one value is shared by every EnvaseLin; a change made through
	 * setSerialversionuid is seen by all instances at once.
	 */
	private static long serialVersionUID = 1L;
	private String cPed;
	private int	iEje;
	private String cSer;
	private int iCen;
	private int iTer;
	/**
	 * dNum is a float, so not every whole number above 16777216 can be held exactly: 16777217, for
	 * example, is stored as 16777216.
	 */
	private float dNum;
	private String cDoc;
	private String cArt;
	private String cTip;

	private int iPres;
	private String cDos;
	private String cDesc;
	private String cTiva;
	private String cDtoPP;
	private String cSwDep;
	
	/**
	 * These quantities, prices and amounts are floats with about seven significant digits; a
	 * decimal such as 0.1f is kept as the nearest binary fraction, not the exact decimal.
	 */
	private float dCanEnt;
	private float dCanRec;
	private float dCanDepo;
	private float dCanVenta;
	private float dPrecio;
	private float dFianza;
	private float dTarCli;
	private float dFianCli;
	private float dImpo;
	
	
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * Replaces the class-wide value, not a per-object one, and accepts any long.
	 */
	public static void setSerialversionuid(long serialversionuid) {
		serialVersionUID = serialversionuid;
	}
	public int getiLev_Ind() {
		return iLev_Ind;
	}
	public void setiLev_Ind(int iLev_Ind) {
		this.iLev_Ind = iLev_Ind;
	}
	public String getcPed() {
		return cPed;
	}
	public void setcPed(String cPed) {
		this.cPed = cPed;
	}
	public int getiEje() {
		return iEje;
	}
	public void setiEje(int iEje) {
		this.iEje = iEje;
	}
	public String getcSer() {
		return cSer;
	}
	public void setcSer(String cSer) {
		this.cSer = cSer;
	}
	public int getiCen() {
		return iCen;
	}
	public void setiCen(int iCen) {
		this.iCen = iCen;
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
	public String getcDoc() {
		return cDoc;
	}
	public void setcDoc(String cDoc) {
		this.cDoc = cDoc;
	}
	public String getcTip() {
		return cTip;
	}
	public void setcTip(String cTip) {
		this.cTip = cTip;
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
	public String getcDos() {
		return cDos;
	}
	public void setcDos(String cDos) {
		this.cDos = cDos;
	}
	public String getcDesc() {
		return cDesc;
	}
	public void setcDesc(String cDesc) {
		this.cDesc = cDesc;
	}
	public String getcTiva() {
		return cTiva;
	}
	public void setcTiva(String cTiva) {
		this.cTiva = cTiva;
	}
	public String getcDtoPP() {
		return cDtoPP;
	}
	public void setcDtoPP(String cDtoPP) {
		this.cDtoPP = cDtoPP;
	}
	public String getcSwDep() {
		return cSwDep;
	}
	public void setcSwDep(String cSwDep) {
		this.cSwDep = cSwDep;
	}
	public float getdCanEnt() {
		return dCanEnt;
	}
	public void setdCanEnt(float dCanEnt) {
		this.dCanEnt = dCanEnt;
	}
	public float getdCanRec() {
		return dCanRec;
	}
	public void setdCanRec(float dCanRec) {
		this.dCanRec = dCanRec;
	}
	public float getdCanDepo() {
		return dCanDepo;
	}
	public void setdCanDepo(float dCanDepo) {
		this.dCanDepo = dCanDepo;
	}
	public float getdCanVenta() {
		return dCanVenta;
	}
	public void setdCanVenta(float dCanVenta) {
		this.dCanVenta = dCanVenta;
	}
	public float getdPrecio() {
		return dPrecio;
	}
	public void setdPrecio(float dPrecio) {
		this.dPrecio = dPrecio;
	}
	public float getdFianza() {
		return dFianza;
	}
	public void setdFianza(float dFianza) {
		this.dFianza = dFianza;
	}
	public float getdTarCli() {
		return dTarCli;
	}
	public void setdTarCli(float dTarCli) {
		this.dTarCli = dTarCli;
	}
	public float getdFianCli() {
		return dFianCli;
	}
	public void setdFianCli(float dFianCli) {
		this.dFianCli = dFianCli;
	}
	public float getdImpo() {
		return dImpo;
	}
	public void setdImpo(float dImpo) {
		this.dImpo = dImpo;
	}
}
