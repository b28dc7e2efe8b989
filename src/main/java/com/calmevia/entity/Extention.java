/*
 * Holds one extension link's title and URL. Both start as "", and the fixed serialVersionUID keeps
 * serialized copies readable as long as the fields stay the same.
 */
package com.calmevia.entity;

import java.io.Serializable;

/**
 * Serializable prize or program extension link: a title and its URL.
 */
public class Extention implements Serializable {
	private static final long serialVersionUID = -5410322436212418871L;

	private String title = "";//标题
	private String url = "";//链接

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
