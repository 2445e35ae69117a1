/*
 * Carries one record of 130 fields as a mutable JavaBean that has no behaviour of its own. Values
 * arrive either through the all-argument constructor or through the no-argument constructor
 * followed by setters, and they leave through the matching getters. Each field has exactly one
 * getter and one setter. No accessor touches any field but its own, so the class imposes no call
 * order and keeps no rule linking one field to another. Nothing is validated or derived here, and
 * each field's type follows its prefix: c is String, i is int, d is float, and _Ind is an int.
 */
package quaritix.beans;

/**
 * Extends Object without overriding equals, hashCode or toString. Two instances holding identical
 * values are therefore unequal, hash apart as HashSet members or HashMap keys, and print as the
 * class name plus a hash code. Code that deduplicates or looks up these records has to compare the
 * fields itself.
 */
public class PedImpLIN {

    /**
     * The one field whose name starts with an underscore. Its accessors, get_Ind and set_Ind, keep
     * the underscore, and like the other int fields it starts at 0 when the no-argument
     * constructor is used.
     */
    private int _Ind;
    private String cPed;
    private int iEje;
    private String cSer;
    private int iCen;
    private int iTer;
    /**
     * Stored as float, which holds whole numbers exactly only up to 2^24. For example, passing
     * 16777217 stores 16777216, so values above that limit may read back different from what was
     * passed.
     */
    private float dNum;
    private int iLinea;
    private int iSubLinea;
    private String cArticulo;
    private int iPress;
    /**
     * Kept apart from iPress just above: the class never compares or syncs this String with that
     * int. A caller that changes one has to set the other itself if the two are meant to agree.
     */
    private String cSiPress;
    private String cSiDOS;
    private String cDesc;
    private int iTIVA;
    private String cTipArt;
    /**
     * iSecc through iMar are seven consecutive int fields, and the constructor takes them in the
     * same adjacent order. Swapping two of these arguments still compiles and silently stores the
     * values in the wrong fields.
     */
    private int iSecc;
    private int iDiv;
    private int iFam;
    private int iSf;
    private int iGru;
    private int iFab;
    private int iMar;
    private String cSiUnd;
    private int iMedi;
    /**
     * Float values are binary approximations: 0.1f widened to double reads back as
     * 0.10000000149011612. Comparing this or any other d field with == against a double literal
     * such as 0.1 is therefore false even after setting 0.1f.
     */
    private float dMulti;
    private float dUCom;
    private float dULog;
    private float dULoB;
    private float dCalB;
    private float dUAlm;
    private int iPilUnd;
    /**
     * dCANAlm, dCANBas, dCANLog, dCANCom, dCANCsm and dCan form a run of six floats that the
     * constructor takes in this order. The class neither computes dCan from the other five nor
     * checks that they agree.
     */
    private float dCANAlm;
    private float dCANBas;
    private float dCANLog;
    private float dCANCom;
    private float dCANCsm;
    private float dCan;
    /**
     * Six blocks of five fields follow, one for each suffix Alm, Bas, Log, Com, Csm and Pes. Each
     * block is ordered Cod (String), Prs (int), Tar (float), TaV (String), Can (float), and
     * constructor callers pass them in exactly that order. The thirty fields are independent, so a
     * block may be partly filled and the rest left at defaults.
     */
    private String cEnvAlmCod;
    private int iEnvAlmPrs;
    private float dEnvAlmTar;
    private String cEnvAlmTaV;
    private float dEnvAlmCan;
    private String cEnvBasCod;
    private int iEnvBasPrs;
    private float dEnvBasTar;
    private String cEnvBasTaV;
    private float dEnvBasCan;
    private String cEnvLogCod;
    private int iEnvLogPrs;
    private float dEnvLogTar;
    private String cEnvLogTaV;
    private float dEnvLogCan;
    private String cEnvComCod;
    private int iEnvComPrs;
    private float dEnvComTar;
    private String cEnvComTaV;
    private float dEnvComCan;
    private String cEnvCsmCod;
    private int iEnvCsmPrs;
    private float dEnvCsmTar;
    private String cEnvCsmTaV;
    private float dEnvCsmCan;
    private String cEnvPesCod;
    private int iEnvPesPrs;
    private float dEnvPesTar;
    private String cEnvPesTaV;
    private float dEnvPesCan;
    private float dTara;
    /**
     * dPrecio, dDto and dIPV are float like the other d fields, so values keep only about seven
     * significant digits. For example, 123456.78f actually holds 123456.78125.
     */
    private float dPrecio;
    private String cTDto;
    private float dDto;
    private String cDtoPP;
    private float dIPV;
    private int iGTR;
    private int iTR;
    private float dITR;
    private String cEsEnv;
    private String cDep;
    /**
     * cFia and dFia share a stem but have different types and are stored separately. Setting one
     * leaves the other as it was.
     */
    private String cFia;
    private float dFia;
    /**
     * dPes and dVol fields come in four variants each: Alm, Log, Com and Csm. Both lack Bas, which
     * dCAN and the Env blocks have, and Pes, which only the Env blocks have. Code that loops over
     * suffixes needs a separate list for each of these groups.
     */
    private float dPesAlm;
    private float dPesLog;
    private float dPesCom;
    private float dPesCsm;
    private float dVolAlm;
    private float dVolLog;
    private float dVolCom;
    private float dVolCsm;
    private int iProm;
    private String cRet;
    /**
     * The CoE block holds ten fields: cCoE, cCoECla, iCoETip, dCoEVal, iCoEApli, dCoEPreRES,
     * cCoETipRES, dCoEDtoRES, dCoEPreAJU and cCoELab. It resembles the Ofe block below but is not
     * identical to it, so mapping code cannot copy one onto the other just by swapping the prefix.
     */
    private String cCoE;
    private String cCoECla;
    private int iCoETip;
    private float dCoEVal;
    private int iCoEApli;
    private float dCoEPreRES;
    private String cCoETipRES;
    private float dCoEDtoRES;
    private float dCoEPreAJU;
    private String cCoELab;
    /**
     * Ofe fields differ from CoE in both spelling and content. They use dOfeValor and cOfeLabel
     * where CoE has dCoEVal and cCoELab, add dOfeAdi, and have no counterpart of dCoEPreAJU.
     * Accessor names follow these spellings, for example getdOfeValor.
     */
    private String cOfe;
    private String cOfeCla;
    private int iOfeTip;
    private float dOfeValor;
    private float dOfeAdi;
    private int iOfeApli;
    private float dOfePreRES;
    private String cOfeTipRES;
    private float dOfeDtoRES;
    private String cOfeLabel;
    private String cPrE;
    private String cPrECla;
    /**
     * The PrE block has five fields and spells its type field iPrETipo, unlike iCoETip and
     * iOfeTip. This matters wherever accessors are called or looked up by name.
     */
    private int iPrETipo;
    private float dPrEVal;
    private float dPrEAdi;
    private String cTrz;
    private String cRecu;
    private String cForNum;
    /**
     * dPrTarifa, dPrAju, dCoEPreAJU and dPrecio are distinct floats, and none of them is computed
     * from another inside this class.
     */
    private float dPrTarifa;
    private String cInci;
    private String cUltVta;
    private float dUndCan;
    private float dUndTol;
    private float dTamU;
    private float dTamC;
    private float dPrAju;
    /**
     * These last three String fields close the constructor's parameter list. A field added after
     * them has to be appended to the declarations, the parameter list and the assignment block.
     * Every caller of the all-argument constructor must then pass one more argument.
     */
    private String cTeleventa;
    private String cClaveLP;
    /**
     * cTipoIva is a String while iTIVA near the top is an int. The class stores both and neither
     * converts nor checks one against the other.
     */
    private String cTipoIva;

