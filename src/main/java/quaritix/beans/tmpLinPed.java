/*
 * Wraps exactly one tmpLinPedRow, which is exposed through getoLin and setoLin.
 */
package quaritix.beans;

import java.io.Serializable;

public class tmpLinPed implements Serializable	{
	
	private tmpLinPedRow tmpLinPedRow;
	
	/**
	 * The row may be null; it is stored as given.
	 */
	public tmpLinPed(tmpLinPedRow tmpLinPedRow) {
		super();
		this.tmpLinPedRow = tmpLinPedRow;
	}
	
	public tmpLinPedRow getoLin() {
		return tmpLinPedRow;
	}
	
	public void setoLin(tmpLinPedRow tmpLinPedRow) {
		this.tmpLinPedRow = tmpLinPedRow;
	}
	

}
