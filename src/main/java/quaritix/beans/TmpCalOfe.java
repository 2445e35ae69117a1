/*
 * Serializable holder of ten values (three ints, three floats and four Strings), filled by the
 * ten-argument constructor or by setters and read back through getters. Its fields and accessors
 * match TmpCalProm one for one.
 */
package quaritix.beans;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TmpCalOfe implements Serializable {

	private static final long serialVersionUID = 1L;

	private int iInd;
	private String cDos;
	private String cClave;
	private int iTipo;
	private float dCantidad;
	private float dImporte;
	private int iUltiLin;
	private float dUltiPre;
	private String cNeg;
	private String cRecu;
	
	/**
	 * Leaves the ints at 0, the floats at 0.0f and the Strings null.
	 */
	public TmpCalOfe() {
	
	}
	
	/**
	 * Arguments follow declaration order, so same-typed neighbours such as dCantidad and dImporte
	 * can be swapped with no compile error.
	 */
	public TmpCalOfe(int iInd, String cDos, String cClave,
			int iTipo, float dCantidad, float dImporte, int iUltiLin,
			float dUltiPre, String cNeg, String cRecu) {
		this.iInd = iInd;
		this.cDos = cDos;
		this.cClave = cClave;
		this.iTipo = iTipo;
		this.dCantidad = dCantidad;
		this.dImporte = dImporte;
		this.iUltiLin = iUltiLin;
		this.dUltiPre = dUltiPre;
		this.cNeg = cNeg;
		this.cRecu = cRecu;
	}

	/**
	 * Accessors drop the type prefix for the first eight fields but keep it for cNeg and cRecu.
	 * Bean introspection therefore reports properties ind, dos, clave, tipo, cantidad, importe,
	 * ultiLin, ultiPre, cNeg and cRecu.
	 */
	public int getInd() {
		return iInd;
	}

	public void setInd(int iInd) {
		this.iInd = iInd;
	}

	public String getDos() {
		return cDos;
	}

	public void setDos(String cDos) {
		this.cDos = cDos;
	}

	public String getClave() {
		return cClave;
	}

	public void setClave(String cClave) {
		this.cClave = cClave;
	}

	public int getTipo() {
		return iTipo;
	}

	public void setTipo(int iTipo) {
		this.iTipo = iTipo;
	}

	public float getCantidad() {
		return dCantidad;
	}

	public void setCantidad(float dCantidad) {
		this.dCantidad = dCantidad;
	}

	public float getImporte() {
		return dImporte;
	}

	public void setImporte(float dImporte) {
		this.dImporte = dImporte;
	}

	public int getUltiLin() {
		return iUltiLin;
	}

	public void setUltiLin(int iUltiLin) {
		this.iUltiLin = iUltiLin;
	}

	public float getUltiPre() {
		return dUltiPre;
	}

	public void setUltiPre(float dUltiPre) {
		this.dUltiPre = dUltiPre;
	}

	public String getcNeg() {
		return cNeg;
	}

	public void setcNeg(String cNeg) {
		this.cNeg = cNeg;
	}

	public String getcRecu() {
		return cRecu;
	}

	public void setcRecu(String cRecu) {
		this.cRecu = cRecu;
	}
	
}
