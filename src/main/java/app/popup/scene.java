/*
 * Shows a popup that sets the end scale of one Effect in ScriptListActivity's script list. It
 * offers 100 values, from 0.1 to 10.0 in steps of 0.1. Tapping one parses it to a float, stores it
 * in endScale of the Effect at the given position, marks the activity dirty, refreshes the list
 * and closes. Tapping outside the panel closes without changing anything. The constructor builds
 * the view, adds it to the activity's root FrameLayout and starts its animations in one pass.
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

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;
import app.list.adapter.SecondsAdapter2;

public class scene extends BalloonPopup {
    private ScriptListActivity activity;
    /**
     * The display strings are parsed back to floats on selection. Row index i holds (i + 1) / 10,
     * so row 0 holds 0.1 and row 14 holds 1.5.
     */
    private List<String> versions;
    /**
     * Index into activity.scriptAdapter of the item to edit. That item must be an Effect, or the
     * cast on selection fails.
     */
    private final int position;

    public scene(ScriptListActivity activity, int position) {
        super(activity);
        this.activity = activity;
        this.versions = new ArrayList();
        this.versions.add("0.1");
        this.versions.add("0.2");
        this.versions.add("0.3");
        this.versions.add("0.4");
        this.versions.add("0.5");
        this.versions.add("0.6");
        this.versions.add("0.7");
        this.versions.add("0.8");
        this.versions.add("0.9");
        this.versions.add("1.0");
        this.versions.add("1.1");
        this.versions.add("1.2");
        this.versions.add("1.3");
        this.versions.add("1.4");
        this.versions.add("1.5");
        this.versions.add("1.6");
        this.versions.add("1.7");
        this.versions.add("1.8");
        this.versions.add("1.9");
        this.versions.add("2.0");
        this.versions.add("2.1");
        this.versions.add("2.2");
        this.versions.add("2.3");
        this.versions.add("2.4");
        this.versions.add("2.5");
        this.versions.add("2.6");
        this.versions.add("2.7");
        this.versions.add("2.8");
        this.versions.add("2.9");
        this.versions.add("3.0");
        this.versions.add("3.1");
        this.versions.add("3.2");
        this.versions.add("3.3");
        this.versions.add("3.4");
        this.versions.add("3.5");
        this.versions.add("3.6");
        this.versions.add("3.7");
        this.versions.add("3.8");
        this.versions.add("3.9");
        this.versions.add("4.0");
        this.versions.add("4.1");
        this.versions.add("4.2");
        this.versions.add("4.3");
        this.versions.add("4.4");
        this.versions.add("4.5");
        this.versions.add("4.6");
        this.versions.add("4.7");
        this.versions.add("4.8");
        this.versions.add("4.9");
        this.versions.add("5.0");
        this.versions.add("5.1");
        this.versions.add("5.2");
        this.versions.add("5.3");
        this.versions.add("5.4");
        this.versions.add("5.5");
        this.versions.add("5.6");
        this.versions.add("5.7");
        this.versions.add("5.8");
        this.versions.add("5.9");
        this.versions.add("6.0");
        this.versions.add("6.1");
        this.versions.add("6.2");
        this.versions.add("6.3");
        this.versions.add("6.4");
        this.versions.add("6.5");
        this.versions.add("6.6");
        this.versions.add("6.7");
        this.versions.add("6.8");
        this.versions.add("6.9");
        this.versions.add("7.0");
        this.versions.add("7.1");
        this.versions.add("7.2");
        this.versions.add("7.3");
        this.versions.add("7.4");
        this.versions.add("7.5");
        this.versions.add("7.6");
        this.versions.add("7.7");
        this.versions.add("7.8");
        this.versions.add("7.9");
        this.versions.add("8.0");
        this.versions.add("8.1");
        this.versions.add("8.2");
        this.versions.add("8.3");
        this.versions.add("8.4");
        this.versions.add("8.5");
        this.versions.add("8.6");
        this.versions.add("8.7");
        this.versions.add("8.8");
        this.versions.add("8.9");
        this.versions.add("9.0");
        this.versions.add("9.1");
        this.versions.add("9.2");
        this.versions.add("9.3");
        this.versions.add("9.4");
        this.versions.add("9.5");
        this.versions.add("9.6");
        this.versions.add("9.7");
        this.versions.add("9.8");
        this.versions.add("9.9");
        this.versions.add("10.0");
        this.position = position;
        // The view is clickable, so taps outside the panel are handled by its own click listener
        // rather than by views underneath.
        this.view = this.activity.getLayoutInflater().inflate(R.layout.page_default_listview, null);
        this.view.setClickable(true);
        showMessage("移動する時間を選択してください。");
        ((FrameLayout) this.view.findViewById(R.id.what_frame)).setClickable(true);
        this.view.getContext();
        // The frame takes its width and height from this bitmap, so the background is shown at its
        // own size.
        this.bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "ScriptCreate/Create/bg_sc_create.png");
        ((FrameLayout) this.view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(this.activity.getResources(), this.bitmap));
        ((FrameLayout) this.view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(this.bitmap.getWidth(), this.bitmap.getHeight()));
        SecondsAdapter2 adapter = new SecondsAdapter2(this.activity.getApplicationContext(), this.versions);
        ((ListView) this.view.findViewById(R.id.list_view)).setAdapter(adapter);
        ((ListView) this.view.findViewById(R.id.list_view)).setPadding((int) (20.0f * ResourceHolder.scaleFactor), (int) (60.0f * ResourceHolder.scaleFactor), (int) (20.0f * ResourceHolder.scaleFactor), (int) (20.0f * ResourceHolder.scaleFactor));
        ((ListView) this.view.findViewById(R.id.list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int i, long id) {
                // Marks the activity as changed before the Effect is edited.
                scene.this.activity.dirty = true;
                // The adapter item is the chosen string; for example, "2.5" is parsed to 2.5f. A
                // value that cannot be parsed would throw NumberFormatException.
                String surl = (String) ((ListView) scene.this.view.findViewById(R.id.list_view)).getItemAtPosition(i);
                Effect eff = (Effect) scene.this.activity.scriptAdapter.getItem(scene.this.position);
                eff.endScale = Float.parseFloat(surl);
                // Refreshes the script list so the edited row shows its new end scale.
                scene.this.activity.scriptAdapter.notifyDataSetChanged();
                scene.this.close();
            }
        });
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener clears itself first, so a second tap cannot call close again.
                view.setOnClickListener(null);
                scene.this.close();
            }
        });
        ((FrameLayout) this.activity.findViewById(R.id.root)).addView(this.view);
        ((FrameLayout) this.view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.popup));
        // The panel pops up while the whole overlay fades in; both animations start right after
        // the view is added to the root.
        this.view.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.fadein));
    }
}
