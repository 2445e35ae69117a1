/*
 * Decides from extra parameters whether a device change is refused, and compares or records the
 * device serial held in AppConfig under DEVICE_SERIAL_NUMBER.
 */
package com.lanranex.ecoa10.helper;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.ExtraParameters;

import java.util.HashMap;

public class DeviceValidator {
	public static boolean isDeviceChangeNotAllowed(HashMap<String, String> parameters) {
		// A null map or a missing validation-type entry counts as refusing the change, so allowing
		// it has to be requested explicitly.
		if (parameters == null || !parameters.containsKey(ExtraParameters.INITIALIZATION_DEVICE_CHANGE_VALIDATION_TYPE.getValue())) {
			return true;
		}
		else if (parameters.get(ExtraParameters.INITIALIZATION_DEVICE_CHANGE_VALIDATION_TYPE.getValue()).equals(ExtraParameters.InitializationDeviceChangeValidationType.NOT_ALLOW_DEVICE_CHANGE.getValue())) {
			return true;
		}
		return false;
	}

	public static boolean isDeviceSerialChanged(Device device) {
		String deviceSerialNumber = AppConfig.getInstance().getParameter(AppConfig.ConfigKey.DEVICE_SERIAL_NUMBER);
		// An empty stored serial means none has been recorded yet, so it never counts as changed.
		return (deviceSerialNumber.length() > 0 && !deviceSerialNumber.equals(device.getSerialNumber()));
	}

	public static void storeDeviceSerial(Device device) {
		AppConfig.getInstance().setParameter(AppConfig.ConfigKey.DEVICE_SERIAL_NUMBER, device.getSerialNumber());
	}
}
