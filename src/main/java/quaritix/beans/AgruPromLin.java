/*
 * Holds one line of 13 Strings, ints and floats as a Serializable bean, with no behaviour beyond
 * field access. Three constructors fill different subsets of the fields. Whatever a constructor
 * skips stays null or 0 until a setter runs. Getters and setters keep each field's type prefix in
 * their names, as in getiLinea and getcCodigo.
 */
package quaritix.beans;

import java.io.Serializable;

public class AgruPromLin implements Serializable {

	private int iID;
	
	private String cTipoLinea;
	private int iLinea;
	private int iSubLin;
	private String cCodigo;
	private int iMas;
	private String cDescripcion;
	private String cImg;
	
	private String cAgrupacion;
	private String cTipoCant;
	private float  dCantidad;
	private String cTipoCod;
	
	
	private float  dCantObli;
	
	
	/**
	 * Fills all 13 fields, but the parameters are not in declaration order: cAgrupacion comes
	 * second, cTipoCod just before cCodigo, and dCantObli right after dCantidad.
	 */
	public AgruPromLin(int iID, String cAgrupacion, String cTipoLinea, int iLinea, int iSubLin, String cTipoCod, String cCodigo, 
			int iMas, String cTipoCant, float dCantidad,float  dCantObli, String cDescripcion, String cImg) {
		this.iID = iID;
	
	
		this.cAgrupacion = cAgrupacion;
		
		this.cTipoLinea = cTipoLinea;
		this.iLinea = iLinea;
		this.iSubLin = iSubLin;
		this.cTipoCod = cTipoCod;
		this.cCodigo = cCodigo;
		this.iMas = iMas;
		this.cTipoCant = cTipoCant;
		this.dCantidad = dCantidad;
		this.dCantObli = dCantObli;
		this.cDescripcion = cDescripcion;
		this.cImg = cImg;
		
	}
	
	
	/**
	 * Takes the same parameters as the full constructor minus cTipoCod and dCantObli, which stay
	 * null and 0; the remaining parameters keep their relative order.
	 */
	public AgruPromLin(int iID, String cAgrupacion, String cTipoLinea, int iLinea, int iSubLin, String cCodigo, int iMas, String cTipoCant, float dCantidad, String cDescripcion,String cImg) {
		
		this.iID = iID;
		this.cAgrupacion = cAgrupacion;
		this.cTipoLinea = cTipoLinea;
		this.iLinea = iLinea;
		this.iSubLin = iSubLin;
		this.cCodigo = cCodigo;
		this.iMas = iMas;
		this.cTipoCant = cTipoCant;
		this.dCantidad = dCantidad;
		
		this.cDescripcion = cDescripcion;
		this.cImg = cImg;
	}
	

	
	
	
	

	/**
	 * Sets eight fields only. cAgrupacion, cTipoCant and cTipoCod stay null, and dCantidad and
	 * dCantObli stay 0, so lines built this way read 0 from both quantity getters.
	 */
	public AgruPromLin(int iID, String cTipoLinea, int iLinea, int iSubLin, String cCodigo, int iMas, String cDescripcion,
			String cImg) {
	
		this.iID = iID;
		this.cTipoLinea = cTipoLinea;
		this.iLinea = iLinea;
		this.iSubLin = iSubLin;
		this.cCodigo = cCodigo;
		this.iMas = iMas;
		this.cDescripcion = cDescripcion;
		this.cImg = cImg;
	}




	public int getiID() {
		return iID;
	}




	public void setiID(int iID) {
		this.iID = iID;
	}




	public String getcAgrupacion() {
		return cAgrupacion;
	}




	public void setcAgrupacion(String cAgrupacion) {
		this.cAgrupacion = cAgrupacion;
	}




	public String getcTipoLinea() {
		return cTipoLinea;
	}




	public void setcTipoLinea(String cTipoLinea) {
		this.cTipoLinea = cTipoLinea;
	}




	public int getiLinea() {
		return iLinea;
	}




	public void setiLinea(int iLinea) {
		this.iLinea = iLinea;
	}




	public int getiSubLin() {
		return iSubLin;
	}




	public void setiSubLin(int iSubLin) {
		this.iSubLin = iSubLin;
	}




	/**
	 * Null unless the 13-argument constructor or setcTipoCod gave it a value.
	 */
	public String getcTipoCod() {
		return cTipoCod;
	}




	public void setcTipoCod(String cTipoCod) {
		this.cTipoCod = cTipoCod;
	}




	public String getcCodigo() {
		return cCodigo;
	}




	public void setcCodigo(String cCodigo) {
		this.cCodigo = cCodigo;
	}




	public int getiMas() {
		return iMas;
	}




	public void setiMas(int iMas) {
		this.iMas = iMas;
	}




	public String getcTipoCant() {
		return cTipoCant;
	}




	public void setcTipoCant(String cTipoCant) {
		this.cTipoCant = cTipoCant;
	}




	public float getdCantidad() {
		return dCantidad;
	}




	public void setdCantidad(float dCantidad) {
		this.dCantidad = dCantidad;
	}




	/**
	 * Returns 0 unless the 13-argument constructor or setdCantObli set a value.
	 */
	public float getdCantObli() {
		return dCantObli;
	}




	public void setdCantObli(float dCantObli) {
		this.dCantObli = dCantObli;
	}




	public String getcDescripcion() {
		return cDescripcion;
	}




	public void setcDescripcion(String cDescripcion) {
		this.cDescripcion = cDescripcion;
	}




	public String getcImg() {
		return cImg;
	}




	public void setcImg(String cImg) {
		this.cImg = cImg;
	}





	
	
}
