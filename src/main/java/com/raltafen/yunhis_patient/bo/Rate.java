/*
 * Holds one rating entry as a serializable bean: who rated and in what role, which item it
 * targets, a score, comment text, a text timestamp, and status and anonymity flags. Accessors
 * store and return values unchanged.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

public class Rate implements Serializable {
	private String id;
	private int user_Type; // 评论者身份 1-患者 2-医生 3-护士
	private String user_Name; // 评论者姓名
	private int type; // 类型 1：护理手册
	private String item_Id; // 项目ID
	/**
	 * The setter accepts any int; a new instance holds 0, which lies below the listed 1 to 5 scale
	 * until setRate is called.
	 */
	private int rate; // 评价等级 1 很差 2差 3一般 4好 5很好
	private String comment; // 评价内容
	private String create_Time; // 评价时间
	private int status; // 状态：1、有效，0、无效
	/**
	 * Nothing here blanks user_Name when this is 1, so the name stays in the object and in its
	 * Java-serialized form.
	 */
	private int is_Anonymous; // 是否匿名 1-匿名
	private int event_Type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getUser_Type() {
		return user_Type;
	}

	public void setUser_Type(int user_Type) {
		this.user_Type = user_Type;
	}

	public String getUser_Name() {
		return user_Name;
	}

	public void setUser_Name(String user_Name) {
		this.user_Name = user_Name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getItem_Id() {
		return item_Id;
	}

	public void setItem_Id(String item_Id) {
		this.item_Id = item_Id;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreate_Time() {
		return create_Time;
	}

	public void setCreate_Time(String create_Time) {
		this.create_Time = create_Time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIs_Anonymous() {
		return is_Anonymous;
	}

	public void setIs_Anonymous(int is_Anonymous) {
		this.is_Anonymous = is_Anonymous;
	}

	public int getEvent_Type() {
		return event_Type;
	}

	public void setEvent_Type(int event_Type) {
		this.event_Type = event_Type;
	}

}
