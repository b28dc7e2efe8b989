/*
 * Shows a read-only screen of device facts: the model, the OS release, internal storage totals
 * from StorageUtil, and the screen's pixel size and density from the default display. onCreate
 * inflates the layout, then initViews binds the views and the back button, then initData fills
 * them, so the views must be bound before any text is set. getMemTotal is a standalone static
 * helper that turns the first line of /proc/meminfo into megabytes and does not touch the
 * activity's state. Resume and pause are reported to the Umeng analytics agent.
 */
package com.calmevia.ui.user;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.StorageUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SystemInfoActivity extends BaseActivity implements View.OnClickListener {

    //系统信息标题
    private TextView mTitleTxt;
    //手机型号
    private TextView mModelTxt;
    //分辨率
    private TextView mResolutionTxt;
    //屏幕密度
    private TextView mDensityTxt;
    //系统版本
    private TextView mOsVersionTxt;
    //总内存大小
    private TextView mMemSizeTxt;
    //可用内存大小
    private TextView mAvaMemSizeTxt;
    //左侧返回按钮
    private ImageView mTitleLeftBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_info);
        initViews();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mTitleTxt = (TextView) findViewById(R.id.title_center_label);
        mTitleTxt.setText(R.string.system_info_title);

        mTitleLeftBtn = (ImageView) findViewById(R.id.left_btn);
        mTitleLeftBtn.setOnClickListener(this);

        mModelTxt = (TextView) findViewById(R.id.system_info_model);
        mResolutionTxt = (TextView) findViewById(R.id.system_info_resolution);
        mDensityTxt = (TextView) findViewById(R.id.system_info_density);
        mOsVersionTxt = (TextView) findViewById(R.id.system_info_os_version);
        mMemSizeTxt = (TextView) findViewById(R.id.system_info_mem_size);
        mAvaMemSizeTxt = (TextView) findViewById(R.id.system_info_ava_size);

    }

    /**
     * 设置控件数据
     */
    private void initData() {
        // All values are set inside one try block, so an exception at any step leaves the later
        // views at their layout text, while the earlier ones keep what was already set.
        try {
            mModelTxt.setText(android.os.Build.MODEL);
            mOsVersionTxt.setText(android.os.Build.VERSION.RELEASE);
            mMemSizeTxt.setText(StorageUtil.getTotalInternalMemorySize()+"M");
            mAvaMemSizeTxt.setText(StorageUtil.getAvailableInternalMemorySize() + "M");
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int densityDPI = dm.densityDpi;
            // Raw pixel counts, shown as width x height, e.g. 1080x1920.
            int screenWidthPx = dm.widthPixels;
            int screenHeightPx = dm.heightPixels;
            mResolutionTxt.setText(screenWidthPx + "x" + screenHeightPx);
            // Prefixing an empty string makes a String; passing the int straight to setText would
            // pick the resource-id overload instead.
            mDensityTxt.setText("" + densityDPI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取系统的全部内存（MB），读取失败时返回 0
     */
    public static long getMemTotal() {
        long mTotal = 0;
        try {
            String path = "/proc/meminfo";
            String content = null;
            BufferedReader br = null;
            try {
                // The buffer holds 8 chars, and only the first line is read, which on Linux is the
                // MemTotal entry, for example "MemTotal:  3882196 kB".
                br = new BufferedReader(new FileReader(path), 8);
                String line;
                if ((line = br.readLine()) != null) {
                    content = line;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // If reading failed, content is still null and this throws, so the outer catch returns
            // the initial 0. The number is the text between the first ':' and the first 'k'; with
            // the example above that is "3882196", which divided by 1024 gives 3791 MB, truncated.
            int begin = content.indexOf(':');
            int end = content.indexOf('k');
            content = content.substring(begin + 1, end).trim();
            mTotal = Integer.parseInt(content);
            mTotal = mTotal / 1024;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return mTotal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent can measure how long this
        // screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id is ignored.
        switch (v.getId()) {
            case R.id.left_btn:
                SystemInfoActivity.this.finish();
                break;
        }
    }
}
