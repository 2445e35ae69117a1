/*
 * Holds one record of 34 values as a plain mutable bean: a 33-argument constructor fills every
 * field except selected, and each field then has its own getter and setter. Nothing in the class
 * reads one field to compute another, and no setter checks its input, so strings may be null and
 * numbers may be negative or zero. Callers build an instance in one step with the constructor,
 * then read it or change single fields, including the selected flag, in any order.
 */
package quaritix.beans;

public class TmpCob {

    /**
     * Static, so it is shared by every instance; it is not part of the per-record state and no
     * constructor or accessor touches it.
     */
    private static final long serialVersionUID = 1L;

    private int iInd;
    private String cDoc;
    private int iEje;
    private String cSer;
    private int iCen;
    private int iTer;
    /**
     * From here on the amount-like fields are float, which keeps about seven significant digits:
     * 12345.67 is stored as 12345.669921875, so adding several such fields can drift in the second
     * decimal.
     */
    private float dNum;
    private int iVto;
    private float dPen;
    private float dCob;
    private float dEfe;
    private String cDos;
    private String cFec;
    private String cFeV;
    private String fcM;
    private float dTotDoc;
    private String cPagare;
    private String cPagVto;
    private float dPag;
    private String cTip;
    /**
     * Not a constructor parameter, so every new instance starts with false; only setSelected
     * changes it.
     */
    private boolean selected;
    private int iDevo;
    private int iApunte;
    private float dAppsMovil;
    private float dTarjeta;
    private float dTalon;
    private float dPagare;
    private float dTransferencia;
    private float dPicos;
    private float dOtros;
    private String cPagareNum;
    private String cPagareVto;
    private int iMultiple;
    private int iCheck;


    /**
     * Arguments are positional and none is checked. Many neighbours share a type, for example
     * dAppsMovil through dOtros are seven floats in a row, so two swapped arguments still compile
     * and land in the wrong fields. There is no no-argument constructor, so an instance can only
     * be made by passing all 33 values.
     */
    public TmpCob(int iInd, String cDoc, int iEje, String cSer, int iCen, int iTer, float dNum, int iVto, float dPen, float dCob, float dEfe, String cDos, String cFec, String cFeV, String fcM, float dTotDoc, String cPagare, String cPagVto, float dPag, String cTip, int iDevo, int iApunte, float dAppsMovil, float dTarjeta, float dTalon, float dPagare, float dTransferencia, float dPicos, float dOtros, String cPagareNum, String cPagareVto, int iMultiple, int iCheck) {
        this.iInd = iInd;
        this.cDoc = cDoc;
        this.iEje = iEje;
        this.cSer = cSer;
        this.iCen = iCen;
        this.iTer = iTer;
        this.dNum = dNum;
        this.iVto = iVto;
        this.dPen = dPen;
        this.dCob = dCob;
        this.dEfe = dEfe;
        this.cDos = cDos;
        this.cFec = cFec;
        this.cFeV = cFeV;
        this.fcM = fcM;
        this.dTotDoc = dTotDoc;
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
        this.iCheck = iCheck;
    }

    /**
     * Accessors from getInd to getTip drop the type prefix of their field, while those from
     * getiDevo onward keep it, so search for both spellings when looking for a field's users.
     */
    public int getInd(){ return iInd;}

    public void setInd(int iInd){ this.iInd = iInd;}

    public String getDoc(){ return cDoc;}

    public void setDoc(String cDoc){ this.cDoc = cDoc;}

    public int getEje(){ return iEje;}

    public void setEje(int iEje){ this.iEje = iEje;}

    public String getSer(){ return cSer;}

    public void setSer(String cSer){ this.cSer = cSer;}

    public int getCen(){ return iCen;}

    public void setCen(int iCen){ this.iCen = iCen;}

    public int getTer(){ return iTer;}

    public void setTer(int iTer){ this.iTer = iTer;}

    public float getNum(){ return dNum;}

