/*
 * Carries one customer record as a flat, serializable value object: forty-two private fields,
 * three constructors that fill different subsets of them, and a plain getter and setter per field.
 * No method validates, converts or derives anything, so every value read back is exactly the last
 * one passed in. Any field a constructor skips keeps its Java default: null for String, 0 for int,
 * 0.0f for float. The constructors differ both in which fields they take and in argument order, so
 * each call must follow the exact overload it targets.
 */
package quaritix.beans;

import java.io.Serializable;

public class NuevoCli  implements Serializable { 

    
    /**
     * Fixed stream identifier for Java serialization. While it stays 1L, instances written earlier
     * can still be read after compatible field changes. Changing it makes reading those older
     * streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    
    
    
    /**
     * All state is private and reachable only through the constructors and the accessor pairs
     * below. None of the fields is final, so any of them can change after construction.
     */
    private int iNCli_Ind;
    private String cNCliPed;
    private int iNCliEje;
    private String cNCliSerie;
    private int iNCLiCentro;
    private int iNCliTermi;
    /**
     * Stored as float, which holds whole numbers exactly only up to 16,777,216 (2^24). For
     * example, 16,777,217 is kept as 16,777,216. Only the first and third constructors, or the
     * setter, assign it.
     */
    private float dNCliNumero;
    private String cNCliCod;
    private int iNCliDE;
    private String cNCliNomFis;
    private String cNCliNomCom;
    private String cNCliPers;
    private String cNCliCif;
    private String cNCliSig;
    private String cNCliNum;
    private String cNCliDom;
    private String cNCliCodPos;
    private String cNCliPob;
    private String cNCliProv;    
    private String cNCliTf1;
    private String cNCliEmail;
    private int iNCliRegFis;
    private int iNCliTarifa;
    private int iNCliTipoFac;
    private int iNCliEstable;
    private int iNCliRutRepa;
    private int iNCliRutMov;
    private String cNCliDias;
    private String cNCliFreq;
    /**
     * Both GPS values are floats with about seven significant digits. Near 40 the gap between
     * neighbouring floats is about 0.0000038, so finer input is rounded when it is stored.
     */
    private float dNCliGPSLatEnt;
    private float dNCliGPSLonEnt; 
    private String cNCliMAper;
    private String cNCliMCier;
    private String cNCliTAper;
    private String cNCliTCier;
    private String cNCliMotivo;
    private String cNCliCodBaja;
    private int iNCliDEBaja;
    /**
     * Kept as plain text, and nothing here parses or checks its format. Only the first and third
     * constructors set it.
     */
    private String cNCliFechaAlta;
    private String cNCliCheck;
    /**
     * Declared int, although the other c-prefixed fields are String; its getter and setter use int
     * too. It stays 0 unless the second or third constructor, or the setter, supplies it.
     */
    private int cNCliAge;
    private int iNCliForPago;
    
    
    /**
     * Leaves every String null and every number 0, for callers that fill the object through the
     * setters.
     */
    public NuevoCli() {
        
    }

