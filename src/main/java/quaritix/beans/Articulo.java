/*
 * Holds one article record as a mutable, serializable bean: a flat set of private fields, filled
 * through one of several constructor overloads or through setters, and read back through getters.
 * Each constructor assigns only its own subset of fields, so every other field keeps its Java
 * default (0, 0.0f, false or null) until a setter writes it. Most String getters turn a null field
 * into an empty string, while a few return the raw field and can yield null. Ordering goes through
 * compareTo, which reads the receiver's own or field to choose the sort key, so or must be set
 * before instances are compared.
 */
package quaritix.beans;

import java.io.Serializable;

/**
 * Implements the raw Comparable type, so compareTo receives Object and casts it; comparing against
 * anything that is not an Articulo throws ClassCastException. Being Serializable, every
 * non-transient field below travels in the serialized form, including or, lSeleccionado and the
 * reservation fields.
 */
public class Articulo implements Serializable,Comparable {
    /**
     * Returns iAgAlm. The eight-argument constructor that fills the dUnd and iAg groups takes no
     * iAgAlm, so objects built with it read 0 here unless setAgAlm is called; the 17-argument and
     * long constructors do set it.
     */
    public int getAgAlm() {
        return iAgAlm;
    }

    /**
     * Stores the value as given, with no range check.
     */
    public void setAgAlm(int agAlm) {
        this.iAgAlm = agAlm;
    }
    

    /**
     * Unlike most accessors further down, each iAg getter and setter share one name stem
     * (getAgBas/setAgBas), so JavaBeans introspection pairs them into a single read-write
     * property, agBas here.
     */
    public int getAgBas() {
        return iAgBas;
    }

    public void setAgBas(int agBas) {
        this.iAgBas = agBas;
    }

    /**
     * Returns iAgLog, set by the eight-argument, 17-argument and long constructors or by setAgLog.
     */
    public int getAgLog() {
        return iAgLog;
    }

    public void setAgLog(int agLog) {
        this.iAgLog = agLog;
    }

    /**
     * Returns iAgCom, set by the same constructors as iAgLog or by setAgCom.
     */
    public int getAgCom() {
        return iAgCom;
    }

    public void setAgCom(int agCom) {
        this.iAgCom = agCom;
    }

    /**
     * Returns iAgCsm, set by the same constructors as iAgLog or by setAgCsm.
     */
    public int getAgCsm() {
        return iAgCsm;
    }

    public void setAgCsm(int agCsm) {
        this.iAgCsm = agCsm;
    }

    /**
     * Returns iAgFra, which only the three long constructors and setAgFra write; the
     * eight-argument and 17-argument constructors leave it at 0.
     */
    public int getAgFra() {
        return iAgFra;
    }

    public void setAgFra(int agFra) {
        this.iAgFra = agFra;
    }
    /**
     * Fixed stream identifier for Java serialization. Keeping it at 1L lets streams written before
     * a field was added still be read, with the missing fields left at their defaults; changing it
     * makes previously serialized objects fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The four dUnd floats are filled by the eight-argument, 17-argument and long constructors,
     * but the parameter order differs between those overloads, so each call site must follow the
     * order of the overload it uses.
     */
    private float dUndCsm;
    private float dUndCom;
    private float dUndLog;
    private float dUndAlm;
    /**
     * These four iAg ints, together with iAgAlm and iAgFra declared further down, form the group
     * whose accessors sit at the top of the class.
     */
    private int iAgBas;
    private int iAgLog;
    private int iAgCom;
    private int iAgCsm;
    /**
     * i_ReservaInd through dReservaPrecio are written only by the ten-argument constructor that
     * starts with i_ReservaInd and by their own setters. No other constructor touches them, and
     * their getters return the raw values, so the String ones can read null.
     */
    private int i_ReservaInd;
    private int iReservaAlmacen;
    private String cReservaCliente;
    private int iReservaDirEnvio;
    private String cReservaArticulo;
    private int iReservaPresentacion;
    private String cReservaFecha;
    private int iReservaUnidades;
    private float dReservaCantidad;
    private float dReservaPrecio;
    /**
     * Numeric id, written only by the three long constructors and set_id; every shorter
     * constructor leaves it at 0.
     */
    private int _id;
    /**
     * getCodigo turns null into an empty string, but compareTo reads this field directly, so
     * ordering by code needs it non-null on both objects being compared.
     */
    private String cCodigo;
    /**
     * Set by almost every constructor except the two that fill only the dUnd/iAg group or the
     * reservation group.
     */
    private int iPrese;
    /**
     * getDes maps null to an empty string, but compareTo reads this field directly when ordering
     * by description.
     */
    private String cDes;
    private String cRes;
    /**
     * Used as the key when or is "Familia", compared numerically rather than as text.
     */
    private int ifam;
    private int iSubf;
    private int iDiv;
    private int iGru;
    private int iFab;
    private int iMar;
    private int iSecc;
    private String cTipArt;
    private int iTiva;
    /**
     * Six numbered float slots and, below, six numbered String slots, kept as separate fields
     * rather than arrays; adding a slot means a new field, a new parameter in each long
     * constructor and a new accessor pair.
     */
    private float dTar1;
    private float dTar2;
    private float dTar3;
    private float dTar4;
    private float dTar5;
    private float dTar6;
    private String cDto1;
    private String cDto2;
    private String cDto3;
    private String cDto4;
    private String cDto5;
    private String cDto6;
    /**
     * cSwD, cTrz, cRapp and cDtopp are single String fields whose getters each map null to an
     * empty string.
     */
    private String cSwD;
    private String cTrz;
    private String cRapp;
    private String cDtopp;
    /**
     * Plain float fields with matching getters that return the stored value unchanged.
     */
    private float dFi;
    private float dPV;
    private int iTR;
    private float dPesAprox;
    private float dTol;
    private float dMult;
    /**
     * dSum, dCom, dLog and dAlm are four parallel groups of five floats each (Pes, Vol, Lar, Anc,
     * Alt). Only the dLog group spells its length field in lower case as dLoglar, and its getter
     * keeps that spelling as getdLoglar.
     */
    private float dSumPes;
    private float dSumVol;
    private float dSumLar;
    private float dSumAnc;
    private float dSumAlt;
    private float dComPes;
    private float dComVol;
    private float dComLar;
    private float dComAnc;
    private float dComAlt;
    private float dLogPes;
    private float dLogVol;
    private float dLoglar;
    private float dLogAnc;
    private float dLogAlt;
    private float dAlmPes;
    private float dAlmVol;
    private float dAlmLar;
    private float dAlmAnc;
    private float dAlmAlt;
    /**
     * Only the Alm and Log groups carry a Base value; the Sum and Com groups have none.
     */
    private float dAlmBase;
    private float dLogBase;
    /**
     * These four Strings are read through getters that map null to an empty string.
     */
    private String cDOS;
    private String cGEsUnd;
    private String cMed;
    private String cMaxUV;
    /**
     * Set by the long constructors and by the 17-argument constructor, whose call order places
     * dSumTam just before dMult.
     */
    private float dSumTam;
    /**
     * The six E groups (Alm, Bas, Log, Com, Csm, Pes) each hold the same four slots: an lSel
     * String, a c String, an iPre int and a dCan float. Despite the l prefix that lSimple and
     * lSeleccionado use for booleans, the lSelE fields are Strings, and their getters map null to
     * an empty string.
     */
    private String lSelEAlm;
    private String cEAlm;
    private int iPreEAlm;
    private float dCanEAlm;
    private String lSelEBas;
    private String cEBas;
    private int iPreEBas;
    private float dCanEBas;
    private String lSelELog;
    private String cELog;
    private int iPreELog;
    private float dCanELog;
    private String lSelECom;
    private String cECom;
    private int iPreECom;
    private float dCanECom;
    private String lSelECsm;
    private String cECsm;
    private int iPreECsm;
    /**
     * Spelled with a capital S (dCanECSm), unlike the other names in its group; getCanECSm and
     * setdCanECSm follow the same spelling.
     */
    private float dCanECSm;
    private String lSelEPes;
    private String cEPes;
    private int iPreEPes;
    private float dCanEPes;
    /**
     * Also filled by the four-argument constructor, which takes only cCodigo, iPrese, dTara and
     * cVArTara.
     */
    private float dTara;
    private String cVArTara;
    private String cUndComF;
    private String cSiCE;
    private String cSiOfe;
    /**
     * The field name starts with a capital letter. Constructors whose parameter is spelled imagen
     * assign it without this, while the long constructors, whose parameter is also named Imagen,
     * must write this.Imagen or the parameter would be assigned to itself.
     */
    private String Imagen;
    /**
     * Each Env group pairs a float Tar with a String Tav. The accessors drop the d and c prefixes
     * from both names, so each pair forms a single read-write bean property.
     */
    private float dEnvAlmTar;
    private String cEnvAlmTav;
    private float dEnvBasTar;
    private String cEnvBasTav;
    private float dEnvLogTar;
    private String cEnvLogTav;
    private float dEnvComTar;
    private String cEnvComTav;
    private float dEnvCsmTar;
    private String cEnvCsmTav;
    private float dEnvPesTar;
    private String cEnvPesTav;
    /**
     * Set by the long constructors and by the ten-argument descriptive constructor that also takes
     * or.
     */
    private int iSituacion;
    /**
     * Declared apart from the other iAg ints; it is filled by the 17-argument and long
     * constructors and by setAgAlm.
     */
    private int iAgAlm;
    private int iAgFra;
    /**
     * iMinVta through cUbicacion, seven fields in all, are set only by the longest constructor and
     * by their setters. Their String getters return the raw field, null included, unlike the
     * empty-string getters used for most other Strings.
     */
    private int iMinVta;
    private String cGrefu;
    private float dUndConPorciones;
    private String cVarios;
    private String cTipoIva;
    private float dRentabilidad;
    private String cUbicacion;
    /**
     * Set only by the constructor whose last parameter is lSeleccionado and by setlSeleccionado;
     * every other path leaves it false.
     */
    private boolean lSeleccionado;
    /**
     * Set only by the 17-argument constructor and setdCantVend; every other constructor leaves it
     * at 0.0f.
     */
    private float dCantVend;
    /**
     * Set only by the two descriptive constructors that end with cExiAlm and lSimple; getExiAlm
     * maps null to an empty string.
     */
    private String cExiAlm;
    /**
     * Set by the same two descriptive constructors as cExiAlm or by setlSimple; it is false
     * otherwise.
     */
    private boolean lSimple;//Indica si el art es simple o es un escandallo o kit.
    /**
     * Sort key read by compareTo on the receiver. Only "codigo", "Descripcion" and "Familia"
     * select a key, matched case-sensitively with equals. Any other non-null value makes every
     * comparison return 0, and a null value makes compareTo throw NullPointerException.
     */
    private String or;

