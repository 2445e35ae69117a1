/*
 * A serializable triple of an int, a string and another int. One accessor pair is named
 * differently from its field.
 */
package quaritix.beans;

import java.io.Serializable;

public class tmpLinPedRow implements Serializable	{

	private int tmpiAlb;
	private String tmpcAlbSer;
	private int tmpialbCen;

	public tmpLinPedRow(int tmpiAlb, String tmpcAlbSer,
			int tmpialbCen) {
		super();
		this.tmpiAlb = tmpiAlb;
		this.tmpcAlbSer = tmpcAlbSer;
		this.tmpialbCen = tmpialbCen;
	}
	
	/**
	 * getTmpiAlbEje and setTmpiAlbEje read and write tmpiAlb, even though the accessor name has an
	 * extra suffix.
	 */
	public int getTmpiAlbEje() {
		return tmpiAlb;
	}
	public void setTmpiAlbEje(int tmpiAlb) {
		this.tmpiAlb = tmpiAlb;
	}
	
	public String getTmpcAlbSer() {
		return tmpcAlbSer;
	}
	public void setTmpcAlbSer(String tmpcAlbSer) {
		this.tmpcAlbSer = tmpcAlbSer;
	}
	
	
	public int getTmpialbCen() {
		return tmpialbCen;
	}
	public void setTmpialbCen(int tmpialbCen) {
		this.tmpialbCen = tmpialbCen;
	}

}
