// The host's part of a run under Robolectric, written for this project's tests and start: it starts
// the stub servers, routes the app's hosts to them, starts what the app asks for (activities,
// services, the selected tab's activity), lets the main looper and the app's threads run, and
// shows what is on screen.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public final class AppHost {
	private static final java.util.List<ServiceController<? extends Service>> SERVICES = new java.util.ArrayList<>();
	public final GalleryServer gallery;
	public final AdServer ads;

	private AppHost(GalleryServer gallery, AdServer ads) {
		this.gallery = gallery;
		this.ads = ads;
	}

	/** The app's singletons that keep a context or state; a new process starts without them. */
	private static final String[][] SINGLETONS = {
		{"com.brasanix.gallery.android.db.SharedPreferencesDB", "sharedPreferencesDB"},
		{"com.brasanix.ad.android.db.SharedPreferencesDB", "sharedPreferencesDB"},
		{"com.brasanix.gallery.android.util.ImageCache", "_instance"},
		{"com.brasanix.ad.android.util.ImageCache", "_instance"},
		{"com.brasanix.gallery.android.util.MCBitmapImageCache", "_instanceMap"},
		{"com.brasanix.gallery.android.constant.MCGalleryModelCache", "mCGalleryModelCache"},
		{"com.brasanix.ad.android.ui.activity.helper.MCAdLaunchReceiverHelper", "adLaunchReceiverHelper"},
		{"com.brasanix.ad.android.util.LocationUtil", "mLocationClient"},
		{"com.brasanix.ad.android.util.LocationUtil", "dbBdLocationListener"},
		{"com.brasanix.ad.android.util.MCAdResource", "adResource"},
		{"com.brasanix.ad.android.util.NotificationUtil", "notificationUtil"},
		{"com.brasanix.ad.android.ui.widget.MCAdExhibition", "adExhibition"},
		{"com.brasanix.gallery.android.util.MCGalleryFaceUtil", "mcFaceUtil"},
		{"com.brasanix.gallery.android.ui.widget.MCTypeFace", "myTypeFace"},
		{"com.brasanix.gallery.android.application.GalleryApplication", "uploadAble"},
	};

	/** Starts both stubs on the given data and routes the app's hosts to them, as for a new process. */
	public static AppHost start(File galleryData, File adsFile) throws IOException {
		// Native graphics set up their JNI classes on the first decode; loader threads racing to it abort the VM.
		File first = File.createTempFile("decode", ".png");
		try (FileOutputStream out = new FileOutputStream(first)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (java.io.FileInputStream in = new java.io.FileInputStream(first)) {
			android.graphics.BitmapFactory.decodeFileDescriptor(in.getFD());
		}
		first.delete();
		for (String[] singleton : SINGLETONS) {
			try {
				java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
				field.setAccessible(true);
				field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		GalleryServer gallery = GalleryServer.start(galleryData);
		AdServer ads = AdServer.start(adsFile);
		Map<String, Integer> routes = new HashMap<>();
		routes.put("sdk.photoapp.example", gallery.port());
		routes.put("adapi.adnetwork.example", ads.port());
		routes.put("adapi.adsdk.example", ads.port());
		StubProxy.install(routes);
		return new AppHost(gallery, ads);
	}

	/** Lets the app's background work end and deliver its results, destroys the services it started, then stops the stubs. */
	public void stop() {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && !(idle(android.os.AsyncTask.THREAD_POOL_EXECUTOR)
				&& idle(com.brasanix.gallery.android.util.MCBitmapImageCache.originalThreadPool))) {
			settle(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (ServiceController<? extends Service> service : SERVICES) {
			service.destroy();
		}
		SERVICES.clear();
		StubProxy.uninstall();
		gallery.stop();
		ads.stop();
	}

	/** Whether the pool runs and holds no task. */
	public static boolean idle(java.util.concurrent.Executor executor) {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) executor;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	/** Runs the main looper (posted and delayed work) while the app's threads work, for ms of real time. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds, or fails after ms of real time. */
	public static void waitFor(String what, long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(20);
		}
	}

	/** Waits for the next activity the app starts, then starts it. */
	public static Activity next(long ms) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[1];
		waitFor("an activity to start", ms, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return launch(started[0]);
	}

	/** Starts the activity with a copy of the intent, handed over in a parcel as a device does. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			android.os.Parcel parcel = android.os.Parcel.obtain();
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			parcel.recycle();
			return Robolectric.buildActivity(type, copy).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activity of the tab that a TabActivity selected, as the framework's LocalActivityManager would. */
	public static Activity currentTab(TabActivity host) {
		return launch(shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	/** Starts every service that the app asked for so far. */
	@SuppressWarnings("unchecked")
	public static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				SERVICES.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The visible texts of an activity's window, in layout order. */
	public static String screen(Activity activity) {
		StringBuilder text = new StringBuilder(activity.getClass().getSimpleName()).append(':');
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** How many views under root (visible or not) match. */
	public static int count(View root, java.util.function.Predicate<View> match) {
		int n = match.test(root) ? 1 : 0;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				n += count(((ViewGroup) root).getChildAt(i), match);
			}
		}
		return n;
	}

	/** Draws the activity's window into a PNG file (needs GraphicsMode NATIVE). */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
