/*
 * Holds the calibration values the detector reads (colour sensitivity, shot cooldown, target
 * centre and radius, distance, zoom, aspect, ballistic offset and game options) and persists them
 * in an app-private SharedPreferences file. load builds one shared instance from stored values, or
 * defaults for missing keys, on its first call and returns that same instance on every later call.
 * Setters change only that in-memory object until save writes every field back and throws if the
 * commit fails. The sensitivity index picks one row of a fixed threshold table that the min hue,
 * saturation and value getters read.
 */
package com.solrinix.detect.calibration;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.opencv.core.Point;

public class CalibrationSettings {

    /**
     * Preferences file name used by both load and save, so both always touch the same store.
     */
    private static final String PREFS = "calibration";

    /**
     * Cached after the first load; later calls return it without reading preferences again, and
     * the context passed to them is ignored.
     */
    private static CalibrationSettings settings;

    /**
     * Synchronized so two threads calling load at once cannot build two different instances.
     */
    public static synchronized CalibrationSettings load(Context context) {
        if (settings == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            settings = new CalibrationSettings();
            // Defaults apply only when a key is absent; sensitivity 4 and cooldown 200 match what
            // reset() restores.
            settings.sensitivity = sharedPreferences.getInt("sensitivity", 4);
            settings.shotCooldown = sharedPreferences.getInt("shotCooldown", 200);
            // Stored as floats but held as doubles, so a loaded value carries at most float
            // precision.
            settings.targetX = sharedPreferences.getFloat("targetX", 150);
            settings.targetY = sharedPreferences.getFloat("targetY", 150);
            settings.targetRadius = sharedPreferences.getFloat("targetRadius", 100);
            settings.distance = sharedPreferences.getInt("distance", 10);
            settings.flashScore = sharedPreferences.getBoolean("flash", true);
            settings.zoom = sharedPreferences.getInt("zoom", 0);
            settings.aspectSetting = sharedPreferences.getInt("aspect", 0);
            settings.ballisticOffsetX = sharedPreferences.getFloat("ballisticOffsetX", 0);
            settings.ballisticOffsetY = sharedPreferences.getFloat("ballisticOffsetY", 0);
            settings.reholsterDelay = sharedPreferences.getInt("reholsterDelay", 3);
            settings.quickdrawShotCount = sharedPreferences.getInt("quickdrawShotCount", 10);
            settings.highscoreHard = sharedPreferences.getBoolean("highscoreHard", false);

            // Logs whether the flash key was actually stored, which tells a saved false apart from
            // the default true.
            Log.i("iTarget", "CalibrationSettings#load, hash=" + settings.hashCode() + " flash=" + settings.flashScore + " contained=" + sharedPreferences.contains("flash"));
        }
        return settings;
    }

    /**
     * Writes every persisted field in one editor, under the same class lock as load.
     */
    public static synchronized void save(Context context, CalibrationSettings settings) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sensitivity", settings.sensitivity);
        editor.putInt("shotCooldown", settings.shotCooldown);
        // Doubles are narrowed to float here, so digits beyond float precision are lost on the
        // next load.
        editor.putFloat("targetX", (float)settings.targetX);
        editor.putFloat("targetY", (float)settings.targetY);
        editor.putFloat("targetRadius", (float)settings.targetRadius);
        editor.putInt("distance", settings.distance);
        editor.putBoolean("flash", settings.flashScore);
        editor.putInt("zoom", settings.zoom);
        editor.putInt("aspect", settings.aspectSetting);
        editor.putFloat("ballisticOffsetX", (float)settings.ballisticOffsetX);
        editor.putFloat("ballisticOffsetY", (float)settings.ballisticOffsetY);
        editor.putInt("reholsterDelay", settings.reholsterDelay);
        editor.putInt("quickdrawShotCount", settings.quickdrawShotCount);
        editor.putBoolean("highscoreHard", settings.highscoreHard);
        // commit() is synchronous and returns false on failure; the exception keeps callers from
        // assuming the values were saved.
        if (!editor.commit()) {
            throw new RuntimeException("Preferences were not saved correctly");
        }

