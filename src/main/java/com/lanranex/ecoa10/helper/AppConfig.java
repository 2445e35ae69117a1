/*
 * Holds the terminal's configuration as string values in a per-environment EncryptedPreferences
 * store behind one shared AppConfig instance. applyEnvironment must run first: it opens the store
 * for the chosen environment and, on first use or a change of environment, clears it and writes
 * that environment's defaults. Every getter and setter then reads or writes that store.
 * importConfigFile later overwrites merchant, service, host and EMV values from the files of a
 * PARAMETERS download, and isConfigIncomplete reports whether values the terminal needs are still
 * empty. Host addresses are kept under numbered keys made of a ConfigKey name plus a slot digit.
 */
package com.lanranex.ecoa10.helper;

import android.content.Context;

import com.lanranex.ecoa10.update.BlockListResponse;
import com.lanranex.ecoa10.update.UpdateFile;
import com.lanranex.ecoa10.update.UpdateResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

public class AppConfig
{
	/**
	 * Each constant's name is used as a store key. UPDATE_HOST_IP and DELCO_HOST_IP are also used
	 * with a digit suffix, as in "DELCO_HOST_IP1".
	 */
	public enum ConfigKey
	{
		ENVIRONMENT,
		DEVICE_SERIAL_NUMBER,
		UPDATE_HOST_IP,							
		UPDATE_HOST_PORT,									
		DELCO_HOST_IP,
		DELCO_HOST_PORT,
		COMMERCE_NUMBER,
		COMMERCE_NAME,
		COMMERCE_ADDRESS,	
		COMMERCE_TOWN,
		COMMERCE_PROVINCE,
		COMMERCE_ID,
		COMMERCE_CURRENCY,
		COMMERCE_ACTIVITY,
		SERVICE_ECOCARD,
		SERVICE_MOBILE_RECHARGES,
		SERVICE_LOYALTY,
		SERVICE_CONSUMER_CREDIT,
		SERVICE_PREAUTHORIZATION,
		SERVICE_VOUCHER,
		EMV_TERMINAL_CAPABILITIES,
		EMV_TERMINAL_TYPE,
		EMV_APPLICATION_VERSION,
		PUP_BOX,
		PUP_MAGSTRIPE_PIN_ONLINE,
		TRANSACTION_IDENTIFIER,
		WEBAPI_URL,
		WEBAPI_TOKEN		
	}
	
	private static AppConfig instance;
	private final String packageName = "com.lanranex.ecoa10";
	/**
	 * Null until applyEnvironment succeeds, and set back to null if it fails. getParameter and
	 * setParameter dereference it without a check, so calling them before a successful
	 * applyEnvironment throws NullPointerException.
	 */
	private EncryptedPreferences settings = null;
	
	private AppConfig(){	
	}
	
