package com.brasanix.gallery.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that sets the shared MCTypeFace font only in the attribute constructor used by XML
 * inflation; the other two constructors keep the default typeface.
 */
public class MCEditText extends EditText{
   public MCEditText(Context context) {
        super(context);
    }

    public MCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MCTypeFace.getInstance(context).getTypeFace());
    }

    public MCEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
