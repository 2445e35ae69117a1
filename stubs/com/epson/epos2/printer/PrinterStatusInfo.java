// Stand-in for the Epson ePOS2 printer SDK (a device library, not served on Maven Central): the
// printer status handed to ReceiveListener.onPtrReceive; the code reads none of it.
package com.epson.epos2.printer;

public class PrinterStatusInfo {
}
