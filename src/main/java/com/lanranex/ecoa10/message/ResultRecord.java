/*
 * Holds the element tagged 159 (0x9F): a 5-character code at offset 0, then a 100-character
 * description at offset 5, 105 bytes in all. Each setter falls back to an empty string when
 * checkLength rejects the value.
 */
package com.lanranex.ecoa10.message;

public class ResultRecord extends ParsedRecord {
    private String code;
    private final int codeLength = 5;
    private String description;
    private final int descriptionLength = 100;

    public ResultRecord() {
        super((short)159 /* 0x9F */, (byte)1);
        this.code = "";
        this.description = "";
    }

    public String getCode() { return this.code;
    }

    public void setCode(String value) {
        this.code = (!super.checkLength(value, this.codeLength)) ? "" : value;
    }

    public String getDescription() { return this.description; }

    public void setDescription(String value) {
        this.description = (!super.checkLength(value, this.descriptionLength)) ? "" : value;
    }

    /**
     * The description starts right after the code, at offset 5, so changing codeLength moves it.
     */
    @Override
    protected void parse(byte[] bytes) {
        this.setCode(super.decodeString(bytes, 0, this.codeLength));
        this.setDescription(super.decodeString(bytes, this.codeLength, this.descriptionLength));
    }
}
