/*
 * Decodes the fixed-layout ASCII payload of an EMV card-read message into fields, reading each one
 * at an offset that grows with the variable PAN and TLV lengths. The constructor runs parse right
 * after the superclass stores the bytes, so every field is set once construction ends. The TLV
 * block is split into the tags map, which getTag and getTagOrDefault read.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.helper.ByteUtils;
import java.util.HashMap;

final class EmvCardReadInput extends PupInputMessage {
    boolean hasFallback;
    int panLength;
    String pan;
    String currencyCode;
    boolean pinVerified;
    int keyIndex;
    int tlvLength;
    String tlvData;
    HashMap<String, String> tags;
    String result;
    String merchantName;
    String amount;
    String track2 = "";
    String cardSequence;
    short panSequenceNumber;
    String serviceCode;

    public EmvCardReadInput(byte[] data) {
        super(data);
        this.messageCode = PupFrame.MessageCode.CardReadEMVInput;
        this.parse();
    }

    @Override
    protected void parse() {
        String cardReadByte = new String(this.data, 0, 1);
        // Only the first-byte values 1, 2 and 5 mean fallback; any other value gives false.
        this.hasFallback = cardReadByte.equals("1") || cardReadByte.equals("2") || cardReadByte.equals("5");
        String panLengthStr = new String(this.data, 1, 2);
        // Every later offset depends on this two-digit length. For example, with panLength 16 the
        // currency is at 19 to 21, the PIN flag at 22, the key index at 23, the TLV length at 24
        // to 27, and the TLV data starts at 28.
        this.panLength = Integer.parseInt(panLengthStr);
        this.pan = new String(this.data, 3, this.panLength);
        this.currencyCode = new String(this.data, this.panLength + 3, 3);
        String pinVerifiedStr = new String(this.data, this.panLength + 3 + 3, 1);
        this.pinVerified = pinVerifiedStr.equals("1");
        String keyIndexStr = new String(this.data, this.panLength + 3 + 3 + 1, 1);
        this.keyIndex = Integer.parseInt(keyIndexStr);
        String tldLenStr = new String(this.data, this.panLength + 3 + 3 + 1 + 1, 4);
        this.tlvLength = Integer.parseInt(tldLenStr);
        int startTlvIndex = this.panLength + 3 + 3 + 1 + 1 + 4;
        this.tlvData = new String(this.data, startTlvIndex, this.tlvLength);
        int resultIndex = startTlvIndex + this.tlvLength;
        this.parseTags(this.tlvData);
        this.result = new String(this.data, resultIndex, 4);
        int merchantIndex = resultIndex + 4;
        this.merchantName = new String(this.data, merchantIndex, 30);
        int amountStartIndex = merchantIndex + 30;
        // Amount and the track 2 fields are read only when the result is "0000". Otherwise amount,
        // cardSequence and serviceCode stay null and track2 stays "".
        if (this.result.equals(EmvCardReadInput.EmvTransactionResult.ACCEPTED.getCode())) {
            this.amount = new String(this.data, amountStartIndex, 6);
            int track2Index = amountStartIndex + 6;
            String possibleTrack2 = new String(this.data, track2Index, this.data.length - track2Index);
            // only the part before an '@' counts
            int track2Len = possibleTrack2.length();
            if (possibleTrack2.indexOf("@") >= 0) {
                // This cuts the length at the first '@'. For "123@45", track2Len becomes 3; a
                // leading '@' gives 0 and skips the rest.
                track2Len -= possibleTrack2.length() - possibleTrack2.indexOf("@");
            }

            if (track2Len > 0) {
                // This reads exactly 16 bytes, whatever track2Len came to.
                this.track2 = new String(this.data, track2Index, 16);
                int cardSeqIndex = track2Index + 16;
                if (this.track2.length() > 0) {
                    this.cardSequence = new String(this.data, cardSeqIndex, 2);
                    int panSeqIndex = cardSeqIndex + 2;
                    // A single hex digit is padded with zeros before it is read as a short.
                    this.panSequenceNumber = ByteUtils.readShort(ByteUtils.hexToBytes("000" + new String(this.data, panSeqIndex, 1)), 0);
                    this.serviceCode = new String(this.data, panSeqIndex + 1, 2);
                }
            }

        }
    }

    public String getTag(String id) {
        return this.getTagOrDefault(id, "");
    }

    public String getTagOrDefault(String id, String def) {
        // Also returns def when tags is null, that is, before parse has filled it.
        return this.tags != null && this.tags.containsKey(id) ? this.tags.get(id) : def;
    }

    // hex-encoded TLV list; tags starting with 9F or 5F take two bytes
    private void parseTags(String data) {
        this.tags = new HashMap();

        // Each entry is a hex id, then a one-byte hex length, then the value. The length counts
        // bytes, so it is doubled to count hex characters. For example, "9F0206000000001000" gives
        // id "9F02" and a 12-character value. A repeated id keeps its last value.
        int pos = 0;
        while (pos < data.length()) {
            int lengthIndex = pos + 2;
            String id = data.substring(pos, lengthIndex);
            if (id.equals("9F") || id.equals("5F")) {
                id = id + data.substring(lengthIndex, lengthIndex + 2);
                lengthIndex += 2;
            }

            int valueIndex = lengthIndex + 2;
            pos = ByteUtils.readShort(ByteUtils.hexToBytes("00" + data.substring(lengthIndex, valueIndex)), 0) * 2 + valueIndex;
            String value = data.substring(valueIndex, pos);
            this.tags.put(id, value);
        }

    }

    /**
     * Each code is matched against the four-character result field; parse checks only ACCEPTED.
     */
    public static enum EmvTransactionResult {
        ACCEPTED("0000"),
        INVALID_CARD("0001"),
        CANCELLED("0002"),
        INCORRECT_APPLICATION("0003"),
        DENIED("0004");

        private final String code;

        private EmvTransactionResult(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }
    }
}
