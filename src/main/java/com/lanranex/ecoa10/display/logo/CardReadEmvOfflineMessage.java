/*
 * Decodes an offline EMV card-read input laid out as fixed-width characters. The constructor runs
 * parse at once, so a malformed byte array fails while the object is being built. Most offsets are
 * counted from a two-digit PAN length. The hex TLV block is split into the tags map by parseTags.
 * The amount and trailing card fields are read only when the four-character result code is
 * ACCEPTED.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.helper.ByteUtils;
import java.util.HashMap;

final class CardReadEmvOfflineMessage extends PupInputMessage {
    boolean pinVerified;
    int panLength;
    String pan;
    String currencyCode;
    boolean hasPin;
    int keyIndex;
    int tlvLength;
    String tlvData;
    HashMap<String, String> tags;
    OfflineTransactionResult result;
    String merchantName;
    String amount;
    String cardSequence;
    short panSequenceNumber;
    String serviceCode;
    /**
     * Stays empty unless an accepted result is followed by card data before any '@'.
     */
    String track2 = "";

    public CardReadEmvOfflineMessage(byte[] data) {
        super(data);
        this.messageCode = PupFrame.MessageCode.CardReadEMVOfflineInput;
        this.parse();
    }

    @Override
    protected void parse() {
        // Offsets are byte positions in data. With panLength 16, the PAN fills bytes 3 to 18, the
        // currency 19 to 21, the hasPin flag 22, keyIndex 23 and the TLV length 24 to 27, and the
        // TLV text starts at 28.
        String cardReadByte = new String(this.data, 0, 1);
        this.pinVerified = cardReadByte.equals("1");
        String panLengthStr = new String(this.data, 1, 2);
        this.panLength = Integer.parseInt(panLengthStr);
        this.pan = new String(this.data, 3, this.panLength);
        this.currencyCode = new String(this.data, this.panLength + 3, 3);
        String pinVerifiedStr = new String(this.data, this.panLength + 3 + 3, 1);
        this.hasPin = pinVerifiedStr.equals("1");
        String keyIndexStr = new String(this.data, this.panLength + 3 + 3 + 1, 1);
        this.keyIndex = Integer.parseInt(keyIndexStr);
        String tlvLengthStr = new String(this.data, this.panLength + 3 + 3 + 1 + 1, 4);
        // tlvLength counts characters of hex text, so it is twice the number of TLV bytes encoded.
        this.tlvLength = Integer.parseInt(tlvLengthStr);
        int startTlvIndex = this.panLength + 3 + 3 + 1 + 1 + 4;
        this.tlvData = new String(this.data, startTlvIndex, this.tlvLength);
        int resultIndex = startTlvIndex + this.tlvLength;
        this.parseTags(this.tlvData);
        // fromCode gives null for an unlisted code, and a null result skips the accepted-only
        // fields below.
        this.result = CardReadEmvOfflineMessage.OfflineTransactionResult.fromCode(new String(this.data, resultIndex, 4));
        int merchantIndex = resultIndex + 4;
        this.merchantName = new String(this.data, merchantIndex, 30);
        int amountStartIndex = merchantIndex + 30;
        if (this.result == CardReadEmvOfflineMessage.OfflineTransactionResult.ACCEPTED) {
            this.amount = new String(this.data, amountStartIndex, 6);
            int track2Index = amountStartIndex + 6;
            String possibleTrack2 = new String(this.data, track2Index, this.data.length - track2Index);
            // only the part before an '@' counts
            int track2Len = possibleTrack2.length();
            // Example: the remainder "1234@@@@" has its first '@' at index 4, so track2Len is 8 -
            // (8 - 4) = 4. A remainder that starts with '@' gives 0 and leaves track2 empty.
            if (possibleTrack2.indexOf("@") >= 0) {
                track2Len -= possibleTrack2.length() - possibleTrack2.indexOf("@");
            }

            if (track2Len > 0) {
                // A positive track2Len only gates this read: exactly 16 characters are taken,
                // whatever its value.
                this.track2 = new String(this.data, track2Index, 16);
                int cardSeqIndex = track2Index + 16;
                if (this.track2.length() > 0) {
                    this.cardSequence = new String(this.data, cardSeqIndex, 2);
                    int panSeqIndex = cardSeqIndex + 2;
                    // The single hex digit is padded to four characters so that hexToBytes returns
                    // two bytes for readShort.
                    this.panSequenceNumber = ByteUtils.readShort(ByteUtils.hexToBytes("000" + new String(this.data, panSeqIndex, 1)), 0);
                    this.serviceCode = new String(this.data, panSeqIndex + 1, 2);
                }
            }

        }
    }

    // hex-encoded TLV list; tags starting with 9F or 5F take two bytes
    private void parseTags(String data) {
        this.tags = new HashMap();

        int pos = 0;
        // Each pass reads a two-character tag id, extended to four when it is 9F or 5F. It then
        // reads a two-character length byte and twice that many characters of value. A repeated
        // tag overwrites the earlier value.
        while (pos < data.length()) {
            int lengthIndex = pos + 2;
            String id = data.substring(pos, lengthIndex);
            if (id.equals("9F") || id.equals("5F")) {
                id = id + data.substring(lengthIndex, lengthIndex + 2);
                lengthIndex += 2;
            }

            int valueIndex = lengthIndex + 2;
            // Example: "9F0206000000001000" gives id 9F02 and length 06, so the value spans 12
            // characters and pos moves to 6 + 12 = 18. Truncated text makes substring throw, which
            // aborts the whole parse.
            pos = ByteUtils.readShort(ByteUtils.hexToBytes("00" + data.substring(lengthIndex, valueIndex)), 0) * 2 + valueIndex;
            String value = data.substring(valueIndex, pos);
            this.tags.put(id, value);
        }

    }

    public static enum OfflineTransactionResult {
        ACCEPTED("0000"),
        INVALID_CARD("0001"),
        CANCELLED("0002"),
        INCORRECT_APPLICATION("0003"),
        DENIED("0004");

        private final String code;

        private OfflineTransactionResult(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }

        /**
         * Linear search over the five codes; returns null when none matches.
         */
        public static CardReadEmvOfflineMessage.OfflineTransactionResult fromCode(String code) {
            CardReadEmvOfflineMessage.OfflineTransactionResult[] results = values();
            int count = results.length;

            for(int index = 0; index < count; ++index) {
                CardReadEmvOfflineMessage.OfflineTransactionResult res = results[index];
                if (res.getCode().equals(code)) {
                    return res;
                }
            }

            return null;
        }
    }
}
