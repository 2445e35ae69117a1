/*
 * Holds one entry of an int index, an identifying String, a date String and a float amount, with
 * plain accessors.
 */
package quaritix.beans;

public class TmpPagares 
{
	private static final long serialVersionUID = 1L;

    private int iInd;
    private String cPagare;
    private String cFec;
    /**
     * The amount is a float. For example, 1234.56f is stored as about 1234.5600586, so round when
     * totalling.
     */
    private float dImp;


	public TmpPagares(){ } // Constructor vacío.


	//Constructor
    public TmpPagares(int iInd, String cPagare, String cFec, float dImp) 
    {
         this.iInd = iInd;
         this.cPagare = cPagare;
         this.cFec = cFec;
         this.dImp = dImp;
    }


	public int getiInd() {
		return iInd;
	}


	public void setiInd(int iInd) {
		this.iInd = iInd;
	}


	public String getcPagare() {
		return cPagare;
	}


	public void setcPagare(String cPagare) {
		this.cPagare = cPagare;
	}


	public String getcFec() {
		return cFec;
	}


	public void setcFec(String cFec) {
		this.cFec = cFec;
	}


	public float getdImp() {
		return dImp;
	}


	public void setdImp(float dImp) {
		this.dImp = dImp;
	}
}
