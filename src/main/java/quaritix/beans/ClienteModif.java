/*
 * Serializable carrier of one client modification record. The long constructor sets thirty values
 * at once, and the short one sets only two. There is also an index, iMCli_Ind, that no constructor
 * sets. Every getter returns its field unchanged, so unset String fields come back as null, ints
 * as 0 and floats as 0.0f. No method checks or converts a value; each setter simply overwrites its
 * field.
 */
package quaritix.beans;

import java.io.Serializable;


/**
 * No serialVersionUID is declared, so Java computes one from the class structure. Adding, removing
 * or retyping a member changes that identifier, and instances serialized before the change then
 * fail to deserialize.
 */
public class ClienteModif implements Serializable {


	/**
	 * Reachable only through setiMCli_Ind; both argument constructors leave it at 0. Code that
	 * builds an instance from data must call the setter to carry an index.
	 */
	private int iMCli_Ind;
	private String cMCliCod;
	private int iMCliDE;
	private String cMCliNomFis;
	private String cMCliNomCom;
	private String cMCliPers;
	private String cMCliCif;
	private String cMCliSig;
	private String cMCliNum;
	private String cMCliDom;
	private String cMCliCodPos;
	private String cMCliPob;
	private String cMCliProv;
	private String cMCliEmail;
	private String cMCliTf1;
	private String cMCliSitu;
	/**
	 * A float near 40 has values spaced roughly 0.000004 apart. A latitude such as 40.4167754
	 * therefore keeps only about six digits after the point, and more precision would need a type
	 * change in the field, the constructor and the accessors.
	 */
	private float dGPSLatEnt;
	private float dMCliGPSLonEnt;
	private String cMCliMotivo;
	private String cMCliFecha;
	/**
	 * Typed String, so its getter, its setter and the constructor argument all take text, while
	 * the neighbouring iMCliRutRep is an int.
	 */
	private String iMCliRutMov;
	private int iMCliRutRep;
    private int iMCliAgente;
	private String cMCliDias;
	private String cMCliFreq;
    private int iMCliEstab;
    /**
     * These five are Strings with no format enforced; whatever text a caller sets is returned as
     * it is.
     */
    private String cMCliOKMail;
    private String cMCliMAper;
    private String cMCliMCier;
    private String cMCliTAper;
    private String cMCliTCier;


	public ClienteModif()
	{}


	/**
	 * Assigns each argument to the field of the same name. Arguments are matched only by position,
	 * and many neighbouring parameters are Strings, so two swapped values still compile and land
	 * in the wrong fields. iMCli_Ind is not a parameter and stays 0.
	 */
	public ClienteModif(String cMCliCod, int iMCliDE, String cMCliNomFis,
                        String cMCliNomCom, String cMCliPers, String cMCliCif,
                        String cMCliSig, String cMCliNum, String cMCliDom, String cMCliCodPos,
                        String cMCliPob, String cMCliProv,String cMCliEmail,String cMCliTf1,
						String cMCliSitu,float dGPSLatEnt,float dMCliGPSLonEnt,String cMCliMotivo,
						String cMCliFecha, String iMCliRutMov,int iMCliRutRep, int iMCliAgente,
						String cMCliDias, String cMCliFreq, int iMCliEstab,
						String cMCliOKMail,String cMCliMAper, String cMCliMCier,
						String cMCliTAper, String cMCliTCier)
    {

        this.cMCliCod = cMCliCod;
        this.iMCliDE = iMCliDE;
        this.cMCliNomFis = cMCliNomFis;
        this.cMCliNomCom = cMCliNomCom;
        this.cMCliPers = cMCliPers;
        this.cMCliCif = cMCliCif;
        this.cMCliSig = cMCliSig;
        this.cMCliNum = cMCliNum;
        this.cMCliDom = cMCliDom;
        this.cMCliCodPos = cMCliCodPos;
        this.cMCliPob = cMCliPob;
        this.cMCliProv = cMCliProv;
        this.cMCliEmail = cMCliEmail;
        this.cMCliTf1 = cMCliTf1;
        this.cMCliSitu = cMCliSitu;
        this.dGPSLatEnt = dGPSLatEnt;
        this.dMCliGPSLonEnt = dMCliGPSLonEnt;
        this.cMCliMotivo = cMCliMotivo;
        this.cMCliFecha = cMCliFecha;
        this.iMCliRutMov = iMCliRutMov;
        this.iMCliRutRep = iMCliRutRep;
        this.iMCliAgente = iMCliAgente;
        this.cMCliDias = cMCliDias;
        this.cMCliFreq = cMCliFreq;
        this.iMCliEstab = iMCliEstab;
        this.cMCliOKMail = cMCliOKMail;
        this.cMCliMAper = cMCliMAper;
        this.cMCliMCier = cMCliMCier;
        this.cMCliTAper = cMCliTAper;
        this.cMCliTCier = cMCliTCier;
    }