    /**
     * Takes the first thirty-nine fields in declaration order, from iNCli_Ind through
     * cNCliFechaAlta. cNCliCheck, cNCliAge and iNCliForPago are not parameters here and stay null,
     * 0 and 0. This parameter list is an exact prefix of the third constructor's, so switching to
     * that one only means appending three arguments.
     */
    public NuevoCli(int iNCli_Ind, String cNCliPed, int iNCliEje, String cNCliSerie, int iNCLiCentro, int iNCliTermi, float dNCliNumero, String cNCliCod, int iNCliDE, String cNCliNomFis, String cNCliNomCom, String cNCliPers, 
            String cNCliCif, String cNCliSig, String cNCliNum, String cNCliDom, String cNCliCodPos, String cNCliPob, String cNCliProv, 
            String cNCliTf1, String cNCliEmail, int iNCliRegFis, int iNCliTarifa, int iNCliTipoFac, int iNCliEstable, int iNCliRutRepa, int iNCliRutMov, 
            String cNCliDias, String cNCliFreq, float dNCliGPSLatEnt, float dNCliGPSLonEnt, String cNCliMAper, String cNCliMCier, String cNCliTAper, String cNCliTCier, String cNCliMotivo,
            String cNCliCodBaja, int iNCliDEBaja, String cNCliFechaAlta) {
        // Arguments are stored as given, with no null or range checks, so null Strings and any int
        // or float value are accepted.
        this.iNCli_Ind = iNCli_Ind;
        this.cNCliPed = cNCliPed;
        this.iNCliEje = iNCliEje;
        this.cNCliSerie = cNCliSerie;
        this.iNCLiCentro = iNCLiCentro;
        this.iNCliTermi = iNCliTermi;
        this.dNCliNumero = dNCliNumero;
        this.cNCliCod = cNCliCod;
        this.iNCliDE = iNCliDE;
        this.cNCliNomFis = cNCliNomFis;
        this.cNCliNomCom = cNCliNomCom;
        this.cNCliPers = cNCliPers;
        this.cNCliCif = cNCliCif;
        this.cNCliSig = cNCliSig;
        this.cNCliNum = cNCliNum;
        this.cNCliDom = cNCliDom;
        this.cNCliCodPos = cNCliCodPos;
        this.cNCliPob = cNCliPob;
        this.cNCliProv = cNCliProv;        
        this.cNCliTf1 = cNCliTf1;
        this.cNCliEmail = cNCliEmail;
        this.iNCliRegFis = iNCliRegFis;
        this.iNCliTarifa = iNCliTarifa;
        this.iNCliTipoFac = iNCliTipoFac;
        this.iNCliEstable = iNCliEstable;
        this.iNCliRutRepa = iNCliRutRepa;
        this.iNCliRutMov = iNCliRutMov;
        this.cNCliDias = cNCliDias;
        this.cNCliFreq = cNCliFreq;
        this.dNCliGPSLatEnt = dNCliGPSLatEnt;
        this.dNCliGPSLonEnt = dNCliGPSLonEnt;
        this.cNCliMAper = cNCliMAper;
        this.cNCliMCier = cNCliMCier;
        this.cNCliTAper = cNCliTAper;
        this.cNCliTCier = cNCliTCier;
        this.cNCliMotivo = cNCliMotivo;
        this.cNCliCodBaja = cNCliCodBaja;
        this.iNCliDEBaja = iNCliDEBaja;
        this.cNCliFechaAlta = cNCliFechaAlta;        
    }

    /**
     * Takes thirty-six values in an order of its own: the customer details first, then cNCliCod
     * and iNCliDE after iNCliDEBaja, and cNCliPed last. iNCliEje, cNCliSerie, iNCLiCentro,
     * iNCliTermi, dNCliNumero and cNCliFechaAlta are not parameters, so they keep 0, null or 0.0f.
     * Many neighbouring parameters are Strings, so passing them in the other constructors' order
     * still compiles but puts values in the wrong fields.
     */
    public NuevoCli(int iNCli_Ind, String cNCliNomFis, String cNCliNomCom, String cNCliPers, 
            String cNCliCif, String cNCliSig, String cNCliNum, String cNCliDom, String cNCliCodPos, 
            String cNCliPob, String cNCliProv, String cNCliTf1, String cNCliEmail, int iNCliRegFis, 
            int iNCliTarifa, int iNCliTipoFac, int iNCliEstable, int iNCliRutRepa, int iNCliRutMov, 
            String cNCliDias, String cNCliFreq, float dNCliGPSLatEnt, float dNCliGPSLonEnt, String cNCliMAper, 
            String cNCliMCier, String cNCliTAper, String cNCliTCier, String cNCliMotivo, String cNCliCodBaja, 
            int iNCliDEBaja, String cNCliCod, int iNCliDE, String cNCliCheck, int cNCliAge, int iNCliForPago, String cNCliPed) {   
        
        this.iNCli_Ind = iNCli_Ind;
        
        this.cNCliPed = cNCliPed;
        this.cNCliNomFis = cNCliNomFis;
        this.cNCliNomCom = cNCliNomCom;
        this.cNCliPers = cNCliPers;
        this.cNCliCif = cNCliCif;
        this.cNCliSig = cNCliSig;
        this.cNCliNum = cNCliNum;
        this.cNCliDom = cNCliDom;
        this.cNCliCodPos = cNCliCodPos;
        this.cNCliPob = cNCliPob;
        this.cNCliProv = cNCliProv;        
        this.cNCliTf1 = cNCliTf1;
        this.cNCliEmail = cNCliEmail;
        this.iNCliRegFis = iNCliRegFis;
        this.iNCliTarifa = iNCliTarifa;
        this.iNCliTipoFac = iNCliTipoFac;
        this.iNCliEstable = iNCliEstable;
        this.iNCliRutRepa = iNCliRutRepa;
        this.iNCliRutMov = iNCliRutMov;
        this.cNCliDias = cNCliDias;
        this.cNCliFreq = cNCliFreq;
        this.dNCliGPSLatEnt = dNCliGPSLatEnt;
        this.dNCliGPSLonEnt = dNCliGPSLonEnt;
        this.cNCliMAper = cNCliMAper;
        this.cNCliMCier = cNCliMCier;
        this.cNCliTAper = cNCliTAper;
        this.cNCliTCier = cNCliTCier;
        this.cNCliMotivo = cNCliMotivo;
        
        // cNCliCod and iNCliDE come from the thirty-first and thirty-second parameters, the ones
        // right after iNCliDEBaja.
        this.cNCliCod = cNCliCod;
        this.iNCliDE = iNCliDE;
        
        this.cNCliCod = cNCliCod;
        this.iNCliDE = iNCliDE;
        
        this.cNCliCodBaja = cNCliCodBaja;
        this.iNCliDEBaja = iNCliDEBaja;
        // These three fields are set here and by the third constructor, but not by the first.
        this.cNCliCheck = cNCliCheck;
        this.cNCliAge = cNCliAge;
        this.iNCliForPago = iNCliForPago;
        
    }  
    