    /**
     * Leaves every field at its default: numbers 0, booleans false, Strings null. The guarded
     * String getters therefore return empty strings, and compareTo throws until setOr supplies a
     * key.
     */
    public Articulo() {
    }

    /**
     * Sets only the four dUnd floats and four iAg ints, in the order dUndCsm, dUndCom, dUndLog,
     * dUndAlm, then iAgBas, iAgLog, iAgCom, iAgCsm. iAgAlm and iAgFra stay 0, and cCodigo stays
     * null, so getCodigo returns an empty string.
     */
    public Articulo(float dUndCsm,
    float dUndCom,
    float dUndLog,
    float dUndAlm,
    int iAgBas,
    int iAgLog,
    int iAgCom,
    int iAgCsm
  ) {
        this.dUndCsm=dUndCsm;
        this.dUndCom=dUndCom;
        this.dUndLog=dUndLog;
        this.dUndAlm=dUndAlm;
        this.iAgBas=iAgBas;
        this.iAgLog=iAgLog;
        this.iAgCom=iAgCom;
        this.iAgCsm=iAgCsm;

    }

    /**
     * Builds an object carrying only code, iPrese and the two tara values. Every other field keeps
     * its default, including or, so such objects cannot be ordered until setOr is called.
     */
    public Articulo(
            String cCodigo,
            int iPrese,         
            float dTara,
            String cVArTara
    ){
        this.cCodigo=cCodigo;
        this.iPrese=iPrese;       
        this.dTara=dTara;
        this.cVArTara=cVArTara;
    }

    /**
     * Sets identity, text, image and type fields plus cExiAlm and lSimple, but not or. Instances
     * built here need setOr before compareTo can run.
     */
    public Articulo(String cCodigo, int iPrese, String cDes, String cRes, String imagen, String cTipArt, String cExiAlm, boolean lSimple) {
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cRes = cRes;
        Imagen = imagen;
        this.cTipArt = cTipArt;
        this.cExiAlm = cExiAlm;
        this.lSimple = lSimple;
    }

    /**
     * Performs the same assignments as the previous constructor plus or and iSituacion. It is the
     * only constructor that fills or, so instances built here are ready for compareTo as long as
     * the key is one of the three recognised values.
     */
    public Articulo(String cCodigo, int iPrese, String cDes, String cRes, String imagen, String cTipArt, String cExiAlm, boolean lSimple,String or,int iSituacion) {
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cRes = cRes;
        Imagen = imagen;
        this.cTipArt = cTipArt;
        this.cExiAlm = cExiAlm;
        this.lSimple = lSimple;
        this.or=or;
        this.iSituacion=iSituacion;
    }

    /**
     * Sets only code, iPrese, the two descriptions and the image; the type, family and stock
     * fields keep their defaults.
     */
    public Articulo(String cCodigo, int iPrese, String cDes, String cRes, String imagen) {
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cRes = cRes;
        Imagen = imagen;
    }



    /**
     * The float order at the end is dUndCsm, dUndAlm, dUndCom, dUndLog, which differs from the
     * dUndCsm, dUndCom, dUndLog, dUndAlm order of the eight-argument and long constructors. All
     * four are float, so a call written in the other order compiles and stores the values in
     * different fields.
     */
    public Articulo(String cCodigo, int iPrese, String cDes, float dCantVend,int iAgAlm,
                    int iAgBas,int iAgLog,int iAgCom,int iAgCsm,String cTipArt, float dSumTam,float dMult,
                    float dUndCsm,float dUndAlm, float dUndCom, float dUndLog, String cMed) {
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.dCantVend = dCantVend;
        this.iAgAlm=iAgAlm;
        this.iAgBas=iAgBas;
        this.iAgLog=iAgLog;
        this.iAgCom=iAgCom;
        this.iAgCsm=iAgCsm;
        this.cTipArt=cTipArt;
        this.dSumTam=dSumTam;
        this.dMult=dMult;
        this.dUndCsm=dUndCsm;
        this.dUndAlm=dUndAlm;
        this.dUndCom=dUndCom;
        this.dUndLog=dUndLog;
        this.cMed=cMed;
    }

