/*
 * Describes one scene effect step whose type code picks a Japanese display label and, for some
 * types, an empty branch list or instruction list. The one-argument constructor sets every field
 * to a default first and then applies the per-type changes; the five-argument constructor
 * delegates to it and then sets offset and param.
 */
package jp.co.draredex.novelchan.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Effect implements Serializable {
   /**
    * offset and param are written after this(type), so they replace the zero defaults it sets.
    */
   public Effect(int index, int offset, int step, int type, int param) {
      this(type);
      this.offset = offset;
      this.param = param;
   }

   public Effect(int type) {
      // Every field gets a default before the type branch runs, so any field a branch does not
      // touch keeps these values; type is zeroed here and set for real below.
      this.offset = 0;
      this.type = 0;
      this.param = 0;
      this.label = "";
      this.summary = "";
      this.fontSize = 12;
      this.alignment = 0;
      this.backgroundPath = null;
      this.imagePath = null;
      this.soundPath = null;
      this.speed = 1;
      this.opacity = 1;
      this.volume = 1;
      this.loopCount = 0;
      this.text = "";
      this.delayFrames = 0;
      this.repeatCount = 0;
      this.caption = null;
      this.extraText = "";
      this.imageUrl = null;
      this.audioUrl = null;
      this.duration = 0;
      this.zIndex = -1;
      this.alpha = 0.1F;
      this.scale = 1.0F;
      this.startAlpha = 0.0F;
      this.endAlpha = 1.0F;
      this.blendMode = 1;
      this.endScale = 1.0F;
      this.flags = 0;
      // A type code that matches no branch, 0 for example, leaves label empty and branches and
      // instructions null.
      this.type = type;
      if (type == 1) {
         this.label = "テキスト";
      } else if (type == 19) {
         this.label = "自動テキスト";
      } else if (type == 2) {
         this.label = "背景表示";
      } else if (type == 3) {
         this.label = "画像表示";
      } else if (type == 4) {
         this.label = "画像変更";
      } else if (type == 20) {
         this.label = "画像移動";
      } else if (type == 21) {
         this.label = "画像透過率変更";
         // This type starts with opacity 0 instead of the default 1.
         this.opacity = 0;
      } else if (type == 5) {
         this.label = "画像消去";
      } else if (type == 6) {
         this.label = "シーン遷移";
      } else if (type == 7) {
         this.label = "分岐";
         // Types 7, 8 and 9 each get a fresh empty branches list; every other type leaves branches
         // null.
         this.branches = new ArrayList();
      } else if (type == 8) {
         this.label = "分岐(パラメータ増減あり)";
         this.branches = new ArrayList();
      } else if (type == 9) {
         this.label = "パラメータ分岐";
         this.branches = new ArrayList();
      } else if (type == 10) {
         this.label = "パラメータ値増減";
         // Only type 10 gets an instructions list; for every other type it stays null.
         this.instructions = new ArrayList();
      } else if (type == 11) {
         this.label = "BGM再生";
      } else if (type == 12) {
         this.label = "BGM停止";
      } else if (type == 13) {
         this.label = "環境音再生";
      } else if (type == 14) {
         this.label = "環境音停止";
      } else if (type == 15) {
         this.label = "効果音再生";
      } else if (type == 16) {
         this.label = "効果音停止";
      } else if (type == 17) {
         this.label = "画面シェイク";
      } else if (type == 18) {
         this.label = "待機";
      } else if (type == 22) {
         this.label = "音声再生";
      } else if (type == 23) {
         this.label = "音声停止";
      } else if (type == 24) {
         this.label = "BGM音量変更";
      } else if (type == 25) {
         this.label = "環境音音量変更";
      }

   }

   /**
    * After construction this is non-null only for types 7, 8 and 9.
    */
   public List<Chapter> branches;
   public int fontSize;
   public String summary;
   public int offset;
   public int volume;
   public int flags;
   public int sceneId;
   public String label;
   public int loopCount;
   public int speed;
   public String backgroundPath;
   public String soundPath;
   public float endAlpha;
   public String extraText;
   public int alignment;
   public String caption;
   public int type;
   public int duration;
   public float alpha;
   public int delayFrames;
   public int zIndex;
   public float endScale;
   /**
    * After construction this is non-null only for type 10.
    */
   public List<Instruction> instructions;
   public String imagePath;
   public float startAlpha;
   public int opacity;
   public int blendMode;
   public int param;
   public float scale;
   public String imageUrl;
   public String audioUrl;
   public String text;
   public int repeatCount;
}
