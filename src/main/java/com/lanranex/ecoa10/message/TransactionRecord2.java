/*
 * Holds the element tagged 154 (0x9A) as twenty-one consecutive fixed-width text fields, 1232
 * bytes in all, with no raw byte fields. parse computes each field's start as the sum of every
 * earlier width, decodes that slice with decodeString, and hands it to the field's setter. Each
 * setter keeps the value only when checkLength accepts it for that width; otherwise it stores an
 * empty string. The order of the parse calls together with the width constants defines the layout,
 * so inserting or resizing a field shifts every later offset.
 */
package com.lanranex.ecoa10.message;

public class TransactionRecord2 extends ParsedRecord {
    private String terminalId;
    private final int terminalIdLength = 5;
    private String merchantName;
    private final int merchantNameLength = 65;
    private String cardholderData;
    /**
     * Covers bytes 70 to 326, just after the merchant name.
     */
    private final int cardholderDataLength = 257;
    private String trackData;
    /**
     * The widest field, covering bytes 327 to 837. Most later offsets are dominated by it and the
     * 257-byte field before it.
     */
    private final int trackDataLength = 511;
    private String authorizationCode;
    private final int authorizationCodeLength = 33;
    private String retrievalReference;
    private final int retrievalReferenceLength = 21;
    private String additionalData;
    /**
     * Covers bytes 892 to 1144.
     */
    private final int additionalDataLength = 253;
    private String processingCode;
    private final int processingCodeLength = 7;
    private String currencyCode;
    private final int currencyCodeLength = 11;
    private String transmissionDate;
    private final int transmissionDateLength = 5;
    private String cardExpiry;
    private final int cardExpiryLength = 6;
    private String serviceCode;
    private final int serviceCodeLength = 3;
    private String batchNumber;
    private final int batchNumberLength = 5;
    private String invoiceNumber;
    private final int invoiceNumberLength = 3;
    private String ticketNumber;
    private final int ticketNumberLength = 5;
    private String accountData;
    private final int accountDataLength = 17;
    private String responseCode;
    private final int responseCodeLength = 3;
    private String amountData;
    private final int amountDataLength = 5;
    private String transactionTime;
    private final int transactionTimeLength = 9;
    private String transactionDate;
    private final int transactionDateLength = 5;
    private String operatorId;
    private final int operatorIdLength = 3;

    /**
     * Starts every field empty, which is what the getters return when the element arrived with no
     * data and parse was never called.
     */
    public TransactionRecord2() {
        // Tag 154 is the value MessageParser and ResponseMessage switch on for this class.
        super((short)154 /* 0x9A */, (byte)7);
        this.terminalId = "";
        this.merchantName = "";
        this.cardholderData = "";
        this.trackData = "";
        this.authorizationCode = "";
        this.retrievalReference = "";
        this.additionalData = "";
        this.processingCode = "";
        this.currencyCode = "";
        this.transmissionDate = "";
        this.cardExpiry = "";
        this.serviceCode = "";
        this.batchNumber = "";
        this.invoiceNumber = "";
        this.ticketNumber = "";
        this.accountData = "";
        this.responseCode = "";
        this.amountData = "";
        this.transactionTime = "";
        this.transactionDate = "";
        this.operatorId = "";
    }

    public String getTerminalId() { return this.terminalId; }

    /**
     * Every setter in the class follows this rule. A value that checkLength rejects for the
     * field's width (5 here) replaces the old value with an empty string rather than being
     * ignored.
     */
    public void setTerminalId(String value) {
        this.terminalId = (!super.checkLength(value, this.terminalIdLength)) ? "" : value;
    }

    public String getMerchantName() { return this.merchantName; }

    public void setMerchantName(String value) {
        this.merchantName = (!super.checkLength(value, this.merchantNameLength)) ? "" : value;
    }

    public String getCardholderData() { return this.cardholderData; }

    public void setCardholderData(String value) {
        this.cardholderData = (!super.checkLength(value, this.cardholderDataLength)) ? "" : value;
    }

    public String getTrackData() { return this.trackData; }

    public void setTrackData(String value) {
        this.trackData = (!super.checkLength(value, this.trackDataLength)) ? "" : value;
    }

    public String getAuthorizationCode() { return this.authorizationCode; }

    public void setAuthorizationCode(String value) {
        this.authorizationCode = (!super.checkLength(value, this.authorizationCodeLength)) ? "" : value;
    }

    public String getRetrievalReference() { return this.retrievalReference; }

