/*
 * Lets the user pick downloaded novels to delete from the download-list screen. DeleteNovelAdapter
 * shows the given novels and collects the chosen ids in selectedIds. The confirm button then, for
 * each chosen id, finds the matching entry in the activity's novels list, removes it, and deletes
 * the stored novel through DownloadStore and its materials through the Room dlNovelMaterialDao. It
 * then refreshes the activity's adapter once. Tapping outside the frame closes the popup without
 * deleting anything.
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

import java.util.List;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.DlNovelListActivity;
import jp.co.draredex.novelchan.data.NovelInfo;
import jp.co.draredex.novelchan.room.database.AppDatabase;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

import app.list.adapter.DeleteNovelAdapter;
import app.novel.db.DownloadStore;

public class DeleteNovelPopup extends BalloonPopup{
    /**
     * Passed to the adapter for display; the deletions below search activity.novels instead.
     */
    private List<NovelInfo> novels;

    public DeleteNovelPopup(final DlNovelListActivity activity, List<NovelInfo> novels) {
        super(activity);

        this.novels = novels;

        view = activity.getLayoutInflater().inflate(R.layout.page_select_tag, null);
        view.setClickable(true);

        showMessage("削除するノベルを選択してください。");

        ((FrameLayout)view.findViewById(R.id.what_frame)).setClickable(true);
        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "ScriptCreate/Create/bg_sc_create.png");

        // The popup size comes from the background image and is reused to place the confirm
        // button.
        final int popupWidth = bitmap.getWidth();
        final int popupHeight = bitmap.getHeight();

        ((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
        ((FrameLayout)view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(popupWidth, popupHeight));

        final DeleteNovelAdapter adapter = new DeleteNovelAdapter(activity, this.novels);
        ((ListView)view.findViewById(R.id.list_view)).setAdapter(adapter);

        c_2.e0(((ListView)view.findViewById(R.id.list_view)), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int)(25 * ResourceHolder.scaleFactor), (int)(140 * ResourceHolder.scaleFactor), (int)(25 * ResourceHolder.scaleFactor), (int)(100 * ResourceHolder.scaleFactor));
        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "Common/btn_kettei.png");
        ((ImageView)view.findViewById(R.id.publish_iv)).setImageBitmap(bitmap);
        // The two values are (popupWidth - buttonWidth) / 2 and popupHeight - buttonHeight - 20; a
        // 600x800 frame with a 200x80 button gives 200 and 700.
        c_2.c0(((ImageView)view.findViewById(R.id.publish_iv)), (popupWidth - bitmap.getWidth()) / 2, popupHeight - bitmap.getHeight() - 20);
        ((ImageView)view.findViewById(R.id.publish_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // With nothing selected, the code still falls through to the refresh and the
                // close.
                if (adapter.selectedIds.size() > 0) {
                    // 削除
                    for (int i = 0; i < adapter.selectedIds.size(); i++) {
                        for (int j = 0; j < activity.novels.size(); j++) {
                            // Ids in activity.novels are strings, so each is parsed for the
                            // comparison; a non-numeric novelId throws NumberFormatException here.
                            int novelId = Integer.parseInt(activity.novels.get(j).novelId);
                            if (novelId == adapter.selectedIds.get(i)) {
                                // Removing at j and breaking right away keeps the index valid.
                                // Only the first entry with a given id is removed. The store and
                                // database deletes run only when a matching entry is found.
                                activity.novels.remove(j);

                                DownloadStore store = new DownloadStore(activity);
                                store.deleteNovel(adapter.selectedIds.get(i));
                                AppDatabase.getInstance(activity).dlNovelMaterialDao().deleteByNovelId(adapter.selectedIds.get(i));
                                break;
                            }
                        }
                    }
                }

                // A single refresh after all removals updates the list shown by the activity.
                activity.novelAdapter.notifyDataSetChanged();
                close();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                view.setOnClickListener(null);
                close();
            }
        });

        FrameLayout contentLayout = activity.findViewById(R.id.root);
        contentLayout.addView(view);

        FrameLayout what_frame = (FrameLayout) view.findViewById(R.id.what_frame);
        what_frame.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup));

        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadein));
    }

}
