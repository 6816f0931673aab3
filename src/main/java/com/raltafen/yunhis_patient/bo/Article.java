/*
 * Serializable holder for an article or in-app message. It carries the id, title, cover image
 * address, body and creation time, each read and written through a plain getter and setter.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 患教文章，也用作站内消息。
 */
public class Article implements Serializable {

    /** 主键 **/
    private String id;

    /** 标题 **/
    private String title_Txt;

    /** 封面图片地址 **/
    private String title_Url;

    /** 正文 **/
    private String content_Txt;

    /** 创建时间 **/
    private String create_Time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle_Txt() {
        return title_Txt;
    }

    public void setTitle_Txt(String title_Txt) {
        this.title_Txt = title_Txt;
    }

    public String getTitle_Url() {
        return title_Url;
    }

    public void setTitle_Url(String title_Url) {
        this.title_Url = title_Url;
    }

    public String getContent_Txt() {
        return content_Txt;
    }

    public void setContent_Txt(String content_Txt) {
        this.content_Txt = content_Txt;
    }

    /**
     * The creation time is kept as the String it was set to, with no parsing or format check here.
     * Any comparison a caller makes on it compares text, not times.
     */
    public String getCreate_Time() {
        return create_Time;
    }

    public void setCreate_Time(String create_Time) {
        this.create_Time = create_Time;
    }
}
