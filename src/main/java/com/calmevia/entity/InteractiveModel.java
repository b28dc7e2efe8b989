/*
 * Serializable bean for one interactive item: its keys, name, category, description, owning
 * program ID, option JSON text and enabled status, all kept as strings with plain getters and
 * setters. Every field starts as "", so getters return "" rather than null unless a setter stored
 * null.
 */
package com.calmevia.entity;

import java.io.Serializable;

public class InteractiveModel implements Serializable {
	private static final long serialVersionUID = 1653301537862961134L;

	private String id = "";//interactive表主键
	private String interactiveId = "";//interactive表中interactive ID
	private String interactiveName = "";//互动名称
	private String interactiveCategory = "";//互动分类
	private String interactiveDesc = "";//互动描述
	private String interactiveProgramId = "";//互动所属节目ID
	/**
	 * Kept as raw text; nothing here parses it, so callers must parse it and handle malformed JSON
	 * themselves.
	 */
	private String interactiveOptionJson = "";//互动问题选项
	/**
	 * Held as a String, so checks must compare with equals, e.g.
	 * "1".equals(getInteractiveStatus()), not as a number or boolean.
	 */
	private String interactiveStatus = "";//互动是否启用，0否，1是
	
	public String getInteractiveStatus() {
		return interactiveStatus;
	}
	public void setInteractiveStatus(String interactiveStatus) {
		this.interactiveStatus = interactiveStatus;
	}
	public String getInteractiveOptionJson() {
		return interactiveOptionJson;
	}
	public void setInteractiveOptionJson(String interactiveOptionJson) {
		this.interactiveOptionJson = interactiveOptionJson;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getInteractiveId() {
		return interactiveId;
	}
	public void setInteractiveId(String interactiveId) {
		this.interactiveId = interactiveId;
	}
	public String getInteractiveName() {
		return interactiveName;
	}
	public void setInteractiveName(String interactiveName) {
		this.interactiveName = interactiveName;
	}
	public String getInteractiveCategory() {
		return interactiveCategory;
	}
	public void setInteractiveCategory(String interactiveCategory) {
		this.interactiveCategory = interactiveCategory;
	}
	public String getInteractiveDesc() {
		return interactiveDesc;
	}
	public void setInteractiveDesc(String interactiveDesc) {
		this.interactiveDesc = interactiveDesc;
	}
	public String getInteractiveProgramId() {
		return interactiveProgramId;
	}
	public void setInteractiveProgramId(String interactiveProgramId) {
		this.interactiveProgramId = interactiveProgramId;
	}
	
	
}
