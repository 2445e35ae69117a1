/*
 * Holds two ints and three strings. The only constructor sets all five values, and the get/set
 * pairs change them afterwards without any checks. Unlike the other beans in this package, the
 * class does not implement Serializable.
 */
package quaritix.beans;

public class VinClases {
	
	private int iVClaInd;
	private String cVClaTipo;
	private String cVClaClase;
	private String cVClaCodigo;
	private int iVClaMas;

	/**
	 * Parameters are copied one-to-one into the same-named fields without their leading
	 * underscore; there is no no-argument constructor.
	 */
	public VinClases(int _iVClaInd, String _cVClaTipo, String _cVClaClase,
			String _cVClaCodigo, int _iVClaMas ) {
		
		this.iVClaInd	= _iVClaInd;
		this.cVClaTipo	= _cVClaTipo;
		this.cVClaClase	= _cVClaClase;
		this.cVClaCodigo= _cVClaCodigo;
		this.iVClaMas	= _iVClaMas;
		
	}

	/**
	 * Accessor names keep the i/c type prefix of each field, so getiVClaInd returns iVClaInd.
	 */
	public int getiVClaInd() {
		return iVClaInd;
	}
	public void setiVClaInd(int iVClaInd) {
		this.iVClaInd = iVClaInd;
	}

	public String getcVClaTipo() {
		return cVClaTipo;
	}
	public void setcVClaTipo(String cVClaTipo) {
		this.cVClaTipo = cVClaTipo;
	}

	public String getcVClaClase() {
		return cVClaClase;
	}
	public void setcVClaClase(String cVClaClase) {
		this.cVClaClase = cVClaClase;
	}

	public String getcVClaCodigo() {
		return cVClaCodigo;
	}
	public void setcVClaCodigo(String cVClaCodigo) {
		this.cVClaCodigo = cVClaCodigo;
	}

	public int getiVClaMas() {
		return iVClaMas;
	}
	public void setiVClaMas(int iVClaMas) {
		this.iVClaMas = iVClaMas;
	}

}
