// Stand-in for the Epson ePOS2 printer SDK (a device library, not served on Maven Central): told on
// another thread when the data of Printer.sendData has gone to the printer (code 0) or failed.
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