    public void setRetrievalReference(String value) {
        this.retrievalReference = (!super.checkLength(value, this.retrievalReferenceLength)) ? "" : value;
    }

    public void setAdditionalData(String value) {
        this.additionalData = (!super.checkLength(value, this.additionalDataLength)) ? "" : value;
    }

    public void setProcessingCode(String value) {
        this.processingCode = (!super.checkLength(value, this.processingCodeLength)) ? "" : value;
    }

    public void setCurrencyCode(String value) {
        this.currencyCode = (!super.checkLength(value, this.currencyCodeLength)) ? "" : value;
    }

    public void setTransmissionDate(String value) {
        this.transmissionDate = (!super.checkLength(value, this.transmissionDateLength)) ? "" : value;
    }

    public String getCardExpiry() { return this.cardExpiry; }

    public void setCardExpiry(String value) {
        this.cardExpiry = (!super.checkLength(value, this.cardExpiryLength)) ? "" : value;
    }

    public String getServiceCode() { return this.serviceCode; }

    public void setServiceCode(String value) {
        this.serviceCode = (!super.checkLength(value, this.serviceCodeLength)) ? "" : value;
    }

    public void setBatchNumber(String value) {
        this.batchNumber = (!super.checkLength(value, this.batchNumberLength)) ? "" : value;
    }

    public void setInvoiceNumber(String value) {
        this.invoiceNumber = (!super.checkLength(value, this.invoiceNumberLength)) ? "" : value;
    }

    public void setTicketNumber(String value) {
        this.ticketNumber = (!super.checkLength(value, this.ticketNumberLength)) ? "" : value;
    }

    public void setAccountData(String value) {
        this.accountData = (!super.checkLength(value, this.accountDataLength)) ? "" : value;
    }

    public void setResponseCode(String value) {
        this.responseCode = (!super.checkLength(value, this.responseCodeLength)) ? "" : value;
    }

    public void setAmountData(String value) {
        this.amountData = (!super.checkLength(value, this.amountDataLength)) ? "" : value;
    }

    public void setTransactionTime(String value) {
        this.transactionTime = (!super.checkLength(value, this.transactionTimeLength)) ? "" : value;
    }

    public void setTransactionDate(String value) {
        this.transactionDate = (!super.checkLength(value, this.transactionDateLength)) ? "" : value;
    }

    public String getOperatorId() { return this.operatorId; }

    public void setOperatorId(String value) {
        this.operatorId = (!super.checkLength(value, this.operatorIdLength)) ? "" : value;
    }

