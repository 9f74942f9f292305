/*
 * Stores the widget references of one gallery entry: two RelativeLayout boxes, title and user-name
 * TextViews, and an ImageView. The getters and setters are plain and do no checks, and each field
 * stays null until it is set.
 */
package com.brasanix.gallery.android.ui.activity.adapter.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GalleryInfoHolder {
    private RelativeLayout adViewHeaderBox;
    private RelativeLayout adViewBox;
    /**
     * title and userName are platform TextView fields, not MCTextView as in the other holders, so
     * callers get TextView back from these getters.
     */
    private TextView title;
    private TextView userName;
    private ImageView image;

    public RelativeLayout getAdViewHeaderBox() {
        return adViewHeaderBox;
    }

    public void setAdViewHeaderBox(RelativeLayout adViewHeaderBox) {
        this.adViewHeaderBox = adViewHeaderBox;
    }

    public RelativeLayout getAdViewBox() {
        return adViewBox;
    }

    public void setAdViewBox(RelativeLayout adViewBox) {
        this.adViewBox = adViewBox;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public TextView getUserName() {
        return userName;
    }

    public void setUserName(TextView userName) {
        this.userName = userName;
    }

    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }

}
