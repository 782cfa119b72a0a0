/*
 * Serves as a shared base activity that sets up a full-screen window, computes a screen scale
 * factor, lays out a title bar and a speech balloon from asset bitmaps, builds the common
 * parameter map for API calls, and runs in-app purchases. setupDisplayMetrics fills the static
 * ResourceHolder values that setupTitleBar and setupBalloon read, so it has to run first for those
 * layouts to match this screen. Purchases go from showBillingSession or startPurchase into
 * BillingManager.processPurchases with a PurchaseCallback, which checks receipts through presenter
 * and always ends in showPurchaseResult. The "has_pending_purchase" preference is shared state:
 * PurchaseCallback sets or clears it, showPurchaseResult clears it after a server response, and
 * the billing page reads it to turn a new purchase into a restore offer.
 */
package jp.co.draredex.novelchan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.novel.api.NovelApi;
import e.a.a.a.billing.BillingManager;
import e.a.a.a.store.model.PurchaseRecord;
import app.dialog.FullScreenDialogFragment;
import app.dialog.ConfirmDialog;
import app.net.ApiUrls;
import app.popup.BillingItemView;
import app.AppState;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.BillingItem;
import jp.co.draredex.novelchan.data.FailingStub;
import jp.co.draredex.novelchan.room.database.AppDatabase;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.PushRegistration;
import jp.co.draredex.novelchan.util.ResourceHolder;

import org.json.JSONException;
import org.json.JSONObject;

// ==================== 共通Activity ====================
// 负责：画面初始化、标题栏和气泡的排版、API请求参数、购买处理
public class NovelHomeActivity extends FragmentActivity implements BillingManager.BillingHost{

    /**
     * Built with this activity and shared by the billing page and PurchaseCallback for the product
     * list, the purchase request and receipt verification.
     */
    public NovelApi presenter = new NovelApi(this);  // API处理

