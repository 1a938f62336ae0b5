/*
 * Screen with no layout that gets an image from the camera or a picker, opens the system crop on
 * it, compresses the result and returns its path. The caller passes CROP_TYPE_KEY with the camera
 * or photo value; any other value finishes the screen. The CROP_REQUEST answer carries the
 * captured or picked image and starts the crop into outFile; the GET_IMAGE_REQUEST answer
 * compresses that file in place and returns its path under CROPED_IMAGE_PATH. tempimageuri is
 * saved so a recreated screen can still finish both steps.
 */
package com.lanbevex.android.framework.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanbevex.android.photo.util.FileUtils;

import java.io.File;

import resource.BitmapScale;

import system.PhotoUtil;

/**
 * 选择系统图片并截图的工具
 */
public class CropImageActivity extends Activity {

    public static final String CROP_TYPE_KEY = "crop_key";

    /**
     * Value of CROP_TYPE_KEY that starts the camera; CROP_TYPE_VALUE_PHOTO starts the image
     * picker.
     */
    public static final String CROP_TYPE_VALUE_CAMER = "camer_REQ";

    public static final String CROP_TYPE_VALUE_PHOTO = "photo_REQ";

    /**
     * Result extra holding the absolute path of the final compressed image.
     */
    public static final String CROPED_IMAGE_PATH = "croped_image_path";

    /**
     * Request code for the camera or picker answer, not for the crop; the crop answers under
     * GET_IMAGE_REQUEST.
     */
    private final int CROP_REQUEST = 3000;

    private final int GET_IMAGE_REQUEST = 3001;

    /**
     * An absolute file path, not a URI string; camera output, crop output and the returned image
     * all use this one file.
     */
    private String tempimageuri;

    private File outFile;

    /**
     * 1 for camera, 2 for picker, 0 when the extra matched neither.
     */
    private int type = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CROP_REQUEST) {
                // 从相机或相册返回的数据
                Uri uri = data != null ? data.getData() : null;
                // With no URI in the result, as when the camera wrote to EXTRA_OUTPUT, the saved
                // path is used; a picked image's URI is turned into a file path.
                String realPathFromURI = uri == null ? tempimageuri : PhotoUtil.getRealPathFromURI(this, uri);
                // Crops to 500 by 500 into outFile, whose path equals tempimageuri, so a camera
                // shot is cropped over its own file.
                PhotoUtil.photoZoom(CropImageActivity.this,
                        Uri.fromFile(new File(realPathFromURI)),
                        Uri.fromFile(outFile), GET_IMAGE_REQUEST, 500, 500);

            } else if (requestCode == GET_IMAGE_REQUEST) {
                // 从剪切图片返回的数据
                File file = new File(tempimageuri);
                // 进行压缩然后存到指定的路经
                BitmapScale.compressBmpToFile(BitmapScale.getimage(tempimageuri), file);
                // Returns the path of the file just compressed in place.
                Intent intent = new Intent();
                intent.putExtra(CROPED_IMAGE_PATH, tempimageuri);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            // A cancelled camera, picker or crop closes this screen with RESULT_CANCELED.
            finish();
        }
    }

    /** Keeps the file the camera or crop writes to, for a screen that is recreated meanwhile. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tempimageuri", tempimageuri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getStringExtra(CROP_TYPE_KEY);
        if (TextUtils.equals(action, CROP_TYPE_VALUE_CAMER)) {
            type = 1;
        } else if (TextUtils.equals(action, CROP_TYPE_VALUE_PHOTO)) {
            type = 2;
        }
        // finish does not end onCreate; the code below still runs, but with type 0 no request is
        // started.
        if (type == 0) {
            finish();
        }
        // A recreated screen is already waiting for its answer, into the file it had chosen.
        if (savedInstanceState != null) {
            tempimageuri = savedInstanceState.getString("tempimageuri");
            outFile = new File(tempimageuri);
            return;
        }
        String rootPath = getAppRootPath();
        File rootFile = new File(rootPath);
        // Named after the current milliseconds, so each new screen writes a fresh file.
        outFile = new File(rootFile, System.currentTimeMillis() + ".jpg");
        tempimageuri = outFile.getAbsolutePath();

        if (type == 1) {
            Intent dataIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            dataIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.fromFile(this, tempimageuri));
            startActivityForResult(dataIntent, CROP_REQUEST);
        } else if (type == 2) {
            Intent dataIntent = new Intent(Intent.ACTION_GET_CONTENT);
            dataIntent.setDataAndType(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(dataIntent, CROP_REQUEST);
        }
    }

    /**
     * Pictures folder on external storage when it is mounted, otherwise under the app cache
     * directory; created when absent.
     */
    private String getAppRootPath() {
        String root = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            root = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES;
        } else
            root = getApplication().getCacheDir() + "/" + Environment.DIRECTORY_PICTURES;
        //如果没有此目录创建
        File file = new File(root);
        if (!file.exists()) {
            file.mkdirs();
        }
        return root;
    }


}
