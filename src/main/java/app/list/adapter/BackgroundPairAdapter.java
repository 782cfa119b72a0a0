/*
 * Shows background images two to a row, and a tap on an image either appends a new Effect built
 * from that BgmItem to the activity's script list or copies its paths into the existing entry at
 * targetIndex. The mode given at construction decides how the entry's alignment is set and, for
 * mode 4, whether linked scripts are refreshed and the image-change dialog is closed. After a
 * handled tap the background popup and list popup are closed. The adapter then locks itself, so
 * later taps on any row do nothing.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.c_2;

import java.util.ArrayList;
import java.util.List;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * Each item holds one or two BgmItem, one for each image slot in the row.
 */
public class BackgroundPairAdapter extends ArrayAdapter<List<BgmItem>> {
   private Bitmap bitmap = null;
   private ScriptListActivity activity;
   /**
    * This flag is set on the first tap and never cleared here, so each adapter instance acts on
    * only one tap.
    */
   private boolean clickLocked = false;

   private LayoutInflater inflater;
   private int mode;

   /**
    * This is the value passed to saveSortEntry on every tap, not the row being drawn.
    */
   private int position;
   /**
    * A value of -1 means a new script entry is added, and any other value is the index in
    * scriptAdapter of the entry to overwrite.
    */
   private int targetIndex;
   /**
    * In mode 4 this entry supplies the alignment.
    */
   private Effect sourceEntry;

   public BackgroundPairAdapter(Context context, int targetIndex, int mode, Effect effect, int position) {
      super(context, 0);
      // The context must be a ScriptListActivity, otherwise this cast throws ClassCastException.
      this.activity = (ScriptListActivity) context;
      this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.targetIndex = targetIndex;
      this.mode = mode;
      this.sourceEntry = effect;
      this.position = position;
   }

   @Override
   public View getView(int row, View convertView, ViewGroup parent) {
      View view;
      if (convertView == null) {
         view = this.inflater.inflate(R.layout.listview_script_show_bg_2, null);
      } else {
         view = convertView;
      }
      Context context = parent.getContext();
      List pair = (List) getItem(row);
      float g = ResourceHolder.scaleFactor;

      if (pair != null) {
         FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int)(596.0F * g), (int)(200.0F * g));
         ((FrameLayout) view.findViewById(R.id.bg_list_fl)).setLayoutParams(p);
         c_2.e0(view.findViewById(R.id.bg1_iv), -1, -1, (int)(10.0F*g), (int)(10.0F*g), (int)(298.0F*g), (int)(10.0F*g));
         c_2.e0(view.findViewById(R.id.bg2_iv), -1, -1, (int)(308.0F*g), (int)(10.0F*g), (int)(10.0F*g), (int)(10.0F*g));

