/*
 * Holds one record of twelve values and can be serialized. Three constructors take nine, ten and
 * eleven arguments, each adding one field to the previous one, plus an empty constructor. Getters
 * and setters with prefixed names cover every field. One field, cOrdDiaModificado, is set by no
 * constructor and can only be filled through its setter.
 */
package quaritix.beans;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure. Adding,
 * removing or retyping a member changes that value, and objects serialized before the change then
 * fail to deserialize.
 */
public class OrdenDia implements Serializable {
    private int iOrdDiaRuta;
    private String cOrdDiaDia;
    private int iOrdDiaOrden;
    private String cOrdDiaCliente;
    private int iOrdDiaDirEnvio;
    /**
     * No constructor assigns this field, so it stays null until setcOrdDiaModificado is called.
     */
    private String cOrdDiaModificado;
    private String cNomFis;
    private String cNomCom;
    private String cDireccion;
    private String cSigla;
    /**
     * Objects built with the nine-argument constructor leave iBaja at 0, so 0 cannot distinguish
     * "not supplied" from a supplied zero.
     */
    private int iBaja;
    private String cFreq;

    /**
     * The three full constructors repeat the same assignments instead of chaining through
     * this(...). A change to how a shared field is stored must be made in all three.
     */
    public OrdenDia(int iOrdDiaRuta, String cOrdDiaDia, int iOrdDiaOrden, String cOrdDiaCliente, int iOrdDiaDirEnvio, String cNomFis, String cNomCom, String cDireccion, String cSigla) {
        this.iOrdDiaRuta = iOrdDiaRuta;
        this.cOrdDiaDia = cOrdDiaDia;
        this.iOrdDiaOrden = iOrdDiaOrden;
        this.cOrdDiaCliente = cOrdDiaCliente;
        this.iOrdDiaDirEnvio = iOrdDiaDirEnvio;
        this.cNomFis = cNomFis;
        this.cNomCom = cNomCom;
        this.cDireccion = cDireccion;
        this.cSigla = cSigla;
    }

    /**
     * Same as the nine-argument form plus iBaja. cFreq stays null.
     */
    public OrdenDia(int iOrdDiaRuta, String cOrdDiaDia, int iOrdDiaOrden, String cOrdDiaCliente, int iOrdDiaDirEnvio, String cNomFis, String cNomCom, String cDireccion, String cSigla, int iBaja) {
        this.iOrdDiaRuta = iOrdDiaRuta;
        this.cOrdDiaDia = cOrdDiaDia;
        this.iOrdDiaOrden = iOrdDiaOrden;
        this.cOrdDiaCliente = cOrdDiaCliente;
        this.iOrdDiaDirEnvio = iOrdDiaDirEnvio;
        this.cNomFis = cNomFis;
        this.cNomCom = cNomCom;
        this.cDireccion = cDireccion;
        this.cSigla = cSigla;
        this.iBaja = iBaja;
    }

    /**
     * The only constructor that sets cFreq. The final two String parameters, cSigla and cFreq, are
     * separated by the int iBaja, which keeps them from being swapped silently.
     */
    public OrdenDia(int iOrdDiaRuta, String cOrdDiaDia, int iOrdDiaOrden, String cOrdDiaCliente, int iOrdDiaDirEnvio, String cNomFis, String cNomCom, String cDireccion, String cSigla, int iBaja, String cFreq) {
        this.iOrdDiaRuta = iOrdDiaRuta;
        this.cOrdDiaDia = cOrdDiaDia;
        this.iOrdDiaOrden = iOrdDiaOrden;
        this.cOrdDiaCliente = cOrdDiaCliente;
        this.iOrdDiaDirEnvio = iOrdDiaDirEnvio;
        this.cNomFis = cNomFis;
        this.cNomCom = cNomCom;
        this.cDireccion = cDireccion;
        this.cSigla = cSigla;
        this.iBaja = iBaja;
        this.cFreq = cFreq;
    }

    /**
     * Leaves every int at 0 and every String at null.
     */
    public OrdenDia() {
    }

    public int getiOrdDiaRuta() {
        return iOrdDiaRuta;
    }

    public void setiOrdDiaRuta(int iOrdDiaRuta) {
        this.iOrdDiaRuta = iOrdDiaRuta;
    }

    public String getcOrdDiaDia() {
        return cOrdDiaDia;
    }

    public void setcOrdDiaDia(String cOrdDiaDia) {
        this.cOrdDiaDia = cOrdDiaDia;
    }

    public int getiOrdDiaOrden() {
        return iOrdDiaOrden;
    }

    public void setiOrdDiaOrden(int iOrdDiaOrden) {
        this.iOrdDiaOrden = iOrdDiaOrden;
    }

    public String getcOrdDiaCliente() {
        return cOrdDiaCliente;
    }

    public void setcOrdDiaCliente(String cOrdDiaCliente) {
        this.cOrdDiaCliente = cOrdDiaCliente;
    }

    public int getiOrdDiaDirEnvio() {
        return iOrdDiaDirEnvio;
    }

    public void setiOrdDiaDirEnvio(int iOrdDiaDirEnvio) {
        this.iOrdDiaDirEnvio = iOrdDiaDirEnvio;
    }

    /**
     * Returns null on every instance until the setter has stored a value.
     */
    public String getcOrdDiaModificado() {
        return cOrdDiaModificado;
    }

    public void setcOrdDiaModificado(String cOrdDiaModificado) {
        this.cOrdDiaModificado = cOrdDiaModificado;
    }

    public String getcNomFis() {
        return cNomFis;
    }

    public void setcNomFis(String cNomFis) {
        this.cNomFis = cNomFis;
    }

    public String getcNomCom() {
        return cNomCom;
    }

    public void setcNomCom(String cNomCom) {
        this.cNomCom = cNomCom;
    }

    public String getcDireccion() {
        return cDireccion;
    }

    public void setcDireccion(String cDireccion) {
        this.cDireccion = cDireccion;
    }

    public String getcSigla() {
        return cSigla;
    }

    public void setcSigla(String cSigla) {
        this.cSigla = cSigla;
    }

    public int getiBaja() {
        return iBaja;
    }

    public void setiBaja(int iBaja) {
        this.iBaja = iBaja;
    }

    /**
     * Written on one line but behaves like the other getters: it returns the field unchanged, null
     * unless the eleven-argument constructor or the setter set it.
     */
    public String getcFreq() { return cFreq; }

    public void setcFreq(String cFreq) { this.cFreq = cFreq; }
}
