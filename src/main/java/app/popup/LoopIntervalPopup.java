/*
 * Lets the user pick a loop interval for the sound effect at a given row of the script list, from
 * 0.1 to 3.0 in steps of 0.1. The chosen string is parsed to a float and written to the alpha
 * field of that row's Effect. The activity is then marked dirty and the script adapter refreshed
 * before the popup closes. The layout, background, padding and outside-tap close work as in
 * LoopCountPopup; only the options, the message, the adapter tag and the target field differ.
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

import app.list.adapter.ValueAdapter;

public class LoopIntervalPopup extends BalloonPopup {

    private ScriptListActivity activity;
    private List<String> items;
    /**
     * Row in activity.scriptAdapter whose Effect is edited. The click handler's position parameter
     * is the list row and shadows this field, hence LoopIntervalPopup.this.position.
     */
    private final int position;

    public LoopIntervalPopup(final ScriptListActivity bottomActivity, final int position) {
        super(bottomActivity);
        this.activity = bottomActivity;

        // Thirty fixed strings from "0.1" to "3.0", each with one decimal, so "1.0" shows as
        // written rather than as "1".
        items = new ArrayList<String>();
        items.add("0.1");
        items.add("0.2");
        items.add("0.3");
        items.add("0.4");
        items.add("0.5");
        items.add("0.6");
        items.add("0.7");
        items.add("0.8");
        items.add("0.9");
        items.add("1.0");
        items.add("1.1");
        items.add("1.2");
        items.add("1.3");
        items.add("1.4");
        items.add("1.5");
        items.add("1.6");
        items.add("1.7");
        items.add("1.8");
        items.add("1.9");
        items.add("2.0");
        items.add("2.1");
        items.add("2.2");
        items.add("2.3");
        items.add("2.4");
        items.add("2.5");
        items.add("2.6");
        items.add("2.7");
        items.add("2.8");
        items.add("2.9");
        items.add("3.0");

        this.position = position;
        view = activity.getLayoutInflater().inflate(R.layout.page_default_listview, null);
        view.setClickable(true);

        showMessage("効果音のループ間隔を選んでください。");

        ((FrameLayout)view.findViewById(R.id.what_frame)).setClickable(true);
        view.getContext();
        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "ScriptCreate/Create/bg_sc_create.png");

        ((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
        ((FrameLayout)view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));

        // The adapter gets the tag "PageSeLoopInterval" where LoopCountPopup passes its class
        // name.
        ValueAdapter adapter = new ValueAdapter(activity.getApplicationContext(),items, "PageSeLoopInterval");
        ((ListView)view.findViewById(R.id.list_view)).setAdapter(adapter);

        ((ListView)view.findViewById(R.id.list_view)).setPadding((int)(20 * ResourceHolder.scaleFactor ), (int)(60 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor));
        ((ListView)view.findViewById(R.id.list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // Flags the activity's script as changed before the Effect is edited.
                activity.dirty = true;
                ListView lv = (ListView) LoopIntervalPopup.this.view.findViewById(R.id.list_view);
                String item = (String) lv.getItemAtPosition(position);

                ((Effect) activity.scriptAdapter.getItem(LoopIntervalPopup.this.position)).alpha = Float.parseFloat(item);
                // Refreshing the adapter lets the edited row redraw with its new interval.
                activity.scriptAdapter.notifyDataSetChanged();

                close();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Tapping outside the frame closes the popup with no change; clearing the listener
                // first stops a repeated tap from acting again.
                view.setOnClickListener(null);
                close();
            }
        });

        // The view joins the root frame only after every listener is set, so no tap can reach it
        // half-configured.
        FrameLayout contentLayout = activity.findViewById(R.id.root);
        contentLayout.addView(view);

        FrameLayout what_frame = (FrameLayout) view.findViewById(R.id.what_frame);
        what_frame.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup));

        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadein));
    }
}
