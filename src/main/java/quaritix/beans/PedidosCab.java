/*
 * Holds one flat, mutable record that can be serialized: private fields whose prefix follows their
 * type, plus the int _id. Most fields can be filled at once through one of two long positional
 * constructors, or one by one after the no-argument constructor through the setters. Every getter
 * returns its field as stored, and every setter overwrites it without checks. Nothing here derives
 * one value from another, so callers must keep related values consistent. The two full
 * constructors differ only in whether they take cDirEnt, and neither sets the six PI fields.
 */
package quaritix.beans;

import java.io.Serializable;

/**
 * Uses default Java serialization with no readObject or writeObject, so every instance field is
 * written and restored as it stands, including Strings left null; nothing is recomputed on the way
 * back.
 */
public class PedidosCab implements Serializable {
	
	/**
	 * Fixed at 1L, so adding or removing fields keeps older serialized streams readable. Fields
	 * that an older stream lacks come back as 0, 0.0f or null, and fields the class no longer
	 * declares are skipped. Changing this number makes every stream written earlier fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The only field without a type prefix and the only one whose accessors use an underscore
	 * name; it is the first argument of both full constructors and stays 0 after the no-argument
	 * one.
	 */
	private int _id;
	/**
	 * The prefixes hold throughout: every c field is a String, every i field an int and every d
	 * field a float. Most accessors drop the prefix, as getPedido does for cPedido.
	 */
	private String cPedido;
	private int iEje;
	private String cSerie;
	private int iCentro;
	private int iTermi;
	/**
	 * Stored as a float, which holds whole numbers exactly only up to 16,777,216 (2^24). For
	 * example, the int 16,777,217 passed to setNumero widens implicitly and is stored and returned
	 * as 16,777,216.
	 */
	private float dNumero;
	private String cDos;
	private String cDocDoc;
	private String cTipoDoc;
	private String cCliente;
	private int iDE;
	/**
	 * Kept as a plain String, like the other Fecha and Hora fields, so no format is checked or
	 * parsed here; any text, empty or null, is kept exactly as given.
	 */
	private String cFecha;
	private String cFechaSum;
	private String cNomFis;
	private String cNomCom;
	private String cTacto;
	private String cNIF;
	/**
	 * The IVA, REQ and RET amounts are independent floats, and no code here derives one from
	 * another, so a caller changing a base must update the related values itself. Floats are
	 * binary: 0.1f, for example, is kept as about 0.10000000149, so amounts read back can differ
	 * in their last digits.
	 */
	private float dBasesIVA;
	private float dCuotasIVA;
	private float dCuotasREQ;
	/**
	 * cFacLog is a String while the dLog values and iLogIva that follow are numeric; setting one
	 * leaves the others untouched.
	 */
	private String cFacLog;
	private float dLogCPeso;
	private float dLogCVolumen;
	private float dLogCImporte;
	private float dLogImporte;
	private int iLogIva;
	/**
	 * No code here derives dFinImp from dFinPorce or dFinCiva from dFinPorIva, so each of these
	 * values is stored exactly as given.
	 */
	private float dFinPorce;
	private float dFinImp;
	private int iFinIVA;
	private float dFinPorIva;
	private float dFinCiva;
	private float dBasesRET;
    private float dPorRET;
	private float dImpRET;
	private float dFianza;
	/**
	 * The int codes from iAlma through iFide have no range checks in their setters; negative
	 * values and 0, the default after the no-argument constructor, are accepted alike.
	 */
	private int iAlma;
	private int iAge;
	private int iVen;
	private int iCanal;
	private int iEstab;
	private int iAgencia;
	private int iFide;
	private String cFacTipologia;
	/**
	 * Both constructors take these five values in this order. Swapping the two adjacent ints
	 * iRegFis and iRegFisTivaCli in a call still compiles, while moving cRegFisReq into an int
	 * position does not.
	 */
	private int iRegFis;
	private int iRegFisTivaCli;
	private String cRegFisReq;
	private float dRegFisRete;
	private int iRegFisBasRete;
	private int iTari;
	private int iForPago;
	private float dDtoQto;
	/**
	 * cTR and cPV are adjacent Strings in the constructors, so exchanging them in a call compiles
	 * silently; cTipoTR and cTipoPV further down are separate fields with no link to these.
	 */
	private String cTR;
	private String cPV;
	private int iSecc;
	private int iTipoFac;
	private int iRutRepa;
	private int iRutMov;
	/**
	 * A run of seven consecutive String fields, from cFSigla to cFProv. The constructors take them
	 * as positional arguments of one type, so a call must follow the declaration order exactly;
	 * the compiler cannot flag a swap among them.
	 */
	private String cFSigla;
	private String cFDom;
	private String cFNum;
	private String cFCodPo;
	private String cFPob;
	private String cFPed;
	private String cFProv;
	/**
	 * iIvaProm and iTipoCli are ints with no range checks; in the constructors they follow cFProv
	 * and end that String run.
	 */
	private int iIvaProm;
	private int iTipoCli;
	/**
	 * dPagado and dEfec are plain floats; nothing here compares them with the dAppsMovil to dOtros
	 * breakdown further down, or with any total.
	 */
	private float dPagado;
	private float dEfec;
	/**
	 * Three separate values of three types. The f in iIvaGesfac is lower-case, and its accessors
	 * getIvaGesfac and setIvaGesfac keep that spelling.
	 */
	private String cGesFac;
	private float dGesFacImp;
	private int iIvaGesfac;
	/**
	 * iDia1, iDia2 and iDia3 accept any int, including 0, negatives or large values; neither the
	 * setters nor the constructors validate them.
	 */
	private int iDia1;
	private int iDia2;
	private int iDia3;
	private float dBruto;
	private float dPVBases;
	/**
	 * cProveedor through cFechaMov form another run of six adjacent String arguments in both
	 * constructors, where only their position tells them apart.
	 */
	private String cProveedor;
	private String cFormaNum;
	private String cAlbaranNE;
	private String cPedidoNE;
	private String cHoraMov;
	private String cFechaMov;
	/**
	 * dFinPorReq and dFinCreq share the Fin prefix but are declared and passed apart from the
	 * other Fin floats, after cFechaMov; a constructor call must put them in that position.
	 */
	private float dFinPorReq;
	private float dFinCreq;
	/**
	 * The constructors take a run of ten String arguments from cTipoPV to cFechaNE. The overload
	 * that also takes cDirEnt has eleven.
	 */
	private String cTipoPV;
	private String cTipoTR;
	private String cQuin;
	private String cHR;
	private String cSubv;
	private String cComodin;
	/**
	 * Filled from the constructor parameter cOBS and read and written through getObs and setObs;
	 * arguments are positional, so the parameter's spelling never matters to callers.
	 */
	private String cObs;
	private String cServido;
	/**
	 * Only the overload that takes cDirEnt, or a call to setcDirEnt, assigns this field. An object
	 * built with the other full constructor or the no-argument one returns null from getcDirEnt.
	 */
	private String cDirEnt;
	/**
	 * The six PI fields, iPIEje to iPITermi, are assigned by neither full constructor, so they
	 * stay 0, 0.0f or null until their setters are called.
	 */
	private int iPIEje;
	private String cPISerie;
	private int iPICentro;
	/**
	 * dPINumero and cPINumero hold a float and a String side by side; no code here converts one
	 * into the other or keeps them in agreement.
	 */
	private float dPINumero;
	private String cPINumero;
	private int iPITermi;
	private String cPenTRZ;
	private String cFechaNE;
    /**
     * Both constructors set dDtoMer and cClasesCli right after cFechaNE, with a float followed by
     * a String, so a swap between these two is caught at compile time.
     */
    private float dDtoMer;
    private String cClasesCli;
	/**
	 * Seven float amounts, dAppsMovil to dOtros, are passed one after another and share one type,
	 * so a swapped pair in a constructor call compiles and stores the values in the wrong fields.
	 * Nothing here checks that they add up to dPagado or to anything else.
	 */
	private float dAppsMovil;	
	private float dTarjeta;
	private float dTalon;
	private float dPagare;
	private float dTransferencia;
	private float dPicos;
	private float dOtros;
	/**
	 * Both are kept exactly as given. The field name cPagaeVto is spelled the same way in
	 * getcPagaeVto and setcPagaeVto, so references must use that exact spelling.
	 */
	private String cPagareNum;
	private String cPagaeVto;
	/**
	 * An int rather than a boolean, so any value, not only 0 and 1, can be stored and read back.
	 */
	private int iEnviado;
    /**
     * The last parameter of both full constructors; like every String field, it is null after the
     * no-argument constructor.
     */
    private String cTBAI;