	/**
	 * Sets only cMCliNomFis and cMCliCif; every other String is null, the ints are 0 and both
	 * floats are 0.0f. A consumer reading coordinates from such an instance gets 0.0f rather than
	 * a missing value.
	 */
	public ClienteModif(String cMCliNomFis, String cMCliCif)
	{
		this.cMCliNomFis = cMCliNomFis;
		this.cMCliCif = cMCliCif;
	}
	/**
	 * The index value is whatever the last setiMCli_Ind call stored, or 0 if there was none.
	 */
	public int getiMCli_Ind() {return iMCli_Ind;}

	public void setiMCli_Ind(int iMCli_Ind) {this.iMCli_Ind = iMCli_Ind;}

	public String getcMCliFecha() {return cMCliFecha;}

	public void setcMCliFecha(String cMCliFecha) {this.cMCliFecha = cMCliFecha;}

	/**
	 * Returns the stored String. For an instance from the no-argument or two-argument constructor
	 * this is null unless it was set later.
	 */
	public String getiMCliRutMov() {
		return iMCliRutMov;
	}

	public void setiMCliRutMov(String iMCliRutMov) {
		this.iMCliRutMov = iMCliRutMov;
	}

	public int getiMCliRutRep() {
		return iMCliRutRep;
	}

	public void setiMCliRutRep(int iMCliRutRep) {
		this.iMCliRutRep = iMCliRutRep;
	}

    public int getiMCliAgente() {
        return iMCliAgente;
    }

    public void setiMCliAgente(int iMCliAgente) {
        this.iMCliAgente = iMCliAgente;
    }

    /**
     * Unlike getCodigo in ClienteEmail, this returns null rather than "" when the field is unset.
     */
    public String getcMCliCod() {

		return cMCliCod;
	}

	public void setcMCliCod(String cMCliCod) {

		this.cMCliCod = cMCliCod;
	}

	public int getiMCliDE() {
		return iMCliDE;
	}

	public void setiMCliDE(int iMCliDE) {
		this.iMCliDE = iMCliDE;
	}

    public String getcMCliNomFis() {
        return cMCliNomFis;
    }

    public void setcMCliNomFis(String cMCliNomFis) {
        this.cMCliNomFis = cMCliNomFis;
    }

    public String getcMCliNomCom() {
        return cMCliNomCom;
    }

    public void setcMCliNomCom(String cMCliNomCom) {
        this.cMCliNomCom = cMCliNomCom;
    }

    public String getcMCliPers() {
        return cMCliPers;
    }

    public void setcMCliPers(String cMCliPers) {
        this.cMCliPers = cMCliPers;
    }

    public String getcMCliCif() {
        return cMCliCif;
    }

    public void setcMCliCif(String cMCliCif) {
        this.cMCliCif = cMCliCif;
    }

    public String getcMCliSig() {
        return cMCliSig;
    }

