/*
 * Holds the element tagged 42: a 14-character receipt number, two raw bytes for transaction type
 * and authorization status, and a 33-character message, 49 bytes in all. The two enum fields are
 * checked with checkValue on their decimal value and fall back to SALE and DENIED when rejected.
 */
package com.lanranex.ecoa10.message;

public class SaleRecord extends ParsedRecord {
    private String receiptNumber;
    private final int receiptNumberLength = 14;
    private TransactionCodes.TransactionType2 transactionType;
    private final int transactionTypeLength = 1;
    private TransactionCodes.AuthorizationResult status;
    private final int statusLength = 1;
    private String authorizationMessage;
    private final int authorizationMessageLength = 33;

    public SaleRecord() {
        super((short) 42, (byte) 3);
        this.receiptNumber = "";
        this.transactionType = TransactionCodes.TransactionType2.SALE;
        this.status = TransactionCodes.AuthorizationResult.DENIED;
        this.authorizationMessage = "";
    }

    public void setReceiptNumber(String value) {
        this.receiptNumber = !super.checkLength(value, this.receiptNumberLength) ? "" : value;
    }

    public void setTransactionType(TransactionCodes.TransactionType2 value) {
        // Converts the enum's number to a decimal string before the check. For example, REFUND
        // gives "1" and PREAUTHORIZATION_CONFIRMATION gives "10". The string is checked against
        // width 1 with the flag true, and a rejected value falls back to SALE.
        this.transactionType = !super.checkValue(Integer.toString(value.getValue()), this.transactionTypeLength, true) ? TransactionCodes.TransactionType2.SALE : value;
    }

    public void setStatus(TransactionCodes.AuthorizationResult value) {
        this.status = !super.checkValue(Integer.toString(value.getValue()), this.statusLength, true) ? TransactionCodes.AuthorizationResult.DENIED : value;
    }

    public String getReceiptNumber() {
        return this.receiptNumber;
    }

    public TransactionCodes.AuthorizationResult getStatus() {
        return this.status;
    }

    public void setAuthorizationMessage(String value) {
        this.authorizationMessage = !super.checkLength(value, this.authorizationMessageLength) ? "" : value;
    }

    public String getAuthorizationMessage() {
        return this.authorizationMessage;
    }

    @Override
    protected void parse(byte[] bytes) {
        this.setReceiptNumber(super.decodeString(bytes, 0, this.receiptNumberLength));
        // Byte 14 is read as a number and mapped with TransactionType2.fromValue, which returns
        // null for values no constant carries, such as 3.
        this.setTransactionType(TransactionCodes.TransactionType2.fromValue(Integer.valueOf(bytes[this.receiptNumberLength]).intValue()));
        // Byte 15 is mapped the same way with AuthorizationResult.fromValue, where only 0 and 1
        // have constants.
        this.setStatus(TransactionCodes.AuthorizationResult.fromValue(Integer.valueOf(bytes[this.receiptNumberLength + 1]).intValue()));
        // The message starts at offset 14 + 2 = 16, after the two raw bytes.
        this.setAuthorizationMessage(super.decodeString(bytes, this.receiptNumberLength + 2, this.authorizationMessageLength));
    }
}
