/*
 * Shows the signed-in user's stored profile and lets them edit real name, sex and phone, then
 * sends the change to the server. One button drives two phases through mUpdateFlag: the first
 * press enables the fields and switches to submit styling, and the second validates the phone,
 * locks the fields and starts UpdateUserInfoAsyncTask. The task snapshots the field values, calls
 * mHttp.modify off the main thread, restores the view styling, and writes the sent values to
 * Preferences only when the server reports success. mUpdateFlag and mUserSex are shared between
 * the click handler and the task.
 */
package com.calmevia.ui.user;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevia.asynctask.AsyncImageLoader;
import com.calmevia.database.Preferences;
import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;
import com.calmevia.error.HttpError;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.ui.BaseActivity;
import com.calmevia.ui.R;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.ImageUtil;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONException;

public class UserActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mTitleLeftBtn;//返回按钮
    private TextView mTitleTxt;//标题
    private TextView mNickNameView;//昵称
    private EditText mRealNameView;//真实姓名
    private RadioButton mMaleView;//性别-男
    private RadioButton mFemaleView;//性别-女
    private EditText mUserPhoneView;//用户手机号码
    private LinearLayout mLoginTypeView;//登录方式显示
    private Button mUpdateUserView;//编辑保存 按钮
    /**
     * False while viewing and true while the fields are open for editing; onClick flips it, and
     * onPostExecute reads it to decide whether to restore the view styling.
     */
    private boolean mUpdateFlag = false;//更新开关
    private ImageView mUserHead;//用户头像

    private RelativeLayout mUserRealNameLay;//真实姓名layout
    private LinearLayout mUserSexLay;//性别 layout
    private RelativeLayout mUserTelLay;//联系方式layout

    private HttpApiCatchMiV mHttp;
    /**
     * Either "male" or "female", taken from the radio buttons just before the task starts.
     */
    private String mUserSex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user);
        initViews();
        // Any exception from initData is swallowed, so the screen still opens with whatever was
        // filled before the failure.
        try {
            initData();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void initViews() {
        //init view control
        mTitleTxt = (TextView) findViewById(R.id.title_center_label);
        mTitleLeftBtn = (ImageView) findViewById(R.id.left_btn);
        mTitleLeftBtn.setOnClickListener(this);
        mNickNameView = (TextView) findViewById(R.id.txt_nickname);
        mRealNameView = (EditText) findViewById(R.id.edit_realname);
        mUserPhoneView = (EditText) findViewById(R.id.edit_phone);
        mLoginTypeView = (LinearLayout) findViewById(R.id.layout_logintype);
        mUpdateUserView = (Button) findViewById(R.id.btn_update);
        mUpdateUserView.setOnClickListener(this);
        mMaleView = (RadioButton) findViewById(R.id.rb_man);
        mFemaleView = (RadioButton) findViewById(R.id.rb_woman);
        mUserHead = (ImageView) findViewById(R.id.img_user_head);
        mUserRealNameLay = (RelativeLayout) findViewById(R.id.real_realname_lay);
        mUserSexLay = (LinearLayout) findViewById(R.id.user_sex_lay);
        mUserTelLay = (RelativeLayout) findViewById(R.id.user_phone_lay);
    }

    private void initData() {
        // The HTTP client is built with this device's UUID and is used later by the update task's
        // doInBackground.
        mHttp = new HttpApiCatchMiV(this, new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString());
        mTitleTxt.setText(getString(R.string.app_name));
        // The screen starts in view mode, so the button shows the edit label and style.
        changeUserUpdateBtn(mContext.getResources().getString(R.string.user_edit), R.drawable.btn_user_edit);
        ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.user),mContext);
        // Profile fields are filled only when a stored password is non-empty; otherwise the views
        // keep their layout defaults. Appending "" turns a null preference into the text "null"
        // rather than failing.
        if (!Preferences.getUserPassword().equals("")) {
            //init user info
            mNickNameView.setText(Preferences.getNickName() + "");
            mRealNameView.setText(Preferences.getRealName() + "");
            QGUtils.setSpannableSelection(mRealNameView);
            // Any stored sex other than "male", including an empty value, checks the female
            // button.
            if (Preferences.getUserSex().equals("male")) {
                mMaleView.setChecked(true);
                mFemaleView.setChecked(false);
            } else {
                mMaleView.setChecked(false);
                mFemaleView.setChecked(true);
            }
            mUserPhoneView.setText(Preferences.getUserMobile() + "");
            QGUtils.setSpannableSelection(mUserPhoneView);
            // Only these three login types set a background; any other value leaves the layout's
            // own.
            if (Preferences.getUserType().equals("weibo")) {
                mLoginTypeView.setBackgroundResource(R.drawable.user_sina_login);
            } else if (Preferences.getUserType().equals("t.qq")) {
                mLoginTypeView.setBackgroundResource(R.drawable.user_tencent_login);
            } else if (Preferences.getUserType().equals("renren")) {
                mLoginTypeView.setBackgroundResource(R.drawable.user_renren_login);
            }
            //用户头像数据
            String face = Preferences.getUserHead();
            // A round version of the bundled default head is shown at once, then loadRoundImage
            // replaces it asynchronously using the stored head value.
            mUserHead.setImageBitmap(new AsyncImageLoader(mContext).toRoundBitmap(ImageUtil.getBitmapById(this, R.drawable.user_head)));
            new AsyncImageLoader(mContext).loadRoundImage(mUserHead, face);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_update:
                // A second press while editing validates and submits. A failed phone check leaves
                // everything in edit mode so the user can correct it.
                if (mUpdateFlag) {
                    //update user data
                    QGUtils.setSpannableSelection(mRealNameView);
                    if (checkIsPhoneNumber()) {
                        // The fields are locked and the flag cleared before the request, so a
                        // press while the request runs takes the else branch and reopens editing.
                        mUpdateFlag = false;
                        mRealNameView.setEnabled(false);
                        mMaleView.setEnabled(false);
                        mFemaleView.setEnabled(false);
                        mUserPhoneView.setEnabled(false);
                        // Set before the task starts because onPreExecute reads mUserSex.
                        if (mMaleView.isChecked()) {
                            mUserSex = "male";
                        } else
                            mUserSex = "female";
                        // Without a network the task is not started; the fields stay locked and
                        // the button keeps the submit look until the next press reopens editing.
                        if (QGUtils.checkNetwork(mContext)) {
                            new UpdateUserInfoAsyncTask().execute();
                        }
                    }
                } else {
                    // The first press switches to the editing styling and enables the three
                    // inputs.
                    changeUserUpdateBackground(R.drawable.user_input2_on);
                    changeUserUpdateBtn(mContext.getResources().getString(R.string.user_submit), R.drawable.btn_user_edit_submit);
                    mUpdateFlag = true;
                    mRealNameView.setEnabled(true);
                    mMaleView.setEnabled(true);
                    mFemaleView.setEnabled(true);
                    mUserPhoneView.setEnabled(true);
                }
                break;
        }
    }

    /**
     * 切换背景图片
     *
     * @param background
     */
    private void changeUserUpdateBackground(int background) {
        // The same drawable is applied to the name, sex and phone rows so they change style
        // together.
        mUserRealNameLay.setBackgroundResource(background);
        mUserSexLay.setBackgroundResource(background);
        mUserTelLay.setBackgroundResource(background);
    }

    /**
     * 切换按钮的文字 + 背景图片
     *
     * @param txt
     * @param background
     */
    private void changeUserUpdateBtn(String txt, int background) {
        mUpdateUserView.setText(txt);
        mUpdateUserView.setBackgroundResource(background);
    }

    /**
     * 检测联系人电话
     */
    private boolean checkIsPhoneNumber() {
        boolean flag = true;
        String phoneNumber = mUserPhoneView.getText().toString();
        // On an invalid number a toast is shown and false is returned; the format rule itself
        // lives in QGUtils.isCellphone.
        if (!QGUtils.isCellphone(phoneNumber)) {
            ToastUtil.showToast(mContext, getString(R.string.toast_tel_correct_input_please));
            flag = false;
        }
        return flag;
    }

    /**
     * The values are read in onPreExecute, so what onPostExecute saves is what was sent, even when
     * the user edits again before the answer arrives.
     */
    private final class UpdateUserInfoAsyncTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog pd;
        private String mJsonResult;
        private String mRealName;//发送的真实姓名
        private String mMobile;//发送的手机号码
        private String mSex;//发送的性别

        @Override
        protected void onPreExecute() {
            mRealName = mRealNameView.getText().toString();
            mMobile = mUserPhoneView.getText().toString();
            mSex = mUserSex;
            try {
                // If show throws, the error is ignored and pd stays null, which onPostExecute
                // checks.
                pd = ProgressDialog.show(UserActivity.this,
                        null,
                        getString(R.string.doing) + "");
                // Cancelling only closes the dialog; nothing cancels the task, so the request
                // still completes and onPostExecute still runs.
                pd.setCancelable(true);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // On any caught error a toast reason is requested and mJsonResult stays null,
                // which makes onPostExecute skip saving.
                mJsonResult = mHttp.modify(mRealName, mSex, mMobile);
            } catch (ClassParseException e) {
                HttpError.ToastReason(mContext, e);
            } catch (ClasssException e) {
                HttpError.ToastReason(mContext, e);
            } catch (IOException e) {
                HttpError.ToastReason(mContext, e);
            } catch (JSONException e) {
                HttpError.ToastReason(mContext, e);
            }
            return mJsonResult;
        }


        @Override
        protected void onPostExecute(String result) {
            // The button and backgrounds are reset whether or not the request succeeded, unless the
            // user is editing again (the flag is back in submit mode).
            if (!mUpdateFlag) {
                changeUserUpdateBtn(mContext.getResources().getString(R.string.user_edit), R.drawable.btn_user_edit);
                changeUserUpdateBackground(R.drawable.user_input2);
            }
            if (result != null) {
                try {
                    // Local preferences change only when the server result reports success, and
                    // take the values that were sent. On failure the views keep the edited text,
                    // but the stored profile is unchanged.
                    if (JsonUtil.result(result)) {
                        Preferences.putUserMobile(mMobile + "");
                        Preferences.putRealName(mRealName + "");
                        Preferences.putUserSex(mSex);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // pd is null when the dialog could not be shown.
            if (pd != null) {
                pd.dismiss();
            }
        }
    }
}
