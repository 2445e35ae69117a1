/*
 * Bundles two int codes and a string with a list of OrdRutas; it does not implement Serializable.
 */
package quaritix.beans;

import java.util.ArrayList;

public class Rutas {
	private int iCod;
	private int iOrd;
	private String cNom;
	/**
	 * Starts empty, so the no-argument constructor gives a non-null list. The other constructor
	 * and the setter store the caller's list itself, which can be null, and the getter returns
	 * that same list.
	 */
	private ArrayList<OrdRutas> ArrOrdRuta=new ArrayList<>();

	public Rutas() {
	}
	
	public Rutas(int iCod, int iOrd, String cNom, ArrayList<OrdRutas> arrOrdRuta) {
		this.iCod = iCod;
		this.iOrd = iOrd;
		this.cNom = cNom;
		ArrOrdRuta = arrOrdRuta;
	}

	public int getCod() {
		return iCod;
	}

	public void setCod(int iCod) {
		this.iCod = iCod;
	}

	public int getOrd() {
		return iOrd;
	}

	public void setOrd(int iOrd) {
		this.iOrd = iOrd;
	}

	public String getNom() {
		return cNom;
	}

	public void setNom(String cNom) {
		this.cNom = cNom;
	}

	public ArrayList<OrdRutas> getArrOrdRuta() {
		return ArrOrdRuta;
	}

	public void setArrOrdRuta(ArrayList<OrdRutas> arrOrdRuta) {
		ArrOrdRuta = arrOrdRuta;
	}

}
