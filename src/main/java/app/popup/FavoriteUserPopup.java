/*
 * Builds and shows a popup of favourite authors, all within its constructor, on top of the
 * activity's root layout. The reply JSON becomes ListEntry rows, which are handed, together with
 * this popup, to FavoriteUserAdapter. The popup ends through close(), reached from the close
 * button or from a tap on the area around the panel. view and bitmap are fields inherited from
 * BalloonPopup and are assigned here before use.
 */
package app.popup;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.c_2;

import java.util.ArrayList;
import java.util.List;

import app.list.adapter.FavoriteUserAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.DlNovelListActivity;
import jp.co.draredex.novelchan.data.ListEntry;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Popup listing the user's favourite authors, opened from the downloaded-novel list
 * (NovelApi.showMenu). The server's reply holds favorite_users[], each with author_id, name,
 * novel_count, favorite_count and novel_list (the author's public novels). Each author becomes a
 * ListEntry for FavoriteUserAdapter: index = author id, label = name, count = novel count, state =
 * favourite count, list = novels. Without authors one empty entry shows the "none yet" row.
 */
public class FavoriteUserPopup extends BalloonPopup {

    public FavoriteUserPopup(final DlNovelListActivity activity, JSONObject body) {
        super(activity);

        // Inflated without a parent and attached to the activity only at the end, after its
        // children are set up. Being clickable, the overlay consumes touches, so they do not reach
        // the screen underneath.
        view = activity.getLayoutInflater().inflate(R.layout.page_favorite_user_list, null);
        view.setClickable(true);

        showMessage("お気に入りユーザーの一覧です。");

        FrameLayout whatFrame = (FrameLayout) view.findViewById(R.id.what_frame);
        // The frame is clickable too, so a tap on the panel is consumed by the frame and never
        // reaches the outer view's close listener.
        whatFrame.setClickable(true);
        // The frame is sized to the background image's pixel size, so the panel matches the
        // artwork. The bitmap field is reused for the close image further down.
        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "ScriptCreate/Create/bg_sc_create.png");
        whatFrame.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
        whatFrame.setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));

        List<ListEntry> users = new ArrayList<>();
        // body is null when the reply could not be read; a bad entry ends the list there.
        try {
            // A missing key or a wrong type throws JSONException and keeps the entries added so
            // far. E.g. with three users where the second lacks novel_count, only the first is
            // shown.
            JSONArray favorites = body.getJSONArray("favorite_users");
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject user = favorites.getJSONObject(i);
                ListEntry entry = new ListEntry();
                entry.index = user.getInt("author_id");
                entry.label = user.getString("name");
                entry.count = user.getInt("novel_count");
                entry.state = user.getInt("favorite_count");
                entry.list = user.getJSONArray("novel_list");
                users.add(entry);
            }
        } catch (JSONException | NullPointerException e) {
        }
        // This branch also covers a null body and a failure on the very first entry.
        if (users.isEmpty()) {
            users.add(new ListEntry());
        }

        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(new FavoriteUserAdapter(activity, users, this));
        // Each scaled value is truncated to int after scaling; e.g. 25 at a factor of 1.5 gives
        // 37, and 90 gives 135.
        c_2.e0(listView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (25 * ResourceHolder.scaleFactor), (int) (90 * ResourceHolder.scaleFactor),
                (int) (25 * ResourceHolder.scaleFactor), (int) (40 * ResourceHolder.scaleFactor));

        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "ScriptCreate/Create/btn_sc_close.png");
        ImageView backView = (ImageView) view.findViewById(R.id.btn_back);
        backView.setImageBitmap(bitmap);
        c_2.f0(backView, 0, (int) (20 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), 0, 53);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the listener first means a repeated tap on the button cannot call
                // close() again.
                v.setOnClickListener(null);
                close();
            }
        });

        // A tap outside the frame closes the popup as well.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);
                close();
            }
        });

        // The view with id root must exist and be a FrameLayout. If findViewById finds nothing,
        // addView throws.
        FrameLayout contentLayout = activity.findViewById(R.id.root);
        contentLayout.addView(view);

        // Started after attachment: the panel plays the popup animation while the whole overlay
        // fades in.
        whatFrame.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup));
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadein));
    }
}
