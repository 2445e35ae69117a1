/*
 * Decodes the pinpad initialization reply. Fixed-offset identity, date, merchant, currency and key
 * fields fill the first 52 characters. A two-digit count of tag entries follows, each entry with a
 * two-character name, a three-digit length and a value, and the payload ends with a one-character
 * end flag. testBit reads macHex as a 16-bit flag word for isTrailerSet.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.helper.ByteUtils;
import java.util.HashMap;

final class TransactionInfo extends PupInputMessage {
    String pinpadId;
    int dateTime;
    String terminalCode;
    String merchantCode;
    String branchCode;
    String countryCode;
    String currencyCode;
    String macHex;
    String keyCheck;
    String pinKeyId;
    String keyVersion;
    int tagCount;
    HashMap<String, String> tags;
    String endFlag;

    public TransactionInfo(byte[] infoData) {
        super(infoData);
        messageCode = PupFrame.MessageCode.InitializePinpadInput;
        parse();
    }

    @Override
    protected void parse() {
        int i = 0;
        pinpadId = new String(data, 0, 11);
        dateTime = Integer.parseInt(new String(data, 11, 8));
        terminalCode = new String(data, 19, 3);
        merchantCode = new String(data, 22, 3);
        branchCode = new String(data, 25, 3);
        countryCode = new String(data, 28, 2);
        currencyCode = new String(data, 30, 2);
        macHex = new String(data, 32, 4);
        keyCheck = new String(data, 36, 8);
        pinKeyId = new String(data, 44, 4);
        keyVersion = new String(data, 48, 2);
        tagCount = Integer.parseInt(new String(data, 50, 2));

        i = 52;
        // With a count of zero, tags stays null and the end flag is read at offset 52.
        if (tagCount > 0) {
            tags = new HashMap<>();
            for (int j = 0; j < tagCount; j++) {
                String tag = new String(data, i, 2);
                i += 2;
                // Lengths are three decimal digits; e.g. "012" takes the next twelve characters.
                int length = Integer.parseInt(new String(data, i, 3));
                i += 3;
                tags.put(tag, new String(data, i, length));
                i += length;
            }
        }
        endFlag = new String(data, i, 1);
    }

    public boolean isTrailerSet() {
        return testBit(13);
    }

    // Tests a bit of the 16-bit value encoded in macHex
    private boolean testBit(int bit) {
        // Returns false unless macHex decodes to exactly two bytes.
        if (macHex.length() > 0) {
            byte[] bytes = ByteUtils.hexToBytes(macHex);
            if (bytes.length == 2) {
                // The mask keeps only the high byte's bits after sign extension, and bytes[1] &
                // 0xFF keeps the low byte unsigned, so "8000" gives 0x8000.
                int flags = (bytes[0] << 8) & 0xFF00;
                return ByteUtils.isBitSet((bytes[1] & 0xFF) | flags, bit);
            }
        }
        return false;
    }
}
