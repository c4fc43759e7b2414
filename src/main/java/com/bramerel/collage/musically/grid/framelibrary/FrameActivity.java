/*
 * Edits one photo inside a picture frame. onCreate decodes the photo, loads the frame presets into
 * a horizontal list and then builds FrameEditorView, whose constructor needs the photo and frame
 * bitmaps already set. The view draws an optional background, the photo confined to the frame's
 * mask rectangle, and the frame art, placed by matrices that resetImage rebuilds. Touches, tool
 * buttons, sliders and the crop and square-art panels change the photo matrix or the shared
 * bitmaps, and sticker and text views follow the photo. SaveTask redraws the same layers
 * offscreen, writes a file, then exits, shares or opens SaveActivity.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import collage.sunset.photo.frames.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.collage.musically.grid.canvas.CanvasMatrix;
import com.bramerel.collage.musically.grid.canvas.DecorateData;
import com.bramerel.collage.musically.grid.canvas.DecorateTextView;
import com.bramerel.collage.musically.grid.canvas.DecorateView;
import com.bramerel.collage.musically.grid.canvas.TextController;
import com.bramerel.collage.musically.grid.canvas.TextData;
import com.bramerel.collage.musically.grid.collage.CollageUtils;
import com.bramerel.collage.musically.grid.collage.RotationGestureDetector;
import com.bramerel.collage.musically.grid.collage.SaveActivity;
import com.bramerel.collage.musically.grid.c.CropFragment;
import com.bramerel.collage.musically.grid.presets.FramePresets;
import com.bramerel.collage.musically.grid.image.ImagePickHelper;
import com.bramerel.collage.musically.grid.image.ImageUtils;
import com.bramerel.collage.musically.grid.squareartlibrary.SquareArtFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.SquareArtState;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerController;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerData;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;
import com.bramerel.collage.musically.grid.util.AdPreferences;
import com.bramerel.collage.musically.grid.util.BackgroundTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;

/**
 * Most fields are package-private and shared: FrameEditorView and the listener classes below read
 * and replace the activity's bitmaps and matrices directly instead of receiving copies.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameActivity extends FragmentActivity {
    protected static final String TAG = FrameActivity.class.getSimpleName();
    /**
     * Tab icons, indexed by tab number 0 to 3 in the same order as tabButtons in selectTab. The
     * pink set marks an unselected tab and the white set a selected one on its red background.
     */
    private static final int[] pinkIconIds = {R.drawable.ic_frame_pic_pink,
            R.drawable.square_tools_pink,
            R.drawable.collage_border_pink,
            R.drawable.collage_blur_pink};
    private static final int[] whiteIconIds = {R.drawable.ic_frame_pic_white,
            R.drawable.square_tools,
            R.drawable.collage_border,
            R.drawable.collage_blur};
    /**
     * Photo variant drawn in place of originalBitmap while it is not null, not recycled and
     * cropMode is 0 or 2. The blur slider and the square-art panel store their results here, and
     * picking a new photo recycles and clears it.
     */
    Bitmap croppedBitmap;
    ImagePickHelper imageHelper;
    RelativeLayout mainLayout;
    /**
     * Maps photo pixels to screen pixels. resetImage builds it, and drags, pinches, rotations,
     * flips and fits change it in place; stickers and the export read it through
     * getTransformMatrix.
     */
    Matrix imageMatrix;
    /**
     * Places the picked background (scaledBitmap) at the frame art's top-left, scaled to the
     * layout width.
     */
    Matrix previewMatrix;
    /**
     * Places the frame art (overlayBitmap) on screen with fitScale and the offsets from
     * resetImage.
     */
    Matrix thumbMatrix;
    /**
     * Places the mask rectangle (frameBitmap) on screen: fitScale, then the preset's maskX and
     * maskY, scaled and added to the art's offsets.
     */
    Matrix frameMatrix;
    ArrayList<FrameSpec> frameList;
    FrameEditorView editorView;
    AlertDialog dialog;
    StickerController stickerController;
    Button[] tabButtons;
    FrameLayout stickerContainer;
    TextController textController;
    /**
     * Pixel heights set in onCreate from 92 and 140 density-independent pixels. topOffset shifts
     * the frameless photo down; bottomOffset is taken off the screen height to get viewHeight.
     */
    float topOffset;
    float bottomOffset;
    ViewFlipper panelFlipper;
    SquareArtFragment squareArtFragment;
    SquareArtState squareArtState;
    /**
     * Background layer. It starts as the very same object as originalBitmap, and drawContent and
     * loadScaledBitmap treat that identity as no background picked. A picked background replaces
     * it with a blurred square copy.
     */
    Bitmap scaledBitmap;
    /**
     * Opaque black bitmap with the size of the current preset's mask resource, made by
     * decodeFrameBitmap. Inside the drawing layer it decides where the photo may show.
     */
    Bitmap frameBitmap;
    /**
     * Frame art of the current preset, drawn over the photo with framePaint.
     */
    Bitmap overlayBitmap;
    /**
     * The photo, decoded with maxSize as the sample bound. Crops replace it, and a new photo pick
     * recycles and replaces it.
     */
    Bitmap originalBitmap;
    Bitmap effectBitmap;
    Context context;
    CropFragment.CropListener cropListener;
    ImagePickHelper.Callback pickCallback;
    /**
     * Scratch matrices reused by getTransformMatrix; callers receive transformMatrix itself, not a
     * copy.
     */
    Matrix transformMatrix;
    Matrix tempMatrix;
    FragmentActivity host;
    AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Decode bound for the photo: 600 until onCreate reads MAX_SIZE from the intent.
     */
    int maxSize;
    private FrameAdapter frameAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView frameRecycler;
    private int footerHeight;
    private float bannerHeight;
    private Animation slideOutRight;
    private Animation slideInRight;
    private Animation slideOutLeft;
    private Animation slideInLeft;
    /**
     * Request code for SaveActivity; its return triggers the interstitial in onActivityResult.
     */
    private final int REQUEST_SAVE = 357;
    /**
     * Actions passed to SaveTask as its first parameter to choose what happens after the file is
     * written.
     */
    int ACTION_SAVE_AND_EXIT = 4;
    int ACTION_SHARE = 5;
    int ACTION_SAVE_SHOW = 3;
    /**
     * Request codes for the two picker launches. onActivityResult copies the matching one into
     * pendingRequest so ImageReadyCallback knows which layer the picked file replaces.
     */
    private final int backgroundRequest = 221;
    private final int foregroundRequest = 443;
    private TextView blurText;
    final int INITIAL_MODE = 1;
    int screenHeight;
    int screenWidth;
    /**
     * Index into frameList of the shown frame. 0 means no frame: only the photo is drawn and
     * touches are not taken. It starts at 1, matching the adapter's initial selection in onCreate.
     */
    int frameIndex;
    /**
     * Set to 2 here; the draw, crop and panel code use croppedBitmap only when this is 0 or 2.
     */
    int cropMode;
    /**
     * Which picker result is being handled: foregroundRequest, backgroundRequest or -1 for none.
     * It is set before the helper gets the result and cleared when the callback finishes.
     */
    private int pendingRequest;
    int stickerFragmentId;
    int textContainerId;
    /**
     * Highlighted tab index 0 to 3, or -1 when none is highlighted.
     */
    private int selectedTab;
    private CropFragment cropFragment;
    private SeekBar.OnSeekBarChangeListener blurSeekListener;
    boolean ready;

    /**
     * Defaults are set when the activity object is created, before onCreate. context and host
     * point at this activity, and the crop and slider listeners must exist before onCreate and
     * showCropPanel hand them out.
     */
    public FrameActivity() {
        host = this;
        context = this;
        maxSize = 600;
        cropMode = 2;
        pickCallback = new ImageReadyCallback();
        transformMatrix = new Matrix();
        tempMatrix = new Matrix();
        screenHeight = 0;
        screenWidth = 0;
        frameIndex = 1;
        pendingRequest = -1;
        stickerFragmentId = R.id.sticker_grid_fragment_container;
        textContainerId = R.id.pip_text_view_fragment_container;
        selectedTab = -1;
        cropListener = new CropFragment.CropListener() {

            // Cancel drops the crop panel and leaves the photo as it was.
            @Override
            public void onCancel() {
                getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
            }

            // Apply crops the photo, and any shown effect picture, through cropTo, which also
            // resets the placement; then it releases the panel's bitmap reference and removes the
            // panel.
            @Override
            public void onApply(int x, int y, int width, int height) {
                editorView.cropTo(x, y, width, height);
                cropFragment.setBitmap(null);
                getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
            }
        };
        // All three sliders share this listener and act only when the finger lifts, so a blur is
        // computed once per drag rather than on every step. The background slider sets the alpha
        // of backgroundPaint, used for the mask; the foreground slider sets framePaint, used for
        // the frame art and the frameless photo. Any alpha below 255 makes the export a PNG.
        blurSeekListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int id = seekBar.getId();
                int alpha = seekBar.getProgress();
                if (id == R.id.skb_pip_background) {
                    editorView.backgroundPaint.setAlpha(alpha);
                    editorView.postInvalidate();
                } else if (id == R.id.skb_pip_foreground) {
                    editorView.framePaint.setAlpha(alpha);
                    editorView.postInvalidate();
                } else if (id == R.id.pip_blur_seek_bar) {
                    // Progress maps to a blur radius of progress / 4, kept within 0 to 25:
                    // progress 60 gives 15, progress 120 gives 30, which is capped at 25. The
                    // radius is shown as a whole number and passed on.
                    float blur = alpha / 4.0f;
                    if (blur > 25.0f) {
                        blur = 25.0f;
                    }
                    if (blur < 0.0f) {
                        blur = 0.0f;
                    }
                    blurText.setText("" + (int) blur);
                    editorView.setBlurLevel((int) blur);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        };
        ready = true;
    }

    /**
     * Copies a width × height window whose top-left is (x, y) in the source by drawing the source
     * shifted by (-x, -y) onto a new ARGB_8888 bitmap; parts of the window outside the source stay
     * transparent. The source is neither changed nor recycled. Example: x 100, y 0, 300 × 300 from
     * a 500 × 300 picture gives its centre square.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height, boolean filter) {
        Bitmap croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedBitmap);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        canvas.drawBitmap(bitmap, -x, -y, paint);
        return croppedBitmap;
    }

    /**
     * Turns a picked background file into a blurred square. It decodes at half of maxSize, cuts
     * the centred square out along the longer side, then blurs it with a radius that grows with
     * the square's width. If decoding gives null, no new background is set.
     */
    private void loadScaledBitmap(String bitmapPath, int maxSize) {

        // Until a background is picked, scaledBitmap is the photo itself, which must stay.
        if (scaledBitmap != null && scaledBitmap != originalBitmap) {
            scaledBitmap.recycle();
        }

        Bitmap newBitmap = ImageUtils.decodeSampledBitmap(bitmapPath, maxSize / 2);
        if (newBitmap != null) {

            scaledBitmap = newBitmap;

            Bitmap cropped = null;

            // Landscape: the square's side is the height and its left edge sits half the extra
            // width in. Example: 600 × 400 gives x = 300 - 200 = 100 and a 400 × 400 square.
            // Square images skip both branches and are kept whole.
            if (scaledBitmap.getWidth() > scaledBitmap.getHeight()) {

                cropped = cropBitmap(
                        scaledBitmap,
                        scaledBitmap.getWidth() / 2 - scaledBitmap.getHeight() / 2,
                        0,
                        scaledBitmap.getHeight(),
                        scaledBitmap.getHeight(), false);

            } else if (scaledBitmap.getWidth() < scaledBitmap.getHeight()) {

                // Portrait: the side is the width and the top edge sits half the extra height
                // down.
                cropped = cropBitmap(
                        scaledBitmap,
                        0,
                        scaledBitmap.getHeight() / 2 - scaledBitmap.getWidth() / 2,
                        scaledBitmap.getWidth(),
                        scaledBitmap.getWidth(), false);
            }

            // The uncropped decode is recycled once the square copy exists.
            if (cropped != null && scaledBitmap != cropped) {

                if (scaledBitmap != null) {
                    scaledBitmap.recycle();
                }

                scaledBitmap = cropped;
            }

            if (effectBitmap != null) {
                effectBitmap.recycle();
            }
            effectBitmap = null;

            // The radius works out to 9 × width / 400, rounded, and at least 2: a 300 px square
            // gives round(6.75) = 7, and a 100 px square gives round(2.25) = 2.
            int effectSize = Math.round(9.0f * (float) Math.sqrt(scaledBitmap.getWidth() * scaledBitmap.getWidth()
                    / 160000.0f));
            if (effectSize < 2) {
                effectSize = 2;
            }

            // The blurred result replaces scaledBitmap; drawContent then sees an object different
            // from originalBitmap and draws it as the background.
            if (context != null) {
                BlurFactor config = new BlurFactor();
                config.width = scaledBitmap.getWidth();
                config.height = scaledBitmap.getHeight();
                config.radius = effectSize;

                scaledBitmap = Blur.of(context, scaledBitmap, config);
            }
        }
    }

    /**
     * Makes an opaque black bitmap of the source's size and recycles the source, so the caller
     * must not touch the source afterwards.
     */
    private Bitmap createBlackBitmap(Bitmap bitmap) {
        // create a blank bitmap of the same size as source bitmap
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // fill it with black
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawColor(Color.BLACK);

        bitmap.recycle();
        return outputBitmap;

    }

    /**
     * Moves the tab highlight: the previous tab gets the plain background, pink icon and dim text
     * back, and the new one gets the red background, white icon and white text. The four buttons
     * are looked up on first use. index -1 only clears the highlight; values above 3 fall outside
     * the arrays.
     */
    private void selectTab(int index) {
        Button button;
        if (tabButtons == null) {
            tabButtons = new Button[4];
            tabButtons[0] = (Button) findViewById(R.id.button_pip);
            tabButtons[1] = (Button) findViewById(R.id.button_pip_layout);
            tabButtons[2] = (Button) findViewById(R.id.button_pip_blender);
            tabButtons[3] = (Button) findViewById(R.id.button_pip_blur);
        }

        if (selectedTab >= 0) {
            button = tabButtons[selectedTab];
            button.setBackgroundResource(R.drawable.collage_footer_button);
            Drawable d = ContextCompat.getDrawable(this, pinkIconIds[selectedTab]);
            button.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            button.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        }

        if (index >= 0) {
            button = tabButtons[index];
            button.setBackgroundResource(R.color.red_main);
            Drawable d = ContextCompat.getDrawable(this, whiteIconIds[index]);
            button.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            button.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        selectedTab = index;
    }

    /**
     * Shows frame preset frameIndex. 0 keeps the frame bitmaps but has the photo drawn alone;
     * larger values are clamped to the last preset, so 14 with 10 presets becomes 9. For any index
     * above 0, frameList must not be empty.
     */
    private void showFrame(int frameIndex) {

        if (frameIndex < 0) {
            frameIndex = 0;
        }

        if (frameIndex == 0) {
            this.frameIndex = frameIndex;
            if (editorView != null) {
                editorView.resetImage();
                editorView.invalidate();
            }

            return;
        }

        if (frameIndex > frameList.size() - 1) {
            frameIndex = frameList.size() - 1;
        }

        this.frameIndex = frameIndex;

        // The old overlay and mask are recycled before their replacements are decoded, so only one
        // pair is held. The mask resource is decoded only for its size, as decodeFrameBitmap turns
        // it into a black bitmap.
        if (this.overlayBitmap != null) {
            this.overlayBitmap.recycle();
        }
        this.overlayBitmap = BitmapFactory.decodeResource(getResources(), frameList.get(this.frameIndex).frameResId);

        if (this.frameBitmap != null) {
            this.frameBitmap.recycle();
        }
        this.frameBitmap = this.decodeFrameBitmap(frameList.get(this.frameIndex).maskResId);

        // During onCreate this runs before the editor exists, so the placement is computed later
        // by the editor's constructor.
        if (editorView != null) {
            editorView.resetImage();
            editorView.invalidate();
        }

        CollageUtils.update(context);
    }

    /**
     * Appends every preset to frameList. onCreate calls it once on a new list; a second call would
     * list each preset twice.
     */
    private void loadFrameList() {

        for (FrameSpec spec : FramePresets.frames) {
            this.frameList.add(spec);
        }
    }

    /**
     * Asks whether to save before leaving: the positive button saves and then finishes, the
     * negative one keeps editing, and the neutral one finishes without saving.
     */
    private void showExitDialog() {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setMessage(getString(R.string.save_image_lib_save_image_message)).setCancelable(true)
                .setPositiveButton(getString(R.string.positive_dialog_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SaveTask().execute(ACTION_SAVE_AND_EXIT);
                    }
                }).setNegativeButton(getString(R.string.negative_dialog_button), new NoOpClickListener())
                .setNeutralButton(getString(R.string.save_image_lib_save_no), new ExitClickListener());
        dialog = dlgBuilder.create();
        dialog.show();
    }

    /**
     * Replaces the background reference without recycling the old one; onCreate uses it to make
     * background and photo the same object.
     */
    public void setScaledBitmap(Bitmap bitmap) {
        this.scaledBitmap = bitmap;
    }

    /**
     * Re-applies the photo's transform to each sticker or text view that has a saved matrix: the
     * view is set back to the saved matrix, then to its data matrix followed by transformMatrix.
     * The loop reads the field transformMatrix; every caller passes getTransformMatrix(), which
     * returns that same object. Views without a saved matrix are left as they are, and every child
     * is cast to DecorateView.
     */
    void applyMatrixToStickers(Matrix imageMatrix) {

        if (imageMatrix == null) {
            return;
        }

        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {

            int count = stickerContainer.getChildCount();

            for (int i = 0; i < count; i++) {

                DecorateView view = (DecorateView) stickerContainer.getChildAt(i);
                DecorateData data = view.getData();

                CanvasMatrix dataMatrix = data.getSavedMatrix();

                if (dataMatrix != null) {
                    view.setMatrix(dataMatrix);
                    CanvasMatrix matrix = new CanvasMatrix(data.getMatrix());
                    matrix.postConcat(transformMatrix);
                    view.setMatrix(matrix);
                    view.postInvalidate();
                }
            }
        }
    }

    /**
     * Opens the share and preview screen for a written file, passing the folder name, share text
     * and ad flags. A null path opens nothing. Its return arrives in onActivityResult with
     * REQUEST_SAVE.
     */
    void openSaveActivity(String path) {

        Intent intent = new Intent(context, SaveActivity.class);

        if (path != null) {
            intent.putExtra("imagePath", path);
            intent.putExtra("folder", getString(R.string.directory));
            intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
            intent.putExtra("should_show_ads", !AdPreferences.isAdFree(context));
            intent.putExtra("show_inter_ad", true);
            startActivityForResult(intent, REQUEST_SAVE);
        }
    }

    /**
     * Shows or hides the square-art panel only when that changes its state, and commits even after
     * the state has been saved so listeners can call it late in the lifecycle. squareArtFragment
     * must already exist, which initSquareArtFragment in onCreate provides.
     */
    void toggleEffectPanel(boolean show) {

        if (show && squareArtFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(squareArtFragment).commitAllowingStateLoss();
        }

        if (!show && squareArtFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(squareArtFragment).commitAllowingStateLoss();
        }

        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Shows flipper child 0 to 4, where 4 is the state with no tab open and no highlight. A move
     * to a higher child slides in from the right, a move to a lower one from the left. The tab
     * highlight is set even when the child is already shown; only the animation and the switch are
     * skipped.
     */
    void switchPanel(int index) {

        if (panelFlipper != null) {

            int currentIndex = panelFlipper.getDisplayedChild();

            if (index == 0) {
                selectTab(0);

                if (currentIndex == 0)
                    return;

                panelFlipper.setInAnimation(slideInLeft);
                panelFlipper.setOutAnimation(slideOutRight);
                panelFlipper.setDisplayedChild(0);
            }

            if (index == 1) {
                selectTab(1);

                if (currentIndex == 1)
                    return;

                if (currentIndex == 0) {
                    panelFlipper.setInAnimation(slideInRight);
                    panelFlipper.setOutAnimation(slideOutLeft);
                } else {
                    panelFlipper.setInAnimation(slideInLeft);
                    panelFlipper.setOutAnimation(slideOutRight);
                }

                panelFlipper.setDisplayedChild(1);
            }

            if (index == 2) {

                selectTab(2);

                if (currentIndex == 2)
                    return;

                // From child 4 to child 2 the panel slides in from the left; from 0 or 1 it slides
                // in from the right.
                if (currentIndex > 2) {
                    panelFlipper.setInAnimation(slideInLeft);
                    panelFlipper.setOutAnimation(slideOutRight);
                } else {
                    panelFlipper.setInAnimation(slideInRight);
                    panelFlipper.setOutAnimation(slideOutLeft);
                }

                panelFlipper.setDisplayedChild(2);
            }

            if (index == 3) {

                selectTab(3);

                if (currentIndex == 3)
                    return;

                if (currentIndex == 4) {
                    panelFlipper.setInAnimation(slideInLeft);
                    panelFlipper.setOutAnimation(slideOutRight);
                } else {
                    panelFlipper.setInAnimation(slideInRight);
                    panelFlipper.setOutAnimation(slideOutLeft);
                }

                panelFlipper.setDisplayedChild(3);
            }

            if (index == 4) {

                selectTab(-1);

                if (currentIndex != 4) {
                    panelFlipper.setInAnimation(slideInRight);
                    panelFlipper.setOutAnimation(slideOutLeft);
                    panelFlipper.setDisplayedChild(4);
                }
            }
        }
    }

    /**
     * Returns a black bitmap with the size of the mask resource; the decoded resource itself is
     * recycled inside createBlackBitmap.
     */
    Bitmap decodeFrameBitmap(int resid) {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
        return createBlackBitmap(bitmap);
    }

    /**
     * Creates the hidden square-art panel once. After a recreation the platform may already hold
     * it under the tag "FULL_FRAGMENT"; that one gets the photo and last state again, while a new
     * one gets the intent extras. On both paths it is hidden and its listener is set here.
     * Transaction errors are ignored.
     */
    void initSquareArtFragment() {

        if (squareArtFragment == null) {

            squareArtFragment = (SquareArtFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");

            if (squareArtFragment == null) {
                squareArtFragment = new SquareArtFragment();
                Bundle args = getIntent().getExtras();
                squareArtFragment.setArguments(args);

                try {
                    getSupportFragmentManager().beginTransaction().add(R.id.pip_effect_fragment_container, squareArtFragment, "FULL_FRAGMENT").commitAllowingStateLoss();
                } catch (Exception e) {
                }
            } else {
                squareArtFragment.setBitmap(originalBitmap, squareArtState);
            }

            try {
                getSupportFragmentManager().beginTransaction().hide(squareArtFragment).commitAllowingStateLoss();
            } catch (Exception e) {
            }
            // Close hides the panel. A finished picture is stored in croppedBitmap, so drawContent
            // shows it instead of the photo, and a copy of its settings goes to squareArtState for
            // the next time the panel opens.
            squareArtFragment.setListener(new SquareArtFragment.Listener() {
                @Override
                public void onClose() {
                    toggleEffectPanel(false);
                    editorView.postInvalidate();
                }

                @Override
                public void onBitmapReady(Bitmap bitmap, SquareArtState state) {

                    croppedBitmap = bitmap;

                    editorView.setSquareArt(state);
                    editorView.postInvalidate();

                    getSupportFragmentManager().beginTransaction().hide(squareArtFragment).commitAllowingStateLoss();

                    editorView.postInvalidate();
                }
            });
            findViewById(R.id.pip_effect_fragment_container).bringToFront();
        }

    }

    /**
     * Opens the crop panel, reusing one the platform kept under the tag "crop_fragment". The
     * listener and picture are set on both paths: the shown effect picture when drawContent would
     * use it, otherwise the photo. The container is raised first so the panel covers the editor.
     */
    void showCropPanel() {

        findViewById(R.id.crop_fragment_container).bringToFront();

        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");

        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setCropListener(cropListener);

            if (croppedBitmap != null && !croppedBitmap.isRecycled() && (cropMode == 0 || cropMode == 2)) {
                cropFragment.setBitmap(croppedBitmap);
            } else {
                cropFragment.setBitmap(originalBitmap);
            }

            Bundle args = getIntent().getExtras();
            cropFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().add(R.id.crop_fragment_container, cropFragment, "crop_fragment").commitAllowingStateLoss();

        } else {

            cropFragment.setCropListener(cropListener);

            if (croppedBitmap != null && !croppedBitmap.isRecycled() && (cropMode == 0 || cropMode == 2)) {
                cropFragment.setBitmap(croppedBitmap);
            } else {
                cropFragment.setBitmap(originalBitmap);
            }
        }
    }

    /**
     * Makes a new picker helper on each call, replacing any earlier one, and routes its ready
     * signal to pickCallback.
     */
    void initImageHelper() {
        this.imageHelper = new ImagePickHelper(this);
        this.imageHelper.setCallback(this.pickCallback);
    }

    /**
     * Hands the panel the unfiltered photo and the last settings before showing it, so edits start
     * from the photo rather than from an earlier result.
     */
    public void refreshSquareArt() {
        squareArtFragment.setBitmap(originalBitmap, squareArtState);
        toggleEffectPanel(true);
    }

    /**
     * Returns transformMatrix holding the values of imageMatrix. tempMatrix is reset to identity
     * just before, so the postConcat leaves the copy unchanged. Each call returns the same object,
     * so a caller that keeps it sees the next call's value.
     */
    Matrix getTransformMatrix() {
        transformMatrix.reset();
        tempMatrix.reset();
        transformMatrix.set(imageMatrix);
        transformMatrix.postConcat(tempMatrix);
        return transformMatrix;
    }

    /**
     * Dispatches every tool button by view id. Buttons that open stickers, texts or square art
     * first switch to child 4, clearing the tab highlight. The straighten and centre buttons map
     * to applyEdit codes. Ids not matched here go to the square-art panel while it is visible;
     * otherwise nothing happens.
     */
    public void myClickHandler(View target) {

        int targetId = target.getId();

        if (targetId == R.id.button_pip_replace) {

            // Item 0 picks the photo and item 1 the background; the third item closes the list
            // without action.
            CharSequence[] items = {
                    getString(R.string.pip_lib_foreground),
                    getString(R.string.pip_lib_background), "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.pip_lib_select_image));
            builder.setItems(items, new PickImageListener());
            builder.create().show();

        } else if (targetId == R.id.button_pip_sticker) {

            switchPanel(4);

            if (stickerController != null) {

                stickerController.openStickerGrid(host, stickerContainer, stickerFragmentId);
            }

        } else if (targetId == R.id.button_pip_text) {

            switchPanel(4);

            if (textController != null) {
                textController.openTextEditor(host, stickerContainer, textContainerId);
            }

        } else if (targetId == R.id.button_pip_adj) {

            switchPanel(4);
            refreshSquareArt();

        } else if (targetId == R.id.button_pip) {
            switchPanel(0);

        } else if (targetId == R.id.button_save_pip_image) {

            new SaveTask().execute(ACTION_SAVE_SHOW);

        } else if (targetId == R.id.button_cancel_pip_image) {

            showExitDialog();

        } else if (targetId == R.id.button_pip_layout) {

            switchPanel(1);

        } else if (targetId == R.id.button_straighten_rotate_left) {

            editorView.applyEdit(3);

        } else if (targetId == R.id.button_straighten_rotate_right) {

            editorView.applyEdit(2);

        } else if (targetId == R.id.button_straighten_flip_horizontal) {

            editorView.applyEdit(4);

        } else if (targetId == R.id.button_straighten_flip_vertical) {

            editorView.applyEdit(5);

        } else if (targetId == R.id.nocrop_center) {

            editorView.applyEdit(0);

        } else if (targetId == R.id.button_pip_crop) {

            showCropPanel();

        } else if (targetId == R.id.button_pip_blur) {

            switchPanel(3);

        } else if (targetId == R.id.button_pip_blender) {

            switchPanel(2);

        } else if (squareArtFragment != null && squareArtFragment.isVisible()) {

            squareArtFragment.myClickHandler(target);

        }
    }

    /**
     * A return from SaveActivity shows the interstitial unless the user is ad-free, whatever its
     * result code. Successful picker returns record which picker it was before the data goes to
     * the helper, because ImageReadyCallback reads pendingRequest. The helper is made on demand,
     * as the field is empty in a recreated activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SAVE && !AdPreferences.isAdFree(context)) {
            ImageUtils.showInterstitial(interstitialAd, this, "FRAME_ACT");
        }

        if (resultCode == Activity.RESULT_OK) {
            if (imageHelper == null) {
                initImageHelper();
            }

            if (requestCode == foregroundRequest) {
                pendingRequest = foregroundRequest;
                imageHelper.handleResult(data);
            }

            if (requestCode == backgroundRequest) {
                pendingRequest = backgroundRequest;
                imageHelper.handleResult(data);
            }
        }
    }

    /**
     * Back closes only the topmost layer, in this order: an open crop panel; then the text editor,
     * text panel, sticker grid or text selection, where the || chain stops at the first controller
     * that reports it handled the press; then the square-art panel, whose own back handling goes
     * first. With nothing open, a shown tool panel is put away, and after that the exit dialog
     * appears.
     */
    @Override
    public void onBackPressed() {

        if (stickerController == null) {
            stickerController = new StickerController();
        }

        if (textController == null) {
            textController = new TextController();
        }

        if (cropFragment != null && cropFragment.isVisible()) {
            cropFragment.handleBack();

        } else if ((textController != null && textController.closeTextEditor(host))
                || (textController != null && textController.closeTextPanel(host))
                || (stickerController != null && stickerController.closeStickerGrid())
                || (textController != null && stickerContainer != null && TextController.clearSelection(stickerContainer))) {

            // already handled by the text or sticker controllers

        } else if (squareArtFragment != null && squareArtFragment.isVisible()) {

            if (!squareArtFragment.onBackPressed()) {
                toggleEffectPanel(false);
            }

        } else if (panelFlipper.getDisplayedChild() != 4) {
            switchPanel(4);
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature and fullscreen flag are requested before the content view is set, as
        // the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        topOffset = 92 * metrics.density;
        bottomOffset = 140 * metrics.density;

        // The intent must carry extras holding "selectedImagePath" and "MAX_SIZE"; with no extras
        // the next line throws.
        Bundle extras = getIntent().getExtras();

        String imagePath = extras.getString("selectedImagePath");
        maxSize = extras.getInt("MAX_SIZE");

        originalBitmap = ImageUtils.decodeSampledBitmap(imagePath, maxSize);

        // A photo that cannot be decoded ends the screen at once; the rest of the set-up is
        // skipped and onDestroy finds only null bitmaps.
        if (originalBitmap == null) {

            Toast toast = Toast.makeText(context, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();

        } else {

            // Background and photo start as one object, which drawContent reads as no background
            // picked.
            this.setScaledBitmap(originalBitmap);

            WindowManager wm = getWindowManager();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            } else {
                Display display = wm.getDefaultDisplay();
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            }
            frameRecycler = (RecyclerView) findViewById(R.id.pip_recyler);
            frameRecycler.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            frameRecycler.setLayoutManager(layoutManager);

            // Frames are loaded and frame 1 is shown before the editor is built, because the
            // editor's constructor reads frameBitmap and overlayBitmap. setSelectedPosition(1,
            // false) marks the same preset in the list.
            this.frameList = new ArrayList<FrameSpec>();
            loadFrameList();
            frameAdapter = new FrameAdapter(frameList);
            frameAdapter.setOnFrameSelectedListener(new FrameSelectListener());
            showFrame(frameIndex);
            frameRecycler.setAdapter(frameAdapter);
            frameAdapter.setSelectedPosition(1, false);

            mainLayout = (RelativeLayout) findViewById(R.id.layout_pip_main);
            // Smart banner height, used by resetImage to leave room for the ad when centring the
            // frame.
            bannerHeight = AdSize.SMART_BANNER.getHeightInPixels(this);

            // The editor is centred in the main layout; its constructor needs screenWidth,
            // screenHeight, originalBitmap and the frame bitmaps set above.
            editorView = new FrameEditorView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mainLayout.addView(editorView, params);

            panelFlipper = (ViewFlipper) findViewById(R.id.pip_view_flipper);

            // Four slide animations from which switchPanel picks the direction.
            slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
            slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
            slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
            slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

            // Starts on tab 0 with its highlight.
            switchPanel(0);

            // Ad-free users get the banner hidden; otherwise the banner and an interstitial are
            // requested here, the interstitial being shown after SaveActivity returns.
            if (AdPreferences.isAdFree(context)) {
                adView = (AdView) findViewById(R.id.pip_editor_id);
                adView.setVisibility(View.GONE);
            } else {
                adView = (AdView) findViewById(R.id.pip_editor_id);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(getString(R.string.interstital_ad_id));
                AdRequest adRequest2 = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest2);
            }

            // Sticker and text views are added to this container; the hierarchy listener gives
            // each new one a touch-up handler that records the photo's transform.
            stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
            stickerContainer.setOnHierarchyChangeListener(new HierarchyListener());
            panelFlipper.bringToFront();

            findViewById(R.id.rlt_pip_decoration_line).bringToFront();
            /*
             * Re-order footer and header to bring them visible by next step for check footer height
             */
            final View footerView = findViewById(R.id.pip_footer);
            // The footer height is known only after layout, so this listener reads it once and
            // removes itself with the method of the running API level. Until then resetImage uses
            // the header_height dimension for it.
            footerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                        footerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        footerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // gets called after layout has been done,
                    // so we can get the footer height here
                    footerHeight = footerView.getHeight();
                }
            });
            footerView.bringToFront();
            findViewById(R.id.pip_header).bringToFront();
            findViewById(R.id.rlt_collage_decoration).bringToFront();

            findViewById(textContainerId).bringToFront();
            textController = new TextController();

            findViewById(stickerFragmentId).bringToFront();
            stickerController = new StickerController();

            // After a recreation, open text and sticker panels are rebuilt over the container, and
            // a crop panel is given its listener and picture.
            if (savedInstanceState != null) {

                if (textController != null) {
                    textController.restoreTextEditor(host, stickerContainer, textContainerId);
                }

                if (stickerController != null) {
                    stickerController.restoreStickerGrid(host, stickerContainer);
                }

                // A crop panel the platform brought back gets its listener and photo again.
                if (getSupportFragmentManager().findFragmentByTag("crop_fragment") != null) {
                    showCropPanel();
                }

            }
            ((SeekBar) findViewById(R.id.skb_pip_foreground)).setOnSeekBarChangeListener(blurSeekListener);
            ((SeekBar) findViewById(R.id.skb_pip_background)).setOnSeekBarChangeListener(blurSeekListener);
            ((SeekBar) findViewById(R.id.pip_blur_seek_bar)).setOnSeekBarChangeListener(blurSeekListener);
            // Label showing the blur radius set by the slider listener.
            blurText = (TextView) findViewById(R.id.pip_blur_text_view);

            // A fresh square-art state is needed before initSquareArtFragment, which may pass it
            // to a restored panel.
            squareArtState = new SquareArtState();

            initSquareArtFragment();
        }
    }

    /**
     * Recycles the bitmaps the activity holds and nulls the fields; background and photo may be
     * the same object at this point.
     */
    @Override
    public void onDestroy() {

        if (scaledBitmap != null) {
            scaledBitmap.recycle();
        }
        scaledBitmap = null;

        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        frameBitmap = null;

        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }
        overlayBitmap = null;

        if (originalBitmap != null) {
            originalBitmap.recycle();
        }
        originalBitmap = null;

        super.onDestroy();
    }

    /**
     * Runs after onCreate on recreation. Controllers and the sticker container are made only if
     * missing, and the text controller rebuilds its views from the saved bundle.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (textController == null) {
            textController = new TextController();
        }

        if (stickerController == null) {
            stickerController = new StickerController();
        }

        if (stickerContainer == null) {
            stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
        }

        if (textController != null) {
            textController.restoreState(host, savedInstanceState, stickerContainer, textContainerId, null);
        }
    }

    /**
     * Text state is written before the base class saves, into the same bundle that
     * onRestoreInstanceState reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (textController != null) {
            textController.saveState(outState, stickerContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Registers one written file with the media scanner: the constructor connects, the scan starts
     * in onMediaScannerConnected and the connection closes in onScanCompleted. Callers keep no
     * reference to it.
     */
    final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private String mimeType;
        private String filePath;
        private MediaScannerConnection scanConnection;

        public MediaScanClient(Context context, File file, String mimeType) {
            filePath = file.getAbsolutePath();
            scanConnection = new MediaScannerConnection(context, this);
            scanConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanConnection.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {

            scanConnection.disconnect();
        }

    }

    /**
     * Saves the editor's picture: onPreExecute shows a progress dialog, doInBackground renders and
     * writes the file through exportImage, and onPostExecute closes the dialog and acts on the
     * resulting path.
     */
    private class SaveTask extends BackgroundTask<Object, Object, Object> {
        int action = 0;
        String savePath = null;
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object... params) {

            // The first parameter must be one of the ACTION_ values as an Integer.
            if (params != null) {
                action = (Integer) params[0];
            }

            savePath = editorView.exportImage();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Dismissing can throw if the window is already gone; such errors are ignored.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
            }

            // A failed save is said so, and the editor stays open with its work.
            if (savePath == null) {
                Toast toast = Toast.makeText(context, getString(R.string.save_image_lib_save_error_message), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                return;
            }

            // Save-and-exit tells the user the folder name, registers the file with the media
            // scanner and finishes.
            if (action == ACTION_SAVE_AND_EXIT) {

                super.onPostExecute(result);

                Toast toast = Toast.makeText(context, String.format(getString(R.string.save_image_lib_image_saved_message),
                        getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                new MediaScanClient(getApplicationContext(), new File(savePath), null);

                finish();

            } else if (action == ACTION_SHARE) {

                // Share sends the file and the hashtag text to one named app package; if that
                // cannot be started, the user is told and the save screen opens instead.
                try {
                    // Launches Instagram to post picture
                    Intent share = new Intent(Intent.ACTION_SEND);

                    share.setType("image/*");
                    File media = new File(savePath);
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));
                    share.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.hashtag_twitter) + " ");
                    share.setPackage("com.instagram.android");

                    startActivity(share);

                } catch (Exception e) {

                    Toast toast = Toast.makeText(context,
                            getString(R.string.no_instagram_app),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                            toast.getYOffset() / 2);
                    toast.show();
                    openSaveActivity(savePath);
                }

            } else if (action == ACTION_SAVE_SHOW) {

                // Save-and-show opens the save screen with the file.
                openSaveActivity(savePath);
            }

            // Each saved file is registered with the media scanner so gallery apps can list it.
            new MediaScanClient(getApplicationContext(), new File(
                    savePath), null);
        }

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Saving image ...");
            progressDialog.show();
        }
    }

    class NoOpClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // do nothing
        }
    }

    class ExitClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Launches the system picker for the photo (item 0) or the background (item 1); the request
     * code tells onActivityResult which. The helper is created first so it exists when the result
     * arrives.
     */
    class PickImageListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (which == 0) {

                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("image/*");
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

                initImageHelper();
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), foregroundRequest);

            }

            if (which == 1) {

                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("image/*");
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

                initImageHelper();
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), backgroundRequest);
            }
        }
    }

    /**
     * Runs when the helper has the picked file in imagePath. pendingRequest decides which layer
     * the file replaces, then the placement is rebuilt and the view redrawn.
     */
    class ImageReadyCallback implements ImagePickHelper.Callback {

        @Override
        public void onImageReady() {

            // Both layers use one bound; loadScaledBitmap halves it again for the background.
            int maxSize = CollageUtils.computeMaxSize(context, 1, 600.0f);
            String path = imageHelper.imagePath;

            // A photo that fails to decode cancels the pick and keeps the old photo. Otherwise the
            // old photo and any effect picture are recycled, so the new photo shows unfiltered.
            if (pendingRequest == foregroundRequest) {

                Bitmap bitmap = ImageUtils.decodeSampledBitmap(path, maxSize);

                if (bitmap == null) {
                    pendingRequest = -1;
                    return;
                }

                if (originalBitmap != null) {
                    originalBitmap.recycle();
                }

                originalBitmap = bitmap;

                if (croppedBitmap != null) {
                    croppedBitmap.recycle();
                }

                croppedBitmap = null;

                if (editorView != null) {
                    // The content size, view rect and guides follow the new photo, as after a crop.
                    editorView.contentWidth = bitmap.getWidth();
                    editorView.contentHeight = bitmap.getHeight();
                    editorView.viewRect.set(0, 0, editorView.contentWidth, editorView.contentHeight);
                    editorView.updateViewSize();
                    editorView.resetImage();
                    editorView.invalidate();
                }

                // Cleared here so the background branch below cannot also run for this result.
                pendingRequest = -1;

            }

            if (pendingRequest == backgroundRequest) {
                loadScaledBitmap(path, maxSize);
            }

            if (editorView != null) {
                editorView.resetImage();
                editorView.invalidate();
            }

            pendingRequest = -1;
        }
    }

    /**
     * Draws the editor and turns touches into changes of the activity's imageMatrix. resetImage
     * derives every placement from the screen size, offsets and bitmap sizes; drawContent serves
     * both the screen and exportImage, which redraws it onto a larger offscreen canvas.
     */
    class FrameEditorView extends View {

        /**
         * Photo rectangle on screen and in its own pixels, refreshed by syncTransform.
         */
        RectF bounds;
        RectF mappedBounds;

        /**
         * Screen position of the frame art's top-left, from resetImage.
         */
        float offsetX;
        float offsetY;

        /**
         * Height left for the frame after padding, banner, header and footer. fitScale is the
         * scale that fits the frame art into the layout width or into this height.
         */
        private float availableHeight;
        private float fitScale;

        float layoutWidth;
        /**
         * Passed to CollageUtils.computeOutputSize to get the export's longer side.
         */
        int maxDecodeSize;
        float[] centerPoints;
        /**
         * Scratch array reused by getFrameCenter; the returned array is overwritten by the next
         * call.
         */
        float[] touchPoints;

        /**
         * Area for the frameless photo: the full screen width and the screen height minus
         * bottomOffset.
         */
        float viewWidth;
        float viewHeight;

        private ScaleGestureDetector scaleDetector;

        /**
         * Size of the photo in its own pixels, updated after crops and new picks; the centre point
         * and the guides use it.
         */
        float contentWidth;
        float contentHeight;

        /**
         * Last position of the dragging pointer, so each move translates by the difference.
         */
        float touchX;
        float touchY;
        private int activePointerId;
        /**
         * Screen rectangle of the mask; a drag that starts outside it does not move the photo.
         */
        RectF touchBounds;
        boolean touchOutside;

        float minScale;

        /**
         * framePaint draws the frame art or the frameless photo and backgroundPaint the mask;
         * their alphas come from the sliders. imagePaint uses SRC_IN so the photo keeps only the
         * pixels over the mask.
         */
        Paint framePaint;
        Paint backgroundPaint;
        Paint imagePaint;
        Paint guidePaint;

        RectF clipRect;

        float[] matrixValues;

        PointF centerPoint;
        /**
         * Detector angle last applied in the current gesture; each rotation turns the photo by the
         * difference to the new angle. It is reset when a finger lifts.
         */
        float rotationAngle;
        /**
         * Distance in degrees within which a rotation snaps to 0, ±90 or ±180.
         */
        float snapThreshold;
        /**
         * Centre guide lines in photo pixels; drawContent maps them through imageMatrix into the
         * screen copies.
         */
        Path verticalGuide;
        Path verticalGuideScreen;
        Path horizontalGuide;
        Path horizontalGuideScreen;

        boolean showGuides;
        private RotationGestureDetector rotationDetector;
        private RectF viewRect;
        RotationGestureDetector.OnRotationGestureListener rotateListener;

        /**
         * Net rotation in degrees from the rotate buttons, reset with the placement.
         */
        private int rotationSteps;
        /**
         * Radius of the last blur applied to the photo.
         */
        public int blurLevel;

        /**
         * Sets up paints, detectors and guide styles, then computes the first placement. The
         * activity must already hold originalBitmap and the frame bitmaps; resetImage runs here
         * before contentWidth is set, a value it does not read.
         */
        public FrameEditorView(Context context) {

            super(context);

            maxDecodeSize = 1280;
            bounds = new RectF();
            mappedBounds = new RectF();

            activePointerId = -1;
            touchBounds = new RectF();
            minScale = 0.05f;

            framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            touchPoints = new float[2];
            clipRect = new RectF();
            touchOutside = true;

            matrixValues = new float[9];

            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            centerPoints = new float[2];
            centerPoint = new PointF();

            verticalGuide = new Path();
            verticalGuideScreen = new Path();
            horizontalGuide = new Path();
            horizontalGuideScreen = new Path();

            showGuides = false;

            viewRect = new RectF();
            rotationAngle = 0;
            snapThreshold = 4.0f;

            // snaps the rotation to multiples of 90 degrees and shows the guide lines while snapped
            rotateListener = new RotationGestureDetector.OnRotationGestureListener() {
                @Override
                public void onRotation(RotationGestureDetector detector) {

                    // For an unflipped photo, currentRotation - rotationAngle + angle is the
                    // reading getMatrixRotation will give after the postRotate below, since the
                    // reading drops by the angle passed to postRotate. Each branch checks whether
                    // that reading falls within 4 degrees of a right angle and, if so, changes
                    // angle so it lands exactly there. Example: reading 85, rotationAngle 0, angle
                    // 3 predicts 88, within 4 of 90, so angle becomes 5 and postRotate by -5
                    // brings the reading to 90.
                    float angle = detector.getAngle();
                    float currentRotation = getMatrixRotation(imageMatrix);

                    boolean onRightAngle = currentRotation == 0 || currentRotation == 90 || currentRotation == 180
                            || currentRotation == -180 || currentRotation == -90;
                    // Already on a right angle and within 4 degrees of the last applied angle:
                    // nothing turns and rotationAngle is kept, so the photo holds until the
                    // gesture moves 4 degrees away from where it snapped.
                    if (onRightAngle && Math.abs(rotationAngle - angle) < snapThreshold) {
                        showGuides = true;
                        return;
                    } else if (Math.abs(currentRotation - rotationAngle + angle) < snapThreshold) {
                        angle = rotationAngle - currentRotation;
                        showGuides = true;
                    } else if (Math.abs(90 - (currentRotation - rotationAngle + angle)) < snapThreshold) {
                        angle = rotationAngle + 90 - currentRotation;
                        showGuides = true;
                    } else if (Math.abs(180 - (currentRotation - rotationAngle + angle)) < snapThreshold) {
                        angle = rotationAngle + 180 - currentRotation;
                        showGuides = true;
                    } else if (Math.abs(-180 - (currentRotation - rotationAngle + angle)) < snapThreshold) {
                        angle = rotationAngle - 180 - currentRotation;
                        showGuides = true;
                    }
                    else if (Math.abs(-90 - (currentRotation - rotationAngle + angle)) < snapThreshold) {
                        angle = rotationAngle - 90 - currentRotation;
                        showGuides = true;
                    } else {
                        showGuides = false;
                    }

                    // Rotation pivots on the photo's centre on screen, so the photo turns in
                    // place.
                    PointF center = getCenterPoint();

                    imageMatrix.postRotate(rotationAngle - angle, center.x, center.y);
                    rotationAngle = angle;
                    invalidate();

                }
            };

            guidePaint = new Paint();

            imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            layoutWidth = screenWidth;

            updateViewSize();
            resetImage();

            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            contentWidth = originalBitmap.getWidth();
            contentHeight = originalBitmap.getHeight();

            rotationDetector = new RotationGestureDetector(rotateListener);
            viewRect.set(0, 0, contentWidth, contentHeight);
            // Dash and gap length is a fortieth of the screen width and the stroke a sixth of
            // that: a 1080 px screen gives 27 px dashes and a 4.5 px line. A zero screen width
            // falls back to 5.
            float lineLength = screenWidth / 40.0f;

            if (lineLength <= 0) {
                lineLength = 5.0f;
            }

            float strokeWidth = lineLength / 6.0f;

            if (strokeWidth <= 0) {
                strokeWidth = 5.0f;
            }

            guidePaint.setStrokeWidth(strokeWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{lineLength, lineLength}, 0.0f));
            guidePaint.setStyle(Paint.Style.STROKE);
            resetGuides();

        }

        /**
         * Draws in layers. With a frame: the picked background, then a saved layer where the mask
         * is drawn and the photo (or its effect picture) is composited SRC_IN over it, so the
         * photo shows only inside the mask, then the frame art on top. Without a frame: the photo
         * alone. The snap guides come last.
         */
        private void drawContent(Canvas canvas) {

            if (frameIndex != 0) {

                clipRect.set(0, 0, screenWidth, screenHeight);

                // A picked background lies under the masked photo and the overlay.
                if (scaledBitmap != originalBitmap && !scaledBitmap.isRecycled()) {
                    canvas.drawBitmap(scaledBitmap, previewMatrix, null);
                }

                // The separate layer lets SRC_IN see only the mask, not the background drawn
                // before it.
                if (frameBitmap != null && !frameBitmap.isRecycled()) {

                    // the image is drawn only where the frame mask is opaque
                    int saveCount = canvas.saveLayer(clipRect, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                    canvas.drawBitmap(frameBitmap, frameMatrix, backgroundPaint);

                    if (originalBitmap != null && !originalBitmap.isRecycled()) {

                        if (croppedBitmap != null && !croppedBitmap.isRecycled()
                                && (cropMode == 0 || cropMode == 2)) {
                            canvas.drawBitmap(croppedBitmap, imageMatrix, imagePaint);
                        } else {
                            canvas.drawBitmap(originalBitmap, imageMatrix, imagePaint);
                        }
                    }

                    canvas.restoreToCount(saveCount);
                }

                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    canvas.drawBitmap(overlayBitmap, thumbMatrix, framePaint);
                }

            } else {

                if (originalBitmap != null && !originalBitmap.isRecycled()) {

                    if (croppedBitmap != null && !croppedBitmap.isRecycled()
                            && (cropMode == 0 || cropMode == 2)) {
                        canvas.drawBitmap(croppedBitmap, imageMatrix, framePaint);
                    } else {
                        canvas.drawBitmap(originalBitmap, imageMatrix, framePaint);
                    }
                }
            }

            // Guides are stored in photo pixels, so mapping them through imageMatrix keeps them on
            // the photo's centre lines as it moves and turns.
            if (showGuides) {
                verticalGuide.transform(imageMatrix, verticalGuideScreen);
                horizontalGuide.transform(imageMatrix, horizontalGuideScreen);
                canvas.drawPath(verticalGuideScreen, guidePaint);
                canvas.drawPath(horizontalGuideScreen, guidePaint);
            }
        }

        /**
         * Rotation read from the matrix in whole degrees, from atan2 of the skew and scale terms;
         * rounding lets the snap code compare with exact 0, 90 and 180. An identity matrix gives
         * 0.
         */
        float getMatrixRotation(Matrix matrix) {
            float value[] = new float[9];
            matrix.getValues(value);
            return Math.round(Math.atan2(value[Matrix.MSKEW_X], value[Matrix.MSCALE_X])
                    * (180 / Math.PI));
        }

        /**
         * Maps the photo's centre through imageMatrix. The same PointF is returned on every call,
         * so read it before calling again.
         */
        PointF getCenterPoint() {
            if (centerPoint == null) {
                centerPoint = new PointF();
            }
            if (centerPoints == null) {
                centerPoints = new float[2];
            }

            centerPoints[0] = contentWidth / 2;
            centerPoints[1] = contentHeight / 2;
            imageMatrix.mapPoints(centerPoints);

            centerPoint.set(centerPoints[0], centerPoints[1]);

            return centerPoint;
        }

        /**
         * Blurs the whole photo with the given radius into croppedBitmap, which then replaces the
         * photo in drawing and export. Negative levels count as 0 and an unchanged level does
         * nothing. A blur replaces any square-art picture held there, since both use that field.
         */
        public void setBlurLevel(int blurLevel) {
            if (blurLevel < 0) {
                blurLevel = 0;
            }
            if (this.blurLevel == blurLevel) {
                return;
            }

            BlurFactor config = new BlurFactor();
            config.width = originalBitmap.getWidth();
            config.height = originalBitmap.getHeight();
            config.radius = blurLevel;

            croppedBitmap = Blur.of(context, originalBitmap, config);
            this.blurLevel = blurLevel;
            this.postInvalidate();
        }

        /**
         * Crops the photo to the box from (left, top) to (right, bottom), with right and bottom
         * clamped to the photo size: right 900 on an 800 px photo becomes 800. An empty box
         * changes nothing. A shown effect picture is cut by the same box, which needs it to share
         * the photo's size, as blur output does. Content size, guides and placement are then
         * reset.
         */
        public void cropTo(int left, int top, int right, int bottom) {
            Bitmap bitmap = originalBitmap;
            if (right > contentWidth) {
                right = (int) contentWidth;
            }
            if (bottom > contentHeight) {
                bottom = (int) contentHeight;
            }
            if (right - left > 0 && bottom - top > 0) {
                // Older platforms copy the box through cropBitmap.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                    originalBitmap = FrameActivity.cropBitmap(bitmap, left, top, right - left, bottom - top, false);
                } else {
                    originalBitmap = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
                }
                // createBitmap may hand back the source itself when the box covers it whole;
                // recycling is skipped then.
                if (bitmap != originalBitmap) {
                    bitmap.recycle();
                }
                // A blurred or filtered picture being shown is cropped by the same box.
                if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                    croppedBitmap = Bitmap.createBitmap(croppedBitmap, left, top, right - left, bottom - top);
                }

                contentHeight = originalBitmap.getHeight();
                contentWidth = originalBitmap.getWidth();

                viewRect.set(0, 0, contentWidth, contentHeight);

                updateViewSize();
                resetGuides();

                applyEdit(0);
            }
        }

        /**
         * Guide lines cross the photo's centre and reach a fifth of its size beyond each edge: a
         * 1000 × 500 photo gets a vertical line at x 500 from y -100 to 600.
         */
        private void resetGuides() {

            verticalGuide.reset();
            horizontalGuide.reset();

            verticalGuide.moveTo(contentWidth / 2, -contentHeight / 5.0f);
            verticalGuide.lineTo(contentWidth / 2, contentHeight * 6.0f / 5.0f);

            horizontalGuide.moveTo(-contentWidth / 5.0f, contentHeight / 2);
            horizontalGuide.lineTo(contentWidth * 6.0f / 5.0f, contentHeight / 2);
        }

        /**
         * Covers the view with content of the given size: the larger of the two ratios sets the
         * scale, then the content is centred and shifted by offsetX and offsetY. Example: view
         * 1080 × 1500 and content 500 × 400 give scale 3.75 and width 1875, so x moves by offsetX
         * - 397.5.
         */
        void fitMatrix(Matrix matrix, float contentWidth, float contentHeight) {

            matrix.reset();

            float ratioX = viewWidth / contentWidth;
            float ratioY = viewHeight / contentHeight;
            float scale = Math.max(ratioX, ratioY);

            float translateX = offsetX + (viewWidth - scale * contentWidth) / 2;
            float translateY = offsetY + (viewHeight - scale * contentHeight) / 2;

            matrix.postScale(scale, scale);
            matrix.postTranslate(translateX, translateY);
        }

        /**
         * Keeps a copy of the panel's settings in the activity so the panel can reopen with them.
         */
        void setSquareArt(SquareArtState state) {
            squareArtState = new SquareArtState(state);
        }

        /**
         * After a drag or pinch, records the photo's screen rectangle and its own pixel rectangle,
         * then moves the stickers along.
         */
        private void syncTransform() {

            bounds.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
            imageMatrix.mapRect(bounds);

            mappedBounds.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());

            applyMatrixToStickers(getTransformMatrix());
        }

        /**
         * Example: a 1920 px screen at density 3 has bottomOffset 420, leaving viewHeight 1500.
         */
        void updateViewSize() {

            viewWidth = screenWidth;
            viewHeight = screenHeight - bottomOffset;

            resetGuides();
        }

        /**
         * Renders the picture at export size and writes it to external storage, returning the path
         * or null on failure. The canvas matrix moves the frame's or photo's on-screen top-left to
         * the origin and scales so the longer side becomes factor; drawContent and each sticker
         * and text are then drawn with the same shift and scale, keeping their screen positions.
         */
        private String exportImage() {

            int factor = CollageUtils.computeOutputSize(context, maxDecodeSize);

            Bitmap resultBitmap;
            Canvas resultCanvas;
            float scaledWidth;
            float scaledHeight;
            float normScale;
            Matrix moveMatrix;

            float fOffX;
            float fOffY;

            // Frameless: the output covers the photo as resetImage placed it, fitted inside the
            // view below topOffset. Example: view 1080 × 1500 and photo 2000 × 1000 give scale
            // 0.54 and 1080 × 540 on screen at y topOffset + 480; factor 1280 then gives
            // combinedScale about 1.185 and a 1280 × 640 file.
            if (frameIndex == 0) {

                float sourceWidth = originalBitmap.getWidth();
                float sourceHeight = originalBitmap.getHeight();

                scaledWidth = viewWidth / sourceWidth;
                scaledHeight = viewHeight / sourceHeight;
                normScale = Math.min(scaledWidth, scaledHeight);

                float availableWidth = viewWidth - normScale * sourceWidth;
                float availableHeight = viewHeight - normScale * sourceHeight;
                fOffX = availableWidth / 2;
                fOffY = topOffset + availableHeight / 2;

                scaledWidth = (int) (normScale * sourceWidth);
                scaledHeight = (int) (normScale * sourceHeight);

                float combinedScale = factor / Math.max(scaledHeight, scaledWidth);
                int scaledWidth2 = (int) (scaledWidth * combinedScale);
                int scaledHeight2 = (int) (scaledHeight * combinedScale);

                // If a side rounds to 0 after scaling, the on-screen size is used for it.
                int exportWidth = (scaledWidth2 > 0) ? scaledWidth2 : (int) scaledWidth;
                int exportHeight = (scaledHeight2 > 0) ? scaledHeight2 : (int) scaledHeight;

                resultBitmap = Bitmap.createBitmap(exportWidth, exportHeight, Bitmap.Config.ARGB_8888);
                resultCanvas = new Canvas(resultBitmap);
                moveMatrix = new Matrix();
                moveMatrix.reset();
                moveMatrix.postTranslate(-fOffX, -fOffY);
                moveMatrix.postScale(combinedScale, combinedScale);
                resultCanvas.setMatrix(moveMatrix);

                // stickers and texts below use the same output scale
                normScale = combinedScale;

            } else {

                // Framed: the output starts at the frame art's top-left. The art's screen scale is
                // the smaller view ratio when isFitWidth holds, otherwise fitScale, and the longer
                // side again becomes factor.
                fOffX = offsetX;
                fOffY = offsetY;

                float exportScale;
                float sourceWidth = overlayBitmap.getWidth();
                float sourceHeight = overlayBitmap.getHeight();

                if (isFitWidth()) {
                    exportScale = Math.min(viewWidth / sourceWidth, viewHeight / sourceHeight);

                } else {
                    exportScale = fitScale;
                }

                scaledWidth = (int) (exportScale * sourceWidth);
                scaledHeight = (int) (exportScale * sourceHeight);

                normScale = factor / Math.max(scaledHeight, scaledWidth);

                int scaledWidth2 = (int) (scaledWidth * normScale);
                int scaledHeight2 = (int) (scaledHeight * normScale);

                int exportWidth = (scaledWidth2 > 0) ? scaledWidth2 : (int) scaledWidth;
                int exportHeight = (scaledHeight2 > 0) ? scaledHeight2 : (int) scaledHeight;

                resultBitmap = Bitmap.createBitmap(exportWidth, exportHeight, Bitmap.Config.ARGB_8888);
                resultCanvas = new Canvas(resultBitmap);
                moveMatrix = new Matrix();
                moveMatrix.reset();
                moveMatrix.postTranslate(-fOffX, -fOffY);
                moveMatrix.postScale(normScale, normScale);
                resultCanvas.setMatrix(moveMatrix);
            }

            drawContent(resultCanvas);

            // Stickers and texts keep screen-space matrices, so shifting them by the same offset
            // and scaling by normScale places them where they appeared over the picture. A text
            // with no matrix set is drawn with only the shift and scale.
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {

                Matrix canvasMatrix = new Matrix();

                View child = stickerContainer.getChildAt(i);

                if (child instanceof StickerView) {

                    StickerView sticker = (StickerView) child;

                    StickerData data = sticker.getStickerData();

                    Matrix targetMatrix = data.getMatrix();
                    canvasMatrix.set(targetMatrix);
                    canvasMatrix.postTranslate(-fOffX, -fOffY);
                    canvasMatrix.postScale(normScale, normScale);

                    resultCanvas.setMatrix(canvasMatrix);

                    if (sticker.stickerBitmap != null && !sticker.stickerBitmap.isRecycled()) {
                        resultCanvas.drawBitmap(sticker.stickerBitmap, data.xPos, data.yPos, sticker.stickerPaint);
                    }

                } else if (child instanceof DecorateTextView) {
                    DecorateTextView textView = (DecorateTextView) child;

                    TextData data = textView.getTextData();
                    if (!data.isMatrixUnset()) {
                        Matrix targetMatrix = data.getMatrix();
                        canvasMatrix.set(targetMatrix);
                    }

                    canvasMatrix.postTranslate(-fOffX, -fOffY);
                    canvasMatrix.postScale(normScale, normScale);

                    resultCanvas.setMatrix(canvasMatrix);
                    TextController.drawText(resultCanvas, data, screenWidth);
                }

            }

            // A slider alpha below 255 leaves see-through pixels, so the file becomes a PNG;
            // otherwise it is a JPEG at quality 90. The name is the storage root, the folder
            // string and the current time in milliseconds.
            boolean hasTransparentPixels = false;

            if (editorView.framePaint.getAlpha() < 255 || editorView.backgroundPaint.getAlpha() < 255) {
                hasTransparentPixels = true;
            }

            String resultPath = Environment.getExternalStorageDirectory().toString()
                    + getString(R.string.directory) + String.valueOf(System.currentTimeMillis())
                    + (hasTransparentPixels ? ".png" : ".jpg");

            File dstFile = new File(resultPath);
            // Missing folders are created before the file is opened.
            dstFile.getParentFile().mkdirs();

            FileOutputStream out = null;
            boolean written;
            try {
                out = new FileOutputStream(resultPath);

                if (hasTransparentPixels) {
                    written = resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    written = resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }

                out.flush();
                out.close();

                // compress returns false when the stream could not take the picture, e.g. a full disk.
                if (!written) {
                    resultPath = null;
                }

            } catch (FileNotFoundException e) {
                // A write error gives no path, so the caller reports the save as failed.
                e.printStackTrace();
                resultPath = null;

            } catch (IOException e) {
                // A failed write, flush or close gives no path; closing is tried again and its
                // error ignored.
                e.printStackTrace();
                resultPath = null;
                try {
                    out.close();
                } catch (IOException closeError) {
                }
            }

            // The offscreen bitmap is recycled on every path, as the file now holds the result.
            resultBitmap.recycle();

            return resultPath;
        }

        /**
         * Screen position of the mask's centre, used as the pinch pivot. The shared touchPoints
         * array is returned.
         */
        float[] getFrameCenter() {

            touchPoints[0] = frameBitmap.getWidth() / 2.0f;
            touchPoints[1] = frameBitmap.getHeight() / 2.0f;
            frameMatrix.mapPoints(touchPoints);

            return touchPoints;
        }

        // 0 reset, 1 fit to frame, 2 rotate right, 3 rotate left, 4 flip horizontal, 5 flip vertical
        public void applyEdit(int editMode) {

            // The centre is taken before the change, so rotations and flips pivot on the photo's
            // current centre and keep it in place. Mode 1 covers the mask's size with the photo
            // through fitMatrix. Unmatched codes only move the stickers and redraw.
            PointF center = getCenterPoint();

            if (editMode == 0) {
                resetImage();
            } else if (editMode == 1) {
                fitMatrix(imageMatrix, frameBitmap.getWidth(), frameBitmap.getHeight());
            } else if (editMode == 3) {
                rotationSteps -= 90;
                imageMatrix.postRotate(-90, center.x, center.y);
            } else if (editMode == 2) {
                rotationSteps += 90;
                imageMatrix.postRotate(90, center.x, center.y);
            } else if (editMode == 4) {
                imageMatrix.postScale(-1.0f, 1.0f, center.x, center.y);
            } else if (editMode == 5) {
                imageMatrix.postScale(1.0f, -1.0f, center.x, center.y);
            }

            applyMatrixToStickers(getTransformMatrix());

            postInvalidate();
        }

        /**
         * True when the frame art scaled to the layout width still fits in availableHeight, which
         * comes from the last resetImage. Example: width 1080 and art 600 × 800 need 1440 px, so
         * with 1300 available the art is fitted by height instead.
         */
        public boolean isFitWidth() {

            float ratio = layoutWidth / overlayBitmap.getWidth();
            return availableHeight >= ratio * overlayBitmap.getHeight();
        }

        /**
         * Rebuilds every placement from scratch; nothing happens until the mask, photo and
         * background all exist. The frame art is fitted to the width or to availableHeight and
         * centred, its vertical centre moved down by half the banner height. The mask and
         * background follow the art's offsets, and the photo gets either a frameless fit or a
         * cover fit to the mask. Stickers are then moved along.
         */
        public void resetImage() {

            if (frameBitmap != null && originalBitmap != null && scaledBitmap != null) {

                updateViewSize();
                rotationSteps = 0;
                layoutWidth = screenWidth;

                float r1 = 0.0f;
                float r2 = 0.0f;

                int frameWidth = frameBitmap.getWidth();
                int frameHeight = frameBitmap.getHeight();
                float originalWidth = originalBitmap.getWidth();
                float originalHeight = originalBitmap.getHeight();

                // r1 is the larger of the mask-to-photo ratios, so the photo covers the mask.
                // Example: mask 400 × 300 and photo 800 × 800 give ratios 0.5 and 0.375, so r1 is
                // 0.5 and the photo becomes 400 × 400.
                r1 = (frameWidth / originalWidth);
                r2 = (frameHeight / originalHeight);

                r1 = Math.max(r1, r2);

                // Uses footerHeight once the layout listener has measured it, else the
                // header_height dimension.
                float footerH = (footerHeight == 0) ? getResources().getDimension(R.dimen.header_height) : footerHeight;
                float heightBitmap = getResources().getDimension(R.dimen.frame_editor_padding_bitmap);
                float heightHeader = getResources().getDimension(R.dimen.header_height);

                this.availableHeight = screenHeight - heightBitmap - bannerHeight - heightHeader - footerH;

                // Fitting to the width puts the art at offsetX 0, since viewWidth equals
                // screenWidth; fitting to the height centres it horizontally.
                if (isFitWidth()) {
                    this.fitScale = layoutWidth / overlayBitmap.getWidth();

                    this.offsetX = (int) ((screenWidth - this.viewWidth) / 2.0f);

                } else {
                    this.fitScale = this.availableHeight / overlayBitmap.getHeight();

                    this.offsetX = (screenWidth / 2.0f) - ((overlayBitmap.getWidth() * fitScale) / 2);
                }

                this.offsetY = ((screenHeight + bannerHeight) / 2.0f) - ((overlayBitmap.getHeight() * fitScale) / 2.0f);

                // Frameless: the photo is fitted whole inside the view, centred, starting
                // topOffset down.
                if (frameIndex == 0) {

                    float ratioX = viewWidth / originalWidth;
                    float ratioY = viewHeight / originalHeight;
                    float scale = Math.min(ratioX, ratioY);

                    if (imageMatrix == null) {
                        imageMatrix = new Matrix();
                    }

                    imageMatrix.reset();
                    imageMatrix.postScale(scale, scale);

                    float translateX = (viewWidth - scale * originalWidth) / 2;
                    float translateY = topOffset + (viewHeight - scale * originalHeight) / 2;
                    imageMatrix.postTranslate(translateX, translateY);
                } else {

                    if (imageMatrix == null) {
                        imageMatrix = new Matrix();
                    }

                    imageMatrix.reset();
                    imageMatrix.postScale(r1, r1);
                }

                // tx and ty are half the photo's overflow past the mask at scale r1, negated; the
                // example above gives tx 0 and ty -50. They are added with the mask's screen
                // origin after the fitScale step.
                float tx = -(originalWidth * r1 - frameWidth) / 2.0f;
                float ty = -(originalHeight * r1 - frameHeight) / 2.0f;

                thumbMatrix = new Matrix();
                thumbMatrix.reset();
                thumbMatrix.postScale(fitScale, fitScale);
                thumbMatrix.postTranslate(offsetX, offsetY);

                // The background is scaled to the layout width and starts at the art's top-left.
                r2 = layoutWidth / scaledBitmap.getWidth();
                previewMatrix = new Matrix();
                previewMatrix.reset();
                previewMatrix.postScale(r2, r2);
                previewMatrix.postTranslate(offsetX, offsetY);

                frameMatrix = new Matrix();
                frameMatrix.reset();
                frameMatrix.postScale(fitScale, fitScale);

                if (frameIndex != 0) {
                    imageMatrix.postScale(fitScale, fitScale);
                }

                // maskX and maskY are scaled by fitScale like the art and added to its offsets.
                // frameList is read here even at frameIndex 0, so it must not be empty.
                float tx2 = this.offsetX + frameList.get(frameIndex).maskX * fitScale;
                float ty2 = this.offsetY + frameList.get(frameIndex).maskY * fitScale;
                frameMatrix.postTranslate(tx2, ty2);

                if (frameIndex != 0) {
                    imageMatrix.postTranslate(tx2 + tx, ty2 + ty);
                }

                // touchBounds is the mask's screen rectangle, which decides whether a drag may
                // start.
                touchBounds.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
                frameMatrix.mapRect(touchBounds);

                applyMatrixToStickers(getTransformMatrix());

                imageMatrix.getValues(matrixValues);

            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        /**
         * Both gesture detectors see every event. With no frame the view returns false, so it does
         * not keep the gesture. With a frame, one finger drags the photo if it went down inside
         * the mask, and lifting a finger resets the rotation base; stickers follow after each
         * event.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {

            boolean handled = false;
            scaleDetector.onTouchEvent(event);
            rotationDetector.onTouchEvent(event);

            if (frameIndex != 0) {

                int action = event.getAction();

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {

                        final float x = event.getX();
                        final float y = event.getY();

                        touchX = x;
                        touchY = y;

                        activePointerId = event.getPointerId(0);

                        if (x >= touchBounds.left && x <= touchBounds.right
                                && y >= touchBounds.top && y <= touchBounds.bottom) {
                            touchOutside = false;
                        } else {
                            touchOutside = true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (!touchOutside) {
                            int pointerIndex = event.findPointerIndex(activePointerId);
                            final float x = event.getX(pointerIndex);
                            final float y = event.getY(pointerIndex);

                            imageMatrix.postTranslate(x - touchX, y - touchY);
                            syncTransform();

                            touchX = x;
                            touchY = y;

                            invalidate();
                        } else {
                            // A drag that began outside the mask is not handled.
                            return false;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        activePointerId = -1;
                        showGuides = false;
                        break;
                    }
                    // The rotation base is cleared so the next two-finger turn starts from 0. If
                    // the dragging finger lifted, another takes over: lifting index 0 hands over
                    // to index 1, any other to index 0.
                    case MotionEvent.ACTION_POINTER_UP: {
                        rotationAngle = 0;
                        showGuides = false;
                        int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = event.getPointerId(pointerIndex);
                        if (pointerId == activePointerId) {

                            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                            touchX = event.getX(newPointerIndex);
                            touchY = event.getY(newPointerIndex);

                            activePointerId = event.getPointerId(newPointerIndex);
                        }
                        break;
                    }
                }

                applyMatrixToStickers(getTransformMatrix());
                postInvalidate();
                handled = true;
            }

            return handled;
        }

        /**
         * Scales around the mask's centre rather than the pinch focus, holding each step's factor
         * between 0.1 and 5. Both branches do the same.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                float scaleFactor = detector.getScaleFactor();
                float[] focusPoint = null;

                if (detector.isInProgress()) {

                    focusPoint = getFrameCenter();
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    imageMatrix.postScale(scaleFactor, scaleFactor, focusPoint[0], focusPoint[1]);
                } else {
                    focusPoint = getFrameCenter();
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));

                    imageMatrix.postScale(scaleFactor, scaleFactor, focusPoint[0], focusPoint[1]);
                }

                // The photo's current scale, whatever its rotation or flip. If it is below minScale
                // (0.05), an extra scale is applied around the same pivot.
                imageMatrix.getValues(matrixValues);
                float scaleX = (float) Math.hypot(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]);

                // Example: a scale of 0.04 gets a further 1.25, ending at 0.05.
                if (scaleX < minScale) {
                    imageMatrix.postScale(minScale / scaleX, minScale / scaleX,
                            focusPoint[0], focusPoint[1]);
                }

                syncTransform();
                invalidate();
                return true;
            }
        }
    }

    /**
     * Rebuilds the frame only when the index changes or when the adapter flags an initial
     * selection.
     */
    class FrameSelectListener implements FrameAdapter.OnFrameSelectedListener {

        @Override
        public void onFrameSelected(int frameIndex, boolean init) {

            if (FrameActivity.this.frameIndex != frameIndex || init) {
                showFrame(frameIndex);
            }
        }
    }

    /**
     * Every view added to the sticker container must be a DecorateView, as it is cast without a
     * check.
     */
    class HierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewRemoved(View parent, View child) {
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            DecorateView view = (DecorateView) child;
            view.setOnDecorateViewTouchUp(new TouchUpListener());
        }

        /**
         * When a finger lifts from a sticker or text, its data is given the current photo
         * transform, the shared transformMatrix object.
         */
        class TouchUpListener implements DecorateView.OnTouchUpListener {
            @Override
            public void onTouchUp(DecorateData data) {
                Matrix matrix = getTransformMatrix();
                data.setImageMatrix(matrix);
            }
        }
    }

}
