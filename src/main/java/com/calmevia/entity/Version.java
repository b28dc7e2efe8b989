/*
 * Carries the server's latest-version answer as three fields with no logic; comparing it with the
 * installed version is left to callers.
 */
package com.calmevia.entity;

import java.io.Serializable;

/**
 * Serializable app version answer: the newest version, its download URL and message.
 */
public class Version implements Serializable {
	private static final long serialVersionUID = 6690186264318219052L;

	/**
	 * A double, so versions compare numerically: 1.2 is greater than 1.1. The value reads 0 until
	 * a setter fills it.
	 */
	private double version = 0;//最新版本号
	private String url = "";//下载地址
	private String msg = "";//更新说明

	public double getVersion() {
		return version;
	}
	public void setVersion(double version) {
		this.version = version;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
