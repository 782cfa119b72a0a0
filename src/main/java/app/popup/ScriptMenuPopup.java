/*
 * Builds and shows a one-button menu over the scene editor, all within its constructor. The plate
 * gets its background image and placement, and the save image gets its click handler. The whole
 * view is then attached to the activity's root and animated. Saving closes the menu first and then
 * asks the activity to save.
 */
package app.popup;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * Menu of the scene editor (btn_menu). Its one entry saves the scene and stays on the screen.
 * Built like ScenePopupMenu: the view is added to the activity's root and a tap outside the plate
 * closes it.
 */
public class ScriptMenuPopup extends BalloonPopup {

    /**
     * Kept so the save handler can reach the editor after construction.
     */
    ScriptListActivity activity;

    public ScriptMenuPopup(final ScriptListActivity activity) {
        super(activity);
        this.activity = activity;

        view = activity.getLayoutInflater().inflate(R.layout.page_menu_of_script, null);
        // A clickable overlay consumes touches, so they stop here instead of reaching the editor
        // beneath.
        view.setClickable(true);
        ((FrameLayout) view.findViewById(R.id.what_frame)).setClickable(true);

        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "Common/bg_popup_menu_script.png");
        // The plate's pixel width is reused below for the horizontal value.
        int bitmapWidth = bitmap.getWidth();
        ((FrameLayout) view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(
                activity.getResources(), bitmap));
        // The third value is (640 × scale − width) / 2. E.g. at a factor of 1.5 with a 600 px
        // image: (960 − 600) / 2 = 180. An image wider than 640 × scale gives a negative value.
        androidx.core.app.c_2.i0(view.findViewById(R.id.what_frame),
                bitmapWidth, FrameLayout.LayoutParams.WRAP_CONTENT,
                (int) ((640 * ResourceHolder.scaleFactor - bitmapWidth) / 2),
                (int) (168 * ResourceHolder.scaleFactor));
        androidx.core.app.c_2.j0(view.findViewById(R.id.save_iv),
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                (int) (26 * ResourceHolder.scaleFactor), (int) (40 * ResourceHolder.scaleFactor),
                (int) (26 * ResourceHolder.scaleFactor), (int) (40 * ResourceHolder.scaleFactor));

        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "ScriptCreate/btn_menu_save.png");
        ((ImageView) view.findViewById(R.id.save_iv)).setImageBitmap(bitmap);

        view.findViewById(R.id.save_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes first; saveScript shows its own result dialog.
                ScriptListActivity owner = ScriptMenuPopup.this.activity;
                close();
                owner.saveScript(false);
            }
        });

        //window外を押下するとClose
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the listener makes further taps on the surrounding area do nothing once
                // closing has begun.
                v.setOnClickListener(null);
                close();
            }
        });

        ((FrameLayout) activity.findViewById(R.id.root)).addView(view);
        ((FrameLayout) view.findViewById(R.id.what_frame)).startAnimation(
                AnimationUtils.loadAnimation(activity, R.anim.popup));
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadein));
    }
}
