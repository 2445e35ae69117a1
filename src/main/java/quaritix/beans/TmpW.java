/*
 * Holds one row of fifteen values keyed by an index, a code and a presentation number, together
 * with a description, two float quantities, three int groupings, a type string and several float
 * factors. The only constructor takes all fifteen values, and the getters and setters read or
 * replace them one at a time. No value is computed from another.
 */
package quaritix.beans;

public class TmpW {

    private int iInd;
    private String cCod;
    private int iPres;
    private String cDes;
    /**
     * dCanVen and dCanDev are stored apart and nothing here nets one against the other, so a
     * caller that wants the difference must compute it itself; for example, 10.0 and 2.5 give 7.5.
     */
    private float dCanVen;
    private float dCanDev;
    private int iFam;
    private int iSubFam;
    private int iDiv;
    private String cTip;
    private float dMult;
    /**
     * iUnd is an int while dMult and the unit factors around it are floats, so it holds whole
     * numbers only.
     */
    private int iUnd;
    private float dUCom;
    private float dULog;
    private float dUAlm;

    /**
     * Arguments are positional: iFam, iSubFam and iDiv are adjacent ints, and dUCom, dULog and
     * dUAlm are adjacent floats, so a slip in their order still compiles.
     */
    public TmpW(int iInd, String cCod, int iPres, String cDes, float dCanVen, float dCanDev, int iFam, int iSubFam, int iDiv, String cTip, float dMult, int iUnd, float dUCom, float dULog, float dUAlm) {
        this.iInd = iInd;
        this.cCod = cCod;
        this.iPres = iPres;
        this.cDes = cDes;
        this.dCanVen = dCanVen;
        this.dCanDev = dCanDev;
        this.iFam = iFam;
        this.iSubFam = iSubFam;
        this.iDiv = iDiv;
        this.cTip = cTip;
        this.dMult = dMult;
        this.iUnd = iUnd;
        this.dUCom = dUCom;
        this.dULog = dULog;
        this.dUAlm = dUAlm;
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

    public float getdCanVen() {
        return dCanVen;
    }

    public void setdCanVen(float dCanVen) {
        this.dCanVen = dCanVen;
    }

    public float getdCanDev() {
        return dCanDev;
    }

    public void setdCanDev(float dCanDev) {
        this.dCanDev = dCanDev;
    }

    public int getiFam() {
        return iFam;
    }

    public void setiFam(int iFam) {
        this.iFam = iFam;
    }

    public int getiSubFam() {
        return iSubFam;
    }

    public void setiSubFam(int iSubFam) {
        this.iSubFam = iSubFam;
    }

    public int getiDiv() {
        return iDiv;
    }

    public void setiDiv(int iDiv) {
        this.iDiv = iDiv;
    }

    public String getcTip() {
        return cTip;
    }

    public void setcTip(String cTip) {
        this.cTip = cTip;
    }

    public float getdMult() {
        return dMult;
    }

    public void setdMult(float dMult) {
        this.dMult = dMult;
    }

    public int getiUnd() {
        return iUnd;
    }

    public void setiUnd(int iUnd) {
        this.iUnd = iUnd;
    }

    public float getdUCom() {
        return dUCom;
    }

    public void setdUCom(float dUCom) {
        this.dUCom = dUCom;
    }

    public float getdULog() {
        return dULog;
    }

    public void setdULog(float dULog) {
        this.dULog = dULog;
    }

    public float getdUAlm() {
        return dUAlm;
    }

    public void setdUAlm(float dUAlm) {
        this.dUAlm = dUAlm;
    }

}
