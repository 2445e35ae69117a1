/*
 * Holds one set of float amounts keyed by an int type in a mutable Serializable bean. The full
 * constructor or the setters fill it, and the getters return the values unchanged. There is no
 * computation, no validation and no check that the fields agree with one another.
 */
package quaritix.beans;

import java.io.Serializable;

public class TmpIvas implements Serializable
{
	/**
	 * Fixed at 1L. Changing it makes instances serialized earlier fail to deserialize with
	 * InvalidClassException. Adding or removing fields under the same value only leaves the
	 * missing ones at their defaults.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * The only int field. Its accessors drop the i prefix (getTipo), as the float accessors drop
     * the d prefix (getIVA).
     */
    private int iTipo;
 
    /**
     * Every amount is a float, so only about seven significant digits survive. For example,
     * 123456.78f is stored as 123456.78125, and sums built from these fields drift by such steps.
     */
    private float dIVA;
    private float dREQ;
    private float dSub;
    private float dBaD;
    private float dDto;
    private float dBas;
    private float dBasPV;
    private float dBasTR;

    private float dCIVA;
    private float dCIVAPV;
    private float dCIVATR;
    private float dCREq;
    private float dCREqPV;
    private float dCREqTR;
    
    private float dBasProm;
    private float dCIVASC;
    private float dCREqSC;

	/**
	 * Leaves iTipo and every amount at 0, so an instance that was never filled reads as zeros
	 * rather than failing.
	 */
	public TmpIvas(){ } // Constructor vacío.

    /**
     * Seventeen float parameters follow iTipo and are copied into the fields in the order listed.
     * Swapping any two of them still compiles, so call sites must match this order exactly.
     */
    public TmpIvas(int iTipo, float dIVA, float dREQ, float dSub, float dBaD, float dDto, float dBas, float dBasPV, float dBasTR,
    			float dCIVA, float dCIVAPV, float dCIVATR, float dCREq, float dCREqPV, float dCREqTR, 
    			float dBasProm, float dCIVASC, float dCREqSC) 
    {
        this.iTipo = iTipo;
   
        this.dIVA = dIVA;
        this.dREQ = dREQ;
        this.dSub = dSub;
        this.dBaD = dBaD;
        this.dDto = dDto;
        this.dBas = dBas;
        this.dBasPV = dBasPV;
        this.dBasTR = dBasTR;
        this.dCIVA = dCIVA;
        this.dCIVAPV = dCIVAPV;
        this.dCIVATR = dCIVATR;
        this.dCREq = dCREq;
        this.dCREqPV = dCREqPV;
        this.dCREqTR = dCREqTR;

        this.dBasProm = dBasProm;
        this.dCIVASC = dCIVASC;
        this.dCREqSC = dCREqSC;
    }

    public int getTipo() {
		return iTipo;
	}
	public void setTipo(int iTipo) {
		this.iTipo = iTipo;
	}

	public float getIVA() {
		return dIVA;
	}
	public void setIVA(float dIVA) {
		this.dIVA = dIVA;
	}

	public float getREQ() {
		return dREQ;
	}
	public void setREQ(float dREQ) {
		this.dREQ = dREQ;
	}

	public float getSub() {
		return dSub;
	}
	public void setSub(float dSub) {
		this.dSub = dSub;
	}

	public float getBaD() {
		return dBaD;
	}
	public void setBaD(float dBaD) {
		this.dBaD = dBaD;
	}

	public float getBas() {
		return dBas;
	}
	public void setBas(float dBas) {
		this.dBas = dBas;
	}

	public float getBasPV() {
		return dBasPV;
	}
	public void setBasPV(float dBasPV) {
		this.dBasPV = dBasPV;
	}

	public float getBasTR() {
		return dBasTR;
	}
	public void setBasTR(float dBasTR) {
		this.dBasTR = dBasTR;
	}

	public float getDto() {
		return dDto;
	}
	public void setDto(float dDto) {
		this.dDto = dDto;
	}

	public float getCIVA() {
		return dCIVA;
	}
	public void setCIVA(float dCIVA) {
		this.dCIVA = dCIVA;
	}

	public float getCIVAPV() {
		return dCIVAPV;
	}
	public void setCIVAPV(float dCIVAPV) {
		this.dCIVAPV = dCIVAPV;
	}

	public float getCIVATR() {
		return dCIVATR;
	}
	public void setCIVATR(float dCIVATR) {
		this.dCIVATR = dCIVATR;
	}

	public float getCREq() {
		return dCREq;
	}
	public void setCREq(float dCREq) {
		this.dCREq = dCREq;
	}

	public float getCREqPV() {
		return dCREqPV;
	}
	public void setCREqPV(float dCREqPV) {
		this.dCREqPV = dCREqPV;
	}

	public float getCREqTR() {
		return dCREqTR;
	}
	public void setCREqTR(float dCREqTR) {
		this.dCREqTR = dCREqTR;
	}
	
	public float getBasProm() {
		return dBasProm;
	}
	public void setBasProm(float dBasProm) {
		this.dBasProm = dBasProm;
	}

	public float getCIVASC() {
		return dCIVASC;
	}
	public void setCIVASC(float dCIVASC) {
		this.dCIVASC = dCIVASC;
	}

	public float getCREqSC() {
		return dCREqSC;
	}
	public void setCREqSC(float dCREqSC) {
		this.dCREqSC = dCREqSC;
    }
}
