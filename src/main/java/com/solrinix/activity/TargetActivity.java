/*
 * Runs a camera-based shooting game screen. OpenCV camera frames go through a
 * CameraViewMultiplexer to its listeners. Each shot reported through onShot is offset-corrected,
 * frozen on screen and marked as a bullet hole. A target overlay can be cycled among three
 * designs, each with its own evaluator. Game flow moves through SETUP, PLAYING and OVER via
 * setState, which shows or hides the camera, buttons and touch handling. Subclasses plug in
 * through the protected hooks, and the Game Over screen can save a downscaled, watermarked
 * screenshot to the public pictures folder and offer it for sharing.
 */
package com.solrinix.activity;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solrinix.R;
import com.solrinix.activity.game.FreezeOverlay;
import com.solrinix.activity.game.GameInstance;
import com.solrinix.activity.game.GameSpaceCalculator;
import com.solrinix.activity.game.GameStateMachine;
import com.solrinix.activity.game.TargetOverlay;
import com.solrinix.activity.game.bullseye.BullseyeSettingsActivity;
import com.solrinix.activity.game.bullseye.BullseyeTargetEvaluator;
import com.solrinix.activity.game.bullseye.views.BullseyeGameOverView;
import com.solrinix.activity.game.bullseye.views.BullseyeSetupView;
import com.solrinix.activity.game.highscore.HighscoreTargetEvaluator;
import com.solrinix.activity.game.quickdraw.QuickdrawTargetEvaluator;
import com.solrinix.activity.game.scoring.TargetEvaluator;
import com.solrinix.detect.CameraViewMultiplexer;
import com.solrinix.detect.ShotDetectorListener;
import com.solrinix.detect.calibration.CalibrationSettings;
import com.solrinix.detect.target.Target;
import com.solrinix.view.BulletHole;
import com.solrinix.view.DistanceDialog;
import com.solrinix.view.PermissionsCheck;
import com.solrinix.view.TargetPositionTouch;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * Serves as its own coordinate calculator, shot listener and state machine, so helpers such as
 * BulletHole and TargetOverlay are handed this activity for those roles.
 */
public abstract class TargetActivity extends Activity implements GameSpaceCalculator, ShotDetectorListener, GameStateMachine {
    private static final String TAG = "iTarget::TargetActivity";

    /**
     * Matched in onRequestPermissionsResult to pick out the storage permission reply that belongs
     * to a screenshot save.
     */
    private static final int FILE_PERMISSION_REQUEST = 267410330;

    /**
     * Height-to-width ratios the camera view can be sized to; the stored aspect setting indexes
     * this array and the aspect button cycles it 0, 1, 2, 0.
     */
    private static final float[] ASPECTS = {1.2222222f, 4f / 3f, 16f / 9f};

    static {
        // Native OpenCV must load before any frame processing, so a failure here stops class
        // loading and no game activity of this type can start.
        if (!OpenCVLoader.initDebug()) {
            throw new RuntimeException("Unable to init OpenCV");
        }
    }

    /**
     * Order matters: the same index chooses the evaluator in reloadTargetEvaluator (0 bullseye, 1
     * quickdraw, 2 highscore).
     */
    private static final int[] TARGET_OVERLAY_RESOURCES = new int[]{
            R.drawable.target_overlay_bullseye,
            R.drawable.target_overlay_quickdraw,
            R.drawable.target_overlay_highscore
    };

    /**
     * Loaded in onCreate and written back on every pause and whenever the aspect changes.
     */
    protected CalibrationSettings settings;

    private GameState gameState;

    /**
     * Replaced with a fresh instance each time SETUP starts.
     */
    private GameInstance gameInstance;

    private BulletHole bulletHole;

    protected FreezeOverlay freezeOverlay;

    private TargetOverlay targetOverlay;

    private CameraBridgeViewBase cameraView;

    private CameraViewMultiplexer cameraViewMultiplexer;

    /**
     * Index into TARGET_OVERLAY_RESOURCES, kept in the range 0..2 by the modulo in
     * selectNextTargetOverlay.
     */
    private int selectedTargetOverlayIndex;

    /**
     * Set only between onResume and onPause and null otherwise, so getTargetEvaluator can return
     * null.
     */
    private TargetEvaluator targetEvaluator;

