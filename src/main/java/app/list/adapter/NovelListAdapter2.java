/*
 * Binds downloaded novels to list rows showing title, author, version, scene count, an optional
 * contest ribbon, a detail button, a delete button and an update badge. The constructor builds a
 * request parameter list from stored preferences and from the hosting DlNovelListActivity, which
 * the context must be. When the detail button is released, the adapter records the tapped novel in
 * selectedNovel and opens it through NovelApi. The delete button hands the row to
 * DeleteClickListener, which also writes selectedNovel. Buttons store their row position as a tag
 * so handlers look up the current item at tap time.
 */
package app.list.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.c_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.novel.api.NovelApi;
import common.util.StringUtils;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.DlNovelListActivity;
import jp.co.draredex.novelchan.data.NovelInfo;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NovelListAdapter2 extends ArrayAdapter<NovelInfo> {

    private LayoutInflater inflater;
    /**
     * Shared scratch bitmap, reassigned by every image load in getView and by the detail button's
     * handler; it holds only the most recent image.
     */
    private Bitmap bitmap = null;
    DlNovelListActivity activity;
    private ArrayList<NameValuePair> requestParams;
    /**
     * The same list passed to the ArrayAdapter superclass, so removals made through the adapter
     * are seen here too.
     */
    private List<NovelInfo> novels;
    /**
     * Novel most recently opened or deleted; it is written by the detail handler and by
     * DeleteClickListener.
     */
    NovelInfo selectedNovel;
    /**
     * Maps a numeric novel ID to the string inserted into the contest banner image path.
     */
    private Map<Integer, String> contestBanners;

    public NovelListAdapter2(Context context, List<NovelInfo> objects, Map<Integer, String> contestBanners) {
        super(context, 0, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The cast throws ClassCastException unless the adapter is created with a
        // DlNovelListActivity, whose udid and signature are read below.
        activity = (DlNovelListActivity)context;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        this.requestParams = new ArrayList<NameValuePair>();
        requestParams.add(new BasicNameValuePair("app_code", "0001"));
        requestParams.add(new BasicNameValuePair("app_ver", "3.1.4.0"));
        // resource_ver falls back to "-1" when nothing is stored.
        requestParams.add(new BasicNameValuePair("resource_ver", settings.getString("resource_ver", "-1")));
        // api_key is added only when a stored value exists, so the list ends up with five or six
        // entries.
        if(settings.getString("api_key", null) != null){
            requestParams.add(new BasicNameValuePair("api_key", settings.getString("api_key", null)));
            settings.getString("api_key", null);
        }
        requestParams.add(new BasicNameValuePair("udid", activity.udid));
        requestParams.add(new BasicNameValuePair("signature", activity.signature));
        novels = objects;
        this.contestBanners = contestBanners;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.listview_dl_novel_list, null);
        }

        final Context context = parent.getContext();

        final NovelInfo item = this.getItem(position);
        if (item != null) {
            // novelId is parsed with Integer.valueOf to match the map's Integer keys; a
            // non-numeric ID throws NumberFormatException.
            if (contestBanners.containsKey(Integer.valueOf(item.novelId))) {
                view.findViewById(R.id.contest_ribbon_iv).setVisibility(View.VISIBLE);
                String login = contestBanners.get(Integer.valueOf(item.novelId));
                ImageView imageView = (ImageView) view.findViewById(R.id.contest_ribbon_iv);

                // Glide requests are scaled to the 640 by 88 design size; with scaleFactor 1.5
                // that is 960 by 132.
                Glide.with(context)
                        .load(String.format("https://img.app.example/" + "contest/banner/%s.png", login))
                        .apply(new RequestOptions().override((int)(640f * ResourceHolder.scaleFactor), (int)(88f * ResourceHolder.scaleFactor))).into(imageView);
            } else {
                // Hiding the ribbon here matters because a recycled row may still show the
                // previous novel's ribbon.
                view.findViewById(R.id.contest_ribbon_iv).setVisibility(View.GONE);
            }

            // The background, detail and delete images are reloaded on every bind, not only at
            // inflation.
            this.bitmap = BitmapUtils.loadBitmap(context, "Common/bg_cell_1.png");
            ((LinearLayout)view.findViewById(R.id.novel_list_ll)).setBackgroundDrawable(new BitmapDrawable(this.bitmap));

            TextView novelTitle = (TextView)view.findViewById(R.id.title_tv);
            // trim() throws if novelTitle is null; the other fields are appended as they are, so a
            // null author prints "null".
            novelTitle.setText(item.novelTitle.trim());

            TextView novelAuthor = (TextView)view.findViewById(R.id.author_tv);
            novelAuthor.setText(new StringBuilder().append("作者名：").append(item.authorName).toString());

            TextView novelVersion = (TextView)view.findViewById(R.id.version_tv);
            novelVersion.setText(new StringBuilder().append("バージョン：").append(item.version).toString());

            TextView novelSceneCount = (TextView)view.findViewById(R.id.scene_count_tv);
            novelSceneCount.setText(new StringBuilder().append("総シーン数：").append(item.sceneCount).toString());

            // タイトル
            TextView title = (TextView)view.findViewById(R.id.title_tv);

            // 作成者
            TextView author = (TextView)StringUtils.findScaledTextView(ResourceHolder.scaleFactor, 28f, title, 0, view, R.id.author_tv);
            // Each findScaledTextView call receives the view returned by the previous call, which
            // chains title, author, version and scene count in that order.
            TextView version = (TextView)StringUtils.findScaledTextView(ResourceHolder.scaleFactor, 20f, author, 0, view, R.id.version_tv);
            TextView scene = (TextView)StringUtils.findScaledTextView(ResourceHolder.scaleFactor, 20f, version, 0, view, R.id.scene_count_tv);
            TextView genre = (TextView)StringUtils.findScaledTextView(ResourceHolder.scaleFactor, 20f, scene, 0, view, R.id.title_tv);
            // Margins are scale-factor multiples truncated to int; with scaleFactor 1.5, 20f gives
            // 30 and 10f gives 15.
            c_2.j0(genre, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int)(20f * ResourceHolder.scaleFactor), (int)(0f * ResourceHolder.scaleFactor), (int)(20f * ResourceHolder.scaleFactor), (int)(10f * ResourceHolder.scaleFactor));

            TextView authorTv = (TextView)view.findViewById(R.id.author_tv);
            c_2.j0(authorTv, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int)(20f * ResourceHolder.scaleFactor), (int)(0f * ResourceHolder.scaleFactor), (int)(0f * ResourceHolder.scaleFactor), (int)(0f * ResourceHolder.scaleFactor));

            TextView versionTv = (TextView)view.findViewById(R.id.version_tv);
            c_2.j0(versionTv, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int)(20f * ResourceHolder.scaleFactor), (int)(0f * ResourceHolder.scaleFactor), (int)(0f * ResourceHolder.scaleFactor), (int)(0f * ResourceHolder.scaleFactor));

            TextView sceneCountTv = (TextView)view.findViewById(R.id.scene_count_tv);
            c_2.j0(sceneCountTv, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int)(20f * ResourceHolder.scaleFactor), (int)(0f * ResourceHolder.scaleFactor), (int)(0f * ResourceHolder.scaleFactor), (int)(10f * ResourceHolder.scaleFactor));

            this.bitmap = BitmapUtils.loadBitmap(context, "DlNovelList/btn_detail.png");

            final ImageView detailView = (ImageView)view.findViewById(R.id.detail_iv);
            c_2.j0(detailView, ListView.LayoutParams.WRAP_CONTENT, ListView.LayoutParams.WRAP_CONTENT, (int)(120f * ResourceHolder.scaleFactor), (int)(0f * ResourceHolder.scaleFactor), (int)(0f * ResourceHolder.scaleFactor), (int)(10f * ResourceHolder.scaleFactor));
            detailView.setImageBitmap(this.bitmap);
            // The tag records this row's position, so the touch handler reads the current item
            // even after the view is recycled for another row.
            detailView.setTag(new Integer(position));
            final View itemView = view;
            detailView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Returning true on ACTION_DOWN is required for this listener to
                            // receive the following ACTION_UP.
                            return true;
                        // On release, the row click is forwarded to the parent, which must be a
                        // ListView. Then the button image is reset and the tagged novel is opened
                        // with argument 0.
                        case MotionEvent.ACTION_UP:
                            ((ListView)parent).performItemClick(itemView, position, v.getId());

                            bitmap = BitmapUtils.loadBitmap(context, "DlNovelList/btn_detail.png");
                            detailView.setImageBitmap(bitmap);

                            // Looked up from the tag rather than the captured position; both hold
                            // the row index set at this bind.
                            selectedNovel = getItem((Integer)detailView.getTag());
                            String log = activity.getClass().toString();

                            NovelApi api = new NovelApi(activity);
                            api.openNovel(selectedNovel, 0);
                            return false;
                        default:
                            break;
                    }
                    return false;
                }
            });

            this.bitmap = BitmapUtils.loadBitmap(context, "NovelList/btn_delete.png");
            ImageView deleteView = (ImageView)view.findViewById(R.id.delete_iv);
            c_2.j0(deleteView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int)(36f * ResourceHolder.scaleFactor), (int)(0f * ResourceHolder.scaleFactor), (int)(0f * ResourceHolder.scaleFactor), (int)(10f * ResourceHolder.scaleFactor));
            deleteView.setImageBitmap(this.bitmap);
            // DeleteClickListener reads this tag when deletion is confirmed to find the row to
            // remove.
            deleteView.setTag(new Integer(position));
            deleteView.setOnClickListener(new DeleteClickListener(this, deleteView, context));

            // sortOrder 1 shows the update badge; any other value clears its image so a recycled
            // row loses a stale badge.
            if (this.novels.get(position).sortOrder == 1) {
                this.bitmap = BitmapUtils.loadBitmap(context, "DlNovelList/icon_update.png");
                ImageView updateView = (ImageView)view.findViewById(R.id.update_iv);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ListView.LayoutParams.WRAP_CONTENT, ListView.LayoutParams.WRAP_CONTENT);
                // The left margin is viewHeight minus the icon width minus 30 scaled units,
                // truncated; for example, viewHeight 1080, icon width 60 and scaleFactor 1.5 give
                // 1080 - 60 - 45 = 975.
                int margin = (int)(ResourceHolder.viewHeight - BitmapUtils.getBitmapWidth(context, "DlNovelList/icon_update.png") - (30f * ResourceHolder.scaleFactor));
                params.setMargins(margin, 0, 0, 0);
                params.gravity = Gravity.CENTER_VERTICAL;
                updateView.setLayoutParams(params);
                updateView.setImageBitmap(this.bitmap);
                updateView.setTag(new Integer(position));
            } else {
                ImageView updateView = (ImageView)view.findViewById(R.id.update_iv);
                updateView.setImageBitmap(null);
                // The tag is still set so every row carries its current position.
                updateView.setTag(new Integer(position));
            }
        }

        return view;
    }
}
