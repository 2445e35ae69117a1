/*
 * Holds a document's identifiers, customer names, a total and five further float amounts in a
 * mutable Serializable bean. Four constructors fill progressively larger subsets of the fields and
 * leave the rest at null or 0. The setters fill in the remainder, and they are the only way to set
 * id and cDos. There is no logic beyond storing and returning values.
 */
package quaritix.beans;

import java.io.Serializable;

public class TmpReenvio implements Serializable
{
    /**
     * No constructor sets cDos, so it stays null until setcDos is called.
     */
    private String cDos;
    /**
     * No constructor sets id either, so it reads 0 until setId is called.
     */
    private int id;
    private String cPedido;
    private int iEje;
    private String cSerie;
    private int iCentro;
    private int iTermi;
    /**
     * dNumero is a float, so whole values are exact only up to 16,777,216.
     */
    private float dNumero;
    private String cCliente;
    private int iDE;
    private String cNomFis;
    private String cNomCom;
    private float dTotal;
    private String cCobDocum;
    private String cCobNomFis;
    private float dCobTotal;
	/**
	 * These four amounts are filled only by the two widest constructors. Instances built with the
	 * one-, two- or four-argument forms read them as 0.
	 */
	private float dCobCobrado;
	private float dCobEfectivo;
	private float dFacCobrado;
	private float dFacEfectivo;
    
    /**
     * Leaves every String null and every number 0.
     */
    public TmpReenvio() // Constructor vacío.
    {

	}

    /**
     * Sets only cPedido and cNomFis. Afterwards dTotal reads 0 and cNomCom reads null.
     */
    public TmpReenvio(String cPedido, String cNomFis) // Constructor 1
    {
    	this.cPedido = cPedido;
		this.cNomFis = cNomFis;
    }

    /**
     * Adds cNomCom and dTotal. The assignments run in a different order from the parameters, but
     * each argument still lands in its same-named field.
     */
    public TmpReenvio(String cPedido, String cNomFis, String cNomCom, float dTotal) // Constructor 2
    {
    	this.cPedido = cPedido;
    	this.cNomFis = cNomFis;
        this.dTotal = dTotal;
    	this.cNomCom = cNomCom;
    }
    
    /**
     * Covers the names, the total and all the Cob and Fac amounts. It leaves iEje, cSerie,
     * iCentro, iTermi, dNumero, cCliente and iDE at 0 or null.
     */
    public TmpReenvio(String cPedido, String cNomFis, String cNomCom, float dTotal, String cCobDocum, String cCobNomFis, float dCobTotal,
			float dCobCobrado, float dCobEfectivo, float dFacCobrado, float dFacEfectivo) // Constructor 3
    {
    	this.cPedido = cPedido;
		this.cNomFis = cNomFis;
		this.cNomCom = cNomCom;
		this.dTotal = dTotal;
		this.cCobDocum = cCobDocum;
		this.cCobNomFis = cCobNomFis;
		this.dCobTotal = dCobTotal;
		this.dCobCobrado = dCobCobrado;
		this.dCobEfectivo = dCobEfectivo;
		this.dFacCobrado = dFacCobrado;
		this.dFacEfectivo = dFacEfectivo;
    }

    /**
     * The widest constructor: it copies 18 arguments one to one and still leaves out id and cDos.
     * The five trailing floats from dCobTotal to dFacEfectivo are easy to misorder, because any
     * swap among them compiles.
     */
    public TmpReenvio(String cPedido, int iEje, String cSerie, int iCentro, int iTermi, float dNumero,
			String cCliente, int iDE, String cNomFis, String cNomCom, float dTotal, String cCobDocum, String cCobNomFis, float dCobTotal, float dCobCobrado, float dCobEfectivo, float dFacCobrado, float dFacEfectivo)
    {
    	this.cPedido = cPedido;
    	this.iEje = iEje;
		this.cSerie = cSerie;
		this.iCentro = iCentro;
		this.iTermi = iTermi;
		this.dNumero = dNumero;
		this.cCliente = cCliente;
		this.iDE = iDE;
		this.cNomFis = cNomFis;
		this.cNomCom = cNomCom;
		this.dTotal = dTotal;
		this.cCobDocum = cCobDocum;
		this.cCobNomFis = cCobNomFis;
		this.dCobTotal = dCobTotal;
		this.dCobCobrado = dCobCobrado;
		this.dCobEfectivo = dCobEfectivo;
		this.dFacCobrado = dFacCobrado;
		this.dFacEfectivo = dFacEfectivo;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getcPedido() {
		return cPedido;
	}
	public void setcPedido(String cPedido) {
		this.cPedido = cPedido;
	}

	public int getiEje() {
		return iEje;
	}
	public void setiEje(int iEje) {
		this.iEje = iEje;
	}

	public String getcSerie() {
		return cSerie;
	}
	public void setcSerie(String cSerie) {
		this.cSerie = cSerie;
	}

	public int getiCentro() {
		return iCentro;
	}
	public void setiCentro(int iCentro) {
		this.iCentro = iCentro;
	}

	public int getiTermi() {
		return iTermi;
	}
	public void setTermi(int iTermi) {
		this.iTermi = iTermi;
	}

	public float getdNumero() {
		return dNumero;
	}
	public void setdNumero(float dNumero) {
		this.dNumero = dNumero;
	}

	public String getcDos() {
		return cDos;
	}

	public void setcDos(String cDos) {
		this.cDos = cDos;
	}

	public String getcCliente() {
		return cCliente;
	}
	public void setcCliente(String cCliente) {
		this.cCliente = cCliente;
	}

	public int getiDE() {
		return iDE;
	}
	public void setiDE(int iDE) {
		this.iDE = iDE;
	}

	public String getcNomFis() {
		return cNomFis;
	}
	public void setcNomFis(String cNomFis) {
		this.cNomFis = cNomFis;
	}

	public float getdTotal() {
		return dTotal;
	}
	public void setdTotal(float dTotal) {
		this.dTotal = dTotal;
	}
	
	public String getcCobDocum() {
		return cCobDocum;
	}
	public void setcCobDocum(String cCobDocum) {
		this.cCobDocum = cCobDocum;
	}

	public float getdCobTotal() {
		return dCobTotal;
	}
	public void setdCobTotal(float dCobTotal) {
		this.dCobTotal = dCobTotal;
	}

	public float getdCobCobrado() {
		return dCobCobrado;
	}

	public void setdCobCobrado(float dCobCobrado) {
		this.dCobCobrado = dCobCobrado;
	}

	public float getdCobEfectivo() {
		return dCobEfectivo;
	}

	public void setdCobEfectivo(float dCobEfectivo) {
		this.dCobEfectivo = dCobEfectivo;
	}

	public float getdFacCobrado() {
		return dFacCobrado;
	}

	public void setdFacCobrado(float dFacCobrado) {
		this.dFacCobrado = dFacCobrado;
	}

	public float getdFacEfectivo() {
		return dFacEfectivo;
	}

	public void setdFacEfectivo(float dFacEfectivo) {
		this.dFacEfectivo = dFacEfectivo;
	}

	public String getcCobNomFis() {
		return cCobNomFis;
	}
	public void setcCobNomFis(String cCobNomFis) {
		this.cCobNomFis = cCobNomFis;
	}

	public String getcNomCom() {
		return cNomCom;
	}
	public void setcNomCom(String cNomCom) {
		this.cNomCom = cNomCom;
	}
}
