// Stand-in for the UMeng social SDK (com.umeng.socialize.controller.listener.SocializeListeners):
// the listener the social calls answer.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SocializeClientListener {

		public void onStart();

		public void onComplete(int status, SocializeEntity entity);
	}
}
