/*
 * Shows a balloon popup over the script editor listing speeds from 0.1 to 3.0, and stores the
 * tapped value on one effect in the script list. The constructor builds the options, view and
 * handlers, then adds the view to the activity's root frame with popup and fade-in animations. A
 * pick marks the activity dirty, refreshes the list and closes; tapping outside only closes.
 */
package app.popup;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.list.adapter.SimpleTextAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class SpeedPickerPopup extends BalloonPopup {

    /**
     * Thirty strings in steps of 0.1. They are shown as they are and parsed back to float when one
     * is picked.
     */
    private List<String> speedOptions;

    /**
     * Position in scriptAdapter. It must still be valid when an item is picked.
     */
    private final int sceneIndex;
    private ScriptListActivity scriptActivity;

    /**
     * コンストラクタ
     *
     * @param activity スクリプト編集Activity
     * @param sceneIndex 選択したスクリプトの番号
     */
    public SpeedPickerPopup(ScriptListActivity activity,int sceneIndex) {
        // The parent popup is built first because the fields used below, view and bitmap, are set
        // on it.
        super(activity);
        this.scriptActivity = activity;
        speedOptions = new ArrayList<String>();
        speedOptions.add("0.1");
        speedOptions.add("0.2");
        speedOptions.add("0.3");
        speedOptions.add("0.4");
        speedOptions.add("0.5");
        speedOptions.add("0.6");
        speedOptions.add("0.7");
        speedOptions.add("0.8");
        speedOptions.add("0.9");
        speedOptions.add("1.0");
        speedOptions.add("1.1");
        speedOptions.add("1.2");
        speedOptions.add("1.3");
        speedOptions.add("1.4");
        speedOptions.add("1.5");
        speedOptions.add("1.6");
        speedOptions.add("1.7");
        speedOptions.add("1.8");
        speedOptions.add("1.9");
        speedOptions.add("2.0");
        speedOptions.add("2.1");
        speedOptions.add("2.2");
        speedOptions.add("2.3");
        speedOptions.add("2.4");
        speedOptions.add("2.5");
        speedOptions.add("2.6");
        speedOptions.add("2.7");
        speedOptions.add("2.8");
        speedOptions.add("2.9");
        speedOptions.add("3.0");
        // The index is kept as given and read only when an item is tapped, against the adapter at
        // that moment.
        this.sceneIndex = sceneIndex;
        view = this.scriptActivity.getLayoutInflater().inflate(R.layout.page_default_listview, null);
        view.setClickable(true);
        // The prompt asks the user to choose the travel time.
        showMessage("移動する時間を選択してください。");

        ((FrameLayout) view.findViewById(R.id.what_frame)).setClickable(true);
        view.getContext();
        //背景
        bitmap = BitmapUtils.loadBitmap(this.scriptActivity.getApplicationContext(), "ScriptCreate/Create/bg_sc_create.png");
        ((FrameLayout) view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(this.scriptActivity.getResources(), bitmap));
        ((FrameLayout) view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));

        // The fixed strings go straight to the adapter, so each row shows the same text that is
        // parsed later.
        final SimpleTextAdapter adapter = new SimpleTextAdapter(this.scriptActivity.getApplicationContext(),speedOptions);
        ((ListView) view.findViewById(R.id.list_view)).setAdapter(adapter);
        ((ListView) view.findViewById(R.id.list_view)).setPadding((int) (ResourceHolder.scaleFactor*(20)), (int) (ResourceHolder.scaleFactor*(60)), (int) (ResourceHolder.scaleFactor*(20)), (int) (ResourceHolder.scaleFactor*(20)));
        //選択
        ((ListView) view.findViewById(R.id.list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marked dirty before the value is written. Unlike the BGM popup, nothing locks
                // out a second tap here.
                scriptActivity.dirty = true;
                String speed = (String) ((ListView) SpeedPickerPopup.this.view.findViewById(R.id.list_view)).getItemAtPosition(position);
                ((Effect)scriptActivity.scriptAdapter.getItem(sceneIndex)).endAlpha = Float.parseFloat(speed);
                scriptActivity.scriptAdapter.notifyDataSetChanged();
                close();
            }
        });
        //外選択
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removing the listener first makes further taps on the closing view do nothing.
                v.setOnClickListener(null);
                close();
            }
        });
        //表示
        ((FrameLayout)this.scriptActivity.findViewById(R.id.root)).addView(view);
        ((FrameLayout) view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(this.scriptActivity, R.anim.popup));
        view.startAnimation(AnimationUtils.loadAnimation(this.scriptActivity, R.anim.fadein));
    }
}
