/*
 * Holds a record as a mutable, serializable bean: private fields are read and written through
 * plain getters and setters, with no computation, validation or cross-field rule anywhere in the
 * class. Two constructors fill different subsets of the fields. Eight fields (iNum, iLin, cArti,
 * iPress, cTipoArt, dCANLog, dCantidad, dUnidades) are common to both, and between them the two
 * constructors reach every field. An object built by either one therefore holds the other
 * constructor's exclusive fields at Java defaults (0, 0.0f or null) until setters fill them.
 */
package quaritix.beans;

import java.io.Serializable;

/**
 * Implements Serializable with no custom readObject or writeObject, so default Java serialization
 * writes every non-static, non-transient field. All 75 instance fields here are primitives or
 * String, which serialize without further work.
 */
public class ReguLin implements Serializable
{        
    /**
     * Fixed explicit id. Adding or removing a field keeps older serialized data readable: missing
     * values come back as defaults and extra ones are skipped. Changing a field's type makes such
     * data fail to deserialize under the same id.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Set only by the long constructor; objects made with the short or no-arg constructor hold 0
     * here until setiInd is called.
     */
    private int iInd;
    private int iNum;
    private int iLin;
    private String cArti;
    private int iPress;
    /**
     * Only the long constructor fills cSiUnid; under the short constructor it stays null.
     */
    private String cSiUnid;
        /**
         * Like every decimal field in the class this is a float, with about 7 significant digits.
         * For example, 1234567.8 is stored as 1234567.75, and 0.1 comes back as the nearest binary
         * value, which matters when these values are summed or compared for equality.
         */
        private float dUndCan;
        private float dUndTol;
        
        /**
         * Everything from iMedida to dUAlm comes only from the long constructor; the short one
         * leaves this block at 0 and 0.0f.
         */
        private int iMedida;
        private float dTamU;
        private float dTamC;
        private float dMulti;
        private float dUCom;
        private float dULog;
        private float dULoB;
        private float dCalB;
        private float dUAlm;
        
        /**
         * The long constructor sets all eight values in this block. The short one fills only
         * dUnidades, dCANLog and dCantidad, leaving dCANAlm, dCANBas, dCANCom, dCANCsm and dTara
         * at 0.0f.
         */
        private float dUnidades;
        private float dCANAlm;
        private float dCANBas;
        private float dCANLog;
        private float dCANCom;
        private float dCANCsm;
        private float dCantidad;
        private float dTara;
        
    /**
     * cSiEnv and the six groups after it are filled only by the long constructor. Each group has
     * the same shape: a Cod String, a Prs int, a Tar float, a Tav String and a Can float. The
     * group suffixes are Alm, Bas, Log, Com, Csm and Pes.
     */
    private String cSiEnv;
        private String cEnvAlmCod;
        private int iEnvAlmPrs;
        private float dEnvAlmTar;
        private String cEnvAlmTav;
        private float dEnvAlmCan;
        
        private String cEnvBasCod;
        private int iEnvBasPrs;
        private float dEnvBasTar;
        private String cEnvBasTav;
        private float dEnvBasCan;
        
        private String cEnvLogCod;
        private int iEnvLogPrs;
        private float dEnvLogTar;
        private String cEnvLogTav;
        private float dEnvLogCan;

        private String cEnvComCod;
        private int iEnvComPrs;
        private float dEnvComTar;
        private String cEnvComTav;
        private float dEnvComCan;

        private String cEnvCsmCod;
        private int iEnvCsmPrs;
        private float dEnvCsmTar;
        private String cEnvCsmTav;
        private float dEnvCsmCan;

        /**
         * The Pes group has no counterpart among the dArtUnd or cArtAg fields below. cArtAg covers
         * Alm, Bas, Log, Com and Csm, while dArtUnd covers only Csm, Com, Log and Alm.
         */
        private String cEnvPesCod;
        private int iEnvPesPrs;
        private float dEnvPesTar;
        private String cEnvPesTav;
        private float dEnvPesCan;
        
