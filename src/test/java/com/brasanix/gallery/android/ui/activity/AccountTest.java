package com.brasanix.gallery.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brasanix.gallery.android.api.UserRestfulApiRequester;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.ui.activity.service.LoginInterceptor;
import com.brasanix.gallery.android.util.MD5Util;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;
import stubs.MediaStoreStandIn;
import stubs.GalleryServer;

/**
 * The test runner replaces the Android framework with Robolectric shadows, so the activities,
 * dialogs, toasts and notifications below run in the JVM and can be inspected through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Every resource name is resolved with getIdentifier under this package. An unknown name
     * resolves to 0, so a misspelled name fails at its first use.
     */
    private static final String PKG = "com.pelmevex.app259";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Holds the stub servers for one test. Its gallery field supplies the user records that the
     * assertions read.
     */
    private AppHost host;
    private MediaStoreStandIn media;

    @Before
    public void startStubs() throws Exception {
        host = AppHost.start(new File("stubs/data/gallery"), new File("stubs/data/ads/ads.json"));
        media = MediaStoreStandIn.install();
    }

    /**
     * JUnit runs this even when a test fails, so a failed test never leaves its host running into
     * the next one.
     */
    @After
    public void stopStubs() {
        host.stop();
    }

    @Test
    public void registerFromTheLoginInterceptorOpensTheProfileCompletion() {
        // setup() takes the activity through create, start, resume and making it visible, so its
        // views exist and can be clicked.
        HomePageActivity1 home = Robolectric.buildActivity(HomePageActivity1.class).setup().get();
        // a logged-out tap on upload (the button shows once GalleryApplication.uploadAble is set)
        view(home, "mc_gallery_upload_btn").performClick();
        // The cast fails the test if the screen that comes next is not the register/login screen.
        RegLoginActivity reg = (RegLoginActivity) AppHost.next(5000);
        view(reg, "mc_gallery_user_register_btn").performClick();
        type(reg, "mc_gallery_user_register_email_edit", "bob@example.com");
        type(reg, "mc_gallery_user_register_password_edit", "secret1");
        view(reg, "mc_gallery_user_register_submit_btn").performClick();
        // The longer limit covers the registration round trip to the stub server.
        Activity succ = AppHost.next(10000);
        assertEquals(str("mc_gallery_user_register_succ"), ShadowToast.getTextOfLatestToast());
        // A successful registration must close the register screen, open the completion screen and
        // leave the device logged in, all together.
        assertTrue(succ instanceof RegSuccActivity && reg.isFinishing() && LoginInterceptor.isLogin(app()));
        // The suggested username is the email's local part followed by the id the server gave. For
        // an id of 3 the field would read "bob3".
        assertEquals("bob" + user("bob@example.com").id, text(succ, "mc_gallery_user_input_username_btn"));
        view(succ, "mc_gallery_user_see_anywhere_submit_btn").performClick();
        assertTrue(succ.isFinishing());
    }

    @Test
    public void registerChecksTheEmailFormat() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        view(set, "mc_gallery_user_register_btn").performClick();
        type(set, "mc_gallery_user_register_email_edit", "bob@example");
        type(set, "mc_gallery_user_register_password_edit", "secret1");
        view(set, "mc_gallery_user_register_submit_btn").performClick();
        assertEquals(str("mc_gallery_user_email_format_error_warn"), ShadowToast.getTextOfLatestToast());
        // The stub data starts with two users. A count still at 2 shows that the bad address never
        // reached the server.
        assertEquals(2, host.gallery.users().size());
    }

    @Test
    public void registerWithATakenEmailSaysSo() {
        // Creating the account on the server only leaves the device logged out while the email is
        // already taken.
        serverAccount("bob@example.com", "secret1");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        view(personal, "mc_gallery_user_register_btn").performClick();
        type(personal, "mc_gallery_user_register_email_edit", "bob@example.com");
        type(personal, "mc_gallery_user_register_password_edit", "other12");
        assertEquals(str("mc_gallery_email_exist"), toastAfter(view(personal, "mc_gallery_user_register_submit_btn")));
        assertFalse(LoginInterceptor.isLogin(app()));
    }

    @Test
    public void completeTheProfileWithACameraAvatar() throws Exception {
        // Registering through the service logs the device in, which the completion screen needs.
        register("bob@example.com", "secret1");
        RegSuccActivity succ = Robolectric.buildActivity(RegSuccActivity.class).setup().get();
        view(succ, "mc_gallery_user_take_photo_btn").performClick();
        // Nothing is launched. The shadow only records the capture intent, along with the output
        // URI the activity chose.
        IntentForResult camera = shadowOf(succ).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        jpeg(media.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 300, 200);
        // The result carries no data intent because a capture with EXTRA_OUTPUT leaves the picture
        // at that URI.
        shadowOf(succ).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, view(succ, "mc_gallery_user_preview_box").getVisibility());
        // One left rotation turns the 300-wide image into a 200-wide one, which is the width
        // checked after upload.
        view(succ, "mc_gallery_rotate_left_btn").performClick();
        assertEquals(str("mc_gallery_user_photo_upload_succ"), toastAfter(view(succ, "mc_gallery_sure_btn")));
        assertEquals(200, ((BitmapDrawable) view(succ, "mc_gallery_head_img").getBackground()).getBitmap().getWidth());
        // A two-letter nickname is refused locally, so the toast can be read straight away. The
        // five-letter one below is accepted.
        type(succ, "mc_gallery_user_input_username_btn", "Bo");
        view(succ, "mc_gallery_user_save_info_submit_btn").performClick();
        assertEquals(str("mc_gallery_user_nickname_length_error"), ShadowToast.getTextOfLatestToast());
        type(succ, "mc_gallery_user_input_username_btn", "Bobby");
        ((RadioButton) view(succ, "mc_gallery_user_gender_male_btn")).setChecked(true);
        assertEquals(str("mc_gallery_user_update_succ"), toastAfter(view(succ, "mc_gallery_user_save_info_submit_btn")));
        GalleryServer.User bob = user("bob@example.com");
        // Checking the male button maps to gender 1 on the server. The uploaded avatar is stored
        // under an "xgsize/" path.
        assertTrue(succ.isFinishing() && bob.name.equals("Bobby") && bob.gender == 1 && bob.icon.startsWith("xgsize/"));
    }

    @Test
    public void loginSwitchesPersonalTabToMineWallsAndSetTabToSettings() {
        serverAccount("bob@example.com", "secret1");
        // The settings screen is left paused through the login. Resuming it later shows whether it
        // refreshes its list on resume.
        ActivityController<SetActivity> set = Robolectric.buildActivity(SetActivity.class).setup().pause();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // A partial domain fills the suggestion list, whose first entry completes the address.
        type(personal, "mc_gallery_user_login_email_edit", "bob@16");
        ListView suggestions = (ListView) view(personal, "mc_gallery_user_login_email_list");
        assertEquals("bob@163.com", suggestions.getAdapter().getItem(0));
        type(personal, "mc_gallery_user_login_email_edit", "bob@example.com");
        type(personal, "mc_gallery_user_login_password_edit", "secret1");
        view(personal, "mc_gallery_user_login_submit_btn").performClick();
        // The walls appear only after the login reply, so the test waits on the screen text rather
        // than asserting at once.
        AppHost.waitFor("the Mine walls", 10000, () -> AppHost.screen(personal).contains("[My likes]"));
        assertFalse(AppHost.screen(personal).contains("[Register]"));
        String settings = AppHost.screen(set.resume().get());
        assertTrue(settings, settings.contains("[Change password]") && !settings.contains("[Register]"));
    }

    @Test
    public void loginWithAWrongPasswordSaysSo() {
        serverAccount("bob@example.com", "secret1");
        RegLoginActivity login = Robolectric.buildActivity(RegLoginActivity.class).setup().get();
        type(login, "mc_gallery_user_login_email_edit", "bob@example.com");
        type(login, "mc_gallery_user_login_password_edit", "secret2");
        assertEquals(str("mc_gallery_user_pwd_error"), toastAfter(view(login, "mc_gallery_user_login_submit_btn")));
        // A rejected password must keep the login screen open and the device logged out.
        assertFalse(login.isFinishing() || LoginInterceptor.isLogin(app()));
    }

    @Test
    public void logoutShowsTheLoginFormInBothTabs() {
        register("bob@example.com", "secret1");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        logout(set);
        assertTrue(AppHost.screen(set).contains("[Register]"));
        assertFalse(AppHost.screen(personal).contains("[My likes]"));
    }

    @Test
    public void logoutSurvivesAResumeAndTheNextStart() {
        register("bob@example.com", "secret1");
        ActivityController<PersonalActivity> personal = Robolectric.buildActivity(PersonalActivity.class).setup();
        ActivityController<SetActivity> set = Robolectric.buildActivity(SetActivity.class).setup();
        logout(set.get());
        // The pause and resume make both screens rebuild from the stored login state. The idle
        // then runs whatever they posted.
        set.pause().resume();
        personal.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.screen(set.get()).contains("[Register]"));
        assertTrue(AppHost.screen(personal.get()).contains("[Register]"));
        // A new instance stands for the next start of the app, which must still read the
        // logged-out state.
        SetActivity next = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertTrue(AppHost.screen(next).contains("[Register]"));
        // the saved account and its remembered password log in again with one tap
        assertEquals("bob@example.com", text(next, "mc_gallery_user_login_email_edit"));
        view(next, "mc_gallery_user_login_submit_btn").performClick();
        AppHost.waitFor("the settings list", 10000, () -> !AppHost.screen(next).contains("[Register]"));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        register("bob@example.com", "secret1");
        PasswordSettingActivity pw = Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();
        // A wrong old password and a three-letter new one together: the length warning comes first
        // and at once, before the old password matters.
        type(pw, "mc_gallery_old_password_edit", "secret9");
        type(pw, "mc_gallery_new_password_edit", "new");
        view(pw, "mc_gallery_save_btn").performClick();
        assertEquals(str("mc_gallery_password_over_short_warn"), ShadowToast.getTextOfLatestToast());
        type(pw, "mc_gallery_new_password_edit", "newpass1");
        // With a valid new password the old-password mismatch is reported. toastAfter waits
        // because this toast may come later.
        assertEquals(str("mc_gallery_pwd_no_same"), toastAfter(view(pw, "mc_gallery_save_btn")));
        type(pw, "mc_gallery_old_password_edit", "secret1");
        assertEquals(str("mc_gallery_change_password_succ"), toastAfter(view(pw, "mc_gallery_save_btn")));
        assertTrue(pw.isFinishing());
        RegLoginActivity login = Robolectric.buildActivity(RegLoginActivity.class).setup().get();
        type(login, "mc_gallery_user_login_email_edit", "bob@example.com");
        type(login, "mc_gallery_user_login_password_edit", "newpass1");
        view(login, "mc_gallery_user_login_submit_btn").performClick();
        // The login screen closing proves the server accepts the new password.
        AppHost.waitFor("the login", 10000, login::isFinishing);
    }

    @Test
    public void editTheProfileWithAGalleryAvatar() throws Exception {
        register("bob@example.com", "secret1");
        UserInfoSettingActivity edit = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
        // The screen loads the user in the background. The email field filling in marks the end of
        // that load.
        AppHost.waitFor("the user", 10000, () -> text(edit, "mc_gallery_email_text").equals("bob@example.com"));
        // An account registered without a name shows its email as the nickname.
        assertEquals("bob@example.com", text(edit, "mc_gallery_nickname_edit"));
        type(edit, "mc_gallery_nickname_edit", "Bobby");
        ((RadioButton) view(edit, "mc_gallery_gender_male_btn")).setChecked(true);
        view(edit, "mc_gallery_gallery_pic_btn").performClick();
        IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        Uri picked = media.add(jpeg(folder.newFile("beach.jpg"), 120, 90));
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(str("mc_gallery_user_photo_upload_succ"), toastAfter(view(edit, "mc_gallery_sure_btn")));
        assertEquals(str("mc_gallery_user_update_succ"), toastAfter(view(edit, "mc_gallery_save_btn")));
        GalleryServer.User bob = user("bob@example.com");
        assertTrue(edit.isFinishing() && bob.name.equals("Bobby") && bob.gender == 1 && bob.icon.startsWith("xgsize/"));
        // A second instance loads the profile again from the server. Its avatar must stop being
        // the default head_img drawable.
        UserInfoSettingActivity again = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
        View icon = view(again, "mc_gallery_user_icon_img");
        AppHost.waitFor("the avatar", 10000, () -> shadowOf(icon.getBackground()).getCreatedFromResId() != id("head_img", "drawable"));
        assertEquals("Bobby", text(again, "mc_gallery_nickname_edit"));
    }

    @Test
    public void backLeavesAnUnchangedProfileAndAsksAfterAnEdit() {
        register("bob@example.com", "secret1");
        // profile() waits for the load, so back compares the fields against the loaded user and
        // not against empty ones.
        UserInfoSettingActivity same = profile();
        same.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(same.isFinishing());
        UserInfoSettingActivity edit = profile();
        view(edit, "mc_gallery_nickname_edit").requestFocus();
        type(edit, "mc_gallery_nickname_edit", "Bobby");
        // Enter ends the typing: the field lets go of the focus and the keyboard is hidden
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After an edit, back asks first. The screen stays open and the alert is shown.
        assertFalse(edit.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void replyNotificationSwitchFollowsTheFlagAndClearsNotifications() {
        register("bob@example.com", "secret1");
        // A reply notification is posted with id 2 so that turning the switch off can be seen
        // clearing it.
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(2, new Notification.Builder(app(), "replies").setSmallIcon(id("app_icon128", "drawable"))
                .setContentTitle("1 new reply").build());
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        TextView button = (TextView) view(set, "mc_gallery_reply_notification_btn");
        // Index 2 of getCompoundDrawables is the right-hand drawable, which shows the switch
        // state.
        assertEquals(id("select3_1", "drawable"), shadowOf(button.getCompoundDrawables()[2]).getCreatedFromResId());
        // One click turns the flag off, swaps the drawable and clears the posted notifications.
        button.performClick();
        assertEquals(id("select3_2", "drawable"), shadowOf(button.getCompoundDrawables()[2]).getCreatedFromResId());
        assertFalse(new UserServiceImpl(app()).getReplyNotificationFlag());
        assertEquals(0, shadowOf(nm).size());
        // A new instance must read the stored flag and show the off drawable.
        SetActivity next = Robolectric.buildActivity(SetActivity.class).setup().get();
        TextView again = (TextView) view(next, "mc_gallery_reply_notification_btn");
        assertEquals(id("select3_2", "drawable"), shadowOf(again.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    // ---------------------------------------------------------------- helpers

    /** Registers through the app's user service, which stores the session as the register screen does. */
    private static void register(String email, String password) {
        // The password is sent as its MD5 hash, as the screens send it. A nonzero user id is taken
        // as a successful registration.
        assertNotEquals(0, new UserServiceImpl(app()).regUser(email, MD5Util.toMD5(password)).getUserId());
    }

    /** An account that the server holds and this device has never used. */
    private static void serverAccount(String email, String password) {
        // Only the raw reply is checked for a token key. Nothing is stored on the device, so it
        // stays logged out.
        assertTrue(UserRestfulApiRequester.regUser(app(), email, MD5Util.toMD5(password)).contains("\"token\""));
    }

    private static void logout(SetActivity set) {
        view(set, "mc_gallery_login_out_btn").performClick();
        // Logging out asks for confirmation, and the latest dialog is that prompt.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The logout finishes asynchronously. The idle afterwards lets the screens apply the new
        // state before the caller checks them.
        AppHost.waitFor("the logout", 10000, () -> !LoginInterceptor.isLogin(app()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A linear search over the stub server's users. A missing email throws an AssertionError so
     * the test fails with a message instead of a null.
     */
    private GalleryServer.User user(String email) {
        for (GalleryServer.User u : host.gallery.users()) {
            if (email.equals(u.email)) {
                return u;
            }
        }
        throw new AssertionError("no user " + email);
    }

    /** The profile screen, once it shows the loaded user. */
    private static UserInfoSettingActivity profile() {
        UserInfoSettingActivity edit = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
        AppHost.waitFor("the user", 10000, () -> text(edit, "mc_gallery_email_text").equals("bob@example.com"));
        return edit;
    }

    private static String toastAfter(View button) {
        // The count is taken before the click, so a toast shown earlier, even with the same text,
        // cannot end the wait.
        int before = ShadowToast.shownToastCount();
        button.performClick();
        AppHost.waitFor("a toast", 10000, () -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A photo as the camera or the gallery would leave it. */
    private static File jpeg(File file, int width, int height) throws Exception {
        // A blank image of the given size. The RGB type has no alpha channel, which the JPEG
        // writer can encode.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * setText runs the field's text watchers just as typing would, and those drive the login
     * suggestion list.
     */
    private static void type(Activity a, String name, String text) {
        ((TextView) view(a, name)).setText(text);
    }

    private static String text(Activity a, String name) {
        return ((TextView) view(a, name)).getText().toString();
    }

    private static View view(Activity a, String name) {
        // Pending main-looper work runs before every lookup, so clicks and posted updates take
        // effect before a view is read or clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(id(name, "id"));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Looked up at run time by name and type, so the tests do not depend on the app's generated R
     * ids.
     */
    private static int id(String name, String type) {
        return app().getResources().getIdentifier(name, type, PKG);
    }

    private static String str(String name) {
        return app().getString(id(name, "string"));
    }

}
