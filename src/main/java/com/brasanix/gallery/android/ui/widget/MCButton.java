/*
 * Button that sets the shared MCTypeFace font only when built with attributes, as in XML
 * inflation; the other two constructors keep the default typeface.
 */
package com.brasanix.gallery.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MCButton extends Button{
    public MCButton(Context context) {
        super(context);
    }

    public MCButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MCTypeFace.getInstance(context).getTypeFace());
    }

    public MCButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
