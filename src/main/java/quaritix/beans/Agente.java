/*
 * Carries one record of 46 ints, floats and Strings as a Serializable bean. The record is filled
 * either all at once through the positional constructor, or field by field through setters after
 * the empty constructor. Nothing is computed or validated: each accessor only reads or writes its
 * field, and toString renders the values under fcAge, fiAge and fdAge labels. Accessor names drop
 * the field's type prefix (getNom for cNom, getCodigo for iCod), except getdMinPed and getcVarWS,
 * so the property names that JavaBeans introspection derives differ from the field names.
 */
package quaritix.beans;

import java.io.Serializable;

public class Agente implements Serializable  {

	/**
	 * Java serialization rejects a stream only when this number differs, so adding or removing
	 * fields while keeping 1 lets older streams load, with the missing fields left at their
	 * defaults.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Declared in exactly the order of the full constructor's parameters; a new field needs a
	 * matching parameter and assignment there to be filled in one call.
	 */
	private int iCod;
	private String cNom;
	private String cCat;
	private String cClave;
	private String cPED;
	private String cFAC;
	private String cCOB;
	private String cREC;
	private String cNE;
	private String cFUN;
	private String cCAM;
	private String cTarifaMin;
	private String cPreMinimo;
	private int iDiasVta;
	private int iDiasNE;
	private String cRiesgo;
	private String cExiControl;
	private String cSRCD;
	private int iDiasSRCD;
	private int iDiasNESRCD;
	private String cNomCli;
	private String cNomArt;
	private int iNumEnvio;
	private String cObliEnvio;
	private int iNumCopia;
	private String cObliCopia;
	/**
	 * dMinUnico, dMAXDos and dMinPed carry a d prefix but are float, so they hold about seven
	 * significant decimal digits.
	 */
	private float dMinUnico;
	private String cEmail;
	private String cEmailUsu;
	private String cEmailPass;
	private String cIMP;
	private String cLIN;
	private int iImpresora;
	private float dMAXDos;
	private int iLinImp;
	private int iTime1;
	private int iTime2;
	private int iCentro;
	private int iSeccion;
	private String cRota;
	private String cAgruDef;
	private String cPriDoc;
	private String cCOP;
	private String cVAR;
	private float dMinPed;
	private String cVarWS;
	
	
	/**
	 * Leaves every int and float at 0 and every String at null until a setter runs, so readers of
	 * a String property must expect null.
	 */
	public Agente() { }

	

	/**
	 * Assigns all 46 values by position. Many neighbouring parameters are Strings, so swapping two
	 * arguments still compiles and stores the values in the wrong fields without any error.
	 */
	public Agente(int iCod, String cNom, String cCat, String cClave,
			String cPED, String cFAC, String cCOB, String cREC, String cNE,
			String cFUN, String cCAM, String cTarifaMin, String cPreMinimo,
			int iDiasVta, int iDiasNE, String cRiesgo, String cExiControl,
			String cSRCD, int iDiasSRCD, int iDiasNESRCD, String cNomCli,
			String cNomArt, int iNumEnvio, String cObliEnvio, int iNumCopia,
			String cObliCopia, float dMinUnico, String cEmail,
			String cEmailUsu, String cEmailPass, String cIMP, String cLIN,
			int iImpresora, float dMAXDos, int iLinImp, int iTime1, int iTime2,
			int iCentro, int iSeccion, String cRota, String cAgruDef,
			String cPriDoc, String cCOP, String cVAR, float dMinPed, String cVarWS) {
		super();
		this.iCod = iCod;
		this.cNom = cNom;
		this.cCat = cCat;
		this.cClave = cClave;
		this.cPED = cPED;
		this.cFAC = cFAC;
		this.cCOB = cCOB;
		this.cREC = cREC;
		this.cNE = cNE;
		this.cFUN = cFUN;
		this.cCAM = cCAM;
		this.cTarifaMin = cTarifaMin;
		this.cPreMinimo = cPreMinimo;
		this.iDiasVta = iDiasVta;
		this.iDiasNE = iDiasNE;
		this.cRiesgo = cRiesgo;
		this.cExiControl = cExiControl;
		this.cSRCD = cSRCD;
		this.iDiasSRCD = iDiasSRCD;
		this.iDiasNESRCD = iDiasNESRCD;
		this.cNomCli = cNomCli;
		this.cNomArt = cNomArt;
		this.iNumEnvio = iNumEnvio;
		this.cObliEnvio = cObliEnvio;
		this.iNumCopia = iNumCopia;
		this.cObliCopia = cObliCopia;
		this.dMinUnico = dMinUnico;
		this.cEmail = cEmail;
		this.cEmailUsu = cEmailUsu;
		this.cEmailPass = cEmailPass;
		this.cIMP = cIMP;
		this.cLIN = cLIN;
		this.iImpresora = iImpresora;
		this.dMAXDos = dMAXDos;
		this.iLinImp = iLinImp;
		this.iTime1 = iTime1;
		this.iTime2 = iTime2;
		this.iCentro = iCentro;
		this.iSeccion = iSeccion;
		this.cRota = cRota;
		this.cAgruDef = cAgruDef;
		this.cPriDoc = cPriDoc;
		this.cCOP = cCOP;
		this.cVAR = cVAR;
		this.dMinPed = dMinPed;
		this.cVarWS = cVarWS;
	}



