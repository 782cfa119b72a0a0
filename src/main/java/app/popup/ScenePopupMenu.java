/*
 * Builds the scene list's balloon menu, attaches it to the activity's root layout and animates it
 * in. publishType chooses between the unpublished and the published layout, plate image and dialog
 * title. Each button is wired either to a call on the activity or its presenter, or to a listener
 * class in this package: PublishClickListener for publishing and CommentListClickListener for
 * comments. Those classes read the menu's activity and dialogTitle, so the constructor fills
 * activity first. Test play, backup and the ad history button also go through ConfirmDialog,
 * NovelExporter and the presenter. buildPublishChooser supplies the custom title for
 * PublishDialogListener's chooser.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.PlayAndengineActivity;
import jp.co.draredex.novelchan.activity.SceneListActivity;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.data.net.GetAdHistoryResponse;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

import org.json.JSONObject;

import app.dialog.ConfirmDialog;
import app.dialog.FullScreenDialogFragment;
import app.novel.api.NovelApi;
import app.novel.db.NovelExporter;
import app.novel.db.SceneDbWriter;

/**
 * view and bitmap are inherited from BalloonPopup and filled by the constructor. After
 * construction bitmap holds the last image loaded, the ad history button image.
 */
public class ScenePopupMenu extends BalloonPopup {
    /**
     * Set from publishType in the constructor and read by PublishDialogListener as the title of
     * its publish dialogs.
     */
    String dialogTitle;
    /**
     * Package-visible so the listener classes can reach the fragment manager, presenter, comments
     * and editingNovel through menu.activity.
     */
    SceneListActivity activity;

