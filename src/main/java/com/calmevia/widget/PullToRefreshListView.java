package com.calmevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevia.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull header (layout head) and a "more" footer (layout footer). The header
 * follows a pull on the first row and springs back on release: no refresh listener is set, so
 * the list never refreshes. A tap on the footer asks the more-listener for the next rows, which
 * ends with onMoreComplete; onRefreshComplete stamps the header's last-update time.
 */
public class PullToRefreshListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;

	// 手指移动距离与头部露出距离的比例
	private static final int RATIO = 3;

	private LinearLayout mHeadView;
	private ImageView mArrowImageView;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private int mHeadContentHeight;

	private View mFooterView;
	private TextView mFooterMore;

	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;

	private int mState = DONE;
	private boolean mIsRecored;
	private int mStartY;
	private boolean mIsBack;

	private OnMoreClickListener mMoreListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnMoreClickListener {
		public void onMore();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeadView = (LinearLayout) inflater.inflate(R.layout.head, this, false);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		measureView(mHeadView);
		mHeadContentHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadContentHeight, 0, 0);
		addHeaderView(mHeadView, null, false);

		View footer = inflater.inflate(R.layout.footer, this, false);
		mFooterView = footer.findViewById(R.id.footertView);
		mFooterMore = (TextView) footer.findViewById(R.id.footerMore);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMoreListener != null) {
					mFooterMore.setText(R.string.loading);
					mMoreListener.onMore();
				}
			}
		});
		addFooterView(footer, null, false);

		mAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setDuration(250);
		mAnimation.setFillAfter(true);
		mReverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);

		changeHeaderViewByState();
	}

	public void setOnMoreListener(OnMoreClickListener moreListener) {
		mMoreListener = moreListener;
	}

	/** 没有刷新监听，列表从不处于刷新中 */
	public boolean isRefreshing() {
		return false;
	}

	/** 显示“更多” */
	public void showMoreView() {
		mFooterView.setVisibility(View.VISIBLE);
	}

	/** 隐藏“更多”（已到最后一页） */
	public void missMoreView() {
		mFooterView.setVisibility(View.GONE);
	}

	public void onMoreComplete() {
		mFooterMore.setText(R.string.more);
	}

	public void onRefreshComplete() {
		mState = DONE;
		mLastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0 && !mIsRecored) {
				mIsRecored = true;
				mStartY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// 没有刷新监听：松手后头部收回
			if (mState == PULL_TO_REFRESH || mState == RELEASE_TO_REFRESH) {
				mState = DONE;
				changeHeaderViewByState();
			}
			mIsRecored = false;
			mIsBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			if (!mIsRecored && getFirstVisiblePosition() == 0) {
				mIsRecored = true;
				mStartY = tempY;
			}
			if (mIsRecored) {
				int pulled = (tempY - mStartY) / RATIO;
				if (mState == RELEASE_TO_REFRESH) {
					setSelection(0);
					if (pulled < mHeadContentHeight && pulled > 0) {
						// 往回推，不足以刷新
						mState = PULL_TO_REFRESH;
						mIsBack = true;
						changeHeaderViewByState();
					} else if (pulled <= 0) {
						mState = DONE;
						changeHeaderViewByState();
					}
				} else if (mState == PULL_TO_REFRESH) {
					setSelection(0);
					if (pulled >= mHeadContentHeight) {
						mState = RELEASE_TO_REFRESH;
						changeHeaderViewByState();
					} else if (pulled <= 0) {
						mState = DONE;
						changeHeaderViewByState();
					}
				} else if (mState == DONE && pulled > 0) {
					mState = PULL_TO_REFRESH;
					changeHeaderViewByState();
				}
				if (mState == PULL_TO_REFRESH || mState == RELEASE_TO_REFRESH) {
					mHeadView.setPadding(0, pulled - mHeadContentHeight, 0, 0);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (mState) {
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mAnimation);
			mTipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			if (mIsBack) {
				mIsBack = false;
				mArrowImageView.startAnimation(mReverseAnimation);
			}
			mTipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case DONE:
		default:
			mHeadView.setPadding(0, -mHeadContentHeight, 0, 0);
			mArrowImageView.clearAnimation();
			mTipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	/** 在加入列表前量出头部高度 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
