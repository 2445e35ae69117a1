/*
 * Pairs an int code with a description string, with a getter and a setter for each.
 */
package quaritix.beans;

public class Secciones{
    private int fiSecCodigo;
    private String fcSecDescripcion;

    public Secciones() {
    }

    public Secciones(int fiSecCodigo, String fcSecDescripcion) {
        this.fiSecCodigo = fiSecCodigo;
        this.fcSecDescripcion = fcSecDescripcion;
    }

    public int getCodigo() {
        return fiSecCodigo;
    }

    public void setCodigo(int fiSecCodigo) {
        this.fiSecCodigo = fiSecCodigo;
    }

    public String getDescripcion() {
        return fcSecDescripcion;
    }

    public void setDescripcion(String fcSecDescripcion) {
        this.fcSecDescripcion = fcSecDescripcion;
   }
    
   /**
    * Returns only the description, so anything that prints this object shows just that text, and a
    * null description makes this return null.
    */
   @Override
    public String toString() {
        return fcSecDescripcion;
    }

}
