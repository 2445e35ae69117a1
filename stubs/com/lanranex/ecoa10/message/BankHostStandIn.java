/*
 * Stand-in for the bank ("DELCO") authorization host that HostTransaction dials
 * (DELCO_HOST_IP1/DELCO_HOST_PORT): a loopback TCP server reading the request frame MessageWriter
 * writes (STX, int32 length, LZW body, ETX, CRC-16), answering ACK, waiting for the echoed ACK,
 * then sending one response frame, written with the SDK's own MessageWriter, whose records are
 * those MessageParser reads into ResponseMessage. Rule: an amount ending in 99 cents is denied
 * (insufficient funds), anything else is approved with a fresh operation number and an
 * authorization code computed from the request; the reply carries the request's amount and the
 * masked PAN of the card read the request holds (or of its card number / track 1 field). Reversals are approved.
 * It lives in the SDK's package only because MessageWriter and LzwCodec are package-private.
 * Start: java -cp <classes> com.lanranex.ecoa10.message.BankHostStandIn 6011
 */
package com.lanranex.ecoa10.message;

import com.lanranex.ecoa10.helper.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class BankHostStandIn implements Closeable {
    private static final int ACK = 0x06, NAK = 0x15;

    private ServerSocket server;
    private Thread thread;
    private int operations;
    /** Operation number of the last approved operation, "" before any. */
    public volatile String lastOperationNumber = "";

    /** Starts listening on 127.0.0.1:port (0 = any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        socket.setSoTimeout(30000);
                        serve(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "BankHostStandIn");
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

    /** One exchange: request, ACK, echo, response (resent on NAK), final ACK. */
    private void serve(DataInputStream in, OutputStream out) throws IOException {
        byte[] body = null;
        for (int tries = 0; body == null; tries++) {
            if (tries > 3) return;
            body = readRequest(in);
            out.write(body == null ? NAK : ACK);
            out.flush();
        }
        if (in.read() != ACK) return;
        byte[] response = answer(records(body));
        for (int tries = 0; tries < 4; tries++) {
            out.write(response);
            out.flush();
            if (in.read() != NAK) return;
        }
    }

    /** The uncompressed body of a valid request frame, or null. */
    private static byte[] readRequest(DataInputStream in) throws IOException {
        if (in.read() != 0x02) return null;
        int length = in.readInt();
        if (length < 0 || length > 1 << 20) return null;
        byte[] frame = new byte[length + 8];
        frame[0] = 0x02;
        System.arraycopy(ByteUtils.intToBytes(length), 0, frame, 1, 4);
        in.readFully(frame, 5, length + 3);
        byte[] crc = {frame[length + 6], frame[length + 7]};
        if (frame[length + 5] != 0x03 || !Crc16.verifyCrc(frame, 0, length + 6, crc)) return null;
        return LzwCodec.decompress(ByteUtils.copyRange(frame, 5, length));
    }

    /** Body = total length, tag count, tags, then per element tag 2, length byte, data length 4, data. */
    private static Map<Integer, byte[]> records(byte[] body) {
        Map<Integer, byte[]> records = new HashMap<>();
        int count = ByteUtils.readInt(body, 4);
        int offset = 8 + count * 2;
        for (int i = 0; i < count && offset + 7 <= body.length; i++) {
            int tag = ByteUtils.readShort(body, offset) & 0xFFFF;
            int length = ByteUtils.readInt(body, offset + 3);
            records.put(tag, ByteUtils.copyRange(body, offset + 7, length));
            offset += 7 + length;
        }
        return records;
    }

    private synchronized byte[] answer(Map<Integer, byte[]> request) {
        byte[] header = record(request, 0xA1, 140), kind = record(request, 0xA2, 53);
        byte[] emv = record(request, 0xA9, 640), data = record(request, 0xB7, 2385), operation = record(request, 0xA5, 380);
        String amountText = text(kind, 5, 13);
        long amount = amountText.isEmpty() ? 0 : Long.parseLong(amountText);
        TransactionCodes.TransactionType2 type = TransactionCodes.TransactionType2.fromValue(kind[18] & 0xFF);
        String pan = panOf(text(data, 337, 1024));
        if (pan.isEmpty()) pan = text(data, 1, 80).replaceAll("^B|\\^.*$", "");  // the card number or track 1
        boolean approved = type == TransactionCodes.TransactionType2.REVERSAL || amount % 100 != 99;

        String number = "", authorization = "";
        if (approved) {
            operations = operations % 9999 + 1;
            number = String.format("%04d", operations);
            authorization = String.format("%06d", Math.abs((text(header, 0, 18) + pan + amount + number).hashCode()) % 1000000);
            lastOperationNumber = number;
        }
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String masked = pan.length() > 4 ? "***********".substring(0, Math.min(11, pan.length() - 4)) + pan.substring(pan.length() - 4) : pan;
        String code = approved ? "000" : "051";
        String description = approved ? "OPERACION AUTORIZADA" : "DENEGADA: SALDO INSUFICIENTE";

        MessageWriter writer = new MessageWriter();
        writer.addElement(new Fields(0x1A).text(text(header, 0, 18), 18).text(text(header, 18, 16), 16)
                .text(text(header, 34, 22), 22).text(now, 15).text(now, 15).text(ByteUtils.getTimezoneOffset(), 6)
                .flag(approved).text(code, 5));
        writer.addElement(new Fields(0x2A).text(String.format(new Locale("es", "ES"), "%.2f", amount / 100.0), 14)
                .flag(type == null ? 0 : type.getValue()).flag(approved).text(text(kind, 20, 33), 33));
        writer.addElement(new Fields(0x5A).text(operation.length > 0 ? text(operation, 0, 1) : "", 1).text("", 46)
                .text(masked, 16).text("BANCO STANDIN", 20).text(text(header, 34, 22), 27).text(authorization, 7)
                .text(number, 5).text("", 1 + 21 + 14 * 4 + 9 + 21 + 5 + 25 * 2 + 7 + 25 * 2 + 41 + 65 + 15).flag(false));
        writer.addElement(new Fields(0x9A).text(ByteUtils.toHexString((approved ? "00" : "51").getBytes()), 5)
                .text("", 65 + 257 + 511).text(text(emv, 165, 33), 33).text(text(emv, 198, 21), 21)
                .text("", 253 + 7 + 11 + 5).text(approved ? String.format("%05d", operations) : "", 6)
                .text(text(emv, 0, 3), 3).text("", 5 + 3 + 5 + 17 + 3 + 5 + 9 + 5).text(text(emv, 138, 3), 3));
        writer.addElement(new Fields(0x9F).text(code, 5).text(description, 100));
        return writer.serialize();
    }

    /** The PAN of the card read the request carries: "3" + input code + length 4 + the pinpad's payload. */
    private static String panOf(String read) {
        if (read.length() < 9) return "";
        String payload = read.substring(9);
        try {
            if (read.startsWith("30100")) return payload.substring(3, 3 + Integer.parseInt(payload.substring(1, 3)));
            if (read.startsWith("30300")) {
                int track2 = 6 + Integer.parseInt(payload.substring(4, 6)) + 5;
                String track = payload.substring(track2 + 4, track2 + 4 + Integer.parseInt(payload.substring(track2, track2 + 4)));
                return track.split("=")[0];
            }
        } catch (RuntimeException ignored) {
        }
        return "";
    }

    private static byte[] record(Map<Integer, byte[]> records, int tag, int size) {
        byte[] value = records.get(tag);
        return value != null ? value : new byte[size];
    }

    /** Fixed-width field, NUL padding trimmed. */
    private static String text(byte[] record, int offset, int width) {
        if (offset + width > record.length) return "";
        String s = new String(record, offset, width);
        int end = s.indexOf('\0');
        return (end >= 0 ? s.substring(0, end) : s).trim();
    }

    /** A response record written field by field in the layout its ParsedRecord reads. */
    private static final class Fields extends Record {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Fields(int tag) {
            super((short) tag, (byte) 1);
        }

        Fields text(String value, int width) {
            byte[] b = value.getBytes();
            int used = Math.min(b.length, width == 1 ? 1 : width - 1);  // as the records' setters accept
            bytes.write(b, 0, used);
            for (int i = used; i < width; i++) bytes.write(0);
            return this;
        }

        Fields flag(boolean value) {
            return flag(value ? 1 : 0);
        }

        Fields flag(int value) {
            bytes.write(value);
            return this;
        }

        @Override
        protected byte[] serialize() {
            return bytes.toByteArray();
        }
    }

    public static void main(String[] args) throws Exception {
        BankHostStandIn host = new BankHostStandIn();
        int port = host.start(args.length > 0 ? Integer.parseInt(args[0]) : 6011);
        System.out.println("Bank host stand-in on 127.0.0.1:" + port);
        host.thread.join();
    }
}
