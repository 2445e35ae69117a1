package com.lanranex.ecoa10.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;

import com.lanranex.ecoa10.Currency;
import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.DeviceBluetooth;
import com.lanranex.ecoa10.Environment;
import com.lanranex.ecoa10.Events;
import com.lanranex.ecoa10.ExtraParameters;
import com.lanranex.ecoa10.Information;
import com.lanranex.ecoa10.LogLevel;
import com.lanranex.ecoa10.Status;
import com.lanranex.ecoa10.TransactionResult;
import com.lanranex.ecoa10.TransactionType;
import com.lanranex.ecoa10.TransactionsList;
import com.lanranex.ecoa10.api.TransactionHistory;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Static entry point. status moves UNINITIALIZED -> INITIALIZING -> READY, and READY <->
 * PERFORMING_TRANSACTION for each operation. Only one operation can run at a time.
 */
public final class EcoA10Core {
    private static Status status;
    private static EcoA10Environment environment;
    private static Device device;
    private static Context context;

    private static DeviceHandler implementation;

    static {
        status = Status.UNINITIALIZED;
        environment = EcoA10Environment.REAL;
    }

    //region ---- Initialization and termination ----
    /** Initialice EcoA10 with the given device and sets the listeners for certain events
     *
     * @param device The device who will be used in every operation of the EcoA10
     * @param context The application context used for certain android related tasks
     * @param initListener The callbacks to be called when the EcoA10 finishes initialization
     * @param extraOptions Extra options to pass to the EcoA10
     * @return true if the EcoA10 is succesfully called to be initialized
     */
    public static boolean initialize(Device device, Context context, Events.Initialization initListener, HashMap<String, String> extraOptions) {
        if (DebugFlags.isDebug()) {
            Log2.setLevel(LogLevel.Verbose);
        }
        // Only allowed from UNINITIALIZED. An initialization error puts the status back there, so
        // initialize can be retried.
        if (status != Status.UNINITIALIZED) {
            Log2.log(LogLevel.Error, "EcoA10 already initialized");
            return false;
        }

        if (device == null) {
            Log2.log(LogLevel.Error,"Unable to initialize with a null device.");
            return false;
        } else {
            // The device and context are stored before the remaining checks. A later failure still
            // returns false with status left UNINITIALIZED.
            EcoA10Core.device = device;
        }

        if (context == null) {
            Log2.log(LogLevel.Error,"Unable to initialize with a null context.");
            return false;
        } else{
            EcoA10Core.context = context;
        }

        if (initListener == null) {
            Log2.log(LogLevel.Error,"Please, provide a correct event listener");
            return false;
        } else {
            EventDispatcher.getInstance().setInitializationListener(initListener);
        }

        // Configuration must load before the status changes, so a failed load leaves the library
        // uninitialized.
        AppConfig.getInstance().applyEnvironment(environment, false, EcoA10Core.context);
        if (!AppConfig.hasEnvironment()) {
            Log2.log(LogLevel.Error, "Cannot initialize without configuration.");
            return false;
        }

        // The caller's map is copied, so the handler never works on the caller's own instance.
        HashMap<String, String> initData = new HashMap<>();
        if(extraOptions != null) {
            initData.putAll(extraOptions);
        }

        Log2.log(LogLevel.Info, "Initializing on " + environment.name() + " environment");

        // Status is set before calling the handler. A completion callback fired during initialize
        // then sets READY last, instead of being overwritten.
        status = Status.INITIALIZING;
        implementation = DeviceHandler.create(EcoA10Core.device);
        // true only means initialization started. The result arrives through
        // onInitializationComplete or onInitializationError.
        implementation.initialize(initData);
        return true;
    }

    /** Deinitialize the SDK
     *
     * @return true if EcoA10 is in the correct state to be terminated
     */
    public static boolean terminate() {
        // Termination is only possible from READY. It fails while initializing or during a
        // transaction, and it does nothing when already uninitialized.
        if (status == Status.READY) {
            context = null;
            device = null;
            implementation.terminate();
            implementation = null;
            status = Status.UNINITIALIZED;
            return true;
        }
        else if(status == Status.UNINITIALIZED) {
            return true;
        }
        else {
            Log2.log(LogLevel.Error, "Unable to terminate. Performing another transaction.");
        }

        return false;
    }