    /** 显示购买/恢复购买的处理结果 */
    final void showPurchaseResult(List<PurchaseRecord> records, boolean isSuccess,
                                   String type, boolean firstReceiptSucc) {
        // Only the type "restore" picks the re-check wording; any other value, such as "purchase"
        // from startPurchase, picks the plain confirmation wording.
        String msg = type.equals("restore") ? "購入再確認処理" : "購入確認処理";
        if (isSuccess) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // 服务器校验成功时清除待处理标记
            if (firstReceiptSucc) {
                // The flag is removed before it is read below, so after a server response the
                // pending warning never shows; when firstReceiptSucc is false, a flag left from
                // earlier decides which message appears.
                settings.edit().remove("has_pending_purchase").apply();
            }

            // 删除已验证的购买记录
            if (records != null && records.size() > 0)
                AppDatabase.getInstance(this).purchaseDataDao().deleteAll(records);
            if (settings.getBoolean("has_pending_purchase", false)) {
                new ConfirmDialog(this, "", false, "支払いが保留になっています\n確認後、購入再確認を行ってください").show();
            } else {
                new ConfirmDialog(this, "", false, msg + "が完了しました").show();
            }
        } else {
            // A failure deletes no records and leaves the flag as it was, so the records stay in
            // the database where the billing page's restore paths read them again through
            // purchaseDataDao().getAll().
            new ConfirmDialog(this, "", false, msg + "に失敗しました").show();
        }
    }

    /**
     * 恢复购买处理
     *
     * 1. purchases 和 records 都没有 -> 直接 showPurchaseResult(isSuccess=true)
     * 2. 任一种有数量 -> 处理 purchases 并发送到服务器验证
     */
    static void restorePurchases(NovelHomeActivity activity,
                                  List<Purchase> purchases,
                                  List<PurchaseRecord> records) {
        try {
            // Only the case where both lists are null or empty is answered here, with
            // firstReceiptSucc true so any pending flag is cleared; if purchases are empty but
            // stored records exist, processPurchases still runs with that empty or null purchases
            // list.
            if (purchases == null || purchases.size() <= 0) {
                if (records == null || records.size() <= 0) {
                    activity.showPurchaseResult(null, true, "restore", true);
                    return;
                }
            }
            // Any exception thrown while starting the processing ends here without a dialog.
            BillingManager.processPurchases(activity, purchases, "restore", new PurchaseCallback(activity));
        } catch (Exception e) {
        }
    }

    /***
     * 用于hash化udid
     * @param text
     * @return
     */
    public static String sha256Hex(String text)
    {
        StringBuffer sbDigest = new StringBuffer();
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (java.security.NoSuchAlgorithmException e) {
        }

        md.update(text.getBytes());
        byte[] digest = md.digest();

        for (int i = 0; i < digest.length; i++)
        {
            // Masking with 0xFF turns a negative byte into 0 to 255 first; toHexString drops
            // leading zeros, so a byte 0x0A gives "a" and is padded to "0a", which keeps the
            // SHA-256 result at 64 lowercase characters.
            String tmp = Integer.toHexString(digest[i] & 0xFF);
            if (tmp.length() == 1) {
                sbDigest.append('0');
                sbDigest.append(tmp);
            } else {
                sbDigest.append(tmp);
            }
        }
        return sbDigest.toString();
    }

    /***
     * 处理购买后的购买数据
     * @param purchases
     */
    public void startPurchase(List<Purchase> purchases) {
        try {
            // The type "purchase" reaches showPurchaseResult through PurchaseCallback and selects
            // the 購入確認処理 wording.
            BillingManager.processPurchases(this, purchases, "purchase", new PurchaseCallback(this));
        } catch (Exception e) {
        }
    }

    /***
     * 加载保存的数据
     * @param file_name
     * @return
     */
    public Object loadObject(String file_name) {
        try {
            // The path comes from AppState.title, which onCreate sets to the files directory with
            // a trailing slash; saveObject writes into that same directory through openFileOutput,
            // so a name saved there loads here.
            BufferedInputStream bufi = new BufferedInputStream(new FileInputStream(AppState.title + file_name), 4096);
            ObjectInputStream ois = new ObjectInputStream(bufi);
            Object rs = ois.readObject();
            ois.close();
            bufi.close();
            return rs;
        } catch (Exception e) {
        }
        // A missing file, a read failure, an unknown class and a stored null all give null, so
        // callers cannot tell these apart.
        return null;
    }

    /***
     * 保存数据到文件
     * @param savedObject
     * @param save_name
     * @return
     */
    public boolean saveObject(Object savedObject, String save_name) {
        try {
            FileOutputStream fos;
            // MODE_PRIVATE replaces any existing file of this name; the object and everything it
            // references must be Serializable, otherwise writeObject throws and false is returned.
            fos = openFileOutput(save_name, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(savedObject);
            oos.close();
            fos.close();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Set by setupBalloon; both start empty and keep their previous values when a later login
     * response lacks the keys.
     */
    private String linkMsg = "";
    private String linkUrl = "";
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    private static Context instance;
    /**
     * Read in onCreate; buildRequestParams sends it as "device_token" only when it is non-empty.
     */
    public String deviceToken = "";
    /**
     * Assigned by setupTitleBar and null until that runs.
     */
    public ImageView backButton;

    public void setUser(FailingStub user) {
        this.user = user;
    }

    FailingStub user;

    public String lastText = "";
    /**
     * Overwritten by every buildRequestParams call with BitmapUtils.hmacSha256Hex of that call's
     * udid.
     */
    public String signature = "";
    /** Hashed device id that buildRequestParams sends as "udid"; kept for the adapters that send it too. */
    public String udid = "";

    /***
     * 从服务器取得商品列表，显示购买画面
     */
    public void showBillingSession() {
        // Fetches the product list from the server, asks BillingManager for store details of those
        // products, and shows only the matched items in a full-screen dialog tagged
        // "page_billing_session"; the failure and retry paths find and close it by that tag.
        presenter.requestPurchaseProducts(new NovelApi.ResultCallback() {
            @Override
            public void onFailure() {
                Activity activity = NovelHomeActivity.this;
                new ConfirmDialog(activity, "", false,
                        activity.getString(R.string.page_billing_session_failed_get_product_list)).show();
                // A billing page left open from an earlier call is closed here; findFragmentByTag
                // returns null when none is shown.
                DialogFragment dialog = (FullScreenDialogFragment) NovelHomeActivity.this.getSupportFragmentManager()
                        .findFragmentByTag("page_billing_session");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    GsonBuilder builder = new GsonBuilder();
                    // LOWER_CASE_WITH_UNDERSCORES maps underscored JSON keys to camel-case fields,
                    // so a key "product_id" fills BillingItem.productId.
                    builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
                    Gson gson = builder.create();
                    Type type = new TypeToken<List<BillingItem>>() {}.getType();
                    // getString hands the "purchase_products" value to Gson as JSON text; a
                    // missing key throws JSONException, which the catch at the end swallows, so
                    // neither a dialog nor a page appears.
                    List items = (List) gson.fromJson(json.getString("purchase_products"), type);
                    BillingManager.queryProducts(NovelHomeActivity.this, items, new BillingManager.PurchasesListener() {
                        @Override
                        public void onItemsReady(Context context, BillingClient client, List<BillingItem> loadedItems,
                                                       Map<String, SkuDetails> skuDetailsMap) {
                            // 只显示在Google Play上有商品信息的项目
                            ArrayList<BillingItem> availableItems = new ArrayList<>();
                            for (BillingItem item : loadedItems) {
                                // Items with no store details are dropped, and kept items get
                                // their details attached so the page and onPurchase have a
                                // SkuDetails to work with.
                                SkuDetails details = skuDetailsMap.get(item.productId);
                                if (details != null) {
                                    item.skuDetails = details;
                                    availableItems.add(item);
                                }
                            }
                            BillingItemView page = new BillingItemView(NovelHomeActivity.this, availableItems);
                            page.setListener(new BillingItemView.BillingListener() {
                                @Override
                                public void onRetry() {
                                    DialogFragment dialog = (FullScreenDialogFragment) NovelHomeActivity.this
                                            .getSupportFragmentManager().findFragmentByTag("page_billing_session");
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onPurchase(SkuDetails skuDetails) {
                                    // While a purchase is still pending no new one starts; the
                                    // user is offered a restore built from the currently owned
                                    // purchases and the stored records instead.
                                    if (PreferenceManager.getDefaultSharedPreferences(NovelHomeActivity.this)
                                            .getBoolean("has_pending_purchase", false)) {
                                        // 有待处理的购买时，提示恢复购买
                                        List<Purchase> purchases = BillingManager.queryInAppPurchases(context, client);
                                        List<PurchaseRecord> records = AppDatabase.getInstance(NovelHomeActivity.this)
                                                .purchaseDataDao().getAll();
                                        NovelHomeActivity.this.showRestoreMessage(
                                                R.string.page_billing_session_already_owned, purchases, records);
                                    } else {
                                        // The server is told the price first, and the store
                                        // purchase flow is launched only from this request's
                                        // onResponse.
                                        NovelHomeActivity.this.presenter.requestPurchase(skuDetails.getPrice(),
                                                new NovelApi.ResultCallback() {
                                                    @Override
                                                    public void onResponse(String result) {
                                                        BillingManager.launchPurchase(NovelHomeActivity.this, skuDetails);
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onSelect(int code) {
                                    // onStop ends the billing connection, so this opens one before
                                    // querying; code 0 selects the try-restore message and any
                                    // other code the already-owned one.
                                    BillingManager.connect(NovelHomeActivity.this, new BillingManager.BillingAction() {
                                        @Override
                                        public void onClientReady(Context connectedContext, BillingClient connectedClient) {
                                            int messageId = code == 0 ? R.string.page_billing_session_try_restore
                                                    : R.string.page_billing_session_already_owned;
                                            List<Purchase> purchases = BillingManager.queryInAppPurchases(connectedContext,
                                                    connectedClient);
                                            List<PurchaseRecord> records = AppDatabase.getInstance(NovelHomeActivity.this)
                                                    .purchaseDataDao().getAll();
                                            NovelHomeActivity.this.showRestoreMessage(messageId, purchases, records);
                                        }
                                    });
                                }
                            });
                            FullScreenDialogFragment sessionDialog = new FullScreenDialogFragment();
                            sessionDialog.setDismissOnStop(false);
                            sessionDialog.setContentView(page);
                            sessionDialog.show(NovelHomeActivity.this.getSupportFragmentManager(), "page_billing_session");
                        }

                        @Override
                        public void onError(int responseCode) {
                            // The response code is appended to the product-list error, so for
                            // example code 3 adds a line "responseCode: 3".
                            new ConfirmDialog(NovelHomeActivity.this, "", false,
                                    NovelHomeActivity.this.getString(R.string.page_billing_session_failed_get_product_list)
                                    + "\nresponseCode: " + String.valueOf(responseCode)).show();
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    /***
     * 在主线程显示带恢复购买按钮的对话框
     */
    public void showRestoreMessage(int messageId, List<Purchase> purchases, List<PurchaseRecord> records) {
        // Posting to the main looper lets the billing callbacks above call this whatever thread
        // they run on; the dialog appears on a later pass of the main loop.
        new Handler(getMainLooper()).post(new ShowMessageRunnable(this, messageId, purchases, records));
    }

    /***
     * 初始化：音量、推送token、全屏、数据保存路径
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature below is rejected once content has been added, so subclasses must
        // call setContentView only after this super.onCreate returns.
        super.onCreate(savedInstanceState);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);  // 音量键控制音乐音量

        // 取得推送用的设备token
        deviceToken = PushRegistration.getRegistrationId(this);

        // 取消显示标题栏，只显示全屏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        instance = this;

        // 确定数据保存的系统路径
        AppState.title = this.getFilesDir().getPath() + "/";
    }

    /***
     * 关闭 activity
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Read by onKeyDown; setting it false stops the Back key from finishing the activity there.
     */
    public boolean keyBackEnabled = true;

    /***
     * 重写返回键：允许时关闭activity
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // For any other key, or when keyBackEnabled is false, this returns false without calling
        // super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && keyBackEnabled)
        {
            this.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /***
     * Activity停止时断开计费连接
     */
    @Override
    protected void onStop(){
        super.onStop();
        // Every stop ends the connection, including when the billing page is covered by another
        // screen; onSelect opens a new one through BillingManager.connect before it queries.
        BillingManager.endConnection();
    }

    /***
     * 标题栏设定：背景、标题、返回按钮
     * @param title
     */
    public void setupTitleBar(String title)
    {
        // These sizes are in the asset bitmaps' own pixels and are scaled afterwards: with a
        // 60-pixel-wide, 60-pixel-high button, a 101-pixel bar and scale 1.5, the values are (620
        // − 60) × 1.5 = 840 and (101 − 60) / 2 × 1.5 = 30, the integer division dropping the half
        // pixel before scaling.
        int btn_back_width = BitmapUtils.getBitmapWidth(this, "Common/btn_back.png");
        int btn_back_height = BitmapUtils.getBitmapHeight(this, "Common/btn_back.png");
        int navibar_bg_height = BitmapUtils.getBitmapHeight(this, "Common/navibar_bg.png");

        androidx.core.app.c_2.c0(findViewById(R.id.btn_back),
                (int) ((620 - btn_back_width) * ResourceHolder.scaleFactor),
                (int) ((navibar_bg_height - btn_back_height) / 2 * ResourceHolder.scaleFactor));
        TextView text = (TextView) findViewById(R.id.novel_title_tv);
        float scale = ResourceHolder.scaleFactor;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Reserves 80 × scaleFactor pixels on the left and right, e.g. 120 at scale 1.5, and no
        // vertical margin.
        params.setMargins((int) (scale * 80), (int) (scale * 0), (int) (80 * scale), (int) (scale * 0));
        params.gravity = Gravity.CENTER_VERTICAL;
        text.setLayoutParams(params);

        // 背景，标题，返回按钮
        bitmap = BitmapUtils.loadBitmap(this, "Common/navibar_bg.png");
        ((ImageView) findViewById(R.id.navigation)).setImageBitmap(bitmap);

        ((TextView) findViewById(R.id.novel_title_tv)).setText(title);

        ((TextView) findViewById(R.id.novel_title_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * ResourceHolder.scaleFactor);
        // The bitmap field is overwritten by each load, so after this method it holds the
        // back-button image.
        bitmap = BitmapUtils.loadBitmap(this, "Common/btn_back.png");
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setImageBitmap(bitmap);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();  // 关闭activity本身
            }
        });
    }

    /***
     * 对话气泡设定：
     * ("Common/Balloon.png"); // 气泡背景
     * ("Images/c/p_1.png");  // novelchan角色
     */
    public void setupBalloon(String loginResponse) {

        int balloon_date_width = BitmapUtils.getBitmapWidth(this, "Common/Balloon.png");
        int balloon_date_height = BitmapUtils.getBitmapHeight(this, "Common/Balloon.png");
        // The character's horizontal value below is (640 − width − 10) × scaleFactor, so a
        // 200-pixel-wide image at scale 1.5 gives 645.
        int npc1_date_width = BitmapUtils.getBitmapWidth(this, "Images/c/p_1.png");
        int npc1_date_height = BitmapUtils.getBitmapHeight(this, "Images/c/p_1.png");

        // 气泡的排版及背景的插入
        androidx.core.app.c_2.d0(findViewById(R.id.balloon_iv), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, (int) (ResourceHolder.scaleFactor * 20),
                (int) (ResourceHolder.scaleFactor * 110));
        bitmap = BitmapUtils.loadBitmap(this, "Common/Balloon.png");
        ((ImageView) findViewById(R.id.balloon_iv)).setImageBitmap(bitmap);

        // 消息文字
        TextView msg = (TextView) findViewById(R.id.message_tv);
        // The last value subtracts the balloon's height plus 100, scaled, from viewWidth, e.g.
        // 1920 − (300 + 100) × 1.5 = 1320.
        androidx.core.app.c_2.e0(findViewById(R.id.message_tv), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * ResourceHolder.scaleFactor), (int) (120 * ResourceHolder.scaleFactor),
                (int) (ResourceHolder.scaleFactor * 200),
                (int) (ResourceHolder.viewWidth - (balloon_date_height + 100) * ResourceHolder.scaleFactor));

        try {
            // Each key is read from a fresh parse; a missing "link_msg" skips both reads and the
            // fields keep earlier values, while a missing "link_url" alone leaves linkMsg updated
            // and linkUrl unchanged.
            linkMsg = (new JSONObject(loginResponse)).getString("link_msg");
            linkUrl = (new JSONObject(loginResponse)).getString("link_url");
        } catch (JSONException ex) {
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // 如果服务器无内容，改用储存数据
        if (linkMsg.length() > 0) {
            // commit writes synchronously; this saved pair is the fallback for a later response
            // whose message is empty or missing.
            settings.edit().putString("linkMsg", linkMsg).commit();
            settings.edit().putString("linkUrl", linkUrl).commit();
        } else {
            // The built-in greeting is used only when no message has ever been saved.
            linkMsg = settings.getString("linkMsg", "今日もはりきっていきましょー！");
            linkUrl = settings.getString("linkUrl", "");
        }

        msg.setText(linkMsg);
        // 20 × scaleFactor pixels, e.g. 30 at scale 1.5.
        msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);

        // novelchan角色图片
        androidx.core.app.c_2.d0(findViewById(R.id.novelchan1_iv), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, (int) ((640 - npc1_date_width - 10) * ResourceHolder.scaleFactor),
                (int) (ResourceHolder.scaleFactor * 70));

        // The bitmap field ends up holding the character image.
        bitmap = BitmapUtils.loadBitmap(this, "Images/c/p_1.png");
        ((ImageView) findViewById(R.id.novelchan1_iv)).setImageBitmap(bitmap);
    }

    /**
     * Holds the most recently loaded image from setupTitleBar or setupBalloon; each load replaces
     * the reference.
     */
    public Bitmap bitmap = null;

    /***
     * 系统显示的处理。找到系统显示屏及可用面积
     * 以短边640为基准计算缩放比例
     */
    public void setupDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);

        // Long and short sides are taken regardless of orientation, so a 1080 × 1920 portrait
        // screen and a 1920 × 1080 landscape one both give viewWidth 1920 and viewHeight 1080.
        int height = dm.heightPixels, width = dm.widthPixels;
        // 不论方向，取长边和短边
        if (height > width) {
            ResourceHolder.viewWidth = height;
            ResourceHolder.viewHeight = width;
        } else {
            ResourceHolder.viewWidth = width;
            ResourceHolder.viewHeight = height;
        }
        // The float cast avoids integer division, which would turn 1080 / 640 into 1; here the
        // result is 1.6875.
        ResourceHolder.scaleFactor = ((float)ResourceHolder.viewHeight / 640);
        ResourceHolder.defaultMatrix = new Matrix();    // 位图缩放用的Matrix
        ResourceHolder.defaultMatrix.postScale(ResourceHolder.scaleFactor, ResourceHolder.scaleFactor);
        ResourceHolder.assetManager = getAssets();
        // 长边方向上以960为基准的画面两侧留白
        ResourceHolder.quality = (int)((ResourceHolder.viewWidth - 960 * ResourceHolder.scaleFactor) / 2);
    }

    /***
     * 生成API请求的共通参数
     * @return
     */
    @SuppressLint("MissingPermission")
    public Map<String, String> buildRequestParams() {
        // Each call also rewrites the udid and signature fields and several preferences, so it
        // does more than read.
        Map<String, String> params = new HashMap<>();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        final String sdkVer = String.valueOf(android.os.Build.VERSION.SDK_INT);
        final String deviceInfo = android.os.Build.MODEL;
        final String deviceMaker = android.os.Build.MANUFACTURER;

        // is_data_clear为"0"时重置资源版本
        if (settings.getString("is_data_clear", "0").equals("0")) {
            // An absent key counts as "0", so until is_data_clear holds another value every call
            // resets resource_ver and "-1" is sent below.
            settings.edit().putString("resource_ver", "-1").commit();
        }

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wm =(WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        String SIMNO = "";
        String deviceID = "";
        String macAddr = "";
        try {
            // Each identifier read is wrapped in a Throwable catch, so a missing permission or a
            // null manager leaves that value empty instead of ending the request.
            SIMNO = tm.getSimSerialNumber();
            if (SIMNO == null) {
                SIMNO = "";
            }
        } catch (Throwable e) {
            SIMNO = "";
        }
        try {
            deviceID = tm.getDeviceId();
            if (deviceID == null) {
                deviceID = "";
            }
        } catch (Throwable e) {
            deviceID = "";
        }
        try {
            WifiInfo wi = wm.getConnectionInfo();
            String address = wi.getMacAddress();
            if (address != null) {
                macAddr = address;
            }
        } catch (Throwable e) {
        }

        // hash化
        if (deviceID.isEmpty() && SIMNO.isEmpty()) {
            // ANDROID_ID is used only when both the device ID and the SIM serial are empty, so
            // udid then hashes the ANDROID_ID alone.
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null) {
                deviceID = androidId;
            }
        }
        // Both hashes start from deviceID, but udid adds the SIM serial and sub_udid the MAC
        // address, concatenated with no separator, so each changes on its own when only one of
        // those changes.
        udid = sha256Hex(deviceID + SIMNO);
        String sub_udid = sha256Hex(deviceID + macAddr);

        // 字符串参数集的构築
        params.put("app_code", "0001");
        params.put("app_ver", "3.1.4.0");
        params.put("terminal", "2");
        params.put("resource_ver", settings.getString("resource_ver", "-1"));
        if (settings.getString("api_key", null) != null) {
            params.put("api_key", settings.getString("api_key", null));
            settings.getString("api_key", null);
        }
        settings.getString("udid", "null");
        // Must come after udid is computed above, since the signature is derived from this call's
        // udid only.
        signature = BitmapUtils.hmacSha256Hex(udid);
        params.put("udid", udid);
        params.put("sub_udid", sub_udid);
        params.put("signature", signature);
        if (!deviceToken.isEmpty()) {
            params.put("device_token", deviceToken);
        }

        try {
            if (!deviceInfo.isEmpty() && !deviceMaker.isEmpty()) {
                // Sent as "MANUFACTURER:MODEL", while only the model is stored under "model".
                params.put("platform", deviceMaker + ":" + deviceInfo);
                settings.edit().putString("model", deviceInfo).commit();
            } else {
                params.put("platform", "UNKNOWN");
            }
            if (!sdkVer.isEmpty()) {
                // SDK level 30, for example, is sent as "AndroidSdkVer:30" and stored as "sdkVer".
                params.put("os", "AndroidSdkVer:" + sdkVer);
                settings.edit().putString("sdkVer", sdkVer).commit();
            } else {
                params.put("os", "UNKNOWN");
            }
        } catch (java.lang.Exception ex) {
        }

        return params;
    }

    /***
     * 打开帮助页面
     * @param pageLink
     */
    public void openWebPage(String pageLink) {
        Intent newAct = new Intent(this, WebActivity.class);
        // pageLink is appended directly to helpBaseUrl, and "help=1" is passed separately for
        // WebActivity in urlParams.
        String linkUrl = ApiUrls.helpBaseUrl + pageLink;
        newAct.putExtra("linkUrl", linkUrl);
        newAct.putExtra("urlParams", new String[]{"help=1"});
        startActivity(newAct);
    }

    /***
     * 打开osozai页面
     */
    public void openOsozaiPage() {
        Intent newAct = new Intent(this, WebActivity.class);
        String linkUrl = ApiUrls.osozaiUrl;
        newAct.putExtra("linkUrl", linkUrl);
        // Unlike openWebPage, this sends no urlParams, only the isOsozai flag.
        newAct.putExtra("isOsozai",true);

        startActivity(newAct);
    }

    public void clearAllData() {
        // 删除 SharedPreference的内容
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Clearing both preference files also drops api_key, has_pending_purchase and the saved
        // link message and URL.
        settings.edit().clear().commit();

        SharedPreferences sp = getSharedPreferences("userConfig", MODE_PRIVATE);
        sp.edit().clear().commit();

        // 删除数据库
        this.getDatabasePath("novelchan.db").delete();
        this.getDatabasePath("novelchan.db-journal").delete();

        // 删除保存的文件
        Runtime runtime = Runtime.getRuntime();
        // Removing the files directory also removes everything saveObject wrote there;
        // Runtime.exec starts a separate process and returns without waiting for it to finish.
        String c = "rm -R " + this.getFilesDir().getPath();
        try {
            runtime.exec(c);
        } catch (IOException e) {
        }
    }

    /**
     * Forgets the registered user after the server's code 1003 (it no longer knows this api_key),
     * so the next action on the top screen asks for the nickname and registers again.
     */
    public void clearSession() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Only these two keys are removed, so the pending-purchase flag, resource version and
        // saved link message remain; commit writes synchronously before the next screen reads
        // them.
        settings.edit().remove("api_key").remove("registers_user_name").commit();
    }

}
