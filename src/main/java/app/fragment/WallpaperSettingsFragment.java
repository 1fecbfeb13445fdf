/*
 * Shows a dialog of five wallpaper setting rows: a checkbox that turns a custom background image
 * on or off, and four seek bars that tune spring and auto-animation values. onCreateView places
 * the dialog window and builds every row from the current static GameState values. onViewCreated
 * then adds the rows to the inflated container, so it depends on onCreateView having run first.
 * Each seek bar listener copies its progress into a GameState field on every change, but writes it
 * to Prefs only when the drag ends. The checkbox launches an image picker on the hosting activity,
 * first asking for read storage permission when it is not held.
 */
package app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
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

import androidx.fragment.app.DialogFragment;

import kotlin.jvm.internal.Intrinsics;

public final class WallpaperSettingsFragment extends DialogFragment {
    /**
     * Set in onCreateView and read by onViewCreated; each stays null until onCreateView runs.
     */
    public SettingItemView autoAnimationSpeedItem;
    public SettingItemView autoAnimationTimeItem;
    public SettingItemView customBackgroundItem;
    public SettingItemView springDampingItem;

    public SettingItemView springStiffnessItem;
    /**
     * Assigned in onViewCreated from the inflated R.id.settings_container view.
     */
    public LinearLayout settingsContainer;

