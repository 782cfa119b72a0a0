package jp.co.draredex.novelchan.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.draredex.novelchan.R;

/**
 * The editor's layouts inflate and hold the views their code looks up, with the parent types
 * whose LayoutParams the code sets on them.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorLayoutInflateTest {

    private View inflate(int layout) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return LayoutInflater.from(activity).inflate(layout, null);
    }

    private static <T extends View> T find(View root, int id, Class<T> type) {
        View v = root.findViewById(id);
        assertNotNull("missing view " + id, v);
        assertTrue(v.getClass().getName(), type.isInstance(v));
        return type.cast(v);
    }

    /** BalloonPopup pages: the popups set LinearLayout params on what_frame. */
    @Test
    public void balloonPagesHaveFrameInLinearLayoutAndBalloon() {
        int[] pages = {R.layout.page_default_listview, R.layout.page_script_show_bg_1,
            R.layout.page_script_show_bg_2, R.layout.page_script_show_char_1,
            R.layout.page_script_change_image, R.layout.page_script_delete_image,
            R.layout.page_script_play_bgm, R.layout.page_script_play_bgm_volume,
            R.layout.page_script_play_se_1, R.layout.page_script_play_se_2,
            R.layout.page_script_play_cv_1, R.layout.page_parameter_updown_condition,
            R.layout.page_select_script, R.layout.page_parameter_manage,
            R.layout.page_script_show_auto_text};
        for (int page : pages) {
            View root = inflate(page);
            FrameLayout frame = find(root, R.id.what_frame, FrameLayout.class);
            assertTrue(frame.getParent() instanceof LinearLayout);
            find(root, R.id.balloon_iv, ImageView.class);
            find(root, R.id.message_tv, TextView.class);
            find(root, R.id.novelchan1_iv, ImageView.class);
        }
        find(inflate(R.layout.page_script_show_auto_text), R.id.edit_text, EditText.class);
        find(inflate(R.layout.page_select_script), R.id.select_script_lv, ListView.class);
    }

    @Test
    public void activitiesHaveTwoRootChildren() {
        View script = inflate(R.layout.activity_script_list);
        assertEquals(2, find(script, R.id.root, FrameLayout.class).getChildCount());
        assertTrue(find(script, R.id.btns1_fl, FrameLayout.class).getParent() instanceof RelativeLayout);
        assertTrue(find(script, R.id.novel_title_tv, TextView.class).getParent() instanceof FrameLayout);
        find(script, R.id.script_lv, ListView.class);

        View scene = inflate(R.layout.activity_scene_list);
        assertEquals(2, find(scene, R.id.root, FrameLayout.class).getChildCount());
        assertTrue(find(scene, R.id.btns1_fl, FrameLayout.class).getParent() instanceof LinearLayout);
        find(scene, R.id.scene_lv, ListView.class);
    }

    @Test
    public void scriptRowHoldsItsViews() {
        View row = inflate(R.layout.listview_script_list);
        FrameLayout item = find(row, R.id.item_fl, FrameLayout.class);
        assertTrue(item.getParent() instanceof LinearLayout);
        assertTrue(find(row, R.id.script_type_rl, RelativeLayout.class).getParent() == item);
        assertTrue(find(row, R.id.choice_ll, LinearLayout.class).getParent() == item);
        assertTrue(find(row, R.id.edit_remove_fl, FrameLayout.class).getParent() == item);
        assertTrue(find(row, R.id.btn_edit, ImageView.class).getParent() instanceof FrameLayout);
        find(row, R.id.choice_question_fl, FrameLayout.class);
        find(row, R.id.image_fl, FrameLayout.class);
    }

    @Test
    public void otherPagesAndRowsInflate() {
        int[] layouts = {R.layout.page_dialog, R.layout.page_set_image_free,
            R.layout.page_menu_of_scene_publish, R.layout.page_menu_of_scene_unpublish,
            R.layout.page_menu_of_script, R.layout.listview_scene_list,
            R.layout.listview_select_script_type, R.layout.listview_script_show_bg_1,
            R.layout.listview_script_show_bg_2, R.layout.listview_script_show_char_category,
            R.layout.listview_script_show_char_1, R.layout.listview_script_show_char_2,
            R.layout.listview_script_change_image, R.layout.listview_script_play_bgm,
            R.layout.listview_script_play_bgm_volume, R.layout.listview_script_play_se_1,
            R.layout.listview_script_play_se_2, R.layout.listview_script_trans_scene,
            R.layout.listview_simple, R.layout.listview_parameter_branch,
            R.layout.listview_parameter_list, R.layout.listview_parameter_manage};
        for (int layout : layouts) {
            assertNotNull(inflate(layout));
        }
        View dialog = inflate(R.layout.page_dialog);
        find(dialog, R.id.what_frame, RelativeLayout.class);
        View free = inflate(R.layout.page_set_image_free);
        assertTrue(find(free, R.id.bg, FrameLayout.class).getParent() instanceof FrameLayout);
        find(free, R.id.free_x_et, EditText.class);
        ViewGroup element = find(inflate(R.layout.listview_parameter_manage), R.id.list_element_fl, FrameLayout.class);
        assertTrue(element.findViewById(R.id.edit_iv).getLayoutParams() instanceof FrameLayout.LayoutParams);
    }
}
