/*
 * Holds one record of 20 values as a mutable bean, mostly Strings with one float and five ints. It
 * can be built empty and filled through setters, or filled at once by the 20-argument constructor.
 * Every field has a plain getter and setter, and no method reads one field to compute or check
 * another.
 */
package quaritix.beans;

public class TmpINV
{

    private String INVArt;
    private int INVPress;
    private String INVDes;
    private String INVRes;
    /**
     * INVCan is a String while INVCanAgru and INVDeciCan are ints, so numeric work on INVCan needs
     * parsing by the caller.
     */
    private String INVCan;
    private String INVUnd;
    private String INVAgru;
    private String INVResto;
    private String INVTari;
    private String INVImp;
    private String INVTrz;
    private String INVCampos;
    private String INVTip;
    private String INVNeg;
    /**
     * Kept separately from the String INVResto; neither setter updates the other field, so they
     * can disagree if only one is changed.
     */
    private float INVdResto;
    private int INVCanAgru;
    private int INVDeciCan;
    private String INVNomAgru;
    private int INVRecarga;
    private int INVLineaReca;


    /**
     * Leaves all String fields null, INVdResto at 0.0 and every int field at 0 until setters are
     * called.
     */
    public TmpINV()
    {

    }

    /**
     * Arguments are positional and stored without checks. Fourteen are Strings, twelve of them in
     * a row from INVDes to INVNeg, so swapped values still compile.
     */
    public TmpINV(String INVArt, int INVPress, String INVDes, String INVRes, String INVCan, String INVUnd, String INVAgru, String INVResto, String INVTari, String INVImp, String INVTrz, String INVCampos, String INVTip, String INVNeg, float INVdResto, int INVCanAgru, int INVDeciCan, String INVNomAgru, int INVRecarga, int INVLineaReca)
    {
        this.INVArt = INVArt;
        this.INVPress = INVPress;
        this.INVDes = INVDes;
        this.INVRes = INVRes;
        this.INVCan = INVCan;
        this.INVUnd = INVUnd;
        this.INVAgru = INVAgru;
        this.INVResto = INVResto;
        this.INVTari = INVTari;
        this.INVImp = INVImp;
        this.INVTrz = INVTrz;
        this.INVCampos = INVCampos;
        this.INVTip = INVTip;
        this.INVNeg = INVNeg;
        this.INVdResto = INVdResto;
        this.INVCanAgru = INVCanAgru;
        this.INVDeciCan = INVDeciCan;
        this.INVNomAgru = INVNomAgru;
        this.INVRecarga = INVRecarga;
        this.INVLineaReca = INVLineaReca;
    }


    public String getINVArt()
    {
        return INVArt;
    }

    public void setINVArt(String INVArt)
    {
        this.INVArt = INVArt;
    }

    public int getINVPress()
    {
        return INVPress;
    }

    public void setINVPress(int INVPress)
    {
        this.INVPress = INVPress;
    }

    public String getINVDes()
    {
        return INVDes;
    }

    public void setINVDes(String INVDes)
    {
        this.INVDes = INVDes;
    }

    public String getINVRes()
    {
        return INVRes;
    }

    public void setINVRes(String INVRes)
    {
        this.INVRes = INVRes;
    }

    public String getINVCan()
    {
        return INVCan;
    }

    public void setINVCan(String INVCan)
    {
        this.INVCan = INVCan;
    }

    public String getINVUnd()
    {
        return INVUnd;
    }

    public void setINVUnd(String INVUnd)
    {
        this.INVUnd = INVUnd;
    }

    public String getINVAgru()
    {
        return INVAgru;
    }

    public void setINVAgru(String INVAgru)
    {
        this.INVAgru = INVAgru;
    }

    public String getINVResto()
    {
        return INVResto;
    }

    /**
     * Changes only INVResto; INVdResto keeps its old value unless setINVdResto is also called.
     */
    public void setINVResto(String INVResto)
    {
        this.INVResto = INVResto;
    }

    public String getINVTari()
    {
        return INVTari;
    }

    public void setINVTari(String INVTari)
    {
        this.INVTari = INVTari;
    }

    public String getINVImp()
    {
        return INVImp;
    }

    public void setINVImp(String INVImp)
    {
        this.INVImp = INVImp;
    }

    public String getINVTrz()
    {
        return INVTrz;
    }

    public void setINVTrz(String INVTrz)
    {
        this.INVTrz = INVTrz;
    }

    public String getINVCampos()
    {
        return INVCampos;
    }

    public void setINVCampos(String INVCampos)
    {
        this.INVCampos = INVCampos;
    }

    public String getINVTip()
    {
        return INVTip;
    }

    public void setINVTip(String INVTip)
    {
        this.INVTip = INVTip;
    }

    public String getINVNeg()
    {
        return INVNeg;
    }

    public void setINVNeg(String INVNeg)
    {
        this.INVNeg = INVNeg;
    }

    public float getINVdResto()
    {
        return INVdResto;
    }

    public void setINVdResto(float INVdResto)
    {
        this.INVdResto = INVdResto;
    }

    public int getINVCanAgru()
    {
        return INVCanAgru;
    }

    public void setINVCanAgru(int INVCanAgru)
    {
        this.INVCanAgru = INVCanAgru;
    }

    public int getINVDeciCan()
    {
        return INVDeciCan;
    }

    public void setINVDeciCan(int INVDeciCan)
    {
        this.INVDeciCan = INVDeciCan;
    }

    public String getINVNomAgru()
    {
        return INVNomAgru;
    }

    public void setINVNomAgru(String INVNomAgru)
    {
        this.INVNomAgru = INVNomAgru;
    }

    public int getINVRecarga()
    {
        return INVRecarga;
    }

    public void setINVRecarga(int INVRecarga)
    {
        this.INVRecarga = INVRecarga;
    }

    public int getINVLineaReca()
    {
        return INVLineaReca;
    }

    public void setINVLineaReca(int INVLineaReca)
    {
        this.INVLineaReca = INVLineaReca;
    }


}
