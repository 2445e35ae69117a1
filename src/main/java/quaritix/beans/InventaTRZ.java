/*
 * Holds one row for an article as a serializable bean: code, presentation, a number, three float
 * amounts, a lot string and four date strings, plus a decimal count and a grouping name, amount
 * and remainder. The fifteen-argument constructor fills every field except id; the twelve-argument
 * one sets id and the core fields but leaves DeciCan, NomAgru, Agru and Resto at 0 or null. All
 * other methods are plain getters and setters with no checks.
 */
package quaritix.beans;

import java.io.Serializable;

public class InventaTRZ implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the twelve-argument constructor or setId; 0 otherwise.
	 */
	private int id;
	private String Codigo;
	private int Prese;
	private int iNum;

    private float dUnd;
	private float dSin;
	private float dCan;
	
	private String Lote;
	/**
	 * The four date fields are kept as strings with no parsing or format check, so any text,
	 * including null, is accepted.
	 */
	private String FecCad;
	private String FecCon;
	private String FecEnv;
	private String FecFab;
	private int    DeciCan;
	private String NomAgru; // nombre de la agrupación
	/**
	 * Agru and Resto are stored independently; nothing here derives Resto from Agru or dCan, so
	 * callers must keep them consistent.
	 */
	private float Agru;     // cantidad de la agrupación
    private float Resto;     // cantidad que sobra de la agrupación

    public InventaTRZ() {
		
	}
	
	/**
	 * Does not set id, which stays 0 until setId is called.
	 */
	public InventaTRZ(String Codigo, int Prese, int iNum, float dUnd, float dSin, float dCan, String Lote, String FecCad,
						 String FecCon, String FecEnv, String FecFab, int DeciCan, String NomAgru, float Agru, float Resto) {
	
		super();
		this.Codigo = Codigo;
		this.Prese = Prese;
		this.iNum = iNum;
		this.dUnd = dUnd;
		this.dSin = dSin;
		this.dCan = dCan;
		this.Lote = Lote;
		this.FecCad = FecCad;
		this.FecCon = FecCon;
		this.FecEnv = FecEnv;
		this.FecFab = FecFab;
		this.DeciCan = DeciCan;
		this.NomAgru = NomAgru;
		this.Agru = Agru;
		this.Resto = Resto;
	}
	
	/**
	 * Leaves DeciCan at 0, NomAgru at null and Agru and Resto at 0, so records built here carry no
	 * grouping data.
	 */
	public InventaTRZ(int id, String Codigo, int Prese, int iNum, float dUnd, float dSin, float dCan, String Lote,
					  String FecCad, String FecCon, String FecEnv, String FecFab) {

		this.id = id;
		this.Codigo = Codigo;
		this.Prese = Prese;
		this.iNum = iNum;
		this.dUnd = dUnd;
		this.dSin = dSin;
		this.dCan = dCan;
		this.Lote = Lote;
		this.FecCad = FecCad;
		this.FecCon = FecCon;
		this.FecEnv = FecEnv;
		this.FecFab = FecFab;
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


	public void setCodigo(String Codigo) {
		this.Codigo = Codigo;
	}


	public int getPrese() {
		return Prese;
	}


	public void setPrese(int Prese) {
		this.Prese = Prese;
	}

	public int getiNum() {
		return iNum;
	}

	public void setiNum(int iNum) {
		this.iNum = iNum;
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
	
	public String getLote() {
		return Lote;
	}

	public void setLote(String Lote) {
		this.Lote = Lote;
	}

	public String getFecCad() {
		return FecCad;
	}
	
	public void setFecCad(String FecCad) {
		this.FecCad = FecCad;
	}

	public String getFecCon() {
		return FecCon;
	}
	
	public void setFecCon(String FecCon) {
		this.FecCon = FecCon;
	}

	public String getFecEnv()  {
		return FecEnv;
	}

	public void setFecEnv(String FecEnv) {
		this.FecEnv = FecEnv;
	}

	public String getFecFab() {
		return FecFab;
	}

	public void setFecFab(String FecFab) {
		this.FecFab = FecFab;
	}
	
	public int getDeciCan() {
		return DeciCan;
	}

	public void setDeciCan(int DeciCan) {
		this.DeciCan = DeciCan;
	}
	public String getNomAgru() {
		return NomAgru;
	}

	public void setNomAgru(String NomAgru) {
		this.NomAgru = NomAgru;
	}
    public float getAgru() {
		return Agru;
	}

	public void setAgru(float Agru) {
		this.Agru = Agru;
	}

	public float getResto() {
		return Resto;
	}

	public void setResto(float Resto) {
		this.Resto = Resto;
	}
}
