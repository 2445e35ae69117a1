/*
 * Holds one label line: index, article code and presentation, a label count, internal units, a
 * quantity, a lot, four dates, free text and an unformatted quantity. Both constructors fill every
 * field, except that the shorter one omits Otros and leaves it null until setOtros is called.
 * Values are stored as given, and the dates stay unparsed strings.
 */
package quaritix.beans;

public class TmpXml {
    
    private int Ind; //Indice
    private String Cod; //Articulo
    private int Pres; //Presentacion
    /**
     * An int count, so fractional label counts cannot be stored, unlike Und, Can and CanSin, which
     * are floats.
     */
    private int Num; //Numero Etiquetas
    private float Und; //Cantidad un (interno)
    private float Can; //Cantidad
    private String Lote; 
    private String FecCad; //Cadudidad
    private String FecCon; //Conservacion
    private String FecEnv; //Envasado
    private String FecFab; //Fabricacion
    /**
     * Kept alongside Can rather than derived from it, so the two can disagree if a caller sets
     * only one of them.
     */
    private float CanSin; //Cantidad Sin formateo en Kg/Cajas
    private String Otros; //Campo text libre

    /**
     * CanSin comes last in both constructors even though it is declared before Otros, so the
     * argument order here is FecFab, Otros, CanSin.
     */
    public TmpXml(int Ind, String Cod, int Pres, int Num, float Und, float Can, String Lote, String FecCad, String FecCon, String FecEnv, String FecFab, String Otros, float CanSin) {
        this.Ind = Ind;
        this.Cod = Cod;
        this.Pres = Pres;
        this.Num = Num;
        this.Und = Und;
        this.Can = Can;
        this.Lote = Lote;
        this.FecCad = FecCad;
        this.FecCon = FecCon;
        this.FecEnv = FecEnv;
        this.FecFab = FecFab;
        this.Otros = Otros;
        this.CanSin = CanSin;
    }

    /**
     * Skips only Otros, so calling getOtros on an object built this way returns null, not an empty
     * string.
     */
    public TmpXml(int Ind, String Cod, int Pres, int Num, float Und, float Can, String Lote, String FecCad, String FecCon, String FecEnv, String FecFab, float CanSin) {
        this.Ind = Ind;
        this.Cod = Cod;
        this.Pres = Pres;
        this.Num = Num;
        this.Und = Und;
        this.Can = Can;
        this.Lote = Lote;
        this.FecCad = FecCad;
        this.FecCon = FecCon;
        this.FecEnv = FecEnv;
        this.FecFab = FecFab;
        this.CanSin = CanSin;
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

    public int getNum() {
        return Num;
    }

    public void setNum(int Num) {
        this.Num = Num;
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

    public float getCanSin() {
        return CanSin;
    }

    public void setCanSin(float CanSin) {
        this.CanSin = CanSin;
    }

}
