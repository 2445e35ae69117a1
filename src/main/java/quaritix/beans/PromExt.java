/*
 * Holds one flat record of 35 values (ints, strings and floats), all set at once through the
 * constructor and then read or replaced one at a time through matching getters and setters.
 * Nothing is derived, checked or shared between fields, so each accessor touches only its own
 * field and the order of calls never matters. Unlike the other two beans in this package, the
 * class does not implement Serializable.
 */
package quaritix.beans;

public class PromExt {

    /**
     * Field names begin with a capital letter, and each accessor appends the name unchanged, so
     * field Ind is paired with getInd and setInd.
     */
    private int Ind;
    private String Art;
    private int Pres;
    private int Div;
    private int Fam;
    private int Sub;
    private int Gru;
    private int Secc;
    private int Fab;
    private int Marca;
    /**
     * Cli is a String among int neighbours, so it can be null and keeps any text as given,
     * including leading zeros that an int would drop.
     */
    private String Cli;
    private int DE;
    private int Zon;
    private int Estab;
    private int Canal;
    /**
     * SiFec, DeFec and HaFec are kept as raw strings; nothing here parses or validates them, so
     * whatever format the caller passes is stored and returned unchanged.
     */
    private String SiFec;
    private String DeFec;
    private String HaFec;
    private int Tipo;
    /**
     * Val, Can1 and Can2 are float, which keeps about seven significant digits: passing 1234567.89
     * stores 1234567.875, and getVal returns that value.
     */
    private float Val;
    private float Can1;
    private float Can2;
    private String Unico;
    private int Nivel;
    private String ApliF;
    private String Obs;
    private int ObsPres;
    private int Age;
    private int Agencia;
    private String Desc;
    private int RutRep;
    private int RutMov;
    private String Tipolo;
    private int Fide;
    private int Vend;

    /**
     * Arguments are copied into fields strictly by position, 35 of them in field-list order, with
     * no checks and nulls accepted. Many neighbouring parameters share a type (div, fam, sub and
     * gru are all int), so two swapped arguments still compile and land silently in the wrong
     * fields. There is no no-argument constructor, so every instance must be built with all
     * values.
     */
    public PromExt(int ind, String art, int pres, int div, int fam, int sub, int gru, int secc, int fab, int marca,
                   String cli, int DE, int zon, int estab, int canal, String siFec, String deFec, String haFec,
                   int tipo, float val, float can1, float can2, String unico, int nivel, String apliF, String obs,
                   int obsPres, int age, int agencia, String desc, int rutRep, int rutMov, String tipolo, int fide, int vend) {
        this.Ind = ind;
        this.Art = art;
        this.Pres = pres;
        this.Div = div;
        this.Fam = fam;
        this.Sub = sub;
        this.Gru = gru;
        this.Secc = secc;
        this.Fab = fab;
        this.Marca = marca;
        this.Cli = cli;
        // Parameter DE has the same name as the field, so the this. prefix is what reaches the
        // field; without it the parameter would be assigned to itself and the field would stay 0.
        this.DE = DE;
        this.Zon = zon;
        this.Estab = estab;
        this.Canal = canal;
        this.SiFec = siFec;
        this.DeFec = deFec;
        this.HaFec = haFec;
        this.Tipo = tipo;
        this.Val = val;
        this.Can1 = can1;
        this.Can2 = can2;
        this.Unico = unico;
        this.Nivel = nivel;
        this.ApliF = apliF;
        this.Obs = obs;
        this.ObsPres = obsPres;
        this.Age = age;
        this.Agencia = agencia;
        this.Desc = desc;
        this.RutRep = rutRep;
        this.RutMov = rutMov;
        this.Tipolo = tipolo;
        this.Fide = fide;
        this.Vend = vend;
    }

    public int getInd() {
        return Ind;
    }

    /**
     * Setters replace a single field with no validation, and no other field depends on it.
     */
    public void setInd(int ind) {
        Ind = ind;
    }

    public String getArt() {
        return Art;
    }

    public void setArt(String art) {
        Art = art;
    }

    public int getPres() {
        return Pres;
    }

