/*
 * Plays a novel script as a state machine driven by runNextCommand. onCreate picks the novel JSON
 * by playType and splits each scene's "command::args" lines into two parallel lists keyed by
 * scene_id. It sets every flag to 0, may restore a save, then calls runNextCommand. Each call
 * reads the command at sceneId and commandIndex. Instant commands bump the index and recurse;
 * text, image, wait and choice commands return and resume later from a typing handler, delayed
 * runnable, touch listener or image callback. savedState keeps bgm, ambient and looping SE
 * arguments so restoreScene can replay up to a saved index, and endScene fades out into
 * NovelEndingActivity.
 */
package jp.co.draredex.novelchan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.list.adapter.FlagListAdapter;
import app.audio.BgmPlayer;
import app.audio.RepeatPlayer;
import app.audio.SePlayer;
import app.audio.SoundPlayer;
import app.AppState;
import app.binding.PlayMenuBaseBinding;
import app.novel.db.DownloadStore;
import app.novel.db.NovelExporter;
import app.dialog.ConfirmDialog;
import app.dialog.FullScreenDialogFragment;
import app.popup.SaveNameView;
import app.popup.SaveSlotView;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.SearchCondition;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;
import jp.co.draredex.novelchan.view.ImageController;
import jp.co.draredex.novelchan.view.PlayMenuTableView;
import jp.co.draredex.novelchan.view.PlayMenuView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlayMenuTableView.PlayMenuHost and registers itself with binding.playMenuView.setHost
 * at the end of onCreate. The menu actions toggleTextVisibility, showBackLog,
 * toggleParameterWindow, showSaveDialog and setupMenuDismiss each start by hiding the play menu.
 */
public class PlayAndengineActivity extends GameActivity implements PlayMenuTableView.PlayMenuHost {
    /** 画像の状態を保持するマップ*/
    public Map<Integer,ImageState> imageStates = new HashMap<>();
    boolean initialized = false;
    /** 早送りフラグ*/
    public int fastForward = 0;
    /** シーン終了フラグ*/
    boolean exiting = false;
    /** テキストウィンドウ非表示フラグ*/
    boolean textHidden = false;
    /** 表示用テキスト*/
    String typedText = "";
    /** テキスト表示中の文字*/
    private String currentChar = "";
    /** 表示中テキストの文字位置*/
    int charIndex = 0;
    /** 実行中コマンドのインデックス*/
    public int commandIndex = 0;
    /** コマンド名*/
    String commandType;
    /** コマンド引数*/
    private String commandArgs;
    /** シーン名*/
    String sceneId;
    /** 各シーンのコマンド すべてのシーン分を保持する*/
    private Map<String, List<String>> sceneCommands;
    /** 各シーンの引数 すべてのシーン分を保持する*/
    private Map<String, List<String>> sceneArgs;
    /** 表示中の画像 画像IDがキー、コマンド引数の配列*/
    private Map<String, String[]> activeImages;
    /** BGM名*/
    private String bgmName = "";
    /** SEプレイヤー一覧*/
    private List<RepeatPlayer> repeatPlayers;
    /** アンビエント音名*/
    private String ambientName = "";
    /** テキストウィンドウTextView*/
    TextView textView;
    /** 次ページアイコン点滅用タイマー*/
    Timer textTimer = new Timer(true);
    /** 画面のバインディング*/
    PlayMenuBaseBinding binding;
    /** デバイスバイブレータ*/
    private Vibrator vibrator;
    /** 文字送り用Handler*/
    TypingHandler typingHandler;
    /** フラグ*/
    Map<String,Integer> flags = new HashMap<>();
    /** フラグ名 keyはフラグキー*/
    private Map<String,String> flagNames = new HashMap<>();
    /**
     * Created in onCreate only when playType is 1 or 2, and updateParams refreshes it under the
     * same condition, so for other play types it stays null and is never touched.
     */
    private FlagListAdapter flagAdapter;
    /** バックログ用表示済みテキスト*/
    private List<String> playedTexts = new ArrayList<>();
    /** 自動実行用Handler*/
    public android.os.Handler handler = new android.os.Handler();
    /** 背景View*/
    FrameLayout backgroundLayout;
    /**
     * applyLayout declares locals with these same four names, which shadow the fields, so
     * applyLayout does not write to them.
     */
    float leftOffset;
    float topOffset;
    float rightOffset;
    float bottomOffset;
    /** アンビエント音プレイヤー*/
    private BgmPlayer ambientPlayer;
    /** 背景画像リスト*/
    private List<String> allBgImages = new ArrayList<>();
    /** エンディング音*/
    private String endingSound = "";
    /** エピローグテキスト*/
    private String epilogueText = "";
    /** 特記事項*/
    private String specialThanks = "";
    /** プレイタイプ*/
    private int playType = 0;
    /** テキストウィンドウ横幅*/
    private int textWidth = 0;
    /** 文字列のページ*/
    List<String> textPages = null;
    /** セーブデータ復元中フラグ*/
    public boolean skipping = false;
    /**
     * For playType 0 this comes from novel_data's author_name; for 1 and 2 it is the nickname
     * stored in the userConfig preferences (empty if none). endScene forwards it to the ending
     * screen.
     */
    private String authorName = "";
    /**
     * Read from novel_title for play types 0, 1 and 2 and sent to NovelEndingActivity as the title
     * extra.
     */
    private String novelTitle = "";
    /**
     * onPause and onResume only touch this player when it is non-null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Text form of the novel id; for play types 1 and 2 it is the integer userNovelId extra
     * converted to a string. It also prefixes the save key "<novelId>_dnss_1" read in onCreate.
     */
    String novelId;
    /** 保存用の再生状態*/
    HashMap<String, String> savedState = new HashMap<>();
    /**
     * Reset to 0 each time auto text finishes and its delayed runnable runs the next command.
     */
    private int waitTicks;
    /**
     * Plays single voice clips for the vc command and is released by evc.
     */
    private SePlayer sePlayer;
    /**
     * Scene ids appended by every label command in play order, duplicates included. A save
     * replaces the list, and endScene hands it to NovelEndingActivity as playedSceneList.
     */
    List<String> playedScenes = new ArrayList<>();
    /** スワイプの開始位置と終了位置 (PlayAndengineTouchListener) */
    float swipeStartX, swipeStartY, swipeEndX, swipeEndY;
    /** Edit touches are never enabled in the player, so this stays false. */
    boolean editMode = false;
    /** Set by a second finger's POINTER_DOWN, handled on the final UP. */
    boolean twoFingerTap = false;

    /**
     * Sizes the text view, background, text window and both choice layouts from design-pixel
     * offsets multiplied by ResourceHolder.scaleFactor. The background is the exception: it uses
     * ResourceHolder.quality for its left and right values. At a scale factor of 2, for example,
     * the text window height becomes 360 px.
     */
    public void applyLayout() {
        float leftOffset, topOffset, rightOffset, bottomOffset;

        // テキストのレイアウトを適用
        androidx.core.app.c_2.e0(textView, -1, -1,
                (int) (10.0f * ResourceHolder.scaleFactor),
                (int) (10.0f * ResourceHolder.scaleFactor),
                (int) (0.0f * ResourceHolder.scaleFactor),
                (int) (10.0f * ResourceHolder.scaleFactor));

        // The size is in raw pixels (COMPLEX_UNIT_PX), 24 × scaleFactor, e.g. 48 px at factor 2;
        // onCreate applies the same size again after calling applyLayout.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * ResourceHolder.scaleFactor);

        // 背景レイヤーのレイアウトを適用
        androidx.core.app.c_2.e0(findViewById(R.id.bg), -1, -1,
                (int) (ResourceHolder.quality),
                (int) (0.0f * ResourceHolder.scaleFactor),
                (int) (ResourceHolder.quality),
                (int) (0.0f * ResourceHolder.scaleFactor));

        // テキストウィンドウのレイアウトを適用
        androidx.core.app.c_2.g0(findViewById(R.id.text_window_fl), -1,
                (int) (180.0f * ResourceHolder.scaleFactor),
                (int) (0.0f * ResourceHolder.scaleFactor),
                (int) (0.0f * ResourceHolder.scaleFactor));

        // 選択肢ウィンドウのテキストレイアウトを適用
        leftOffset = (70.0f * ResourceHolder.scaleFactor);
        topOffset = (215.0f * ResourceHolder.scaleFactor);
        rightOffset = (70.0f * ResourceHolder.scaleFactor);
        bottomOffset = (215.0f * ResourceHolder.scaleFactor);
        androidx.core.app.c_2.e0(findViewById(R.id.choice_s_text), -1, -1,
                (int) leftOffset, (int) topOffset, (int) rightOffset, (int) bottomOffset);

        // 選択肢（2つ）のレイアウトを適用
        leftOffset = (60.0f * ResourceHolder.scaleFactor);
        // The two-button row sits 320 px from the top and 210 px from the bottom at factor 1. It
        // lies inside the vertical band of the question text box above, which has 215 px top and
        // bottom insets.
        topOffset = (320.0f * ResourceHolder.scaleFactor);
        rightOffset = (60.0f * ResourceHolder.scaleFactor);
        bottomOffset = (210.0f * ResourceHolder.scaleFactor);
        androidx.core.app.c_2.e0(findViewById(R.id.choice_s_btns), -1, -1,
                (int) leftOffset, (int) topOffset, (int) rightOffset, (int) bottomOffset);

        // 選択肢ウィンドウのテキストレイアウトを適用
        leftOffset = (70.0f * ResourceHolder.scaleFactor);
        topOffset = (165.0f * ResourceHolder.scaleFactor);
        rightOffset = (70.0f * ResourceHolder.scaleFactor);
        bottomOffset = (165.0f * ResourceHolder.scaleFactor);
        androidx.core.app.c_2.e0(findViewById(R.id.choice_l_text), -1, -1,
                (int) leftOffset, (int) topOffset, (int) rightOffset, (int) bottomOffset);

        // 選択肢（4つ）の上段ボタンレイアウト
        leftOffset = (60.0f * ResourceHolder.scaleFactor);
        // The upper row of the four-choice layout starts at 260 and the lower row (below) at 364,
        // 104 design pixels apart. The bottom insets drop by the same 104 (254 to 150), so both
        // rows keep the same height.
        topOffset = (260.0f * ResourceHolder.scaleFactor);
        rightOffset = (60.0f * ResourceHolder.scaleFactor);
        bottomOffset = (254.0f * ResourceHolder.scaleFactor);
        androidx.core.app.c_2.e0(findViewById(R.id.choice_l_btns_upper), -1, -1,
                (int) leftOffset, (int) topOffset, (int) rightOffset, (int) bottomOffset);

        // 選択肢（4つ）の下段ボタンレイアウト
        leftOffset = (60.0f * ResourceHolder.scaleFactor);
        topOffset = (364.0f * ResourceHolder.scaleFactor);
        rightOffset = (60.0f * ResourceHolder.scaleFactor);
        bottomOffset = (150.0f * ResourceHolder.scaleFactor);
        androidx.core.app.c_2.e0(findViewById(R.id.choice_l_btns_lower), -1, -1,
                (int) leftOffset, (int) topOffset, (int) rightOffset, (int) bottomOffset);
    }

