/*
 * Shows one program's interactive (a set of options the user picks from and submits), the
 * program's submitted entries, and its poster, all read from the local database through DbHelper.
 * Both onCreate and onNewIntent go through initData. If the stored program is stale, a background
 * thread refreshes it, and a handler then relaunches this activity with the fresh program.
 * Otherwise the page is built from shared fields: mProgram, the first interactive, the user's
 * participation record, the prize and the option list. An option pick arrives as a handler message
 * and fills the selected-option fields, which the sure button sends through SubmitAsyncTask. A
 * CHANGE_INTERACTIVE_STATUS message on that handler hides the options and opens the third content
 * screen.
 */
package com.calmevia.ui.interactive;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calmevia.adapter.EntriesGridAdapter;
import com.calmevia.adapter.InteractiveListAdapter;
import com.calmevia.adapter.InteractiveOptionGridAdapter;
import com.calmevia.asynctask.CacheUpdateReaderAsyntask;
import com.calmevia.asynctask.SubmitAsyncTask;
import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.InteractiveModel;
import com.calmevia.entity.InteractiveOptionModel;
import com.calmevia.entity.PrizeModel;
import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.ImageLoader;
import com.calmevia.util.InteractiveListIntentFactory;
import com.calmevia.util.InteractiveOptionGVBuilder;
import com.calmevia.util.InteractiveOptionListBuilder;
import com.calmevia.util.ProgramEntryUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.ToastUtil;
import com.calmevia.widget.ImgLoadView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Handles clicks on the back button, the poster and the sure button, and item clicks on both the
 * interactive list and the entries grid.
 */
public class InteractiveListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String LOG_TAG = InteractiveListActivity.class.getSimpleName() ;
	/*
	 * 互动内容集合
	 */
	private ListView mInteractivelistView;// 互动集合列表
	private GridView mInteractiveOptionsGrid;// 互动选项列表
	private ListView mInteractiveOptionListView;// 互动选项list展示
	private ImageView mleftBtn;// 返回首页按钮
	private ImageView mEntryGvLineImg;// 选项和投稿gridview之间的分割线
	private GridView mEntriesGv;// 投稿集合列表
	private TextView mCampaignTitleTxt;// 活动名称
	private TextView mInteractiveDescTxt;// 互动的描述内容
	private TextView mProgramNameView;// 节目名称
	private ProgressDialog mProgressSubmitView;// 数据提交进度dialog
	private InteractiveOptionGridAdapter mOptionGridAdapter;// 互动选项gridview的adapter
	private SimpleAdapter mOptionAdapter;// 互动选项Listview的adapter
	private InteractiveListAdapter mInteractiveAdapter;// 互动Listview的adapter
	private EntriesGridAdapter mEntriesGridAdapter;// 投稿文件集合的gridview的adapter
	private ImageLoader mImageLoader;// imageLoader加载器
    private ImgLoadView mProgramPostImg;//节目的图片
	private Button mSureBtn;// 播出内容页面的确定按钮

	/**
	 * Stays empty unless the user has not yet joined. Its size decides whether JumpToResultAct
	 * requires a chosen option.
	 */
	private ArrayList<InteractiveOptionModel> mInteractiveOptionList = new ArrayList<InteractiveOptionModel>();// 互动选项集合
	/**
	 * Replaced by the first stored interactive in setInteractiveAdapter; until then it is a blank
	 * model.
	 */
	private InteractiveModel mInteractiveModel = new InteractiveModel();// 用户参与互动
	/**
	 * Reloaded from the database on each rebuild. Its interactive status decides whether the
	 * options or the list navigation are offered.
	 */
	private UserProgramModel mUserProgramModel = new UserProgramModel();// 用户的参与情况的model
	private ProgramModel mProgram;// 节目model
	/**
	 * Backs mInteractiveAdapter and holds at most one element, because setInteractiveAdapter
	 * clears it before adding.
	 */
	private ArrayList<InteractiveModel> mInteractiveListModels = new ArrayList<InteractiveModel>();// 互动List列表
	/**
	 * An empty prize id here means no prize, which changes the sure button text for plain
	 * interactives.
	 */
	private PrizeModel mPrizeModel = new PrizeModel();// 奖品model
	private String mSelectedOptionId = "";// 选中的选项ID
	private String mSelectedOptionName = "";// 选中的选项名称
	private int mOptionItemPosition = 0;
	/**
	 * The same list instance is kept for the entries adapter; onItemClick indexes it by grid
	 * position.
	 */
	private ArrayList<ProgramEntryModel> programEntryModels = new ArrayList<ProgramEntryModel>();
	/**
	 * Set only when the stored program is up to date.
	 */
	private String mProgramId ;
