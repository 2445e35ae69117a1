/*
 * Holds one objective row as a mutable data object: identifiers, an article code and description,
 * target, current and percentage figures, and start and end dates as text. It also has an optional
 * net figure and working date. Four constructors fill different subsets, and every other field
 * keeps 0, 0.0f or null. Nothing is computed, so each getter returns exactly what a constructor or
 * setter stored. Unlike NuevoCli, it does not implement Serializable.
 */
package quaritix.beans;

public class Objetivos {
    
    /**
     * Of these five, only iObjInd is set by a constructor. iObjFam, iObjLP, iObjMar and iObjNivel
     * start at 0 and change only through their setters.
     */
    private int iObjFam, iObjLP, iObjMar, iObjNivel, iObjInd;
    private String  cObjTipo, cObjArt;
    private int iObjPre;
    private String cObjDes;
    /**
     * dObjPor is stored as given and is never derived here from dObjObjetivo and dObjActual, so
     * callers must keep the three consistent.
     */
    private float  dObjObjetivo, dObjActual, dObjPor;
    private String cObjFeIni, cObjFeFin;
    private float dObjNeto;
    private String cFechaWork;
    
    
    /**
     * Sets only the article, description and percentage; every other field stays 0 or null.
     */
    public Objetivos(String cObjArt, String cObjDes, float dObjPor) {
        this.cObjArt = cObjArt;
        this.cObjDes = cObjDes;
        this.dObjPor = dObjPor;
    }
    
    public Objetivos() {
        
    }

    /**
     * Returns 0 after the first two constructors in source order. Otherwise it returns the index
     * passed to a longer constructor or to the setter.
     */
    public int getiObjInd() {
        return iObjInd;
    }

    /**
     * Ten-argument form without dObjNeto or cFechaWork, which stay 0.0f and null.
     */
    public Objetivos(int iObjInd, String cObjTipo, String cObjArt, int iObjPre, String cObjDes, float dObjObjetivo, float dObjActual, float dObjPor, String cObjFeIni, String cObjFeFin) {
        this.iObjInd = iObjInd;
        this.cObjTipo = cObjTipo;
        this.cObjArt = cObjArt;
        this.iObjPre = iObjPre;
        this.cObjDes = cObjDes;
        this.dObjObjetivo = dObjObjetivo;
        this.dObjActual = dObjActual;
        this.dObjPor = dObjPor;
        this.cObjFeIni = cObjFeIni;
        this.cObjFeFin = cObjFeFin;
    }
    
     /**
      * Same ten arguments plus dObjNeto. This overload and the next differ only in the type of the
      * eleventh argument. A float, or an int such as 0 widened to float, selects this one. A
      * String or a null literal selects the next, since a float cannot be null.
      */
     public Objetivos(int iObjInd, String cObjTipo, String cObjArt, int iObjPre, String cObjDes, float dObjObjetivo, float dObjActual, float dObjPor, String cObjFeIni, String cObjFeFin, float dObjNeto) {
        this.iObjInd = iObjInd;
        this.cObjTipo = cObjTipo;
        this.cObjArt = cObjArt;
        this.iObjPre = iObjPre;
        this.cObjDes = cObjDes;
        this.dObjObjetivo = dObjObjetivo;
        this.dObjActual = dObjActual;
        this.dObjPor = dObjPor;
        this.cObjFeIni = cObjFeIni;
        this.cObjFeFin = cObjFeFin;
        this.dObjNeto = dObjNeto;
    }
     
    /**
     * Sets cFechaWork instead of dObjNeto, so no single constructor fills both; the setter must
     * supply the other.
     */
    public Objetivos(int iObjInd, String cObjTipo, String cObjArt, int iObjPre, String cObjDes, float dObjObjetivo, float dObjActual, float dObjPor, String cObjFeIni, String cObjFeFin, String cFechaWork) {
        this.iObjInd = iObjInd;
        this.cObjTipo = cObjTipo;
        this.cObjArt = cObjArt;
        this.iObjPre = iObjPre;
        this.cObjDes = cObjDes;
        this.dObjObjetivo = dObjObjetivo;
        this.dObjActual = dObjActual;
        this.dObjPor = dObjPor;
        this.cObjFeIni = cObjFeIni;
        this.cObjFeFin = cObjFeFin;
        this.cFechaWork = cFechaWork;
    }
    

    public void setiObjInd(int iObjInd) {
        this.iObjInd = iObjInd;
    }

    public String getcObjTipo() {
        return cObjTipo;
    }

    public void setcObjTipo(String cObjTipo) {
        this.cObjTipo = cObjTipo;
    }

    public int getiObjNivel() {
        return iObjNivel;
    }

    public void setiObjNivel(int iObjNivel) {
        this.iObjNivel = iObjNivel;
    }

    public String getcObjArt() {
        return cObjArt;
    }

    public void setcObjArt(String cObjArt) {
        this.cObjArt = cObjArt;
    }

    public int getiObjPre() {
        return iObjPre;
    }

    public void setiObjPre(int iObjPre) {
        this.iObjPre = iObjPre;
    }

    public int getiObjFam() {
        return iObjFam;
    }

    public void setiObjFam(int iObjFam) {
        this.iObjFam = iObjFam;
    }

    public int getiObjMar() {
        return iObjMar;
    }

    public void setiObjMar(int iObjMar) {
        this.iObjMar = iObjMar;
    }

    public int getiObjLP() {
        return iObjLP;
    }

    public void setiObjLP(int iObjLP) {
        this.iObjLP = iObjLP;
    }

    public String getcObjDes() {
        return cObjDes;
    }

    public void setcObjDes(String cObjDes) {
        this.cObjDes = cObjDes;
    }

    public float getdObjObjetivo() {
        return dObjObjetivo;
    }

    public void setdObjObjetivo(float dObjObjetivo) {
        this.dObjObjetivo = dObjObjetivo;
    }

    public float getdObjActual() {
        return dObjActual;
    }

    public void setdObjActual(float dObjActual) {
        this.dObjActual = dObjActual;
    }

    public float getdObjPor() {
        return dObjPor;
    }

    public void setdObjPor(float dObjPor) {
        this.dObjPor = dObjPor;
    }

    public String getcObjFeIni() {
        return cObjFeIni;
    }

    public void setcObjFeIni(String cObjFeIni) {
        this.cObjFeIni = cObjFeIni;
    }

    public String getcObjFeFin() {
        return cObjFeFin;
    }

    public void setcObjFeFin(String cObjFeFin) {
        this.cObjFeFin = cObjFeFin;
    }
    
    public String getcFechaWork() {
        return cFechaWork;
    }

    public void setcFechaWork(String cFechaWork) {
        this.cFechaWork = cFechaWork;
    }
    
    /**
     * dObjNeto is 0.0f unless the float eleven-argument constructor or the setter supplied it.
     */
    public float getdObjNeto() {
        return dObjNeto;
    }

    public void setdObjNeto(float dObjNeto) {
        this.dObjNeto = dObjNeto;
    }
}
