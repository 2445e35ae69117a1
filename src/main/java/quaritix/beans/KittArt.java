/*
 * Holds one kit line as a serializable bean: codes and presentations for two articles, two
 * descriptions, four float quantities, three decimal counts, an image reference and an iRegalos
 * count. Three constructors cover different subsets: the fifteen-argument one fills everything
 * except iRegalos, the twelve- and thirteen-argument ones leave iNum, cCodA and iPresA at 0 or
 * null, and only the thirteen-argument one sets iRegalos. The remaining methods read or write one
 * field each with no validation.
 */
package quaritix.beans;

import java.io.Serializable;

public class KittArt implements Serializable {

	private static final long serialVersionUID = 1L;
	private int iNum ;
	private String cCodA;
	private int iPresA;
	private String cCodK;
    private int iPresK;
	private String cDes;
	private String cRes;
    private float dCanLog;
    private float dCanCom;
    private float dCanCsm;
    private float dCan;
    /**
     * DeciCan, DeciPre and DeciDto are only stored; nothing in this class uses them.
     */
    private int DeciCan;
    private int DeciPre;
    private int DeciDto;
    private String Imagen;
    /**
     * Set only by the thirteen-argument constructor or setiRegalos; 0 otherwise.
     */
    private int iRegalos;

    /**
     * Every field starts as 0, 0.0f or null.
     */
    public KittArt() {
		
	}

    /**
     * Fills every field except iRegalos, which stays 0.
     */
    public KittArt(int iNum, String cCodA, int iPresA, String cCodK, int iPresK, String cDes,
                   String cRes, float dCanLog, float dCanCom, float dCanCsm, float dCan, int DeciCan,
                   int DeciPre, int DeciDto, String Imagen) {
        super();
        this.iNum = iNum;
        this.cCodA = cCodA;
        this.iPresA = iPresA;
        this.cCodK = cCodK;
        this.iPresK = iPresK;
        this.cDes = cDes;
        this.cRes = cRes;
        this.dCanLog = dCanLog;
        this.dCanCom = dCanCom;
        this.dCanCsm = dCanCsm;
        this.dCan = dCan;
        this.DeciCan = DeciCan;
        this.DeciPre = DeciPre;
        this.DeciDto = DeciDto;
        this.Imagen = Imagen;
    }


    /**
     * Leaves iNum, cCodA, iPresA and iRegalos at 0 or null, filling only the fields from cCodK
     * onward.
     */
    public KittArt(String cCodK, int iPresK, String cDes, String cRes, float dCanLog,
                   float dCanCom, float dCanCsm, float dCan, int DeciCan, int DeciPre,
                   int DeciDto, String Imagen) {
        super();
        this.cCodK = cCodK;
        this.iPresK = iPresK;
        this.cDes = cDes;
        this.cRes = cRes;
        this.dCanLog = dCanLog;
        this.dCanCom = dCanCom;
        this.dCanCsm = dCanCsm;
        this.dCan = dCan;
        this.DeciCan = DeciCan;
        this.DeciPre = DeciPre;
        this.DeciDto = DeciDto;
        this.Imagen = Imagen;
    }

    /**
     * Same as the twelve-argument constructor plus iRegalos; iNum, cCodA and iPresA still stay 0
     * or null.
     */
    public KittArt(String cCodK, int iPresK, String cDes, String cRes, float dCanLog,
                   float dCanCom, float dCanCsm, float dCan, int DeciCan, int DeciPre, int DeciDto,
                   String Imagen, int iRegalos) {
        super();
        this.cCodK = cCodK;
        this.iPresK = iPresK;
        this.cDes = cDes;
        this.cRes = cRes;
        this.dCanLog = dCanLog;
        this.dCanCom = dCanCom;
        this.dCanCsm = dCanCsm;
        this.dCan = dCan;
        this.DeciCan = DeciCan;
        this.DeciPre = DeciPre;
        this.DeciDto = DeciDto;
        this.Imagen = Imagen;
        this.iRegalos = iRegalos;
    }


    /**
     * Accessors drop the field's type prefix (getNum for iNum, getCodA for cCodA), except
     * getiRegalos, which keeps it.
     */
    public int getNum() {
		return iNum;
	}


	public void setNum(int iNum) {
		this.iNum = iNum;
	}


	public String getCodA() {
		return cCodA;
	}


	public void setCodA(String cCodA) {
		this.cCodA = cCodA;
	}


	public int getPresA() {
		return iPresA;
	}


	public void setPresA(int iPresA) {
		this.iPresA = iPresA;
	}

	public String getCodK() {
		return cCodK;
	}


	public void setCodK(String cCodK) {
		this.cCodK = cCodK;
	}

	public int getPresK() {
		return iPresK;
	}


	public void setPresK(int iPresK) {
		this.iPresK = iPresK;
	}

	public String getDes() {
		return cDes;
	}


	public void setDes(String cDes) {
		this.cDes = cDes;
	}

	public String getRes() {
		return cRes;
	}


	public void setRes(String cRes) {
		this.cRes = cRes;
	}

    public float getCanLog() {
        return dCanLog;
    }

    public void setCanLog(float dCanLog) {
        this.dCanLog = dCanLog;
    }

    public float getCanCom() {
        return dCanCom;
    }

    public void setCanCom(float dCanCom) {
        this.dCanCom = dCanCom;
    }

    public float getCanCsm() {
        return dCanCsm;
    }

    public void setCanCsm(float dCanCsm) {
        this.dCanCsm = dCanCsm;
    }

	public float getCan() {
		return dCan;
	}


	public void setCan(float dCan) {
		this.dCan = dCan;
	}

    public int getDeciCan() {
        return DeciCan;
    }

    /**
     * The parameter is lowercase deciCan, so the unqualified DeciCan is the field; giving the
     * parameter the field's exact name would assign it to itself and leave the field unchanged.
     * setDeciPre, setDeciDto and setImagen rely on the same difference.
     */
    public void setDeciCan(int deciCan) {
        DeciCan = deciCan;
    }

    public int getDeciPre() {
        return DeciPre;
    }

    public void setDeciPre(int deciPre) {
        DeciPre = deciPre;
    }

    public int getDeciDto() {
        return DeciDto;
    }

    public void setDeciDto(int deciDto) {
        DeciDto = deciDto;
    }

    public String getImagen() {
        return Imagen;
    }

    public void setImagen(String imagen) {
        Imagen = imagen;
    }

    public int getiRegalos() {
        return iRegalos;
    }

    public void setiRegalos(int iRegalos) {
        this.iRegalos = iRegalos;
    }
}