    //endregion

    //region ---- Transaction processing ----
    /**
     * Performs a basic sale
     * @param amount The amount of the transaction
     * @param monitor Your object who will handle the result of the operation
     * @param extraOptions Extra options to pass to the payment terminal.
     * @return True if the transaction has been sent
     */
    public static boolean sale(BigInteger amount, Events.Transaction monitor, HashMap<String, String> extraOptions) {
        // The listener is registered only after validation, so a rejected call leaves the previous
        // listener in place.
        if (!validateTransaction(amount, monitor)) return false;

        EventDispatcher.getInstance().setTransactionListener(monitor);

        HashMap<String, String> saleData = new HashMap<>();

        // Caller options go in first, so the fixed type and amount entries override keys with the
        // same name.
        if(extraOptions != null) {
            saleData.putAll(extraOptions);
        }

        saleData.put(TransactionField.TRANSACTION_TYPE.getName(), TransactionType.SALE.name());
        saleData.put(TransactionField.AMOUNT.getName(), String.valueOf(amount));

        Log2.log(LogLevel.Info, "Sale with amount of " + amount.toString());
        // Set before performTransaction, so a synchronous completion callback that sets READY is
        // not overwritten afterwards.
        status = Status.PERFORMING_TRANSACTION;
        implementation.performTransaction(saleData);
        return true;
    }

    /**
     * Performs a refund operation by using the information given
     * @param amount The amount refunded
     * @param operationNumber The 4 digit operation number from the refunded operation
     * @param authorizationCode The authorization code from the refunded operation
     * @param operationDate The date of the refunded operation
     * @param monitor Your implementation of the Listener to receive the result of the operation
     * @param extraOptions Extra options to pass to the payment terminal
     * @return True if the refund has been processed
     */
    public static boolean refund(BigInteger amount, String operationNumber, String authorizationCode, Date operationDate, Events.Transaction monitor, HashMap<String, String> extraOptions) {
        if (!validateOperation(amount, monitor, operationNumber, authorizationCode, operationDate)) {
            return false;
        }

        EventDispatcher.getInstance().setTransactionListener(monitor);

        HashMap<String, String> refundData = new HashMap<>();

        if (extraOptions != null) {
            refundData.putAll(extraOptions);
        }

        refundData.put(TransactionField.TRANSACTION_TYPE.getName(), TransactionType.REFUND.name());
        refundData.put(TransactionField.AMOUNT.getName(), String.valueOf(amount));
        refundData.put(TransactionField.OPERATION_NUMBER.getName(), operationNumber);
        refundData.put(TransactionField.AUTHORIZATION_CODE.getName(), authorizationCode);
        // The date is sent as six digits: day, month, two-digit year. It is formatted in the
        // default time zone.
        refundData.put(TransactionField.TRANSACTION_DATE.getName(), new SimpleDateFormat("ddMMyy").format(operationDate));

        Log2.log(LogLevel.Info, "Refund with amount of " + amount.toString());

        status = Status.PERFORMING_TRANSACTION;
        implementation.performTransaction(refundData);

        return true;
    }

    /**
     * Perform a credit note without requesting the refunded operation information.
     *
     * @param amount The amount to be credited
     * @param monitor Your implementation of the Listener to receive the result of the operation.
     * @param extraOptions Extra options to pass to the payment terminal.
     * @return True if the credit note has been processed
     */
    public static boolean creditNote(BigInteger amount, Events.Transaction monitor, HashMap<String, String> extraOptions) {
        if (!validateTransaction(amount, monitor)) {
            return false;
        }

        EventDispatcher.getInstance().setTransactionListener(monitor);

        HashMap<String, String> refundData = new HashMap<>();

        if (extraOptions != null) {
            refundData.putAll(extraOptions);
        }

        // The caller's refund type is replaced by STANDARD, because fixed entries are put after
        // extraOptions.
        refundData.put(TransactionField.TRANSACTION_TYPE.getName(), TransactionType.REFUND.name());
        refundData.put(ExtraParameters.REFUND_TYPE.getValue(), ExtraParameters.RefundType.STANDARD.getValue());
        refundData.put(TransactionField.AMOUNT.getName(), String.valueOf(amount));
        // Fixed operation number and authorization code stand in for the reference of an original
        // operation. Today's date is used.
        refundData.put(TransactionField.OPERATION_NUMBER.getName(), "0000");
        refundData.put(TransactionField.AUTHORIZATION_CODE.getName(), "AABONO");

        refundData.put(TransactionField.TRANSACTION_DATE.getName(), new SimpleDateFormat("ddMMyy").format(new Date()));

        Log2.log(LogLevel.Info, "Credit note with amount of " + amount.toString());

        status = Status.PERFORMING_TRANSACTION;
        implementation.performTransaction(refundData);

        return true;
    }

