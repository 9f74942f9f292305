/*
 * Stores the widget references of one notice entry: two RelativeLayout boxes, five MCTextView
 * fields, a LinearLayout content box, an ImageView and two Buttons. Every field has a plain getter
 * and setter with no checks, so each reads null until its setter has run. The two boxes,
 * commentContentBox, quoteContextText and dateText match CommentHolder in name and type. The other
 * fields differ from that class.
 */
package com.brasanix.gallery.android.ui.activity.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brasanix.gallery.android.ui.widget.MCTextView;

public class PostsNoticeHolder {
    private RelativeLayout adViewHeaderBox;
    private RelativeLayout adViewBox;
    private MCTextView titleText;
    private MCTextView replyStatusText;
    /**
     * The nickname text is held as nickNameText, while CommentHolder names its counterpart
     * usernameText, so code that fills both holders must call different getters.
     */
    private MCTextView nickNameText;
    private MCTextView dateText;
    private LinearLayout commentContentBox;
    private MCTextView quoteContextText;
    /**
     * newImg is the one ImageView field. Its getter and setter sit at the end of the class, after
     * the button accessors.
     */
    private ImageView newImg;
    /**
     * Both controls are android.widget.Button, unlike the ImageButton used for replyBtn in
     * CommentHolder, so code that binds either holder must use the matching type.
     */
    private Button replyBtn;
    private Button lookSourceBtn;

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

    public MCTextView getTitleText() {
        return titleText;
    }

    public void setTitleText(MCTextView titleText) {
        this.titleText = titleText;
    }

    public MCTextView getReplyStatusText() {
        return replyStatusText;
    }

    public void setReplyStatusText(MCTextView replyStatusText) {
        this.replyStatusText = replyStatusText;
    }

    public MCTextView getNickNameText() {
        return nickNameText;
    }

    public void setNickNameText(MCTextView nickNameText) {
        this.nickNameText = nickNameText;
    }

    public MCTextView getDateText() {
        return dateText;
    }

    public void setDateText(MCTextView dateText) {
        this.dateText = dateText;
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

    public Button getReplyBtn() {
        return replyBtn;
    }

    public void setReplyBtn(Button replyBtn) {
        this.replyBtn = replyBtn;
    }

    public Button getLookSourceBtn() {
        return lookSourceBtn;
    }

    public void setLookSourceBtn(Button lookSourceBtn) {
        this.lookSourceBtn = lookSourceBtn;
    }

    public ImageView getNewImg() {
        return newImg;
    }

    public void setNewImg(ImageView newImg) {
        this.newImg = newImg;
    }

}
