/*
 * Runs the app end to end in Robolectric and saves two screenshots: the launcher screen once its
 * game list holds more than three entries, and the lock screen once its news title has text.
 * Between the two it replays what the device would do. A boot broadcast is sent, and the app's
 * started-service queue is drained until a service whose class name ends in "LockCheckService_"
 * appears. That service is built and started by hand, and then a screen-off broadcast is sent,
 * after which the next started activity is taken as the lock screen. show waits, lets frames run,
 * prints every visible text through print, and writes the decor view to a PNG under target.
 */
package com.dradenor.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, as Android would (README). Not part of the
 * test command: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// The port is printed so a person watching the run can reach the replacement server the
		// app is talking to.
		System.out.println("server replacement on 127.0.0.1:" + server.getPort());
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The launcher class is read from the package's launch intent at run time, so the test
		// follows whatever activity the manifest marks as the launcher.
		final Activity center = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		waitFor(() -> ((ListView) center.findViewById(R.id.idGameList)).getAdapter().getCount() > 3);
		show(center, "target/start-launcher.png");

		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		final Intent[] started = new Intent[1];
		// getNextStartedService removes one entry per call, so each poll skips past any other
		// service until the watched one turns up; the one-element array lets the lambda hand the
		// match out.
		waitFor(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null
				&& started[0].getComponent().getClassName().endsWith("LockCheckService_"));
		System.out.println("boot started " + started[0].getComponent().getClassName());
		// Robolectric records a started service without running it, so it is built, created and
		// given one start command here (flags 0, start id 1); the screen-off broadcast below
		// relies on this having run.
		Robolectric.buildService(Class.forName(started[0].getComponent().getClassName()).asSubclass(android.app.Service.class), started[0]).create().startCommand(0, 1);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Any started activity is accepted here; its class is only printed and then built.
		waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		Intent lock = started[0];
		System.out.println("screen off started " + lock.getComponent().getClassName());
		final Activity lockScreen = Robolectric.buildActivity(Class.forName(lock.getComponent().getClassName()).asSubclass(Activity.class), lock).setup().get();
		waitFor(() -> ((TextView) lockScreen.findViewById(R.id.news_header_title)).getText().length() > 0);
		show(lockScreen, "target/start-lockscreen.png");
		// The launcher activity stays alive through the lock-screen part and is finished only at
		// the end.
		center.finish();
	}

	private static void show(Activity activity, String png) throws Exception {
		// Sleeping, rather than idling the looper, gives wall-clock time to threads the looper
		// does not drive.
		Thread.sleep(1500); // the image loader's own threads fetch the pictures
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // frames: layout and draw
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root);
		// The size comes from the laid-out decor view, which the w360dp-h640dp qualifier fixes;
		// createBitmap rejects a zero width or height, so show must run after layout.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
	}

	/**
	 * Walks the tree depth first and prints non-empty texts in layout order; a view that is not
	 * VISIBLE (INVISIBLE or GONE) hides its whole subtree, children included.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
