/*
 * Builds the first background-picker popup on a frame sized to its own background bitmap. It fills
 * the list from the first entry of the activity's bgList, after passing those sections through
 * applySortHistory with key 2. A pick hands the section's elements and list position to a new
 * BgListPopup, and the public itemClicked flag blocks further picks while it is set. Tapping
 * outside closes the popup through the activity's backgroundImagePopup field, so the activity must
 * have stored this instance there.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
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

import app.list.adapter.BackgroundListAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * First step of choosing a background image. It lists the sections of the first background
 * material. Tapping one opens a BgListPopup, stored on the activity, which receives
 * categoryId, mode and item unchanged.
 */
public class BackgroundImagePopup extends BalloonPopup {
    public ScriptListActivity activity;
    /**
     * Mode 4 also clears the activity's imageChangeDialog.handled flag when the popup is closed by
     * an outside tap.
     */
    public int categoryId, mode;
    public Effect item;
    public Bitmap image;
    Context context;
    /**
     * Set after the first pick so a quick second tap cannot open another list popup.
     */
    public boolean itemClicked = false;

    public BackgroundImagePopup(ScriptListActivity activity, final int categoryId, final int mode, final Effect item) {
        super(activity);
        this.activity = activity;
        this.categoryId = categoryId;
        this.mode = mode;
        this.item = item;
        LayoutInflater li = activity.getLayoutInflater();

        view = li.inflate(R.layout.page_script_show_bg_1, null);
        view.setClickable(true);
        showMessage("背景画像をえらんでください。");

        // Takes the bitmap already shown by the inflated layout and sets it back on the same view.
        // The drawable must be a BitmapDrawable, or the cast throws.
        image = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.novelchan1_iv)).getDrawable()).getBitmap();
        ((ImageView) view.findViewById(R.id.novelchan1_iv)).setImageBitmap(image);

        context = view.getContext();
        ((FrameLayout) view.findViewById(R.id.what_frame)).setClickable(true);
        // The frame's background and size both follow the bitmap's pixel width and height.
        bitmap = BitmapUtils.loadBitmap(
                this.activity.getApplicationContext(),
                "ScriptCreate/Create/bg_sc_create.png");

        ((FrameLayout) view.findViewById(R.id.what_frame)).setBackgroundDrawable(
                new BitmapDrawable(this.activity.getResources(), bitmap));
        ((FrameLayout) view.findViewById(R.id.what_frame)).setLayoutParams(
                new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));

        ArrayAdapter imageTypeAdapter = new BackgroundListAdapter(context);
        // With no background material the adapter stays empty. Otherwise only the first material's
        // sections are listed.
        if (!this.activity.bgList.isEmpty()) {
            List<Section> listSections = this.activity.bgList.get(0).sections;
            // Key 2 is passed together with the section list before the list reaches the adapter,
            // so the adapter gets the list as that call leaves it.
            this.activity.applySortHistory(2, listSections);
            imageTypeAdapter.addAll(listSections);
        }
        c_2.d0(view.findViewById(R.id.image_type_lv),
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0,
                (int) (140 * ResourceHolder.scaleFactor));

        ((ListView) view.findViewById(R.id.image_type_lv)).setAdapter(imageTypeAdapter);
        ((ListView) view.findViewById(R.id.image_type_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long arg3) {
                if (!itemClicked) {
                    ListView lv = (ListView) BackgroundImagePopup.this.view.findViewById(R.id.image_type_lv);
                    // The row position goes on to BgListPopup along with the section's elements.
                    Section item = (Section) lv.getItemAtPosition(position);
                    ScriptListActivity owner = BackgroundImagePopup.this.activity;
                    owner.bgListPopup = new BgListPopup(owner, item.elements,
                            BackgroundImagePopup.this.categoryId, BackgroundImagePopup.this.mode,
                            BackgroundImagePopup.this.item, position);
                    itemClicked = true;
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                view.setOnClickListener(null);
                // Only mode 4 touches imageChangeDialog, so other modes close without changing it.
                if (BackgroundImagePopup.this.mode == 4) {
                    BackgroundImagePopup.this.activity.imageChangeDialog.handled = false;
                }
                // Closes whatever popup the activity holds in backgroundImagePopup, not this
                // instance directly.
                BackgroundImagePopup.this.activity.backgroundImagePopup.close();
            }
        });

        ((FrameLayout) this.activity.findViewById(R.id.root)).addView(view);
        ((FrameLayout) view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.popup));
        view.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.fadein));
    }
}
