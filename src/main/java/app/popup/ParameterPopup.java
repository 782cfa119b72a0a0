/*
 * Overlays a balloon panel listing candidate operand instructions and reports the one tapped. The
 * constructor builds the whole view: the prompt message, a frame sized to its background bitmap
 * and the list adapter. It also inserts the view into the activity's root container with pop-up
 * and fade-in animations. Tapping the overlay outside the frame closes it without a result, while
 * tapping a row passes its Instruction to the listener and then closes. Both paths clear the
 * listener so that no second result is delivered.
 */
package app.popup;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import app.list.adapter.ParameterListAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class ParameterPopup extends BalloonPopup {
    /**
     * Null until setListener is called after construction; a row tap made before then just closes
     * the panel.
     */
    ParameterSelectListener listener;

    public interface ParameterSelectListener {
        void onParameterSelected(Instruction instruction);
    }

    public ParameterPopup(NovelHomeActivity act, List<Instruction> operands) {
        super(act);

        final NovelHomeActivity activity = act;

        view = act.getLayoutInflater().inflate(R.layout.page_parameter_updown_condition, null);

        // A clickable frame consumes its own taps, so only taps on the surrounding overlay reach
        // the close handler.
        view.setClickable(true);
        ((FrameLayout)view.findViewById(R.id.what_frame)).setClickable(true);

        showMessage("演算対象パラメータを選択してください。");

        bitmap = BitmapUtils.loadBitmap(act.getApplicationContext(), "ScriptCreate/Create/bg_sc_create.png");
        // The frame is sized to the bitmap's pixel dimensions.
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        ((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundDrawable(
                new BitmapDrawable(activity.getResources(), bitmap)
        );
        ((FrameLayout)view.findViewById(R.id.what_frame)).setLayoutParams(
                new LinearLayout.LayoutParams(width, height)
        );

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detaching the handler first stops a second tap from calling close again.
                view.setOnClickListener(null);
                listener = null;
                close();
            }
        });
        ((FrameLayout)activity.findViewById(R.id.root)).addView(view);
        ((FrameLayout)view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup));
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadein));

        ParameterListAdapter adapter = new ParameterListAdapter(activity, operands);
        ((ListView)view.findViewById(R.id.parameter_lv)).setAdapter(adapter);

        androidx.core.app.c_2.e0((ListView) view.findViewById(R.id.parameter_lv),
                -2, -2,
                (int)(20.0f * ResourceHolder.scaleFactor),
                (int)(140.0f * ResourceHolder.scaleFactor),
                (int)(20.0f * ResourceHolder.scaleFactor),
                (int)(100.0f * ResourceHolder.scaleFactor));

        ((ListView)view.findViewById(R.id.parameter_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (listener != null) {
                    // The row position indexes the adapter built from operands, so row 0 yields
                    // the first instruction.
                    listener.onParameterSelected((Instruction) adapter.getItem(position));
                }
                close();
                listener = null;
            }
        });

    }

    public void setListener(ParameterSelectListener listener) {
        this.listener = listener;
    }

}
