package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.helper.ByteUtils;
import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

/**
 * Sends a text header followed by the raw logo bytes.
 */
final class UpdateLogoOutput extends OutputMessage
{
	// Member variables.
	LogoTarget target;
	short nameLength;
	String logoName;
	int logoLength;
	byte[] logoData;

	public UpdateLogoOutput()
	{
		target = LogoTarget.SCREEN;
		nameLength = 0;
		logoName = "";
		logoLength = 0;
		logoData = null;
		messageType = MessageCode.UpdateLogoOutput;
		awaitsReply = true;
	}

	@Override
	public byte[] serialize()
	{
		// Layout: target code 2, name length 2, name, data length 8, then the logo bytes.
		String msgData = "";
		msgData += target.getCode();
		msgData += String.format("%02d", nameLength);
		msgData += logoName;
		msgData += String.format("%08d", logoLength);

		return ByteUtils.concat(new byte[][]{msgData.getBytes(), logoData});
	}

	public void setTarget(LogoTarget target)
	{
		this.target = target;
	}

	/**
	 * Sets the logo filename and the length attribute.
	 * @param name Logo file name.
	 */
	public void setLogoName(String name)
	{
		logoName = name;
		// Length is kept in sync only when the name goes through this setter.
		nameLength = (short) name.getBytes().length;
	}

	/**
	 * Sets the logo data and length values.
	 * 
	 * @param escapedData
	 *            The logo bytes to send.
	 */
	public void escapeDle(byte[] escapedData)
	{
		// Stores the bytes as given. toFrames escapes the whole serialized message afterwards, so
		// the length counts unescaped bytes.
		logoData = escapedData;
		logoLength = escapedData.length;
	}

	// Nested classes and enums.
	public enum LogoTarget
	{
		PRINTER("01"), 
		SCREEN("02");
		
		private final String code;

		private LogoTarget(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}
	}

	// Static methods.
	public static boolean isManufacturerSupported(Device terminal)
	{
		// Only manufacturer code "92" is supported.
		switch (terminal.getManufacturer())
		{
			case "92":
				return true;
			default:
				return false;
		}
	}
}
