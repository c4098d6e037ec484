/*
 * Stand-in for OpenCV's Android bitmap conversions (see README), written from this app's calls:
 * bitmapToMat gives CV_8UC4 RGBA, matToBitmap takes CV_8UC1, CV_8UC3 or CV_8UC4 of the bitmap's
 * size.
 */
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Converts between bitmaps and RGBA Mats pixel by pixel through getPixels and setPixels, so
 * translucent colours stay unpremultiplied, unlike OpenCV, whose default conversion keeps
 * Android's premultiplied alpha.
 */
public class Utils {
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            data[i * 4] = (byte) Color.red(pixels[i]);
            data[i * 4 + 1] = (byte) Color.green(pixels[i]);
            data[i * 4 + 2] = (byte) Color.blue(pixels[i]);
            data[i * 4 + 3] = (byte) Color.alpha(pixels[i]);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int channels = mat.channels();
        if (mat.cols() != w || mat.rows() != h || mat.depth() != CvType.CV_8U || channels == 2 || channels > 4) {
            throw new IllegalArgumentException("Mat " + mat + " does not fit a " + w + "x" + h + " bitmap");
        }
        byte[] data = new byte[w * h * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = i * channels;
            int r = data[p] & 0xff;
            int g = channels == 1 ? r : data[p + 1] & 0xff;
            int b = channels == 1 ? r : data[p + 2] & 0xff;
            int a = channels == 4 ? data[p + 3] & 0xff : 255;
            pixels[i] = Color.argb(a, r, g, b);
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
