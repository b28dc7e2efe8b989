/*
 * Static access layer over the app's table classes, with no state of its own. Most methods pass
 * the Context and arguments straight to one of ChannelTable, ProgramTable, PrizeTable,
 * UserProgramTable, InteractiveTable, InteractiveOptionTable or ProgramEntryTable and return the
 * result unchanged. A few combine tables. The unregistered-program lookups load programs into an
 * insertion-ordered map and drop those the current user (from Preferences) already has rows for.
 * getUserPrograms joins the user's rows to program rows. The insertOrUpdate variants ask a
 * need-update method for an int code and then update, insert or do nothing.
 */
package com.calmevia.database;

import android.content.Context;

import com.calmevia.entity.ChannelModel;
import com.calmevia.entity.InteractiveModel;
import com.calmevia.entity.InteractiveOptionModel;
import com.calmevia.entity.PrizeModel;
import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.ui.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Declares no fields and only static methods, so callers use it without an instance.
 */
public class DbHelper {
    
    public static ArrayList<ChannelModel> getAllChannels(Context context){
        return ChannelTable.getAllRecords(context);
    }
    
    public static ChannelModel getAChannel(Context context,String channelId){
        return ChannelTable.getARecord(context, channelId);
    }
    
    public static ArrayList<ChannelModel> getPromoteChannels(Context context){
        return ChannelTable.getAllPromoteRecords(context);
    }
    
    /**
     * The id string is forwarded as is; which rows it keeps or removes is decided inside
     * ChannelTable.deleteAllRecord, and the same holds for the program and prize variants below.
     */
    public static boolean deleteAllChannels(Context context, String validChannelIds) {
		return  ChannelTable.deleteAllRecord(context,validChannelIds);
	}
    
    public static boolean deleteAllPrograms(Context context, String validProgramIds) {
		return  ProgramTable.deleteAllRecord(context,validProgramIds);
	}
    
    public static boolean deleteAllPrizes(Context context, String validPrizeIds) {
		return  PrizeTable.deleteAllRecord(context,validPrizeIds);
	}
    
    public static ArrayList<ProgramModel> getPromotePrograms(Context context){
        return ProgramTable.getAllPromoteRecords(context);
    }
    
    public static ArrayList<ProgramModel> getAllPrograms(Context context,String channelId){
        return ProgramTable.getAllRecordsByChannelId(context,channelId);
    }
    
    /**
     * Returns the channel's programs minus those the current user already has a user-program row
     * for. Example: channel programs A, B, C and user rows for B and X give [A, C]; removing X,
     * which is not in the map, is a no-op.
     */
    public static ArrayList<ProgramModel> getAllUnRegProgramsBy(Context context,String channelId){
    	
    	// The map's keys are matched against user-program program ids in the loop below, and its
    	// insertion order becomes the order of the returned list.
    	LinkedHashMap<String, ProgramModel> programHash = ProgramTable.getAllRecordsByChannelIdHash(context,channelId);
    	
    	// Only rows of the user name held in Preferences filter the list; other users' rows are
    	// ignored.
    	ArrayList<UserProgramModel> userProgramList = UserProgramTable.getRecordsByUserId(context, Preferences.getUserName());
    	for(UserProgramModel upm : userProgramList) {
    		programHash.remove(upm.getProgramId());
    	}
    	
    	// Copying the map's values keeps the LinkedHashMap iteration order, i.e. the order in
    	// which ProgramTable filled it.
    	ArrayList<ProgramModel> programList = new ArrayList<ProgramModel>(programHash.values());
    	return programList;
    }
    
    /**
     * Same filtering as getAllUnRegProgramsBy, but the candidate programs come from the id string
     * stored on the channel record rather than from a query by channel id. getChannelProgramIds is
     * called on the returned channel, so this relies on getAChannel finding it.
     */
    public static ArrayList<ProgramModel> getAllUnRegPrograms(Context context,String channelId){
    	ChannelModel cm = DbHelper.getAChannel(context, channelId);
    	String ids = cm.getChannelProgramIds();
    	
    	LinkedHashMap<String, ProgramModel> programHash = ProgramTable.getAllRecordsByProgramIds(context,ids);
    	
    	ArrayList<UserProgramModel> userProgramList = UserProgramTable.getRecordsByUserId(context, Preferences.getUserName());
    	for(UserProgramModel upm : userProgramList) {
    		programHash.remove(upm.getProgramId());
    	}
    	
    	ArrayList<ProgramModel> programList = new ArrayList<ProgramModel>(programHash.values());
    	return programList;
    }
    
