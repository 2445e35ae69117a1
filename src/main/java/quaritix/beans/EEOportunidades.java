/*
 * Serializable bean of seventeen values, built only through one constructor that takes all of them
 * in declaration order, then read or replaced field by field. It declares no serialVersionUID, so
 * the JVM derives one from the class's shape. Adding, removing or retyping a field typically
 * changes that derived value, and streams written before then fail to deserialize with
 * InvalidClassException. All fields are ints, Strings or booleans, which serialize without extra
 * code.
 */
package quaritix.beans;

import java.io.Serializable;

public class EEOportunidades implements Serializable{

    private int iInd;
    private String cTipo;
    private int iID;
    private String cCliente;
    private int iDE;
    private String cArticulo;
    private int iPress;
    private int iLotProm;
    private String cAgru;
    /**
     * cDesdeFecha and cHastaFecha are plain Strings. Nothing here parses them, checks their format
     * or orders one against the other, so any text, including null, is stored.
     */
    private String cDesdeFecha;
    private String cHastaFecha;
    /**
     * cPermiteAnu and cMatado are Strings rather than booleans; the text the caller passes is kept
     * as is, and any comparison of it is left to callers.
     */
    private String cPermiteAnu;
    private String cMatado;
    private String cMess;
    private int iTipoLin;
    /**
     * lVisible and lAbrir are the only boolean fields; their getters use the is prefix, giving
     * islVisible and islAbrir.
     */
    private boolean lVisible;
    private boolean lAbrir;


    /**
     * Takes seventeen positional parameters, several of one type in a row (iPress then iLotProm as
     * two ints, then four Strings from cAgru to cPermiteAnu). Swapping two such neighbours
     * therefore compiles and stores each value in the other's field.
     */
    public EEOportunidades(int iInd, String cTipo, int iID, String cCliente, int iDE, String cArticulo, int iPress, int iLotProm, String cAgru, String cDesdeFecha, String cHastaFecha, String cPermiteAnu, String cMatado, String cMess, int iTipoLin, boolean lVisible, boolean lAbrir) {
        this.iInd = iInd;
        this.cTipo = cTipo;
        this.iID = iID;
        this.cCliente = cCliente;
        this.iDE = iDE;
        this.cArticulo = cArticulo;
        this.iPress = iPress;
        this.iLotProm = iLotProm;
        this.cAgru = cAgru;
        this.cDesdeFecha = cDesdeFecha;
        this.cHastaFecha = cHastaFecha;
        this.cPermiteAnu = cPermiteAnu;
        this.cMatado = cMatado;
        this.cMess = cMess;
        this.iTipoLin = iTipoLin;
        this.lVisible = lVisible;
        this.lAbrir = lAbrir;
    }

    public int getiInd() {
        return iInd;
    }

    public void setiInd(int iInd) {
        this.iInd = iInd;
    }

    public String getcTipo() {
        return cTipo;
    }

    public void setcTipo(String cTipo) {
        this.cTipo = cTipo;
    }

    public int getiID() {
        return iID;
    }

    public void setiID(int iID) {
        this.iID = iID;
    }

    public String getcCliente() {
        return cCliente;
    }

    public void setcCliente(String cCliente) {
        this.cCliente = cCliente;
    }

    public int getiDE() {
        return iDE;
    }

    public void setiDE(int iDE) {
        this.iDE = iDE;
    }

    public String getcArticulo() {
        return cArticulo;
    }

    public void setcArticulo(String cArticulo) {
        this.cArticulo = cArticulo;
    }

    public int getiPress() {
        return iPress;
    }

    public void setiPress(int iPress) {
        this.iPress = iPress;
    }

    public int getiLotProm() {
        return iLotProm;
    }

    public void setiLotProm(int iLotProm) {
        this.iLotProm = iLotProm;
    }

    public String getcAgru() {
        return cAgru;
    }

    public void setcAgru(String cAgru) {
        this.cAgru = cAgru;
    }

    public String getcDesdeFecha() {
        return cDesdeFecha;
    }

    public void setcDesdeFecha(String cDesdeFecha) {
        this.cDesdeFecha = cDesdeFecha;
    }

    public String getcHastaFecha() {
        return cHastaFecha;
    }

    public void setcHastaFecha(String cHastaFecha) {
        this.cHastaFecha = cHastaFecha;
    }

    public String getcPermiteAnu() {
        return cPermiteAnu;
    }

    public void setcPermiteAnu(String cPermiteAnu) {
        this.cPermiteAnu = cPermiteAnu;
    }

    public String getcMatado() {
        return cMatado;
    }

    public void setcMatado(String cMatado) {
        this.cMatado = cMatado;
    }

    public String getcMess() {
        return cMess;
    }

    public void setcMess(String cMess) {
        this.cMess = cMess;
    }

    public int getiTipoLin() {
        return iTipoLin;
    }

    public void setiTipoLin(int iTipoLin) {
        this.iTipoLin = iTipoLin;
    }

    /**
     * JavaBeans introspection reads islVisible as the boolean property lVisible, since the name
     * after is already starts in lowercase.
     */
    public boolean islVisible() {
        return lVisible;
    }

    public void setlVisible(boolean lVisible) {
        this.lVisible = lVisible;
    }

    public boolean islAbrir() {
        return lAbrir;
    }

    public void setlAbrir(boolean lAbrir) {
        this.lAbrir = lAbrir;
    }
}
