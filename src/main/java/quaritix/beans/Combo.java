/*
 * Serializable pair of two Strings, Cod and Nom, built only through the two-argument constructor
 * and read or replaced afterwards.
 */
package quaritix.beans;

import java.io.Serializable;

public class Combo implements Serializable {
    private String Cod;
    private String Nom;

    public Combo(String cod, String nom) {
        Cod = cod;
        Nom = nom;
    }

    public String getCod() {
        return Cod;
    }

    public void setCod(String cod) {
        Cod = cod;
    }

    public String getNom() {
        return Nom;
    }

    public void setNom(String nom) {
        Nom = nom;
    }

    /**
     * Formats as Combo{Cod='A1', Nom='x'} for those values; a null field prints as the text null
     * inside the quotes.
     */
    @Override
    public String toString() {
        return "Combo{" +
                "Cod='" + Cod + '\'' +
                ", Nom='" + Nom + '\'' +
                '}';
    }


}
