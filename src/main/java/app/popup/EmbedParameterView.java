/*
 * Builds a full-screen parameter picker from a list of Instructions. The same list instance feeds
 * both the row adapter and the click listener. The prompt text and logo are set once, here.
 * setListener must be called before a chosen parameter can reach a caller.
 */
package app.popup;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import java.util.List;

import app.binding.MessageDialogBinding;
import app.list.adapter.ParameterListAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * Full-screen page listing the novel's parameters. Tapping one sends "{{flag_N}}" to the listener
 * (FlagItemClickListener), which the caller inserts into the text being edited.
 */
public class EmbedParameterView extends FrameLayout {

    public MessageDialogBinding binding;

    public EmbedParameterView(Context context, List<Instruction> params) {
        super(context);
        // Inflates with this FrameLayout as the parent and attaches at once, so the bound views
        // become children of this view.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.page_embed_parameter_list, this, true);

        binding.messageText.setText("埋め込むパラメータを選択してください。");
        // The size is in pixels, scaled by the app-wide factor; e.g. 20 at a factor of 1.5 becomes
        // 30 px.
        binding.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
        binding.logoImage.setImageBitmap(BitmapUtils.loadBitmap(context.getApplicationContext(), "Images/c/p_1.png"));

        // The adapter and the click listener are given one and the same params object.
        binding.parameterList.setAdapter(new ParameterListAdapter(context, params));
        binding.parameterList.setOnItemClickListener(new FlagItemClickListener(this, params));
    }

    /**
     * Stored as the binding's view model variable; calling again replaces the earlier listener.
     */
    public void setListener(EmbedParameterListener listener) {
        binding.setViewModel(listener);
    }

    public interface EmbedParameterListener {
        /** text is the chosen parameter's "{{flag_N}}". */
        void onSelected(String text);
    }
}
