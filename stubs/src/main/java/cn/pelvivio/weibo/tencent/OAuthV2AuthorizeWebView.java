// Stand-in for the Tencent weibo SDK's authorise page (cn.pelvivio.weibo.tencent.OAuthV2AuthorizeWebView):
// no web page. It authorises the OAuthV2 it is given in the extra "oauth" for the stand-in account
// and finishes at once with RESULT_CODE and the authorised OAuthV2 in the extra "oauth".
package cn.pelvivio.weibo.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class OAuthV2AuthorizeWebView extends Activity {

	public static final int RESULT_CODE = 40062;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV2 oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		oAuth.authorize();
		Intent data = new Intent();
		data.putExtra("oauth", oAuth);
		setResult(RESULT_CODE, data);
		finish();
	}
}
