/*
 * Builds HostTransaction requests for card payments, reversals, PUP, contactless and ECO, sends
 * each one at once and returns it with whatever response it got. Each create method starts from
 * buildHeader, which stamps the device serial, commerce number, clock values and a transaction
 * identifier taken from TransactionHelper. The PUP, contactless and ECO builders clear that
 * identifier after a successful send, while sendReversal clears or stores it depending on the
 * host's answer. createCardRequest maps a TransactionContext's card read into entry mode, card
 * data and EMV fields. applyEmvResult later rewrites that request's EMV record and response from
 * an EmvResult without sending anything.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.ExtraParameters;
import com.lanranex.ecoa10.R;
import com.lanranex.ecoa10.helper.AppConfig;
import com.lanranex.ecoa10.helper.ByteUtils;
import com.lanranex.ecoa10.helper.EcoA10Core;
import com.lanranex.ecoa10.helper.TransactionField;
import com.lanranex.ecoa10.helper.TransactionHelper;
import com.lanranex.ecoa10.message.DataRecord;
import com.lanranex.ecoa10.message.ExtendedRecord;
import com.lanranex.ecoa10.message.HeaderRecord;
import com.lanranex.ecoa10.message.HostTransaction;
import com.lanranex.ecoa10.message.TransactionCodes;
import com.lanranex.ecoa10.message.TransactionRecord;
import com.lanranex.ecoa10.message.ValueRecord;

/**
 * Construye las peticiones HostTransaction y las envía al host.
 */
public class TransactionRequestFactory {

    // ── CreateCardRequest ─────────────────────────────────────────────────────

    public static HostTransaction createCardRequest(
            TransactionContext paymentRequest,
            Device device,
            TransactionInfo transactionInfo) {

        // Sends the request before returning but never checks the send result, and unlike the
        // other builders it leaves the transaction identifier in TransactionHelper untouched. The
        // context's extraFields and cardData must be non-null, because both are dereferenced
        // unconditionally.
        HostTransaction cardRequest = new HostTransaction();
        cardRequest.request.header = buildHeader(device);
        cardRequest.request.extended.setText02(
                paymentRequest.extraFields.get(TransactionField.AMOUNT.getName()));
        // The currency comes from AppConfig with a built-in fallback when unset; every create
        // method repeats this same lookup.
        cardRequest.request.extended.setText01(
                AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_CURRENCY, "978"));
        cardRequest.request.extended.setKind(
                TransactionHelper.toProtocolType(paymentRequest.type));

        // Each optional field is copied only when its key exists in extraFields; an absent key
        // leaves the field unset by this method.
        if (paymentRequest.extraFields.containsKey(ExtraParameters.CUSTOMER_REFERENCE.getValue()))
            cardRequest.request.extended.setText04(
                    paymentRequest.extraFields.get(ExtraParameters.CUSTOMER_REFERENCE.getValue()));

        // Must exist before the optional fields and the card switch below, which write text fields
        // and the entry mode into it.
        cardRequest.request.transaction = new TransactionRecord();

        if (paymentRequest.extraFields.containsKey(TransactionField.OPERATION_NUMBER.getName()))
            cardRequest.request.transaction.setText05(
                    paymentRequest.extraFields.get(TransactionField.OPERATION_NUMBER.getName()));

        if (paymentRequest.extraFields.containsKey(TransactionField.AUTHORIZATION_CODE.getName()))
            cardRequest.request.transaction.setText06(
                    paymentRequest.extraFields.get(TransactionField.AUTHORIZATION_CODE.getName()));

        if (paymentRequest.extraFields.containsKey(TransactionField.TRANSACTION_DATE.getName()))
            cardRequest.request.transaction.setText07(
                    paymentRequest.extraFields.get(TransactionField.TRANSACTION_DATE.getName()));

        // The value record is built only when the context has a currency; otherwise request.value
        // stays as HostTransaction created it.
        if (paymentRequest.currency != null) {
            cardRequest.request.value = new ValueRecord();
            cardRequest.request.value.setValue(paymentRequest.currency.getAlpha());
        }

        // Seeded with configured terminal values before the card switch. The EMV branch reads
        // Text13 and Text16 back as defaults, and fallback reads set its flag, so this block must
        // stay above the switch.
        cardRequest.request.emv = new ExtendedRecord();
        cardRequest.request.emv.setText11(AppConfig.getInstance().getParameter(
                AppConfig.ConfigKey.EMV_TERMINAL_CAPABILITIES.toString(), "E0F0C8"));
        cardRequest.request.emv.setText13(AppConfig.getInstance().getParameter(
                AppConfig.ConfigKey.EMV_TERMINAL_TYPE.toString(), "22"));
        cardRequest.request.emv.setText16(AppConfig.getInstance().getParameter(
                AppConfig.ConfigKey.EMV_APPLICATION_VERSION.toString(), "0001"));

