package quaritix.beans;

import java.io.Serializable;

/**
 * The document series a client (code and DE) has of its own, as read from CLISERIE: order (P),
 * delivery note (A), invoice (F) and note (N) series, each for sales (V) and returns (D). When a
 * client has none, FrmVentas takes the series of GENERAL instead.
 */
public class CliSerie implements Serializable {

    private static final long serialVersionUID = 1L;

    private int iInd;
    private String cCliente;
    private int iDE;
    private String cPV;
    private String cPD;
    private String cAV;
    private String cAD;
    private String cFV;
    private String cFD;
    private String cNV;
    private String cND;

    public CliSerie(int iInd, String cCliente, int iDE, String cPV, String cPD, String cAV, String cAD,
                    String cFV, String cFD, String cNV, String cND) {
        this.iInd = iInd;
        this.cCliente = cCliente;
        this.iDE = iDE;
        this.cPV = cPV;
        this.cPD = cPD;
        this.cAV = cAV;
        this.cAD = cAD;
        this.cFV = cFV;
        this.cFD = cFD;
        this.cNV = cNV;
        this.cND = cND;
    }

    public String getPV() {
        return cPV;
    }

    public String getPD() {
        return cPD;
    }

    public String getAV() {
        return cAV;
    }

    public String getAD() {
        return cAD;
    }

    public String getFV() {
        return cFV;
    }

    public String getFD() {
        return cFD;
    }

    public String getNV() {
        return cNV;
    }

    public String getND() {
        return cND;
    }

}
