/*
 * Decodes a magstripe card-read reply and can rebuild it after online PIN entry. parse walks fixed
 * and length-prefixed fields with a running offset. It then looks at the card type and at how long
 * the rest of the payload is before any '@', and from these decides which optional fields follow:
 * PIN block, a sixteen-character field, key serial, EMV data and sequence. applyPinEntry copies
 * values from a RequestPINOnlineInput and calls buildBytes, which writes every field again in
 * parse order and replaces data, so later readers of data get the PIN-updated message.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.helper.ByteUtils;

final class MagstripeCardReadInput extends PupInputMessage {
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
    int track3Length;
    String track3Data;
    String pinBlock;
    String pinKsn;
    String emvData;
    String emvTrailer;
    short cardSequence;
    String emvTail;
    String cvv = "";

    public MagstripeCardReadInput(byte[] inputData) {
        super(inputData);
        messageCode = PupFrame.MessageCode.CardReadMagstripeInput;
        parse();
    }

    @Override
    protected void parse() {
        int i = 0;
        // Each single-digit code goes through fromCode, which returns null for digits that have no
        // matching constant.
        readMode = ReadMode.fromCode(Integer.parseInt(new String(data, 0, 1)));
        entryMode = EntryMode.fromCode(Integer.parseInt(new String(data, 1, 1)));
        emvFlag = new String(data, 2, 1).equals("1");
        cardType = CardType.fromCode(Integer.parseInt(new String(data, 3, 1)));
        // The track 1 length is two ASCII digits, so track 1 holds at most 99 characters, and the
        // service code starts right after it.
        trackLength = Integer.parseInt(new String(data, 4, 2));
        track1Data = new String(data, 6, trackLength);
        i = 6 + trackLength;
        serviceCode = new String(data, i, 3);
        i += 3;
        pinFlag = new String(data, i, 1).equals("1");
        i++;
        pinEntryMode = Integer.parseInt(new String(data, i, 1));
        i++;
        // Tracks 2 and 3 each carry a four-digit decimal length prefix.
        track2Length = Integer.parseInt(new String(data, i, 4));
        i += 4;
        track2Data = new String(data, i, track2Length);
        i += track2Length;
        track3Length = Integer.parseInt(new String(data, i, 4));
        i += 4;
        track3Data = new String(data, i, track3Length);

        i += track3Length;

        // Length of the remaining data up to the '@' marker, if present
        String emvDataStage = new String(data, i, data.length - i);
        int dataLength = 0;
        // dataLength becomes the index of the first '@' in the remainder, or the whole remainder
        // length when there is no '@'; e.g. a remainder "ABC@XY" gives 3.
        if (emvDataStage.indexOf("@") >= 0) {
            int startIndex = emvDataStage.indexOf("@");
            int length = emvDataStage.length() - startIndex;
            dataLength = emvDataStage.length() - length;
        } else {
            dataLength = emvDataStage.length();
        }

        // When pinFlag is set, a six-character PIN block is always read; otherwise it is read only
        // for the lengths that isSupportedLength accepts.
        if (requiresPin(dataLength)) {
            pinBlock = new String(data, i, 6);
            i += 6;
        }

        // For a remainder of 27 characters on magstripe cards, or 41 on other types, sixteen
        // characters go to cvv and two to pinKsn; otherwise cvv stays empty and pinKsn stays null.
        if (isSupportedLength(dataLength)) {
            cvv = new String(data, i, 16);
            i += 16;
            pinKsn = new String(data, i, 2);
            i += 2;
        }

        // Cards that are not magstripe carry a twelve-character EMV field. Its last six characters
        // are kept only when it starts with 9F3403; otherwise emvData becomes empty.
        if (cardType != CardType.MAGSTRIPE) {
            emvData = new String(data, i, 12);
            i += 12;
            if (emvData.startsWith("9F3403")) {
                emvData = emvData.substring(6, 12);
            } else {
                emvData = "";
            }
            emvTrailer = new String(data, i, 2);
            i += 2;
        }

        if (isSupportedLength(dataLength)) {
            // The sequence is one hex digit padded to four with "000" so readShort reads it as a
            // small value, e.g. "A" gives 10; the two characters after it go to emvTail.
            cardSequence = ByteUtils.readShort(ByteUtils.hexToBytes("000" + new String(data, i, 1)), 0);
            emvTail = new String(data, i+1, 2);
        }
    }

    /**
     * The PIN block is read when the card reports a PIN or when the remainder length shows that
     * the full optional set is present.
     */
    private boolean requiresPin(int dataLength) {
        if (pinFlag) {
            return true;
        }
        return (cardType == CardType.MAGSTRIPE && dataLength == 27) ||
               (cardType != CardType.MAGSTRIPE && dataLength == 41);
    }

    /**
     * 27 is the sum of the optional magstripe fields: a 6-character PIN block, 16 characters, a
     * 2-character key serial, 1 sequence digit and a 2-character tail; 41 adds the 12-character
     * EMV field and its 2-character trailer.
     */
    private boolean isSupportedLength(int dataLength) {
        return (cardType == CardType.MAGSTRIPE && dataLength == 27) ||
               (cardType != CardType.MAGSTRIPE && dataLength == 41);
    }

    /**
     * Overwrites the PIN-related fields with the online PIN reply. Its pan goes into cvv and its
     * pinBlockLength into cardSequence, the same positions parse read them from, and then data is
     * rebuilt.
     */
    public void applyPinEntry(RequestPINOnlineInput updatedInput) {
        pinBlock = updatedInput.pinBlock;
        cvv = updatedInput.pan;
        pinKsn = updatedInput.pinKsn;
        cardSequence = updatedInput.pinBlockLength;
        emvTail = updatedInput.pinTail;
        // parse is not run again, so buildBytes alone keeps the fields and the new bytes in step.
        this.data = buildBytes();
    }

    private byte[] buildBytes() {
        String input = "";

        // Numeric fields are written at the widths parse reads: one digit for codes and flags, two
        // for the track 1 length and four for the track 2 and 3 lengths.
        input += String.format("%d", readMode.getCode());
        input += String.format("%d", entryMode.getCode());
        input += emvFlag ? "1" : "0";
        input += String.format("%d", cardType.getCode());
        input += String.format("%02d", trackLength);
        input += track1Data;
        input += serviceCode;
        input += pinFlag ? "1" : "0";
        input += String.format("%d", pinEntryMode);
        input += String.format("%04d", track2Length);
        input += track2Data;
        input += String.format("%04d", track3Length);
        input += track3Data;
        // pinBlock, cvv and pinKsn are appended whether or not parse found them.
        input += pinBlock;
        input += cvv;
        input += pinKsn;
        if (cardType != CardType.MAGSTRIPE) {
            // The 9F3403 prefix that parse stripped is written back ahead of the six kept
            // characters.
            input += "9F3403";
            input += emvData;
            input += emvTrailer;
        }

        // Only the text after the first three hex characters is kept, which mirrors parse reading
        // one hex digit padded with "000".
        String cardSequenceHex = ByteUtils.toHexString(ByteUtils.shortToBytes(cardSequence));
        input += cardSequenceHex.substring(3);
        input += emvTail;

        return input.getBytes();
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
     * Only codes 0, 1 and 4 have constants here; any other digit gives null, and the checks above
     * treat null as not magstripe.
     */
    public enum CardType {
        MAGSTRIPE(0),
        CONTACTLESS_MAGSTRIPE(1),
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