    /**
     * コマンド引数からテキストウィンドウへ表示するページの配列を組み立てる
    */
    public void buildTextPages(boolean isAutoExecute) {
        // Replaces textPages with a fresh list, so any pages of the previous text that were not
        // yet shown are dropped.
        textPages = new ArrayList<>();
        StringBuilder pageTexts = new StringBuilder();
        int length = 0;
        // commandArgs holds the message text followed by trailing comma fields: one for m, five
        // for auto_m (showTextLine reads the delay and display mode from those five). The message
        // may itself contain commas, so every leading field is joined back with commas. For
        // example, "Hello, world,0" as m yields "Hello, world".
        String[] split = commandArgs.split(",");
        if (!isAutoExecute) {
            length = split.length - 1;
        } else if (isAutoExecute) {
            length = split.length - 5;
        }
        for (int i = 0; i < length; i++) {
            if (i!=0) {
                pageTexts.append(",");
            }
            pageTexts.append(split[i]);
        }
        // Flag placeholders are substituted before any measuring, so the wrapping below works on
        // the final digits rather than on the {{flag_N}} tokens.
        String replacedText = replaceFlagPlaceholders(pageTexts.toString());
        // Auto text becomes exactly one page with no wrapping or page splitting; showTextLine or
        // TypingHandler displays it as is.
        if (isAutoExecute) {
            textPages.add(replacedText);
            return;
        }
        // ページ分割処理
        char[] displayChars;
        // A blank line forces a page break. Each clause between "\n\n" separators is flushed as
        // its own page when its last char is placed, even if it is shorter than four lines. An
        // empty clause adds no page because the inner loop never runs.
        String[] clauses = replacedText.split("\n\n");
        int charIndex;
        String currentText;
        String currentPage = "";
        // currentPage carries over between clauses only if it was left non-empty, which cannot
        // happen because each clause ends by flushing and clearing it.
        for (String clause : clauses) {
            displayChars= clause.toCharArray();
            charIndex = 0;
            currentText = "";
            for (char currentChar : displayChars) {
                // currentText is the line being built. When it holds a newline copied from the
                // source text, the whole line (newline included) moves into currentPage before the
                // next char is considered. The page is closed at once if that makes four lines.
                if (currentText.contains("\n")) { // 改行が含まれていたら、現在のページへ行を追加
                    currentPage = currentPage + currentText; // カレントページに今の変数までの文字列を追加する
                    if (isPageFull(currentPage)) {
                        textPages.add(currentPage);
                        currentPage = "";
                        currentText = "";
                    } else {
                        currentText = "";
                    }
                }

                // Measures the pixel width of the line plus the next char with the TextView's own
                // Paint, so the font and text size set in applyLayout affect the result.
                int width = (int) Layout.getDesiredWidth(currentText+currentChar, textView.getPaint());
                double sizeFactor = 0;
                // The usable width is textWidth (viewHeight - 40 from onCreate) minus 2 ×
                // ResourceHolder.quality; a line that would reach it wraps before the char.
                if (width < textWidth - 2 * ResourceHolder.quality) { // 次の文字を追加しても幅を超えない
                    // 文字列の幅を全角1.0、半角0.5の換算値で数値化する
                    String evalString = currentText + currentChar;
                    // A second cap counts width units. Chars up to '~' count 0.5, and so do the
                    // yen sign, the overline and halfwidth katakana U+FF61 to U+FF9F; every other
                    // char counts 1. A line may reach 38 units, so 38 full-width chars fit and a
                    // 39th wraps; plain ASCII allows up to 76.
                    for (int index = 0; index < evalString.length(); index++) {
                        char unit = evalString.charAt(index);
                        sizeFactor += (unit > '~' && unit != '\u00A5' && unit != '\u203E' && !(unit >= '\uFF61' && unit <= '\uFF9F')) ? 1 : 0.5;
                    }
                    if (sizeFactor <= 38) {
                        currentText = currentText + currentChar;
                    } else { // 行の長さを超えるので改行する
                        // Wrap: the line so far is appended to the page with a newline, and the
                        // char that did not fit starts the next line.
                        currentPage = currentPage + currentText + "\n";
                        currentText = String.valueOf(currentChar);
                        // A page that now has four newline-terminated lines is stored and a new
                        // one starts; the carried-over char stays in currentText for it.
                        if (isPageFull(currentPage)) { // ページが既にいっぱいのときはページを登録する
                            textPages.add(currentPage);
                            currentPage = "";
                        }
                    }
                } else { // 行の幅を超えるので改行する
                    // Same wrap as above, taken when the measured pixel width is too large even
                    // though the unit count would still allow the char.
                    currentPage = currentPage + currentText + "\n";
                    currentText = String.valueOf(currentChar);
                    if (isPageFull(currentPage)) { // ページが既にいっぱいのときはページを登録する
                        textPages.add(currentPage);
                        currentPage = "";
                    }
                }

                // When the clause's last char has been placed, the pending line and page are
                // flushed as one page, and currentPage is emptied for the next clause.
                charIndex++;
                if (displayChars.length == charIndex) { // すべての文字を追加しきった。
                    currentPage = currentPage + currentText;
                    textPages.add(currentPage);
                    currentPage = "";
                }
            }
        }
    }

    /** テキスト中の{{flag_N}}をフラグの値に置き換える */
    public String replaceFlagPlaceholders(String text) {
        // Finds tokens such as {{flag_12}}, strips the braces to get the key flag_12, and replaces
        // every copy with the flag's integer value. Tokens for flags not in the map are left as
        // written. For example, with flag_3 = 7, "HP {{flag_3}}" becomes "HP 7".
        Matcher matcher = Pattern.compile("(\\{\\{flag_[0-9]+\\}\\})").matcher(text);
        while (matcher.find()) {
            String placeholder = matcher.group();
            String flagName = placeholder.replaceAll("\\{", "").replaceAll("\\}", "");
            if (!flags.containsKey(flagName)) {
                continue;
            }
            int flagValue = flags.get(flagName);
            // The matcher scans the original string while text is rewritten. A token that appears
            // twice is found twice, but the first replaceAll already replaced every copy, so the
            // second call changes nothing.
            text = text.replaceAll("\\{\\{" + flagName + "\\}\\}", String.valueOf(flagValue));
        }
        return text;
    }

