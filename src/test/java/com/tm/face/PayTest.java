/*
 * Robolectric tests of the pay flow. PayManager.goPay picks the plan-card screen or web pay from
 * the pay page's pay_type. PayCardActivity2 and the older PayCardActivity lay out plans from
 * H5PayModel or PayPage, and split labels on "ss". WeChat's pay and mini-program answers arrive
 * through WXPayEntryActivity and WXEntryActivity, and WebPayActivity passes pay links on to other
 * apps. The @Before step gives every request the same uid, so orders, VIP changes and user fetches
 * all concern one StubServer user. Tests change the pay_page JSON from StubServer.data() in place,
 * and cardsIntent or payPage then read those changes when building a screen's input.
 */
package com.tm.face;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.base.HttpManager;
import com.tm.face.http.model.H5PayModel;
import com.tm.face.http.model.PayPage;
import com.tm.face.http.model.UserInfo;
import com.tm.face.manager.PayManager;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.PayCardActivity;
import com.tm.face.ui.activity.PayCardActivity2;
import com.tm.face.ui.activity.WebPayActivity;
import com.tm.face.ui.dialog.ExitPayDialog;
import com.tm.face.wxapi.WXEntryActivity;
import com.tm.face.wxapi.WXPayEntryActivity;
import com.tm.face.wxapi.WeChat;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.WeChatApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay entry, the plan-card screens, web pay and WeChat's pay answers. */
public class PayTest extends AppTest {

    /**
     * The uid header every request carries. StubServer.setVip and the order's uid assertion use
     * the same value.
     */
    private static final String UID = "payer01";

    @Before
    public void freshWeChat() throws Exception {
        initHttp();
        // Set after initHttp, so requests made by the screens in the test carry this uid.
        HttpManager.get().updateHeader("uid", UID);
    }

    @Test
    public void goPayOpensCardsOrWebPage() {
        // goPay only needs some activity to start from, so a bare Activity serves as host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PayManager.goPay(host);
        Intent cards = nextStarted();
        assertEquals(PayCardActivity2.class.getName(), cards.getComponent().getClassName());
        // The card screen gets the pay page as a Serializable H5PayModel: template 3 with four
        // prices.
        H5PayModel model = (H5PayModel) cards.getSerializableExtra("PayIntentInfo");
        assertEquals(3, model.getTpl_num());
        assertEquals(4, model.getPrice_list().size());

        JsonObject page = StubServer.data().getAsJsonObject("pay_page");
        // pay_type 0 switches goPay to web pay, which copies the page's url and referer into the
        // extras.
        page.addProperty("pay_type", 0);
        PayManager.goPay(host);
        Intent web = nextStarted();
        assertEquals(WebPayActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page.get("url").getAsString(), web.getStringExtra("url"));
        assertEquals(page.get("referer").getAsString(), web.getStringExtra("referer"));

        // A failed request closes the loading dialog and says so.
        StubServer.stop();
        PayManager.goPay(host);
        Dialog loading = latestDialog();
        assertTrue(waitFor(() -> AppConfig.http_err_other.equals(latestToast())));
        // The loading dialog must close even when the request fails, and nothing is started.
        assertFalse(loading.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void buyOnCardsPaysThroughWeChatAndCloses() throws Exception {
        // Lets the WeChat SDK find the WeChat app, so the pay request becomes an intent to its
        // package.
        installWeChat();
        PayCardActivity2 screen = launch(PayCardActivity2.class, cardsIntent());
        // Choose the monthly card (first of the grid), then the super card again.
        ((RecyclerView) screen.findViewById(R.id.pay_list)).getChildAt(0).performClick();
        assertEquals("立即开通月度会员", text(screen, R.id.submit_text));
        assertEquals(View.GONE, screen.findViewById(R.id.select_vip).getVisibility());
        tap(screen.findViewById(R.id.get_vip_btn));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.select_vip).getVisibility());
        assertEquals("立即开通永久会员", text(screen, R.id.submit_text));

        screen.findViewById(R.id.submit_text).performClick();
        Intent toWeChat = nextStarted();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        PayReq req = new PayReq();
        // The intent extras are turned back into a PayReq to check the command type and the prepay
        // id.
        req.fromBundle(toWeChat.getExtras());
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, req.getType());
        assertTrue(req.prepayId.startsWith("wx"));
        StubServer.Request order = last("/pay/wx_app");
        // Shop id "3" is the plan on the super card, and the order carries this test's uid.
        assertEquals("3", order.params.get("shop_id"));
        assertEquals(UID, order.uid);

