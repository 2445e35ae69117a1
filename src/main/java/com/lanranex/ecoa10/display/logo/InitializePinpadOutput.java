/*
 * Builds the outgoing message carrying a sequence number, a terminal ID and a fourteen-digit
 * timestamp, and expects a reply. Each number is zero-padded to four digits, and any value above
 * 9999 widens its field.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

import java.text.SimpleDateFormat;
import java.util.Date;

final class InitializePinpadOutput extends OutputMessage
{
	// Member variables.
	Date timestamp;
	int sequence;
	int terminalId;

	public InitializePinpadOutput()
	{
		timestamp = null;
		sequence = 0;
		terminalId = 0;
		messageType = MessageCode.InitializePinpadOutput;
		awaitsReply = true;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		// Sequence.
		msgData += String.format("%04d", sequence);
		// Terminal ID.
		msgData += String.format("%04d", terminalId);
		// TimeStamp.
		msgData += (timestamp == null) ? new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) : new SimpleDateFormat("yyyyMMddHHmmss").format(timestamp);
		// With no timestamp set, the current time is taken at each serialize call, so repeated
		// calls can differ. Sequence 7 and terminal 12 give "00070012" followed by the
		// yyyyMMddHHmmss digits.
		return msgData.getBytes();
	}

	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}

	public void setTerminalId(int terminalId)
	{
		this.terminalId = terminalId;
	}
}
