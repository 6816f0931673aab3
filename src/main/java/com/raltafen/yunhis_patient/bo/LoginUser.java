/*
 * Serializable holder for the signed-in user: id, name, gender code and avatar address, each with
 * a plain getter and setter.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 登录的用户。
 */
public class LoginUser implements Serializable {

    /** 用户ID **/
    private String id;

    /** 姓名 **/
    private String name;

    /** 性别（1，男；2，女） **/
    private int gender;

    /** 头像地址 **/
    private String img_Url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * gender is an int whose legend gives 1 and 2; an unset user reads 0, which matches neither.
     */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getImg_Url() {
        return img_Url;
    }

    public void setImg_Url(String img_Url) {
        this.img_Url = img_Url;
    }
}
