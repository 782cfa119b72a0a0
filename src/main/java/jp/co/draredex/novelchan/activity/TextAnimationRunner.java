/*
 * Runs after each epilogue hold. It advances the activity's shared epilogueIndex and fades the
 * layer out through playTextAnimation, passing -1 while lines remain and the listener's stage once
 * the list is used up.
 */
package jp.co.draredex.novelchan.activity;

class TextAnimationRunner
        implements Runnable {
    final TextAnimationListener listener;

    TextAnimationRunner(TextAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // With two lines, the first run moves the index to 1 and passes -1, and the second run
        // reaches 2 and passes the stage.
        ++this.listener.activity.epilogueIndex;
        if (this.listener.activity.epilogueIndex < this.listener.list.size()) {
            NovelEndingActivity.playTextAnimation(
                    this.listener.activity, this.listener.textView, this.listener.layout, this.listener.list, -1);
        } else {
            int i;
            if ((i = this.listener.stage) == 0) {
                NovelEndingActivity.playTextAnimation(
                        this.listener.activity, this.listener.textView, this.listener.layout, this.listener.list, 0);
            } else {
                NovelEndingActivity.playTextAnimation(
                        this.listener.activity, this.listener.textView, this.listener.layout, this.listener.list, i);
            }
        }
    }
}
