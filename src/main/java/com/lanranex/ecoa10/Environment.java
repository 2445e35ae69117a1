package com.lanranex.ecoa10;

/**
 * Define los diferentes entornos de ejecución en los que
 * se puede poner esta librería.
 */
public enum Environment {
    /**
     * Entorno de pruebas.
     */
    TEST,

    /**
     * Entorno de producción.
     */
    REAL
}
