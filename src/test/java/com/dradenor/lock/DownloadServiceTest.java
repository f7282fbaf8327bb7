/*
 * Tests UpdataService against Robolectric's DownloadManager. A start enqueues a download and
 * broadcasts it with id, game id and url. Each finished download opens the package installer, and
 * the service stops itself after the last one. A start whose target file already exists installs
 * at once without a new request. The LegacyRequest shadow lets the request target the non-standard
 * public folder.
 */
package com.dradenor.lock;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.dradenor.lock.service.UpdataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers LegacyRequest for every test in this class.
 */
@Config(shadows = DownloadServiceTest.LegacyRequest.class)
public class DownloadServiceTest extends AppTest {

	/** A targetSdk 22 app keeps legacy storage: any public folder is made (Robolectric's shadow only takes standard ones). */
	@Implements(DownloadManager.Request.class)
	public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * The request being shadowed. It is returned so that chained builder calls keep working.
		 */
		@RealObject
		DownloadManager.Request real;

		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String type, String path) {
			// Makes the folder first so that the destination can be set under it.
			File dir = Environment.getExternalStoragePublicDirectory(type);
			dir.mkdirs();
			setDestinationFromBase(dir, path);
			return real;
		}
	}

	@Test // job 14: enqueue into "dradenor", announce the start, install each when done (ending after the last) or when the file is already there; nothing to do is a valid start
	public void downloadsAndInstalls() throws Exception {
		String url = "http://dl.example/game.apk";
		// The broadcast must echo gameId "7".
		Intent start = new Intent(app(), UpdataService.class).putExtra("url", url).putExtra("index", 2).putExtra("gameId", "7");
		ServiceController<UpdataService> c = Robolectric.buildService(UpdataService.class, start).create().startCommand(0, 1);
		ShadowDownloadManager dm = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, dm.getRequestCount());
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// The start announcement is the most recent broadcast.
		Intent started = sent.get(sent.size() - 1);
		assertEquals("com.dradenor.lock.service.downloadstart", started.getAction());
		long id = started.getLongExtra("DownloadId", -1);
		assertEquals("7", started.getStringExtra("gameId"));
		assertEquals(url, started.getStringExtra("downloadUrl"));
		DownloadManager.Request request = dm.getRequest(id);
		assertEquals(url, shadowOf(request).getUri().toString());
		File apk = new File(shadowOf(request).getDestination().getPath());
		// The download goes into a folder named "dradenor" with an .apk name.
		assertEquals("dradenor", apk.getParentFile().getName());
		assertTrue(apk.getName().endsWith(".apk"));

		// A second start with another url enqueues a second request while the service keeps
		// running.
		c.withIntent(new Intent(start).putExtra("url", "http://dl.example/other.apk")).startCommand(0, 2);
		sent = shadowOf(app()).getBroadcastIntents();
		long other = sent.get(sent.size() - 1).getLongExtra("DownloadId", -1);
		// For each id in turn, the service must still be running. Then the download is marked
		// successful, the completion broadcast is sent and the looper is idled so the receiver
		// runs. That id's content URI must reach the installer.
		for (long done : new long[] { id, other }) {
			assertFalse(shadowOf(c.get()).isStoppedBySelf());
			shadowOf(dm.getRequest(done)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
			app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, done));
			shadowOf(Looper.getMainLooper()).idle();
			assertInstaller(Uri.parse("content://downloads/all_downloads/" + done));
		}
		// The service stops only after both downloads finish, and nothing further is started.
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// A restart with no intent is accepted and returns START_NOT_STICKY.
		assertEquals(Service.START_NOT_STICKY, c.get().onStartCommand(null, 0, 3));

		// With the file already at the first request's destination, a new service goes straight to
		// the installer with the file URI and enqueues nothing, so the count stays 2.
		assertTrue(apk.createNewFile());
		Robolectric.buildService(UpdataService.class, start).create().startCommand(0, 1);
		assertInstaller(Uri.fromFile(apk));
		assertEquals(2, dm.getRequestCount());
	}

	/**
	 * The next started activity must be an ACTION_VIEW of the package-archive MIME type on exactly
	 * this URI.
	 */
	private static void assertInstaller(Uri apk) {
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(apk, i.getData());
	}
}
