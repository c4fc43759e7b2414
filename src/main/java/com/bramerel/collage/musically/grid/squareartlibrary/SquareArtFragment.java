/*
 * Holds an effect panel whose preview is rebuilt by render from source each time the filter choice
 * or tilt-shift settings change. The source is copied and filtered in place by LightFilterHelper,
 * and when a tilt mode is set it is drawn through TiltView.draw together with a blurred copy.
 * setBitmap and onCreateView may run in either order, because each renders only once both the
 * source and the preview view exist. The tilt-shift editor works on copies of the settings and
 * writes them back only on confirm.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import collage.sunset.photo.frames.R;

import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;
import com.bramerel.collage.musically.grid.tilt.TiltFragment;
import com.bramerel.collage.musically.grid.tilt.TiltSettings;
import com.bramerel.collage.musically.grid.tilt.TiltView;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;

/**
 * The effect panel: a preview of the photo with the chosen light filter and tilt-shift, one button
 * per filter (and "None"), the tilt-shift button, OK and close. OK hands the result and the choice
 * to the listener.
 */
public class SquareArtFragment extends Fragment {

    public interface Listener {
        void onClose();

        void onBitmapReady(Bitmap bitmap, SquareArtState state);
    }

    /**
     * Must be set before OK or close is tapped, since both call it without a null check.
     */
    Listener listener;
    LightFilterHelper filterHelper;
    Bitmap source;
    /**
     * The filtered picture before tilt-shift, which openTilt hands to the tilt editor so the
     * editor starts from the filtered look.
     */
    Bitmap filtered;
    /**
     * Either the same bitmap as filtered or, with a tilt mode, a new bitmap drawn from it; OK
     * passes this one on.
     */
    Bitmap result;
    SquareArtState state = new SquareArtState();
    ImageView preview;
    LinearLayout filterButtons;
    TiltFragment tiltFragment;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myClickHandler(view);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_square_art, container, false);
        preview = (ImageView) view.findViewById(R.id.square_art_preview);
        filterButtons = (LinearLayout) view.findViewById(R.id.square_art_filters);
        filterHelper = new LightFilterHelper(getActivity());
        int count = LightFilterHelper.loadFilters(getActivity()).size();
        // Index -1 is the "None" button, and buttons 0 to count-1 show the numbers 1 to count; the
        // tag carries the index that myClickHandler reads back.
        for (int index = -1; index < count; index++) {
            Button button = new Button(getActivity());
            button.setText(index < 0 ? "None" : String.valueOf(index + 1));
            button.setTag(index);
            button.setOnClickListener(clickListener);
            filterButtons.addView(button);
        }
        if (source != null) {
            render();
        }
        return view;
    }

    public void setBitmap(Bitmap bitmap, SquareArtState state) {
        source = bitmap;
        // Copied so changes made in the panel never reach the caller's object.
        this.state = new SquareArtState(state);
        if (preview != null) {
            render();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.square_art_ok) {
            // The state is copied again, so later taps in the panel do not change what the
            // listener received.
            listener.onBitmapReady(result, new SquareArtState(state));
        } else if (id == R.id.square_art_close) {
            listener.onClose();
        } else if (id == R.id.square_art_tilt) {
            openTilt();
        } else if (view.getTag() instanceof Integer) {
            state.filterIndex = (Integer) view.getTag();
            render();
        }
    }

    /** Closes an open tilt-shift view; answers whether there was one. */
    public boolean onBackPressed() {
        if (tiltFragment == null) {
            return false;
        }
        tiltFragment.cancel();
        return true;
    }

    /** The photo through the chosen filter, then the chosen tilt-shift, shown in the preview. */
    void render() {
        // Always starts from a fresh mutable copy of source, so filters never stack: choosing
        // filter 2 after filter 1 applies only filter 2.
        filtered = source.copy(Bitmap.Config.ARGB_8888, true);
        if (state.filterIndex >= 0) {
            filterHelper.applyFilterAt(filtered, state.filterIndex);
        }
        result = filtered;
        if (state.tiltSettings.mode != TiltSettings.TiltMode.NONE) {
            result = Bitmap.createBitmap(filtered.getWidth(), filtered.getHeight(), Bitmap.Config.ARGB_8888);
            TiltView.draw(new Canvas(result), filtered, blur(filtered), state.tiltSettings, result.getWidth(), result.getHeight());
        }
        preview.setImageBitmap(result);
        for (int i = 0; i < filterButtons.getChildCount(); i++) {
            View button = filterButtons.getChildAt(i);
            // The tag is an Integer and filterIndex an int, so equals compares boxed values, and
            // only the chosen button turns red.
            button.setBackgroundResource(button.getTag().equals(state.filterIndex) ? R.color.red_main : R.color.white);
        }
    }

    Bitmap blur(Bitmap bitmap) {
        BlurFactor config = new BlurFactor();
        config.width = bitmap.getWidth();
        config.height = bitmap.getHeight();
        // The radius scales with the picture: 1200 × 800 gets 800 / 40 = 20, and anything under 80
        // px on its shorter side gets the minimum of 2.
        config.radius = Math.max(2, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 40);
        return Blur.of(getActivity(), bitmap, config);
    }

    void openTilt() {
        tiltFragment = new TiltFragment();
        // The editor gets a copy of the settings, so cancelling leaves state as it was, while
        // confirming copies the edited settings back and renders again.
        tiltFragment.setBitmaps(filtered, blur(filtered));
        tiltFragment.setSettings(new TiltSettings(state.tiltSettings));
        tiltFragment.setListener(new TiltFragment.TiltListener() {
            @Override
            public void onConfirm(TiltSettings settings) {
                state.tiltSettings = new TiltSettings(settings);
                closeTilt();
                render();
            }

            @Override
            public void onCancel() {
                closeTilt();
            }
        });
        // Allowing state loss lets the commit go through even after the activity has saved its
        // state.
        getFragmentManager().beginTransaction().add(R.id.square_art_tilt_container, tiltFragment).commitAllowingStateLoss();
    }

    void closeTilt() {
        // Clearing the field makes onBackPressed answer false again once the editor is gone.
        getFragmentManager().beginTransaction().remove(tiltFragment).commitAllowingStateLoss();
        tiltFragment = null;
    }
}
