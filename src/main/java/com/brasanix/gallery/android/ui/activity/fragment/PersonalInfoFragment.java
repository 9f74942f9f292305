/*
 * Shows the signed-in user's personal menu: buttons that open the settings, upload, favourites,
 * comment and posts-notice screens, a reply-notification toggle, and a logout action. onCreate
 * builds the dialog helper and user service, and onCreateView needs both. onCreateView inflates
 * the layout and finds every button by resource name through the inherited galleryResource. It
 * then sets the toggle icon from the stored flag and attaches all the click listeners. A confirmed
 * logout clears the session and app notifications, then hands control to the host through
 * LoginOutListener.
 */
package com.brasanix.gallery.android.ui.activity.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brasanix.gallery.android.service.UserService;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.ui.activity.MyCommentActivity;
import com.brasanix.gallery.android.ui.activity.MyLoveActivity;
import com.brasanix.gallery.android.ui.activity.MyPostsNoticeActivity;
import com.brasanix.gallery.android.ui.activity.MyUploadActivity;
import com.brasanix.gallery.android.ui.activity.PasswordSettingActivity;
import com.brasanix.gallery.android.ui.activity.UserInfoSettingActivity;
import com.brasanix.gallery.android.ui.widget.MCAlertDialog;
import com.brasanix.gallery.android.ui.widget.MCButton;
import com.brasanix.gallery.android.util.MCLogUtil;

public class PersonalInfoFragment extends BaseFragment {

    private RelativeLayout view;
    private MCButton      personalSettingBtn;
    private MCButton      passwordSettingBtn;
    private MCButton      myUploadBtn;
    private MCButton      myLoveBtn;
    private MCButton      replyNotificationBtn;
    private MCButton      loginOutBtn;
    private MCButton      myCommentBtn;
    private MCButton      myReplyBtn;

    /**
     * One dialog helper is created in onCreate and reused for every logout prompt.
     */
    private MCAlertDialog mcAlertDialog;

    /**
     * Holds the reply-notification flag and performs logout; it is created in onCreate, before
     * onCreateView first reads the flag.
     */
    private UserService   userService;

    /**
     * Log tag used by changeFragment.
     */
    private String        TAG             = "PersonalInfoFragment";

    private int           replyNum        = 1;

    private int           replyTotalNum   = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcAlertDialog = new MCAlertDialog(getActivity(), galleryResource);
        userService = new UserServiceImpl(getActivity());
        new GalleryServiceImpl(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated root is cast to RelativeLayout, so the layout's root element must be a
        // RelativeLayout or this throws ClassCastException. Passing null as the parent means no
        // container-specific layout params are applied to the root.
        view = (RelativeLayout) inflater.inflate(galleryResource.getLayoutId("mc_gallery_personal_info_fragment"), null);
        
        personalSettingBtn = (MCButton) view.findViewById(galleryResource
                .getViewId("mc_gallery_personal_setting_btn"));
        passwordSettingBtn = (MCButton) view.findViewById(galleryResource
                .getViewId("mc_gallery_update_password_btn"));
        myUploadBtn = (MCButton) view.findViewById(galleryResource
                .getViewId("mc_gallery_my_upload_btn"));
        myLoveBtn = (MCButton) view.findViewById(galleryResource
                .getViewId("mc_gallery_my_love_btn"));
        replyNotificationBtn = (MCButton) view.findViewById(galleryResource
                .getViewId("mc_gallery_reply_notification_btn"));
        myReplyBtn = (MCButton) view.findViewById(galleryResource
                .getViewId("mc_gallery_my_reply_btn"));
        myCommentBtn = (MCButton) view.findViewById(galleryResource
                .getViewId("mc_gallery_my_comment_btn"));
        // The icon follows the stored flag: true shows select3_1 and false shows select3_2. The
        // toggle handler uses the same pairing, so the icon stays in step with the saved setting.
        if (userService.getReplyNotificationFlag()) {
            replyNotificationBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    galleryResource.getDrawableId("select3_1"), 0);
        } else {
            replyNotificationBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    galleryResource.getDrawableId("select3_2"), 0);
        }
        loginOutBtn = (MCButton) view.findViewById(galleryResource
                .getViewId("mc_gallery_login_out_btn"));
        // Listeners are attached only after every button field has been assigned, because
        // initWidgetActions dereferences each of them.
        initWidgetActions();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
       
    }

    /**
     * Each button except the toggle and logout simply starts one activity with the hosting
     * activity as context; no extras are passed.
     */
    private void initWidgetActions() {
        personalSettingBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        UserInfoSettingActivity.class));
            }

        });

        passwordSettingBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        PasswordSettingActivity.class));
            }

        });

        myUploadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyUploadActivity.class));
            }
        });

        myLoveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyLoveActivity.class);
                startActivity(intent);
            }
        });

        myCommentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        MyCommentActivity.class);
                startActivity(intent);
            }
        });

        replyNotificationBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handler reads the saved flag on every click instead of a cached field, so
                // each click flips both the icon and the stored value. For example, with the flag
                // true a click shows select3_2, stores false and cancels notifications; the next
                // click shows select3_1 and stores true.
                if (userService.getReplyNotificationFlag()) {
                    replyNotificationBtn
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    galleryResource.getDrawableId("select3_2"),
                                    0);
                    userService.setReplyNotificationFlag(false);
                    NotificationManager nf = (NotificationManager) getActivity()
                            .getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                    // Turning replies off also removes every notification this app has already
                    // posted. Turning them back on does not restore them.
                    nf.cancelAll();
                } else {
                    replyNotificationBtn
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    galleryResource.getDrawableId("select3_1"),
                                    0);
                    userService.setReplyNotificationFlag(true);
                }
            }
        });

        loginOutBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout always goes through a confirmation dialog instead of happening on the
                // first tap.
                showLogOutDialog();
            }
        });
        
        myReplyBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),MyPostsNoticeActivity.class));
            }
        });

    }

    private void showLogOutDialog() {
        // Title and message strings are looked up by resource name. The first listener confirms
        // logout, and the second is empty, so cancelling changes no state.
        mcAlertDialog.createTwoButtonDialog(getString(galleryResource
                .getStringId("mc_gallery_dialog_tip")), getString(galleryResource
                .getStringId("mc_gallery_more_info_exit_login_text")),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Order matters: the session is cleared and notifications are removed
                        // before the host is told to switch views, so the next screen sees a
                        // logged-out user.
                        userService.logout();
                        // 登出后把通知也清空
                        NotificationManager nf = (NotificationManager) getActivity()
                                .getSystemService(
                                        Context.NOTIFICATION_SERVICE);
                        // Notifications from before logout are cleared so none remain shown for
                        // the previous account.
                        nf.cancelAll();
                        changeFragment();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        mcAlertDialog.showDialog();
    }

    private void changeFragment() {
        // Logged at error level, so it shows even when lower log levels are filtered.
        MCLogUtil.e(TAG, "changeFragment");
        // The listener must be set through setLoginOutListener before the user confirms logout;
        // otherwise this dereferences null.
        loginOutListener.loginOut();
    }

    public LoginOutListener getLoginOutListener() {
        return loginOutListener;
    }

    public void setLoginOutListener(LoginOutListener loginOutListener) {
        this.loginOutListener = loginOutListener;
    }

    /**
     * Callback into the host, set from outside; it is the only way this fragment tells the host
     * that logout finished.
     */
    private LoginOutListener loginOutListener;

    /**
     * Implemented by the host to react after logout, for example by replacing this fragment.
     */
    public interface LoginOutListener {
        public void loginOut();
    }
}
