/*
 * Drives the gallery's browse screens under Robolectric against stub servers that AppHost starts
 * from a data folder and an ads file. The screens covered are the tabbed home's board waterfalls,
 * the category menu, the new/hot order switch, pull-to-refresh, load-more and the image detail
 * pager. Each test first reaches the home through the splash screen (firstPage or home), waits for
 * the thumbnails to load, then acts on views that it looks up by resource name. Walls are read
 * from FallWallFragmentAdapter.fragmentMap by pager index, and the detail screen is built from the
 * intent that a tapped thumbnail starts. The host and any detail controller are torn down after
 * every test.
 */
package com.brasanix.gallery.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.gallery.android.ui.activity.adapter.FallWallFragmentAdapter;
import com.brasanix.gallery.android.ui.widget.MCErrorImgBox;
import com.brasanix.gallery.android.ui.widget.MCFallWallFragment;
import com.brasanix.gallery.android.ui.widget.MCImageInfoFragment;
import com.brasanix.gallery.android.ui.widget.MCImgBox;
import com.brasanix.gallery.android.ui.widget.MCPointImageView;
import com.brasanix.gallery.android.ui.widget.MCPullDownView;
import com.brasanix.gallery.android.ui.widget.MCTypeFace;
import com.brasanix.gallery.android.util.ImageCache;
import com.brasanix.gallery.android.util.MCBitmapImageCache;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;
import stubs.GalleryServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Each test gets a fresh directory, so bigBoardData can be called at most once per test,
     * because a second newFolder("gallery") in the same test would find the folder already there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Every test assigns it, either through firstPage or directly, so stop() always has a host to
     * stop.
     */
    private AppHost host;
    /**
     * Controller of the detail activity that openDetail builds; it stays null in tests that open
     * no detail, and stop() checks for that.
     */
    private ActivityController<ImageInfoActivity> detail;

    @After
    public void stop() {
        // Runs the detail through the rest of its lifecycle before the stub servers are stopped.
        if (detail != null) {
            detail.pause().stop().destroy();
        }
        host.stop();
    }

    @Test
    public void boardWaterfallShowsThumbnailsAndTitleFollowsSwipe() throws Exception {
        // firstPage waits until at least six images wider than 100 pixels are shown on the first
        // wall, one for each stub topic.
        FirstPageActivity page = firstPage(new File("stubs/data/gallery"), 6);
        assertEquals("All pictures", text(page, "mc_gallery_title_text"));
        View wall = wall(0).getView();
        // The six thumbnails are spread two per column over the three waterfall columns.
        for (String column : new String[] {"first", "two", "three"}) {
            assertEquals(2, ((ViewGroup) wall.findViewById(id("id", "mc_gallery_waterfall_column_" + column))).getChildCount());
        }
        // The wall's image cache is named by its board id and TAG (null on the home pages).
        String url = ImageCache.formatUrl(wall(0).getGalleryModels().get(0).getUrl(), "200x200");
        assertTrue(MCBitmapImageCache.getInstance(page, "-1null")._cache.containsKey(MCBitmapImageCache.getHash(url)));

        // Pager index 2 is the City board: index 0 is the All pictures wall, and the boards follow
        // in the order the category menu lists them.
        pager(page).setCurrentItem(2);
        // The title is checked only after the City wall has shown both of its images.
        AppHost.waitFor("the City board", 20000, () -> loadedImages(wall(2).getView()) == 2);
        assertEquals("City", text(page, "mc_gallery_title_text"));
    }

    @Test
    public void categoryMenuPickMovesPager() throws Exception {
        FirstPageActivity page = firstPage(new File("stubs/data/gallery"), 6);
        page.findViewById(id("id", "mc_gallery_category_btn")).performClick();
        ViewGroup grid = (ViewGroup) page.findViewById(id("id", "mc_gallery_category_layout"));
        // The grid fills asynchronously, so the test waits for one cell per wall: All pictures
        // plus three boards.
        AppHost.waitFor("the category grid", 5000, () -> grid.getChildCount() == 4);
        String screen = AppHost.screen(page);
        assertTrue(screen, screen.contains("[All pictures] [Nature] [City] [Editors' Picks]"));

        ((ViewGroup) grid.getChildAt(3)).getChildAt(0).performClick();
        // The picked cell is index 3, so the pager must land on Editors' Picks, which is also
        // index 3.
        assertEquals(3, pager(page).getCurrentItem());
        assertEquals(View.GONE, page.findViewById(id("id", "mc_gallery_category_menu_layout")).getVisibility());
        assertEquals("Editors' Picks", text(page, "mc_gallery_title_text"));
    }

    @Test
    public void hotNewButtonSwitchesOrderAndBackground() throws Exception {
        FirstPageActivity page = firstPage(new File("stubs/data/gallery"), 6);
        // Raising the first stub topic's hits makes it lead the hot order, while the new order
        // puts the newest topic first; the asserts expect topic ids 1 and 6 for these two cases.
        host.gallery.topics().get(0).hits = 5;
        View button = page.findViewById(id("id", "mc_gallery_new_hot_btn"));
        assertEquals(id("drawable", "top_bar_new"), shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(6, wall(0).getGalleryModels().get(0).getTopicId());

        // Each click reloads the wall in the other order and swaps the button's background; the
        // second click returns to the new order.
        button.performClick();
        AppHost.waitFor("the hot order", 20000, () -> wall(0).getGalleryModels().get(0).getTopicId() == 1);
        assertEquals(id("drawable", "top_bar_hot"), shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        AppHost.waitFor("the new order", 20000, () -> wall(0).getGalleryModels().get(0).getTopicId() == 6);
        assertEquals(id("drawable", "top_bar_new"), shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void pullToRefreshShowsHeaderTextsAndUpdateTime() throws Exception {
        firstPage(new File("stubs/data/gallery"), 6);
        MCPullDownView pull = (MCPullDownView) wall(0).getView().findViewById(id("id", "mc_gallery_pulldown_scroll"));
        TextView title = (TextView) pull.findViewById(id("id", "mc_gallery_tv_title"));
        // The second line of every header text is the update-time label followed by the just-now
        // string.
        String updated = string("mc_gallery_update_time") + string("mc_gallery_just_now");
        long down = SystemClock.uptimeMillis();
        // A 40-pixel drag, from y 100 to 140, opens the header in its drop-down state.
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 100, 140, 0));
        assertEquals(string("mc_gallery_drop_dowm") + "\n" + updated, title.getText().toString());
        // Nine more moves, at y 180, 220 and so on up to 500, stretch the pull to 400 pixels,
        // which switches the header to release-to-update.
        for (int y = 180; y <= 500; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertEquals(string("mc_gallery_release_update") + "\n" + updated, title.getText().toString());
        // Releasing at that depth starts the refresh, and the header shows its updating text until
        // the state returns to STATE_CLOSE.
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, 100, 500, 0));
        assertEquals(string("mc_gallery_doing_update") + "\n" + updated, title.getText().toString());

        AppHost.waitFor("the refresh to end", 20000, () -> pull.getState() == MCPullDownView.STATE_CLOSE);
        assertEquals(6, loadedImages(wall(0).getView()));
    }

    @Test
    public void cancelledPullClosesHeaderAndReleasesTouchedThumbnail() throws Exception {
        firstPage(new File("stubs/data/gallery"), 6);
        MCPullDownView pull = (MCPullDownView) wall(0).getView().findViewById(id("id", "mc_gallery_pulldown_scroll"));
        List<View> boxes = new ArrayList<>();
        AppHost.count(pull, v -> v instanceof MCImgBox && boxes.add(v));
        int[] box = new int[2];
        int[] at = new int[2];
        boxes.get(0).getLocationInWindow(box);
        pull.getLocationInWindow(at);
        // The first box's window position minus the pull view's window position gives the box's
        // position inside the pull view; the 10-pixel offset puts the touch just inside the box's
        // corner.
        int x = box[0] - at[0] + 10;
        int y = box[1] - at[1] + 10;
        long down = SystemClock.uptimeMillis();
        // The touch starts on a thumbnail, drags 60 pixels down, then is cancelled instead of
        // released.
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x, y + 60, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_CANCEL, x, y + 60, 0));
        // The header must already be closed right after the cancel, with no waiting.
        assertEquals(MCPullDownView.STATE_CLOSE, pull.getState());
        // After a second of settling, the thumbnail that took the down event must no longer show
        // as pressed.
        AppHost.settle(1000);
        assertFalse(boxes.get(0).isPressed());
    }

    @Test
    public void failedRefreshKeepsTheListThatTheDetailOpens() throws Exception {
        firstPage(new File("stubs/data/gallery"), 6);
        // With the gallery stub stopped, the refresh cannot succeed, yet the wall must keep the
        // six models it already holds.
        host.gallery.stop();
        MCPullDownView pull = (MCPullDownView) wall(0).getView().findViewById(id("id", "mc_gallery_pulldown_scroll"));
        long down = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Ten moves, from y 140 to 500 in 40-pixel steps, give the same 400-pixel pull as the
        // refresh test does before the release.
        for (int y = 140; y <= 500; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, 100, 500, 0));
        AppHost.waitFor("the refresh to end", 20000, () -> pull.getState() == MCPullDownView.STATE_CLOSE);

        ImageInfoActivity info = openDetail(1);
        // The detail pager must hold the six models that the wall kept and open at the tapped
        // index 1.
        assertEquals(6, detailPager(info).getAdapter().getCount());
        assertEquals(1, detailPager(info).getCurrentItem());
    }

    @Test
    public void loadMoreAddsNextPageThenLoadDone() throws Exception {
        // The big board has 35 topics and a page holds 30, so load-more is still offered after the
        // first load.
        FirstPageActivity page = firstPage(bigBoardData(), 30);
        TextView loadText = (TextView) wall(0).getView().findViewById(id("id", "mc_gallery_fall_wall_loadmore_text"));
        assertEquals(string("mc_gallery_home_page_load_more_text"), loadText.getText().toString());

        // Clicking the load-more layout fetches the remaining 5 topics; afterwards 35 models and
        // 35 boxes are present, and the footer reads load done because nothing is left to fetch.
        wall(0).getView().findViewById(id("id", "mc_gallery_load_more_layout")).performClick();
        AppHost.waitFor("the second page", 20000, () -> wall(0).getGalleryModels().size() == 35);
        assertEquals(35, AppHost.count(wall(0).getView(), v -> v instanceof MCImgBox));
        assertEquals(string("mc_gallery_home_page_load_done_text"), loadText.getText().toString());
    }

    @Test
    public void boardWithoutTopicsWarnsNoSuchData() throws Exception {
        FirstPageActivity page = firstPage(bigBoardData(), 30);
        // Index 2 is the Empty board: index 0 is All pictures and index 1 is Big.
        pager(page).setCurrentItem(2);
        // The no-such-data toast can come after the page change, so the test polls the latest
        // toast's text.
        AppHost.waitFor("the warning", 20000, () -> string("mc_gallery_warn_no_such_data").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Empty", text(page, "mc_gallery_title_text"));
        assertEquals(0, AppHost.count(wall(2).getView(), v -> v instanceof MCImgBox));
    }

    @Test
    public void recommendTabShowsAllBoardsInHotOrder() throws Exception {
        // The host is started directly because this test uses the recommend tab instead of the
        // first page.
        host = AppHost.start(new File("stubs/data/gallery"), new File("stubs/data/ads/ads.json"));
        host.gallery.topics().get(0).hits = 5;
        HomePageActivity1 home = home();
        home.findViewById(id("id", "mc_gallery_recommend_btn")).performClick();
        Activity recommend = AppHost.currentTab(home);
        // The recommend wall covers all boards, so it must show all six stub images.
        AppHost.waitFor("the recommend wall", 20000, () -> loadedImages(recommend.getWindow().getDecorView()) == 6);
        assertEquals(string("mc_gallery_home_page_recommend"), text(recommend, "mc_gallery_title_text"));
        // RecommendActivity.fragment is read statically for the wall's models; the first one must
        // be topic 1, whose hits were raised.
        assertEquals(1, RecommendActivity.fragment.getGalleryModels().get(0).getTopicId());
    }

    @Test
    public void tappedThumbnailOpensDetailWithInfo() throws Exception {
        FirstPageActivity page = firstPage(new File("stubs/data/gallery"), 6);
        // In the new-first order of six topics, wall index 1 shows the fifth stub topic (list
        // index 4); its counters are set before the detail asks for them.
        GalleryServer.Topic topic = host.gallery.topics().get(4);
        topic.replies = 3;
        topic.favorNum = 2;
        topic.shareNum = 4;
        topic.downloadNum = 5;
        ImageInfoActivity info = openDetail(1);
        assertEquals(1, detailPager(info).getCurrentItem());
        // The description arriving is taken as the sign that the info request has returned; the
        // counters are read after it.
        AppHost.waitFor("the image info", 20000, () -> topic.description.equals(text(info, "mc_gallery_descripe_text")));
        assertEquals("3", text(info, "mc_gallery_comments_number_text"));
        assertEquals("2", text(info, "mc_gallery_enjoy_number_text"));
        assertEquals("4", text(info, "mc_gallery_share_number_text"));
        assertEquals("5", text(info, "mc_gallery_download_number_text"));
        // The description text must use the font family at MCTypeFace.typeFacePath.
        assertEquals(MCTypeFace.typeFacePath, shadowOf(((TextView) info.findViewById(id("id", "mc_gallery_descripe_text")))
                .getTypeface()).getFontDescription().getFamilyName());

        AppHost.waitFor("the detail image", 20000, () -> detailImage(info).getDrawable() != null);
        // The detail asks for a 640x480 version of the same url, cached under MCImageInfoFragment,
        // unlike the wall's 200x200 thumbnails.
        String url = ImageCache.formatUrl(wall(0).getGalleryModels().get(1).getUrl(), "640x480");
        assertTrue(MCBitmapImageCache.getInstance(info, "MCImageInfoFragment")._cache.containsKey(MCBitmapImageCache.getHash(url)));
    }

    @Test
    public void detailOfPictureWithoutExifShowsInfo() throws Exception {
        firstPage(new File("stubs/data/gallery"), 6);
        GalleryServer.Topic topic = host.gallery.topics().get(4);
        // A topic with no exif data must still let the detail show its description.
        topic.exif = null;
        ImageInfoActivity info = openDetail(1);
        AppHost.waitFor("the image info", 20000, () -> topic.description.equals(text(info, "mc_gallery_descripe_text")));
    }

    @Test
    public void tapOnDetailImageTogglesBars() throws Exception {
        firstPage(new File("stubs/data/gallery"), 6);
        ImageInfoActivity info = openDetail(0);
        AppHost.waitFor("the detail image", 20000, () -> detailImage(info).getDrawable() != null);
        View top = info.findViewById(id("id", "mc_gallery_image_info_top_layout"));
        View bottom = info.findViewById(id("id", "mc_gallery_image_info_bottom_layout"));
        // Each tap on the detail image toggles the top and bottom bars together: the first tap
        // hides them, the second shows them again.
        tap(detailImage(info));
        AppHost.waitFor("the bars to hide", 5000, () -> top.getVisibility() == View.GONE);
        assertEquals(View.GONE, bottom.getVisibility());
        tap(detailImage(info));
        AppHost.waitFor("the bars to show", 5000, () -> top.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void swipingDetailLoadsNextImageInfo() throws Exception {
        firstPage(new File("stubs/data/gallery"), 6);
        ImageInfoActivity info = openDetail(0);
        // Wall index 0 is the newest topic, whose description this is; index 1 shows the next one.
        AppHost.waitFor("the first info", 20000, () -> "Watching the street all day.".equals(text(info, "mc_gallery_descripe_text")));
        detailPager(info).setCurrentItem(1);
        AppHost.waitFor("the next info", 20000, () -> "Wind-shaped sand in the afternoon.".equals(text(info, "mc_gallery_descripe_text")));
    }

    @Test
    public void swipingBackToALoadedImageKeepsItsInfo() throws Exception {
        firstPage(new File("stubs/data/gallery"), 6);
        ImageInfoActivity info = openDetail(0);
        AppHost.waitFor("the first info", 20000, () -> "Watching the street all day.".equals(text(info, "mc_gallery_descripe_text")));
        // Moving to image 1 starts its info load.
        detailPager(info).setCurrentItem(1);
        // the next image's info comes back while the user swipes back to the first one
        backgroundWorkDone();
        // Back on image 0, the info already shown must survive the late result for image 1.
        detailPager(info).setCurrentItem(0);
        AppHost.settle(500);
        assertEquals("Watching the street all day.", text(info, "mc_gallery_descripe_text"));
    }

    @Test
    public void lastDetailImageLoadsMoreIntoPager() throws Exception {
        firstPage(bigBoardData(), 30);
        ImageInfoActivity info = openDetail(0);
        ViewPager pager = detailPager(info);
        // The pager starts with the wall's 30 models; moving to the last one, index 29, makes the
        // detail load the next page, which grows both the pager and the wall to 35.
        int first = pager.getAdapter().getCount();
        pager.setCurrentItem(first - 1);
        AppHost.waitFor("the next page in the pager", 20000, () -> pager.getAdapter().getCount() == first + 5);
        assertEquals(35, wall(0).getGalleryModels().size());
    }

    @Test
    public void unservableImageShowsErrorBox() throws Exception {
        host = AppHost.start(new File("stubs/data/gallery"), new File("stubs/data/ads/ads.json"));
        // The first stub topic points at an image the stub does not serve, so only five of the six
        // thumbnails load.
        host.gallery.topics().get(0).image = "missing.jpg";
        Activity page = AppHost.currentTab(home());
        AppHost.waitFor("the waterfall's images", 20000, () -> wall(0).getView() != null && loadedImages(wall(0).getView()) == 5);
        List<View> errors = new ArrayList<>();
        // Exactly one shown MCErrorImgBox must appear; the predicate also keeps it in errors for
        // the checks below.
        AppHost.waitFor("the error box", 20000, () -> AppHost.count(wall(0).getView(), v -> v instanceof MCErrorImgBox && v.isShown() && errors.add(v)) == 1);
        // Child 1 of the error box is its message text.
        TextView message = (TextView) ((ViewGroup) errors.get(0)).getChildAt(1);
        assertEquals(string("mc_gallery_home_page_img_load_error"), message.getText().toString());
        assertEquals(page.getResources().getColor(id("color", "mc_gallery_load_img_text_fail")), message.getCurrentTextColor());
    }

    private HomePageActivity1 home() {
        // The splash screen starts the services, and AppHost.next is given 20000 ms for the next
        // activity to appear; the caller expects that activity to be the tab home.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AppHost.startServices();
        return (HomePageActivity1) AppHost.next(20000);
    }

    private FirstPageActivity firstPage(File data, int images) throws Exception {
        host = AppHost.start(data, new File("stubs/data/ads/ads.json"));
        // The tab home's current tab is the first page.
        FirstPageActivity page = (FirstPageActivity) AppHost.currentTab(home());
        // images is how many loaded pictures mark the first wall as ready: 6 for the stub data, 30
        // for the big board's first page.
        AppHost.waitFor("the waterfall's images", 20000, () -> loadedImages(wall(0).getView()) >= images);
        return page;
    }

    /** A board "Big" with 35 topics (more than one page of 30) and a board "Empty" without any. */
    private File bigBoardData() throws Exception {
        File data = folder.newFolder("gallery");
        // All 35 topics share this one copied image file.
        Files.copy(new File("stubs/data/gallery/lake.jpg").toPath(), new File(data, "lake.jpg").toPath());
        Files.write(new File(data, "boards.json").toPath(),
                "[{\"id\": 1, \"name\": \"Big\", \"upload\": 1}, {\"id\": 2, \"name\": \"Empty\", \"upload\": 1}]".getBytes());
        StringBuilder topics = new StringBuilder("[");
        // Builds topics.json by hand, with a comma before every entry except the first, so that
        // the array stays valid JSON.
        for (int i = 1; i <= 35; i++) {
            topics.append(i > 1 ? "," : "").append("{\"board\": 1, \"title\": \"Lake ").append(i)
                    .append("\", \"description\": \"Lake number ").append(i).append("\", \"image\": \"lake.jpg\", \"user\": \"demo\"}");
        }
        Files.write(new File(data, "topics.json").toPath(), topics.append("]").toString().getBytes());
        return data;
    }

    /** Taps a thumbnail of the first board's wall and opens the detail screen it asks for. */
    private ImageInfoActivity openDetail(int index) {
        // Gathers every thumbnail box on the first wall; the detail opens at the index held in the
        // clicked box's tag.
        List<View> boxes = new ArrayList<>();
        AppHost.count(wall(0).getView(), v -> v instanceof MCImgBox && boxes.add(v));
        for (View box : boxes) {
            // index must match some box's tag; otherwise no activity is started and the intent
            // read below is null.
            if ((Integer) box.getTag() == index) {
                box.performClick();
            }
        }
        // The click only records the start request, and Robolectric's shadow application returns
        // that intent instead of launching it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A device hands the extras over in a parcel, so the detail gets its own copy of the list.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets createFromParcel read the intent from its start.
        parcel.setDataPosition(0);
        // The controller is kept in detail so that stop() can tear it down after the test.
        detail = Robolectric.buildActivity(ImageInfoActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup();
        parcel.recycle();
        return detail.get();
    }

    private static MCFallWallFragment wall(int index) {
        // The static fragmentMap is keyed by pager index.
        return FallWallFragmentAdapter.fragmentMap.get(index);
    }

    private static ViewPager pager(Activity page) {
        return (ViewPager) page.findViewById(id("id", "mc_gallery_fall_wall_viewpager"));
    }

    private static ViewPager detailPager(Activity info) {
        return (ViewPager) info.findViewById(id("id", "mc_gallery_image_preview_viewpager"));
    }

    private static MCPointImageView detailImage(ImageInfoActivity info) {
        // The current page's fragment is taken from the FragmentStatePagerAdapter at the pager's
        // current item, then searched for its first MCPointImageView.
        MCImageInfoFragment page = (MCImageInfoFragment) ((android.support.v4.app.FragmentStatePagerAdapter) detailPager(info)
                .getAdapter()).getItem(detailPager(info).getCurrentItem());
        List<View> found = new ArrayList<>();
        AppHost.count(page.getView(), v -> v instanceof MCPointImageView && found.add(v));
        return (MCPointImageView) found.get(0);
    }

    /** Waits until the app's background tasks are done, without handing their results to the screen. */
    private static void backgroundWorkDone() throws InterruptedException {
        // quiet counts consecutive idle checks of the AsyncTask pool and drops back to 0 whenever
        // the pool is busy, so the loop ends only after 10 idle checks in a row, which takes at
        // least 200 ms with the 20 ms sleep before each check.
        for (int quiet = 0; quiet < 10; quiet = AppHost.idle(android.os.AsyncTask.THREAD_POOL_EXECUTOR) ? quiet + 1 : 0) {
            Thread.sleep(20);
        }
    }

    private static void tap(View view) {
        // Sends a down and an up at the view's point (50, 50), 50 ms apart, with no move in
        // between.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    private static int loadedImages(View root) {
        // Only drawables wider than 100 pixels count as loaded images, so narrower drawables in
        // the tree are ignored.
        return AppHost.count(root, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && ((ImageView) v).getDrawable().getIntrinsicWidth() > 100);
    }

    private static String text(Activity activity, String name) {
        return ((TextView) activity.findViewById(id("id", name))).getText().toString();
    }

    private static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(id("string", name));
    }

    private static int id(String type, String name) {
        // Resources are looked up in the app's package named here, not the test's Java package;
        // getIdentifier returns 0 for an unknown name.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "com.pelmevex.app259");
    }
}
