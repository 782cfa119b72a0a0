/*
 * Hosts a WebView that loads a signed page URL and turns certain in-page links into native
 * actions. Links containing the novelchan scheme or particular exe_type values become dialogs,
 * purchases, deletions, clipboard copies or native screens, and every other URL is loaded in the
 * same WebView. onCreate builds the start URL from the linkUrl extra, the stored api_key, optional
 * urlParams and a timestamp with an MD5 signature, and the same signature is added to outbound
 * links to the start host. A splash image and loading dialog cover the first load when isOsozai or
 * isMyPage is set. Image picks for the material editor return through onActivityResult and go to
 * the open OriginalMaterialView.
 */
package jp.co.draredex.novelchan.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.novel.api.NovelApi;
import app.dialog.AppDialog;
import app.dialog.ConfirmDialog;
import app.dialog.CustomProgressDialog;
import app.dialog.FullScreenDialogFragment;
import app.net.ApiUrls;
import app.popup.CoinHistoryView;
import app.popup.OriginalMaterialView;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.net.GetCoinHistoryResponse;
import jp.co.draredex.novelchan.util.BitmapUtils;

public class WebActivity extends NovelHomeActivity {
    /**
     * Default SharedPreferences. Holds api_key, whose presence gates several links, and the
     * help-shown flag.
     */
    SharedPreferences prefs;
    public WebView webView;
    /**
     * Start URL built in onCreate. Its host decides which outbound links get the api_key appended.
     */
    String url = null;
    /**
     * Prefixed to the timestamp and api_key before hashing, in both onCreate and the outbound-link
     * branch.
     */
    private String signSalt = "YOUR_HASH_SALT";

    /**
     * True only while the first page is covered. It is cleared 2 seconds after a page finishes
     * loading.
     */
    boolean splashVisible;
    Bitmap splashBitmap;
    CustomProgressDialog loadingDialog;


