/*
 * Groups BgmItem elements under a title, subtitle, note, index and level.
 */
package jp.co.draredex.novelchan.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Section implements Serializable {
   public Section() {
      this.title = null;
      this.index = 0;
      this.subtitle = null;
      this.level = 0;
      this.note = null;
      this.elements = new ArrayList();
   }

   /**
    * Resets fields to their defaults, then replaces title, subtitle and note with empty strings
    * and starts elements with the one given item; level stays 0.
    */
   public Section(int index, BgmItem item) {
      this.title = null;
      this.index = 0;
      this.subtitle = null;
      this.level = 0;
      this.note = null;
      this.elements = new ArrayList();
      this.title = "";
      this.subtitle = "";
      this.note = "";
      this.index = index;
      this.elements.add(item);
   }

   public List<BgmItem> elements;
   public int index;
   public int level;
   public String note;
   public String subtitle;
   public String title;
}
