/*
 * Reads a novel id from the launching intent and hands off to the presenter inherited from
 * NovelHomeActivity. The screen shows nothing itself.
 */
package jp.co.draredex.novelchan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Entry screen for a link to one novel's detail: a web page link (exe_type=detail), a news link
 * (intent://…?novel_id=), a novelchan:// link, or a push notification (extras notification=true
 * and novel_id). It asks the server for the novel; NovelApi.fetchNovelFromWeb then opens
 * NovelDetailActivity and finishes this screen.
 */
public class NovelDetailFromWebActivity extends NovelHomeActivity {
    /** Id of the novel to show; NovelApi.fetchNovelFromWeb sends it as novel_id. */
    public String novelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDisplayMetrics();

        Intent intent = getIntent();
        Uri data = intent.getData();
        // The notification extra takes priority: a notification intent that also carries a data
        // URI is read only from its extras, and a missing novel_id extra leaves novelId null.
        if (intent.getBooleanExtra("notification", false)) {
            novelId = intent.getStringExtra("novel_id");
        } else if (data != null) {
            // getQueryParameter returns null when the parameter is absent, and the check below
            // catches that.
            novelId = data.getQueryParameter("novel_id");
        }
        // A link or notification without a novel id has nothing to show.
        if (novelId == null || novelId.isEmpty()) {
            finish();
            return;
        }
        // novelId must be set before this call, because fetchNovelFromWeb reads the field.
        presenter.fetchNovelFromWeb();
    }
}
