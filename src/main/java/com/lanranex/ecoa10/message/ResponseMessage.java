/*
 * Collects the records of a parsed response into one typed field per tag. Every field starts as a
 * fresh default record, so a tag missing from the response leaves a usable empty record instead of
 * null. parse runs a MessageParser and replaces the field whose tag matches each record it
 * produced.
 */
package com.lanranex.ecoa10.message;

public class ResponseMessage {
    public TerminalRecord terminalRecord;
    public SaleRecord saleRecord;
    public ResultRecord responseRecord;
    public TextRecord cardRecord;
    public CardDataRecord cardDataRecord;
    public TransactionRecord2 transactionRecord;
    public PayloadRecord receiptRecord;

    public ResponseMessage() {
        this.terminalRecord = new TerminalRecord();
        this.saleRecord = new SaleRecord();
        this.responseRecord = new ResultRecord();
        this.cardRecord = new TextRecord();
        this.cardDataRecord = new CardDataRecord();
        this.transactionRecord = new TransactionRecord2();
        this.receiptRecord = new PayloadRecord();
    }

    public void parse(byte[] value) {
        MessageParser parser = new MessageParser();
        parser.parse(value);
        // The casts hold because MessageParser creates exactly the class listed here for each tag.
        // If a tag appears more than once, the last record wins.
        for (ParsedRecord element : parser.records) {
            switch (element.tag) {
                case 26: // 0x1A
                    this.terminalRecord = (TerminalRecord) element;
                    break;
                case 42: // 0x2A
                    this.saleRecord = (SaleRecord) element;
                    break;
                case 74: // 0x4A
                    this.cardRecord = (TextRecord) element;
                    break;
                case 90: // 0x5A
                    this.cardDataRecord = (CardDataRecord) element;
                    break;
                case 123: // 0x7B
                    this.receiptRecord = (PayloadRecord) element;
                    break;
                case 154: // 0x9A
                    this.transactionRecord = (TransactionRecord2) element;
                    break;
                case 159: // 0x9F
                    this.responseRecord = (ResultRecord) element;
                    break;
            }
        }
    }
}
