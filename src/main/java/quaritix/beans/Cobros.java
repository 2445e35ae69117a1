/*
 * Holds one record of 33 values (ints, floats and Strings) as a mutable bean. Every value is set
 * at once through the single constructor and can be read or replaced afterwards through per-field
 * accessors. There is no no-argument constructor, so every instance is built with all 33 arguments
 * in declaration order. No accessor validates, converts or derives anything: each getter returns
 * its field as stored, and each setter overwrites it, so a null String or any float passes through
 * unchanged. The class does not implement Serializable.
 */
package quaritix.beans;

public class Cobros {
    private int iInd;
    private String cCli;
    private int iEje;
    private String cSer;
    private int iCen;
    private int iTer;
    /**
     * dNum is a float, so whole values are exact only up to 16,777,216; passing 16,777,217 stores
     * 16,777,216.
     */
    private float dNum;
    private String cDoc;
    private int iVto;
    private String cDos;
    private int iAge;
    /**
     * cFea, cFeV and cHor are kept as the Strings given, with no parsing or format check in this
     * class.
     */
    private String cFea;
    /**
     * dCob, dEfe, dTotal and dPag are floats with about seven significant decimal digits; for
     * example 0.1f is held as 0.100000001490116..., so sums of such values can differ from the
     * decimal total in the last digits.
     */
    private float dCob;
    private float dEfe;
    private String cFeV;
    private String cHor;
    private float dTotal;
    private String cPagare;
    private String cPagVto;
    private float dPag;
    private String cTip;
    private int iDevo;
    private int iApunte;

    //Cobros Multiples
    private float dAppsMovil;
    private float dTarjeta;
    private float dTalon;
    private float dPagare;
    private float dTransferencia;
    private float dPicos;
    private float dOtros;
    /**
     * cPagareNum and cPagareVto are Strings separate from the float dPagare and from cPagare and
     * cPagVto above; nothing in this class links their values.
     */
    private String cPagareNum;
    private String cPagareVto;
    private int iMultiple;

    /**
     * Assigns each of the 33 parameters to the field of the same name, in declaration order. Many
     * neighbouring parameters share a type (seven floats from dAppsMovil to dOtros, then two
     * Strings), so swapping two of them compiles and silently stores each value in the other's
     * field. Nothing here sums the multiple-payment floats or checks them against dTotal or dCob.
     */
    public Cobros(int iInd, String cCli, int iEje, String cSer, int iCen, int iTer, float dNum, String cDoc, int iVto, String cDos, int iAge, String cFea, float dCob, float dEfe, String cFeV, String cHor, float dTotal, String cPagare, String cPagVto, float dPag, String cTip, int iDevo, int iApunte, float dAppsMovil, float dTarjeta, float dTalon, float dPagare, float dTransferencia, float dPicos, float dOtros, String cPagareNum, String cPagareVto, int iMultiple) {
        this.iInd = iInd;
        this.cCli = cCli;
        this.iEje = iEje;
        this.cSer = cSer;
        this.iCen = iCen;
        this.iTer = iTer;
        this.dNum = dNum;
        this.cDoc = cDoc;
        this.iVto = iVto;
        this.cDos = cDos;
        this.iAge = iAge;
        this.cFea = cFea;
        this.dCob = dCob;
        this.dEfe = dEfe;
        this.cFeV = cFeV;
        this.cHor = cHor;
        this.dTotal = dTotal;
        this.cPagare = cPagare;
        this.cPagVto = cPagVto;
        this.dPag = dPag;
        this.cTip = cTip;
        this.iDevo = iDevo;
        this.iApunte = iApunte;
        this.dAppsMovil = dAppsMovil;
        this.dTarjeta = dTarjeta;
        this.dTalon = dTalon;
        this.dPagare = dPagare;
        this.dTransferencia = dTransferencia;
        this.dPicos = dPicos;
        this.dOtros = dOtros;
        this.cPagareNum = cPagareNum;
        this.cPagareVto = cPagareVto;
        this.iMultiple = iMultiple;
    }

    public int getInd() {
        return iInd;
    }

    public void setInd(int iInd) {
        this.iInd = iInd;
    }

    public String getCli() {
        return cCli;
    }

    /**
     * Writes the field that getCli reads; the c in this setter's name is absent from the getter's.
     */
    public void setcCli(String cCli) {
        this.cCli = cCli;
    }

    public int getEje() {
        return iEje;
    }

    public void setEje(int iEje) {
        this.iEje = iEje;
    }

    public String getSer() {
        return cSer;
    }

