/*
 * Click listener that opens WebActivity on ApiUrls.myPageUrl. It passes the URL as "linkUrl" and
 * sets "isMyPage" to true, starting the intent from the UserNovelListActivity it holds.
 */
package jp.co.draredex.novelchan.activity;

import android.content.Intent;
import android.view.View;

import app.net.ApiUrls;

class UserNovelListMyPageListener implements View.OnClickListener {
    final UserNovelListActivity activity;

    UserNovelListMyPageListener(UserNovelListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.activity, WebActivity.class);
        String url = ApiUrls.myPageUrl;
        intent.putExtra("linkUrl", url);
        intent.putExtra("isMyPage", true);
        this.activity.startActivity(intent);
    }
}
