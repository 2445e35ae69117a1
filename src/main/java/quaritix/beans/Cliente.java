/*
 * Carries one client's data between the database layer and the screens as plain fields, with no
 * logic of its own: every getter returns its field unchanged, and no method computes, checks or
 * converts a value. Three constructors fill nested sets of fields: four, ten, or the full row. Any
 * field a constructor does not take keeps the Java default, which is null for text, 0 for int and
 * 0.0f for float. After construction only the fiscal name, the CIF and the six late columns can
 * change, through their setters, so a bean read before those setters run shows null or 0 for them.
 */
package quaritix.beans;

import java.io.Serializable;

/**
 * A client (one CLIENTES row: code plus delivery address DE). The full constructor takes the 64
 * columns of the table in order; the opening hours, the goods discount and the risk-warning mode
 * come from the columns FrmStart.ComprobarVersion adds and are set afterwards. Parameters with no
 * getter are columns no screen reads from the bean.
 */
public class Cliente implements Serializable {

    /**
     * Fixed so that Java serialization checks saved or passed beans against this value rather than
     * a hash computed from the class shape; adding or removing fields without changing it lets
     * older streams load, with new fields at their defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Row id; only the ten-argument and the full constructor assign it, so a bean from the
     * four-argument constructor returns 0 from get_id.
     */
    private int _id;
    private String cCodigo;
    private int iDE;
    private String cNomFis;
    private String cNomCom;
    private String cPersona;
    private String cCif;
    private String cSigla;
    private String cNumero;
    private String cDomicilio;
    private String cCodPos;
    private String cPoblacion;
    private String cProvincia;
    private String cPedania;
    private int iTarifa;
    private int iZona;
    private int iEstab;
    private int iCanal;
    private int iFideliza;
    private String cTipologia;
    private int iTipoCli;
    private int iForPag;
    /**
     * Percentages and amounts in this class are float, which keeps about seven significant digits:
     * a value of 1234567.89 is held as 1234567.875, and 0.1 is held as 0.100000001, so any
     * rounding for display or comparison is left to the reader.
     */
    private float dDto;
    private float dDtoDos;
    private String cTelefono1;
    private String cTelefono2;
    private int iTipoFac;
    private int iDPag1;
    private int iDPag2;
    private int iDPag3;
    private String cCliSW;
    private float dFinan;
    private float dFinanDos;
    private int iRegimen;
    private int iTabNego;
    private int iAgencia;
    private String cRieCero;
    private float dRiesgo;
    private float dRiesAcum;
    private int iMaxDias;
    private int iMaxDoc;
    private int iMaxDocDos;
    private float dMaxImp;
    private int iRieDocAcum;
    private String cRieAutCla;
    /**
     * The risk date range is kept as text exactly as the constructor receives it; nothing here
     * parses or compares it, so its format is whatever the caller supplied.
     */
    private String cRieDeFec;
    private String cRieHaFec;
    private String cSiTu;
    private String cPromInt;
    private float dRieSal;
    private float dRieAlb;
    private float dRieRec;
    private float dRiePed;
    private float dRieD;
    private float dRieDAlb;
    private float dRieDPed;
    private float dRiePCD;
    /**
     * Delivery coordinates as float: near 40 degrees one float step is about 3.8e-6 degrees, so a
     * stored latitude can be off by up to about 1.9e-6 degrees, roughly 0.2 metres.
     */
    private float dGPSLatEnt;
    private float dGPSLonEnt;
    /**
     * No constructor assigns any of the six fields from here on; they start as null, or 0.0f for
     * the goods discount, and change only through their setters.
     */
    private String cMAper;
    private String cMCier;
    private String cTAper;
    private String cTCier;
    private float dCliDtoMer;
    private String cCliAvisoRies;

    /**
     * Fills code, DE and both names only; every other getter on such a bean returns null or 0, for
     * example getTarifa returns 0 and getDomicilio returns null.
     */
    public Cliente(String cCodigo, int iDE, String cNomFis, String cNomCom) {
        this.cCodigo = cCodigo;
        this.iDE = iDE;
        this.cNomFis = cNomFis;
        this.cNomCom = cNomCom;
    }

    /**
     * Fills the first ten fields, from id through street address; postcode, town, tariff, risk and
     * all later fields stay at their defaults.
     */
    public Cliente(int _id, String cCodigo, int iDE, String cNomFis, String cNomCom, String cPersona, String cCif,
                   String cSigla, String cNumero, String cDomicilio) {
        this._id = _id;
        this.cCodigo = cCodigo;
        this.iDE = iDE;
        this.cNomFis = cNomFis;
        this.cNomCom = cNomCom;
        this.cPersona = cPersona;
        this.cCif = cCif;
        this.cSigla = cSigla;
        this.cNumero = cNumero;
        this.cDomicilio = cDomicilio;
    }

