/*
 * Holds one channel's data as a Serializable bean: IDs, name, logo and poster URLs, a promote
 * flag, a raw program-ID string and a list of ProgramModel objects. Most fields start as "", so
 * getters return "" rather than null until a setter stores null. Two getters recompute local image
 * names from the URL fields on each call, and getChannelProgramIds turns the '#'-delimited ID
 * string into a comma list.
 */
package com.calmevia.entity;

import com.calmevia.util.ImageUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class ChannelModel implements Serializable{
	private static final long serialVersionUID = 5026786519537243260L;

	private String id = "";
	private String channelId = "";//频道ID
	private String channelName = "";//频道名称
	private String channelLogo = "";//频道Logo Url
	private String channelPoster = "";//频道poster Url
	private String channelLocalLogo = "";//频道Logo本地文件名
	private String channelLocalPoster = "";//频道poster本地文件名
	private boolean isPromote = false;//是否推荐
	private String channelPrograms = "";//频道相关IDs
	/**
	 * Starts empty, so getPrograms returns a non-null list unless setPrograms was given null.
	 */
	private ArrayList<ProgramModel> channelProgramList = new ArrayList<ProgramModel>();//频道相关节目
	
	private String channelCacheUrl = "";
	
	
	/**
	 * When channelLogo is non-null and non-empty, each call overwrites the field with
	 * ImageUtil.getFileName(channelLogo), so a value from setChannelLocalLogo is only returned
	 * while channelLogo is null or "".
	 */
	public String getChannelLocalLogo() {
		if(channelLogo!=null && !"".equals(channelLogo)){
			channelLocalLogo = ImageUtil.getFileName(channelLogo);
		}
		return channelLocalLogo;
	}

	public void setChannelLocalLogo(String channelLocalLogo) {
		this.channelLocalLogo = channelLocalLogo;
	}

	/**
	 * Same rule as the logo getter, driven by channelPoster.
	 */
	public String getChannelLocalPoster() {
		if(channelPoster!=null && !"".equals(channelPoster)){
			channelLocalPoster = ImageUtil.getFileName(channelPoster);
		}
		return channelLocalPoster;
	}

	public void setChannelLocalPoster(String channelLocalPoster) {
		this.channelLocalPoster = channelLocalPoster;
	}

	public String getChannelPrograms() {
		return channelPrograms;
	}
	/**
	 * Example: "#12##34#" becomes "#12,34#" after the "##" pass, then ",12,34," after the "#"
	 * pass, then "12,34" once one trailing and one leading comma are cut. "##" must be replaced
	 * first, or each pair would become two commas. Null or "" gives "".
	 */
	public String getChannelProgramIds() {
		String returnProgramIds="";
		if(!"".equals(channelPrograms) && channelPrograms!=null){
			returnProgramIds =channelPrograms.replaceAll("##", ",").replaceAll("#", ",");
			int length = returnProgramIds.length();
			if(returnProgramIds.endsWith(",")) returnProgramIds=returnProgramIds.substring(0, length-1);
			// Recomputed because cutting the trailing comma shortened the string; the old length
			// would overrun in substring.
			length = returnProgramIds.length();
			if(returnProgramIds.startsWith(",")) returnProgramIds=returnProgramIds.substring(1, length);
		}
		return returnProgramIds;
	}

	public void setChannelPrograms(String channelPrograms) {
		this.channelPrograms = channelPrograms;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getChannelLogo() {
		return channelLogo;
	}
	public void setChannelLogo(String channelLogo) {
		this.channelLogo = channelLogo;
	}
	public String getChannelPoster() {
		return channelPoster;
	}
	public void setChannelPoster(String channelPoster) {
		this.channelPoster = channelPoster;
	}
	
	public boolean isPromote() {
		return isPromote;
	}
	public void setPromote(boolean isPromote) {
		this.isPromote = isPromote;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show up in this channel.
	 */
	public ArrayList<ProgramModel> getPrograms() {
		return channelProgramList;
	}

	public void setPrograms(ArrayList<ProgramModel> programs) {
		this.channelProgramList = programs;
	}

	public String getChannelCacheUrl() {
		return channelCacheUrl;
	}

	public void setChannelCacheUrl(String channelCacheUrl) {
		this.channelCacheUrl = channelCacheUrl;
	}
	
}
