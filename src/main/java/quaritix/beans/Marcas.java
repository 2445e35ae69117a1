/*
 * Pairs an int code with a description; toString returns just the description, so any text
 * rendering of the object shows only that.
 */
package quaritix.beans;

public class Marcas {

    private int fiMarCodigo;
    private String fiMarDescripcion;

    public Marcas() {
    	
    }
    
	public Marcas(int fiMarCodigo, String fiMarDescripcion) {
		super();
		this.fiMarCodigo = fiMarCodigo;
		this.fiMarDescripcion = fiMarDescripcion;
	}

	// getters y setters
	
	public int getCodigo() {
		return fiMarCodigo;
	}

	public void setCodigo(int i) {
		this.fiMarCodigo = i;
	}
	
	public String getDescripcion() {
		return fiMarDescripcion;
	}

	public void setDescripcion(String fiMarDescripcion) {
		this.fiMarDescripcion = fiMarDescripcion;
	}
	
	/**
	 * Returns null if no description was ever set.
	 */
	@Override
	public String toString() {
		return fiMarDescripcion;
	}
}
