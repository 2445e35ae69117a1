/*
 * Reads the first four characters of data as a ReaderStatus, with fromCode giving null for
 * unlisted codes.
 */
package com.lanranex.ecoa10.display.logo;

final class ReaderStatusMessage extends PupInputMessage {
    /**
     * Null until parse runs, and still null after it for an unlisted code.
     */
    ReaderStatusMessage.ReaderStatus status;

    @Override
    protected void parse() {
        // The constructor passes null data and does not call parse. data must be set before parse
        // runs, or new String throws NullPointerException.
        String statusStr = new String(this.data, 0, 4);
        status = ReaderStatusMessage.ReaderStatus.fromCode(statusStr);
    }

    protected ReaderStatusMessage() {
        super(null);
    }

    public static enum ReaderStatus {
        READER_OK("0000"),
        APPLICATION_SELECTION("0003"),
        REQUESTING_PIN("0005"),
        CARD_INSERTED("0010"),
        CARD_IN_MOUTH("0011"),
        CARD_PICKED_UP_BY_USER("0012"),
        CARD_STUCK("0013"),
        CARD_PICK_UP_REQUEST("0020");

        private final String code;

        private ReaderStatus(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }

        /**
         * Linear search over the eight statuses; returns null when none matches.
         */
        public static ReaderStatusMessage.ReaderStatus fromCode(String code) {
            ReaderStatusMessage.ReaderStatus[] statuses = values();
            int count = statuses.length;

            for(int index = 0; index < count; ++index) {
                ReaderStatusMessage.ReaderStatus status = statuses[index];
                if (status.getCode().equals(code)) {
                    return status;
                }
            }

            return null;
        }
    }
}
