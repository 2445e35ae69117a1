/*
 * Models the element tagged 90 (0x5A) as one fixed-width record: a one-character entry mode,
 * twenty-two text fields of card, EMV and merchant data, and a trailing flag byte. parse cuts the
 * element's bytes at offsets that are running sums of the width constants, decodes each slice with
 * decodeString, and passes it to the matching setter. Each setter keeps a value only when
 * checkLength accepts it for that width; otherwise it stores an empty string, or MAGSTRIPE for the
 * entry mode. Every offset depends on all earlier widths, so resizing or reordering one field
 * moves every field after it. The whole layout spans 464 bytes.
 */
package com.lanranex.ecoa10.message;

import com.lanranex.ecoa10.message.TransactionCodes.EntryMode;

/**
 * Extends ParsedRecord, which supplies the checkLength and decodeString helpers that every setter
 * and parse use.
 */
public class CardDataRecord extends ParsedRecord {
    private EntryMode entryMode;
    /**
     * Each width constant does two jobs: it is the limit its setter checks, and in parse it is
     * added into the start offset of every later field.
     */
    private final int entryModeLength = 1;
    private String cardholderName;
    /**
     * The widest of the leading fields, covering bytes 1 to 46 right after the entry mode
     * character.
     */
    private final int cardholderNameLength = 46;
    private String pan;
    private final int panLength = 16;
    private String expiryDate;
    private final int expiryDateLength = 20;
    private String track2;
    private final int track2Length = 27;
    private String track1;
    private final int track1Length = 7;
    private String track3;
    private final int track3Length = 5;
    private String entryFlag;
    private final int entryFlagLength = 1;
    private String pinData;
    private final int pinDataLength = 21;
    private String emvData;
    private final int emvDataLength = 14;
    private String cryptogram;
    private final int cryptogramLength = 14;
    private String atc;
    private final int atcLength = 14;
    private String iad;
    private final int iadLength = 14;
    private String dateTime;
    private final int dateTimeLength = 9;
    private String terminalCapabilities;
    private final int terminalCapabilitiesLength = 21;
    private String countryCode;
    private final int countryCodeLength = 5;
    private String merchantCategory;
    private final int merchantCategoryLength = 25;
    private String merchantAddress;
    private final int merchantAddressLength = 25;
    private String terminalSerial;
    private final int terminalSerialLength = 7;
    private String merchantCity;
    private final int merchantCityLength = 25;
    private String merchantPostalCode;
    private final int merchantPostalCodeLength = 25;
    private String additionalInfo;
    private final int additionalInfoLength = 41;
    private String referenceNumber;
    /**
     * The widest field overall, covering bytes 383 to 447.
     */
    private final int referenceNumberLength = 65;
    private String signature;
    private final int signatureLength = 15;
    /**
     * Read from one raw byte instead of decoded text, so no checkLength step applies to it.
     */
    private boolean online;
    private final int onlineLength = 1;

    /**
     * Starts every text field empty, the entry mode at MAGSTRIPE and online at false. A record
     * added without parse being called therefore returns these values from its getters.
     */
    public CardDataRecord() {
        // Tag 90 is the value MessageParser switches on to create this class and ResponseMessage
        // switches on to store it.
        super((short)90 /* 0x5A */, (byte)16);
        this.entryMode = TransactionCodes.EntryMode.MAGSTRIPE;
        this.cardholderName = "";
        this.pan = "";
        this.expiryDate = "";
        this.track2 = "";
        this.track1 = "";
        this.track3 = "";
        this.entryFlag = "";
        this.pinData = "";
        this.emvData = "";
        this.cryptogram = "";
        this.atc = "";
        this.iad = "";
        this.dateTime = "";
        this.terminalCapabilities = "";
        this.countryCode = "";
        this.merchantCategory = "";
        this.merchantAddress = "";
        this.terminalSerial = "";
        this.merchantCity = "";
        this.merchantPostalCode = "";
        this.additionalInfo = "";
        this.referenceNumber = "";
        this.signature = "";
        this.online = false;
    }

