/*
 * Runs one exchange of a '#'-separated text protocol over TCP with an update server; client
 * messages start ECOTCG and server replies SRVTCG. It connects to the first reachable configured
 * host and sends a hello describing the device. Depending on the reply it returns the server time,
 * downloads a list of MD5-checked files, or repeats the hello while the server reports a lock. run
 * drives these steps as a small state machine whose state number also picks the error code on
 * failure. The socket, its streams and the current response are instance fields shared by the
 * steps, so each step relies on the ones before it.
 */
package com.lanranex.ecoa10.update;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.helper.AppConfig;
import com.lanranex.ecoa10.helper.DeviceHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UpdateClient {
    /**
     * Filled once by the constructor from configuration and tried in list order by connect.
     */
    private ArrayList<Host> hosts;
    private Device device;
    /**
     * Selects the FINANPUP or FINANEMV field of the hello.
     */
    private DeviceHandler.DisplayMode paymentType;
    /**
     * When true, the last hello field is 1 even if configuration is complete.
     */
    private boolean online;

    /**
     * Set by connect and used by the send and read helpers; the streams stay null until a
     * connection succeeds.
     */
    private Socket socket;
    DataOutputStream output;
    DataInputStream input;

    /**
     * Set by negotiate, filled by downloadFiles, and replaced by setError when run fails; this is
     * what run returns.
     */
    UpdateResponse response;

    /**
     * Hosts are read from configuration here, so configuration changes made later only take effect
     * in a new instance.
     */
    public UpdateClient(Device device, DeviceHandler.DisplayMode paymentType, boolean setupForOnlineAuth) {
        hosts = new ArrayList<>();
        socket = null;
        output = null;
        input = null;

        response = null;

        this.device = device;
        this.paymentType = paymentType;
        this.online = setupForOnlineAuth;
        loadHosts();
    }

    /**
     * States are 0 connect, 1 negotiate, 2 download and 99 finish. A break reaches state++ and
     * moves on, while a continue skips it and keeps or sets the state itself. Any false step, or
     * an exception such as a short reply or a bad number, ends the loop with state still naming
     * the failed step. Example: connect succeeds and state becomes 1; a LOCK reply keeps state 1
     * and negotiate runs again; a DATE reply then sets state 99, and finish ends the loop with
     * finishedOK true.
     */
    public UpdateResponse run() {
        // connect to host
        // negociate
        // download files (if any)
        // disconnect
        int state = 0;

        boolean finishedOK = false;
        boolean running = true;

        while (running) {

            try {

                boolean ok;

                switch (state) {
                    case 0: // connect

                        ok = connect();
                        if (ok == false) {
                            // error
                            running = false;
                            continue;
                        }
                        break;

                    case 1: // negociate
                        ok = negotiate();
                        if (ok == false) {
                            // error
                            running = false;
                            continue;
                        }

                        // now I get the type of response
                        switch (response.type) {
                            case ERROR:
                                // error
                                running = false;
                                continue;

                            case DATETIME:
                                // I have the time just finish.
                                state = 99;
                                continue;

                            // These break out of the inner switch to the outer break, so state++
                            // moves to 2.
                            case SOFTWARE:
                            case PARAMETERS:
                                // I have a list of files to download
                                break;

                            // continue skips state++, so the loop sends a new hello on the same
                            // connection right away, with no delay between attempts.
                            case LOCK:
                                // stay in this state and negotiate again
                                continue;
                        }

                        break;

                    case 2: // download files
                        ok = downloadFiles();
                        if (ok == false) {
                            // error
                            running = false;
                            continue;
                        }
                        state = 99;
                        continue;

                    case 99: // finish
                        running = false;
                        // the reply to FIN does not change the result
                        finish();
                        // Only this path sets finishedOK, so every other way out of the loop leads
                        // to setError below.
                        finishedOK = true;
                        continue;
                }

                // Reached only through a break: from state 0 after connecting and from state 1 for
                // a file list.
                state++;

            }
            catch (Exception e) {
                // error
                running = false;
            }

        } // while running

        // Runs on success and failure alike; disconnect does nothing when no socket was kept.
        disconnect();
        if (finishedOK == false) {
            // state still names the step that failed, e.g. 0 when no host accepted a connection.
            setError(state);
        }

        return response;
    }

    // ==============================================================================
    // Hosts management

    private void loadHosts() {
        // Reads up to two hosts from keys made of the UPDATE_HOST_IP name plus 1 or 2. Both hosts
        // share one port setting, with 7101 passed as its default. A blank address is skipped, and
        // a port that fails to parse drops that host through the catch.
        hosts.clear();
        // go to the configuration area and read ip addresses
        for (int i = 1; i <= 2; i++) {

            try {
                String h = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.UPDATE_HOST_IP.name() + String.valueOf(i), "");
                String p = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.UPDATE_HOST_PORT, "7101");

                if (h.length() > 0) {
                    hosts.add(new Host(h, Integer.parseInt(p)));
                }
            }
            catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Tries the hosts in list order with a five-second connect timeout each and keeps the first
     * that accepts; with no hosts configured it returns false at once.
     */
    private boolean connect() {
        Host host;
        for (int i = 0; i < hosts.size(); i++) {
            host = hosts.get(i);
            // try to connect

            try {
                socket = new Socket();
                SocketAddress address = new InetSocketAddress(host.address, host.port);
                socket.connect(address, 5000);
                input = new DataInputStream(socket.getInputStream());
                output = new DataOutputStream(socket.getOutputStream());
                return true;
            }
            catch (IOException e) {
                // error
            }
        }

        // Leaves socket null so that disconnect has nothing to close.
        socket = null;
        return false;
    }


    /**
     * Closing the socket also closes both of its streams; errors on close are ignored.
     */
    private void disconnect() {
        try {
            if (socket != null)
                socket.close();
        }
        catch (IOException e) {}
    }

    // ==============================================================================
    // Sending and receiving data

    private boolean sendMessage(String message) {
        // Encodes with the platform default charset and writes the bytes in one call; I/O errors
        // turn into a false return instead of an exception.
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The byte count comes from message.length(), so the whole message is written only
            // when every character encodes to a single byte.
            os.write(message.getBytes(), 0, message.length());
            output.write(os.toByteArray(), 0, os.size());
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the text of a single read, or an empty string when the read fails or the stream has
     * ended; callers treat that as no reply.
     */
    private String readMessage() {
        ByteArrayOutputStream is = new ByteArrayOutputStream();
        if (readInto(is)) {
            return is.toString();
        }
        return "";
    }

    /**
     * Performs one read of up to 4096 bytes, so a call returns whatever has arrived so far, not
     * necessarily a whole message. The target is reset first so it holds only this chunk. Returns
     * false at end of stream or on an I/O error.
     */
    private boolean readInto(ByteArrayOutputStream output) {
        try {
            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            bytesRead = input.read(buffer);

            if (bytesRead > 0) {
                output.reset();
                output.write(buffer, 0, bytesRead);
                return true;
            }
            return false;
        }
        catch (IOException e) {
            return false;
        }
    }

    // ==============================================================================
    // Actual tasks


    private boolean negotiate() {
        // The hello has nine #-terminated fields: ECOTCG, serial, software version, model code,
        // FINANPUP or FINANEMV, G, 0, an empty field, and 1 or 0. Example: PUP mode on an unknown
        // model with complete configuration and online false gives
        // ECOTCG#serial#version#00#FINANPUP#G#0##0#.
        String message = "ECOTCG#";

        // device serial
        message += device.getSerialNumber() + "#";

        // device version
        message += device.getSoftwareVersion() + "#";

        message += getModelCode() + "#";

        message += (paymentType == DeviceHandler.DisplayMode.PUP) ? "FINANPUP#" : "FINANEMV#";

        message += "G#";

        message += "0#";

        message += "#";

        // Sends 1 when configuration is incomplete or online auth was requested, and 0 otherwise.
        message += (AppConfig.getInstance().isConfigIncomplete() || online) ? "1#" : "0#";

        if (sendMessage(message) == false) {
            return false;
        }

        // Expects the whole reply from one read, shaped SRVTCG#code#value#; an empty reply fails
        // the startsWith check and returns false.
        String serverMessage = readMessage();
        if (serverMessage.startsWith("SRVTCG")) {

            // A reply with no field after SRVTCG makes parts[1] throw, which run treats as a
            // failed negotiation.
            String parts[] = serverMessage.split("#");
            String code = parts[1];
            switch (code) {

                case "SFTW":
                case "FILE":
                    // the next parts are the number of blocks to receive
                    response = new BlockListResponse(code.equals("SFTW") ? UpdateResponse.ResponseType.SOFTWARE : UpdateResponse.ResponseType.PARAMETERS);
                    int count = Integer.parseInt(parts[2]);

                    ((BlockListResponse)response).setCount(count);

                    return true;

                case "LOCK":
                    response = new LockResponse();
                    return true;

                case "DATE":
                    DateResponse ir = new DateResponse();
                    response = ir;

                    // Next parts are the date time
                    // FORMAT: ddMMyyHHmmss
                    try {
                        // With a two-digit year, SimpleDateFormat places the date within 80 years
                        // before and 20 years after the current time.
                        SimpleDateFormat dtf = new SimpleDateFormat("ddMMyyHHmmss");
                        ir.setDate(dtf.parse(parts[2]));
                    }
                    catch (Exception e) {
                        // error, use current date
                        ir.setDate(new Date());
                    }
                    return true;

                // Any other code fails the negotiation and leaves response as it was.
                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * For each announced file it sends OK, reads the header, sends OK again, then reads chunks
     * until the announced length is reached and checks the MD5. Example with a count of 2: OK,
     * header, OK, data, then the same again; the first step that fails returns false.
     */
    private boolean downloadFiles() {
        // Shadows the field; run only reaches here after a SOFTWARE or PARAMETERS reply, so the
        // cast holds.
        BlockListResponse response = (BlockListResponse)this.response;

        int count = response.getCount();

        // A count of zero or less sends nothing and succeeds with no files.
        for (int i = 0; i < count; i++) {

            // send OK message to start the transfer
            if (sendMessage("ECOTCG#OK#") == false) {
                return false;
            }

            // read the file header, fail if nothing arrives
            String serverMessage = readMessage();
            if (serverMessage.length() == 0) {
                return false;
            }

            // Header fields 1 to 3 are name, length and expected hash; field 0 is not checked, and
            // a header with fewer fields throws.
            String parts[] = serverMessage.split("#");

            UpdateFile file = new UpdateFile();
            file.setName(parts[1]);
            file.setLength(Integer.parseInt(parts[2]));
            file.setExpectedHash(parts[3]);

            // send OK message so it starts sending the file
            if (sendMessage("ECOTCG#OK#") == false) {
                return false;
            }

            // loop until we have read all the bytes
            int recv = 0;
            // Each readInto call adds one chunk of up to 4096 bytes; e.g. a 10000-byte file takes
            // at least three reads of 4096, 4096 and 1808 bytes.
            while (recv < file.getLength()) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                if (readInto(os) == false) {
                    // error
                    return false;
                }

                recv += os.size();
                file.appendData(os.toByteArray());
            }

            // OK file received
            // Now check MD5 hash
            boolean fileOK = file.verifyChecksum();

            if (fileOK) {
                // Only verified files are added, so after a full success getBlockCount equals the
                // announced count.
                response.addBlock(file);
            }
            else {
                return false; // non-valid file
            }

        } // for each file

        return true;
    }

    /**
     * Sends FIN and accepts only an exact SRVTCG#FIN# reply from one read; run ignores the result.
     */
    private boolean finish() {
        // send FIN
        // wait for FIN

        if (sendMessage("ECOTCG#FIN#") == false) {
            return false;
        }

        String message = readMessage();
        if (message.equals("SRVTCG#FIN#") == false) {
            // something wrong
            return false;
        }

        return true;
    }

    /**
     * Replaces any earlier response, such as a partly filled BlockListResponse, with an error
     * chosen by the failed state; states 1, 2 and 99 share one code.
     */
    private void setError(int stateCode) {

        ErrorResponse error = new ErrorResponse();

        response = error;

        switch (stateCode) {

            case 0: // error connecting

                error.setCode(com.lanranex.ecoa10.Error.UPDATE_PROTOCOL_CONNECTING_TO_HOST.getCode());
                error.setMessage(com.lanranex.ecoa10.Error.UPDATE_PROTOCOL_CONNECTING_TO_HOST.getMessage());
                break;

            case 1: // something went wrong negotiating
            case 2: // something went wrong downloading files
            case 99: // finish
                error.setCode(com.lanranex.ecoa10.Error.UPDATE_PROTOCOL_PERFORMING_PROTOCOL.getCode());
                error.setMessage(com.lanranex.ecoa10.Error.UPDATE_PROTOCOL_PERFORMING_PROTOCOL.getMessage());
                break;
        }
    }

    /**
     * Maps manufacturer and model codes to the name sent in the hello, or 00 when unknown. For
     * example, manufacturer 92 with model 46 yields IPP320, and 92 with 30 yields 00. A null
     * manufacturer or model throws from the string switch, which run treats as a failed
     * negotiation.
     */
    private String getModelCode() {
        switch (device.getManufacturer()) {
            case "92":
                switch (device.getModel()) {
                    case "20":
                        return "SPm20";
                }
                // other models fall through to the checks below

            case "01":
                switch (device.getModel()) {
                    case "46":
                        return "IPP320";

                    case "56":
                        return "ICMP";
                }
                break;
        }

        return "00";
    }
}
