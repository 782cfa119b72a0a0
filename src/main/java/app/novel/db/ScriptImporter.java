/*
 * Imports novels into a SQLite database: each novel's row, its parameters, its scenes and each
 * scene's script commands become rows in user_novel, parameter, scene, script, choice and
 * parameter_branch. saveNovels drives the work. It gives every novel its own transaction and
 * inserts parameters first, so each Instruction's kind holds the new parameter row id. It then
 * splits each scene's JSON script into command and argument lists for insertScripts. insertScripts
 * maps each command token to a numeric script type and parses its argument with the helpers for
 * image arguments, parameter ids, sound titles and parameter branches. The current novel id, scene
 * id, position, command and argument live in fields shared by these methods, and failures are
 * collected per novel and thrown together after all novels are tried.
 */
package app.novel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.exception.SalvageException;
import jp.co.draredex.novelchan.util.NovelDbHelper;
import jp.co.draredex.novelchan.util.ResourceHolder;

import org.json.JSONArray;

public class ScriptImporter {
    /**
     * Source of the readable database used by querySoundTitle and the writable one used by
     * saveNovels.
     */
    private NovelDbHelper dbHelper;
    private Context context;
    /**
     * Ids and next script position of the scene being imported; saveNovels sets them before each
     * insertScripts call, and insertScripts copies them into every row it writes.
     */
    private int novelId;
    private int sceneId = 0;
    /**
     * Restarts at 1 for each scene and grows by one per stored or e_label command; m entries
     * merged into one row share a single position.
     */
    private int position;
    /**
     * Command token and raw argument of the entry being parsed; parseImageArgs reads argument from
     * here instead of taking it as a parameter.
     */
    private String command;
    private String argument;
    /**
     * Last command::argument pair started, kept so saveNovels can report which entry was in
     * progress when an exception ended a novel.
     */
    private String scriptLog = "";
    /**
     * Cleared at each entry and set by insertParameterBranches before it parses numbers, so an
     * error report only shows context from the current entry.
     */
    private String errorTrigger = "";


    public ScriptImporter(Context context) {
        Map<String, String> imgArgs = new HashMap<>();
        List<String[]> chArgs = new ArrayList<>();
        this.context = context;
        this.dbHelper = new NovelDbHelper(context);
    }

    /**
     * 方法名称：parseImageArgs<br>
     * 方法説明：画像関連アクションをパースする<br>
     * @param bc true：ciタグの処理 / false：iタグの処理<br>
     * @return 画像関連のアクションのすべてパラメータ<br>
     */
    public String[] parseImageArgs(boolean bc){
        String convertMatrix = null;
        String[] actionArray = null;
        String imageNumber = null;
        String imageName = null;
        String imagePosition = null;
        String fadeFlag = null;
        String bgFlag = null;
        String mirrorFlag = null;
        String opacity = null;

        // A "***" separator splits off a trailing matrix string; the part before it is the comma
        // list, and the first four fields are read the same way in both branches.
        if(this.argument.contains("***")) {
            String[] actionParams = this.argument.split("\\*\\*\\*");
            convertMatrix = actionParams[1];
            actionArray = actionParams[0].split(",");
            imageNumber = actionArray[0];
            imageName = actionArray[1];
            imagePosition = actionArray[2];
            fadeFlag = actionArray[3];
        } else {
            actionArray = this.argument.split(",");
            imageNumber = actionArray[0];
            imageName = actionArray[1];
            imagePosition = actionArray[2];
            fadeFlag = actionArray[3];
        }

        // For i the fifth field is the background flag and an optional sixth is the mirror flag;
        // ci has no background field, so its flag comes from the image name prefix and mirror and
        // opacity move to fields four and five.
        if(bc==false) {
            bgFlag = actionArray[4];
            if(actionArray.length >= 6) {
                mirrorFlag = actionArray[5];
            }
        } else {
            // Example: name "c_hero" gives prefix "c" and bgFlag "0"; any other prefix gives "1".
            String[] imageNumberArray = imageName.split("_",2);
            String bcFlag = imageNumberArray[0];
            bgFlag = bcFlag.equals("c")?"0":"1";

            if(actionArray.length >= 5) {
                mirrorFlag = actionArray[4];
                if(actionArray.length >= 6) {
                    opacity = actionArray[5];
                }
            }
        }

        // Fixed order that insertScripts reads by index: number, name, position, fade, background,
        // mirror, matrix, opacity, with absent optional fields left null. Example: ci with
        // "img_2,c_hero,1,1,0***m" yields {img_2, c_hero, 1, 1, 0, 0, m, null}.
        String[] result = new String[]{ imageNumber, imageName, imagePosition, fadeFlag, bgFlag, mirrorFlag, convertMatrix, opacity };
        return result;
    }



