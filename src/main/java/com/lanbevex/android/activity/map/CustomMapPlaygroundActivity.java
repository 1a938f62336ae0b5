/*
 * Lets the user draw a running route on an AMap map with a finger, and saves it as a PNG plus
 * per-stroke coordinate strings. Drawing works only while startDrawStatus is 1, which also locks
 * map gestures. onTouch builds each stroke into latlngList and polylineList, and commits both to
 * the parallel lists tracesArray and polylineListArr; undo pops both lists and lowers distance. A
 * playground photo can be imported from the camera or the gallery, cropped and shown over the map.
 * The shared field externalStorageType decides what the storage-permission callback does: open the
 * gallery, start the camera, or (when empty, after onMapScreenShot) compose and save the
 * screenshot image and open SaveCustomTraceActivity.
 */
package com.lanbevex.android.activity.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.center.InstructionsActivity;
import com.lanbevex.android.activity.center.SaveCustomTraceActivity;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalCustomTraceFile;
import com.lanbevex.android.photo.BitmapTools;
import com.lanbevex.android.photo.Crop;
import com.lanbevex.android.photo.IMain;
import com.lanbevex.android.photo.util.FileUtils;
import com.lanbevex.android.utils.CustomClickListener;
import com.lanbevex.android.utils.DocumentsUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.PermissionUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StorageManager;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;

/*
 * 画自定义场地跑路径，并用 手机拍照 或 相册 导入场地图片。
 */
