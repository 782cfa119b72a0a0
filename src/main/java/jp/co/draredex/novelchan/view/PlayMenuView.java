/*
 * Overlay that holds the play menu table. show makes the overlay visible and plays the in
 * animation on the table. hide plays the out animation, and only when it ends hides the overlay
 * and calls the optional DismissListener. A touch that lifts on the overlay itself hides it.
 * setHost and hideButton reach through to the inner table's binding.
 */
package jp.co.draredex.novelchan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import app.binding.PlayMenuTableBaseBinding;

import jp.co.draredex.novelchan.R;

public class PlayMenuView extends FrameLayout {

    public interface DismissListener {

        public void onDismissed();
    }
    PlayMenuTableBaseBinding binding;

    public PlayMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.view_play_menu, this, true);
        // Returning true consumes every touch that reaches the overlay, so it does not pass to
        // views beneath. Touches handled by the table's clickable rows do not reach this listener.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // ACTION_MASK strips the pointer-index bits. Only ACTION_UP, the lift of the last
                // finger, matches; ACTION_POINTER_UP does not hide the menu.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        hide(null);
                        break;
                }
                return true;
            }
        });
    }

    public void hide(final DismissListener dismissListener) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.play_menu_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay is hidden only after the animation so the table stays drawn while
                // the out animation runs. INVISIBLE keeps its space in the layout, unlike GONE.
                setVisibility(View.INVISIBLE);
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        binding.menuTable.startAnimation(anim);
    }

    /**
     * true hides the save row and false hides the parameter row. GONE also removes the row's space
     * from the layout.
     */
    public void hideButton(boolean left) {
        if (left) {
            binding.menuTable.binding.saveRow.setVisibility(View.GONE);
        } else {
            binding.menuTable.binding.parameterRow.setVisibility(View.GONE);
        }
    }

    public void setHost(PlayMenuTableView.PlayMenuHost host) {
        binding.menuTable.host = host;
    }

    /**
     * The overlay is made visible first so the in animation is actually drawn.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.play_menu_in);
        binding.menuTable.startAnimation(anim);
    }

}