	/** Constructor **/
	public PedidosCab(){
	}

	/**
	 * Copies each argument into the field of the same name, except that cOBS goes to cObs. It
	 * leaves cDirEnt null and the six PI fields at 0, 0.0f or null. Float parameters need float
	 * arguments: a literal such as 12.5 must be written 12.5f or cast, while int values widen to
	 * float implicitly.
	 */
	public PedidosCab(int _id, String cPedido, int iEje, String cSerie, int iCentro, int iTermi, float dNumero, String cDos, String cDocDoc, String cTipoDoc, String cCliente, int iDE, String cFecha, String cFechaSum, String cNomFis, String cNomCom, String cTacto, String cNIF, float dBasesIVA, float dCuotasIVA, float dCuotasREQ, String cFacLog, float dLogCPeso, float dLogCVolumen, float dLogCImporte, float dLogImporte, int iLogIva, float dFinPorce, float dFinImp, int iFinIVA, float dFinPorIva, float dFinCiva, float dBasesRET, float dPorRET, float dImpRET, float dFianza, int iAlma, int iAge, int iVen, int iCanal, int iEstab, int iAgencia, int iFide, String cFacTipologia, int iRegFis, int iRegFisTivaCli, String cRegFisReq, float dRegFisRete, int iRegFisBasRete, int iTari, int iForPago, float dDtoQto, String cTR, String cPV, int iSecc, int iTipoFac, int iRutRepa, int iRutMov, String cFSigla, String cFDom, String cFNum, String cFCodPo, String cFPob, String cFPed, String cFProv, int iIvaProm, int iTipoCli, float dPagado, float dEfec, String cGesFac, float dGesFacImp, int iIvaGesfac, int iDia1, int iDia2, int iDia3, float dBruto, float dPVBases, String cProveedor, String cFormaNum, String cAlbaranNE, String cPedidoNE, String cHoraMov, String cFechaMov, float dFinPorReq, float dFinCreq, String cTipoPV, String cTipoTR, String cQuin, String cHR, String cSubv, String cComodin, String cOBS, String cServido, String cPenTRZ, String cFechaNE, float dDtoMer, String cClasesCli, float dAppsMovil, float dTarjeta, float dTalon, float dPagare, float dTransferencia, float dPicos, float dOtros, String cPagareNum, String cPagaeVto, int iEnviado, String cTBAI) {
		this._id = _id;
		this.cPedido = cPedido;
		this.iEje = iEje;
		this.cSerie = cSerie;
		this.iCentro = iCentro;
		this.iTermi = iTermi;
		this.dNumero = dNumero;
		this.cDos = cDos;
		this.cDocDoc = cDocDoc;
		this.cTipoDoc = cTipoDoc;
		this.cCliente = cCliente;
		this.iDE = iDE;
		this.cFecha = cFecha;
		this.cFechaSum = cFechaSum;
		this.cNomFis = cNomFis;
		this.cNomCom = cNomCom;
		this.cTacto = cTacto;
		this.cNIF = cNIF;
		this.dBasesIVA = dBasesIVA;
		this.dCuotasIVA = dCuotasIVA;
		this.dCuotasREQ = dCuotasREQ;
		this.cFacLog = cFacLog;
		this.dLogCPeso = dLogCPeso;		
		this.dLogCVolumen = dLogCVolumen;
		this.dLogCImporte = dLogCImporte;
		this.dLogImporte = dLogImporte;
		this.iLogIva = iLogIva;
		this.dFinPorce = dFinPorce;
		this.dFinImp = dFinImp;
		this.iFinIVA = iFinIVA;
		this.dFinPorIva = dFinPorIva;
		this.dFinCiva = dFinCiva;
		this.dBasesRET = dBasesRET;
		this.dPorRET = dPorRET;		
		this.dImpRET = dImpRET;
		this.dFianza = dFianza;
		this.iAlma = iAlma;
		this.iAge = iAge;
		this.iVen = iVen;
		this.iCanal = iCanal;
		this.iEstab = iEstab;
		this.iAgencia = iAgencia;
		this.iFide = iFide;
		this.cFacTipologia = cFacTipologia;
		this.iRegFis = iRegFis;
		this.iRegFisTivaCli = iRegFisTivaCli;
		this.cRegFisReq = cRegFisReq;
		this.dRegFisRete = dRegFisRete;
		this.iRegFisBasRete = iRegFisBasRete;
		this.iTari = iTari;
		this.iForPago = iForPago;
		this.dDtoQto = dDtoQto;
		this.cTR = cTR;
		this.cPV = cPV;
		this.iSecc = iSecc;
		this.iTipoFac = iTipoFac;
		this.iRutRepa = iRutRepa;
		this.iRutMov = iRutMov;
		this.cFSigla = cFSigla;
		this.cFDom = cFDom;
		this.cFNum = cFNum;
		this.cFCodPo = cFCodPo;
		this.cFPob = cFPob;
		this.cFPed = cFPed;
		this.cFProv = cFProv;
		this.iIvaProm = iIvaProm;
		this.iTipoCli = iTipoCli;
		this.dPagado = dPagado;
		this.dEfec = dEfec;
		this.cGesFac = cGesFac;
		this.dGesFacImp = dGesFacImp;
		this.iIvaGesfac = iIvaGesfac;
		this.iDia1 = iDia1;
		this.iDia2 = iDia2;
		this.iDia3 = iDia3;
		this.dBruto = dBruto;
		this.dPVBases = dPVBases;
		this.cProveedor = cProveedor;
		this.cFormaNum = cFormaNum;
		this.cAlbaranNE = cAlbaranNE;
		this.cPedidoNE = cPedidoNE;
		this.cHoraMov = cHoraMov;
		this.cFechaMov = cFechaMov;
		this.dFinPorReq = dFinPorReq;
		this.dFinCreq = dFinCreq;
		this.cTipoPV = cTipoPV;
		this.cTipoTR = cTipoTR;
		this.cQuin = cQuin;
		this.cHR = cHR;
		this.cSubv = cSubv;
		this.cComodin = cComodin;
		// The parameter differs from the field only in letter case. Java names are case-sensitive,
		// so cObs here is the field and cOBS the argument.
		this.cObs = cOBS;
		this.cServido = cServido;
		this.cPenTRZ = cPenTRZ;
		this.cFechaNE = cFechaNE;
		this.dDtoMer = dDtoMer;
		this.cClasesCli = cClasesCli;
		this.dAppsMovil = dAppsMovil;
		this.dTarjeta = dTarjeta;
		this.dTalon = dTalon;
		this.dPagare = dPagare;
		this.dTransferencia = dTransferencia;
		this.dPicos = dPicos;
		this.dOtros = dOtros;
        this.cPagareNum = cPagareNum;
        this.cPagaeVto = cPagaeVto;
        this.iEnviado = iEnviado;
		this.cTBAI = cTBAI;
	}

