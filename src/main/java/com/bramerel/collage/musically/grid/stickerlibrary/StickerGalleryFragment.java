/*
 * Shows a sticker picker that lets the user browse groups of stickers in a grid, choose them with
 * a drawer menu, pick up to a fixed limit and hand the choice to a callback. The array of groups
 * is built lazily, with frame groups from FrameUtils first and then the StickerPresets groups. Nav
 * drawer list positions, shifted by one for a non-selectable header, index into that array.
 * Lifecycle order matters: onAttach stores the context, onCreateView builds the views and nav
 * items, and onActivityCreated builds the grid and opens the drawer shortly after. The OK button
 * zeroes every count, snapshots the selection and passes it to the listener, or hides the fragment
 * if no listener is set.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import collage.sunset.photo.frames.R;

import com.bramerel.collage.musically.grid.frame.FrameUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerGalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

	StickerItem[] navItems;
	StickerItem2[][] stickerGroups;

	GridView gridView;
	Activity activity;
	StickerGridAdapter gridAdapter;
	Context appContext;
	ImageView toggleButton;
	TextView headerText;
	DrawerLayout drawer;
	ListView navDrawerList;
	View progressView;

	GalleryCallback listener;
	/**
	 * Cap on selectedCount plus the size of selectedStickers, checked in onItemClick and shown in
	 * the header text.
	 */
	final int maxSelection = 12;
	int pendingLoads = 0;
	/**
	 * Compared against nav list positions, which start at 1 because of the header, so this
	 * starting value matches no item row and the first item click always swaps the grid's array.
	 */
	int currentGroup = selectedNavIndex;
	private LinearLayout contentLayout;
	int toggleRight = 0;
	Animation slideInAnim;
	Animation slideOutAnim;
	StickerGalleryFragment fragmentSelf = this;
	float drawerOffset = 0;

	View.OnClickListener menuClickListener = new ButtonClickHandler();
	List<StickerItem2> selectedStickers = new ArrayList<StickerItem2>();
	/**
	 * Count supplied from outside through setSelectedCount. It is added to the local selection
	 * size both for the limit check and for the header number.
	 */
	int selectedCount = 0;

	public static int selectedNavIndex = 0;

	class ToggleMeasureRunnable implements Runnable {

		@Override
		public void run() {
			updateToggleOffset();
		}
	}

	/**
	 * Copies mapping rows into stickerGroups[start..stop), reading mapping from row 0, so mapping
	 * needs at least stop - start rows. For example, start 3 and stop 5 put mapping[0] into slot 3
	 * and mapping[1] into slot 4, each id wrapped in a new StickerItem2. A null mapping leaves
	 * those slots null.
	 */
	private void fillGroups(int start, int stop, int mapping[][]) {
		if (mapping == null) {
			return;
		}
		for (int group = 0, pos = start; pos < stop; group++, pos++) {
			final int size = mapping[group].length;
			StickerItem2[] groupSet = new StickerItem2[size];
			stickerGroups[pos] = groupSet;
			for (int item = 0; item < size; item++) {
				stickerGroups[pos][item] = new StickerItem2(mapping[group][item]);
			}
		}
	}

	private void setupGrid() {

		gridView = (GridView) getView().findViewById(R.id.gridView);
		if (null == stickerGroups) {
			initStickerGroups();
		}

		// The grid opens on group selectedNavIndex, which is the same group as the nav row checked
		// at selectedNavIndex + 1 in onCreateView.
		gridAdapter = new StickerGridAdapter(appContext, stickerGroups[selectedNavIndex], gridView);

		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);

	}

	private void initStickerGroups() {
		// Frame groups take the low slots and presets follow. With 2 frame rows and 3 presets, the
		// array has 5 slots: frames at 0 and 1, presets at 2 to 4.
		int[][] frameItems = FrameUtils.getGridMatrix();
		int presetGroups = StickerPresets.groups.length;
		
		int totalLength = frameItems == null ? 0 : frameItems.length;
		stickerGroups = new StickerItem2[presetGroups + totalLength][];
		fillGroups(0, totalLength, frameItems);
		fillGroups(totalLength, totalLength + presetGroups, StickerPresets.groups);
	}

	class ToggleTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			drawer.openDrawer(navDrawerList);
			// Returning true consumes the touch, so any touch on the toggle (not only a tap) opens
			// the drawer.
			return true;
		}
	}

	class OpenDrawerRunnable implements Runnable {

		@Override
		public void run() {
			drawer.openDrawer(navDrawerList);
		}
	}

	/**
	 * When the drawer is open, every count is zeroed and the selection cleared before the listener
	 * is told. The listener must be set by then.
	 */
	public void onMenuClick() {
		if (drawer.isDrawerOpen(Gravity.LEFT)) {
			// Zeroes the count on every sticker in every group, not only the visible one, so no
			// group keeps a tick once the selection list is emptied.
			int size = stickerGroups.length;
			for (int group = 0; group < size; group++) {
				for (StickerItem2 sticker : stickerGroups[group]) {
					sticker.count = 0;
				}
			}
			selectedStickers.clear();
			listener.onSelectionReset();
		} else
			drawer.openDrawer(navDrawerList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
		progressView = v.findViewById(R.id.progress_download);
		if (progressView != null)
			progressView.setVisibility(View.INVISIBLE);
		headerText = (TextView) v.findViewById(R.id.textView_header);
		// The header starts from the zero-selection text formatted with the limit.
		// setSelectedCount and onItemClick later replace it with the count-prefixed text.
		headerText.setText(String.format(getString(R.string.sticker_items_selected_zero),
				maxSelection));
		ImageButton menuButton = (ImageButton) v.findViewById(R.id.imb_fragment_sticker_menu);
		menuButton.setOnClickListener(menuClickListener);
		contentLayout = (LinearLayout)v.findViewById(R.id.grid_content_layout);
		if("SunsetPhotoFrames".equals("FontStudioOverlay")) {
			contentLayout.setBackgroundColor(ContextCompat.getColor(appContext, R.color.sticker_bar_background_font_studio_project));
		}
		ImageButton okButton = (ImageButton) v.findViewById(R.id.sticker_gallery_ok);
		okButton.setOnClickListener(menuClickListener);

		toggleButton = (ImageView) v.findViewById(R.id.toggle_button);

		slideInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_galler_toggle);
		slideOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_gallery_toggle);
		// setFillAfter keeps each animation's final frame on the view once it ends.
		slideInAnim.setFillAfter(true);
		slideOutAnim.setFillAfter(true);

		toggleButton.setOnTouchListener(new ToggleTouchListener());
		// The toggle's width and screen position are only known after layout, so the measurement
		// is posted to run after the view has been laid out.
		toggleButton.post(new ToggleMeasureRunnable());

		// Uses appContext, so it must run after onAttach has stored it.
		loadNavItems();
		StickerNavAdapter navAdapter = new StickerNavAdapter(getActivity(), navItems);
		drawer = (DrawerLayout) v.findViewById(R.id.layout_gallery_fragment_drawer);
		navDrawerList = (ListView) v.findViewById(R.id.sticker_nav_drawer);
		View listHeader = inflater.inflate(R.layout.layout_sticker_header, null, false);
		// A non-selectable header takes list position 0 and shifts every item down by one. This is
		// why the checked row is selectedNavIndex + 1 here and the click handler reads
		// stickerGroups[pos - 1].
		navDrawerList.addHeaderView(listHeader, null, false);
		navDrawerList.setAdapter(navAdapter);
		navDrawerList.setItemChecked(selectedNavIndex + 1, true);
		navDrawerList.setOnItemClickListener(new NavItemClickListener());

		SlideDrawerListener drawerListener = new SlideDrawerListener();
		drawer.setDrawerListener(drawerListener);

		return v;
	}

	/**
	 * Stores the screen x of the toggle's right edge. A toggle at x 0 with width 48 gives 48, the
	 * distance it must move left to leave the screen.
	 */
	void updateToggleOffset() {
		int[] pos = new int[2];
		toggleButton.getLocationOnScreen(pos);
		int width = toggleButton.getWidth();
		toggleRight = pos[0] + width;
	}

	class SlideDrawerListener extends DrawerLayout.SimpleDrawerListener {

		@Override
		public void onDrawerStateChanged(int status) {
			if (status == DrawerLayout.STATE_SETTLING) {
				if (!drawer.isDrawerOpen(Gravity.LEFT)) {
				}
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onDrawerClosed(View drawerView) {
			super.onDrawerClosed(drawerView);
		}

		@SuppressLint("NewApi")
		@Override
		public void onDrawerOpened(View drawerView) {
		}

		@SuppressLint("NewApi")
		@Override
		public void onDrawerSlide(View drawerView, float offset) {
			// A measurement taken before layout gives 0, so it is retried here once the drawer
			// starts moving.
			if (toggleRight <= 0) {
				updateToggleOffset();
			}
			// offset runs from 0 (closed) to 1 (open), so the toggle slides left in step with the
			// drawer. With toggleRight 48, a half-open drawer puts the toggle at x -24 and a fully
			// open one at -48, off screen.
			drawerOffset = -offset * toggleRight;
			// View.setX exists only from API 11, so on older devices the toggle stays where it is.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				toggleButton.setX(drawerOffset);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Once super.onAttach has run, getActivity() already returns the attached activity, so
		// both fields hold it.
		appContext = getActivity();
		this.activity = getActivity();
	}

	class ButtonClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			final Handler h = new Handler();
			switch (view.getId()) {
			case R.id.imb_fragment_sticker_menu:
				onMenuClick();
				break;
			case R.id.sticker_gallery_ok:
				// Schedules a check 30 seconds later that hides the fragment if pendingLoads is
				// still positive.
				h.postDelayed(new DelayedDismissRunnable(), 30 * 1000);			

				// Counts are zeroed and the list is copied into an array before being cleared, so
				// the array passed on keeps the chosen stickers while the grid state is reset.
				int size = stickerGroups.length;
				for (int group = 0; group < size; group++) {
					for (StickerItem2 sticker : stickerGroups[group]) {
						sticker.count = 0;
					}
				}
				final int len = selectedStickers.size();
				StickerItem2[] items = new StickerItem2[len];
				for (int i = 0; i < len; i++) {
					items[i] = selectedStickers.get(i);
				}
				selectedStickers.clear();

				// With no listener the fragment only hides itself and the snapshot is dropped.
				if (listener == null) {
					getFragmentManager().beginTransaction().hide(fragmentSelf).commitAllowingStateLoss();
				} else {

					for (int i = 0; i < items.length; i++) {
						if (items[i].loaded) {
						}
					}
					
					// The snapshot is delivered only when pendingLoads is not positive, and the
					// progress view is hidden first.
					if (pendingLoads <= 0) {
						if (progressView != null)
							progressView.setVisibility(View.INVISIBLE);
						if (listener != null) {
							listener.onStickersChosen(items);
						} else {
							getFragmentManager().beginTransaction().hide(fragmentSelf).commitAllowingStateLoss();
						}
					}
				}
				break;
			default:
			}
		}
		
		class DelayedDismissRunnable implements Runnable {
			@Override
			public void run() {
				multiThreadDismiss();
			}
			
			private void multiThreadDismiss() {
				if (pendingLoads > 0) {
					if (progressView != null)
						progressView.setVisibility(View.INVISIBLE);
					// getFragmentManager is used only while the fragment still has an activity,
					// since this runs 30 seconds after the click.
					if (getActivity() != null) {
						getFragmentManager().beginTransaction().hide(fragmentSelf).commitAllowingStateLoss();
					}

				}
				else {
					return;
				}
			}
		}
	}
	
	
	class NavItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// pos counts the header row, so item rows start at 1 and map to stickerGroups[pos -
			// 1].
			drawer.closeDrawer(navDrawerList);
			if("SunsetPhotoFrames".equals("FontStudioOverlay")) {
				if(pos == 1) {
					contentLayout.setBackgroundColor(ContextCompat.getColor(appContext, R.color.sticker_bar_background_font_studio_project));	
				} else {
					contentLayout.setBackgroundColor(ContextCompat.getColor(appContext, R.color.sticker_bar_background));
				}
			}
			// Clicking the group already shown keeps the grid and its scroll position. Otherwise
			// the adapter gets the new array, scrolls to the top and rebinds.
			if (currentGroup != pos) {
				if (stickerGroups == null) {
					initStickerGroups();
				}

				gridAdapter.setStickers(stickerGroups[pos - 1]);
				gridView.smoothScrollToPosition(0);
				gridAdapter.notifyDataSetChanged();
			}
			currentGroup = pos;

		}

	}

	public void setListener(GalleryCallback listener) {
		this.listener = listener;
	}

	public interface GalleryCallback {
		public void onSelectionReset();

		public void onStickersChosen(StickerItem2[] items);
	}

	void loadNavItems() {
		// Built only once per fragment instance. FrameUtils stickers come first, followed by 11
		// fixed entries at offset, offset + 1 and so on.
		if (navItems == null) {
			
			int offset = 0;
			
			StickerItem[] frameItems = FrameUtils.getStickers(appContext);
			
			if(frameItems != null) {
				offset = frameItems.length;
				navItems = new StickerItem[11 + frameItems.length];
				for(int i = 0; i < frameItems.length; i++) {
					navItems[i] = frameItems[i];
				}
				
			} else {
				navItems = new StickerItem[11];
			}

			navItems[offset + 0] = new StickerItem(appContext.getString(R.string.sticker_navigation_name_list_accessory), R.drawable.list_accessory, 101);
			navItems[offset + 1] = new StickerItem(appContext.getString(R.string.sticker_navigation_name_list_cat_face), R.drawable.list_cat_face_44, 102);
			navItems[offset + 2] = new StickerItem(appContext.getString(R.string.sticker_navigation_name_list_dog_face), R.drawable.list_dog_face, 103);
			navItems[offset + 3] = new StickerItem(appContext.getString(R.string.sticker_navigation_name_list_emoji), R.drawable.list_emoji, 104);
			navItems[offset + 4] = new StickerItem(appContext.getString(R.string.sticker_navigation_name_list_monster), R.drawable.list_monster, 105);
			navItems[offset + 5] = new StickerItem(appContext.getString(R.string.sticker_navigation_name_list_glasses), R.drawable.list_glasses, 106);
			navItems[offset + 6] = new StickerItem(appContext.getString(R.string.sticker_navigation_name_list_hat), R.drawable.list_hat_18, 107);
			navItems[offset + 7] = new StickerItem(appContext.getString(R.string.sticker_navigation_name_list_flower_crown), R.drawable.list_flower_crown_17, 108);
			navItems[offset + 8] = new StickerItem(appContext.getString(R.string.sticker_navigation_name_list_rainbow), R.drawable.list_rainbow_05, 109);
			navItems[offset + 9] = new StickerItem(appContext.getString(R.string.sticker_navigation_name_list_text), R.drawable.list_text_04, 110);
			navItems[offset + 10] = new StickerItem(appContext.getString(R.string.sticker_navigation_name_list_others), R.drawable.list_other_48, 111);
			
			// The indices 3, 4 and 9 are absolute, so they land on the emoji, monster and text
			// entries only when offset is 0. This is why the new flags are set only when there are
			// no frame items.
			if (frameItems == null) {
				navItems[9].isNew = true;
				navItems[4].isNew = true;
				navItems[3].isNew = true;
			}
			
		}
	}

	void onViewReady() {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// gridView is null until onActivityCreated. When the fragment becomes hidden, the cells
		// are rebound and redrawn so each tick matches the current counts.
		if (gridView != null && !isVisibleToUser) {
			gridAdapter.notifyDataSetChanged();
			gridView.invalidateViews();
		}
	}

	

	public void setSelectedCount(int count) {
		selectedCount = count;
		// headerText exists only after onCreateView. The number is prefixed to the formatted text,
		// so selectedCount 3 with 2 local picks shows 5 followed by the limit text.
		if (headerText != null) {
			headerText.setText((selectedCount + selectedStickers.size()) + String.format(getString(R.string.sticker_items_selected), maxSelection));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setupGrid needs getView(), so it can only run after onCreateView has returned the root
		// view.
		setupGrid();
		onViewReady();
		if (drawer != null) {
			// The drawer opens 600 ms after the activity is created, once the layout has had time
			// to settle.
			drawer.postDelayed(new OpenDrawerRunnable(), 600);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The limit blocks only new picks. A sticker whose count is already non-zero can always be
		// unpicked. With selectedCount 10 and 2 local picks, 12 >= 12, so tapping an unpicked
		// sticker shows the dialog.
		if (selectedCount + selectedStickers.size() >= maxSelection && gridAdapter.stickers[pos].count == 0) {
			AlertDialog.Builder ab = new AlertDialog.Builder(appContext);
			ab.setMessage(String.format(getString(R.string.sticker_choose_limit), maxSelection));
			ab.setPositiveButton("OK", new LimitDialogClickListener());
			AlertDialog d = ab.create();
			d.show();
			return;
		}
		// count toggles between 0 and 1 on each accepted tap.
		if (gridAdapter.stickers[pos].count == 0) {
			gridAdapter.stickers[pos].count++;
		} else {
			gridAdapter.stickers[pos].count = 0;
		}

		// The tapped cell's tick is updated directly, without a full adapter rebind.
		ImageView selectedView = ((ImageView) view.findViewById(R.id.image_view_item_selected));
		if (selectedView.getVisibility() == View.INVISIBLE && gridAdapter.stickers[pos].count == 1) {
			selectedView.setVisibility(View.VISIBLE);
		}
		if (selectedView.getVisibility() == View.VISIBLE && gridAdapter.stickers[pos].count == 0) {
			selectedView.setVisibility(View.INVISIBLE);
		}
		StickerItem2 item = gridAdapter.stickers[pos];
		// Removal uses reference equality and stops at the first match. A newly picked sticker is
		// appended at the end of the list.
		if (gridAdapter.stickers[pos].count != 1) {
			for (int i = 0; i < selectedStickers.size(); i++) {
				if (selectedStickers.get(i) == item) {
					selectedStickers.remove(i);
					break;
				}
			}
		} else {
			selectedStickers.add(gridAdapter.stickers[pos]);
		}
		headerText.setText((selectedCount + selectedStickers.size()) + String.format(getString(R.string.sticker_items_selected), maxSelection));
	}

	/**
	 * No action is needed because AlertDialog dismisses itself when one of its buttons is pressed.
	 */
	class LimitDialogClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

}
