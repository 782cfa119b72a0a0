/*
 * Builds and shows AlertDialogs on behalf of a host NovelHomeActivity. createInputDialog() puts an
 * EditText in a dialog whose title and OK action depend on inputType: creating a novel under a
 * fresh id, renaming a novel or scene, saving a nickname, passing a search word to inputListener,
 * or copying a share URL. createMessageDialog() picks a title and button listeners by dialogType
 * and passes this object to listener classes, some of which reach the activity through its
 * package-visible field. Both methods show the dialog before returning it. Several branches cast
 * the activity to a subclass, so the caller must pass the type that branch expects.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.novel.db.NovelDao;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.activity.SceneListActivity;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.activity.TopActivity;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class AppDialog extends AlertDialog {

    /**
     * Package-visible so the listener classes in this package can start activities from it.
     */
    NovelHomeActivity activity;
    /**
     * When true, cancelling the scene name dialog (inputType 3), by its button or by back,
     * finishes the ScriptListActivity.
     */
    public boolean finishOnCancel;

    public AppDialog(NovelHomeActivity a) {

        super(a);

        activity = a;

    }

    public interface OnInputListener {
        void onInput(String text);
    }

    /**
     * Receives the search word for inputType 6. If it is null, OK only hides the keyboard.
     */
    private OnInputListener inputListener;

    public void setInputListener(OnInputListener l) {
        inputListener = l;
    }

    /**
     * The dialog is already shown when returned. maxLen bounds the length through the text watcher
     * below, and a non-null def prefills the field.
     */
    public AlertDialog createInputDialog(int inputType, final int maxLen, String def) {
        //ここでダイアログの生成


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_info);

        final EditText input = new EditText(activity);
        // setHeight takes pixels, so the height scales with scaleFactor: 150 at 1.0, 300 at 2.0.
        input.setHeight((int) (150 * ResourceHolder.scaleFactor));
        input.setGravity(Gravity.TOP);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        if (def != null) {
            input.setText(def);
            // Places the cursor after the default text so that typing appends to it.
            input.setSelection(def.length());
        }
        builder.setView(input);

        // Codes other than 1, 2, 3, 5, 6, 7 and 100 match no case and add no title or buttons.
        switch (inputType) {
            case 1:
                builder.setTitle("ノベルのタイトルを入力してください。（30文字以内）").setPositiveButton(
                        "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(activity, SceneListActivity.class);

                                NovelDao novelDao = new NovelDao(activity);

                                SharedPreferences shared = activity.getSharedPreferences("userConfig",
                                        Context.MODE_PRIVATE);
                                // Returns -1 when no id has been saved yet, so the first candidate
                                // tried is 0.
                                int smunid = shared.getInt("smunid", -1);
                                // advance to the next id that is not in use yet
                                do {
                                    smunid += 1;
                                }
                                while (novelDao.countScenes(smunid) > 0);

                                // Example: with 4 saved and scenes already stored under 5 but not
                                // 6, the loop stops at 6, which becomes the novel's id and is
                                // saved back.
                                UserNovel nn = new UserNovel(smunid, input.getText().toString());

                                // commit() writes synchronously, so the new id is stored before
                                // the next activity starts.
                                shared.edit().putInt("smunid", smunid).commit();

                                intent.putExtra("nowEditNovel", nn);
                                intent.putExtra("transType", 0);
                                intent.putExtra("publishFlag", 0);
                                activity.startActivity(intent);

                            }
                        }).setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                break;
            case 2:
                builder.setTitle("ノベルのタイトルを入力してください。（30文字以内）").setPositiveButton(
                        "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                ((SceneListActivity) activity).editingNovel.novelTitle = input.getText().toString();

                                // The in-memory title is set first so that updateNovelTitle()
                                // saves the new value. inputType 2 needs a SceneListActivity host.
                                new NovelDao(activity).updateNovelTitle(((SceneListActivity) activity).editingNovel);

                                ((TextView) activity.findViewById(R.id.novel_title_tv)).setText(input.getText().toString());
                            }
                        }).setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                break;

            case 3:
                // inputType 3 needs a ScriptListActivity host. OK changes the scene title only in
                // memory and sets that activity's dirty flag.
                builder.setTitle("シーン名を入力してください。（15文字以内）").setPositiveButton(
                        "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((ScriptListActivity) activity).dirty = true;
                                ((ScriptListActivity) activity).scene.title = input.getText().toString();
                                ((TextView) activity.findViewById(R.id.novel_title_tv)).setText(input.getText().toString());
                            }
                        }).setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button and cancellation by back both check the same flag, so
                        // either route finishes the activity when it is set.
                        if (finishOnCancel) {
                            ((ScriptListActivity) activity).finish();
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (finishOnCancel) {
                            ((ScriptListActivity) activity).finish();
                        }
                    }
                });
                break;
            case 5:
                builder.setTitle("ニックネームを入力してください。（10文字以内）").setPositiveButton(
                        "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Hides the keyboard before saving so it does not stay open after
                                // the dialog closes.
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                                SharedPreferences shared = activity.getSharedPreferences("userConfig",
                                        Context.MODE_PRIVATE);
                                // Needs a TopActivity host. refreshNickname() runs after the
                                // commit, so it sees the new nickname.
                                shared.edit().putString("nickname", input.getText().toString()).commit();

                                ((TopActivity) activity).refreshNickname();

                            }
                        }).setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                break;

            case 6:
                builder.setTitle("検索ワードを入力してください。").setPositiveButton(
                        "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                                if (inputListener != null) {
                                    inputListener.onInput(input.getText().toString());
                                }

                            }
                        }).setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                break;

            case 7:
                // inputType 7: Copy puts whatever the field holds at that moment on the clipboard
                // as a URI list, then confirms with a type-0 message dialog.
                builder.setTitle("このノベルの共有URL").setPositiveButton(
                        "コピー", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                ClipData.Item item = new ClipData.Item(input.getText()); // クリップボードに貼付けるデータ
                                String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_URILIST}; // クリップボードのMIMEタイプを設定す
                                // クリップボードに貼り付けるClipDataのインスタンスを作成
                                ClipData cd = new ClipData(new ClipDescription("text_data", mimeTypes),
                                        item);

                                // クリップボードを取得 ※getSystemServiceは、Activityクラスのメソッド
                                ClipboardManager cm = (ClipboardManager) activity.getSystemService(
                                        Context.CLIPBOARD_SERVICE);
                                cm.setPrimaryClip(cd); // クリップボードに貼付け

                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                                // Type 0 is a titled message whose OK button only closes the
                                // dialog.
                                createMessageDialog(0, "共有URLをクリップボードにコピーしました。");

                            }
                        }).setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                break;

            case 100:
                builder.setTitle("エラー");
                builder.setMessage("このファイルは開けません。");
                // Needs a host that implements DialogInterface.OnClickListener; the EditText is
                // still added here as for every type.
                builder.setPositiveButton("OK", (DialogInterface.OnClickListener) this.activity);
        }

        final AlertDialog dialog = builder.create();
        // Asks for the soft keyboard to open when the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // show() comes before getButton(), because the buttons exist only once the dialog has been
        // created.
        dialog.show();
        // This first check covers empty text only; the length limit applies from the first edit
        // onward.
        if ((input.getText().toString()).equals("")) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }

        input.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(final CharSequence string,
                                      final int start, final int before, final int count) {
            }

            public void beforeTextChanged(final CharSequence string,
                                          final int start, final int count, final int after) {
            }

            public void afterTextChanged(final Editable editable) {

                // OK stays disabled for empty input and for input over the length limit
                if ((input.getText().toString()).equals("")) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else if (input.getText().toString().length() > maxLen) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    // Example: with maxLen 30, text of 1 to 30 characters enables OK, and a 31st
                    // character disables it again.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        return dialog;
    }

    /**
     * Shows the dialog and returns it. text becomes the title except for type 2, type 100 and
     * unmatched types.
     */
    public AlertDialog createMessageDialog(int dialogType, String text) {
        //ここでダイアログの生成


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_info);

        switch (dialogType) {
            case 0:
                builder.setTitle(text).setPositiveButton("OK", new OkDismissListener(this));
                break;

            case 2:
                builder.setTitle("このノベルを削除しますか？").setPositiveButton("OK", new ConfirmDeleteListener(this));
                break;

            case 4:
                // Type 4 needs a NovelDetailActivity host, because OpenNovelDetailListener casts
                // the activity to it on YES.
                builder.setTitle(text).setPositiveButton(
                        "YES", new OpenNovelDetailListener(this)).setNegativeButton("NO", new CancelListener(this));
                break;

            case 7:
                throw null;

            case 10:
                builder.setTitle(text).setPositiveButton("OK", new CloseDialogListener(this));
                break;

            case 12:
                // OK starts TopActivity from the host activity.
                builder.setTitle(text).setPositiveButton("OK", new OpenTopListener(this));
                break;

            case 13:
                builder.setTitle(text).setPositiveButton("OK", new MarketLinkListener(this));
                break;

            case 15:
                final String[] items = new String[]{"OK", "保存して戻る", "キャンセル"};
                // setItems shows the three choices as rows, and ExitConfirmListener receives the
                // tapped row's index, 0 to 2.
                builder.setTitle(text).setItems(items, new ExitConfirmListener(this));
                break;

            case 16:

                // CancelListener does nothing itself, so キャンセル only closes the dialog.
                builder.setTitle(text).setPositiveButton("OK", new PlayRetryListener(this)).setNegativeButton(
                        "キャンセル", new CancelListener(this));
                break;

            case 100:
                builder.setTitle("エラー");
                builder.setMessage("このファイルは開けません。");
                builder.setPositiveButton("OK", (DialogInterface.OnClickListener) this.activity);
                break;

            // Unmatched types add neither a title nor buttons.
            default:
                break;
        }

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        return dialog;
    }

}
