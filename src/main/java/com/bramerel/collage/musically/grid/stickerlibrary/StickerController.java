/*
 * Keeps one sticker gallery fragment, found again through its tag after recreation, and wires into
 * it a ChooseListener that turns chosen drawables into StickerViews over the decoration container.
 * openStickerGrid or restoreStickerGrid must run before closeStickerGrid or any listener callback,
 * because they set the activity and container those use. Adding stickers ends by hiding the
 * gallery.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Opens the sticker gallery in its container and puts each sticker chosen there on the photo, in
 * the middle of the decoration container, each a little below and right of the one before.
 */
public class StickerController {
    static final String GALLERY_TAG = "sticker_gallery";

    FragmentActivity activity;
    FrameLayout decorationContainer;
    StickerGalleryFragment gallery;

    public void openStickerGrid(FragmentActivity activity, FrameLayout container, int containerId) {
        this.activity = activity;
        decorationContainer = container;
        // Reuses a gallery that survived recreation instead of adding a second fragment under the
        // same tag.
        gallery = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(GALLERY_TAG);
        if (gallery == null) {
            gallery = new StickerGalleryFragment();
            activity.getSupportFragmentManager().beginTransaction().add(containerId, gallery, GALLERY_TAG).commitAllowingStateLoss();
        } else {
            activity.getSupportFragmentManager().beginTransaction().show(gallery).commitAllowingStateLoss();
        }
        // Set on every open, so a reused gallery reports to this controller.
        gallery.setListener(new ChooseListener());
    }

    /** After the activity is recreated, binds an open gallery to this controller again. */
    public void restoreStickerGrid(FragmentActivity activity, FrameLayout container) {
        this.activity = activity;
        decorationContainer = container;
        gallery = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(GALLERY_TAG);
        if (gallery != null) {
            gallery.setListener(new ChooseListener());
        }
    }

    /** Hides the gallery while it shows; answers whether it did. */
    public boolean closeStickerGrid() {
        if (gallery == null || !gallery.isVisible()) {
            return false;
        }
        activity.getSupportFragmentManager().beginTransaction().hide(gallery).commitAllowingStateLoss();
        return true;
    }

    class ChooseListener implements StickerGalleryFragment.GalleryCallback {

        @Override
        public void onSelectionReset() {
            gallery.setSelectedCount(0);
            gallery.setUserVisibleHint(false);
        }

        @Override
        public void onStickersChosen(StickerItem2[] items) {
            // Sixteen density-independent pixels: at density 2, three stickers in a 1080 × 1080
            // container get origins (540, 540), (572, 572) and (604, 604).
            float step = 16 * activity.getResources().getDisplayMetrics().density;
            for (int i = 0; i < items.length; i++) {
                StickerView view = new StickerView(activity, BitmapFactory.decodeResource(activity.getResources(), items[i].resId));
                // StickerView centres its bitmap on this origin, so the first sticker's centre
                // sits on the container's centre.
                view.getStickerData().getMatrix().setTranslate(decorationContainer.getWidth() / 2.0f + i * step,
                        decorationContainer.getHeight() / 2.0f + i * step);
                // Each view fills the container, so a sticker's place comes only from its matrix.
                decorationContainer.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            closeStickerGrid();
        }
    }
}
