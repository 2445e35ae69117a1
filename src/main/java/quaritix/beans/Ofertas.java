/*
 * Holds one record of fifty values as a mutable bean. The only constructor takes every value by
 * position and stores it unchanged, and each field then has a getter and a setter whose name drops
 * the one-letter type prefix, so cArt is read through getArt. No method validates, converts or
 * combines values. Whatever the caller passes, including null strings or negative numbers, comes
 * back exactly as given. The class has no static or shared state, so each instance stands alone.
 */
package quaritix.beans;

public class Ofertas {

    /**
     * The prefix on each field matches its declared type: i for int, c for String and d for float.
     * Accessor names strip that prefix, so two new fields that differ only in prefix would need
     * the same getter name and could not both follow the pattern.
     */
    private int iOrd;
    /**
     * There is no no-argument constructor, so every field is assigned once at construction. A
     * String field is null only when the caller passed null or a setter later stored it.
     */
    private String cArt;
    private int iPres;
    private int iDiv;
    private int iFam;
    private int iSub;
    private int iGru;
    private int iSecc;
    private int iFab;
    private int iMarca;
    private String cCli;
    private int iDE;
    private int iZon;
    private int iCanal;
    private int iEstab;
    private int iRutRep;
    private int iRutMov;
    private int iAge;
    private int iAgencia;
    private int iTipo;
    private int iNivel;
    /**
     * The three Fec strings are kept as raw text, and nothing here parses them or checks them
     * against each other. Any comparison or ordering between them happens wherever the values are
     * read.
     */
    private String cSiFec;
    private String cDeFec;
    private String cHaFec;
    private String cExc;
    private String cObs;
    private int iObsPres;
    /**
     * The d fields are 32-bit floats with about seven significant digits. For example, 1234567.89
     * is stored as 1234567.875, because near that size neighbouring float values are 0.125 apart.
     */
    private float dCan;
    private float dAdi;
    /**
     * The six Dto values are separate fields rather than an array. Adding a seventh means a new
     * field, a new constructor parameter at the right position, and a new getter and setter.
     */
    private float dDto1;
    private float dDto2;
    private float dDto3;
    private float dDto4;
    private float dDto5;
    private float dDto6;
    private int iRedo;
    /**
     * The six Pre values are independent floats, and nothing here ties them to the Dto fields or
     * to each other. A small decimal such as 0.1f is held as roughly 0.100000001, so exact
     * equality tests on these values can fail.
     */
    private float dPre1;
    private float dPre2;
    private float dPre3;
    private float dPre4;
    private float dPre5;
    private float dPre6;
    private int iTari;
    private String cUnico;
    private String cDesc;
    private int iApli;
    private int iCasca;
    private String cTipolo;
    private int iFide;
    private int iVend;

    /**
     * All fifty values are passed by position, and runs of same-typed parameters such as the five
     * Strings cSiFec to cObs or the six floats dDto1 to dDto6 will accept swapped arguments
     * without a compile error. An int passed where a float is expected also compiles, because Java
     * widens int to float, while the reverse does not.
     */
    public Ofertas(int iOrd, String cArt, int iPres, int iDiv, int iFam, int iSub, int iGru, int iSecc, int iFab,
            int iMarca, String cCli, int iDE, int iZon, int iCanal, int iEstab,
            int iRutRep, int iRutMov, int iAge, int iAgencia, int iTipo, int iNivel,
            String cSiFec, String cDeFec, String cHaFec, String cExc, String cObs,
            int iObsPres, float dCan, float dAdi, float dDto1, float dDto2, float dDto3,
            float dDto4, float dDto5, float dDto6, int iRedo, float dPre1, float dPre2,
            float dPre3, float dPre4, float dPre5, float dPre6, int iTari, String cUnico,
            String cDesc, int iApli, int iCasca, String cTipolo, int iFide, int iVend) {
        // Each assignment stores the argument as given, with no defaults substituted. String
        // fields share the caller's reference, which cannot alter the text because Java strings
        // are immutable.
        this.iOrd = iOrd;
        this.cArt = cArt;
        this.iPres = iPres;
        this.iDiv = iDiv;
        this.iFam = iFam;
        this.iSub = iSub;
        this.iGru = iGru;
        this.iSecc = iSecc;
        this.iFab = iFab;
        this.iMarca = iMarca;
        this.cCli = cCli;
        this.iDE = iDE;
        this.iZon = iZon;
        this.iCanal = iCanal;
        this.iEstab = iEstab;
        this.iRutRep = iRutRep;
        this.iRutMov = iRutMov;
        this.iAge = iAge;
        this.iAgencia = iAgencia;
        this.iTipo = iTipo;
        this.iNivel = iNivel;
        this.cSiFec = cSiFec;
        this.cDeFec = cDeFec;
        this.cHaFec = cHaFec;
        this.cExc = cExc;
        this.cObs = cObs;
        this.iObsPres = iObsPres;
        this.dCan = dCan;
        this.dAdi = dAdi;
        this.dDto1 = dDto1;
        this.dDto2 = dDto2;
        this.dDto3 = dDto3;
        this.dDto4 = dDto4;
        this.dDto5 = dDto5;
        this.dDto6 = dDto6;
        this.iRedo = iRedo;
        this.dPre1 = dPre1;
        this.dPre2 = dPre2;
        this.dPre3 = dPre3;
        this.dPre4 = dPre4;
        this.dPre5 = dPre5;
        this.dPre6 = dPre6;
        this.iTari = iTari;
        this.cUnico = cUnico;
        this.cDesc = cDesc;
        this.iApli = iApli;
        this.iCasca = iCasca;
        this.cTipolo = cTipolo;
        this.iFide = iFide;
        this.iVend = iVend;
    }

