/*
 * Tests changing the student's profile picture. pickAndCrop taps the picture, chooses the gallery
 * and returns a picked file. It then writes the given bitmap to the file the crop intent names, as
 * the crop app registered with the package manager would. The first test waits for the upload and
 * checks it was cut to a square. The second feeds an oversized picture and checks for the warning
 * toast, with nothing uploaded and no picture stored.
 */
package com.prirara.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** The student changes the profile picture from the left pane. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ProfilePictureTest {

	@Rule
	public AppSession session = new AppSession();

	@Test
	public void pickedAndCroppedPictureIsUploadedRound() throws Exception {
		HomeActivity home = session.openHome("student1", "student123", "1001").get();
		// 300 by 240, so the centred square is 240 on each side, the length of the shorter one.
		Bitmap picture = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		pickAndCrop(home, picture);

		String imageUrl = LaunchPadConstants.ProfileImageUploadPath + "student1";
		// A one-element array lets the lambda keep the fetched bytes, as a lambda can only capture
		// effectively final locals.
		byte[][] stored = new byte[1][];
		// getBytes gives null until the picture is on the server, so waitFor keeps polling.
		AppSession.waitFor(() -> (stored[0] = StudentSupport.getBytes(imageUrl)) != null);
		Bitmap uploaded = BitmapFactory.decodeByteArray(stored[0], 0, stored[0].length);
		// cut to the centred square
		assertEquals(240, uploaded.getWidth());
		assertEquals(240, uploaded.getHeight());
		// The stored profile image is set after the upload.
		AppSession.waitFor(() -> !SharedPreferenceAutoLoginUtils.getProfileImage(home).isEmpty());
	}

	@Test
	public void pictureOverTheServersLimitIsRefusedWithAMessage() throws Exception {
		HomeActivity home = session.openHome("student1", "student123", "1001").get();
		// a crop app that ignores the requested 512 x 512 and returns a large, detailed picture
		Bitmap picture = Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888);
		// A fixed seed gives the same picture on each run; random opaque colours keep the PNG from
		// compressing small, so the file stays over the server's limit.
		Random random = new Random(7);
		for (int y = 0; y < 900; y++) {
			for (int x = 0; x < 900; x++) {
				picture.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
			}
		}
		pickAndCrop(home, picture);

		String message = home.getString(R.string.ID_LARGE_PROFILE_IMAGE_MSG);
		AppSession.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		// Nothing was uploaded, and the stored profile image is still empty.
		assertNull(StudentSupport.getBytes(LaunchPadConstants.ProfileImageUploadPath + "student1"));
		assertEquals("", SharedPreferenceAutoLoginUtils.getProfileImage(home));
	}

	/**
	 * Taps the picture, picks one from the gallery and lets the (installed) crop app return the
	 * given picture.
	 */
	private static void pickAndCrop(HomeActivity home, Bitmap cropped) throws Exception {
		ResolveInfo crop = new ResolveInfo();
		crop.activityInfo = new ActivityInfo();
		crop.activityInfo.packageName = "com.example.crop";
		crop.activityInfo.name = "com.example.crop.CropActivity";
		// Registers the crop activity for the CROP action with an image type, so the package
		// manager finds it.
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), crop);

		home.findViewById(R.id.user_image).performClick();
		// Item 1 of the chooser is the gallery, which the ACTION_PICK check confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/garden.jpg"));
		// The picked file need not exist; only its URI is passed on, and the crop intent must
		// carry it.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Intent cropIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(picked, cropIntent.getData());
		// The app chooses where the crop goes, and the bitmap is written there as PNG.
		Uri output = cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Null data: the app reads the crop from the output file.
		shadowOf(home).receiveResult(cropIntent, Activity.RESULT_OK, null);
	}
}
