package com.prirara.launchpad.assessments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The extraction CopyAndExtractAssessmentZips relies on. */
public class UnzipUtilityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void extractsFoldersAndFilesAndRefusesEntriesOutsideTheTarget() throws Exception {
		File zip = zip("good.zip", "assessment/", null, "assessment/index.html", "<p>Quiz</p>", "assessment/img/a.txt", "A");
		File target = new File(folder.getRoot(), "out");
		new UnzipUtility().unzip(zip.getPath(), target.getPath());
		assertEquals("<p>Quiz</p>", new String(Files.readAllBytes(new File(target, "assessment/index.html").toPath()), "UTF-8"));
		assertEquals("A", new String(Files.readAllBytes(new File(target, "assessment/img/a.txt").toPath()), "UTF-8"));

		File evil = zip("evil.zip", "../escaped.txt", "x");
		try {
			new UnzipUtility().unzip(evil.getPath(), new File(folder.getRoot(), "out2").getPath());
			fail("an entry outside the target was extracted");
		} catch (IOException expected) {
			assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
		}
	}

	/** A zip of name/content pairs; a null content makes a folder entry. */
	private File zip(String name, String... entries) throws IOException {
		File file = new File(folder.getRoot(), name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				if (entries[i + 1] != null) {
					out.write(entries[i + 1].getBytes("UTF-8"));
				}
				out.closeEntry();
			}
		}
		return file;
	}
}
