package com.lanranex.ecoa10;

import com.lanranex.ecoa10.helper.EcoA10Core;

/**
 * Errores que se pueden producir en una operación.
 */
@SuppressWarnings("unused")
public enum Error {
    /// <summary>
    /// Los datos de entrada no son consistentes o no han sido recibidos correctamente con respecto al protocolo.
    /// </summary>
    DEVICE_INCORRECT_DATA("8100", R.string.ECOA10_Error_8100),

    /// <summary>
    /// Error de comunicaciones con el dispositivo.
    /// </summary>
    DEVICE_UNABLE_TO_COMMUNICATE("8101", R.string.ECOA10_Error_8101),

    /// <summary>
    /// Error recibiendo o enviando datos del dispositivo.
    /// </summary>
    DEVICE_PROTOCOL_ERROR("8102", R.string.ECOA10_Error_8102),

    /// <summary>
    /// Operación cancelada.
    /// </summary>
    DEVICE_OPERATION_CANCELLED("8103", R.string.ECOA10_Error_8103),

    /// <summary>
    /// La actualización ha fallado.
    /// </summary>
    DEVICE_UPDATE_FAILED("8104", R.string.ECOA10_Error_8104),

    /// <summary>
    /// El dispositivo se ha reiniciado.
    /// </summary>
    DEVICE_UPDATE_REBOOT("8105", R.string.ECOA10_Error_8105),

    /// <summary>
    /// El dispositivo debe actualizarse.
    /// </summary>
    DEVICE_UPDATE_NEEDED("8208", R.string.ECOA10_Error_8208),

    /// <summary>
    /// El dispositivo no se ha inicializado.
    /// </summary>
    DEVICE_NOT_INITIALIZED("8209", R.string.ECOA10_Error_8209),

    /// <summary>
    /// El dispositivo no está operando.
    /// </summary>
    DEVICE_NOT_OPERATING("8210", R.string.ECOA10_Error_8210),

    /// <summary>
    /// El dispositivo está ocupado.
    /// </summary>
    DEVICE_BUSY("8211", R.string.ECOA10_Error_8211),

    /// <summary>
    /// Dispositivo detectado distinto del que se trabaja habitualmente.
    /// </summary>
    DEVICE_CHANGED("8212", R.string.ECOA10_Error_8212),

    /// <summary>
    /// No ha sido posible conectarse con el host de actualizaciones.
    /// </summary>
    UPDATE_PROTOCOL_CONNECTING_TO_HOST("8301", R.string.ECOA10_Error_8301),

    /// <summary>
    /// Ocurrido un problema durante el protocolo con el host de actualizaciones.
    /// </summary>
    UPDATE_PROTOCOL_PERFORMING_PROTOCOL("8302", R.string.ECOA10_Error_8302),

    /// <summary>
    /// Internal error. Code 1 processing input data.
    /// </summary>
    HOST_PROTOCOL_PROCESSING_INPUT_DATA("8401", R.string.ECOA10_Error_8401),

    /// <summary>
    /// Ha ocurrido un problema de conexión con el host bancario.
    /// </summary>
    HOST_PROTOCOL_CONNECTING_TO_HOST("8402", R.string.ECOA10_Error_8402),

    /// <summary>
    /// Internal error. Code 3 sending input frame.
    /// </summary>
    HOST_PROTOCOL_SENDING_INPUT_FRAME("8403", R.string.ECOA10_Error_8403),

    /// <summary>
    /// Internal error. Code 4 receiving output frame.
    /// </summary>
    HOST_PROTOCOL_RECEIVING_OUTPUT_FRAME("8404", R.string.ECOA10_Error_8404),

    /// <summary>
    /// Internal error. Code 5 parsing output data.
    /// </summary>
    HOST_PROTOCOL_PARSING_OUTPUT_DATA("8405", R.string.ECOA10_Error_8405),

    /// <summary>
    /// Error no gestionado.
    /// </summary>
    UNMANAGED_ERROR("8000", R.string.ECOA10_Error_8000),

    /// <summary>
    /// La tarjeta no es válida.
    /// </summary>
    INVALID_CARD("8003", R.string.ECOA10_Error_8003),

    INVALID_BOX("8004", R.string.ECOA10_Error_8004),

    /// <summary>
    /// Operación cancelada.
    /// </summary>
    CANCELLED("8005", R.string.ECOA10_Error_8005);

    /**
     * The code is kept as text, for example "8100", and it must stay unique, because fromCode
     * returns the first constant whose code matches.
     */
    private final String errorCode;
    /**
     * This is only a resource id; the text is looked up each time getMessage runs.
     */
    private final int messageResId;

    Error(String errorCode, int messageResId) {
        this.errorCode = errorCode;
        this.messageResId = messageResId;
    }

    /**
     * Código identificador del error en formato texto.
     * @return Código de error.
     */
    public String getCode() {
        return errorCode;
    }

    /**
     * Proporciona el error a partir del código dado.
     * @param errorCode Código de error que se quiere transformar.
     * @return El error, o UNMANAGED_ERROR si el código no se reconoce.
     */
    public static Error fromCode(String errorCode) {
        // A linear scan over values() is enough for this small, fixed set of codes.
        for (Error error : Error.values()) {
            // A null errorCode never matches, because equals(null) is false, so it falls through
            // to UNMANAGED_ERROR.
            if (error.getCode().equals(errorCode))
                return error;
        }
        // Any unknown code maps here, so an unrecognised code and a genuine "8000" look the same
        // to the caller.
        return UNMANAGED_ERROR;
    }

    /**
     * Descripción del error según los recursos de la aplicación.
     * @return Descripción del error.
     */
    public String getMessage() {
        // The message depends on the context the core currently holds, and the text comes from
        // that context's resources on every call.
        return EcoA10Core.getContext().getResources().getString(messageResId);
    }
}
