/*
 * Mutable bean for five values: an int _idBarr, three Strings and an int fiBarrPrese. The
 * no-argument constructor leaves them at 0 and null, and the full constructor sets all five.
 */
package quaritix.beans;

public class CodBarr {

    private int _idBarr;
    private String fcBarrCod;
    private String fcBarrArt;
    private int fiBarrPrese;
    private String fcBarrTip;

    public CodBarr() {
    }

    /**
     * The parameter _id fills the field _idBarr; set_idBarr also takes a parameter named _id, so
     * neither name matches the field it writes.
     */
    public CodBarr(int _id, String fcBarrCod, String fcBarrArt, int fiBarrPrese, String fcBarrTip) {
        this._idBarr = _id;
        this.fcBarrCod = fcBarrCod;
        this.fcBarrArt = fcBarrArt;
        this.fiBarrPrese = fiBarrPrese;
        this.fcBarrTip = fcBarrTip;
    }

    public int get_idBarr() {
        return _idBarr;
    }

    public void set_idBarr(int _id) {
        this._idBarr = _id;
    }

    public String getFcBarrCod() {
        return fcBarrCod;
    }

    public void setFcBarrCod(String fcBarrCod) {
        this.fcBarrCod = fcBarrCod;
    }

    public String getFcBarrArt() {
        return fcBarrArt;
    }

    public void setFcBarrArt(String fcBarrArt) {
        this.fcBarrArt = fcBarrArt;
    }

    public int getFiBarrPrese() {
        return fiBarrPrese;
    }

    public void setFiBarrPrese(int fiBarrPrese) {
        this.fiBarrPrese = fiBarrPrese;
    }

    public String getFcBarrTip() {
        return fcBarrTip;
    }

    public void setFcBarrTip(String fcBarrTip) {
        this.fcBarrTip = fcBarrTip;
    }
}