    /**
     * Executes a preauthorize operation
     * @param amount The amount of the transaction
     * @param monitor Your implementation of the Listener to receive the result of the operation
     * @param extraOptions Extra options to pass to the payment terminal.
     * @return True if the operation has been sent
     */
    public static boolean preauthorize(BigInteger amount, Events.Transaction monitor, HashMap<String, String> extraOptions) {
        if (!validateTransaction(amount, monitor)) return false;

        EventDispatcher.getInstance().setTransactionListener(monitor);

        HashMap<String, String> preauthorizeData = new HashMap<>();

        if(extraOptions != null) {
            preauthorizeData.putAll(extraOptions);
        }

        preauthorizeData.put(TransactionField.TRANSACTION_TYPE.getName(), TransactionType.PREAUTHORIZATION.name());
        preauthorizeData.put(TransactionField.AMOUNT.getName(), String.valueOf(amount));

        Log2.log(LogLevel.Info, "Preauthorization with amount of " + amount.toString());

        status = Status.PERFORMING_TRANSACTION;
        implementation.performTransaction(preauthorizeData);
        return true;
    }

    /**
     * Confirms a preauthorization.
     * @param newAmount The amount of the confirmation
     * @param operationNumber The 4 digit operation number of the preauthorization being confirmed.
     * @param authorizationCode The authorization code of the preauthorization being confirmed.
     * @param operationDate The date of the original preAuth
     * @param monitor Your implementation of the Listener to receive the result of the operation
     * @return True if the preauthorize confirmation has been sent
     */
    public static boolean confirmPreauthorization(BigInteger newAmount, String operationNumber, String authorizationCode, Date operationDate, Events.Transaction monitor) {
        if(!validateOperation(newAmount, monitor, operationNumber, authorizationCode, operationDate)) return false;

        EventDispatcher.getInstance().setTransactionListener(monitor);

        // This operation takes no extra options, so the map holds only the fixed fields.
        HashMap<String, String> confirmPreauthorization = new HashMap<>();

        confirmPreauthorization.put(TransactionField.TRANSACTION_TYPE.getName(), TransactionType.PREAUTHORIZATION_CONFIRMATION.name());
        confirmPreauthorization.put(TransactionField.AMOUNT.getName(), String.valueOf(newAmount));
        confirmPreauthorization.put(TransactionField.OPERATION_NUMBER.getName(), operationNumber);
        confirmPreauthorization.put(TransactionField.AUTHORIZATION_CODE.getName(), authorizationCode);
        confirmPreauthorization.put(TransactionField.TRANSACTION_DATE.getName(), new SimpleDateFormat("ddMMyy").format(operationDate));


        Log2.log(LogLevel.Info, "Preauthorization confirm with amount of " + newAmount.toString());

        status = Status.PERFORMING_TRANSACTION;
        implementation.performTransaction(confirmPreauthorization);

        return true;
    }

