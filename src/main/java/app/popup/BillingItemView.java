/*
 * Builds a scaled billing popup around a caller-supplied list of BillingItem rows, each showing a
 * coin image, a name and a price button. Button clicks in the list and in the footer are routed to
 * one BillingListener; the listener and activity fields are package-private so the sibling
 * click-listener classes can read them. The view stays registered on the default EventBus from
 * construction until it is detached, so every LabelHolder posted in that time rewrites the point
 * display.
 */
package app.popup;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import app.binding.BillingBaseBinding;
import event.LabelHolder;
import common.util.StringUtils;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.data.BillingItem;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class BillingItemView extends FrameLayout {
    NovelHomeActivity activity;
    /**
     * Null until setListener is called; while it is null, purchase, select and retry clicks are
     * ignored.
     */
    BillingListener listener;
    private List<BillingItem> billingItems;
    private BillingBaseBinding binding;

    public BillingItemView(NovelHomeActivity homeActivity, List<BillingItem> items) {
        super(homeActivity);
        activity = homeActivity;
        billingItems = items;
        // Registering here lets point updates arrive before the view is attached;
        // onAttachedToWindow checks isRegistered because EventBus throws on a second registration.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        setOnClickListener(new DismissClickListener(this));
        // ビューの構成
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.page_billing_session, this, true);

        Bitmap bg = BitmapUtils.loadBitmap(homeActivity.getApplicationContext(), "ScriptCreate/Create/bg_sc_create.png");
        binding.rootLayout.setBackground(new BitmapDrawable(homeActivity.getResources(), bg));

        // The adapter keeps the same list instance, so getCount and getView read it live rather
        // than a copy.
        BillingItemAdapter adapter = new BillingItemAdapter(billingItems);
        binding.listView.setAdapter(adapter);

        androidx.core.app.c_2.m0(binding.pointView, 250.0f * ResourceHolder.scaleFactor);

        // The restore image reports onSelect(0) through CancelClickListener.
        binding.restoreImage.setOnClickListener(new CancelClickListener(this));

        // The settlement and law texts open WebActivity on the terms and privacy URLs.
        binding.settlementText.setOnClickListener(new TermsLinkClickListener(this));

        // Sizes are in raw pixels scaled by the global factor, so 16 at a factor of 1.5 gives
        // 24px.
        binding.settlementText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f * ResourceHolder.scaleFactor);

        binding.lawText.setOnClickListener(new PrivacyLinkClickListener(this));

        binding.lawText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f * ResourceHolder.scaleFactor);

        Bitmap button = BitmapUtils.loadBitmap(homeActivity.getApplicationContext(), "Common/AlertDialog/btn_pa_s.png");
        binding.closeButton.setBackground(new BitmapDrawable(getResources(), button));
        // The close button calls the listener's onRetry through ReloadClickListener, not a
        // dismiss.
        binding.closeButton.setOnClickListener(new ReloadClickListener(this));
        binding.closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f * ResourceHolder.scaleFactor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching unregisters, so a view attached again must re-register; the check avoids a
        // double register right after the constructor.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * リスナーのセット
     */
    public void setListener(BillingListener l) {
        listener = l;
    }

    /**
     * イベントを受けてポイント表示を更新する
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(LabelHolder h) {
        // Replaces the point text with the event's label on each LabelHolder posted while
        // registered.
        binding.pointView.setPoint(h.getLabel());
    }

    /**
     * インターフェイス
     */
    public interface BillingListener {
        /**
         * The only caller shown passes 0.
         */
        void onSelect(int i);

        void onPurchase(SkuDetails d);

        void onRetry();
    }

    class BillingItemAdapter extends BaseAdapter {

        private List<BillingItem> items = new ArrayList<>();

        public BillingItemAdapter(List<BillingItem> list) {
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids carry no identity.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, but the image, sizes, texts and click listener below are all
            // reset on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_billing_item, parent, false);
            }
            //novecoinの画像
            ImageView image = convertView.findViewById(R.id.novecoin_iv);
            // The coin bitmap is loaded again for every row bind.
            Bitmap bitmap = BitmapUtils.loadBitmap(activity, "Common/NovePoint/img_novecoin.png");
            image.setImageBitmap(bitmap);
            // 画像のスケーリング
            float scale = ResourceHolder.scaleFactor;
            {
                ViewGroup.LayoutParams lp = image.getLayoutParams();
                // The params object is changed in place; at a factor of 1.5 the image becomes
                // 150px square.
                lp.width = (int) (100f * scale);
                lp.height = (int) (100f * scale);
            }

            TextView coinTitle = convertView.findViewById(R.id.novecoin_title_tv);
            coinTitle.setText(items.get(position).name);
            TextView buttonText = (TextView) StringUtils.findScaledTextView(ResourceHolder.scaleFactor, 20f, coinTitle, 0, convertView, R.id.novecoin_price_tv);
            buttonText.setText(items.get(position).skuDetails.getPrice());
            buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f * ResourceHolder.scaleFactor);
            Bitmap button = BitmapUtils.loadBitmap(activity, "Common/AlertDialog/btn_pa_s.png");
            buttonText.setBackground(new BitmapDrawable(getResources(), button));

            // ボタンをスケーリング
            scale = ResourceHolder.scaleFactor;
            {
                ViewGroup.LayoutParams lp = buttonText.getLayoutParams();
                // At a factor of 1.5 the button becomes 318 by 82px, since 82.5 is truncated by
                // the int cast.
                lp.width = (int) (212f * scale);
                lp.height = (int) (55f * scale);
            }
            //購入ボタンのリスナー
            buttonText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The final position is captured, so each button buys the SkuDetails of the
                    // row it was bound for; with no listener the click is dropped.
                    if (listener != null) {
                        listener.onPurchase(items.get(position).skuDetails);
                    }
                }
            });
            return convertView;
        }
    }
}
