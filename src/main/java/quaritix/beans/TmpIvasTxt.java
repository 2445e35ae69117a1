/*
 * Carries a type-coded row of float amounts together with identifying columns (cPed, iEje, cSer,
 * iCen, iTer, dNum) in a plain mutable bean that is not Serializable. Values enter through the
 * full constructor or the setters and leave through the getters unchanged, with no checks and no
 * computed fields. The accessor names keep the field prefix (getdIva, getiEje), so JavaBeans
 * property lookups see names such as dIva and iEje.
 */
package quaritix.beans;

public class TmpIvasTxt 
{
    /**
     * cPed and cSer are the only String columns. Since the no-argument constructor assigns
     * nothing, they stay null until they are set.
     */
    private String cPed;
    private int iEje;
    private String cSer;
    private int iCen;
    private int iTer;
    /**
     * dNum is a float, so whole numbers are exact only up to 16,777,216. A value of 16,777,217
     * would be stored as 16,777,216.
     */
    private float dNum;
    /**
     * iTip is the int code of the row. It sits between the identifying columns and the seventeen
     * amounts that follow.
     */
    private int iTip;
    private float dIva;
    private float dIvReq;
    private float dSub;
    private float dBaD;
    private float dDto;
    /**
     * Like every amount here, dBas is a float: 0.1f is held as about 0.100000001, so exact
     * equality tests on these fields can fail.
     */
    private float dBas;
    private float dBasPV;
    private float dBasTR;
    private float dCiva;
    private float dCivaPV;
    private float dCivaTR;
    private float dCreq;
    private float dCreqPV;
    private float dCreqTR;
    private float dBasProm;
    private float dCivaSC;
    private float dCreqSC;
    
    /**
     * Leaves cPed and cSer null and every number 0, so callers of getcPed() or getcSer() must
     * handle null.
     */
    public TmpIvasTxt(){}

	/**
	 * Takes 24 arguments and assigns them one to one in this order. The seventeen float parameters
	 * from dIva to dCreqSC sit in a single run, so a swapped pair compiles silently. Keep call
	 * sites aligned with this list.
	 */
	public TmpIvasTxt(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, int iTip, float dIva, float dIvReq, float dSub, float dBaD, float dDto,
						float dBas, float dBasPV, float dBasTR, float dCiva, float dCivaPV, float dCivaTR, float dCreq, float dCreqPV, float dCreqTR,
						float dBasProm, float dCivaSC, float dCreqSC) {
		this.cPed = cPed;
		this.iEje = iEje;
		this.cSer = cSer;
		this.iCen = iCen;
		this.iTer = iTer;
		this.dNum = dNum;
		this.iTip = iTip;
		this.dIva = dIva;
		this.dIvReq = dIvReq;
		this.dSub = dSub;
		this.dBaD = dBaD;
		this.dDto = dDto;
		this.dBas = dBas;
		this.dBasPV = dBasPV;
		this.dBasTR = dBasTR;
		this.dCiva = dCiva;
		this.dCivaPV = dCivaPV;
		this.dCivaTR = dCivaTR;
		this.dCreq = dCreq;
		this.dCreqPV = dCreqPV;
		this.dCreqTR = dCreqTR;
		
		this.dBasProm = dBasProm;
		this.dCivaSC = dCivaSC;
		this.dCreqSC = dCreqSC;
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

	public float getdNum() {
		return dNum;
	}

	public void setdNum(float dNum) {
		this.dNum = dNum;
	}

	public int getiTip() {
		return iTip;
	}

	public void setiTip(int iTip) {
		this.iTip = iTip;
	}

	public float getdIva() {
		return dIva;
	}

	public void setdIva(float dIva) {
		this.dIva = dIva;
	}

	public float getdIvReq() {
		return dIvReq;
	}

	public void setdIvReq(float dIvReq) {
		this.dIvReq = dIvReq;
	}

	public float getdSub() {
		return dSub;
	}

	public void setdSub(float dSub) {
		this.dSub = dSub;
	}

	public float getdBaD() {
		return dBaD;
	}

	public void setdBaD(float dBaD) {
		this.dBaD = dBaD;
	}

	public float getdDto() {
		return dDto;
	}

	public void setdDto(float dDto) {
		this.dDto = dDto;
	}

	public float getdBas() {
		return dBas;
	}

	public void setdBas(float dBas) {
		this.dBas = dBas;
	}

	public float getdBasPV() {
		return dBasPV;
	}

	public void setdBasPV(float dBasPV) {
		this.dBasPV = dBasPV;
	}

	public float getdBasTR() {
		return dBasTR;
	}

	public void setdBasTR(float dBasTR) {
		this.dBasTR = dBasTR;
	}

	public float getdCiva() {
		return dCiva;
	}

	public void setdCiva(float dCiva) {
		this.dCiva = dCiva;
	}

	public float getdCivaPV() {
		return dCivaPV;
	}

	public void setdCivaPV(float dCivaPV) {
		this.dCivaPV = dCivaPV;
	}

	public float getdCivaTR() {
		return dCivaTR;
	}

	public void setdCivaTR(float dCivaTR) {
		this.dCivaTR = dCivaTR;
	}

	public float getdCreq() {
		return dCreq;
	}

	public void setdCreq(float dCreq) {
		this.dCreq = dCreq;
	}

	public float getdCreqPV() {
		return dCreqPV;
	}

	public void setdCreqPV(float dCreqPV) {
		this.dCreqPV = dCreqPV;
	}

	public float getdCreqTR() {
		return dCreqTR;
	}

	public void setdCreqTR(float dCreqTR) {
		this.dCreqTR = dCreqTR;
	}

	public float getdBasProm() {
		return dBasProm;
	}

	public void setdBasProm(float dBasProm) {
		this.dBasProm = dBasProm;
	}

	public float getdCivaSC() {
		return dCivaSC;
	}

	public void setdCivaSC(float dCivaSC) {
		this.dCivaSC = dCivaSC;
	}

	public float getdCreqSC() {
		return dCreqSC;
	}

	public void setdCreqSC(float dCreqSC) {
		this.dCreqSC = dCreqSC;
	}
    
    
}
