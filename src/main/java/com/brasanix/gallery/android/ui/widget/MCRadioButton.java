/*
 * RadioButton that applies the MCTypeFace typeface only in the two-argument constructor used by
 * XML inflation; the other constructors keep the default typeface.
 */
package com.brasanix.gallery.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class MCRadioButton extends RadioButton {

    public MCRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MCRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MCTypeFace.getInstance(context).getTypeFace());
    }
    
    public MCRadioButton(Context context) {
        super(context);
    }

}
