package com.lanranex.ecoa10;

/**
 * Lector conectado por USB serie. Con vendorId 0 se toma el primer adaptador conocido.
 */
public class DeviceSerial extends Device {
    private int vendorId = 0;
    private int productId = 0;

    public DeviceSerial() {
        super(Type.SERIAL, "");
    }

    public int getVendorId() { return vendorId; }
    public void setVendorId(int vendorId) { this.vendorId = vendorId; }
    public int getProductId() { return productId; }
    public void setProductId(int productId) { this.productId = productId; }
}
