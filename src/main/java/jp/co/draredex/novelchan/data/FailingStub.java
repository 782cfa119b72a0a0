package jp.co.draredex.novelchan.data;

/**
 * Calls to fail never return normally, and callers need no throws clause.
 */
public class FailingStub {
   // Always fails with a NullPointerException.
   public void fail() {
      throw null;
   }
}
