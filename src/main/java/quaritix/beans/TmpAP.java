/*
 * Mutable holder of nine values (five ints, one float and three Strings), filled either through
 * the nine-argument constructor or field by field through setters, with a getter for each.
 */
package quaritix.beans;

public class TmpAP {
	
	private int Ind, Lin, Sul, Press, Sub;
	private float Can;
	private String TiL, CodArt, TiC;
	
	/**
	 * Leaves every int at 0, Can at 0.0f and all three Strings null until setters run.
	 */
	public TmpAP() {
		
	}

	/**
	 * Argument order differs from declaration order: Ind, TiL, Lin, Sul, CodArt, Press, TiC, Can,
	 * Sub. Swapping two of the int arguments still compiles.
	 */
	public TmpAP(int Ind, String TiL, int Lin, int Sul, String CodArt,
			int Press, String TiC, float Can, int Sub) {
		this.Ind = Ind;
		this.TiL = TiL;
		this.Lin = Lin;
		this.Sul = Sul;
		this.CodArt = CodArt;
		this.Press = Press;
		this.TiC = TiC;
		this.Can = Can;
		this.Sub = Sub;
	}

	public int getInd() {
		return Ind;
	}

	public void setInd(int ind) {
		Ind = ind;
	}

	public String getTiL() {
		return TiL;
	}

	public void setTiL(String tiL) {
		TiL = tiL;
	}

	public int getLin() {
		return Lin;
	}

	public void setLin(int lin) {
		Lin = lin;
	}

	public int getSul() {
		return Sul;
	}

	public void setSul(int sul) {
		Sul = sul;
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

	public String getTiC() {
		return TiC;
	}

	public void setTiC(String tiC) {
		TiC = tiC;
	}

	public float getCan() {
		return Can;
	}

	public void setCan(float can) {
		Can = can;
	}

	public int getSub() {
		return Sub;
	}

	public void setSub(int sub) {
		Sub = sub;
	}

}