    /**
     * Arguments are bound purely by position, and long runs share a type, so swapping two
     * neighbours such as dDto and dDtoDos, or dRiesgo and dRiesAcum, still compiles and silently
     * stores each in the other's field.
     */
    public Cliente(int _id, String cCodigo, int iDE, String cNomFis, String cNomCom, String cPersona, String cCif,
                   String cSigla, String cNumero, String cDomicilio, String cCodPos, String cPoblacion, String
                   cProvincia, String cPedania, int iTarifa, int iZona, int iEstab, int iCanal, int iFideliza, String
                   cTipologia, int iTipoCli, int iForPag, float dDto, float dDtoDos, String cTelefono1, String
                   cTelefono2, int iTipoFac, int iDPag1, int iDPag2, int iDPag3, String cCliSW, float dFinan, float
                   dFinanDos, int iRegimen, int iTabNego, int iAgencia, String cRieCero, float dRiesgo, float
                   dRiesAcum, int iMaxDias, int iMaxDoc, int iMaxDocDos, float dMaxImp, int iRieDocAcum, String
                   cRieAutCla, String cRieDeFec, String cRieHaFec, String cSiTu, int iTabSuge, String cPromInt, float
                   dRieSal, float dRieAlb, float dRieRec, float dRiePed, float dRieD, float dRieDAlb, float dRieDPed,
                   float dRiePCD, float dGPSLatFis, float dGPSLonFis, float dGPSLatPos, float dGPSLonPos, float
                   dGPSLatEnt, float dGPSLonEnt) {
        this._id = _id;
        this.cCodigo = cCodigo;
        this.iDE = iDE;
        this.cNomFis = cNomFis;
        this.cNomCom = cNomCom;
        this.cPersona = cPersona;
        this.cCif = cCif;
        this.cSigla = cSigla;
        this.cNumero = cNumero;
        this.cDomicilio = cDomicilio;
        this.cCodPos = cCodPos;
        this.cPoblacion = cPoblacion;
        this.cProvincia = cProvincia;
        this.cPedania = cPedania;
        this.iTarifa = iTarifa;
        this.iZona = iZona;
        this.iEstab = iEstab;
        this.iCanal = iCanal;
        this.iFideliza = iFideliza;
        this.cTipologia = cTipologia;
        this.iTipoCli = iTipoCli;
        this.iForPag = iForPag;
        this.dDto = dDto;
        this.dDtoDos = dDtoDos;
        this.cTelefono1 = cTelefono1;
        this.cTelefono2 = cTelefono2;
        this.iTipoFac = iTipoFac;
        this.iDPag1 = iDPag1;
        this.iDPag2 = iDPag2;
        this.iDPag3 = iDPag3;
        this.cCliSW = cCliSW;
        this.dFinan = dFinan;
        this.dFinanDos = dFinanDos;
        this.iRegimen = iRegimen;
        this.iTabNego = iTabNego;
        this.iAgencia = iAgencia;
        this.cRieCero = cRieCero;
        this.dRiesgo = dRiesgo;
        this.dRiesAcum = dRiesAcum;
        this.iMaxDias = iMaxDias;
        this.iMaxDoc = iMaxDoc;
        this.iMaxDocDos = iMaxDocDos;
        this.dMaxImp = dMaxImp;
        this.iRieDocAcum = iRieDocAcum;
        this.cRieAutCla = cRieAutCla;
        this.cRieDeFec = cRieDeFec;
        this.cRieHaFec = cRieHaFec;
        this.cSiTu = cSiTu;
        this.cPromInt = cPromInt;
        this.dRieSal = dRieSal;
        this.dRieAlb = dRieAlb;
        this.dRieRec = dRieRec;
        this.dRiePed = dRiePed;
        this.dRieD = dRieD;
        this.dRieDAlb = dRieDAlb;
        this.dRieDPed = dRieDPed;
        this.dRiePCD = dRiePCD;
        this.dGPSLatEnt = dGPSLatEnt;
        this.dGPSLonEnt = dGPSLonEnt;
    }

    public int get_id() {
        return _id;
    }

    public String getCodigo() {
        return cCodigo;
    }

    public int getDE() {
        return iDE;
    }

    public String getNomFis() {
        return cNomFis;
    }

    /**
     * One of only two setters among the constructor-filled fields, the other being setCif; the
     * fiscal name can be replaced after the bean is built, and every later getNomFis call sees the
     * new value.
     */
    public void setNomFis(String cNomFis) {
        this.cNomFis = cNomFis;
    }

    public String getNomCom() {
        return cNomCom;
    }

    public String getPersona() {
        return cPersona;
    }

    public String getCif() {
        return cCif;
    }

    public void setCif(String cCif) {
        this.cCif = cCif;
    }

