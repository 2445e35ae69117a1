/*
 * Sends OutputMessage frames over a DeviceChannel and assembles incoming frames into
 * PupInputMessage objects for a PupListener. send splits a request into blockSize frames on
 * outgoingFrames, and the worker writes them one per pass. When the request awaits a reply, the
 * worker holds back after each frame until an ACK, a NAK or a frame arrives. NAKs resend the
 * current frame up to twice, and a missed final reply resends the whole pendingRequest up to
 * twice, before the listener hears of the failure. send accepts nothing until start has succeeded.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.helper.ByteUtils;
import com.lanranex.ecoa10.helper.DeviceChannel;
import com.lanranex.ecoa10.helper.Log2;
import com.lanranex.ecoa10.helper.TimerManager;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

/**
 * Framed link transport. One worker thread alternates between reading from the link and writing
 * the next queued frame, and frameSequencer timeouts drive resends and give-ups. Timeout callbacks
 * are queued and handled by the worker, so only the worker touches the state fields.
 */
final class PupTransport implements TimerManager.TimeoutListener {
    /**
     * Timer length for the confirmation of a non-final frame, in TimerManager's units.
     */
    public final int partialConfirmLimit = 5;
    /**
     * While this is true, sendNextFrame writes nothing. It is set after each frame of a request
     * that awaits a reply. It is cleared by an ACK, a NAK under the retry limit, a received frame
     * or a timeout resend.
     */
    private boolean awaitingConfirmation;
    /**
     * Serves both as the frame size for toFrames and as the size of each read.
     */
    private int blockSize = 1024;
    DeviceChannel link;
    /**
     * Copy of the last request sent, kept for whole-message resends after a DEVICE_MESSAGING
     * timeout.
     */
    private OutputMessage pendingRequest;
    private Queue<PupFrame> outgoingFrames = new ConcurrentLinkedQueue();
    private Queue<PupFrame> receivedFrames = new ConcurrentLinkedQueue();
    /**
     * Accumulates bytes across reads until a whole frame, from DLE STX through its checksum, is
     * present.
     */
    private ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream(10240);
    /**
     * The frame last polled from outgoingFrames, written again on a NAK retry.
     */
    private PupFrame currentFrame;
    private Thread workerThread;
    private volatile boolean running;
    private Semaphore stopSemaphore;
    private PupListener listener;
    /**
     * NAKs received for the current frame; the third one gives up.
     */
    private int retryCount;
    /**
     * DEVICE_MESSAGING timeouts for the current request; the third one gives up.
     */
    private int deviceMessageCount;
    /**
     * Timer length for the reply after the last frame of a request that awaits one.
     */
    public final int finalConfirmLimit = 20;
    public final int maxFrameCount = 200;
    private TimerManager frameSequencer;
    private final Queue<String> pendingTimeouts = new ConcurrentLinkedQueue();

    public PupTransport(DeviceChannel link, PupListener listener) {
        this.link = link;
        this.listener = listener;
        this.frameSequencer = new TimerManager(this);
        this.reset();
    }

    public boolean start() {
        if (!this.link.connect()) return false;
        this.ensureWorkerRunning();
        return true;
    }

    public void stop() {
        this.stopWorker();
        this.link.disconnect();
    }

    public boolean send(OutputMessage outBuf) {
        if (this.running) {
            this.pendingRequest = outBuf.copy();
            // pendingRequest is set before the frames are queued, because sendNextFrame reads it
            // for each frame.
            return this.outgoingFrames.addAll(outBuf.toFrames(this.blockSize));
        }
        // With no worker running, the failure is reported on the caller's thread.
        this.listener.onSendFailed();
        return false;
    }

    private void reset() {
        this.outgoingFrames.clear();
        this.receivedFrames.clear();
        this.awaitingConfirmation = false;
        this.frameSequencer.cancelAll();
        this.retryCount = 0;
        this.deviceMessageCount = 0;
        this.currentFrame = null;
        this.pendingRequest = null;
        this.receiveBuffer.reset();
        this.pendingTimeouts.clear();
    }

    private void stopWorker() {
        if (this.workerThread != null && this.workerThread.isAlive()) {
            this.running = false;
            // Blocks until the worker leaves its loop and releases the semaphore. A worker that is
            // not alive is skipped, since no release would come.
            this.stopSemaphore.acquireUninterruptibly();
        }
    }

    private void ensureWorkerRunning() {
        // A new thread is needed after termination, because a Java thread cannot be started twice.
        // createWorker also resets all queued state.
        if (this.workerThread == null || this.workerThread.getState() == Thread.State.TERMINATED) {
            this.workerThread = this.createWorker();
        }

        if (!this.workerThread.isAlive()) {
            this.workerThread.start();
        }

    }

