/*
 * Construction does all the work: it builds the text with getContent, caches the game picture when
 * needed, and at once calls share to start ShareActivity. getContent picks a text pattern by
 * shareStatus and appends the channel's @ suffix. share adds the channel's credentials to the
 * intent; for Renren it waits for authorisation before starting the screen.
 */
package com.calmevia.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.pelvivio.weibo.ShareActivity;
import cn.pelvivio.weibo.renren.Renren;
import cn.pelvivio.weibo.renren.RenrenAuthListener;
import cn.pelvivio.weibo.renren.RenrenError;

import com.calmevia.ui.R;
import com.calmevia.ui.interactive.InteractiveShakeAGameActivity;
import com.calmevia.util.AccessTokenKeeper;
import com.calmevia.util.ImageUtil;
import com.calmevia.util.ToastUtil;

/**
 * Starts the share screen (ShareActivity, request 4005) for one channel: "weibo", "t.qq",
 * "renren" or "weixin". The text is made from shareStatus and the names; the picture is the
 * image URL, or the key "game" for the shake game's score picture.
 * 
 * Texts by shareStatus (nameOrUrl / name as the share menu passes them):
 * share_status_get_code: prize name / program name;
 * share_status_take_code, share_status_entry_link, share_status_interactive__entry_link:
 * description URL / program or entry name; share_status_game: none.
 */
public class Share {

	private static final int REQUEST_SHARE = 4005;

	private Activity mActivity;
	private String mImage;
	/**
	 * One of weibo, t.qq, renren or weixin. Any other value gets no suffix and no credentials, but
	 * the screen still starts.
	 */
	private String mShareType;
	private String mContent;

	public Share(Activity activity, String image, String interactiveOrPrizeName,
			String programName, String shareType, String shareStatus) {
		mActivity = activity;
		mImage = image;
		mShareType = shareType;
		// mActivity and mShareType must already be set, because getContent reads both.
		mContent = getContent(interactiveOrPrizeName, programName, shareStatus);
		if ("game".equals(image)) {
			// 游戏分享图（带分数）先存入缓存，分享页按 md52("game") 读取
			ImageUtil.saveBitmap(image, ImageUtil.loadImageFromNetwork(image, activity),
					activity, null);
		}
		// This must come last, because the intent reads mContent and mImage.
		share();
	}

	private String getContent(String interactiveOrPrizeName, String programName,
			String shareStatus) {
		StringBuilder content = new StringBuilder();
		// equals is called on the literal, so a null or unknown shareStatus falls to the
		// content-link branch.
		if ("share_status_get_code".equals(shareStatus)) {
			content.append(mActivity.getString(R.string.share_prize_text_first))
					.append(programName)
					.append(mActivity.getString(R.string.share_prize_text_third))
					.append(interactiveOrPrizeName);
		} else if ("share_status_take_code".equals(shareStatus)) {
			content.append(mActivity.getString(R.string.share_text_first))
					.append(programName)
					.append(mActivity.getString(R.string.share_text_second))
					.append(mActivity.getString(R.string.share_interactive_text_third))
					.append(mActivity.getString(R.string.share_text_forth))
					.append(interactiveOrPrizeName);
		} else if ("share_status_game".equals(shareStatus)) {
			// The score comes from the static field on InteractiveShakeAGameActivity, so it must
			// be set before this object is made; ShareActivityTest sets 88.
			content.append(mActivity.getString(R.string.share_game_to_wx_text,
					InteractiveShakeAGameActivity.score));
		} else {
			// 内容链接
			content.append(mActivity.getString(R.string.share_interactive_content))
					.append(programName)
					.append(mActivity.getString(R.string.share_text_forth))
					.append(interactiveOrPrizeName);
		}
		// Example from ShareActivityTest: the link status with program 第一集 and the entry URL on
		// channel weibo gives 推荐给大家：第一集详情： followed by the URL and @看电视摇一摇. weixin gets no suffix.
		if ("weibo".equals(mShareType)) {
			content.append(mActivity.getString(R.string.share_at_zh));
		} else if ("t.qq".equals(mShareType)) {
			content.append(mActivity.getString(R.string.share_at_tencent));
		} else if ("renren".equals(mShareType)) {
			content.append(mActivity.getString(R.string.share_at_renren));
		}
		return content.toString();
	}

	private void share() {
		final Intent intent = new Intent(mActivity, ShareActivity.class);
		intent.putExtra(ShareActivity.EXTRA_ACCESS_STYLE, mShareType);
		intent.putExtra(ShareActivity.EXTRA_WEIBO_CONTENT, mContent);
		intent.putExtra(ShareActivity.EXTRA_PIC_URI, mImage);
		if ("weibo".equals(mShareType)) {
			// Sina gets the saved token, an empty secret and the saved expiry time.
			intent.putExtra(ShareActivity.EXTRA_ACCESS_TOKEN,
					AccessTokenKeeper.readToken(mActivity));
			intent.putExtra(ShareActivity.EXTRA_TOKEN_SECRET, "");
			intent.putExtra("expiretime",
					AccessTokenKeeper.readAccessToken(mActivity).getExpiresTime());
		} else if ("t.qq".equals(mShareType)) {
			// Tencent is authorised here, on the caller's thread, before the screen starts.
			intent.putExtra("oauth", WeiboTencentLogin.authorize());
		} else if ("renren".equals(mShareType)) {
			// 人人先授权，授权完成后带着 Renren 对象进入分享页
			final Renren renren = new Renren(WeiboRenrenLogin.API_KEY,
					WeiboRenrenLogin.SECRET, WeiboRenrenLogin.APP_ID, mActivity);
			// This is asynchronous, and nothing starts until onComplete. An error gives a toast
			// and a cancel gives nothing, so the user stays on the calling screen.
			renren.authorize(mActivity, new RenrenAuthListener() {
				@Override
				public void onComplete(Bundle values) {
					intent.putExtra("Renren", renren);
					mActivity.startActivityForResult(intent, REQUEST_SHARE);
				}

				@Override
				public void onRenrenAuthError(RenrenError renrenAuthError) {
					ToastUtil.showToast(mActivity, renrenAuthError.getMessage());
				}

				@Override
				public void onCancelLogin() {
				}

				@Override
				public void onCancelAuth(Bundle values) {
				}
			});
			// The return keeps the start below from opening the screen before, or without, Renren
			// authorisation.
			return;
		}
		// The result comes back as request 4005 in the caller's onActivityResult.
		mActivity.startActivityForResult(intent, REQUEST_SHARE);
	}
}