    /**
     * Copies each parameter into the field of the same name. The fields it does not take keep
     * their defaults: the reservation group, dCantVend, cExiAlm, lSimple, or, lSeleccionado and
     * the seven trailing fields of the longest overload. Same-typed parameters sit in long runs,
     * so argument order at the call site is the only check that each value reaches its intended
     * field.
     */
    public Articulo(
            int _id,
            String cCodigo,
            int iPrese,
            String cDes,
            String cRes,
            int ifam,
            int iSubf,
            int iDiv,
            int iGru,
            int iFab,
            int iMar,
            int iSecc,
            String cTipArt,
            int iTiva,
            float dTar1,
            float dTar2,
            float dTar3,
            float dTar4,
            float dTar5,
            float dTar6,
            String cDto1,
            String cDto2,
            String cDto3,
            String cDto4,
            String cDto5,
            String cDto6,
            String cSwD,
            String cTrz,
            String cRapp,
            String cDtopp,
            float dFi,
            float dPV,
            int iTR,
            float dPesAprox,
            float dTol,
            float dMult,
            float dUndCsm,
            float dUndCom,
            float dUndLog,
            float dUndAlm,
            float dSumPes,
            float dSumVol,
            float dSumLar,
            float dSumAnc,
            float dSumAlt,
            float dComPes,
            float dComVol,
            float dComLar,
            float dComAnc,
            float dComAlt,
            float dLogPes,
            float dLogVol,
            float dLoglar,
            float dLogAnc,
            float dLogAlt,
            float dAlmPes,
            float dAlmVol,
            float dAlmLar,
            float dAlmAnc,
            float dAlmAlt,
            float dAlmBase,
            float dLogBase,
            String cDOS,
            String cGEsUnd,
            String cMed,
            String cMaxUV,
            float dSumTam,
            String lSelEAlm,
            String cEAlm,
            int iPreEAlm,
            float dCanEAlm,
            String lSelEBas,
            String cEBas,
            int iPreEBas,
            float dCanEBas,
            String lSelELog,
            String cELog,
            int iPreELog,
            float dCanELog,
            String lSelECom,
            String cECom,
            int iPreECom,
            float dCanECom,
            String lSelECsm,
            String cECsm,
            int iPreECsm,
            float dCanECSm,
            String lSelEPes,
            String cEPes,
            int iPreEPes,
            float dCanEPes,
            float dTara,
            String cVArTara,
            String cUndComF,
            String cSiCE,
            String cSiOfe,
            String Imagen,
            float dEnvAlmTar,
            String cEnvAlmTav,
            float dEnvBasTar,
            String cEnvBasTav,
            float dEnvLogTar,
            String cEnvLogTav,
            float dEnvComTar,
            String cEnvComTav,
            float dEnvCsmTar,
            String cEnvCsmTav,
            float dEnvPesTar,
            String cEnvPesTav,
            int iSituacion,
            int iAgAlm,
            int iAgBas,
            int iAgLog,
            int iAgCom,
            int iAgCsm,
            int iAgFra
    ){
        // Every assignment needs this. because each parameter shadows the field with the same
        // name; dropping it would assign the parameter to itself and leave the field at its
        // default.
        this._id = _id;
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cRes = cRes;
        this.ifam = ifam;
        this.iSubf = iSubf;
        this.iDiv = iDiv;
        this.iGru = iGru;
        this.iFab = iFab;
        this.iMar = iMar;
        this.iSecc = iSecc;
        this.cTipArt = cTipArt;
        this.iTiva = iTiva;
        this.dTar1 = dTar1;
        this.dTar2 = dTar2;
        this.dTar3 = dTar3;
        this.dTar4 = dTar4;
        this.dTar5 = dTar5;
        this.dTar6 = dTar6;
        this.cDto1 = cDto1;
        this.cDto2 = cDto2;
        this.cDto3 = cDto3;
        this.cDto4 = cDto4;
        this.cDto5 = cDto5;
        this.cDto6 = cDto6;
        this.cSwD = cSwD;
        this.cTrz = cTrz;
        this.cRapp = cRapp;
        this.cDtopp = cDtopp;
        this.dFi = dFi;
        this.dPV = dPV;
        this.iTR = iTR;
        this.dPesAprox = dPesAprox;
        this.dTol = dTol;
        this.dMult = dMult;
        this.dUndCsm = dUndCsm;
        this.dUndCom = dUndCom;
        this.dUndLog = dUndLog;
        this.dUndAlm = dUndAlm;
        this.dSumPes = dSumPes;
        this.dSumVol = dSumVol;
        this.dSumLar = dSumLar;
        this.dSumAnc = dSumAnc;
        this.dSumAlt = dSumAlt;
        this.dComPes = dComPes;
        this.dComVol = dComVol;
        this.dComLar = dComLar;
        this.dComAnc = dComAnc;
        this.dComAlt = dComAlt;
        this.dLogPes = dLogPes;
        this.dLogVol = dLogVol;
        this.dLoglar = dLoglar;
        this.dLogAnc = dLogAnc;
        this.dLogAlt = dLogAlt;
        this.dAlmPes = dAlmPes;
        this.dAlmVol = dAlmVol;
        this.dAlmLar = dAlmLar;
        this.dAlmAnc = dAlmAnc;
        this.dAlmAlt = dAlmAlt;
        this.dAlmBase = dAlmBase;
        this.dLogBase = dLogBase;
        this.cDOS = cDOS;
        this.cGEsUnd = cGEsUnd;
        this.cMed = cMed;
        this.cMaxUV = cMaxUV;
        this.dSumTam = dSumTam;
        this.lSelEAlm = lSelEAlm;
        this.cEAlm = cEAlm;
        this.iPreEAlm = iPreEAlm;
        this.dCanEAlm = dCanEAlm;
        this.lSelEBas = lSelEBas;
        this.cEBas = cEBas;
        this.iPreEBas = iPreEBas;
        this.dCanEBas = dCanEBas;
        this.lSelELog = lSelELog;
        this.cELog = cELog;
        this.iPreELog = iPreELog;
        this.dCanELog = dCanELog;
        this.lSelECom = lSelECom;
        this.cECom = cECom;
        this.iPreECom = iPreECom;
        this.dCanECom = dCanECom;
        this.lSelECsm = lSelECsm;
        this.cECsm = cECsm;
        this.iPreECsm = iPreECsm;
        this.dCanECSm = dCanECSm;
        this.lSelEPes = lSelEPes;
        this.cEPes = cEPes;
        this.iPreEPes = iPreEPes;
        this.dCanEPes = dCanEPes;
        this.dTara = dTara;
        this.cVArTara = cVArTara;
        this.cUndComF = cUndComF;
        this.cSiCE = cSiCE;
        this.cSiOfe = cSiOfe;
        this.Imagen = Imagen;
        this.dEnvAlmTar = dEnvAlmTar;
        this.cEnvAlmTav = cEnvAlmTav;
        this.dEnvBasTar = dEnvBasTar;
        this.cEnvBasTav = cEnvBasTav;
        this.dEnvLogTar = dEnvLogTar;
        this.cEnvLogTav = cEnvLogTav;
        this.dEnvComTar = dEnvComTar;
        this.cEnvComTav = cEnvComTav;
        this.dEnvCsmTar = dEnvCsmTar;
        this.cEnvCsmTav = cEnvCsmTav;
        this.dEnvPesTar = dEnvPesTar;
        this.cEnvPesTav = cEnvPesTav;
        // iSituacion and the six iAg values arrive last, with iAgAlm first and iAgFra last, an
        // order that callers must match.
        this.iSituacion = iSituacion;
        this.iAgAlm = iAgAlm;
        this.iAgBas = iAgBas;
        this.iAgLog = iAgLog;
        this.iAgCom = iAgCom;
        this.iAgCsm = iAgCsm;
        this.iAgFra = iAgFra;
    }

