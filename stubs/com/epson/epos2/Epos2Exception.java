// Stand-in for the Epson ePOS2 printer SDK (a device library, not served on Maven Central): the error
// a Printer call throws, with its error status.
package com.epson.epos2;

public class Epos2Exception extends Exception {
    public static final int ERR_PARAM = 1;
    public static final int ERR_CONNECT = 2;
    public static final int ERR_ILLEGAL = 5;
    public static final int ERR_PROCESSING = 6;
    public static final int ERR_DISCONNECT = 10;

    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("Epos2 error " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public Epos2Exception(int errorStatus, Throwable cause) {
        super("Epos2 error " + errorStatus, cause);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
