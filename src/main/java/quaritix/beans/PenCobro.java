/*
 * A plain serializable value holder: twenty-one private fields are filled through the no-argument
 * constructor plus setters, or through one of two positional constructors, and are read back
 * through matching getters, with no validation, derivation or shared state.
 */
package quaritix.beans;

import java.io.Serializable;

public class PenCobro implements Serializable {
    /**
     * Fixed at 1 so serialized instances stay readable across builds; changing it makes Java
     * serialization reject earlier streams with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private int iInd;
    private String cCli;
    private int iEje;
    private String cSer;
    private int iCen;
    private int iTer;
    /**
     * Stored as a float, so whole numbers above 16,777,216 are not exact; for example, 16,777,217
     * is held as 16,777,216.
     */
    private float dNum;
    private String cDoc;
    private String cFor;
    private float dImp;
    private int iVto;
    private float dDeb;
    private float dHab;
    private String cFevto;
    private String cFedoc;
    private int iAge;
    private String cDos;
    private String cTip;
    private int iDevo;
    /**
     * No constructor assigns this, so it stays 0 until setiDE is called.
     */
    private int iDE;
    /**
     * Only the twenty-argument constructor assigns this; every other path leaves it 0 until
     * setiDias is called.
     */
    private int iDias;
    
    /**
     * Leaves every int and float at 0 and every String at null, so the setters must supply all
     * values.
     */
    public PenCobro(){
    }

    /**
     * Copies the nineteen arguments positionally, without checks, and keeps String references as
     * given; iDias and iDE remain 0.
     */
    public PenCobro(int iInd, String cCli, int iEje, String cSer, int iCen, int iTer, float dNum, String cDoc, String cFor, float dImp, int iVto, float dDeb, float dHab, String cFevto, String cFedoc, int iAge, String cDos, String cTip, int iDevo) {
        this.iInd = iInd;
        this.cCli = cCli;
        this.iEje = iEje;
        this.cSer = cSer;
        this.iCen = iCen;
        this.iTer = iTer;
        this.dNum = dNum;
        this.cDoc = cDoc;
        this.cFor = cFor;
        this.dImp = dImp;
        this.iVto = iVto;
        this.dDeb = dDeb;
        this.dHab = dHab;
        this.cFevto = cFevto;
        this.cFedoc = cFedoc;
        this.iAge = iAge;
        this.cDos = cDos;
        this.cTip = cTip;
        this.iDevo = iDevo;
    }
    
    /**
     * Same assignments as the nineteen-argument form plus iDias; iDE is still left at 0.
     */
    public PenCobro(int iInd, String cCli, int iEje, String cSer, int iCen, int iTer, float dNum, String cDoc, String cFor, float dImp, int iVto, float dDeb, float dHab, String cFevto, String cFedoc, int iAge, String cDos, String cTip, int iDevo, int iDias) {
        this.iInd = iInd;
        this.cCli = cCli;
        this.iEje = iEje;
        this.cSer = cSer;
        this.iCen = iCen;
        this.iTer = iTer;
        this.dNum = dNum;
        this.cDoc = cDoc;
        this.cFor = cFor;
        this.dImp = dImp;
        this.iVto = iVto;
        this.dDeb = dDeb;
        this.dHab = dHab;
        this.cFevto = cFevto;
        this.cFedoc = cFedoc;
        this.iAge = iAge;
        this.cDos = cDos;
        this.cTip = cTip;
        this.iDevo = iDevo;
        this.iDias = iDias;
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

    public void setCli(String cCli) {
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

    public String getDoc() {
        return cDoc;
    }

    public void setDoc(String cDoc) {
        this.cDoc = cDoc;
    }

    public String getFor() {
        return cFor;
    }

    public void setFor(String cFor) {
        this.cFor = cFor;
    }

    public float getImp() {
        return dImp;
    }

    public void setImp(float dImp) {
        this.dImp = dImp;
    }

    public int getVto() {
        return iVto;
    }

    public void setVto(int iVto) {
        this.iVto = iVto;
    }

    public float getDeb() {
        return dDeb;
    }

    public void setDeb(float dDeb) {
        this.dDeb = dDeb;
    }

    public float getHab() {
        return dHab;
    }

    public void setHab(float dHab) {
        this.dHab = dHab;
    }

    public String getFevto() {
        return cFevto;
    }

    public void setFevto(String cFevto) {
        this.cFevto = cFevto;
    }

    public String getFedoc() {
        return cFedoc;
    }

    public void setFedoc(String cFedoc) {
        this.cFedoc = cFedoc;
    }

    public int getAge() {
        return iAge;
    }

    public void setAge(int iAge) {
        this.iAge = iAge;
    }

    public String getDos() {
        return cDos;
    }

    public void setDos(String cDos) {
        this.cDos = cDos;
    }

    public String getTip() {
        return cTip;
    }

    public void setTip(String cTip) {
        this.cTip = cTip;
    }

    /**
     * These last three accessor pairs keep the lowercase i prefix, so JavaBeans introspection
     * reports properties named iDevo, iDE and iDias, while the earlier pairs map to names such as
     * ind and cli.
     */
    public int getiDevo() {
        return iDevo;
    }

    public void setiDevo(int iDevo) {
        this.iDevo = iDevo;
    }

    public int getiDE() {
        return iDE;
    }

    public void setiDE(int iDE) {
        this.iDE = iDE;
    }

    public int getiDias() {
        return iDias;
    }

    public void setiDias(int iDias) {
        this.iDias = iDias;
    }
}
