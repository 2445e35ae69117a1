/*
 * Holds three of the fields also found in Series (_id, cSerie, dConta) and is Serializable. Its
 * accessors keep the field prefix, as getcSerie and getdConta, so callers that use Series-style
 * names such as getSerie will not find them here.
 */
package quaritix.beans;

import java.io.Serializable;

public class SeriesPlus implements Serializable{
	
    /**
     * Para evitar errores de serialización
     */
	private static final long serialVersionUID = 1L;
	
	private int _id;
	private String cSerie;
	private float dConta;
	
	public SeriesPlus() {
	}
	
	public SeriesPlus(int id, String cSerie, float dConta) {
		super();
		this._id = id;
		this.cSerie = cSerie;
		this.dConta = dConta;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int id) {
		this._id = id;
	}

	public String getcSerie() {
		return cSerie;
	}

	public void setcSerie(String cSerie) {
		this.cSerie = cSerie;
	}

	public float getdConta() {
		return dConta;
	}

	public void setdConta(float dConta) {
		this.dConta = dConta;
	}
}
