package com.ralvavan.tasks;

import android.os.AsyncTask;

/**
 * A background task of the app (such as an issue download), with its parameter, progress and
 * result types.
 */
public abstract class Task<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
