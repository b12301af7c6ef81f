/*
 * Robolectric tests that tap shelf cells to download product zips from the server that
 * ShelfSupport.serve starts. serve writes 8 MB of random media into products 1001 and 1002, so a
 * download outlasts a catalog answer. The tests read the app's static state in LaunchPadConstants:
 * dataDict holds each product's BookData, connectionPool the running DownloadThread,
 * productDownloads the ids being downloaded, and ProductLocation the zips and unpacked folders.
 * Before polling with waitWithClock for the outcome, a test drains the serial AsyncTask queue,
 * taps, and waits for the catalog answer, either through startDownload or by calling those steps
 * itself.
 */
package com.prirara.shelf;

import static com.prirara.shelf.ShelfSupport.awaitShelf;
import static com.prirara.shelf.ShelfSupport.cell;
import static com.prirara.shelf.ShelfSupport.fetch;
import static com.prirara.shelf.ShelfSupport.startDownload;
import static com.prirara.shelf.ShelfSupport.tap;
import static com.prirara.shelf.ShelfSupport.text;
import static com.prirara.shelf.ShelfSupport.visible;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.downloader.DownloadThread;
import com.prirara.reader.NativeReaderDatabaseHandler;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/**
 * Downloading a product from the shelf, pausing and resuming it, and a download the server
 * can no longer resume.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class DownloadTest {

	@Rule
	public AppSession session = new AppSession();
	@Rule
	public ShelfSupport data = new ShelfSupport();

	/**
	 * Reads the product's BookData from the static dataDict, as the app last stored it.
	 */
	private static BookData book(String id) {
		return LaunchPadConstants.dataDict.get(id);
	}

	/**
	 * The zip path is ProductLocation followed by the id and .zip, e.g. ProductLocation +
	 * "1001.zip". The unpacked product sits beside it in a folder named after the id.
	 */
	private static File zip(String id) {
		return new File(LaunchPadConstants.ProductLocation + id + ".zip");
	}

	@Test
	public void tappingAProductDownloadsAndExtractsIt() throws Exception {
		data.serve(session);
		HomeActivity home = session.openHome("student1", "student123", "1001", "1002").get();
		awaitShelf(2);

		// startDownload returns whether the progress bar was visible right after the tap.
		assertTrue("the cell shows the download's progress", startDownload(home, "The Little Garden"));
		// Done only when 1001 is unpacked and no cell is still disabled.
		AppSession.waitWithClock(() -> book("1001").isProductExtracted() && home.bookIDGriditemDisable.isEmpty());

		assertFalse("the zip is removed once unpacked", zip("1001").exists());
		assertTrue(new File(LaunchPadConstants.ProductLocation + "1001/OPS/page1.xhtml").isFile());
		NativeReaderDatabaseHandler reader = NativeReaderDatabaseHandler.getInstance(home);
		// Two spine entries, for page1 and page2 of the product's OPS folder.
		assertEquals(2, reader.getSpineData("1001").size());
		assertTrue(reader.getContentInfoData("1001").keySet().containsAll(asList("page1", "page2")));
		assertEquals(2, reader.getTOCArray("1001").length());
		assertNotNull("book info stored", reader.getBookInfoData("1001").getRenderType());
		View done = cell(home, "The Little Garden");
		assertNull(text(done, R.id.download_textView));
		// A product on the device hides its Download label and shows the pop-up icon.
		assertTrue(visible(done, R.id.grid_item_popupDialog_ImageView));

		// shown as not on the device again (as a catalog answer stored after the extraction leaves
		// it), a tap downloads it again: its pages are stored once
		book("1001").eBookPath = null;
		// Clearing eBookPath and the extracted flag makes the shelf treat 1001 as not on the
		// device. The spine size is checked again afterwards, so a second extraction must not add
		// rows.
		book("1001").setProductExtracted("FALSE");
		startDownload(home, "The Little Garden");
		AppSession.waitWithClock(() -> book("1001").isProductExtracted() && home.bookIDGriditemDisable.isEmpty());
		assertEquals(2, reader.getSpineData("1001").size());
	}

	@Test
	public void tappingADownloadingProductPausesItAndTheNextTapResumesFromThePartFile() throws Exception {
		data.serve(session);
		HomeActivity home = session.openHome("student1", "student123", "1001", "1002").get();
		awaitShelf(2);

		// The same View is used for both taps, so the second tap lands on the product that is
		// already downloading.
		View cell = cell(home, "The Little Garden");
		// Earlier queued requests must run first, or the download started by the tap would wait
		// behind them.
		ShelfSupport.drainSerialTasks();
		tap(home, cell);
		// The DownloadThread is read right after the first tap, so this test can wait for that
		// exact thread to finish once it is paused.
		DownloadThread download = LaunchPadConstants.connectionPool.get("1001");
		// A tap on a product that is downloading pauses it.
		tap(home, cell);
		ShelfSupport.downloadStarted();
		AppSession.waitWithClock(() -> download.getStatus() == AsyncTask.Status.FINISHED);
		// The whole zip is fetched with the session token appended, to build a part file and check
		// the resumed range.
		byte[] whole = fetch(book("1001").zipDownloadPath + "&token=" + LaunchPadConstants.loginnDetails.getToken());
		assertFalse(LaunchPadConstants.productDownloads.contains("1001"));
		// A paused product is neither among the downloads nor on the device, and its cell shows no
		// progress.
		assertNull(book("1001").eBookPath);
		assertFalse(visible(cell(home, "The Little Garden"), R.id.progessBar));

		// the part of the zip a pause leaves behind
		Files.write(zip("1001").toPath(), Arrays.copyOf(whole, whole.length / 3));
		// Drains the queue again so the resume tap starts at once.
		ShelfSupport.drainSerialTasks();
		tap(home, "The Little Garden");
		// The resume creates a new DownloadThread, so it is read again after the tap.
		DownloadThread resumed = LaunchPadConstants.connectionPool.get("1001");
		ShelfSupport.downloadStarted();
		AppSession.waitWithClock(() -> !zip("1001").exists() && NativeReaderDatabaseHandler.getInstance(home).getSpineData("1001").size() == 2
				&& home.bookIDGriditemDisable.isEmpty());
		// A 206 answer means the server honoured the range taken from the part file's length. For
		// a zip of 9000 bytes the part holds 3000, and the range reads "bytes 3000-8999/9000".
		assertEquals(206, resumed.ucon.getResponseCode());
		assertEquals("bytes " + whole.length / 3 + "-" + (whole.length - 1) + "/" + whole.length,
				resumed.ucon.getHeaderField("Content-Range"));
	}

	@Test
	public void downloadTheServerAnswers416IsArchived() throws Exception {
		data.serve(session);
		HomeActivity home = session.openHome("student1", "student123", "1001", "1002").get();
		awaitShelf(2);
		// a part file longer than the product on the server: resuming past its end is refused with 416
		Files.write(zip("1001").toPath(), new byte[16 * 1024 * 1024]);

		// Remembers the latest dialog so waitForAlert waits for a newer one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		startDownload(home, "The Little Garden");
		assertEquals(home.getString(R.string.ID_CONTENT_NOT_FOUND_MSG_LEARNER), AppSession.waitForAlert(before));
		// After the refused resume, the part file is deleted and the mask hidden, both in the
		// background.
		AppSession.waitWithClock(() -> !zip("1001").exists() && !LaunchPadConstants.isMaskInFront);
		assertFalse(LaunchPadConstants.productDownloads.contains("1001"));
		// progress goes back to -1, and the cell offers Download again.
		assertEquals(-1, book("1001").progress);
		assertEquals("Download", text(cell(home, "The Little Garden"), R.id.download_textView));
	}
}
