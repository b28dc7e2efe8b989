/*
 * Serializable bean for one prize: IDs, name, poster URL, description, extension JSON text, owning
 * program ID and a cache URL. String fields start as "", and only getPrizeLocalPoster does more
 * than return or store a field.
 */
package com.calmevia.entity;

import com.calmevia.util.ImageUtil;

import java.io.Serializable;

public class PrizeModel implements Serializable {
	private static final long serialVersionUID = 1181712297484881190L;
	
	private String id = "";//中奖表主键
	private String prizeId = "";//中奖id
	private String prizeName = "";//中奖名称
	private String prizePoster = "";//中奖海报poster
	private String prizeLocalPoster = "";//本地缓存海报
	private String prizeDesc = "";//中奖描述
	/**
	 * Stored as raw text; no getter here parses it.
	 */
	private String prizeExtentionJson = "";//中奖对象json
	private String prizeProgramId = "";//中奖所属节目id
	private String prizeCacheUrl = "";//中奖对象快闪图
	/**
	 * On each call with a non-null, non-empty prizePoster, the field is replaced by
	 * ImageUtil.getFileName(prizePoster), so a value from setPrizeLocalPoster is returned only
	 * while prizePoster is null or "".
	 */
	public String getPrizeLocalPoster() {
		if(prizePoster!=null && !"".equals(prizePoster)){
			prizeLocalPoster = ImageUtil.getFileName(prizePoster);
		}
		return prizeLocalPoster;
	}
	public void setPrizeLocalPoster(String prizeLocalPoster) {
		this.prizeLocalPoster = prizeLocalPoster;
	}
	public String getPrizeCacheUrl() {
		return prizeCacheUrl;
	}
	public void setPrizeCacheUrl(String prizeCacheUrl) {
		this.prizeCacheUrl = prizeCacheUrl;
	}
	/**
	 * Links the prize to a program by ID; ProgramModel also keeps a programPrizeId, and nothing
	 * here keeps the two in step.
	 */
	public String getPrizeProgramId() {
		return prizeProgramId;
	}
	public void setPrizeProgramId(String prizeProgramId) {
		this.prizeProgramId = prizeProgramId;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPrizeId() {
		return prizeId;
	}
	public void setPrizeId(String prizeId) {
		this.prizeId = prizeId;
	}
	public String getPrizeName() {
		return prizeName;
	}
	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
	}
	public String getPrizePoster() {
		return prizePoster;
	}
	public void setPrizePoster(String prizePoster) {
		this.prizePoster = prizePoster;
	}
	public String getPrizeDesc() {
		return prizeDesc;
	}
	public void setPrizeDesc(String prizeDesc) {
		this.prizeDesc = prizeDesc;
	}
	public String getPrizeExtentionJson() {
		return prizeExtentionJson;
	}
	public void setPrizeExtentionJson(String prizeExtentionJson) {
		this.prizeExtentionJson = prizeExtentionJson;
	}
	
	
}
