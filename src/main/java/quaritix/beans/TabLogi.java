/*
 * Holds an int code, two strings (cDevol and cAcum) and three banks of ten numbered fields: dHasta
 * floats, cTipo strings and dValor floats, each with a getter and a setter. It is Serializable
 * with a fixed serialVersionUID of 1L, so Java serialization accepts an older stream as long as
 * that number is unchanged; any fields the stream lacks come back as 0 or null. No method reads
 * more than one field, so any relationship between slots with the same number is kept only by
 * callers.
 */
package quaritix.beans;

import java.io.Serializable;

public class TabLogi implements Serializable {
    /**
     * Para evitar errores de serialización
     */
	private static final long serialVersionUID = 1L;
	
    private int iCod;
    /**
     * Plain strings with no checks; null is accepted and returned as is.
     */
    private String cDevol;
    private String cAcum;
    /**
     * Kept as ten separate floats, so a loop over the slots has to call getHasta1 through
     * getHasta10 by name.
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
     * The ten cTipo strings sit between the two float banks, both in field order and in the
     * constructor's parameter list, and each may be null.
     */
    private String cTipo1;
    private String cTipo2;
    private String cTipo3;
    private String cTipo4;
    private String cTipo5;
    private String cTipo6;
    private String cTipo7;
    private String cTipo8;
    private String cTipo9;
    private String cTipo10;
    /**
     * The dValor floats hold about seven significant digits, so a value such as 0.1 is stored as
     * roughly 0.100000001.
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
	 * The only constructor; its thirty-three parameters go iCod, cDevol, cAcum, dHasta1 to
	 * dHasta10, cTipo1 to cTipo10, then dValor1 to dValor10. The float and string runs are each
	 * ten parameters of the same type. Misplacing two floats, or two strings, therefore compiles
	 * and stores values in the wrong slots; only a float in a string position, or the reverse, is
	 * caught by the compiler.
	 */
	public TabLogi(int iCod, String cDevol, String cAcum, float dHasta1, float dHasta2,
            float dHasta3, float dHasta4, float dHasta5, float dHasta6,
            float dHasta7, float dHasta8, float dHasta9, float dHasta10,
            String cTipo1, String cTipo2, String cTipo3, String cTipo4,
            String cTipo5, String cTipo6, String cTipo7, String cTipo8,
            String cTipo9, String cTipo10, float dValor1, float dValor2,
            float dValor3, float dValor4, float dValor5, float dValor6,
            float dValor7, float dValor8, float dValor9, float dValor10) {
		super();
		this.iCod = iCod;
		this.cDevol = cDevol;
		this.cAcum = cAcum;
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
		this.cTipo1 = cTipo1;
		this.cTipo2 = cTipo2;
		this.cTipo3 = cTipo3;
		this.cTipo4 = cTipo4;
		this.cTipo5 = cTipo5;
		this.cTipo6 = cTipo6;
		this.cTipo7 = cTipo7;
		this.cTipo8 = cTipo8;
		this.cTipo9 = cTipo9;
		this.cTipo10 = cTipo10;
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

	public String getDevol() {
		return cDevol;
	}

	/**
	 * Like every setter in this class, it stores the value without checks and touches no other
	 * field.
	 */
	public void setDevol(String cDevol) {
		this.cDevol = cDevol;
	}

	public String getAcum() {
		return cAcum;
	}

	public void setAcum(String cAcum) {
		this.cAcum = cAcum;
	}
      
	public float getHasta1() {
		return dHasta1;
	}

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

	/**
	 * The last of the dHasta slots. No count field exists, so how many slots are in use is not
	 * recorded here.
	 */
	public float getHasta10() {
		return dHasta10;
	}

	public void setHasta10(float dHasta10) {
		this.dHasta10 = dHasta10;
	}

	/**
	 * The getTipo accessors return the stored reference directly; since String is immutable,
	 * callers cannot alter the slot through it.
	 */
	public String getTipo1() {
		return cTipo1;
	}

	public void setTipo1(String cTipo1) {
		this.cTipo1 = cTipo1;
	}

	public String getTipo2() {
		return cTipo2;
	}

	public void setTipo2(String cTipo2) {
		this.cTipo2 = cTipo2;
	}

	public String getTipo3() {
		return cTipo3;
	}

	public void setTipo3(String cTipo3) {
		this.cTipo3 = cTipo3;
	}

	public String getTipo4() {
		return cTipo4;
	}
	
	public void setTipo4(String cTipo4) {
		this.cTipo4 = cTipo4;
	}
	
	public String getTipo5() {
		return cTipo5;
	}
	
	public void setTipo5(String cTipo5) {
		this.cTipo5 = cTipo5;
	}
	
	public String getTipo6() {
		return cTipo6;
	}
	
	public void setTipo6(String cTipo6) {
		this.cTipo6 = cTipo6;
	}
	
	public String getTipo7() {
		return cTipo7;
	}
	
	public void setTipo7(String cTipo7) {
		this.cTipo7 = cTipo7;
	}
	
	public String getTipo8() {
		return cTipo8;
	}
	
	public void setTipo8(String cTipo8) {
		this.cTipo8 = cTipo8;
	}
	
	public String getTipo9() {
		return cTipo9;
	}
	
	public void setTipo9(String cTipo9) {
		this.cTipo9 = cTipo9;
	}
	
	public String getTipo10() {
		return cTipo10;
	}
	
	public void setTipo10(String cTipo10) {
		this.cTipo10 = cTipo10;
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
	 * Serialization matches fields by name. So renaming any field, this one included, while
	 * keeping serialVersionUID means an older serialized object loads with that field at 0 or
	 * null.
	 */
	public void setValor10(float dValor10) {
		this.dValor10 = dValor10;
	}
    
    
}
