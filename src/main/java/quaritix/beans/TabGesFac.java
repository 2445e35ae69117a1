/*
 * Holds an int code plus two banks of ten numbered floats, dHasta1 to dHasta10 and dValor1 to
 * dValor10, each with its own getter and setter. The class is Serializable with a fixed
 * serialVersionUID. The only constructor takes all twenty-one values at once. Nothing here checks
 * the values or relates them to one another, so any ordering or pairing between slots must be kept
 * by the code that builds and reads these objects.
 */
package quaritix.beans;

import java.io.Serializable;

public class TabGesFac implements Serializable {
    /**
     * Para evitar errores de serialización
     */
	private static final long serialVersionUID = 1L;
	
    private int iCod;
    /**
     * These are ten separate fields rather than an array, so code that walks the slots must call
     * getHasta1 through getHasta10 by name. Adding an eleventh slot means adding a new field, an
     * accessor pair and a constructor parameter.
     */
    private float dHasta1;
    private float dHasta2;
    private float dHasta3;
    private float dHasta4;
    private float dHasta5;
    private float dHasta6;
    private float dHasta7;
    private float dHasta8;
    private float dHasta9;
    private float dHasta10;
    /**
     * Same ten-slot layout as the dHasta fields. Slot n here has no link to dHasta slot n beyond
     * the shared number, since no method reads both.
     */
    private float dValor1;
    private float dValor2;
    private float dValor3;
    private float dValor4;
    private float dValor5;
    private float dValor6;
    private float dValor7;
    private float dValor8;
    private float dValor9;
    private float dValor10;
    
    
	/**
	 * Arguments must arrive as iCod, then dHasta1 to dHasta10, then dValor1 to dValor10. All
	 * twenty are floats, so swapping two arguments still compiles and silently puts a value in the
	 * wrong slot.
	 */
	public TabGesFac(int iCod, float dHasta1, float dHasta2, float dHasta3,
			float dHasta4, float dHasta5, float dHasta6, float dHasta7,
			float dHasta8, float dHasta9, float dHasta10, float dValor1,
			float dValor2, float dValor3, float dValor4, float dValor5,
			float dValor6, float dValor7, float dValor8, float dValor9,
			float dValor10) {
		super();
		this.iCod = iCod;
		this.dHasta1 = dHasta1;
		this.dHasta2 = dHasta2;
		this.dHasta3 = dHasta3;
		this.dHasta4 = dHasta4;
		this.dHasta5 = dHasta5;
		this.dHasta6 = dHasta6;
		this.dHasta7 = dHasta7;
		this.dHasta8 = dHasta8;
		this.dHasta9 = dHasta9;
		this.dHasta10 = dHasta10;
		this.dValor1 = dValor1;
		this.dValor2 = dValor2;
		this.dValor3 = dValor3;
		this.dValor4 = dValor4;
		this.dValor5 = dValor5;
		this.dValor6 = dValor6;
		this.dValor7 = dValor7;
		this.dValor8 = dValor8;
		this.dValor9 = dValor9;
		this.dValor10 = dValor10;
	}



	public int getCod() {
		return iCod;
	}

	public void setCod(int iCod) {
		this.iCod = iCod;
	}

	public float getHasta1() {
		return dHasta1;
	}

	/**
	 * Replaces this slot alone; the neighbouring dHasta values are not compared or adjusted.
	 */
	public void setHasta1(float dHasta1) {
		this.dHasta1 = dHasta1;
	}

	public float getHasta2() {
		return dHasta2;
	}

	public void setHasta2(float dHasta2) {
		this.dHasta2 = dHasta2;
	}

	public float getHasta3() {
		return dHasta3;
	}

	public void setHasta3(float dHasta3) {
		this.dHasta3 = dHasta3;
	}

	public float getHasta4() {
		return dHasta4;
	}

	public void setHasta4(float dHasta4) {
		this.dHasta4 = dHasta4;
	}

	public float getHasta5() {
		return dHasta5;
	}

	public void setHasta5(float dHasta5) {
		this.dHasta5 = dHasta5;
	}

	public float getHasta6() {
		return dHasta6;
	}

	public void setHasta6(float dHasta6) {
		this.dHasta6 = dHasta6;
	}

	public float getHasta7() {
		return dHasta7;
	}

	public void setHasta7(float dHasta7) {
		this.dHasta7 = dHasta7;
	}

	public float getHasta8() {
		return dHasta8;
	}

	public void setHasta8(float dHasta8) {
		this.dHasta8 = dHasta8;
	}

	public float getHasta9() {
		return dHasta9;
	}

	public void setHasta9(float dHasta9) {
		this.dHasta9 = dHasta9;
	}

	public float getHasta10() {
		return dHasta10;
	}

	public void setHasta10(float dHasta10) {
		this.dHasta10 = dHasta10;
	}

	public float getValor1() {
		return dValor1;
	}

	public void setValor1(float dValor1) {
		this.dValor1 = dValor1;
	}

	public float getValor2() {
		return dValor2;
	}

	public void setValor2(float dValor2) {
		this.dValor2 = dValor2;
	}

	public float getValor3() {
		return dValor3;
	}

	public void setValor3(float dValor3) {
		this.dValor3 = dValor3;
	}

	public float getValor4() {
		return dValor4;
	}

	public void setValor4(float dValor4) {
		this.dValor4 = dValor4;
	}

	public float getValor5() {
		return dValor5;
	}

	public void setValor5(float dValor5) {
		this.dValor5 = dValor5;
	}

	public float getValor6() {
		return dValor6;
	}

	public void setValor6(float dValor6) {
		this.dValor6 = dValor6;
	}

	public float getValor7() {
		return dValor7;
	}

	public void setValor7(float dValor7) {
		this.dValor7 = dValor7;
	}

	public float getValor8() {
		return dValor8;
	}

	public void setValor8(float dValor8) {
		this.dValor8 = dValor8;
	}

	public float getValor9() {
		return dValor9;
	}

	public void setValor9(float dValor9) {
		this.dValor9 = dValor9;
	}

	public float getValor10() {
		return dValor10;
	}

	/**
	 * Like every setter here, it accepts any float, including negative values and NaN.
	 */
	public void setValor10(float dValor10) {
		this.dValor10 = dValor10;
	}

    
}
