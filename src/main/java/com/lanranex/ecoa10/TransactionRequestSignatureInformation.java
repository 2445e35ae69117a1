package com.lanranex.ecoa10;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

/**
 * Información que se debe informar al usuario sobre la solicitud de una firma durante una transacción.
 */
public class TransactionRequestSignatureInformation implements Serializable {
    /**
     * Tipo de operación realizada.
     */
    public TransactionType type;

    /**
     * Moneda utilizada.
     */
    public Currency currency;

    /**
     * Método de lectura de la tarjeta,
     */
    public TransactionReadingType readingType;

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
     * Provincia del comercio
     */
    public String commerceProvince = "";

    /**
     * Número del comercio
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
     * Importe de la operación, en la unidad mínima. Es decir, en la operación de venta de 1 EURO introducir 100 y en la de 1 YEN introducir 1.
     */
    public BigInteger amount = new BigInteger("0");

    /**
     * Nombre del banco.
     */
    public String bankName;

    /**
     * Código de autorización del banco.
     */
    public String authorizationCode;

    /**
     * Identificador de la operación.
     */
    public String operationNumber;

    /**
     * Referencia de la compra.
     */
    public String reference;

    /**
     * Indica si es una tarjeta VISA sin contacto.
     */
    public boolean isVISAContactless = false;
}
