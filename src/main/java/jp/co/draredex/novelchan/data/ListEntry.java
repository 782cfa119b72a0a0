/*
 * Holds a JSON list with a count, label and state; index starts at -1 while count and state start
 * at 0.
 */
package jp.co.draredex.novelchan.data;

import java.io.Serializable;

import org.json.JSONArray;

public class ListEntry implements Serializable {
   public int count = 0;
   public int index = -1;
   public JSONArray list;
   public String label = null;
   public int state = 0;
}