@SuppressWarnings("deprecation")
public class CustomMapPlaygroundActivity extends BaseRunnerActivity
        implements LocationSource, AMapLocationListener, AMap.OnCameraChangeListener, AMap.OnMapScreenShotListener,
        AMap.OnMapTouchListener, AMap.OnMapLoadedListener, ActivityCompat.OnRequestPermissionsResultCallback, IMain {
    private final static String TAG = "ChuangYiPaoBu-" + CustomMapPlaygroundActivity.class.getSimpleName();
    private AMap aMap;
    private MapView mapView;

    /**
     * Stored by activate only while null and cleared by deactivate; onLocationChanged forwards a
     * fix to the map's location layer only while this is set.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Created lazily in activate and destroyed and nulled in deactivate, which onPause calls, so a
     * later activate builds a fresh client.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    private ImageButton imgB_cur_location, imgB_revertPoint, imgB_rotateTrace, imgB_zoomMinus, imgB_zoomPlus,
            imgB_startDrawCustomPlayground;
    private TextView tv_customTrace_distance;
    private Button btn_top_right, btn_import_image;
    private ImageView imgV_run_logo, imgV_custom_playground_pic_import;

    /**
     * Moved by the zoom buttons in 0.5 steps between 3 and 19, and overwritten by
     * onCameraChangeFinish after gestures. Each step therefore starts from the latest gesture
     * zoom: a pinch to 17.2 followed by a plus tap gives 17.7.
     */
    private float zoomLevel = 16.5f;
    /**
     * Lowered by 5 degrees on each rotate tap and reset to 0 once it reaches -360.
     */
    private float bearing = 0.0f;
    /**
     * Gates activate: true starts one single-shot fix and is then set to false. It becomes true
     * again only when the location permission (code 5) is granted, which the locate button
     * requests.
     */
    private boolean isShowLocation = true;
    /**
     * Metres summed over every accepted segment; undo subtracts a stroke's segments. It is shown
     * in kilometres with one decimal.
     */
    private float distance = 0.0f;
    /**
     * Replaced in onCreate by the user's stored width, scaled to the screen width.
     */
    private float traceLineWidth = 10;
    /**
     * Default blue; initTraceLineColor replaces it with the user's stored colour unless that
     * colour is one of three listed values.
     */
    private int currentSeekColor = Color.parseColor("#0000ff");
    /**
     * Last accepted point of the stroke being drawn; each new segment runs from here, and it moves
     * only when a segment is accepted.
     */
    private LatLng latLngPre = null;
    /**
     * Set by onMapScreenShot, read by the screenshot branch of the permission callback, and
     * recycled there after the PNG is written.
     */
    private Bitmap bitmapScreenShot;//地图截图

    private Polyline curPolyline;// 当前画的线
    /**
     * Current-stroke buffers. On ACTION_UP these list objects are stored by reference in
     * tracesArray and polylineListArr, so the next ACTION_DOWN replaces them with new lists
     * instead of clearing them, which would empty the stored stroke.
     */
    private ArrayList<LatLng> latlngList;
    private ArrayList<Polyline> polylineList;

    /**
     * Parallel to tracesArray: index i in both lists is the same stroke, and undo removes the last
     * entry of each.
     */
    private ArrayList<ArrayList<Polyline>> polylineListArr; //多笔traces
    private ArrayList<ArrayList<LatLng>> tracesArray;
    /**
     * Rebuilt from tracesArray by getTracesInfo on each save, one "lng,lat|lng,lat" string per
     * stroke.
     */
    private ArrayList<String> traces; //traces 保存到本地

    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Request code for the camera capture; the result is matched in onActivityResult.
     */
    public static final int PHOTOHRAPH = 111;// 相机
    /**
     * Request code for the gallery picker.
     */
    public static final int PHOTOZOOM = 211;// 相册
    /**
     * Static, so it is shared by all instances of this activity; set to the capture file just
     * before the camera starts and read again in onActivityResult.
     */
    private static String photoPath = "";// bitmap path
    /**
     * Selects the branch the storage-permission callback (codes 7 and 8) takes: "album",
     * "takePhoto", or empty for saving the map screenshot.
     */
    private String externalStorageType = "";
    /**
     * Built once by initTakePhoto on the first call to popTakePhotoView and reused after that.
     */
    private PopupWindow popupWindow = null;

	/*
    0 -> 普通状态
	1 -> 画图，不能移动地图
	2 -> 暂停画图，可以移动地图
	*/
    private int startDrawStatus = 0;// 画图按钮的状态

    /**
     * Only decides whether the undo icon needs changing; undo itself checks polylineListArr.
     */
    private boolean isRevertEnabled = false; //撤销按钮是否可用

    /**
     * Directory for the saved screenshots, set in onCreate; a timestamp file name is appended to
     * it with no separator added.
     */
    private String customTracePath = "";
    /**
     * Stops a second undo from starting while one is running.
     */
    boolean revertInProgress = false;

	/*
    0 -> 普通地图
    1 -> 卫星地图
    2 -> 白色蒙版背景
    */
    private int mapAndMaskBGType = 0;
    /**
     * Polygon spanning almost the whole latitude and longitude range at zIndex 99, below the
     * stroke polylines at 101, so strokes stay visible on top of it.
     */
    private Polygon mMask;

	/*
	 * 授权获取结果回调
	 */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        // Runs after PermissionUtils reports a granted request code; camera (4) chains into
        // storage (8), location (5) re-enables the location layer, and storage (7, 8) acts
        // according to externalStorageType.
        @Override
        public void onPermissionGranted(int requestCode) {
            // Used only by the gallery branch.
            Intent intent = new Intent();
            switch (requestCode) {
                case 4: // 相机
                    // Setting "takePhoto" before requesting storage code 8 makes the next callback
                    // start the camera, so both permissions are granted before it opens.
                    externalStorageType = "takePhoto";
                    PermissionUtils.requestPermission(CustomMapPlaygroundActivity.this, 8, mPermissionGrant);
                    break;
                case 5: // 定位
                    // Re-arming isShowLocation lets the next activate call run one fresh
                    // single-shot fix.
                    isShowLocation = true;
                    aMap.setMyLocationEnabled(true);
                    break;
                case 7: // 读写外部存储
                // Codes 7 and 8 do the same work; which work is chosen by externalStorageType.
                case 8:
                    if (externalStorageType.equals("album")) { // 打开相册
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                        startActivityForResult(intent, PHOTOZOOM);
                    } else if (externalStorageType.equals("takePhoto")) { // 拍照
                        // The camera output directory is created if it is absent before a file
                        // path inside it is handed to the camera.
                        File file = new File(FileUtils.SDPATH);
                        if (!file.exists()) {
                            file.mkdirs();// 创建文件夹
                        }
                        // Each capture gets a millisecond-timestamp name, so captures do not
                        // overwrite each other.
                        photoPath = FileUtils.SDPATH + System.currentTimeMillis() + ".jpg";
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 把文件地址转换成Uri格式
                        Uri uri = FileUtils.fromFile(CustomMapPlaygroundActivity.this, photoPath);
                        // 设置系统相机拍摄
                        if (uri != null) {
                            // If no Uri can be built, the camera is not started and the user sees
                            // no message.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            // 开启一个带有返回值的Activity，请求码为PHOTOHRAPH
                            startActivityForResult(cameraIntent, PHOTOHRAPH);
                        }
                    } else { // 地图截图
                        // Screenshot branch, reached when onMapScreenShot cleared
                        // externalStorageType before requesting code 7.
                        if (bitmapScreenShot == null) {
                            ToastyUtils.toastErrorTop("截图发生错误");
                            cancelProgress();
                            return;
                        }
                        // The image is built on the UI thread, where the views' drawing caches are
                        // built, and saved off it. The map screenshot, the logo and the distance text
                        // are each drawn at their own offsets inside contentLayout, so the saved PNG
                        // lines them up as they appear on screen.
                        final Bitmap createBitmap = Bitmap.createBitmap(contentLayout.getWidth(), contentLayout.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(createBitmap);
                        //地图截屏bitmap
                        canvas.drawBitmap(bitmapScreenShot, mapView.getLeft(), mapView.getTop(), null);
                        //logo的跑字旗
                        imgV_run_logo.setDrawingCacheEnabled(true);
                        // Turning on the drawing cache makes getDrawingCache return a bitmap of
                        // the view, which is drawn at the view's own left and top offsets.
                        canvas.drawBitmap(imgV_run_logo.getDrawingCache(), imgV_run_logo.getLeft(), imgV_run_logo.getTop(), null);
                        //文字距离
                        tv_customTrace_distance.setDrawingCacheEnabled(true);
                        canvas.drawBitmap(tv_customTrace_distance.getDrawingCache(), tv_customTrace_distance.getLeft(), tv_customTrace_distance.getTop(), null);
                        // Directory creation and the PNG write run on a separate thread, after the
                        // composed bitmap has been built.
                        new Thread() {
                            @Override
                            public void run() {
                                File traceDir = new File(customTracePath);
                                if (!traceDir.exists()) {
                                    // If the directory cannot be created, the save stops with an
                                    // alert and no file is written.
                                    if (!traceDir.mkdirs()) { //创建不成功就有问题了。
                                        showAlert("创建自定义轨迹截图目录失败！");
                                        return;
                                    }
                                }
                                // A millisecond timestamp names the PNG, so each save creates a
                                // new file.
                                final String path = customTracePath + System.currentTimeMillis() + ".png";
                                try {
                                    // saveBitmap returns the written file's path; the save counts
                                    // as done only if that file then exists.
                                    String customTracePngFile = StorageManager.saveBitmap(createBitmap, path);
                                    if (!(new File(customTracePngFile).exists())) {
                                        showAlert("自定义轨迹保存Bitmap图片出错");
                                    } else {
                                        // The screenshot is recycled once the PNG exists; the next
                                        // save asks the map for a new screenshot through
                                        // onTopRightClick.
                                        bitmapScreenShot.recycle();
                                        // Fills traces, which is then joined with "#" into one
                                        // record: two strokes "a|b" and "c|d" become "a|b#c|d".
                                        getTracesInfo();
                                        Intent intent = new Intent(getParentContext(), SaveCustomTraceActivity.class);
                                        intent.putExtra("type", "playground");
                                        intent.putExtra("overallLength", distance);
                                        intent.putExtra("fileUrl", path);
                                        LocalCustomTraceFile.addWalkData(getApplicationContext(), StringUtils.join(traces, "#"));
                                        // SaveCustomTraceActivity is started with 10146; when it
                                        // returns result 10146, onActivityResult finishes this
                                        // activity with the same result.
                                        startActivityForResult(intent, 10146);
                                        cancelProgress();
                                    }
                                } catch (FileNotFoundException e) {
                                    cancelProgress();
                                    showAlert("Android 9.0问题");
                                } catch (Exception e) {
                                    cancelProgress();
                                    if (e.getMessage() != null && e.getMessage().contains("Permission denied")) {
                                        showAlertWithTitle("没有存储卡读写权限", "在手机系统设置里开启创意跑步app的存储权限，并重启创意跑步即可");
                                    } else {
                                        ToastyUtils.toastErrorTop(e.getLocalizedMessage());
                                    }
                                }
                            }
                        }.start();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * setBitmap posts the bitmap here, so showBitmap runs on the looper of the thread that built
     * this activity (normally the main thread) even when setBitmap is called from elsewhere.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = (Bitmap) msg.obj;
            showBitmap(bitmap);
        }
    };

    /**
     * layoutId is set before any lifecycle call, so the base class can inflate this screen's
     * layout.
     */
    public CustomMapPlaygroundActivity() {
        layoutId = R.layout.activity_custom_playground;
    }

    /*
     * 图片处理，目前不做任何处理
     */
    private void deal(double brightness, double saturation, double contrast) {
        new Thread() {
            @Override
            public void run() {
            }
        }.start();
    }

    /**
     * Path to the screen: setBitmap, then mHandler, then showBitmap.
     */
    private void initBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /*
	 * 把每一笔轨迹转成 "经度,纬度|经度,纬度..." 字符串
     */
    private void getTracesInfo() {
        // traces is cleared first, so saving twice does not repeat strokes; with no strokes it
        // stays empty after the warning.
        traces.clear();//每次都从头清起
        if (tracesArray.size() == 0) {
            ToastyUtils.toastWarnTop("请画好轨迹后保存");
            return;
        }
        for (ArrayList<LatLng> latlngList : tracesArray) {
            int nn = latlngList.size();
            // Strokes with a single point are skipped and produce no string.
            if (nn > 1) {
                String strRow = "";
                // Every point but the last is added inside the loop, and the last is added when i
                // reaches nn-2. With three points p0,p1,p2: i=0 adds p0, and i=1 adds "|p1" and
                // then "|p2".
                for (int i = 0; i < nn - 1; i++) {
                    LatLng currentItem = latlngList.get(i);
                    LatLng nextItem = latlngList.get(i + 1);
                    // This compares references: strRow starts as the literal "", and any
                    // concatenation produces a new String object, so "|" goes before every point
                    // after the first.
                    if (strRow != "") strRow += "|";
                    strRow += currentItem.longitude + "," + currentItem.latitude;
                    if (i == nn - 2
                            && nextItem != null) {
                        strRow += "|" + nextItem.longitude + "," + nextItem.latitude;
                    }
                }
                traces.add(strRow);
            }
        }
    }

    /*
     * 隐藏蒙版
     */
    private void hideMaskToMap() {
        // Removes the mask polygon and forgets it, so the next request to show the mask creates a
        // new one.
        if (mMask != null) {
            mMask.remove();
            mMask = null;
        }
    }

	/*
	 * 获取自定义场地的 图片
	 */
    private void initTakePhoto() {
        // Builds the bottom pop-up with camera, gallery and cancel choices; every choice, and a
        // tap on the backdrop, dismisses it.
        View contentView = inflater.inflate(R.layout.item_popupwindows, null);
        final LinearLayout llPopup = (LinearLayout) contentView.findViewById(R.id.ll_popup);
        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background lets the layout's own backdrop show.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);

        RelativeLayout parent = (RelativeLayout) contentView.findViewById(R.id.parent);
        Button bt1 = (Button) contentView.findViewById(R.id.item_popupwindows_takephoto);
        Button bt2 = (Button) contentView.findViewById(R.id.item_popupwindows_album);
        Button bt3 = (Button) contentView.findViewById(R.id.item_popupwindows_cancel);
        // The outer parent layout fills the pop-up, so tapping outside the button panel closes it.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                llPopup.clearAnimation();
                return;
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera path begins with permission code 4; the callback then sets
                // externalStorageType itself.
                PermissionUtils.requestPermission(CustomMapPlaygroundActivity.this, 4, mPermissionGrant);
                popupWindow.dismiss();
                llPopup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery mode is set before the request, so the code 7 callback opens the
                // picker.
                externalStorageType = "album";
                PermissionUtils.requestPermission(CustomMapPlaygroundActivity.this, 7, mPermissionGrant);
                popupWindow.dismiss();
                llPopup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                llPopup.clearAnimation();
            }
        });

    }

    /**
     * Runs in onCreate after userBean is ensured and before the map is set up; it sets only the
     * colour of strokes drawn afterwards.
     */
    private void initTraceLineColor() {
        if (!userBean.getTraceColor().equalsIgnoreCase("00eee500")
                && !userBean.getTraceColor().equalsIgnoreCase("eee500")
                && !userBean.getTraceColor().equalsIgnoreCase("00999999")) {
            // Any other stored colour is prefixed with "#" and must be 6 or 8 hex digits, or
            // Color.parseColor throws IllegalArgumentException. The three listed values (eee500 is
            // a new account's default, as in RecordTraceFragment) keep the default blue.
            currentSeekColor = Color.parseColor("#" + userBean.getTraceColor());
        }
    }

	/*
	 *  恢复蒙版状态
	 */
    private void recoverMaskBG() {
        // Removes the mask without changing the map type.
        showMaskToMap(false);
    }

    private void setLocation() {
        // Code 5; on grant the callback re-arms isShowLocation and enables the location layer,
        // which leads to a new single-shot fix.
        PermissionUtils.requestPermission(this, 5, mPermissionGrant);
	}

	/*
	 * 地图模式
	 */
    private void setMapType() {
        // Cycles 0 to 1 to 2 and back to 0: normal map, then satellite, then the white mask over
        // the satellite map, then normal with the mask removed.
        if (aMap == null) return;
        if (mapAndMaskBGType == 0) {
            mapAndMaskBGType = 1;
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);//卫星地图模式
        } else if (mapAndMaskBGType == 1) {
            mapAndMaskBGType = 2;
            setMaskBGWhite();
        } else if (mapAndMaskBGType == 2) {
            mapAndMaskBGType = 0;
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);//普通地图模式
            recoverMaskBG();//隐藏蒙版
        }
    }

    private void setMaskBGWhite() {
        // showMaskToMap(true) creates the translucent polygon if none exists; the fill is then set
        // to opaque white.
        showMaskToMap(true);
        if (mMask == null) {
            // The corners span latitudes of plus and minus 85.999999 and longitudes of plus and
            // minus 179.999999, covering nearly the whole map.
            LatLng southwest = new LatLng(85.999999, -179.999999);
            LatLng northeast = new LatLng(85.999999, 179.999999);
            LatLng southeast = new LatLng(-85.999999, 179.999999);
            LatLng nortlwest = new LatLng(-85.999999, -179.999999);
            mMask = aMap.addPolygon(new PolygonOptions()
                    .add(southwest, northeast, southeast, nortlwest)
                    .fillColor(Color.argb(40, 0, 0, 0)).zIndex(99.0f));
        }
        // Opaque white hides every map layer below zIndex 99; the strokes at 101 and the imported
        // image view still show.
        mMask.setFillColor(Color.parseColor("#ffffffff"));
    }

	/*
	 * 设置撤销按钮是否可用
	 */
    private void setRevertEnabeld(boolean yesNo) {
        // onTouch reads this flag so it does not set the undo icon again after every stroke.
        this.isRevertEnabled = yesNo;
        if (yesNo) {
            imgB_revertPoint.setBackgroundResource(R.drawable.custom_revert2);
        } else {
            imgB_revertPoint.setBackgroundResource(R.drawable.custom_revert);
        }
    }

	/*
	 * 画图按钮
	 */
    private void setStartDrawStatus(int startDrawStatus) {
        // State 1 turns off all gestures; state 2 turns back on only zoom and scroll, so rotate
        // and tilt stay off after the first draw. State 0 changes only the icon. The draw button
        // moves from 0 or 2 to 1, and from 1 to 2.
        this.startDrawStatus = startDrawStatus;
        if (startDrawStatus == 0) {
            imgB_startDrawCustomPlayground.setBackgroundResource(R.drawable.custom_start_draw2);
        } else if (startDrawStatus == 1) {
            aMap.getUiSettings().setAllGesturesEnabled(false);    //禁止地图手势移动地图
            imgB_startDrawCustomPlayground.setBackgroundResource(R.drawable.custom_lock_forbidden);
        } else if (startDrawStatus == 2) {
            aMap.getUiSettings().setZoomGesturesEnabled(true);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            imgB_startDrawCustomPlayground.setBackgroundResource(R.drawable.custom_continue_draw);
        }
    }

    private void setupMap() {
        // Registers this activity for location activation, camera changes, touches (which drive
        // drawing) and map load (which reveals the top-right button).
        aMap.setLocationSource(this);//设置定位监听
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapTouchListener(this);
        aMap.setOnMapLoadedListener(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);//logo在右边
        aMap.getUiSettings().setCompassEnabled(false); // 指南针
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//定位按钮开关
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);//打开定位图层。
        MapsInitializer.loadWorldGridMap(true);
        // A second style object is applied with the custom marker and a fully transparent accuracy
        // circle.
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        locationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        aMap.setMyLocationStyle(locationStyle);
    }

    /**
     * A null bitmap leaves the current image unchanged.
     */
    private void showBitmap(final Bitmap bitmap) {
        if (null != bitmap) {
            imgV_custom_playground_pic_import.setImageBitmap(bitmap);
        }
    }

	/*
	 * 是否显示蒙版
	 */
    private void showMaskToMap(boolean yesNo) {
        // Without a map nothing is added or removed.
        if (aMap == null) return;

        if (!yesNo) {
            if (mMask != null) {
                mMask.remove();
                mMask = null;
            }
            return;
        }
        if (mMask == null) {
            LatLng northwest = new LatLng(85.999999, -179.999999);
            LatLng northeast = new LatLng(85.999999, 179.999999);
            LatLng southeast = new LatLng(-85.999999, 179.999999);
            LatLng southwest = new LatLng(-85.999999, -179.999999);
            mMask = aMap.addPolygon(new PolygonOptions()
                    .add(northwest, northeast, southeast, southwest)
                    .fillColor(Color.argb(40, 0, 0, 0)).zIndex(99.0f));
        }
    }

    /**
     * 打开裁剪界面
     */
    private void startPhotoZoom(Uri uri) {
        // Crops to a square into the fixed cache file "cropped", so each crop overwrites the last;
        // the result arrives in onActivityResult under Crop.REQUEST_CROP.
        Crop.of(uri, Uri.fromFile(new File(getCacheDir(), "cropped"))).asSquare().start(this);
    }

	/*
	 * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Only the first listener is kept until deactivate clears it.
        if (mListener == null) {
            mListener = onLocationChangedListener;
        }
        // When isShowLocation is false this call starts nothing, so a fix is taken only once per
        // grant.
        if (isShowLocation) {
            if (mlocationClient == null) {
                mlocationClient = new AMapLocationClient(this);
                mLocationOption = new AMapLocationClientOption();
                //设置定位监听
                mlocationClient.setLocationListener(this);
                //设置为高精度定位模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置定位参数
                mLocationOption.setOnceLocation(true);
                mlocationClient.setLocationOption(mLocationOption);
            }
            // 开始单次定位
            mlocationClient.startLocation();
            isShowLocation = false;
        }
    }

	/*
	 * 停止定位
     */
    @Override
    public void deactivate() {
        // Stops and destroys the client; activate creates a new one when location is next shown.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        // 7003 is sent by the zoom buttons and by each location fix; 10065 carries an imported
        // bitmap. The base handler runs after either case.
        switch (msg.what) {
            case 7003: // 缩放地图
                if (aMap != null)
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                break;
            case 10065: // 显示导入的图片
                Bitmap img = (Bitmap) msg.obj;
                if (img != null) {
                    imgV_custom_playground_pic_import.setImageBitmap(img);
                }
                break;
            default:
                break;
        }
        super.handleUIMessage(msg);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("自定义场地跑");
        btn_top_right = findViewById(R.id.btn_top_right);
        btn_top_right.setText("操作说明");

        imgV_run_logo = contentLayout.findViewById(R.id.imgV_run_logo);
        imgB_cur_location = contentLayout.findViewById(R.id.imgB_cur_location);
        tv_customTrace_distance = contentLayout.findViewById(R.id.tv_customTrace_distance);
        imgB_revertPoint = contentLayout.findViewById(R.id.imgB_revertPoint);
        imgB_rotateTrace = contentLayout.findViewById(R.id.imgB_rotateTrace);
        imgB_zoomMinus = contentLayout.findViewById(R.id.imgB_zoomMinus);
        imgB_zoomPlus = contentLayout.findViewById(R.id.imgB_zoomPlus);
        imgB_startDrawCustomPlayground = contentLayout.findViewById(R.id.imgB_startDrawCustomPlayground);
        btn_import_image = contentLayout.findViewById(R.id.btn_import_image);
        imgV_custom_playground_pic_import = contentLayout.findViewById(R.id.imgV_custom_playground_pic_import);

        // The stroke buffers and the stroke lists are created here; onTouch, undo and save all use
        // them.
        latlngList = new ArrayList<LatLng>();
        polylineList = new ArrayList<Polyline>();

        polylineListArr = new ArrayList<ArrayList<Polyline>>();
        tracesArray = new ArrayList<ArrayList<LatLng>>();
        traces = new ArrayList<String>();

        //切换地图模式
        imgV_run_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setMapType();
            }
        });

        //设置定位
        imgB_cur_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocation();
            }
        });

        //地图缩小  
        imgB_zoomMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check comes before the step. From the default 16.5, 27 minus taps reach 3.0
                // and 5 plus taps reach 19.0. A gesture zoom of 3.2 still allows one more minus
                // tap, which gives 2.7.
                if (zoomLevel <= 3.0f) {
                    ToastyUtils.toastNormalTop("最小了～");
                    return;
                }
                zoomLevel -= 0.5f;
                sendUIMessage(7003);
            }
        });

        //放大地图
        imgB_zoomPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoomLevel >= 19.0f) {
                    ToastyUtils.toastNormalTop("最大了～");
                    return;
                }
                zoomLevel += 0.5f;
                sendUIMessage(7003);
            }
        });

        //反向旋转
        imgB_rotateTrace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera turns without animation; 72 taps bring the bearing from 0 to -360,
                // which resets it to 0.
                bearing -= 5.0f;
                if (bearing <= -360.0f)
                    bearing = 0.0f;
                aMap.moveCamera(CameraUpdateFactory.changeBearing(bearing));
            }
        });

        //切换画图状态：画图时禁止移动地图，暂停时可以移动地图
        imgB_startDrawCustomPlayground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startDrawStatus == 1) {
                    setStartDrawStatus(2);
                } else {
                    setStartDrawStatus(1);
                }
            }
        });

		/*
		 * 撤销按钮，撤销最后一笔
		 */
        imgB_revertPoint.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                // With no committed stroke there is nothing to undo.
                if (polylineListArr.size() <= 0) {
                    ToastyUtils.toastNormalTop("请在地图上画线");
                    return;
                }
                // Besides this flag, CustomClickListener routes rapid taps to onFastClick, which
                // does nothing.
                if (revertInProgress) return;//不可连续点击
                revertInProgress = true;
                showProgress("正在处理…");

                // Undo removes the newest stroke from both parallel lists: its polylines leave the
                // map and its points leave tracesArray. Its length is taken off the distance total.
                ArrayList<Polyline> oldPolylineList = polylineListArr.remove(polylineListArr.size() - 1);
                //完整的一笔
                for (Polyline plyline : oldPolylineList) {
                    plyline.remove();
                }
                oldPolylineList.clear();

                if (tracesArray.size() > 0) {
                    ArrayList<LatLng> oldTrace = tracesArray.remove(tracesArray.size() - 1);
                    // Each segment of the removed stroke is measured again with the same function
                    // onTouch used, so the total drops by the stroke's length; the clamp at zero
                    // absorbs float rounding.
                    for (int i = 1; i < oldTrace.size(); i++) {
                        distance -= RunnerUtils.calculateLineDistance(oldTrace.get(i - 1).longitude,
                                oldTrace.get(i - 1).latitude, oldTrace.get(i).longitude, oldTrace.get(i).latitude);
                    }
                    if (distance < 0.0f) distance = 0.0f;
                    // For example, 1534 m is shown as "里程: 1.5公里".
                    tv_customTrace_distance.setText(String.format("里程: %.1f公里", (distance / 1000.0)));
                }

                //已经没有画过图
                if (polylineListArr.size() == 0) {
                    // Once the last stroke is gone, the undo icon goes back to its inactive look.
                    setRevertEnabeld(false);
                }
                cancelProgress();
                revertInProgress = false;
            }

            @Override
            protected void onFastClick() {
            }
        });

        //手机拍照    或者 连接相册
        btn_import_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception while building or showing the pop-up is reported in a toast.
                    popTakePhotoView();
                } catch (Exception e) {
                    ToastyUtils.toastErrorTop("拍照异常：" + e.getMessage());
                }
            }
        });

        // After two seconds the draw icon is set for state 0 and startDrawStatus is set to 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setStartDrawStatus(0);
            }
        }, 2000);
    }

    @Override
    public void notifyDataChanged(int reqCode, JSONObject jsonObject) {
        // Request 10028 closes this screen with result 10146, the same result used when a save
        // completes.
        if (reqCode == 10028) {
            setResult(10146);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode: RESULT_OK is then split by request code, and result 10146
        // from the save screen closes this activity.
        switch (resultCode) {

            case RESULT_OK:
                if (requestCode == PHOTOHRAPH) {
                    // photoPath is empty when no capture path was set up.
                    if (StringUtils.isEmpty(photoPath)) {
                        ToastyUtils.toastErrorTop("照片生成失败");
                        return;
                    }
                    String status = Environment.getExternalStorageState();
                    // The captured photo is processed only while external storage is mounted.
                    if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
                        File file = new File(FileUtils.SDPATH);
                        if (!file.exists()) {
                            file.mkdirs();// 创建文件夹
                        }

                        try {
                            // The capture is converted and written back over the same file, and
                            // that file is then cropped.
                            Bitmap bitmap1 = BitmapTools.converForUpload(this, photoPath);
                            BitmapTools.saveBitmap(bitmap1, photoPath);
                            File uploadFile = new File(photoPath);
                            Uri uri = Uri.fromFile(uploadFile);
                            startPhotoZoom(uri);
                        } catch (Exception e) {
                            if (e.getMessage() != null && e.getMessage().contains("Permission denied")) {
                                showAlertWithTitle("没有存储卡读写权限", "在手机系统设置里开启创意跑步app的存储权限，并重启创意跑步即可");
                            } else {
                                ToastyUtils.toastErrorTop(e.getLocalizedMessage());
                            }
                        }
                    } else {
                        ToastyUtils.toastWarnTop("没有读写相册权限");
                    }

                } else if (requestCode == PHOTOZOOM) {
                    // A picker result without data is ignored.
                    if (data == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    if (uri != null) {
                        startPhotoZoom(uri);
                    }
                } else if (requestCode == Crop.REQUEST_CROP) { // 裁剪结果
                    if (data != null) {
                        // The cropped file is converted and shown through initBitmap and the
                        // handler, and the image view is made visible.
                        Uri output = Crop.getOutput(data);
                        Bitmap converted = BitmapTools.convertForWatermark(this, output.getPath());
                        initBitmap(converted);
                        deal(0.1, 0.01, 0.05);
                        imgV_custom_playground_pic_import.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 10139:
                break;
            case 10146:
                setResult(10146);
                finish();
                break;
            default:
                break;
        }
    }

    /*
     * 手势change之后， 保存最新缩放    
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPos) {
        // Keeps the zoom buttons stepping from where a gesture left the map.
        zoomLevel = cameraPos.zoom;
    }

    @Override
    public void onCameraChange(CameraPosition arg0) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (userBean == null)
            userBean = RunnerApplication.getUserBean();
        initTraceLineColor();

        mapView = (MapView) findViewById(R.id.map_custom_playground_trace);
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        setupMap();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // parseFloat throws on a non-numeric stored width.
        traceLineWidth = Float.parseFloat(userBean.getTraceLineWidth());
        // The width is scaled by screen width over 800 and truncated: width 10 on a
        // 1080-pixel-wide screen gives 13.5, stored as 13.
        traceLineWidth = (int) (traceLineWidth * dm.widthPixels / 800.0);

        customTracePath = StorageManager.getExternalCacheDir(getParentContext(), "customTraceCache");

        // If the external cache root needs document-tree access, the picker is opened with code
        // 10063; otherwise location permission is requested straight away.
        boolean showGuide = DocumentsUtils.checkWritableRootPath(this, StorageManager.getExternalCacheDir(getParentContext(), null));
        if (showGuide) {
            showOpenDocumentTree(10063, customTracePath);
        } else {
            PermissionUtils.requestPermission(this, 5, mPermissionGrant);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.LogD(TAG, "onDestroy");
        super.onDestroy();
        // The map and the stroke lists are dropped after super.onDestroy, and the location client
        // is destroyed as well.
        aMap = null;
        mapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        latlngList = null;
        polylineList = null;

        polylineListArr = null;
        tracesArray = null;
        traces = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only fixes with error code 0 are shown, and each one resets the zoom to 16.5 through
        // message 7003.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                zoomLevel = 16.5f;
                sendUIMessage(7003);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onMapLoaded() {
        // The save and instructions button appears only after the map has loaded, so a screenshot
        // cannot be requested before then.
        btn_top_right.setVisibility(View.VISIBLE);
    }

    /**
     * Only the one-argument screenshot callback does any work.
     */
    @Override
    public void onMapScreenShot(Bitmap bitmapScreenShot, int status) {
    }


    @Override
    public void onMapScreenShot(Bitmap bitmapScreenShot) {
        // Clearing externalStorageType sends the code 7 grant to the screenshot branch instead of
        // the gallery or camera branch.
        this.bitmapScreenShot = bitmapScreenShot;
        // 走截图保存分支，而不是之前的相册或拍照
        externalStorageType = "";
        PermissionUtils.requestPermission(this, 7, mPermissionGrant);

        cancelProgress();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the latest intent.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stopping location on pause means the client is rebuilt on the next activate.
        deactivate();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * 系统权限管理页面返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results are passed to PermissionUtils together with mPermissionGrant, which acts on the
        // granted codes.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    // 生存的activity突然比较多的时候，可在此保存当前操作状态    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

	/*
	 * 地图触摸画线，只在画图状态(1)下有效
     */
    @Override
    public void onTouch(MotionEvent ev) {
        // Touches move the map in other states, since gestures are on there.
        if (startDrawStatus == 1) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            Point mCurrentPoint = new Point(x, y);
            // The screen point is turned into map coordinates with the current projection, so
            // rotation and zoom are taken into account.
            LatLng mCurrenLatLng = aMap.getProjection().fromScreenLocation(mCurrentPoint);
            if (ev.getAction() == MotionEvent.ACTION_DOWN) { //按下
                // A leftover uncommitted stroke is dropped by starting new lists rather than
                // clearing the ones that may already be stored.
                if (latlngList.size() > 0) {
                    polylineList = new ArrayList<Polyline>();
                    latlngList = new ArrayList<LatLng>();
                }
                latlngList.add(mCurrenLatLng);
                latLngPre = mCurrenLatLng;
                // The first touch switches the top-right button from instructions to save, which
                // onTopRightClick uses as its mode.
                if (btn_top_right.getText().equals("操作说明")) {
                    btn_top_right.setText("保存");
                    tv_customTrace_distance.setVisibility(View.VISIBLE);
                }
            } else {//移动或松开，累计满20米才开始画线
                // distance is the running total over every drawn segment and is never reset or
                // reduced here; undo reduces it. Segments are held back only until that total first
                // reaches 20 m; after that, every move that changes position draws one.
                if (!latLngPre.equals(mCurrenLatLng)) {
                    float segment = RunnerUtils.calculateLineDistance(latLngPre.longitude,
                            latLngPre.latitude, mCurrenLatLng.longitude, mCurrenLatLng.latitude);
                    // Example from a fresh map: a 8 m move gives 8 < 20 and is dropped with the
                    // anchor kept; a later point 21 m from the anchor is drawn and distance
                    // becomes 21. From then on, even a 0.3 m move is drawn.
                    if (distance + segment >= 20.0f) {
                        distance += segment;
                        this.curPolyline = aMap.addPolyline(new PolylineOptions()
                                .add(latLngPre, mCurrenLatLng)
                                .width(traceLineWidth).color(currentSeekColor).zIndex(101.0f));
                        this.polylineList.add(curPolyline);
                        latLngPre = mCurrenLatLng;
                        latlngList.add(mCurrenLatLng);
                    } else {
                        // A rejected ACTION_UP returns here too; at that point no segment has been
                        // drawn, so there is nothing to commit.
                        return;
                    }
                }
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {  //松开
                // A stroke is committed only if it drew at least one segment; otherwise its
                // buffers are replaced.
                if (latlngList.size() > 1 && polylineList.size() > 0) {
                    tracesArray.add(latlngList);
                    polylineListArr.add(polylineList);
                    tv_customTrace_distance.setText(String.format("里程: %.1f公里", (distance / 1000.0)));
                } else {
                    polylineList = new ArrayList<Polyline>();
                    latlngList = new ArrayList<LatLng>();
                }
                //至少画过一笔才让撤销按钮可用
                if (polylineListArr.size() > 0) {
                    if (!isRevertEnabled) {
                        setRevertEnabeld(true);
                    }
                }
            }
        }
    }

    public void popTakePhotoView() {
        if (popupWindow == null) {
            initTakePhoto();
        }
        // The pop-up is shown at the bottom of the content layout.
        popupWindow.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The message has no what code, and mHandler treats every message as a bitmap to show.
        Message msg = new Message();
        msg.obj = bitmap;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onTopRightClick(View v) {
        super.onTopRightClick(v);
        if (btn_top_right.getText().equals("操作说明")) {
            Intent intent = new Intent(this, InstructionsActivity.class);
            intent.putExtra("type", "customPlayground");
            startActivity(intent);
        } else {
            // Saving needs at least one committed stroke.
            if (tracesArray.size() == 0) {
                ToastyUtils.toastNormalTop("请开始画图");
                return;
            }
            showProgress("正在生成轨迹…");
            // The screenshot arrives asynchronously in onMapScreenShot, which starts the
            // permission-then-save chain.
            aMap.getMapScreenShot(this);
        }
    }
}
