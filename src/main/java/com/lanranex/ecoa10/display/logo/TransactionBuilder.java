/*
 * Stateless static helpers for the card-payment flow. The two converters read a finished
 * TransactionContext: they take the outcome's response records and copy them into a
 * TransactionResult or a TransactionRequestSignatureInformation. Each merchant field takes the
 * response value when it is non-empty and otherwise falls back to AppConfig. Both converters
 * expect outcome, its request and all response records to be non-null. The smaller helpers check
 * PAN-like strings, count or pick entries in a PAN map, and read tag "01" from a tag-length-value
 * track string.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.BitmapSerializable;
import com.lanranex.ecoa10.Currency;
import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.TransactionRequestSignatureInformation;
import com.lanranex.ecoa10.TransactionResult;
import com.lanranex.ecoa10.helper.AppConfig;
import com.lanranex.ecoa10.helper.ByteUtils;
import com.lanranex.ecoa10.helper.DebugFlags;
import com.lanranex.ecoa10.helper.TransactionField;
import com.lanranex.ecoa10.helper.TransactionHelper;
import com.lanranex.ecoa10.message.TransactionCodes;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TransactionBuilder {

    /**
     * Both codes must differ from "000". A null code throws NullPointerException.
     */
    public static boolean isTaggedCard(TransactionInfo info) {
        return !info.branchCode.equals("000") && !info.terminalCode.equals("000");
    }

    /**
     * A string is treated as a PAN when it has more than 15 characters and does not end in twelve
     * zeros. "4000001234567890" passes, while "1234000000000000" and any 15-character string fail.
     */
    public static boolean isValidPan(String pan) {
        return (pan.length() > 15 && !pan.endsWith("000000000000"));
    }

    /**
     * The configured value is consulted only when pupBox is not a valid PAN or debug mode is on;
     * otherwise the result is false. A configured "0" matches any card. Any other value must equal
     * rawPan without its first character, so rawPan "X1234" matches "1234". An empty rawPan throws
     * at substring(1).
     */
    public static boolean matchesPupBox(String rawPan, String pupBox) {
        if ((!isValidPan(pupBox) || DebugFlags.isDebug())) {
            String configured = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.PUP_BOX);
            return (configured.equals("0") || (configured.equals(rawPan.substring(1))));
        }
        return false;
    }

    public static int countValidPans(HashMap<String, String> pans) {
        int count = 0;
        for (Map.Entry<String, String> pan : pans.entrySet()) {
            if (isValidPan(pan.getValue()))
                count++;
        }
        return count;
    }

    /**
     * HashMap order is unspecified, so when several values are valid the key returned may be any
     * of them. The key goes through Integer.valueOf, which drops leading zeros ("03" becomes "3"),
     * and a non-numeric key throws NumberFormatException. With no valid value the result is "0".
     */
    public static String firstValidPan(HashMap<String, String> pans) {
            for (Map.Entry<String, String> pan : pans.entrySet()) {
                if (isValidPan(pan.getValue()))
                    return Integer.valueOf(pan.getKey()).toString();
            }
        return "0";
    }

    /**
     * Returns "0" when tag "01" is absent, so callers cannot tell a missing tag from a value of
     * "0".
     */
    public static String parseTagOne(String track2) {
        try {
            HashMap<String, String> fields = parseTlv(track2);
            if (fields.containsKey("01")) {
                return fields.get("01");
            }
        } catch (Exception ignored) {
        }        
        return "0";
    }

    // Entries are a 2-char tag, a 3-digit length and the value; parsing stops at the first malformed entry
    private static HashMap<String, String> parseTlv(String rawString) {
        HashMap<String, String> retValue = new HashMap<>();
        String tagName;
        int readLen;
        int cursor = 0;
        try {
            // For example, "01003abc02002xy" parses tag "01", length 3, value "abc", moving the
            // cursor to 8, then tag "02", value "xy". A truncated or non-numeric entry ends the
            // loop but keeps the tags already read. A repeated tag keeps its last value.
            while (cursor < rawString.length()) {
                tagName = rawString.substring(cursor, cursor + 2);
                cursor += 2;
                readLen = Integer.parseInt(rawString.substring(cursor, cursor + 3));
                cursor += 3;

                retValue.put(tagName, rawString.substring(cursor, cursor + readLen));
                cursor += readLen;
            }

        } catch (Exception ignored) {
        }

        return retValue;
    }

    /**
     * The order matters: status and denial code are set first, then the card, merchant, terminal,
     * date and amount fields. transactionMethod is computed last from the filled result, so it
     * sees every other field.
     */
    public static TransactionResult toTransactionResult(TransactionContext requestContext,
                                                        Device device) {
        TransactionResult result = new TransactionResult();
        result.type = requestContext.type;
        result.readingType = requestContext.readingType;

        {
            // Any status other than ACCEPTED, including unknown ones, becomes DENIED.
            if (requestContext.outcome.response.saleRecord.getStatus() ==
                    TransactionCodes.AuthorizationResult.ACCEPTED) {
                result.result = TransactionResult.Result.ACCEPTED;
            } else {
                result.result = TransactionResult.Result.DENIED;
            }
            result.deniedCode = requestContext.outcome.response.responseRecord.getCode();
            result.deniedDescription = requestContext.outcome.response.responseRecord.getDescription();
        }

        // The authorization and card fields are left unset when the denial code is "AAC". A null
        // code throws here.
        if (!result.deniedCode.equals("AAC")) {
            result.bankName = requestContext.outcome.response.cardDataRecord.getExpiryDate();
            result.authorizationCode = requestContext.outcome.response.cardDataRecord.getTrack1();
            result.operationNumber = requestContext.outcome.response.cardDataRecord.getTrack3();
            result.arcCode = ByteUtils.hexToAscii(requestContext.outcome.response.transactionRecord.getTerminalId());
        }

        {
            // The merchant code always comes from configuration, even when the response carries
            // merchant data.
            result.merchantCode = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_NUMBER);
            if (requestContext.outcome.response.cardDataRecord.getMerchantCategory().length() > 0) {
                result.commerceName = requestContext.outcome.response.cardDataRecord.getMerchantCategory();
            } else {
                result.commerceName = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_NAME);
            }
            if (requestContext.outcome.response.cardDataRecord.getMerchantAddress().length() > 0) {
                result.commerceAddress = requestContext.outcome.response.cardDataRecord.getMerchantAddress();
            } else {
                result.commerceAddress = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_ADDRESS);
            }
            if (requestContext.outcome.response.cardDataRecord.getMerchantCity().length() > 0) {
                result.commerceTown = requestContext.outcome.response.cardDataRecord.getMerchantCity();
            } else {
                result.commerceTown = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_TOWN);
            }
            if (requestContext.outcome.response.cardDataRecord.getMerchantPostalCode().length() > 0) {
                result.commerceProvince = requestContext.outcome.response.cardDataRecord.getMerchantPostalCode();
            } else {
                result.commerceProvince = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_PROVINCE);
            }
            // When track 2 is empty, commerceNumber is left unset here. toSignatureInformation
            // instead falls back to the STAN and then to configuration.
            if (requestContext.outcome.response.cardDataRecord.getTrack2().length() > 0) {
                result.commerceNumber = requestContext.outcome.response.cardDataRecord.getTrack2();
            }
        }

        if (requestContext.outcome.response.terminalRecord.getTerminalId().length() > 0) {
            result.serialNumber = requestContext.outcome.response.terminalRecord.getTerminalId();
        } else {
            result.serialNumber = device.getSerialNumber();
        }

        // The RRN is parsed as a 14-digit timestamp. If it is empty or cannot be parsed, the
        // current time is used.
        try {
            if (requestContext.outcome.response.terminalRecord.getRrn().length() > 0) {
                result.datetime = new SimpleDateFormat("yyyyMMddHHmmss").
                        parse(requestContext.outcome.response.terminalRecord.getRrn());
            } else {
                result.datetime = new Date();
            }
        } catch (Exception ignored) {
            result.datetime = new Date();
        }

        result.cardCardholderName = requestContext.outcome.response.cardDataRecord.getCardholderName();
        result.cardPAN = requestContext.outcome.response.cardDataRecord.getPan();
        result.cardSequenceNumber = requestContext.outcome.response.transactionRecord.getServiceCode();
        result.transactionNumber = requestContext.outcome.response.transactionRecord.getCardExpiry();
        result.cardAID = requestContext.outcome.response.transactionRecord.getAuthorizationCode();
        result.cardAIDLabel = requestContext.outcome.response.transactionRecord.getRetrievalReference();
        result.terminalType = requestContext.outcome.response.transactionRecord.getOperatorId();
        result.isPINOnlineRequested = requestContext.outcome.response.cardDataRecord.isOnline();
        result.isVISAContactless = TransactionHelper.isContactlessFourPrefix(result.readingType, result.cardPAN);

        // When a receipt number is present, the amount comes from it with commas removed ("1,250"
        // becomes 1250), and the currency comes from the request's extended text01. Otherwise the
        // amount comes from the AMOUNT extra field, and a missing key makes new BigInteger(null)
        // throw; the currency then comes from configuration, defaulting to "978".
        if (requestContext.outcome.response.saleRecord.getReceiptNumber().length() > 0) {
            result.amount = new BigInteger(requestContext.outcome.response.saleRecord.getReceiptNumber().replace(",", ""));
            result.currency = Currency.getCurrency(Integer.parseInt(requestContext.outcome.request.extended.getText01()));
        } else {
            result.amount = new BigInteger(requestContext.extraFields.get(TransactionField.AMOUNT.getName()));
            result.currency = Currency.getCurrency(Integer.parseInt(AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_CURRENCY, "978")));
        }

        // The DCC message is filled only for an approved outcome.
        if (requestContext.outcome.isApproved()) {
            result.dccMessage = requestContext.outcome.response.cardRecord.getText03();
        }
        result.reference = requestContext.outcome.response.saleRecord.getAuthorizationMessage();

        if (requestContext.signatureBitmap != null) {
            result.signatureBitmap = new BitmapSerializable(requestContext.signatureBitmap);
        }

        // A validation method is set only for accepted results and is null otherwise.
        if (result.result == TransactionResult.Result.ACCEPTED) {
            result.validationMethod = TransactionHelper.resolveValidationMethod(result.type,
                    result.readingType,
                    requestContext.outcome.request.emv.getText12(),
                    requestContext.pinChecked);
        }

        result.transactionMethod = TransactionHelper.buildResultCode(result);

        return result;
    }

    /**
     * Maps the same response fields as toTransactionResult but has no status, "AAC" check,
     * merchant code, DCC message or validation method. commerceNumber here always gets a value.
     */
    public static TransactionRequestSignatureInformation toSignatureInformation(TransactionContext requestContext,
                                                                                Device device) {
        TransactionRequestSignatureInformation result = new TransactionRequestSignatureInformation();
        // Assign the transaction type
        result.type = requestContext.type;
        result.readingType = requestContext.readingType;
        result.bankName = requestContext.outcome.response.cardDataRecord.getExpiryDate();
        result.authorizationCode = requestContext.outcome.response.cardDataRecord.getTrack1();
        result.operationNumber = requestContext.outcome.response.cardDataRecord.getTrack3();

        // Take the commerce name
        if (requestContext.outcome.response.cardDataRecord.getMerchantCategory().length() > 0) {
            result.commerceName = requestContext.outcome.response.cardDataRecord.getMerchantCategory();
        } else
            result.commerceName = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_NAME);
        // Take the commerce address
        if (requestContext.outcome.response.cardDataRecord.getMerchantAddress().length() > 0) {
            result.commerceAddress = requestContext.outcome.response.cardDataRecord.getMerchantAddress();
        } else
            result.commerceAddress = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_ADDRESS);
        // Take the commerce town
        if (requestContext.outcome.response.cardDataRecord.getMerchantCity().length() > 0) {
            result.commerceTown = requestContext.outcome.response.cardDataRecord.getMerchantCity();
        } else
            result.commerceTown = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_TOWN);
        // Take the commerce province
        if (requestContext.outcome.response.cardDataRecord.getMerchantPostalCode().length() > 0) {
            result.commerceProvince = requestContext.outcome.response.cardDataRecord.getMerchantPostalCode();
        } else
            result.commerceProvince = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_PROVINCE);

        // Take the commerce number
        if (requestContext.outcome.response.cardDataRecord.getTrack2().length() > 0) {
            result.commerceNumber = requestContext.outcome.response.cardDataRecord.getTrack2();
        } else {
            // With track 2 empty, the STAN is used, and when that is also empty the configured
            // commerce number is used.
            if (requestContext.outcome.response.terminalRecord.getStan().length() > 0) {
                result.commerceNumber = requestContext.outcome.response.terminalRecord.getStan();
            } else
                result.commerceNumber = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_NUMBER);
        }

        // Take the serial number
        if (requestContext.outcome.response.terminalRecord.getTerminalId().length() > 0) {
            result.serialNumber = requestContext.outcome.response.terminalRecord.getTerminalId();
        } else
            result.serialNumber = device.getSerialNumber();

        // Read the transaction date
        try {
            if (requestContext.outcome.response.terminalRecord.getRrn().length() > 0) {
                result.datetime = new SimpleDateFormat("yyyyMMddHHmmss").
                        parse(requestContext.outcome.response.terminalRecord.getRrn());
            } else {
                result.datetime = new Date();
            }
        } catch (Exception ex) {
            result.datetime = new Date();
        }

        // Card and transaction data
        result.cardCardholderName = requestContext.outcome.response.cardDataRecord.getCardholderName();
        result.cardPAN = requestContext.outcome.response.cardDataRecord.getPan();
        result.cardSequenceNumber = requestContext.outcome.response.transactionRecord.getServiceCode();
        result.transactionNumber = requestContext.outcome.response.transactionRecord.getCardExpiry();
        result.cardAID = requestContext.outcome.response.transactionRecord.getAuthorizationCode();
        result.cardAIDLabel = requestContext.outcome.response.transactionRecord.getRetrievalReference();
        result.isVISAContactless = TransactionHelper.isContactlessFourPrefix(result.readingType, result.cardPAN);

        if (requestContext.outcome.response.saleRecord.getReceiptNumber().length() > 0) {
            result.amount = new BigInteger(requestContext.outcome.response.saleRecord.getReceiptNumber().replace(",", ""));
            result.currency = Currency.getCurrency(Integer.parseInt(requestContext.outcome.request.extended.getText01()));
        } else {
            result.amount = new BigInteger(requestContext.extraFields.get(TransactionField.AMOUNT.getName()));
            result.currency = Currency.getCurrency(Integer.parseInt(AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_CURRENCY, "978")));
        }

        // Transaction reference
        result.reference = requestContext.outcome.response.saleRecord.getAuthorizationMessage();
        return result;
    }

    /**
     * True only for SALE or PREAUTHORIZATION read through track-2 input with a PUP_BOX extra field
     * of "0". The PUP_BOX lookup runs only when the input check passes, and a missing key there
     * throws NullPointerException.
     */
    public static boolean isTrack2OnlySale(TransactionContext requestContext) {
        switch (requestContext.type) {
            case SALE:
            case PREAUTHORIZATION:
                if ((requestContext.cardData.getCardReadInput().messageCode == PupFrame.MessageCode.CardReadTrack2Input) &&
                        requestContext.extraFields.get(TransactionField.PUP_BOX.getName()).equals("0")) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