    /**
     * The picker opens here only if read access is already held; otherwise onRequestPermissionsResult opens it after a
     * grant.
     */
    public final CompoundButton.OnCheckedChangeListener customBackgroundListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            WallpaperSettingsFragment wallpaperSettingsFragment = WallpaperSettingsFragment.this;
            // Unchecking casts requireActivity() to ConfigureWallpaperActivity, which throws
            // ClassCastException under any other host, then stores "" under custom_background_uri.
            if (isChecked) {
                // Stays false when permission has to be requested, so no picker opens from this
                // call.
                boolean granted = false;
                if (wallpaperSettingsFragment.hasStoragePermission("android.permission.READ_EXTERNAL_STORAGE")) {
                    granted = true;
                } else {
                    String permission = "android.permission.READ_EXTERNAL_STORAGE";
                    // Throws with a readable message before requestPermissions is reached on a
                    // detached fragment.
                    Object host = wallpaperSettingsFragment.getHost();
                    if (host == null) {
                        throw new IllegalStateException("Fragment " + wallpaperSettingsFragment + " not attached to Activity");
                    }
                    // The result arrives in onRequestPermissionsResult with request code 101.
                    wallpaperSettingsFragment.requestPermissions(new String[]{permission}, 101);
                }
                if (granted) {
                    // Started on the activity rather than the fragment, so the picked image comes
                    // back to the activity's onActivityResult with request code 100.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    WallpaperSettingsFragment.this.requireActivity().startActivityForResult(intent, 100);
                }
            } else {
                ((ConfigureWallpaperActivity) wallpaperSettingsFragment.requireActivity()).setCustomBackground(null);
                Context context = WallpaperSettingsFragment.this.requireContext();
                Prefs.putPreference(context, "custom_background_uri", "");
            }
        }
    };
    public final SeekBar.OnSeekBarChangeListener springStiffnessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Position 0 is stored as 1, so shakeStep stays within 1..5 even though the bar shows
            // 0; for example dragging to 0 gives 1 and dragging to 3 gives 3.
            GameState.shakeStep = progress == 0 ? 1 : progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Context context = WallpaperSettingsFragment.this.requireContext();
            // Saving on release writes the final value once, rather than once for each step of a
            // drag.
            Prefs.putPreference(context, "spring_stiffness", GameState.shakeStep);
        }
    };
    public final SeekBar.OnSeekBarChangeListener springDampingListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Takes the bar value as is, 0..10 with the max set in onCreateView.
            GameState.wobbleRange = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Context context = WallpaperSettingsFragment.this.requireContext();
            Prefs.putPreference(context, "spring_damping", GameState.wobbleRange);
        }
    };
    public final SeekBar.OnSeekBarChangeListener autoAnimationTimeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Range is 0..10, from the max set in onCreateView.
            GameState.idleTimeoutSec = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Context context = WallpaperSettingsFragment.this.requireContext();
            Prefs.putPreference(context, "auto_animation_time", GameState.idleTimeoutSec);
        }
    };
    public final SeekBar.OnSeekBarChangeListener autoAnimationSpeedListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Range is 0..4. onCreateView restores the bar through Math.ceil, so a stored value of
            // 2.3 would show as 3.
            GameState.tiltBoost = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Context context = WallpaperSettingsFragment.this.requireContext();
            Prefs.putPreference(context, "auto_animation_speed", GameState.tiltBoost);
        }
    };

    /**
     * Builds the five items but leaves them detached; onViewCreated adds them to settings_container after the
     * layout is inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                    ViewGroup container,
                    Bundle savedInstanceState) {
        // getDialog() can return null, so each window step below checks for it before use.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background, so only the layout's own background
                // shows.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        Dialog dialog2 = getDialog();
        if (dialog2 != null) {
            Window window2 = dialog2.getWindow();
            if (window2 != null) {
                // Gravity.TOP makes
                // layoutParams.y below an offset from the top edge.
                window2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
        }
        Dialog dialog3 = getDialog();
        WindowManager.LayoutParams layoutParams = null;
        // layoutParams stays null without a window, and both the y offset and setAttributes are
        // then skipped.
        Window window3 = dialog3 != null ? dialog3.getWindow() : null;
        if (window3 != null) {
            layoutParams = window3.getAttributes();
        }
        if (layoutParams != null) {
            // Measured downward from the top edge because of the TOP gravity set above.
            layoutParams.y = 175;
        }
        Dialog dialog5 = getDialog();
        if (dialog5 != null) {
            Window window5 = dialog5.getWindow();
            if (window5 != null) {
                // Hands the changed params back to the window so the new y offset is applied.
                window5.setAttributes(layoutParams);
            }
        }
        // The custom background row uses only a checkbox; its seek bar is hidden.
        SettingItemView settingItemView = new SettingItemView(getContext());
        String string = getString(R.string.custom_background);
        settingItemView.setTitle(string);
        settingItemView.setSubTitle(getString(R.string.custom_background_subtitle));
        settingItemView.setCheckBoxVisible(true);
        // Starts checked only when customBackgroundPath is not empty and storage permission is already
        // held.
        if (!GameState.customBackgroundPath.isEmpty() && hasStoragePermission("android.permission.READ_EXTERNAL_STORAGE")) {
            // The state is set before the listener is attached, so restoring it on open never
            // launches the picker.
            settingItemView.checkBox.setChecked(true);
        } else {
            settingItemView.checkBox.setChecked(false);
        }
        // From here on, any setChecked call runs customBackgroundListener, including the uncheck
        // in onRequestPermissionsResult.
        settingItemView.setCheckBoxChangeListener(customBackgroundListener);
        settingItemView.setSeekBarVisible(false);
        customBackgroundItem = settingItemView;
        SettingItemView stiffnessItem = new SettingItemView(getContext());
        String stiffnessText = getString(R.string.spring_stiffness);
        stiffnessItem.setTitle(stiffnessText);
        stiffnessItem.setSubTitle(getString(R.string.spring_stiffness_subtitle));
        stiffnessItem.setCheckBoxVisible(false);
        stiffnessItem.setSeekBarVisible(true);
        // The max is set before the progress, so the restored shakeStep is placed on a 0..5 bar.
        stiffnessItem.setSeekBarMax(5);
        stiffnessItem.setSeekBarProgress(GameState.shakeStep);
        // Attached after the progress is restored, so the initial value does not trigger a Prefs
        // write or a GameState update.
        stiffnessItem.setSeekBarChangeListener(springStiffnessListener);
        springStiffnessItem = stiffnessItem;
        SettingItemView dampingItem = new SettingItemView(getContext());
        String dampingText = getString(R.string.spring_damping);
        dampingItem.setTitle(dampingText);
        dampingItem.setSubTitle(getString(R.string.spring_damping_subtitle));
        dampingItem.setCheckBoxVisible(false);
        dampingItem.setSeekBarVisible(true);
        // Range 0..10, which matches the wobbleRange values the damping listener stores.
        dampingItem.setSeekBarMax(10);
        dampingItem.setSeekBarProgress(GameState.wobbleRange);
        dampingItem.setSeekBarChangeListener(springDampingListener);
        springDampingItem = dampingItem;
        // Created before the speed item but added after it in onViewCreated, so speed appears above
        // this one.
        SettingItemView startItem = new SettingItemView(getContext());
        String startText = getString(R.string.start_auto_animation);
        startItem.setTitle(startText);
        startItem.setSubTitle(getString(R.string.start_auto_animation_subtitle));
        startItem.setCheckBoxVisible(false);
        startItem.setSeekBarVisible(true);
        // Range 0..10, which is fed into idleTimeoutSec.
        startItem.setSeekBarMax(10);
        startItem.setSeekBarProgress(GameState.idleTimeoutSec);
        startItem.setSeekBarChangeListener(autoAnimationTimeListener);
        autoAnimationTimeItem = startItem;
        SettingItemView autoSpeedItem = new SettingItemView(getContext());
        String autoSpeedText = getString(R.string.auto_animation_speed);
        autoSpeedItem.setTitle(autoSpeedText);
        autoSpeedItem.setSubTitle(getString(R.string.auto_animation_speed_subtitle));
        autoSpeedItem.setCheckBoxVisible(false);
        autoSpeedItem.setSeekBarVisible(true);
        // Range 0..4, which is fed into tiltBoost.
        autoSpeedItem.setSeekBarMax(4);
        autoSpeedItem.setSeekBarProgress((int) Math.ceil(GameState.tiltBoost));
        autoSpeedItem.setSeekBarChangeListener(autoAnimationSpeedListener);
        autoAnimationSpeedItem = autoSpeedItem;
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // the rows are added later in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        return view;
    }

    /**
     * Adds the items in a fixed order: custom background, stiffness, damping, auto speed, auto
     * start time. A still-null container or item ends in throwUninitializedPropertyAccessException
     * with a label, then throw null, and no later item is added.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Casting to LinearLayout fails if the layout's settings_container is some other view
        // type.
        View containerView = view.findViewById(R.id.settings_container);
        // Throws NullPointerException with this text when the layout has no settings_container.
        Intrinsics.checkNotNullExpressionValue(containerView, "view.findViewById(R.id.settings_container)");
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
                                                // Returns only after all five rows are added,
                                                // skipping the failure branches below.
                                                return;
                                            }
                                            Intrinsics.throwUninitializedPropertyAccessException("autoAnimationTimeSettingItem");
                                            throw null;
                                        }
                                        Intrinsics.throwUninitializedPropertyAccessException("settingsContainer");
                                        throw null;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("autoAnimationSpeedSettingItem");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("settingsContainer");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("springDampeningSettingItem");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("settingsContainer");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("springStiffnessSettingItem");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("settingsContainer");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("customBackgroundSettingItem");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("settingsContainer");
        throw null;
    }

    /**
     * Only request code 101 with a non-empty result and a granted first entry opens the picker.
     * Any other code, or an empty result from a cancelled request, unchecks the box.
     * permissionName is fixed, so both equals checks are always true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean hasResult = false;
        if (requestCode == 101 && !(grantResults.length == 0)) {
            hasResult = true;
        }
        String permissionName = "android.permission.READ_EXTERNAL_STORAGE";
        if (hasResult && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissionName.equals("android.permission.READ_EXTERNAL_STORAGE")) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Uses request code 100, the same code as the checkbox listener, so the activity
                // handles both launches alike.
                requireActivity().startActivityForResult(intent, 100);
            }
        } else if (permissionName.equals("android.permission.READ_EXTERNAL_STORAGE")) {
            // Permission denied: undo the checkbox.
            SettingItemView settingItemView = customBackgroundItem;
            if (settingItemView != null) {
                // The listener is attached at this point, so unchecking runs its else branch: the
                // background is cleared and "" is saved under custom_background_uri.
                settingItemView.checkBox.setChecked(false);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("customBackgroundSettingItem");
                throw null;
            }
        }
    }

    /**
     * Runs each time the dialog starts, after the view is built.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog2 = getDialog();
        WindowManager.LayoutParams layoutParams = null;
        Window window = dialog2 != null ? dialog2.getWindow() : null;
        if (window != null) {
            layoutParams = window.getAttributes();
        }
        if (layoutParams != null) {
            // A dim amount of 0 keeps the content behind the dialog undimmed.
            layoutParams.dimAmount = 0.0f;
        }
        if (layoutParams != null) {
            // Plain assignment replaces the window's whole flag set with FLAG_DIM_BEHIND alone.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        if (window != null) {
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Checks the grant for this process's own pid and uid, and returns true only for
     * PERMISSION_GRANTED. requireContext throws if the fragment is not attached.
     */
    public final boolean hasStoragePermission(String permission) {
        Context context = requireContext();
        if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
}
