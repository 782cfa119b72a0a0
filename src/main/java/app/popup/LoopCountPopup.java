/*
 * Lets the user pick a loop count for the sound effect at a given row of the script list. The
 * choices 1 to 10 and -1 are shown through ValueAdapter. Picking one parses it to an int, stores
 * it in the zIndex field of that row's Effect, marks the activity dirty and refreshes the script
 * adapter, then closes. Tapping outside the frame closes with nothing changed.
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

public class LoopCountPopup extends BalloonPopup {
    private ScriptListActivity activity;
    /**
     * Options are kept as strings for the adapter; the click handler parses the chosen one back
     * with Integer.parseInt.
     */
    private List<String> items;
    /**
     * Row in activity.scriptAdapter whose Effect is edited. The click handler's own position
     * parameter shadows it, which is why that handler writes LoopCountPopup.this.position.
     */
    private final int position;

    public LoopCountPopup(final ScriptListActivity bottomActivity, final int position) {
        super(bottomActivity);

        this.activity = bottomActivity;

        items = new ArrayList<String>();
        items.add("1");
        items.add("2");
        items.add("3");
        items.add("4");
        items.add("5");
        items.add("6");
        items.add("7");
        items.add("8");
        items.add("9");
        items.add("10");
        // The last option is the string "-1", which parses back to the int -1.
        items.add(String.valueOf(-1));

        this.position = position;
        view = activity.getLayoutInflater().inflate(R.layout.page_default_listview, null);
        view.setClickable(true);

        showMessage("効果音のループ回数を選んでください。");

        ((FrameLayout)view.findViewById(R.id.what_frame)).setClickable(true);
        view.getContext();
        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "ScriptCreate/Create/bg_sc_create.png");

        ((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
        ((FrameLayout)view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));

        // The third argument is the class's toString, "class app.popup.LoopCountPopup".
        ValueAdapter adapter = new ValueAdapter(activity.getApplicationContext(),items, LoopCountPopup.class.toString());
        ((ListView)view.findViewById(R.id.list_view)).setAdapter(adapter);

        ((ListView)view.findViewById(R.id.list_view)).setPadding((int)(20 * ResourceHolder.scaleFactor ), (int)(60 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor));
        ((ListView)view.findViewById(R.id.list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // Flags the activity's script as changed before the Effect is edited.
                activity.dirty = true;
                ListView lv = (ListView) LoopCountPopup.this.view.findViewById(R.id.list_view);
                String item = (String) lv.getItemAtPosition(position);

                ((Effect) activity.scriptAdapter.getItem(LoopCountPopup.this.position)).zIndex = Integer.parseInt(item);
                activity.scriptAdapter.notifyDataSetChanged();

                close();
            }
        });

        // Tapping outside the frame closes the popup without touching the Effect; the listener is
        // cleared first so a repeated tap does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                view.setOnClickListener(null);
                close();
            }
        });

        FrameLayout contentLayout = activity.findViewById(R.id.root);
        contentLayout.addView(view);

        FrameLayout what_frame = (FrameLayout) view.findViewById(R.id.what_frame);
        what_frame.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup));

        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadein));
    }
}
