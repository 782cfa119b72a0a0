/*
 * Builds a popup that lists background items two per row inside a dimmed frame, then adds it to
 * the activity's root layout with a pop-in animation on the frame and a fade-in on the whole view.
 * The constructor does all the work. It inflates and styles the layout, fills a
 * BackgroundPairAdapter with pairs from the given list, and wires two ways to close. The close
 * button resets activity.backgroundImagePopup.itemClicked and closes only this popup. A tap
 * outside the frame dismisses activity.backgroundImagePopup as well, so that field must be set
 * before either is tapped.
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

import app.list.adapter.BackgroundPairAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.BitmapCache;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class BgListPopup extends BalloonPopup {

    Context context;

    public BgListPopup(final ScriptListActivity activity, List<BgmItem> list, final int type, final int mode, final Effect script, final int index) {
        super(activity);

        new BitmapCache();

        view = activity.getLayoutInflater().inflate(R.layout.page_script_show_bg_2, null);
        // Both the outer view and the frame are clickable, so a tap inside the frame is consumed
        // there and never reaches the outer listener that dismisses the popups.
        view.setClickable(true);
        ((FrameLayout)view.findViewById(R.id.what_frame)).setClickable(true);
        context = view.getContext();

        // The frame is sized to this bitmap's pixel width and height. The bitmap field is
        // overwritten below with the close button image, but the frame keeps its own drawable.
        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(),"ScriptCreate/Create/bg_sc_create.png");
        ((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
        ((FrameLayout)view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        ((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundColor(Color.argb(0xcc, 0, 0, 0));

        // type, mode, script and index are handed straight to the adapter, which decides what each
        // row does; this class only feeds it rows.
        final ArrayAdapter<List<BgmItem>> adapter = new BackgroundPairAdapter(context, type, mode, script, index);
        c_2.e0((ImageView)view.findViewById(R.id.btn_back),-2,-2,(int)(30 * ResourceHolder.scaleFactor),(int)(40 * ResourceHolder.scaleFactor),0,(int)(40*ResourceHolder.scaleFactor));
        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(),"ScriptCreate/Create/btn_sc_close.png");
        ((ImageView)view.findViewById(R.id.btn_back)).setImageBitmap(bitmap);
        ((ImageView)view.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is removed first, so a repeated tap during the closing animation
                // cannot run this handler twice.
                v.setOnClickListener(null);
                // Resets the background image popup's itemClicked flag and closes only this popup,
                // leaving that one open.
                activity.backgroundImagePopup.itemClicked = false;
                close();
            }
        });

        // each row of the list shows two images
        for(int cnt = 0 ; cnt < list.size();cnt += 2){
            // With 5 items, cnt takes 0, 2 and 4, giving rows [0,1], [2,3] and [4]. An odd count
            // leaves a single item in the last row, and an empty list gives no rows.
            List<BgmItem> pair = new ArrayList<BgmItem>();
            pair.add(list.get(cnt));
            if(cnt+1< list.size()) pair.add(list.get(cnt + 1));
            adapter.add(pair);
        }
        ((ListView)view.findViewById(R.id.bg_lv)).setAdapter(adapter);
        c_2.j0((ListView)view.findViewById(R.id.bg_lv),-1,-2, 0,0,0,(int)(ResourceHolder.scaleFactor*25));

        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                view.setOnClickListener(null);
                // An outside tap dismisses the background image popup before closing this one, so
                // both disappear together.
                activity.backgroundImagePopup.dismiss();
                close();
            }
        });

        ((FrameLayout)activity.findViewById(R.id.root)).addView(view);
        ((FrameLayout)view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup));
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadein));

    }
}
