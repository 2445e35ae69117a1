/*
 * Decodes a logo update reply: the first two characters "00" mean OK and anything else means
 * ERROR.
 */
package com.lanranex.ecoa10.display.logo;

final class UpdateLogoInput extends PupInputMessage {
    /**
     * Holds ERROR until parse runs.
     */
    UpdateLogoResult result = UpdateLogoResult.ERROR;

    public UpdateLogoInput(byte[] inputData) {
        super(inputData);
        messageCode = PupFrame.MessageCode.UpdateLogoInput;
        parse();
    }

    @Override
    protected void parse() {
        String resultHex = new String(data, 0, 2);
        if (!resultHex.equals("00")) {
            result = UpdateLogoResult.ERROR;
        } else {
            result = UpdateLogoResult.OK;
        }
    }

    public enum UpdateLogoResult { 
        OK,
        ERROR; 
    }
}
