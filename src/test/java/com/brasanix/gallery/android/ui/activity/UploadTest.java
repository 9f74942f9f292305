/*
 * Walks a photo upload through the app's screens under Robolectric: the home screen's upload menu
 * asks for a camera shot or a gallery pick, UploadPictureActivity shows a preview that is
 * confirmed, and then a board and a description are chosen and published. Each test calls home()
 * first, which starts AppHost with the sample data and installs MediaStoreStandIn, whose files and
 * Uris answer the app's requests. The helpers pick, preview, confirm and publish must then run in
 * that order. Results are checked on the server side through host.gallery.topics() and through the
 * app's own GalleryServiceImpl queries.
 */
package com.brasanix.gallery.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.brasanix.gallery.android.model.CategoryModel;
import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;
import stubs.MediaStoreStandIn;
import stubs.GalleryServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppHost host;
    /**
     * Set by home(); it turns the camera's output Uri into a file and registers picked files as
     * Uris.
     */
    private MediaStoreStandIn mediaStore;

    @After
    public void stopStubs() {
        host.stop();
    }

    @Test
    public void cameraPhotoIsRotatedUploadedAndShownInBoardAllAndMine() throws Exception {
        HomePageActivity1 home = home(true);
        IntentForResult camera = pick(home, "mc_gallery_upload_by_camera_btn");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera request carries an output Uri in EXTRA_OUTPUT, so the photo is written to
        // that Uri's file before the result comes back without a data Intent.
        jpeg(mediaStore.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        UploadPictureActivity upload = preview();
        // Rotating the 120x80 photo right swaps its sides, so the preview must be 80 wide and the
        // server later stores 80x120.
        click(upload, "mc_gallery_rotate_right_btn");
        ImageView preview = view(upload, "mc_gallery_user_preview_img");
        assertEquals(80, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        confirm(upload);
        publish(upload, 1, "Evening skyline");

        // The newest topic is the last one in the server's list.
        GalleryServer.Topic topic = host.gallery.topics().get(host.gallery.topics().size() - 1);
        // Index 1 in publish is City, which has board id 2; in
        // galleryPhotoIsUploadedToChosenBoard, index 0 (Nature) lands in board 1.
        assertEquals(2, topic.boardId);
        assertEquals(80, topic.width);
        assertEquals(120, topic.height);
        // Reads back through the app's own service, with the upload activity as the context: the
        // new title must be first in its board, first in the all-boards list, and the only entry
        // among the user's images.
        GalleryServiceImpl gallery = new GalleryServiceImpl(upload);
        assertEquals("Evening skyline", gallery.getGalleryContentList(2, 1, 2, 20).get(0).getTitle());
        assertEquals("Evening skyline", gallery.getGalleryListAll(1, 2, 20).get(0).getTitle());
        List<GalleryModel> mine = gallery.getUserImageList(1, 50);
        assertEquals(1, mine.size());
        assertEquals(topic.id, mine.get(0).getTopicId());
    }

    @Test
    public void cancelledCameraWarnsAndOpensNoPreview() throws Exception {
        HomePageActivity1 home = home(true);
        IntentForResult camera = pick(home, "mc_gallery_upload_by_camera_btn");
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(text("mc_gallery_user_photo_select_error"), ShadowToast.getTextOfLatestToast());
        // No preview activity may start after a cancelled capture; pick() already took the camera
        // intent off this queue.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void galleryPhotoIsUploadedToChosenBoard() throws Exception {
        HomePageActivity1 home = home(true);
        IntentForResult picker = pick(home, "mc_gallery_upload_by_native_btn");
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The pick comes back as the data Uri of the result Intent, unlike the camera, which
        // writes to a Uri it was given.
        Uri picked = mediaStore.add(jpeg(folder.newFile("DCIM_0001.jpg")));
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        UploadPictureActivity upload = preview();
        confirm(upload);
        publish(upload, 0, "Green hills");

        GalleryServiceImpl gallery = new GalleryServiceImpl(upload);
        assertEquals("Green hills", gallery.getGalleryContentList(1, 1, 2, 20).get(0).getTitle());
        assertEquals("Green hills", gallery.getGalleryListAll(1, 2, 20).get(0).getTitle());
        assertEquals("Green hills", gallery.getUserImageList(1, 50).get(0).getTitle());
    }

    @Test
    public void uploadWithoutBoardAsksForOne() throws Exception {
        HomePageActivity1 home = home(true);
        IntentForResult camera = pick(home, "mc_gallery_upload_by_camera_btn");
        jpeg(mediaStore.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        UploadPictureActivity upload = preview();
        confirm(upload);
        // This is counted after the picture upload, so only a topic created by the board-less
        // upload could change it.
        int topics = host.gallery.topics().size();
        click(upload, "mc_gallery_upload_btn");
        assertEquals(text("mc_gallery_upload_type_select_error"), ShadowToast.getTextOfLatestToast());
        // The activity stays open so that a board can still be chosen.
        assertFalse(upload.isFinishing());
        assertEquals(topics, host.gallery.topics().size());
    }

    @Test
    public void loggedOutUploadButtonOpensLogin() throws Exception {
        HomePageActivity1 home = home(false);
        click(home, "mc_gallery_upload_btn");
        assertTrue(AppHost.next(5000) instanceof RegLoginActivity);
        // The upload menu must not open for a logged-out user.
        assertFalse(view(home, "mc_gallery_upload_menu_layout").isShown());
    }

    /** The start command's way to the home screen, after registering through the app's service. */
    private HomePageActivity1 home(boolean login) throws Exception {
        host = AppHost.start(new File("stubs/data/gallery"), new File("stubs/data/ads/ads.json"));
        mediaStore = MediaStoreStandIn.install();
        if (login) {
            // Registering through UserServiceImpl before the splash is built gives a signed-in
            // start; with login false the upload button still shows but leads to RegLoginActivity,
            // as loggedOutUploadButtonOpensLogin checks.
            new UserServiceImpl(RuntimeEnvironment.getApplication()).regUser("ann@mail.example",
                    MD5Util.toMD5("secret1"));
        }
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AppHost.startServices();
        HomePageActivity1 home = (HomePageActivity1) AppHost.next(20000);
        // The button shows whether or not a user was registered.
        assertTrue(view(home, "mc_gallery_upload_btn").isShown());
        return home;
    }

    /** Upload button, then a source in the upload menu; returns what the app asked the device for. */
    private static IntentForResult pick(HomePageActivity1 home, String source) {
        click(home, "mc_gallery_upload_btn");
        assertTrue(view(home, "mc_gallery_upload_menu_layout").isShown());
        click(home, source);
        assertFalse(view(home, "mc_gallery_upload_menu_layout").isShown());
        // Takes one started intent off the application's queue, so later checks of that queue see
        // only what the result handler starts.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // This is the camera or picker request, whose intent the tests answer with receiveResult.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    private static UploadPictureActivity preview() {
        UploadPictureActivity upload = (UploadPictureActivity) AppHost.next(5000);
        assertTrue(view(upload, "mc_gallery_user_preview_box").isShown());
        ImageView preview = view(upload, "mc_gallery_user_preview_img");
        // 120 is the width that jpeg() writes, so the preview shows the picture unrotated.
        assertEquals(120, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        return upload;
    }

    /** The preview's confirm: the picture is compressed and sent with uploadImg. */
    private static void confirm(UploadPictureActivity upload) {
        click(upload, "mc_gallery_sure_btn");
        // The preview box hiding marks the end of the picture upload, so the success toast is
        // checked only after it.
        AppHost.waitFor("the picture upload", 20000, () -> !view(upload, "mc_gallery_user_preview_box").isShown());
        assertEquals(text("mc_gallery_user_photo_upload_image_succ"), ShadowToast.getTextOfLatestToast());
    }

    /** Picks the board at index among those that allow uploads (Nature, City), describes and uploads. */
    private static void publish(UploadPictureActivity upload, int index, String description) {
        click(upload, "mc_gallery_category_base_text");
        assertTrue(view(upload, "mc_gallery_category_layout").isShown());
        ListView boards = view(upload, "mc_gallery_category_list");
        // The sample data must offer exactly these two boards, so index 0 in publish is Nature and
        // index 1 is City.
        assertEquals(2, boards.getAdapter().getCount());
        assertEquals("Nature", ((CategoryModel) boards.getAdapter().getItem(0)).getBoardName());
        assertEquals("City", ((CategoryModel) boards.getAdapter().getItem(1)).getBoardName());
        // Choosing a board must close the category list.
        shadowOf(boards).performItemClick(index);
        assertFalse(view(upload, "mc_gallery_category_layout").isShown());
        ((EditText) view(upload, "mc_gallery_describe_edit")).setText(description);
        click(upload, "mc_gallery_upload_btn");
        // The activity closing itself is what marks a successful publish.
        AppHost.waitFor("the upload to finish", 20000, upload::isFinishing);
        assertEquals(text("mc_gallery_upload_succ"), ShadowToast.getTextOfLatestToast());
    }

    /** The device's part: a 120x80 JPEG photo. */
    private static File jpeg(File file) throws Exception {
        // The picture is wider than it is tall, so a right rotation shows up as swapped width and
        // height; it is filled with one opaque colour because JPEG keeps no alpha.
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The JPEG is written at quality 90; the tests check only the picture's size.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }


    private static void click(Activity activity, String id) {
        // performClick returns true only when the view has a click listener, so a view with no
        // handler fails with its id as the message.
        assertTrue(id, view(activity, id).performClick());
        AppHost.settle(100);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, String id) {
        // IDs are resolved by name in the resource package com.pelmevex.app259; getIdentifier
        // gives 0 for an unknown name.
        return (T) activity.findViewById(activity.getResources().getIdentifier(id, "id", "com.pelmevex.app259"));
    }

    private static String text(String name) {
        // Strings use the same by-name lookup as view().
        return RuntimeEnvironment.getApplication().getString(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "string", "com.pelmevex.app259"));
    }
}
