/*
 * Callbacks PupTransport uses to report received messages, send outcomes, timeouts and a lost
 * connection.
 */
package com.lanranex.ecoa10.display.logo;

import java.util.EventListener;

interface PupListener extends EventListener {
    void onTransportSignal(PupTransport.TransportSignal signal);

    void onInputMessage(PupInputMessage inBuf);

    void onSendComplete();

    void onSendFailed();

    void onConnectionLost();
}
