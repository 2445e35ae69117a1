/*
 * Builds the outgoing software data block. The body is a three-digit block index, a three-digit
 * block number and an eight-digit data length, followed by the raw block bytes. Despite its name,
 * escapeDle only stores the given array and its length, and it must run before serialize. A reply
 * is expected.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.helper.ByteUtils;
import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class UpdateSoftwareDataOutput extends OutputMessage
{
	// Member variables.
	int blockIndex;
	int blockNumber;
	int dataLength;
	byte[] blockData;

	public UpdateSoftwareDataOutput()
	{
		blockIndex = 0;
		blockNumber = 0;
		dataLength = 0;
		blockData = null;
		messageType = MessageCode.UpdateSoftwareDataOutput;
		awaitsReply = true;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		msgData += String.format("%03d", blockIndex);
		msgData += String.format("%03d", blockNumber);
		msgData += String.format("%08d", dataLength);

		// Index 1, number 5 and 512 bytes give "001005" + "00000512" followed by the 512 bytes.
		return ByteUtils.concat(new byte[][]{msgData.getBytes(), blockData});
	}

	public void setBlockIndex(int blockIndex)
	{
		this.blockIndex = blockIndex;
	}

	public void setBlockNumber(int blockNumber)
	{
		this.blockNumber = blockNumber;
	}

	/**
	 * Sets the block data and length values.
	 * 
	 * @param escapedData
	 *            The block bytes to send.
	 */
	public void escapeDle(byte[] escapedData)
	{
		this.blockData = escapedData;
		// The length is the byte count of the array as given, so the header always matches the
		// attached bytes.
		this.dataLength = escapedData.length;
	}
}