    public void setNum(float dNum){ this.dNum = dNum;}

    public int getVto(){ return iVto;}

    public void setVto(int iVto){ this.iVto = iVto;}

    public float getPen(){ return dPen;}

    public void setPen(float dPen){ this.dPen = dPen;}

    public float getCob(){ return dCob;}

    public void setCob(float dCob){ this.dCob = dCob;}

    public float getEfe(){ return dEfe;}

    public void setEfe(float dEfe){ this.dEfe = dEfe;}

    public String getDos(){ return cDos;}

    public void setDos(String cDos){ this.cDos = cDos;}

    public String getFec(){ return cFec;}

    public void setFec(String cFec){ this.cFec = cFec;}

    public String getFeV(){ return cFeV;}

    public void setFeV(String cFeV){ this.cFeV = cFeV;}

    public String getFcM(){ return fcM;}

    public void setFcM(String fcM){ this.fcM = fcM;}

    public float getTotDoc(){ return dTotDoc;}

    public void setTotDoc(float dTotDoc){ this.dTotDoc = dTotDoc;}

    /**
     * Returns the String cPagare, which is a separate field from the float behind getdPagare and
     * from the String behind getcPagareNum.
     */
    public String getPagare(){ return cPagare;}

    public void setPagare(String cPagare){ this.cPagare = cPagare;}

    /**
     * Reads cPagVto, which is stored apart from cPagareVto; changing one never updates the other.
     */
    public String getPagVto(){ return cPagVto;}

    public void setPagVto(String cPagVto){ this.cPagVto = cPagVto;}

    public float getPag(){ return dPag;}

    public void setPag(float dPag){ this.dPag = dPag;}

    public String getTip(){ return cTip;}

    public void setTip(String cTip){ this.cTip = cTip;}

    /**
     * Follows the boolean "is" naming, unlike the int flags iDevo, iMultiple and iCheck, which use
     * get.
     */
    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected;}

    public int getiDevo(){ return iDevo;}

    public void setiDevo(int iDevo){ this.iDevo = iDevo;}

    public int getiApunte(){ return iApunte;}

    public void setiApunte(int iApunte){ this.iApunte = iApunte;}

    public float getdAppsMovil(){ return dAppsMovil;}

    public void setdAppsMovil(float dAppsMovil){ this.dAppsMovil = dAppsMovil;}

    public float getdTarjeta(){ return dTarjeta;}

    public void setdTarjeta(float dTarjeta){ this.dTarjeta = dTarjeta;}

    public float getdTalon(){ return dTalon;}

    public void setdTalon(float dTalon){ this.dTalon = dTalon;}

    public float getdPagare(){ return dPagare;}

    public void setdPagare(float dPagare){ this.dPagare = dPagare;}

    public float getdTransferencia(){ return dTransferencia;}

    public void setdTransferencia(float dTransferencia){ this.dTransferencia = dTransferencia;}

    public float getdPicos(){ return dPicos;}

    public void setdPicos(float dPicos){ this.dPicos = dPicos;}

    public float getdOtros(){ return dOtros;}

    public void setdOtros(float dOtros){ this.dOtros = dOtros;}

    public String getcPagareNum(){ return cPagareNum;}

    public void setcPagareNum(String cPagareNum){ this.cPagareNum = cPagareNum;}

    /**
     * This pair reads and writes cPagareVto even though the accessor names are spelled
     * getcPagaeVto and setcPagaeVto, so a search for the field name alone will not find them.
     */
    public String getcPagaeVto(){ return cPagareVto;}

    public void setcPagaeVto(String cPagareVto){ this.cPagareVto = cPagareVto;}

    public int getiMultiple(){ return iMultiple;}

    public void setiMultiple(int iMultiple){ this.iMultiple = iMultiple;}

    public int getiCheck(){ return iCheck;}

    public void setiCheck(int iCheck){ this.iCheck = iCheck;}

}
