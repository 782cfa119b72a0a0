/*
 * Writes a novel's scenes and their script commands into the local SQLite database through
 * NovelDbHelper, and each database method runs its writes in one transaction that is ended and
 * closed in finally. saveScenesAsync rebuilds the script JSON of many scenes on a worker thread
 * and reports back through a Handler to the optional SaveListener set with setListener. saveScene
 * rewrites one scene's rows in the script, choice and parameter_branch tables. replaceScenes
 * renumbers the scene list, and deleteScene removes a scene's commands and points jumps to it at a
 * novel end. In saveScene, replaceScenes and deleteScene, a SQLException shows the shared error
 * dialog.
 */
package app.novel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import app.dialog.ConfirmDialog;
import app.dialog.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.draredex.novelchan.data.Chapter;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.NovelDbHelper;
import jp.co.draredex.novelchan.util.ScriptExporter;

public class SceneDbWriter {
	/**
	 * Source of the writable database; each method gets a fresh handle from it and closes that
	 * handle before finishing.
	 */
	NovelDbHelper dbHelper;
	/**
	 * Shown by saveScene, replaceScenes and deleteScene when SQLite throws SQLException;
	 * saveScenesAsync does not use it.
	 */
	ConfirmDialog errorDialog;
	Context context;
	/**
	 * Stays null until setListener is called, and while it is null saveScenesAsync reports
	 * nothing.
	 */
	SaveListener listener;
	
	/**
	 * Callbacks for saveScenesAsync, run on the caller's Handler. Both default methods throw
	 * NullPointerException, so a subclass must override each one it can receive.
	 */
	public static class SaveListener {
		public void onSuccess() {
			throw new NullPointerException();
		}
		public void onFailure() {
			throw new NullPointerException();
		}
	}
	
	/**
	 * Constructor.
	 * @param context
	 */
	public SceneDbWriter(Context context) {
		this.context = context;
		this.dbHelper = new NovelDbHelper(context);
		this.errorDialog = new ConfirmDialog(context, "エラーが発生しました。");
	}
	
