/*
 * Holds the int ids that binding classes use to name their variables when setting and notifying
 * them.
 */
package jp.co.draredex.novelchan;

/**
 * Stands in for the BR class that the data-binding compiler generates: the ids of the bindable
 * variables and properties. The ids are the literals the bindings notify with; listener, presenter
 * and viewModel share 4, as each is the one listener variable of its binding.
 */
public class BR {
    /**
     * Id 0 notifies every property of a binding at once.
     */
    public static final int _all = 0;
    public static final int clickHandler = 1;
    public static final int noticeVisible = 2;
    public static final int pointVisible = 3;
    /**
     * Three names share one id, so a notification with 4 refreshes whichever of the three a
     * binding declares. No name uses id 5.
     */
    public static final int listener = 4;
    public static final int presenter = 4;
    public static final int viewModel = 4;
    public static final int submitListener = 6;
    public static final int headerData = 7;
    public static final int text = 8;
    public static final int menuVisible = 9;
    public static final int title = 10;
    public static final int pointValue = 11;
    public static final int pointData = 12;
}
