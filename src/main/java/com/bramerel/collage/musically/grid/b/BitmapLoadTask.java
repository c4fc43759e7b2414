/*
 * Loads a bitmap off the UI thread for an ImageView and shows it only if the view still belongs to
 * this task. The link between view and task is a TaskDrawable. A caller places one holding the
 * task into the view, and taskFor reads it back. cancelPotentialLoad uses that link to stop a
 * superseded load, and onPostExecute uses it to drop results for a view that has since been given
 * another task.
 */
package com.bramerel.collage.musically.grid.b;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import collage.sunset.photo.frames.R;

import com.bramerel.collage.musically.grid.gallery.BitmapSource;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends LoaderTask<Long, Void, Bitmap> {
	private Context context;
	private BitmapSource source;
	private boolean sampled;
	private int targetSize;
	/**
	 * Id of the item being loaded. It stays 0 until doInBackground starts, and cancelPotentialLoad
	 * reads 0 as not yet bound to any id.
	 */
	private long loadedId = 0;

	private final WeakReference<ImageView> imageViewRef;

	public BitmapLoadTask(Context context, ImageView imageView, BitmapSource source, boolean sampled, int targetSize) {
		imageViewRef = new WeakReference<ImageView>(imageView);
		this.source = source;
		this.sampled = sampled;
		this.context = context;
		this.targetSize = targetSize;
	}

	private static BitmapLoadTask taskFor(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof TaskDrawable) {
				return ((TaskDrawable) drawable).getTask();
			}
		}
		return null;
	}

	/**
	 * Returns true when the caller should start a new load. That is the case when no task is
	 * attached, or when the attached task was cancelled because it had not started or loads
	 * another id. Returns false, and keeps the running task, when it already loads this id.
	 */
	public static boolean cancelPotentialLoad(long id, ImageView imageView) {
		final BitmapLoadTask task = taskFor(imageView);
		if (task != null) {
			if (task.loadedId == 0 || task.loadedId != id) {
				task.cancel(true);
				return true;
			} else
				return false;
		}
		return true;
	}

	@Override
	protected Bitmap doInBackground(Long... params) {
		loadedId = params[0];
		Bitmap result = null;
		try {
			// The sampled path needs a sample source; otherwise the full bitmap is loaded. Any
			// exception or OutOfMemoryError leaves the result null, which onPostExecute reports
			// with a toast.
			if (sampled && source.getSampleSource() != null) {
				result = source.loadSampledBitmap(targetSize);
			} else {
				result = source.loadBitmap();
			}
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null) {
			Toast.makeText(context, context.getString(R.string.exception_load_bitmap), Toast.LENGTH_SHORT).show();
		}

		if (isCancelled()) {
			bitmap = null;
		}

		// The view is held weakly and may be gone. The bitmap is set only if the view's drawable
		// still points to this task, so a reused view never shows an older load.
		if (imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
			final ImageView imageView = imageViewRef.get();
			final BitmapLoadTask bitmapLoadTask = taskFor(imageView);
			if (this == bitmapLoadTask && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	public static class TaskDrawable extends BitmapDrawable {
		private final WeakReference<BitmapLoadTask> taskRef;

		public TaskDrawable(final Resources resources, final Bitmap bitmap, final BitmapLoadTask task) {
			super(resources, bitmap);
			taskRef = new WeakReference<BitmapLoadTask>(task);
		}

		public BitmapLoadTask getTask() {
			return taskRef.get();
		}
	}

}