    /**
     * Takes the same leading parameters in the same order as the long constructor above and
     * appends iMinVta, cGrefu, dUndConPorciones, cVarios, cTipoIva, dRentabilidad and cUbicacion.
     * It still leaves or, lSeleccionado, cExiAlm, lSimple, dCantVend and the reservation fields at
     * their defaults.
     */
    public Articulo(
            int _id,
            String cCodigo,
            int iPrese,
            String cDes,
            String cRes,
            int ifam,
            int iSubf,
            int iDiv,
            int iGru,
            int iFab,
            int iMar,
            int iSecc,
            String cTipArt,
            int iTiva,
            float dTar1,
            float dTar2,
            float dTar3,
            float dTar4,
            float dTar5,
            float dTar6,
            String cDto1,
            String cDto2,
            String cDto3,
            String cDto4,
            String cDto5,
            String cDto6,
            String cSwD,
            String cTrz,
            String cRapp,
            String cDtopp,
            float dFi,
            float dPV,
            int iTR,
            float dPesAprox,
            float dTol,
            float dMult,
            float dUndCsm,
            float dUndCom,
            float dUndLog,
            float dUndAlm,
            float dSumPes,
            float dSumVol,
            float dSumLar,
            float dSumAnc,
            float dSumAlt,
            float dComPes,
            float dComVol,
            float dComLar,
            float dComAnc,
            float dComAlt,
            float dLogPes,
            float dLogVol,
            float dLoglar,
            float dLogAnc,
            float dLogAlt,
            float dAlmPes,
            float dAlmVol,
            float dAlmLar,
            float dAlmAnc,
            float dAlmAlt,
            float dAlmBase,
            float dLogBase,
            String cDOS,
            String cGEsUnd,
            String cMed,
            String cMaxUV,
            float dSumTam,
            String lSelEAlm,
            String cEAlm,
            int iPreEAlm,
            float dCanEAlm,
            String lSelEBas,
            String cEBas,
            int iPreEBas,
            float dCanEBas,
            String lSelELog,
            String cELog,
            int iPreELog,
            float dCanELog,
            String lSelECom,
            String cECom,
            int iPreECom,
            float dCanECom,
            String lSelECsm,
            String cECsm,
            int iPreECsm,
            float dCanECSm,
            String lSelEPes,
            String cEPes,
            int iPreEPes,
            float dCanEPes,
            float dTara,
            String cVArTara,
            String cUndComF,
            String cSiCE,
            String cSiOfe,
            String Imagen,
            float dEnvAlmTar,
            String cEnvAlmTav,
            float dEnvBasTar,
            String cEnvBasTav,
            float dEnvLogTar,
            String cEnvLogTav,
            float dEnvComTar,
            String cEnvComTav,
            float dEnvCsmTar,
            String cEnvCsmTav,
            float dEnvPesTar,
            String cEnvPesTav,
            int iSituacion,
            int iAgAlm,
            int iAgBas,
            int iAgLog,
            int iAgCom,
            int iAgCsm,
            int iAgFra,
            int iMinVta,
            String cGrefu,
            float dUndConPorciones,
            String cVarios,
            String cTipoIva,
            float dRentabilidad,
            String cUbicacion
                ){
        this._id = _id;
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cRes = cRes;
        this.ifam = ifam;
        this.iSubf = iSubf;
        this.iDiv = iDiv;
        this.iGru = iGru;
        this.iFab = iFab;
        this.iMar = iMar;
        this.iSecc = iSecc;
        this.cTipArt = cTipArt;
        this.iTiva = iTiva;
        this.dTar1 = dTar1;
        this.dTar2 = dTar2;
        this.dTar3 = dTar3;
        this.dTar4 = dTar4;
        this.dTar5 = dTar5;
        this.dTar6 = dTar6;
        this.cDto1 = cDto1;
        this.cDto2 = cDto2;
        this.cDto3 = cDto3;
        this.cDto4 = cDto4;
        this.cDto5 = cDto5;
        this.cDto6 = cDto6;
        this.cSwD = cSwD;
        this.cTrz = cTrz;
        this.cRapp = cRapp;
        this.cDtopp = cDtopp;
        this.dFi = dFi;
        this.dPV = dPV;
        this.iTR = iTR;
        this.dPesAprox = dPesAprox;
        this.dTol = dTol;
        this.dMult = dMult;
        this.dUndCsm = dUndCsm;
        this.dUndCom = dUndCom;
        this.dUndLog = dUndLog;
        this.dUndAlm = dUndAlm;
        this.dSumPes = dSumPes;
        this.dSumVol = dSumVol;
        this.dSumLar = dSumLar;
        this.dSumAnc = dSumAnc;
        this.dSumAlt = dSumAlt;
        this.dComPes = dComPes;
        this.dComVol = dComVol;
        this.dComLar = dComLar;
        this.dComAnc = dComAnc;
        this.dComAlt = dComAlt;
        this.dLogPes = dLogPes;
        this.dLogVol = dLogVol;
        this.dLoglar = dLoglar;
        this.dLogAnc = dLogAnc;
        this.dLogAlt = dLogAlt;
        this.dAlmPes = dAlmPes;
        this.dAlmVol = dAlmVol;
        this.dAlmLar = dAlmLar;
        this.dAlmAnc = dAlmAnc;
        this.dAlmAlt = dAlmAlt;
        this.dAlmBase = dAlmBase;
        this.dLogBase = dLogBase;
        this.cDOS = cDOS;
        this.cGEsUnd = cGEsUnd;
        this.cMed = cMed;
        this.cMaxUV = cMaxUV;
        this.dSumTam = dSumTam;
        this.lSelEAlm = lSelEAlm;
        this.cEAlm = cEAlm;
        this.iPreEAlm = iPreEAlm;
        this.dCanEAlm = dCanEAlm;
        this.lSelEBas = lSelEBas;
        this.cEBas = cEBas;
        this.iPreEBas = iPreEBas;
        this.dCanEBas = dCanEBas;
        this.lSelELog = lSelELog;
        this.cELog = cELog;
        this.iPreELog = iPreELog;
        this.dCanELog = dCanELog;
        this.lSelECom = lSelECom;
        this.cECom = cECom;
        this.iPreECom = iPreECom;
        this.dCanECom = dCanECom;
        this.lSelECsm = lSelECsm;
        this.cECsm = cECsm;
        this.iPreECsm = iPreECsm;
        this.dCanECSm = dCanECSm;
        this.lSelEPes = lSelEPes;
        this.cEPes = cEPes;
        this.iPreEPes = iPreEPes;
        this.dCanEPes = dCanEPes;
        this.dTara = dTara;
        this.cVArTara = cVArTara;
        this.cUndComF = cUndComF;
        this.cSiCE = cSiCE;
        this.cSiOfe = cSiOfe;
        this.Imagen = Imagen;
        this.dEnvAlmTar = dEnvAlmTar;
        this.cEnvAlmTav = cEnvAlmTav;
        this.dEnvBasTar = dEnvBasTar;
        this.cEnvBasTav = cEnvBasTav;
        this.dEnvLogTar = dEnvLogTar;
        this.cEnvLogTav = cEnvLogTav;
        this.dEnvComTar = dEnvComTar;
        this.cEnvComTav = cEnvComTav;
        this.dEnvCsmTar = dEnvCsmTar;
        this.cEnvCsmTav = cEnvCsmTav;
        this.dEnvPesTar = dEnvPesTar;
        this.cEnvPesTav = cEnvPesTav;
        this.iSituacion = iSituacion;
        this.iAgAlm = iAgAlm;
        this.iAgBas = iAgBas;
        this.iAgLog = iAgLog;
        this.iAgCom = iAgCom;
        this.iAgCsm = iAgCsm;
        this.iAgFra = iAgFra;
        // These seven assignments are the only constructor path that fills these fields; objects
        // built any other way read 0, 0.0f or null for them.
        this.iMinVta=iMinVta;
        this.cGrefu=cGrefu;
        this.dUndConPorciones=dUndConPorciones;
        this.cVarios=cVarios;
        this.cTipoIva=cTipoIva;
        this.dRentabilidad=dRentabilidad;
        this.cUbicacion=cUbicacion;
    }

    /**
     * The parameter order is iDiv, ifam, iSubf, which differs from the field declaration order
     * ifam, iSubf, iDiv, so callers pass the division value before the family.
     */
    public Articulo(String cCodigo, int iPrese, String cDes, String cRes, String imagen, int iDiv, int ifam, int iSubf) {
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cRes = cRes;
        Imagen = imagen;
        this.iDiv=iDiv;
        this.ifam=ifam;
        this.iSubf=iSubf;
    }

