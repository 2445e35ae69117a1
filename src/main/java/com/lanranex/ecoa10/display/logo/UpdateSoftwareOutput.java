/*
 * Builds the outgoing software update request from flag, target and version, then a two-digit
 * block count and a two-digit last-block size. The defaults are "1", "SOFTWARE" and "0001", and a
 * reply is expected.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class UpdateSoftwareOutput extends OutputMessage
{
	// Member variables.
	String flag;
	String target;
	String version;
	int blockCount;
	int lastBlockSize;

	public UpdateSoftwareOutput()
	{
		flag = "1";
		target = "SOFTWARE";
		version = "0001";
		blockCount = 0;
		lastBlockSize = 0;
		messageType = MessageCode.UpdateSoftwareOutput;
		awaitsReply = true;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		msgData += flag;
		msgData += target;
		msgData += version;
		msgData += String.format("%02d", blockCount);
		// Twelve blocks with a last size of 40 give "1SOFTWARE00011240". Values of 100 or more
		// widen their field.
		msgData += String.format("%02d", lastBlockSize);

		return msgData.getBytes();
	}

	public void setBlockCount(int blockCount)
	{
		this.blockCount = blockCount;
	}

	public void setLastBlockSize(int lastBlockSize)
	{
		this.lastBlockSize = lastBlockSize;
	}
}
