/*
 * Serializable record of seventeen fields, built either empty or in one call with every value,
 * then read and written field by field. It holds a client string, several int codes, order and
 * series strings, a float document number, date and time strings, an amount, a comment and a float
 * longitude/latitude pair. Accessors drop the type prefix from field names, except getiDE, whose
 * setter is setDE.
 */
package quaritix.beans;

import java.io.Serializable;

public class Auditoria implements Serializable {
	private static final long serialVersionUID = 1L;
	private int iInc;
	private String cCliente;
	private int iDE;
	private int iRuta;
	private int iOrden;
	private String cPedido;
	private String cSerie;
	private int iCentro;
	private int iTermi;
	/**
	 * A float holds integers exactly only up to 16,777,216; for example, 16,777,217 is stored as
	 * 16,777,216, so larger numbers lose their last digits.
	 */
	private float dNumero; //nª de doc.
	private int iAge;
	/**
	 * Date and time are kept as two separate strings with no format checks, so combining or
	 * comparing them is left to callers.
	 */
	private String cFecha;
	private String cHora;
	private float dImpo;
	private String cComen;
	/**
	 * Float keeps about seven significant digits, so a coordinate such as 40.416775 survives only
	 * to about five decimal places.
	 */
	private float dLongitud;
	private float dLatitud;

	public Auditoria(){}

	/**
	 * Arguments follow the field declaration order, and several neighbours share a type (iDE,
	 * iRuta and iOrden; cPedido and cSerie; iCentro and iTermi), so a positional slip still
	 * compiles.
	 */
	public Auditoria(int iInc, String cCliente, int iDE, int iRuta, int iOrden, String cPedido, String cSerie,
			         int iCentro, int iTermi, float dNumero, int iAge, String cFecha, String cHora,
			         float dImpo, String cComen, float dLongitud, float dLatitud) {
		this.iInc = iInc;
		this.cCliente = cCliente;
		this.iDE = iDE;
		this.iRuta = iRuta;
		this.iOrden = iOrden;
		this.cPedido =cPedido;
		this.cSerie = cSerie;
		this.iCentro = iCentro;
		this.iTermi = iTermi;
		this.dNumero = dNumero;
		this.iAge = iAge;
		this.cFecha = cFecha;
		this.cHora = cHora;
		this.dImpo = dImpo;
		this.cComen = cComen;
		this.dLongitud = dLongitud;
		this.dLatitud = dLatitud;
	}

	public int getInc(){
		return this.iInc;
	}

	public void setInc (int iInc){
		this.iInc = iInc;
	}

	public String getCliente(){
		return this.cCliente;
	}

	public void setCliente(String cCliente){
		this.cCliente = cCliente;
	}

	public int getiDE(){
		return this.iDE;
	}

	public void setDE(int iDE){
		this.iDE = iDE;
	}

	public int getRuta(){
		return this.iRuta;
	}

	public void setRuta(int iRuta){
		this.iRuta = iRuta;
	}

	public int getOrden(){
		return this.iOrden;
	}

	public void setOrden(int iOrden){
		this.iOrden = iOrden;
	}

	public String getPedido() {
		return this.cPedido;
	}

	public void setPedido(String cPedido){
		this.cPedido = cPedido;
	}

	public String getSerie(){
		return this.cSerie;
	}

	public void setSerie(String cSerie){
		this.cSerie = cSerie;
	}

	public int getCentro() {
		return this.iCentro;
	}

	public void setCentro(int iCentro) {
		this.iCentro = iCentro;
	}

	public int getTermi() {
		return this.iTermi;
	}

	public void setTermi(int iTermi) {
		this.iTermi = iTermi;
	}

	public float getNumero() {
		return this.dNumero;
	}

	public void setNumero(float dNumero){
		this.dNumero = dNumero;
	}

	public int getAge() {
		return this.iAge;
	}

	public void setAge(int iAge){
		this.iAge = iAge;
	}

	public String getFecha() {
		return this.cFecha;
	}

	public void setFecha(String cFecha){
		this.cFecha= cFecha;
	}

	public String getHora() {
		return this.cHora;
	}

	public void setHora(String cHora){
		this.cHora = cHora;
	}

	public float getImpo(){
		return this.dImpo;
	}

	public void setImpo(float dImpo) {
		this.dImpo = dImpo;
	}

	public String getComen(){
		return this.cComen;
	}

	public void setComen(String cComen){
		this.cComen = cComen;
	}

	public float getLongitud(){
		return this.dLongitud;
	}

	public void setLongitud(float dLongitud){
		this.dLongitud = dLongitud;
	}

	public float getLatitud(){
		return this.dLatitud;
	}

	public void setLatitud(float dLatitud){
		this.dLatitud = dLatitud;
	}
}
