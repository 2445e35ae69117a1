package quaritix.beans;

import java.io.Serializable;

/**
 * Serializable holder for one article row. The getters drop the field's one-letter type prefix
 * while the setters keep it, for example getArt_Ind and setiArt_Ind.
 */
public class NEArticulos implements Serializable {

	/**
	 * Kept fixed so instances serialized earlier still read back; change it only when the field
	 * layout becomes incompatible.
	 */
	private static final long serialVersionUID = 1L;

	private int	   iArt_Ind;
	private String cProv;
    private String cCod;
    private int    iPres;
    private String cCodOrigen;
    
	public NEArticulos() {
		super();
	}

	public NEArticulos(int iArt_Ind, String cProv, String cCod, int iPres,
			String cCodOrigen) {
		super();
		this.iArt_Ind = iArt_Ind;
		this.cProv = cProv;
		this.cCod = cCod;
		this.iPres = iPres;
		this.cCodOrigen = cCodOrigen;
	}

	/**
	 * @return the iArt_Ind
	 */
	public int getArt_Ind() {
		return iArt_Ind;
	}

	/**
	 * @param iArt_Ind the iArt_Ind to set
	 */
	public void setiArt_Ind(int iArt_Ind) {
		this.iArt_Ind = iArt_Ind;
	}

	/**
	 * @return the cProv
	 */
	public String getProv() {
		return cProv;
	}

	/**
	 * @param cProv the cProv to set
	 */
	public void setcProv(String cProv) {
		this.cProv = cProv;
	}

	/**
	 * @return the cCod
	 */
	public String getCod() {
		return cCod;
	}

	/**
	 * @param cCod the cCod to set
	 */
	public void setcCod(String cCod) {
		this.cCod = cCod;
	}

	/**
	 * @return the iPres
	 */
	public int getPres() {
		return iPres;
	}

	/**
	 * @param iPres the iPres to set
	 */
	public void setiPres(int iPres) {
		this.iPres = iPres;
	}

	/**
	 * @return the cCodOrigen
	 */
	public String getCodOrigen() {
		return cCodOrigen;
	}

	/**
	 * @param cCodOrigen the cCodOrigen to set
	 */
	public void setcCodOrigen(String cCodOrigen) {
		this.cCodOrigen = cCodOrigen;
	}
}
