/*
 * Holds one record of 25 values as a mutable object: a few String and int fields followed by a
 * long run of float amounts. It is filled through the full constructor or through setters after
 * the no-arg constructor. No field is computed from another, so setting one amount never updates
 * any other, and any sums or relations between them must be kept by callers. Accessor names drop
 * the field's leading lowercase letter, so getPed reads cPed and getIva reads dIva.
 */
package quaritix.beans;

public class PedidosIvas {

        private static final long serialVersionUID = 1L;
        private int _id;
        private String cPed;
        private int iEje;
        private String cSer;
        private int iCen;
        private int iTer;
        /**
         * Float field: whole numbers are exact only up to 16,777,216, so a larger value such as
         * 16,777,217 reads back as 16,777,216.
         */
        private float dNum;
        private int iTip;
        private float dIva;
        private float dIvReq;
        private float dSub;
        private float dBaD;
        private float dDto;
        private float dBas;
        private float dBasPV;
        private float dBasTR;
        private float dCiva;
        private float dCivaPV;
        private float dCivaTR;
        private float dCreq;
        private float dCreqPV;
        private float dCreqTR;
        private float dBasProm;
        private float dCivaSC;
        private float dCreqSC;

    /**
     * Leaves cPed and cSer null, ints 0 and every float 0.0f until set.
     */
    public PedidosIvas(){}

    /**
     * After iTip come 17 float parameters in a row (dIva to dCreqSC). Swapping any two still
     * compiles and silently puts each amount in the other field, so callers must follow the
     * declaration order exactly.
     */
    public PedidosIvas(int _id, String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, int iTip, float dIva, float dIvReq, float dSub, float dBaD, float dDto, float dBas, float dBasPV, float dBasTR, float dCiva, float dCivaPV, float dCivaTR, float dCreq, float dCreqPV, float dCreqTR, float dBasProm, float dCivaSC, float dCreqSC) {
        // Parameters carry the same names as the fields, so this. is required on each line;
        // dropping it would leave the field at its default.
        this._id = _id;
        this.cPed = cPed;
        this.iEje = iEje;
        this.cSer = cSer;
        this.iCen = iCen;
        this.iTer = iTer;
        this.dNum = dNum;
        this.iTip = iTip;
        this.dIva = dIva;
        this.dIvReq = dIvReq;
        this.dSub = dSub;
        this.dBaD = dBaD;
        this.dDto = dDto;
        this.dBas = dBas;
        this.dBasPV = dBasPV;
        this.dBasTR = dBasTR;
        this.dCiva = dCiva;
        this.dCivaPV = dCivaPV;
        this.dCivaTR = dCivaTR;
        this.dCreq = dCreq;
        this.dCreqPV = dCreqPV;
        this.dCreqTR = dCreqTR;
        this.dBasProm = dBasProm;
        this.dCivaSC = dCivaSC;
        this.dCreqSC = dCreqSC;
    }



    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Returns cPed; the accessor name omits the c prefix, so code matching accessor names to field
     * names finds Ped here but cPedido in PedImpCAB.
     */
    public String getPed() {
        return cPed;
    }

    public void setPed(String cPed) {
        this.cPed = cPed;
    }

    public int getEje() {
        return iEje;
    }

    public void setEje(int iEje) {
        this.iEje = iEje;
    }

    public String getSer() {
        return cSer;
    }

    public void setSer(String cSer) {
        this.cSer = cSer;
    }

    public int getCen() {
        return iCen;
    }

    public void setCen(int iCen) {
        this.iCen = iCen;
    }

    public int getTer() {
        return iTer;
    }

    public void setTer(int iTer) {
        this.iTer = iTer;
    }

    public float getNum() {
        return dNum;
    }

    public void setNum(float dNum) {
        this.dNum = dNum;
    }

    public int getTip() {
        return iTip;
    }

    public void setTip(int iTip) {
        this.iTip = iTip;
    }

    public float getIva() {
        return dIva;
    }

    public void setIva(float dIva) {
        this.dIva = dIva;
    }

    public float getIvReq() {
        return dIvReq;
    }

    public void setIvReq(float dIvReq) {
        this.dIvReq = dIvReq;
    }

    public float getSub() {
        return dSub;
    }

    public void setSub(float dSub) {
        this.dSub = dSub;
    }

    public float getBaD() {
        return dBaD;
    }

    public void setBaD(float dBaD) {
        this.dBaD = dBaD;
    }

    public float getDto() {
        return dDto;
    }

    public void setDto(float dDto) {
        this.dDto = dDto;
    }

    /**
     * Plain read of dBas; it is not recomputed from dSub, dBaD or dDto, so it only matches them if
     * the caller set them consistently.
     */
    public float getBas() {
        return dBas;
    }

    /**
     * Changing this value leaves dCiva, dCreq and the other amounts unchanged; callers that keep
     * totals must reset them too.
     */
    public void setBas(float dBas) {
        this.dBas = dBas;
    }

    public float getBasPV() {
        return dBasPV;
    }

    public void setBasPV(float dBasPV) {
        this.dBasPV = dBasPV;
    }

    public float getBasTR() {
        return dBasTR;
    }

    public void setBasTR(float dBasTR) {
        this.dBasTR = dBasTR;
    }

    public float getCiva() {
        return dCiva;
    }

    /**
     * Stores any float, including negative values and NaN; float addition also rounds, so adding
     * 0.1f ten times gives 1.0000001f, not 1.0f.
     */
    public void setCiva(float dCiva) {
        this.dCiva = dCiva;
    }

    public float getCivaPV() {
        return dCivaPV;
    }

    public void setCivaPV(float dCivaPV) {
        this.dCivaPV = dCivaPV;
    }

    public float getCivaTR() {
        return dCivaTR;
    }

    public void setCivaTR(float dCivaTR) {
        this.dCivaTR = dCivaTR;
    }

    public float getCreq() {
        return dCreq;
    }

    public void setCreq(float dCreq) {
        this.dCreq = dCreq;
    }

    public float getCreqPV() {
        return dCreqPV;
    }

    public void setCreqPV(float dCreqPV) {
        this.dCreqPV = dCreqPV;
    }

    public float getCreqTR() {
        return dCreqTR;
    }

    public void setCreqTR(float dCreqTR) {
        this.dCreqTR = dCreqTR;
    }

    public float getBasProm() {
        return dBasProm;
    }

    public void setBasProm(float dBasProm) {
        this.dBasProm = dBasProm;
    }

    public float getCivaSC() {
        return dCivaSC;
    }

    public void setCivaSC(float dCivaSC) {
        this.dCivaSC = dCivaSC;
    }

    /**
     * Last field in the record, and also the last constructor parameter, so a new field must be
     * added to the field list, the constructor signature and its assignments in the same order.
     */
    public float getCreqSC() {
        return dCreqSC;
    }
    public void setCreqSC(float dCreqSC) {
        this.dCreqSC = dCreqSC;
    }
}
