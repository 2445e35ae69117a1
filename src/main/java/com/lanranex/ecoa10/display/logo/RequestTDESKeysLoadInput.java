/*
 * Decodes a request to load TDES keys by cutting the payload at fixed offsets: a three-character
 * response code and an eleven-character box serial, then key index, type, check value, block and
 * value, ending at offset 40.
 */
package com.lanranex.ecoa10.display.logo;

final class RequestTDESKeysLoadInput extends PupInputMessage {
    String responseCode;
    String boxSerial;
    String keyIndex;
    String keyType;
    String keyCheckValue;
    String keyBlock;
    String keyValue;

    public RequestTDESKeysLoadInput(byte[] inputData) {
        super(inputData);
        messageCode = PupFrame.MessageCode.RequestTDESKeysLoadInput;
        parse();
    }

    @Override
    protected void parse() {
        responseCode = new String(data, 0, 3);
        boxSerial = new String(data, 3, 11);
        keyIndex = new String(data, 14, 2);
        keyType = new String(data, 16, 2);
        keyCheckValue = new String(data, 18, 8);
        keyBlock = new String(data, 26, 6);
        keyValue = new String(data, 32, 8);
    }

    /**
     * Known response codes; parse keeps responseCode as raw text and does not map it to this enum.
     */
    public enum KeyLoadAction {
        BOX_ERROR("190"),
        INITIALIZE_KEYS("200"),
        RENEW_KEYS("500");

        private final String code;

        private KeyLoadAction(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
