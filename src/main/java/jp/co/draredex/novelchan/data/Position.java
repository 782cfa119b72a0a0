/*
 * Serializable holder for a single integer position, defaulting to 0.
 */
package jp.co.draredex.novelchan.data;

import java.io.Serializable;

public class Position implements Serializable {
   public int position;
}
