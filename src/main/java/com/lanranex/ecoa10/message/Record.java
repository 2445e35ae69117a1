package com.lanranex.ecoa10.message;

import java.io.IOException;

public abstract class Record extends BaseRecord {

    protected Record(short tag, byte length){
        super(tag, length);
    }

    /**
     * Construir el array de bytes informando el string como fixed-length.
     */
    protected byte[] toFixedBytes(String text, int length){
        // Unused bytes stay 0. All encoded bytes are copied, up to length.
        byte[] buffer = new byte[length];
        byte[] source = text.getBytes();
        System.arraycopy(source, 0, buffer, 0, Math.min(source.length, length));
        return buffer;
    }

    /**
     * Serializa el registro a formato eCo1.0
     * @throws IOException
     */
    protected abstract byte[] serialize() throws IOException;
}
