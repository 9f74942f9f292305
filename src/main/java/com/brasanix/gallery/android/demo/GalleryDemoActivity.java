/*
 * Activity whose onCreate only calls the base class and shows no layout.
 */
package com.brasanix.gallery.android.demo;

import android.app.Activity;
import android.os.Bundle;

public class GalleryDemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
