package com.lanranex.ecoa10;

/**
 * Estado del procesado interno del sistema
 */
public enum Status {
    /**
     * La librería está sin inicializar.
     */
    UNINITIALIZED,

    /**
     * La librería se encuentra en proceso de inicialización.
     */
    INITIALIZING,

    /**
     * La librería está desocupada y preparada para realizar las operaciones que se requieran.
     */
    READY,

    /**
     * La librería está procesando una transacción.
     */
    PERFORMING_TRANSACTION,
}