/**
 * Message codes understood by submitAsynTaskHandler.
 */
public static final int CHANGE_INTERACTIVE_STATUS = 0 ;
	public static final int INTERACTIVE_OPTION_MSG = 1 ;
	/**
	 * Runs on the main thread. Option adapters send INTERACTIVE_OPTION_MSG with the selection in
	 * the data bundle, and SubmitAsyncTask is given the same handler.
	 */
	@SuppressLint("HandlerLeak")
	public Handler submitAsynTaskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_INTERACTIVE_STATUS:
				// The options are hidden and list clicks restored before leaving, so the page
				// shows the joined state when the user returns.
				changeInteractiveStatusContent();
				jumpToInteractiveContentThirdAct();
				mSureBtn.setEnabled(true);
				break;
			case INTERACTIVE_OPTION_MSG:
				// Only records the choice; nothing is submitted until the sure button is pressed.
				getInteractiveOptionOnitemClickMsg(msg);
				break ;
			}
		}

	};
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Views and the progress dialog must exist before initData, which shows the dialog and
		// fills the adapters.
		setContentView(R.layout.interactive_list);
		initViews();
		Intent mIntent = getIntent();
		initData(mIntent);

	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps later getIntent calls in line with the program now
		// shown.
		setIntent(intent);
		initData(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Statuses are re-read on every resume, so a change made on a screen opened from here
		// shows in the list icons.
		setInteractiveStatusIcon();
		ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.interactive_main), mContext);
		ShakeManager.getInstance().checkIsStopPhoneAnim(mProgram);
	}

	private void initViews() {
		mleftBtn = (ImageView) findViewById(R.id.left_btn);
		mleftBtn.setOnClickListener(this);
		mCampaignTitleTxt = (TextView) findViewById(R.id.title_center_label);
		mProgramPostImg = (ImgLoadView) findViewById(R.id.interactive_img);
		mInteractivelistView = (ListView) findViewById(R.id.interactivelist_lv);
		mInteractivelistView.setOnItemClickListener(this);
		// The adapter wraps mInteractiveListModels itself, so changing that list and calling
		// notifyDataSetChanged updates the view.
		mInteractiveAdapter = new InteractiveListAdapter(mContext,
				mInteractiveListModels);
		mInteractivelistView.setAdapter(mInteractiveAdapter);
		mInteractiveOptionListView = (ListView) findViewById(R.id.interactive_content_option_lv);
		mInteractiveOptionsGrid = (GridView) findViewById(R.id.interactivelist_gv);
		mInteractiveDescTxt = (TextView) findViewById(R.id.interactive_content_message);
		mEntryGvLineImg = (ImageView) findViewById(R.id.entries_gv_line);
		mSureBtn = (Button) findViewById(R.id.btn_interactive_sure);
		mSureBtn.setOnClickListener(this);
		mProgressSubmitView = new ProgressDialog(this);
		mProgressSubmitView.setMessage(getString(R.string.doing));
		// Cancelling only dismisses the dialog. A running refresh thread continues and its result
		// is still handled.
		mProgressSubmitView.setCancelable(true);
		mEntriesGv = (GridView) findViewById(R.id.entries_gv);
		mEntriesGv.setOnItemClickListener(this);
		mProgramNameView = (TextView) findViewById(R.id.programname_txt);
		mProgramPostImg.setOnClickListener(this);
		mImageLoader = new ImageLoader(mContext.getApplicationContext());

	}

	/**
	 * If the program needs an update, a background refresh starts behind a progress dialog, and a
	 * refresh still running is interrupted first and posts no result. Otherwise the page is built
	 * from the local database, unless the screen finishes for a missing program.
	 */
	private void initData(Intent intent) {
		// initInteractiveData returns false only for a stale program. It returns true even after
		// finishing for a missing extra, which is why the other branch checks isFinishing.
		if (!initInteractiveData(intent)) {
			mProgressSubmitView.show();
			// Interrupting only sets the flag that the old thread's run checks after its refresh
			// call, so a superseded refresh posts no message.
			if(updateProgramThread != null && updateProgramThread.isAlive() && !updateProgramThread.isInterrupted()) {
				updateProgramThread.interrupt();
			}
			updateProgramThread = new UpdateProgramThread() ;
			updateProgramThread.start();
		} else if (!isFinishing()) {
			initSelectedOption();
			setCampaignAndProgramTitleTxt();
			setEntriesGV();
			// With no interactive, the option views and the list are hidden while the entries grid
			// stays visible.
			if (!checkHasInteractive()) {
				ShowOptionAllViews(false);
				mInteractivelistView.setVisibility(View.GONE);
			} else {

				setInteractiveAdapter();
				// The participation record is looked up here by program id, whereas the list icons
				// use interactive ids.
				mUserProgramModel = DbHelper.getAUserProgramByProgramId(mContext, mProgramId, Preferences.getUserName());
				mPrizeModel = DbHelper.getAPrizeByProgramId(mContext, mInteractiveModel.getInteractiveProgramId());
				checkSetInteractivelistViewClickable();
				// Once joined, the options stay hidden and the user reaches the follow-up screen
				// through the list.
				if (!checkIsUnJoinedInteractive()) {
					ShowOptionAllViews(false);
				} else {
					checkSetSureBtnTxt();
					mInteractiveOptionList = DbHelper.getOptionsByInteractiveId(mContext, mInteractiveModel.getInteractiveId());
					// At most one of these two shows. For example, three options with one image
					// choose the grid, and three text-only options choose the list.
					checkSetOptionListInteractiveContent();
					checkSetOptionGridInteractiveContent();
					checkSetInteractiveDescContent();
				}
			}
		}
	}
	/**
	 * Kept so a later initData can interrupt a refresh that is still running.
	 */
	private UpdateProgramThread updateProgramThread ;
	private class UpdateProgramThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Runs off the main thread. mProgram here is the database copy loaded before
			// initInteractiveData returned false.
			CacheUpdateReaderAsyntask.updateAProgramByJsonNode(mContext,mProgram.getProgramId(), mProgram.getProgramCacheUrl() ,null,false);
			if (!isInterrupted()) mUpdateProgramHandler.sendEmptyMessage(0);
		}

	}
	/**
	 * Created as a field of the activity, so its messages are handled on the main thread.
	 */
	private Handler mUpdateProgramHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Reads the program back from the database after the refresh.
				mProgram = DbHelper.getAProgram(mContext,mProgram.getProgramId());
				mProgressSubmitView.dismiss();
		        // A program still stale after the refresh is reported as a network error.
		        // Otherwise the activity is relaunched with the refreshed program, whose initData
		        // then passes the update check.
		        if(QGUtils.isProgramNeedUpdate(mProgram)) {
					ShowOptionAllViews(false);
		        	ToastUtil.showToast(mContext, R.string.network_error);
		        } else {
		            Intent intent = new Intent(mContext,InteractiveListActivity.class);
		            intent.putExtra("extra_program", mProgram);
					intent.putExtra("extra_interactive_from", 0);
		            mContext.startActivity(intent);
		        }
		        QGUtils.notifyStatusChanged(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	private void checkSetOptionListInteractiveContent() {
		if (checkIsOptionListInteractive()) {
			ShowOptionAllViews(true);
			mInteractiveOptionsGrid.setVisibility(View.GONE);
			// The previous adapter is passed in and the returned one is kept for the next rebuild.
			mOptionAdapter = new InteractiveOptionListBuilder(mContext,
					mInteractiveOptionList, mInteractiveOptionListView,
					mOptionAdapter, submitAsynTaskHandler).setOptionListAdapter();
		}
	}

	private void checkSetOptionGridInteractiveContent() {
		if (checkIsOptionGridInteractive()) {
			ShowOptionAllViews(true);
			mInteractiveOptionListView.setVisibility(View.GONE);
			mOptionGridAdapter = new InteractiveOptionGVBuilder(mContext,
					mInteractiveOptionList, mInteractiveOptionsGrid,
					mOptionGridAdapter, submitAsynTaskHandler).setOptionsGridAdapter();
		}
	}

	private void setEntriesGV() {
        // clear and addAll keep the list instance that onItemClick reads.
        programEntryModels.clear();
        programEntryModels.addAll(DbHelper.getEntriesByProgramId(mContext, mProgramId));
        mEntriesGridAdapter = new EntriesGridAdapter(mContext,programEntryModels);
        mEntriesGv.setAdapter(mEntriesGridAdapter);
		// The grid height is the item height times the value QGUtils.getGridViewHeight returns for
		// the entries. For example, 3 gives three item heights.
		mEntriesGv.getLayoutParams().height = (int)getResources().getDimension(R.dimen.interactive_grid_item_height) * QGUtils.getGridViewHeight(programEntryModels);
	}

	/**
	 * True only for a non-null, non-empty list of interactives for the program.
	 */
	private boolean checkHasInteractive() {
		ArrayList<InteractiveModel> mInteractiveModels = DbHelper
				.getInteractivesByProgramId(mContext, mProgramId);
		if (mInteractiveModels != null && mInteractiveModels.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires checkHasInteractive to be true first, or get(0) throws on an empty list. Only the
	 * first interactive of the program is shown.
	 */
	private void setInteractiveAdapter() {
		ArrayList<InteractiveModel> mInteractiveModels = DbHelper
				.getInteractivesByProgramId(mContext, mProgramId);
		mInteractiveListModels.clear();
		mInteractiveModel = mInteractiveModels.get(0);
		mInteractiveListModels.add(mInteractiveModel);
		mInteractiveAdapter.notifyDataSetChanged();
	}

	private void checkSetInteractiveDescContent() {
		// Only an exactly empty description hides the text.
		if ("".equals(mInteractiveModel.getInteractiveDesc())) {
			mInteractiveDescTxt.setVisibility(View.GONE);
		} else {
			mInteractiveDescTxt.setVisibility(View.VISIBLE);
			mInteractiveDescTxt.setText(mInteractiveModel.getInteractiveDesc());
		}
	}

	/**
	 * The user counts as not joined when the status is empty or ends with the detected-status
	 * constant.
	 */
	private boolean checkIsUnJoinedInteractive() {
		return (mUserProgramModel.getInteractiveStatus().equals("") || mUserProgramModel
				.getInteractiveStatus().endsWith(
						Constants.USER_INTERACTIVITY_STATUS_DETECTED));
	}

	/**
	 * List clicks are off while the user has not joined, since the options on this page are the
	 * way to take part.
	 */
	private void checkSetInteractivelistViewClickable() {
		if (checkIsUnJoinedInteractive()) {
			mInteractivelistView.setOnItemClickListener(null);
		} else {
			mInteractivelistView.setOnItemClickListener(this);
		}
	}

	private boolean checkHasOptionInteractive() {
		return (mInteractiveOptionList.size() > 0);
	}

	/**
	 * Together with the grid check, this splits non-empty option sets by whether any option has an
	 * image.
	 */
	private boolean checkIsOptionListInteractive() {
		if (checkHasOptionInteractive() && !checkItemOptionHasImg()) {
			return true;
		}
		return false;
	}

	private boolean checkIsOptionGridInteractive() {
		return checkHasOptionInteractive() && checkItemOptionHasImg();
	}

	/**
	 * Stops at the first option with a non-empty image. For example, images "", "" and a file name
	 * return true at the third option.
	 */
	private boolean checkItemOptionHasImg() {
		boolean result = false;
		for (int i = 0; i < mInteractiveOptionList.size(); i++) {
			if (!"".equals(mInteractiveOptionList.get(i).getOptionImg())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Cleared on every rebuild, so a submit after a reload needs a fresh choice.
	 */
	private void initSelectedOption() {
		this.mSelectedOptionId = "";
		this.mSelectedOptionName = "";
		this.mOptionItemPosition = 0;
	}

	private void checkSetSureBtnTxt() {
		mSureBtn.setVisibility(View.VISIBLE);
		// For the plain category, the text depends on whether a prize id is set; every other
		// category shows the submit text.
		if ("plain".equals(mInteractiveModel.getInteractiveCategory())) {
			if (!"".equals(mPrizeModel.getPrizeId())) {
				mSureBtn.setText(mContext.getResources().getString(
						R.string.interactive_participate_prize_txt));
			} else {
				mSureBtn.setText(mContext.getResources().getString(
						R.string.interactive_known_txt));
			}
		} else {
			mSureBtn.setText(mContext.getResources().getString(
					R.string.user_submit));
		}
	}

	/**
	 * All five option-related views change together; callers then hide whichever of the list or
	 * grid is unused.
	 */
	private void ShowOptionAllViews(boolean isVisible) {
		int visible ;
		if(isVisible) {
			visible = View.VISIBLE ;
		} else {
			visible = View.GONE ;
		}
		mInteractiveOptionsGrid.setVisibility(visible);
		mInteractiveOptionListView.setVisibility(visible);
		mSureBtn.setVisibility(visible);
		mEntryGvLineImg.setVisibility(visible);
		mInteractiveDescTxt.setVisibility(visible);
	}

	/**
	 * The program from the intent supplies only its id; the database copy replaces it. On a stale
	 * program, the method returns before mProgramId is set or the read flag is saved.
	 */
	private boolean initInteractiveData(Intent mIntent) {
		if (mIntent != null && mIntent.getExtras() != null && mIntent.getExtras().containsKey("extra_program")) {
			mProgram = (ProgramModel) mIntent.getExtras().get("extra_program");
			mProgram = DbHelper.getAProgram(mContext, mProgram.getProgramId());
            if(QGUtils.isProgramNeedUpdate(mProgram)) {
            	return  false ;
            }
			mProgramId = mProgram.getProgramId() ;
			// Marks the program read and stores that in the database.
			mProgram.setProgramRead(true);
			DbHelper.updateProgram(mContext, mProgram.getProgramId(), mProgram);
			setProgramPostBitmap();
		} else {
			ToastUtil.showToast(mContext, getString(R.string.toast_wrong_data));
			finish();
		}
		return  true ;
	}

	private void setCampaignAndProgramTitleTxt() {
		// Falls back to the app name when there is no program or its campaign title is empty.
		if (mProgram != null && !"".equals(mProgram.getProgramCampaignTitle())) {
			mCampaignTitleTxt.setText(mProgram.getProgramCampaignTitle());
		} else {
			mCampaignTitleTxt.setText(mContext.getResources().getString(
					R.string.app_name));
		}
		mProgramNameView.setText(mProgram.getProgramName());
	}
	private void setInteractiveStatusIcon() {
		for (InteractiveModel im:mInteractiveListModels) {
			// Each interactive's status is read for the current user and copied into the model
			// that the adapter draws.
			UserProgramModel upm = DbHelper.getAUserProgram(mContext, im.getInteractiveId(), Preferences.getUserName());
			im.setInteractiveStatus(upm.getInteractiveStatus());
		}
		mInteractiveAdapter.notifyDataSetChanged();
	}

	private void setProgramPostBitmap() {
        mImageLoader.displayImage(mProgram.getProgramPoster(), mProgramPostImg, false, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both the list and the grid use this listener, so the parent id tells them apart.
		if (parent.getId() == mInteractivelistView.getId()) {
			InteractiveModel im = mInteractiveListModels.get(position);
			disPoseCurrentBagIntentJump(im);
		} else if(parent.getId() == mEntriesGv.getId()){
			ProgramEntryUtil.jumpToInteractiveContentDetailActivity(mContext,
					programEntryModels.get(position), mProgram.getProgramCampaignTitle());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.interactive_img:
            // The poster opens the same detail screen as an entry, using an entry model built from
            // the program.
            ProgramEntryUtil.jumpToInteractiveContentDetailActivity(mContext,
                    ProgramEntryUtil.getProgramEntryModel(mProgram), mProgram.getProgramCampaignTitle());
            break;
		case R.id.btn_interactive_sure:
			JumpToResultAct();
			break;
		case R.id.left_btn:
			finish();
			break;
		}

	}

	private void JumpToResultAct() {

		// Without a network nothing happens here. When options exist, a name must be chosen first;
		// without options the submit goes out with the empty option id.
		if (QGUtils.checkNetwork(mContext)) {
			if (mInteractiveOptionList.size() > 0) {
				if ("".equals(mSelectedOptionName)) {
					ToastUtil.showToast(mContext,
							getString(R.string.toast_no_option));
				} else {
					new SubmitAsyncTask(mContext, mInteractiveModel,
							mPrizeModel, mSelectedOptionId, mUserProgramModel,
							submitAsynTaskHandler).execute();
				}
			} else {
				new SubmitAsyncTask(mContext, mInteractiveModel, mPrizeModel,
						mSelectedOptionId, mUserProgramModel,
						submitAsynTaskHandler).execute();
			}
		}
	}

	private void disPoseCurrentBagIntentJump(InteractiveModel im) {
		UserProgramModel upm = DbHelper.getAUserProgram(mContext, im.getInteractiveId(), Preferences.getUserName());
		Intent mIntent = new Intent();
		// The target screen is chosen by the factory from this user's status on that interactive.
		Class mJumpIntentActivity = InteractiveListIntentFactory.createInteractiveJumpIntentActivity(upm.getInteractiveStatus());
		Bundle mBundle = getJumpBundle(upm, im);
		mIntent.putExtras(mBundle);
		mIntent.setClass(mContext, mJumpIntentActivity);
		startActivity(mIntent);
	}

	private Bundle getJumpBundle(UserProgramModel upm, InteractiveModel im) {
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("extra_user_program", upm);
		mBundle.putSerializable("extra_interactive", im);
		mBundle.putString("extra_interactivity_id", im.getInteractiveId());
		// extra_code carries the user's prize code for the target screen.
		mBundle.putSerializable("extra_code", upm.getPrizeCode());
		mBundle.putSerializable("extra_program", mProgram);
		return mBundle;
	}

	private void changeInteractiveStatusContent() {
		// After a submit, the user counts as joined, so list clicks are turned on and the options
		// are hidden.
		mInteractivelistView.setOnItemClickListener(this);
		ShowOptionAllViews(false);
	}
	private void jumpToInteractiveContentThirdAct() {
		Intent it = new Intent(mContext,InteractiveContentThirdActivity.class);
		// Unlike getJumpBundle, this bundle carries no program and no prize code.
		Bundle bl = new Bundle() ;
		bl.putSerializable("extra_user_program", mUserProgramModel);
		bl.putSerializable("extra_interactive", mInteractiveModel);
		bl.putString("extra_interactivity_id", String.valueOf(mInteractiveModel.getInteractiveId()));
		it.putExtras(bl);
		startActivity(it);
	}
	private void getInteractiveOptionOnitemClickMsg(Message msg) {
		Bundle mBundle = msg.getData();
		// Keys written by the option adapters; the position is stored alongside the id and name.
		mOptionItemPosition = mBundle.getInt("selected_option_position");
		mSelectedOptionName = mBundle.getString("selected_option_name");
		mSelectedOptionId = mBundle.getString("selected_option_id");
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the analytics call in onResume.
		MobclickAgent.onPause(this);
	}
}
