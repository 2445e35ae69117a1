/*
 * Mutable, serializable value holder for 77 fields of ints, floats and Strings, with no behaviour
 * beyond storing and returning them. An instance is filled either field by field, through the
 * no-argument constructor and the setters, or in one call through the positional constructor.
 * Getters then read the values back, and toString renders most of them as one line. No method
 * checks or transforms a value and no field is final, so the state is whatever the last setter or
 * constructor wrote. Nothing is synchronised if an instance is shared between threads.
 */
package quaritix.beans;

import java.io.Serializable;

public class General implements Serializable {
	
	/**
	 * Fixed at 1L, so Java serialization treats every layout of this class as compatible. A stream
	 * written before a field was added still reads, leaving the new field at its default (0, 0.0f
	 * or null), and values for fields since removed are dropped. Changing it makes older streams
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Accessors drop the one-letter type prefix of each field, so iCod is reached through
	 * getCod/setCod and cVerde through getVerde; the exceptions are noted where they occur.
	 */
	private int iCod;
	private int iAge;
	private int iVen;
	private int iVeh;
	private int iEje;
	private int iDeciPre;
	private int iDeciCan;
	private int iDeciMul;
	/**
	 * String fields stay null until set, and nothing here replaces null with an empty string, so
	 * callers reading them must handle null.
	 */
	private String cVerde;
	private String cResiduos;
	private String cEnvases;
	private String cServidor;
	private String cRemota;
	private String cSelCli;
	private int iDias;
	/**
	 * Two parallel groups follow, each an int port and two Strings: iFTP1Port/cFTP1Uss/cFTP1Pass
	 * and iFTP2Port/cFTP2Uss/cFTP2Pass. The constructor expects them in exactly this order.
	 */
	private int iFTP1Port;
	private String cFTP1Uss;
	private String cFTP1Pass;
	private int iFTP2Port;
	private String cFTP2Uss;
	private String cFTP2Pass;
	private String cImg;
	private String cPV;
	private String cPD;
	private String cAV;
	private String cAD;
	private String cFV;
	private String cFD;
	private String cNV;
	private String cND;
	private int iReca;
	private int iLiqui;
	private String cNomFiscal;
	private String cNomComer;
	private String cFun;
	private int iTivaLog;
	private int iTivaFin;
	private int iTivaProm;
	private int iTivaGF;
	private String cMasPag;
	private int iDeciDto;
	private int iDeciPV;
	private String cGesDOS;
	private int iAlm;
	private int iAgePri;
	private String cF10I;
	private String cF10E;
	private String cPrEx;
	private String cPrDef;
	private String cDtoMenVta;
	private String cTrzObli;
	private String cTrzPedi;
	private String cVersion;
	private int iRegi;
	/**
	 * Despite the d prefix, dKm, dMaxEfe and dRenta are float and hold about seven significant
	 * digits: 16777217 assigned here is stored as 16777216, and 0.1f is not exactly one tenth.
	 */
	private float dKm;
	private float dMaxEfe;
	private String cPlus;
	private String cFecWork;
	private String cRutero;
	private String cManual;
	private String cVisita;
	private String cYaCli;
	private int iYaDE;
	/**
	 * The four iPos* ints default to 0 like every int field, so a stored 0 cannot be told apart
	 * from a value that was never set.
	 */
	private int iPosRuta;
	private int iPosOrden;
	private int iPosDia;
	private int iPosInd;
	/**
	 * The six iAg* ints from iAgAlm to iAgFra are passed to the constructor consecutively, all as
	 * int, so only their position keeps them apart.
	 */
	private int iAgAlm;
	private int iAgBas;
	private int iAgLog;
	private int iAgCom;
	private int iAgCsm;
	private int iAgFra;
	private String cVarios;
	private int iNumCopia;
	private float dRenta;
	private String cVar2;
	
	/**
	 * Leaves every int at 0, every float at 0.0f and every String at null; callers then fill the
	 * fields through the setters.
	 */
	public General() {
	}

