package com.lanranex.ecoa10;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;

import com.lanranex.ecoa10.helper.EcoA10Core;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Clase principal que da acceso a las operaciones de los terminales
 * EcoA10. Se gestionan las siguientes operaciones de cara al usuario: venta,
 * devoluciones, notas de crédito, preautorizaciones, confirmaciones de
 * preautorizaciones y anulaciones del tipo que sean. Además, proporciona métodos
 * para informar al usuario sobre el estado y resultado de las operaciones. Las
 * operaciones tienen asociado un evento, a través del cual se devuelve información
 * de las mismas, así como de los errores que se hayan producido.
 */
@SuppressWarnings("WeakerAccess")
public final class EcoA10 {

    /**
     * Establece el entorno de ejecución. Existen dos entornos:
     * <ul>
     *     <li>TEST, entorno de pruebas.</li>
     *     <li>REAL, entorno de producción.</li>
     * </ul>
     * @param environment Entorno de trabajo.
     * @return Verdadero si ha sido colocado, falso en caso contrario.
     */
    public static final boolean setEnvironment(Environment environment) {
        // The enum overload is the typed way to pick TEST or REAL; whatever the core does with the
        // choice is reported back only through the boolean.
        return EcoA10Core.setEnvironment(environment);
    }

    /**
     * Establece el entorno de ejecución.
     * @param environment Nombre del entorno de trabajo.
     * @return Verdadero si ha sido colocado, falso en caso contrario.
     */
    public static final boolean setEnvironment(String environment) {
        // This overload takes the environment by name instead of by the Environment enum, so a
        // misspelt name can only be detected through the false result.
        return EcoA10Core.setEnvironment(environment);
    }

    /**
     * Inicializa el uso de la librería.
     * @param device Dispositivo que se va a utilizar
     * @param context Contexto de la aplicación
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @param extraParams Parámetros extras adicionales
     * @return Verdadero si ha sido o está colocada, falso en caso contrario.
     */
    public static final boolean initialize(Device device, Context context, Events.Initialization eventListener, HashMap<String, String> extraParams) {
        // The extraParams map may be null, because the three-argument overload passes null. Its
        // keys are meant to be ExtraParameters.getValue() strings, such as
        // "INITIALIZATION_DEVICE_CHANGE_VALIDATION_TYPE". A true result only means the call was
        // accepted; completion or failure arrives later on eventListener.
        return EcoA10Core.initialize(device, context, eventListener, extraParams);
    }

    /**
     * Inicializa el uso de la librería.
     * @param device Dispositivo que se va a utilizar
     * @param context Contexto de la aplicación
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @return Verdadero si ha sido o está colocada, falso en caso contrario.
     */
    public static final boolean initialize(Device device, Context context, Events.Initialization eventListener) {
        // Passing null is the "no extra parameters" case, so the core must accept a null map.
        return initialize(device, context, eventListener, null);
    }

    /**
     * Desinicializa la librería.
     * @return Verdadero si ha sido terminada, falso en caso contrario.
     */
    public static final boolean terminate() {
        // The result reports only whether terminate succeeded; initialize has to be called again
        // before new operations.
        return EcoA10Core.terminate();
    }

    /**
     * Realiza una operación de venta, llamando al evento correspondiente indicado, informando a su vez del progreso de la misma.
     * @param amount Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @param extraParams Parámetros extra de la operación de venta
     * @return Verdadero si la operación ha comenzado, falso en otro caso.
     */
    public static final boolean sale(BigInteger amount, Events.Transaction eventListener, HashMap<String, String> extraParams) {
        // The amount is an integer count of the currency's smallest unit, for example 12.34 EUR is
        // 1234 and 500 YEN is 500. A true result only means the sale started; the outcome comes
        // through onTransactionComplete or onTransactionError.
        return EcoA10Core.sale(amount, eventListener, extraParams);
    }

    /**
     * Realiza una operación de venta, llamando al evento correspondiente indicado, informando a su vez del progreso de la misma.
     * @param amount Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @return Verdadero si la operación ha comenzado, falso en otro caso.
     */
    public static final boolean sale(BigInteger amount, Events.Transaction eventListener) {
        // Null means no extra parameters, the same convention as the other short overloads.
        return sale(amount, eventListener, null);
    }

