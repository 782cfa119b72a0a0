/*
 * Keeps downloaded novels and their save positions, split over three stores: the dl_novel table, a
 * serialized map in the private file dlNovelDataMap that holds each novel's content by id, and the
 * info map read and written through BitmapUtils. Writers save the info through BitmapUtils and the
 * content into the map file, and leave the row's information and data columns as empty strings.
 * Readers check the BitmapUtils map first and fall back to the information column. Each method
 * opens its own database from dbHelper and closes it before returning. Every method reassigns the
 * shared cursor field.
 */
package app.novel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.dialog.ConfirmDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draredex.novelchan.data.NovelInfo;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.NovelDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ダウンロード小説管理クラス
 *
 */
public class DownloadStore {
	/** コンテキスト */
	Context context;
	/** データベースヘルパー */
	NovelDbHelper dbHelper;
	/** カーソル */
	Cursor cursor;
	/** エラーダイアログ */
	ConfirmDialog errorDialog;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public DownloadStore(Context context){
		this.context = context;
		dbHelper = new NovelDbHelper(this.context);
		// One dialog is shared by all methods below, so every caught database or file failure
		// shows this same message.
		errorDialog = (new ConfirmDialog(context, "エラーが発生しました。"));
	}
	
	/**
	 * データマップを読み込む
	 * @return データマップ
	 */
	private Map<Integer,String> loadDataMap(){
		// Starts from an empty map, so a missing or unreadable dlNovelDataMap file yields an empty
		// map instead of an exception. Callers change entries and then write the whole map back
		// with saveObject.
		Map<Integer,String> dataMap = new HashMap<Integer,String>();

		try{
			FileInputStream is = context.openFileInput("dlNovelDataMap");
			ObjectInputStream ois = new ObjectInputStream(is);
			dataMap = (Map<Integer,String>)ois.readObject();
			ois.close();
			is.close();
		}
		catch (IOException e) {} // 1回目の呼び出しでファイルが無いときはスルー
		catch (ClassNotFoundException e) {}
		
		return dataMap;
	}
	
	/**
	 * 小説情報を更新判定用フラグ付きで取得
	 * @param info 小説情報
	 * @return 小説情報
	 */
	public NovelInfo getNovelWithUpdateFlag(JSONObject info){
		// Compares the ver in the passed-in info with the ver stored for the same novel_id. It
		// returns the stored info with sortOrder set as an update flag.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String information = null;
		String novelId = null;
		String latestVer = null;
		try{
			latestVer = info.getString("ver"); // 最新版
			novelId = info.getString("novel_id");
		}catch(JSONException e){
		}
		try{
			Map<Integer, String> novels = BitmapUtils.loadNovelInfo(context);
			// The BitmapUtils info map takes priority, and the information column is read only
			// when no entry exists for this id. This matches insertNovel and updateNovel, which
			// store info there and blank the column.
			if(novels.containsKey(Integer.valueOf(novelId))){
				information=novels.get(Integer.valueOf(novelId));
			}else{
				String query = "SELECT information FROM dl_novel WHERE novel_id=="+novelId+";";
				cursor = db.rawQuery(query,null);
				cursor.moveToNext();
				// データは1個しかないので1回の処理しかしない(想定)
				information=cursor.getString(0);
			}
		}catch(SQLException e){
			errorDialog.show();
		}finally{
			db.close();
		}
		String now_ver = null;
		try{
			now_ver = new JSONObject(information).getString("ver");; // ダウンロード済みバージョン
		}catch(JSONException e){
		}
		// sortOrder is 0 when the versions match and 1 otherwise, including when either ver is
		// missing. Example: latest "3" and stored "3" give 0, while latest "3" and stored "2" give
		// 1.
		NovelInfo novelInfo = new NovelInfo(information);
		// NovelInfoにアップデートフラグを追加
		if(now_ver != null && now_ver.equals(latestVer)){
			// バージョンが同じ場合
			novelInfo.sortOrder = 0;
		}else{
			// バージョンが異なる場合
			novelInfo.sortOrder = 1;
		}
		return novelInfo;
	}
	
	/**
	 * 小説データを取得
	 * @param novelId 小説ID
	 * @return 小説データ
	 */
	public String getNovelData(String novelId){
		// Returns "" when no row matches, and the last row read wins if several share the id. Rows
		// written by insertNovel or updateNovel hold "" in this column, since their content goes
		// to the data map file.
		String data = "";
		String query;
		try{
			query = "SELECT data FROM dl_novel WHERE novel_id = ?;";
			cursor = (dbHelper.getReadableDatabase()).rawQuery(query,new String[]{ String.valueOf(novelId) });
			while(cursor.moveToNext()){
				data=cursor.getString(0);
			}
		}catch(IllegalStateException e){
		}
		return data;
	}

