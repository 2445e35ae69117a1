/*
 * Holds one line in a plain mutable bean: an int index, a code, several String fields (four of
 * them named as dates), a float quantity and three further values. It is not Serializable and has
 * no logic, so values pass through the constructor or the setters unchanged.
 */
package quaritix.beans;

public class TmpONE 
{
	/**
	 * The fields start with a capital letter, but JavaBeans introspection derives property names
	 * from the accessors. getCodArt therefore maps to a property called codArt, and getInd to ind.
	 */
	private int Ind;
	private String CodArt;
	private int Press;
	private String Fea;
	private String Lote;
	/**
	 * The dates are kept as Strings with no parsing, so an invalid or differently formatted date
	 * is stored exactly as given.
	 */
	private String FecCad;
	private String FecCon;
	private String FecEnv;
	private String FecFab;
	private String Otros;
	private String LoteInt;
	/**
	 * Can is a float, while Und and SinMult are ints. The constructor takes them in that order,
	 * with the float first.
	 */
	private float Can;
	private int Und;
	private int SinMult;
	private String Agru;

	/**
	 * Leaves every String null, Can at 0.0 and the ints at 0.
	 */
	public TmpONE() { } // Constructor vacio.
	
	/**
	 * Copies fifteen arguments one to one. The eight consecutive String parameters from fea to
	 * loteInt can be swapped without a compile error, so callers must keep this exact order.
	 */
	public TmpONE(int ind, String codArt, int press, String fea, String lote, String fecCad, String fecCon, String fecEnv, String fecFab, String otros, String loteInt, float can,
					int und, int sinMult, String agru) {
		Ind = ind;
		CodArt = codArt;
		Press = press;
		Fea = fea;
		Lote = lote;
		FecCad = fecCad;
		FecCon = fecCon;
		FecEnv = fecEnv;
		FecFab = fecFab;
		Otros = otros;
		LoteInt = loteInt;
		Can = can;
		Und = und;
		SinMult = sinMult;
		Agru = agru;
	}

	public int getInd() {
		return Ind;
	}

	public void setInd(int ind) {
		Ind = ind;
	}

	public String getCodArt() {
		return CodArt;
	}

	public void setCodArt(String codArt) {
		CodArt = codArt;
	}

	public int getPress() {
		return Press;
	}

	public void setPress(int press) {
		Press = press;
	}

	public String getFea() {
		return Fea;
	}

	public void setFea(String fea) {
		Fea = fea;
	}

	public String getLote() {
		return Lote;
	}

	public void setLote(String lote) {
		Lote = lote;
	}

	public String getFecCad() {
		return FecCad;
	}

	public void setFecCad(String fecCad) {
		FecCad = fecCad;
	}

	public String getFecCon() {
		return FecCon;
	}

	public void setFecCon(String fecCon) {
		FecCon = fecCon;
	}

	public String getFecEnv() {
		return FecEnv;
	}

	public void setFecEnv(String fecEnv) {
		FecEnv = fecEnv;
	}

	public String getFecFab() {
		return FecFab;
	}

	public void setFecFab(String fecFab) {
		FecFab = fecFab;
	}

	public String getOtros() {
		return Otros;
	}

	public void setOtros(String otros) {
		Otros = otros;
	}

	public String getLoteInt() {
		return LoteInt;
	}

	public void setLoteInt(String loteInt) {
		LoteInt = loteInt;
	}

	public float getCan() {
		return Can;
	}

	public void setCan(float can) {
		Can = can;
	}

	public int getUnd() {
		return Und;
	}

	public void setUnd(int und) {
		Und = und;
	}

	public int getSinMult() {
		return SinMult;
	}

	public void setSinMult(int sinMult) {
		SinMult = sinMult;
	}

	public String getAgru() {
		return Agru;
	}

	public void setAgru(String agru) {
		Agru = agru;
	}
}
