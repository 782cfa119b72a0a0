/*
 * Settings table inflated through data binding. Its save, hide-text, history, parameter and exit
 * rows forward clicks to a host cast to PlayAndengineActivity. Its vibration switch reads and
 * writes a boolean in the default shared preferences. The host field is package-private and is set
 * from PlayMenuView.setHost; until then, row clicks do nothing. After layout, the table's width is
 * trimmed to end at the middle of the vibration switch.
 */
package jp.co.draredex.novelchan.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;

import app.binding.SettingsBaseBinding;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.PlayAndengineActivity;

public class PlayMenuTableView extends LinearLayout {

    /**
     * Empty marker interface. Every row handler casts the host to PlayAndengineActivity, so
     * another implementation throws ClassCastException on click.
     */
    public interface PlayMenuHost {
    }

    PlayMenuHost host;
    SharedPreferences pref;
    SettingsBaseBinding binding;

    public PlayMenuTableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.view_play_menu_table, this, true);
        pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The switch is set before its listener is attached, so this initial value is not written
        // back. When the key is absent, vibration defaults to on.
        binding.vibrationSwitch.setChecked(pref.getBoolean("play_setting_device_vibration", true));

        binding.saveRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host != null) {
                    ((PlayAndengineActivity) host).showSaveDialog();
                }
            }
        });

        binding.hideTextRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host != null) {
                    ((PlayAndengineActivity) host).toggleTextVisibility();
                }
            }
        });

        binding.historyRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host != null) {
                    ((PlayAndengineActivity) host).showBackLog();
                }
            }
        });

        binding.parameterRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host != null) {
                    ((PlayAndengineActivity) host).toggleParameterWindow();
                }
            }
        });

        binding.vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                
                // commit writes synchronously and returns only after the preference is stored, so
                // each toggle is saved immediately.
                pref.edit().putBoolean("play_setting_device_vibration", isChecked).commit();

            }
        });

        binding.exitRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host != null) {
                    ((PlayAndengineActivity) host).setupMenuDismiss();
                }
            }
        });

        // Size the table so it ends at the middle of the vibration switch
        binding.vibrationTextLt.post(new Runnable() {
            @Override
            public void run() {
                // Posting delays this until after layout, when getRight and getWidth hold real
                // values. With right at 300 and a switch width of 80, the width becomes 300 + 40 =
                // 340.
                ViewGroup.LayoutParams params = PlayMenuTableView.this.getLayoutParams();
                int right = binding.vibrationTextLt.getRight();
                params.width = right + binding.vibrationSwitch.getWidth() / 2;
                setLayoutParams(params);
            }
        });

    }

}
