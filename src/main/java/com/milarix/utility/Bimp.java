/*
 * Bitmap helpers: decoding an image file from a path, and copying a bitmap into a rounded-corner
 * frame.
 */
package com.milarix.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.FileInputStream;
import java.io.IOException;

public class Bimp {
    public static Bitmap getLoacalBitmap(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                // decodeStream returns null for data it cannot decode, and an unreadable file also
                // yields null through the catch.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** A width x height copy of image with corners rounded by border; null for a null image. */
    public static Bitmap createFramedPhoto(int width, int height, Bitmap image, int border) {
        if (image == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF rect = new RectF(0, 0, width, height);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps image pixels only
        // where the mask is opaque, which leaves the corners transparent.
        canvas.drawRoundRect(rect, border, border, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A null source rect means the whole image, stretched to width x height whatever its
        // aspect ratio.
        canvas.drawBitmap(image, null, rect, paint);
        return output;
    }
}
