/*
 * Binds an array of StickerItem2 to grid cells, shows a tick on each sticker whose count is above
 * zero, and loads icons with a BitmapWorkerTask per cell. Each cell first shows an AsyncDrawable
 * placeholder that holds a weak reference to its task, so a recycled view can tell which task owns
 * it. An older task is cancelled, and a result is applied only if the view still points to the
 * task that produced it. setStickers only swaps the array, so the caller must notify the adapter
 * afterwards.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import collage.sunset.photo.frames.R;

import com.bramerel.collage.musically.grid.b.LoaderTask;

import java.lang.ref.WeakReference;

public class StickerGridAdapter extends BaseAdapter {

	GridView gridView;
	LayoutInflater inflater;
	StickerItem2[] stickers;
	Bitmap placeholderBitmap;
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	GridViewHolder holder;
	Context context;

	public StickerGridAdapter(Context context, StickerItem2[] stickers, GridView gridView) {

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.gridView = gridView;
		this.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
		this.context = context;
		// A sample size of 2 halves both dimensions, so a 200x200 resource decodes to 100x100, a
		// quarter of the pixels.
		decodeOptions.inSampleSize = 2;

		this.stickers = stickers;

	}

	class BitmapWorkerTask extends LoaderTask<Long, Void, Bitmap> {

		private final WeakReference<ImageView> imageRef;
		private long loadedId = 0;
		private int resourceId;
		private Resources resources;

		public BitmapWorkerTask(ImageView view, Resources res, Integer resourceId) {

			this.imageRef = new WeakReference<ImageView>(view);
			this.resourceId = resourceId;
			this.resources = res;

		}

		@Override
		protected Bitmap doInBackground(Long... params) {
			// Records the requested position so shouldLoadImage can tell that this task is already
			// loading it.
			loadedId = params[0];
			return BitmapFactory.decodeResource(resources, resourceId, decodeOptions);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task's bitmap is discarded.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageRef != null && bitmap != null) {
				final ImageView imageView = imageRef.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapTask(imageView);
				// The view may have been recycled for another position since this task began, so
				// the bitmap is set only if the view's drawable still refers to this task.
				if (this == bitmapWorkerTask && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}

	}

	static private BitmapWorkerTask getBitmapTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * Returns false only when the view's current task has already started on the same nonzero id.
	 * Otherwise it cancels any older task and asks for a new load. Because loadedId starts at 0,
	 * position 0 is never treated as already loading.
	 */
	public static boolean shouldLoadImage(long id, ImageView view) {
		BitmapWorkerTask task = getBitmapTask(view);
		if (task == null)
			return true;
		if (task.loadedId != 0 && task.loadedId == id)
			return false;
		task.cancel(true);
		return true;
	}

	public StickerItem2 getSticker(int position) {
		return stickers[position];
	}

	public void loadImage(long pos, ImageView view, int resid) {

		if (shouldLoadImage(pos, view)) {
			BitmapWorkerTask task = new BitmapWorkerTask(view, context.getResources(), resid);
			// The placeholder is shown at once, and the drawable links the view to its task before
			// the task runs.
			view.setImageDrawable(new AsyncDrawable(context.getResources(), placeholderBitmap, task));
			task.execute(new Long[] { pos });
		}
	}

	public void setStickers(StickerItem2[] stickers) {
		this.stickers = stickers;
	}

	@Override
	public int getCount() {
		return stickers.length;
	}

	@Override
	public Object getItem(int position) {
		return getSticker(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class GridViewHolder {
		ImageView iconView;
		ImageView selectedView;
	}

	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> taskRef;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			this.taskRef = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getTask() {
			return taskRef.get();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int pos, View view, ViewGroup parent) {

		if (null == view) {
			view = inflater.inflate(R.layout.item_sticker_grid, null);
			// The holder field is overwritten on every call. Only the holder stored in each view's
			// tag is tied to that cell.
			holder = new GridViewHolder();
			holder.iconView = (ImageView) view.findViewById(R.id.imageView);
			holder.selectedView = (ImageView) view.findViewById(R.id.image_view_item_selected);
			view.setTag(holder);

		} else {
			holder = (GridViewHolder) view.getTag();
		}
		
		// Only stickers whose loaded flag is false are decoded.
		if (!stickers[pos].loaded) {
			loadImage(pos, holder.iconView, stickers[pos].resId);
		}
		
		// The tick is set both ways because views are recycled and may carry another position's
		// state.
		if (stickers[pos].count > 0) {
			if (holder.selectedView.getVisibility() == View.INVISIBLE) {
				holder.selectedView.setVisibility(View.VISIBLE);
			}
		}
		
		else {
			if (holder.selectedView.getVisibility() == View.VISIBLE) {
				holder.selectedView.setVisibility(View.INVISIBLE);
			}
		}
		
		return view;
	}
}
