/*
 * Binds each NovelInfo into a novel list row: a contest banner fetched with Glide, ad highlighting
 * chosen by adRank, title, author, version, scene count, tags, and download, like and comment
 * counters with icons. The mode given to the constructor only changes the counter texts: 11 shows
 * dlTotal under a monthly download label and 10 shows chapterCount under a monthly like label.
 * Asset images are loaded into the shared bitmap field just before each use. Every returned row is
 * also recorded in viewCache under its position.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.c_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.NovelInfo;
import jp.co.draredex.novelchan.util.BitmapCache;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

import org.json.JSONException;

/**
 * 小説リストアダプター
 */
public class NovelListAdapter3 extends ArrayAdapter<NovelInfo> {
    /**
     * Compared with 10 and 11 in getView; any other value keeps the plain dlCount and rating
     * texts.
     */
    private int mode;
    private TextView tagView;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private LayoutInflater inflater;
    /**
     * Maps a position to the view last returned for it; since convertView is recycled, the same
     * view object can sit under several positions, and nothing here removes entries.
     */
    public Map<Integer, View> viewCache = new HashMap<>();

    private Bitmap bitmap = null;

    /**
     * コンストラクタ
     *
     * @param context
     * @param items   小説リスト
     */
    public NovelListAdapter3(Context context, List<NovelInfo> items, int mode) {
        super(context, 0, items);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_novel_list,
                    null);
        }
        NovelInfo item = getItem(position);

        final Context context = parent.getContext();

        if (item != null) {

            // A contest row shows the ribbon and loads a banner image named after contestId, with
            // "_" and contestResultId appended when present; e.g. contestId "12" and
            // contestResultId "3" give the name 12_3.png.
            if (item.contestId != null) {
                convertView.findViewById(R.id.contest_ribbon_iv).setVisibility(View.VISIBLE);
                String name = item.contestId;
                if (item.contestResultId != null) {
                    name += "_" + item.contestResultId;
                }
                ImageView contestBannir = (ImageView) convertView.findViewById(R.id.contest_ribbon_iv);
                // Glide is asked for an image sized 640 by 88 times scaleFactor, e.g. 960 by 132
                // when scaleFactor is 1.5.
                Glide.with(context)
                        .load(String.format("https://img.reader-app.example/" + "contest/banner/%s.png", name))
                        .apply(new RequestOptions().override((int) (640 * ResourceHolder.scaleFactor), (int) (88 * ResourceHolder.scaleFactor)))
                        .into(contestBannir);
            } else {
                // Hiding the ribbon also clears it from a recycled view that earlier showed a
                // contest row.
                convertView.findViewById(R.id.contest_ribbon_iv).setVisibility(View.GONE);
            }


            // adRank "1" gets the top-rank border and color, any other non-null value except "0"
            // gets the lower-rank style, and null or "0" clears the border and hides the ad icon
            // and ad point text; each branch sets the border and both visibilities so a recycled
            // row does not keep another row's ad styling.
            if (null != item.adRank && item.adRank.equals("1")) {
                //縁の色付けを背景の指定で変える
                bitmap = BitmapUtils.loadBitmap(context, "Common/icon_ad_point.png");
                convertView.findViewById(R.id.border_lt).setBackgroundResource(R.drawable.border_ad_top);
                convertView.findViewById(R.id.ad_icon_lt).setBackgroundResource(R.color.ad_top);
                convertView.findViewById(R.id.ad_icon_iv).setBackground(new BitmapDrawable(context.getResources(), bitmap));
                convertView.findViewById(R.id.ad_icon_lt).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.novel_list_ad_point).setVisibility(View.VISIBLE);


            } else if (null != item.adRank && !item.adRank.equals("0")) {
                bitmap = BitmapUtils.loadBitmap(context, "Common/icon_ad_point.png");
                convertView.findViewById(R.id.border_lt).setBackgroundResource(R.drawable.border_ad_below);
                convertView.findViewById(R.id.ad_icon_lt).setBackgroundResource(R.color.ad_below);
                convertView.findViewById(R.id.ad_icon_iv).setBackground(new BitmapDrawable(context.getResources(), bitmap));
                convertView.findViewById(R.id.ad_icon_lt).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.novel_list_ad_point).setVisibility(View.VISIBLE);

            } else {
                convertView.findViewById(R.id.border_lt).setBackground(null);
                convertView.findViewById(R.id.ad_icon_lt).setVisibility(View.GONE);
                convertView.findViewById(R.id.novel_list_ad_point).setVisibility(View.GONE);
            }

            // The cell background bitmap is loaded again on every bind.
            bitmap = BitmapUtils.loadBitmap(context, "Common/bg_cell_1.png");
            ((LinearLayout) convertView.findViewById(R.id.novel_list_ll)).setBackgroundDrawable(new BitmapDrawable(bitmap));
            ((TextView) convertView.findViewById(R.id.novel_list_title))
                    .setText(item.novelTitle);
            ((TextView) convertView.findViewById(R.id.novel_list_author))
                    .setText("作者名：" + item.authorName);
            ((TextView) convertView.findViewById(R.id.novel_list_version))
                    .setText("バージョン：" + item.version);
            ((TextView) convertView.findViewById(R.id.novel_list_scene_count))
                    .setText("総シーン数：" + item.sceneCount);
            ((TextView) convertView.findViewById(R.id.novel_list_ad_point))
                    .setText("みてね：" + item.adPoint);
            // Shows the ad point text when adPoint is non-null and not "0", even if the adRank
            // branch above hid it; otherwise it keeps the visibility that branch chose.
            if (null != item.adPoint && !item.adPoint.equals("0")) {
                ((TextView) convertView.findViewById(R.id.novel_list_ad_point)).setVisibility(View.VISIBLE);
            }

            // Rebuilds the tag text from its prefix on every bind, so tags from a recycled row are
            // discarded.
            tagView = (TextView) convertView.findViewById(R.id.novel_list_tag_list);
            tagView.setText("タグ：");
            for (int i = 0; i < item.tagList.length(); i++) {
                try {
                    if (i != 0)
                        tagView.append(", ");
                    // The separator is appended before the element is read, so a tag that is not
                    // an object or lacks "name" is skipped but leaves its comma; e.g. A, a bad
                    // entry, then C gives "タグ：A, , C".
                    tagView.append(item.tagList.getJSONObject(i).getString("name"));
                } catch (JSONException e) {
                    continue;
                }
            }
            // Text sizes are in px: 28 for the title and 20 for the other texts, each times
            // scaleFactor.
            TextView tv = (TextView)convertView.findViewById(R.id.novel_list_title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * ResourceHolder.scaleFactor);
            TextView tv2 = (TextView) convertView.findViewById(R.id.novel_list_author);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
            TextView tv3 = (TextView) convertView.findViewById(R.id.novel_list_version);
            tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
            TextView tv4 = (TextView) convertView.findViewById(R.id.novel_list_scene_count);
            tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
            TextView tv5 = (TextView) convertView.findViewById(R.id.novel_list_tag_list);
            tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
            TextView tv6 = (TextView) convertView.findViewById(R.id.novel_list_ad_point);
            tv6.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);

            c_2.h0((ImageView) convertView.findViewById(R.id.dl_count_iv), (int) (10 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor));

            c_2.h0((TextView) convertView.findViewById(R.id.dl_count_tv), (int) (10 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor));

            c_2.h0((ImageView) convertView.findViewById(R.id.rating_iv), (int) (20 * ResourceHolder.scaleFactor), 0);

            c_2.h0((TextView) convertView.findViewById(R.id.rating_tv), (int) (10 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor));

            c_2.h0((ImageView) convertView.findViewById(R.id.comment_count_iv), (int) (20 * ResourceHolder.scaleFactor), 0);

            c_2.h0((TextView) convertView.findViewById(R.id.comment_count_tv), (int) (10 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor));


            // The counter icons come from BitmapCache, not from BitmapUtils.loadBitmap like the
            // images above.
            bitmap = BitmapCache.getBitmap("Common/download_brown.png");
            ((ImageView) convertView.findViewById(R.id.dl_count_iv)).setImageBitmap(bitmap);


            String dlCountStr = "DL：" + item.dlCount;

            // Mode 11 replaces the total download text with dlTotal under a monthly label.
            if(mode == 11)
            {
                dlCountStr = "DL(月間)：" + item.dlTotal;
            }

            ((TextView) convertView.findViewById(R.id.dl_count_tv))
                    .setText(dlCountStr);

            bitmap = BitmapCache.getBitmap("Common/heart_brown.png");

            ((ImageView) convertView.findViewById(R.id.rating_iv)).setImageBitmap(bitmap);

            String ratingStr = "いいね：" + item.rating;

            // Mode 10 replaces the like text with chapterCount under a monthly label.
            if(mode == 10)
            {
                ratingStr = "いいね(月間)：" + item.chapterCount;
            }

            ((TextView) convertView.findViewById(R.id.rating_tv))
                    .setText(ratingStr);

            bitmap = BitmapCache.getBitmap("Common/comment_brown.png");
            ((ImageView) convertView.findViewById(R.id.comment_count_iv)).setImageBitmap(bitmap);
            ((TextView) convertView.findViewById(R.id.comment_count_tv))
                    .setText("コメント：" + item.commentCount);

        }
        // Stored even when the item is null, in which case the view still shows whatever it last
        // displayed.
        viewCache.put(position, convertView);
        return convertView;
    }

}