    /**
     * Checks the mode's code against the one-character width. When checkLength rejects it, the
     * field falls back to MAGSTRIPE instead of an empty value, because the field holds an enum and
     * not a string.
     */
    public void setEntryMode(EntryMode entryMode) {
        this.entryMode = (!super.checkLength(entryMode.getCode(), this.entryModeLength)) ? EntryMode.MAGSTRIPE : entryMode;
    }

    public String getCardholderName() { return this.cardholderName; }

    /**
     * Every text setter below follows this rule. If checkLength rejects the value for the field's
     * width (46 here), the field is overwritten with an empty string rather than keeping its
     * previous content.
     */
    public void setCardholderName(String value) {
        this.cardholderName = (!super.checkLength(value, this.cardholderNameLength)) ? "" : value;
    }

    public String getPan() { return this.pan; }

    public void setPan(String value) {
        this.pan = (!super.checkLength(value, this.panLength)) ? "" : value;
    }

    public String getExpiryDate() { return this.expiryDate; }

    public void setExpiryDate(String value) {
        this.expiryDate = (!super.checkLength(value, this.expiryDateLength)) ? "" : value;
    }

    public String getTrack2() { return this.track2; }

    public void setTrack2(String value) {
        this.track2 = (!super.checkLength(value, this.track2Length)) ? "" : value;
    }

    public String getTrack1() { return this.track1; }

    public void setTrack1(String value) {
        this.track1 = (!super.checkLength(value, this.track1Length)) ? "" : value;
    }

    public String getTrack3() { return this.track3; }

    public void setTrack3(String value) {
        this.track3 = (!super.checkLength(value, this.track3Length)) ? "" : value;
    }

    public void setEntryFlag(String value) {
        this.entryFlag = (!super.checkLength(value, this.entryFlagLength)) ? "" : value;
    }

    public void setPinData(String value) {
        this.pinData = (!super.checkLength(value, this.pinDataLength)) ? "" : value;
    }

    public void setEmvData(String value) {
        this.emvData = (!super.checkLength(value, this.emvDataLength)) ? "" : value;
    }

    public void setCryptogram(String value) {
        this.cryptogram = (!super.checkLength(value, this.cryptogramLength)) ? "" : value;
    }

    public void setAtc(String value) {
        this.atc = (!super.checkLength(value, this.atcLength)) ? "" : value;
    }

    public void setIad(String value) {
        this.iad = (!super.checkLength(value, this.iadLength)) ? "" : value;
    }

    public void setDateTime(String value) {
        this.dateTime = (!super.checkLength(value, this.dateTimeLength)) ? "" : value;
    }

    public void setTerminalCapabilities(String value) {
        this.terminalCapabilities = (!super.checkLength(value, this.terminalCapabilitiesLength)) ? "" : value;
    }

    public void setCountryCode(String value) {
        this.countryCode = (!super.checkLength(value, this.countryCodeLength)) ? "" : value;
    }

    public String getMerchantCategory() { return this.merchantCategory; }

    public void setMerchantCategory(String value) {
        this.merchantCategory = (!super.checkLength(value, this.merchantCategoryLength)) ? "" : value;
    }

    public String getMerchantAddress() { return this.merchantAddress; }

    public void setMerchantAddress(String value) {
        this.merchantAddress = (!super.checkLength(value, this.merchantAddressLength)) ? "" : value;
    }

    public void setTerminalSerial(String value) {
        this.terminalSerial = (!super.checkLength(value, this.terminalSerialLength)) ? "" : value;
    }

    public String getMerchantCity() { return this.merchantCity; }

    public void setMerchantCity(String value) {
        this.merchantCity = (!super.checkLength(value, this.merchantCityLength)) ? "" : value;
    }

    public String getMerchantPostalCode() { return this.merchantPostalCode; }

