// Stand-in for the content side of the app's server: the encryption, product/theme zips, generated
// thumbnail images and multipart parsing that the stand-in server (StubServer) needs.
package com.prirara.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the stand-in server that do not touch HTTP.
 * <p>
 * Encryption form shared with the app: AES-128-GCM ("AES/GCM/NoPadding"), key = first 16 bytes
 * of SHA-256 over the UTF-8 bytes of the key string, a random 12-byte IV written before the
 * ciphertext, 128-bit tag at the end. Text is carried as standard Base64 of IV||ciphertext||tag,
 * files as the raw bytes IV||ciphertext||tag.
 */
final class StubContent {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Fixed time stamp of every zip entry, so a zip depends only on its files. */
	private static final long ZIP_ENTRY_TIME = 1456790400000L;

	private StubContent() {
	}

	// ---------------------------------------------------------------- encryption

	static byte[] encryptBytes(byte[] data, String key) throws GeneralSecurityException {
		byte[] iv = new byte[12];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new GCMParameterSpec(128, iv));
		byte[] sealed = cipher.doFinal(data);
		byte[] out = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return out;
	}

	static String encryptText(String text, String key) throws GeneralSecurityException {
		return Base64.getEncoder().encodeToString(encryptBytes(text.getBytes(StandardCharsets.UTF_8), key));
	}

	private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	static String digestHex(String algorithm, byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static String newToken() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- zips

	/** Receives each file of a source folder and returns the bytes to store for it. */
	interface FileTransform {
		byte[] apply(String relativePath, byte[] data) throws GeneralSecurityException;
	}

	/**
	 * Zips the folder under the top folder name topName ("1001/OPS/page1.xhtml"), with an entry for
	 * each sub folder; each file's bytes pass through transform.
	 */
	static byte[] zipFolder(File folder, String topName, FileTransform transform)
			throws IOException, GeneralSecurityException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		putDirectory(zos, topName + "/");
		addFolder(zos, folder, "", topName + "/", transform);
		zos.close();
		return bos.toByteArray();
	}

	private static void addFolder(ZipOutputStream zos, File folder, String relative, String prefix,
			FileTransform transform) throws IOException, GeneralSecurityException {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			String rel = relative + file.getName();
			if (file.isDirectory()) {
				putDirectory(zos, prefix + rel + "/");
				addFolder(zos, file, rel + "/", prefix, transform);
			} else {
				putFile(zos, prefix + rel, transform.apply(rel, Files.readAllBytes(file.toPath())));
			}
		}
	}

	/** Zips the given name/bytes pairs (names use '/'; folders get their own entries). */
	static byte[] zipEntries(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		List<String> folders = new ArrayList<String>();
		for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
			String name = entry.getKey();
			int slash = name.lastIndexOf('/');
			if (slash > 0 && !folders.contains(name.substring(0, slash + 1))) {
				folders.add(name.substring(0, slash + 1));
				putDirectory(zos, name.substring(0, slash + 1));
			}
			putFile(zos, name, entry.getValue());
		}
		zos.close();
		return bos.toByteArray();
	}

	private static void putDirectory(ZipOutputStream zos, String name) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(ZIP_ENTRY_TIME);
		zos.putNextEntry(entry);
		zos.closeEntry();
	}

	private static void putFile(ZipOutputStream zos, String name, byte[] data) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(ZIP_ENTRY_TIME);
		zos.putNextEntry(entry);
		zos.write(data);
		zos.closeEntry();
	}

	// ---------------------------------------------------------------- images

	/** A width x height RGB PNG filled with the given colour ("#RRGGBB"). */
	static byte[] png(int width, int height, String color) throws IOException {
		int rgb = Integer.parseInt(color.substring(1), 16);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write((rgb >> 16) & 0xff);
				raw.write((rgb >> 8) & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, width);
		writeInt(header, height);
		header.write(new byte[] { 8, 2, 0, 0, 0 });
		pngChunk(png, "IHDR", header.toByteArray());
		pngChunk(png, "IDAT", compressed.toByteArray());
		pngChunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write((value >>> 24) & 0xff);
		out.write((value >>> 16) & 0xff);
		out.write((value >>> 8) & 0xff);
		out.write(value & 0xff);
	}

	// ---------------------------------------------------------------- multipart

	/** One part of a multipart/form-data body. */
	static final class Part {
		String name;
		String fileName;
		String contentType;
		byte[] data;
	}

	/** Splits a multipart/form-data body into its parts, keyed by field name. */
	static Map<String, Part> parseMultipart(String contentType, byte[] body) {
		Map<String, Part> parts = new LinkedHashMap<String, Part>();
		String boundary = null;
		if (contentType != null) {
			for (String param : contentType.split(";")) {
				param = param.trim();
				if (param.startsWith("boundary=")) {
					boundary = param.substring("boundary=".length()).replace("\"", "");
				}
			}
		}
		if (boundary == null) {
			return parts;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			Part part = new Part();
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			for (String line : headers.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					part.name = headerParam(line, "name");
					part.fileName = headerParam(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					part.contentType = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			int dataEnd = next - 2; // CRLF before the next delimiter
			part.data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
			if (part.name != null) {
				parts.put(part.name, part);
			}
			pos = next;
		}
		return parts;
	}

	private static String headerParam(String header, String name) {
		for (String param : header.split(";")) {
			param = param.trim();
			if (param.startsWith(name + "=")) {
				return param.substring(name.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