	/**
	 * Makes the same assignments as the previous constructor plus cDirEnt, which it takes right
	 * after cServido. Overloads are chosen by argument count, so a call with that extra String
	 * selects this version, and a call without it selects the other, leaving cDirEnt null.
	 */
	public PedidosCab(int _id, String cPedido, int iEje, String cSerie, int iCentro, int iTermi, float dNumero, String cDos, String cDocDoc, String cTipoDoc, String cCliente, int iDE, String cFecha, String cFechaSum, String cNomFis, String cNomCom, String cTacto, String cNIF, float dBasesIVA, float dCuotasIVA, float dCuotasREQ, String cFacLog, float dLogCPeso, float dLogCVolumen, float dLogCImporte, float dLogImporte, int iLogIva, float dFinPorce, float dFinImp, int iFinIVA, float dFinPorIva, float dFinCiva, float dBasesRET, float dPorRET, float dImpRET, float dFianza, int iAlma, int iAge, int iVen, int iCanal, int iEstab, int iAgencia, int iFide, String cFacTipologia, int iRegFis, int iRegFisTivaCli, String cRegFisReq, float dRegFisRete, int iRegFisBasRete, int iTari, int iForPago, float dDtoQto, String cTR, String cPV, int iSecc, int iTipoFac, int iRutRepa, int iRutMov, String cFSigla, String cFDom, String cFNum, String cFCodPo, String cFPob, String cFPed, String cFProv, int iIvaProm, int iTipoCli, float dPagado, float dEfec, String cGesFac, float dGesFacImp, int iIvaGesfac, int iDia1, int iDia2, int iDia3, float dBruto, float dPVBases, String cProveedor, String cFormaNum, String cAlbaranNE, String cPedidoNE, String cHoraMov, String cFechaMov, float dFinPorReq, float dFinCreq, String cTipoPV, String cTipoTR, String cQuin, String cHR, String cSubv, String cComodin, String cOBS, String cServido, String cDirEnt, String cPenTRZ, String cFechaNE, float dDtoMer, String cClasesCli, float dAppsMovil, float dTarjeta, float dTalon, float dPagare, float dTransferencia, float dPicos, float dOtros, String cPagareNum, String cPagaeVto, int iEnviado, String cTBAI) {
		this._id = _id;
		this.cPedido = cPedido;
		this.iEje = iEje;
		this.cSerie = cSerie;
		this.iCentro = iCentro;
		this.iTermi = iTermi;
		this.dNumero = dNumero;
		this.cDos = cDos;
		this.cDocDoc = cDocDoc;
		this.cTipoDoc = cTipoDoc;
		this.cCliente = cCliente;
		this.iDE = iDE;
		this.cFecha = cFecha;
		this.cFechaSum =  cFechaSum;
		this.cNomFis = cNomFis;
		this.cNomCom = cNomCom;
		this.cTacto = cTacto;
		this.cNIF = cNIF;
		this.dBasesIVA = dBasesIVA;
		this.dCuotasIVA = dCuotasIVA;
		this.dCuotasREQ = dCuotasREQ;
		this.cFacLog = cFacLog;
		this.dLogCPeso = dLogCPeso;
		this.dLogCVolumen = dLogCVolumen;
		this.dLogCImporte = dLogCImporte;
		this.dLogImporte = dLogImporte;
		this.iLogIva = iLogIva;
		this.dFinPorce =  dFinPorce;
		this.dFinImp =  dFinImp;
		this.iFinIVA = iFinIVA;
		this.dFinPorIva =  dFinPorIva;
		this.dFinCiva = dFinCiva;
		this.dBasesRET = dBasesRET;
		this.dPorRET =  dPorRET;
		this.dImpRET =  dImpRET;
		this.dFianza =  dFianza;
		this.iAlma = iAlma;
		this.iAge = iAge;
		this.iVen = iVen;
		this.iCanal = iCanal;
		this.iEstab = iEstab;
		this.iAgencia = iAgencia;
		this.iFide = iFide;
		this.cFacTipologia = cFacTipologia;
		this.iRegFis = iRegFis;
		this.iRegFisTivaCli = iRegFisTivaCli;
		this.cRegFisReq = cRegFisReq;
		this.dRegFisRete =  dRegFisRete;
		this.iRegFisBasRete = iRegFisBasRete;
		this.iTari = iTari;
		this.iForPago = iForPago;
		this.dDtoQto =  dDtoQto;
		this.cTR = cTR;
		this.cPV = cPV;
		this.iSecc = iSecc;
		this.iTipoFac = iTipoFac;
		this.iRutRepa = iRutRepa;
		this.iRutMov = iRutMov;
		this.cFSigla = cFSigla;
		this.cFDom = cFDom;
		this.cFNum = cFNum;
		this.cFCodPo = cFCodPo;
		this.cFPob = cFPob;
		this.cFPed = cFPed;
		this.cFProv = cFProv;
		this.iIvaProm = iIvaProm;
		this.iTipoCli = iTipoCli;
		this.dPagado =  dPagado;
		this.dEfec =  dEfec;
		this.cGesFac = cGesFac;
		this.dGesFacImp =  dGesFacImp;
		this.iIvaGesfac = iIvaGesfac;
		this.iDia1 = iDia1;
		this.iDia2 = iDia2;
		this.iDia3 = iDia3;
		this.dBruto =  dBruto;
		this.dPVBases =  dPVBases;
		this.cProveedor = cProveedor;
		this.cFormaNum = cFormaNum;
		this.cAlbaranNE = cAlbaranNE;
		this.cPedidoNE = cPedidoNE;
		this.cHoraMov = cHoraMov;
		this.cFechaMov = cFechaMov;
		this.dFinPorReq =  dFinPorReq;
		this.dFinCreq =  dFinCreq;
		this.cTipoPV = cTipoPV;
		this.cTipoTR = cTipoTR;
		this.cQuin = cQuin;
		this.cHR = cHR;
		this.cSubv = cSubv;
		this.cComodin = cComodin;
		this.cObs = cOBS;
		this.cServido = cServido;
		// The only place in either constructor where cDirEnt is assigned.
		this.cDirEnt = cDirEnt;
		this.cPenTRZ = cPenTRZ;
		this.cFechaNE = cFechaNE;
		this.dDtoMer = dDtoMer;
		this.cClasesCli = cClasesCli;
		this.dAppsMovil = dAppsMovil;
		this.dTarjeta = dTarjeta;
		this.dTalon = dTalon;
		this.dPagare = dPagare;
		this.dTransferencia = dTransferencia;
		this.dPicos = dPicos;
		this.dOtros = dOtros;
        this.cPagareNum = cPagareNum;
        this.cPagaeVto = cPagaeVto;
        this.iEnviado = iEnviado;
        this.cTBAI = cTBAI;
	}

