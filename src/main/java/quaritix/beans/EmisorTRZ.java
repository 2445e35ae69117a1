/*
 * Serializable bean of eighteen values: an int id, Codigo with the int Prese, lot and four date
 * Strings, three float quantities and the DeciCan, Agru, Resto and NomAgruLog group. Two
 * constructors fill either all eighteen fields or the first fourteen, and plain accessors read or
 * replace each one. Dates stay as the Strings passed, with no parsing or ordering checks. Floats
 * are stored without any rounding to DeciCan.
 */
package quaritix.beans;

import java.io.Serializable;

public class EmisorTRZ implements Serializable {

    /**
     * A fixed serialVersionUID keeps the stream identifier stable when fields change. Java
     * deserialization then does not reject a stream on UID grounds alone, and fields absent from
     * that stream read as their defaults.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String Codigo;
    private int Prese;
    private String Lote;
    /**
     * FecCad, FecCon, FecEnv and FecFab are Strings; nothing here parses them or compares one with
     * another.
     */
    private String FecCad;
    private String FecCon;
    private String FecEnv;
    private String FecFab;
    private String Otros;
    /**
     * dUnd, dSin and dCan are independent floats; no constructor or setter computes one from the
     * others.
     */
    private float dUnd;
    private float dSin;
    private float dCan;
    private String LoteInt;
    private String Alta;
    /**
     * DeciCan, Agru, Resto and NomAgruLog are set only by the 18-argument constructor or their
     * setters; the 14-argument constructor leaves them at 0, 0.0f, 0.0f and null.
     */
    private int DeciCan;
    private float Agru;
    private float Resto;
    private String NomAgruLog;

    public EmisorTRZ() {
    }

    /**
     * The capitalised fields are assigned without this because their parameters are spelled in
     * lowercase (codigo for Codigo), and Java names are case-sensitive. Renaming a parameter to
     * exactly match its field would make that line assign the parameter to itself.
     */
    public EmisorTRZ(int id, String codigo, int prese, String lote, String fecCad, String fecCon, String fecEnv, String fecFab, String otros, float dUnd, float dSin, float dCan, String loteInt, String alta, int deciCan, float agru, float resto, String nomAgruLog) {
        this.id = id;
        Codigo = codigo;
        Prese = prese;
        Lote = lote;
        FecCad = fecCad;
        FecCon = fecCon;
        FecEnv = fecEnv;
        FecFab = fecFab;
        Otros = otros;
        this.dUnd = dUnd;
        this.dSin = dSin;
        this.dCan = dCan;
        LoteInt = loteInt;
        Alta = alta;
        DeciCan = deciCan;
        Agru = agru;
        Resto = resto;
        NomAgruLog = nomAgruLog;
    }

    /**
     * Takes the first fourteen fields in the same order as the full constructor, so a call can be
     * extended to the full form by appending the last four values.
     */
    public EmisorTRZ(int id, String codigo, int prese, String lote, String fecCad, String fecCon, String fecEnv, String fecFab, String otros, float dUnd, float dSin, float dCan, String loteInt, String alta) {
        this.id = id;
        Codigo = codigo;
        Prese = prese;
        Lote = lote;
        FecCad = fecCad;
        FecCon = fecCon;
        FecEnv = fecEnv;
        FecFab = fecFab;
        Otros = otros;
        this.dUnd = dUnd;
        this.dSin = dSin;
        this.dCan = dCan;
        LoteInt = loteInt;
        Alta = alta;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }

    public int getPrese() {
        return Prese;
    }

    public void setPrese(int prese) {
        Prese = prese;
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

    public String getOtros() {
        return Otros;
    }

    public void setOtros(String otros) {
        Otros = otros;
    }

    public float getdUnd() {
        return dUnd;
    }

    public void setdUnd(float dUnd) {
        this.dUnd = dUnd;
    }

    public float getdSin() {
        return dSin;
    }

    public void setdSin(float dSin) {
        this.dSin = dSin;
    }

    public float getdCan() {
        return dCan;
    }

    public void setdCan(float dCan) {
        this.dCan = dCan;
    }

    public String getLoteInt() {
        return LoteInt;
    }

    public void setLoteInt(String loteInt) {
        LoteInt = loteInt;
    }

    public String getAlta() {
        return Alta;
    }

    public void setAlta(String alta) {
        Alta = alta;
    }

    public int getDeciCan() {
        return DeciCan;
    }

    public void setDeciCan(int deciCan) {
        DeciCan = deciCan;
    }

    /**
     * Agru and Resto are floats, so fractional values are kept; the setters apply no rounding.
     */
    public float getAgru() {
        return Agru;
    }

    public void setAgru(float agru) {
        Agru = agru;
    }

    public float getResto() {
        return Resto;
    }

    public void setResto(float resto) {
        Resto = resto;
    }

    public String getNomAgruLog() {
        return NomAgruLog;
    }

    public void setNomAgruLog(String nomAgruLog) {
        NomAgruLog = nomAgruLog;
    }

}
