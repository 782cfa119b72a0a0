/*
 * Shows the items of one chosen section, two per row, using a ScriptCharAdapter that receives
 * type, mode, script, index and section unchanged. When script.volume is 0, a list button and a
 * detail button switch the view. The list button shows the paired rows and the detail button shows
 * one item per row with a CharacterAdapter. Each switch builds a fresh adapter from the same list
 * and swaps the two button images so the _o image marks the active view. The close button reopens
 * section choice in the type popup. An outside tap dismisses the type and category popups too, so
 * scriptActivity.imageTypePopup and imageCategoryPopup must both be set.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.c_2;

import java.util.ArrayList;
import java.util.List;

import app.list.adapter.CharacterAdapter;
import app.list.adapter.ScriptCharAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class ImageListPopup extends BalloonPopup {

    Context context;
    ScriptListActivity scriptActivity;

    public ImageListPopup(final ScriptListActivity activity, final List<BgmItem> list, final int type, final int mode, final Effect script, final int index, final int section) {
        super(activity);
        this.scriptActivity = activity;

        view = activity.getLayoutInflater().inflate(R.layout.page_script_show_bg_2, null);
        view.setClickable(true);
        ((FrameLayout)view.findViewById(R.id.what_frame)).setClickable(true);
        context = view.getContext();

        bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(),"ScriptCreate/Create/bg_sc_create.png");
        ((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(scriptActivity.getResources(), bitmap));
        ((FrameLayout)view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        ((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundColor(Color.argb(0xcc, 0, 0, 0));


        // index is the volume's position in charList and section is the row tapped in
        // ImageTypePopup. Both are passed through so the adapter knows which entry its items came
        // from.
        final ArrayAdapter<List<BgmItem>> adapter = new ScriptCharAdapter(context, type, mode, script, index,section);

        // each row of the list shows two images
        for(int cnt = 0 ; cnt < list.size();cnt += 2){
            List<BgmItem> pair = new ArrayList<BgmItem>();
            pair.add(list.get(cnt));
            if(cnt+1< list.size()) pair.add(list.get(cnt + 1));
            adapter.add(pair);
        }
        ((ListView)view.findViewById(R.id.bg_lv)).setAdapter(adapter);

        c_2.e0((ImageView)view.findViewById(R.id.btn_back),-2,-2,(int)(30 * ResourceHolder.scaleFactor),(int)(40 * ResourceHolder.scaleFactor),0,(int)(40*ResourceHolder.scaleFactor));

        bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(),"ScriptCreate/Create/btn_sc_close.png");
        ((ImageView)view.findViewById(R.id.btn_back)).setImageBitmap(bitmap);
        ((ImageView)view.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);
                // ImageTypePopup's row listener returns early while its selected flag is true.
                // Clearing it here lets another section be opened after this popup closes.
                scriptActivity.imageTypePopup.selected = false;
                close();
            }
        });
        // Only when the volume is 0 do the list and detail buttons get images and listeners. For
        // other volumes the paired view built above is the only one.
        if(script.volume == 0) {
            c_2.f0(view.findViewById(R.id.btn_list), 0,
                    (int)(40*ResourceHolder.scaleFactor), (int)(250*ResourceHolder.scaleFactor), (int)(40*ResourceHolder.scaleFactor), 5);
            // The list button starts with its _o image and the detail button with its plain one,
            // matching the paired view shown first.
            bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(), "ScriptCreate/Create/btn_imgselect_list_o.png");
            ((ImageView) view.findViewById(R.id.btn_list)).setImageBitmap(bitmap);
            ((ImageView) view.findViewById(R.id.btn_list)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bitmap field is reused by every load, so it holds whichever image was
                    // loaded last.
                    bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(), "ScriptCreate/Create/btn_imgselect_list_o.png");
                    ((ImageView) view.findViewById(R.id.btn_list)).setImageBitmap(bitmap);
                    bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(), "ScriptCreate/Create/btn_imgselect_detail.png");
                    ((ImageView) view.findViewById(R.id.btn_detail)).setImageBitmap(bitmap);

                    // A new adapter is built from list on every tap, with the same pairing as
                    // above, and it replaces whatever adapter the ListView held.
                    final ArrayAdapter<List<BgmItem>> adapter = new ScriptCharAdapter(context, type, mode, script, index,section);
                    for(int cnt = 0 ; cnt < list.size();cnt += 2){
                        List<BgmItem> pair = new ArrayList<BgmItem>();
                        pair.add(list.get(cnt));
                        if(cnt+1< list.size()) pair.add(list.get(cnt + 1));
                        adapter.add(pair);
                    }
                    ((ListView)view.findViewById(R.id.bg_lv)).setAdapter(adapter);
                }
            });

            c_2.f0(view.findViewById(R.id.btn_detail), 0,
                    (int)(40*ResourceHolder.scaleFactor), (int)(100*ResourceHolder.scaleFactor), (int)(40*ResourceHolder.scaleFactor), 5);
            bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(), "ScriptCreate/Create/btn_imgselect_detail.png");
            ((ImageView) view.findViewById(R.id.btn_detail)).setImageBitmap(bitmap);
            ((ImageView) view.findViewById(R.id.btn_detail)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(), "ScriptCreate/Create/btn_imgselect_list.png");
                    ((ImageView) view.findViewById(R.id.btn_list)).setImageBitmap(bitmap);
                    bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(), "ScriptCreate/Create/btn_imgselect_detail_o.png");
                    ((ImageView) view.findViewById(R.id.btn_detail)).setImageBitmap(bitmap);

                    // Detail view: addAll puts each BgmItem on its own row, in list order.
                    final ArrayAdapter<BgmItem> adapter = new CharacterAdapter(context, type, mode, script, index,section);
                    adapter.addAll(list);
                    ((ListView)view.findViewById(R.id.bg_lv)).setAdapter(adapter);
                }
            });
        }

        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                view.setOnClickListener(null);
                // Mode 4 resets the image change dialog's handled flag; any other mode resets the
                // type popup's selected flag instead.
                if(mode == 4) scriptActivity.imageChangeDialog.handled = false;
                else scriptActivity.imageTypePopup.selected = false;
                // Dismisses the type and category popups before closing itself, so one outside tap
                // clears the whole chain.
                scriptActivity.imageTypePopup.dismiss();
                scriptActivity.imageCategoryPopup.dismiss();
                close();
            }
        });

        ((FrameLayout)scriptActivity.findViewById(R.id.root)).addView(view);
        ((FrameLayout)view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(scriptActivity, R.anim.popup));
        view.startAnimation(AnimationUtils.loadAnimation(scriptActivity, R.anim.fadein));

    }
}
