/*
 * Preconfigures an AlertDialog.Builder with an info icon, a title, a list of choices and a キャンセル
 * button that does nothing but close the dialog. Tapping a row passes its zero-based index to the
 * listener set through setListener(). The listener is read at tap time, so it can be set any time
 * before the tap. Without a listener, a tap just closes the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ItemChoiceDialogBuilder extends AlertDialog.Builder {

    public ItemChoiceDialogBuilder(Context context, String title, String[] list) {

        super(context);

        this.setIcon(android.R.drawable.ic_dialog_info).setTitle(title).setItems(list,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onItemSelected(which);
                        }
                    }
                }).setPositiveButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

    }

    public void setListener(OnItemSelectedListener l) {
        listener = l;

    }

    private OnItemSelectedListener listener;

    public static class OnItemSelectedListener {
        /**
         * 選択項目が選ばれた時に呼び出されます。
         *
         * @param item 選択された項目
         */
        public void onItemSelected(int item) {
            throw null;
        }
    }

}
