/*
 * Holds a single text value and writes it as a 4-byte zero-padded block.
 */
package com.lanranex.ecoa10.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ValueRecord extends  Record {
    //<editor-fold defaultstate="collapsed" desc="Atributes">
    private String value;
    private final int valueLength = 4;
 //</editor-fold>
    
    public ValueRecord(){
        super((short)0xA4, (byte)1);
        this.value = "";        
    }

    //<editor-fold defaultstate="collapsed" desc="Getter - Setter">
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        // The strict bound keeps at most 3 characters, so "123" is stored and "1234" becomes "". A
        // null value throws NullPointerException.
        this.value = super.checkLength(value, this.valueLength)? value : ""; 
    }
    //</editor-fold>

    /**
     * Serializa el registro a formato eCo1.0
     * @throws IOException
     */
    @Override
    protected byte[] serialize() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write( super.toFixedBytes(this.getValue(), this.valueLength) );
        return buffer.toByteArray();
    }
}
