package com.lanranex.ecoa10.message;

public class TransactionMessage {
    public HeaderRecord headerRecord;
    public TransactionTypeRecord bodyRecord;
    private DetailRecord controlRecord;
    public TransactionRecord extensionRecord;
    public ValueRecord merchantRecord;
    public ExtendedRecord acquirerRecord;
    public DataRecord securityRecord;

    public TransactionMessage() {
        this.headerRecord = new HeaderRecord();
        this.bodyRecord = new TransactionTypeRecord();
        this.controlRecord = new DetailRecord();
        this.extensionRecord = new TransactionRecord();
        this.merchantRecord = new ValueRecord();
        this.acquirerRecord = new ExtendedRecord();
        this.securityRecord = new DataRecord();
    }

    public byte[] serialize() {
        MessageWriter writer = new MessageWriter();
        writer.addElement(this.headerRecord);
        writer.addElement(this.bodyRecord);
        fillDefaults();
        writer.addElement(this.controlRecord);
        if (this.extensionRecord.valid) { writer.addElement(this.extensionRecord); }
        if (this.merchantRecord.valid) { writer.addElement(this.merchantRecord); }
        if (this.acquirerRecord.valid) { writer.addElement(this.acquirerRecord); }
        if (this.securityRecord.valid) { writer.addElement(this.securityRecord); }
        return writer.serialize();
    }

    private void fillDefaults() {
        this.controlRecord.setReference("999");
        this.controlRecord.setCode("0");
        this.controlRecord.setDetail("00000000");
        this.controlRecord.setNote("999");
    }
}
