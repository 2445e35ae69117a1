/*
 * Talks to the web API whose base URL comes from AppConfig. createService builds a Retrofit client
 * whose Gson maps only @Expose fields and writes dates in the shared 14-digit format.
 * getAuthorization supplies the bearer header, and getTransactions turns one fetched list of API
 * transactions into TransactionResult objects. The token is requested only while the stored
 * setting is empty and is then saved in AppConfig, so later calls reuse it.
 */
package com.lanranex.ecoa10.api;

import com.google.gson.GsonBuilder;
import com.lanranex.ecoa10.Currency;
import com.lanranex.ecoa10.EcoA10;
import com.lanranex.ecoa10.TransactionReadingType;
import com.lanranex.ecoa10.TransactionResult;
import com.lanranex.ecoa10.TransactionType;
import com.lanranex.ecoa10.TransactionsList;
import com.lanranex.ecoa10.helper.AppConfig;
import com.lanranex.ecoa10.helper.Log2;
import com.lanranex.ecoa10.helper.TransactionHelper;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Web API client (AppConfig WEBAPI_URL): authorizes the device once (token kept in WEBAPI_TOKEN)
 * and lists the transactions done since a date.
 */
public class TransactionHistory {
    /**
     * Used for the Gson date format, the authorization timestamp and the parsing of API dates:
     * year to second as 14 digits with no separators.
     */
    private static final String DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Builds a new Retrofit instance on every call, so a changed WEBAPI_URL applies to the next
     * service created.
     */
    static <S> S createService(Class<S> service) {
        return new Retrofit.Builder()
                .baseUrl(AppConfig.getInstance().getParameter(AppConfig.ConfigKey.WEBAPI_URL))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation().setDateFormat(DATE_FORMAT).create()))
                .build()
                .create(service);
    }

    /**
     * Returns the stored token with a "Bearer " prefix. When the stored token is empty, it first
     * authorizes the current EcoA10 device and the commerce number and saves the new token. Any
     * exception from that call propagates and nothing is stored.
     */
    static String getAuthorization() throws Exception {
        String token = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.WEBAPI_TOKEN);
        if (token.length() == 0) {
            AuthorizeRequest request = new AuthorizeRequest();
            request.setDeviceSerialNumber(EcoA10.getDevice().getSerialNumber());
            request.setCommerceNumber(AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_NUMBER));
            request.setSoftwareName("ECOA10");
            request.setSoftwareVersion(EcoA10.getLibraryVersion());
            request.setDeviceManufacturer(EcoA10.getDevice().getManufacturer());
            request.setDeviceModel(EcoA10.getDevice().getModel());
            request.setDeviceSoftware(EcoA10.getDevice().getSoftwareName());
            request.setDeviceVersion(EcoA10.getDevice().getSoftwareVersion());
            // Formatted in the default time zone of the JVM, in the same 14-digit pattern.
            request.setTimestamp(new SimpleDateFormat(DATE_FORMAT).format(new Date()));
            token = DeviceAuthorizer.authorize(request).getData().getToken();
            // Saved before returning so the next call skips the authorization request.
            AppConfig.getInstance().setParameter(AppConfig.ConfigKey.WEBAPI_TOKEN, token);
        }
        return "Bearer " + token;
    }

    /**
     * Null when the API cannot be reached or answers with an error.
     */
    public static TransactionsList getTransactions(Date minDate, String serialNumber) {
        // Any exception turns the whole call into null rather than a partial list. This covers a
        // failed fetch, a null data object, a bad date, or an unknown enum name in even one
        // transaction.
        try {
            TransactionListRequest request = new TransactionListRequest();
            request.setMaxDate(minDate);
            request.setSerialNumber(serialNumber);
            TransactionListResponse.TransactionList data = TransactionListFetcher.fetch(request).getData();

            TransactionsList list = new TransactionsList();
            list.transactions = new ArrayList<>();
            // maxDate stays null when the API sends none; otherwise it is parsed with the shared
            // 14-digit format.
            list.maxDate = data.getMaxDate() == null ? null : new SimpleDateFormat(DATE_FORMAT).parse(data.getMaxDate());
            // A null transactions array gives an empty list, not null.
            if (data.getTransactions() != null) {
                for (TransactionListResponse.Transaction t : data.getTransactions()) {
                    list.transactions.add(toResult(t));
                }
            }
            return list;
        } catch (Exception e) {
            Log2.debug("Unable to get the transactions list: " + e.getMessage());
            return null;
        }
    }

    /**
     * Maps one API transaction field by field. Result, type and reading type must match enum
     * constant names exactly, and amount and currency code must be decimal digit strings;
     * otherwise valueOf, BigInteger or parseInt throws.
     */
    private static TransactionResult toResult(TransactionListResponse.Transaction t) throws Exception {
        TransactionResult r = new TransactionResult();
        r.isGeneratedByAPI = true;
        r.transactionHash = t.getHash();
        r.result = TransactionResult.Result.valueOf(t.getResult());
        r.type = TransactionType.valueOf(t.getType());
        r.readingType = TransactionReadingType.valueOf(t.getReadingType());
        r.merchantCode = t.getMerchantCode();
        r.commerceName = t.getCommerceName();
        r.commerceAddress = t.getCommerceAddress();
        r.commerceTown = t.getCommerceTown();
        r.commerceProvince = t.getCommerceProvince();
        r.commerceNumber = t.getCommerceNumber();
        r.serialNumber = t.getSerialNumber();
        r.datetime = new SimpleDateFormat(DATE_FORMAT).parse(t.getDatetime());
        r.cardPAN = t.getCardPan();
        r.cardSequenceNumber = t.getCardSequenceNumber();
        r.cardAID = t.getCardAid();
        r.cardAIDLabel = t.getCardAidLabel();
        r.transactionNumber = t.getTransactionNumber();
        r.terminalType = t.getTerminalType();
        // The API may send the online PIN flag as "1" or "true"; any other value, null included,
        // counts as false.
        r.isPINOnlineRequested = "1".equals(t.getPinOnline()) || "true".equals(t.getPinOnline());
        // Kept as the integer the API sends; no scaling is applied here.
        r.amount = new BigInteger(t.getAmount());
        // A numeric code that matches no Currency constant leaves currency null; for example "978"
        // gives EUR and "999" gives null.
        r.currency = Currency.getCurrency(Integer.parseInt(t.getCurrencyCode()));
        r.bankName = t.getBankName();
        r.arcCode = t.getArcCode();
        r.authorizationCode = t.getAuthorizationCode();
        r.operationNumber = t.getOperationNumber();
        r.reference = t.getReference();
        r.deniedCode = t.getDeniedCode();
        r.deniedDescription = t.getDeniedDescription();
        // The validation method is resolved only for accepted results and stays unset otherwise;
        // it is set before buildResultCode, which receives the whole result.
        if (r.result == TransactionResult.Result.ACCEPTED) {
            r.validationMethod = TransactionHelper.resolveValidationMethod(r.type, r.readingType, t.getCvmr(), r.isPINOnlineRequested);
        }
        r.transactionMethod = TransactionHelper.buildResultCode(r);
        return r;
    }
}
