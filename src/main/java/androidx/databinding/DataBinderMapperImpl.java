package androidx.databinding;

import android.view.View;

import app.binding.AdPointBinding;
import app.binding.BorderTitleBinding;
import app.binding.CoinHistoryBinding;
import app.binding.CoinPriceBinding;
import app.binding.ImageItemBinding;
import app.binding.SettingsBinding;
import jp.co.draredex.novelchan.R;

/**
 * Stands in for the mapper that the data-binding compiler generates, which DataBindingUtil creates
 * by this name: it maps each bound layout to its binding class. A layout's root carries the tag
 * "layout/NAME_0". A binding is mapped once its class is in the build; a new one needs its case
 * in getDataBinder and in getLayoutId.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /** BR names by id; listener and presenter share 4 with viewModel. */
    private static final String[] BR_KEYS = {"_all", "clickHandler", "noticeVisible", "pointVisible",
        "viewModel", null, "submitListener", "headerData", "text", "menuVisible", "title",
        "pointValue", "pointData"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        String name;
        switch (layoutId) {
            case R.layout.billing_header:
                name = "billing_header";
                if ("layout/billing_header_0".equals(tag)) {
                    return new BorderTitleBinding(component, view);
                }
                break;
            case R.layout.gridview_original_material:
                name = "gridview_original_material";
                if ("layout/gridview_original_material_0".equals(tag)) {
                    return new ImageItemBinding(component, view);
                }
                break;
            case R.layout.listview_ad_history:
                name = "listview_ad_history";
                if ("layout/listview_ad_history_0".equals(tag)) {
                    return new AdPointBinding(component, view);
                }
                break;
            case R.layout.listview_buy_original_material_pack:
                name = "listview_buy_original_material_pack";
                if ("layout/listview_buy_original_material_pack_0".equals(tag)) {
                    return new CoinPriceBinding(component, view);
                }
                break;
            case R.layout.listview_coin_history:
                name = "listview_coin_history";
                if ("layout/listview_coin_history_0".equals(tag)) {
                    return new CoinHistoryBinding(component, view);
                }
                break;
            case R.layout.view_play_menu_table:
                name = "view_play_menu_table";
                if ("layout/view_play_menu_table_0".equals(tag)) {
                    return new SettingsBinding(component, view);
                }
                break;
            default:
                return null;
        }
        throw new IllegalArgumentException("The tag for " + name + " is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No bound layout has a merge root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/billing_header_0":
                return R.layout.billing_header;
            case "layout/gridview_original_material_0":
                return R.layout.gridview_original_material;
            case "layout/listview_ad_history_0":
                return R.layout.listview_ad_history;
            case "layout/listview_buy_original_material_pack_0":
                return R.layout.listview_buy_original_material_pack;
            case "layout/listview_coin_history_0":
                return R.layout.listview_coin_history;
            case "layout/view_play_menu_table_0":
                return R.layout.view_play_menu_table;
            default:
                return 0;
        }
    }

    @Override
    public String convertBrIdToString(int localId) {
        return localId >= 0 && localId < BR_KEYS.length ? BR_KEYS[localId] : null;
    }
}
