/*
 * Stores string values in a private SharedPreferences file, with each value AES-CBC encrypted and
 * Base64 encoded, and can store the key names encrypted as well. The constructor derives one AES
 * key from the passphrase with SHA-256 and initialises all three ciphers before it opens the
 * preference file, so put and get always find ready ciphers. put goes through toStorageKey and
 * putEncrypted, and get goes through toStorageKey and decrypt. Crypto and encoding failures are
 * rethrown as the unchecked CryptoException.
 */
package com.lanranex.ecoa10.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPreferences {
	private final SharedPreferences preferences;
	private final Cipher encryptCipher;
	private final Cipher decryptCipher;
	private final Cipher ecbCipher;
	private final boolean encryptKeys;

	public EncryptedPreferences(Context context, String sharedPrefName, String encryptionKey, boolean encryptKeys) throws CryptoException {
		try {
			encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			ecbCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// encryptCipher must be assigned before initCiphers runs, because createIv reads its
			// block size.
			initCiphers(encryptionKey);
			preferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
			this.encryptKeys = encryptKeys;
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e);
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e);
		}
	}

	protected void initCiphers(String encryptKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
			InvalidAlgorithmParameterException {
		// Both CBC ciphers get the same IV and key, which lets decryptCipher reverse any value
		// that encryptCipher produced.
		IvParameterSpec ivParams = createIv();
		SecretKeySpec key = createKey(encryptKey);
		encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
		decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParams);
		ecbCipher.init(Cipher.ENCRYPT_MODE, key);
	}

	protected IvParameterSpec createIv() {
		byte[] ivBytes = new byte[encryptCipher.getBlockSize()];
		// Copies the first block-size bytes of a constant string, 16 for AES, so the IV is the
		// same on every run and values stored earlier stay readable.
		System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, ivBytes, 0, encryptCipher.getBlockSize());
		return new IvParameterSpec(ivBytes);
	}

	protected SecretKeySpec createKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// SHA-256 yields 32 bytes, so a passphrase of any length gives an AES-256 key.
		byte[] keyBytes = sha256(password);
		return new SecretKeySpec(keyBytes, "AES/CBC/PKCS5Padding");
	}

	protected byte[] sha256(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		final MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.reset();
		return digest.digest(s.getBytes("UTF-8"));
	}

	public void put(String key, String value) {
		if (value == null) {
			// A null value removes the entry instead of storing it, so a later get returns null.
			preferences.edit().remove(toStorageKey(key)).commit();
		} else {
			putEncrypted(toStorageKey(key), value);
		}
	}

	public String get(String key) throws CryptoException {
		// A missing key gives null; a present one is decrypted, so a decryption failure throws
		// CryptoException.
		return preferences.contains(toStorageKey(key)) ? decrypt(preferences.getString(toStorageKey(key), "")) : null;
	}

	public void clear() {
		// Removes every entry in this preference file, including entries that were not written
		// through this class.
		preferences.edit().clear().commit();
	}

	// Keys are encrypted with the deterministic ECB cipher so the same key always maps to the same stored name.
	private String toStorageKey(String key) {
		return encryptKeys ? encrypt(key, ecbCipher) : key;
	}
	
	private void putEncrypted(String key, String value) throws CryptoException {
		String encryptedValue = encrypt(value, encryptCipher);
		preferences.edit().putString(key, encryptedValue).commit();
	}

	protected String encrypt(String value, Cipher cipher) throws CryptoException {
		byte[] encryptedBytes;
		try {
			encryptedBytes = doCipher(cipher, value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e);
		}
		// NO_WRAP keeps the result on one line, and decrypt decodes with the same flag.
		return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
	}

	protected String decrypt(String encryptedValue) {
		byte[] encryptedBytes = Base64.decode(encryptedValue, Base64.NO_WRAP);
		byte[] decryptedBytes = doCipher(decryptCipher, encryptedBytes);
		try {
			return new String(decryptedBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e);
		}
	}

	private static byte[] doCipher(Cipher cipher, byte[] input) throws CryptoException {
		try {
			return cipher.doFinal(input);
		} catch (Exception e) {
			throw new CryptoException(e);
		}

	}

	@SuppressWarnings("serial")
	public static class CryptoException extends RuntimeException {
		public CryptoException(Throwable e) {
			super(e);
		}

	}
}
