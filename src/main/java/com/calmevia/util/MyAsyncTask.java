package com.calmevia.util;

import android.os.AsyncTask;

/**
 * 应用的 AsyncTask 基类。图片加载用 executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, ...) 并行执行，
 * 而不是 execute() 的串行队列。
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