    /**
     * Takes all forty-two fields: the first thirty-nine in the same order as the first
     * constructor, then cNCliCheck, cNCliAge and iNCliForPago. It is the only constructor that
     * leaves no field at its default.
     */
    public NuevoCli(int iNCli_Ind, String cNCliPed, int iNCliEje, String cNCliSerie, int iNCLiCentro, int iNCliTermi, float dNCliNumero, String cNCliCod, int iNCliDE, String cNCliNomFis, String cNCliNomCom, String cNCliPers, 
            String cNCliCif, String cNCliSig, String cNCliNum, String cNCliDom, String cNCliCodPos, String cNCliPob, String cNCliProv, 
            String cNCliTf1, String cNCliEmail, int iNCliRegFis, int iNCliTarifa, int iNCliTipoFac, int iNCliEstable, int iNCliRutRepa, int iNCliRutMov, 
            String cNCliDias, String cNCliFreq, float dNCliGPSLatEnt, float dNCliGPSLonEnt, String cNCliMAper, String cNCliMCier, String cNCliTAper, String cNCliTCier, String cNCliMotivo, 
            String cNCliCodBaja, int iNCliDEBaja, String cNCliFechaAlta, String cNCliCheck, int cNCliAge, int iNCliForPago) {
        
        this.iNCli_Ind = iNCli_Ind;
        this.cNCliPed = cNCliPed;
        this.iNCliEje = iNCliEje;
        this.cNCliSerie = cNCliSerie;
        this.iNCLiCentro = iNCLiCentro;
        this.iNCliTermi = iNCliTermi;
        this.dNCliNumero = dNCliNumero;
        this.cNCliCod = cNCliCod;
        this.iNCliDE = iNCliDE;
        this.cNCliNomFis = cNCliNomFis;
        this.cNCliNomCom = cNCliNomCom;
        this.cNCliPers = cNCliPers;
        this.cNCliCif = cNCliCif;
        this.cNCliSig = cNCliSig;
        this.cNCliNum = cNCliNum;
        this.cNCliDom = cNCliDom;
        this.cNCliCodPos = cNCliCodPos;
        this.cNCliPob = cNCliPob;
        this.cNCliProv = cNCliProv;        
        this.cNCliTf1 = cNCliTf1;
        this.cNCliEmail = cNCliEmail;
        this.iNCliRegFis = iNCliRegFis;
        this.iNCliTarifa = iNCliTarifa;
        this.iNCliTipoFac = iNCliTipoFac;
        this.iNCliEstable = iNCliEstable;
        this.iNCliRutRepa = iNCliRutRepa;
        this.iNCliRutMov = iNCliRutMov;
        this.cNCliDias = cNCliDias;
        this.cNCliFreq = cNCliFreq;
        this.dNCliGPSLatEnt = dNCliGPSLatEnt;
        this.dNCliGPSLonEnt = dNCliGPSLonEnt;
        this.cNCliMAper = cNCliMAper;
        this.cNCliMCier = cNCliMCier;
        this.cNCliTAper = cNCliTAper;
        this.cNCliTCier = cNCliTCier;
        this.cNCliMotivo = cNCliMotivo;
        this.cNCliCodBaja = cNCliCodBaja;
        this.iNCliDEBaja = iNCliDEBaja;
        this.cNCliFechaAlta = cNCliFechaAlta; 
        this.cNCliCheck = cNCliCheck;
        this.cNCliAge = cNCliAge;
        this.iNCliForPago = iNCliForPago;
    }
     
    /**
     * Accessor names keep the field's lower-case type prefix after get or set, as in getiNCli_Ind.
     * Code that finds accessors by name must use these exact spellings.
     */
    public int getiNCli_Ind() {
        return iNCli_Ind;
    }

