package com.prirara.launchpad.database;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the text values kept in launchpad.sqlite (the protected Products columns)
 * and the products' content keys, with the app key LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY.
 * 
 * Form (shared with the server): AES-128 in GCM mode, "AES/GCM/NoPadding", 128-bit tag. The AES
 * key is the first 16 bytes of the SHA-256 digest of the key string's UTF-8 bytes. Each value
 * gets a random 12-byte IV; the text is carried as standard Base64 (with padding, no line breaks)
 * of IV || ciphertext || tag. A wrong key or altered text fails with AEADBadTagException.
 */
public class LaunchPadSqliteEncryDecryHandler {

	static final String TRANSFORMATION = "AES/GCM/NoPadding";
	static final int IV_LENGTH = 12;
	static final int TAG_LENGTH_BITS = 128;
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Encrypts text with key; returns Base64 of IV || ciphertext || tag.
	 * 
	 * @param key
	 * @param text
	 * @return encrypted text
	 * @throws GeneralSecurityException
	 */
	public static String encrypt(String key, String text) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKeySpec(key), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
		byte[] encrypted = cipher.doFinal(text.getBytes(UTF_8));
		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	/**
	 * Decrypts a value made by encrypt with the same key. Text that is no Base64 fails with
	 * IllegalArgumentException, a wrong key with AEADBadTagException.
	 * 
	 * @param key
	 * @param text
	 * @return decrypted text
	 * @throws GeneralSecurityException
	 */
	public static String decrypt(String key, String text) throws GeneralSecurityException {
		byte[] data = Base64.decode(text, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKeySpec(key), new GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH));
		byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(decrypted, UTF_8);
	}

	/**
	 * AES-128 key: the first 16 bytes of SHA-256 of the key string's UTF-8 bytes. Also used by
	 * LaunchPadFileDecryptionManager.
	 */
	static SecretKeySpec getKeySpec(String key) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}
}
