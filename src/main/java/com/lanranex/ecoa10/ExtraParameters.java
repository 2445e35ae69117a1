package com.lanranex.ecoa10;

/**
 * Listado de los extra parameters existentes y válidos para enviar a las funciones de la librería.
 */
public enum ExtraParameters {
    /**
     * <p>
     *   - Nombre: INITIALIZATION_DEVICE_CHANGE_VALIDATION_TYPE
     * </p>
     * <p>
     *   - Descripción: Parámetro extra de "EcoA10.initialize" que indica si se permite el cambio de dispositivo.
     * </p>
     * <p>
     *   - Valor:
     *   - NOT_ALLOW_DEVICE_CHANGE: No permite que el dispositivo a utilizar sea otro al indicado.
     *   - ALLOW_DEVICE_CHANGE: Permite que el dispositivo a utilizar sea otro al indicado en caso de que
     *        el indicado no pueda usarse.
     * </p>
     * <p>
     *   - Requerido/Opcional: Opcional.
     * </p>
     */
    INITIALIZATION_DEVICE_CHANGE_VALIDATION_TYPE,

    /**
     * <p>
     *   - Nombre: CUSTOMER_REFERENCE
     * </p>
     * <p>
     *   - Descripción: Parámetro extra de las operaciones que permite aportar una
     *   referencia propia de la operación.
     * </p>
     * <p>
     *   - Valor: Texto.
     * </p>
     * <p>
     *   - Requerido/Opcional: Opcional.
     * </p>
     */
    CUSTOMER_REFERENCE,

    /**
     * <p>
     *   - Nombre: REFUND_TYPE.
     * </p>
     * <p>
     *   - Descripción: Parámetro extra de las operaciones de inversa a venta que permite indicar como se debe
     *   realizar.
     * </p>
     * <p>
     *   - Valor:
     *      - STANDARD: Operación estándar.
     *      - WITHOUT_CARD_READ: No es necesario leer la tarjeta.
     * </p>
     * <p>
     *   - Requerido/Opcional: Opcional.
     * </p>
     */
    REFUND_TYPE;

    /**
     * Obtiene el valor interno que se debe enviar al sistema.
     * @return Valor.
     */
    public String getValue()
    {
        // The value sent is the constant's own name, for example REFUND_TYPE gives "REFUND_TYPE",
        // so renaming a constant changes what is sent.
        return this.name();
    }










    /**
     * Define los valores posibles a enviar en INITIALIZATION_DEVICE_CHANGE_VALIDATION_TYPE
     */
    public enum InitializationDeviceChangeValidationType
    {
        /**
         * No permite que el dispositivo a utilizar sea otro al indicado.
         */
        NOT_ALLOW_DEVICE_CHANGE,

        /**
         * Permite que el dispositivo a utilizar sea otro al indicado en caso de que
         * el indicado no pueda usarse.
         */
        ALLOW_DEVICE_CHANGE;

        /**
         * Obtiene el valor interno que se debe enviar al sistema.
         * @return Valor.
         */
        public String getValue()
        {
            // For example ALLOW_DEVICE_CHANGE is sent as "ALLOW_DEVICE_CHANGE"; the constant names
            // themselves are the accepted values.
            return this.name();
        }
    }

    /**
     * Define los valores posibles a enviar en REFUND_TYPE
     */
    public enum RefundType
    {
        /**
         * Operación estándar.
         */
        STANDARD,

        /**
         * No es necesario leer la tarjeta.
         */
        WITHOUT_CARD_READ;

        /**
         * Obtiene el valor interno que se debe enviar al sistema.
         * @return Valor.
         */
        public String getValue()
        {
            // For example WITHOUT_CARD_READ is sent as "WITHOUT_CARD_READ"; this is the value
            // paired with the REFUND_TYPE key.
            return this.name();
        }
    }
}
