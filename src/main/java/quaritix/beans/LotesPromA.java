/*
 * Carries one row as a serializable bean: number, code, presentation, two descriptions, four float
 * quantities, a cTip string with a float dVal, three decimal counts and an image. The no-arg
 * constructor leaves every field 0 or null, the fifteen-argument one fills all fifteen, and each
 * remaining method reads or writes one field with no checks.
 */
package quaritix.beans;

import java.io.Serializable;

/**
 * Clase con los parametros para los lotes promocionales agrupados por lotes iguales.
 */
public class LotesPromA implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * Accessor names keep the type prefix, including the double s of iPress (getiPress).
     */
    private int iNum;
    private String cCod;
    private String cDes;
    private String cRes;
    private int iPress;
    private float dCanLog;
    private float dCanCom;
    private float dCanCsm;
    private float dCan;
    /**
     * cTip and dVal are stored side by side, but nothing here reads cTip to interpret dVal.
     */
    private String cTip;
    private float dVal;
    /**
     * The three decimal counts are only stored; no quantity or value is rounded in this class.
     */
    private int iDeciCan;
    private int iDeciPre;
    private int iDeciDto;
    private String cImagen;

    /**
     * Every field starts as 0, 0.0f or null until set.
     */
    public LotesPromA() {

    }

    /**
     * Parameter order differs from field order: iPress comes third, before cDes and cRes. Swapping
     * cDes and cRes would still compile, since both are Strings, and would silently store each in
     * the other's field.
     */
    public LotesPromA(int iNum, String cCod, int iPress, String cDes, String cRes,
                      float dCanLog, float dCanCom, float dCanCsm, float dCan, String cTip,
                      float dVal, int iDeciCan, int iDeciPre, int iDeciDto, String cImagen) {
        super();
        this.iNum = iNum;
        this.cCod = cCod;
        this.cDes = cDes;
        this.cRes = cRes;
        this.iPress = iPress;
        this.dCanLog = dCanLog;
        this.dCanCom = dCanCom;
        this.dCanCsm = dCanCsm;
        this.dCan = dCan;
        this.cTip = cTip;
        this.dVal = dVal;
        this.iDeciCan = iDeciCan;
        this.iDeciPre = iDeciPre;
        this.iDeciDto = iDeciDto;
        this.cImagen = cImagen;
    }

    public int getiNum() {
        return iNum;
    }

    public void setiNum(int iNum) {
        this.iNum = iNum;
    }

    public String getcCod() {
        return cCod;
    }

    public void setcCod(String cCod) {
        this.cCod = cCod;
    }

    public int getiPress() {
        return iPress;
    }

    public void setiPress(int iPress) {
        this.iPress = iPress;
    }

    public String getcDes() {
        return cDes;
    }

    public void setcDes(String cDes) {
        this.cDes = cDes;
    }

    public String getcRes() {
        return cRes;
    }

    public void setcRes(String cRes) {
        this.cRes = cRes;
    }

    public float getdCanLog() {
        return dCanLog;
    }

    public void setdCanLog(float dCanLog) {
        this.dCanLog = dCanLog;
    }

    public float getdCanCom() {
        return dCanCom;
    }

    public void setdCanCom(float dCanCom) {
        this.dCanCom = dCanCom;
    }

    public float getdCanCsm() {
        return dCanCsm;
    }

    public void setdCanCsm(float dCanCsm) {
        this.dCanCsm = dCanCsm;
    }

    public float getdCan() {
        return dCan;
    }

    public void setdCan(float dCan) {
        this.dCan = dCan;
    }

    public String getcTip() {
        return cTip;
    }

    public void setcTip(String cTip) {
        this.cTip = cTip;
    }

    public float getdVal() {
        return dVal;
    }

    public void setdVal(float dVal) {
        this.dVal = dVal;
    }

    public int getiDeciCan() {
        return iDeciCan;
    }

    public void setiDeciCan(int iDeciCan) {
        this.iDeciCan = iDeciCan;
    }

    public int getiDeciPre() {
        return iDeciPre;
    }

    public void setiDeciPre(int iDeciPre) {
        this.iDeciPre = iDeciPre;
    }

    public int getiDeciDto() {
        return iDeciDto;
    }

    public void setiDeciDto(int iDeciDto) {
        this.iDeciDto = iDeciDto;
    }

    public String getcImagen() {
        return cImagen;
    }

    public void setcImagen(String cImagen) {
        this.cImagen = cImagen;
    }
}
