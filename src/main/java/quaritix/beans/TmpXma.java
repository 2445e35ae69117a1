/*
 * Holds one temporary line of article data in one of two shapes, chosen by which constructor is
 * called. The six-argument constructor fills Ind, Cod, Pres, Und, Can and CanSin. The three long
 * constructors fill Arti and Press instead, along with the description, type, decimals, image,
 * multiplier, unit factors and the five Ag strings, and they differ only in whether SinTRZ and
 * NumLin are also set. Fields that a constructor skips keep Java defaults, and the getters return
 * them unchanged, so readers must know which shape they received; every field also has a setter,
 * so either shape can be completed later.
 */
package quaritix.beans;

/**
 *
 * Copia temporal de ctc_xmail
 *
 */
public class TmpXma {

    private int Ind; // correspondiente a ind_xma
    private String Cod; //Codigo Articulo
    private int Pres; // Codigo presentacion
    /**
     * Und is a float here, whereas the trace record keeps its internal units as an int.
     */
    private float Und; // Unidades internas
    private float Can; // Cantidad
    private float CanSin; // Cantidad sin unidades en kg/cajas
    /**
     * Arti and Press sit beside Cod and Pres but are separate fields. The long constructors set
     * only Arti and Press and the short one only Cod and Pres, so on an object from a long
     * constructor getCod returns null and getPres returns 0, and on one from the short constructor
     * getArti returns null.
     */
    private String Arti;
    private int Press;
    private String Des;
    private String Res;
    private String TipoArt;
    /**
     * Only stored; no rounding of Can to this many decimals happens in this class.
     */
    private int DeciCan;
    private String Img;
    private float Mult;
    private float UndCsm;
    private float UndCom;
    private float UndLog;
    private float UndAlm;
    private String AgAlm; //Almacen 
    private String AgBas; //Asignación de base
    private String AgLog; //Asignación de logista
    private String AgCom; //Asignación de comercial
    private String AgCsm; //Asignación de comsumidor
    /**
     * An int that only the twenty-one and twenty-two argument constructors or the setter assign;
     * otherwise it stays 0.
     */
    private int SinTRZ;
    private int NumLin;

    /**
     * Leaves SinTRZ and NumLin at 0, and Cod, Pres and CanSin at null, 0 and 0.0. It takes Can
     * before Und, the reverse of the six-argument constructor, and both are floats, so copying a
     * call from one form to the other swaps the quantities without a compile error.
     */
    public TmpXma(int Ind, String Arti, int Press, String Des, String Res, String TipoArt, float Can, float Und, int DeciCan, String Img, float Mult, float UndCsm, float UndCom, float UndLog, float UndAlm, String AgAlm, String AgBas, String AgLog, String AgCom, String AgCsm) {
        this.Ind = Ind;
        this.Arti = Arti;
        this.Press = Press;
        this.Des = Des;
        this.Res = Res;
        this.TipoArt = TipoArt;
        this.Can = Can;
        this.Und = Und;
        this.DeciCan = DeciCan;
        this.Img = Img;
        this.Mult = Mult;
        this.UndCsm = UndCsm;
        this.UndCom = UndCom;
        this.UndLog = UndLog;
        this.UndAlm = UndAlm;
        this.AgAlm = AgAlm;
        this.AgBas = AgBas;
        this.AgLog = AgLog;
        this.AgCom = AgCom;
        this.AgCsm = AgCsm;
    }

    /**
     * Leaves Arti, Des, Res, TipoArt, Img and the five Ag strings null, and Press, DeciCan, Mult,
     * the four Und factors, SinTRZ and NumLin at zero.
     */
    public TmpXma(int Ind, String Cod, int Pres, float Und, float Can, float CanSin) {
        this.Ind = Ind;
        this.Cod = Cod;
        this.Pres = Pres;
        this.Und = Und;
        this.Can = Can;
        this.CanSin = CanSin;

    }

    /**
     * Same as the twenty-argument form plus SinTRZ; NumLin stays 0.
     */
    public TmpXma(int Ind, String Arti, int Press, String Des, String Res, String TipoArt, float Can, float Und, int DeciCan, String Img, float Mult, float UndCsm, float UndCom, float UndLog, float UndAlm, String AgAlm, String AgBas, String AgLog, String AgCom, String AgCsm, int SinTRZ) {
        this.Ind = Ind;
        this.Arti = Arti;
        this.Press = Press;
        this.Des = Des;
        this.Res = Res;
        this.TipoArt = TipoArt;
        this.Can = Can;
        this.Und = Und;
        this.DeciCan = DeciCan;
        this.Img = Img;
        this.Mult = Mult;
        this.UndCsm = UndCsm;
        this.UndCom = UndCom;
        this.UndLog = UndLog;
        this.UndAlm = UndAlm;
        this.AgAlm = AgAlm;
        this.AgBas = AgBas;
        this.AgLog = AgLog;
        this.AgCom = AgCom;
        this.AgCsm = AgCsm;
        this.SinTRZ = SinTRZ;
    }

