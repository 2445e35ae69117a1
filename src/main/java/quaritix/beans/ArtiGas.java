/*
 * Serializable record of a code and an int, four string fields, six float values dImpu1 to dImpu6,
 * and one trailing string, each exposed by a plain getter and setter. Nothing is validated or
 * defaulted: under the no-arg constructor the strings are null and the floats are 0.0.
 */
package quaritix.beans;

import java.io.Serializable;

public class ArtiGas implements Serializable {
	private static final long serialVersionUID = 1L;
	private int _id;
	private String cCodigo;
	private int iPrese;
	private String cIndu;
	private String cBoni;
	private String cAdu;
	private String cEpi;
	/**
	 * The six floats follow one pattern but are separate fields rather than an array, so a seventh
	 * would need its own field, accessor pair and constructor parameter.
	 */
	private float dImpu1;
	private float dImpu2;
	private float dImpu3;
	private float dImpu4;
	private float dImpu5;
	private float dImpu6;
	private String cGesAlbCir;

	public ArtiGas(){
	}

	/**
	 * Takes all fourteen fields by position. The six floats arrive as dImpuIn, then dImpu2In
	 * through dImpu6In, and land in dImpu1 through dImpu6 in that order, so swapping two
	 * same-typed arguments compiles silently and stores them in the wrong slots.
	 */
	public ArtiGas(int _id, String cCodigo, int iPrese, String cIndu, String cBoni, String cAdu, String cEpi,
			float dImpuIn, float dImpu2In, float dImpu3In, float dImpu4In, float dImpu5In,
			float dImpu6In, String cGesAlbCir) {
		this._id = _id;
		this.cCodigo = cCodigo;
		this.iPrese = iPrese;
		this.cIndu = cIndu;
		this.cBoni = cBoni;
		this.cAdu = cAdu;
		this.cEpi = cEpi;
		this.dImpu1 = dImpuIn;
		this.dImpu2 = dImpu2In;
		this.dImpu3 = dImpu3In;
		this.dImpu4 = dImpu4In;
		this.dImpu5 = dImpu5In;
		this.dImpu6 = dImpu6In;
		this.cGesAlbCir = cGesAlbCir;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getcCodigo() {
		return cCodigo;
	}

	public void setcCodigo(String cCodigo) {
		this.cCodigo= cCodigo;
	}

	public int getiPrese() {
		return iPrese;
	}

	public void setiPrese(int iPrese) {
		this.iPrese = iPrese;
	}

	public String getcIndu() {
		return cIndu;
	}

	public void setcIndu(String cIndu){
		this.cIndu = cIndu;
	}

	public String getcBoni(){
		return cBoni;
	}

	public void setcBoni(String cBoni){
		this.cBoni = cBoni;
	}

	public String getcAdu(){
		return cAdu;
	}

	public void setcAdu(String cAdu){
		this.cAdu = cAdu;
	}

	public String getcEpi(){
		return cEpi;
	}

	public void setcEpi(String cEpi){
		this.cEpi = cEpi;
	}

	public float getdImpu1(){
		return dImpu1;
	}

	public void setdImpu1(float dImpu1){
		this.dImpu1 = dImpu1;
	}


	public float getdImpu2(){
		return dImpu2;
	}

	public void setdImpu2(float dImpu2){
		this.dImpu2 = dImpu2;
	}

	public float getdImpu3(){
		return dImpu3;
	}

	public void setdImpu3(float dImpu3){
		this.dImpu3 = dImpu3;
	}

	public float getdImpu4(){
		return dImpu4;
	}

	public void setdImpu4(float dImpu4){
		this.dImpu4= dImpu4;
	}

	public float getdImpu5(){
		return dImpu5;
	}

	public void setdImpu5(float dImpu5){
		this.dImpu5 = dImpu5;
	}

	public float getdImpu6(){
		return dImpu6;
	}

	public void setdImpu6(float dImpu6){
		this.dImpu6 = dImpu6;
	}

	public String getcGesAlbCir(){
		return cGesAlbCir;
	}

	public void setcGesAlbCir(String cGesAlbCir){
		this.cGesAlbCir = cGesAlbCir;
	}
}