    /**
     * 方法名称：findParameterName<br>
     * 方法説明：flag_name_idに対応するパラメータIDを検索する<br>
     * @param paramStr パラメータ字符列<br>
     * @return パラメータID<br>
     */
    public String findParameterName(String paramStr, List<Instruction> instructionList){
        // Drops the first five characters and parses the rest, so "flag_3" gives 3; a non-numeric
        // rest throws NumberFormatException.
        int flag_name_id = Integer.parseInt(paramStr.substring(5));
        String matchKey = null;
        // Keeps the kind of the last instruction whose sequence matches. saveNovels has already
        // replaced kind with the parameter row id, so the result is that id as text, or null when
        // nothing matches.
        for(Instruction instruction : instructionList) {
            if(instruction.sequence == flag_name_id) {
                matchKey = String.valueOf(instruction.kind);
            }
        }
        return matchKey;
    }

    /**
     * 方法名称：querySoundTitle<br>
     * 方法説明：音声名称と同じ、音声题名をloadする<br>
     * @param sType 音声类型<br>
     * @param param_str パラメータ字符列<br>
     * @return 音声题名<br>
     */
    public String querySoundTitle(int sType, String param_str){
        SQLiteDatabase resourceDb = dbHelper.getReadableDatabase();
        Cursor c = null;
        String soundTitle = null;
        // Type 11 strips ".mp3" and looks up a type 3 resource by id. Type 15 takes the second and
        // third underscore fields of the name before ".mp3" as category and resource id, so
        // "se_4_12.mp3" gives 4 and 12.
        if(sType == 11) {
            String resourceId = param_str.replace(".mp3", "");
            c = resourceDb.rawQuery("SELECT sound_title FROM resource WHERE type = 3 AND resource_id = ?;" , new String[]{ resourceId });
        } else if(sType == 15) {
            String[] paramArray = param_str.split(".mp3")[0].split("_");
            String seId = paramArray[1];
            String voiceId = paramArray[2];
            c = resourceDb.rawQuery("SELECT sound_title FROM resource WHERE category_id = ? AND resource_id = ?;" , new String[]{ seId, voiceId });
        }

        // Reads every row and keeps the last title, so the result is null when no row matches.
        while(c.moveToNext()){
            soundTitle = c.getString(0);
        }
        return soundTitle;
    }

