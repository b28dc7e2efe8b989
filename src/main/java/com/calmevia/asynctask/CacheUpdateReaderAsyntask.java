/*
 * Reads a JSON cache feed with a streaming Jackson parser and writes programs, prizes,
 * interactives, options and entries into the local database through DbHelper.
 * updateProgramAndPrizesByReader drives the stream. Prizes are stored as their array is read,
 * while programs are buffered in the static jnPrograms list and stored once the whole top-level
 * object has been read. Only after that is the feed timestamp saved. With isAll each record's body
 * comes from its inline "body" node; otherwise it is fetched from the record's url, and the ids
 * seen are passed to DbHelper's bulk delete calls. All state is static and shared by every call.
 */
package com.calmevia.asynctask;

import android.content.Context;
import android.content.Intent;

import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.InteractiveModel;
import com.calmevia.entity.InteractiveOptionModel;
import com.calmevia.entity.PrizeModel;
import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.service.CacheUpdateService;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.ImageUtil;
import com.calmevia.util.QGUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheUpdateReaderAsyntask {

	public static final String LOG_TAG = "CacheUpdateService";
	/**
	 * Created on the first promoted program whose poster is missing, using that call's context,
	 * then reused by later calls.
	 */
	private static AsyncImageLoader mImageLoader;
	private static String validProgramIds = "";
	/**
	 * Filled by updatePrograms and drained by updateProgramsByJsonNodeList; it is cleared at the
	 * start of each fill and after a run that completes.
	 */
	private static ArrayList<JsonNode> jnPrograms = new ArrayList<JsonNode>();
	public static long timeStamp;

	/**
	 * Keeps no state; every member of the class is static.
	 */
	public CacheUpdateReaderAsyntask(Context mContext) {
		
	}
	
	

	/**
	 * Expects a top-level object whose keys are visited one at a time. Each handler must consume
	 * the whole value so the loop's next token is the next key or END_OBJECT. Any exception is
	 * printed and stops the run, so the buffered programs are not stored and the timestamp is not
	 * saved.
	 */
	public static void updateProgramAndPrizesByReader(Context mContext,InputStream reader,boolean isAll) {
		try {
			JsonParser jParser = getJParser(reader);
			long timestamp = 0;
			// Consumes the opening START_OBJECT so that the loop starts on the first key.
			jParser.nextToken();
			while (jParser.nextToken() != JsonToken.END_OBJECT) {
				String name = jParser.getCurrentName();
				
			
				if (name.equals("timestamp")) {
					jParser.nextToken();
					// In incremental mode an unchanged timestamp ends the run here: nothing is
					// stored, deleted or saved. Closing the parser gives the connection back to
					// the pool.
					if (checkNoNeedUpdate(isAll, jParser)) {
						jParser.close();
						return;
					}

					// Kept in a local and written only at the end. For example, stored 100 with
					// feed 100 in incremental mode returns above, while feed 120 continues and
					// finally saves 120.
					timestamp = jParser.getLongValue();
				}

				if (name.equals("channels")) {
					jParser.nextToken();
					// The channels value is read into a tree and discarded, only to move the
					// parser past it.
					jParser.readValueAsTree();
				}
				
				if (name.equals("programs")) {
					jParser.nextToken();
					updatePrograms(mContext,jParser);
				}
				
				if (name.equals("prize")) {
					jParser.nextToken();
					updatePrizes(mContext,jParser,isAll);
				}
			}
			// Programs are applied here, after the whole object, so it makes no difference whether
			// "programs" comes before or after "prize" in the feed.
			updateProgramsByJsonNodeList(mContext,isAll);
			// The children's delete steps read the stored timestamp before this write, so they see
			// the previous run's value. If the feed had no timestamp, 0 is saved here.
			Preferences.putCacheTimeStamp(timestamp);
			jParser.close();
			jnPrograms.clear();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed on errors too, so the connection goes back to the pool.
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The parser must be positioned on the timestamp value. The result is true only in incremental
	 * mode when that value equals the stored one.
	 */
	private static boolean checkNoNeedUpdate(boolean isAll, JsonParser jParser)
			throws JsonParseException, IOException {
		return !isAll && Preferences.getCacheTimeStamp() == jParser.getLongValue();
	}

	public static JsonParser getJParser(InputStream reader)
			throws JsonParseException, IOException {
		// MappingJsonFactory gives the parser an object codec, which readValueAsTree needs to
		// build JsonNode trees.
		MappingJsonFactory f = new MappingJsonFactory();
		JsonParser jParser = f.createJsonParser(reader);
		return jParser;
	}

	/**
	 * The parser must sit on the prize array's START_ARRAY, and each nextToken then lands on an
	 * element that readValueAsTree consumes. A parse error skips deletePrizes and is printed here,
	 * not passed to the caller.
	 */
	public static void updatePrizes(Context mContext,JsonParser jParser,boolean isAll) {
		try {
			String validPrizeIds = "";
			while (jParser.nextToken() != JsonToken.END_ARRAY) {
				JsonNode jnPrize = jParser.readValueAsTree();
				// prizes without prize_id or url are skipped; the rest of the array is still read
				if (jnPrize.get("prize_id") == null || jnPrize.get("url") == null)
					continue;
				String prizeId = jnPrize.get("prize_id").getValueAsText();
				String url = jnPrize.get("url").getValueAsText();
				updateAPrizeByJsonNode(mContext,prizeId,url,jnPrize,isAll);
				// Ids of unchanged prizes are added too, so they count as present. For example,
				// prizes 3 and 7 give "3,7,".
				validPrizeIds += prizeId+",";
			}
			deletePrizes(isAll, mContext, validPrizeIds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the shared static list itself, so the caller holds the same buffer that the next
	 * call clears.
	 */
	public static ArrayList<JsonNode> updatePrograms(Context mContext,JsonParser jParser) throws JsonParseException, IOException, ClassParseException, ClasssException, JSONException {
		jnPrograms.clear();
		while (jParser.nextToken() != JsonToken.END_ARRAY) {
			JsonNode jnProgram = jParser.readValueAsTree();
			// programs are collected here and stored later by updateProgramsByJsonNodeList
			jnPrograms.add(jnProgram);
		}
			
		return jnPrograms;
	}
	
	/**
	 * With flag 0 the empty model is returned and nothing is fetched. Errors from fetching,
	 * parsing or storing are printed, and the model built so far is returned.
	 */
	public static PrizeModel updateAPrizeByJsonNode(Context ctx,String prizeId,String url,JsonNode jsonNode,boolean isAll) {
		PrizeModel pm = new PrizeModel();
		try {
			int updateFlag = checkAPrizeNeedUpdate(isAll, ctx, prizeId, url);
			if (updateFlag == 0)
				return pm;

			JsonNode jnPrizeBody ;
			if (isAll && null != jsonNode) {
				jnPrizeBody = jsonNode.get("body");
			}else {
				// getUrlJsonNode returns null on failure, and the parse step then throws into the
				// catch below, so nothing is stored for this prize.
				jnPrizeBody = getUrlJsonNode(ctx, url);
			}
			pm = getAPrizeByJsonNode(jnPrizeBody, url);
			if (updateFlag == 1) {
				DbHelper.updatePrize(ctx, prizeId, pm);
				QGUtils.logd("CacheUpdateService", "update prize:" + pm.getPrizeName());
			}else if (updateFlag == 2) {
				DbHelper.insertPrize(ctx, pm);
				QGUtils.logd("CacheUpdateService", "insert prize:" + pm.getPrizeName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pm;
	}
	
	/**
	 * Every buffered node needs "program_id" and "url". A missing key throws out of the loop,
	 * which skips the remaining programs, deletePrograms and the timestamp save in the caller.
	 */
	public static void updateProgramsByJsonNodeList(Context mContext,boolean isAll) throws ClassParseException, ClasssException, IOException, JSONException {
		
		QGUtils.logd("CacheUpdateService", "update program... all?"+isAll);
		String validProgramIds = "";
		for (int i = 0; i < jnPrograms.size(); i++) {
			JsonNode jnProgram = jnPrograms.get(i);
			String programId = jnProgram.get("program_id").getValueAsText();
			// Ids are collected before the per-program update, so a program whose update fails is
			// still listed. For example, ids 5 and 9 give "5,9,".
			validProgramIds += programId+",";
			String url = jnProgram.get("url").getValueAsText();
			updateAProgramByJsonNode(mContext,programId,url,jnProgram,isAll);
		}
		deletePrograms(isAll, mContext, validProgramIds);
	}
	
	public static void sendGotoLoadingBroadCast(Context mContext){
		// Sends the broadcast at most once while CacheUpdateService.mSent stays true.
		if (!CacheUpdateService.mSent) {
			Intent mIntentBroad = new Intent();
			mIntentBroad.setAction("broad_sync_start");
			mContext.sendBroadcast(mIntentBroad);
			CacheUpdateService.mSent = true;
		}
	}
	
	/**
	 * Stores the program, then rebuilds its interactives and entries from the same body under the
	 * feed's programId. With flag 0 the children are left untouched. Any failure is printed and
	 * the model built so far is returned.
	 */
	public static ProgramModel updateAProgramByJsonNode(Context ctx,String programId,String url,JsonNode jsonNode,boolean isAll) {
		ProgramModel pm = new ProgramModel();
		try {
			int updateFlag = checkAProgramNeedUpdate(isAll, ctx, programId, url);
			if (updateFlag == 0)
				return pm;

			JsonNode jnProgramBody ;
			if (isAll && null != jsonNode) {
				jnProgramBody = jsonNode.get("body");
			}else {
				jnProgramBody = getUrlJsonNode(ctx,url);
			}
			pm = getAProgramByJsonNode(jnProgramBody, url);
			updateAProgram(ctx, pm, updateFlag);

			// interactives
			JsonNode jlist = jnProgramBody.get("interactivities");
			// A missing "interactivities" key yields null, which updateInteractives handles by
			// deleting and returning.
			updateInteractives(ctx, programId, jlist);

			// entries
			JsonNode jentries = jnProgramBody.get("entries");
			updateEntries(ctx, programId, jentries);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pm;
	}

	private static int checkAProgramNeedUpdate(boolean isAll, Context mContext,
			String programId, String url) {
		// isAll is ignored here, so the flag comes only from DbHelper: 0 skip, 1 update, 2 insert.
		return DbHelper.programNeedUpdate(mContext, programId, url);
	}
	private static int checkAPrizeNeedUpdate(boolean isAll, Context mContext,
			String prizeId, String url) {
		return DbHelper.prizeNeedUpdate(mContext, prizeId, url);
	}

	/**
	 * Every key read here must exist. A missing one makes get return null and throws to the
	 * caller's catch, so the prize is not stored.
	 */
	private static PrizeModel getAPrizeByJsonNode(JsonNode jnPrizeBody,
			String url) throws JSONException {
		PrizeModel pm = new PrizeModel();
		pm.setPrizeCacheUrl(url);
		// id
		String id = jnPrizeBody.get("id").getValueAsText();
		pm.setPrizeId(id);

		// prize name
		String prizeName = jnPrizeBody.get("title").getValueAsText();
		pm.setPrizeName(prizeName);

		// poster
		String prizePoster = jnPrizeBody.get("poster").getValueAsText();
		pm.setPrizePoster(prizePoster);

		// prize desc
		String prizeDesc = jnPrizeBody.get("detail").get("description")
				.getValueAsText();
		pm.setPrizeDesc(prizeDesc);

		// extentions
		JsonNode prizeExtentionJn = jnPrizeBody.get("detail").get("extentions");
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < prizeExtentionJn.size(); i++) {
			String title = prizeExtentionJn.get(i).get("title")
					.getValueAsText();
			String extentionUrl = prizeExtentionJn.get(i).get("url")
					.getValueAsText();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("title", title);
			jsonObject.put("url", extentionUrl);
			// The extensions are stored as one JSON string, for example [{"title":"a","url":"b"}].
			// An empty array gives "[]".
			jsonArray.put(i, jsonObject);
		}
		pm.setPrizeExtentionJson(jsonArray.toString());
		return pm;
	}

	private static ProgramModel getAProgramByJsonNode(JsonNode jnProgramBody,
			String url) {
		ProgramModel pm = new ProgramModel();
		
		
		String id = jnProgramBody.get("id").getValueAsText();
		// An empty id returns a blank model, and updateAProgram then stores nothing for it.
		if (null == id || id.equals("")) 
			return pm;
		
		
		pm.setProgramCacheUrl(url);
		pm.setProgramCacheUrlFull(url);
		// id
		pm.setProgramId(id);

		// tag_type
		String tagType = jnProgramBody.get("tag_type").getValueAsText();
		pm.setProgramTagType(tagType);

		// tag_code
		String tagCode = jnProgramBody.get("tag_code").getValueAsText();
		pm.setProgramTagCode(tagCode);
		// premiere_time
		String premiereTime = jnProgramBody.get("premiere_time")
				.getValueAsText();
		pm.setProgramPremiereTime(premiereTime);

		// updated_at
		long updatedAt = jnProgramBody.get("updated_at").getLongValue();
		pm.setProgramUpdatedAt(updatedAt);

		// campaign_title
		String campaignTitle = jnProgramBody.get("campaign_title")
				.getTextValue();
		// getTextValue returns null unless the node is a JSON string, while the getValueAsText
		// calls convert other scalar types to text.
		pm.setProgramCampaignTitle(campaignTitle);

		// title
		String title = jnProgramBody.get("title").getValueAsText();
		pm.setProgramName(title);
		// description_html_url
		String programDescHtmlUrl = jnProgramBody.get("detail")
				.get("description_html_url").getValueAsText();
		pm.setProgramDescHtmlUrl(programDescHtmlUrl);

		// press_poster
		String programPressPoster = jnProgramBody.get("press_poster")
				.getTextValue();
		pm.setProgramPressPoster(programPressPoster);

		// poster_thumb
		String programPosterThumb = jnProgramBody.get("poster_thumb")
				.getTextValue();
		pm.setProgramPosterThumb(programPosterThumb);

		// poster
		String programPoster = jnProgramBody.get("poster").getValueAsText();
		pm.setProgramPoster(programPoster);

		// channel_ids
		JsonNode jchannels = jnProgramBody.get("channel_ids");
		for (int i = 0; i < jchannels.size(); i++) {
			jchannels.get(i).getValueAsText();
		}
		
		// promote
		boolean promote = jnProgramBody.get("promote").getBooleanValue();
		pm.setPromote(promote);

		// program prize
		String programPrizeId = jnProgramBody.get("prize_id").getValueAsText();
		pm.setProgramPrizeId(programPrizeId);
		return pm;
	}

	/**
	 * Builds a new HTTP client per call, keyed by the device UUID. Returns null on any failure, so
	 * callers must expect null.
	 */
	public static JsonNode getUrlJsonNode(Context ctx,String url) {
		JsonNode jsonNode = null;
		InputStream reader = null;
		try {
			HttpApiCatchMiV http = new HttpApiCatchMiV(ctx, new DeviceUuidFactory(ctx).getDeviceUuid().toString());

			reader = http.getTxtDataReader(url);
			JsonParser jParser = getJParser(reader);
			jParser.nextToken();
			jsonNode = jParser.readValueAsTree();
			// The parser is closed before the stream; the finally block closes the stream again on
			// every path.
			jParser.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed on errors too, so the connection goes back to the pool.
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {
			}
		}
		return jsonNode;
	}

	
	/**
	 * Called once per stored program with its "interactivities" array. Each element goes through
	 * updateAInteractive, which also rebuilds that interactive's options.
	 */
	public static void updateInteractives(Context mContext,String programId, JsonNode jlist) {
		// A stored timestamp of 0 means the first fill, so nothing is deleted. Otherwise all of
		// the program's interactives are dropped and rebuilt, so ones removed from the feed
		// disappear. As with options and entries, a missing list leaves none.
		if (Preferences.getCacheTimeStamp() != 0)
			DbHelper.deleteInteractives(mContext,programId);
		if (jlist == null)
			return;
		for (int i = 0; i < jlist.size(); i++) {
			JsonNode jnInteractive = jlist.get(i);
			updateAInteractive(mContext, programId, jnInteractive);
		}
	}

	public static void updateAInteractive(Context mContext,
			String programId, JsonNode jnInteractive) {
		InteractiveModel im = new InteractiveModel();
		
		// Requires "id", "category", "title" and "body" with a "description". An empty id skips
		// the element before anything is written.
		String interactiveId = jnInteractive.get("id").getValueAsText();
		if (null == interactiveId || interactiveId.equals(""))
			return;
		
		// program_id
		im.setInteractiveProgramId(programId);

		// interactive_id
		im.setInteractiveId(interactiveId);

		String interactiveCategory = jnInteractive.get("category")
				.getValueAsText();
		im.setInteractiveCategory(interactiveCategory);

		// interactive_name
		String interactiveName = jnInteractive.get("title").getValueAsText();
		im.setInteractiveName(interactiveName);

		JsonNode jnInteractiveBody = jnInteractive.get("body");

		// interactive desc
		String interactiveDesc = jnInteractiveBody.get("description")
				.getValueAsText();
		// interactive option
		JsonNode jnOptions = jnInteractiveBody.get("options");

		im.setInteractiveDesc(interactiveDesc);

		// Records are matched by program id and interactive id, so a feed id that already exists
		// updates its row in place.
		if (DbHelper.isInteractiveExist(mContext, programId,
				im.getInteractiveId())) {
			DbHelper.updateInteractive(mContext, im);
			QGUtils.logd("CacheUpdateService", "update interactive:" + im.getInteractiveName());
		} else {
			DbHelper.insertInteractive(mContext, im);
			QGUtils.logd("CacheUpdateService", "insert interactive:" + im.getInteractiveName());
		}
		// Runs even when "options" is missing, so the stored options for this interactive are
		// still deleted (once a timestamp is stored) and none are added.
		updateInteractiveOption(mContext, interactiveId, jnOptions);
	}

	public static void updateInteractiveOption(Context mContext,
			String interactiveId, JsonNode jnOptions) {
		
		// Same rule as for interactives: deletion happens only once a non-zero timestamp has been
		// stored.
		if (Preferences.getCacheTimeStamp() != 0)
			DbHelper.deleteOptions(mContext, interactiveId);
		
		if(jnOptions == null || jnOptions.size() == 0)
			return;
		
		// One model instance is refilled for every option. All four fields are set again on each
		// pass before the store call.
		InteractiveOptionModel im = new InteractiveOptionModel();
		
		for (int i = 0; i < jnOptions.size(); i++) {
			// options without an id are skipped
			String optionId = jnOptions.get(i).get("id").getValueAsText();
			if(optionId == null || optionId.equals(""))
				continue;
			// interactive_id
			im.setOptionInteractiveId(interactiveId);
			
			// option_id
			im.setOptionId(optionId);
			
			// option_name
			String optionName = jnOptions.get(i).get("option").getValueAsText();
			im.setOptionName(optionName);
			
			// option_img
			String optionImg = jnOptions.get(i).get("image").getValueAsText();
			im.setOptionImg(optionImg);

			// Existence is checked by option id alone, not by interactive id.
			if (DbHelper.isOptionExist(mContext, im.getOptionId())) {
				DbHelper.updateInteractiveOption(mContext, im);
				QGUtils.logd("CacheUpdateService", "update option:" + im.getOptionName());
			} else {
				DbHelper.insertInteractiveOption(mContext, im);
				QGUtils.logd("CacheUpdateService", "insert option:" + im.getOptionName());
			}
		}
		
	}

	/**
	 * Entries carry no id in the feed. Each one is matched by program id and title, so a second
	 * entry with an already-stored title goes to the update path.
	 */
	public static void updateEntries(Context mContext,String programId,
			JsonNode jentries) {
		
		if (Preferences.getCacheTimeStamp() != 0)
			DbHelper.deleteProgramEntries(mContext,programId);
		if(jentries == null || jentries.size() == 0)
			return;

		for (int i = 0; i < jentries.size(); i++) {
			ProgramEntryModel pem = new ProgramEntryModel();

			// program_id
			pem.setProgramId(programId);

			JsonNode jnEntry = jentries.get(i);
			// entry_name
			String entryName = jnEntry.get("title").getValueAsText();
			pem.setEntryName(entryName);

			// description_html_url
			String entryDescriptionUrl = jnEntry.get("detail")
					.get("description_html_url").getValueAsText();
			pem.setEntryDescriptionUrl(entryDescriptionUrl);

			// poster_thumb
			String entryPosterThumb = jnEntry.get("poster_thumb")
					.getValueAsText();
			pem.setEntryPosterThumb(entryPosterThumb);

			// poster
			String entryPoster = jnEntry.get("poster").getValueAsText();
			pem.setEntryPoster(entryPoster);

			// updated_at
			long entryUpdatedAt = jnEntry.get("updated_at")
					.getLongValue();
			pem.setEntryUpdatedAt(entryUpdatedAt);

			if (DbHelper.isEntryExist(mContext, programId, pem.getEntryName())) {
				DbHelper.updateEntry(mContext, pem);
				QGUtils.logd("CacheUpdateService", "update entry:" + pem.getEntryName());
			} else {
				DbHelper.insertEntry(mContext, pem);
				QGUtils.logd("CacheUpdateService", "insert entry:" + pem.getEntryName());
			}
		}
		
	}
	
	
	/**
	 * Runs only in incremental mode. One trailing comma is removed, so "3,7," becomes "3,7", and
	 * an empty list is passed on as "". Failures are printed.
	 */
	public static void deletePrizes(boolean isAll,Context mContext,String validPrizes) {
		
		if (!isAll) {
			try {
				DbHelper.deleteAllPrizes(mContext,validPrizes.endsWith(",") ? validPrizes
						.substring(0, validPrizes.length() - 1) : validPrizes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same rule as deletePrizes, applied to program ids and DbHelper.deleteAllPrograms.
	 */
	public static void deletePrograms(boolean isAll,Context mContext,String validProgramIds) {
	
		if (!isAll) {
			try {
				DbHelper.deleteAllPrograms(mContext,validProgramIds.endsWith(",") ? validProgramIds
						.substring(0, validProgramIds.length() - 1) : validProgramIds);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * updateFlag:0  不用更新 , 1 更新 ,2 插入
	 */
	public static ProgramModel updateAProgram(Context ctx, ProgramModel pm , int updateFlag) {
		
		String programId = pm.getProgramId();
		// A blank id comes from getAProgramByJsonNode when the body had no id; such a model is
		// returned unsaved.
		if (null == programId || programId.equals("")) {
			return pm;
		}
		if (updateFlag == 0)
			return pm;

		if (updateFlag == 1) {
			DbHelper.updateProgram(ctx, programId, pm);
			QGUtils.logd("CacheUpdateService", "update program:" + pm.getProgramName());
		}else if (updateFlag == 2) {
			DbHelper.insertProgram(ctx, pm);
			QGUtils.logd("CacheUpdateService", "insert program:" + pm.getProgramName());
		}
		
		// The poster is prefetched only for promoted programs whose image is not already on disk,
		// and only after an update or insert.
		if(!ImageUtil.isPicExistsNew(ctx, pm.getProgramPoster())
				&& pm.isPromote()) {
			if (null == mImageLoader)
				mImageLoader = new AsyncImageLoader(ctx);
			mImageLoader.loadImage(pm.getProgramPoster(), null);
		}
		return pm;
	}

	/**
	 * Same trimming as deletePrograms but with no isAll check, so the delete call is always made.
	 */
	public static void deleteInvalidPrograms(Context mContext,String validProgramIds) {
		
		try {
			DbHelper.deleteAllPrograms(mContext,validProgramIds.endsWith(",") ? validProgramIds
					.substring(0, validProgramIds.length() - 1) : validProgramIds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