        /**
         * cTipoArt is the only one of these six that both constructors set. iConcepto, cSigno and
         * cFecha come only from the long constructor, and cDes and cRes only from the short one.
         */
        private String cTipoArt;
        private int iConcepto;
        private String cSigno;
        /**
         * Kept as plain text: nothing in the class parses or checks its format, so whatever string
         * the caller passes, null or empty included, is stored and returned unchanged.
         */
        private String cFecha;
        private String cDes;
        private String cRes;
    /**
     * Every field from here to cArtAgCsm is set only by the short constructor or its own setter;
     * the long constructor leaves them at 0, 0.0f or null.
     */
    private int iDeciCan;        
    private String cImagen;
    private String cTrz;
    private float dArtMult;
    private float dArtUndCsm;
    private float dArtUndCom;
    private float dArtUndLog;
    private float dArtUndAlm;
    private String cArtAgAlm;
    private String cArtAgBas;
    private String cArtAgLog;
    private String cArtAgCom;
    private String cArtAgCsm;
    
    /**
     * Leaves all 75 fields at defaults so an empty instance can be filled through setters. Java
     * serialization does not need it, since it requires a no-arg constructor only on the first
     * non-serializable superclass, here Object.
     */
    public ReguLin() {
        
    }

    /**
     * Sets 23 fields and leaves the other 52 at defaults. The parameter order does not follow
     * field declaration order: cDes and cRes come before cTipoArt, and dCANLog precedes dCantidad
     * and dUnidades. Neighbouring parameters often share a type, so swapped arguments compile
     * silently. For example, a value meant for dUnidades passed in the dCantidad slot is simply
     * stored in dCantidad.
     */
    public ReguLin(int iNum, int iLin, String cArti, int iPress, String cDes, String cRes, String cTipoArt, float dCANLog, float dCantidad, float dUnidades, int iDeciCan, String cImagen, String cTrz, float dArtMult, float dArtUndCsm, float dArtUndCom, float dArtUndLog, float dArtUndAlm, String cArtAgAlm, String cArtAgBas, String cArtAgLog, String cArtAgCom, String cArtAgCsm) {
        this.iNum = iNum;
        this.iLin = iLin;
        this.cArti = cArti;
        this.iPress = iPress;
        this.cDes = cDes;
        this.cRes = cRes;
        this.cTipoArt = cTipoArt;
        this.dCANLog = dCANLog;
        this.dCantidad = dCantidad;
        this.dUnidades = dUnidades;
        this.iDeciCan = iDeciCan;
        this.cImagen = cImagen;
        this.cTrz = cTrz;
        this.dArtMult = dArtMult;
        this.dArtUndCsm = dArtUndCsm;
        this.dArtUndCom = dArtUndCom;
        this.dArtUndLog = dArtUndLog;
        this.dArtUndAlm = dArtUndAlm;
        this.cArtAgAlm = cArtAgAlm;
        this.cArtAgBas = cArtAgBas;
        this.cArtAgLog = cArtAgLog;
        this.cArtAgCom = cArtAgCom;
        this.cArtAgCsm = cArtAgCsm;
    }
        
            
    /**
     * Takes 60 arguments in field declaration order up to cFecha and assigns each directly. The 15
     * fields from cDes onward stay at defaults. The parameters from dTamU to dTara form a run of
     * 16 consecutive floats, so an argument shifted by one place within that run still compiles
     * and lands in the neighbouring field.
     */
    public ReguLin(int iInd, int iNum, int iLin, String cArti, int iPress, String cSiUnid,
            float dUndCan, float dUndTol, int iMedida, float dTamU, float dTamC, float dMulti,
            float dUCom, float dULog, float dULoB, float dCalB, float dUAlm, float dUnidades, 
            float dCANAlm, float dCANBas, float dCANLog, float dCANCom, float dCANCsm, float dCantidad, 
            float dTara, String cSiEnv, 
            String cEnvAlmCod, int iEnvAlmPrs, float dEnvAlmTar, String cEnvAlmTav, float dEnvAlmCan, 
            String cEnvBasCod, int iEnvBasPrs, float dEnvBasTar, String cEnvBasTav, float dEnvBasCan,
            String cEnvLogCod, int iEnvLogPrs, float dEnvLogTar, String cEnvLogTav, float dEnvLogCan,
            String cEnvComCod, int iEnvComPrs, float dEnvComTar, String cEnvComTav, float dEnvComCan,
            String cEnvCsmCod, int iEnvCsmPrs, float dEnvCsmTar, String cEnvCsmTav, float dEnvCsmCan,
            String cEnvPesCod, int iEnvPesPrs, float dEnvPesTar, String cEnvPesTav, float dEnvPesCan, 
            String cTipoArt, int iConcepto, String cSigno, String cFecha) {
        this.iInd = iInd;
        this.iNum = iNum;
        this.iLin = iLin;
        this.cArti = cArti;
        this.iPress = iPress;
        this.cSiUnid = cSiUnid;
            this.dUndCan = dUndCan;
            this.dUndTol = dUndTol;
            this.iMedida = iMedida;
            this.dTamU = dTamU;
            this.dTamC = dTamC;
            this.dMulti = dMulti;
            this.dUCom = dUCom;
            this.dULog = dULog;
            this.dULoB = dULoB;
            this.dCalB = dCalB;
            this.dUAlm = dUAlm;

            this.dUnidades = dUnidades;            
            this.dCANAlm = dCANAlm;            
            this.dCANBas = dCANBas;            
            this.dCANLog = dCANLog;            
            this.dCANCom = dCANCom;            
            this.dCANCsm = dCANCsm;
            this.dCantidad = dCantidad;
            this.dTara = dTara;
            
         // Stored exactly as passed; nothing here links cSiEnv to whether the Env groups below
         // hold values, so any consistency between them is up to the caller.
         this.cSiEnv = cSiEnv;
         this.cEnvAlmCod = cEnvAlmCod;
         this.iEnvAlmPrs = iEnvAlmPrs;
         this.dEnvAlmTar = dEnvAlmTar;
         this.cEnvAlmTav = cEnvAlmTav;
         this.dEnvAlmCan = dEnvAlmCan;
         
         this.cEnvBasCod = cEnvBasCod;
         this.iEnvBasPrs = iEnvBasPrs;
         this.dEnvBasTar = dEnvBasTar;
         this.cEnvBasTav = cEnvBasTav;
         this.dEnvBasCan = dEnvBasCan;
         
         this.cEnvLogCod = cEnvLogCod;
         this.iEnvLogPrs = iEnvLogPrs;
         this.dEnvLogTar = dEnvLogTar;
         this.cEnvLogTav = cEnvLogTav;
         this.dEnvLogCan = dEnvLogCan;   
         
         this.cEnvComCod = cEnvComCod;
         this.iEnvComPrs = iEnvComPrs;
         this.dEnvComTar = dEnvComTar;
         this.cEnvComTav = cEnvComTav;
         this.dEnvComCan = dEnvComCan;
         
         this.cEnvCsmCod = cEnvCsmCod;
         this.iEnvCsmPrs = iEnvCsmPrs;
         this.dEnvCsmTar = dEnvCsmTar;
         this.cEnvCsmTav = cEnvCsmTav;
         this.dEnvCsmCan = dEnvCsmCan;
         
         this.cEnvPesCod = cEnvPesCod;
         this.iEnvPesPrs = iEnvPesPrs;
         this.dEnvPesTar = dEnvPesTar;
         this.cEnvPesTav = cEnvPesTav;
         this.dEnvPesCan = dEnvPesCan;   
         
         // cTipoArt is stored here too, so it is present whichever constructor built the object;
         // the other three are only reachable this way or through their setters.
         this.cTipoArt = cTipoArt;
         this.iConcepto = iConcepto;
         this.cSigno = cSigno;
         this.cFecha = cFecha;
         
    }