	/**
	 * Positional constructor taking all 77 values in field declaration order. Many neighbouring
	 * parameters share a type, so a swapped pair such as iTivaLog and iTivaFin compiles and lands
	 * silently in the wrong fields. Every argument is assigned as given, with no checks.
	 */
	public General(int iCod, int iAge, int iVen, int iVeh, int iEje, int iDeciPre, int iDeciCan, 
							int iDeciMul, String cVerde, String cResiduos, String cEnvases, String cServidor, 
							String cRemota, String cSelCli, int iDias, int iFTP1Port, String cFTP1Uss, String cFTP1Pass, 
							int iFTP2Port, String cFTP2Uss, String cFTP2Pass, String cImg, String cPV, String cPD, 
							String cAV, String cAD, String cFV, String cFD, String cNV, String cND, 
							int iReca, int iLiqui, String cNomFiscal, String cNomComer, String cFun, 
							int iTivaLog, int iTivaFin, int iTivaProm, int iTivaGF, String cMasPag, 
							int iDeciDto, int iDeciPV, String cGesDOS, int iAlm, int iAgePri, 
							String cF10I, String cF10E, String cPrEx, String cPrDef, String cDtoMenVta, 
							String cTrzObli, String cTrzPedi, String cVersion, int iRegi, float dKm, 
							float dMaxEfe, String cPlus, String cFecWork, String cRutero, String cManual, 
							String cVisita, String cYaCli, int iYaDE, int iPosRuta, int iPosOrden, 
							int iPosDia, int iPosInd, int iAgAlm, int iAgBas, int iAgLog, int iAgCom, 
							int iAgCsm, int iAgFra, String cVarios, int iNumCopia, float dRenta, String cVar2) {
		
		// Each assignment needs this. because every parameter shadows the field of the same name;
		// without it the parameter would be assigned to itself and the field would keep its
		// default.
		this.iCod = iCod;
		this.iAge = iAge;
		this.iVen = iVen; 
		this.iVeh = iVeh;
		this.iEje = iEje;
		this.iDeciPre = iDeciPre;
		this.iDeciCan = iDeciCan;
		this.iDeciMul = iDeciMul;
		this.cVerde = cVerde;
		this.cResiduos = cResiduos;
		this.cEnvases = cEnvases;
		this.cServidor = cServidor;
		this.cRemota = cRemota;
		this.cSelCli = cSelCli;
		this.iDias = iDias;
		this.iFTP1Port = iFTP1Port;
		this.cFTP1Uss = cFTP1Uss;
		this.cFTP1Pass = cFTP1Pass;
		this.iFTP2Port = iFTP2Port;
		this.cFTP2Uss = cFTP2Uss;
		this.cFTP2Pass = cFTP2Pass;
		this.cImg = cImg;
		this.cPV = cPV;
		this.cPD = cPD;
		this.cAV = cAV;
		this.cAD = cAD;
		this.cFV = cFV;
		this.cFD = cFD;
		this.cNV = cNV;
		this.cND = cND;
		this.iReca = iReca;
		this.iLiqui = iLiqui;
		this.cNomFiscal = cNomFiscal;
		this.cNomComer = cNomComer;
		this.cFun = cFun;
		this.iTivaLog = iTivaLog;
		this.iTivaFin = iTivaFin;
		this.iTivaProm = iTivaProm;
		this.iTivaGF = iTivaGF;
		this.cMasPag = cMasPag;
		this.iDeciDto = iDeciDto;
		this.iDeciPV = iDeciPV;
		this.cGesDOS = cGesDOS;
		this.iAlm = iAlm;
		this.iAgePri = iAgePri;
		this.cF10I = cF10I;
		this.cF10E = cF10E;
		this.cPrEx = cPrEx;
		this.cPrDef = cPrDef;
		this.cDtoMenVta = cDtoMenVta;
		this.cTrzObli = cTrzObli;
		this.cTrzPedi = cTrzPedi;
		this.cVersion = cVersion;
		this.iRegi = iRegi;
		this.dKm = dKm;
		this.dMaxEfe = dMaxEfe;
		this.cPlus = cPlus;
		this.cFecWork = cFecWork;
		this.cRutero = cRutero;
		this.cManual = cManual;
		this.cVisita = cVisita;
		this.cYaCli = cYaCli;
		this.iYaDE = iYaDE;
		this.iPosRuta = iPosRuta;
		this.iPosOrden = iPosOrden;
		this.iPosDia = iPosDia;
		this.iPosInd = iPosInd;
		this.iAgAlm = iAgAlm;
		this.iAgBas = iAgBas;
		this.iAgLog = iAgLog;
		this.iAgCom = iAgCom;
		this.iAgCsm = iAgCsm;
		this.iAgFra = iAgFra;
		this.cVarios = cVarios;
		this.iNumCopia = iNumCopia;
		this.dRenta = dRenta;
		this.cVar2 = cVar2;
	}

