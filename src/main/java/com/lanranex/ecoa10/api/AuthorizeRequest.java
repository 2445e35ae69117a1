/*
 * Holds the device and software details sent as the JSON body of the device authorization call.
 * Each field carries a snake_case JSON key and @Expose, which only limits serialization when the
 * Gson instance is built to honour it. Callers fill the object through the setters and then hand
 * it to DeviceAuthorizer, which posts it through AuthorizationApi. No field is checked or
 * defaulted here, so any field left unset stays null and is serialized or dropped according to
 * that Gson setup.
 */
package com.lanranex.ecoa10.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class AuthorizeRequest {

    @Expose
    @SerializedName("device_serial_number")
    private String deviceSerialNumber;

    @Expose
    @SerializedName("commerce_number")
    private String commerceNumber;

    @Expose
    @SerializedName("software_name")
    private String softwareName;

    @Expose
    @SerializedName("software_version")
    private String softwareVersion;

    @Expose
    @SerializedName("device_manufacturer")
    private String deviceManufacturer;

    @Expose
    @SerializedName("device_model")
    private String deviceModel;

    @Expose
    @SerializedName("device_software")
    private String deviceSoftware;

    @Expose
    @SerializedName("device_version")
    private String deviceVersion;

    /**
     * Kept as a plain string, so its format is whatever the caller sets; nothing here formats or
     * checks it.
     */
    @Expose
    @SerializedName("timestamp")
    private String timestamp;

    /**
     * Has a setter but no getter, so code can set it for the outgoing JSON but cannot read it back
     * from this object.
     */
    @Expose
    @SerializedName("signature")
    private String signature;

    String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    String getCommerceNumber() {
        return commerceNumber;
    }

    void setCommerceNumber(String commerceNumber) {
        this.commerceNumber = commerceNumber;
    }

    String getSoftwareName() {
        return softwareName;
    }

    void setSoftwareName(String softwareName) {
        this.softwareName = softwareName;
    }

    String getSoftwareVersion() {
        return softwareVersion;
    }

    void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    String getDeviceModel() {
        return deviceModel;
    }

    void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    String getDeviceSoftware() {
        return deviceSoftware;
    }

    void setDeviceSoftware(String deviceSoftware) {
        this.deviceSoftware = deviceSoftware;
    }

    String getDeviceVersion() {
        return deviceVersion;
    }

    void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    String getTimestamp() {
        return timestamp;
    }

    void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The only way to fill the signature; whatever string is passed goes into the request
     * unchanged.
     */
    void setSignature(String signature) {
        this.signature = signature;
    }
}