	/**
	 * Reads iCod; JavaBeans introspection exposes it as the property codigo.
	 */
	public int getCodigo() {
		return iCod;
	}
	

	/**
	 * Stores any int unchecked, including 0 and negatives.
	 */
	public void setCodigo(int iCod) {
		this.iCod = iCod;
	}
	
	

	public String getNom() {
		return cNom;
	}
	

	public void setNom(String cNom) {
		this.cNom = cNom;
	}
	

	public String getCat() {
		return cCat;
	}
	

	public void setCat(String cCat) {
		this.cCat = cCat;
	}
	
	

	public String getClave() {
		return cClave;
	}
	

	public void setClave(String cClave) {
		this.cClave = cClave;
	}
	
	

	public String getPED() {
		return cPED;
	}
	

	public void setPED(String cPED) {
		this.cPED = cPED;
	}
	
	

	public String getFAC() {
		return cFAC;
	}
	

	public void setFAC(String cFAC) {
		this.cFAC = cFAC;
	}
	
	

	public String getCOB() {
		return cCOB;
	}
	

	public void setCOB(String cCOB) {
		this.cCOB = cCOB;
	}
	
	

	public String getREC() {
		return cREC;
	}
	

	public void setREC(String cREC) {
		this.cREC = cREC;
	}
	

	public String getNE() {
		return cNE;
	}
	

	public void setNE(String cNE) {
		this.cNE = cNE;
	}
	

	public String getFUN() {
		return cFUN;
	}
	

	public void setFUN(String cFUN) {
		this.cFUN = cFUN;
	}
	
	

	public String getCAM() {
		return cCAM;
	}
	

	public void setCAM(String cCAM) {
		this.cCAM = cCAM;
	}
	
	

	public String getTarifaMin() {
		return cTarifaMin;
	}
	

	public void setTarifaMin(String cTarifaMin) {
		this.cTarifaMin = cTarifaMin;
	}
	
	

	public String getPreMinimo() {
		return cPreMinimo;
	}
	

	public void setPreMinimo(String cPreMinimo) {
		this.cPreMinimo = cPreMinimo;
	}
	
	

	public int getDiasVta() {
		return iDiasVta;
	}
	

	public void setDiasVta(int iDiasVta) {
		this.iDiasVta = iDiasVta;
	}
	
	

	public int getDiasNE() {
		return iDiasNE;
	}
	

	public void setDiasNE(int iDiasNE) {
		this.iDiasNE = iDiasNE;
	}
	
	

	public String getRiesgo() {
		return cRiesgo;
	}
	

