/*
 * Shows the vote counts for an interactive item the user has already voted on. Each time an intent
 * arrives, it reads the interactive and program models from the extras, loads the item's options
 * and the user's saved record from the local database, and copies the cached counts onto the
 * options before binding them to the list. An UpdateAsyncTask then asks the server for fresh
 * results, stores them in the same record and database, and on the UI thread reapplies the counts
 * and refreshes the adapter. The option map, the user record and the adapter are shared by both
 * passes, so all three must be set before the task starts.
 */
package com.calmevia.ui.interactive;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelvivio.common.utils.Utils;

import com.calmevia.adapter.InteractiveVoteResultAdapter;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.InteractiveModel;
import com.calmevia.entity.InteractiveOptionModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;
import com.calmevia.error.HttpError;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.ToastUtil;
import com.calmevia.widget.Update;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本界面显示用户已经提交过的投票的结果
 * */
public class InteractiveContentVoteResultActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {

	private static final String LOG_TAG = "InteractiveContentVoteResultActivity";
	private String mInteractiveContentTitle;
	private String mInteractiveContentDesc;
	private TextView mContentTitleTxt;
	private TextView mContentDescTxt;
	private TextView mProgramTitleTxt;
	private Button mSureBtn;
	private ListView mVoteResultLv;
	private InteractiveVoteResultAdapter mVoteResultAdapter;
	/**
	 * Options loaded from the database for the current item; the adapter shows these same objects,
	 * so a count set on one appears after notifyDataSetChanged.
	 */
	private ArrayList<InteractiveOptionModel> mInteractiveOptionList = new ArrayList<InteractiveOptionModel>();
	/**
	 * Option id to option object, pointing at the list's own objects, so setOptionValue can update
	 * a list entry by the id found in the statistic JSON.
	 */
	private HashMap<String, InteractiveOptionModel> mInteractiveOptionMap = new HashMap<String, InteractiveOptionModel>();
	private ImageView mLeftBtn;
	private ProgramModel mProgramModel;
	private InteractiveModel mInteractiveModel;
	/**
	 * The user's record for this item; its statistic JSON is the cache that setOptionValue reads
	 * and the background task overwrites and saves.
	 */
	private UserProgramModel mUserProgramModel = new UserProgramModel();
	private ProgressBar mSubmitProgressView;
	private HttpApiCatchMiV mHttp;
	/**
	 * True in read-only mode; only then does a click on the confirm button finish the screen,
	 * otherwise the click does nothing.
	 */
	private boolean isClose = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_content_vote_result);
		initViews();
		Intent mIntent = getIntent();
		initData(mIntent);
	}

	/**
	 * 用新传入的互动数据刷新界面
	 * */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initData(intent);
	}

	private void initViews() {
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mLeftBtn.setOnClickListener(this);
		mProgramTitleTxt = (TextView) findViewById(R.id.title_center_label);
		mContentTitleTxt = (TextView) findViewById(R.id.interactive_content_title);
		mContentDescTxt = (TextView) findViewById(R.id.interactive_content_message);
		mSureBtn = (Button) findViewById(R.id.btn_interactive_content_sure);
		mSureBtn.setOnClickListener(this);
		mVoteResultLv = (ListView) findViewById(R.id.interactive_content_vote_result_lv);
		mSubmitProgressView = (ProgressBar) findViewById(R.id.pro_interactive_content_progress);

	}

	private void initData(Intent mIntent) {
		// The HTTP client is built before initInteractiveData because that method starts the task
		// whose background step uses it.
		mHttp = new HttpApiCatchMiV(mContext, new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString());
		initInteractiveData(mIntent);
	}

	private void initInteractiveData(Intent mIntent) {
		// Without the interactive extra, only a toast is shown; the screen stays open with empty
		// views and no fetch is started.
		if (mIntent != null && mIntent.getExtras() != null && mIntent.getExtras().containsKey("extra_interactive")) {
			mInteractiveModel = (InteractiveModel) mIntent.getExtras().get("extra_interactive");
			mInteractiveContentTitle = mInteractiveModel.getInteractiveName();
			mInteractiveContentDesc = mInteractiveModel.getInteractiveDesc();
			mContentTitleTxt.setText(mInteractiveContentTitle);
			mContentDescTxt.setText(mInteractiveContentDesc);
			
			mProgramModel = (ProgramModel) mIntent.getExtras().get("extra_program");
			setTitleTxt();
			//首先读取数据库保存的数值 如果没有网络 则直接使用保存的数值
			mUserProgramModel = DbHelper.getAUserProgram(mContext, mInteractiveModel.getInteractiveId(), Preferences.getUserName());
			mInteractiveOptionList = DbHelper.getOptionsByInteractiveId(mContext, mInteractiveModel.getInteractiveId());
			// Filling the map must come before setOptionValue, which looks options up only through
			// it.
			for (InteractiveOptionModel iom : mInteractiveOptionList) {
				mInteractiveOptionMap.put(iom.getOptionId(), iom);
			}
			setOptionValue();
			mVoteResultAdapter = new InteractiveVoteResultAdapter(mContext, mInteractiveOptionList);
			mVoteResultLv.setAdapter(mVoteResultAdapter);
			
			// The flag is read only when the key is present; an absent key leaves the screen in
			// submit mode with the button visible.
			if (mIntent.getExtras().containsKey("extra_interactive_close_btn") && mIntent.getExtras().getBoolean("extra_interactive_close_btn")) {
				//只能查看
				mSureBtn.setText(getString(R.string.sure));
				mSureBtn.setVisibility(View.GONE);
				isClose = true;
			} else {
				mSureBtn.setText(getString(R.string.user_submit));
				isClose = false;
			}
			//异步从网络获取投票结果
			new UpdateAsyncTask().execute();
		} else {
			ToastUtil.showToast(mContext, getString(R.string.toast_wrong_data));
		}
	}

	private void setTitleTxt() {
		// The title text comes from a static helper in InteractiveContentThirdActivity, built from
		// the program model.
		mProgramTitleTxt.setText(InteractiveContentThirdActivity.getTitleTxt(mContext, mProgramModel));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_interactive_content_sure:
			if (isClose) {
				finish();
			}
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only request code 4005 with RESULT_OK gives a toast; every other code or result is
		// ignored.
		case 4005:
			if (resultCode == RESULT_OK) {
				ToastUtil.showToast(mContext, R.string.send_sucess);
			}
			break;
		}
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {

		default:
			break;
		}

	}

	@Override
	public void onResp(BaseResp resp) {
		// Maps the share callback's error code to a message resource; for example, ERR_USER_CANCEL
		// shows send_failed, and any code not listed shows errcode_unknown.
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.send_sucess;
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.send_failed;
			break;

		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;

		default:
			result = R.string.errcode_unknown;
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	/**
	 * Applies the statistic JSON, an array of objects with "option_id" and "sum", to the options.
	 * For example, [{"option_id":"7","sum":12}] sets 12 on option 7. Ids not in the map are
	 * skipped and a missing sum gives 0. On a parse error, the counts set before the bad entry
	 * stay. A null or empty string changes nothing.
	 */
	private void setOptionValue() {
		String voteResult = mUserProgramModel.getStatisticResult();
		if (voteResult != null && !"".equals(voteResult)) {
			try {
				JSONArray array = new JSONArray(voteResult);
				for (int i = 0; i < array.length(); i++) {
					JSONObject iomJson = array.getJSONObject(i);
					InteractiveOptionModel iom = mInteractiveOptionMap.get(iomJson.optString("option_id"));
					if (iom != null) {
						iom.setOptionSelectedNum(iomJson.optInt("sum"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the latest results off the UI thread. doInBackground returns a message to toast, or
	 * an empty string when there is none, and onPostExecute redraws from the shared user record.
	 */
	private final class UpdateAsyncTask extends AsyncTask<Void, Void, String> implements Update.UpdataCancelListener {

		@Override
		protected void onPreExecute() {
			try {
				// The progress bar is shown here, before the background step runs, and hidden
				// again in onPostExecute.
				mSubmitProgressView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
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
				// With no network, the task returns the message at once and leaves the record and
				// database as they were.
				if (!Utils.isNetWorkExist(mContext)) {
					return getString(R.string.network_error_again);
				}
				String resultJson = mHttp.getVoteResult(mInteractiveModel.getInteractiveId());
				// JsonUtil.result decides success; on failure only the error text is logged and
				// the cached counts remain.
				if (JsonUtil.result(resultJson)) {
					JSONArray array = new JSONObject(resultJson).optJSONObject("data").optJSONArray("interactivity_options_result");
					if (array != null) {//该投票没有选项或者没有数据时为空
						mUserProgramModel.setStatisticResult(array.toString());
					}
					// The record is saved even when the array is missing, so its earlier statistic
					// is written back unchanged.
					DbHelper.insertOrUpdateUserProgram(mContext, mUserProgramModel);
				} else {
					Log.e(LOG_TAG, JsonUtil.error(resultJson));
				}
			} catch (ClassParseException e) {
				// Each exception is passed to HttpError.DialogReason, and the method then returns
				// an empty string, so no toast follows.
				HttpError.DialogReason(mContext, e);
			} catch (ClasssException e) {
				HttpError.DialogReason(mContext, e);
			} catch (IOException e) {
				HttpError.DialogReason(mContext, e);
			} catch (JSONException e) {
				HttpError.DialogReason(mContext, e);
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				mSubmitProgressView.setVisibility(View.GONE);
			} catch (Exception e) {
			}
			// After a successful fetch the record holds the server's counts; otherwise it still
			// holds the cached ones, so the list always shows the newest data available.
			setOptionValue();
			mVoteResultAdapter.notifyDataSetChanged();
			// 没有网络时提示，列表保留数据库中的数值
			if (!"".equals(result)) {
				Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onUpdateFinished() {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The shake handling is set up again on each resume, using this screen's root view.
		ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.interactive_content_vote_result), mContext);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; every key returns false, so no event is marked as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
