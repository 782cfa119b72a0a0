/*
 * Shows character images in rows of one or two, each row being a list of BgmItem, and turns a tap
 * on an enabled image into a script Effect for the host ScriptListActivity. The constructor casts
 * its context to that activity, so it can only be built from one. A tap first moves the chosen
 * charList entry to the front and saves it. It then either appends a new Effect to the activity's
 * scriptAdapter (position -1) or overwrites the entry at position, and finally closes the image
 * popups. The shared clicked flag lets only the first tap on any image of this adapter take
 * effect.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import androidx.core.app.c_2;

import java.util.ArrayList;
import java.util.List;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Volume;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * キャラクター一覧アダプタ
 *
 */
public class ScriptCharAdapter extends ArrayAdapter<List<BgmItem>> {

    /**
     * リスナー
     *
     */
    private class CharClickListener implements View.OnClickListener {

        /**
         * Each listener owns its own Effect, created with the adapter's mode as it stands when the
         * listener is built.
         */
        private Effect character = new Effect(mode);

        public CharClickListener(BgmItem bgm) {
            this.character.backgroundPath = bgm.path;
            this.character.imagePath = bgm.path;
            this.character.soundPath = bgm.soundPath;
            // A fresh selection always starts at volume 0; the overwrite path below resets the
            // edited entry's volume the same way.
            this.character.volume = 0;
        }

        @Override
        public void onClick(View v) {

            // The flag is adapter-wide, so a second tap on any image, even a double tap before the
            // popups close, is ignored.
            if (!clicked) {
                activity.dirty = true;
                activity.saveSortEntry(1, itemIndex, slot);

                // Moves the entry at itemIndex to the front of charList, most recently used first,
                // and saves the whole list under "m_01". remove(Object) drops the first equal
                // element, so the list size stays the same.
                Volume volume = activity.charList.get(itemIndex);
                activity.charList.remove(volume);
                activity.charList.add(0, volume);
                activity.saveObject(activity.charList, "m_01");

                // position -1 means append a new entry; any other value is the index of an
                // existing scriptAdapter entry to replace.
                if (position == -1) {
                    if (mode == 3) {
                        // Collects the alignment numbers already used by type 2 and type 3 entries
                        // so the new character gets an unused one.
                        List<Integer> board = new ArrayList<Integer>();
                        for (int i = 0; i < activity.scriptAdapter.getCount(); i++) {
                            if (activity.scriptAdapter.getItem(i).type == 2 || activity.scriptAdapter.getItem(i).type == 3) {
                                board.add(activity.scriptAdapter.getItem(i).alignment);
                            }
                        }

                        // first free number, or the next one after the used ones
                        int slot = 0;
                        // Example: used alignments [1, 3] give slot 2 at i=2; [1, 2] leave the
                        // loop without a match, so the fallback gives 3; an empty list skips the
                        // loop and gives 1. This local slot shadows the adapter's slot field.
                        for (int i = 1; i <= board.size(); i++) {
                            if (!board.contains(i)) {
                                slot = i;
                                break;
                            }
                        }
                        if (slot == 0) {
                            slot = board.size() + 1;
                        }

                        this.character.alignment = slot;
                        this.character.speed = 1;
                    } else if (mode == 4) {
                        // Mode 4 copies alignment, speed and text from the template instead of
                        // numbering.
                        this.character.alignment = template.alignment;
                        this.character.speed = template.speed;
                        this.character.text = template.text;
                    }
                    activity.scriptAdapter.add(this.character);
                } else {
                    // Editing in place keeps the entry's own type and other fields and only swaps
                    // the template values and the three paths.
                    Effect effect = activity.scriptAdapter.getItem(position);
                    effect.volume = 0;
                    effect.alignment = template.alignment;
                    effect.speed = template.speed;
                    effect.text = template.text;
                    effect.backgroundPath = this.character.backgroundPath;

                    effect.imagePath = this.character.imagePath;
                    effect.soundPath = this.character.soundPath;

                    // Every type 20 entry with the same alignment as the edited one gets the new
                    // paths too, so they keep pointing at the same image and sound.
                    for (int i = 0; i < activity.scriptAdapter.getCount(); i++) {
                        Effect item = activity.scriptAdapter.getItem(i);
                        if (item.type == 20 && item.alignment == effect.alignment) {
                            item.backgroundPath = this.character.backgroundPath;
                            item.imagePath = this.character.imagePath;
                            item.soundPath = this.character.soundPath;
                        }
                    }

                    // Needed because the entries were changed in place rather than through add.
                    activity.scriptAdapter.notifyDataSetChanged();
                }

                if (mode == 4) {
                    // character.type is never set in this listener, so whatever value Effect gives
                    // it at construction is passed on.
                    activity.updateLinkedScripts(character.type);
                    activity.imageChangeDialog.close();
                }

                // All three selection popups close on every successful tap, whichever branch ran.
                activity.imageTypePopup.close();
                activity.imageCategoryPopup.close();
                activity.imageListPopup.close();
                clicked = true;
            }
        }
    }

