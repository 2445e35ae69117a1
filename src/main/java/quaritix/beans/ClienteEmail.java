/*
 * Serializable holder of eight client values, filled by one of three constructors or by setters
 * and read through getters. Each String getter turns a null field into the empty string. Callers
 * therefore never see null from these getters, but they also cannot tell an unset value from an
 * empty one.
 */
package quaritix.beans;

import java.io.Serializable;


public class ClienteEmail implements Serializable {

	/**
	 * Kept fixed so that instances serialized earlier still deserialize after compatible changes.
	 * Without it, Java derives the identifier from the class shape.
	 */
	private static final long serialVersionUID = 1L;


	private int _id;
	private String cCod;
	private int iDE;
	private String cNomFis;
    private String cNomCom;
	private String cPersona;
	private String cCif;
	private String cEmail;


	public ClienteEmail()
	{}


	public ClienteEmail(int iId, String cCodigo, int iDE, String cNombre,
                        String cNombreComercial, String cPersona, String cNIFCIF,
                        String cEmail)
    {

        this._id = iId;
        this.cCod = cCodigo;
        this.iDE = iDE;
        this.cNomFis = cNombre;
        this.cNomCom = cNombreComercial;
        this.cPersona = cPersona;
        this.cCif = cNIFCIF;
        this.cEmail = cEmail;
    }

	/**
	 * Leaves _id at 0 and the name, persona and CIF fields null, so their getters return "".
	 */
	public ClienteEmail(String cCodigo, int iDE, String cEmail)
	{
		this.cCod = cCodigo;
		this.iDE = iDE;
		this.cEmail = cEmail;
	}



	public int get_id() {

		return this._id;
	}

	public void set_id(int _id) {this._id=_id;}

	public String getCodigo()
	{
		return null != this.cCod ? this.cCod : "";
	}

	public void setCodigo(String cCod) {

		this.cCod = cCod;
	}

	public int getDE() {
		return iDE;
	}

	public void setDE(int iDE) {
		this.iDE = iDE;
	}

    public String getNomFis()
    {
        return null != this.cNomFis ? this.cNomFis : "";
    }

    public void setNomFis(String cNombre) {

        this.cNomFis = cNombre;
    }

    public String getNomCom()
    {
        return null != this.cNomCom ? this.cNomCom : "";
    }

    public void setNomCom(String cNombre) {

        this.cNomCom = cNombre;
    }

    public String getPersona()
    {
        return null != this.cPersona ? this.cPersona : "";
    }

    public void setPersona(String cNombre) {

        this.cPersona = cNombre;
    }

    public String getCif()
    {
        return null != this.cCif ? this.cCif : "";
    }

    public void setCif(String cNombre) {

        this.cCif = cNombre;
    }
    /**
     * For a client built with a null email this returns "", so a check for a missing address must
     * test isEmpty rather than null.
     */
    public String getEmail()
    {
        return null != this.cEmail ? this.cEmail : "";
    }

    public void setEmail(String cEmail) {

        this.cEmail = cEmail;
    }



}
