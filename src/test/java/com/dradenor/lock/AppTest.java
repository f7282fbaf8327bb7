package com.dradenor.lock;

import android.app.Application;
import android.os.Looper;

import com.dradenor.lock.db.DatabaseHelper;
import com.dradenor.lock.util.SystemInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.LockServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric with the server replacement answering through the JVM's HTTP proxy
 * setting. Each test starts from a new application, so the app's per-process singletons go too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static LockServer server;

	@BeforeClass
	public static void startServer() {
		server = LockServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() throws Exception {
		// the lock arrow repeats its animation for ever: frames only run when a test lets time pass
		ShadowChoreographer.setPaused(true);
		clearStatic(DatabaseHelper.class, "instance");
		clearStatic(SystemInfo.class, "instance");
	}

	private static void clearStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Lets time pass on the main looper, 20 ms a step, until the condition holds (background work,
	 * the server's answer, broadcasts).
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