    /**
     * This accessor and every one below reads or writes a single field with no checks or side
     * effects. Because get or set is followed directly by a lower-case letter, JavaBeans
     * introspection keeps that letter, so this property is named iInd.
     */
    public int getiInd() {
        return iInd;
    }

    public void setiInd(int iInd) {
        this.iInd = iInd;
    }

    public int getiNum() {
        return iNum;
    }

    public void setiNum(int iNum) {
        this.iNum = iNum;
    }

    public int getiLin() {
        return iLin;
    }

    public void setiLin(int iLin) {
        this.iLin = iLin;
    }

    public String getcArti() {
        return cArti;
    }

    public void setcArti(String cArti) {
        this.cArti = cArti;
    }

    public int getiPress() {
        return iPress;
    }

    public void setiPress(int iPress) {
        this.iPress = iPress;
    }

    /**
     * Returns null for objects built with the short constructor unless setcSiUnid was called.
     */
    public String getcSiUnid() {
        return cSiUnid;
    }

    public void setcSiUnid(String cSiUnid) {
        this.cSiUnid = cSiUnid;
    }

    public float getdUndCan() {
        return dUndCan;
    }

    public void setdUndCan(float dUndCan) {
        this.dUndCan = dUndCan;
    }

    public float getdUndTol() {
        return dUndTol;
    }

    public void setdUndTol(float dUndTol) {
        this.dUndTol = dUndTol;
    }

