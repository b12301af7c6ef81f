/*
 * Checks both of the app's decryption paths against one text. A value from
 * LaunchPadSqliteEncryDecryHandler.encrypt decrypts back with its own key. Its Base64-decoded
 * bytes, written to a file, decrypt through LaunchPadFileDecryptionManager both to a file and in
 * memory. A wrong key throws, or returns null for the in-memory call.
 */
package com.prirara.viewers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import android.util.Base64;

import com.prirara.launchpad.database.LaunchPadFileDecryptionManager;
import com.prirara.launchpad.database.LaunchPadSqliteEncryDecryHandler;
import com.prirara.testing.AppTestRunner;

/**
 * The app's encryption: a stored value and a product file encrypted with one key come back whole
 * with that key and not with another.
 */
@RunWith(AppTestRunner.class)
public class EncryptionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void valueAndFileOpenOnlyWithTheirKey() throws Exception {
		StringBuilder text = new StringBuilder();
		// Builds at least 20000 characters with non-ASCII letters and a running count, so the text
		// is long, multi-byte in UTF-8 and varies from line to line.
		while (text.length() < 20000) {
			text.append("Mia plants a seed; ünïcode ✓ ").append(text.length()).append('\n');
		}
		String value = LaunchPadSqliteEncryDecryHandler.encrypt("app-key-1", text.toString());
		assertEquals(text.toString(), LaunchPadSqliteEncryDecryHandler.decrypt("app-key-1", value));
		try {
			// A wrong key must throw GeneralSecurityException rather than return altered text.
			LaunchPadSqliteEncryDecryHandler.decrypt("app-key-2", value);
			fail("decrypted with another key");
		} catch (GeneralSecurityException expected) {
		}

		// A file holds the same IV || ciphertext || tag as a value, without the Base64.
		File encrypted = folder.newFile("page.enc");
		// The file is made from the value itself, so both paths read the same ciphertext.
		Files.write(encrypted.toPath(), Base64.decode(value, Base64.NO_WRAP));
		byte[] plain = text.toString().getBytes(StandardCharsets.UTF_8);
		File decrypted = new File(folder.getRoot(), "page.xhtml");
		new LaunchPadFileDecryptionManager().decrypt(encrypted, decrypted, "app-key-1");
		assertArrayEquals(plain, Files.readAllBytes(decrypted.toPath()));
		assertArrayEquals(plain, new LaunchPadFileDecryptionManager().decryptDataStream(Files.readAllBytes(encrypted.toPath()), "app-key-1"));

		File wrong = new File(folder.getRoot(), "wrong.xhtml");
		try {
			new LaunchPadFileDecryptionManager().decrypt(encrypted, wrong, "app-key-2");
			fail("decrypted with another key");
		} catch (GeneralSecurityException expected) {
		}
		// A failed file decryption must leave no output file.
		assertFalse("no partial output is left", wrong.exists());
		// The in-memory call reports a wrong key with null instead of throwing.
		assertNull(new LaunchPadFileDecryptionManager().decryptDataStream(Files.readAllBytes(encrypted.toPath()), "app-key-2"));
	}
}
