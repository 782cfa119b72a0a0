/*
 * Edits one novel scene as an ordered list of Effect scripts held by ScriptListAdapter and shown
 * in a ListView. onCreate chooses the starting list from the intent's transType: an empty list for
 * a new novel or a new scene, or the stored scripts of an existing scene after their parameters
 * are normalized. The add button, the edit-mode button and row taps move editMode through its
 * states; handleScriptClick checks image-script ordering before moveScript and updateLinkedScripts
 * rewrite the adapter's list, which every method reads and changes in place. dirty records unsaved
 * edits; saveScript writes the scene through SceneDbWriter and then records the materials it uses.
 * Per-category material sort histories are kept in private files and mirrored into AppState lists
 * chosen by divIndex.
 */
package jp.co.draredex.novelchan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.list.adapter.ScriptListAdapter;
import jp.co.draredex.novelchan.util.NovelDbHelper;
import app.novel.db.NovelDao;
import app.novel.db.SceneDbWriter;
import app.dialog.AppDialog;
import app.dialog.ConfirmDialog;
import app.dialog.CustomProgressDialog;
import app.dialog.FullScreenDialogFragment;
import app.dialog.ItemChoiceDialogBuilder;
import app.popup.BackgroundImagePopup;
import app.popup.BgListPopup;
import app.popup.CommandPickerPopup;
import app.popup.EmbedParameterView;
import app.popup.ImageCategoryPopup;
import app.popup.ImageChangeDialog;
import app.popup.ImageListPopup;
import app.popup.ImageTypePopup;
import app.popup.MenuDialog;
import app.popup.ScriptMenuPopup;
import app.popup.SeCategoryPopup;
import app.popup.TextInputPopup;
import app.popup.VolumePopup;
import app.popup.WaitTimePopup;
import app.AppState;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.Chapter;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.data.Position;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.data.Volume;
import jp.co.draredex.novelchan.util.BitmapCache;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScriptListActivity extends NovelHomeActivity {

    /**
     * Edit-mode states: NONE is idle, MOVE waits for the row to move, MOVE_TARGET waits for the
     * row to place it beside, and INSERT_TARGET waits for the row after which a picked command is
     * inserted.
     */
    static final int SELECTED_NONE = 0;
    static final int SELECTED_MOVE = 1;
    static final int SELECTED_MOVE_TARGET = 2;
    static final int SELECTED_INSERT_TARGET = 3;

    /**
     * Read from the "nowEditNovel" intent extra; its userNovelId keys every NovelDao query here
     * and the outer level of usedMaterialMap.
     */
    public UserNovel novel;
    public NovelScene scene;

    public ScriptListAdapter scriptAdapter;

    /**
     * Taken from the intent: 0 and 1 start with an empty list, 2 loads a stored scene. saveScript
     * passes it to saveScene, forcing 0 when the novel row is not found in the database.
     */
    public int transType = 0;
    /**
     * Passed to saveScene as its last argument; stays true until a save has completed without
     * throwing.
     */
    public Boolean firstSave = true;
    public int editMode = SELECTED_NONE;

    private Toast editToast;
    private Toast insertToast;

    public Position editState;

    /**
     * Created by the add button; in INSERT_TARGET mode handleScriptClick calls addCommand on it
     * and then dismisses it.
     */
    public CommandPickerPopup insertHelper;
    public ImageTypePopup imageTypePopup;
    public BackgroundImagePopup backgroundImagePopup;
    public ImageCategoryPopup imageCategoryPopup;
    public SeCategoryPopup seCategoryPopup;
    public BgListPopup bgListPopup;
    public ImageChangeDialog imageChangeDialog;
    public ImageListPopup imageListPopup;
    /**
     * Command index stored by showInsertPosition and passed to insertHelper.addCommand when the
     * target row is tapped.
     */
    int insertRow;
    int insertColumn;

    /**
     * Index of the row picked in SELECTED_MOVE mode; moveScript reads it to remove the original
     * row, and resetEditMode returns it to 0.
     */
    public int moveSourceIndex = 0;
    /**
     * Set to true by each edit here; handleExit asks before leaving while it is true, and a
     * completed non-finishing save sets it back to false.
     */
    public Boolean dirty;
    // The position dialog's current choice is "自由配置" (free placement); its OK then opens SetImageFreeActivity.
    public boolean isFreePosition;

    /**
     * Material lists selected by divIndex in saveSortEntry: 1 is charList, 2 bgList, 3 bgmList, 4
     * seList, 5 asList, 6 cvList.
     */
    public List<Volume> charList = new ArrayList<Volume>();
    public List<Volume> bgList = new ArrayList<Volume>();
    public List<Volume> bgmList = new ArrayList<Volume>();
    public List<Volume> seList = new ArrayList<Volume>();
    public List<Volume> asList = new ArrayList<Volume>();
    public List<Volume> cvList = new ArrayList<Volume>();

    public Map<Integer, String> mergeParamList = new HashMap<>();

    /**
     * collectMaterials replaces this scene's entry and then stores the whole map under the name
     * "createNovelUsedMaterialList".
     */
    public Map<Integer, Map<Integer, Set<Integer>>> usedMaterialMap;   // userNovelId, sceneId, materialIds
    /**
     * Maps a script's backgroundPath or imageUrl to its material id for collectMaterials.
     */
    Map<String, Integer> materialIdMap;
    public Map<Integer, Map<Integer, String>> embedParams = new HashMap<>();
    public Map<Integer, Map<Integer, String>> embedDefaults = new HashMap<>();

    public Boolean dirtyFlag;
    /**
     * Made non-cancelable in onCreate and shown at each onResume just before ScriptSortLoader
     * starts.
     */
    CustomProgressDialog progressDialog;

    {
        // dirty starts as false rather than null; handleExit unboxes it in an if, which would
        // throw on null.
        dirtyFlag = false;
        dirty = dirtyFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_script_list);

        // Not cancelable, so the user cannot dismiss it while the loader thread started in
        // onResume is running.
        progressDialog = new CustomProgressDialog(this);
        progressDialog.setCancelable(false);

        setupDisplayMetrics();

        NovelDao sceneDao = new NovelDao(this);

        // transType 0 and 1 open the title dialog with canFinish true, so cancelling that first
        // dialog can close the screen before a scene exists.
        novel = (UserNovel) getIntent().getSerializableExtra("nowEditNovel");
        transType = getIntent().getIntExtra("transType", -1);

        editState = new Position();

        // First scene of a new novel: the scene id is fixed at 1 and the list starts empty.
        if (transType == 0) {
            List<Effect> scriptList = new ArrayList<Effect>();
            scriptAdapter = new ScriptListAdapter(this, scriptList);
            ((ListView) findViewById(R.id.script_lv)).setAdapter(scriptAdapter);

            scene = new NovelScene();
            scene.sceneId = 1;
            showTitleDialog(true);
        } else if (transType == 1) {
            List<Effect> scriptList = new ArrayList<Effect>();
            scriptAdapter = new ScriptListAdapter(this, scriptList);
            ((ListView) findViewById(R.id.script_lv)).setAdapter(scriptAdapter);

            scene = new NovelScene();
            scene.sceneId = sceneDao.getNextSceneId(novel.userNovelId);
            scene.position = sceneDao.getNextScenePosition(novel.userNovelId);
            showTitleDialog(true);
        } else if (transType == 2) {
            scene = (NovelScene) getIntent().getSerializableExtra("nowEditScene");

            List<Effect> scriptList = sceneDao.getScripts(novel.userNovelId, scene.sceneId);

            Map<Integer, Integer> volMap = new HashMap<>();

            // パラメータを最新の一覧に合わせ、type=4のスクリプトには同じ画像のtype=2スクリプトの値を引き継ぐ
            for (int i=0; i < scriptList.size(); i++) {
                Effect item = scriptList.get(i);
                // Type 10 rows carry their own instruction list, while types 8 and 9 carry one
                // element list per branch; each is merged with the novel's current parameter list
                // so removed kinds drop out and new kinds appear.
                if (item.type == 10) {
                    item.instructions = mergeParameters(item.instructions);
                } else if (item.type == 8 || item.type == 9) {
                    for (int j = 0; j < item.branches.size(); j++) {
                        Chapter branch = item.branches.get(j);
                        branch.elements = mergeParameters(branch.elements);
                    }
                }

                // volMap holds, per alignment, the volume of the most recent type-2 row seen so
                // far, and a later type-4 row with that alignment takes it. Example: a type 2 row
                // with alignment 3 and volume 1, followed by a type 4 row with alignment 3, sets
                // that row's volume to 1; a type 4 row that comes before any type 2 row keeps its
                // own value.
                if (item.type == 2) {
                    volMap.put(item.alignment, item.volume);
                } else if (item.type == 4) {
                    if (volMap.containsKey(item.alignment)) {
                        item.volume = volMap.get(item.alignment);
                    }
                }
            }

            scriptAdapter = new ScriptListAdapter(this, scriptList);
            ((ListView) findViewById(R.id.script_lv)).setAdapter(scriptAdapter);
        }

        setupTitleBar("");

        ((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new ScriptListButtonListener(this));

        ((TextView) findViewById(R.id.novel_title_tv)).setText(scene.title);

        // The inherited bitmap field is reused for every image loaded on this screen, including
        // the pressed and normal button states in the touch listeners.
        bitmap = BitmapUtils.loadBitmap(this, "background/common_bg.png");
        ((ImageView) findViewById(R.id.background)).setImageBitmap(bitmap);

        View btns1Fl = findViewById(R.id.btns1_fl);
        // Layout numbers here are in base units multiplied by ResourceHolder.scaleFactor and
        // truncated to int; at scale 1.5 this top margin is 132 pixels.
        int marginTop = (int) (88 * ResourceHolder.scaleFactor);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, marginTop, 0, 0);
        btns1Fl.setLayoutParams(lp);

        // Each call below receives a view and base-unit numbers scaled the same way, for example
        // 286 * 1.5 = 429 at scale 1.5.
        androidx.core.app.c_2.c0(findViewById(R.id.content),
                (int) (0 * ResourceHolder.scaleFactor),
                (int) (286 * ResourceHolder.scaleFactor));

        androidx.core.app.c_2.l0(findViewById(R.id.btns1_fl),
                (int) (640 * ResourceHolder.scaleFactor), (int) (99 * ResourceHolder.scaleFactor));

        androidx.core.app.c_2.l0(findViewById(R.id.btns2_fl),
                (int) (640 * ResourceHolder.scaleFactor), (int) (99 * ResourceHolder.scaleFactor));

        androidx.core.app.c_2.c0(findViewById(R.id.btn_edit_title),
                (int) (45 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor));

        androidx.core.app.c_2.c0(findViewById(R.id.btn_menu),
                (int) (343 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor));

        androidx.core.app.c_2.c0(findViewById(R.id.btn_add),
                (int) (20 * ResourceHolder.scaleFactor), (int) (15 * ResourceHolder.scaleFactor));

        androidx.core.app.c_2.c0(findViewById(R.id.btn_edit_mode),
                (int) (368 * ResourceHolder.scaleFactor), (int) (15 * ResourceHolder.scaleFactor));

        androidx.core.app.c_2.c0(findViewById(R.id.total_script_count),
                (int) (180 * ResourceHolder.scaleFactor), (int) (12 * ResourceHolder.scaleFactor));

        bitmap = BitmapUtils.loadBitmap(this, "ScriptList/btn_title_edit.png");
        ((ImageView) findViewById(R.id.btn_edit_title)).setImageBitmap(bitmap);

        bitmap = BitmapUtils.loadBitmap(this, "ScriptCreate/btn_menu.png");
        ((ImageView) findViewById(R.id.btn_menu)).setImageBitmap(bitmap);

        bitmap = BitmapUtils.loadBitmap(this, "ScriptCreate/btn_add.png");
        ((ImageView) findViewById(R.id.btn_add)).setImageBitmap(bitmap);

        bitmap = BitmapUtils.loadBitmap(this, "ScriptCreate/btn_edit_mode.png");
        ((ImageView) findViewById(R.id.btn_edit_mode)).setImageBitmap(bitmap);

        bitmap = BitmapUtils.loadBitmap(this, "ScriptCreate/section_script.png");
        ((ImageView) findViewById(R.id.bar_script)).setImageBitmap(bitmap);

        ((TextView) findViewById(R.id.total_script_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * ResourceHolder.scaleFactor);
        ((ImageView) findViewById(R.id.btn_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Caps the list at 999 rows, matching the "/999" shown in the counter; while any
                // edit mode is active the tap is ignored.
                if (scriptAdapter.scripts.size() < 999) {
                    if (editMode == SELECTED_NONE) {
                        insertHelper = new CommandPickerPopup(ScriptListActivity.this);
                    }
                } else {
                    new ConfirmDialog(ScriptListActivity.this, "スクリプトはこれ以上追加できません。").show();
                }
            }
        });
        ((ImageView) findViewById(R.id.btn_edit_mode)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reordering needs at least two rows. A tap while any edit mode is active calls
                // resetEditMode, so the same button both starts and cancels a move.
                if (scriptAdapter.scripts.size() > 1) {
                    ((ListView) findViewById(R.id.script_lv)).setDrawSelectorOnTop(true);

                    if (editMode == SELECTED_NONE) {
                        bitmap = BitmapUtils.loadBitmap(ScriptListActivity.this, "ScriptCreate/btn_edit_mode_o.png");
                        ((ImageView) findViewById(R.id.btn_edit_mode)).setImageBitmap(bitmap);
                        // From here the next row tap is taken as the source of the move by
                        // handleScriptClick.
                        editMode = SELECTED_MOVE;

                        editToast = Toast.makeText(ScriptListActivity.this, "移動したいスクリプトを選択してください。", Toast.LENGTH_SHORT);
                        editToast.show();
                    } else {
                        resetEditMode();
                    }
                } else {
                    new ConfirmDialog(ScriptListActivity.this, "入れ替えるスクリプトがありません。").show();
                }
            }
        });
        ((ListView) findViewById(R.id.script_lv)).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, final int pos, final long id) {
                        handleScriptClick(pos);
                    }
                }
        );

        ((ImageView) findViewById(R.id.btn_edit_title)).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motion) {
                // ACTION_DOWN shows the pressed image and ACTION_UP restores it and opens the
                // title dialog; returning true consumes ACTION_DOWN, which is what lets the later
                // ACTION_UP reach this listener.
                final int action = motion.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        bitmap = BitmapUtils.loadBitmap(ScriptListActivity.this, "ScriptList/btn_title_edit_o.png");
                        ((ImageView) findViewById(R.id.btn_edit_title)).setImageBitmap(bitmap);
                        break;
                    case MotionEvent.ACTION_UP:
                        bitmap = BitmapUtils.loadBitmap(ScriptListActivity.this, "ScriptList/btn_title_edit.png");
                        ((ImageView) findViewById(R.id.btn_edit_title)).setImageBitmap(bitmap);
                        // false here, unlike the first-time call in onCreate, so cancelling only
                        // closes the dialog.
                        showTitleDialog(false);
                }
                return true;
            }
        });

        ((ImageView) findViewById(R.id.btn_menu)).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motion) {
                final int action = motion.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        bitmap = BitmapUtils.loadBitmap(ScriptListActivity.this, "ScriptCreate/btn_menu_o.png");
                        ((ImageView) findViewById(R.id.btn_menu)).setImageBitmap(bitmap);
                        break;
                    case MotionEvent.ACTION_UP:
                        bitmap = BitmapUtils.loadBitmap(ScriptListActivity.this, "ScriptCreate/btn_menu.png");
                        ((ImageView) findViewById(R.id.btn_menu)).setImageBitmap(bitmap);
                        // ACTION_UP restores the normal image before opening the script menu
                        // popup, as for the title button above.
                        new ScriptMenuPopup(ScriptListActivity.this);
                }
                return true;
            }
        });

        ((TextView) findViewById(R.id.total_script_count)).setText(new StringBuilder("スクリプト数：").append(String.valueOf(scriptAdapter.getCount())).append("/999").toString());

        // select_insert_position
        bitmap = BitmapUtils.loadBitmap(this, "Common/btn_choice_select.png");

        findViewById(R.id.select_insert_position_cancel_btn_fl).setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        androidx.core.app.c_2.f0(findViewById(R.id.select_insert_position_cancel_btn_fl),
                0, 0,
                (int) (20 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor),
                Gravity.BOTTOM | Gravity.RIGHT);
        // The cancel button is sized to 65% of its image's pixel size, e.g. a 200 x 80 bitmap
        // gives 130 x 52.
        androidx.core.app.c_2.l0(findViewById(R.id.select_insert_position_cancel_btn_fl),
                (int) (bitmap.getWidth() * 0.65f), (int) (bitmap.getHeight() * 0.65f));

        androidx.core.app.c_2.l0(findViewById(R.id.select_insert_position_fl),
                (int) (640 * ResourceHolder.scaleFactor), (int) (286 * ResourceHolder.scaleFactor));

        ((TextView) findViewById(R.id.select_insert_position_title_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * ResourceHolder.scaleFactor));
        ((TextView) findViewById(R.id.select_insert_position_cancel_btn_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * ResourceHolder.scaleFactor));

        findViewById(R.id.select_insert_position_fl).setOnTouchListener(null);
        findViewById(R.id.select_insert_position_fl).setOnClickListener(null);
        findViewById(R.id.select_insert_position_cancel_btn_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves insert mode and hides the position overlay, so a later row tap no longer
                // inserts a command.
                editMode = SELECTED_NONE;
                findViewById(R.id.select_insert_position_fl).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each resume shows the progress dialog and runs ScriptSortLoader on a new thread; the Handler
     * is created here on the main thread, so work posted to it runs on the UI thread.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setupDisplayMetrics();

        progressDialog.show();

        final Handler handler = new Handler();
        Thread t = new Thread(new ScriptSortLoader(this, handler));
        t.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears the shared bitmap cache whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BitmapCache.evictAll();
    }

    /**
     * Returning to this screen clears any half-finished move or insert selection.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        setupDisplayMetrics();
        resetEditMode();
    }

    /**
     * With canFinish true, cancelling the title dialog finishes the activity; the other two
     * arguments are passed through unchanged.
     */
    public void showTitleDialog(boolean canFinish) {
        AppDialog dialog = new AppDialog(this);
        dialog.finishOnCancel = canFinish;
        dialog.createInputDialog(3, 15, scene.title);
    }

    /**
     * With unsaved changes, choice 0 finishes immediately and discards them, and the other choice
     * calls saveScript(true), which finishes only after its confirmation dialog is dismissed.
     */
    public void handleExit() {

        if (dirty) {
            ItemChoiceDialogBuilder builder = new ItemChoiceDialogBuilder(this, "変更した内容は保存されていませんが、よろしいですか？", new String[]{"OK", "保存して戻る"});
            builder.setListener(new ItemChoiceDialogBuilder.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int which) {
                    if (which == 0) {
                        ScriptListActivity.this.finish();
                    } else {
                        saveScript(true);
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            finish();
        }
    }

    public void showImageChange(int bgIndex, int charIndex) {
        imageChangeDialog = new ImageChangeDialog(this, bgIndex, charIndex);
    }

    /**
     * The row index is captured for the listener; each chosen volume is written to that row's
     * scale field and marks the scene dirty.
     */
    public void showVolumePopup(int editIndex) {
        final int position = editIndex;
        VolumePopup volumePopup = new VolumePopup(this);
        volumePopup.showMessage("音量を選択してください。");
        volumePopup.show();
        volumePopup.setListener(new VolumePopup.VolumeListener() {
            @Override
            public void onVolumeChanged(float volume) {
                dirty = true;
                Effect item = scriptAdapter.getItem(position);
                item.scale = volume;
                scriptAdapter.notifyDataSetChanged();
            }
        });
    }

    public void showImageCategory(int divIndex, int editIndex, Effect item) {
        imageCategoryPopup = new ImageCategoryPopup(this, divIndex, editIndex, item);
    }

    /**
     * Opens a full-screen text editor prefilled with the row's summary; position -1 opens it empty
     * and nothing is written back. Closing the keyboard shows the two-item menu, and the fragment
     * tags are what let onSubmit and onSelected find and dismiss their dialogs.
     */
    public void showScriptText(final int position) {

        final MenuDialog popup = new MenuDialog(this);

        if (position != -1) {
            popup.appendText(scriptAdapter.getItem(position).summary);
        }

        popup.setListener(new TextInputPopup.TextInputListener() {
            @Override
            public void onSubmit() {
                FullScreenDialogFragment fragment = (FullScreenDialogFragment) getSupportFragmentManager().findFragmentByTag("page_script_show_text");
                if (fragment != null) {
                    fragment.dismiss();
                }
            }

            @Override
            public void onResult(int which, String text) {
                // Choice 0 stores the text and closes the editor; choice 1 lists the novel's
                // parameters so one can be inserted into the text.
                if (which == 0) {
                    dirty = true;
                    if (position != -1) {
                        scriptAdapter.getItem(position).summary = text;
                        scriptAdapter.notifyDataSetChanged();
                    }

                    onSubmit();

                } else if (which == 1) {
                    // 埋め込みパラメータ
                    List<Instruction> ins = new NovelDao(ScriptListActivity.this).getParameterSummaries(novel.userNovelId);

                    // An empty parameter list only shows a message; otherwise picking an entry
                    // appends its text to the editor and closes the list, and closing the list
                    // hides the keyboard again.
                    if (ins.size() > 0) {
                        EmbedParameterView paramPopup = new EmbedParameterView(ScriptListActivity.this, ins);
                        paramPopup.setListener(new EmbedParameterView.EmbedParameterListener() {
                            @Override
                            public void onSelected(String text) {
                                popup.appendText(text);

                                FullScreenDialogFragment fragment = (FullScreenDialogFragment) getSupportFragmentManager().findFragmentByTag("page_embed_parameter_list");
                                if (fragment != null) {
                                    fragment.dismiss();
                                }
                            }
                        });

                        FullScreenDialogFragment dialog = new FullScreenDialogFragment();
                        dialog.setDismissListener(new FullScreenDialogFragment.DismissCallback() {
                            @Override
                            public void onDismiss() {
                                popup.hideKeyboard();
                            }
                        });
                        dialog.setContentView(paramPopup);
                        dialog.show(getSupportFragmentManager(), "page_embed_parameter_list");
                    } else {
                        new ConfirmDialog(ScriptListActivity.this, "パラメータが設定されていません。").show();
                    }
                }
            }

            @Override
            public void onDismiss() {
                popup.showMenu(new String[]{"編集完了", "パラメータ埋め込み"});
            }
        });

        FullScreenDialogFragment dialog = new FullScreenDialogFragment();
        dialog.setContentView(popup);
        dialog.show(getSupportFragmentManager(), "page_script_show_text");
    }

    public void showWaitTime(int position) {
        new WaitTimePopup(this, position);
    }

    /**
     * count -1 means all rows. Returns true when any of the first count rows is a type 3 script
     * whose file exists at AppState.title + backgroundPath; a count above the row count or at most
     * 0 returns false. Example: count 5 with 3 rows returns false without checking files.
     */
    public boolean hasImageFile(int count) {
        if (count == -1) {
            count = scriptAdapter.getCount();
        }
        boolean hasFile = false;

        if (scriptAdapter.getCount() >= count && count > 0) {
            for (int i = 0; i < count; i++) {
                Effect item = scriptAdapter.getItem(i);
                if (item.type == 3 && item.backgroundPath != null && new File(AppState.title + item.backgroundPath).exists()) {
                    hasFile = true;
                    break;
                }
            }
        }

        return hasFile;
    }

    // 作品の最新パラメータ一覧のうち、同じkindのものは渡されたパラメータに置き換える
    public List<Instruction> mergeParameters(List<Instruction> current) {
        // A null list counts as empty, so the result is then just the novel's current parameter
        // list.
        if (current == null) {
            current = new ArrayList<Instruction>();
        }

        List<Instruction> latest = new NovelDao(this).getParameterSummaries(novel.userNovelId);

        // The result keeps latest's order and length: each latest entry is replaced by the last
        // current entry with the same kind, and current entries whose kind is not in latest are
        // dropped. Example: latest kinds [1, 2, 3] and current [kind 2 with value x] give [1, 2
        // with x, 3].
        for (int i = 0; i < latest.size(); i++) {
            for (int j = 0; j < current.size(); j++) {
                if (latest.get(i).kind == current.get(j).kind) {
                    latest.set(i, current.get(j));
                }
            }
        }


        return latest;
    }

    // ### 素材の整列 ###
    public List<Section> applySortHistory(int divIndex, List<Section> secList) {
        int s_id;
        try {
            List<Integer> HL = null;
            if (divIndex == 2) {
                HL = AppState.historyIds;
            } else if (divIndex == 1) {
                HL = AppState.bookmarkIds;
            } else if (divIndex == 3) {
                HL = AppState.downloadIds;
            } else if (divIndex == 4) {
                HL = AppState.favoriteIds;
            } else if (divIndex == 5) {
                HL = AppState.readIds;
            } else if (divIndex == 6) {
                HL = AppState.selectedIds;
            }

            if (HL == null) {
                HL = new ArrayList<Integer>();
            }
            // The loop walks a copy because secList is changed inside it; the break stops after
            // the first section whose index matches the id.
            ArrayList<Section> target = new ArrayList<>(secList);
            for (int i = 0; i < HL.size(); i++) {
                for (Section t : target) {
                    s_id = HL.get(i);
                    if (s_id == t.index) {
                        secList.remove(t);
                        secList.add(0, t);
                        break;
                    }
                }
            }

        } catch (Exception e) {
        }

        return secList;
    }

    /**
     * Leaves any move mode, restores the normal edit button image and redraws the list.
     */
    public void resetEditMode() {
        editMode = SELECTED_NONE;
        moveSourceIndex = 0;
        bitmap = BitmapUtils.loadBitmap(this, "ScriptCreate/btn_edit_mode.png");
        ((ImageView) findViewById(R.id.btn_edit_mode)).setImageBitmap(bitmap);
        ((ListView) findViewById(R.id.script_lv)).setDrawSelectorOnTop(false);
        scriptAdapter.notifyDataSetChanged();
    }

    /**
     * Types 2 and 3 need a non-empty backgroundPath, and the movable types 4, 5, 20 and 21 need a
     * non-zero alignment; any other type counts as valid.
     */
    public boolean isScriptValid(Effect item) {
        boolean isValid = true;
        if (item.type == 3 || item.type == 2) {
            if (item.backgroundPath == null || item.backgroundPath.isEmpty()) {
                isValid = false;
            }
        } else if (isMovableType(item.type)) {
            if (item.alignment == 0) {
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * An empty list only shows a message. Otherwise the scene is written, re-read from the
     * database for collectMaterials, and a confirmation shown whose dismissal either finishes the
     * screen or clears dirty; any exception shows the failure dialog and leaves dirty as it was.
     */
    public void saveScript(final boolean isFinish) {
        if (scriptAdapter.getCount() != 0) {
            try {
                SceneDbWriter writer = new SceneDbWriter(this);
                new NovelDbHelper(this);
                NovelDao sceneDao = new NovelDao(this);

                // If no row for this novel is found, the save is done as for a brand-new novel.
                if (sceneDao.countNovelById(String.valueOf(novel.userNovelId)) == 0) {
                    transType = 0;
                }

                writer.saveScene(novel, scene, scriptAdapter.scripts, transType, firstSave);

                // Cleared only after saveScene returns. If saving throws, the next attempt passes
                // true again. The scene row now exists, so later saves update it (mode 2).
                firstSave = false;
                transType = 2;

                // The material set is built from the rows as stored, not from the adapter's list.
                List<Effect> savedList = sceneDao.getScripts(novel.userNovelId, scene.sceneId);
                collectMaterials((ArrayList<Effect>) savedList);

                ConfirmDialog dialog = new ConfirmDialog(this, "シーンを保存しました。", false, "作品データはサーバーには保存されていません。\n保存したい場合は『バックアップ』を選択してください。");
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (isFinish) {
                            finish();
                        } else {
                            dirty = false;
                        }
                    }
                });
                dialog.show();

            } catch (Exception e) {
                new ConfirmDialog(this, "シーンの保存に失敗しました。", false, null).show();
            }
        } else {
            new ConfirmDialog(this, "シーンデータが設定されていません。", false, null).show();
        }
    }

    /**
     * Takes the section at errorIndex of the Volume at position in the list chosen by divIndex,
     * and moves its index to the end of the sort list stored in that category's private file, then
     * mirrors the list into the matching AppState field. Example: stored [3, 8, 5] with index 8
     * becomes [3, 5, 8], which applySortHistory then puts first.
     */
    public void saveSortEntry(int divIndex, int position, int errorIndex) {
        int id;
        Section sec = null;
        String listfilename = null;
        if (divIndex == 2) {
            if (bgList.size() > position) {
                id = bgList.get(position).kind;
                sec = bgList.get(position).sections.get(errorIndex);
                listfilename = "sort_bg";
            }
        } else if (divIndex == 1) {
            if (charList.size() > position) {
                id = charList.get(position).kind;
                sec = charList.get(position).sections.get(errorIndex);
                listfilename = "sort_char";
            }
        } else if (divIndex == 3) {
            if (bgmList.size() > position) {
                id = bgmList.get(position).kind;
                sec = bgmList.get(position).sections.get(errorIndex);
                listfilename = "sort_bgm";
            }
        } else if (divIndex == 4) {
            if (seList.size() > position) {
                id = seList.get(position).kind;
                sec = seList.get(position).sections.get(errorIndex);
                listfilename = "sort_se";
            }
        } else if (divIndex == 5) {
            if (asList.size() > position) {
                id = asList.get(position).kind;
                sec = asList.get(position).sections.get(errorIndex);
                listfilename = "sort_as";
            }
        } else if (divIndex == 6) {
            if (cvList.size() > position) {
                id = cvList.get(position).kind;
                sec = cvList.get(position).sections.get(errorIndex);
                listfilename = "sort_cv";
            }
        }

        // A missing or unreadable file leaves this empty list, so the first use in a category
        // starts a new history.
        List<Integer> sortList = new ArrayList<Integer>();
        try {
            FileInputStream fis = this.openFileInput(listfilename);
            ObjectInputStream ois = new ObjectInputStream(fis);
            sortList = (List<Integer>) ois.readObject();
        } catch (Exception e) {
        }

        try {
            if (sortList.contains(sec.index)) {
                // The Integer cast selects remove(Object), which deletes the value; remove(int)
                // would delete by position.
                sortList.remove((Integer) sec.index);
            }
            sortList.add(sec.index);
            FileOutputStream fos = this.openFileOutput(listfilename, MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(sortList);
            oos.close();

            sortList.toString();

            if (divIndex == 2) {
                AppState.historyIds = sortList;
            } else if (divIndex == 1) {
                AppState.bookmarkIds = sortList;
            } else if (divIndex == 3) {
                AppState.downloadIds = sortList;
            } else if (divIndex == 4) {
                AppState.favoriteIds = sortList;
            } else if (divIndex == 5) {
                AppState.readIds = sortList;
            } else if (divIndex == 6) {
                AppState.selectedIds = sortList;
            }

        } catch (Exception e) {
        }
    }

    /**
     * The item is added first and the original removed after; when the source is at or after the
     * insert point the add has shifted it down by one. Example: [A, B, C, D] moving D (source 3)
     * to 1 becomes [A, D, B, C, D], then index 4 is removed giving [A, D, B, C]; moving A (source
     * 0) to 3 becomes [A, B, C, A, D], then index 0 is removed giving [B, C, A, D].
     */
    public void moveScript(final int insertIndex, final Effect item) {
        scriptAdapter.scripts.add(insertIndex, item);
        if (moveSourceIndex < insertIndex) {
            scriptAdapter.scripts.remove(moveSourceIndex);
        } else {
            scriptAdapter.scripts.remove(moveSourceIndex + 1);
        }

        updateLinkedScripts(item.type);

        dirty = true;
        resetEditMode();
    }

    /**
     * Types that require a non-zero alignment in isScriptValid.
     */
    public boolean isMovableType(int type) {
        return type == 4 || type == 20 || type == 21 || type == 5;
    }

    /**
     * Types whose rows updateLinkedScripts and the move checks treat as acting on an already shown
     * image.
     */
    public boolean isTypeWithImage(int type) {
        return type == 4 || type == 20 || type == 21;
    }

    /**
     * Switches to insert mode and shows the overlay; the next row tap inserts the command after
     * that row.
     */
    public void showInsertPosition(int command, int position) {
        insertRow = command;
        insertColumn = position;

        editMode = SELECTED_INSERT_TARGET;
        findViewById(R.id.select_insert_position_fl).setVisibility(View.VISIBLE);
    }

    /**
     * In SELECTED_NONE a row tap does nothing here.
     */
    public void handleScriptClick(final int position) {
        if (editMode == SELECTED_MOVE) {
            moveSourceIndex = position;
            editToast.cancel();
            insertToast = Toast.makeText(ScriptListActivity.this, "移動先スクリプトを選択してください。", Toast.LENGTH_SHORT);
            insertToast.show();

            editMode = SELECTED_MOVE_TARGET;
        } else if (editMode == SELECTED_MOVE_TARGET) {

            insertToast.cancel();
            // Choosing the source row as its own target shows a message and leaves edit mode.
            if (moveSourceIndex == position) {
                AppDialog dialog = new AppDialog(this);
                dialog.createMessageDialog(0, getString(R.string.select_same_script));
                resetEditMode();
                return;
            }
            final Effect moveItem = (Effect) ((ListView) findViewById(R.id.script_lv)).getItemAtPosition(moveSourceIndex);
            AlertDialog.Builder mDialog = new AlertDialog.Builder(ScriptListActivity.this);
            mDialog.setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("選択したスクリプトの上下どちらに移動させますか？")
                    .setPositiveButton("上", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //画像変更・画像移動・画像透過率変更スクリプトは、画像表示スクリプトより後、画像削除スクリプトより前に来るようにアラートを出す。
                            if (moveItem.type == 4 || moveItem.type == 20 || moveItem.type == 21) {
                                int tindex = -1;
                                int mindex = -1;

                                for (int i = 0; i < scriptAdapter.scripts.size(); i++) {
                                    if (moveItem.alignment != 0 && moveItem.alignment == scriptAdapter.scripts.get(i).alignment) {
                                        tindex = i;
                                        break;
                                    }
                                }

                                for (int i = moveSourceIndex; i < scriptAdapter.getCount(); i++) {
                                    Effect s = scriptAdapter.getItem(i);
                                    if (moveItem.alignment != 0 && moveItem.alignment == s.alignment && s.type == 5) {
                                        mindex = i;
                                        break;
                                    }
                                }

                                if (tindex >= position && tindex >= 0) {
                                    new ConfirmDialog(ScriptListActivity.this, "", false, "[画像表示]スクリプトは、[画像変更]・[画像移動]・[画像透過率変更]スクリプトより前にくるように設定してください。").show();
                                    resetEditMode();
                                } else if (position > mindex && mindex >= 0) {
                                    new ConfirmDialog(ScriptListActivity.this, "", false, "[画像削除]スクリプトは削除対象の[画像変更]・[画像移動]・[画像透過率変更]スクリプトの後に来るように設定してください。").show();
                                    resetEditMode();
                                } else {
                                    moveScript(position, moveItem);
                                }
                            }
                            //画像削除スクリプトは、同じ画像の画像表示・画像変更・画像移動・画像透過率変更スクリプトより後に来るようにアラートを出す。
                            else if (moveItem.type == 5) {
                                // Refused if any row from the target down has the same alignment
                                // and is of type 2, 3, 4, 20 or 21, which would leave the delete
                                // before it.
                                boolean kindImage = true;

                                for (int i = position; i < scriptAdapter.getCount(); i++) {
                                    Effect s = scriptAdapter.getItem(i);
                                    if (moveItem.alignment != 0 && moveItem.alignment == s.alignment && (s.type == 3 || s.type == 2 || isTypeWithImage(s.type))) {
                                        kindImage = false;
                                        break;
                                    }
                                }

                                if (!kindImage) {
                                    new ConfirmDialog(ScriptListActivity.this, "", false, "[画像削除]スクリプトは削除対象の[画像変更]・[画像移動]・[画像透過率変更]スクリプトの後に来るように設定してください。").show();
                                    resetEditMode();
                                } else {
                                    moveScript(position, moveItem);
                                }
                            }
                            //画像表示スクリプトは、同じ画像の画像変更・画像移動・画像透過率変更・画像削除スクリプトより前に来るようにアラートを出す。
                            else if (moveItem.type == 3 || moveItem.type == 2) {
                                // Refused when the first same-alignment row of type 4, 5, 20 or 21
                                // found from the source down lies above the target index.
                                int tindex = -1;

                                for (int i = moveSourceIndex; i < scriptAdapter.scripts.size(); i++) {
                                    Effect s = scriptAdapter.scripts.get(i);
                                    if (moveItem.alignment != 0 && moveItem.alignment == s.alignment && (s.type == 4 || s.type == 5 || s.type == 20 || s.type == 21)) {
                                        tindex = i;
                                        break;
                                    }
                                }

                                if (tindex < position && tindex >= 0) {
                                    new ConfirmDialog(ScriptListActivity.this, "", false, "[画像表示]スクリプトは、[画像変更]・[画像移動]・[画像透過率変更]スクリプトより前にくるように設定してください。").show();
                                    resetEditMode();
                                } else {
                                    moveScript(position, moveItem);
                                }
                            }
                            //その他のコマンドは自由に移動可
                            else {
                                moveScript(position, moveItem);
                            }
                        }
                    }).setNegativeButton("下", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //画像表示スクリプトは、同じ画像の画像変更・画像移動・画像透過率変更・画像削除スクリプトより前に来るようにアラートを出す。
                    if (moveItem.type == 2 || moveItem.type == 3) {
                        int tindex = -1;
                        for (int i = moveSourceIndex; i < scriptAdapter.scripts.size(); i++) {
                            Effect s = scriptAdapter.getItem(i);
                            if (moveItem.alignment != 0 && moveItem.alignment == s.alignment && (s.type == 4 || s.type == 5 || s.type == 20 || s.type == 21)) {
                                tindex = i;
                                break;
                            }
                        }
                        if (tindex <= position && tindex >= 0) {
                            new ConfirmDialog(ScriptListActivity.this, "", false, "[画像表示]スクリプトは、[画像変更]・[画像移動]・[画像透過率変更]スクリプトより前にくるように設定してください。").show();
                            resetEditMode();
                        } else {
                            moveScript(position + 1, moveItem);
                        }
                    }
                    //画像削除スクリプトは、同じ画像の画像表示・画像変更・画像移動・画像透過率変更スクリプトより後に来るようにアラートを出す。
                    else if (moveItem.type == 5) {
                        // The scan starts at position + 1, the row the script will occupy, instead
                        // of position.
                        boolean kindImage = true;

                        for (int i = position + 1; i < scriptAdapter.getCount(); i++) {
                            Effect s = scriptAdapter.getItem(i);
                            if (moveItem.alignment != 0 && moveItem.alignment == s.alignment && (s.type == 3 || s.type == 2 || isTypeWithImage(s.type))) {
                                kindImage = false;
                                break;
                            }
                        }

                        if (!kindImage) {
                            new ConfirmDialog(ScriptListActivity.this, "", false, "[画像削除]スクリプトは削除対象の[画像変更]・[画像移動]・[画像透過率変更]スクリプトの後に来るように設定してください。").show();
                            resetEditMode();
                        } else {
                            moveScript(position + 1, moveItem);
                        }

                    }
                    //画像変更・画像移動・画像透過率変更スクリプトは、画像表示スクリプトより後、画像削除スクリプトより前に来るようにアラートを出す。
                    else if (moveItem.type == 4 || moveItem.type == 20 || moveItem.type == 21) {
                        // Same two searches as for the first button; the bounds are shifted to
                        // match the insert index position + 1.
                        int tindex = -1;
                        int mindex = -1;

                        for (int i = 0; i < scriptAdapter.scripts.size(); i++) {
                            if (moveItem.alignment != 0 && moveItem.alignment == scriptAdapter.getItem(i).alignment) {
                                tindex = i;
                                break;
                            }
                        }

                        for (int i = moveSourceIndex; i < scriptAdapter.getCount(); i++) {
                            Effect s = scriptAdapter.getItem(i);
                            if (moveItem.alignment != 0 && moveItem.alignment == s.alignment && s.type == 5) {
                                mindex = i;
                                break;
                            }
                        }

                        if (tindex > position && tindex >= 0) {
                            new ConfirmDialog(ScriptListActivity.this, "", false, "[画像表示]スクリプトは、[画像変更]・[画像移動]・[画像透過率変更]スクリプトより前にくるように設定してください。").show();
                            resetEditMode();
                        } else if ((position + 1) > mindex && mindex >= 0) {
                            new ConfirmDialog(ScriptListActivity.this, "", false, "[画像削除]スクリプトは削除対象の[画像変更]・[画像移動]・[画像透過率変更]スクリプトの後に来るように設定してください。").show();
                            resetEditMode();
                        } else {
                            moveScript(position + 1, moveItem);
                        }
                    } else {

                        moveScript(position + 1, moveItem);
                    }
                }
            });
            // Touching outside the dialog does not cancel it, so a choice is needed to finish or
            // abandon the move.
            final AlertDialog stAlert = mDialog.create();
            stAlert.setCanceledOnTouchOutside(false);
            stAlert.show();

            // Add Command
        } else if (editMode == SELECTED_INSERT_TARGET) {
            // insertRow is the command chosen in the picker; position + 1 places it just below the
            // tapped row.
            insertHelper.addCommand(insertRow, position + 1);
            insertHelper.dismiss();
            editMode = SELECTED_NONE;
            findViewById(R.id.select_insert_position_fl).setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when the moved script has type 4, 20 or 21. Each type 20 row copies speed,
     * backgroundPath and imagePath from the nearest row at or above it with the same alignment
     * that is type 3 or type 4 with volume 0; then type 20 and type 4 rows take delayFrames from
     * the nearest same-alignment type 21 above them, or 0 if a type 3 comes first. Example: [type
     * 3 path P, type 21 delay 30, type 20], all alignment 1, gives the type 20 row path P and
     * delay 30.
     */
    public void updateLinkedScripts(int type) {
        ArrayList<Effect> repeatList = new ArrayList<>();
        ArrayList<Effect> stopList = new ArrayList<>();

        if (type == 4 || type == 20 || type == 21) {
            for (int i = 0; i < scriptAdapter.getCount(); i++) {
                if (scriptAdapter.getItem(i).type == 20) {
                    repeatList.add(scriptAdapter.getItem(i));
                } else if (scriptAdapter.getItem(i).type == 4) {
                    stopList.add(scriptAdapter.getItem(i));
                }
            }
        }

        if (repeatList.size() > 0) {
            for (int i = 0; i < repeatList.size(); i++) {

                // Walks upward from the row's own position, which is looked up again because the
                // move has changed indices.
                for (int j = scriptAdapter.getPosition(repeatList.get(i)); j >= 0; j--) {
                    if (((scriptAdapter.getItem(j).type == 4 && scriptAdapter.getItem(j).volume == 0) || scriptAdapter.getItem(j).type == 3) && scriptAdapter.getItem(j).alignment == repeatList.get(i).alignment) {
                        repeatList.get(i).speed = scriptAdapter.getItem(j).speed;
                        repeatList.get(i).backgroundPath = scriptAdapter.getItem(j).backgroundPath;
                        repeatList.get(i).imagePath = scriptAdapter.getItem(j).imagePath;
                        break;
                    }
                }

                for (int k = scriptAdapter.getPosition(repeatList.get(i)); k >= 0; k--) {
                    //直前に同じ画像のtype=21スクリプトがあればそちらに合わせる
                    if (scriptAdapter.getItem(k).type == 21 && scriptAdapter.getItem(k).alignment == repeatList.get(i).alignment) {
                        repeatList.get(i).delayFrames = scriptAdapter.getItem(k).delayFrames;
                        String rcheck = String.valueOf(scriptAdapter.getItem(k).delayFrames);
                        break;

                        //type=21より先に同じ画像のtype=3スクリプトがある場合は0にする
                    } else if ((scriptAdapter.getItem(k).type == 3 || scriptAdapter.getItem(k).type == 3) && scriptAdapter.getItem(k).alignment == repeatList.get(i).alignment) {
                        repeatList.get(i).delayFrames = 0;
                        break;
                    }
                }
            }
        }

        if (stopList.size() > 0) {
            for (int i = 0; i < stopList.size(); i++) {
                for (int k = scriptAdapter.getPosition(stopList.get(i)); k >= 0; k--) {
                    if (scriptAdapter.getItem(k).type == 21 && scriptAdapter.getItem(k).alignment == stopList.get(i).alignment) {
                        stopList.get(i).delayFrames = scriptAdapter.getItem(k).delayFrames;
                        String rcheck = String.valueOf(scriptAdapter.getItem(k).delayFrames);
                        break;

                        //type=21より先に同じ画像のtype=3スクリプトがある場合は0にする
                    } else if ((scriptAdapter.getItem(k).type == 3 || scriptAdapter.getItem(k).type == 3) && scriptAdapter.getItem(k).alignment == stopList.get(i).alignment) {
                        stopList.get(i).delayFrames = 0;
                        break;
                    }
                }
            }

        }

        // Redraws once after all linked rows have been updated.
        scriptAdapter.notifyDataSetChanged();
    }

    // シーンで使用している素材のIDをまとめて保存する
    public void collectMaterials(List<Effect> scriptList) {
        // Before the start-up queue has written the lists (first use) there is nothing to map.
        if (materialIdMap == null) materialIdMap = new HashMap<>();
        if (usedMaterialMap == null) usedMaterialMap = new HashMap<>();
        // Types 2, 3 and 4 contribute the id of their backgroundPath and types 11 and 15 that of
        // their imageUrl; a path missing from materialIdMap contributes null.
        Set<Integer> materialIdSet = new HashSet<>();
        for (Effect s : scriptList) {
            if (s.type == 2
                    || s.type == 3
                    || s.type == 4) {
                materialIdSet.add(materialIdMap.get(s.backgroundPath));
            } else if (s.type == 11
                    || s.type == 15) {
                materialIdSet.add(materialIdMap.get(s.imageUrl));
            }

        }

        // sceneMap is used only when the novel has no entry yet; otherwise only this scene's set
        // is replaced inside the existing map.
        Map<Integer, Set<Integer>> sceneMap = new HashMap<>(); // <sceneId, materialIds>
        sceneMap.put(scene.sceneId, materialIdSet);
        if (usedMaterialMap.containsKey(novel.userNovelId)) {
            usedMaterialMap.get(novel.userNovelId).put(scene.sceneId, materialIdSet);

        } else {
            usedMaterialMap.put(novel.userNovelId, sceneMap);
        }

        saveObject(usedMaterialMap, "createNovelUsedMaterialList");
    }

    /**
     * Request 1000 returns an edited script list; its contents replace the adapter's list in
     * place, and dirty takes the returned isUpdate flag, false when it is absent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            List<Effect> scripts = (ArrayList<Effect>) data.getSerializableExtra("scriptList");
            dirty = data.getBooleanExtra("isUpdate", false);

            scriptAdapter.scripts.clear();
            scriptAdapter.scripts.addAll(scripts);
            scriptAdapter.notifyDataSetChanged();
        }
    }

    /**
     * AppState.scripts is set to the adapter's own list object, and the flag tells
     * onRestoreInstanceState to copy it back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("requireRestore", true);
        if (scriptAdapter != null) {
            AppState.scripts = scriptAdapter.scripts;
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies the rows from AppState.scripts into the adapter's list, which onCreate has already
     * built again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.getBoolean("requireRestore", false)) {
            if (scriptAdapter != null) {
                scriptAdapter.scripts.clear();
                scriptAdapter.scripts.addAll(AppState.scripts);
                scriptAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keys are handled only while the root view has exactly two children; with any other count
     * nothing is handled and false is returned. Back then runs handleExit only when keyBackEnabled
     * is set.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ViewGroup insertUI = (ViewGroup) findViewById(R.id.root);
        if (insertUI.getChildCount() != 2) {
            return false;
        }

        boolean ret = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (keyBackEnabled) {
                    handleExit();
                    ret = true;
                }
        }

        return ret;
    }
}
