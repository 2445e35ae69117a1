/*
 * Holds two int codes, a name string and an Imagen string, with a getter and a setter for each; it
 * does not implement Serializable.
 */
package quaritix.beans;

public class Subfamilia {
    private int fiSFamCod;
    private int fiSSubfCod;
    private String fcSFNom;
    private String Imagen;

    public Subfamilia() {
    }

    /**
     * Leaves Imagen null; use the four-argument constructor or setImagen when an image value is
     * needed.
     */
    public Subfamilia(int fiSFamCod, int fiSSubfCod, String fcSFNom) {
        super();
        this.fiSFamCod = fiSFamCod;
        this.fiSSubfCod = fiSSubfCod;
        this.fcSFNom = fcSFNom;
    }

    public Subfamilia(int fiSFamCod, int fiSSubfCod, String fcSFNom, String Imagen) {
        super();
        this.fiSFamCod = fiSFamCod;
        this.fiSSubfCod = fiSSubfCod;
        this.fcSFNom = fcSFNom;
        this.Imagen = Imagen;
    }

    public int getFiSFamCod() {
        return fiSFamCod;
    }

    public void setFiSFamCod(int fiSFamCod) {
        this.fiSFamCod = fiSFamCod;
    }

    public int getFiSSubfCod() {
        return fiSSubfCod;
    }

    public void setFiSSubfCod(int fiSSubfCod) {
        this.fiSSubfCod = fiSSubfCod;
    }

    public String getFcSFNom() {
        return fcSFNom;
    }

    public void setFcSFNom(String fcSFNom) {
        this.fcSFNom = fcSFNom;
    }

    public String getImagen() {
        return Imagen;
    }

    public void setImagen(String Imagen) {
        this.Imagen = Imagen;
    }

    /**
     * Prints both codes and the name but not Imagen, so two instances that differ only in Imagen
     * print the same text; the name appears under the label fiSFNom.
     */
    @Override
    public String toString() {
        return "Subfamilia [fiSFamCod=" + fiSFamCod + ", fiSSubfCod=" + fiSSubfCod + ", fiSFNom=" + fcSFNom + "]";
    }
}
