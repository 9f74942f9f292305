/*
 * Lets the user view and edit their gallery profile: nickname, gender and avatar. On creation a
 * LoadAsyncTask fetches the user through UserServiceImpl and stores the result as the baseline in
 * userInfoModel, then updateView fills the form. Edits go into currUserInfoModel, which the gender
 * listener and fillCurrUserInfoModel keep current. Save validates the nickname and passes
 * currUserInfoModel to UpdateAsyncTask. The back button compares the two models through
 * exitCheckChanged to decide whether to ask before closing.
 */
package com.brasanix.gallery.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.brasanix.gallery.android.model.UserInfoModel;
import com.brasanix.gallery.android.service.UserService;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.ui.widget.MCButton;
import com.brasanix.gallery.android.ui.widget.MCEditText;
import com.brasanix.gallery.android.ui.widget.MCRadioButton;
import com.brasanix.gallery.android.ui.widget.MCTextView;
import com.brasanix.gallery.android.util.ImageCache;
import com.brasanix.gallery.android.util.MCGalleryErrorUtil;
import com.brasanix.gallery.android.util.StringUtil;

public class UserInfoSettingActivity extends BasePhotoPreviewActivity {

	/**
	 * 加载用户信息失败时的重新加载对话框
	 */
	private AlertDialog.Builder reloadDialog;

	/**
	 * currUserInfoModel holds the pending edits and userInfoModel the last loaded or saved state;
	 * exitCheckChanged compares the two, so both must stay non-null.
	 */
	private UserInfoModel currUserInfoModel, userInfoModel;

	// 用户名最长允许输入的长度
	private int nickNameMaxLen = 20;
	// 用户名最短允许输入的长度
	private int nickNameMinLen = 3;

	private Button backBtn, saveBtn;

	private ImageView headerImg;

	private MCButton takePhotoBtn;
	private MCButton localPhotoBtn;

	private MCTextView emailText;
	private MCEditText nicknameEdit;

	private MCRadioButton maleRadio, femaleRadio;

	private RadioGroup genderRdg;

	/**
	 * Set by exitSaveEvent so that UpdateAsyncTask closes the page whatever the save outcome.
	 */
	private boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The load starts once the superclass setup returns, and its result is written into the
		// views and dialogs that initViews assigns.
		super.onCreate(savedInstanceState);