    public String getSigla() {
        return cSigla;
    }

    public String getNumero() {
        return cNumero;
    }

    public String getDomicilio() {
        return cDomicilio;
    }

    public String getCodPos() {
        return cCodPos;
    }

    public String getPoblacion() {
        return cPoblacion;
    }

    public String getProvincia() {
        return cProvincia;
    }

    public String getPedania() {
        return cPedania;
    }

    public int getTarifa() {
        return iTarifa;
    }

    public int getZona() {
        return iZona;
    }

    public int getEstab() {
        return iEstab;
    }

    public int getCanal() {
        return iCanal;
    }

    public int getFideliza() {
        return iFideliza;
    }

    public String getTipologia() {
        return cTipologia;
    }

    public int getTipoCli() {
        return iTipoCli;
    }

    /**
     * The payment-day getters read DiaPag while the fields and constructor parameters say DPag;
     * getDiaPag1 pairs with iDPag1, 2 with iDPag2 and 3 with iDPag3.
     */
    public int getDiaPag1() {
        return iDPag1;
    }

    public int getDiaPag2() {
        return iDPag2;
    }

    public int getDiaPag3() {
        return iDPag3;
    }

    public int getForPag() {
        return iForPag;
    }

    public float getDto() {
        return dDto;
    }

    public float getDtoDos() {
        return dDtoDos;
    }

    public String getTelefono1() {
        return cTelefono1;
    }

    public String getTelefono2() {
        return cTelefono2;
    }

    public int getTipoFac() {
        return iTipoFac;
    }

    public String getCliSW() {
        return cCliSW;
    }

    public float getFinan() {
        return dFinan;
    }

    public float getFinanDos() {
        return dFinanDos;
    }

    public int getRegimen() {
        return iRegimen;
    }

    public int getTabNego() {
        return iTabNego;
    }

    public int getAgencia() {
        return iAgencia;
    }

    public String getRieCero() {
        return cRieCero;
    }

    public float getRiesgo() {
        return dRiesgo;
    }

    public float getRiesAcum() {
        return dRiesAcum;
    }

    public int getMaxDias() {
        return iMaxDias;
    }

    public int getMaxDoc() {
        return iMaxDoc;
    }

    public int getMaxDocDos() {
        return iMaxDocDos;
    }

    public float getMaxImp() {
        return dMaxImp;
    }

    public int getRieDocAcum() {
        return iRieDocAcum;
    }

    public String getRieAutCla() {
        return cRieAutCla;
    }

    public String getRieDeFec() {
        return cRieDeFec;
    }

    public String getRieHaFec() {
        return cRieHaFec;
    }

    public String getSiTu() {
        return cSiTu;
    }

    public String getPromInt() {
        return cPromInt;
    }

    public float getRieSal() {
        return dRieSal;
    }

    public float getRieAlb() {
        return dRieAlb;
    }

    public float getRieRec() {
        return dRieRec;
    }

    public float getRiePed() {
        return dRiePed;
    }

    public float getRieD() {
        return dRieD;
    }

    public float getRieDAlb() {
        return dRieDAlb;
    }

    public float getRieDPed() {
        return dRieDPed;
    }

    public float getRiePCD() {
        return dRiePCD;
    }

    public float getGPSLatEnt() {
        return dGPSLatEnt;
    }

    public float getGPSLonEnt() {
        return dGPSLonEnt;
    }

    /**
     * The late columns keep the field prefix in their getter and setter names, getcMAper rather
     * than getMAper, unlike the getters above.
     */
    public String getcMAper() {
        return cMAper;
    }

    public void setcMAper(String cMAper) {
        this.cMAper = cMAper;
    }

    public String getcMCier() {
        return cMCier;
    }

    public void setcMCier(String cMCier) {
        this.cMCier = cMCier;
    }

    public String getcTAper() {
        return cTAper;
    }

    public void setcTAper(String cTAper) {
        this.cTAper = cTAper;
    }

    public String getcTCier() {
        return cTCier;
    }

    public void setcTCier(String cTCier) {
        this.cTCier = cTCier;
    }

    /**
     * Returns 0 until setdCliDtoMer runs, so a zero can mean either no discount or a value not yet
     * set; the bean cannot tell the two apart.
     */
    public float getdCliDtoMer() {
        return dCliDtoMer;
    }

    public void setdCliDtoMer(float dCliDtoMer) {
        this.dCliDtoMer = dCliDtoMer;
    }

    /**
     * Returns null until setcCliAvisoRies runs; comparisons against it need a null guard first.
     */
    public String getcCliAvisoRies() {
        return cCliAvisoRies;
    }

    public void setcCliAvisoRies(String cCliAvisoRies) {
        this.cCliAvisoRies = cCliAvisoRies;
    }

}
