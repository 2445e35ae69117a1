/*
 * Carries a client's monthly sales and promotion figures as read-only floats: each constructor
 * stores one group of values, and the getters return them unchanged, with no setters, totals or
 * conversions. Which group a bean holds depends only on the constructor used. Every field outside
 * that group keeps its default, null for text and 0 for numbers, so a getter from another group
 * returns 0 rather than failing. Any sum, difference or percentage shown on screen has to be
 * computed by the reader from these values.
 */
package quaritix.beans;

import java.io.Serializable;

/**
 * Monthly sales and gift (promotion) figures of a client, as pWSVentasRegalos returns them and as
 * FrmInfoVenCli lays them out. V = sales, PI = internal promotions, PE = external promotions; the
 * Ant* fields are the previous year, the *MM fields the previous year's month-to-date figure.
 * The four constructors fill different groups: a sales row (iID and the V months), a gifts row
 * (key, name and the PI/PE months), a month summary row (cMES and six totals) and a gifts detail
 * row (key, name, cMES and the external promotion pair).
 */
public class InfoCli implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All four constructors take iID, and it is the only field set on every bean.
     */
    private int iID;
    /**
     * Key and name are filled only by the gifts row and gifts detail constructors; on sales and
     * month summary beans, getcKEy and getcNom return null.
     */
    private String cKEy;
    private String cNom;
    /**
     * The month label is kept as text and set only by the two constructors that take it; sales and
     * gifts rows leave it null.
     */
    private String cMES;
    /**
     * The six totals here are set by the month summary constructor, and the external pair also by
     * the gifts detail one; those two never set the monthly fields below, so on their beans every
     * month getter returns 0.
     */
    private float dVentas;
    private float dVentasAnt;
    private float dPromInt;
    private float dPromIntAnt;
    private float dPromEx;
    /**
     * Named dPromExtAnt while its current-year partner is dPromEx; the getters follow the same
     * spelling, getPromEx and getPromExtAnt.
     */
    private float dPromExtAnt;
    private float dAntVEnero;
    private float dAntVFebrero;
    private float dAntVMarzo;
    private float dAntVAbril;
    private float dAntVMayo;
    private float dAntVJunio;
    private float dAntVJulio;
    private float dAntVAgosto;
    private float dAntVSeptiembre;
    private float dAntVOctubre;
    private float dAntVNoviembre;
    private float dAntVDiciembre;
    /**
     * Previous-year month-to-date sales; there is no current-year counterpart field, and the same
     * holds for the PI and PE promotions, where only dAntPIMM and dAntPEMM exist.
     */
    private float dAntVMM;
    private float dVEnero;
    private float dVFebrero;
    private float dVMarzo;
    private float dVAbril;
    private float dVMayo;
    private float dVJunio;
    private float dVJulio;
    private float dVAgosto;
    private float dVSeptiembre;
    private float dVOctubre;
    private float dVNoviembre;
    private float dVDiciembre;
    /**
     * Only the gifts row constructor fills the promotion months; a sales row bean returns 0 for
     * all of them.
     */
    private float dPIEnero;
    private float dPIFebrero;
    private float dPIMarzo;
    private float dPIAbril;
    private float dPIMayo;
    private float dPIJunio;
    private float dPIJulio;
    private float dPIAgosto;
    private float dPISeptiembre;
    private float dPIOctubre;
    private float dPINoviembre;
    private float dPIDiciembre;
    private float dAntPIEnero;
    private float dAntPIFebrero;
    private float dAntPIMarzo;
    private float dAntPIAbril;
    private float dAntPIMayo;
    private float dAntPIJunio;
    private float dAntPIJulio;
    private float dAntPIAgosto;
    private float dAntPISeptiembre;
    private float dAntPIOctubre;
    private float dAntPINoviembre;
    private float dAntPIDiciembre;
    private float dAntPIMM;
    private float dPEEnero;
    private float dPEFebrero;
    private float dPEMarzo;
    private float dPEAbril;
    private float dPEMayo;
    private float dPEJunio;
    private float dPEJulio;
    private float dPEAgosto;
    private float dPESeptiembre;
    private float dPEOctubre;
    private float dPENoviembre;
    private float dPEDiciembre;
    private float dAntPEEnero;
    private float dAntPEFebrero;
    private float dAntPEMarzo;
    private float dAntPEAbril;
    private float dAntPEMayo;
    private float dAntPEJunio;
    private float dAntPEJulio;
    private float dAntPEAgosto;
    private float dAntPESeptiembre;
    private float dAntPEOctubre;
    private float dAntPENoviembre;
    private float dAntPEDiciembre;
    private float dAntPEMM;

    /**
     * Sales row: argument order is the twelve previous-year months, then dAntVMM, then the twelve
     * current-year months. Previous year comes first, the opposite of the gifts row constructor
     * below. All twenty-five are float, so a misplaced argument compiles and shifts values between
     * months or years.
     */
    public InfoCli(int iID, float dAntVEnero, float dAntVFebrero, float dAntVMarzo, float dAntVAbril, float dAntVMayo, float dAntVJunio, float dAntVJulio, float dAntVAgosto, float dAntVSeptiembre, float dAntVOctubre, float dAntVNoviembre, float dAntVDiciembre, float dAntVMM, float dVEnero, float dVFebrero, float dVMarzo, float dVAbril, float dVMayo, float dVJunio, float dVJulio, float dVAgosto, float dVSeptiembre, float dVOctubre, float dVNoviembre, float dVDiciembre) {
        this.iID = iID;
        this.dAntVEnero = dAntVEnero;
        this.dAntVFebrero = dAntVFebrero;
        this.dAntVMarzo = dAntVMarzo;
        this.dAntVAbril = dAntVAbril;
        this.dAntVMayo = dAntVMayo;
        this.dAntVJunio = dAntVJunio;
        this.dAntVJulio = dAntVJulio;
        this.dAntVAgosto = dAntVAgosto;
        this.dAntVSeptiembre = dAntVSeptiembre;
        this.dAntVOctubre = dAntVOctubre;
        this.dAntVNoviembre = dAntVNoviembre;
        this.dAntVDiciembre = dAntVDiciembre;
        this.dAntVMM = dAntVMM;
        this.dVEnero = dVEnero;
        this.dVFebrero = dVFebrero;
        this.dVMarzo = dVMarzo;
        this.dVAbril = dVAbril;
        this.dVMayo = dVMayo;
        this.dVJunio = dVJunio;
        this.dVJulio = dVJulio;
        this.dVAgosto = dVAgosto;
        this.dVSeptiembre = dVSeptiembre;
        this.dVOctubre = dVOctubre;
        this.dVNoviembre = dVNoviembre;
        this.dVDiciembre = dVDiciembre;
    }

    /**
     * Gifts row: argument order is twelve current PI months, twelve previous PI months, dAntPIMM,
     * then the same for PE, current year first in each block. Fifty floats follow the three
     * leading values, so an off-by-one compiles and shifts every later month by one, putting, for
     * example, the January value into February.
     */
    public InfoCli(int iID, String cKEy, String cNom, float dPIEnero, float dPIFebrero, float dPIMarzo, float dPIAbril, float dPIMayo, float dPIJunio, float dPIJulio, float dPIAgosto, float dPISeptiembre, float dPIOctubre, float dPINoviembre, float dPIDiciembre, float dAntPIEnero, float dAntPIFebrero, float dAntPIMarzo, float dAntPIAbril, float dAntPIMayo, float dAntPIJunio, float dAntPIJulio, float dAntPIAgosto, float dAntPISeptiembre, float dAntPIOctubre, float dAntPINoviembre, float dAntPIDiciembre, float dAntPIMM, float dPEEnero, float dPEFebrero, float dPEMarzo, float dPEAbril, float dPEMayo, float dPEJunio, float dPEJulio, float dPEAgosto, float dPESeptiembre, float dPEOctubre, float dPENoviembre, float dPEDiciembre, float dAntPEEnero, float dAntPEFebrero, float dAntPEMarzo, float dAntPEAbril, float dAntPEMayo, float dAntPEJunio, float dAntPEJulio, float dAntPEAgosto, float dAntPESeptiembre, float dAntPEOctubre, float dAntPENoviembre, float dAntPEDiciembre, float dAntPEMM) {
        this.iID = iID;
        this.cKEy = cKEy;
        this.cNom = cNom;
        this.dPIEnero = dPIEnero;
        this.dPIFebrero = dPIFebrero;
        this.dPIMarzo = dPIMarzo;
        this.dPIAbril = dPIAbril;
        this.dPIMayo = dPIMayo;
        this.dPIJunio = dPIJunio;
        this.dPIJulio = dPIJulio;
        this.dPIAgosto = dPIAgosto;
        this.dPISeptiembre = dPISeptiembre;
        this.dPIOctubre = dPIOctubre;
        this.dPINoviembre = dPINoviembre;
        this.dPIDiciembre = dPIDiciembre;
        this.dAntPIEnero = dAntPIEnero;
        this.dAntPIFebrero = dAntPIFebrero;
        this.dAntPIMarzo = dAntPIMarzo;
        this.dAntPIAbril = dAntPIAbril;
        this.dAntPIMayo = dAntPIMayo;
        this.dAntPIJunio = dAntPIJunio;
        this.dAntPIJulio = dAntPIJulio;
        this.dAntPIAgosto = dAntPIAgosto;
        this.dAntPISeptiembre = dAntPISeptiembre;
        this.dAntPIOctubre = dAntPIOctubre;
        this.dAntPINoviembre = dAntPINoviembre;
        this.dAntPIDiciembre = dAntPIDiciembre;
        this.dAntPIMM = dAntPIMM;
        this.dPEEnero = dPEEnero;
        this.dPEFebrero = dPEFebrero;
        this.dPEMarzo = dPEMarzo;
        this.dPEAbril = dPEAbril;
        this.dPEMayo = dPEMayo;
        this.dPEJunio = dPEJunio;
        this.dPEJulio = dPEJulio;
        this.dPEAgosto = dPEAgosto;
        this.dPESeptiembre = dPESeptiembre;
        this.dPEOctubre = dPEOctubre;
        this.dPENoviembre = dPENoviembre;
        this.dPEDiciembre = dPEDiciembre;
        this.dAntPEEnero = dAntPEEnero;
        this.dAntPEFebrero = dAntPEFebrero;
        this.dAntPEMarzo = dAntPEMarzo;
        this.dAntPEAbril = dAntPEAbril;
        this.dAntPEMayo = dAntPEMayo;
        this.dAntPEJunio = dAntPEJunio;
        this.dAntPEJulio = dAntPEJulio;
        this.dAntPEAgosto = dAntPEAgosto;
        this.dAntPESeptiembre = dAntPESeptiembre;
        this.dAntPEOctubre = dAntPEOctubre;
        this.dAntPENoviembre = dAntPENoviembre;
        this.dAntPEDiciembre = dAntPEDiciembre;
        this.dAntPEMM = dAntPEMM;
    }

    /**
     * Month summary row: the sales pair is passed previous year first (dVentasAnt, dVentas), while
     * the two promotion pairs are passed current year first (dPromInt, dPromIntAnt, dPromEx,
     * dPromExtAnt); keep that mixed order when calling it.
     */
    public InfoCli(int iID, String cMES, float dVentasAnt, float dVentas, float dPromInt, float dPromIntAnt,
                   float dPromEx, float dPromExtAnt) {
        this.iID = iID;
        this.cMES = cMES;
        this.dVentasAnt = dVentasAnt;
        this.dVentas = dVentas;
        this.dPromInt = dPromInt;
        this.dPromIntAnt = dPromIntAnt;
        this.dPromEx = dPromEx;
        this.dPromExtAnt = dPromExtAnt;
    }

    /**
     * Gifts detail row: besides iID it sets key, name, month and the external promotion pair,
     * current year first, while the sales and internal promotion totals stay 0. The four
     * constructors differ in the count and types of their parameters, so Java resolves each call
     * to exactly one of them.
     */
    public InfoCli(int iID, String cKEy, String cNom, String cMES, float dPromEx, float dPromExtAnt) {
        this.iID = iID;
        this.cKEy = cKEy;
        this.cNom = cNom;
        this.cMES = cMES;
        this.dPromEx = dPromEx;
        this.dPromExtAnt = dPromExtAnt;
    }

    public int getiID() {
        return iID;
    }

    public String getcKEy() {
        return cKEy;
    }

    public String getcNom() {
        return cNom;
    }

    public String getcMES() {
        return cMES;
    }

    /**
     * These six getters read the summary totals; on a sales row or gifts row bean they return 0,
     * because those constructors never set them.
     */
    public float getVentas() {
        return dVentas;
    }

    public float getVentasAnt() {
        return dVentasAnt;
    }

    public float getPromInt() {
        return dPromInt;
    }

    public float getPromIntAnt() {
        return dPromIntAnt;
    }

    public float getPromEx() {
        return dPromEx;
    }

    public float getPromExtAnt() {
        return dPromExtAnt;
    }

    /**
     * Month getters keep the field's type prefix, getdAntVEnero rather than getAntVEnero, unlike
     * the total getters above.
     */
    public float getdAntVEnero() {
        return dAntVEnero;
    }

    public float getdAntVFebrero() {
        return dAntVFebrero;
    }

    public float getdAntVMarzo() {
        return dAntVMarzo;
    }

    public float getdAntVAbril() {
        return dAntVAbril;
    }

    public float getdAntVMayo() {
        return dAntVMayo;
    }

    public float getdAntVJunio() {
        return dAntVJunio;
    }

    public float getdAntVJulio() {
        return dAntVJulio;
    }

    public float getdAntVAgosto() {
        return dAntVAgosto;
    }

    public float getdAntVSeptiembre() {
        return dAntVSeptiembre;
    }

    public float getdAntVOctubre() {
        return dAntVOctubre;
    }

    public float getdAntVNoviembre() {
        return dAntVNoviembre;
    }

    public float getdAntVDiciembre() {
        return dAntVDiciembre;
    }

    /**
     * Returns 0 on any bean not built by the sales row constructor.
     */
    public float getdAntVMM() {
        return dAntVMM;
    }

    public float getdVEnero() {
        return dVEnero;
    }

    public float getdVFebrero() {
        return dVFebrero;
    }

    public float getdVMarzo() {
        return dVMarzo;
    }

    public float getdVAbril() {
        return dVAbril;
    }

    public float getdVMayo() {
        return dVMayo;
    }

    public float getdVJunio() {
        return dVJunio;
    }

    public float getdVJulio() {
        return dVJulio;
    }

    public float getdVAgosto() {
        return dVAgosto;
    }

    public float getdVSeptiembre() {
        return dVSeptiembre;
    }

    public float getdVOctubre() {
        return dVOctubre;
    }

    public float getdVNoviembre() {
        return dVNoviembre;
    }

    public float getdVDiciembre() {
        return dVDiciembre;
    }

    public float getdPIEnero() {
        return dPIEnero;
    }

    public float getdPIFebrero() {
        return dPIFebrero;
    }

    public float getdPIMarzo() {
        return dPIMarzo;
    }

    public float getdPIAbril() {
        return dPIAbril;
    }

    public float getdPIMayo() {
        return dPIMayo;
    }

    public float getdPIJunio() {
        return dPIJunio;
    }

    public float getdPIJulio() {
        return dPIJulio;
    }

    public float getdPIAgosto() {
        return dPIAgosto;
    }

    public float getdPISeptiembre() {
        return dPISeptiembre;
    }

    public float getdPIOctubre() {
        return dPIOctubre;
    }

    public float getdPINoviembre() {
        return dPINoviembre;
    }

    public float getdPIDiciembre() {
        return dPIDiciembre;
    }

    public float getdAntPIEnero() {
        return dAntPIEnero;
    }

    public float getdAntPIFebrero() {
        return dAntPIFebrero;
    }

    public float getdAntPIMarzo() {
        return dAntPIMarzo;
    }

    public float getdAntPIAbril() {
        return dAntPIAbril;
    }

    public float getdAntPIMayo() {
        return dAntPIMayo;
    }

    public float getdAntPIJunio() {
        return dAntPIJunio;
    }

    public float getdAntPIJulio() {
        return dAntPIJulio;
    }

    public float getdAntPIAgosto() {
        return dAntPIAgosto;
    }

    public float getdAntPISeptiembre() {
        return dAntPISeptiembre;
    }

    public float getdAntPIOctubre() {
        return dAntPIOctubre;
    }

    public float getdAntPINoviembre() {
        return dAntPINoviembre;
    }

    public float getdAntPIDiciembre() {
        return dAntPIDiciembre;
    }

    /**
     * Only the gifts row constructor sets dAntPIMM and dAntPEMM, so month summary and detail beans
     * return 0 here.
     */
    public float getdAntPIMM() {
        return dAntPIMM;
    }

    public float getdPEEnero() {
        return dPEEnero;
    }

    public float getdPEFebrero() {
        return dPEFebrero;
    }

    public float getdPEMarzo() {
        return dPEMarzo;
    }

    public float getdPEAbril() {
        return dPEAbril;
    }

    public float getdPEMayo() {
        return dPEMayo;
    }

    public float getdPEJunio() {
        return dPEJunio;
    }

    public float getdPEJulio() {
        return dPEJulio;
    }

    public float getdPEAgosto() {
        return dPEAgosto;
    }

    public float getdPESeptiembre() {
        return dPESeptiembre;
    }

    public float getdPEOctubre() {
        return dPEOctubre;
    }

    public float getdPENoviembre() {
        return dPENoviembre;
    }

    public float getdPEDiciembre() {
        return dPEDiciembre;
    }

    public float getdAntPEEnero() {
        return dAntPEEnero;
    }

    public float getdAntPEFebrero() {
        return dAntPEFebrero;
    }

    public float getdAntPEMarzo() {
        return dAntPEMarzo;
    }

    public float getdAntPEAbril() {
        return dAntPEAbril;
    }

    public float getdAntPEMayo() {
        return dAntPEMayo;
    }

    public float getdAntPEJunio() {
        return dAntPEJunio;
    }

    public float getdAntPEJulio() {
        return dAntPEJulio;
    }

    public float getdAntPEAgosto() {
        return dAntPEAgosto;
    }

    public float getdAntPESeptiembre() {
        return dAntPESeptiembre;
    }

    public float getdAntPEOctubre() {
        return dAntPEOctubre;
    }

    public float getdAntPENoviembre() {
        return dAntPENoviembre;
    }

    public float getdAntPEDiciembre() {
        return dAntPEDiciembre;
    }

    public float getdAntPEMM() {
        return dAntPEMM;
    }

}
