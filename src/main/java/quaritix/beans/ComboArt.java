/*
 * Mutable holder for four Strings (Cod, Press, Nom and NomRes), all set by the one constructor and
 * read or replaced through plain accessors. Unlike Combo, it is not Serializable and has no
 * toString override.
 */
package quaritix.beans;

public class ComboArt {
    private String Cod;
    private String Press;
    private String Nom;
    private String NomRes;

    public ComboArt(String cod, String press, String nom, String nomRes) {
        Cod = cod;
        Press = press;
        Nom = nom;
        NomRes = nomRes;
    }

    public String getCod() {
        return Cod;
    }

    public void setCod(String cod) {
        Cod = cod;
    }

    public String getPress() {
        return Press;
    }

    public void setPress(String press) {
        Press = press;
    }

    public String getNom() {
        return Nom;
    }

    public void setNom(String nom) {
        Nom = nom;
    }

    public String getNomRes() {
        return NomRes;
    }

    public void setNomRes(String nomRes) {
        NomRes = nomRes;
    }
}
