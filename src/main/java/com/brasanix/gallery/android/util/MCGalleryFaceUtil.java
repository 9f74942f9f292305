/*
 * Replaces bracketed tokens in a string with inline images on a TextView. A lazily created
 * singleton fills a static ordered map from token text, brackets included, to drawable ids looked
 * up by name. setStrToFace first obtains that singleton, which also sets the static resource
 * helper it needs for face sizes. It then scans the string and places an ImageSpan over each token
 * found in the map.
 */
package com.brasanix.gallery.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Set;

public class MCGalleryFaceUtil {
    /**
     * Built once, so resource ids come from the first Context passed in.
     */
    private static MCGalleryFaceUtil mcFaceUtil;
    /**
     * Set only by the constructor, so setStrToFace can use it only after getFaceConstant has run.
     */
    private static MCGalleryResource galleryResource;
    private static LinkedHashMap<String, Integer> allHashMap = new LinkedHashMap<String, Integer>();
    
    private MCGalleryFaceUtil(Context context) {
        galleryResource = MCGalleryResource.getInstance(context);
        allHashMap.put("[泪]", galleryResource.getDrawableId("mc_face198"));
        allHashMap.put("[哈哈]", galleryResource.getDrawableId("mc_face234"));
        allHashMap.put("[抓狂]", galleryResource.getDrawableId("mc_face239"));
        allHashMap.put("[嘻嘻]", galleryResource.getDrawableId("mc_face233"));
        allHashMap.put("[偷笑]", galleryResource.getDrawableId("mc_face247"));
        allHashMap.put("[鼓掌]", galleryResource.getDrawableId("mc_face255"));
        allHashMap.put("[怒]", galleryResource.getDrawableId("mc_face242"));
        allHashMap.put("[心]", galleryResource.getDrawableId("mc_face279"));
        allHashMap.put("[生病]", galleryResource.getDrawableId("mc_face258"));
        allHashMap.put("[爱你]", galleryResource.getDrawableId("mc_face17"));
        allHashMap.put("[害羞]", galleryResource.getDrawableId("mc_face201"));
        allHashMap.put("[可怜]", galleryResource.getDrawableId("mc_face268"));
        allHashMap.put("[馋嘴]", galleryResource.getDrawableId("mc_face238"));
        allHashMap.put("[晕]", galleryResource.getDrawableId("mc_face7"));
        allHashMap.put("[花心]", galleryResource.getDrawableId("mc_face254"));
        allHashMap.put("[太开心]", galleryResource.getDrawableId("mc_face261"));
        allHashMap.put("[亲亲]", galleryResource.getDrawableId("mc_face259"));
        allHashMap.put("[鄙视]", galleryResource.getDrawableId("mc_face252"));
        allHashMap.put("[呵呵]", galleryResource.getDrawableId("mc_face25"));
        allHashMap.put("[挖鼻屎]", galleryResource.getDrawableId("mc_face253"));
        allHashMap.put("[衰]", galleryResource.getDrawableId("mc_face6"));
        allHashMap.put("[兔子]", galleryResource.getDrawableId("mc_rabbit_thumb"));
        allHashMap.put("[good]", galleryResource.getDrawableId("mc_face100"));
        allHashMap.put("[来]", galleryResource.getDrawableId("mc_face277"));
        allHashMap.put("[威武]", galleryResource.getDrawableId("mc_face219"));
        allHashMap.put("[围观]", galleryResource.getDrawableId("mc_face218"));
        allHashMap.put("[萌]", galleryResource.getDrawableId("mc_kawayi_thumb"));
        allHashMap.put("[囧]", galleryResource.getDrawableId("mc_face121"));
    }

    /**
     * Not synchronized, so two threads that both see null could each build an instance writing the
     * same static map.
     */
    public static MCGalleryFaceUtil getFaceConstant(Context context) {
        if (mcFaceUtil == null) {
            mcFaceUtil = new MCGalleryFaceUtil(context);
        }
        return mcFaceUtil;
    }

    public LinkedHashMap<String, Integer> getAllFaceMap() {
        // Returns the shared map itself, so caller changes affect every later lookup.
        return allHashMap;
    }

    public static void setStrToFace(TextView tv, String str, Context context) {
        MCGalleryFaceUtil faceUtil = MCGalleryFaceUtil.getFaceConstant(context);
        LinkedHashMap<String, Integer> faceHashMap = faceUtil.getAllFaceMap();
        SpannableString sp = new SpannableString(str);
        // startLeft holds the index of the latest '[' still waiting for its ']'.
        boolean isLeftFace = false;
        int startLeft = -1;
        int endRight;
        for (int i = 0; i < str.length(); i++) {
            char charStr = str.charAt(i);
            // A later '[' before any ']' moves the start, so in "x[a[good]" the token runs from
            // index 3 to 8 as "[good]".
            if (charStr == '[') {
                isLeftFace = true;
                startLeft = i;
            }
            // A ']' with no open '[' is ignored, and after a close a new '[' is needed.
            if (isLeftFace && charStr == ']') {
                isLeftFace = false;
                endRight = i;
                Set<String> s = faceHashMap.keySet();
                // endRight + 1 because substring's end is exclusive; the brackets must be kept to
                // match the map keys.
                String faceStr = str.substring(startLeft, endRight + 1);
                if (s.contains(faceStr)) {
                    Drawable d = context.getResources().getDrawable(faceHashMap.get(faceStr));
                    // Sets bounds from the face width and height dimensions so every image gets
                    // the same size.
                    d.setBounds(0, 0, (int) context.getResources().getDimension(galleryResource.getDimenId("mc_gallery_face_width")), 
                            (int) context.getResources().getDimension(galleryResource.getDimenId("mc_gallery_face_height")));
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    sp.setSpan(span, startLeft, endRight + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv.setText(sp);
                }
            }
        }
    }
}
