/*
 * Holds the element tagged 123 as one text field of up to 1024 characters. parse decodes it from
 * offset 0, and setPayload keeps it only when checkLength accepts it; otherwise it stores an empty
 * string.
 */
package com.lanranex.ecoa10.message;

public class PayloadRecord extends ParsedRecord {
    private String payload;
    private final int payloadLength = 1024;

    public PayloadRecord() {
        super((short) 123, (byte) 2);
        this.payload = "";
    }

    public String getPayload() {
        return this.payload;
    }

    public void setPayload(String value) {
        this.payload = !super.checkLength(value, this.payloadLength) ? "" : value;
    }

    @Override
    protected void parse(byte[] bytes) {
        this.setPayload(super.decodeString(bytes, 0, this.payloadLength));
    }
}
