/*
 * Gathers one user-created novel for sharing into a single map. It reads the title and special
 * thanks from user_novel, and the scenes from scene ordered by position with each script parsed as
 * a JSON array. Each parameter row becomes a name and flag pair. Each query opens a readable
 * database from the helper and closes it afterwards.
 */
package app.novel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.util.NovelDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小説出力クラス
 */
public class NovelExporter{
	/** コンテキスト */
	Context context;
	/** DBヘルパー */
	NovelDbHelper dbHelper;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public NovelExporter(Context context){
		this.context = context;
		dbHelper = new NovelDbHelper(this.context);
	}

	/**
	 * タイトルと謝辞を取得する。
	 * @param userNovelId ユーザー小説ID
	 * @return カラム[novel_title, special_thanks]
	 */
	public List<String> getTitleAndThanks( int userNovelId ){
		String novelTitle = null;
		String specialThanks = null;
		// Always returns two entries: the title, which is null when no user_novel row has this
		// _id, and the thanks, which is "" when the column is null or no row exists.
		SQLiteDatabase db = dbHelper.getReadableDatabase();	
		String query = "SELECT novel_title, special_thanks FROM user_novel WHERE _id = "
				+ userNovelId + " ;";
		Cursor cursor = db.rawQuery( query, null );

		while (cursor.moveToNext()){
			novelTitle = cursor.getString(0);
			specialThanks = cursor.getString(1);
		}
		List<String> list = new ArrayList<String>();
		list.add(novelTitle);
		if(specialThanks == null){
			list.add("");
		}else{
			list.add(specialThanks);
		}

		db.close();
		return list;
	}

	/**
	 * 共有転送用の小説情報を取得する。
	 * @param userNovelId ユーザー小説ID
	 * @return 変換後の小説情報
	 */
	public Map exportNovel(int userNovelId) throws JSONException{
		String sceneId;
		String sceneTitle;
		String script;
		List<JSONObject> scenes = new ArrayList<JSONObject>();
		// sceneMap is reused for every scene, and all three keys are overwritten before each
		// JSONObject is built.
		Map sceneMap = new HashMap();
		Map<Object, Object> map = new HashMap<Object, Object>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try{
			String query;
			query = "SELECT scene_id, scene_title, script FROM scene WHERE user_novel_id = " + userNovelId + " ORDER BY position;";
			Cursor cursor = db.rawQuery( query, null );
			while (cursor.moveToNext()){
				script = cursor.getString(2);
				sceneId = cursor.getString(0);
				sceneTitle = cursor.getString(1);
				
				sceneMap.put("scene_id", sceneId);
				sceneMap.put("scene_title", sceneTitle);
				
				// The script column must hold JSON array text. Otherwise the JSONException is
				// rethrown after db is closed.
				JSONArray scriptArray = new JSONArray(cursor.getString(2));
				sceneMap.put("script", scriptArray);
				JSONObject jsonObject = new JSONObject(sceneMap);
				scenes.add(jsonObject);
			}
			
			JSONArray array = new JSONArray(scenes);
			map.put("scenes", array);
			// getTitleAndThanks opens and closes its own connection while db is still open.
			List<String> info = getTitleAndThanks( userNovelId );
			
		    map.put("novel_title", info.get(0));
			map.put("special_thanks", info.get(1));			
			map.put("user_novel_id", userNovelId);
			
			Context context = this.context;
			NovelDbHelper dbHelper = new NovelDbHelper((Context)context);
			ConfirmDialog errDialog = new ConfirmDialog(context, "エラーが発生しました。");
			List<Instruction> instlist = new ArrayList<Instruction>();
			SQLiteDatabase paramDb = dbHelper.getReadableDatabase();	
			query = "SELECT _id, name, flag_name_id FROM parameter WHERE user_novel_id = "
					+ userNovelId + ";";
			cursor = paramDb.rawQuery( query, null);
			// An error in this parameter query shows a dialog and lets the export continue with
			// the parameters read so far.
			try{
				while (cursor.moveToNext()){
					Instruction instruction = new Instruction(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
					instlist.add(instruction);
				}
			}catch (SQLException e){
				errDialog.show();
			}finally{
				paramDb.close();
			}
			
			List<JSONObject> nameflagMapArray = new ArrayList<JSONObject>();
			for(Instruction i : instlist){
				Map nameflagMap = new HashMap();
				nameflagMap.put("name", i.text);
				// The flag key is built from i.sequence; for example, sequence 3 gives "flag_3".
				nameflagMap.put("flag_name", "flag_"+String.valueOf(i.sequence));
				JSONObject jsonObject = new JSONObject(nameflagMap);
				nameflagMapArray.add(jsonObject);
			}
			array = new JSONArray(nameflagMapArray);
			map.put("parameter_mst", array);

			
		}catch(SQLException e){
			// Both exception types are rethrown unchanged, and the finally block still closes db.
			throw e;
		}catch(JSONException e){
			throw e;
		}finally{
			db.close();
		}
		return map;
	}
}
