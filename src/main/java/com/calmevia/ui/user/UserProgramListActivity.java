/*
 * Lists the current user's saved programs from the local database, opens a program on tap and
 * deletes one on long press after a confirm dialog. Slow work (server deletion and unknown-tag
 * lookup) runs on background threads. Those threads report back through Handlers created with the
 * activity, which change mProgramList and notify the adapter on the UI thread. Each message's what
 * value is either a list position or a negative status code. A broadcast receiver registered in
 * initViews and unregistered in onDestroy reloads the list from the database and restores the
 * saved scroll position.
 */
package com.calmevia.ui.user;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelvivio.common.utils.Utils;

import com.calmevia.adapter.UserProgramListAdapter;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.ProgramModel;
import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.service.SignalCheckService;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.ui.interactive.InteractiveListActivity;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.DialogOkListener;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.MainShakeJumpIntentUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class UserProgramListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {

	private static final String LOG_TAG = "UserProgramListActivity";

	private TextView mTitleTxt;
	private ImageView mTitleLeftBtn; // back button
	private ListView mUserProgramListView; // program list view

	private List<ProgramModel> mProgramList; // program list
	private UserProgramListAdapter mProgramListAdapter; // program adapter
	/**
	 * Static, so the saved scroll position is shared by every instance of this activity and
	 * outlives any single one.
	 */
	private static int mLvFirstVisibleItem = 0;
	private static int mLvFirstVisibleItemTopHeight = 0;

	/**
	 * One dialog serves both deletion and unknown-tag lookup; each handler path that ends such
	 * work dismisses it.
	 */
	private ProgressDialog mProgressDelView; // delete program progress dialog

	private DataChangedReceiver mDataChangedReceiver; // data changed

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userprogramlist);

		initViews();
		initData();

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ShakeManager.getInstance().initShakePhoneView(
				findViewById(R.id.user_program_list), mContext);

	}

	private void initViews() {

		mTitleTxt = (TextView) findViewById(R.id.title_center_label);
		mTitleTxt.setText(getString(R.string.favorite));

		mTitleLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mTitleLeftBtn.setOnClickListener(this);

		mUserProgramListView = (ListView) findViewById(R.id.list_programlist);
		mUserProgramListView.setOnItemClickListener(this);
		mUserProgramListView.setOnScrollListener(this);
		mUserProgramListView.setOnItemLongClickListener(this);

		// delete program progress bar
		mProgressDelView = new ProgressDialog(this);
		mProgressDelView.setMessage(getString(R.string.doing));
		mProgressDelView.setCancelable(true);

		// Registration here must stay balanced by unregisterReceiver in onDestroy.
		mDataChangedReceiver = new DataChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broad_interactive_status_data_changed");
		registerReceiver(mDataChangedReceiver, filter);

	}

	private void initData() {
		// refreshHandler later refills this same list object with clear and addAll rather than
		// assigning a new list.
		mProgramList = DbHelper.getUserPrograms(mContext,
				Preferences.getUserName());
		mProgramListAdapter = new UserProgramListAdapter(mContext, mProgramList);
		mUserProgramListView.setAdapter(mProgramListAdapter);
		// if list is empty ,load empty list view
		if (mProgramList == null || mProgramList.size() <= 0) {
			mUserProgramListView
					.setEmptyView(findViewById(R.id.userprogramlist_empty));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// A row whose name equals the unknown-signal title is an unresolved tag, so it is
			// looked up in the background instead of opened; the row position travels with the
			// request so unKnownTagHandler can remove that row.
			boolean isUnknownTagCode = mProgramList.get(position)
					.getProgramName()
					.equals(mContext.getString(R.string.signal_unknown_title_txt));
			if (isUnknownTagCode) {
				mProgressDelView.show();
				new Thread(new SignalCheckService.UnknownTagRunnable(mContext, mProgramList.get(
						position).getProgramTagCode(), mProgramList.get(
						position).getProgramTagType(), position,
						unKnownTagHandler)).start();
			} else {
				Intent mIntent = new Intent(mContext,
						InteractiveListActivity.class);
				mIntent.putExtra("extra_program", mProgramList.get(position));
				mIntent.putExtra("extra_interactive_from", 1);
				startActivity(mIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The position is saved only once scrolling stops, as the first visible item plus its top
		// pixel offset; item 5 scrolled 30px up is stored as 5 and -30.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mUserProgramListView.requestFocusFromTouch();
			mLvFirstVisibleItem = view.getFirstVisiblePosition();
			mLvFirstVisibleItemTopHeight = view.getChildAt(0).getTop();
		}
	}

	/**
	 * restore the scroll position of ListView
	 */
	private void restoreLvPosition() {
		try {
			// Called after refreshHandler reloads the list, so the user keeps their place.
			mUserProgramListView.setSelectionFromTop(
					mLvFirstVisibleItem, mLvFirstVisibleItemTopHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handle Long Click event of ListView,delete a program from the list.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		if (mProgramList != null) {
			final ProgramModel pm = mProgramList.get(position);
			QGUtils.showMyDialog(this, "",
					getString(R.string.fav_del_dialog_message, pm.getProgramName()),
					getString(R.string.fav_del_dialog_del),
					getString(R.string.cancel), new MyDialogOkListener(position, pm));
		}
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	/**
	 * Confirm listener to delete a ProgramModel
	 */
	class MyDialogOkListener implements DialogOkListener {
		private int pos;
		private ProgramModel pm;

		/**
		 * The position is captured when the dialog opens, and deleteHandler later uses it as an
		 * index into mProgramList.
		 */
		public MyDialogOkListener(int pos, ProgramModel pm) {
			this.pos = pos;
			this.pm = pm;
		}

		@Override
		public void onOk() {
			mProgressDelView.show();
			// A program with a server id is deleted remotely first; one without an id exists only
			// locally, so the handler gets its position directly.
			if (pm.getProgramId() != null && !"".equals(pm.getProgramId())) {
				new Thread(new DeleteProgramRunnable(mContext, pm.getProgramId(),
						pos)).start();
			} else {
				deleteHandler.sendEmptyMessage(pos);
			}
		}

	};

	/**
	 * Runs off the UI thread and reports every outcome to deleteHandler: the row position on
	 * success and -1 on any failure. Local deletion happens in that handler only after the server
	 * confirms.
	 */
	public class DeleteProgramRunnable implements Runnable {

		private Context ctx;
		private String resultJson = "";
		private String programId = "";
		private int position = 0;

		private HttpApiCatchMiV http;

		public DeleteProgramRunnable(Context ctx, String programId, int position) {
			this.ctx = ctx;
			this.programId = programId;
			this.position = position;
			http = new HttpApiCatchMiV(ctx, new DeviceUuidFactory(ctx
					.getApplicationContext()).getDeviceUuid().toString());
		}

		@Override
		public void run() {
			try {
				//检测是否有网络连接
				if (Utils.isNetWorkExist(ctx)) {
					try {
						resultJson = http.deleteUserProgram(programId);
						// A null response and a response that JsonUtil.result rejects are both
						// treated as failure.
						if (resultJson == null) {
							deleteHandler.sendEmptyMessage(-1);
						} else {
							if (JsonUtil.result(resultJson)) {
								deleteHandler.sendEmptyMessage(position);
							} else {
								deleteHandler.sendEmptyMessage(-1);
							}
						}
					} catch (ClassParseException e) {
						e.printStackTrace();
						deleteHandler.sendEmptyMessage(-1);
					} catch (ClasssException e) {
						e.printStackTrace();
						deleteHandler.sendEmptyMessage(-1);
					} catch (IOException e) {
						e.printStackTrace();
						deleteHandler.sendEmptyMessage(-1);
					} catch (JSONException e) {
						e.printStackTrace();
						deleteHandler.sendEmptyMessage(-1);
					} catch (Exception e) {
						e.printStackTrace();
						deleteHandler.sendEmptyMessage(-1);
					}  
				} else {
					// Without a network connection the deletion is not attempted and the failure
					// toast is shown.
					deleteHandler.sendEmptyMessage(-1);
				}

			} catch (Exception e) {
				// avoid crash
				e.printStackTrace();
			}
		}
	}

	/**
	 * Message codes: -1 means the tag code is invalid, -2 means the lookup succeeded with a
	 * ProgramModel in obj, and any other value is the position of a row to drop as invalid.
	 */
	private Handler unKnownTagHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == -1) {
				// invalid tag code
				MainShakeJumpIntentUtil.getInstance().showInvalidTagCodeDlg(
						mContext);
			} else if (msg.what == -2) {
				// success,lookup
				ProgramModel pm = (ProgramModel) msg.obj;
				// The stored record is read back by tag code and type, so the program id used for
				// registration and the intent comes from the database.
				pm = DbHelper.getAProgramByTagCodeAndTagType(mContext,
						pm.getProgramTagCode(), pm.getProgramTagType());
				new Thread(new SignalCheckService.RegisterProgramRunnable(mContext,
						pm.getProgramId())).start();
				// The list is refreshed before InteractiveListActivity opens, so the resolved
				// program replaces the unknown row.
				refreshHandler.sendEmptyMessage(0);
				Intent mIntent = new Intent(mContext,
						InteractiveListActivity.class);
				mIntent.putExtra("extra_program", pm);
				mIntent.putExtra("extra_interactive_from", 1);
				startActivity(mIntent);
			} else {
				// delete invalid data
				mProgramList.remove(msg.what);
				mProgramListAdapter.notifyDataSetChanged();
				if (mProgramList.size() == 0) {
					mUserProgramListView.setEmptyView(findViewById(R.id.userprogramlist_empty));
				}
				ToastUtil
						.showToast(mContext, getString(R.string.invalid_data));
			}
			mProgressDelView.dismiss();
		}
	};

	/**
	 * A non-negative what is the row index. Rows without an id are removed through
	 * SignalCheckService's invalid-data path; rows with one are removed from the user program
	 * table. The row is removed from the in-memory list only after this.
	 */
	private Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == -1) {
				mProgressDelView.dismiss();
				ToastUtil.showToast(mContext,
						getString(R.string.fav_del_failed));
			} else {
				ProgramModel pm = mProgramList.get(msg.what);
				if (pm.getProgramId() == null || "".equals(pm.getProgramId())) {
					SignalCheckService.deleteInvalidData(mContext,
							pm.getProgramTagCode(), pm.getProgramTagType());
				} else {
					DbHelper.deleteAUserProgram(mContext, pm.getProgramId());
				}
				mProgramList.remove(msg.what);
				mProgramListAdapter.notifyDataSetChanged();
				if (mProgramList.size() == 0) {
					mUserProgramListView.setEmptyView(findViewById(R.id.userprogramlist_empty));
				}
				mProgressDelView.dismiss();
				ToastUtil.showToast(mContext,
						getString(R.string.fav_del_success));
			}
		}
	};
	
	/**
	 * Reloads the whole list from the database for the current user, then restores the saved
	 * scroll position; exceptions are only logged.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				Log.d(LOG_TAG, "refresh....");
				mProgramList.clear();
				mProgramList.addAll(DbHelper.getUserPrograms(mContext,
						Preferences.getUserName()));
				mProgramListAdapter.notifyDataSetChanged();
				restoreLvPosition();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * data changed, refresh the view
	 */
	public class DataChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reload is posted through refreshHandler, so it runs as a Handler message instead
			// of inside onReceive.
			refreshHandler.sendEmptyMessage(0);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances registerReceiver in initViews.
		unregisterReceiver(mDataChangedReceiver);
	}

}