    /**
     * publishType 0 gives the unpublished layout with only a publish button. Any other value gives
     * the published layout, which adds unpublish and comment buttons. novel supplies the id for
     * the ad history fetch and is handed to the comment list listener. The popup is already
     * attached and animating when the constructor returns.
     */
    public ScenePopupMenu(final SceneListActivity activity, final int publishType, final UserNovel novel) {
        super(activity);
        this.activity = activity;
        // The layout and its plate image are chosen together. Whichever layout is inflated must
        // contain what_frame and the button ids looked up below, since each lookup is used without
        // a null check.
        if(publishType == 0) {
            view = activity.getLayoutInflater().inflate(R.layout.page_menu_of_scene_unpublish, null);
            //プレート画像の読み込み
            bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "Common/bg_popup_menu6.png");

        }
        else{
                view = activity.getLayoutInflater().inflate(R.layout.page_menu_of_scene_publish, null);
                //プレート画像の読み込み
                bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "Common/bg_popup_menu5.png");
        }
        // With both the root and the plate frame clickable, taps on the plate are taken by the
        // frame. Only taps outside the plate reach the root's close listener set near the end.
        view.setClickable(true);
        ((FrameLayout)view.findViewById(R.id.what_frame)).setClickable(true);

        // The width is read from the plate now, because bitmap is reused for the button images
        // below; read later, it would give a button's width.
        int bitmapWidth = bitmap.getWidth();
        BitmapUtils.getBitmapHeight(this.activity.getApplicationContext(), "Common/btn_test_play.png");
        ((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(
                this.activity.getResources(), bitmap));
        // The last two values are computed from a 640-unit design width and scaleFactor. With
        // scaleFactor 1.5 and a 600 px plate, (640*1.5-600)/2 = 180 and 168*1.5 = 252.
        androidx.core.app.c_2.i0(view.findViewById(R.id.what_frame),
                bitmapWidth, FrameLayout.LayoutParams.WRAP_CONTENT,
                (int) ((640 * ResourceHolder.scaleFactor - bitmapWidth) / 2),
                (int) (168 * ResourceHolder.scaleFactor));
        // Each button gets a pair of design units multiplied by scaleFactor and truncated to int.
        // Here it is 26 and 40, so scaleFactor 2 gives 52 and 80; the buttons after it use 26 and
        // 15.
        androidx.core.app.c_2.h0(view.findViewById(R.id.test_play_iv),
                (int)(26*ResourceHolder.scaleFactor), (int)(40*ResourceHolder.scaleFactor));
        androidx.core.app.c_2.h0(view.findViewById(R.id.web_test_play_iv),
                (int)(26*ResourceHolder.scaleFactor), (int)(15*ResourceHolder.scaleFactor));
        androidx.core.app.c_2.h0(view.findViewById(R.id.backup_iv),
                (int)(26*ResourceHolder.scaleFactor), (int)(15*ResourceHolder.scaleFactor));
        androidx.core.app.c_2.h0(view.findViewById(R.id.publish_iv),
                (int) (26*ResourceHolder.scaleFactor), (int) (15*ResourceHolder.scaleFactor));
        androidx.core.app.c_2.h0(view.findViewById(R.id.parameter_manage_iv),
                (int) (26*ResourceHolder.scaleFactor), (int) (15*ResourceHolder.scaleFactor));
        androidx.core.app.c_2.h0(view.findViewById(R.id.special_thanks_iv),
                (int) (26*ResourceHolder.scaleFactor), (int) (15*ResourceHolder.scaleFactor));
        androidx.core.app.c_2.h0(view.findViewById(R.id.goweb_iv),
                (int) (26*ResourceHolder.scaleFactor), (int) (15*ResourceHolder.scaleFactor));
        // help_iv passes WRAP_CONTENT for both sizes, then the 26/15 pair twice.
        androidx.core.app.c_2.j0( view.findViewById(R.id.help_iv),
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                (int)(26*ResourceHolder.scaleFactor), (int)(15*ResourceHolder.scaleFactor), (int)(26*ResourceHolder.scaleFactor), (int)(15*ResourceHolder.scaleFactor));


        //ボタン画像の読み込み
        bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "Common/btn_test_play.png");
        ((ImageView) view.findViewById(R.id.test_play_iv)).setImageBitmap(bitmap);
        // bitmap serves as a scratch variable for each button image. Each ImageView keeps the
        // bitmap it was handed before the field is overwritten.
        bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "Common/btn_test_play_web.png");
        ((ImageView) view.findViewById(R.id.web_test_play_iv)).setImageBitmap(bitmap);
        bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "Common/btn_menu_backup.png");
        ((ImageView) view.findViewById(R.id.backup_iv)).setImageBitmap(bitmap);
        bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "Common/btn_menu_parameter.png");
        ((ImageView) view.findViewById(R.id.parameter_manage_iv)).setImageBitmap(bitmap);
        bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "Common/btn_menu_specialthanks.png");
        ((ImageView) view.findViewById(R.id.special_thanks_iv)).setImageBitmap(bitmap);
        bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "Common/btn_menu_jasco.png");
        ((ImageView) view.findViewById(R.id.goweb_iv)).setImageBitmap(bitmap);
        bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "Common/btn_help.png");
        ((ImageView) view.findViewById(R.id.help_iv)).setImageBitmap(bitmap);

        // Only the published layout gets unpublish_iv and comment_iv sized, imaged and wired, all
        // inside the else branch.
        if(publishType == 0) {
            dialogTitle = "ノベルを公開します。";
            bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "ScriptList/btn_publish.png");
            ((ImageView) view.findViewById(R.id.publish_iv)).setImageBitmap(bitmap);
        }
        else{
            dialogTitle = "ノベルを更新しますか？";
            // The two extra buttons get the same 26/15 pair as most buttons above.
            androidx.core.app.c_2.h0(view.findViewById(R.id.unpublish_iv),
                    (int) (26*ResourceHolder.scaleFactor), (int) (15*ResourceHolder.scaleFactor));
            androidx.core.app.c_2.h0(view.findViewById(R.id.comment_iv),
                    (int) (26*ResourceHolder.scaleFactor), (int) (15*ResourceHolder.scaleFactor));

            bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "ScriptList/btn_update_novel.png");
            ((ImageView) view.findViewById(R.id.publish_iv)).setImageBitmap(bitmap);
            bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "ScriptList/btn_unpublish.png");
            ((ImageView) view.findViewById(R.id.unpublish_iv)).setImageBitmap(bitmap);
            bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "ScriptList/btn_novel_comment.png");
            ((ImageView) view.findViewById(R.id.comment_iv)).setImageBitmap(bitmap);

            ((ImageView) view.findViewById(R.id.unpublish_iv)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only OK unpublishes, and it uses activity.editingNovel rather than the novel
                    // passed in. NG does nothing else; the builder's buttons close the dialog on
                    // their own.
                    new  AlertDialog.Builder(activity)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle("ノベルを非公開にしますか？")
                                .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which1) {

                                            activity.unpublishNovel(activity.editingNovel.userNovelId);


                                        }
                                    })
                            .setNegativeButton("NG",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which1) {
                                        }
                                    })
                                .show();
                }
            });
            ((ImageView) view.findViewById(R.id.comment_iv)).setOnClickListener(new CommentListClickListener(this, novel));
        }

        // The ad history button is set up for both layouts, whatever publishType is.
        androidx.core.app.c_2.h0(view.findViewById(R.id.ad_history_iv),
                (int) (26*ResourceHolder.scaleFactor), (int) (15*ResourceHolder.scaleFactor));
        bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "Common/btn_novel_ad.png");
        ((ImageView) view.findViewById(R.id.ad_history_iv)).setImageBitmap(bitmap);
        view.findViewById(R.id.ad_history_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches by the userNovelId of the novel argument. The dialog is built inside the
                // response callback, so nothing appears until the presenter responds.
                activity.presenter.fetchUserNovelDetail(String.valueOf(novel.userNovelId), new NovelApi.ResultCallback() {
                    @Override
                    public void onResponse(String json) {
                        GsonBuilder builder = new GsonBuilder();
                        // Maps snake_case JSON keys onto camelCase Java fields, e.g. a key named
                        // total_count would fill a field named totalCount.
                        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
                        Gson gson = builder.create();
                        GetAdHistoryResponse history = gson.fromJson(json, GetAdHistoryResponse.class);

                        AdHistoryView contentView = new AdHistoryView(activity, history);
                        AdHistoryView.Callback callback = new AdHistoryView.Callback() {
                            @Override
                            public void onConfirm() {
                                // Finds the dialog by the same tag it is shown under below. If it
                                // is already gone, findFragmentByTag returns null and nothing
                                // happens.
                                FullScreenDialogFragment prev = (FullScreenDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("page_ad_history_list");
                                if(prev != null)
                                    prev.dismiss();
                            }
                        };
                        // The callback is bound as the view's presenter, so whatever in the
                        // binding calls onConfirm dismisses the history dialog.
                        contentView.binding.setPresenter(callback);

                        FullScreenDialogFragment dialog = new FullScreenDialogFragment();
                        dialog.setContentView(contentView);
                        dialog.show(activity.getSupportFragmentManager(), "page_ad_history_list");
                    }
                });
            }
        });

        ((ImageView) view.findViewById(R.id.publish_iv)).setOnClickListener(new PublishClickListener(this, publishType));

        ((ImageView) view.
                findViewById(R.id.test_play_iv)).
                setOnClickListener(new View.OnClickListener() {
            // Starts PlayAndengineActivity with the editing novel's userNovelId and playType 1,
            // the only play type this menu sends, then closes the menu.
            @Override
            public void onClick(View view) {
                NovelExporter nExporter = new NovelExporter(activity);
                Intent intent = new Intent(activity, PlayAndengineActivity.class);
                intent.putExtra("userNovelId", activity.editingNovel.userNovelId);
                intent.putExtra("playType", 1);
                activity.startActivity(intent);

                close();
            }
        });

        view.
                findViewById(R.id.web_test_play_iv).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Browser test play takes two confirms in a row. The first exports the
                        // novel and sends it with prepareTestPlay. The second is shown only after
                        // the presenter responds, and it opens the returned test_url.
                        ConfirmDialog dialog = new ConfirmDialog(activity,
                                "ブラウザでテストプレイしますか？", true, null);
                        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // Any exception while exporting or sending is caught here, so no
                                // request goes out and no message is shown.
                                try {
                                    NovelExporter nExporter = new NovelExporter(activity);
                                    final Map<String, Object> map = nExporter.exportNovel(activity.editingNovel.userNovelId);
                                    // The exported map is sent as a JSON string. response is
                                    // declared final so the second dialog's callback can read it.
                                    activity.presenter.prepareTestPlay(new JSONObject(map).toString(), new NovelApi.ResultCallback() {
                                        @Override
                                        public void onResponse(final String response) {
                                            ConfirmDialog dialog = new ConfirmDialog(activity,
                                                    "", true, "テストプレイ準備が完了しました。\nすぐにブラウザでテストしますか？\n\n※マイページよりテストプレイが可能です。");
                                            dialog.setCallback(new ConfirmDialog.ConfirmCallback(){
                                                @Override
                                                public void onConfirm() {
                                                    try {
                                                        // The URL comes from the response's test_url key. If
                                                        // the response is not JSON or lacks the key, the
                                                        // exception is caught and no browser opens.
                                                        JSONObject json = new JSONObject(response);
                                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse(json.getString("test_url")));
                                                        activity.startActivity(intent);
                                                    }
                                                    catch(Exception e){}
                                                }
                                            });
                                            // This confirm sits inside the response callback, so
                                            // it appears only when the presenter calls onResponse.
                                            dialog.show();
                                        }
                                    });
                                }
                                catch(Exception e){}

                            }
                        });
                        dialog.show();
                    }
                });

        ((ImageView) view.
                findViewById(R.id.backup_iv)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Backup first saves the scenes held in sceneAdapter. The export and the
                        // upload run only from onSuccess, so a failed save stops the backup with
                        // an error message.
                        ConfirmDialog dialog = new ConfirmDialog(activity,
                                "ノベルをサーバーにバックアップしますか？", true, null);
                        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                SceneDbWriter writer = new SceneDbWriter(activity);
                                writer.setListener(new SceneDbWriter.SaveListener() {
                                    @Override
                                    public void onFailure() {
                                        new ConfirmDialog(activity, "エラーが発生しました。").show();
                                    }

                                    @Override
                                    public void onSuccess() {
                                        try {
                                            NovelExporter nExporter = new NovelExporter(activity);
                                            final Map<String, Object> map = nExporter.exportNovel(activity.editingNovel.userNovelId);
                                            // Completion is reported from onComplete rather than
                                            // onResponse, and the response body is not read.
                                            activity.presenter.uploadMaterialOrder(new JSONObject(map).toString(), new NovelApi.ResultCallback() {
                                                @Override
                                                public void onComplete() {
                                                    new ConfirmDialog(activity, "ノベルのバックアップが完了しました。").show();

                                                }
                                            });
                                        }
                                        catch(Exception e){
                                            // An exception while exporting shows the same error
                                            // message as a failed save, and no upload is sent.
                                            new ConfirmDialog(activity, "エラーが発生しました。").show();
                                        }
                                    }
                                });
                                // The save starts only after the listener is set. The no-argument
                                // Handler binds to the Looper of the thread running onConfirm.
                                writer.saveScenesAsync(activity.editingNovel.userNovelId, activity.sceneAdapter.scenes, new Handler());
                            }
                        });
                        dialog.show();
                    }
                });

        ((ImageView) view.
                findViewById(R.id.special_thanks_iv)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands control to the activity and closes the menu; the parameter button
                        // below does the same.
                        activity.editSpecialThanks();
                        close();
                    }
                });

        ((ImageView) view.findViewById(R.id.parameter_manage_iv)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The new SceneParameterPopup is stored in the activity's sceneHelper
                        // field before the menu closes.
                        activity.sceneHelper = new SceneParameterPopup(activity);
                        close();
                    }
                });


        view.
                findViewById(R.id.goweb_iv).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the special-thanks and parameter buttons, this button and help
                        // leave the menu open.
                        activity.openOsozaiPage();
                    }
                });
        ((ImageView) view.
                findViewById(R.id.help_iv)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.openWebPage("6");

                    }
                });

        //window外を押下するとClose
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is cleared first so a second tap while closing does not call close
                // again.
                view.setOnClickListener(null);
                close();
            }
        });
        ((FrameLayout)activity.findViewById(R.id.root)).addView(view);
        ((FrameLayout)view.findViewById(R.id.what_frame)).
                startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup));
        // The plate plays the popup animation while the whole view fades in; both start after the
        // view is added to root.
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadein));
    }

    /**
     * Builds the chooser's custom title: a horizontal row with the info icon and a title text,
     * then an explanatory text below it. Sizes follow scaleFactor. At 2.0 the row gets 60 px
     * margins on the left, top and right and 20 px below, and the title is 72 px. The text gets 60
     * px side margins and 30 px below.
     */
    static LinearLayout buildPublishChooser(ScenePopupMenu self) {
        LinearLayout layout = new LinearLayout(self.activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout sub = new LinearLayout(self.activity);
        sub.setOrientation(LinearLayout.HORIZONTAL);
        sub.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams param_s = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int ns = (int)(30 * ResourceHolder.scaleFactor);
        param_s.setMargins(ns, ns, ns, (int)(10 * ResourceHolder.scaleFactor));
        sub.setLayoutParams(param_s);
        ImageView img = new ImageView(self.activity);
        img.setImageResource(android.R.drawable.ic_dialog_info);
        sub.addView(img);
        TextView sub_title = new TextView(self.activity);
        sub_title.setText("ノベルを公開します。");
        // COMPLEX_UNIT_PX takes the size as raw pixels, so the scaling comes only from
        // scaleFactor, not from screen density.
        sub_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * 36);
        sub.addView(sub_title);
        layout.addView(sub);

        TextView text = new TextView(self.activity);
        text.setText("公開タイプを選択してください。\n※ブラウザ版は公開処理完了しだいマイページにてお知らせします。\n※過去バージョンのセーブデータは正常に動作しない場合があります。");
        LinearLayout.LayoutParams text_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int nt = (int)(30 * ResourceHolder.scaleFactor);
        text_param.setMargins(nt, 0, nt, (int)(15 * ResourceHolder.scaleFactor));
        text.setLayoutParams(text_param);
        layout.addView(text);

        return layout;
    }

}
