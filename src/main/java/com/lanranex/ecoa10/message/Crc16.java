package com.lanranex.ecoa10.message;

/**
 * Table-driven CRC-16 with the reflected polynomial 0xA001, initial value 0 and no final XOR
 * (CRC-16/ARC). The ASCII bytes "123456789" give 0xBB3D.
 */
public class Crc16 {

    /**
     * Construye una tabla de valores utilizada durante el cálculo del CRC
     * @return Tabla de valores
     */
    private static short[] buildCrcTable(int poly){
        short[] table = new short[256];
        for (int i = 0; i < table.length; i++) {
            int value = i;
            // Each entry shifts byte i right through 8 bits, low bit first. For example table[1] =
            // 0xC0C1, which is negative once cast to short.
            for (int j = 0; j < 8; j++) {
                boolean odd = (value & 0x0001) != 0;
                value >>= 1;
                if (odd){
                    value ^= poly;
                }
            }
            table[i] = (short) value;
        }
        return table;
    }

    /**
     * Calcula el CRC para el array y rango informado
     * @param buffer Buffer sobre el que se quiere calcular el CRC
     * @param offset Posición dentro del buffer desde la que se quiere calcular el CRC
     * @param length Posición final (exclusiva) dentro del buffer hasta la que se quiere calcular el CRC
     * @return CRC aplicado sobre los datos de entrada
     */
    public static int crc16(byte[] buffer, int offset, int length){
        final int poly = 0xA001;
        int crc = 0;
        short[] table = buildCrcTable(poly);
        // length is an exclusive end index, not a count. If length <= offset the loop does not run
        // and the result is 0.
        for (int i = offset; i < length; i++) {
            int _b = buffer[i] & 0xFF;
            // & binds tighter than ^, so the mask strips the sign extension of the short entry.
            // crc stays within 0..0xFFFF.
            crc = (crc >> 8) ^ table[(crc & 0xFF) ^ _b] & 0xFFFF;
        }
        return crc;
    }

    /**
     * Lee un short unsigned del array informado como estructura Big-Endian.
     */
    public static int readUnsignedShort(byte[] buffer){
        // Only the first two bytes are read, big-endian, and fewer than two bytes throws. {0xFF,
        // 0xFE} gives 65534 rather than -2.
        return readShort(buffer) & 0xFFFF;
    }

    private static short readShort(byte[] buffer){
        short _result = (short)( (buffer[0]&0xFF) << 8);
        return (short)( _result | (buffer[1]&0xFF) );
    }

    /**
     * Valida el CRC informado mediante el valor CRC calculado.
     * @param buffer Buffer sobre el que se quiere validar el CRC
     * @param offset Posición dentro del buffer desde la que se quiere calcular el CRC
     * @param length Posición final (exclusiva) dentro del buffer hasta la que se quiere calcular el CRC
     * @param crc Valor del CRC esperado (y que se validará)
     * @return true si el CRC calculado y el CRC esperado coinciden
     */
    public static boolean verifyCrc(byte[] buffer, int offset, int length, byte[] crc){
        // crc must hold the two big-endian bytes that toBytes produces.
        return crc16(buffer, offset, length) == readUnsignedShort(crc);
    }

    /**
     * Transforma el valor entero informado a un array de 2 bytes en estructura Big-Endian
     */
    public static byte[] toBytes(int value){
        // Only the low 16 bits are kept: 0xBB3D becomes {0xBB, 0x3D}.
        return new byte[] { (byte)(value >> 8), (byte)value };
    }
}
