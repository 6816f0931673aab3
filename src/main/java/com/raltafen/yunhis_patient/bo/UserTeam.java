/*
 * Describes a team with its leader, organisation ids, status codes and a list of child teams of
 * the same type, as a serializable mutable bean. Because the list holds UserTeam objects,
 * serializing one team also serializes every team reachable through non-null lists. No
 * serialVersionUID is declared, so the runtime derives one from the class shape, and any field
 * change alters it.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;
import java.util.ArrayList;

public class UserTeam implements Serializable {
	/**
	 * An unset instance reads team_Type 0, status 0 and application_Status 0, which by their codes
	 * is a personal, uncertified team whose application is pending.
	 */
	private String team_Id;

	/** 团队类型 0：个人 1：科组 2：团队 **/
	private int team_Type;

	private String team_Name;

	private String leader_Id;
	
	private String leader_Name;

	private String bloc_Id;

	private String organ_Id;

	private String dept_Id;

	/**
	 * member_Id is a single String, so one team object carries at most one member id.
	 */
	private String member_Id;

	/** 团队状态 【0：未认证】 【1：已认证】【2：审核中】【3：失败】 **/
	private int status;

	private String create_Id;

	/** 强制关注 1：必选 0：可选  2：上级团队特有 **/
	private String opertation_Status;

	private String ref_Team_Id;

	private String team_Description;

	/** 申请审核状态（0：待审核 1：已通过 2：未通过 3 未认证） **/
	private int application_Status;
	
	
	/**
	 * The getter returns this same list rather than a copy, so adding to it changes this team's
	 * children. The list stays null until it is set.
	 */
	private ArrayList<UserTeam> userteams;
	
	
	
	public String getLeader_Name() {
		return leader_Name;
	}

	public void setLeader_Name(String leader_Name) {
		this.leader_Name = leader_Name;
	}

	public ArrayList<UserTeam> getUserteams() {
		return userteams;
	}

	public void setUserteams(ArrayList<UserTeam> userteams) {
		this.userteams = userteams;
	}

	public String getTeam_Id() {
		return team_Id;
	}

	public void setTeam_Id(String team_Id) {
		this.team_Id = team_Id;
	}

	public int getTeam_Type() {
		return team_Type;
	}

	public void setTeam_Type(int team_Type) {
		this.team_Type = team_Type;
	}

	public String getTeam_Name() {
		return team_Name;
	}

	public void setTeam_Name(String team_Name) {
		this.team_Name = team_Name;
	}

	public String getMember_Id() {
		return member_Id;
	}

	public void setMember_Id(String member_Id) {
		this.member_Id = member_Id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreate_Id() {
		return create_Id;
	}

	public void setCreate_Id(String create_Id) {
		this.create_Id = create_Id;
	}

	/**
	 * opertation_Status holds its codes as a String, so checks must compare against "1" and not
	 * the int 1. Calling String.equals with an Integer is always false.
	 */
	public String getOpertation_Status() {
		return opertation_Status;
	}

	public void setOpertation_Status(String opertation_Status) {
		this.opertation_Status = opertation_Status;
	}

	public String getRef_Team_Id() {
		return ref_Team_Id;
	}

	public void setRef_Team_Id(String ref_Team_Id) {
		this.ref_Team_Id = ref_Team_Id;
	}

	public String getTeam_Description() {
		return team_Description;
	}

	public void setTeam_Description(String team_Description) {
		this.team_Description = team_Description;
	}

	public String getLeader_Id() {
		return leader_Id;
	}

	public void setLeader_Id(String leader_Id) {
		this.leader_Id = leader_Id;
	}

	public String getBloc_Id() {
		return bloc_Id;
	}

	public void setBloc_Id(String bloc_Id) {
		this.bloc_Id = bloc_Id;
	}

	public String getOrgan_Id() {
		return organ_Id;
	}

	public void setOrgan_Id(String organ_Id) {
		this.organ_Id = organ_Id;
	}

	public String getDept_Id() {
		return dept_Id;
	}

	public void setDept_Id(String dept_Id) {
		this.dept_Id = dept_Id;
	}

	public int getApplication_Status() {
		return application_Status;
	}

	public void setApplication_Status(int application_Status) {
		this.application_Status = application_Status;
	}

}
