/*
 * Holds one user's record for a program as plain mutable fields with getters and setters and no
 * logic. Nothing checks or links the values, so callers fill a record field by field and read it
 * back the same way. Implementing Serializable lets the whole record travel as one serialized
 * value.
 */
package com.calmevia.entity;

import java.io.Serializable;

/**
 * Serializable record of one user_program row: a user's state for a program or interactivity. All
 * strings start as "".
 */
public class UserProgramModel implements Serializable {
	/**
	 * Pinned so that adding or removing a field does not by itself make already serialized records
	 * unreadable. Without it, Java would derive an id from the class shape.
	 */
	private static final long serialVersionUID = 4716297413558102934L;

	/**
	 * The "" defaults mean a fresh record never returns null. Every setter stores its argument as
	 * given, though, so a null passed in comes back as null.
	 */
	private String id = "";//user_program表主键
	private String programId = "";//节目ID
	private String interactiveId = "";//互动ID
	private String interactiveStatus = "";//互动状态
	private String selectedOptionId = "";//选中的选项ID
	private String prizeId = "";//奖品ID
	private String prizeCode = "";//兑奖码
	private String userId = "";//用户名
	/**
	 * Unlike the string fields this starts at 0, so an unset time reads as 0, not "".
	 */
	private long detectedTime = 0;//检测到节目的时间
	private String statisticResult = "";//投票统计结果json
	private String tagCode = "";//未知标签编码
	private String tagType = "";//未知标签类型

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProgramId() {
		return programId;
	}
	public void setProgramId(String programId) {
		this.programId = programId;
	}
	public String getInteractiveId() {
		return interactiveId;
	}
	public void setInteractiveId(String interactiveId) {
		this.interactiveId = interactiveId;
	}
	public String getInteractiveStatus() {
		return interactiveStatus;
	}
	public void setInteractiveStatus(String interactiveStatus) {
		this.interactiveStatus = interactiveStatus;
	}
	public String getSelectedOptionId() {
		return selectedOptionId;
	}
	public void setSelectedOptionId(String selectedOptionId) {
		this.selectedOptionId = selectedOptionId;
	}
	public String getPrizeId() {
		return prizeId;
	}
	public void setPrizeId(String prizeId) {
		this.prizeId = prizeId;
	}
	public String getPrizeCode() {
		return prizeCode;
	}
	public void setPrizeCode(String prizeCode) {
		this.prizeCode = prizeCode;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public long getDetectedTime() {
		return detectedTime;
	}
	public void setDetectedTime(long detectedTime) {
		this.detectedTime = detectedTime;
	}
	public String getStatisticResult() {
		return statisticResult;
	}
	public void setStatisticResult(String statisticResult) {
		this.statisticResult = statisticResult;
	}
	public String getTagCode() {
		return tagCode;
	}
	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}
	public String getTagType() {
		return tagType;
	}
	public void setTagType(String tagType) {
		this.tagType = tagType;
	}
}