    public void setMerchantPostalCode(String value) {
        this.merchantPostalCode = (!super.checkLength(value, this.merchantPostalCodeLength)) ? "" : value;
    }

    public void setAdditionalInfo(String value) {
        this.additionalInfo = (!super.checkLength(value, this.additionalInfoLength)) ? "" : value;
    }

    public void setReferenceNumber(String value) {
        this.referenceNumber = (!super.checkLength(value, this.referenceNumberLength)) ? "" : value;
    }

    public void setSignature(String value) {
        this.signature = (!super.checkLength(value, this.signatureLength)) ? "" : value;
    }

    public boolean isOnline() { return this.online; }

    /**
     * Stores the flag as given; booleans get no width check.
     */
    public void setOnline(boolean value) { this.online = value; }

    /**
     * The offsets below are written out as sums of every earlier width. The worked values are
     * given per line, and the final flag byte sits at index 463.
     */
    @Override
    protected void parse(byte[] bytes) {
        // Offset 0, one character. fromCode turns the letter into an EntryMode, returning NONE for
        // an unrecognised letter, and the result then still passes through setEntryMode's length
        // check.
        this.setEntryMode(EntryMode.fromCode(super.decodeString(bytes, 0, this.entryModeLength)));
        // Offset 1, 46 bytes, directly after the entry mode character.
        this.setCardholderName(super.decodeString(bytes, this.entryModeLength, this.cardholderNameLength));
        // Offset 1 + 46 = 47, 16 bytes, ending at byte 62.
        this.setPan(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength, this.panLength));
        // Offset 47 + 16 = 63, 20 bytes.
        this.setExpiryDate(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength, this.expiryDateLength));
        // Offset 63 + 20 = 83, 27 bytes.
        this.setTrack2(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength, this.track2Length));
        // Offset 83 + 27 = 110, 7 bytes. In this layout track 1 comes after track 2, so the call
        // order here must match.
        this.setTrack1(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length, this.track1Length));
        // Offset 110 + 7 = 117, 5 bytes.
        this.setTrack3(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length, this.track3Length));
        // Offset 117 + 5 = 122, a single character.
        this.setEntryFlag(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length, this.entryFlagLength));
        // Offset 122 + 1 = 123, 21 bytes.
        this.setPinData(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength, this.pinDataLength));
        // Offset 123 + 21 = 144, 14 bytes. This field and the next three share the 14-byte width,
        // so each starts 14 bytes after the previous one.
        this.setEmvData(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength, this.emvDataLength));
        // Offset 144 + 14 = 158.
        this.setCryptogram(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength + this.emvDataLength, this.cryptogramLength));
        // Offset 158 + 14 = 172.
        this.setAtc(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength + this.emvDataLength + this.cryptogramLength, this.atcLength));
        // Offset 172 + 14 = 186.
        this.setIad(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength + this.emvDataLength + this.cryptogramLength + this.atcLength, this.iadLength));
        // Offset 186 + 14 = 200, 9 bytes.
        this.setDateTime(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength + this.emvDataLength + this.cryptogramLength + this.atcLength + this.iadLength, this.dateTimeLength));
        // Offset 200 + 9 = 209, 21 bytes.
        this.setTerminalCapabilities(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength + this.emvDataLength + this.cryptogramLength + this.atcLength + this.iadLength + this.dateTimeLength, this.terminalCapabilitiesLength));
        // Offset 209 + 21 = 230, 5 bytes.
        this.setCountryCode(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength + this.emvDataLength + this.cryptogramLength + this.atcLength + this.iadLength + this.dateTimeLength + this.terminalCapabilitiesLength, this.countryCodeLength));
        // Offset 230 + 5 = 235, 25 bytes, the first of the 25-byte merchant fields.
        this.setMerchantCategory(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength + this.emvDataLength + this.cryptogramLength + this.atcLength + this.iadLength + this.dateTimeLength + this.terminalCapabilitiesLength + this.countryCodeLength, this.merchantCategoryLength));
        // Offset 235 + 25 = 260, 25 bytes.
        this.setMerchantAddress(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength + this.emvDataLength + this.cryptogramLength + this.atcLength + this.iadLength + this.dateTimeLength + this.terminalCapabilitiesLength + this.countryCodeLength + this.merchantCategoryLength, this.merchantAddressLength));
        // Offset 260 + 25 = 285, 7 bytes, placed between the address and the city.
        this.setTerminalSerial(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength + this.emvDataLength + this.cryptogramLength + this.atcLength + this.iadLength + this.dateTimeLength + this.terminalCapabilitiesLength + this.countryCodeLength + this.merchantCategoryLength + this.merchantAddressLength, this.terminalSerialLength));
        // Offset 285 + 7 = 292, 25 bytes.
        this.setMerchantCity(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength + this.emvDataLength + this.cryptogramLength + this.atcLength + this.iadLength + this.dateTimeLength + this.terminalCapabilitiesLength + this.countryCodeLength + this.merchantCategoryLength + this.merchantAddressLength + this.terminalSerialLength, this.merchantCityLength));
        // Offset 292 + 25 = 317, 25 bytes.
        this.setMerchantPostalCode(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength + this.emvDataLength + this.cryptogramLength + this.atcLength + this.iadLength + this.dateTimeLength + this.terminalCapabilitiesLength + this.countryCodeLength + this.merchantCategoryLength + this.merchantAddressLength + this.terminalSerialLength + this.merchantCityLength, this.merchantPostalCodeLength));
        // Offset 317 + 25 = 342, 41 bytes.
        this.setAdditionalInfo(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength + this.emvDataLength + this.cryptogramLength + this.atcLength + this.iadLength + this.dateTimeLength + this.terminalCapabilitiesLength + this.countryCodeLength + this.merchantCategoryLength + this.merchantAddressLength + this.terminalSerialLength + this.merchantCityLength + this.merchantPostalCodeLength, this.additionalInfoLength));
        // Offset 342 + 41 = 383, 65 bytes.
        this.setReferenceNumber(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength + this.emvDataLength + this.cryptogramLength + this.atcLength + this.iadLength + this.dateTimeLength + this.terminalCapabilitiesLength + this.countryCodeLength + this.merchantCategoryLength + this.merchantAddressLength + this.terminalSerialLength + this.merchantCityLength + this.merchantPostalCodeLength + this.additionalInfoLength, this.referenceNumberLength));
        // Offset 383 + 65 = 448, 15 bytes, the last text field, ending at byte 462.
        this.setSignature(super.decodeString(bytes, this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength + this.emvDataLength + this.cryptogramLength + this.atcLength + this.iadLength + this.dateTimeLength + this.terminalCapabilitiesLength + this.countryCodeLength + this.merchantCategoryLength + this.merchantAddressLength + this.terminalSerialLength + this.merchantCityLength + this.merchantPostalCodeLength + this.additionalInfoLength + this.referenceNumberLength, this.signatureLength));
        // The byte at index 448 + 15 = 463 is read as a number, not decoded as text.
        // Integer.valueOf only widens the signed byte, so any non-zero value sets online true,
        // whether 0x01 or 0xFF (seen as -1), and only zero sets it false.
        this.setOnline((Integer.valueOf(bytes[this.entryModeLength + this.cardholderNameLength + this.panLength + this.expiryDateLength + this.track2Length + this.track1Length + this.track3Length + this.entryFlagLength + this.pinDataLength + this.emvDataLength + this.cryptogramLength + this.atcLength + this.iadLength + this.dateTimeLength + this.terminalCapabilitiesLength + this.countryCodeLength + this.merchantCategoryLength + this.merchantAddressLength + this.terminalSerialLength + this.merchantCityLength + this.merchantPostalCodeLength + this.additionalInfoLength + this.referenceNumberLength + this.signatureLength]).intValue() != 0) ? true : false);
    }
}