    /**
     * Realiza una reversión de una operación de venta, llamando al evento correspondiente indicado, informando a su vez del progreso de la misma.
     * @param amount Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     * @param operationNumber Identificador de la operación a revertir.
     * @param authorizationCode Código de autorización
     * @param datetime Fecha y hora de la operación original
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @return Verdadero si la operación ha comenzado, falso en otro caso.
     */
    public static final boolean saleReversal(BigInteger amount, String operationNumber, String authorizationCode, Date datetime, Events.Transaction eventListener) {
        // This does not call a sale-specific core method. It goes through reversal(), so every
        // reversal flavour reaches EcoA10Core.reverse with the same arguments and no operation
        // type.
        return reversal(amount, operationNumber, authorizationCode, datetime, eventListener);
    }

    /**
     * Realiza una operación inversa de venta, llamando al evento correspondiente indicado, informando a su vez del progreso de la misma.
     * @param amount Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     * @param operationNumber Identificador de la operación original.
     * @param authorizationCode Código de autorización
     * @param datetime Fecha y hora de la operación original
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @param extraParams Parámetros extra de la operación inversa a venta
     * @return Verdadero si la operación ha comenzado, falso en otro caso.
     */
    public static final boolean refund(BigInteger amount, String operationNumber, String authorizationCode, Date datetime, Events.Transaction eventListener, HashMap<String, String> extraParams) {
        // Refund is the only operation here that takes both the original operation data and an
        // extraParams map, for example REFUND_TYPE.
        return EcoA10Core.refund(amount, operationNumber, authorizationCode, datetime, eventListener, extraParams);
    }

    /**
     * Realiza una operación inversa de venta, llamando al evento correspondiente indicado, informando a su vez del progreso de la misma.
     * @param amount Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     * @param operationNumber Identificador de la operación original.
     * @param authorizationCode Código de autorización
     * @param datetime Fecha y hora de la operación original
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @return Verdadero si la operación ha comenzado, falso en otro caso.
     */
    public static final boolean refund(BigInteger amount, String operationNumber, String authorizationCode, Date datetime, Events.Transaction eventListener) {
        // Null extraParams makes the refund use whatever the core does when REFUND_TYPE is absent.
        return refund(amount, operationNumber, authorizationCode, datetime, eventListener, null);
    }

    /**
     * Realiza una reversión de una operación inversa de venta, llamando al evento correspondiente indicado, informando a su vez del progreso de la misma.
     * @param amount Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     * @param operationNumber Identificador de la operación a revertir.
     * @param authorizationCode Código de autorización
     * @param datetime Fecha y hora de la operación original
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @return Verdadero si la operación ha comenzado, falso en otro caso.
     */
    public static final boolean refundReversal(BigInteger amount, String operationNumber, String authorizationCode, Date datetime, Events.Transaction eventListener) {
        // This is identical to saleReversal: both end in the generic reversal(). Which operation
        // gets reversed is identified only by operationNumber, authorizationCode and datetime.
        return reversal(amount, operationNumber, authorizationCode, datetime, eventListener);
    }

    /**
     * Realiza una operación de nota de crédito, llamando al evento correspondiente indicado, informando a su vez del progreso de la misma.
     * @param amount Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @param extraParams Parámetros extras de la nota de crédito.
     * @return Verdadero si la operación ha comenzado, falso en otro caso.
     */
    public static final boolean creditNote(BigInteger amount, Events.Transaction eventListener, HashMap<String, String> extraParams) {
        // Credit notes take only an amount and extras, with no reference to an earlier operation.
        return EcoA10Core.creditNote(amount, eventListener, extraParams);
    }

    /**
     * Realiza una operación de nota de crédito, llamando al evento correspondiente indicado, informando a su vez del progreso de la misma.
     * @param amount Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @return Verdadero si la operación ha comenzado, falso en otro caso.
     */
    public static final boolean creditNote(BigInteger amount, Events.Transaction eventListener) {
        // Null means no extra parameters.
        return creditNote(amount, eventListener, null);
    }

