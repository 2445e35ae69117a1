/*
 * Holds four values that are set together when the object is built: an int group code, two strings
 * and a float amount. Each has a getter and a setter. The class is Serializable and has no
 * no-argument constructor, so every instance starts with all four values supplied.
 */
package quaritix.beans;

import java.io.Serializable;

public class Residuos implements Serializable{
    /**
     * Para evitar errores de serialización
     */
	private static final long serialVersionUID = 1L;
	private int iGrupo;
	private String cNombre;
	private String cTipo;
	/**
	 * Stored as a float, so it is exact only to about seven significant digits; for example
	 * 16777217 is held as 16777216.
	 */
	private float dImporte;

    public Residuos(int iGrupo, String cNombre, String cTipo, float dImporte) {
            this.iGrupo = iGrupo;
            this.cNombre = cNombre;
            this.cTipo = cTipo;
            this.dImporte = dImporte;
    }

    public int getGrupo() {
            return iGrupo;
    }

    public void setGrupo(int iGrupo) {
            this.iGrupo = iGrupo;
    }
    
    public String getNombre() {
            return cNombre;
    }

    public void setNombre(String cNombre) {
            this.cNombre = cNombre;
    }

    public String getTipo() {
            return cTipo;
    }

    public void setTipo(String cTipo) {
            this.cTipo = cTipo;
    }

    public float getImporte() {
            return dImporte;
    }

    public void setImporte(float dImporte) {
            this.dImporte = dImporte;
    }
}
