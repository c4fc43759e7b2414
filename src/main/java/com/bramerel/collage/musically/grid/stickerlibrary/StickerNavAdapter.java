/*
 * Provides the rows of the sticker nav drawer list, showing each StickerItem's title, icon and a
 * "new" badge. Rows are reused through a holder kept in each view's tag. The context must be an
 * Activity, because it is cast to get the layout inflater. The badge is set visible or invisible
 * on every bind, since a recycled row may still show the previous item's state. getItemId returns
 * 0 for every row, so item ids do not tell rows apart.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import collage.sunset.photo.frames.R;

public class StickerNavAdapter extends BaseAdapter {

	StickerItem[] navItems;
	Context context;

	public StickerNavAdapter(Context context, StickerItem[] navItems) {
		this.context = context;
		this.navItems = navItems;
	}

	@Override
	public int getCount() {
		return navItems.length;
	}

	@Override
	public Object getItem(int position) {
		return navItems[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class NavViewHolder {
		TextView labelView;
		ImageView iconView;
		ImageView newBadgeView;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		NavViewHolder holder = null;
		
		if (null == view) {
			// The cast throws ClassCastException if the adapter was built with a context that is
			// not an Activity.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// Inflating with parent and false applies the parent's layout parameters without
			// attaching the row, which the list does itself.
			view = inflater.inflate(R.layout.layout_sticker_nav_list, parent, false);
			holder = new NavViewHolder();
			holder.labelView = (TextView) view.findViewById(R.id.nav_list_text);
			holder.iconView = (ImageView) view.findViewById(R.id.nav_list_image);			
			holder.newBadgeView = (ImageView) view.findViewById(R.id.nav_list_new_badge);
			view.setTag(holder);
		} else {
			holder = (NavViewHolder) view.getTag();
		}

		holder.labelView.setText(navItems[pos].title);
		holder.iconView.setImageResource(navItems[pos].iconRes);
		if("SunsetPhotoFrames".equals("FontStudioOverlay")) {
			if(pos == 0) {
				holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.black_30), PorterDuff.Mode.MULTIPLY);
			}
		}
		
		if(navItems[pos].isNew) {
			holder.newBadgeView.setVisibility(View.VISIBLE);
		} else {
			holder.newBadgeView.setVisibility(View.INVISIBLE);
		}

		return view;
	}

}
