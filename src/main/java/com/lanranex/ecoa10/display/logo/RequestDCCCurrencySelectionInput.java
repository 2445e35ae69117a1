/*
 * Decodes the cardholder's dynamic currency conversion choice from the first two characters of the
 * payload.
 */
package com.lanranex.ecoa10.display.logo;

final class RequestDCCCurrencySelectionInput extends PupInputMessage {
    DccChoice dccChoice;

    public RequestDCCCurrencySelectionInput(byte[] inputData) {
        super(inputData);
        messageCode = PupFrame.MessageCode.RequestDCCCurrencySelectionInput;
        parse();
    }

    @Override
    protected void parse() {
        // fromCode returns null for any code other than 00, 01 or 03; code 02 has no constant.
        dccChoice = DccChoice.fromCode(new String(data, 0, 2));
    }

    public enum DccChoice {
        ORIGINAL_CURRENCY_SELECTED("00"),
        CARDHOLDER_CURRENCY_SELECTED("01"),
        CANCELLED("03");

        private final String code;

        private DccChoice(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Searches the constants one by one, comparing the string codes exactly.
         */
        public static DccChoice fromCode(String code) {
            for (DccChoice result : values()) {
                if (result.getCode().equals(code)) {
                    return result;
                }
            }
            return null;
        }
    }

}
