/*
 * Serializable bean of counts, a message, and shop and ad-area IDs and names, with plain getters
 * and setters; the ints start at 0 and the strings at null.
 */
package com.calmevia.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or changing
 * members makes earlier serialized instances fail to deserialize.
 */
public class Trace implements Serializable {
	private int checkin_count; //积分增加数
	private String message; //消息说明
	private int shop_id;
	private String shop_name;
	private int ad_area_id;
	private String ad_area_name;
	private int expected_integral;
	
	public int getCheckin_count() {
		return checkin_count;
	}

	public void setCheckin_count(int checkin_count) {
		this.checkin_count = checkin_count;
	}

	public int getShop_id() {
		return shop_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public int getAd_area_id() {
		return ad_area_id;
	}

	public void setAd_area_id(int ad_area_id) {
		this.ad_area_id = ad_area_id;
	}

	public String getAd_area_name() {
		return ad_area_name;
	}

	public void setAd_area_name(String ad_area_name) {
		this.ad_area_name = ad_area_name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getExpected_integral() {
		return expected_integral;
	}

	public void setExpected_integral(int expected_integral) {
		this.expected_integral = expected_integral;
	}

}