    public int getiMedida() {
        return iMedida;
    }

    public void setiMedida(int iMedida) {
        this.iMedida = iMedida;
    }

    public float getdTamU() {
        return dTamU;
    }

    public void setdTamU(float dTamU) {
        this.dTamU = dTamU;
    }

    public float getdTamC() {
        return dTamC;
    }

    public void setdTamC(float dTamC) {
        this.dTamC = dTamC;
    }

    public float getdMulti() {
        return dMulti;
    }

    public void setdMulti(float dMulti) {
        this.dMulti = dMulti;
    }

    public float getdUCom() {
        return dUCom;
    }

    public void setdUCom(float dUCom) {
        this.dUCom = dUCom;
    }

    public float getdULog() {
        return dULog;
    }

    public void setdULog(float dULog) {
        this.dULog = dULog;
    }

    public float getdULoB() {
        return dULoB;
    }

    public void setdULoB(float dULoB) {
        this.dULoB = dULoB;
    }

    public float getdCalB() {
        return dCalB;
    }

    public void setdCalB(float dCalB) {
        this.dCalB = dCalB;
    }

    public float getdUAlm() {
        return dUAlm;
    }

    public void setdUAlm(float dUAlm) {
        this.dUAlm = dUAlm;
    }

    /**
     * dUnidades is one of the eight fields both constructors set, so this returns the constructor
     * argument whichever constructor was used.
     */
    public float getdUnidades() {
        return dUnidades;
    }

    public void setdUnidades(float dUnidades) {
        this.dUnidades = dUnidades;
    }

    public float getdCANAlm() {
        return dCANAlm;
    }

    public void setdCANAlm(float dCANAlm) {
        this.dCANAlm = dCANAlm;
    }

    public float getdCANBas() {
        return dCANBas;
    }

    public void setdCANBas(float dCANBas) {
        this.dCANBas = dCANBas;
    }

    public float getdCANLog() {
        return dCANLog;
    }

    public void setdCANLog(float dCANLog) {
        this.dCANLog = dCANLog;
    }

    public float getdCANCom() {
        return dCANCom;
    }

    public void setdCANCom(float dCANCom) {
        this.dCANCom = dCANCom;
    }

    public float getdCANCsm() {
        return dCANCsm;
    }

    public void setdCANCsm(float dCANCsm) {
        this.dCANCsm = dCANCsm;
    }

    public float getdCantidad() {
        return dCantidad;
    }

    public void setdCantidad(float dCantidad) {
        this.dCantidad = dCantidad;
    }

    /**
     * Returns 0.0f for objects built with the short constructor unless setdTara was called.
     */
    public float getdTara() {
        return dTara;
    }

    public void setdTara(float dTara) {
        this.dTara = dTara;
    }

    /**
     * Null for objects from the short constructor; the same holds for every getter of the six Env
     * groups below.
     */
    public String getcSiEnv() {
        return cSiEnv;
    }

    public void setcSiEnv(String cSiEnv) {
        this.cSiEnv = cSiEnv;
    }

    public String getcEnvAlmCod() {
        return cEnvAlmCod;
    }

    public void setcEnvAlmCod(String cEnvAlmCod) {
        this.cEnvAlmCod = cEnvAlmCod;
    }

    public int getiEnvAlmPrs() {
        return iEnvAlmPrs;
    }

    public void setiEnvAlmPrs(int iEnvAlmPrs) {
        this.iEnvAlmPrs = iEnvAlmPrs;
    }

    public float getdEnvAlmTar() {
        return dEnvAlmTar;
    }

    public void setdEnvAlmTar(float dEnvAlmTar) {
        this.dEnvAlmTar = dEnvAlmTar;
    }

    public String getcEnvAlmTav() {
        return cEnvAlmTav;
    }

    public void setcEnvAlmTav(String cEnvAlmTav) {
        this.cEnvAlmTav = cEnvAlmTav;
    }

    public float getdEnvAlmCan() {
        return dEnvAlmCan;
    }

    public void setdEnvAlmCan(float dEnvAlmCan) {
        this.dEnvAlmCan = dEnvAlmCan;
    }

    public String getcEnvBasCod() {
        return cEnvBasCod;
    }

    public void setcEnvBasCod(String cEnvBasCod) {
        this.cEnvBasCod = cEnvBasCod;
    }

    public int getiEnvBasPrs() {
        return iEnvBasPrs;
    }

    public void setiEnvBasPrs(int iEnvBasPrs) {
        this.iEnvBasPrs = iEnvBasPrs;
    }

