/*
 * Holds one EstCli record of about two dozen values, filled either all at once by a constructor or
 * field by field through get/set pairs that copy values straight in and out. The three
 * constructors give three starting states: the full one sets every field, the shorter one leaves
 * client, DE, Resumida and Comodin unset, and the no-argument one leaves every field at its
 * default. The accessors do no checks, so a reader must know which constructor built the object to
 * tell a real zero or null from a value that was never given.
 */
package quaritix.beans;

public class EstCli{

	private int fiEstCli_Ind;
	private String fcEstFecha;
	private int fiEstFam;
	private int fiEstSubf;
	private String fcEstArt;
	private int fiEstPre;
	private String fcEstDocum;
	private int fiEstLin;
	private int fiEstSubl;
	private float fdEstCan;
	private float fdEstPrec;
	private String fcEstTipDto;
	private float fdEstDto;
	private int fiEstUni;
	private float fdEstAlm;
	private float fdEstBas;
	private float fdEstLog;
	private float fdEstCom;

	private float fdEstCsm;
	private String fcEstCom;
	private float fdEstNeto;
	private int fiEstAge;

	private String Descripcion;
	private String Resumida;
	private String Comodin;
	private String fcEstCli;
	private int fiEstDE;


	/**
	 * Full form, in the order index, client, DE, then the remaining values; many neighbours share
	 * a type (the ints fiEstLin and fiEstSubl, the run of floats from fdEstAlm to fdEstCsm), so
	 * misplacing one still compiles and stores it in the wrong field.
	 */
	public EstCli(int fiEstCli_Ind, String fcEstCli, int fiEstDE, String fcEstFecha, int fiEstFam, int fiEstSubf, String fcEstArt,
				  int fiEstPre, String fcEstDocum, int fiEstLin, int fiEstSubl, float fdEstCan, float fdEstPrec,
				  String fcEstTipDto, float fdEstDto, int fiEstUni, float fdEstAlm, float fdEstBas, float fdEstLog,
				  float fdEstCom, float fdEstCsm, String fcEstCom, float fdEstNeto, int fiEstAge, String descripcion,String pResumida,String pComodin) {
		super();
		this.fiEstCli_Ind = fiEstCli_Ind;
		this.fcEstCli = fcEstCli;
		this.fiEstDE = fiEstDE;
		this.fcEstFecha = fcEstFecha;
		this.fiEstFam = fiEstFam;
		this.fiEstSubf = fiEstSubf;
		this.fcEstArt = fcEstArt;
		this.fiEstPre = fiEstPre;
		this.fcEstDocum = fcEstDocum;
		this.fiEstLin = fiEstLin;
		this.fiEstSubl = fiEstSubl;
		this.fdEstCan = fdEstCan;
		this.fdEstPrec = fdEstPrec;
		this.fcEstTipDto = fcEstTipDto;
		this.fdEstDto = fdEstDto;
		this.fiEstUni = fiEstUni;
		this.fdEstAlm = fdEstAlm;
		this.fdEstBas = fdEstBas;
		this.fdEstLog = fdEstLog;
		this.fdEstCom = fdEstCom;
		this.fdEstCsm = fdEstCsm;
		this.fcEstCom = fcEstCom;
		this.fdEstNeto = fdEstNeto;
		this.fiEstAge = fiEstAge;
		this.Descripcion = descripcion;
		this.Resumida = pResumida;
		this.Comodin = pComodin;
	}

	// Sin cliente ni DE
	public EstCli(int fiEstCli_Ind, String fcEstFecha, int fiEstFam, int fiEstSubf, String fcEstArt,
				  int fiEstPre, String fcEstDocum, int fiEstLin, int fiEstSubl, float fdEstCan, float fdEstPrec,
				  String fcEstTipDto, float fdEstDto, int fiEstUni, float fdEstAlm, float fdEstBas, float fdEstLog,
				  float fdEstCom, float fdEstCsm, String fcEstCom, float fdEstNeto, int fiEstAge, String descripcion) {
		super();
		this.fiEstCli_Ind = fiEstCli_Ind;
		this.fcEstFecha = fcEstFecha;
		this.fiEstFam = fiEstFam;
		this.fiEstSubf = fiEstSubf;
		this.fcEstArt = fcEstArt;
		this.fiEstPre = fiEstPre;
		this.fcEstDocum = fcEstDocum;
		this.fiEstLin = fiEstLin;
		this.fiEstSubl = fiEstSubl;
		this.fdEstCan = fdEstCan;
		this.fdEstPrec = fdEstPrec;
		this.fcEstTipDto = fcEstTipDto;
		this.fdEstDto = fdEstDto;
		this.fiEstUni = fiEstUni;
		this.fdEstAlm = fdEstAlm;
		this.fdEstBas = fdEstBas;
		this.fdEstLog = fdEstLog;
		this.fdEstCom = fdEstCom;
		this.fdEstCsm = fdEstCsm;
		this.fcEstCom = fcEstCom;
		this.fdEstNeto = fdEstNeto;
		this.fiEstAge = fiEstAge;
		this.Descripcion = descripcion;

	}

