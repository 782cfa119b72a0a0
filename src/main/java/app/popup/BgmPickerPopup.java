/*
 * Shows a balloon popup over the scene list where the user picks the BGM for a scene's ending, and
 * writes that choice back into the scene. The constructor does all the work: it builds the view
 * and the BGM list, installs the tap handlers, then adds the view to the activity's root frame and
 * animates it. A pick updates four things in order: a most-recently-used order list, the scene's
 * epilogueType and script, the scene rows in the database, and a per-novel record of the material
 * packs each scene uses. Tapping outside the list stops playback and closes without changing
 * anything.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.audio.BgmPlayer;
import app.list.adapter.BgmAdapter;
import app.novel.db.SceneDbWriter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.SceneListActivity;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * BGM選択ポップアップ
 *
 */
@SuppressWarnings("unchecked")
public class BgmPickerPopup extends BalloonPopup {
    /**
     * Context of the inflated view; the BGM adapter is built with it.
     */
    private Context context;
    /** 選択時にポップアップが繰り返し動かない様にする */
    private boolean selectionLocked = false;
    public int defaultColumn = 11;

    /**
     * Created fresh in each constructor call and released both when a BGM is picked and when the
     * popup is dismissed from outside.
     */
    public BgmPlayer bgmPlayer;

    /**
     * コンストラクタ
     *
     * @param activity 親になるシーン一覧Activity
     * @param insertColumn 選択したBGMを反映させるシーンの位置
     */
    public BgmPickerPopup(final SceneListActivity activity,final int insertColumn) {
        super(activity);
        // The frame is made clickable so that taps inside it stay in the frame and do not reach
        // the outer view's close-on-tap listener.
        view = activity.getLayoutInflater().inflate(R.layout.page_script_play_bgm, null);
        view.setClickable(true);
        ((FrameLayout) view.findViewById(R.id.what_frame)).setClickable(true);
        context = view.getContext();
        //背景
        bitmap = BitmapUtils.loadBitmap(activity.getApplicationContext(), "ScriptCreate/Create/bg_sc_create.png");
        ((FrameLayout) view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
        ((FrameLayout) view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        showMessage("エンディングで流すBGMを選んでください。");

        // The adapter below is given this popup as well as the options from the activity.
        bgmPlayer = new BgmPlayer();
        //BGMリスト
        final BgmAdapter adapter = new BgmAdapter(context,activity.buildBgmOptions(),this);
        ((ListView) view.findViewById(R.id.bgm_lv)).setAdapter(adapter);
        androidx.core.app.c_2.e0((ListView) view.findViewById(R.id.bgm_lv), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (int) (ResourceHolder.scaleFactor*0), (int) (ResourceHolder.scaleFactor*140), (int) (ResourceHolder.scaleFactor*(0)), (int) (ResourceHolder.scaleFactor*(0)));
        //選択
        ((ListView) view.findViewById(R.id.bgm_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set only after a successful pick, so a second tap during the close animation
                // cannot apply a choice twice.
                if (selectionLocked) return;
                Section section = (Section) ((ListView) BgmPickerPopup.this.view.findViewById(R.id.bgm_lv)).getItemAtPosition(position);//選択したbgm
                // ソート用リストに保存（0は追加しない） ↓
                if(section.index > 0){
                    // Keeps the picked indexes oldest first, moving a repeat to the end: with [3,
                    // 5, 7], picking 5 gives [3, 7, 5]. Index 0 is never recorded.
                    List<Integer> sort = (List<Integer>) activity.loadObject("sort_bgm");
                    if(sort != null){
                        if (sort.contains(section.index)) {
                            // The cast makes this remove by value rather than by list position.
                            sort.remove((Integer) section.index);
                        }
                        sort.add(section.index);
                    }else {
                        sort = new ArrayList<Integer>();
                        sort.add(section.index);
                    }
                    activity.saveObject(sort, "sort_bgm");
                }
                // ソート用リストに保存 ↑
                BgmItem bgmItem = section.elements.get(0);

                // Stops any preview before the choice is stored and the popup closes.
                bgmPlayer.release();
                //編集選択したものを保存
                ((NovelScene)activity.sceneAdapter.getItem(insertColumn)).epilogueType = Integer.valueOf(bgmItem.code);

                // Stays null only when the script text itself fails to parse. In that case the
                // scene, database and material record are left as they were.
                JSONArray jar2=null;
                String jsstr = ((NovelScene)activity.sceneAdapter.getItem(insertColumn)).script;
                try {
                    jar2=new JSONArray(jsstr);
                    // The first script entry must contain "::", or reading buff[1] fails with an
                    // exception that the JSONException handler does not catch.
                    String[] buff = jar2.get(0).toString().split("::");
                    String scriptLine = "";
                    // Writes the code into the second "***" field. For "A::x***old***y" the result
                    // is "A::x***CODE***y". For "A::x***old***" it is "A::x***CODE***", because
                    // split drops the trailing empty field. For "A::x" it is "A::x***CODE". Any
                    // field after the third is not carried over.
                    if(buff[1].contains("***")){
                        //2番目の***区切りをBGM名に置き換え、3番目以降は残す
                        String[] splitRow = buff[1].split("\\*\\*\\*",2);
                        if(splitRow[1].contains("***")){
                            String[] sb = splitRow[1].split("\\*\\*\\*");
                            if(sb.length >= 2) {
                                scriptLine = buff[0] + "::" + splitRow[0] + "***" +bgmItem.code + "***" + sb[1] ;
                            } else {
                                scriptLine = buff[0] + "::" + splitRow[0] + "***" +bgmItem.code + "***" ;
                            }
                        }else{
                            scriptLine = buff[0] + "::" + splitRow[0] + "***" +bgmItem.code ;
                        }
                    }else{
                        scriptLine = buff[0] + "::" + buff[1] + "***" +bgmItem.code ;
                    }
                    jar2.put(0, scriptLine.toString());
                    System.out.println(jar2.toString());
                } catch (JSONException e) {
                }
                // If get(0) throws after parsing, the array is kept unchanged and is still written
                // back and saved.
                if(jar2 != null){
                    ((NovelScene)activity.sceneAdapter.getItem(insertColumn)).script = jar2.toString();
                    activity.sceneAdapter.notifyDataSetChanged();
                    //DBへ保存
                    SceneDbWriter writer = new SceneDbWriter(activity);
                    // Replaces the novel's stored scenes with the whole adapter list, not just the
                    // edited scene.
                    writer.replaceScenes(activity.editingNovel, activity.sceneAdapter.scenes);

                    int novelId = activity.editingNovel.userNovelId;
                    int sceneId = ((NovelScene) activity.sceneAdapter.getItem(insertColumn)).sceneId;
                    // Nested map of novel id, then scene id, then the set of pack ids used. Pack
                    // ids come from fileNametoPackIdMapList, keyed by the code plus ".mp3".
                    Map<Integer, Map<Integer, Set<Integer>>> list = (Map<Integer, Map<Integer, Set<Integer>>>) activity.loadObject("createNovelUsedMaterialList");
                    Map<String, Integer> mappingList = (Map<String, Integer>) activity.loadObject("fileNametoPackIdMapList");
                    if (mappingList == null) {
                        mappingList = new HashMap<>();
                    }
                    if (list == null) {
                        list = new HashMap<>();
                    }
                    if (list.containsKey(novelId)) {
                        //そのノベルにシーンIDが存在するかどうか
                        if (list.get(novelId).containsKey(sceneId)) {
                            if (mappingList.containsKey(bgmItem.code + ".mp3")) {
                                list.get(novelId).get(sceneId).add(mappingList.get(bgmItem.code + ".mp3"));
                            }
                        } else {
                            // A scene entry is created even when the file has no pack mapping,
                            // leaving an empty set.
                            Set<Integer> set = new HashSet<>();
                            if (mappingList.containsKey(bgmItem.code + ".mp3")) {
                                set.add(mappingList.get(bgmItem.code + ".mp3"));
                            }
                            list.get(novelId).put(sceneId, set);
                        }
                    } else {
                        Map<Integer,Set<Integer>> scriptMap = new HashMap<>();
                        Set<Integer> set = new HashSet<>();
                        if (mappingList.containsKey(bgmItem.code + ".mp3")) {
                            set.add(mappingList.get(bgmItem.code + ".mp3"));
                        }
                        scriptMap.put(sceneId, set);
                        list.put(novelId, scriptMap);
                    }
                    activity.saveObject(list, "createNovelUsedMaterialList");
                }

                // The popup closes before the lock is set; nothing else clears the lock.
                close();
                selectionLocked = true;
            }
        });
        //外選択
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removing the listener first makes further taps on the fading view do nothing.
                v.setOnClickListener(null);
                bgmPlayer.release();
                close();
            }
        });
        //表示
        ((FrameLayout) activity.findViewById(R.id.root)).addView(view);
        ((FrameLayout) view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup));
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadein));
    }

}
