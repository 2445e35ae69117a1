package com.lanranex.ecoa10;

import java.util.List;

/**
 * These are listener interfaces only. For a transaction, onTransactionError ends the process and
 * onTransactionComplete delivers the result. onTransactionRequestSignature must be answered with
 * EcoA10.returnTransactionRequestedSignature, and the same result can later feed the ticket
 * generators. Initialization reports through onInitializationComplete or onInitializationError.
 * Bluetooth is used only by the deprecated asynchronous paired-device query.
 */
@SuppressWarnings("unused")
public class Events {

    // *********************************************************************
    //  EVENTS **************************************************************
    //  *********************************************************************

    /**
     * Intefaz de escucha de notificación de eventos sobre la inicialización de
     * la librería, para la gestión de errores u otras notificaciones.
     */
    public interface Initialization {

        /**
         * Método llamado cuando ocurre un error en la inicialización.
         * @param error Error que ha provocado la interrupción.
         */
        void onInitializationError(Error error);

        /**
         * Método llamado cuando concluye la inicialización.
         */
        void onInitializationComplete();
    }

    /**
     * Intefaz de escucha de notificación de eventos de transacciones, para la gestión de errores u otras notificaciones.
     */
    public interface Transaction {

        /**
         * Método llamado cuando se ha producido una notificación que puede ser utilizado para mostrar al usuario por pantalla.
         * @param message Estado.
         */
        void onTransactionDisplayMessage(String message);

        /**
         * Método llamado cuando se ha producido una notificación que puede ser utilizado para mostrar al usuario por pantalla,
         * con información relacionada con mensajes DCC.
         * @param dccMessage Estado del DCC.
         */
        void onTransactionDisplayDCCMessage(String dccMessage);

        /**
         * Método llamado cuando se ha detectado un error, lo cual implica la
         * finalización del proceso.
         * @param error Error que ha provocado la terminación del proceso.
         */
        void onTransactionError(Error error);

        /**
         * Método llamado cuando se ha completado la transacción.
         * @param result Resultados obtenidos.
         */
        void onTransactionComplete(TransactionResult result);

        /**
         * Método que indica que se debe solicitar una firma al usuario, con una información adicional.
         * Tras ello se debe enviar la firma realizada por el cliente.
         * @param additionalInformation Información adicional de la operación para la que se pide la firma.
         */
        void onTransactionRequestSignature(TransactionRequestSignatureInformation additionalInformation);
    }

    /**
     * Intefaz de escucha de notificación de eventos de generación de
     * log informando los errores, warnings, etc que se han ido produciendo.
     */
    public interface Log
    {
        /**
         * Método llamado cuando se ha producido un nuevo log.
         * @param level Nivel de log atendiendo a criticidad.
         * @param message Texto del mensaje.
         */
        void onNewMessageLogged(LogLevel level, String message);
    }

    /**
     * Intefaz de escucha de notificación de eventos de consultas de los
     * dispositivos Bluetooth emparejados.
     */
    public interface Bluetooth {
        /**
         * Método llamado cuando se obtiene la lista de dispositivos Bluetooth emparejados.
         * @param bluetoothDevices Listado de los dispositivos emparejados.
         */
        @SuppressWarnings({"unused", "RedundantSuppression"})
        void onGetPairedDevicesFinished(List<DeviceBluetooth> bluetoothDevices);
    }
}
