/*
 * Drives the app's bean, balance and membership screens under Robolectric against a stub server,
 * then checks the records the server keeps. Each test builds a logged-in user record whose Beans
 * and Money the app reads and the assertions read back. Money is in fen, so 2000 is 20 yuan. Some
 * tests change that record mid-flow to stand for changes made elsewhere. Helpers open screens, tap
 * views by id name, wait for dialogs, alerts and toasts by their text, and post straight to the
 * server as other users. WeChat payments reach at most an unpaid order.
 */
package com.lanbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbevex.android.activity.ad.AdHubSplashActivity1;
import com.lanbevex.android.activity.ad.HomeAdvertiseActivity;
import com.lanbevex.android.activity.center.PublishPayForDesignActivity;
import com.lanbevex.android.activity.center.PublishPlaygroundActivity;
import com.lanbevex.android.activity.center.PublishTraceScreenshotActivity;
import com.lanbevex.android.activity.common.PhotosActivity;
import com.lanbevex.android.activity.common.PhotosPreOrderActivity;
import com.lanbevex.android.activity.common.PublishTextAdActivity;
import com.lanbevex.android.activity.common.RunnerBeansActivity;
import com.lanbevex.android.activity.common.SaleRunnerBeansActivity;
import com.lanbevex.android.activity.common.SaleRunnerBeansCustomActivity;
import com.lanbevex.android.activity.main.MainTabActivity;
import com.lanbevex.android.activity.map.RecordMainActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.view.library.PullToRefreshListView;
import com.lanbevex.android.photo.util.FileUtils;
import com.lanbevex.android.utils.Dom4jUtils;
import com.lanbevex.android.wxapi.UnifiedOrderRequest;
import com.lanbevex.android.wxapi.UnifiedOrderRespose;
import com.lanbevex.android.wxapi.WXEntryActivity;
import com.lanbevex.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.lanbevex.android.activity.center.MemberPaymentActivity;
import com.lanbevex.android.activity.common.BuyRunnerBeansCustomActivity;
import com.lanbevex.android.activity.common.NotpayedLimitedActivity;
import com.lanbevex.android.activity.common.TradingHallActivity;
import com.lanbevex.server.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Beans and VIP: earning, buying, selling, the trading hall, member payment, the photos page, publishing. */
@RunWith(RobolectricTestRunner.class)
public class BeansTest {
    /**
     * Replaced before every test by setUp; its store holds the users, orders, trades and other
     * tables the assertions read.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /**
     * Returns the server's own record of the logged-in user, set up before any screen opens. Later
     * reads see what the app's requests changed, and writes here act as changes made outside the
     * app.
     */
    private JsonObject user(String phone, int beans, int money) {
        JsonObject user = TestSupport.loggedInUser(server, phone, "secret1");
        user.addProperty("Beans", beans);
        user.addProperty("Money", money);
        return user;
    }

