/*
 * Marker response typed LOCK, with no data of its own.
 */
package com.lanranex.ecoa10.update;

public class LockResponse extends UpdateResponse {
    public LockResponse() {
        type = ResponseType.LOCK;
    }
}
