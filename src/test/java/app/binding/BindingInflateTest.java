/*
 * Checks that the generated binding classes inflate their layouts and behave as bindings. One test
 * maps the inflated root back to its binding and checks the ids of the named views. The other sets
 * bound variables, flushes them and clicks through to a listener.
 */
package app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.draredex.novelchan.R;

@RunWith(RobolectricTestRunner.class)
public class BindingInflateTest {

    /**
     * Each call builds and sets up a new Activity, so inflateReturnsBindingWithViews takes its
     * inflater and its parent's context from two separate activities.
     */
    private LayoutInflater inflater() {
        return LayoutInflater.from(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void inflateReturnsBindingWithViews() {
        // Attached to a fresh parent; getBinding on the root must return this exact instance, not
        // a new one.
        SettingsBinding binding = DataBindingUtil.inflate(inflater(), R.layout.view_play_menu_table,
            new FrameLayout(inflater().getContext()), true);
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
        assertEquals(R.id.save_row, binding.saveRow.getId());
        assertEquals(R.id.vibration_switch, binding.vibrationSwitch.getId());
        assertEquals(R.id.exit_row, binding.exitRow.getId());
    }

    @Test
    public void boundClickReachesListener() {
        BorderTitleBinding binding = DataBindingUtil.inflate(inflater(), R.layout.billing_header, null, false);
        final boolean[] clicked = {false};
        binding.setSubmitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        binding.setNoticeVisible(true);
        binding.setTitle("title");
        // Bound variables apply only when the pending bindings run. Visibility, text and the click
        // listener are therefore checked after this call.
        binding.executePendingBindings();
        assertEquals(View.VISIBLE, binding.submitView.getVisibility());
        assertEquals("title", binding.titleText.getText().toString());
        binding.submitView.performClick();
        assertTrue(clicked[0]);
    }
}