    /**
     * Cancel a preaurhtorization
     * @param amount The amount of the transaction.
     * @param operationNumber The 4 digit operation number of the preauthorization being canceled.
     * @param authorizationCode The authorization code of the preauthorization being canceled.
     * @param operationdate The date of the preauthorization being cancelled
     * @param monitor Your implementation of the Listener to receive the result of the operation
     * @return True if the transaction has been sent, false if the parameters are not correct or the device
     * is not available.
     */
    public static boolean cancelPreauthorization(BigInteger amount, String operationNumber, String authorizationCode, Date operationdate, Events.Transaction monitor) {
        if(!validateOperation(amount, monitor, operationNumber, authorizationCode, operationdate)) return false;

        EventDispatcher.getInstance().setTransactionListener(monitor);

        HashMap<String, String> cancellationData = new HashMap<>();

        // Like confirmation, only the fixed fields are sent.
        cancellationData.put(TransactionField.TRANSACTION_TYPE.getName(), TransactionType.PREAUTHORIZATION_CANCELLATION.name());
        cancellationData.put(TransactionField.AMOUNT.getName(), String.valueOf(amount));
        cancellationData.put(TransactionField.OPERATION_NUMBER.getName(), operationNumber);
        cancellationData.put(TransactionField.AUTHORIZATION_CODE.getName(), authorizationCode);
        cancellationData.put(TransactionField.TRANSACTION_DATE.getName(), new SimpleDateFormat("ddMMyy").format(operationdate));


        Log2.log(LogLevel.Info, "Preauthorization cancellation with amount of " + amount.toString());

        status = Status.PERFORMING_TRANSACTION;
        implementation.performTransaction(cancellationData);

        return true;
    }

    /**
     * Substitute an ongoing preauthorization
     *
     * @param amount The amount of the original transaction
     * @param operationNumber The 4 digit operation number of the original preauthorization
     * @param authorizationCode The authorization code of the original preauthorization
     * @param operationdate The date of the original preAuth
     * @param monitor Your implementation of the listener to receive the result of the operation
     * @return True if the transaction has been sent, false if the parameters are not correct
     * or the device is not available.
     */
    public static boolean substitutePreauthorization(BigInteger amount, String operationNumber, String authorizationCode, Date operationdate, Events.Transaction monitor) {
        if (!validateOperation(amount, monitor, operationNumber, authorizationCode, operationdate)) {
            return false;
        }

        EventDispatcher.getInstance().setTransactionListener(monitor);

        HashMap<String, String> data = new HashMap<>();

        // Like confirmation, only the fixed fields are sent.
        data.put(TransactionField.TRANSACTION_TYPE.getName(), TransactionType.PREAUTHORIZATION_SUBSTITUTION.name());
        data.put(TransactionField.AMOUNT.getName(), String.valueOf(amount));
        data.put(TransactionField.OPERATION_NUMBER.getName(), operationNumber);
        data.put(TransactionField.AUTHORIZATION_CODE.getName(), authorizationCode);
        data.put(TransactionField.TRANSACTION_DATE.getName(), new SimpleDateFormat("ddMMyy").format(operationdate));


        Log2.log(LogLevel.Info, "Preauthorization substitution with amount of " + amount.toString());

        status = Status.PERFORMING_TRANSACTION;
        implementation.performTransaction(data);

        return true;
    }

    /**
     * Reverses an operation.
     * @param amount The amount of the original transaction
     * @param operationNumber The 4 digit operation number from the original operation
     * @param authorizationCode The authorization code of the original operation
     * @param operationDate The date of the original operation
     * @param monitor Your implementation of the listener to receive the result of the operation
     * @return True if the reverse has been sent, false if the parameters are not correct or the device is not available.
     */
    public static boolean reverse(BigInteger amount, String operationNumber, String authorizationCode, Date operationDate, Events.Transaction monitor) {
        if(!validateOperation(amount, monitor, operationNumber, authorizationCode, operationDate)) return false;

        EventDispatcher.getInstance().setTransactionListener(monitor);

        HashMap<String, String> reversalData = new HashMap<>();

        reversalData.put(TransactionField.TRANSACTION_TYPE.getName(), TransactionType.REVERSAL.name());
        reversalData.put(TransactionField.AMOUNT.getName(), String.valueOf(amount));
        reversalData.put(TransactionField.OPERATION_NUMBER.getName(), operationNumber);
        reversalData.put(TransactionField.AUTHORIZATION_CODE.getName(), authorizationCode);
        reversalData.put(TransactionField.TRANSACTION_DATE.getName(), new SimpleDateFormat("ddMMyy").format(operationDate));


        // The log shows the operation reference as number/code/ddMMyy before the amount.
        Log2.log(LogLevel.Info, String.format("Reversal of %s/%s/%s with amount of %s", operationNumber, authorizationCode, new SimpleDateFormat("ddMMyy").format(operationDate), amount.toString()));

        status = Status.PERFORMING_TRANSACTION;
        implementation.performTransaction(reversalData);

        return true;
    }

