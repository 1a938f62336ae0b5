/*
 * Runs the screen for applying to publish a playground running shape. The user enters a nickname
 * and a shape name and picks up to three photos from the camera or the album, then confirms a fee
 * of 20 per photo. On confirming, the form and resized photos are posted to the server, and the
 * returned data starts a WeChat payment. A payment-success broadcast then clears the selection and
 * finishes with result 10137. Selected photos live in the static Bimp.tempSelectBitmap list, with
 * Bimp.max tracking it; both are reset on success and in onDestroy. The grid adapter, the
 * permission callback and the result handler all read that list.
 */
package com.lanbevex.android.activity.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.ViewGroup.LayoutParams;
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.AppConfig;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.photo.activity.GalleryActivity;
import com.lanbevex.android.photo.util.Bimp;
import com.lanbevex.android.photo.util.FileUtils;
import com.lanbevex.android.photo.util.ImageItem;
import com.lanbevex.android.photo.util.PublicWay;
import com.lanbevex.android.utils.DocumentsUtils;
import com.lanbevex.android.utils.IPUtils;
import com.lanbevex.android.utils.PermissionUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.SharedPreferencesUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.lanbevex.android.wxapi.WechatShareManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class PublishPlaygroundActivity extends BaseRunnerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "ChuangYiPaoBu-" + PublishPlaygroundActivity.class.getSimpleName();

    private GridView selectPlaygroundImageGridView;
    private Button btn_top_right;
    private EditText ed_playground_traceName;
    private EditText ed_playground_authorName;
    private LinearLayout ll_popup;
    /**
     * Add-picture placeholder image, decoded again in onCreate. It is static, so it is shared by
     * every instance of this activity.
     */
    public static Bitmap bitmap;
    private PopupWindow pop = null;
    private GridAdapter adapter;

    /**
     * The two request codes, 1 for the camera and 211 for the album, tell the two picture results
     * apart in onActivityResult.
     */
    private static final int TAKE_PICTURE = 0x000001;
    public static final int PHOTOZOOM = 211;
    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Picks camera or album once a permission is granted. The album button sets "album", and a
     * grant for code 4 sets "takePhoto".
     */
    private String externalStorageType = "takePhoto";

    private WechatShareManager mShareManager;

    /**
     * Set true when the upload request starts, and cleared on the 10136 response or in
     * handleErrorMessage. While it is true, onBackPressed refuses to leave.
     */
    private boolean isUploadingPicture; // 是否正在上传图片
    /**
     * Registered anew for each upload in publishPlaygoundImages and unregistered when the
     * payment-success message 10124 is handled.
     */
    private Receiver receiver;

    /**
     * Paths of the resized copies written during upload. They are cleared after the server
     * response and again on payment success.
     */
    ArrayList<String> savedImagePaths = new ArrayList<>();
    /**
     * App-specific external directory for resized camera shots, ending in a separator so file
     * names can be appended directly.
     */
    private String publishTraceScreenshotPath = "";

    @Override
    protected void initView() {
        super.initView();
        setTitleText("申请发布场地跑图形");
        Init();
    }

    /**
     * The layout id is set in the constructor, so it is in place before any lifecycle method of
     * the base activity runs.
     */
    public PublishPlaygroundActivity() {
        layoutId = R.layout.publish_playground_lay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareManager = WechatShareManager.getInstance(this);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
        // This cap of 3 limits the grid's cell count and the camera and album add paths in
        // onActivityResult.
        PublicWay.num = 3; // 场地跑照片最多3张
        isUploadingPicture = false;

        publishTraceScreenshotPath = this.getParentContext().getExternalFilesDir("publishTraceScreenshot") + File.separator;
        // When DocumentsUtils.checkWritableRootPath returns true for the screenshot directory, a
        // document-tree picker is opened for it with request code 10063.
        if (DocumentsUtils.checkWritableRootPath(this, publishTraceScreenshotPath)) {
            showOpenDocumentTree(10063, publishTraceScreenshotPath);
        }
    }

    public void Init() {
        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        btn_top_right.setVisibility(View.VISIBLE);
        btn_top_right.setText("提交");
        ed_playground_traceName = (EditText) findViewById(R.id.ed_playground_traceName);
        ed_playground_authorName = (EditText) findViewById(R.id.ed_playground_authorName);
        // This is only a first value; loadAuthorName below can replace it with a cached or
        // server-supplied nickname.
        ed_playground_authorName.setText(userBean.getDisplayName());

        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable, together with the focusable and outside-touchable flags, lets a
        // touch outside the popup dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_takephoto);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_album);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

        // 读取上一次提交使用过的作者昵称，如果没有使用用户注册时候的显示名称
        loadAuthorName();

        // Tapping the popup's root area closes it. Clearing the animation stops any slide-in that
        // is still running.
        parent.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // The camera button asks only for permission group 4. The grant callback then chains a
        // request for group 8, and only the grant of 8 launches the camera.
        bt1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //android6.0以上版本危险权限需要弹出让用户选择
                PermissionUtils.requestPermission(PublishPlaygroundActivity.this, 4, mPermissionGrant);

                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The type is set before the request, so the grant callback for code 7 opens the
                // album picker rather than the camera.
                externalStorageType = "album";
                //android6.0以上版本危险权限需要弹出让用户选择
                PermissionUtils.requestPermission(PublishPlaygroundActivity.this, 7, mPermissionGrant);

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
        selectPlaygroundImageGridView = (GridView) findViewById(R.id.select_playground_image);
        selectPlaygroundImageGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        // update() posts refresh messages to the handler. They run later on the main thread, after
        // setAdapter below, so the notifications reach an attached adapter.
        adapter.update();
        selectPlaygroundImageGridView.setAdapter(adapter);
        selectPlaygroundImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell whose index equals the list size is the add cell. For example, with two
                // photos, positions 0 and 1 are images and 2 opens the popup. With three photos,
                // getCount is 3, so no add cell exists.
                if (position == Bimp.tempSelectBitmap.size()) {
                    // The soft keyboard is hidden first, so the popup sliding in from the bottom
                    // is not covered by it.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    boolean isOpen = imm.isActive();
                    if (isOpen) {
                        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }

                    ll_popup.startAnimation(AnimationUtils.loadAnimation(PublishPlaygroundActivity.this, R.anim.activity_translate_in));
                    pop.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
                } else {
                    // Tapping an existing photo opens GalleryActivity with a "position" of "1" and
                    // the tapped index as "ID".
                    Intent intent = new Intent(PublishPlaygroundActivity.this, GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 权限申请结果回调
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            Intent intent = new Intent();
            switch (requestCode) {
                case 4:
                    // Code 4 records the camera choice and asks for code 8. The camera starts only
                    // after that second grant, which lands in the shared 7/8 branch.
                    externalStorageType = "takePhoto";
                    //android6.0以上版本危险权限需要弹出让用户选择
                    PermissionUtils.requestPermission(PublishPlaygroundActivity.this, 8, mPermissionGrant);
                    break;
                case 7:
                case 8:
                    if (externalStorageType.equals("album")) {
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, PHOTOZOOM);
                    } else {
                        // The capture directory is created on demand, so the camera has somewhere
                        // to write the full-size shot.
                        File file = new File(FileUtils.SDPATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The file is named by the current millisecond time, for example SDPATH +
                        // "1712345678901.jpg", so successive shots do not overwrite each other.
                        takenPhotoPath = FileUtils.SDPATH + System.currentTimeMillis() + ".jpg";
                        // The path is also stored through FileUtils, because onActivityResult
                        // reads it back with getTakenPhone_path rather than from the
                        // takenPhotoPath field.
                        FileUtils.setTakenPhone_path(PublishPlaygroundActivity.this, takenPhotoPath);
                        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri uri = FileUtils.fromFile(PublishPlaygroundActivity.this, takenPhotoPath);
                        // If no URI can be made for the path, the camera is not launched and the
                        // tap has no further effect.
                        if (uri != null) {
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            startActivityForResult(intent1, TAKE_PICTURE);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Grid cells mirror the static Bimp.tempSelectBitmap list, plus one trailing add cell while
     * the list is below PublicWay.num.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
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

        /**
         * Adds one cell for the add button until the list is full. For example, 0 photos give 1
         * cell, 2 give 3, and 3 give 3.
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

        /**
         * Rows are recycled through a ViewHolder stored in the view tag, so findViewById runs only
         * when a cell is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The add cell gets a freshly decoded placeholder icon; all other cells show the
            // photo's bitmap.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
                if (position == PublicWay.num) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                Bitmap bmp = Bimp.tempSelectBitmap.get(position).getBitmap();
                holder.image.setImageBitmap(bmp);
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Raises Bimp.max one step at a time until it equals the list size. Each step posts 5051
         * and the end posts 5050, and both make the handler call notifyDataSetChanged. For
         * example, max 0 with 2 photos posts 5051, 5051, 5050. The loop stops only on equality, so
         * Bimp.max must not exceed the list size; every place that clears the list also resets it
         * to 0.
         */
        public void loading() {
            while (true) {
                if (Bimp.max == Bimp.tempSelectBitmap.size()) {
                    Message message = new Message();
                    message.what = 5050;
                    handler.sendMessage(message);
                    break;
                } else {
                    Bimp.max += 1;
                    Message message = new Message();
                    message.what = 5051;
                    handler.sendMessage(message);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled or failed results are ignored entirely, so the selection stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
                case TAKE_PICTURE:
                    // A shot taken after the list is full is dropped, and its full-size file is
                    // also left in place.
                    if (Bimp.tempSelectBitmap.size() < PublicWay.num) {
                        Bitmap bitmap = null;
                        try {
                            // The stored capture path is resized here. On failure an alert is
                            // shown and the method returns, with nothing added to the list.
                            bitmap = Bimp.revitionImageSize(FileUtils.getTakenPhone_path(this));
                        } catch (Exception ex) {
                            showAlert("revitionImageSize出错，没有权限");
                            return;
                        }

                        String newBitmapPath;
                        try {
                            // The resized image is saved in publishTraceScreenshotPath under a
                            // timestamp plus "_calculate.jpg". The upload later re-reads it
                            // through imagePath.
                            newBitmapPath = FileUtils.saveBitmap(bitmap, (publishTraceScreenshotPath + System.currentTimeMillis() + "_calculate.jpg"));
                        } catch (Exception ex) {
                            showAlert("保存Bitmap出错，没有权限");
                            return;
                        }
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setBitmap(bitmap);
                        takePhoto.setImagePath(newBitmapPath);
                        Bimp.tempSelectBitmap.add(takePhoto);

                        if ((bitmap != null) && (!bitmap.isRecycled())) {
                            if (!bitmap.isRecycled()) {
                            }
                        }
                        // The full-size capture is deleted once its resized copy is saved, so only
                        // the smaller file remains.
                        File takenFile = new File(FileUtils.getTakenPhone_path(this));
                        if (takenFile.exists()) {
                            takenFile.delete();
                        }
                    }
                    break;
                // The grid is not notified here. Android calls onResume after onActivityResult on
                // return, and onResume's adapter.update refreshes the cells.
                case PHOTOZOOM:
                    if (data == null) {
                        return;
                    }

                    uri = data.getData();
                    String imgPath = uri.getPath();
                    // A URI that is not a file URI is taken as a content entry rather than a file
                    // path. The real file path is then read from the DATA column.
                    if (!"file".equals(uri.getScheme())) {
                        uri = Uri.parse(data.getDataString());
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                        // 获得图片路径所在列的索引值
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        //将光标移至开头 ，这个很重要，不小心很容易引起越界
                        cursor.moveToFirst();
                        //最后根据索引值获取图片路径
                        imgPath = cursor.getString(column_index);
                    }

                    if (uri != null) {
                        if (Bimp.tempSelectBitmap.size() < PublicWay.num) {
                            // Album picks carry only a path and no bitmap. getView shows what
                            // getBitmap decodes from that path, or an empty cell if it can't.
                            ImageItem takePhoto = new ImageItem();
                            takePhoto.setImagePath(imgPath);
                            Bimp.tempSelectBitmap.add(takePhoto);
                        }
                    }
                    break;
                // Result of a document-tree picker. The granted tree URI is stored against the
                // screenshot directory through DocumentsUtils.saveTreeUri.
                case 8000:
                    if (data != null) {
                        uri = data.getData();
                        if (uri != null) {
                            DocumentsUtils.saveTreeUri(this, publishTraceScreenshotPath, uri);
                        }
                    }
                    break;
            }
        }
    }

    public String getString(String s) {
        String path = null;
        if (s == null) return "";
        for (int i = s.length() - 1; i > 0; i--) {
            s.charAt(i);
        }
        return path;
    }

    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Refreshing before super picks up photos added in onActivityResult or removed in
        // GalleryActivity.
        adapter.update();
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    /**
     * Returns true for every key code, so the framework treats every key reaching this method as
     * handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int i = 0;
            while (i < PublicWay.activityList.size()) {
                if (PublicWay.activityList.get(i) != null && !PublicWay.activityList.get(i).isFinishing()) {
                    PublicWay.activityList.get(i).finish();
                }
                i++;
            }
            finish();
        }
        return true;
    }

    @Override
    protected void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while the upload request is in flight; isUploadingPicture is cleared
        // by the response or by an error.
        if (isUploadingPicture) {
            ToastyUtils.toastNormalTop("正在上传图片...");
            return;
        }

        // Every unfinished activity in the shared PublicWay.activityList is finished before this
        // one. The selection list itself is cleared later in onDestroy.
        int i = 0;
        while (i < PublicWay.activityList.size()) {
            if (PublicWay.activityList.get(i) != null && !PublicWay.activityList.get(i).isFinishing()) {
                PublicWay.activityList.get(i).finish();
            }
            i++;
        }
        finish();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both key down and key up, but only the up event calls onBackPressed,
        // so one press runs it once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5050:
                    adapter.notifyDataSetChanged();
                    break;
                case 5051:
                    adapter.notifyDataSetChanged();
                    break;
                case 10124:
                    // On payment success, the receiver is unregistered and the shared selection
                    // and Bimp.max are reset. The screen then finishes with result 10137 for its
                    // caller.
                    savedImagePaths.clear();
                    if (receiver != null) { // 注销微信支付成功的监听器
                        unregisterReceiver(receiver);
                    }

                    Bimp.tempSelectBitmap.clear();
                    Bimp.max = 0;
                    setResult(10137);
                    finish();
                    break;
                case 10135:
                    publishPlaygoundImages();
                    break;
                case 5052:
                    String latestAuthorDisplayName = msg.obj.toString();
                    if (StringUtils.isEmpty(latestAuthorDisplayName)) {
                        return;
                    }

                    ed_playground_authorName.setText(latestAuthorDisplayName);
                    // The nickname is cached so the next loadAuthorName uses it without asking the
                    // server.
                    SharedPreferencesUtils.setShareValue(PublishPlaygroundActivity.this, "requestAuthorName", latestAuthorDisplayName);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onTopRightClick(View v) {
        // Checks run in this order: network, nickname of 1 to 15 characters, shape name of 1 to
        // 255 characters, then at least one photo. The first failure shows a toast and stops.
        if (!RunnerApplication.isNetworkAvailable(PublishPlaygroundActivity.this)) {
            ToastyUtils.toastWarnTop("没有联网，请稍后再试");
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        String authorName = ed_playground_authorName.getText().toString();
        String traceName = ed_playground_traceName.getText().toString();
        if (StringUtils.isEmpty(authorName)) {
            ToastyUtils.toastWarnTop("请输入您的昵称!");
            return;
        } else if (authorName.length() > 15) {
            ToastyUtils.toastWarnTop("昵称最多可输入15个字符!");
            return;
        }

        if (StringUtils.isEmpty(traceName)) {
            ToastyUtils.toastWarnTop("请输入图形名称!");
            return;
        } else if (traceName.length() > 255) {
            ToastyUtils.toastWarnTop("图形名称最多可输入255个字符!");
            return;
        }

        if (Bimp.tempSelectBitmap.size() <= 0) {
            ToastyUtils.toastWarnTop("请上传场地跑图片!");
            return;
        }

        showProgress("正在处理…");
        // The fee is 20 per photo, so 3 photos show "微信支付 60元". Both dialog buttons cancel the
        // progress shown just before.
        showConfirmWithTitle("设计费用", "微信支付 " + (Bimp.tempSelectBitmap.size() * 20) + "元", new DialogContext.OnDialogClickListener() {

            @Override
            public void onDialogSureClick() {
                cancelProgress();
                // 微信支付
                if (!RunnerUtils.isWebchatAvaliable()) {
                    ToastyUtils.toastWarnTop("请先安装微信");
                    return;
                }
                Message msg = Message.obtain();
                msg.what = 10135;
                handler.sendMessage(msg);
            }

            @Override
            public void onDialogCancelClick() {
                cancelProgress();
            }
        }, "立即支付", "残忍拒绝");
    }

    /**
     * 提交到服务器
     */
    private void publishPlaygoundImages() {
        if (RunnerApplication.isNetworkAvailable(PublishPlaygroundActivity.this)) {
            isUploadingPicture = true;

            // 初始化监听广播
            IntentFilter filter = new IntentFilter();
            // The receiver is registered before the request is sent, so the payment-success
            // broadcast is caught. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            filter.addAction("com.lanbevex.android.activity.main.FragmentGallery");
            receiver = new Receiver();
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

            // The fee in yuan is 20 times the photo count; the fee put into the request is 100
            // times that. For example, 3 photos give 60, sent as 6000.
            long hiFee = Bimp.tempSelectBitmap.size() * 20;

            RequestParams publishRP = UrlUtils.putSaveParam(null);

            publishRP.put("paymentType", "PublishPlayground");
            publishRP.put("paymentChannel", "WeiXin");
            // fee 以分为单位
            publishRP.put("fee", hiFee * 100);
            publishRP.put("tradeType", "APP");
            publishRP.put("remark", "场地跑发布费");
            publishRP.put("spbillCreateIp", IPUtils.getIPAddress(getApplicationContext()));
            publishRP.put("userID", userBean.getUserID());
            publishRP.put("authonToken", userBean.getAuthonToken());
            publishRP.put("authorName", ed_playground_authorName.getText().toString());
            publishRP.put("traceName", ed_playground_traceName.getText().toString());
            String fileNames = "";
            // Each photo with a path is resized, saved under a millisecond timestamp plus "_tmp",
            // and attached as "filename_<index>". The names are joined with commas, so three
            // photos give "filename_0,filename_1,filename_2".
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                String picName = "filename_" + i;

                if (!StringUtils.isEmpty(Bimp.tempSelectBitmap.get(i).imagePath)) {
                    try {
                        String newPath = FileUtils.saveBitmap(Bimp.revitionImageSize(Bimp.tempSelectBitmap.get(i).imagePath), System.currentTimeMillis() + "_tmp");
                        savedImagePaths.add(newPath);
                        publishRP.put(picName, new File(newPath), "image/jpg");// 文件形式
                    } catch (Exception e) {
                        // A failed resize or save is reported and skipped. The loop then
                        // continues, and the name is still appended to fileNames.
                        reportError("PublishTraceScreenshotActivity提交出错", e);
                    }

                    if (i > 0) {
                        fileNames += ",";
                    }
                    fileNames += picName;
                }
            }
            publishRP.put("fileName", fileNames);

            final String url = AppConfig.PUBLISH_PLAYGROUND_TRACE_URL;
            // Request code 10136 routes the response to notifyDataChanged, where the payment is
            // started.
            httpClient.postRequest(10136, url, UrlUtils.encodeRP(publishRP), this);
        } else {
            cancelProgress();
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    @Override
    public void notifyDataChanged(int requestCode, JSONObject jsonBody) {
        JSONObject result = jsonBody.optJSONObject("result");
        switch (requestCode) {
            case 10136:
                isUploadingPicture = false;
                savedImagePaths.clear();
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    // 发起微信支付，支付成功后通过广播通知
                    mShareManager.paymentByWechatWithExData(data, "PublishPlayground");
                }
                break;
            case 10054:
                String latestPlaygroundAuthorName = jsonBody.optJSONObject("result").optString("data");
                if (!StringUtils.isEmpty(latestPlaygroundAuthorName)) {
                    Message msg = new Message();
                    msg.obj = latestPlaygroundAuthorName;
                    msg.what = 5052;
                    handler.sendMessage(msg);
                }
                break;
        }
        super.notifyDataChanged(requestCode, jsonBody);
    }

    /**
     * Listens only for the action registered in publishPlaygoundImages. The "method" extra decides
     * whether the broadcast reports a successful WeChat payment.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.lanbevex.android.activity.main.FragmentGallery".equals(intent.getAction())) {
                    String wechatMethodName = intent.getStringExtra("method");
                    if (wechatMethodName.equals("service_method_weixin_payment_success")) { // 微信支付成功的广播
                        handler.sendEmptyMessage(10124);
                    }
                }
            } catch (Exception ex) {
                // Any exception, such as a missing "method" extra, is turned into a handler
                // message with code 8007 carrying its text.
                Message msg = Message.obtain();
                msg.what = 8007;
                msg.obj = "支付成功广播出错了。" + ex.getMessage();
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Fills the nickname field in priority order. A nickname cached after an earlier success wins
     * and returns at once. Otherwise the display name is shown, and when online the server's
     * latest nickname is requested as 10054; it later replaces the field and is cached via 5052.
     */
    protected void loadAuthorName() {
        // 读取上一次编辑成功之后缓存的名称，如果有将会显示该名称
        String requestPlaygroundAuthorName = SharedPreferencesUtils.getShareValue(PublishPlaygroundActivity.this, "requestAuthorName");
        if (!StringUtils.isEmpty(requestPlaygroundAuthorName)) {
            ed_playground_authorName.setText(requestPlaygroundAuthorName);
            return;
        }

        // 如果存在，显示用户的显示名称
        String displayName = userBean.getDisplayName();
        if (!StringUtils.isEmpty(displayName)) {
            ed_playground_authorName.setText(displayName);
        }

        if (!RunnerApplication.isNetworkAvailable(PublishPlaygroundActivity.this)) {
            return;
        }

        // 从服务端请求最近一次使用过的作者昵称
        RequestParams rp = UrlUtils.putSaveParam(null);
        final String url = UrlUtils.formatUrl("user", "getLatestPublishScreenshotAuthorName");
        httpClient.postRequest(10054, url, UrlUtils.encodeRP(rp), this);
    }

    @Override
    public int handleErrorMessage(int pServerCode, Object pErrorMsg) {
        cancelProgress();
        isUploadingPicture = false;

        if (null != pErrorMsg) { // 如果服务器返回了错误代码，将在此处理。
            JSONObject jo;
            JSONObject result;

            jo = (JSONObject) pErrorMsg;
            result = jo.optJSONObject("result");

            if (result != null && result.has("errorCode")) {
                String errMsg = result.optString("errorMsg");
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastyUtils.toastErrorTop(errMsg);
                    return 1;
                }
            } else if (jo.has("msg")) {
                String errMsg = jo.optString("msg");
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastyUtils.toastErrorTop(errMsg);
                    return 1;
                }
            } else if (result != null && result.has("errorMsg")) {
                String errMsg = result.optString("errorMsg");
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastyUtils.toastErrorTop(errMsg);
                    return 1;
                }
            }
        }

        return super.handleErrorMessage(pServerCode, pErrorMsg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The same mPermissionGrant passed to requestPermission goes in here, so dialog grants
        // reach the 4/7/8 flow.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the newest intent rather than the one that
        // started the activity.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static selection and Bimp.max are reset, so the next screen starts empty and
        // loading's equality stop still holds.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
    }

    /**
     * Full-size capture path set when the camera is launched. onActivityResult reads it through
     * FileUtils instead.
     */
    String takenPhotoPath;

}
