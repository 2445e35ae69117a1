package com.lanranex.ecoa10.message;

abstract class ParsedRecord extends BaseRecord {

    protected ParsedRecord(short tag, byte length){
        super(tag, length);
    }

    /**
     * Parsea los datos del array informado y los mapea a los atributos del registro
     */
    protected abstract void parse(byte[] data);

    /**
     * Crea un string a partir de los datos indicados del array.
     * Recorta los caracteres '\0' del principio y del final del valor resultante.
     */
    protected String decodeString(byte[] data, int offset, int length){
        // Uses the platform default charset, and offset + length beyond data throws. Only leading
        // and trailing NULs are removed, so an all-NUL slot becomes "" while inner NULs stay.
        return trimNulls( new String(data, offset, length));
    }

    private String trimNulls(String value){
        int start = 0;
        int end = value.length();
        while (start < end && value.charAt(start) == '\0') {
            start++;
        }
        while (start < end && value.charAt(end - 1) == '\0') {
            end--;
        }
        // Returns the same instance when nothing was trimmed.
        return (start > 0 || end < value.length()) ? value.substring(start, end) : value;
    }
}