    /**
     * Takes the same parameters as the long constructor that ends with iAgFra, plus lSeleccionado
     * at the end; overload resolution tells them apart by that final boolean.
     */
    public Articulo(
            int _id,
            String cCodigo,
            int iPrese,
            String cDes,
            String cRes,
            int ifam,
            int iSubf,
            int iDiv,
            int iGru,
            int iFab,
            int iMar,
            int iSecc,
            String cTipArt,
            int iTiva,
            float dTar1,
            float dTar2,
            float dTar3,
            float dTar4,
            float dTar5,
            float dTar6,
            String cDto1,
            String cDto2,
            String cDto3,
            String cDto4,
            String cDto5,
            String cDto6,
            String cSwD,
            String cTrz,
            String cRapp,
            String cDtopp,
            float dFi,
            float dPV,
            int iTR,
            float dPesAprox,
            float dTol,
            float dMult,
            float dUndCsm,
            float dUndCom,
            float dUndLog,
            float dUndAlm,
            float dSumPes,
            float dSumVol,
            float dSumLar,
            float dSumAnc,
            float dSumAlt,
            float dComPes,
            float dComVol,
            float dComLar,
            float dComAnc,
            float dComAlt,
            float dLogPes,
            float dLogVol,
            float dLoglar,
            float dLogAnc,
            float dLogAlt,
            float dAlmPes,
            float dAlmVol,
            float dAlmLar,
            float dAlmAnc,
            float dAlmAlt,
            float dAlmBase,
            float dLogBase,
            String cDOS,
            String cGEsUnd,
            String cMed,
            String cMaxUV,
            float dSumTam,
            String lSelEAlm,
            String cEAlm,
            int iPreEAlm,
            float dCanEAlm,
            String lSelEBas,
            String cEBas,
            int iPreEBas,
            float dCanEBas,
            String lSelELog,
            String cELog,
            int iPreELog,
            float dCanELog,
            String lSelECom,
            String cECom,
            int iPreECom,
            float dCanECom,
            String lSelECsm,
            String cECsm,
            int iPreECsm,
            float dCanECSm,
            String lSelEPes,
            String cEPes,
            int iPreEPes,
            float dCanEPes,
            float dTara,
            String cVArTara,
            String cUndComF,
            String cSiCE,
            String cSiOfe,
            String Imagen,
            float dEnvAlmTar,
            String cEnvAlmTav,
            float dEnvBasTar,
            String cEnvBasTav,
            float dEnvLogTar,
            String cEnvLogTav,
            float dEnvComTar,
            String cEnvComTav,
            float dEnvCsmTar,
            String cEnvCsmTav,
            float dEnvPesTar,
            String cEnvPesTav,
            int iSituacion,
            int iAgAlm,
            int iAgBas,
            int iAgLog,
            int iAgCom,
            int iAgCsm,
            int iAgFra,
            boolean lSeleccionado
    ){
        this._id = _id;
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cRes = cRes;
        this.ifam = ifam;
        this.iSubf = iSubf;
        this.iDiv = iDiv;
        this.iGru = iGru;
        this.iFab = iFab;
        this.iMar = iMar;
        this.iSecc = iSecc;
        this.cTipArt = cTipArt;
        this.iTiva = iTiva;
        this.dTar1 = dTar1;
        this.dTar2 = dTar2;
        this.dTar3 = dTar3;
        this.dTar4 = dTar4;
        this.dTar5 = dTar5;
        this.dTar6 = dTar6;
        this.cDto1 = cDto1;
        this.cDto2 = cDto2;
        this.cDto3 = cDto3;
        this.cDto4 = cDto4;
        this.cDto5 = cDto5;
        this.cDto6 = cDto6;
        this.cSwD = cSwD;
        this.cTrz = cTrz;
        this.cRapp = cRapp;
        this.cDtopp = cDtopp;
        this.dFi = dFi;
        this.dPV = dPV;
        this.iTR = iTR;
        this.dPesAprox = dPesAprox;
        this.dTol = dTol;
        this.dMult = dMult;
        this.dUndCsm = dUndCsm;
        this.dUndCom = dUndCom;
        this.dUndLog = dUndLog;
        this.dUndAlm = dUndAlm;
        this.dSumPes = dSumPes;
        this.dSumVol = dSumVol;
        this.dSumLar = dSumLar;
        this.dSumAnc = dSumAnc;
        this.dSumAlt = dSumAlt;
        this.dComPes = dComPes;
        this.dComVol = dComVol;
        this.dComLar = dComLar;
        this.dComAnc = dComAnc;
        this.dComAlt = dComAlt;
        this.dLogPes = dLogPes;
        this.dLogVol = dLogVol;
        this.dLoglar = dLoglar;
        this.dLogAnc = dLogAnc;
        this.dLogAlt = dLogAlt;
        this.dAlmPes = dAlmPes;
        this.dAlmVol = dAlmVol;
        this.dAlmLar = dAlmLar;
        this.dAlmAnc = dAlmAnc;
        this.dAlmAlt = dAlmAlt;
        this.dAlmBase = dAlmBase;
        this.dLogBase = dLogBase;
        this.cDOS = cDOS;
        this.cGEsUnd = cGEsUnd;
        this.cMed = cMed;
        this.cMaxUV = cMaxUV;
        this.dSumTam = dSumTam;
        this.lSelEAlm = lSelEAlm;
        this.cEAlm = cEAlm;
        this.iPreEAlm = iPreEAlm;
        this.dCanEAlm = dCanEAlm;
        this.lSelEBas = lSelEBas;
        this.cEBas = cEBas;
        this.iPreEBas = iPreEBas;
        this.dCanEBas = dCanEBas;
        this.lSelELog = lSelELog;
        this.cELog = cELog;
        this.iPreELog = iPreELog;
        this.dCanELog = dCanELog;
        this.lSelECom = lSelECom;
        this.cECom = cECom;
        this.iPreECom = iPreECom;
        this.dCanECom = dCanECom;
        this.lSelECsm = lSelECsm;
        this.cECsm = cECsm;
        this.iPreECsm = iPreECsm;
        this.dCanECSm = dCanECSm;
        this.lSelEPes = lSelEPes;
        this.cEPes = cEPes;
        this.iPreEPes = iPreEPes;
        this.dCanEPes = dCanEPes;
        this.dTara = dTara;
        this.cVArTara = cVArTara;
        this.cUndComF = cUndComF;
        this.cSiCE = cSiCE;
        this.cSiOfe = cSiOfe;
        this.Imagen = Imagen;
        this.dEnvAlmTar = dEnvAlmTar;
        this.cEnvAlmTav = cEnvAlmTav;
        this.dEnvBasTar = dEnvBasTar;
        this.cEnvBasTav = cEnvBasTav;
        this.dEnvLogTar = dEnvLogTar;
        this.cEnvLogTav = cEnvLogTav;
        this.dEnvComTar = dEnvComTar;
        this.cEnvComTav = cEnvComTav;
        this.dEnvCsmTar = dEnvCsmTar;
        this.cEnvCsmTav = cEnvCsmTav;
        this.dEnvPesTar = dEnvPesTar;
        this.cEnvPesTav = cEnvPesTav;
        this.iSituacion = iSituacion;
        this.iAgAlm = iAgAlm;
        this.iAgBas = iAgBas;
        this.iAgLog = iAgLog;
        this.iAgCom = iAgCom;
        this.iAgCsm = iAgCsm;
        this.iAgFra = iAgFra;
        // This is the only constructor that sets lSeleccionado to a caller-supplied value; all
        // others leave it false.
        this.lSeleccionado=lSeleccionado;
    }



    /**
     * Fills only the reservation fields. cCodigo, cDes and or remain null, so getCodigo and getDes
     * return empty strings, and compareTo on such an object throws NullPointerException as soon as
     * it reads or.
     */
    public Articulo(
            int i_ReservaInd,
            int iReservaAlmacen,
            String cReservaCliente,
            int iReservaDirEnvio,
            String cReservaArticulo,
            int iReservaPresentacion,
            String cReservaFecha,
            int iReservaUnidades,
            float dReservaCantidad,
            float dReservaPrecio
    ){
        this.i_ReservaInd=i_ReservaInd;
        this.iReservaAlmacen=iReservaAlmacen;
        this.cReservaCliente=cReservaCliente;
        this.iReservaDirEnvio=iReservaDirEnvio;
        this.cReservaArticulo=cReservaArticulo;
        this.iReservaPresentacion=iReservaPresentacion;
        this.cReservaFecha=cReservaFecha;
        this.iReservaUnidades=iReservaUnidades;
        this.dReservaCantidad=dReservaCantidad;
        this.dReservaPrecio=dReservaPrecio;
    }





    /**
     * Underscore-prefixed accessors pair cleanly, so introspection exposes one read-write property
     * for _id.
     */
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Returns an empty string for a null code, so callers can concatenate or call methods on the
     * result without a null check. Because this getter is getCodigo and the setter is setcCodigo,
     * JavaBeans introspection reports two separate properties, codigo (read-only) and cCodigo
     * (write-only); most accessor pairs below split the same way.
     */
    public String getCodigo() {
        return cCodigo==null?"":cCodigo;
    }

    /**
     * Stores the value as given, null included; the null-to-empty mapping happens only on read.
     */
    public void setcCodigo(String cCodigo) {
        this.cCodigo = cCodigo;
    }

    /**
     * Returns the int presentation number as stored; it is not part of any compareTo key.
     */
    public int getPrese() {
        return iPrese;
    }

    public void setiPrese(int iPrese) {
        this.iPrese = iPrese;
    }

    /**
     * Maps null to an empty string, the same rule used by most String getters in this class.
     */
    public String getDes() {
        return cDes==null?"":cDes;
    }

    public void setcDes(String cDes) {
        this.cDes = cDes;
    }

    public String getRes() {
        return cRes==null?"":cRes;
    }

    public void setcRes(String cRes) {
        this.cRes = cRes;
    }

    /**
     * The lower-case f after get makes introspection derive the property name fam, while the
     * setter setIfam yields ifam, so the two are not paired.
     */
    public int getfam() {
        return ifam;
    }

    public void setIfam(int ifam) {
        this.ifam = ifam;
    }

    public int getSubf() {
        return iSubf;
    }

    public void setiSubf(int iSubf) {
        this.iSubf = iSubf;
    }

    public int getDiv() {
        return iDiv;
    }

    public void setiDiv(int iDiv) {
        this.iDiv = iDiv;
    }

    public int getGru() {
        return iGru;
    }

    public void setiGru(int iGru) {
        this.iGru = iGru;
    }

    public int getFab() {
        return iFab;
    }

    public void setiFab(int iFab) {
        this.iFab = iFab;
    }

    public int getMar() {
        return iMar;
    }

    public void setiMar(int iMar) {
        this.iMar = iMar;
    }

    public int getSecc() {
        return iSecc;
    }

    public void setiSecc(int iSecc) {
        this.iSecc = iSecc;
    }

    /**
     * Maps null to an empty string, so an unset type compares equal to an explicitly empty one.
     */
    public String getTipArt() {
        return cTipArt==null?"":cTipArt;
    }

    public void setcTipArt(String cTipArt) {
        this.cTipArt = cTipArt;
    }

    /**
     * Returns the int stored in iTiva; cTipoIva is a separate String field with its own raw
     * getter.
     */
    public int getTiva() {
        return iTiva;
    }

    public void setiTiva(int iTiva) {
        this.iTiva = iTiva;
    }

    /**
     * Returns the stored float. A float holds about seven significant digits, so a value set as
     * 1234567.89 is stored as 1234567.875 and prints as 1234567.9.
     */
    public float getTar1() {
        return dTar1;
    }

    public void setdTar1(float dTar1) {
        this.dTar1 = dTar1;
    }

    public float getTar2() {
        return dTar2;
    }

    public void setdTar2(float dTar2) {
        this.dTar2 = dTar2;
    }

    public float getTar3() {
        return dTar3;
    }

    public void setdTar3(float dTar3) {
        this.dTar3 = dTar3;
    }

    public float getTar4() {
        return dTar4;
    }

    public void setdTar4(float dTar4) {
        this.dTar4 = dTar4;
    }

