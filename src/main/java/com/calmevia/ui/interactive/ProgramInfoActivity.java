/*
 * Shows one program's detail screen: its title, poster, premiere time and a paged list of its
 * entries read from the local database. onCreate and onNewIntent both hand the intent to initData.
 * When the stored program still needs an update, initData instead shows a progress dialog and runs
 * UpdateProgramThread. That thread's Handler message rereads the program and either reports a
 * network error or starts this activity again with the refreshed program. The paging state (mPage,
 * mTotalPage) and the two entry lists are shared by the adapter setup, the footer button, item
 * clicks and the slicing method.
 */
package com.calmevia.ui.interactive;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmevia.adapter.EntriesListAdapter;
import com.calmevia.asynctask.CacheUpdateReaderAsyntask;
import com.calmevia.database.DbHelper;
import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.ImageLoader;
import com.calmevia.util.ListViewHeightUtil;
import com.calmevia.util.ProgramEntryUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.util.SensorListener;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.ToastUtil;
import com.calmevia.widget.ImgLoadView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ProgramInfoActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener{
	HttpApiCatchMiV mHttp;
	private ListView mEntrieslistView;

	private Button mMoreClickLay;
	/**
	 * Page size. Each More tap adds up to this many entries, and it also sets the page count.
	 */
	private static final int mOnePageNumber = 10; 
	/**
	 * 1-based number of the last page shown. It is reset to 1 on every reload and advanced by the
	 * More button.
	 */
	private int mPage = 1;		
	private int mTotalPage;
	/**
	 * Every entry of the program, in the order the database returns them. Item clicks index into
	 * this list.
	 */
	private ArrayList<ProgramEntryModel> programEntryModels = new ArrayList<ProgramEntryModel>();
	/**
	 * Only the pages shown so far, which form a prefix of programEntryModels. This is the list
	 * handed to the adapter.
	 */
	private ArrayList<ProgramEntryModel> mCurrentprogramEntryModels = new ArrayList<ProgramEntryModel>();
	private EntriesListAdapter mEntriesListAdapter;
	private ImageLoader mImageLoader;
	private RelativeLayout mProgramFirsttimeLay;
	private TextView mPlaytimeTxt;
	private TextView mProgramTitleTxt;
	private ImgLoadView mProgramPostImg;
	private ImageView mleftBtn;
	private String mProgramId;
	private ProgramModel mProgram;
	private ScrollView mScrollView;
	private ProgressDialog mProgressView;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_info);
		

		initViews();
		 Intent mIntent = getIntent();
		 initData(mIntent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls see the new program rather than the one that
		// created the screen.
		setIntent(intent);
		initData(intent);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-attaches the shake view to this screen's root view on every resume. The analytics
        // session opened here is closed in onPause.
        ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.program_info), mContext);

    }
	

	
	private void initViews(){
		mleftBtn = (ImageView)findViewById(R.id.left_btn);
		mleftBtn.setOnClickListener(this);
		mProgramTitleTxt= (TextView) findViewById(R.id.title_center_label);
		mProgramPostImg= (ImgLoadView) findViewById(R.id.interactive_img);
		mProgramPostImg.setOnClickListener(this);
		mEntrieslistView = (ListView) findViewById(R.id.entrieslist_lv);
		mEntrieslistView.setOnItemClickListener(this);
		mProgramFirsttimeLay = (RelativeLayout) findViewById(R.id.program_firsttime_lay);
		mPlaytimeTxt = (TextView) findViewById(R.id.first_playtime_txt);
		mImageLoader = new ImageLoader(mContext.getApplicationContext());
		
		mScrollView = (ScrollView) findViewById(R.id.sv_content);
		
		mMoreClickLay = (Button)findViewById(R.id.footerMore);
		mMoreClickLay.setOnClickListener(this);
		// Cancelable, so the user can dismiss the wait while a refresh runs. The handler dismisses
		// it when the refresh ends.
		mProgressView = new ProgressDialog(this);
		mProgressView.setMessage(getString(R.string.doing));
		mProgressView.setCancelable(true);
	}
	

	
	/**
	 * Either starts a refresh (stale program) or reloads the entry list from the database and
	 * shows page one. A screen finishing for missing extras shows nothing.
	 */
	private void initData(Intent intent) {
		mHttp = new HttpApiCatchMiV(mContext,new DeviceUuidFactory(mContext).getDeviceUuid().toString());
		if(!initInteractiveData(intent)){
			mProgressView.show();
			// Any refresh still running from an earlier intent is interrupted before a new one
			// starts, and then posts no result.
			if(updateProgramThread != null){
				if(updateProgramThread.isAlive() && !updateProgramThread.isInterrupted())
					updateProgramThread.interrupt();
			}
			updateProgramThread = new UpdateProgramThread();
			updateProgramThread.start();
		}else if(!isFinishing()){
			// Both lists are cleared first, so a new intent never appends to the previous
			// program's entries.
			mPage = 1;
			mCurrentprogramEntryModels.clear();
			programEntryModels.clear();
			programEntryModels.addAll(DbHelper.getEntriesByProgramId(mContext, mProgramId));
			// Pages are size/10 rounded up. For example, 25 entries give 3 pages (10, 10, 5), 20
			// entries give 2, and 0 entries give 0.
			mTotalPage = (programEntryModels.size()+mOnePageNumber-1)/mOnePageNumber;
			setEntryListAdapter();
			loadDataAfter();
			setFirstPlayTime();	
			// Scrolls back to the top, because a reused screen may still be scrolled down from the
			// earlier program.
			mScrollView.smoothScrollTo(0, 0);
		}
	}
	
	/**
	 * Returns false only when the stored copy of the program needs an update, and true otherwise,
	 * including after finishing for missing extras. When it returns true with extras present, the
	 * program is marked read and saved, and its title and poster are shown.
	 */
	private boolean initInteractiveData(Intent mIntent) {
		if(mIntent == null || mIntent.getExtras() == null){
			ToastUtil.showToast(mContext, getString(R.string.toast_wrong_data));
			finish();
		}else{
			mProgram = (ProgramModel) mIntent.getExtras().get("extra_program");
			  // The extra is used only for its id. The database copy replaces it, so the screen
			  // shows the stored state.
			  mProgram = DbHelper.getAProgram(mContext, mProgram.getProgramId());
			  // On this path mProgramId stays unset and the read flag is untouched. mProgram keeps
			  // the database copy, whose id and cache URL the refresh thread uses.
			  if (QGUtils.isProgramNeedUpdate(mProgram)) return false;
			  mProgramId = mProgram.getProgramId();
			  mProgram.setProgramRead(true);
			  DbHelper.updateProgram(mContext, mProgram.getProgramId(), mProgram);  
			  mProgramTitleTxt.setText(mProgram.getProgramCampaignTitle());
			  setProgramPostBitmap();
		}
		return true;
	}




	/**
	 * With no entries no adapter is created. The footer then stays hidden, because mTotalPage is 0
	 * and page 1 is not below it.
	 */
	private void setEntryListAdapter() {
		if(programEntryModels.size()!=0){		
			mCurrentprogramEntryModels.addAll(getProgramEntryModels());
			mEntriesListAdapter = new EntriesListAdapter(mContext, mCurrentprogramEntryModels);
			mEntrieslistView.setAdapter(mEntriesListAdapter);
			// Sizes the list to its rows. This is repeated after every page is added.
			ListViewHeightUtil.setListViewHeightBasedOnChildren(mEntrieslistView);
		}	
	}
	/**
	 * The premiere time is reformatted from "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm", which drops
	 * the year and seconds. An empty premiere time shows the program name instead and hides the
	 * icon and label.
	 */
	private void setFirstPlayTime(){
		if(mProgram !=null && !mProgram.getProgramPremiereTime().equals("")){
			String translatedDate = QGUtils.translateDatePattern(mProgram.getProgramPremiereTime(), "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
			mPlaytimeTxt.setText(translatedDate);
			findViewById(R.id.tv_icon_img).setVisibility(View.VISIBLE);
			findViewById(R.id.firstplay_txt).setVisibility(View.VISIBLE);
			
		}else{
			mPlaytimeTxt.setText(mProgram.getProgramName());
			findViewById(R.id.tv_icon_img).setVisibility(View.GONE);
			findViewById(R.id.firstplay_txt).setVisibility(View.GONE);
		}
	}
	private void setProgramPostBitmap() {
		mImageLoader.displayImage(mProgram.getProgramPoster(), mProgramPostImg, false, true);
	}



	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footerMore:
			setMoreListener();		
			break;
		case R.id.interactive_img:
			// The poster opens the detail screen for an entry built from the program itself.
			ProgramEntryUtil.jumpToInteractiveContentDetailActivity(mContext, 
					ProgramEntryUtil.getProgramEntryModel(mProgram), "");		
			break;
		case R.id.left_btn:
			finish();		
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The footer is visible only while mPage < mTotalPage, so a tap advances to a page that
	 * exists. For example, with 25 entries, taps move page 1 to page 2 (entries 10-19) and then
	 * page 2 to page 3 (entries 20-24).
	 */
	private void setMoreListener() {	
		mPage = mPage + 1;
		if(mPage <= mTotalPage){
			mEntriesListAdapter.addData(getProgramEntryModels());
			ListViewHeightUtil.setListViewHeightBasedOnChildren(mEntrieslistView);
			loadDataAfter();
		}
	}
	/**
	 * The footer shows while pages remain. With 25 entries (3 pages) it is visible on pages 1 and
	 * 2 and hidden on page 3.
	 */
	private void loadDataAfter() {
		if (mPage < mTotalPage) mMoreClickLay.setVisibility(View.VISIBLE);
		else mMoreClickLay.setVisibility(View.GONE);
		
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent.getId() == mEntrieslistView.getId()){
			// Positions index the full list. That matches the rows because the shown list is
			// always the leading pages of the full list.
			ProgramEntryUtil.jumpToInteractiveContentDetailActivity(mContext, programEntryModels.get(position), "");		
		}
	}
	
	/**
	 * Returns the slice for mPage: a full 10 entries for pages before the last, the remainder for
	 * the last page, and an empty list when mPage exceeds mTotalPage. For 25 entries, page 2 gives
	 * indices 10-19 and page 3 gives indices 20-24.
	 */
	private List<ProgramEntryModel> getProgramEntryModels() {
		ArrayList<ProgramEntryModel> currentprogramEntryModels = new ArrayList<ProgramEntryModel>(); 
		ProgramEntryModel mProgramEntryModel;
		if(mPage < mTotalPage){
			for(int i=(mPage-1)*mOnePageNumber;i<mPage*mOnePageNumber;i++){
				mProgramEntryModel = programEntryModels.get(i);
				currentprogramEntryModels.add(mProgramEntryModel);
			}
		}
		if(mPage == mTotalPage){
			for(int i=(mPage-1)*mOnePageNumber;i<programEntryModels.size();i++){
				mProgramEntryModel = programEntryModels.get(i);
				currentprogramEntryModels.add(mProgramEntryModel);
			}
			return currentprogramEntryModels;
		}
		return currentprogramEntryModels;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen. False is returned for every key, so no key is reported as
		// consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
	
	private UpdateProgramThread updateProgramThread;
	/**
	 * Refreshes the program from its cache URL on a worker thread. It then posts message 0 to
	 * mHandler unless it was interrupted.
	 */
	private class UpdateProgramThread extends Thread{
		public void run() {
			super.run();
			CacheUpdateReaderAsyntask.updateAProgramByJsonNode(mContext, 
					mProgram.getProgramId(), 
					mProgram.getProgramCacheUrl(), 
					null, false);
			if(!isInterrupted()) mHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Runs on the UI thread, which created it, after a refresh. If the program still needs an
	 * update, the refresh failed and a network error is shown. Otherwise this activity is started
	 * again with the refreshed program, which reaches initData once more.
	 */
	private Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				mProgram = DbHelper.getAProgram(mContext, mProgram.getProgramId());
				mProgressView.dismiss();
				if(QGUtils.isProgramNeedUpdate(mProgram)){
					ToastUtil.showToast(mContext, R.string.network_error);
				}else{
					Intent intent = new Intent(mContext, ProgramInfoActivity.class);
					intent.putExtra("extra_program", mProgram);
					mContext.startActivity(intent);
				}			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Clears the shake flag on the UI thread before its background step, which returns null.
	 */
	public final class WaitAsyncTask extends AsyncTask<Void, Void, String>{  
		  
        @Override  
        protected void onPreExecute() {  
            SensorListener.mShakeFlag = false;
        }  
  
        @Override  
        protected String doInBackground(Void... params) {  
            return null;
        }
    }  
}
