/*
 * Drives the coin and material features end to end under Robolectric, as a user would, starting
 * each test from a user freshly registered on the top screen. Clicks go through the app's dialogs
 * and through a WebView whose pages come from a local test server. Results are checked both on
 * screen and on that server: the coin balance, stored receipts and files. setUp and clearBilling
 * bracket every test so that the billing client's products, the purchases Play already holds and
 * the purchases a purchase flow returns are set per test. The helpers wait with TestApp.await and
 * drain the main looper after each click, so dialogs and fragments that appear asynchronously are
 * on screen before anything is asserted.
 */
package jp.co.draredex.novelchan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.binding.PackListBinding;
import app.binding.PurchaseBinding;
import app.dialog.FullScreenDialogFragment;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.TestApp;
import jp.co.draredex.novelchan.activity.DlNovelListActivity;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.activity.TopActivity;
import jp.co.draredex.novelchan.activity.UserNovelListActivity;
import jp.co.draredex.novelchan.activity.WebActivity;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.data.Volume;
import jp.co.draredex.novelchan.room.database.AppDatabase;
import jp.co.draredex.novelchan.view.NovePointView;

/**
 * Jobs E (coins and materials) as a user does them from the app's start, against the replacement
 * server and the billing stand-in, which sells only what a test gives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinJobsTest {
    /**
     * The registered user's top screen; every other screen a test uses is opened from it, directly
     * or through the shop.
     */
    private TopActivity top;
    /**
     * The API key the app stored when it registered; the tests use it to call the server directly
     * as the same user, for example to read the coin balance or to add points.
     */
    private String apiKey;
    /**
     * The app's default preferences, read for the API key and for the pending-purchase mark.
     */
    private SharedPreferences prefs;

    /**
     * Order matters: the server must be running and reset, and the billing client emptied, before
     * register() runs, so the new user starts with no coins and Play holds no purchases.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.reset();
        // setTestPurchases sets what Play reports as already held (what a restore finds);
        // setTestFlowPurchases sets what the next purchase flow returns.
        BillingClient.setTestPurchases(null);
        BillingClient.setTestFlowPurchases(null);
        // a user who registered on the top screen, as a first-time user does
        top = TestApp.register("coiner");
        prefs = PreferenceManager.getDefaultSharedPreferences(top);
        apiKey = prefs.getString("api_key", null);
        // The coin shop lists these two products in this order, so row 0 is coin_100 and row 1 is
        // coin_550; the server credits 100 and 550 coins for them (e1 reaches 100 + 550 = 650).
        BillingClient.setTestProducts(List.of(new SkuDetails("{\"productId\":\"coin_100\",\"price\":\"¥120\"}"),
                new SkuDetails("{\"productId\":\"coin_550\",\"price\":\"¥600\"}")));
    }

    /** The stand-in's products and purchases are the test's own: none are left for other tests. */
    @After
    public void clearBilling() {
        // Without this reset, products or purchases set by one test would still be sold or
        // reported in the next one.
        BillingClient.setTestProducts(null);
        BillingClient.setTestPurchases(null);
        BillingClient.setTestFlowPurchases(null);
    }

    // ---------------------------------------------------------------- jobs

    /** E1: buy coins from the top screen, then restore a purchase that was left unconsumed. */
    @Test
    public void e1BuyCoinsAndRestore() throws Exception {
        // The birth month is registered first, so that the coin button opens the products at once
        // instead of the birth-month form that e6 exercises.
        setBirthday();
        Dialog page = billingPage(top);
        TestApp.screenshot(page, "coin_E1_billing");
        ListView list = page.findViewById(R.id.list_view);
        // One row for each product given in setUp.
        assertEquals(2, list.getCount());

        // State 0 registers the receipt with the server, so the server confirms this purchase.
        Purchase bought = purchase("coin_100", "tok-1", 0);
        BillingClient.setTestFlowPurchases(List.of(bought));
        // Tapping the price of row 0 starts the purchase flow, which returns the purchase set just
        // above.
        list.getChildAt(0).findViewById(R.id.novecoin_price_tv).performClick();
        awaitMessage("購入確認処理が完了しました");
        assertEquals(100, TestApp.server.points(apiKey));
        // A confirmed purchase is consumed and leaves nothing in the local purchase table.
        assertTrue(db(top).purchaseDataDao().getAll().isEmpty());

        // a purchase Play still holds (the app stopped before it was consumed)
        Purchase left = purchase("coin_550", "tok-2", 0);
        // The held purchase is registered with the server (state 0), so the restore can confirm
        // it.
        BillingClient.setTestPurchases(List.of(left));
        page.findViewById(R.id.restore_iv).performClick();
        // The restore button first asks for confirmation; clickOk starts the restore itself.
        awaitMessage(top.getString(R.string.page_billing_session_try_restore));
        clickOk();
        awaitMessage("購入再確認処理が完了しました");
        // 100 from the first purchase plus 550 from the restored one.
        assertEquals(650, TestApp.server.points(apiKey));
        assertTrue(db(top).purchaseDataDao().getAll().isEmpty());
    }

    /**
     * E2: a purchase the server did not confirm stays stored, and every request waits for a
     * restore; once the server confirms it, the next request goes out.
     */
    @Test
    public void e2StoredPurchaseBlocksRequestsUntilRestored() throws Exception {
        setBirthday();
        Dialog page = billingPage(top);
        ListView list = page.findViewById(R.id.list_view);
        // State -1 writes purchaseState 0 into the JSON but registers no receipt, so the server
        // refuses this purchase.
        Purchase unconfirmed = purchase("coin_100", "tok-3", -1);
        BillingClient.setTestFlowPurchases(List.of(unconfirmed));
        list.getChildAt(0).findViewById(R.id.novecoin_price_tv).performClick();
        awaitMessage("購入情報を確認できませんでした。");
        // The refused purchase stays in the local table, and that row is what blocks the next
        // purchase.
        assertEquals(1, db(top).purchaseDataDao().getAll().size());

        // the next purchase is held back by the check: the restore prompt comes instead
        BillingClient.setTestFlowPurchases(List.of(purchase("coin_550", "tok-4", 0)));
        // Row 1 is coin_550; while a stored purchase exists, the app shows the already-owned
        // prompt instead of starting the flow, so the balance stays at 0.
        list.getChildAt(1).findViewById(R.id.novecoin_price_tv).performClick();
        awaitMessage(top.getString(R.string.page_billing_session_already_owned));
        assertEquals(0, TestApp.server.points(apiKey));

        // Registering the receipt only now makes the restore that the OK button starts succeed.
        TestApp.server.registerReceipt("coin_100", unconfirmed.getOriginalJson());
        clickOk();
        awaitMessage("購入再確認処理が完了しました");
        assertEquals(100, TestApp.server.points(apiKey));
        // After a successful restore the stored row is removed, which unblocks purchasing.
        assertTrue(db(top).purchaseDataDao().getAll().isEmpty());

        // The same tap that was held back now goes through the flow: 100 + 550 = 650.
        list.getChildAt(1).findViewById(R.id.novecoin_price_tv).performClick();
        awaitMessage("購入確認処理が完了しました");
        assertEquals(650, TestApp.server.points(apiKey));
    }

    /** The material shop's coin-history link; returns the page's window. */
    private static Dialog coinHistory(WebActivity shop) throws Exception {
        // The link is looked up in the HTML the server returns for the shop's current page, then
        // its tap is handed to the app's WebViewClient.
        tap(shop, link(html(shop), "コイン履歴"));
        TestApp.await(() -> fragment(shop, "page_coin_history_list") != null);
        // The idle gives the history list time to be filled before the caller reads it.
        TestApp.idle(shop, 100);
        return fragment(shop, "page_coin_history_list").getDialog();
    }

    /** E3: the coin history from the material shop's link lists what the coins came from. */
    @Test
    public void e3CoinHistory() throws Exception {
        WebActivity shop = shop(top);
        Dialog none = coinHistory(shop);
        TestApp.screenshot(none, "coin_E3_no_history");
        // With no coin history, the empty-state text is shown instead of the list.
        TextView noItem = none.findViewById(R.id.no_item_tv);
        assertEquals(View.VISIBLE, noItem.getVisibility());
        assertEquals("コイン履歴はありません。", noItem.getText().toString());
        ((View) noItem.getParent().getParent()).performClick();
        TestApp.idle(shop, 100);
        assertEquals(null, fragment(shop, "page_coin_history_list"));

        // Points added on the server are recorded as a bonus entry, which the history should then
        // list as a single row.
        TestApp.server.addPoints(apiKey, 300);
        Dialog page = coinHistory(shop);
        TestApp.screenshot(page, "coin_E3_history");
        ListView list = page.findViewById(R.id.coin_history_lv);
        assertEquals(1, list.getChildCount());
        assertEquals("ボーナス", ((TextView) list.getChildAt(0).findViewById(R.id.description_tv)).getText().toString());
        assertEquals("300 コイン", ((TextView) list.getChildAt(0).findViewById(R.id.coin_tv)).getText().toString());
        ((View) list.getParent().getParent()).performClick();
        TestApp.idle(shop, 100);
        assertEquals(null, fragment(shop, "page_coin_history_list"));
    }

    /** E4: in the material shop, get a pack (its files are downloaded), then delete it again. */
    @Test
    public void e4MaterialShopGetAndDeleteAPack() throws Exception {
        WebActivity shop = shop(top);
        // The category link opens a pack page whose link gets the pack for free.
        tap(shop, link(html(shop), "男の子"));
        tap(shop, link(html(shop), "入手する（無料）"));
        // The download asks for confirmation first; only the OK in the next line starts it.
        assertEquals(shop.getString(R.string.app_material_dl_confirm), message());
        clickOk();
        awaitMessage(shop.getString(R.string.app_material_dl_done));
        clickOk();
        assertTrue(html(shop).contains("入手済み"));
        // The pack's picture is now in the app's files folder, and the character list file m_01
        // names pack 102.
        assertTrue(new File(shop.getFilesDir(), "c_1011.png").length() > 0);
        assertTrue(hasPack(shop, 102));

        // The first delete tap loads a check page (its URL carries delete=1); the second tap, on
        // that page, asks for confirmation.
        tap(shop, link(html(shop), "削除する")); // the app checks that no novel of the user uses it
        assertTrue(shadowOf(shop.webView).getLastLoadedUrl().contains("delete=1"));
        tap(shop, link(html(shop), "削除する"));
        clickOk();
        awaitMessage("素材削除処理が完了しました。");
        assertFalse(new File(shop.getFilesDir(), "c_1011.png").exists());
        assertFalse(hasPack(shop, 102));
        // The server's category page offers the pack again, so the server also dropped it from the
        // user's packs.
        assertTrue(get("/front/osozai?type=1&c_id=2&api_key=" + apiKey).contains("入手する（無料）"));
    }

    /** E4: on the my page, copy a novel's web link, change the nickname, and close the page. */
    @Test
    public void e4MyPageWebLinkAndProfileName() throws Exception {
        // The novel is published directly through the server API, so the my page has a novel whose
        // web link can be copied.
        int novelId = new JSONObject(post("/app/user_novel/publish", "api_key=" + apiKey + "&novel_data=" + URLEncoder.encode(
                "{\"user_novel_id\":1,\"novel_title\":\"朝の話\",\"scenes\":[{\"scene_id\":1,\"scene_title\":\"一\",\"script\":[\"m::おはよう,1\"]}]}", "UTF-8"))).getInt("novel_id");
        // The create button's first visit of the day downloads materials and shows a done message,
        // which firstVisit closes before the novel list is built.
        firstVisit(top, R.id.btn_create);
        android.app.Activity novels = Robolectric.buildActivity(UserNovelListActivity.class, started(top, UserNovelListActivity.class)).setup().get();
        novels.findViewById(R.id.btn_extra).performClick();
        WebActivity my = web(novels);

        tap(my, link(html(my), "URLをコピー"));
        assertEquals("ブラウザ版へのURLをクリップボードにコピーしました。", message());
        ClipboardManager clip = (ClipboardManager) my.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied address is the server's base URL, then /front/play/, then the published
        // novel's id.
        assertEquals(TestApp.server.baseUrl() + "/front/play/" + novelId, clip.getPrimaryClip().getItemAt(0).getText().toString());
        clickOk();

        // the profile form sends its fields in the address (a GET form)
        tap(my, TestApp.server.baseUrl() + "/front/mypage?exe_type=u_prof&api_key=" + apiKey + "&name="
                + URLEncoder.encode("ゆうき", "UTF-8") + "&introduction=");
        assertTrue(html(my).contains("ニックネーム：ゆうき"));
        // Besides the server, the app keeps the nickname in its userConfig preferences.
        assertEquals("ゆうき", my.getSharedPreferences("userConfig", 0).getString("nickname", null));

        tap(my, link(html(my), "閉じる"));
        assertTrue(my.isFinishing());
    }

    /**
     * E5: from the shop, open the original material folders, buy a folder with coins, name it,
     * pick a picture for its first place and save (upload), then delete the picture again.
     */
    @Test
    public void e5OriginalMaterialFolder() throws Exception {
        // 300 coins; the first folder offer costs 100 of them (the next assertion expects 200
        // left).
        TestApp.server.addPoints(apiKey, 300);
        WebActivity shop = shop(top);
        PackListBinding packs = folders(shop);

        packs.firstButton.performClick();
        TestApp.await(() -> fragment(shop, "page_buy_original_material_pack") != null);
        Dialog buy = fragment(shop, "page_buy_original_material_pack").getDialog();
        ListView offers = buy.findViewById(R.id.list_view);
        TestApp.await(() -> offers.getCount() == 2);
        TestApp.idle(shop, 100);
        TestApp.screenshot(buy, "coin_E5_buy");
        // Row 0 is the ten-picture folder whose name appears in the confirmation text.
        offers.performItemClick(offers.getChildAt(0), 0, 0);
        assertEquals("「オリジナル画像フォルダ（10枚）」を購入しますか？", message());
        clickOk();
        awaitMessage("「オリジナル画像フォルダ（10枚）」を購入しました。");
        clickOk();
        assertEquals(200, TestApp.server.points(apiKey));
        buy.findViewById(R.id.close_btn).performClick();
        TestApp.idle(shop, 100);
        assertEquals(null, fragment(shop, "page_buy_original_material_pack"));
        // The folder list reloads after the buy page closes and then holds the one folder just
        // bought.
        TestApp.await(() -> packs.packList.getCount() == 1);
        TestApp.idle(shop, 100);
        TestApp.screenshot(fragment(shop, "page_original_material_pack_list").getDialog(), "coin_E5_folders");
        Section folder = (Section) packs.packList.getItemAtPosition(0);
        // Local and server file names for a place are built from the folder's index; place 1 here,
        // for example c_<index>_1.png.
        String first = "c_" + folder.index + "_1.png";

        // the folder: edit, rename, pick a picture for place 1 and save
        packs.packList.performItemClick(null, 0, 0);
        TestApp.await(() -> fragment(shop, "page_original_material_list") != null);
        FullScreenDialogFragment folderPage = (FullScreenDialogFragment) fragment(shop, "page_original_material_list");
        // The page's binding belongs to the first child of its content view, not to the content
        // view itself.
        PurchaseBinding edit = DataBindingUtil.getBinding(((ViewGroup) folderPage.getContentView()).getChildAt(0));
        // A ten-picture folder shows ten places, filled or not.
        TestApp.await(() -> edit.itemGrid.getCount() == 10);
        TestApp.idle(shop, 100);
        assertEquals(View.GONE, edit.progressBar.getVisibility());
        edit.editButton.performClick();
        // In edit mode the folder name is an EditText inside the header; find returns the first
        // one there.
        EditText name = (EditText) find(edit.billingHeader, EditText.class);
        name.setText("学校の友達");
        edit.itemGrid.performItemClick(null, 0, 0);
        Intent pick = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(shop).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        TestApp.idle(shop, 100);
        TestApp.screenshot(folderPage.getDialog(), "coin_E5_folder_edit");
        // Confirming asks whether to update; OK uploads the name and the picture, and a done
        // message follows.
        edit.confirmButton.performClick();
        assertEquals(shop.getString(R.string.page_original_material_update), message());
        clickOk();
        awaitMessage(shop.getString(R.string.page_original_material_done));
        clickOk();
        assertTrue(get("/app/material/status?api_key=" + apiKey).contains("学校の友達"));
        // The server now serves the picture, and the app has also stored a local copy.
        assertEquals(200, status("/files/char/" + first));
        assertTrue(new File(shop.getFilesDir(), first).length() > 0);
        assertEquals("学校の友達", ((Section) packs.packList.getItemAtPosition(0)).subtitle);

        // delete the picture again
        edit.editButton.performClick();
        TestApp.idle(shop, 100);
        // Delete on the first grid cell asks for confirmation; the deletion is only sent with the
        // following confirm button and its OK.
        edit.itemGrid.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(shop.getString(R.string.page_original_material_delete), message());
        clickOk();
        edit.confirmButton.performClick();
        clickOk();
        awaitMessage(shop.getString(R.string.page_original_material_done));
        assertEquals(404, status("/files/char/" + first));
        // gone (under the test, BitmapFactory leaves an empty file where the folder list looked for it)
        assertEquals(0, new File(shop.getFilesDir(), first).length());
    }

    /** E6: the first visit to the coin shop asks for the birth month, then shows the products. */
    @Test
    public void e6BirthdayCheckBeforeTheCoinShop() throws Exception {
        // No birth month is registered in this test, so the coin button opens the birth-month form
        // first.
        top.findViewById(R.id.btn_coin).performClick();
        TestApp.await(() -> fragment(top, "birthdayDialog") != null);
        Dialog form = fragment(top, "birthdayDialog").getDialog();
        TestApp.idle(top, 100);
        TestApp.screenshot(form, "coin_E6_birthday");
        ((EditText) form.findViewById(R.id.setting_birthday_year_et)).setText("2001");
        ((EditText) form.findViewById(R.id.setting_birthday_month_et)).setText("13");
        form.findViewById(R.id.btn_done_iv).performClick();
        assertEquals("入力に誤りがあります", message());
        clickOk();
        ((EditText) form.findViewById(R.id.setting_birthday_month_et)).setText("4");
        form.findViewById(R.id.btn_done_iv).performClick();
        awaitMessage("生年月を登録しました");
        clickOk();
        // After the month is saved, the coin shop opens on its own.
        TestApp.await(() -> fragment(top, "page_billing_session") != null);
        assertNotNull(fragment(top, "page_billing_session"));
        // The server's /app/info answers with result "true" for this user once the birth month is
        // registered.
        assertEquals("true", new JSONObject(post("/app/info", "api_key=" + apiKey)).getString("result"));
    }

    /** E7: the coin badge of the folder list follows the balance when coins are bought from it. */
    @Test
    public void e7CoinBadgeFollowsTheBalance() throws Exception {
        setBirthday();
        // A 40-coin balance, which the folder list's badge must show.
        TestApp.server.addPoints(apiKey, 40);
        WebActivity shop = shop(top);
        PackListBinding packs = folders(shop);
        assertEquals("40", badge(packs.pointView));

        // The badge's right-hand icon opens the coin shop over the material shop.
        packs.pointView.findViewById(R.id.nove_coin_right_iv).performClick();
        TestApp.await(() -> fragment(shop, "page_billing_session") != null);
        Dialog page = fragment(shop, "page_billing_session").getDialog();
        TestApp.idle(shop, 100);
        ListView list = page.findViewById(R.id.list_view);
        BillingClient.setTestFlowPurchases(List.of(purchase("coin_100", "tok-7", 0)));
        list.getChildAt(0).findViewById(R.id.novecoin_price_tv).performClick();
        awaitMessage("購入確認処理が完了しました");
        clickOk();
        // 40 + 100 = 140, shown both on the folder list's badge and on the shop's own badge,
        // without reopening either page.
        assertEquals("140", badge(packs.pointView));
        assertEquals("140", badge((NovePointView) find(page.getWindow().getDecorView(), NovePointView.class)));
        TestApp.screenshot(page, "coin_E7_billing_badge");
    }

    /** E8: the novel list that the top screen's play button opens shows a banner at its foot. */
    @Test
    public void e8BannerOnTheNovelList() throws Exception {
        // The play button starts DlNovelListActivity, which the test then builds from the started
        // intent.
        top.findViewById(R.id.btn_play).performClick();
        DlNovelListActivity list = Robolectric.buildActivity(DlNovelListActivity.class, started(top, DlNovelListActivity.class)).setup().get();
        TestApp.idle(list, 100);
        TestApp.screenshot(list, "coin_E8_banner");
        View ad = list.findViewById(R.id.adView);
        int[] at = new int[2];
        ad.getLocationInWindow(at);
        assertTrue(ad.getHeight() > 0);
        assertEquals(list.getWindow().getDecorView().getWidth(), ad.getWidth());
        // The banner spans the whole window width, and its bottom edge (top + height) meets the
        // bottom of the window.
        assertEquals(list.getWindow().getDecorView().getHeight(), at[1] + ad.getHeight());
    }

    // ---------------------------------------------------------------- rules

    /**
     * A pending payment: the app says so and keeps the mark, buying turns into the restore prompt,
     * and once the payment has gone through the restore credits it and clears the mark.
     */
    @Test
    public void pendingPurchaseIsRestoredOnceItIsPaid() throws Exception {
        setBirthday();
        Dialog page = billingPage(top);
        ListView list = page.findViewById(R.id.list_view);
        // State 4 puts purchaseState 4 into the JSON and registers no receipt, so the flow returns
        // a pending purchase.
        BillingClient.setTestFlowPurchases(List.of(purchase("coin_100", "tok-5", 4)));
        list.getChildAt(0).findViewById(R.id.novecoin_price_tv).performClick();
        awaitMessage("支払いが保留になっています\n確認後、購入再確認を行ってください");
        // The pending mark is kept in the default preferences, so it persists beyond the dialog.
        assertTrue(prefs.getBoolean("has_pending_purchase", false));

        // the payment went through: Play now holds it as purchased; buying again asks for a restore
        BillingClient.setTestPurchases(List.of(purchase("coin_100", "tok-5", 0)));
        list.getChildAt(0).findViewById(R.id.novecoin_price_tv).performClick();
        // With the pending mark set, a buy tap shows the already-owned prompt; its OK runs the
        // restore, which credits 100 and clears the mark.
        awaitMessage(top.getString(R.string.page_billing_session_already_owned));
        clickOk();
        awaitMessage("購入再確認処理が完了しました");
        assertEquals(100, TestApp.server.points(apiKey));
        assertFalse(prefs.getBoolean("has_pending_purchase", false));
    }

    /** A pack that one of the user's novels uses can't be deleted: the shop says so instead. */
    @Test
    public void packInUseIsNotDeleted() throws Exception {
        WebActivity shop = shop(top);
        // what the editor records when scene 1 of novel 7 shows a picture of pack 101
        shop.saveObject(new HashMap<>(Map.of(7, new HashMap<>(Map.of(1, new HashSet<>(Set.of(101)))))), "createNovelUsedMaterialList");
        tap(shop, link(html(shop), "女の子"));
        tap(shop, link(html(shop), "削除する"));
        // The in-use message comes instead of a delete confirmation, and the server still lists
        // the pack as owned.
        assertTrue(html(shop).contains("使用中のため削除できません"));
        assertTrue(get("/front/osozai?type=1&c_id=1&api_key=" + apiKey).contains("入手済み"));
    }

    /** A folder that costs more coins than the user has is not bought; the app offers coins instead. */
    @Test
    public void notEnoughCoinsOffersTheCoinShop() throws Exception {
        setBirthday();
        // 99 coins, one short of the 100 the first folder costs (see e5).
        TestApp.server.addPoints(apiKey, 99);
        WebActivity shop = shop(top);
        folders(shop).firstButton.performClick();
        TestApp.await(() -> fragment(shop, "page_buy_original_material_pack") != null);
        ListView offers = fragment(shop, "page_buy_original_material_pack").getDialog().findViewById(R.id.list_view);
        TestApp.await(() -> offers.getCount() == 2);
        // A null view is enough: the click is handled by position 0.
        offers.performItemClick(null, 0, 0);
        assertEquals(shop.getString(R.string.page_buy_original_material_pack_error_exceeded_point), message());
        // The positive button of the shortage message opens the coin shop instead of buying.
        clickOk(); // 「のべコイン購入」
        TestApp.await(() -> fragment(shop, "page_billing_session") != null);
        assertNotNull(fragment(shop, "page_billing_session"));
        // Neither the balance nor the user's folders changed; a bought folder would appear under
        // its default name.
        assertEquals(99, TestApp.server.points(apiKey));
        assertFalse(get("/app/material/status?api_key=" + apiKey).contains("名称未設定フォルダ"));
    }

    // ---------------------------------------------------------------- helpers

    /** The coin shop as the top screen's coin button opens it. */
    private static Dialog billingPage(TopActivity top) {
        // Assumes the birth month is already registered; otherwise the birthday form opens first
        // and this wait never finds the shop.
        top.findViewById(R.id.btn_coin).performClick();
        TestApp.await(() -> fragment(top, "page_billing_session") != null);
        TestApp.idle(top, 100);
        return fragment(top, "page_billing_session").getDialog();
    }

    /** The material shop (a web page) as the top screen's shop button opens it. */
    private static WebActivity shop(TopActivity top) {
        // The shop button, on its first visit, downloads materials first; the WebActivity is only
        // taken from the started intents after that message is closed.
        firstVisit(top, R.id.btn_osozaiya);
        return web(top);
    }

    /**
     * A tap on the top screen's shop or create button, the first of the day: the app first fetches
     * the material status and downloads the owned packs, and the user closes its "done" message.
     */
    private static void firstVisit(TopActivity top, int button) {
        top.findViewById(button).performClick();
        // Waits until the latest alert shows the download-done text, then closes it.
        TestApp.await(() -> top.getString(R.string.app_material_dl_done).equals(message()));
        clickOk();
    }

    /** The next activity of that class the app starts (others it starts meanwhile are passed over). */
    private static Intent started(android.app.Activity from, Class<?> type) {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] found = new Intent[1];
        TestApp.await(() -> {
            // Started intents are taken from the queue one by one until one of the wanted class
            // turns up; the ones taken before it are dropped and can't be fetched later.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        // If TestApp.await gave up, the test fails here with the class name in the message.
        assertNotNull(type.getName() + " not started", found[0]);
        return found[0];
    }

    /** The next WebActivity the app starts. */
    private static WebActivity web(android.app.Activity from) {
        // setup() runs the lifecycle up to resume; the idle lets the first page load.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started(from, WebActivity.class)).setup().get();
        TestApp.idle(web, 100);
        return web;
    }

    /** The HTML of the page the WebView shows, as the server serves it. */
    private static String html(WebActivity web) throws Exception {
        // The page is fetched again from the server, so it reflects the server's current state for
        // that URL.
        try (InputStream in = new URL(shadowOf(web.webView).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The address of the page's link with the given text, as the WebView resolves it. */
    private static String link(String html, String text) {
        // Only a link written exactly as <a href="...">text</a> matches; the text is quoted, so
        // characters like parentheses in it are literal.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
        assertTrue("no link " + text, m.find());
        // Hrefs are relative, so the base URL is prefixed and &amp; is unescaped, for example
        // /front/osozai?type=1&amp;c_id=2 becoming <base>/front/osozai?type=1&c_id=2.
        return TestApp.server.baseUrl() + m.group(1).replace("&amp;", "&");
    }

    /** A tap on a link: the WebView asks the app's WebViewClient first, as on the device. */
    private static void tap(WebActivity web, String url) {
        // What the WebViewClient returns is ignored; the main looper is then drained so that
        // loads, dialogs and activities it starts are processed.
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, url);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Whether the app's character list (file m_01) holds the pack. */
    private static boolean hasPack(NovelHomeActivity a, int packId) {
        // m_01 holds a list of volumes, each with its sections; a pack counts as held when some
        // section's index equals its id.
        for (Volume v : (List<Volume>) a.loadObject("m_01")) {
            for (Section s : v.sections) if (s.index == packId) return true;
        }
        return false;
    }

    /** The original material folder list, as the shop's link opens it. */
    private static PackListBinding folders(WebActivity shop) throws Exception {
        // The first visit to the folder list also starts a my-page WebActivity, which started()
        // takes from the queue so that later lookups don't find it.
        tap(shop, link(html(shop), "オリジナル素材を作る"));
        TestApp.await(() -> fragment(shop, "page_original_material_pack_list") != null);
        started(shop, WebActivity.class); // the first visit also shows the my page (its help)
        FullScreenDialogFragment page = (FullScreenDialogFragment) fragment(shop, "page_original_material_pack_list");
        TestApp.idle(shop, 100);
        return DataBindingUtil.getBinding(((ViewGroup) page.getContentView()).getChildAt(0));
    }

    /** The balance a coin badge shows. */
    private static String badge(NovePointView v) {
        // The balance is the text of the badge's first TextView.
        return ((TextView) find(v, TextView.class)).getText().toString();
    }

    /** The first view of that type inside the view. */
    private static View find(View v, Class<?> type) {
        // Depth-first from the view itself; the first match in child order wins, and null means no
        // view of that type.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A picture on the phone, as the document picker hands it over. */
    private static File picture() throws Exception {
        // A solid-colour 64 × 64 PNG in a temporary file, so its URI can be handed back as the
        // picker's result.
        File f = File.createTempFile("photo", ".png");
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static int status(String path) throws Exception {
        // Only the HTTP status code is read (200 or 404 in these tests); the body is never read.
        return ((HttpURLConnection) new URL(TestApp.server.baseUrl() + path).openConnection()).getResponseCode();
    }

    private void setBirthday() throws Exception {
        // Registers birth year 1990, month 1 on the server, so the coin shop opens without asking
        // (compare e6).
        post("/app/user/birthday", "api_key=" + apiKey + "&y=1990&m=1");
    }

    /**
     * A Play purchase of the product: state 0 purchased (its receipt known to the server), 4
     * pending (as in the purchase JSON), -1 purchased but with a receipt the server refuses.
     */
    private static Purchase purchase(String productId, String token, int state) throws Exception {
        // Math.max turns -1 into purchaseState 0; for example ("coin_100", "tok-3", -1) yields
        // orderId GPA.tok-3, purchaseToken tok-3 and purchaseState 0, with no receipt registered.
        String json = "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\""
                + token + "\",\"purchaseState\":" + Math.max(state, 0) + "}";
        // Only state 0 gets a receipt on the server; states 4 and -1 are left unconfirmed on
        // purpose.
        if (state == 0) TestApp.server.registerReceipt(productId, json);
        // The signature is derived from the token.
        return new Purchase(json, "sig-" + token);
    }

    private static AppDatabase db(FragmentActivity a) {
        return AppDatabase.getInstance(a);
    }

    private static DialogFragment fragment(FragmentActivity a, String tag) {
        // Null when no fragment has that tag, for example after its page was closed.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown yet or the latest one is dismissed, so a closed dialog
        // never matches an expected text.
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static void awaitMessage(String text) {
        // Waits for the text, then asserts again, so a timeout fails with the expected and the
        // actual message.
        TestApp.await(() -> text.equals(message()));
        assertEquals(text, message());
    }

    private static void clickOk() {
        // Always acts on the latest alert; clicking when none has been shown throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the looper lets whatever the button starts run before the caller goes on.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.baseUrl() + path).openConnection();
        // The form is sent as the POST body; callers must URL-encode the values themselves (see
        // e4's publish call).
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String get(String path) throws Exception {
        // A plain GET of a server path, returned as UTF-8 text.
        try (InputStream in = new URL(TestApp.server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
