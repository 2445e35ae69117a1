/*
 * Gson model of the transaction-list reply: a data object holding the server's max_date string and
 * a list of transaction records. Every value, including amounts, dates and codes, is kept exactly
 * as the string in the JSON; nothing here parses, converts or validates it. TransactionListFetcher
 * returns instances of this type, and callers reach the records through getData and then
 * getTransactions. Any key missing from the JSON leaves its field null, so each level can be null
 * and callers check before use.
 */
package com.lanranex.ecoa10.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

class TransactionListResponse {

    @Expose
    @SerializedName("data")
    private TransactionList data;

    /**
     * Null when the reply has no data key.
     */
    TransactionList getData() {
        return data;
    }

    /**
     * Payload of the list reply: the server's max_date and the transactions array.
     */
    class TransactionList {

        @Expose
        @SerializedName("max_date")
        private String maxDate;

        /**
         * Null unless the JSON supplies a transactions array.
         */
        @Expose
        @SerializedName("transactions")
        private List<Transaction> transactions = null;

        /**
         * Unlike the request's Date field this stays a raw string, so its format is whatever the
         * server sends.
         */
        String getMaxDate() {
            return maxDate;
        }

        /**
         * Returns the stored list itself, not a copy, so changes through it alter this response.
         */
        List<Transaction> getTransactions() {
            return transactions;
        }
    }

    /**
     * One transaction record with all of its fields held as strings.
     */
    class Transaction {

        @Expose
        @SerializedName("hash")
        private String hash;

        @Expose
        @SerializedName("result")
        private String result;

        @Expose
        @SerializedName("type")
        private String type;

        /**
         * When reading, accepts either reading_type or readingType as the key; Gson writes
         * reading_type when serializing.
         */
        @Expose
        @SerializedName(value = "reading_type", alternate = "readingType")
        private String readingType;

        @Expose
        @SerializedName("merchant_code")
        private String merchantCode;

        @Expose
        @SerializedName("commerce_name")
        private String commerceName;

        @Expose
        @SerializedName("commerce_address")
        private String commerceAddress;

        @Expose
        @SerializedName("commerce_town")
        private String commerceTown;

        @Expose
        @SerializedName("commerce_province")
        private String commerceProvince;

        @Expose
        @SerializedName("commerce_number")
        private String commerceNumber;

        @Expose
        @SerializedName("serial_number")
        private String serialNumber;

        /**
         * Not parsed into a date, so the format depends on the server.
         */
        @Expose
        @SerializedName("datetime")
        private String datetime;

        @Expose
        @SerializedName("card_pan")
        private String cardPan;

        @Expose
        @SerializedName("card_sequence_number")
        private String cardSequenceNumber;

        @Expose
        @SerializedName("card_aid")
        private String cardAid;

        @Expose
        @SerializedName("card_aid_label")
        private String cardAidLabel;

        @Expose
        @SerializedName("transaction_number")
        private String transactionNumber;

        @Expose
        @SerializedName("terminal_type")
        private String terminalType;

        @Expose
        @SerializedName("pin_online")
        private String pinOnline;

        /**
         * Kept as text; callers convert it to a number themselves and pair it with currencyCode.
         */
        @Expose
        @SerializedName("amount")
        private String amount;

        @Expose
        @SerializedName("currency_code")
        private String currencyCode;

        @Expose
        @SerializedName("bank_name")
        private String bankName;

        @Expose
        @SerializedName("arc_code")
        private String arcCode;

        @Expose
        @SerializedName("authorization_code")
        private String authorizationCode;

        @Expose
        @SerializedName("operation_number")
        private String operationNumber;

        @Expose
        @SerializedName("cvmr")
        private String cvmr;

        @Expose
        @SerializedName("reference")
        private String reference;

        @Expose
        @SerializedName("denied_code")
        private String deniedCode;

        @Expose
        @SerializedName("denied_description")
        private String deniedDescription;

        String getHash() {
            return hash;
        }

        String getResult() {
            return result;
        }

        String getType() {
            return type;
        }

        String getReadingType() {
            return readingType;
        }

        /**
         * Declared public while most getters here are package-private; the enclosing classes are
         * package-private, so code outside the package still cannot name this type.
         */
        public String getMerchantCode() {
            return merchantCode;
        }

        String getCommerceName() {
            return commerceName;
        }

        String getCommerceAddress() {
            return commerceAddress;
        }

        String getCommerceTown() {
            return commerceTown;
        }

        String getCommerceProvince() {
            return commerceProvince;
        }

        String getCommerceNumber() {
            return commerceNumber;
        }

        String getSerialNumber() {
            return serialNumber;
        }

        String getDatetime() {
            return datetime;
        }

        String getCardPan() {
            return cardPan;
        }

        String getCardSequenceNumber() {
            return cardSequenceNumber;
        }

        String getCardAid() {
            return cardAid;
        }

        String getCardAidLabel() {
            return cardAidLabel;
        }

        String getTransactionNumber() {
            return transactionNumber;
        }

        /**
         * Public like getMerchantCode; only access differs from the other getters.
         */
        public String getTerminalType() {
            return terminalType;
        }

        public String getPinOnline() {
            return pinOnline;
        }

        String getAmount() {
            return amount;
        }

        String getCurrencyCode() {
            return currencyCode;
        }

        String getBankName() {
            return bankName;
        }

        String getArcCode() {
            return arcCode;
        }

        String getAuthorizationCode() {
            return authorizationCode;
        }

        String getOperationNumber() {
            return operationNumber;
        }

        String getCvmr() {
            return cvmr;
        }

        String getReference() {
            return reference;
        }

        String getDeniedCode() {
            return deniedCode;
        }

        String getDeniedDescription() {
            return deniedDescription;
        }
    }
}
