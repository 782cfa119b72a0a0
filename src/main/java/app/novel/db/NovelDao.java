/*
 * Reads and writes a user's novels in the app's SQLite database, reached through NovelDbHelper:
 * the novel row, its scenes and script rows, choices, parameters, parameter branches, and resource
 * rows. Each method gets its own database handle from the helper and closes it in a finally block,
 * so no connection is kept between calls. Most methods catch SQLException, show the shared error
 * dialog and return their default or partly built result. getScripts builds one Effect per script
 * row and, by kind, reads extra columns or child rows from the choice, scene, parameter and
 * parameter_branch tables. saveParameters and insertResources write inside a transaction, while
 * syncNovelList reads the local list with one handle and then writes with a second.
 */
package app.novel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.draredex.novelchan.data.Chapter;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.data.ContentMeta;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.NovelDbHelper;

public class NovelDao {

    /**
     * Used only in the constructor to build the helper and the error dialog.
     */
    Context context;
    /**
     * Source of every readable and writable handle opened by the methods below.
     */
    NovelDbHelper dbHelper;

    /**
     * Created once with a fixed message and shared by the catch blocks, so a failure in any method
     * shows this same dialog instance.
     */
    ConfirmDialog errorDialog;

    /**
     * The context must be able to host a dialog, because errorDialog is built from it here and
     * shown later from any failing query.
     */
    public NovelDao(Context context) {
        this.context = context;
        this.dbHelper = new NovelDbHelper(this.context);
        this.errorDialog = new ConfirmDialog(this.context,"エラーが発生しました。");
    }