    /**
     * Realiza una reversión de una nota de crédito, llamando al evento correspondiente indicado, informando a su vez del progreso de la misma.
     * @param amount Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     * @param operationNumber Identificador de la operación a revertir.
     * @param authorizationCode Código de autorización
     * @param datetime Fecha y hora de la operación original
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @return Verdadero si la operación ha comenzado, falso en otro caso.
     */
    public static final boolean creditNoteReversal(BigInteger amount, String operationNumber, String authorizationCode, Date datetime, Events.Transaction eventListener) {
        // This calls EcoA10Core.reverse directly instead of going through reversal(). If
        // reversal() ever changes, this path will not follow it.
        return EcoA10Core.reverse(amount, operationNumber, authorizationCode, datetime, eventListener);
    }

    /**
     * Realiza una operación de preautorización, llamando al evento correspondiente indicado, informando a su vez del progreso de la misma.
     * @param amount Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @param extraParams Parámetros extras de la preautorización.
     * @return Verdadero si la operación ha comenzado, falso en otro caso.
     */
    public static final boolean preauthorization(BigInteger amount, Events.Transaction eventListener, HashMap<String, String> extraParams) {
        // The public name preauthorization maps to the core method preauthorize.
        return EcoA10Core.preauthorize(amount, eventListener, extraParams);
    }

    /**
     * Realiza una operación de preautorización, llamando al evento correspondiente indicado, informando a su vez del progreso de la misma.
     * @param amount Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @return Verdadero si la operación ha comenzado, falso en otro caso.
     */
    public static final boolean preauthorization(BigInteger amount, Events.Transaction eventListener) {
        return preauthorization(amount, eventListener, null);
    }

    /**
     * Realiza una confirmación de preautorización, llamando al evento correspondiente indicado, informando a su vez del progreso de la misma.
     * @param amount Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     * @param operationNumber Identificador de la operación original.
     * @param authorizationCode Código de autorización
     * @param datetime Fecha y hora de la operación original
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @return Verdadero si la operación ha comenzado, falso en otro caso.
     */
    public static final boolean confirmPreauthorization(BigInteger amount, String operationNumber, String authorizationCode, Date datetime, Events.Transaction eventListener) {
        // None of the operations that refer to an earlier preauthorization (confirm, cancel,
        // substitute) has an extraParams overload.
        return EcoA10Core.confirmPreauthorization(amount, operationNumber, authorizationCode, datetime, eventListener);
    }

    /**
     * Realiza una cancelación de preautorización, llamando al evento correspondiente indicado, informando a su vez del progreso de la misma.
     * @param amount Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     * @param operationNumber Identificador de la operación original.
     * @param authorizationCode Código de autorización
     * @param datetime Fecha y hora de la operación original
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @return Verdadero si la operación ha comenzado, falso en otro caso.
     */
    public static final boolean cancelPreauthorization(BigInteger amount, String operationNumber, String authorizationCode, Date datetime, Events.Transaction eventListener) {
        // The operation to cancel is identified by operationNumber, authorizationCode and the
        // original datetime, the same triple the reversals use.
        return EcoA10Core.cancelPreauthorization(amount, operationNumber, authorizationCode, datetime, eventListener);
    }

    /**
     * Sustituye una preautorización, llamando al evento correspondiente indicado, informando a su vez del progreso de la misma.
     * @param amount Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     * @param operationNumber Identificador de la operación original.
     * @param authorizationCode Código de autorización
     * @param datetime Fecha y hora de la operación original
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @return Verdadero si la operación ha comenzado, falso en otro caso.
     */
    public static final boolean substitutePreauthorization(BigInteger amount, String operationNumber, String authorizationCode, Date datetime, Events.Transaction eventListener) {
        // Substitution takes a new amount together with the identifiers of the original
        // preauthorization.
        return EcoA10Core.substitutePreauthorization(amount, operationNumber, authorizationCode, datetime, eventListener);
    }