    //endregion

    //region ---- Helper methods ----
    private static boolean isReady() {
        // Order matters. Missing initialization is reported first, then a running transaction,
        // then any other non-READY state such as INITIALIZING. The device is consulted only when
        // READY, after initialize has stored it.
        if (status == Status.UNINITIALIZED || implementation == null) {
            Log2.log(LogLevel.Error, "Library not ready, please initialize it.");
            return false;
        } else if (status == Status.PERFORMING_TRANSACTION) {
            Log2.log(LogLevel.Error, "Library unavailable, performing another transaction.");
            return false;
        } else if (status != Status.READY) {
            Log2.log(LogLevel.Error, "Device is not available yet.");
            return false;
        } else if (!device.isOperative()) {
            Log2.log(LogLevel.Error, "Device is not operative.");
            return false;
        }

        return true;
    }
    private static boolean validateTransaction(BigInteger amount, Events.Transaction monitor) {
        // Readiness is checked first, so a busy or uninitialized library reports that rather than
        // bad arguments.
        if (!isReady()) {
            return false;
        }

        if (amount == null || amount.signum() <= 0) {
            Log2.log(LogLevel.Error,"Incorrect amount.");
            return false;
        }

        if (monitor == null) {
            Log2.log(LogLevel.Error,"Incorrect event listener.");
            return false;
        }

        return true;
    }
    /**
     * operationNumber, authorizationCode and operationDate must be non-null. The date is not
     * checked here, but it is formatted later.
     */
    private static boolean validateOperation(BigInteger amount, Events.Transaction monitor, String operationNumber, String authorizationCode, Date operationDate) {
        if(!validateTransaction(amount, monitor)) {
            return false;
        }

        // Exactly four digits, for example "0042". "42" and "00042" fail.
        if(!operationNumber.matches("^[0-9]{4,4}$")) {
            Log2.log(LogLevel.Error,"Incorrect operation number.");
            return false;
        }

        // Two to six ASCII letters or digits, for example "A1B2C3".
        if(!authorizationCode.matches("^[0-9A-Za-z]{2,6}$")) {
            Log2.log(LogLevel.Error, "Incorrect authorization code.");
            return false;
        }

        return true;
    }

    public static Device getDevice() {
        return device;
    }
    public static Context getContext() {
        return context;
    }

    //endregion

    //region ---- Environment management methods and Configuration ----
    public static boolean setEnvironment(String environment) {
        try {
            Log2.log(LogLevel.Info, "Setting environment to " + environment);
            if (status == Status.UNINITIALIZED) {
                EcoA10Core.environment = EcoA10Environment.valueOf(environment);
                return true;
            } else {
                Log2.log(LogLevel.Error, "Can't set environment when EcoA10 is already initialized");
                return false;
            }
        }
        catch(Exception e) {
            Log2.log(LogLevel.Error, "Can't set specified environment");
            return false;
        }
    }
    /**
     * Works only while Environment constant names match EcoA10Environment names.
     */
    public static boolean setEnvironment(Environment environment) {
        return EcoA10Core.setEnvironment(environment.name());
    }
    /**
     * Resets the configuration of the currently selected environment. No status check applies.
     */
    public static void resetConfiguration(Context context) {
        AppConfig.getInstance().setEnvironment(environment, context);
        Log2.log(LogLevel.Info, "Configuration reseted to default");
    }
    //endregion