		// 开始加载用户信息
		new LoadAsyncTask().execute();
	}

	@Override
	protected void initData() {
		super.initData();
		setIconType();
		userInfoModel = new UserInfoModel();
		currUserInfoModel = new UserInfoModel();
		// Until a load succeeds the pending gender is GENDER_NONE, so neither radio drawable is
		// marked selected.
		currUserInfoModel.setGender(GENDER_NONE);
	}

	@Override
	protected void initViews() {
		setContentView(galleryResource
				.getLayoutId("mc_gallery_user_info_setting_activity"));
		super.initViews();
		backBtn = (Button) findViewById(galleryResource
				.getViewId("mc_gallery_back_btn"));
		saveBtn = (Button) findViewById(galleryResource
				.getViewId("mc_gallery_save_btn"));

		takePhotoBtn = (MCButton) findViewById(galleryResource
				.getViewId("mc_gallery_take_photo_btn"));
		localPhotoBtn = (MCButton) findViewById(galleryResource
				.getViewId("mc_gallery_gallery_pic_btn"));

		emailText = (MCTextView) findViewById(galleryResource
				.getViewId("mc_gallery_email_text"));
		nicknameEdit = (MCEditText) findViewById(galleryResource
				.getViewId("mc_gallery_nickname_edit"));

		headerImg = (ImageView) findViewById(galleryResource
				.getViewId("mc_gallery_user_icon_img"));

		maleRadio = (MCRadioButton) findViewById(galleryResource
				.getViewId("mc_gallery_gender_male_btn"));
		femaleRadio = (MCRadioButton) findViewById(galleryResource
				.getViewId("mc_gallery_gender_female_btn"));
		genderRdg = (RadioGroup) findViewById(galleryResource
				.getViewId("mc_gallery_user_gender_btn"));

		initReloadDialog();
	}

	/**
	 * 
	 * 描述：加载重新加载对话框和退出确认对话框
	 * 
	 */
	protected void initReloadDialog() {
		// 重新加载对话框
		reloadDialog = new AlertDialog.Builder(this)
				.setTitle(
						galleryResource.getStringId("mc_gallery_dialog_tip"))
				.setMessage(
						galleryResource.getStringId("mc_gallery_warn_error"));
		// Confirm retries by starting a new LoadAsyncTask; cancel leaves the page.
		reloadDialog.setPositiveButton(galleryResource
				.getStringId("mc_gallery_dialog_confirm"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// 开始加载用户信息
						new LoadAsyncTask().execute();
					}
				});
		reloadDialog.setNegativeButton(galleryResource
				.getStringId("mc_gallery_dialog_cancel"),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		// 退出时，修改了信息，或换了图片的确认对话框
		exitAlertDialog = new AlertDialog.Builder(this)
				.setTitle(
						galleryResource.getStringId("mc_gallery_dialog_tip"))
				.setMessage(
						galleryResource
								.getStringId("mc_gallery_user_back_warn"));
		exitAlertDialog.setPositiveButton(galleryResource
				.getStringId("mc_gallery_dialog_confirm"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		exitAlertDialog.setNegativeButton(galleryResource
				.getStringId("mc_gallery_dialog_cancel"),
				new DialogInterface.OnClickListener() {
					// Cancel does nothing beyond the dialog closing, so the user stays on the page
					// with edits kept.
					public void onClick(DialogInterface dialog, int which) {
					}
				});

	}

	@Override
	protected void initWidgetActions() {
		super.initWidgetActions();

		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Asks for confirmation only when nickname, gender or an uploaded icon differs
				// from the baseline; otherwise the page closes at once.
				if (exitCheckChanged()) {
					exitAlertDialog.create();
					exitAlertDialog.show();
				} else {
					exitNoSaveEvent();
				}
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String nickName = nicknameEdit.getText().toString();
				// The content rule is checked first, then the length against nickNameMinLen (3)
				// and nickNameMaxLen (20), each failure with its own warning; only a name passing
				// both is sent.
				if (!StringUtil.isNickNameMatchRule(nickName)) {
					warnMessageById("mc_gallery_user_nickname_content_error");
				} else {
					// 检查用户名长度
					if (!StringUtil.checkNickNameMinLen(nickName,
							nickNameMinLen)
							|| !StringUtil.checkNickNameMaxLen(nickName,
									nickNameMaxLen)) {
						warnMessageById("mc_gallery_user_nickname_length_error");
					} else {
						currUserInfoModel.setNickname(nickName);
						currUserInfoModel.setIcon(iconPath);
						// The signature is always sent as an empty string, since this page has no
						// field for it.
						currUserInfoModel.setSignature("");

						// 开始更新信息
						new UpdateAsyncTask().execute(currUserInfoModel);
					}
				}

			}
		});

		takePhotoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cameraPhotoListener();
			}
		});

		localPhotoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				localPhotoListener();
			}
		});

		genderRdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the male button counts as female; the drawable swap
				// marks the chosen button with select2_2 and the other with select2_1.
				if (checkedId == maleRadio.getId()) {
					currUserInfoModel.setGender(GENDER_MALE);

					maleRadio.setButtonDrawable(galleryResource
							.getDrawableId("select2_2"));
					femaleRadio.setButtonDrawable(galleryResource
							.getDrawableId("select2_1"));
				} else {
					currUserInfoModel.setGender(GENDER_FEMALE);

					femaleRadio.setButtonDrawable(galleryResource
							.getDrawableId("select2_2"));
					maleRadio.setButtonDrawable(galleryResource
							.getDrawableId("select2_1"));
				}
			}
		});

		nicknameEdit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// On Enter the field briefly loses focus and the keyboard is hidden; focusable
					// is restored below on every key, so the field stays editable.
					nicknameEdit.setFocusable(false);
					nicknameEdit.setFocusableInTouchMode(true);
					hideSoftKeyboard();
				}
				nicknameEdit.setFocusable(true);
				// Returning false leaves the key unconsumed, so normal text input and Enter
				// handling still run.
				return false;
			}

		});
	}

	/**
	 * 描述：加载数据成功以后要将页面上的呈现内容更新
	 * 
	 */
	private void updateView(UserInfoModel userInfoModel) {
		// editText取得光标焦点置于文件尾
		emailText.setText(userInfoModel.getEmail());
		nicknameEdit.setText(userInfoModel.getNickname());

		Editable nickEdit = nicknameEdit.getText();
		// Puts the cursor after the last character of the loaded nickname.
		Selection.setSelection(nickEdit, nickEdit.length());

		int gender = userInfoModel.getGender();
		if (gender == GENDER_MALE) {
			maleRadio.setButtonDrawable(galleryResource
					.getDrawableId("select2_2"));
			femaleRadio.setButtonDrawable(galleryResource
					.getDrawableId("select2_1"));
		} else if (gender == GENDER_FEMALE) {
			maleRadio.setButtonDrawable(galleryResource
					.getDrawableId("select2_1"));
			femaleRadio.setButtonDrawable(galleryResource
					.getDrawableId("select2_2"));
		}
		// Copying the loaded gender into the pending model keeps exitCheckChanged from seeing a
		// change the user did not make, including when the gender is neither male nor female.
		currUserInfoModel.setGender(gender);

		ImageCache.getInstance(this).loadAsync(
				ImageCache.formatUrl(userInfoModel.getIcon(), "100x100"),
				new ImageCache.ImageCallback() {
					public void onImageLoaded(final Drawable image,
							final String url) {
						// The drawable is applied through mHandler rather than inside the
						// callback; a null image keeps the current background.
						mHandler.post(new Runnable() {
							public void run() {
								if (image != null)
									headerImg.setBackgroundDrawable(image);
							}
						});
					}
				});
	}

	@Override
	protected void exitNoSaveEvent() {
		finish();
	}

	@Override
	protected void exitSaveEvent() {
		// The update task reads isExit after it finishes and closes the page.
		isExit = true;
		// 开始更新信息
		new UpdateAsyncTask().execute(currUserInfoModel);
	}

	@Override
	protected boolean exitCheckChanged() {
		// Reloads the nickname and icon from the views first, so the comparison sees what is on
		// screen. Example: loaded "abc" as male, user types "abcd", then nickname differs and this
		// returns true. If iconPath is null, the icon counts as unchanged.
		fillCurrUserInfoModel();
		// True when the edits, refreshed just above, differ from the loaded baseline in nickname,
		// gender or a newly uploaded icon.
		return !(currUserInfoModel.getNickname().equals(userInfoModel.getNickname())
				&& currUserInfoModel.getGender() == userInfoModel.getGender()
				&& (iconPath == null || iconPath.equals(userInfoModel.getIcon())));
	}

	private void fillCurrUserInfoModel() {
		currUserInfoModel.setNickname(nicknameEdit.getText().toString());
		currUserInfoModel.setIcon(iconPath);
		currUserInfoModel.setSignature("");
	}

	private void copyCurrToUserInfoModel() {
		// Makes the saved edits the new baseline, so a later exitCheckChanged reports no change;
		// email is not copied.
		userInfoModel.setNickname(currUserInfoModel.getNickname());
		userInfoModel.setIcon(currUserInfoModel.getIcon());
		userInfoModel.setSignature(currUserInfoModel.getSignature());
		userInfoModel.setGender(currUserInfoModel.getGender());
	}

	@Override
	protected void updateUIAfterUpload() {
		// Shows the uploaded bitmap only after a successful upload and only while it has not been
		// recycled by clearMemory.
		if (bitmap != null && uploadSucc && !bitmap.isRecycled()) {
			headerImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	@Override
	protected void clearMemory() {
		if (bitmap != null && !bitmap.isRecycled()) {
			// The isRecycled check keeps repeated calls from recycling the same bitmap twice.
			bitmap.recycle();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Temporary files are removed, then the bitmap is released after the superclass teardown.
		clearTempFile();
		clearMemory();
	}

	class LoadAsyncTask extends AsyncTask<String, Void, UserInfoModel> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("mc_gallery_warn_load", this);
		}

		@Override
		protected UserInfoModel doInBackground(String... params) {
			UserService userService = new UserServiceImpl(
					UserInfoSettingActivity.this);
			// The fetched model replaces the baseline here, even when it carries an error code, so
			// exitCheckChanged compares against it.
			userInfoModel = userService.getUser();
			return userInfoModel;
		}

		@Override
		protected void onPostExecute(UserInfoModel result) {
			hideProgressDialog();
			// A null result dismisses the progress dialog and shows neither the form data nor the
			// retry dialog.
			if (result != null) {
				String errorCode = result.getErrorCode();
				// A null or empty error code is treated as success.
				if (errorCode != null && !"".equals(errorCode)) {
					// 加载失败，提示重新加载
					reloadDialog.create();
					reloadDialog.show();

				} else {
					// 更新页面
					updateView(result);
				}
			}
		}
	}

	/**
	 * 编辑用户信息异步线程
	 * 
	 * 
	 */
	private class UpdateAsyncTask extends
			AsyncTask<UserInfoModel, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("mc_gallery_warn_update", this);
		}

		@Override
		protected String doInBackground(UserInfoModel... params) {
			UserService userService = new UserServiceImpl(
					UserInfoSettingActivity.this);
			String errorCode;
			// A null model skips the service call and returns null, which onPostExecute handles as
			// a successful save.
			if (params[0] == null) {
				errorCode = null;
			} else {
				UserInfoModel usermodel = params[0];
				errorCode = userService.updateUser(usermodel.getNickname(),
						usermodel.getIcon(), usermodel.getGender(),
						usermodel.getSignature());
			}
			return errorCode;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// Null means success, an empty string shows nothing, and any other value is turned
			// into a message by MCGalleryErrorUtil.
			if (result != null) {
				if (!result.equals("")) {
					String errorMsg = MCGalleryErrorUtil.convertErrorCode(
							UserInfoSettingActivity.this, result);
					// 提示错误信息
					warnMessageByStr(errorMsg);
				}
			} else {
				// 提示成功保存信息
				warnMessageById("mc_gallery_user_update_succ");
				// The baseline is updated before closing, so it matches what the server accepted.
				copyCurrToUserInfoModel();
				// 直接关闭页面
				exitNoSaveEvent();
			}

			// When saving was triggered from exit, the page closes even after an error or an empty
			// result.
			if (isExit) {
				// 直接关闭页面
				exitNoSaveEvent();
			}
		}
	}

}
