/*
 * Decodes the online PIN entry reply. A four-character option code selects the result, and only
 * PIN_ENTRY_OK carries PIN fields, which MagstripeCardReadInput.applyPinEntry copies into a
 * card-read message.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.helper.ByteUtils;

final class RequestPINOnlineInput extends PupInputMessage {

    public enum PinEntryResult { 
        NO_PIN_ENTRY_CANCELLED,
        PIN_ENTRY_OK, 
        PIN_BYPASS 
    }

    /**
     * The fields start with empty values, so a cancelled or bypassed entry leaves none of them
     * null.
     */
    PinEntryResult result = PinEntryResult.NO_PIN_ENTRY_CANCELLED;
    String pinBlock = "";
    String pan = "";
    String pinKsn = "";
    short pinBlockLength = 0;
    String pinTail = "";

    public RequestPINOnlineInput(byte[] inputData) {
        super(inputData);
        messageCode = PupFrame.MessageCode.RequestPINOnlineInput;
        parse();
    }

    @Override
    protected void parse() {
        String optCode = new String(data, 0, 4);
        // Unknown codes match no case and keep the NO_PIN_ENTRY_CANCELLED default.
        switch (optCode) {
            case "0001":
                result = PinEntryResult.NO_PIN_ENTRY_CANCELLED;
                break;
            case "0002":
                result = PinEntryResult.PIN_ENTRY_OK;
                break;
            case "0003":
                result = PinEntryResult.PIN_BYPASS;
                break;
        }

        if (result == PinEntryResult.PIN_ENTRY_OK) {
            int i = 4;
            pinBlock = new String(data, i, 6);
            i += 6;
            pan = new String(data, i, 16);
            i += 16;
            pinKsn = new String(data, i, 2);
            i += 2;
            // One hex digit padded with "000" gives the length value; e.g. "C" reads as 12.
            pinBlockLength = ByteUtils.readShort(ByteUtils.hexToBytes("000" + new String(data, i, 1)), 0);
            i += 1;
            pinTail = new String(data, i, 2);
        }
    }
}
