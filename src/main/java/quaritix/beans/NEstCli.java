/*
 * Holds one row of values as plain mutable fields, each reached through a matching getter and
 * setter that reads or writes it with no checks, conversion or copying. An instance is built
 * either from its integer index alone or from all twenty-seven values at once, and setters may
 * then change any field in any order. The class has no no-argument constructor and does not
 * implement Serializable.
 */
package quaritix.beans;

public class NEstCli  {
	
	/**
	 * Key taken by both constructors; it is the only value the short constructor sets.
	 */
	private int iNEstCli_Ind;
	private String cNEstCli;
	private int iNEstDE;
	private String cNEstProv;
	private String cNEstFecha;
	private int    iNEstFam;
	private int    iNEstSubf;
	private String cNEstArt;
	private int iNEstPre;
	private String cNEstDocum;
	private int iNEstLin;
	private int iNEstSubl;
	/**
	 * Quantities and amounts here are float, which keeps about seven significant digits; for
	 * example 123456.78f is stored as 123456.78125, so sums over many rows can drift from exact
	 * decimal totals.
	 */
	private float  dNEstCan;
	private float  dNEstPrec;
	/**
	 * Holds a float like its neighbours whatever its letter prefix suggests, and its getter and
	 * setter use float as well.
	 */
	private float  cNEstTipDto;
	private float  dNEstDto;
	private int    iNEstUni;
	private float  dNEstAlm;
	private float  dNEstBas;
	private float  dNEstLog;
	private float  dNEstCom;
	private float  dNEstCsm;
	private String cNEstCom;
	private float  dNEstNeto;
	private int iNEstAge;
	private String cNEstDOS;
	private String cNEstTipoCad;
	
	/**
	 * Every String field stays null, every int 0 and every float 0.0f until a setter is called.
	 */
	public NEstCli(int iNEstCli_Ind) {
		super();
		this.iNEstCli_Ind = iNEstCli_Ind;
	}

	/**
	 * Parameters follow the field declaration order; many share a type, so two swapped arguments
	 * of the same type compile without error and land in the wrong fields.
	 */
	public NEstCli(int iNEstCli_Ind, String cNEstCli, int iNEstDE,
			String cNEstProv, String cNEstFecha, int iNEstFam, int iNEstSubf,
			String cNEstArt, int iNEstPre, String cNEstDocum, int iNEstLin,
			int iNEstSubl, float dNEstCan, float dNEstPrec, float cNEstTipDto,
			float dNEstDto, int iNEstUni, float dNEstAlm, float dNEstBas,
			float dNEstLog, float dNEstCom, float dNEstCsm, String cNEstCom,
			float dNEstNeto, int iNEstAge, String cNEstDOS, String cNEstTipoCad) {
		super();
		this.iNEstCli_Ind = iNEstCli_Ind;
		this.cNEstCli = cNEstCli;
		this.iNEstDE = iNEstDE;
		this.cNEstProv = cNEstProv;
		this.cNEstFecha = cNEstFecha;
		this.iNEstFam = iNEstFam;
		this.iNEstSubf = iNEstSubf;
		this.cNEstArt = cNEstArt;
		this.iNEstPre = iNEstPre;
		this.cNEstDocum = cNEstDocum;
		this.iNEstLin = iNEstLin;
		this.iNEstSubl = iNEstSubl;
		this.dNEstCan = dNEstCan;
		this.dNEstPrec = dNEstPrec;
		this.cNEstTipDto = cNEstTipDto;
		this.dNEstDto = dNEstDto;
		this.iNEstUni = iNEstUni;
		this.dNEstAlm = dNEstAlm;
		this.dNEstBas = dNEstBas;
		this.dNEstLog = dNEstLog;
		this.dNEstCom = dNEstCom;
		this.dNEstCsm = dNEstCsm;
		this.cNEstCom = cNEstCom;
		this.dNEstNeto = dNEstNeto;
		this.iNEstAge = iNEstAge;
		this.cNEstDOS = cNEstDOS;
		this.cNEstTipoCad = cNEstTipoCad;
	}

	public int getiNEstCli_Ind() {
		return iNEstCli_Ind;
	}

	/**
	 * Setters store the argument as given, so String setters accept null and numeric setters
	 * accept zero or negative values.
	 */
	public void setiNEstCli_Ind(int iNEstCli_Ind) {
		this.iNEstCli_Ind = iNEstCli_Ind;
	}

	public String getcNEstCli() {
		return cNEstCli;
	}

	public void setcNEstCli(String cNEstCli) {
		this.cNEstCli = cNEstCli;
	}

	public int getiNEstDE() {
		return iNEstDE;
	}

