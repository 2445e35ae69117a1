package quaritix.beans;

import java.io.Serializable;

/**
 * Plain data holder for one delivery point. No field is validated or trimmed, so every value comes
 * back exactly as stored, including null.
 */
public class Entrega implements Serializable{

	/**
	 * Serialized copies carry this number. Reading one back fails with InvalidClassException when
	 * it differs from the class's current value.
	 */
	private static final long serialVersionUID = 1L;

	private int _id;										//identificador interno
	private String cCod;									//Codigo de la entrega
	private int iDE;										//Diario/Empresa
	private String cNombre;									//Nombre de la entrega
	private String cSigla;									//Resumen del nombre
	private String cDomicilio;								//Domicilio
	private String cNumero;									//Numero
	private String cCodPos;									//Codigo Postal
	private String cIne;									//Codigo INE
	private String cPobla;									//Poblacion
	private String cProvincia;								//Provincia
	private String cPedania;								//Pedania
	private String cTlf1;									//Telefono 1
	private String cTlf2;									//Telefono 2
	private String cEmail;									//Email

	/*------------------------------------------------------------------------------------------------
	 * Constructor por defecto.
	 */
	public Entrega() {
	}
	/*------------------------------------------------------------------------------------------------
	 * @param id
	 * @param cCod
	 * @param iDE
	 * @param cNombre
	 * @param cSigla
	 * @param cDomicilio
	 * @param cNumero
	 * @param cCodPos
	 * @param cIne
	 * @param cPobla
	 * @param cProvincia
	 * @param cPedania
	 * @param cTlf1
	 * @param cTlf2
	 * @param cEmail
	 */
	public Entrega(int id, String cCod, int iDE, String cNombre, String cSigla, String cDomicilio, String cNumero,
			String cCodPos, String cIne, String cPobla, String cProvincia, String cPedania, String cTlf1,
			String cTlf2, String cEmail) {
		// Arguments are taken in field order, and id goes to _id. All are stored as given, so a
		// null string stays null.
		this._id = id;
		this.cCod = cCod;
		this.iDE = iDE;
		this.cNombre = cNombre;
		this.cSigla = cSigla;
		this.cDomicilio = cDomicilio;
		this.cNumero = cNumero;
		this.cCodPos = cCodPos;
		this.cIne = cIne;
		this.cPobla = cPobla;
		this.cProvincia = cProvincia;
		this.cPedania = cPedania;
		this.cTlf1 = cTlf1;
		this.cTlf2 = cTlf2;
		this.cEmail = cEmail;
	}
	/*----------------------------------------------------------------------------------------
	 * get_id Obtiene el id entero de la entrega.
	 * @return int _id
	 */
	public int get_id() {
		return _id;
	}
	/*----------------------------------------------------------------------------------------
	 * set_id asigna el valor de id a _id
	 * @param id
	 */
	public void set_id(int id) {
		// Only the int id changes here. cCod is a separate text code with its own setter, and this
		// class never keeps the two in step.
		this._id = id;
	}
	public String getCod() {
		return cCod;
	}
	/**
	 * Accepts null and empty codes alike. Nothing here checks that a code is unique among other
	 * entries.
	 */
	public void setCod(String cCod) {
		this.cCod = cCod;
	}
	public int getiDE() {
		return iDE;
	}
	public void setiDE(int iDE) {
		this.iDE = iDE;
	}
	public String getNombre() {
		return cNombre;
	}
	public void setNombre(String cNombre) {
		this.cNombre = cNombre;
	}
	public String getSigla() {
		return cSigla;
	}
	public void setSigla(String cSigla) {
		this.cSigla = cSigla;
	}
	public String getDomicilio() {
		return cDomicilio;
	}
	public void setDomicilio(String cDomicilio) {
		this.cDomicilio = cDomicilio;
	}
	public String getNumero() {
		return cNumero;
	}
	public void setNumero(String cNumero) {
		this.cNumero = cNumero;
	}
	public String getCodPos() {
		return cCodPos;
	}
	public void setCodPos(String cCodPos) {
		this.cCodPos = cCodPos;
	}
	public String getIne() {
		return cIne;
	}
	public void setIne(String cIne) {
		this.cIne = cIne;
	}
	public String getPobla() {
		return cPobla;
	}
	public void setPobla(String cPobla) {
		this.cPobla = cPobla;
	}
	public String getProvincia() {
		return cProvincia;
	}
	public void setProvincia(String cProvincia) {
		this.cProvincia = cProvincia;
	}
	public String getPedania() {
		return cPedania;
	}
	public void setPedania(String cPedania) {
		this.cPedania = cPedania;
	}
	public String getTlf1() {
		return cTlf1;
	}
	public void setTlf1(String cTlf1) {
		this.cTlf1 = cTlf1;
	}
	public String getTlf2() {
		return cTlf2;
	}
	public void setTlf2(String cTlf2) {
		this.cTlf2 = cTlf2;
	}
	public String getEmail() {
		return cEmail;
	}
	public void setEmail(String cEmail) {
		this.cEmail = cEmail;
	}

}
