/*
 * Holds one survey definition as read-only values: the constructor stores twenty-nine values in a
 * fixed order, and the getters hand them back unchanged, with no setters, validation or logic. The
 * three questions repeat one block of question text, answer count, answer type and five answer
 * texts. Blocks two and three are each preceded by their link value. Interpreting the level count,
 * the answer types and the links is left entirely to the code that reads the bean.
 */
package quaritix.beans;

import java.io.Serializable;

/**
 * A survey as read from ENCUESTASPREG: code, name, number of levels and up to three questions,
 * each with its number and type of answers, five answer texts and, for questions 2 and 3, the
 * answer of the previous question that leads to it (RespEnlace).
 */
public class EncuestasPreg implements Serializable {

    private static final long serialVersionUID = 1L;

    private int fiEncPCodigo;
    private String fcEncPNombre;
    /**
     * The number of levels is stored as given; nothing here ties it to how many of the three
     * question blocks are filled.
     */
    private int fiEncPNumNivel;
    private String fcEncPPreg1;
    /**
     * The answer count is a plain int and is not checked against the five answer slots, so a loop
     * over answers must bound it to 1..5 itself.
     */
    private int fiEncPNumResPreg1;
    private int fiEncPTipoResPreg1;
    private String fcEncPPreg1Resp1;
    private String fcEncPPreg1Resp2;
    private String fcEncPPreg1Resp3;
    private String fcEncPPreg1Resp4;
    private String fcEncPPreg1Resp5;
    /**
     * The link value for question 2 comes before that question in both field and constructor
     * order; the bean does not check it against question 1's answers.
     */
    private int fiEncPRespEnlace2;
    private String fcEncPPreg2;
    private int fiEncPNumResPreg2;
    private int fiEncPTipoResPreg2;
    private String fcEncPPreg2Resp1;
    private String fcEncPPreg2Resp2;
    private String fcEncPPreg2Resp3;
    private String fcEncPPreg2Resp4;
    private String fcEncPPreg2Resp5;
    private int fiEncPRespEnlace3;
    private String fcEncPPreg3;
    private int fiEncPNumResPreg3;
    private int fiEncPTipoResPreg3;
    private String fcEncPPreg3Resp1;
    private String fcEncPPreg3Resp2;
    private String fcEncPPreg3Resp3;
    private String fcEncPPreg3Resp4;
    private String fcEncPPreg3Resp5;

    /**
     * Twenty-nine positional arguments: code, name and levels; then block 1 (text, count, type,
     * five answers); then link 2 and block 2; then link 3 and block 3. A missing or extra argument
     * in a block shifts every later value into the wrong field whenever the types still line up,
     * and otherwise fails to compile.
     */
    public EncuestasPreg(int fiEncPCodigo, String fcEncPNombre, int fiEncPNumNivel, String fcEncPPreg1, int fiEncPNumResPreg1, int fiEncPTipoResPreg1, String fcEncPPreg1Resp1, String fcEncPPreg1Resp2, String fcEncPPreg1Resp3, String fcEncPPreg1Resp4, String fcEncPPreg1Resp5, int fiEncPRespEnlace2, String fcEncPPreg2, int fiEncPNumResPreg2, int fiEncPTipoResPreg2, String fcEncPPreg2Resp1, String fcEncPPreg2Resp2, String fcEncPPreg2Resp3, String fcEncPPreg2Resp4, String fcEncPPreg2Resp5, int fiEncPRespEnlace3, String fcEncPPreg3, int fiEncPNumResPreg3, int fiEncPTipoResPreg3, String fcEncPPreg3Resp1, String fcEncPPreg3Resp2, String fcEncPPreg3Resp3, String fcEncPPreg3Resp4, String fcEncPPreg3Resp5) {
        this.fiEncPCodigo = fiEncPCodigo;
        this.fcEncPNombre = fcEncPNombre;
        this.fiEncPNumNivel = fiEncPNumNivel;
        this.fcEncPPreg1 = fcEncPPreg1;
        this.fiEncPNumResPreg1 = fiEncPNumResPreg1;
        this.fiEncPTipoResPreg1 = fiEncPTipoResPreg1;
        this.fcEncPPreg1Resp1 = fcEncPPreg1Resp1;
        this.fcEncPPreg1Resp2 = fcEncPPreg1Resp2;
        this.fcEncPPreg1Resp3 = fcEncPPreg1Resp3;
        this.fcEncPPreg1Resp4 = fcEncPPreg1Resp4;
        this.fcEncPPreg1Resp5 = fcEncPPreg1Resp5;
        this.fiEncPRespEnlace2 = fiEncPRespEnlace2;
        this.fcEncPPreg2 = fcEncPPreg2;
        this.fiEncPNumResPreg2 = fiEncPNumResPreg2;
        this.fiEncPTipoResPreg2 = fiEncPTipoResPreg2;
        this.fcEncPPreg2Resp1 = fcEncPPreg2Resp1;
        this.fcEncPPreg2Resp2 = fcEncPPreg2Resp2;
        this.fcEncPPreg2Resp3 = fcEncPPreg2Resp3;
        this.fcEncPPreg2Resp4 = fcEncPPreg2Resp4;
        this.fcEncPPreg2Resp5 = fcEncPPreg2Resp5;
        this.fiEncPRespEnlace3 = fiEncPRespEnlace3;
        this.fcEncPPreg3 = fcEncPPreg3;
        this.fiEncPNumResPreg3 = fiEncPNumResPreg3;
        this.fiEncPTipoResPreg3 = fiEncPTipoResPreg3;
        this.fcEncPPreg3Resp1 = fcEncPPreg3Resp1;
        this.fcEncPPreg3Resp2 = fcEncPPreg3Resp2;
        this.fcEncPPreg3Resp3 = fcEncPPreg3Resp3;
        this.fcEncPPreg3Resp4 = fcEncPPreg3Resp4;
        this.fcEncPPreg3Resp5 = fcEncPPreg3Resp5;
    }

