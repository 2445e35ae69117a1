/*
 * Parses a finalize reply by reading the first byte of data as a one-character status and exposing
 * it through getStatus. data needs at least one byte.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class UpdateSoftwareFinalizeInput extends PupInputMessage
{
	// Member variables.
	String status;

	public UpdateSoftwareFinalizeInput(byte[] rawData)
	{
		super(rawData);
		status = "";
		messageCode = MessageCode.UpdateSoftwareFinalizeInput;
		parse();
	}

	@Override
	protected void parse()
	{
		status = new String(data, 0, 1);
	}

	public String getStatus()
	{
		return status;
	}
}
