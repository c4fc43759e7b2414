/*
 * Builds one square thumbnail view per FrameSpec and keeps a single selected position. A tap goes
 * through setSelectedPosition, which redraws every item so only the new position is highlighted,
 * then passes the index to the listener.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import collage.sunset.photo.frames.R;

import java.util.ArrayList;

/**
 * The frame strip: one picture per frame, the selected one on a highlighted background. A tap
 * selects its frame and tells the listener.
 */
public class FrameAdapter extends RecyclerView.Adapter {

    public interface OnFrameSelectedListener {
        void onFrameSelected(int frameIndex, boolean init);
    }

    private final ArrayList<FrameSpec> frames;
    private OnFrameSelectedListener listener;
    /**
     * -1 until something is selected, so no item is highlighted at first.
     */
    private int selectedPosition = -1;

    public FrameAdapter(ArrayList<FrameSpec> frames) {
        this.frames = frames;
    }

    public void setOnFrameSelectedListener(OnFrameSelectedListener listener) {
        this.listener = listener;
    }

    /** Marks the position and tells the listener; init asks it to show the frame even if unchanged. */
    public void setSelectedPosition(int position, boolean init) {
        selectedPosition = position;
        // Refreshes all items so the old highlight is cleared as the new one is drawn.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onFrameSelected(position, init);
        }
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // A 64 dp square, 128 px at density 2, with 8 px padding on each side, so the background
        // shows as a frame around the picture.
        int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        view.setPadding(size / 16, size / 16, size / 16, size / 16);
        view.setImageResource(frames.get(position).thumbResId);
        view.setBackgroundResource(position == selectedPosition ? R.color.red_main : R.color.white);
        // Each view's listener holds the position it was built for; tapping the frame already
        // selected still tells the listener, with init false.
        view.setOnClickListener(new ItemClickListener(position));
        return view;
    }

    class ItemClickListener implements View.OnClickListener {
        private final int position;

        ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            setSelectedPosition(position, false);
        }
    }
}