    public TargetActivity() {
        Log.i(TAG, "Instantiated " + this.getClass());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        settings = CalibrationSettings.load(this);

        // The multiplexer is made and handed to the subclass hook before initializeCamera
        // registers it as the frame listener, so listeners added in the hook get frames from the
        // first one.
        cameraViewMultiplexer = new CameraViewMultiplexer();
        onCameraViewMultiplexerCreated(cameraViewMultiplexer);

        // Order is required: the layout must be set before views are looked up, and the camera
        // view must exist before the aspect listener and freeze overlay use it. setState(SETUP)
        // comes last because it touches the target overlay, freeze overlay and bullet holes.
        initializeWindow();
        initializeView();
        initializeCamera();
        initializeAspect();
        initializeHome();
        initializeTargetChange();
        initializeFreezeOverlay();
        initializeTargetOverlay();
        initializeButtons();
        initializeBulletHoles();
        initializeBackButton();
        setState(GameState.SETUP);
    }

    private void initializeBackButton() {
        View v = findViewById(R.id.back);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    private void initializeBulletHoles() {
        bulletHole = new BulletHole(this, this);
    }

    private void initializeButtons() {
        initializeSetupMenu();
        initializeGameOverMenu();
    }

    /**
     * Disposes the previous evaluator before creating the one matching selectedTargetOverlayIndex;
     * an index outside 0..2 throws IllegalStateException.
     */
    private void reloadTargetEvaluator() {
        if (targetEvaluator != null) {
            targetEvaluator.dispose();
            targetEvaluator = null;
        }

        if (selectedTargetOverlayIndex == 0) {
            targetEvaluator = new BullseyeTargetEvaluator();
        } else if (selectedTargetOverlayIndex == 1) {
            targetEvaluator = new QuickdrawTargetEvaluator(this);
        } else if (selectedTargetOverlayIndex == 2){
            targetEvaluator = new HighscoreTargetEvaluator(this);
        } else {
            throw new IllegalStateException();
        }
    }

    protected final TargetEvaluator getTargetEvaluator() {
        return targetEvaluator;
    }

    /**
     * Overrides must return 0, 1 or 2, since the value indexes TARGET_OVERLAY_RESOURCES.
     */
    protected int getDefaultTargetOverlayResourceIndex() {
        return 0;
    }

    private int getTargetOverlayResourceChoice() {
        return TARGET_OVERLAY_RESOURCES[selectedTargetOverlayIndex];
    }

    private void selectNextTargetOverlay() {
        // Wraps around: from index 2, (2 + 1) % 3 gives 0. The overlay image and evaluator are
        // swapped together so scoring matches the shown target.
        selectedTargetOverlayIndex = (selectedTargetOverlayIndex + 1) % TARGET_OVERLAY_RESOURCES.length;
        Log.v(TAG, "Selected index " + selectedTargetOverlayIndex);
        targetOverlay.setBitmapFromResource(getTargetOverlayResourceChoice());
        reloadTargetEvaluator();
    }

    private void initializeTargetOverlay() {
        selectedTargetOverlayIndex = getDefaultTargetOverlayResourceIndex();
        Log.v(TAG, "Initialized Target at " + selectedTargetOverlayIndex);
        targetOverlay = new TargetOverlay(this, this, settings, getTargetOverlayResourceChoice());
    }

    private void initializeSetupMenu() {
        BullseyeSetupView setupView = findViewById(R.id.stateSetup);
        if (setupView != null) {
            setupView.setListener(new BullseyeSetupView.SetupViewListener() {
                @Override
                public void onZoomChanged(float v) {
                    // Zoom changes are ignored until settings have been loaded.
                    if (settings == null) {
                        return;
                    }

                    getCameraView().setZoom(v);
                }

                @Override
                public void onPlayButtonPressed() {
                    setState(GameState.PLAYING);
                }

                @Override
                public void onDistanceButtonPressed() {
                    DistanceDialog.show(TargetActivity.this, getSettings());
                }

                @Override
                public void onSettingsButtonPressed() {
                    startActivity(new Intent(TargetActivity.this, getSettingsActivity()));
                }
            });
        }
    }

    protected Class<? extends Activity> getSettingsActivity() {
        return BullseyeSettingsActivity.class;
    }

    private void initializeGameOverMenu() {
        BullseyeGameOverView gameOverView = findViewById(R.id.stateOver);
        if (gameOverView != null) {
            gameOverView.setListener(new BullseyeGameOverView.GameOverViewListener() {
                @Override
                public void onSaveButtonPressed() {
                    onSave();
                }

                @Override
                public void onBackButtonPressed() {
                    setState(GameState.SETUP);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult, requestCode=" + requestCode);
        // Only the screenshot request is handled; a denial or an empty result array from a
        // cancelled request leaves nothing saved and shows a toast.
        if (requestCode == FILE_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Permission was granted");
                save();
            } else {
                Log.i(TAG, "Permission was denied");
                Toast.makeText(this, "Permission is required to save a screenshot", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onSave() {
        // When ensurePermission gives true the save runs at once; otherwise it can happen only
        // later from onRequestPermissionsResult.
        if (PermissionsCheck.ensurePermission(this, FILE_PERMISSION_REQUEST, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "Permission is required to save the screenshot")) {
            save();
        }
    }

    private void save() {
        // Declared outside the try so the outer finally recycles whichever bitmap bi refers to at
        // the end, including the one returned by postProcessScreenshot.
        Bitmap bi = null;
        try {
            Log.i(TAG, "Saving screen");

            View content = getWindow().getDecorView().findViewById(android.R.id.content);
            bi = getScreenShot(content);
            Log.v(TAG, "Screen size=" + bi.getWidth() + "x" + bi.getHeight());

            Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);

            try {
                Canvas canvas = new Canvas(bi);

                Rect source = new Rect(0, 0, watermark.getWidth(), watermark.getHeight());

                // The watermark is stretched to the screenshot width, keeping its proportions,
                // then moved so its bottom edge sits at the vertical middle. For example, a
                // 640x1138 shot with a 320x100 watermark gives scale 2, h 200 and offset round(569
                // - 200) = 369, covering rows 369 to 569.
                int w = bi.getWidth();
                float scale = w / (float) watermark.getWidth();
                int h = Math.round(watermark.getHeight() * scale);
                Rect target = new Rect(0, 0, w, h);
                target.offset(0, Math.round((bi.getHeight() / 2.0f) - h));

                Paint paint = new Paint();
                // Alpha 50 of 255 keeps the watermark faint over the game image.
                paint.setAlpha(50);
                canvas.drawBitmap(watermark, source, target, paint);

                bi = postProcessScreenshot(bi);

                // The name holds month, day, hour in 0-11 form, minutes and AM/PM, so two saves in
                // the same minute write to the same file name.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM d K:mm a");
                String fileName = sdf.format(new Date()) + ".jpeg";
                File storedFile = store(bi, fileName);
                if (storedFile == null) {
                    Toast.makeText(this, "The screenshot could not be saved", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.i(TAG, "Saved screenshot to " + storedFile);

                // Sharing and media scanning happen only after a successful write.
                shareImage(storedFile);

                // Registers the new JPEG with the media store so gallery apps can list it.
                MediaScannerConnection.scanFile(
                        this,
                        new String[]{storedFile.getPath()},
                        new String[]{"image/jpeg"},
                        null
                );
            } finally {
                watermark.recycle();
            }
        } finally {
            if (bi != null) {
                bi.recycle();
            }
            System.gc();
        }
    }

    /**
     * Hook applied after watermarking and before storing; whatever bitmap it returns is stored and
     * later recycled by save.
     */
    protected Bitmap postProcessScreenshot(Bitmap source) {
        return source;
    }

    private void showHomeButton() {
        View v = findViewById(R.id.home);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void hideHomeButton() {
        View v = findViewById(R.id.home);
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    private void showTargetButton() {
        View v = findViewById(R.id.changeTarget);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void hideTargetButton() {
        View v = findViewById(R.id.changeTarget);
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    private void showAspectButton() {
        View v = findViewById(R.id.aspectSwitch);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void hideAspectButton() {
        View v = findViewById(R.id.aspectSwitch);
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    private File getAlbumStorageDir() {
        File file = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // mkdirs also gives false when the directory already exists, so this log appears then too;
        // the directory is returned either way, and a real write failure surfaces in store.
        if (!file.mkdirs()) {
            Log.e(TAG, "Directory not created");
        }

        return file;
    }

    /**
     * A write error is printed and gives null, so the caller neither shares nor scans the file.
     */
    private File store(Bitmap bm, String fileName) {
        File dir = getAlbumStorageDir();
        File file = new File(dir, fileName);
        try {
            Log.i(TAG, "Saving file to: "  + file);
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                // JPEG quality 85; the stream is closed in finally even when compress or flush
                // fails.
                bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    private void shareImage(File url) {
        Uri uri;

        Intent intent = new Intent();

        // From API 24 up, a FileProvider content URI with read permission is shared; older
        // versions share the plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(
                    this,
                    "com.solrinix.util.provider", url);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(url);
        }

        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share Screenshot"));
    }

    private static Bitmap getScreenShot(View view) {
        View screenView = view.getRootView();
        screenView.setDrawingCacheEnabled(true);
        Bitmap bm = screenView.getDrawingCache();

        // Downscales to a fixed 640-pixel width, keeping the screen's proportions; for example, a
        // 1080x1920 capture gives height round(640 * 1.7778) = 1138.
        int targetWidth = 640;
        int targetHeight = Math.round(targetWidth * (bm.getHeight() / (float) bm.getWidth()));
        Bitmap b = Bitmap.createBitmap(targetWidth, targetHeight, bm.getConfig());
        Canvas c = new Canvas(b);
        c.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new Rect(0, 0, targetWidth, targetHeight), new Paint());

        // The drawing cache is enabled only for the copy; the returned bitmap is a separate one
        // owned by the caller.
        screenView.setDrawingCacheEnabled(false);

        return b;
    }

    private void initializeFreezeOverlay() {
        // Needs cameraView, so it runs after initializeCamera; registering with the multiplexer
        // lets it receive camera frames.
        freezeOverlay = new FreezeOverlay(this, this, cameraView);
        cameraViewMultiplexer.add(freezeOverlay);
    }

    public final CalibrationSettings getSettings() {
        return settings;
    }

    public final GameInstance getGameInstance() {
        return this.gameInstance;
    }

    protected final BulletHole getBulletHole() {
        return this.bulletHole;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Settings are saved and the evaluator disposed on every pause; onResume recreates the
        // evaluator for the current index.
        CalibrationSettings.save(this, settings);

        if (cameraView != null)
            cameraView.disableView();

        bulletHole.onPause();

        if (targetEvaluator != null) {
            targetEvaluator.dispose();
            targetEvaluator = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        cameraView.enableView();

        bulletHole.onResume();

        reloadTargetEvaluator();
    }

    private void initializeWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initializeView() {
        setContentView(getContentView());
    }

    protected int getContentView() {
        return R.layout.game_bullseye;
    }

    private void initializeCamera() {
        cameraView = findViewById(R.id.camera_view);
        cameraView.setVisibility(SurfaceView.VISIBLE);
        // Caps camera frames at 352x288, so detection works on small images.
        cameraView.setMaxFrameSize(352, 288);
        // Every camera frame goes to the multiplexer, which passes it on to the listeners added to
        // it.
        cameraView.setCvCameraViewListener(cameraViewMultiplexer);

        onCameraInitialized();
    }

    public final CameraBridgeViewBase getCameraView() {
        return cameraView;
    }

    protected void onCameraInitialized() {
        cameraView.showPreview(true);
        // The stored zoom is divided by 100 before use; for example, 150 gives 1.5.
        cameraView.setZoom(settings.getZoom() / 100f);
    }

    private void initializeHome() {
        Button b = findViewById(R.id.home);
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initializeTargetChange() {
        Button b = findViewById(R.id.changeTarget);
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectNextTargetOverlay();
                }
            });
        }
    }

    private void initializeAspect() {
        Button b = findViewById(R.id.aspectSwitch);
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cycles the aspect setting 0, 1, 2, 0, saves it and resizes the camera view
                    // at once.
                    setAspect((settings.getAspectSetting() + 1) % ASPECTS.length);
                    updateAspectUI();
                }
            });
        }

        initiateAspect();
    }

    private void initiateAspect() {
        ViewTreeObserver vto = cameraView.getViewTreeObserver();
        // The parent width is 0 until the first layout, so the first resize waits for a global
        // layout pass; the listener removes itself so it runs once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateAspectUI();
                cameraView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void setAspect(int aspect) {
        settings.setAspectSetting(aspect);
        CalibrationSettings.save(this, settings);
    }

    private void updateAspectUI() {
        View parentContainer = findViewById(R.id.parentFrame);
        if (parentContainer != null) {
            int sourceWidth = parentContainer.getWidth();
            float ratio = ASPECTS[settings.getAspectSetting()];
            // Width follows the parent and height is width times the ratio; for example, 900
            // pixels wide at 4/3 gives height 1200.
            cameraView.setLayoutParams(new FrameLayout.LayoutParams(sourceWidth, Math.round(sourceWidth * ratio)));
        }
    }

    @Override
    public Point toScreen(Point t) {
        // Maps a camera-image point to view coordinates through the camera view's render matrix.
        Matrix m = cameraView.getRenderMatrix();

        float[] pointsArray = {(float) t.x, (float) t.y};
        m.mapPoints(pointsArray);
        return new Point(pointsArray[0], pointsArray[1]);
    }

    @Override
    public Point toImage(Point t) {
        Matrix m = cameraView.getRenderMatrix();
        // Uses the inverted render matrix to go from view coordinates back to image coordinates.
        m.invert(m);

        float[] pointsArray = {(float) t.x, (float) t.y};
        m.mapPoints(pointsArray);
        return new Point(pointsArray[0], pointsArray[1]);
    }

    @Override
    public final GameState getGameState() {
        return gameState;
    }

    protected void onGameStateStarted(GameState state) {
        switch (state) {
            case SETUP:
                // Each SETUP start replaces the round's instance and clears bullet holes and the
                // frozen frame, so returning from OVER starts clean.
                this.gameInstance = new GameInstance();
                cameraView.setVisibility(SurfaceView.VISIBLE);
                TargetPositionTouch.add(getCameraView(), targetOverlay);
                freezeOverlay.hide();
                showAspectButton();
                showHomeButton();
                showTargetButton();
                clearOverlay();
                break;
            case PLAYING:
                cameraView.setVisibility(SurfaceView.VISIBLE);
                // The touch handler stays on the camera view, so the target overlay can still be
                // positioned while playing.
                TargetPositionTouch.add(getCameraView(), targetOverlay);
                hideAspectButton();
                hideHomeButton();
                hideTargetButton();
                break;
            case OVER:
                freezeOverlay.show();
                cameraView.setVisibility(SurfaceView.INVISIBLE);
                // Removing the touch listener stops the target from being moved on the Game Over
                // screen, where the frozen frame replaces the hidden camera.
                cameraView.setOnTouchListener(null);
                hideAspectButton();
                hideHomeButton();
                hideTargetButton();
                break;
        }
    }

    @Override
    public void setState(GameState state) {
        this.gameState = state;

        // All three state panels are hidden first, then the state hook runs for the new state.
        View setup = findViewById(R.id.stateSetup);
        if (setup != null) {
            setup.setVisibility(View.GONE);
        }

        View playing = findViewById(R.id.statePlaying);
        if (playing != null) {
            playing.setVisibility(View.GONE);
        }

        View over = findViewById(R.id.stateOver);
        if (over != null) {
            over.setVisibility(View.GONE);
        }

        onGameStateStarted(state);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each helper is disposed only if present and then nulled.
        if (bulletHole != null) {
            bulletHole.dispose();
            bulletHole = null;
        }

        if (freezeOverlay != null) {
            freezeOverlay.dispose();
            freezeOverlay = null;
        }

        if (targetOverlay != null) {
            targetOverlay.dispose();
            targetOverlay = null;
        }
    }

    public final Target getTarget() {
        return targetOverlay.getTarget();
    }

    protected void clearOverlay() {
        bulletHole.clear();
        freezeOverlay.clear();
    }

    /**
     * Subclasses return true to have the calibrated ballistic offset subtracted from each shot
     * position.
     */
    protected abstract boolean adjustForBallisticOffset();

    protected void onValidShot(Mat frame, final Point target) {
        // Do nothing
    }

    protected boolean allowShot() {
        return true;
    }

    @Override
    public final void onShot(Mat frame, Point target) {
        // Shots are ignored outside PLAYING or when the allowShot hook refuses them.
        if (getGameState() != GameState.PLAYING) {
            return;
        }

        if (!allowShot()) {
            return;
        }

        Log.i(TAG, "Shot hit at " + target);

        if (adjustForBallisticOffset()) {
            // The offset is subtracted per axis; for example, a hit at (100, 80) with offset (5,
            // -3) becomes (95, 83).
            target = new Point(target.x - settings.getBallisticOffset().x, target.y - settings.getBallisticOffset().y);
            Log.i(TAG, "Adjusted shot at " + target);
        }

        // The shot frame is frozen first, then the corrected hole is drawn, and the subclass hook
        // receives the same corrected point.
        freezeOverlay.freezeShot(frame, getFreezeDuration());

        getBulletHole().add(target, true);

        onValidShot(frame, target);
    }

    /**
     * Duration passed to freezeOverlay.freezeShot for each valid shot.
     */
    protected long getFreezeDuration() {
        return 500;
    }

    /**
     * Runs in onCreate before the camera is set up; subclasses add frame listeners here.
     */
    protected void onCameraViewMultiplexerCreated(CameraViewMultiplexer cameraViewMultiplexer) {
        // Do nothing
    }

    protected void flashView(final View view, final long time) {
        // Posted to the UI thread, so it can be called from any thread; the view is shown, then
        // set invisible when the animation of the given length ends.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                view.clearAnimation();
                view.animate().setDuration(time).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }
        });
    }
}
