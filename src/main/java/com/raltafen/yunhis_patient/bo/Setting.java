/*
 * Describes one configurable indicator for a user, with its bounds, unit, display mode and
 * validity window, as a mutable bean whose setters store values without checks. Unset int fields
 * read 0. By the codes below, a new instance therefore reports a built-in, enabled indicator shown
 * as a trend chart.
 */
package com.raltafen.yunhis_patient.bo;

public class Setting {

    /** 主键 **/
	private String id;

	/** 个人ID **/
	private String user_Id;

	/** 医院ID **/
	private String bloc_Id;

	/** 科室ID **/
	private int organ_Id;

	/** 指标上限 **/
	private int range_Max;

	/** 指标下限 **/
	private int range_Equal;

	/** 指标名称（可编辑） **/
	private String name;

	/** 指标类型（0，内置；1，自定义） **/
	private int setting_Type;

	/** 指标状态（0，启用；1，未启用） **/
	private int status;

	/** 单位（可编辑） **/
	private String unit;

	/** 数据显示方式（0，趋势图；1，表格） **/
	private int mode;

	/** 生效开始时间 **/
	private long valid_Time_Start;

	/** 生效结束时间 **/
	private long valid_Time_End;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_Id() {
		return user_Id;
	}

	public void setUser_Id(String user_Id) {
		this.user_Id = user_Id;
	}

	public String getBloc_Id() {
		return bloc_Id;
	}

	public void setBloc_Id(String bloc_Id) {
		this.bloc_Id = bloc_Id;
	}

	/**
	 * organ_Id is an int in this class, while Uncheck and UserTeam hold it as a String, so moving
	 * the value between them needs a conversion.
	 */
	public int getOrgan_Id() {
		return organ_Id;
	}

	public void setOrgan_Id(int organ_Id) {
		this.organ_Id = organ_Id;
	}

	/**
	 * The upper and lower bounds are separate ints, and nothing here keeps the lower bound at or
	 * below the upper one. Calling setRange_Max(5) after setRange_Equal(10) stores both values as
	 * given.
	 */
	public int getRange_Max() {
		return range_Max;
	}

	public void setRange_Max(int range_Max) {
		this.range_Max = range_Max;
	}

	public int getRange_Equal() {
		return range_Equal;
	}

	public void setRange_Equal(int range_Equal) {
		this.range_Equal = range_Equal;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSetting_Type() {
		return setting_Type;
	}

	public void setSetting_Type(int setting_Type) {
		this.setting_Type = setting_Type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * The start and end of the validity window are independent longs that default to 0, and no
	 * setter checks that the start comes before the end.
	 */
	public long getValid_Time_Start() {
		return valid_Time_Start;
	}

	public void setValid_Time_Start(long valid_Time_Start) {
		this.valid_Time_Start = valid_Time_Start;
	}

	public long getValid_Time_End() {
		return valid_Time_End;
	}

	public void setValid_Time_End(long valid_Time_End) {
		this.valid_Time_End = valid_Time_End;
	}
	
}
