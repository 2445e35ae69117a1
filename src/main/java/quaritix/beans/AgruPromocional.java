/*
 * Holds one record of nine values, an int index, five strings and three floats, as a plain
 * serializable bean; the only constructor takes all nine, and each field then has its own getter
 * and setter with no validation or derived state.
 */
package quaritix.beans;

import java.io.Serializable;

public class AgruPromocional implements Serializable {

	private int iInd;
	private String cAgrupacion;
	private String cNombre;
	private String lFecha;
	private String cDFecha; //Fecha desde
	private String cHFecha; //Fecha hasta
	private float dPExterna;
	private float dPCanMAX;
	private float dPCanCLI;

	/**
	 * Copies the arguments into the fields in declaration order without checks, so null strings
	 * and any float value, including NaN, are stored exactly as given.
	 */
	public AgruPromocional(int iInd, String cAgrupacion, String cNombre, String lFecha, String cDFecha, String cHFecha, float dPExterna,
						   float dPCanMAX, float dPCanCLI) {
		// Explicit call to Object's no-argument constructor; it adds no behaviour beyond the
		// implicit one.
		super();

		this.iInd = iInd;
		this.cAgrupacion = cAgrupacion;
		this.cNombre = cNombre;
		this.lFecha = lFecha;
		this.cDFecha = cDFecha;
		this.cHFecha = cHFecha;
		this.dPExterna = dPExterna;
		this.dPCanMAX = dPCanMAX;
		this.dPCanCLI = dPCanCLI;
	}

	public int getiInd() {
		return iInd;
	}

	public void setiInd(int iInd) {
		this.iInd = iInd;
	}

	public String getcAgrupacion() {
		return cAgrupacion;
	}

	public void setcAgrupacion(String cAgrupacion) {
		this.cAgrupacion = cAgrupacion;
	}

	public String getcNombre() {
		return cNombre;
	}

	public void setcNombre(String cNombre) {
		this.cNombre = cNombre;
	}

	public String getlFecha() {
		return lFecha;
	}

	public void setlFecha(String lFecha) {
		this.lFecha = lFecha;
	}

	public String getcDFecha() {
		return cDFecha;
	}

	public void setcDFecha(String cDFecha) {
		this.cDFecha = cDFecha;
	}

	public String getcHFecha() {
		return cHFecha;
	}

	public void setcHFecha(String cHFecha) {
		this.cHFecha = cHFecha;
	}

	public float getdPExterna() {
		return dPExterna;
	}

	public void setdPExterna(float dPExterna) {
		this.dPExterna = dPExterna;
	}

	public float getdPCanMAX() {
		return dPCanMAX;
	}

	/**
	 * The setter is spelled setdpCanMAX with a lower-case p while the getter is getdPCanMAX, so
	 * code that pairs accessors by name must use both spellings as written.
	 */
	public void setdpCanMAX(float dPCanMAX) {
		this.dPCanMAX = dPCanMAX;
	}

	public float getdPCanCLI() {
		return dPCanCLI;
	}

	public void setdpCanCLI(float dPCanCLI) {
		this.dPCanCLI = dPCanCLI;
	}


}
