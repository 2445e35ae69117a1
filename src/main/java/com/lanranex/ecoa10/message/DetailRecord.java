/*
 * Builds a 19-byte block from four short text fields: code, reference, detail and note. They are
 * written in that order as zero-padded fixed widths of 2, 4, 9 and 4 bytes, and each setter stores
 * "" whenever the length check fails.
 */
package com.lanranex.ecoa10.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DetailRecord extends Record {
    //<editor-fold defaultstate="collapsed" desc="Attributes">
    private String code;
    /**
     * The strict check for widths above 1 leaves room for one character here: "A" is kept and "AB"
     * becomes "".
     */
    private final int codeLength = 2;
    private String reference;
    private final int referenceLength = 4;
    private String detail;
    private final int detailLength = 9;
    private String note;
    private final int noteLength = 4;
    //</editor-fold>
    
    public DetailRecord(){
        // Tag 0xA3 and length 2 are only stored by BaseRecord; valid stays false until a setter
        // accepts a value.
        super((short)0xA3, (byte)2);
        this.code = "";
        this.reference = "";
        this.detail = "";
        this.note = "";
    }

    //<editor-fold defaultstate="collapsed" desc="Getter - Setter">
    public String getCode(){
        return this.code;
    }
    public void setCode(String value){
        // A rejected value clears the field rather than keeping the previous one. A null value
        // throws NullPointerException.
        this.code = super.checkLength(value, this.codeLength) ? value : ""; 
    }
    public String getReference(){
        return this.reference;
    }
    public void setReference(String value){
        this.reference = super.checkLength(value, this.referenceLength) ? value : ""; 
    }
    public String getDetail(){
        return this.detail;
    }
    public void setDetail(String value){
        this.detail = super.checkLength(value, this.detailLength) ? value : ""; 
    }
    public String getNote(){
        return this.note;
    }
    public void setNote(String value){
        this.note = super.checkLength(value, this.noteLength) ? value : ""; 
    }
    //</editor-fold>

    /**
     * Serializa el registro a formato eCo1.0
     * @throws IOException
     */
    @Override
    protected byte[] serialize() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The order of these writes fixes the byte layout: code at offset 0, reference at 2,
        // detail at 6 and note at 15.
        buffer.write( super.toFixedBytes(this.getCode(), codeLength) );
        buffer.write( super.toFixedBytes(this.getReference(), referenceLength) );
        buffer.write( super.toFixedBytes(this.getDetail(), detailLength) );
        buffer.write( super.toFixedBytes(this.getNote(), noteLength) );
        return buffer.toByteArray();
    }
}
