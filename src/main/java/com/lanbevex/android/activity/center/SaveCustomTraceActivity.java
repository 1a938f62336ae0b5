/*
 * Saves a user-drawn route together with a cropped screenshot of it, and lets the user replace
 * that image through the camera or the photo album before submitting everything to the server. On
 * creation, the screenshot path, route length, recognised points and type come from the launching
 * intent, and the route points are read once from local storage and removed there. The screenshot
 * is then compressed and sent to cropping. Camera and album choices go through a permission grant
 * callback and come back in onActivityResult, which also crops them. Each crop result is appended
 * to the shared Bimp.tempSelectBitmap list, which the grid adapter reads and which a background
 * loading thread and a weak handler refresh. Submitting sets isUploadingPicture; the network reply
 * for action 10028 arrives either in notifyDataChanged or in handleErrorMessage.
 */
package com.lanbevex.android.activity.center;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.AppConfig;
import com.lanbevex.android.common.LocalCustomTraceFile;
import com.lanbevex.android.photo.BitmapTools;
import com.lanbevex.android.photo.Crop;
import com.lanbevex.android.photo.activity.GalleryActivity;
import com.lanbevex.android.photo.util.Bimp;
import com.lanbevex.android.photo.util.ImageItem;
import com.lanbevex.android.photo.util.PublicWay;
import com.lanbevex.android.utils.PermissionUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StorageManager;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 保存自定义轨迹，识别截图
 */
