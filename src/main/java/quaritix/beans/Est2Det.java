/*
 * Carries one Est2Det row that its single constructor sets in full and that get/set pairs then
 * read or change. There is no no-argument constructor, so all twelve values must be given when the
 * object is built. Its string form is the fcChazTexto field alone, so the object shows as that
 * text wherever it is converted to a string.
 */
package quaritix.beans;

public class Est2Det {

	private int fiChazIndice;
	private String fcChazArt;
	private int fiChazPress;
	private String fcChazCli;
	private int fiChazDE;
	private String fcChazLote;
    private String fcChazFechaCad;
	private float fdChazAC;
	private float fdChazACD;
	private float fdChazACSumaACD;
	private String fcChazTexto;
	private String fcChazFechaDoc;

	/**
	 * Arguments are positional and don't follow field order: pCliente comes second and pArticulo
	 * fourth, so swapping these two Strings still compiles but stores each one in the other's
	 * field.
	 */
	public Est2Det(int pIndice, String pCliente, int pDE, String pArticulo, int pPrespuesto, String pLote,
			String pFechaCad, float pAC, float pACD, float pACSumaACD, String pTexto,String pFechaDoc) {

		super();
		this.fiChazIndice = pIndice;
		this.fcChazArt = pArticulo;
		this.fiChazPress = pPrespuesto;
		this.fcChazCli = pCliente;
		this.fiChazDE = pDE;
		this.fcChazLote = pLote;
		this.fcChazFechaCad = pFechaCad;
		this.fdChazAC = pAC;
		this.fdChazACD = pACD;
		this.fdChazACSumaACD = pACSumaACD;
		this.fcChazTexto = pTexto;
		this.fcChazFechaDoc = pFechaDoc;
	}

	// GETTERS Y SETTERS
	public int getInd() {
		return fiChazIndice;
	}

	public void setInd(int pIndice) {
		this.fiChazIndice = pIndice;
	}

	public String getCli() {
		return fcChazCli;
	}

	public void setCli(String pCli) {
		this.fcChazCli = pCli;
	}

	public int getDE() {
		return fiChazDE;
	}

	public void setDE(int pDE) {
		this.fiChazDE = pDE;
	}

	public String getLote() {
		return fcChazLote;
	}

	public void setLote(String pLote) {
		this.fcChazLote = pLote;
	}

	public String getArt() {
		return fcChazArt;
	}

	public void setArt(String pArt) {
		this.fcChazArt = pArt;
	}

	public int getPres() {
		return fiChazPress;
	}

	public void setPres(int pPres) {
		this.fiChazPress = pPres;
	}

	public String getFechaDoc() {
		return fcChazFechaDoc;
	}

	public void setFechaDoc(String pFechaDoc) {
		this.fcChazFechaDoc = pFechaDoc;
	}

	public String getFechaCad() {
		return fcChazFechaCad;
	}

	public void setFechaCad(String pFechaCad) {
		this.fcChazFechaCad = pFechaCad;
	}

	public float getAC() {
		return fdChazAC;
	}

	public void setAC(float pAC) {
		this.fdChazAC = pAC;
	}

	public float getACD() {
		return fdChazACD;
	}

	public void setACD(float pAC) {
		this.fdChazACD = pAC;
	}

	public float getACSumaACD() {
		return fdChazACSumaACD;
	}

	public void setACSumaACD(float pAC) {
		this.fdChazACSumaACD = pAC;
	}

	public String getTexto() {
		return fcChazTexto;
	}

	public void setTexto(String pTexto) {
		this.fcChazTexto = pTexto;
	}
	
	/**
	 * Returns the stored text unchanged, so the result is null when no text was set, and string
	 * concatenation then prints "null".
	 */
	@Override
	public String toString() {
		return fcChazTexto;
	}

}
