/*
 * Carries an int key and two strings as a serializable bean, built empty or all at once and
 * changed through plain accessors.
 */
package quaritix.beans;

import java.io.Serializable;

public class Agrupaciones implements Serializable {

	private int iAgru;
	private String cNombre;
	private String cAbrev;
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after the class is
	 * rebuilt, as long as the field types stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public Agrupaciones(){
		
	}
	
	public Agrupaciones(int iAgru, String cNombre, String cAbrev) {
		this.iAgru = iAgru;
		this.cNombre = cNombre;
		this.cAbrev = cAbrev;
	}
	
	public int getiAgru() {
		return iAgru;
	}
	
	public void setiAgru(int iAgru) {
		this.iAgru = iAgru;
	}
	
	public String getcNombre() {
		return cNombre;
	}
	
	public void setcNombre(String cNombre) {
		this.cNombre = cNombre;
	}
	
	public String getcAbrev() {
		return cAbrev;
	}
	
	public void setcAbrev(String cAbrev) {
		this.cAbrev = cAbrev;
	}
	
}
