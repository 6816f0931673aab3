/*
 * Carries who shared and what kind of share it was; share_Type reads 0, a consultation share by
 * its code, until it is set.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

public class Share implements Serializable {
	//分享人id
	private String share_Id;
	//分享类型 0：问诊分享 1：团队分享
	private int share_Type;
	
	
	public int getShare_Type() {
		return share_Type;
	}
	public void setShare_Type(int share_Type) {
		this.share_Type = share_Type;
	}
	public String getShare_Id() {
		return share_Id;
	}
	public void setShare_Id(String share_Id) {
		this.share_Id = share_Id;
	}
	
}
