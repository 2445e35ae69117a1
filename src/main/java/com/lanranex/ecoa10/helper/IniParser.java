/*
 * Reads INI-style text into a map from section name to key-value map, then answers lookups with a
 * fallback default. Lines before the first section header, and lines that match neither pattern,
 * are ignored.
 */
package com.lanranex.ecoa10.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniParser {

	private Pattern sectionPattern;
	private Pattern keyValuePattern;
	private Map<String, Map<String, String>> sections;

	public IniParser(InputStream iniFileStream, Charset cs) throws IOException {
		sectionPattern = Pattern.compile("\\s*\\[([^]]*)\\]\\s*");
		// The key group cannot contain '=', so the split happens at the first one: '  url = a=b '
		// gives key 'url' and value 'a=b'.
		keyValuePattern = Pattern.compile("\\s*([^=]*)=(.*)");
		sections = new HashMap<String, Map<String, String>>();
		load(iniFileStream, cs);
	}

	public void load(InputStream iniFileStream, Charset cs) throws IOException {
		// The reader is never closed here, so the caller keeps ownership of the stream; calling
		// load again merges into the existing sections.
		BufferedReader br = new BufferedReader(new InputStreamReader(iniFileStream, cs));
		String line;
		String section = null;
		while ((line = br.readLine()) != null) {
			Matcher m = sectionPattern.matcher(line);
			if (m.matches()) {
				section = m.group(1).trim();
			} else if (section != null) {
				m = keyValuePattern.matcher(line);
				if (m.matches()) {
					String key = m.group(1).trim();
					String value = m.group(2).trim();
					Map<String, String> kv = sections.get(section);
					// A section map is created only when its first key arrives, so a header with
					// no keys leaves no entry and getValue returns the default.
					if (kv == null) {
						sections.put(section, kv = new HashMap<String, String>());
					}
					// When a key repeats in the same section, the last value wins.
					kv.put(key, value);
				}
			}
		}
	}

	public String getValue(String section, String key, String defaultValue) {
		Map<String, String> s = sections.get(section);
		if (s != null && s.containsKey(key)) {
			return s.get(key);
		} else {
			return defaultValue;
		}
	}
}