	/**
	 * Getters hand back the field value directly; for ints and floats that is a copy, so changing
	 * the result does not touch the bean.
	 */
	public int getCod() {
		return iCod;
	}

	public void setCod(int iCod) {
		this.iCod = iCod;
	}

	public int getAge() {
		return iAge;
	}

	public void setAge(int iAge) {
		this.iAge = iAge;
	}

	public int getVen() {
		return iVen;
	}

	public void setVen(int iVen) {
		this.iVen = iVen;
	}

	public int getVeh() {
		return iVeh;
	}

	public void setVeh(int iVeh) {
		this.iVeh = iVeh;
	}

	public int getEje() {
		return iEje;
	}

	public void setEje(int iEje) {
		this.iEje = iEje;
	}

	public int getDeciPre() {
		return iDeciPre;
	}

	/**
	 * Stored without any range check, so a negative or very large value is kept as given.
	 */
	public void setDeciPre(int iDeciPre) {
		this.iDeciPre = iDeciPre;
	}

	public int getDeciCan() {
		return iDeciCan;
	}

	public void setDeciCan(int iDeciCan) {
		this.iDeciCan = iDeciCan;
	}

	public int getDeciMul() {
		return iDeciMul;
	}

	public void setDeciMul(int iDeciMul) {
		this.iDeciMul = iDeciMul;
	}

	public String getVerde() {
		return cVerde;
	}

	/**
	 * Stores the reference as given, null included; the getter returns that same String object.
	 */
	public void setVerde(String cVerde) {
		this.cVerde = cVerde;
	}

	public String getResiduos() {
		return cResiduos;
	}

	public void setResiduos(String cResiduos) {
		this.cResiduos = cResiduos;
	}

	public String getEnvases() {
		return cEnvases;
	}

	public void setEnvases(String cEnvases) {
		this.cEnvases = cEnvases;
	}

	public String getServidor() {
		return cServidor;
	}

	public void setServidor(String cServidor) {
		this.cServidor = cServidor;
	}

	public String getRemota() {
		return cRemota;
	}

	public void setRemota(String cRemota) {
		this.cRemota = cRemota;
	}

	public String getSelCli() {
		return cSelCli;
	}

	public void setSelCli(String cSelCli) {
		this.cSelCli = cSelCli;
	}

	public int getDias() {
		return iDias;
	}

	public void setDias(int iDias) {
		this.iDias = iDias;
	}

	/**
	 * Any int is accepted; nothing here limits it to a range such as 0 to 65535.
	 */
	public int getFTP1Port() {
		return iFTP1Port;
	}

	public void setFTP1Port(int iFTP1Port) {
		this.iFTP1Port = iFTP1Port;
	}

	public String getFTP1Uss() {
		return cFTP1Uss;
	}

	public void setFTP1Uss(String cFTP1Uss) {
		this.cFTP1Uss = cFTP1Uss;
	}

	public String getFTP1Pass() {
		return cFTP1Pass;
	}

	public void setFTP1Pass(String cFTP1Pass) {
		this.cFTP1Pass = cFTP1Pass;
	}

