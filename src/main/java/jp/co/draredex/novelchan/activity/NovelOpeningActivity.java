/*
 * Title card shown before playback. It displays the novel title from the intent, and one second
 * later opens PlayAndengineActivity, forwarding the novel id and the "isContinue" extra, then
 * finishes.
 */
package jp.co.draredex.novelchan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.TextView;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class NovelOpeningActivity extends NovelHomeActivity {

    String novelTitle = "";
    String novelId = "0";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_opening);

        // 開始時初期化
        novelTitle = getIntent().getStringExtra("novelTitle");
        novelId = getIntent().getStringExtra("novelId");
        ((TextView) this.<TextView>findViewById(R.id.novel_title_tv)).setText(novelTitle);
        ((TextView) this.<TextView>findViewById(R.id.novel_title_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * ResourceHolder.scaleFactor);

        // 少し遅らせて再生画面を開く
        final Handler handler = new Handler();
        // finish right after starting the player means Back from playback skips this card.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(NovelOpeningActivity.this, PlayAndengineActivity.class);
                        intent.putExtra("novelId", novelId);             // 小説id
                        // Read from this activity's intent at run time and passed on unchanged as
                        // a string.
                        intent.putExtra("isContinue", getIntent().getStringExtra("isContinue"));    // 続きから
                        startActivity(intent);
                        finish();
                    }
                },
                1000
        );
    }

    /**
     * Function called when the user navigates back to this activity.
     *
     */
    protected void onRestart() {
        super.onRestart();
    }
}