    public float getTar5() {
        return dTar5;
    }

    public void setdTar5(float dTar5) {
        this.dTar5 = dTar5;
    }

    public float getTar6() {
        return dTar6;
    }

    public void setdTar6(float dTar6) {
        this.dTar6 = dTar6;
    }

    /**
     * Each numbered String getter maps null to an empty string, so an unset slot reads as ""
     * rather than null.
     */
    public String getDto1() {
        return cDto1==null?"":cDto1;
    }

    public void setcDto1(String cDto1) {
        this.cDto1 = cDto1;
    }

    public String getDto2() {
        return cDto2==null?"":cDto2;
    }

    public void setcDto2(String cDto2) {
        this.cDto2 = cDto2;
    }

    public String getDto3() {
        return cDto3==null?"":cDto3;
    }

    public void setcDto3(String cDto3) {
        this.cDto3 = cDto3;
    }

    public String getDto4() {
        return cDto4==null?"":cDto4;
    }

    public void setcDto4(String cDto4) {
        this.cDto4 = cDto4;
    }

    public String getDto5() {
        return cDto5==null?"":cDto5;
    }

    public void setcDto5(String cDto5) {
        this.cDto5 = cDto5;
    }

    /**
     * Same null-to-empty rule as the other numbered String getters.
     */
    public String getDto6() {
        return cDto6==null?"": cDto6;
    }

    public void setcDto6(String cDto6) {
        this.cDto6 = cDto6;
    }

    /**
     * Returns cSwD, or an empty string when it is null.
     */
    public String getSwD() {
        return cSwD==null?"":cSwD;
    }

    public void setcSwD(String cSwD) {
        this.cSwD = cSwD;
    }

    public String getTrz() {
        return cTrz==null?"":cTrz;
    }

    public void setcTrz(String cTrz) {
        this.cTrz = cTrz;
    }

    public String getRapp() {
        return cRapp==null?"":cRapp;
    }

    public void setcRapp(String cRapp) {
        this.cRapp = cRapp;
    }

    public String getDtopp() {
        return cDtopp==null?"":cDtopp;
    }

    public void setcDtopp(String cDtopp) {
        this.cDtopp = cDtopp;
    }

    /**
     * Plain float read, with no conversion or rounding.
     */
    public float getFi() {
        return dFi;
    }

    public void setdFi(float dFi) {
        this.dFi = dFi;
    }

    public float getPV() {
        return dPV;
    }

    public void setdPV(float dPV) {
        this.dPV = dPV;
    }

    /**
     * Returns the int iTR as stored.
     */
    public int getTR() {
        return iTR;
    }

    public void setiTR(int iTR) {
        this.iTR = iTR;
    }

    public float getPesAprox() {
        return dPesAprox;
    }

    public void setdPesAprox(float dPesAprox) {
        this.dPesAprox = dPesAprox;
    }

    public float getTol() {
        return dTol;
    }

    public void setdTol(float dTol) {
        this.dTol = dTol;
    }

    /**
     * Returns dMult as stored; the 17-argument constructor sets it, as do the long ones.
     */
    public float getMult() {
        return dMult;
    }

    public void setdMult(float dMult) {
        this.dMult = dMult;
    }

    /**
     * The four dUnd getters return raw floats; getUndAlm and its siblings read 0.0f on objects
     * built by constructors that skip this group.
     */
    public float getUndCsm() {
        return dUndCsm;
    }

    public void setdUndCsm(float dUndCsm) {
        this.dUndCsm = dUndCsm;
    }

    public float getUndCom() {
        return dUndCom;
    }

    public void setdUndCom(float dUndCom) {
        this.dUndCom = dUndCom;
    }

    public float getUndLog() {
        return dUndLog;
    }

    public void setdUndLog(float dUndLog) {
        this.dUndLog = dUndLog;
    }

    public float getUndAlm() {
        return dUndAlm;
    }

    public void setdUndAlm(float dUndAlm) {
        this.dUndAlm = dUndAlm;
    }

    /**
     * The Sum, Com, Log and Alm getters return their float fields unchanged and apply no unit
     * conversion between groups.
     */
    public float getSumPes() {
        return dSumPes;
    }

    public void setdSumPes(float dSumPes) {
        this.dSumPes = dSumPes;
    }

    public float getSumVol() {
        return dSumVol;
    }

    public void setdSumVol(float dSumVol) {
        this.dSumVol = dSumVol;
    }

    public float getSumLar() {
        return dSumLar;
    }

    public void setdSumLar(float dSumLar) {
        this.dSumLar = dSumLar;
    }

    public float getSumAnc() {
        return dSumAnc;
    }

    public void setdSumAnc(float dSumAnc) {
        this.dSumAnc = dSumAnc;
    }

    public float getSumAlt() {
        return dSumAlt;
    }

    public void setdSumAlt(float dSumAlt) {
        this.dSumAlt = dSumAlt;
    }

    public float getComPes() {
        return dComPes;
    }

    public void setdComPes(float dComPes) {
        this.dComPes = dComPes;
    }

    public float getComVol() {
        return dComVol;
    }

    public void setdComVol(float dComVol) {
        this.dComVol = dComVol;
    }

    public float getComLar() {
        return dComLar;
    }

    public void setdComLar(float dComLar) {
        this.dComLar = dComLar;
    }

    public float getComAnc() {
        return dComAnc;
    }

    public void setdComAnc(float dComAnc) {
        this.dComAnc = dComAnc;
    }

    public float getComAlt() {
        return dComAlt;
    }

    public void setdComAlt(float dComAlt) {
        this.dComAlt = dComAlt;
    }

    public float getLogPes() {
        return dLogPes;
    }

    public void setdLogPes(float dLogPes) {
        this.dLogPes = dLogPes;
    }

    public float getLogVol() {
        return dLogVol;
    }

    public void setdLogVol(float dLogVol) {
        this.dLogVol = dLogVol;
    }

    /**
     * Keeps the d prefix and the lower-case l of the field dLoglar, unlike sibling getters such as
     * getLogPes and getLogAnc, so introspection names this property dLoglar.
     */
    public float getdLoglar() {
        return dLoglar;
    }

    public void setdLoglar(float dLoglar) {
        this.dLoglar = dLoglar;
    }

    public float getLogAnc() {
        return dLogAnc;
    }

    public void setdLogAnc(float dLogAnc) {
        this.dLogAnc = dLogAnc;
    }

    public float getLogAlt() {
        return dLogAlt;
    }

    public void setdLogAlt(float dLogAlt) {
        this.dLogAlt = dLogAlt;
    }

    public float getAlmPes() {
        return dAlmPes;
    }

    public void setdAlmPes(float dAlmPes) {
        this.dAlmPes = dAlmPes;
    }

    public float getAlmVol() {
        return dAlmVol;
    }

    public void setdAlmVol(float dAlmVol) {
        this.dAlmVol = dAlmVol;
    }

    public float getAlmLar() {
        return dAlmLar;
    }

    public void setdAlmLar(float dAlmLar) {
        this.dAlmLar = dAlmLar;
    }

    public float getAlmAnc() {
        return dAlmAnc;
    }

    public void setdAlmAnc(float dAlmAnc) {
        this.dAlmAnc = dAlmAnc;
    }

    public float getAlmAlt() {
        return dAlmAlt;
    }

    public void setdAlmAlt(float dAlmAlt) {
        this.dAlmAlt = dAlmAlt;
    }

    /**
     * Returns dAlmBase; only the Alm and Log groups have a Base accessor.
     */
    public float getAlmBase() {
        return dAlmBase;
    }

    public void setdAlmBase(float dAlmBase) {
        this.dAlmBase = dAlmBase;
    }

    public float getLogBase() {
        return dLogBase;
    }

    public void setdLogBase(float dLogBase) {
        this.dLogBase = dLogBase;
    }

    /**
     * Maps null to an empty string.
     */
    public String getDOS() {
        return cDOS==null?"":cDOS;
    }

    public void setcDOS(String cDOS) {
        this.cDOS = cDOS;
    }

    public String getGEsUnd() {
        return cGEsUnd==null?"":cGEsUnd;
    }

    public void setcGEsUnd(String cGEsUnd) {
        this.cGEsUnd = cGEsUnd;
    }

    /**
     * Maps null to an empty string. The 17-argument constructor also fills this field, as cMed,
     * its last parameter.
     */
    public String getMed() {
        return cMed==null?"":cMed;
    }

    public void setcMed(String cMed) {
        this.cMed = cMed;
    }

    public String getMaxUV() {
        return cMaxUV==null?"":cMaxUV;
    }

    public void setcMaxUV(String cMaxUV) {
        this.cMaxUV = cMaxUV;
    }

    /**
     * Returns dSumTam as stored.
     */
    public float getSumTam() {
        return dSumTam;
    }

