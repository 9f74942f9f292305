/*
 * Keeps the board list for the app's lifetime, together with a flag derived from it:
 * setCategoryList stores the list and recomputes uploadAble, so the flag is current only after
 * that call.
 */
package com.brasanix.gallery.android.application;

import android.app.Application;

import com.brasanix.gallery.android.model.CategoryModel;

import java.util.ArrayList;

/**
 * Holds the board list loaded by the splash screen for the other screens.
 */
public class GalleryApplication extends Application {

    /**
     * Whether the user may upload pictures (the upload button and the "my uploads" tab).
     */
    public static boolean uploadAble;

    /**
     * 版块列表, null until the splash screen has loaded it
     */
    private ArrayList<CategoryModel> categoryList;

    public ArrayList<CategoryModel> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(ArrayList<CategoryModel> categoryList) {
        this.categoryList = categoryList;
        uploadAble = false;
        // The flag ends true when at least one board has permission 1, e.g. permissions [0, 1, 0]
        // give true, and an empty list gives false.
        for (CategoryModel categoryModel : categoryList) {
            if (categoryModel.getBoardPermission() == 1) {
                uploadAble = true;
            }
        }
    }

}