    /**
     * 方法名称：insertScripts<br>
     * 方法説明：脚本命令セットを解析して、脚本情報をDBに保存する<br>
     * @param actions １つのシーンの脚本命令セット<br>
     * @param arguments １つのシーンの脚本パラメータセット<br>
     * @param db 書き込み先のDB<br>
     */
    public void insertScripts(List<String> actions, List<String> arguments, SQLiteDatabase db, List<Instruction> instructionList){
        // fontSize and hasConvert persist across loop turns; once an m argument carries the z*z*z
        // marker, hasConvert stays true for the rest of this scene and later m entries are no
        // longer merged.
        String fontSize = "";
        boolean hasConvert = false;

        // sqc can also be advanced inside the m branch when following entries are merged into one
        // row.
        for(int sqc=0; sqc<actions.size(); sqc++){
            // DBに書き込むカラム値を設定
            ContentValues values = new ContentValues();
            // 実際の脚本の命令と値
            this.command = actions.get(sqc);
            this.argument = arguments.get(sqc);
            // Recorded before parsing so a failure anywhere in this entry is reported with it.
            scriptLog = this.command + "::" +this.argument;

            // 例外時のログ用項目をリセット
            errorTrigger = "";

            // Every script row carries the novel id, scene id and current position; choice and
            // parameter_branch rows below copy the same ids.
            values.put("user_novel_id", this.novelId);
            values.put("scene_id", this.sceneId);
            values.put("position", this.position);

            // 処理順番に注意
            if(this.command.equals("m")) {
                values.put("type", 1);

                // テキストとフォントサイズの取得
                String text;

                // The font size is the text after the last comma, so the text itself may contain
                // commas; e.g. "Hi, you,14" gives text "Hi, you" and size "14".
                int index = this.argument.lastIndexOf(",");
                text = this.argument.substring(0, index);
                fontSize = this.argument.substring(index + 1, this.argument.length());
                if(!fontSize.contains("z*z*z") && !hasConvert) {
                    values.put("font_size", fontSize);
                    StringBuilder sb = new StringBuilder();
                    sb.append(text);
                    // Consecutive m entries fold into this row, joined by a blank line and taking
                    // only the part before the first comma of each following argument. E.g.
                    // "Hello,12" then "World,12" store "Hello\n\nWorld" at one position, and sqc
                    // moves to the last merged entry.
                    while(true){
                        if(sqc+1 < actions.size() && actions.get(sqc+1).equals("m")){
                            sb.append("\n\n");
                            sb.append(arguments.get(sqc+1).split(",")[0]);
                        } else {
                            break;
                        }
                        sqc++;
                    }
                    text = sb.toString();
                    values.put("text", text);
                } else {
                    fontSize = fontSize.split("z*z*z")[0];
                    values.put("font_size", fontSize);
                    values.put("text", text);
                    hasConvert = true;
                }

                // DBに登録
                db.insert("script", null, values);
            } else if(this.command.equals("auto_m")) {
                // The auto_m argument has four fixed comma fields: text, wait time, immediate
                // display flag and font size.
                values.put("type", 19);
                String[] actionArray = argument.split(",");
                values.put("text", actionArray[0]);
                values.put("auto_text_wait_time", actionArray[1]);
                values.put("immediate_display_flag", actionArray[2]);
                values.put("font_size", actionArray[3]);

                // DBに登録
                db.insert("script", null, values);
            } else if(this.command.equals("i") || this.command.equals("ci")) {
                String[] imgAction = null;

                // For i, a background flag of "1" gives type 2 and anything else type 3; ci is
                // always type 4.
                if(this.command.equals("i")) {
                    imgAction = parseImageArgs(false);
                    if(imgAction[4].equals(String.valueOf(1))) {
                        values.put("type", 2);
                    } else {
                        values.put("type", 3);
                    }
                } else {
                    imgAction = parseImageArgs(true);
                    values.put("type", 4);
                }


                // The "img_" prefix is removed so only the number is stored, e.g. "img_2" becomes
                // "2".
                values.put("image_number", imgAction[0].replaceAll("img_", ""));
                values.put("image_name", imgAction[1]);
                values.put("image_position", imgAction[2]);
                values.put("fade_flag", imgAction[3]);
                values.put("bg_flag", imgAction[4]);
                values.put("mirror_flag", imgAction[5]);
                values.put("image_matrix", imgAction[6]);
                values.put("opacity", imgAction[7]);

                // DBに登録
                db.insert("script", null, values);
            } else if(this.command.equals("anim_img")) {

                String imageNumber, imageName, imagePosition, mirrorFlag;
                String convertMatrix = null;
                String[] actionArray = null;
                String moveImageTime = null;
                String opacity = null;
                String syncMove = null;

                // Seven comma fields are needed in both forms; the *** form adds a matrix string
                // after them.
                if(this.argument.contains("***")) {
                    String[] actionParams = this.argument.split("\\*\\*\\*");
                    convertMatrix = actionParams[1];
                    actionArray = actionParams[0].split(",");
                    imageNumber = actionArray[0];
                    imageName = actionArray[1];
                    imagePosition = actionArray[2];
                    mirrorFlag = actionArray[3];
                    moveImageTime = actionArray[4];
                    opacity = actionArray[5];
                    syncMove = actionArray[6];
                } else {
                    actionArray = this.argument.split(",");
                    imageNumber = actionArray[0];
                    imageName = actionArray[1];
                    imagePosition = actionArray[2];
                    mirrorFlag = actionArray[3];
                    moveImageTime = actionArray[4];
                    opacity = actionArray[5];
                    syncMove = actionArray[6];
                }

                // Packed in a different order from parseImageArgs, with the matrix last, and read
                // back by index below.
                String[] imgAction = new String[]{ imageNumber, imageName, imagePosition, mirrorFlag, moveImageTime, opacity, syncMove, convertMatrix };

                values.put("type", 20);


                values.put("image_number", imgAction[0].replaceAll("img_", ""));
                values.put("image_name", imgAction[1]);
                values.put("image_position", imgAction[2]);
                values.put("mirror_flag", imgAction[3]);
                values.put("move_image_time", imgAction[4]);
                values.put("opacity", imgAction[5]);
                values.put("sync_move", imgAction[6]);
                values.put("image_matrix", imgAction[7]);


                // DBに登録
                db.insert("script", null, values);
            } else if(this.command.equals("trans_img")) {
                values.put("type", 21);
                // trans_img needs three comma fields: image, fade flag and opacity.
                String[] actionArray = argument.split(",");
                values.put("image_number", actionArray[0].replaceAll("img_", ""));
                values.put("fade_flag", actionArray[1]);
                values.put("opacity", actionArray[2]);

                // DBに登録
                db.insert("script", null, values);
            } else if(this.command.equals("ei")) {
                values.put("type", 5);

                // ei needs two comma fields: image and fade flag.
                String[] actionArray = argument.split(",");
                values.put("image_number", actionArray[0].replaceAll("img_", ""));
                values.put("fade_flag", actionArray[1]);

                // DBに登録
                db.insert("script", null, values);
            } else if(this.command.equals("sc")) {
                values.put("type", 6);
                // "5z*z*z1" stores next scene 5 with fade 1; a bare "5" stores next scene 5 with
                // fade 0.
                if(argument.contains("z*z*z")) {
                    values.put("next_scene_id", argument.split("z\\*z\\*z")[0]);
                    values.put("fade_flag", argument.split("z\\*z\\*z")[1]);
                } else {
                    values.put("next_scene_id", argument);
                    values.put("fade_flag", 0);
                }

                // DBに登録
                db.insert("script", null, values);
            } else if(this.command.equals("select")) {
                values.put("type", 7);
                // Only the first comma separates the question, so the question holds no comma; the
                // rest is pairs of choice text and target scene.
                String[] actionArray = argument.split(",", 2);
                values.put("question", actionArray[0]);
                String[] choseArray = actionArray[1].split(",");
                // The script row is inserted first so its id can link each choice row.
                long insertId = db.insert("script", null, values);

                // すべての選択肢を登録する
                for(int i=0; i<choseArray.length; i=i+2) {
                    ContentValues ccv = new ContentValues();
                    ccv.put("user_novel_id", this.novelId);
                    ccv.put("scene_id", this.sceneId);
                    ccv.put("script_id", insertId);
                    ccv.put("content", choseArray[i]);
                    if(choseArray[i+1].contains("z*z*z")) {
                        ccv.put("next_scene_id", choseArray[i+1].split("z\\*z\\*z")[0]);
                        if(choseArray[i+1].split("z\\*z\\*z")[0].equals(String.valueOf(0))) {
                            ccv.put("fade_flag", 0);
                        } else {
                            ccv.put("fade_flag", choseArray[i+1].split("z\\*z\\*z")[1]);
                        }
                    } else {
                        ccv.put("next_scene_id", choseArray[i+1]);
                        ccv.put("fade_flag", 0);
                    }


                    db.insert("choice", null, ccv);
                }
            } else if(this.command.equals("select_w_pc")) {
                values.put("type", 8);
                // Sections are split on "**": the first is the question, and each later one is
                // "text,target++change++change…".
                String[] actionArray = argument.split("\\*\\*", 2);
                values.put("question", actionArray[0]);
                long insertId = db.insert("script", null, values);
                String[] choseArray = actionArray[1].split("\\*\\*");

                for(int swp=0; swp<choseArray.length; swp++) {
                    ContentValues ccv = new ContentValues();
                    ccv.put("user_novel_id", this.novelId);
                    ccv.put("scene_id", this.sceneId);
                    ccv.put("script_id", insertId);
                    // セクションを分解
                    String[] secAction = choseArray[swp].split("\\+\\+", 2);
                    String[] assignedNumbres = secAction[1].split("\\+\\+");
                    ccv.put("content", secAction[0].split(",")[0]);
                    if(secAction[0].split(",")[1].contains("z*z*z")) {
                        ccv.put("next_scene_id", secAction[0].split(",")[1].split("z\\*z\\*z")[0]);
                        if(secAction[0].split(",")[1].split("z\\*z\\*z")[0].equals(String.valueOf(0))) {
                            ccv.put("fade_flag", 0);
                        } else {
                            ccv.put("fade_flag", secAction[0].split(",")[1].split("z\\*z\\*z")[1]);
                        }
                    } else {
                        ccv.put("next_scene_id", secAction[0].split(",")[1]);
                        ccv.put("fade_flag", 0);
                    }

                    long choiceId = db.insert("choice", null, ccv);

                    // 選択肢ごとのパラメータ変化を登録する
                    insertParameterBranches(assignedNumbres, insertId, choiceId, db, instructionList );
                }



            } else if(this.command.equals("param_change")) {
                values.put("type", 10);
                // param_change has no choices, so its changes get a null choice id.
                long insertId = db.insert("script", null, values);
                String[] choseArray = this.argument.split("\\*\\*");

                insertParameterBranches(choseArray, insertId, null, db, instructionList);
            } else if(this.command.equals("param_select")) {
                values.put("type", 9);
                long insertId = db.insert("script", null, values);

                String[] choseArray = this.argument.split("\\*\\*");
                for(int i=0; i<choseArray.length; i++) {
                    ContentValues ccv = new ContentValues();
                    ccv.put("user_novel_id", this.novelId);
                    ccv.put("scene_id", this.sceneId);
                    ccv.put("script_id", insertId);
                    // The first part is "x,target" where only the target is read; later parts are
                    // conditions shaped "x,flag_3,type,value[,flag_7]".
                    String[] secAction = choseArray[i].split("\\+\\+"); // セクションを分解
                    if(secAction[0].split(",")[1].contains("z*z*z")) {
                        ccv.put("next_scene_id", secAction[0].split(",")[1].split("z\\*z\\*z")[0]);
                        if(secAction[0].split(",")[1].split("z\\*z\\*z")[0].equals(String.valueOf(0))) {
                            ccv.put("fade_flag", 0);
                        } else {
                            ccv.put("fade_flag", secAction[0].split(",")[1].split("z\\*z\\*z")[1]);
                        }
                    } else {
                        ccv.put("next_scene_id", secAction[0].split(",")[1]);
                        ccv.put("fade_flag", 0);
                    }

                    // 選択肢をDBに登録する。

                    long choiceId = db.insert("choice", null, ccv);

                    // Part 0 already produced the choice row, so only later parts become
                    // parameter_branch rows.
                    for(int swp=0; swp<secAction.length; swp++) {
                        if(swp == 0) {
                            // 1個目は選択肢であり処理済み
                        } else {
                            String[] parameters = secAction[swp].split(",");
                            // パラメータ分岐を登録
                            ContentValues ccpv = new ContentValues();
                            ccpv.put("user_novel_id", this.novelId);
                            ccpv.put("scene_id", this.sceneId);
                            ccpv.put("script_id", insertId);
                            ccpv.put("choice_id", choiceId);
                            // parameters[1] is a "flag_N" string resolved to the parameter row id;
                            // an optional fifth field of at least five characters is stored as the
                            // number after its first five, e.g. "flag_7" gives 7.
                            ccpv.put("parameter_id", findParameterName(parameters[1], instructionList));
                            ccpv.put("condition_type", parameters[2]);
                            ccpv.put("condition_value", parameters[3]);
                            if(parameters.length >= 5 && parameters[4].length() >= 5) {
                                ccpv.put("condition_param_flag_name_id", Integer.parseInt(parameters[4].substring(5)));
                            }
                            db.insert("parameter_branch", null, ccpv);
                        }
                    }
                }
            } else if(this.command.equals("vb")) { // テキスト画面に非表示
                values.put("type", 17);
                db.insert("script", null, values);
            } else if(this.command.equals("bgm")) {
                values.put("type", 11);

                // "theme.mp3,0.5" stores the name, its looked-up title and volume 0.5; with no
                // comma the whole argument is the name and no volume is set.
                if(argument.contains(",")) {
                    String[] bgmParams = argument.split(",");
                    values.put("sound_name", bgmParams[0]);
                    values.put("sound_title", querySoundTitle(11, bgmParams[0]));
                    values.put("sound_volume", bgmParams[1]);
                } else {
                    values.put("sound_name", argument);
                    values.put("sound_title", querySoundTitle(11, argument));
                }

                // DBに登録する。
                db.insert("script", null, values);
            } else if(this.command.equals("sbgm")) {
                values.put("type", 12);
                // The whole argument is stored as the fade flag.
                values.put("fade_flag", this.argument);
                db.insert("script", null, values);
            } else if(this.command.equals("as")) {
                // The argument needs at least a name and a fade flag; a third field sets the
                // volume.
                String[] actionArray = argument.split(",");
                String soundTitle = null;
                String soundName = actionArray[0];
                String fadeFlag = actionArray[1];
                values.put("type", 13);
                values.put("sound_name", soundName);
                String[] lines = null;
                try{
                    // Reads the whole asset into memory in 4 KB chunks before splitting it into
                    // lines.
                    BufferedInputStream bis = new BufferedInputStream(ResourceHolder.assetManager.open("Preset/AmbientSound/as.dt"));
                    byte[] readBytes = new byte[1024 * 4];
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    while(true){
                        int len = bis.read(readBytes);
                        if(len == -1){
                            break;
                        }
                        content.write(readBytes,0,len);
                    }
                    lines = content.toString().split("\n");
                } catch (Exception e) {
                    System.out.print("read error!");
                }

                // Each asset line is comma-separated with the title in field 1 and the sound name
                // in field 2; the first matching line wins and no match leaves the title null.
                for(String line : lines) {
                    String[] splitedLines = line.split(",");
                    if(splitedLines[2].equals(soundName)) {
                        soundTitle = splitedLines[1];
                        break;
                    }
                }
                values.put("sound_title", soundTitle);
                values.put("fade_flag", fadeFlag);
                if(actionArray.length >= 3) {
                    String soundVolume = actionArray[2];
                    values.put("sound_volume", soundVolume);
                }
                db.insert("script", null, values);
            } else if(this.command.equals("sas")) {
                values.put("type", 14);
                values.put("fade_flag", this.argument);
                db.insert("script", null, values);
            } else if(this.command.equals("sse")) {
                // Needs at least five fields. Volume stays "1.0" unless field 4 is "1" and field 5
                // parses to a non-zero number, so "…,1,0.4" gives 0.4 and "…,1,0" keeps 1.0.
                String[] actionArray = argument.split(",");
                String soundName = actionArray[0];
                String seLoop = actionArray[1];
                String seLoopInterval = actionArray[2];
                String seLoopCount = actionArray[3];
                String soundVolume = "1.0";
                if(actionArray[4].equals("1")) {
                    if(Float.valueOf(actionArray[5]) != 0) {
                        soundVolume = actionArray[5];
                    }
                }
                values.put("type", 15);
                values.put("sound_name", soundName);
                values.put("sound_title", querySoundTitle(15, soundName));
                values.put("se_loop", seLoop);
                values.put("se_loop_interval", seLoopInterval);
                values.put("se_loop_count", seLoopCount);
                values.put("sound_volume", soundVolume);
                db.insert("script", null, values);
            } else if(this.command.equals("ese")) { // 効果音停止
                values.put("type", 16);
                db.insert("script", null, values);
            } else if(this.command.equals("vc")) {
                // The argument needs a name and a volume separated by a comma.
                String voiceName = argument.split(",")[0];
                String soundVolume = argument.split(",")[1];
                values.put("type", 22);
                values.put("sound_name", voiceName);
                values.put("sound_volume", soundVolume);

                // DBに登録する。
                db.insert("script", null, values);
            } else if(this.command.equals("evc")) { //EndVoiceType
                values.put("type", 23);
                db.insert("script", null, values);
            } else if(this.command.equals("cbgmv")) {
                // Only the first comma field is used, as the new volume.
                String nextBgmVolume = argument.split(",")[0];
                values.put("type", 24);
                values.put("sound_volume", nextBgmVolume);
                db.insert("script", null, values);
            } else if(this.command.equals("casv")) {
                String nextAsVolume = argument.split(",")[0];
                values.put("type", 25);
                values.put("sound_volume", nextAsVolume);
                db.insert("script", null, values);
            } else if(this.command.equals("stop")) {
                values.put("type", 18);
                // The whole argument is stored as the wait time.
                values.put("wait_time", this.argument);
                db.insert("script", null, values);
            } else if(this.command.equals("e_label")) {
                // 登録せずに位置だけ進める
            } else {
                // Unknown commands undo the increment below, so they write nothing and take no
                // position, whereas e_label keeps its position slot.
                this.position--;
            }
            this.position++;
        }
    }


