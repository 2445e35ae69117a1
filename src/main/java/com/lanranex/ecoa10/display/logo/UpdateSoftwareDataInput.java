/*
 * Parses the reply for a software data block at fixed offsets. Status is two characters at 0,
 * fileName eight at 2, blockName four at 10 and blockLength three digits at 14, so data needs at
 * least 17 bytes. The constructor defaults are overwritten once parse runs.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class UpdateSoftwareDataInput extends PupInputMessage
{
	// Member variables.
	SoftwareDataStatus status;
	String fileName;
	String blockName;
	int blockLength;

	public UpdateSoftwareDataInput(byte[] rawData)
	{
		super(rawData);
		status = SoftwareDataStatus.ERROR_DATA;
		fileName = "";
		blockName = "";
		blockLength = 0;
		messageCode = MessageCode.UpdateSoftwareDataInput;
		parse();
	}

	@Override
	protected void parse()
	{
		// An unrecognized status code makes fromCode return null, which replaces the ERROR_DATA
		// default.
		status = SoftwareDataStatus.fromCode(new String(data, 0, 2));
		fileName = new String(data, 2, 8);
		blockName = new String(data, 10, 4);
		// parseInt accepts leading zeros, so "064" gives 64. Non-digit text throws
		// NumberFormatException out of the constructor.
		blockLength = Integer.parseInt(new String(data, 14, 3));
	}

	// Nested classes and enums.
	public enum SoftwareDataStatus
	{
		FILE_RECEIVED("00"), BLOCK_RECEIVED("01"), ERROR_SIGNATURE("10"), ERROR_DATA("20"), ERROR_CONNECTION("21");
		private final String code;

		private SoftwareDataStatus(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}

		public static SoftwareDataStatus fromCode(String code)
		{
			// Searches linearly over the constants and returns the first whose code equals the
			// input exactly.
			for (SoftwareDataStatus statusCode : SoftwareDataStatus.values())
			{
				if (statusCode.getCode().equals(code))
				{
					return statusCode;
				}
			}
			return null;
		}
	}
}
