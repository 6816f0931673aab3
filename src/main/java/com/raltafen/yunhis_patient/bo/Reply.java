/*
 * Holds one quick reply as an id and its text; both stay null until set, and the class is
 * Serializable so it can go into a Bundle or Intent extra.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 快捷回复。
 */
public class Reply implements Serializable {

    /** 主键 **/
    private String id;

    /** 回复内容 **/
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
