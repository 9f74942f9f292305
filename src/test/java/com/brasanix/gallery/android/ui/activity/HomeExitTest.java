/*
 * Checks how the home screens react to Back and to their buttons. The cases are the exit dialog on
 * the tab home and on the plain HomePageActivity, the upload menu closing before exit, the
 * category menu and new/hot button, the screens the bottom buttons start before and after login,
 * and the three tabs of MyPartActivity. Stub servers start before and stop after every test.
 * splash drives the splash screen until it starts the tab home, and tests read started intents
 * through nextStarted or the shadow application. Confirming exit is tested only with an ad
 * download recorded as running, and assertHomeScreen then checks the home intent that was started.
 */
package com.brasanix.gallery.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.ui.activity.fragment.MyCommentFallWallFragment;
import com.brasanix.gallery.android.ui.activity.fragment.MyLoveFallWallFragment;
import com.brasanix.gallery.android.ui.activity.fragment.MyUploadFallWallFragment;
import com.brasanix.gallery.android.util.MD5Util;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HomeExitTest {
    private AppHost host;

    @Before
    public void startStubs() throws Exception {
        host = AppHost.start(new File("stubs/data/gallery"), new File("stubs/data/ads/ads.json"));
    }

    @After
    public void stopStubs() {
        host.stop();
    }

    @Test
    public void backOnTabAsksToExitAndGoesHomeWhileAdDownloads() {
        // splash(true) launches the tab home, and Back is pressed on its current tab.
        Activity firstPage = AppHost.currentTab((TabActivity) splash(true));
        AlertDialog dialog = back(firstPage);
        assertEquals(string("mc_gallery_home_page_exit_text"), message(dialog));
        // The negative button only closes the dialog: the page stays and no activity is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(firstPage.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The positive button is pressed only once a download is recorded as running.
        adDownloadRunning();
        back(firstPage).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertHomeScreen();
    }

    @Test
    public void backOnTabHostFirstClosesUploadMenu() {
        HomePageActivity1 home = (HomePageActivity1) splash(true);
        register();
        // A user is registered first, then the upload button shows this menu.
        View menu = home.findViewById(id("mc_gallery_upload_menu_layout"));
        home.findViewById(id("mc_gallery_upload_btn")).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The first Back only hides the open menu; the second one finishes the home.
        back(home);
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void homePageShowsBoardWaterfallsAndCategoryMenu() {
        // splash(false) checks what the splash starts but leaves the tab home unlaunched; the
        // plain HomePageActivity is built instead.
        splash(false);
        final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        AppHost.waitFor("the waterfall's images", 20000, () -> loadedImages(home) >= 6);
        TextView title = home.findViewById(id("mc_gallery_title_text"));
        assertEquals("All pictures", title.getText().toString());
        View newHot = home.findViewById(id("mc_gallery_new_hot_btn"));
        assertTrue(newHot.isShown());
        // The new/hot button starts in the new state.
        assertEquals(background(home, "top_bar_new"), background(newHot));

        home.findViewById(id("mc_gallery_category_btn")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = home.findViewById(id("mc_gallery_category_menu_layout"));
        String screen = AppHost.screen(home);
        assertTrue(screen, menu.isShown() && screen.contains("[Nature]") && screen.contains("[City]"));
        // Picking a board closes the menu, changes the title and keeps the new/hot button shown;
        // one click then flips the button to hot.
        click(menu, "City");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShown());
        assertEquals("City", title.getText().toString());
        assertTrue(newHot.isShown());
        newHot.performClick();
        assertEquals(background(home, "top_bar_hot"), background(newHot));
    }

    @Test
    public void homePageBottomButtonsOpenTheirScreensAfterLogin() {
        splash(false);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(id("mc_gallery_recommend_btn")).performClick();
        assertEquals(RecommendActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(id("mc_gallery_mine_btn")).performClick();
        // Before login the mine button starts RegLoginActivity; after register() it starts
        // MyPartActivity.
        assertEquals(RegLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        register();
        home.findViewById(id("mc_gallery_mine_btn")).performClick();
        // The screen dump is expected to begin with the activity's class name and a colon, and to
        // list texts in brackets.
        String mine = AppHost.screen(AppHost.launch(nextStarted()));
        assertTrue(mine, mine.startsWith("MyPartActivity:") && mine.contains("[My likes] [My comments] [My uploads]"));
        home.findViewById(id("mc_gallery_set_btn")).performClick();
        String settings = AppHost.screen(AppHost.launch(nextStarted()));
        assertTrue(settings, settings.startsWith("PersonalInfoActivity:") && settings.contains("[Profile settings]"));
        home.findViewById(id("mc_gallery_upload_btn")).performClick();
        assertTrue(home.findViewById(id("mc_gallery_upload_by_camera_btn")).isShown());
    }

    @Test
    public void homePageBackAsksToExitAndGoesHomeWhileAdDownloads() {
        splash(false);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        adDownloadRunning();
        AlertDialog dialog = back(home);
        assertEquals(string("mc_gallery_home_page_exit_text"), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertHomeScreen();
    }

    @Test
    public void myPartButtonsOpenTheirOwnPages() {
        register();
        MyPartActivity mine = Robolectric.buildActivity(MyPartActivity.class).setup().get();
        ViewPager pager = mine.findViewById(id("mc_gallery_fall_wall_viewpager"));
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // buttons and shown are parallel arrays: clicking buttons[i] must show a page of class
        // shown[i] and give that button the tab2 background.
        String[] buttons = {"mc_gallery_upload_btn", "mc_gallery_love_btn", "mc_gallery_comments_btn"};
        Class<?>[] shown = {MyUploadFallWallFragment.class, MyLoveFallWallFragment.class, MyCommentFallWallFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            View button = mine.findViewById(id(buttons[i]));
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The button's resource name serves as the assertion message, so a failure names the
            // button.
            assertEquals(buttons[i], shown[i], pages.getItem(pager.getCurrentItem()).getClass());
            assertEquals(buttons[i], background(mine, "tab2"), background(button));
        }
    }

    /** Runs the splash against the stubs until it starts the tab home; launches that home if asked. */
    private static Activity splash(boolean launchHome) {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AppHost.startServices();
        // Whatever the splash starts must be HomePageActivity1; with launchHome false the intent
        // is only checked, and null is returned.
        Intent home = nextStarted();
        assertEquals(HomePageActivity1.class.getName(), home.getComponent().getClassName());
        return launchHome ? AppHost.launch(home) : null;
    }

    private static Intent nextStarted() {
        // A one-element array lets the lambda keep the intent it polls for; getNextStartedActivity
        // removes each intent it returns, so the intent cannot be read a second time.
        Intent[] started = new Intent[1];
        AppHost.waitFor("an activity to start", 20000,
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Presses and releases Back on the activity; returns the dialog then showing, if any. */
    private static AlertDialog back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling the main looper lets the key handling show its dialog before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert dialog may be an earlier one that is already dismissed, so a dialog is
        // returned only while it is showing; otherwise the result is null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** An ad apk download under way, recorded as the ad SDK's download screen records it. */
    private static void adDownloadRunning() {
        AdApkModel apk = new AdApkModel();
        apk.setAppPackName("com.example.adgame");
        apk.setAppAppName("Ad game");
        apk.setApkDLStatus(1);
        // Saved through the ad service so that the ad helper's check reads it back.
        new AdServiceImpl(RuntimeEnvironment.getApplication()).saveAdDLApkModel(apk);
        // Confirming without a download under way ends the process, which a test must not reach.
        assertTrue(MCAdExhibitionHelper.checkIsLoading(RuntimeEnvironment.getApplication()));
    }

    private static void assertHomeScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A home-screen intent carries ACTION_MAIN with CATEGORY_HOME.
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    private static void register() {
        UserServiceImpl users = new UserServiceImpl(RuntimeEnvironment.getApplication());
        users.regUser("exit@photo.example", MD5Util.toMD5("secret1"));
        // Registering must leave the user logged in before the caller goes on.
        assertTrue(users.isLogin());
    }

    /** Clicks the view under root whose text is the given one. */
    private static void click(View root, String text) {
        // Searches depth-first and clicks every TextView with exactly that text, not only the
        // first one.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static Object background(View view) {
        // Drawables are compared by ConstantState, which drawables made from the same resource
        // share, rather than by Drawable instance.
        return view.getBackground().getConstantState();
    }

    private static Object background(Activity activity, String drawable) {
        return activity.getResources().getDrawable(res(drawable, "drawable")).getConstantState();
    }

    private static int id(String name) {
        return res(name, "id");
    }

    private static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(res(name, "string"));
    }

    private static int res(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in the named
        // package.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "com.pelmevex.app259");
    }

    private static int loadedImages(Activity activity) {
        // Unlike the browse test's count, this one also requires the image view to be shown.
        return AppHost.count(activity.getWindow().getDecorView(), v -> v instanceof ImageView && v.isShown()
                && ((ImageView) v).getDrawable() != null && ((ImageView) v).getDrawable().getIntrinsicWidth() > 100);
    }
}
