/*
 * Bundles the widget references of one comment entry so they can be stored once and read back
 * later: two RelativeLayout boxes, a LinearLayout content box, an ImageButton, an ImageView and
 * five MCTextView fields. Each field has a plain getter and setter with no checks. A getter
 * returns null until its setter has run, and after that it returns whatever reference was last
 * set, null included.
 */
package com.brasanix.gallery.android.ui.activity.adapter.holder;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brasanix.gallery.android.ui.widget.MCTextView;

public class CommentHolder {
    /**
     * The two RelativeLayout boxes are kept apart from commentContentBox, so each container can be
     * reached and changed on its own.
     */
    private RelativeLayout adViewHeaderBox;
    private RelativeLayout adViewBox;
    private LinearLayout commentContentBox;
    private MCTextView quoteContextText;
    /**
     * The reply control here is an ImageButton. PostsNoticeHolder keeps its reply control as a
     * plain Button, so the two holders' getReplyBtn methods return different types.
     */
    private ImageButton replyBtn;
    private ImageView headImg;
    private MCTextView usernameText;
    private MCTextView dateText;
    /**
     * floorText is separate from dateText and usernameText, so each of the three header texts can
     * be filled independently.
     */
    private MCTextView floorText;
    private MCTextView contentText;
    
    
    

    public RelativeLayout getAdViewHeaderBox() {
        return adViewHeaderBox;
    }

    public void setAdViewHeaderBox(RelativeLayout adViewHeaderBox) {
        this.adViewHeaderBox = adViewHeaderBox;
    }

    public RelativeLayout getAdViewBox() {
        return adViewBox;
    }

    public void setAdViewBox(RelativeLayout adViewBox) {
        this.adViewBox = adViewBox;
    }

    public LinearLayout getCommentContentBox() {
        return commentContentBox;
    }

    public void setCommentContentBox(LinearLayout commentContentBox) {
        this.commentContentBox = commentContentBox;
    }

    public MCTextView getQuoteContextText() {
        return quoteContextText;
    }

    public void setQuoteContextText(MCTextView quoteContextText) {
        this.quoteContextText = quoteContextText;
    }

    public ImageButton getReplyBtn() {
        return replyBtn;
    }

    public void setReplyBtn(ImageButton replyBtn) {
        this.replyBtn = replyBtn;
    }

    public ImageView getHeadImg() {
        return headImg;
    }

    public void setHeadImg(ImageView headImg) {
        this.headImg = headImg;
    }

    public MCTextView getUsernameText() {
        return usernameText;
    }

    public void setUsernameText(MCTextView usernameText) {
        this.usernameText = usernameText;
    }

    public MCTextView getDateText() {
        return dateText;
    }

    public void setDateText(MCTextView dateText) {
        this.dateText = dateText;
    }

    public MCTextView getFloorText() {
        return floorText;
    }

    public void setFloorText(MCTextView floorText) {
        this.floorText = floorText;
    }

    public MCTextView getContentText() {
        return contentText;
    }

    public void setContentText(MCTextView contentText) {
        this.contentText = contentText;
    }

   

}
