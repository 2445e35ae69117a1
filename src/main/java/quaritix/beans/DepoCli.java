/*
 * Mutable bean of seventeen fields that its constructors fill in different subsets, so which
 * values are meaningful depends on the constructor a caller used. Fields a constructor does not
 * take keep Java defaults: 0 for ints, 0.0f for floats and null for Strings. Accessors read and
 * write single fields without checks or conversion. Nothing here relates dCan, dCanAnt and
 * iRegularizado to each other, or applies iDeciCan and iDeciPre to dCan or dFia.
 */
package quaritix.beans;

public class DepoCli {

    private int _id;
    private String cCli;
    private int iDE;
    private String cArt;
    private int iPress;
    private String cNom;
    private float dCan;
    private float dFia;
    private float dCanAnt;
    private int iRegularizado;
    private String cFecMov;
    private int iEnviado;
    private int iAge;
    private int iDepInventario;

    /**
     * Accessors for iDepInventario sit among the field declarations; Java allows members in any
     * order, so moving them changes nothing.
     */
    public int getiDepInventario() {
        return iDepInventario;
    }

    public void setiDepInventario(int iDepInventario) {
        this.iDepInventario = iDepInventario;
    }

    /**
     * cImagen, iDeciCan and iDeciPre are filled only by the two constructors that start with cArt;
     * the no-argument, 8-argument id and 14-argument constructors leave them null and 0.
     */
    private String cImagen;
    private int iDeciCan;
    private int iDeciPre;

    /**
     * Leaves every field at its default, for callers that fill the bean through setters.
     */
    public DepoCli() {
    }

    /**
     * Sets the fourteen fields declared up to iDepInventario; cImagen stays null, and iDeciCan and
     * iDeciPre stay 0.
     */
    public DepoCli(int _id, String cCli, int iDE, String cArt, int iPress, String cNom, float dCan, float dFia, float dCanAnt, int iRegularizado, String cFecMov, int iEnviado, int iAge, int iDepInventario) {
        this._id = _id;
        this.cCli = cCli;
        this.iDE = iDE;
        this.cArt = cArt;
        this.iPress = iPress;
        this.cNom = cNom;
        this.dCan = dCan;
        this.dFia = dFia;
        this.dCanAnt = dCanAnt;
        this.iRegularizado = iRegularizado;
        this.cFecMov = cFecMov;
        this.iEnviado = iEnviado;
        this.iAge = iAge;
        this.iDepInventario = iDepInventario;
    }

    /**
     * Sets only the first eight fields; dCanAnt, iRegularizado and every later field stay 0 or
     * null. The compiler tells it apart from the 8-argument constructor below by the first
     * parameter: an int here and a String there.
     */
    public DepoCli(int _id, String cCli, int iDE, String cArt, int iPress, String cNom, float dCan, float dFia) {
        this._id = _id;
        this.cCli = cCli;
        this.iDE = iDE;
        this.cArt = cArt;
        this.iPress = iPress;
        this.cNom = cNom;
        this.dCan = dCan;
        this.dFia = dFia;
    }

    /**
     * Starts at cArt, so _id stays 0 and cCli stays null; dCanAnt, iRegularizado, cFecMov and
     * iEnviado also stay at their defaults.
     */
    public DepoCli(String cArt, int iPress, String cNom, float dCan, float dFia, String cImagen, int iDeciCan, int iDeciPre) {
        this.cArt = cArt;
        this.iPress = iPress;
        this.cNom = cNom;
        this.dCan = dCan;
        this.dFia = dFia;
        this.cImagen = cImagen;
        this.iDeciCan = iDeciCan;
        this.iDeciPre = iDeciPre;
    }

    /**
     * Same as the constructor above plus dCanAnt and iRegularizado; _id, cCli, iDE, cFecMov,
     * iEnviado, iAge and iDepInventario stay at their defaults.
     */
    public DepoCli(String cArt, int iPress, String cNom, float dCan, float dFia, String cImagen, int iDeciCan, int iDeciPre, float dCanAnt, int iRegularizado) {
        this.cArt = cArt;
        this.iPress = iPress;
        this.cNom = cNom;
        this.dCan = dCan;
        this.dFia = dFia;
        this.cImagen = cImagen;
        this.iDeciCan = iDeciCan;
        this.iDeciPre = iDeciPre;
        this.dCanAnt = dCanAnt;
        this.iRegularizado = iRegularizado;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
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

    public String getcNom() {
        return cNom;
    }

    public void setcNom(String cNom) {
        this.cNom = cNom;
    }

    public float getdCan() {
        return dCan;
    }

    public void setdCan(float dCan) {
        this.dCan = dCan;
    }

    public float getdFia() {
        return dFia;
    }

    public void setdFia(float dFia) {
        this.dFia = dFia;
    }


    /**
     * These accessors drop the c prefix that the other String accessors here keep, so JavaBeans
     * introspection names this property imagen.
     */
    public String getImagen() {
        return cImagen;
    }

    public void setImagen(String cImagen) {
        this.cImagen = cImagen;
    }


    public int getiDeciCan() {
        return iDeciCan;
    }

    public void setiDeciCan(int iDeciCan) {
        this.iDeciCan = iDeciCan;
    }

    public int getiDeciPre() {
        return iDeciPre;
    }

    public void setiDeciPre(int iDeciPre) {
        this.iDeciPre = iDeciPre;
    }

    public float getdCanAnt() {
        return dCanAnt;
    }

    public void setdCanAnt(float dCanAnt) {
        this.dCanAnt = dCanAnt;
    }

    public int getiRegularizado() {
        return iRegularizado;
    }

    public void setiRegularizado(int iRegularizado) {
        this.iRegularizado = iRegularizado;
    }

    public String getcFecMov() {
        return cFecMov;
    }

    public void setcFecMov(String cFecMov) {
        this.cFecMov = cFecMov;
    }

    public int getiEnviado() {
        return iEnviado;
    }

    public void setiEnviado(int iEnviado) {
        this.iEnviado = iEnviado;
    }

    public int getiAge() {
        return iAge;
    }

    public void setiAge(int iAge) {
        this.iAge = iAge;
    }
}
