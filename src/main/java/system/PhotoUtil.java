/*
 * Helpers for picked images. One resolves a picked image Uri to a readable file path, trying the
 * file scheme, then the provider's DATA column, and finally a copy into the app cache. The other
 * starts the system crop screen, which writes the cropped picture to a caller-given Uri. Both
 * answer in their own ways: the path is returned directly, while the crop result reaches
 * onActivityResult.
 */
package system;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoUtil {

    /**
     * <p>the file path of a picked image
     * A file Uri gives its own path; a content Uri gives the media file's path when the provider
     * tells it, else its content is copied to a file in the app cache, whose path is returned.
     * @return the path; null if the content cannot be read
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // A file Uri already holds the path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Asks the provider for the media DATA column, which holds a file path when the
            // provider gives one.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // A provider without the column gives index -1, and path stays null.
                path = index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // The provider has no DATA column.
            path = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // The path is used only if it exists and can be read; otherwise the content is copied.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        // Each call makes a new file with a millisecond-based name and a .jpg suffix whatever the
        // content type. This code never deletes it.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null; then no path is given.
            if (in == null)
                return null;
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The path is returned only after every byte is written. An IOException leaves a
            // partial file and returns null.
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>crop src with the system crop screen into out, width x height pixels in the same ratio
     * The result comes to the activity's onActivityResult with requestCode.
     */
    public static void photoZoom(Activity activity, Uri src, Uri out, int requestCode, int width, int height) {
        // If no app handles this action, startActivityForResult throws ActivityNotFoundException.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        // The grants let the crop app read src and write to out.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // The aspect and output size use the same numbers, so 300x300 gives a square 300px crop.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        // Lets the crop app scale pictures up when they are smaller than the output size.
        intent.putExtra("scale", true);
        // The picture is written to out rather than returned in the intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        // The format is passed by name, here "JPEG".
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }
}
