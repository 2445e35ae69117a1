/*
 * Immutable holder for one carousel entry: every field is set once in the constructor and read
 * back through getters, and the adapter uses the image file name and the description text.
 */
package quaritix.carousel;

/**
 * Un artículo del carrusel: fichero de imagen, descripción, "código/presentación" y los nombres de
 * división, familia y subfamilia.
 */
public class CarouselDataItem {

    private final String imgPath;
    private final int iDocDate;
    private final String docText, docCodyPres, nomDivision, nomFamilia, nomSubFamilia;

    /**
     * No argument is checked, so null strings are stored as given; readers of getImgPath must cope
     * with null, as the adapter does by treating it as an empty name.
     */
    public CarouselDataItem(String imgPath, int iDocDate, String docText, String docCodyPres,
                            String nomDivision, String nomFamilia, String nomSubFamilia) {
        this.imgPath = imgPath;
        this.iDocDate = iDocDate;
        this.docText = docText;
        this.docCodyPres = docCodyPres;
        this.nomDivision = nomDivision;
        this.nomFamilia = nomFamilia;
        this.nomSubFamilia = nomSubFamilia;
    }

    public String getImgPath() { return imgPath; }

    public String getDocText() { return docText; }

    public String getDocCodyPres() { return docCodyPres; }

    public String getNomDivision() { return nomDivision; }

    public String getNomFamilia() { return nomFamilia; }

    public String getNomSubFamilia() { return nomSubFamilia; }
}
