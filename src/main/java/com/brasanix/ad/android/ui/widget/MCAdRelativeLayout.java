/*
 * Reads ad styling from layout XML by attribute name and keeps the results in fields that the ad
 * display code reads through the getters. readAttributes walks every attribute once in the
 * constructor, and getResourceId turns reference text into ids. Values are fixed after inflation,
 * since there are no setters.
 */
package com.brasanix.ad.android.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The box (id mc_ad_box) an exhibition layout puts its ad in. It carries the look of the ad,
 * read by name from the layout's attributes (any namespace prefix), since the SDK declares no
 * styleable:
 * <ul>
 * <li>divider, adBackground, progressBar, adImg, adLine: drawable references
 * ("@drawable/mc_ad_divider"); the divider between keywords, the loading background of a big
 * image ad, the background of its progress bar, the ad mark and the line of text ads</li>
 * <li>textColor: "#rrggbb", "#aarrggbb" or "@color/..."</li>
 * <li>textSize: a number in sp ("14", "14sp") or "@dimen/..."</li>
 * <li>showAd: "true" shows the box with its background while a big image ad loads</li>
 * </ul>
 * An attribute that is not given reads as 0 (false), which means "leave as is".
 */
public class MCAdRelativeLayout extends RelativeLayout {

	private int divider;

	private int adBackground;

	private int progressBar;

	private boolean showAd;

	private int textColor;

	private float textSize;

	private int adImg;

	private int adLine;

	/**
	 * Only the XML inflation constructor exists, so this view is made from a layout, not in code.
	 */
	public MCAdRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		int count = attrs.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = attrs.getAttributeName(i);
			// Drops any prefix: "app:divider" becomes "divider", and a name without a colon, where
			// indexOf gives -1, stays whole.
			name = name.substring(name.indexOf(':') + 1);
			if ("divider".equals(name)) {
				divider = getResourceId(attrs, i);
			} else if ("adBackground".equals(name)) {
				adBackground = getResourceId(attrs, i);
			} else if ("progressBar".equals(name)) {
				progressBar = getResourceId(attrs, i);
			} else if ("adImg".equals(name)) {
				adImg = getResourceId(attrs, i);
			} else if ("adLine".equals(name)) {
				adLine = getResourceId(attrs, i);
			} else if ("showAd".equals(name)) {
				showAd = "true".equalsIgnoreCase(attrs.getAttributeValue(i));
			} else if ("textColor".equals(name)) {
				int colorId = getResourceId(attrs, i);
				// A reference goes through getColor. Anything else must parse with
				// Color.parseColor, which throws IllegalArgumentException on text it cannot parse,
				// and that fails the inflation.
				textColor = colorId != 0 ? getResources().getColor(colorId) : Color.parseColor(attrs.getAttributeValue(i));
			} else if ("textSize".equals(name)) {
				int dimenId = getResourceId(attrs, i);
				if (dimenId != 0) {
					// TextView.setTextSize(float) takes sp
					Resources res = getResources();
					// Example: a dimen of 28 px on a screen with scaledDensity 2.0 gives 14 sp.
					textSize = res.getDimension(dimenId) / res.getDisplayMetrics().scaledDensity;
				} else {
					// Strips trailing lower-case letters, so "14sp" and "14" both give 14.0. Text
					// that is still not a number throws NumberFormatException.
					textSize = Float.parseFloat(attrs.getAttributeValue(i).replaceAll("[a-z]+$", ""));
				}
			}
		}
	}

	/**
	 * The resource an attribute refers to: "@<id>" when the layout compiler resolved the
	 * reference, "@type/name" when it left the text; 0 when the value is no reference.
	 */
	private int getResourceId(AttributeSet attrs, int index) {
		String value = attrs.getAttributeValue(index);
		if (value == null || !value.startsWith("@")) {
			return 0;
		}
		String ref = value.substring(1);
		// Example: "@123" gives 123. "@drawable/mc_ad_divider" goes to getIdentifier with type and
		// name in one string, which gives 0 when no such resource exists.
		if (ref.matches("\\d+")) {
			return Integer.parseInt(ref);
		}
		return getResources().getIdentifier(ref, null, getContext().getPackageName());
	}

	public int getDivider() {
		return divider;
	}

	public int getAdBackground() {
		return adBackground;
	}

	public int getProgressBar() {
		return progressBar;
	}

	public boolean isShowAd() {
		return showAd;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public int getAdImg() {
		return adImg;
	}

	public int getAdLine() {
		return adLine;
	}

}
