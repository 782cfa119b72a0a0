/*
 * Shows a list of ad history entries, one row per entry with its date and point count. The
 * constructor inflates the page into this frame and sets a background image. It then either fills
 * an inner ArrayAdapter with every entry or, for an empty list, reveals a scaled empty-state text.
 * Rows keep their binding in the row tag, so recycled rows are not inflated again.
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

import androidx.core.app.c_2;
import androidx.databinding.DataBindingUtil;
import app.binding.AdHistoryBaseBinding;
import app.binding.AdPairBaseBinding;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.net.GetAdHistoryResponse;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class AdHistoryView extends FrameLayout {
    public interface Callback {
        void onConfirm();
    }

    AdHistoryBaseBinding binding;

    public AdHistoryView(Context context, GetAdHistoryResponse adHistoryResponse) {
        super(context);
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.page_ad_history_list, this, true);
        // One bitmap supplies both the background drawable and the pixel width and height passed
        // to c_2.l0.
        Bitmap bitmap = BitmapUtils.loadBitmap(getContext(), "ScriptCreate/Create/bg_sc_create.png");
        BitmapDrawable back = new BitmapDrawable(getResources(), bitmap);
        binding.rootLayout.setBackground(back);
        c_2.l0(binding.rootLayout, bitmap.getWidth(), bitmap.getHeight());
        ArrayAdapter<GetAdHistoryResponse.History> adapter = new AdHistoryAdapter(getContext());
        // adHistoryResponse and its history list must be non-null, or this check throws.
        if (adHistoryResponse.history.size() > 0) {
            adapter.addAll(adHistoryResponse.history);
        } else {
            // Text size is in raw pixels, so it is scaled by hand: scaleFactor 1.5 gives 45 px.
            binding.emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * ResourceHolder.scaleFactor);
            binding.emptyText.setVisibility(View.VISIBLE);
        }

        binding.adListView.setAdapter(adapter);
    }

    class AdHistoryAdapter extends ArrayAdapter<GetAdHistoryResponse.History> {
        public AdHistoryAdapter(Context context) {
            // Resource id 0 works only because getView is overridden to inflate its own row
            // layout.
            super(context, 0);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AdPairBaseBinding binding;
            if (view == null) {
                binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.listview_ad_history, parent, false);
                binding.adDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                binding.adPointView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                // The tag lets a recycled row reach its child views without inflating again. Font
                // sizes are set only here, since recycled rows keep them.
                binding.getRoot().setTag(binding);
            } else {
                binding = (AdPairBaseBinding) view.getTag();
            }
            GetAdHistoryResponse.History history = getItem(position);
            if (history != null) {
                binding.adDateView.setText(history.createDate);
                // %d needs an integral adPoint, otherwise String.format throws.
                binding.adPointView.setText(String.format("%d みてねが送られました。", history.adPoint));
            }
            return binding.getRoot();
        }
    }
}