    public static int getUnReadPrograms(Context context){
        return ProgramTable.getUnReadCount(context);
    }
    
    /**
     * Overload keyed by program id: returns the channels linked to that program, not all channels.
     */
    public static ArrayList<ChannelModel> getAllChannels(Context context,String programId){
        return ChannelTable.getAllRecordsByProgramId(context,programId);
    }
    
    public static ProgramModel getAProgram(Context context,String programId){
        return ProgramTable.getARecord(context, programId);
    }
    
    public static ProgramModel getAProgramByTagCodeAndTagType(Context context, String tagCode, String tagType) {
		return ProgramTable.getARecordByTagCodeAndTagType(context, tagCode, tagType);
	}
    
    public static boolean getIsShowNewProgram(Context context){
        return ProgramTable.isShowNewProgram(context);
    }
    
    public static ArrayList<InteractiveModel> getInteractivesByProgramId(Context context,String programId){
        return InteractiveTable.getInteractiveByProgramId(context,programId);
    }
    
    public static ArrayList<InteractiveOptionModel> getOptionsByInteractiveId(Context context,String interactiveId){
        return InteractiveOptionTable.getOptionsByInteractiveId(context,interactiveId);
    }
    
    public static PrizeModel getLastPrize(Context context){
        return PrizeTable.getLastRecord(context);
    }
    
    /**
     * Two lookups: the program by id, then the prize by that program's prize id. The prize is
     * reached only through the loaded ProgramModel.
     */
    public static PrizeModel getAPrizeByProgramId(Context context,String programId){
        ProgramModel pm = getAProgram(context,programId);
        return PrizeTable.getARecord(context, pm.getProgramPrizeId());
    }
    
    public static PrizeModel getAPrize(Context context, String prizeId) {
		return PrizeTable.getARecord(context, prizeId);
	}
    
    /**
     * Dispatches on the code from needUserProgramUpdate. 0 leaves storage untouched, 1 rewrites
     * the row through updateARecord, and 2 inserts a new row; any other code also does nothing.
     */
    public static void insertOrUpdateUserProgram(Context context,UserProgramModel userProgramModel){
        int flag = needUserProgramUpdate(context,userProgramModel);
        if(flag == 0){
            return;
        }else if(flag == 1){
            updateUserProgram(context,userProgramModel);
        }else if(flag == 2){
            insertUserProgram(context,userProgramModel);
        }
    }
    
    /**
     * Same dispatch as insertOrUpdateUserProgram, but the code comes from needUpdateNew, which
     * ignores the interactive id. Code 1 writes through updateARecordNew instead of updateARecord.
     */
    public static void insertOrUpdateUserProgramNew(Context context, UserProgramModel userProgramModel) {
		int flag = needUserProgramUpdateNew(context, userProgramModel);

		switch (flag) {
		case 0:
			return;
		case 1:
			UserProgramTable.updateARecordNew(context, userProgramModel);
			break;
		case 2:
			DbHelper.insertUserProgram(context, userProgramModel);
			break;
		}
	}
    
    /**
     * Uses needPushUpdate to choose the code; the update and insert paths are the same as in
     * insertOrUpdateUserProgramNew.
     */
    public static void insertOrUpdateUserPushProgram(Context context, UserProgramModel userProgramModel) {
		int flag = needPushUserProgramUpdate(context, userProgramModel);
		
		switch (flag) {
		case 0:
			return;
		case 1:
			UserProgramTable.updateARecordNew(context, userProgramModel);
			break;
		case 2:
			DbHelper.insertUserProgram(context, userProgramModel);
			break;
		}
	}
    
