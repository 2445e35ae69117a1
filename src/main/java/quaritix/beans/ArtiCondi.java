/*
 * Carries one serializable record keyed by a code and an int, with a description, two text
 * strings, an image string, a size and a type. Every String getter turns a stored null into an
 * empty string, so readers never get null. Setters and the constructor store whatever they
 * receive.
 */
package quaritix.beans;

import java.io.Serializable;

public class ArtiCondi implements Serializable {
	private static final long serialVersionUID = 1L;
	private int _id;
	private String cCodigo;
	private int iPrese;
	private String cDes;
	private String cTexto;
	private String cTexto2;
	private String Imagen;
	private int iTamanio;
	private String cTipo;

	public ArtiCondi(){
	}

	/**
	 * _id is not a parameter here, so it stays 0 until set_id is called.
	 */
	public ArtiCondi(String cCodigo, int iPrese, String cDes, String cTexto, String cTexto2, 
			         String Imagen, int iTamanio, String cTipo){
		this.cCodigo = cCodigo;
		this.iPrese = iPrese;
		this.cDes = cDes;
		this.cTexto = cTexto;
		this.cTexto2 = cTexto2;
		this.Imagen = Imagen;
		this.iTamanio = iTamanio;
		this.cTipo = cTipo;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getCodigo() {
		// Returns "" when no code was set, for example after the no-arg constructor, so callers
		// cannot tell an empty code from a missing one.
		return cCodigo == null ? "" : cCodigo;
	}

	public void setcCodigo(String cCodigo) {
		this.cCodigo = cCodigo;
	}

	public int getPrese (){
		return iPrese;
	}

	public void setiPrese (int iPrese){
		this.iPrese = iPrese;
	}

	public String getDes() {
		return cDes == null ? "" : cDes;
	}


	public void setcDes(String cDes) {
		this.cDes = cDes;
	}

	public String getTexto() {
		return cTexto == null ? "" : cTexto;
	}

	public void setcTexto(String cTexto) {
		this.cTexto = cTexto;
	}

	public String getTexto2() {
		return cTexto2 == null ? "" : cTexto2;
	}

	public void setcTexto2(String cTexto2) {
		this.cTexto2 = cTexto2;
	}

	public String getImagen() {	return Imagen == null ? "" : Imagen; }

	public void setImagen(String imagen) {
		Imagen = imagen;
	}

	public int getTamanio() {
		return iTamanio;
	}

	public void setiTamanio(int iTamanio) {	this.iTamanio = iTamanio; }

	public void setcTipo(String cTipo) { this.cTipo = cTipo; }

	public String getcTipo() { return cTipo == null ? "" : cTipo;}
}