	/**
	 * Save and edit scenes of the novel to internal database.
	 */
	public void saveScenesAsync(final int userNovelId, final List<NovelScene> scenes, final Handler handler) {
		// Not cancelable, so it stays up until the worker posts the dismiss; showing and
		// dismissing both go through the given handler.
		final CustomProgressDialog progressDialog = new CustomProgressDialog(context);
		progressDialog.setCancelable(false);
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.show();
			}
		});
		
		final NovelDao novelDao = new NovelDao(context);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads every scene's effects before the write transaction starts; allScripts is
				// index-aligned with scenes, so the second loop pairs scene i with list i.
				List<List<Effect>> allScripts = new ArrayList<List<Effect>>();
				for (int i = 0; i < scenes.size(); i++) {
					List<Effect> scripts = novelDao.getScripts(userNovelId, scenes.get(i).sceneId);
					allScripts.add(scripts);
				}
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// One ContentValues is reused, and each pass overwrites the same two keys,
				// scene_title and script, so no value carries over between scenes.
				ContentValues values = new ContentValues();
				boolean success = false;
				try {
					db.beginTransaction();
					for (int i = 0; i < scenes.size(); i++) {
						NovelScene scene = scenes.get(i);
						values.put("scene_title", scene.title);
						// Create json.
						ScriptExporter exporter = new ScriptExporter();
						String json = exporter.buildScriptString(allScripts.get(i), String.valueOf(scene.epilogueType), scene.epilogueText);
						System.out.println(json);
						values.put("script", json);
						// Changes only the title and rebuilt JSON of an existing row; a scene with
						// no matching row is passed over, because update then affects zero rows.
						db.update("scene", values, "user_novel_id = " + userNovelId + " AND scene_id = " + scene.sceneId, null);
					}
					db.setTransactionSuccessful();
					success = true;
					
				} catch (Exception e) {
					// Any exception, not only SQLException, counts as failure; without
					// setTransactionSuccessful, the endTransaction in finally rolls back every
					// scene updated so far.
					success = false;
				} finally {
					db.endTransaction();
					if (progressDialog != null) {
						// The dismiss is posted before any listener callback, and the handler runs
						// posts in order, so the dialog is gone when onSuccess or onFailure runs.
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
							}
						});
					}
				}
				// Closed only after endTransaction. With an empty scenes list nothing is updated
				// and the listener still gets onSuccess.
				db.close();
				
				
				// Both callbacks run on the handler's thread, not on the worker thread.
				if (listener != null) {
					if (success) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onSuccess();
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onFailure();
							}
						});
					}
				}
			}
		});
		thread.start();
	}
	
	
	/**
	 * Save a scene to internal database.
	 * @param mode	  0 : insert the user novel and the scene (with freeSceneFlag)
	 * 		   		  1 : insert the scene (with freeSceneFlag)
	 * 		   		  2 : update title and script of the scene
	 * @param freeSceneFlag	whether modes 0 and 1 insert new records.
	 */
	public boolean saveScene(UserNovel userNovel, NovelScene magazineScene, List<Effect> scripts, 
			int mode, boolean freeSceneFlag)
	{
		// The scene row and all command rows form one transaction, so a SQLException rolls
		// everything back, and the method returns false once finally has ended and closed the
		// database.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// Modes 0 and 1 write only when freeSceneFlag is true. With it false, or with a mode
			// outside 0 to 2, no scene row is touched, but the command rows below are still
			// rewritten.
			if (mode == 0 && freeSceneFlag) {
				// The user_novel row takes the caller's id as _id and a fixed type of 1, and the
				// scene row is then inserted under that same id.
				values.put("_id", userNovel.userNovelId);
				values.put("novel_id", userNovel.novelId);
				values.put("novel_title", userNovel.novelTitle);
				values.put("type", 1);
				values.put("publish_flag", userNovel.publishStatus);
				values.put("ver", userNovel.version);
				values.put("dl_count", userNovel.downloadCount);
				values.put("rating", userNovel.rating);
				values.put("comment_count", userNovel.commentCount);
				values.put("comment_list", userNovel.commentJson);
				db.insert("user_novel", null, values);
				
				values = new ContentValues();
				values.put("user_novel_id", userNovel.userNovelId);
				values.put("scene_id", magazineScene.sceneId);
				values.put("scene_title", magazineScene.title);
				// The script column holds JSON built from the same effects that the loop below
				// writes out row by row.
				values.put("script", new ScriptExporter().buildScriptString(scripts, String.valueOf(magazineScene.epilogueType), magazineScene.epilogueText));
				values.put("position", magazineScene.position);

				db.insert("scene", null, values);
				
			} else if (mode == 1 && freeSceneFlag) {
				values = new ContentValues();
				values.put("user_novel_id", userNovel.userNovelId);
				values.put("scene_id", magazineScene.sceneId);
				values.put("scene_title", magazineScene.title);
				values.put("script", new ScriptExporter().buildScriptString(scripts, String.valueOf(magazineScene.epilogueType), magazineScene.epilogueText));
				values.put("position", magazineScene.position);
				
				db.insert("scene", null, values);
				
			} else if(mode == 2) {
				values = new ContentValues();
				values.put("scene_title", magazineScene.title);
				values.put("script", new ScriptExporter().buildScriptString(scripts, String.valueOf(magazineScene.epilogueType), magazineScene.epilogueText));
				// Needs an existing scene row and rewrites only title and script, so position
				// keeps its old value.
				db.update("scene", values, "user_novel_id = " + userNovel.userNovelId + " AND scene_id = " + magazineScene.sceneId, null);
			}
			
			// script delete
			db.delete("script", "user_novel_id=" + userNovel.userNovelId + " AND scene_id=" + magazineScene.sceneId, null);
			db.delete("choice", "user_novel_id=" + userNovel.userNovelId + " AND scene_id=" + magazineScene.sceneId, null);
			db.delete("parameter_branch", "user_novel_id=" + userNovel.userNovelId + " AND scene_id=" + magazineScene.sceneId, null);
			
			
			// Each effect becomes one script row whose position is its list index, so three
			// effects get positions 0, 1 and 2. Effect fields feed different columns per type;
			// opacity, for example, is stored as fade_flag.
			for(int scriptPosition = 0; scriptPosition < scripts.size(); scriptPosition++){
				Effect script = scripts.get(scriptPosition);

				values = new ContentValues();
				values.put("user_novel_id", userNovel.userNovelId);
				values.put("scene_id", magazineScene.sceneId);
				values.put("type", script.type);
				values.put("position", scriptPosition);
				
				// Type 1 matches none of the branches below, so after text and font_size it goes
				// straight to the final insert.
				if(script.type == 1){
					values.put("text", script.summary);
					values.put("font_size", script.fontSize);
				}
				
				if(script.type == 19){
					values.put("text", script.summary);
					values.put("auto_text_wait_time", script.endAlpha);
					values.put("immediate_display_flag", script.blendMode);
					values.put("font_size", script.fontSize);
				
				} else if(script.type == 2 || script.type == 3 
						|| script.type == 4 || script.type == 20){
					values.put("image_number", script.alignment);
					values.put("image_name", script.backgroundPath);
					values.put("image_position", script.speed);
					values.put("fade_flag", script.opacity);
					values.put("bg_flag",  script.volume);
					values.put("mirror_flag", script.loopCount);
					values.put("image_matrix", script.text);

					if(script.type == 20){
						// time
						values.put("move_image_time", script.endScale);
						// sync_move is added only when the isVersionAtLeast check passes;
						// otherwise the row leaves that column out.
						if (BitmapUtils.isVersionAtLeast("2.3.5.0")) {
							values.put("sync_move", script.flags);
						}
					}

					// Types 4 and 20 add opacity on top of the shared image columns, while types 2
					// and 3 do not.
					if (script.type == 4 || script.type == 20) {
						values.put("opacity", script.delayFrames);
					}

				
				} else if(script.type == 21){
					values.put("image_number", script.alignment);
					values.put("fade_flag", script.opacity);
					values.put("opacity", script.delayFrames);
				
				} else if(script.type == 5){
					values.put("image_number", script.alignment);
					values.put("fade_flag", script.opacity);
				
				} else if(script.type == 6){
					values.put("next_scene_id", script.repeatCount);
					values.put("fade_flag", script.opacity);
				
				} else if(script.type == 7 || script.type == 8 || script.type == 9){
					values.put("question", script.extraText);

					// Choice types insert their script row at once to get its rowid, which each
					// choice row stores as script_id.
					int superId = (int)db.insert("script", null, values);
					for(Chapter branchScene : script.branches){
						values = new ContentValues();
						values.put("user_novel_id", userNovel.userNovelId);
						values.put("scene_id", magazineScene.sceneId);
						values.put("script_id", superId);
						values.put("content", branchScene.title);
						values.put("next_scene_id", branchScene.number);
						values.put("fade_flag", branchScene.lineCount);
						// The choice rowid links its parameter_branch rows. Type 8 stores up/down
						// changes with conditions, type 9 stores conditions with a flag name id
						// and no up/down values, and type 7 writes choices only.
						int newSuperId = (int)db.insert("choice", null, values);
						
						if (script.type == 8) {
							for (Instruction item : branchScene.elements) {
								values = new ContentValues();
								values.put("user_novel_id", userNovel.userNovelId);
								values.put("scene_id", magazineScene.sceneId);
								values.put("script_id", superId);
								values.put("choice_id", newSuperId);
								values.put("parameter_id", item.kind);
								values.put("updown_type", item.valueA);
								values.put("updown_value", item.valueB);
								values.put("condition_type", item.valueC);
								values.put("condition_value", item.valueD);
								db.insert("parameter_branch", null, values);
							}
							
						} else if (script.type == 9) {
							for (Instruction item : branchScene.elements) {
								values = new ContentValues();
								values.put("user_novel_id", userNovel.userNovelId);
								values.put("scene_id", magazineScene.sceneId);
								values.put("script_id", superId);
								values.put("choice_id", newSuperId);
								values.put("parameter_id", item.kind);
								values.put("condition_type", item.valueC);
								values.put("condition_value", item.valueD);
								values.put("condition_param_flag_name_id", item.valueE);
								db.insert("parameter_branch", null, values);
							}
						}
					}
					continue; //already inserted above, skip final insert below.
				
				} else if(script.type == 10){
					// Insert blank script
					int superId = (int)db.insert("script", null, values);
					
					// Insert updown commands
					for(Instruction item : script.instructions){
						// Each instruction row points to the blank script row by script_id only
						// and has no choice_id, unlike the type 8 rows.
						values = new ContentValues();
						values.put("user_novel_id", userNovel.userNovelId);
						values.put("scene_id", magazineScene.sceneId);
						values.put("script_id", superId);
						
						values.put("parameter_id", item.kind);
						values.put("updown_type", item.valueA);
						values.put("updown_value", item.valueB);
						
						values.put("condition_type", item.valueC);
						values.put("condition_value", item.valueD);
						
						db.insert("parameter_branch", null, values);
					}
					
					// Skips the final insert, which would otherwise add a second script row for
					// this effect.
					continue;
				
				} else if(script.type == 11){
					values.put("sound_name", script.imageUrl);
					values.put("sound_title", script.audioUrl);
					values.put("sound_volume", script.scale);
					
				} else if(script.type == 12){
					values.put("fade_flag", script.opacity);
				
				} else if(script.type == 13){
					values.put("sound_name", script.imageUrl);
					values.put("sound_title", script.audioUrl);
					values.put("sound_volume", script.scale);
				
				} else if(script.type == 14){
					values.put("fade_flag", script.opacity);
				
				} else if(script.type == 15){
					values.put("sound_name", script.imageUrl);
					values.put("sound_title", script.audioUrl);
					
					// Only type 15 adds the three se_loop columns.
					values.put("se_loop", script.duration);
					values.put("se_loop_count", script.zIndex); //loop count
					values.put("se_loop_interval", script.alpha); // loop interval

					values.put("sound_volume", script.scale);
				
				} else if(script.type == 18){
					values.put("wait_time", script.startAlpha);
					
				} else if (script.type == 22) {
					values.put("sound_name", script.imageUrl);
					values.put("sound_title", script.audioUrl);
					values.put("sound_volume", script.scale);
					
				} else if (script.type == 23) {
					// NOOP
					
				} else if (script.type == 24 || script.type == 25) {
					values.put("sound_volume", script.scale);
				}

				// Reached by every type except 7 to 10; type 23 and any type not listed store only
				// the base columns.
				db.insert("script", null, values);
			}					
			db.setTransactionSuccessful();
			
		} catch(SQLException e){
			// Shows the dialog and returns false; finally still ends the transaction without
			// success, so nothing from this call remains.
			errorDialog.show();	
			return false;

		} finally {
			db.endTransaction();
			db.close();
		}
		return true;
	}
	
	
	/**
	 * Replace scene information only.
	 * We don't discard the scripts.
	 * 
	 * @param magazineScenes
	 */
	public void replaceScenes(UserNovel userNovel, List<NovelScene> magazineScenes){
		// Deleting and reinserting share one transaction, so on SQLException the old scene rows
		// survive and the dialog is shown.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			db.beginTransaction();			
			// Delete previous 'scenes' table records
			db.delete("scene", "user_novel_id=" + userNovel.userNovelId, null);
			
			ContentValues values;
			int position = 0;
			for(NovelScene bookScene: magazineScenes){
				values = new ContentValues();
				// Each row takes user_novel_id from its scene object, not from userNovel, whereas
				// the delete above used userNovel's id.
				values.put("user_novel_id", bookScene.userNovelId);
				values.put("scene_id", bookScene.sceneId);
				values.put("scene_title", bookScene.title);
				values.put("script", bookScene.script);
				// Positions are renumbered from 0 in list order, so scenes once at 0, 2 and 5
				// become 0, 1 and 2. An empty list leaves the novel with no scene rows.
				values.put("position", position++);
				
				db.insert("scene", null, values);
			}
			db.setTransactionSuccessful();
			
		} catch(SQLException e){
			errorDialog.show();
			
		} finally {
			db.endTransaction();
			db.close();
		}
	}


	/**
	 * Removes a deleted scene's script, choice and parameter_branch rows, and turns every jump or
	 * choice of the novel that led to it into a novel end (next_scene_id 0, no fade), as the scene
	 * list does with the scripts' JSON.
	 */
	public void deleteScene(UserNovel userNovel, int sceneId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// The same two arguments serve all five statements. In the two updates the second one,
			// the deleted scene id, is matched against next_scene_id instead of scene_id.
			String[] args = {String.valueOf(userNovel.userNovelId), String.valueOf(sceneId)};
			db.delete("script", "user_novel_id=? AND scene_id=?", args);
			db.delete("choice", "user_novel_id=? AND scene_id=?", args);
			db.delete("parameter_branch", "user_novel_id=? AND scene_id=?", args);
			ContentValues values = new ContentValues();
			values.put("next_scene_id", 0);
			values.put("fade_flag", 0);
			// Only type 6 script rows are retargeted, while choice rows are retargeted whatever
			// their script type. The scene's own row in the scene table is left in place here.
			db.update("script", values, "user_novel_id=? AND type=6 AND next_scene_id=?", args);
			db.update("choice", values, "user_novel_id=? AND next_scene_id=?", args);
			db.setTransactionSuccessful();
		} catch(SQLException e){
			errorDialog.show();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Replaces any earlier listener, and passing null turns off saveScenesAsync callbacks.
	 */
	public void setListener(SaveListener listener) {
		this.listener = listener;
	}
}
