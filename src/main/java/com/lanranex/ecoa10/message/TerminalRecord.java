/*
 * Holds the element tagged 26 (0x1A) as fixed-width text fields with one raw flag byte among them,
 * 98 bytes in all. parse decodes each field at the sum of the widths before it and passes it to
 * its setter. Each setter keeps the value only when checkLength accepts it for that width;
 * otherwise it stores an empty string. The flag byte is taken as a number, so it has no such
 * check.
 */
package com.lanranex.ecoa10.message;

public class TerminalRecord extends ParsedRecord {
    private String merchantId;
    private final int merchantIdLength = 18;
    private String terminalId;
    private final int terminalIdLength = 16;
    private String stan;
    private final int stanLength = 22;
    private String authCode;
    private final int authCodeLength = 15;
    private String rrn;
    private final int rrnLength = 15;
    private String date;
    private final int dateLength = 6;
    private boolean approved;
    private final int approvedLength = 1;
    private String responseText;
    private final int responseTextLength = 5;

    public TerminalRecord() {
        super((short)26 /* 0x1A */, (byte)3);
        this.merchantId = "";
        this.terminalId = "";
        this.stan = "";
        this.authCode = "";
        this.rrn = "";
        this.date = "";
        this.approved = false;
        this.responseText = "";
    }

    public void setMerchantId(String value) {
        this.merchantId = (!super.checkLength(value, this.merchantIdLength)) ? "" : value;
    }

    public String getTerminalId() { return this.terminalId; }

    public void setTerminalId(String value) {
        this.terminalId = (!super.checkLength(value, this.terminalIdLength)) ? "" : value;
    }

    public String getStan() { return this.stan; }

    public void setStan(String value) {
        this.stan = (!super.checkLength(value, this.stanLength)) ? "" : value;
    }

    public void setAuthCode(String value) {
        this.authCode = (!super.checkLength(value, this.authCodeLength)) ? "" : value;
    }

    public String getRrn() { return this.rrn; }

    public void setRrn(String value) {
        this.rrn = (!super.checkLength(value, this.rrnLength)) ? "" : value;
    }

    public void setDate(String value) {
        this.date = (!super.checkLength(value, this.dateLength)) ? "" : value;
    }

    public void setApproved(boolean value) { this.approved = value; }

    public void setResponseText(String value) {
        this.responseText = (!super.checkLength(value, this.responseTextLength)) ? "" : value;
    }

    @Override
    protected void parse(byte[] bytes) {
        // Offset 0, 18 bytes.
        this.setMerchantId(super.decodeString(bytes, 0, this.merchantIdLength));
        // Offset 18, 16 bytes.
        this.setTerminalId(super.decodeString(bytes, this.merchantIdLength, this.terminalIdLength));
        // Offset 18 + 16 = 34, 22 bytes.
        this.setStan(super.decodeString(bytes, this.merchantIdLength + this.terminalIdLength, this.stanLength));
        // Offset 34 + 22 = 56, 15 bytes.
        this.setAuthCode(super.decodeString(bytes, this.merchantIdLength + this.terminalIdLength + this.stanLength, this.authCodeLength));
        // Offset 56 + 15 = 71, 15 bytes.
        this.setRrn(super.decodeString(bytes, this.merchantIdLength + this.terminalIdLength + this.stanLength + this.authCodeLength, this.rrnLength));
        // Offset 71 + 15 = 86, 6 bytes.
        this.setDate(super.decodeString(bytes, this.merchantIdLength + this.terminalIdLength + this.stanLength + this.authCodeLength + this.rrnLength, this.dateLength));
        // Byte 86 + 6 = 92 is a raw flag: any non-zero value sets approved true and zero sets it
        // false.
        this.setApproved(Integer.valueOf(bytes[this.merchantIdLength + this.terminalIdLength + this.stanLength + this.authCodeLength + this.rrnLength + this.dateLength]).intValue() != 0);
        // Offset 92 + 1 = 93, 5 bytes, the last field, ending at byte 97.
        this.setResponseText(super.decodeString(bytes, this.merchantIdLength + this.terminalIdLength + this.stanLength + this.authCodeLength + this.rrnLength + this.dateLength + 1, this.responseTextLength));
    }
}
