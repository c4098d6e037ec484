package com.solrinix;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrinix.activity.TargetActivity;
import com.solrinix.detect.calibration.CalibrationSettings;
import com.solrinix.iab.IabHelper;
import com.solrinix.purchase.PurchaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.log.CVLog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh app for each test, and the user's and the camera's hands.
 * Frames go to a screen's stand-in camera through deliverFrame, as the device camera would send
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    /** RGB 255,0,40: hue 175, which passes RedRange at every sensitivity. */
    protected static final Scalar LASER = new Scalar(255, 0, 40, 255);

    @Before
    public void freshApp() throws Exception {
        // Robolectric clears preferences between tests; the app's shared objects are reset here.
        forgetSettings();
        PurchaseManager.INSTANCE = new PurchaseManager();
        CVLog.listener = null;
        // As TargetActivity does, for the detection parts that tests use on their own.
        OpenCVLoader.initDebug();
        // On a device the public Pictures directory lies in external storage; each test has its
        // own, so FileProvider's cached roots of an earlier test go.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((java.util.Map<?, ?>) field(null, FileProvider.class, "sCache")).clear();
        // Animations off, as with a device's animator duration scale at 0: a flash then ends on the
        // next frame instead of moving the looper's clock, which the games' timers run on, past
        // its length.
        ValueAnimator.setDurationScale(0);
    }

    /** Drops the shared settings, as a restart of the app does; the next load reads them. */
    protected static void forgetSettings() throws ReflectiveOperationException {
        Field settings = CalibrationSettings.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(null, null);
    }

    @After
    public void unpaid() {
        IabHelper.setPaid(PurchaseManager.QUICKDRAW, false);
        IabHelper.setPaid(PurchaseManager.HIGHSCORE, false);
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Starts a screen, then holds back its frames: a flash stays up, so that a test sees it. */
    protected static <T extends Activity> T startHoldingFrames(Class<T> screen) {
        T activity = start(screen);
        ShadowChoreographer.setPaused(true);
        return activity;
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static CalibrationSettings settings() {
        return CalibrationSettings.load(app());
    }

    protected static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Presses a button that opens a number dialog, types the text and presses OK. */
    protected static void answer(Activity activity, int button, String text) {
        click(activity, button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static CameraBridgeViewBase camera(Activity activity) {
        return activity.findViewById(R.id.camera_view);
    }

    /** A dark frame of the camera's frame size with a laser dot at the frame point, or none. */
    protected static Mat frame(Activity activity, Point dot) {
        CameraBridgeViewBase camera = camera(activity);
        Mat rgba = new Mat(camera.getFrameHeight(), camera.getFrameWidth(), CvType.CV_8UC4, new Scalar(40, 40, 40, 255));
        if (dot != null) Imgproc.circle(rgba, dot, 4, LASER, -1);
        return rgba;
    }

    /** Hands one frame to the camera and returns what the screen gave back for display. */
    protected static Mat deliver(Activity activity, Point dot) {
        Mat shown = camera(activity).deliverFrame(frame(activity, dot));
        idle();
        return shown;
    }

    /** Waits out the shot detector's first second, which runs on the wall clock. */
    protected static void rampUp() {
        sleep(1100);
    }

    /** One shot: a frame with the dot and one without, then the detector's cooldown. */
    protected static void shoot(Activity activity, Point dot) {
        deliver(activity, dot);
        deliver(activity, null);
        cooldown();
    }

    protected static void cooldown() {
        sleep(settings().getShotCooldown() + 50);
    }

    /** The frame point under a pixel of a 120-pixel scoring map, laid as the evaluators lay it. */
    protected static Point onMap(TargetActivity game, double x, double y) {
        Point centre = game.toScreen(game.getTarget().center);
        int radius = (int) (game.getTarget().radius * camera(game).getDrawScaleX());
        return game.toImage(new Point(centre.x - radius + x / 120 * 2 * radius, centre.y - radius + y / 120 * 2 * radius));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock, which the games' timers run on. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A private field of the app's, for what only a device would show (sounds played). */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, Class<?> declaring, String name) {
        try {
            Field f = declaring.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