    /**
     * Leaves every field at its Java default: 0 for int fields, 0.0f for float fields and null for
     * String fields. Getters on a freshly built instance return those defaults until the matching
     * setters run.
     */
    public PedImpLIN() {
    }

    /**
     * Takes all 130 values positionally, in declaration order. Because of the long runs of
     * same-typed parameters, a shifted or swapped argument of matching type compiles without
     * warning. Since nothing is validated, the mistake shows up only where the values are later
     * read.
     */
    public PedImpLIN(int _Ind, String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, int iLinea, int iSubLinea, String cArticulo, int iPress, String cSiPress, String cSiDOS, String cDesc, int iTIVA, String cTipArt, int iSecc, int iDiv, int iFam, int iSf, int iGru, int iFab, int iMar, String cSiUnd, int iMedi, float dMulti, float dUCom, float dULog, float dULoB, float dCalB, float dUAlm, int iPilUnd, float dCANAlm, float dCANBas, float dCANLog, float dCANCom, float dCANCsm, float dCan, String cEnvAlmCod, int iEnvAlmPrs, float dEnvAlmTar, String cEnvAlmTaV, float dEnvAlmCan, String cEnvBasCod, int iEnvBasPrs, float dEnvBasTar, String cEnvBasTaV, float dEnvBasCan, String cEnvLogCod, int iEnvLogPrs, float dEnvLogTar, String cEnvLogTaV, float dEnvLogCan, String cEnvComCod, int iEnvComPrs, float dEnvComTar, String cEnvComTaV, float dEnvComCan, String cEnvCsmCod, int iEnvCsmPrs, float dEnvCsmTar, String cEnvCsmTaV, float dEnvCsmCan, String cEnvPesCod, int iEnvPesPrs, float dEnvPesTar, String cEnvPesTaV, float dEnvPesCan, float dTara, float dPrecio, String cTDto, float dDto, String cDtoPP, float dIPV, int iGTR, int iTR, float dITR, String cEsEnv, String cDep, String cFia, float dFia, float dPesAlm, float dPesLog, float dPesCom, float dPesCsm, float dVolAlm, float dVolLog, float dVolCom, float dVolCsm, int iProm, String cRet, String cCoE, String cCoECla, int iCoETip, float dCoEVal, int iCoEApli, float dCoEPreRES, String cCoETipRES, float dCoEDtoRES, float dCoEPreAJU, String cCoELab, String cOfe, String cOfeCla, int iOfeTip, float dOfeValor, float dOfeAdi, int iOfeApli, float dOfePreRES, String cOfeTipRES, float dOfeDtoRES, String cOfeLabel, String cPrE, String cPrECla, int iPrETipo, float dPrEVal, float dPrEAdi, String cTrz, String cRecu, String cForNum, float dPrTarifa, String cInci, String cUltVta, float dUndCan, float dUndTol, float dTamU, float dTamC, float dPrAju, String cTeleventa, String cClaveLP, String cTipoIva) {
        // Each parameter has the same name as its field, so the this. prefix is what sends the
        // value to the field. Without it the parameter would be assigned to itself and the field
        // would keep its default.
        this._Ind = _Ind;
        this.cPed = cPed;
        this.iEje = iEje;
        this.cSer = cSer;
        this.iCen = iCen;
        this.iTer = iTer;
        this.dNum = dNum;
        this.iLinea = iLinea;
        this.iSubLinea = iSubLinea;
        this.cArticulo = cArticulo;
        this.iPress = iPress;
        this.cSiPress = cSiPress;
        this.cSiDOS = cSiDOS;
        this.cDesc = cDesc;
        this.iTIVA = iTIVA;
        this.cTipArt = cTipArt;
        this.iSecc = iSecc;
        this.iDiv = iDiv;
        this.iFam = iFam;
        this.iSf = iSf;
        this.iGru = iGru;
        this.iFab = iFab;
        this.iMar = iMar;
        this.cSiUnd = cSiUnd;
        this.iMedi = iMedi;
        this.dMulti = dMulti;
        this.dUCom = dUCom;
        this.dULog = dULog;
        this.dULoB = dULoB;
        this.dCalB = dCalB;
        this.dUAlm = dUAlm;
        this.iPilUnd = iPilUnd;
        this.dCANAlm = dCANAlm;
        this.dCANBas = dCANBas;
        this.dCANLog = dCANLog;
        this.dCANCom = dCANCom;
        this.dCANCsm = dCANCsm;
        this.dCan = dCan;
        this.cEnvAlmCod = cEnvAlmCod;
        this.iEnvAlmPrs = iEnvAlmPrs;
        this.dEnvAlmTar = dEnvAlmTar;
        this.cEnvAlmTaV = cEnvAlmTaV;
        this.dEnvAlmCan = dEnvAlmCan;
        this.cEnvBasCod = cEnvBasCod;
        this.iEnvBasPrs = iEnvBasPrs;
        this.dEnvBasTar = dEnvBasTar;
        this.cEnvBasTaV = cEnvBasTaV;
        this.dEnvBasCan = dEnvBasCan;
        this.cEnvLogCod = cEnvLogCod;
        this.iEnvLogPrs = iEnvLogPrs;
        this.dEnvLogTar = dEnvLogTar;
        this.cEnvLogTaV = cEnvLogTaV;
        this.dEnvLogCan = dEnvLogCan;
        this.cEnvComCod = cEnvComCod;
        this.iEnvComPrs = iEnvComPrs;
        this.dEnvComTar = dEnvComTar;
        this.cEnvComTaV = cEnvComTaV;
        this.dEnvComCan = dEnvComCan;
        this.cEnvCsmCod = cEnvCsmCod;
        this.iEnvCsmPrs = iEnvCsmPrs;
        this.dEnvCsmTar = dEnvCsmTar;
        this.cEnvCsmTaV = cEnvCsmTaV;
        this.dEnvCsmCan = dEnvCsmCan;
        this.cEnvPesCod = cEnvPesCod;
        this.iEnvPesPrs = iEnvPesPrs;
        this.dEnvPesTar = dEnvPesTar;
        this.cEnvPesTaV = cEnvPesTaV;
        this.dEnvPesCan = dEnvPesCan;
        this.dTara = dTara;
        this.dPrecio = dPrecio;
        this.cTDto = cTDto;
        this.dDto = dDto;
        this.cDtoPP = cDtoPP;
        this.dIPV = dIPV;
        this.iGTR = iGTR;
        this.iTR = iTR;
        this.dITR = dITR;
        this.cEsEnv = cEsEnv;
        this.cDep = cDep;
        this.cFia = cFia;
        this.dFia = dFia;
        this.dPesAlm = dPesAlm;
        this.dPesLog = dPesLog;
        this.dPesCom = dPesCom;
        this.dPesCsm = dPesCsm;
        this.dVolAlm = dVolAlm;
        this.dVolLog = dVolLog;
        this.dVolCom = dVolCom;
        this.dVolCsm = dVolCsm;
        this.iProm = iProm;
        this.cRet = cRet;
        this.cCoE = cCoE;
        this.cCoECla = cCoECla;
        this.iCoETip = iCoETip;
        this.dCoEVal = dCoEVal;
        this.iCoEApli = iCoEApli;
        this.dCoEPreRES = dCoEPreRES;
        this.cCoETipRES = cCoETipRES;
        this.dCoEDtoRES = dCoEDtoRES;
        this.dCoEPreAJU = dCoEPreAJU;
        this.cCoELab = cCoELab;
        this.cOfe = cOfe;
        this.cOfeCla = cOfeCla;
        this.iOfeTip = iOfeTip;
        this.dOfeValor = dOfeValor;
        this.dOfeAdi = dOfeAdi;
        this.iOfeApli = iOfeApli;
        this.dOfePreRES = dOfePreRES;
        this.cOfeTipRES = cOfeTipRES;
        this.dOfeDtoRES = dOfeDtoRES;
        this.cOfeLabel = cOfeLabel;
        this.cPrE = cPrE;
        this.cPrECla = cPrECla;
        this.iPrETipo = iPrETipo;
        this.dPrEVal = dPrEVal;
        this.dPrEAdi = dPrEAdi;
        this.cTrz = cTrz;
        this.cRecu = cRecu;
        this.cForNum = cForNum;
        this.dPrTarifa = dPrTarifa;
        this.cInci = cInci;
        this.cUltVta = cUltVta;
        this.dUndCan = dUndCan;
        this.dUndTol = dUndTol;
        this.dTamU = dTamU;
        this.dTamC = dTamC;
        this.dPrAju = dPrAju;
        this.cTeleventa = cTeleventa;
        this.cClaveLP = cClaveLP;
        // The assignments cover all 130 fields, one per parameter. A parameter added without a
        // matching assignment here would leave its field at the default even though the caller
        // supplied a value.
        this.cTipoIva = cTipoIva;
    }