	public int getFTP2Port() {
		return iFTP2Port;
	}

	public void setFTP2Port(int iFTP2Port) {
		this.iFTP2Port = iFTP2Port;
	}

	public String getFTP2Uss() {
		return cFTP2Uss;
	}

	public void setFTP2Uss(String cFTP2Uss) {
		this.cFTP2Uss = cFTP2Uss;
	}

	public String getFTP2Pass() {
		return cFTP2Pass;
	}

	public void setFTP2Pass(String cFTP2Pass) {
		this.cFTP2Pass = cFTP2Pass;
	}

	public String getImg() {
		return cImg;
	}

	public void setImg(String cImg) {
		this.cImg = cImg;
	}
	
	/**
	 * Reads cPV: the eight Strings cPV to cND are exposed through accessors with a Ser prefix, so
	 * searching for getPV finds nothing.
	 */
	public String getSerPV() {
		return cPV;
	}

	public void setSerPV(String cPV) {
		this.cPV = cPV;
	}

	public String getSerPD() {
		return cPD;
	}

	public void setSerPD(String cPD) {
		this.cPD = cPD;
	}

	public String getSerAV() {
		return cAV;
	}

	public void setSerAV(String cAV) {
		this.cAV = cAV;
	}

	public String getSerAD() {
		return cAD;
	}

	public void setSerAD(String cAD) {
		this.cAD = cAD;
	}

	public String getSerFV() {
		return cFV;
	}

	public void setSerFV(String cFV) {
		this.cFV = cFV;
	}

	public String getSerFD() {
		return cFD;
	}

	public void setSerFD(String cFD) {
		this.cFD = cFD;
	}

	public String getSerNV() {
		return cNV;
	}

	public void setSerNV(String cNV) {
		this.cNV = cNV;
	}

	public String getSerND() {
		return cND;
	}

	public void setSerND(String cND) {
		this.cND = cND;
	}

	/**
	 * Reads iReca; the matching setter is setReca, without the Ser prefix.
	 */
	public int getSerReca() {
		return iReca;
	}

	public void setReca(int iReca) {
		this.iReca = iReca;
	}

	public int getLiqui() {
		return iLiqui;
	}

	public void setLiqui(int iLiqui) {
		this.iLiqui = iLiqui;
	}

	public String getNomFiscal() {
		return cNomFiscal;
	}

	public void setNomFiscal(String cNomFiscal) {
		this.cNomFiscal = cNomFiscal;
	}

	public String getNomComer() {
		return cNomComer;
	}

	public void setNomComer(String cNomComer) {
		this.cNomComer = cNomComer;
	}

	public String getFun() {
		return cFun;
	}

	public void setFun(String cFun) {
		this.cFun = cFun;
	}

	public int getTivaLog() {
		return iTivaLog;
	}

	public void setTivaLog(int iTivaLog) {
		this.iTivaLog = iTivaLog;
	}

	public int getTivaFin() {
		return iTivaFin;
	}

	public void setTivaFin(int iTivaFin) {
		this.iTivaFin = iTivaFin;
	}

	public int getTivaProm() {
		return iTivaProm;
	}

	public void setTivaProm(int iTivaProm) {
		this.iTivaProm = iTivaProm;
	}

	public int getTivaGF() {
		return iTivaGF;
	}

	public void setTivaGF(int iTivaGF) {
		this.iTivaGF = iTivaGF;
	}

	public String getMasPag() {
		return cMasPag;
	}

	public void setMasPag(String cMasPag) {
		this.cMasPag = cMasPag;
	}

	public int getDeciDto() {
		return iDeciDto;
	}

	public void setDeciDto(int iDeciDto) {
		this.iDeciDto = iDeciDto;
	}

	public int getDeciPV() {
		return iDeciPV;
	}

	public void setDeciPV(int iDeciPV) {
		this.iDeciPV = iDeciPV;
	}

	/**
	 * @return the cGesDOS
	 */
	public String getGesDOS() {
		return cGesDOS;
	}

