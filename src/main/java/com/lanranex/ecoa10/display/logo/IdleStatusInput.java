/*
 * Wraps the pinpad's idle-status reply; the pinpad counts as idle only when the first four payload
 * characters are exactly "0001".
 */
package com.lanranex.ecoa10.display.logo;

final class IdleStatusInput extends PupInputMessage {
    boolean isIdle = false;

    public IdleStatusInput(byte[] statusData) {
        super(statusData);
        messageCode = PupFrame.MessageCode.IdleStatusInput;
        parse();
    }

    @Override
    protected void parse() {
        isIdle = new String(data, 0, 4).equals("0001");
    }
}