public class SaveCustomTraceActivity extends BaseRunnerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "ChuangYiPaoBu-" + SaveCustomTraceActivity.class.getSimpleName();
    /**
     * Request codes for startActivityForResult: the camera result comes back as PHOTOHRAPH and the
     * album pick comes back as PHOTOZOOM, and both are then cropped.
     */
    public static final int PHOTOHRAPH = 111;// 拍照
    public static final int PHOTOZOOM = 211;// 缩放
    public static final String IMAGE_UNSPECIFIED = "image/*";

    private GridView selectTraceImageGridView;
    private GridAdapter adapter;
    /**
     * Placeholder add-picture bitmap, decoded in onCreate; being static, it is shared by every
     * instance of this activity.
     */
    public static Bitmap bitmap;
    private EditText ed_custom_trace_name;// 轨迹名称
    private String type = "";
    private String collections;// 经纬度集合
    private float overallLength;//轨迹总长度
    private String originTraces;//截图识别出来的轨迹点集合
    private Button btn_top_right;
    private String fileUrl;
    private LinearLayout ll_popup;
    /**
     * Either "takePhoto" or "album"; the grant callback for request codes 7 and 8 reads it to
     * decide which intent to launch.
     */
    private String externalStorageType = "takePhoto";
    private PopupWindow pop = null;
    /**
     * Static path of the image to crop: onCreate sets it from the "fileUrl" extra and the camera
     * branch replaces it with a new cache file; onActivityResult reads it back for PHOTOHRAPH.
     */
    private static String photoPath = "";
    private boolean isUploadingPicture;//是否正在上传图片

    public SaveCustomTraceActivity() {
        // The layout id is set in the constructor so the base activity can inflate it during its
        // own creation.
        layoutId = R.layout.save_custom_trace_lay;
    }

    /**
     * 隐藏键盘
     */
    private void hintKeyboard() {
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            // 拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                // 表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 权限授予回调
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        // Called by PermissionUtils once a request code is granted, either straight away or from
        // onRequestPermissionsResult.
        @Override
        public void onPermissionGranted(int requestCode) {
            Intent getImageIntent = new Intent();
            switch (requestCode) {
                case 4:
                    // Camera permission resets the mode to "takePhoto", so a previous album choice
                    // does not send the later code 8 grant to the picker.
                    externalStorageType = "takePhoto";
                    // Camera permission (4) chains into request 8, whose grant starts the camera.
                    PermissionUtils.requestPermission(SaveCustomTraceActivity.this, 8, mPermissionGrant);
                    break;

                case 7:
                case 8:
                    // The album's result comes back under PHOTOZOOM, the camera's under PHOTOHRAPH;
                    // both are then sent to cropping.
                    if (externalStorageType.equals("album")) {
                        getImageIntent.setAction(Intent.ACTION_PICK);
                        getImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                        SaveCustomTraceActivity.this.startActivityForResult(getImageIntent, PHOTOZOOM);
                    } else if (externalStorageType.equals("takePhoto")) {
                        // Each photo gets a timestamped file name in the external cache directory,
                        // so a new capture never overwrites an earlier one; the camera writes to
                        // the file URI given as EXTRA_OUTPUT.
                        photoPath = StorageManager.getExternalCacheDir(SaveCustomTraceActivity.this, null) + System.currentTimeMillis() + ".jpg";
                        getImageIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        getImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, StorageManager.fromFile(SaveCustomTraceActivity.this, photoPath));
                        SaveCustomTraceActivity.this.startActivityForResult(getImageIntent, PHOTOHRAPH);
                    }
                    break;
            }
        }
    };

    /**
     * 初始化拍照
     */
    private void initTakePhoto() {
        // Builds the bottom popup once; popTakePhotoView reuses it afterwards.
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        final LinearLayout popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop = new PopupWindow(this);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        pop.setWidth(width);
        pop.setHeight(height);
        // A transparent background, together with focusable and outside-touchable, lets a tap
        // outside the popup or the back key dismiss it.
        pop.setBackgroundDrawable(new ColorDrawable(0x0000));
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button photo = (Button) view.findViewById(R.id.item_popupwindows_takephoto);
        Button photograph = (Button) view.findViewById(R.id.item_popupwindows_album);
        Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

        // Tapping the dimmed parent area closes the popup, just as the cancel button does.
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                popupLayout.clearAnimation();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The take-photo button only asks for permission code 4; the mode is set to
                // "takePhoto" in the grant callback.
                PermissionUtils.requestPermission(SaveCustomTraceActivity.this, 4, mPermissionGrant);
                pop.dismiss();
                popupLayout.clearAnimation();
            }
        });
        photograph.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Album mode has to be stored before the request, because code 7 may be granted at
                // once and the callback reads the mode synchronously.
                externalStorageType = "album";
                PermissionUtils.requestPermission(SaveCustomTraceActivity.this, 7, mPermissionGrant);
                pop.dismiss();
                popupLayout.clearAnimation();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                popupLayout.clearAnimation();
            }
        });
    }

    /**
     * 图片裁剪
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        // Every crop writes to the same "cropped" file in the app cache directory and replaces the
        // previous output; asSquare fixes the crop frame to a 1:1 ratio.
        Uri outputUri = Uri.fromFile(new File(this.getCacheDir(), "cropped"));
        Crop.of(uri, outputUri).asSquare().start(this);
    }

    /**
     * Wires up the submit button, the name field and the image grid; initView calls it after the
     * base views exist.
     */
    public void Init() {
        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        btn_top_right.setVisibility(View.VISIBLE);
        btn_top_right.setText("提交");
        ed_custom_trace_name = (EditText) findViewById(R.id.ed_custom_trace_name);
        selectTraceImageGridView = (GridView) findViewById(R.id.select_custom_trace_image);
        selectTraceImageGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        adapter.update();
        selectTraceImageGridView.setAdapter(adapter);
        selectTraceImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The grid shows the selected images followed by one add cell, so a position equal to
            // the list size is the add cell. For example, with an empty list, position 0 opens the
            // camera/album popup.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选择图片
                if (position == Bimp.tempSelectBitmap.size()) {
                    hintKeyboard();
                    popTakePhotoView();
                } else {
                    // Tapping an existing image opens the gallery viewer; "ID" carries its index
                    // in Bimp.tempSelectBitmap.
                    Intent intent = new Intent(getParentContext(), GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // The back key is always consumed here, and onBackPressed runs only on key up, so one
        // press leads to exactly one back action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public String getString(String s) {
        String path = null;
        if (s == null)
            return "";
        for (int i = s.length() - 1; i > 0; i++) {
            s.charAt(i);
        }
        return path;
    }

    @Override
    public int handleErrorMessage(int action, Object obj) {
        cancelProgress();
        isUploadingPicture = false;
        StorageManager.deleteSubDirAndFiles(StorageManager.getExternalCacheDir(this, "customTraceCache"));
        if (obj != null) {
            // Messages are checked in order: result.errorMsg when result has errorCode, then a
            // top-level "msg", then result.errorMsg. Empty strings fall through to the base
            // handler.
            JSONObject json = (JSONObject) obj;
            JSONObject jResult = json.optJSONObject("result");
            if (jResult != null && jResult.has("errorCode")) {
                String errorMssage = jResult.optString("errorMsg");
                if (!TextUtils.isEmpty(errorMssage)) {
                    ToastyUtils.toastErrorTop(errorMssage);
                    return 1;
                }
            } else if (json.has("msg")) {// 处理成功失败错误
                String message = json.optString("msg");
                if (!TextUtils.isEmpty(message)) {
                    ToastyUtils.toastErrorTop(message);
                    return 1;
                }
            } else if (jResult != null && jResult.has("errorMsg")) {
                String errorMssage = jResult.optString("errorMsg");
                if (!TextUtils.isEmpty(errorMssage)) {
                    ToastyUtils.toastErrorTop(errorMssage);
                    return 1;
                }
            }
        }
        return super.handleErrorMessage(action, obj);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("保存自定义轨迹");
        Init();
    }

    @Override
    public void notifyDataChanged(int action, JSONObject obj) {
        super.notifyDataChanged(action, obj);
        // 10028 is the save request sent in onTopRightClick. On success, the upload copies and the
        // shared image state are cleared and 10146 is returned to the caller.
        if (action == 10028) {
            StorageManager.deleteSubDirAndFiles(StorageManager.getExternalCacheDir(this, "customTraceCache"));
            Bimp.tempSelectBitmap.clear();
            // Resetting Bimp.max together with the list keeps the loading thread's counter matched
            // to an empty list for the next screen.
            Bimp.max = 0;
            setResult(10146);
            isUploadingPicture = false;
            if (pop != null && pop.isShowing()) {
                pop.dismiss();
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A 10148 result from a screen started here is passed on unchanged to this activity's
        // caller, which closes this screen too.
        if (resultCode == 10148) {
            setResult(10148);
            finish();
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTOHRAPH: // 拍照
                    if (!StringUtils.isEmpty(photoPath)) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 文件存在并可读写
                            // The external storage check comes first because the photo lives in
                            // the external cache directory; the camera's result intent is not
                            // used, only the saved path.
                            startPhotoZoom(StorageManager.fromFile(this, getIntent(), photoPath));
                        } else {
                            ToastyUtils.toastErrorTop("没有读写相册权限");
                        }
                    } else { // 照片生成失败
                        ToastyUtils.toastErrorTop("照片生成失败");
                    }
                    break;
                case PHOTOZOOM: // 相册
                    // An album pick with no data intent or no URI is ignored, and nothing is
                    // cropped.
                    if (intent == null) {
                        return;
                    }
                    Uri uri = intent.getData();
                    if (uri != null) {
                        startPhotoZoom(uri);
                    }
                    break;
                case Crop.REQUEST_CROP: // 裁剪图片结果
                    if (intent != null) {
                        // Each successful crop is appended as a new ImageItem holding the crop
                        // output path; the grid shows it after onResume calls adapter.update.
                        Uri output = Crop.getOutput(intent);
                        ImageItem item = new ImageItem();
                        item.setImagePath(output.getPath());
                        Bimp.tempSelectBitmap.add(item);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while a save request is in flight, so the screen cannot close before the
        // upload result is handled.
        if (isUploadingPicture) {
            ToastyUtils.toastNormalTop("正在上传图片...");
            return;
        }
        //清空图片并释放内存
        for (int i = 0; i < PublicWay.activityList.size(); i++) {
            if (null != PublicWay.activityList.get(i)) {
                if (!PublicWay.activityList.get(i).isFinishing()) {
                    PublicWay.activityList.get(i).finish();
                }
            }
        }
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
        //设置图片张数渲染
        PublicWay.num = 1;
        isUploadingPicture = false;

        //获取线路数据
        type = getIntent().getStringExtra("type");
        overallLength = getIntent().getFloatExtra("overallLength", 0);
        originTraces = getIntent().getStringExtra("originTraces");
        photoPath = getIntent().getStringExtra("fileUrl");
        // The route points are read once and then removed from local storage, so submit uses only
        // this in-memory copy.
        collections = LocalCustomTraceFile.getWalkData(getApplicationContext());
        LocalCustomTraceFile.removeWalkData(getApplicationContext());

        try {
            // The incoming screenshot is compressed and written back over the same path before
            // cropping, so the crop works on the reduced file.
            Bitmap scaledBitmap = BitmapTools.converForUpload(this, photoPath);
            StorageManager.saveBitmap(scaledBitmap, photoPath);
            startPhotoZoom(StorageManager.fromFile(this, getIntent(), photoPath));
        } catch (IllegalArgumentException iae) {
            showAlertWithTitle("参数非法", "访问存储空间失败");
        } catch (Exception e) {
            // Failures whose message contains "Permission denied" are shown as a
            // missing-storage-permission alert; any other exception is toasted with its localized
            // message.
            if (e.getMessage() != null && e.getMessage().contains("Permission denied")) {
                showAlertWithTitle("没有存储卡读写权限", "在手机系统设置里开启创意跑步app的存储权限，并重启创意跑步即可");
            } else {
                ToastyUtils.toastErrorTop(e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared selection so another screen that uses Bimp does not inherit this
        // screen's images.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses that reach onKeyDown finish the registered photo activities and this
        // screen, and every key is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (int i = 0; i < PublicWay.activityList.size(); i++) {
                if (null != PublicWay.activityList.get(i)) {
                    if (!PublicWay.activityList.get(i).isFinishing()) {
                        PublicWay.activityList.get(i).finish();
                    }
                }
            }
            finish();
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);//must store the new intent unless getIntent() will return the old one
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the system result to PermissionUtils, which calls mPermissionGrant for each
        // granted code.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Refreshes the grid each time the screen returns, which picks up images added by cropping
        // or removed in the gallery viewer.
        adapter.update();
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    public void popTakePhotoView() {
        // The popup is built lazily on first use, behind a blank progress indicator, and then
        // shown at the bottom of the content layout.
        if (null == pop) {
            showBlankProgress();
            initTakePhoto();
            cancelProgress();
        }
        pop.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    /**
     * Grid adapter over the static Bimp.tempSelectBitmap list: it shows one cell per selected
     * image plus a trailing add cell until PublicWay.num images are chosen.
     */
    public class GridAdapter extends BaseAdapter {
        // 选中的Item的position,-1表示没有选中
        private int selectedPosition = -1;

        private LayoutInflater inflater;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        /**
         * Example with PublicWay.num = 1: an empty list gives 1 cell, the add cell; one image also
         * gives 1 cell, the image alone, since size equals num.
         */
        public int getCount() {
            if (Bimp.tempSelectBitmap.size() == PublicWay.num) {
                return PublicWay.num;
            }
            return (Bimp.tempSelectBitmap.size() + 1);
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //显示添加图片按钮
            if (position == Bimp.tempSelectBitmap.size()) {
                // The add icon is decoded again for every bind rather than taken from the static
                // bitmap; the cell is hidden once its position reaches the limit.
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
                //已达图片上限时隐藏添加按钮
                if (position == PublicWay.num) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        private boolean shape;

        /**
         * A background thread raises Bimp.max one step at a time toward the list size and posts a
         * message with what = 1 for each step and once more at the end. Each message makes the
         * handler call notifyDataSetChanged on the UI thread.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        if (Bimp.max == Bimp.tempSelectBitmap.size()) {
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                            break;
                        } else {
                            Bimp.max = Bimp.max + 1;
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * This handler is created during construction on the main thread, so its messages are handled
     * there.
     */
    private final AdapterHandler mHandler = new AdapterHandler(this);

    private static final class AdapterHandler extends Handler {
        /**
         * A weak reference keeps messages still queued from the loading thread from holding the
         * activity in memory after it is destroyed.
         */
        WeakReference<SaveCustomTraceActivity> activityRef;

        public AdapterHandler(SaveCustomTraceActivity activity) {
            activityRef = new WeakReference<SaveCustomTraceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SaveCustomTraceActivity activity = activityRef.get();
            if (msg.what == 1) {
                activity.adapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    }


    /**
     * 提交服务器保存轨迹
     */
    @Override
    protected void onTopRightClick(View v) {
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            // 拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                // 表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // Checks run in order (name present, at most 15 chars, at least one image, route points
        // non-empty), and the first failure shows a warning and stops.
        String traceName = ed_custom_trace_name.getText().toString();
        if (StringUtils.isEmpty(traceName)) {
            ToastyUtils.toastWarnTop("请输入轨迹名称!");
            return;
        } else if (traceName.length() > 15) { // 轨迹名称
            ToastyUtils.toastWarnTop("轨迹名称最多可输入15个字符!");
            return;
        } else if (Bimp.tempSelectBitmap.size() <= 0) { // 轨迹截图
            ToastyUtils.toastWarnTop("请上传轨迹截图!");
            return;
        } else if (collections.length() == 0) {
            ToastyUtils.toastWarnTop("轨迹点为空!");
            return;
        }

        showProgress("保存中…");
        // Set before the network check; it blocks back navigation until a result handler or the
        // no-network branch clears it.
        isUploadingPicture = true;
        if (RunnerApplication.isNetworkAvailable(this)) {
            // Every route field, user credentials and app version go into one multipart request,
            // with images attached as file parts.
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("userID", userBean.getUserID());
            params.put("authonToken", userBean.getAuthonToken());
            params.put("type", type);
            params.put("traceName", traceName);
            params.put("remark", "");
            params.put("overallLength", String.valueOf(overallLength));
            params.put("originTraces", originTraces);
            params.put("collections", collections);
            params.put("version", RunnerUtils.getVersionName());

            //上传多张图片
            String fileName = "";
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                // Each image is sent under key "filename_i", and fileName lists the keys separated
                // by commas. For example, two images give "filename_0,filename_1".
                String key = "filename_" + i;
                if (!StringUtils.isEmpty(Bimp.tempSelectBitmap.get(i).imagePath)) {
                    try {
                        // The selection is resized and saved as a timestamped copy in
                        // customTraceCache, which is deleted after the request succeeds or fails.
                        Bitmap scaledBitmap = Bimp.revitionImageSize(Bimp.tempSelectBitmap.get(i).imagePath);
                        String temp = StorageManager.saveBitmap(scaledBitmap, StorageManager.getExternalCacheDir(this, "customTraceCache") + System.currentTimeMillis() + "_tmp.jpg");
                        params.put(key, new File(temp), "image/jpg");
                    } catch (Exception e) {
                        reportError("PublishTraceScreenshotActivity提交出错", e);
                        ToastyUtils.toastErrorTop(e.getLocalizedMessage());
                    }

                    if (i > 0) {
                        fileName += ",";
                    }
                    fileName += key;
                }
            }
            params.put("fileName", fileName);
            // The reply comes back with action 10028, to notifyDataChanged on success and to
            // handleErrorMessage on failure.
            httpClient.postRequest(10028,
                    AppConfig.SAVE_CUSTOM_TRACE_BY_SCREENSHOT_URL, UrlUtils.encodeRP(params), this);
        } else {
            cancelProgress();
            isUploadingPicture = false;
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    @Override
    protected void onBackClick(View v) {
        // The title bar back button follows the same path as the hardware back key, including the
        // upload block.
        onBackPressed();
    }

}