        // Text01 holds the box value from extraFields and Text03 the TransactionInfo text; Text02
        // is filled per read type below.
        cardRequest.request.data = new DataRecord();
        cardRequest.request.data.setText01(
                paymentRequest.extraFields.get(TransactionField.PUP_BOX.getName()));
        cardRequest.request.data.setText03(transactionInfo.toString());

        // With no card read input, no entry mode, card number, EMV tags or data Text04 are set.
        if (paymentRequest.cardData.getCardReadInput() != null) {
            // Each branch casts the input to the class that matches its message code, so
            // messageCode must agree with the concrete type or a ClassCastException follows.
            switch (paymentRequest.cardData.getCardReadInput().messageCode) {

                case CardReadManualInput:
                    cardRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.MANUAL_PRESENT);
                    cardRequest.request.data.setText02(
                            ((ManualCardReadInput) paymentRequest.cardData.getCardReadInput()).cardNumber);
                    // Only a fallback manual read sets the EMV flag; other read modes leave the
                    // flag untouched.
                    if (((ManualCardReadInput) paymentRequest.cardData.getCardReadInput()).readMode
                            == ManualCardReadInput.ReadMode.FALLBACK)
                        cardRequest.request.emv.setFlag(true);
                    break;

                case CardReadMagstripeInput:
                    // A card type not listed in this switch leaves the entry mode unset.
                    switch (((MagstripeCardReadInput) paymentRequest.cardData.getCardReadInput()).cardType) {
                        case MAGSTRIPE:
                            cardRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.MAGSTRIPE);
                            break;
                        case CONTACTLESS_MAGSTRIPE:
                            cardRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.CONTACTLESS_MAGSTRIPE);
                            break;
                        case NFC_MAGSTRIPE:
                            cardRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.NFC_MAGSTRIPE);
                            break;
                    }
                    cardRequest.request.data.setText02(
                            ((MagstripeCardReadInput) paymentRequest.cardData.getCardReadInput()).track1Data);
                    // Only the contactless and NFC magstripe types copy the reader's EMV data into
                    // Text12; plain magstripe keeps the configured EMV values.
                    if (((MagstripeCardReadInput) paymentRequest.cardData.getCardReadInput()).cardType
                            == MagstripeCardReadInput.CardType.CONTACTLESS_MAGSTRIPE
                            || ((MagstripeCardReadInput) paymentRequest.cardData.getCardReadInput()).cardType
                            == MagstripeCardReadInput.CardType.NFC_MAGSTRIPE)
                        cardRequest.request.emv.setText12(
                                ((MagstripeCardReadInput) paymentRequest.cardData.getCardReadInput()).emvData);
                    if (((MagstripeCardReadInput) paymentRequest.cardData.getCardReadInput()).readMode
                            == MagstripeCardReadInput.ReadMode.FALLBACK)
                        cardRequest.request.emv.setFlag(true);
                    break;

                case CardReadEMVInput:
                    if (((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).hasFallback)
                        cardRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.CONTACTLESS_CHIP);
                    else
                        cardRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.CHIP);

                    cardRequest.request.data.setText02(
                            ((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).pan);
                    // Copies chip tags into the fixed slots Text01 to Text27, one tag per slot;
                    // applyEmvResult later fills the same slots with the same tags.
                    cardRequest.request.emv.setText01(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("5F34"));
                    cardRequest.request.emv.setText02(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("82"));
                    cardRequest.request.emv.setText03(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("95"));
                    cardRequest.request.emv.setText04(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9A"));
                    cardRequest.request.emv.setText05(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9C"));
                    cardRequest.request.emv.setText06(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9F42"));
                    cardRequest.request.emv.setText07(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9F10"));
                    cardRequest.request.emv.setText08(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9F1A"));
                    cardRequest.request.emv.setText09(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9F26"));
                    cardRequest.request.emv.setText10(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9F27"));
                    cardRequest.request.emv.setText11(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9F33"));
                    cardRequest.request.emv.setText12(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9F34"));
                    // Text13 and Text16 fall back to the configured values written above when the
                    // card lacks the tag, whereas Text11 is replaced outright by the card's 9F33
                    // value.
                    cardRequest.request.emv.setText13(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTagOrDefault("9F35", cardRequest.request.emv.getText13()));
                    cardRequest.request.emv.setText14(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9F36"));
                    cardRequest.request.emv.setText15(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9F37"));
                    cardRequest.request.emv.setText16(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTagOrDefault("9F09", cardRequest.request.emv.getText16()));
                    cardRequest.request.emv.setText17(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9B"));
                    cardRequest.request.emv.setText18(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("4F"));
                    // The value of tag 50 goes through ByteUtils.hexToAscii, so the slot holds the
                    // converted text, not the hex string getTag returned.
                    cardRequest.request.emv.setText19(ByteUtils.hexToAscii(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("50")));
                    cardRequest.request.emv.setText20(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("8E"));
                    cardRequest.request.emv.setText21(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9F41"));
                    cardRequest.request.emv.setText22(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("5F2A"));
                    cardRequest.request.emv.setText23(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9F5B"));
                    cardRequest.request.emv.setText24(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9F21"));
                    cardRequest.request.emv.setText25(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("84"));
                    cardRequest.request.emv.setText26(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("9F53"));
                    cardRequest.request.emv.setText27(((EmvCardReadInput) paymentRequest.cardData.getCardReadInput()).getTag("5F24"));
                    break;

                case CardReadTrack2Input:
                    // Each of the five listed card types maps to its matching entry mode; any
                    // other type leaves the entry mode unset.
                    switch (((Track2CardReadInput) paymentRequest.cardData.getCardReadInput()).cardType) {
                        case MAGSTRIPE:
                            cardRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.MAGSTRIPE);
                            break;
                        case CONTACTLESS_MAGSTRIPE:
                            cardRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.CONTACTLESS_MAGSTRIPE);
                            break;
                        case CONTACTLESS_CHIP:
                            cardRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.CONTACTLESS_CHIP);
                            break;
                        case NFC_MAGSTRIPE:
                            cardRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.NFC_MAGSTRIPE);
                            break;
                        case CHIP:
                            cardRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.CHIP);
                            break;
                    }
                    // Track 2 input supplies track1Data for Text02 and sets the EMV flag on
                    // fallback, but copies no EMV tags.
                    cardRequest.request.data.setText02(
                            ((Track2CardReadInput) paymentRequest.cardData.getCardReadInput()).track1Data);
                    if (((Track2CardReadInput) paymentRequest.cardData.getCardReadInput()).readMode
                            == Track2CardReadInput.ReadMode.FALLBACK)
                        cardRequest.request.emv.setFlag(true);
                    break;

                default:
                    break;
            }
            // Runs for every read type, including those that reach the default branch, and writes
            // 3 followed by the input's own toString text.
            cardRequest.request.data.setText04("3" + paymentRequest.cardData.getCardReadInput().toString());
        }

        cardRequest.sendRequest();
        return cardRequest;
    }

    // ── SendReversal ──────────────────────────────────────────────────────────

    public static void sendReversal(HostTransaction originalRequest) {
        // Works on a copy so the original request is left as it was. The original's response must
        // already hold a cardDataRecord, which supplies the track values below.
        HostTransaction reversalRequest = originalRequest.copy();

        // The reversal's header identifier comes from getOrCreateTransactionIdentifier, not from
        // the original request.
        reversalRequest.request.header.setText01(TransactionHelper.getOrCreateTransactionIdentifier());
        reversalRequest.request.extended.setKind(TransactionCodes.TransactionType2.REVERSAL);
        // Track1 and Track3 from the original response go into Text06 and Text05, the slots
        // createCardRequest filled with the authorization code and operation number. Text07, which
        // held the transaction date, gets the current date as ddMMyy.
        reversalRequest.request.transaction.setText06(originalRequest.response.cardDataRecord.getTrack1());
        reversalRequest.request.transaction.setText05(originalRequest.response.cardDataRecord.getTrack3());
        reversalRequest.request.transaction.setText07(ByteUtils.formatNow("ddMMyy"));

        // Because of the short-circuit &&, saleRecord is read only when sendRequest returned true.
        // An accepted reversal clears the identifier. A failed send or any other status stores the
        // original request's identifier rather than the reversal's.
        if (reversalRequest.sendRequest()
                && reversalRequest.response.saleRecord.getStatus()
                   == TransactionCodes.AuthorizationResult.ACCEPTED)
            TransactionHelper.clearTransactionIdentifier();
        else
            TransactionHelper.storeTransactionIdentifier(originalRequest.request.header.getText01());
    }

    // ── CreatePupRequest ──────────────────────────────────────────────────────

    public static HostTransaction createPupRequest(String card, Device device, TransactionInfo transactionInfo) {
        // Builds only the header, currency, PUP kind and a data record, with no transaction, EMV
        // or value record. Data Text04 is fixed to 0 here.
        HostTransaction pupRequest = new HostTransaction();
        pupRequest.request.header = buildHeader(device);
        pupRequest.request.extended.setText01(
                AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_CURRENCY, "978"));
        pupRequest.request.extended.setKind(TransactionCodes.TransactionType2.PUP);
        pupRequest.request.data = new DataRecord();
        pupRequest.request.data.setText01(card);
        pupRequest.request.data.setText03(transactionInfo.toString());
        pupRequest.request.data.setText04("0");
        // The identifier is cleared only after a successful send, so a failed send leaves it in
        // place.
        if (pupRequest.sendRequest())
            TransactionHelper.clearTransactionIdentifier();
        return pupRequest;
    }

    /**
     * Same as the overload above, except that data Text04 holds the caller's reference instead of
     * 0.
     */
    public static HostTransaction createPupRequest(String card, Device device, TransactionInfo transactionInfo, String reference) {
        HostTransaction pupRequest = new HostTransaction();
        pupRequest.request.header = buildHeader(device);
        pupRequest.request.extended.setText01(
                AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_CURRENCY, "978"));
        pupRequest.request.extended.setKind(TransactionCodes.TransactionType2.PUP);
        pupRequest.request.data = new DataRecord();
        pupRequest.request.data.setText01(card);
        pupRequest.request.data.setText03(transactionInfo.toString());
        pupRequest.request.data.setText04(reference);
        if (pupRequest.sendRequest())
            TransactionHelper.clearTransactionIdentifier();
        return pupRequest;
    }

    // ── CreateContactlessRequest ──────────────────────────────────────────────

    public static HostTransaction createContactlessRequest(TransactionContext paymentRequest, Device device) {
        // The card read input must be a Track2CardReadInput. Any other type throws
        // ClassCastException at the switch below, and a null input fails when cardType is read.
        HostTransaction contactlessRequest = new HostTransaction();
        contactlessRequest.request.header = buildHeader(device);
        contactlessRequest.request.extended.setText02(
                paymentRequest.extraFields.get(TransactionField.AMOUNT.getName()));
        contactlessRequest.request.extended.setText01(
                AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_CURRENCY, "978"));
        contactlessRequest.request.extended.setKind(
                TransactionHelper.toProtocolType(paymentRequest.type));
        contactlessRequest.request.extended.setText03(Character.toString((char) 2));
        contactlessRequest.request.transaction = new TransactionRecord();

        switch (((Track2CardReadInput) paymentRequest.cardData.getCardReadInput()).cardType) {
            case MAGSTRIPE:
                contactlessRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.MAGSTRIPE);
                break;
            case CONTACTLESS_MAGSTRIPE:
                contactlessRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.CONTACTLESS_MAGSTRIPE);
                break;
            case CONTACTLESS_CHIP:
                contactlessRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.CONTACTLESS_CHIP);
                break;
            case NFC_MAGSTRIPE:
                contactlessRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.NFC_MAGSTRIPE);
                break;
            case CHIP:
                contactlessRequest.request.transaction.setEntryMode(TransactionCodes.EntryMode.CHIP);
                break;
        }

        // The EMV record carries only the configured terminal values and no card tags. The data
        // record gets only track1Data, with no box, TransactionInfo or Text04 as in
        // createCardRequest.
        contactlessRequest.request.emv = new ExtendedRecord();
        contactlessRequest.request.emv.setText11(AppConfig.getInstance().getParameter(
                AppConfig.ConfigKey.EMV_TERMINAL_CAPABILITIES.toString(), "E0F0C8"));
        contactlessRequest.request.emv.setText13(AppConfig.getInstance().getParameter(
                AppConfig.ConfigKey.EMV_TERMINAL_TYPE.toString(), "22"));
        contactlessRequest.request.emv.setText16(AppConfig.getInstance().getParameter(
                AppConfig.ConfigKey.EMV_APPLICATION_VERSION.toString(), "0001"));
        contactlessRequest.request.data = new DataRecord();
        contactlessRequest.request.data.setText02(
                ((Track2CardReadInput) paymentRequest.cardData.getCardReadInput()).track1Data);

        if (contactlessRequest.sendRequest())
            TransactionHelper.clearTransactionIdentifier();
        return contactlessRequest;
    }

    // ── CreateEcoRequest ──────────────────────────────────────────────────────

    public static HostTransaction createEcoRequest(Device device) {
        // Builds the smallest request: header, ECO kind and currency, with no transaction, data or
        // EMV record.
        HostTransaction ecoRequest = new HostTransaction();
        ecoRequest.request.header = buildHeader(device);
        ecoRequest.request.extended.setKind(TransactionCodes.TransactionType2.ECO);
        ecoRequest.request.extended.setText01(
                AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_CURRENCY, "978"));
        if (ecoRequest.sendRequest())
            TransactionHelper.clearTransactionIdentifier();
        return ecoRequest;
    }

    // ── Header helper ─────────────────────────────────────────────────────────

    private static HeaderRecord buildHeader(Device device) {
        // Each call stamps a fresh header. The identifier comes from TransactionHelper, and the
        // callers, not this method, decide when it is cleared.
        HeaderRecord header = new HeaderRecord();
        header.setText02(device.getSerialNumber());
        // Falls back to an empty string when no commerce number is configured.
        header.setText03(
                AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_NUMBER, ""));
        header.setText01(TransactionHelper.getOrCreateTransactionIdentifier());
        header.setText04("Español");
        header.setText09("ECOA10");
        header.setText08("1.26");
        // Local time (Text06) and UTC time (Text05) both use the 14-digit yyyyMMddHHmmss pattern,
        // and Text07 holds the zone offset. Each is a separate clock read.
        header.setText06(ByteUtils.formatNow("yyyyMMddHHmmss"));
        header.setText07(ByteUtils.getTimezoneOffset());
        header.setText05(ByteUtils.formatUtcNow("yyyyMMddHHmmss"));
        return header;
    }

    // ── ApplyEmvResult ────────────────────────────────────────────────────────

    public static void applyEmvResult(HostTransaction authRequest, EmvResult result) {
        // Forces the response to denied, with code AAC and a localized message, before anything
        // else and whatever the result; nothing is sent. request.emv, response.saleRecord and
        // response.responseRecord must be non-null.
        authRequest.response.saleRecord.setStatus(TransactionCodes.AuthorizationResult.DENIED);
        authRequest.response.responseRecord.setCode("AAC");
        authRequest.response.responseRecord.setDescription(
                EcoA10Core.getContext().getString(R.string.ECOA10_Error_AAC));

        // Only these result values set a cryptogram status; any other value leaves the EMV kind as
        // it was.
        switch (result.result) {
            case INVALID_CARD:
            case INCORRECT_APPLICATION:
                authRequest.request.emv.setKind(TransactionCodes.CryptogramStatus.CHIP_ERROR);
                break;
            case CANCELLED:
                authRequest.request.emv.setKind(TransactionCodes.CryptogramStatus.TERMINAL_ERROR);
                break;
            case DENIED:
                authRequest.request.emv.setKind(TransactionCodes.CryptogramStatus.ERRONEOUS_CRYPTOGRAM);
                break;
        }

        // Overwrites the EMV slots filled from the card read with the EmvResult's values, using
        // the same tag-to-slot order as createCardRequest.
        authRequest.request.emv.setText01(result.getTag("5F34"));
        authRequest.request.emv.setText02(result.getTag("82"));
        authRequest.request.emv.setText03(result.getTag("95"));
        authRequest.request.emv.setText04(result.getTag("9A"));
        authRequest.request.emv.setText05(result.getTag("9C"));
        authRequest.request.emv.setText06(result.getTag("9F42"));
        authRequest.request.emv.setText07(result.getTag("9F10"));
        authRequest.request.emv.setText08(result.getTag("9F1A"));
        authRequest.request.emv.setText09(result.getTag("9F26"));
        authRequest.request.emv.setText10(result.getTag("9F27"));
        authRequest.request.emv.setText11(result.getTag("9F33"));
        authRequest.request.emv.setText12(result.getTag("9F34"));
        // 9F35 (text 13) y 9F09 (text 16) no se actualizan aquí.
        authRequest.request.emv.setText14(result.getTag("9F36"));
        authRequest.request.emv.setText15(result.getTag("9F37"));
        authRequest.request.emv.setText17(result.getTag("9B"));
        authRequest.request.emv.setText18(result.getTag("4F"));
        // As in createCardRequest, tag 50 is converted from hex to ASCII before it is stored.
        authRequest.request.emv.setText19(ByteUtils.hexToAscii(result.getTag("50")));
        authRequest.request.emv.setText20(result.getTag("8E"));
        authRequest.request.emv.setText21(result.getTag("9F41"));
        authRequest.request.emv.setText22(result.getTag("5F2A"));
        authRequest.request.emv.setText23(result.getTag("9F5B"));
        authRequest.request.emv.setText24(result.getTag("9F21"));
        authRequest.request.emv.setText25(result.getTag("84"));
        authRequest.request.emv.setText26(result.getTag("9F53"));
        authRequest.request.emv.setText27(result.getTag("5F24"));
    }
}
