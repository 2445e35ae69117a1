/*
 * Holds one record as ten mutable fields that the only constructor fills in a single call and that
 * paired getters and setters then read or replace one at a time. It implements Serializable, and
 * every field is a primitive or a String, so an instance's state can go through Java
 * serialization. Nothing is checked or derived: any value passed, null strings included, is stored
 * and returned as given.
 */
package quaritix.beans;

import java.io.Serializable;

public class TmpRegistros implements Serializable {

    private int iTipo;
    private int iEjer;
    private String cSer;
    private int iCentro;
    private int iTerminal;
    /**
     * Stored as a float, so whole numbers above 16,777,216 are not all exact; for example,
     * 16,777,217 is kept as 16,777,216.
     */
    private float dDoc;
    private String cCodigo;
    private int iLin;
    private int iSubLin;
    private String cResgistro;

    /**
     * Arguments are positional, and several neighbouring ones share the type int, so swapping two
     * of them still compiles and stores the values in the wrong fields.
     */
    public TmpRegistros(int iTipo, int iEjer, String cSer, int iCentro, int iTerminal, float dDoc, String cCodigo, int iLin, int iSubLin, String cResgistro) {
        this.iTipo = iTipo;
        this.iEjer = iEjer;
        this.cSer = cSer;
        this.iCentro = iCentro;
        this.iTerminal = iTerminal;
        this.dDoc = dDoc;
        this.cCodigo = cCodigo;
        this.iLin = iLin;
        this.iSubLin = iSubLin;
        this.cResgistro = cResgistro;
    }

    public int getiTipo() {
        return iTipo;
    }

    public void setiTipo(int iTipo) {
        this.iTipo = iTipo;
    }

    public int getiEjer() {
        return iEjer;
    }

    public void setiEjer(int iEjer) {
        this.iEjer = iEjer;
    }

    public String getcSer() {
        return cSer;
    }

    public void setcSer(String cSer) {
        this.cSer = cSer;
    }

    public int getiCentro() {
        return iCentro;
    }

    public void setiCentro(int iCentro) {
        this.iCentro = iCentro;
    }

    public int getiTerminal() {
        return iTerminal;
    }

    public void setiTerminal(int iTerminal) {
        this.iTerminal = iTerminal;
    }

    public float getdDoc() {
        return dDoc;
    }

    public void setdDoc(float dDoc) {
        this.dDoc = dDoc;
    }

    public String getcCodigo() {
        return cCodigo;
    }

    public void setcCodigo(String cCodigo) {
        this.cCodigo = cCodigo;
    }

    public int getiLin() {
        return iLin;
    }

    public void setiLin(int iLin) {
        this.iLin = iLin;
    }

    public int getiSubLin() {
        return iSubLin;
    }

    public void setiSubLin(int iSubLin) {
        this.iSubLin = iSubLin;
    }

    public String getcResgistro() {
        return cResgistro;
    }

    public void setcResgistro(String cResgistro) {
        this.cResgistro = cResgistro;
    }
}
