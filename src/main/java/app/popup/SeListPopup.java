/*
 * Lists the sound effects of one section, and on the first pick writes an effect of type 15 with
 * that item's image and audio URLs into the script list. The effect is appended when editIndex is
 * -1, or else replaces the entry at editIndex. The pick also records the section position under
 * sort key 4, marks the activity dirty, stops playback and closes both this popup and the
 * activity's seCategoryPopup. The back button and the outer area stop playback, clear the category
 * popup's itemClicked and close only this popup.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.c_2;

import java.util.List;

import app.list.adapter.SePlayAdapter;
import app.audio.RepeatPlayer;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class SeListPopup extends BalloonPopup {
    /**
     * Created before the adapter, which receives this popup. It is released on every exit path,
     * but only when it is playing.
     */
    public RepeatPlayer soundPlayer;
    private Context context;
    private ScriptListActivity activity;
    /**
     * position is the section's row in SeCategoryPopup, saved as sort history when an item is
     * picked.
     */
    private int editIndex, position;
    /**
     * Blocks a second pick while the first one is closing the popups.
     */
    private boolean selected = false;

    public SeListPopup(ScriptListActivity activity, List<BgmItem> bgmList, int editIndex, int position) {
        super(activity);
        this.activity = activity;
        this.editIndex = editIndex;
        this.position = position;
        LayoutInflater li = activity.getLayoutInflater();

        view = li.inflate(R.layout.page_script_play_se_2, null);
        view.setClickable(true);
        ((FrameLayout) view.findViewById(R.id.what_frame)).setClickable(true);

        context = view.getContext();
        bitmap = BitmapUtils.loadBitmap(
                this.activity.getApplicationContext(),
                "ScriptCreate/Create/bg_sc_create.png");

        ((FrameLayout) view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(this.activity.getResources(), bitmap));
        ((FrameLayout) view.findViewById(R.id.what_frame)).setLayoutParams(
                new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));

        soundPlayer = new RepeatPlayer();
        SePlayAdapter sePlayAdapter = new SePlayAdapter(context, bgmList, this);
        ListView sePlayLV = view.findViewById(R.id.se_lv);
        sePlayLV.setAdapter(sePlayAdapter);

        c_2.e0(view.findViewById(R.id.se_lv), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (0 * ResourceHolder.scaleFactor),
                (int) (120 * ResourceHolder.scaleFactor),
                (int) (0 * ResourceHolder.scaleFactor),
                (int) (0 * ResourceHolder.scaleFactor));

        ((ListView) view.findViewById(R.id.se_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long arg3) {
                // The listener's own position is the tapped sound row; the section position comes
                // from SeListPopup.this.position.
                if (!selected) {
                    selected = true;
                    // Key 4 matches the applySortHistory call in SeCategoryPopup, so that sort
                    // order reflects this choice.
                    SeListPopup.this.activity.saveSortEntry(4, 0, SeListPopup.this.position);
                    SeListPopup.this.activity.dirty = true;
                    ListView lv = SeListPopup.this.view.findViewById(R.id.se_lv);
                    BgmItem item = (BgmItem) lv.getItemAtPosition(position);
                    Effect effect = new Effect(15);

                    if (soundPlayer.isPlaying()) {
                        soundPlayer.release();
                    }
                    effect.imageUrl = item.imageUrl;
                    effect.audioUrl = item.audioUrl;
                    // -1 appends the effect at the end of the script list and closes both popups.
                    if (SeListPopup.this.editIndex == -1) {
                        SeListPopup.this.activity.scriptAdapter.add(effect);
                        close();
                        // Closes the category popup through the activity's field, so that field
                        // must hold the popup that opened this one.
                        SeListPopup.this.activity.seCategoryPopup.close();
                    } else {
                        // Remove then insert at the same index keeps the other entries in place.
                        // For example, with editIndex 3, the old effect at 3 is dropped and the
                        // new one takes index 3.
                        SeListPopup.this.activity.scriptAdapter.remove(SeListPopup.this.activity.scriptAdapter.getItem(SeListPopup.this.editIndex));
                        SeListPopup.this.activity.scriptAdapter.insert(effect, SeListPopup.this.editIndex);
                        SeListPopup.this.activity.scriptAdapter.notifyDataSetChanged();
                        close();
                        SeListPopup.this.activity.seCategoryPopup.close();
                    }
                }

            }
        });

        c_2.e0(view.findViewById(R.id.btn_back),
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (30 * ResourceHolder.scaleFactor), (int) (40 * ResourceHolder.scaleFactor),
                0, (int) (40 * ResourceHolder.scaleFactor));

        // The bitmap field is reused for the close button, while the frame keeps the
        // BitmapDrawable built from the earlier bitmap.
        bitmap = BitmapUtils.loadBitmap(
                this.activity.getApplicationContext(),
                "ScriptCreate/Create/btn_sc_close.png");
        ((ImageView) view.findViewById(R.id.btn_back)).setImageBitmap(bitmap);
        ((ImageView) view.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (soundPlayer.isPlaying()) {
                    soundPlayer.release();
                }
                view.setOnClickListener(null);
                // Reset so the user can choose another section after backing out of this list.
                SeListPopup.this.activity.seCategoryPopup.itemClicked = false;
                close();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (soundPlayer.isPlaying()) {
                    soundPlayer.release();
                }
                // Same exit as the back button: stop playback, re-enable the category list and
                // close only this popup.
                view.setOnClickListener(null);
                SeListPopup.this.activity.seCategoryPopup.itemClicked = false;
                close();
            }
        });

        ((FrameLayout) this.activity.findViewById(R.id.root)).addView(view);
        ((FrameLayout) view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.popup));
        view.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.fadein));
    }
}