	/** Método get de la variable _id **/
	public int get_id(){ return _id; }

	/** Método set de la variable _id **/
	public void set_id(int _id){ this._id = _id; }

	/**
	 * Accessors mostly drop the type prefix, as here for cPedido. Others, such as getdFinImp,
	 * getcDirEnt and getiEnviado, keep it, so an accessor name cannot be derived mechanically from
	 * its field.
	 */
	public String getPedido() {
		return cPedido;
	}

	public void setPedido(String cPedido) {
		this.cPedido = cPedido;
	}

	public int getEje() {
		return iEje;
	}

	public void setEje(int iEje) {
		this.iEje = iEje;
	}

    /**
     * Placed between the iEje and cSerie accessors rather than in field order; it reads cPenTRZ,
     * which both full constructors set.
     */
    public String getPenTRZ() { return cPenTRZ; }

    public void setPenTRZ(String cPenTRZ) { this.cPenTRZ = cPenTRZ; }

    public String getSerie() {
		return cSerie;
	}

	public void setSerie(String cSerie) {
		this.cSerie = cSerie;
	}

	public int getCentro() {
		return iCentro;
	}

	public void setCentro(int iCentro) {
		this.iCentro = iCentro;
	}

	public int getTermi() {
		return iTermi;
	}

	public void setTermi(int iTermi) {
		this.iTermi = iTermi;
	}

