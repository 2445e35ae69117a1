/*
 * Holds one record of 18 values as a mutable bean: an int index and presentation number, five
 * Strings, nine floats and two int fields. Two constructors exist, differing only in whether the
 * last two ints are given, and every field has a getter and setter. No method derives one field
 * from another, so keeping any sums or amounts consistent falls to the code that fills the record.
 */
package quaritix.beans;

public class TmpEnvase {

    private int iInd;
    private String cCod;
    private int iPres;
    private String cDes;
    private String cTiv;
    private String cDtoPP;
    private String cSwDep;
    /**
     * The nine floats from here to dFianCli are independent: for example dImpo is stored as
     * passed, not computed from dPrecio or any of the dCan fields.
     */
    private float dCanEnt;
    private float dCanCamb;
    private float dCanDepo;
    private float dCanVenta;
    private float dPrecio;
    private float dFianza;
    private float dImpo;
    private float dTarCli;
    private float dFianCli;
    /**
     * These two ints are set only by the 18-argument constructor or their setters; after the
     * 16-argument constructor both read 0.
     */
    private int iDeciCan;
    private int iDeciPre;


    /**
     * Stores the first sixteen values and leaves iDeciCan and iDeciPre at 0. There is no
     * no-argument constructor.
     */
    public TmpEnvase(int iInd, String cCod, int iPres, String cDes, String cTiv, String cDtoPP, String cSwDep, float dCanEnt, float dCanCamb, float dCanDepo, float dCanVenta, float dPrecio, float dFianza, float dImpo, float dTarCli, float dFianCli) {
        this.iInd = iInd;
        this.cCod = cCod;
        this.iPres = iPres;
        this.cDes = cDes;
        this.cTiv = cTiv;
        this.cDtoPP = cDtoPP;
        this.cSwDep = cSwDep;
        this.dCanEnt = dCanEnt;
        this.dCanCamb = dCanCamb;
        this.dCanDepo = dCanDepo;
        this.dCanVenta = dCanVenta;
        this.dPrecio = dPrecio;
        this.dFianza = dFianza;
        this.dImpo = dImpo;
        this.dTarCli = dTarCli;
        this.dFianCli = dFianCli;
    }


    /**
     * Same order as the shorter constructor, with iDeciCan and iDeciPre appended. The nine float
     * arguments sit next to each other, so two swapped values still compile and go into the wrong
     * fields.
     */
    public TmpEnvase(int iInd, String cCod, int iPres, String cDes, String cTiv, String cDtoPP, String cSwDep, float dCanEnt, float dCanCamb, float dCanDepo, float dCanVenta, float dPrecio, float dFianza, float dImpo, float dTarCli, float dFianCli, int iDeciCan, int iDeciPre) {
        this.iInd = iInd;
        this.cCod = cCod;
        this.iPres = iPres;
        this.cDes = cDes;
        this.cTiv = cTiv;
        this.cDtoPP = cDtoPP;
        this.cSwDep = cSwDep;
        this.dCanEnt = dCanEnt;
        this.dCanCamb = dCanCamb;
        this.dCanDepo = dCanDepo;
        this.dCanVenta = dCanVenta;
        this.dPrecio = dPrecio;
        this.dFianza = dFianza;
        this.dImpo = dImpo;
        this.dTarCli = dTarCli;
        this.dFianCli = dFianCli;
        this.iDeciCan = iDeciCan;
        this.iDeciPre = iDeciPre;
    }

    public int getiInd() {
        return iInd;
    }

    public void setiInd(int iInd) {
        this.iInd = iInd;
    }

    public String getcCod() {
        return cCod;
    }

    public void setcCod(String cCod) {
        this.cCod = cCod;
    }

    public int getiPres() {
        return iPres;
    }

    public void setiPres(int iPres) {
        this.iPres = iPres;
    }

    public String getcDes() {
        return cDes;
    }

    public void setcDes(String cDes) {
        this.cDes = cDes;
    }

    public String getcTiv() {
        return cTiv;
    }

    public void setcTiv(String cTiv) {
        this.cTiv = cTiv;
    }

    public String getcDtoPP() {
        return cDtoPP;
    }

    public void setcDtoPP(String cDtoPP) {
        this.cDtoPP = cDtoPP;
    }

    public String getcSwDep() {
        return cSwDep;
    }

    public void setcSwDep(String cSwDep) {
        this.cSwDep = cSwDep;
    }

    public float getdCanEnt() {
        return dCanEnt;
    }

    public void setdCanEnt(float dCanEnt) {
        this.dCanEnt = dCanEnt;
    }

    public float getdCanCamb() {
        return dCanCamb;
    }

    public void setdCanCamb(float dCanCamb) {
        this.dCanCamb = dCanCamb;
    }

    public float getdCanDepo() {
        return dCanDepo;
    }

    public void setdCanDepo(float dCanDepo) {
        this.dCanDepo = dCanDepo;
    }

    public float getdCanVenta() {
        return dCanVenta;
    }

    public void setdCanVenta(float dCanVenta) {
        this.dCanVenta = dCanVenta;
    }

    public float getdPrecio() {
        return dPrecio;
    }

    public void setdPrecio(float dPrecio) {
        this.dPrecio = dPrecio;
    }

    public float getdFianza() {
        return dFianza;
    }

    public void setdFianza(float dFianza) {
        this.dFianza = dFianza;
    }

    public float getdImpo() {
        return dImpo;
    }

    public void setdImpo(float dImpo) {
        this.dImpo = dImpo;
    }

    public float getdTarCli() {
        return dTarCli;
    }

    public void setdTarCli(float dTarCli) {
        this.dTarCli = dTarCli;
    }

    public float getdFianCli() {
        return dFianCli;
    }

    public void setdFianCli(float dFianCli) {
        this.dFianCli = dFianCli;
    }

    /**
     * Unlike the other accessors here, this pair and getDeciPre drop the i prefix of their field,
     * so search for getDeciCan rather than getiDeciCan.
     */
    public int getDeciCan() {
        return iDeciCan;
    }

    public void setDeciCan(int iDeciCan) {
        this.iDeciCan = iDeciCan;
    }

    public int getDeciPre() {
        return iDeciPre;
    }

    public void setDeciPre(int iDeciPre) {
        this.iDeciPre = iDeciPre;
    }
}
