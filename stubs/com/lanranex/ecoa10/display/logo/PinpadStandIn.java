/*
 * Stand-in for the card pinpad (the "Local Device" 127.0.0.1:5556 of FrmSelecDispositivo): a
 * loopback TCP server speaking the SDK's PUP protocol with the SDK's own PupFrame and Crc16. It
 * answers 2000 (device data), 2001 (idle), 1000 (sale card read: 1010 then a card read), 1001
 * (track 2 read: 1011 then a 0300 read), 0110 (host answer: 0101 EMV result), 0070 (0080) and,
 * after an update-host run, 3000 (3010 parameters loaded) and 4900 (4910 logo stored).
 * The card it "reads" (PAN, EMV chip or magstripe) and whether the card declines are its input.
 * It lives in the SDK's package only because PupFrame is package-private.
 * Start: java -cp <classes> com.lanranex.ecoa10.display.logo.PinpadStandIn 5556 [pan] [decline] [track2]
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.helper.ByteUtils;
import com.lanranex.ecoa10.message.Crc16;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class PinpadStandIn implements Closeable {
    private static final byte DLE = 0x10, STX = 0x02, ETX = 0x03, ETB = 0x17, ACK = 0x06;

    /** Card presented at the next read. */
    public volatile String cardPan = "4111111111111111";
    /** The card refuses the operation (answers DENIED to 0110 even after a host approval). */
    public volatile boolean cardDeclines = false;
    /** Sales are read as EMV chip (0100); false reads the magstripe track 2 (0300). */
    public volatile boolean chip = true;
    /** Manufacturer (2), model (2) and serial (7). */
    public volatile String pinpadId = "92010004711";

    private ServerSocket server;
    private Thread thread;
    private boolean initialized;
    private String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private int amount;
    private int atc;

    /** Starts listening on 127.0.0.1:port (0 = any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        serve(socket.getInputStream(), socket.getOutputStream());
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "PinpadStandIn");
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    @Override
    public void close() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
    }

    /** Reads frames until the link closes; a message is answered once its last frame arrives. */
    private void serve(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        PupFrame.MessageCode code = null;
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            pending.write(chunk, 0, n);
            byte[] raw;
            while ((raw = takeFrame(pending)) != null) {
                PupFrame frame = PupFrame.parse(raw, raw.length, code != null);
                if (code == null) code = frame.messageCode;
                message.write(frame.data);
                if (!frame.isComplete()) {
                    out.write(new byte[]{DLE, ACK});
                    continue;
                }
                answer(code, new String(message.toByteArray(), "ISO-8859-1"), out);
                code = null;
                message.reset();
            }
        }
    }

    /** Removes and returns the first whole frame with a valid checksum from buf (DLE pairs skipped). */
    private static byte[] takeFrame(ByteArrayOutputStream buf) {
        byte[] b = buf.toByteArray();
        for (int start = 0; start + 1 < b.length; start++) {
            if (b[start] != DLE || b[start + 1] != STX) continue;
            for (int i = start + 2; i + 1 < b.length; i++) {
                if (b[i] != DLE) continue;
                if (b[++i] == DLE) continue;
                if (b[i] != ETX && b[i] != ETB) break;
                if (i + 3 > b.length) return null;
                byte[] frame = ByteUtils.copyRange(b, start, i + 3 - start);
                buf.reset();
                buf.write(b, i + 3, b.length - i - 3);
                byte[] crc = {frame[frame.length - 2], frame[frame.length - 1]};
                return Crc16.verifyCrc(frame, 2, frame.length - 2, crc) ? frame : takeFrame(buf);
            }
            return null;
        }
        return null;
    }

    private void answer(PupFrame.MessageCode code, String data, OutputStream out) throws IOException {
        switch (code) {
            case InitializePinpadOutput:
                // sequence 4, terminal 4, yyyyMMddHHmmss: the pinpad takes its date from the terminal
                if (data.length() >= 16) date = data.substring(8, 16);
                initialized = true;
                send(out, PupFrame.MessageCode.InitializePinpadInput, pinpadId + date + "001" + "001" + "001"
                        + "ES" + "EU" + "0000" + "00000000" + "0001" + "01" + "02"
                        + tag("01", "STANDIN") + tag("02", "1.00") + "0");
                break;
            case IdleStatusOutput:
                send(out, PupFrame.MessageCode.IdleStatusInput, initialized ? "0001" : "0000");
                break;
            case RequestCardReadOutput:
                amount = Integer.parseInt(data.substring(0, 10));
                String status = !initialized ? "0003" : amount <= 0 ? "0002" : "0000";
                send(out, PupFrame.MessageCode.RequestCardReadInput, status);
                if (status.equals("0000")) presentCard(out, chip);
                break;
            case RequestTrack2ReadOutput:
                send(out, PupFrame.MessageCode.RequestTrack2ReadInput, initialized ? "0000" : "0003");
                if (initialized) presentCard(out, false);
                break;
            case CardReadEMVOutput:
                // length 4, TLV of the host answer (8A = authorization response code), result 4
                int length = Integer.parseInt(data.substring(0, 4));
                String tlv = data.substring(4, 4 + length);
                String arc = ByteUtils.hexToAscii(tlvValue(tlv, "8A"));
                String verdict = data.substring(4 + length);
                boolean hostApproved = (verdict.startsWith("0003") || verdict.startsWith("0004")) && arc.equals("00");
                boolean accepted = hostApproved && !cardDeclines;
                String tags = emvTags(accepted ? "40" : "00");
                String result = "00" + "1" + "2" + String.format("%04d", tags.length()) + tags
                        + (accepted ? "0000" : "0004") + pad(accepted ? "OPERACION ACEPTADA" : "OPERACION DENEGADA", 30);
                if (accepted) result += tags.substring(tags.indexOf("9F2608") + 6).substring(0, 6);
                send(out, PupFrame.MessageCode.EMVTransactionResultInput, result);
                break;
            case ConfirmTransactionResultOutput:
                send(out, PupFrame.MessageCode.ConfirmTransactionResultInput, "0000");
                break;
            case UpdateParametersOutput:
                send(out, PupFrame.MessageCode.UpdateParametersInput, "0001");  // EMV parameters loaded
                break;
            case UpdateLogoOutput:
                send(out, PupFrame.MessageCode.UpdateLogoInput, "00");  // logo stored
                break;
            default:
                // 0111, 0310, 0020, 0210 are notices that take no answer
                break;
        }
    }

    /** The card read the customer makes after the terminal asked for it. */
    private void presentCard(OutputStream out, boolean emv) throws IOException {
        try {
            Thread.sleep(500);  // a separate arrival: PupTransport drops bytes that follow a frame in the same read
        } catch (InterruptedException e) {
            return;
        }
        String pan = cardPan;
        atc++;
        if (emv) {
            String tags = emvTags("80");
            send(out, PupFrame.MessageCode.CardReadEMVInput, "0" + String.format("%02d", pan.length()) + pan + "978"
                    + "1" + "0" + String.format("%04d", tags.length()) + tags + "0000" + pad("COMERCIO STANDIN", 30)
                    + String.format("%06d", amount % 1000000) + pad(pan, 16).substring(0, 16) + "01" + "1" + "20");
        } else {
            String track1 = "B" + pan + "^STANDIN/TARJETA^2812201";
            String track2 = pan + "=2812201000000";
            send(out, PupFrame.MessageCode.CardReadTrack2Input, "0000" + String.format("%02d", track1.length()) + track1
                    + "201" + "0" + "0" + String.format("%04d", track2.length()) + track2 + "      ");
        }
    }

    /** The chip's data objects; cid 80 = ARQC (asks the host), 40 = TC (approves), 00 = AAC (declines). */
    private String emvTags(String cid) {
        String pan = cardPan;
        String cryptogram = String.format("%08X%08X", (pan + amount).hashCode(), (cid + atc + pan).hashCode());
        String label = ByteUtils.toHexString("VISA CREDITO".getBytes());
        return "4F07A0000000031010" + "500C" + label + "5F340101" + "82021980" + "95050000008000"
                + "9A03" + date.substring(2) + "9C0100" + "9F0206" + String.format("%012d", amount)
                + "5F2A020978" + "9F1A020724" + "9F100706010A03A00000" + "9F2608" + cryptogram + "9F2701" + cid
                + "9F3303E0F0C8" + "9F3403420300" + "9F3602" + String.format("%04X", atc & 0xFFFF)
                + "9F3704" + String.format("%08X", pan.hashCode() ^ atc) + "5F2403281231" + "8407A0000000031010";
    }

    /** Value of a tag in a hex TLV string (tags 9Fxx/5Fxx take two bytes), "" when absent. */
    private static String tlvValue(String tlv, String wanted) {
        int i = 0;
        while (i + 4 <= tlv.length()) {
            String tag = tlv.substring(i, i + 2);
            i += 2;
            if (tag.equals("9F") || tag.equals("5F")) {
                tag += tlv.substring(i, i + 2);
                i += 2;
            }
            int length = Integer.parseInt(tlv.substring(i, i + 2), 16) * 2;
            i += 2;
            if (tag.equals(wanted)) return tlv.substring(i, Math.min(i + length, tlv.length()));
            i += length;
        }
        return "";
    }

    private static String tag(String id, String value) {
        return id + String.format("%03d", value.length()) + value;
    }

    private static String pad(String text, int width) {
        StringBuilder s = new StringBuilder(text);
        while (s.length() < width) s.append(' ');
        return s.substring(0, width);
    }

    private static void send(OutputStream out, PupFrame.MessageCode code, String payload) throws IOException {
        byte[] data = payload.getBytes("ISO-8859-1");
        out.write(new PupFrame(code, data.length, PupFrame.FrameType.SingleFrame, data).toBytes());
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        PinpadStandIn pinpad = new PinpadStandIn();
        if (args.length > 1) pinpad.cardPan = args[1];
        if (args.length > 2) pinpad.cardDeclines = Boolean.parseBoolean(args[2]);
        if (args.length > 3) pinpad.chip = !Boolean.parseBoolean(args[3]);
        int port = pinpad.start(args.length > 0 ? Integer.parseInt(args[0]) : 5556);
        System.out.println("Pinpad stand-in on 127.0.0.1:" + port + ", card " + pinpad.cardPan);
        pinpad.thread.join();
    }
}