    /**
     * Starts the screen with a plain explicit intent and no extras; the splash test, which needs
     * extras, calls TestSupport.launch itself.
     */
    private static Activity open(Class<? extends Activity> screen) {
        return TestSupport.launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * Looks the view up by its resource id name, clicks it, then settles briefly so the click's
     * effects land before the next check.
     */
    private static void click(Activity activity, String id) {
        TestSupport.viewById(activity, id).performClick();
        TestSupport.settle(50);
    }

    /** Waits for the dialog whose message contains the text, and taps its button. */
    private static void answerDialog(Activity activity, String message, boolean sure) {
        // Polls until a dialog is showing whose message view holds the text. Matching by substring
        // lets a check name only the part it cares about, such as the amount.
        TestSupport.await("dialog " + message, () -> TestSupport.dialog() != null
                && text(TestSupport.dialog(), "tv_dialog_msg").contains(message));
        click(activity, sure ? "btn_dialog_submit" : "btn_dialog_cancel");
    }

    private static String text(Dialog dialog, String id) {
        // Resolves the id name at run time against the dialog's package, since the tests name
        // views by string rather than by R field.
        TextView view = dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(id, "id", dialog.getContext().getPackageName()));
        // An empty string when the dialog lacks the view, so the waits keep polling instead of
        // throwing on a dialog with another layout.
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Like answerDialog, but it matches the alert layout's message view and leaves the alert open;
     * callers dismiss it themselves.
     */
    private static void awaitAlert(String message) {
        TestSupport.await("alert " + message, () -> TestSupport.dialog() != null
                && text(TestSupport.dialog(), "tv_alert_msg").contains(message));
    }

    /** The text of the toast shown last (ToastyUtils keeps its toasts and changes their text). */
    private static String toast() {
        // Only the latest toast is read, so a test expecting the same message twice resets
        // ShadowToast in between; otherwise the old toast would satisfy the wait at once.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        // The toast's custom view holds its text in toast_text; without that view the result is
        // empty, as it is when no toast was shown.
        TextView text = toast.getView().findViewById(R.id.toast_text);
        return text == null ? "" : text.getText().toString();
    }

    private static void awaitToast(String message) {
        // Waits until the latest toast's text contains the message, so a matching toast shown
        // before the awaited action still counts.
        TestSupport.await("toast " + message, () -> toast().contains(message));
    }

    /**
     * Read afresh on every call, so the awaits below see orders the app creates after they start
     * polling.
     */
    private List<JsonObject> orders() {
        return server.store.table("orders");
    }


    /** Another user's own app calling the server. */
    private JsonObject call(JsonObject user, String api, String form) throws Exception {
        // Posts a form to the server's API path on the test port; setDoOutput makes this a POST.
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + TestSupport.port() + "/api/s/v1/" + api).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // The user's id and token come first, then the caller's form. Only the token is
            // URL-encoded, so callers pass values that need no encoding.
            out.write(("userID=" + user.get("UserID").getAsString() + "&authonToken="
                    + URLEncoder.encode(user.get("AuthonToken").getAsString(), "UTF-8") + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an HTTP error status, so a failing call ends the test instead
        // of returning a body.
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            // The whole reply is one JSON object; callers dig into result.data for its status.
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /**
     * Sets the text directly, with no key events, which is enough for screens that read their
     * fields when a button is tapped.
     */
    private static void type(Activity activity, String id, String text) {
        ((TextView) TestSupport.viewById(activity, id)).setText(text);
    }

    /** The trading hall's page (0 sale, 1 buy, 2 all): taps row n of its list once it has rows. */
    private static void tapTrade(Activity hall, int page, int n) {
        ListView list = hallList(hall, page);
        // The list fills only after its data arrives, so this waits until row n exists.
        TestSupport.await("the hall's rows", () -> rows(list) > n);
        // When the list has header or footer views its adapter comes wrapped; unwrapping makes n
        // count data rows only, so row 0 is the first trade.
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        // A fresh row is built from the adapter rather than found on screen. The click goes to the
        // item layout inside it, so the listener that fires is one the adapter set in getView.
        android.view.View row = adapter.getView(n, null, list);
        row.findViewById(R.id.rl_trading_hall_item).performClick();
        TestSupport.settle(50);
    }

    private static ListView hallList(Activity hall, int page) {
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) TestSupport.viewById(hall, "trading_hall_pager");
        // The page index picks the fragment by class simple name: 0 sale, 1 buy, 2 all. get()
        // throws if that fragment has not been created yet.
        androidx.fragment.app.Fragment fragment = ((androidx.fragment.app.FragmentActivity) hall).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f.getClass().getSimpleName().equals(
                        new String[] {"TradingHallSaleFragment", "TradingHallBuyFragment", "TradingHallAllFragment"}[page]))
                .findFirst().get();
        // The ListView inside the fragment's PullToRefreshListView is the one that holds the
        // adapter.
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.base_list)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // Unwraps the adapter as tapTrade does, so header rows are never counted; 0 before any
        // adapter is set.
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The camera's part: the add tile, the popup's camera button, then a photo written where the app asked. */
    private static void takePhoto(Activity screen, String grid) throws Exception {
        // Granted first so the app's permission checks pass before it starts the camera.
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView tiles = (GridView) TestSupport.viewById(screen, grid);
        // Tile 0 is the add tile; clicking it opens the popup read on the next line.
        tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_takephoto).performClick();
        TestSupport.settle(50);
        // The intent started for a result must be an image capture; it is kept so the result below
        // answers that same request.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo goes to the path the app chose for the camera, not into the result. mkdirs
        // creates its folder in case it does not exist yet.
        File photo = new File(FileUtils.getTakenPhone_path(screen));
        photo.getParentFile().mkdirs();
        // A blank 64 by 48 RGB JPEG is enough for the app to find a file, and later to count one
        // picture.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result carries no data intent, so the app has to read the file at the path it named.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.settle(50);
    }

