/*
 * Hosts the free image editor. It reads the script list and the position from the intent and hands
 * both, with this activity, to a new FreeImageEditor.
 */
package jp.co.draredex.novelchan.activity;

import android.content.Intent;
import android.os.Bundle;

import app.popup.FreeImageEditor;

import java.util.List;

import jp.co.draredex.novelchan.R;

public class SetImageFreeActivity extends NovelHomeActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_image_free);

        Intent intent = getIntent();
        List scriptList = (List) intent.getSerializableExtra("scriptList");
        // Defaults to position 0 when the extra is absent.
        int scriptPosition = intent.getIntExtra("scriptPosition", 0);

        // The editor is only constructed; no reference to it is kept here.
        new FreeImageEditor(this, scriptPosition, scriptList);
    }
}
