/*
 * Serializable bean for one program: identifiers and tag code, text and HTML descriptions, poster,
 * thumbnail and cache URLs, schedule times as strings, channel IDs, prize ID, campaign fields,
 * read and promote flags, and two timestamps. It also holds lists of InteractiveModel and
 * ChannelModel objects, while ChannelModel keeps its own ProgramModel list, so the two can
 * reference each other. Two getters rederive local image names from the poster URLs,
 * getProgramExtentionJsonArray parses the extension JSON into a cache, and toString joins four
 * fields.
 */
package com.calmevia.entity;

import com.calmevia.util.ImageUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ProgramModel implements Serializable {
	private static final long serialVersionUID = -933297637809878439L;

	private String id = "";//节目主键ID
	private String programId = "";//节目ID
	private String programName = "";//节目名称
	private String programTagCode = "";//节目唯一识别码
	private String programTagType = "";//节目识别码类型
	private String programDesc = "";//节目描述
	private String programExtentionJson = "";//节目预留参数JSON
	private String programPoster = "";//节目Poster
	private String programPressPoster = "";//节目导演Poster Url
	private String programPosterThumb = "";//节目Poster缩略图URL
	
	private String programLocalPoster = "";//节目Poster SDCARD URL
	private String programLocalPosterThumb = "";//节目Poster缩略图SDCARD URL
	
	/**
	 * Raw ID text; unlike ChannelModel.getChannelProgramIds, no helper here reformats it, so
	 * getProgramChannelIds returns it exactly as set.
	 */
	private String programChannelIds = "";//频道IDs
	/**
	 * Start, end and premiere times are strings; nothing here parses them or checks their format
	 * or order.
	 */
	private String programStartTime = "";//节目开始时间
	private String programEndTime = "";//节目结束时间
	private String programCacheUrl = "";//节目缓存图
	private String programCacheUrlFull = "";//节目整图缓存路径（静态URL）
	private String programPremiereTime = "";//节目首播时间
	
	private boolean isProgramRead = false;//节目是否已经阅读
	/**
	 * Filled by getProgramExtentionJsonArray or by either of two setters, all writing this one
	 * field.
	 */
	private JSONArray programExtentionJsonArray = null;//节目预留参数JSON数组
	/**
	 * Starts as an empty list so callers can add without a null check; the getter returns this
	 * list itself, and setProgramInteractives replaces it, null included.
	 */
	private ArrayList<InteractiveModel> programInteractives = new ArrayList<InteractiveModel>();//节目拥有的互动
	/**
	 * Same ownership rules as programInteractives. If a ChannelModel here lists this program back,
	 * Java serialization writes each shared object once and restores the reference rather than
	 * recursing without end.
	 */
	private ArrayList<ChannelModel> programChannels = new ArrayList<ChannelModel>();//节目拥有的频道
	
	private boolean isPromote = false;//是否作为推荐节目
	/**
	 * Holds the prize by ID only; no PrizeModel object is kept here.
	 */
	private String programPrizeId = "";//节目关联中奖id
	
	private String programCampaignTitle = "";//markflash的title
	
	private String programUserRowId = "";//用于记录获取programId的markflash中user的id
	
	private String programDescHtml = "";//用于保存节目介绍的html字符
	
	private String programDescHtmlUrl = "";//节目介绍的url
	
	public String getProgramDescHtmlUrl() {
		return programDescHtmlUrl;
	}
	public void setProgramDescHtmlUrl(String programDescHtmlUrl) {
		this.programDescHtmlUrl = programDescHtmlUrl;
	}
	public String getProgramCacheUrlFull() {
		return programCacheUrlFull;
	}
	public void setProgramCacheUrlFull(String programCacheUrlFull) {
		this.programCacheUrlFull = programCacheUrlFull;
	}
	/**
	 * No initializer, so 0 until set.
	 */
	private long programUpdatedAt;//用于保存节目的更新时间

	public long getProgramUpdatedAt() {
		return programUpdatedAt;
	}
	public void setProgramUpdatedAt(long updatedAt) {
		this.programUpdatedAt = updatedAt;
	}
	/**
	 * Also 0 until set, and independent of programUpdatedAt.
	 */
	private long detectTimeStamp;//用于保存节目识别时间戳
	
	public long getDetectTimeStamp() {
		return detectTimeStamp;
	}
	public void setDetectTimeStamp(long detectTimeStamp) {
		this.detectTimeStamp = detectTimeStamp;
	}
	public String getProgramDescHtml() {
		return programDescHtml;
	}
	public void setProgramDescHtml(String programDescHtml) {
		this.programDescHtml = programDescHtml;
	}
	
	
	public String getProgramTagType() {
		return programTagType;
	}
	public void setProgramTagType(String programTagType) {
		this.programTagType = programTagType;
	}
	public String getProgramUserRowId() {
		return programUserRowId;
	}
	public void setProgramUserRowId(String programUserRowId) {
		this.programUserRowId = programUserRowId;
	}
	public String getProgramCampaignTitle() {
		return programCampaignTitle;
	}
	public void setProgramCampaignTitle(String programCampaignTitle) {
		this.programCampaignTitle = programCampaignTitle;
	}
	/**
	 * Each call with a non-null, non-empty programPoster overwrites this field with
	 * ImageUtil.getFileName(programPoster); a value from setProgramLocalPoster is only returned
	 * while programPoster is null or "".
	 */
	public String getProgramLocalPoster() {
		if(programPoster!=null && !"".equals(programPoster)){
			programLocalPoster = ImageUtil.getFileName(programPoster);
		}
		return programLocalPoster;
	}
	public void setProgramLocalPoster(String programLocalPoster) {
		this.programLocalPoster = programLocalPoster;
	}
	/**
	 * Same rule, driven by programPosterThumb.
	 */
	public String getProgramLocalPosterThumb() {
		if(programPosterThumb!=null && !"".equals(programPosterThumb)){
			programLocalPosterThumb = ImageUtil.getFileName(programPosterThumb);
		}
		return programLocalPosterThumb;
	}
	public void setProgramLocalPosterThumb(String programLocalPosterThumb) {
		this.programLocalPosterThumb = programLocalPosterThumb;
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
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	public String getProgramTagCode() {
		return programTagCode;
	}
	public void setProgramTagCode(String programTagCode) {
		this.programTagCode = programTagCode;
	}
	public String getProgramDesc() {
		return programDesc;
	}
	public void setProgramDesc(String programDesc) {
		this.programDesc = programDesc;
	}
	public String getProgramExtentionJson() {
		return programExtentionJson;
	}
	public void setProgramExtentionJson(String programExtentionJson) {
		this.programExtentionJson = programExtentionJson;
	}
	public String getProgramPoster() {
		return programPoster;
	}
	public void setProgramPoster(String programPoster) {
		this.programPoster = programPoster;
	}
	public String getProgramPosterThumb() {
		return programPosterThumb;
	}
	public void setProgramPosterThumb(String programPosterThumb) {
		this.programPosterThumb = programPosterThumb;
	}
	public String getProgramChannelIds() {
		return programChannelIds;
	}
	public void setProgramChannelIds(String programChannelIds) {
		this.programChannelIds = programChannelIds;
	}
	public String getProgramStartTime() {
		return programStartTime;
	}
	public void setProgramStartTime(String programStartTime) {
		this.programStartTime = programStartTime;
	}
	public String getProgramEndTime() {
		return programEndTime;
	}
	public void setProgramEndTime(String programEndTime) {
		this.programEndTime = programEndTime;
	}
	
	
	public ArrayList<InteractiveModel> getProgramInteractives() {
		return programInteractives;
	}
	public void setProgramInteractives(
			ArrayList<InteractiveModel> programInteractives) {
		this.programInteractives = programInteractives;
	}

	public ArrayList<ChannelModel> getProgramChannels() {
		return programChannels;
	}
	public void setProgramChannels(ArrayList<ChannelModel> programChannels) {
		this.programChannels = programChannels;
	}
	/**
	 * A non-empty programExtentionJson is parsed again on every call and replaces any array given
	 * to a setter. On JSONException the stack trace is printed and the old cached value, null by
	 * default, is returned; with "" the cache is returned untouched. For example "[1,2]" yields a
	 * two-element array.
	 */
	public JSONArray getProgramExtentionJsonArray() {
		if(!"".equals(programExtentionJson)){
			try {
				programExtentionJsonArray = new JSONArray(programExtentionJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return programExtentionJsonArray;
	}
	/**
	 * Writes the same cache as setProgramExtentionJsonArray; the getter overwrites it whenever
	 * programExtentionJson is non-empty.
	 */
	public void setProgramExtentionData(JSONArray programExtentionData) {
		this.programExtentionJsonArray = programExtentionData;
	}
	public String getProgramCacheUrl() {
		return programCacheUrl;
	}
	public void setProgramCacheUrl(String programCacheUrl) {
		this.programCacheUrl = programCacheUrl;
	}
	
	public void setProgramExtentionJsonArray(JSONArray programExtentionJsonArray) {
		this.programExtentionJsonArray = programExtentionJsonArray;
	}
	public String getProgramPremiereTime() {
		return programPremiereTime;
	}
	public void setProgramPremiereTime(String programPremiereTime) {
		this.programPremiereTime = programPremiereTime;
	}
	
	public boolean isProgramRead() {
		return isProgramRead;
	}
	public void setProgramRead(boolean isRead) {
		this.isProgramRead = isRead;
	}
	public boolean isPromote() {
		return isPromote;
	}
	public void setPromote(boolean isPromote) {
		this.isPromote = isPromote;
	}
	
	
	public String getProgramPrizeId() {
		return programPrizeId;
	}
	public void setProgramPrizeId(String programPrizeId) {
		this.programPrizeId = programPrizeId;
	}
	
	
	public String getProgramPressPoster() {
		return programPressPoster;
	}
	public void setProgramPressPoster(String programPressPoster) {
		this.programPressPoster = programPressPoster;
	}
	
	/**
	 * Joins id, name, channel IDs and cache URL with " : ", e.g. id "7", name "News", channel IDs
	 * "1,2" and cache URL "" give "7 : News : 1,2 : ". A field set to null prints as "null".
	 */
	@Override
	public String toString(){
		return	this.getId()+" : "+this.getProgramName()+" : "+this.getProgramChannelIds()+" : "+this.getProgramCacheUrl();
				 
	}
	
}
