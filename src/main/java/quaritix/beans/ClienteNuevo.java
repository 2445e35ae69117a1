/*
 * Holds a new client's details as one fixed value: the single constructor takes all thirty-five
 * values by position, and the class offers only getters, with no setters or checks, so whatever
 * the form hands in is exactly what is read back. Text fields keep the caller's strings as given,
 * including null or empty ones.
 */
package quaritix.beans;

import java.io.Serializable;

/**
 * The data of a new client as FrmNuevoCli collects it, handed to WSAltaCliente to create the
 * client online (pWSAltaCliente). Same fields as a NUEVOCLI row, without the document key.
 */
public class ClienteNuevo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cNomFis;
    private String cNomCom;
    private String cPersona;
    private String cCif;
    private String cSigla;
    private String cNumero;
    private String cDomicilio;
    private String cCodPos;
    private String cPoblacion;
    private String cProvincia;
    private String cTelefono1;
    private String cEmail;
    private int iRegimen;
    private int iTarifa;
    private int iTipoFac;
    private int iEstab;
    private int iRutaRep;
    private int iRutaMov;
    private String cDiasVisita;
    private String cFrecuencia;
    private float dGPSLatEnt;
    private float dGPSLonEnt;
    /**
     * Morning and afternoon opening and closing hours are kept as text; nothing here parses them
     * or checks that opening comes before closing.
     */
    private String cHoraMAper;
    private String cHoraMCierr;
    private String cHoraTAper;
    private String cHoraTCierr;
    private String cMotivo;
    /**
     * cCodBaja and iDEBaja form a client code and DE pair, the same shape as the key of Cliente;
     * they are stored as given, with no check that the pair exists.
     */
    private String cCodBaja;
    private int iDEBaja;
    /**
     * The field name is spelled cFehcaAlta, and its getter getcFehcaAlta follows the same
     * spelling; the date is held as text without parsing.
     */
    private String cFehcaAlta;
    private String cCheck;
    private int iAgente;
    private int iForPag;
    private String cPDC;
    private String cPDT;

    /**
     * Thirty-five positional arguments with long runs of String; two swapped neighbours, such as
     * cPoblacion and cProvincia or the four opening and closing hours, compile and are stored
     * crossed, so match the parameter list exactly when building a bean.
     */
    public ClienteNuevo(String cNomFis, String cNomCom, String cPersona, String cCif, String cSigla, String cNumero,
                        String cDomicilio, String cCodPos, String cPoblacion, String cProvincia, String cTelefono1,
                        String cEmail, int iRegimen, int iTarifa, int iTipoFac, int iEstab, int iRutaRep, int iRutaMov,
                        String cDiasVisita, String cFrecuencia, float dGPSLatEnt, float dGPSLonEnt, String cHoraMAper,
                        String cHoraMCierr, String cHoraTAper, String cHoraTCierr, String cMotivo, String cCodBaja,
                        int iDEBaja, String cFehcaAlta, String cCheck, int iAgente, int iForPag, String cPDC, String cPDT) {
        this.cNomFis = cNomFis;
        this.cNomCom = cNomCom;
        this.cPersona = cPersona;
        this.cCif = cCif;
        this.cSigla = cSigla;
        this.cNumero = cNumero;
        this.cDomicilio = cDomicilio;
        this.cCodPos = cCodPos;
        this.cPoblacion = cPoblacion;
        this.cProvincia = cProvincia;
        this.cTelefono1 = cTelefono1;
        this.cEmail = cEmail;
        this.iRegimen = iRegimen;
        this.iTarifa = iTarifa;
        this.iTipoFac = iTipoFac;
        this.iEstab = iEstab;
        this.iRutaRep = iRutaRep;
        this.iRutaMov = iRutaMov;
        this.cDiasVisita = cDiasVisita;
        this.cFrecuencia = cFrecuencia;
        this.dGPSLatEnt = dGPSLatEnt;
        this.dGPSLonEnt = dGPSLonEnt;
        this.cHoraMAper = cHoraMAper;
        this.cHoraMCierr = cHoraMCierr;
        this.cHoraTAper = cHoraTAper;
        this.cHoraTCierr = cHoraTCierr;
        this.cMotivo = cMotivo;
        this.cCodBaja = cCodBaja;
        this.iDEBaja = iDEBaja;
        this.cFehcaAlta = cFehcaAlta;
        this.cCheck = cCheck;
        this.iAgente = iAgente;
        this.iForPag = iForPag;
        this.cPDC = cPDC;
        this.cPDT = cPDT;
    }

    /**
     * Getter names are mixed: some drop the type prefix (getNomFis, getRutaMov) and others keep it
     * (getcEmail, getiRutaRep, getcPDC), so look up the exact name rather than guessing it from
     * the field.
     */
    public String getNomFis() {
        return cNomFis;
    }

    public String getNomCom() {
        return cNomCom;
    }

    public String getPersona() {
        return cPersona;
    }

    public String getCif() {
        return cCif;
    }

    public String getSigla() {
        return cSigla;
    }

    public String getNumero() {
        return cNumero;
    }

    public String getDomicilio() {
        return cDomicilio;
    }

    public String getCodPos() {
        return cCodPos;
    }

    public String getPoblacion() {
        return cPoblacion;
    }

    public String getProvincia() {
        return cProvincia;
    }

    public String getTelefono1() {
        return cTelefono1;
    }

    public String getcEmail() {
        return cEmail;
    }

    public int getRegimen() {
        return iRegimen;
    }

    public int getTarifa() {
        return iTarifa;
    }

    public int getTipoFac() {
        return iTipoFac;
    }

    public int getEstab() {
        return iEstab;
    }

    public int getiRutaRep() {
        return iRutaRep;
    }

    public int getRutaMov() {
        return iRutaMov;
    }

    public String getcDiasVisita() {
        return cDiasVisita;
    }

    public String getFrecuencia() {
        return cFrecuencia;
    }

    public String getcHoraMAper() {
        return cHoraMAper;
    }

    public String getcHoraMCierr() {
        return cHoraMCierr;
    }

    public String getcHoraTAper() {
        return cHoraTAper;
    }

    public String getcHoraTCierr() {
        return cHoraTCierr;
    }

    public String getcMotivo() {
        return cMotivo;
    }

    public String getcCodBaja() {
        return cCodBaja;
    }

    public int getiDEBaja() {
        return iDEBaja;
    }

    public String getcFehcaAlta() {
        return cFehcaAlta;
    }

    public String getcCheck() {
        return cCheck;
    }

    public int getiAgente() {
        return iAgente;
    }

    public int getForPag() {
        return iForPag;
    }

    public String getcPDC() {
        return cPDC;
    }

    public String getcPDT() {
        return cPDT;
    }

}
