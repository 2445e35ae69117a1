package com.lanranex.ecoa10;

/**
 * Define los tipos de lecturas de datos soportados.
 */
public enum TransactionReadingType {
    /**
     * Datos Leidos de la Banda Magnética.
     */
    MAGSTRIPE,

    /**
     * Datos introducidos manualmente.
     */
    MANUAL,

    /**
     * Datos Leídos del Chip.
     */
    CHIP,

    /**
     * Datos Leídos del Chip sin contacto.
     */
    CONTACTLESS_CHIP,

    /**
     * Datos Leídos de la Banda Magnética sin contacto.
     */
    CONTACTLESS_MAGSTRIPE,

    /**
     * Datos Leídos por NFC.
     */
    CONTACTLESS_NFC,

    /**
     * Sin información de la tarjeta.
     */
    NONE
}