	/**
	 * Returns the float as stored, with the rounding described at the field. Turned into text, a
	 * whole number carries a trailing .0: String.valueOf(42f) gives "42.0".
	 */
	public float getNumero() {
		return dNumero;
	}

	public void setNumero(float dNumero) {
		this.dNumero = dNumero;
	}

	public String getDos() {
		return cDos;
	}

	public void setDos(String cDos) {
		this.cDos = cDos;
	}

	public String getDocDoc() {
		return cDocDoc;
	}

	public void setDocDoc(String cDocDoc) {
		this.cDocDoc = cDocDoc;
	}

	public String getTipoDoc() { return cTipoDoc; }

	public void setTipoDoc(String cTipoDoc) { this.cTipoDoc = cTipoDoc; }

	public String getCliente() {
		return cCliente;
	}

	public void setCliente(String cCliente) {
		this.cCliente = cCliente;
	}

	public int getDE() {
		return iDE;
	}

	public void setDE(int iDE) {
		this.iDE = iDE;
	}

	public String getFecha() {
		return cFecha;
	}

	public void setFecha(String cFecha) {
		this.cFecha = cFecha;
	}

	public String getFechaSum() { return cFechaSum; }

	public void setFechaSum(String cFechaSum) { this.cFechaSum = cFechaSum; }

	public String getNomFis() {
		return cNomFis;
	}

	public void setNomFis(String cNomFis) {
		this.cNomFis = cNomFis;
	}

	public String getNomCom() {
		return cNomCom;
	}

	public void setNomCom(String cNomCom) {
		this.cNomCom = cNomCom;
	}

	public String getTacto() {
		return cTacto;
	}

	public void setTacto(String cTacto) {
		this.cTacto = cTacto;
	}

	public String getNIF() {
		return cNIF;
	}

	public void setNIF(String cNIF) {
		this.cNIF = cNIF;
	}

	public float getBasesIVA() {
		return dBasesIVA;
	}

	public void setBasesIVA(float dBasesIVA) {
		this.dBasesIVA = dBasesIVA;
	}

	public float getCuotasIVA() {
		return dCuotasIVA;
	}

	public void setCuotasIVA(float dCuotasIVA) {
		this.dCuotasIVA = dCuotasIVA;
	}

	public float getCuotasREQ() {
		return dCuotasREQ;
	}

