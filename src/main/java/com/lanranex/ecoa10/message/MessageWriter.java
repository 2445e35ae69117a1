/*
 * Builds the outgoing byte form of a list of records, using the same layout MessageParser reads.
 * serialize puts each record's tag into a TagSection and writes the record itself into an
 * ElementSection, in the same order, so the tag list and the elements line up. encodeSections
 * prefixes both sections with their combined length, and frame compresses the result with LzwCodec
 * and wraps it in start and end bytes plus a CRC. A record's data is taken only when serialize
 * runs, not when it is added.
 */
package com.lanranex.ecoa10.message;

import com.lanranex.ecoa10.helper.ByteUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class MessageWriter {
    ArrayList<Record> elements;

    public MessageWriter() {
        this.elements = new ArrayList<Record>();
    }

    public void addElement(Record element) {
        this.elements.add(element);
    }

    /**
     * Returns null if writing an element throws IOException. frame and encodeSections instead
     * return an empty array after a reset.
     */
    public byte[] serialize() {
        try {
            TagSection tagSection = new TagSection();
            ElementSection elementSection = new ElementSection();
            for (Record element : elements) {
                tagSection.tags.add(element.tag);
                elementSection.writeElement(element);
            }
            return frame(encodeSections(tagSection, elementSection));
        }
        catch(IOException e) {
            return null;
        }
    }

    // 0x02, compressed length, compressed body, 0x03, then a CRC over everything before it
    private byte[] frame(byte[] value) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(2);
            byte[] compressed = LzwCodec.compress(value);
            // The compressed length, not the uncompressed one, is what MessageParser.unwrap reads
            // back from bytes 1 to 4.
            stream.write(ByteUtils.intToBytes(compressed.length));
            stream.write(compressed);
            stream.write(3);
            byte[] temp = stream.toByteArray();
            // For example, with a 100-byte compressed body the CRC covers 1 + 4 + 100 + 1 = 106
            // bytes.
            stream.write(Crc16.toBytes(Crc16.crc16(temp, 0, temp.length)));
        }
        catch (IOException e) {
            stream.reset();
        }
        return stream.toByteArray();
    }

    private byte[] encodeSections(TagSection section1, ElementSection section2) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            byte[] tagSection = section1.toByteArray();
            byte[] elementSection = section2.toByteArray();
            // The leading 4-byte total counts only the two sections, not itself. MessageParser
            // skips it and reads the tag count at offset 4.
            stream.write(ByteUtils.intToBytes(tagSection.length + elementSection.length));
            stream.write(tagSection);
            stream.write(elementSection);
        }
        catch (IOException e) {
            stream.reset();
        }
        return stream.toByteArray();
    }

    class ElementSection {
        ByteArrayOutputStream buffer;

        public ElementSection() {
            this.buffer = new ByteArrayOutputStream();
        }

        public void writeElement(Record record) throws IOException {
            this.buffer.write(ByteUtils.shortToBytes(record.tag));
            // write(int) keeps only the low 8 bits of record.length, producing the single byte
            // that MessageParser skips over.
            this.buffer.write(record.length);
            byte[] data = record.serialize();
            this.buffer.write(ByteUtils.intToBytes(data.length));
            this.buffer.write(data);
        }

        public byte[] toByteArray() {
            return this.buffer.toByteArray();
        }
    }

    class TagSection {
        ArrayList<Short> tags;

        public TagSection() {
            this.tags = new ArrayList<Short>();
        }

        /**
         * Writes the tag count first and then 2 bytes per tag. For example, 3 tags give 4 + 6 = 10
         * bytes, which is why the parser finds the first element at offset 10 + 4 = 14.
         */
        public byte[] toByteArray() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                stream.write(ByteUtils.intToBytes(this.tags.size()));
                for (Short tag : tags) {
                    stream.write(ByteUtils.shortToBytes(tag));
                }
            }
            catch (IOException e) {
                stream.reset();
            }
            return stream.toByteArray();
        }
    }
}
