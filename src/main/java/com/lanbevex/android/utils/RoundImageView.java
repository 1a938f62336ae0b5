/*
 * Draws the drawable as a circle or as a rectangle with rounded corners by painting a BitmapShader
 * instead of letting ImageView draw it. onDraw gets a bitmap from getBitmap, builds a matrix that
 * scales and centres it over the padded content area, and then fills that area's circle or rounded
 * rectangle with the shader. When there is no bitmap or no room, drawing falls back to plain
 * ImageView.
 */
package com.lanbevex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image cut to a circle (TYPE_CIRCLE, the default) or to a rectangle
 * with rounded corners (TYPE_ROUND). The image is scaled to cover the view and centred.
 */
public class RoundImageView extends ImageView {
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    private static final int ROUND_RADIUS_DP = 10;

    /**
     * Any value other than TYPE_ROUND is drawn as a circle, because onDraw only tests for
     * TYPE_ROUND.
     */
    private int type = TYPE_CIRCLE;
    /**
     * The paint, matrix and rect are reused by every onDraw, and each draw sets the shader, matrix
     * and rect again.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param type TYPE_CIRCLE (0) or TYPE_ROUND (1)
     */
    public void setType(int type) {
        // A redraw is asked for only when the shape really changes.
        if (this.type != type) {
            this.type = type;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        // The content size leaves out the padding, and the shape is fitted into this area.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A null bitmap or a zero-sized area draws as a plain ImageView, so scale is never worked
        // out for an empty area.
        if (bitmap == null || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        // Centre-crop: the bitmap is scaled by the larger factor so it covers the whole area.
        float scale = Math.max(width * 1f / bitmap.getWidth(), height * 1f / bitmap.getHeight());
        // Example: a 200x100 area and a 400x400 bitmap give scale max(0.5, 0.25) = 0.5, so the
        // bitmap is drawn at 200x200.
        matrix.setScale(scale, scale);
        // The offsets centre the scaled bitmap. In the example above y is (100 - 200) / 2 = -50,
        // so the middle band shows.
        matrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
                getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
        // A new shader is made on each draw, so a changed drawable appears on the next draw. CLAMP
        // only matters at edges, which the cover scaling already fills.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);

        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        if (type == TYPE_ROUND) {
            // Converts the corner radius from 10dp to pixels: at density 3 the radius is 30px.
            float radius = ROUND_RADIUS_DP * getResources().getDisplayMetrics().density;
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            // The circle's diameter is the shorter side, centred in the area. The rest of the
            // longer side stays unpainted.
            canvas.drawCircle(rect.centerX(), rect.centerY(), Math.min(width, height) / 2f, paint);
        }
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is rendered at its intrinsic size,
     * or at the view size when it has none.
     */
    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable without an intrinsic size (-1) is rendered at the view's own size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        // Before layout the view size is 0, so null is returned and onDraw falls back.
        if (w <= 0 || h <= 0) {
            return null;
        }
        // A new bitmap is allocated on each call for drawables that are not BitmapDrawables, which
        // means on every onDraw.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are saved and put back, so ImageView's own layout of the drawable
        // stays as it was.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }
}