        // Billing marks the order paid; WeChat then answers the app's pay entry.
        assertTrue(StubServer.markPaid(AppConfig.orderId));
        Robolectric.buildActivity(WXPayEntryActivity.class,
                WeChatApp.payIntent(screen, WXPayEntryActivity.class, 0)).setup();
        assertEquals("支付完成", latestToast());
        assertTrue(waitFor(screen::isFinishing));
        assertTrue(AppConfig.userInfo.isVip());
    }

    @Test
    public void isTopPlanIsChosen() {
        // Template 3: the is_top plan (永久会员) leaves the grid for the super card.
        PayCardActivity2 super3 = launch(PayCardActivity2.class, cardsIntent());
        assertEquals("永久会员", text(super3, R.id.super_title));
        assertEquals("99", text(super3, R.id.super_money));
        assertEquals("超值推荐", text(super3, R.id.super_tips));
        assertEquals("立即开通永久会员", text(super3, R.id.submit_text));
        RecyclerView plans = super3.findViewById(R.id.pay_list);
        assertEquals(3, plans.getAdapter().getItemCount());
        // The chosen plan is ticked on the super card, and no grid tile is.
        assertEquals(View.VISIBLE, super3.findViewById(R.id.select_vip).getVisibility());
        // Only the super card shows the tick; every attached grid tile has it hidden.
        for (int i = 0; i < plans.getChildCount(); i++)
            assertEquals(View.GONE, plans.getChildAt(i).findViewById(R.id.select_vip).getVisibility());

        // Other templates: every plan in the grid, the is_top one chosen; none flagged → the first.
        JsonObject page = StubServer.data().getAsJsonObject("pay_page");
        // tpl_num 1 hides the super card and puts all four plans in the grid, with the is_top plan
        // still chosen.
        page.addProperty("tpl_num", 1);
        PayCardActivity2 grid = launch(PayCardActivity2.class, cardsIntent());
        assertEquals(View.GONE, grid.findViewById(R.id.super_vip_card).getVisibility());
        assertEquals(4, ((RecyclerView) grid.findViewById(R.id.pay_list)).getAdapter().getItemCount());
        assertEquals("立即开通永久会员", text(grid, R.id.submit_text));
        // Clearing is_top on the third plan leaves none flagged, so the first (monthly) plan is
        // chosen.
        page.getAsJsonArray("price_list").get(2).getAsJsonObject().addProperty("is_top", false);
        assertEquals("立即开通月度会员", text(launch(PayCardActivity2.class, cardsIntent()), R.id.submit_text));
    }

    @Test
    public void payCardLabelSplitsOnSs() {
        JsonObject page = StubServer.data().getAsJsonObject("pay_page");
        // The second plan's label has no "ss", which tests the fallback where the whole label goes
        // in the middle.
        page.getAsJsonArray("price_list").get(1).getAsJsonObject().addProperty("bottom_label", "限时特价");
        PayCardActivity2 cards = launch(PayCardActivity2.class, cardsIntent());
        // Layout "4" of the older screen puts every plan in the grid, so both screens show tiles 0
        // and 1.
        PayCardActivity older = launch(PayCardActivity.class, new Intent().putExtra("PayIntentInfo", payPage("4", "0", "2")));
        // Both adapters (CardPayAdapter2, CardPayAdapter) as their screens bind them.
        for (Activity screen : new Activity[]{cards, older}) {
            RecyclerView list = screen.findViewById(R.id.pay_list);
            // "原价ss29.9ss元": before, struck-through middle, after.
            View month = list.getChildAt(0);
            assertEquals("原价", text(month, R.id.last_money_1));
            assertEquals("29.9", text(month, R.id.last_money_2));
            assertEquals("元", text(month, R.id.last_money_3));
            assertTrue((((TextView) month.findViewById(R.id.last_money_2)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            // No "ss": the whole label in the middle, the sides blank.
            View quarter = list.getChildAt(1);
            assertEquals("", text(quarter, R.id.last_money_1));
            assertEquals("限时特价", text(quarter, R.id.last_money_2));
            assertEquals("", text(quarter, R.id.last_money_3));
        }
        // The super card splits its label the same way.
        assertEquals("199", text(cards, R.id.super_tips_2));
    }

    @Test
    public void leavingAsNonVipAsksFirst() {
        loadUser();
        assertFalse(AppConfig.userInfo.isVip());
        PayCardActivity2 screen = launch(PayCardActivity2.class, cardsIntent());
        // A non-VIP user's close opens ExitPayDialog instead of finishing the screen.
        screen.findViewById(R.id.close_btn).performClick();
        assertFalse(screen.isFinishing());
        assertTrue(latestDialog() instanceof ExitPayDialog);
        View exit = latestDialog().findViewById(R.id.exit);
        assertFalse(exit.isEnabled());
        // The exit button stays disabled for about two seconds, so 2100 ms of idle time enables
        // it. After the click, 300 ms more lets the screen finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(exit.isEnabled());
        exit.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(screen.isFinishing());

        // A VIP user leaves at once.
        StubServer.setVip(UID, -1);
        loadUser();
        PayCardActivity2 vipScreen = launch(PayCardActivity2.class, cardsIntent());
        Dialog dialog = latestDialog();
        vipScreen.findViewById(R.id.close_btn).performClick();
        assertTrue(vipScreen.isFinishing());
        // The VIP closes at once, and assertSame shows that no new dialog was opened.
        assertSame(dialog, latestDialog());
    }

    @Test
    public void payAnswerWithoutBillingLeavesUserNonVip() {
        PayCardActivity2 screen = launch(PayCardActivity2.class, cardsIntent());
        // A cancelled payment: a notice only, the page stays.
        Robolectric.buildActivity(WXPayEntryActivity.class,
                WeChatApp.payIntent(screen, WXPayEntryActivity.class, -2)).setup();
        // Code -2 shows the failure toast and leaves the page open.
        assertEquals("支付失败", latestToast());
        run(300);
        assertFalse(screen.isFinishing());
        // Paid by WeChat's word while billing still answers unpaid: the page closes, no VIP.
        Robolectric.buildActivity(WXPayEntryActivity.class,
                WeChatApp.payIntent(screen, WXPayEntryActivity.class, 0)).setup();
        // Code 0 closes the page, but the user stays non-VIP because billing was never marked
        // paid: VIP follows the server, not WeChat's code.
        assertTrue(waitFor(screen::isFinishing));
        assertFalse(AppConfig.userInfo.isVip());
    }

    @Test
    public void olderCardsBuyTheSuperPlan() throws Exception {
        installWeChat();
        // Layout 1: the fourth plan (年度会员) on the super card, chosen by is_select 3.
        PayCardActivity screen = launch(PayCardActivity.class, new Intent().putExtra("PayIntentInfo", payPage("1", "3", "2")));
        assertEquals("年度会员", text(screen, R.id.super_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.select_vip).getVisibility());
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.pay_list)).getAdapter().getItemCount());
        screen.findViewById(R.id.submit_text).performClick();
        Intent toWeChat = nextStarted();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("4", last("/pay/wx_app").params.get("shop_id"));
    }

    @Test
    public void superCardWithOneSsShowsBothEnds() {
        // With a single "ss", "原价ss元" splits into "原价" and "元", so the middle is empty while both
        // ends are still shown.
        for (JsonElement plan : StubServer.data().getAsJsonObject("pay_page").getAsJsonArray("price_list"))
            plan.getAsJsonObject().addProperty("bottom_label", "原价ss元");
        // Layouts 1 and 5 of the older cards, and the newer cards: "原价", an empty middle, "元".
        Activity[] screens = {launch(PayCardActivity.class, new Intent().putExtra("PayIntentInfo", payPage("1", "0", "2"))),
                launch(PayCardActivity.class, new Intent().putExtra("PayIntentInfo", payPage("5", "0", "2"))),
                launch(PayCardActivity2.class, cardsIntent())};
        for (Activity screen : screens) {
            assertEquals("原价", text(screen, R.id.super_tips_1));
            assertEquals("", text(screen, R.id.super_tips_2));
            assertEquals("元", text(screen, R.id.super_tips_3));
            View card = ((RecyclerView) screen.findViewById(R.id.pay_list)).getChildAt(0);
            assertEquals("元", text(card, R.id.last_money_3));
        }
    }

    @Test
    public void olderCardsWithoutPayPageShowTheError() {
        // No PayIntentInfo extra: an error toast, and the screen stays open.
        PayCardActivity screen = launch(PayCardActivity.class, new Intent());
        assertEquals("页面信息请求错误, 请稍后再试", latestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void olderCardsLayoutByPayPageAndMethod() {
        // Layout "4": no super card, all four plans in three columns.
        PayCardActivity grid = launch(PayCardActivity.class, new Intent().putExtra("PayIntentInfo", payPage("4", "0", "2")));
        RecyclerView list = grid.findViewById(R.id.pay_list);
        assertEquals(View.GONE, grid.findViewById(R.id.super_vip_card).getVisibility());
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // Layout "5": the permanent plan on the super card and a two-column grid of two plans.
        PayCardActivity two = launch(PayCardActivity.class, new Intent().putExtra("PayIntentInfo", payPage("5", "0", "2")));
        list = two.findViewById(R.id.pay_list);
        assertEquals("永久会员", text(two, R.id.super_title));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // Any other layout: a plain list; method "1" pays without a native order.
        PayCardActivity rows = launch(PayCardActivity.class, new Intent().putExtra("PayIntentInfo", payPage("2", "1", "1")));
        list = rows.findViewById(R.id.pay_list);
        assertEquals("超级会员", text(rows, R.id.tips_1));
        assertEquals(View.GONE, rows.findViewById(R.id.super_vip_card).getVisibility());
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager && !(list.getLayoutManager() instanceof GridLayoutManager));
        assertEquals("立即开通季度会员", text(rows, R.id.submit_text));
        rows.findViewById(R.id.submit_text).performClick();
        run(300);
        assertNull(last("/pay/wx_app"));
    }

    @Test
    public void webPayLoadsPageAndHandsOffPayLinks() {
        JsonObject page = StubServer.data().getAsJsonObject("pay_page");
        String url = page.get("url").getAsString();
        String referer = page.get("referer").getAsString();
        ActivityController<WebPayActivity> controller = Robolectric.buildActivity(WebPayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebPayActivity.class)
                        .putExtra("url", url).putExtra("referer", referer)).setup();
        WebView web = controller.get().findViewById(R.id.webView);
        // The page's url is loaded on start.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // WeChat / Alipay pay links go to the apps that handle them.
        for (String link : new String[]{"weixin://wap/pay?prepayid=wx1", "alipays://platformapi/startapp?x=1"}) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getDataString());
        }
        // Tenpay pages are opened with the page's referer.
        String tenpay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1";
        // A wx.tenpay.com page stays in the WebView and is loaded with a Referer header taken from
        // the referer extra.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tenpay);
        assertEquals(tenpay, shadowOf(web).getLastLoadedUrl());
        assertEquals(referer, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        // Back from the pay app: the user is fetched again.
        assertTrue(waitFor(() -> AppConfig.userInfo != null));
        assertFalse(AppConfig.userInfo.isVip());
        StubServer.setVip(UID, -1);
        // Pausing and resuming fetches the user again, so a VIP set on StubServer during the pay
        // shows up.
        controller.pause().resume();
        assertTrue(waitFor(() -> AppConfig.userInfo.isVip()));
    }

    @Test
    public void miniProgramPayAnswerChecksTheOrder() {
        PayCardActivity2 screen = launch(PayCardActivity2.class, cardsIntent());
        // Set directly, since no order was placed; the check request must send this id.
        AppConfig.orderId = "YK-mini-1";
        Robolectric.buildActivity(WXEntryActivity.class,
                WeChatApp.miniProgramIntent(screen, WXEntryActivity.class, "{\"rspMsg\":\"支付失败\"}")).setup();
        assertEquals("支付失败", latestToast());
        Robolectric.buildActivity(WXEntryActivity.class,
                WeChatApp.miniProgramIntent(screen, WXEntryActivity.class, "{\"rspMsg\":\"支付成功\"}")).setup();
        assertEquals("支付完成", latestToast());
        assertTrue(waitFor(() -> last("/api/azpay/payCheck") != null));
        assertEquals("YK-mini-1", last("/api/azpay/payCheck").params.get("order_id"));
        assertTrue(waitFor(screen::isFinishing));
    }

    /** The pay page the stand-in serves, as goPay hands it to the card screen. */
    private static Intent cardsIntent() {
        H5PayModel model = new Gson().fromJson(StubServer.data().get("pay_page"), H5PayModel.class);
        return new Intent().putExtra("PayIntentInfo", model);
    }

    /** An older pay page over the stand-in's four plans. */
    private static PayPage payPage(String layout, String select, String method) {
        List<PayPage.PayInfoBean> plans = new ArrayList<>();
        for (Object element : StubServer.data().getAsJsonObject("pay_page").getAsJsonArray("price_list")) {
            JsonObject plan = (JsonObject) element;
            PayPage.PayInfoBean bean = new PayPage.PayInfoBean();
            bean.setId(plan.get("id").getAsString());
            bean.setPrice(plan.get("price").getAsString());
            bean.setTip1(plan.get("type_name").getAsString());
            bean.setTip2(plan.get("top_label").getAsString());
            bean.setContent(plan.get("bottom_label").getAsString());
            bean.setButton(plan.get("button").getAsString());
            plans.add(bean);
        }
        PayPage page = new PayPage();
        page.setPay_page(layout);
        page.setIs_select(select);
        page.setMethod(method);
        page.setPayInfo(plans);
        return page;
    }

    /** The user's info fetched as the screens fetch it. */
    private static void loadUser() {
        // Cleared first so the wait ends only on this fetch. err does nothing, so a failed fetch
        // leaves userInfo null once waitFor gives up.
        AppConfig.userInfo = null;
        Http.get().getUserInfo(new HttpLibResult<UserInfo>() {
            @Override
            public void success(UserInfo user) {
                AppConfig.userInfo = user;
            }

            @Override
            public void err(String code, String msg) {
            }

            @Override
            public void over() {
            }
        });
        waitFor(() -> AppConfig.userInfo != null);
    }

    /** The last request the stand-in received on path, or null. */
    private static StubServer.Request last(String path) {
        // Walks every recorded request and keeps the last match, so later orders replace earlier
        // ones. It returns null when nothing matches.
        StubServer.Request found = null;
        for (StubServer.Request request : StubServer.requests()) {
            if (request.path.equals(path)) {
                found = request;
            }
        }
        return found;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
