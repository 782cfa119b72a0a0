/*
 * Builds and shows an overlay popup for editing the comment of the novel open in the scene list.
 * It inflates the layout, sizes the frame and text field from ResourceHolder.scaleFactor, fills in
 * the saved comment from NovelDao, and adds the view to the activity's root frame with pop-up and
 * fade-in animations. The menu icon opens a two-choice dialog whose clicks go to
 * AuthorCommentMenuListener, which reads this object's fields to upload or cancel. Tapping outside
 * the frame closes the popup without saving. All of this runs in the constructor, so the popup is
 * live as soon as it is created.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.c_2;

import java.util.List;
import java.util.Map;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.SceneListActivity;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

import app.novel.db.NovelDao;

public class AuthorCommentPopup extends BalloonPopup {
    /**
     * These fields are package-visible so AuthorCommentMenuListener can read them; novelData stays
     * unset until that listener fills it with an export.
     */
    SceneListActivity activity;
    EditText commentEdit;
    List<Integer> tagIds;
    Map novelData;

    public AuthorCommentPopup(SceneListActivity sceneListActivity, List<Integer> tagIds, int startIndex, int saveMode) {
        super(sceneListActivity);

        this.activity = sceneListActivity;
        this.tagIds = tagIds;

        view = activity.getLayoutInflater().inflate(R.layout.page_author_comment, null);
        view.setClickable(true);

        showMessage("作品コメントを入力してください。");

        ((FrameLayout)view.findViewById(R.id.what_frame)).setClickable(true);
        ((FrameLayout)view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams((int) (600 * ResourceHolder.scaleFactor), ResourceHolder.viewHeight));

        c_2.c0((LinearLayout)view.findViewById(R.id.author_comment_ll), 0, (int)(270 * ResourceHolder.scaleFactor));

        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "ScriptCreate/Create/btn_sc_text_menu.png");

        ((ImageView)view.findViewById(R.id.menu_iv)).setImageBitmap(bitmap);
        ((ImageView)view.findViewById(R.id.menu_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Order matters: AuthorCommentMenuListener treats index 0 as save and any other
                // index as cancel.
                String[] items = {"編集完了", "キャンセル"};
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("メニュー").setItems(items, new AuthorCommentMenuListener(AuthorCommentPopup.this, startIndex, saveMode)).show();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // The listener is cleared before closing so a repeated tap on the dim area does
                // not call close a second time.
                view.setOnClickListener(null);
                close();
            }
        });

        FrameLayout contentLayout = activity.findViewById(R.id.root);
        contentLayout.addView(view);

        FrameLayout what_frame = (FrameLayout) view.findViewById(R.id.what_frame);
        what_frame.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup));

        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadein));

        commentEdit = view.findViewById(R.id.edit_text);
        commentEdit.setWidth((int) (600 * ResourceHolder.scaleFactor));
        commentEdit.setHeight((int) (220 * ResourceHolder.scaleFactor));
        commentEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(22 * ResourceHolder.scaleFactor));

        NovelDao novelDao = new NovelDao(sceneListActivity);
        // Prefills the field with the stored comment for the current userNovelId, so editing
        // starts from the saved text.
        commentEdit.setText(novelDao.getAuthorComment(sceneListActivity.editingNovel.userNovelId));

        commentEdit.setBackgroundColor(Color.WHITE);

        // The field must hold focus before showSoftInput, which acts only on the focused view;
        // SHOW_IMPLICIT is a request that the system may decline.
        commentEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
    }
}