	public void setCuotasREQ(float dCuotasREQ) {
		this.dCuotasREQ = dCuotasREQ;
	}

	public String getFacLog() {
		return cFacLog;
	}

	public void setFacLog(String cFacLog) {
		this.cFacLog = cFacLog;
	}

	public float getLogCPeso() {
		return dLogCPeso;
	}

	public void setLogCPeso(float dLogCPeso) {
		this.dLogCPeso = dLogCPeso;
	}

	public float getLogCVolumen() {
		return dLogCVolumen;
	}

	public void setLogCVolumen(float dLogCVolumen) {
		this.dLogCVolumen = dLogCVolumen;
	}

	public float getLogCImporte() {
		return dLogCImporte;
	}

	public void setLogCImporte(float dLogCImporte) {
		this.dLogCImporte = dLogCImporte;
	}

	public float getLogImporte() {
		return dLogImporte;
	}

	public void setLogImporte(float dLogImporte) {
		this.dLogImporte = dLogImporte;
	}

	public int getLogIva() {
		return iLogIva;
	}

	public void setLogIva(int iLogIva) {
		this.iLogIva = iLogIva;
	}

	public float getFinPorce() {
		return dFinPorce;
	}

	public void setFinPorce(float dFinPorce) {
		this.dFinPorce =  dFinPorce;
	}

	/**
	 * The getter keeps the d prefix while the setter is setFinImp, so the two do not share one
	 * property name. Anything that pairs a getter with a setter by name sees dFinImp and finImp as
	 * different properties.
	 */
	public float getdFinImp() {
		return dFinImp;
	}

	public void setFinImp(float dFinImp) {
		this.dFinImp = dFinImp;
	}

	public int getFinIVA() {
		return iFinIVA;
	}

	public void setFinIVA(int iFinIVA) {
		this.iFinIVA =  iFinIVA;
	}

	public float getFinPorIva() {
		return dFinPorIva;
	}

	public void setFinPorIva(float dFinPorIva) {
		this.dFinPorIva =  dFinPorIva;
	}

	public float getFinCiva() {
		return dFinCiva;
	}

	public void setFinCiva(float dFinCiva) {
		this.dFinCiva =  dFinCiva;
	}

	/**
	 * Both getter and setter keep the d prefix here, unlike getPorRET and getImpRET for the
	 * neighbouring RET fields.
	 */
	public float getdBasesRET() { return dBasesRET; }

	public void setdBasesRET(float dBasesRET) { this.dBasesRET = dBasesRET; }

    public float getPorRET() {
        return dPorRET;
    }

    public void setPorRET(float dPorRET) {
        this.dPorRET = dPorRET;
    }

	public float getImpRET() {
		return dImpRET;
	}

	public void setImpRET(float dImpRET) {
		this.dImpRET = dImpRET;
	}

	public float getFianza() {
		return dFianza;
	}

	public void setFianza(float dFianza) {
		this.dFianza =  dFianza;
	}

	public int getAlma() {
		return iAlma;
	}

	public void setAlma(int iAlma) {
		this.iAlma =  iAlma;
	}

	public int getAge() {
		return iAge;
	}

	public void setAge(int iAge) {
		this.iAge =  iAge;
	}

	public int getVen() {
		return iVen;
	}

	public void setVen(int iVen) {
		this.iVen =  iVen;
	}

	public int getCanal() {
		return iCanal;
	}

	public void setCanal(int iCanal) {
		this.iCanal =  iCanal;
	}

	public int getEstab() {
		return iEstab;
	}

	public void setEstab(int iEstab) {
		this.iEstab =  iEstab;
	}

	public int getAgencia() {
		return iAgencia;
	}

	public void setAgencia(int iAgencia) {
		this.iAgencia =  iAgencia;
	}

	public int getFide() {
		return iFide;
	}

	public void setFide(int iFide) {
		this.iFide =  iFide;
	}

	public String getFacTipologia() {
		return cFacTipologia;
	}

	public void setFacTipologia(String cFacTipologia) { this.cFacTipologia = cFacTipologia; }

	public int getRegFis() {
		return iRegFis;
	}

	public void setRegFis(int iRegFis) {
		this.iRegFis =  iRegFis;
	}

	public int getRegFisTivaCli() {
		return iRegFisTivaCli;
	}

	public void setRegFisTivaCli(int iRegFisTivaCli) {
		this.iRegFisTivaCli =  iRegFisTivaCli;
	}

	public String getRegFisReq() {
		return cRegFisReq;
	}

	public void setRegFisReq(String cRegFisReq) {
		this.cRegFisReq = cRegFisReq;
	}

	public float getRegFisRete() {
		return dRegFisRete;
	}

	public void setRegFisRete(float dRegFisRete) {
		this.dRegFisRete =  dRegFisRete;
	}

	public int getRegFisBasRete() {
		return iRegFisBasRete;
	}

	public void setRegFisBasRete(int iRegFisBasRete) {
		this.iRegFisBasRete =  iRegFisBasRete;
	}

	public int getTari() {
		return iTari;
	}

	public void setTari(int iTari) {
		this.iTari =  iTari;
	}

	public int getForPago() {
		return iForPago;
	}