    @Override
    protected void parse(byte[] bytes) {
        // Offset 0, 5 bytes, covering bytes 0 to 4.
        this.setTerminalId(super.decodeString(bytes, 0, this.terminalIdLength));
        // Offset 5, 65 bytes, covering bytes 5 to 69.
        this.setMerchantName(super.decodeString(bytes, this.terminalIdLength, this.merchantNameLength));
        // Offset 5 + 65 = 70, 257 bytes.
        this.setCardholderData(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength, this.cardholderDataLength));
        // Offset 70 + 257 = 327, 511 bytes, ending at byte 837.
        this.setTrackData(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength, this.trackDataLength));
        // Offset 327 + 511 = 838, 33 bytes.
        this.setAuthorizationCode(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength, this.authorizationCodeLength));
        // Offset 838 + 33 = 871, 21 bytes.
        this.setRetrievalReference(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength, this.retrievalReferenceLength));
        // Offset 871 + 21 = 892, 253 bytes.
        this.setAdditionalData(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength + this.retrievalReferenceLength, this.additionalDataLength));
        // Offset 892 + 253 = 1145, 7 bytes.
        this.setProcessingCode(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength + this.retrievalReferenceLength + this.additionalDataLength, this.processingCodeLength));
        // Offset 1145 + 7 = 1152, 11 bytes.
        this.setCurrencyCode(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength + this.retrievalReferenceLength + this.additionalDataLength + this.processingCodeLength, this.currencyCodeLength));
        // Offset 1152 + 11 = 1163, 5 bytes.
        this.setTransmissionDate(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength + this.retrievalReferenceLength + this.additionalDataLength + this.processingCodeLength + this.currencyCodeLength, this.transmissionDateLength));
        // Offset 1163 + 5 = 1168, 6 bytes.
        this.setCardExpiry(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength + this.retrievalReferenceLength + this.additionalDataLength + this.processingCodeLength + this.currencyCodeLength + this.transmissionDateLength, this.cardExpiryLength));
        // Offset 1168 + 6 = 1174, 3 bytes.
        this.setServiceCode(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength + this.retrievalReferenceLength + this.additionalDataLength + this.processingCodeLength + this.currencyCodeLength + this.transmissionDateLength + this.cardExpiryLength, this.serviceCodeLength));
        // Offset 1174 + 3 = 1177, 5 bytes.
        this.setBatchNumber(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength + this.retrievalReferenceLength + this.additionalDataLength + this.processingCodeLength + this.currencyCodeLength + this.transmissionDateLength + this.cardExpiryLength + this.serviceCodeLength, this.batchNumberLength));
        // Offset 1177 + 5 = 1182, 3 bytes.
        this.setInvoiceNumber(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength + this.retrievalReferenceLength + this.additionalDataLength + this.processingCodeLength + this.currencyCodeLength + this.transmissionDateLength + this.cardExpiryLength + this.serviceCodeLength + this.batchNumberLength, this.invoiceNumberLength));
        // Offset 1182 + 3 = 1185, 5 bytes.
        this.setTicketNumber(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength + this.retrievalReferenceLength + this.additionalDataLength + this.processingCodeLength + this.currencyCodeLength + this.transmissionDateLength + this.cardExpiryLength + this.serviceCodeLength + this.batchNumberLength + this.invoiceNumberLength, this.ticketNumberLength));
        // Offset 1185 + 5 = 1190, 17 bytes.
        this.setAccountData(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength + this.retrievalReferenceLength + this.additionalDataLength + this.processingCodeLength + this.currencyCodeLength + this.transmissionDateLength + this.cardExpiryLength + this.serviceCodeLength + this.batchNumberLength + this.invoiceNumberLength + this.ticketNumberLength, this.accountDataLength));
        // Offset 1190 + 17 = 1207, 3 bytes.
        this.setResponseCode(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength + this.retrievalReferenceLength + this.additionalDataLength + this.processingCodeLength + this.currencyCodeLength + this.transmissionDateLength + this.cardExpiryLength + this.serviceCodeLength + this.batchNumberLength + this.invoiceNumberLength + this.ticketNumberLength + this.accountDataLength, this.responseCodeLength));
        // Offset 1207 + 3 = 1210, 5 bytes.
        this.setAmountData(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength + this.retrievalReferenceLength + this.additionalDataLength + this.processingCodeLength + this.currencyCodeLength + this.transmissionDateLength + this.cardExpiryLength + this.serviceCodeLength + this.batchNumberLength + this.invoiceNumberLength + this.ticketNumberLength + this.accountDataLength + this.responseCodeLength, this.amountDataLength));
        // Offset 1210 + 5 = 1215, 9 bytes.
        this.setTransactionTime(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength + this.retrievalReferenceLength + this.additionalDataLength + this.processingCodeLength + this.currencyCodeLength + this.transmissionDateLength + this.cardExpiryLength + this.serviceCodeLength + this.batchNumberLength + this.invoiceNumberLength + this.ticketNumberLength + this.accountDataLength + this.responseCodeLength + this.amountDataLength, this.transactionTimeLength));
        // Offset 1215 + 9 = 1224, 5 bytes.
        this.setTransactionDate(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength + this.retrievalReferenceLength + this.additionalDataLength + this.processingCodeLength + this.currencyCodeLength + this.transmissionDateLength + this.cardExpiryLength + this.serviceCodeLength + this.batchNumberLength + this.invoiceNumberLength + this.ticketNumberLength + this.accountDataLength + this.responseCodeLength + this.amountDataLength + this.transactionTimeLength, this.transactionDateLength));
        // Offset 1224 + 5 = 1229, 3 bytes, the last field, so the layout ends at byte 1231 and
        // spans 1232 bytes.
        this.setOperatorId(super.decodeString(bytes, this.terminalIdLength + this.merchantNameLength + this.cardholderDataLength + this.trackDataLength + this.authorizationCodeLength + this.retrievalReferenceLength + this.additionalDataLength + this.processingCodeLength + this.currencyCodeLength + this.transmissionDateLength + this.cardExpiryLength + this.serviceCodeLength + this.batchNumberLength + this.invoiceNumberLength + this.ticketNumberLength + this.accountDataLength + this.responseCodeLength + this.amountDataLength + this.transactionTimeLength + this.transactionDateLength, this.operatorIdLength));
    }
}
