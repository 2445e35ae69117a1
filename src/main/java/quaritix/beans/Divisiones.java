/*
 * Mutable pair of an int fiDivCod and a String fcInlNom; the no-argument constructor leaves them
 * at 0 and null.
 */
package quaritix.beans;

public class Divisiones {
    private int fiDivCod;
    private String fcInlNom;

    public Divisiones() {
    }

    public Divisiones(int fiDivCod, String fcInlNom) {
        this.fiDivCod = fiDivCod;
        this.fcInlNom = fcInlNom;
    }

    public int getFiDivCod() {
        return fiDivCod;
    }

    public void setFiDivCod(int fiDivCod) {
        this.fiDivCod = fiDivCod;
    }

    public String getFcInlNom() {
        return fcInlNom;
    }

    public void setFcInlNom(String fcInlNom) {
        this.fcInlNom = fcInlNom;
    }

    /**
     * Produces fiDivCod=3, fcInlNom=abc for those values; a null fcInlNom prints as null.
     */
    @Override
    public String toString() {
        return "fiDivCod=" + fiDivCod + ", fcInlNom=" + fcInlNom;
    }
}