	public void setForPago(int iForPago) {
		this.iForPago =  iForPago;
	}

	public float getDtoQto() {
		return dDtoQto;
	}

	public void setDtoQto(float dDtoQto) {
		this.dDtoQto =  dDtoQto;
	}

	public String getTR() {
		return cTR;
	}

	public void setTR(String cTR) {
		this.cTR = cTR;
	}

	public String getPV() {
		return cPV;
	}

	public void setPV(String cPV) {
		this.cPV = cPV;
	}

	public int getSecc() {
		return iSecc;
	}

	public void setSecc(int iSecc) {
		this.iSecc =  iSecc;
	}

	public int getTipoFac() {
		return iTipoFac;
	}

	public void setTipoFac(int iTipoFac) {
		this.iTipoFac =  iTipoFac;
	}

	public int getRutRepa() {
		return iRutRepa;
	}

	public void setRutRepa(int iRutRepa) {
		this.iRutRepa =  iRutRepa;
	}

	public int getRutMov() {
		return iRutMov;
	}

	public void setRutMov(int iRutMov) {
		this.iRutMov =  iRutMov;
	}

	public String getFSigla() {
		return cFSigla;
	}

	public void setFSigla(String cFSigla) {
		this.cFSigla = cFSigla;
	}

	public String getFDom() {
		return cFDom;
	}

	public void setFDom(String cFDom) { this.cFDom = cFDom; }

	public String getFNum() {
		return cFNum;
	}

	public void setFNum(String cFNum) {
		this.cFNum = cFNum;
	}

	public String getFCodPo() {
		return cFCodPo;
	}

	public void setFCodPo(String cFCodPo) {
		this.cFCodPo = cFCodPo;
	}

	public String getFPob() {
		return cFPob;
	}

	public void setFPob(String cFPob) { this.cFPob = cFPob; }

	public String getFPed() {
		return cFPed;
	}

	public void setFPed(String cFPed) { this.cFPed = cFPed; }

	public String getFProv() {
		return cFProv;
	}

	public void setFProv(String cFProv) {
		this.cFProv = cFProv;
	}

	public int getIvaProm() {
		return iIvaProm;
	}

	public void setIvaProm(int iIvaProm) {
		this.iIvaProm =  iIvaProm;
	}

	public int getTipoCli() {
		return iTipoCli;
	}

	public void setTipoCli(int iTipoCli) { this.iTipoCli = iTipoCli; }

	public float getPagado() {
		return dPagado;
	}

	public void setPagado(float dPagado) {
		this.dPagado =  dPagado;
	}

	public float getEfec() {
		return dEfec;
	}

	public void setEfec(float dEfec) {
		this.dEfec =  dEfec;
	}

	public String getGesFac() {
		return cGesFac;
	}

	public void setGesFac(String cGesFac) {
		this.cGesFac = cGesFac;
	}

	public float getGesFacImp() {
		return dGesFacImp;
	}

	public void setGesFacImp(float dGesFacImp) {
		this.dGesFacImp =  dGesFacImp;
	}

	public int getIvaGesfac() {
		return iIvaGesfac;
	}

	public void setIvaGesfac(int iIvaGesfac) {
		this.iIvaGesfac =  iIvaGesfac;
	}

	public int getDia1() {
		return iDia1;
	}

	public void setDia1(int iDia1) {
		this.iDia1 = iDia1;
	}

	public int getDia2() { return iDia2; }

	public void setDia2(int iDia2) { this.iDia2 = iDia2; }

	public int getDia3() {
		return iDia3;
	}

	public void setDia3(int iDia3) {
		this.iDia3 = iDia3;
	}

	public float getBruto() {
		return dBruto;
	}

	public void setBruto(float dBruto) {
		this.dBruto =  dBruto;
	}

	public float getPVBases() {
		return dPVBases;
	}

	public void setPVBases(float dPVBases) {
		this.dPVBases =  dPVBases;
	}

	public String getProveedor() {
		return cProveedor;
	}

	public void setProveedor(String cProveedor) {
		this.cProveedor = cProveedor;
	}

	public String getFormaNum() {
		return cFormaNum;
	}

	public void setFormaNum(String cFormaNum) { this.cFormaNum = cFormaNum; }

	public String getAlbaranNE() {
		return cAlbaranNE;
	}

	public void setAlbaranNE(String cAlbaranNE) {
		this.cAlbaranNE = cAlbaranNE;
	}

	public String getPedidoNE() {
		return cPedidoNE;
	}

	public void setPedidoNE(String cPedidoNE) {
		this.cPedidoNE = cPedidoNE;
	}

	public String getHoraMov() {
		return cHoraMov;
	}

	public void setHoraMov(String cHoraMov) {
		this.cHoraMov = cHoraMov;
	}

	public String getFechaMov() {
		return cFechaMov;
	}

	public void setFechaMov(String cFechaMov) {
		this.cFechaMov = cFechaMov;
	}

	public float getFinPorReq() {
		return dFinPorReq;
	}

	public void setFinPorReq(float dFinPorReq) {
		this.dFinPorReq =  dFinPorReq;
	}

	public float getFinCreq() {
		return dFinCreq;
	}

	public void setFinCreq(float dFinCreq) {
		this.dFinCreq =  dFinCreq;
	}

