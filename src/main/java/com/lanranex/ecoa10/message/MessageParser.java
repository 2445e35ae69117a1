/*
 * Turns a framed, compressed message into a list of record objects. unwrap reads a compressed
 * length from bytes 1 to 4 and decompresses that many bytes starting at byte 5 with LzwCodec.
 * readTags reads the tag count and tag list from the decompressed body. parse then walks the
 * elements that follow, creating a record for each known tag and appending it to records. Any
 * inconsistency in the lengths ends the walk early, while keeping the records already built.
 */
package com.lanranex.ecoa10.message;

import com.lanranex.ecoa10.helper.ByteUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MessageParser {
    /**
     * Filled by parse and read directly by ResponseMessage in the same package. It is never
     * cleared, so a second parse call on the same parser appends to the first call's records.
     */
    ArrayList<ParsedRecord> records;

    public MessageParser() {
        this.records = new ArrayList<ParsedRecord>();
    }

    public void parse(byte[] message) {
        byte[] decoded = this.unwrap(message);
        if (decoded.length > 0) {
            ArrayList<Short> tags = this.readTags(decoded);
            if (tags.size() > 0) {
                // elements follow the total length (4), the tag count (4) and the tag list
                int offset = tags.size() * 2 + 8;
                // The number of elements read comes from the tag list, not from the data. Elements
                // beyond the listed count are never looked at, and the loop can stop sooner if the
                // bytes run out.
                for (int index = 0; index < tags.size(); ++index) {
                    byte[] temp = null;
                    ParsedRecord record = null;
                    // tag (2), length byte (1) and data length (4) must fit
                    if (decoded.length - offset < 7) {
                        break;
                    }
                    // Mirrors ElementSection.writeElement in MessageWriter, which writes the tag,
                    // the record's length byte, the data length and the data in this order.
                    short tag = ByteUtils.readShort(decoded, offset);
                    offset += 2;
                    // skip the element's length byte
                    offset += 1;
                    int length = ByteUtils.readInt(decoded, offset);
                    offset += 4;
                    // Stops before System.arraycopy could read past the body. For example, with 10
                    // bytes left after the element header, a length of 11 ends parsing.
                    if (length < 0 || length > decoded.length - offset) {
                        break;
                    }
                    temp = new byte[length];
                    System.arraycopy(decoded, offset, temp, 0, length);
                    offset += length;
                    // Tags are matched in decimal. A tag not listed leaves record null, so its
                    // data is skipped, but offset has already moved past it.
                    switch (tag) {
                        case 26: {
                            record = new TerminalRecord();
                            break;
                        }
                        case 42: {
                            record = new SaleRecord();
                            break;
                        }
                        case 159: {
                            record = new ResultRecord();
                            break;
                        }
                        case 74: {
                            record = new TextRecord();
                            break;
                        }
                        case 90: {
                            record = new CardDataRecord();
                            break;
                        }
                        case 154: {
                            record = new TransactionRecord2();
                            break;
                        }
                        case 123: {
                            record = new PayloadRecord();
                            break;
                        }
                    }
                    if (record != null) {
                        // A zero-length element still adds a record, holding only its constructor
                        // defaults, because parse is not called.
                        if (length > 0) {
                            record.parse(temp);
                        }
                        this.records.add(record);
                    }
                }
            }
        }
    }

    private byte[] unwrap(byte[] message) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Fewer than 5 bytes cannot hold the leading byte plus the 4-byte length, so an empty
        // array is returned and parse produces no records.
        if (message == null || message.length < 5) {
            return stream.toByteArray();
        }
        try {
            int length = ByteUtils.readInt(message, 1);
            // The declared length must fit in the bytes after the 5-byte header. Any bytes after
            // that span are not read here.
            if (length < 0 || length > message.length - 5) {
                return stream.toByteArray();
            }
            byte[] temp = new byte[length];
            System.arraycopy(message, 5, temp, 0, temp.length);
            stream.write(LzwCodec.decompress(temp));
        }
        catch (IOException e) {
            // A decompression failure yields an empty array rather than a partial one.
            stream.reset();
        }
        return stream.toByteArray();
    }

    private ArrayList<Short> readTags(byte[] value) {
        ArrayList<Short> list = new ArrayList<Short>();
        // The first 8 bytes hold the total length and the tag count, so a shorter body yields no
        // tags.
        if (value.length < 8) {
            return list;
        }
        int count = ByteUtils.readInt(value, 4);
        // Caps count so that every 2-byte tag read stays inside the array. For example, a 20-byte
        // body allows at most (20 - 8) / 2 = 6 tags.
        if (count < 0 || count > (value.length - 8) / 2) {
            return list;
        }
        for (int index = 0; index < count; ++index) {
            list.add(ByteUtils.readShort(value, 8 + index * 2));
        }
        return list;
    }
}
