/*
 * Builds a spinner, with a white message under it when one is given, centred in a vertical layout
 * on a transparent window with no title bar.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "please wait" spinner shown while the app talks to the server or writes data, with an
 * optional message under it.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        this(context, null);
    }

    public CustomProgressDialog(Context context, String message) {
        super(context);
        // requestWindowFeature must come before setContentView, which is why it is the first step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window leaves only the spinner and the text visible, over whatever lies
        // behind.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        // A null message, as the one-argument constructor passes, leaves the spinner on its own.
        if (message != null) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            layout.addView(text);
        }
        setContentView(layout);
    }
}
