/*
 * Robolectric tests of adding text in the FrameActivity editor: type opens the text editor from
 * button_pip_text, fills text_input and always confirms with text_ok. A confirmed text becomes a
 * DecorateTextView in stickerContainer, and the editor fragment (tag text_editor) is removed while
 * its container turns GONE. Blank input sets an error on the field and adds nothing, leaving the
 * editor for Back to close. The other tests read the saved picture inside the text's mapped box
 * and compare the text's matrix translation across an activity recreate.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;

import collage.sunset.photo.frames.R;

import com.bramerel.collage.musically.grid.Start;
import com.bramerel.collage.musically.grid.canvas.DecorateTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TextTest {
    FrameActivity editor;

    /**
     * Always clicks text_ok, so when the input is rejected the editor stays open and the caller
     * must close it.
     */
    void type(String text) {
        editor.findViewById(R.id.button_pip_text).performClick();
        Start.idle();
        ((EditText) editor.findViewById(R.id.text_input)).setText(text);
        editor.findViewById(R.id.text_ok).performClick();
        Start.idle();
    }

    @Test
    public void anAddedTextIsSavedWhereItStands() throws Exception {
        editor = Start.openEditor(Start.picture(300, 240, Color.GREEN));
        type("HELLO");
        // Null means the fragment was removed, not merely hidden as the sticker gallery is.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("text_editor"));
        assertEquals(View.GONE, editor.findViewById(R.id.pip_text_view_fragment_container).getVisibility());
        DecorateTextView text = (DecorateTextView) editor.stickerContainer.getChildAt(0);
        assertEquals("HELLO", text.getTextData().text);

        SavedPicture saved = new SavedPicture(editor);
        RectF bounds = new RectF();
        // A 100 by 30 box in the text's own coordinates is mapped through its matrix, giving the
        // area of the saved picture to search.
        text.getTextData().getMatrix().mapRect(bounds, new RectF(0, 0, 100, 30));
        int red = 0;
        // Counts reddish pixels (red above 180 and green below 120). The plain green photo has red
        // 0 and never counts, so more than 50 such pixels show that the text reached the saved
        // file; the loops start at the truncated left and top edges.
        for (int x = (int) bounds.left; x < bounds.right; x++) {
            for (int y = (int) bounds.top; y < bounds.bottom; y++) {
                int pixel = saved.pixelAt(x, y);
                if (Color.red(pixel) > 180 && Color.green(pixel) < 120) {
                    red++;
                }
            }
        }
        assertTrue(red > 50);
    }

    @Test
    public void anEmptyInputAddsNothingAndBackClosesTheEditor() throws Exception {
        editor = Start.openEditor(Start.picture(300, 240, Color.GREEN));
        // A lone space counts as empty input: it leaves an error on the field and stickerContainer
        // stays empty.
        type(" ");
        assertNotNull(((EditText) editor.findViewById(R.id.text_input)).getError());
        assertEquals(0, editor.stickerContainer.getChildCount());
        // Back then closes the editor that the rejected input left open.
        editor.onBackPressed();
        Start.idle();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("text_editor"));
        assertEquals(View.GONE, editor.findViewById(R.id.pip_text_view_fragment_container).getVisibility());
    }

    @Test
    public void aRecreatedEditorKeepsItsTexts() throws Exception {
        editor = Start.openEditor(Start.picture(300, 240, Color.GREEN));
        type("KEPT");
        // Only the translation entries of the 9-value matrix are compared, and exactly (delta 0),
        // before and after the recreate.
        float[] before = new float[9];
        ((DecorateTextView) editor.stickerContainer.getChildAt(0)).getTextData().getMatrix().getValues(before);
        editor = Start.editorController.recreate().get();
        // The new activity's first child must be a restored DecorateTextView with the same text.
        DecorateTextView text = (DecorateTextView) editor.stickerContainer.getChildAt(0);
        assertEquals("KEPT", text.getTextData().text);
        float[] after = new float[9];
        text.getTextData().getMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X], after[Matrix.MTRANS_X], 0);
        assertEquals(before[Matrix.MTRANS_Y], after[Matrix.MTRANS_Y], 0);
    }
}
