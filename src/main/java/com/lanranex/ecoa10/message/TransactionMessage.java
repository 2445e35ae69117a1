/*
 * Assembles an outgoing request from its records and serializes it through MessageWriter. The
 * header, the extended record and the private control record are always written, in that order.
 * The transaction, value, EMV and data records follow only when their valid flag is set.
 */
package com.lanranex.ecoa10.message;

public class TransactionMessage {
    public HeaderRecord header;
    public TransactionTypeRecord extended;
    private DetailRecord controlRecord;
    public TransactionRecord transaction;
    public ValueRecord value;
    public ExtendedRecord emv;
    public DataRecord data;

    public TransactionMessage() {
        this.header = new HeaderRecord();
        this.extended = new TransactionTypeRecord();
        this.controlRecord = new DetailRecord();
        this.transaction = new TransactionRecord();
        this.value = new ValueRecord();
        this.emv = new ExtendedRecord();
        this.data = new DataRecord();
    }

    public byte[] serialize() {
        MessageWriter writer = new MessageWriter();
        writer.addElement(this.header);
        writer.addElement(this.extended);
        // MessageWriter only keeps references until its serialize runs, so the defaults just need
        // to be set before writer.serialize below. They overwrite the control record on every
        // call.
        fillDefaults();
        writer.addElement(this.controlRecord);
        if (this.transaction.valid) { writer.addElement(this.transaction); }
        if (this.value.valid) { writer.addElement(this.value); }
        if (this.emv.valid) { writer.addElement(this.emv); }
        if (this.data.valid) { writer.addElement(this.data); }
        return writer.serialize();
    }

    /**
     * Fixed values for the control record. Callers cannot change them, because the field is
     * private and is refilled here on every serialize.
     */
    private void fillDefaults() {
        this.controlRecord.setReference("999");
        this.controlRecord.setCode("0");
        this.controlRecord.setDetail("00000000");
        this.controlRecord.setNote("999");
    }
}