    /**
     * Returns the class name of the next started activity and takes it off the shadow's queue, so
     * a second call reports the one after; null when none was started.
     */
    private static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void notVipPageBuysBeansFromTheBalanceAndOrdersByWechat() throws Exception {
        // 2000 fen is 20 yuan, enough for the 15 yuan package but not for the 30 yuan one.
        JsonObject user = user("13800138001", 0, 2000);
        Activity page = open(NotpayedLimitedActivity.class);
        TestSupport.settle(300);

        click(page, "btn_show_video"); // the ad service has no video to show: nothing is earned
        awaitToast("广告正在加载中");

        click(page, "ll_buy1000"); // 15 yuan from the balance of 20
        answerDialog(page, "15.00元将从您的账户中扣除", true);
        awaitAlert("跑豆购买成功");
        // The balance package adds 1000 beans, and 2000 minus 1500 fen leaves 500.
        assertEquals(1000, user.get("Beans").getAsInt());
        assertEquals(500, user.get("Money").getAsInt());
        // The success alert is dismissed before the next purchase opens its own dialog.
        TestSupport.dialog().dismiss();

        click(page, "ll_buy3000"); // 30 yuan: the balance is short, so WeChat, which this device lacks
        answerDialog(page, "微信支付 30.00元", true);
        awaitToast("请先安装微信");
        // Without WeChat the app stops before creating an order, so the table stays empty.
        assertTrue(orders().isEmpty());

        TestSupport.installWechat(); // a package under WeChat's name: the order is made, the SDK refuses to pay
        // Toasts from the first try would satisfy the next wait at once; resetting makes it wait
        // for a new one.
        ShadowToast.reset();
        click(page, "ll_buy3000");
        answerDialog(page, "微信支付 30.00元", true);
        // With the package present the order is created on the server first, and only then does
        // the SDK refuse.
        TestSupport.await("the order", () -> !orders().isEmpty());
        awaitToast("请先安装微信");
        ShadowToast.reset();
        TestSupport.settle(600);
        click(page, "btn_vip30_register");
        answerDialog(page, "微信支付 40元", true);
        // The membership order joins the beans order, and neither is paid.
        TestSupport.await("the VIP order", () -> orders().size() == 2);
        awaitToast("请先安装微信");
        // Index 0 is the 30 yuan beans order (3000 fen), still NOTPAY; index 1 is the 40 yuan
        // membership.
        assertEquals("NOTPAY", orders().get(0).get("Status").getAsString());
        assertEquals(3000, orders().get(0).get("Fee").getAsInt());
        assertEquals(4000, orders().get(1).get("Fee").getAsInt());
        // Beans stay at the 1000 bought from the balance, and no VIP time is granted because
        // neither WeChat payment went through.
        assertEquals(1000, user.get("Beans").getAsInt());
        assertFalse(user.has("VipUntil"));

        // The remaining buttons only navigate; each assertion takes the started intent off the
        // queue, so the next one sees the next screen.
        click(page, "btn_vip_register");
        assertEquals(MemberPaymentActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        click(page, "btn_buyOther");
        assertEquals(BuyRunnerBeansCustomActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        click(page, "btn_goto_trade");
        assertEquals(TradingHallActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void earnBeansPageBuysAPackageFromTheBalance() throws Exception {
        // 8000 fen is 80 yuan; the 70 yuan package leaves 1000 fen and adds 10000 beans.
        JsonObject user = user("13800138002", 0, 8000);
        Activity page = open(RunnerBeansActivity.class);
        click(page, "btn_show_video");
        awaitToast("广告正在加载中");
        // The lucky house button only reports that the feature is not open.
        click(page, "btn_lucky_house");
        awaitToast("本功能暂未开放");

        click(page, "ll_buy10000"); // 70 yuan from 80
        answerDialog(page, "70.00元将从您的账户中扣除", true);
        awaitAlert("跑豆购买成功");
        assertEquals(10000, user.get("Beans").getAsInt());
        assertEquals(1000, user.get("Money").getAsInt());
        // The purchase is also written to the beans history table with its description.
        assertEquals("购买跑豆", server.store.table("beansHistory").get(0).get("Description").getAsString());
        TestSupport.dialog().dismiss();

        // The top right button leads to the custom buy screen.
        click(page, "btn_top_right");
        assertEquals(BuyRunnerBeansCustomActivity.class.getName(), nextScreen(page));
        click(page, "btn_goto_trade");
        assertEquals(TradingHallActivity.class.getName(), nextScreen(page));
    }

    @Test
    public void saleBeansPageTradesBeansForVipAndOffersBeansForSale() throws Exception {
        // 5000 beans and no money: the 4000-bean VIP trade leaves 1000 beans.
        JsonObject user = user("13800138003", 5000, 0);
        Activity page = open(SaleRunnerBeansActivity.class);
        TestSupport.settle(300);
        click(page, "btn_vip30_register");
        answerDialog(page, "使用跑豆 4000个", true);
        awaitToast("兑换成功");
        // A successful exchange finishes the page.
        assertTrue(page.isFinishing());
        assertEquals(1000, user.get("Beans").getAsInt());
        // Asked through the API as the user's own app would ask, the server answers the membership
        // check with status 0 once the exchange is done.
        assertEquals(0, call(user, "user/getUserIsPayed", "").getAsJsonObject("result").getAsJsonObject("data").get("Status").getAsInt());

        // A fresh page, since the first one finished.
        page = open(SaleRunnerBeansActivity.class);
        TestSupport.settle(300);
        // With 1000 beans left, the 3000 package is refused with an alert.
        click(page, "ll_sale3000");
        awaitAlert("跑豆数量不足");
        TestSupport.dialog().dismiss();
        click(page, "ll_sale1000");
        // The 1000 package opens the custom screen with the count filled in, rather than selling
        // at once.
        Activity custom = TestSupport.follow(page);
        assertTrue(custom instanceof SaleRunnerBeansCustomActivity);
        // OK becomes enabled once the screen has loaded the user's beans.
        TestSupport.await("the balance", () -> TestSupport.viewById(custom, "btn_ok").isEnabled());
        assertEquals("1000", ((EditText) TestSupport.viewById(custom, "tv_number")).getText().toString());
        type(custom, "tv_price", "99999999999"); // too many digits for an int: refused as over the limit
        click(custom, "btn_ok");
        awaitAlert("转让价格不能多于10000元");
        TestSupport.dialog().dismiss();
        // A price of 20 yuan is stored as Price 2000, in fen.
        type(custom, "tv_price", "20");
        click(custom, "btn_ok");
        answerDialog(custom, "转让价格 20元", true);
        awaitToast("跑豆转让订单已提交");
        // The beans leave the user as soon as the offer is made, before anyone buys. Count and
        // Price are stored as strings. Type 0 marks a sale, against the want ad's 1 below.
        assertEquals(0, user.get("Beans").getAsInt());
        JsonObject trade = server.store.table("trades").get(0);
        assertEquals(0, trade.get("Type").getAsInt());
        assertEquals("1000", trade.get("Count").getAsString());
        assertEquals("2000", trade.get("Price").getAsString());
    }

    @Test
    public void wantToBuyPagePostsAWantAdPaidFromTheBalance() throws Exception {
        // 5000 fen shows as 50.00 yuan once the balance has loaded.
        JsonObject user = user("13800138004", 0, 5000);
        Activity page = open(BuyRunnerBeansCustomActivity.class);
        TestSupport.await("the balance", () -> TestSupport.viewById(page, "btn_ok").isEnabled());
        assertEquals("您的账户资金共有 50.00元", ((TextView) TestSupport.viewById(page, "tv_all_beans_or_money")).getText().toString());
        type(page, "tv_number", "500");
        type(page, "tv_price", "99999999999"); // too many digits for an int: refused as over the limit
        click(page, "btn_ok");
        awaitAlert("求购价格不能多于10000元");
        TestSupport.dialog().dismiss();
        type(page, "tv_price", "100"); // more than the balance: WeChat, which this device lacks
        click(page, "btn_ok");
        answerDialog(page, "微信支付 100.00元", true);
        awaitToast("请先安装微信");
        // 30 yuan is within the 50 yuan balance, so it is deducted directly and no WeChat order is
        // made.
        type(page, "tv_price", "30");
        click(page, "btn_ok");
        answerDialog(page, "30元将从您的账户中扣除", true);
        awaitToast("跑豆求购订单已提交");
        assertTrue(page.isFinishing());
        // 5000 minus 3000 fen leaves 2000; the trade is a want ad, and no orders row exists
        // because nothing went through WeChat.
        assertEquals(2000, user.get("Money").getAsInt());
        JsonObject trade = server.store.table("trades").get(0);
        assertEquals(1, trade.get("Type").getAsInt());
        assertEquals("500", trade.get("Count").getAsString());
        assertTrue(orders().isEmpty());
    }

    @Test
    public void tradingHallMovesBeansAndMoneyBetweenUsers() throws Exception {
        // Two other users post through the API: a sale of 1000 beans for 20 yuan and a want ad for
        // 300 beans at 10 yuan. Status 0 on the first call shows the sale was accepted.
        JsonObject seller = server.store.addUser("卖豆人");
        seller.addProperty("Beans", 1000);
        JsonObject wanter = server.store.addUser("求豆人");
        wanter.addProperty("Money", 1000);
        assertEquals(0, call(seller, "user/saleRunnerBeans2", "saleCount=1000&fee=2000")
                .getAsJsonObject("result").getAsJsonObject("data").get("Status").getAsInt());
        call(wanter, "user/buyRunnerBeans2", "buyCount=300&fee=1000");
        // The user taking both trades starts with 500 beans and 30 yuan.
        JsonObject user = user("13800138005", 500, 3000);

        Activity hall = open(TradingHallActivity.class);
        tapTrade(hall, 0, 0); // the sale offer: 20 yuan from the balance of 30
        answerDialog(hall, "20元将从您的账户中扣除", true);
        awaitAlert("交易成功");
        TestSupport.dialog().dismiss();
        // The user gains 1000 beans and pays 2000 of 3000 fen. The seller gets 2000 less 10
        // percent, which is 1800.
        assertEquals(1500, user.get("Beans").getAsInt());
        assertEquals(1000, user.get("Money").getAsInt());
        assertEquals(1800, seller.get("Money").getAsInt()); // less the platform's 10%

        // Switching tabs brings up the buy page, which tapTrade reads as page 1.
        click(hall, "ll_tab_buy");
        tapTrade(hall, 1, 0); // the want-ad: 300 beans for 10 yuan
        // The want ad pays 10 yuan; after the same 10 percent the user gets 9.00. So money goes
        // from 1000 plus 900 to 1900, and beans from 1500 minus 300 to 1200.
        answerDialog(hall, "您将获得9.00元", true);
        awaitAlert("转让成功");
        assertEquals(1200, user.get("Beans").getAsInt());
        assertEquals(1900, user.get("Money").getAsInt());
        assertEquals(300, wanter.get("Beans").getAsInt());
        // Both trades are closed with status 2 once filled.
        for (JsonObject trade : server.store.table("trades")) {
            assertEquals(2, trade.get("Status").getAsInt()); // both ended
        }
    }

    @Test
    public void tradingHallShowsASalePriceWithItsFen() throws Exception {
        JsonObject seller = server.store.addUser("卖豆人");
        seller.addProperty("Beans", 1000);
        // 1999 fen is 19.99 yuan; paying it from 3000 fen leaves 1001.
        call(seller, "user/saleRunnerBeans2", "saleCount=1000&fee=1999");
        JsonObject user = user("13800138014", 0, 3000);
        Activity hall = open(TradingHallActivity.class);
        tapTrade(hall, 0, 0); // 19.99 yuan, not 19
        answerDialog(hall, "19.99元将从您的账户中扣除", true);
        awaitAlert("交易成功");
        assertEquals(1001, user.get("Money").getAsInt());
    }

    @Test
    public void memberPaymentFailedOrCancelledLeavesTheUserNotVip() throws Exception {
        // With no money, payment has to go through WeChat. The package is installed so that the
        // order gets made before the SDK refuses.
        JsonObject user = user("13800138006", 0, 0);
        TestSupport.installWechat();
        Activity notVip = open(NotpayedLimitedActivity.class);
        click(notVip, "btn_vip_register");
        Activity payment = TestSupport.follow(notVip);
        assertTrue(payment instanceof MemberPaymentActivity);
        // The three-year plan is stored as 19800 fen with member type 3.
        click(payment, "btn_pay_year3");
        answerDialog(payment, "蓝钻会员（3年有效期）", true);
        TestSupport.await("the order", () -> !orders().isEmpty());
        awaitToast("请先安装微信"); // the WeChat SDK finds no WeChat to pay with
        JsonObject order = orders().get(0);
        assertEquals(19800, order.get("Fee").getAsInt());
        assertEquals(3, order.get("MemberType").getAsInt());

        // WeChat hands its answer to WXPayEntryActivity: the user cancelled
        Activity result = TestSupport.launch(WXPayEntryActivity.class, TestSupport.wechatPayIntent(payment,
                BaseResp.ErrCode.ERR_USER_CANCEL, order.get("PrepayID").getAsString(), "MembershipFee"));
        // The pay result screen shows a cancel message; the wait polls its message view until it
        // matches.
        TestSupport.await("the result", () -> "已取消微信支付".equals(
                ((TextView) TestSupport.viewById(result, "tv_pay_result_msg")).getText().toString()));
        // The screen reports to the server, which writes the error code onto the same order
        // object. The SDK's ERR_USER_CANCEL is -2, and the status becomes PAYERROR.
        TestSupport.await("the report", () -> order.has("ErrCode"));
        assertEquals("PAYERROR", order.get("Status").getAsString());
        assertEquals("-2", order.get("ErrCode").getAsString());
        // or it failed
        Activity failed = TestSupport.launch(WXPayEntryActivity.class, TestSupport.wechatPayIntent(payment,
                BaseResp.ErrCode.ERR_COMM, order.get("PrepayID").getAsString(), "MembershipFee"));
        // ERR_COMM is -1. The same order is updated again, so this wait checks the new code and
        // not just that a code is present.
        TestSupport.await("the result", () -> "微信支付失败".equals(
                ((TextView) TestSupport.viewById(failed, "tv_pay_result_msg")).getText().toString()));
        TestSupport.await("the report", () -> "-1".equals(order.get("ErrCode").getAsString()));
        // Neither answer marks the app's cached user as paid, and the server grants no VIP time.
        assertFalse(RunnerApplication.getIsPayedUser());
        assertFalse(user.has("VipUntil"));
    }

    @Test
    public void photosPageOpensRunRecordsSubscribesAndShares() throws Exception {
        JsonObject user = user("13800138007", 0, 0);
        // A stored run whose TracesPointsID and HistoryMonthID the record screen should receive
        // when the page's link is followed.
        JsonObject run = new JsonObject(); // a run as the record endpoints keep it
        run.addProperty("TracesPointsID", "200001");
        run.addProperty("HistoryMonthID", user.get("UserID").getAsString() + "-202405");
        run.addProperty("UserID", user.get("UserID").getAsString());
        run.addProperty("StartTime", "2024-05-01 07:00:00");
        run.addProperty("OverallLength", "5230");
        run.addProperty("IsFinished", "1");
        server.store.table("runs").add(run);

        // Tab 4 of the main screen holds the entry to the photos page.
        Activity main = open(MainTabActivity.class);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        TestSupport.settle(100);
        click(main, "rl_publish_play_for_design");
        Activity photos = TestSupport.follow(main);
        assertTrue(photos instanceof PhotosActivity);

        WebView web = (WebView) TestSupport.viewById(photos, "web_view");
        String url = shadowOf(web).getLastLoadedUrl();
        // The web view loaded a page on the app's html5 service, and the test fetches that same
        // URL below to read its markup.
        assertTrue(url, url.startsWith(com.lanbevex.android.common.AppConfig.SERVICE_URL_html5));
        String page;
        try (java.util.Scanner in = new java.util.Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter reads the whole stream as one token.
            page = in.useDelimiter("\\A").next();
        }
        // Captures the three quoted arguments of the first bridge call in the page's markup.
        Matcher link = Pattern.compile("jsObj\\.jsToAppWithParams\\('([^']*)','([^']*)','([^']*)'\\)").matcher(page);
        assertTrue(page, link.find());
        // The object registered under jsObj is invoked by reflection with those arguments, as the
        // page's script would call it. setAccessible lets the call through even if the bridge
        // class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("jsObj"); // called as the page's script does
        java.lang.reflect.Method jsToApp = bridge.getClass().getMethod("jsToAppWithParams", String.class, String.class, String.class);
        jsToApp.setAccessible(true);
        jsToApp.invoke(bridge, link.group(1), link.group(2), link.group(3));
        // The bridge opens the record screen with the run's points id as collectionID and its
        // month id.
        Intent record = shadowOf(photos).getNextStartedActivity();
        assertEquals(RecordMainActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("200001", record.getStringExtra("collectionID"));
        assertEquals(run.get("HistoryMonthID").getAsString(), record.getStringExtra("historyMonthID"));

        click(photos, "btn_top_right_share");
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView platforms = board.getContentView().findViewById(R.id.gv_share_board);
        // Picks the first share platform; the share service answers as on a device without that
        // app, so a failure toast follows.
        platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
        awaitToast("分享失败"); // the share service answers as a device without the app

        click(photos, "tv_subscribe");
        Activity preOrder = TestSupport.follow(photos);
        assertTrue(preOrder instanceof PhotosPreOrderActivity);
        // The pre-order button is enabled once the price has loaded.
        TestSupport.await("the price", () -> TestSupport.viewById(preOrder, "btn_pre_order").isEnabled());
        type(preOrder, "et_pre_order_content", "一只奔跑的兔子");
        click(preOrder, "btn_pre_order");
        answerDialog(preOrder, "预订牛人跑画", true);
        awaitToast("请先安装微信");
        // WeChat is not installed in this test, so the app stops before any order is created.
        assertTrue(orders().isEmpty());
    }

    @Test
    public void textAdIsPublishedForBeansAndItsClosingNeedsBeans() throws Exception {
        // 600 beans; the 500-bean ad leaves 100.
        JsonObject user = user("13800138008", 600, 0);
        Activity page = open(PublishTextAdActivity.class);
        TestSupport.await("the beans", () -> ((TextView) TestSupport.viewById(page, "tv_all_beans")).getText().toString().contains("600"));
        type(page, "tv_content", "周末夜跑约起来");
        click(page, "btn_date");
        // The date button shows a DatePickerDialog; it is set to tomorrow, then confirmed with its
        // positive button.
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) TestSupport.dialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(50);
        click(page, "btn_ok");
        answerDialog(page, "将扣除500个跑豆", true);
        awaitToast("申请成功，请等待审核");
        assertEquals(100, user.get("Beans").getAsInt());
        JsonObject ad = server.store.table("textAds").get(0);
        // The ad is stored under category AdSystemTrace with the typed content.
        assertEquals("AdSystemTrace", ad.get("Category").getAsString());
        assertEquals("周末夜跑约起来", ad.get("Content").getAsString());

        // A new screen reads the 100 beans left. Closing ads needs 500, so the confirming dialog
        // sends the user to earn beans.
        Activity again = open(PublishTextAdActivity.class);
        TestSupport.await("the beans", () -> ((TextView) TestSupport.viewById(again, "tv_all_beans")).getText().toString().contains("100"));
        click(again, "btn_close_advertise");
        answerDialog(again, "非VIP会员关闭文字广告需要500个跑豆", true);
        assertEquals(RunnerBeansActivity.class.getName(), nextScreen(again));
        // With 500 beans the close goes through without a dialog and takes all 500. Both the
        // server record and the app's cached user bean show CloseAd 1.
        user.addProperty("Beans", 500);
        Activity third = open(PublishTextAdActivity.class);
        TestSupport.await("the beans", () -> ((TextView) TestSupport.viewById(third, "tv_all_beans")).getText().toString().contains("500"));
        click(third, "btn_close_advertise");
        awaitToast("广告已关闭");
        assertEquals("1", user.get("CloseAd").getAsString());
        assertEquals("1", RunnerApplication.getUserBean().getCloseAd());
        assertEquals(0, user.get("Beans").getAsInt());
    }

    @Test
    public void publishingScreensUploadAndOrder() throws Exception {
        // 12000 beans; the 10000-bean design order leaves 2000.
        JsonObject user = user("13800138009", 12000, 0);
        Activity screenshot = open(PublishTraceScreenshotActivity.class);
        takePhoto(screenshot, "select_trace_image");
        type(screenshot, "ed_authorName", "小跑");
        type(screenshot, "ed_traceName", "城市之心");
        click(screenshot, "btn_top_right");
        // After its upload the screen finishes and sets result 10126 for its caller.
        TestSupport.await("the upload", () -> screenshot.isFinishing());
        assertEquals(10126, shadowOf(screenshot).getResultCode());
        JsonObject application = server.store.table("applications").get(0);
        assertEquals("screenshot", application.get("Type").getAsString());
        assertEquals("城市之心", application.get("TraceName").getAsString());
        // One photo taken, so one picture stored.
        assertEquals(1, application.get("Pictures").getAsInt());

        Activity design = open(PublishPayForDesignActivity.class);
        TestSupport.await("the beans", () -> ((TextView) TestSupport.viewById(design, "tv_all_beans_or_money")).getText().toString().contains("12000"));
        // The author name typed on the screenshot screen is already filled in here.
        assertEquals("小跑", ((TextView) TestSupport.viewById(design, "ed_pay_for_design_authorName")).getText().toString());
        type(design, "ed_pay_for_design_description", "一颗心形，13800138009");
        click(design, "btn_ok");
        answerDialog(design, "需要消耗10000个跑豆", true);
        awaitAlert("跑图设计将在两天内完成");
        assertEquals(2000, user.get("Beans").getAsInt());
        assertEquals("一颗心形，13800138009", server.store.table("designOrders").get(0).get("Requirement").getAsString());
        TestSupport.dialog().dismiss();

        // WeChat is installed so the playground payment creates an order before the SDK refuses.
        TestSupport.installWechat();
        Activity playground = open(PublishPlaygroundActivity.class);
        takePhoto(playground, "select_playground_image");
        type(playground, "ed_playground_traceName", "操场上的星星");
        click(playground, "btn_top_right");
        answerDialog(playground, "微信支付 20元", true);
        TestSupport.await("the order", () -> !orders().isEmpty());
        awaitToast("请先安装微信");
        // 20 yuan is 2000 fen; the order carries the author name from the earlier screen.
        assertEquals(2000, orders().get(0).get("Fee").getAsInt());
        assertEquals("PublishPlayground", orders().get(0).get("PaymentType").getAsString());
        assertEquals("小跑", orders().get(0).get("Author").getAsString());

        Activity advertise = open(HomeAdvertiseActivity.class);
        type(advertise, "et_adUserName", "张三");
        type(advertise, "et_adPhone", "13800138009");
        type(advertise, "et_adRequirement", "在我的城市设计一条跑图");
        // The second option is the 2 yuan one: 200 fen, design type OtherArea, left unpaid.
        click(advertise, "rb_ad2");
        click(advertise, "btn_adSubmit");
        answerDialog(advertise, "微信支付 2元", true);
        // The advertise order is second in the table, after the playground order.
        TestSupport.await("the order", () -> orders().size() == 2);
        assertEquals(200, orders().get(1).get("Fee").getAsInt());
        assertEquals("OtherArea", orders().get(1).get("DesignType").getAsString());
        assertEquals("NOTPAY", orders().get(1).get("Status").getAsString());
    }

    @Test
    public void adSplashEndsWithoutAnAdAndHandsBackItsCaller() throws Exception {
        // Only a logged-in user is needed, so the record is not kept.
        user("13800138010", 0, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdHubSplashActivity1.class);
        intent.putExtra("adType", 2);
        intent.putExtra("collectionID", "B1HZ201907150001");
        Activity splash = TestSupport.launch(AdHubSplashActivity1.class, intent);
        // No ad arrives. The splash still shows after 4000 ms and has finished 1100 ms later,
        // handing back result 10163 with the collection id it was given.
        TestSupport.later(4000);
        assertFalse(splash.isFinishing());
        TestSupport.later(1100);
        assertTrue(splash.isFinishing());
        assertEquals(10163, shadowOf(splash).getResultCode());
        assertEquals("B1HZ201907150001", shadowOf(splash).getResultIntent().getStringExtra("collectionID"));
    }

    @Test
    public void wechatEntryTakesAShareAnswerAndOrdersTurnToAndFromXml() throws Exception {
        user("13800138011", 0, 0);
        // A successful share answer delivered to the entry screen; it finishes at once and sends
        // no broadcast.
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        Activity entry = TestSupport.launch(WXEntryActivity.class, TestSupport.fromWechat(RuntimeEnvironment.getApplication(),
                WXEntryActivity.class, shared, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX));
        assertTrue(entry.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty()); // not a sign-in

        UnifiedOrderRequest request = new UnifiedOrderRequest();
        request.setAppid("wx0001");
        request.setBody("会员费");
        request.setMch_id("1900000109");
        request.setNonce_str("n1");
        request.setNotify_url("http://localhost/notify");
        request.setOut_trade_no("100001");
        request.setSign("S");
        request.setSpbill_create_ip("192.0.2.2");
        request.setTotal_fee("12800");
        request.setTrade_type("APP");
        // Each field becomes one xml element, in the order the assertions show, from appid, body
        // and mch_id through total_fee and trade_type.
        String xml = Dom4jUtils.parseUnifiedOrderRequestToXml(request);
        assertTrue(xml, xml.contains("<xml><appid>wx0001</appid><body>会员费</body><mch_id>1900000109</mch_id>"));
        assertTrue(xml, xml.contains("<total_fee>12800</total_fee><trade_type>APP</trade_type></xml>"));

        // A SUCCESS result yields its prepay id.
        UnifiedOrderRespose paid = Dom4jUtils.parseXmlToUnifiedOrderRespose("<xml><return_code>SUCCESS</return_code>"
                + "<result_code>SUCCESS</result_code><appid>wx0001</appid><prepay_id>wx201410272009395522657a690389285100</prepay_id>"
                + "<trade_type>APP</trade_type></xml>");
        assertEquals("wx201410272009395522657a690389285100", paid.getPrepay_id());
        // With result_code FAIL the prepay id is left null even though the xml carries one.
        UnifiedOrderRespose refused = Dom4jUtils.parseXmlToUnifiedOrderRespose("<xml><return_code>SUCCESS</return_code>"
                + "<result_code>FAIL</result_code><prepay_id>x</prepay_id></xml>");
        assertEquals("FAIL", refused.getResult_code());
        assertNull(refused.getPrepay_id());
        // When return_code is FAIL, only the return message is read and result_code stays null.
        UnifiedOrderRespose broken = Dom4jUtils.parseXmlToUnifiedOrderRespose("<xml><return_code>FAIL</return_code>"
                + "<return_msg>签名错误</return_msg></xml>");
        assertEquals("签名错误", broken.getReturn_msg());
        assertNull(broken.getResult_code());
    }

    @Test
    public void purchasesAreRefusedWhenTheBalanceOrBeansRanShort() throws Exception {
        // The user starts with 4000 beans and 2000 fen. The balance is then cut to 1000 while the
        // 15 yuan confirmation is up. The purchase is checked when confirmed, so it is refused and
        // nothing changes.
        JsonObject user = user("13800138012", 4000, 2000);
        Activity page = open(NotpayedLimitedActivity.class);
        click(page, "ll_buy1000");
        TestSupport.await("the confirmation", () -> TestSupport.dialog() != null);
        user.addProperty("Money", 1000); // spent elsewhere while the confirmation showed
        answerDialog(page, "15.00元将从您的账户中扣除", true);
        awaitAlert("账户余额不足");
        assertEquals(4000, user.get("Beans").getAsInt());
        assertEquals(1000, user.get("Money").getAsInt());

        Activity sale = open(SaleRunnerBeansActivity.class);
        TestSupport.settle(300);
        // Here the beans drop to 3999 under the 4000-bean VIP trade; the page stays open and no
        // VIP time is granted.
        click(sale, "btn_vip30_register");
        TestSupport.await("the confirmation", () -> TestSupport.dialog() != null);
        user.addProperty("Beans", 3999);
        answerDialog(sale, "使用跑豆 4000个", true);
        awaitToast("跑豆不足");
        assertFalse(sale.isFinishing());
        assertEquals(3999, user.get("Beans").getAsInt());
        assertFalse(user.has("VipUntil"));

        // The design screen's dialog shows the 3999 beans. Answering it opens the earn-beans
        // screen, and no design order is stored.
        Activity design = open(PublishPayForDesignActivity.class); // 10000 beans needed
        TestSupport.await("the beans", () -> ((TextView) TestSupport.viewById(design, "tv_all_beans_or_money")).getText().toString().contains("3999"));
        type(design, "ed_pay_for_design_description", "一颗心形");
        click(design, "btn_ok");
        answerDialog(design, "您有3999个跑豆，不能完成本次交易", true);
        assertEquals(RunnerBeansActivity.class.getName(), nextScreen(design));
        assertTrue(server.store.table("designOrders").isEmpty());
    }

    @Test
    public void tradingHallRefusesEndedTradesAndSalesBeyondTheBeans() throws Exception {
        // A sale of 1000 beans for 20 yuan and a want ad for 800 beans at 50 yuan, plus a third
        // user with 50 yuan who will buy first.
        JsonObject seller = server.store.addUser("卖豆人");
        seller.addProperty("Beans", 1000);
        call(seller, "user/saleRunnerBeans2", "saleCount=1000&fee=2000");
        JsonObject wanter = server.store.addUser("求豆人");
        wanter.addProperty("Money", 5000);
        call(wanter, "user/buyRunnerBeans2", "buyCount=800&fee=5000");
        JsonObject other = server.store.addUser("快手");
        other.addProperty("Money", 5000);
        JsonObject user = user("13800138013", 800, 3000);

        Activity hall = open(TradingHallActivity.class);
        tapTrade(hall, 0, 0);
        TestSupport.await("the confirmation", () -> TestSupport.dialog() != null);
        // While the user's confirmation is up, the third user buys the same offer through the API.
        String offer = server.store.table("trades").get(1).get("ID").getAsString();
        call(other, "user/buyRunnerBeansForTradingByAccount", "ID=" + offer + "&buyCount=1000&fee=2000"); // bought first
        answerDialog(hall, "20元将从您的账户中扣除", true);
        // The stale confirmation then meets an ended-trade alert. The user's 3000 fen is
        // untouched, and the third user holds the 1000 beans.
        awaitAlert("该交易已结束");
        TestSupport.dialog().dismiss();
        assertEquals(3000, user.get("Money").getAsInt());
        assertEquals(1000, other.get("Beans").getAsInt());

        click(hall, "ll_tab_buy");
        // 799 beans against 800 wanted: the dialog opens the earn-beans screen instead, and the
        // wanter receives nothing.
        user.addProperty("Beans", 799);
        tapTrade(hall, 1, 0); // 800 wanted, 799 held
        answerDialog(hall, "您有799个跑豆，不能完成本次交易", true);
        assertEquals(RunnerBeansActivity.class.getName(), nextScreen(hall));
        assertEquals(799, user.get("Beans").getAsInt());
        assertFalse(wanter.has("Beans"));

        // With 800 beans the sale goes through: 5000 fen less 10 percent is 45.00 yuan, and all
        // 800 beans move to the wanter.
        user.addProperty("Beans", 800);
        tapTrade(hall, 1, 0); // 800 wanted, 800 held: enough
        answerDialog(hall, "您将获得45.00元", true);
        awaitAlert("转让成功");
        assertEquals(0, user.get("Beans").getAsInt());
        assertEquals(800, wanter.get("Beans").getAsInt());
    }
}
