/*
 * Holds one record of 50 values (strings, ints and floats) as a mutable object with no behaviour
 * beyond storing and returning them. Each field has a plain getter and setter, and can be filled
 * either all at once through the full constructor or one by one after the no-arg constructor. No
 * method checks, converts or derives any value, so every rule about what the fields may hold lives
 * with the callers. The class is Serializable and declares no serialVersionUID, so the stream
 * identifier is computed from the class structure. Adding, removing or retyping a field or a
 * non-private method changes it, and older serialized instances then fail to read back with
 * InvalidClassException.
 */
package quaritix.beans;

import java.io.Serializable;

/**
 * Clase que representa la cabecera de un pedido
 */
public class PedImpCAB implements Serializable {

    /**
     * Plain int with no uniqueness kept here: two instances may carry the same value, and a fresh
     * instance from the no-arg constructor holds 0 until set_id is called.
     */
    private int _id;
    private String cPedido;
    private int iEje;
    private String cSerie;
    private int iCentro;
    private int iTermi;
    /**
     * Stored as float, which holds whole numbers exactly only up to 16,777,216 (2^24); for
     * example, 16,777,217 passed to the constructor or setter reads back as 16,777,216.
     */
    private float dNumero;
    private String cDos;
    private String cTipoDoc;
    private String cCliente;
    private int iDE;
    /**
     * Kept as an opaque String: neither the constructor nor the setter parses or checks its
     * format, so any text, empty string or null is stored exactly as given.
     */
    private String cFecha;
    private String cNomFis;
    private String cNomCom;
    private String cTacto;
    private String cNIF;
    private String cFacLog;
    private int iLogIva;
    /**
     * Float fields hold the nearest binary value, not the decimal typed in: 0.1f widened to double
     * reads 0.10000000149011612. Summing such values drifts, so adding 0.1f ten times gives
     * 1.0000001f rather than 1.0f.
     */
    private float dFinPorce;
    private int iFinIVA;
    private int iCanal;
    private int iEstab;
    private int iAgencia;
    private int iFide;
    private String cFacTipologi;
    private int iRegFis;
    private int iRegFisTivaCli;
    private String cRegFisReq;
    private float dRegFisRete;
    private int iTari;
    private int iForPago;
    private float dDtoQto;
    private String cTR;
    private String cPV;
    private int iTipoFac;
    private String cFSigla;
    private String cFDom;
    private String cFNum;
    private String cFCodPo;
    private String cFPob;
    private String cFPed;
    private String cFProv;
    private int iIvaProm;
    private int iTipoCli;
    private String cProveedor;
    private String cTipoPV;
    private String cTipoTR;
    private int iVendedor;
    private String cDirEnt;
    private float dDtoMer;

    /**
     * Leaves every String null, every int 0 and every float 0.0f. Getters called before the
     * matching setter return those defaults, so String getters on a fresh instance need a null
     * check.
     */
    public PedImpCAB(){}

    /**
     * Arguments are positional and follow the field declaration order. Long runs share one type,
     * such as the five Strings cNomFis to cFacLog and the seven Strings cFSigla to cFProv, so
     * swapping two of them still compiles and silently stores each value in the other field.
     */
    public PedImpCAB(int _id, String cPedido, int iEje, String cSerie, int iCentro, int iTermi, float dNumero, String cDos, String cTipoDoc, String cCliente, int iDE, String cFecha, String cNomFis, String cNomCom, String cTacto, String cNIF, String cFacLog, int iLogIva, float dFinPorce, int iFinIVA, int iCanal, int iEstab, int iAgencia, int iFide, String cFacTipologi, int iRegFis, int iRegFisTivaCli, String cRegFisReq, float dRegFisRete, int iTari, int iForPago, float dDtoQto, String cTR, String cPV, int iTipoFac, String cFSigla, String cFDom, String cFNum, String cFCodPo, String cFPob, String cFPed, String cFProv, int iIvaProm, int iTipoCli, String cProveedor, String cTipoPV, String cTipoTR, int iVendedor, String cDirEnt, float dDtoMer) {
        // Every parameter has the same name as its field, so the this. prefix is required; writing
        // _id = _id would assign the parameter to itself and leave the field at 0.
        this._id = _id;
        this.cPedido = cPedido;
        this.iEje = iEje;
        this.cSerie = cSerie;
        this.iCentro = iCentro;
        this.iTermi = iTermi;
        this.dNumero = dNumero;
        this.cDos = cDos;
        this.cTipoDoc = cTipoDoc;
        this.cCliente = cCliente;
        this.iDE = iDE;
        this.cFecha = cFecha;
        this.cNomFis = cNomFis;
        this.cNomCom = cNomCom;
        this.cTacto = cTacto;
        this.cNIF = cNIF;
        this.cFacLog = cFacLog;
        this.iLogIva = iLogIva;
        this.dFinPorce = dFinPorce;
        this.iFinIVA = iFinIVA;
        this.iCanal = iCanal;
        this.iEstab = iEstab;
        this.iAgencia = iAgencia;
        this.iFide = iFide;
        this.cFacTipologi = cFacTipologi;
        this.iRegFis = iRegFis;
        this.iRegFisTivaCli = iRegFisTivaCli;
        this.cRegFisReq = cRegFisReq;
        this.dRegFisRete = dRegFisRete;
        this.iTari = iTari;
        this.iForPago = iForPago;
        this.dDtoQto = dDtoQto;
        this.cTR = cTR;
        this.cPV = cPV;
        this.iTipoFac = iTipoFac;
        this.cFSigla = cFSigla;
        this.cFDom = cFDom;
        this.cFNum = cFNum;
        this.cFCodPo = cFCodPo;
        this.cFPob = cFPob;
        this.cFPed = cFPed;
        this.cFProv = cFProv;
        this.iIvaProm = iIvaProm;
        this.iTipoCli = iTipoCli;
        this.cProveedor = cProveedor;
        this.cTipoPV = cTipoPV;
        this.cTipoTR = cTipoTR;
        this.iVendedor = iVendedor;
        this.cDirEnt = cDirEnt;
        this.dDtoMer = dDtoMer;
    }

