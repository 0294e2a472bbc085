/*
 * The image is first cut to a centred square, and that square is painted through a clamped shader
 * into a circle on a new bitmap. An optional stroke is then drawn just inside the circle's edge.
 * Both intermediate bitmaps are recycled, so only the result survives.
 */
package com.talnoria.esocialbike.mobileapp.lib.ui.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to the largest centred circle, optionally drawing
 * a border of the given width and colour around it.
 */
public class CircleTransformation implements Transformation {

    private final boolean withBorder;
    private final int borderWidth;
    private final int borderColor;

    public CircleTransformation() {
        this(false, 0, 0);
    }

    /**
     * @param withBorder  whether a border is drawn
     * @param borderWidth the border width in pixels
     * @param borderColor the border colour
     */
    public CircleTransformation(boolean withBorder, int borderWidth, int borderColor) {
        this.withBorder = withBorder;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The square side is the shorter edge, and the offsets centre it. For a 400×300 image,
        // size is 300, x is 50 and y is 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap may return the source itself when the square covers it whole; recycling in
        // that case would destroy the bitmap still in use.
        if (squared != source) {
            source.recycle();
        }

        // getConfig can be null for some bitmaps, so ARGB_8888 is the fallback.
        Bitmap.Config config = squared.getConfig() != null ? squared.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(size, size, config);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        if (withBorder && borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            // A stroke straddles its path, so the radius is inset by half the width to keep the
            // border inside the bitmap. With size 300 and width 10, the radius is 145 and the
            // stroke spans 140 to 150.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
        }
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        // The key includes the border settings, so Picasso caches bordered and plain results
        // separately.
        return "circle(" + withBorder + "," + borderWidth + "," + borderColor + ")";
    }
}
