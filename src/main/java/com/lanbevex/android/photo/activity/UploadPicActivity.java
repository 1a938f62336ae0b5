/*
 * Runs a shoot, describe, upload cycle: onCreate opens the camera, onActivityResult shrinks the
 * shot and keeps it at photoPath, and the top-right button posts the file with its description.
 * cameraPath, photoPath and hasPhoto survive recreation through the saved-state Bundle.
 * isUploading blocks a second shot, a second post or leaving while the request runs. A shot that
 * is not kept is deleted as soon as it ends, and the kept photo is deleted when the screen
 * finishes.
 */
package com.lanbevex.android.photo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.AppConfig;
import com.lanbevex.android.common.StorageConst;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.photo.BitmapTools;
import com.lanbevex.android.photo.util.FileUtils;
import com.lanbevex.android.utils.StorageManager;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.io.File;

/**
 * 上传附近照片
 * Takes a photo with the camera, lets the user describe it and uploads both for the collection in
 * the "collectionID" extra. A finished upload returns result code 1000, on which NearbyFragment
 * reloads its list.
 */
public class UploadPicActivity extends BaseActivity {

    /**
     * Request code for the camera; onActivityResult ignores any other request.
     */
    private static final int TAKE_PICTURE = 1;
    /**
     * Action id given to httpClient and matched in both response handlers.
     */
    private static final int UPLOAD_PICTURE = 10106;
    private static final int MAX_DESCRIPTION_LENGTH = 255;

    private ImageView iv_upload_pic;
    private EditText et_upload_pic_description;
    /**
     * The down-scaled photo of the last successful shot.
     */
    private String photoPath;
    /**
     * The file the camera writes to.
     */
    private String cameraPath;
    private boolean hasPhoto = false;
    private boolean isUploading = false;

    public UploadPicActivity() {
        layoutId = R.layout.upload_pic_lay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            cameraPath = savedInstanceState.getString("cameraPath");
            hasPhoto = savedInstanceState.getBoolean("hasPhoto");
        }
        super.onCreate(savedInstanceState);
        // initView has not run when the login screen was opened instead.
        if (iv_upload_pic == null) {
            return;
        }
        // A fresh start opens the camera straight away. After recreation the camera is not
        // reopened, and a kept photo is only shown again.
        if (savedInstanceState == null) {
            takePicture();
        } else if (hasPhoto) {
            showPhoto();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("上传照片");
        iv_upload_pic = (ImageView) findViewById(R.id.iv_upload_pic);
        et_upload_pic_description = (EditText) findViewById(R.id.et_upload_pic_description);
        iv_upload_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isUploading) {
                    takePicture();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
        outState.putString("cameraPath", cameraPath);
        // Saved so that a recreated screen can handle a pending camera result with the right
        // cameraPath and still show its photo.
        outState.putBoolean("hasPhoto", hasPhoto);
    }

    /**
     * 拍照
     */
    private void takePicture() {
        String dir = StorageManager.getExternalCacheDir(this, StorageConst.UploadPicCache);
        new File(dir).mkdirs();
        // Each shot gets a new file named by the current time in milliseconds, so a new shot does
        // not overwrite the kept photo.
        cameraPath = dir + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = FileUtils.fromFile(this, cameraPath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grants let the camera app write to, and read, the Uri from fromFile.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception e) {
            ToastyUtils.toastErrorTop("无法打开相机");
            if (!hasPhoto) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PICTURE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            try {
                // converForUpload scales the shot down and the result is written back over the
                // camera file, so the file uploaded later is the smaller version.
                Bitmap bitmap = BitmapTools.converForUpload(this, cameraPath);
                if (bitmap == null) {
                    ToastyUtils.toastErrorTop("照片生成失败");
                } else {
                    BitmapTools.saveBitmap(bitmap, cameraPath);
                    // A previous photo is deleted when a new one replaces it.
                    if (photoPath != null && !photoPath.equals(cameraPath)) {
                        new File(photoPath).delete();
                    }
                    photoPath = cameraPath;
                    hasPhoto = true;
                    iv_upload_pic.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                ToastyUtils.toastErrorTop("保存照片出错: " + e.getLocalizedMessage());
            }
        }
        // A shot that was cancelled or failed is deleted. For example, cancelling a retake removes
        // the new file, if any, while photoPath still points at the old photo.
        if (cameraPath != null && !cameraPath.equals(photoPath)) {
            new File(cameraPath).delete();
        }
        // Without any photo there is nothing to upload.
        if (!hasPhoto) {
            finish();
        }
    }

    private void showPhoto() {
        // After recreation the Bitmap is rebuilt from the kept file; a null result leaves the view
        // empty.
        Bitmap bitmap = BitmapTools.converForUpload(this, photoPath);
        if (bitmap != null) {
            iv_upload_pic.setImageBitmap(bitmap);
        }
    }

    /**
     * 上传
     */
    @Override
    protected void onTopRightClick(View view) {
        if (isUploading) {
            return;
        }
        if (!hasPhoto) {
            ToastyUtils.toastWarnTop("请先拍照");
            return;
        }
        String description = et_upload_pic_description.getText().toString().trim();
        // The limit applies to the trimmed text, counted in Java chars.
        if (description.length() > MAX_DESCRIPTION_LENGTH) {
            ToastyUtils.toastWarnTop("最多可输入255个字符!");
            return;
        }
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }
        try {
            // The file goes in the part "filename_0", and the field fileName names that part.
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("collectionID", getIntent().getStringExtra("collectionID"));
            params.put("description", description);
            params.put("filename_0", new File(photoPath), "image/jpg");
            params.put("fileName", "filename_0");
            // Set before posting and cleared by either response handler or by the catch below.
            isUploading = true;
            showProgress("正在上传");
            httpClient.postRequest(UPLOAD_PICTURE, AppConfig.SERVER_URL + "upload/uploadNearbyPicture",
                    UrlUtils.encodeRP(params), this);
        } catch (Exception e) {
            isUploading = false;
            ToastyUtils.toastErrorTop(e.getLocalizedMessage());
        }
    }

    @Override
    public int handleSuccessMessage(int action, Object obj) {
        if (action == UPLOAD_PICTURE) {
            isUploading = false;
            cancelProgress();
            ToastyUtils.toastSuccessTop("上传成功");
            // The caller checks for result code 1000; any other way out leaves the result unset.
            setResult(1000);
            finish();
        }
        // The base handler still runs for every action.
        return super.handleSuccessMessage(action, obj);
    }

    @Override
    public int handleErrorMessage(int action, Object obj) {
        if (action == UPLOAD_PICTURE) {
            isUploading = false;
            cancelProgress();
        }
        return super.handleErrorMessage(action, obj);
    }

    @Override
    public void onBackPressed() {
        // While posting, back only shows a notice; onBackClick goes through this same check.
        if (isUploading) {
            ToastyUtils.toastNormalTop("正在上传图片...");
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The photo is only kept while the screen may come back.
        if (isFinishing() && photoPath != null) {
            new File(photoPath).delete();
        }
        super.onDestroy();
    }
}
