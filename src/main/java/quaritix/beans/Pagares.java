/*
 * Holds five values passed to a single constructor that requires all of them. Prefixed getters and
 * setters read and replace each value without checks.
 */
package quaritix.beans;

public class Pagares {
    private int iInd;
    private int iApunte;
    private String cPagare;
    private String cPagVto;
    /**
     * Stored as a 32-bit float, so 1234567.89 is held as 1234567.875, because float values near
     * that size are 0.125 apart.
     */
    private float dImp;

    public Pagares(int iInd, int iApunte, String cPagare, String cPagVto, float dImp) {
        this.iInd = iInd;
        this.iApunte = iApunte;
        this.cPagare = cPagare;
        this.cPagVto = cPagVto;
        this.dImp = dImp;
    }

    public int getiInd() {
        return iInd;
    }

    public void setiInd(int iInd) {
        this.iInd = iInd;
    }

    public int getiApunte() {
        return iApunte;
    }

    public void setiApunte(int iApunte) {
        this.iApunte = iApunte;
    }

    public String getcPagare() {
        return cPagare;
    }

    public void setcPagare(String cPagare) {
        this.cPagare = cPagare;
    }

    public String getcPagVto() {
        return cPagVto;
    }

    public void setcPagVto(String cPagVto) {
        this.cPagVto = cPagVto;
    }

    public float getdImp() {
        return dImp;
    }

    public void setdImp(float dImp) {
        this.dImp = dImp;
    }
}
