/*
 * Holds one in-progress transaction's card read message and EMV result, filled through setters as
 * each step finishes, and classifies the read by its message code.
 */
package com.lanranex.ecoa10.display.logo;

/**
 * Almacena los datos de lectura de tarjeta y el resultado EMV temporalmente
 * para un flujo de transacción en curso.
 */
class TransactionData {

    /**
     * Stays null until setCardReadInput is called, and both read predicates return false while it
     * is null.
     */
    private PupInputMessage cardReadInput = null;
    private EmvResult emvResult = null;

    public TransactionData() {}

    public PupInputMessage getCardReadInput() {
        return cardReadInput;
    }

    public boolean isEmvRead() {
        return cardReadInput != null
                && cardReadInput.messageCode == PupFrame.MessageCode.CardReadEMVInput;
    }

    public boolean isSwipeRead() {
        // Manual and track 2 inputs also count as swipe reads here, so any of these three message
        // codes answers true.
        return cardReadInput != null && (
                cardReadInput.messageCode == PupFrame.MessageCode.CardReadMagstripeInput
                || cardReadInput.messageCode == PupFrame.MessageCode.CardReadManualInput
                || cardReadInput.messageCode == PupFrame.MessageCode.CardReadTrack2Input);
    }

    public void setCardReadInput(PupInputMessage cardReadInput) {
        this.cardReadInput = cardReadInput;
    }

    public EmvResult getEmvResult() {
        return emvResult;
    }

    public void setEmvResult(EmvResult emvResult) {
        this.emvResult = emvResult;
    }
}
