/*
 * Holds one record of seventeen values. Four constructors fill different subsets of fields, and
 * any field a constructor skips keeps Java's default of 0 for ints or null for Strings. Plain
 * getters and setters expose every field, and their names keep the type prefix, as in getiInd and
 * getcCli.
 */
package quaritix.beans;

public class OrdRutas {
    private int iInd;
    private int iCodRuta;
    private int iOrd;
    private String cCli;
    private int iDE;
    private String cDias;
    private String cFreq;
    private String cDiaSem;
    private String cTurno;
    private String cSWVis;
    private String cFecha;
    private int iAgente;
    private String cNomF;
    private String cNomC;
    private String cNomInc;
    private String cDir;
    private String cPob;

    /**
     * Parameter order here differs from field declaration order: cNomF and cNomC come straight
     * after iDE and before cDias, and all three are Strings, so a swap compiles. This constructor
     * leaves cFecha null and iAgente 0.
     */
    public OrdRutas(int iInd, int iCodRuta, int iOrd, String cCli, int iDE, String cNomF, String cNomC, String cDias, String cFreq, String cDiaSem, String cTurno, String cSWVis, String cNomInc, String cDir, String cPob) {
        this.iInd = iInd;
        this.iCodRuta = iCodRuta;
        this.iOrd = iOrd;
        this.cCli = cCli;
        this.iDE = iDE;
        this.cNomF = cNomF;
        this.cNomC = cNomC;
        this.cDias = cDias;
        this.cFreq = cFreq;
        this.cDiaSem = cDiaSem;
        this.cTurno = cTurno;
        this.cSWVis = cSWVis;
        this.cNomInc = cNomInc;
        this.cDir = cDir;
        this.cPob = cPob;
    }

    /**
     * Parameters follow declaration order. cNomF, cNomC, cNomInc, cDir and cPob stay null unless a
     * setter fills them.
     */
    public OrdRutas(int iInd, int iCodRuta, int iOrd, String cCli, int iDE, String cDias, String cFreq, String cDiaSem, String cTurno, String cSWVis, String cFecha, int iAgente) {
        this.iInd = iInd;
        this.iCodRuta = iCodRuta;
        this.iOrd = iOrd;
        this.cCli = cCli;
        this.iDE = iDE;
        this.cDias = cDias;
        this.cFreq = cFreq;
        this.cDiaSem = cDiaSem;
        this.cTurno = cTurno;
        this.cSWVis = cSWVis;
        this.cFecha = cFecha;
        this.iAgente = iAgente;
    }

    /**
     * Only cDias and cFreq are set. The five int fields read 0 and the other ten Strings read
     * null.
     */
    public OrdRutas(String cDias, String cFreq) {
        this.cDias = cDias;
        this.cFreq = cFreq;
    }

    /**
     * Every field starts at 0 or null and holds only what later setters store.
     */
    public OrdRutas() {
    }

    /**
     * Because the prefix stays in the accessor name, introspection sees the property as "iInd",
     * matching the field name. This differs from the prefix-dropping convention used elsewhere in
     * this package.
     */
    public int getiInd() {
        return iInd;
    }

    public void setiInd(int iInd) {
        this.iInd = iInd;
    }

    public int getiCodRuta() {
        return iCodRuta;
    }

    public void setiCodRuta(int iCodRuta) {
        this.iCodRuta = iCodRuta;
    }

    public int getiOrd() {
        return iOrd;
    }

    public void setiOrd(int iOrd) {
        this.iOrd = iOrd;
    }

    public String getcCli() {
        return cCli;
    }

    public void setcCli(String cCli) {
        this.cCli = cCli;
    }

    public int getiDE() {
        return iDE;
    }

    public void setiDE(int iDE) {
        this.iDE = iDE;
    }

    public String getcNomF() {
        return cNomF;
    }

    public void setcNomF(String cNomF) {
        this.cNomF = cNomF;
    }

    public String getcNomC() {
        return cNomC;
    }

    public void setcNomC(String cNomC) {
        this.cNomC = cNomC;
    }

    public String getcDias() {
        return cDias;
    }

    public void setcDias(String cDias) {
        this.cDias = cDias;
    }

    public String getcFreq() {
        return cFreq;
    }

    public void setcFreq(String cFreq) {
        this.cFreq = cFreq;
    }

    public String getcDiaSem() {
        return cDiaSem;
    }

    public void setcDiaSem(String cDiaSem) {
        this.cDiaSem = cDiaSem;
    }

    public String getcTurno() {
        return cTurno;
    }

    public void setcTurno(String cTurno) {
        this.cTurno = cTurno;
    }

    public String getcSWVis() {
        return cSWVis;
    }

    public void setcSWVis(String cSWVis) {
        this.cSWVis = cSWVis;
    }

    /**
     * Returns null on instances made by the first, third or fourth constructor until setcFecha
     * runs.
     */
    public String getcFecha() {
        return cFecha;
    }

    public void setcFecha(String cFecha) {
        this.cFecha = cFecha;
    }

    /**
     * Returns 0 on instances made by any constructor except the second until setiAgente runs.
     */
    public int getiAgente() {
        return iAgente;
    }

    public void setiAgente(int iAgente) {
        this.iAgente = iAgente;
    }

    public String getcNomInc() {
        return cNomInc;
    }

    public void setcNomInc(String cNomInc) {
        this.cNomInc = cNomInc;
    }

    public String getcDir() {
        return cDir;
    }

    public void setcDir(String cDir) {
        this.cDir = cDir;
    }

    public String getcPob() {
        return cPob;
    }

    public void setcPob(String cPob) {
        this.cPob = cPob;
    }
}
