/*
 * Holds one TextView reference, stored through the setter and read back through the getter; it is
 * null until set.
 */
package com.brasanix.gallery.android.ui.activity.adapter.holder;

import android.widget.TextView;

public class CategoryHolder {
    private  TextView categoryText;

    public TextView getCategoryText() {
        return categoryText;
    }

    public void setCategoryText(TextView categoryText) {
        this.categoryText = categoryText;
    }

}
