/*
 * Holds a family's code, fiFamDiv value, name and image, plus the list of its Subfamilia entries.
 * Every constructor starts that list empty, so getSubf returns a list rather than null unless
 * setSubf was given null.
 */
package quaritix.beans;

import java.util.ArrayList;

public class Familias {

	private int   	fiFamCod;
	private int     fiFamDiv;
	private String	fcFamNom;
	
	private String  Imagen;
	private ArrayList<Subfamilia>	subf;
	
	public Familias()
	{
		subf = new ArrayList<Subfamilia>();
	}
	
	
	public Familias( int fiFamCod,int fiFamDiv, String fcFamNom)
	{
		super();
		this.subf = new ArrayList<Subfamilia>();
		this.fiFamCod = fiFamCod;
		this.fiFamDiv = fiFamDiv;
		this.fcFamNom = fcFamNom;
	}

	
	public Familias (int fiFamCod,int fiFamDiv, String fcFamNom, String Imagen)
	{
		super();
		this.subf = new ArrayList<Subfamilia>();
		this.fiFamCod = fiFamCod;
		this.fiFamDiv = fiFamDiv;
		this.fcFamNom = fcFamNom;
		this.Imagen = Imagen;
	}
	
	public int getFiFamCod() {
		return fiFamCod;
	}
	public void setFiFamCod(int fiFamCod) {
		this.fiFamCod = fiFamCod;
	}
	public int getFiFamDiv() {
		return fiFamDiv;
	}
	public void setFiFamDiv(int fiFamDiv) {
		this.fiFamDiv = fiFamDiv;
	}
	public String getFcFamNom() {
		return fcFamNom;
	}
	public void setFcFamNom(String fcFamNom) {
		this.fcFamNom = fcFamNom;
	}

	@Override
	public String toString() {
		return "Familias [ fiFamCod=" + fiFamCod
				+ ", fiFamDiv=" + fiFamDiv + ", fcFamNom=" + fcFamNom + "]";
	}
	
	public String getImagen()
	{
		return Imagen;
	}

	public void setImagen(String imagen)
	{
		Imagen = imagen;
	}

	/**
	 * Returns the object's own list, not a copy, so entries a caller adds or removes are seen
	 * here.
	 */
	public ArrayList<Subfamilia> getSubf()
	{
		return this.subf;
	}
	/**
	 * Keeps the passed list itself, so later changes the caller makes to it are seen by this
	 * object.
	 */
	public void setSubf(ArrayList<Subfamilia> Subf)
	{
		this.subf = Subf;
	}
}
