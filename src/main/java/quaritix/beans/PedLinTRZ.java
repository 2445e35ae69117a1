/*
 * Holds one record of 18 values (ints, floats and Strings) as a mutable object, filled through the
 * full constructor or through setters after the no-arg constructor. Accessors only store and
 * return values, with no checks or derived fields. Fields start with an uppercase letter while
 * most constructor and setter parameters are lowercase, and that case difference is what lets
 * plain assignments reach the fields.
 */
package quaritix.beans;

public class PedLinTRZ {
        private static final long serialVersionUID = 1L;
        private int iTrz_Ind;
        private String Ped;
        private int Eje;
        private String Ser;
        private int Cen;
        private int Ter;
        /**
         * Float fields here (Num, Unidades, Sin, Can) hold whole numbers exactly only up to
         * 16,777,216, and fractions only to the nearest binary value.
         */
        private float Num;
        private int inea;
        private int SubLinea;
        private int Numero;
        private float Unidades;
        private float Sin;
        private float Can;
        private String Lote;
        private String FecCad;
        private String FecCon;
        private String FecEnv;
        private String FecFab;

    /**
     * Leaves Strings null, ints 0 and floats 0.0f until the matching setters run.
     */
    public PedLinTRZ(){}

    /**
     * Most parameters differ from their fields only by case (ped vs Ped), so an assignment like
     * Ped = ped reaches the field without this. The parameters iTrz_Ind and inea share their
     * fields' exact names and therefore need this.
     */
    public PedLinTRZ(int iTrz_Ind, String ped, int eje, String ser, int cen, int ter, float num, int inea, int subLinea, int numero, float unidades, float sin, float can, String lote, String fecCad, String fecCon, String fecEnv, String fecFab) {
        this.iTrz_Ind = iTrz_Ind;
        Ped = ped;
        Eje = eje;
        Ser = ser;
        Cen = cen;
        Ter = ter;
        Num = num;
        // Without this. this line would assign the parameter inea to itself and leave the field at
        // 0.
        this.inea = inea;
        SubLinea = subLinea;
        Numero = numero;
        Unidades = unidades;
        Sin = sin;
        Can = can;
        Lote = lote;
        FecCad = fecCad;
        FecCon = fecCon;
        FecEnv = fecEnv;
        FecFab = fecFab;
    }

    public int getiTrz_Ind() {
        return iTrz_Ind;
    }

    public void setiTrz_Ind(int iTrz_Ind) {
        this.iTrz_Ind = iTrz_Ind;
    }

    public String getPed() {
        return Ped;
    }

    public void setPed(String ped) {
        Ped = ped;
    }

    public int getEje() {
        return Eje;
    }

    public void setEje(int eje) {
        Eje = eje;
    }

    public String getSer() {
        return Ser;
    }

    public void setSer(String ser) {
        Ser = ser;
    }

    public int getCen() {
        return Cen;
    }

    public void setCen(int cen) {
        Cen = cen;
    }

    public int getTer() {
        return Ter;
    }

    public void setTer(int ter) {
        Ter = ter;
    }

    public float getNum() {
        return Num;
    }

    public void setNum(float num) {
        Num = num;
    }

    /**
     * The field is named inea, so its accessors are getInea and setInea, not a name built from any
     * other spelling.
     */
    public int getInea() {
        return inea;
    }

    public void setInea(int inea) {
        this.inea = inea;
    }

    public int getSubLinea() {
        return SubLinea;
    }

    public void setSubLinea(int subLinea) {
        SubLinea = subLinea;
    }

    public int getNumero() {
        return Numero;
    }

    public void setNumero(int numero) {
        Numero = numero;
    }

    public float getUnidades() {
        return Unidades;
    }

    public void setUnidades(float unidades) {
        Unidades = unidades;
    }

    public float getSin() {
        return Sin;
    }

    public void setSin(float sin) {
        Sin = sin;
    }

    public float getCan() {
        return Can;
    }

    public void setCan(float can) {
        Can = can;
    }

    public String getLote() {
        return Lote;
    }

    public void setLote(String lote) {
        Lote = lote;
    }

    public String getFecCad() {
        return FecCad;
    }

    public void setFecCad(String fecCad) {
        FecCad = fecCad;
    }

    public String getFecCon() {
        return FecCon;
    }

    public void setFecCon(String fecCon) {
        FecCon = fecCon;
    }

    public String getFecEnv() {
        return FecEnv;
    }

    public void setFecEnv(String fecEnv) {
        FecEnv = fecEnv;
    }

    public String getFecFab() {
        return FecFab;
    }

    public void setFecFab(String fecFab) {
        FecFab = fecFab;
    }
}
