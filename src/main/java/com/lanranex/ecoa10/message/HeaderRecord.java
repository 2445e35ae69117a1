/*
 * Holds eleven text fields and writes them in declaration order as a 140-byte block of zero-padded
 * fixed widths. Nine setters apply BaseRecord.checkLength and store "" on failure. text10 and
 * text11 have no setter, keep "" from the constructor and so always serialize as 3 and 5 zero
 * bytes.
 */
package com.lanranex.ecoa10.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HeaderRecord extends Record {
    //<editor-fold defaultstate="collapsed" desc="Attributes">
    private String text01;
    /**
     * Under the strict bound for widths above 1, up to 17 characters fit here; an 18-character
     * value becomes "".
     */
    private final int text01Length = 18;
    private String text02;
    private final int text02Length = 16;
    private String text03;
    private final int text03Length = 22;
    private String text04;
    private final int text04Length = 21;
    private String text05;
    private final int text05Length = 15;
    private String text06;
    private final int text06Length = 15;
    private String text07;
    private final int text07Length = 6;
    private String text08;
    private final int text08Length = 8;
    private String text09;
    private final int text09Length = 11;
    private String text10;
    /**
     * Never set in this class, so its 3 bytes at offset 132 stay zero.
     */
    private final int text10Length = 3;
    private String text11;
    /**
     * Also never set, so the last 5 bytes, offsets 135 to 139, are zeros.
     */
    private final int text11Length = 5;
    //</editor-fold>

    public HeaderRecord(){
        // BaseRecord holds tag 0xA1 and length 3, and valid starts false.
        super((short)0xA1, (byte)3);
        this.text01 = "";
        this.text02 = "";
        this.text03 = "";
        this.text04 = "";
        this.text05 = "";
        this.text06 = "";
        this.text07 = "";
        this.text08 = "";
        this.text09 = "";
        this.text10 = "";
        this.text11 = "";
    }

    //<editor-fold defaultstate="collapsed" desc="Getters - Setters">
    public String getText01() {
        return text01;
    }
    public void setText01(String value) {
        // A rejected value clears the field and null throws NullPointerException in the length
        // check. An accepted value sets the valid flag.
        this.text01 = super.checkLength(value, this.text01Length)?value:""; 
    }
    public String getText02() {
        return text02;
    }
    public void setText02(String value) {
        this.text02 = super.checkLength(value, this.text02Length)?value:""; 
    }
    public String getText03() {
        return text03;
    }
    public void setText03(String value) {
        this.text03 = super.checkLength(value, this.text03Length)?value:""; 
    }
    public String getText04() {
        return text04;
    }
    public void setText04(String value) {
        this.text04 = super.checkLength(value, this.text04Length)?value:""; 
    }
    public String getText05() {
        return text05;
    }
    public void setText05(String value) {
        this.text05 = super.checkLength(value, this.text05Length)?value:""; 
    }
    public String getText06() {
        return text06;
    }
    public void setText06(String value) {
        this.text06 = super.checkLength(value, this.text06Length)?value:""; 
    }
    public String getText07() {
        return text07;
    }
    public void setText07(String value) {
        this.text07 = super.checkLength(value, this.text07Length)?value:""; 
    }
    public String getText08() {
        return text08;
    }
    public void setText08(String value) {
        this.text08 = super.checkLength(value, this.text08Length)?value:""; 
    }
    public String getText09() {
        return text09;
    }
    public void setText09(String value) {
        this.text09 = super.checkLength(value, this.text09Length)?value:""; 
    }
    public String getText10() {
        return text10;
    }
    public String getText11() {
        return text11;
    }
    //</editor-fold>

    /**
     * Serializa el registro a formato eCo1.0
     * @throws IOException
     */
    @Override
    protected byte[] serialize() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Offsets follow from the widths in order: text01 at 0, text02 at 18, text03 at 34, text04
        // at 56, and so on up to text11 at 135.
        buffer.write( super.toFixedBytes(this.getText01(), this.text01Length) );
        buffer.write( super.toFixedBytes(this.getText02(), this.text02Length) );
        buffer.write( super.toFixedBytes(this.getText03(), this.text03Length) );
        buffer.write( super.toFixedBytes(this.getText04(), this.text04Length) );
        // toFixedBytes counts bytes of the default charset. A value that passes the character
        // check but encodes to more bytes than the width is cut at the width.
        buffer.write( super.toFixedBytes(this.getText05(), this.text05Length) );
        buffer.write( super.toFixedBytes(this.getText06(), this.text06Length) );
        buffer.write( super.toFixedBytes(this.getText07(), this.text07Length) );
        buffer.write( super.toFixedBytes(this.getText08(), this.text08Length) );
        buffer.write( super.toFixedBytes(this.getText09(), this.text09Length) );
        buffer.write( super.toFixedBytes(this.getText10(), this.text10Length) );
        buffer.write( super.toFixedBytes(this.getText11(), this.text11Length) );
        return buffer.toByteArray();
    }
}