    /**
     * Getters return the current field value and setters overwrite it with no check. Nothing is
     * synchronized, so threads sharing one instance must coordinate outside this class.
     */
    public int getOrd() {
        return iOrd;
    }

    public void setOrd(int iOrd) {
        this.iOrd = iOrd;
    }

    /**
     * Introspection-based tools derive the property name from the accessor, not the field, so
     * getArt appears as "art" rather than "cArt".
     */
    public String getArt() {
        return cArt;
    }

    public void setArt(String cArt) {
        this.cArt = cArt;
    }

    public int getPres() {
        return iPres;
    }

    public void setPres(int iPres) {
        this.iPres = iPres;
    }

    public int getDiv() {
        return iDiv;
    }

    public void setDiv(int iDiv) {
        this.iDiv = iDiv;
    }

    public int getFam() {
        return iFam;
    }

    public void setFam(int iFam) {
        this.iFam = iFam;
    }

    public int getSub() {
        return iSub;
    }

    public void setSub(int iSub) {
        this.iSub = iSub;
    }

    public int getGru() {
        return iGru;
    }

    public void setGru(int iGru) {
        this.iGru = iGru;
    }

    public int getSecc() {
        return iSecc;
    }

    public void setSecc(int iSecc) {
        this.iSecc = iSecc;
    }

    public int getFab() {
        return iFab;
    }

    public void setFab(int iFab) {
        this.iFab = iFab;
    }

    public int getMarca() {
        return iMarca;
    }

    public void setMarca(int iMarca) {
        this.iMarca = iMarca;
    }

    public String getCli() {
        return cCli;
    }

    public void setCli(String cCli) {
        this.cCli = cCli;
    }

    /**
     * For getDE, java.beans.Introspector keeps the name as "DE", because its first two letters are
     * capitals, rather than lowering it to "dE".
     */
    public int getDE() {
        return iDE;
    }

    public void setDE(int iDE) {
        this.iDE = iDE;
    }

    public int getZon() {
        return iZon;
    }

    public void setZon(int iZon) {
        this.iZon = iZon;
    }

    public int getCanal() {
        return iCanal;
    }

    public void setCanal(int iCanal) {
        this.iCanal = iCanal;
    }

    public int getEstab() {
        return iEstab;
    }

    public void setEstab(int iEstab) {
        this.iEstab = iEstab;
    }

    public int getRutRep() {
        return iRutRep;
    }

    public void setRutRep(int iRutRep) {
        this.iRutRep = iRutRep;
    }

    public int getRutMov() {
        return iRutMov;
    }

    public void setRutMov(int iRutMov) {
        this.iRutMov = iRutMov;
    }

    public int getAge() {
        return iAge;
    }

    public void setAge(int iAge) {
        this.iAge = iAge;
    }

    public int getAgencia() {
        return iAgencia;
    }

    public void setAgencia(int iAgencia) {
        this.iAgencia = iAgencia;
    }

    public int getTipo() {
        return iTipo;
    }

    public void setTipo(int iTipo) {
        this.iTipo = iTipo;
    }

    public int getNivel() {
        return iNivel;
    }

    public void setNivel(int iNivel) {
        this.iNivel = iNivel;
    }

    /**
     * These setters accept any string, including null or empty, so a caller reading getSiFec,
     * getDeFec or getHaFec must handle both.
     */
    public String getSiFec() {
        return cSiFec;
    }

