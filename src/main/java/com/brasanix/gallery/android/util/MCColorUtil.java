/*
 * Static helpers that set a TextView's or Button's text and color chosen character ranges with
 * ForegroundColorSpan. Colors are given either as resource names resolved through
 * MCGalleryResource or, in one overload, as a color int. Each helper resets the whole text first,
 * so spans from an earlier call never survive.
 */
package com.brasanix.gallery.android.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class MCColorUtil {

    /**
     * Passing SPANNABLE to setText is what makes the cast of getText to Spannable valid; when
     * endPostion is not after startPostion the text is shown uncolored.
     */
    public static void setTextViewPart(Context context, TextView textView,
            String text, int startPostion, int endPostion, String colorName) {
        textView.setText(text, TextView.BufferType.SPANNABLE);
        if (endPostion > startPostion) {

            MCGalleryResource forumResource = MCGalleryResource
                    .getInstance(context);
            Spannable sp = (Spannable) textView.getText();
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range uncolored;
            // the range is start inclusive and end exclusive.
            sp.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(
                            forumResource.getColorId(colorName))),
                    startPostion, endPostion, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    /** 
     * Colors the text before midPosition with one color and the rest with another.
     * @param context
     * @param textView
     * @param text
     * @param midPosition
     * @param colorNameOne
     * @param colorNameTwo
     */
    public static void setTextViewPartByTwoColor(Context context, TextView textView,
            String text, int midPosition, String colorNameOne,
            String colorNameTwo) {
        textView.setText(text, TextView.BufferType.SPANNABLE);
        // A midPosition of zero or less leaves the text in the default color; for "12/30" with
        // midPosition 2, "12" gets the first color and "/30" the second.
        if (midPosition > 0) {

            MCGalleryResource forumResource = MCGalleryResource
                    .getInstance(context);
            int colorInt1 = context.getResources().getColor(
                    forumResource.getColorId(colorNameOne));
            int colorInt2 = context.getResources().getColor(
                    forumResource.getColorId(colorNameTwo));
            
            Spannable sp = (Spannable) textView.getText();
            sp.setSpan(new ForegroundColorSpan(colorInt1),
                    0, midPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(colorInt2),
                    midPosition, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Same as the resource-name overload, but takes a ready color int, so it needs no Context or
     * resource lookup.
     */
    public static void setTextViewPart(TextView textView, String text,
            int startPostion, int endPostion, int color) {
        textView.setText(text, TextView.BufferType.SPANNABLE);
        if (endPostion > startPostion) {
            Spannable sp = (Spannable) textView.getText();
            sp.setSpan(new ForegroundColorSpan(color), startPostion,
                    endPostion, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    /**
     * The three lists are parallel by index: range i gets colorName i. The loop length comes from
     * startPostion, so the other two lists need at least that many entries.
     */
    public static void setButtonPart(Context context, Button button,
            String text, List<Integer> startPostion,
            List<Integer> endPostion, List<String> colorName) {
        button.setText(text, TextView.BufferType.SPANNABLE);
        int size = startPostion.size();
        for(int i = 0; i < size; i++){
            // Empty or reversed ranges are skipped one by one; the other ranges are still colored.
            if (endPostion.get(i) > startPostion.get(i)) {

                MCGalleryResource forumResource = MCGalleryResource
                        .getInstance(context);
                Spannable sp = (Spannable) button.getText();
                sp.setSpan(
                        new ForegroundColorSpan(context.getResources().getColor(
                                forumResource.getColorId(colorName.get(i)))),
                        startPostion.get(i), endPostion.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
