/*
 * Decodes a track 2 card-read reply. parse moves a running offset through single-digit mode, flag
 * and card-type fields, a track 1 with a two-digit length, a three-character service code, the PIN
 * flag and entry mode, a track 2 with a four-digit length and a fixed six-character track 3. It
 * reads a fourteen-character EMV field only for chip card types. The nested enums map single
 * digits to constants and return null for unknown digits.
 */
package com.lanranex.ecoa10.display.logo;

final class Track2CardReadInput extends PupInputMessage {
    ReadMode readMode;
    EntryMode entryMode;
    boolean emvFlag;
    CardType cardType;
    int trackLength;
    String track1Data;
    String serviceCode;
    boolean pinFlag;
    int pinEntryMode;
    int track2Length;
    String track2Data;
    String track3Data;
    String emvData;

    public Track2CardReadInput(byte[] inputData) {
        super(inputData);
        messageCode = PupFrame.MessageCode.CardReadTrack2Input;
        parse();
    }

    @Override
    protected void parse() {
        int i = 0;
        readMode = ReadMode.fromCode(Integer.parseInt(new String(data, 0, 1)));
        entryMode = EntryMode.fromCode(Integer.parseInt(new String(data, 1, 1)));
        emvFlag = new String(data, 2, 1).equals("1");
        cardType = CardType.fromCode(Integer.parseInt(new String(data, 3, 1)));
        // The track 1 length has two digits; e.g. "37" puts the service code at offset 43.
        trackLength = Integer.parseInt(new String(data, 4, 2));
        track1Data = new String(data, 6, trackLength);
        i = 6 + trackLength;
        serviceCode = new String(data, i, 3);
        i += 3;
        pinFlag = new String(data, i, 1).equals("1");
        i++;
        pinEntryMode = Integer.parseInt(new String(data, i, 1));
        i++;
        track2Length = Integer.parseInt(new String(data, i, 4));
        i += 4;
        track2Data = new String(data, i, track2Length);
        i += track2Length;
        // Track 3 here is a fixed six characters with no length prefix.
        track3Data = new String(data, i, 6);
        i += 6;

        // Only card type codes 2 and 3 carry the EMV field; for other types emvData stays null.
        if (cardType == CardType.CONTACTLESS_CHIP || cardType == CardType.CHIP) {
            emvData = new String(data, i, 14);
        }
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

    /**
     * Unlike MagstripeCardReadInput.CardType, this list includes the chip codes 2 and 3.
     */
    public enum CardType {
        MAGSTRIPE(0),
        CONTACTLESS_MAGSTRIPE(1),
        CONTACTLESS_CHIP(2),
        CHIP(3),
        NFC_MAGSTRIPE(4);
        private final int code;
        private CardType(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }
        public static CardType fromCode(int code) {
            for (CardType type : values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            return null;
        }
    }
}
