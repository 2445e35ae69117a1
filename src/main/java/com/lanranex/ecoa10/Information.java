package com.lanranex.ecoa10;

/**
 * Información del estado actual del terminal.
 */
@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public class Information {
    /**
     * Fabricante del lector de tarjetas.
     */
    public String deviceManufacturer;

    /**
     * Número del modelo del lector de tarjetas.
     */
    public String deviceModel;

    /**
     * Número de Serie del lector de tarjetas.
     */
    public String deviceSerialNumber;

    /**
     * Nombre del fabricante del lector de tarjetas.
     */
    public String deviceManufacturerName;

    /**
     * Nombre del modelo del lector de tarjetas.
     */
    public String deviceModelName;

    /**
     * Tipo de lector de tarjetas.
     */
    public Device.Type deviceType;

    /**
     * Versión interna del sistema.
     */
    public String deviceSoftwareVersion;

    /**
     * Nombre del software del sistema.
     */
    public String deviceSoftwareName;

    /**
     * Nombre del lector de tarjetas para mostrarlo al usuario.
     */
    public String deviceName;

    /**
     * Número del comercio.
     */
    public String commerceNumber;

    /**
     * Dirección del comercio.
     */
    public String commerceAddress;

    /**
     * Nombre del comercio.
     */
    public String commerceName;

    /**
     * Moneda.
     */
    public Currency commerceCurrency;

    /**
     * Nombre del entorno.
     */
    public String environment;

    /**
     * Estado del terminal.
     */
    public Status status;
}