    /**
     * Accessor names are get or set followed by the field name unchanged, including its lowercase
     * prefix and, here, the leading underscore. So getcPed, getiEje and get_Ind are the spellings
     * to call, and code that finds properties by reflected name depends on them.
     */
    public int get_Ind() {
        return _Ind;
    }

    /**
     * Setters store the argument as given, with no range or null check. Negative ints, NaN or
     * infinite floats and null Strings are all accepted, and the getters return them unchanged.
     */
    public void set_Ind(int _Ind) {
        this._Ind = _Ind;
    }

    public String getcPed() {
        return cPed;
    }

    public void setcPed(String cPed) {
        this.cPed = cPed;
    }

    public int getiEje() {
        return iEje;
    }

    public void setiEje(int iEje) {
        this.iEje = iEje;
    }

    public String getcSer() {
        return cSer;
    }

    public void setcSer(String cSer) {
        this.cSer = cSer;
    }

    public int getiCen() {
        return iCen;
    }

    public void setiCen(int iCen) {
        this.iCen = iCen;
    }

    public int getiTer() {
        return iTer;
    }

    public void setiTer(int iTer) {
        this.iTer = iTer;
    }

    /**
     * Returns the stored float. Assigning it to a double yields the widened binary value, not the
     * decimal text that was originally parsed or typed.
     */
    public float getdNum() {
        return dNum;
    }

