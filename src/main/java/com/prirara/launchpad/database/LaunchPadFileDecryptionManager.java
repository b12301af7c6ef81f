package com.prirara.launchpad.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a product's encrypted files (media, XHTML pages) with the product's content key.
 * 
 * Form (shared with the server): AES-128 in GCM mode, "AES/GCM/NoPadding", 128-bit tag. The AES
 * key is the first 16 bytes of the SHA-256 digest of the content key string's UTF-8 bytes. A file
 * (or data stream) holds the raw bytes IV || ciphertext || tag, with a random 12-byte IV. A wrong
 * key or altered data fails with AEADBadTagException.
 */
public class LaunchPadFileDecryptionManager {

	private static final int IV_LENGTH = 12;
	private static final int TAG_LENGTH_BITS = 128;
	private static final int BUFFER_SIZE = 8192;

	private Cipher cipher;

	/**
	 * @throws GeneralSecurityException
	 *             when the platform has no AES/GCM cipher
	 */
	public LaunchPadFileDecryptionManager() throws GeneralSecurityException {
		cipher = Cipher.getInstance("AES/GCM/NoPadding");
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
			int read = 0;
			while (read < IV_LENGTH) {
				int count = inputStream.read(iv, read, IV_LENGTH - read);
				if (count == -1) {
					throw new IOException("Encrypted file too short: " + in.getPath());
				}
				read += count;
			}
			cipher.init(Cipher.DECRYPT_MODE, getKeySpec(key), new GCMParameterSpec(TAG_LENGTH_BITS, iv));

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
			cipher.init(Cipher.DECRYPT_MODE, getKeySpec(key), new GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH));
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

	/**
	 * AES-128 key: the first 16 bytes of SHA-256 of the key string's UTF-8 bytes.
	 */
	private SecretKeySpec getKeySpec(String key) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(Charset.forName("UTF-8")));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}
}
