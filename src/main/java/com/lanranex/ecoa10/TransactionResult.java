package com.lanranex.ecoa10;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

/**
 * Respuesta tras el procesamiento de una transacción.
 */
@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public class TransactionResult implements Serializable {
    /**
     * Tipo de operación realizada.
     */
    public TransactionType type;

    /**
     * Aceptada o denegada.
     */
    public Result result;

    /**
     * Moneda utilizada.
     */
    public Currency currency;

    /**
     * Método de lectura de la tarjeta.
     */
    public TransactionReadingType readingType = TransactionReadingType.NONE;

    /**
     * Indica si es una tarjeta VISA sin contacto.
     */
    public boolean isVISAContactless = false;

    /**
     * Código del comercio.
     */
    public String merchantCode = "";

    /**
     * Nombre del comercio.
     */
    public String commerceName = "";

    /**
     * Dirección del comercio.
     */
    public String commerceAddress = "";

    /**
     * Localidad del comercio.
     */
    public String commerceTown = "";

    /**
     * Provincia del comercio.
     */
    public String commerceProvince = "";

    /**
     * Número del comercio.
     */
    public String commerceNumber = "";

    /**
     * Número identificador del terminal.
     */
    public String serialNumber = "";

    /**
     * Fecha y Hora de realización de la operación.
     */
    public Date datetime = new Date();

    /**
     * Nombre del tarjeta-habiente.
     */
    public String cardCardholderName = "";

    /**
     * PAN de la tarjeta.
     */
    public String cardPAN = "";

    /**
     * Número de orden de la tarjeta.
     */
    public String cardSequenceNumber = "";

    /**
     * AID (Application Identifier).
     */
    public String cardAID = "";

    /**
     * Label de aplicación.
     */
    public String cardAIDLabel = "";

    /**
     * Número de la transacción.
     */
    public String transactionNumber = "";

    /**
     * Tipo de terminal.
     */
    public String terminalType = "";

    /**
     * Indica si se ha solicitado PIN online.
     */
    public boolean isPINOnlineRequested = false;

    /**
     * Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     */
    public BigInteger amount = new BigInteger("0");

    /**
     * Nombre del banco.
     */
    public String bankName = "";

    /**
     * Código de autorización del banco.
     */
    public String authorizationCode;

    /**
     * Código de respuesta desde la tarjeta en una transacción en chip.
     */
    public String arcCode = "";

    /**
     * Identificador de la operación.
     */
    public String operationNumber;

    /**
     * Forma de validación de la operación.
     */
    public TransactionValidationMethod validationMethod = TransactionValidationMethod.NO_PIN_NO_SIGNATURE;

    /**
     * Imagen de la firma.
     */
    public BitmapSerializable signatureBitmap = null;

    /**
     * Método utilizado durante la transacción.
     */
    public String transactionMethod = "";

    /**
     * Información relativa al DCC.
     */
    public String dccMessage = "";

    /**
     * Referencias.
     */
    public String reference = "";

    /**
     * Código de denegación.
     */
    public String deniedCode = "";

    /**
     * Descripción del motivo de la denegación.
     */
    public String deniedDescription = "";

    /**
     * Indica si es una operación generada vía API.
     */
    public boolean isGeneratedByAPI = false;

    /**
     * Hash correspondiente a la operación, no presente en todas.
     */
    public String transactionHash = null;



    /**
     * Define los posibles resultados de una transacción.
     */
    public enum Result {
        /**
         * La transacción ha sido rechazada.
         */
        DENIED,

        /**
         * La transacción ha sido aceptada.
         */
        ACCEPTED
    }
}
