/*
 * Carries one saved set of survey answers for a client, DE and route: the constructor stores
 * twenty values in order, and the class adds nothing else, with no setters, checks or derived
 * values.
 */
package quaritix.beans;

import java.io.Serializable;

/**
 * The answers (three questions, five answers each) of a survey for a client/DE of a route, as
 * read from ENCUESTASRESP.
 */
public class EncuestasResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private int fiEncRCodigo;
    private String fcEncRNombre;
    private int fiEncRRuta;
    private String fcEncRCliente;
    private int fiEncRDE;
    /**
     * Answers are text slots, five per question, held as given; empty or null slots are stored
     * unchanged, so which slots are filled depends entirely on the caller.
     */
    private String fcEncRPreg1Resp1;
    private String fcEncRPreg1Resp2;
    private String fcEncRPreg1Resp3;
    private String fcEncRPreg1Resp4;
    private String fcEncRPreg1Resp5;
    private String fcEncRPreg2Resp1;
    private String fcEncRPreg2Resp2;
    private String fcEncRPreg2Resp3;
    private String fcEncRPreg2Resp4;
    private String fcEncRPreg2Resp5;
    private String fcEncRPreg3Resp1;
    private String fcEncRPreg3Resp2;
    private String fcEncRPreg3Resp3;
    private String fcEncRPreg3Resp4;
    private String fcEncRPreg3Resp5;

    /**
     * Order is code, name, route, client, DE, then question 1's five answers, question 2's and
     * question 3's; all fifteen answers are String, so a shifted argument compiles and lands one
     * slot off.
     */
    public EncuestasResp(int fiEncRCodigo, String fcEncRNombre, int fiEncRRuta, String fcEncRCliente, int fiEncRDE, String fcEncRPreg1Resp1, String fcEncRPreg1Resp2, String fcEncRPreg1Resp3, String fcEncRPreg1Resp4, String fcEncRPreg1Resp5, String fcEncRPreg2Resp1, String fcEncRPreg2Resp2, String fcEncRPreg2Resp3, String fcEncRPreg2Resp4, String fcEncRPreg2Resp5, String fcEncRPreg3Resp1, String fcEncRPreg3Resp2, String fcEncRPreg3Resp3, String fcEncRPreg3Resp4, String fcEncRPreg3Resp5) {
        this.fiEncRCodigo = fiEncRCodigo;
        this.fcEncRNombre = fcEncRNombre;
        this.fiEncRRuta = fiEncRRuta;
        this.fcEncRCliente = fcEncRCliente;
        this.fiEncRDE = fiEncRDE;
        this.fcEncRPreg1Resp1 = fcEncRPreg1Resp1;
        this.fcEncRPreg1Resp2 = fcEncRPreg1Resp2;
        this.fcEncRPreg1Resp3 = fcEncRPreg1Resp3;
        this.fcEncRPreg1Resp4 = fcEncRPreg1Resp4;
        this.fcEncRPreg1Resp5 = fcEncRPreg1Resp5;
        this.fcEncRPreg2Resp1 = fcEncRPreg2Resp1;
        this.fcEncRPreg2Resp2 = fcEncRPreg2Resp2;
        this.fcEncRPreg2Resp3 = fcEncRPreg2Resp3;
        this.fcEncRPreg2Resp4 = fcEncRPreg2Resp4;
        this.fcEncRPreg2Resp5 = fcEncRPreg2Resp5;
        this.fcEncRPreg3Resp1 = fcEncRPreg3Resp1;
        this.fcEncRPreg3Resp2 = fcEncRPreg3Resp2;
        this.fcEncRPreg3Resp3 = fcEncRPreg3Resp3;
        this.fcEncRPreg3Resp4 = fcEncRPreg3Resp4;
        this.fcEncRPreg3Resp5 = fcEncRPreg3Resp5;
    }

}
