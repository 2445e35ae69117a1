/*
 * A serializable record with an int id and three strings plus an int. Its accessor names differ
 * from the field names, so callers must go by the mapping in the code rather than by the names.
 */
package quaritix.beans;

import java.io.Serializable;

public class Usuario  implements Serializable	{
	
	private static final long serialVersionUID = 1L;

	private int _id;
	private String cCod;
	private String cNombre;
	private String cClave;
	private int iAge;
	
	/**
	 * Leaves _id and iAge at 0 and the three strings null until the setters run.
	 */
	public Usuario()	{
		
	}
	
	public Usuario(int _id, String cCod, String cNombre, String cClave, int iAge)	{
		this._id = _id;
		this.cCod = cCod;
		this.cNombre = cNombre;
		this.cClave = cClave;
		this.iAge = iAge;
	}
	
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * getCodigo/setCodigo read and write cCod, getNom/setNom use cNombre, and getAge/setAge use
	 * iAge.
	 */
	public String getCodigo() {
		return cCod;
	}
	public void setCodigo(String cCod) {
		this.cCod = cCod;
	}
	
	public String getNom() {
		return cNombre;
	}
	public void setNom(String cNombre) {
		this.cNombre = cNombre;
	}
	
	public String getClave() {
		return cClave;
	}
	public void setClave(String cClave) {
		this.cClave = cClave;
	}
	
	public int getAge() {
		return iAge;
	}
	public void setAge(int iAge) {
		this.iAge = iAge;
	}

	/**
	 * Prints all five fields under labels that differ from the field names; for example, cCod
	 * appears as fcUsuCod and iAge as fiUsuAgente.
	 */
	@Override
	public String toString() {
		return "Usuario [_id=" + _id + ", fcUsuCod=" + cCod + ", fcUsuNom="
				+ cNombre + ", fcUsuClave=" + cClave + ", fiUsuAgente=" + iAge
				+ "]";
	}
	
}
