/*
 * Describes one image record with an int _idimg, four more int fields and three string fields,
 * built empty, from only fcArtImgFich, or from all eight values. Two getters turn a null string
 * into an empty one, while toString reads the raw fields, so the text form and the getters can
 * disagree on null.
 */
package quaritix.beans;

/**
 * Unlike the other beans alongside it, this class does not implement Serializable.
 */
public class ArtImg {

	private int _idimg;
	private String fcArtImgCod;
    private int fiArtImgPrese;
    private int fiArtImgFam;
    private int fiArtImgSubf;
    private int fiArtImgDiv;
    private String fcArtImgPredet;
    private String fcArtImgFich;

	public ArtImg(){

	}

	/**
	 * Only fcArtImgFich is set; the ints stay 0 and the other two strings stay null.
	 */
	public ArtImg (String fcArtImgFich){
		this.fcArtImgFich = fcArtImgFich;

	}

	public ArtImg(int _idimg, String fcArtImgCod, int fiArtImgPrese, int fiArtImgFam, int fiArtImgSubf, int fiArtImgDiv, String fcArtImgPredet, String fcArtImgFich) {

		this._idimg = _idimg;
		this.fcArtImgCod = fcArtImgCod;
		this.fiArtImgPrese = fiArtImgPrese;
		this.fiArtImgFam = fiArtImgFam;
		this.fiArtImgSubf = fiArtImgSubf;
		this.fiArtImgDiv = fiArtImgDiv;
		this.fcArtImgPredet = fcArtImgPredet;
		this.fcArtImgFich = fcArtImgFich;
	}

	public int get_idimg() {
		return _idimg;
	}

	public void set_idimg(int _idimg) {
		this._idimg = _idimg;
	}

	public String getFcArtImgCod() {
		return fcArtImgCod;
	}

	public void setFcArtImgCod(String fcArtImgCod) {
		this.fcArtImgCod = fcArtImgCod;
	}

	public int getFiArtImgPrese() {
		return fiArtImgPrese;
	}

	public void setFiArtImgPrese(int fiArtImgPrese) {
		this.fiArtImgPrese = fiArtImgPrese;
	}

	public int getFiArtImgFam() {
		return fiArtImgFam;
	}

	public void setFiArtImgFam(int fiArtImgFam) {
		this.fiArtImgFam = fiArtImgFam;
	}

	public int getFiArtImgSubf() {
		return fiArtImgSubf;
	}

	public void setFiArtImgSubf(int fiArtImgSubf) {
		this.fiArtImgSubf = fiArtImgSubf;
	}

	public int getFiArtImgDiv() {
		return fiArtImgDiv;
	}

	public void setFiArtImgDiv(int fiArtImgDiv) {
		this.fiArtImgDiv = fiArtImgDiv;
	}

	public String getFcArtImgPredet() {
		// Returns an empty string for a null field so callers can compare or concatenate without a
		// null check; a stored non-null value comes back unchanged.
		if (fcArtImgPredet==null)
			return "";
		else
			return fcArtImgPredet;
	}

	public void setFcArtImgPredet(String fcArtImgPredet) {
		this.fcArtImgPredet = fcArtImgPredet;
	}

	public String getFcArtImgFich() {
		if (fcArtImgFich==null)
			return "";
		else
			return fcArtImgFich;
	}

	public void setFcArtImgFich(String fcArtImgFich) {
		this.fcArtImgFich = fcArtImgFich;
	}

	@Override
	public String toString() {
		// Uses the fields directly, so new ArtImg("a.jpg") prints _id=0, fcArtImgCod=null and
		// fcArtImgPredet=null even though getFcArtImgPredet returns an empty string.
		return "ARTIMG [_id=" + _idimg + ", fcArtImgCod=" + fcArtImgCod
				+ ", fiArtImgPrese=" + fiArtImgPrese + ", fiArtImgFam=" + fiArtImgFam + ", fiArtImgSubf=" + fiArtImgSubf
				+ ", fiArtImgDiv=" + fiArtImgDiv + ", fcArtImgPredet=" + fcArtImgPredet + ", fcArtImgFich=" + fcArtImgFich
				+ "]";
	}
}
