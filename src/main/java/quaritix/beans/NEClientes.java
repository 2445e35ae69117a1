package quaritix.beans;

import java.io.Serializable;

/**
 * Serializable holder for one client row. Most accessor pairs here share one stem, as in getDir
 * and setDir. The last three fields keep the prefix in both names, as in getcFecha and setcFecha.
 */
public class NEClientes implements Serializable {

	/**
	 * Kept fixed so instances serialized earlier still read back; change it only when the field
	 * layout becomes incompatible.
	 */
	private static final long serialVersionUID = 1L;

	private int iCli_Ind;
	private String cProv;
    private String cCod;
    private int iDir;
    private String cCodOrigen;
    private String cCodProv;
    private String cAlbaran;
    private String cPedido;
    private String cImpValorada;
    private int iTabNeg;	
    private String cPediObli;
    /**
     * Both date fields are held as plain strings, and nothing in this class parses or checks their
     * format.
     */
    private String cFecha;
    private String cFechaObli;

	/**
	 * Leaves the int fields at 0 and every String null until a setter runs.
	 */
	public NEClientes() {
		super();
	}

	/**
	 * Arguments are stored as given and in declaration order. Nothing is validated or trimmed, so
	 * null strings pass straight through.
	 */
	public NEClientes(int iCli_Ind, String cProv, String cCod, int iDir,
			String cCodOrigen, String cCodProv, String cAlbaran, String cPedido,
			String cImpValorada, int iTabNeg, String cPediObli, String cFecha, String cFechaObli) {
		super();
		this.iCli_Ind = iCli_Ind;
		this.cProv = cProv;
		this.cCod = cCod;
		this.iDir = iDir;
		this.cCodOrigen = cCodOrigen;
		this.cCodProv = cCodProv;
		this.cAlbaran = cAlbaran;
		this.cPedido = cPedido;
		this.cImpValorada = cImpValorada;
		this.iTabNeg = iTabNeg;
		this.cPediObli = cPediObli;
		this.cFecha = cFecha;
		this.cFechaObli = cFechaObli;
	}

	/**
	 * @return the iCli_Ind
	 */
	public int getCli_Ind() {
		return iCli_Ind;
	}

	/**
	 * @param iCli_Ind the iCli_Ind to set
	 */
	public void setCli_Ind(int iCli_Ind) {
		this.iCli_Ind = iCli_Ind;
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
	public void setProv(String cProv) {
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
	public void setCod(String cCod) {
		this.cCod = cCod;
	}

	/**
	 * @return the iDir
	 */
	public int getDir() {
		return iDir;
	}

	/**
	 * @param iDir the iDir to set
	 */
	public void setDir(int iDir) {
		this.iDir = iDir;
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
	public void setCodOrigen(String cCodOrigen) {
		this.cCodOrigen = cCodOrigen;
	}

	/**
	 * @return the cCodProv
	 */
	public String getCodProv() {
		return cCodProv;
	}

	/**
	 * @param cCodProv the cCodProv to set
	 */
	public void setCodProv(String cCodProv) {
		this.cCodProv = cCodProv;
	}

	/**
	 * @return the cAlbaran
	 */
	public String getAlbaran() {
		return cAlbaran;
	}

	/**
	 * @param cAlbaran the cAlbaran to set
	 */
	public void setAlbaran(String cAlbaran) {
		this.cAlbaran = cAlbaran;
	}

	/**
	 * @return the cPedido
	 */
	public String getPedido() {
		return cPedido;
	}

	/**
	 * @param cPedido the cPedido to set
	 */
	public void setPedido(String cPedido) {
		this.cPedido = cPedido;
	}

	/**
	 * @return the cImpValorada
	 */
	public String getImpValorada() {
		return cImpValorada;
	}

	/**
	 * @param cImpValorada the cImpValorada to set
	 */
	public void setImpValorada(String cImpValorada) {
		this.cImpValorada = cImpValorada;
	}

	/**
	 * @return the iTabNeg
	 */
	public int getTabNeg() {
		return iTabNeg;
	}

	/**
	 * @param iTabNeg the iTabNeg to set
	 */
	public void setTabNeg(int iTabNeg) {
		this.iTabNeg = iTabNeg;
	}

	public String getcPediObli() {
		return cPediObli;
	}

	public void setcPediObli(String cPediObli) {
		this.cPediObli = cPediObli;
	}

	public String getcFecha() {
		return cFecha;
	}

	public void setcFecha(String cFecha) {
		this.cFecha = cFecha;
	}

	public String getcFechaObli() {
		return cFechaObli;
	}

	public void setcFechaObli(String cFechaObli) {
		this.cFechaObli = cFechaObli;
	}

	@Override
	public String toString() {
		return "NEClientes [iCli_Ind=" + iCli_Ind + ", cProv=" + cProv
				+ ", cCod=" + cCod + ", iDir=" + iDir + ", cCodOrigen="
				+ cCodOrigen + ", cCodProv=" + cCodProv + ", cAlbaran="
				+ cAlbaran + ", cPedido=" + cPedido + ", cImpValorada="
				+ cImpValorada + ", iTabNeg=" + iTabNeg + "]";
	}
}