    /**
     * <p>
     *   Realiza una anulación de una de las operaciones realizadas.
     * </p>
     * <p>
     *   Se deberá informar con los siguientes parámetros:
     *   Importe.
     *   Número ó código de la operación.
     *   Código de autorización.
     *   Fecha y hora de la operación a anular.
     * </p>
     * @param amount Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     * @param operationNumber Identificador de la operación a revertir.
     * @param authorizationCode Código de autorización
     * @param datetime Fecha y hora de la operación original
     * @param eventListener Objeto que se encargará de recibir los eventos referentes a esta operación.
     * @return Verdadero si la operación ha comenzado, falso en otro caso.
     */
    public static final boolean reversal(BigInteger amount, String operationNumber, String authorizationCode, Date datetime, Events.Transaction eventListener) {
        return EcoA10Core.reverse(amount, operationNumber, authorizationCode, datetime, eventListener);
    }

    /**
     * Envía la contestación a una solicitud de firma.
     * @param signatureBitmap Mapa de bits con la firma
     */
    public static final void returnTransactionRequestedSignature(Bitmap signatureBitmap) {
        // This is the reply to Events.Transaction.onTransactionRequestSignature; the transaction
        // waits for this image before it can continue.
        EcoA10Core.sendImage(signatureBitmap);
    }

    /**
     * Añadir un manejador de eventos de log.
     * @param eventListener Listener del evento.
     * @return Verdadero si ha sido añadido, falso en caso contrario
     */
    public static final boolean addLogEventHandler(Events.Log eventListener) {
        // The boolean reports whether the core accepted the registration.
        return EcoA10Core.registerLogListener(eventListener);
    }

    /**
     * Borra el manejador de eventos de log.
     */
    public static final void removeLogEventHandler() {
        // The core call takes no argument, so this cannot remove one specific handler; it clears
        // through clearListeners.
        EcoA10Core.clearListeners();
    }

    /**
     * Se le solicita el dispositivo que se está manejando.
     * @return Dispositivo en uso.
     */
    public static final Device getDevice() {
        // Returns the device the core currently holds, which may be set when initialize runs.
        return EcoA10Core.getDevice();
    }

    /**
     * Se le solicita el contexto que se está manejando.
     * @return Contexto en el que se está operando
     */
    public static final Context getContext() {
        // Error.getMessage resolves its text through this same context.
        return EcoA10Core.getContext();
    }

    /***
     * Solicita un reseteo de la configuración.
     * @param context Contexto en el que se está operando.
     */
    public static final void resetConfiguration(Context context) {
        // The context is passed explicitly here instead of using the one kept from initialize.
        EcoA10Core.resetConfiguration(context);
    }

    /***
     * Para paramentros fijos del Host.
     * @param key Paramento.
     * @param value Valor del paramento.
     */
    public static final void setExtraConfiguration(String key, String value) {
        // This stores a fixed key/value pair in the core for later use, separate from the per-call
        // extraParams maps.
        EcoA10Core.storeParameter(key, value);
    }






    // ASPECTOS GENERALES *****************************************************

    /**
     * Devuelve la versión de la librería.
     * @return Code de la versión.
     */
    public static final String getLibraryVersion() {
        // Returns the version string reported by the core.
        return EcoA10Core.getVersion();
    }

    /**
     * Devuelve el estado en el que se encuentra la librería.
     * @return Estado desde el punto de vista de la librería.
     */
    public static final Status getStatus() {
        // One of UNINITIALIZED, INITIALIZING, READY or PERFORMING_TRANSACTION.
        return EcoA10Core.getStatus();
    }

    /**
     * Obtiene toda la información del terminal, lo que incluye información del comercio y otras.
     * @return Información del terminal.
     */
    public static final Information getInformation() {
        return EcoA10Core.getInformation();
    }

    /**
     * Método que se le solicita la lista de todos los dispositivos bluetooth que han sido vinculados.
     * @return Dispositivos Bluetooth emparejados en el sistema.
     */
    public static final List<DeviceBluetooth> getBluetoothPairedDevices() {
        // This is the synchronous replacement for the deprecated asynchronous variant below.
        return EcoA10Core.getBluetoothDevices();
    }

