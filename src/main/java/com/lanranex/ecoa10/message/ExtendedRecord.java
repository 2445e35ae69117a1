/*
 * Collects 27 text fields plus a boolean flag and a cryptogram status, and writes them as one
 * 664-byte block. It writes 22 fixed-width texts (483 bytes), then the flag and the status as one
 * byte each, then five more texts (179 bytes). Every text setter follows one pattern: a length
 * check through BaseRecord.checkLength that stores "" on failure. setKind uses the numeric form of
 * checkValue instead. Any accepted value sets the valid flag inherited from BaseRecord.
 */
package com.lanranex.ecoa10.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ExtendedRecord extends Record {
    //<editor-fold defaultstate="collapsed" desc="Attributes">
    private String text01;
    /**
     * Widths above 1 are strict bounds, so a field of width 3 keeps at most 2 characters: "AB" is
     * stored and "ABC" becomes "".
     */
    private final int text01Length = 3;
    private String text02;
    private final int text02Length = 5;
    private String text03;
    private final int text03Length = 11;
    private String text04;
    private final int text04Length = 7;
    private String text05;
    private final int text05Length = 3;
    private String text06;
    private final int text06Length = 5;
    private String text07;
    /**
     * This 65-byte block holds up to 64 characters under the strict check.
     */
    private final int text07Length = 65;
    private String text08;
    private final int text08Length = 5;
    private String text09;
    private final int text09Length = 17;
    private String text10;
    private final int text10Length = 3;
    private String text11;
    private final int text11Length = 7;
    private String text12;
    private final int text12Length = 7;
    private String text13;
    private final int text13Length = 3;
    private String text14;
    private final int text14Length = 5;
    private String text15;
    private final int text15Length = 9;
    private String text16;
    private final int text16Length = 5;
    private String text17;
    private final int text17Length = 5;
    private String text18;
    private final int text18Length = 33;
    private String text19;
    private final int text19Length = 21;
    private String text20;
    /**
     * This is the widest field in the record, 253 bytes, and it takes up to 252 characters.
     */
    private final int text20Length = 253;
    private String text21;
    private final int text21Length = 6;
    private String text22;
    private final int text22Length = 5;

    /**
     * Written as the single byte 0x01 when true and 0x00 when false; no length check applies to
     * it.
     */
    private boolean flag;
    private final int flagLength = 1;
    /**
     * Stored as an enum and written as one byte taken from its numeric value, which is why setKind
     * checks the number against a one-byte width.
     */
    private TransactionCodes.CryptogramStatus kind;
    /**
     * With width 1 and the numeric check, setKind accepts any status whose number is below 256.
     */
    private final int kindLength = 1;

    /**
     * The five fields from here on are written after the flag and status bytes, starting at offset
     * 485.
     */
    private String text23;
    private final int text23Length = 129;
    private String text24;
    private final int text24Length = 7;
    private String text25;
    private final int text25Length = 33;
    private String text26;
    private final int text26Length = 3;
    private String text27;
    private final int text27Length = 7;
    //</editor-fold>

    public ExtendedRecord(){
        // BaseRecord keeps tag 0xA9 and length 7. The constructor only fills in defaults and
        // leaves valid false.
        super((short)0xA9, (byte)7);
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
        this.text12 = "";
        this.text13 = "";
        this.text14 = "";
        this.text15 = "";
        this.text16 = "";
        this.text17 = "";
        this.text18 = "";
        this.text19 = "";
        this.text20 = "";
        this.text21 = "";
        this.text22 = "";
        // With these defaults a freshly built record serializes to 664 bytes: every text block is
        // all zeros, the flag byte is 0x00 and the status is NONE.
        this.flag = false;
        this.kind = TransactionCodes.CryptogramStatus.NONE;
        this.text23 = "";
        this.text24 = "";
        this.text25 = "";
        this.text26 = "";
        this.text27 = "";
    }

    //<editor-fold defaultstate="collapsed" desc="Getters - Setters">
    public String getText01() {
        return text01;
    }
    public void setText01(String value) {
        // A null value throws NullPointerException from the length check. A rejected value clears
        // the field instead of keeping the old one.
        this.text01 = super.checkLength(value, this.text01Length) ? value : "";
    }
    public String getText02() {
        return text02;
    }
    public void setText02(String value) {
        this.text02 = super.checkLength(value, this.text02Length) ? value : "";  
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
    public void setText05(String value) {
        this.text05 = super.checkLength(value, this.text05Length) ? value : "";  
    }
    public String getText06() {
        return text06;
    }
    public void setText06(String value) {
        this.text06 = super.checkLength(value, this.text06Length) ? value : "";  
    }
    public String getText07() {
        return text07;
    }
    public void setText07(String value) {
        this.text07 = super.checkLength(value, this.text07Length) ? value : "";  
    }
    public String getText08() {
        return text08;
    }
    public void setText08(String value) {
        this.text08 = super.checkLength(value, this.text08Length) ? value : "";  
    }
    public String getText09() {
        return text09;
    }
    public void setText09(String value) {
        this.text09 = super.checkLength(value, this.text09Length) ? value : "";  
    }
    public String getText10() {
        return text10;
    }
    public void setText10(String value) {
        this.text10 = super.checkLength(value, this.text10Length) ? value : "";  
    }
    public String getText11() {
        return text11;
    }
    public void setText11(String value) {
        this.text11 = super.checkLength(value, this.text11Length) ? value : "";  
    }
    public String getText12() {
        return text12;
    }
    public void setText12(String value) {
        this.text12 = super.checkLength(value, this.text12Length) ? value : "";  
    }
    public String getText13() {
        return text13;
    }
    public void setText13(String value) {
        this.text13 = super.checkLength(value, this.text13Length) ? value : "";  
    }
    public String getText14() {
        return text14;
    }
    public void setText14(String value) {
        this.text14 = super.checkLength(value, this.text14Length) ? value : "";  
    }
    public String getText15() {
        return text15;
    }
    public void setText15(String value) {
        this.text15 = super.checkLength(value, this.text15Length) ? value : "";  
    }
    public String getText16() {
        return text16;
    }
    public void setText16(String value) {
        this.text16 = super.checkLength(value, this.text16Length) ? value : "";  
    }
    public String getText17() {
        return text17;
    }
    public void setText17(String value) {
        this.text17 = super.checkLength(value, this.text17Length) ? value : "";  
    }
    public String getText18() {
        return text18;
    }
    public void setText18(String value) {
        this.text18 = super.checkLength(value, this.text18Length) ? value : "";  
    }
    public String getText19() {
        return text19;
    }
    public void setText19(String value) {
        this.text19 = super.checkLength(value, this.text19Length) ? value : "";  
    }
    public String getText20() {
        return text20;
    }
    public void setText20(String value) {
        this.text20 = super.checkLength(value, this.text20Length) ? value : "";  
    }
    public String getText21() {
        return text21;
    }
    public void setText21(String value) {
        this.text21 = super.checkLength(value, this.text21Length) ? value : "";  
    }
    public String getText22() {
        return text22;
    }
    public void setText22(String value) {
        this.text22 = super.checkLength(value, this.text22Length) ? value : "";
    }
    public boolean getFlag() {
        return flag;
    }
    public void setFlag(boolean flag) {
        // The flag is taken as given, with no checkValue call, so setting it never changes the
        // valid state.
        this.flag = flag;
    }
    public TransactionCodes.CryptogramStatus getKind() {
        return kind;
    }
    public void setKind(TransactionCodes.CryptogramStatus kind) {
        // The status number is turned into a decimal string and checked as numeric with width 1. A
        // value of 3 gives "3", which passes because 3 < 256, so the status is kept; 300 fails and
        // the field falls back to NONE. A null status throws NullPointerException at getValue.
        this.kind = (super.checkValue(Integer.toString(kind.getValue()), this.kindLength, true)) ? kind : TransactionCodes.CryptogramStatus.NONE;  
    }
    public String getText23() {
        return text23;
    }
    public void setText23(String value) {
        this.text23 = super.checkLength(value, this.text23Length) ? value : "";
    }
    public String getText24() {
        return text24;
    }
    public void setText24(String value) {
        this.text24 = super.checkLength(value, this.text24Length) ? value : "";
    }
    public String getText25() {
        return text25;
    }
    public void setText25(String value) {
        this.text25 = super.checkLength(value, this.text25Length) ? value : "";
    }
    public String getText26() {
        return text26;
    }
    public void setText26(String value) {
        this.text26 = super.checkLength(value, this.text26Length) ? value : "";
    }
    public String getText27() {
        return text27;
    }
    public void setText27(String value) {
        this.text27 = super.checkLength(value, this.text27Length) ? value : "";
    }
    //</editor-fold>

    /**
     * Serializa el registro a formato eCo1.0
     * @throws IOException
     */
    @Override
    protected byte[] serialize() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Each call appends a zero-padded block of exactly the declared width, so the order of
        // these writes is the byte layout; text07, for example, starts at offset 34.
        buffer.write( super.toFixedBytes(this.getText01(), this.text01Length) );
        buffer.write(super.toFixedBytes(this.getText02(), this.text02Length));
        buffer.write(super.toFixedBytes(this.getText03(), this.text03Length));
        buffer.write(super.toFixedBytes(this.getText04(), this.text04Length));
        buffer.write(super.toFixedBytes(this.getText05(), this.text05Length));
        buffer.write(super.toFixedBytes(this.getText06(), this.text06Length));
        buffer.write(super.toFixedBytes(this.getText07(), this.text07Length));
        buffer.write(super.toFixedBytes(this.getText08(), this.text08Length));
        buffer.write(super.toFixedBytes(this.getText09(), this.text09Length));
        buffer.write(super.toFixedBytes(this.getText10(), this.text10Length));
        buffer.write(super.toFixedBytes(this.getText11(), this.text11Length));
        buffer.write(super.toFixedBytes(this.getText12(), this.text12Length));
        buffer.write(super.toFixedBytes(this.getText13(), this.text13Length));
        buffer.write(super.toFixedBytes(this.getText14(), this.text14Length));
        buffer.write(super.toFixedBytes(this.getText15(), this.text15Length));
        buffer.write(super.toFixedBytes(this.getText16(), this.text16Length));
        buffer.write(super.toFixedBytes(this.getText17(), this.text17Length));
        buffer.write(super.toFixedBytes(this.getText18(), this.text18Length));
        buffer.write(super.toFixedBytes(this.getText19(), this.text19Length));
        // text20 starts at offset 219 and fills 253 bytes.
        buffer.write(super.toFixedBytes(this.getText20(), this.text20Length));
        buffer.write(super.toFixedBytes(this.getText21(), this.text21Length));
        buffer.write(super.toFixedBytes(this.getText22(), this.text22Length));

        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the flag takes exactly
        // one byte, at offset 483.
        buffer.write(this.getFlag() ? 0x01 : 0x00);
        // The status number goes in as a single byte at offset 484, and an accepted value from 0
        // to 255 is written unchanged.
        buffer.write(this.getKind().getValue());

        // From offset 485 text23 takes 129 bytes, and the last field ends the block at 664.
        buffer.write(super.toFixedBytes(this.getText23(), this.text23Length));
        buffer.write(super.toFixedBytes(this.getText24(), this.text24Length));
        buffer.write(super.toFixedBytes(this.getText25(), this.text25Length));
        buffer.write(super.toFixedBytes(this.getText26(), this.text26Length));
        buffer.write(super.toFixedBytes(this.getText27(), this.text27Length));
        // The length is always 664 bytes whatever the field contents, because every block is
        // padded or cut to its width.
        return buffer.toByteArray();
    }
}
