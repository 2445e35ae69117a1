/*
 * Keeps fourteen values in a serializable bean: two ints (id and Prese), nine strings including
 * four Fec-prefixed ones, and three floats. Nothing parses or checks the Fec strings, so their
 * format is whatever the caller stores. AlmacenTRZ has identical fields and accessors.
 */
package quaritix.beans;

import java.io.Serializable;

public class AlmaWWTRZ implements Serializable {

	private int id;
	private String Codigo;
	private int Prese;
	private String Lote;
	private String FecCad;
	private String FecCon;
	private String FecEnv;
	private String FecFab;
	private String Otros;
	/**
	 * Three float quantities stored independently; dCan is not computed from dUnd or dSin.
	 */
	private float dUnd;
	private float dSin;
	private float dCan;
	private String LoteInt;
	private String Alta;

	private static final long serialVersionUID = 1L;

	public AlmaWWTRZ(){

	}

	/**
	 * Lower-case parameters map to the capitalized fields, except LoteInt and Alta, whose
	 * parameters carry the field's own name.
	 */
	public AlmaWWTRZ(int id, String codigo, int prese, String lote, String fecCad, String fecCon, String fecEnv, String fecFab, String otros, float dUnd, float dSin, float dCan, String LoteInt, String Alta) {
		this.id = id;
		this.Codigo = codigo;
		this.Prese = prese;
		this.Lote = lote;
		this.FecCad = fecCad;
		this.FecCon = fecCon;
		this.FecEnv = fecEnv;
		this.FecFab = fecFab;
		this.Otros = otros;
		this.dUnd = dUnd;
		this.dSin = dSin;
		this.dCan = dCan;
		// The this. prefix is required here: the parameter LoteInt shadows the field, and a bare
		// LoteInt = LoteInt would only reassign the parameter, leaving the field null.
		this.LoteInt =LoteInt;
		this.Alta =Alta;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCodigo() {
		return Codigo;
	}

	public void setCodigo(String codigo) {
		this.Codigo = codigo;
	}

	public int getPrese() {
		return Prese;
	}

	public void setPrese(int prese) {
		this.Prese = prese;
	}

	public String getLote() {
		return Lote;
	}

	public void setLote(String lote) {
		this.Lote = lote;
	}

	public String getFecCad() {
		return FecCad;
	}

	public void setFecCad(String fecCad) {
		this.FecCad = fecCad;
	}

	public String getFecCon() {
		return FecCon;
	}

	public void setFecCon(String fecCon) {
		this.FecCon = fecCon;
	}

	public String getFecEnv() {
		return FecEnv;
	}

	public void setFecEnv(String fecEnv) {
		this.FecEnv = fecEnv;
	}

	public String getFecFab() {
		return FecFab;
	}

	public void setFecFab(String fecFab) {
		this.FecFab = fecFab;
	}

	public String getOtros() {
		return Otros;
	}

	public void setOtros(String otros) {
		this.Otros = otros;
	}

	public float getdUnd() {
		return dUnd;
	}

	public void setdUnd(float dUnd) {
		this.dUnd = dUnd;
	}

	public float getdSin() {
		return dSin;
	}

	public void setdSin(float dSin) {
		this.dSin = dSin;
	}

	public float getdCan() {
		return dCan;
	}

	public void setdCan(float dCan) {
		this.dCan = dCan;
	}

	public String getLoteInt() {
		// this. is optional here since no local name shadows the field.
		return this.LoteInt;
	}

	public void setLoteInt(String LoteInt) {
		this.LoteInt = LoteInt;
	}

	public String getAlta() {
		return this.Alta;
	}

	public void setAlta(String Alta) {
		this.Alta = Alta;
	}


}
