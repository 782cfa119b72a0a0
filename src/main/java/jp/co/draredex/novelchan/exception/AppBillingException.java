/*
 * Checked exception carrying no message: getMessage always returns null.
 */
package jp.co.draredex.novelchan.exception;

public class AppBillingException extends Exception {

    @Override
    public String getMessage() {

        return null;
    }
}
