/*
 * Background task for a third-party login. It sends the provider's uid and names to the server's
 * authLogin endpoint. On success, it stores the returned credentials and the provider token data,
 * sets the push alias, and chains into LoginAsyncTask with the same message and listener. A
 * progress dialog is shown from onPreExecute until onPostExecute ends. doInBackground returns
 * either the server JSON or a readable error text, and onPostExecute tells the two apart by
 * whether JSON parsing fails.
 */
package com.calmevia.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import com.calmevia.database.Preferences;
import com.calmevia.entity.User;
import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;
import com.calmevia.error.HttpError;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ToastUtil;

import java.io.IOException;

import org.json.JSONException;

public class AutoLoginAsyncTask extends AsyncTask<Void, Void, String>
{
	private HttpApiCatchMiV http;
	private Activity context;
	private String resultJson;
	private ProgressDialog pd;
	private String msg;
	private String uid;
	private String provider;
	private String name;
	private String nickname;
	private String headurl;
	private String access_token;
	private String expired_time;
	private LoginAsyncTask.LoginFinishedListener listener;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public interface CompleteListener
	{
		public void launch();
	}

	public AutoLoginAsyncTask(Activity context, String msg, String uid,
			String provider, String name, String nickname,
			String access_token, String expired_time, String headurl,
			LoginAsyncTask.LoginFinishedListener listener)
	{
		http = new HttpApiCatchMiV(context, new DeviceUuidFactory(context)
				.getDeviceUuid().toString());
		this.context = context;
		this.sp = context.getSharedPreferences("calmevia",
				Activity.MODE_PRIVATE);
		this.editor = this.sp.edit();
		this.msg = msg;
		this.uid = uid;
		this.provider = provider;
		this.name = name;
		this.nickname = nickname;
		this.access_token = access_token;
		this.expired_time = expired_time;
		this.headurl = headurl;
		this.listener = listener;

		// The head URL is saved as soon as the task is built, before the outcome of the login is
		// known.
		Preferences.putUserHead(headurl);
		try
		{
			// Looper.prepare throws when the thread already has a Looper, as the main thread does;
			// the catch lets construction continue in that case.
			Looper.prepare();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute()
	{
		try
		{
			pd = ProgressDialog.show(context, null, msg);
			pd.setCancelable(true);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(Void... params)
	{

		try
		{
			// uid + "" turns a null uid into the text "null" rather than throwing.
			resultJson = http.authLogin(uid + "", provider, name, nickname);
		} catch (ClassParseException e)
		{
			// Each failure returns a message string instead of JSON, which onPostExecute
			// recognises when JSONException is thrown.
			return HttpError.StringReason(context, e);
		} catch (ClasssException e)
		{
			return HttpError.StringReason(context, e);
		} catch (IOException e)
		{
			return HttpError.StringReason(context, e);
		} catch (JSONException e)
		{
			return HttpError.StringReason(context, e);
		}
		return resultJson;
	}

	@Override
	protected void onPostExecute(String result)
	{
		try
		{
			if (result != null && JsonUtil.result(result))
			{
				// The name and password stored here are the values App.isLogin checks.
				User user = JsonUtil.User(result);
				Preferences.putUserName(user.getUserName());
				Preferences.putUserPassword(user.getPassword());

				editor.putString("guid", "");
				editor.putString("oauth_token",
						access_token);
				// expired_time must be a decimal number. If it is null or not numeric, parseLong
				// throws before commit, so none of these edits are saved and LoginAsyncTask never
				// starts; the generic catch only logs the exception.
				editor.putLong("expiretime",
						Long.parseLong(expired_time));
				editor.putString(
						"auth_access_headurl",
						headurl);
				editor.putString("auth_provider",
						provider);
				editor.commit();

				// 设置推送别名
				QGUtils.setPushAlias(context);

				// 继续执行账号登录
				new LoginAsyncTask(context, msg, listener).execute();
			} else if (result != null)
			{
				// 服务器拒绝登录：显示它的说明
				ToastUtil.showToast(context, JsonUtil.Msg(result));
			}
		} catch (JSONException e)
		{
			// 不是 JSON：doInBackground 返回的错误说明
			ToastUtil.showToast(context, result);
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// The dialog is dismissed on every path, including parse failures and exceptions.
			if (pd != null)
			{
				pd.dismiss();
			}
		}
	}
}
