/*
 * Serializable holder for one home-page in-hospital preparation: a name, an image address and a
 * detail page address, each with a plain getter and setter.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 首页院内制剂。
 */
public class IndexDrug implements Serializable {

    /** 名称 **/
    private String name;

    /** 图片地址 **/
    private String img;

    /** 详情地址 **/
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
