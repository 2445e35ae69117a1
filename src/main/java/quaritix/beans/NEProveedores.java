package quaritix.beans;

import java.io.Serializable;

/**
 * Serializable holder for one provider row. Getters drop the field's one-letter prefix while
 * setters keep it, as in getNombre and setcNombre.
 */
public class NEProveedores implements Serializable {

	/**
	 * Kept fixed so instances serialized earlier still read back; change it only when the field
	 * layout becomes incompatible.
	 */
	private static final long serialVersionUID = 1L;

    private int iProv_Ind;
	private String cProv;
	private String cClave;
	private String cNombre;
	private String cDistribuidor;
	/**
	 * The six cCabecera fields are independent strings. Nothing here orders, joins or limits them,
	 * and any of them may be null.
	 */
	private String cCabecera1;
	private String cCabecera2;
	private String cCabecera3;
	private String cCabecera4;
	private String cCabecera5;
	private String cCabecera6;
	private String cPie;
	private String cPromExt;
	private String cLinNeg;
    private String cDocNeg;

	/**
	 * Leaves iProv_Ind at 0 and every String null until a setter runs.
	 */
	public NEProveedores() {
		super();
	}

	/**
	 * Fourteen String parameters follow the leading int, so passing two of them in the wrong order
	 * compiles without warning. Arguments must follow the declared order, from cProv through
	 * cDocNeg.
	 */
	public NEProveedores(int iProv_Ind, String cProv, String cClave, String cNombre, String cDistribuidor,
			String cCabecera1, String cCabecera2, String cCabecera3,
			String cCabecera4, String cCabecera5, String cCabecera6,
			String cPie, String cPromExt, String cLinNeg, String cDocNeg) {
		super();
		this.iProv_Ind = iProv_Ind;
		this.cProv = cProv;
		this.cClave = cClave;
		this.cNombre = cNombre;
		this.cDistribuidor = cDistribuidor;
		this.cCabecera1 = cCabecera1;
		this.cCabecera2 = cCabecera2;
		this.cCabecera3 = cCabecera3;
		this.cCabecera4 = cCabecera4;
		this.cCabecera5 = cCabecera5;
		this.cCabecera6 = cCabecera6;
		this.cPie = cPie;
		this.cPromExt = cPromExt;
		this.cLinNeg = cLinNeg;
		this.cDocNeg = cDocNeg;
	}

	/**
	 * @return the iProv_Ind
	 */
	public int getProv_Ind() {
		return iProv_Ind;
	}

	/**
	 * @param iProv_Ind the iProv_Ind to set
	 */
	public void setiProv_Ind(int iProv_Ind) {
		this.iProv_Ind = iProv_Ind;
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
	 * @return the cClave
	 */
	public String getClave() {
		return cClave;
	}

	/**
	 * @param cClave the cClave to set
	 */
	public void setcClave(String cClave) {
		this.cClave = cClave;
	}

	/**
	 * @return the cNombre
	 */
	public String getNombre() {
		return cNombre;
	}

	/**
	 * @param cNombre the cNombre to set
	 */
	public void setcNombre(String cNombre) {
		this.cNombre = cNombre;
	}

	/**
	 * @return the cDistribuidor
	 */
	public String getDistribuidor() {
		return cDistribuidor;
	}

	/**
	 * @param cDistribuidor the cDistribuidor to set
	 */
	public void setcDistribuidor(String cDistribuidor) {
		this.cDistribuidor = cDistribuidor;
	}

	/**
	 * @return the cCabecera1
	 */
	public String getCabecera1() {
		return cCabecera1;
	}

	/**
	 * @param cCabecera1 the cCabecera1 to set
	 */
	public void setcCabecera1(String cCabecera1) {
		this.cCabecera1 = cCabecera1;
	}

	/**
	 * @return the cCabecera2
	 */
	public String getCabecera2() {
		return cCabecera2;
	}

	/**
	 * @param cCabecera2 the cCabecera2 to set
	 */
	public void setcCabecera2(String cCabecera2) {
		this.cCabecera2 = cCabecera2;
	}

	/**
	 * @return the cCabecera3
	 */
	public String getCabecera3() {
		return cCabecera3;
	}

	/**
	 * @param cCabecera3 the cCabecera3 to set
	 */
	public void setcCabecera3(String cCabecera3) {
		this.cCabecera3 = cCabecera3;
	}

	/**
	 * @return the cCabecera4
	 */
	public String getCabecera4() {
		return cCabecera4;
	}

	/**
	 * @param cCabecera4 the cCabecera4 to set
	 */
	public void setcCabecera4(String cCabecera4) {
		this.cCabecera4 = cCabecera4;
	}

	/**
	 * @return the cCabecera5
	 */
	public String getCabecera5() {
		return cCabecera5;
	}

	/**
	 * @param cCabecera5 the cCabecera5 to set
	 */
	public void setcCabecera5(String cCabecera5) {
		this.cCabecera5 = cCabecera5;
	}

	/**
	 * @return the cCabecera6
	 */
	public String getCabecera6() {
		return cCabecera6;
	}

	/**
	 * @param cCabecera6 the cCabecera6 to set
	 */
	public void setcCabecera6(String cCabecera6) {
		this.cCabecera6 = cCabecera6;
	}

	/**
	 * @return the cPie
	 */
	public String getPie() {
		return cPie;
	}

	/**
	 * @param cPie the cPie to set
	 */
	public void setcPie(String cPie) {
		this.cPie = cPie;
	}

	/**
	 * @return the cPromExt
	 */
	public String getPromExt() {
		return cPromExt;
	}

	/**
	 * @param cPromExt the cPromExt to set
	 */
	public void setcPromExt(String cPromExt) {
		this.cPromExt = cPromExt;
	}

	/**
	 * @return the cLinNeg
	 */
	public String getLinNeg() {
		return cLinNeg;
	}

	/**
	 * @param cLinNeg the cLinNeg to set
	 */
	public void setcLinNeg(String cLinNeg) {
		this.cLinNeg = cLinNeg;
	}

	/**
	 * @return the cDocNeg
	 */
	public String getDocNeg() {
		return cDocNeg;
	}

	/**
	 * @param cDocNeg the cDocNeg to set
	 */
	public void setcDocNeg(String cDocNeg) {
		this.cDocNeg = cDocNeg;
	}
}
