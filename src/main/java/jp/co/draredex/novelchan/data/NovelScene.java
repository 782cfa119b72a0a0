/*
 * A Serializable record of one scene. It is built either empty, for the "none" entry of scene
 * pickers, or from its fields. Without a serialVersionUID, changing the fields breaks reading
 * scenes that were serialized earlier.
 */
package jp.co.draredex.novelchan.data;

import java.io.Serializable;

/**
 * One scene of a user novel. script is the JSON array of script lines; its first line also holds
 * the epilogue settings, which SceneListActivity.loadScenes parses into epilogueType and
 * epilogueText.
 */
public class NovelScene implements Serializable {
   /** sceneId 0 is the "none" entry of scene pickers. */
   public NovelScene() {
      // Only epilogueText is set. The empty scene therefore has a null script and title, and 0 for
      // its ids, position and epilogueType, which means no ending BGM.
      this.epilogueText = "";
   }

   public NovelScene(int userNovelId, int sceneId, String title, String script, int position) {
      // Delegates with epilogueType 0, meaning no ending BGM, and an empty epilogue text.
      this(userNovelId, sceneId, title, script, position, 0, "");
   }

   public NovelScene(int userNovelId, int sceneId, String title, String script, int position, int epilogueType, String epilogueText) {
      this.userNovelId = userNovelId;
      this.sceneId = sceneId;
      this.title = title;
      this.script = script;
      this.position = position;
      this.epilogueType = epilogueType;
      this.epilogueText = epilogueText;
   }

   /** Ending BGM: -1 keeps the novel's BGM, 0 is none, else the BGM material code. */
   public int epilogueType;
   /** Epilogue text; "" means none. */
   public String epilogueText;
   public int position;
   public int sceneId;
   public String script;
   public String title;
   public int userNovelId;
}
