/*
 * Represents a group with an id, an integer type, a name, a status, a creator id and a list of
 * Follower members. Accessors pass values through unchanged, and the class is Serializable.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;
import java.util.ArrayList;

public class Group implements Serializable{

	public String getGroup_Id() {
		return group_Id;
	}
	public void setGroup_Id(String group_Id) {
		this.group_Id = group_Id;
	}
	public int getGroup_Type() {
		return group_Type;
	}
	public void setGroup_Type(int group_Type) {
		this.group_Type = group_Type;
	}
	public String getGroup_Name() {
		return group_Name;
	}
	public void setGroup_Name(String group_Name) {
		this.group_Name = group_Name;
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
	public ArrayList<Follower> getUsers() {
		return users;
	}
	/**
	 * setUsers keeps the list passed in rather than a copy, and getUsers returns that same list.
	 * Changes made through either reference therefore show up in the group. users stays null until
	 * set.
	 */
	public void setUsers(ArrayList<Follower> users) {
		this.users = users;
	}
	private String group_Id;
	private int group_Type;
	private String group_Name;
	private int status;
	private String create_Id;
	private ArrayList<Follower> users;
}
