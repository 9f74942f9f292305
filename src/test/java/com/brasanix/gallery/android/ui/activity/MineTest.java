/*
 * Exercises the Mine tab's three walls, the personal lists under settings, reply notices and the
 * heartbeat notification service, each against a stub server started by start(). Data is seeded
 * through the app's own services (register, favourites, comments, uploads) before the UI is opened
 * through tab() or launched directly. Tests then poll with AppHost.waitFor for boxes, rows, toasts
 * or notifications. Walls are found through the static MyFragmentAdapter.fragmentMap by page
 * index, where pages 0, 1 and 2 are the loved, commented and uploaded walls, matching the buttons
 * that assertMarked checks. start must run before any other helper, because it sets host and app.
 */
package com.brasanix.gallery.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.gallery.android.model.ImageUploadInfoModel;
import com.brasanix.gallery.android.os.service.HeartMsgOSService;
import com.brasanix.gallery.android.service.impl.FavoriteServiceImpl;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.ui.activity.adapter.MyFragmentAdapter;
import com.brasanix.gallery.android.ui.widget.MCImgBox;
import com.brasanix.gallery.android.ui.widget.MCPointImageView;
import com.brasanix.gallery.android.ui.widget.MCPullDownScrollView;
import com.brasanix.gallery.android.ui.widget.MCPullDownView;
import com.brasanix.gallery.android.util.MD5Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppHost host;
    /**
     * Set by start() rather than at construction, after the host is up.
     */
    private Application app;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void mineTabSwitchesWallsAndOpensDetail() throws Exception {
        Activity mine = mineTabWithOneOfEach();
        assertTrue(mine instanceof PersonalActivity);
        // The loved wall is page 0 and shows one box; the love button carries the selected
        // background.
        waitForBoxes(0, 1);
        assertMarked(mine, "mc_gallery_love_btn");
        mine.findViewById(id("mc_gallery_comments_btn", "id")).performClick();
        waitForBoxes(1, 1);
        assertMarked(mine, "mc_gallery_comments_btn");
        ((ViewPager) mine.findViewById(id("mc_gallery_fall_wall_viewpager", "id"))).setCurrentItem(2); // a swipe's end
        waitForBoxes(2, 1);
        assertMarked(mine, "mc_gallery_upload_btn");
        // Taps the uploaded picture; the detail screen must show its title.
        box(2).performClick();
        Activity detail = AppHost.next(5000);
        AppHost.waitFor("the upload's info", 20000, () -> AppHost.screen(detail).contains("[My cat]"));
        // The extra second gives any further load time to happen before the pager's size is
        // checked.
        AppHost.settle(1000);
        // Opened from a "mine" wall, the pager keeps my image (it asks no home wall for more).
        assertEquals(1, ((ImageInfoActivity) detail).getViewPager().getAdapter().getCount());
    }

    @Test
    public void mineWallsLoadMoreAndRefresh() throws Exception {
        // Fifty-one topics, all favourited, so the loved wall fills a first page of 50 and leaves
        // one for "load more".
        start(manyTopics(51));
        register("me@example.com");
        for (int topic = 1; topic <= 51; topic++) {
            new FavoriteServiceImpl(app).addFavoriteTopic(topic, 1);
        }
        upload("First");
        Activity mine = tab("mc_gallery_mine_btn");
        waitForBoxes(0, 50);
        View loveWall = wall(0);
        // The footer label reads "load more" while pages remain and "load done" after the 51st box
        // is added.
        assertEquals(str("mc_gallery_home_page_load_more_text"), text(loveWall, "mc_gallery_fall_wall_loadmore_text"));
        loveWall.findViewById(id("mc_gallery_load_more_layout", "id")).performClick();
        waitForBoxes(0, 51);
        assertEquals(str("mc_gallery_home_page_load_done_text"), text(loveWall, "mc_gallery_fall_wall_loadmore_text"));
        ((ViewPager) mine.findViewById(id("mc_gallery_fall_wall_viewpager", "id"))).setCurrentItem(2);
        waitForBoxes(2, 1);
        // Uploaded after the wall has loaded, so only the pull-down refresh can make it show a
        // second box.
        upload("Second");
        pull(wall(2).findViewById(id("mc_gallery_pulldown_scroll", "id")));
        waitForBoxes(2, 2);
    }

    @Test
    public void mineWallsOfFifteenShowNoAdBoxes() throws Exception {
        start(manyTopics(15));
        register("me@example.com");
        for (int topic = 1; topic <= 15; topic++) {
            new FavoriteServiceImpl(app).addFavoriteTopic(topic, 1);
            // The same topic is loved, commented on and gets its own upload, so each of the three
            // walls has 15 entries.
            comment(1, topic, "Blue " + topic, -1);
            upload("Mine " + topic);
        }
        Activity mine = tab("mc_gallery_mine_btn");
        ViewPager pager = (ViewPager) mine.findViewById(id("mc_gallery_fall_wall_viewpager", "id"));
        for (int page = 0; page <= 2; page++) {
            pager.setCurrentItem(page);
            // The detail list carries the ad placeholder of position 2021; the wall shows the pictures.
            waitForBoxes(page, 15);
        }
    }

    @Test
    public void failedRefreshKeepsTheWallsDetailList() throws Exception {
        Activity mine = mineTabWithOneOfEach();
        ViewPager pager = (ViewPager) mine.findViewById(id("mc_gallery_fall_wall_viewpager", "id"));
        waitForBoxes(1, 1);
        pager.setCurrentItem(2);
        waitForBoxes(2, 1);
        // With the session ended, each wall's refresh is answered with an error code.
        new UserServiceImpl(app).logout();
        AppHost.waitFor("the session to end", 10000, () -> !new UserServiceImpl(app).isLogin());
        // Walks back from page 2 to 0. Each page is refreshed and must answer with a new toast and
        // a closed pull view, and its box must still open a detail list of one model at position
        // 0.
        for (int page = 2; page >= 0; page--) {
            pager.setCurrentItem(page);
            waitForBoxes(page, 1);
            // The toast count is taken before the pull, so only a toast raised by this refresh
            // satisfies the wait.
            int toasts = ShadowToast.shownToastCount();
            MCPullDownScrollView pullView = (MCPullDownScrollView) wall(page).findViewById(id("mc_gallery_pulldown_scroll", "id"));
            pull(pullView);
            AppHost.waitFor("the refresh's error", 10000, () -> ShadowToast.shownToastCount() > toasts && pullView.getState() == MCPullDownView.STATE_CLOSE);
            box(page).performClick();
            // The detail screen is not started by Robolectric; only its recorded intent is
            // inspected.
            Intent detail = shadowOf(app).getNextStartedActivity();
            assertEquals(1, ((List<?>) detail.getSerializableExtra("galleryModels")).size());
            assertEquals(0, detail.getIntExtra("position", -1));
        }
    }

    @Test
    public void mineTabMarkedAfterItsViewIsMadeAnew() throws Exception {
        start(new File("stubs/data/gallery"));
        register("me@example.com");
        FragmentActivity mine = (FragmentActivity) tab("mc_gallery_mine_btn");
        FragmentManager fm = mine.getSupportFragmentManager();
        Fragment my = fm.findFragmentById(id("mc_gallery_fragment_container", "id"));
        // Its view is made anew without a new onCreate, as when it comes back from the back stack.
        fm.beginTransaction().detach(my).commit();
        // Runs the detach at once so the fragment's view is destroyed before it is re-attached and
        // built again.
        fm.executePendingTransactions();
        fm.beginTransaction().attach(my).commit();
        fm.executePendingTransactions();
        AppHost.settle(500);
        // After the view is rebuilt, tapping a wall button must still move the selected background
        // to it.
        mine.findViewById(id("mc_gallery_comments_btn", "id")).performClick();
        AppHost.settle(500);
        assertMarked(mine, "mc_gallery_comments_btn");
    }

    @Test
    public void myListsFromSettings() throws Exception {
        start(manyTopics(51));
        register("me@example.com");
        for (int topic = 1; topic <= 51; topic++) {
            new FavoriteServiceImpl(app).addFavoriteTopic(topic, 1);
        }
        // One comment on topic 2 of board 1, which the "my comments" list shows with its title and
        // author.
        comment(1, 2, "Green", -1);
        Activity set = tab("mc_gallery_set_btn");
        set.findViewById(id("mc_gallery_my_upload_btn", "id")).performClick();
        Activity uploads = AppHost.next(5000);
        // The user has uploaded nothing, so that list warns of no data but still shows its title.
        AppHost.waitFor("the empty warning", 10000, () -> str("mc_gallery_warn_no_such_data").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppHost.screen(uploads), AppHost.screen(uploads).contains("[" + str("mc_gallery_more_info_my_upload_txt") + "]"));
        set.findViewById(id("mc_gallery_my_comment_btn", "id")).performClick();
        Activity comments = AppHost.next(5000);
        AppHost.waitFor("my commented topic", 10000, () -> AppHost.screen(comments).contains("[Lake 2] [demo]"));
        set.findViewById(id("mc_gallery_my_love_btn", "id")).performClick();
        Activity loves = AppHost.next(5000);
        ListView list = (ListView) loves.findViewById(id("mc_gallery_lv", "id"));
        // The wait also requires a shown thumbnail, so the first page's images have loaded before
        // the footer is tested.
        AppHost.waitFor("the first page of favourites", 10000, () -> rows(list) == 50 && thumbnailShown(loves));
        // Lake 51, the last favourite added, is on the first page.
        assertTrue(AppHost.screen(loves).contains("[Lake 51] [demo]"));
        assertEquals(str("mc_gallery_more"), text(footer(list), "mc_gallery_txt_loading"));
        footer(list).performClick();
        AppHost.waitFor("the second page", 10000, () -> rows(list) == 51);
        assertEquals(str("mc_gallery_loaded"), text(footer(list), "mc_gallery_txt_loading"));
        // Favourite 51 is removed on the server; after the pull, the list is back to 50 rows with
        // Lake 50 on screen.
        new FavoriteServiceImpl(app).delFavoriteTopic(51, 1);
        pull(loves.findViewById(id("mc_gallery_pd_list", "id")));
        AppHost.waitFor("the refreshed list", 10000, () -> rows(list) == 50 && AppHost.screen(loves).contains("[Lake 50]"));
        // Row 0 opens its topic's detail, which shows the description Water 50.
        list.getChildAt(0).performClick();
        Activity detail = AppHost.next(5000);
        AppHost.waitFor("the detail's info", 20000, () -> AppHost.screen(detail).contains("[Water 50]"));
    }

    @Test
    public void replyNoticesMarkReadReplyAndOpenDetail() throws Exception {
        start(new File("stubs/data/gallery"));
        friendRepliesToMe(1);
        Activity set = tab("mc_gallery_set_btn");
        set.findViewById(id("mc_gallery_my_reply_btn", "id")).performClick();
        Activity notices = AppHost.next(5000);
        AppHost.waitFor("the reply notice", 10000, () -> AppHost.screen(notices).contains("[Skyline at dusk] [friend@example.com]"));
        String screen = AppHost.screen(notices);
        assertTrue(screen, screen.contains(str("mc_gallery_posts_notice_reply_to_reply") + "] [Thanks 1] [Nice lights]"));
        ListView list = (ListView) notices.findViewById(id("mc_gallery_lv", "id"));
        // The unread notice shows the "new" marker, and just opening the list marks all of my
        // reminders read on the server.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(id("mc_gallery_new_img", "id")).getVisibility());
        AppHost.waitFor("the notice read on the server", 10000, () -> host.gallery.reminders().stream().filter(r -> r.userId == me()).allMatch(r -> r.read));
        list.getChildAt(0).findViewById(id("mc_gallery_reply_btn", "id")).performClick();
        Activity reply = AppHost.next(5000);
        ((EditText) reply.findViewById(id("mc_gallery_content_edit", "id"))).setText("You are welcome");
        reply.findViewById(id("mc_gallery_reply_btn", "id")).performClick();
        AppHost.waitFor("the reply sent", 10000, reply::isFinishing);
        // The notices screen started the reply screen for a result; delivering RESULT_OK to that
        // intent makes it refresh and show the "already replied" state.
        shadowOf(notices).receiveResult(shadowOf(notices).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppHost.waitFor("the refreshed notice", 10000, () -> AppHost.screen(notices).contains("[" + str("mc_gallery_posts_notice_reply_already") + "]"));
        list.getChildAt(0).performClick();
        Activity detail;
        synchronized (host.gallery) {
            // A device lays the new screen out before the server's answer is handled; Robolectric
            // runs queued work while it starts the screen, so the answer waits until it is up.
            detail = AppHost.next(5000);
        }
        AppHost.waitFor("the image's info and picture", 20000, () -> AppHost.screen(detail).contains("[The city lights come on.]")
                && AppHost.count(detail.getWindow().getDecorView(), v -> v instanceof MCPointImageView && ((ImageView) v).getDrawable() != null) == 1);
        // Once the picture is shown, no visible progress bar may remain on the detail screen.
        assertEquals(0, AppHost.count(detail.getWindow().getDecorView(), v -> v.getId() == id("mc_gallery_progress_bar", "id") && v.isShown()));
    }

    @Test
    public void recycledNoticeRowDropsTheOldReply() throws Exception {
        start(new File("stubs/data/gallery"));
        friendRepliesToMe(1);
        // the friend's second answer reaches the server without a body
        assertNull(new UserServiceImpl(app).loginUser("friend@example.com", MD5Util.toMD5("secret1")).getErrorCode());
        // A body-less reply to my comment, marked as a quote, on board 2, topic 3.
        assertNull(new GalleryServiceImpl(app).replyTopic(2, 3, "null", "", host.gallery.replies().get(0).id, true));
        assertNull(new UserServiceImpl(app).loginUser("me@example.com", MD5Util.toMD5("secret1")).getErrorCode());
        Activity notices = AppHost.launch(new Intent(app, MyPostsNoticeActivity.class));
        ListView list = (ListView) notices.findViewById(id("mc_gallery_lv", "id"));
        AppHost.waitFor("both notices", 10000, () -> rows(list) == 2);
        android.widget.ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Row 1 is the older notice, which has one child in its content layout; rebinding position
        // 0 (the body-less reply) onto it must leave no children.
        View recycled = adapter.getView(1, null, list);
        assertEquals(1, ((ViewGroup) recycled.findViewById(id("mc_gallery_content_layout", "id"))).getChildCount());
        View rebound = adapter.getView(0, recycled, list);
        assertEquals(0, ((ViewGroup) rebound.findViewById(id("mc_gallery_content_layout", "id"))).getChildCount());
    }

    @Test
    public void noticeListOffersMore() throws Exception {
        start(new File("stubs/data/gallery"));
        // Fifty-one replies give a first page of 50 and one more behind the footer.
        friendRepliesToMe(51);
        Activity notices = AppHost.launch(new Intent(app, MyPostsNoticeActivity.class));
        ListView list = (ListView) notices.findViewById(id("mc_gallery_lv", "id"));
        AppHost.waitFor("the first page of notices", 10000, () -> rows(list) == 50);
        assertEquals(str("mc_gallery_more"), text(footer(list), "mc_gallery_txt_loading"));
        footer(list).performClick();
        AppHost.waitFor("the second page", 10000, () -> rows(list) == 51);
    }

    @Test
    public void heartbeatPostsReplyNotificationThatOpensNotices() throws Exception {
        start(new File("stubs/data/gallery"));
        friendRepliesToMe(1);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AppHost.startServices();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls the NotificationManager shadow until a notification with id 2 is posted.
        AppHost.waitFor("the reply notification", 10000, () -> shadowOf(nm).getNotification(2) != null);
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals(str("mc_gallery_heart_beat_reply_title"), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The ticker text includes the number of new replies, here 1.
        assertTrue(n.tickerText.toString().contains("1"));
        // Launching the notification's saved intent must open the notices screen with the friend's
        // reply.
        Activity notices = AppHost.launch(shadowOf(n.contentIntent).getSavedIntent());
        AppHost.waitFor("the notices", 10000, () -> AppHost.screen(notices).contains("[Thanks 1]"));
    }

    @Test
    public void heartbeatRestartedWithoutIntentPostsWithLauncherIcon() throws Exception {
        start(new File("stubs/data/gallery"));
        friendRepliesToMe(1);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The system restarts the sticky service without the intent, so no app icon reaches it.
        ServiceController<HeartMsgOSService> service = Robolectric.buildService(HeartMsgOSService.class, null).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.waitFor("the reply notification", 10000, () -> shadowOf(nm).getNotification(2) != null);
        // The service is destroyed before checking that the notification's icon resolves to a
        // drawable.
        service.destroy();
        assertNotNull(app.getDrawable(shadowOf(nm).getNotification(2).icon));
    }

    // ---------------------------------------------------------------- helpers

    private void start(File data) throws IOException {
        host = AppHost.start(data, new File("stubs/data/ads/ads.json"));
        app = RuntimeEnvironment.getApplication();
    }

    /** A data folder whose board 1 holds n topics "Lake i" with the description "Water i". */
    private File manyTopics(int n) throws IOException {
        // newFolder fails if "gallery" already exists, so this can run only once per test; every
        // topic shares the copied lake.jpg.
        Path dir = folder.newFolder("gallery").toPath();
        Files.copy(Paths.get("stubs/data/gallery/boards.json"), dir.resolve("boards.json"));
        Files.copy(Paths.get("stubs/data/gallery/lake.jpg"), dir.resolve("lake.jpg"));
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= n; i++) {
            // The JSON is built by hand with a comma before every entry after the first; n=0 gives
            // "[]".
            json.append(i > 1 ? "," : "").append("{\"board\":1,\"title\":\"Lake ").append(i)
                    .append("\",\"description\":\"Water ").append(i).append("\",\"image\":\"lake.jpg\",\"user\":\"demo\"}");
        }
        Files.write(dir.resolve("topics.json"), json.append("]").toString().getBytes());
        return dir.toFile();
    }

    private void register(String email) {
        // The password is the MD5 of a fixed secret; later steps post as the newly registered
        // user, so registering leaves that user signed in.
        assertNull(new UserServiceImpl(app).regUser(email, MD5Util.toMD5("secret1")).getErrorCode());
    }

    private void comment(int board, int topic, String text, long toReplyId) {
        GalleryServiceImpl gs = new GalleryServiceImpl(app);
        // quote is true only when a target reply id is given; -1 posts a plain comment.
        assertNull(gs.replyTopic(board, topic, gs.createPublishTopicJson(text, "\u00df", "\u00e1"), "", toReplyId, toReplyId > 0));
    }

    private void upload(String title) throws IOException {
        // The picture is named after the title, so two uploads with the same title in one test
        // would fail when creating the file.
        File file = folder.newFile(title + ".jpg");
        Files.copy(Paths.get("stubs/data/gallery/cat.jpg"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        GalleryServiceImpl gs = new GalleryServiceImpl(app);
        // Uploads the picture first, then posts its info to board 1, using the title as the
        // description too.
        ImageUploadInfoModel model = gs.uploadImg(file.getPath());
        model.setTitle(title);
        model.setDescription(title);
        assertNull(gs.uploadImgInfo(1, model));
    }

    /** I comment on "Skyline at dusk"; a second user answers that comment n times; I log in again. */
    private void friendRepliesToMe(int n) {
        register("me@example.com");
        comment(2, 3, "Nice lights", -1);
        // Index 0 is my comment only because no reply exists on the server before this helper
        // runs.
        int myComment = host.gallery.replies().get(0).id;
        register("friend@example.com");
        for (int i = 1; i <= n; i++) {
            comment(2, 3, "Thanks " + i, myComment);
        }
        assertNull(new UserServiceImpl(app).loginUser("me@example.com", MD5Util.toMD5("secret1")).getErrorCode());
    }

    private int me() {
        return host.gallery.users().stream().filter(u -> "me@example.com".equals(u.email)).findFirst().get().id;
    }

    /** Signs me up with one loved, one commented and one uploaded picture, then opens the Mine tab. */
    private Activity mineTabWithOneOfEach() throws Exception {
        start(new File("stubs/data/gallery"));
        register("me@example.com");
        new FavoriteServiceImpl(app).addFavoriteTopic(1, 1);
        comment(2, 3, "Nice lights", -1);
        upload("My cat");
        return tab("mc_gallery_mine_btn");
    }

    /** Starts the app from the splash (the home board's wall is built) and opens the tab of a bottom button. */
    private Activity tab(String button) {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        HomePageActivity1 home = (HomePageActivity1) AppHost.next(20000);
        // This first call's result is unused; the tab shown after the button click is returned by
        // the second call.
        AppHost.currentTab(home);
        home.findViewById(id(button, "id")).performClick();
        return AppHost.currentTab(home);
    }

    private View wall(int page) {
        // The map is static and may be null or lack the page until that wall's fragment exists;
        // this returns null then, which waitForBoxes tolerates.
        Fragment f = MyFragmentAdapter.fragmentMap == null ? null : MyFragmentAdapter.fragmentMap.get(page);
        return f == null ? null : f.getView();
    }

    private View box(int page) {
        View[] found = new View[1];
        // The predicate stores the first MCImgBox in found as a side effect; the count itself is
        // ignored, and null is returned if there is no box.
        AppHost.count(wall(page), v -> v instanceof MCImgBox && found[0] == null && (found[0] = v) != null);
        return found[0];
    }

    private void waitForBoxes(int page, int n) {
        // First waits for exactly n boxes, then for at least one box whose image has a drawable,
        // so loading has finished.
        AppHost.waitFor(n + " boxes on page " + page, 20000, () -> wall(page) != null && AppHost.count(wall(page), v -> v instanceof MCImgBox) == n);
        AppHost.waitFor("a thumbnail on page " + page, 20000, () -> AppHost.count(wall(page), v -> v instanceof ImageView
                && v.getParent() instanceof MCImgBox && ((ImageView) v).getDrawable() != null) > 0);
    }

    private void assertMarked(Activity activity, String selected) {
        for (String name : new String[] {"mc_gallery_love_btn", "mc_gallery_comments_btn", "mc_gallery_upload_btn"}) {
            View button = activity.findViewById(id(name, "id"));
            // The selected button must have the tab2 background and the others tab1; the button's
            // name is the failure message.
            assertEquals(name, id(name.equals(selected) ? "tab2" : "tab1", "drawable"), shadowOf(button.getBackground()).getCreatedFromResId());
        }
    }

    private static int rows(ListView list) {
        // Returns -1 before an adapter is set, so exact-count waits cannot pass early; otherwise
        // it counts the wrapped adapter, leaving out the footer.
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View footer(ListView list) {
        // The footer is the last position of the header-wrapping adapter and is built as a new
        // view, not taken from the screen.
        return ((HeaderViewListAdapter) list.getAdapter()).getView(list.getAdapter().getCount() - 1, null, list);
    }

    private boolean thumbnailShown(Activity activity) {
        // A thumbnail counts only if it is shown and its background has a positive intrinsic
        // width.
        return AppHost.count(activity.getWindow().getDecorView(), v -> v.getId() == id("mc_gallery_mine_thumbnail_img", "id")
                && v.isShown() && v.getBackground() != null && v.getBackground().getIntrinsicWidth() > 0) > 0;
    }

    /** A finger drags the view down far and lets go. */
    private static void pull(View view) {
        // DOWN at y=50, then 40 moves from y=60 to 840 in 20 px steps, timed t+y; UP at y=850 at
        // t+900.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 850; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 850, 0));
    }

    private String text(View root, String name) {
        return ((TextView) root.findViewById(id(name, "id"))).getText().toString();
    }

    private int id(String name, String type) {
        // The package is given explicitly, so names are resolved there; an unknown name gives 0.
        return app.getResources().getIdentifier(name, type, "com.pelmevex.app259");
    }

    private String str(String name) {
        return app.getString(id(name, "string"));
    }
}
