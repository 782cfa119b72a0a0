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

/**
 * Rows show a section's image beside its "subtitle (level)" label.
 */
public class BackgroundListAdapter extends ArrayAdapter<Section> {
   private Bitmap bitmap = null;
   private LayoutInflater inflater;

   public BackgroundListAdapter(Context context) {
      super(context, 0);
      this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
      View localView;
      if (paramView == null) {
         localView = this.inflater.inflate(R.layout.listview_script_show_bg_1, null);
      } else {
         localView = paramView;
      }
      Context localContext = paramViewGroup.getContext();
      Section localSection = (Section)getItem(paramInt);
      float g = ResourceHolder.scaleFactor;
      if (localSection != null) {
         // The int casts truncate: at scaleFactor 0.75 the row is 447 by 150.
         FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int)(596.0F * g), (int)(200.0F * g));
         ((FrameLayout)localView.findViewById(R.id.list_element_ll)).setLayoutParams(p);
         c_2.e0(localView.findViewById(R.id.bg_iv), -1, -1, (int)(10.0F*g), (int)(10.0F*g), (int)(298.0F*g), (int)(10.0F*g));
         c_2.e0(localView.findViewById(R.id.bg_tv), -1, -1, (int)(308.0F*g), (int)(10.0F*g), (int)(10.0F*g), (int)(10.0F*g));

         // The field holds only the most recently decoded bitmap, while each ImageView keeps its
         // own. A null item leaves the recycled row unchanged.
         this.bitmap = BitmapUtils.decodeSampledFile(localSection.note, 4);
         ((ImageView)localView.findViewById(R.id.bg_iv)).setImageBitmap(this.bitmap);
         ((ImageView)localView.findViewById(R.id.bg_iv)).setScaleType(ImageView.ScaleType.FIT_XY);
         ((TextView)localView.findViewById(R.id.bg_tv)).setText(localSection.subtitle + " (" + localSection.level + ")");
      }
      return localView;
   }
}