    /**
     * The accessor keeps the field's leading underscore (get_id/set_id), unlike the other
     * accessors, which simply append the field name.
     */
    public int get_id() {
        return _id;
    }

    /**
     * Accepts any int, including negatives and values already used by other instances.
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Accessor names reuse the field name including its lowercase leading letter (getcPedido,
     * getiEje, getdNumero). PedidosIvas does not: its getPed drops that letter, so the
     * same-looking data has different accessor names in the two classes.
     */
    public String getcPedido() {
        return cPedido;
    }

    /**
     * Stores the reference as given with no trimming or null check; a null passed here stays null
     * until set again.
     */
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

    public void setiTermi(int iTermi) {
        this.iTermi = iTermi;
    }

    public float getdNumero() {
        return dNumero;
    }

    /**
     * The parameter is float, so a double argument needs an explicit cast, which rounds to float
     * precision (see the field's range).
     */
    public void setdNumero(float dNumero) {
        this.dNumero = dNumero;
    }

    public String getcDos() {
        return cDos;
    }

    public void setcDos(String cDos) {
        this.cDos = cDos;
    }

    public String getcTipoDoc() {
        return cTipoDoc;
    }

    public void setcTipoDoc(String cTipoDoc) {
        this.cTipoDoc = cTipoDoc;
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

    public String getcFecha() {
        return cFecha;
    }

    public void setcFecha(String cFecha) {
        this.cFecha = cFecha;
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

    /**
     * Like every String setter here, it does no length or content check, so the limits on stored
     * text are whatever the caller or the storage behind it imposes.
     */
    public String getcTacto() {
        return cTacto;
    }

    public void setcTacto(String cTacto) {
        this.cTacto = cTacto;
    }

    public String getcNIF() {
        return cNIF;
    }

    public void setcNIF(String cNIF) {
        this.cNIF = cNIF;
    }

    public String getcFacLog() {
        return cFacLog;
    }

    public void setcFacLog(String cFacLog) {
        this.cFacLog = cFacLog;
    }

    public int getiLogIva() {
        return iLogIva;
    }

    public void setiLogIva(int iLogIva) {
        this.iLogIva = iLogIva;
    }

    public float getdFinPorce() {
        return dFinPorce;
    }

    /**
     * Accepts any float, including negative values, NaN and infinity; no range is enforced by this
     * class.
     */
    public void setdFinPorce(float dFinPorce) {
        this.dFinPorce = dFinPorce;
    }

    public int getiFinIVA() {
        return iFinIVA;
    }

    public void setiFinIVA(int iFinIVA) {
        this.iFinIVA = iFinIVA;
    }

    public int getiCanal() {
        return iCanal;
    }

    public void setiCanal(int iCanal) {
        this.iCanal = iCanal;
    }

    public int getiEstab() {
        return iEstab;
    }

    public void setiEstab(int iEstab) {
        this.iEstab = iEstab;
    }

    public int getiAgencia() {
        return iAgencia;
    }

    public void setiAgencia(int iAgencia) {
        this.iAgencia = iAgencia;
    }

    public int getiFide() {
        return iFide;
    }

    public void setiFide(int iFide) {
        this.iFide = iFide;
    }

    public String getcFacTipologi() {
        return cFacTipologi;
    }

    public void setcFacTipologi(String cFacTipologi) {
        this.cFacTipologi = cFacTipologi;
    }

    public int getiRegFis() {
        return iRegFis;
    }

    public void setiRegFis(int iRegFis) {
        this.iRegFis = iRegFis;
    }

    public int getiRegFisTivaCli() {
        return iRegFisTivaCli;
    }

    public void setiRegFisTivaCli(int iRegFisTivaCli) {
        this.iRegFisTivaCli = iRegFisTivaCli;
    }

    public String getcRegFisReq() {
        return cRegFisReq;
    }

    public void setcRegFisReq(String cRegFisReq) {
        this.cRegFisReq = cRegFisReq;
    }

    public float getdRegFisRete() {
        return dRegFisRete;
    }

    public void setdRegFisRete(float dRegFisRete) {
        this.dRegFisRete = dRegFisRete;
    }

    public int getiTari() {
        return iTari;
    }

    public void setiTari(int iTari) {
        this.iTari = iTari;
    }

    public int getiForPago() {
        return iForPago;
    }

    public void setiForPago(int iForPago) {
        this.iForPago = iForPago;
    }

    public float getdDtoQto() {
        return dDtoQto;
    }

    public void setdDtoQto(float dDtoQto) {
        this.dDtoQto = dDtoQto;
    }

    public String getcTR() {
        return cTR;
    }

    /**
     * cTR and cTipoTR are separate fields with no link kept between them; setting one never
     * changes the other. The same holds for cPV and cTipoPV.
     */
    public void setcTR(String cTR) {
        this.cTR = cTR;
    }

    public String getcPV() {
        return cPV;
    }

    public void setcPV(String cPV) {
        this.cPV = cPV;
    }

    public int getiTipoFac() {
        return iTipoFac;
    }

    public void setiTipoFac(int iTipoFac) {
        this.iTipoFac = iTipoFac;
    }

    /**
     * Each of the seven String fields cFSigla to cFProv is set independently; nothing here
     * requires them to be filled together or keeps them consistent.
     */
    public String getcFSigla() {
        return cFSigla;
    }

    public void setcFSigla(String cFSigla) {
        this.cFSigla = cFSigla;
    }

    public String getcFDom() {
        return cFDom;
    }

    public void setcFDom(String cFDom) {
        this.cFDom = cFDom;
    }

    public String getcFNum() {
        return cFNum;
    }

    public void setcFNum(String cFNum) {
        this.cFNum = cFNum;
    }

    public String getcFCodPo() {
        return cFCodPo;
    }

    public void setcFCodPo(String cFCodPo) {
        this.cFCodPo = cFCodPo;
    }

    public String getcFPob() {
        return cFPob;
    }

    public void setcFPob(String cFPob) {
        this.cFPob = cFPob;
    }

    public String getcFPed() {
        return cFPed;
    }

    public void setcFPed(String cFPed) {
        this.cFPed = cFPed;
    }

    public String getcFProv() {
        return cFProv;
    }

    public void setcFProv(String cFProv) {
        this.cFProv = cFProv;
    }

    public int getiIvaProm() {
        return iIvaProm;
    }

    public void setiIvaProm(int iIvaProm) {
        this.iIvaProm = iIvaProm;
    }

    /**
     * Plain int with no allowed-value list; any int, including 0 from the no-arg constructor, is
     * stored as is.
     */
    public int getiTipoCli() {
        return iTipoCli;
    }

    public void setiTipoCli(int iTipoCli) {
        this.iTipoCli = iTipoCli;
    }

    public String getcProveedor() {
        return cProveedor;
    }

    public void setcProveedor(String cProveedor) {
        this.cProveedor = cProveedor;
    }

    public String getcTipoPV() {
        return cTipoPV;
    }

    public void setcTipoPV(String cTipoPV) {
        this.cTipoPV = cTipoPV;
    }

    public String getcTipoTR() {
        return cTipoTR;
    }

    public void setcTipoTR(String cTipoTR) {
        this.cTipoTR = cTipoTR;
    }

    public int getiVendedor() {
        return iVendedor;
    }

    public void setiVendedor(int iVendedor) {
        this.iVendedor = iVendedor;
    }

    public String getcDirEnt() {
        return cDirEnt;
    }

    public void setcDirEnt(String cDirEnt) {
        this.cDirEnt = cDirEnt;
    }

    /**
     * Reads 0.0f on an instance built with the no-arg constructor if setdDtoMer was never called,
     * which cannot be told apart from an explicit zero.
     */
    public float getdDtoMer() {
        return dDtoMer;
    }

    /**
     * Last field of the record; it is also the last constructor parameter, so adding a field means
     * updating the field list, the constructor signature and its assignments together.
     */
    public void setdDtoMer(float dDtoMer) {
        this.dDtoMer = dDtoMer;
    }
}