	/**
	 * @param cGesDOS the cGesDOS to set
	 */
	public void setGesDOS(String cGesDOS) {
		this.cGesDOS = cGesDOS;
	}

	public int getAlm() {
		return iAlm;
	}

	public void setAlm(int iAlm) {
		this.iAlm = iAlm;
	}

	public int getAgePri() {
		return iAgePri;
	}

	public void setAgePri(int iAgePri) {
		this.iAgePri = iAgePri;
	}

	public String getF10I() {
		return cF10I;
	}

	public void setF10I(String cF10I) {
		this.cF10I = cF10I;
	}

	public String getF10E() {
		return cF10E;
	}

	public void setF10E(String cF10E) {
		this.cF10E = cF10E;
	}

	public String getPrEx() {
		return cPrEx;
	}

	public void setPrEx(String cPrEx) {
		this.cPrEx = cPrEx;
	}

	public String getPrDef() {
		return cPrDef;
	}

	public void setPrDef(String cPrDef) {
		this.cPrDef = cPrDef;
	}

	public String getDtoMenVta() {
		return cDtoMenVta;
	}

	public void setDtoMenVta(String cDtoMenVta) {
		this.cDtoMenVta = cDtoMenVta;
	}

	/**
	 * @return the cTrzObli
	 */
	public String getTrzObli() {
		return cTrzObli;
	}

	/**
	 * @param cTrzObli the cTrzObli to set
	 */
	public void setTrzObli(String cTrzObli) {
		this.cTrzObli = cTrzObli;
	}

	public String getTrzPedi() {
		return cTrzPedi;
	}

	public void setTrzPedi(String cTrzPedi) {
		this.cTrzPedi = cTrzPedi;
	}

	public String getVersion() {
		return cVersion;
	}

	/**
	 * Only stores the String; it is unrelated to serialVersionUID, which stays 1L whatever is set
	 * here.
	 */
	public void setVersion(String cVersion) {
		this.cVersion = cVersion;
	}
	
	public int getRegi() {
		return iRegi;
	}

	public void setRegi(int iRegi) {
		this.iRegi = iRegi;
	}

	/**
	 * Returns the stored float. Widening it to double for arithmetic does not restore digits lost
	 * when it was stored: 0.1f becomes 0.10000000149011612.
	 */
	public float getKm() {
		return dKm;
	}

	public void setKm(float dKm) {
		this.dKm = dKm;
	}

	public float getMaxEfe() {
		return dMaxEfe;
	}

	/**
	 * NaN or infinity is stored as given; nothing rejects it.
	 */
	public void setMaxEfe(float dMaxEfe) {
		this.dMaxEfe = dMaxEfe;
	}
	
	public String getPlus() {
		return cPlus;
	}

	public void setPlus(String cPlus) {
		this.cPlus = cPlus;
	}
	
	/**
	 * @return the cFecWork
	 */
	public String getFecWork() {
		return cFecWork;
	}

	/**
	 * @param cFecWork the cFecWork to set
	 */
	public void setFecWork(String cFecWork) {
		this.cFecWork = cFecWork;
	}

	/**
	 * @return the cRutero
	 */
	public String getRutero() {
		return cRutero;
	}

	/**
	 * @param cRutero the cRutero to set
	 */
	public void setRutero(String cRutero) {
		this.cRutero = cRutero;
	}

	/**
	 * @return the cManual
	 */
	public String getManual() {
		return cManual;
	}

	/**
	 * @param cManual the cManual to set
	 */
	public void setManual(String cManual) {
		this.cManual = cManual;
	}

	/**
	 * @return the cVisita
	 */
	public String getVisita() {
		return cVisita;
	}

	/**
	 * @param cVisita the cVisita to set
	 */
	public void setVisita(String cVisita) {
		this.cVisita = cVisita;
	}

	/**
	 * @return the cYaCli
	 */
	public String getYaCli() {
		return cYaCli;
	}

