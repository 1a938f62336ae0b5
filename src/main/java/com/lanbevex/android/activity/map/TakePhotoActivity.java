/*
 * Shows a captured photo with a running-route watermark, saves it as a PNG and then offers it for
 * sharing. initView loads the photo, the distance, the avatar and the user name from the launching
 * intent, and draws the route points into a small white trace bitmap. The top-right button has two
 * states, held in isSaved. The first press asks for storage permission, and the grant callback
 * calls saveWatermark, which snapshots the content layout to a file and relabels the button. Later
 * presses open the lazily built share board, whose share results come back through a
 * weak-referencing handler as toasts.
 */
package com.lanbevex.android.activity.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;
import cn.jiguang.share.weibo.SinaWeiboMessage;

import com.lanbevex.android.R;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.jshare.ShareBoard;
import com.lanbevex.android.jshare.ShareBoardlistener;
import com.lanbevex.android.jshare.SnsPlatform;
import com.lanbevex.android.photo.BitmapTools;
import com.lanbevex.android.photo.util.FileUtils;
import com.lanbevex.android.utils.ImageDownloadUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.PermissionUtils;
import com.lanbevex.android.utils.StorageManager;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TakePhotoActivity extends BaseActivity {
	private static final String TAG = "ChuangYiPaoBu-" + TakePhotoActivity.class.getSimpleName();

	/**
	 * Shows the decoded photo, and imgV_waterMark shows the route trace; both bitmaps are freed in
	 * onDestroy.
	 */
	private ImageView imgV_takePhoto;
	private ImageView imgV_waterMark;
	private ImageView imgV_userHead;
	private Bitmap photoBitmap;
	private Bitmap traceBitmap;
	/**
	 * Path of the last saved PNG. It stays empty until saveWatermark succeeds, and
	 * shareImageWithPlatform refuses to share while it is empty.
	 */
	private String savedImagePath ="";
	/**
	 * Total distance as a string of metres from the intent; initView divides it by 1000 for
	 * display.
	 */
	private String overallLength = "";
	private Button btn_top_right;
	private TextView tv_overallength;
	private TextView tv_watermarkMile;
	private TextView tv_userDisplayName;
	/**
	 * Stroke width in pixels for the trace line drawn in drawLineOnView.
	 */
	private int watermarkStrokeWidth = 8;
	private String userName = "";
	private String photoUrl = "";
	private ShareBoard mShareBoard;
	/**
	 * Switches the top-right button from save mode to share mode; only saveWatermark sets it to
	 * true.
	 */
	private boolean isSaved = false;

	private LinearLayout linear_run_trace_share;

	private int screenWidth = 0;
	private int screenHeight = 0;

	public TakePhotoActivity() {
		layoutId = R.layout.activity_take_photo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 获取屏幕大小
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// The display size is stored before super.onCreate runs, so it is already filled in if the
		// base class builds the views during that call.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		super.onCreate(savedInstanceState);
		setStatusBarColor2(Color.WHITE);
	}

	@Override
	protected void onTopRightClick(View v) {
		super.onTopRightClick(v);
		// Saving comes first because sharing needs the file at savedImagePath. The save itself
		// runs only after the permission result reaches mPermissionGrant with request code 8.
		if (!isSaved) {
			PermissionUtils.requestPermission(this, 8, mPermissionGrant);
			cancelProgress();
		} else {
			showShareView();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands the system result to PermissionUtils, which reports a grant back through
		// mPermissionGrant.
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
	}

	@Override
    protected void onDestroy() {
        // Both bitmaps are owned by this activity, so they are recycled before the views are torn
        // down.
        if (photoBitmap !=null) {
            photoBitmap.recycle();
        }
        if (traceBitmap !=null) {
            traceBitmap.recycle();
        }
        super.onDestroy();

    }

	@Override
	protected void initView() {
		 super.initView();
		 titleText.setText("水印");
		 // A blank progress overlay stays up while the photo is decoded and the trace is drawn,
		 // and is cancelled at the end of this method.
		 showBlankProgress();
		 btn_top_right = findViewById(R.id.btn_top_right);
		 btn_top_right.setText("保存");

		 imgV_takePhoto = contentLayout.findViewById(R.id.imgV_takePhoto);
		 imgV_waterMark =contentLayout.findViewById(R.id.imgV_waterMark);
		 tv_overallength = contentLayout.findViewById(R.id.tv_overallength);
		 tv_watermarkMile = contentLayout.findViewById(R.id.tv_watermarkMile);
		 imgV_userHead = contentLayout.findViewById(R.id.imgV_userHead);
		 tv_userDisplayName = contentLayout.findViewById(R.id.tv_userDisplayName);
		 //字体设置
		 Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/DINOT-CondBold.otf");
		 tv_overallength.setTypeface(typeFace);
		 tv_watermarkMile.setTypeface(typeFace);
		 tv_userDisplayName.setTypeface(typeFace);

		 // All inputs come from intent extras. screenPointArr holds one string per route segment,
		 // in the format that drawLineOnView parses.
		 String photoPath = getIntent().getStringExtra("photoPath");
		 overallLength = getIntent().getStringExtra("overallLength");
		 userName = getIntent().getStringExtra("userName");
		 photoUrl = getIntent().getStringExtra("photoUrl");
		 ArrayList<String> mScreenPointArr = getIntent().getStringArrayListExtra("screenPointArr");
		 photoBitmap = BitmapTools.convertForWatermark(TakePhotoActivity.this,photoPath);

		 // 图片
		 imgV_takePhoto.setImageBitmap(photoBitmap);

		 // 总里程
		 double kilometers=Double.parseDouble(overallLength)/1000;
		 // Metres become kilometres with two decimals, e.g. "5230" gives 5.23.
		 tv_overallength.setText(String.format("%.2f",kilometers));

		 //用户头像
		if (!StringUtils.isEmpty(photoUrl)) {
			ImageDownloadUtils.getInstance().downloadHead(imgV_userHead, photoUrl, R.drawable.head_default);
		} else {
			imgV_userHead.setImageResource(R.drawable.head_default);
		}
		 //用户名称
		 tv_userDisplayName.setText(userName);
		 //轨迹
		 drawLineOnView(mScreenPointArr);
		 // The custom watermark hook is called after the trace is drawn; its body is currently
		 // empty.
		 drawAuthorWatermark();
		 btn_top_right.setVisibility(View.VISIBLE);
		 cancelProgress();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new extras. The views are
		// not rebuilt here.
		this.setIntent(intent);
	}

	//自定义水印
	public void drawAuthorWatermark() {

	}

	/**
	 * Each list entry is one segment of "x,y" points separated by "|". Only every third point is
	 * used, at indices 0, 3, 6 and so on. A first pass finds the bounding box, and a second pass
	 * draws the points into a bitmap at half scale.
	 */
	private void drawLineOnView (ArrayList<String> screenPointArr) {
		// 坐标数组
		int perEntity = 3;
		// The box starts at min Integer.MAX_VALUE and max 0. An empty list leaves the spans
		// negative, so createBitmap throws and the catch below logs it.
		int minX = Integer.MAX_VALUE, maxX = 0;
		int minY = Integer.MAX_VALUE,maxY = 0;

		// 最大最小坐标
		for (int i = 0, len = screenPointArr.size(); i < len; i++) {
			String[] pointArr = screenPointArr.get(i).split("\\|");
			int num = pointArr.length;
			// Stepping by perEntity thins the route to every third point. The drawing loop below
			// must use the same step so that both passes see the same points.
			for (int j = 0; j < num; j += perEntity) {
				String[] xy = pointArr[j].split(",");
				int x =  Integer.parseInt(xy[0]);
				int y =  Integer.parseInt(xy[1]);

				if(minX>x) {
					minX =x;
				}
				if(minY>y) {
					minY =y;
				}
				if(maxX<x) {
					maxX =x;
				}
				if(maxY<y) {
					maxY =y;
				}
			}
		}

		// 图片尺寸
		int horizontalDiff = maxX - minX;
		int verticalDiff = maxY - minY;
		// Half the span plus a 5 px margin on each side. For x from 100 to 300 the width is
		// 200/2+10 = 110, and the point x=300 maps to (300-100)/2+5 = 105, which is inside the
		// bitmap.
		int imageWidth = horizontalDiff / 2 + 10;
		int imageHeight = verticalDiff / 2 + 10;

		// 画笔
		Paint mPaint = new Paint();
		try {
			traceBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(traceBitmap);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));  // 平滑
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(watermarkStrokeWidth);

			mPaint.setDither(true);
			mPaint.setPathEffect(new DiscretePathEffect(10.0f, 2.0f)); // 设置图形边效果，线段长度10，偏离量2

			Path mPath = new Path();      //创建一个path对象，线的路径
			for (int m = 0, len = screenPointArr.size(); m < len; m++) {
				String[] pointArr = screenPointArr.get(m).split("\\|");
				int num = pointArr.length;
				for (int j = 0; j < num; j += perEntity) {
					String[] xy = pointArr[j].split(",");
					// Same halving and offset as the size calculation, so every point lands
					// between 5 and span/2+5.
					int x = (Integer.parseInt(xy[0]) - minX) / 2 + 5;
					int y = (Integer.parseInt(xy[1]) - minY) / 2 + 5;
					// The first point of each entry starts a new subpath, so separate segments are
					// not joined by a line.
					if (j == 0) {
						mPath.moveTo(x, y);
					} else {
						mPath.lineTo(x, y);
					}
				}
			}
			canvas.drawPath(mPath, mPaint);

			imgV_waterMark.setImageBitmap(traceBitmap);
		} catch (Exception e) {
			LogUtils.LogE(TAG, "生成水印轨迹出错-" + e.getLocalizedMessage(), e);
		}

	}

	private void saveWatermark() {
		// Captures the whole content layout, with the photo, the trace and the texts, as it is
		// drawn on screen. The layout must already be measured, because a width or height of zero
		// makes createBitmap throw.
		RelativeLayout linear_takephoto_share =  contentLayout.findViewById(R.id.lay_takePhotoContent);
		// 创建自定义轨迹截图
		Bitmap bmSaved = Bitmap.createBitmap(linear_takephoto_share.getWidth(), linear_takephoto_share.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cvSaved = new Canvas(bmSaved);   	// 布局
		// The drawing cache supplies the rendered view as a bitmap, which is then copied onto
		// bmSaved.
		linear_takephoto_share.setDrawingCacheEnabled(true);
		cvSaved.drawBitmap(linear_takephoto_share.getDrawingCache(), 0, 0, null);

		// 保存自定义轨迹截图
		String storage = Environment.getExternalStorageState();
		if (storage.equals(Environment.MEDIA_MOUNTED)) {
			File dirFile = new File(FileUtils.SDPATH);
			if (!dirFile.exists()) {
				if (!dirFile.mkdirs()) {    // 创建文件夹
					showAlert("创建自定义轨迹截图目录失败！");
					return;
				}
			}

			// The file name is the current time in milliseconds, so each save writes a new PNG
			// instead of overwriting the old one.
			savedImagePath = FileUtils.SDPATH + System.currentTimeMillis() + ".png";
			try {
				String currentFile = StorageManager.saveBitmap(bmSaved, savedImagePath);
				// saveBitmap's returned path is checked on disk; if no file is there, the save
				// stops and the button stays in save mode.
				if (!(new File(currentFile)).exists()) {
					showAlert("自定义轨迹保存Bitmap图片出错");
					return;
				}

				// 通知图库更新
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The media scanner broadcast makes the new file show up in the gallery.
				mediaScanIntent.setData(Uri.parse("file://" + savedImagePath));
				sendBroadcast(mediaScanIntent);

				//改为分享
				btn_top_right.setText("分享");
				// From now on, pressing the top-right button opens the share board instead of
				// saving again.
				isSaved =true;
				cancelProgress();
				ToastyUtils.toastSuccessTop("照片已保存在相册里");
			}catch (FileNotFoundException e) {
				cancelProgress();
				showAlert("Android 9.0以上版本问题");
			} catch (Exception e) {
				cancelProgress();
				// A message containing "Permission denied" leads to a hint about granting storage
				// access; any other error is shown as a toast.
				if (e.getMessage() != null && e.getMessage().contains("Permission denied")) {
					showAlert("在手机系统设置里开启创意跑步app的存储权限，并重启创意跑步即可");
				} else {
					ToastyUtils.toastErrorTop(e.getLocalizedMessage());
				}
			}

		} else {
			cancelProgress();
			ToastyUtils.toastWarnTop("没有读写相册权限");
		}
	}

	/**
	 * Static and holding only a weak reference, so pending messages do not keep a destroyed
	 * activity in memory. Message 5045 opens the share board, and 6002 shows msg.obj as a toast.
	 */
	private static final class TakePhotoHandler extends Handler {
		WeakReference<TakePhotoActivity> activityRef;
		public TakePhotoHandler(TakePhotoActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			TakePhotoActivity activity = activityRef.get();
			switch (msg.what) {
				case 5045:
					activity.showShareView();
					break;

				case 6002:
					// Response Toast
					ToastyUtils.toastNormalTop((String) msg.obj);
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Created with the no-argument Handler constructor while the activity is being built, so it
	 * delivers on that thread's looper. The share callbacks below post to it instead of touching
	 * the UI directly.
	 */
	private final TakePhotoHandler mHandler = new TakePhotoHandler(this);
	/**
	 * Each share outcome posts a 6002 message whose text says whether sharing succeeded, failed
	 * (with the throwable's message) or was cancelled.
	 */
	private PlatActionListener mShareListener = new PlatActionListener() {
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 6002;
				msg.obj = "分享成功";
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onError(Platform platform, int i, int errorCode, Throwable throwable) {
			LogUtils.LogE(TAG, "创意跑步分享-error:" + errorCode + ",msg:" + throwable);
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 6002;
				msg.obj = "分享失败:" + throwable.getMessage();
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onCancel(Platform platform, int i) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 6002;
				msg.obj = "分享取消";
				mHandler.sendMessage(msg);
			}
		}
	};

	private ShareBoardlistener mShareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, String platform) {
			shareImageWithPlatform(platform);
		}
	};

	/**
	 * Request codes 7 and 8 both count as storage grants and start the save; this activity itself
	 * requests only code 8.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
			Intent nextIntent = new Intent();
			if (requestCode == 7 ||
					requestCode == 8) {
				// 存储权限操作
				saveWatermark();
			}
		}
	};

	/**
	 * Share type 2 is sent together with the local image path. Nothing is shared until a save has
	 * set savedImagePath.
	 */
	private void shareImageWithPlatform(String platform) {
		ShareParams params = new ShareParams();
		params.setShareType(2);
		if (!StringUtils.isEmpty(savedImagePath)) {
			params.setImagePath(savedImagePath);
			JShareInterface.share(platform, params, mShareListener);
		}
	}

	/**
	 * The board is built once, from the platforms JShareInterface reports, and then reused; later
	 * calls only show it again.
	 */
	private void showShareView() {
		if (mShareBoard == null) {
			mShareBoard = new ShareBoard(this);
			List<String> platformList = JShareInterface.getPlatformList();
			if (platformList != null) {
				for (String platform : platformList) {
					SnsPlatform snsPlatform = createSnsPlatform(platform);
					mShareBoard.addPlatform(snsPlatform);
				}
			}
			mShareBoard.setShareboardclickCallback(mShareBoardlistener);
		}
		mShareBoard.show();
	}

	/**
	 * Maps a platform name to resource key names for its label and icon. An unknown name is used
	 * as its own label, with empty icon names. Every branch sets the type to 0.
	 */
	public static SnsPlatform createSnsPlatform(String platform) {
		String mPlatName;       // 平台名称
		String mShowWord;       // 显示字
		String mIcon;
		String mIconGray;
		int mType;
		if (platform.equals(Wechat.Name)) {
			mShowWord = "jiguang_socialize_text_weixin_key";
			mPlatName = platform;
			mIcon = "jiguang_socialize_wechat";
			mIconGray = "jiguang_socialize_wechat";
			mType = 0;
		} else if (platform.equals(WechatMoments.Name)) {
			mShowWord = "jiguang_socialize_text_weixin_circle_key";
			mPlatName = platform;
			mIcon = "jiguang_socialize_wxcircle";
			mIconGray = "jiguang_socialize_wxcircle";
			mType = 0;
		} else if (platform.equals(WechatFavorite.Name)) {
			mShowWord = "jiguang_socialize_text_weixin_favorite_key";
			mPlatName = platform;
			mIcon = "jiguang_socialize_wxfavorite";
			mIconGray = "jiguang_socialize_wxfavorite";
			mType = 0;
		} else if (platform.equals(SinaWeibo.Name)) {
			mShowWord = "jiguang_socialize_text_sina_key";
			mPlatName = platform;
			mIcon = "jiguang_socialize_sina";
			mIconGray = "jiguang_socialize_sina";
			mType = 0;
		} else if (platform.equals(SinaWeiboMessage.Name)) {
			mShowWord = "jiguang_socialize_text_sina_msg_key";
			mPlatName =  platform;
			mIcon = "jiguang_socialize_sina";
			mIconGray = "jiguang_socialize_sina";
			mType = 0;
		} else if (platform.equals(QQ.Name)) {
			mShowWord = "jiguang_socialize_text_qq_key";
			mPlatName = platform;
			mIcon = "jiguang_socialize_qq";
			mIconGray = "jiguang_socialize_qq";
			mType = 0;
		} else if (platform.equals(QZone.Name)) {
			mShowWord = "jiguang_socialize_text_qq_zone_key";
			mPlatName = platform;
			mIcon = "jiguang_socialize_qzone";
			mIconGray = "jiguang_socialize_qzone";
			mType = 0;
		} else {
			mShowWord = platform;
			mPlatName = platform;
			mIcon = "";
			mIconGray = "";
			mType = 0;
		}

		// The label and the icon keys are handed to ShareBoard as names, not as resolved
		// resources.
		SnsPlatform snsPlatform = ShareBoard.createSnsPlatform(mShowWord, mPlatName, mIcon, mIconGray, mType);
		return snsPlatform;
	}
}
