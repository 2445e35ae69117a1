/*
 * Holds an id, a client code, an int iDE and three strings as a mutable bean with plain accessors.
 */
package quaritix.beans;

/**
 * Does not implement Serializable, unlike Inventa or Mensajes, so Java serialization of an
 * instance throws NotSerializableException.
 */
public class Medios {
	 private int _id;
	 private String cCli;
	 private int iDE;
	 private String cMedio;
	 private String cModelo;
	 private String cNombre;
	 
	 public Medios() {
			
	 }

	public Medios(int _id, String cCli, int iDE, String cMedio, String cModelo, String cNombre) {
		this._id = _id;
		this.cCli = cCli;
		this.iDE = iDE;
		this.cMedio = cMedio;
		this.cModelo = cModelo;
		this.cNombre = cNombre;
	}

	/**
	 * Sets only the three strings; _id and iDE stay 0 and cCli stays null.
	 */
	public 	Medios(String cMedio, String cModelo, String cNombre) {
		this.cMedio = cMedio;
		this.cModelo = cModelo;
		this.cNombre = cNombre;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getcCli() {
		return cCli;
	}

	public void setcCli(String cCli) {
		this.cCli = cCli;
	}

	public int getiDE() {
		return iDE;
	}

	public void setiDE(int iDE) {
		this.iDE = iDE;
	}

	public String getcMedio() {
		return cMedio;
	}

	public void setcMedio(String cMedio) {
		this.cMedio = cMedio;
	}

	public String getcModelo() {
		return cModelo;
	}

	public void setcModelo(String cModelo) {
		this.cModelo = cModelo;
	}

	 public String getcNombre() {
			return cNombre;
	}

	public void setcNombre(String cNombre) {
			this.cNombre = cNombre;
		}

}
