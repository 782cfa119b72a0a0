/*
 * Shows a prompt and one list row per volume in scriptActivity.charList. Tapping a row opens an
 * ImageTypePopup for that position and stores it in scriptActivity.imageTypePopup. The public
 * selected flag blocks a second popup from opening, and ImageTypePopup's close button sets it back
 * to false. A tap outside the frame closes the popup through scriptActivity.imageCategoryPopup. In
 * mode 4 it also resets the image change dialog's handled flag.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.c_2;

import app.list.adapter.CharCategoryAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Volume;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class ImageCategoryPopup extends BalloonPopup {

    Context context;
    public ScriptListActivity scriptActivity;
    /**
     * True once a row has opened an ImageTypePopup. While it stays true, further row taps are
     * ignored.
     */
    public boolean selected = false;
    public int type;
    public int mode;
    public Effect script;

    public ImageCategoryPopup(ScriptListActivity activity, int type, int mode, Effect script) {
        super(activity);

        // type, mode and script are kept only so they can be passed on to ImageTypePopup when a
        // row is tapped.
        this.scriptActivity = activity;
        this.type = type;
        this.mode = mode;
        this.script = script;

        view = activity.getLayoutInflater().inflate(R.layout.page_script_show_char_1, null);
        view.setClickable(true);
        showMessage("表示する画像カテゴリをえらんでください。");
        context = view.getContext();
        ((FrameLayout)view.findViewById(R.id.what_frame)).setClickable(true);

        bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(),"ScriptCreate/Create/bg_sc_create.png");
        ((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(scriptActivity.getResources(), bitmap));
        ((FrameLayout)view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));

        // Volumes are added in charList order, so a row's position equals that volume's index in
        // charList. ImageTypePopup uses that index to look the volume up.
        final ArrayAdapter<Volume> adapter = new CharCategoryAdapter(context);
        for(Volume volume : scriptActivity.charList){
            adapter.add(volume);
        }
        ((ListView)view.findViewById(R.id.image_type_lv)).setAdapter(adapter);
        c_2.d0((ListView)view.findViewById(R.id.image_type_lv), -1, -2, 0,
                (int)(140*ResourceHolder.scaleFactor));
        ((ListView)view.findViewById(R.id.image_type_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(selected)return;
                // If the user taps row 2, ImageTypePopup receives index 2 and shows
                // scriptActivity.charList.get(2). Setting selected after the popup is built keeps
                // later taps from stacking more popups.
                scriptActivity.imageTypePopup = new ImageTypePopup(scriptActivity, type, mode, script, position);
                selected = true;
            }
        });


        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                view.setOnClickListener(null);
                // Only mode 4 touches imageChangeDialog.handled; in other modes an outside tap
                // just closes this popup.
                if(mode == 4) scriptActivity.imageChangeDialog.handled = false;
                // Closes through the activity's field, so scriptActivity.imageCategoryPopup must refer
                // to this popup.
                scriptActivity.imageCategoryPopup.close();
            }
        });


        ((FrameLayout)scriptActivity.findViewById(R.id.root)).addView(view);
        ((FrameLayout)view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(scriptActivity, R.anim.popup));
        view.startAnimation(AnimationUtils.loadAnimation(scriptActivity, R.anim.fadein));

    }
}
