/*
 * Writes two texts, a transaction type and two more texts as a 53-byte block, with the type as a
 * single byte between text02 and text03. The text setters clear a field to "" when the length
 * check fails. setKind is the setter for transactionType and falls back to SALE.
 */
package com.lanranex.ecoa10.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TransactionTypeRecord extends Record {
    //<editor-fold defaultstate="collapsed" desc="Atributes">
    private String text01;
    /**
     * At most 4 characters fit in this 5-byte field under the strict check.
     */
    private final int text01Length = 5;
    private String text02;
    private final int text02Length = 13;
    private TransactionCodes.TransactionType2 transactionType;
    private final int transactionTypeLength = 1;
    private String text03;
    /**
     * Width 1 accepts "" or one character, which fills the byte with no padding.
     */
    private final int text03Length = 1;
    private String text04;
    private final int text04Length = 33;
    //</editor-fold>

    public TransactionTypeRecord(){
        // Tag 0xA2 and length 3 go to BaseRecord, and valid starts false.
        super((short)0xA2, (byte)3);
        this.text01 = "";
        this.text02 = "";
        this.transactionType = TransactionCodes.TransactionType2.SALE;
        this.text03 = "";
        this.text04 = "";
    }

    //<editor-fold defaultstate="collapsed" desc="Getter - Setter">
    public String getText01() {
        return text01;
    }
    public void setText01(String value) {
        this.text01 = super.checkLength(value, this.text01Length ) ? value : "";
    }
    public String getText02() {
        return text02;
    }
    public void setText02(String value) {
        this.text02 = super.checkLength(value, this.text02Length) ? value : "";
    }
    public TransactionCodes.TransactionType2 getTransactionType() {
        return transactionType;
    }
    public void setKind(TransactionCodes.TransactionType2 value) {
        // The type's number becomes a decimal string checked as numeric with width 1. A value of 2
        // passes because 2 < 256; 256 fails and SALE is stored. A null value throws
        // NullPointerException.
        this.transactionType = super.checkValue(Integer.toString(value.getValue()), this.transactionTypeLength, true) ? value : TransactionCodes.TransactionType2.SALE;
    }
    public String getText03() {
        return text03;
    }
    public void setText03(String value) {
        this.text03 = super.checkLength(value, this.text03Length) ? value : "";
    }
    public String getText04() {
        return text04;
    }
    public void setText04(String value) {
        this.text04 = super.checkLength(value, this.text04Length)? value : "";
    }
    //</editor-fold>

    /**
     * Serializa el registro a formato eCo1.0
     * @throws IOException
     */
    @Override
    protected byte[] serialize() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write( super.toFixedBytes(this.getText01(), this.text01Length) );
        buffer.write( super.toFixedBytes(this.getText02(), this.text02Length) );
        // The low 8 bits of the type number fill one byte at offset 18. text03 follows at 19 and
        // text04 at 20.
        buffer.write( this.getTransactionType().getValue() );
        buffer.write( super.toFixedBytes(this.getText03(), this.text03Length) );
        buffer.write( super.toFixedBytes(this.getText04(), this.text04Length) );
        return buffer.toByteArray();
    }
}
