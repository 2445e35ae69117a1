package quaritix.beans;

import java.io.Serializable;

/**
 * A class of the CLASES table: the type (ART or CLI), the class code and its name.
 */
public class Clases implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cTipo;
    private String cClase;
    private String cNombre;

    public Clases(String cTipo, String cClase, String cNombre) {
        this.cTipo = cTipo;
        this.cClase = cClase;
        this.cNombre = cNombre;
    }

}
