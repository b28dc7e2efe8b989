/*
 * Holds a user's profile as plain fields with getters and setters: nickname, user name, password,
 * real name, mobile, sex and login provider.
 */
package com.calmevia.entity;

import java.io.Serializable;

/**
 * Serializable user profile as the backend returns it. setUser_name and getUserName share one
 * field. All strings start as "".
 */
public class User implements Serializable {
	/**
	 * Fixed, so serialized profiles stay readable across builds while the fields are unchanged.
	 */
	private static final long serialVersionUID = -2871402398744170417L;

	private String name = "";//昵称
	private String user_name = "";//用户名
	private String password = "";//密码
	private String realname = "";//真实姓名
	private String mobile = "";//手机号
	private String sex = "";//性别
	/**
	 * Names the login provider as a string; nothing in this class limits its values.
	 */
	private String type = "";//登录方式 (provider)

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUserName() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
