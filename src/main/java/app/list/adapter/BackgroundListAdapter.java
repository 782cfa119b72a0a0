/*
 * Shows one row per Section, each row pairing an image decoded from the file path in the section's
 * note with a caption made from its subtitle and level. A row view that Android passes back is
 * reused instead of being inflated again. Every size is given in design units and multiplied by
 * the shared scale factor, so the 596 by 200 row grows or shrinks with the screen.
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

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class BackgroundListAdapter extends ArrayAdapter<Section> {
   private Bitmap bitmap = null;
   private LayoutInflater inflater;

   public BackgroundListAdapter(Context context) {
      super(context, 0);
      this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      View view;
      if (convertView == null) {
         // Inflating with a null parent drops the layout root's own layout params, which is why
         // the row container's params are set explicitly below.
         view = this.inflater.inflate(R.layout.listview_script_show_bg_1, null);
      } else {
         view = convertView;
      }
      Context context = parent.getContext();
      Section section = (Section)getItem(position);
      // Every design size is multiplied by this factor and then truncated to int; with a factor of
      // 1.5 the row becomes 894 by 300 pixels.
      float g = ResourceHolder.scaleFactor;
      if (section != null) {
         FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int)(596.0F * g), (int)(200.0F * g));
         ((FrameLayout)view.findViewById(R.id.list_element_ll)).setLayoutParams(p);
         c_2.e0(view.findViewById(R.id.bg_iv), -1, -1, (int)(10.0F*g), (int)(10.0F*g), (int)(298.0F*g), (int)(10.0F*g));
         c_2.e0(view.findViewById(R.id.bg_tv), -1, -1, (int)(308.0F*g), (int)(10.0F*g), (int)(10.0F*g), (int)(10.0F*g));

         // The decoded image is also stored in the bitmap field, which each bound row overwrites.
         this.bitmap = BitmapUtils.decodeSampledFile(section.note, 4);
         ((ImageView)view.findViewById(R.id.bg_iv)).setImageBitmap(this.bitmap);
         ((ImageView)view.findViewById(R.id.bg_iv)).setScaleType(ImageView.ScaleType.FIT_XY);
         ((TextView)view.findViewById(R.id.bg_tv)).setText(section.subtitle + " (" + section.level + ")");
      }
      return view;
   }
}