    // True when the novel has scenes and every scene has at least one script row
    public boolean hasNoEmptyScene(int newId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> usIds = new ArrayList<String>();
        String sceneSql = "SELECT scene_id FROM scene WHERE user_novel_id = " + String.valueOf(newId) + ";";
        Cursor scenes = db.rawQuery(sceneSql, null);
        try {
            while (scenes.moveToNext()) {
                // Runs one count query per scene, so a novel with N scenes costs N + 1 queries;
                // the first scene whose count is 0 ends the method with false.
                Cursor cnt = db.rawQuery(
                        "SELECT count(*) FROM script WHERE user_novel_id = " +
                                String.valueOf(newId) + " AND scene_id = " + scenes.getString(0) + ";"
                        , null
                );
                while (cnt.moveToNext()) {
                    if ( cnt.getInt(0) == 0 ) return false;
                }
            }
            // Reached only when no scene had zero rows; getCount separates the two cases, e.g. no
            // scenes gives 0 and false, while scenes 1 and 2 with 3 and 5 rows give true.
            return scenes.getCount() > 0;
        } catch (SQLException e){
            // A database error gives false, the same answer as an empty scene, so callers cannot
            // tell the two apart.
            errorDialog.show();
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * The id is passed as a bound argument; count(*) yields one row, so the result is the number
     * of matching novels, and it stays 0 if the query fails.
     */
    public int countNovelById(String novelId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cnt = db.rawQuery("SELECT count(*) FROM user_novel WHERE _id = ?;", new String[]{ novelId });
        int result = 0;
        try {
            while (cnt.moveToNext()) {
                result = cnt.getInt(0);
            }
        } catch (SQLException e){
            errorDialog.show();
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * Deletes the novel row first, then its scene, script, choice and parameter rows by
     * user_novel_id. These run without a transaction, so a SQLException stops the sequence and the
     * deletes already made stay done.
     */
    public void deleteNovel(int novelId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete("user_novel", "_id = " + novelId, null);
            db.delete("scene", "user_novel_id = " + novelId, null);
            db.delete("script", "user_novel_id = " + novelId, null);
            db.delete("choice", "user_novel_id = " + novelId, null);
            db.delete("parameter", "user_novel_id = " + novelId, null);
        } catch (SQLException e){
            errorDialog.show();
        } finally {
            db.close();
        }
    }

    /**
     * The kind field of each Instruction carries the row id here: -1 inserts a new parameter row,
     * any other value updates the row whose _id equals it. For example, kind -1 with text "HP" and
     * sequence 3 inserts (newId, "HP", 3), while kind 12 rewrites row 12 with the same three
     * columns.
     */
    public void saveParameters(int newId, List<Instruction> params,List<Integer> deletes)
    {
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            for(Instruction param: params)
            {
                ContentValues cv = new ContentValues();

                if(param.kind == -1)
                {
                    cv.put("user_novel_id", newId);
                    cv.put("name", param.text);
                    cv.put("flag_name_id",param.sequence);
                    db.insert("parameter", null, cv);
                }
                else
                {
                    cv.put("user_novel_id", newId);
                    cv.put("name", param.text);
                    cv.put("flag_name_id",param.sequence);
                    db.update("parameter", cv, "_id = " + param.kind, null);                
                }   
            
            }
            
            // Each id in deletes removes the parameter row and every parameter_branch row that
            // points at it, so branches do not outlive their parameter.
            for(int delete: deletes)
            {
                db.delete("parameter","_id=" + delete,null);
                db.delete("parameter_branch","parameter_id=" + delete,null);
            }
            // Marks the transaction for commit only after every statement ran; on SQLException
            // this line is skipped and endTransaction rolls back all inserts, updates and deletes
            // together. SQLiteDatabase.insert reports its own failures by returning -1 rather than
            // throwing, so those do not trigger the rollback.
            db.setTransactionSuccessful();
        } catch (SQLException e)
        {
            errorDialog.show();
        }
        finally
        {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns the value from the last row read, which is null when the novel is missing, the
     * column is NULL or the query fails.
     */
    public String getAuthorComment(int novelId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT author_comment FROM user_novel WHERE _id = " + novelId + ";";
        Cursor rows = db.rawQuery(sql, null);
        String data = null;
        try {
            while(rows.moveToNext()) {
                data = rows.getString(0);
            }
        } catch (SQLException e){
            errorDialog.show();
        } finally {
            db.close();
        }
        return data;
    }

    /**
     * Builds an Instruction from each parameter row's id, name and flag_name_id with zeros
     * elsewhere and 9 as the sixth argument; getParameterListType8 is the same query with 8 in
     * that place.
     */
    public List<Instruction> getParameterList(int novelId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String parameterSql = "SELECT p._id, p.name, p.flag_name_id FROM parameter p WHERE p.user_novel_id = " + novelId + ";";
        Cursor rows = db.rawQuery(parameterSql,null);
        List<Instruction> result = new ArrayList<Instruction>();
        try{
            while (rows.moveToNext()) {
                result.add(new Instruction(
                        rows.getInt(0),
                        rows.getString(1),
                        rows.getInt(2),
                        0,
                        0,
                        9,
                        0
                ));
            }
        } catch (SQLException e){
            errorDialog.show();
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * Same rows and columns as getParameterList; only the sixth constructor argument differs (8
     * instead of 9).
     */
    public List<Instruction> getParameterListType8(int novelId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String parameterSql = "SELECT p._id, p.name, p.flag_name_id FROM parameter p WHERE p.user_novel_id = " + novelId + ";";
        Cursor rows = db.rawQuery(parameterSql,null);
        List<Instruction> result = new ArrayList<Instruction>();
        try{
            while (rows.moveToNext()) {
                result.add(new Instruction(
                        rows.getInt(0),
                        rows.getString(1),
                        rows.getInt(2),
                        0,
                        0,
                        8,
                        0
                ));
            }
        } catch (SQLException e){
            errorDialog.show();
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * MAX over no rows still returns one row holding NULL, which Android's cursor reads as 0, so a
     * novel with no scenes gets 1; with scene ids 1, 2 and 5 the result is 6. The starting value
     * of 1 is kept only when the query fails.
     */
    public int getNextSceneId(int novelId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor rows = db.rawQuery("SELECT MAX(scene_id) FROM scene WHERE user_novel_id=" + novelId + ";", null);
        int newId = 1;
        try {
            while (rows.moveToNext()) {
                newId = rows.getInt(0) + 1;
            }
        } catch (SQLException e){
            errorDialog.show();
        } finally {
            db.close();
        }
        return newId;
    }

    /**
     * Works like getNextSceneId on position, so the NULL for an empty novel reads as 0 and the
     * first position handed out is 1, not 0; positions 0 to 3 give 4. The starting 0 is returned
     * only on failure.
     */
    public int getNextScenePosition(int novelId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor rows = db.rawQuery("SELECT MAX(position) FROM scene WHERE user_novel_id=" + novelId + ";", null);
        int newPosition = 0;
        try {
            while (rows.moveToNext()) {
                newPosition = rows.getInt(0) + 1;
            }
        } catch (SQLException e){
            errorDialog.show();
        } finally {
            db.close();
        }
        return newPosition;
    }

    /**
     * Returns the stored tag_list text unparsed, or null when the novel is missing or the query
     * fails.
     */
    public String getTagList(int novelId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT tag_list FROM user_novel WHERE _id = " + novelId + ";";
        Cursor rows = db.rawQuery(sql, null);
        String tagJson = null;
        try {
            while(rows.moveToNext()) {
                tagJson = rows.getString(0);
            }
        } catch (SQLException e) {
            errorDialog.show();
        } finally {
            db.close();
        }
        return tagJson;
    }

    /**
     * Falls back to 1 when no row matches or the query fails, so a missing novel looks like type
     * 1.
     */
    public int getNovelType( int novelId)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT type FROM user_novel WHERE _id = " + novelId + ";";
        Cursor rows = db.rawQuery(sql, null);
        int type = 1;
        try {
            while(rows.moveToNext()) {
                type = rows.getInt(0);
            }
        } catch (SQLException e) {
            errorDialog.show();;
        } finally {
            db.close();
        }
        return type;
    }


    /**
     * Returns the flag_name_id of the parameter with the smallest _id, or 0 when the novel has
     * none.
     */
    public int getFirstParameterFlag(int novelId)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        //Just grab the top parameter for a game (by ID)
        String sql = "SELECT flag_name_id FROM parameter WHERE user_novel_id = " + novelId + " ORDER BY _id ASC LIMIT 1";

        Cursor rows = db.rawQuery(sql, null);
        int id0 = 0;

        try
        {
            while(rows.moveToNext())
            {
                id0 = rows.getInt(0);
            }
        }
        catch (Exception e){}
        finally
        {
            db.close();
        }

        return id0;
    }

    /**
     * When several parameters share the flag the last row read wins; the result is null when none
     * match, and exceptions are dropped without the dialog, giving null as well.
     */
    public Instruction findParameterByFlag(int novelId, int flagId)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = String.format("SELECT name, flag_name_id FROM parameter WHERE user_novel_id = %d AND flag_name_id = %d",novelId, flagId);
        Instruction instruction = null;
        Cursor rows = db.rawQuery(sql, null);
        try
        {
            while(rows.moveToNext())
            {
                instruction = new Instruction(rows.getString(0),rows.getInt(1));
            }
        }
        catch (Exception e){}
        finally
        {
            db.close();
        }

        return instruction;
    }

    /**
     * Uses the three-argument Instruction constructor, unlike getParameterList, which fills the
     * remaining constructor fields explicitly.
     */
    public List<Instruction> getParameterSummaries(int novelId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String parameterSql = "SELECT _id, name, flag_name_id FROM parameter WHERE user_novel_id = " + novelId + ";";
        Cursor rows = db.rawQuery(parameterSql, null);
        List<Instruction> result = new ArrayList<Instruction>();
        try {
            while (rows.moveToNext()) {
                result.add(new Instruction(rows.getInt(0), rows.getString(1), rows.getInt(2)));
            }
        } catch (SQLException e) {
            errorDialog.show();
        } finally {
            db.close();
        }
        return result;
    }

    public List<NovelScene> getScenes(int userNovelId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<NovelScene> result = new ArrayList<NovelScene>();
        // Rows come back ordered by position, the same column getNextScenePosition extends.
        String sql = "SELECT user_novel_id, scene_id, scene_title, script, position FROM scene WHERE user_novel_id = " + userNovelId + " ORDER BY position;";
        Cursor rows = db.rawQuery(sql, null);
        try {
            while (rows.moveToNext()) {
                result.add(new NovelScene(
                        rows.getInt(0),
                        rows.getInt(1),
                        rows.getString(2),
                        rows.getString(3),
                        rows.getInt(4)
                ));
            }
        } catch (SQLException e){
            errorDialog.show();
        } finally {
            db.close();
        }
        return result;
    }

    public int countScenes(int userNovelId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT count(*) FROM scene WHERE user_novel_id = " + userNovelId + ";";
        Cursor rows = db.rawQuery(sql, null);
        int sceneCount = 0;
        try {
            while (rows.moveToNext()) {
                sceneCount = rows.getInt(0);
            }
        } catch (SQLException e){
            errorDialog.show();
        } finally {
            db.close();
        }
        return sceneCount;
    }

    /**
     * Returns the script rows of one scene, each turned into an Effect whose extra fields depend
     * on its kind; kinds 6 to 10 run further queries on the same open handle while the outer
     * cursor is still being read.
     */
    public List<Effect> getScripts(int userNovelId, int sceneId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Effect> result = new ArrayList<Effect>();
        // SELECT * makes every index below depend on the script table's column order: column 0 is
        // the script id and column 3 the kind, and adding or reordering columns shifts the meaning
        // of the indexes read in the switch.
        String sql = "SELECT * FROM script WHERE user_novel_id = " + userNovelId + " AND scene_id = " + sceneId + ";";
        Cursor rows = db.rawQuery(sql, null);

        try{
            while (rows.moveToNext()) {
                int scriptId = rows.getInt(0);
                int kind = rows.getInt(3);
                // The first five columns feed the Effect constructor for every kind; the switch
                // only adds fields on top of these.
                Effect se = new Effect(
                        rows.getInt(0),
                        rows.getInt(1),
                        rows.getInt(2),
                        rows.getInt(3),
                        rows.getInt(4)
                );

                // Columns read depend on the script kind
                switch(kind)
                {
                    // Kind 1 reads text from column 5 and font size from column 6.
                    case 1:
                    {
                        se.summary = rows.getString(5);


                        se.fontSize = rows.getInt(6);

                        break;
                    }
                    // Kind 19 reads the same text and font size as kind 1 plus columns 22 and 23.
                    case 19:
                    {
                        se.summary = rows.getString(5);

                        se.endAlpha = rows.getFloat(22);
                        se.blendMode = rows.getInt(23);
                        se.fontSize = rows.getInt(6);

                        break;
                    }

                    // Kinds 2, 3, 4 and 20 share the block of columns 7 to 13; the checks below
                    // add columns 24 to 26 for some of them.
                    case 2:
                    case 3:
                    case 4:
                    case 20:
                    {
                        se.alignment = rows.getInt(7);
                        se.backgroundPath = rows.getString(8);
                        se.speed = rows.getInt(9);
                        se.opacity = rows.getInt(10);
                        se.volume = rows.getInt(11);
                        se.loopCount = rows.getInt(12);
                        se.text = rows.getString(13);
                        // The opacity comes from column 25 for kinds 4 and 20 only.
                        if (kind == 4 || kind == 20) {
                            se.delayFrames = rows.getInt(25);
                        }
                        // Kind 20 additionally reads its move time from column 24.
                        if (kind == 20) {
                            se.endScale = rows.getFloat(24);
                            // Column 26 is read only when this check passes; otherwise flags
                            // keeps the value Effect gives it.
                            if (BitmapUtils.isVersionAtLeast("2.3.5.0")) {
                                se.flags = rows.getInt(26);
                            }
                        }
                        break;
                    }

                    // Kind 21 reads columns 7, 10 and 25, a subset of what kinds 4 and 20 read.
                    case 21:
                    {
                        se.alignment = rows.getInt(7);
                        se.opacity = rows.getInt(10);
                        se.delayFrames = rows.getInt(25);
                        break;
                    }

                    case 5:
                    {
                        se.alignment = rows.getInt(7);
                        se.opacity = rows.getInt(10);
                        break;
                    }

                    // Column 14 is matched against scene_id and se.offset against user_novel_id to
                    // look up a scene title; the last title found becomes caption, and if no scene
                    // matches, caption keeps the value Effect gave it.
                    case 6:
                    {
                        se.repeatCount = rows.getInt(14);
                        se.opacity = rows.getInt(10);

                        Cursor cnt = db.rawQuery(
                                "SELECT scene_title FROM scene WHERE scene_id = " + se.repeatCount + " AND user_novel_id = " + se.offset + " ;"
                                ,null
                        );
                        while (cnt.moveToNext()) {
                            se.caption = cnt.getString(0);
                        }
                        cnt.close();

                        break;
                    }
                    // The LEFT OUTER JOIN keeps choices whose next_scene_id has no scene row,
                    // giving them a null scene title; each choice becomes one Chapter added in
                    // query order.
                    case 7:
                    {
                        se.extraText = rows.getString(15);
                        Cursor crs = db.rawQuery(
                                "SELECT c.script_id, c.content, c.next_scene_id, s.scene_title, c.fade_flag FROM choice c " +
                                        "LEFT OUTER JOIN scene s ON (c.user_novel_id = s.user_novel_id and c.next_scene_id = s.scene_id) " +
                                        "WHERE 1 = 1 AND c.script_id = " + scriptId + " ;"
                                ,null
                        );
                        while(crs.moveToNext()) {
                            Chapter ci = new Chapter(
                                    crs.getInt(0), crs.getString(1), crs.getInt(2), crs.getString(3), crs.getInt(4)
                            );
                            se.branches.add(ci);
                        }
                        crs.close();
                        break;
                    }
                    // For each choice of this script, collects the parameters that have a branch
                    // row for both this script and this choice. The WHERE clause tests pb columns,
                    // so parameters with no branch row are left out despite the outer join.
                    case 8:
                    {
                        se.extraText = rows.getString(15);
                        Cursor crs = db.rawQuery("SELECT c._id, c.script_id, c.content, c.next_scene_id, s.scene_title, c.fade_flag FROM choice c "
                                        + "LEFT OUTER JOIN scene s ON (c.user_novel_id = s.user_novel_id and c.next_scene_id = s.scene_id) WHERE c.script_id = " + scriptId + " ;"
                                ,null
                        );
                        while(crs.moveToNext())
                        {
                            int choice_id = crs.getInt(0);

                            List<Instruction> params = new ArrayList<Instruction>();
                            String parameterSql = "SELECT p._id, p.name, p.flag_name_id, pb.updown_type, pb.updown_value, pb.condition_type, pb.condition_value FROM parameter p " +
                                    "LEFT OUTER JOIN parameter_branch pb " +
                                    "ON (p._id = pb.parameter_id) " +
                                    "WHERE p.user_novel_id = " + userNovelId + " " +
                                    "AND (pb.script_id = " + scriptId + " ) " +
                                    "AND (pb.choice_id = " + choice_id + " ) " +
                                    ";";
                            Cursor crsb = db.rawQuery(parameterSql,null);
                            while (crsb.moveToNext())
                            {
                                Instruction p = new Instruction(
                                        crsb.getInt(0),
                                        crsb.getString(1),
                                        crsb.getInt(2),
                                        crsb.getInt(3),
                                        crsb.getInt(4),
                                        crsb.getInt(5),
                                        crsb.getInt(6),
                                        8
                                );
                                params.add(p);
                            }
                            crsb.close();

                            String fadeFlag = crs.getString(5);

                            // The Chapter takes the choice's script_id, content, next_scene_id,
                            // joined scene title and fade_flag (cursor columns 1 to 5) plus the
                            // collected parameter list.
                            Chapter ci = new Chapter(crs.getInt(1), crs.getString(2), crs.getInt(3), crs.getString(4), crs.getInt(5),params);
                            se.branches.add(ci);
                        }
                        crs.close();
                        break;
                    }
                    // Same choice loop as kind 8, but the branch query reads the condition columns
                    // and condition_param_flag_name_id, which is passed last, with 9 fixed in the
                    // sixth constructor argument.
                    case 9:
                    {
                        se.extraText = rows.getString(15);
                        Cursor crs = db.rawQuery("SELECT c._id, c.script_id, c.content, c.next_scene_id, s.scene_title, c.fade_flag FROM choice c "
                                        + "LEFT OUTER JOIN scene s ON (c.user_novel_id = s.user_novel_id and c.next_scene_id = s.scene_id) WHERE c.script_id = " + scriptId + " ;"
                                ,null
                        );
                        while(crs.moveToNext())
                        {
                            int choice_id = crs.getInt(0);

                            List<Instruction> params = new ArrayList<Instruction>();
                            String parameterSql = "SELECT p._id, p.name, p.flag_name_id, pb.condition_type, pb.condition_value, pb.condition_param_flag_name_id FROM parameter p " +
                                    "LEFT OUTER JOIN parameter_branch pb " +
                                    "ON (p._id = pb.parameter_id) " +
                                    "WHERE p.user_novel_id = " + userNovelId + " " +
                                    "AND (pb.script_id = " + scriptId + ") " +
                                    "AND (pb.choice_id = " + choice_id + ") " +
                                    ";";
                            Cursor crsb = db.rawQuery(parameterSql,null);
                            while (crsb.moveToNext())
                            {
                                Instruction p = new Instruction(
                                        crsb.getInt(0),
                                        crsb.getString(1),
                                        crsb.getInt(2),
                                        crsb.getInt(3),
                                        crsb.getInt(4),
                                        9,
                                        crsb.getInt(5)
                                );
                                params.add(p);
                            }
                            crsb.close();

                            Chapter ci = new Chapter(crs.getInt(1), crs.getString(2), crs.getInt(3), crs.getString(4), crs.getInt(5),params );
                            se.branches.add(ci);
                        }
                        crs.close();
                        break;
                    }
                    // Branch rows here are keyed only by script id, not by choice, and go into
                    // se.instructions instead of into Chapters.
                    case 10:
                    {
                        Cursor crs = db.rawQuery(
                                "SELECT p._id, p.name, p.flag_name_id, pb.updown_type, pb.updown_value, pb.condition_type, pb.condition_value FROM parameter p " +
                                        "LEFT OUTER JOIN parameter_branch pb " +
                                        "ON (p._id = pb.parameter_id) " +
                                        "WHERE p.user_novel_id = " + userNovelId + " " +
                                        "AND pb.script_id = " + scriptId + " " +
                                        ";"
                                ,null
                        );

                        while(crs.moveToNext()) {
                            Instruction ins = new Instruction(
                                    crs.getInt(0),
                                    crs.getString(1),
                                    crs.getInt(2),
                                    crs.getInt(3),
                                    crs.getInt(4),
                                    crs.getInt(5),
                                    crs.getInt(6),
                                    10
                            );
                            se.instructions.add(ins);
                        }
                        crs.close();
                        break;
                    }

                    // Kinds 11, 13 and 22 read the same three columns: 16, 17 and the scale in
                    // column 27.
                    case 11:
                    {
                        se.imageUrl = rows.getString(16);
                        se.audioUrl = rows.getString(17);
                        se.scale = rows.getFloat(27);

                        rows.toString();
                        break;
                    }
                    case 12:
                    {
                        se.opacity = rows.getInt(10);
                        break;
                    }
                    case 13:
                    {
                        se.imageUrl = rows.getString(16);
                        se.audioUrl = rows.getString(17);
                        se.scale = rows.getFloat(27);
                        break;
                    }
                    case 14:
                    {
                        se.opacity = rows.getInt(10);
                        break;
                    }
                    // Kind 15 reads the kind 11 columns plus duration, z-index and alpha from
                    // columns 18 to 20.
                    case 15:
                    {
                        se.imageUrl = rows.getString(16);
                        se.audioUrl = rows.getString(17);
                        se.scale = rows.getFloat(27);
                        se.duration = rows.getInt(18);
                        se.zIndex = rows.getInt(19);
                        se.alpha = rows.getFloat(20);
                        break;
                    }
                    // Kinds 16 and 23, and any kind without a case, keep only the five base fields
                    // but are still added to the result.
                    case 16:
                    {
                        break;
                    }
                    // Kind 18 reads only the start alpha from column 21.
                    case 18:
                    {
                        se.startAlpha = rows.getFloat(21);
                        break;
                    }
                    case 22:
                    {
                        se.imageUrl = rows.getString(16);
                        se.audioUrl = rows.getString(17);
                        se.scale = rows.getFloat(27);
                        break;
                    }
                    case 23:
                    {
                        break;
                    }
                    // Kinds 24 and 25 read only the scale from column 27.
                    case 24:
                    case 25:
                    {
                        se.scale = rows.getFloat(27);
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
                result.add(se);
            }
        } catch (SQLException e){
            errorDialog.show();
        } finally {
            // The outer cursor is closed here; each nested cursor is closed right after its own
            // loop within the case.
            rows.close();
            db.close();
        }
        return result;
    }

    /**
     * Returns the stored special_thanks text as is, or null when missing or on failure.
     */
    public String getSpecialThanks(int novelId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT special_thanks FROM user_novel WHERE _id = " + novelId + ";";
        Cursor rows = db.rawQuery(sql, null);
        String data = null;
        try {
            while(rows.moveToNext()) {
                data = rows.getString(0);
            }
        } catch (SQLException e){
            errorDialog.show();
        } finally {
            db.close();
        }
        return data;
    }

    /**
     * Any publishFlag other than 0 selects rows with publish_flag = 1, e.g. passing 2 lists
     * published novels. The UserNovel is built by column position, skipping columns 3 and 10 to
     * 13, so the same column order as syncNovelList is assumed.
     */
    public List<UserNovel> getUserNovels(int publishFlag) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = null;
        List<UserNovel> un = new ArrayList<UserNovel>();
        if ( publishFlag == 0 ) {
            sql = "SELECT * FROM user_novel WHERE publish_flag = 0;";
        } else {
            sql = "SELECT * FROM user_novel WHERE publish_flag = 1;";
        }
        Cursor rows = db.rawQuery(sql, null);
        try {
            while (rows.moveToNext()) {
                UserNovel userNovel = new UserNovel(
                        rows.getInt(0),
                        rows.getInt(1),
                        rows.getString(2),
                        rows.getInt(4),
                        rows.getInt(5),
                        rows.getInt(6),
                        rows.getString(7),
                        rows.getInt(8),
                        rows.getString(9),
                        rows.getInt(14),
                        rows.getInt(15)
                );
                un.add(userNovel);
            }
        } catch (SQLException e) {
            errorDialog.show();
        } finally {
            db.close();
        }
        return un;
    }

    /**
     * Writes the server-side novel id, version, tags, comment and mail address and sets
     * publish_flag to 1 in a single update of one row.
     */
    public void publishNovel(int userNovelId, int serverNovelId, int version, String tagsJsonString, String comment, String mailAddress) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("novel_id"      , serverNovelId);
        values.put("ver"           , version);
        values.put("publish_flag"  , 1);
        values.put("tag_list"      , tagsJsonString);
        values.put("author_comment", comment);
        values.put("mail_addr"     , mailAddress);

        try {
            db.update("user_novel", values, "_id = " + userNovelId, null);
        } catch (SQLException e){
            errorDialog.show();
        } finally {
            db.close();
        }
    }

    /**
     * Changes only novel_title for the row matching userNovel.userNovelId; no other column is
     * touched.
     */
    public void updateNovelTitle(UserNovel userNovel) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("novel_title", userNovel.novelTitle);
        try {
            db.update("user_novel", values, "_id = " + userNovel.userNovelId, null);
        } catch (SQLException e) {
            errorDialog.show();
        } finally {
            db.close();
        }
    }

    /**
     * Maps the ContentMeta fields onto resource columns exactly as listed below, one insert per
     * item inside one transaction. Returns 1 after commit and 0 on SQLException, in which case the
     * finally block still ends the transaction, rolling back every insert, and no dialog is shown.
     * An empty list commits nothing and returns 1.
     */
    public int insertResources(List<ContentMeta> ResourceArray) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            for(ContentMeta resource: ResourceArray)
            {
                ContentValues cv = new ContentValues();
                cv.put("category_id",resource.code);
                cv.put("category_name",resource.name);
                cv.put("author_name",resource.description);
                cv.put("resource_id",resource.level);
                cv.put("sound_title",resource.iconPath);
                cv.put("is_create",resource.width);
                cv.put("type",resource.height);
                db.insert("resource", null, cv);
            }
        db.setTransactionSuccessful();
        } catch (SQLException e)
        {
            return 0;
        }
        finally
        {
            db.endTransaction();
            db.close();
        }
        return 1;
    }

    /**
     * Only publish_flag is reset to 0; the server id, version and tags written by publishNovel
     * stay in the row.
     */
    public void unpublishNovel(int newId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("publish_flag",0);
        try {
            db.update("user_novel", value, "_id = " + newId, null);
        } catch (SQLException e){
            errorDialog.show();
        } finally {
            db.close();
        }
    }

    public void updateSpecialThanks(int novelId, String specialThanksJsonString) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("special_thanks",specialThanksJsonString);
        try {
            db.update("user_novel", value, "_id = " + String.valueOf(novelId), null);
        } catch (SQLException e){
            errorDialog.show();
        } finally {
            db.close();
        }
    }

    /**
     * First reads every local novel, then matches each one to the given list by userNovelId. A
     * match has its server id, title, counts, rating, version, comments, ad fields and
     * publish_flag overwritten from the list entry; a local novel with no match only gets
     * publish_flag set to 0 and is kept. List entries with no local row are ignored. For example,
     * local ids 1, 2 and 3 with a list holding 1 and 3 update 1 and 3 and unpublish 2; an empty
     * list unpublishes every local novel.
     */
    public void syncNovelList(List<UserNovel> userNovelAndApps) {
        SQLiteDatabase db1 = dbHelper.getReadableDatabase();
        List<UserNovel> unList = new ArrayList<UserNovel>();
        String sql = "SELECT * FROM user_novel";
        Cursor rows = db1.rawQuery(sql, null);
        try{
            while (rows.moveToNext()) {
                UserNovel userNovel = new UserNovel(
                        rows.getInt(0),
                        rows.getInt(1),
                        rows.getString(2),
                        rows.getInt(4),
                        rows.getInt(5),
                        rows.getInt(6),
                        rows.getString(7),
                        rows.getInt(8),
                        rows.getString(9),
                        rows.getInt(14),
                        rows.getInt(15)
                );
                unList.add(userNovel);
            }
        } catch (SQLException e){
            // If reading fails partway, the novels read so far are still synced by the second
            // phase.
            errorDialog.show();
        } finally {
            db1.close();
        }

        // The reading handle is closed before the writes begin, and the updates run one by one
        // without a transaction, so a SQLException leaves the novels already updated as they are.
        SQLiteDatabase db2 = dbHelper.getWritableDatabase();
        try{
            for ( UserNovel un : unList ) {
                boolean isDeleted = true;
                UserNovel userNovelAfterSync = null;

                // The scan does not stop at the first match, so if the list holds the same
                // userNovelId twice, the later entry is the one written.
                for( UserNovel online : userNovelAndApps ) {
                    int userNovelId   = un.userNovelId;
                    int onlineUnid = online.userNovelId;

                    if ( userNovelId == onlineUnid ) {
                        isDeleted = false;
                        userNovelAfterSync = online;
                    }
                }

                // isDeleted becomes false only together with setting userNovelAfterSync, so both
                // conditions hold for exactly the matched novels.
                if ( isDeleted == false && userNovelAfterSync != null) {
                    ContentValues value1 = new ContentValues();
                    value1.put("novel_id", userNovelAfterSync.novelId);
                    value1.put("novel_title", userNovelAfterSync.novelTitle);
                    value1.put("dl_count", userNovelAfterSync.downloadCount);
                    value1.put("rating", userNovelAfterSync.rating);
                    value1.put("ver", userNovelAfterSync.version);
                    value1.put("comment_count", userNovelAfterSync.commentCount);
                    value1.put("comment_list", userNovelAfterSync.commentJson);
                    value1.put("ad_point", userNovelAfterSync.adPoint);
                    value1.put("ad_rank", userNovelAfterSync.adRank);
                    value1.put("publish_flag", userNovelAfterSync.publishStatus);

                    db2.update("user_novel", value1, "_id = " + userNovelAfterSync.userNovelId, null);
                } else {
                    ContentValues value2 = new ContentValues();
                    value2.put("publish_flag",0);
                    db2.update("user_novel", value2, "_id = " + un.userNovelId, null);
                }
            }
        } catch (SQLException e) {
            errorDialog.show();
        } finally {
            db2.close();
        }
    }

}
