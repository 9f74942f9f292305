/*
 * Drives the image detail screen under Robolectric against a stub gallery server, which is started
 * fresh before each test and stopped after it. Each test may log in through the user service and
 * then opens the first picture of the home wall with openImage. It seeds comments straight through
 * GalleryServiceImpl, presses the screen's buttons, and checks both the views and the data the
 * stub server recorded (topics, replies, reminders). Background work is never assumed to be done:
 * AppHost.waitFor polls each condition up to a time limit. openImage must run before click,
 * comment or topic, because it sets the info and image fields they read.
 */
package com.brasanix.gallery.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.ui.widget.MCImgBox;
import com.brasanix.gallery.android.util.ImageCache;
import com.brasanix.gallery.android.util.ImageLoaderUtil;
import com.brasanix.gallery.android.util.MCLibIOUtil;
import com.brasanix.share.android.activity.MCShareAppActivity;

import stubs.AppHost;
import stubs.GalleryServer;

@RunWith(RobolectricTestRunner.class)
public class ImageActionsTest {
    /**
     * Resources are looked up by name through this application, so every string, drawable and id
     * helper below depends on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    /**
     * Set by openImage, so it is null until a test opens an image;
     * favouritingTwiceIsRefusedByTheServer swaps it for a second screen, so click then targets
     * that screen.
     */
    private ImageInfoActivity info;
    /**
     * The model at the tapped position of the intent's galleryModels list; its board and topic ids
     * address every seeded comment and the topic() lookup.
     */
    private GalleryModel image;

    @Before
    public void startStubs() throws Exception {
        // Each test gets a new host over the same data folder and ad list, so server-side counts
        // start from the folder's contents every time.
        host = AppHost.start(new File("stubs/data/gallery"), new File("stubs/data/ads/ads.json"));
    }

    @After
    public void stopStubs() {
        host.stop();
    }

