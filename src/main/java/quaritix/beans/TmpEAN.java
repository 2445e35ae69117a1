/*
 * Holds one record of 15 values as a mutable bean, mostly Strings plus one int and one boolean. It
 * can be built empty and filled through setters, or filled at once through the 15-argument
 * constructor. No method reads one field to derive another, and no setter checks or converts its
 * value.
 */
package quaritix.beans;

public class TmpEAN
{

    private String EANArt;
    private int EANPress;
    private String EANBarr;
    private String EANCan;
    private String EANUnd;
    private String EANTrz;
    private String EANObli;
    private String EANPide;
    private String EANLote;
    private String EANFcad;
    private String EANFcon;
    private String EANFenv;
    private String EANFfab;
    /**
     * The only boolean field: it is false after the no-argument constructor and is read through
     * isEANPeso, not through a get method.
     */
    private boolean EANPeso;
    private String EANAgru;


    /**
     * Leaves all thirteen String fields null, EANPress at 0 and EANPeso false until setters are
     * called.
     */
    public TmpEAN()
    {

    }

    /**
     * Arguments are positional: thirteen of the fifteen are Strings in mixed order, so two swapped
     * values still compile. Each value is stored as passed, including nulls.
     */
    public TmpEAN(String EANArt, int EANPress, String EANBarr, String EANCan, String EANUnd, String EANTrz,
            String EANObli, String EANPide, String EANLote, String EANFcad, String EANFcon, String EANFenv,
            String EANFfab, boolean EANPeso, String EANAgru)
    {
        this.EANArt = EANArt;
        this.EANPress = EANPress;
        this.EANBarr = EANBarr;
        this.EANCan = EANCan;
        this.EANUnd = EANUnd;
        this.EANTrz = EANTrz;
        this.EANObli = EANObli;
        this.EANPide = EANPide;
        this.EANLote = EANLote;
        this.EANFcad = EANFcad;
        this.EANFcon = EANFcon;
        this.EANFenv = EANFenv;
        this.EANFfab = EANFfab;
        this.EANPeso = EANPeso;
        this.EANAgru = EANAgru;
    }


    public String getEANArt()
    {
        return EANArt;
    }

    public void setEANArt(String EANArt)
    {
        this.EANArt = EANArt;
    }

    public int getEANPress()
    {
        return EANPress;
    }

    public void setEANPress(int EANPress)
    {
        this.EANPress = EANPress;
    }

    public String getEANBarr()
    {
        return EANBarr;
    }

    public void setEANBarr(String EANBarr)
    {
        this.EANBarr = EANBarr;
    }

    /**
     * EANCan is kept as a String, so any numeric use needs parsing by the caller; nothing here
     * converts or checks it.
     */
    public String getEANCan()
    {
        return EANCan;
    }

    public void setEANCan(String EANCan)
    {
        this.EANCan = EANCan;
    }

    public String getEANUnd()
    {
        return EANUnd;
    }

    public void setEANUnd(String EANUnd)
    {
        this.EANUnd = EANUnd;
    }

    public String getEANTrz()
    {
        return EANTrz;
    }

    public void setEANTrz(String EANTrz)
    {
        this.EANTrz = EANTrz;
    }

    public String getEANObli()
    {
        return EANObli;
    }

    public void setEANObli(String EANObli)
    {
        this.EANObli = EANObli;
    }

    public String getEANPide()
    {
        return EANPide;
    }

    public void setEANPide(String EANPide)
    {
        this.EANPide = EANPide;
    }

    public String getEANLote()
    {
        return EANLote;
    }

    public void setEANLote(String EANLote)
    {
        this.EANLote = EANLote;
    }

    public String getEANFcad()
    {
        return EANFcad;
    }

    public void setEANFcad(String EANFcad)
    {
        this.EANFcad = EANFcad;
    }

    public String getEANFcon()
    {
        return EANFcon;
    }

    public void setEANFcon(String EANFcon)
    {
        this.EANFcon = EANFcon;
    }

    public String getEANFenv()
    {
        return EANFenv;
    }

    public void setEANFenv(String EANFenv)
    {
        this.EANFenv = EANFenv;
    }

    public String getEANFfab()
    {
        return EANFfab;
    }

    public void setEANFfab(String EANFfab)
    {
        this.EANFfab = EANFfab;
    }

    public boolean isEANPeso()
    {
        return EANPeso;
    }

    public void setEANPeso(boolean EANPeso)
    {
        this.EANPeso = EANPeso;
    }

    public String getEANAgru()
    {
        return EANAgru;
    }

    public void setEANAgru(String EANAgru)
    {
        this.EANAgru = EANAgru;
    }
}
