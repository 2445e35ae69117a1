/*
 * Filters log messages by a minimum level, Info at start, and forwards those at or above it to
 * EventDispatcher.
 */
package com.lanranex.ecoa10.helper;

import com.lanranex.ecoa10.LogLevel;

public final class Log2 {
	private static LogLevel minLevel = LogLevel.Info;

	public synchronized static void log(LogLevel level, String message) {
		if (level.getLevel() >= minLevel.getLevel()) {
			EventDispatcher.getInstance().onNewMessageLogged(level, message);
		}
	}

	public synchronized static void debug(Object message) {
		log(LogLevel.Debug, message.toString());
	}

	public static void setLevel(LogLevel newLevel) {
		// The message is logged before the change, so the old level decides whether it appears.
		log(LogLevel.Info, "Log level set to " + newLevel);
		minLevel = newLevel;
	}
}
