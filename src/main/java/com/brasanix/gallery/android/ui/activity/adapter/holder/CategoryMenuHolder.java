package com.brasanix.gallery.android.ui.activity.adapter.holder;

import android.widget.Button;

/**
 * Holds the category button of a menu row. The button is kept as the category label of
 * CategoryHolder, since a Button is a TextView.
 */
public class CategoryMenuHolder extends CategoryHolder {

	public Button getButton() {
		return (Button) getCategoryText();
	}

	public void setButton(Button button) {
		setCategoryText(button);
	}

}