    public void setdSumTam(float dSumTam) {
        this.dSumTam = dSumTam;
    }

    /**
     * Returns the flag as text, with null mapped to an empty string, so callers compare strings
     * rather than test a boolean.
     */
    public String getSelEAlm() {
        return lSelEAlm==null?"":lSelEAlm;
    }

    public void setlSelEAlm(String lSelEAlm) {
        this.lSelEAlm = lSelEAlm;
    }

    public String getEAlm() {
        return cEAlm==null?"":cEAlm;
    }

    public void setcEAlm(String cEAlm) {
        this.cEAlm = cEAlm;
    }

    /**
     * Returns the int iPreEAlm as stored.
     */
    public int getPreEAlm() {
        return iPreEAlm;
    }

    public void setiPreEAlm(int iPreEAlm) {
        this.iPreEAlm = iPreEAlm;
    }

    public float getCanEAlm() {
        return dCanEAlm;
    }

    public void setdCanEAlm(float dCanEAlm) {
        this.dCanEAlm = dCanEAlm;
    }

    /**
     * Same null-to-empty rule as getSelEAlm, for the Bas group.
     */
    public String getSelEBas() {
        return lSelEBas==null?"":lSelEBas;
    }

    public void setlSelEBas(String lSelEBas) {
        this.lSelEBas = lSelEBas;
    }

    public String getEBas() {
        return cEBas==null?"":cEBas;
    }

    public void setcEBas(String cEBas) {
        this.cEBas = cEBas;
    }

    public int getPreEBas() {
        return iPreEBas;
    }

    /**
     * Takes an int and stores it in iPreEBas even though the name carries the c prefix that other
     * setters use for Strings; getPreEBas reads it back.
     */
    public void setcPreEBas(int iPreEBas) {
        this.iPreEBas = iPreEBas;
    }

    public float getCanEBas() {
        return dCanEBas;
    }

    public void setdCanEBas(float dCanEBas) {
        this.dCanEBas = dCanEBas;
    }

    /**
     * Log-group flag as text, with null mapped to an empty string.
     */
    public String getSelELog() {
        return lSelELog==null?"":lSelELog;
    }

    public void setlSelELog(String lSelELog) {
        this.lSelELog = lSelELog;
    }

    public String getELog() {
        return cELog==null?"":cELog;
    }

    public void setcELog(String cELog) {
        this.cELog = cELog;
    }

    public int getPreELog() {
        return iPreELog;
    }

    public void setiPreELog(int iPreELog) {
        this.iPreELog = iPreELog;
    }

    public float getCanELog() {
        return dCanELog;
    }

    public void setdCanELog(float dCanELog) {
        this.dCanELog = dCanELog;
    }

    /**
     * Com-group flag as text, with null mapped to an empty string.
     */
    public String getSelECom() {
        return lSelECom==null?"":lSelECom;
    }

    public void setlSelECom(String lSelECom) {
        this.lSelECom = lSelECom;
    }

    public String getECom() {
        return cECom==null?"":cECom;
    }

    public void setcECom(String cECom) {
        this.cECom = cECom;
    }

    public int getPreECom() {
        return iPreECom;
    }

    public void setiPreECom(int iPreECom) {
        this.iPreECom = iPreECom;
    }

    public float getCanECom() {
        return dCanECom;
    }

    public void setdCanECom(float dCanECom) {
        this.dCanECom = dCanECom;
    }

    /**
     * Csm-group flag as text, with null mapped to an empty string.
     */
    public String getSelECsm() {
        return lSelECsm==null?"":lSelECsm;
    }

    public void setlSelECsm(String lSelECsm) {
        this.lSelECsm = lSelECsm;
    }

    public String getECsm() {
        return cECsm==null?"":cECsm;
    }

    public void setcECsm(String cECsm) {
        this.cECsm = cECsm;
    }

    public int getPreECsm() {
        return iPreECsm;
    }

    public void setiPreECsm(int iPreECsm) {
        this.iPreECsm = iPreECsm;
    }

    /**
     * Spelled getCanECSm to match the field dCanECSm, unlike the getCanE names of the other
     * groups.
     */
    public float getCanECSm() {
        return dCanECSm;
    }

    public void setdCanECSm(float dCanECSm) {
        this.dCanECSm = dCanECSm;
    }

    /**
     * Pes-group flag as text, with null mapped to an empty string.
     */
    public String getSelEPes() {
        return lSelEPes==null?"":lSelEPes;
    }

    public void setlSelEPes(String lSelEPes) {
        this.lSelEPes = lSelEPes;
    }

    public String getEPes() {
        return cEPes==null?"":cEPes;
    }

    public void setcEPes(String cEPes) {
        this.cEPes = cEPes;
    }

    public int getPreEPes() {
        return iPreEPes;
    }

    public void setiPreEPes(int iPreEPes) {
        this.iPreEPes = iPreEPes;
    }

    public float getCanEPes() {
        return dCanEPes;
    }

    public void setdCanEPes(float dCanEPes) {
        this.dCanEPes = dCanEPes;
    }

    /**
     * Returns dTara, which the four-argument constructor also fills.
     */
    public float getTara() {
        return dTara;
    }

    public void setdTara(float dTara) {
        this.dTara = dTara;
    }

    /**
     * Maps null to an empty string.
     */
    public String getVArTara() {
        return cVArTara==null?"":cVArTara;
    }

    public void setcVArTara(String cVArTara) {
        this.cVArTara = cVArTara;
    }

    /**
     * Maps null to an empty string.
     */
    public String getUndComF() {
        return cUndComF==null?"":cUndComF;
    }

    public void setcUndComF(String cUndComF) {
        this.cUndComF = cUndComF;
    }

    public String getSiCE() {
        return cSiCE==null?"":cSiCE;
    }

    public void setcSiCE(String cSiCE) {
        this.cSiCE = cSiCE;
    }

    /**
     * Maps null to an empty string.
     */
    public String getSiOfe() {
        return cSiOfe==null?"":cSiOfe;
    }

    public void setcSiOfe(String cSiOfe) {
        this.cSiOfe = cSiOfe;
    }

    /**
     * Maps a null image to an empty string, so callers can test isEmpty without a null check.
     */
    public String getImagen() {
        return Imagen==null?"":Imagen;
    }

    /**
     * Needs no this. because the parameter is spelled imagen in lower case while the field is
     * Imagen.
     */
    public void setImagen(String imagen) {
        Imagen = imagen;
    }

    /**
     * Because the getter and setter share the stem EnvAlmTar, introspection sees a single
     * read-write property, unlike the c- and d-prefixed setters elsewhere.
     */
    public float getEnvAlmTar() {
        return dEnvAlmTar;
    }

    public void setEnvAlmTar(float dEnvAlmTar) {
        this.dEnvAlmTar = dEnvAlmTar;
    }

    /**
     * Maps null to an empty string; the float and String halves of each Env pair are independent
     * and can be set separately.
     */
    public String getEnvAlmTav() {
        return cEnvAlmTav==null?"":cEnvAlmTav;
    }

    public void setEnvAlmTav(String cEnvAlmTav) {
        this.cEnvAlmTav = cEnvAlmTav;
    }

    public float getEnvBasTar() {
        return dEnvBasTar;
    }

    public void setEnvBasTar(float dEnvBasTar) {
        this.dEnvBasTar = dEnvBasTar;
    }

    public String getEnvBasTav() {
        return cEnvBasTav==null?"":cEnvBasTav;
    }

    public void setEnvBasTav(String cEnvBasTav) {
        this.cEnvBasTav = cEnvBasTav;
    }

    public float getEnvLogTar() {
        return dEnvLogTar;
    }

    public void setEnvLogTar(float dEnvLogTar) {
        this.dEnvLogTar = dEnvLogTar;
    }

    public String getEnvLogTav() {
        return cEnvLogTav==null?"":cEnvLogTav;
    }

    public void setEnvLogTav(String cEnvLogTav) {
        this.cEnvLogTav = cEnvLogTav;
    }

    public float getEnvComTar() {
        return dEnvComTar;
    }

    public void setEnvComTar(float dEnvComTar) {
        this.dEnvComTar = dEnvComTar;
    }

    public String getEnvComTav() {
        return cEnvComTav==null?"":cEnvComTav;
    }

    public void setEnvComTav(String cEnvComTav) {
        this.cEnvComTav = cEnvComTav;
    }

    public float getEnvCsmTar() {
        return dEnvCsmTar;
    }

    public void setEnvCsmTar(float dEnvCsmTar) {
        this.dEnvCsmTar = dEnvCsmTar;
    }

    public String getEnvCsmTav() {
        return cEnvCsmTav==null?"":cEnvCsmTav;
    }

