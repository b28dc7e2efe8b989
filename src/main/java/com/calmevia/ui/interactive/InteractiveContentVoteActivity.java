/*
 * Shows one interactive item (its title, its description and a single-choice list of options read
 * from the local database) under a program title, and submits the user's answer. The intent's
 * extras drive the setup, both at creation and in onNewIntent: initInteractiveData fills the
 * fields, rebuilds the option rows, loads the prize for the program and picks the normal or the
 * close mode. Tapping a row records the option's id and name and swaps the check images inside the
 * adapter's row maps. The submit button requires a choice whenever options exist, then runs a
 * background task that registers the program, posts the answer by category, stores the server
 * result locally and opens the result page. A failure at any step comes back as a message that is
 * shown in a toast. SDK share responses are reported as toasts too.
 */
package com.calmevia.ui.interactive;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelvivio.common.utils.Utils;

import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.InteractiveModel;
import com.calmevia.entity.InteractiveOptionModel;
import com.calmevia.entity.PrizeModel;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveContentVoteActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IWXAPIEventHandler {

    /**
     * Tag for the server error that is logged when a submit is rejected.
     */
    private static final String LOG_TAG = "InteractiveContentActivity";

    /** 左边返回按钮 */
    private ImageView mLeftBtn;

    /**
     * Shows the program title built by InteractiveContentThirdActivity.getTitleTxt from
     * mProgramModel.
     */
    private TextView mProgramTitleTxt;

    /** 标题 */
    private TextView mContentTitleTxt;

    /** 内容简介 */
    private TextView mContentDescTxt;

    /** 提交 */
    private Button mSureBtn;

    /** 增值选项列表 */
    private ListView mInteractiveOptionLv;

    /** 进度条 */
    private ProgressBar mSubmitProgressView;

    /** 增值服务ID与标题 */
    private String mInteractiveId;

    /**
     * Taken from the model's name and shown in mContentTitleTxt.
     */
    private String mInteractiveContentTitle;

    /** 内容简介 */
    private String mInteractiveContentDesc;

    /**
     * Created again on every initData with the device UUID. The submit task uses it for both the
     * register call and the answer call.
     */
    private HttpApiCatchMiV mHttp;

    /** 当前互动 */
    private InteractiveModel mInteractiveModel;

    /**
     * Read from the "extra_program" extra and used only to build the title text.
     */
    private ProgramModel mProgramModel;

    /**
     * Indexes match the adapter's rows and the ListView positions, and onItemClick relies on that
     * to map a tapped position to an option.
     */
    private ArrayList<InteractiveOptionModel> mInteractiveOptionList = new ArrayList<InteractiveOptionModel>();

    /**
     * Filled by the submit task and handed to the result page as "extra_user_program".
     */
    private UserProgramModel mUserProgramModel = new UserProgramModel();

    /** 增值选项adapter */
    private SimpleAdapter mOptionAdapter;

    /** 选中哪一个选项 */
    private int mOptionItemPosition = 0;

    /** 选中的选项的id */
    private String mSelectedOptionId;

    /** 选中的选项的name */
    private String mSelectedOptionName;

    /**
     * Backing rows for mOptionAdapter. Each map holds an image resource id under "option_img" and
     * the option name under "option_txt".
     */
    private ArrayList<Map<String, Object>> mOptionList;

    /** 奖品的数据 */
    private PrizeModel mPrizeModel = new PrizeModel();

    /** 判断是点打开过来还是正常提交 */
    private boolean isClose = false;

    /**
     * The views must be bound before initData, because initInteractiveData writes text and
     * visibility into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interactive_content_vote);
        initViews();
        Intent mIntent = getIntent();
        initData(mIntent);
    }

    /**
     * setIntent makes later getIntent calls see the new extras. The whole interactive is then
     * reloaded into the same views.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        initData(intent);
    }

    /**
     * The analytics resume call pairs with the pause call in onPause. The shake view is attached
     * to the root layout on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ShakeManager.getInstance().initShakePhoneView(
                findViewById(R.id.interactive_content_vote), mContext);

    }

    /**
     * The activity itself listens for the back image, the submit button and the option rows.
     */
    private void initViews() {
        mLeftBtn = (ImageView) findViewById(R.id.left_btn);
        mLeftBtn.setOnClickListener(this);

        mProgramTitleTxt = (TextView) findViewById(R.id.title_center_label);

        mContentTitleTxt = (TextView) findViewById(R.id.interactive_content_title);

        mContentDescTxt = (TextView) findViewById(R.id.interactive_content_message);

        mSureBtn = (Button) findViewById(R.id.btn_interactive_content_sure);
        mSureBtn.setOnClickListener(this);

        mInteractiveOptionLv = (ListView) findViewById(R.id.interactive_content_option_lv);
        mInteractiveOptionLv.setOnItemClickListener(this);

        mSubmitProgressView = (ProgressBar) findViewById(R.id.pro_interactive_content_progress);

    }

    /**
     * Builds a fresh HTTP client for each intent before the interactive data is read.
     */
    private void initData(Intent mIntent) {

        mHttp = new HttpApiCatchMiV(mContext, new DeviceUuidFactory(this.getApplicationContext())
                .getDeviceUuid().toString());

        initInteractiveData(mIntent);
    }

    /**
     * Without the "extra_interactive" extra, only a toast is shown and every field keeps its
     * earlier value.
     */
    private void initInteractiveData(Intent mIntent) {

        // 拿到增值服务数据
        if (mIntent != null && mIntent.getExtras() != null
                && mIntent.getExtras().containsKey("extra_interactive")) {

            mInteractiveModel = (InteractiveModel) mIntent.getExtras().get(
                    "extra_interactive");

            // This id selects both the options in the database and the answer sent on submit.
            mInteractiveId = mInteractiveModel.getInteractiveId();

            mInteractiveContentTitle = mInteractiveModel.getInteractiveName();
            mInteractiveContentDesc = mInteractiveModel.getInteractiveDesc();
            mContentTitleTxt.setText(mInteractiveContentTitle);
            mContentDescTxt.setText(mInteractiveContentDesc);

            // Options come from the local database, not from the intent.
            mInteractiveOptionList = DbHelper.getOptionsByInteractiveId(mContext, mInteractiveId);
            // The rows are rebuilt unchecked, so no earlier choice or row carries over to this
            // interactive.
            mOptionItemPosition = 0;
            mSelectedOptionId = null;
            mSelectedOptionName = null;

            setOptionList();

            // Any value under this key is cast to ProgramModel.
            mProgramModel = (ProgramModel) mIntent.getExtras().get("extra_program");
            setTitleTxt();

            // The prize is looked up by the interactive's own program id, not by the program
            // extra. Its id is sent with every category of submit.
            mPrizeModel = DbHelper.getAPrizeByProgramId(mContext,
                    mInteractiveModel.getInteractiveProgramId());

            // The close mode needs the flag to be both present and true. In that mode the submit
            // button is hidden, and pressing it would only finish the page; otherwise it is shown.
            if (mIntent.getExtras().containsKey("extra_interactive_close_btn")
                    && mIntent.getExtras().getBoolean("extra_interactive_close_btn")) {
                mSureBtn.setText(getString(R.string.sure));
                mSureBtn.setVisibility(View.GONE);
                isClose = true;
            } else {
                mSureBtn.setText(getString(R.string.user_submit));
                mSureBtn.setVisibility(View.VISIBLE);
                isClose = false;
            }
        } else {
            ToastUtil.showToast(mContext, getString(R.string.toast_wrong_data));
        }

    }

    /**
     * Delegates the formatting to InteractiveContentThirdActivity so both pages show the same
     * title.
     */
    private void setTitleTxt() {
        mProgramTitleTxt.setText(InteractiveContentThirdActivity.getTitleTxt(mContext,
                mProgramModel));
    }

    /**
     * 设置增值服务的选项列表
     */
    private void setOptionList() {

        // With no options, the list and the separator image are hidden and the scroll view gets 35
        // px of bottom padding. Otherwise a new adapter over freshly built rows, all unchecked,
        // replaces the old one and the padding goes back to 0. For example, three options give
        // three rows.
        if (mInteractiveOptionList.size() == 0) {
            // 没有options的时候,没有disc和option之间的分隔条，没有option的listview
            mInteractiveOptionLv.setVisibility(View.GONE);
            ImageView img = (ImageView) findViewById(R.id.interactive_content_line);
            img.setVisibility(View.GONE);
            ScrollView mScrollView = (ScrollView) findViewById(R.id.interactive_content_message_scroll);
            mScrollView.setPadding(0, 0, 0, 35);
        } else {
            // "option_img" binds to the row's image view and "option_txt" to its text view. These
            // row maps are the same objects that ChangeRadioImg later changes.
            mOptionAdapter = new SimpleAdapter(this, getOptionsData(),
                    R.layout.interactive_content_options_item, new String[] { "option_img",
                            "option_txt" }, new int[] { R.id.interactive_content_options_item_img,
                            R.id.interactive_content_options_item_txt });
            mInteractiveOptionLv.setAdapter(mOptionAdapter);
            mInteractiveOptionLv.setVisibility(View.VISIBLE);
            ScrollView mScrollView = (ScrollView) findViewById(R.id.interactive_content_message_scroll);
            mScrollView.setPadding(0, 0, 0, 0);
        }

    }

    /**
     * Replaces mOptionList on each call, so rows never accumulate across interactives.
     */
    private ArrayList<Map<String, Object>> getOptionsData() {

        mOptionList = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < mInteractiveOptionList.size(); i++) {

            Map<String, Object> mItemOption = new HashMap<String, Object>();
            mItemOption.put("option_img", R.drawable.btn_content_options_item_check_bg);
            mItemOption.put("option_txt", mInteractiveOptionList.get(i).getOptionName());

            mOptionList.add(mItemOption);
        }

        return mOptionList;
    }

    /**
     * In close mode the submit button only finishes the page. The back image always finishes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_interactive_content_sure:
            if (isClose) {
                finish();
            } else {
                JumpToResultAct();
            }
            break;
        case R.id.left_btn:
            finish();
            break;
        }
    }

    /**
     * Only request code 4005 with RESULT_OK shows the sent toast. Any other code or result is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 4005:
            if (resultCode == Activity.RESULT_OK) {
                ToastUtil.showToast(mContext, R.string.send_sucess);
            }
            break;
        }
    }

    /**
     * Every request type falls to the default case and is ignored.
     */
    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
        default:
            break;
        }
    }

    /**
     * Maps the SDK's error code to a string resource. For example, a user cancel shows the
     * send_failed text, and any unlisted code shows errcode_unknown.
     */
    @Override
    public void onResp(BaseResp resp) {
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

    // 提交给服务器，关闭页面
    private final class SubmitAsyncTask extends AsyncTask<Void, Void, String> implements
            Update.UpdataCancelListener {

        /**
         * Set only when the category is "plain", "survey" or "prize_quiz".
         */
        private String mResultJson;

        /**
         * The progress bar is shown and submit is disabled so that the task cannot be started
         * twice while it runs.
         */
        @Override
        protected void onPreExecute() {

            try {
                mSubmitProgressView.setVisibility(View.VISIBLE);
                mSureBtn.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        /**
         * Required by Update.UpdataCancelListener and left with no action.
         */
        @Override
        public void onUpdateFinished() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs off the UI thread. It registers the program, submits the answer, then parses and
         * stores the result.
         */
        @Override
        protected String doInBackground(Void... params) {

            // Only a stored answer returns "". Any message keeps the user on this page with a
            // toast.
            try {
                // Without a network, the task stops before any request is made.
                if (!Utils.isNetWorkExist(mContext)) {
                    return getString(R.string.network_error_again);
                }
                // The answer is sent only after this registration call returns a successful
                // result.
                String resultJson = mHttp.registerProgram(mInteractiveModel
                        .getInteractiveProgramId());
                if (resultJson == null) {
                    return getString(R.string.network_error_again);
                }
                if (!JsonUtil.result(resultJson)) {
                    return getString(R.string.network_error_again);
                }
                // A "plain" submit sends no option. "survey" and "prize_quiz" send
                // mSelectedOptionId, which JumpToResultAct guarantees when options exist.
                if ("plain".equals(mInteractiveModel
                        .getInteractiveCategory())) {
                    mResultJson = mHttp.plainSubmit(mInteractiveModel.getInteractiveProgramId(),
                            mInteractiveModel.getInteractiveId(), mPrizeModel.getPrizeId());
                } else if ("survey"
                        .equals(mInteractiveModel.getInteractiveCategory())) {

                    mResultJson = mHttp.surveySubmit(mInteractiveModel.getInteractiveProgramId(),
                            mInteractiveModel.getInteractiveId(), mSelectedOptionId,
                            mPrizeModel.getPrizeId());

                } else if ("prize_quiz"
                        .equals(mInteractiveModel.getInteractiveCategory())) {

                    mResultJson = mHttp.prizeQuizSubmit(mInteractiveModel.getInteractiveProgramId(),
                            mInteractiveModel.getInteractiveId(), mSelectedOptionId,
                            mPrizeModel.getPrizeId());
                }

                // Statistics and the prize code are copied into the model only when the "data"
                // object contains them.
                if (JsonUtil.result(mResultJson)) {
                    JSONObject obj = new JSONObject(mResultJson);
                    JSONObject data = obj.optJSONObject("data");
                    JSONArray statisticResult = data.optJSONArray("interactivity_options_result");
                    if (statisticResult != null) {
                        mUserProgramModel.setStatisticResult(statisticResult.toString());
                    }

                    JSONObject prize = data.optJSONObject("prize_code");
                    if (prize != null) {
                        String prizeId = prize.optString("prize_id");
                        mUserProgramModel.setPrizeCode(prize.optString("code"));
                        mUserProgramModel.setPrizeId(prizeId);

                    }
                    // The user id comes from Preferences and the status is set to committed. The
                    // row is saved before "" signals success.
                    mUserProgramModel.setUserId(Preferences.getUserName());
                    mUserProgramModel.setProgramId(mInteractiveModel.getInteractiveProgramId());
                    mUserProgramModel.setInteractiveId(mInteractiveModel.getInteractiveId());
                    mUserProgramModel
                            .setInteractiveStatus(Constants.USER_INTERACTIVITY_STATUS_COMMIT);
                    // 获得中奖码保存到数据库
                    DbHelper.insertOrUpdateUserProgram(mContext, mUserProgramModel);
                    return "";
                } else {
                    // The server's error is logged, then control falls through to the generic
                    // message.
                    Log.e(LOG_TAG, JsonUtil.error(mResultJson));
                }

            } catch (ClassParseException e) {
                // Each caught error type is passed to HttpError.DialogReason with the context,
                // then control reaches the generic message below.
                HttpError.DialogReason(mContext, e);
            } catch (ClasssException e) {
                // The same handling applies to ClasssException.
                HttpError.DialogReason(mContext, e);
            } catch (IOException e) {
                // Covers failures of the network calls.
                HttpError.DialogReason(mContext, e);
            } catch (JSONException e) {
                // Covers a malformed response body while "data" is parsed.
                HttpError.DialogReason(mContext, e);
            }
            // A rejected submit or a caught exception keeps the user on this page with the toast.
            return getString(R.string.network_error_again);
        }

        /**
         * Runs on the UI thread. It restores the button and hides the progress bar before deciding
         * whether to stay on the page.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                mSureBtn.setEnabled(true);
                mSubmitProgressView.setVisibility(View.INVISIBLE);

                // 有错误信息时提示并留在本页
                if (!"".equals(result)) {
                    Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 跳转到结果页
            Intent it = new Intent(mContext, InteractiveContentThirdActivity.class);
            // The result page receives the stored user-program model, the interactive, and its id
            // as a string. This page then finishes, so back does not return to it.
            Bundle bl = new Bundle();
            bl.putSerializable("extra_user_program", mUserProgramModel);
            bl.putSerializable("extra_interactive", mInteractiveModel);
            bl.putString("extra_interactivity_id",
                    String.valueOf(mInteractiveModel.getInteractiveId()));
            it.putExtras(bl);
            startActivity(it);
            finish();
        }
    }

    /**
     * When options exist, a choice is required. A null name means none was tapped, because
     * initInteractiveData clears it. Without options the task starts at once.
     */
    private void JumpToResultAct() {

        if (mInteractiveOptionList.size() > 0) {
            if (mSelectedOptionName == null) {
                ToastUtil.showToast(mContext, getString(R.string.toast_no_option));
            } else {

                new SubmitAsyncTask().execute();
            }
        } else {

            new SubmitAsyncTask().execute();
        }

    }

    /**
     * For example, with row 2 checked, tapping row 0 resets row 2 to the unchecked image, marks
     * row 0 as checked and stores 0.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        mSelectedOptionId = mInteractiveOptionList.get(position).getOptionId();
        mSelectedOptionName = mInteractiveOptionList.get(position).getOptionName();

        ChangeRadioImg(mOptionItemPosition, false);
        ChangeRadioImg(position, true);
        mOptionItemPosition = position;
    }

    /**
     * SimpleAdapter.getItem returns the row map itself, so the change is visible once
     * notifyDataSetChanged redraws the list. The cast holds because getOptionsData builds every
     * row as a HashMap.
     */
    private void ChangeRadioImg(int selectedItem, boolean b) {

        HashMap<String, Object> map = (HashMap<String, Object>) mOptionAdapter.getItem(selectedItem);
        if (b) {
            map.put("option_img", R.drawable.btn_content_options_item_check_on);
        } else {
            map.put("option_img", R.drawable.btn_content_options_item_check_bg);
        }
        mOptionAdapter.notifyDataSetChanged();
    }

    /**
     * Pairs with the analytics resume call in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Back finishes the page. Every key, back included, returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        }
        return false;
    }
}
