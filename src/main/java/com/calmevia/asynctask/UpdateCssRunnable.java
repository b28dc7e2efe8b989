/*
 * Downloads the CSS file at the given URL when the network is up and a new copy is needed. A new
 * copy is needed when the URL differs from the last one stored in Preferences, or when the local
 * copy is missing. That copy is named by ImageUtil.md52 of the URL under Constants.SDPATH. After a
 * download the URL is recorded as current; errors are only printed.
 */
package com.calmevia.asynctask;

import android.content.Context;

import cn.pelvivio.common.utils.Utils;

import com.calmevia.constants.Constants;
import com.calmevia.database.Preferences;
import com.calmevia.util.ImageUtil;

import java.io.File;

public class UpdateCssRunnable implements Runnable{
	private Context mContext;
	private String cssUrl = "";
	public UpdateCssRunnable(Context ctx,String css_url){
		super();
		mContext = ctx;
		cssUrl = css_url;
	}
	@Override
	public void run() {
		try {
			// An empty URL skips all work; a null URL passes this test but fails the name
			// comparison below.
			if(Utils.isNetWorkExist(mContext) && !"".equals(cssUrl)){
				String cssFile = Constants.SDPATH+ImageUtil.md52(cssUrl);
				if ((cssUrl != null && !cssUrl.equals(Preferences.getCssFileName()))
						|| !new File(cssFile).exists()) {
					ImageUtil.download(mContext, cssUrl);
					// The URL is recorded only after download returns without throwing; the
					// file-exists check above still triggers another download if the file is
					// absent.
					Preferences.putCssFileName(cssUrl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
