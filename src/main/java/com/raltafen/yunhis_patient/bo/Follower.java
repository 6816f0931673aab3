/*
 * Serializable holder for a patient following a doctor, with id, name, birth time, avatar address
 * and remark; equality and hashing depend on the id alone.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 关注医生的患者。
 */
public class Follower implements Serializable {

    /** 患者ID **/
    private String id;

    /** 姓名 **/
    private String name;

    /** 出生日期（毫秒） **/
    private long birth;

    /** 头像地址 **/
    private String img_Url;

    /** 备注 **/
    private String remark;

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

    public long getBirth() {
        return birth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public String getImg_Url() {
        return img_Url;
    }

    public void setImg_Url(String img_Url) {
        this.img_Url = img_Url;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** 同一患者（ID 相同）即相等：列表里查找已选患者用 **/
    @Override
    public boolean equals(Object o) {
        // When id is null this returns false for every argument, including the object itself, so
        // list lookups never find such an entry.
        return o instanceof Follower && id != null && id.equals(((Follower) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals, since equals
        // compares ids only.
        return id == null ? 0 : id.hashCode();
    }
}