    public void setdNum(float dNum) {
        this.dNum = dNum;
    }

    public int getiLinea() {
        return iLinea;
    }

    /**
     * Setting iLinea leaves iSubLinea unchanged, and the reverse also holds; the class keeps no
     * ordering or range between the two.
     */
    public void setiLinea(int iLinea) {
        this.iLinea = iLinea;
    }

    public int getiSubLinea() {
        return iSubLinea;
    }

    public void setiSubLinea(int iSubLinea) {
        this.iSubLinea = iSubLinea;
    }

    public String getcArticulo() {
        return cArticulo;
    }

    public void setcArticulo(String cArticulo) {
        this.cArticulo = cArticulo;
    }

    public int getiPress() {
        return iPress;
    }

    public void setiPress(int iPress) {
        this.iPress = iPress;
    }

    public String getcSiPress() {
        return cSiPress;
    }

    public void setcSiPress(String cSiPress) {
        this.cSiPress = cSiPress;
    }

    public String getcSiDOS() {
        return cSiDOS;
    }

    public void setcSiDOS(String cSiDOS) {
        this.cSiDOS = cSiDOS;
    }

    public String getcDesc() {
        return cDesc;
    }

    public void setcDesc(String cDesc) {
        this.cDesc = cDesc;
    }

    public int getiTIVA() {
        return iTIVA;
    }

