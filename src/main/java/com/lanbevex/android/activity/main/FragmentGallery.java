/*
 * Shows a paged grid of trace images fetched from the server, filtered by region, category and
 * subcategory, optionally narrowed by a keyword of at most ten characters, and switchable between
 * two source types through traceType. Every list load goes through loadTraces, which picks one of
 * four endpoints. notifyDataChanged wraps each reply's data in a Message, and handleUIMessage
 * reads the totals and page numbers and hands the array to parseJsonForGalleryMapTraceList, which
 * replaces or extends galleryMapTraceList for picAdapter. The fields startPage, curPage, totalPage
 * and isLoadingData are shared by the scroll, pull and error paths and are set back together when
 * a page fails or comes back empty. Separate flows open a category popup, a city chooser, a
 * one-shot location lookup leading to a nearby screen, and a payment and bean check before a trace
 * is shown.
 */
package com.lanbevex.android.activity.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.ChooseCityActivity;
import com.lanbevex.android.activity.common.NotpayedLimitedActivity;
import com.lanbevex.android.activity.gallery.GalleryNearbyActivity;
import com.lanbevex.android.activity.map.PlaygroundRunActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.adapter.PicAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.context.activity.BaseFragment;
import com.lanbevex.android.framework.view.library.PullToRefreshBase;
import com.lanbevex.android.framework.view.library.PullToRefreshGridView;
import com.lanbevex.android.model.CategoryBean;
import com.lanbevex.android.model.GalleryMapTraceBean;
import com.lanbevex.android.utils.DrawableUtil;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGallery extends BaseFragment implements AMapLocationListener, AbsListView.OnScrollListener {
    private static final String TAG = "ChuangYiPaoBu-" + FragmentGallery.class.getSimpleName();
    private TextView tv_pic_category, tv_total, tv_city, tv_province, tv_categoryName;
    private ImageView imgV_keywordSearch, imgV_closeKeyWordSearchView, imgV_search;
    private LinearLayout ll_nearby;
    private PullToRefreshGridView gridView;
    /**
     * Set by syncGetScrollData before a next-page request and cleared when a list reply or list
     * error arrives; onScroll ignores scrolling while it is true.
     */
    private boolean isLoadingData = false;
    /**
     * The four filter IDs start at, and reset to, "-1", the value sent when no region or category
     * has been chosen; playground requests send "-1" for province and city whatever these fields
     * hold.
     */
    private String provinceID = "-1";
    private String categoryID = "-1";
    private String subCategoryID = "-1";
    private String cityID = "-1";
    /**
     * Row positions last chosen in ChooseCityActivity; they are sent back to it on the next open,
     * and initParams leaves them unchanged.
     */
    private int provinceSelection = -1;
    private int citySelection = -1;
    /**
     * Positions of the highlighted rows in the category popup's two lists; the submit button
     * builds its label from the categories at these positions.
     */
    private int catIndex = 0;
    private int subCatIndex = 0;
    /**
     * startPage is the page asked for next, counting from 1; curPage and totalPage are copied from
     * the latest list reply, and totalItems only from a reply to page 1, except for searches,
     * which update it on every page.
     */
    private int startPage = 1;
    private int totalItems = 0;
    private int curPage = 0;
    private int totalPage = 0;
    /**
     * 0 selects the region-filtered gallery endpoints in loadTraces and 1 the playground
     * endpoints; the category label click flips it.
     */
    private int traceType = 0;
    private boolean showUnselected = false;
    private ChooseAdapter chooseAdapter = null;
    private ChooseSubAdapter chooseSubAdapter = null;
    private PicAdapter picAdapter = null;
    private List<CategoryBean> categoryList = new ArrayList<CategoryBean>();
    private List<GalleryMapTraceBean> galleryMapTraceList = new ArrayList<GalleryMapTraceBean>();
    PopupWindow popupWindow;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * A non-empty list makes onResume reload from page 1; it is emptied after that reload.
     */
    private ArrayList<Integer> selectIDs;
    /**
     * Filled only by the keyboard timer in onTopRightClick; until then hideSoftInput does nothing.
     */
    private InputMethodManager inputManager;
    private RelativeLayout ll_keywordSearchView;
    private EditText et_keyword;
    private String keyword = "";
    /**
     * The trace chosen for the paid-user and permission checks, read back when the 10085 or 10074
     * reply is handled.
     */
    private String collectionID = "";
    private String collectionName = "";
    private String collectionImage = "";

    /**
     * Sets layoutId to the gallery layout; initViews looks up the views in it under rootView.
     */
    public FragmentGallery() {
        layoutId = R.layout.fragment_gallery;
    }

    @Override
    protected void initData() {
        // The first load uses the defaults: traceType 0, no keyword and all IDs "-1", so it asks
        // getGalleryMapTrace for page 1.
        loadTraces();
    }

    @Override
    protected void initViews() {
        super.initViews();

        setTitleText("图库");
        ((ImageButton) rootView.findViewById(R.id.image_btn_back)).setVisibility(View.INVISIBLE);
        imgV_search = (ImageView) rootView.findViewById(R.id.btn_top_right);
        imgV_search.setVisibility(View.VISIBLE);
        imgV_search.setImageResource(R.drawable.gallery_search_1);
        // Tints the search icon with bg_666; the icon is hidden while the keyword bar is open and
        // shown again when the bar is closed.
        imgV_search.setImageDrawable(DrawableUtil.tintDrawable(imgV_search.getDrawable(), ColorStateList.valueOf(getResources().getColor(R.color.bg_666))));
        selectIDs = new ArrayList<>();
        tv_pic_category = (TextView) rootView.findViewById(R.id.tv_pic_category);
        ll_nearby = (LinearLayout) rootView.findViewById(R.id.ll_nearby);
        tv_total = (TextView) rootView.findViewById(R.id.tv_total);
        tv_city = (TextView) rootView.findViewById(R.id.tv_city);
        tv_province = (TextView) rootView.findViewById(R.id.tv_province);
        tv_categoryName = (TextView) rootView.findViewById(R.id.tv_categoryName);
        ll_keywordSearchView = (RelativeLayout) rootView.findViewById(R.id.ll_keywordSearchView);
        imgV_keywordSearch = (ImageView) rootView.findViewById(R.id.imgV_keywordSearch);
        imgV_keywordSearch.setImageDrawable(DrawableUtil.tintDrawable(imgV_keywordSearch.getDrawable(), ColorStateList.valueOf(getResources().getColor(R.color.bg_666))));
        et_keyword = (EditText) rootView.findViewById(R.id.et_keyword);
        imgV_closeKeyWordSearchView = (ImageView) rootView.findViewById(R.id.imgV_closeKeyWordSearchView);

        imgV_keywordSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A keyword of 1 to 10 characters starts a fresh search from page 1; for example,
                // an 11-character entry only shows the limit warning and loads nothing. The editor
                // action listener set in onTopRightClick runs the same checks.
                keyword = et_keyword.getText().toString();

                if (StringUtils.isEmpty(keyword)) {
                    showWarnToast("请输入关键字");
                } else if (keyword.length() > 10) {
                    showWarnToast("关键字最多10位字符");
                } else {
                    startPage = 1;
                    showDefaultProgress();
                    loadTraces();
                    hideSoftInput(activity);
                }
            }
        });

        imgV_closeKeyWordSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing keyword makes later loads use the non-search endpoints. No reload
                // happens here, so the grid keeps the last search results until the next load.
                keyword = "";
                et_keyword.setText("");
                ll_keywordSearchView.setVisibility(View.GONE);
                imgV_search.setVisibility(View.VISIBLE);
                hideSoftInput(activity);
            }
        });

        gridView = (PullToRefreshGridView) rootView.findViewById(R.id.base_list);
        // Mode BOTH enables pull-down, which restarts at page 1, and pull-up, which fetches the
        // next page through syncGetScrollData.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setShowIndicator(false);
        gridView.setOnScrollListener(this);
        gridView.setPullToRefreshOverScrollEnabled(false);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setVerticalFadingEdgeEnabled(false);
        tv_pic_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching type drops the keyword and all filters through initParams, then
                // reloads page 1. When the label reads 场地跑, it becomes 路跑 and traceType becomes 1;
                // from 路跑 it goes back to 场地跑 and 0. Any other label text changes neither, but the
                // reset and reload still run.
                keyword = "";
                et_keyword.setText("");
                if (tv_pic_category.getText().equals("场地跑")) {
                    tv_pic_category.setText("路跑");
                    traceType = 1;
                } else if (tv_pic_category.getText().equals("路跑")) {
                    tv_pic_category.setText("场地跑");
                    traceType = 0;
                }
                initParams();
                showDefaultProgress();
                loadTraces();
            }
        });
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down resets to page 1 without touching isLoadingData, so the reply replaces
                // the whole list in parseJsonForGalleryMapTraceList.
                startPage = 1;
                showDefaultProgress();
                loadTraces();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                syncGetScrollData();
            }
        });
        gridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // curPage and totalPage come from the latest list reply; this only shows a toast
                // and does not stop a next-page request.
                if (curPage >= totalPage) {
                    ToastyUtils.toastNormalBOTTOM("没有了～");
                }
            }
        });
        picAdapter = new PicAdapter(activity, galleryMapTraceList);
        gridView.setAdapter(picAdapter);

        rootView.findViewById(R.id.r_chooseCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Categories are fetched once; after the 10005 reply fills categoryList, later
                // clicks open the popup from the cached list.
                if (categoryList.size() > 0) {
                    selectCategory(rootView, categoryList);
                } else {
                    loadCategory();
                }
            }
        });

        rootView.findViewById(R.id.linear_chooseCity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the previous row picks; the result is matched in onActivityResult by
                // resultCode 10134.
                Intent loadAreaJson = new Intent(activity, ChooseCityActivity.class);
                loadAreaJson.putExtra("provinceSelection", provinceSelection);
                loadAreaJson.putExtra("citySelection", citySelection);
                startActivityForResult(loadAreaJson, 10134);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Rows whose source is 场地跑 open PlaygroundRunActivity directly, and all others
                // open SystemTraceActivity through showSystemTrace; both receive the same ID, name
                // and thumbnail extras.
                GalleryMapTraceBean bean = galleryMapTraceList.get(position);
                String collectionId = bean.getID();
                String name = bean.getName();
                String image = bean.getThumbnailUrl();
                if (bean.getSourceFrom().equals("场地跑")) {
                    intent.setClass(activity, PlaygroundRunActivity.class);
                    intent.putExtra("collection_name", bean.getName());
                    intent.putExtra("collectionID", collectionId);
                    intent.putExtra("collection_image", bean.getThumbnailUrl());
                    startActivity(intent);
                } else {
                    showSystemTrace(collectionId, name, image);
                }
            }
        });
        ll_nearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locating starts only when both coarse and fine location are granted; otherwise
                // both are requested under code 10083, which onRequestPermissionsResult answers.
                boolean hasCoarseLocationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                boolean hasFineLocationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if (hasCoarseLocationPermission && hasFineLocationPermission) {
                    showProgress("正在定位…");
                    onLocation();
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 10083);
                }
            }
        });
    }

    //从设置界面返回，或选择城市后返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 10084 is the app settings screen opened after a denied request; when it returns
        // RESULT_CANCELED, either location permission is enough to start locating here. The city
        // branch tests resultCode, not requestCode, against 10134 and reads all six extras from
        // the intent.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 10084) {
            boolean granted1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean granted2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (granted1 || granted2) {
                showProgress("正在定位…");
                onLocation();
            } else {
                ToastyUtils.toastWarn("权限被拒绝");
            }
        } else if (resultCode == 10134) {
            provinceSelection = intent.getExtras().getInt("provinceSelection");
            citySelection = intent.getExtras().getInt("citySelection");
            provinceID = intent.getExtras().getString("provinceID");
            cityID = intent.getExtras().getString("cityID");
            tv_city.setText(intent.getExtras().getString("city"));
            tv_province.setText(intent.getExtras().getString("province"));
            // A new region restarts at page 1 but keeps the keyword, the category and traceType.
            startPage = 1;
            showDefaultProgress();
            loadTraces();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the SystemTraceActivity intent with the same three extras that PlaygroundRunActivity
     * gets from the item click.
     */
    private void showSystemTrace(String id, String name, String image) {
        Intent intent = new Intent(activity, SystemTraceActivity.class);
        intent.putExtra("collectionID", id);
        intent.putExtra("collection_name", name);
        intent.putExtra("collection_image", image);
        startActivity(intent);
    }

    /**
     * Hides the keyboard only when the activity has a focused view with a window token and
     * inputManager has already been filled by onTopRightClick.
     */
    private void hideSoftInput(Activity activity) {
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        0);
            }
        }
    }

    @Override
    protected void onTopRightClick(View view) {
        // Opens the keyword bar in place of the search icon and gives the field focus. The
        // keyboard is requested 200 ms later on a Timer thread, which also fills inputManager on
        // first use. SOFT_INPUT_ADJUST_NOTHING keeps the window from resizing when the keyboard
        // appears. The editor listener is set again on every open.
        imgV_search.setVisibility(View.INVISIBLE);
        ll_keywordSearchView.setVisibility(View.VISIBLE);
        et_keyword.setFocusable(true);
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.requestFocus();
        et_keyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // 延迟弹出软键盘
        new Timer().schedule(new TimerTask() {
            public void run() {
                if (inputManager == null) {
                    inputManager = (InputMethodManager) et_keyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                inputManager.showSoftInput(et_keyword, 0);
            }
        }, 200);

        et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME search action or an Enter key event runs the search; true is
                // returned only when a search starts, so rejected input is left to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    keyword = et_keyword.getText().toString();
                    if (StringUtils.isEmpty(keyword)) {
                        showWarnToast("请输入关键字");
                    } else if (keyword.length() > 10) {
                        showWarnToast("关键字最多10位字符");
                    } else {
                        startPage = 1;
                        showDefaultProgress();
                        loadTraces();
                        hideSoftInput(activity);
                        return true;
                    }
                }
                return false;
            }
        });

        activity.getCurrentFocus().setFocusable(true);
        activity.getCurrentFocus().setFocusableInTouchMode(true);

    }

    /**
     * Page loads are guarded by isLoadingData. The second check inside the lock keeps two callers
     * from both advancing startPage. The flag is cleared again in notifyDataChanged and
     * handleErrorMessage for 10007, 10026 and 10027, and in the no-network branches of the load
     * methods. handleErrorMessage and loadTraces' no-network branch also step a failed next page
     * back. If a load is already running, this call only closes the pull-up indicator.
     */
    private void syncGetScrollData() {
        if (!isLoadingData) {
            synchronized (this) {
                if (!isLoadingData) {
                    isLoadingData = true;
                    // For example, after page 2 has loaded this asks for page 3. Paging past
                    // totalPage is caught when the reply comes back empty, where
                    // parseJsonForGalleryMapTraceList steps startPage back.
                    startPage++;
                    loadTraces();
                }
            }
        } else {
            onLoaded();
        }

    }

    private void onLoaded() {
        // Closes the pull indicator and stamps its last-updated label; it runs after list replies,
        // list errors, empty pages and offline attempts.
        gridView.onRefreshComplete();
        gridView.getLoadingLayoutProxy().setLastUpdatedLabel(getTime());
    }

    /**
     * 格式化time
     */
    private String getTime() {
        // Month-day and hour:minute in 24-hour form, taken from the current clock.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * The client and its options are created on first use and reused. Battery-saving mode, a
     * reverse-geocoded address and setOnceLocation(true) ask for a single fix per startLocation,
     * delivered to onLocationChanged.
     */
    private void onLocation() {
        if (null == locationClient) {
            locationClient = new AMapLocationClient(getContext());
        }

        if (null == locationOption) {
            locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);//设置定位模式为省电模式
            locationOption.setNeedAddress(true);//设置返回逆地理地址信息
            locationOption.setOnceLocation(true);//设置单次定位
        }

        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A fix whose provider is GPS is rejected with a weak-signal warning and the client is not
        // stopped; other fixes stop the client first. Either coordinate printing as 0.0 counts as
        // a failure. With an adcode, the nearby screen opens with the city, the coordinates and
        // the adcode as strings. Without one, the place details are posted to submitNoAdcodeInfo
        // under identifier 0, which notifyDataChanged has no case for.
        hideProgress();
        if (aMapLocation != null) {
            if (!aMapLocation.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
                String longitudeStr = Double.toString(aMapLocation.getLongitude());
                String latitudeStr = Double.toString(aMapLocation.getLatitude());
                String city = aMapLocation.getCity();
                locationClient.stopLocation();

                if (longitudeStr.equals("0.0") || latitudeStr.equals("0.0")) {
                    showWarnToast("定位失败，没有获取到经纬度");
                } else {
                    if (!StringUtils.isEmpty(aMapLocation.getAdCode())) {
                        startActivity(new Intent(getActivity(), GalleryNearbyActivity.class)
                                .putExtra("cityName", city)
                                .putExtra("longitude", longitudeStr)
                                .putExtra("latitude", latitudeStr)
                                .putExtra("adcode", aMapLocation.getAdCode())
                        );
                    } else {
                        showWarnToast("定位失败，当前地区不支持");

                        String country = aMapLocation.getCountry();
                        String province = aMapLocation.getProvince();
                        String cityStr = aMapLocation.getCity();
                        String cityCode = aMapLocation.getCityCode();
                        String adcode = aMapLocation.getAdCode();
                        String address = aMapLocation.getAddress();

                        if (RunnerApplication.isNetworkAvailable(activity)) {
                            RequestParams params = UrlUtils.putSaveParam(null);
                            params.put("country", country);
                            params.put("province", province);
                            params.put("city", cityStr);
                            params.put("cityID", cityCode);
                            params.put("adcode", adcode);
                            params.put("longitude", longitudeStr);
                            params.put("latitude", latitudeStr);
                            httpClient.postRequest(0, UrlUtils.formatUrl("common", "submitNoAdcodeInfo"), UrlUtils.encodeRP(params), this);
                        }
                    }
                }
            } else {
                showWarnToast("gps信号差，定位失败");
            }
        } else {
            showWarnToast("定位失败");
        }
    }

    private void initParams(){
        // Resets the filters, the paging and the three labels to their defaults. keyword,
        // provinceSelection, citySelection and the popup adapters are not touched, so the caller
        // clears keyword itself.
        provinceID = "-1";
        categoryID = "-1";
        subCategoryID = "-1";
        cityID = "-1";
        catIndex = 0;
        subCatIndex = 0;
        startPage = 1;
        totalItems = 0;
        curPage = 0;
        totalPage = 0;
        tv_province.setText("全国");
        tv_city.setText("请选择城市");
        tv_categoryName.setText("请选择类别");
    }

    void loadTraces() {
        // traceType 1 with a keyword searches playground traces with province and city forced to
        // -1; traceType 1 without one goes to loadPlaygroundTraces; traceType 0 with a keyword
        // calls searchGalleryMapTrace; and traceType 0 without one calls getGalleryMapTrace. Both
        // searches share identifier 10027, so their replies are parsed alike. Each request asks
        // for 20 items from startPage.
        if (RunnerApplication.isNetworkAvailable(activity)) {
            RequestParams params = UrlUtils.putSaveParam(null);
            if (traceType == 1) {
                if (!StringUtils.isEmpty(keyword)) {
                    params.put("timeStamp", "0");
                    params.put("categoryID", categoryID);
                    params.put("subCategoryID", subCategoryID);
                    params.put("cityID", "-1");
                    params.put("provinceID", "-1");
                    params.put("startPage", startPage);
                    params.put("pageNum", "20");
                    params.put("keyword", keyword);
                    httpClient.postRequest(10027, UrlUtils.formatUrl("trace", "searchPlaygroundGalleryMapTrace"), UrlUtils.encodeRP(params), this);
                } else {
                    loadPlaygroundTraces();
                }
            } else {
                if (!StringUtils.isEmpty(keyword)) {
                    params.put("timeStamp", "0");
                    params.put("categoryID", categoryID);
                    params.put("subCategoryID", subCategoryID);
                    params.put("cityID", cityID);
                    params.put("provinceID", provinceID);
                    params.put("startPage", startPage);
                    params.put("pageNum", "20");
                    params.put("keyword", keyword);
                    httpClient.postRequest(10027, UrlUtils.formatUrl("trace", "searchGalleryMapTrace"), UrlUtils.encodeRP(params), this);
                } else {
                    params.put("timeStamp", "0");
                    params.put("categoryID", categoryID);
                    params.put("subCategoryID", subCategoryID);
                    params.put("cityID", cityID);
                    params.put("provinceID", provinceID);
                    params.put("startPage", startPage);
                    params.put("pageNum", "20");
                    httpClient.postRequest(10007, UrlUtils.formatUrl("trace", "getGalleryMapTrace"), UrlUtils.encodeRP(params), this);
                }
            }
        } else {
            // Example: a failed fetch of page 3 leaves startPage at 2, so the next pull-up asks
            // for page 3 again.
            if (startPage > 1) startPage--;
            hideProgress();
            onLoaded();
            isLoadingData = false;
            showWarnToast("没有网络");
        }
    }

    void loadPlaygroundTraces() {
        // Fetches the playground list with province and city fixed at -1 under identifier 10026.
        // Its no-network branch clears the loading flag and closes the indicator but leaves
        // startPage as it is.
        if (RunnerApplication.isNetworkAvailable(activity)) {
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("timeStamp", "0");
            params.put("categoryID", categoryID);
            params.put("subCategoryID", subCategoryID);
            params.put("cityID", "-1");
            params.put("provinceID", "-1");
            params.put("startPage", startPage);
            params.put("pageNum", "20");
            httpClient.postRequest(10026, UrlUtils.formatUrl("trace", "getGalleryMapTracePlayground"), UrlUtils.encodeRP(params), this);
        } else {
            hideProgress();
            onLoaded();
            showWarnToast("没有网络");
            isLoadingData = false;
        }
    }

    void loadCategory() {
        // Fetches the category tree under 10005; handleUIMessage parses the reply in case 7023,
        // which opens the popup.
        if (RunnerApplication.isNetworkAvailable(activity)) {
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("timeStamp", "0");
            httpClient.postRequest(10005, UrlUtils.formatUrl("trace", "getCategory"), UrlUtils.encodeRP(params), this);
        } else {
            hideProgress();
            showWarnToast("没有网络");
        }
    }

    @Override
    public void notifyDataChanged(int identify, JSONObject jsonObject) {
        // Each list or category reply is forwarded as a Message with its own what code, 7023 to
        // 7026. The list cases clear isLoadingData as soon as the reply is forwarded.
        // super.notifyDataChanged runs after the switch, except where the 10085 case returns
        // early.
        JSONObject resultObj = jsonObject.optJSONObject("result");
        switch (identify) {
            case 10005://轨迹分类
                parseJsonForCategoryListEvent(resultObj.optJSONArray("data"));
                break;

            case 10007://图库列表
                getGalleryMapTraceEvent(resultObj.optJSONObject("data"));
                isLoadingData = false;
                break;

            case 10026://场地跑图库列表
                getGalleryMapTracePlaygroundEvent(resultObj.optJSONObject("data"));
                isLoadingData = false;
                break;

            case 10027://搜索图库列表
                getSearchGalleryMapTraceEvent(resultObj.optJSONObject("data"));
                isLoadingData = false;
                break;

            case 10085://判断用户是否支付过
                // Status 0 marks a paid user: it stores the grade and opens the stored trace.
                // Statuses 2 and 4 show an alert. Any other status goes on to the bean permission
                // check under 10074. A missing result or data object ends here with nothing shown.
                try {
                    JSONObject data = jsonObject.getJSONObject("result").getJSONObject("data");

                    int status = data.optInt("Status");

                    RunnerApplication.setIsPayedUser(status == 0);

                    if (status == 0) {
                        RunnerApplication.setIsPayedUserGrade(data.optInt("Grade"));
                        showSystemTrace(collectionID, collectionName, collectionImage);
                        return;
                    } else if (status == 2) {
                        showAlert("会员已被锁定，请至设置中反馈");
                        return;
                    } else if (status == 4) {
                        showAlert("该账号已在另一台设备登录使用");
                        return;
                    } else {
                        getNotPayedUserPermissionForTrace(collectionID, collectionName, collectionImage);
                    }
                } catch (JSONException e) {
                }
                break;

            case 10074://非付费用户查看轨迹的权限
                // data is read as an int; case 5069 opens the trace when it is 1 and otherwise
                // offers the bean dialog.
                int permission = resultObj.optInt("data");
                Message msg = Message.obtain();
                msg.arg1 = permission;
                msg.what = 5069;
                sendUIMessage(msg);
                break;

            case 10160://奖励跑豆
                // The bean count goes to case 5079, which shows a toast only for counts above
                // zero.
                int beans = resultObj.optJSONObject("data").optInt("beans");
                Message m = Message.obtain();
                m.what = 5079;
                m.arg1 = beans;
                sendUIMessage(m);
                break;
        }
        super.notifyDataChanged(identify, jsonObject);
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    // 重写父类处理Message方法
    @Override
    public void handleUIMessage(Message msg) {
        // Handles the what codes sent by notifyDataChanged, then passes every message on to super.
        JSONObject jsonObject;
        switch (msg.what) {
            case 7023:
                parseJsonForCategoryList((JSONArray) msg.obj);
                break;

            case 7024: //图库数据
                jsonObject = (JSONObject) msg.obj;
                // The total is taken only from the reply to page 1 and is shown capped: Count
                // 12345 reads 10000+, and Count 250 reads 250. Later pages only update curPage and
                // totalPage.
                if (startPage == 1) {
                    totalItems = jsonObject.optInt("Count");
                    String tmp = "" + totalItems;
                    if (totalItems > 10000) tmp = "10000+";
                    tv_total.setText("共查询到 " + tmp + " 个轨迹图形");
                }
                curPage = jsonObject.optInt("CurPage");
                totalPage = jsonObject.optInt("TotalPage");
                parseJsonForGalleryMapTraceList(jsonObject.optJSONArray("GalleryMapTrace"));
                break;

            case 7025://场地跑图库数据
                jsonObject = (JSONObject) msg.obj;
                // Same as 7024, but the total is shown without the 10000+ cap.
                if (startPage == 1) {
                    totalItems = jsonObject.optInt("Count");
                    tv_total.setText("共查询到 " + totalItems + " 个轨迹图形");
                }
                curPage = jsonObject.optInt("CurPage");
                totalPage = jsonObject.optInt("TotalPage");
                parseJsonForGalleryMapTraceList(jsonObject.optJSONArray("GalleryMapTrace"));
                break;

            case 7026://搜索图库数据
                jsonObject = (JSONObject) msg.obj;
                // Search replies set and show the total on every page, not only on page 1.
                totalItems = jsonObject.optInt("Count");
                curPage = jsonObject.optInt("CurPage");
                totalPage = jsonObject.optInt("TotalPage");
                tv_total.setText("共查询到 " + totalItems + " 个轨迹图形");
                parseJsonForGalleryMapTraceList(jsonObject.optJSONArray("GalleryMapTrace"));
                break;

            case 5069:
                // arg1 1 opens the stored trace. Any other value offers to get beans in
                // NotpayedLimitedActivity, and cancelling does nothing.
                if (msg.arg1 == 1) {
                    showSystemTrace(collectionID, collectionName, collectionImage);
                } else {
                    showConfirmDialog("跑豆不足", "非VIP会员看图每次消耗3个跑豆", new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            Intent intent = new Intent(activity, NotpayedLimitedActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onDialogCancelClick() {
                        }
                    }, "获取跑豆", "放弃");
                }
                break;

            case 5079:
                if (msg.arg1 > 0) {
                    ToastyUtils.toastSuccess("已奖励跑豆" + msg.arg1 + "个");
                }
                break;
        }

        super.handleUIMessage(msg);
    }

    /**
     * Lists the top-level categories in the popup; the row at catIndex gets the txt_light_gray
     * background.
     */
    class ChooseAdapter extends BaseAdapter {
        List<CategoryBean> items;

        ChooseAdapter(List<CategoryBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CategoryBean getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            View v = convertView;
            if (v == null) {
                vh = new ViewHolder();
                v = layoutInflater.inflate(R.layout.txt_lay, null);
                vh.titleView = (TextView) v.findViewById(R.id.textTitle);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }
            vh.titleView.setText(items.get(position).getCategoryName());

            // Both branches set a background because rows are recycled through convertView;
            // without the else, a reused row could keep the highlight of another position.
            if (catIndex == position) {
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.txt_light_gray));
            } else {
                v.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.listview_item));
            }
            return v;
        }

        class ViewHolder {
            TextView titleView;
        }

    }

    /**
     * Lists the subcategories of the category at catIndex. setItems swaps in another category's
     * list and redraws it, and subCatIndex marks the highlighted row.
     */
    class ChooseSubAdapter extends BaseAdapter {
        List<CategoryBean.SubCategory> items;

        ChooseSubAdapter(List<CategoryBean.SubCategory> items) {
            this.items = items;
        }

        void setItems(List<CategoryBean.SubCategory> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CategoryBean.SubCategory getItem(int i) {
            // Returns the row's subcategory; the popup's click handler reads its parent ID and its
            // own ID from it.
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            View v = convertView;
            if (v == null) {
                vh = new ViewHolder();
                v = layoutInflater.inflate(R.layout.txt_lay, null);
                vh.titleView = (TextView) v.findViewById(R.id.textTitle);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }
            vh.titleView.setText(items.get(position).getCategoryName());

            if (subCatIndex == position) {
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.txt_light_gray));
            } else {
                v.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.listview_item));
            }

            return v;
        }

        class ViewHolder {
            TextView titleView;
        }

    }

    // 分类数据处理
    private void parseJsonForCategoryList(JSONArray array) {
        // Gson turns the array into CategoryBean objects that replace categoryList. The popup
        // opens only when at least one category arrived, and a null array leaves the old list.
        if (array != null) {
            Type categoryType = new TypeToken<List<CategoryBean>>() {
            }.getType();
            categoryList = gson.fromJson(array.toString(), categoryType);
            if (categoryList.size() > 0) {
                selectCategory(rootView, categoryList);
            }
        }
    }

    // 发送分类数据处理事件
    private void parseJsonForCategoryListEvent(Object object) {
        Message message = Message.obtain();
        message.obj = object;
        message.what = 7023;
        sendUIMessage(message);
    }

    // 图库数据处理
    private void parseJsonForGalleryMapTraceList(JSONArray array) {
        // An empty or missing array is handled in one of two ways. If the reply reported zero
        // items and zero pages, the grid is cleared, as for a query with no matches. Otherwise, on
        // a page past 1, startPage steps back: with totalPage 3, an empty page 4 returns startPage
        // to 3, and the next pull-up asks for page 4 again.
        if (array == null || array.length() == 0) {
            if (totalItems == 0 && totalPage == 0) {
                galleryMapTraceList.clear();
                picAdapter.notifyDataSetChanged();
            } else if (startPage > 1) {
                startPage--;
            }
            onLoaded();
            hideProgress();
            return;
        }

        // A page-1 reply replaces the grid: it scrolls to the top and clears the old rows before
        // appending. Later pages are appended to the end.
        if (startPage == 1 && galleryMapTraceList.size() > 0) {
            gridView.getRefreshableView().smoothScrollToPosition(0);
            galleryMapTraceList.clear();
        }
        Type galleryMapTraceListType = new TypeToken<List<GalleryMapTraceBean>>() {
        }.getType();
        List<GalleryMapTraceBean> galleryMapTraceSubList = gson.fromJson(array.toString(), galleryMapTraceListType);
        if (galleryMapTraceSubList != null && galleryMapTraceSubList.size() > 0) {
            int length = galleryMapTraceSubList.size();
            for (int i = 0; i < length; i++) {
                galleryMapTraceList.add(galleryMapTraceSubList.get(i));
            }
            galleryMapTraceSubList.clear();
        }
        onLoaded();

        // refreshData runs only with a non-empty list; the empty case is handled above with
        // notifyDataSetChanged.
        if (galleryMapTraceList != null && !galleryMapTraceList.isEmpty()) {
            picAdapter.refreshData(galleryMapTraceList);
        }
        hideProgress();
    }

    // 发送图库数据处理事件
    private void getGalleryMapTraceEvent(Object object) {
        // what 7024 is read by the matching case in handleUIMessage; 7025 and 7026 below do the
        // same for playground and search replies.
        Message message = Message.obtain();
        message.obj = object;
        message.what = 7024;
        sendUIMessage(message);
    }

    private void getGalleryMapTracePlaygroundEvent(Object object) {
        Message message = Message.obtain();
        message.obj = object;
        message.what = 7025;
        sendUIMessage(message);
    }

    private void getSearchGalleryMapTraceEvent(Object object) {
        Message message = Message.obtain();
        message.obj = object;
        message.what = 7026;
        sendUIMessage(message);
    }

    /**
     * Builds a fresh popup view on each call but reuses chooseAdapter, chooseSubAdapter and
     * popupWindow, so the highlighted rows and the chosen IDs carry over between openings. The
     * category at catIndex needs subcategories, since both the initial sub list and the submit
     * label read from it. The popup takes the full width and a third of the screen height and is
     * shown at the bottom of anchor's window.
     */
    public void selectCategory(View anchor, List<CategoryBean> categories) {
        View view = layoutInflater.inflate(R.layout.choose_multi_lay, null);
        final Button submit = (Button) view.findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit reloads page 1 with categoryID and subCategoryID as the row clicks set
                // them; the label is built from catIndex and subCatIndex, so a subcategory must
                // exist at subCatIndex.
                startPage = 1;
                popupWindow.dismiss();
                tv_categoryName.setText(categories.get(catIndex).getCategoryName() + "-" + categories.get(catIndex).getSubCategory().get(subCatIndex).getCategoryName());
                loadTraces();
            }
        });

        final ListView subCategory = (ListView) view.findViewById(R.id.lv_choose_subCategory);
        subCategory.setDivider(null);
        subCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A subcategory row sets both IDs from the row itself: categoryID from its parent
                // ID and subCategoryID from its own ID.
                subCatIndex = i;

                categoryID = chooseSubAdapter.getItem(i).getParentID();
                subCategoryID = chooseSubAdapter.getItem(i).getID();

                chooseSubAdapter.notifyDataSetChanged();
            }
        });

        final ListView category = (ListView) view.findViewById(R.id.lv_choose_category);
        category.setDivider(null);
        category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing a category filters by that category alone: subCategoryID goes back to
                // -1 and the highlight to the first subcategory, until a subcategory row is
                // tapped.
                catIndex = i;
                subCatIndex = 0;
                chooseAdapter.notifyDataSetChanged();

                categoryID = categories.get(catIndex).getID();
                subCategoryID = "-1";

                if (chooseSubAdapter == null) {
                    chooseSubAdapter = new ChooseSubAdapter(categories.get(catIndex).getSubCategory());
                    subCategory.setAdapter(chooseSubAdapter);
                } else {
                    subCategory.setAdapter(chooseSubAdapter);
                    chooseSubAdapter.setItems(categories.get(catIndex).getSubCategory());
                }
            }
        });

        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keyboard or trackball selection refreshes the sub list from catIndex, which only
                // row clicks change.
                subCategory.setAdapter(chooseSubAdapter);
                chooseSubAdapter.setItems(categories.get(catIndex).getSubCategory());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // On reopening, the existing adapters are attached to the new list views and scrolled to
        // the saved positions.
        if (chooseAdapter == null) {
            chooseAdapter = new ChooseAdapter(categories);
            category.setAdapter(chooseAdapter);
        } else {
            category.setAdapter(chooseAdapter);
            category.setSelection(catIndex);
            chooseAdapter.notifyDataSetChanged();
        }
        if (chooseSubAdapter == null) {
            chooseSubAdapter = new ChooseSubAdapter(categories.get(catIndex).getSubCategory());
            subCategory.setAdapter(chooseSubAdapter);
        } else {
            subCategory.setAdapter(chooseSubAdapter);
            subCategory.setSelection(subCatIndex);
            chooseSubAdapter.setItems(categories.get(catIndex).getSubCategory());
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(getActivity());
            // A fully transparent background drawable is set once, when the window is first
            // created.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(dw);
        }
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(RunnerUtils.getSceenHeight() / 3);
        popupWindow.setAnimationStyle(R.style.popuStyle);
        popupWindow.update();
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 from a cleared list only when selectIDs holds entries, then empties it so
        // the reload happens once.
        if (selectIDs != null && selectIDs.size() > 0) {
            gridView.getRefreshableView().smoothScrollToPosition(0);
            galleryMapTraceList.clear();
            picAdapter.notifyDataSetChanged();
            startPage = 1;
            curPage = 0;
            totalPage = 0;
            loadTraces();
            selectIDs.clear();
        }
    }

    @Override
    public int handleErrorMessage(int identify, Object obj) {
        // For the three list identifiers, a failure rolls paging back and closes the indicator.
        // 10007 then returns 1 without calling super, while all other identifiers go to
        // super.handleErrorMessage.
        hideProgress();
        if (identify == 10007 || identify == 10026 || identify == 10027) {
            if (startPage > 1) startPage--;
            isLoadingData = false;
            onLoaded();
        }
        switch (identify) {
            case 10007://图库列表

                JSONObject result = (JSONObject) obj;
                int ret = result.optInt("ret");

                return 1;
        }
        return super.handleErrorMessage(identify, obj);
    }

    /**
     * Stores the trace, then asks the server whether a non-paying user may view it; the 10074
     * reply becomes message 5069. With no network, nothing is stored or shown.
     */
    private void getNotPayedUserPermissionForTrace(String collectionID, String collectionName, String collectionImage) {
        if (RunnerApplication.isNetworkAvailable(activity)) {
            this.collectionID = collectionID;
            this.collectionName = collectionName;
            this.collectionImage = collectionImage;

            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("collectionID", collectionID);
            httpClient.postRequest(10074, UrlUtils.formatUrl("user", "getNotPayedUserPermissionForTraceNew"), UrlUtils.encodeRP(params), this);
        }
    }

    /**
     * Stores the trace, then asks whether the user has paid. The 10085 reply either opens the
     * trace, shows an alert or goes on to getNotPayedUserPermissionForTrace.
     */
    private void getUserIsPayedForTrace(String collectionID, String collectionName, String collectionImage) {
        this.collectionID = collectionID;
        this.collectionName = collectionName;
        this.collectionImage = collectionImage;

        if (RunnerApplication.isNetworkAvailable(activity)) {
            RequestParams params = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10085, UrlUtils.formatUrl("user", "getUserIsPayed"), UrlUtils.encodeRP(params), this);
        } else {
            ToastyUtils.toastWarn("没有网络");
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page when the first visible index plus the visible count equals
        // totalItemCount minus 2. Example: with 40 items, 30 as the first visible index and 8
        // visible, the sum is 38, which equals 38, so a load starts. The test is an exact match
        // and is skipped while a load is running.
        if (isLoadingData) {
            return;
        }
        if (totalItemCount > 2 && (firstVisibleItem + visibleItemCount) == (totalItemCount - 2)) {
            syncGetScrollData();
        }
    }

    /**
     * Last visible position recorded when a touch scroll starts; onScrollStateChanged compares
     * against it when scrolling stops.
     */
    private int currentIndex = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        synchronized (this) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (view.getLastVisiblePosition() > currentIndex) {
                        int count = view.getCount();
                        if (count > 1) {
                            int lastItem = view.getLastVisiblePosition();
                            if (lastItem == count - 1) {
                            }
                        }
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    currentIndex = view.getLastVisiblePosition();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, for the coarse permission that was requested first, decides.
        // Denial offers the app settings screen under 10084, which onActivityResult handles on
        // return.
        if (requestCode == 10083) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showProgress("正在定位…");
                onLocation();
            } else {
                showConfirmDialog("没有权限", "请在设置里开启定位权限", new DialogContext.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick() {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // 根据包名打开对应的设置界面
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        startActivityForResult(intent, 10084);
                    }

                    @Override
                    public void onDialogCancelClick() {
                    }
                }, "去添加定位权限", "放弃");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the status bar to white before the base class builds the view.
        setStatusBarColor4(Color.WHITE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears Glide's memory cache on low memory; the disk cache is kept.
        Glide.get(activity).clearMemory();
    }
}
