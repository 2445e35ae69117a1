/*
 * Decodes a manually entered card-read reply. parse moves a running offset through these fields in
 * order: single-digit read and entry modes, a card number with a two-digit length, a CVV flag and
 * a PIN-tries digit, and a track 2 block with a four-digit length. It ends with fixed four-, five-
 * and six-character expiry, service code and CVV fields. ReadMode and EntryMode map the digits to
 * constants and return null for unknown ones.
 */
package com.lanranex.ecoa10.display.logo;

final class ManualCardReadInput extends PupInputMessage {
    ReadMode readMode;
    EntryMode entryMode;
    int cardNumberLength;
    String cardNumber;
    boolean hasCvv;
    int pinTries;
    int dataLength;
    String track2Data;
    String expiryDate;
    String serviceCode;
    String cvv;

    public ManualCardReadInput(byte[] inputData) {
        super(inputData);
        messageCode = PupFrame.MessageCode.CardReadManualInput;
        parse();
    }

    @Override
    protected void parse() {
        int i = 0;
        readMode = ReadMode.fromCode(Integer.parseInt(new String(data, 0, 1)));
        entryMode = EntryMode.fromCode(Integer.parseInt(new String(data, 1, 1)));
        // The card number length is two ASCII digits; e.g. "16" puts the CVV flag at offset 20.
        cardNumberLength =  Integer.parseInt(new String(data, 2 , 2));
        cardNumber = new String(data, 4, cardNumberLength);
        i = 4 + cardNumberLength;
        hasCvv = new String(data, i, 1).equals("1");
        i++;
        pinTries =  Integer.parseInt(new String(data, i , 1));
        i++;
        dataLength =  Integer.parseInt(new String(data, i , 4));
        i += 4;
        // dataLength counts the track 2 characters and decides where the fixed trailing fields
        // begin.
        track2Data = new String(data, i, dataLength);
        i += dataLength;
        expiryDate = new String(data, i, 4);
        i += 4;
        serviceCode = new String(data, i, 5);
        i += 5;
        // cvv is always read as six characters, whether or not hasCvv is set.
        cvv = new String(data, i, 6);
    }

    public enum ReadMode {
        NORMAL(0),
        FALLBACK(1),
        FROM_EMV(2);
        private final int code;
        private ReadMode(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }
        public static ReadMode fromCode(int code) {
            for (ReadMode mode : values()) {
                if (mode.getCode() == code) {
                    return mode;
                }
            }
            return null;
        }
    }

    public enum EntryMode {
        MAGSTRIPE(0),
        FALLBACK_NO_EMV(1),
        FALLBACK_EMV(2),
        MANUAL(3);
        private final int code;
        private EntryMode(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }
        public static EntryMode fromCode(int code) {
            for (EntryMode mode : values()) {
                if (mode.getCode() == code) {
                    return mode;
                }
            }
            return null;
        }
    }
}
