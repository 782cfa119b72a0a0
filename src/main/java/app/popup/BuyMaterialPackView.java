/*
 * Shows a scaled popup of purchasable content packs with a point display, filled only when
 * loadContents is called with a NovelApi. A successful response is parsed with Gson into
 * BillingContentsListResponse rows, and a new ContentsAdapter replaces the list's adapter. A row
 * click passes the chosen item to the ContentsSelectListener, which is stored as the binding's
 * view model. LabelHolder events from the default EventBus update the point display while the view
 * is registered.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import java.lang.reflect.Type;
import java.util.List;

import app.binding.CoinItemBaseBinding;
import app.binding.PointBaseBinding2;
import event.LabelHolder;
import app.novel.api.NovelApi;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.net.BillingContentsListResponse;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;
import jp.co.draredex.novelchan.view.NovePointView;

import org.json.JSONObject;

public class BuyMaterialPackView extends FrameLayout {

    private PointBaseBinding2 binding;

    public BuyMaterialPackView(Context context) {
        super(context);
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.page_buy_original_material_pack, this, true);

        Bitmap bg = BitmapUtils.loadBitmap(getContext(), "ScriptCreate/Create/bg_sc_create.png");
        binding.rootLayout.setBackground(new BitmapDrawable(getResources(), bg));

        androidx.core.app.c_2.m0(binding.pointView, 250.0f * ResourceHolder.scaleFactor);

        //リストビューがクリックされたら選択イベントを発行する
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BillingContentsListResponse res = ((ContentsAdapter) binding.listView.getAdapter()).getItem(position);
                // The view model is the listener set by setSelectListener; with none set, the
                // selection is dropped.
                if (binding.getViewModel() != null) {
                    binding.getViewModel().onSelect(res);
                }
            }
        });
        // Registered in the constructor and checked again on attach, since detaching unregisters.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach ends point updates until the view is attached again.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * イベントを受けてポイント表示を更新する
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(LabelHolder h){
        // Each LabelHolder posted while registered replaces the point text with its label.
        binding.pointView.setPoint(h.getLabel());
    }

    /**
     * コンテンツデータを取得する
     */
    public void loadContents(NovelApi api) {
        // The type argument "2" is passed through unchanged to the API.
        api.fetchNovelsByType(
            "2",
            new NovelApi.ResultCallback() {
                @Override
                public void onResponse(String data) {
                    try {
                        // The response must be a JSON object whose "contents" field holds the list
                        // as a JSON string.
                        JSONObject jsonObject = new JSONObject(data);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        // The anonymous TypeToken subclass keeps the generic List type for Gson.
                        Type type = new com.google.gson.reflect.TypeToken<List<BillingContentsListResponse>>() {
                        }.getType();
                        List<BillingContentsListResponse> coinHistory = gson.fromJson(
                            jsonObject.getString("contents"), type);
                        // Each successful load swaps in a new adapter, replacing any earlier list
                        // rather than appending to it.
                        ContentsAdapter adapter = new ContentsAdapter(getContext());
                        adapter.addAll(coinHistory);
                        binding.listView.setAdapter(adapter);
                    } catch (Exception ex) {
                        return;
                    }
                }
            });
    }

    public void setPointListener(NovePointView.PointClickListener listener) {
        // Point-view clicks go straight to the given listener, apart from the selection path.
        binding.pointView.setClickListener(listener);
    }

    /**
     * リスナー設定
     */
    public void setSelectListener(ContentsSelectListener listener) {
        // The listener is held only as the binding's view model, where the row click handler reads
        // it back.
        binding.setViewModel(listener);
    }

    public interface ContentsSelectListener {
        void onSelect(BillingContentsListResponse listResponse);
    }

    class ContentsAdapter extends ArrayAdapter<BillingContentsListResponse> {

        /**
         * Both bitmaps are loaded once per adapter and shared by every row.
         */
        Bitmap coinBitmap;
        Bitmap buttonBitmap;

        public ContentsAdapter(Context context) {
            super(context, 0);
            buttonBitmap = BitmapUtils.loadBitmap(getContext(), "Common/AlertDialog/btn_pa_s.png");
            coinBitmap = BitmapUtils.loadBitmap(getContext(), "Common/NovePoint/img_novecoin.png");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CoinItemBaseBinding binding;
            // The row binding is stored in the view tag so recycled rows skip inflation.
            if (convertView == null) {
                binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.listview_buy_original_material_pack, parent, false);
                convertView = binding.getRoot();
                convertView.setTag(binding);
            } else {
                binding = (CoinItemBaseBinding) convertView.getTag();
            }

            binding.titleView.setText(getItem(position).name);
            // Text sizes are reapplied on every bind, unlike CoinHistoryView, which sets them only
            // when a row is inflated.
            binding.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);

            binding.priceView.setText(getItem(position).price);
            binding.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);

            binding.priceLayout.setBackground(new BitmapDrawable(BuyMaterialPackView.this.getResources(), buttonBitmap));
            androidx.core.app.c_2.l0(
                binding.priceLayout,
                (int) (192f * ResourceHolder.scaleFactor),
                (int) (60f * ResourceHolder.scaleFactor));

            binding.coinView.setImageBitmap(coinBitmap);
            androidx.core.app.c_2.l0(
                binding.coinView,
                (int) (50f * ResourceHolder.scaleFactor),
                (int) (50f * ResourceHolder.scaleFactor));

            return binding.getRoot();
        }
    }
}