    /**
     * Se le solicita a la librería que obtenga la lista de todos los dispositivos bluetooth vinculados.
     * @param listener Objeto que se suscribe a la devolución del resultado.
     */
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    public static final void getBluetoothPairedDevicesAsync(Events.Bluetooth listener) {
        // The result is delivered later through listener.onGetPairedDevicesFinished, not returned.
        EcoA10Core.scanBluetooth(listener);
    }

    /**
     * Genera los PDF con el recibo de la transacción.
     * @param transactionResult Resultado de la operación de la que se quiere obtener el ticket.
     * @return Documentos PDF que componen el ticket.
     */
    public final static PdfDocument[] generateTransactionTicketsPDF(TransactionResult transactionResult) {
        // The ticket can have several documents, so the result is an array.
        return EcoA10Core.getReceiptPdf(transactionResult);
    }

    /**
     * Genera los PDF con el recibo de la transacción.
     * @param transactionResult Resultado de la operación de la que se quiere obtener el ticket.
     * @param operationSignature Firma de autorización.
     * @return Documentos PDF que componen el ticket.
     */
    public final static PdfDocument[] generateTransactionTicketsPDF(TransactionResult transactionResult, Bitmap operationSignature) {
        // This overload also passes a signature bitmap, for example the one captured for
        // onTransactionRequestSignature.
        return EcoA10Core.getReceiptPdf(transactionResult, operationSignature);
    }

    /**
     * Obtiene el recibo asociado con la transacción pedida en formato texto.
     * @param transactionResult Resultado de la operación de la que se quiere obtener el ticket.
     * @return Texto del ticket.
     * @throws Exception Si no se ha podido generar el recibo.
     */
    public final static String[] generateTransactionTicketsTXT(TransactionResult transactionResult) throws Exception {
        // Unlike the PDF variants, the text and bitmap variants declare a checked Exception, so
        // callers must handle failure.
        return EcoA10Core.getReceiptText(transactionResult);
    }

    /**
     * Obtiene el recibo asociado con la transacción pedida como imágenes.
     * @param transactionResult Resultado de la operación de la que se quiere obtener el ticket.
     * @return Bitmaps que componen el ticket.
     * @throws Exception Si no se ha podido generar el recibo.
     */
    public final static Bitmap[] generateTransactionTicketsBMP(TransactionResult transactionResult) throws Exception {
        // Returns one bitmap per ticket document, matching the array shape of the PDF and text
        // variants.
        return EcoA10Core.getReceiptImages(transactionResult);
    }

    /**
     * Obtiene el recibo asociado con la transacción pedida como imágenes.
     * @param transactionResult Resultado de la operación de la que se quiere obtener el ticket.
     * @param operationSignature Firma de autorización.
     * @return Bitmaps que componen el ticket.
     * @throws Exception Si no se ha podido generar el recibo.
     */
    public final static Bitmap[] generateTransactionTicketsBMP(TransactionResult transactionResult, Bitmap operationSignature) throws Exception {
        // This overload also passes a signature image, like the PDF variant above.
        return EcoA10Core.getReceiptImages(transactionResult, operationSignature);
    }

    /**
     * Obtiene la lista de todas las operaciones vinculadas a un comercio.
     * @param minDate Fecha inicial en la que se quieren obtener las operaciones.
     * @return Lista de las de operaciones.
     */
    public final static TransactionsList getCommerceTransactionsList(Date minDate) {
        // The false flag selects the commerce-wide list; getDeviceTransactionsList passes true for
        // the same call.
        return EcoA10Core.getTransactions(minDate, false);
    }

    /**
     * Obtiene la lista de todas las operaciones realizadas en el dispositivo.
     * @param minDate Fecha inicial en la que se quieren obtener las operaciones.
     * @return Lista de las de operaciones.
     */
    public final static TransactionsList getDeviceTransactionsList(Date minDate) {
        // The true flag limits the list to this device's operations; only the flag differs from
        // the commerce query.
        return EcoA10Core.getTransactions(minDate, true);
    }
}
