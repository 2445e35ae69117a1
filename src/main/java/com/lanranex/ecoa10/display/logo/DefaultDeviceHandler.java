/*
 * Drives a PUP pinpad through initialization and payments by running each operation as a job on a
 * single worker thread, so jobs never overlap and run in submission order. Transport callbacks
 * arrive on other threads and only feed shared state: messages and errors go into the inputs queue
 * and send completions release the sent semaphore. The app's signature answers go into the
 * signatures queue. On the job side, send, await and exchange turn each request and reply into a
 * blocking step with a timeout, and every failure becomes a FlowException that the job's catch
 * reports through EventDispatcher. Transactions need an earlier initialization, which creates the
 * transport and stores the pinpad's TransactionInfo used by card requests.
 */
package com.lanranex.ecoa10.display.logo;

import android.graphics.Bitmap;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.Error;
import com.lanranex.ecoa10.ExtraParameters;
import com.lanranex.ecoa10.LogLevel;
import com.lanranex.ecoa10.TransactionReadingType;
import com.lanranex.ecoa10.TransactionType;
import com.lanranex.ecoa10.TransactionValidationMethod;
import com.lanranex.ecoa10.helper.AppConfig;
import com.lanranex.ecoa10.helper.DeviceHandler;
import com.lanranex.ecoa10.helper.DeviceValidator;
import com.lanranex.ecoa10.helper.EventDispatcher;
import com.lanranex.ecoa10.helper.Log2;
import com.lanranex.ecoa10.helper.TransactionField;
import com.lanranex.ecoa10.helper.TransactionHelper;
import com.lanranex.ecoa10.message.HostTransaction;
import com.lanranex.ecoa10.message.TransactionCodes;
import com.lanranex.ecoa10.update.BlockListResponse;
import com.lanranex.ecoa10.update.DateResponse;
import com.lanranex.ecoa10.update.ErrorResponse;
import com.lanranex.ecoa10.update.UpdateClient;
import com.lanranex.ecoa10.update.UpdateFile;
import com.lanranex.ecoa10.update.UpdateResponse;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The pinpad state machine over the PUP protocol (PupTransport + the *Output / *Input messages).
 * Each operation runs as one sequential job on a worker thread: it sends an OutputMessage, waits
 * for the input message it expects, and moves on; transport failures end the job with an error.
 *
 * initialize: 2000 InitializePinpadOutput -> 2010 TransactionInfo (device data), device-change
 * check, update host (UpdateClient) when the configuration is incomplete or the device changed:
 * CONFIG.INI imported, EMV parameters 3000 -> 3010, logos 4900 -> 4910; then 2001 IdleStatusOutput
 * -> 2011 IdleStatusInput ("0001" = operative) -> onInitializationComplete.
 *
 * transaction: card read request (1000 RequestCardReadOutput with the amount for sales and
 * preauthorizations, 1001 RequestTrack2ReadOutput for refunds and preauthorization operations,
 * none for reversals and WITHOUT_CARD_READ refunds) -> 1010/1011 status "0000" -> card read
 * (0300 Track2, 0010 Magstripe, 0200 Manual answered with 0310/0020/0210 "wait"; 0100 EMV) ->
 * host request (TransactionRequestFactory) -> for EMV 0110 CardReadEMVOutput with the host answer
 * -> 0101 EmvResult (a card decline after a host approval denies and reverses; after a host
 * denial the host's code stays) -> 0111 -> the
 * signature asked to the app when the validation method needs it -> 0070
 * ConfirmTransactionResultOutput -> 0080 -> onTransactionComplete.
 */
public class DefaultDeviceHandler extends DeviceHandler implements PupListener {
    /**
     * Seconds to wait for a send to complete and for an ordinary reply.
     */
    private static final int REPLY_TIMEOUT = 30;
    /**
     * Seconds to wait for a card to be presented and for the EMV result after the host answer.
     */
    private static final int CARD_TIMEOUT = 120;
    /**
     * Seconds a transaction waits for the app's signature before going on without one.
     */
    private static final int SIGNATURE_TIMEOUT = 300;
    /**
     * Stands for a null bitmap in signatures, since LinkedBlockingQueue rejects null elements; it
     * lets the waiting transaction go on at once with no signature.
     */
    private static final Object NO_SIGNATURE = new Object();

    /**
     * initialize and performTransaction jobs run here one at a time, and shutdownNow interrupts
     * the one that is running.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Holds both PupInputMessage replies and Error values from the transport callbacks; await
     * tells them apart by type.
     */
    private final LinkedBlockingQueue<Object> inputs = new LinkedBlockingQueue<>();
    /**
     * Carries the app's answers from printImage to the waiting transaction: either a Bitmap or
     * NO_SIGNATURE.
     */
    private final LinkedBlockingQueue<Object> signatures = new LinkedBlockingQueue<>();
    /**
     * Starts with no permits, so send blocks until onSendComplete releases one.
     */
    private final Semaphore sent = new Semaphore(0);
    /**
     * Created by runInitialization, which stops any previous one first; null before the first
     * initialization and after terminate.
     */
    private PupTransport transport;
    /**
     * The pinpad's last answer to an initialization request, replaced when the update host sends a
     * date; passed to card requests.
     */
    private TransactionInfo transactionInfo;

    /** Ends the running job with this error. */
    private static final class FlowException extends Exception {
        /**
         * Reported to the app through EventDispatcher; its code is also the exception message.
         */
        final Error error;

        FlowException(Error error) {
            super(error.getCode());
            this.error = error;
        }
    }

    public DefaultDeviceHandler(Device device) {
        super(DisplayMode.PUP, device);
    }

    // ---- DeviceHandler ----

    @Override
    public void initialize(final HashMap<String, String> data) {
        // Every outcome, success or failure, is reported through EventDispatcher; nothing is
        // returned to the caller.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runInitialization(data);
                    EventDispatcher.getInstance().onInitializationComplete();
                } catch (FlowException e) {
                    Log2.log(LogLevel.Error, "Initialization failed: " + e.error.getCode());
                    // Stops the link opened for this attempt; the transport reference itself stays
                    // set.
                    if (transport != null) transport.stop();
                    EventDispatcher.getInstance().onInitializationError(e.error);
                } catch (Exception e) {
                    // Any other exception, for example a runtime error inside a message class, is
                    // reported as UNMANAGED_ERROR.
                    Log2.log(LogLevel.Error, "Initialization failed: " + e);
                    if (transport != null) transport.stop();
                    EventDispatcher.getInstance().onInitializationError(Error.UNMANAGED_ERROR);
                }
            }
        });
    }

    @Override
    public void performTransaction(final HashMap<String, String> data) {
        // Cleared when the job is submitted, so an answer left over from an earlier signature
        // request cannot be taken as this transaction's.
        signatures.clear();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TransactionContext context = runTransaction(data);
                    // The result is built from the filled context only after the pinpad has
                    // answered the confirmation.
                    EventDispatcher.getInstance().onTransactionComplete(TransactionBuilder.toTransactionResult(context, device));
                } catch (FlowException e) {
                    Log2.log(LogLevel.Error, "Transaction failed: " + e.error.getCode());
                    EventDispatcher.getInstance().onTransactionError(e.error);
                } catch (Exception e) {
                    Log2.log(LogLevel.Error, "Transaction failed: " + e);
                    EventDispatcher.getInstance().onTransactionError(Error.UNMANAGED_ERROR);
                }
            }
        });
    }

    @Override
    public void terminate() {
        // Interrupts the running job, whose blocking waits then end with CANCELLED; queued jobs
        // are dropped without running.
        worker.shutdownNow();
        if (transport != null) {
            transport.stop();
            // Cleared so any later send fails with DEVICE_UNABLE_TO_COMMUNICATE.
            transport = null;
        }
    }

    /**
     * The app's answer to onTransactionRequestSignature; null means no signature.
     */
    @Override
    public void printImage(Bitmap bitmap) {
        // offer never blocks on this unbounded queue; an answer that arrives after the transaction
        // stopped waiting stays queued until the next performTransaction clears it.
        signatures.offer(bitmap == null ? NO_SIGNATURE : bitmap);
    }

    // ---- PupListener (called from the transport's threads) ----

    @Override
    public void onInputMessage(PupInputMessage message) {
        // Null messages are dropped, so every item in inputs is either a message or an Error.
        if (message != null) inputs.offer(message);
    }

    @Override
    public void onSendComplete() {
        // One permit per completed send; send drains old permits before each new message.
        sent.release();
    }

    @Override
    public void onTransportSignal(PupTransport.TransportSignal signal) {
        // Every transport signal, whatever its kind, makes the pending or next await fail with
        // DEVICE_UNABLE_TO_COMMUNICATE.
        inputs.offer(Error.DEVICE_UNABLE_TO_COMMUNICATE);
    }

    @Override
    public void onSendFailed() {
        // Queued as an error for the next await to raise.
        inputs.offer(Error.DEVICE_PROTOCOL_ERROR);
    }

    @Override
    public void onConnectionLost() {
        // Marks the device not operative at once, on the transport's thread, before the running
        // job sees the error.
        device.setOperative(false);
        inputs.offer(Error.DEVICE_UNABLE_TO_COMMUNICATE);
    }

    // ---- Message exchange ----

    private void send(OutputMessage message) throws FlowException {
        // Drops permits left by earlier completions, so only this message's completion can end the
        // wait below.
        sent.drainPermits();
        // A missing transport or a refused send fails at once, without waiting.
        if (transport == null || !transport.send(message)) throw new FlowException(Error.DEVICE_UNABLE_TO_COMMUNICATE);
        try {
            // A send that does not complete within REPLY_TIMEOUT seconds is treated like a lost
            // connection.
            if (!sent.tryAcquire(REPLY_TIMEOUT, TimeUnit.SECONDS)) throw new FlowException(Error.DEVICE_UNABLE_TO_COMMUNICATE);
        } catch (InterruptedException e) {
            // Interruption comes from terminate's shutdownNow and ends the job as CANCELLED.
            throw new FlowException(Error.CANCELLED);
        }
    }

    /**
     * Waits for an input message of the given class; other messages are logged and skipped.
     */
    @SuppressWarnings("unchecked")
    private <T extends PupInputMessage> T await(Class<T> type, int seconds) throws FlowException {
        // The deadline covers the whole wait, so skipped messages do not extend it; with 30
        // seconds and a stray message at second 10, only 20 seconds remain.
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (true) {
                long left = end - System.currentTimeMillis();
                // Once the deadline has passed no poll is made, and the wait fails with
                // DEVICE_UNABLE_TO_COMMUNICATE.
                Object item = left > 0 ? inputs.poll(left, TimeUnit.MILLISECONDS) : null;
                if (item == null) throw new FlowException(Error.DEVICE_UNABLE_TO_COMMUNICATE);
                // An Error queued by a transport callback ends the wait with that error, whatever
                // type was expected.
                if (item instanceof Error) throw new FlowException((Error) item);
                // isInstance also matches subclasses, so a wait for PupInputMessage accepts any
                // message.
                if (type.isInstance(item)) return (T) item;
                Log2.log(LogLevel.Debug, "Unexpected pinpad message " + item);
            }
        } catch (InterruptedException e) {
            throw new FlowException(Error.CANCELLED);
        }
    }

    /**
     * Clearing before the send discards leftovers from earlier steps, queued errors included, so
     * only what arrives from now on can answer this message.
     */
    private <T extends PupInputMessage> T exchange(OutputMessage message, Class<T> reply) throws FlowException {
        inputs.clear();
        send(message);
        return await(reply, REPLY_TIMEOUT);
    }

    // ---- Initialization ----

    private void runInitialization(HashMap<String, String> data) throws FlowException {
        // Without a connection no transport can be built.
        if (connection == null) throw new FlowException(Error.DEVICE_UNABLE_TO_COMMUNICATE);
        // A repeated initialization stops the previous transport before replacing it.
        if (transport != null) transport.stop();
        transport = new PupTransport(connection, this);
        // The handler passes itself as the listener, so the transport's callbacks feed inputs and
        // sent.
        if (!transport.start()) throw new FlowException(Error.DEVICE_UNABLE_TO_COMMUNICATE);

        // The pinpad's answer supplies the id and tags that fillDevice reads, and it is kept for
        // later card requests.
        transactionInfo = exchange(new InitializePinpadOutput(), TransactionInfo.class);
        fillDevice(transactionInfo);

        // The old serial is compared before the new one is stored. When the change is refused the
        // new serial is never stored, so every retry fails the same way until the change is
        // allowed.
        boolean changed = DeviceValidator.isDeviceSerialChanged(device);
        if (changed && DeviceValidator.isDeviceChangeNotAllowed(data)) throw new FlowException(Error.DEVICE_CHANGED);
        DeviceValidator.storeDeviceSerial(device);

        // The update host is contacted only for a changed device or an incomplete configuration;
        // otherwise the flow goes straight to the idle check.
        if (changed || AppConfig.getInstance().isConfigIncomplete()) {
            MessageContext update = new MessageContext();
            update.attributes = data;
            runUpdate(update);
        }

        IdleStatusInput idle = exchange(new IdleStatusOutput(), IdleStatusInput.class);
        // Only an idle answer makes the device operative; any other status ends initialization
        // with DEVICE_NOT_OPERATING.
        if (!idle.isIdle) throw new FlowException(Error.DEVICE_NOT_OPERATING);
        device.setOperative(true);
    }

    /**
     * The pinpad id is manufacturer (2), model (2) and serial; tags 01 and 02 carry the software
     * name and version.
     */
    private void fillDevice(TransactionInfo info) {
        String id = info.pinpadId.trim();
        device.setSerialNumber(id);
        // An id such as "AB12xyz" gives manufacturer "AB" and model "12", while the serial number
        // keeps the whole trimmed id. Ids shorter than 2 or 4 characters leave the missing parts
        // empty.
        device.setManufacturer(id.length() >= 2 ? id.substring(0, 2) : "");
        device.setModel(id.length() >= 4 ? id.substring(2, 4) : "");
        // Tags missing from the answer leave the earlier software name and version in place.
        if (info.tags != null) {
            if (info.tags.containsKey("01")) device.setSoftwareName(info.tags.get("01"));
            if (info.tags.containsKey("02")) device.setSoftwareVersion(info.tags.get("02"));
        }
    }

    /**
     * Handles the single UpdateClient response: an error, a date, a software request or a
     * parameter block list. Any other type returns without changes.
     */
    private void runUpdate(MessageContext update) throws FlowException {
        UpdateResponse response = new UpdateClient(device, DisplayMode.PUP, false).run();
        if (response instanceof ErrorResponse) {
            // Defaults to the host connection error; an ErrorResponse code equal to an Error's
            // code is reported as that Error instead, and the last match wins.
            Error error = Error.UPDATE_PROTOCOL_CONNECTING_TO_HOST;
            for (Error e : Error.values()) {
                if (e.getCode().equals(((ErrorResponse) response).code)) error = e;
            }
            throw new FlowException(error);
        }
        // A date answer only resets the pinpad clock: the initialization request is repeated with
        // that timestamp, and its reply replaces transactionInfo.
        if (response instanceof DateResponse) {
            update.timestamp = ((DateResponse) response).getDate();
            InitializePinpadOutput clock = new InitializePinpadOutput();
            clock.setTimestamp(update.timestamp);
            transactionInfo = exchange(clock, TransactionInfo.class);
            return;
        }
        // A software update cannot be applied here, so initialization stops with
        // DEVICE_UPDATE_NEEDED.
        if (response.type == UpdateResponse.ResponseType.SOFTWARE) throw new FlowException(Error.DEVICE_UPDATE_NEEDED);
        if (response.type != UpdateResponse.ResponseType.PARAMETERS) return;

        // A PARAMETERS response is cast to BlockListResponse; if it is of another class, the cast
        // throws and the job reports UNMANAGED_ERROR.
        BlockListResponse blocks = (BlockListResponse) response;
        // The configuration is imported before the pinpad is updated, so a later pinpad failure
        // still leaves the new configuration in AppConfig.
        AppConfig.getInstance().importConfigFile(blocks);

        update.terminal = new EmvConfigLoader(blocks);
        // EMV parameters are sent only when the loader is ready; otherwise the step is skipped
        // without error.
        if (update.terminal.isReady()) {
            UpdateParametersOutput parameters = new UpdateParametersOutput();
            parameters.setParameters(update.terminal);
            UpdateParametersInput result = exchange(parameters, UpdateParametersInput.class);
            if (result.result != UpdateParametersInput.UpdateParametersResult.UPDATE_OK) throw new FlowException(Error.DEVICE_UPDATE_FAILED);
        }

        update.header = new LogoImages();
        for (int i = 0; i < blocks.getBlockCount(); i++) {
            UpdateFile block = blocks.getBlock(i);
            // Logos are the blocks whose names end in .BMP in any letter case, kept in block
            // order.
            if (block.getName().toUpperCase().endsWith(".BMP")) update.header.logos.add(block);
        }
        // Manufacturers without logo support skip the upload; otherwise each logo needs an OK
        // reply or the update fails.
        if (UpdateLogoOutput.isManufacturerSupported(device)) {
            for (UpdateFile logo : update.header.logos) {
                UpdateLogoOutput output = new UpdateLogoOutput();
                output.setLogoName(logo.getName());
                output.escapeDle(logo.getData());
                if (exchange(output, UpdateLogoInput.class).result != UpdateLogoInput.UpdateLogoResult.OK) throw new FlowException(Error.DEVICE_UPDATE_FAILED);
            }
        }
    }

    // ---- Transactions ----

    private TransactionContext runTransaction(HashMap<String, String> data) throws FlowException {
        TransactionContext context = new TransactionContext();
        // A missing or unknown type name throws here, and the job reports UNMANAGED_ERROR.
        context.type = TransactionType.valueOf(data.get(TransactionField.TRANSACTION_TYPE.getName()));
        context.extraFields.putAll(data);
        // A PUP box given by the caller wins; otherwise the configured value is used, or "0" when
        // none is set.
        if (!context.extraFields.containsKey(TransactionField.PUP_BOX.getName())) {
            context.extraFields.put(TransactionField.PUP_BOX.getName(), AppConfig.getInstance().getParameter(AppConfig.ConfigKey.PUP_BOX, "0"));
        }

        PupInputMessage read = readCard(context);
        // read is null for card-less operations, and readingTypeOf then gives NONE.
        context.cardData.setCardReadInput(read);
        context.readingType = readingTypeOf(read);

        display("Conectando con la entidad...");
        // A track 2 read of a track-2-only sale goes out as a contactless request; every other
        // read, null included, goes through the card request with the initialization's
        // TransactionInfo.
        if (read instanceof Track2CardReadInput && TransactionBuilder.isTrack2OnlySale(context)) {
            context.outcome = TransactionRequestFactory.createContactlessRequest(context, device);
        } else {
            context.outcome = TransactionRequestFactory.createCardRequest(context, device, transactionInfo);
        }
        // Decided by the host's sale record status; for EMV reads the card can still overturn an
        // approval below.
        boolean approved = isApproved(context);

        if (read instanceof EmvCardReadInput) {
            CardReadEMVOutput answer = new CardReadEMVOutput(true);
            answer.appendField("8A", context.outcome.response.transactionRecord.getTerminalId());
            answer.setResult(approved ? CardReadEMVOutput.EMVReadResult.TRANSACTION_APPROVED : CardReadEMVOutput.EMVReadResult.ERROR);
            // Cleared by hand because send and await are called separately here, so the EMV result
            // can be awaited with the longer CARD_TIMEOUT.
            inputs.clear();
            send(answer);
            EmvResult emv = await(EmvResult.class, CARD_TIMEOUT);
            context.cardData.setEmvResult(emv);
            // If the host approved but the card did not accept, the card's result is applied to
            // the outcome, a reversal is sent and the transaction counts as denied. A host denial
            // needs no reversal.
            if (approved && emv.result != EmvResult.TransactionResult2.ACCEPTED) {
                TransactionRequestFactory.applyEmvResult(context.outcome, emv);
                TransactionRequestFactory.sendReversal(context.outcome);
                approved = false;
            }
            EMVTransactionResultOutput received = new EMVTransactionResultOutput();
            received.setResult(EMVTransactionResultOutput.EMVResultStatus.MESSAGE_RECEIVED_WITHOUT_SIGNATURE);
            // Acknowledges the EMV result; no reply is awaited for it.
            send(received);
        }

        String message = context.outcome.response.cardRecord.getText03();
        // The card record's text is shown as a DCC message only for an approved transaction with
        // non-empty text.
        if (approved && message.length() > 0) EventDispatcher.getInstance().onTransactionDisplayDCCMessage(message);

        if (approved && needsSignature(context)) {
            EventDispatcher.getInstance().onTransactionRequestSignature(TransactionBuilder.toSignatureInformation(context, device));
            try {
                // The wait ends on a bitmap, on NO_SIGNATURE, or after SIGNATURE_TIMEOUT; the last
                // two leave signatureBitmap unset, and the transaction goes on.
                Object signature = signatures.poll(SIGNATURE_TIMEOUT, TimeUnit.SECONDS);
                if (signature instanceof Bitmap) context.signatureBitmap = (Bitmap) signature;
            } catch (InterruptedException e) {
                throw new FlowException(Error.CANCELLED);
            }
        }

        ConfirmTransactionResultOutput confirm = new ConfirmTransactionResultOutput();
        confirm.setResult(approved ? ConfirmTransactionResultOutput.ConfirmResult.ACCEPTED : ConfirmTransactionResultOutput.ConfirmResult.DENIED);
        // An approved confirmation carries the track 1 field of the host's card data record; a
        // denied one carries the host's response description.
        confirm.message = approved ? context.outcome.response.cardDataRecord.getTrack1() : context.outcome.response.responseRecord.getDescription();
        // The reply is awaited but not inspected.
        exchange(confirm, ConfirmTransactionResultInput.class);
        // The transaction identifier is cleared only after an approved result has been confirmed
        // on the pinpad.
        if (approved) TransactionHelper.clearTransactionIdentifier();
        return context;
    }

    /**
     * Null when the operation is done without a card (reversals, refunds WITHOUT_CARD_READ).
     */
    private PupInputMessage readCard(TransactionContext context) throws FlowException {
        // Reversals, and refunds marked WITHOUT_CARD_READ, skip the pinpad's card reading
        // entirely.
        String refundType = context.extraFields.get(ExtraParameters.REFUND_TYPE.getValue());
        if (context.type == TransactionType.REVERSAL
                || ExtraParameters.RefundType.WITHOUT_CARD_READ.getValue().equals(refundType)) {
            return null;
        }

        if (context.type == TransactionType.SALE || context.type == TransactionType.PREAUTHORIZATION) {
            RequestCardReadOutput request = new RequestCardReadOutput();
            // The amount field must be a whole-number string, or parsing throws and the job
            // reports UNMANAGED_ERROR.
            request.setAmount(Long.parseLong(context.extraFields.get(TransactionField.AMOUNT.getName())));
            RequestCardReadInput status = exchange(request, RequestCardReadInput.class);
            // Any status other than WAITING_READ ends the job; statusError maps its name, and a
            // null status gives DEVICE_INCORRECT_DATA.
            if (status.status != RequestCardReadInput.CardReadStatus.WAITING_READ) throw new FlowException(statusError(status.status == null ? null : status.status.name()));
        } else {
            RequestTrack2ReadOutput request = new RequestTrack2ReadOutput();
            // Refunds use the REFUND read type; every other type that reaches here uses READING.
            request.setReadType(context.type == TransactionType.REFUND ? RequestTrack2ReadOutput.TrackReadType.REFUND : RequestTrack2ReadOutput.TrackReadType.READING);
            RequestTrack2ReadInput status = exchange(request, RequestTrack2ReadInput.class);
            if (status.status != RequestTrack2ReadInput.Track2ReadStatus.WAITING_READ) throw new FlowException(statusError(status.status == null ? null : status.status.name()));
        }

        display("Inserte, deslice o acerque la tarjeta");
        // Loops until a card read arrives; each await gets the full CARD_TIMEOUT, so an unexpected
        // message restarts the timer.
        while (true) {
            PupInputMessage read = await(PupInputMessage.class, CARD_TIMEOUT);
            // EMV reads are answered later, after the host request, so no reply is sent here.
            if (read instanceof EmvCardReadInput) return read;
            if (read instanceof Track2CardReadInput) {
                // Non-EMV reads are acknowledged at once, so the pinpad shows a wait message
                // during the host request.
                CardReadTrack2Output answer = new CardReadTrack2Output();
                answer.setResult(CardReadTrack2Output.Track2ReadResult.ACCEPTED_SHOW_WAIT_MESSAGE);
                send(answer);
                return read;
            }
            if (read instanceof MagstripeCardReadInput) {
                CardReadMagstripeOutput answer = new CardReadMagstripeOutput();
                answer.setResult(CardReadMagstripeOutput.MagstripeResult.ACCEPTED_SHOW_WAIT_MESSAGE);
                send(answer);
                return read;
            }
            if (read instanceof ManualCardReadInput) {
                CardReadManualOutput answer = new CardReadManualOutput();
                answer.setResult(CardReadManualOutput.ManualReadResult.ACCEPTED_SHOW_WAIT_MESSAGE);
                send(answer);
                return read;
            }
            Log2.log(LogLevel.Debug, "Unexpected pinpad message " + read);
        }
    }

    /**
     * Maps a status constant name to an Error; any other name, or null, gives
     * DEVICE_INCORRECT_DATA.
     */
    private static Error statusError(String status) {
        if ("PINPAD_NOT_INITIALIZED".equals(status)) return Error.DEVICE_NOT_INITIALIZED;
        if ("PINPAD_NOT_OPERATING".equals(status)) return Error.DEVICE_NOT_OPERATING;
        return Error.DEVICE_INCORRECT_DATA;
    }

    private static TransactionReadingType readingTypeOf(PupInputMessage read) {
        if (read instanceof ManualCardReadInput) return TransactionReadingType.MANUAL;
        if (read instanceof EmvCardReadInput) {
            return ((EmvCardReadInput) read).hasFallback ? TransactionReadingType.CONTACTLESS_CHIP : TransactionReadingType.CHIP;
        }
        if (read instanceof MagstripeCardReadInput) {
            switch (((MagstripeCardReadInput) read).cardType) {
                case CONTACTLESS_MAGSTRIPE: return TransactionReadingType.CONTACTLESS_MAGSTRIPE;
                case NFC_MAGSTRIPE: return TransactionReadingType.CONTACTLESS_NFC;
                default: return TransactionReadingType.MAGSTRIPE;
            }
        }
        if (read instanceof Track2CardReadInput) {
            switch (((Track2CardReadInput) read).cardType) {
                case CONTACTLESS_MAGSTRIPE: return TransactionReadingType.CONTACTLESS_MAGSTRIPE;
                case NFC_MAGSTRIPE: return TransactionReadingType.CONTACTLESS_NFC;
                case CONTACTLESS_CHIP: return TransactionReadingType.CONTACTLESS_CHIP;
                case CHIP: return TransactionReadingType.CHIP;
                default: return TransactionReadingType.MAGSTRIPE;
            }
        }
        // Reached for a null read, the card-less case, and for any other message class.
        return TransactionReadingType.NONE;
    }

    private static boolean isApproved(TransactionContext context) {
        // Only ACCEPTED counts as approval; any other status, a null one included, is a denial.
        return context.outcome.response.saleRecord.getStatus() == TransactionCodes.AuthorizationResult.ACCEPTED;
    }

    private static boolean needsSignature(TransactionContext context) {
        // Resolved from the EMV request's text 12 field and whether a PIN was checked; only the
        // two signature methods make the app ask for one.
        TransactionValidationMethod method = TransactionHelper.resolveValidationMethod(context.type,
                context.readingType, context.outcome.request.emv.getText12(), context.pinChecked);
        return method == TransactionValidationMethod.REQUEST_SIGNATURE
                || method == TransactionValidationMethod.WITH_PIN_REQUEST_SIGNATURE;
    }

    /**
     * Sent to the app through EventDispatcher; nothing goes to the pinpad.
     */
    private static void display(String message) {
        EventDispatcher.getInstance().onTransactionDisplayMessage(message);
    }
}
