/*
 * Owns the text editor's lifecycle and the texts it makes. openTextEditor shows the panel, reuses
 * or adds the editor fragment under EDITOR_TAG, and hands it a listener bound to the decoration
 * container. The editor's listener is a plain field that does not survive recreation, so after
 * recreation restoreTextEditor must bind it again, and restoreState rebuilds the texts that
 * saveState wrote. OK and cancel both end in closeTextEditor, which removes the fragment and hides
 * the panel.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import collage.sunset.photo.frames.R;

import java.util.ArrayList;

/**
 * Opens the text editor in the text panel and puts each text it gives on the photo, in the same
 * container as the stickers; saves and restores those texts with the activity.
 */
public class TextController {
    static final String EDITOR_TAG = "text_editor";
    static final String STATE_KEY = "text_data";

    /**
     * Set by openTextEditor or restoreTextEditor; onTextDone adds new texts here, so one of those
     * must run first.
     */
    FrameLayout decorationContainer;
    /**
     * 0 until an open or restore, which closeTextPanel takes to mean there is no panel.
     */
    int panelId;

    public void openTextEditor(FragmentActivity activity, FrameLayout container, int containerId) {
        decorationContainer = container;
        panelId = containerId;
        activity.findViewById(containerId).setVisibility(View.VISIBLE);
        TextEditorFragment editor = (TextEditorFragment) activity.getSupportFragmentManager().findFragmentByTag(EDITOR_TAG);
        if (editor == null) {
            editor = new TextEditorFragment();
            // commitAllowingStateLoss lets this run even after the activity saved its state,
            // though the transaction may then be lost on recreation.
            activity.getSupportFragmentManager().beginTransaction().add(containerId, editor, EDITOR_TAG).commitAllowingStateLoss();
        }
        editor.setListener(new EditorListener(activity));
    }

    /** After the activity is recreated, binds an open editor to this controller again. */
    public void restoreTextEditor(FragmentActivity activity, FrameLayout container, int containerId) {
        decorationContainer = container;
        panelId = containerId;
        TextEditorFragment editor = (TextEditorFragment) activity.getSupportFragmentManager().findFragmentByTag(EDITOR_TAG);
        if (editor != null) {
            editor.setListener(new EditorListener(activity));
        }
    }

    /** Closes an open editor and its panel; answers whether there was one. */
    public boolean closeTextEditor(FragmentActivity activity) {
        TextEditorFragment editor = (TextEditorFragment) activity.getSupportFragmentManager().findFragmentByTag(EDITOR_TAG);
        // A fragment already being removed counts as closed, so a second close in the same moment
        // does nothing.
        if (editor == null || editor.isRemoving()) {
            return false;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(editor).commitAllowingStateLoss();
        closeTextPanel(activity);
        return true;
    }

    /** Hides the text panel while it is still shown; answers whether it was. */
    public boolean closeTextPanel(FragmentActivity activity) {
        View panel = panelId == 0 ? null : activity.findViewById(panelId);
        if (panel == null || panel.getVisibility() != View.VISIBLE) {
            return false;
        }
        panel.setVisibility(View.GONE);
        return true;
    }

    /** Unselects every decoration in the container; answers whether one was selected. */
    public static boolean clearSelection(FrameLayout container) {
        boolean cleared = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.isSelected()) {
                child.setSelected(false);
                // Redraws the child so its selection border goes away.
                child.invalidate();
                cleared = true;
            }
        }
        return cleared;
    }

    /** Draws the text at the canvas's origin, its lines wrapping at screenWidth. */
    public static void drawText(Canvas canvas, TextData data, int screenWidth) {
        data.layout(screenWidth).draw(canvas);
    }

    /** Saves every text of the container under key (a default key when null). */
    public void saveState(Bundle outState, FrameLayout container, String key) {
        ArrayList<Bundle> texts = new ArrayList<Bundle>();
        // A null container saves an empty list. Only text views are saved, in child order, so
        // restoring adds them back in the same stacking order.
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof DecorateTextView) {
                TextData data = ((DecorateTextView) container.getChildAt(i)).getTextData();
                Bundle text = new Bundle();
                text.putString("text", data.text);
                text.putInt("color", data.color);
                text.putFloat("size", data.size);
                // All nine matrix values are stored, keeping the text's place, size and turn.
                float[] values = new float[9];
                data.getMatrix().getValues(values);
                text.putFloatArray("matrix", values);
                texts.add(text);
            }
        }
        outState.putParcelableArrayList(key == null ? STATE_KEY : key, texts);
    }

    /**
     * Puts the texts saved under key back into the container, and shows the text panel again when
     * the editor came back with the activity.
     */
    public void restoreState(FragmentActivity activity, Bundle savedInstanceState, FrameLayout container, int containerId, String key) {
        ArrayList<Bundle> texts = savedInstanceState.getParcelableArrayList(key == null ? STATE_KEY : key);
        for (int i = 0; texts != null && i < texts.size(); i++) {
            Bundle text = texts.get(i);
            TextData data = new TextData(text.getString("text"), text.getInt("color"), text.getFloat("size"));
            data.getMatrix().setValues(text.getFloatArray("matrix"));
            // Restored texts fill the container like new ones and are drawn through their matrix;
            // they are added after any children already there.
            container.addView(new DecorateTextView(activity, data), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The fragment manager brings the editor back, and its panel is shown again to match.
        if (activity.getSupportFragmentManager().findFragmentByTag(EDITOR_TAG) != null) {
            activity.findViewById(containerId).setVisibility(View.VISIBLE);
        }
    }

    class EditorListener implements TextEditorFragment.Listener {
        private final FragmentActivity activity;

        EditorListener(FragmentActivity activity) {
            this.activity = activity;
        }

        /** Adds the text in the middle of the container, then closes the editor. */
        @Override
        public void onTextDone(String text) {
            // 32 dp in pixels: 64 px at density 2.
            float size = 32 * activity.getResources().getDisplayMetrics().density;
            TextData data = new TextData(text, activity.getColor(R.color.red_main), size);
            DecorateTextView view = new DecorateTextView(activity, data);
            RectF bounds = new RectF();
            view.getContentBounds(bounds);
            // Centres the text's box in the container: a container 1000 px wide with a 300 px text
            // gives a 350 px shift. The container must already be laid out, or its width and
            // height are 0.
            data.getMatrix().setTranslate((decorationContainer.getWidth() - bounds.width()) / 2,
                    (decorationContainer.getHeight() - bounds.height()) / 2);
            // Added last, the text is drawn on top and is offered touches before older
            // decorations.
            decorationContainer.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            closeTextEditor(activity);
        }

        @Override
        public void onCancel() {
            closeTextEditor(activity);
        }
    }
}
