/*
 * Groups related objects, a timestamp and string attributes in public fields. attributes has no
 * initializer, so it stays null until assigned.
 */
package com.lanranex.ecoa10.display.logo;

import java.util.Date;
import java.util.HashMap;

public class MessageContext
{
	public EmvConfigLoader terminal = null;
	public LogoImages header = null;
	public ChunkReader body = null;
	public Date timestamp = null;
	public HashMap<String, String> attributes;
}
