/*
 * A plain mutable record with public fields. No serialVersionUID is declared, so Java derives one
 * from the class shape. Adding, renaming or retyping a field therefore makes data written before
 * the change fail to deserialize with InvalidClassException.
 */
package jp.co.draredex.novelchan.data;

import java.io.Serializable;

/**
 * One material of a pack: an image or a sound. It is the element type of Section.elements, so it
 * is saved with the volumes ("m_01"). A new item has every field null, 0 or false.
 */
public class BgmItem implements Serializable {
   /** Material code: a number, or "packId_n" for SE, voice and original images. */
   public String code;
   /**
    * title is the material's name, and author is its pack's author_name, so every item of one pack
    * shares an author.
    */
   public String title;
   public String author;
   /** The main file, relative to the files dir. */
   public String path;
   /** The secondary file, copied to Effect.soundPath. */
   public String soundPath;
   /** Sound file name, copied to Effect.imageUrl. */
   public String imageUrl;
   /** Sound title, copied to Effect.audioUrl. */
   public String audioUrl;
   /** Not owned, so not selectable. */
   public boolean disabled;
   /** A draft file of an original material exists. */
   public boolean hasFile;
   public String url;
   public int kind;
   public int width;
}
