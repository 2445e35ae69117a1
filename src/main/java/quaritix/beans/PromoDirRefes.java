/*
 * Holds six values that the only constructor sets together and that getter and setter pairs
 * expose. Accessor names keep each field's lower-case prefix, so cReferencia is reached through
 * getcReferencia.
 */
package quaritix.beans;

import java.io.Serializable;

/**
 * Without an explicit serialVersionUID, the JVM derives one from the class shape, so adding,
 * removing or retyping a field makes earlier serialized instances fail to deserialize.
 */
public class PromoDirRefes implements Serializable {

    private int i_Ind;
    private String cReferencia;
    private String cDescripcion;
    /**
     * dExterna is a float, so it holds about seven significant digits.
     */
    private float dExterna;
    private String cDeFecha;
    private String cHaFecha;

    /**
     * All six values are required and stored unchecked, nulls included.
     */
    public PromoDirRefes(int i_Ind, String cReferencia, String cDescripcion, float dExterna, String cDeFecha, String cHaFecha) {
        this.i_Ind = i_Ind;
        this.cReferencia = cReferencia;
        this.cDescripcion = cDescripcion;
        this.dExterna = dExterna;
        this.cDeFecha = cDeFecha;
        this.cHaFecha = cHaFecha;
    }

    public int getI_Ind() {
        return i_Ind;
    }

    public void setI_Ind(int i_Ind) {
        this.i_Ind = i_Ind;
    }

    public String getcReferencia() {
        return cReferencia;
    }

    public void setcReferencia(String cReferencia) {
        this.cReferencia = cReferencia;
    }

    public String getcDescripcion() {
        return cDescripcion;
    }

    public void setcDescripcion(String cDescripcion) {
        this.cDescripcion = cDescripcion;
    }

    public float getdExterna() {
        return dExterna;
    }

    public void setdExterna(float dExterna) {
        this.dExterna = dExterna;
    }

    public String getcDeFecha() {
        return cDeFecha;
    }

    public void setcDeFecha(String cDeFecha) {
        this.cDeFecha = cDeFecha;
    }

    public String getcHaFecha() {
        return cHaFecha;
    }

    public void setcHaFecha(String cHaFecha) {
        this.cHaFecha = cHaFecha;
    }
}
