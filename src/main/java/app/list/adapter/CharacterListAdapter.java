/*
 * Lists characters as rows, each showing a portrait decoded from the section's note path, with a
 * bundled placeholder used when decoding gives null. The subtitle is shown as the name. Unless the
 * Volume's kind is 22, an author line built from the section's title is added. Recycled views are
 * reused, and every size is scaled by ResourceHolder's factor.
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
import android.widget.TextView;

import androidx.core.app.c_2;

import common.util.StringUtils;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.data.Volume;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class CharacterListAdapter extends ArrayAdapter<Section> {
   private Bitmap bitmap = null;
   private LayoutInflater inflater;
   /**
    * Only its kind is read, to decide whether the author line is filled.
    */
   private Volume charInfo;

   public CharacterListAdapter(Context context, Volume charInfo) {
      super(context, 0);
      this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.charInfo = charInfo;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      View view;
      if (convertView == null) {
         view = this.inflater.inflate(R.layout.listview_script_show_char_1, null);
      } else {
         view = convertView;
      }
      Context context = parent.getContext();
      Section section = (Section)getItem(position);
      float g = ResourceHolder.scaleFactor;
      if (section != null) {
         FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int) (596.0f * g), (int) (200.0f * g));
         ((FrameLayout) view.findViewById(R.id.list_element_ll)).setLayoutParams(p);
         c_2.e0(view.findViewById(R.id.char_iv), -2, -2, (int)(10.0F * g), (int)(10.0F * g), (int)(428.0F * g), (int)(10.0F * g));
         c_2.e0(view.findViewById(R.id.char_right_ll), -2, -2, (int)(178.0F * g), (int)(10.0F * g), (int)(10.0F * g), (int)(10.0F * g));

         this.bitmap = BitmapUtils.decodeSampledFile(section.note, 2);
         // When the note's file yields no bitmap, a placeholder asset is loaded instead, so the
         // row still gets an image.
         if (this.bitmap == null) {
            this.bitmap = BitmapUtils.loadSampledBitmap(getContext(), "Common/c_no_image.png", 2);
         }

         ((ImageView)view.findViewById(R.id.char_iv)).setImageBitmap(this.bitmap);
         ((TextView)view.findViewById(R.id.char_tv)).setText(section.subtitle);
         // When kind is 22 the author text is left alone, so a reused row keeps whatever author
         // text it had before, or the layout's default.
         if (this.charInfo.kind != 22) {
            ((TextView)view.findViewById(R.id.author_tv)).setText(StringUtils.newBuilder("\u4f5c\u8005\uff1a").append(section.title).toString());
            ((TextView)view.findViewById(R.id.author_tv)).setTextSize(0, g * 18.0f);
         }
      }
      return view;
   }
}
