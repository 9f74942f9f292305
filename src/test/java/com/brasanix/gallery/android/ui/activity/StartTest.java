/*
 * Drives the app from its splash screen to the home screen under Robolectric, with AppHost serving
 * gallery data from a folder and ads from a JSON file. One test uses the bundled sample data and
 * waits for the first tab's picture waterfall. The other writes an empty board list into a
 * temporary folder and checks that the app warns with a toast yet still reaches home.
 */
package com.brasanix.gallery.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppHost host;

    @After
    public void stopStubs() {
        // host is only set by the AppHost.start call in each test, so that call must come first in
        // any new test for this method to have something to stop.
        host.stop();
    }

    @Test
    public void splashOpensHomeWithFirstBoardWaterfall() throws Exception {
        host = AppHost.start(new File("stubs/data/gallery"), new File("stubs/data/ads/ads.json"));
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AppHost.startServices();
        HomePageActivity1 home = (HomePageActivity1) AppHost.next(20000);
        final Activity firstPage = AppHost.currentTab(home);
        assertTrue(firstPage instanceof FirstPageActivity);
        // A waterfall counts as loaded once six pictures pass the size filter in loadedImages.
        AppHost.waitFor("the waterfall's images", 20000, () -> loadedImages(firstPage) >= 6);
        String screen = AppHost.screen(firstPage);
        // screen is also the failure message, so a missing label prints everything that was on the
        // page.
        assertTrue(screen, screen.contains("[All pictures]"));
    }

    @Test
    public void emptyBoardListWarnsAndStillOpensHome() throws Exception {
        File data = folder.newFolder("gallery");
        // A JSON array with no boards gives the splash well-formed but empty data.
        Files.write(new File(data, "boards.json").toPath(), "[]".getBytes());
        host = AppHost.start(data, new File("stubs/data/ads/ads.json"));
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertTrue(AppHost.next(20000) instanceof HomePageActivity1);
        // The expected text is looked up by name in the resource package com.pelmevex.app259
        // rather than through an R class.
        assertEquals(RuntimeEnvironment.getApplication().getString(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("mc_gallery_splash_screen_init_data_error", "string", "com.pelmevex.app259")),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts shown ImageViews under the decor view whose drawable is more than 100 px wide; a view
     * without a drawable, or with one 100 px wide or less, is not counted.
     */
    private static int loadedImages(Activity activity) {
        return AppHost.count(activity.getWindow().getDecorView(), v -> v instanceof ImageView && v.isShown()
                && ((ImageView) v).getDrawable() != null && ((ImageView) v).getDrawable().getIntrinsicWidth() > 100);
    }
}
