/*
 * Holds a single MCTextView reference through a plain getter and setter; the field stays null
 * until setMcForumEmailSelectionText runs.
 */
package com.brasanix.gallery.android.ui.activity.adapter.holder;

import com.brasanix.gallery.android.ui.widget.MCTextView;

public class RegLoginAdapterHolder {
    private MCTextView mcForumEmailSelectionText;

    public MCTextView getMcForumEmailSelectionText() {
        return mcForumEmailSelectionText;
    }

    public void setMcForumEmailSelectionText(MCTextView mcForumEmailSelectionText) {
        this.mcForumEmailSelectionText = mcForumEmailSelectionText;
    }
}
