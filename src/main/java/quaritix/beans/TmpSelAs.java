/*
 * Carries four values that the constructor sets together and that only the setters change
 * afterwards, with no checks, so a null code is kept as it is.
 */
package quaritix.beans;

public class TmpSelAs {

    private int Ord;
    private String Cod;
    private int Pres;
    /**
     * A float, unlike the three other fields, so fractional amounts such as 2.5 fit.
     */
    private float Can;

    public TmpSelAs(int Ord, String Cod, int Pres, float Can) {
        this.Ord = Ord;
        this.Cod = Cod;
        this.Pres = Pres;
        this.Can = Can;
    }

    public int getOrd() {
        return Ord;
    }

    public void setOrd(int Ord) {
        this.Ord = Ord;
    }

    public String getCod() {
        return Cod;
    }

    public void setCod(String Cod) {
        this.Cod = Cod;
    }

    public int getPres() {
        return Pres;
    }

    public void setPres(int Pres) {
        this.Pres = Pres;
    }

    public float getCan() {
        return Can;
    }

    public void setCan(float Can) {
        this.Can = Can;
    }

}
