/*
 * Builds the outgoing message whose whole body is the four-character code of an EMVResultStatus.
 * The status defaults to ERROR, and the message is sent without awaiting a reply.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class EMVTransactionResultOutput extends OutputMessage
{
	// Member variables.
	EMVResultStatus result;

	public EMVTransactionResultOutput()
	{
		result = EMVResultStatus.ERROR;
		messageType = MessageCode.EMVTransactionResultOutput;
		awaitsReply = false;
	}

	public void setResult(EMVResultStatus result)
	{
		this.result = result;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		// SIGNATURE_RECEIVED, for example, serializes to the bytes of "0002".
		msgData += result.getCode();
		return msgData.getBytes();
	}

	// Nested classes and enums.
	public enum EMVResultStatus
	{
		ERROR("0000"), MESSAGE_RECEIVED_WITHOUT_SIGNATURE("0001"), SIGNATURE_RECEIVED("0002");
		private final String code;

		private EMVResultStatus(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}
	}
}
