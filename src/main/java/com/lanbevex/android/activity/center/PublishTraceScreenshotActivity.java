/*
 * Runs a form where the user enters an author name and a trace name, attaches up to three images
 * from the camera or the album, and posts them to the server as a multipart request. Selected
 * images live in the static Bimp.tempSelectBitmap list, which the grid adapter reads;
 * PublicWay.num caps it at 3 from onCreate. Popup buttons ask PermissionUtils for request codes 4
 * or 7, and the grant callback launches the camera or picker; onActivityResult appends the result
 * and onResume refreshes the grid. Submitting validates the fields, compresses each image and
 * posts request 10125, while request 10054 fetches a previous author name. Success or onDestroy
 * clears the shared selection.
 */
package com.lanbevex.android.activity.center;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.AppConfig;
import com.lanbevex.android.photo.activity.GalleryActivity;
import com.lanbevex.android.photo.util.Bimp;
import com.lanbevex.android.photo.util.FileUtils;
import com.lanbevex.android.photo.util.ImageItem;
import com.lanbevex.android.photo.util.PublicWay;
import com.lanbevex.android.utils.DocumentsUtils;
import com.lanbevex.android.utils.PermissionUtils;
import com.lanbevex.android.utils.SharedPreferencesUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements the permission-result callback so that onRequestPermissionsResult can hand results to
 * PermissionUtils, which calls mPermissionGrant on a grant.
 */
