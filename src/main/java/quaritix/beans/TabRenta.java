/*
 * Holds one int code plus thirty float fields arranged as ten numbered triples dDesde<n>,
 * dHasta<n> and dValor<n>, n from 1 to 10, with a get/set pair for each float. Values arrive
 * either all at once through the constructor or one at a time through setters, and getters return
 * whatever was last stored. Nothing in the class relates one field to another or checks its range.
 * Implementing Serializable lets a whole instance be written to and read from an object stream.
 */
package quaritix.beans;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TabRenta implements Serializable {

	/**
	 * Fixed at 1L, so a stream written before a field is added or removed still deserializes, with
	 * absent fields left at their defaults (0.0f, 0). Changing this number makes older streams
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Set once, by the constructor.
	 */
	private int iCod;
	/**
	 * Each value is a float, so only about seven significant digits survive: 12345678.9 is stored
	 * as 12345679.0, and 0.1 is held as the nearest binary fraction rather than exactly. Fields
	 * sharing an index n belong together by name only, since no code links dDesde<n> to dHasta<n>
	 * or dValor<n>.
	 */
	private float dDesde1, dDesde2, dDesde3, dDesde4, dDesde5, dDesde6,
			dDesde7, dDesde8, dDesde9, dDesde10, dHasta1, dHasta2, dHasta3,
			dHasta4, dHasta5, dHasta6, dHasta7, dHasta8, dHasta9, dHasta10,
			dValor1, dValor2, dValor3, dValor4, dValor5, dValor6, dValor7,
			dValor8, dValor9, dValor10;

	/**
	 * Parameters are grouped by kind, not by index: iCod, then the ten dDesde values, then the ten
	 * dHasta values, then the ten dValor values. All thirty share type float, so passing them in
	 * another order (for example dDesde1, dHasta1, dValor1, ...) compiles and silently stores each
	 * number in the wrong field. There is no no-argument constructor, yet deserialization still
	 * works, because only the first non-serializable superclass, Object, needs one.
	 */
	public TabRenta(int iCod, float dDesde1, float dDesde2, float dDesde3,
			float dDesde4, float dDesde5, float dDesde6,
			float dDesde7, float dDesde8, float dDesde9, float dDesde10,
			float dHasta1, float dHasta2, float dHasta3, float dHasta4,
			float dHasta5, float dHasta6, float dHasta7, float dHasta8,
			float dHasta9, float dHasta10, float dValor1, float dValor2,
			float dValor3, float dValor4, float dValor5, float dValor6,
			float dValor7, float dValor8, float dValor9, float dValor10) {
		this.iCod = iCod;
		this.dDesde1 = dDesde1;
		this.dDesde2 = dDesde2;
		this.dDesde3 = dDesde3;
		this.dDesde4 = dDesde4;
		this.dDesde5 = dDesde5;
		this.dDesde6 = dDesde6;
		this.dDesde7 = dDesde7;
		this.dDesde8 = dDesde8;
		this.dDesde9 = dDesde9;
		this.dDesde10 = dDesde10;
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

	public float getdDesde1() {
		return dDesde1;
	}

	/**
	 * Stores the value as given, with no check against the matching dHasta or dValor field; every
	 * setter in this class behaves the same way.
	 */
	public void setdDesde1(float dDesde1) {
		this.dDesde1 = dDesde1;
	}

	public float getdDesde2() {
		return dDesde2;
	}

	public void setdDesde2(float dDesde2) {
		this.dDesde2 = dDesde2;
	}

	public float getdDesde3() {
		return dDesde3;
	}

	public void setdDesde3(float dDesde3) {
		this.dDesde3 = dDesde3;
	}

	public float getdDesde4() {
		return dDesde4;
	}

	public void setdDesde4(float dDesde4) {
		this.dDesde4 = dDesde4;
	}

	public float getdDesde5() {
		return dDesde5;
	}

	public void setdDesde5(float dDesde5) {
		this.dDesde5 = dDesde5;
	}

	public float getdDesde6() {
		return dDesde6;
	}

	public void setdDesde6(float dDesde6) {
		this.dDesde6 = dDesde6;
	}

	public float getdDesde7() {
		return dDesde7;
	}

	public void setdDesde7(float dDesde7) {
		this.dDesde7 = dDesde7;
	}

	public float getdDesde8() {
		return dDesde8;
	}

	public void setdDesde8(float dDesde8) {
		this.dDesde8 = dDesde8;
	}

	public float getdDesde9() {
		return dDesde9;
	}

	public void setdDesde9(float dDesde9) {
		this.dDesde9 = dDesde9;
	}

	public float getdDesde10() {
		return dDesde10;
	}

	public void setdDesde10(float dDesde10) {
		this.dDesde10 = dDesde10;
	}

	public float getdHasta1() {
		return dHasta1;
	}

	public void setdHasta1(float dHasta1) {
		this.dHasta1 = dHasta1;
	}

	public float getdHasta2() {
		return dHasta2;
	}

	public void setdHasta2(float dHasta2) {
		this.dHasta2 = dHasta2;
	}

	public float getdHasta3() {
		return dHasta3;
	}

	public void setdHasta3(float dHasta3) {
		this.dHasta3 = dHasta3;
	}

	public float getdHasta4() {
		return dHasta4;
	}

	public void setdHasta4(float dHasta4) {
		this.dHasta4 = dHasta4;
	}

	public float getdHasta5() {
		return dHasta5;
	}

	public void setdHasta5(float dHasta5) {
		this.dHasta5 = dHasta5;
	}

	public float getdHasta6() {
		return dHasta6;
	}

	public void setdHasta6(float dHasta6) {
		this.dHasta6 = dHasta6;
	}

	public float getdHasta7() {
		return dHasta7;
	}

	public void setdHasta7(float dHasta7) {
		this.dHasta7 = dHasta7;
	}

	public float getdHasta8() {
		return dHasta8;
	}

	public void setdHasta8(float dHasta8) {
		this.dHasta8 = dHasta8;
	}

	public float getdHasta9() {
		return dHasta9;
	}

	public void setdHasta9(float dHasta9) {
		this.dHasta9 = dHasta9;
	}

	public float getdHasta10() {
		return dHasta10;
	}

	public void setdHasta10(float dHasta10) {
		this.dHasta10 = dHasta10;
	}

	public float getdValor1() {
		return dValor1;
	}

	public void setdValor1(float dValor1) {
		this.dValor1 = dValor1;
	}

	public float getdValor2() {
		return dValor2;
	}

	public void setdValor2(float dValor2) {
		this.dValor2 = dValor2;
	}

	public float getdValor3() {
		return dValor3;
	}

	public void setdValor3(float dValor3) {
		this.dValor3 = dValor3;
	}

	public float getdValor4() {
		return dValor4;
	}

	public void setdValor4(float dValor4) {
		this.dValor4 = dValor4;
	}

	public float getdValor5() {
		return dValor5;
	}

	public void setdValor5(float dValor5) {
		this.dValor5 = dValor5;
	}

	public float getdValor6() {
		return dValor6;
	}

	public void setdValor6(float dValor6) {
		this.dValor6 = dValor6;
	}

	public float getdValor7() {
		return dValor7;
	}

	public void setdValor7(float dValor7) {
		this.dValor7 = dValor7;
	}

	public float getdValor8() {
		return dValor8;
	}

	public void setdValor8(float dValor8) {
		this.dValor8 = dValor8;
	}

	public float getdValor9() {
		return dValor9;
	}

	public void setdValor9(float dValor9) {
		this.dValor9 = dValor9;
	}

	public float getdValor10() {
		return dValor10;
	}

	public void setdValor10(float dValor10) {
		this.dValor10 = dValor10;
	}

}
