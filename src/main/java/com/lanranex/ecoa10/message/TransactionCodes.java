/*
 * Groups the enums that map protocol codes to named constants. EntryMode carries a one-letter text
 * code, while the others carry integers. Only EntryMode, AuthorizationResult and TransactionType2
 * have a reverse lookup, and each lookup scans values() in declaration order.
 */
package com.lanranex.ecoa10.message;

public class TransactionCodes {
    public enum TokenizationMode {
        WITHOUT_TOKENIZATION(0),
        TOKENIZATION_AND_SALE(1),
        ONLY_TOKENIZE(2);

        private final int value;
        TokenizationMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Every code is a single letter except NONE, which fromCode returns as its fallback.
     */
    public enum EntryMode {
        MAGSTRIPE("B"),
        MANUAL_PRESENT("M"),
        MANUAL_NOT_PRESENT("N"),
        MANUAL_ELECTRONIC_COMMERCE("W"),
        CHIP("C"),
        CONTACTLESS_MAGSTRIPE("D"),
        CONTACTLESS_CHIP("P"),
        NFC_MAGSTRIPE("K"),
        NFC_CHIP("L"),
        CARD_TOKEN("T"),
        NONE("");

        private final String code;
        EntryMode(String value) { this.code = value; }
        public String getCode() { return code; }

        /**
         * An unknown code, including null, returns NONE rather than null, because equals with a
         * null argument is false.
         */
        public static EntryMode fromCode(String code) {
            for(EntryMode mode : EntryMode.values()) {
                if (mode.getCode().equals(code)) {
                    return mode;
                }
            }
            return EntryMode.NONE;
        }
    }

    public enum CryptogramStatus {
        NONE(0),
        ERRONEOUS_CRYPTOGRAM(1),
        CHIP_ERROR(2),
        TERMINAL_ERROR(3);

        private final int value;
        CryptogramStatus(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum AuthorizationResult {
        DENIED(0),
        ACCEPTED(1);

        private final int value;
        AuthorizationResult(int value) {
            this.value = value;
        }
        public int getValue() { return value; }

        /**
         * Returns null for any value other than 0 or 1.
         */
        public static AuthorizationResult fromValue(int value) {
            for (AuthorizationResult result : AuthorizationResult.values()) {
                if (result.getValue() == value) {
                    return result;
                }
            }
            return null;
        }
    }

    /**
     * The values are not contiguous: 3, and 20 to 98, have no constant.
     */
    public enum TransactionType2 {
        SALE(0),
        REFUND(1),
        REVERSAL(2),
        TICKET_COPY(4),
        ECOCARD_RECHARGE(5),
        ECOCARD_PIN_CHANGE(6),
        ECOARD_BALANCE(7),
        ECO(8),
        PREAUTHORIZATION(9),
        PREAUTHORIZATION_CONFIRMATION(10),
        PREAUTHORIZATION_CANCELLATION(11),
        ADVICE(12),
        PREAUTHORIZATION_SUBSTITUTION(13),
        VOUCHER_GENERATE(14),
        VOUCHER_CONSUME(15),
        VOUCHER_CONSULT(16),
        VOUCHER_CANCEL(17),
        CLOSURE(18),
        PUP(19),
        DELCO_SECURITY(99);

        private final int value;
        TransactionType2(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        /**
         * Returns null when no constant carries the value, for example 3.
         */
        public static TransactionType2 fromValue(int value) {
            for (TransactionType2 transactionType : TransactionType2.values()) {
                if (transactionType.getValue() == value) {
                    return transactionType;
                }
            }
            return null;
        }
    }
}
