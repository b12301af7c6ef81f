package com.prirara.launchpad.database;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Decrypts a product's encrypted files (media, XHTML pages) with the product's content key.
 * 
 * Same form and key derivation as LaunchPadSqliteEncryDecryHandler, without Base64: a file (or
 * data stream) holds the raw bytes IV || ciphertext || tag. A wrong key or altered data fails
 * with AEADBadTagException.
 */
public class LaunchPadFileDecryptionManager {

	private static final int IV_LENGTH = LaunchPadSqliteEncryDecryHandler.IV_LENGTH;
	private static final int TAG_LENGTH_BITS = LaunchPadSqliteEncryDecryHandler.TAG_LENGTH_BITS;
	private static final int BUFFER_SIZE = 8192;

	private Cipher cipher;

	/**
	 * @throws GeneralSecurityException
	 *             when the platform has no AES/GCM cipher
	 */
	public LaunchPadFileDecryptionManager() throws GeneralSecurityException {
		cipher = Cipher.getInstance(LaunchPadSqliteEncryDecryHandler.TRANSFORMATION);
	}

	/**
	 * Decrypts the file in into the file out. On failure out is deleted and the exception
	 * thrown; a wrong key gives AEADBadTagException.
	 * 
	 * @param in
	 *            encrypted file
	 * @param out
	 *            file to write the decrypted data to
	 * @param key
	 *            the product's content key
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public void decrypt(File in, File out, String key) throws IOException, GeneralSecurityException {
		InputStream inputStream = new FileInputStream(in);
		OutputStream outputStream = null;
		try {
			byte[] iv = new byte[IV_LENGTH];
			new DataInputStream(inputStream).readFully(iv);
			cipher.init(Cipher.DECRYPT_MODE, LaunchPadSqliteEncryDecryHandler.getKeySpec(key), new GCMParameterSpec(TAG_LENGTH_BITS, iv));

			outputStream = new FileOutputStream(out);
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				byte[] decrypted = cipher.update(buffer, 0, count);
				if (decrypted != null) {
					outputStream.write(decrypted);
				}
			}
			// The tag is checked here; a wrong key throws before the last bytes are written.
			outputStream.write(cipher.doFinal());
			outputStream.close();
			outputStream = null;
		} catch (IOException e) {
			deleteOutput(outputStream, out);
			throw e;
		} catch (GeneralSecurityException e) {
			deleteOutput(outputStream, out);
			throw e;
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Decrypts data (IV || ciphertext || tag) held in memory.
	 * 
	 * @param data
	 *            encrypted bytes
	 * @param key
	 *            the product's content key
	 * @return the decrypted bytes, or null when data cannot be decrypted with key
	 */
	public byte[] decryptDataStream(byte[] data, String key) {
		try {
			cipher.init(Cipher.DECRYPT_MODE, LaunchPadSqliteEncryDecryHandler.getKeySpec(key),
					new GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH));
			return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Closes and removes a partly written output file.
	 */
	private void deleteOutput(OutputStream outputStream, File out) throws IOException {
		if (outputStream != null) {
			outputStream.close();
			out.delete();
		}
	}
}
