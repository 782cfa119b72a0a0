/*
 * Checked exception carrying an error code string that defaults to "0".
 */
package jp.co.draredex.novelchan.data;

public class MaterialException extends Exception {
   public String getErrorCode() {
      return this.errorCode;
   }

   String errorCode = "0";
}
