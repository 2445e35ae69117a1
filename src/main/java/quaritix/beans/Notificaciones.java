package quaritix.beans;

import java.io.Serializable;

/**
 * Serializable holder for one notification row. With no declared serialVersionUID, the runtime
 * computes one from the class structure, so changing fields or methods stops earlier serialized
 * instances from deserializing.
 */
public class Notificaciones implements Serializable {

	private int iId;
	private int iClave;
	private String cCliente;
    private int iDE;
    private String cArticulo;
    private int iPres;
    private String cTexto;
    private int iTipo;
    /**
     * The boolean flags use the is prefix in their getters, as in islVisible and islAbrir, and
     * keep the field's l prefix in both accessor names.
     */
    private boolean lVisible;
    private boolean lAbrir;

	public Notificaciones() {
		super();
	}

	/**
	 * iId and iClave are adjacent ints, as are iTipo and the two booleans by position, so swapping
	 * them compiles silently. Arguments must follow the declared order.
	 */
	public Notificaciones(int iId, int iClave, String cCliente, int iDE,
			String cArticulo, int iPres, String cTexto, int iTipo,
			boolean lVisible, boolean lAbrir) {
		super();
		this.iId = iId;
		this.iClave = iClave;
		this.cCliente = cCliente;
		this.iDE = iDE;
		this.cArticulo = cArticulo;
		this.iPres = iPres;
		this.cTexto = cTexto;
		this.iTipo = iTipo;
		this.lVisible = lVisible;
		this.lAbrir = lAbrir;
	}

	/**
	 * @return the iId
	 */
	public int getiId() {
		return iId;
	}

	/**
	 * @param iId the iId to set
	 */
	public void setiId(int iId) {
		this.iId = iId;
	}

	/**
	 * @return the iClave
	 */
	public int getiClave() {
		return iClave;
	}

	/**
	 * @param iClave the iClave to set
	 */
	public void setiClave(int iClave) {
		this.iClave = iClave;
	}

	/**
	 * @return the cCliente
	 */
	public String getcCliente() {
		return cCliente;
	}

	/**
	 * @param cCliente the cCliente to set
	 */
	public void setcCliente(String cCliente) {
		this.cCliente = cCliente;
	}

	/**
	 * @return the iDE
	 */
	public int getiDE() {
		return iDE;
	}

	/**
	 * @param iDE the iDE to set
	 */
	public void setiDE(int iDE) {
		this.iDE = iDE;
	}

	/**
	 * @return the cArticulo
	 */
	public String getcArticulo() {
		return cArticulo;
	}

	/**
	 * @param cArticulo the cArticulo to set
	 */
	public void setcArticulo(String cArticulo) {
		this.cArticulo = cArticulo;
	}

	/**
	 * @return the iPres
	 */
	public int getiPres() {
		return iPres;
	}

	/**
	 * @param iPres the iPres to set
	 */
	public void setiPres(int iPres) {
		this.iPres = iPres;
	}

	/**
	 * @return the cTexto
	 */
	public String getcTexto() {
		return cTexto;
	}

	/**
	 * @param cTexto the cTexto to set
	 */
	public void setcTexto(String cTexto) {
		this.cTexto = cTexto;
	}

	/**
	 * @return the iTipo
	 */
	public int getiTipo() {
		return iTipo;
	}

	/**
	 * @param iTipo the iTipo to set
	 */
	public void setiTipo(int iTipo) {
		this.iTipo = iTipo;
	}

	/**
	 * @return the lVisible
	 */
	public boolean islVisible() {
		return lVisible;
	}

	/**
	 * @param lVisible the lVisible to set
	 */
	public void setlVisible(boolean lVisible) {
		this.lVisible = lVisible;
	}

	/**
	 * @return the lAbrir
	 */
	public boolean islAbrir() {
		return lAbrir;
	}

	/**
	 * @param lAbrir the lAbrir to set
	 */
	public void setlAbrir(boolean lAbrir) {
		this.lAbrir = lAbrir;
	}
}
