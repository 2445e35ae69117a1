/*
 * Holds one record of 16 values as a mutable bean: two ints, thirteen Strings including nine
 * numbered text slots, and one float. One constructor takes the first fifteen values and leaves
 * cEAN null, the other takes all sixteen. Each field has a getter and a setter, and nothing links
 * one field to another.
 */
package quaritix.beans;

public class TmpImp {

    private int Ind;
    private String Tip;
    private int Lin;
    private String Cond;
    private String Tx;
    /**
     * T1 through T9 are separate fields with one getter and setter each; there is no indexed
     * access, so code that walks them has to name each one.
     */
    private String T1;
    private String T2;
    private String T3;
    private String T4;
    private String T5;
    private String T6;
    private String T7;
    private String T8;
    private String T9;
    private float Imp;
    /**
     * Set only by the 16-argument constructor or setcEAN; after the 15-argument constructor it is
     * null.
     */
    private String cEAN;


    /**
     * Leaves cEAN null. Eleven of the fifteen arguments are Strings in a row from Tip to T9, so
     * two swapped values still compile. There is no no-argument constructor.
     */
    public TmpImp(int Ind, String Tip, int Lin, String Cond, String Tx, String T1, String T2, String T3, String T4, String T5, String T6, String T7, String T8, String T9, float Imp) {
        this.Ind = Ind;
        this.Tip = Tip;
        this.Lin = Lin;
        this.Cond = Cond;
        this.Tx = Tx;
        this.T1 = T1;
        this.T2 = T2;
        this.T3 = T3;
        this.T4 = T4;
        this.T5 = T5;
        this.T6 = T6;
        this.T7 = T7;
        this.T8 = T8;
        this.T9 = T9;
        this.Imp = Imp;
    }


    public TmpImp(int Ind, String Tip, int Lin, String Cond, String Tx, String T1, String T2, String T3, String T4, String T5, String T6, String T7, String T8, String T9, float Imp, String cEAN) {
        this.Ind = Ind;
        this.Tip = Tip;
        this.Lin = Lin;
        this.Cond = Cond;
        this.Tx = Tx;
        this.T1 = T1;
        this.T2 = T2;
        this.T3 = T3;
        this.T4 = T4;
        this.T5 = T5;
        this.T6 = T6;
        this.T7 = T7;
        this.T8 = T8;
        this.T9 = T9;
        this.Imp = Imp;
        this.cEAN = cEAN;
    }

    public int getInd() {
        return Ind;
    }

    /**
     * The parameter name differs from the capitalised field only by case, so the plain assignment
     * writes the field; setcEAN uses this because its parameter has the same name as its field.
     */
    public void setInd(int ind) {
        Ind = ind;
    }

    public String getTip() {
        return Tip;
    }

    public void setTip(String tip) {
        Tip = tip;
    }

    public int getLin() {
        return Lin;
    }

    public void setLin(int lin) {
        Lin = lin;
    }

    public String getCond() {
        return Cond;
    }

    public void setCond(String cond) {
        Cond = cond;
    }

    public String getTx() {
        return Tx;
    }

    public void setTx(String tx) {
        Tx = tx;
    }

    public String getT1() {
        return T1;
    }

    public void setT1(String t1) {
        T1 = t1;
    }

    public String getT2() {
        return T2;
    }

    public void setT2(String t2) {
        T2 = t2;
    }

    public String getT3() {
        return T3;
    }

    public void setT3(String t3) {
        T3 = t3;
    }

    public String getT4() {
        return T4;
    }

    public void setT4(String t4) {
        T4 = t4;
    }

    public String getT5() {
        return T5;
    }

    public void setT5(String t5) {
        T5 = t5;
    }

    public String getT6() {
        return T6;
    }

    public void setT6(String t6) {
        T6 = t6;
    }

    public String getT7() {
        return T7;
    }

    public void setT7(String t7) {
        T7 = t7;
    }

    public String getT8() {
        return T8;
    }

    public void setT8(String t8) {
        T8 = t8;
    }

    public String getT9() {
        return T9;
    }

    public void setT9(String t9) {
        T9 = t9;
    }

    public float getImp() {
        return Imp;
    }

    public void setImp(float imp) {
        Imp = imp;
    }

    public String getcEAN() {
        return cEAN;
    }

    public void setcEAN(String cEAN) {
        this.cEAN = cEAN;
    }


}