    public String getFcEncPPreg1() {
        return fcEncPPreg1;
    }

    public int getFiEncPNumResPreg1() {
        return fiEncPNumResPreg1;
    }

    public int getFiEncPTipoResPreg1() {
        return fiEncPTipoResPreg1;
    }

    public String getFcEncPPreg1Resp1() {
        return fcEncPPreg1Resp1;
    }

    public String getFcEncPPreg1Resp2() {
        return fcEncPPreg1Resp2;
    }

    public String getFcEncPPreg1Resp3() {
        return fcEncPPreg1Resp3;
    }

    public String getFcEncPPreg1Resp4() {
        return fcEncPPreg1Resp4;
    }

    public String getFcEncPPreg1Resp5() {
        return fcEncPPreg1Resp5;
    }

    /**
     * Link getters exist for questions 2 and 3 only; question 1 has no link field.
     */
    public int getFiEncPRespEnlace2() {
        return fiEncPRespEnlace2;
    }

    public String getFcEncPPreg2() {
        return fcEncPPreg2;
    }

    public int getFiEncPNumResPreg2() {
        return fiEncPNumResPreg2;
    }

    public int getFiEncPTipoResPreg2() {
        return fiEncPTipoResPreg2;
    }

    public String getFcEncPPreg2Resp1() {
        return fcEncPPreg2Resp1;
    }

    public String getFcEncPPreg2Resp2() {
        return fcEncPPreg2Resp2;
    }

    public String getFcEncPPreg2Resp3() {
        return fcEncPPreg2Resp3;
    }

    public String getFcEncPPreg2Resp4() {
        return fcEncPPreg2Resp4;
    }

    public String getFcEncPPreg2Resp5() {
        return fcEncPPreg2Resp5;
    }

    public int getFiEncPRespEnlace3() {
        return fiEncPRespEnlace3;
    }

    public String getFcEncPPreg3() {
        return fcEncPPreg3;
    }

    public int getFiEncPNumResPreg3() {
        return fiEncPNumResPreg3;
    }

    public int getFiEncPTipoResPreg3() {
        return fiEncPTipoResPreg3;
    }

    public String getFcEncPPreg3Resp1() {
        return fcEncPPreg3Resp1;
    }

    public String getFcEncPPreg3Resp2() {
        return fcEncPPreg3Resp2;
    }

    public String getFcEncPPreg3Resp3() {
        return fcEncPPreg3Resp3;
    }

    public String getFcEncPPreg3Resp4() {
        return fcEncPPreg3Resp4;
    }

    public String getFcEncPPreg3Resp5() {
        return fcEncPPreg3Resp5;
    }

}
