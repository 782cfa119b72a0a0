/*
 * Pairs an integer code with display text, both set by the constructor.
 */
package jp.co.draredex.novelchan.data;

public class Option {
   public Option(int code, String text) {
      this.code = 0;
      this.text = "";
      this.code = code;
      this.text = text;
   }

   public int code;
   public String text;
}
