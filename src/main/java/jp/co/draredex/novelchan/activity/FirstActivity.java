/*
 * Splash screen that slides an image in from the bottom-right corner, then requires the
 * phone-state permission before moving to TopActivity. onCreate builds a one-shot translate
 * animation. When it ends, it either asks for READ_PHONE_STATE with request code 100, or, if
 * already granted, shows a random drawable from the ps array and opens TopActivity one second
 * later. onRequestPermissionsResult handles that code: granted opens TopActivity at once, denied
 * shows a dialog and finishes this activity when the dialog is dismissed. Every path that reaches
 * TopActivity finishes this activity, so Back does not return to the splash.
 */
package jp.co.draredex.novelchan.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Random;

import app.dialog.ConfirmDialog;
import jp.co.draredex.novelchan.R;

public class FirstActivity extends NovelHomeActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        setupDisplayMetrics();

        // Offsets are fractions of the parent's size. The image starts at the parent's
        // bottom-right corner (1.0, 1.0) and moves to 59% across and 53% down; on a 1080x1920
        // parent that is from (1080,1920) to about (637,1018).
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, // fromX
                Animation.RELATIVE_TO_PARENT, 0.59f, // toX
                Animation.RELATIVE_TO_PARENT, 1.0f, // fromY
                Animation.RELATIVE_TO_PARENT, 0.53f // toY
        );

        anim.setDuration(500);
        anim.setRepeatCount(0);
        // The slide waits 1000 ms after startAnimation and then runs for 500 ms. fillAfter keeps
        // the view at the end point instead of snapping back to its layout position.
        anim.setStartOffset(1000);
        anim.setFillAfter(true);
        anim.setInterpolator(new LinearInterpolator());

        final ImageView novelImageView = this.<ImageView>findViewById(R.id.novel);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Replaces the view's layout params with wrap_content params that have no
                // alignment rules or margins, so the translation offsets are measured from the
                // parent's top-left.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                novelImageView.setLayoutParams(lp);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The permission is checked only after the slide has finished. Request code 100 is
                // the value onRequestPermissionsResult switches on.
                if (ContextCompat.checkSelfPermission(FirstActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    String[] permission = {Manifest.permission.READ_PHONE_STATE};
                    ActivityCompat.requestPermissions(FirstActivity.this, permission, 100);
                } else {
                    // ps配列からランダムに画像を選んで表示
                    TypedArray resarr = getResources().obtainTypedArray(R.array.ps);
                    Random rnd = new Random();
                    // nextInt(length) picks an index from 0 to length-1; an empty ps array makes
                    // nextInt throw IllegalArgumentException.
                    int rnd_int = rnd.nextInt(resarr.length());
                    // The 1 is the default id getResourceId returns when the array entry is not a
                    // resource reference.
                    Drawable drawable = getResources().getDrawable(resarr.getResourceId(rnd_int, 1));
                    novelImageView.setImageDrawable(drawable);

                    // 少し遅らせてTopActivityを開く
                    final Handler handler = new Handler();
                    // The random image stays on screen for 1000 ms. The activity then finishes
                    // right after starting TopActivity, so it is not left on the back stack.
                    handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(FirstActivity.this, TopActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            },
                            1000
                    );
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        novelImageView.startAnimation(anim);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // 許可された場合
                Intent intent = null;
                // An empty grantResults, which occurs when the request is interrupted, is treated
                // as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intent = new Intent(FirstActivity.this, TopActivity.class);
                    startActivity(intent);
                    finish();
                    // 拒否された場合
                } else {
                    // The message tells the user the app cannot be used without the phone
                    // permission, and that granting it does not make or change calls.
                    final AlertDialog dlg = new ConfirmDialog(this, "", false,
                            "申し訳ございません\n「電話の発信と管理」の許可をいただかないとアプリを使用することはできません\n※許可をした場合でも電話の発信や変更を行うことはありません");
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface arg0) {
                            // Finishing on dismiss means a refusal closes the app's entry screen
                            // without ever reaching TopActivity.
                            FirstActivity.this.finish();
                        }
                    });
                    dlg.show();
                }
                break;
        }
    }

    /**
     * Function called when the user navigates back to this activity.
     *
     */
    protected void onRestart() {
        super.onRestart();
    }

}
