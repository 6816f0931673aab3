/*
 * Records one follow relation with its type, status, creation time and follower details, as a
 * mutable bean. An unset instance reads type 0 and status 0, which by the codes below is a valid
 * follow of an individual.
 */
package com.raltafen.yunhis_patient.bo;

public class UserFollow {

	/** 主键 **/
	private String id;

	/** 类型（0，个人；1，医院；2，团队；3，专家；4，科室） **/
	private int type;

	/**
	 * item_Type has no code list here, and its values are not checked.
	 */
	private int item_Type;

	/** 状态（0，有效；1，无效） **/
	private int status;

	/** 创建时间 **/
	private long create_Time;

	private Follower userinfo;
	
	
	public Follower getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(Follower userinfo) {
		this.userinfo = userinfo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getItem_Type() {
		return item_Type;
	}

	public void setItem_Type(int item_Type) {
		this.item_Type = item_Type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreate_Time() {
		return create_Time;
	}

	public void setCreate_Time(long create_Time) {
		this.create_Time = create_Time;
	}

}