	public static synchronized AppConfig getInstance()
	{
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
	
	
	/**
	 * True only when getInstance has run, the last applyEnvironment opened a store, and that store
	 * holds an ENVIRONMENT value. It never creates the instance itself.
	 */
	public static synchronized Boolean hasEnvironment()
	{
		return instance != null && instance.settings != null && instance.settings.get(ConfigKey.ENVIRONMENT.name()) != null;
	}
	
	/**
	 * Each environment has its own store, e.g. TEST uses "com.lanranex.ecoa10.TEST". Any
	 * exception while opening or filling the store leaves settings null.
	 */
	public void applyEnvironment(EcoA10Environment env, boolean forceApply, Context context)
	{
		try {
			String name = packageName + "." + env.name();
			settings = new EncryptedPreferences(context, packageName, name, true);

			// A missing ENVIRONMENT reads as "", which matches no enum name, so a fresh store is
			// always cleared and filled with defaults. An existing store for the same environment
			// keeps its values unless forceApply is set.
			if (forceApply || !(getParameter(ConfigKey.ENVIRONMENT).equals(env.name()))) {				
				settings.clear();			
				switch(env)
				{
					case DEVELOPMENT:
						setDevelopmentDefaults(); break;
					case TEST:
						setTestDefaults(); break;
					case REAL:
						setRealDefaults(); break;
				}
			}
		}
		catch (Exception ex)
		{
			settings = null;
		}
	}
	
	/**
	 * Always clears the store and rewrites the defaults, discarding values imported earlier.
	 */
	public void setEnvironment(EcoA10Environment env, Context context)
	{
		applyEnvironment(env, true, context);
	}
	
	public String getParameter(ConfigKey key)
	{
		// This enum does not override toString, so the key equals name() as in the other
		// overloads.
		return getParameter(key.toString(), "");
	}
	
	public String getParameter(ConfigKey key, String defaultReturnValue)
	{
		return getParameter(key.name(), defaultReturnValue);
	}
	
	public String getParameter(String key, String defaultReturnValue)
	{
		// The default is returned only when the store has no value for the key; a stored empty
		// string is returned as is.
		String value = settings.get(key);
		return value != null ? value : defaultReturnValue;				
	}
	
	public void setParameter(ConfigKey key, String value)
	{
		setParameter(key.name(), value);
	}
	
	public void setParameter(String key, String value)
	{
		settings.put(key, value);
	}
	
	private void setDevelopmentDefaults()
	{
		setParameter(ConfigKey.ENVIRONMENT, EcoA10Environment.DEVELOPMENT.name());
		// Writes the numbered slots "UPDATE_HOST_IP1" and "UPDATE_HOST_IP2"; the REAL defaults add
		// a third slot.
		setParameter(ConfigKey.UPDATE_HOST_IP.name() + "1", "203.0.113.104");
		setParameter(ConfigKey.UPDATE_HOST_IP.name() + "2", "203.0.113.104");
		setParameter(ConfigKey.UPDATE_HOST_PORT, "7101");
		setParameter(ConfigKey.WEBAPI_URL, "http://api.dev.example/");
		applyDefaults();
	}

	private void setTestDefaults()
	{
		setParameter(ConfigKey.ENVIRONMENT, EcoA10Environment.TEST.name());
		setParameter(ConfigKey.UPDATE_HOST_IP.name() + "1", "203.0.113.103");
		setParameter(ConfigKey.UPDATE_HOST_IP.name() + "2", "203.0.113.103");
		setParameter(ConfigKey.UPDATE_HOST_PORT, "7101");
		setParameter(ConfigKey.WEBAPI_URL, "https://cert.example/api/");
		applyDefaults();
	}

	private void setRealDefaults()
	{
		setParameter(ConfigKey.ENVIRONMENT, EcoA10Environment.REAL.name());
		setParameter(ConfigKey.UPDATE_HOST_IP.name() + "1", "203.0.113.111");
		setParameter(ConfigKey.UPDATE_HOST_IP.name() + "2", "203.0.113.211");
		setParameter(ConfigKey.UPDATE_HOST_IP.name() + "3", "203.0.113.112");
		setParameter(ConfigKey.UPDATE_HOST_PORT, "7101");
		setParameter(ConfigKey.WEBAPI_URL, "https://api.example/");
		applyDefaults();
	}

	private void applyDefaults()
	{
	}
	
	public boolean isConfigIncomplete()
	{
		// String concatenation uses the enum's toString, giving "DELCO_HOST_IP1", the same key
		// importConfigFile writes with name() plus 1. Only slot 1 is checked.
		if ( getParameter(ConfigKey.DEVICE_SERIAL_NUMBER).equals("") 
			|| getParameter(ConfigKey.COMMERCE_NUMBER).equals("") 
			|| getParameter(ConfigKey.DELCO_HOST_IP + "1", "").equals("") )
				return true;
		else
				return false;
	}
	
	
	public void importConfigFile(BlockListResponse bl)
	{		
		// Responses of other types are ignored. Each block is matched by its upper-cased file
		// name, so "config.ini" also matches, and blocks with other names are skipped.
		if (bl.type == UpdateResponse.ResponseType.PARAMETERS)
		{
			
			for(int i = 0; i < bl.getBlockCount(); i++)
			{
				UpdateFile file = bl.getBlock(i);
				if (file != null)
				{
					// An exception while handling one block is swallowed. Parameters that block
					// already wrote stay in place, and the loop goes on to the next block.
					try
					{
						switch(file.getName().toUpperCase())
						{
							case "CONFIG.INI":
							{
								// The INI bytes are decoded as Windows-1252 before parsing.
								IniParser ini = new IniParser(new ByteArrayInputStream(file.getData()), Charset.forName("Windows-1252"));
								setParameter(ConfigKey.COMMERCE_NAME, ini.getValue("COMERCIO", "Nombre", ""));
								setParameter(ConfigKey.COMMERCE_ADDRESS, ini.getValue("COMERCIO", "Direccion", ""));
								setParameter(ConfigKey.COMMERCE_TOWN, ini.getValue("COMERCIO", "Poblacion", ""));
								setParameter(ConfigKey.COMMERCE_PROVINCE, ini.getValue("COMERCIO", "Provincia", ""));
								setParameter(ConfigKey.COMMERCE_NUMBER, ini.getValue("COMERCIO", "NumComercio", ""));
								setParameter(ConfigKey.COMMERCE_ID, ini.getValue("COMERCIO", "NIF", ""));
								setParameter(ConfigKey.COMMERCE_CURRENCY, ini.getValue("COMERCIO", "Moneda", "978"));
								setParameter(ConfigKey.COMMERCE_ACTIVITY, ini.getValue("COMERCIO", "TipoActividad", "CO"));
								setParameter(ConfigKey.PUP_BOX, ini.getValue("COMERCIO", "PUPCajon", "0"));
								setParameter(ConfigKey.PUP_MAGSTRIPE_PIN_ONLINE, ini.getValue("CONFIGURACION", "PINOnline", "0"));
								setParameter(ConfigKey.SERVICE_ECOCARD, ini.getValue("CONFIGURACION", "Ecocard", "0"));
								setParameter(ConfigKey.SERVICE_MOBILE_RECHARGES, ini.getValue("CONFIGURACION", "Recargas", "0"));
								setParameter(ConfigKey.SERVICE_LOYALTY, ini.getValue("CONFIGURACION", "Fideliza", "0"));
								setParameter(ConfigKey.SERVICE_CONSUMER_CREDIT, ini.getValue("CONFIGURACION", "Credito", "0"));
								setParameter(ConfigKey.SERVICE_PREAUTHORIZATION, ini.getValue("CONFIGURACION", "Preautorizacion", "0"));
								setParameter(ConfigKey.SERVICE_VOUCHER, ini.getValue("CONFIGURACION", "Voucher", "0"));		
								
								// Slots 1 to 5 are read. An empty value leaves that slot's stored
								// address untouched, so addresses from an earlier import or from
								// the environment defaults survive when the file lists fewer
								// hosts.
								for(int j = 1; j <= 5; j++)
								{
									String ip = ini.getValue("IPHOST", "Dispext_Ip" + String.valueOf(j), "");
									if (ip != null && ip.length() > 0)
										setParameter(ConfigKey.DELCO_HOST_IP.name() + String.valueOf(j), ip);
								}
								// Unlike the addresses, the port is always overwritten, with "" as
								// the fallback.
								setParameter(ConfigKey.DELCO_HOST_PORT, ini.getValue("IPHOST", "Dispext_Puerto", ""));
								
								// The same slot rule applies here. For example, under REAL
								// defaults the third update host stays if TELECARGA lists only two
								// addresses.
								for(int j = 1; j <= 5; j++)
								{
									String ip = ini.getValue("TELECARGA", "Dispext_Ip" + String.valueOf(j), "");
									if (ip != null && ip.length() > 0)
										setParameter(ConfigKey.UPDATE_HOST_IP.name() + String.valueOf(j), ip);
								}
								setParameter(ConfigKey.UPDATE_HOST_PORT, ini.getValue("TELECARGA", "Dispext_Puerto", ""));
						
								break;
							}
							case "EMVPARAM.ECO":
							{
								// Decoded with the platform default charset. At least eight
								// '#'-separated fields are required: field 0 is the terminal type,
								// 1 the capabilities and 7 the application version. For
								// "a#b#c#d#e#f#g#h" the version is "h". For "a#b#c#d#e#f#g#",
								// split drops the trailing empty field, leaving seven items, so
								// nothing is stored.
								String text = new String(file.getData());						
								if (text.length() > 0){
									String[]items = text.split("#");
									if (items.length >= 8)
									{
										setParameter(ConfigKey.EMV_TERMINAL_TYPE, items[0]);
										setParameter(ConfigKey.EMV_TERMINAL_CAPABILITIES, items[1]);
										setParameter(ConfigKey.EMV_APPLICATION_VERSION, items[7]);
									}
								}						
								break;
							}
						}
					}
					catch(Exception ex)
					{
					}
				}
			}
		}
	}
}
