/*
 * Carries one article's stock and catalogue data as a mutable, serializable bean: code,
 * presentation, two amount fields, a date string, descriptions, decimals, image and traceability
 * strings, a kit multiple, four unit conversion factors, five grouping strings and a location.
 * Three constructors fill different subsets of fields and leave the rest at Java defaults (0, 0.0f
 * or null), so which getters return meaningful values depends on how the object was built. Every
 * other method reads or writes one field with no validation, rounding or conversion.
 */
package quaritix.beans;

import java.io.Serializable;

public class Inventa  implements Serializable{
	/**
	 * Stays 1 whatever the fields become; Java's default serialization then matches old and new
	 * streams by field name, dropping unknown fields and defaulting missing ones.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the seven-argument constructor or set_id; objects from the other constructors
	 * report 0.
	 */
	private int _id;
	private String cCodigo;
	private int iPrese;
	/**
	 * Both long constructors store their argument named precio here; the seven-argument one stores
	 * its dUnd argument.
	 */
	private float dUnd;
	private float dCan;
	/**
	 * Plain string with no parsing; only the seven-argument constructor or setcFecha sets it, so
	 * it is null otherwise.
	 */
	private String cFecha;
	/**
	 * Not set by the twenty-argument constructor, where it stays 0.
	 */
	private int iSiInventa;
	private String cDes; // descripción corta
	private String cRes; // descripción larga
    private String cTipoArt; // Tipo de articulo (P,S,.....)
    /**
     * Only stored: nothing here rounds dCan to this many places, so dCan keeps full float
     * precision.
     */
    private int iDeciCan; // Decimales para la cantidad
    private String cImagen; // Url de la imagen
    private String cTrz; // Trazabilidad
	private float dArtMult; // multiplos del kitt
	
	// conversiones de unidades
	private float dArtUndCsm; //Consumo
	private float dArtUndCom; //Compra
	private float dArtUndLog; //Logistica
	private float dArtUndAlm; //Almacen
	private String cArtAgAlm; //agrupacion de Almacen
	private String cArtAgBas; //agrupacion Base
	private String cArtAgLog; //agrupacion de Logistica
	private String cArtAgCom; //agrupacion de Compra
	private String cArtAgCsm; //agrupacion de Consumo
	/**
	 * Set only by the twenty-two-argument constructor or setcUbica; null otherwise.
	 */
	private String cUbica; // Ubicacion
	
	
	/**
	 * Empty instance for filling through setters; every field starts as 0, 0.0f or null.
	 */
	public Inventa() {
		
	}
	
	/**
	 * Fills twenty fields from its arguments; _id, cFecha, iSiInventa and cUbica keep their
	 * defaults.
	 */
	public Inventa(String codigo, int presentacion, String cDes, String cRes, String cTipoArt,
            float cantidad, float precio, int decCant, String cImagen, String cTrz, float dArtMult,
            float dArtUndCsm, float dArtUndCom, float dArtUndLog, float dArtUndAlm, String cArtAgAlm,
            String cArtAgBas, String cArtAgLog, String cArtAgCom, String cArtAgCsm) {
	
		super();
		this.cCodigo = codigo;
		this.iPrese = presentacion;
		this.cDes = cDes;
		this.cRes = cRes;
		this.cTipoArt = cTipoArt;
		this.dCan = cantidad;
		this.dUnd = precio;
		this.iDeciCan = decCant;
		this.cImagen = cImagen;
		this.cTrz = cTrz;
		this.dArtMult = dArtMult;
		this.dArtUndCsm = dArtUndCsm;
		this.dArtUndCom = dArtUndCom;
		this.dArtUndLog = dArtUndLog;
		this.dArtUndAlm = dArtUndAlm;
		this.cArtAgAlm = cArtAgAlm;
		this.cArtAgBas = cArtAgBas;
		this.cArtAgLog = cArtAgLog;
		this.cArtAgCom = cArtAgCom;
		this.cArtAgCsm = cArtAgCsm;
	}
	
	
	/**
	 * Same assignments as the twenty-argument constructor plus iSiInventa and cUbica, leaving only
	 * _id and cFecha at their defaults.
	 */
	public Inventa(String codigo, int presentacion, String cDes, String cRes, String cTipoArt, float cantidad, 
	        float precio, int decCant, String cImagen, String cTrz, float dArtMult, float dArtUndCsm, 
	        float dArtUndCom, float dArtUndLog, float dArtUndAlm, String cArtAgAlm, String cArtAgBas, 
	        String cArtAgLog, String cArtAgCom, String cArtAgCsm, int iSiInventa, String cUbica) {
		super();
		this.cCodigo = codigo;
		this.iPrese = presentacion;
		this.cDes = cDes;
		this.cRes = cRes;
		this.cTipoArt = cTipoArt;
		this.dCan = cantidad;
		this.dUnd = precio;
		this.iDeciCan = decCant;
		this.cImagen = cImagen;
		this.cTrz = cTrz;
		this.dArtMult = dArtMult;
		this.dArtUndCsm = dArtUndCsm;
		this.dArtUndCom = dArtUndCom;
		this.dArtUndLog = dArtUndLog;
		this.dArtUndAlm = dArtUndAlm;
		this.cArtAgAlm = cArtAgAlm;
		this.cArtAgBas = cArtAgBas;
		this.cArtAgLog = cArtAgLog;
		this.cArtAgCom = cArtAgCom;
		this.cArtAgCsm = cArtAgCsm;
		this.iSiInventa = iSiInventa;
		this.cUbica = cUbica;
	}
	
