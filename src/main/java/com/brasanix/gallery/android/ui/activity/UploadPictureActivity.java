/*
 * Lets a signed-in user confirm a selected photo, pick a board they may post to, type a caption
 * and send the photo's info to the gallery service. It overrides the base class's hooks: initData
 * builds the filtered category list and reads the photo path, initViews binds that list to the
 * adapter, and initWidgetActions wires the views found there. Choosing a category sets boardId and
 * the label text, which the upload button checks before an AsyncTask calls the service off the
 * main thread. On destroy, temporary files are cleared and the bitmap is recycled.
 */
package com.brasanix.gallery.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.gallery.android.application.GalleryApplication;
import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.model.CategoryModel;
import com.brasanix.gallery.android.model.ImageUploadInfoModel;
import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.ui.activity.adapter.CategoryAdapter;
import com.brasanix.gallery.android.ui.activity.service.LoginInterceptor;
import com.brasanix.gallery.android.util.ImageUtil;
import com.brasanix.gallery.android.util.MCGalleryErrorUtil;
import com.brasanix.gallery.android.util.StringUtil;

import java.util.ArrayList;

public class UploadPictureActivity extends BasePhotoPreviewActivity implements MCConstant {
	
	private ImageButton uploadBtn, returnBtn, chooseCategoryBtn;
	private String title;
	/**
	 * Board picked from the list; it stays 0 until a row is clicked, and the upload task treats 0
	 * as no choice.
	 */
	private int boardId;
	
	protected final int descMaxLen = 20;
	
	private EditText descripeEdit;
	private ImageView previewImg;
	private TextView categoryBaseText;
	private ListView categoryList;
	
	/**
	 * Media path from the "pic_uri" intent extra; getPreviewBitmap loads from this field, not from
	 * its argument.
	 */
	private String previewPath;
	private RelativeLayout categoryBox;
	/**
	 * Only boards whose permission is 1, in the application's order; list row positions index this
	 * list directly.
	 */
	private ArrayList<CategoryModel> categoryModels;
	
	private GalleryService galleryService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Bitmap getPreviewBitmap(String path) {
		return ImageUtil.getBitmapFromMedia(this, previewPath);
	}

	@Override
	protected void initData() {
		super.initData();
		setImgType();
		
		galleryService = new GalleryServiceImpl(this);
		previewPath = getIntent().getStringExtra("pic_uri");
		
		// Copying into a new list lets the filtering below clear and refill it without touching
		// the application's shared list.
		categoryModels = new ArrayList<CategoryModel>();
		categoryModels.addAll(((GalleryApplication)getApplication()).getCategoryList());
		if(categoryModels == null) {
			warnMessageById("mc_gallery_home_page_load_category_error");
		} else {
			// Filters into a temporary list, then refills the same object, so the adapter created
			// later holds the filtered contents.
			ArrayList<CategoryModel> categoryModelsTemp = removeCategoryNoPermission(categoryModels);
			categoryModels.clear();
			categoryModels.addAll(categoryModelsTemp);
		}
	}
	