    public void setcMCliSig(String cMCliSig) {
        this.cMCliSig = cMCliSig;
    }

    public String getcMCliNum() {
        return cMCliNum;
    }

    public void setcMCliNum(String cMCliNum) {
        this.cMCliNum = cMCliNum;
    }

    public String getcMCliDom() {
        return cMCliDom;
    }

    public void setcMCliDom(String cMCliDom) {
        this.cMCliDom = cMCliDom;
    }

    public String getcMCliCodPos() {
        return cMCliCodPos;
    }

    public void setcMCliCodPos(String cMCliCodPos) {
        this.cMCliCodPos = cMCliCodPos;
    }

    public String getcMCliPob() {
        return cMCliPob;
    }

    public void setcMCliPob(String cMCliPob) {
        this.cMCliPob = cMCliPob;
    }

    public String getcMCliProv() {
        return cMCliProv;
    }

    public void setcMCliProv(String cMCliProv) {
        this.cMCliProv = cMCliProv;
    }

    public String getcMCliEmail() {
        return cMCliEmail;
    }

    public void setcMCliEmail(String cMCliEmail) {
        this.cMCliEmail = cMCliEmail;
    }

    public String getcMCliTf1() {
        return cMCliTf1;
    }

    public void setcMCliTf1(String cMCliTf1) {
        this.cMCliTf1 = cMCliTf1;
    }

    public String getcMCliSitu() {
        return cMCliSitu;
    }

    public void setcMCliSitu(String cMCliSitu) {
        this.cMCliSitu = cMCliSitu;
    }

    /**
     * Returns 0.0f when never set, which cannot be told apart from a real coordinate of zero.
     */
    public float getdGPSLatEnt() {
        return dGPSLatEnt;
    }

    public void setdGPSLatEnt(float dGPSLatEnt) {
        this.dGPSLatEnt = dGPSLatEnt;
    }

    public float getdMCliGPSLonEnt() {
        return dMCliGPSLonEnt;
    }

    public void setdMCliGPSLonEnt(float dMCliGPSLonEnt) {
        this.dMCliGPSLonEnt = dMCliGPSLonEnt;
    }

    public String getcMCliMotivo() {
        return cMCliMotivo;
    }

    public void setcMCliMotivo(String cMCliMotivo) {
        this.cMCliMotivo = cMCliMotivo;
    }

    public String getcMCliDias() {
        return cMCliDias;
    }

    public void setcMCliDias(String cMCliDias) {
        this.cMCliDias = cMCliDias;
    }

    public String getcMCliFreq() {
        return cMCliFreq;
    }

    public void setcMCliFreq(String cMCliFreq) {
        this.cMCliFreq = cMCliFreq;
    }

    public int getiMCliEstab() {
        return iMCliEstab;
    }

    public void setiMCliEstab(int iMCliEstab) {
        this.iMCliEstab = iMCliEstab;
    }

    /**
     * The remaining getters pass their Strings through unchanged, null included, so callers that
     * format them must handle null themselves.
     */
    public String getcMCliOKMail() {
        return cMCliOKMail;
    }

    public void setcMCliOKMail(String cMCliOKMail) {
        this.cMCliOKMail = cMCliOKMail;
    }

    public String getcMCliMAper() {
        return cMCliMAper;
    }

    public void setcMCliMAper(String cMCliMAper) {
        this.cMCliMAper = cMCliMAper;
    }

    public String getcMCliMCier() {
        return cMCliMCier;
    }

    public void setcMCliMCier(String cMCliMCier) {
        this.cMCliMCier = cMCliMCier;
    }

    public String getcMCliTAper() {
        return cMCliTAper;
    }

    public void setcMCliTAper(String cMCliTAper) {
        this.cMCliTAper = cMCliTAper;
    }

    public String getcMCliTCier() {
        return cMCliTCier;
    }

    public void setcMCliTCier(String cMCliTCier) {
        this.cMCliTCier = cMCliTCier;
    }
}
