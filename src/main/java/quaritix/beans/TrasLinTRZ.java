/*
 * A serializable holder for one record of fifteen values: three ints (Codigo, Linea, Num), floats
 * such as Unidades, Sin, Can, Agru and Resto, a Lote string, four date values kept as plain
 * strings, a DeciCan int and a NomAgru string. It has no behaviour beyond get/set pairs, so every
 * value is stored and returned exactly as given, with no validation, rounding or parsing. The
 * longer constructor fills every field, and the shorter one leaves the last four at their
 * defaults.
 */
package quaritix.beans;

import java.io.Serializable;

public class TrasLinTRZ implements Serializable {
	
	/**
	 * Java serialization compares this value when reading an object back, so changing it makes
	 * previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int Codigo;
	private int Linea;
	private int Num;
	private float Unidades;
	private float Sin;
	private float Can;
	/**
	 * Lote and the Fec* fields may be null; nothing in the class checks them.
	 */
	private String Lote;
	/**
	 * The four dates are kept as strings and never parsed here, so their format is whatever the
	 * caller supplies.
	 */
	private String FecCad;
	private String FecCon;
	private String FecEnv;
	private String FecFab;
	/**
	 * DeciCan is stored next to Can but never applied to it; for example, Can 2.5f with DeciCan 0
	 * is still returned as 2.5f.
	 */
	private int DeciCan;
	private String NomAgru;
	private float Agru;
	private float Resto;
	
	/**
	 * Leaves every int and float at 0 and every String at null, so the setters must fill the
	 * fields.
	 */
	public TrasLinTRZ()	{}	
	
	public TrasLinTRZ(int Codigo, int Linea, int Num, float Unidades, float Sin, float Can, String Lote,
			String FecCad, String FecCon, String FecEnv, String FecFab, int DeciCan, String NomAgru, float Agru, float Resto) {
		this.Codigo = Codigo; 
		this.Linea = Linea; 
		this.Num = Num; 
		this.Unidades = Unidades; 
		this.Sin = Sin;
		this.Can = Can;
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
     * Leaves DeciCan at 0, NomAgru at null, and Agru and Resto at 0f, because this constructor
     * does not set them.
     */
    public TrasLinTRZ(int Codigo, int Linea, int Num, float Unidades, float Sin, float Can, String Lote,
                      String FecCad, String FecCon, String FecEnv, String FecFab) {
        this.Codigo = Codigo;
        this.Linea = Linea;
        this.Num = Num;
        this.Unidades = Unidades;
        this.Sin = Sin;
        this.Can = Can;
        this.Lote = Lote;
        this.FecCad = FecCad;
        this.FecCon = FecCon;
        this.FecEnv = FecEnv;
        this.FecFab = FecFab;
    }
	
	public int getCodigo() {
		return Codigo;
	}
	public void setCodigo(int Codigo) {
		this.Codigo = Codigo;
	}
	
	public int getLinea() {
		return Linea;
	}
	public void setLinea(int Linea) {
		this.Linea = Linea;
	}

	public int getNum() {
		return this.Num;
	}
	public void setNum(int Num) {
		this.Num = Num;
	}	
	
	public float getUnidades() {
		return Unidades;
	}
	/**
	 * Any float is accepted, including negative values and NaN.
	 */
	public void setUnidades(float Unidades) {
		this.Unidades = Unidades;
	}

	public float getSin() {
		return Sin;
	}
	public void setSin(float Sin) {
		this.Sin = Sin;
	}	

	public float getCan() {
		return Can;
	}
	public void setCan(float Can) {
		this.Can = Can;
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

	public String getFecEnv() {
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
		return this.NomAgru;
	}
	public void setNomAgru(String NomAgru) {
		this.NomAgru = NomAgru;
	}		

	public float getAgru() {
		return this.Agru;
	}
	public void setAgru(float Agru) {
		this.Agru = Agru;
	}

	public float getResto() {
		return this.Resto;
	}
	public void setResto(float Resto) {
		this.Resto = Resto;
	}	
	
}