    /**
     * Here code 0 performs updateARecordNew and code 2 inserts. Code 1 matches no case, so it does
     * nothing.
     */
    public static void insertOrUpdateUserProgramNew1(Context context, UserProgramModel userProgramModel){
        int flag = needUserProgramUpdateNew(context,userProgramModel);
        switch (flag) {
        case 0:
            UserProgramTable.updateARecordNew(context,userProgramModel);
            break;
        case 2:
            DbHelper.insertUserProgram(context, userProgramModel);
            break;
        }
    }
    
    /**
     * Insert-only path: an existing match skips the insert and nothing is ever updated.
     */
    public static void insertAUserProgram(Context context,UserProgramModel userProgramModel){
    	
    	// The first check is by program id and user.
    	boolean flag = UserProgramTable.needInsert(context, userProgramModel.getProgramId(), userProgramModel.getUserId());
    	
    	// A non-empty tag code replaces that result with a check on tag code, tag type and user.
    	// Because "".equals(null) is false, a null tag code also takes the tag path; only an exact
    	// empty string keeps the program-id check.
    	if(!"".equals(userProgramModel.getTagCode())) {
    		flag = UserProgramTable.needInsertForNoProgramId(context, userProgramModel.getTagCode(), 
    				userProgramModel.getTagType(), userProgramModel.getUserId());
    	}
    	
        if(flag){
            DbHelper.insertUserProgram(context, userProgramModel);
        }
    }
    
   public static ArrayList<UserProgramModel> getUnknownTagCodeUserPrograms(Context context,String userName){
	   return UserProgramTable.getUnknownTagCodeUserPrograms(context, userName);
   }

    //return programModels
    public static ArrayList<ProgramModel> getUserPrograms(Context context,String userName){
        // Builds one ProgramModel per program id the user has rows for, plus one placeholder per
        // tag-only row. The placeholder carries the user row id and detection time for display.
        ArrayList<ProgramModel> programModels = new ArrayList<ProgramModel>();
        ArrayList<UserProgramModel> userProgramModels = new ArrayList<UserProgramModel>();
        ArrayList<String> programIds = new ArrayList<String>();
        
        // Rows from getRecordsByUserIdAwards come first and the others are appended, which matters
        // for the de-duplication below. The empty list created above is discarded here.
        userProgramModels = UserProgramTable.getRecordsByUserIdAwards(context, userName);
        userProgramModels.addAll(UserProgramTable.getRecordsByUserIdNoAwards(context, userName));
        
        for(UserProgramModel upm:userProgramModels){
        	
        	// A row with no program id but both tag code and tag type set gets a synthetic
        	// ProgramModel titled with the localized unknown-signal strings. These rows are not
        	// de-duplicated, so each one yields its own entry.
        	if("".equals(upm.getProgramId()) && !"".equals(upm.getTagCode()) && !"".equals(upm.getTagType())) {
        		ProgramModel pm = new ProgramModel();
        		pm.setProgramUserRowId(upm.getId());
        		pm.setDetectTimeStamp(upm.getDetectedTime());
        		pm.setProgramTagCode(upm.getTagCode());
        		pm.setProgramTagType(upm.getTagType());
        		pm.setProgramName(context.getString(R.string.signal_unknown_title_txt));
        		pm.setProgramCampaignTitle(context.getString(R.string.signal_unknown_campaign_title_txt));
        		programModels.add(pm);
        	} else {
        		// Each program id is resolved once: the first row seen for it (award rows before
        		// the rest) supplies the row id and detect time, and later rows with that id are
        		// skipped.
        		if(!programIds.contains(upm.getProgramId())){
              	  ProgramModel pm = DbHelper.getAProgram(context, upm.getProgramId());
              	  // The id is recorded before the found check, so a program that is missing from
              	  // ProgramTable is not looked up again for later rows.
              	  programIds.add(upm.getProgramId());
              	  // A program with a null or empty id is treated as not found and left out.
              	  // Example: rows [award P1, plain P1, plain P2] where P2 is missing give [P1]
              	  // carrying the award row's id and time.
              	  if(pm.getProgramId() != null && !"".equals(pm.getProgramId())){
              		  pm.setProgramUserRowId(upm.getId());
              		  pm.setDetectTimeStamp(upm.getDetectedTime());
              		  programModels.add(pm);
              	  }
              }
        	}
        	
        }
        return programModels;
    }

