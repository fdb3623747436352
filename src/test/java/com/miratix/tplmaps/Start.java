package com.miratix.tplmaps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start on its host here: runs the launcher activity with the real MyApplication,
 * follows the screens it opens (onboarding on a first run; its "continue as guest" leads to the
 * main screen), prints each screen's views and texts and writes a PNG of each to
 * target/screenshots/. Run it as `mvn -q test -Dtest=Start`; main() hands it to JUnit, because
 * Robolectric needs its test runner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MyApplication.class)
public class Start {
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(Start.class);
		r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// the platform starts the manifest's providers with the process; Robolectric does not
		Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
		Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class);
		Activity screen = Robolectric.buildActivity(ActivityDefaultLauncher.class).setup().get();
		show(screen, "launcher");
		screen = follow(screen);
		show(screen, "onboarding");
		if (screen instanceof ActivityOnboarding) {
			screen.findViewById(R.id.guest).performClick();
			screen = follow(screen);
			show(screen, "main");
		}
	}

	/** Lets the screen's timers run, then starts the activity that it started, as the platform would. */
	static Activity follow(Activity from) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) return from;
		Class<? extends Activity> type;
		try {
			type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Activity a = Robolectric.buildActivity(type, next).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return a;
	}

	static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root, "");
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screenshots/" + name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + png);
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = v.getId() == View.NO_ID ? "" : " #" + name(v);
		String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
		}
	}

	private static String name(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return String.valueOf(v.getId());
		}
	}
}
