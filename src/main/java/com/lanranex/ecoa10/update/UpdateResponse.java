/*
 * Base for update results; each subclass sets the public type in its constructor.
 */
package com.lanranex.ecoa10.update;

public class UpdateResponse {
    public ResponseType type;

    public enum ResponseType {
        DATETIME,
        PARAMETERS,
        SOFTWARE,
        LOCK,
        ERROR;
    }
}
