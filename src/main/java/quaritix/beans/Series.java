/*
 * Carries nine values (an int _id, an int iCentro, five strings and two floats) with a getter and
 * a setter for each. Getters drop the one-letter prefix, so getSerie returns cSerie. get_id and
 * set_id are the exception and keep the underscore.
 */
package quaritix.beans;

import java.io.Serializable;

public class Series implements Serializable{
    /**
     * Para evitar errores de serialización
     */
	private static final long serialVersionUID = 1L;
	
	private int _id;
	private int iCentro;
	private String cSerie;
	private String cNom;
	private String cNom2;
	private String cFor1;
	private String cFor2;
	/**
	 * dConta and dReci are floats, accurate to about seven significant digits, so for example 0.1
	 * is held as roughly 0.100000001.
	 */
	private float dConta;
	private float dReci;
	
	public Series() {
	}
	
	/**
	 * Assigns all nine fields in parameter order. The no-argument constructor instead leaves the
	 * ints and floats at 0 and the strings null until setters run.
	 */
	public Series(int id, int iCentro, String cSerie, String cNom,
			String cNom2, String cFor1, String cFor2, float dConta, float dReci) {
		super();
		this._id = id;
		this.iCentro = iCentro;
		this.cSerie = cSerie;
		this.cNom = cNom;
		this.cNom2 = cNom2;
		this.cFor1 = cFor1;
		this.cFor2 = cFor2;
		this.dConta = dConta;
		this.dReci = dReci;
	}
	
	public int get_id() {
		return _id;
	}

	public void set_id(int id) {
		this._id = id;
	}

	public int getCentro() {
		return iCentro;
	}
	
	public void setCentro(int iCentro) {
		this.iCentro = iCentro;
	}
	
	public String getSerie() {
		return cSerie;
	}
	
	public void setSerie(String cSerie) {
		this.cSerie = cSerie;
	}
	
	public String getNom() {
		return cNom;
	}
	
	public void setNom(String cNom) {
		this.cNom = cNom;
	}
	
	public String getNom2() {
		return cNom2;
	}
	
	public void setNom2(String cNom2) {
		this.cNom2 = cNom2;
	}
	
	public String getFor1() {
		return cFor1;
	}
	
	public void setFor1(String cFor1) {
		this.cFor1 = cFor1;
	}

	public String getFor2() {
		return cFor2;
	}
	
	public void setFor2(String cFor2) {
		this.cFor2 = cFor2;
	}
	
	public float getConta() {
		return dConta;
	}
	
	public void setConta(float dConta) {
		this.dConta = dConta;
	}
	
	public float getReci() {
		return dReci;
	}
	
	public void setReci(float dReci) {
		this.dReci = dReci;
	}
}
