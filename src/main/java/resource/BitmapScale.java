/*
 * Two independent helpers: one decodes a picture file, downsampled by a power of two, and the
 * other writes a bitmap as JPEG under a size limit. Together they shrink a picked photo before it
 * is stored or uploaded.
 */
package resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap scaling referred
 */
public class BitmapScale {
  /** longest side of a decoded picture, in pixels */
  private static final int MAX_SIDE = 800;
  /** largest size of a compressed file, in KB */
  private static final int MAX_KB = 100;

  /**
   * decode the picture at path, scaled down by a power of two until its longer side is at most
   * MAX_SIDE pixels
   * @return the bitmap; null if the file is not a picture
   */
  public static Bitmap getimage(String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // This pass reads only the size into options and decodes no pixels. For a file that is not a
    // picture outWidth is -1, the loop ends at once and the second decode returns null.
    BitmapFactory.decodeFile(path, options);
    int sampleSize = 1;
    // Example: 3000x2000 gives 3000 > 800, then 1500 > 800, then 750, so sampleSize is 4.
    while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE)
      sampleSize *= 2;
    options.inJustDecodeBounds = false;
    options.inSampleSize = sampleSize;
    return BitmapFactory.decodeFile(path, options);
  }

  /**
   * write bmp to file as JPEG, lowering the quality in steps of 10 (not below 10) until the file
   * is at most MAX_KB; a null bitmap writes nothing
   */
  public static void compressBmpToFile(Bitmap bmp, File file) {
    if (bmp == null)
      return;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Compression starts at quality 90 and repeats at 10 lower until the output fits.
    int quality = 90;
    bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
    // Integer division allows up to 100*1024+1023 bytes to pass. At quality 10 the loop stops even
    // if the file is still larger.
    while (baos.size() / 1024 > MAX_KB && quality > 10) {
      baos.reset();
      quality -= 10;
      bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
    }
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(file);
      baos.writeTo(fos);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (fos != null)
          fos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
