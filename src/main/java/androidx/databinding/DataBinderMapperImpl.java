/*
 * Maps each data-bound layout to its binding class, and back again. DataBindingUtil hands
 * getDataBinder a layout id and the inflated root. The id is looked up in LAYOUTS, the root's tag
 * is checked against "layout/" + name + "_0", and the switch builds the matching binding.
 * getLayoutId walks the same table from tag to id, and convertBrIdToString reads BR_KEYS by index.
 * A row added to LAYOUTS therefore also needs its own switch case.
 */
package androidx.databinding;

import android.view.View;

import app.binding.AdHistoryBinding;
import app.binding.AdPointBinding;
import app.binding.BillingBinding;
import app.binding.BirthdayBinding;
import app.binding.BorderTitleBinding;
import app.binding.CoinHistoryBinding2;
import app.binding.CoinHistoryBinding;
import app.binding.CoinPriceBinding;
import app.binding.CommentViewBindingImpl;
import app.binding.EditTextBindingImpl;
import app.binding.ImageItemBinding;
import app.binding.MessageDialogBindingImpl;
import app.binding.PackListBindingImpl;
import app.binding.PlayAndengineBinding;
import app.binding.PlayMenuTableBinding;
import app.binding.PointBinding;
import app.binding.PointListBinding;
import app.binding.PublishNovelBinding;
import app.binding.PurchaseBindingImpl;
import app.binding.SettingsBinding;
import app.binding.ShareBindingImpl;
import app.binding.SupportBinding;
import jp.co.draredex.novelchan.R;

/**
 * Stands in for the mapper that the data-binding compiler generates, which DataBindingUtil creates
 * by this name: it maps each bound layout to its binding class. A layout's root carries the tag
 * "layout/NAME_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /** BR names by id; listener and presenter share 4 with viewModel. */
    private static final String[] BR_KEYS = {"_all", "clickHandler", "noticeVisible", "pointVisible",
        "viewModel", null, "submitListener", "headerData", "text", "menuVisible", "title",
        "pointValue", "pointData"};

    /** Each bound layout's id and name. */
    private static final Object[][] LAYOUTS = {
        {R.layout.activity_andengine, "activity_andengine"},
        {R.layout.activity_user_novel_list, "activity_user_novel_list"},
        {R.layout.billing_header, "billing_header"},
        {R.layout.gridview_original_material, "gridview_original_material"},
        {R.layout.listview_ad_history, "listview_ad_history"},
        {R.layout.listview_buy_original_material_pack, "listview_buy_original_material_pack"},
        {R.layout.listview_coin_history, "listview_coin_history"},
        {R.layout.page_ad_history_list, "page_ad_history_list"},
        {R.layout.page_billing_session, "page_billing_session"},
        {R.layout.page_birthday_setting, "page_birthday_setting"},
        {R.layout.page_buy_original_material_pack, "page_buy_original_material_pack"},
        {R.layout.page_coin_history_list, "page_coin_history_list"},
        {R.layout.page_comment_list, "page_comment_list"},
        {R.layout.page_embed_parameter_list, "page_embed_parameter_list"},
        {R.layout.page_original_material_list, "page_original_material_list"},
        {R.layout.page_original_material_pack_list, "page_original_material_pack_list"},
        {R.layout.page_script_show_text, "page_script_show_text"},
        {R.layout.page_share, "page_share"},
        {R.layout.page_support, "page_support"},
        {R.layout.view_nove_point, "view_nove_point"},
        {R.layout.view_play_menu, "view_play_menu"},
        {R.layout.view_play_menu_table, "view_play_menu_table"},
    };

    /**
     * Scans LAYOUTS in order and returns null for an id that no row holds, which getDataBinder
     * treats as a layout this mapper does not own. If ids repeat, the first row wins.
     */
    private static String nameOf(int layoutId) {
        for (Object[] layout : LAYOUTS) {
            if ((int) layout[0] == layoutId) {
                return (String) layout[1];
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The id check comes first, so an unknown layout returns null without the tag being looked
        // at.
        String name = nameOf(layoutId);
        if (name == null) {
            return null;
        }
        Object tag = view.getTag();
        // A bound root must carry its tag. A null tag throws RuntimeException, and a tag for a
        // different layout throws IllegalArgumentException, with both the layout name and the
        // received tag in the message.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // For example, with R.layout.page_share the root's tag must equal "layout/page_share_0".
        if (!("layout/" + name + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + name + " is invalid. Received: " + tag);
        }
        // Each case must pair a layout with the binding class made for its views. The default is
        // reached only if LAYOUTS holds an id that the switch lacks.
        switch (layoutId) {
            case R.layout.activity_andengine: return new PlayAndengineBinding(component, view);
            case R.layout.activity_user_novel_list: return new PublishNovelBinding(component, view);
            case R.layout.billing_header: return new BorderTitleBinding(component, view);
            case R.layout.gridview_original_material: return new ImageItemBinding(component, view);
            case R.layout.listview_ad_history: return new AdPointBinding(component, view);
            case R.layout.listview_buy_original_material_pack: return new CoinPriceBinding(component, view);
            case R.layout.listview_coin_history: return new CoinHistoryBinding(component, view);
            case R.layout.page_ad_history_list: return new AdHistoryBinding(component, view);
            case R.layout.page_billing_session: return new BillingBinding(component, view);
            case R.layout.page_birthday_setting: return new BirthdayBinding(component, view);
            case R.layout.page_buy_original_material_pack: return new PointListBinding(component, view);
            case R.layout.page_coin_history_list: return new CoinHistoryBinding2(component, view);
            case R.layout.page_comment_list: return new CommentViewBindingImpl(component, view);
            case R.layout.page_embed_parameter_list: return new MessageDialogBindingImpl(component, view);
            case R.layout.page_original_material_list: return new PurchaseBindingImpl(component, view);
            case R.layout.page_original_material_pack_list: return new PackListBindingImpl(component, view);
            case R.layout.page_script_show_text: return new EditTextBindingImpl(component, view);
            case R.layout.page_share: return new ShareBindingImpl(component, view);
            case R.layout.page_support: return new SupportBinding(component, view);
            case R.layout.view_nove_point: return new PointBinding(component, view);
            case R.layout.view_play_menu: return new PlayMenuTableBinding(component, view);
            case R.layout.view_play_menu_table: return new SettingsBinding(component, view);
            default: return null;
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No bound layout has a merge root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Builds the expected tag for each row and compares. A null or unknown tag matches nothing
        // and yields 0. For example, "layout/view_play_menu_0" returns R.layout.view_play_menu.
        for (Object[] layout : LAYOUTS) {
            if (("layout/" + layout[1] + "_0").equals(tag)) {
                return (int) layout[0];
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Index 4 gives "viewModel". Index 5, any negative index and any index of 13 or more give
        // null.
        return localId >= 0 && localId < BR_KEYS.length ? BR_KEYS[localId] : null;
    }
}
