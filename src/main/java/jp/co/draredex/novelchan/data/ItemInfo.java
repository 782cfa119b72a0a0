/*
 * Holds a serializable reference to one item: its kind, name, storage path, url and pixel size,
 * all set by the single constructor.
 */
package jp.co.draredex.novelchan.data;

import java.io.Serializable;

public class ItemInfo implements Serializable {
   /**
    * Stores the given strings as they are, so a null argument leaves that field null.
    */
   public ItemInfo(int kind, String name, String path, String url, int width, int height) {
      this.name = null;
      this.path = null;
      this.url = null;
      this.kind = kind;
      this.name = name;
      this.path = path;
      this.url = url;
      this.width = width;
      this.height = height;
   }

   public int height;
   public int kind;
   public String name;
   public String path;
   public String url;
   public int width;
}
