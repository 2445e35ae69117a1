/*
 * Decodes an EMV transaction result reply: the constructor sets the message code and calls parse,
 * which walks the payload with a running offset. The fields come in this order: a length-prefixed
 * prefix, chip and CVM digits, a length-prefixed block of hex TLV tags, a four-character result
 * code and a 30-character message. A six-character approval code follows only for accepted
 * results. The tag block is split into a map that getTag reads.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.helper.ByteUtils;
import java.util.HashMap;

final class EmvResult extends PupInputMessage {
    int prefixLength;
    String prefix;
    boolean chipTransaction;
    int cvmCode;
    int tagsLength;
    String tagsData;
    HashMap<String, String> tags;
    TransactionResult2 result;
    String messageText;
    String approvalCode;

    public EmvResult(byte[] resultData) {
        super(resultData);
        messageCode = PupFrame.MessageCode.EMVTransactionResultInput;
        parse();
    }

    @Override
    protected void parse() {
        int i = 0;
        // The first two ASCII digits give the prefix length; e.g. "05" puts the prefix at bytes 2
        // to 6 and the chip flag at offset 7.
        prefixLength = Integer.parseInt(new String(data, 0, 2));
        prefix = new String(data, 2, prefixLength);
        i = 2 + prefixLength;
        chipTransaction = new String(data, i, 1).equals("1");
        i++;
        cvmCode = Integer.parseInt(new String(data, i, 1));
        i++;
        tagsLength = Integer.parseInt(new String(data, i, 4));
        i += 4;
        tagsData = new String(data, i, tagsLength);
        i += tagsLength;
        parseTags(tagsData);
        // fromCode returns null for any code not listed in TransactionResult2, and in that case
        // the approval code is not read.
        result = TransactionResult2.fromCode(new String(data, i, 4));
        i += 4;
        messageText = new String(data, i, 30);
        i += 30;
        if (result == TransactionResult2.ACCEPTED) {
            approvalCode = new String(data, i, 6);
        }
    }

    // Parses hex-encoded TLV data; tags starting with 9F or 5F are two bytes long
    private void parseTags(String data) {
        tags = new HashMap<>();
        int i = 0;
        while (i < data.length()) {
            String tag = data.substring(i, i + 2);
            i += 2;
            
            // The two-character prefixes 9F and 5F also take the next two hex characters, which
            // gives four-character keys such as 9F34.
            if (tag.equals("9F") || tag.equals("5F")) {
                tag += data.substring(i, i + 2);
                i += 2;
            }
            
            String lenHex = data.substring(i, i + 2);
            i += 2;
            
            // The length is one hex byte; padding it with "00" lets readShort read it as an
            // unsigned value, so "1A" gives 26 and the value spans 52 hex characters.
            int length = ByteUtils.readShort(ByteUtils.hexToBytes("00" + lenHex), 0);
            String value = data.substring(i, i + length * 2);
            i += length * 2;
            
            // A repeated tag overwrites the value stored earlier.
            tags.put(tag, value);
        }
    }

    public String getTag(String tagName) {
        // Returns an empty string rather than null when the tag is absent or the map was never
        // built.
        if (tags == null || !tags.containsKey(tagName)) {
            return "";
        }
        
        return tags.get(tagName);
    }

    public enum TransactionResult2 {
        ACCEPTED("0000"),
        INVALID_CARD("0001"),
        CANCELLED("0002"),
        INCORRECT_APPLICATION("0003"),
        DENIED("0004");
        
        private final String code;
        
        private TransactionResult2(String code) {
            this.code = code;
        }
        
        public String getCode() {
            return code;
        }
        
        public static TransactionResult2 fromCode(String code) {
            for (TransactionResult2 result : values()) {
                if (result.getCode().equals(code)) {
                    return result;
                }
            }
            return null;
        }
    }
}