	/**
	 * Every int starts at 0, every float at 0.0f and every String at null until the setters fill
	 * them.
	 */
	public EstCli() {
		super();
	}

	public int getCli_Ind() {
		return fiEstCli_Ind;
	}

	/**
	 * Replaces the int fiEstCli_Ind, not the String client code that setCli stores.
	 */
	public void setCli_Ind(int pCli) {
		this.fiEstCli_Ind = pCli;
	}

	public String getCli() {
		return fcEstCli;
	}

	public void setCli(String pCli) {
		this.fcEstCli = pCli;
	}

	public int getDE() {
		return fiEstDE;
	}

	public void setDE(int pDE) {
		this.fiEstDE = pDE;
	}


	public String getFecha() {
		return fcEstFecha;
	}

	public void setFecha(String phFecha) {
		this.fcEstFecha = phFecha;
	}

	public int getFam() {
		return fiEstFam;
	}

	public void setFam(int pFam) {
		this.fiEstFam = pFam;
	}

	public int getSubf() {
		return fiEstSubf;
	}

	public void setSubf(int pSubf) {
		this.fiEstSubf = pSubf;
	}

	public String getArt() {
		return fcEstArt;
	}

	public void setArt(String pArt) {
		this.fcEstArt = pArt;
	}

	public int getPre() {
		return fiEstPre;
	}

	public void setPre(int pPre) {
		this.fiEstPre = pPre;
	}

	public String getDocum() {
		return fcEstDocum;
	}

	public void setDocum(String pDocum) {
		this.fcEstDocum = pDocum;
	}

	public int getLin() {
		return fiEstLin;
	}

	public void setLin(int pLin) {
		this.fiEstLin = pLin;
	}

	public int getSubl() {
		return fiEstSubl;
	}

	public void setSubl(int pSubl) {
		this.fiEstSubl = pSubl;
	}

	public float getCan() {
		return fdEstCan;
	}

	public void setCan(float pCan) {
		this.fdEstCan = pCan;
	}

	public float getPrec() {
		return fdEstPrec;
	}

	public void setPrec(float pPrec) {
		this.fdEstPrec = pPrec;
	}

	public String getTipDto() {
		return fcEstTipDto;
	}

	public void setTipDto(String pTipDto) {
		this.fcEstTipDto = pTipDto;
	}

	public float getDto() {
		return fdEstDto;
	}

	public void setDto(float pDto) {
		this.fdEstDto = pDto;
	}

	public int getUni() {
		return fiEstUni;
	}

	public void setUni(int pUni) {
		this.fiEstUni = pUni;
	}

	public float getAlm() {
		return fdEstAlm;
	}

	public void setAlm(float pAlm) {
		this.fdEstAlm = pAlm;
	}

	public float getBas() {
		return fdEstBas;
	}

	public void setBas(float pBas) {
		this.fdEstBas = pBas;
	}

	public float getLog() {
		return fdEstLog;
	}

	public void setLog(float pLog) {
		this.fdEstLog = pLog;
	}

	/**
	 * getdCom/setdCom reach the float fdEstCom, while getcCom/setsCom further down reach the
	 * separate String fcEstCom; the two are independent, and changing one leaves the other as it
	 * was.
	 */
	public float getdCom() {
		return fdEstCom;
	}

	public void setdCom(float pCom) {
		this.fdEstCom = pCom;
	}

	public float getCsm() {
		return fdEstCsm;
	}

	public void setCsm(float pCsm) {
		this.fdEstCsm = pCsm;
	}

	public String getcCom() {
		return fcEstCom;
	}

	/**
	 * Setter for the String fcEstCom that getcCom reads; its name is setsCom, not setcCom.
	 */
	public void setsCom(String pCom) {
		this.fcEstCom = pCom;
	}

	public float getNeto() {
		return fdEstNeto;
	}

	public void setNeto(float pNeto) {
		this.fdEstNeto = pNeto;
	}

	public int getAge() {
		return fiEstAge;
	}

	public void setAge(int pAge) {
		this.fiEstAge = pAge;
	}

	/**
	 * Descripcion is set by both constructors that take arguments, unlike Resumida and Comodin,
	 * which only the full constructor fills.
	 */
	public String getDescripcion() {
		return Descripcion;
	}
	public void setDescripcion(String pDescripcion) {
		Descripcion = pDescripcion;
	}

	public String getResumida() {
		return Resumida;
	}
	public void setResumida(String pResumida) {
		Resumida = pResumida;
	}
	public String getComodin() {
		return Comodin;
	}
	public void setComodin(String pComodin) {
		Comodin = pComodin;
	}
	
	

}