    /**
     * 方法名称：insertParameterBranches<br>
     * 方法説明：パラメータ変化をパラメータ分岐テーブルに登録する<br>
     */
    public void insertParameterBranches(String[] parameters, Long insertId, Long choiceId, SQLiteDatabase db, List<Instruction> instructionList) {
        String table = "parameter_branch";
        if(parameters[0]!="") {

            // セクションを分解
            for(String param : parameters) {
                // Each entry is "x,flag_N,updownType,updownValue" with optional condition fields
                // after it.
                String[] params = param.split(",");

                // Entries with fewer than four fields are skipped.
                if(params.length >= 4) {
                    // Set before any numeric parse so a failure below is reported with this entry.
                    errorTrigger = parameters.toString() + "\uff1ain\uff1a" + params;
                    // Type 0 or 1 with value "0" is skipped as no change; other types with value 0
                    // are still stored.
                    if(!((params[2].equals("0") || params[2].equals("1")) && params[3].equals("0"))) {
                        ContentValues ccv = new ContentValues();
                        ccv.put("user_novel_id", this.novelId);
                        ccv.put("scene_id", this.sceneId);
                        ccv.put("script_id", insertId);
                        ccv.put("choice_id", choiceId);
                        ccv.put("parameter_id", findParameterName(params[1], instructionList));
                        ccv.put("updown_type", params[2]);
                        ccv.put("updown_value", params[3]);
                        // Value -1 also stores fields 4 and 5 as condition type and value; value
                        // -2 stores the number after "flag_" in field 4, e.g. "flag_9" gives 9. A
                        // non-numeric value throws NumberFormatException, which saveNovels catches
                        // for the whole novel.
                        if(Integer.valueOf(params[3]) == -1 && params.length >= 5) {
                            ccv.put("condition_type", params[4]);
                            ccv.put("condition_value", params[5]);
                        }
                        if(Integer.valueOf(params[3]) == -2 && params.length >= 5) {
                            if(params[4].contains("flag_")) {
                                ccv.put("condition_type", Integer.valueOf(params[4].replace("flag_", "")));
                            }
                        }

                        db.insert(table, null, ccv);
                    }
                }
            }
        }
    }

