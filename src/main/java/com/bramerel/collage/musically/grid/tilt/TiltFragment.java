/*
 * Hosts a tilt editor. onCreateView builds a TiltView from the source and mask bitmaps, the
 * display size and any preset settings, centres it in its container, and wires three mode buttons
 * plus OK and cancel. setBitmaps, and setSettings if used, must be called before the view is
 * created, because onCreateView reads those fields. A mode button changes the view controller's
 * mode and highlights that button. OK passes the controller's settings to the listener, and cancel
 * calls onCancel.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class TiltFragment extends Fragment {
    TiltSettings settings;
    TiltView tiltView;
    TiltListener listener;

    View.OnClickListener clickListener = new TiltClickListener();
    /**
     * Indexed by TiltMode.getIndex(): none, radial and linear sit in slots 0, 1 and 2.
     */
    Button[] buttons = new Button[3];

    public Bitmap sourceBitmap;
    public Bitmap maskBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(collage.sunset.photo.frames.R.layout.fragment_tilt_art, container, false);

        // Init tilt view
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        tiltView = new TiltView(getActivity(), sourceBitmap, maskBitmap, display.getWidth(), display.getHeight(), settings);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        FrameLayout tiltViewContainer = (FrameLayout) rootView.findViewById(collage.sunset.photo.frames.R.id.tilt_view_container);
        tiltViewContainer.addView(tiltView, lp);

        Button button = (Button) rootView.findViewById(collage.sunset.photo.frames.R.id.tilt_button_none);
        button.setOnClickListener(clickListener);

        button = (Button) rootView.findViewById(collage.sunset.photo.frames.R.id.tilt_button_radial);
        button.setOnClickListener(clickListener);

        button = (Button) rootView.findViewById(collage.sunset.photo.frames.R.id.tilt_button_linear);
        button.setOnClickListener(clickListener);

        // These lookups repeat the ones above so that selectMode can reset all three buttons; slot
        // order must match the mode indices.
        buttons[0] = (Button) rootView.findViewById(collage.sunset.photo.frames.R.id.tilt_button_none);
        buttons[1] = (Button) rootView.findViewById(collage.sunset.photo.frames.R.id.tilt_button_radial);
        buttons[2] = (Button) rootView.findViewById(collage.sunset.photo.frames.R.id.tilt_button_linear);

        // Preset settings decide the first highlight; otherwise the controller's current mode is
        // used. If neither exists, no button is highlighted.
        if (this.settings != null) {
            selectMode(settings.mode);
        }
        else if (tiltView != null && tiltView.controller != null && tiltView.controller.settings != null) {
            selectMode(tiltView.controller.settings.mode);
        }

        rootView.findViewById(collage.sunset.photo.frames.R.id.tilt_ok).setOnClickListener(clickListener);
        rootView.findViewById(collage.sunset.photo.frames.R.id.tilt_cancel).setOnClickListener(clickListener);
        return rootView;
    }

    public void setSettings(TiltSettings settings) {
        this.settings = settings;
    }

    public void setListener(TiltListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the listener the same callback as the cancel button and does nothing when no listener
     * is set.
     */
    public void cancel() {
        if (listener != null) listener.onCancel();
    }

    class TiltClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each mode button updates the controller before the highlight, so the view and the
            // buttons show the same mode.
            int id = v.getId();
            if (id == collage.sunset.photo.frames.R.id.tilt_button_none) {
                tiltView.controller.setMode(TiltSettings.TiltMode.NONE);
                selectMode(TiltSettings.TiltMode.NONE);
            }
            else if (id == collage.sunset.photo.frames.R.id.tilt_button_radial) {
                tiltView.controller.setMode(TiltSettings.TiltMode.RADIAL);
                selectMode(TiltSettings.TiltMode.RADIAL);
            }
            else if (id == collage.sunset.photo.frames.R.id.tilt_button_linear) {
                tiltView.controller.setMode(TiltSettings.TiltMode.LINEAR);
                selectMode(TiltSettings.TiltMode.LINEAR);
            }
            else if (id == collage.sunset.photo.frames.R.id.tilt_ok) {
                // Needs a listener to be set, since it is called without a null check. It passes
                // the controller's current settings, which include any mode changes made since
                // setSettings.
                listener.onConfirm(tiltView.controller.settings);
            }
            else if (id == collage.sunset.photo.frames.R.id.tilt_cancel) {
                if (listener != null) listener.onCancel();
            }

        }
    }

    /**
     * Resets every button to the selector drawable, then gives the chosen one the pressed colour,
     * so exactly one button stands out. buttons must already be filled by onCreateView.
     */
    private void selectMode(TiltSettings.TiltMode mode) {
        for (Button button : buttons)
            button.setBackgroundResource(collage.sunset.photo.frames.R.drawable.selector_btn_tilt_mode);
        buttons[mode.getIndex()].setBackgroundResource(collage.sunset.photo.frames.R.color.lib_footer_button_color_pressed);
    }

    public static interface TiltListener {
        public void onConfirm(TiltSettings settings);
        public void onCancel();
    }

    /**
     * Stored only; onCreateView hands these bitmaps to the new TiltView, so they must be set
     * first.
     */
    public void setBitmaps(Bitmap aSourceBitmap, Bitmap aMaskBitmap) {
        this.sourceBitmap = aSourceBitmap;
        this.maskBitmap = aMaskBitmap;
    }
}
