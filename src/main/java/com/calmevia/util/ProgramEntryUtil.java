/*
 * Builds a ProgramEntryModel from a ProgramModel's name, posters, descriptions and extension JSON,
 * and opens InteractiveContentDetailActivity with it and a campaign title.
 */
package com.calmevia.util;

import android.content.Context;
import android.content.Intent;

import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.ui.interactive.InteractiveContentDetailActivity;

public class ProgramEntryUtil
{
	/** 构造ProgramEntryModel实体类 */
	public static ProgramEntryModel getProgramEntryModel(ProgramModel mProgram)
	{
		// Copies seven fields one to one; a null program throws NullPointerException here.
		ProgramEntryModel pem = new ProgramEntryModel();
		
		pem.setEntryName(mProgram.getProgramName());
		pem.setEntryPoster(mProgram.getProgramPoster());
		pem.setEntryPosterThumb(mProgram.getProgramPosterThumb());
		pem.setEntryDesc(mProgram.getProgramDesc());
		pem.setEntryDescHtml(mProgram.getProgramDescHtml());
		pem.setEntryDescriptionUrl(mProgram.getProgramDescHtmlUrl());
		pem.setEntryExtentionJson(mProgram.getProgramExtentionJson());
		
		return pem;
	}

	/** 跳转到互动内容界面activity */
	public static void jumpToInteractiveContentDetailActivity(Context mContext, ProgramEntryModel mProgramEntryModel, String mProgramCampaignTitle)
	{
		Intent it = new Intent(mContext, InteractiveContentDetailActivity.class);
		
		// Both values travel as Intent extras under these keys, so the receiving activity must
		// read the same names.
		it.putExtra("extra_entity", mProgramEntryModel);
		it.putExtra("extra_program_campaign_title", mProgramCampaignTitle);
		mContext.startActivity(it);
	}
}
