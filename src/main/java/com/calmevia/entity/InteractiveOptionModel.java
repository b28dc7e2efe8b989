/*
 * Serializable bean for one option of an interactive item: IDs, name, owning interactive ID,
 * selection count and image fields, with plain getters and setters. String fields start as "" and
 * the count at 0.
 */
package com.calmevia.entity;

import java.io.Serializable;

public class InteractiveOptionModel implements Serializable {
	private static final long serialVersionUID = 3877424791378124266L;

	private String id = "";//interactive选项主键id
	private String optionId = "";//互动选项ID
	private String optionName = "";//互动选项名称
	private String optionInteractiveId = "";//互动选项所属互动ID
	private int optionSelectedSum = 0;//互动选项被选中次数
	private String optionImg = "";//互动选项图片的localpath
	private String optionImgBg = "";//互动选项图片是否使用背景图
	
	public String getOptionImgBg() {
		return optionImgBg;
	}
	public void setOptionImgBg(String optionImgBg) {
		this.optionImgBg = optionImgBg;
	}
	public String getOptionImg() {
		return optionImg;
	}
	public void setOptionImg(String optionImg) {
		this.optionImg = optionImg;
	}
	
	/**
	 * The accessor pair is named optionSelectedNum while the field is optionSelectedSum, so
	 * bean-style property lookups see "optionSelectedNum".
	 */
	public int getOptionSelectedNum() {
		return optionSelectedSum;
	}
	public void setOptionSelectedNum(int optionSelectedNum) {
		this.optionSelectedSum = optionSelectedNum;
	}
	/**
	 * Static accessor that reads a compile-time constant and touches no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public String getOptionInteractiveId() {
		return optionInteractiveId;
	}
	public void setOptionInteractiveId(String optionInteractiveId) {
		this.optionInteractiveId = optionInteractiveId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOptionId() {
		return optionId;
	}
	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}
	public String getOptionName() {
		return optionName;
	}
	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}
	
}
