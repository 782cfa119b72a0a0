/*
 * Serializable list of Sections with a kind that defaults to 1, a caption and a revision; sections
 * starts as an empty list.
 */
package jp.co.draredex.novelchan.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Volume implements Serializable {
   public int kind = 1;
   public String caption = null;
   public int revision = 0;
   public List<Section> sections = new ArrayList<>();
}
