/*
 * Holds a code, an int iDirecc, three message strings and a cVer string as a serializable bean;
 * accessors drop the type prefix (getMen1 for cMen1) and do no checks.
 */
package quaritix.beans;

import java.io.Serializable;

public class Mensajes implements Serializable{
	private static final long serialVersionUID = 1L;
	private String cCodigo;
	private int iDirecc;
	private String cMen1;
	private String cMen2;
	private String cMen3;
    private String cVer;


    /**
     * Every field starts as null, or 0 for iDirecc.
     */
    public Mensajes() {
		
	}
	
	/**
	 * Arguments go in field order, code first and cVer last; the three message strings share a
	 * type, so swapping them compiles and stores them in the wrong fields.
	 */
	public Mensajes(String Codigo, int Direcc, String Men1, String Men2, String Men3, String cVer) {
		super();
		this.cCodigo = Codigo;
		this.iDirecc = Direcc;
		this.cMen1 = Men1;
		this.cMen2 = Men2;
		this.cMen3 = Men3;
        this.cVer = cVer;

	}
	
	public String getCodigo() {
		return cCodigo;
	}


	public void setCodigo(String Codigo) {
		this.cCodigo = Codigo;
	}


	public int getDirecc() {
		return iDirecc;
	}


	public void setDirecc(int Direcc) {
		this.iDirecc = Direcc;
	}
	
	
	public String getMen1() {
		return cMen1;
	}

	public void setMen1(String Men1) {
		this.cMen1 = Men1;
	}


	public String getMen2() {
		return cMen2;
	}


	public void setMen2(String Men2) {
		this.cMen2 = Men2;
	}


	public String getMen3() {
		return cMen3;
	}


	public void setMen3(String Men3) {
		this.cMen3 = Men3;
	}

    public String getVer() {
        return cVer;
    }

    public void setVer(String cVer) {
        this.cVer = cVer;
    }
}
