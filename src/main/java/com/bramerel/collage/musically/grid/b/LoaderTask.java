package com.bramerel.collage.musically.grid.b;

import android.os.AsyncTask;

/**
 * Loads a picture off the UI thread and hands it back on it: the platform AsyncTask.
 */
public abstract class LoaderTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
