package quaritix.beans;

/**
 * Clase spn para cargar una etiqueta en el spn y un valor.
 *
 */
public class ListadoSimple {
    /**
     * Not Serializable, unlike most beans in this package, so it cannot go through Java
     * serialization as is.
     */
    private int iInd;
    private String cSimple;

    public ListadoSimple(int iInd, String cSimple) {
        this.iInd = iInd;
        this.cSimple = cSimple;
    }

    public int getiInd() {
        return iInd;
    }

    public void setiInd(int iInd) {
        this.iInd = iInd;
    }

    public String getcSimple() {
        return cSimple;
    }

    public void setcSimple(String cSimple) {
        this.cSimple = cSimple;
    }

}
