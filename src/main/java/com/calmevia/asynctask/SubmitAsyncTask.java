/*
 * Submits a user's answer to an interactive program item and records it locally. doInBackground
 * first registers the program view, and stops with an error string if the network is absent or
 * registration fails. It then calls the submit endpoint that matches the item's category.
 * onPostExecute counts only a successful JSON answer as success. On success it copies the option
 * statistics and prize code from the data object and fills the user, program and detect-time
 * fields into the supplied UserProgramModel. It then saves the model through DbHelper, sends an
 * empty message 0 to the handler and refreshes the status bar. Error answers and exceptions leave
 * the database untouched.
 */
package com.calmevia.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import cn.pelvivio.common.utils.Utils;

import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.InteractiveModel;
import com.calmevia.entity.PrizeModel;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;
import com.calmevia.error.HttpError;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.ui.R;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.widget.Update;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitAsyncTask extends AsyncTask<Void, Void, String> implements Update.UpdataCancelListener {

	private ProgressDialog mProgressSubmitView;
	private Context mContext;
	private String mResultJson;
	private String mDetectedResultJson;
	private Handler mSubmitHandler;// 提交成功后通知的Handler
	private InteractiveModel mInteractiveModel;
	private PrizeModel mPrizeModel;
	/**
	 * Option id sent with survey and quiz submissions; plain submissions do not use it.
	 */
	private String mSelectedOptionId;
	// 用来插入数据库用的UserProgramModel
	private UserProgramModel mUserProgramModel;
	private HttpApiCatchMiV mHttp;

	public SubmitAsyncTask(Context mContext, InteractiveModel mInteractiveModel,
			PrizeModel mPrizeModel, String mSelectedOptionId,
			UserProgramModel mUserProgramModel, Handler mSubmitHandler) {
		super();
		this.mContext = mContext;
		this.mInteractiveModel = mInteractiveModel;
		this.mPrizeModel = mPrizeModel;
		this.mSelectedOptionId = mSelectedOptionId;
		this.mUserProgramModel = mUserProgramModel;
		this.mSubmitHandler = mSubmitHandler;
		// 初始化
		DeviceUuidFactory factory = new DeviceUuidFactory(mContext);
		String uuid = factory.getDeviceUuid().toString();
		mHttp = new HttpApiCatchMiV(mContext, uuid);
	}

	@Override
	protected void onPreExecute() {
		try{
			mProgressSubmitView = new ProgressDialog(mContext);
			mProgressSubmitView.setMessage(mContext.getString(R.string.doing));
			mProgressSubmitView.show();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// 如果网络不可用则返回错误提示
			if (!Utils.isNetWorkExist(mContext)) {
				// The returned text is not a server answer; in onPostExecute JsonUtil.result
				// decides on it, and anything but success, including an exception, ends without
				// saving.
				return mContext.getString(R.string.network_error_again);
			}
			//不管是什么交互，都需要先统计观看
			mDetectedResultJson = mHttp.registerProgram(mInteractiveModel.getInteractiveProgramId());
			if (mDetectedResultJson == null) {
				return mContext.getString(R.string.network_error_again);
			}

			if (!JsonUtil.result(mDetectedResultJson)) {
				return mContext.getString(R.string.network_error_again);
			}
			
			
			// 根据不同的交互类型向服务器提交不同的数据
			// prize_Id为空时传0
			String tempPrizeId = "0";// 默认传递为0
			// For example, a prize id of "" becomes "0" while "42" is sent as is; a null id also
			// passes this test and is sent as null.
			if (!"".equals(mPrizeModel.getPrizeId())) {
				tempPrizeId = mPrizeModel.getPrizeId();
			}
			// Any other category sends nothing, which leaves mResultJson null, so onPostExecute
			// ends without saving.
			if ("plain".equals(mInteractiveModel.getInteractiveCategory())) {
				// 普通插播
				mResultJson = mHttp.plainSubmit(
								mInteractiveModel.getInteractiveProgramId(),
								mInteractiveModel.getInteractiveId(),
								tempPrizeId);// prizeID
			} else if ("survey".equals(mInteractiveModel.getInteractiveCategory())) {
				// 调查
				mResultJson = mHttp.surveySubmit(
								mInteractiveModel.getInteractiveProgramId(),
								mInteractiveModel.getInteractiveId(),
								this.mSelectedOptionId,
								tempPrizeId);// prizeID
			} else if ("prize_quiz".equals(mInteractiveModel.getInteractiveCategory())) {
				// 问答
				mResultJson = mHttp.prizeQuizSubmit(
								mInteractiveModel.getInteractiveProgramId(),
								mInteractiveModel.getInteractiveId(),
								this.mSelectedOptionId,
								tempPrizeId);
			}
		} catch (ClassParseException e) {
			// Each failure shows a dialog and leaves mResultJson null, which onPostExecute treats
			// as a failed submit.
			HttpError.DialogReason(mContext, e);
		} catch (ClasssException e) {
			HttpError.DialogReason(mContext, e);
		} catch (IOException e) {
			HttpError.DialogReason(mContext, e);
		} catch (JSONException e) {
			HttpError.DialogReason(mContext, e);
		}

		return mResultJson;
	}

	@Override
	protected void onPostExecute(String result) {

		try{
			// 提交结束后，关闭进度条
			mProgressSubmitView.dismiss();
			// Stops on an empty, null or non-success answer; the dialog has already been dismissed
			// above, so it closes on these paths too.
			if ("".equals(result)
					|| result == null
					|| JsonUtil.result(result) == false) {
				// 提交失败时不做任何处理
				return;
			}
			
			// Parses the field rather than result; on success both hold the same text, because
			// doInBackground returns mResultJson.
			JSONObject rootObject = new JSONObject(mResultJson);
			// optJSONObject returns null when "data" is missing; the helpers below then throw, and
			// the catch prints the error, so nothing is saved.
			JSONObject dataObject = rootObject.optJSONObject("data");
			
			// 1.存储交互结果的统计情况
			setStatisticResult(dataObject);
			// 2.存储prizeId与prizeCode的关系
			setUserPrizeIdAndCode(dataObject);
			// 3.设置用户交互的基本信息
			setUserProgramModel(mDetectedResultJson);
			// 4.对于提交服务器成功后，将数据插入
			DbHelper.insertOrUpdateUserProgramNew1(mContext, mUserProgramModel);
			// 5.通知提交成功
			mSubmitHandler.sendEmptyMessage(0);
			// 刷新状态栏
			QGUtils.notifyStatusChanged(mContext);
			
		}catch(Exception e){
			// Any exception during the steps above stops the remaining ones, so the handler is not
			// notified.
			e.printStackTrace();
		}
		
	}

	/**
	 * Stores the options-result array as its JSON text; when the array is absent, the model keeps
	 * whatever statistic it already had.
	 */
	private  void setStatisticResult(JSONObject dataObject)
	{

		// 1.解析获取交互的统计结果
		
		String statisticResult = "";
		JSONArray statisticObjectArray = dataObject
				.optJSONArray("interactivity_options_result");
		if (statisticObjectArray != null) {
			statisticResult = statisticObjectArray.toString();
			mUserProgramModel.setStatisticResult(statisticResult);
		}
	}

	/**
	 * Copies prize_id and code only when a prize_code object is present; optString yields "" for a
	 * key missing inside it.
	 */
	private void setUserPrizeIdAndCode(JSONObject dataObject)
	{
		// 2.1.存储奖品ID与兑奖码到UserProgramModel中
		String prizeCode = null;
		String prizeId = null;
		JSONObject prizeObject = dataObject
				.optJSONObject("prize_code");
		if (prizeObject != null) {
			prizeId = prizeObject.optString("prize_id");
			prizeCode = prizeObject.optString("code");
			mUserProgramModel.setPrizeCode(prizeCode);
			mUserProgramModel.setPrizeId(prizeId);
		}
	}
	
	/**
	 * The caller passes the registration answer here (its data.timestamp is the detect time).
	 */
	private void setUserProgramModel(String mDetectedResultJson) throws JSONException
	{
		// The user id is the stored login user name, the same key checkIsNeedUpdateDetectTimeStamp
		// uses for its lookup.
		mUserProgramModel.setUserId(Preferences.getUserName());
		mUserProgramModel.setProgramId(mInteractiveModel.getInteractiveProgramId());
		mUserProgramModel.setInteractiveId(mInteractiveModel.getInteractiveId());
		mUserProgramModel.setInteractiveStatus(Constants.USER_INTERACTIVITY_STATUS_COMMIT);
		//如果之前没有存储下观看时间，这里才更新
		if(checkIsNeedUpdateDetectTimeStamp())
		{
			// The timestamp is taken from the registration answer, not from the submit answer.
			mUserProgramModel.setDetectedTime(JsonUtil.getDetectTimestamp(mDetectedResultJson));
		}
	}
	
	private boolean checkIsNeedUpdateDetectTimeStamp()
	{
		// Looks up the stored row for this program and user. A stored time of 0 returns true and
		// the new timestamp is written; any other value keeps the earlier detect time.
		long detectTime = DbHelper.getAUserProgramByProgramId(mContext,
				mInteractiveModel.getInteractiveProgramId(),Preferences.getUserName()).getDetectedTime();
		if(0 == detectTime)
		{
			return true;
		}
		return false;
	}
	/**
	 * Required by Update.UpdataCancelListener; it does nothing here.
	 */
	@Override
	public void onUpdateFinished() {
		
	}

}