    //region ---- Methods to be used by the library ----
    public static void onInitializationComplete() {
        Log2.log(LogLevel.Info,"Initialization complete");
        status = Status.READY;
    }
    public static void onInitializationError(com.lanranex.ecoa10.Error error) {
        Log2.log(LogLevel.Info,"Initialization error (" + error.getCode() + ")");
        // Back to UNINITIALIZED so that initialize can be called again.
        status = Status.UNINITIALIZED;
    }
    /**
     * Result values other than DENIED and ACCEPTED are not logged. The status returns to READY in
     * every case.
     */
    public static void onTransactionComplete(TransactionResult result) {
        switch(result.result) {
            case DENIED:
                Log2.log(LogLevel.Info,"Transaction complete (DENIED - " + result.deniedCode  +  ")");
                break;
            case ACCEPTED:
                Log2.log(LogLevel.Info,"Transaction complete (ACCEPTED)");

                break;
        }
        status = Status.READY;
    }
    /**
     * A failed transaction still leaves the library READY for the next one.
     */
    public static void onTransactionError(com.lanranex.ecoa10.Error error) {
        Log2.log(LogLevel.Info,"Transaction error (" + error.getCode() + ")");
        status = Status.READY;
    }
    //endregion
    public static Status getStatus() {
        return status;
    }

    //region ---- Additional Information ----
    public static Information getInformation() {
        Information information = new Information();

        information.status = status;
        information.environment = environment.name();

        // Commerce and device fields are filled only once initialization has completed. Otherwise
        // they keep their defaults.
        if (status == Status.READY || status == Status.PERFORMING_TRANSACTION) {
            information.commerceName = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_NAME);
            information.commerceAddress = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_ADDRESS);
            information.commerceNumber = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_NUMBER);
            // Falls back to code 978 when no currency is stored. A non-numeric stored value makes
            // parseInt throw NumberFormatException.
            information.commerceCurrency = Currency.getCurrency(Integer.parseInt(AppConfig.getInstance().getParameter(AppConfig.ConfigKey.COMMERCE_CURRENCY,"978")));

            information.deviceType = getDevice().getType();
            information.deviceName = getDevice().getName();
            information.deviceSerialNumber = getDevice().getSerialNumber();
            information.deviceManufacturer = getDevice().getManufacturer();
            information.deviceManufacturerName = getDevice().getManufacturerName();
            information.deviceModel = getDevice().getModel();
            information.deviceModelName = getDevice().getModelName();
            information.deviceSoftwareName = getDevice().getSoftwareName();
            information.deviceSoftwareVersion = getDevice().getSoftwareVersion();
        }

        return information;
    }
    //endregion

    //region ---- Other public methods ----
    public static void storeParameter(String key, String value) {
        PreferenceStore.getInstance().putValue(key, value);
    }

    public static final void sendImage(Bitmap bitmap) {
        // Images are forwarded only while a transaction is running. At any other time they are
        // dropped silently.
        if(status == Status.PERFORMING_TRANSACTION) {
            implementation.printImage(bitmap);
        }
    }

    public static final boolean registerLogListener(Events.Log listener) {
        return EventDispatcher.getInstance().setLogListener(listener);
    }

    /**
     * Only the log listener is cleared. Initialization and transaction listeners stay registered.
     */
    public static final void clearListeners() {
        EventDispatcher.getInstance().clearLogListener();
    }

    public static final List<DeviceBluetooth> getBluetoothDevices() {
        return BluetoothScanner.listPairedDevices();
    }

    @Deprecated
    public static final void scanBluetooth(Events.Bluetooth deviceFound) {
        BluetoothScanner.fetchPairedDevices(deviceFound);
    }

    public static final PdfDocument[] getReceiptPdf(TransactionResult result) {
        return ReceiptRenderer.getPdf(result);
    }

    public static final PdfDocument[] getReceiptPdf(TransactionResult result, Bitmap logo) {
        return ReceiptRenderer.getPdf(result,logo);
    }

    public static final String[] getReceiptText(TransactionResult result) throws Exception  {
        return ReceiptRenderer.getText(result);
    }

    public static final Bitmap[] getReceiptImages(TransactionResult result) throws Exception {
        return ReceiptRenderer.getImages(result);
    }

    public static final Bitmap[] getReceiptImages(TransactionResult result, Bitmap logo)  throws Exception {
        return ReceiptRenderer.getImages(result,logo);
    }

    /**
     * Returns null unless the library is READY and the device is operative. The device serial
     * number is passed only when deviceOnly is true, otherwise null.
     */
    public static final TransactionsList getTransactions(Date date, boolean deviceOnly) {
        if(!isReady()) return null;

        return TransactionHistory.getTransactions(date, deviceOnly ? getDevice().getSerialNumber() : null);
    }

    public static final String getVersion() {
        return "1.26";
    }
}
