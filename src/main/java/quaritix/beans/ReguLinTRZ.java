/*
 * Holds one record as a serializable bean whose getters and setters only read and write fields,
 * with no logic. The two constructors differ only in whether DeciCan, NomAgru, Agru and Resto are
 * supplied; the shorter one leaves them at 0, null, 0.0f and 0.0f.
 */
package quaritix.beans;

import java.io.Serializable;

/**
 * Fields start with a capital letter while accessors follow getX and setX. JavaBeans introspection
 * therefore names the properties codigo, linea, num and so on, whereas code that reads fields by
 * reflection sees Codigo, Linea and Num.
 */
public class ReguLinTRZ implements Serializable {
    
    /**
     * Fixed explicit id: fields added later read back as defaults from older serialized data, but
     * a changed field type makes that data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int Codigo;
    private int Linea;
    private int Num;
    private float Unidades;
    private float Sin;
    private float Can;
    private String Lote;
    /**
     * All four Fec fields are plain Strings, stored and returned exactly as passed, with no
     * parsing or format check.
     */
    private String FecCad;
    private String FecCon;
    private String FecEnv;
    private String FecFab;
    private int DeciCan;
    private String NomAgru;
    private float Agru;
    private float Resto;

    public ReguLinTRZ() {

    }
    
    /**
     * Sets all 15 fields. The parameter nomAgru is lower-case, unlike the rest, but still assigns
     * NomAgru. Unidades, Sin and Can are three consecutive floats, so swapping them compiles
     * silently.
     */
    public ReguLinTRZ(int Codigo, int Linea, int Num, float Unidades, float Sin, float Can, String Lote, String FecCad, String FecCon, String FecEnv, String FecFab, int DeciCan, String nomAgru, float Agru, float Resto) {
        this.Codigo = Codigo;
        this.Linea = Linea;
        this.Num = Num;
        this.Unidades = Unidades;
        this.Sin = Sin;
        this.Can = Can;
        this.Lote = Lote;
        this.FecCad = FecCad;
        this.FecCon = FecCon;
        this.FecEnv = FecEnv;
        this.FecFab = FecFab;
        this.DeciCan = DeciCan;
        this.NomAgru = nomAgru;
        this.Agru = Agru;
        this.Resto = Resto;
    }

    /**
     * Leaves DeciCan at 0, NomAgru at null, and Agru and Resto at 0.0f; those values must come
     * from the longer constructor or the setters.
     */
    public ReguLinTRZ(int Codigo, int Linea, int Num, float Unidades, float Sin, float Can, String Lote, String FecCad, String FecCon, String FecEnv, String FecFab) {
        this.Codigo = Codigo;
        this.Linea = Linea;
        this.Num = Num;
        this.Unidades = Unidades;
        this.Sin = Sin;
        this.Can = Can;
        this.Lote = Lote;
        this.FecCad = FecCad;
        this.FecCon = FecCon;
        this.FecEnv = FecEnv;
        this.FecFab = FecFab;
    }

    public int getCodigo() {
        return Codigo;
    }

    public void setCodigo(int Codigo) {
        this.Codigo = Codigo;
    }
        
    public int getLinea() {
        return Linea;
    }

    public void setLinea(int Linea) {
        this.Linea = Linea;
    }

    public int getNum() {
        return Num;
    }

    public void setNum(int Num) {
        this.Num = Num;
    }

    public float getUnidades() {
        return Unidades;
    }

    public void setUnidades(float Unidades) {
        this.Unidades = Unidades;
    }

    public float getSin() {
        return Sin;
    }

    public void setSin(float Sin) {
        this.Sin = Sin;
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

    /**
     * Returns 0 for objects made with the 11-argument constructor unless setDeciCan was called.
     */
    public int getDeciCan() {
        return DeciCan;
    }

    public void setDeciCan(int DeciCan) {
        this.DeciCan = DeciCan;
    }

    public String getNomAgru() {
        return NomAgru;
    }

    public void setNomAgru(String NomAgru) {
        this.NomAgru = NomAgru;
    }

    public float getAgru() {
        return Agru;
    }

    public void setAgru(float Agru) {
        this.Agru = Agru;
    }

    /**
     * Returns 0.0f for objects made with the 11-argument constructor unless setResto was called;
     * nothing here derives Resto from Agru or Can.
     */
    public float getResto() {
        return Resto;
    }

    public void setResto(float Resto) {
        this.Resto = Resto;
    }

}
