package com.dradenor.lock;

import android.app.Application;
import android.os.Looper;

import com.dradenor.lock.db.DatabaseHelper;
import com.dradenor.lock.util.SystemInfo;

import com.sun.net.httpserver.HttpServer;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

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
		// Each test gets a new Application, so these singletons are cleared to be built again for
		// it.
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
			// idleFor runs the main thread's posted work. The sleep gives background threads and
			// the server real time. 500 steps of 20 ms each time out after 10 s of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Waits until AndroidAnnotations' background tasks have ended and the UI work they posted has run. */
	protected static void waitForBackground() throws Exception {
		ThreadPoolExecutor bg = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
		// The counts are equal only when nothing is queued or running.
		waitFor(() -> bg.getCompletedTaskCount() == bg.getTaskCount());
		// One more step runs what the finished tasks posted to the main thread.
		waitFor(() -> true);
	}

	/** A step of a test that may throw. */
	protected interface Step {
		void run() throws Exception;
	}

	/**
	 * Takes this step while a server answers every request with this HTTP code and body, and waits
	 * until the app has handled the first answer and its background work has ended.
	 */
	protected static void failing(int code, String body, Step step) throws Exception {
		try (Answering bad = new Answering(code, body, null)) {
			step.run();
			waitFor(() -> bad.answered() > 0);
			waitForBackground();
		}
	}

	/**
	 * Points the app at a server that answers every request with this HTTP code and body, once the
	 * gate (if any) opens; closing it points the app back at the server replacement.
	 */
	protected static class Answering implements AutoCloseable {
		private final HttpServer http;
		private final AtomicInteger answered = new AtomicInteger();

		protected Answering(int code, String body, CountDownLatch gate) throws IOException {
			// Port 0 takes any free port on loopback.
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/", x -> {
				try {
					// A gate lets a test hold the answer back. If the wait is interrupted, the
					// answer goes out anyway.
					if (gate != null)
						gate.await();
				} catch (InterruptedException e) {
				}
				x.getResponseHeaders().set("Content-Type", "application/json");
				// Length 0 sends the body chunked, of unknown length.
				x.sendResponseHeaders(code, 0);
				x.getResponseBody().write(body.getBytes("UTF-8"));
				x.close();
				// Counted after the exchange closes, and only for requests with "act=" in the
				// query, so image fetches do not count.
				if (x.getRequestURI().getQuery() != null && x.getRequestURI().getQuery().contains("act="))
					answered.incrementAndGet();
			});
			http.start();
			// Only the proxy port changes, so every proxied request now reaches this server.
			System.setProperty("http.proxyPort", "" + http.getAddress().getPort());
		}

		/** The app's server requests answered so far (image requests aside). */
		protected int answered() {
			return answered.get();
		}

		@Override
		public void close() {
			// The port is set back before stopping, so no request is sent to a port that has
			// closed.
			System.setProperty("http.proxyPort", "" + server.getPort());
			http.stop(0);
		}
	}
}
