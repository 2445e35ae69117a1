/*
 * Groups the fields of one traceability line, tying an article code and presentation to lot, date
 * and free-text data and to two quantities. An instance is either built empty and filled through
 * the setters or filled at once by the seventeen-argument constructor, and the getters return what
 * was stored without any conversion. The four date fields are plain strings, so no date format is
 * enforced or parsed here.
 */
package quaritix.beans;

/**
 * Registros de trazabilidad
 *
 */
public class TmpTRZ {

    private int Ind;  //Indice
    private int Lin; //Linea
    private int Sub; //Sublínea
    private int Ord; //Orden
    private String CodArt; //Articulo
    private int Press; //Presentacion
    private String Fea;
    private String Lote;
    private String FecCad;
    private String FecCon;
    private String FecEnv;
    private String FecFab;
    private String Otros;
    private String LoteInt;
    /**
     * Can is a float while Und is an int, so the two quantities are kept apart and nothing here
     * converts one into the other.
     */
    private float Can; //Cantidad
    private int Und; //Cantidad un (interno)
    /**
     * Stored as given; nothing in this class compares it with Can or Und.
     */
    private int SinMult; //Multiplo

    /**
     * Leaves every int at 0, the float quantity at 0.0 and every String at null until the setters
     * are called.
     */
    public TmpTRZ() {
    }

    /**
     * Parameters follow the field declaration order, and eight Strings run in a row from Fea to
     * LoteInt, so passing two of them swapped, such as FecCad and FecCon, compiles and goes
     * unnoticed.
     */
    public TmpTRZ(int Ind, int Lin, int Sub, int Ord, String CodArt, int Press, String Fea, String Lote, String FecCad, String FecCon, String FecEnv, String FecFab, String Otros, String LoteInt, float Can, int Und, int SinMult) {
        this.Ind = Ind;
        this.Lin = Lin;
        this.Sub = Sub;
        this.Ord = Ord;
        this.CodArt = CodArt;
        this.Press = Press;
        this.Fea = Fea;
        this.Lote = Lote;
        this.FecCad = FecCad;
        this.FecCon = FecCon;
        this.FecEnv = FecEnv;
        this.FecFab = FecFab;
        this.Otros = Otros;
        this.LoteInt = LoteInt;
        this.Can = Can;
        this.Und = Und;
        this.SinMult = SinMult;
    }

    public int getInd() {
        return Ind;
    }

    public void setInd(int Ind) {
        this.Ind = Ind;
    }

    public int getLin() {
        return Lin;
    }

    public void setLin(int Lin) {
        this.Lin = Lin;
    }

    public int getSub() {
        return Sub;
    }

    public void setSub(int Sub) {
        this.Sub = Sub;
    }

    public int getOrd() {
        return Ord;
    }

    public void setOrd(int Ord) {
        this.Ord = Ord;
    }

    public String getCodArt() {
        return CodArt;
    }

    public void setCodArt(String CodArt) {
        this.CodArt = CodArt;
    }

    public int getPress() {
        return Press;
    }

    public void setPress(int Press) {
        this.Press = Press;
    }

    public String getFea() {
        return Fea;
    }

    public void setFea(String Fea) {
        this.Fea = Fea;
    }

    public String getLote() {
        return Lote;
    }

    public void setLote(String Lote) {
        this.Lote = Lote;
    }

    public String getFecCad() {
        return FecCad;
    }

    public void setFecCad(String FecCad) {
        this.FecCad = FecCad;
    }

    public String getFecCon() {
        return FecCon;
    }

    public void setFecCon(String FecCon) {
        this.FecCon = FecCon;
    }

    public String getFecEnv() {
        return FecEnv;
    }

    public void setFecEnv(String FecEnv) {
        this.FecEnv = FecEnv;
    }

    public String getFecFab() {
        return FecFab;
    }

    public void setFecFab(String FecFab) {
        this.FecFab = FecFab;
    }

    public String getOtros() {
        return Otros;
    }

    public void setOtros(String Otros) {
        this.Otros = Otros;
    }

    public String getLoteInt() {
        return LoteInt;
    }

    public void setLoteInt(String LoteInt) {
        this.LoteInt = LoteInt;
    }

    public float getCan() {
        return Can;
    }

    public void setCan(float Can) {
        this.Can = Can;
    }

    public int getUnd() {
        return Und;
    }

    public void setUnd(int Und) {
        this.Und = Und;
    }

    public int getSinMult() {
        return SinMult;
    }

    public void setSinMult(int SinMult) {
        this.SinMult = SinMult;
    }

}