    public static ArrayList<UserProgramModel> getUserProgramsByUserName(Context context,String userName){
        return UserProgramTable.getRecordsByUserId(context, userName);
    }

    /**
     * Both award queries use the user name from Preferences instead of a parameter.
     */
    public static int getAwardCount(Context context){
        return UserProgramTable.getAwardCount(context, Preferences.getUserName());
    }

    public static boolean getIsShowNewAward(Context context){
        return UserProgramTable.isShowNewAward(context, Preferences.getUserName());
    }

    public static UserProgramModel getAUserProgram(Context context,String interactiveId,String userName){
        return UserProgramTable.getARecordByInteractiveId(context, interactiveId, userName);
    }

    public static UserProgramModel getAUserProgramByProgramId(Context context,String programId,String userName){
        return UserProgramTable.getARecordByProgramId(context, programId, userName);
    }

    /**
     * The int code comes straight from ChannelTable.needUpdate; programNeedUpdate and
     * prizeNeedUpdate below follow the same pattern for their tables.
     */
    public static int channelNeedUpdate(Context context, String channelId, String cacheUrl) {
        return ChannelTable.needUpdate(context, channelId, cacheUrl);
    }

    public static boolean updateChannel(Context context, String channelId, ChannelModel channelModel) {
        return ChannelTable.updateRecord(context, channelId, channelModel);
    }

    public static long insertChannel(Context context, ChannelModel channelModels) {
        return ChannelTable.insertRecord(context, channelModels);

    }

    public static long insertUserProgram(Context context,UserProgramModel userProgramModel){
        return UserProgramTable.insertRecord(context, userProgramModel);
    }

    public static boolean updateUserProgram(Context context,UserProgramModel userProgramModel){
        return UserProgramTable.updateARecord(context, userProgramModel);
    }

    public static boolean updateTimestamp(Context context,String programId,String userName,int timestamp){
        return UserProgramTable.updateTimestamp(context, programId, userName, timestamp);
    }

    /**
     * Passes the program id together with the tag code and type. In getUserPrograms, rows without
     * a program id but with a tag are listed as unknown signals.
     */
    public static boolean updateProgramId(Context context,String programId, String tagCode, String tagType){
        return UserProgramTable.updateProgramId(context, programId, tagCode, tagType);
    }

    public static boolean updateAUserInteractiveStatus(Context context,UserProgramModel userProgramModel){
    	return UserProgramTable.updateAUserInteractiveStatus(context, userProgramModel);
    }

    /**
     * Only program id, interactive id, interactive status and user id reach the decision; other
     * fields of the model cannot change the code.
     */
    public static int needUserProgramUpdate(Context context,UserProgramModel userProgramModel){
        return UserProgramTable.needUpdate(context, userProgramModel.getProgramId(), userProgramModel.getInteractiveId(), userProgramModel.getInteractiveStatus(), userProgramModel.getUserId());
    }

    /**
     * Same as needUserProgramUpdate without the interactive id.
     */
    public static int needUserProgramUpdateNew(Context context,UserProgramModel userProgramModel){
        return UserProgramTable.needUpdateNew(context, userProgramModel.getProgramId(), userProgramModel.getInteractiveStatus(), userProgramModel.getUserId());
    }

    public static int needPushUserProgramUpdate(Context context, UserProgramModel userProgramModel){
    	return UserProgramTable.needPushUpdate(context, userProgramModel.getProgramId(), userProgramModel.getInteractiveStatus(), userProgramModel.getUserId());
    }
    
    /**
     * Overloads delete user-program rows either by program id or by the tag code and type pair.
     */
    public static boolean deleteAUserProgram(Context context, String programId){
    	return UserProgramTable.deleteRecordsByProgramId(context, programId);
    }
    
    public static boolean deleteAUserProgram(Context context, String tagCode, String tagType){
    	return UserProgramTable.deleteRecordsByTagCodeAndType(context, tagCode, tagType);
    }
    
    public static boolean deleteAllUserPrograms(Context context) {
    	return UserProgramTable.deleteAllRecords(context);
    }