    private Thread createWorker() {
        this.reset();
        this.running = true;
        // A fresh semaphore with no permits is made for each worker, and it is released once when
        // that worker's loop ends.
        this.stopSemaphore = new Semaphore(0, true);
        return new Thread(new Runnable() {
            @Override
            public void run() {
                while(PupTransport.this.running) {
                    try {
                        String timeoutId;
                        while ((timeoutId = PupTransport.this.pendingTimeouts.poll()) != null) {
                            // Timeouts are handled first, so their resets and resends take effect
                            // before this pass reads or writes.
                            PupTransport.this.handleTimeout(timeoutId);
                        }
                        PupTransport.this.receiveFrames();
                        PupTransport.this.sendNextFrame();
                    } catch (Exception ignored) {
                    }
                }

                PupTransport.this.running = false;
                PupTransport.this.stopSemaphore.release();
            }
        });
    }

    private void sendNextFrame() {
        // At most one frame per pass, and none while a confirmation is awaited. While retryCount >
        // 0 the frame polled earlier is written again instead of taking a new one, and, once the
        // queue is empty, only for a request that awaits a reply.
        if (!this.awaitingConfirmation && (this.outgoingFrames.isEmpty() == false || this.retryCount > 0 && this.currentFrame != null && this.pendingRequest.awaitsReply)) {
            try {
                // on a retry the previously polled frame is sent again
                if (this.retryCount == 0) {
                    this.currentFrame = this.outgoingFrames.poll();
                }

                byte[] frameBytes = this.currentFrame.toBytes();
                this.link.write(frameBytes);
                if (this.pendingRequest.awaitsReply) {
                    this.awaitingConfirmation = true;
                }

                if (this.outgoingFrames.isEmpty()) {
                    if (this.pendingRequest.awaitsReply) {
                        this.frameSequencer.scheduleTimer(TransportSignal.DEVICE_MESSAGING.name(), this.finalConfirmLimit);
                    }

                    // Reported only on a first attempt. A NAK resend of the last frame, or a
                    // timeout resend of the whole message, finds a nonzero counter and stays
                    // silent.
                    if (this.deviceMessageCount == 0 && this.retryCount == 0) {
                        this.listener.onSendComplete();
                    }
                } else {
                    this.frameSequencer.scheduleTimer(TransportSignal.DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION.name(), this.partialConfirmLimit);
                }
            } catch (IOException e) {
                Log2.debug("IOException: " + e.getMessage());
                // Clearing running ends the worker loop after this pass.
                this.running = false;
                this.listener.onConnectionLost();
            } catch (Exception e) {
                Log2.debug(e.getMessage());
            }

        }
    }

