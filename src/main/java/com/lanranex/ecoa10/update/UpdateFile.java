/*
 * Collects the bytes of one downloaded file and checks them against the MD5 hex digest announced
 * in its header.
 */
package com.lanranex.ecoa10.update;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class UpdateFile {

    private String name;
    /**
     * Announced length from the header; appendData does not check it.
     */
    private int length;
    private String expectedHash;

    private ByteArrayOutputStream data = new ByteArrayOutputStream();

    public UpdateFile() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setExpectedHash(String value) {
        expectedHash = value;
    }

    public void appendData(byte[] bytes) {
        data.write(bytes, 0, bytes.length);
    }

    public byte[] getData() {
        return data.toByteArray();
    }

    /**
     * Hashes the whole buffer, writes it as hex, left-pads it with zeros to 32 characters and
     * compares case-insensitively. The padding matters when the digest's top byte is zero, because
     * BigInteger then prints fewer than 32 hex digits. A null expected hash throws inside the try
     * and yields false.
     */
    public boolean verifyChecksum() {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data.toByteArray());
            // Signum 1 keeps the value positive, so no minus sign appears in the hex string.
            BigInteger number = new BigInteger(1, digest.digest());

            String hash = number.toString(16);
            while(hash.length() < 32) {
                hash = "0" + hash;
            }

            return expectedHash.toUpperCase().equals(hash.toUpperCase());
        }
        catch (Exception e) {
            return false;
        }
    }
}
