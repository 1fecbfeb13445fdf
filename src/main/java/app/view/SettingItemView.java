/*
 * Inflates its row layout into itself and keeps the four views found there. Each setter forwards
 * to one of them, so the owner picks a checkbox row or a slider row by toggling visibility. The
 * checkbox is public so callers can read or set its state directly, while the slider is reached
 * only through its setters.
 */
package app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.milatro.bobbleheads.R;

/**
 * One row of the settings dialog: a title, an optional subtitle, and a checkbox or a slider.
 */
public final class SettingItemView extends LinearLayout {
    public final CheckBox checkBox;
    private final TextView title;
    private final TextView subTitle;
    private final SeekBar seekBar;

    public SettingItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // attachToRoot true makes the inflated views children of this layout, so the lookups below
        // find them and must run after this call.
        LayoutInflater.from(context).inflate(R.layout.setting_item_view, this, true);
        title = findViewById(R.id.setting_title);
        subTitle = findViewById(R.id.setting_subtitle);
        checkBox = findViewById(R.id.setting_checkbox);
        seekBar = findViewById(R.id.setting_seekbar);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * An empty or null subtitle hides its line.
     */
    public void setSubTitle(String text) {
        subTitle.setText(text);
        // GONE also frees the line's space, so an empty subtitle leaves no blank gap under the
        // title.
        subTitle.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setCheckBoxVisible(boolean visible) {
        checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCheckBoxChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setSeekBarVisible(boolean visible) {
        seekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSeekBarMax(int max) {
        seekBar.setMax(max);
    }

    public void setSeekBarProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }
}
