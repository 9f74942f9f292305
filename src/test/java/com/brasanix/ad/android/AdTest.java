package com.brasanix.ad.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PermissionInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.os.service.MCDownloadApkOSService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.activity.MCAdDownloadActivity;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.ui.activity.receiver.AdBootReceiver;
import com.brasanix.ad.android.ui.activity.receiver.AdNotificationReceiver;
import com.brasanix.gallery.android.ui.activity.SplashScreenActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private static final String KEY = "photoapp-gallery-key";
    private static final File ADS = new File("stubs/data/ads/ads.json");
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppHost host;
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity screen;
    private LinearLayout page;
    private List<AdModel> ads;
    private ServiceController<MCDownloadApkOSService> downloads;

    @After
    public void stop() {
        host.stop();
        if (downloads != null) {
            downloads.destroy(); // its monitor thread would outlive the test
        }
    }

    /** A screen of the app that has done the start's ad check and fetched the ads of positions. */
    private void checkAndFetch(File adsFile, Integer... positions) throws Exception {
        host = AppHost.start(new File("stubs/data/gallery"), adsFile);
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        page = new LinearLayout(screen);
        page.setOrientation(LinearLayout.VERTICAL);
        screen.setContentView(page);
        MCAdExhibitionHelper.haveAd(screen, KEY, null, 0);
        downloads = Robolectric.buildService(MCDownloadApkOSService.class).create().startCommand(0, 1);
        AppHost.waitFor("the ad check", 10000, () -> prefs().getInt(KEY + "isReqAd", 0) != 0);
        List<List<AdModel>> got = new ArrayList<>();
        MCAdExhibitionHelper.getAdData(screen, Arrays.asList(positions), new MCAdHelper(screen), null, got::add, KEY);
        AppHost.waitFor("the ads", 10000, () -> !got.isEmpty());
        ads = got.get(0);
    }

    /** Puts the ad of a position into a new box, as the app's screens do. */
    private RelativeLayout show(int position, String exhibition) {
        RelativeLayout box = new RelativeLayout(screen);
        page.addView(box);
        MCAdExhibitionHelper.setAdViewBox(box, position, screen.getLayoutInflater(), ads, exhibition, new MCAdHelper(screen), KEY);
        AppHost.settle(100);
        return box;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("mc_ad.prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void adCheckAtStart() throws Exception {
        host = AppHost.start(new File("stubs/data/gallery"), ADS);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // a download report that failed before this start
        new AdServiceImpl(app).saveAdDLFinishApkModel(apk(101));

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(MCDownloadApkOSService.class.getName())));
        AppHost.waitFor("the re-sent report", 20000, () -> host.ads.requests("downAd").size() == 1);
        assertEquals(KEY, host.ads.requests("haveAd").get(0).get("ak"));
        assertEquals(1, prefs().getInt(KEY + "isReqAd", 0));
        assertEquals("116.4_39.9", prefs().getString("jwd", null));
        Map<String, String> downAd = host.ads.requests("downAd").get(0);
        assertEquals("101", downAd.get("aid"));
        assertEquals("116.4_39.9", downAd.get("jwd"));
        assertNull(new AdServiceImpl(app).getAdDLFinishApkList());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof AdBootReceiver));
        // the retry receiver takes broadcasts only from holders of the app's own signature permission
        String own = app.getPackageName() + ".permission.AD_NOTIFICATION";
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof AdNotificationReceiver && own.equals(w.broadcastPermission)));
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app.getPackageManager().getPermissionInfo(own, 0).protectionLevel);
    }

    @Test
    public void adsShownWhereTheAppPlacesThem() throws Exception {
        // position, the exhibition the app shows it in, its texts, its images
        Object[][] places = {
            {2001, "list", "", 1}, {2011, "detail_tool", "Get the Demo Photo Pack", 0},
            {2021, "detail", "", 1}, {2022, "detail", "", 1},
            {2031, "my", "Photo pack|Example site|Call us", 0}, {2032, "my", "", 2},
            {2033, "my", "Free photo pack|More photos", 0}, {2041, "my", "Filters|Frames|Stickers", 0},
            {2051, "my", "Wallpapers|Albums", 0}, {2061, "my", "Camera|Editor|Prints", 0},
            {2071, "my", "", 1}, {2081, "publish", "Call the photo studio", 0}};
        Integer[] positions = Arrays.stream(places).map(p -> (Integer) p[0]).toArray(Integer[]::new);
        checkAndFetch(ADS, positions);
        RelativeLayout[] boxes = new RelativeLayout[places.length];
        for (int i = 0; i < places.length; i++) {
            boxes[i] = show((Integer) places[i][0], (String) places[i][1]);
        }
        AppHost.waitFor("the ad images", 20000, () -> Arrays.stream(boxes).mapToInt(AdTest::images).sum() == 6);
        for (int i = 0; i < places.length; i++) {
            assertEquals("texts at " + places[i][0], places[i][2], String.join("|", texts(boxes[i])));
            assertEquals("images at " + places[i][0], places[i][3], images(boxes[i]));
        }
    }

    @Test
    public void adClickedOpensLandingPageOrDialer() throws Exception {
        checkAndFetch(ADS, 2022, 2081);
        RelativeLayout web = show(2022, "detail");
        RelativeLayout phone = show(2081, "publish");
        AppHost.waitFor("the web ad's image", 20000, () -> images(web) == 1);

        find(web, ImageView.class).performClick();
        MCAdDownloadActivity browser = (MCAdDownloadActivity) AppHost.next(1000);
        WebView webView = find(browser.getWindow().getDecorView(), WebView.class);
        String linkAd = shadowOf(webView).getLastLoadedUrl();
        assertTrue(linkAd, linkAd.startsWith("http://adapi.adnetwork.example/clientapi/m/linkAd.do?"));
        String landing = fetch(linkAd); // the web view's part: load the page, keep it in its history
        shadowOf(webView).pushEntryToHistory(linkAd);
        assertEquals("104", host.ads.requests("linkAd").get(0).get("aid"));
        assertTrue(landing, landing.contains("http://www.example.com/"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.example.com/");
        assertEquals("http://www.example.com/", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory("http://www.example.com/");
        button(browser, "mc_ad_back_btn").performClick();
        assertEquals(linkAd, webView.getUrl());
        button(browser, "mc_ad_forward_btn").performClick();
        assertEquals("http://www.example.com/", webView.getUrl());
        button(browser, "mc_ad_refresh_btn").performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        button(browser, "mc_ad_close_btn").performClick();
        assertTrue(browser.isFinishing());

        tap(find(phone, TextView.class));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void advertisedApkDownloaded() throws Exception {
        File data = folder.newFolder("ads");
        for (String name : new String[] {"ads.json", "banner.png", "demo.apk"}) {
            Files.copy(new File(ADS.getParentFile(), name).toPath(), new File(data, name).toPath());
        }
        checkAndFetch(new File(data, "ads.json"), 2001);
        RelativeLayout banner = show(2001, "list");
        AppHost.waitFor("the banner", 20000, () -> images(banner) == 1);
        find(banner, ImageView.class).performClick();
        MCAdDownloadActivity browser = (MCAdDownloadActivity) AppHost.next(1000);
        WebView webView = find(browser.getWindow().getDecorView(), WebView.class);
        String apk = host.ads.apkUrl(101);
        File apkFile = new File(data, "demo.apk");
        File away = new File(data, "away");
        assertTrue(apkFile.renameTo(away)); // the first try fails: the server does not have it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with an SD card

        shadowOf(webView).getDownloadListener().onDownloadStart(apk, "", "attachment", "application/vnd.android.package-archive", away.length());
        assertTrue(browser.isFinishing());
        Notification notification = shadowOf(notificationManager()).getAllNotifications().get(0);
        AppHost.waitFor("the re-download notification", 20000, () -> texts(render(notification)).contains("Demo Photo Pack: download failed"));
        assertTrue(away.renameTo(apkFile));
        View retry = find(render(notification), Button.class);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Notification again = shadowOf(notificationManager()).getAllNotifications().get(0);
        assertEquals("Downloading Demo Photo Pack", texts(render(again)).get(0));

        AppHost.waitFor("the download report", 20000, () -> host.ads.requests("downAd").size() == 1);
        assertEquals("101", host.ads.requests("downAd").get(0).get("aid"));
        assertEquals(100, find(render(again), ProgressBar.class).getProgress());
        assertEquals(0, shadowOf(notificationManager()).size());
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(Files.readAllBytes(apkFile.toPath()), Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
    }

    @Test
    public void retryReloadsTheDownloadOfItsOwnNotification() throws Exception {
        File data = folder.newFolder("ads"); // the server has neither APK: both downloads fail
        String ad = "{\"id\":%d,\"po\":%d,\"dt\":1,\"gt\":1,\"tx\":\"Get it\",\"unclose\":1,"
                + "\"apk\":\"%s.apk\",\"package\":\"com.example.%s\",\"appName\":\"%s\"}";
        Files.write(new File(data, "ads.json").toPath(), ("[" + String.format(ad, 101, 2081, "demo", "demoapp", "Demo Photo Pack")
                + "," + String.format(ad, 122, 2082, "other", "otherapp", "Other Pack") + "]").getBytes(StandardCharsets.UTF_8));
        checkAndFetch(new File(data, "ads.json"), 2081);
        tap(find(show(2081, "publish"), TextView.class));
        WebView webView = find(AppHost.next(1000).getWindow().getDecorView(), WebView.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int aid : new int[] {101, 122}) { // the landing page links two apps
            shadowOf(webView).getDownloadListener().onDownloadStart(host.ads.apkUrl(aid), "", "attachment", "application/vnd.android.package-archive", 0);
        }
        AppHost.waitFor("both re-download notifications", 20000,
                () -> shown("Demo Photo Pack: download failed") != null && shown("Other Pack: download failed") != null);
        host.ads.clearRequests();

        find(render(shown("Demo Photo Pack: download failed")), Button.class).performClick();
        AppHost.waitFor("the reload", 20000, () -> !host.ads.requests("file").isEmpty());
        assertEquals("/img/ads/demo.apk", host.ads.requests("file").get(0).get("path"));
    }

    @Test
    public void installedAppActivatedAndLaunched() throws Exception {
        checkAndFetch(ADS, 2001);
        new AdServiceImpl(app).saveAdDLApkModel(apk(101)); // the download of ad 101
        ComponentName demo = new ComponentName("com.example.demoapp", "com.example.demoapp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(demo);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(demo, launcher);
        host.stop(); // the report fails: the ad server cannot be reached

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demoapp")));
        AppHost.waitFor("the kept report", 20000, () -> new AdServiceImpl(app).getAdDLedApkList() != null);
        assertEquals(demo, shadowOf(app).getNextStartedActivity().getComponent());

        host = AppHost.start(new File("stubs/data/gallery"), ADS); // the next start
        MCAdExhibitionHelper.haveAd(screen, KEY, null, 0);
        AppHost.waitFor("the re-sent activation", 20000, () -> host.ads.requests("activeAd").size() == 1);
        assertEquals("101", host.ads.requests("activeAd").get(0).get("aid"));
        AppHost.waitFor("the sent report to be dropped", 5000, () -> new AdServiceImpl(app).getAdDLedApkList() == null);
    }

    @Test
    public void noAdsAnswerStopsAdRequests() throws Exception {
        File empty = folder.newFile("ads.json");
        Files.write(empty.toPath(), "[]".getBytes(StandardCharsets.UTF_8));
        checkAndFetch(empty, 2001, 2011);
        assertEquals(-1, prefs().getInt(KEY + "isReqAd", 0));
        assertNull(ads);
        assertTrue(host.ads.requests("getAd").isEmpty());
    }

    // ---- helpers

    private static AdApkModel apk(int aid) {
        AdApkModel m = new AdApkModel();
        m.setAdId(aid);
        m.setAdPosition(2001);
        m.setAppKey(KEY);
        m.setAppPackName("com.example.demoapp");
        m.setAppAppName("Demo Photo Pack");
        m.setApkDLStatus(2);
        m.setDownloadTime("2024-01-01 10:00:00");
        return m;
    }

    private android.app.NotificationManager notificationManager() {
        return (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The posted notification whose view shows the text, or null. */
    private Notification shown(String text) {
        return shadowOf(notificationManager()).getAllNotifications().stream()
                .filter(n -> texts(render(n)).contains(text)).findFirst().orElse(null);
    }

    /** The notification's view as the status bar would show it. */
    private View render(Notification notification) {
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private View button(Activity activity, String id) {
        return activity.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    /** A finger lifted on the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root.getVisibility() == View.VISIBLE && root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Ad images shown: the image views of the ad layouts that hold a loaded picture. */
    private static int images(View root) {
        return AppHost.count(root, v -> v instanceof ImageView && v.isShown() && v.getId() != View.NO_ID
                && v.getResources().getResourceEntryName(v.getId()).matches("mc_ad_(one_long|first_short|second_short)_img")
                && (((ImageView) v).getDrawable() != null || v.getBackground() != null));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
