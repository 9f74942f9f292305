/*
 * Account menu screen that wires its buttons to the settings, password, uploads, favourites,
 * comments and reply-notice screens. It also toggles a stored reply-notification flag and logs out
 * after a confirmation dialog. userService and galleryService are built in initData, and initViews
 * reads the notification flag from userService to pick the toggle's icon, so initData must run
 * first. The toggle's icon and the stored flag are changed together in one click handler, which
 * keeps them in step. Logout calls userService.logout, closes the screen and then calls
 * clearNotification.
 */
package com.brasanix.gallery.android.ui.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.service.UserService;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.ui.widget.MCAlertDialog;
import com.brasanix.gallery.android.ui.widget.MCButton;
import com.brasanix.gallery.android.util.MCColorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户个人信息界面
 * 
 */
public class PersonalInfoActivity extends BaseActivity {
	private Button backBtn;
	private MCButton personalSettingBtn;
	private MCButton passwordSettingBtn;
	private MCButton myUploadBtn;
	private MCButton myLoveBtn;
	private MCButton replyNotificationBtn;
	private Button logoutBtn;
	private MCAlertDialog mcAlertDialog;
	private UserService userService;
	private MCButton myReplyBtn;
	private MCButton myCommentBtn;
	/**
	 * Counters that initReplyBtn shows as "(replyNum/replyTotalNum)".
	 */
	private int replyNum = 1;
	private int replyTotalNum = 20;
	private GalleryService galleryService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built after super.onCreate because it needs galleryResource.
		mcAlertDialog = new MCAlertDialog(this, galleryResource);
	}

	@Override
	protected void initData() {
		userService = new UserServiceImpl(this);
		galleryService = new GalleryServiceImpl(this);
	}

	@Override
	protected void initViews() {
		setContentView(galleryResource.getLayoutId("mc_gallery_more_info_activity"));
		backBtn = (Button) findViewById(galleryResource.getViewId("mc_gallery_back_btn"));
		personalSettingBtn = (MCButton) findViewById(galleryResource
				.getViewId("mc_gallery_personal_setting_btn"));
		passwordSettingBtn = (MCButton) findViewById(galleryResource
				.getViewId("mc_gallery_update_password_btn"));
		myUploadBtn = (MCButton) findViewById(galleryResource
				.getViewId("mc_gallery_my_upload_btn"));
		myLoveBtn = (MCButton) findViewById(galleryResource
				.getViewId("mc_gallery_my_love_btn"));
		replyNotificationBtn = (MCButton) findViewById(galleryResource
				.getViewId("mc_gallery_reply_notification_btn"));
		logoutBtn = (Button) findViewById(galleryResource
				.getViewId("mc_gallery_logout_btn"));
		myReplyBtn = (MCButton) findViewById(galleryResource
				.getViewId("mc_gallery_my_reply_btn"));
		myCommentBtn = (MCButton) findViewById(galleryResource
				.getViewId("mc_gallery_my_comment_btn"));
		// select3_1 marks the flag as on and select3_2 as off; the reply-notification click
		// handler uses the same pairing.
		if (userService.getReplyNotificationFlag()) {
			replyNotificationBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					galleryResource.getDrawableId("select3_1"), 0);
		} else {
			replyNotificationBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					galleryResource.getDrawableId("select3_2"), 0);
		}
	}

	/**
	 * Builds the my-reply label as label + "(" + replyNum + "/" + replyTotalNum + ")" along with
	 * three index ranges, which pair by position with three colour names so that only the count
	 * uses the highlight colour. With a two-character label, reply is "ab(" (length 3) and the
	 * full text is "ab(1/20)". The ranges are [2,3) for "(", [3,4) for "1" and [4,8) for "/20)".
	 * The label characters themselves fall in no range.
	 */
	private void initReplyBtn() {
		String reply = getResources().getString(
				galleryResource.getStringId("mc_gallery_more_info_my_reply_txt"))
				+ "(";
		String replyNumStr = "" + replyNum;
		String replyTotalNumStr = "/" + replyTotalNum + ")";
		List<Integer> startPositions = new ArrayList<Integer>();
		List<Integer> endPositions = new ArrayList<Integer>();
		List<String> colorNames = new ArrayList<String>();
		// Starts one character before the end of reply, so the first range covers just the opening
		// parenthesis.
		startPositions.add(new Integer(reply.length() - 1));
		startPositions.add(new Integer(reply.length()));
		startPositions.add(new Integer(reply.length() + replyNumStr.length()));
		endPositions.add(new Integer(reply.length()));
		endPositions.add(new Integer(reply.length() + replyNumStr.length()));
		endPositions.add(new Integer(reply.length() + replyNumStr.length()
				+ replyTotalNumStr.length()));
		colorNames.add(new String("mc_gallery_text_un_apparent_color"));
		colorNames.add(new String("mc_gallery_text_hight_color"));
		colorNames.add(new String("mc_gallery_text_un_apparent_color"));
		MCColorUtil.setButtonPart(this, myReplyBtn, reply.concat(replyNumStr)
				.concat(replyTotalNumStr), startPositions, endPositions,
				colorNames);
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PersonalInfoActivity.this.finish();
			}
		});
		personalSettingBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PersonalInfoActivity.this.startActivity(new Intent(
						PersonalInfoActivity.this, UserInfoSettingActivity.class));
			}
		});
		passwordSettingBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PersonalInfoActivity.this.startActivity(new Intent(
						PersonalInfoActivity.this, PasswordSettingActivity.class));
			}
		});
		myUploadBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PersonalInfoActivity.this.startActivity(new Intent(
						PersonalInfoActivity.this, MyUploadActivity.class));
			}
		});

		myLoveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PersonalInfoActivity.this.startActivity(new Intent(
						PersonalInfoActivity.this, MyLoveActivity.class));
			}
		});

		myCommentBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PersonalInfoActivity.this.startActivity(new Intent(
						PersonalInfoActivity.this, MyCommentActivity.class));
			}
		});

		replyNotificationBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Turning the flag off also cancels every notification this app has posted, so
				// existing reply alerts disappear at once. Turning it on posts nothing.
				if (userService.getReplyNotificationFlag()) {
					replyNotificationBtn
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									0,
									galleryResource
											.getDrawableId("select3_2"), 0);
					userService.setReplyNotificationFlag(false);
					NotificationManager nf = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
					nf.cancelAll();
				} else {
					replyNotificationBtn
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									0,
									galleryResource
											.getDrawableId("select3_1"), 0);
					userService.setReplyNotificationFlag(true);
				}

			}
		});
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showLogOutDialog();
			}
		});

		myReplyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonalInfoActivity.this.startActivity(new Intent(
						PersonalInfoActivity.this, MyPostsNoticeActivity.class));
			}
		});
	}

	private void showLogOutDialog() {
		// Two-button dialog. The first listener confirms the logout; the second has an empty body.
		mcAlertDialog
				.createTwoButtonDialog(
						getString(galleryResource
								.getStringId("mc_gallery_dialog_tip")),
						getString(galleryResource
								.getStringId("mc_gallery_more_info_exit_login_text")),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Logs out before finishing the screen, then calls
								// clearNotification.
								userService.logout();
								finish();
								clearNotification();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
		mcAlertDialog.showDialog();
	}

}
