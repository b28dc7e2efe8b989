// Stand-in for the JPush SDK (cn.jpush.android.api.InstrumentedActivity): a plain Activity; the
// real one reports the activity's resume/pause to the push service.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
