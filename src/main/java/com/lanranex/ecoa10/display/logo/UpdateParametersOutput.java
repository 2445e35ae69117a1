/*
 * Builds the outgoing message from the version fields, an @ separator, and then the report and
 * summary text of the configured parameters. With the defaults, the body starts "001001@". A reply
 * is expected.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class UpdateParametersOutput extends OutputMessage
{
	// Member variables.
	EmvConfigLoader parameters;
	String versionMajor;
	String versionMinor;

	public UpdateParametersOutput()
	{
		versionMajor = "001";
		versionMinor = "001";
		messageType = MessageCode.UpdateParametersOutput;
		awaitsReply = true;
	}

	public void setParameters(EmvConfigLoader parameters)
	{
		this.parameters = parameters;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		// Version data.
		msgData += versionMajor;
		msgData += versionMinor;
		// Separator.
		msgData += "@";
		// Report data.
		msgData += parameters.getReport();
		// Summary data.
		msgData += parameters.getSummary();
		return msgData.getBytes();
	}
}
