/*
 * Holds one header made of three ints plus a date and a time kept as separate strings. It is
 * either built empty and filled through the setters or built whole by the five-argument
 * constructor.
 */
package quaritix.beans;

import java.io.Serializable;

public class TrasCab implements Serializable {

    /**
     * Fixing serialVersionUID at 1 keeps streams written earlier readable after compatible field
     * changes; fields added later read back as 0 or null.
     */
    private static final long serialVersionUID = 1L;
    private int iNum;
    private String cFecha;
    private int iAlma;
    private int iAge;
    private String cHora;

    public TrasCab() {

    }

    public TrasCab(int iNum, String cFecha, int iAlma, int iAge, String cHora) {
        this.iNum = iNum;
        this.cFecha = cFecha;
        this.iAlma = iAlma;
        this.iAge = iAge;
        this.cHora = cHora;
    }

    public int getiNum() {
        return iNum;
    }

    public void setiNum(int iNum) {
        this.iNum = iNum;
    }

    public String getcFecha() {
        return cFecha;
    }

    public void setcFecha(String cFecha) {
        this.cFecha = cFecha;
    }

    public int getiAlma() {
        return iAlma;
    }

    public void setiAlma(int iAlma) {
        this.iAlma = iAlma;
    }

    public int getiAge() {
        return iAge;
    }

    public void setiAge(int iAge) {
        this.iAge = iAge;
    }

    public String getcHora() {
        return cHora;
    }

    public void setcHora(String cHora) {
        this.cHora = cHora;
    }

}
