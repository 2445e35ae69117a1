/*
 * Builds and splits the framed byte layout of the device link. A frame is a DLE STX prefix, then a
 * four-character message code and zero-padded length on the first frame of a message, then the
 * data, DLE ETX or DLE ETB, and a two-byte Crc16 checksum. encode writes this layout from the
 * fields, and parse reverses it for one received frame, leaving checksum checking to the caller.
 * FrameType places a frame within a multipart message, ControlCode supplies the DLE-prefixed
 * markers, and MessageCode maps four-character codes to constants.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.helper.ByteUtils;
import com.lanranex.ecoa10.helper.Log2;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class PupFrame {
    protected MessageCode messageCode = MessageCode.Unknown;
    /**
     * Width of the length field; the constructor sets 8 only for UpdateLogoOutput.
     */
    protected int lengthDigits = 4;
    /**
     * In frames built by parse this holds the raw length field from the header, or 0 for
     * continuation frames.
     */
    protected int dataLength = 0;
    protected PupFrame.FrameType frameType = FrameType.SingleFrame;
    protected boolean continued = false;
    protected byte[] data;
    protected int declaredLength;

    public PupFrame(MessageCode messageCode, int dataLength, PupFrame.FrameType frameType, byte[] buffer) {
        this(messageCode, dataLength, frameType, buffer, buffer.length);
    }

    public PupFrame(MessageCode messageCode, int dataLength, PupFrame.FrameType frameType, byte[] buffer, int declaredLength) {
        this.messageCode = messageCode;
        this.dataLength = dataLength;
        this.frameType = frameType;
        this.data = buffer;
        this.declaredLength = declaredLength;
        if (messageCode.equals(MessageCode.UpdateLogoOutput)) {
            this.lengthDigits = 8;
        } else {
            this.lengthDigits = 4;
        }

    }

    /**
     * A frame counts as complete only when it is a whole message or the last frame of one.
     * PupTransport builds the input message when it sees a complete frame.
     */
    public boolean isComplete() {
        return this.frameType == FrameType.SingleFrame || this.frameType == FrameType.MultipartEnd;
    }

    public byte[] toBytes() {
        return this.encode();
    }

    private byte[] encode() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            buffer.write(PupFrame.ControlCode.stxSequence);
            // only the first frame of a message carries the type and length header
            if (this.frameType == FrameType.SingleFrame || this.frameType == FrameType.MultipartHead) {
                buffer.write(this.messageCode.getBytes());
                // The length counts the length field, the code and the data. With 100 data bytes,
                // 4 + 4 + 100 = 108 is written as "0108"; UpdateLogoOutput's 8 digits give
                // "00000112".
                int length = this.lengthDigits + 4 + this.dataLength;
                String format = "%0" + this.lengthDigits + "d";
                buffer.write(String.format(format, length).getBytes());
            }

            buffer.write(this.data);
            // MultipartHead and MultipartBody frames end with DLE ETB, which parse reads as more
            // frames following.
            if (this.frameType == FrameType.SingleFrame || this.frameType == FrameType.MultipartEnd) {
                buffer.write(PupFrame.ControlCode.etxSequence);
            } else {
                buffer.write(PupFrame.ControlCode.etbSequence);
            }

            // The checksum covers the bytes written so far, from offset 2 past DLE STX.
            // PupTransport.isChecksumValid checks received frames with the same offset and the
            // frame length without its checksum.
            buffer.write(com.lanranex.ecoa10.message.Crc16.toBytes(com.lanranex.ecoa10.message.Crc16.crc16(buffer.toByteArray(), PupFrame.ControlCode.stxSequence.length, buffer.size())));
        } catch (IOException e) {
            // On failure, the bytes built so far are still returned.
            Log2.debug("Unable to generate PUP frame " + e.getMessage());
        }

        return buffer.toByteArray();
    }

    public static PupFrame parse(byte[] rawBuffer, int rawSize, boolean continued) {
        // Besides the six bytes of DLE STX, end marker and checksum, at least one payload byte is
        // required.
        if (rawSize < 7) {
            throw new IllegalArgumentException("The frame read was too small");
        } else {
            // The end marker's DLE sits four bytes from the end. For a 20-byte frame, indexEtx is
            // 16: the payload is bytes 2 to 15, the marker 16 and 17, and the checksum 18 and 19.
            int indexEtx = rawSize - 2 - 2;
            byte[] payload = ByteUtils.copyRange(rawBuffer, 2, indexEtx - 2);
            byte[] msgType = new byte[4];
            byte[] msgLen = new byte[4];
            byte[] trlChecksum = new byte[2];
            int lengthByte = 0;
            int startData = 0;
            // Only a first frame carries the code and length header; a continuation frame's data
            // starts at payload index 0.
            if (!continued) {
                if (payload.length < 4) {
                    throw new IllegalArgumentException("Frame read was too small. Unable to read Type.");
                }

                System.arraycopy(payload, 0, msgType, 0, 4);
                String type = new String(msgType);
                MessageCode messageType = MessageCode.fromCode(type);
                if (messageType == MessageCode.Unknown) {
                    throw new IllegalArgumentException("Illegal Type. Code was Unknown");
                }

                if (payload.length < 8) {
                    throw new IllegalArgumentException("Frame read was too small. Unable to read LENGTH.");
                }

                System.arraycopy(payload, 4, msgLen, 0, 4);
                String slen = new String(msgLen);
                lengthByte = Integer.parseInt(slen);
                startData = 8;
            }

            int payloadSize = payload.length - startData;
            byte[] data = new byte[payloadSize];
            System.arraycopy(payload, startData, data, 0, payloadSize);
            // These two bytes are the end marker at indexEtx, not the checksum; the second byte
            // decides the frame type.
            System.arraycopy(rawBuffer, indexEtx, trlChecksum, 0, 2);
            FrameType frameType;
            // An ETB frame is MultipartBody even when it is the first frame, so parse never yields
            // MultipartHead. With ETX, a frame that follows earlier ones is MultipartEnd.
            if (trlChecksum[1] == ControlCode.ETB.getValue()) {
                frameType = FrameType.MultipartBody;
            } else if (continued) {
                frameType = FrameType.MultipartEnd;
            } else {
                frameType = FrameType.SingleFrame;
            }

            String stringType = new String(msgType);
            // For a continuation frame, msgType is still four zero bytes, which no code matches,
            // so its messageCode is Unknown.
            MessageCode messageCode = MessageCode.fromCode(stringType);
            return new PupFrame(messageCode, lengthByte, frameType, data);
        }
    }

    static enum FrameType {
        SingleFrame,
        MultipartHead,
        MultipartBody,
        MultipartEnd;

        private FrameType() {
        }
    }

    static enum ControlCode {
        STX(2),
        ETX(3),
        EOT(4),
        ENQ(5),
        ACK(6),
        DLE(16),
        NAK(21),
        ETB(23),
        REQ(48),
        RES(49);

        private final int value;
        public static final byte[] ackSequence = new byte[]{DLE.getValue(), ACK.getValue()};
        public static final byte[] nakSequence = new byte[]{DLE.getValue(), NAK.getValue()};
        public static final byte[] eotSequence = new byte[]{DLE.getValue(), EOT.getValue()};
        public static final byte[] stxSequence = new byte[]{DLE.getValue(), STX.getValue()};
        public static final byte[] etxSequence = new byte[]{DLE.getValue(), ETX.getValue()};
        public static final byte[] etbSequence = new byte[]{DLE.getValue(), ETB.getValue()};

        private ControlCode(int value) {
            this.value = value;
        }

        public byte getValue() {
            return (byte)this.value;
        }
    }

    static enum MessageCode {
        InitializePinpadOutput("2000"),
        InitializePinpadInput("2010"),
        IdleStatusOutput("2001"),
        IdleStatusInput("2011"),
        RequestCardReadOutput("1000"),
        RequestCardReadInput("1010"),
        CardReadMagstripeInput("0010"),
        CardReadMagstripeOutput("0020"),
        CardReadEMVInput("0100"),
        CardReadEMVOutput("0110"),
        EMVTransactionResultInput("0101"),
        EMVTransactionResultOutput("0111"),
        CardReadEMVOfflineInput("0102"),
        CardReadEMVOfflineOutput("0112"),
        CardReadManualInput("0200"),
        CardReadManualOutput("0210"),
        RequestPINOnlineOutput("0050"),
        RequestPINOnlineInput("0060"),
        ConfirmTransactionResultOutput("0070"),
        ConfirmTransactionResultInput("0080"),
        RequestSignatureOutput("0030"),
        RequestSignatureInput("0040"),
        RequestTrack2ReadOutput("1001"),
        RequestTrack2ReadInput("1011"),
        CardReadTrack2Input("0300"),
        CardReadTrack2Output("0310"),
        RequestDCCCurrencySelectionOutput("1002"),
        RequestDCCCurrencySelectionInput("1012"),
        UpdateParametersOutput("3000"),
        UpdateParametersInput("3010"),
        RequestTDESKeysLoadOutput("2002"),
        RequestTDESKeysLoadInput("2012"),
        LoadTDESKeysOutput("2003"),
        LoadTDESKeysInput("2013"),
        UpdateLogoOutput("4900"),
        UpdateLogoInput("4910"),
        UpdateSoftwareOutput("4001"),
        UpdateSoftwareInput("4011"),
        UpdateSoftwareDataOutput("4002"),
        UpdateSoftwareDataInput("4012"),
        UpdateSoftwareFinalizeOutput("4003"),
        UpdateSoftwareFinalizeInput("4013"),
        CardPositionCommunicationInput("6002"),
        CardPositionCommunicationOutput("6012"),
        Unknown("");

        /**
         * Filled by the static block below from every constant, including Unknown under the empty
         * string.
         */
        private static final Map<String, MessageCode> codesByValue = new HashMap();
        private final String code;


        public static MessageCode fromCode(String code) {
            MessageCode messageCode = codesByValue.get(code);
            // Any unlisted code, null included, maps to Unknown rather than null.
            return messageCode == null ? Unknown : messageCode;
        }

        private MessageCode(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return this.code;
        }

        public byte[] getBytes() {
            return this.code.getBytes();
        }

        static {
            MessageCode[] allCodes = values();
            int count = allCodes.length;

            for(int index = 0; index < count; ++index) {
                MessageCode messageCode = allCodes[index];
                codesByValue.put(messageCode.code, messageCode);
            }

        }
    }
}
