/*
 * Checked exception whose getMessage returns the string given to its constructor, which may be
 * null.
 */
package jp.co.draredex.novelchan.exception;

public class SalvageException extends Exception {

    String message;

    public SalvageException(String message){

        this.message = message;
    }

    @Override
    public String getMessage() {

        return message;
    }
}