	/**
	 * @param cYaCli the cYaCli to set
	 */
	public void setYaCli(String cYaCli) {
		this.cYaCli = cYaCli;
	}

	/**
	 * @return the iYaDE
	 */
	public int getYaDE() {
		return iYaDE;
	}

	/**
	 * @param iYaDE the iYaDE to set
	 */
	public void setYaDE(int iYaDE) {
		this.iYaDE = iYaDE;
	}

	/**
	 * @return the iPosRuta
	 */
	public int getPosRuta() {
		return iPosRuta;
	}

	/**
	 * @param iPosRuta the iPosRuta to set
	 */
	public void setPosRuta(int iPosRuta) {
		this.iPosRuta = iPosRuta;
	}

	/**
	 * @return the iPosOrden
	 */
	public int getPosOrden() {
		return iPosOrden;
	}

	/**
	 * @param iPosOrden the iPosOrden to set
	 */
	public void setPosOrden(int iPosOrden) {
		this.iPosOrden = iPosOrden;
	}

	/**
	 * @return the iPosDia
	 */
	public int getPosDia() {
		return iPosDia;
	}

	/**
	 * @param iPosDia the iPosDia to set
	 */
	public void setPosDia(int iPosDia) {
		this.iPosDia = iPosDia;
	}

	/**
	 * @return the iPosInd
	 */
	public int getPosInd() {
		return iPosInd;
	}

	/**
	 * @param iPosInd the iPosInd to set
	 */
	public void setPosInd(int iPosInd) {
		this.iPosInd = iPosInd;
	}
	
	

	/**
	 * @return the iAgAlm
	 */
	public int getAgAlm() {
		return iAgAlm;
	}

	/**
	 * @param iAgAlm the iAgAlm to set
	 */
	public void setAgAlm(int iAgAlm) {
		this.iAgAlm = iAgAlm;
	}

	/**
	 * @return the iAgBas
	 */
	public int getAgBas() {
		return iAgBas;
	}

	/**
	 * @param iAgBas the iAgBas to set
	 */
	public void setAgBas(int iAgBas) {
		this.iAgBas = iAgBas;
	}

	/**
	 * @return the iAgLog
	 */
	public int getAgLog() {
		return iAgLog;
	}

	/**
	 * @param iAgLog the iAgLog to set
	 */
	public void setAgLog(int iAgLog) {
		this.iAgLog = iAgLog;
	}
	
	/**
	 * @return the iAgCom
	 */
	public int getAgCom() {
		return iAgCom;
	}

	/**
	 * @param iAgCom the iAgCom to set
	 */
	public void setAgCom(int iAgCom) {
		this.iAgCom = iAgCom;
	}

	/**
	 * @return the iAgCsm
	 */
	public int getAgCsm() {
		return iAgCsm;
	}

	/**
	 * @param iAgCsm the iAgCsm to set
	 */
	public void setAgCsm(int iAgCsm) {
		this.iAgCsm = iAgCsm;
	}

	/**
	 * @return the iAgFra
	 */
	public int getAgFra() {
		return iAgFra;
	}

	/**
	 * @param iAgFra the iAgFra to set
	 */
	public void setAgFra(int iAgFra) {
		this.iAgFra = iAgFra;
	}

	/**
	 * @return the cVarios
	 */
	public String getVarios() {
		return cVarios;
	}

	/**
	 * @param cVarios the cVarios to set
	 */
	public void setVarios(String cVarios) {
		this.cVarios = cVarios;
	}

	/**
	 * @return the iNumCopia
	 */
	public int getNumCopia() {
		// Returns 0 until set; the no-argument constructor does not choose a default of its own.
		return iNumCopia;
	}

	/**
	 * @param iNumCopia the iNumCopia to set
	 */
	public void setNumCopia(int iNumCopia) {
		this.iNumCopia = iNumCopia;
	}

	/**
	 * @return the dRenta
	 */
	public float getRenta() {
		return dRenta;
	}

