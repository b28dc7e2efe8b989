/*
 * Reports whether any promoted program stored in the database is unread, returning true at the
 * first unread one. An empty list yields false.
 */
package com.calmevia.util;

import android.content.Context;

import com.calmevia.database.DbHelper;
import com.calmevia.entity.ProgramModel;

import java.util.List;

public class CheckUnReadProgramUtil {


	public static boolean checkUnReadProgram(Context mContext) {

		List<ProgramModel> mProgramList = DbHelper.getPromotePrograms(mContext);
		for (int i = 0; i < mProgramList.size(); i++) {
			if (!mProgramList.get(i).isProgramRead())
				return true;
		}
		return false;
	}
}