        Log.i("iTarget", "CalibrationSettings#save hash=" + settings.hashCode() + " flash=" + settings.flashScore);
    }

    public void setHighscoreHard(boolean value) {
        this.highscoreHard = value;
    }

    public boolean isHighscoreHard() {
        return this.highscoreHard;
    }

    /**
     * One table row holding the hue, saturation and value returned by the min getters.
     */
    private static class Sensitivity {

        int hue;
        int saturation;
        int value;

        Sensitivity(int hue, int sat, int value) {
            this.hue = hue;
            this.saturation = sat;
            this.value = value;
        }
    }

    /**
     * Indexed by sensitivity 0 to 9; as the index rises saturation falls from 80 to 25 and value
     * from 220 to 50, while hue stays 150.
     */
    private static final Sensitivity[] SENSITIVITIES = new Sensitivity[] {
        new Sensitivity(150, 80, 220),
        new Sensitivity(150, 70, 215),
        new Sensitivity(150, 60, 210),
        new Sensitivity(150, 55, 205),
        new Sensitivity(150, 50, 200),
        new Sensitivity(150, 45, 170),
        new Sensitivity(150, 40, 140),
        new Sensitivity(150, 35, 110),
        new Sensitivity(150, 30, 80),
        new Sensitivity(150, 25, 50)
    };

    private double ballisticOffsetX;
    private double ballisticOffsetY;

    /**
     * Builds a new Point on each call, so changing the returned point does not change these
     * settings.
     */
    public Point getBallisticOffset() {
        return new Point(ballisticOffsetX, ballisticOffsetY);
    }

    /**
     * Copies the coordinates; the passed Point itself is not kept.
     */
    public void setBallisticOffset(Point bdc) {
        this.ballisticOffsetX = bdc.x;
        this.ballisticOffsetY = bdc.y;
    }

    private int aspectSetting;

    public void setAspectSetting(int value) {
        this.aspectSetting = value;
    }

    public int getAspectSetting() {
        return this.aspectSetting;
    }

    private int zoom;

    public int getZoom() {
        return this.zoom;
    }

    public void setZoom(int value) {
        this.zoom = value;
    }

    private boolean flashScore;

    public boolean shouldFlashScore() {
        return this.flashScore;
    }

    public void setFlashScore(boolean value) {
        this.flashScore = value;
        Log.i("iTarget", "setFlashScore, hash=" + this.hashCode() + " flashScore=" + this.flashScore);
    }

    private int distance;
    private int reholsterDelay;
    private int quickdrawShotCount;
    private boolean highscoreHard;

    private int shotCooldown;

    public int getShotCooldown() {
        return this.shotCooldown;
    }

    public void setShotCooldown(int value) {
        // Zero is accepted and there is no upper bound; only negatives are rejected.
        if (value < 0) throw new IllegalArgumentException();
        this.shotCooldown = value;
    }

    public int getDistance() {
        // Reads below 1 are clamped, so a stored 0 or -5 gives 1; the raw value is still what save
        // writes.
        return Math.max(1, this.distance);
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setReholsterDelay(int value) {
        this.reholsterDelay = value;
    }

    public int getReholsterDelay() {
        return this.reholsterDelay;
    }

    public int getQuickdrawShotCount() {
        return this.quickdrawShotCount;
    }

    public void setQuickdrawShotCount(int value) {
        this.quickdrawShotCount = value;
    }

    /**
     * Must stay within 0..9, otherwise the min getters throw ArrayIndexOutOfBoundsException;
     * setSensitivity does not check the range.
     */
    private int sensitivity;

    /**
     * Always 150 with the current table, whatever the sensitivity.
     */
    public int getMinHue() {
        return SENSITIVITIES[this.sensitivity].hue;
    }

    private double targetX;
    private double targetY;

    public Point getTargetCenter() {
        return new Point(this.targetX, this.targetY);
    }

    public void setTargetCenter(Point center) {
        this.targetX = center.x;
        this.targetY = center.y;
    }

    private double targetRadius;

    public double getTargetRadius() {
        return this.targetRadius;
    }

    public void setTargetRadius(double value) {
        this.targetRadius = value;
    }

    public int getMinSat() {
        return SENSITIVITIES[this.sensitivity].saturation;
    }

    public int getMinValue() {
        return SENSITIVITIES[this.sensitivity].value;
    }

    /**
     * Private, so instances come only from load.
     */
    private CalibrationSettings() {

    }

    /**
     * Restores only sensitivity and cooldown to their load defaults; all other fields keep their
     * values, and nothing is stored until save.
     */
    public void reset() {
        this.sensitivity = 4;
        this.shotCooldown = 200;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getSensitivity() {
        return this.sensitivity;
    }
}
