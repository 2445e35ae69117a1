/*
 * Holds an id, two other ints and five strings. Its two constructors fill different subsets of
 * these, so which getters return meaningful values depends on how the instance was built.
 */
package quaritix.beans;

public class Sugeridos {

    private int _id;
    private int iTab;
    private String cArt;
    private int iPress;
    private String cExc;
    private String cImagen;
    private String cNom;
    private String cRes;

	public Sugeridos() {
    }

    /**
     * Sets cArt, iPress, cNom, cRes and cImagen. _id and iTab stay 0, and cExc stays null.
     */
    public Sugeridos(String cArt, int iPress, String cNom, String cRes, String cImagen) {
        this.cArt=cArt;
        this.iPress=iPress;
        this.cNom=cNom;
        this.cRes=cRes;
        this.cImagen=cImagen;
    }

    /**
     * Sets _id, iTab, cArt, iPress, cExc and cImagen but leaves cNom and cRes null. cImagen is the
     * last parameter here, as in the five-argument form, while the other parameters come in a
     * different order.
     */
    public Sugeridos(int id, int iTab, String cArt, int iPress, String cExc, String cImagen) {
        this._id=id;
        this.iTab=iTab;
        this.cArt=cArt;
        this.iPress=iPress;
        this.cExc=cExc;
        this.cImagen=cImagen;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int id) {
        this._id = id;
    }

    public int getiTab() {
        return iTab;
    }

    public void setiTab(int iTab) {
        this.iTab = iTab;
    }

    public String getcArt() {
        return cArt;
    }

    public void setcArt(String cArt) {
        this.cArt = cArt;
    }

    public int getiPress() {
        return iPress;
    }

    public void setiPress(int iPress) {
        this.iPress = iPress;
    }

    public String getcExc() {
        return cExc;
    }

    public void setcExc(String cExc) {
        this.cExc = cExc;
    }

    public String getcImagen() {
        return cImagen;
    }

    public void setcImagen(String cImagen) {
        this.cImagen = cImagen;
    }

    public String getcNom() {
        return cNom;
    }

    public void setcNom(String cNom) {
        this.cNom = cNom;
    }
    public String getcRes() {
        return cRes;
    }

    public void setcRes(String cRes) {
        this.cRes = cRes;
    }
 	  
}