	public String getTipoPV() { return cTipoPV; }

	public void setTipoPV(String cTipoPV) { this.cTipoPV = cTipoPV; }

	public String getTipoTR() {
		return cTipoTR;
	}

	public void setTipoTR(String cTipoTR) {
		this.cTipoTR = cTipoTR;
	}

	public String getQuin() {
		return cQuin;
	}

	public void setQuin(String cQuin) {
		this.cQuin = cQuin;
	}

	public String getHR() {
		return cHR;
	}

	public void setHR(String cHR) {
		this.cHR = cHR;
	}

	public String getSubv() {
		return cSubv;
	}

	public void setSubv(String cSubv) {
		this.cSubv = cSubv;
	}

	public String getComodin() {
		return cComodin;
	}

	public void setComodin(String cComodin) {
		this.cComodin = cComodin;
	}

	/**
	 * Reads the field that both constructors fill from their parameter cOBS.
	 */
	public String getObs() {
		return cObs;
	}

	public void setObs(String cObs) {
		this.cObs = cObs;
	}

	public String getServido() {
		return cServido;
	}

	public void setServido(String cServido) { this.cServido = cServido; }

	/**
	 * Returns null unless the object was built with the constructor that takes cDirEnt, or
	 * setcDirEnt has been called.
	 */
	public String getcDirEnt() {
		return cDirEnt;
	}

	public void setcDirEnt(String cDirEnt) {
		this.cDirEnt = cDirEnt;
	}

	/**
	 * Returns 0 until setiPIEje is called, since neither full constructor assigns this field.
	 */
	public int getiPIEje() {
		return iPIEje;
	}

	public void setiPIEje(int iPIEje) {
		this.iPIEje = iPIEje;
	}

	public String getcPISerie() {
		return cPISerie;
	}

	public void setcPISerie(String cPISerie) {
		this.cPISerie = cPISerie;
	}

	public int getiPICentro() {
		return iPICentro;
	}

	public void setiPICentro(int iPICentro) {
		this.iPICentro = iPICentro;
	}

	/**
	 * Independent of getcPINumero; setting one leaves the other unchanged.
	 */
	public float getdPINumero() {
		return dPINumero;
	}

	public void setdPINumero(float dPINumero) {
		this.dPINumero = dPINumero;
	}

	public String getcPINumero() {
		return cPINumero;
	}

	public void setcPINumero(String cPINumero) {
		this.cPINumero = cPINumero;
	}

	public int getiPITermi() {
		return iPITermi;
	}

	public void setiPITermi(int iPITermi) {
		this.iPITermi = iPITermi;
	}

	public String getFechaNE() { return cFechaNE; }

	public void setFechaNE(String cFechaNE) { this.cFechaNE = cFechaNE; }

	/**
	 * The setter just below stores any float, negative values included, without range checks.
	 */
	public float getdDtoMer() { return dDtoMer; }

	public void setdDtoMer(float dDtoMer) {
        this.dDtoMer =  dDtoMer;
    }

    public String getcClasesCli() { return cClasesCli; }

    public void setcClasesCli(String cClasesCli) { this.cClasesCli = cClasesCli; }

	public float getdAppsMovil() {
		return dAppsMovil;
	}

	public void setdAppsMovil(float dAppsMovil) {
		this.dAppsMovil = dAppsMovil;
	}

	public float getdTarjeta() { return dTarjeta; }

	public void setdTarjeta(float dTarjeta) {
		this.dTarjeta = dTarjeta;
	}

	public float getdTalon() {
		return dTalon;
	}

	public void setdTalon(float dTalon) {
		this.dTalon = dTalon;
	}

	public float getdPagare() {
		return dPagare;
	}

	public void setdPagare(float dPagare) {
		this.dPagare = dPagare;
	}

	public float getdTransferencia() {
		return dTransferencia;
	}

	public void setdTransferencia(float dTransferencia) {
		this.dTransferencia = dTransferencia;
	}

	public float getdPicos() {
		return dPicos;
	}

	public void setdPicos(float dPicos) {
		this.dPicos = dPicos;
	}

	public float getdOtros() {
		return dOtros;
	}

	public void setdOtros(float dOtros) {
		this.dOtros = dOtros;
	}

    /**
     * Returns the String as stored, which may be null if no constructor argument or setter call
     * supplied one.
     */
    public String getcPagareNum() {
        return cPagareNum;
    }

    public void setcPagareNum(String cPagareNum) {
        this.cPagareNum = cPagareNum;
    }

    public String getcPagaeVto() {
        return cPagaeVto;
    }

    public void setcPagaeVto(String cPagaeVto) {
        this.cPagaeVto = cPagaeVto;
    }

    /**
     * Returns whatever int was last stored, which is 0 after the no-argument constructor.
     */
    public int getiEnviado() { return iEnviado; }

    public void setiEnviado(int iEnviado) { this.iEnviado = iEnviado; }

	/**
	 * Like the other accessors, it does no copying or checking. String values are immutable, so
	 * the returned reference cannot be used to change the stored text.
	 */
	public String getcTBAI() {
		return cTBAI;
	}

	public void setcTBAI(String cTBAI) {
		this.cTBAI = cTBAI;
	}
}
