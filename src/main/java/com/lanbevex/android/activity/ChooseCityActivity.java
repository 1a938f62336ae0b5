/*
 * Shows an expandable list of provinces with their cities, indexed by pinyin initial, and returns
 * the chosen one to the caller. initData2 loads the raw JSON from a process-wide cache, from an
 * encrypted asset, or from a network request whose reply arrives in handleSuccessMessage. Each
 * path ends in getProvinceAndCity, which builds GroupItem and ChildItem objects into items.
 * initPinpin then sorts items and hooks up the side letter bar, and initData gives the list to the
 * inner adapter and wires the click that finishes with result code 10134. The adapter shares the
 * items list and reads provinceSelection and citySelection to highlight the previous choice.
 */
package com.lanbevex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.character.CharacterParser;
import com.lanbevex.android.character.PinyinCityComparator;
import com.lanbevex.android.character.SideBar;
import com.lanbevex.android.common.AppConfig;
import com.lanbevex.android.model.ChildItem;
import com.lanbevex.android.model.GroupItem;
import com.lanbevex.android.utils.DES;
import com.lanbevex.android.utils.DataUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ChooseCityActivity extends BaseRunnerActivity {
    private static final String TAG = "ChuangYiPaoBu-" + ChooseCityActivity.class.getSimpleName();

    private MyExpandableListViewAdapter adapter;
    private ExpandableListView listView;
    /**
     * Province groups in display order. Once initPinpin sorts them, the positions sent back in
     * results index this sorted order.
     */
    private List<GroupItem> items = new ArrayList<>();
    /**
     * Group and child indexes of the previous choice, taken from the launching intent. They stay
     * -1 when the intent lacks them.
     */
    private int provinceSelection = -1, citySelection = -1;
    private SideBar sideBar;
    private TextView dialog;
    private CharacterParser characterParser;
    private PinyinCityComparator pinyinComparator;

    public ChooseCityActivity() {
        // Sets the inherited layoutId field in the constructor, so it holds the chooser layout
        // before any lifecycle callback runs.
        layoutId = R.layout.choose_city_lay;
    }

    /**
     * Builds copies that hold only the province name and its index letter. Province IDs and cities
     * are not carried over.
     */
    private List<GroupItem> filledData(List<GroupItem> list) {
        List<GroupItem> mSortList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            GroupItem item = new GroupItem();
            item.setProvince(list.get(i).getProvince());
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(list.get(i).getProvince());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                item.setSortLetters(sortString.toUpperCase());
            } else {
                item.setSortLetters("#");
            }
            mSortList.add(item);
        }
        return mSortList;

    }

    /**
     * Expects JSON shaped as result.data[], where each entry has Province, ProvinceID and a Cities
     * array of City/CityID objects. It appends one GroupItem per entry to items and then sorts
     * them and binds them through initPinpin.
     */
    public void getProvinceAndCity() {
        // With no cached text it warns the user and leaves the list empty.
        if (StringUtils.isEmpty(RunnerApplication.provinceAndCityListData)) {
            ToastyUtils.toastWarnTop("城市数据为空");
            return;
        }
        JsonParser parser = new JsonParser();
        JsonObject paras = parser.parse(RunnerApplication.provinceAndCityListData).getAsJsonObject().getAsJsonObject("result");
        if (paras == null) return;
        JsonArray dataItem = paras.getAsJsonArray("data");
        if (dataItem == null || dataItem.size() <= 0) return;
        int i = 0, dL = dataItem.size();
        for (; i < dL; i++) {
            JsonObject itemObj = dataItem.get(i).getAsJsonObject();
            GroupItem item = new GroupItem();
            // A missing key makes get return null, so this line throws. When called from
            // initData2, the exception reaches its catch and a network request follows.
            item.setProvince(itemObj.get("Province").getAsString());
            item.setProvinceID(itemObj.get("ProvinceID").getAsString());
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(item.getProvince());
            // Takes the first pinyin character upper-cased: a spelling starting with "b" gives
            // "B", which passes the A–Z test below. Any other first character files the province
            // under "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                item.setSortLetters(sortString.toUpperCase());
            } else {
                item.setSortLetters("#");
            }
            // A province without a Cities array keeps whatever cities GroupItem defaults to. The
            // adapter's getChildrenCount later reads that list.
            JsonArray citysItem = itemObj.getAsJsonArray("Cities");
            if (citysItem != null) {
                List<ChildItem> Cities = new ArrayList<>();
                int ctL = citysItem.size(), ti = 0;
                for (; ti < ctL; ti++) {
                    JsonObject Obj = citysItem.get(ti).getAsJsonObject();
                    ChildItem Item = new ChildItem();
                    // Prefix drawn before each city name in its child row.
                    Item.setFlag("\t|--> ");
                    Item.setCity(Obj.get("City").getAsString());
                    Item.setCityID(Obj.get("CityID").getAsString());
                    Cities.add(Item);
                }
                item.setCities(Cities);
            }
            // Appends rather than replaces, so items grows by one group for each data entry.
            items.add(item);
        }
        if (items != null && items.size() > 0)
            initPinpin();
    }

    @Override
    public int handleSuccessMessage(int what, Object extra) {
        // 10006 is the request code that initData2 passes to postRequest, so only the
        // province-and-city reply is handled here.
        if (what == 10006) {
            String res = extra.toString();
            if (!StringUtils.isEmpty(res)) {
                // Stores the reply in the shared application field, so later opens of this screen
                // take the cached branch of initData2.
                RunnerApplication.provinceAndCityListData = res;
                getProvinceAndCity();
            }
        }
        return super.handleSuccessMessage(what, extra);
    }

    public void initData() {
        // Builds the result from the sorted items using the clicked group and child positions. It
        // sends the indexes plus the IDs and names, then closes the screen.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                Intent intentOut = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("provinceSelection", groupPosition);
                bundle.putInt("citySelection", childPosition);
                bundle.putString("provinceID", items.get(groupPosition).getProvinceID());
                bundle.putString("province", items.get(groupPosition).getProvince());
                bundle.putString("cityID", items.get(groupPosition).Cities.get(childPosition).getCityID());
                bundle.putString("city", items.get(groupPosition).Cities.get(childPosition).getCity());
                intentOut.putExtras(bundle);
                setResult(10134, intentOut);
                finish();
                return false;
            }
        });
        adapter.setData(items);
        // A stored selection above zero is scrolled into view and its group expanded, so the
        // previous city is visible.
        if (provinceSelection > 0) {
            listView.setSelection(provinceSelection);
            listView.expandGroup(provinceSelection);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run after items is filled. The sidebar listener jumps to the first group whose index
     * letter matches the touched letter.
     */
    public void initPinpin() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no province starts with that letter, so the list stays where it is.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        // 根据a-z进行排序源数据
        Collections.sort(items, pinyinComparator);
        // Sorting comes before initData, so the adapter, the click positions and provinceSelection
        // all refer to the same sorted order.
        initData();
    }

    /**
     * Creates the pinyin helpers and the adapter before any data arrives. The list starts empty
     * until setData is called.
     */
    @Override
    protected void initView() {
        super.initView();
        setTitleText("选择城市");
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinCityComparator();
        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);
        // The sidebar shows the touched letter in this dialog view.
        sideBar.setTextView(dialog);
        adapter = new MyExpandableListViewAdapter(this);
        listView = (ExpandableListView) findViewById(R.id.listView);
        // Removes the built-in expand indicator. The group row's own arrow image shows the state
        // instead.
        listView.setGroupIndicator(null);
        listView.setDivider(null);
        listView.setAdapter(adapter);
    }

    @Override
    public void notifyDataChanged(int what, JSONObject json) {
        super.notifyDataChanged(what, json);
    }

    /**
     * Copies the optional selection extras into the fields, keeping -1 when an extra is absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.hasExtra("provinceSelection"))
            provinceSelection = intent.getIntExtra("provinceSelection", -1);
        if (intent.hasExtra("citySelection"))
            citySelection = intent.getIntExtra("citySelection", -1);
        super.onCreate(savedInstanceState);
    }

    /**
     * The adapter holds the same list object as items, so clearing it here also empties the
     * adapter's data.
     */
    @Override
    protected void onDestroy() {
        listView = null;
        adapter = null;
        items.clear();
        items = null;
        sideBar = null;
        dialog = null;
        characterParser = null;
        pinyinComparator = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    /**
     * Returns the nationwide choice: both indexes are -1, both IDs are "-1", and the province and
     * city names are "全国". It uses the same result code as a city click.
     */
    public void whole_country_click(View view) {
        Intent intentOut = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("provinceSelection", -1);
        bundle.putInt("citySelection", -1);
        bundle.putString("provinceID", "-1");
        bundle.putString("province", "全国");
        bundle.putString("cityID", "-1");
        bundle.putString("city", "全国");
        intentOut.putExtras(bundle);
        setResult(10134, intentOut);
        finish();
    }

    /**
     * View holder for a city row, stored in the row's tag so a recycled row skips its findViewById
     * lookups.
     */
    class ItemHolder {
        RelativeLayout container;
        TextView title;
    }

    /**
     * View holder for a province row, holding its title, arrow and letter header.
     */
    class GroupHolder {
        TextView title;
        ImageView arrow;
        TextView catalog;
    }

    /**
     * Adapter over GroupItem groups and their ChildItem cities. It also maps between list
     * positions and index letters for the headers and the sidebar.
     */
    class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;
        private Context context;
        /**
         * Replaced by setData with the activity's own list, so both refer to one object.
         */
        public List<GroupItem> items = new ArrayList<>();

        public MyExpandableListViewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        // 获取组数量
        @Override
        public int getGroupCount() {
            return items.size();
        }

        // 获取指定组中的子元素个数
        @Override
        public int getChildrenCount(int groupPosition) {
            // Throws if a group has no city list.
            return items.get(groupPosition).Cities.size();
        }

        // 获取指定的组数据
        @Override
        public GroupItem getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        // 获取指定组中的指定子元素数据
        @Override
        public ChildItem getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).getCities().get(childPosition);
        }

        // 获取指定组的ID, 这个组ID必须是唯一的
        @Override
        public long getGroupId(int groupPosition) {
            // IDs are plain positions, so they identify a row only within the current order.
            return groupPosition;
        }

        // 获取子元素ID, 这个ID必须是在组内唯一
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        // 指定位置相应的组视图
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            GroupItem item = getGroup(groupPosition);
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.group_city_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.arrow = (ImageView) convertView.findViewById(R.id.imgV_arrow);
                holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // The letter header shows only on the first group of each letter. With index letters
            // A, B, B, C, position 2 has section 66 ('B'), but the first position for 66 is 1, so
            // position 2 hides its header.
            int section = getSectionForPosition(groupPosition);
            if (groupPosition == getPositionForSection(section)) {
                holder.catalog.setVisibility(View.VISIBLE);
                holder.catalog.setText(item.getSortLetters());
            } else {
                holder.catalog.setVisibility(View.GONE);
            }
            // The arrow points up when the group is expanded and down when it is collapsed.
            if (isExpanded) {
                holder.arrow.setImageResource(R.drawable.up);
            } else {
                holder.arrow.setImageResource(R.drawable.down);
            }
            holder.title.setText(item.getProvince());
            return convertView;
        }

        // 指定位置相应的子元素视图
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildItem childItem = getChild(groupPosition, childPosition);
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = inflater.inflate(R.layout.city_child_item, parent, false);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_province_city);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                TextView title_tag = (TextView) convertView.findViewById(R.id.textHint);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.title.setText(childItem.getFlag() + childItem.getCity());
            // Highlights the row only when both indexes match the selection passed in by the
            // caller.
            if (groupPosition == provinceSelection && childPosition == citySelection) {
                holder.container.setBackgroundColor(Color.LTGRAY);
            }
            return convertView;
        }

        // 组和子元素的ID是否稳定
        @Override
        public boolean hasStableIds() {
            return true;
        }

        // 设置子元素是否可点击
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public int getSectionForPosition(int position) {
            // Returns the character code of the index letter as the section, so "B" gives 66.
            return items.get(position).getSortLetters().charAt(0);//截取获取ASCII码
        }

        /**
         * Scans linearly for the first group whose upper-cased letter equals the section code. It
         * returns -1 when no group has that letter.
         */
        public int getPositionForSection(int section) {
            for (int i = 0; i < getGroupCount(); i++) {
                String sortStr = items.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Swaps in the caller's list by reference and redraws.
         */
        public void setData(List<GroupItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

    }

    /**
     * Loads the data in this order: the cached application string, then the decrypted asset file,
     * then a network request. Each local success ends in getProvinceAndCity and returns early.
     */
    @Override
    protected void initData2() {
        super.initData2();
        try {
            boolean isLoad = false;
            if (!StringUtils.isEmpty(RunnerApplication.provinceAndCityListData)) {
                isLoad = true;
            } else {
                // Reads the bundled province file and decrypts it with the app key through the DES
                // helper. Only non-empty results are cached.
                String fileContent = DataUtils.getAssetsFile(this, "provinceAndCity.txt");
                if (!StringUtils.isEmpty(fileContent)) {
                    String provinceAndCity = new DES(AppConfig.AppSecretKey).decrypt(fileContent);
                    if (!StringUtils.isEmpty(provinceAndCity)) {
                        RunnerApplication.provinceAndCityListData = provinceAndCity;
                        isLoad = true;
                    }
                }
            }
            if (isLoad) {
                getProvinceAndCity();
                return;
            }
        } catch (Exception e) {
            // Any exception while reading, decrypting or parsing is logged, and control falls
            // through to the network request.
            LogUtils.LogE("MyLog", "ChooesCityActivity-loadCityData-" + e.getMessage());
        }
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams rParams = null;
            // rParams starts as null and is replaced by the object that putSaveParam returns. The
            // code then adds the country and a zero timestamp to it.
            rParams = UrlUtils.putSaveParam(rParams);
            rParams.put("countryID", "CN");
            rParams.put("timeStamp", "0");
            httpClient.postRequest(10006, UrlUtils.formatUrl("common", "getProvinceAndCity"), UrlUtils.encodeRP(rParams), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }
}
