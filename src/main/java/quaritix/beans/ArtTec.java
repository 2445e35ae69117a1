/*
 * Holds one record in a plain mutable object: an id, a code, a description, four int codes (three
 * of them with a string name beside them), and two more strings. Two constructors fill either the
 * codes alone or the codes with the description and the three names. Every other change goes
 * through setters, and the getters drop the fi/fc prefix. Nothing is checked or defaulted, so
 * unset strings read back as null and unset ints as 0, and toString renders the whole state as one
 * line.
 */
package quaritix.beans;

public class ArtTec {
	private int 	_idImt;
	private int     fiArtImtPrese;  
	private int     fiArtImtFam;
	private String  fcArtImtFamNom; 
	private int     fiArtImtSubf;
	private String  fcArtImtSubfNom;
    private int     fiArtImtDiv;
    private String  fcArtImtDivNom;
    private String fcArtImtPredet;
    private String fcArtImtFich;
    private String fcArtImtCod;
    private String fcArtImtDes;
	
	/**
	 * Leaves every int at 0 and every string null, so the object can be filled field by field
	 * through the setters.
	 */
	public ArtTec() {
	}

	/**
	 * Leaves fcArtImtDes and the three ...Nom strings null, so callers that need the description
	 * or names must use the longer constructor or set them afterwards.
	 */
	public ArtTec(int _idImt, String fcArtImtCod, int fiArtImtPress, int fiArtImtFam, int fiArtImtSubf,    
			      int fiArtImtDiv, String fcArtImtPredet, String fcArtImtFich) {
		this._idImt = _idImt;
		this.fcArtImtCod = fcArtImtCod;
		this.fiArtImtPrese = fiArtImtPress;
		this.fiArtImtFam = fiArtImtFam;
		this.fiArtImtSubf = fiArtImtSubf;
		this.fiArtImtDiv = fiArtImtDiv;
		this.fcArtImtPredet = fcArtImtPredet;
		this.fcArtImtFich = fcArtImtFich;
	}

	/**
	 * Each code is followed by its name (fam, famNom, subf, subfNom, div, divNom), which differs
	 * from the field declaration order, so positional calls must follow this parameter list rather
	 * than the fields.
	 */
	public ArtTec(int _idImt, String fcImtCod, int fiImtPres, String fcImtDes, int fiImtFam, 
				  String fcImtFamNom, int fiImtSubf, String fcImtSubfNom, int fiImtDiv, String fcImtDivNom, 
				  String fcImtPredet, String fcImtFich ) {
		this._idImt = _idImt;
		this.fcArtImtCod = fcImtCod;
		this.fiArtImtPrese = fiImtPres;
		this.fiArtImtFam = fiImtFam;
		this.fiArtImtSubf = fiImtSubf;
		this.fiArtImtDiv = fiImtDiv;
		this.fcArtImtPredet = fcImtPredet;
		this.fcArtImtFich = fcImtFich;
		this.fcArtImtDes = fcImtDes;
		this.fcArtImtFamNom = fcImtFamNom;
		this.fcArtImtSubfNom = fcImtSubfNom;
		this.fcArtImtDivNom = fcImtDivNom;
	}
	
     public int get_idImt() {
		return _idImt;
	}

	public void set_idImt(int _idImt) {
		this._idImt = _idImt;
	}
	
	public String getArtImtCod() {
		return fcArtImtCod;
	}

	public void setArtImtCod(String fcArtImtCod) {
		this.fcArtImtCod = fcArtImtCod;
	}

	public String getArtImtDes() {
		return fcArtImtDes;
	}

	public void setArtImtDes(String fcArtImtDes) {
		this.fcArtImtDes = fcArtImtDes;
	}

	public int getArtImtPrese() {
		return fiArtImtPrese;
	}

	public void setArtImtPrese(int fiArtImtPrese) {
		this.fiArtImtPrese = fiArtImtPrese;
	}

	public int getArtImtFam() {
		return fiArtImtFam;
	}

	public void setArtImtFam(int fiArtImtFam) {
		this.fiArtImtFam = fiArtImtFam;
	}

	public String getArtImtFamNom() { return fcArtImtFamNom; }

	public void setArtImtFamNom(String fcArtImtFamNom) {
		this.fcArtImtFamNom = fcArtImtFamNom;
	}

	public int getArtImtSubf() {
		return fiArtImtSubf;
	}

	public void setArtImtSubf(int fiArtImtSubf) {
		this.fiArtImtSubf = fiArtImtSubf;
	}

	public String getArtImtSubfNom() {
		return fcArtImtSubfNom;
	}

	public void setArtImtSubfNom(String fcArtImtSubfNom) {
		this.fcArtImtSubfNom = fcArtImtSubfNom;
	}

	public int getArtImtDiv() { return fiArtImtDiv; }

	public void setArtImtDiv(int fiArtImtDiv) { this.fiArtImtDiv = fiArtImtDiv; }

	public String getArtImtDivNom() {
		return fcArtImtDivNom;
	}

	public void setArtImtDivNom(String fcArtImtDivNom) {
		this.fcArtImtDivNom = fcArtImtDivNom;
	}

	public String getArtImtPredet() {
		return fcArtImtPredet;
	}

	public void setArtImtPredet(String fcArtImtPredet) {
		this.fcArtImtPredet = fcArtImtPredet;
	}

	public String getArtImtFich() {
		return fcArtImtFich;
	}

	public void setArtImtFich(String fcArtImtFich) {
		this.fcArtImtFich = fcArtImtFich;
	}

     
     @Override
     public String toString() {
          // Null strings appear as the text "null". The order here (id, code, description, then
          // the code/name pairs) differs from both constructors' argument order.
          return "ARTTEC [_id=" + _idImt + ", fcArtImtCod=" + fcArtImtCod + ", fcArtImtDes=" + fcArtImtDes 
        		 + ", fiArtImtPrese=" + fiArtImtPrese
        		 + ", fiArtImtFam=" + fiArtImtFam + ", fcArtImtFamNom=" + fcArtImtFamNom 
        		 + ", fiArtImtSubf=" + fiArtImtSubf + ", fcArtImtSubfNom=" + fcArtImtSubfNom
        		 + ", fiArtImtDiv=" + fiArtImtDiv + ", fcArtImtDivNom=" + fcArtImtDivNom 
        		 + ", fcArtImtPredet=" + fcArtImtPredet + ", fcArtImtFich=" + fcArtImtFich + "]";
     }	
}