         // A two-item row wires both slots. A one-item row, such as the last row of an odd count,
         // wires the left slot and clears the right one, so a reused view keeps no old image or
         // listener there. Any other size leaves both slots as they were.
         if (pair.size() == 2) {
            this.bitmap = BitmapUtils.decodeSampledFile(((BgmItem) pair.get(0)).path, 4);
            ((ImageView) view.findViewById(R.id.bg1_iv)).setImageBitmap(this.bitmap);
            ((ImageView) view.findViewById(R.id.bg1_iv)).setOnClickListener(new BackgroundSelectListener((BgmItem)pair.get(0)));

            this.bitmap = BitmapUtils.decodeSampledFile(((BgmItem) pair.get(1)).path, 4);
            ((ImageView) view.findViewById(R.id.bg2_iv)).setImageBitmap(this.bitmap);
            ((ImageView) view.findViewById(R.id.bg2_iv)).setOnClickListener(new BackgroundSelectListener((BgmItem)pair.get(1)));
         } else if (pair.size() == 1) {
            this.bitmap = BitmapUtils.decodeSampledFile(((BgmItem) pair.get(0)).path, 4);
            ((ImageView) view.findViewById(R.id.bg1_iv)).setImageBitmap(this.bitmap);
            ((ImageView) view.findViewById(R.id.bg1_iv)).setOnClickListener(new BackgroundSelectListener((BgmItem)pair.get(0)));

            ((ImageView) view.findViewById(R.id.bg2_iv)).setImageDrawable(null);
            ((ImageView) view.findViewById(R.id.bg2_iv)).setOnClickListener(null);
         }
      }
      return view;
   }

   /**
    * Each listener holds its own Effect, filled from one BgmItem when the row is bound, so a click
    * only has to decide where that Effect goes.
    */
   private class BackgroundSelectListener implements View.OnClickListener {
      private Effect entry = new Effect(BackgroundPairAdapter.this.mode);

      public BackgroundSelectListener(BgmItem bgm) {
         this.entry.backgroundPath = bgm.path;
         this.entry.imagePath = bgm.path;
         this.entry.soundPath = bgm.soundPath;
         // A new entry always starts at volume 1.
         this.entry.volume = 1;
      }

      public void onClick(View param1View) {
         if (!BackgroundPairAdapter.this.clickLocked) {
            BackgroundPairAdapter.this.activity.dirty = true;
            // The sort entry is saved before the script list is changed.
            BackgroundPairAdapter.this.activity.saveSortEntry(2, 0, BackgroundPairAdapter.this.position);
            if (BackgroundPairAdapter.this.targetIndex == -1) {
               if (BackgroundPairAdapter.this.mode == 2) {
                  ArrayList<Integer> arrayList = new ArrayList<Integer>();
                  // Collects the alignment of every entry of type 2 or 3 in the script list,
                  // duplicates included.
                  for (int j = 0; j < BackgroundPairAdapter.this.activity.scriptAdapter.getCount(); j++) {
                     if (((Effect) BackgroundPairAdapter.this.activity.scriptAdapter.getItem(j)).type == 2 || ((Effect) BackgroundPairAdapter.this.activity.scriptAdapter.getItem(j)).type == 3)
                        arrayList.add(Integer.valueOf(((Effect) BackgroundPairAdapter.this.activity.scriptAdapter.getItem(j)).alignment));
                  }
                  // pick the lowest free number, or the next one after the used ones
                  int k = 0;
                  int m;
                  // For example, with used values {1, 2, 4} the checks at m = 0 and m = 1 find 1
                  // and 2 taken, and m = 2 finds 3 free, so k = 3. With used values {1, 2} the
                  // loop reaches m = 2, finds 3 free, and again gives k = 3.
                  for (m = 0; m <= arrayList.size(); m++) {
                     if (!arrayList.contains(Integer.valueOf(m + 1))) {
                        k = m + 1;
                        break;
                     }
                  }
                  if (k == 0)
                     k = arrayList.size() + 1;
                  this.entry.alignment = k;
               } else if (BackgroundPairAdapter.this.mode == 4) {
                  // Mode 4 copies the alignment from the source entry instead of choosing a free
                  // number.
                  this.entry.alignment = BackgroundPairAdapter.this.sourceEntry.alignment;
               }
               // ArrayAdapter.add refreshes the list itself while notifyOnChange is on, which is
               // its default.
               BackgroundPairAdapter.this.activity.scriptAdapter.add(this.entry);
            } else {
               // The existing entry is edited in place, so its type and any other fields stay as
               // they were, and only the paths change, plus volume and alignment in mode 4.
               Effect entry = (Effect) BackgroundPairAdapter.this.activity.scriptAdapter.getItem(BackgroundPairAdapter.this.targetIndex);
               if (BackgroundPairAdapter.this.mode == 4) {
                  entry.volume = 1;
                  entry.alignment = BackgroundPairAdapter.this.sourceEntry.alignment;
               }
               entry.backgroundPath = this.entry.backgroundPath;
               entry.imagePath = this.entry.imagePath;
               entry.soundPath = this.entry.soundPath;
               // Changing an item's fields does not tell the ListView anything, so it is notified
               // explicitly here.
               BackgroundPairAdapter.this.activity.scriptAdapter.notifyDataSetChanged();
            }
            if (BackgroundPairAdapter.this.mode == 4) {
               // This passes the type of the listener's own Effect, even on the replace path,
               // where that Effect is not inserted.
               BackgroundPairAdapter.this.activity.updateLinkedScripts(this.entry.type);
               BackgroundPairAdapter.this.activity.imageChangeDialog.close();
            }
            BackgroundPairAdapter.this.activity.backgroundImagePopup.dismiss();
            BackgroundPairAdapter.this.activity.bgListPopup.close();
         }
         // The lock is set whether or not this tap was handled.
         BackgroundPairAdapter.this.clickLocked = true;
      }
   }
}