    /**
     * Same as the twenty-one-argument form plus NumLin, so this is the only constructor that sets
     * every field except Cod, Pres and CanSin.
     */
    public TmpXma(int Ind, String Arti, int Press, String Des, String Res, String TipoArt, float Can, float Und, int DeciCan, String Img, float Mult, float UndCsm, float UndCom, float UndLog, float UndAlm, String AgAlm, String AgBas, String AgLog, String AgCom, String AgCsm, int SinTRZ, int NumLin) {
        this.Ind = Ind;
        this.Arti = Arti;
        this.Press = Press;
        this.Des = Des;
        this.Res = Res;
        this.TipoArt = TipoArt;
        this.Can = Can;
        this.Und = Und;
        this.DeciCan = DeciCan;
        this.Img = Img;
        this.Mult = Mult;
        this.UndCsm = UndCsm;
        this.UndCom = UndCom;
        this.UndLog = UndLog;
        this.UndAlm = UndAlm;
        this.AgAlm = AgAlm;
        this.AgBas = AgBas;
        this.AgLog = AgLog;
        this.AgCom = AgCom;
        this.AgCsm = AgCsm;
        this.SinTRZ = SinTRZ;
        this.NumLin = NumLin;
    }

    public int getInd() {
        return Ind;
    }

    public void setInd(int Ind) {
        this.Ind = Ind;
    }

    public String getCod() {
        return Cod;
    }

    public void setCod(String Cod) {
        this.Cod = Cod;
    }

    public int getPres() {
        return Pres;
    }

    public void setPres(int Pres) {
        this.Pres = Pres;
    }

    public float getUnd() {
        return Und;
    }

    public void setUnd(float Und) {
        this.Und = Und;
    }

    public float getCan() {
        return Can;
    }

    public void setCan(float Can) {
        this.Can = Can;
    }

    public float getCanSin() {
        return CanSin;
    }

    public void setCanSin(float CanSin) {
        this.CanSin = CanSin;
    }

    public String getArti() {
        return Arti;
    }

    public void setArti(String Arti) {
        this.Arti = Arti;
    }

    public int getPress() {
        return Press;
    }

    public void setPress(int Press) {
        this.Press = Press;
    }

    public String getDes() {
        return Des;
    }

    public void setDes(String Des) {
        this.Des = Des;
    }

    public String getRes() {
        return Res;
    }

    public void setRes(String Res) {
        this.Res = Res;
    }

    public String getTipoArt() {
        return TipoArt;
    }

    public void setTipoArt(String TipoArt) {
        this.TipoArt = TipoArt;
    }

    public int getDeciCan() {
        return DeciCan;
    }

    public void setDeciCan(int DeciCan) {
        this.DeciCan = DeciCan;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String Img) {
        this.Img = Img;
    }

    public float getMult() {
        return Mult;
    }

    public void setMult(float Mult) {
        this.Mult = Mult;
    }

    public float getUndCsm() {
        return UndCsm;
    }

    public void setUndCsm(float UndCsm) {
        this.UndCsm = UndCsm;
    }

    public float getUndCom() {
        return UndCom;
    }

    public void setUndCom(float UndCom) {
        this.UndCom = UndCom;
    }

    public float getUndLog() {
        return UndLog;
    }

    public void setUndLog(float UndLog) {
        this.UndLog = UndLog;
    }

    public float getUndAlm() {
        return UndAlm;
    }

    public void setUndAlm(float UndAlm) {
        this.UndAlm = UndAlm;
    }

    public String getAgAlm() {
        return AgAlm;
    }

    public void setAgAlm(String AgAlm) {
        this.AgAlm = AgAlm;
    }

    public String getAgBas() {
        return AgBas;
    }

    public void setAgBas(String AgBas) {
        this.AgBas = AgBas;
    }

    public String getAgLog() {
        return AgLog;
    }

    public void setAgLog(String AgLog) {
        this.AgLog = AgLog;
    }

    public String getAgCom() {
        return AgCom;
    }

    public void setAgCom(String AgCom) {
        this.AgCom = AgCom;
    }

    public String getAgCsm() {
        return AgCsm;
    }

    public void setAgCsm(String AgCsm) {
        this.AgCsm = AgCsm;
    }

    public int getSinTRZ() {
        return SinTRZ;
    }

    public void setSinTRZ(int SinTRZ) {
        this.SinTRZ = SinTRZ;
    }

    public int getNumLin() {
        return NumLin;
    }

    public void setNumLin(int NumLin) {
        this.NumLin = NumLin;
    }

}
