/*
 * Shows a dialog of share targets read from R.array.share_menu. When one is tapped, its position
 * maps to a share-type string, and the content goes to Share only if the network is available.
 */
package com.calmevia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calmevia.adapter.ShareAdapter;
import com.calmevia.ui.R;
import com.calmevia.widget.Share;

import java.util.ArrayList;

public class ShareUtil {

	/**
	 * 分享框
	 */
	public static void showShareDialog(final Activity ctx,
			final String programOrPrizeImage,
			final String programName, final String interactiveOrPrizeName,
			final String shareStatus) {
		View viewFav = LayoutInflater.from(ctx).inflate(
				R.layout.interactive_share_list, null);
		ListView listViewFav = (ListView) viewFav
				.findViewById(R.id.share_listview);
		ArrayList<String> mShareData = new ArrayList<String>();
		
		// The dialog is built before the click listener so the listener can dismiss it after the
		// share starts.
		final AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(
				ctx.getString(R.string.interactive_share_txt)).setView(viewFav)
				.create();


		mShareData.clear();
		// Menu items come from R.array.share_menu. The tapped index picks the share type, so the
		// array order must match the switch in setShareListener.
		String[] ls = ctx.getResources().getStringArray(R.array.share_menu);
		for (int i = 0; i < ls.length; i++) {
			mShareData.add(ls[i]);
		}
		ShareAdapter viewAdapterFav = new ShareAdapter(ctx, mShareData);
		listViewFav.setAdapter(viewAdapterFav);

		listViewFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// interactiveOrPrizeName is passed before programName to match the parameter order
				// of setShareListener.
				setShareListener(ctx, programOrPrizeImage, interactiveOrPrizeName,
						programName, shareStatus, position);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private static void setShareListener(Activity ctx, String programOrPrizeImage,
			String interactiveOrPrizeName, String programName,
			String shareStatus, int position) {
		String shareType = "";
		// Positions 0 to 3 map to four fixed type strings; any other position leaves shareType
		// empty, yet Share is still created.
		switch (position) {
		case 0:
			shareType = "weibo";
			break;
		case 1:
			shareType = "t.qq";
			break;
		case 2:
			shareType = "renren";
			break;
		case 3:
			shareType = "weixin";
			break;

		default:
			break;
		}
		// Without a network nothing happens and the user sees no message.
		if (QGUtils.checkNetwork(ctx)) {
			new Share(ctx, programOrPrizeImage, interactiveOrPrizeName, programName,
					shareType, shareStatus);
		}
	}
}
