/*
 * Wraps a confirm-transaction-result reply from the pinpad, tagging it with its message code and
 * reading a four-character result code from the start of the payload.
 */
package com.lanranex.ecoa10.display.logo;

final class ConfirmTransactionResultInput extends PupInputMessage {
    String resultCode;

    public ConfirmTransactionResultInput(byte[] inputData) {
        super(inputData);
        messageCode = PupFrame.MessageCode.ConfirmTransactionResultInput;
        parse();
    }

    @Override
    protected void parse() {
        resultCode = new String(data, 0, 4);
    }
}
