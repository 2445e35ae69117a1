/*
 * Describes one numbered entry in a mutable Serializable bean. It holds a description, three
 * Strings named as dates, four float quantities and two more Strings. Plain getters and setters
 * are the only logic.
 */
package quaritix.beans;

import java.io.Serializable;

public class TmpLotProm implements Serializable
{
	/**
	 * Kept at 1L. Changing it stops instances serialized earlier from loading.
	 */
	private static final long serialVersionUID = 1L;

    private int iNum;
    private String cDes;
	/**
	 * The date fields are plain Strings, so nothing here enforces a format or an order between
	 * cIniFec and cFinFec. Comparing them as text only works if callers use a sortable layout.
	 */
	private String cSiFec;
	private String cIniFec;
	private String cFinFec;
    /**
     * The quantities are floats. For example, 0.1f is held as about 0.100000001, so exact equality
     * checks on these values can fail.
     */
    private float dCan;
    private float dCap;
	private float dCliCan;
	private float dCliCap;
    private String cExt;
    private String cApCan;

	/**
	 * Leaves iNum and the floats at 0 and every String null.
	 */
	public TmpLotProm(){ } // Constructor vacío.

	/**
	 * Copies eleven arguments in order. The four consecutive floats, like the three date Strings,
	 * can be swapped without a compile error.
	 */
	public TmpLotProm(int iNum, String cDes, String cSiFec, String cIniFec, String cFinFec, float dCan, float dCap, float dCliCan, float dCliCap, String cExt, String cApCan) {
		this.iNum = iNum;
		this.cDes = cDes;
		this.cSiFec = cSiFec;
		this.cIniFec = cIniFec;
		this.cFinFec = cFinFec;
		this.dCan = dCan;
		this.dCap = dCap;
		this.dCliCan = dCliCan;
		this.dCliCap = dCliCap;
		this.cExt = cExt;
		this.cApCan = cApCan;
	}

	public int getiNum() {
		return iNum;
	}

	public void setiNum(int iNum) {
		this.iNum = iNum;
	}

	public String getcDes() {
		return cDes;
	}

	public void setcDes(String cDes) {
		this.cDes = cDes;
	}

	public String getcSiFec() {
		return cSiFec;
	}

	public void setcSiFec(String cSiFec) {
		this.cSiFec = cSiFec;
	}

	public String getcIniFec() {
		return cIniFec;
	}

	public void setcIniFec(String cIniFec) {
		this.cIniFec = cIniFec;
	}

	public String getcFinFec() {
		return cFinFec;
	}

	public void setcFinFec(String cFinFec) {
		this.cFinFec = cFinFec;
	}

	public float getdCan() {
		return dCan;
	}

	public void setdCan(float dCan) {
		this.dCan = dCan;
	}

	public float getdCap() {
		return dCap;
	}

	public void setdCap(float dCap) {
		this.dCap = dCap;
	}

	public float getdCliCan() {
		return dCliCan;
	}

	public void setdCliCan(float dCliCan) {
		this.dCliCan = dCliCan;
	}

	public float getdCliCap() {
		return dCliCap;
	}

	public void setdCliCap(float dCliCap) {
		this.dCliCap = dCliCap;
	}

	public String getcExt() {
		return cExt;
	}

	public void setcExt(String cExt) {
		this.cExt = cExt;
	}

	public String getcApCan() {
		return cApCan;
	}

	public void setcApCan(String cApCan) {
		this.cApCan = cApCan;
	}
}
