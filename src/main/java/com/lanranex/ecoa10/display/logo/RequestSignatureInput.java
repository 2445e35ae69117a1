/*
 * Decodes a signature capture reply: a status code and a four-digit length, then, when a signature
 * was captured, a two-character format and hex-encoded image bytes.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.helper.ByteUtils;

final class RequestSignatureInput extends PupInputMessage {
    SignatureStatus status = SignatureStatus.NO_SIGNATURE_DIGITALIZED;
    String format = "";
    int dataLength = 0;
    byte[] signatureData = null;

    public RequestSignatureInput(byte[] inputData) {
        super(inputData);
        messageCode = PupFrame.MessageCode.RequestSignatureInput;
        parse();
    }

    @Override
    protected void parse() {
        int i = 0;
        String code = new String(data, i, 4);
        // Unknown codes keep the NO_SIGNATURE_DIGITALIZED default.
        switch (code) {
            case "0000":
                status = SignatureStatus.NO_SIGNATURE_DIGITALIZED;
                break;
            case "0001":
                status = SignatureStatus.SIGNATURE_DIGITALIZED;
                break;
        }
        i += 4;
        dataLength = Integer.parseInt(new String(data, i, 4));
        // dataLength includes the two format characters, so the hex payload is dataLength - 2
        // characters long; e.g. 0010 gives 8 hex characters, which hexToBytes decodes.
        if (status == SignatureStatus.SIGNATURE_DIGITALIZED && dataLength > 0) {
            i += 4;
            format = new String(data, i, 2);
            i += 2;
            signatureData = ByteUtils.hexToBytes(new String(data, i, dataLength - 2));
        }
    }

    public enum SignatureStatus {
        NO_SIGNATURE_DIGITALIZED,
        SIGNATURE_DIGITALIZED;
    }
}
