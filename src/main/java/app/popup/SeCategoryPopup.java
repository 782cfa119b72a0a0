/*
 * Shows the first step of picking a sound effect: the sections of the activity's first
 * sound-effect material, passed through applySortHistory with key 4. Choosing a section opens a
 * SeListPopup with its elements, the editIndex given here and the section's position. itemClicked
 * then blocks further picks until SeListPopup clears it, through the activity's seCategoryPopup
 * field, when its back button or outer area is tapped. Tapping outside this popup closes it.
 */
package app.popup;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.c_2;

import java.util.List;

import app.list.adapter.SeCategoryAdapter2;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class SeCategoryPopup extends BalloonPopup {
    private ScriptListActivity activity;
    /**
     * -1 asks SeListPopup to append a new effect; any other value is the script index it will
     * replace.
     */
    private final int editIndex;
    /**
     * Public so SeListPopup can reset it when the user backs out of a section.
     */
    public boolean itemClicked = false;

    public SeCategoryPopup(ScriptListActivity activity, int editIndex) {
        super(activity);
        this.activity = activity;
        this.editIndex = editIndex;
        LayoutInflater li = activity.getLayoutInflater();
        view = li.inflate(R.layout.page_script_play_se_1, null);
        view.setClickable(true);
        showMessage("再生する効果音を選んでください。");

        ((FrameLayout) view.findViewById(R.id.what_frame)).setClickable(true);

        view.getContext();
        bitmap = BitmapUtils.loadBitmap(
                this.activity.getApplicationContext(),
                "ScriptCreate/Create/bg_sc_create.png");

        ((FrameLayout) view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(this.activity.getResources(), bitmap));
        ((FrameLayout) view.findViewById(R.id.what_frame)).setLayoutParams(
                new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));

        ArrayAdapter deleteTypeAdapter = new SeCategoryAdapter2(this.activity);
        // seList must hold at least one material, because get(0) on an empty list throws.
        List<Section> listSections = this.activity.seList.get(0).sections;
        // Key 4 is also the key SeListPopup passes to saveSortEntry, with this list's position.
        this.activity.applySortHistory(4, listSections);
        deleteTypeAdapter.addAll(listSections);

        ListView itemTypeLV = view.findViewById(R.id.se_category_lv);
        itemTypeLV.setAdapter(deleteTypeAdapter);

        c_2.e0(view.findViewById(R.id.se_category_lv), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (0 * ResourceHolder.scaleFactor),
                (int) (140 * ResourceHolder.scaleFactor),
                (int) (0 * ResourceHolder.scaleFactor),
                (int) (0 * ResourceHolder.scaleFactor));
        ((ListView) view.findViewById(R.id.se_category_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long arg3) {
                if (!itemClicked) {
                    ListView lv = (ListView) SeCategoryPopup.this.view.findViewById(R.id.se_category_lv);
                    Section item = (Section) lv.getItemAtPosition(position);
                    // -1 makes the next popup append; any other index makes it replace that script
                    // entry.
                    if (editIndex == -1) {
                        // SeListPopup adds itself to the root view in its constructor, so no
                        // reference is kept here.
                        new SeListPopup(SeCategoryPopup.this.activity, item.elements, -1, position);
                    } else {
                        new SeListPopup(SeCategoryPopup.this.activity, item.elements, editIndex, position);
                    }
                    itemClicked = true;
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The listener is removed first so a repeated tap cannot close twice.
                view.setOnClickListener(null);
                close();
            }
        });

        ((FrameLayout) this.activity.findViewById(R.id.root)).addView(view);
        ((FrameLayout) view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.popup));
        view.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.fadein));
    }
}
