/*
 * Shows a program's details: its name as the title, a poster image, and a list of extension
 * entries headed by the program description. A container flips between an image state and a text
 * state through RotateViews, and mMode records the current state. Each intent resets to the image
 * state, parses the program's extension JSON, rebuilds the list, marks the program read in the
 * database and loads the poster. A missing program extra gives a toast and finishes the screen.
 * Taps on the background, the container and the header text all flip the state.
 */
package com.calmevia.ui.interactive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevia.adapter.ExtentionAdapter;
import com.calmevia.database.DbHelper;
import com.calmevia.entity.Extention;
import com.calmevia.entity.ProgramModel;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.ImageLoader;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.ToastUtil;
import com.calmevia.widget.ImgLoadView;
import com.calmevia.widget.RotateViews;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 节目详情列表以及节目相关信息展示
 */
public class InteractiveInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * True while mHeaderView is attached to the list, so the header is added at most once and
	 * removed only when present.
	 */
	private boolean isAddHeadView;
	private ListView mExtentionsLv;
	private ExtentionAdapter mExtensionAdapter;
	private List<Extention> mExtentions = new ArrayList<Extention>();
	private ImageLoader mImageLoader;

	private ProgramModel mProgram;

	private String mProgramName;
	private String mProgramDesc;
	private TextView mProgramNameTxt;
	private String mProgramExtentionJson;
	private ViewGroup mInteractiveImgLayContainer;
	private ViewGroup mInteractiveImgLayBefore;
	private ViewGroup mInteractiveImgLayAfter;
	private ImgLoadView mProgramPostImg;
	private Bitmap mProgramPostBmp;
	private ExtentionsHeadHolder mExtentionsHeadHolder;
	private View mHeaderView;
	private ImageView mInteractiveInfoBgImg;
	private TextView mTitleTxt;
	private ImageView mleftBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_info);
		initViews();
		Intent mIntent = getIntent();
		initData(mIntent);
	}

	/**
	 * The two display states; RotateViews is always given the state being left, not the one being
	 * entered.
	 */
	private static final int MODE_TXT = -1;
	private static final int MODE_IMG = 1;
	private int mMode;
	@Override
	protected void onNewIntent(Intent mIntent) {
		super.onNewIntent(mIntent);
		setIntent(mIntent);
		initData(mIntent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.interactive_info), mContext);
	};

	private void initViews() {
		mTitleTxt = (TextView) findViewById(R.id.title_center_label);
		mleftBtn = (ImageView) findViewById(R.id.left_btn);
		mleftBtn.setOnClickListener(this);
		mProgramNameTxt = (TextView) findViewById(R.id.interactive_name_txt);
		mInteractiveImgLayBefore = (ViewGroup) findViewById(R.id.interactive_img_lay_before);
		mInteractiveImgLayAfter = (ViewGroup) findViewById(R.id.interactive_img_lay_after);
		mInteractiveImgLayContainer = (ViewGroup) findViewById(R.id.interactive_img_lay_container);
		mInteractiveImgLayContainer.setOnClickListener(this);
		mProgramPostImg = (ImgLoadView) findViewById(R.id.interactive_img);

		mExtentionsLv = (ListView) findViewById(R.id.interactive_extentions_lv);
		
		mInteractiveInfoBgImg = (ImageView) findViewById(R.id.interactive_info_bg);
		mInteractiveInfoBgImg.setOnClickListener(this);
	
		mMode = MODE_IMG;
		// The loader is built on the application context.
		mImageLoader = new ImageLoader(mContext.getApplicationContext());
	}

	private void initData(Intent mIntent) {
		//统一转到图片状态
		if (mMode == MODE_TXT) {
			mMode = MODE_IMG;
			// MODE_TXT is the state being left here, matching the click handler's use of
			// RotateViews.
			new RotateViews(MODE_TXT, mInteractiveImgLayContainer, mInteractiveImgLayBefore, mInteractiveImgLayAfter).run();	
		}
		
		if (mIntent != null && mIntent.getExtras() != null && mIntent.getExtras().containsKey("extra_program")) {
			mProgram = (ProgramModel) mIntent.getExtras().get("extra_program");
			mProgramDesc = mProgram.getProgramDesc();
			mProgramExtentionJson = mProgram.getProgramExtentionJson();
			try {
				// If parsing fails, the program is shown with no extensions.
				mExtentions = JsonUtil.getExtentions(mProgramExtentionJson);
			} catch (JSONException e) {
				e.printStackTrace();
				mExtentions = new ArrayList<Extention>();
			}
			setExtentions();
			// The read flag is saved by program id, so it holds after this screen closes.
			mProgram.setProgramRead(true);
			DbHelper.updateProgram(mContext, mProgram.getProgramId(), mProgram);
			
			mProgramName = mProgram.getProgramName();
			mTitleTxt.setText(mProgramName);
			setProgramPostBitmap();
		} else {
			ToastUtil.showToast(mContext, getString(R.string.toast_wrong_data));
			finish();
		}
	}

	private void setProgramPostBitmap() {
		mImageLoader.displayImage(mProgram.getProgramPoster(), mProgramPostImg, false, false);
	}

	/**
	 * Flips the state and sets mMode first; for example, from MODE_IMG it sets MODE_TXT and passes
	 * MODE_IMG to RotateViews.
	 */
	private void setInteractiveImglistener() {
		if (mMode == MODE_TXT) {
			//现在为文字状态 所以点击变换成为图片状态
			mMode = MODE_IMG;
			new RotateViews(MODE_TXT, mInteractiveImgLayContainer, mInteractiveImgLayBefore, mInteractiveImgLayAfter).run();
		} else {
			mMode = MODE_TXT;
			new RotateViews(MODE_IMG, mInteractiveImgLayContainer, mInteractiveImgLayBefore, mInteractiveImgLayAfter).run();
		}
	}

	private void setExtentions() {
		// With no extensions, the adapter and header of an earlier program are removed and none is
		// set, so the description text is not shown.
		if(mExtentions.size()==0) {
			if (isAddHeadView) {
				isAddHeadView = false;
				mExtentionsLv.removeHeaderView(mHeaderView);
			}
			mExtentionsLv.setAdapter(null);
			return;
		}
		// A new adapter is made for each program, so the list never shows entries from the
		// previous one.
		mExtensionAdapter = new ExtentionAdapter(mContext,mExtentions);
		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		setExtentionLvHeader();
		mExtentionsLv.setAdapter(mExtensionAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.interactive_info_bg:
		case R.id.interactive_img_lay_container:
		case R.id.interactive_extentions_lv:
			setInteractiveImglistener();
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
	/**
	 * 列表头部 显示节目简介文字
	 */
	private void setExtentionLvHeader() {
		// The header is inflated once and then reused through its tag holder, so a new program
		// only changes its text.
		if (mHeaderView == null) {
			mExtentionsHeadHolder = new ExtentionsHeadHolder();
			mHeaderView = getLayoutInflater().inflate(R.layout.interactive_extentions_head, null);
			mExtentionsHeadHolder.mTextView = (TextView) mHeaderView.findViewById(R.id.interactive_item_extention_txt);
			mHeaderView.setTag(mExtentionsHeadHolder);
		} else {
			mExtentionsHeadHolder = (ExtentionsHeadHolder) mHeaderView.getTag();
		}
		mExtentionsHeadHolder.mTextView.setText(mProgramDesc);
		// A tap on the description text flips the state in the same way as a tap on the container.
		mExtentionsHeadHolder.mTextView.setOnClickListener(new ExtentionTxtListener(InteractiveInfoActivity.this));
		if (!isAddHeadView) {
			isAddHeadView = true;
			// Passing false makes the header unselectable, so it is not handled as a list item.
			mExtentionsLv.addHeaderView(mHeaderView, null, false);
		}
	}
	/**
	 * 封装的文字点击类
	 */
	public class ExtentionTxtListener implements View.OnClickListener {
		private Context mContext;

		public ExtentionTxtListener(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public void onClick(View v) {
			setInteractiveImglistener();
		}
	}



	private class ExtentionsHeadHolder {
		private TextView mTextView;
	}
}