	/**
	 * 小説の削除
	 * @param novelId 小説ID
	 */
	public void deleteNovel(int novelId){
		// The map is loaded first so that the row and the map entry for the id are removed
		// together. The whole map is then written back.
		Map<Integer, String> dataMap = loadDataMap();

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			db.delete("dl_novel", "novel_id=" + novelId, null);
			dataMap.remove(Integer.valueOf(novelId));
			saveObject(dataMap, "dlNovelDataMap");
		}catch(SQLException e){
			errorDialog.show();
		}finally{
			db.close();
		}

	}

	/**
	 * 小説の追加
	 * @param novelId 小説ID
	 * @param info 小説情報
	 * @param data 小説のデータ
	 */
	public void insertNovel(String novelId, String info, String data){
		// Order matters here: the info goes through BitmapUtils first, and a failure there skips
		// the insert. The content goes to the map file, while the row's information and data
		// columns get empty strings.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Map<Integer,String> dataMap = loadDataMap();

		try {
			ContentValues values = new ContentValues();
			values.put("novel_id", novelId);

			// comment_list is removed before storing, so the saved info never carries the comments
			// from the passed-in JSON.
			JSONObject jsobj = new JSONObject(info);
			// インフォメーションからはコメントリストを先に消す
			jsobj.remove("comment_list");
			if(BitmapUtils.saveNovelInfoEntry(context, Integer.valueOf(novelId), jsobj.toString())){
				values.put("information", "");
			}else{
				// Thrown only to reach the generic catch below, which shows the error dialog and
				// skips the insert.
				throw new Exception();
			}

			values.put("data", "");

			dataMap.put(Integer.parseInt(novelId), data);

			// A new novel starts with its save position at scene 0, script 0.
			values.put("save_scene_id", 0);
			values.put("save_script_no", 0);
			db.insert("dl_novel", null, values);

			saveObject(dataMap, "dlNovelDataMap");


	    	      	// dl_novelの全データを抽出
	    	      	
	    	      	cursor = db.rawQuery("SELECT * FROM dl_novel;", null);
	    	      	
	    	      	// カーソルから全データを出力
	    	        while (cursor.moveToNext()) {
	    	        	// Prints each dl_novel row to standard output. The data part shows the map
	    	        	// entry for the inserted id on every line, not that row's own content.
	    	        	System.out.println("dl_novelテーブル: _id:"+cursor.getString(0)+","	+
	    	        						  "novel_id:"	+cursor.getString(1)+","	+
	    	        						  "infromation:"	+cursor.getString(2)+
	    	        						  "data:"			+dataMap.get(Integer.parseInt(novelId))+ "\n");
	    	        }

		}catch(SQLException e){
			errorDialog.show();
		}catch(Exception e){
			errorDialog.show();
		}finally{
			db.close();
		}
	}

	/**
	 * 小説IDリストのJSON文字列を取得
	 * @return 小説IDリストのJSON文字列
	 */
	public String getNovelIdsJson(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<Integer> list = new ArrayList<Integer>();
		cursor = db.rawQuery("SELECT novel_id FROM dl_novel ;", null);
		List<String> idlist = new ArrayList<String>();
		try{
			while(cursor.moveToNext()){
				idlist.add(cursor.getString(0));
			}
		}catch(SQLException e){
			errorDialog.show();
		}finally{
			db.close();
		}

		// Joins the ids with commas into JSON array text; ids are unquoted, so they parse back as
		// numbers. Example: ids 4 and 9 give "[4,9]", and no rows give "[]".
		StringBuilder idsjson = new StringBuilder("[");
		for(String id:idlist){
			idsjson.append(id).append(",");
		}
		// 末尾のカンマを除去(IDが無い場合は"["のまま)
		String json_array_str = idlist.isEmpty() ? idsjson.toString() : idsjson.substring(0, idsjson.length()-1);
		json_array_str += "]";
		return json_array_str;
	}

	/**
	 * インフォメーションを取得
	 * @param novelId 小説ID
	 * @return 小説情報
	 */
	public String getInformation(String novelId){
		// Uses the same lookup order as getNovelWithUpdateFlag. It returns null when neither store
		// has the id or when the query throws.
		Map<Integer,String> novels = BitmapUtils.loadNovelInfo(context);
		if(novels.containsKey(Integer.valueOf(novelId))){
			// ファイルから取得
			return novels.get(Integer.valueOf(novelId));
		}else{
			// Databaseから取得
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("SELECT information FROM dl_novel WHERE novel_id = "+novelId+";", null);
			String information = null;
			try{
				while(cursor.moveToNext()){
					information=cursor.getString(0);
				}
			}catch(SQLException e){
				errorDialog.show();
				return null;
			}catch(Exception e){
				errorDialog.show();
				return null;
			}finally{
				db.close();
			}
			return information;
		}
	}

	/**
	 * 全小説情報を取得
	 * @return 全小説情報
	 */
	public List<NovelInfo> getAllNovels(){
		// Works in two passes. The first collects all novel_ids newest insert first (_id DESC) and
		// closes that connection. The second resolves each id's info from the BitmapUtils map or
		// the information column, keeping that order.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<NovelInfo> list = new ArrayList<NovelInfo>();
		List<Integer> idList = new ArrayList<Integer>();

		Cursor cursor = db.rawQuery("SELECT novel_id FROM dl_novel ORDER BY _id DESC;", null);
		try{
			while (cursor.moveToNext()) {
				idList.add(cursor.getInt(0));
			}
		}catch(Exception e){}
		finally{
			cursor.close();
			db.close();
		}
		
		db = dbHelper.getReadableDatabase();
		try{
			for(int i=0;i<idList.size();i++){
				int id = idList.get(i);
				Map<Integer, String> novels = BitmapUtils.loadNovelInfo(context);
				if(novels.containsKey(id)){
					list.add(new NovelInfo(novels.get(id)));
				}else{
					cursor = db.rawQuery("SELECT information FROM dl_novel WHERE novel_id == "+id+";", null);
					cursor.moveToNext();
					// データは1個しかないので1回の処理しかしない(予定)
					list.add(new NovelInfo(cursor.getString(0)));
				}
			}
		}catch(SQLException e){
			errorDialog.show();
		}finally{
			db.close();
		}
		return list;
	}

	/**
	 * 小説のデータを取得
	 * @param novelId 小説ID
	 * @return データ
	 */
	public Map<String, String> getSaveData(String novelId){
		// Differs from getSaveInfo only in novelData, which comes from the data map file where
		// insertNovel and updateNovel put content. The map stays empty when no row has the id, and
		// the save fields come back as text.
		Map<Integer,String> dataMap = loadDataMap();
		Map<String,String> map = new HashMap<String,String>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		cursor = db.rawQuery("SELECT save_scene_id, save_script_no, parameter_value, playing_bgm " +
							 "FROM dl_novel WHERE " +
							 "novel_id = ?;", new String[]{ String.valueOf(novelId) });
		try{
			while(cursor.moveToNext()){
				map.put("novelData", dataMap.get(Integer.parseInt(novelId)));
				map.put("saveSceneId", cursor.getString(0));
				map.put("saveScriptNo", cursor.getString(1));
				map.put("parameterValue", cursor.getString(2));
				map.put("playingBgm", cursor.getString(3));
			}
		}catch(SQLException e){
			errorDialog.show();
		}finally{
			db.close();
		}

		return map;
	}

	/**
	 * セーブ情報を取得
	 * @param novelId 小説ID
	 * @return セーブ情報(カラム[data, save_scene_id, save_script_no, parameter_value, playing_bgm]
	 */
	public Map<String, String> getSaveInfo(String novelId){
		// novelData here is the data column itself, which holds "" for rows written by insertNovel
		// or updateNovel.
		Map<String,String> map = new HashMap<String,String>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		cursor = db.rawQuery("SELECT data, save_scene_id, save_script_no, parameter_value, playing_bgm " +
							 "FROM dl_novel WHERE " +
							 "novel_id = ?;", new String[]{ String.valueOf(novelId) });
		try{
			while(cursor.moveToNext()){
				map.put("novelData", cursor.getString(0));
				map.put("saveSceneId", cursor.getString(1));
				map.put("saveScriptNo", cursor.getString(2));
				map.put("parameterValue", cursor.getString(3));
				map.put("playingBgm", cursor.getString(4));
			}
		}catch(SQLException e){
			errorDialog.show();
		}finally{
			db.close();
		}

		return map;
	}

	/**
	 * 小説の存在チェック
	 * @param novelId 小説ID
	 * @return 存在すればtrue
	 */
	public boolean hasNovel(int novelId){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// COUNT(*) always yields one row, so exists is true when at least one row has the id;
		// duplicate rows still give true.
		cursor = db.rawQuery("SELECT COUNT(*) FROM dl_novel WHERE novel_id = "+novelId+";",null);
		boolean exists = false;
		try{
			while(cursor.moveToNext()){
				exists = (cursor.getInt(0)!=0);
			}
		}catch(SQLException e){
			errorDialog.show();
		}finally{
			db.close();
		}
		return exists;
	}

	/**
	 * セーブ情報を更新
	 * @param novelId 小説ID
	 * @param saveSceneId セーブシーンID
	 * @param saveScriptNo セーブスクリプトID
	 * @param parameterValue パラメータ値
	 * @param playingBgm 再生中BGM文字列
	 */
	public void updateSaveData(String novelId, String saveSceneId, String saveScriptNo,
			String parameterValue, String playingBgm){
		// Only the four save columns change, and information and data are left as they are.
		// Nothing is written when no row has the id.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("save_scene_id", saveSceneId);
		values.put("save_script_no", saveScriptNo);
		values.put("parameter_value", parameterValue);
		values.put("playing_bgm", playingBgm);
		try{
			db.update("dl_novel", values, "novel_id = ?", new String[]{ String.valueOf(novelId) });
		}catch(SQLException e){
			errorDialog.show();
		}finally{
			db.close();
		}
	}

	/**
	 * オブジェクトを保存
	 * @param obj 保存するオブジェクト
	 * @param filename ファイル名
	 * @return 保存が完了したらtrue
	 */
	public boolean saveObject(Object obj, String filename){
		try {
			// MODE_PRIVATE replaces any existing file, which is why callers pass the full map each
			// time. Any exception, including a failure to serialize obj, makes this return false.
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
		    ObjectOutputStream oos = new ObjectOutputStream (fos);
		    oos.writeObject(obj);
		    oos.close();
		    fos.close();
		}
		catch (Exception e) { return false; }

		return true;
	}
	
	/**
	 * 小説情報xとマージ済みの小説情報Listを取得
	 * @param list_x 小説情報List
	 * @return マージ済み小説情報List
	 */
	public List<NovelInfo> mergeNovelList(List<NovelInfo> list_x ){
		// Builds the stored list newest first, as getAllNovels does, then replaces each entry with
		// the list_x item that has the same novelId. Example: stored ids 7 and 5 with list_x
		// holding 5 and 9 give [stored 7, list_x's 5]; 9 has no row, so it is dropped.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// テーブルから小説IDを保存するレコードの配列
		List<Integer> orderList = new ArrayList<Integer>();
		
		Cursor cursor = db.rawQuery("SELECT novel_id FROM dl_novel ORDER BY _id DESC;", null);
		try{
			while (cursor.moveToNext()) {
				orderList.add(cursor.getInt(0));
			}
		}catch(Exception e){}
		finally{
				cursor.close();
				db.close();
			}
		
		List<NovelInfo> list = new ArrayList<NovelInfo>();
        db = dbHelper.getReadableDatabase();	
		 try{
			 for(int i=0;i<orderList.size();i++){
				 int id = orderList.get(i);
				 // ファイルからNovelInfoデータを取得
				 Map<Integer, String> novels = BitmapUtils.loadNovelInfo(context);
				 if(novels.containsKey(id)){
					 // ファイルに存在する時の処理
					 list.add(new NovelInfo(novels.get(id)));
				 }else{
					 // ファイルに存在しない場合の処理
					 cursor = db.rawQuery("SELECT information FROM dl_novel "
				               +"WHERE novel_id ==" +id+ ";", null);
					 cursor.moveToNext();
					 list.add(new NovelInfo(cursor.getString(0)));
				 }
			 }
		 }catch (SQLException e){
			 errorDialog.show();
		 }finally{
			 db.close();
		 }
		
		// 保存順に並んでいるlistから同じアイテムIDをリスト指定するループ
		for(int i=0;i<list.size();i++){
			// list_xから同じアイテムIDのオブジェクトを抽出するループ
			for(int j=0;j<list_x.size();j++){
				// Uses equals on novelId and takes only the first match in list_x.
				if(list.get(i).novelId.equals(list_x.get(j).novelId)){
					list.set(i, list_x.get(j));
					break;
				}
			}
		}
		return list;
	}
	
	/**
	 * 小説の更新
	 * @param novelId 小説ID
	 * @param info 小説情報
	 * @param data 小説データ
	 */
	public void updateNovel(String novelId, String info, String data){
		// Uses the same storage split as insertNovel, but the info is kept whole, including
		// comment_list. The row's information and data columns are reset to "", and a failed info
		// save skips the update.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Map<Integer,String> dataMap = loadDataMap();
		try {
			ContentValues values = new ContentValues();
			if(BitmapUtils.saveNovelInfoEntry(context, Integer.valueOf(novelId), info)){
				values.put("information", "");
			}else{
				throw new Exception();
			}

			values.put("data", "");
			dataMap.put(Integer.parseInt(novelId), data);
			db.update("dl_novel", values,"novel_id = " + novelId, null);
			
			saveObject(dataMap, "dlNovelDataMap");
		}catch(SQLException e){
			errorDialog.show();
		}catch(Exception e){
			errorDialog.show();
		}finally{
			db.close();
		}
	}
	
	/**
	 * データマップに要素を追加
	 * @param key キー
	 * @param data データ
	 * @return 保存が完了したらtrue
	 */
	public boolean putDataMapEntry(Integer key, String data){
		// Reads, changes and rewrites the whole file; an existing key is overwritten. Returns
		// whether the write succeeded.
		Map<Integer,String> dataMap = loadDataMap();
		dataMap.put(key,data);
		return saveObject(dataMap, "dlNovelDataMap");
	}
	
	/**
	 * 齟齬のあるnovel_idをdl_novelテーブルから削除
	 */
	public void removeMismatched(){
		// Checks every dl_novel row by parsing the info stored for its novel_id. When the info's
		// own novel_id names a different id, deleteNovel removes the row and its map entry.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// テーブルから小説IDを保存するレコードの配列
		List<Integer> idList = new ArrayList<Integer>();
		
		Cursor cursor = db.rawQuery("SELECT novel_id FROM dl_novel ;", null);
		
		while (cursor.moveToNext()) {
			idList.add(cursor.getInt(0));
		}
		
		for(int i=0;i<idList.size();i++){
			int id = idList.get(i);
			SQLiteDatabase db_i = dbHelper.getReadableDatabase();
			String information;
			
			Map<Integer, String> novels = BitmapUtils.loadNovelInfo(context);
			if(novels.containsKey(id)){
				information = novels.get(id);
			}else{
				cursor = db_i.rawQuery("SELECT information FROM dl_novel"
						+" WHERE novel_id == "+id+";", null);
				cursor.moveToNext();
				information=cursor.getString(0);
			}
			
			String calc_novel_id = "";
			String novel_title 	= null;
			String author_name 	= null;
			String author_id 	= null;
			String ver 			= null;
			String scene_count 	= null;
			String dl_count 	= null;
			String rating 		= null;
			String dl_c 		= null;
			String c 			= null;
			JSONArray tag_list 	= null;
			String comment_count= null;		
			String contest_id	= null;
			String contest_result_id = null;
			String ad_point		= null;
			String ad_rank		= null;
			try {
				JSONObject jsobj = new JSONObject(information);
				// 小説情報の各項目をjsobjから取得
				calc_novel_id	= jsobj.getString("novel_id");
				novel_title 	= jsobj.getString("novel_title");
				author_name 	= jsobj.getString("author_name");
				author_id 		= jsobj.getString("author_id");
				ver 			= jsobj.getString("ver");
				scene_count 	= jsobj.getString("scene_count");
				tag_list 		= jsobj.getJSONArray("tag_list");			// JSONArrayを抜き出す
				dl_count 		= jsobj.getString("dl_count");
				rating 			= jsobj.getString("rating");
				dl_c 			= jsobj.getString("dl_c");
				c 				= jsobj.getString("c");
				comment_count 	= jsobj.getString("comment_count");
				
					if(jsobj.has("contest_id")){
						contest_id 		= jsobj.getString("contest_id");
					}
					
					if(jsobj.has("contest_result_id")){
						contest_result_id = jsobj.getString("contest_result_id");
					}
					
					if(jsobj.has("ad_point")){
						ad_point = jsobj.getString("ad_point");
					}
					
					if(jsobj.has("ad_rank")){
						ad_rank = jsobj.getString("ad_rank");
					}
				
			}catch (JSONException e){ }
			
			// calc_novel_id stays "" only when the info cannot be parsed or has no novel_id, and
			// such rows are kept. novel_id is read first, so a later missing key does not stop the
			// check. Example: a row with novel_id 12 whose info says "15" is deleted.
			if(!calc_novel_id.isEmpty() && idList.get(i)!=Integer.parseInt(calc_novel_id)){
					deleteNovel(idList.get(i));
			}
			
			db_i.close();
		}
		
		db.close();
	}
}
