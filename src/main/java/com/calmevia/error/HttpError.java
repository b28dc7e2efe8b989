/*
 * Turns an exception into a user-facing text taken from string resources. ToastReason and
 * DialogReason post that text to a new HandlerError as message 0 (Toast) or 1 (dialog), while
 * StringReason just returns it. All three use the same mapping: a null error gets a fixed literal,
 * and the listed exception types each get their own resource. A ClasssException is split on
 * whether its message is null, and anything else falls back to unknown_problem_err.
 */
package com.calmevia.error;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.calmevia.ui.R;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

public class HttpError {
	private final static boolean DEBUG = false;
	private final static String TAG = HttpError.class.getSimpleName();
	
	/**
	 * Safe to call from a thread without a Looper, because the Toast is then posted to the main
	 * looper. The message is queued, not shown at once, so the Toast appears only after the
	 * current looper turn finishes.
	 */
	public static void ToastReason(Context context,Exception error){
		String reason = "";
		if (error == null) {
			reason = "error is null?";
		}else if (error instanceof JSONException) {
			reason = context.getString(R.string.analyze_error);
		} else if (error instanceof SocketTimeoutException) {
			reason = context.getString(R.string.server_request_timeout);
		} else if (error instanceof SocketException) {
			reason = context.getString(R.string.network_error_again);
		} else if (error instanceof IOException) {
			reason = context.getString(R.string.network_error);
		} else if (error instanceof ClasssException) {
			// For example, a ClasssException built with message "HTTP/1.1 404 Not Found" maps to
			// invalid_addr_request, and one with a null message maps to invalid_request.
			if (error.getMessage() == null) {
				reason = context.getString(R.string.invalid_request);
			} else {
				reason = context.getString(R.string.invalid_addr_request);
			}
		} else {
			reason = context.getString(R.string.unknown_problem_err);
		}
		
		// myLooper() is null on a plain worker thread. Building a Handler there without a looper
		// would fail, so the main looper is used instead.
		Looper myLooper = Looper.myLooper();  
		Looper mainLooper = Looper.getMainLooper();  
		HandlerError myHandler;
		if (myLooper == null) {  
			// Each call makes its own handler, which keeps its own reason.
			myHandler = new HandlerError(context, reason, mainLooper);  
		}else {  
			myHandler = new HandlerError(context, reason, myLooper);  
		}
		Message m = myHandler.obtainMessage(0);  
		myHandler.sendMessage(m);
		
		return ;
	}
	
	/**
	 * Same mapping as ToastReason. The handler target is chosen the same way, so the dialog shows
	 * on whichever looper receives the message.
	 */
	public static void DialogReason(Context context,Exception error){
		String reason = "";
		if (error == null) {
			reason = "error is null?";
		}else if (error instanceof JSONException) {
			reason = context.getString(R.string.analyze_error);
		} else if (error instanceof SocketTimeoutException) {
			reason = context.getString(R.string.server_request_timeout);
		} else if (error instanceof SocketException) {
			reason = context.getString(R.string.network_error_again);
		} else if (error instanceof IOException) {
			reason = context.getString(R.string.network_error);
		} else if (error instanceof ClasssException) {
			if (error.getMessage() == null) {
				reason = context.getString(R.string.invalid_request);
			} else {
				reason = context.getString(R.string.invalid_addr_request);
			}
		} else {
			reason = context.getString(R.string.unknown_problem_err);
		}

		Looper myLooper = Looper.myLooper();  
		Looper mainLooper = Looper.getMainLooper();  
		HandlerError myHandler;
		if (myLooper == null) {  
			myHandler = new HandlerError(context, reason, mainLooper);  
		}else {  
			myHandler = new HandlerError(context, reason, myLooper);  
		}
		// message 1 shows the reason in a dialog
		Message m = myHandler.obtainMessage(1);  
		myHandler.sendMessage(m);
	}
	/**
	 * Uses the same mapping but posts nothing, so it can run on any thread and the caller decides
	 * how to show the text.
	 */
	public static String StringReason(Activity context,Exception error){
		String reason = "";
		if (error == null) {
			reason = "error is null?";
		}else if (error instanceof JSONException) {
			reason = context.getString(R.string.analyze_error);
		} else if (error instanceof SocketTimeoutException) {
			reason = context.getString(R.string.server_request_timeout);
		} else if (error instanceof SocketException) {
			reason = context.getString(R.string.network_error_again);
		} else if (error instanceof IOException) {
			reason = context.getString(R.string.network_error);
		} else if (error instanceof ClasssException) {
			if (error.getMessage() == null) {
				reason = context.getString(R.string.invalid_request);
			} else {
				reason = context.getString(R.string.invalid_addr_request);
			}
		} else {
			reason = context.getString(R.string.unknown_problem_err);
		}
		return reason;
	}
	
}
