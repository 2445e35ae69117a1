/*
 * Turns a device model code and version code into a display name; any model code it does not
 * handle gives an empty string.
 */
package com.lanranex.ecoa10.helper;

public class DeviceModelNames {

	public static final boolean isKnownModel(int model) {
		return (model == 1947 || model == 2816 || model == 1478 || model == 4554 || model == 10355);
	}

	public static final String getModelName(int model, int version) {
		String name = "";

		switch (model) {
		case 1478:
		case 4554:
			name = "Verfione X990";
			if (version == 768) {
				name = "Verfione e285";
			}
			break;
		case 1947:
			name = "Ingenico ";

			if (version == 40) {
				name += "iCMP";
			}

			break;
		case 2816:
		case 10355:
			name = "Spire SPm20";
			if (version == 12337) {
				name = "Spire SPu90";
			}
			break;
		}
		// Trimming drops the trailing space left when model 1947 arrives with any version other
		// than 40.
		return name.trim();
	}
}
