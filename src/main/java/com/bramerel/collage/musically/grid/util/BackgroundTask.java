package com.bramerel.collage.musically.grid.util;

import android.os.AsyncTask;

/**
 * Work done off the UI thread, with its result handed back on it: the platform AsyncTask.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
