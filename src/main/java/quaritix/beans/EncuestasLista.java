/*
 * Carries one row of a client's survey list as read-only values: the constructor stores the seven
 * values in order, and each getter returns one of them unchanged, with no setters or checks.
 */
package quaritix.beans;

import java.io.Serializable;

/**
 * A row of the survey list of a client: survey code and name, route, client, DE and the
 * client's fiscal and commercial names.
 */
public class EncuestasLista implements Serializable {

    private static final long serialVersionUID = 1L;

    private int fiEncRCodigo;
    private String fcEncRNombre;
    private int fiEncRRuta;
    private String fcEncRCliente;
    private int fiEncRDE;
    private String cNomF;
    private String cNomC;

    /**
     * Parameter order is survey code, name, route, client, DE, fiscal name, commercial name; the
     * two name strings come last and are easy to swap.
     */
    public EncuestasLista(int fiEncRCodigo, String fcEncRNombre, int fiEncRRuta, String fcEncRCliente, int fiEncRDE, String cNomF, String cNomC) {
        this.fiEncRCodigo = fiEncRCodigo;
        this.fcEncRNombre = fcEncRNombre;
        this.fiEncRRuta = fiEncRRuta;
        this.fcEncRCliente = fcEncRCliente;
        this.fiEncRDE = fiEncRDE;
        this.cNomF = cNomF;
        this.cNomC = cNomC;
    }

    public int getFiEncRCodigo() {
        return fiEncRCodigo;
    }

    public String getFcEncRNombre() {
        return fcEncRNombre;
    }

    public int getFiEncRRuta() {
        return fiEncRRuta;
    }

    public String getFcEncRCliente() {
        return fcEncRCliente;
    }

    public int getFiEncRDE() {
        return fiEncRDE;
    }

    public String getcNomF() {
        return cNomF;
    }

    public String getcNomC() {
        return cNomC;
    }

}
