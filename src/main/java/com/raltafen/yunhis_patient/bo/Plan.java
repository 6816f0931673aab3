/*
 * Holds one scheduled plan entry for a user as a plain mutable bean. It carries type and action
 * codes, two item identifiers, a Date for the plan and message text with a link. It also has
 * grouping and parent links, a status int, and a day offset spread over day_Type, day_Before_After
 * and days. Accessors store and return values unchanged.
 */
package com.raltafen.yunhis_patient.bo;

import java.util.Date;

public class Plan {

	private String plan_Id;
	private String user_Id;
	private String plan_Type;
	private String title;
	private String plan_Action;
	/**
	 * item_Id1 and group_No are stored separately; when item_Id1 carries a group number, nothing
	 * here copies it into group_No or checks that the two match.
	 */
	private String item_Id1; // 对于通知则为 group_no
	private String item_Id2;
	private Date plan_Time;
	private String content;
	private String url;
	private String group_No;
	private String parent_Id;
	private int status;
	/**
	 * day_Type, day_Before_After and days stay separate fields; this class does not combine them
	 * into a date relative to plan_Time.
	 */
	private String day_Type; // B：before ， A：after
	private String day_Before_After;
	private int days;

	public String getPlan_Id() {
		return plan_Id;
	}

	public void setPlan_Id(String plan_Id) {
		this.plan_Id = plan_Id;
	}

	public String getUser_Id() {
		return user_Id;
	}

	public void setUser_Id(String user_Id) {
		this.user_Id = user_Id;
	}

	public String getPlan_Type() {
		return plan_Type;
	}

	public void setPlan_Type(String plan_Type) {
		this.plan_Type = plan_Type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPlan_Action() {
		return plan_Action;
	}

	public void setPlan_Action(String plan_Action) {
		this.plan_Action = plan_Action;
	}

	public String getItem_Id1() {
		return item_Id1;
	}

	public void setItem_Id1(String item_Id1) {
		this.item_Id1 = item_Id1;
	}

	public String getItem_Id2() {
		return item_Id2;
	}

	public void setItem_Id2(String item_Id2) {
		this.item_Id2 = item_Id2;
	}

	/**
	 * Returns the stored Date itself, not a copy, so calling setTime on the result also changes
	 * this plan's time.
	 */
	public Date getPlan_Time() {
		return plan_Time;
	}

	public void setPlan_Time(Date plan_Time) {
		this.plan_Time = plan_Time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getGroup_No() {
		return group_No;
	}

	public void setGroup_No(String group_No) {
		this.group_No = group_No;
	}

	public String getParent_Id() {
		return parent_Id;
	}

	public void setParent_Id(String parent_Id) {
		this.parent_Id = parent_Id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDay_Type() {
		return day_Type;
	}

	public void setDay_Type(String day_Type) {
		this.day_Type = day_Type;
	}

	public String getDay_Before_After() {
		return day_Before_After;
	}

	public void setDay_Before_After(String day_Before_After) {
		this.day_Before_After = day_Before_After;
	}

	public int getDays() {
		return days;
	}

	/**
	 * Any int is accepted, including 0 or negative values.
	 */
	public void setDays(int days) {
		this.days = days;
	}

}
