/*
 * Shows the details of one activity, fetched from the server using the id passed in the actID
 * extra. initData2 posts the request. handleSuccessMessage, keyed by request code 10105, parses
 * the response into detailBean, fills the views bound in initView and starts two worker threads.
 * Those threads render the notes and description HTML, downloading any embedded images, and hand
 * the results to textHandler, which sets them on the UI thread. The picture, progress and submit
 * handlers open other screens from detailBean once it has loaded.
 */
package com.lanbevex.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.detail.DetailMainActivity;
import com.lanbevex.android.activity.detail.DetailMainPlaygroundActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.model.ActivityDetailBean;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.ImageDownloadUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ActDetailActivity extends BaseRunnerActivity {

    ImageView picture;
    TextView city;
    TextView name;
    TextView publishTime;
    TextView browseCount;
    TextView startFinishTime;
    TextView registerFinishTime;
    TextView playerCountLimit;
    TextView registeredPlayerCount;

    TextView description;
    TextView participationNotes;

    /**
     * Stays null until the detail response is handled, which is why progressClick and submitClick
     * check it: clicks before loading do nothing.
     */
    ActivityDetailBean detailBean = null;
    /**
     * Copied from the bean when it loads and later passed on as actName by progressClick.
     */
    String activityName = "";

    /**
     * Treats each image source as an integer resource id, so a non-numeric src throws
     * NumberFormatException. Bounds are set to the drawable's intrinsic size so it is drawn at its
     * natural dimensions.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);

            //根据id从资源文件中获取图片对象
            Drawable d = getResources().getDrawable(id);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };

    public ActDetailActivity() {
        super();
        // Chooses this screen's layout through the inherited layoutId field, set in the
        // constructor so it is in place before onCreate.
        layoutId = R.layout.activity_detail_lay;
    }

    /**
     * Fetches and decodes an image synchronously, blocking on the network. In the shown code it is
     * called only from the image getters inside the two worker threads. It returns null for an
     * empty URL, or after logging the message when opening, reading or decoding fails.
     */
    private Drawable loadImageFromNetwork(String imageUrl) {
        Drawable drawable = null;
        try {
            if (StringUtils.isEmpty(imageUrl))
                return null;
            else
                imageUrl = imageUrl.replaceAll("\\\\'", "");
            InputStream inputStream = (InputStream) new URL(imageUrl).getContent();

            // The second argument is only a source label; createFromStream returns null when the
            // bytes cannot be decoded.
            drawable = Drawable.createFromStream(inputStream, "src");
            inputStream.close();
        } catch (IOException e) {
            Log.d("test", e.getMessage());
        } catch (Exception e) {
            Log.d("test", e.getMessage());
        }
        return drawable;
    }

    @Override
    protected void initView() {
        // handleSuccessMessage writes to all of these fields, so they must be bound before a
        // response is handled.
        super.initView();
        setTitleText("活动详情");
        picture = (ImageView) findViewById(R.id.iv_pic);
        city = (TextView) findViewById(R.id.tv_City);
        browseCount = (TextView) findViewById(R.id.tv_BrowseCount);
        participationNotes = (TextView) findViewById(R.id.tv_ParticipationNotes);
        description = (TextView) findViewById(R.id.tv_Description);
        name = (TextView) findViewById(R.id.tv_Name);
        playerCountLimit = (TextView) findViewById(R.id.tv_PlayerCountLimit);
        publishTime = (TextView) findViewById(R.id.tv_PublishTime);
        registeredPlayerCount = (TextView) findViewById(R.id.tv_RegisteredPlayerCount);
        registerFinishTime = (TextView) findViewById(R.id.tv_RegisterFinishTime);
        startFinishTime = (TextView) findViewById(R.id.tv_StartTime_FinishTime);
    }

    @Override
    protected void initData2() {
        super.initData2();
        // Without an actID extra no request is sent, so the views keep their layout defaults and
        // detailBean stays null.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("actID") != null) {
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("actID", getIntent().getExtras().getString("actID"));
            // Request code 10105 is matched in handleSuccessMessage and passed to needLogin, so
            // all three must stay the same.
            httpClient.postRequest(
                    10105,
                    UrlUtils.formatUrl("activities", "getActivity"),
                    UrlUtils.encodeRP(params), this);
        }
    }

    /**
     * A Handler built with the no-argument constructor is bound to the Looper of the thread that
     * constructs the activity. The worker threads therefore post their rendered text here instead
     * of touching views directly. The what value selects both the view and the bundle key.
     */
    Handler textHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // This code and the notes key must match what the notes thread sends; likewise
                // 5032 and description for the other thread.
                case 5031:
                    CharSequence noteString = msg.getData().getCharSequence("notes");
                    participationNotes.setText(noteString);
                    break;
                case 5032:
                    CharSequence descriptionString = msg.getData().getCharSequence("description");
                    description.setText(descriptionString);
                    break;

            }
        }
    };

    @Override
    public int handleSuccessMessage(int requestCode, Object result) {
        if (requestCode == 10105) {//获取活动详情成功
            try {
                // The payload is nested: the response holds result, and its data field, read as a
                // string, is what Gson maps onto the bean.
                JSONObject data = new JSONObject(result.toString()).optJSONObject("result");
                detailBean = gson.fromJson(data.optString("data").toString(), ActivityDetailBean.class);

                city.setText(detailBean.getCity());
                browseCount.setText(detailBean.getBrowseCount() + "");

                activityName = detailBean.getName();
                name.setText(activityName);

                // Only the string 0 means no cap and shows a fixed label instead of a number. Any
                // other value is shown with a unit suffix.
                if (detailBean.getPlayerCountLimit().equals("0")) {
                    playerCountLimit.setText("无限制");
                } else {
                    playerCountLimit.setText(detailBean.getPlayerCountLimit() + " (人)");
                }


                // Each date is reformatted through DateUtils. If that throws, the raw server
                // string is shown instead, so one bad date does not stop the remaining fields from
                // being filled.
                try {

                    publishTime.setText("发布日期：" + DateUtils.converStringToString(detailBean.getPublishTime(), "yyyy-MM-dd"));
                } catch (Exception e) {
                    publishTime.setText("发布日期：" + detailBean.getPublishTime());
                }

                registeredPlayerCount.setText(detailBean.getRegisteredPlayerCount() + " (人)");


                try {
                    registerFinishTime.setText(DateUtils.converStringToString(detailBean.getRegisterFinishTime(), "yyyy-MM-dd HH:mm"));
                } catch (Exception e) {
                    registerFinishTime.setText(detailBean.getRegisterFinishTime());
                }

                try {
                    // Produces the date, the weekday in parentheses, then start and finish clock
                    // times joined by a tilde. The day comes from the start time only.
                    startFinishTime.setText(DateUtils.converStringToString(detailBean.getStartTime(), "yyyy-MM-dd") + " (" + DateUtils.getWeekFromString(detailBean.getStartTime()) + ") " + DateUtils.converStringToString(detailBean.getStartTime(), "HH:mm") + "~" + DateUtils.converStringToString(detailBean.getFinishTime(), "HH:mm"));
                } catch (Exception e) {
                    startFinishTime.setText(detailBean.getStartTime() + "~" + detailBean.getFinishTime());
                }


                // Only the string 0 hides and disables the register button. submitClick separately
                // requires the value 1 before opening registration.
                if (detailBean.getCanRegister().equals("0")) {
                    Button btn = (Button) findViewById(R.id.btn_CanRegister);
                    btn.setEnabled(false);
                    btn.setVisibility(View.GONE);
                }


                ImageDownloadUtils.getInstance().downloadGalleryImage(picture, detailBean.getThumbnailUrl());
                picture.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The collection type picks the target screen: 0, 1 or 2. Any other value
                        // leaves the intent without a target class.
                        if (detailBean.getCollectionType().equals("0")) {
                            intent.setClass(ActDetailActivity.this, DetailMainActivity.class);
                        } else if (detailBean.getCollectionType().equals("1")) {
                            intent.setClass(ActDetailActivity.this, DetailMainPlaygroundActivity.class);
                        } else if (detailBean.getCollectionType().equals("2")) {
                            intent.setClass(ActDetailActivity.this, SystemTraceActivity.class);
                        }


                        intent.putExtra("collectionID", detailBean.getCollectionID());
                        intent.putExtra("collection_name", detailBean.getCollectionName());
                        intent.putExtra("collection_image", detailBean.getThumbnailPlaygroundUrl());
                        startActivity(intent);
                    }
                });

                // Both threads render HTML off the main thread because the image getter downloads
                // each picture synchronously. They share only detailBean and textHandler and may
                // finish in either order.
                final Thread mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Html.ImageGetter imgGetter = new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                Drawable drawable = null;
                                drawable = loadImageFromNetwork(source);
                                if (drawable == null) {
                                } else {
                                    // 获取屏幕宽度，让图片居中
                                    DisplayMetrics dm = new DisplayMetrics();
                                    dm = getResources().getDisplayMetrics();
                                    int pictureWidth = dm.widthPixels;

                                    // The image is drawn at double size and centred. On a
                                    // 1080-pixel-wide screen, a 300-pixel image gives temp (1080 -
                                    // 600) / 2 = 240 and bounds 240 to 840, and the height is
                                    // doubled the same way. An image wider than half the screen
                                    // makes temp negative and overflows both edges.
                                    int temp = (pictureWidth - drawable.getIntrinsicWidth() * 2) / 2;
                                    drawable.setBounds(temp, 0, pictureWidth - temp, drawable.getIntrinsicHeight() * 2);
                                }

                                return drawable;
                            }
                        };
                        // fromHtml calls imgGetter for each img tag while it parses, so this
                        // blocks until every download has finished or failed.
                        CharSequence sequence = Html.fromHtml(detailBean.getParticipationNotes(), imgGetter, null);

                        // The result goes through textHandler because views may be changed only on
                        // the thread that created them.
                        Message msg = new Message();
                        msg.what = 5031;
                        Bundle bundle = new Bundle();
                        bundle.putCharSequence("notes", sequence);
                        msg.setData(bundle);
                        textHandler.sendMessage(msg);
                    }
                });
                final Thread sThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Html.ImageGetter imgGetter = new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                Drawable drawable = null;
                                drawable = loadImageFromNetwork(source);
                                if (drawable == null) {
                                } else {
                                    // 获取屏幕宽度，让图片居中
                                    DisplayMetrics dm = new DisplayMetrics();
                                    dm = getResources().getDisplayMetrics();
                                    int pictureWidth = dm.widthPixels;

                                    int temp = (pictureWidth - drawable.getIntrinsicWidth() * 2) / 2;
                                    drawable.setBounds(temp, 0, pictureWidth - temp, drawable.getIntrinsicHeight() * 2);
                                }

                                return drawable;
                            }
                        };
                        // Same steps as the notes thread, but for the description, sent with what
                        // 5032 under the description key.
                        CharSequence sequence = Html.fromHtml(detailBean.getDescription(), imgGetter, null);

                        Message msg = new Message();
                        msg.what = 5032;
                        Bundle bundle = new Bundle();
                        bundle.putCharSequence("description", sequence);
                        msg.setData(bundle);
                        textHandler.sendMessage(msg);
                    }
                });


                mThread.start();
                sThread.start();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Every request code, including 10105 after it is handled here, is also passed to the
        // superclass.
        return super.handleSuccessMessage(requestCode, result);
    }

    @Override
    public void notifyDataChanged(int actionID, JSONObject json) {
        super.notifyDataChanged(actionID, json);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    //参报进度跳转
    public void progressClick(View v) {
        // The bean supplies the activity id, so this does nothing until the details have loaded.
        if (detailBean == null)
            return;
        Intent intent = new Intent(this, ActRegisterInfoActivity.class);
        intent.putExtra("actID", detailBean.getID());
        intent.putExtra("actName", activityName);
        startActivity(intent);
    }

    //提交按钮
    public void submitClick(View v) {
        // Registration opens only when needLogin returns false, the bean is loaded and canRegister
        // is the string 1. The whole bean is then passed as an extra.
        if (!needLogin(10105) && detailBean != null) {
            if (detailBean.getCanRegister().equals("1")) {
                startActivity(new Intent(this, ActRegisterActivity.class).putExtra("ActivityDetailBean", detailBean));
            }
        }
    }

}
