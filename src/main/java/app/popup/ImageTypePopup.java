/*
 * Shows the sections of the volume at position index in scriptActivity.charList, after passing
 * them through scriptActivity.applySortHistory(1, list). Tapping a section opens an ImageListPopup
 * with that section's elements and stores it in scriptActivity.imageListPopup. The tapped row
 * position is passed on as section, together with index. The public selected flag blocks more taps
 * until ImageListPopup's close button or outside tap clears it. The close button resets the
 * category popup's selected flag and closes only this popup, while an outside tap closes the
 * category popup as well.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.c_2;

import java.util.List;

import app.list.adapter.CharacterListAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.data.Volume;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class ImageTypePopup extends BalloonPopup {

    Context context;
    public ScriptListActivity scriptActivity;
    /**
     * True once a section has opened an ImageListPopup. Row taps are ignored until ImageListPopup
     * sets it back to false.
     */
    public boolean selected = false;
    public int type;
    public int mode;
    public Effect script;
    public int index;

    public ImageTypePopup(ScriptListActivity activity, int type, int mode, Effect script, int index) {
        super(activity);

        this.scriptActivity = activity;
        this.type = type;
        this.mode = mode;
        this.script = script;
        // index is the position of the chosen volume in scriptActivity.charList.
        this.index = index;

        view = activity.getLayoutInflater().inflate(R.layout.page_script_show_char_1, null);
        view.setClickable(true);
        showMessage("表示する画像をえらんでください。");
        context = view.getContext();
        ((FrameLayout)view.findViewById(R.id.what_frame)).setClickable(true);

        bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(),"ScriptCreate/Create/bg_sc_create.png");
        ((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(scriptActivity.getResources(), bitmap));
        ((FrameLayout)view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));

        // The volume is given to the adapter, which receives both the volume and the sections
        // added below.
        final Volume volume = scriptActivity.charList.get(index);
        final ArrayAdapter<Section> adapter = new CharacterListAdapter(context,volume);
        if(!scriptActivity.charList.isEmpty()) {
            // The adapter adds the same list object that applySortHistory received, so rows appear
            // in whatever order that call leaves them.
            final List<Section> list = scriptActivity.charList.get(index).sections;
            scriptActivity.applySortHistory(1,list);
            adapter.addAll(list);
        }
        ((ListView)view.findViewById(R.id.image_type_lv)).setAdapter(adapter);
        c_2.d0((ListView)view.findViewById(R.id.image_type_lv), -1, -2, 0,
                (int)(140*ResourceHolder.scaleFactor));
        ((ListView)view.findViewById(R.id.image_type_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(selected)return;
                // The section is read from the ListView at the tapped position, so it matches the
                // row as displayed. ImageTypePopup.this.view is named because the listener's view
                // parameter shadows the field.
                Section item = (Section)((ListView)ImageTypePopup.this.view.findViewById(R.id.image_type_lv)).getItemAtPosition(position);
                // elements holds the items shown, index names the volume and position becomes the
                // section argument.
                scriptActivity.imageListPopup = new ImageListPopup(scriptActivity, item.elements, type, mode, script, index, position);
                selected = true;
            }
        });

        c_2.e0((ImageView)view.findViewById(R.id.btn_back),-2,-2,(int)(30 * ResourceHolder.scaleFactor),(int)(40 * ResourceHolder.scaleFactor),0,(int)(40*ResourceHolder.scaleFactor));

        bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(),"ScriptCreate/Create/btn_sc_close.png");
        ((ImageView)view.findViewById(R.id.btn_back)).setImageBitmap(bitmap);
        ((ImageView)view.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);
                // Clearing the category popup's flag lets another category be picked once this
                // popup is gone.
                scriptActivity.imageCategoryPopup.selected = false;
                close();
            }
        });

        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                view.setOnClickListener(null);
                // In mode 4 the image change dialog's handled flag is reset. In every mode the
                // category popup closes first and then this one, so one outside tap clears both.
                if(mode == 4) scriptActivity.imageChangeDialog.handled = false;
                scriptActivity.imageCategoryPopup.close();
                close();
            }
        });


        ((FrameLayout)scriptActivity.findViewById(R.id.root)).addView(view);
        ((FrameLayout)view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(scriptActivity, R.anim.popup));
        view.startAnimation(AnimationUtils.loadAnimation(scriptActivity, R.anim.fadein));

    }
}