	public void setiNEstDE(int iNEstDE) {
		this.iNEstDE = iNEstDE;
	}

	public String getcNEstProv() {
		return cNEstProv;
	}

	public void setcNEstProv(String cNEstProv) {
		this.cNEstProv = cNEstProv;
	}

	public String getcNEstFecha() {
		return cNEstFecha;
	}

	public void setcNEstFecha(String cNEstFecha) {
		this.cNEstFecha = cNEstFecha;
	}

	public int getiNEstFam() {
		return iNEstFam;
	}

	public void setiNEstFam(int iNEstFam) {
		this.iNEstFam = iNEstFam;
	}

	public int getiNEstSubf() {
		return iNEstSubf;
	}

	public void setiNEstSubf(int iNEstSubf) {
		this.iNEstSubf = iNEstSubf;
	}

	public String getcNEstArt() {
		return cNEstArt;
	}

	public void setcNEstArt(String cNEstArt) {
		this.cNEstArt = cNEstArt;
	}

	public int getiNEstPre() {
		return iNEstPre;
	}

	public void setiNEstPre(int iNEstPre) {
		this.iNEstPre = iNEstPre;
	}

	public String getcNEstDocum() {
		return cNEstDocum;
	}

	public void setcNEstDocum(String cNEstDocum) {
		this.cNEstDocum = cNEstDocum;
	}

	public int getiNEstLin() {
		return iNEstLin;
	}

	public void setiNEstLin(int iNEstLin) {
		this.iNEstLin = iNEstLin;
	}

	public int getiNEstSubl() {
		return iNEstSubl;
	}

	public void setiNEstSubl(int iNEstSubl) {
		this.iNEstSubl = iNEstSubl;
	}

	public float getdNEstCan() {
		return dNEstCan;
	}

	public void setdNEstCan(float dNEstCan) {
		this.dNEstCan = dNEstCan;
	}

	public float getdNEstPrec() {
		return dNEstPrec;
	}

	public void setdNEstPrec(float dNEstPrec) {
		this.dNEstPrec = dNEstPrec;
	}

	public float getcNEstTipDto() {
		return cNEstTipDto;
	}

	public void setcNEstTipDto(float cNEstTipDto) {
		this.cNEstTipDto = cNEstTipDto;
	}

	public float getdNEstDto() {
		return dNEstDto;
	}

	public void setdNEstDto(float dNEstDto) {
		this.dNEstDto = dNEstDto;
	}

	public int getiNEstUni() {
		return iNEstUni;
	}

	public void setiNEstUni(int iNEstUni) {
		this.iNEstUni = iNEstUni;
	}

	public float getdNEstAlm() {
		return dNEstAlm;
	}

	public void setdNEstAlm(float dNEstAlm) {
		this.dNEstAlm = dNEstAlm;
	}

	public float getdNEstBas() {
		return dNEstBas;
	}

	public void setdNEstBas(float dNEstBas) {
		this.dNEstBas = dNEstBas;
	}

	public float getdNEstLog() {
		return dNEstLog;
	}

	public void setdNEstLog(float dNEstLog) {
		this.dNEstLog = dNEstLog;
	}

	public float getdNEstCom() {
		return dNEstCom;
	}

	public void setdNEstCom(float dNEstCom) {
		this.dNEstCom = dNEstCom;
	}

	public float getdNEstCsm() {
		return dNEstCsm;
	}

	public void setdNEstCsm(float dNEstCsm) {
		this.dNEstCsm = dNEstCsm;
	}

	public String getcNEstCom() {
		return cNEstCom;
	}

	public void setcNEstCom(String cNEstCom) {
		this.cNEstCom = cNEstCom;
	}

	/**
	 * Returns the stored net value as it was set; it is not recomputed from the quantity, price or
	 * discount fields, so changing those leaves it unchanged.
	 */
	public float getdNEstNeto() {
		return dNEstNeto;
	}

	public void setdNEstNeto(float dNEstNeto) {
		this.dNEstNeto = dNEstNeto;
	}

	public int getiNEstAge() {
		return iNEstAge;
	}

	public void setiNEstAge(int iNEstAge) {
		this.iNEstAge = iNEstAge;
	}

	public String getcNEstDOS() {
		return cNEstDOS;
	}

	public void setcNEstDOS(String cNEstDOS) {
		this.cNEstDOS = cNEstDOS;
	}

	/**
	 * Last accessor pair; a new field must also be added to the full constructor at the matching
	 * position to keep its parameter order aligned with the declarations.
	 */
	public String getcNEstTipoCad() {
		return cNEstTipoCad;
	}

	public void setcNEstTipoCad(String cNEstTipoCad) {
		this.cNEstTipoCad = cNEstTipoCad;
	}

}
