package com.lanranex.ecoa10;

/**
 * Define los diferentes métodos reconocidos utilizados para la validación de una operación.
 */
public enum TransactionValidationMethod {
    /**
     * El usuario ha tecleado su PIN y no es necesaria la firma.
     */
    WITH_PIN_SIGNATURE_NOT_NECESSARY,

    /**
     * El usuario ha tecleado su PIN y además debe firmar.
     */
    WITH_PIN_REQUEST_SIGNATURE,

    /**
     * El usuario ha tecleado su PIN, verificado por el dispositivo, y no debe firmar.
     */
    WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE,

    /**
     * El usuario debe firmar.
     */
    REQUEST_SIGNATURE,

    /**
     * Sin PIN ni firma.
     */
    NO_PIN_NO_SIGNATURE
}