    public void setiTIVA(int iTIVA) {
        this.iTIVA = iTIVA;
    }

    public String getcTipArt() {
        return cTipArt;
    }

    public void setcTipArt(String cTipArt) {
        this.cTipArt = cTipArt;
    }

    public int getiSecc() {
        return iSecc;
    }

    public void setiSecc(int iSecc) {
        this.iSecc = iSecc;
    }

    public int getiDiv() {
        return iDiv;
    }

    public void setiDiv(int iDiv) {
        this.iDiv = iDiv;
    }

    public int getiFam() {
        return iFam;
    }

    public void setiFam(int iFam) {
        this.iFam = iFam;
    }

    public int getiSf() {
        return iSf;
    }

    public void setiSf(int iSf) {
        this.iSf = iSf;
    }

    public int getiGru() {
        return iGru;
    }

    public void setiGru(int iGru) {
        this.iGru = iGru;
    }

    public int getiFab() {
        return iFab;
    }

    public void setiFab(int iFab) {
        this.iFab = iFab;
    }

    public int getiMar() {
        return iMar;
    }

    public void setiMar(int iMar) {
        this.iMar = iMar;
    }

    public String getcSiUnd() {
        return cSiUnd;
    }

    public void setcSiUnd(String cSiUnd) {
        this.cSiUnd = cSiUnd;
    }

