/*
 * Builds the share panel for a novel. It inflates the layout into itself, forms a share URL from
 * the novel id plus a pre-encoded share text, and uses its background bitmap's size for the
 * content frame and for placing two buttons. Taps go to the listener given through setListener. An
 * ad request is started, and a speech balloon message is shown next to a character picked at
 * random.
 */
package app.popup;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Random;

import app.binding.ShareBinding;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelDetailActivity;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class ShareLayout extends RelativeLayout {
    private ShareBinding binding;
    /**
     * Already URL-encoded: %23 stands for # and %20 for a trailing space, so it can be appended to
     * a query string as is.
     */
    private String shareText;
    /**
     * The novel id appended to a fixed base address.
     */
    private String shareUrl;


    /**
     * The activity's novelId and novelTitle are read once here, so later changes to them do not
     * reach the share text or URL.
     */
    public ShareLayout(final NovelDetailActivity activity) {
        super(activity);

        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.page_share, this, true);
        shareUrl = new StringBuilder("https://books.example/").append(activity.novelId).toString();
        shareText = new StringBuilder().append(activity.novelTitle).append(" %23Script少女のべるちゃん ")
            .append(shareUrl).append("%20").toString();
        Bitmap bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "DlNovelDetail/bg_rating.png");
        int bgWidth = bitmap.getWidth();
        int bgHeight = bitmap.getHeight();
        // The background bitmap's pixel size is handed on for the frame and reused below to place
        // both buttons.
        binding.contentFrame.setBackground(new BitmapDrawable(getContext().getResources(), bitmap));
        androidx.core.app.c_2.l0(binding.contentFrame, bgWidth, bgHeight);

        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "DlNovelDetail/btn_twitter.png");
        // The first value centres the icon across the background: a 600 px background and a 400 px
        // icon give (600 − 400) / 2 = 100. The second value is 60 scaled pixels here and 180 for
        // the URL button.
        androidx.core.app.c_2.a0(binding.twitterIcon, (bgWidth - bitmap.getWidth()) / 2, (int)(60 * ResourceHolder.scaleFactor));
        binding.twitterIcon.setImageBitmap(bitmap);
        binding.twitterIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share text is appended after "text=" unchanged, relying on the encoding it
                // already carries.
                String url = new StringBuilder("http://twitter.com/share?text=").append(shareText).toString();
                // Until setListener is called, both buttons do nothing, since the binding's
                // listener is null.
                if(binding.getListener() != null) binding.getListener().onShareTwitter(url);
            }
        });

        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "DlNovelDetail/btn_show_url.png");
        androidx.core.app.c_2.a0(binding.urlIcon, (bgWidth - bitmap.getWidth()) / 2, (int)(180 * ResourceHolder.scaleFactor));
        binding.urlIcon.setImageBitmap(bitmap);
        binding.urlIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(binding.getListener() != null) binding.getListener().onShowUrl(shareUrl);
            }
        });

        // An ad is requested with a default AdRequest as soon as the panel is built.
        AdView adView = binding.admobView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        androidx.core.app.c_2.a0(binding.messageLayout, 0, (int)(-130 * ResourceHolder.scaleFactor));
        Bitmap resource_bitmap = null;
        Bitmap balloon       = BitmapUtils.loadBitmap(getContext(), "Common/Balloon.png");
        Drawable balloonDrawable = new BitmapDrawable(getResources(), balloon);
        binding.messageText.setBackgroundDrawable(balloonDrawable);
        binding.messageText.setText("作品をみんなに広めよう");
        //-----------キャラクター画像をランダムでセットする--------
        Random random = new Random();
        // nextInt(6) returns 0 to 5, each choosing one of six character images with equal chance.
        int rand = random.nextInt(6);

        if(rand == 0){
            resource_bitmap = BitmapUtils.loadBitmap(getContext(),"Images/c/p_2.png");
        }else if(rand == 1){
            resource_bitmap = BitmapUtils.loadBitmap(getContext(),"Images/c/p_3.png");
        }else if(rand == 2){
            resource_bitmap = BitmapUtils.loadBitmap(getContext(),"Images/c/p_4.png");
        }else if(rand == 3){
            resource_bitmap = BitmapUtils.loadBitmap(getContext(),"Images/c/p_5.png");
        }else if(rand == 4){
            resource_bitmap = BitmapUtils.loadBitmap(getContext(),"Images/c/p_6.png");
        }else if(rand == 5){
            resource_bitmap = BitmapUtils.loadBitmap(getContext(),"Images/c/p_7.png");
        }else if(rand == 6){
            resource_bitmap = BitmapUtils.loadBitmap(getContext(),"Images/c/p_8.png");
        }
        binding.logoImage.setImageBitmap(resource_bitmap);
    }



    /**
     * Stores the listener in the binding, where the click handlers look it up on each tap, so it
     * can be replaced at any time.
     */
    public void setListener(ShareLayout.ShareListener listener) {
        binding.setListener(listener);
    }

    /**
     * Callbacks for the panel. The share and URL callbacks receive the full link built in the
     * constructor.
     */
    public interface ShareListener {
        void onClose();
        void onShareTwitter(String url);
        void onShowUrl(String url);
    }
}