	public void setRiesgo(String cRiesgo) {
		this.cRiesgo = cRiesgo;
	}
	
	

	public String getExiControl() {
		return cExiControl;
	}
	

	public void setExiControl(String cExiControl) {
		this.cExiControl = cExiControl;
	}
	
	

	public String getSRCD() {
		return cSRCD;
	}
	

	public void setSRCD(String cSRCD) {
		this.cSRCD = cSRCD;
	}
	
	

	public int getDiasSRCD() {
		return iDiasSRCD;
	}
	

	public void setDiasSRCD(int iDiasSRCD) {
		this.iDiasSRCD = iDiasSRCD;
	}
	
	

	public int getDiasNESRCD() {
		return iDiasNESRCD;
	}
	

	public void setDiasNESRCD(int iDiasNESRCD) {
		this.iDiasNESRCD = iDiasNESRCD;
	}
	
	

	public String getNomCli() {
		return cNomCli;
	}
	

	public void setNomCli(String cNomCli) {
		this.cNomCli = cNomCli;
	}
	
	

	public String getNomArt() {
		return cNomArt;
	}
	

	public void setNomArt(String cNomArt) {
		this.cNomArt = cNomArt;
	}
	
	

	public int getNumEnvio() {
		return iNumEnvio;
	}
	

	public void setNumEnvio(int iNumEnvio) {
		this.iNumEnvio = iNumEnvio;
	}
	
	

	public String getObliEnvio() {
		return cObliEnvio;
	}
	

	public void setObliEnvio(String cObliEnvio) {
		this.cObliEnvio = cObliEnvio;
	}
	
	

	public int getNumCopia() {
		return iNumCopia;
	}
	

	public void setNumCopia(int iNumCopia) {
		this.iNumCopia = iNumCopia;
	}
	
	

	public String getObliCopia() {
		return cObliCopia;
	}
	

	public void setObliCopia(String cObliCopia) {
		this.cObliCopia = cObliCopia;
	}
	
	

	/**
	 * Property minUnico over the field dMinUnico; the accessor name drops the prefix, unlike
	 * getdMinPed below.
	 */
	public float getMinUnico() {
		return dMinUnico;
	}
	

	public void setMinUnico(float dMinUnico) {
		this.dMinUnico = dMinUnico;
	}
	
	

	public String getEmail() {
		return cEmail;
	}
	

	public void setEmail(String cEmail) {
		this.cEmail = cEmail;
	}
	

	public String getEmailUsu() {
		return cEmailUsu;
	}
	

	public void setEmailUsu(String cEmailUsu) {
		this.cEmailUsu = cEmailUsu;
	}
	

	public String getIMP() {
		return cIMP;
	}
	

	public void setIMP(String cIMP) {
		this.cIMP = cIMP;
	}
	
	

	public String getLIN() {
		return cLIN;
	}
	

	public void setLIN(String cLIN) {
		this.cLIN = cLIN;
	}
	
	

	public int getImpresora() {
		return iImpresora;
	}
	

	public void setImpresora(int iImpresora) {
		this.iImpresora = iImpresora;
	}
	
	

	public float getMAXDos() {
		return dMAXDos;
	}
	

	public void setMAXDos(float dMAXDos) {
		this.dMAXDos = dMAXDos;
	}
	
	

	public int getLinImp() {
		return iLinImp;
	}
	

	public void setLinImp(int iLinImp) {
		this.iLinImp = iLinImp;
	}
	
	

	public int getTime1() {
		return iTime1;
	}
	

	public void setTime1(int iTime1) {
		this.iTime1 = iTime1;
	}
	
	

	public int getTime2() {
		return iTime2;
	}
	

	public void setTime2(int iTime2) {
		this.iTime2 = iTime2;
	}
	
	

	public int getCentro() {
		return iCentro;
	}
	

	public void setCentro(int iCentro) {
		this.iCentro = iCentro;
	}
	
	

	public int getSeccion() {
		return iSeccion;
	}
	

