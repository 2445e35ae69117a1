package com.lanranex.ecoa10.display.logo;

final class IdleStatusInput extends CardReadInput {
    boolean isIdle = false;

    public IdleStatusInput(byte[] statusData) {
        super(statusData);
        messageCode = CardReadTypes.CardReadType.IdleStatusInput;
        parse();
    }

    @Override
    protected void parse() {
        isIdle = new String(data, 0, 4).equals("0001");
    }
}