    public float getdEnvBasTar() {
        return dEnvBasTar;
    }

    public void setdEnvBasTar(float dEnvBasTar) {
        this.dEnvBasTar = dEnvBasTar;
    }

    public String getcEnvBasTav() {
        return cEnvBasTav;
    }

    public void setcEnvBasTav(String cEnvBasTav) {
        this.cEnvBasTav = cEnvBasTav;
    }

    public float getdEnvBasCan() {
        return dEnvBasCan;
    }

    public void setdEnvBasCan(float dEnvBasCan) {
        this.dEnvBasCan = dEnvBasCan;
    }

    public String getcEnvLogCod() {
        return cEnvLogCod;
    }

    public void setcEnvLogCod(String cEnvLogCod) {
        this.cEnvLogCod = cEnvLogCod;
    }

    public int getiEnvLogPrs() {
        return iEnvLogPrs;
    }

    public void setiEnvLogPrs(int iEnvLogPrs) {
        this.iEnvLogPrs = iEnvLogPrs;
    }

    public float getdEnvLogTar() {
        return dEnvLogTar;
    }

    public void setdEnvLogTar(float dEnvLogTar) {
        this.dEnvLogTar = dEnvLogTar;
    }

    public String getcEnvLogTav() {
        return cEnvLogTav;
    }

    public void setcEnvLogTav(String cEnvLogTav) {
        this.cEnvLogTav = cEnvLogTav;
    }

    public float getdEnvLogCan() {
        return dEnvLogCan;
    }

    public void setdEnvLogCan(float dEnvLogCan) {
        this.dEnvLogCan = dEnvLogCan;
    }

    public String getcEnvComCod() {
        return cEnvComCod;
    }

    public void setcEnvComCod(String cEnvComCod) {
        this.cEnvComCod = cEnvComCod;
    }

    public int getiEnvComPrs() {
        return iEnvComPrs;
    }

    public void setiEnvComPrs(int iEnvComPrs) {
        this.iEnvComPrs = iEnvComPrs;
    }

    public float getdEnvComTar() {
        return dEnvComTar;
    }

    public void setdEnvComTar(float dEnvComTar) {
        this.dEnvComTar = dEnvComTar;
    }

    public String getcEnvComTav() {
        return cEnvComTav;
    }

    public void setcEnvComTav(String cEnvComTav) {
        this.cEnvComTav = cEnvComTav;
    }

    public float getdEnvComCan() {
        return dEnvComCan;
    }

    public void setdEnvComCan(float dEnvComCan) {
        this.dEnvComCan = dEnvComCan;
    }

    public String getcEnvCsmCod() {
        return cEnvCsmCod;
    }

    public void setcEnvCsmCod(String cEnvCsmCod) {
        this.cEnvCsmCod = cEnvCsmCod;
    }

    public int getiEnvCsmPrs() {
        return iEnvCsmPrs;
    }

    public void setiEnvCsmPrs(int iEnvCsmPrs) {
        this.iEnvCsmPrs = iEnvCsmPrs;
    }

    public float getdEnvCsmTar() {
        return dEnvCsmTar;
    }

    public void setdEnvCsmTar(float dEnvCsmTar) {
        this.dEnvCsmTar = dEnvCsmTar;
    }

    public String getcEnvCsmTav() {
        return cEnvCsmTav;
    }

    public void setcEnvCsmTav(String cEnvCsmTav) {
        this.cEnvCsmTav = cEnvCsmTav;
    }

    public float getdEnvCsmCan() {
        return dEnvCsmCan;
    }

    public void setdEnvCsmCan(float dEnvCsmCan) {
        this.dEnvCsmCan = dEnvCsmCan;
    }

    public String getcEnvPesCod() {
        return cEnvPesCod;
    }

    public void setcEnvPesCod(String cEnvPesCod) {
        this.cEnvPesCod = cEnvPesCod;
    }

    public int getiEnvPesPrs() {
        return iEnvPesPrs;
    }

    public void setiEnvPesPrs(int iEnvPesPrs) {
        this.iEnvPesPrs = iEnvPesPrs;
    }

    public float getdEnvPesTar() {
        return dEnvPesTar;
    }

    public void setdEnvPesTar(float dEnvPesTar) {
        this.dEnvPesTar = dEnvPesTar;
    }

    public String getcEnvPesTav() {
        return cEnvPesTav;
    }