    public static int programNeedUpdate(Context context, String programId, String cacheUrl){
        return ProgramTable.needUpdate(context, programId, cacheUrl);
    }

    public static boolean updateProgram(Context context, String programId, ProgramModel programModel){
        return ProgramTable.updateRecord(context, programId, programModel);
    }

    public static long insertProgram(Context context, ProgramModel programModel){
        return ProgramTable.insertRecord(context, programModel);
    }

    /**
     * tableName must equal "channel", "program" or "prize" exactly (case-sensitive). Any other
     * value, including null, returns false without querying, and only the named table is
     * consulted.
     */
    public static boolean isImageNeedUpdate(Context context, String tableName, String url){
        if("channel".equals(tableName) && ChannelTable.isImageNeedUpdate(context,url)){
            return true;
        }else if("program".equals(tableName) && ProgramTable.isImageNeedUpdate(context,url)){
            return true;
        }else if("prize".equals(tableName) && PrizeTable.isImageNeedUpdate(context,url)){
            return true;
        }else{
            return false;
        }
    }

    public static boolean updateInteractive(Context context, InteractiveModel interactiveModel){
        return InteractiveTable.updateRecord(context, interactiveModel);
    }

    public static boolean insertInteractive(Context context, InteractiveModel interactiveModel){
        return InteractiveTable.insertRecord(context, interactiveModel);
    }

    /**
     * Removes interactive rows only. Their options live in InteractiveOptionTable keyed by
     * interactive id and are removed separately through deleteOptions.
     */
    public static boolean deleteInteractives(Context context,String programId){
        return InteractiveTable.deleteAllRecord(context, programId);
    }

    public static boolean deleteOptions(Context context,String interactiveId){
        return InteractiveOptionTable.deleteAllRecord(context, interactiveId);
    }

    public static boolean insertInteractiveOption(Context context,InteractiveOptionModel interactiveOptionModel){
        return InteractiveOptionTable.insertRecord(context, interactiveOptionModel);
    }

    public static boolean updateInteractiveOption(Context context,InteractiveOptionModel interactiveOptionModel){
        return InteractiveOptionTable.updateRecord(context, interactiveOptionModel);
    }

    public static boolean insertPrize(Context context, PrizeModel prizeModel){
        return PrizeTable.insertRecord(context, prizeModel);
    }

    public static boolean updatePrize(Context context,String prizeId, PrizeModel prizeModel){
        return PrizeTable.updateRecord(context, prizeId, prizeModel);
    }
    
    public static int prizeNeedUpdate(Context context, String prizeId, String cacheUrl){
        return PrizeTable.needUpdate(context, prizeId, cacheUrl);
    }
    
    public static boolean deletePrize(Context context){
        return PrizeTable.deleteRecord(context);
    }
    
    public static boolean isEntryExist(Context context, String id, String entryName){
		return ProgramEntryTable.isExist(context, id, entryName);
	}
    
    /**
     * The id argument fills InteractiveTable.isExist's programId parameter, so the match is on
     * program id and interactive id together.
     */
    public static boolean isInteractiveExist(Context context, String id, String interactiveId){
		return InteractiveTable.isExist(context, id, interactiveId);
	}
    
    public static boolean isOptionExist(Context context, String optionId){
    	return InteractiveOptionTable.isExist(context, optionId);
    }
    
    public static ArrayList<ProgramEntryModel> getEntriesByProgramId(Context context, String programId){
		return ProgramEntryTable.getAllRecordsByProgramId(context, programId);
	}
    
    public static boolean updateEntry(Context context, ProgramEntryModel programEntryModel){
		return ProgramEntryTable.updateRecord(context, programEntryModel);
	}
    
    public static boolean insertEntry(Context context, ProgramEntryModel programEntryModel){
		return ProgramEntryTable.insertRecord(context, programEntryModel);
	}
    
    /**
     * The id is forwarded to ProgramEntryTable.deleteAllRecord unchanged.
     */
    public static boolean deleteProgramEntries(Context context, String id){
		return ProgramEntryTable.deleteAllRecord(context, id);
	}
}
