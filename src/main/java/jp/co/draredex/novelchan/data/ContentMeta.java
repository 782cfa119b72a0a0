/*
 * Holds descriptive data for one content item: code, name, description, level, icon path, pixel
 * size and url; the constructor zeroes or nulls every field.
 */
package jp.co.draredex.novelchan.data;

public class ContentMeta {
   public int code;
   public String description;
   public int height;
   public String iconPath;
   public String name;
   public int width;
   public String url;
   public int level;

   public ContentMeta() {
      this.code = 0;
      this.name = null;
      this.description = null;
      this.level = 0;
      this.iconPath = null;
      this.width = 0;
      this.height = 0;
      this.url = null;
   }
}
