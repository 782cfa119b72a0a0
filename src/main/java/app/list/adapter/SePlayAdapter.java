/*
 * Lists sound effects with a play/stop button on each row, and all rows share one player reached
 * through the SeListPopup given at construction. playingIndex holds the number parsed from the
 * playing item's code, and playingView holds the button pressed last. Starting a sound from
 * another row therefore first releases the old sound and resets that row's button image. Reaching
 * the end of playback, or tapping the same button again, releases the player and sets the index
 * back to 0.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.c_2;

import app.popup.SeListPopup;

import java.util.List;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class SePlayAdapter extends ArrayAdapter<BgmItem> {
   private ScriptListActivity activity;

   private LayoutInflater inflater;
   public SeListPopup soundPlayer;
   /**
    * Zero stands for no sound playing.
    */
   int playingIndex = 0;
   /**
    * This field is overwritten on each bind, so click listeners use the copy taken when their row
    * was bound.
    */
   int itemNumber;
   ImageView playingView = null;

   public SePlayAdapter(Context context, List<BgmItem> items, SeListPopup popup) {
      // The given list becomes the adapter's backing list.
      super(context, 0, items);
      // The context must be a ScriptListActivity, otherwise this cast throws ClassCastException.
      this.activity = (ScriptListActivity)context;
      this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.soundPlayer = popup;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (convertView == null)
         view = this.inflater.inflate(R.layout.listview_script_play_se_2, null);
      Context context = parent.getContext();
      final BgmItem item = (BgmItem)getItem(position);
      final float g = ResourceHolder.scaleFactor;

      if (item != null) {
         // the number after the underscore identifies the sound effect
         this.itemNumber = Integer.parseInt(item.code.split("_")[1]);

         FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int) (596.0f * g), (int) (150.0f * g));
         ((FrameLayout) view.findViewById(R.id.se_list_fl)).setLayoutParams(p);

         c_2.e0(view.findViewById(R.id.left_fl), -1, -2, (int)(20.0f * g),(int)(15.0f * g), (int)(212.0f * g), (int)(15.0f * g));
         c_2.e0(view.findViewById(R.id.right_fl), -1, -2, (int)(404.0f * g),(int)(15.0f * g), (int)(15.0f * g), (int)(15.0f * g));

         ((TextView)view.findViewById(R.id.title_tv)).setText(item.title);

         // Both button images are loaded on every bind and captured by this row's listener.
         final Bitmap bitmap = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/btn_sc_play.png");
         final Bitmap stopBitmap = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/btn_sc_stop.png");

         ((ImageView)view.findViewById(R.id.play_iv)).setImageBitmap(bitmap);
         ((ImageView)view.findViewById(R.id.play_iv)).setTag(new Integer(position));

         // The number is copied into a final local because the field changes with every row bound,
         // and the listener must keep this row's number.
         final int rowNumber = this.itemNumber;
         final ImageView playButton = (ImageView)view.findViewById(R.id.play_iv);
         playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               if (playingIndex != rowNumber) {
                  // A sound from another row is playing, so it is stopped first and that row's
                  // button goes back to the play image.
                  if (playingIndex != 0) {
                     SePlayAdapter.this.soundPlayer.soundPlayer.release();

                     SePlayAdapter.this.playingView.setImageBitmap(bitmap);
                  }
                  playingIndex = rowNumber;

                  SePlayAdapter.this.soundPlayer.soundPlayer.playSingle(item.path);
                  playButton.setImageBitmap(stopBitmap);
                  // The completion listener is attached after playSingle, to the player it leaves
                  // in the player field.
                  SePlayAdapter.this.soundPlayer.soundPlayer.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                     public void onCompletion(MediaPlayer mp) {
                        SePlayAdapter.this.soundPlayer.soundPlayer.release();
                        playButton.setImageBitmap(bitmap);
                        playingIndex = 0;
                     }
                  });
               } else {
                  // Tapping the row that is already playing acts as stop.
                  SePlayAdapter.this.soundPlayer.soundPlayer.release();
                  playButton.setImageBitmap(bitmap);
                  playingIndex = 0;
               }
               // The button is remembered even after a stop, so a later start from another row can
               // reset this button's image.
               playingView = playButton;
            }
         });
      }
      return view;
   }
}