	/**
	 * Fills only id, code, presentation, the two amounts, date and iSiInventa; descriptions, type,
	 * decimals, image, traceability, multiple, conversion factors, groupings and location stay
	 * null or 0.
	 */
	public Inventa(int id, String codigo, int prese, float dUnd, float dCan, String fecha, int iSiInventa) {
		
		this._id = id;
		this.cCodigo = codigo;
		this.iPrese = prese;
		this.dUnd = dUnd;
		this.dCan = dCan;
		this.cFecha = fecha;
		this.iSiInventa = iSiInventa;
	}
	
	

	/**
	 * Accessors from here on keep the field's type prefix in their names (getcCodigo for cCodigo)
	 * and copy values in and out as is, so null strings and any float value are accepted.
	 */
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
		this.cCodigo = cCodigo;
	}


	public int getiPrese() {
		return iPrese;
	}


	public void setiPrese(int iPrese) {
		this.iPrese = iPrese;
	}


	public float getdUnd() {
		return dUnd;
	}


	public void setdUnd(float dUnd) {
		this.dUnd = dUnd;
	}


	public float getdCan() {
		return dCan;
	}


	public void setdCan(float dCan) {
		this.dCan = dCan;
	}


	public String getcFecha() {
		return cFecha;
	}


	public void setcFecha(String cFecha) {
		this.cFecha = cFecha;
	}




	public String getcTipoArt ()  {
		return cTipoArt;
	}

	public void setcTipoArt (String cTipoArt)  {
		this.cTipoArt = cTipoArt;
	}

	public String getcDes()  {
		return cDes;
	}

	public void setcDes(String cDes) {
		this.cDes = cDes;
	}

    public String getcRes() {
		return cRes;
	}
	
	public void setcRes(String cRes) {
		this.cRes = cRes;
	}
	
	public int getiDeciCan() {
		return iDeciCan;
	}
	public void setiDeciCan(int iDeciCan) {
		this.iDeciCan = iDeciCan;
	}
	
	public String getcImagen() {
		return cImagen;
	}
	
	public void setcImagen(String cImagen) {
		this.cImagen = cImagen;
	}
	
	public String getcTrz() {
		return cTrz;
	}
	
	public void setcTrz(String cTrz) {
		this.cTrz = cTrz;
	}
	
	
	public float getdArtMult() {
		return dArtMult;
	}

	public void setdArtMult(float dArtMult) {
		this.dArtMult = dArtMult;
	}

	
	public float getdArtUndCsm() {
		return dArtUndCsm;
	}

	public void setdArtUndCsm(float dArtUndCsm) {
		this.dArtUndCsm = dArtUndCsm;
	}

	public float getdArtUndCom() {
		return dArtUndCom;
	}

	public void setdArtUndCom(float dArtUndCom) {
		this.dArtUndCom = dArtUndCom;
	}

	public float getdArtUndLog() {
		return dArtUndLog;
	}

	public void setdArtUndLog(float dArtUndLog) {
		this.dArtUndLog = dArtUndLog;
	}

	public float getdArtUndAlm() {
		return dArtUndAlm;
	}

	public void setdArtUndAlm(float dArtUndAlm) {
		this.dArtUndAlm = dArtUndAlm;
	}

	public String getcArtAgAlm() {
		return cArtAgAlm;
	}

	public void setcArtAgAlm(String cArtAgAlm) {
		this.cArtAgAlm = cArtAgAlm;
	}

	public String getcArtAgBas() {
		return cArtAgBas;
	}

	public void setcArtAgBas(String cArtAgBas) {
		this.cArtAgBas = cArtAgBas;
	}

	public String getcArtAgLog() {
		return cArtAgLog;
	}

	public void setcArtAgLog(String cArtAgLog) {
		this.cArtAgLog = cArtAgLog;
	}

	public String getcArtAgCom() {
		return cArtAgCom;
	}

	public void setcArtAgCom(String cArtAgCom) {
		this.cArtAgCom = cArtAgCom;
	}

	public String getcArtAgCsm() {
		return cArtAgCsm;
	}

	public void setcArtAgCsm(String cArtAgCsm) {
		this.cArtAgCsm = cArtAgCsm;
	}

	public int getiSiInventa() {
		return iSiInventa;
	}

	public void setiSiInventa(int iSiInventa) {
		this.iSiInventa = iSiInventa;
	}

	public String getcUbica() {
		return cUbica;
	}

	public void setcUbica(String cUbica) {
		this.cUbica = cUbica;
	}
}
