/*
 * Serializable bean for one entry of a program: IDs, name, description text and HTML, extension
 * JSON, poster and thumbnail URLs, read flag and update time. Two getters rederive local image
 * names from the URLs, and getEntryExtentionJsonArray parses the JSON text into a cached
 * JSONArray, so these three getters change state when called.
 */
package com.calmevia.entity;

import com.calmevia.util.ImageUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class ProgramEntryModel implements Serializable {
	private static final long serialVersionUID = -5206004639218067616L;

	private String id = "";//节目表主键
	private String programId = "";//节目id
	private String entryName = "";//节目条目名称
	private String entryDesc = "";//节目条目描述
	private String entryExtentionJson = "";//节目条目预留参数JSON
	private String entryPoster = "";//节目条目Poster
	private String entryPosterThumb = "";//节目条目缩略图URL
	
	private String entryLocalPoster = "";//节目条目Poster SDCARD URL
	private String entryLocalPosterThumb = "";//节目条目缩略图SDCARD URL
	
	private boolean isEntryRead = false;//节目是否已经阅读
	/**
	 * Cache for the parsed extension data; either of two setters can also store into this same
	 * field.
	 */
	private JSONArray entryExtentionJsonArray = null;//节目条目对象
	
	/**
	 * No initializer, so 0 until setEntryUpdatedAt is called.
	 */
	private long entryUpdatedAt;
	
	private String entryDescHtml = "";//用于保存节目条目介绍的html
	private String entryDescriptionUrl = "";//用于保存entry介绍url
	
	public String getEntryDescriptionUrl() {
		return entryDescriptionUrl;
	}


	public void setEntryDescriptionUrl(String entryDescriptionUrl) {
		this.entryDescriptionUrl = entryDescriptionUrl;
	}

	
	public String getEntryDescHtml() {
		return entryDescHtml;
	}


	public void setEntryDescHtml(String entryDescHtml) {
		this.entryDescHtml = entryDescHtml;
	}


	/**
	 * While entryPoster is non-null and non-empty, each call overwrites this field with
	 * ImageUtil.getFileName(entryPoster), so a setEntryLocalPoster value only survives when
	 * entryPoster is null or "".
	 */
	public String getEntryLocalPoster() {
		if(entryPoster!=null && !"".equals(entryPoster)){
			entryLocalPoster = ImageUtil.getFileName(entryPoster);
		}
		return entryLocalPoster;
	}


	public void setEntryLocalPoster(String entryLocalPoster) {
		this.entryLocalPoster = entryLocalPoster;
	}


	/**
	 * Same rule as getEntryLocalPoster, driven by entryPosterThumb.
	 */
	public String getEntryLocalPosterThumb() {
		if(entryPosterThumb!=null && !"".equals(entryPosterThumb)){
			entryLocalPosterThumb = ImageUtil.getFileName(entryPosterThumb);
		}
		return entryLocalPosterThumb;
	}


	public void setEntryLocalPosterThumb(String entryLocalPosterThumb) {
		this.entryLocalPosterThumb = entryLocalPosterThumb;
	}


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
	public String getEntryName() {
		return entryName;
	}
	public void setEntryName(String entryName) {
		this.entryName = entryName;
	}
	public String getEntryDesc() {
		return entryDesc;
	}
	public void setEntryDesc(String entryDesc) {
		this.entryDesc = entryDesc;
	}
	public String getEntryExtentionJson() {
		return entryExtentionJson;
	}
	public void setEntryExtentionJson(String entryExtentionJson) {
		this.entryExtentionJson = entryExtentionJson;
	}
	public String getEntryPoster() {
		return entryPoster;
	}
	public void setEntryPoster(String entryPoster) {
		this.entryPoster = entryPoster;
	}
	public String getEntryPosterThumb() {
		return entryPosterThumb;
	}
	public void setEntryPosterThumb(String entryPosterThumb) {
		this.entryPosterThumb = entryPosterThumb;
	}
	/**
	 * A non-empty entryExtentionJson is parsed anew on every call and replaces any array a setter
	 * stored. If parsing throws JSONException, the stack trace is printed and the previous cached
	 * value, possibly null, is returned. With "" the cache comes back unchanged.
	 */
	public JSONArray getEntryExtentionJsonArray() {
		if(!"".equals(this.entryExtentionJson)){
			try {
				entryExtentionJsonArray = new JSONArray(entryExtentionJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return entryExtentionJsonArray;
	}
	/**
	 * Does the same as setEntryExtentionJsonArray; the getter overwrites either whenever
	 * entryExtentionJson is non-empty.
	 */
	public void setEntryExtentionData(JSONArray entryExtentionData) {
		this.entryExtentionJsonArray = entryExtentionData;
	}
	public void setEntryExtentionJsonArray(JSONArray entryExtentionJsonArray) {
		this.entryExtentionJsonArray = entryExtentionJsonArray;
	}

	public boolean isEntryRead() {
		return isEntryRead;
	}

	public void setEntryRead(boolean isRead) {
		this.isEntryRead = isRead;
	}

	public long getEntryUpdatedAt() {
		return entryUpdatedAt;
	}

	public void setEntryUpdatedAt(long entryUpdatedAt) {
		this.entryUpdatedAt = entryUpdatedAt;
	} 
	
}
