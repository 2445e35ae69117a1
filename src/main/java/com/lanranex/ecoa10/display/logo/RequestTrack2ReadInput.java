/*
 * Decodes the reply to a track 2 read request by turning a four-character code into a
 * Track2ReadStatus.
 */
package com.lanranex.ecoa10.display.logo;

final class RequestTrack2ReadInput extends PupInputMessage {
    Track2ReadStatus status;

    public RequestTrack2ReadInput(byte[] inputData) {
        super(inputData);
        messageCode = PupFrame.MessageCode.RequestTrack2ReadInput;
        parse();
    }

    @Override
    protected void parse() {
        int statusCode = 0;
        String code = new String(data, 0, 4);
        // Code 0002 is not listed, so it gives -1 like any unknown code; 0003 maps to index 2 and
        // 0009 to index 3.
        switch (code) {
            case "0000":
                statusCode = 0;
                break;
            case "0001":
                statusCode = 1;
                break;
            case "0003":
                statusCode = 2;
                break;
            case "0009":
                statusCode = 3;
                break;
            default:
                statusCode = -1;
                break;
        }

        // For -1 no case matches and status keeps its previous value, which is null for a new
        // message.
        switch (statusCode) {
            case 0: status = Track2ReadStatus.WAITING_READ; break;
            case 1: status = Track2ReadStatus.WRONG_MESSAGE; break;
            case 2: status = Track2ReadStatus.PINPAD_NOT_INITIALIZED; break;
            case 3: status = Track2ReadStatus.PINPAD_NOT_OPERATING; break;
        }
    }

    public enum Track2ReadStatus {
        WAITING_READ,
        WRONG_MESSAGE,
        PINPAD_NOT_INITIALIZED,
        PINPAD_NOT_OPERATING;
    }
}
