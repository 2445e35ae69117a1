/*
 * Holds a code, a description, a receipt count, the days to the first due date and the values
 * iDiasCad and cRigu, each read and written by a get/set pair with no checks.
 */
package quaritix.beans;

public class ForPago {

	private int iCod;					//codigo
	private String cNom;				//descripcion
	private int iRecibos;				//numero de recibos
	private int iDias1Vto;				//dias primer vencimiento
	private int iDiasCad;
	private String cRigu;
	
	public ForPago() {};
		
	/**
	 * Arguments are taken in field order; the no-argument form instead leaves the ints at 0 and
	 * the Strings null.
	 */
	public ForPago(int iCod,String cNom,int iRecibos,int iDias1Vto,int iDiasCad,String cRigu)
	{
		this.iCod = iCod;
		this.cNom = cNom;
		this.iRecibos = iRecibos;
		this.iDias1Vto = iDias1Vto;
		this.iDiasCad = iDiasCad;
		this.cRigu = cRigu;

	};

	public int getCodigo() {
		return iCod;
	}
	public void setCodigo(int iCod) {
		this.iCod = iCod;
	}
	public String getNom() {
		return cNom;
	}
	public void setNom(String cNom) {
		this.cNom = cNom;
	}
	public int getRecibos() {
		return iRecibos;
	}
	public void setRecibos(int iRecibos) {
		this.iRecibos = iRecibos;
	}
	public int getDias1Vto() {
		return iDias1Vto;
	}
	public void setDias1Vto(int iDias1Vto) {
		this.iDias1Vto= iDias1Vto;
	}
	public int getDiasCad() {
		return iDiasCad;
	}
	public void setDiasCad(int iDiasCad) {
		this.iDiasCad = iDiasCad;
	}
	public String getRigu() {
		return cRigu;
	}
	public void setRigu(String cRigu) {
		this.cRigu = cRigu;
	}

}
