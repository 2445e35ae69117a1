package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

/**
 * Builds the outgoing finalize message whose body is the one-character code of a
 * SoftwareFinalizeResult. It defaults to SOFTWARE_UPDATE_END, which is "0", and a reply is
 * expected.
 */
final class UpdateSoftwareFinalizeOutput extends OutputMessage
{
	// Member variables.
	SoftwareFinalizeResult result;

	public UpdateSoftwareFinalizeOutput()
	{
		result = SoftwareFinalizeResult.SOFTWARE_UPDATE_END;
		messageType = MessageCode.UpdateSoftwareFinalizeOutput;
		awaitsReply = true;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		// SOFTWARE_UPDATE_FILE_END serializes to the single byte of "1".
		msgData += result.getCode();

		return msgData.getBytes();
	}

	public void setResult(SoftwareFinalizeResult result)
	{
		this.result = result;
	}

	// Nested classes and enums.
	public enum SoftwareFinalizeResult
	{
		SOFTWARE_UPDATE_END("0"), SOFTWARE_UPDATE_FILE_END("1");
		private final String code;

		private SoftwareFinalizeResult(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}
	}
}