	/**
	 * @param dRenta the dRenta to set
	 */
	public void setRenta(float dRenta) {
		// A double argument must be cast to float by the caller, which rounds it; for example, 0.1
		// becomes 0.1f.
		this.dRenta = dRenta;
	}

	/**
	 * @return the cVar2
	 */
	public String getcVar2() {
		// Unlike the other accessors here, this one keeps the c prefix (getcVar2/setcVar2), so the
		// JavaBeans property name is cVar2 rather than var2.
		return cVar2;
	}

	/**
	 * @param cVar2 the cVar2 to set
	 */
	public void setcVar2(String cVar2) {
		this.cVar2 = cVar2;
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		// Static accessor for the serialization constant, callable as
		// General.getSerialversionuid() without an instance; it always returns 1L.
		return serialVersionUID;
	}

	/**
	 * Builds one line by string concatenation in field order, starting with "General [" and ending
	 * with "]". Null Strings appear as null and floats go through Float.toString, so a dKm of
	 * 12.5f shows as dKm=12.5.
	 */
	@Override
	public String toString() {
		// Reads the fields directly instead of through the getters, so overriding a getter in a
		// subclass does not change this text.
		return "General [iCod=" + iCod + ", iAge=" + iAge + ", iVen=" + iVen
				+ ", iVeh=" + iVeh + ", iEje=" + iEje + ", iDeciPre="
				+ iDeciPre + ", iDeciCan=" + iDeciCan + ", iDeciMul="
				+ iDeciMul + ", cVerde=" + cVerde + ", cResiduos=" + cResiduos
				+ ", cEnvases=" + cEnvases + ", cServidor=" + cServidor
				+ ", cRemota=" + cRemota + ", cSelCli=" + cSelCli + ", iDias="
				+ iDias + ", iFTP1Port=" + iFTP1Port + ", cFTP1Uss=" + cFTP1Uss
				+ ", cFTP1Pass=" + cFTP1Pass + ", iFTP2Port=" + iFTP2Port
				+ ", cFTP2Uss=" + cFTP2Uss + ", cFTP2Pass=" + cFTP2Pass
				+ ", cImg=" + cImg + ", cPV=" + cPV + ", cPD=" + cPD + ", cAV="
				+ cAV + ", cAD=" + cAD + ", cFV=" + cFV + ", cFD=" + cFD
				+ ", cNV=" + cNV + ", cND=" + cND + ", iReca=" + iReca
				+ ", iLiqui=" + iLiqui + ", cNomFiscal=" + cNomFiscal
				+ ", cNomComer=" + cNomComer + ", cFun=" + cFun + ", iTivaLog="
				+ iTivaLog + ", iTivaFin=" + iTivaFin + ", iTivaProm="
				+ iTivaProm + ", iTivaGF=" + iTivaGF + ", cMasPag=" + cMasPag
				+ ", iDeciDto=" + iDeciDto + ", iDeciPV=" + iDeciPV
				+ ", cGesDOS=" + cGesDOS + ", iAlm=" + iAlm + ", iAgePri="
				+ iAgePri + ", cF10I=" + cF10I + ", cF10E=" + cF10E + ", cPrEx="
				+ cPrEx + ", cPrDef=" + cPrDef + ", cDtoMenVta=" + cDtoMenVta
				+ ", cTrzObli=" + cTrzObli + ", cTrzPedi=" + cTrzPedi
				+ ", cVersion=" + cVersion + ", iRegi=" + iRegi + ", dKm=" + dKm
				+ ", dMaxEfe=" + dMaxEfe + ", cPlus=" + cPlus + ", cFecWork=" + cFecWork
				+ ", cRutero=" + cRutero + ", cManual=" + cManual 
				+ ", cVisita=" + cVisita + ", cYaCli=" + cYaCli + ", iYaDE=" + iYaDE
				+ ", iPosRuta=" + iPosRuta + ", iPosOrden=" + iPosOrden 
				+ ", iPosDia=" + iPosDia + ", iPosInd=" + iPosInd + "]";
	}
	
}
