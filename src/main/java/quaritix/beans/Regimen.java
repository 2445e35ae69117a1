/*
 * Holds seven values. A no-argument constructor creates empty instances, and a full constructor
 * fills every field. Getters and setters drop the field's one-letter prefix, so iCod is read by
 * getCod and cTipIva by getTipIva.
 */
package quaritix.beans;

import java.io.Serializable;

public class Regimen implements Serializable {

    /**
     * Fixed at 1 so that the serialization check does not depend on the class shape; adding a
     * field keeps earlier serialized instances readable, with the new field left at its default.
     */
    private static final long serialVersionUID = (long) 1;
    private int iCod;
    private String cTex;
    private int iCodIva;
    private String cTipIva;
    private float dRet;
    private String cBase;
    private String cReca;

    /**
     * Leaves the ints at 0, dRet at 0.0 and the strings null until the setters fill them.
     */
    public Regimen() {
        super();
    }

    /**
     * Stores all seven arguments as given; nothing ties iCodIva to cTipIva or checks the range of
     * dRet.
     */
    public Regimen(int iCod, String cTex, int iCodIva, String cTipIva, float dRet, String cBase, String cReca) {
        this.iCod = iCod;
        this.cTex = cTex;
        this.iCodIva = iCodIva;
        this.cTipIva = cTipIva;
        this.dRet = dRet;
        this.cBase = cBase;
        this.cReca = cReca;

    }

    public int getCod() {
        return iCod;
    }

    public void setCod(int iCod) {
        this.iCod = iCod;
    }

    public String getTex() {
        return cTex;
    }

    public void setTex(String cTex) {
        this.cTex = cTex;
    }

    public int getCodIva() {
        return iCodIva;
    }

    public void setCodIva(int iCodIva) {
        this.iCodIva = iCodIva;
    }

    public String getTipIva() {
        return cTipIva;
    }

    public void setTipIva(String cTipIva) {
        this.cTipIva = cTipIva;
    }

    public float getRet() {
        return dRet;
    }

    public void setRet(float dRet) {
        this.dRet = dRet;
    }

    public String getBase() {
        return cBase;
    }

    public void setBase(String cBase) {
        this.cBase = cBase;
    }

    public String getReca() {
        return cReca;
    }

    public void setReca(String cReca) {
        this.cReca = cReca;
    }

}
