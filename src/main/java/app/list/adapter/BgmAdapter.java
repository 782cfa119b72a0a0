/*
 * Renders each Section of the BGM picker as one row built from that section's first BgmItem: its
 * title, its author and a preview icon. Users can audition one track at a time through the
 * bgmPlayer of the BgmPickerPopup. The fields selectedPosition and playingView are shared by every
 * row's click listener. A click on a different track calls release on the current playback, resets
 * the previous icon, stores the new code and plays "<code>.mp3" once. A click on the playing track
 * stops it, and a completion listener resets the same state when a track ends.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.c_2;

import app.popup.BgmPickerPopup;

import java.util.List;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * BGM選択画面一覧のアダプタークラス
 *
 */
public class BgmAdapter extends ArrayAdapter<Section> {
    /**
     * This holds the code of the playing track, not a list position, and 0 means nothing is
     * playing.
     */
    int selectedPosition = 0;
    /**
     * Icon of the row clicked most recently, set after every click, including a stop. It is read
     * only while selectedPosition is non-zero, to turn the previous row's icon back to the play
     * bitmap.
     */
    ImageView playingView = null;
    // テーブルレイアウトXML（各行用）
    private LayoutInflater inflater;
    // 再生クラス
    public BgmPickerPopup player;

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public BgmAdapter(Context context, List<Section> list, BgmPickerPopup player) {
        // The layout resource id 0 passed to ArrayAdapter is never used, because getView below
        // inflates its own row layout. The given list becomes the adapter's data.
        super(context, 0,list);
        // テーブルレイアウトXML（各行用）
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // プレイヤー
        this.player = player;
    }

    /**
     * 要素作成
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A recycled row keeps its old text, icon and listener until the code below overwrites
        // them.
        if (convertView != null) {
            // convertViewがnull出ない場合、作成済みのビューとして扱う。
            view = (View) convertView;
        } else {
            // 各行のビュー
            view = (View) inflater.inflate(R.layout.listview_script_play_bgm, null);
        }

        // 要素をセット
        Context context = parent.getContext();
        // Only the first element of each section is shown, so a section is expected to hold at
        // least one element.
        Section direct = this.getItem(position);
        BgmItem item = direct.elements.get(0);
        // Every size is a base value scaled by ResourceHolder.scaleFactor and truncated by the int
        // cast; for example, at 1.5 the 596x150 row becomes 894x225 pixels.
        if (item != null) {
            //要素背景の設定
            FrameLayout.LayoutParams fr = new FrameLayout.LayoutParams((int)(596 * ResourceHolder.scaleFactor), (int)(150 * ResourceHolder.scaleFactor));
            // FrameLayout の LayoutParams を設定
            ((FrameLayout) view.findViewById(R.id.bgm_list_fl)).setLayoutParams(fr);

            c_2.e0(view.findViewById(R.id.left_fl),
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    (int) (20 * ResourceHolder.scaleFactor),
                    (int) (15 * ResourceHolder.scaleFactor),
                    (int) (212 * ResourceHolder.scaleFactor),
                    (int) (15 * ResourceHolder.scaleFactor));
            c_2.e0(view.findViewById(R.id.right_fl),
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    (int) (404 * ResourceHolder.scaleFactor),
                    (int) (15 * ResourceHolder.scaleFactor),
                    (int) (15 * ResourceHolder.scaleFactor),
                    (int) (15 * ResourceHolder.scaleFactor));
            c_2.e0(view.findViewById(R.id.author_tv),
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    (int) (0 * ResourceHolder.scaleFactor),
                    (int) (75 * ResourceHolder.scaleFactor),
                    (int) (0 * ResourceHolder.scaleFactor),
                    (int) (0 * ResourceHolder.scaleFactor));

            // タイトル
            ((TextView) view.findViewById(R.id.title_tv)).setText(item.title);
            ((TextView) view.findViewById(R.id.title_tv)).setTextSize(0, 20 * ResourceHolder.scaleFactor);
            // 作者名
            ((TextView) view.findViewById(R.id.author_tv)).setText("作者：" + item.author);
            ((TextView) view.findViewById(R.id.author_tv)).setTextSize(0, 20 * ResourceHolder.scaleFactor);

            // サンプル再生アイコン
            final Bitmap playBitmap = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/btn_sc_play.png");
            // Both bitmaps are loaded on every getView call and captured by the listener, so it
            // can switch this row's icon between play and stop.
            final Bitmap stopBitmap = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/btn_sc_stop.png");
            ((ImageView) view.findViewById(R.id.play_iv)).setImageBitmap(playBitmap);
            ((ImageView) view.findViewById(R.id.play_iv)).setTag(new Integer(position));

            // IDが0以下の要素は作者と再生アイコンを表示しない
            if (Integer.valueOf(item.code) <= 0) {
                ((TextView) view.findViewById(R.id.title_tv)).setText(item.title);
                ((TextView) view.findViewById(R.id.author_tv)).setText("");
                ((ImageView) view.findViewById(R.id.play_iv)).setImageBitmap(null);
            }

            // Held in a final local so that the click and completion listeners can change this
            // row's icon.
            final ImageView playView = view.findViewById(R.id.play_iv);

            // 試聴のクリックイベント
            playView.setOnClickListener(new View.OnClickListener() {
                // The row's code is compared with selectedPosition, which holds the code of the
                // playing track rather than a list index.
                public void onClick(View v) {
                    // 再生中のもの以外なら再生する。
                    if (selectedPosition != Integer.valueOf(item.code)) {
                        // A value of 0 means nothing is playing, so release is called on the
                        // previous playback only when some track is active.
                        if (selectedPosition != 0) {
                            // 前の再生を終了、前のアイコンを再生モードにする。
                            player.bgmPlayer.release();
                            // Because only one track plays at a time, playingView still refers to
                            // the icon of the track being replaced.
                            playingView.setImageBitmap(playBitmap);
                        }
                        // 再生中のIDを保持
                        selectedPosition = Integer.valueOf(item.code);
                        // BGM再生
                        player.bgmPlayer.playOnce(item.code +".mp3");
                        // 再生中のアイコンにする（停止モード）
                        playView.setImageBitmap(stopBitmap);

                        // 再生完了のリスナーセット
                        player.bgmPlayer.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            // This listener is attached after playOnce, so it goes on the player
                            // object that call leaves in bgmPlayer.player.
                            @Override
                            public void onCompletion(MediaPlayer arg0) {
                                // 試聴が終了したら終了、アイコンを再生に戻す
                                player.bgmPlayer.release();
                                // When playback finishes on its own, the row goes back to the play
                                // icon and the selection is cleared, so the next click starts a
                                // new track.
                                playView.setImageBitmap(playBitmap);
                                // 選択を解除
                                selectedPosition = 0;
                            }
                        });
                    } else {
                        // 停止操作の場合
                        player.bgmPlayer.release();
                        // Clicking the playing row again stops it; for example, if code 12 is
                        // playing and row 12 is clicked, release is called and selectedPosition
                        // returns to 0.
                        playView.setImageBitmap(playBitmap);
                        // 選択を解除
                        selectedPosition = 0;
                    }
                    // Recorded after both branches, so the next click can reset this icon when a
                    // different track starts.
                    playingView = playView;
                }
            });

        }
        // Rows whose item is null are returned with whatever a recycled view already held.
        return view;
    }
}