    /**
     * The host activity, whose lists, adapter and popups the listener edits directly.
     */
    private ScriptListActivity activity;
    private LayoutInflater inflater = null;
    private Bitmap bitmap = null;
    /**
     * Target index in the activity's scriptAdapter, or -1 to append.
     */
    private int position;
    /**
     * Chooses how a new Effect is filled: 3 numbers it, 4 copies the template.
     */
    private int mode;
    private Effect template;
    /**
     * Index into activity.charList of the entry to move to the front on a tap; also passed to
     * saveSortEntry with slot.
     */
    private int itemIndex;
    private int slot;
    private int contentType;
    /**
     * Set once after the first handled tap and never reset, so a new adapter is needed for another
     * selection.
     */
    private boolean clicked = false;

    public ScriptCharAdapter(Context context, int position, int mode, Effect template, int itemIndex, int slot) {
        super(context, 0);
        this.activity = (ScriptListActivity) context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.position = position;
        this.mode = mode;
        this.template = template;
        this.itemIndex = itemIndex;
        this.slot = slot;
        this.contentType = contentType;
    }

    /**
     * Recycles convertView, so every branch must reset listeners and images that an earlier row
     * may have left on the view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = inflater.inflate(R.layout.listview_script_show_char_2, null);
        }

        parent.getContext();
        List<BgmItem> item = this.getItem(position);
        if (item != null) {

            // The row is 596 by 350 design units scaled by ResourceHolder.scaleFactor; at 1.5 that
            // is 894 by 525 pixels, truncated by the int cast.
            LayoutParams param1 = new LayoutParams((int) (596 * ResourceHolder.scaleFactor), (int) (350 * ResourceHolder.scaleFactor));
            ((FrameLayout) convertView.findViewById(R.id.char_list_fl)).setLayoutParams(param1);

            c_2.e0(convertView.findViewById(R.id.char1_iv), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, (int) (10 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor), (int) (298 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor));
            c_2.e0(convertView.findViewById(R.id.char2_iv), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, (int) (308 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor));

            if (item.size() == 2) {
                bitmap = BitmapUtils.decodeSampledFile(item.get(0).path, 2);
                ((ImageView) convertView.findViewById(R.id.char1_iv)).setImageBitmap(bitmap);

                // A disabled item still shows its image but gets a null listener, which also
                // removes any listener left from a recycled row.
                if (!item.get(0).disabled) {
                    ((ImageView) convertView.findViewById(R.id.char1_iv)).setOnClickListener(new CharClickListener(item.get(0)));
                } else {
                    convertView.findViewById(R.id.char1_iv).setOnClickListener(null);
                }

                bitmap = BitmapUtils.decodeSampledFile(item.get(1).path, 2);
                ((ImageView) convertView.findViewById(R.id.char2_iv)).setImageBitmap(bitmap);

                if (!item.get(1).disabled) {
                    ((ImageView) convertView.findViewById(R.id.char2_iv)).setOnClickListener(new CharClickListener(item.get(1)));
                } else {
                    convertView.findViewById(R.id.char2_iv).setOnClickListener(null);
                }
            } else if (item.size() == 1) {
                bitmap = BitmapUtils.decodeSampledFile(item.get(0).path, 2);
                ((ImageView) convertView.findViewById(R.id.char1_iv)).setImageBitmap(bitmap);

                if (!item.get(0).disabled) {
                    ((ImageView) convertView.findViewById(R.id.char1_iv)).setOnClickListener(new CharClickListener(item.get(0)));
                } else {
                    convertView.findViewById(R.id.char1_iv).setOnClickListener(null);
                }

                ((ImageView) convertView.findViewById(R.id.char2_iv)).setImageDrawable(null);
                ((ImageView) convertView.findViewById(R.id.char2_iv)).setBackgroundDrawable(null);
                convertView.findViewById(R.id.char2_iv).setOnClickListener(null);
            }
        }

        return (convertView);
    }
}