    public int getiMedi() {
        return iMedi;
    }

    public void setiMedi(int iMedi) {
        this.iMedi = iMedi;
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

    public int getiPilUnd() {
        return iPilUnd;
    }

    public void setiPilUnd(int iPilUnd) {
        this.iPilUnd = iPilUnd;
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

    /**
     * Returns dCan as last set, not a sum of the dCAN fields. For example, with dCANAlm set to 2,
     * dCANBas set to 3 and dCan never set, this returns 0.0f.
     */
    public float getdCan() {
        return dCan;
    }

    public void setdCan(float dCan) {
        this.dCan = dCan;
    }

    /**
     * The thirty Env accessors from here to setdEnvPesCan follow one pattern per block. Code that
     * copies a block field by field needs five getters and five setters whose suffixes match.
     */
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

    public String getcEnvAlmTaV() {
        return cEnvAlmTaV;
    }

    public void setcEnvAlmTaV(String cEnvAlmTaV) {
        this.cEnvAlmTaV = cEnvAlmTaV;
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

    public String getcEnvBasTaV() {
        return cEnvBasTaV;
    }

    public void setcEnvBasTaV(String cEnvBasTaV) {
        this.cEnvBasTaV = cEnvBasTaV;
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

    public String getcEnvLogTaV() {
        return cEnvLogTaV;
    }

    public void setcEnvLogTaV(String cEnvLogTaV) {
        this.cEnvLogTaV = cEnvLogTaV;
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

    public String getcEnvComTaV() {
        return cEnvComTaV;
    }

    public void setcEnvComTaV(String cEnvComTaV) {
        this.cEnvComTaV = cEnvComTaV;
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

    public String getcEnvCsmTaV() {
        return cEnvCsmTaV;
    }

    public void setcEnvCsmTaV(String cEnvCsmTaV) {
        this.cEnvCsmTaV = cEnvCsmTaV;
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

    public String getcEnvPesTaV() {
        return cEnvPesTaV;
    }

    public void setcEnvPesTaV(String cEnvPesTaV) {
        this.cEnvPesTaV = cEnvPesTaV;
    }

    public float getdEnvPesCan() {
        return dEnvPesCan;
    }

    public void setdEnvPesCan(float dEnvPesCan) {
        this.dEnvPesCan = dEnvPesCan;
    }

    public float getdTara() {
        return dTara;
    }

    public void setdTara(float dTara) {
        this.dTara = dTara;
    }

    public float getdPrecio() {
        return dPrecio;
    }

    public void setdPrecio(float dPrecio) {
        this.dPrecio = dPrecio;
    }

    public String getcTDto() {
        return cTDto;
    }

    public void setcTDto(String cTDto) {
        this.cTDto = cTDto;
    }

    public float getdDto() {
        return dDto;
    }

    public void setdDto(float dDto) {
        this.dDto = dDto;
    }

    public String getcDtoPP() {
        return cDtoPP;
    }

    public void setcDtoPP(String cDtoPP) {
        this.cDtoPP = cDtoPP;
    }

    public float getdIPV() {
        return dIPV;
    }

    public void setdIPV(float dIPV) {
        this.dIPV = dIPV;
    }

    public int getiGTR() {
        return iGTR;
    }

    public void setiGTR(int iGTR) {
        this.iGTR = iGTR;
    }

    public int getiTR() {
        return iTR;
    }

    public void setiTR(int iTR) {
        this.iTR = iTR;
    }

    public float getdITR() {
        return dITR;
    }

    public void setdITR(float dITR) {
        this.dITR = dITR;
    }

    public String getcEsEnv() {
        return cEsEnv;
    }

    public void setcEsEnv(String cEsEnv) {
        this.cEsEnv = cEsEnv;
    }

    public String getcDep() {
        return cDep;
    }

    public void setcDep(String cDep) {
        this.cDep = cDep;
    }

    /**
     * Reads cFia alone. A null cFia says nothing about dFia, which stays 0.0f until set.
     */
    public String getcFia() {
        return cFia;
    }

    public void setcFia(String cFia) {
        this.cFia = cFia;
    }

    public float getdFia() {
        return dFia;
    }

    public void setdFia(float dFia) {
        this.dFia = dFia;
    }

    public float getdPesAlm() {
        return dPesAlm;
    }

    public void setdPesAlm(float dPesAlm) {
        this.dPesAlm = dPesAlm;
    }

    public float getdPesLog() {
        return dPesLog;
    }

    public void setdPesLog(float dPesLog) {
        this.dPesLog = dPesLog;
    }

    public float getdPesCom() {
        return dPesCom;
    }

    public void setdPesCom(float dPesCom) {
        this.dPesCom = dPesCom;
    }

    public float getdPesCsm() {
        return dPesCsm;
    }

    public void setdPesCsm(float dPesCsm) {
        this.dPesCsm = dPesCsm;
    }

    public float getdVolAlm() {
        return dVolAlm;
    }

    public void setdVolAlm(float dVolAlm) {
        this.dVolAlm = dVolAlm;
    }

    public float getdVolLog() {
        return dVolLog;
    }

    public void setdVolLog(float dVolLog) {
        this.dVolLog = dVolLog;
    }

    public float getdVolCom() {
        return dVolCom;
    }

    public void setdVolCom(float dVolCom) {
        this.dVolCom = dVolCom;
    }

    public float getdVolCsm() {
        return dVolCsm;
    }

    public void setdVolCsm(float dVolCsm) {
        this.dVolCsm = dVolCsm;
    }

    public int getiProm() {
        return iProm;
    }

    public void setiProm(int iProm) {
        this.iProm = iProm;
    }

    public String getcRet() {
        return cRet;
    }

    public void setcRet(String cRet) {
        this.cRet = cRet;
    }

    /**
     * CoE accessors read and write their fields independently. Setting cCoE does not clear or
     * reset the other nine CoE fields, so values from an earlier use of the same instance remain
     * until overwritten.
     */
    public String getcCoE() {
        return cCoE;
    }

    public void setcCoE(String cCoE) {
        this.cCoE = cCoE;
    }

    public String getcCoECla() {
        return cCoECla;
    }

    public void setcCoECla(String cCoECla) {
        this.cCoECla = cCoECla;
    }

    public int getiCoETip() {
        return iCoETip;
    }

    public void setiCoETip(int iCoETip) {
        this.iCoETip = iCoETip;
    }

    public float getdCoEVal() {
        return dCoEVal;
    }

    public void setdCoEVal(float dCoEVal) {
        this.dCoEVal = dCoEVal;
    }

    public int getiCoEApli() {
        return iCoEApli;
    }

    public void setiCoEApli(int iCoEApli) {
        this.iCoEApli = iCoEApli;
    }

    public float getdCoEPreRES() {
        return dCoEPreRES;
    }

    public void setdCoEPreRES(float dCoEPreRES) {
        this.dCoEPreRES = dCoEPreRES;
    }

    public String getcCoETipRES() {
        return cCoETipRES;
    }

    public void setcCoETipRES(String cCoETipRES) {
        this.cCoETipRES = cCoETipRES;
    }

    public float getdCoEDtoRES() {
        return dCoEDtoRES;
    }

    public void setdCoEDtoRES(float dCoEDtoRES) {
        this.dCoEDtoRES = dCoEDtoRES;
    }

    public float getdCoEPreAJU() {
        return dCoEPreAJU;
    }

    public void setdCoEPreAJU(float dCoEPreAJU) {
        this.dCoEPreAJU = dCoEPreAJU;
    }

    public String getcCoELab() {
        return cCoELab;
    }

    public void setcCoELab(String cCoELab) {
        this.cCoELab = cCoELab;
    }

    /**
     * As with CoE, setting cOfe leaves the other nine Ofe fields as they were, and no Ofe accessor
     * reads or writes a CoE or PrE field.
     */
    public String getcOfe() {
        return cOfe;
    }

    public void setcOfe(String cOfe) {
        this.cOfe = cOfe;
    }

    public String getcOfeCla() {
        return cOfeCla;
    }

    public void setcOfeCla(String cOfeCla) {
        this.cOfeCla = cOfeCla;
    }

    public int getiOfeTip() {
        return iOfeTip;
    }

    public void setiOfeTip(int iOfeTip) {
        this.iOfeTip = iOfeTip;
    }

    public float getdOfeValor() {
        return dOfeValor;
    }

    public void setdOfeValor(float dOfeValor) {
        this.dOfeValor = dOfeValor;
    }

    public float getdOfeAdi() {
        return dOfeAdi;
    }

    public void setdOfeAdi(float dOfeAdi) {
        this.dOfeAdi = dOfeAdi;
    }

    public int getiOfeApli() {
        return iOfeApli;
    }

    public void setiOfeApli(int iOfeApli) {
        this.iOfeApli = iOfeApli;
    }

    public float getdOfePreRES() {
        return dOfePreRES;
    }

    public void setdOfePreRES(float dOfePreRES) {
        this.dOfePreRES = dOfePreRES;
    }

    public String getcOfeTipRES() {
        return cOfeTipRES;
    }

    public void setcOfeTipRES(String cOfeTipRES) {
        this.cOfeTipRES = cOfeTipRES;
    }

    public float getdOfeDtoRES() {
        return dOfeDtoRES;
    }

    public void setdOfeDtoRES(float dOfeDtoRES) {
        this.dOfeDtoRES = dOfeDtoRES;
    }

    public String getcOfeLabel() {
        return cOfeLabel;
    }

    public void setcOfeLabel(String cOfeLabel) {
        this.cOfeLabel = cOfeLabel;
    }

    /**
     * The five PrE accessors, ending with setdPrEAdi, touch only their own fields, so a partly set
     * PrE block is possible.
     */
    public String getcPrE() {
        return cPrE;
    }

    public void setcPrE(String cPrE) {
        this.cPrE = cPrE;
    }

    public String getcPrECla() {
        return cPrECla;
    }

    public void setcPrECla(String cPrECla) {
        this.cPrECla = cPrECla;
    }

    public int getiPrETipo() {
        return iPrETipo;
    }

    public void setiPrETipo(int iPrETipo) {
        this.iPrETipo = iPrETipo;
    }

    public float getdPrEVal() {
        return dPrEVal;
    }

    public void setdPrEVal(float dPrEVal) {
        this.dPrEVal = dPrEVal;
    }

    public float getdPrEAdi() {
        return dPrEAdi;
    }

    public void setdPrEAdi(float dPrEAdi) {
        this.dPrEAdi = dPrEAdi;
    }

    public String getcTrz() {
        return cTrz;
    }

    public void setcTrz(String cTrz) {
        this.cTrz = cTrz;
    }

    public String getcRecu() {
        return cRecu;
    }

    public void setcRecu(String cRecu) {
        this.cRecu = cRecu;
    }

    public String getcForNum() {
        return cForNum;
    }

    public void setcForNum(String cForNum) {
        this.cForNum = cForNum;
    }

    public float getdPrTarifa() {
        return dPrTarifa;
    }

    public void setdPrTarifa(float dPrTarifa) {
        this.dPrTarifa = dPrTarifa;
    }

    public String getcInci() {
        return cInci;
    }

    public void setcInci(String cInci) {
        this.cInci = cInci;
    }

    public String getcUltVta() {
        return cUltVta;
    }

    public void setcUltVta(String cUltVta) {
        this.cUltVta = cUltVta;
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

    public float getdPrAju() {
        return dPrAju;
    }

    public void setdPrAju(float dPrAju) {
        this.dPrAju = dPrAju;
    }

    public String getcTeleventa() {
        return cTeleventa;
    }

    public void setcTeleventa(String cTeleventa) {
        this.cTeleventa = cTeleventa;
    }

    public String getcClaveLP() {
        return cClaveLP;
    }

    public void setcClaveLP(String cClaveLP) {
        this.cClaveLP = cClaveLP;
    }

    /**
     * Last accessor pair. Like the others it adds no behaviour, so extending the class means
     * adding a field, a getter, a setter and the constructor changes described at the end of the
     * field list.
     */
    public String getcTipoIva() {
        return cTipoIva;
    }

    /**
     * Changes only cTipoIva; iTIVA keeps whatever value it last received.
     */
    public void setcTipoIva(String cTipoIva) {
        this.cTipoIva = cTipoIva;
    }
}
