/*
 * Carries one push message's text, program id, push type, prize code, interactivity id and URL.
 * All six start as "", so fields that were never set read as empty, not null.
 */
package com.calmevia.entity;

import java.io.Serializable;

/**
 * Serializable push message as MyPushReceiver reads it.
 */
public class JPush implements Serializable {
	/**
	 * Fixed, so objects serialized by one build still deserialize in another as long as the fields
	 * match.
	 */
	private static final long serialVersionUID = 2203577934471806631L;

	private String message = "";//推送消息
	private String programId = "";//节目ID
	private String pushType = "";//推送类型
	private String code = "";//兑奖码
	private String interactivityId = "";//互动ID
	private String url = "";//链接

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getProgramId() {
		return programId;
	}
	public void setProgramId(String programId) {
		this.programId = programId;
	}
	public String getPushType() {
		return pushType;
	}
	public void setPushType(String pushType) {
		this.pushType = pushType;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getInteractivityId() {
		return interactivityId;
	}
	public void setInteractivityId(String interactivityId) {
		this.interactivityId = interactivityId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
