/*
 * Serializable holder for one home-page carousel slide: its title, image address and target page
 * address, each read and written through a plain getter and setter with no validation.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 首页轮播图。
 */
public class Banner implements Serializable {

    /** 标题 **/
    private String title;

    /** 图片地址 **/
    private String img;

    /** 点开后的页面地址 **/
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
