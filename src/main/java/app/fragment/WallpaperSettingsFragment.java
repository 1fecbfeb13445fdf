package app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.milatro.bobbleheads.R;
import com.milatro.bobbleheads.activity.ConfigureWallpaperActivity;

import app.state.GameState;
import app.state.Prefs;
import app.view.SettingItemView;

import f.i.a.c;
import f.i.a.i;

import h.m.c.g_2;

/**
 * Settings screen with one checkbox item and four seek-bar items. Each slider updates a GameState
 * field on every change but writes its preference only when a touch ends.
 */
public final class WallpaperSettingsFragment extends c {
    public SettingItemView autoAnimationSpeedItem;
    public SettingItemView autoAnimationTimeItem;
    public SettingItemView customBackgroundItem;
    public SettingItemView springDampingItem;

    public SettingItemView springStiffnessItem;
    public LinearLayout settingsContainer;

    /**
     * The picker opens here only if read access is already held; otherwise G opens it after a
     * grant.
     */
    public final CompoundButton.OnCheckedChangeListener customBackgroundListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            WallpaperSettingsFragment wallpaperSettingsFragment = WallpaperSettingsFragment.this;
            // Unchecking casts O() to ConfigureWallpaperActivity, which throws ClassCastException
            // under any other host, then stores "" under custom_background_uri.
            if (isChecked) {
                boolean granted = false;
                if (wallpaperSettingsFragment.hasStoragePermission("android.permission.READ_EXTERNAL_STORAGE")) {
                    granted = true;
                } else {
                    String permission = "android.permission.READ_EXTERNAL_STORAGE";
                    // A null host throws IllegalStateException instead of silently skipping the
                    // request.
                    i host = wallpaperSettingsFragment.v;
                    if (host == null) {
                        throw new IllegalStateException("Fragment " + wallpaperSettingsFragment + " not attached to Activity");
                    }
                    // The result arrives in G with request code 101.
                    host.m(wallpaperSettingsFragment, new String[]{permission}, 101);
                }
                if (granted) {
                    // Request code 100 for the pick is kept apart from 101, used for the
                    // permission request.
                    Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                    WallpaperSettingsFragment.this.O().startActivityForResult(intent, 100);
                }
            } else {
                ((ConfigureWallpaperActivity) wallpaperSettingsFragment.O()).setCustomBackground(null);
                Context context = WallpaperSettingsFragment.this.P();
                g_2.d(context, "requireContext()");
                Prefs.putPreference(context, "custom_background_uri", "");
            }
        }
    };
    public final SeekBar.OnSeekBarChangeListener springStiffnessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            g_2.e(seekBar, "seekBar");
            // Progress 0 is stored as 1, so with the bar max of 5 shakeStep stays within 1..5
            // while the bar can still show 0.
            GameState.shakeStep = progress == 0 ? 1 : progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            g_2.e(seekBar, "seekBar");
        }
        // Progress that changes without a touch ending stays in GameState and is not saved.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            g_2.e(seekBar, "seekBar");
            Context context = WallpaperSettingsFragment.this.P();
            g_2.d(context, "requireContext()");
            Prefs.putPreference(context, "spring_stiffness", GameState.shakeStep);
        }
    };
    public final SeekBar.OnSeekBarChangeListener springDampingListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            g_2.e(seekBar, "seekBar");
            // Takes the bar value as is, 0..10 with the max set in B.
            GameState.wobbleRange = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            g_2.e(seekBar, "seekBar");
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            g_2.e(seekBar, "seekBar");
            Context context = WallpaperSettingsFragment.this.P();
            g_2.d(context, "requireContext()");
            Prefs.putPreference(context, "spring_damping", GameState.wobbleRange);
        }
    };
    public final SeekBar.OnSeekBarChangeListener autoAnimationTimeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            g_2.e(seekBar, "seekBar");
            // 0 is a reachable value; the range is 0..10.
            GameState.idleTimeoutSec = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            g_2.e(seekBar, "seekBar");
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            g_2.e(seekBar, "seekBar");
            Context context = WallpaperSettingsFragment.this.P();
            g_2.d(context, "requireContext()");
            Prefs.putPreference(context, "auto_animation_time", GameState.idleTimeoutSec);
        }
    };
    public final SeekBar.OnSeekBarChangeListener autoAnimationSpeedListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            g_2.e(seekBar, "seekBar");
            // Only whole numbers 0..4 arrive here.
            GameState.tiltBoost = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            g_2.e(seekBar, "seekBar");
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            g_2.e(seekBar, "seekBar");
            Context context = WallpaperSettingsFragment.this.P();
            g_2.d(context, "requireContext()");
            Prefs.putPreference(context, "auto_animation_speed", GameState.tiltBoost);
        }
    };

    /**
     * Builds the five items but leaves them detached; K adds them to settings_container after the
     * layout is inflated.
     */
    @Override
    public View B(LayoutInflater inflater,
                    ViewGroup container,
                    Bundle savedInstanceState) {
        g_2.e(inflater, "inflater");
        Dialog dialog = this.e0;
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // ColorDrawable(0) is fully transparent, so only the layout's own background
                // shows.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
        Dialog dialog2 = this.e0;
        if (dialog2 != null) {
            Window window2 = dialog2.getWindow();
            if (window2 != null) {
                // 49 is Gravity.TOP | Gravity.CENTER_HORIZONTAL (48 | 1), which makes
                // layoutParams.y below an offset from the top edge.
                window2.setGravity(49);
            }
        }
        Dialog dialog3 = this.e0;
        WindowManager.LayoutParams layoutParams = null;
        Window window3 = dialog3 != null ? dialog3.getWindow() : null;
        if (window3 != null) {
            layoutParams = window3.getAttributes();
        }
        // Without a window, layoutParams stays null and the offset is skipped.
        if (layoutParams != null) {
            layoutParams.y = 175;
        }
        Dialog dialog5 = this.e0;
        if (dialog5 != null) {
            Window window5 = dialog5.getWindow();
            if (window5 != null) {
                window5.setAttributes(layoutParams);
            }
        }
        SettingItemView settingItemView = new SettingItemView(i());
        String string = u(R.string.custom_background);
        g_2.d(string, "getString(R.string.custom_background)");
        settingItemView.setTitle(string);
        settingItemView.setSubTitle(u(R.string.custom_background_subtitle));
        settingItemView.setCheckBoxVisible(true);
        // Starts checked only when g_2.a(playerName, "") is false and storage permission is
        // already held.
        if (g_2.a(GameState.playerName, "") ^ true ? hasStoragePermission("android.permission.READ_EXTERNAL_STORAGE") : false) {
            settingItemView.checkBox.setChecked(true);
        } else {
            settingItemView.checkBox.setChecked(false);
        }
        settingItemView.setCheckBoxChangeListener(customBackgroundListener);
        settingItemView.setSeekBarVisible(false);
        customBackgroundItem = settingItemView;
        SettingItemView stiffnessItem = new SettingItemView(i());
        String stiffnessText = u(R.string.spring_stiffness);
        g_2.d(stiffnessText, "getString(R.string.spring_stiffness)");
        stiffnessItem.setTitle(stiffnessText);
        stiffnessItem.setSubTitle(u(R.string.spring_stiffness_subtitle));
        stiffnessItem.setCheckBoxVisible(false);
        stiffnessItem.setSeekBarVisible(true);
        stiffnessItem.setSeekBarMax(5);
        stiffnessItem.setSeekBarProgress(GameState.shakeStep);
        stiffnessItem.setSeekBarChangeListener(springStiffnessListener);
        springStiffnessItem = stiffnessItem;
        SettingItemView dampingItem = new SettingItemView(i());
        String dampingText = u(R.string.spring_damping);
        g_2.d(dampingText, "getString(R.string.spring_damping)");
        dampingItem.setTitle(dampingText);
        dampingItem.setSubTitle(u(R.string.spring_damping_subtitle));
        dampingItem.setCheckBoxVisible(false);
        dampingItem.setSeekBarVisible(true);
        dampingItem.setSeekBarMax(10);
        dampingItem.setSeekBarProgress(GameState.wobbleRange);
        dampingItem.setSeekBarChangeListener(springDampingListener);
        springDampingItem = dampingItem;
        // Created before the speed item but added after it in K, so speed appears above this one.
        SettingItemView startItem = new SettingItemView(i());
        String startText = u(R.string.start_auto_animation);
        g_2.d(startText, "getString(R.string.start_auto_animation)");
        startItem.setTitle(startText);
        startItem.setSubTitle(u(R.string.start_auto_animation_subtitle));
        startItem.setCheckBoxVisible(false);
        startItem.setSeekBarVisible(true);
        startItem.setSeekBarMax(10);
        startItem.setSeekBarProgress(GameState.idleTimeoutSec);
        startItem.setSeekBarChangeListener(autoAnimationTimeListener);
        autoAnimationTimeItem = startItem;
        SettingItemView autoSpeedItem = new SettingItemView(i());
        String autoSpeedText = u(R.string.auto_animation_speed);
        g_2.d(autoSpeedText, "getString(R.string.auto_animation_speed)");
        autoSpeedItem.setTitle(autoSpeedText);
        autoSpeedItem.setSubTitle(u(R.string.auto_animation_speed_subtitle));
        autoSpeedItem.setCheckBoxVisible(false);
        autoSpeedItem.setSeekBarVisible(true);
        autoSpeedItem.setSeekBarMax(4);
        // A fractional tiltBoost rounds up for display, e.g. 2.3 shows as 3.
        autoSpeedItem.setSeekBarProgress((int) Math.ceil(GameState.tiltBoost));
        autoSpeedItem.setSeekBarChangeListener(autoAnimationSpeedListener);
        autoAnimationSpeedItem = autoSpeedItem;
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        return view;
    }

    /**
     * Adds the items in a fixed order: custom background, stiffness, damping, auto speed, auto
     * start time. A still-null container or item ends in g_2.j with a label, then throw null, and
     * no later item is added.
     */
    @Override
    public void K(View view, Bundle savedInstanceState) {
        g_2.e(view, "view");
        View containerView = view.findViewById(R.id.settings_container);
        g_2.d(containerView, "view.findViewById(R.id.settings_container)");
        settingsContainer = (LinearLayout) containerView;
        LinearLayout linearLayout = settingsContainer;
        if (linearLayout != null) {
            SettingItemView settingItemView = customBackgroundItem;
            if (settingItemView != null) {
                linearLayout.addView(settingItemView);
                LinearLayout linearLayout3 = settingsContainer;
                if (linearLayout3 != null) {
                    SettingItemView settingItemView2 = springStiffnessItem;
                    if (settingItemView2 != null) {
                        linearLayout3.addView(settingItemView2);
                        LinearLayout linearLayout4 = settingsContainer;
                        if (linearLayout4 != null) {
                            SettingItemView settingItemView3 = springDampingItem;
                            if (settingItemView3 != null) {
                                linearLayout4.addView(settingItemView3);
                                LinearLayout linearLayout5 = settingsContainer;
                                if (linearLayout5 != null) {
                                    SettingItemView settingItemView4 = autoAnimationSpeedItem;
                                    if (settingItemView4 != null) {
                                        linearLayout5.addView(settingItemView4);
                                        LinearLayout linearLayout6 = settingsContainer;
                                        if (linearLayout6 != null) {
                                            SettingItemView settingItemView5 = autoAnimationTimeItem;
                                            if (settingItemView5 != null) {
                                                linearLayout6.addView(settingItemView5);
                                                return;
                                            }
                                            g_2.j("autoAnimationTimeSettingItem");
                                            throw null;
                                        }
                                        g_2.j("settingsContainer");
                                        throw null;
                                    }
                                    g_2.j("autoAnimationSpeedSettingItem");
                                    throw null;
                                }
                                g_2.j("settingsContainer");
                                throw null;
                            }
                            g_2.j("springDampeningSettingItem");
                            throw null;
                        }
                        g_2.j("settingsContainer");
                        throw null;
                    }
                    g_2.j("springStiffnessSettingItem");
                    throw null;
                }
                g_2.j("settingsContainer");
                throw null;
            }
            g_2.j("customBackgroundSettingItem");
            throw null;
        }
        g_2.j("settingsContainer");
        throw null;
    }

    /**
     * Opens the picker only for request 101 whose first result is 0
     * (PackageManager.PERMISSION_GRANTED). Any other outcome, including another request code,
     * unchecks the custom background box. permissionName is fixed, so only requestCode and
     * grantResults pick the branch.
     */
    @Override
    public void G(int requestCode, String[] permissions, int[] grantResults) {
        g_2.e(permissions, "permissions");
        g_2.e(grantResults, "grantResults");
        boolean hasResult = false;
        // An empty result array is rejected here, before index 0 is read.
        if (requestCode == 101 && !(grantResults.length == 0)) {
            hasResult = true;
        }
        String permissionName = "android.permission.READ_EXTERNAL_STORAGE";
        if (hasResult && grantResults[0] == 0) {
            if (g_2.a(permissionName, "android.permission.READ_EXTERNAL_STORAGE")) {
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                O().startActivityForResult(intent, 100);
            }
        } else if (g_2.a(permissionName, "android.permission.READ_EXTERNAL_STORAGE")) {
            // Permission denied: undo the checkbox.
            SettingItemView settingItemView = customBackgroundItem;
            if (settingItemView != null) {
                settingItemView.checkBox.setChecked(false);
            } else {
                g_2.j("customBackgroundSettingItem");
                throw null;
            }
        }
    }

    @Override
    public void I() {
        this.F = true;
        Dialog dialog = this.e0;
        if (dialog != null) {
            this.f0 = false;
            dialog.show();
        }
        Dialog dialog2 = this.e0;
        WindowManager.LayoutParams layoutParams = null;
        Window window = dialog2 != null ? dialog2.getWindow() : null;
        if (window != null) {
            layoutParams = window.getAttributes();
        }
        if (layoutParams != null) {
            // dimAmount 0 keeps the dim flag but makes the dim invisible.
            layoutParams.dimAmount = 0.0f;
        }
        if (layoutParams != null) {
            // Plain assignment, not OR: every other window flag is cleared and only
            // FLAG_DIM_BEHIND (2) remains.
            layoutParams.flags = 2;
        }
        if (window != null) {
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void C() {
        this.F = true;
        Dialog dialog = this.e0;
        if (dialog != null) {
            this.f0 = true;
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            if (!this.g0) {
                onDismiss(dialog);
            }
            this.e0 = null;
        }
    }

    /**
     * Checks this process's pid and uid. 0 is PackageManager.PERMISSION_GRANTED; any other result
     * counts as not held.
     */
    public final boolean hasStoragePermission(String permission) {
        Context context = P();
        if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == 0) {
            return true;
        }
        return false;
    }
}
