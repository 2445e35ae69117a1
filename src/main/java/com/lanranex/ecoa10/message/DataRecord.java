/*
 * Holds five text fields and writes them, in declaration order, as zero-padded fixed-width blocks
 * through Record.toFixedBytes. Each setter checks the value with BaseRecord.checkLength and stores
 * "" when the check fails, so a value that is too long clears the field rather than keeping the
 * old one.
 */
package com.lanranex.ecoa10.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Serializes to 2385 bytes: 1 + 80 + 256 + 1024 + 1024. text05 has no setter, so its 1024 bytes are
 * always zero.
 */
public class DataRecord extends Record {
    //<editor-fold defaultstate="collapsed" desc="Attributes">
    private String text01;
    /**
     * With a width of 1, checkValue accepts the empty string or a single character.
     */
    private final int text01Length = 1;
    private String text02;
    /**
     * For widths above 1 the check is strict, so this field takes at most 79 characters; an
     * 80-character value is replaced with "".
     */
    private final int text02Length = 80;
    private String text03;
    private final int text03Length = 256;
    private String text04;
    private final int text04Length = 1024;
    private String text05;
    private final int text05Length = 1024;
    //</editor-fold>
    
    public DataRecord(){
        // BaseRecord stores the tag and length and starts valid at false until a setter accepts a
        // value.
        super((short)0xB7, (byte)2);
        this.text01 = "";
        this.text02 = "";
        this.text03 = "";
        this.text04 = "";
        this.text05 = "";
    }

    //<editor-fold defaultstate="collapsed" desc="Getter - Setter">
    public String getText01() {
        return text01;
    }

    public void setText01(String value) {
        // A null value throws NullPointerException inside the length check. Any accepted value,
        // even "", sets the record's valid flag.
        this.text01 = super.checkLength(value, this.text01Length) ? value : ""; 
    }

    public String getText02() {
        return text02;
    }

    public void setText02(String value) {
        this.text02 = super.checkLength(value, this.text02Length)? value : "";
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
        this.text04 = super.checkLength(value, this.text04Length) ? value : "";
    }

    public String getText05() {
        return text05;
    }

    //</editor-fold>

    /**
     * Serializa el registro a formato eCo1.0
     * @throws IOException
     */
    @Override
    protected byte[] serialize() throws IOException {
        // toFixedBytes counts bytes of the platform default charset. With single-byte characters,
        // every block wider than 1 therefore ends in at least one zero byte: a 79-character text02
        // fills 79 bytes and adds 1 zero.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write( super.toFixedBytes(this.getText01(), this.text01Length) );
        buffer.write( super.toFixedBytes(this.getText02(), this.text02Length) );
        buffer.write( super.toFixedBytes(this.getText03(), this.text03Length) );
        buffer.write( super.toFixedBytes(this.getText04(), this.text04Length) );
        buffer.write( super.toFixedBytes(this.getText05(), this.text05Length) );
        return buffer.toByteArray();
    }
}
