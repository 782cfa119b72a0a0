/*
 * Renders each favorite-user ListEntry as a row with the user's label, novel count, favorite count
 * and two image buttons; an entry with a negative index shows a fixed message instead. The
 * unfavorite button passes this adapter, the context and the row position to
 * UnfavoriteClickListener, whose confirmation callback removes the entry and adds a new ListEntry
 * when the list becomes empty. The author-list button opens AuthorNovelListPopup with the entry's
 * list and label, plus the image currently shown in the host popup's view.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.c_2;

import java.util.List;

import app.popup.AuthorNovelListPopup;
import app.popup.BalloonPopup;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.data.ListEntry;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * お気に入りユーザーリストアダプター
 */
@SuppressWarnings("WeakerAccess")
public class FavoriteUserAdapter extends ArrayAdapter<ListEntry> {
    private LayoutInflater inflater;
    private Bitmap bitmap = null;
    /**
     * Holds this adapter so that UnfavoriteCallback, reaching it through the listener's adapter
     * field, can call remove, add and notifyDataSetChanged.
     */
    FavoriteUserAdapter self;
    /**
     * Popup whose view supplies the image handed to AuthorNovelListPopup; it is also passed on to
     * that popup.
     */
    public BalloonPopup host;

    /**
     * コンストラクタ
     *
     * @param context
     * @param items   お気に入りユーザー一覧
     */
    public FavoriteUserAdapter(Context context, List<ListEntry> items, BalloonPopup host) {
        super(context, 0, items);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        self = this;
        this.host = host;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; a new row is inflated without a parent view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_favorite_user_list,
                    null);
        }
        ListEntry item = getItem(position);

        final Context context = parent.getContext();

        if (item != null) {
            // A negative index marks the placeholder entry, and only the name text is replaced for
            // it; the count texts and buttons are not touched on this path.
            if(getItem(position).index < 0){
                TextView tv = (TextView)convertView.findViewById(R.id.author_name);
                tv.setText("お気に入りユーザーはまだいません。");

            }else {

                TextView tv = (TextView) convertView.findViewById(R.id.author_name);
                tv.setText(getItem(position).label);
                c_2.h0(tv, 0, (int) (ResourceHolder.scaleFactor * 20));
                TextView tv2 = (TextView) convertView.findViewById(R.id.novel_count);
                // The entry's count field is shown as the novel count and its state field as the
                // favorite count.
                tv2.setText("ノベル数：" + getItem(position).count);
                c_2.j0(tv2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, (int) (ResourceHolder.scaleFactor * 10), 0, 0);
                TextView tv3 = (TextView)convertView.findViewById(R.id.favorite_count);
                tv3.setText("お気に入り：" + getItem(position).state);
                c_2.j0(tv3, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (int) (100 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor), 0, 0);
                // Both button images are loaded again on every bind into the shared bitmap field,
                // which the second load and the click handler overwrite.
                bitmap = BitmapUtils.loadBitmap(context, "DlNovelList/btn_friend_release.png");
                ((ImageView) convertView.findViewById(R.id.btn_un_favorite)).setImageBitmap(bitmap);
                c_2.j0((ImageView) convertView.findViewById(R.id.btn_un_favorite), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor), 0, (int) (10 * ResourceHolder.scaleFactor));
                bitmap = BitmapUtils.loadBitmap(context, "DlNovelList/btn_user_novel_list.png");
                ((ImageView) convertView.findViewById(R.id.btn_authot_novel_list)).setImageBitmap(bitmap);
                c_2.j0((ImageView) convertView.findViewById(R.id.btn_authot_novel_list), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (int) (100 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor), 0, (int) (10 * ResourceHolder.scaleFactor));
                ((ImageView) convertView.findViewById(R.id.btn_un_favorite)).setOnClickListener(new UnfavoriteClickListener(this, context,position));
                ((ImageView) convertView.findViewById(R.id.btn_authot_novel_list)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Takes the bitmap currently displayed in the host view's novelchan1_iv;
                        // the cast throws if that drawable is not a BitmapDrawable.
                        bitmap = ((BitmapDrawable) ((ImageView) host.view.findViewById(R.id.novelchan1_iv)).getDrawable()).getBitmap();
                        // The popup gets the entry's list and label for the row position captured
                        // at bind time; the reference to it is not kept.
                        AuthorNovelListPopup authorNovelListPopup = new AuthorNovelListPopup((NovelHomeActivity) context, getItem(position).list, bitmap, "お気に入りユーザーです。", getItem(position).label, host);

                    }
                });

            }
        }
                // Text sizes are applied outside the item check, so every row, placeholder
                // included, gets them: 28 px for the name and 20 px for the counts, times
                // scaleFactor, e.g. 42 px and 30 px when scaleFactor is 1.5.
                TextView tv4 = (TextView)convertView.findViewById(R.id.author_name);
                tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * ResourceHolder.scaleFactor);
                TextView tv5 = (TextView) convertView.findViewById(R.id.novel_count);
                tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                TextView tv6 = (TextView) convertView.findViewById(R.id.favorite_count);
                tv6.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);


        return convertView;
    }
}
