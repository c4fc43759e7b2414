/*
 * Wires the main screen's frame button to the system content chooser for images, and hands a
 * successful pick to an ImagePickHelper created in onCreate. The helper gets its callback before
 * any pick can start. When the helper reports the image ready, OpenEditorCallback reads the
 * helper's imagePath and starts the frame activity with that path and a decode size limit. Picks
 * that are cancelled or carry another request code never reach the helper.
 */
package com.bramerel.collage.musically.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import collage.sunset.photo.frames.R;

import com.bramerel.collage.musically.grid.collage.CollageUtils;
import com.bramerel.collage.musically.grid.frame.FrameUtils;
import com.bramerel.collage.musically.grid.image.ImagePickHelper;

/**
 * The start: its frame button lets the user pick a photo, which then opens in the frame editor.
 */
public class MainActivity extends Activity {
    private static final int PICK_REQUEST = 1;
    ImagePickHelper imageHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        imageHelper = new ImagePickHelper(this);
        imageHelper.setCallback(new OpenEditorCallback());
        FrameUtils.findFrameButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), PICK_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_REQUEST && resultCode == RESULT_OK) {
            imageHelper.handleResult(data);
        }
    }

    class OpenEditorCallback implements ImagePickHelper.Callback {
        @Override
        public void onImageReady() {
            Intent intent = new Intent(MainActivity.this, FrameUtils.getFrameActivity());
            intent.putExtra("selectedImagePath", imageHelper.imagePath);
            // With one photo and a floor of 600, the limit is the screen's longer side: 1920 on a
            // 1080 by 1920 screen.
            intent.putExtra("MAX_SIZE", CollageUtils.computeMaxSize(MainActivity.this, 1, 600.0f));
            startActivity(intent);
        }
    }
}
