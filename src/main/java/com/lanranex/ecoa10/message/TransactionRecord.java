/*
 * Writes an entry mode, twelve text fields and a tokenization mode as one 380-byte block. The
 * entry mode's code comes first as one byte, then the texts at their fixed widths, then the
 * tokenization mode's number as the last byte. Only the entry mode, text05, text06 and text07 have
 * setters. Every other text stays "" and serializes as zeros, and the tokenization mode stays
 * WITHOUT_TOKENIZATION.
 */
package com.lanranex.ecoa10.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TransactionRecord extends  Record 
{
    //<editor-fold defaultstate="collapsed" desc="Attributes">
    private TransactionCodes.EntryMode entryMode;
    private final int entryModeLength = 1;
    private String text01;
    private final int text01Length = 129;
    private String text02;
    private final int text02Length = 27;
    private String text03;
    private final int text03Length = 17;
    private String text04;
    private final int text04Length = 5;
    private String text05;
    private final int text05Length = 5;
    private String text06;
    private final int text06Length = 7;
    private String text07;
    private final int text07Length = 7;
    private String text08;
    private final int text08Length = 5;
    private String text09;
    private final int text09Length = 7;
    private String text10;
    private final int text10Length = 5;
    private String text11;
    private final int text11Length = 161;
    private String text12;
    private final int text12Length = 3;
    private TransactionCodes.TokenizationMode tokenMode;
    private final int tokenModeLength = 1;
    //</editor-fold>

    public TransactionRecord(){
        // BaseRecord stores tag 0xA5 and length 17 and starts valid at false.
        super((short)0xA5, (byte)17);
        // This default, NONE, differs from MAGSTRIPE, the fallback that setEntryMode stores when
        // it rejects a code.
        this.entryMode = TransactionCodes.EntryMode.NONE;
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
        this.tokenMode = TransactionCodes.TokenizationMode.WITHOUT_TOKENIZATION;
    }

    //<editor-fold defaultstate="collapsed" desc="Getter - Setter">
    public TransactionCodes.EntryMode getEntryMode() {
        return entryMode;
    }
    public void setEntryMode(TransactionCodes.EntryMode value) {
        // The enum's code string passes when it has at most one character. For a longer code,
        // MAGSTRIPE is stored instead of the given mode. A null mode throws NullPointerException
        // at getCode.
        this.entryMode = super.checkLength(value.getCode(), this.entryModeLength) ? value : TransactionCodes.EntryMode.MAGSTRIPE;
    }
    public String getText01() {
        return text01;
    }
    public String getText02() {
        return text02;
    }
    public String getText03() {
        return text03;
    }
    public String getText04() {
        return text04;
    }
    public String getText05() {
        return text05;
    }
    public void setText05(String value) {
        // Width 5 keeps at most 4 characters. A rejected value clears the field, and an accepted
        // one sets the valid flag.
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
    public String getText09() {
        return text09;
    }
    public String getText10() {
        return text10;
    }
    public String getText11() {
        return text11;
    }
    public String getText12() {
        return text12;
    }
    public TransactionCodes.TokenizationMode getTokenMode() {
        return tokenMode;
    }
    //</editor-fold>

    /**
     * Serializa el registro a formato eCo1.0
     * @throws IOException
     */
    @Override
    protected byte[] serialize() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The code goes through toFixedBytes with width 1, so only its first encoded byte is
        // written, and an empty code gives one zero byte.
        buffer.write( super.toFixedBytes(this.getEntryMode().getCode(), this.entryModeLength) );
        // text01 starts at offset 1 and takes 129 bytes; it has no setter, so all of them are
        // zero.
        buffer.write(super.toFixedBytes(this.getText01(), this.text01Length));
        buffer.write(super.toFixedBytes(this.getText02(), this.text02Length));
        buffer.write(super.toFixedBytes(this.getText03(), this.text03Length));
        buffer.write(super.toFixedBytes(this.getText04(), this.text04Length));
        buffer.write(super.toFixedBytes(this.getText05(), this.text05Length));
        buffer.write(super.toFixedBytes(this.getText06(), this.text06Length));
        buffer.write(super.toFixedBytes(this.getText07(), this.text07Length));
        buffer.write(super.toFixedBytes(this.getText08(), this.text08Length));
        buffer.write(super.toFixedBytes(this.getText09(), this.text09Length));
        buffer.write(super.toFixedBytes(this.getText10(), this.text10Length));
        // text11 covers offsets 215 to 375.
        buffer.write(super.toFixedBytes(this.getText11(), this.text11Length));
        buffer.write(super.toFixedBytes(this.getText12(), this.text12Length));
        // The tokenization mode's number is written as one byte at offset 379, keeping only its
        // low 8 bits.
        buffer.write(this.getTokenMode().getValue());
        return buffer.toByteArray();
    }
}
