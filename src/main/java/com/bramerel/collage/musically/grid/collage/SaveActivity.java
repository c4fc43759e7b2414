/*
 * Reads the saved picture's path, its folder name, an ads flag and a share message from the
 * starting intent. It shows the folder in a message, loads an ad or hides the ad view, and decodes
 * the picture off the UI thread into the image view. The share button sends the file through the
 * system chooser with the message as text.
 */
package com.bramerel.collage.musically.grid.collage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import collage.sunset.photo.frames.R;

import com.bramerel.collage.musically.grid.b.BitmapLoadTask;
import com.bramerel.collage.musically.grid.gallery.BitmapSource;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

/**
 * Shows the picture just saved, where it was saved, and shares it.
 */
public class SaveActivity extends Activity {
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        final Intent intent = getIntent();
        // Kept in a field for the share button, which reads it when tapped.
        imagePath = intent.getStringExtra("imagePath");

        ((TextView) findViewById(R.id.save_folder_text)).setText(String.format(
                getString(R.string.save_image_lib_image_saved_message), intent.getStringExtra("folder")));

        AdView adView = (AdView) findViewById(R.id.save_ad_view);
        // Ads load only when the flag is set; without it the view is gone and takes no space.
        if (intent.getBooleanExtra("should_show_ads", false)) {
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) findViewById(R.id.save_image_view);
        // With one photo and a 600 floor, the picture is decoded at most at the screen's longer
        // side.
        BitmapLoadTask task = new BitmapLoadTask(this, imageView, new BitmapSource(imagePath), true,
                CollageUtils.computeMaxSize(this, 1, 600.0f));
        // The placeholder carries the task, so the task may set its picture when it is done.
        imageView.setImageDrawable(new BitmapLoadTask.TaskDrawable(getResources(), null, task));
        task.execute(1L);

        findViewById(R.id.save_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                share.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("twitter_message"));
                startActivity(Intent.createChooser(share, "Share"));
            }
        });
    }
}
