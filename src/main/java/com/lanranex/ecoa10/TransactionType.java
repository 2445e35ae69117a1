package com.lanranex.ecoa10;

/**
 * Define los tipos básicos de operaciones soportadas.
 */
public enum TransactionType {
    /**
     * Venta
     */
    SALE,

    /**
     * Inversa a venta
     */
    REFUND,

    /**
     * Anulación
     */
    REVERSAL,

    /**
     * Preautorización
     */
    PREAUTHORIZATION,

    /**
     * Confirmación de la Preautorización
     */
    PREAUTHORIZATION_CONFIRMATION,

    /**
     * Cancelación de la Preautorización
     */
    PREAUTHORIZATION_CANCELLATION,

    /**
     * Sustitución de una Preautorización
     */
    PREAUTHORIZATION_SUBSTITUTION
}
