/*
 * Holds one user-authored novel record, built from a server JSON object, from explicit values, or
 * empty. Every constructor first resets all fields to defaults (volume 1, rating "0(0)", other
 * numbers 0, references null) and then overwrites only the fields it takes. A key can be built
 * from the two contest ids.
 */
package jp.co.draredex.novelchan.data;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNovel implements Serializable {
   /**
    * Unlike NovelInfo, a missing or mistyped required key throws JSONException out of the
    * constructor, so the caller never gets a partly filled object.
    */
   public UserNovel(JSONObject object) throws JSONException {
      this.userNovelId = 0;
      this.novelId = 0;
      this.novelTitle = null;
      this.volume = 1;
      this.publishStatus = 0;
      this.version = 0;
      this.downloadCount = 0;
      this.rating = "0(0)";
      this.commentCount = 0;
      this.commentJson = null;
      this.label = null;
      this.sceneItems = null;
      this.instructions = null;
      this.extra = null;
      this.contestId = null;
      this.contestResultId = null;
      this.adPoint = 0;
      this.adRank = 0;
      this.userNovelId = object.getInt("user_novel_id");
      this.novelId = object.getInt("novel_id");
      this.novelTitle = object.getString("novel_title");
      this.publishStatus = object.getInt("publish_status");
      this.version = object.getInt("ver");
      this.downloadCount = object.getInt("dl_count");
      this.rating = object.getString("rating");
      // comment must be a JSON array; its length becomes commentCount and its text form is kept in
      // commentJson, so an array of 3 comments gives commentCount 3.
      this.commentCount = object.getJSONArray("comment").length();
      this.commentJson = object.getJSONArray("comment").toString();
      // Optional keys are read only when present; absent ones keep their defaults of null or 0.
      if (object.has("contest_id")) {
         this.contestId = object.getString("contest_id");
      }

      if (object.has("contest_result_id")) {
         this.contestResultId = object.getString("contest_result_id");
      }

      // ad_point and ad_rank are read as ints here, while NovelInfo keeps them as strings.
      if (object.has("ad_point")) {
         this.adPoint = object.getInt("ad_point");
      }

      if (object.has("ad_rank")) {
         this.adRank = object.getInt("ad_rank");
      }

   }

   /**
    * Sets only the id and title; novelId stays 0, volume 1 and rating "0(0)".
    */
   public UserNovel(int userNovelId, String novelTitle) {
      this.userNovelId = 0;
      this.novelId = 0;
      this.novelTitle = null;
      this.volume = 1;
      this.publishStatus = 0;
      this.version = 0;
      this.downloadCount = 0;
      this.rating = "0(0)";
      this.commentCount = 0;
      this.commentJson = null;
      this.label = null;
      this.sceneItems = null;
      this.instructions = null;
      this.extra = null;
      this.contestId = null;
      this.contestResultId = null;
      this.adPoint = 0;
      this.adRank = 0;
      this.userNovelId = userNovelId;
      this.novelTitle = novelTitle;
   }

   /**
    * Covers the listing fields; volume, label, sceneItems, instructions, extra and the contest ids
    * keep their defaults.
    */
   public UserNovel(int userNovelId, int novelId, String novelTitle, int publishStatus, int version, int downloadCount, String rating, int commentCount, String commentJson, int adPoint, int adRank) {
      this.userNovelId = 0;
      this.novelId = 0;
      this.novelTitle = null;
      this.volume = 1;
      this.publishStatus = 0;
      this.version = 0;
      this.downloadCount = 0;
      this.rating = "0(0)";
      this.commentCount = 0;
      this.commentJson = null;
      this.label = null;
      this.sceneItems = null;
      this.instructions = null;
      this.extra = null;
      this.contestId = null;
      this.contestResultId = null;
      this.adPoint = 0;
      this.adRank = 0;
      this.userNovelId = userNovelId;
      this.novelId = novelId;
      this.novelTitle = novelTitle;
      this.publishStatus = publishStatus;
      this.version = version;
      this.downloadCount = downloadCount;
      this.rating = rating;
      this.commentCount = commentCount;
      this.commentJson = commentJson;
      this.adPoint = adPoint;
      this.adRank = adRank;
   }

   /**
    * Covers the editing fields; downloadCount, rating, the comment fields, contest ids and ad
    * values keep their defaults. The given lists are stored as they are, not copied.
    */
   public UserNovel(int userNovelId, int novelId, String novelTitle, int volume, int publishStatus, int version, String label, List<NovelScene> sceneItems, List<Instruction> instructions, String extra) {
      this.userNovelId = 0;
      this.novelId = 0;
      this.novelTitle = null;
      this.volume = 1;
      this.publishStatus = 0;
      this.version = 0;
      this.downloadCount = 0;
      this.rating = "0(0)";
      this.commentCount = 0;
      this.commentJson = null;
      this.label = null;
      this.sceneItems = null;
      this.instructions = null;
      this.extra = null;
      this.contestId = null;
      this.contestResultId = null;
      this.adPoint = 0;
      this.adRank = 0;
      this.userNovelId = userNovelId;
      this.novelId = novelId;
      this.novelTitle = novelTitle;
      this.volume = volume;
      this.publishStatus = publishStatus;
      this.version = version;
      this.label = label;
      this.sceneItems = sceneItems;
      this.instructions = instructions;
      this.extra = extra;
   }

   public UserNovel() {
      this.userNovelId = 0;
      this.novelId = 0;
      this.novelTitle = null;
      this.volume = 1;
      this.publishStatus = 0;
      this.version = 0;
      this.downloadCount = 0;
      this.rating = "0(0)";
      this.commentCount = 0;
      this.commentJson = null;
      this.label = null;
      this.sceneItems = null;
      this.instructions = null;
      this.extra = null;
      this.contestId = null;
      this.contestResultId = null;
      this.adPoint = 0;
      this.adRank = 0;
   }

   /**
    * Unlike NovelInfo.compositeKey, this returns null when only contestId is set; ids "12" and "3"
    * give "12_3".
    */
   public String compositeKey() {
      return this.contestId != null && this.contestResultId != null ? String.format("%s_%s", this.contestId, this.contestResultId) : null;
   }

   public int adPoint;
   public int adRank;
   public int commentCount;
   /**
    * Text form of the comment array when the object is built from JSON.
    */
   public String commentJson;
   public String contestId;
   public String contestResultId;
   public int downloadCount;
   public String extra;
   public List<Instruction> instructions;
   public String label;
   public int novelId;
   public String novelTitle;
   public int publishStatus;
   public String rating;
   public List<NovelScene> sceneItems;
   public int userNovelId;
   public int version;
   public int volume;
}
