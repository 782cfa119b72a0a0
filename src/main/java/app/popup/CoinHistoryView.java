/*
 * Shows a scaled list of coin history entries from a GetCoinHistoryResponse given at construction.
 * The list is filled once from the response; an empty history instead reveals a no-items message
 * in a larger text size. The CoinHistoryListener is passed to the data binding and is never called
 * from this code.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import app.binding.CoinDescBaseBinding;
import app.binding.CoinHistoryBaseBinding;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.net.GetCoinHistoryResponse;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class CoinHistoryView extends FrameLayout {
    CoinHistoryBaseBinding binding;

    public CoinHistoryView(Context context, GetCoinHistoryResponse res) {
        super(context);
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.page_coin_history_list, this, true);

        Bitmap bg = BitmapUtils.loadBitmap(getContext(), "ScriptCreate/Create/bg_sc_create.png");
        binding.rootLayout.setBackground(new BitmapDrawable(getResources(), bg));
        androidx.core.app.c_2.l0(binding.rootLayout, bg.getWidth(), bg.getHeight());

        CoinHistoryAdapter adapter = new CoinHistoryAdapter(getContext());
        // With no entries the adapter stays empty but is still attached, and only the message is
        // shown at 30 times the scale.
        if (res.coinHistory.size() > 0) {
            adapter.addAll(res.coinHistory);
        } else {
            binding.noItemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.0f * ResourceHolder.scaleFactor);
            binding.noItemText.setVisibility(View.VISIBLE);
        }
        binding.listView.setAdapter(adapter);
    }

    public void setListener(CoinHistoryListener listener) {
        binding.setListener(listener);
    }

    class CoinHistoryAdapter extends ArrayAdapter<GetCoinHistoryResponse.History> {

        public CoinHistoryAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CoinDescBaseBinding binding;
            // Text sizes are set only when a row is inflated, because recycled rows keep them.
            if (convertView == null) {
                binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.listview_coin_history, parent, false);
                binding.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0f * ResourceHolder.scaleFactor);
                binding.coinView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0f * ResourceHolder.scaleFactor);
                binding.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0f * ResourceHolder.scaleFactor);
                convertView = binding.getRoot();
                convertView.setTag(binding);
            } else {
                binding = (CoinDescBaseBinding) convertView.getTag();
            }

            GetCoinHistoryResponse.History item = getItem(position);
            // A null item leaves the recycled row showing whatever it last displayed.
            if (item != null) {
                binding.dateView.setText(item.createDate);
                binding.descriptionView.setText(item.description);
                // An amount of 120 is shown as "120 コイン".
                binding.coinView.setText(String.format("%d コイン", item.amountPoint));
            }
            return binding.getRoot();
        }
    }

    public interface CoinHistoryListener {
        void onRefresh();
    }
}
