/*
 * Holds a titled, numbered chapter as a serializable list of Instruction elements plus a line
 * count. Each constructor first resets title to empty, number and lineCount to 0 and subtitle to
 * null, then overwrites only the fields it takes.
 */
package jp.co.draredex.novelchan.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Chapter implements Serializable {
   /**
    * elements starts as a new empty list, so callers can add to it at once.
    */
   public Chapter(int id, String title, int number, String subtitle, int lineCount) {
      this.title = "";
      this.number = 0;
      this.subtitle = null;
      this.lineCount = 0;
      this.title = title;
      this.number = number;
      this.subtitle = subtitle;
      this.lineCount = lineCount;
      this.elements = new ArrayList();
   }

   /**
    * Keeps the given list itself, so later changes to that list show in this chapter.
    */
   public Chapter(int id, String title, int number, String subtitle, int lineCount, List<Instruction> elements) {
      this.title = "";
      this.number = 0;
      this.subtitle = null;
      this.lineCount = 0;
      this.title = title;
      this.number = number;
      this.subtitle = subtitle;
      this.lineCount = lineCount;
      this.elements = elements;
   }

   /**
    * Only elements is set; title stays empty, number and lineCount 0, and subtitle null.
    */
   public Chapter(List<Instruction> elements) {
      this.title = "";
      this.number = 0;
      this.subtitle = null;
      this.lineCount = 0;
      this.elements = elements;
   }

   public Chapter() {
      this.title = "";
      this.number = 0;
      this.subtitle = null;
      this.lineCount = 0;
      this.elements = new ArrayList();
   }

   public List<Instruction> elements;
   public int lineCount;
   public int number;
   public String subtitle;
   public String title;
}
