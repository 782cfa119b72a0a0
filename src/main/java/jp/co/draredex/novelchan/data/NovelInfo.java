/*
 * Parses a novel listing from a JSON string into string fields, keeps the parsed object in json,
 * and builds a key from its contest ids. Required keys are read in a fixed order, and the optional
 * contest and ad keys are read only when present.
 */
package jp.co.draredex.novelchan.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelInfo implements Serializable {
   public NovelInfo() {
      this.novelId = "";
      this.novelTitle = "";
      this.authorName = "";
      this.authorId = "";
      this.version = "";
      this.sceneCount = "";
      this.dlCount = "";
      this.rating = "";
      this.dlTotal = "";
      this.chapterCount = "";
      this.commentCount = "";
      this.adPoint = "";
      this.adRank = "";
      this.sortOrder = 0;
      this.contestId = null;
      this.contestResultId = null;
   }

   /**
    * Every field is reset first, so when parsing fails the fields it has not reached keep their
    * defaults: empty strings, sortOrder 0 and null contest ids.
    */
   public NovelInfo(String source) {
      this.novelId = "";
      this.novelTitle = "";
      this.authorName = "";
      this.authorId = "";
      this.version = "";
      this.sceneCount = "";
      this.dlCount = "";
      this.rating = "";
      this.dlTotal = "";
      this.chapterCount = "";
      this.commentCount = "";
      this.adPoint = "";
      this.adRank = "";
      this.sortOrder = 0;
      this.contestId = null;
      this.contestResultId = null;

      // A JSONException from malformed text or a missing required key is swallowed. Fields read
      // before the failing key keep their parsed values and later ones keep their defaults; for
      // example, if rating is absent, novelId through dlCount are set but dlTotal onward stay
      // empty.
      try {
         this.json = new JSONObject(source);
         this.novelId = this.json.getString("novel_id");
         this.novelTitle = this.json.getString("novel_title");
         this.authorName = this.json.getString("author_name");
         this.authorId = this.json.getString("author_id");
         this.version = this.json.getString("ver");
         this.sceneCount = this.json.getString("scene_count");
         // tagList has no default, so it stays null if parsing stops before this line.
         this.tagList = this.json.getJSONArray("tag_list");
         this.dlCount = this.json.getString("dl_count");
         this.rating = this.json.getString("rating");
         this.dlTotal = this.json.getString("dl_c");
         this.chapterCount = this.json.getString("c");
         this.commentCount = this.json.getString("comment_count");
         // Optional keys are checked with has first, so their absence does not end parsing.
         if (this.json.has("contest_id")) {
            this.contestId = this.json.getString("contest_id");
         }

         if (this.json.has("contest_result_id")) {
            this.contestResultId = this.json.getString("contest_result_id");
         }

         if (this.json.has("ad_point")) {
            this.adPoint = this.json.getString("ad_point");
         }

         if (this.json.has("ad_rank")) {
            this.adRank = this.json.getString("ad_rank");
         }
      } catch (JSONException e) {
      }

   }

   /**
    * Returns contestId_contestResultId when both are set, so ids "12" and "3" give "12_3"; with
    * only contestId set it returns contestId alone, otherwise null.
    */
   public String compositeKey() {
      if (this.contestId != null && this.contestResultId != null) {
         return String.format("%s_%s", this.contestId, this.contestResultId);
      } else {
         return this.contestId != null ? this.contestId : null;
      }
   }

   public String adPoint;
   public String adRank;
   public String authorId;
   public String authorName;
   public String chapterCount;
   public String commentCount;
   public String contestId;
   public String contestResultId;
   public String dlCount;
   public String dlTotal;
   /**
    * Null if the source text was not valid JSON.
    */
   public JSONObject json;
   public String novelId;
   public String novelTitle;
   public String rating;
   public String sceneCount;
   public int sortOrder;
   public JSONArray tagList;
   public String version;
}
