/*
 * Holds the display name and avatar image address of one chat participant; both stay null until
 * set and are passed through unchanged.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 聊天中一位用户的名字和头像。
 */
public class UserInfoMap implements Serializable {

    /** 姓名 **/
    private String name;

    /** 头像地址 **/
    private String img;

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
}
