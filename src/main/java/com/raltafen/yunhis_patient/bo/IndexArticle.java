/*
 * Serializable holder for a home-page article entry: a title and the article's address, each with
 * a plain getter and setter.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 首页文章。
 */
public class IndexArticle implements Serializable {

    /** 标题 **/
    private String title;

    /** 文章地址 **/
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