    /**
     * 方法名称：saveNovels<br>
     * 方法説明：小説一覧をパラメータ・シーン・脚本ごとにDBに保存する<br>
     * @param novels 小説リスト<br>
     * @throws SalvageException 保存に失敗した小説がある場合<br>
     */
    public void saveNovels(List<UserNovel> novels) throws SalvageException{
        // values and ccv are reused across rows and novels; each put overwrites the same keys, so
        // every insert sends the full set written for it.
        ContentValues values = new ContentValues();
        ContentValues ccv = new ContentValues();

        // One writable database serves all novels and is closed after the loop.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        String errorMessage = "";

        for(int i=0; i<novels.size(); i++) {
            // Each novel gets its own transaction: if anything throws, endTransaction in finally
            // rolls back only that novel's rows, and the loop goes on with the next novel.
            db.beginTransaction();

            try {
                UserNovel novel = novels.get(i);
                ccv.put("_id", novel.userNovelId);
                ccv.put("novel_id", novel.novelId);
                ccv.put("novel_title", novel.novelTitle);
                ccv.put("type", novel.volume);
                ccv.put("publish_flag", novel.publishStatus);
                ccv.put("ver", novel.version);
                ccv.put("tag_list", novel.label);
                ccv.put("special_thanks", novel.extra);
                db.insert("user_novel", null, ccv);

                // パラメータを登録
                for(int k=0; k<novel.instructions.size(); k++) {
                    Instruction instruction = novel.instructions.get(k);
                    values.put("user_novel_id", novel.userNovelId);
                    values.put("name", instruction.text);
                    values.put("flag_name_id", instruction.sequence);
                    // The new parameter row id replaces instruction.kind, which findParameterName
                    // later returns, so parameters must be inserted before any scene's scripts.
                    long id = db.insert("parameter", null, values);
                    novel.instructions.get(k).kind = (int)id;
                }
                // シーンを登録する
                ContentValues scv = new ContentValues();
                for(int j=0; j<novel.sceneItems.size(); j++) {
                    NovelScene scene = novel.sceneItems.get(j);
                    scv.put("user_novel_id", novel.userNovelId);
                    scv.put("scene_id", scene.sceneId);
                    scv.put("scene_title", scene.title);
                    scv.put("script", scene.script);
                    scv.put("position", scene.position);
                    db.insert("scene", null, scv);

                    ArrayList<String> commandList = new ArrayList<String>();
                    ArrayList<String> argumentList = new ArrayList<String>();

                    // scene.script is a JSON array of strings like "m::Hello,12"; invalid JSON
                    // throws JSONException and fails the novel.
                    JSONArray scriptArray = new JSONArray(scene.script);
                    scriptArray.toString();
                    for(int k=0; k<scriptArray.length(); k++) {
                        String tmp = scriptArray.getString(k);
                        // Entries without a colon are skipped; the rest are split at the first
                        // "::" into command and argument, so an argument may itself contain "::".
                        if(tmp.contains(":")) {
                            String[] splitedTmp = tmp.split("::", 2);
                            commandList.add(splitedTmp[0]);
                            argumentList.add(splitedTmp[1]);
                        }
                    }
                    // insertScripts reads these fields, so they are set for each scene before the
                    // call, with position restarting at 1.
                    this.novelId = novel.userNovelId;
                    this.sceneId = scene.sceneId;
                    this.position = 1;

                    insertScripts(commandList, argumentList, db, novel.instructions);
                }
                // Without this mark, endTransaction discards every row written for this novel.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                pw.flush();
                // The report uses the fields as last set before the exception, naming the scene,
                // entry and trigger being handled; each failed novel adds one block with its stack
                // trace.
                errorMessage = errorMessage + "uID：" + novelId + "\n" + "SceneId：" + sceneId + "\n" + "Scritp：" + scriptLog + "\n" + "errTrigger：" + errorTrigger + "\n" + sw.toString() +"\n";
            } finally {
                db.endTransaction();
            }
        }
        // Closed only after every novel has been tried, before any error is thrown.
        db.close();

        // One SalvageException carries the reports of all failed novels, while novels that
        // succeeded stay committed.
        if(errorMessage.length() > 0) {
            throw new SalvageException(errorMessage);
        }
    }
}
