/*
 * Fills three text fields from a received byte array instead of serializing them. parse cuts the
 * array into blocks of 14, 4 and 1024 bytes and strips leading and trailing '\0' characters from
 * each. Each block then goes through the usual setter check, so a block whose text fills the whole
 * width is stored as "".
 */
package com.lanranex.ecoa10.message;

public class TextRecord extends ParsedRecord {
    //<editor-fold defaultstate="collapsed" desc="Attributes">
    private String text01;
    private final int text01Length = 14;
    private String text02;
    private final int text02Length = 4;
    private String text03;
    private final int text03Length = 1024;
    //</editor-fold>

    public TextRecord(){
        super((short)0x4A, (byte)1);
        this.text01 = "";
        this.text02 = "";
        this.text03 = "";
    }

    //<editor-fold defaultstate="collapsed" desc="Getters - Setters">
    public String getText01() {
        return text01;
    }
    public void setText01(String value) {
        this.text01 = super.checkLength(value, this.text01Length) ? value : "";
    }
    public String getText02() {
        return text02;
    }
    public void setText02(String value) {
        this.text02 = super.checkLength(value, this.text02Length) ? value : ""; 
    }
    public String getText03() {
        // Each " | " in the stored text is returned as a CRLF line break, while the field itself
        // stays unchanged.
        return text03.replace(" | ", "\r\n");
    }
    public void setText03(String value) {
        this.text03 = super.checkLength(value, this.text03Length) ? value : "";
    }
    //</editor-fold>

    /**
     * Parsea los datos del array informado y los mapea a los atributos del registro
     */
    @Override
    protected void parse(byte[] data) {
        // The array must hold at least 1042 bytes, or the String constructor throws
        // IndexOutOfBoundsException. Bytes are decoded with the platform default charset.
        this.setText01( super.decodeString(data, 0, this.text01Length));
        this.setText02( super.decodeString(data, this.text01Length, this.text02Length));
        // text03 starts at offset 18, the sum of the first two widths.
        this.setText03( super.decodeString(data, this.text01Length + this.text02Length, this.text03Length));
    }
}
