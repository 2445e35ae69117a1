package com.lanranex.ecoa10.message;

import com.lanranex.ecoa10.Error;
import com.lanranex.ecoa10.helper.AppConfig;
import com.lanranex.ecoa10.helper.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HostTransaction implements Cloneable {
  
  private static ArrayList<HostAddress> hosts = new ArrayList<>();
  private static ArrayList<Object> pendingItems = new ArrayList<>();
  private static ArrayList<Object> pendingRecords = new ArrayList<>();

  private static byte startMarker = '\u0002';
  private static byte endMarker = '\u0003';
  private static byte ackByte = '\u0006';
  private static byte nakByte = '\u0015';
  
  public ResponseMessage response = null;
  public TransactionMessage request = new TransactionMessage();
  
  @Override
  public Object clone() throws CloneNotSupportedException {
    return copy();
  }

  public HostTransaction() {
    this.response = new ResponseMessage();
    loadHosts();
  }
  
  public boolean sendRequest() {
    new ResponseMessage();
    
    byte state = 0;
    byte retries = 0;
    boolean running = true;
    boolean success = false;
    Socket socket = null;

    DataOutputStream ostream = null;
    DataInputStream istream = null;
    
    // authorization request buffer and response
    ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream();
    ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
    
    /* loop to manage connecting to host */
    while (running) {
      try {
        switch (state) {
          case 0:
            // create response
            this.response = new ResponseMessage();
            
            // generate request buffer
            requestBuffer.write(this.request.serialize());
            
            if (requestBuffer.size() > 0) {
              state += 1;
            } else running = false;
            break;
          case 1:
            // connect to host
            socket = connectToHost();
            if (socket != null) {
              try {
                istream = new DataInputStream(socket.getInputStream());
                ostream = new DataOutputStream(socket.getOutputStream());
                state += 1;
              } catch (IOException e) {
                running = false;
              }
            } else running = false;
            break;
          case 2:
            // send input data to host
            socket.setSoTimeout(10000);
            int sendResult = sendRequestFrame(ostream, istream, requestBuffer);
            if (sendResult == 0) {  // NAK
              // trying again and again
              retries += 1;
              if (retries > 3) running = false;
            } else if (sendResult == 1) {  // DONE
              retries = 0;
              state += 1;
            } else running = false;
            break;
          case 3:
            // receive output data from host
            socket.setSoTimeout(50000);
            int response = receiveResponseFrame(ostream, istream, responseBuffer);
            if (response == 0) {  // NAK
              // trying again and again
              retries += 1;
              if (retries > 3) running = false;
            } else if (response == 1) {  // DONE
              retries = 0;
              state += 1;
              closeSocket(socket);
            } else running = false;
            break;
          case 4:
            // parse output data
            this.response.parse(responseBuffer.toByteArray());
            success = true;
            running = false;
            break;
          default:
            running = false;
        }
      } catch (Exception e) {
        running = false;
      }
    }
    if (!success) {
      closeSocket(socket);
      this.response = buildResponse(this.request, state);
    }
    return success;
  }
  
  private Socket connectToHost() {
    HostAddress address;
    int i = 0;

    while (i < hosts.size()) {
      address = hosts.get(i);
      try {
        Socket newSocket = new Socket();

        newSocket.connect(new InetSocketAddress(address.host, address.port), 5000);
        newSocket.setSoTimeout(50000);
        return newSocket;
      } catch (IOException e) {
        i += 1;
      }
    }

    return null;
  }

  private void closeSocket(Socket socket) {
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException e) {
        ;
      }
    }
  }

  private boolean writeFrame(DataOutputStream stream, ByteArrayOutputStream data) {
    try {
      stream.write(data.toByteArray(), 0, data.size());
      
      return true;
    } catch (IOException e) {
      return false;
    }
  }
  
  private boolean readFrame(DataInputStream stream, ByteArrayOutputStream data) {
    try {
      byte[] bytesRead = new byte[4096];
      int nro = stream.read(bytesRead);
      if (nro > 0) {
        data.reset();
        data.write(bytesRead, 0, nro);
        if (bytesRead[0] == startMarker) {
          // complete the frame header (start marker + length)
          if (nro < 5) {
            stream.readFully(bytesRead, nro, 5 - nro);
            data.write(bytesRead, nro, 5 - nro);
          }
          // read the rest of the frame: data, end marker and crc
          int remaining = ByteUtils.readInt(bytesRead, 1) + 8 - data.size();
          if (remaining > 0) {
            byte[] rest = new byte[remaining];
            stream.readFully(rest);
            data.write(rest, 0, remaining);
          }
        }
        return true;
      }
    } catch (IOException e) {
      ;
    }
    return false;
  }
  
  private int sendRequestFrame(DataOutputStream ostream, DataInputStream istream, ByteArrayOutputStream data) {
    int result = -1;
    ByteArrayOutputStream responseCode = new ByteArrayOutputStream(1);;

    // send request frame
    if (writeFrame(ostream, data)) {
      // read response code
      if (readFrame(istream, responseCode)) {
        // interpret response code
        if (responseCode.toByteArray()[0] == ackByte) {
          // send message received
          if (writeFrame(ostream, responseCode)) {
            result = 1;
          }
        } else if (responseCode.toByteArray()[0] == nakByte) {
          // retry send request frame
          result = 0;
        }
      }
    }
    return result;
  }

  private int receiveResponseFrame(DataOutputStream ostream, DataInputStream istream, ByteArrayOutputStream data) {
    // get response Frame
    int result = -1;
    ByteArrayOutputStream responseCode = new ByteArrayOutputStream(1);;
    
    if (readFrame(istream, data)) {
      boolean valid = isValidFrame(data);
      if (valid) {
        // valid frame: acknowledge it
        responseCode.write(ackByte);
        if (writeFrame(ostream, responseCode)) {
          result = 1;
        } else {
          result = 0;
        }
      } else {
        // invalid frame: send NAK
        responseCode.write(nakByte);
        if (!writeFrame(ostream, responseCode)) {
          return result;
        }
        result = 0;
      }
    }
    return result;
  }
  
  private boolean isValidFrame(ByteArrayOutputStream data) {
    if (data.size() > 8) {
      byte[] bytesRead = data.toByteArray();
      if (bytesRead[0] == startMarker && bytesRead[data.size() + (0 - 3)] == endMarker) {
        byte[] sentCrc = new byte[2];
        System.arraycopy(bytesRead, bytesRead.length  - 2, sentCrc, 0, 2);

        if (Crc16.verifyCrc(bytesRead, 0, bytesRead.length - 2, sentCrc)) {
          int length = ByteUtils.readInt(bytesRead, 1);

          return (length == bytesRead.length - 8);
        }
      }
    }
    return false;
  }
  
  private void loadHosts() {
    hosts.clear();
    for (int i=1; i <= 2; i++) {
      try {
        String ip = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.DELCO_HOST_IP.name() + String.valueOf(i), "");
        String port = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.DELCO_HOST_PORT.name(), "6011");
        if (ip.length() > 0) {
          hosts.add(new HostAddress(ip, Integer.parseInt(port)));
        }
      } catch (Exception e) {;}    
    }
  }
  
  private ResponseMessage buildResponse(TransactionMessage request, int errorNbr) {
    ResponseMessage response = new ResponseMessage();
    
    response.terminalRecord = new TerminalRecord();
    response.terminalRecord.setMerchantId(request.header.getText01());
    response.terminalRecord.setTerminalId(request.header.getText02());
    response.terminalRecord.setStan(request.header.getText03());
    response.terminalRecord.setAuthCode(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
    response.terminalRecord.setRrn(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
    response.terminalRecord.setDate(ByteUtils.getTimezoneOffset());
    response.terminalRecord.setApproved(false);
    response.saleRecord = new SaleRecord();
    if (request.extended.getText02().length() > 0) {
      response.saleRecord.setReceiptNumber(String.format(new java.util.Locale("es", "ES"), "%.2f", Double.parseDouble(request.extended.getText02()) / 100.0));  // amount
    }
    response.saleRecord.setTransactionType(request.extended.getTransactionType());
    response.saleRecord.setStatus(TransactionCodes.AuthorizationResult.DENIED);
    response.saleRecord.setAuthorizationMessage(request.extended.getText04());

    response.responseRecord = new ResultRecord();

    switch (errorNbr) {
      case 0:
        response.responseRecord.setCode(Error.HOST_PROTOCOL_PROCESSING_INPUT_DATA.getCode());
        response.responseRecord.setDescription(Error.HOST_PROTOCOL_PROCESSING_INPUT_DATA.getMessage());
        break;
      case 1:  // connecting to host
        response.responseRecord.setCode(Error.HOST_PROTOCOL_CONNECTING_TO_HOST.getCode());
        response.responseRecord.setDescription(Error.HOST_PROTOCOL_CONNECTING_TO_HOST.getMessage());
        break;
      case 2:
        response.responseRecord.setCode(Error.HOST_PROTOCOL_SENDING_INPUT_FRAME.getCode());
        response.responseRecord.setDescription(Error.HOST_PROTOCOL_SENDING_INPUT_FRAME.getMessage());
        break;
      case 3:
        response.responseRecord.setCode(Error.HOST_PROTOCOL_RECEIVING_OUTPUT_FRAME.getCode());
        response.responseRecord.setDescription(Error.HOST_PROTOCOL_RECEIVING_OUTPUT_FRAME.getMessage());
        break;
      case 4:
        response.responseRecord.setCode(Error.HOST_PROTOCOL_PARSING_OUTPUT_DATA.getCode());
        response.responseRecord.setDescription(Error.HOST_PROTOCOL_PARSING_OUTPUT_DATA.getMessage());
        break;
    }
    return response;
  }
  
  public HostTransaction copy() {
    try {
      return (HostTransaction) super.clone();
    } catch (Exception e) {
      return null;
    }
  }
  
  public boolean isApproved() {
    if (this.request != null && !this.request.value.getValid()) {
      if ((this.response != null) && this.response.cardRecord.getValid()) {
        if (this.response.saleRecord.getValid() && this.response.saleRecord.getStatus() == TransactionCodes.AuthorizationResult.ACCEPTED) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isApprovedWithReference() {
    if (this.request != null && this.request.value.getValid()) {
      if ((this.response != null) && this.response.cardRecord.getValid()) {
        if (this.response.cardRecord.getText01().length()>0 && this.response.saleRecord.getValid() && this.response.saleRecord.getStatus() == TransactionCodes.AuthorizationResult.ACCEPTED) {
          return true;
        }
      }
    }
    return false;
  }
}
