/*
 * Base class for messages built from received frames. fromQueue drains a queue of frames into one
 * byte array, create picks a subclass from the first frame's message code, and each subclass
 * decodes the bytes in parse. PupTransport calls fromQueue once a frame completes a message and
 * passes the result, which may be null, to its listener.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.helper.Log2;
import java.io.ByteArrayOutputStream;
import java.util.Queue;

public abstract class PupInputMessage implements Cloneable {
    protected PupFrame.MessageCode messageCode;
    protected byte[] data;

    protected PupInputMessage(byte[] data) {
        this.data = data;
    }

    public static PupInputMessage fromQueue(Queue<PupFrame> queue) {
        try {
            PupFrame frame = null;
            PupFrame.MessageCode messageType = null;
            ByteArrayOutputStream dataBytes = new ByteArrayOutputStream();

            // the message type is taken from the first frame, the data of all frames is concatenated
            while((frame = queue.poll()) != null) {
                if (messageType == null) {
                    messageType = frame.messageCode;
                }
                dataBytes.write(frame.data);
            }
            // With an empty queue, messageType stays null and switching on it throws
            // NullPointerException, which the catch turns into null. Exceptions thrown by a
            // subclass constructor end the same way.
            return create(messageType, dataBytes.toByteArray());

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Only the input codes listed here map to a message class. Unknown and every output code fall
     * to the default branch and yield null.
     */
    private static PupInputMessage create(PupFrame.MessageCode messageType, byte[] data) {
         switch (messageType) {
             case InitializePinpadInput:
                 return new TransactionInfo(data);
             case IdleStatusInput:
                 return new IdleStatusInput(data);
             case RequestCardReadInput:
                 return new RequestCardReadInput(data);
             case RequestTrack2ReadInput:
                 return new RequestTrack2ReadInput(data);
             case CardReadMagstripeInput:
                 return new MagstripeCardReadInput(data);
             case CardReadManualInput:
                 return new ManualCardReadInput(data);
             case CardReadEMVInput:
                 return new EmvCardReadInput(data);
             case CardReadEMVOfflineInput:
                 return new CardReadEmvOfflineMessage(data);
             case CardReadTrack2Input:
                 return new Track2CardReadInput(data);
             case RequestDCCCurrencySelectionInput:
                 return new RequestDCCCurrencySelectionInput(data);
             case EMVTransactionResultInput:
                 return new EmvResult(data);
             case RequestPINOnlineInput:
                 return new RequestPINOnlineInput(data);
             case ConfirmTransactionResultInput:
                 return new ConfirmTransactionResultInput(data);
             case RequestSignatureInput:
                 return new RequestSignatureInput(data);
             case UpdateParametersInput:
                 return new UpdateParametersInput(data);
             case RequestTDESKeysLoadInput:
                 return new RequestTDESKeysLoadInput(data);
             case LoadTDESKeysInput:
                 return new LoadTDESKeysInput(data);
             case UpdateLogoInput:
                 return new UpdateLogoInput(data);
             case UpdateSoftwareInput:
                 return new UpdateSoftwareInput(data);
             case UpdateSoftwareDataInput:
                 return new UpdateSoftwareDataInput(data);
             case UpdateSoftwareFinalizeInput:
                 return new UpdateSoftwareFinalizeInput(data);
             default:
                 Log2.debug("Unknown PUP Input Frame Received!");
                 return null;
         }
    }

    protected abstract void parse();

    /**
     * A shallow field copy through Object.clone, so the copy shares the data array.
     */
    protected PupInputMessage copy() {
        try {
            return (PupInputMessage)super.clone();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // Yields the code, the data length as four digits, then the data; 57 bytes of message 0102
        // start "01020057". Requires both messageCode and data to be set.
        String s = this.messageCode.toString() + String.format("%04d", this.data.length);
        s = s + new String(this.data);
        return s;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Delegates to copy, whose super.clone call reaches Object.clone rather than this method,
        // so there is no recursion.
        return this.copy();
    }
}
