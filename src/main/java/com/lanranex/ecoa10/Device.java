/*
 * Holds a card reader's connection type and the terminal data that initialization fills in. Each
 * text field starts as an empty string and operative starts as false. Subclasses fix the type
 * through the protected constructor and add their own connection details. The manufacturer and
 * model codes are kept raw; getManufacturerName and getModelName turn them into display names
 * through TerminalNames, and the model lookup uses both codes.
 */
package com.lanranex.ecoa10;

import com.lanranex.ecoa10.helper.TerminalNames;

/**
 * Lector de tarjetas. El tipo elige el canal (DeviceChannel.create); los datos del terminal los
 * rellena la inicialización con la respuesta del pinpad.
 */
public abstract class Device {
    /**
     * One value per subclass: DeviceBluetooth, DeviceSerial and DeviceTcpip each pass their own to
     * the constructor.
     */
    public enum Type {
        BLUETOOTH,
        SERIAL,
        TCPIP
    }

    private final Type type;
    private String name;
    private String serialNumber = "";
    private String manufacturer = "";
    private String model = "";
    private String softwareName = "";
    private String softwareVersion = "";
    /**
     * False until set; DefaultDeviceHandler sets it true after an idle status answer and false
     * when the connection is lost.
     */
    private boolean operative = false;

    protected Device(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    public Type getType() { return type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public String getManufacturer() { return manufacturer; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
    public String getManufacturerName() { return TerminalNames.getManufacturer(manufacturer); }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getModelName() { return TerminalNames.getModel(manufacturer, model); }
    public String getSoftwareName() { return softwareName; }
    public void setSoftwareName(String softwareName) { this.softwareName = softwareName; }
    public String getSoftwareVersion() { return softwareVersion; }
    public void setSoftwareVersion(String softwareVersion) { this.softwareVersion = softwareVersion; }
    public boolean isOperative() { return operative; }
    public void setOperative(boolean operative) { this.operative = operative; }
}
