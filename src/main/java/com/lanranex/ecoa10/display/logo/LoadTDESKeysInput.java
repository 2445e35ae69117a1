/*
 * Wraps the reply to a TDES key load and reads a three-character result code from the start of the
 * payload.
 */
package com.lanranex.ecoa10.display.logo;

final class LoadTDESKeysInput extends PupInputMessage {
    String resultCode;

    public LoadTDESKeysInput(byte[] inputData) {
        super(inputData);
        messageCode = PupFrame.MessageCode.LoadTDESKeysInput;
        parse();
    }

    @Override
    protected void parse() {
        resultCode = new String(data, 0, 3);
    }

    /**
     * Lists the known result codes; parse keeps resultCode as raw text and does not map it to this
     * enum.
     */
    public enum LoadResult {
        PROCESS_OK("000"),
        BOX_ERROR("190"),
        MAC2_ERROR("320"),
        CTC_VCC_ERROR("330"),
        CPIN_VCC_ERROR("340"),
        MAC2_CPIN_ERROR("420"),
        CPIN_VCC_ERROR2("440");

        private final String code;

        private LoadResult(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
