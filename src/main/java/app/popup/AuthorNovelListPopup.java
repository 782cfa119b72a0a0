/*
 * Shows an author's public novels as a list overlay on the home screen, on top of another popup p.
 * Each JSON object in novelData becomes a NovelInfo for AuthorNovelAdapter. Choosing a row asks
 * the activity's presenter to open that novel, then closes both this popup and p. The close button
 * closes only this popup, while tapping the dim area outside the frame dismisses p and closes this
 * one. Everything is built in the constructor, which ends by adding the view to the root frame and
 * starting the animations.
 */
package app.popup;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.c_2;

import java.util.ArrayList;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.data.NovelInfo;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.list.adapter.AuthorNovelAdapter;

public class AuthorNovelListPopup extends BalloonPopup {
    /**
     * Alias of this, used by the item-click handler; AuthorNovelListPopup.this would reach the
     * same object.
     */
    private AuthorNovelListPopup self = this;

    public AuthorNovelListPopup(final NovelHomeActivity activity, final JSONArray novelData, final Bitmap backIcon, String message, final String authorName, final BalloonPopup p) {
        super(activity);

        view = activity.getLayoutInflater().inflate(R.layout.page_author_novel_list, null);
        view.setClickable(true);

        showMessage(message);
        ((ImageView) view.findViewById(R.id.novelchan1_iv)).setImageBitmap(backIcon);

        ((FrameLayout)view.findViewById(R.id.what_frame)).setClickable(true);

        c_2.e0(((LinearLayout)view.findViewById(R.id.author_novel_list_ll)),
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                (int)(30 * ResourceHolder.scaleFactor),
                (int)(60 * ResourceHolder.scaleFactor),
                (int)(30 * ResourceHolder.scaleFactor),
                (int)(0 * ResourceHolder.scaleFactor)
        );

        // The frame takes the background bitmap's own pixel size, so the popup is exactly as large
        // as that image asset.
        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "ScriptCreate/Create/bg_sc_create.png");

        ((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
        ((FrameLayout)view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));

        // The bitmap field now holds the close icon; the background image stays referenced only
        // through its BitmapDrawable.
        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "ScriptCreate/Create/btn_sc_close.png");
        ImageView backView = view.findViewById(R.id.btn_back);
        backView.setImageBitmap(bitmap);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is cleared first so a second tap during the close animation does
                // nothing.
                v.setOnClickListener(null);
                AuthorNovelListPopup.this.close();
            }
        });

        c_2.h0((TextView)view.findViewById(R.id.author_public_novel), 0, (int)(10 * ResourceHolder.scaleFactor));
        ((TextView)view.findViewById(R.id.author_public_novel)).setText(authorName + "さんの公開ノベルリスト");

        ArrayList<NovelInfo> list = new ArrayList<>();

        // An entry whose read throws JSONException is skipped, so the list can be shorter than
        // novelData; an empty array yields an empty list.
        for (int i = 0; i < novelData.length(); i++) {
            try {
                JSONObject item = novelData.getJSONObject(i);
                NovelInfo novel = new NovelInfo(item.toString());
                list.add(novel);
            }
            catch (JSONException e) {
            }
        }

        AuthorNovelAdapter adapter = new AuthorNovelAdapter(activity.getApplicationContext(), list);
        ((ListView)view.findViewById(R.id.author_novel_list)).setAdapter(adapter);

        ((ListView)view.findViewById(R.id.author_novel_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View listViewItem, int position, long id) {
                // The item is read back from the ListView's adapter by position, which follows the
                // order of the list built above.
                ListView lv = (ListView) AuthorNovelListPopup.this.view.findViewById(R.id.author_novel_list);
                NovelInfo item = (NovelInfo) lv.getItemAtPosition(position);
                // The novel is opened before either popup closes.
                activity.presenter.openNovel(item, 1);

                // Both this popup and its parent p are closed, so neither remains on screen over
                // the opened novel.
                self.close();
                p.close();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setOnClickListener(null);
                // The outside tap calls p.dismiss() on the parent, whereas the item click calls
                // p.close().
                p.dismiss();
                AuthorNovelListPopup.this.close();
            }
        });

        FrameLayout contentLayout = activity.findViewById(R.id.root);
        contentLayout.addView(view);

        FrameLayout what_frame = (FrameLayout) view.findViewById(R.id.what_frame);
        what_frame.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup));

        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadein));
    }
}
