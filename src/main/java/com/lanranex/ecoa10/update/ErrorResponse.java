/*
 * Error result typed ERROR; code and message are public fields that start null and are filled
 * through the setters.
 */
package com.lanranex.ecoa10.update;

public class ErrorResponse extends UpdateResponse {

    public ErrorResponse() {
        type = ResponseType.ERROR;
        code = null;
        message = null;
    }

    public String code;
    public String message;

    public void setCode(String value) {
        code = value;
    }

    public void setMessage(String value) {
        message = value;
    }
}