    public void setiNCli_Ind(int iNCli_Ind) {
        this.iNCli_Ind = iNCli_Ind;
    }

    public String getcNCliPed() {
        return cNCliPed;
    }

    public void setcNCliPed(String cNCliPed) {
        this.cNCliPed = cNCliPed;
    }

    public int getiNCliEje() {
        return iNCliEje;
    }

    public void setiNCliEje(int iNCliEje) {
        this.iNCliEje = iNCliEje;
    }

    public String getcNCliSerie() {
        return cNCliSerie;
    }

    public void setcNCliSerie(String cNCliSerie) {
        this.cNCliSerie = cNCliSerie;
    }

    /**
     * The capital L in iNCLiCentro is shared by the field, parameter, getter and setter. A lookup
     * spelled iNCliCentro matches no member of this class.
     */
    public int getiNCLiCentro() {
        return iNCLiCentro;
    }

    public void setiNCLiCentro(int iNCLiCentro) {
        this.iNCLiCentro = iNCLiCentro;
    }

    public int getiNCliTermi() {
        return iNCliTermi;
    }

    public void setiNCliTermi(int iNCliTermi) {
        this.iNCliTermi = iNCliTermi;
    }

    /**
     * Returns the float as stored, already rounded if the value set was beyond float's exact
     * whole-number range.
     */
    public float getdNCliNumero() {
        return dNCliNumero;
    }

    public void setdNCliNumero(float dNCliNumero) {
        this.dNCliNumero = dNCliNumero;
    }

    public String getcNCliCod() {
        return cNCliCod;
    }

    /**
     * Stores the reference with no check, so null is accepted and later returned by the getter.
     */
    public void setcNCliCod(String cNCliCod) {
        this.cNCliCod = cNCliCod;
    }

    public int getiNCliDE() {
        return iNCliDE;
    }

    public void setiNCliDE(int iNCliDE) {
        this.iNCliDE = iNCliDE;
    }

    public String getcNCliNomFis() {
        return cNCliNomFis;
    }

    public void setcNCliNomFis(String cNCliNomFis) {
        this.cNCliNomFis = cNCliNomFis;
    }

    public String getcNCliNomCom() {
        return cNCliNomCom;
    }

    public void setcNCliNomCom(String cNCliNomCom) {
        this.cNCliNomCom = cNCliNomCom;
    }

    public String getcNCliPers() {
        return cNCliPers;
    }

    public void setcNCliPers(String cNCliPers) {
        this.cNCliPers = cNCliPers;
    }

    public String getcNCliCif() {
        return cNCliCif;
    }

    public void setcNCliCif(String cNCliCif) {
        this.cNCliCif = cNCliCif;
    }

    public String getcNCliSig() {
        return cNCliSig;
    }

    public void setcNCliSig(String cNCliSig) {
        this.cNCliSig = cNCliSig;
    }

    public String getcNCliNum() {
        return cNCliNum;
    }

    public void setcNCliNum(String cNCliNum) {
        this.cNCliNum = cNCliNum;
    }

    public String getcNCliDom() {
        return cNCliDom;
    }

    public void setcNCliDom(String cNCliDom) {
        this.cNCliDom = cNCliDom;
    }

    public String getcNCliCodPos() {
        return cNCliCodPos;
    }

    public void setcNCliCodPos(String cNCliCodPos) {
        this.cNCliCodPos = cNCliCodPos;
    }

    public String getcNCliPob() {
        return cNCliPob;
    }

    public void setcNCliPob(String cNCliPob) {
        this.cNCliPob = cNCliPob;
    }

    public String getcNCliProv() {
        return cNCliProv;
    }

    public void setcNCliProv(String cNCliProv) {
        this.cNCliProv = cNCliProv;
    }

    public String getcNCliTf1() {
        return cNCliTf1;
    }

    public void setcNCliTf1(String cNCliTf1) {
        this.cNCliTf1 = cNCliTf1;
    }

    public String getcNCliEmail() {
        return cNCliEmail;
    }

    public void setcNCliEmail(String cNCliEmail) {
        this.cNCliEmail = cNCliEmail;
    }

    /**
     * Integer codes are stored without range checks, and the class gives no meaning to any
     * particular value.
     */
    public int getiNCliRegFis() {
        return iNCliRegFis;
    }

    public void setiNCliRegFis(int iNCliRegFis) {
        this.iNCliRegFis = iNCliRegFis;
    }

    public int getiNCliTarifa() {
        return iNCliTarifa;
    }

