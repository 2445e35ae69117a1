package quaritix.beans;

import java.io.Serializable;

/**
 * Accessors keep the field's lowercase prefix, such as getiOrd for iOrd, so introspection reports
 * the properties under the field names.
 */
public class IncDay implements Serializable{
	
	/**
	 * Fixed explicitly so older serialized instances stay readable after fields are added, with
	 * new fields left at 0 or null.
	 */
	private static final long serialVersionUID = 1L;

	private int iOrd;
	private int iInci;
	private String cDes;
	private String cSigno;
	/**
	 * dPagado and dEfec are floats with about seven significant digits, so amounts with many
	 * digits are rounded when stored.
	 */
	private float dPagado;
	private float dEfec;
	private String cFecha;
	private String cHora;
	private int iAge;

	public IncDay() {
	}

	/**
	 * dPagado and dEfec are adjacent floats, and cFecha and cHora are adjacent Strings, so
	 * swapping either pair compiles and stores values in the wrong fields.
	 */
	public IncDay(int iOrd, int iInci, String cDes, String cSigno, float dPagado, float dEfec, String cFecha, String cHora, int iAge) {
		this.iOrd = iOrd;
		this.iInci = iInci;
		this.cDes = cDes;
		this.cSigno = cSigno;
		this.dPagado = dPagado;
		this.dEfec = dEfec;
		this.cFecha = cFecha;
		this.cHora = cHora;
		this.iAge = iAge;
	}

	/**
	 * @return the iOrd
	 */
	public int getiOrd() {
		return iOrd;
	}

	/**
	 * @param iOrd the iOrd to set
	 */
	public void setiOrd(int iOrd) {
		this.iOrd = iOrd;
	}

	/**
	 * @return the iInci
	 */
	public int getiInci() {
		return iInci;
	}

	/**
	 * @param iInci the iInci to set
	 */
	public void setiInci(int iInci) {
		this.iInci = iInci;
	}

	/**
	 * @return the cDes
	 */
	public String getcDes() {
		return cDes;
	}

	/**
	 * @param cDes the cDes to set
	 */
	public void setcDes(String cDes) {
		this.cDes = cDes;
	}

	/**
	 * @return the cSigno
	 */
	public String getcSigno() {
		return cSigno;
	}

	/**
	 * @param cSigno the cSigno to set
	 */
	public void setcSigno(String cSigno) {
		this.cSigno = cSigno;
	}

	/**
	 * @return the dPagado
	 */
	public float getdPagado() {
		return dPagado;
	}

	/**
	 * @param dPagado the dPagado to set
	 */
	public void setdPagado(float dPagado) {
		this.dPagado = dPagado;
	}

	/**
	 * @return the dEfec
	 */
	public float getdEfec() {
		return dEfec;
	}

	/**
	 * @param dEfec the dEfec to set
	 */
	public void setdEfec(float dEfec) {
		this.dEfec = dEfec;
	}

	/**
	 * @return the cFecha
	 */
	public String getcFecha() {
		return cFecha;
	}

	/**
	 * @param cFecha the cFecha to set
	 */
	public void setcFecha(String cFecha) {
		this.cFecha = cFecha;
	}

	/**
	 * @return the cHora
	 */
	public String getcHora() {
		return cHora;
	}

	/**
	 * @param cHora the cHora to set
	 */
	public void setcHora(String cHora) {
		this.cHora = cHora;
	}

	/**
	 * @return the iAge
	 */
	public int getiAge() {
		return iAge;
	}

	/**
	 * @param iAge the iAge to set
	 */
	public void setiAge(int iAge) {
		this.iAge = iAge;
	}

}
