/*
 * Pairs an int code with a name String, set through either constructor or the setters, and shows
 * only the name when converted to text.
 */
package quaritix.beans;

public class Grupos {

	private int fiGruCodigo;          //GRUPO
	private String fcGruNombre;		  //NOMBRE DEL GRUPO
	
	public Grupos() {
	}

	public Grupos(int fiGruCodigo, String fcGruNombre) {
		this.fiGruCodigo = fiGruCodigo;
		this.fcGruNombre = fcGruNombre;
	}

	public int getCodigo() {
		return fiGruCodigo;
	}

	public void setCodigo(int fiGruCodigo) {
		this.fiGruCodigo = fiGruCodigo;
	}

	public String getNombre() {
		return fcGruNombre;
	}

	public void setNombre(String fcGruNombre) {
		this.fcGruNombre = fcGruNombre;
	}
	
	@Override
	public String toString() {
		// Returns the name alone, or null if it was never set.
		return fcGruNombre;
	}
	
}
