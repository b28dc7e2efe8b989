// Stand-in for the UMeng feedback SDK's form (com.umeng.fb.ui.SendFeedback): shows the app's layout
// umeng_fb_send_feedback (found by name, as the SDK does); its submit button sends the text of
// umeng_fb_content through UMFeedbackService.submit and closes the form.
package com.umeng.fb.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.umeng.fb.UMFeedbackService;

public class SendFeedback extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(res("layout", "umeng_fb_send_feedback"));
		findViewById(res("id", "umeng_fb_submit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText content = (EditText) findViewById(res("id", "umeng_fb_content"));
				UMFeedbackService.submit(SendFeedback.this, content.getText().toString());
				finish();
			}
		});
	}

	private int res(String type, String name) {
		return getResources().getIdentifier(name, type, getPackageName());
	}
}