    /**
     * ノベル終了時の処理と次画面遷移
     */
    public void endScene(boolean isForce) {
        // Touches on the background are disabled first, so a tap during the fade cannot advance
        // the script.
        backgroundLayout.setEnabled(false);
        fastForward = 0;
        // exiting makes every pending delayed advance (stop, auto text, postNextCommand) skip
        // runNextCommand, so nothing runs after the fade starts.
        exiting = true;
        // Stops the next-page blink. textTimer is then null, and runNextCommand checks for null
        // before cancelling it.
        if (textTimer != null) {
            textTimer.cancel();
        }
        textTimer = null;
        System.gc();
        // The Android background layer and the engine scene fade out together. The listener set
        // just after the animation starts does the cleanup and the screen change.
        Animation animation = AnimationUtils.loadAnimation( this, R.anim.fadeout_slow);
        ((FrameLayout) findViewById(R.id.bg)).startAnimation(animation);
        scene.fadeOutScene(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // BGM keeps playing only when endingSound is exactly "-1.mp3" and the end was not
                // forced. Any other ending sound, e.g. "2.mp3", or isForce true releases it. The
                // ambient player and every SE player are always released.
                if (!(endingSound.equals("-1.mp3") && !isForce)) {
                    sessionHolder.mediaController.release();
                }
                ambientPlayer.release();
                stopSoundEffects();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                for (String[] imgParams : activeImages.values()) {
                    Integer imgId = Integer.parseInt(imgParams[0].replaceAll("img_", ""));
                    Integer layer = Integer.parseInt(imgParams[4]);
                }
                // The text window is emptied so the last page does not stay on screen during the
                // transition.
                TextView textBox = findViewById(R.id.text_window_tv);
                textBox.setText("");
                // The ending screen opens only for a natural end (isForce false) with playType 0,
                // 1 or 2. Forced exits, from the back key or the menu, and other play types only
                // finish the activity.
                if ((playType == 0 && !isForce) || (playType == 2 && !isForce) || ((playType == 1 && !isForce))) {
                    iteratePlayedScenes();
                    Intent endingIntent = new Intent(PlayAndengineActivity.this, NovelEndingActivity.class);
                    endingIntent.putExtra("endingSound", endingSound);
                    endingIntent.putExtra("authorName", authorName);
                    // Background image names collected while the scripts were parsed go to the
                    // ending screen as one JSON array string, in script order.
                    JSONArray backupInstance = new JSONArray(allBgImages);
                    String tempAllBg = backupInstance.toString();
                    endingIntent.putExtra("allBgImage", tempAllBg);
                    endingIntent.putExtra("epilogueText", epilogueText);
                    endingIntent.putExtra("specialThanks", specialThanks);
                    endingIntent.putExtra("title", novelTitle);
                    endingIntent.putExtra("novelId", novelId);
                    endingIntent.putExtra("playType", playType);
                    // Scene ids in the order they were played, including repeats.
                    endingIntent.putStringArrayListExtra("playedSceneList", (ArrayList<String>) playedScenes);

                    // The epilogue is split into pages here with a simpler rule than
                    // buildTextPages, which uses a plain character count per line instead of
                    // measured width. Flag placeholders are replaced first.
                    String replacementText = replaceFlagPlaceholders(epilogueText);
                    // 表示テキスト用のページリスト
                    ArrayList<String> epilogueTextPageList = new ArrayList<>();
                    char[] displayChars= replacementText.toCharArray();
                    int charIndex = 0;
                    String currentText = "";
                    String currentPage = "";
                    for (char currentChar : displayChars) {
                        // Once a blank line has reached the page, every "\n\n" pair is removed,
                        // one newline is appended and the page is stored. For example, a page
                        // "a\n\n" is stored as "a\n", so a blank line forces a page break.
                        if (currentPage.contains("\n\n")) { // 空行がある時、まず空行をトリムし、ページに追加し改行
                            currentPage = currentPage.replaceAll("\\n\\n", "");
                            currentPage = currentPage + "\n";
                            epilogueTextPageList.add(currentPage);
                            currentPage = "";
                        }
                        // A line that contains a source newline is moved into the page, and the
                        // page is closed when it then holds four lines.
                        if (currentText.contains("\n")) { // 改行が含まれていたら、現在のページへ行を追加
                            currentPage = currentPage + currentText; // カレントページに今の変数までの文字列を追加する
                            if (isPageFull(currentPage)) {
                                epilogueTextPageList.add(currentPage);
                                currentPage = "";
                                currentText = "";
                            } else {
                                currentText = "";
                            }
                        }
                        // Lines wrap by length alone. A line keeps growing while it has at most 32
                        // chars, so each line holds up to 33 chars before the next char starts a
                        // new one.
                        if (currentText.length() <= 32) {
                            currentText = currentText + currentChar;
                        } else {
                            currentPage = currentPage + currentText + "\n";
                            currentText = String.valueOf(currentChar);
                            if (isPageFull(currentPage)) {
                                epilogueTextPageList.add(currentPage);
                                currentPage = "";
                            }
                        }
                        charIndex++;
                        // After the last char the pending line and page are stored as the final
                        // page, however short.
                        if (displayChars.length == charIndex) {
                            currentPage = currentPage + currentText;
                            epilogueTextPageList.add(currentPage);
                            currentPage = "";
                        }
                    }
                    // The pre-split pages travel as a string list extra, next to the raw
                    // epilogueText.
                    endingIntent.putStringArrayListExtra("epilogueTextList", epilogueTextPageList);
                    startActivity(endingIntent);
                }
                // Runs on every path once the fade ends, so the player activity closes whether or
                // not the ending screen was started.
                PlayAndengineActivity.this.finish();
            }
        });
    }


    /**
     * 選択肢画像とボタンを初期化する
     */
    public void resetChoiceViews() {
        ((ImageView) findViewById(R.id.choice_s_window)).setImageResource(android.R.color.transparent);
        ((ImageView) findViewById(R.id.choice_l_window)).setImageResource(android.R.color.transparent);

        ((TextView) findViewById(R.id.choice_s_text)).setText("");
        ((TextView) findViewById(R.id.choice_l_text)).setText("");

        ((ImageView) findViewById(R.id.choice_s_btn1)).setImageResource(android.R.color.transparent);
        ((ImageView) findViewById(R.id.choice_s_btn2)).setImageResource(android.R.color.transparent);
        ((ImageView) findViewById(R.id.choice_l_btn1)).setImageResource(android.R.color.transparent);
        ((ImageView) findViewById(R.id.choice_l_btn2)).setImageResource(android.R.color.transparent);
        ((ImageView) findViewById(R.id.choice_l_btn3)).setImageResource(android.R.color.transparent);
        ((ImageView) findViewById(R.id.choice_l_btn4)).setImageResource(android.R.color.transparent);

        ((TextView) findViewById(R.id.choice_s_btntext1)).setText("");
        ((TextView) findViewById(R.id.choice_s_btntext2)).setText("");
        ((TextView) findViewById(R.id.choice_l_btntext1)).setText("");
        ((TextView) findViewById(R.id.choice_l_btntext2)).setText("");
        ((TextView) findViewById(R.id.choice_l_btntext3)).setText("");
        ((TextView) findViewById(R.id.choice_l_btntext4)).setText("");
    }

    /**
     * Called for each parsed script line in onCreate. For i and ci the image file is the second
     * comma field, taken from the part before any "***" options. Names containing "bg_" are
     * appended to allBgImages in script order, duplicates kept. For example,
     * "img_1,bg_room,3,0,1,1,0***0zz1zz0zz0" adds "bg_room".
     */
    public void collectBackgroundImage(String commandName, String commandArgs) {
        if (commandName.equals("i") || commandName.equals("ci")) {
            String bgImageFileName;
            if (commandArgs.contains("***")) {
                bgImageFileName = commandArgs.split("\\*\\*\\*")[0].split(",")[1];
            } else {
                bgImageFileName = commandArgs.split(",")[1];
            }

            if (bgImageFileName.contains("bg_")) {
                // エンディング用に背景画像名を記録する
                allBgImages.add(bgImageFileName);
            }
        }
    }

    /**
     * プレイ済みのシーンIDリストを走査する
     */
    public void iteratePlayedScenes() {
        String sceneNo = "";
        for (String sceneId : playedScenes) {
            sceneNo = sceneId;
        }
    }


    /** フラグを更新する */
    public void updateParams(String[] paramStrings) {
        // calcValue is shared by every entry in the array, and Random is created per call.
        int calcValue = 0;
        Integer assignStartNo;
        Integer assignEndNo;
        Random rnd = new Random();

        // Each "**" entry has the form "x,flagKey,op,value[,min,max]", and field 0 is not read. op
        // "0" adds, "1" subtracts, "3" multiplies, "4" divides and "2" assigns. value -1 means a
        // random integer from min to max; -2 means the value of the flag named in field 4. Entries
        // for flags not in the map are skipped. A null array, or one whose first entry is empty,
        // does nothing.
        if (paramStrings != null && paramStrings[0].length() > 0) {
            for (String paramItem : paramStrings) {
                String[] paramArgs = paramItem.split(",");
                if (flags.containsKey(paramArgs[1])) {
                    if (paramArgs[2].equals("0")) {//加算
                        if (Integer.parseInt(paramArgs[3]) == -1) { // 加算値がランダム値
                            // min-maxのランダム値を算出し計算で使用する
                            assignStartNo = Integer.parseInt(paramArgs[4]);
                            assignEndNo = Integer.parseInt(paramArgs[5]);
                            int randomValue = assignEndNo;
                            if (assignStartNo <= assignEndNo) {
                                // nextInt(max - min + 1) + min gives min to max inclusive; min 3
                                // and max 5 draws 3, 4 or 5. When min is greater than max, max
                                // itself is used.
                                randomValue = rnd.nextInt(assignEndNo - assignStartNo + 1) + assignStartNo;
                            }

                            calcValue = flags.get(paramArgs[1]) + randomValue;
                        }else if(Integer.parseInt(paramArgs[3]) == -2){ // 変数同士の計算
                            String targetFlagName1 = paramArgs[4];
                            if (flags.containsKey(targetFlagName1)) {
                                int targetFlagValue1 = flags.get(paramArgs[1]);
                                int targetFlagValue2 = flags.get(targetFlagName1);
                                calcValue = targetFlagValue1 + targetFlagValue2;
                            }
                        } else {
                            calcValue = flags.get(paramArgs[1]) + Integer.parseInt(paramArgs[3]);
                        }
                    } else if (paramArgs[2].equals("1")) { //減算
                        if (Integer.parseInt(paramArgs[3]) == -1) { // 減算値がランダム値
                            // min-maxのランダム値を算出し計算で使用する
                            assignStartNo = Integer.parseInt(paramArgs[4]);
                            assignEndNo = Integer.parseInt(paramArgs[5]);
                            int randomValue = assignEndNo;
                            if (assignStartNo <= assignEndNo) {
                                randomValue = rnd.nextInt(assignEndNo - assignStartNo + 1) + assignStartNo;
                            }
                            calcValue = flags.get(paramArgs[1]) - randomValue;
                        } else if(Integer.parseInt(paramArgs[3]) == -2){ // 変数同士の減算
                            String targetFlagName1 = paramArgs[4];
                            if (flags.containsKey(targetFlagName1)) {
                                int targetFlagValue1 = flags.get(paramArgs[1]);
                                int targetFlagValue2 = flags.get(targetFlagName1);
                                calcValue = targetFlagValue1 - targetFlagValue2;
                            }
                        } else {
                            calcValue = flags.get(paramArgs[1]) - Integer.parseInt(paramArgs[3]);
                        }
                    }else if (paramArgs[2].equals("3")) { //乗算
                        if (Integer.parseInt(paramArgs[3]) == -1) { // 乗数がランダム値
                            // min-maxのランダム値を算出し計算で使用する
                            assignStartNo = Integer.parseInt(paramArgs[4]);
                            assignEndNo = Integer.parseInt(paramArgs[5]);
                            int randomValue = assignEndNo;
                            if (assignStartNo <= assignEndNo) {
                                randomValue = rnd.nextInt(assignEndNo - assignStartNo + 1) + assignStartNo;
                            }
                            calcValue = randomValue * flags.get(paramArgs[1]);
                        } else if(Integer.parseInt(paramArgs[3]) == -2){ // 変数同士の乗算
                            String targetFlagName1 = paramArgs[4];
                            if (flags.containsKey(targetFlagName1)) {
                                int targetFlagValue1 = flags.get(paramArgs[1]);
                                int targetFlagValue2 = flags.get(targetFlagName1);
                                calcValue = targetFlagValue1 * targetFlagValue2;
                            }
                        } else {
                            calcValue = flags.get(paramArgs[1]) * Integer.parseInt(paramArgs[3]);
                        }
                    }else if (paramArgs[2].equals("4")) { // 除算
                        if (Integer.parseInt(paramArgs[3]) == -1) { // 除数がランダム値
                            // min-maxのランダム値を算出し計算で使用する
                            assignStartNo = Integer.parseInt(paramArgs[4]);
                            assignEndNo = Integer.parseInt(paramArgs[5]);
                            int randomValue = assignEndNo;
                            if (assignStartNo <= assignEndNo) {
                                randomValue = rnd.nextInt(assignEndNo - assignStartNo + 1) + assignStartNo;
                            }
                            // A random divisor of 0 stores 0 instead of throwing. Integer division
                            // truncates toward zero, so 7 / 2 = 3 and -7 / 2 = -3.
                            if (randomValue != 0) {
                                calcValue = flags.get(paramArgs[1]) / randomValue;
                            } else {
                                calcValue = 0;
                            }
                        } else if (Integer.parseInt(paramArgs[3]) == -2){ // 変数を使った計算
                            String targetFlagName = paramArgs[4];
                            // A target flag holding 0 also yields 0 rather than dividing.
                            if (flags.containsKey(targetFlagName)) {
                                // 0での除算を避ける
                                if (flags.get(targetFlagName) != 0) {
                                    calcValue = flags.get(paramArgs[1]) / flags.get(targetFlagName);
                                } else {
                                    calcValue = 0;
                                }
                            }
                        } else {
                            // 0での除算を避ける
                            if (Integer.parseInt(paramArgs[3]) != 0) {
                                // A literal divisor of 0 yields 0 as well; it is parsed twice,
                                // once for the check and once for the division.
                                calcValue = flags.get(paramArgs[1]) / Integer.parseInt(paramArgs[3]);
                            } else {
                                calcValue = 0;
                            }
                        }
                    } else if (paramArgs[2].equals("2")) { // 代入
                        // Assignment ignores the flag's current value. -1 draws the same inclusive
                        // random range as above, -2 copies another flag, and any other number is
                        // stored as is.
                        if (Integer.parseInt(paramArgs[3]) == -1) {
                            assignStartNo = Integer.parseInt(paramArgs[4]);
                            assignEndNo = Integer.parseInt(paramArgs[5]);
                            calcValue = assignEndNo;
                            if (assignStartNo <= assignEndNo) {
                                calcValue = rnd.nextInt(assignEndNo - assignStartNo + 1) + assignStartNo;
                            }
                        } else if (Integer.parseInt(paramArgs[3]) == -2) { // 別のフラグの値を代入
                            String flagName = paramArgs[4];
                            if (flags.containsKey(flagName)) {
                                calcValue = flags.get(flagName);
                            }
                        } else {
                            calcValue = Integer.parseInt(paramArgs[3]);
                        }
                    }
                    // 値を±999999999の範囲に収める
                    if (calcValue >= 999999999) {
                        calcValue = 999999999;
                    } else if (calcValue <= -999999999) {
                        calcValue = -999999999;
                    }
                    // The result is clamped to ±999999999 before it is stored, so 999999998 + 5
                    // becomes 999999999.
                    flags.put(paramArgs[1], calcValue);

                    // Only play types 1 and 2 have a flagAdapter, and the flag list is refreshed
                    // after each single change.
                    if (playType == 1 || playType == 2) { // フラグリストの表示を更新する
                        flagAdapter.updateFlags(flags, flagNames);
                    }
                }
            }

        }
    }

    /**
     * Opens the play menu instead of an options menu. Returning false tells Android not to display
     * a system options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        showMenu();
        return false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /** キーイベントを処理する */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always asks for confirmation and is consumed. OK calls endScene(true), so no ending
        // screen opens. Other keys return false without calling super.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 戻る
            final AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setIcon(android.R.drawable.ic_dialog_info);
            ad.setTitle("ノベルを終了してよろしいですか？");
            ad.setPositiveButton("OK",
                    (dialog, which) -> endScene(true));
            ad.setNegativeButton("キャンセル",
                    (dialog, which) -> {
                        // 何もしない
                    });
            ad.show();
            return true;
        }
        return result;
    }

    /**
     * Pauses the optional MediaPlayer and every repeat SE player. Each one is marked paused before
     * it is paused, and onResume clears that mark.
     */
    @Override
    public final void onPause() {
        super.onPause();
        MediaPlayer player = mediaPlayer;
        if (player != null && player.isPlaying()) {
            mediaPlayer.pause();
        }
        if (repeatPlayers.size() > 0) {
            for (RepeatPlayer repeatPlayer : repeatPlayers) {
                repeatPlayer.setPaused(true);
                repeatPlayer.pause();
            }
        }
    }

    /**
     * Resumes BGM, the MediaPlayer and every repeat SE player. Players whose inner player is null
     * only have their paused mark cleared.
     */
    @Override
    public final void onResume() {
        super.onResume();
        SoundPlayer bgmPlayer = sessionHolder.mediaController;
        if (bgmPlayer != null) {
            bgmPlayer.resume();
        }
        MediaPlayer player = mediaPlayer;
        if (player != null && !player.isPlaying()) {
            mediaPlayer.start();
        }
        for (RepeatPlayer repeatPlayer : repeatPlayers) {
            repeatPlayer.setPaused(false);
            if (repeatPlayer.player != null) {
                repeatPlayer.resume();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static void hideMenuButton(PlayMenuView playMenuView, boolean shouldHide) {
        playMenuView.hideButton(shouldHide);
    }

    /** セーブ名入力ダイアログを表示する */
    static void showSaveNameDialog(PlayAndengineActivity activity, FullScreenDialogFragment slotDialog,
                                   boolean isOverwrite, int slotIndex) {
        // Opens a second full-screen dialog on top of the slot dialog. SaveCallback receives both
        // dialogs, the slot index and whether the slot is being overwritten.
        FullScreenDialogFragment dialog = new FullScreenDialogFragment();
        SaveNameView view = new SaveNameView(activity);
        view.setListener(new SaveCallback(activity, dialog, slotIndex, slotDialog, isOverwrite));
        dialog.setContentView(view);
        dialog.show(activity.getSupportFragmentManager(), "pageSaveName");
    }

    /**
     * True when the text holds four newline-terminated lines in a row. '.' does not match a
     * newline, so "a\nb\nc\nd\n" is full but "a\nb\nc\nd" (no final newline) is not. Four empty
     * lines also count.
     */
    public boolean isPageFull(String currentPage) {
        Pattern pattern = Pattern.compile("(.*\\n){4}");
        Matcher matcher = pattern.matcher(currentPage);
        boolean matched = matcher.find();
        return matched;
    }

    /** メニューを閉じた後にノベルを終了する*/
    public void setupMenuDismiss() {
        // endScene(true) runs only from the menu's dismiss callback, so the menu is gone before
        // the fade starts. As a forced end it never opens the ending screen.
        binding.playMenuView.hide(
                new PlayMenuView.DismissListener() {
                    @Override
                    public void onDismissed() {
                        endScene(true);
                    }
                }
        );
    }

    /** テキストウィンドウの表示を切り替える*/
    public void toggleTextVisibility() {
        // INVISIBLE keeps the window's layout space, and textHidden flips after every call, so two
        // calls restore the original state.
        binding.playMenuView.hide(null);
        if (textHidden){
            binding.textWindow.setVisibility(View.VISIBLE);
        }
        else {
            binding.textWindow.setVisibility(View.INVISIBLE);
        }
        textHidden = !textHidden;
    }

    /** Backlog画面を表示する*/
    public void showBackLog() {
        // Opens only while the log window is INVISIBLE. A new FlagListAdapter wraps playedTexts
        // each time, so pages added since the last open appear. The window is set VISIBLE only
        // when the 500 ms linear fade-in ends, and the Close button set up in onCreate reverses
        // this.
        binding.playMenuView.hide(null);
        if (binding.backLogWindow.getVisibility() == View.INVISIBLE) {
            // バックログの内容をセット
            FlagListAdapter backLogAdapter = new FlagListAdapter(playedTexts, 24 * ResourceHolder.scaleFactor);
            binding.backLogList.setAdapter(backLogAdapter);
            Animation animation = AnimationUtils.loadAnimation(PlayAndengineActivity.this, R.anim.chara_fadein);
            animation.setDuration(500);
            animation.setInterpolator(new LinearInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    binding.backLogWindow.setVisibility(View.VISIBLE);
                }
            });
            binding.backLogWindow.startAnimation(animation);
        }

    }

    /** フラグリストの表示可否を切り替える*/
    public void toggleParameterWindow() {
        // Any state other than INVISIBLE, including GONE, is treated as shown and becomes
        // INVISIBLE.
        binding.playMenuView.hide(null);
        if (binding.parameterWindow.getVisibility() == View.INVISIBLE) {
            binding.parameterWindow.setVisibility(View.VISIBLE);
        } else {
            binding.parameterWindow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * セーブスロット選択ダイアログを表示する
     */
    public void showSaveDialog() {
        // Shows SaveSlotView for the current novelId in a full-screen dialog tagged
        // pageSelectSaveFile. The chosen slot goes to ResultCallback together with this dialog.
        binding.playMenuView.hide(null);
        final FullScreenDialogFragment dialog = new FullScreenDialogFragment();
        SaveSlotView view = new SaveSlotView(this, novelId, true);
        view.setListener(new ResultCallback(this, dialog, false));
        dialog.setContentView(view);
        dialog.show(getSupportFragmentManager(),"pageSelectSaveFile");
    }

    /** 画像の移動アニメーション処理*/
    public void showImage(boolean isFromLoad) {
        String[] args = null;
        // Args are "img_<id>,name,position,aniId,duration,alpha,flip", optionally followed by
        // "***angle zz scale zz x zz y". The option part takes priority over the position presets.
        if (commandArgs.contains("***")) {
            args = commandArgs.split("\\*\\*\\*");
        }
        String[] spriteInitArgs = null;
        if (args != null) {
            spriteInitArgs = args[0].split(",");
        } else {
            spriteInitArgs = commandArgs.split(",");
        }

        float angle = 0;
        float moveX;
        float moveY;
        float scale;
        if (args != null) {
            String[] aniArgs = args[1].split("zz");
            angle = Float.parseFloat(aniArgs[0]);
            scale = Float.parseFloat(aniArgs[1]);
            // Custom coordinates are doubled and y is negated, so x 100 and y -320 become 200 and
            // 640.
            moveX = Float.parseFloat(aniArgs[2]) * 2.0f;
            moveY = Float.parseFloat(aniArgs[3]) * -2.0f;
        } else if (spriteInitArgs[2].equals("0")) {
            moveX = 260.0f;
            moveY = 640.0f;
            scale = 1.0f;
        } else if (spriteInitArgs[2].equals("1")) {
            moveX = 480.0f;
            moveY = 640.0f;
            scale = 1.0f;
        } else if (spriteInitArgs[2].equals("2")) {
            moveX = 700.0f;
            moveY = 640.0f;
            scale = 1.0f;
        } else {
            moveX = 0.0f;
            moveY = 0.0f;
            scale = 0.0f;
        }

        int imageId = Integer.parseInt(spriteInitArgs[0].replaceAll("img_", ""));
        String imageName = spriteInitArgs[1];
        String position = spriteInitArgs[2];
        int aniId = Integer.parseInt(spriteInitArgs[3]);
        float duration = Float.parseFloat(spriteInitArgs[4]);
        float alpha = Float.parseFloat(spriteInitArgs[5]);
        // Field 6 equal to "1" draws the image mirrored; aniId and alpha are parsed but not passed
        // on.
        boolean isReverceImage = spriteInitArgs[6].equals("1");
        // Fast-forward shortens the move to 0.1 regardless of the scripted duration.
        if (fastForward == 1) {
            duration = 0.1f;
        }

        // During restoreScene nothing is animated. The final position, coordinates, angle and
        // scale are written into the ImageState that showCharacter recorded earlier, and that
        // state must already exist for this id.
        if (!isFromLoad) {
            scene.animateImage(imageId, moveX, moveY, scale, angle, duration, position, isReverceImage);
        } else {
            ImageState imgState = imageStates.get(imageId);
            imgState.position = position;
            imgState.x = moveX;
            imgState.y = moveY;
            imgState.angle = angle;
            imgState.scale = scale;
        }
    }


    public void showNextPage(boolean isAuto) {
        ((ImageView) findViewById(R.id.icon_next_iv)).setVisibility(View.INVISIBLE);
        // Normal-speed manual text starts a TypingHandler that types the first page one char per
        // 20 ms. Fast-forward manual text calls showNextPageTyped, which shows every page in turn.
        // Auto text always goes to showTextLine.
        if (fastForward == 0) {
            if (isAuto) {
                showTextLine();
            } else {
                typingHandler = new TypingHandler(false);
                typingHandler.sendEmptyMessage(1);
            }
        } else {
            if (isAuto) {
                showTextLine();
            } else {
                showNextPageTyped();
            }
        }
    }

    /**
     * 画像を表示する共通処理
     */
    public void showCharacter(boolean isFromLoad) {
        // Serves i (isFromLoad false) and ci (isFromLoad true). Args are
        // "[img_]seq,image,position,bitmapPos,..." with an optional "***angle zz scale zz x zz y"
        // part used for position "3".
        String mode = "0";
        String motionOptions = "0";
        String timeText = "0";
        String[] params;
        String seqStr;
        String image;
        String position;
        String bitmapPos;

        if (commandArgs.contains("***")) {
            String[] commandArgs2 = commandArgs.split("\\*\\*\\*");
            params = commandArgs2[0].split(",");
            motionOptions = commandArgs2[1];
            if (params[0].contains("img_")) {
                seqStr = params[0].replaceAll("img_", "");
            } else {
                seqStr = params[0];
            }
            image = params[1];
            position = params[2];
            bitmapPos = params[3];
        } else {
            params = commandArgs.split(",");
            if (params[0].contains("img_")) {
                seqStr = params[0].replaceAll("img_", "");
            } else {
                seqStr = params[0];
            }
            image = params[1];
            position = params[2];
            bitmapPos = params[3];

        }
        // A bitmapPos containing "null" falls back to "0".
        if (bitmapPos.contains("null")) {
            bitmapPos = "0";
        }

        // ci changes an image that is already shown; if no image with this seq is active, the
        // command is skipped by posting the next one. postNextCommand does nothing while skipping,
        // so a skipped ci does not advance during a restore.
        if (isFromLoad && !activeImages.containsKey(seqStr)) {
            postNextCommand(false);
            return;
        }

        String animation;
        // For i, field 4 is the animation flag and an optional sixth field the mode. For ci the
        // animation flag comes from the stored args of the original i, field 4 is the mode and
        // field 5 the time.
        if (!isFromLoad) {
            animation = params[4];
            mode = params.length == 6 ? params[5] : mode;
        } else {
            animation = activeImages.get(seqStr)[4];
            if (params.length >= 5) {
                mode = params[4];
            }
            if (params.length >= 6) {
                timeText = params[5];
            }
        }

        // i stores its args under seq, replacing any earlier image with that seq. ci only updates
        // the stored position at index 2 of that array.
        if (!isFromLoad) {
            activeImages.put(seqStr, params);
        } else {
            activeImages.get(seqStr)[2] = position;
        }

        // values holds the draw parameters: [0] angle, [1] scale, [2] x, [3] y, and [6] a second
        // copy of the scale. Unused slots stay 0, and scale defaults to 1.
        Float[] values = new Float[10];
        float time = Float.valueOf(timeText);
        Float zero = 0.0f;
        Arrays.fill(values, zero);
        Float one = 1.0f;
        values[1] = one;
        if (!isFromLoad && animation.equals("1")) {
            for (Map.Entry<String, String[]> entry : activeImages.entrySet()) {
                entry.getValue()[4].equals("1");
            }
        }
        // 描画位置は3で画像の座標指定とする
        if (!animation.equals("1")) {
            // Animation flag "1" keeps the defaults, which are 0 position with scale 1. Otherwise
            // positions 0, 1 and 2 use the same presets as showImage, and position 3 reads the
            // "zz" options.
            if (!position.equals("3")) {
                if (position.equals("0")) {
                    values[0] = zero;
                    values[1] = one;
                    values[2] = 260.0f;
                    values[3] = 640.0f;
                } else if (position.equals("1")) {
                    values[0] = zero;
                    values[1] = one;
                    values[2] = 480.0f;
                    values[3] = 640.0f;
                } else if (position.equals("2")) {
                    values[0] = zero;
                    values[1] = one;
                    values[2] = 700.0f;
                    values[3] = 640.0f;
                }
            } else { // 座標指定の時
                String[] modeArgs = motionOptions.split("zz");
                values[0] = Float.parseFloat(modeArgs[0]); // 回転角度
                // Negative angles are shifted into the 0 to 360 range, e.g. -30 becomes 330.
                if (values[0] < 0) {
                    values[0] = values[0] + 360.0f;
                }
                if (mode.equals("0")) {
                    values[1] = Float.parseFloat(modeArgs[1]);
                    values[6] = Float.parseFloat(modeArgs[1]);
                } else {
                    values[1] = Float.parseFloat(modeArgs[1]);
                    values[6] = Float.parseFloat(modeArgs[1]);
                }
                // Same coordinate mapping as showImage: x is doubled, and y is doubled and
                // negated.
                float moveY = Float.parseFloat(modeArgs[3]) * -2.0f; // 移動後のy
                values[2] = Float.parseFloat(modeArgs[2]) * 2.0f; // 移動後のx
                values[3] = moveY;
            }
        }

        // While skipping, only an ImageState is recorded and nothing is drawn; restoreScene draws
        // all recorded states once the replay is done.
        if (skipping) {
            int iSeq = Integer.parseInt(seqStr);
            int iAni = Integer.parseInt(animation);
            imageStates.put(iSeq, new ImageState(position, iSeq, image, Integer.parseInt(mode), values[2], values[3], values[0], values[1], iAni, time));
        } else {
            try {
                // ci builds a DrawImageTaskNoFade and i a DrawImageTask, each with the computed
                // values, the seq, mode, bitmapPos and time, while holding this activity's lock.
                if (isFromLoad) {
                    synchronized (this) {
                        C(new DrawImageTaskNoFade(PlayAndengineActivity.this, position, image, values, animation, seqStr, mode, bitmapPos, time));
                    }
                } else {
                    synchronized (this) {
                        C(new DrawImageTask(PlayAndengineActivity.this, position, image, values, animation, seqStr, mode, bitmapPos, time));
                    }
                }
            } catch (Exception e) {
                // If building or submitting the task throws, the image is skipped and the script
                // moves on through postNextCommand.
                postNextCommand(false);
            }
        }
    }

    /**
     * Shows the menu only when it is currently INVISIBLE, so repeated calls do not restart its
     * show.
     */
    public void showMenu() {
        if (findViewById(R.id.menu_view).getVisibility() == View.INVISIBLE) {
            ((PlayMenuView) (findViewById(R.id.menu_view))).show();
        }
    }

    /** A two-finger tap opens the play menu. */
    void handleTwoFingerTap() {
        showMenu();
    }

    /** Nothing sets editMode in the player, so there is nothing to handle. */
    void handleEditTouch() {
    }

    /** Called only by ModifierFinishHandler; the player keeps no animating state. */
    public void setAnimating(boolean animating) {
    }

    /**
    * 残りのページを一定間隔で順に表示する
    * */
    public void showNextPageTyped() {

        // Shows the first remaining page, adds it to the backlog and removes it, then 100 ms later
        // shows the next one. When none remain it runs the next command without waiting for a tap.
        // The m branch already advanced commandIndex. An empty list does nothing.
        if (textPages.size() > 0) {
            textView.setText(textPages.get(0));
            playedTexts.add(textView.getText().toString());
            textPages.remove(0);
            Handler textHandler = new Handler();
            textHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (textPages.size() == 0) {
                        runNextCommand();
                    } else {
                        showNextPageTyped();
                    }
                }
            },100);
        }
    }

    /**
     * 点滅タイマーを再開し、表示中のテキストをバックログへ追加する
     */
    static void startTextBlink(PlayAndengineActivity activity) {
        // Replaces the blink timer with a new daemon Timer, because a cancelled java.util.Timer
        // cannot schedule again. BlinkTask runs at once and then every 500 ms, and the finished
        // page is added to the backlog.
        activity.textTimer.cancel();
        activity.textTimer = new Timer(true);
        activity.textTimer.schedule(new BlinkTask(activity), 0, 500);
        activity.playedTexts.add(activity.textView.getText().toString());
    }

    /**
     * 自動送りのテキストを表示する
    */
    public void showTextLine() {
        // Touch stays disabled until the delayed advance runs, so auto text cannot be skipped by
        // tapping.
        backgroundLayout.setEnabled(false); // テキスト送り終わるまでテキストをタッチできないようにする
        // Reads the five trailing fields of auto_m: field length-5 is the delay in seconds and
        // length-4 the display mode. For "Hi,2.5,1,a,b,c" the delay is 2.5 and the mode "1"; the
        // last three fields are not read here.
        String[] textArgs = commandArgs.split(",");
        int length = textArgs.length;
        float delay = Float.parseFloat((textArgs[length - 5]));
        String displayMode = textArgs[length - 4];
        // Fast-forward forces instant display and a 0.1 s wait.
        if (fastForward == 1) {
            delay = 0.1f;
            displayMode = "1";
        }
        // Mode "1" shows the single page at once and advances after the delay. Any other mode
        // types it through TypingHandler, which waits the same delay after the last char.
        if (displayMode.equals("1")) { // 一括表示
            if (textPages.size() > 0) {
                textView.setText(textPages.get(0));
            } else {
                textView.setText("");
            }
            playedTexts.add(textView.getText().toString());
            if (textPages.size() > 0) {
                textPages.remove(0);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skipped once endScene has set exiting, so a wait still running during the
                    // fade does not start another command.
                    if (!exiting) {
                        waitTicks = 0;
                        runNextCommand();
                    }
                }
            }, (long)(delay  * 1000));
        } else {
            typingHandler = new TypingHandler(true, delay);
            typingHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 画像の透過度を変更する
    */
    public void transitionImage(boolean isFromLoad) {
        // Args are "img_<id>,flag,value"; the value divided by 100 goes to fadeImage, so 50
        // becomes 0.5. During a restore only the stored fadeDuration is set, scaled back by 100,
        // and the flag field is not kept.
        String[] args = commandArgs.split(",");
        int seq = Integer.parseInt(args[0].replace("img_", ""));
        boolean flag = args[1].equals("1");
        float frameNumber = Float.parseFloat(args[2]) / 100.0f;
        if (isFromLoad) {
            ImageState state = imageStates.get(seq);
            state.fadeDuration = frameNumber * 100;
        } else {
            scene.fadeImage(seq, flag, frameNumber);
        }
    }

    /** SEを停止する*/
    public void stopSoundEffects() {
        // Releases each repeat player and drops the se entry from savedState, so a save made
        // afterwards restores no looping SE.
        for (RepeatPlayer repeatPlayer : repeatPlayers) {
            repeatPlayer.release();
        }
        savedState.remove("se");
    }


    public void jumpToScene(String commandArgs) {
        backgroundLayout.setEnabled(false);
        // Args are "<sceneId>" or "<sceneId>z*z*z<type>". A missing type defaults to "1", which
        // makes clearScene fade out first; "12z*z*z0" jumps to scene 12 and clears at once.
        String scene = commandArgs.split("z\\*z\\*z")[0];
        String parmType = commandArgs.split("z\\*z\\*z").length == 1 ? "1" : commandArgs.split("z\\*z\\*z")[1];
        sceneId = scene;
        // The new scene starts at command 0. The run itself is scheduled by clearScene, through
        // ClearViewsAnimationListener or AutoAdvanceTask.
        commandIndex = 0;
        clearScene(parmType);
    }

    /**
     * 次のスクリプトコマンドを実行する
    * */
    public void runNextCommand() {
        // Clears skipping, so a restore's replay mode ends as soon as live execution starts.
        skipping = false;
        // Hides the next-page icon and stops its blink timer whenever the icon is visible.
        if (((ImageView) findViewById(R.id.icon_next_iv)).getVisibility() == View.VISIBLE) {
            if(textTimer != null) {
                textTimer.cancel();
            }
            ((ImageView) findViewById(R.id.icon_next_iv)).setVisibility(View.INVISIBLE);
        }
        try {
            // commandType and commandArgs are fields, and showCharacter, showImage, buildTextPages
            // and the other helpers read the current arguments from them. restoreScene overwrites
            // both while replaying.
            commandType = sceneCommands.get(sceneId).get(commandIndex);
            commandArgs = sceneArgs.get(sceneId).get(commandIndex);
            // 次の2コマンドが画像表示ならアセットを先読みする
            if (sceneCommands.get(sceneId).size() > commandIndex + 1 && sceneArgs.get(sceneId).size() > commandIndex + 1) {
                // Image names for the two lookahead commands are field 1 of the raw args, read
                // before any "***" split.
                String firstCommandType = sceneCommands.get(sceneId).get(commandIndex + 1);
                String firstCommandArgs = sceneArgs.get(sceneId).get(commandIndex + 1);
                if (firstCommandType.equals("i") || firstCommandType.equals("ci")) {
                    String firstImageName = firstCommandArgs.split(",")[1];
                    scene.loadImage(firstImageName);
                }
            }
            if (sceneCommands.get(sceneId).size() > commandIndex + 2 && sceneArgs.get(sceneId).size() > commandIndex + 2) {
                String secondCommandType = sceneCommands.get(sceneId).get(commandIndex + 2);
                String secondCommandArgs = sceneArgs.get(sceneId).get(commandIndex + 2);
                if (secondCommandType.equals("i") || secondCommandType.equals("ci")) {
                    String secondImageName = secondCommandArgs.split(",")[1];
                    scene.loadImage(secondImageName);
                }
            }
        } catch (NullPointerException | IndexOutOfBoundsException ex){
            // A missing scene or an index past the end of the scene's list ends the novel normally
            // (isForce false), so a scene that runs out of commands finishes like e_label.
            endScene(false);
            return;
        }
        // label starts a scene: it adds an engine layer, records the ending sound and epilogue,
        // logs the scene id and runs the next command at once. The part after the first "***" is
        // "sound" or "sound***epilogue". "x***3***Fin" gives endingSound "3.mp3" and epilogue
        // "Fin"; with no "***" the sound is "1.mp3" and the epilogue is kept.
        if (commandType.equals("label")) { // シーン先頭
            backgroundLayout.setEnabled(false);
            Integer.valueOf(sceneId).intValue();
            scene.addLayer();

            if (!commandArgs.contains("***")) {
                endingSound = "1.mp3";
            } else {
                String[] commandArgs2 = commandArgs.split("\\*\\*\\*", 2);
                if (commandArgs2[1].contains("***")) {
                    String[] bgmAndendingText = commandArgs2[1].split("\\*\\*\\*");
                    if (bgmAndendingText.length >= 2) {
                        endingSound = bgmAndendingText[0] + ".mp3";
                        epilogueText = bgmAndendingText[1];
                    } else {
                        endingSound = bgmAndendingText[0] + ".mp3";
                        epilogueText = "";
                    }
                } else {
                    endingSound = commandArgs2[1] + ".mp3";
                }
            }
            if (playedScenes == null) {
                playedScenes = new ArrayList<>();
            }
            playedScenes.add(sceneId);
            commandIndex++;
            runNextCommand();
            return;
        } else if (commandType.equals("m")) {
            // The index advances before the text is shown, so the runNextCommand called after the
            // last page moves on to the following command. Touch is enabled so a tap can continue.
            commandIndex++;
            backgroundLayout.setEnabled(true);
            buildTextPages(false);
            showNextPage(false);
        } else if (commandType.equals("auto_m")) {
            commandIndex++;
            backgroundLayout.setEnabled(true);
            buildTextPages(true);
            showNextPage(true);
        } else if (commandType.equals("i")) {
            // These image branches do not change commandIndex here; touch is disabled only at
            // normal speed.
            if (fastForward == 0) {
                backgroundLayout.setEnabled(false);
            }
            // Character表示
            showCharacter(false);
        } else if (commandType.equals("ci")) {
            if (fastForward == 0) {
                backgroundLayout.setEnabled(false);
            }
            showCharacter(true);
        } else if (commandType.equals("ei")) {
            if (fastForward == 0) {
                backgroundLayout.setEnabled(false);
            }
            eraseImage();
        } else if (commandType.equals("anim_img")) {
            if (fastForward == 0) {
                backgroundLayout.setEnabled(false);
            }
            showImage(false);
        } else if (commandType.equals("trans_img")) {
            if (fastForward == 0) {
                backgroundLayout.setEnabled(false);
            }
            transitionImage(false);
        } else if (commandType.equals("sc")) {
            // sc hands the whole argument string to jumpToScene, including any "z*z*z" type
            // suffix.
            jumpToScene(commandArgs);
        } else if (commandType.equals("select")) {
            // Choices reset fast-forward and re-enable touches, and the script stays here until a
            // button listener acts.
            fastForward = 0;
            backgroundLayout.setEnabled(true);
            int btn1Id ;
            int btn2Id ;
            int btn3Id ;
            int btn4Id ;
            String selectText;
            List<String> btnTexts = new ArrayList<>();
            List<String> commandArgsTemp = new ArrayList<>();
            Animation animation = AnimationUtils.loadAnimation(PlayAndengineActivity.this, R.anim.popup);
            Map<String, Object> properties = new HashMap<>();
            properties.put("touch", "OK");
            // Args are "question,text1,target1,text2,target2,...". After the first comma, odd
            // positions are button texts and even positions targets. For "Go?,Yes,5,No,6" the
            // question is "Go?" with Yes to 5 and No to 6.
            String[] commandArgs2 = commandArgs.split(",", 2);
            selectText = commandArgs2[0];
            String[] jumpNumbers = commandArgs2[1].split(",");
            // jumpNumberには、選択肢テキストとシーンIDが、カンマ区切りでつながっているので、それぞれ別の配列要素へ入れておく
            for (int i = 0; i < jumpNumbers.length; i++) {
                if ((i+1) % 2 != 0) { // 奇数番の文字列は選択肢テキスト
                    btnTexts.add(jumpNumbers[i]);
                } else { // 偶数番の文字列は選択後に移動先のシーンID
                    if (jumpNumbers[i].contains("z*z*z")) {
                        commandArgsTemp.add(jumpNumbers[i]);
                    } else {
                        commandArgsTemp.add(jumpNumbers[i]);
                    }
                }
            }
            ImageView[] btns = new ImageView[4];
            // Up to two choices use the small window and buttons; three or four use the large
            // layout.
            if (btnTexts.size()<= 2) {
                backgroundBitmap = BitmapUtils.loadBitmap(PlayAndengineActivity.this, "Common/bg_reader_select_1.png");
                ((ImageView)findViewById(R.id.choice_s_window)).setImageBitmap(backgroundBitmap);
                ((ImageView)findViewById(R.id.choice_s_window)).startAnimation(animation);
                ((TextView)findViewById(R.id.choice_s_text)).setText(selectText);
                btns[0] = (ImageView) findViewById(R.id.choice_s_btn1);
                btns[1] = (ImageView) findViewById(R.id.choice_s_btn2);
                ((ImageView)findViewById(R.id.choice_s_btn1)).startAnimation(animation);
                ((ImageView)findViewById(R.id.choice_s_btn2)).startAnimation(animation);
                // The small layout has no third or fourth text id. The loop below never needs them
                // because this branch has at most two texts.
                btn3Id = 0;
                btn4Id = 0;
                btn1Id = R.id.choice_s_btntext1;
                btn2Id = R.id.choice_s_btntext2;
            } else {
                backgroundBitmap = BitmapUtils.loadBitmap(PlayAndengineActivity.this, "Common/bg_reader_select_2.png");
                ((ImageView)findViewById(R.id.choice_l_window)).setImageBitmap(backgroundBitmap);
                ((ImageView)findViewById(R.id.choice_l_window)).startAnimation(animation);
                ((TextView)findViewById(R.id.choice_l_text)).setText(selectText);
                btn3Id = R.id.choice_l_btntext3;
                btn4Id = R.id.choice_l_btntext4;
                btns[0] = (ImageView) findViewById(R.id.choice_l_btn1);
                btns[1] = (ImageView) findViewById(R.id.choice_l_btn2);
                btns[2] = (ImageView) findViewById(R.id.choice_l_btn3);
                btns[3] = (ImageView) findViewById(R.id.choice_l_btn4);
                ((ImageView)findViewById(R.id.choice_l_btn1)).startAnimation(animation);
                ((ImageView)findViewById(R.id.choice_l_btn2)).startAnimation(animation);
                ((ImageView)findViewById(R.id.choice_l_btn3)).startAnimation(animation);
                ((ImageView)findViewById(R.id.choice_l_btn4)).startAnimation(animation);
                btn1Id = R.id.choice_l_btntext1;
                btn2Id = R.id.choice_l_btntext2;
            }
            // Only the first btnTexts.size() buttons get an image, text and listener. Each
            // listener shares properties, btns and the target list, and withIndex(i) gives it the
            // button's position.
            for (int i = 0; i < btnTexts.size(); i++) {
                Bitmap bitmap = backgroundBitmap = BitmapUtils.loadBitmap(PlayAndengineActivity.this, "Common/btn_choice_select.png");
                btns[i].setImageBitmap(bitmap);
                if (i == 0)  {
                    ((TextView)findViewById(btn1Id)).setText(btnTexts.get(i));
                } else if (i == 1) {
                    ((TextView)findViewById(btn2Id)).setText(btnTexts.get(i));
                } else if (i == 2) {
                    ((TextView)findViewById(btn3Id)).setText(btnTexts.get(i));
                } else if (i == 3) {
                    ((TextView)findViewById(btn4Id)).setText(btnTexts.get(i));
                }
                ChoiceTouchListener2 choiceTouchListener = new ChoiceTouchListener2(PlayAndengineActivity.this, properties, btns, commandArgsTemp);
                choiceTouchListener.withIndex(i);
                btns[i].setOnTouchListener(choiceTouchListener);
            }
        } else if (commandType.equals("select_w_pc")) { // 条件付き選択肢
            // Conditional choice: args are "question**choice1**choice2...", where each choice is
            // "text,scene++cond++cond". The count of choices picks the small or large layout as in
            // select.
            fastForward = 0;
            backgroundLayout.setEnabled(true);
            ImageView[] btns = new ImageView[4];
            int btn1Id ;
            int btn2Id ;
            int btn3Id ;
            int btn4Id ;
            String selectText;
            Animation animation = AnimationUtils.loadAnimation(PlayAndengineActivity.this, R.anim.popup);
            Map<String, Object> properties = new HashMap<>();

            properties.put("touch", "OK");
            String[] commandArgs2 = commandArgs.split("\\*\\*", 2);
            selectText = commandArgs2[0];
            String[] jumpNumbers = commandArgs2[1].split("\\*\\*");
            if (jumpNumbers.length <= 2) {
                backgroundBitmap = BitmapUtils.loadBitmap(PlayAndengineActivity.this, "Common/bg_reader_select_1.png");
                ((ImageView)findViewById(R.id.choice_s_window)).setImageBitmap(backgroundBitmap);
                ((ImageView)findViewById(R.id.choice_s_window)).startAnimation(animation);
                ((TextView)findViewById(R.id.choice_s_text)).setText(selectText);
                btn1Id = R.id.choice_s_btntext1;
                btn2Id = R.id.choice_s_btntext2;
                btns[0] = (ImageView) findViewById(R.id.choice_s_btn1);
                btns[1] = (ImageView) findViewById(R.id.choice_s_btn2);
                ((ImageView)findViewById(R.id.choice_s_btn1)).startAnimation(animation);
                ((ImageView)findViewById(R.id.choice_s_btn2)).startAnimation(animation);
                btn3Id = 0;
                btn4Id = 0;
            } else {
                backgroundBitmap = BitmapUtils.loadBitmap(PlayAndengineActivity.this, "Common/bg_reader_select_2.png");
                ((ImageView)findViewById(R.id.choice_l_window)).setImageBitmap(backgroundBitmap);
                ((ImageView)findViewById(R.id.choice_l_window)).startAnimation(animation);
                ((TextView)findViewById(R.id.choice_l_text)).setText(selectText);
                btn2Id = R.id.choice_l_btntext2;
                btn4Id = R.id.choice_l_btntext4;
                btns[0] = (ImageView) findViewById(R.id.choice_l_btn1);
                btns[1] = (ImageView) findViewById(R.id.choice_l_btn2);
                btns[2] = (ImageView) findViewById(R.id.choice_l_btn3);
                btns[3] = (ImageView) findViewById(R.id.choice_l_btn4);
                ((ImageView)findViewById(R.id.choice_l_btn1)).startAnimation(animation);
                ((ImageView)findViewById(R.id.choice_l_btn2)).startAnimation(animation);
                ((ImageView)findViewById(R.id.choice_l_btn3)).startAnimation(animation);
                ((ImageView)findViewById(R.id.choice_l_btn4)).startAnimation(animation);
                btn3Id = R.id.choice_l_btntext3;
                btn1Id = R.id.choice_l_btntext1;
            }
            // jumpNumberには、選択肢テキスト、シーンID、フラグ条件が「++」で結合されている
            for (int i = 0; i < jumpNumbers.length; i++) {
                backgroundBitmap = BitmapUtils.loadBitmap(PlayAndengineActivity.this, "Common/btn_choice_select.png");
                // Splits at the first "++": before it is "text,scene", after it the remaining
                // "++"-joined condition strings, which setChoices receives with the index.
                String[] jumpValues = jumpNumbers[i].split("\\+\\+", 2);
                String buttonText = jumpValues[0].split(",")[0];
                String targetScene = jumpValues[0].split(",")[1];
                String[] targetFlagNames = jumpValues[1].split("\\+\\+");
                btns[i].setImageBitmap(backgroundBitmap);
                if (i == 0)  {
                    ((TextView)findViewById(btn1Id)).setText(buttonText);
                } else if (i == 1) {
                    ((TextView)findViewById(btn2Id)).setText(buttonText);
                } else if (i == 2) {
                    ((TextView)findViewById(btn3Id)).setText(buttonText);
                } else if (i == 3) {
                    ((TextView)findViewById(btn4Id)).setText(buttonText);
                }
                MultiChoiceTouchListener multiChoiceTouchListener = new MultiChoiceTouchListener(PlayAndengineActivity.this, properties, btns, targetScene);
                multiChoiceTouchListener.setChoices(targetFlagNames, i);
                btns[i].setOnTouchListener(multiChoiceTouchListener);
            }

        } else if (commandType.equals("param_change")) { // フラグを増減する
            String debug = flags.toString();
            // Each "**" part is one flag update for updateParams, and the next command runs at
            // once.
            updateParams(commandArgs.split("\\*\\*"));
            commandIndex++;
            runNextCommand();
            return;
        } else if (commandType.equals("param_select")) { // 線形探索でAND条件に一致するシーンへ飛ぶ
            String debug = flags.toString();
            // Candidates are separated by "**", each "type,jumpId++cond++...", with conditions
            // "x,flag,op,value[,otherFlag]". The first candidate that has type "3", has no
            // conditions, or passes all of them decides the branch.
            String[] flagStrs = commandArgs.split("\\*\\*");
            for(String flagStr: flagStrs) { // 一つの分岐候補
                String[] elements = flagStr.split("\\+\\+"); // 0番目は遷移先、1番目以降は条件式
                String type = elements[0].split(",")[0];
                String jumpId = elements[0].split(",")[1];
                if ((elements.length == 1 && !type.equals("3")) || type.equals("3")) { // 条件なしで移行
                    String[] jumpIds = jumpId.split("z*z*z");
                    String scene = jumpIds[0];
                    // A jumpId starting with "0" continues with the next command; any other id
                    // jumps to that scene through jumpToScene.
                    if (!jumpId.substring(0, 1).equals("0")) { // 通常遷移
                        jumpToScene(jumpId);
                    } else { // 次のコマンドへ進む
                        commandIndex++;
                        runNextCommand();
                    }
                    return;
                }
                for (int i = 1; i < elements.length; i++) { // 0番目はシーン移行。1番目以降は条件式
                    String[] elements2 = elements[i].split(",");
                    // A condition on an unknown flag neither passes nor fails. A match is declared
                    // only when the last condition passes, so an unknown flag in the last
                    // condition keeps the candidate from matching.
                    if (flags.containsKey(elements2[1])) { // 条件式の1つめは必ずフラグ
                        int maxFlag = Integer.parseInt(elements2[3]);
                        int currentFlag = flags.get(elements2[1]);
                        // 条件が-1の場合は別のフラグと比較する
                        if (maxFlag == -1) {
                            // value -1 compares against the flag named in field 4, or against 0 if
                            // that flag does not exist.
                            if (flags.containsKey(elements2[4])) {
                                maxFlag = flags.get(elements2[4]);
                            } else {
                                maxFlag = 0;
                            }
                        }
                        // op "1" needs flag < value, "2" needs flag == value and "3" needs flag >
                        // value; any other op always passes. With the flag at 5, op "3" and value
                        // 3, the condition passes because 5 > 3.
                        boolean smaller = elements2[2].equals("1"); // 小なり
                        boolean notequal = elements2[2].equals("2"); // 等しい
                        boolean larger = elements2[2].equals("3"); // 大なり
                        // 条件に合わない場合はこの候補を打ち切る
                        if ((smaller && maxFlag <= currentFlag) || (notequal && maxFlag != currentFlag) || (larger && maxFlag >= currentFlag)) {
                            break;
                        } else {
                            // Reaching the last condition without a break means every condition
                            // held.
                            if (i == elements.length - 1) { // すべての条件式に一致した
                                if (!jumpId.substring(0, 1).equals("0")) { // 通常遷移
                                    jumpToScene(jumpId);
                                    return;
                                } else { // 次のコマンドへ進む
                                    commandIndex++;
                                    runNextCommand();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } else if (commandType.equals("vb")) {
            // Vibration follows the play_setting_device_vibration preference, which defaults to
            // on, and lasts 500 ms.
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
            boolean isVib = preference.getBoolean("play_setting_device_vibration", true);
            if (isVib) {
                vibrator.vibrate(500);
            }
            FrameLayout fl = (FrameLayout)findViewById(R.id.home);
            Animation anim = fl.getAnimation();
            // The view shake is built only when the home layout reports no animation attached.
            if (anim == null) {
                float toOffset = 10.0f * ResourceHolder.scaleFactor;
                float fromOffset = -10.0f * ResourceHolder.scaleFactor;
                // Moves x from -10 to 10 and y from 10 to -10 scaled px, 10 ms per pass. The 4
                // reversed repeats give five passes, about 50 ms.
                TranslateAnimation shake = new TranslateAnimation(fromOffset, toOffset, toOffset, fromOffset);
                shake.setDuration(10);
                shake.setRepeatCount(4);
                shake.setRepeatMode(Animation.REVERSE);
                shake.setInterpolator(new LinearInterpolator());
                // エンジン側の画面も揺らす
                scene.U(new h.a.b.e.f_2(
                        new h.a.b.e.k(
                                new h.a.b.e.g_2(0.01F, 0.0F, 0.0F, 10.0F, 10.0F),
                                new h.a.b.e.g_2(0.01F, 10.0F, 10.0F, -10.0F, -10.0F),
                                new h.a.b.e.g_2(0.01F, -10.0F, -10.0F, 10.0F, 10.0F),
                                new h.a.b.e.g_2(0.01F, 10.0F, 10.0F, 0.0F, 0.0F)
                        ),
                        4
                ));
                fl.startAnimation(shake);
            }
            // vb does not wait for the shake and advances at once.
            commandIndex++;
            runNextCommand();
        } else if (commandType.equals("bgm")) {
           // Args are "name" or "name,volume"; without a volume 1 is used. The raw args go into
           // savedState so restoreScene can replay them through playBgm.
           if (commandArgs.contains(",")) {
               String[] bgm = commandArgs.split(",");
               this.bgmName = bgm[0];
               float volume = Float.valueOf(bgm[1]);
               sessionHolder.mediaController.volume = volume;
           } else {
               this.bgmName = commandArgs;
               sessionHolder.mediaController.volume = 1f;
           }
            sessionHolder.mediaController.playLoop(this.bgmName);
            savedState.put("bgm", commandArgs); //保存
            commandIndex++;
            runNextCommand();
        } else if (commandType.equals("cbgmv")) {
            // Sets the current BGM volume from the first arg on both channels. It is not saved, so
            // a restore plays at the bgm command's volume.
            setChannelVolume(1);
            commandIndex++;
            runNextCommand();
        } else if (commandType.equals("sbgm")) {
            // Arg "0" stops BGM at once, and anything else fades it out. Either way savedState
            // forgets it, so a restore plays no BGM.
            this.bgmName = "";
            if (commandArgs.equals("0")) {
                sessionHolder.mediaController.release();
            } else {
                sessionHolder.mediaController.startFadeOut();
            }
            savedState.remove("bgm");
            commandIndex++;
            runNextCommand();
        } else if (commandType.equals("as")) {
            // Ambient args are "name,x,volume", with the volume in field 2 defaulting to 1; field
            // 1 is not read. A playback exception is ignored, and savedState is then not updated.
            String bgmName = "";
            float volume;
            String[] bgm = commandArgs.split(",");
            bgmName = bgm[0];
            volume = bgm.length >= 3 ? Float.valueOf(bgm[2]) : 1;
            this.ambientName = bgmName;
            try {
                this.ambientPlayer.volume = volume;
                this.ambientPlayer.playLoop(this.ambientName);
                savedState.put("as", commandArgs); //保存
            } catch (Exception e) {

            }
            commandIndex++;
            runNextCommand();
        } else if (commandType.equals("casv")) {
            // Same as cbgmv, applied to the ambient player.
            setChannelVolume(2);
            commandIndex++;
            runNextCommand();
        } else if (commandType.equals("sas")) {
            // "0" stops the ambient sound at once and anything else fades it out; the saved entry
            // is dropped either way.
            if (commandArgs.equals("0")) {
                this.ambientPlayer.release();
            } else {
                this.ambientPlayer.startFadeOut();
            }
            savedState.remove("as");
            commandIndex++;
            runNextCommand();

        } else if (commandType.equals("stop")) {
            // Waits the given seconds with touches disabled, e.g. "1.5" is 1500 ms. Fast-forward
            // skips the wait, and the delayed advance is dropped if the scene is exiting.
            if (fastForward == 0) {
                backgroundLayout.setEnabled(false);
                float seconds = Float.parseFloat(commandArgs);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!exiting) {
                            commandIndex++;
                            runNextCommand();
                        }
                    }
                }, (long)(seconds * 1000));
            } else {
                commandIndex++;
                runNextCommand();
            }
        } else if (commandType.equals("sse")) { // playSound effect
            // Args are "name,loopCount,delay,repeatCount,hasVolume,volume"; field 5 is used only
            // when field 4 is 1. Each new RepeatPlayer is kept in repeatPlayers so that pause,
            // resume and ese reach it.
            String[] soundEffectParams = commandArgs.split(",");
            String soundName = soundEffectParams[0];
            int loopCount = Integer.parseInt(soundEffectParams[1]);
            float delayTime =  Float.parseFloat(soundEffectParams[2]);
            int repeatCount =  Integer.parseInt(soundEffectParams[3]);
            float volume = Integer.parseInt(soundEffectParams[4]) == 1 ?  Float.valueOf(soundEffectParams[5]) : 1;
            RepeatPlayer repeatPlayer = new RepeatPlayer();
            repeatPlayers.add(repeatPlayer);
            repeatPlayer.volume = volume;
            repeatPlayer.playWithRepeat(soundName, loopCount, delayTime, repeatCount);
            // Only SE with loopCount 1 and repeatCount -1 are recorded for a restore.
            // savedState["se"] is a JSON array of their raw args in play order, and a stored array
            // that fails to parse is left unchanged.
            if (loopCount == 1 && repeatCount == -1) {
                if (savedState.containsKey("se")) {
                    try {
                        String seStr = savedState.get("se");
                        JSONArray ses = new JSONArray(seStr);
                        ses.put(commandArgs);
                        savedState.put("se", ses.toString());

                    } catch (Exception e) {

                    }
                } else {
                    JSONArray ses = new JSONArray();
                    ses.put(commandArgs);
                    savedState.put("se", ses.toString());
                }
            }
            commandIndex++;
            runNextCommand();
        } else if (commandType.equals("ese")) {
            stopSoundEffects();
            commandIndex++;
            runNextCommand();
        } else if (commandType.equals("vc")) {
            // Voice args are "name,volume". A missing or bad volume throws before playSe, so the
            // clip is skipped while the script still advances.
            try {
                String[] args  = commandArgs.split(",");
                String vc  = args[0];
                float volume = Float.valueOf(args[1]);
                sePlayer.volume = volume;
                sePlayer.playSe(vc);
            } catch (Exception e) {

            }
            commandIndex++;
            runNextCommand();
        } else if (commandType.equals("evc")) {
            sePlayer.release();
            commandIndex++;
            runNextCommand();
        } else if (commandType.equals("e_label")) {
            // Explicit end of the novel; ends with isForce false so the ending screen can open.
            endScene(false);
            return;
        } else { // それ以外
            // Unknown commands are skipped and the next one runs at once.
            commandIndex++;
            runNextCommand();
        }
    }

    /**
     * Posts the advance to the main handler instead of recursing, so it runs after the current
     * call returns. isContinuous true runs the same index again. The call is ignored while
     * skipping, so no advance is queued during restoreScene's replay.
     */
    public void postNextCommand(boolean isContinuous) {
        if (!skipping) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!exiting) {
                        if (!isContinuous) {
                            commandIndex++;
                        }
                        runNextCommand();
                    }
                }
            });
        }
    }

    public void setChannelVolume(int channel) {
        // Channel 1 sets the BGM player and 2 the ambient player, both sides to the first arg, so
        // "0.3" gives 0.3 left and right.
        String[] volstr = commandArgs.split(",");
        if (channel == 1) {
            sessionHolder.mediaController.getPlayer().setVolume(Float.valueOf(volstr[0]), Float.valueOf(volstr[0]));
        } else if (channel == 2) {
            ambientPlayer.getPlayer().setVolume(Float.valueOf(volstr[0]), Float.valueOf(volstr[0]));
        }
    }

    /** 保存されたBGM指定を再生する */
    public void playBgm(String bgmArgs) {
        // Replays a saved bgm argument string: "name,volume", or a bare name at volume 1. An empty
        // string plays nothing, and only the comma form updates bgmName.
        if (bgmArgs.contains(",")) {
            String[] bgm = bgmArgs.split(",");
            bgmName = bgm[0];
            float volume = Float.valueOf(bgm[1]);
            BgmPlayer player = sessionHolder.mediaController;
            player.volume = volume;
            player.playLoop(bgmName);
        } else if (!bgmArgs.equals("")) {
            BgmPlayer player = sessionHolder.mediaController;
            player.volume = 1.0f;
            player.playLoop(bgmArgs);
        }
    }

    /** 表示中の画像を消してシーンを切り替える */
    public void clearScene(String parmType) {
        if (fastForward == 0) {
            backgroundLayout.setEnabled(false);
        }
        FrameLayout ll = (FrameLayout) findViewById(R.id.image_section);
        // activeImages is swapped for an empty map before clearing. The old entries go to the
        // removal step, while commands of the new scene record into the fresh map.
        Map<String, String[]> clearedImages = activeImages;
        activeImages = new HashMap<>();
        ((TextView) findViewById(R.id.text_window_tv)).setText("");
        // Type "1" fades both the Android background and the engine scene, then
        // ClearViewsAnimationListener removes the old views. Other types remove them at once,
        // clear the engine scene and post AutoAdvanceTask.
        if (parmType.equals("1")) {
            Animation fadaOutAnim = AnimationUtils.loadAnimation(PlayAndengineActivity.this, R.anim.chara_fadeout);
            scene.fadeOutScene(false);
            ((FrameLayout) findViewById(R.id.bg)).startAnimation(fadaOutAnim);
            fadaOutAnim.setAnimationListener(new ClearViewsAnimationListener(PlayAndengineActivity.this, clearedImages, ll));
        } else {
            for (Map.Entry<String, String[]> entry : clearedImages.entrySet()) {
                // Each image view's id is its numeric seq, and its frame's id is seq + 10000, so
                // seq 7 removes views 7 and 10007.
                Integer imageId = Integer.parseInt(entry.getKey().replaceAll("img_", ""));
                ll.removeView(((ImageView)(PlayAndengineActivity.this.findViewById(imageId))));
                Integer shapeId = Integer.parseInt(entry.getKey()) + 10000;
                ll.removeView(((FrameLayout)(PlayAndengineActivity.this.findViewById(shapeId))));
            }
            scene.clearAll(false, false);
            handler.post(new AutoAdvanceTask(PlayAndengineActivity.this));
        }
    }

    /** セーブ位置までのコマンドを再生して画面と音を復元する */
    public void restoreScene() {
        // Replays commands 0 to commandIndex-1 of the saved scene with skipping set. Images only
        // update imageStates, label updates the ending data, and text, sound and choice commands
        // are ignored. Then each stored image is drawn once and saved BGM, looping SE and ambient
        // sound restart. onCreate calls this before the first runNextCommand, which resumes at
        // commandIndex.
        skipping = true;
        backgroundLayout.setEnabled(false);

        for (int i = 0; i < commandIndex; i++) {
            try {
                commandType = sceneCommands.get(sceneId).get(i);
                commandArgs = sceneArgs.get(sceneId).get(i);
            } catch (Exception e) {
                endScene(false);
                return;
            }
            // Same ending-sound parsing as the live label branch, without logging the scene id
            // again; playedScenes comes from the save instead.
            if (commandType.equals("label")) {// シーン先頭
                if (!commandArgs.contains("***")) {
                    endingSound = "1.mp3";
                } else {
                    String[] commandArgs2 = commandArgs.split("\\*\\*\\*", 2);
                    if (commandArgs2[1].contains("***")) {
                        String[] bgmAndendingText = commandArgs2[1].split("\\*\\*\\*");
                        if (bgmAndendingText.length >= 2) {
                            endingSound = bgmAndendingText[0] + ".mp3";
                            epilogueText = bgmAndendingText[1];
                        } else {
                            endingSound = bgmAndendingText[0] + ".mp3";
                            epilogueText = "";
                        }
                    } else {
                        endingSound = commandArgs2[1] + ".mp3";
                    }
                }
                Integer.valueOf(sceneId).intValue();
                scene.addLayer();
            } else if (commandType.equals("i")) {
                showCharacter(false);
            } else if (commandType.equals("ci")) {
                showCharacter(true);
            } else if (commandType.equals("anim_img")) {
                showImage(true);
            } else if (commandType.equals("ei")) {
                eraseImage();
            } else if (commandType.equals("trans_img")) {
                transitionImage(true);
            } else if (commandType.equals("e_label")) {
                endScene(false);
                return;
            }
        }

        // Draws each recorded image in one pass with its stored position, coordinates, scale,
        // angle and fade settings.
        for (Integer key : imageStates.keySet()) {
            ImageState state = imageStates.get(key);
            scene.showImage(state.position, state.imageName, state.x, state.y, state.fadeFlag, key, state.mode,
                    state.scale, state.angle, 0, false, state.fadeDuration);
        }

        // BGM再生
        if (savedState.containsKey("bgm")) {
            // A saved bgm entry is used first. Otherwise playBgm gets bgmName, which the replay
            // does not set, and an empty name plays nothing.
            playBgm(savedState.get("bgm"));
        } else {
            playBgm(bgmName);
        }


        // SE再生
        if (savedState.containsKey("se")) {
            // Each stored SE argument string is replayed the way sse did, without saving it again.
            // A malformed entry throws and stops the ones after it.
            String seStr = savedState.get("se");
            try {
                JSONArray currentCommands = new JSONArray(seStr);
                for (int i = 0; i < currentCommands.length(); i++) {
                    String commandArgs = currentCommands.getString(i);
                    String[] soundEffectParams = commandArgs.split(",");
                    String soundName = soundEffectParams[0];
                    int loopCount = Integer.parseInt(soundEffectParams[1]);
                    float delayTime =  Float.parseFloat(soundEffectParams[2]);
                    int repeatCount =  Integer.parseInt(soundEffectParams[3]);
                    float volume = Integer.parseInt(soundEffectParams[4]) == 1 ?  Float.valueOf(soundEffectParams[5]) : 1;
                    RepeatPlayer repeatPlayer = new RepeatPlayer();
                    repeatPlayers.add(repeatPlayer);
                    repeatPlayer.volume = volume;
                    repeatPlayer.playWithRepeat(soundName, loopCount, delayTime, repeatCount);
                }
            } catch (Exception ex) {

            }
        }
        // アンビエント再生
        if (savedState.containsKey("as")) {
            // Ambient restore uses the same "name,x,volume" layout as the as command.
            String  bgmName = "";
            float volume;
            String[] bgm = savedState.get("as").split(",");
            bgmName = bgm[0];
            volume = bgm.length >= 3 ? Float.valueOf(bgm[2]) : 1;
            this.ambientName = bgmName;
            this.ambientPlayer.volume = volume;
            this.ambientPlayer.playLoop(this.ambientName);
        }
    }

    /**
     * Types the first page in textPages one char per message, rescheduling message 1 every 20 ms,
     * so a 50-char page takes about one second. At the page end the page is removed; auto text
     * then advances after delay seconds, while manual text starts the blink and waits for a tap.
     */
    public class TypingHandler extends Handler {
        /**
         * true for auto_m, which advances on its own; false for m, which waits for a tap after
         * each page.
         */
        boolean autoAdvance;
        /**
         * Seconds to wait after an auto page; left at 0 for manual text.
         */
        float delay;
        TypingHandler(boolean advance) {
            autoAdvance = advance;
        }

        TypingHandler(boolean advance, float typingDelay) {
            autoAdvance = advance;
            delay = typingDelay;
        }


        /**
         * Overrides dispatchMessage rather than handleMessage, so message 1 is consumed here and
         * only other messages reach super.
         */
        @Override
        public void dispatchMessage(Message message) {
            try {
                // charIndex and typedText are activity fields shared with this handler, and they
                // are reset at each page end.
                if (!textPages.isEmpty()) {
                    char[] chars = textPages.get(0).toCharArray();
                    int length = chars.length;
                    if (charIndex < length) {
                        // Fast-forward turned on during manual typing hands off to
                        // showNextPageTyped. That shows the partly typed page in full and then the
                        // rest.
                        if (fastForward != 0 && !autoAdvance) { // 早送り時は一気に表示する
                            showNextPageTyped();
                            charIndex = 0;
                            typedText = "";
                        } else {
                            if (message.what == 1) {
                                currentChar = String.valueOf(chars[charIndex]);
                                typedText += currentChar;
                                textView.setText(typedText);
                                // The next char is sent through the typingHandler field rather
                                // than this, so if a newer handler has replaced it, typing
                                // continues there.
                                typingHandler.sendEmptyMessageDelayed(1, 20);
                                charIndex++;
                            } else {
                                super.dispatchMessage(message);
                            }

                        }
                    } else {
                        charIndex = 0;
                        typedText = "";
                        // The finished page is dropped; for manual text startTextBlink adds it to
                        // the backlog, and auto text adds it here.
                        textPages.remove(0);
                        if (autoAdvance) { // 自動送り
                            playedTexts.add(textView.getText().toString());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!exiting) {
                                        waitTicks = 0;
                                        runNextCommand();
                                    }
                                }
                            }, (long) (delay * 1000));
                        } else {
                            startTextBlink(PlayAndengineActivity.this);
                        }
                    }
                } else {
                    // With no page left the box is cleared and the blink starts, so an empty m
                    // still waits for a tap.
                    textView.setText("");
                    startTextBlink(PlayAndengineActivity.this);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen metrics come first because applyLayout, textWidth and the list sizes below all
        // read ResourceHolder values.
        initScreenMetrics();
        scene = new ImageController(this);
        binding = (PlayMenuBaseBinding) androidx.databinding.DataBindingUtil.bind(findViewById(R.id.root));
        // Maximum text line width: viewHeight minus 40, so 720 gives 680 px; buildTextPages
        // subtracts another 2 × quality.
        textWidth = ResourceHolder.viewHeight - 40;
        sceneCommands = new HashMap<>();
        sceneArgs = new HashMap<>();
        activeImages = new HashMap<>();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        ambientPlayer = new BgmPlayer();
        sePlayer = new SePlayer();
        repeatPlayers = new ArrayList<>();
        textView = findViewById(R.id.text_window_tv);
        backgroundBitmap = BitmapUtils.loadBitmap(PlayAndengineActivity.this, "Common/icon_next.png");
        ((ImageView)findViewById(R.id.icon_next_iv)).setImageBitmap(backgroundBitmap);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, (int) (5.0f * ResourceHolder.scaleFactor), (int) (5.0f * ResourceHolder.scaleFactor));
        params.gravity = Gravity.BOTTOM |  Gravity.RIGHT;
        ((ImageView)findViewById(R.id.icon_next_iv)).setLayoutParams(params);
        ((ImageView)findViewById(R.id.icon_next_iv)).setVisibility(View.INVISIBLE);

        // Backlog list height is viewWidth minus 100 scaled px.
        int backLogListHeight = (int) (ResourceHolder.viewWidth - ResourceHolder.scaleFactor * 100.0f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, backLogListHeight);
        ((ListView)findViewById(R.id.back_log_lv)).setDividerHeight(10);
        ((ListView)findViewById(R.id.back_log_lv)).setLayoutParams(layoutParams);
        backgroundBitmap = BitmapUtils.loadBitmap(PlayAndengineActivity.this, "Common/btn_choice_select.png");
        ((ImageView)findViewById(R.id.btn_back_log_close_iv)).setImageBitmap(backgroundBitmap);
        ((ImageView)findViewById(R.id.btn_back_log_close_iv)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP fades the backlog out over 500 ms and hides it when the fade
                // ends. Returning true consumes every touch on the close button.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Animation animation = AnimationUtils.loadAnimation(PlayAndengineActivity.this, R.anim.chara_fadeout);
                        animation.setDuration(500);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ((FrameLayout)(PlayAndengineActivity.this.findViewById(R.id.back_log_window_fl))).setVisibility(View.INVISIBLE);
                            }
                        });
                        ((FrameLayout)(PlayAndengineActivity.this.findViewById(R.id.back_log_window_fl))).startAnimation(animation);
                        break;
                }
                return true;
            }
        });


        FrameLayout.LayoutParams npParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        npParams.setMargins(0, 0, (int) (10.0f * ResourceHolder.scaleFactor), (int) (10.0f * ResourceHolder.scaleFactor));
        ((FrameLayout)findViewById(R.id.back_log_close_btn_fl)).setLayoutParams(npParams);
        ((TextView)findViewById(R.id.back_log_close_tv)).setTextColor(Color.argb(255, 255, 255, 255));
        ((TextView)findViewById(R.id.back_log_close_tv)).setText("Close");


        final DownloadStore dataSource = new DownloadStore(PlayAndengineActivity.this);
        NovelExporter exporter = new NovelExporter(this);
        JSONObject novelObject = null;
        try {
            // playType picks the source: 0 reads a downloaded novel, 1 and 2 export a local novel
            // by the userNovelId extra, and any other value parses novel_data from the json extra.
            playType = getIntent().getIntExtra("playType", 0);
            if (playType == 0) {
                novelId = getIntent().getStringExtra("novelId");
                HashMap<String, String> resultDataMap = (HashMap<String, String>) dataSource.getSaveData(novelId);
                // Missing or empty novelData in the save data falls back to getSaveInfo. The text
                // loaded there is passed to putDataMapEntry under the numeric id.
                if (resultDataMap.get("novelData") != null && !resultDataMap.get("novelData").equals("")) {
                    String resultText = resultDataMap.get("novelData");
                    novelObject = new JSONObject(resultText).getJSONObject("novel_data");
                } else { // 取得できなかった場合は別の取得元から読み込む
                    resultDataMap = (HashMap<String, String>) dataSource.getSaveInfo(novelId);
                    novelObject = new JSONObject(resultDataMap.get("novelData")).getJSONObject("novel_data");
                    if (novelObject != null) {
                        dataSource.putDataMapEntry(Integer.valueOf(novelId), resultDataMap.get("novelData"));
                    }
                }
                authorName = novelObject.getString("author_name");
                novelTitle = novelObject.getString("novel_title");
                specialThanks = novelObject.getString("special_thanks");
            } else if (playType == 1 || playType == 2) {
                novelId = String.valueOf(getIntent().getIntExtra("userNovelId", 0));
                Map nodeDatas = exporter.exportNovel(Integer.valueOf(novelId));
                novelObject = new JSONObject(nodeDatas);
                novelTitle = novelObject.getString("novel_title");
                specialThanks = novelObject.getString("special_thanks");
                authorName = getSharedPreferences( "userConfig", MODE_PRIVATE ).getString("nickname", "");
            } else { // その他
                String novelPlayParams = getIntent().getStringExtra("json");
                novelObject = new JSONObject(novelPlayParams).getJSONObject("novel_data");
            }
            // Each script line is "command::args" split at the first "::" only, so args may
            // contain "::". Lines without "::" are dropped from both lists together, keeping
            // command and argument indices aligned.
            JSONArray scenes = novelObject.getJSONArray("scenes");
            for (int i = 0; i < scenes.length(); i++) {
                JSONArray scriptsJsonArray = novelObject.getJSONArray("scenes").getJSONObject(i).getJSONArray("script");
                // sceneId is reused here as the parse cursor and is set to the real starting scene
                // further below.
                sceneId = novelObject.getJSONArray("scenes").getJSONObject(i).getString("scene_id");
                ArrayList<String> commands = new ArrayList<>();
                ArrayList<String> args = new ArrayList<>();
                for (int j = 0; j < scriptsJsonArray.length(); j++) {
                    String script = scriptsJsonArray.getString(j);
                    if (script.contains("::")) {
                        String[] commandArgs = script.split("::", 2);
                        commands.add(commandArgs[0]);
                        args.add(commandArgs[1]);
                        collectBackgroundImage(commandArgs[0], commandArgs[1]);
                    } else {
                        System.out.println("スクリプト破損");
                    }
                }
                sceneCommands.put(sceneId, commands);
                sceneArgs.put(sceneId, args);
            }
            // Every flag listed in parameter_mst starts at 0. A novel without parameter_mst has no
            // flags, and JSON errors here are ignored. Display names are stored only for play
            // types 1 and 2.
            try {
                JSONArray parameters = novelObject.getJSONArray("parameter_mst");
                for (int i = 0; i < parameters.length(); i++) {
                    flags.put(parameters.getJSONObject(i).getString("flag_name"), 0);
                    if (playType == 1 || playType == 2) {
                        flagNames.put(parameters.getJSONObject(i).getString("flag_name"), parameters.getJSONObject(i).getString("name"));
                    }
                }
            } catch (JSONException e) {
            }
            backgroundLayout = (FrameLayout) findViewById(R.id.bg);
            backgroundLayout.setClickable(true);
            // Background taps go to PlayAndengineTouchListener, and runNextCommand enables or
            // disables the layout per command.
            backgroundLayout.setOnTouchListener(new PlayAndengineTouchListener(this));
            applyLayout();
            SearchCondition savedResult = null;
            // Continuing ("1") reads the save list under AppState.title + "<novelId>_dnss_1" and
            // picks the entry at the saveSlot extra, 0 by default.
            if (getIntent().getStringExtra("isContinue") != null && getIntent().getStringExtra("isContinue").equals("1")) {
                String keyName = String.format("%s_dnss_1", novelId);
                List<SearchCondition> saveResult = (List<SearchCondition>) BitmapUtils.readObjectFromFile(AppState.title + keyName);
                if (saveResult.size() > 0) {
                    savedResult = saveResult.get(getIntent().getIntExtra("saveSlot", 0));
                }
            }
            if (playType == 0) {
                // playType 0 restores only when a save was found. The save supplies the scene,
                // savedState, command index, flags and played scenes, then restoreScene rebuilds
                // the screen.
                if ("0".equals(getIntent().getStringExtra("isContinue")) || savedResult == null) {
                    sceneId = novelObject.getJSONArray("scenes").getJSONObject(0).getString("scene_id");
                } else {
                    sceneId = savedResult.title;
                    savedState = (HashMap<String, String>) savedResult.attributes;
                    commandIndex = savedResult.count;
                    flags = savedResult.tags;
                    String currentCommand = String.valueOf(commandIndex);
                    playedScenes = savedResult.items;
                    restoreScene();
                }
            } else if (playType == 1) {
                sceneId = novelObject.getJSONArray("scenes").getJSONObject(0).getString("scene_id");
            } else if (playType == 2) {
                // playType 2 starts at startSceneId and seeds flags from testDefaultParams, a
                // map-style string. "{flag_1=3, flag_2=0}" sets flag_1 to 3 and flag_2 to 0.
                sceneId = getIntent().getStringExtra("startSceneId");
                String defaultParams = getIntent().getStringExtra("testDefaultParams");
                defaultParams = defaultParams.replace("{", "").replace("}", "");
                if (defaultParams.contains("flag")) {
                    String[] flagStrings = defaultParams.split(",");
                    for (int i = 0; i < flagStrings.length; i++) {
                        flagStrings[i] = flagStrings[i].trim();
                        int equalIndex = flagStrings[i].indexOf("=");
                        String flagName = flagStrings[i].substring(0, equalIndex);
                        String flagValue = flagStrings[i].substring(equalIndex + 1);
                        flags.put(flagName, Integer.parseInt(flagValue));
                    }
                }
            } else {
                sceneId = novelObject.getJSONArray("scenes").getJSONObject(0).getString("scene_id");
            }
            if (playType == 1 || playType == 2) {
                // Flag list panel: 370 × 430 scaled px at the top right with 10 px top and right
                // margins.
                int parameterListViewWidth = (int) (370 * ResourceHolder.scaleFactor);
                int parameterListViewHeight = (int) (430 * ResourceHolder.scaleFactor);
                FrameLayout.LayoutParams parameterLayoutParams = new FrameLayout.LayoutParams(parameterListViewWidth, parameterListViewHeight, Gravity.RIGHT);
                parameterLayoutParams.setMargins(0, (int) (10 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor), 0);
                binding.parameterWindow.setLayoutParams(parameterLayoutParams);
                ArrayList<String> strFlags = new ArrayList<>();
                ArrayList<Integer> flagKeys = new ArrayList<>();
                // Keys are sorted by the number after "flag_", so flag_2 comes before flag_10.
                // Each row reads "name : value".
                for (String key : flags.keySet()) {
                    flagKeys.add(Integer.valueOf(key.replace("flag_", "")));
                }
                Collections.sort(flagKeys);
                for (int i : flagKeys) {
                    strFlags.add(flagNames.get("flag_" + String.valueOf(i)) + " : " + String.valueOf(flags.get("flag_" + String.valueOf(i))));
                }
                float textSize = 20 * ResourceHolder.scaleFactor;
                flagAdapter = new FlagListAdapter(strFlags, textSize);
                ((ListView)findViewById(R.id.parameter_item_lv)).setAdapter(flagAdapter);

            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * ResourceHolder.scaleFactor);
            // Starts the script; after a restore it resumes at the saved commandIndex.
            runNextCommand();
        } catch (Exception ex) {
            // Any load or parse failure above shows an error dialog, and dismissing it closes the
            // activity.
            ConfirmDialog dialog = new ConfirmDialog(PlayAndengineActivity.this, "ノベルデータの読み込みに失敗しました。", false, null);
            dialog.setMessage("申し訳ございませんが、ノベルを削除後、再度ノベルをダウンロードしてください。");
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PlayAndengineActivity.this.finish();
                }
            });
            dialog.show();
        }
        // Menu controls are set visible for every playType except 0.
        binding.setMenuVisible(playType != 0);
        binding.playMenuView.setHost(this);
    }

    /**
     * Per-image state built while skipping. showImage and transitionImage update it, eraseImage
     * removes it, and restoreScene draws it in one pass.
     */
    public class ImageState {
        public String position;
        public String imageName;
        public float x;
        public float y;
        public int mode;
        public float angle;
        public float scale;
        /**
         * Holds the animation flag parsed from the i command.
         */
        public int fadeFlag;
        /**
         * Starts as the ci time (0 for i) and is overwritten by trans_img during a restore.
         */
        public float fadeDuration;

        /**
         * imageId is accepted but not stored, since the id is already the key in imageStates.
         */
        ImageState(String position, int imageId, String image, int mode, float moveX, float moveY, float angle, float scale, int animFlag, float frame) {
            this.position = position;
            this.imageName = image;
            this.x = moveX;
            this.y = moveY;
            this.mode = mode;
            this.angle = angle;
            this.scale = scale;
            this.fadeFlag = animFlag;
            this.fadeDuration = frame;
        }
    }

    /** イメージ削除処理*/
    public void eraseImage() {
        String imgId = "";
        // Args are "[img_]id,layer". While skipping, only the id's ImageState is dropped and
        // nothing is drawn.
        String[] args = commandArgs.split(",");
        if (args[0].contains("img_")) {
            imgId = args[0].replaceAll("img_", "");
        } else {
            imgId = args[0];
        }
        final String layer = args[1];
        if (skipping) {
            int iImgId = Integer.parseInt(imgId);
            if (imageStates.containsKey(iImgId)) {
                imageStates.remove(iImgId);
            }
            return;
        }
        try {
            // Outside a restore, the engine erase runs as a Runnable passed to C under this
            // activity's lock. Exceptions are ignored, and commandIndex is not changed here.
            synchronized (this) {
                final String idText = imgId;
                C(new Runnable() {
                    @Override
                    public void run() {
                        scene.eraseImage(Integer.parseInt(idText), Integer.parseInt(layer));
                    }
                });
            }
        } catch (Exception ex) {
        }
    }
}