    public final class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // During the splash phase, the splash and loading dialog stay up for 2000 ms after the
            // page finishes. Later loads close the dialog at once.
            if (splashVisible) {
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The Handler was created on the UI thread that calls onPageFinished, so
                        // this view change runs on that thread.
                        ImageView splash = (ImageView) findViewById(R.id.splash_iv);
                        splash.setVisibility(View.GONE);
                        splashVisible = false;
                    }
                };
                handler.postDelayed(r, 2000);
            } else {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            //プロフィール画面などでは戻る履歴を消す
            if(url.contains("exe_type=u_prof") || (url.contains("mypage") && url.contains("pass=1"))) {
                // Once history is cleared, canGoBack is false on these pages, so Back in onKeyDown
                // finishes the activity.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (splashVisible) {
                // Only the splash phase shows the loading dialog, so later navigations load
                // without it.
                loadingDialog.show();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Branches are tested in order with contains, so the first match wins. Every branch
            // returns true, so no URL is left to the WebView's default handling.
            if (url.contains("novelchan://")) {
                // A stored api_key marks completed registration. Without it, the link only shows a
                // message.
                if (prefs.contains("api_key")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                    return true;
                }
                AppDialog dialog = new AppDialog(WebActivity.this);
                dialog.createMessageDialog(0, "先にユーザ登録を完了してください。");
                return true;
            } else if (url.contains("exe_type=detail")) {
                if (prefs.contains("api_key")) {
                    Intent goToDetail = new Intent(WebActivity.this, NovelDetailFromWebActivity.class);
                    goToDetail.setData(Uri.parse(url));
                    startActivity(goToDetail);
                    return true;
                }
                ConfirmDialog dialog = new ConfirmDialog(WebActivity.this, "先にユーザ登録を完了してください。");
                dialog.show();
                return true;
            } else if (url.contains("exe_type=safari") || url.contains("exe_type=web_test")) {
                try {
                    //クエリからurlパラメータを探す
                    String href = url.split("\\?", 2)[1];
                    String[] p = href.split("&");
                    Uri targetLink = null;

                    for (int i = 0, s = p.length; i < s; i++) {
                        if (href.startsWith("url")) {
                            targetLink = Uri.parse(href.split("=", 2)[1]);
                            break;
                        }
                        href = href.split("&", 2)[1];
                    }
                    if (targetLink != null) {
                        String link = targetLink.toString();
                        String trustedHost = Uri.parse(WebActivity.this.url).getHost();
                        // A link to any host other than the start URL's host opens in the browser
                        // unchanged. A link with no host takes this path too, since
                        // equalsIgnoreCase(null) is false.
                        if (trustedHost == null || !trustedHost.equalsIgnoreCase(targetLink.getHost())) {
                            startActivity(new Intent(Intent.ACTION_VIEW, targetLink));
                            return true;
                        }

                        //ブラウザ版にapi_keyと署名を付けて開く
                        if(link.contains("?")) {
                            link += "&api_key=" + prefs.getString("api_key", "(null)");
                        } else {
                            link += "?api_key=" + prefs.getString("api_key", "(null)");
                        }
                        // Seconds since the epoch. The hash is the MD5 of signSalt + t + api_key
                        // in hex. BigInteger drops leading zeros, so it can be shorter than 32
                        // digits.
                        String t = String.valueOf(System.currentTimeMillis() / 1000);
                        byte[] bytes = (signSalt + t + prefs.getString("api_key", "(null)")).getBytes("UTF-8");
                        MessageDigest mgstDigest = MessageDigest.getInstance("MD5");
                        byte[] enbytes = mgstDigest.digest(bytes);
                        String hashed = new BigInteger(1, enbytes).toString(16);

                        link += "&t=" + t + "&hash=" + hashed;

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
                return true;
            } else if (url.contains("exe_type=buy")) {
                //購入画面表示処理 ,p_id=pack
                String[] p = url.split("\\?", 2)[1].split("&");
                int packId = 0;
                int material_type = 0;
                for (String i : p) {
                    String[] k = i.split("=");
                    if (k[0].equals("type")) {
                        material_type = Integer.parseInt(k[1]);
                    } else if (k[0].equals("p_id")) {
                        //対象素材セットのコンテンツIDを取得
                        packId = Integer.parseInt(k[1]);
                    }
                }
                // A packId of 0 means no p_id was given, so no dialog appears.
                if (packId != 0) {
                    ConfirmDialog dialog = new ConfirmDialog(WebActivity.this, getString(R.string.app_material_dl_confirm), true, null);
                    final int finalPackId = packId;
                    final int finalMaterial_type = material_type;
                    dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // On confirmation the pack info is fetched, and the page is reloaded
                            // when the request is done.
                            presenter.fetchPackInfo(finalPackId, new NovelApi.ResultCallback() {
                                @Override
                                public void onDone(String response) {
                                    webView.reload();
                                }
                            });
                        }
                    });
                    dialog.show();
                }
                return true;
            } else if (url.contains("exe_type=delete")) {
                //削除
                int category = -1;
                int category_id = -1;
                int packId = -1;

                String[] p = url.split("\\?", 2)[1].split("&");
                for (String i : p) {
                    String[] k = i.split("=");
                    if (k[0].equals("type") && k.length >= 2) {
                        category = Integer.parseInt(k[1]);
                    } else if (k[0].equals("p_id") && k.length >= 2) {
                        packId = Integer.parseInt(k[1]);
                    } else if (k[0].equals("c_id") && k.length >= 2) {
                        category_id = Integer.parseInt(k[1]);
                    }
                }
                if (packId != -1) {
                    ConfirmDialog dialog = new ConfirmDialog(WebActivity.this, getString(R.string.app_material_delete_title), true, getString(R.string.app_material_delete));
                    dialog.setCallback(new DeleteConfirmListener(WebActivity.this, category, category_id, packId));
                    dialog.show();
                }
                return true;
            } else if (url.contains("exe_type=d_check")) { //ローカル削除チェック
                int category = 0;
                int category_id = 0;
                int packId = 0;

                String[] p = url.split("\\?", 2)[1].split("&");
                for (String i : p) {
                    String[] k = i.split("=");
                    if (k[0].equals("type")) {
                        category = Integer.parseInt(k[1]);
                    } else if (k[0].equals("p_id")) {
                        packId = Integer.parseInt(k[1]);
                    } else if (k[0].equals("c_id")) {
                        category_id = Integer.parseInt(k[1]);
                    }
                }

                //作品で使用中の素材パックなら削除不可にする
                int del = 1;
                boolean stopCheck = false;
                // The stored map is keyed by material type, then by carousel id, and holds sets of
                // pack ids. Finding packId in any set sets delete to 0, and stopCheck ends the
                // outer loop as well.
                Map<Integer, Map<Integer, Set<Integer>>> using = (Map<Integer, Map<Integer, Set<Integer>>>) loadObject("createNovelUsedMaterialList");
                if (using != null) {
                    Set<Integer> key_list1 = using.keySet();
                    Iterator it1 = key_list1.iterator();
                    while (it1.hasNext() && !stopCheck) {
                        Integer material_type = (Integer) it1.next();
                        Set<Integer> key_list2 = using.get(material_type).keySet();
                        Iterator it2 = key_list2.iterator();
                        while (it2.hasNext()) {
                            Integer carousel_id = (Integer) it2.next();
                            if (using.get(material_type).get(carousel_id).contains(packId)) {
                                del = 0;
                                stopCheck = true;
                                break;
                            }
                        }
                    }
                }
                String url2 = ApiUrls.materialCheckUrl;
                Map<String, String> m = new HashMap<>();
                m.put("p_id", String.valueOf(packId));
                m.put("delete", String.valueOf(del ));
                m.put("type", String.valueOf(category));
                m.put("c_id", String.valueOf(category_id));
                // The first key gets "?" and the rest "&". HashMap iteration decides the parameter
                // order, not the order of the put calls.
                int i = 0;
                for (String key : m.keySet()) {
                    if (i == 0) {
                        url2 = url2 + "?" + key + "=" + m.get(key);
                    } else {
                        url2 = url2 + "&" + key + "=" + m.get(key);
                    }
                    i++;
                }
                view.loadUrl(url2);
                return true;
            } else if (url.contains("exe_type=back")) {
                // Closes this screen and returns to the previous activity.
                finish();
                return true;
            } else if (url.contains("exe_type=u_prof")) {//ユーザプロフィール更新
                String[] p = url.split("\\?", 2)[1].split("&");
                for (String i : p) {
                    String[] k = i.split("=");
                    // Values without "=" are skipped by the length check.
                    if (k[0].equals("name") && k.length >= 2) {
                        String nickname = k[1];

                        if(nickname != null && !nickname.isEmpty()) {
                            try {
                                nickname = URLDecoder.decode(nickname, "UTF-8");
                                SharedPreferences userPrefs = getSharedPreferences("userConfig", MODE_PRIVATE);
                                // commit writes synchronously. PackBuyCallback reads this nickname
                                // as the folder owner and material author.
                                userPrefs.edit().putString("nickname", nickname).commit();
                            }catch(UnsupportedEncodingException e) {
                            }
                        }
                    }
                }
                // The profile page itself still loads, and onPageFinished then clears the history
                // for it.
                view.loadUrl(url);
                return true;
            } else if (url.contains("exe_type=web_link")) {
                //ブラウザ版へのリンクを生成 ,type= 2:iframeタグ それ以外:URL
                String[] param = url.split("\\?", 2)[1].split("&");
                String type = null;
                String link = null;

                // The type parameter sets the mode. Any other parameter's value becomes the link,
                // so the last one wins.
                for (String i : param) {
                    String[] k = i.split("=");
                    if (k[0].equals("type")) {
                        type = k[1];
                    } else {
                        link = k[1];
                    }
                }

                final String ClipboardType = "text/uri-list";
                String notificationMessage;
                // Type "2" wraps the link in a fixed 1280x720 iframe tag with w=1280 added. Any
                // other type copies the link as is.
                if (type.equals("2")) {
                    link = "<iframe src=\""+link+"?w=1280\" width=\"1280\" height=\"720\" frameborder=\"0\" scrolling=\"no\"></iframe><a href=\"https://novel.example//portal/\">aaaa</a>";
                    notificationMessage = "ブラウザ版への埋め込みタグをクリップボードにコピーしました。";
                } else {
                    notificationMessage = "ブラウザ版へのURLをクリップボードにコピーしました。";
                }
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData copyText = new ClipData(new ClipDescription("text_data", new String[]{ClipboardType}), new ClipData.Item(link));
                cm.setPrimaryClip(copyText);

                ConfirmDialog dialog = new ConfirmDialog(WebActivity.this, "");
                dialog.setMessage(notificationMessage);
                dialog.show();

                return true;
            } else if(url.contains("exe_type=original_material")) {
                // PackListResponseHandler shows the folder list when this request is done.
                presenter.fetchMaterialStatus(0, new PackListResponseHandler(WebActivity.this));
                return true;
            } else if(url.contains("exe_type=coin_history")) {
                presenter.fetchRanking(new NovelApi.ResultCallback() {
                    @Override
                    public void onResponse(String response) {
                        GsonBuilder builder = new GsonBuilder();
                        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);//snake
                        Gson gson = builder.create();
                        GetCoinHistoryResponse obj = gson.fromJson(response, GetCoinHistoryResponse.class);
                        CoinHistoryView view = new CoinHistoryView(WebActivity.this, obj);
                        view.setListener(new CoinHistoryView.CoinHistoryListener() {
                            @Override
                            public void onRefresh() {
                                // The refresh action closes the coin-history dialog shown below
                                // under the same tag.
                                FullScreenDialogFragment frag = (FullScreenDialogFragment)getSupportFragmentManager().findFragmentByTag("page_coin_history_list");
                                if(frag != null) {
                                    frag.dismiss();
                                }
                            }
                        });

                        FullScreenDialogFragment dialog = new FullScreenDialogFragment();
                        dialog.setContentView(view);
                        dialog.show(getSupportFragmentManager(), "page_coin_history_list");
                    }
                });
                return true;
            }
            // Loading here keeps ordinary navigation inside this WebView.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts codes 0x44C to 0x44C + 49, which MaterialUploadListener.onItemSelected makes as
        // position + 0x44C. For example, 0x44E gives position 2. Cancelled picks and any exception
        // are ignored.
        if(requestCode >= 0x44C && requestCode <= 0x44C + 49) {
            if (resultCode == Activity.RESULT_OK) {
                int view_id = requestCode - 0x44C;

                try {
                    FullScreenDialogFragment frag = (FullScreenDialogFragment) getSupportFragmentManager().findFragmentByTag("page_original_material_list");
                    if (frag != null) {
                        // The editor is found by the tag PackListListener shows it under. If it is
                        // gone, the pick is dropped.
                        OriginalMaterialView view = (OriginalMaterialView) frag.getContentView();
                        if (view != null) {
                            InputStream inputStream = getContentResolver().openInputStream(data.getData());
                            view.applyPickedImage(view_id, data.getData(), getContentResolver());
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the first load because onPageStarted shows it during the splash phase,
        // and onDestroy assumes it exists.
        loadingDialog = new CustomProgressDialog(this, "通信しています・・");

        prefs = PreferenceManager.getDefaultSharedPreferences(WebActivity.this);
        setContentView(R.layout.activity_web);

        if(getIntent().getBooleanExtra("isOsozai", false)) {
            // isOsozai also sets the splash image. isMyPage only enables the splash phase and
            // keeps the layout's image.
            splashVisible = true;
            splashBitmap = BitmapUtils.loadBitmap(WebActivity.this, "Common/bg_load_4_shop.png" );
            ((ImageView) findViewById(R.id.splash_iv)).setImageBitmap(splashBitmap);
            ((ImageView) findViewById(R.id.splash_iv)).setScaleType(ImageView.ScaleType.FIT_XY);
        }

        if(getIntent().getBooleanExtra("isMyPage", false)) {
            splashVisible = true;
        }

        url = getIntent().getStringExtra("linkUrl");
        // Assumes linkUrl has no query of its own. The result is <linkUrl>?api_key=<key>, then
        // &param for each urlParams entry, then the t, hash and app_ver parameters.
        url += "?api_key=" + prefs.getString("api_key", "(null)");

        String[] extra = getIntent().getStringArrayExtra("urlParams");
        if(extra != null) {
            for(String param : extra) {
                url += "&" + param;
            }
        }

        String t = String.valueOf(System.currentTimeMillis() / 1000);
        String hashed = "";

        // If hashing throws, the hash parameter is sent without a value.
        try{
            byte[] bytes = (signSalt + t + prefs.getString("api_key", "(null)")).getBytes("UTF-8");
            MessageDigest mgstDigest = MessageDigest.getInstance("MD5");
            byte[] enbytes = mgstDigest.digest(bytes);
            hashed = new BigInteger(1, enbytes).toString(16);
        }catch(Exception e) {}

        url += "&t=" + t + "&hash=" + hashed + "&app_ver=3.1.4.0";

        webView = (WebView)findViewById(R.id.webView);
        WebSettings wset = webView.getSettings();
        // JavaScript is needed for the pages' confirm calls, which JsConfirmChromeClient turns
        // into native dialogs. LOAD_NO_CACHE fetches every page from the network.
        wset.setJavaScriptEnabled(true);
        wset.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //androidブラウザ画面表示最適化
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            // Before KitKat, an initial scale of 1 zooms fully out; later versions use the page's
            // wide viewport instead.
            webView.setInitialScale(1);
        } else {
            wset.setUseWideViewPort(true);
        }

        //HTTPSページ内のHTTP画像などは許可（スクリプトは不可）
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Both clients are set before the first loadUrl, so the first page already goes through
        // them.
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new JsConfirmChromeClient());
        webView.loadUrl(url);
    }


    /**
     * JavaScriptのconfirmを受け取るChromeClient
     */
    private class JsConfirmChromeClient extends WebChromeClient {

        /**
         * Returning true means the app resolves the JsResult itself: confirm on OK, and cancel on
         * cancel or when the dialog is dismissed.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            ConfirmDialog dialog = new ConfirmDialog(WebActivity.this, "", true, message);
            dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onCancel() {
                    result.cancel();
                }

                @Override
                public void onConfirm() {
                    result.confirm();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    result.cancel();
                }
            });
            dialog.show();
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog before the activity's window goes away avoids a leaked-window
        // error.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history and finishes at its start. Other keys return false
        // without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process, and onResume
        // resumes them. The page reloads on both pause and resume, so it is current after another
        // screen returns.
        webView.pauseTimers();
        webView.reload();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.reload();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
