/*
 * Inflates the editor layout and routes both buttons through one click listener that tells them
 * apart by id, passing the typed text to the Listener its owner set.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import collage.sunset.photo.frames.R;

/**
 * The text editor: an input with OK and cancel. OK with an empty input says so and stays open.
 */
public class TextEditorFragment extends Fragment {

    public interface Listener {
        void onTextDone(String text);

        void onCancel();
    }

    /**
     * Set from outside after creation and not saved with the fragment, so its owner sets it again
     * after recreation.
     */
    Listener listener;
    EditText input;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_editor, container, false);
        input = (EditText) view.findViewById(R.id.text_input);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any click that is not cancel counts as OK.
                if (v.getId() == R.id.text_cancel) {
                    listener.onCancel();
                } else if (input.getText().toString().trim().isEmpty()) {
                    input.setError(getString(R.string.text_empty_message));
                } else {
                    listener.onTextDone(input.getText().toString());
                }
            }
        };
        view.findViewById(R.id.text_ok).setOnClickListener(clickListener);
        view.findViewById(R.id.text_cancel).setOnClickListener(clickListener);
        return view;
    }
}