    public void setcEnvPesTav(String cEnvPesTav) {
        this.cEnvPesTav = cEnvPesTav;
    }

    /**
     * The last of the Env groups; like the others it is written only by the long constructor or
     * these setters.
     */
    public float getdEnvPesCan() {
        return dEnvPesCan;
    }

    public void setdEnvPesCan(float dEnvPesCan) {
        this.dEnvPesCan = dEnvPesCan;
    }

    public String getcTipoArt() {
        return cTipoArt;
    }

    public void setcTipoArt(String cTipoArt) {
        this.cTipoArt = cTipoArt;
    }

    /**
     * Returns 0 for objects built with the short constructor unless setiConcepto was called.
     */
    public int getiConcepto() {
        return iConcepto;
    }

    public void setiConcepto(int iConcepto) {
        this.iConcepto = iConcepto;
    }

    /**
     * cDes and cRes are exclusive to the short constructor, so these return null for objects from
     * the long one.
     */
    public String getcDes() {
        return cDes;
    }

    public void setcDes(String cDes) {
        this.cDes = cDes;
    }

    public String getcRes() {
        return cRes;
    }

    public void setcRes(String cRes) {
        this.cRes = cRes;
    }

    /**
     * Returns 0 under the long constructor. Nothing in this class applies this value to round
     * dCantidad or any other quantity.
     */
    public int getiDeciCan() {
        return iDeciCan;
    }

    public void setiDeciCan(int iDeciCan) {
        this.iDeciCan = iDeciCan;
    }

    public String getcImagen() {
        return cImagen;
    }

    public void setcImagen(String cImagen) {
        this.cImagen = cImagen;
    }

    public String getcTrz() {
        return cTrz;
    }

    public void setcTrz(String cTrz) {
        this.cTrz = cTrz;
    }

    /**
     * 0.0f unless set by the short constructor or this setter; as a float, dividing by an unset
     * value yields Infinity or NaN rather than an exception.
     */
    public float getdArtMult() {
        return dArtMult;
    }

    public void setdArtMult(float dArtMult) {
        this.dArtMult = dArtMult;
    }

    public float getdArtUndCsm() {
        return dArtUndCsm;
    }

    public void setdArtUndCsm(float dArtUndCsm) {
        this.dArtUndCsm = dArtUndCsm;
    }

    public float getdArtUndCom() {
        return dArtUndCom;
    }

    public void setdArtUndCom(float dArtUndCom) {
        this.dArtUndCom = dArtUndCom;
    }

    public float getdArtUndLog() {
        return dArtUndLog;
    }

    public void setdArtUndLog(float dArtUndLog) {
        this.dArtUndLog = dArtUndLog;
    }

    public float getdArtUndAlm() {
        return dArtUndAlm;
    }

    public void setdArtUndAlm(float dArtUndAlm) {
        this.dArtUndAlm = dArtUndAlm;
    }

    /**
     * The five cArtAg getters return null for objects built with the long constructor unless the
     * matching setter was called.
     */
    public String getcArtAgAlm() {
        return cArtAgAlm;
    }

    public void setcArtAgAlm(String cArtAgAlm) {
        this.cArtAgAlm = cArtAgAlm;
    }

    public String getcArtAgBas() {
        return cArtAgBas;
    }

    public void setcArtAgBas(String cArtAgBas) {
        this.cArtAgBas = cArtAgBas;
    }

    public String getcArtAgLog() {
        return cArtAgLog;
    }

    public void setcArtAgLog(String cArtAgLog) {
        this.cArtAgLog = cArtAgLog;
    }

    public String getcArtAgCom() {
        return cArtAgCom;
    }

    public void setcArtAgCom(String cArtAgCom) {
        this.cArtAgCom = cArtAgCom;
    }

    public String getcArtAgCsm() {
        return cArtAgCsm;
    }

    public void setcArtAgCsm(String cArtAgCsm) {
        this.cArtAgCsm = cArtAgCsm;
    }

    /**
     * Null for objects from the short constructor. The setter accepts any String, so nothing
     * restricts it to particular sign values.
     */
    public String getcSigno() {
        return cSigno;
    }

    public void setcSigno(String cSigno) {
        this.cSigno = cSigno;
    }

    public String getcFecha() {
        return cFecha;
    }

    /**
     * Stores the text as given, with no date parsing; callers that compare or sort these values
     * work on whatever format they supplied.
     */
    public void setcFecha(String cFecha) {
        this.cFecha = cFecha;
    }
    
    
    
}