    public void setEnvCsmTav(String cEnvCsmTav) {
        this.cEnvCsmTav = cEnvCsmTav;
    }

    /**
     * Returns the Pes-group Env float as stored.
     */
    public float getEnvPesTar() {
        return dEnvPesTar;
    }

    public void setEnvPesTar(float dEnvPesTar) {
        this.dEnvPesTar = dEnvPesTar;
    }

    public String getEnvPesTav() {
        return cEnvPesTav==null?"":cEnvPesTav;
    }

    public void setEnvPesTav(String cEnvPesTav) {
        this.cEnvPesTav = cEnvPesTav;
    }

    /**
     * getSituacion and setSituacion share a stem, giving one read-write property.
     */
    public int getSituacion() {
        return iSituacion;
    }

    public void setSituacion(int iSituacion) {
        this.iSituacion = iSituacion;
    }

    /**
     * Maps null to an empty string.
     */
    public String getExiAlm() {
        return cExiAlm==null?"":cExiAlm;
    }

    public void setExiAlm(String cExiAlm) {
        this.cExiAlm = cExiAlm;
    }

    /**
     * Uses the is prefix allowed for boolean getters; introspection derives the property name
     * lSimple from islSimple and setlSimple.
     */
    public boolean islSimple() {
        return lSimple;
    }

    public void setlSimple(boolean lSimple) {
        this.lSimple = lSimple;
    }

    /**
     * Picks the sort key from this object's or field and ignores the argument's, so a list orders
     * consistently only when every element holds the same or. Results are reduced to -1, 0 or 1.
     * Because TreeSet and TreeMap treat a zero result as equality, two articles with the same key
     * collapse into one entry there, and with an unrecognised or every element collapses into one.
     */
    @Override
    public int compareTo(Object o) {
        int res=0;
        // The cast throws ClassCastException for any other type, and the field reads after it
        // throw NullPointerException for a null argument.
        Articulo aux=(Articulo)o;

        // Reads the raw cCodigo fields, which must be non-null on both objects. String.compareTo
        // works character by character: for "A10" against "A2", the character '1' (49) is less
        // than '2' (50), so the result is -1 and "A10" sorts before "A2".
        if(or.equals("codigo")){
            res=cCodigo.compareTo(aux.cCodigo);
            if (res>0){
                return 1;
            }else if (res<0){
                return -1;
            }else{
                return 0;
            }
        }else if(or.equals("Descripcion")){
            // Case-sensitive comparison of UTF-16 code units: "apple" against "Zebra" compares 'a'
            // (97) with 'Z' (90), giving 1, so lower-case descriptions sort after every upper-case
            // one.
            res=cDes.compareTo(aux.cDes);
            if (res>0){
                return 1;
            }else if (res<0){
                return -1;
            }else{
                return 0;
            }
        }else if(or.equals("Familia")){
            // Numeric family order: with this.ifam equal to 3 and aux.ifam equal to 5, neither the
            // greater-than test nor the equality case applies, and the method returns -1, placing
            // family 3 first.
            if(this.ifam >aux.ifam){
                return 1;
            }else
                if(this.ifam<aux.ifam){
                    return -1;
                }else
            return 0;
        }

        // Reached when or is non-null but matches none of the three keys. Every pair then compares
        // equal, and a stable sort such as List.sort keeps the input order.
        return 0;
    }

    /**
     * Returns dCantVend, which only the 17-argument constructor and setdCantVend write.
     */
    public float getdCantVend() {
        return dCantVend;
    }

    public void setdCantVend(float dCantVend) {
        this.dCantVend = dCantVend;
    }

    /**
     * Returns iMinVta, which only the longest constructor and setMinVta write.
     */
    public int getMinVta() {
        return iMinVta;
    }

    public void setMinVta(int iMinVta) {
        this.iMinVta = iMinVta;
    }


    /**
     * Returns dUndConPorciones, set only by the longest constructor or its setter.
     */
    public float getdUndConPorciones() {
        return dUndConPorciones;
    }

    public void setdUndConPorciones(float dUndConPorciones) {
        this.dUndConPorciones = dUndConPorciones;
    }

    /**
     * Returns the raw field, so a value that was never set reads as null here, unlike the
     * empty-string getters.
     */
    public String getcVarios() {
        return cVarios;
    }

    public void setcVarios(String cVarios) {
        this.cVarios = cVarios;
    }

    /**
     * Returns the raw String, which may be null; the int iTiva is a separate field.
     */
    public String getcTipoIva() {
        return cTipoIva;
    }

    public void setcTipoIva(String cTipoIva) {
        this.cTipoIva = cTipoIva;
    }

    /**
     * Returns the current sort key, or null if no constructor or setter supplied one.
     */
    public String getOr() {
        return or;
    }

    /**
     * To sort a list, set the same key on every element first, because compareTo reads only the
     * receiver's or.
     */
    public void setOr(String or) {
        this.or = or;
    }

    /**
     * Returns false unless the lSeleccionado constructor or the setter changed it.
     */
    public boolean islSeleccionado() {
        return lSeleccionado;
    }

    public void setlSeleccionado(boolean lSeleccionado) {
        this.lSeleccionado = lSeleccionado;
    }

    /**
     * Returns the raw String, which may be null.
     */
    public String getcGrefu() {
        return cGrefu;
    }

    public void setcGrefu(String cGrefu) {
        this.cGrefu = cGrefu;
    }

    /**
     * Returns dRentabilidad as stored; only the longest constructor and this setter write it.
     */
    public float getdRentabilidad() {
        return dRentabilidad;
    }

    public void setdRentabilidad(float dRentabilidad) {
        this.dRentabilidad = dRentabilidad;
    }

    /**
     * Returns the raw String, which may be null.
     */
    public String getcUbicacion() {
        return cUbicacion;
    }

    public void setcUbicacion(String cUbicacion) {
        this.cUbicacion = cUbicacion;
    }

    /**
     * The reservation getters return raw values, so the String ones read null on any object not
     * built with the reservation constructor or filled through its setters.
     */
    public int getI_ReservaInd() {
        return i_ReservaInd;
    }

    public void setI_ReservaInd(int i_ReservaInd) {
        this.i_ReservaInd = i_ReservaInd;
    }

    public int getiReservaAlmacen() {
        return iReservaAlmacen;
    }

    public void setiReservaAlmacen(int iReservaAlmacen) {
        this.iReservaAlmacen = iReservaAlmacen;
    }

    /**
     * Returns the raw client String, which may be null.
     */
    public String getcReservaCliente() {
        return cReservaCliente;
    }

    public void setcReservaCliente(String cReservaCliente) {
        this.cReservaCliente = cReservaCliente;
    }

    public int getiReservaDirEnvio() {
        return iReservaDirEnvio;
    }

    public void setiReservaDirEnvio(int iReservaDirEnvio) {
        this.iReservaDirEnvio = iReservaDirEnvio;
    }

    /**
     * Returns cReservaArticulo, which is kept separate from cCodigo; the reservation constructor
     * fills only this field, so getCodigo still returns an empty string on such objects.
     */
    public String getcReservaArticulo() {
        return cReservaArticulo;
    }

    public void setcReservaArticulo(String cReservaArticulo) {
        this.cReservaArticulo = cReservaArticulo;
    }

    public int getiReservaPresentacion() {
        return iReservaPresentacion;
    }

    public void setiReservaPresentacion(int iReservaPresentacion) {
        this.iReservaPresentacion = iReservaPresentacion;
    }

    /**
     * The date is stored as a String in whatever form the caller supplied; nothing here parses or
     * validates it.
     */
    public String getcReservaFecha() {
        return cReservaFecha;
    }

    public void setcReservaFecha(String cReservaFecha) {
        this.cReservaFecha = cReservaFecha;
    }

    /**
     * Returns the int iReservaUnidades; dReservaCantidad below holds a separate float quantity.
     */
    public int getiReservaUnidades() {
        return iReservaUnidades;
    }

    public void setiReservaUnidades(int iReservaUnidades) {
        this.iReservaUnidades = iReservaUnidades;
    }

    /**
     * Returns dReservaCantidad as a float, subject to the same roughly seven-digit precision as
     * the other float fields.
     */
    public float getdReservaCantidad() {
        return dReservaCantidad;
    }

    public void setdReservaCantidad(float dReservaCantidad) {
        this.dReservaCantidad = dReservaCantidad;
    }

    /**
     * Returns dReservaPrecio as a float, with the same precision limit as the other float fields.
     */
    public float getdReservaPrecio() {
        return dReservaPrecio;
    }

    /**
     * Stores the price as given, with no rounding or sign check.
     */
    public void setdReservaPrecio(float dReservaPrecio) {
        this.dReservaPrecio = dReservaPrecio;
    }
}
