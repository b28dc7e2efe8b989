/*
 * Serializable bean of three int IDs and three strings, with plain getters and setters and no
 * other logic; with no initializers, the ints start at 0 and the strings at null.
 */
package com.calmevia.entity;

import java.io.Serializable;

public class Format implements Serializable {
	/**
	 * Changing this value makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int ad_id;
	private int ex_id;
	private int ac_id;
	private String poi_name;
	private String ad_slogan;
	private String ad_big_thumb;

	public int getAd_id() {
		return ad_id;
	}

	public void setAd_id(int ad_id) {
		this.ad_id = ad_id;
	}

	public int getEx_id() {
		return ex_id;
	}

	public void setEx_id(int ex_id) {
		this.ex_id = ex_id;
	}

	public int getAc_id() {
		return ac_id;
	}

	public void setAc_id(int ac_id) {
		this.ac_id = ac_id;
	}

	public String getPoi_name() {
		return poi_name;
	}

	public void setPoi_name(String poi_name) {
		this.poi_name = poi_name;
	}

	public String getAd_slogan() {
		return ad_slogan;
	}

	public void setAd_slogan(String ad_slogan) {
		this.ad_slogan = ad_slogan;
	}

	public String getAd_big_thumb() {
		return ad_big_thumb;
	}

	public void setAd_big_thumb(String ad_big_thumb) {
		this.ad_big_thumb = ad_big_thumb;
	}
	
}
