package com.lanranex.ecoa10.display.logo;

final class ConfirmTransactionResultInput extends CardReadInput {
    String resultCode;

    public ConfirmTransactionResultInput(byte[] inputData) {
        super(inputData);
        messageCode = CardReadTypes.CardReadType.ConfirmTransactionResultInput;
        parse();
    }

    @Override
    protected void parse() {
        resultCode = new String(data, 0, 4);
    }
}
