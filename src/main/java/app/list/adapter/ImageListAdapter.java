/*
 * Lists Effect items as rows, each with a downsampled image read from the item's backgroundPath
 * and a label built from its alignment. getView reuses a recycled row when one is given and
 * otherwise inflates the row layout. It then sizes the row, places the image and label using
 * scaled pixel values, and fills them.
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
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class ImageListAdapter extends ArrayAdapter<Effect> {
    private LayoutInflater inflater;
    /**
     * Holds only the bitmap decoded for the row bound last, because every getView call overwrites
     * it.
     */
    private Bitmap thumbnail = null;

    /**
     * Constructor.
     *
     * @param context
     */
    public ImageListAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own row layout, and no item list is
        // given, so the adapter starts empty.
        super(context, 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.listview_script_change_image, null);
        }

        Context context = parent.getContext();
        Effect item = getItem(position);
        // A null item leaves the view as it was inflated or recycled, so a recycled view keeps the
        // image and text of the row it showed before.
        if (item != null) {
            // The row is 596 by 150 design pixels, each multiplied by ResourceHolder.scaleFactor
            // and truncated.
            android.widget.FrameLayout.LayoutParams flp = new android.widget.FrameLayout.LayoutParams((int)(596*ResourceHolder.scaleFactor),(int)(150*ResourceHolder.scaleFactor));
            FrameLayout ll=(FrameLayout)view.findViewById(R.id.list_element_ll);
            ll.setLayoutParams(flp);

            c_2.e0(view.findViewById(R.id.image_iv), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (int)(10*ResourceHolder.scaleFactor), (int)(10*ResourceHolder.scaleFactor), (int)(398*ResourceHolder.scaleFactor), (int)(10*ResourceHolder.scaleFactor));
            c_2.e0(view.findViewById(R.id.image_tv), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (int)(218*ResourceHolder.scaleFactor), (int)(10*ResourceHolder.scaleFactor), (int)(10*ResourceHolder.scaleFactor), (int)(10*ResourceHolder.scaleFactor));

            // decodeSampledFile is called each time a row is bound, including when a recycled view
            // is bound again.
            thumbnail = BitmapUtils.decodeSampledFile(item.backgroundPath, 2);
            ((ImageView) view.findViewById(R.id.image_iv)).setImageBitmap(thumbnail);
            ((TextView) view.findViewById(R.id.image_tv)).setText("画像"+String.valueOf(item.alignment));

        }
        return view;
    }
}