	@Override
	protected void initExitAlertDialog() {
		// The builder is kept unbuilt, and returnBtn creates a fresh dialog from it on each click;
		// the negative button only closes the dialog.
		exitAlertDialog = new AlertDialog.Builder(this)
        	.setTitle(galleryResource.getStringId("mc_gallery_dialog_tip"))
        	.setMessage(galleryResource.getStringId("mc_gallery_warn_photo_title"));
		
		exitAlertDialog.setNegativeButton(galleryResource.getStringId("mc_gallery_warn_photo_cancel"), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
		
			}
		});
		exitAlertDialog.setPositiveButton(galleryResource.getStringId("mc_gallery_dialog_confirm"), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				exitNoSaveEvent();
			}
		});
	}
	
	@Override
	protected void initViews() {
		setContentView(galleryResource.getLayoutId("mc_gallery_upload_picture_activity"));
		
		super.initViews();
		
		// The check below reads bitmap and uploadSucc after this call; finish() does not return
		// early, so the view lookups below still run.
		doSomethingAfterSelectedPhoto();
		
		if(bitmap == null || !uploadSucc) {
			warnMessageById("mc_gallery_user_photo_select_error");
			finish();
		}
			
		previewImg = (ImageView)findViewById(galleryResource.getViewId("mc_gallery_preview_img"));
		categoryBox = (RelativeLayout)findViewById(galleryResource.getViewId("mc_gallery_category_layout"));
		chooseCategoryBtn = (ImageButton)findViewById(galleryResource.getViewId("mc_gallery_choose_category_btn"));
		descripeEdit = (EditText)findViewById(galleryResource.getViewId("mc_gallery_describe_edit"));
		categoryBaseText = (TextView)findViewById(galleryResource.getViewId("mc_gallery_category_base_text"));
		returnBtn = (ImageButton)findViewById(galleryResource.getViewId("mc_gallery_return_btn"));
		categoryList = (ListView)findViewById(galleryResource.getViewId("mc_gallery_category_list"));
		// The adapter gets the categoryModels object itself, which keeps its rows aligned with
		// positions in the click handler.
		categoryList.setAdapter(new CategoryAdapter(this, categoryModels, galleryResource));
		uploadBtn = (ImageButton)findViewById(galleryResource.getViewId("mc_gallery_upload_btn"));
	}
	
	@Override
	protected void initWidgetActions() {
		super.initWidgetActions();
		
		chooseCategoryBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				chooseCategoryListener();
			}
		});
		
		categoryList.setOnItemClickListener(new ListView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, clicking the second row reads categoryModels.get(1), the same board
				// the adapter drew there.
				CategoryModel categoryModel = categoryModels.get(position);
				boardId = categoryModel.getBoardId();
				String boardName = categoryModel.getBoardName();
				// The normal colour marks the label as filled; the upload check compares its text
				// with the placeholder string.
				categoryBaseText.setTextColor(getResources().getColor(
						galleryResource.getColorId("mc_gallery_input_normal_color")));
				categoryBaseText.setText(boardName);
				hideUploadCategoryBox();
			}
		});
		
		returnBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				exitAlertDialog.create().show();
			}
		});
		
		uploadBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Nothing happens unless the login interceptor returns true.
				if(LoginInterceptor.doInterceptor(UploadPictureActivity.this, null, null)) {
					title = descripeEdit.getText().toString();
					// A missing category is detected only by the label still showing the
					// placeholder text.
					if(categoryBaseText.getText().equals(getResources().
							getString(galleryResource.getStringId("mc_gallery_upload_picture_category")))) {
						warnMessageById("mc_gallery_upload_type_select_error");
					} else {
						if(imageUploadInfoModel == null) {
							warnMessageById("mc_gallery_upload_fail");
							finish();
						} else {
							// The single caption is used as both title and description.
							imageUploadInfoModel.setTitle(title);
							imageUploadInfoModel.setDescription(title);
							new UploadImageInofAsyncTask().execute(imageUploadInfoModel);
						}
					}
				}
				
			}
		});
		
		// Tapping the box itself closes it, just as picking a row does.
		categoryBox.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				hideUploadCategoryBox();
			}
		});
		
		categoryBaseText.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				chooseCategoryListener();
			}
		});
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Highlights the label and button, then toggles the box; hideUploadCategoryBox resets both to
	 * their normal drawables when it closes.
	 */
	public void chooseCategoryListener() {
		categoryBaseText.setBackgroundDrawable(getResources().
				getDrawable(galleryResource.getDrawableId("input_h")));
		chooseCategoryBtn.setBackgroundDrawable(getResources().
				getDrawable(galleryResource.getDrawableId("input_select_d")));
		if(categoryBox.getVisibility() == View.GONE) {
			showUploadCategoryBox();
		} else {
			hideUploadCategoryBox();
		}
	}
	
	private void showUploadCategoryBox() {
		categoryBox.setVisibility(View.VISIBLE);
	}
	
	private void hideUploadCategoryBox() {
		categoryBaseText.setBackgroundDrawable(getResources().
				getDrawable(galleryResource.getDrawableId("input_n")));
		chooseCategoryBtn.setBackgroundDrawable(getResources().
				getDrawable(galleryResource.getDrawableId("input_select_n")));
		categoryBox.setVisibility(View.GONE);
	}
	
	/**
	 * While the service call runs in the background, the progress dialog and disabled upload
	 * button block repeated taps.
	 */
	private class UploadImageInofAsyncTask extends AsyncTask<ImageUploadInfoModel, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("mc_gallery_warn_upload", this);
			uploadBtn.setEnabled(false);
		}
		
		@Override
		protected String doInBackground(ImageUploadInfoModel... params) {
			// Returns null without contacting the service while boardId is still 0.
			if(boardId == 0) {
				return null;
			}
			
			return galleryService.uploadImgInfo(boardId, params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			uploadBtn.setEnabled(true);
			
			// A result that StringUtil.isEmpty rejects is turned into an error message; otherwise
			// only a null result shows success and finishes.
			if(!StringUtil.isEmpty(result)) {
				warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(UploadPictureActivity.this, result));
			} else if(result == null) {
				warnMessageByStr(getResources().getString(galleryResource.getStringId("mc_gallery_upload_succ")));
				finish();
			}
		}
	}
	
	/**
	 * Keeps boards whose permission equals 1, in order; permissions [1, 0, 1] yield the first and
	 * third, and an empty list yields an empty list.
	 */
	private ArrayList<CategoryModel> removeCategoryNoPermission(ArrayList<CategoryModel> categoryModels) {
		ArrayList<CategoryModel> categoryModelsTemp = new ArrayList<CategoryModel>();
		
		int len = categoryModels.size();
		
		for(int i = 0; i < len; i++) {
			CategoryModel categoryModel = categoryModels.get(i);
			if(categoryModel.getBoardPermission() == 1) {
				categoryModelsTemp.add(categoryModel);
			}
		}
		return categoryModelsTemp;
	}
	
	@Override
	protected void clearMemory() {
		// Recycles only an unrecycled bitmap, then clears the view so it no longer draws the
		// recycled bitmap.
		if(bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		previewImg.setImageDrawable(null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Temporary files go first, then clearMemory releases the preview bitmap.
		clearTempFile();
		
		clearMemory();
	}

	@Override
	protected void exitNoSaveEvent() {
		this.finish();
	}

	@Override
	protected void exitSaveEvent() {
	}

	@Override
	protected boolean exitCheckChanged() {
		// Always true, so the back key always opens the confirmation dialog instead of leaving
		// directly.
		return true;
	}

	@Override
	protected void updateUIAfterUpload() {
		// The isRecycled check keeps a bitmap already released by clearMemory out of the view.
		if(bitmap != null && !bitmap.isRecycled()) {
			previewImg.setImageBitmap(bitmap);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When backEventClickListener returns false the activity just finishes; otherwise an
			// open category box is closed first (returning false), and only a second press shows
			// the exit dialog. Other keys go to the superclass, and true consumes the back press.
			if (!this.backEventClickListener()) {
				finish();
			} else {
				if (categoryBox.getVisibility() == View.VISIBLE){
					hideUploadCategoryBox();
					return false;
				} else {
					if (exitCheckChanged()) {
						exitAlertDialog.show();
					} else {
						exitNoSaveEvent();
					}
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
