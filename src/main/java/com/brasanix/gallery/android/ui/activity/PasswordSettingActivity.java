/*
 * Lets the user change the login password. The old and new password fields each have a show/hide
 * toggle, and local checks run on both entries before anything is sent. The MD5 hashes of both are
 * then sent on a background task, which shows a progress dialog, uppercases the hashes and calls
 * the user service. A reply with no error code reports success and closes the screen; an error
 * code is shown as a converted message.
 */
package com.brasanix.gallery.android.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.brasanix.gallery.android.model.UserInfoModel;
import com.brasanix.gallery.android.service.UserService;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.ui.widget.MCEditText;
import com.brasanix.gallery.android.util.MCGalleryErrorUtil;
import com.brasanix.gallery.android.util.MCLogUtil;
import com.brasanix.gallery.android.util.MD5Util;
import com.brasanix.gallery.android.util.StringUtil;

/**
 * 修改新密码界面
 *
 */
public class PasswordSettingActivity extends BaseActivity {

	private final String TAG = "PasswordSettingActivity";

	private Button backBtn;
	private MCEditText newPasswordEdit;
	private MCEditText oldPasswordEdit;
	private Button savePasswordBtn;
	private ImageButton showOldPwdImgBtn;
	private ImageButton showNewPwdImgBtn;
	/**
	 * Each flag tracks the state its toggle last set: true after a click masked the field, false
	 * after a click revealed it.
	 */
	private boolean isShowOldPwd = true;
	private boolean isShowNewPwd = true;

	/**
	 * Inclusive length range for the new password only; the old password gets just the rule check.
	 */
	private int pwdMinLen = 6;
	private int pwdMaxLen = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		setContentView(galleryResource
				.getLayoutId("mc_gallery_password_setting_activity"));

		newPasswordEdit = (MCEditText) findViewById((galleryResource
				.getViewId("mc_gallery_new_password_edit")));
		oldPasswordEdit = (MCEditText) findViewById((galleryResource
				.getViewId("mc_gallery_old_password_edit")));
		savePasswordBtn = (Button) findViewById((galleryResource
				.getViewId("mc_gallery_save_btn")));

		showOldPwdImgBtn = (ImageButton) findViewById((galleryResource
				.getViewId("mc_gallery_old_password_imgBtn")));
		showNewPwdImgBtn = (ImageButton) findViewById((galleryResource
				.getViewId("mc_gallery_new_password_imgBtn")));
		backBtn = (Button) findViewById((galleryResource
				.getViewId("mc_gallery_back_btn")));

	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		showOldPwdImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A false flag means the field was last revealed, so this click masks it again and
				// swaps the icon.
				if (!isShowOldPwd) {
					showOldPwdImgBtn.setBackgroundDrawable(getResources()
							.getDrawable(
									galleryResource.getDrawableId("input_show_pwd_n")));
					oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = oldPasswordEdit.getText();
					// Changing the input type can move the cursor, so it is put back at the end of
					// the text.
					Selection.setSelection(etable, etable.length());
					isShowOldPwd = true;
				} else {
					showOldPwdImgBtn.setBackgroundDrawable(getResources()
							.getDrawable(
									galleryResource.getDrawableId("input_show_pwd_d")));
					// Sets the visible-password variation so the typed text shows.
					oldPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = oldPasswordEdit.getText();
					Selection.setSelection(etable, etable.length());
					isShowOldPwd = false;
				}
			}
		});

		showNewPwdImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isShowNewPwd) {
					showNewPwdImgBtn.setBackgroundDrawable(getResources()
							.getDrawable(
									galleryResource.getDrawableId("input_show_pwd_n")));
					newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = newPasswordEdit.getText();
					Selection.setSelection(etable, etable.length());
					isShowNewPwd = true;
				} else {
					showNewPwdImgBtn.setBackgroundDrawable(getResources()
							.getDrawable(
									galleryResource.getDrawableId("input_show_pwd_d")));
					newPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = newPasswordEdit.getText();
					Selection.setSelection(etable, etable.length());
					isShowNewPwd = false;
				}
			}
		});

		savePasswordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPassStr = oldPasswordEdit.getText().toString();
				String newPassStr = newPasswordEdit.getText().toString();
				MCLogUtil.d(TAG, "Password change requested");

				// Checks run in this order and stop at the first failure; for example a
				// 3-character new password shows only the too-short warning.
				if (newPassStr.length() < pwdMinLen) {
					warnMessageById("mc_gallery_password_over_short_warn");
					return;
				} else if (newPassStr.length() > pwdMaxLen) {
					warnMessageById("mc_gallery_password_over_length_warn");
					return;
				} else if (!StringUtil.isPwdMatchRule(newPassStr)) {
					warnMessageById("mc_gallery_new_password_invalid_tip");
					return;
				} else if (!StringUtil.isPwdMatchRule(oldPassStr)) {
					warnMessageById("mc_gallery_old_password_invalid_tip");
					return;
				}

				// Only the hashes leave this method; the plain text is replaced before the task
				// starts.
				oldPassStr = MD5Util.toMD5(oldPassStr);
				newPassStr = MD5Util.toMD5(newPassStr);
				new ChangePwdAsynTask().execute(oldPassStr, newPassStr);
			}
		});

	}

	private class ChangePwdAsynTask extends
			AsyncTask<String, Void, UserInfoModel> {

		@Override
		protected void onPreExecute() {
			// The dialog stays up until onPostExecute hides it, whatever the result.
			showProgressDialog("mc_gallery_warn_change_pwd", this);
		}

		@Override
		protected UserInfoModel doInBackground(String... params) {
			UserService userService = new UserServiceImpl(
					PasswordSettingActivity.this);
			UserInfoModel uim;
			if (params[0] != null || params[1] != null) {
				String oldPwd = params[0];
				String newPwd = params[1];
				// The hashes are uppercased before they go to the service, so the server receives
				// uppercase hex.
				uim = userService.changeUserPwd(oldPwd.toUpperCase(),
						newPwd.toUpperCase());
			} else {
				uim = null;
			}
			return uim;
		}

		@Override
		protected void onPostExecute(UserInfoModel userInfoModel) {
			hideProgressDialog();
			// A null model shows no message and leaves the screen open.
			if (userInfoModel != null) {
				// Both a null and an empty error code count as success.
				if (userInfoModel.getErrorCode() != null
						&& !"".equals(userInfoModel.getErrorCode())) {
					warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(
							PasswordSettingActivity.this,
							userInfoModel.getErrorCode()));
				} else {
					warnMessageById("mc_gallery_change_password_succ");
					finish();
				}
			}
		}
	}
}