public class PublishTraceScreenshotActivity extends BaseRunnerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public final static String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Request code for the album picker; onActivityResult matches it to add a path-only image
     * item.
     */
    public static final int PHOTOZOOM = 211; // 相册/图库
    /**
     * Request code for the camera; the result branch compresses and saves the captured photo.
     */
    private static final int TAKE_PICTURE = 1; // 拍照
    private static final String TAG = "ChuangYiPaoBu-" + PublishTraceScreenshotActivity.class.getSimpleName();
    /**
     * Static and public, decoded from the add-picture icon in every onCreate.
     */
    public static Bitmap bitmap;
    private EditText ed_traceName;
    private EditText ed_authorName;
    private TextView tv_attention;
    private GridView selectTraceImageGridView;
    private GridAdapter adapter; // 自定义的适配器
    private Button btn_top_right;
    /**
     * Bottom popup offering take photo, album and cancel; shown when the grid's add cell is
     * tapped.
     */
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    // 拍照文件路径
    String takenPhotoPath;
    // 文件操作 的类型 takePhoto：拍照 album：从相册中选择
    private String externalStorageType = "takePhoto";
    // 保存临时图片Path
    ArrayList<String> savedImagePaths = new ArrayList<>();
    // 上传附件的临时目录
    private String publishTraceScreenshotPath = "";
    /**
     * Set true when a submit starts and false on success or on error; while true, back navigation
     * only shows a warning.
     */
    private boolean isUploadingPicture; // 是否正在上传图片
    /**
     * UI更新常量及定义
     */
    private static final int UI_NOTIFY_DATA_CHANGED = 5050;
    /**
     * Posted once for each step loading() takes to bring Bimp.max up to the list size.
     */
    private static final int UI_NOTIFY_CALCULATE_DATA_CHANGED = 5051;
    /**
     * The message carries the author name from request 10054 in its obj field.
     */
    private static final int UI_NOTIFY_UP_AUTHOR_NAME = 5052;

    /**
     * The layout id is set here, so it is already in place when the base class's lifecycle methods
     * run.
     */
    public PublishTraceScreenshotActivity() {
        layoutId = R.layout.publish_trace_screenshot_lay;
    }

    /**
     * Called from initView; builds the popup and the image grid and wires their listeners.
     */
    public void Init() {
        btn_top_right = findViewById(R.id.btn_top_right);
        btn_top_right.setVisibility(View.VISIBLE);
        btn_top_right.setText("提交");

        ed_traceName = contentLayout.findViewById(R.id.ed_traceName);
        ed_authorName = contentLayout.findViewById(R.id.ed_authorName);
        tv_attention = contentLayout.findViewById(R.id.tv_attention);

        pop = new PopupWindow(this);

        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

        ll_popup = view.findViewById(R.id.ll_popup);

        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable lets the focusable, outside-touchable popup close on an outside
        // touch or on back.
        pop.setBackgroundDrawable(new BitmapDrawable());

        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = view.findViewById(R.id.parent);
        Button bt1 = view.findViewById(R.id.item_popupwindows_takephoto);
        Button bt2 = view.findViewById(R.id.item_popupwindows_album);
        Button bt3 = view.findViewById(R.id.item_popupwindows_cancel);

        // Must run after ed_authorName is found above, because it writes into that field.
        loadAuthorName();

        // A tap on the popup's backdrop closes it the same way the cancel button does.
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Camera asks for code 4 first; the grant callback then chains to code 8 before the camera
        // opens.
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PermissionUtils.requestPermission(PublishTraceScreenshotActivity.this, 4, mPermissionGrant);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // The mode must be "album" before the request, because the grant callback for 7 and 8
        // branches on it.
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                externalStorageType = "album";
                PermissionUtils.requestPermission(PublishTraceScreenshotActivity.this, 7, mPermissionGrant);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Opens the instructions screen in its "publishAttention" mode.
        tv_attention.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PublishTraceScreenshotActivity.this, InstructionsActivity.class);
                intent.putExtra("type", "publishAttention");
                startActivity(intent);
            }
        });
        selectTraceImageGridView = findViewById(R.id.select_trace_image);
        selectTraceImageGridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 点击后的颜色为透明。
        adapter = new GridAdapter(this);
        adapter.update(); // 刷新数据
        selectTraceImageGridView.setAdapter(adapter);

        selectTraceImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // 点击item
                if (position == Bimp.tempSelectBitmap.size()) {

                    // The keyboard is hidden first so it doesn't cover the popup that slides in
                    // from the bottom.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    if (imm.isActive() && getCurrentFocus() != null) {
                        if (getCurrentFocus().getWindowToken() != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }

                    ll_popup.startAnimation(AnimationUtils.loadAnimation(PublishTraceScreenshotActivity.this,
                            R.anim.activity_translate_in));
                    pop.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
                } else {
                    // Any image cell opens the gallery preview, passing its index as "ID".
                    Intent intent = new Intent(PublishTraceScreenshotActivity.this,
                            GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Back is consumed on both down and up, and onBackPressed runs only on up, so one press
     * triggers it once.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 内联类：适配器
     */
    public class GridAdapter extends BaseAdapter {
        /**
         * Inflater kept from the activity context to build each grid cell.
         */
        private LayoutInflater inflater; // 视图容器
        private int selectedPosition = -1;// 选中的位置
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        public int getCount() {
            // One extra cell is shown for adding until the cap is reached; with num 3, zero images
            // give 1 cell, two give 3, three give 3.
            if (Bimp.tempSelectBitmap.size() == PublicWay.num) {
                return PublicWay.num;
            } else {
                return (Bimp.tempSelectBitmap.size() + 1);
            }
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

        /**
         * Reuses the ViewHolder stored in the recycled view's tag, so findViewById runs only when
         * a cell is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, null);
                holder = new ViewHolder();
                holder.image = convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Album picks carry only a path; getBitmap decodes the image from it. A cell whose
            // image can't be read is cleared instead of keeping the recycled view's image.
            if (position == Bimp.tempSelectBitmap.size()) {
                // The add cell always shows the unfocused add-picture icon.
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
                if (position == PublicWay.num) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                Bitmap bitmap = Bimp.tempSelectBitmap.get(position).getBitmap();
                holder.image.setImageBitmap(bitmap);
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Steps Bimp.max up one at a time until it equals the list size, posting a notify per
         * step, then posts a final one. From max 0 with size 2 that posts two of the first kind
         * and one of the second.
         */
        public void loading() {
            while (Bimp.max != Bimp.tempSelectBitmap.size()) {
                Bimp.max += 1;
                Message message = new Message();
                message.what = UI_NOTIFY_CALCULATE_DATA_CHANGED;
                uiHandler.sendMessage(message);
            }
            Message message = new Message();
            message.what = UI_NOTIFY_DATA_CHANGED;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Created as an instance field, so it binds to the looper of the thread that builds the
     * activity and adapter updates run there.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_NOTIFY_DATA_CHANGED:
                    adapter.notifyDataSetChanged();
                    break;
                case UI_NOTIFY_CALCULATE_DATA_CHANGED:
                    adapter.notifyDataSetChanged();
                    break;
                case UI_NOTIFY_UP_AUTHOR_NAME:
                    // An empty name returns early, skipping both the field update and
                    // super.handleMessage.
                    String name = msg.obj.toString();
                    if (StringUtils.isEmpty(name)) {
                        return;
                    }
                    ed_authorName.setText(name);
                    // Storing the name lets loadAuthorName fill the field from preferences next
                    // time without a request.
                    SharedPreferencesUtils.setShareValue(PublishTraceScreenshotActivity.this, "requestAuthorName", name);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public String getString(String s) {
        if (s == null) {
            return "";
        }
        int len = s.length();
        for (int i = len - 1; i > 0; i--) {
            char c = s.charAt(i);
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Caps the shared selection at three; getCount and both result branches compare against
        // this value.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
        PublicWay.num = 3;
        isUploadingPicture = false;

        // Ends in a separator so the capture branch can append a generated file name directly.
        publishTraceScreenshotPath = getParentContext().getExternalFilesDir("publishTraceScreenshot") + File.separator;
        // When DocumentsUtils.checkWritableRootPath reports true, a document-tree request is
        // started for this directory.
        if (DocumentsUtils.checkWritableRootPath(this, publishTraceScreenshotPath)) {
            showOpenDocumentTree(10063, publishTraceScreenshotPath);
        }
    }


    /**** 获取自己的权限 ****/

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        // Code 4 is the camera grant and chains to code 8; codes 7 and 8 then launch either the
        // picker or the camera according to externalStorageType.
        @Override
        public void onPermissionGranted(int requestCode) {
            Intent intent = new Intent();
            switch (requestCode) {
                case 4:
                    // Resets the mode because an earlier album tap may have left it as "album".
                    externalStorageType = "takePhoto";
                    PermissionUtils.requestPermission(PublishTraceScreenshotActivity.this, 8, mPermissionGrant);
                    break;
                case 7:
                case 8:
                    if (externalStorageType.equals("album")) {
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                        startActivityForResult(intent, PHOTOZOOM);
                    } else {
                        // The capture directory is created when missing so the camera has
                        // somewhere to write.
                        File out = new File(FileUtils.SDPATH);
                        if (!out.exists()) {
                            out.mkdirs();
                        }
                        // A millisecond timestamp names each capture, so repeated shots get
                        // distinct files.
                        takenPhotoPath = FileUtils.SDPATH + System.currentTimeMillis() + ".jpg";
                        // Kept in FileUtils because the result branch reads the path back from
                        // there, not from this field.
                        FileUtils.setTakenPhone_path(PublishTraceScreenshotActivity.this, takenPhotoPath); // 放到缓存中
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可以用，可用进行存储
                        Uri photoUri = FileUtils.fromFile(PublishTraceScreenshotActivity.this, takenPhotoPath);
                        // When no URI can be built the camera isn't launched, and nothing is
                        // added.
                        if (photoUri != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(intent, TAKE_PICTURE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Leaving mid-upload is refused so the request's cleanup in notifyDataChanged or
        // handleErrorMessage still runs here.
        if (isUploadingPicture) {
            ToastyUtils.toastWarnTop("正在上传图片…");
            return;
        }
        // Every still-running activity in PublicWay.activityList is finished before this one.
        for (int i = 0; i < PublicWay.activityList.size(); i++) {
            if (PublicWay.activityList.get(i) != null && !PublicWay.activityList.get(i).isFinishing()) {
                PublicWay.activityList.get(i).finish();
            }
        }
        finish();
    }

    /**
     * Hands results to PermissionUtils, which calls mPermissionGrant when access is granted.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The selection list and Bimp.max are static, so they are reset here or the next launch
        // would start with these images.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
    }

    /**
     * Finishes the PublicWay activities and this one on back, and reports every key as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (int i = 0; i < PublicWay.activityList.size(); i++) {
                if (null != PublicWay.activityList.get(i) && !PublicWay.activityList.get(i).isFinishing()) {
                    PublicWay.activityList.get(i).finish();
                }
            }
            finish();
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        // Runs on every resume so images added in onActivityResult, which runs first, or removed
        // in the gallery preview show up in the grid.
        adapter.update();
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is ignored for every request code.
        if (resultCode == RESULT_OK) { // 已选择了文件
            switch (requestCode) {
                case TAKE_PICTURE: // 拍照
                    // A capture beyond the cap is dropped, and the raw photo file is then left
                    // where it is.
                    if (Bimp.tempSelectBitmap.size() < PublicWay.num) {
                        Bitmap bm = null;
                        try {
                            // A failure here leaves bm null and execution continues to the save
                            // step.
                            bm = Bimp.revitionImageSize(FileUtils.getTakenPhone_path(this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String savedPath = "";
                        try {
                            // The compressed copy is saved into the screenshot directory; on
                            // failure an alert is shown and nothing is added.
                            savedPath = FileUtils.saveBitmap(bm, publishTraceScreenshotPath + System.currentTimeMillis() + "_calculate.jpg");
                        } catch (Exception ex) {
                            showAlert("保存Bitmap出错，没有权限");
                            return;
                        }

                        ImageItem item = new ImageItem();
                        item.setBitmap(bm);
                        item.setImagePath(savedPath);
                        // Capture items carry both a bitmap and a saved path; the path is what the
                        // submit loop compresses and uploads.
                        Bimp.tempSelectBitmap.add(item);

                        if (bm != null && !bm.isRecycled()) {
                            bm.isRecycled();
                        }
                        // The raw camera file is deleted once the compressed copy exists.
                        File file = new File(FileUtils.getTakenPhone_path(this));
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    break;
                // A document-tree result stores the chosen tree URI against the screenshot
                // directory.
                case 8000:
                    if (data != null && data.getData() != null) {
                        Uri treeUri = data.getData();
                        DocumentsUtils.saveTreeUri(this, publishTraceScreenshotPath, treeUri);
                    }
                    break;
                case PHOTOZOOM:
                    // A picker result with no data returns without adding anything.
                    if (data == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    String path = uri.getPath();
                    // A URI that is not a file URI is treated as a content entry rather than a
                    // file path. The real path is then read from the DATA column.
                    if (!"file".equals(uri.getScheme())) {
                        // 某些手机拿到的 Uri 不是直接的文件路径需要特殊处理
                        uri = Uri.parse(data.getDataString());
                        // Queries the media provider's DATA column for the picked image and reads
                        // the first row as its file path.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        path = cursor.getString(columnIndex);
                    }

                    // Album items store only the path; the adapter decodes a bitmap from it when
                    // it draws the cell.
                    if (uri != null && Bimp.tempSelectBitmap.size() < PublicWay.num) {
                        ImageItem item = new ImageItem();
                        item.setImagePath(path);
                        Bimp.tempSelectBitmap.add(item);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /***
     * 使用照相机拍照获取图片
     */
    public void photo() {
        // Starts the camera without an output URI, unlike the permission path, which passes
        // EXTRA_OUTPUT.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("申请发布轨迹");
        Init();
    }

    @Override
    protected void onTopRightClick(View view) {
        // Without a network connection the form is left untouched and nothing is sent.
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有联网，请稍后再试");
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        String authorName = ed_authorName.getText().toString();
        String traceName = ed_traceName.getText().toString();
        // Checks run in order and stop at the first failure; the author limit is 6 UTF-16 units,
        // so "张三" (2) passes and a 7-letter name fails.
        if (StringUtils.isEmpty(authorName)) {
            ToastyUtils.toastWarnTop("请输入原创者名称!");
            return;
        } else if (authorName.length() > 6) {
            ToastyUtils.toastWarnTop("原创者名称最多可输入6个字符!");
            return;
        } else if (StringUtils.isEmpty(traceName)) {
            ToastyUtils.toastWarnTop("请输入轨迹名称!");
            return;
        } else if (traceName.length() > 255) {
            ToastyUtils.toastWarnTop("轨迹名称最多可输入255个字符!");
            return;
        } else if (Bimp.tempSelectBitmap.size() <= 0) {
            ToastyUtils.toastWarnTop("请上传轨迹图片!");
            return;
        }

        showProgress("正在提交…");
        // Set before the request so back is blocked until a success or error callback clears it.
        isUploadingPicture = true;

        RequestParams params = UrlUtils.putSaveParam(null);
        params.put("userID", userBean.getUserID());
        params.put("authonToken", userBean.getAuthonToken());
        params.put("authorName", ed_authorName.getText().toString());
        params.put("traceName", ed_traceName.getText().toString());

        String fileNames = "";
        String filePath;
        String fileName;
        File file = null;
        // Each image gets the part name "filename_" plus its index, and items with an empty path
        // are skipped; three items give "filename_0,filename_1,filename_2".
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {

            fileName = "filename_" + i;

            if (StringUtils.isEmpty(Bimp.tempSelectBitmap.get(i).imagePath)) {
                continue;
            }

            try {
                // 压缩图片后保存为临时文件
                filePath = FileUtils.saveBitmap(Bimp.revitionImageSize(Bimp.tempSelectBitmap.get(i).imagePath), System.currentTimeMillis() + "_tmp");
                savedImagePaths.add(filePath);
                file = new File(filePath);
                params.put(fileName, file, "image/jpg");
            } catch (Exception ep) {
                reportError("PublishTraceScreenshotActivity提交出错", ep);
            }

            if (i > 0) {
                fileNames += ",";
            }
            fileNames += fileName;
        }

        // The comma-joined part names tell the server which multipart fields hold images.
        params.put("fileName", fileNames);

        // Request id 10125 routes the reply to notifyDataChanged or handleErrorMessage.
        httpClient.postRequest(10125,
                AppConfig.PUBLISH_TRACE_BY_SCREENSHOT_URL, UrlUtils.encodeRP(params), this);
    }

    /**
     * 10125 is the upload reply and 10054 is the latest-author-name lookup started by
     * loadAuthorName.
     */
    @Override
    public void notifyDataChanged(int tid, JSONObject json) {
        super.notifyDataChanged(tid, json);

        switch (tid) {
            case 10125:

                savedImagePaths.clear();
                Bimp.tempSelectBitmap.clear();
                Bimp.max = 0;
                // Result code 10126 signals the caller that a trace was submitted before this
                // screen finishes.
                setResult(10126);
                isUploadingPicture = false;
                String lastName = SharedPreferencesUtils.getShareValue(this, "requestAuthorName");
                // The author name is stored only when it is missing from preferences or differs
                // from what was sent.
                if (StringUtils.isEmpty(lastName) || !lastName.equals(ed_authorName.getText().toString())) {
                    // 记录最新姓名到sharedPreferences
                    SharedPreferencesUtils.setShareValue(this, "requestAuthorName", ed_authorName.getText().toString());
                }
                finish();
                break;

            case 10054:

                JSONObject responseJO = null;
                responseJO = json.optJSONObject("result");
                // Reads the name from result.data; an empty name returns without changing the
                // field.
                String name = responseJO.optString("data");
                if (StringUtils.isEmpty(name)) {
                    return;
                }
                Message message = new Message();
                message.obj = name;
                message.what = UI_NOTIFY_UP_AUTHOR_NAME;
                // The name reaches the field through uiHandler, which also stores it in
                // preferences.
                uiHandler.sendMessage(message); // 发送message信息
                break;
        }
    }

    @Override
    public int handleErrorMessage(int tid, Object rspObj) {

        // The progress dialog is closed for every failed request, including the silent author-name
        // lookup.
        cancelProgress();
        // A failed name lookup returns 1 without a message, so only the upload shows errors.
        if (tid == 10054) {
            // 查询历史姓名的时候不弹出提示框，不影响主要交互
            return 1;
        }

        // Re-enables back navigation and drops the temporary paths so the user can retry.
        isUploadingPicture = false;
        savedImagePaths.clear();

        // Message priority: result.errorMsg when result has errorCode, else a top-level msg, else
        // result.errorMsg. An empty message falls through to the base handler.
        if (null != rspObj) {
            JSONObject responseJO = null;
            JSONObject dataJO = null;
            responseJO = (JSONObject) rspObj;
            dataJO = responseJO.optJSONObject("result");
            if (dataJO == null) {
                dataJO = new JSONObject();
            }
            if (dataJO.has("errorCode")) {
                String msg = dataJO.optString("errorMsg");
                if (!TextUtils.isEmpty(msg)) {
                    ToastyUtils.toastErrorTop(msg);
                    return 1;
                }
            } else if (responseJO.has("msg")) {
                String msg = responseJO.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    ToastyUtils.toastErrorTop(msg);
                    return 1;
                }
            } else if (dataJO.has("errorMsg")) {
                String msg = dataJO.optString("errorMsg");
                if (!TextUtils.isEmpty(msg)) {
                    ToastyUtils.toastErrorTop(msg);
                    return 1;
                }
            }
        }
        return super.handleErrorMessage(tid, rspObj);
    }

    // 从缓存中加载历史原创者名称
    protected void loadAuthorName() {
        // Preferences take precedence; a stored name fills the field and no request is made.
        String lastName = SharedPreferencesUtils.getShareValue(this, "requestAuthorName");
        if (!StringUtils.isEmpty(lastName)) {
            ed_authorName.setText(lastName);
            return;
        }
        // Otherwise the display name is shown at once, and a server reply with a name may still
        // replace it.
        lastName = userBean.getDisplayName();
        if (!StringUtils.isEmpty(lastName)) {
            ed_authorName.setText(lastName);
        }
        if (!RunnerApplication.isNetworkAvailable(this)) {
            return;
        }
        // 从服务端加载历史原创者名称
        RequestParams params = UrlUtils.putSaveParam(null);
        // Request 10054 is sent without user fields; its reply or error comes back through
        // notifyDataChanged or handleErrorMessage.
        String selectLatestAuthorName_url = UrlUtils.formatUrl("user", "getLatestPublishScreenshotAuthorName");
        //访问WEB
        httpClient.postRequest(10054, selectLatestAuthorName_url, UrlUtils.encodeRP(params), this);
    }
}
