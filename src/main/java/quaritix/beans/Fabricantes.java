/*
 * Pairs an int code with a name and shows as that name when converted to a string; toString
 * returns null if no name was set.
 */
package quaritix.beans;

public class Fabricantes {
	private int		fiFabCodigo;
	private String	fcFabNombre;

	public Fabricantes()
	{}
	
	public Fabricantes( int fiFabCodigo, String fcFabNombre){
	
		this.fiFabCodigo = fiFabCodigo;
		this.fcFabNombre = fcFabNombre;
	}
	public int getCodigo() {
		return fiFabCodigo;
	}
	public void setCodigo(int codigo) {
		fiFabCodigo = codigo;
	}
	public String getNombre() {
		return fcFabNombre;
	}
	public void setNombre(String nombre) {
		fcFabNombre = nombre;
	}

	@Override
	public String toString(){
		return fcFabNombre;
	}
}
