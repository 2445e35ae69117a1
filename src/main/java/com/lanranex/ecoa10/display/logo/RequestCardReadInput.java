/*
 * Decodes the pinpad's reply to a card-read request by turning a four-character status code into a
 * CardReadStatus.
 */
package com.lanranex.ecoa10.display.logo;

final class RequestCardReadInput extends PupInputMessage {
    CardReadStatus status;

    public RequestCardReadInput(byte[] inputData) {
        super(inputData);
        messageCode = PupFrame.MessageCode.RequestCardReadInput;
        parse();
    }

    @Override
    protected void parse() {
        int statusCode = 0;
        String code = new String(data, 0, 4);
        // Codes are first reduced to an index; 0009 maps to index 4, not 9, and any code not
        // listed gives -1.
        switch (code) {
            case "0000":
                statusCode = 0;
                break;
            case "0001":
                statusCode = 1;
                break;
            case "0002":
                statusCode = 2;
                break;
            case "0003":
                statusCode = 3;
                break;
            case "0009":
                statusCode = 4;
                break;
            default:
                statusCode = -1;
                break;
        }

        // Index -1 matches no case, so status keeps its previous value, which is null for a new
        // message.
        switch (statusCode) {
            case 0: status = CardReadStatus.WAITING_READ; break;
            case 1: status = CardReadStatus.WRONG_MESSAGE; break;
            case 2: status = CardReadStatus.WRONG_AMOUNT; break;
            case 3: status = CardReadStatus.PINPAD_NOT_INITIALIZED; break;
            case 4: status = CardReadStatus.PINPAD_NOT_OPERATING; break;
        }
    }

    /**
     * The constant order matches the indices 0 to 4 used in parse.
     */
    public enum CardReadStatus {
        WAITING_READ,
        WRONG_MESSAGE,
        WRONG_AMOUNT,
        PINPAD_NOT_INITIALIZED,
        PINPAD_NOT_OPERATING;
    }
}
