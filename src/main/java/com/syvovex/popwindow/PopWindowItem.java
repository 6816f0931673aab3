package com.syvovex.popwindow;

import android.view.View;

/**
 * One row of PopWindow: its text, the path of an image file shown beside it (null or "" for
 * none; PopWindow decodes it with BitmapFactory.decodeFile) and what a click on the row does.
 */
public class PopWindowItem {
    private String text;
    private String imageSrc;
    private View.OnClickListener onClickListener;

    /**
     * All three values are set only here and there are no setters, so changing a row means
     * building a new item.
     */
    public PopWindowItem(String text, String imageSrc, View.OnClickListener onClickListener) {
        this.text = text;
        this.imageSrc = imageSrc;
        this.onClickListener = onClickListener;
    }

    public String getText() {
        return text;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