    private void receiveFrames() {
        try {
            byte[] readBytes = new byte[this.blockSize];
            int received = this.link.read(readBytes);
            if (received <= 0) return;
            this.receiveBuffer.write(readBytes, 0, received);
            byte[] receivedFramesArray = this.receiveBuffer.toByteArray();
            int totalFramesReceived = receivedFramesArray.length;
            int indexOfStx = ByteUtils.indexOfBytes(receivedFramesArray, totalFramesReceived, PupFrame.ControlCode.stxSequence);
            if (indexOfStx >= 0) {
                // a frame ends with DLE ETX or DLE ETB followed by a two-byte checksum
                int indexOfEndMsg = ByteUtils.indexOfBytes(receivedFramesArray, totalFramesReceived, PupFrame.ControlCode.etxSequence);
                // ETX is searched for first, and ETB only when no ETX is found. Without either,
                // the bytes stay buffered for a later read.
                if (indexOfEndMsg <= 0) {
                    indexOfEndMsg = ByteUtils.indexOfBytes(receivedFramesArray, totalFramesReceived, PupFrame.ControlCode.etbSequence);
                    if (indexOfEndMsg <= 0) return;
                }

                indexOfEndMsg += 2;
                // Example: DLE STX at 0 and a DLE ETX found at 14 give indexOfEndMsg 16 and a
                // frame end of 18. Nothing is parsed until 18 bytes are buffered.
                int genuineFrameEnd = indexOfEndMsg + 2;
                if (genuineFrameEnd <= totalFramesReceived) {
                    int genuineFrameLen = totalFramesReceived - indexOfStx - (totalFramesReceived - genuineFrameEnd);
                    byte[] genuineFrame = ByteUtils.copyRange(receivedFramesArray, indexOfStx, genuineFrameLen);
                    if (this.isChecksumValid(genuineFrame, genuineFrameLen)) {
                        // A frame that arrives while earlier frames are held is parsed as a
                        // continuation, without the code and length header.
                        PupFrame frame = PupFrame.parse(genuineFrame, genuineFrameLen, this.receivedFrames.isEmpty()==false);
                        this.receivedFrames.add(frame);
                        if (frame.isComplete()) {
                            this.frameSequencer.cancelTimer(TransportSignal.DEVICE_MESSAGING.name());
                            // inputMessage is null when the frames form no known input message,
                            // and the listener is still called with it.
                            PupInputMessage inputMessage = PupInputMessage.fromQueue(this.receivedFrames);
                            // fromQueue has already drained receivedFrames; reset also cancels the
                            // partial-confirmation timer. It runs before the listener hears of the
                            // message, so a request the listener sends at once is not cleared.
                            this.reset();
                            this.listener.onInputMessage(inputMessage);
                        }
                    }

                    // Runs whether or not the checksum matched. A bad frame, and any bytes after
                    // the frame end, are dropped, and the sender is unblocked either way.
                    this.receiveBuffer.reset();
                    this.awaitingConfirmation = false;
                }
            } else {
                // ACK and NAK are looked for in this read's bytes only, not in the buffer.
                int indexOfAck = ByteUtils.indexOfBytes(readBytes, received, PupFrame.ControlCode.ackSequence);
                if (indexOfAck >= 0) {
                    this.receiveBuffer.reset();
                    this.frameSequencer.cancelTimer(TransportSignal.DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION.name());
                    // A confirmed frame clears the NAK count, so the next pass polls a new frame.
                    this.retryCount = 0;
                    this.awaitingConfirmation = false;
                } else {
                    int indexOfNak = ByteUtils.indexOfBytes(readBytes, received, PupFrame.ControlCode.nakSequence);
                    if (indexOfNak >= 0) {
                        this.frameSequencer.cancelTimer(TransportSignal.DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION.name());
                        ++this.retryCount;
                        // Example: the first and second NAK each resend currentFrame; the third
                        // resets the transport and reports onSendFailed.
                        if (this.retryCount < 3) {
                            this.awaitingConfirmation = false;
                        } else {
                            this.reset();
                            this.listener.onSendFailed();
                        }
                    } else {
                        int indexOfDle = ByteUtils.indexOfByte(readBytes, received, PupFrame.ControlCode.DLE.getValue());
                        // A read whose first DLE is its last byte stays buffered, because a DLE
                        // STX split across reads is still found through the buffer. Any other
                        // unrecognised bytes are dropped.
                        if (indexOfDle != received - 1) {
                            this.receiveBuffer.reset();
                            this.awaitingConfirmation = false;
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log2.debug("IOException: " + e.getMessage());
            this.running = false;
            this.listener.onConnectionLost();
        } catch (Exception ignored) {
            // Parse errors such as a bad header discard the buffered bytes but leave
            // awaitingConfirmation unchanged.
            this.receiveBuffer.reset();
        }
    }

    private boolean isChecksumValid(byte[] genuineFrame, int genuineFrameLen) {
        byte[] receivedChecksum = new byte[2];
        int checksumIndex = genuineFrameLen - 2;
        // Uses the same offset and length that encode passes, excluding the checksum itself. For
        // an 18-byte frame, the checksum is bytes 16 and 17 and the length is 16.
        int contentLength = genuineFrameLen - 2;
        System.arraycopy(genuineFrame, checksumIndex, receivedChecksum, 0, 2);
        return com.lanranex.ecoa10.message.Crc16.verifyCrc(genuineFrame, 2, contentLength, receivedChecksum);
    }

    @Override
    public void onTimeout(String id) {
        // Handled on the worker thread, which owns the transport state.
        this.pendingTimeouts.add(id);
    }

    private void handleTimeout(String id) {
        // Ids come only from TransportSignal names scheduled in this class. valueOf throws on
        // anything else, and the worker loop catches the exception.
        TransportSignal signal = TransportSignal.valueOf(id);
        switch (signal) {
            case DEVICE_MESSAGING:
                ++this.deviceMessageCount;
                if (this.deviceMessageCount < 3) {
                    this.awaitingConfirmation = false;
                    // Re-queues every frame of the stored request. deviceMessageCount stays
                    // nonzero, so onSendComplete is not reported again.
                    this.send(this.pendingRequest);
                } else {
                    this.reset();
                    this.listener.onTransportSignal(TransportSignal.DEVICE_MESSAGING);
                }
                break;
            case DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION:
                // A missed confirmation of a non-final frame gives up at once, with no retry.
                this.reset();
                this.listener.onTransportSignal(TransportSignal.DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION);
        }

    }

    public void setBlockSize(int blockSize) {
        // Takes effect on the next read and the next send.
        this.blockSize = blockSize;
    }

    public static enum TransportSignal {
        DEVICE_MESSAGING,
        DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION;

        private TransportSignal() {
        }
    }
}
