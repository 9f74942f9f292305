/*
 * Post-registration profile screen where a new user sets a nickname, gender and head photo, which
 * are then saved through UserService on a background task. initData reads the next destination
 * class and its extras from the launching Intent. A successful save, the cancel button and a back
 * press that the base class approves each call goToTargetActivity before finishing, so the user
 * moves on to that destination. Photo capture, picking and upload come from
 * BasePhotoPreviewActivity. This class reads the base class's bitmap and iconPath fields to show
 * the new head image and to send the icon path.
 */
package com.brasanix.gallery.android.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.brasanix.gallery.android.model.UserInfoModel;
import com.brasanix.gallery.android.service.UserService;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.ui.widget.MCButton;
import com.brasanix.gallery.android.ui.widget.MCEditText;
import com.brasanix.gallery.android.ui.widget.MCRadioButton;
import com.brasanix.gallery.android.util.MCGalleryErrorUtil;
import com.brasanix.gallery.android.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class RegSuccActivity extends BasePhotoPreviewActivity{
	private UserService userService;
	
	private String nickName; //用户昵称
	
	private ImageView headerImg;//头像
	
	private MCRadioButton maleRadio;//性别:男
	private MCRadioButton femaleRadio;//性别:女
	private RadioGroup genderRdg;//性别组
	
	private MCEditText nickNameEdit;//昵称
	
	private MCButton saveInfoSubmitBtn;//保存设置按钮
	private MCButton cancelSubmitBtn;//取消设置按钮
	private MCButton takePhotoBtn;//拍摄照片按钮
	private MCButton localPhotoBtn;//本地相册按钮
	
	private long userId;
	
	/**
	 * Destination opened after this screen, taken from the "tag" extra. When it is null, leaving
	 * the screen only finishes it.
	 */
	private Class<?> goToActivityClass;
	
	/**
	 * Extras that are copied one by one into the destination Intent.
	 */
	private HashMap<String, Serializable> goParam;
	
	/**
	 * Nickname length bounds, passed to StringUtil's minimum and maximum checks on save.
	 */
	private int nickNameMaxLen = 20;
	private int nickNameMinLen = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initData() {
		super.initData();
		setIconType();
		Intent intent = getIntent();
		if(intent != null){
			// Both extras are optional. A missing one leaves its field null, and
			// goToTargetActivity checks each field for null.
			goToActivityClass = (Class<?>)getIntent().getSerializableExtra("tag");
			goParam = (HashMap<String, Serializable>)intent.getSerializableExtra("goParam");
		}
		
		userService = new UserServiceImpl(this);
		// Must run before initViews, which derives the suggested nickname from these two values.
		nickName = userService.getNickname();
		userId = userService.getLoginUserId();
		
	}
	@Override
	protected void initViews() {
		setContentView(galleryResource.getLayoutId("mc_gallery_user_register_succ_activity"));
		super.initViews();
		saveInfoSubmitBtn = (MCButton)findViewById(galleryResource.getViewId("mc_gallery_user_save_info_submit_btn"));
		cancelSubmitBtn = (MCButton)findViewById(galleryResource.getViewId("mc_gallery_user_see_anywhere_submit_btn"));
		takePhotoBtn = (MCButton)findViewById(galleryResource.getViewId("mc_gallery_user_take_photo_btn"));
		localPhotoBtn = (MCButton)findViewById(galleryResource.getViewId("mc_gallery_user_local_photo_btn"));
		nickNameEdit = (MCEditText)findViewById(galleryResource.getViewId("mc_gallery_user_input_username_btn"));
		maleRadio = (MCRadioButton)findViewById(galleryResource.getViewId("mc_gallery_user_gender_male_btn"));
	    femaleRadio = (MCRadioButton)findViewById(galleryResource.getViewId("mc_gallery_user_gender_female_btn"));
	    
	    genderRdg = (RadioGroup)findViewById(galleryResource.getViewId("mc_gallery_user_gender_btn"));
	    headerImg = (ImageView)findViewById(galleryResource.getViewId("mc_gallery_head_img"));
	    if(StringUtil.isEmail(nickName)){
	    	nickName = nickName.substring(0, nickName.indexOf("@"));
	    	nickName += userId;
	    	nickNameEdit.setText(nickName);
	    }
	    Editable nickEdit = nickNameEdit.getText();
	    // Places the cursor at the end of the text so that typing appends to it.
	    Selection.setSelection(nickEdit, nickEdit.length());
	}
	@Override
	protected void initWidgetActions(){
		super.initWidgetActions();
		saveInfoSubmitBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String nickName = nickNameEdit.getText().toString();
				// The content rule is checked before the length, so a nickname that fails both
				// shows only the content error.
				if(!StringUtil.isNickNameMatchRule(nickName)){
					warnMessageById("mc_gallery_user_nickname_content_error");
					return;
				}
				if(!StringUtil.checkNickNameMinLen(nickName, nickNameMinLen) 
						|| !StringUtil.checkNickNameMaxLen(nickName, nickNameMaxLen)){
					warnMessageById("mc_gallery_user_nickname_length_error");
					return;
				}
				// Defaults to female when neither radio button is checked.
				int gender = GENDER_FEMALE;
				if(genderRdg.getCheckedRadioButtonId() == maleRadio.getId()){
					gender = GENDER_MALE;
				}else if(genderRdg.getCheckedRadioButtonId() == femaleRadio.getId()){
					gender = GENDER_FEMALE;
				}
				
				UserInfoModel userInfoModel = new UserInfoModel();
				userInfoModel.setNickname(nickName);
				userInfoModel.setGender(gender);
				String icon = "";
				// iconPath comes from the base class. Without it, an empty icon string is sent.
				if(iconPath != null){
					icon = iconPath;
				}
				userInfoModel.setIcon(icon);
				userInfoModel.setSignature("");
				new UpdateAsyncTask().execute(userInfoModel);
			}
		});
		cancelSubmitBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				goToTargetActivity();
				finish();
			}
		});
		takePhotoBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				 cameraPhotoListener();
			}
		});
		localPhotoBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				 localPhotoListener();
			}
		});
		
		genderRdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than male, including no selection, shows female as the selected
				// option.
				if(checkedId == maleRadio.getId()){
					maleRadio.setButtonDrawable(galleryResource.getDrawableId("select2_2"));
					femaleRadio.setButtonDrawable(galleryResource.getDrawableId("select2_1"));
				}else{
					femaleRadio.setButtonDrawable(galleryResource.getDrawableId("select2_2"));
					maleRadio.setButtonDrawable(galleryResource.getDrawableId("select2_1"));
				}
			}
		});
         
		nickNameEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Hides the keyboard on Enter. Returning false lets the key event continue on to
				// the edit text.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nickNameEdit.getWindowToken(),0);
				}
				return false;
			}
		});
	}
	@Override
	protected void exitNoSaveEvent() {
		
	}
	@Override
	protected void exitSaveEvent() {
	}
	@Override
	protected boolean exitCheckChanged() {
		return false;
	}
	@Override
	protected void clearMemory() {
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Always finishes the screen and consumes the back key. The destination opens only when
		// the base class's backEventClickListener returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean succ = backEventClickListener();
			if(succ){
				goToTargetActivity();
			}
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
    }
	
	private void goToTargetActivity(){
		if(goToActivityClass != null){
			Intent intent = new Intent(this, goToActivityClass);
			if(goParam != null){
				Set<String> keySet = goParam.keySet();
				Iterator<String> it = keySet.iterator();
				while(it.hasNext()){
					String key = it.next();
					intent.putExtra(key, goParam.get(key));
				}
			}
			startActivity(intent);
		}
	}
	@Override
	protected void updateUIAfterUpload() {
		// Shows the new head image only when the upload succeeded and clearMemory has not yet
		// recycled the bitmap.
		if(bitmap != null && uploadSucc && !bitmap.isRecycled()){
			headerImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the temporary files, then frees the bitmap.
		clearTempFile();
		clearMemory();
	}
	
	class UpdateAsyncTask extends AsyncTask<UserInfoModel, Void, String>{

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("mc_gallery_warn_update", this);
		}
		@Override
		protected String doInBackground(UserInfoModel... params) {
			// Builds its own UserServiceImpl for the background call instead of using the
			// activity's field.
			UserService userService = new UserServiceImpl(RegSuccActivity.this);
			String result = "";
			// A null model yields null, which onPostExecute handles the same way as a successful
			// update.
			if (params[0] == null) {
				result = null;
			}else {
				UserInfoModel userInfoModel = params[0];
				result =  userService.updateUser(userInfoModel.getNickname(), userInfoModel.getIcon(), userInfoModel.getGender(), userInfoModel.getSignature());
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// Handles updateUser's result: null means success. A non-empty string is an error code
			// that is converted to a message. An empty string shows nothing and keeps the screen
			// open.
			if (result != null) {
				if (!result.equals("")) {
					warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(RegSuccActivity.this, result));
				}
			}else {
				warnMessageById("mc_gallery_user_update_succ");
				goToTargetActivity();
				finish();
			}
		}
	}
}