    public void setiNCliTarifa(int iNCliTarifa) {
        this.iNCliTarifa = iNCliTarifa;
    }

    public int getiNCliTipoFac() {
        return iNCliTipoFac;
    }

    public void setiNCliTipoFac(int iNCliTipoFac) {
        this.iNCliTipoFac = iNCliTipoFac;
    }

    public int getiNCliEstable() {
        return iNCliEstable;
    }

    public void setiNCliEstable(int iNCliEstable) {
        this.iNCliEstable = iNCliEstable;
    }

    public int getiNCliRutRepa() {
        return iNCliRutRepa;
    }

    public void setiNCliRutRepa(int iNCliRutRepa) {
        this.iNCliRutRepa = iNCliRutRepa;
    }

    public int getiNCliRutMov() {
        return iNCliRutMov;
    }

    public void setiNCliRutMov(int iNCliRutMov) {
        this.iNCliRutMov = iNCliRutMov;
    }

    public String getcNCliDias() {
        return cNCliDias;
    }

    public void setcNCliDias(String cNCliDias) {
        this.cNCliDias = cNCliDias;
    }

    public String getcNCliFreq() {
        return cNCliFreq;
    }

    public void setcNCliFreq(String cNCliFreq) {
        this.cNCliFreq = cNCliFreq;
    }

    public float getdNCliGPSLatEnt() {
        return dNCliGPSLatEnt;
    }

    /**
     * Set and returned without conversion or bounds checks, so any float, including NaN, is kept.
     */
    public void setdNCliGPSLatEnt(float dNCliGPSLatEnt) {
        this.dNCliGPSLatEnt = dNCliGPSLatEnt;
    }

    public float getdNCliGPSLonEnt() {
        return dNCliGPSLonEnt;
    }

    public void setdNCliGPSLonEnt(float dNCliGPSLonEnt) {
        this.dNCliGPSLonEnt = dNCliGPSLonEnt;
    }

    public String getcNCliMAper() {
        return cNCliMAper;
    }

    public void setcNCliMAper(String cNCliMAper) {
        this.cNCliMAper = cNCliMAper;
    }

    public String getcNCliMCier() {
        return cNCliMCier;
    }

    public void setcNCliMCier(String cNCliMCier) {
        this.cNCliMCier = cNCliMCier;
    }

    public String getcNCliTAper() {
        return cNCliTAper;
    }

    public void setcNCliTAper(String cNCliTAper) {
        this.cNCliTAper = cNCliTAper;
    }

    public String getcNCliTCier() {
        return cNCliTCier;
    }

    public void setcNCliTCier(String cNCliTCier) {
        this.cNCliTCier = cNCliTCier;
    }

    public String getcNCliMotivo() {
        return cNCliMotivo;
    }

    public void setcNCliMotivo(String cNCliMotivo) {
        this.cNCliMotivo = cNCliMotivo;
    }

    public String getcNCliCodBaja() {
        return cNCliCodBaja;
    }

    public void setcNCliCodBaja(String cNCliCodBaja) {
        this.cNCliCodBaja = cNCliCodBaja;
    }

    public int getiNCliDEBaja() {
        return iNCliDEBaja;
    }

    public void setiNCliDEBaja(int iNCliDEBaja) {
        this.iNCliDEBaja = iNCliDEBaja;
    }

    public String getcNCliCheck() {
        return cNCliCheck;
    }

    /**
     * cNCliCheck is set only here or by the second and third constructors. After the first
     * constructor it reads back null.
     */
    public void setcNCliCheck(String cNCliCheck) {
        this.cNCliCheck = cNCliCheck;
    }  

    /**
     * Returns null after the second constructor, which never sets this field, unless the setter
     * has been called since.
     */
    public String getcNCliFechaAlta() {
        return cNCliFechaAlta;
    }

    public void setcNCliFechaAlta(String cNCliFechaAlta) {
        this.cNCliFechaAlta = cNCliFechaAlta;
    }

    public int getcNCliAge() {
        return cNCliAge;
    }

    /**
     * Takes an int, so passing a String does not compile, unlike the neighbouring c-prefixed
     * setters.
     */
    public void setcNCliAge(int cNCliAge) {
        this.cNCliAge = cNCliAge;
    }

    public int getiNCliForPago() {
        return iNCliForPago;
    }

    /**
     * iNCliForPago stays 0 after the default or first constructor until this setter, or another
     * constructor, supplies it.
     */
    public void setiNCliForPago(int iNCliForPago) {
        this.iNCliForPago = iNCliForPago;
    }
    
    
}
