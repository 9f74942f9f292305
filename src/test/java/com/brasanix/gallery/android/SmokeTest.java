package com.brasanix.gallery.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.brasanix.gallery.android.ui.activity.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splash() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
    }
}
