// Stand-in for the UMeng update SDK (com.umeng.update.UmengUpdateAgent): the update check does
// nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