	public void setSeccion(int iSeccion) {
		this.iSeccion = iSeccion;
	}
	
	

	public String getRota() {
		return cRota;
	}
	

	public void setRota(String cRota) {
		this.cRota = cRota;
	}
	
	

	public String getAgruDef() {
		return cAgruDef;
	}
	

	public void setAgruDef(String cAgruDef) {
		this.cAgruDef = cAgruDef;
	}
	

	public String getPriDoc() {
		return cPriDoc;
	}
	

	public void setPriDoc(String cPriDoc) {
		this.cPriDoc = cPriDoc;
	}
	

	public String getCOP() {
		return cCOP;
	}
	

	public void setCOP(String cCOP) {
		this.cCOP = cCOP;
	}
	

	public String getVAR() {
		return cVAR;
	}
	

	public void setVAR(String cVAR) {
		this.cVAR = cVAR;
	}




	/**
	 * Keeps the field's d prefix in its name, so introspection derives the property dMinPed rather
	 * than minPed.
	 */
	public float getdMinPed() {
		return dMinPed;
	}




	public void setdMinPed(float dMinPed) {
		this.dMinPed = dMinPed;
	}




	/**
	 * Keeps the c prefix as well, giving the property cVarWS.
	 */
	public String getcVarWS() {
		return cVarWS;
	}




	public void setcVarWS(String cVarWS) {
		this.cVarWS = cVarWS;
	}




	/**
	 * Labels are not the field names: iCod prints as _fiAgeCod and cNom as fcAgeNom. The order
	 * also departs from the declaration in places, with fcAgeRota printed before fiAgeSecc. Values
	 * are concatenated as they are, so a null String prints as "null".
	 */
	@Override
	public String toString() {
		return "Agente [_fiAgeCod=" + iCod + ", fcAgeNom=" + cNom
				+ ", fcAgeCat=" + cCat + ", fcAgeCla=" + cClave + ", fcAgePED="
				+ cPED + ", fcAgeCOB=" + cCOB + ", fcAgeREC=" + cREC
				+ ", fcAgeNE=" + cNE + ", fcAgeFUN=" + cFUN + ", fcAgeCAM="
				+ cCAM + ", fcAgeTarMin=" + cTarifaMin + ", fcAgePreMin="
				+ cPreMinimo + ", fiAgeDayVta=" + iDiasVta + ", fiAgeDayNE="
				+ iDiasNE + ", fcAgeRie=" + cRiesgo + ", fcAgeEXI="
				+ cExiControl + ", fcAgeSRCD=" + cSRCD + ", fiAgeDaySRCD="
				+ iDiasSRCD + ", fiAgeDaySRCDNE=" + iDiasNESRCD + ", fcAgeCli="
				+ cNomCli + ", fcAgeArt=" + cNomArt + ", fiAgeEnvDoc="
				+ iNumEnvio + ", fcAgeEnvOb=" + cObliEnvio + ", fiAgeCopDoc="
				+ iNumCopia + ", fcAgeCopOb=" + cObliCopia + ", fdAgeCliUn="
				+ dMinUnico + ", fcAgeEmail=" + cEmail + ", fcAgeUss="
				+ cEmailUsu + ", fcAgePass=" + cEmailPass + ", fcAgeIMP="
				+ cIMP + ", fcAgeLIN=" + cLIN + ", fiAgeImpresora=" + iImpresora
				+ ", fdAgeMaxDos=" + dMAXDos + ", fiAgeLin=" + iLinImp
				+ ", fiAgeTime1=" + iTime1 + ", fiAgeTime2=" + iTime2
				+ ", fiAgeCentro=" + iCentro + ", fcAgeRota=" + cRota
				+ ", fiAgeSecc=" + iSeccion + ", fcAgeAgru=" + cAgruDef
				+ ", fcAgePri=" + cPriDoc + ", fcAgeCop=" + cCOP + ", fcAgeVar="
				+ cVAR + "]";
	}



	
	/**
	 * Static, reads no instance state, and always returns the constant 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}






}
