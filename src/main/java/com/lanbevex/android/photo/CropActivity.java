/*
 * Decodes the source into one Bitmap and shows it through the nested CropView; on 确定 it cuts the
 * framed part out of that same Bitmap and writes it to the destination. CropView keeps two
 * rectangles in view coordinates: where the picture is drawn, and the frame. Touch handling only
 * ever changes the frame, and getCropRectInBitmap maps the frame back to picture pixels by the fit
 * scale. The ratio extras reach the view unchanged, with 0 meaning a free ratio. Cancel, a
 * finished save, a failed save and a failed start all set a result and finish.
 */
package com.lanbevex.android.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbevex.android.R;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.ToastyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片裁剪界面, started by Crop.
 * Shows the picture with a crop frame: dragging inside the frame moves it, dragging its lower right
 * corner resizes it (keeping the aspect ratio when one is given). 确定 writes the framed part as
 * JPEG to the destination and returns it with RESULT_OK.
 */
public class CropActivity extends AppCompatActivity {
    private static final String TAG = "ChuangYiPaoBu-" + CropActivity.class.getSimpleName();

    /**
     * The picture is read with both sides at most this many pixels.
     */
    private static final int MAX_DECODE_SIDE = 2048;

    private Uri destination;
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_lay);
        Intent intent = getIntent();
        // The destination comes from the EXTRA_OUTPUT that Crop put in, and the source is the
        // Intent data.
        destination = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        bitmap = decode(intent.getData());
        // A missing source, an undecodable picture or a missing destination closes the screen at
        // once with RESULT_CANCELED.
        if (bitmap == null || destination == null) {
            ToastyUtils.toastErrorTop("无法读取图片");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Missing ratio extras read as 0, which CropView treats as a free frame.
        cropView = new CropView(this, bitmap, intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0),
                intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0));
        ((FrameLayout) findViewById(R.id.fl_crop_container)).addView(cropView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btn_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCropped();
            }
        });
    }

    private void saveCropped() {
        // The rect is in pixels of the decoded, down-sampled and rotated Bitmap, not of the source
        // file.
        Rect rect = cropView.getCropRectInBitmap();
        // An empty rectangle leaves the screen open with no result set.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        // createBitmap can return the source Bitmap itself when the rect covers all of it, which
        // is why the finally compares the two before recycling.
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        OutputStream out = null;
        try {
            out = getContentResolver().openOutputStream(destination);
            // openOutputStream can return null; turning that into an IOException sends it through
            // the same error path.
            if (out == null) {
                throw new IOException("cannot open " + destination);
            }
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            // The destination is echoed back so Crop.getOutput can read it from the result.
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination));
        } catch (IOException e) {
            LogUtils.LogE(TAG, "保存裁剪图片出错: " + e.getMessage());
            ToastyUtils.toastErrorTop("保存裁剪图片出错");
            setResult(RESULT_CANCELED);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // The decoded Bitmap stays alive; only a separate cut-out copy is freed.
            if (cropped != bitmap) {
                cropped.recycle();
            }
        }
        // Reached after both success and failure, with the result already set above.
        finish();
    }

    /**
     * Reads the picture down-sampled to at most 2048 pixels a side and turned upright.
     */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample until both sides fit. For example, 5000x3000 tries 1 and 2 and
            // stops at 4, giving 1250x750.
            while (options.outWidth / sample > MAX_DECODE_SIDE || options.outHeight / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Rotation is read separately from EXIF because BitmapFactory does not apply it.
            int degrees = readRotation(uri);
            if (decoded == null || degrees == 0) {
                return decoded;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The turn is applied through a Matrix with filtering; a 90 or 270 degree turn swaps
            // width and height.
            return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        } catch (Exception e) {
            LogUtils.LogE(TAG, "读取图片出错: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the degrees found by BitmapTools.readRotation, or 0 when the EXIF cannot be read.
     */
    private int readRotation(Uri uri) {
        try {
            ExifInterface exif;
            // A file Uri is read by path. Other Uris need the stream constructor, which exists
            // from Android 7 (N), so older versions assume no turn.
            if ("file".equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream in = getContentResolver().openInputStream(uri);
                try {
                    exif = new ExifInterface(in);
                } finally {
                    in.close();
                }
            } else {
                return 0;
            }
            return BitmapTools.readRotation(exif);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The picture fitted into the view, with the movable crop frame over it.
     */
    static class CropView extends View {
        private final Bitmap bitmap;
        private final int aspectX;
        private final int aspectY;
        /**
         * Where the picture is drawn, and the frame, both in view coordinates.
         */
        private final RectF imageRect = new RectF();
        /**
         * The frame stays within imageRect, because moveBy and resizeTo clamp every change to it.
         */
        private final RectF cropRect = new RectF();
        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint();
        /**
         * Half-width of the square around the lower right corner that starts a resize: 32 dp.
         */
        private final float handleSize;
        /**
         * Smallest width or height a resize asks for (48 dp), before the picture edges clip it.
         */
        private final float minSize;

        private static final int MODE_NONE = 0;
        private static final int MODE_MOVE = 1;
        private static final int MODE_RESIZE = 2;
        /**
         * Set on ACTION_DOWN and cleared when the gesture ends; lastX and lastY hold the previous
         * touch point for moves.
         */
        private int mode = MODE_NONE;
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
            super(context);
            this.bitmap = bitmap;
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            float density = getResources().getDisplayMetrics().density;
            handleSize = 32 * density;
            minSize = 48 * density;
            dimPaint.setColor(Color.parseColor("#99000000"));
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Fits the picture inside the view and keeps its ratio. For example, 2000x1000 in a
            // 1000x1000 view gives scale 0.5, drawn as 1000x500 starting at top 250.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float drawWidth = bitmap.getWidth() * scale;
            float drawHeight = bitmap.getHeight() * scale;
            imageRect.set((w - drawWidth) / 2, (h - drawHeight) / 2, (w + drawWidth) / 2, (h + drawHeight) / 2);
            // The first frame is the largest one of the ratio that fits, or the whole picture
            // without a ratio, centred.
            float frameWidth = imageRect.width();
            float frameHeight = imageRect.height();
            // With a 1:1 ratio in that example, the width-led height of 1000 is too tall, so the
            // frame becomes 500x500 at 250,250.
            if (aspectX > 0 && aspectY > 0) {
                frameHeight = frameWidth * aspectY / aspectX;
                if (frameHeight > imageRect.height()) {
                    frameHeight = imageRect.height();
                    frameWidth = frameHeight * aspectX / aspectY;
                }
            }
            // This runs on every size change, so a new view size resets the frame to this starting
            // one.
            cropRect.set(imageRect.centerX() - frameWidth / 2, imageRect.centerY() - frameHeight / 2,
                    imageRect.centerX() + frameWidth / 2, imageRect.centerY() + frameHeight / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(bitmap, null, imageRect, null);
            // Four dimming strips cover the picture around the frame. The top and bottom strips
            // span the full width and the side strips only the frame's height, so none of them
            // overlap.
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
            canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
            canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
            canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
            canvas.drawRect(cropRect, framePaint);
            // The visible handle is a square of half handleSize inside the corner, smaller than
            // its touch area.
            canvas.drawRect(cropRect.right - handleSize / 2, cropRect.bottom - handleSize / 2,
                    cropRect.right, cropRect.bottom, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The corner is tested first, so a touch there inside the frame resizes rather
                    // than moves.
                    if (Math.abs(x - cropRect.right) < handleSize && Math.abs(y - cropRect.bottom) < handleSize) {
                        mode = MODE_RESIZE;
                    } else if (cropRect.contains(x, y)) {
                        mode = MODE_MOVE;
                    } else {
                        mode = MODE_NONE;
                    }
                    lastX = x;
                    lastY = y;
                    // Declining a down event outside the frame means no further events of that
                    // gesture arrive here.
                    return mode != MODE_NONE;
                case MotionEvent.ACTION_MOVE:
                    if (mode == MODE_MOVE) {
                        // Moves use the step since the last event, while resizes use the absolute
                        // finger position.
                        moveBy(x - lastX, y - lastY);
                    } else if (mode == MODE_RESIZE) {
                        resizeTo(x, y);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                // Up, cancel and any other action end the gesture.
                default:
                    mode = MODE_NONE;
                    return true;
            }
        }

        private void moveBy(float dx, float dy) {
            // Clamps the step to the room left on each side. For example, a dx of 50 with 20 px
            // left to the right edge moves the frame 20.
            dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
            dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
            cropRect.offset(dx, dy);
        }

        private void resizeTo(float x, float y) {
            // Width and height follow the finger from the fixed top left corner; they are clipped
            // at the picture edge and raised to minSize.
            float width = Math.max(minSize, Math.min(x, imageRect.right) - cropRect.left);
            float height = Math.max(minSize, Math.min(y, imageRect.bottom) - cropRect.top);
            if (aspectX > 0 && aspectY > 0) {
                // The ratio follows the larger of the two moves, then shrinks to stay inside.
                height = Math.max(height, width * aspectY / aspectX);
                // For example, a 1:1 drag 300 wide and 200 high becomes 300x300, then shrinks if
                // 300 no longer fits below or to the right.
                width = height * aspectX / aspectY;
                float maxWidth = imageRect.right - cropRect.left;
                float maxHeight = imageRect.bottom - cropRect.top;
                // Each shrink recomputes the other side, so the ratio still holds after both
                // checks.
                if (width > maxWidth) {
                    width = maxWidth;
                    height = width * aspectY / aspectX;
                }
                if (height > maxHeight) {
                    height = maxHeight;
                    width = height * aspectX / aspectY;
                }
            } else {
                width = Math.min(width, imageRect.right - cropRect.left);
                height = Math.min(height, imageRect.bottom - cropRect.top);
            }
            cropRect.right = cropRect.left + width;
            cropRect.bottom = cropRect.top + height;
        }

        /**
         * The frame in picture pixels, clipped to the picture.
         */
        Rect getCropRectInBitmap() {
            // Before the first layout imageRect is empty, so the whole picture is returned.
            if (imageRect.width() <= 0) {
                return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            // One scale serves both axes because imageRect keeps the picture's ratio. In the
            // earlier example, the frame 250,250-750,750 maps to 500,0-1500,1000.
            float scale = bitmap.getWidth() / imageRect.width();
            Rect rect = new Rect(Math.round((cropRect.left - imageRect.left) * scale),
                    Math.round((cropRect.top - imageRect.top) * scale),
                    Math.round((cropRect.right - imageRect.left) * scale),
                    Math.round((cropRect.bottom - imageRect.top) * scale));
            // Rounding may push an edge a pixel past the picture, which the intersect trims.
            rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return rect;
        }
    }
}
