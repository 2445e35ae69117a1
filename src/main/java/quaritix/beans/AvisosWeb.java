/*
 * Carries one notice as nine values fixed at construction and exposed only through getters, with
 * no setters or logic. Serializable lets the whole object go through Java serialization.
 */
package quaritix.beans;

import java.io.Serializable;

/**
 * A notice of AVISOS for the list screens: index, user, client, DE, the client's fiscal
 * name, date, warning flag, text and the office register number.
 */
public class AvisosWeb implements Serializable {

    /**
     * A fixed version number keeps serialized objects readable across builds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int iInd;
    private String cUsu;
    private String cCod;
    private int iDE;
    private String cNomFis;
    private String cFecha;
    private String cSiAviso;
    private String cTexto;
    private int fiAviRegistro;

    /**
     * Each argument is stored as given, with no null check or trimming, so any String getter can
     * return null.
     */
    public AvisosWeb(int iInd, String cUsu, String cCod, int iDE, String cNomFis, String cFecha, String cSiAviso, String cTexto, int fiAviRegistro) {
        this.iInd = iInd;
        this.cUsu = cUsu;
        this.cCod = cCod;
        this.iDE = iDE;
        this.cNomFis = cNomFis;
        this.cFecha = cFecha;
        this.cSiAviso = cSiAviso;
        this.cTexto = cTexto;
        this.fiAviRegistro = fiAviRegistro;
    }

    public int getInd() {
        return iInd;
    }

    public String getUsu() {
        return cUsu;
    }

    public String getCod() {
        return cCod;
    }

    public int getDE() {
        return iDE;
    }

    public String getNomFis() {
        return cNomFis;
    }

    public String getFecha() {
        return cFecha;
    }

    public String getSiAviso() {
        return cSiAviso;
    }

    public String getTexto() {
        return cTexto;
    }

    public int getFiAviRegistro() {
        return fiAviRegistro;
    }

}
