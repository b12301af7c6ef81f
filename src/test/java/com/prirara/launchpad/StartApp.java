package com.prirara.launchpad;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirara.stubserver.StubServer;
import com.prirara.testing.AppTestRunner;

/**
 * Starts the app the way its host does: the stand-in server comes up, the manifest's launcher
 * activity (LaunchPadSplash) is created, its 2 s pass, and the screen that then shows is printed.
 * Run with: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmaven.test.redirectTestOutputToFile=false
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer();
		server.start();
		try {
			ActivityController<LaunchPadSplash> splash = Robolectric.buildActivity(LaunchPadSplash.class).setup();
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			Intent next = shadowOf(splash.get()).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity(getClass().getClassLoader()
					.loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			ShadowLooper.idleMainLooper();
			System.out.println("Screen: " + screen.getClass().getName());
			print(screen.getWindow().getDecorView(), "");
		} finally {
			server.stop();
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