    @Test
    public void readCommentsNewestFirstWithFacesImagesQuotesPagingAndPullDown() {
        // Logging in through the service before the screen opens means comment() posts as this
        // user, which the username assertion on the top row checks.
        login("walker@example.com");
        openImage();
        // Thirty plain comments plus the two below make 32, so a first page of 30 leaves exactly
        // two for the second page waited for later.
        for (int i = 1; i <= 30; i++) {
            comment("comment " + i, -1, false);
        }
        comment("with a face [哈哈] and a pictureßáxgsize/lake.jpg", -1, false);
        // replies().get(30) is the 31st stored reply, the face-and-picture one just posted,
        // provided the server stores replies in posting order; quote=true makes this reply quote
        // it, and since rows are newest first it becomes row 0 while the quoted one is row 1.
        comment("quoting it", host.gallery.replies().get(30).id, true);
        click("mc_gallery_look_comments_btn");
        assertEquals(View.VISIBLE, view(info, "mc_gallery_comments_layout").getVisibility());
        ListView list = list();
        AppHost.waitFor("the first page", 10000, () -> comments(list) == 30);
        View top = row(list, 0);
        assertEquals("walker@example.com", text(top, "mc_gallery_comment_username_text"));
        // Only the shape of the date is checked (four-digit year, then month, day, hour and
        // minute), so the test does not depend on the clock.
        assertTrue(text(top, "mc_gallery_comment_date_text").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The quote shows the quoted author and text joined by a colon; the picture reference at
        // the end of the quoted content does not appear in it.
        assertEquals("walker@example.com:with a face [哈哈] and a picture", text(top, "mc_gallery_quote_content_text"));
        View second = row(list, 1);
        // Child 0 of the content layout is the text; exactly one ImageSpan means the bracketed
        // face token was replaced by one image span.
        TextView face = (TextView) ((android.view.ViewGroup) view(second, "mc_gallery_comment_content_layout")).getChildAt(0);
        assertEquals(1, ((Spanned) face.getText()).getSpans(0, face.length(), ImageSpan.class).length);
        // Child 1 is the comment's picture, which loads in the background, so its drawable is
        // polled rather than asserted at once.
        ImageView picture = (ImageView) ((android.view.ViewGroup) view(second, "mc_gallery_comment_content_layout")).getChildAt(1);
        AppHost.waitFor("the comment's picture", 10000, () -> picture.getDrawable() != null);

        // The footer is found in the activity, not the list; its label changes from the "more"
        // text to the "loaded" text once all 32 comments are shown.
        View footer = view(info, "mc_gallery_footer_loading");
        assertEquals(string("mc_gallery_more"), text(footer, "mc_gallery_txt_loading"));
        footer.performClick();
        AppHost.waitFor("the second page", 10000, () -> comments(list) == 32);
        assertEquals(string("mc_gallery_loaded"), text(footer, "mc_gallery_txt_loading"));
        // Even after the second page is appended, row 0 is still the newest comment, floor 32.
        assertEquals("#32", text(row(list, 0), "mc_gallery_comment_floor_text"));

        // Posted after the list has loaded, so only the pull-down refresh can bring it in; the
        // refreshed list shows one page of 30 again, with this comment first.
        comment("a newer one", -1, false);
        pullDown(view(info, "mc_gallery_pd_list"));
        AppHost.waitFor("the refreshed list", 10000, () -> comments(list) == 30
                && ((com.brasanix.gallery.android.model.ReplyModel) list.getAdapter().getItem(0)).getReplyContent().contains("a newer one"));
    }

    @Test
    public void recycledCommentRowDropsTheOldBody() {
        login("walker@example.com");
        openImage();
        // This comment has a body, so its row's content layout gets one child; the body-less one
        // posted below gets none.
        comment("First!", -1, false);
        // a comment that the server sends without a body
        assertEquals(null, new GalleryServiceImpl(app).replyTopic(image.getBoardId(), image.getTopicId(), "null", "", -1, false));
        click("mc_gallery_look_comments_btn");
        ListView list = list();
        AppHost.waitFor("both comments", 10000, () -> comments(list) == 2);
        // With newest first, row 1 is the "First!" comment; its view has one content child and
        // stands in for a recycled row.
        View recycled = row(list, 1);
        assertEquals(1, ((ViewGroup) view(recycled, "mc_gallery_comment_content_layout")).getChildCount());
        // Rebinding position 0 (the body-less comment) onto that view must leave the content
        // layout empty, so the adapter has to clear old children instead of only adding new ones.
        View rebound = list.getAdapter().getView(0, recycled, list);
        assertEquals(0, ((ViewGroup) view(rebound, "mc_gallery_comment_content_layout")).getChildCount());
    }

    @Test
    public void imageWithoutCommentsWarnsNoData() {
        // No login and no comments: opening the comments only raises the no-data toast, and the
        // list stays empty.
        openImage();
        click("mc_gallery_look_comments_btn");
        AppHost.waitFor("the warning", 10000, () -> string("mc_gallery_warn_no_such_data").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, comments(list()));
    }

    @Test
    public void sentCommentShowsOnTopAndRaisesCount() {
        login("walker@example.com");
        openImage();
        click("mc_gallery_input_comments_btn");
        // Lets queued work run for 600 ms after the input button is pressed, before text is typed
        // into the edit box.
        AppHost.settle(600);
        edit(info, "mc_gallery_comments_content_edit").setText("Lovely light");
        click("mc_gallery_send_comments_btn");
        AppHost.waitFor("the reply toast", 10000, () -> string("mc_gallery_reply_succ").equals(ShadowToast.getTextOfLatestToast()));
        // On success the input box is emptied and the count label becomes "1", while the new row
        // arrives in the list asynchronously.
        assertEquals("", edit(info, "mc_gallery_comments_content_edit").getText().toString());
        assertEquals("1", text(info, "mc_gallery_comments_number_text"));
        ListView list = list();
        AppHost.waitFor("the new comment", 10000, () -> comments(list) == 1);
        // The assertion message is the whole screen dump, so a failure shows what was actually on
        // screen.
        assertTrue(AppHost.screen(info), AppHost.screen(info).contains("[Lovely light]"));
        assertEquals(1, topic().replies);
    }

    @Test
    public void emptyCommentIsRefused() {
        login("walker@example.com");
        openImage();
        click("mc_gallery_input_comments_btn");
        // Nothing was typed, so the send is refused locally with the minimum-length toast,
        // synchronously.
        click("mc_gallery_send_comments_btn");
        assertEquals(string("mc_gallery_publish_min_length_error"), ShadowToast.getTextOfLatestToast());
        // Waiting half a second gives any stray request time to reach the server before checking
        // that no reply was stored.
        AppHost.settle(500);
        assertEquals(0, host.gallery.replies().size());
    }

    @Test
    public void commentWhileLoggedOutOpensLogin() {
        openImage();
        click("mc_gallery_input_comments_btn");
        edit(info, "mc_gallery_comments_content_edit").setText("Lovely light");
        click("mc_gallery_send_comments_btn");
        // Logged out, sending opens the login screen instead of posting, so the server still has
        // no replies.
        assertTrue(AppHost.next(5000) instanceof RegLoginActivity);
        assertEquals(0, host.gallery.replies().size());
    }

    @Test
    public void replyToCommentQuotesItAndRemindsItsAuthor() {
        // The comment is written by a second user so that walker's reply has someone else to
        // remind.
        login("demo2@example.com");
        openImage();
        comment("First!", -1, false);
        login("walker@example.com");
        click("mc_gallery_look_comments_btn");
        ListView list = list();
        AppHost.waitFor("the comment", 10000, () -> comments(list) == 1);
        view(row(list, 0), "mc_gallery_reply_btn").performClick();
        // The reply button starts ReplyCommentActivity for a result; Robolectric does not start
        // it, so the test builds it from the recorded intent.
        Intent request = shadowOf(app).getNextStartedActivityForResult().intent;
        ReplyCommentActivity reply = Robolectric.buildActivity(ReplyCommentActivity.class, request).setup().get();
        // The first send has no text and is refused with the minimum-length toast before any
        // request is made.
        view(reply, "mc_gallery_reply_btn").performClick();
        assertEquals(string("mc_gallery_publish_min_length_error"), ShadowToast.getTextOfLatestToast());
        edit(reply, "mc_gallery_content_edit").setText("Agreed");
        view(reply, "mc_gallery_reply_btn").performClick();
        AppHost.waitFor("the reply to be sent", 10000, reply::isFinishing);
        assertEquals(string("mc_gallery_reply_succ"), ShadowToast.getTextOfLatestToast());
        // The count is read before the result is delivered, so the next assertion shows that
        // receiving the result adds exactly one.
        int count = Integer.parseInt(text(info, "mc_gallery_comments_number_text"));
        shadowOf(info).receiveResult(request, shadowOf(reply).getResultCode(), null);
        assertEquals(String.valueOf(count + 1), text(info, "mc_gallery_comments_number_text"));
        AppHost.waitFor("the reply in the list", 10000, () -> comments(list) == 2);
        assertEquals("demo2@example.com:First!", text(row(list, 0), "mc_gallery_quote_content_text"));
        GalleryServer.User author = host.gallery.users().stream().filter(u -> "demo2@example.com".equals(u.email)).findFirst().get();
        // The server must hold a reminder for the quoted comment's author on this topic.
        assertTrue(host.gallery.reminders().stream().anyMatch(r -> r.userId == author.id && r.topicId == image.getTopicId()));
    }

    @Test
    public void favouriteAndUnfavourite() {
        login("walker@example.com");
        openImage();
        // Liking switches the button background to the button5 drawable and raises the count;
        // unliking goes back to button4 and zero, both on screen and on the server.
        click("mc_gallery_enjoy_btn");
        AppHost.waitFor("the like", 10000, () -> string("mc_gallery_image_info_enjoy_success").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(info, "mc_gallery_enjoy_number_text"));
        assertEquals(drawable("mc_gallery_pic_info_button5"), shadowOf(view(info, "mc_gallery_enjoy_btn").getBackground()).getCreatedFromResId());
        assertEquals(1, topic().favorNum);
        click("mc_gallery_enjoy_btn");
        AppHost.waitFor("the unlike", 10000, () -> string("mc_gallery_image_info_cancel_enjoy_success").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(info, "mc_gallery_enjoy_number_text"));
        assertEquals(drawable("mc_gallery_pic_info_button4"), shadowOf(view(info, "mc_gallery_enjoy_btn").getBackground()).getCreatedFromResId());
        assertEquals(0, topic().favorNum);
    }

    @Test
    public void favouriteStaysWithItsImageAfterASwipe() {
        login("walker@example.com");
        openImage();
        ViewPager pager = (ViewPager) view(info, "mc_gallery_image_preview_viewpager");
        int first = pager.getCurrentItem();
        click("mc_gallery_enjoy_btn");
        // The swipe happens before the like's answer arrives, so the answer must update the first
        // image and leave the new page's count at "0".
        pager.setCurrentItem(first + 1);
        AppHost.waitFor("the like", 10000, () -> string("mc_gallery_image_info_enjoy_success").equals(ShadowToast.getTextOfLatestToast()));
        AppHost.waitFor("the next image's info", 10000, () -> !text(info, "mc_gallery_descripe_text").isEmpty());
        assertEquals("0", text(info, "mc_gallery_enjoy_number_text"));
        // Swiping back shows the first image with count 1 and the liked background, so the result
        // was stored with its own image.
        pager.setCurrentItem(first);
        assertEquals("1", text(info, "mc_gallery_enjoy_number_text"));
        assertEquals(drawable("mc_gallery_pic_info_button5"), shadowOf(view(info, "mc_gallery_enjoy_btn").getBackground()).getCreatedFromResId());
        assertEquals(1, topic().favorNum);
    }

    @Test
    public void favouritingTwiceIsRefusedByTheServer() {
        login("walker@example.com");
        openImage();
        // Two screens for the same image: the second one likes it, then the first, still showing
        // the old state, tries again and the server refuses.
        ImageInfoActivity first = info;
        info = (ImageInfoActivity) AppHost.launch(first.getIntent());
        AppHost.waitFor("the second screen's info", 10000, () -> !text(info, "mc_gallery_descripe_text").isEmpty());
        click("mc_gallery_enjoy_btn");
        AppHost.waitFor("the like", 10000, () -> string("mc_gallery_image_info_enjoy_success").equals(ShadowToast.getTextOfLatestToast()));
        view(first, "mc_gallery_enjoy_btn").performClick();
        AppHost.waitFor("the refusal", 10000, () -> string("mc_gallery_image_info_enjoy_error").equals(ShadowToast.getTextOfLatestToast()));
        // The refused screen keeps "0" while the server keeps a single favour.
        assertEquals("0", text(first, "mc_gallery_enjoy_number_text"));
        assertEquals(1, topic().favorNum);
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void saveToPhoneGalleryAddsToMediaStoreAndCountsDownload() {
        // No login is needed; the saved toast, a MediaStore insert into external images and a
        // download count of 1 on both screen and server are expected.
        openImage();
        click("mc_gallery_download_menu_btn");
        click("mc_gallery_download_btn");
        AppHost.waitFor("the saved toast", 10000, () -> string("mc_gallery_add_to_sys_gallery_succ").equals(ShadowToast.getTextOfLatestToast()));
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Only the first recorded insert is checked, and it must target the external images
        // content URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        AppHost.waitFor("the download count", 10000, () -> "1".equals(text(info, "mc_gallery_download_number_text")));
        assertEquals(1, topic().downloadNum);
    }

    @Test
    public void setAsWallpaperFromCachedImage() {
        openImage();
        click("mc_gallery_download_menu_btn");
        click("mc_gallery_set_wallpaper_btn");
        // Checked without waiting: the picture is already in the local cache (openImage waits for
        // it), so the wallpaper is set and the toast shown right away.
        assertEquals(string("mc_gallery_image_info_set_wallpaper_success"), ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        AppHost.waitFor("the download count", 10000, () -> "1".equals(text(info, "mc_gallery_download_number_text")));
        assertEquals(1, topic().downloadNum);
    }

    @Test
    public void shareOpensSystemChooserAndCountsShare() {
        openImage();
        // The share button starts MCShareAppActivity, which Robolectric does not run, so the test
        // builds it itself and reads the chooser that activity starts.
        click("mc_gallery_share_btn");
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(MCShareAppActivity.class.getName(), share.getComponent().getClassName());
        Robolectric.buildActivity(MCShareAppActivity.class, share).setup();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The shared text must begin with the topic title followed by a link, and the link must
        // contain the original image path for the topic's image.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith(topic().title + " http://"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/img/original/" + topic().image));
        // The stream extra must point to a file that exists on disk.
        assertTrue(new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
        AppHost.waitFor("the share count", 10000, () -> "1".equals(text(info, "mc_gallery_share_number_text")));
        assertEquals(1, topic().shareNum);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The device's decoding of an image file, which MediaStore's insertImage uses on SDK 35:
     * Robolectric's legacy ImageDecoder shadow lacks this SDK 34+ form, so it reads the file as a stream.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * length and preferAnimation are ignored; the descriptor is read as a stream from its
         * current position, using an 8192-byte transfer buffer.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
        }
    }

    /** Opens the first picture of the first board's waterfall, as a user taps it, and waits for its info and cached image. */
    private void openImage() {
        // Needs the stub host already running: the splash starts the app, services are started,
        // and the home screen is expected within 20 seconds.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AppHost.startServices();
        HomePageActivity1 home = (HomePageActivity1) AppHost.next(20000);
        Activity firstPage = AppHost.currentTab(home);
        AppHost.waitFor("the waterfall", 20000, () -> AppHost.count(firstPage.getWindow().getDecorView(), v -> v instanceof MCImgBox) > 0);
        firstBox(firstPage.getWindow().getDecorView()).performClick();
        info = (ImageInfoActivity) AppHost.next(5000);
        // The unchecked cast relies on the screen being opened with a serializable ArrayList;
        // image is the model at the intent's position, defaulting to 0.
        List<GalleryModel> models = (ArrayList<GalleryModel>) info.getIntent().getSerializableExtra("galleryModels");
        image = models.get(info.getIntent().getIntExtra("position", 0));
        AppHost.waitFor("the image info", 20000, () -> !text(info, "mc_gallery_descripe_text").isEmpty());
        // The path mirrors where the screen caches pictures: the base location, the loader's
        // directory, then the hash of the 640x480 form of the image URL. Waiting for this file
        // lets the wallpaper and share tests use the cached picture.
        File cached = new File(MCLibIOUtil.getBaseLocalLocation(info) + ImageLoaderUtil.LOCAL_POSITION_DIR + MCLibIOUtil.FS
                + ImageCache.getHash(ImageCache.formatUrl(image.getUrl(), "640x480")));
        AppHost.waitFor("the cached picture", 20000, cached::exists);
    }

    /**
     * Depth-first, pre-order search that returns the first MCImgBox met, or null if there is none;
     * the loop condition re-checks ViewGroup so leaf views stop at once.
     */
    private static View firstBox(View view) {
        if (view instanceof MCImgBox) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View box = firstBox(((android.view.ViewGroup) view).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    /**
     * The registration result is ignored, so a user who already exists can still log in; only the
     * login must come back without an error code.
     */
    private void login(String email) {
        UserServiceImpl users = new UserServiceImpl(app);
        users.regUser(email, "secret");
        assertTrue(users.loginUser(email, "secret").getErrorCode() == null);
    }

    /**
     * replyTopic returns null on success; -1 with quote=false posts a plain comment with no target
     * reply.
     */
    private void comment(String content, int toReplyId, boolean quote) {
        GalleryServiceImpl gallery = new GalleryServiceImpl(app);
        String json = gallery.createPublishTopicJson(content, "ß", "á");
        assertEquals(null, gallery.replyTopic(image.getBoardId(), image.getTopicId(), json, "", toReplyId, quote));
    }

    /**
     * get() throws NoSuchElementException if the server has no topic with the image's id.
     */
    private GalleryServer.Topic topic() {
        return host.gallery.topics().stream().filter(t -> t.id == image.getTopicId()).findFirst().get();
    }

    private ListView list() {
        return (ListView) view(info, "mc_gallery_lv");
    }

    /** The comments in the list, without its footer. */
    private static int comments(ListView list) {
        // The footer makes the list wrap its adapter in a HeaderViewListAdapter; unwrapping it
        // keeps the footer out of the count.
        android.widget.ListAdapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter.getCount();
    }

    /** The list's row at position, built by its adapter as the list would. */
    private static View row(ListView list, int position) {
        // Builds a new, detached view on each call, so it never touches a row that is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** A finger drag down the pull-down view, past its header height, then lifted. */
    private static void pullDown(View view) {
        // DOWN at y=10, then 20 moves 30 px apart and 20 ms apart, reaching y=610; UP follows at
        // y=610 after 500 ms, 600 px below the start.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 100, 10 + i * 30, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 100, 610, 0));
    }

    private void click(String id) {
        view(info, id).performClick();
    }

    private String string(String name) {
        // getIdentifier returns 0 for an unknown name, and getString then throws, so a misspelt
        // name fails loudly.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private int drawable(String name) {
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    private View view(Activity activity, String id) {
        // Ids are resolved by name in the application's package; an unknown name gives 0, and
        // findViewById then returns null.
        return activity.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    private View view(View root, String id) {
        return root.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    private EditText edit(Activity activity, String id) {
        return (EditText) view(activity, id);
    }

    private String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }
}
