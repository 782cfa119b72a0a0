/*
 * Serializable search condition holding an id, name, title, count, and a raw item list, tag map
 * and attribute map.
 */
package jp.co.draredex.novelchan.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCondition implements Serializable {
   private static final long serialVersionUID = 2657238574248030251L;
   public Map attributes;
   public int count;
   public String id;
   public String name;
   public Map tags;
   public String title;
   public List items;

   /**
    * Each setter stores a new copy, so later changes to the caller's list or map do not reach this
    * object.
    */
   public final void setItems(List list) {
      this.items = new ArrayList(list);
   }

   public final void setTags(Map map) {
      this.tags = new HashMap(map);
   }

   public final void setAttributes(Map map) {
      this.attributes = new HashMap(map);
   }
}