    public void setSer(String cSer) {
        this.cSer = cSer;
    }

    public int getCen() {
        return iCen;
    }

    public void setCen(int iCen) {
        this.iCen = iCen;
    }

    public int getTer() {
        return iTer;
    }

    public void setTer(int iTer) {
        this.iTer = iTer;
    }

    public float getNum() {
        return dNum;
    }

    public void setNum(float dNum) {
        this.dNum = dNum;
    }

    /**
     * Reads the field that setDoc writes; the c appears only in this getter's name.
     */
    public String getcDoc() {
        return cDoc;
    }

    public void setDoc(String cDoc) {
        this.cDoc = cDoc;
    }

    public int getVto() {
        return iVto;
    }

    public void setVto(int iVto) {
        this.iVto = iVto;
    }

    public String getDos() {
        return cDos;
    }

    public void setDos(String cDos) {
        this.cDos = cDos;
    }

    public int getAge() {
        return iAge;
    }

    public void setAge(int iAge) {
        this.iAge = iAge;
    }

    public String getFea() {
        return cFea;
    }

    public void setFea(String cFea) {
        this.cFea = cFea;
    }

    public float getCob() {
        return dCob;
    }

    public void setCob(float dCob) {
        this.dCob = dCob;
    }

    public float getEfe() {
        return dEfe;
    }

    public void setEfe(float dEfe) {
        this.dEfe = dEfe;
    }

    public String getFeV() {
        return cFeV;
    }

    public void setFeV(String cFeV) {
        this.cFeV = cFeV;
    }

    public String getHor() {
        return cHor;
    }

    public void setHor(String cHor) {
        this.cHor = cHor;
    }

    public float getTotal() {
        return dTotal;
    }

    public void setTotal(float dTotal) {
        this.dTotal = dTotal;
    }

    public String getPagare() {
        return cPagare;
    }

    public void setPagare(String cPagare) {
        this.cPagare = cPagare;
    }

    public String getPagVto() {
        return cPagVto;
    }

    public void setPagVto(String cPagVto) {
        this.cPagVto = cPagVto;
    }

    public float getPag() {
        return dPag;
    }

    public void setPag(float dPag) {
        this.dPag = dPag;
    }

    public String getTip() {
        return cTip;
    }

    public void setTip(String cTip) {
        this.cTip = cTip;
    }

    /**
     * From iDevo onward the accessor names keep the field's type letter (getiDevo, setdTarjeta),
     * while most earlier ones drop it (getInd, setEje).
     */
    public int getiDevo() {
        return iDevo;
    }

    public void setiDevo(int iDevo) {
        this.iDevo = iDevo;
    }

    public int getiApunte() {
        return iApunte;
    }

    public void setiApunte(int iApunte) {
        this.iApunte = iApunte;
    }

    public float getdAppsMovil() {
        return dAppsMovil;
    }

    public void setdAppsMovil(float dAppsMovil) {
        this.dAppsMovil = dAppsMovil;
    }

    public float getdTarjeta() {
        return dTarjeta;
    }

    public void setdTarjeta(float dTarjeta) {
        this.dTarjeta = dTarjeta;
    }

    public float getdTalon() {
        return dTalon;
    }

    public void setdTalon(float dTalon) {
        this.dTalon = dTalon;
    }

    public float getdPagare() {
        return dPagare;
    }

    public void setdPagare(float dPagare) {
        this.dPagare = dPagare;
    }

    public float getdTransferencia() {
        return dTransferencia;
    }

    public void setdTransferencia(float dTransferencia) {
        this.dTransferencia = dTransferencia;
    }

    public float getdPicos() {
        return dPicos;
    }

    public void setdPicos(float dPicos) {
        this.dPicos = dPicos;
    }

    public float getdOtros() {
        return dOtros;
    }

    public void setdOtros(float dOtros) {
        this.dOtros = dOtros;
    }

    public String getcPagareNum() {
        return cPagareNum;
    }

    public void setcPagareNum(String cPagareNum) {
        this.cPagareNum = cPagareNum;
    }

    public String getcPagareVto() {
        return cPagareVto;
    }

    /**
     * The only setter for cPagareVto, whose value getcPagareVto returns; callers must use this
     * exact name.
     */
    public void setcPagraeVto(String cPagareVto) {
        this.cPagareVto = cPagareVto;
    }

    public int getiMultiple() {
        return iMultiple;
    }

    public void setiMultiple(int iMultiple) {
        this.iMultiple = iMultiple;
    }
}
