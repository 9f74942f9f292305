/*
 * Button that swaps its text color and background between normal and pressed resources read from
 * custom XML attributes. The resource IDs are read once when the button is inflated from XML. A
 * touch listener switches to the pressed pair on ACTION_DOWN and back on ACTION_UP or
 * ACTION_CANCEL. Only the three-argument constructor also applies the shared MCTypeFace font, and
 * the one-argument constructor sets neither colors nor font.
 */
package com.brasanix.gallery.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * @Description custom button
 */
public class MyButton extends Button {
	private int normalColor;// normal state of text
	private int pressColor;// pushed-down state of text
	private int normalDrawable;// normal state of background drawable
	private int pressDrawable;// pushed-down state of background drawable

	private static final String NAMESPACE = "http://www.pro.dev.com/common";
	private final String NORMAL_COLOR = "normalColor";
	private final String PRESS_COLOR = "pressColor";
	private final String NORMAL_DRAWABLE = "normalDrawable";
	private final String PRESS_DRAWABLE = "pressDrawable";

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextColor(context, attrs);
		setTypeFace(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(context, attrs);
	}
	
	private void setTextColor(final Context context, AttributeSet attrs){
		// Each attribute is a resource reference in NAMESPACE, and a missing one yields 0, so the
		// layout must set all four for the getColor and getDrawable lookups below to find a
		// resource.
		normalColor = attrs.getAttributeResourceValue(NAMESPACE, NORMAL_COLOR, 0);
		pressColor = attrs.getAttributeResourceValue(NAMESPACE, PRESS_COLOR, 0);
		normalDrawable = attrs.getAttributeResourceValue(NAMESPACE, NORMAL_DRAWABLE, 0);
		pressDrawable = attrs.getAttributeResourceValue(NAMESPACE, PRESS_DRAWABLE, 0);
		setTextColor(getResources().getColor(normalColor));
		setBackgroundDrawable(getResources().getDrawable(normalDrawable));
		
		// Returning false leaves every event to the button's own press handling and click
		// listeners as well.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Move events fall through unchanged, so the pressed look stays while the finger
				// slides, until UP or CANCEL arrives.
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					setTextColor(getResources().getColor(pressColor));
					setBackgroundDrawable(getResources().getDrawable(pressDrawable));
				}else if (event.getAction()==MotionEvent.ACTION_UP){
					setTextColor(getResources().getColor(normalColor));
					setBackgroundDrawable(getResources().getDrawable(normalDrawable));
				}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
					setTextColor(getResources().getColor(normalColor));
					setBackgroundDrawable(getResources().getDrawable(normalDrawable));
				}
				return false;
			}
		});
	}
	
	
	private void setTypeFace(Context context){
		setTypeface(MCTypeFace.getInstance(context).getTypeFace());
	}
}