    public void setPres(int pres) {
        Pres = pres;
    }

    public int getDiv() {
        return Div;
    }

    public void setDiv(int div) {
        Div = div;
    }

    public int getFam() {
        return Fam;
    }

    public void setFam(int fam) {
        Fam = fam;
    }

    public int getSub() {
        return Sub;
    }

    public void setSub(int sub) {
        Sub = sub;
    }

    public int getGru() {
        return Gru;
    }

    public void setGru(int gru) {
        Gru = gru;
    }

    public int getSecc() {
        return Secc;
    }

    public void setSecc(int secc) {
        Secc = secc;
    }

    public int getFab() {
        return Fab;
    }

    public void setFab(int fab) {
        Fab = fab;
    }

    public int getMarca() {
        return Marca;
    }

    public void setMarca(int marca) {
        Marca = marca;
    }

    public String getCli() {
        return Cli;
    }

    public void setCli(String cli) {
        Cli = cli;
    }

    /**
     * The accessor keeps the all-capital field name, so the pair is getDE and setDE.
     */
    public int getDE() {
        return DE;
    }

    public void setDE(int DE) {
        this.DE = DE;
    }

    public int getZon() {
        return Zon;
    }

    public void setZon(int zon) {
        Zon = zon;
    }

    public int getEstab() {
        return Estab;
    }

    public void setEstab(int estab) {
        Estab = estab;
    }

    public int getCanal() {
        return Canal;
    }

    public void setCanal(int canal) {
        Canal = canal;
    }

    public String getSiFec() {
        return SiFec;
    }

    public void setSiFec(String siFec) {
        SiFec = siFec;
    }

    public String getDeFec() {
        return DeFec;
    }

    public void setDeFec(String deFec) {
        DeFec = deFec;
    }

    public String getHaFec() {
        return HaFec;
    }

    public void setHaFec(String haFec) {
        HaFec = haFec;
    }

    public int getTipo() {
        return Tipo;
    }

    public void setTipo(int tipo) {
        Tipo = tipo;
    }

    /**
     * Returns the stored float as is, with no rounding or scaling on the way out.
     */
    public float getVal() {
        return Val;
    }

    public void setVal(float val) {
        Val = val;
    }

    public float getCan1() {
        return Can1;
    }

    public void setCan1(float can1) {
        Can1 = can1;
    }

    public float getCan2() {
        return Can2;
    }

    public void setCan2(float can2) {
        Can2 = can2;
    }

    public String getUnico() {
        return Unico;
    }

    public void setUnico(String unico) {
        Unico = unico;
    }

    public int getNivel() {
        return Nivel;
    }

    public void setNivel(int nivel) {
        Nivel = nivel;
    }

    public String getApliF() {
        return ApliF;
    }

    public void setApliF(String apliF) {
        ApliF = apliF;
    }

    public String getObs() {
        return Obs;
    }

    public void setObs(String obs) {
        Obs = obs;
    }

    /**
     * ObsPres is an int kept apart from the Obs string; nothing links the two, so setting one
     * leaves the other unchanged.
     */
    public int getObsPres() {
        return ObsPres;
    }

    public void setObsPres(int obsPres) {
        ObsPres = obsPres;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        Age = age;
    }

    public int getAgencia() {
        return Agencia;
    }

    public void setAgencia(int agencia) {
        Agencia = agencia;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public int getRutRep() {
        return RutRep;
    }

    public void setRutRep(int rutRep) {
        RutRep = rutRep;
    }

    public int getRutMov() {
        return RutMov;
    }

    public void setRutMov(int rutMov) {
        RutMov = rutMov;
    }

    public String getTipolo() {
        return Tipolo;
    }

    public void setTipolo(String tipolo) {
        Tipolo = tipolo;
    }

    public int getFide() {
        return Fide;
    }

    public void setFide(int fide) {
        Fide = fide;
    }

    /**
     * Vend is the constructor's last argument, so callers passing all 35 values must put it at the
     * end.
     */
    public int getVend() {
        return Vend;
    }

    public void setVend(int vend) {
        Vend = vend;
    }

}
