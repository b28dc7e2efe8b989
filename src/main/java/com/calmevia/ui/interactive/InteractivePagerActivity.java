/*
 * Shows promoted programs from the local database as a list of ten per page, with one more page
 * appended each time the list's "more" control fires. initData loads the full list once, works out
 * the page count and builds a new adapter holding page one; onMore then appends the next slice to
 * that adapter. mPage, mTotalPage and mAllProgramList are shared by these steps, so
 * getAllProgramModels must run before getShowProgramModels reads them. Tapping a row opens its
 * detail screen and marks the program read in memory and in the database.
 */
package com.calmevia.ui.interactive;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.adapter.InteractivePageAdapter;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.ImageUtil;
import com.calmevia.util.ProgramEntryUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.ToastUtil;
import com.calmevia.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class InteractivePagerActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private InteractivePageAdapter mInteractivePagerAdapter;

	/**
	 * 1-based number of the last page appended to the adapter; initData resets it to 1.
	 */
	private int mPage = 1;
	private int mPageNumber = 10;
	/**
	 * Holds every promoted program from the database; onMore cuts pages from it without querying
	 * again.
	 */
	private List<ProgramModel> mAllProgramList = new ArrayList<ProgramModel>();
	private List<ProgramModel> mShowProgramList = new ArrayList<ProgramModel>();
	/**
	 * Page count from getAllProgramModels, rounded up: 23 programs give 3, 20 give 2, none give 0.
	 */
	private int mTotalPage;
	private PullToRefreshListView mViewPagerView;
	private ImageView mLeftImg;
	private TextView mTitleTxt;
	private Intent mIntent;
	private boolean mIsNoData ;
	/**
	 * Static, so the last position passed in an intent outlives this instance.
	 */
	public static int mCurPosition = 0 ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_gall);
		initViews();
		mIntent = getIntent();
		initData(mIntent);
		// 第一次进入节目单时显示引导
		if (Preferences.getIsFirstInteractivePager())
			startActivity(new Intent(mContext, InteractivePagerFirstGuideActivity.class));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent; initData then restarts from page 1
		// with a new adapter.
		setIntent(intent);
		initData(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//摇一摇按钮转动
		ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.interactive_gall_lay), mContext) ;
	}

	private PullToRefreshListView.OnMoreClickListener mMoreClickListener = new PullToRefreshListView.OnMoreClickListener() {
		@Override
		public void onMore() {
			// A page is appended only when no pull refresh is running; otherwise mPage is left as
			// it is and a toast is shown.
			if (!mViewPagerView.isRefreshing()) {
				mPage++;
				mShowProgramList = getShowProgramModels();
				mInteractivePagerAdapter.addData(mShowProgramList);
				// true completes the "more" action rather than a refresh, and hides the more
				// control once the last page is shown.
				loadDataAfter(true);
			} else {
				ToastUtil.showToast(mContext, R.string.interactive_update);
			}
		}
	};

	private PullToRefreshListView.OnRefreshListener mRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
		}
	};

	private void initViews() {
		mViewPagerView = (PullToRefreshListView) findViewById(R.id.interactive_lv);
		View headView = LayoutInflater.from(this).inflate(R.layout.interactive_pager_header, null, false);
		headView.setOnClickListener(this);
		// The header is added as not selectable, and it shifts every data row's list position up
		// by one.
		mViewPagerView.addHeaderView(headView,null,false);
		mViewPagerView.setOnItemClickListener(this);
		// Row children cannot take focus, so taps reach the list's item click listener.
		mViewPagerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mViewPagerView.setOnMoreListener(mMoreClickListener);
		mLeftImg = (ImageView) findViewById(R.id.left_btn);
		mLeftImg.setOnClickListener(this);
		mTitleTxt = (TextView) findViewById(R.id.title_center_label);
		mTitleTxt.setText(getString(R.string.interactive_viewpage_title_txt));

	}
	
	private void initData(Intent mIntent) {
		// mCurPosition changes only when the extra is present; otherwise the earlier static value
		// stays.
		if(mIntent != null && mIntent.getExtras() != null && mIntent.getExtras().containsKey("extra_pager_position") )
			mCurPosition = mIntent.getExtras().getInt("extra_pager_position");
		mPage = 1;
		// Must run before setListAdapter, because the first page is cut from the list and page
		// count set here.
		getAllProgramModels();
		setListAdapter();
	}

	private void loadDataAfter(boolean mDownFlag) {
		// Example: with 23 programs (3 pages), at mPage 2 the more control stays and at mPage 3 it
		// is hidden; with no data (0 pages) it is hidden on page 1.
		if (mTotalPage <= mPage) {
			mViewPagerView.missMoreView();
		} else {
			mViewPagerView.showMoreView();
		}
		if (mDownFlag)
			mViewPagerView.onMoreComplete();
		else
			mViewPagerView.onRefreshComplete();
	}

	private void setListAdapter() {
		mShowProgramList = getShowProgramModels();
		// mIsNoData tells the adapter that the database returned no programs.
		mInteractivePagerAdapter = new InteractivePageAdapter(mContext, mShowProgramList,mIsNoData);
		mViewPagerView.setAdapter(mInteractivePagerAdapter);
		loadDataAfter(false);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.interactive_pager_header:
			Intent mIntent = new Intent(mContext,InteractiveContentDetailActivity.class);
			ProgramEntryModel pm = new ProgramEntryModel();
			pm.setEntryDescriptionUrl("http://static.example/publish/descriptions/program_entries/2487.html");
			pm.setEntryPosterThumb("interactive_game_pic");
			// The bitmap is saved under the same name that is set as the entry's poster thumb.
			ImageUtil.saveBitmap("interactive_game_pic",BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share),mContext,null)  ;//存储图片用于分享
			pm.setEntryName(mContext.getResources().getString(R.string.game_url_title));
			mIntent.putExtra("extra_entity", pm);
			mIntent.putExtra("url","http://static.example/publish/descriptions/program_entries/2487.html" );
			mContext.startActivity(mIntent);
			break;
		case R.id.left_btn://返回
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		try {
			// Any exception from the lookup, the cast or the navigation is caught and logged, so a
			// bad tap does nothing.
			ProgramModel pm = (ProgramModel) parent.getItemAtPosition(position) ;
			setOnInteractivePagerItemClickListener(pm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setOnInteractivePagerItemClickListener(ProgramModel pm) {
		// When the check returns true, the program opens straight into its entry's content detail;
		// otherwise the program info screen receives the whole program.
		if (QGUtils.checkProgramEntrySizeIsZero(pm,mContext)) {
			ProgramEntryUtil.jumpToInteractiveContentDetailActivity(mContext, ProgramEntryUtil.getProgramEntryModel(pm), "");
		} else {
			Intent it = new Intent(mContext, ProgramInfoActivity.class);
			it.putExtra("extra_program", pm);
			mContext.startActivity(it);
		}
		// After navigation starts, the row is flagged read, the adapter redraws it, and the
		// database copy is updated by program id.
		pm.setProgramRead(true);
		mInteractivePagerAdapter.notifyDataSetChanged();
		DbHelper.updateProgram(mContext, pm.getProgramId(), pm);
	}

	private void setOnInteractivePagerItemClickListener(int position) {
		// position - 1 removes the header row so the index matches mAllProgramList.
		if (QGUtils.checkProgramEntrySizeIsZero(mAllProgramList.get(position - 1),mContext)) {
			ProgramEntryUtil.jumpToInteractiveContentDetailActivity(mContext, ProgramEntryUtil.getProgramEntryModel(mAllProgramList.get(position - 1)), "");
		} else {
			Intent it = new Intent(mContext, ProgramInfoActivity.class);
			it.putExtra("extra_program", mAllProgramList.get(position - 1));
			mContext.startActivity(it);
		}
		mAllProgramList.get(position - 1).setProgramRead(true);
		mInteractivePagerAdapter.notifyDataSetChanged();
		DbHelper.updateProgram(mContext, mAllProgramList.get(position - 1).getProgramId(), mAllProgramList.get(position - 1));
	}


	private void getAllProgramModels() {
		mAllProgramList.clear();
		// The list is replaced by the database result; the branches below divide by mPageNumber
		// and round up.
		mAllProgramList = DbHelper.getPromotePrograms(mContext); 
		if (mAllProgramList.size() == 0) {
			mIsNoData = true ;
			mTotalPage = 0;
		} else if (mAllProgramList.size() % mPageNumber > 0) {
			mTotalPage = mAllProgramList.size() / mPageNumber + 1;
			mIsNoData = false ;
		} else {
			mTotalPage = mAllProgramList.size() / mPageNumber;
			mIsNoData = false ;
		}
		
	}

	private List<ProgramModel> getShowProgramModels() {
		ProgramModel programModel;
		List<ProgramModel> programModels = new ArrayList<ProgramModel>();
		// A full page copies indices (mPage-1)*10 through mPage*10-1; page 2 takes 10..19.
		if (mPage < mTotalPage) {
			for (int i = (mPage - 1) * mPageNumber; i < (mPage * mPageNumber); i++) {
				programModel = mAllProgramList.get(i);
				programModels.add(programModel);
			}
			return programModels;
		}else if (mPage == mTotalPage) {
			for (int i = (mPage - 1) * mPageNumber; i < mAllProgramList.size(); i++) {
				programModel = mAllProgramList.get(i);
				programModels.add(programModel);
			}
		}
		return programModels;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
