/*
 * Holds a public final reference to every view of the play screen layout, plus the menuVisible
 * value, for the subclass PlayAndengineBinding. The subclass locates the views with mapBindings()
 * and passes them to the constructor, which only stores them. The fields never change after that.
 * Binding logic lives in the subclass: it implements setMenuVisible() and reads menuVisible in its
 * own executeBindings().
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.view.PlayMenuView;

import org.andengine.opengl.view.RenderSurfaceView;

public abstract class PlayMenuBaseBinding extends ViewDataBinding {
    /**
     * The backLog* fields come from the back_log_* ids and btn_back_log_close_iv. A field name
     * does not always mirror its id (backLogCloseIcon is btn_back_log_close_iv), so check the
     * subclass mapping before renaming.
     */
    public final FrameLayout backLogCloseButtonFrame;
    /**
     * Set only through setMenuVisible and read in the subclass's executeBindings(). It is false until the setter
     * runs.
     */
    protected boolean menuVisible;
    public final TextView backLogCloseText;
    public final ListView backLogList;
    public final FrameLayout backLogWindow;
    /**
     * Comes from R.id.bg.
     */
    public final FrameLayout backgroundView;
    public final ImageView backLogCloseIcon;
    /**
     * The choiceLeft* fields come from the choice_l_* ids: a frame, a window image, a text and
     * four button slots. Each slot is a block FrameLayout with an ImageView button and a TextView
     * label. The two LinearLayouts choiceLeftBtnsUpper and choiceLeftBtnsLower come from
     * choice_l_btns_upper and choice_l_btns_lower.
     */
    public final FrameLayout choiceLeftFrame;
    public final FrameLayout choiceLeftBlock1;
    public final FrameLayout choiceLeftBlock2;
    public final FrameLayout choiceLeftBlock3;
    public final FrameLayout choiceLeftBlock4;
    public final ImageView choiceLeftBtn1;
    public final ImageView choiceLeftBtn2;
    public final ImageView choiceLeftBtn3;
    public final ImageView choiceLeftBtn4;
    public final LinearLayout choiceLeftBtnsLower;
    public final LinearLayout choiceLeftBtnsUpper;
    public final TextView choiceLeftBtnText1;
    public final TextView choiceLeftBtnText2;
    public final TextView choiceLeftBtnText3;
    public final TextView choiceLeftBtnText4;
    public final TextView choiceLeftText;
    public final ImageView choiceLeftWindow;
    /**
     * The choiceSmall* fields follow the same pattern for the choice_s_* ids, with two slots and
     * one button row, choiceSmallBtns.
     */
    public final FrameLayout choiceSmallFrame;
    public final FrameLayout choiceSmallBlock1;
    public final FrameLayout choiceSmallBlock2;
    public final ImageView choiceSmallBtn1;
    public final ImageView choiceSmallBtn2;
    public final LinearLayout choiceSmallBtns;
    public final TextView choiceSmallBtnText1;
    public final TextView choiceSmallBtnText2;
    public final TextView choiceSmallText;
    public final ImageView choiceSmallWindow;
    public final FrameLayout homeFrame;
    public final ImageView nextIcon;
    public final FrameLayout imageSection;
    public final ImageView menuIcon;
    /**
     * Has no id entry in the subclass map and is located by its binding tag. The subclass passes
     * it to hideMenuButton whenever its dirty bits call for it.
     */
    public final PlayMenuView playMenuView;
    /**
     * parameterList and parameterWindow come from parameter_item_lv and parameter_window_fl.
     */
    public final ListView parameterList;
    public final FrameLayout parameterWindow;
    /**
     * The AndEngine RenderSurfaceView that the layout declares with id renderSurfaceView.
     */
    public final RenderSurfaceView renderSurfaceView;
    /**
     * The layout's root view, in slot 0 of the binding array and located by tag rather than by id.
     */
    public final FrameLayout rootContainer;
    /**
     * textWindow and textWindowText come from text_window_fl and text_window_tv.
     */
    public final FrameLayout textWindow;
    public final TextView textWindowText;

    /**
     * Stores each view as given and checks nothing, so a null argument leaves that field null.
     * _localFieldCount is the number of observable objects the subclass registers; the subclass
     * passes 0.
     */
    protected PlayMenuBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout backLogCloseButtonFrame
        , TextView backLogCloseText
        , ListView backLogList
        , FrameLayout backLogWindow
        , FrameLayout backgroundView
        , ImageView backLogCloseIcon
        , FrameLayout choiceLeftFrame
        , FrameLayout choiceLeftBlock1
        , FrameLayout choiceLeftBlock2
        , FrameLayout choiceLeftBlock3
        , FrameLayout choiceLeftBlock4
        , ImageView choiceLeftBtn1
        , ImageView choiceLeftBtn2
        , ImageView choiceLeftBtn3
        , ImageView choiceLeftBtn4
        , LinearLayout choiceLeftBtnsLower
        , LinearLayout choiceLeftBtnsUpper
        , TextView choiceLeftBtnText1
        , TextView choiceLeftBtnText2
        , TextView choiceLeftBtnText3
        , TextView choiceLeftBtnText4
        , TextView choiceLeftText
        , ImageView choiceLeftWindow
        , FrameLayout choiceSmallFrame
        , FrameLayout choiceSmallBlock1
        , FrameLayout choiceSmallBlock2
        , ImageView choiceSmallBtn1
        , ImageView choiceSmallBtn2
        , LinearLayout choiceSmallBtns
        , TextView choiceSmallBtnText1
        , TextView choiceSmallBtnText2
        , TextView choiceSmallText
        , ImageView choiceSmallWindow
        , FrameLayout homeFrame
        , ImageView nextIcon
        , FrameLayout imageSection
        , ImageView menuIcon
        , PlayMenuView playMenuView
        , ListView parameterList
        , FrameLayout parameterWindow
        , RenderSurfaceView renderSurfaceView
        , FrameLayout rootContainer
        , FrameLayout textWindow
        , TextView textWindowText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backLogCloseButtonFrame = backLogCloseButtonFrame;
        this.backLogCloseText = backLogCloseText;
        this.backLogList = backLogList;
        this.backLogWindow = backLogWindow;
        this.backgroundView = backgroundView;
        this.backLogCloseIcon = backLogCloseIcon;
        this.choiceLeftFrame = choiceLeftFrame;
        this.choiceLeftBlock1 = choiceLeftBlock1;
        this.choiceLeftBlock2 = choiceLeftBlock2;
        this.choiceLeftBlock3 = choiceLeftBlock3;
        this.choiceLeftBlock4 = choiceLeftBlock4;
        this.choiceLeftBtn1 = choiceLeftBtn1;
        this.choiceLeftBtn2 = choiceLeftBtn2;
        this.choiceLeftBtn3 = choiceLeftBtn3;
        this.choiceLeftBtn4 = choiceLeftBtn4;
        this.choiceLeftBtnsLower = choiceLeftBtnsLower;
        this.choiceLeftBtnsUpper = choiceLeftBtnsUpper;
        this.choiceLeftBtnText1 = choiceLeftBtnText1;
        this.choiceLeftBtnText2 = choiceLeftBtnText2;
        this.choiceLeftBtnText3 = choiceLeftBtnText3;
        this.choiceLeftBtnText4 = choiceLeftBtnText4;
        this.choiceLeftText = choiceLeftText;
        this.choiceLeftWindow = choiceLeftWindow;
        this.choiceSmallFrame = choiceSmallFrame;
        this.choiceSmallBlock1 = choiceSmallBlock1;
        this.choiceSmallBlock2 = choiceSmallBlock2;
        this.choiceSmallBtn1 = choiceSmallBtn1;
        this.choiceSmallBtn2 = choiceSmallBtn2;
        this.choiceSmallBtns = choiceSmallBtns;
        this.choiceSmallBtnText1 = choiceSmallBtnText1;
        this.choiceSmallBtnText2 = choiceSmallBtnText2;
        this.choiceSmallText = choiceSmallText;
        this.choiceSmallWindow = choiceSmallWindow;
        this.homeFrame = homeFrame;
        this.nextIcon = nextIcon;
        this.imageSection = imageSection;
        this.menuIcon = menuIcon;
        this.playMenuView = playMenuView;
        this.parameterList = parameterList;
        this.parameterWindow = parameterWindow;
        this.renderSurfaceView = renderSurfaceView;
        this.rootContainer = rootContainer;
        this.textWindow = textWindow;
        this.textWindowText = textWindowText;
    }
    /**
     * The subclass stores the value in menuVisible, sets its dirty bit and requests a rebind.
     * There is no getter, so menuVisible is readable only from subclasses and the package.
     */
    public abstract void setMenuVisible(boolean menuVisible);
}