    public void setSiFec(String cSiFec) {
        this.cSiFec = cSiFec;
    }

    public String getDeFec() {
        return cDeFec;
    }

    public void setDeFec(String cDeFec) {
        this.cDeFec = cDeFec;
    }

    public String getHaFec() {
        return cHaFec;
    }

    public void setHaFec(String cHaFec) {
        this.cHaFec = cHaFec;
    }

    public String getExc() {
        return cExc;
    }

    public void setExc(String cExc) {
        this.cExc = cExc;
    }

    public String getObs() {
        return cObs;
    }

    public void setObs(String cObs) {
        this.cObs = cObs;
    }

    public int getObsPres() {
        return iObsPres;
    }

    public void setObsPres(int iObsPres) {
        this.iObsPres = iObsPres;
    }

    /**
     * Floats returned here and by getAdi keep their rounding. Summing many of them accumulates
     * error, for example ten additions of 0.1f give about 1.0000001, not 1.
     */
    public float getCan() {
        return dCan;
    }

    public void setCan(float dCan) {
        this.dCan = dCan;
    }

    public float getAdi() {
        return dAdi;
    }

    public void setAdi(float dAdi) {
        this.dAdi = dAdi;
    }

    /**
     * Each Dto getter and setter touches only its own field. Setting dDto1 leaves dDto2 to dDto6
     * unchanged, and no total is recalculated.
     */
    public float getDto1() {
        return dDto1;
    }

    public void setDto1(float dDto1) {
        this.dDto1 = dDto1;
    }

    public float getDto2() {
        return dDto2;
    }

    public void setDto2(float dDto2) {
        this.dDto2 = dDto2;
    }

    public float getDto3() {
        return dDto3;
    }

    public void setDto3(float dDto3) {
        this.dDto3 = dDto3;
    }

    public float getDto4() {
        return dDto4;
    }

    public void setDto4(float dDto4) {
        this.dDto4 = dDto4;
    }

    public float getDto5() {
        return dDto5;
    }

    public void setDto5(float dDto5) {
        this.dDto5 = dDto5;
    }

    public float getDto6() {
        return dDto6;
    }

    public void setDto6(float dDto6) {
        this.dDto6 = dDto6;
    }

    public int getRedo() {
        return iRedo;
    }

    public void setRedo(int iRedo) {
        this.iRedo = iRedo;
    }

    /**
     * The Pre accessors follow the same pattern: a setter replaces one value and every other field
     * stays as it was.
     */
    public float getPre1() {
        return dPre1;
    }

    public void setPre1(float dPre1) {
        this.dPre1 = dPre1;
    }

    public float getPre2() {
        return dPre2;
    }

    public void setPre2(float dPre2) {
        this.dPre2 = dPre2;
    }

    public float getPre3() {
        return dPre3;
    }

    public void setPre3(float dPre3) {
        this.dPre3 = dPre3;
    }

    public float getPre4() {
        return dPre4;
    }

    public void setPre4(float dPre4) {
        this.dPre4 = dPre4;
    }

    public float getPre5() {
        return dPre5;
    }

    public void setPre5(float dPre5) {
        this.dPre5 = dPre5;
    }

    public float getPre6() {
        return dPre6;
    }

    public void setPre6(float dPre6) {
        this.dPre6 = dPre6;
    }

    public int getTari() {
        return iTari;
    }

    public void setTari(int iTari) {
        this.iTari = iTari;
    }

    /**
     * getUnico, getDesc and getTipolo return the stored reference directly, which may be null if
     * null was passed to the constructor or a setter.
     */
    public String getUnico() {
        return cUnico;
    }

    public void setUnico(String cUnico) {
        this.cUnico = cUnico;
    }

    public String getDesc() {
        return cDesc;
    }

    public void setDesc(String cDesc) {
        this.cDesc = cDesc;
    }

    public int getApli() {
        return iApli;
    }

    public void setApli(int iApli) {
        this.iApli = iApli;
    }

    public int getCasca() {
        return iCasca;
    }

    public void setCasca(int iCasca) {
        this.iCasca = iCasca;
    }

    public String getTipolo() {
        return cTipolo;
    }

    public void setTipolo(String cTipolo) {
        this.cTipolo = cTipolo;
    }

    public int getFide() {
        return iFide;
    }

    public void setFide(int iFide) {
        this.iFide = iFide;
    }

    public int getVend() {
        return iVend;
    }

    /**
     * Like every setter here, setVend has no side effects beyond its own field.
     */
    public void setVend(int iVend) {
        this.iVend = iVend;
    }
}
